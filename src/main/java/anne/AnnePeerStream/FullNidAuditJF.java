package anne.AnnePeerStream;

import anne.ANNE;
import anne.ANNEGUI;
import anne.db.tables.records.NaplexRecord;
import anne.peer.ANNEColors;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A full neuron audit against one peer: pages through the peer's neuron ids (getNidAudit, which the
 * peer's user must approve first), then compares them with ours up to the common height and shows
 * which neurons either side lacks.
 */
public class FullNidAuditJF extends JFrame {

	public boolean bPENDING_APPROVAL = false;

	private final int uid;
	private final Long commonId;
	private final int commonHeight;
	private final String frenly;
	private final StreamJTextPane pane = new StreamJTextPane();
	private final JProgressBar progress = new JProgressBar();
	private final Set<Long> theirs = new HashSet<>();
	private volatile boolean stopped = false;
	private Integer auditId = null;

	public FullNidAuditJF(ANNEGUI annegui, int uid, Long lastKnownCommonId, Integer lastKnownCommonHeight, String frenly, int w, int h) {
		super("full neuron audit with " + frenly);
		this.uid = uid;
		this.commonId = lastKnownCommonId;
		this.commonHeight = lastKnownCommonHeight == null ? 0 : lastKnownCommonHeight;
		this.frenly = frenly;
		setSize(w, h);
		JScrollPane sp = new JScrollPane(pane);
		getContentPane().add(sp);
		getContentPane().add(progress);
		sp.setBounds(0, 0, w - 16, h - 90);
		progress.setBounds(0, h - 88, w - 16, 20);
		progress.setStringPainted(true);
		progress.setIndeterminate(true);
		progress.setForeground(ANNEColors.COLOR_GREEN);
		print(CDEBUG.WHITE, "audit of " + frenly, CDEBUG.BLUE, "common height " + commonHeight + " id "
				+ (commonId == null ? "?" : Conversions.getUnsignedString(commonId)));
		startPaging();
	}

	private void print(String c1, String s1, String c2, String s2) {
		CDEBUG.print2ColorWithPane(pane, c1, s1, c2, s2);
	}

	private void startPaging() {
		Thread t = new Thread(this::page, "nid-audit-" + uid);
		t.setDaemon(true);
		t.start();
	}

	private void page() {
		int offset = 0;
		while (!stopped) {
			Peer peer = Peers.getPeerByPeerUID(uid);
			if (peer == null) {
				print(CDEBUG.RED, "audit", CDEBUG.WHITE, "the peer is gone");
				return;
			}
			JsonObject request = new JsonObject();
			request.addProperty("requestType", "getNidAudit");
			request.addProperty("offset", offset);
			if (auditId != null) {
				request.addProperty("neuron_audit_id", auditId);
			}
			JsonElement prepared = JSON.prepareRequest(request, ANNE.getBlockchainProcessor().getANNODEMODE(),
					ANNE.getPropertyService().getInt(Props.P2P_PORT));
			JsonObject response = peer.send(prepared);
			if (response.get("error") != null) {
				print(CDEBUG.RED, "audit error", CDEBUG.WHITE, response.get("error").getAsString());
				return;
			}
			if (response.get("neuron_audit_wait_approval") != null) {
				bPENDING_APPROVAL = true;
				print(CDEBUG.YELLOW, "waiting", CDEBUG.WHITE, frenly + " must approve the audit");
				return;
			}
			JsonArray neurons = JSON.getAsJsonArray(response.get("neurons"));
			if (neurons == null || neurons.size() == 0) {
				compare();
				return;
			}
			for (JsonElement je : neurons) {
				JsonObject jo = je.getAsJsonObject();
				int height = jo.get("height") == null ? 0 : jo.get("height").getAsInt();
				if (height <= commonHeight) {
					theirs.add(Conversions.getSignedLong(jo.get("nid").getAsString()));
				}
			}
			offset = JSON.getAsInt(response.get("next_offset"));
			print(CDEBUG.WHITE, "received", CDEBUG.GREEN, theirs.size() + " neurons so far");
		}
	}

	private void compare() {
		Set<Long> ours = new HashSet<>();
		for (NaplexRecord r : NIDAUDIT.getAllOurNids()) {
			if (r.getHeight() != null && r.getHeight() <= commonHeight) {
				ours.add(r.getNid());
			}
		}
		Set<Long> weLack = new HashSet<>(theirs);
		weLack.removeAll(ours);
		Set<Long> theyLack = new HashSet<>(ours);
		theyLack.removeAll(theirs);
		SwingUtilities.invokeLater(() -> {
			progress.setIndeterminate(false);
			progress.setValue(100);
			progress.setString(weLack.isEmpty() && theyLack.isEmpty() ? "same neurons" : "differences");
		});
		print(CDEBUG.WHITE, "ours " + ours.size() + " theirs " + theirs.size(), weLack.isEmpty() && theyLack.isEmpty()
				? CDEBUG.GREEN : CDEBUG.RED, "we lack " + weLack.size() + ", they lack " + theyLack.size());
		int n = 0;
		for (Long nid : weLack) {
			if (n++ >= 50) break;
			print(CDEBUG.YELLOW, "we lack", CDEBUG.WHITE, Conversions.getUnsignedString(nid));
		}
		n = 0;
		for (Long nid : theyLack) {
			if (n++ >= 50) break;
			print(CDEBUG.ORANGE, "they lack", CDEBUG.WHITE, Conversions.getUnsignedString(nid));
		}
	}

	/** The peer's user approved: page on with the audit id. */
	public void resumeApprovedAudit(Integer auditId) {
		this.auditId = auditId;
		bPENDING_APPROVAL = false;
		print(CDEBUG.GREEN, "approved", CDEBUG.WHITE, "audit id " + auditId);
		startPaging();
	}

	public void declinedAudit() {
		bPENDING_APPROVAL = false;
		print(CDEBUG.RED, "declined", CDEBUG.WHITE, frenly + " declined the audit");
		SwingUtilities.invokeLater(() -> {
			progress.setIndeterminate(false);
			progress.setString("declined");
		});
	}

	/** Stops the audit and closes the window. */
	public void dumpAndDestroy() {
		stopped = true;
		dispose();
		Peer peer = Peers.getPeerByPeerUID(uid);
		if (peer instanceof PeerImpl) {
			((PeerImpl) peer).fullAuditGUIWindowClosed();
		}
	}
}
