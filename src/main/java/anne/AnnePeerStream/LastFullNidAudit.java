/*
 * Holds the result of a nid audit as three public values (a common id, a total difference and a
 * last good height), all set by the constructor.
 */
package anne.AnnePeerStream;

public class LastFullNidAudit {
	public Long last_audit_common_id = null;
	public Integer last_audit_total_diff = 0;
	public Integer last_good_height = 0;

	public LastFullNidAudit(Long last_audit_common_id, Integer last_audit_total_nid_diff, Integer last_good_height) {
		this.last_audit_common_id = last_audit_common_id;
		this.last_audit_total_diff = last_audit_total_nid_diff;
		this.last_good_height = last_good_height;
	}
}
