/*
 * Holds the criteria for a hypergraph relon search: target column, allowed be nids, relon types,
 * relation nid and target value. Static factories preset common searches, and parseJO overwrites
 * fields from a JSON object.
 */
package anne.http.queries;

import anne.utils.Consts;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class HypergraphSearchRelon {

	public String target = "";
	public ArrayList<Long> bes = null;
	public ArrayList<Byte> types = null;
	
	// the relon
	public Long reln = null;
	public Byte to_type = null;

	public Long to_a = null;
	public String to_s = null;
	public String name = null;	
	/**
	 * Only nameSearch sets name and bNAMEMUSTMATCH, and only fileNeuron and solveFrom set to_type;
	 * parseJO reads none of the three.
	 */
	public Boolean bNAMEMUSTMATCH = false;

	
	public static HypergraphSearchRelon nameSearch(String name, Boolean name_must_match) {
		HypergraphSearchRelon hgsr = new HypergraphSearchRelon();
		
		hgsr.name = name;
		hgsr.bNAMEMUSTMATCH = name_must_match;
 	 	// The be list holds only NID_FILE, while reln, types and the to fields stay null.
 	 	hgsr.bes = new ArrayList<>();
 	 	hgsr.bes.add(Consts.NID_FILE);
 	 	
 	 	hgsr.target = "from_nid";
		return hgsr;
	}
	
	public static HypergraphSearchRelon fileNeuron(byte type, Long reln, byte to_type, Long to_nid) {
		HypergraphSearchRelon hgsr = new HypergraphSearchRelon();

 	 	hgsr.bes = new ArrayList<>();

 	 	hgsr.types = new ArrayList<>();
		hgsr.types.add(type);

 	 	// This search allows four be nids (NID_FILE, NID_IMG, NID_VID and NID_AUDIO) and a single
 	 	// relon type.
 	 	hgsr.bes.add(Consts.NID_FILE);
 	 	hgsr.bes.add(Consts.NID_IMG);
 	 	hgsr.bes.add(Consts.NID_VID);
 	 	hgsr.bes.add(Consts.NID_AUDIO);
		
 	 	hgsr.reln = reln;
		hgsr.to_type = to_type;
 	 	hgsr.to_a = to_nid;
 	 	
 	 	hgsr.target = "from_nid";
		return hgsr;
	}
	
	
	public static HypergraphSearchRelon solveFrom(byte type, Long reln, byte to_type, Long to_nid) {
		HypergraphSearchRelon hgsr = new HypergraphSearchRelon();
 	 	
 	 	// bes stays null here, whereas fileNeuron fills it.
 	 	hgsr.types = new ArrayList<>();
		hgsr.types.add(type);

 	 	hgsr.reln = reln;
		hgsr.to_type = to_type;
 	 	hgsr.to_a = to_nid;
 	 	
 	 	hgsr.target = "from_nid";
		return hgsr;
	}

	
	/**
	 * Only keys present in the object change a field; all others keep their earlier values. For
	 * example, parsing {"reln": 5} onto a fileNeuron search replaces reln alone. The "be" and
	 * "type" lists are replaced whole, not merged.
	 */
	public void parseJO(JsonObject jo) {
		
		if (jo.get("target") != null) {
			target = JSON.getAsString(jo.get("target"));
		}
		
		if (jo.get("be") != null) {
			bes = JSON.getAsArrayOfLongs(jo.get("be"));
		}

		if (jo.get("type") != null) {
			types = JSON.getAsArrayOfBytes(jo.get("type"));
		}
		
		if (jo.get("reln") !=null) {
			reln = Conversions.getAsLongFromJSON(jo, "reln");
		}

		if (jo.get("to_a") != null) {
			to_a = Conversions.getAsLongFromJSON(jo, "to_a");
		}

		if (jo.get("to_s") !=null) {
			to_s = JSON.getAsString(jo.get("to_s"));
		}
		
	}
	
	
}
