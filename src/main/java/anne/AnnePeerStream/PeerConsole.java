package anne.AnnePeerStream;

import anne.ANNE;
import anne.ANNEGUI;
import anne.BlockchainProcessorImpl;
import anne.gui.EQSigJLabel;
import anne.peer.ANNEColors;
import anne.peer.CommonBlockIdAndPeer;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.CDEBUG;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * The debug console docked under the main window: one tab per CDEBUG stream (neurons, antor, signals,
 * miner, ip analysis), the optimizer counters, the chain health (sync recovery) view and peer debug dumps.
 * While it is open its panes are the ones CDEBUG writes to. The "peers" menu turns a peer's console
 * debug on and off.
 */
public class PeerConsole extends JFrame {

	private final ANNEGUI parent;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JMenu peersMenu = new JMenu("peers");
	private final Map<Integer, JCheckBoxMenuItem> peerItems = new HashMap<>();

	private final StreamJTextPane neuroPane = new StreamJTextPane();
	private final StreamJTextPane antorPane = new StreamJTextPane();
	private final StreamJTextPane signalsPane = new StreamJTextPane();
	private final StreamJTextPane minerPane = new StreamJTextPane();
	private final StreamJTextPane ipPane = new StreamJTextPane();
	private final StreamJTextPane optimizerPane = new StreamJTextPane();
	private final StreamJTextPane chainHealthPane = new StreamJTextPane();
	private final StreamJTextPane dumpPane = new StreamJTextPane();
	private final EQSigJLabel srLabel;

	private final JScrollPane minerTab;
	private final JScrollPane ipTab;
	private final JScrollPane optimizerTab;
	private final JScrollPane chainHealthTab;
	private final JScrollPane dumpTab;

	public PeerConsole(ANNEGUI parent, int w, int h) {
		super("annode console");
		this.parent = parent;
		getContentPane().setBackground(ANNEColors.COLOR_BLACK);
		tabs.setFont(new Font("Arial", Font.BOLD, 12));
		tabs.addTab("neurons", scroll(neuroPane));
		tabs.addTab("antor", scroll(antorPane));
		tabs.addTab("signals", scroll(signalsPane));
		minerTab = scroll(minerPane);
		tabs.addTab("miner", minerTab);
		ipTab = scroll(ipPane);
		tabs.addTab("ip analysis", ipTab);
		optimizerTab = scroll(optimizerPane);
		tabs.addTab("optimizer", optimizerTab);
		chainHealthTab = scroll(chainHealthPane);
		tabs.addTab("chain health", chainHealthTab);
		dumpTab = scroll(dumpPane);
		tabs.addTab("dumps", dumpTab);
		tabs.addChangeListener(e -> refreshSelected());
		getContentPane().add(tabs);

		JMenuBar bar = new JMenuBar();
		bar.add(peersMenu);
		JMenuItem clear = new JMenuItem("clear this tab");
		clear.addActionListener(e -> {
			StreamJTextPane p = selectedPane();
			if (p != null) {
				p.setText("");
			}
		});
		JMenu view = new JMenu("view");
		view.add(clear);
		bar.add(view);
		srLabel = new EQSigJLabel("", 180, 20);
		srLabel.setForeground(ANNEColors.COLOR_YELLOW);
		bar.add(srLabel);
		setJMenuBar(bar);

		setSize(w, h);
		setTextPaneSize(w, h);

		// CDEBUG writes into these panes while the console is open
		CDEBUG cd = CDEBUG.instance;
		cd.neuroStreamJTP = neuroPane;
		cd.antorStreamJTP = antorPane;
		cd.signalsStreamJTP = signalsPane;
		cd.minerStreamJTP = minerPane;
		cd.ipAnalysisJTP = ipPane;
	}

	private static JScrollPane scroll(StreamJTextPane pane) {
		JScrollPane sp = new JScrollPane(pane);
		sp.setBorder(null);
		return sp;
	}

	private StreamJTextPane selectedPane() {
		JScrollPane sp = (JScrollPane) tabs.getSelectedComponent();
		if (sp == null) {
			return null;
		}
		return (StreamJTextPane) sp.getViewport().getView();
	}

	/** The caller lays the frame out by hand (null layout): the tabs fill it below the menu bar. */
	public void setTextPaneSize(int w, int h) {
		int menuH = getJMenuBar() != null ? getJMenuBar().getPreferredSize().height : 0;
		tabs.setBounds(0, 0, Math.max(w - 16, 100), Math.max(h - menuH - 40, 60));
		tabs.revalidate();
	}

