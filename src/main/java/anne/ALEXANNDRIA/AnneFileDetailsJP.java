/*
 * Shows one file record in a Swing panel: its name, nid, a list of relation entries rendered as
 * HTML, and a bar of action buttons whose visibility depends on whether the record exists only on
 * this annode or in the ANNE space. A caller picks the mode with activateAnnodeOnly or
 * activateGetNeuronsFile. Each of these clears the panel with resetFields and then runs
 * setActiveAFR, which flows through displayBasics and displayRelonDetails into addDetail and
 * setDetails. Links in the HTML are routed by the pane's hyperlink listener into processHREFClick.
 * The buttons hand the actual work to ALEXANNDRIA_OBJ, ANTORUS, a2aFileHelper and
 * LOCALRELONHELPER, and fingerAudit compares the record's stored finger with one computed at
 * runtime.
 */
package anne.ALEXANNDRIA;

import anne.ANTOR.ANTORUS;
import anne.ANTOR.Antor;
import anne.ANTOR.FileArrivedEvent;
import anne.ANTOR.FileArrivedListener;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.AnneWallet.RelonsSuper;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.HTMLPANE;
import anne.gui.ImgTools;
import anne.gui.JAVAGUIUTILS;
import anne.gui.RelonDataEntry;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.LOCALRELONHELPER;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.util.JSON;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * The layout is fixed when the panel is built, from the width and height it is given: an admin bar
 * on top, a grid of quick buttons in the middle and an HTML details pane at the bottom. The button
 * handlers dereference activeAFR, so a record should be activated before any button is made
 * visible.
 */
public class AnneFileDetailsJP extends JPanel {

	/**
	 * The record being shown. It is null after construction and after nukeIt.
	 */
	public AnneFileNDE activeAFR = null;
	public HTMLPANE bodydetails = null;
	public JButton btnGetANTOR = null;
	public JButton btnPreloadAntor = null;
	public JButton btnGetFromWWW = null;
	public JButton btnUpgrade = null;
	public JButton btnNUKE = null;
	public JButton btnDeleteFD = null;
	public JButton btnShowInbounds = null;
	public JButton btnInstClass = null;
	/**
	 * The web address of the file data, set only by activateGetNeuronsFile when the record carries
	 * a data URL relation, and read by the "get from www" handler.
	 */
	public String urlStr = null;
	private ALEXANNDRIA_OBJ AFL = null;
	public JLabel lblFingerOrMsg = null;
	public JTextField nidLbl = null;
	public JLabel nameLbl = null;
	/**
	 * Which space the shown record belongs to; resetFields puts it back to LOCAL_ONLY.
	 */
	public DATA_SPACE space = DATA_SPACE.LOCAL_ONLY;
	/**
	 * HTML fragments, one per detail row, in display order. setDetails is given all of them
	 * joined, so rows build up until resetFields replaces the list.
	 */
	public ArrayList<String> msgs = new ArrayList<String>();
	/**
	 * Starts with one entry, MEMHANDLER.garden_type, added in the constructor.
	 */
	public ArrayList<Long> skips = new ArrayList<Long>();
	/**
	 * The default of 50 is replaced in the constructor by the middle grid's height divided by its
	 * row count.
	 */
	public int _QUICK_BTN_HEIGHT = 50;
	public JButton btnImageMode = null;
	public JPanel secondRowPanel = null;
	/** The listener of the last file asked of peers; FileEventSource holds listeners only weakly. */
	private FileArrivedListener antorArrivedListener = null;
	
	/* ARG METHOD */
	
	public void setActiveAFR(AnneFileNDE activeAFR) {
		// Assign before displayBasics, which reads every value from this field.
		this.activeAFR = activeAFR;
		System.out.println("setActiveAFR");
		displayBasics();
	}
	
	/* CLASS METHODS */
	
	public void resetFields() {
		btnGetFromWWW.setVisible(false);
		btnUpgrade.setVisible(false);		
		btnGetANTOR.setVisible(false);
		btnPreloadAntor.setVisible(false);
		btnDeleteFD.setVisible(false);
		btnNUKE.setVisible(false);
		btnDeleteFD.setVisible(false);

		lblFingerOrMsg.setVisible(false);
		urlStr = null;
		space = DATA_SPACE.LOCAL_ONLY;
		bodydetails.setText("");
		msgs = new ArrayList<String>();
	}
	

