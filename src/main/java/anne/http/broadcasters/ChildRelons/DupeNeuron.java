/*
 * Pairs a name with the narr record that DBHelper.getBeRelonNarr returns for the given nid.
 */
package anne.http.broadcasters.ChildRelons;

import anne.db.tables.records.NarrRecord;
import anne.utils.DBHelper;

public class DupeNeuron {
	public NarrRecord rr=null;
	public String name=null;
	
	public DupeNeuron(Long nid, String name) {
		this.name=name;
		rr=DBHelper.getBeRelonNarr(nid);
	}
}