	/** Adds the peer to the peers menu (its console debug on/off), once. */
	public void loadPeer(int uid, String frenly) {
		javax.swing.SwingUtilities.invokeLater(() -> {
			JCheckBoxMenuItem item = peerItems.get(uid);
			Peer peer = Peers.getPeerByPeerUID(uid);
			if (item == null) {
				item = new JCheckBoxMenuItem(frenly != null && !frenly.isEmpty() ? frenly : ("peer " + uid));
				final JCheckBoxMenuItem it = item;
				item.addActionListener(e -> {
					Peer p = Peers.getPeerByPeerUID(uid);
					if (p == null) {
						removePeer(uid);
						return;
					}
					if (p.isConsoleDebug() != it.isSelected()) {
						p.toggleConsoleDebug();
					}
					if (parent != null && parent.peersFrame != null) {
						parent.peersFrame.toggleDebugButtonOnly(uid, it.isSelected());
					}
				});
				peerItems.put(uid, item);
				peersMenu.add(item);
			}
			item.setSelected(peer != null && peer.isConsoleDebug());
		});
	}

	public void removePeer(int uid) {
		javax.swing.SwingUtilities.invokeLater(() -> {
			JCheckBoxMenuItem item = peerItems.remove(uid);
			if (item != null) {
				peersMenu.remove(item);
			}
		});
	}

	/** The peer's console debug was switched in the peers window: show it in the menu. */
	public void toggleUserProp(int uid, boolean on) {
		JCheckBoxMenuItem item = peerItems.get(uid);
		if (item == null) {
			Peer peer = Peers.getPeerByPeerUID(uid);
			loadPeer(uid, peer != null ? peer.getFrenly() : null);
			return;
		}
		item.setSelected(on);
		CDEBUG.print2ColorWithPane(signalsPane, CDEBUG.BLUE, item.getText(), on ? CDEBUG.GREEN : CDEBUG.YELLOW,
				"console debug " + (on ? "on" : "off"));
	}

	/** IP analysis of one peer (or of this annode, the self peer). */
	public void launchIPAnalysisFor(int uid) {
		tabs.setSelectedComponent(ipTab);
		Peer peer = Peers.getPeerByPeerUID(uid);
		if (peer == null && Peers.selfPeer != null && Peers.selfPeer.getUID() == uid) {
			peer = Peers.selfPeer;
		}
		if (peer == null) {
			CDEBUG.print2ColorWithPane(ipPane, CDEBUG.RED, "ip analysis", CDEBUG.WHITE, "no peer with uid " + uid);
			return;
		}
		CDEBUG.print3ColorWithPane(ipPane, CDEBUG.WHITE, "----- ip analysis", CDEBUG.BLUE, peer.getFrenlyOr(),
				CDEBUG.GREEN, peer.getAnnouncedAddress());
		CDEBUG.print2ColorWithPane(ipPane, CDEBUG.WHITE, "peer address", CDEBUG.BLUE, String.valueOf(peer.getPeerAddress()));
		CDEBUG.print2ColorWithPane(ipPane, CDEBUG.WHITE, "in / out", CDEBUG.YELLOW, peer.getInState() + " / " + peer.getOutState());
		if (peer instanceof PeerImpl) {
			PeerImpl pi = (PeerImpl) peer;
			if (pi.announcedIPA != null) {
				CDEBUG.print2ColorWithPane(ipPane, CDEBUG.WHITE, "announced", CDEBUG.GREEN, pi.announcedIPA.getDebugJO().toString());
			}
			if (pi.activeIPA != null) {
				CDEBUG.print2ColorWithPane(ipPane, CDEBUG.WHITE, "active", CDEBUG.GREEN, pi.activeIPA.getDebugJO().toString());
			}
		}
		if (peer == Peers.selfPeer) {
			anne.MetaSelfIPAnalysis msa = new anne.MetaSelfIPAnalysis();
			CDEBUG.print6ColorWithPane(ipPane, CDEBUG.WHITE, "peers", CDEBUG.BLUE, msa.base + "", CDEBUG.WHITE, "in connected",
					CDEBUG.GREEN, msa.in_connected + "", CDEBUG.WHITE, "cooled off", CDEBUG.RED, msa.cooled_off + "");
			CDEBUG.print2ColorWithPane(ipPane, CDEBUG.WHITE, "our inbound works", msa.doOurInssWork() ? CDEBUG.GREEN : CDEBUG.RED,
					msa.doOurInssWork() + "");
		}
	}

