/*
 * Builds a JFreeChart line chart of balance records in dark colours, plotting each record's height
 * against its balance, and returns it in a panel, or null when there are no records.
 */
package anne.AnneWallet;

import anne.db.tables.records.AccountBalanceRecord;
import anne.peer.ANNEColors;

import java.awt.Font;
import java.util.Collection;

import javax.swing.BorderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class BalanceChart
{
    public static ChartPanel makeBalanceHistoryChart(Collection<AccountBalanceRecord> records)
	{
		if (records==null || records.size()==0) { return null; }
        XYSeries series = new XYSeries("Balance Record");
		double maxY = Double.NEGATIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		
        for (AccountBalanceRecord br : records) 
		{
            // Long division by 100 drops the remainder, e.g. a balance of 12345 plots as 123.
            Long annecoins=br.getBalance() / 100;
            series.add(br.getHeight(), annecoins);
			if (annecoins>maxY) { maxY=annecoins; }
			int h = br.getHeight();
			if (h>maxX) { maxX = h; }
        }

        XYSeriesCollection dataset = new XYSeriesCollection(series);  
        JFreeChart chart = ChartFactory.createXYLineChart("Balance History", "Block#", "Annecoin", dataset);
	
		chart.setBackgroundPaint(ANNEColors.COLOR_LIGHT_GRAY);
        XYPlot plot = chart.getXYPlot();
		// Both axes start at 0 and end 10% past the largest value, e.g. a top height of 1000 gives
		// a 0 to 1100 domain. The range is left automatic when no balance is above 0, since a 0 to
		// 0 range would be empty.
		if (maxY>0) { plot.getRangeAxis().setRange(0,maxY*1.1); }
		plot.getDomainAxis().setRange(0, maxX*1.1); 
		plot.setDomainGridlinePaint(ANNEColors.COLOR_BLACK);
        plot.setRangeGridlinePaint(ANNEColors.COLOR_BLACK);
		plot.setBackgroundPaint(ANNEColors.COLOR_BLACK);		
		plot.getRenderer().setSeriesPaint(0, ANNEColors.COLOR_GREEN);
		
        XYItemRenderer renderer = plot.getRenderer();
        // The tooltip shows the raw block number and the divided balance of the point under the
        // pointer.
        renderer.setDefaultToolTipGenerator((ds, seriesIndex, itemIndex) -> 
                "X: " + ds.getX(seriesIndex, itemIndex) + ", Y: " + ds.getY(seriesIndex, itemIndex));
				
		LegendTitle legend = chart.getLegend();
		legend.setBackgroundPaint(ANNEColors.COLOR_LIGHT_GRAY);  //behind legend
		legend.setItemFont(new Font("Arial", Font.BOLD, 12));
			
		TextTitle tt = chart.getTitle();
		tt.setBackgroundPaint(ANNEColors.COLOR_WHITESMOKE);
		tt.setFont(new Font("Arial", Font.PLAIN, 14));
		 
        ChartPanel chartPanel = new ChartPanel(chart);
				
		chartPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
		chartPanel.setBackground(ANNEColors.COLOR_LIGHT_GRAY);
		return chartPanel;
	}
}