	/**
	 * After this, activeAFR is null, so a new record must be activated before the buttons or
	 * displayBasics are used again.
	 */
	public void nukeIt() {
		this.resetFields();
		this.activeAFR = null;
	}
	
	/**
	 * Shows the warning in the message label and also opens a TO DO dialog with a second message.
	 */
	public void setDeadFile() {
		
		lblFingerOrMsg.setText("FILES WON'T WORK.  You have a permissions issue with the root folder of the annode install.");
		lblFingerOrMsg.setVisible(true);
		
		String Msg = "There is a file permissions issue with your system that is causing this file not to work.";
		doTODO(Msg);
	}
	
	/**
	 * Fills the nid and name row, then adds one detail row per relation, then the path row last.
	 * Because rows are appended to msgs, calling this twice without resetFields shows every row
	 * twice.
	 */
	public void displayBasics() {
		System.out.println("displayBasics");
		String namebest = activeAFR.getBestName();
		nameLbl.setText("  "+namebest);
		nameLbl.setVisible(true);
		
		nidLbl.setText("nid: "+ activeAFR.getNidLongstr());
		nidLbl.setVisible(true);
			
		this.displayRelonDetails();
		this.addDetail("path", activeAFR.getPath(), null);
	}

	/**
	 * Turns each relation into a label and value row. A toType of 1 means the target is a numeric
	 * id, resolved to text through ALEXANNDRIA_OBJ. Any other toType means the target is a string,
	 * used as is. Relations whose target is null or an empty string are deleted from storage and
	 * skipped, not shown.
	 */
	public void displayRelonDetails() {
		for (RelonsSuper rel : activeAFR.getRelonsSuper()) {
			String lbl = AFL.getText(rel.getReln());
			String data = "";
			if (rel.getToType().byteValue() == 1) {
				Long to_a = rel.getToA();
				if (to_a == null) {
					// drop relons that point nowhere
					LOCALRELONHELPER.deleteRelon(rel.getTXID());
					continue;
				}
				data = ALEXANNDRIA_OBJ.getTextStatic(rel.getToA());
			} else {
				String to_s = rel.getToS();
				if (to_s == null || to_s.length() == 0) {
					LOCALRELONHELPER.deleteRelon(rel.getTXID());
					continue;
				}
				data = to_s;
			}
			// The txid is shown in unsigned form inside the link. processHREFClick turns it back
			// into a signed long with Conversions.getSignedLong before deleting.
			String txid = Conversions.getUnsignedString(rel.getTXID());
			// The href is not followed as a URL. The hyperlink listener strips the javascript:'
			// prefix and the closing quote, leaving delete:::txid:::<txid> for processHREFClick.
			String delete = "<a href=\"javascript:'delete:::txid:::" + txid + "'\">[x]</a>";
			addDetail(lbl, data, delete);
		}
	}

	/**
	 * The label and data are HTML-escaped, but link is inserted raw, because callers pass
	 * ready-made anchor markup. When link is null, the row has no action span.
	 */
	public void addDetail(String lbl, String data, String link) {
		String htmlstr = "";
		if (link != null) {
			htmlstr = "<span class='actionLink'>" + link + "&nbsp;&nbsp;&nbsp;</span>";
		}
		htmlstr = htmlstr + "<span class='relonLbl'>" + escapeHtml(lbl) + "</span><span class='relonData'>&nbsp;&nbsp;&nbsp;" + escapeHtml(data)
				+ "</span>";
		// Both branches end with the same pane content. For example, with msgs holding A, adding B
		// stores [A, B] and shows "A<BR>B".
		if (msgs.size() == 0) {
			setDetails(htmlstr);
			msgs.add(htmlstr);
		} else {
			msgs.add(htmlstr);
			String html = String.join("<BR>", msgs);
			setDetails(html);
		}
	}

