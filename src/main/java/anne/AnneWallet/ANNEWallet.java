package anne.AnneWallet;

import anne.ANNE;
import anne.ANNEGUI;
import anne.gui.GUI_PREFS;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.Account;
import brs.Transaction;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;

/**
 * The wallet window (annecoin button): the node's own account and the accounts it manages, each with
 * a profile card (name, identity type, balances, avatar, balance history), the send page and the
 * transaction table. ANNEGUI fades it in and then calls init(), which builds the pages.
 */
public class ANNEWallet extends JFrame {

	public static ANNEWallet instance = null;
	private static volatile String mode = "SYNC";

	public boolean bONBOARD_pending = false;
	public boolean bNEURON_pending = false;

	private final ANNEGUI annegui;
	private final int w;
	private final int h;
	private final ArrayList<WalletAcct> accts = new ArrayList<>();
	private WalletAcct active = null;
	private ANNODE_TRANSACTIONS AT = null;

	private final JLabel modeLbl = new JLabel();
	private final JLabel estLbl = new JLabel();
	private final JLabel appMsgLbl = new JLabel();
	private final JComboBox<String> acctPicker = new JComboBox<>();
	private final JTabbedPane pages = new JTabbedPane();
	private final JPanel profile = new JPanel();
	private JPanel sendHolder = new JPanel(new BorderLayout());
	private SendPage sendPage = null;
	private TransactionTable txTable = null;
	private boolean bINIT = false;

