// Stand-in for bStats' SingleLineChart (the bStats service can't be reached here; nothing is sent).
package net.lorletix.customizer.lib.bstats.charts;

import java.util.concurrent.Callable;

public class SingleLineChart extends CustomChart {

    private final Callable<Integer> callable;

    public SingleLineChart(String chartId, Callable<Integer> callable) {
        super(chartId);
        this.callable = callable;
    }
}