	/**
	 * String.valueOf turns a null argument into the text "null", so a null label or data value is
	 * shown that way instead of throwing. Each of the five characters special in HTML is replaced
	 * by its entity. For example, a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s) {
		String text = String.valueOf(s);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// contraints: width/height of panel itself
	public AnneFileDetailsJP(ALEXANNDRIA_OBJ AFL, int w, int h) {
		// w and h will come from the parent panel.

				skips.add(MEMHANDLER.garden_type);
				
				JPanel parentpanel = new JPanel(new BorderLayout());

				this.setMinimumSize(new Dimension(w,h));
				this.setSize(new Dimension(w,h));
				this.setPreferredSize(new Dimension(w,h));
				setOpaque(true);
				this.setBackground(ANNEColors.COLOR_BLACK);
				this.setForeground(ANNEColors.COLOR_WHITESMOKE);
				this.setLayout(new BorderLayout());

				this.AFL = AFL;
				
				int ADMIN_BAR_HEIGHT = 80;
				int ADMIN_BTN_HEIGHT = 40;
				int SMALL_ROW_H = 20;
				// The space under the admin bar is split evenly between the quick-button grid and
				// the details pane. For example, with h = 600, each gets (600 - 80) / 2 = 260
				// pixels.
				int FOOTERPANEL_HEIGHT = (h-ADMIN_BAR_HEIGHT)/2;
				
				JPanel adminbar = new JPanel(new BorderLayout(0,0));
				adminbar.setSize(new Dimension(w,ADMIN_BAR_HEIGHT));
				adminbar.setPreferredSize(new Dimension(w,ADMIN_BAR_HEIGHT));
				adminbar.setMaximumSize(new Dimension(w,ADMIN_BAR_HEIGHT));
				adminbar.setBounds(0, 0, w, ADMIN_BAR_HEIGHT);
				adminbar.setBackground(ANNEColors.COLOR_PINK);
				
				JPanel adminbtns = new JPanel(new FlowLayout());
				adminbtns.setMaximumSize(new Dimension(w,ADMIN_BTN_HEIGHT));
				adminbtns.setPreferredSize(new Dimension(w,ADMIN_BTN_HEIGHT));

				adminbar.setSize(new Dimension(w,ADMIN_BTN_HEIGHT));
				adminbar.setOpaque(true);
				adminbar.setBounds(0, 0, w, ADMIN_BTN_HEIGHT);
				
				btnNUKE = new JButton("NUKE IT",IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_TRIANGLE, 18, ANNEColors.COLOR_WHITESMOKE));
				btnNUKE.setSize(80, ADMIN_BTN_HEIGHT);
				btnNUKE.setBackground(ANNEColors.COLOR_RED);
				btnNUKE.setForeground(ANNEColors.COLOR_WHITESMOKE);
				btnNUKE.setOpaque(true);
				btnNUKE.setVisible(false);
				adminbtns.add(btnNUKE);
				// A local-only record is removed after confirmation. For any other record, only
				// the TO DO message in deleteReal is shown.
				btnNUKE.addActionListener((e) -> {
					if (activeAFR.isLocal()) {
						deleteLocal();
					} else {
						deleteReal();
					}
				});

				btnDeleteFD = new JButton("DELETE File data",IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_TRIANGLE, 18, ANNEColors.COLOR_WHITESMOKE));
				btnDeleteFD.setSize(80, ADMIN_BTN_HEIGHT);
				btnDeleteFD.setBackground(ANNEColors.COLOR_RED);
				btnDeleteFD.setForeground(ANNEColors.COLOR_WHITESMOKE);
				btnDeleteFD.setOpaque(true);
				btnDeleteFD.setVisible(false);
				adminbtns.add(btnDeleteFD);
				// Same split as NUKE, but for a non-local record only its file data is removed
				// from the library, not the record itself.
				btnDeleteFD.addActionListener((e) -> {
					if (activeAFR.isLocal()) {
						deleteLocal();
					} else {
						deleteRealFileDataOnly();
					}
				});
				
				btnShowInbounds = new JButton("Show Inbound");
				btnShowInbounds.setSize(80, ADMIN_BTN_HEIGHT);
				btnShowInbounds.setBackground(ANNEColors.COLOR_BLUE);
				btnShowInbounds.setForeground(ANNEColors.COLOR_WHITESMOKE);
				btnShowInbounds.setOpaque(true);
				btnShowInbounds.addActionListener((e) -> {});
				
				btnUpgrade = new JButton("UPGRADE to ANNE",IconFontSwing.buildIcon(FontAwesome.FILE_ARCHIVE_O, 18, ANNEColors.COLOR_BLACK));
				btnUpgrade.setSize(80, ADMIN_BTN_HEIGHT);
				btnUpgrade.setBackground(ANNEColors.COLOR_GREEN);
				btnUpgrade.setForeground(ANNEColors.COLOR_BLACK);
				btnUpgrade.setOpaque(true);
				btnUpgrade.setVisible(true);
				adminbtns.add(btnUpgrade);
				// The button is hidden before anything else, so it stays hidden whether or not the
				// upgrade works.
				btnUpgrade.addActionListener((e) -> {
					btnUpgrade.setVisible(false);
					// The neuron maker default is tried first, then the node secret. An empty node
					// secret passes this step but still ends in the NULL SEED dialog below.
					String seed = NetworkParametersAnneBase.getInstance().getNeuronMakerDefault();
					if (seed == null || seed.length() == 0) {
						seed = NetworkParametersAnneBase.getInstance().getNodeSecret();
						if (seed == null) {
							NetworkParametersAnneBase.getInstance().scatLog("how is null getNodeSecret possible?");
						}
					}
					
					if (seed != null && seed.length() != 0) {
						AnneCrypto ac = AnneCrypto.getInstance();
						// The passphrase gives the address whose signed long id is passed as the
						// sending account of the upgrade.
						AnneAddress aa = ac.getAddressFromPassphrase(seed);
						Long sending_acct_nid = aa.getSignedLongId();
						
						// The nid is read before the upgrade so that the local neuron and file
						// data stored under it can be removed once the upgrade reports success.
						Long old_nid = activeAFR.getNid();
						Boolean result = activeAFR.upgradeGhostToReal(seed, sending_acct_nid);
						if (result) {
							//ghost is upgraded, so we can nuke the original
							LOCALRELONHELPER.nukeLocalNeuron(old_nid);
							AFL.deleteLocalFileData(activeAFR, old_nid);
						} else {
							System.out.println("upgrade didn't work.");
						}
						return;
					}
					JAVAGUIUTILS.info(AFL, "NULL SEED???", "seed cannot be null here");
					});
				
				
				btnGetANTOR = new JButton("get with A2A",IconFontSwing.buildIcon(FontAwesome.FILE_ARCHIVE_O, 18, ANNEColors.COLOR_BLACK));
				btnGetANTOR.setSize(80, ADMIN_BTN_HEIGHT);
				btnGetANTOR.setBackground(ANNEColors.COLOR_YELLOW);
				btnGetANTOR.setForeground(ANNEColors.COLOR_BLACK);
				btnGetANTOR.setOpaque(true);
				btnGetANTOR.setVisible(false);
				adminbtns.add(btnGetANTOR);
				// Hides both fetch buttons and shows progress text. An antor already in memory for
				// this nid is focused instead of asking peers again.
				btnGetANTOR.addActionListener((e) -> {
					if (activeAFR == null) { return; }
					this.btnGetFromWWW.setVisible(false);
					this.btnGetANTOR.setVisible(false);
					String msg2 = "...invoking A2A antor request of peers";
					lblFingerOrMsg.setText(msg2);
					lblFingerOrMsg.setVisible(true);
					// an antor already in memory just gets watched
					Antor antortest = ANTORUS.getInstance().getInMemAntorByNid(activeAFR.getNid());
					
					if (antortest != null) {
						AFL.setWatcherFocus(antortest);
						return;
					}

					// A non-null return is shown as the message. On null, a listener is registered
					// to report completion and show the file. The field assignment keeps a
					// reference to the most recent listener only.
					String msg = ANTORUS.getInstance().requestFileFromPeers(activeAFR, 512);
					if (msg != null) {
						lblFingerOrMsg.setText(msg);
					} else {
						ALEXANNDRIA_OBJ.addFileArrivedListener(antorArrivedListener = (FileArrivedEvent fae) -> {
							lblFingerOrMsg.setText(".antor complete.  Anne file now in cached library.");
							String nidlong = Conversions.getUnsignedString(activeAFR.getNid());
							
							Boolean picOnly = true;
							AFL.displayFileData(nidlong, picOnly);
						});
						
					}
				});

				ImageIcon iconANTOR = ImgTools.loadScaledImageIcon("ANTOR_white.png",18, 18);
				
				btnPreloadAntor = new JButton("preload",iconANTOR);
				btnPreloadAntor.setSize(80, ADMIN_BTN_HEIGHT);
				btnPreloadAntor.setBackground(ANNEColors.COLOR_BLACK);
				btnPreloadAntor.setForeground(ANNEColors.COLOR_WHITESMOKE);
				btnPreloadAntor.setOpaque(true);
				btnPreloadAntor.setVisible(false);
				adminbtns.add(btnPreloadAntor);
				// On success, the returned antor becomes the watcher focus. On null, the button
				// stays hidden and only a console line is printed.
				btnPreloadAntor.addActionListener((e) -> {
					this.btnPreloadAntor.setVisible(false);
					Antor antor = ANTORUS.getInstance().preloadAntor(activeAFR, 512);
					if (antor == null) {
						System.out.println("something went wrong");
					} else {
						AFL.setWatcherFocus(antor);
					}
				
				});

				btnGetFromWWW = new JButton("get from www",IconFontSwing.buildIcon(FontAwesome.GLOBE, 18, ANNEColors.COLOR_WHITESMOKE));
				btnGetFromWWW.setSize(80, ADMIN_BTN_HEIGHT);
				btnGetFromWWW.setBackground(ANNEColors.COLOR_RED);
				btnGetFromWWW.setForeground(ANNEColors.COLOR_WHITESMOKE);
				btnGetFromWWW.setOpaque(true);
				btnGetFromWWW.setVisible(false);
				adminbtns.add(btnGetFromWWW);
				// Only a response whose status field is exactly "good" hides the fetch buttons and
				// shows the file. A null or other response leaves the panel unchanged.
				btnGetFromWWW.addActionListener((e) -> {
					if (activeAFR == null) { return; }
							
					JsonObject resp = a2aFileHelper.getFileDataFromURL(urlStr, activeAFR.getExt(), activeAFR.getNid(), 512);
					String status = resp == null ? null : JSON.getAsString(resp.get("status"));
					if (resp != null && "good".equals(status)) {
						this.btnGetFromWWW.setVisible(false);
						this.btnGetANTOR.setVisible(false);
						String localPath = JSON.getAsString(resp.get("localPath"));
						lblFingerOrMsg.setText("File added to "+localPath);
						String nidlong = Conversions.getUnsignedString(activeAFR.getNid());
						
						Boolean picOnly = true;
						AFL.displayFileData(nidlong, picOnly);
					  }
					});

				adminbar.add(adminbtns, BorderLayout.NORTH);
				
				JPanel nidname = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
				nidname.setPreferredSize(new Dimension(w,SMALL_ROW_H));
				nidname.setBounds(0, ADMIN_BTN_HEIGHT, w, SMALL_ROW_H);
				
				nidname.setBackground(ANNEColors.COLOR_BLACK);
				nidname.setForeground(ANNEColors.COLOR_WHITESMOKE);
				nidname.setOpaque(true);

				nidLbl = new JTextField("nid");
				nidLbl.setEditable(false);
				nidLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
				nidLbl.setBackground(ANNEColors.COLOR_BLACK);
				
				nidLbl.setOpaque(true);
				nidLbl.setFont(new Font("Arial", Font.BOLD, 13));
				nidname.add(nidLbl);
				
				nameLbl = new JLabel("name");
				
				nameLbl.setFont(new Font("Arial", Font.ITALIC, 13));
				nameLbl.setForeground(ANNEColors.COLOR_GREEN);

				nidname.add(nameLbl);
				
				adminbar.add(nidname, BorderLayout.CENTER);
				
				JPanel fp = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
				fp.setPreferredSize(new Dimension(w,SMALL_ROW_H));
				fp.setBounds(0, ADMIN_BTN_HEIGHT+SMALL_ROW_H, w, SMALL_ROW_H);

				lblFingerOrMsg = new JLabel();
				lblFingerOrMsg.setPreferredSize(new Dimension(w,SMALL_ROW_H));
				lblFingerOrMsg.setBounds(0, ADMIN_BTN_HEIGHT+SMALL_ROW_H+SMALL_ROW_H, w, SMALL_ROW_H);

				lblFingerOrMsg.setForeground(ANNEColors.COLOR_WHITESMOKE);
				lblFingerOrMsg.setBackground(ANNEColors.COLOR_RED);
				lblFingerOrMsg.setOpaque(true);
			    lblFingerOrMsg.setText("finger will go here");
			    lblFingerOrMsg.setFont(new Font("Arial", Font.BOLD, 12));
			    lblFingerOrMsg.setHorizontalAlignment(SwingConstants.CENTER);
				fp.add(lblFingerOrMsg);
				
				adminbar.add(fp, BorderLayout.SOUTH);

				//SECOND BLOCK------------------------------------------------------------------------------------------
				
				int qbrows = 7;
				int QUICK_BTNS_HEIGHT = (h-ADMIN_BAR_HEIGHT)/2;
				secondRowPanel = new JPanel(new GridLayout(qbrows,3));
				secondRowPanel.setPreferredSize(new Dimension(w,QUICK_BTNS_HEIGHT));
				secondRowPanel.setMaximumSize(new Dimension(w,QUICK_BTNS_HEIGHT));
				secondRowPanel.setSize(new Dimension(w,QUICK_BTNS_HEIGHT));
				secondRowPanel.setBounds(0, ADMIN_BAR_HEIGHT, w, QUICK_BTNS_HEIGHT);
				
				// Integer division: 260 / 7 gives 37 pixels per quick-button row in the h = 600
				// example.
				this._QUICK_BTN_HEIGHT = QUICK_BTNS_HEIGHT / qbrows;
				
				//FOOTER-----------------------------------------------------------------------------------------------
				this.bodydetails = new HTMLPANE(w,FOOTERPANEL_HEIGHT);
				bodydetails.setEditable(false);
				this.setDetails("we should have something here.");
				bodydetails.setSize(new Dimension(w,FOOTERPANEL_HEIGHT));
				bodydetails.setPreferredSize(new Dimension(w,FOOTERPANEL_HEIGHT));
		
				bodydetails.setBounds(0, ADMIN_BAR_HEIGHT+QUICK_BTNS_HEIGHT, w,FOOTERPANEL_HEIGHT);
				bodydetails.setBackground(ANNEColors.COLOR_MATTE);
				bodydetails.setForeground(ANNEColors.COLOR_WHITESMOKE);
				
				// Only activated links whose description starts with javascript: are handled. For
				// example, javascript:'delete:::txid:::42' loses its first 12 characters and its
				// last one, leaving delete:::txid:::42.
				bodydetails.addHyperlinkListener(e -> {
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						String url = e.getDescription().toString();
						if (url.startsWith("javascript:")) {
						} else { return; }
						// strip the leading javascript:' and the trailing quote
						String hackstring = url.substring("javascript:\'".length());
						hackstring = hackstring.substring(0, hackstring.length() - 1);
						processHREFClick(hackstring);
					}
				});
				this.add(adminbar, BorderLayout.NORTH);
				this.add(secondRowPanel, BorderLayout.CENTER);
				this.add(bodydetails, BorderLayout.SOUTH);
		
	}
	/**
	 * Wraps the fragment in a page whose body width is the pane's current width, read at each
	 * call, so long words wrap inside the pane. The whole document text is replaced each time, not
	 * appended to.
	 */
	public void setDetails(String msg) {
		int w2 = bodydetails.getWidth();
		bodydetails.setContentType("text/html");
		bodydetails.setText("<html><head>"
		        + "<style>"
		        + "body { width: " + w2 + "px; word-wrap: break-word; }"
				 + "</style>"
		        + "</head>"
				+msg+
				"</body></html>");
		bodydetails.repaint();
	}
	
