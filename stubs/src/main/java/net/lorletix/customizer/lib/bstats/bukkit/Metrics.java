// Stand-in for bStats' Metrics (the bStats service can't be reached here and must not be called; nothing is sent).
package net.lorletix.customizer.lib.bstats.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import net.lorletix.customizer.lib.bstats.charts.CustomChart;

/** Keeps the plugin's charts in memory. */
public class Metrics {

    private final List<CustomChart> charts = new ArrayList<>();

    public Metrics(JavaPlugin plugin, int serviceId) {
    }

    public void addCustomChart(CustomChart chart) { charts.add(chart); }
}
