/*
 * Holds one subscriber's matching rules and tests items against them. A subscription is named
 * either by a string or by an ad type and subtype. Optional rules are a set of signal areas,
 * special tags, nid values per JSON property and a required mode, each checked by its own method.
 * For areas, nid filters and mode, an unset rule passes everything, while injectSpecial returns
 * false until a special is added. A separate map stores a return string per nid for callers to
 * fetch.
 */
package anne.external_data;

import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Subscription {
	
	private String subscription = null;

	public String getSub() {
		return subscription;
	}
	
	/**
	 * Property name mapped to accepted nid values, null meaning no nid filtering. setNidFilter
	 * must create it before addFilterNid or printFilterNids run, since both dereference it.
	 */
	private HashMap<String, ArrayList<Long>> nids_to_filter_for = null;
	
	public Integer annode_mode_must_be = null;
	
	public Subscription(String sub)
	{
		subscription = sub;

	}
	

	public ArrayList<String> signal_areas = null;
	
	/**
	 * Once any area is added, signalPass rejects every area not in the list.
	 */
	public void addArea(String sig)
	{
		if(signal_areas == null)
		{
			signal_areas = new ArrayList<String>();
		}

		if(signal_areas.indexOf(sig) == -1)	{	signal_areas.add(sig);	}
		
	}
	
	public Boolean signalPass(String sigToCheck)
	{
		
		if(signal_areas == null)
		{
			return true;
		}
		
		return signal_areas.contains(sigToCheck);
	}
	
	private String adtype = null;

	public String getADType()
	{
		return adtype;
	}
	
	private String adsubtype = null;

	public String getADSubType()
	{
		return adsubtype;
	}
	

	public ArrayList<String> specials = null;
	
	public void addSpecial(String special)
	{
		if(specials == null)
		{
			specials = new ArrayList<String>();
		}

		if(specials.contains(special))
		{
			return;
		}
		
		specials.add(special);
		
		
	}
	
	public Boolean injectSpecial(String string) {
		
		
		if(specials == null)
		{
			return false;
		}
		
		if(specials.contains(string))
		{
			return true;
		}
		
		
		return false;
	}
	
	/**
	 * Leaves subscription null, so getSub returns null for subscriptions built this way.
	 */
	public Subscription(String adtype, String adsubtype)
	{
		this.adtype = adtype;
		this.adsubtype = adsubtype;
	}

	/**
	 * Replaces any earlier filters with a single property holding one value.
	 */
	public void setNidFilter(String filter_nid_prop,Long filter_nid)
	{
		nids_to_filter_for = new HashMap<String, ArrayList<Long>>();
		
		ArrayList<Long> nids = new ArrayList<Long>();
		
		nids.add(filter_nid);
		
		nids_to_filter_for.put(filter_nid_prop, nids);
			
		
	}
	
	/**
	 * Adds to the property's existing list or starts a new one. A value already present, compared
	 * by Long.equals, is not added twice.
	 */
	public void addFilterNid(String prop,Long nid_to_filter_for) {
		
		if(nids_to_filter_for.containsKey(prop))
		{
			
			
			ArrayList<Long> nids = nids_to_filter_for.get(prop);
			
			// check if we have it already before adding
			if(nids.indexOf(nid_to_filter_for) == -1)
			{
				// add to existing
				
				nids.add(nid_to_filter_for);
			}
		}
		else
		{		
			// new list for this key
			
			ArrayList<Long> nids = new ArrayList<Long>();
			
			nids.add(nid_to_filter_for);
			nids_to_filter_for.put(prop, nids);
		}
		
	}

	
	private HashMap<Long, String> nids_ret_data_map = null;
	
	/**
	 * A later call for the same nid replaces its string.
	 */
	public void addHelperReturnData(Long nid,String returndata)
	{
		if(nids_ret_data_map == null)
		{
			nids_ret_data_map = new HashMap<Long, String>();
		}
		nids_ret_data_map.put(nid, returndata);
	}
	
	public String getHelperString(Long nid)
	{
		if(nids_ret_data_map == null)
		{
			return null;
		}
		
		
		return nids_ret_data_map.get(nid);
		
	}

	
	/*
	 * return true if the json should be passed across
	 */
	public Boolean filterPass(JsonObject jo_to_test) {
		
		// Filters are ORed: the first property whose value is in its list returns true, and false
		// comes only after every filter fails. With filter {"x": [7, 9]}, an object whose x reads
		// as 9 passes and one with x 8 fails.
		if(nids_to_filter_for == null)
		{
			// this subscription does not filter on nid anyway so just pass it
			return true;
		}
		
		// for each filter
		for (Map.Entry<String, ArrayList<Long>> entry : nids_to_filter_for.entrySet()) {
	        
			String key = entry.getKey();
	        ArrayList<Long> filter_values = entry.getValue();
	        
	        // A property present at top level is decided there alone; the attachment lookup below
	        // runs only when the key is absent at top level.
	        if(jo_to_test.get(key) != null)
	        {
	        	// we have the json property
	        	Long our_value = Conversions.getAsLongFromJSON(jo_to_test, key);
	        	
				if(our_value == null)
				{
					continue;
				}else {
					if(filter_values.indexOf(our_value) != -1) {
						return true; // definitely found so return true
					};
					continue;
				}
	        }
	        
	        
	        // Dotted keys look inside the attachment object: "attachment.to", "attachment.reln"
	        // and "attachment.from" read to, reln and from, and any other attachment key matches
	        // nothing.
	        if(key.startsWith("attachment") && jo_to_test.get("attachment") != null)
	        {
				JsonObject attachment = JSON.getAsJsonObject(jo_to_test.get("attachment"));
				
				if(attachment == null)
				{
					continue;
				}
				
				// multiple attachment types here 
				
				if("attachment.to".equals(key))
				{
					
					
					
					Long our_value = Conversions.getAsLongFromJSON(attachment, "to");
					
					if(our_value == null)
					{
						continue;
					}else {
						if(filter_values.indexOf(our_value) != -1) {
							
							return true;
						};
						continue;
					}
				}

				
				if("attachment.reln".equals(key))
				{
					Long our_value = Conversions.getAsLongFromJSON(attachment, "reln");
					if(our_value == null)
					{
						continue;
					}else {
						if(filter_values.indexOf(our_value) != -1) {
							return true;
						};
						continue;
					}
				}
				
				if("attachment.from".equals(key))
				{
					Long our_value = Conversions.getAsLongFromJSON(attachment, "from");
					if(our_value == null)
					{
						continue;
					}else {
						if(filter_values.indexOf(our_value) != -1) {
							return true;
						};
						continue;
					}
				}
	        }
	       
	        
	    }
		
		return false;
	}
	
	public void setAnnodeMode(Integer annode_mode) {
		this.annode_mode_must_be = annode_mode;
	}
	
	public Boolean validMode(Integer mode) {
		
		// no requirement so ignore mode
		if(annode_mode_must_be == null)
		{
			return true;
		}
		
		// Once a mode is required, mode must be non-null, since equals is called on it.
		if(mode.equals(annode_mode_must_be))
		{
			// mode is required and matches
			return true;
		}
		
		
		
		return false;
	}
	
	public void printFilterNids() {
		
		// Prints nothing when the map is empty.
		if(nids_to_filter_for.size() > 0)
		{

			System.out.println("filter nids: " + nids_to_filter_for.toString());

		}
	}



}
