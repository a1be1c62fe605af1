package anne.ACABLES;

import java.util.ArrayList;
import java.util.List;

/**
 * One cable (a DM or group chat session) of this annode: its peers and messages. Built by
 * ANNECABLES_headless; the CABLES window shows it while it is open.
 */
public class a2acable {

	public final Long sesh_id;
	public ANNECABLES.CABLE_TYPE type;
	public String name;
	public final List<a2acable_peer> peers = new ArrayList<>();
	public final List<a2acable_msg_headless> msgs = new ArrayList<>();
	public int unread = 0;

	private final ANNECABLES_headless ach;

	public a2acable(ANNECABLES_headless ach, Long sesh_id, ANNECABLES.CABLE_TYPE type, String name) {
		this.ach = ach;
		this.sesh_id = sesh_id;
		this.type = type;
		this.name = name;
	}

	/** The CABLES window when it is open, else null. */
	public ANNECABLES getAnneCable() {
		return ach == null ? null : ach.getGUI();
	}

	/** The uid of the other peer of a DM cable (null for a group or a cable without peers). */
	public Integer getDMPeerUID() {
		for (a2acable_peer p : peers) {
			if (!p.isSelf()) {
				return p.peerUID;
			}
		}
		return null;
	}
}