	// hackstring has the form cmd:::idtype:::value
	public void processHREFClick(String hackstring) {
		// The value is expected as the third :::-separated part. Only deleting a txid on a local
		// record acts; every other command, id type or remote record only opens a TO DO dialog.
		String[] parts = hackstring.split(":::");
		String cmd = parts[0];
		String idtype = parts[1];
		String value = parts[2];
		if (idtype.equals("txid")) {
			if (cmd.equals("delete")) {
				if (this.activeAFR.isLocal()) {
					Long txid = Conversions.getSignedLong(value);
					// The row stays on screen until the details are rebuilt.
					LOCALRELONHELPER.deleteRelon(txid);
				} else {
					JAVAGUIUTILS.info(AFL, "TODO", "handle delete of REAL txid "+value);
				}
			} else {
				JAVAGUIUTILS.info(AFL, "TODO", "handle "+cmd+" of txid "+value);
			}
		} else {
			JAVAGUIUTILS.info(AFL, "TODO", "handle "+cmd+" of "+idtype+" "+value);
		}
	}
	
	/**
	 * addDetail's spans use the classes actionLink, relonLbl and relonData. A stylesheet imported
	 * here from css/files.css on the classpath can target them.
	 */
	public void setStyles() {
		this.bodydetails.setBackground(ANNEColors.COLOR_BLACK);
		this.bodydetails.setForeground(Color.WHITE);

		this.bodydetails.setVisible(true);
		
		bodydetails.setContentType("text/html");

		URL cssFileUrl = this.getClass().getClassLoader().getResource("css/files.css");
		
		HTMLDocument doc = (HTMLDocument) bodydetails.getDocument();
		doc.getStyleSheet().importStyleSheet(cssFileUrl);
	}

