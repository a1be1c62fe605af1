/*
 * Generates up to 99 random TimeStat points, turns them into two JFreeChart series keyed by
 * height, and shows them in a MultipleLineChart window. All of this runs as one task on the Swing
 * event thread.
 */
package anne.debug;

import anne.MultipleLineChart;
import anne.gui.TimeStat;

import java.util.ArrayList;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class multiplelines {
    public static void main(String[] args) throws Exception {

        // Swing components must be built and shown on the event dispatch thread, so the whole
        // setup is queued there.
        SwingUtilities.invokeLater(() -> {
            ArrayList<TimeStat> timestats = new ArrayList<>();

            int pretend_h = 10000;
            Random random = new Random();
            int rand_pts = random.nextInt(100);
            for(int i=0; i< rand_pts; i++) {
                int rand_gg = random.nextInt(20);
                int rand_gc = random.nextInt(30);
                TimeStat ts = new TimeStat(pretend_h + i, rand_gg, 0, rand_gc);
                timestats.add(ts);
            }
            XYSeriesCollection dataset = createDataset(timestats);
            MultipleLineChart example =  new MultipleLineChart(dataset, "demo",  "height", "gg peers/grace secs");
            example.pack( );
            example.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            example.setVisible(true);
        });

    }

    /**
     * Each point adds one x = h entry to both series, so the two lines share x values; the order
     * of addSeries fixes their indices, gg peers at 0 and grace secs at 1.
     */
    public static XYSeriesCollection createDataset(ArrayList<TimeStat> pts) {
        XYSeries series1 = new XYSeries("gg peers");
        XYSeries series2 = new XYSeries("grace secs");

        for (TimeStat pt : pts) {
            series1.add(pt.h, pt.getGG());
            series2.add(pt.h, pt.grace_secs_used);

        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series1);
        dataset.addSeries(series2);
        return dataset;
    }

}
