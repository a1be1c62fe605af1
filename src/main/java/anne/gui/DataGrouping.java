package anne.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataGrouping {
	
	public ArrayList<Integer> data_points = new ArrayList<Integer>();
	public Map<Integer, Integer> frequencyMap = new HashMap<>();
	public Map<Integer, Integer> gMap = new HashMap<>();
	public int GROUP_WIDTH_IN_500ms = 2;
	
	public DataGrouping(int group_width) {
		GROUP_WIDTH_IN_500ms = group_width;
	}
	
	public DataGrouping() {
	}
	
	
	public void addDP(int ms) {
		// Skip values too close to zero, then round to nearest 500
		if(Math.abs(ms) < 200) {return;}
		int nearest500 = Math.round(ms / 500f) * 500;
		// Add bucket that got hit and the neighbouring buckets within GROUP_WIDTH_IN_500ms
		data_points.add(nearest500);
		frequencyMap.put(nearest500, frequencyMap.getOrDefault(nearest500, 0) + 1);
		for (int g = 1; g <= GROUP_WIDTH_IN_500ms; g++) {
			frequencyMap.put(nearest500+(g*500), frequencyMap.getOrDefault(nearest500+(g*500), 0) + 1);
			frequencyMap.put(nearest500-(g*500), frequencyMap.getOrDefault(nearest500-(g*500), 0) + 1);
		}
	}
	
	/*
	 * Returns the negated bucket with the most hits, or 0 if there are none
	 */
	public int analyze() {
		
		int most_hits = 0;
		int val_of_most_hits = 0;
		// Find frequency of most occurring element
	    for (Map.Entry<Integer, Integer> entry : frequencyMap.entrySet()) {
	        if (entry.getValue() > most_hits) {
	        	val_of_most_hits = entry.getKey();
	        	most_hits = entry.getValue();
	        }
	    }
	    return val_of_most_hits * -1;
	}
}