	/**
	 * Relations whose from-neuron is in the ANNE space are not stored, only reported in a dialog.
	 * Local ones are written through LOCALRELONHELPER, added to the active record and appended as
	 * a row with a delete link.
	 */
	public void makeRelon(RelonDataEntry relon) {
		NeuronDataEntry from_neuron = MEMHANDLER.getNDEStatic(relon.getFromNid());
		if (from_neuron.space == DATA_SPACE.ANNE) {
			JAVAGUIUTILS.info(null, "submit relon to do", "we will submit a real relon to ANNE and update the AFDJP");
			return;
		}
		// The random int is added to the seed string so that repeating the same from and reln pair
		// gives a new txid. For example, from_nid 5, reln_nid 7 and random -3 give the string
		// "57-3".
		int randomInt = new Random().nextInt();
		Long etxid = Conversions.getSeededLongFromString(relon.from_nid+""+relon.reln_nid+randomInt);

		// A toType of 1 stores the numeric target, and any other toType stores the string target.
		// This is the same split displayRelonDetails uses when reading. When addLocalRelon returns
		// null, no row is shown.
		if (relon.to_type.byteValue() == 1) {
			RelonsThisAnnodeOnlyRecord rec = LOCALRELONHELPER.addLocalRelon(this.activeAFR.getBe(), this.activeAFR.getNtype(), etxid,
					relon.from_nid, relon.getType_toMake(), relon.reln_nid, relon.getToType_toMake(), relon.getToA_toMake());
			if (rec != null) {
				this.activeAFR.addLocalRel(rec);

				this.addDetail(relon.lbl, relon.getTo(), "[<a href=\"javascript:'delete:::txid:::"+Conversions.getUnsignedString(etxid.longValue())+"'\">x</a>]");

			}
		} else {
			RelonsThisAnnodeOnlyRecord rec = LOCALRELONHELPER.addLocalRelon(this.activeAFR.getBe(), this.activeAFR.getNtype(), etxid,
					relon.from_nid, relon.getType_toMake(), relon.reln_nid, relon.getToType_toMake(), relon.getToS_toMake());
			if (rec != null) {
				this.activeAFR.addLocalRel(rec);
				this.addDetail(relon.lbl, relon.getTo(), "[<a href=\"javascript:'delete:::txid:::"+Conversions.getUnsignedString(etxid.longValue())+"'\">x</a>]");

			}
		}
	}
	
