/*
 * Shows an XY series collection as a multi-line JFreeChart inside a frame whose content pane is
 * the chart panel, at a preferred size of 800 by 600; the constructor neither packs nor shows the
 * frame.
 */
package anne;

import java.awt.Dimension;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeriesCollection;

public class MultipleLineChart extends JFrame {

    public MultipleLineChart(XYSeriesCollection dataset, String title, String xlbl, String ylbl) {
        JFreeChart chart = createChart(dataset, title, xlbl, ylbl);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(800, 600));
        setContentPane(chartPanel);
    }

    /**
     * Vertical plot with legend and tooltips enabled and URL generation off; each series in the
     * dataset becomes one line.
     */
    public JFreeChart createChart(XYSeriesCollection dataset, String title, String xlbl, String ylbl) {
        JFreeChart chart = ChartFactory.createXYLineChart(
            title,
            xlbl,
            ylbl,
            dataset,
            PlotOrientation.VERTICAL,
            true,
            true,
            false
        );
        return chart;
    }

}
