// Stand-in for bStats' SimplePie (the bStats service can't be reached here; nothing is sent).
package net.lorletix.customizer.lib.bstats.charts;

import java.util.concurrent.Callable;

public class SimplePie extends CustomChart {

    private final Callable<String> callable;

    public SimplePie(String chartId, Callable<String> callable) {
        super(chartId);
        this.callable = callable;
    }
}
