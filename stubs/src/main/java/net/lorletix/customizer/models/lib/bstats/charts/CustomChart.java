// Stand-in for bStats' CustomChart (the bStats service can't be reached here; nothing is sent).
package net.lorletix.customizer.models.lib.bstats.charts;

/** A chart kept by Metrics, with its id. */
public abstract class CustomChart {

    private final String chartId;

    protected CustomChart(String chartId) { this.chartId = chartId; }
}
