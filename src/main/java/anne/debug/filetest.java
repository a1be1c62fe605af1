/*
 * Fills a list with between 0 and 99 TimeStat points at consecutive heights starting at 10000,
 * each with random values below 20 and below 30, and hands the list to a TimeStatsLineChart.
 */
package anne.debug;

import anne.gui.TimeStat;
import anne.gui.TimeStatsLineChart;

import java.util.ArrayList;
import java.util.Random;

public class filetest {
    public static void main(String[] args) throws Exception {
        ArrayList<TimeStat> timestats = new ArrayList<>();

        int pretend_h = 10000;
        Random random = new Random();
        int rand_pts = random.nextInt(100);

        for(int i=0; i< rand_pts; i++) {
            int rand_gg = random.nextInt(20);
            int rand_gc = random.nextInt(30);
            TimeStat ts = new TimeStat(pretend_h +i, rand_gg,0,  rand_gc);
            timestats.add(ts);
        }

        TimeStatsLineChart chart = new TimeStatsLineChart(timestats);
    }
}
