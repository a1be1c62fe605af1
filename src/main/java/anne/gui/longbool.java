package anne.gui;

/** A stored file's id and whether that file (by fingerprint) was already stored. */
public class longbool {

	public Long nid = null;
	public Boolean existing = false;

	public longbool(Long nid, Boolean existing) {
		this.nid = nid;
		this.existing = existing;
	}
}