	public void doTODO(String Msg) {
		JAVAGUIUTILS.info(AFL, "TO DO", Msg);
	}
	
	/**
	 * The callback reads activeAFR when the user confirms, so it acts on whichever record is
	 * active at that moment.
	 */
	public void deleteLocal() {
		if (this.activeAFR == null) { return; }
		Consumer<Void> callbackOperation = Void -> { 	
			LOCALRELONHELPER.nukeLocalNeuron(this.activeAFR.getNid());
			AFL.deleteLocalFileData(this.activeAFR, this.activeAFR.getNid());
		};
		JAVAGUIUTILS.confirm(AFL, "CONFIRM", "Do you want to proceed?", callbackOperation);
	}
	
	public void deleteReal() {
		this.doTODO("Will send necrosis collab for file.  SEVERE MEASURE to do this... will require check of collab/admin rights even to submit it.");
	}
	
	/**
	 * Removal goes through ALEXANNDRIA_OBJ after the user confirms. The record and its relations
	 * are not touched here.
	 */
	public void deleteRealFileDataOnly() {
		Consumer<Void> callbackOperation = Void -> { 	
			
			AFL.deleteAnneFileData(this.activeAFR);
			
		};
		JAVAGUIUTILS.confirm(AFL, "CONFIRM", "Are you sure you want to remove this file from your ANNE File Library?  You can re-add it at any time.", callbackOperation);
	}