	/** The sync recovery / chain health view: our height and what each peer shares with us. */
	public void openChainHealth() {
		if (tabs.getSelectedComponent() == chainHealthTab) {
			printChainHealth();
		} else {
			tabs.setSelectedComponent(chainHealthTab);
		}
	}

	private void printChainHealth() {
		chainHealthPane.setText("");
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		if (BPI == null) {
			CDEBUG.print2ColorWithPane(chainHealthPane, CDEBUG.RED, "chain", CDEBUG.WHITE, "not started");
			return;
		}
		CDEBUG.print3ColorWithPane(chainHealthPane, CDEBUG.WHITE, "our height", CDEBUG.GREEN, ANNE.getHeight() + "",
				CDEBUG.WHITE, "mode " + BPI.getANNODEMODE());
		for (CommonBlockIdAndPeer cbip : BPI.SRG.commonHeightByPeerBlock.values()) {
			Peer peer = Peers.getPeerByPeerUID(cbip.getPeerUID());
			String name = peer != null ? peer.getFrenlyOr() : ("uid " + cbip.getPeerUID());
			CDEBUG.print6ColorWithPane(chainHealthPane, CDEBUG.BLUE, name, CDEBUG.WHITE, "common h",
					CDEBUG.GREEN, cbip.getCommonHeight() + "", CDEBUG.WHITE, "hits " + cbip.getHits(),
					CDEBUG.YELLOW, "delta " + cbip.getNetCommonDelta(), cbip.isWellKnown() ? CDEBUG.GREEN : CDEBUG.WHITE,
					cbip.isWellKnown() ? "well known" : "");
		}
		for (Peer peer : Peers.getAllActivePeers()) {
			CDEBUG.print3ColorWithPane(chainHealthPane, CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.WHITE,
					"height " + peer.getLastKnownHeight(), peer.getGG() ? CDEBUG.GREEN : CDEBUG.RED,
					"common " + peer.getLastKnownCommonHeight());
		}
	}

	/** A peer's debug dump (asked for with "dump"), pretty printed into the dumps tab. */
	public void displayDebugDump(String frenlyOr, JsonObject response) throws BadLocationException {
		tabs.setSelectedComponent(dumpTab);
		StyledDocument doc = dumpPane.getStyledDocument();
		doc.insertString(doc.getLength(), "\n----- debug dump of " + frenlyOr + " -----\n", CDEBUG.instance.yellowStyle);
		String text = response == null ? "(no answer)" : new GsonBuilder().setPrettyPrinting().create().toJson(response);
		doc.insertString(doc.getLength(), text + "\n",
				response != null && response.get("error") != null ? CDEBUG.instance.redStyle : CDEBUG.instance.greenStyle);
	}

	/** Redraws the miner tab (block candidates) when it is the one shown. */
	public void refreshIfOpen() {
		javax.swing.SwingUtilities.invokeLater(() -> {
			if (tabs.getSelectedComponent() == minerTab) {
				refreshSelected();
			}
		});
	}

	private void refreshSelected() {
		java.awt.Component sel = tabs.getSelectedComponent();
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		if (sel == minerTab) {
			minerPane.setText("");
			if (BPI != null && BPI.getLBC() != null) {
				BPI.getLBC().printToJPane(minerPane);
			}
		} else if (sel == optimizerTab) {
			optimizerPane.setText("");
			if (BPI != null && BPI.OPT_TRACK != null) {
				BPI.OPT_TRACK.printToPane(optimizerPane);
			}
		} else if (sel == chainHealthTab) {
			printChainHealth();
		}
	}

	public void SR_start() {
		srLabel.setText("SYNC RECOVERY running");
		srLabel.setForeground(ANNEColors.COLOR_RED);
		CDEBUG.print2ColorWithPane(chainHealthPane, CDEBUG.RED, "sync recovery", CDEBUG.WHITE, "started at height " + ANNE.getHeight());
	}

	public void SR_done() {
		srLabel.setText("sync recovery done");
		srLabel.setForeground(ANNEColors.COLOR_GREEN);
		CDEBUG.print2ColorWithPane(chainHealthPane, CDEBUG.GREEN, "sync recovery", CDEBUG.WHITE, "done at height " + ANNE.getHeight());
	}
}
