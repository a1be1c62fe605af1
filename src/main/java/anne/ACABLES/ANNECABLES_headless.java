package anne.ACABLES;

import anne.ANNE;
import anne.ANNEGUI;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.CDEBUG;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.Account;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The cable engine of this annode, present with or without a window (NetworkParametersAnneBase.getACH()).
 * It keeps the cables of this run and sends their invites and messages to the other annodes as encrypted
 * "ecoms" requests (ecomtype ECABLES, cableMsgType dm_invite / dm_msg), which the receiving annode stores
 * in its cables database (anne.peer.Ecoms). The CABLES window (ANNECABLES) registers itself with setGUI.
 */
public class ANNECABLES_headless {

	private final List<a2acable> cables = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private volatile ANNECABLES gui = null;

	public ANNECABLES_headless() {
	}

	public void setGUI(ANNECABLES gui) {
		this.gui = gui;
	}

	public ANNECABLES getGUI() {
		return gui;
	}

	public synchronized List<a2acable> getCables() {
		return new ArrayList<>(cables);
	}

	/** Opens (or reuses) the DM cable with this peer, invites the peer and shows the cable. */
	public void launchNewDMCable_solo(PeerImpl peer) {
		if (peer == null) {
			return;
		}
		a2acable cable = null;
		synchronized (this) {
			for (a2acable c : cables) {
				if (c.type == ANNECABLES.CABLE_TYPE.DM && Integer.valueOf(peer.getUID()).equals(c.getDMPeerUID())) {
					cable = c;
				}
			}
			if (cable == null) {
				cable = newDMCable(random.nextLong(), peer);
			}
		}
		JsonObject invite = new JsonObject();
		invite.addProperty("cableMsgType", "dm_invite");
		invite.addProperty("cableID", Convert.toUnsignedLong(cable.sesh_id));
		invite.addProperty("cableType", "DIRECT_MESSAGE"); // cables.cable_type of the receiving annode
		String error = sendEcables(peer, invite);
		addMsg(cable, new a2acable_msg_headless(cable, cable.sesh_id, null,
				error == null ? "[dm] invite sent to [peer]" + peer.getFrenlyOr() + "[/peer]"
						: "[dm] could not invite [peer]" + peer.getFrenlyOr() + "[/peer]: " + error,
				ANNECABLES.CABLE_MSGTYPE.SYS_CABLE, ANNECABLES.CABLE_MSGSUBTYPE.SYS));
		ANNEGUI annegui = ANNEGUI.getInstance();
		final a2acable shown = cable;
		if (gui == null && annegui != null) {
			annegui.openANNE_CABLES();
		}
		SwingUtilities.invokeLater(() -> {
			if (gui != null) {
				gui.showCable(shown);
			}
		});
	}

	private synchronized a2acable newDMCable(Long seshId, PeerImpl peer) {
		a2acable cable = new a2acable(this, seshId, ANNECABLES.CABLE_TYPE.DM, peer.getFrenlyOr());
		if (Peers.selfPeer != null) {
			a2acable_peer self = a2acable_peer.SELF_PEER(Peers.selfPeer.getUID(), cable.sesh_id);
			self.setSelf();
			cable.peers.add(self);
		}
		cable.peers.add(a2acable_peer.DM_PEER(peer.getUID(), peer.getNick(), cable.sesh_id));
		cables.add(cable);
		return cable;
	}

