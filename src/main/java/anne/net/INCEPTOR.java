/*
 * Holds one name-index entry for INCEPTIONHELPER: a nid with its parent class nid and an optional
 * alt nid; both checks return false when the stored value is null.
 */
package anne.net;

// USED TO STOP NID COLLISIONS
public class INCEPTOR {
	public Long nid = null;
	public Long parent_nid = null;
	public Long alt_nid = null;

	public INCEPTOR(Long nid, Long parent_nid) {
		this.nid = nid;
		this.parent_nid = parent_nid;
	}

	public Boolean parentClassIs(Long class_nid) {
		if(parent_nid == null) { return false; }
		if(class_nid.equals(parent_nid)) { return true; }
		return false;
	}

	public Boolean isAlt(Long alt_nid_test) {
		if(alt_nid == null) { return false; }
		if(alt_nid.equals(alt_nid_test)) { return true; }
		return false;
	}
}
