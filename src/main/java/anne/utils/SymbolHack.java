/*
 * Gives short symbols to node ids that occur often. Callers count ids with addToTracker;
 * calcOptimizers then gives each id counted more than threshold times a symbol made of the prefix
 * and a running number, such as A0 or A1. getNidOptimizer returns that symbol, or the id's
 * unsigned text if there is none, and addJO writes the map out as trackermap.
 */
package anne.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SymbolHack {
	private HashMap<Long, Integer> countMap = new HashMap<Long, Integer>();
	public HashMap<Long, String> nid_optimizer = new HashMap<Long, String>();
	private int optcount = 0;
	private String pre = "A";
	public SymbolHack(String pre) {
		this.pre = pre;
	}
	public void addToTracker(Long nid) { //tracker needed for optimizer
		if(nid == null) {
			return;
		}
		if(countMap.containsKey(nid)) {
			countMap.merge(nid, 1, Integer::sum); // Increment count
		} else {
			countMap.put(nid, 1); // Add the key with an initial count of 1
		}
	}
	public void addToOptimizer(Long nid) { //send this NID up the channel
		nid_optimizer.put(nid, pre+optcount);
		optcount++;
	}
	/**
	 * The test is strictly greater than: with a threshold of 2, an id seen twice gets no symbol.
	 * HashMap iteration order decides which id gets which number, and a second call renumbers
	 * repeats while optcount keeps growing.
	 */
	public void calcOptimizers(int threshold) {
		for (Map.Entry<Long, Integer> entry : countMap.entrySet()) {
			if(entry.getValue() > threshold) {
				Long key = entry.getKey();
				addToOptimizer(key);
				Integer value = entry.getValue();
				System.out.println("Key: " + key + " has count: " + value);
			}
		}
	}
	public void addJO(JsonObject jo) {
		// With no symbols, no trackermap property is added at all.
		if(optcount==0) {
			return;
		}
		
		JsonArray ja = new JsonArray();
		for (Map.Entry<Long, String> entry : nid_optimizer.entrySet()) {			
			Long nid = entry.getKey();
			String symbol = entry.getValue();
			JsonObject j = new JsonObject();
			j.addProperty("nid", Conversions.getUnsignedString(nid));
			j.addProperty("symbol", symbol);
			ja.add(j);
		}
		jo.add("trackermap", ja);
	}
	public String getNidOptimizer(Long nid) {
		if(nid_optimizer.containsKey(nid)) {
			return nid_optimizer.get(nid);
		}
		return Conversions.getUnsignedString(nid); //it's fine
	}
}
