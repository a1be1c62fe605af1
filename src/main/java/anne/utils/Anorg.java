/*
 * Reports true only when the nid names an existing neuron whose be value is the ANORG nid; a
 * missing neuron or a null be gives false.
 */
package anne.utils;

import anne.db.tables.records.NeuronsRecord;

public class Anorg {
	public static Boolean isAnorg(Long nid) {
		NeuronsRecord n = DBHelper.getNeuron(nid);
		if (n== null) {
			return false;
		}
		
		Long be_nid  =  n.getBe();
		if (be_nid== null) {
			return false;
		}
		
		
		if (be_nid.longValue()!= Consts.NID_ANORG.longValue()) {
			return false;
		}
		
		return true;
	}
}