	public ANNEWallet(ANNEGUI annegui, int w, int h, int x, int y) {
		super("ANNE wallet");
		this.annegui = annegui;
		this.w = w;
		this.h = h;
		instance = this;
		setSize(w, h);
		setLocation(x, y);
		if (annegui != null && annegui.annecoinIco != null) {
			setIconImage(annegui.annecoinIco.getImage());
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(ANNEColors.COLOR_BLACK);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 4));
		top.setBackground(ANNEColors.COLOR_BLACK);
		acctPicker.setFont(new Font("Arial", Font.BOLD, 14));
		top.add(acctPicker);
		modeLbl.setFont(new Font("Arial", Font.BOLD, 12));
		top.add(modeLbl);
		estLbl.setForeground(ANNEColors.COLOR_TEIL);
		estLbl.setFont(new Font("Arial", Font.PLAIN, 12));
		top.add(estLbl);
		appMsgLbl.setFont(new Font("Arial", Font.BOLD, 12));
		top.add(appMsgLbl);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(pages, BorderLayout.CENTER);
		showMode();
	}

	// ---------------------------------------------------------------- statics

	/** The annode mode ("LIVE", "SYNC", "SYNC-RECOVERY", "INCEPTION"), shown by the wallet and its broadcast dialogs. */
	public static void updateMode(String newMode) {
		mode = newMode;
		ANNEWallet aw = instance;
		if (aw != null) {
			SwingUtilities.invokeLater(aw::showMode);
		}
	}

	public static String getMode() {
		return mode;
	}

	/** Asks "broadcast?" with the given html; the callback gets "ok" or the cancel code of BroadcastDialog. */
	public static void doBroadcastDialog(ANNEWallet aw, String htmlPrompt, Consumer<String> cb) {
		new BroadcastDialog(aw, htmlPrompt, cb);
	}

	private void showMode() {
		modeLbl.setText(mode);
		modeLbl.setForeground("LIVE".equals(mode) ? ANNEColors.COLOR_GREEN : ANNEColors.COLOR_YELLOW);
	}

	// ---------------------------------------------------------------- building

	/** Loads the node account and the managed accounts and builds the pages (after the fade-in). */
	public void init() {
		if (bINIT) {
			return;
		}
		bINIT = true;
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (npab != null && npab.getNodeAccountId() != null) {
			WalletAcct primary = getOrLoadAcct(npab.getNodeAccountId(), true);
			primary.setAsPrimary();
		}
		for (String s : savedAccts()) {
			try {
				getOrLoadAcct(Conversions.getSignedLong(s), true);
			} catch (RuntimeException e) {
				CDEBUG.printf2(CDEBUG.RED, "bad wallet acct in prefs", CDEBUG.YELLOW, s);
			}
		}
		for (WalletAcct wa : accts) {
			acctPicker.addItem(wa.getBestName());
		}
		acctPicker.addActionListener(e -> {
			int i = acctPicker.getSelectedIndex();
			if (i >= 0 && i < accts.size() && accts.get(i) != active) {
				setActive(accts.get(i));
			}
		});

		profile.setLayout(new BoxLayout(profile, BoxLayout.Y_AXIS));
		profile.setBackground(ANNEColors.COLOR_BLACK);
		pages.addTab("profile", profile);
		pages.addTab("send", sendHolder);
		txTable = new TransactionTable(this, w, h - 80);
		pages.addTab("transactions", txTable);
		if (!accts.isEmpty()) {
			setActive(accts.get(0));
		}
		revalidate();
		repaint();
	}

	private void setActive(WalletAcct wa) {
		active = wa;
		refreshActiveCard();
		redoDamnSendPage();
		if (txTable != null) {
			if (txTable.bINIT) {
				txTable.reInit(wa.nid);
			} else {
				txTable.intiFirstTime(wa.nid);
			}
		}
	}

	/** Redraws the profile card of the active account. */
	public void refreshActiveCard() {
		SwingUtilities.invokeLater(() -> {
			profile.removeAll();
			if (active == null) {
				profile.add(label("no account", ANNEColors.COLOR_RED, 16));
			} else {
				ImageIcon ico = active.getBestProfileIcoImg(96);
				if (ico == null && annegui != null) {
					ico = annegui.iconPlaceholderPROFILE;
				}
				if (ico != null) {
					profile.add(new JLabel(ico));
				}
				profile.add(label(active.getBestName(), ANNEColors.COLOR_WHITESMOKE, 22));
				profile.add(label("nid " + active.getNidlongstr(), ANNEColors.COLOR_LIGHT_GRAY, 13));
				if (active.getBeName() != null) {
					profile.add(label(active.getBeName(), ANNEColors.COLOR_TEIL, 14));
				}
				profile.add(label("balance " + annecoins(active.getScatBalanceAnnies()) + "  spendable "
						+ annecoins(active.getSpendableNowAnnies()), ANNEColors.COLOR_YELLOW, 16));
				if (!active.bPUBKEYVALID) {
					profile.add(label("no public key on the chain yet (not onboarded)", ANNEColors.COLOR_PINK, 13));
				}
				ChartPanel chart = active.getBalanceHistoryChart();
				if (chart != null) {
					profile.add(chart);
				}
			}
			profile.revalidate();
			profile.repaint();
		});
	}

	private static JLabel label(String text, java.awt.Color fg, int size) {
		JLabel l = new JLabel(text);
		l.setForeground(fg);
		l.setFont(new Font("Arial", Font.BOLD, size));
		l.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
		return l;
	}

	private static String annecoins(Long annies) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(true);
		return nf.format((annies == null ? 0L : annies) / 100);
	}

	/** A fresh send page for the active account (after a send or an error). */
	public void redoDamnSendPage() {
		SwingUtilities.invokeLater(() -> {
			sendHolder.removeAll();
			if (active != null) {
				sendPage = new SendPage(this, w, active);
				sendPage.updateBalance(annecoins(active.getScatBalanceAnnies()), annecoins(active.getSpendableNowAnnies()));
				sendHolder.add(sendPage, BorderLayout.CENTER);
			}
			sendHolder.revalidate();
			sendHolder.repaint();
		});
	}

	public void goToProfile() {
		SwingUtilities.invokeLater(() -> pages.setSelectedIndex(0));
	}

	public void setAppMsg(String msg, boolean show, boolean isError) {
		SwingUtilities.invokeLater(() -> {
			appMsgLbl.setText(show ? msg : "");
			appMsgLbl.setForeground(isError ? ANNEColors.COLOR_RED : ANNEColors.COLOR_YELLOW);
		});
	}

	public void updateEst(String est) {
		SwingUtilities.invokeLater(() -> estLbl.setText(est == null || est.isEmpty() ? "" : "next block ~ " + est));
	}

	public String HTMLSPAN(String cssClass, String text) {
		String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<span class='" + cssClass + "'>" + t + "</span>";
	}

	// ---------------------------------------------------------------- accounts

	public ArrayList<WalletAcct> getAccts() {
		return accts;
	}

	/** The wallet's account with this nid, loaded (and kept) when it is new; fully loaded when asked. */
	public WalletAcct getOrLoadAcct(Long nid, boolean full) {
		for (WalletAcct wa : accts) {
			if (wa.nid.equals(nid)) {
				if (full && !wa.bLOADED) {
					wa.reload();
				}
				return wa;
			}
		}
		WalletAcct wa = full ? new WalletAcct(this, nid, Account.getAccount(nid)) : new WalletAcct(this, nid, (String) null);
		accts.add(wa);
		return wa;
	}

	/** Keeps the account in the wallet across runs (its nid in the GUI prefs). */
	public void saveAcct(String name, WalletAcct wa) {
		if (name != null && !name.isEmpty()) {
			wa.setName(name);
		}
		ArrayList<String> saved = savedAccts();
		if (!wa.isPrimary() && !saved.contains(wa.getNidlongstr())) {
			saved.add(wa.getNidlongstr());
			GUI_PREFS.setPrefStringList("wallet_accts", saved);
		}
		if (!accts.contains(wa)) {
			accts.add(wa);
		}
	}

	private static ArrayList<String> savedAccts() {
		ArrayList<String> saved = GUI_PREFS.getPrefStringList("wallet_accts");
		return saved == null ? new ArrayList<>() : saved;
	}

	public void setAndUpdatePubkey(WalletAcct wa, String pubKeyHex) {
		wa.setPubKey(Conversions.hexToBytes(pubKeyHex));
	}

	public void resetLocalAvatar() {
		if (active != null) {
			active.resetAvatarInLocal();
		}
	}

	public ANNODE_TRANSACTIONS getAT() {
		if (AT == null) {
			AT = new ANNODE_TRANSACTIONS();
		}
		return AT;
	}

	/** The secret of the active account: the node's for the primary one, else the managed account's seed. */
	public String getActiveSecret() {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (active == null || active.isPrimary()) {
			return npab.getNodeSecret();
		}
		return npab.getSeed(active.nid);
	}

	public EncryptedMessage getEncryptedMsgForManaged(WalletAcct from, WalletAcct to, String msg) {
		String seed = NetworkParametersAnneBase.getInstance().getSeed(from.nid);
		return AnneCrypto.getInstance().encryptTextMessage(msg, seed, to.getPubKey());
	}

	// ---------------------------------------------------------------- sending

	/** Signs the transaction with the active secret and broadcasts it; the answer holds the txid and how many peers took it, or "error". */
	public JsonObject outbound_sendANNE(Transaction transaction, WalletAcct from) {
		JsonObject jo = new JsonObject();
		try {
			transaction.sign(getActiveSecret());
			Integer peers = ANNE.getTransactionProcessor().broadcast(transaction);
			jo.addProperty("transaction", Convert.toUnsignedLong(transaction.getId()));
			jo.addProperty("fullHash", transaction.getFullHash());
			jo.addProperty("peers", peers);
		} catch (Exception e) {
			jo.addProperty("error", e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return jo;
	}

	/** Shows the outcome of a send on the send page and in the open broadcast dialog. */
	public void updateSendResults(JsonObject jo) {
		SwingUtilities.invokeLater(() -> {
			boolean good = jo.get("error") == null;
			String html = good ? "sent: transaction " + HTMLSPAN("txid", jo.get("transaction").getAsString())
					+ " to " + jo.get("peers").getAsString() + " peers."
					: "<span style='color:red'>" + HTMLSPAN("error", jo.get("error").getAsString()) + "</span>";
			if (sendPage != null) {
				sendPage.updateSendResults(html);
			}
			if (BroadcastDialog.instance != null) {
				BroadcastDialog.instance.updateResults(html, good);
			}
		});
	}

	// ---------------------------------------------------------------- from the node

	public void inbound_newblock(int h) {
		for (WalletAcct wa : accts) {
			wa.refreshAcct();
		}
		refreshActiveCard();
		SwingUtilities.invokeLater(() -> {
			if (sendPage != null && active != null) {
				sendPage.updateBalance(annecoins(active.getScatBalanceAnnies()), annecoins(active.getSpendableNowAnnies()));
			}
		});
		if (txTable != null && active != null && txTable.bINIT) {
			txTable.reInit(active.nid);
		}
	}

	public void inbound_mempool_paymentTX(Long from, Long toA, Long annies) {
		for (WalletAcct wa : accts) {
			if (wa.nid.equals(toA)) {
				setAppMsg("incoming " + annecoins(annies) + " annecoin to " + wa.getBestName() + " (unconfirmed)", true, false);
			} else if (wa.nid.equals(from)) {
				setAppMsg("sending " + annecoins(annies) + " annecoin from " + wa.getBestName() + " (unconfirmed)", true, false);
			}
		}
	}

	public void inbound_confirmed_neuron_identity_neuron(Long nid) {
		for (WalletAcct wa : accts) {
			if (wa.nid.equals(nid)) {
				bNEURON_pending = false;
				bONBOARD_pending = false;
				wa.reload();
				setAppMsg("identity neuron of " + wa.getBestName() + " confirmed", true, false);
				if (wa == active) {
					refreshActiveCard();
				}
			}
		}
	}
}