	/**
	 * Local-only mode: UPGRADE and NUKE are shown and fetching from peers is hidden. Fields are
	 * reset before the record is set, so the details start empty.
	 */
	public void activateAnnodeOnly(AnneFileNDE afr) {
		this.resetFields();
		
		this.btnGetANTOR.setVisible(false);
		this.btnUpgrade.setVisible(true);
		this.btnNUKE.setVisible(true);
		
		this.space = DATA_SPACE.LOCAL_ONLY;
		this.setActiveAFR(afr);
	}

	/**
	 * space is set to ANNE after setActiveAFR, because resetFields had set it to LOCAL_ONLY. Peer
	 * and www fetching show only when turnOnANTOR is true, and www needs a data URL relation as
	 * well. Preload and file-data delete show only when hasAntor is true.
	 */
	public void activateGetNeuronsFile(AnneFileNDE afr, Boolean turnOnANTOR, Boolean hasAntor) {
		this.resetFields();
		this.setActiveAFR(afr);
		this.space = DATA_SPACE.ANNE;
		if (turnOnANTOR) {
			btnGetANTOR.setVisible(true);
			
			if (afr.hasRelon((byte)3, Consts.NID_DATA_URL)) {
				urlStr = activeAFR.getToString(Consts.NID_DATA_URL);
				if (urlStr != null) {
					this.btnGetFromWWW.setVisible(true);
					lblFingerOrMsg.setText("www at "+urlStr);
				}	
			} else {
				this.btnGetFromWWW.setVisible(false);
			}
			
		} else {
			this.btnGetANTOR.setVisible(false);
		}
		
		if (hasAntor) {
			this.btnPreloadAntor.setVisible(true);
			this.btnDeleteFD.setVisible(true);
		} else {
			this.btnPreloadAntor.setVisible(false);
			this.btnDeleteFD.setVisible(false);
		}
		
		this.btnUpgrade.setVisible(false);
	}
	