	/**
	 * Adds what other annodes sent to this one, as anne.peer.Ecoms stored it in the cables database: their
	 * cables, and the messages not shown yet (decrypted with this annode's seed and the sender's key).
	 */
	public synchronized void loadStored() {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (npab == null || ANNE.getCablesM() == null) {
			return;
		}
		try {
			for (String[] c : ANNE.getCablesM().getCables()) {
				storedCable(c[0], c[1]);
			}
			for (String[] m : ANNE.getCablesM().getCableMsgs()) {
				a2acable cable = storedCable(m[1], m[2]);
				Long msgId = Convert.parseUnsignedLong(m[0]);
				Account sender = Account.getAccount(Convert.parseUnsignedLong(m[2]));
				if (cable == null || sender == null || cable.msgs.stream().anyMatch(x -> msgId.equals(x.msg_id))) {
					continue;
				}
				JsonObject jo = npab.decryptToJO(m[3], m[4], Convert.toHexString(sender.getPublicKey()), npab.getNodeAccountIdStr());
				if (jo != null && jo.get("text") != null) {
					addMsg(cable, new a2acable_msg_headless(cable, cable.sesh_id, cable.getDMPeerUID(), jo.get("text").getAsString(),
							msgId, ANNECABLES.CABLE_MSGTYPE.USER_CABLE, ANNECABLES.CABLE_MSGSUBTYPE.THEM));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** The cable of this id, made when new for the sender's peer (null while no peer has the sender's annode id); called under loadStored's lock. */
	private a2acable storedCable(String cableId, String senderNid) {
		Long seshId = Convert.parseUnsignedLong(cableId);
		PeerImpl peer = (PeerImpl) Peers.getPeerByNid(Convert.parseUnsignedLong(senderNid));
		for (a2acable c : cables) {
			if (c.sesh_id.equals(seshId)) {
				return c;
			}
		}
		if (peer == null) {
			return null;
		}
		a2acable cable = newDMCable(seshId, peer);
		addMsg(cable, new a2acable_msg_headless(cable, cable.sesh_id, null, "[dm] from [peer]" + peer.getFrenlyOr() + "[/peer]",
				ANNECABLES.CABLE_MSGTYPE.SYS_CABLE, ANNECABLES.CABLE_MSGSUBTYPE.SYS));
		return cable;
	}

	/** Our text message on a cable: shown at once and sent to every other peer of the cable. */
	public void sendText(a2acable cable, String text) {
		if (cable == null || text == null || text.trim().isEmpty()) {
			return;
		}
		a2acable_msg_headless msg = new a2acable_msg_headless(cable, cable.sesh_id,
				Peers.selfPeer != null ? Peers.selfPeer.getUID() : null, text, ANNECABLES.CABLE_MSGTYPE.USER_CABLE,
				ANNECABLES.CABLE_MSGSUBTYPE.ME);
		msg.sesh_id = cable.sesh_id;
		addMsg(cable, msg);
		for (a2acable_peer cp : cable.peers) {
			if (cp.isSelf()) {
				continue;
			}
			PeerImpl peer = cp.getPeer();
			JsonObject jo = new JsonObject();
			jo.addProperty("cableMsgType", "dm_msg");
			jo.addProperty("cableID", Convert.toUnsignedLong(cable.sesh_id));
			jo.addProperty("cableMsgID", Convert.toUnsignedLong(msg.msg_id));
			jo.addProperty("replyToID", "0"); // cable_msg.reply_to_id is NOT NULL: "0", a reply to no message
			jo.addProperty("cableMsgSubType", ANNECABLES.CABLE_MSGSUBTYPE.THEM.toString());
			jo.addProperty("text", text);
			String error = peer == null ? "peer is gone" : sendEcables(peer, jo);
			if (error != null) {
				addMsg(cable, new a2acable_msg_headless(cable, cable.sesh_id, null, "not delivered: " + error,
						ANNECABLES.CABLE_MSGTYPE.SYS_CABLE, ANNECABLES.CABLE_MSGSUBTYPE.SYS));
			}
		}
	}

	private void addMsg(a2acable cable, a2acable_msg_headless msg) {
		msg.secSinceE = 0;
		synchronized (this) {
			cable.msgs.add(msg);
		}
		ANNECABLES g = gui;
		if (g != null) {
			SwingUtilities.invokeLater(() -> g.msgAdded(cable, msg));
		} else if (msg.subtype != ANNECABLES.CABLE_MSGSUBTYPE.ME) {
			cable.unread++;
		}
	}

	/**
	 * Encrypts the ECABLES payload for the peer's annode account and sends it as an "ecoms" request.
	 * Returns null when it went out, or why it could not.
	 */
	private String sendEcables(Peer peer, JsonObject jo) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (npab == null) {
			return "annode not started";
		}
		Long theirNid = peer.getAnnodeNid();
		Account theirAcct = theirNid == null ? null : Account.getAccount(theirNid);
		if (theirAcct == null || theirAcct.getPublicKey() == null) {
			return "the peer's annode account has no public key";
		}
		jo.addProperty("ecomtype", "ECABLES");
		jo.addProperty("senderNid", npab.getNodeAccountIdStr());
		String seed = npab.getSeed(npab.getNodeAccountIdStr());
		// the receiver stores the nonce in VARCHAR(44) columns: 22 random bytes, 44 hex characters
		EncryptedMessage em = seed == null ? null : AnneCrypto.getInstance().encryptTextMessage(jo.toString(),
				AnneCrypto.getInstance().getPrivateKey(seed), theirAcct.getPublicKey(), 22);
		if (em == null) {
			return "encryption failed";
		}
		JsonObject eJO = new JsonObject();
		eJO.addProperty("data_string", Convert.toHexString(em.getData()));
		eJO.addProperty("nonce_string", Convert.toHexString(em.getNonce()));
		eJO.addProperty("from_pubkey", npab.getNodePubKey());
		eJO.addProperty("encrypted_for_nid", Convert.toUnsignedLong(theirNid));
		eJO.addProperty("encrypted_by_nid", npab.getNodeAccountIdStr());
		((PeerImpl) peer).sendEcoms(eJO);
		CDEBUG.printf2(CDEBUG.CYAN, "ECABLES " + JSONtype(jo), CDEBUG.YELLOW, peer.getFrenlyOr());
		return null;
	}

	private static String JSONtype(JsonObject jo) {
		return jo.get("cableMsgType") == null ? "" : jo.get("cableMsgType").getAsString();
	}
}
