// Stand-in for bStats' CustomChart (the bStats service can't be reached here; nothing is sent).
package net.lorletix.customizer.lib.bstats.charts;

/** A chart kept by Metrics: its id and the value it would report. */
public abstract class CustomChart {

    private final String chartId;

    protected CustomChart(String chartId) { this.chartId = chartId; }

    public String getChartId() { return chartId; }

    /** The value the chart would send now. */
    public abstract Object value() throws Exception;
}
