package anne.gui;

import anne.MultipleLineChart;
import anne.debug.multiplelines;

import java.util.ArrayList;

/** The optimizer's self time stats (gg peers and grace secs against height) as a line chart window. */
public class TimeStatsLineChart extends MultipleLineChart {

	public TimeStatsLineChart(ArrayList<TimeStat> timestats) {
		super(multiplelines.createDataset(timestats), "self time stats", "height", "gg peers/grace secs");
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}
}