	/**
	 * Returns false when no record is active or the fingers differ. It returns true on a match,
	 * and also when no finger was stored, in which case the runtime one is stored on the record.
	 * The label turns yellow, red or green for these three outcomes.
	 */
	public Boolean fingerAudit(String runtimefinger) {
		if (this.activeAFR == null) { return false; }
		String finger = activeAFR.getFinger();
		if (finger == null) {
			activeAFR.setFinger(runtimefinger);
			System.out.println("TODO: finger wasn't set.");
			
			this.lblFingerOrMsg.setText("finger wasn't set");
			this.lblFingerOrMsg.setBackground(ANNEColors.COLOR_YELLOW);
			this.lblFingerOrMsg.setForeground(ANNEColors.COLOR_BLACK);
			this.lblFingerOrMsg.setVisible(true);
			return true;
		}
		if (!finger.equals(runtimefinger)) {
			System.out.println("FINGER MISMATCH, THIS IS NOT THE REAL FILE");
			System.out.println("runtimefinger: "+runtimefinger);
			System.out.println("stored finger: "+finger);
			this.lblFingerOrMsg.setText("finger mismatch!!!");
			this.lblFingerOrMsg.setBackground(ANNEColors.COLOR_RED);
			this.lblFingerOrMsg.setForeground(ANNEColors.COLOR_WHITESMOKE);
			this.lblFingerOrMsg.setVisible(true);
			return false;
		}
		final String finalfinger = finger;
		this.lblFingerOrMsg.setText("finger verified "+finalfinger);
		this.lblFingerOrMsg.setBackground(ANNEColors.COLOR_GREEN);
		this.lblFingerOrMsg.setForeground(ANNEColors.COLOR_BLACK);
		this.lblFingerOrMsg.setVisible(true);
		return true;
	}
}
