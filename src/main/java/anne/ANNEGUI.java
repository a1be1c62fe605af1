package anne;

import anne.ACABLES.ANNECABLES;
import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALOCALONLY.GhostExplorer;
import anne.ANCRON.ANCRON_OBJ;
import anne.ANNODER.ANNODER_FRAME;
import anne.ANTOR.ANTORUS;
import anne.AnnePeerStream.ANNEMODE_FUZZIES_BAR;
import anne.AnnePeerStream.PeerConsole;
import anne.AnnePeerStream.PeerView;
import anne.AnnePeerStream.PeersView;
import anne.AnnePeerStream.TagList;
import anne.AnneWallet.ANNEWallet;
import anne.gui.ANNEMemoryUsage;
import anne.gui.ANNETheme;
import anne.gui.AlgoSliders;
import anne.gui.CustomProgressBar;
import anne.gui.GUI_PREFS;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import anne.gui.ImgTools;
import anne.gui.JAVAGUIUTILS;
import anne.gui.JButtonWithBadge;
import anne.gui.TextFileViewer;
import anne.gui.a2aFileHelper;
import anne.gui.annimation;
import anne.gui.swingutils;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.peer.Peer;
import anne.peer.PeerEQ;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.peer.SyncRecoveryTarget;
import anne.props.Props;
import anne.utils.ANNEIDCACHE;
import anne.utils.Announcement;
import anne.utils.CDEBUG;
import anne.utils.COLLABCACHE;
import anne.utils.NEURONCACHE;
import anne.utils.RELONCACHE;
import anne.utils.TheMother;
import anne.utils.scatutils;

import brs.Blockchain;
import brs.props.PropertyService;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.bitlet.weupnp.Main;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only one instance is expected: the constructor stores itself in INST, and listeners throughout
 * use getInstance or ANNEGUI.this as the parent of their dialogs.
 */
public class ANNEGUI extends JFrame {
    /**
     * Used both for the log entry and for the popup when ANNE.main throws during runANNE.
     */
    private static final String FAILED_TO_START_MESSAGE = "The Annode caught exception while starting";
    
    /**
     * Shared public formatter that puts the time of day before the calendar day.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");

    /**
     * Maximum lines kept in the text area. System.err is redirected
     * to the text area so log content is shown there
     */
    private static final int OUTPUT_MAX_LINES = 500;
    /**
     * Logger keyed to this class, used for startup failures, tray, browser and pop-off messages;
     * the separate logger declared further down is keyed to ANNE and used by the sleep toggle.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ANNEGUI.class);
    /**
     * Command-line arguments from the constructor; runANNE replaces this array with a copy that
     * has gui=1 appended before handing it to ANNE.main.
     */
    static String[] args;
    /**
     * Icon file used for the tray icon and frame icon.
     */
    private String iconLocation;
    /**
     * Null until showTrayIcon creates it during finishGUIBoot, and left null when the system tray
     * is unsupported or creation fails; every dereference in this class checks for null first.
     */
    private TrayIcon trayIcon = null;

    public TrayIcon getTrayIcon() {
		return trayIcon;
	}
    

    private JMenuBar top_bar_farright = null;
    private JToolBar top_bar_right_toolbar;
    /**
     * Footer labels, created in the constructor and refreshed by updateLoop and the public update
     * methods, so they are non-null from construction on.
     */
    private JLabel infoLabel;
    private JLabel lastBlock;
    private JLabel cycle;
    private JLabel blocksInSyncQ;
    private JLabel txsToProcess;
    private JLabel txsToGrace = null;
    private JButton mempoolLbl = null;
	private JLabel timesince;
    private JLabel timenext;
    private JLabel futureblock;
    private JLabel internetOff;
    private JLabel brickedLbl;
    private JLabel brickedBlocksleft;
    private JLabel pendingBrickedLbl;
    private JLabel syncRecoverLbl;
    private JPanel syncArea;
    /**
     * Created in createGuiBtns, so it is null until finishGUIBoot has run; refreshXofY returns
     * early while it is null.
     */
    public JButton peerViewButton;
    
    /**
     * Current sync-recovery target, set by activateSyncRecovery or manuallySetSRT and cleared by
     * deActivateSyncRecovery; the sync-recovery info button opens nothing while it is null.
     */
    private SyncRecoveryTarget SRT = null;
    
    /**
     * The open peers window or null; its close handler nulls it, and most peer-related methods
     * skip the window while it is null.
     */
    public PeersView peersFrame = null;
    /**
     * Registered on the first opening of the peers window and kept afterwards, so reopening the
     * window does not stack another move listener on the main frame.
     */
    private ComponentAdapter peersMoveListener = null;
    
    
    public  JLabel relonsData = null;
    public  JLabel neuronsData = null;
    /**
     * Last raw counts passed to updateRelons and updateNeurons, kept beside the grouped text shown
     * in the labels.
     */
    public  int cnt_relons = 0;
    public  int cnt_neurons = 0;
    
    private JPanel bottomPanel2 = null;
    private JPanel bottomPanel3 = null;
    private TagList selfTags = null;
    
    /**
     * Red footer button that stays hidden until showBadBlock; its dialog reads the id, height and
     * reason fields stored next to it.
     */
    private JButton block_error = null;
    private String bad_block_reason = null;
    private Long last_bad_block_id = null;
    private Integer last_bad_block_h = null;
    
    private JButton moreinfoCurrentBrick = null;
    private JButton moreinfoPendingBrick = null;

	/**
	 * RAM usage widget, present only while toggled on from the settings menu; updateLoop refreshes
	 * it on every fifth tick.
	 */
	private ANNEMemoryUsage AMEM = null;

	private ANNECABLES AnneCablesFrame = null;
	
	public ANNECABLES getANNECABLES() {
		return AnneCablesFrame;
	}

	private ALEXANNDRIA_OBJ ALEXANNDRIA_FRAME = null;
	public ALEXANNDRIA_OBJ getAFL() { return ALEXANNDRIA_FRAME; };
	
	/**
	 * When the file-library window is open the delete goes through it with the record and its nid;
	 * otherwise a2aFileHelper removes the local file by nid and extension.
	 */
	public void deleteLocalAFR(AnneFileNDE afr) {
		if (ALEXANNDRIA_FRAME != null) {
			ALEXANNDRIA_FRAME.deleteLocalFileData(afr, afr.getNid());
		} else {
			a2aFileHelper.deleteLocalFile(afr.getNid(), afr.getExt());
		}
	}
	
	/**
	 * Same routing as deleteLocalAFR: the open library window performs the upgrade to the new nid
	 * and returns its JSON result, otherwise a2aFileHelper does it from the old nid and extension.
	 */
	public JsonObject localAFRUpgraded(Long new_nid, AnneFileNDE afr) {
		if (ALEXANNDRIA_FRAME != null) {
			JsonObject ret = ALEXANNDRIA_FRAME.upgradeLocalFileToNeuron(new_nid, afr);
			return ret;
		}
		return a2aFileHelper.upgradeLocalFileToNeuron(new_nid, afr.getNid(), afr.getExt());
	}
	
	private ANNEWallet ANNEWALLET = null;
	/**
	 * Returns the open wallet window, or null when none is open.
	 */
	public ANNEWallet getWallet() {
		return ANNEWALLET;
	}
	
	/**
	 * Open explorer window or null; launchGhosts disposes and replaces it on each call.
	 */
	private GhostExplorer LNE = null;
	
	public Boolean bGUIBOOTFINISH = false;
	private ANNEMODE_FUZZIES_BAR modeLive = null;
	private ANNEMODE_FUZZIES_BAR modeSync = null;
	private ANNEMODE_FUZZIES_BAR modeSyncRecovery = null;
	private  JMenu settingsMenu = null;
	/**
	 * Set true at the end of initSettingsMenu; addNewPeer checks it so that path builds the
	 * settings menu only once.
	 */
	private  Boolean settingsInit = false;
	private JCheckBoxMenuItem autoSYNCRECOVER_viaAlgo = null;
	
	private JMenu announcementJM = null;
	/**
	 * Becomes true in preloadAnnouncements; finishGUIBoot and setNewAnnouncement check it because
	 * the preload appends items without clearing the menu.
	 */
	public Boolean bPRELOADED_ANNOUNCEMENTS = false;
	
	private JPanel top_bar_right;
	/**
	 * Fills the announcements menu from TheMother in the order getLastAnnouncements returns them,
	 * tagging every item with its block height. Announcements flagged bNEWNODE produce two items,
	 * one for the annode zip and one for the win_x64 zip, each asking for confirmation before
	 * starting the matching transfer; the others just show their message. It does nothing until
	 * createGuiBtns has created announcementJM.
	 */
	public void preloadAnnouncements() {
		if (announcementJM == null) return;
		// Set before the items are added, so a setNewAnnouncement arriving afterwards inserts into
		// the menu instead of triggering another preload.
		bPRELOADED_ANNOUNCEMENTS = true;
		announcementJM.setVisible(true);
		
		TheMother mother = NetworkParametersAnneBase.getInstance().getTheMother();			
		// At most eight announcements, which can become up to sixteen menu items when all of them
		// are bNEWNODE.
		ArrayList<Announcement> _anns = mother.getLastAnnouncements(8);
		for (Announcement ann : _anns) {	
			JMenuItem newJi = new JMenuItem(ann.shortTitle);
			// Every item in this menu carries its height under the block property;
			// setNewAnnouncement casts that property to int, so any item placed in the menu must
			// have it.
			newJi.putClientProperty("block", ann.h);
			JMenuItem newJi2 = null;
				if (ann.bNEWNODE == true) {
					ImageIcon imgANTOR = ImgTools.loadScaledImageIcon("ANTOR_white.png", 12, 12);
					newJi.setIcon( imgANTOR );
					newJi.setText("annode "+ann.shortTitle);
					newJi.addActionListener(e -> {
								JAVAGUIUTILS.confirm(getInstance(), ann.annodezip_name+" "+ann.shortTitle, ann.msg, ignored -> {
									ann.invokeAntorForNewANNODE_zip();
								});					 
					});
					newJi2 = new JMenuItem("annode_win_x64 "+ann.shortTitle);
					newJi2.setIcon( imgANTOR );
					newJi2.putClientProperty("block", ann.h);					
					newJi2.addActionListener(e -> {
						JAVAGUIUTILS.confirm(getInstance(), ann.annode64zip_name+" "+ann.shortTitle, ann.msg, ignored -> {
							ann.invokeAntorForNewANNODE_64zip();
						});
					});
				} else {
					newJi.addActionListener(e -> {
								JAVAGUIUTILS.info(getInstance(), ann.shortTitle, ann.msg);					 
					});					
				}
			
			announcementJM.add(newJi);
			if (newJi2 != null) {
				announcementJM.add(newJi2);
			}
		}		
	}

	/**
	 * Adds one announcement while keeping the menu in descending block-height order: it walks the
	 * items and, at the first whose block height is lower than ann.h, inserts the new item there
	 * with its win_x64 companion right after. With items at heights 500, 400 and 300, a new one at
	 * 450 goes to index 1; if no item is lower it is appended at the end.
	 */
	public void setNewAnnouncement(Announcement ann) {
		if (announcementJM == null) return;
		// Before the first preload the call only triggers the preload and returns, so the passed
		// announcement appears only if getLastAnnouncements includes it.
		if (bPRELOADED_ANNOUNCEMENTS == false) {
			preloadAnnouncements();
			return;
		}
		JMenuItem newJi = new JMenuItem(ann.shortTitle);
		newJi.putClientProperty("block", ann.h);
		JMenuItem newJi2 = null;
		if (ann.bNEWNODE == true) {
			ImageIcon imgANTOR = ImgTools.loadScaledImageIcon("ANTOR_white.png", 12, 12);
			newJi.setIcon( imgANTOR );
			newJi.setText("annode "+ann.shortTitle);
			newJi.addActionListener(e -> {
				JAVAGUIUTILS.confirm(getInstance(), "annode_zip_nid "+ann.shortTitle, ann.msg, ignored -> {
							ann.invokeAntorForNewANNODE_zip();
						});					 
			});
			newJi2 = new JMenuItem("annode_win_x64 "+ann.shortTitle);
			newJi2.setIcon( imgANTOR );
			newJi2.putClientProperty("block", ann.h);					
			newJi2.addActionListener(e -> {
						JAVAGUIUTILS.confirm(getInstance(), "annode_win_x64_zip_nid "+ann.shortTitle, ann.msg, ignored -> {
							ann.invokeAntorForNewANNODE_64zip();
						});
			});
		} else {
			newJi.addActionListener(e -> {
				JAVAGUIUTILS.info(getInstance(), ann.shortTitle, ann.msg);					 
			});					
		}
		// Menu position for the insert; it counts every component visited, including win_x64
		// companions, so it lines up with the index expected by add(component, index).
		int indexDONKEY = 0;
		Boolean bDONE = false;
		for (Component component : announcementJM.getMenuComponents()) {
			if (component instanceof JMenuItem) {
				JMenuItem mi = (JMenuItem) component;
				// Unboxes the Integer stored by putClientProperty; an item without the block
				// property would fail at this cast.
				int bh = (int) mi.getClientProperty("block");
				// Strictly greater, so an announcement at the same height as existing items lands
				// after them and before the first lower one.
				if (ann.h > bh) {
					//insert
					bDONE = true;
					announcementJM.add(newJi, indexDONKEY);	
					if (newJi2 != null) {
						// The companion goes directly after the main item so the pair stays
						// together in the menu.
						indexDONKEY++;;
						announcementJM.add(newJi2, indexDONKEY);
					}
					break;
				}				
				
			} else {
				System.out.println("??");
			}
			indexDONKEY++;
		}
		// No lower-height item was found, so this is the oldest announcement and it goes last.
		if (bDONE == false) {
			announcementJM.add(newJi);
			if (newJi2 != null) {
				announcementJM.add(newJi2);
			}
		}			
	}
	/**
	 * Read once in createGuiBtns; it must be set before finishGUIBoot for the dev-only toolbar
	 * buttons to be created.
	 */
	public Boolean bDEV = false;

	/**
	 * Avatar placeholders filled lazily by showWhenReady at 52, 20 and 64 pixels respectively;
	 * they stay null until that method first runs.
	 */
	public ImageIcon iconPlaceholderCS = null;
	public ImageIcon iconPlaceholderCM = null;
	public ImageIcon iconPlaceholderPROFILE = null;
	
	/**
	 * Clears the global ANTORUS flag on the network parameters and, when the file library is open,
	 * lets it shut off its own ANTORUS use as well.
	 */
	public void shutOffAntorus() {
		NetworkParametersAnneBase.getInstance().bANTORUS_ON = false;
		if (this.ALEXANNDRIA_FRAME != null) {
			this.ALEXANNDRIA_FRAME.shutOffAntorus();
		}		
	}
	
    /**
     * Logger instance
     */
    private static final Logger logger = LoggerFactory.getLogger(ANNE.class);

    
    /**
     * Opens the debug console first if needed, because the chain-health tab lives on it; clicking
     * the sync-recovery probability bar also ends up here.
     */
    public void launchSyncRecoveryTab() {
    	if (peerConsole == null) this.openDebugConsole();
    	this.peerConsole.openChainHealth();
    }

    /**
     * Same on-demand console opening; a BadLocationException from the console's text document is
     * only printed.
     */
    public void displayDebugDump(String frenlyOr, JsonObject response) {
    	if (peerConsole == null) this.openDebugConsole();
    	try {
			this.peerConsole.displayDebugDump(frenlyOr, response);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Unlike the two methods above, this one does not open the console; with no console it returns
     * at once.
     */
    public void refreshConsoleIfOpen() {   	
    	if (peerConsole == null) return;
		this.peerConsole.refreshIfOpen();
    }
    
    /**
     * Hides the button but leaves the stored id, height and reason in place for a later
     * showBadBlock to overwrite.
     */
    public void clearBadBlocks() {
    	block_error.setText("");
    	block_error.setVisible(false);
    }
    
    /**
     * Stores the block details for the dialog behind the button; each call overwrites them, so
     * only the latest bad block is kept.
     */
    public void showBadBlock(Long bad_block_id, int h, String bad_block_reason) {    	
    	this.last_bad_block_id = bad_block_id;
    	this.last_bad_block_h = h;
    	this.bad_block_reason = bad_block_reason;
    	block_error.setText("LAST BAD BLOCK at h=" + h);
    	block_error.setVisible(true);
    }

    /**
     * Shows progress through the transactions of the block being processed as done/total. The
     * label is made visible only by a call with txs_done 0, so 0/5, 3/5, 5/5 shows all three,
     * while a total of 0 clears the text and hides it.
     */
    public void updateBlockTXs(int txs_done, int txs_total) {
    	if (txs_total == 0) {
    		txsToProcess.setText("");
    		txsToProcess.setVisible(false);
    	} else {
    		if (txs_done == 0) {
    			txsToProcess.setVisible(true);
    		}
    		txsToProcess.setText(txs_done + "/" + txs_total);
    	}
    }

    /**
     * Displays grace transactions only while strictly in progress: with a total of 10, a count of
     * 3 shows 3/10, while 0/10 and 10/10 have their text set and are then hidden; a total of 0
     * clears the text.
     */
    public void updateGraceTXs(int txs_done, int txs_total) {    	
    	 if (txs_total == 0) {
     		txsToGrace.setText("");
     		txsToGrace.setVisible(false);
     	} else {
     		   		
     		txsToGrace.setVisible(true);     		
     		txsToGrace.setText(txs_done + "/" + txs_total);
     		if (txs_done == 0 || txs_total==0 || txs_done == txs_total) {
     			txsToGrace.setVisible(false);
     		}
     	 }
    	 this.txsToGrace.repaint();
    	 
    }
    
    /**
     * Called from the constructor, so the toolbar and the mode bars stay hidden until
     * showWhenReady; meanwhile only the text area and the upper footer rows show.
     */
    public void hideUntilReady() {
    	this.top_bar.setVisible(false);
    	this.top_bar.repaint();
    	bottomPanel3.setVisible(false);
    	bottomPanel3.repaint();
    }
    
    /**
     * Reveals the toolbar and mode bars and then caches the placeholder avatars.
     */
    public void showWhenReady() { 
    	this.top_bar.setVisible(true);
    	this.top_bar.repaint();
    	bottomPanel3.setVisible(true);
    	bottomPanel3.repaint();
    	
    	
    	// Each placeholder is loaded once; later calls keep the cached icons.
    	if (iconPlaceholderPROFILE == null) {
    		iconPlaceholderPROFILE = ImgTools.loadScaledImageIcon("placeholder_avatar.png", 64,64);
    	}
    	if (iconPlaceholderCS == null) {
    		iconPlaceholderCS = ImgTools.loadScaledImageIcon("placeholder_avatar.png", 52,52);
    	}    	
    	if (iconPlaceholderCM == null) {
    		iconPlaceholderCM = ImgTools.loadScaledImageIcon("placeholder_avatar.png", 20, 20);
    	}
    }
    
    /**
     * With the peers window closed, the peer only goes to the debug console, and only if that is
     * open. Otherwise it goes to the peers window, and the first such call also builds the
     * settings menu when it has not been built yet.
     */
    public void addNewPeer(Peer peer) {
    	CDEBUG.printf(CDEBUG.CYAN, "(ANNEGUI) adding peer "+peer.getFrenlyOr());
    	if (peersFrame == null) {
    		if (peerConsole != null) {
    			this.peerConsole.loadPeer(peer.getUID(), peer.getFrenly());
    		}
    		return;
    	}
    	this.peersFrame.addPeer(peer);
    	if (settingsInit == false) {
    		initSettingsMenu();
    	}
    }
    
    /**
     * Returns before touching the console when the peers window is closed, so the console drops
     * the peer only while both windows are open.
     */
    public void removePeer(Peer peer) {
    	if (peersFrame == null) return;
    	this.peersFrame.removePeer(peer);
    	if (peerConsole == null) return;
		this.peerConsole.removePeer(peer.getUID());
    }
    
    /**
     * Percent-synced bar; updateLoop sets its value and the updateProgress methods recolor it for
     * each node mode.
     */
    public JProgressBar syncProgressBar = null;
    private JScrollPane textScrollPane = null;
    private String programName = null;
    private String version = null;
    /**
     * Set to white smoke in the constructor before the sync-recovery and launch-menu icons are
     * built with it.
     */
    Color iconColor = Color.BLACK;
 
    /**
     * Assigned near the end of the constructor, after the frame is shown and the timer started;
     * getInstance returns null before that point.
     */
    private static ANNEGUI INST = null;
    public static ANNEGUI getInstance() { return INST; }
    public ImageIcon annecoinIco;
    
    /**
     * A non-empty message replaces the normal mode line in updateLoop unless a higher-priority
     * state applies; setting an empty string restores the normal line.
     */
    private String troubleMsg = "";
    public void setExternalTrouble(String troublMsgX) {
    	this.troubleMsg = troublMsgX;
    }
    
    /**
     * Processor fetched by BPIINIT; it can still be null early in startup, which is why updateLoop
     * retries and stops the tick while it is missing.
     */
    private BlockchainProcessorImpl BPI = null; 
    private NetworkParametersAnneBase NAB = null;    
    private JButton syncRecoverButton;
    
    public NetworkParametersAnneBase getNAB() {
    	return NAB;
    }
    
    /**
     * updateLoop and finishGUIBoot fall back to NetworkParametersAnneBase.getInstance when this
     * was never called.
     */
    public void setNAB(NetworkParametersAnneBase nab) {
    	this.NAB = nab;
    }
    
    private AudioInputStream inviteAudioStream = null;
    private AudioInputStream newMsgAudioStream = null;
    /**
     * Makes updateLoop offer this window to the network parameters only on its first pass through
     * the healthy branch.
     */
    private Boolean bTRYTOSETBACKPTR = true;
	
	private JLabel mining_status = null;
	private JLabel mining_status_reason = null;
	private JLabel ct_adjust_active = null;
	
	public  Boolean bRUNTIMESETOFF = false;

	private JButton myip = null;
	private JLabel myip_type = null;
	private ANCRON_OBJ ANCRON_FRAME = null;
	private ANNODER_FRAME ANNODER_FRAME = null;

	public JButton annecoinBtn = null;
	
	private PeerConsole peerConsole = null;	
	public PeerConsole getPeerConsole() {
		return peerConsole;
	}

	/**
	 * Default sizes of the main, peers and console windows. The resize listener in createGuiBtns
	 * rewrites WIDTH_MAIN and HEIGHT_MAIN, so later console sizing and the restore in
	 * setExtendedStateFFS_THIS_IS_BROKEN use the window's last size.
	 */
	public static int WIDTH_PEERS = 440;
    public static int WIDTH_MAIN  = 1024; 
    public static int HEIGHT_MAIN = 590; 
    public static int HEIGHT_CONSOLE = 386;     
    	
    /**
     * Main method used to run the program standalone on just a desktop.
     * @param args arguments
     */
    public static void main(String[] args) {   
    	// The theme is set up before any Swing component exists, so the frame built next is
    	// created under it.
    	Boolean bANNETHEMESETUP = ANNETheme.setup();
    	System.out.println(" ANNE THEME SETUP:"+bANNETHEMESETUP);
    	System.setProperty( "sun.java.command", "ANNE" );        
        // The constructor does all the work, including starting the node thread, and main returns
        // right after it.
        new ANNEGUI("Annode", Props.ICON_LOCATION.getDefaultValue(), ANNE.VERSION.toString(), args);
    }
    
    /**
     * Gates playMp3 and playWav; initSettingsMenu loads it from the annode_sounds preference and
     * its menu item updates it.
     */
    public Boolean MASTER_SOUND_FLAG = true;
    
    /**
     * Appends the extension and hands the file name to a2aFileHelper; nothing plays while the
     * master flag is off.
     */
    public void playMp3(String name) {
    	if (MASTER_SOUND_FLAG == false) return;
    	a2aFileHelper.playSound(name+".mp3");
    }
    
    public void playWav(String name) {
    	if (MASTER_SOUND_FLAG == false) return;
    	a2aFileHelper.playSound(name+".wav");
    }
    

    /**
     * Called from the constructor and retried by updateLoop until the node has created its
     * processor.
     */
    public void BPIINIT() {
        this.BPI = ANNE.getBlockchainProcessor();
    }
    
    /**
     * Shows the address on the my ip footer button; finishGUIBoot passes it Peers.getMyAddress.
     */
    public void setAnnouncedAddr(String myaddr) {
    	this.myip.setText(myaddr);
    }
    
    /**
     * Debug printer tied to the console; openDebugConsole adopts CDEBUG.instance or creates a new
     * one, then points it at the new console.
     */
    public CDEBUG CDEBUG_INST = null;
	private JTextArea textArea = null;

	/**
	 * Hides the prompt but, unlike deActivateSyncRecovery, keeps SRT, so the info dialog still has
	 * its data.
	 */
	public void hideSyncRecoveryFromOutside() {
		this.syncArea.setVisible(false);
		this.syncRecoverLbl.setText("");
	}

	
	private JPanel top_bar_left = null;
    private JPanel top_bar_middle = null;
    private JPanel top_bar = null;
    private JMenu launchMenu = null;
    /**
     * Height of the last block read by updateLoop; 0 until a block has been seen.
     */
    private int _blockHeight = 0;
    public int getBlockHeight() { return this._blockHeight; };
    
    /**
     * Reverts the pink root pane and the not-onboarded title suffix that finishGUIBoot applies to
     * nodes that are not onboarded.
     */
    public void updateTitleOnboarded() {
    	this.getRootPane().setBackground( ANNEColors.COLOR_BLACK );
		this.setTitle(saveTitle);		
    }
    
    /**
     * Base title built in the constructor from program name, version and build markers;
     * finishGUIBoot and updateTitleOnboarded restore it.
     */
    public String saveTitle = "";

    /**
     * Instantiates a new ANNEGUI frame.
     * @param programName The name of the program
     * @param iconLocation tray icon
     * @param version version to append to frame
     * @param args ArrayList of args
     */
    public ANNEGUI(String programName, String iconLocation, String version, String[] args) {
    	// Placed at the top-left first; after packing, setLocationRelativeTo(null) centers it.
    	this.setLocation(0,0);
    	ANNEGUI.args = args;

        this.programName = programName;
        this.version = version;
        // Build markers for the title: jar or IDE by how the code is running, windows or
        // non-windows by operating system, giving a title such as Annode version [windows][jar].
        String jar = "";
        if (ANTORUS.isJar()) {
        	jar = "jar";
        } else {
        	jar = "IDE";
        }
        String os = "";
        if (ANTORUS.isWindows()) {
        	os = "windows";
        } else {
        	os = "non-windows";
        }
        this.saveTitle = programName + " " + version + " ["+os+"]["+jar+"]";
        this.setTitle(saveTitle);
        this.iconLocation = iconLocation;
        // Both icon fonts must be registered before any IconFontSwing.buildIcon call, here and in
        // createGuiBtns.
        IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
        IconFontSwing.register(FontAwesome.getIconFont());
        
        // iconify / restore the console and peers windows along with this one
        this.addWindowListener(new WindowAdapter() {			
			@Override
			public void windowIconified(WindowEvent e) {
				if (peerConsole != null) {
					peerConsole.setExtendedState(JFrame.ICONIFIED);
				}
				if (peersFrame != null) {
					peersFrame.setExtendedState(JFrame.ICONIFIED);
				}
			}
		});
        
        this.addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowDeiconified(WindowEvent e) {
				if (peerConsole != null) {
					peerConsole.setExtendedState(JFrame.NORMAL);
				}
				if (peersFrame != null) {
					peersFrame.setExtendedState(JFrame.NORMAL);
				}
			}
		});
        
        
        // Text area that receives the redirected System.err; its append keeps at most
        // OUTPUT_MAX_LINES lines and scrolls to the end.
        textArea = new JTextArea() {
            // Automatically remove excess lines when maximum defined by OUTPUT_MAX_LINES is exceeded.
            @Override
            public void append(String str) {
                super.append(str);
                // split with limit -1 keeps the trailing empty piece, so text ending in a newline
                // counts one piece more than it has lines: 500 lines each ending in a newline give
                // 501 pieces, and the first line is removed. Each pass re-splits the whole text
                // and drops one leading line.
                while (getText().split("\n", -1).length > OUTPUT_MAX_LINES) {
                    int firstLineEnd = getText().indexOf('\n');
                    super.replaceRange("", 0, firstLineEnd + 1);
                }
                // Queued after the append rather than done inline; the scroll bar is moved to its
                // maximum so the newest line stays in view.
                SwingUtilities.invokeLater(() -> {
                    JScrollBar vertical = textScrollPane.getVerticalScrollBar();
                    vertical.setValue(vertical.getMaximum()); // Auto scroll to end
                    vertical.repaint();
                });
            }
        };

        this.iconColor = ANNEColors.COLOR_WHITESMOKE;
        textArea.setEditable(false);
        textArea.setBackground( ANNEColors.COLOR_MATTE );
        textArea.setForeground(ANNEColors.COLOR_WHITESMOKE);
        textArea.setFont(new Font("Courier", Font.PLAIN, 14));
        // Placeholder text; it is not cleared, so the first redirected output is appended directly
        // after it.
        textArea.setText("LOADING ANNODE");
        // From here on anything written to System.err, including the stack traces printed by this
        // class, also lands in the text area.
        sendJavaOutputToTextArea(textArea);
        
        
        textScrollPane = new JScrollPane(textArea);
        textScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        JPanel content = new JPanel(new BorderLayout());
        this.setContentPane(content);        
        content.add(textScrollPane,BorderLayout.CENTER);

        
        top_bar = new JPanel();
        top_bar.setLayout(new BorderLayout());
        content.add(top_bar, BorderLayout.PAGE_START);

        // Top bar with fixed-size left, middle and right sections; createGuiBtns fills them once
        // finishGUIBoot runs.
        top_bar.setPreferredSize(new Dimension(WIDTH_MAIN, 40));
        
        
        top_bar_left = new JPanel(new FlowLayout(FlowLayout.LEFT,10,0));
        swingutils.setAllSizes(top_bar_left, new Dimension(360,40));
        top_bar_left.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        
        // Hidden here and again by hideUntilReady; only showWhenReady makes it visible.
        top_bar.setVisible(false);
    
        top_bar_middle = new JPanel(new FlowLayout(FlowLayout.CENTER,3,0));
        swingutils.setAllSizes(top_bar_middle, new Dimension(404,40));
        
        top_bar_right = new JPanel(new FlowLayout(FlowLayout.RIGHT,2,0));
        top_bar_right_toolbar = new JToolBar();
        top_bar_right_toolbar.setFloatable(false);
        
        swingutils.setAllSizes(top_bar_right, new Dimension(360,40));
        top_bar_right.add(top_bar_right_toolbar);
        top_bar_right.setLayout(new FlowLayout(FlowLayout.RIGHT,2,0));
        
        // The far-right menu bar later holds the announcements, settings and launch menus, added
        // in that order by createGuiBtns.
        this.top_bar_farright = new JMenuBar();
        this.top_bar_right.add(top_bar_farright);
        top_bar_farright.setLayout(new FlowLayout(FlowLayout.RIGHT,2,0));
        
        top_bar.add(top_bar_left, BorderLayout.WEST);
        top_bar.add(top_bar_middle, BorderLayout.CENTER);
        top_bar.add(top_bar_right, BorderLayout.EAST);
    
        
        // Footer stack: bottomPanel holds block and sync info, bottomPanel2 the counters, mining
        // status and address, bottomPanel3 the three mode-probability bars.
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                
        bottomPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottomPanel2.setBackground( ANNEColors.COLOR_MATTE );
        bottomPanel2.setLayout( new BoxLayout(bottomPanel2, BoxLayout.X_AXIS) );
        bottomPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0) );
        bottomPanel3.setBackground( ANNEColors.COLOR_MATTE );
        bottomPanel3.setLayout( new BoxLayout(bottomPanel3, BoxLayout.X_AXIS) );
        
        /**
         * BLOCK ERROR LABEL IN neurons relons etc text area
         */
        this.block_error = new JButton("BLOCK ERROR");
        block_error.setFont(new Font("Arial",Font.BOLD,13));
        block_error.setBackground( ANNEColors.COLOR_RED );
        block_error.setOpaque(true);
        block_error.setVisible(false);
        block_error.setForeground(ANNEColors.COLOR_WHITESMOKE);
        bottomPanel2.add(block_error);
        // Opens a modal dialog built from the last stored bad block; the reason is appended to the
        // text only when one was given.
        block_error.addActionListener(new ActionListener() {
 			@Override
 			public void actionPerformed(ActionEvent e) {
 				JDialog dialog = new JDialog(INST, "BLOCK ERROR", true);

 		        dialog.setSize(500, 300);
 		        dialog.setLocationRelativeTo(INST);

 		        String msg = "You have hit an error in block "+last_bad_block_id+".\n";
 		       msg += "Height of bad block "+last_bad_block_h+".\n\n";
 		        JTextArea popupMsgArea = new JTextArea(msg);
 		        popupMsgArea.setLineWrap(true);
 		        popupMsgArea.setWrapStyleWord(true);
 		    
 		        if (bad_block_reason != null) {
 		        	msg+=bad_block_reason;
 		        	popupMsgArea.setText(msg);
 		        }
 		        
 		        dialog.add(popupMsgArea);
 		        dialog.setVisible(true);
 			} 		      
      	});
        
        JLabel neuronsLbl = new JLabel("neurons ");
        neuronsLbl.setFont(new Font("Arial",Font.BOLD,13));
        neuronsLbl.setBackground( ANNEColors.COLOR_MATTE );
        neuronsLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
        bottomPanel2.add(neuronsLbl);
        // Counter labels rewritten by updateNeurons and updateRelons with grouped numbers.
        this.neuronsData = new JLabel("0");
        neuronsData.setBackground( ANNEColors.COLOR_MATTE );
        neuronsData.setForeground( ANNEColors.COLOR_GREEN );
        neuronsData.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        bottomPanel2.add(neuronsData);
        

        JLabel relonsLbl = new JLabel(" relons ");
        relonsLbl.setFont(new Font("Arial",Font.BOLD,13));
        relonsLbl.setBackground( ANNEColors.COLOR_MATTE );
        relonsLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
        bottomPanel2.add(relonsLbl);
        this.relonsData = new JLabel("0");
        relonsData.setBackground( ANNEColors.COLOR_MATTE );
        relonsData.setForeground( ANNEColors.COLOR_GREEN );
        relonsData.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        bottomPanel2.add(relonsData);
        
        bottomPanel2.add( Box.createHorizontalGlue() );
        bottomPanel2.add( Box.createHorizontalGlue() );
        
        // Stays hidden until setSelfMiningTags adds a SOLO or SM tag.
        this.selfTags = new TagList("small");
        this.selfTags.setVisible(false);
        bottomPanel2.add(this.selfTags);
        
        JLabel ct_adjust_lbl = new JLabel("ct adjust ");
        ct_adjust_lbl.setFont(new Font("Arial",Font.BOLD,13));
        ct_adjust_lbl.setBackground( ANNEColors.COLOR_MATTE );
        ct_adjust_lbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
        bottomPanel2.add(ct_adjust_lbl);
        
        // Shows the clock adjustment passed to updateCTAdjust, colored by its size.
        ct_adjust_active = new JLabel("0 ms");
        ct_adjust_active.setFont(new Font("Arial",Font.BOLD, 14));
        ct_adjust_active.setBackground( ANNEColors.COLOR_MATTE );
        ct_adjust_active.setForeground( ANNEColors.COLOR_GREEN );
        ct_adjust_active.setVisible(true);
        ct_adjust_active.setOpaque(true);
        bottomPanel2.add(ct_adjust_active);
        
        bottomPanel2.add( Box.createHorizontalStrut(10));
        
        JLabel mining = new JLabel(" mining ");
        mining.setFont(new Font("Arial",Font.BOLD,13));
        mining.setBackground( ANNEColors.COLOR_MATTE );
        mining.setForeground(ANNEColors.COLOR_WHITESMOKE);
        bottomPanel2.add(mining);
        
        // Reads unk until the first updateMiningStatus call.
        this.mining_status = new JLabel("unk");
        mining_status.setFont(new Font("Arial",Font.BOLD,12));
        mining_status.setBackground( ANNEColors.COLOR_MATTE );
        mining_status.setForeground( ANNEColors.COLOR_YELLOW );
        mining_status.setOpaque(true);
        mining_status.setBorder(BorderFactory.createEmptyBorder( 0,3,0,3));
        bottomPanel2.add(this.mining_status);
        
        bottomPanel2.add( Box.createHorizontalStrut(10));
        
        this.mining_status_reason = new JLabel("");
        mining_status_reason.setFont(new Font("Arial",Font.BOLD,12));
        mining_status_reason.setBackground( ANNEColors.COLOR_MATTE );
        mining_status_reason.setForeground( ANNEColors.COLOR_WHITESMOKE );
        bottomPanel2.add(this.mining_status_reason);
        
        bottomPanel2.add( Box.createHorizontalStrut(10));
        
        

    	this.myip = new JButton(" my ip ");
    	myip.setFont(new Font("Arial",Font.BOLD,13));
    	myip.setBackground( ANNEColors.COLOR_MATTE );
    	myip.setForeground(ANNEColors.COLOR_GREEN);
    	myip.setOpaque(true);
    	// Opens the peers window, which also opens the console, before asking the console for an
    	// IP analysis of this node's own UID.
    	myip.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				peersBtnClick();
            	launchIPAnalysisFor(Peers.selfPeer.getUID());
			}
		});
        bottomPanel2.add(this.myip);
        
        myip_type = new JLabel("");
    	myip_type.setFont(new Font("Arial",Font.BOLD,13));
    	myip_type.setBackground( ANNEColors.COLOR_MATTE );
    	myip_type.setForeground(ANNEColors.COLOR_WHITESMOKE);
        bottomPanel2.add(this.myip_type);
        
        //bottom bar status
        bottomPanel3.setSize(new Dimension(WIDTH_MAIN, 20));
        // Grid of three equal cells, each bar preferring a third of WIDTH_MAIN, 341 pixels at the
        // default width of 1024.
        bottomPanel3.setBackground( ANNEColors.COLOR_BLACK  );
        bottomPanel3.setForeground( ANNEColors.COLOR_WHITESMOKE  );
        bottomPanel3.setLayout(new GridLayout(1, 3));
        int progressBarWidth = WIDTH_MAIN /3;
        // The three bars run from 0 to 100, start at 0.0 and are updated together by
        // udpateModeFuzzies; clicking the live or sync bar forces that mode, and clicking the
        // recovery bar opens the chain-health tab.
        modeLive = new ANNEMODE_FUZZIES_BAR(0,100, 0.0, "prob% live");
        modeLive.setPreferredSize(new Dimension(progressBarWidth,20));
        modeLive.setBackground(ANNEColors.COLOR_MATTE);
        modeLive.setStringPainted(true);
        modeLive.setForeground(ANNEColors.COLOR_GREEN);
        bottomPanel3.add(modeLive);
        modeLive.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Acts on the processor directly, with no confirmation.
				ANNE.getBlockchainProcessor().forceANNODEMODELIVE();				
			}        	
        });
        
        modeSync = new ANNEMODE_FUZZIES_BAR(0,100, 0.0, "prob% sync");
        modeSync.setPreferredSize(new Dimension(progressBarWidth,20));
        modeSync.setBackground(ANNEColors.COLOR_BLACK);
        modeSync.setStringPainted(true);
        modeSync.setForeground(ANNEColors.COLOR_DARK_GRAY);
        this.bottomPanel3.add(modeSync);
        modeSync.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				ANNE.getBlockchainProcessor().forceANNODEMODESYNC();				
			}        	
        });
        
        modeSyncRecovery = new ANNEMODE_FUZZIES_BAR(0,100, 0.0, "prob% sync recovery");
        modeSyncRecovery.setPreferredSize(new Dimension(progressBarWidth,20));
        modeSyncRecovery.setBackground(ANNEColors.COLOR_BLACK);
        modeSyncRecovery.setStringPainted(true);
        modeSyncRecovery.setForeground(ANNEColors.COLOR_RED);
        this.bottomPanel3.add(modeSyncRecovery);
        modeSyncRecovery.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				launchSyncRecoveryTab();				
			}        	
        });
        
        JPanel bottomFooterStuff = new JPanel(new BorderLayout());
        bottomFooterStuff.add( bottomPanel, BorderLayout.PAGE_START );
        bottomFooterStuff.add( bottomPanel2,BorderLayout.CENTER );
        bottomFooterStuff.add( bottomPanel3,BorderLayout.PAGE_END );
        		
        content.add(bottomFooterStuff, BorderLayout.PAGE_END);
        
       
        
        syncProgressBar = new CustomProgressBar(ANNEColors.COLOR_GREEN, ANNEColors.COLOR_WHITESMOKE);
        
        syncProgressBar.setStringPainted(true);
        syncProgressBar.setBackground(ANNEColors.COLOR_MATTE);
        syncProgressBar.setOpaque(true);
        syncProgressBar.setForeground(ANNEColors.COLOR_GREEN);
        syncProgressBar.setPreferredSize(new Dimension(140, 20));
        
        
        infoLabel = new JLabel("Latest block info");
        infoLabel.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 17));
        infoLabel.setBorder(BorderFactory.createEmptyBorder( 0,3,0,3));
        
        this.lastBlock = new JLabel("#lastBlock");
        lastBlock.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        lastBlock.setBackground( ANNEColors.COLOR_MATTE );
        lastBlock.setOpaque(true);
        lastBlock.setForeground(ANNEColors.COLOR_WHITESMOKE);
        // Clicking the height runs a refresh at once instead of waiting for the next timer tick.
        lastBlock.addMouseListener(new MouseAdapter() {			
			@Override
			public void mouseClicked(MouseEvent e) {
				CDEBUG.printf(CDEBUG.GREEN, "refresh gui");
				updateLoop();
				repaint();
			}
		});
             
        cycle = new JLabel("cycle");
        cycle.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
        cycle.setBorder(BorderFactory.createEmptyBorder( 2,2,2,2));
        cycle.setBackground( ANNEColors.COLOR_WHITESMOKE );
        cycle.setOpaque(true);
        cycle.setForeground(ANNEColors.COLOR_MATTE);
        
        blocksInSyncQ = new JLabel("#syncQ");
        blocksInSyncQ.setFont(new Font(Font.MONOSPACED, Font.BOLD, 18));
        blocksInSyncQ.setBackground( ANNEColors.COLOR_MATTE );
        blocksInSyncQ.setOpaque(true);
        blocksInSyncQ.setForeground(ANNEColors.COLOR_YELLOW);
        blocksInSyncQ.setVisible(false);
        blocksInSyncQ.setToolTipText("blocks in sync queue to be processed.");

        txsToProcess = new JLabel("#txs");
        txsToProcess.setFont(new Font(Font.MONOSPACED, Font.BOLD, 14));
        txsToProcess.setBackground( ANNEColors.COLOR_MATTE );
        txsToProcess.setOpaque(true);
        txsToProcess.setForeground(ANNEColors.COLOR_GREEN);
        txsToProcess.setVisible(false);
        txsToProcess.setToolTipText("txs in block to be processed.");
        
        txsToGrace = new JLabel("#txsg");
        txsToGrace.setFont(new Font(Font.MONOSPACED, Font.BOLD, 13));
        txsToGrace.setBackground( ANNEColors.COLOR_MATTE );
        txsToGrace.setOpaque(true);
        txsToGrace.setForeground(ANNEColors.COLOR_TEIL);
        txsToGrace.setVisible(false);
        txsToGrace.setToolTipText("txs in block to be processed.");
        
        // Shows mempool sizes; its text, color and tooltip are kept current by updateLoop and
        // updateMempoolOnly.
        mempoolLbl = new JButton();
        mempoolLbl.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 17));
        mempoolLbl.setBorder(BorderFactory.createEmptyBorder( 0,3,0,3));
        mempoolLbl.setBackground( ANNEColors.COLOR_RED);
        mempoolLbl.setOpaque(true);
        mempoolLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
        // The click does nothing when the mempool property is off or the processor reports size 0;
        // otherwise, after a yes in the confirmation, it calls wipeFingerprints(true) on the
        // unconfirmed-transaction store.
        mempoolLbl.addActionListener(e1 -> {
        	if (ANNE.getPropertyService().getBoolean(Props.MEMPOOL) == false) {
        		return;
        	}
        	if (this.BPI.getSize() ==0) return;
			String confirmMsg = "Do you want to rebroadcast your mempool TXs?";
			int result = JOptionPane.showConfirmDialog(this, confirmMsg, "REBROADCAST MEMPOOL?", JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				UnconfirmedTransactionStoreImpl unconf = (UnconfirmedTransactionStoreImpl) ANNE.getStores().getUnconfirmedTransactionStore();
				unconf.wipeFingerprints(true);
			}
		});
        
        timesince = new JLabel("time ago");
        timesince.setFont(new Font("Arial",Font.ITALIC, 12));
        
        // Laid out by the panel's default flow layout, left to right in the order components are
        // added.
        JPanel footerdata = new JPanel();
        bottomPanel.add(footerdata,BorderLayout.WEST);
        footerdata.add(lastBlock,BorderLayout.WEST);
        footerdata.add(cycle,BorderLayout.WEST);
        footerdata.add(blocksInSyncQ,BorderLayout.WEST);
        footerdata.add(txsToProcess,BorderLayout.WEST);
        footerdata.add(timesince,BorderLayout.EAST);
        
        footerdata.add(infoLabel,BorderLayout.CENTER);
        
        footerdata.add(mempoolLbl);
        
        timenext = new JLabel("time next");
        timenext.setFont(new Font("Arial",Font.ITALIC, 15));
        timenext.setVisible(true);
        timenext.setOpaque(true);
        footerdata.add(timenext);
        
        futureblock = new JLabel("");
        futureblock.setFont(new Font("Arial",Font.BOLD, 12));
        futureblock.setVisible(true);
        futureblock.setOpaque(true);
        footerdata.add(futureblock);
        
        internetOff = new JLabel("internet off");
        internetOff.setFont(new Font("Arial",Font.PLAIN, 18));
        internetOff.setVisible(true);
        internetOff.setOpaque(true);
        internetOff.setBackground(ANNEColors.COLOR_RED);
        internetOff.setForeground(ANNEColors.COLOR_WHITESMOKE);
        internetOff.setVisible(false);
        footerdata.add(internetOff);
        

        // Captured for the dialog listeners below, where this would refer to the listener object.
        ANNEGUI ptr = this;
        brickedBlocksleft = new JLabel("");
        brickedBlocksleft.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        brickedBlocksleft.setBackground( ANNEColors.COLOR_YELLOW );
        brickedBlocksleft.setOpaque(true);
        brickedBlocksleft.setForeground(ANNEColors.COLOR_BLACK);
        brickedBlocksleft.setVisible(false);
        footerdata.add(brickedBlocksleft);
        
        brickedLbl = new JLabel("ANNODE BRICKED");
        brickedLbl.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 20));
        brickedLbl.setVisible(false);
        brickedLbl.setOpaque(true);
        brickedLbl.setBackground(ANNEColors.COLOR_RED);
        brickedLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
        footerdata.add(brickedLbl);
        
        // Shown by updateLoop only while the network parameters report the node as bricked.
        moreinfoCurrentBrick = new JButton("", IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_TRIANGLE, 18f, ANNEColors.COLOR_WHITESMOKE));
        moreinfoCurrentBrick.setVisible(false);        
        footerdata.add(moreinfoCurrentBrick);
        moreinfoCurrentBrick.addActionListener(new ActionListener() {
 			@Override
 			public void actionPerformed(ActionEvent e) {
 				// Reads ACTIVE_BRICK_POINT from NAB; the button is only made visible by updateLoop
 				// after NAB reported a brick, so the point is expected to be set when this runs.
 				JDialog dialog = new JDialog(ptr, "BRICK INFO", true);

 		        dialog.setSize(500, 300);
 		        dialog.addWindowListener(new WindowAdapter(){
 		            public void windowClosing(WindowEvent e){
 		            	// Closing this dialog, like the two similar dialogs below, makes the
 		            	// sync-recovery button visible again after its own click hid it.
 		            	syncRecoverButton.setVisible(true); // incase brick
 		            }
 		        });
 		        
 		        String msg = "Your ANNODE has been bricked according to the ANNE broadcast BrickPoint.";
 		        msg += "\n brick height: " + NAB.ACTIVE_BRICK_POINT.activationBlock;
 		        msg += "\n brick min version required: " + NAB.ACTIVE_BRICK_POINT.brickMinVersionStr;
 		        msg += "\n brick msg: " + NAB.ACTIVE_BRICK_POINT.brickMsg;
 		        msg += "\n Please run the new ANNODE version to continue on the network.";

 		        JTextArea popupMsgArea = new JTextArea(msg);
 		        popupMsgArea.setLineWrap(true);
 		        popupMsgArea.setWrapStyleWord(true);
 		        dialog.add(popupMsgArea);
 		       
 		        dialog.setVisible(true);
 			} 		      
        });        
        
        pendingBrickedLbl = new JLabel("BRICK WARNING");
        pendingBrickedLbl.setFont(new Font("Arial", Font.PLAIN, 20));
        pendingBrickedLbl.setVisible(false);
        pendingBrickedLbl.setOpaque(true);
        pendingBrickedLbl.setBackground(ANNEColors.COLOR_YELLOW);
        pendingBrickedLbl.setForeground(ANNEColors.COLOR_BLACK);
        footerdata.add(pendingBrickedLbl);

        
        // Shown while a future brick point exists; its dialog tells the user whether the running
        // version meets that point's minimum.
        moreinfoPendingBrick = new JButton("", IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_TRIANGLE, 18f, ANNEColors.COLOR_BLACK));
        moreinfoPendingBrick.setVisible(false);
        footerdata.add(moreinfoPendingBrick);
        moreinfoPendingBrick.addActionListener(new ActionListener() {
 			@Override
 			public void actionPerformed(ActionEvent e) {
 				JDialog dialog = new JDialog(ptr, "BRICK INFO", true);

 		        dialog.setSize(500, 300);
 		        dialog.setLocationRelativeTo(ptr);
 		        dialog.addWindowListener(new WindowAdapter(){
 		            public void windowClosing(WindowEvent e){
 		            	syncRecoverButton.setVisible(true); // incase brick
 		            }
 		        });
 		        
 		        String msg = "";
 		       // A running version at or above brickMinVersion gets the will-not-be-bricked
 		       // message.
 		       if (ANNE.VERSION.isGreaterThanOrEqualTo(NAB.FUTURE_BRICK_POINT.brickMinVersion) == false) {
 		    	  msg = "Your ANNODE will be bricked according to the ANNE broadcast BrickPoint.";
 	 		        msg += "\n brick height: " + NAB.FUTURE_BRICK_POINT.activationBlock;
 	 		        msg += "\n brick min version required: " + NAB.FUTURE_BRICK_POINT.brickMinVersionStr;
 	 		        msg += "\n brick msg: " + NAB.FUTURE_BRICK_POINT.brickMsg;
 	 		        msg += "\n Please run the new ANNODE version to continue on the network.";
 		       } else {
 		    	   msg = "Your ANNODE will *NOT* be bricked by this upcoming ANNE broadcast Brick Point.  You are on the latest version.";
 		       }
 		        
 		        JTextArea popupMsgArea = new JTextArea(msg);
 		        popupMsgArea.setLineWrap(true);
 		        popupMsgArea.setWrapStyleWord(true);
 		        dialog.add(popupMsgArea);
 		       
 		        dialog.setVisible(true);
 			} 		      
       });
        
        // Container for the sync-recovery prompt: activateSyncRecovery shows it with the block
        // count, while deActivateSyncRecovery and hideSyncRecoveryFromOutside hide it.
        syncArea = new JPanel();
        syncArea.setVisible(false);
        footerdata.add(syncArea,BorderLayout.EAST);
        // Placeholder text; activateSyncRecovery replaces it before the area is first shown.
        this.syncRecoverLbl = new JLabel("-1billion blocks");
        syncRecoverLbl.setVisible(true);
        syncRecoverLbl.setFont(new Font("Arial", Font.BOLD, 11));
        syncRecoverLbl.setForeground(ANNEColors.COLOR_RED);
        syncRecoverLbl.setBackground(ANNEColors.COLOR_WHITESMOKE);
        syncArea.add(syncRecoverLbl,BorderLayout.WEST);
       
        
        JButton moreinfo = new JButton("", IconFontSwing.buildIcon(FontAwesome.INFO_CIRCLE, 18f, ANNEColors.COLOR_RED));
        moreinfo.setBackground( ANNEColors.COLOR_MATTE );
        syncArea.add(moreinfo);
        moreinfo.addActionListener(new ActionListener() {
 			@Override
 			public void actionPerformed(ActionEvent e) {
 				// No dialog without a target, so after deActivateSyncRecovery this button does
 				// nothing.
 				if (SRT == null) return;
 				JDialog dialog = new JDialog(ptr, "SYNC RECOVERY IMPACT", true);

 		        dialog.setSize(500, 300);
 		        dialog.setLocationRelativeTo(ptr);
 		        dialog.addWindowListener(new WindowAdapter(){
 		            public void windowClosing(WindowEvent e){
 		            	syncRecoverButton.setVisible(true); // incase brick
 		            }
 		        });
 		        
 		        String msg = "Your ANNODE has detected you are potentially in need of a SYNC RECOVERY with peers " + SRT.getPeerList();
 		        msg += "  SCORE: " + SRT.getScore() +" with 0.333 being the auto threshold for full confidence.";
 		       msg += "  This occurs when you annode is disconnecte but continues mining.  Your annode needs to rollback " + SRT.getBlocksBack() + " to realign with the network.";
 		       msg += "  It will then sync forward to height " + SRT.getFutureHeight() + " to realign with the network.";
 		       msg += "  Close this info window and click the red SYNC RECOVERY button to continue.";	        

 		        JTextArea popupMsgArea = new JTextArea(msg);
 		        popupMsgArea.setLineWrap(true);
 		        popupMsgArea.setWrapStyleWord(true);
 		        dialog.add(popupMsgArea);
 		       
 		        dialog.setVisible(true);
 			} 		      
       });
        
        syncRecoverButton = new JButton("START SYNC RECOVERY", IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_TRIANGLE, 18f, this.iconColor));
        syncRecoverButton.setFont(new Font("Arial", Font.BOLD, 11));
        syncArea.add(syncRecoverButton);
        syncRecoverButton.setForeground(ANNEColors.COLOR_YELLOW);
        syncRecoverButton.setBackground(ANNEColors.COLOR_RED);
        syncRecoverButton.setVisible(true);
        // Hides the prompt before switching the processor into sync recovery, so the same prompt
        // cannot be clicked twice; SRT is left as it was.
        syncRecoverButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("set annode into sync recovery mode.");
				syncArea.setVisible(false);
				syncRecoverButton.setVisible(false);
				syncRecoverLbl.setText("");
				ANNE.getBlockchainProcessor().setSyncRecovery();
			}  	
        });
        
        bottomPanel.add( syncProgressBar, BorderLayout.LINE_END);
        
        // Fetches the processor now if the node already created it; it may still be null because
        // the node only starts at the end of this constructor.
        if (BPI == null) BPIINIT();
        // pack computes preferred sizes, then setSize replaces the result with the 1024 by 590
        // default.
        this.pack();   
        this.setSize(WIDTH_MAIN, HEIGHT_MAIN);

        this.setLocationRelativeTo(null);
        try {
			// Frame icon from the classpath resource at iconLocation; an IOException only prints a
			// trace.
			this.setIconImage( ImageIO.read(getClass().getResourceAsStream(iconLocation)) );
		} catch (IOException e) {
			e.printStackTrace();
		}
        hideUntilReady();
        // Closing is handled by the listener below, which asks for confirmation and runs shutdown
        // on yes; answering no leaves the node running.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if ( JOptionPane.showConfirmDialog(ANNEGUI.this,
                        "This will stop the annode. Are you sure?", "Exit and stop annode", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                        == JOptionPane.YES_OPTION) {
                	shutdown();
                	JAVAGUIUTILS.info(ANNEGUI.this, "SHUTTING DOWN ANNODE", "The ANNODE Will close asap.  Shutting down processes....");
                }
            }
        });
        this.showWindow();
        // A Swing timer, so updateLoop runs on the event thread once per second from now on.
        new Timer(1000, e1 -> updateLoop()).start();
        INST = this;
        // Handing the frame to the network parameters lets node code reach it; finishGUIBoot,
        // showTrayIcon and updateLoop repeat this in case the instance did not exist yet.
        if (NetworkParametersAnneBase.getInstance() != null) {
        	NetworkParametersAnneBase.getInstance().setANNEGUI(this);
        }
        
        
        logger.info("ANNEGUI LOADED");

        // Start ANNE application
        new Thread(this::runANNE).start();
    }

    /**
     * Tracks whether the custom maximize in setExtendedStateFFS_THIS_IS_BROKEN is in effect.
     */
    Boolean bMAXIMIZED = false;

   /**
    * Sizes the main window and its open companions to share the screen. When already in that state
    * it restores the default sizes whatever state is passed. Otherwise a state with both
    * MAXIMIZED_BOTH bits sizes the main window to the screen minus the peers width and console
    * height: a 1920 by 1080 screen with both open gives a 1480 by 694 main window, a 1480 by 386
    * console and a 440 by 694 peers window. Any other state goes to JFrame.setExtendedState
    * unchanged.
    */
   public void setExtendedStateFFS_THIS_IS_BROKEN(int state)
   {
	  int current_state = this.getExtendedState();
	  System.out.println("current state:"+current_state);
	  if (bMAXIMIZED == true) {
		  //un-maximize
		  bMAXIMIZED = false;
		  setSize(WIDTH_MAIN, HEIGHT_MAIN);
      	if (peerConsole != null) {			
      		peerConsole.setSize(WIDTH_MAIN, HEIGHT_CONSOLE);
	       }
	      if (peersFrame != null) {
	    	  peersFrame.setSize(WIDTH_PEERS, HEIGHT_MAIN);
	       }
	      super.setExtendedState(JFrame.NORMAL);
	      return;
	  }
	  
      // The maximize path only resizes: the frame's own extended state is left as it was, and the
      // console is resized without being moved.
      if ((state & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH )
      {
          System.out.println("ANNODE GUI IS MAXIMIZED");
          bMAXIMIZED = true;
          
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

          int screenWidth = (int) screenSize.getWidth();
          int screenHeight = (int) screenSize.getHeight();

          int widthPeers = 0;
          int heightConsole = 0;
          
          if (peerConsole != null) {
        	  heightConsole = HEIGHT_CONSOLE;
          }
          if (peersFrame != null) {
        	  widthPeers = WIDTH_PEERS;
          }
          int max_anne_gui_width = screenWidth - widthPeers;
          int max_anne_gui_height = screenHeight - heightConsole;
          setLocation(0,0);
          setSize(max_anne_gui_width, max_anne_gui_height);
          
          if (peerConsole != null) {
              peerConsole.setSize(max_anne_gui_width, heightConsole);
          }
          if (peersFrame != null) {
              peersFrame.setSize(widthPeers, max_anne_gui_height);
          }
          
      }
      else
      {
          super.setExtendedState(state);
      }
   }

    /**
     * Starts ANNE application
     */
    private void runANNE() {
        // Runs on its own thread started by the constructor, so ANNE.main occupies that thread and
        // not the event thread.
        try {
            String[] newArr = new String[args.length + 1];
            System.arraycopy(args, 0, newArr, 0, args.length);
            // gui=1 becomes the last argument, and the static args field now holds the extended
            // array.
            newArr[newArr.length - 1] = "gui=1";
            args = newArr;
            ANNE.main(args);
        } catch (SecurityException e) {
            // ignore
        } catch (Exception t) {
            // Any other startup failure is logged, shown in a popup on the event thread and marked
            // as stopped in the title and tray tooltip.
            LOGGER.error(FAILED_TO_START_MESSAGE, t);
            showMessage(FAILED_TO_START_MESSAGE);
            onANNEStopped();
        }
    }

    /**
     * Second stage of startup, run after the node is up: it links the window to the network
     * parameters, builds the toolbar buttons and menus, creates the tray icon, sets the title and
     * runs one refresh. The pop-off buttons, the cables button and announcementJM exist only after
     * this, so methods using them depend on it. An exception is logged and the rest of the stage
     * is skipped.
     */
    public void finishGUIBoot() {
        try {
        	if (NetworkParametersAnneBase.getInstance() != null) {
        		if (this.NAB == null) this.NAB = NetworkParametersAnneBase.getInstance();
        		this.NAB.setANNEGUI(this);
        		// Shows this node's announced address on the my ip button.
        		setAnnouncedAddr(Peers.getMyAddress());
        	}
        	
            createGuiBtns();

        	/**
             * Setup tray icon
             */
        	
        	showTrayIcon();            
            this.updateTitle();
            this.updateLoop();
            this.annecoinIco =  ImgTools.loadScaledImageIcon("annecoin.png", 30, 30);
            // Nodes that are not onboarded get a pink root pane and a title suffix;
            // updateTitleOnboarded reverts both.
            if (NetworkParametersAnneBase.getInstance().nodeIsOnboarded() == true) {
            	this.setTitle(this.saveTitle);	
            	this.repaint();
            } else {
                this.getRootPane().setBackground( ANNEColors.COLOR_PINK );
                this.setTitle(this.saveTitle+"[NOT ONBOARDED!!!!");
                this.repaint();           	
            }       
            // The preload runs here only if a setNewAnnouncement call has not already triggered
            // it.
            if (this.bPRELOADED_ANNOUNCEMENTS == false) {
            	preloadAnnouncements();
            }
        } catch (Exception t) {
            LOGGER.error("Could not determine if running in testnet mode", t);            
        }
    }
    
    /**
     * Refreshes only the mempool button, with the same rules as the matching block in updateLoop:
     * red with mempool OFF when the property is off, red when memPoolOK is false, matte otherwise.
     * Nothing changes while the processor is unknown.
     */
    public void updateMempoolOnly() {
    	if (BPI !=null) {
    		if (ANNE.getPropertyService().getBoolean(Props.MEMPOOL) == false) {
    			mempoolLbl.setText("mempool OFF");
                mempoolLbl.setBackground( ANNEColors.COLOR_RED );
                mempoolLbl.setToolTipText("The Mempool is OFF on this ANNODE.");
    		} else {
    			mempoolLbl.setText(BPI.getMempoolSizes());
    			if (BPI.memPoolOK() == false) {
        			mempoolLbl.setBackground( ANNEColors.COLOR_RED );
        			mempoolLbl.setToolTipText("The Mempool is closed right now for RECEVING.");
        		} else {
        			mempoolLbl.setBackground( ANNEColors.COLOR_MATTE );
        			mempoolLbl.setToolTipText("The Mempool is open for RECEIVING.");
        		}
    		}
    	}
    }

    /**
     * refreshXofY()
     *   shows how many peers are in agreement out of all known peers
     */
    public final void refreshXofY() {
    	// Null entries are skipped and not counted; a peer counts as agreeing when getGG returns
    	// true, so five peers with three such give peers 3 of 5.
    	if (this.peerViewButton == null) return;
    	int agreement = 0;
        int peers = 0;
        for (Peer peer : Peers.getAllPeers()) {
        	if (peer == null) continue;
        	peers++;
        	if (peer.getGG() == true) {
        		agreement++;
        	}
        }        
        this.peerViewButton.setText("peers "+agreement+" of "+peers);
        this.peerViewButton.repaint();
    }
    
    /**
     * updateLoop()
     *   periodic refresh of the block, mode and status labels.
     */
    int loop_cnt = 0;
    /**
     * Runs each second from the Swing timer and on clicks of the height label, and stops early
     * while the blockchain, its last block or the processor is missing. The info label and text
     * area then follow a fixed priority: corrupt, sleep, height zero, external trouble and
     * inconsistent ledger each win before the normal branch. Only the normal branch writes the
     * height, cycle and mode line, so in the other states those labels keep their earlier text.
     */
    public void updateLoop() {
    	loop_cnt++;
        Blockchain blockChain = ANNE.getBlockchain();
        if (blockChain != null) {
        	if (AMEM != null) {
        		// With the timer at one second this refreshes the RAM widget about every five
        		// seconds.
        		if (loop_cnt % 5 == 0) AMEM.updateMemoryUsage();
        	}
        	Block block = blockChain.getLastBlock();
        	if (block != null) {
              
	            Date blockDate = Convert.fromEpochTime(block.getTimestamp());

        	
	            // Defaults replaced below once the processor is known; the shown mode line is the
	            // mode name and the AMP name joined by ::.
	            String mode = "jm";
	            String AMPname = "mm";
	            Boolean bCONSISTENT = true;
	            if (BPI == null) {
	            	BPIINIT();
	            }
	            // Still no processor after retrying, so the tick ends here and nothing below is
	            // refreshed.
	            if (BPI == null) {
	            	return;
	            }
	            
	            this.refreshXofY();
	            
	            if (ANNE.getPropertyService().getBoolean(Props.MEMPOOL) == false) {
            		mempoolLbl.setText("mempool OFF");
            		mempoolLbl.setBackground( ANNEColors.COLOR_RED );
            		mempoolLbl.setToolTipText("The Mempool is OFF on this ANNODE.");
            	} else {
	            	mempoolLbl.setText(BPI.getMempoolSizes());
	            	if (BPI.memPoolOK() == false) {
	            		mempoolLbl.setBackground( ANNEColors.COLOR_RED );
	            		mempoolLbl.setToolTipText("The Mempool is closed right now for RECEVING.");
	            	} else {
	            		mempoolLbl.setBackground( ANNEColors.COLOR_MATTE );
	            		mempoolLbl.setToolTipText("The Mempool is open for RECEIVING.");
	            	}
            	}
	            AMPname = BPI.getAMPName();
	            String modename = BPI.getANNODEMODEName();
	            mode = modename+"::"+AMPname;
	            // Ledger consistency read straight from the processor field; false turns the text
	            // area red further down unless a higher-priority state applies.
	            bCONSISTENT = BPI.__LEDGER_BALANCE_CONSISTENT;
	            this._blockHeight = block.getHeight();
            	// The 999999 default is replaced at once by secsSinceLastBlock, and timeElapsed
            	// turns the seconds into the text before ago.
            	int secs_since_last_block = 999999;
            	secs_since_last_block  = BPI.secsSinceLastBlock();
            	String selap = scatutils.timeElapsed(secs_since_last_block);
            	timesince.setText(selap+" ago");       
            	// Genesis countdown: height 0 while the time service still reports negative
            	// seconds since the epoch and the mode name differs (compared with !=) from
            	// INCEPTION.
            	if (this._blockHeight == 0 && Peers.timeService.getSecondsElaspsedSinceEpoch() < 0 && BPI.getANNODEMODEName() != "INCEPTION") {
            		infoLabel.setBackground( ANNEColors.COLOR_GREEN);
            		infoLabel.setOpaque(true);
            		infoLabel.setForeground(Color.BLACK);
            		lastBlock.setText("GENESIS COUNTDOWN");
            		internetOff.setVisible(false);
            		
            	} else 
            	if (AMPname.equals("MINING")) {
            		infoLabel.setBackground( ANNEColors.COLOR_GREEN);
            		infoLabel.setOpaque(true);
            		infoLabel.setForeground(Color.BLACK);
            	} else if (AMPname.equals("NOT MINING")) {
            		infoLabel.setBackground( Color.GRAY);
            		infoLabel.setOpaque(true);
            		infoLabel.setForeground(Color.WHITE);            		
            		if (BPI.getANNODEMODEName() == "INCEPTION") {
            			infoLabel.setBackground( ANNEColors.COLOR_TEIL);
                		infoLabel.setOpaque(true);
                		infoLabel.setForeground(Color.BLACK);
                		lastBlock.setText("INCEPTION");
            		}
            	} else {
            		infoLabel.setBackground( ANNEColors.COLOR_YELLOW);
            		infoLabel.setOpaque(true);
            		infoLabel.setForeground(Color.BLACK);
            	}
            	// In grace mode the next-block label counts down: -1 from secsLeftInGrace_GUI
            	// shows ? in red and hides the candidate label, otherwise the seconds left show in
            	// yellow beside the top candidate id; the wallet estimate gets the same value.
            	if (BPI.isGraceMode() == true) {
            		int secs_left = BPI.getLBC().secsLeftInGrace_GUI();
            		if (secs_left == -1) {
            			timenext.setText(" ? ");
            			if (this.ANNEWALLET != null) {
        					this.ANNEWALLET.updateEst(" ? ");
        				}
            			timenext.setVisible(true);
            			timenext.setBackground( ANNEColors.COLOR_RED );
            			timenext.setForeground( ANNEColors.COLOR_WHITESMOKE );
            			futureblock.setVisible(false);
            		} else {
            			if (this.ANNEWALLET != null) {
        					this.ANNEWALLET.updateEst(""+secs_left+" secs");
        				}
            			this.timenext.setText(" grace left " + secs_left + " ");
                    	timenext.setVisible(true);
                    	timenext.setBackground( ANNEColors.COLOR_YELLOW );
                    	timenext.setForeground( ANNEColors.COLOR_BLACK );
                    	futureblock.setText(BPI.getLBC().getTopIdStr());
                    	futureblock.setVisible(true);
                    	futureblock.setBackground( ANNEColors.COLOR_YELLOW );
                    	futureblock.setForeground( ANNEColors.COLOR_BLACK );
            		}
            	}
            	
	            
	            if (BPI.getANNODEMODEName() != "INCEPTION") {
		            Date now = new Date();		
		            long blockTime = 120; // NOTE: Keep this in seconds!
		            // Expected blocks since the last one at one per 120 seconds, rounded down: a
		            // last block 24 minutes old gives 1,440,000 ms / 120,000 = 12 missing blocks.
		            int missingBlocks = (int) ((now.getTime() - blockDate.getTime()) / (blockTime * 1000));
		            int prog = 0;
		            if (block.getHeight() > 0) {
		            	// Share of the expected height reached: at height 900 with 12 missing,
		            	// 90000 / 912 gives 98 after integer division. At height 0 the bar stays
		            	// at 0, and the guard also keeps the divisor from being 0 when nothing is
		            	// missing.
		            	prog = block.getHeight() * 100 / (block.getHeight() + missingBlocks);
		            }
		            syncProgressBar.setValue(prog);
		            syncProgressBar.setString(prog+" %");
	            }
	            // Status cascade: the first matching state recolors the info label and the text
	            // area, in this order.
	            if (BPI.isCorrupt()) {
	            	infoLabel.setBackground( ANNEColors.COLOR_RED);
            		infoLabel.setOpaque(true);
            		infoLabel.setForeground(Color.WHITE);
            		textArea.setBackground( ANNEColors.COLOR_RED );
            		textArea.setForeground(ANNEColors.COLOR_WHITESMOKE);   
	            } else if (BPI.isSleep()) {
	            	infoLabel.setBackground( ANNEColors.COLOR_TEIL);
            		infoLabel.setOpaque(true);
            		infoLabel.setForeground(Color.BLACK);
            		textArea.setBackground( ANNEColors.COLOR_TEIL );
            		textArea.setForeground(ANNEColors.COLOR_BLACK);            		
            		infoLabel.setText("zzz");
	            } else if (this._blockHeight == 0 && BPI.getANNODEMODEName() != "INCEPTION") {
		            textArea.setBackground( ANNEColors.COLOR_GREEN );
            		textArea.setForeground(ANNEColors.COLOR_MATTE);
	            	infoLabel.setText("12.12.23 23:32 UTC");	            	
	            } else if (troubleMsg.length() > 0) {
            		infoLabel.setText(troubleMsg + " mode: " +  mode);
            		infoLabel.setBackground( ANNEColors.COLOR_RED );
            		infoLabel.setForeground( ANNEColors.COLOR_WHITESMOKE );	            		
            		
            	} else if (bCONSISTENT == false) {
            		
            		textArea.setBackground( ANNEColors.COLOR_RED );
            		textArea.setForeground(ANNEColors.COLOR_WHITESMOKE);
            		infoLabel.setText("**DB INCONSISTENT** mode: " + mode);
            		
            		
            	} else { // OK!
            		// Fetched on demand in case setNAB was never called.
            		if (NAB == null) NAB = NetworkParametersAnneBase.getInstance();            		
            		if (bTRYTOSETBACKPTR && NAB != null) {
            			// get NAB to set the ptr back to us.
            			bTRYTOSETBACKPTR = false;
            			// Sets the back pointer only when the network parameters do not already
            			// have a window, and only on the first pass through this branch.
            			if (NAB.getANNEGUI() == null) {
            				NAB.setANNEGUI(this);
            			}
            		}
            		TheMother mother = NAB.getTheMother();
            		// Until TheMother exists the text area turns teal and the tick stops before
            		// the height, cycle and mode labels are written.
            		if (mother == null) {
            			System.out.println("TheMother not loaded yet.");
            			textArea.setBackground( ANNEColors.COLOR_TEIL );
                		textArea.setOpaque(true);
                		textArea.setForeground(Color.BLACK);          
                		return;
            		}
            		
            		// Brick display: an active brick shows the red bricked label and its info
            		// button. Otherwise a future brick point shows a countdown, yellow when this
            		// version is below its minimum and green marked valid version when not. A
            		// non-mainnet network turns the area dark blue, and the default is matte.
            		if (NAB != null && NAB.isBricked() == true) {
	            		textArea.setBackground( ANNEColors.COLOR_RED );                		
	            		textArea.setOpaque(true);
	            		textArea.setForeground(ANNEColors.COLOR_WHITESMOKE);
	            		brickedLbl.setVisible(true);
	            		moreinfoCurrentBrick.setVisible(true);
	            		pendingBrickedLbl.setVisible(false);
	            		moreinfoPendingBrick.setVisible(false);
	            		brickedBlocksleft.setVisible(false);
	            	} else if (NAB != null && NAB.FUTURE_BRICK_POINT != null) {            		            		
	            		if (ANNE.VERSION.isGreaterThanOrEqualTo(NAB.FUTURE_BRICK_POINT.brickMinVersion) == false) {
		            		textArea.setBackground( ANNEColors.COLOR_YELLOW );                		
		            		textArea.setOpaque(true);
		            		textArea.setForeground(ANNEColors.COLOR_BLACK);		
		            		pendingBrickedLbl.setBackground(ANNEColors.COLOR_YELLOW);
		            		pendingBrickedLbl.setForeground(ANNEColors.COLOR_BLACK);
		            		brickedBlocksleft.setBackground( ANNEColors.COLOR_YELLOW );
		            		brickedBlocksleft.setForeground(ANNEColors.COLOR_BLACK);
	            		} else {
	            			textArea.setBackground( ANNEColors.COLOR_GREEN );                		
		            		textArea.setOpaque(true);
		            		textArea.setForeground(ANNEColors.COLOR_BLACK);		
		            		pendingBrickedLbl.setBackground( ANNEColors.COLOR_GREEN );
		            		pendingBrickedLbl.setForeground(ANNEColors.COLOR_BLACK);
		            		brickedBlocksleft.setBackground( ANNEColors.COLOR_GREEN );
		            		brickedBlocksleft.setForeground(ANNEColors.COLOR_BLACK);
		            		pendingBrickedLbl.setText("valid version");
	            		}
	            		brickedLbl.setVisible(false);
	            		pendingBrickedLbl.setVisible(true);
	            		moreinfoCurrentBrick.setVisible(false);
	            		moreinfoPendingBrick.setVisible(true);
	            		brickedBlocksleft.setVisible(true);
	            		// Blocks left until the brick point: activation at 5000 with height 4990
	            		// shows 10 more blocks. From the activation height on, the countdown and
	            		// both info buttons are hidden while the warning label stays visible.
	            		brickedBlocksleft.setText(NAB.FUTURE_BRICK_POINT.activationBlock - this._blockHeight +" more blocks");	            		
	            		if ((NAB.FUTURE_BRICK_POINT.activationBlock - this._blockHeight ) <= 0) {
	            			moreinfoCurrentBrick.setVisible(false);
		            		moreinfoPendingBrick.setVisible(false);
		            		brickedBlocksleft.setVisible(false);
	            		}
	            	}  else if (NAB != null && NAB.isMAINNET() == false) {
	            		textArea.setBackground( ANNEColors.COLOR_DARK_BLUE );                		
	            		textArea.setOpaque(true);
	            		textArea.setForeground(ANNEColors.COLOR_WHITESMOKE);   
	            		brickedLbl.setVisible(false);
	            		moreinfoCurrentBrick.setVisible(false);
	            		pendingBrickedLbl.setVisible(false);
	            		moreinfoPendingBrick.setVisible(false);
	            	} else {
	            		textArea.setBackground( ANNEColors.COLOR_MATTE );                		
	            		textArea.setOpaque(true);
	            		textArea.setForeground(ANNEColors.COLOR_WHITESMOKE);
	            		brickedLbl.setVisible(false);
	            		moreinfoCurrentBrick.setVisible(false);
	            		pendingBrickedLbl.setVisible(false);
	            		moreinfoPendingBrick.setVisible(false);
	            	}	            	 
	            	
	                
		            lastBlock.setText("#"+this._blockHeight);		
		            // Cycle number from NAB.getMoonth for the current height, prefixed with c.
		            cycle.setText("c"+NAB.getMoonth(this._blockHeight));
		            infoLabel.setText("mode: " +  mode);
            	}
	        }
	    }
	}

    
    /**
     * Shows the number of blocks waiting in the sync queue.
     * @param blocksInQ
     */
    public void updateSync(int blocksInQ) {    	
    	
    	// Zero hides the queue count; any other value is shown as it is.
    	if (blocksInQ == 0) {
    		blocksInSyncQ.setText("");
    		blocksInSyncQ.setVisible(false);
    	} else {
    		blocksInSyncQ.setText((blocksInQ+""));
    		blocksInSyncQ.setVisible(true);
    	}
    }	
    
    /**
     * Shows a blue countdown to this node's own signal and hides the candidate label; the wallet
     * estimate adds 30 seconds, so a delta of 45 shows signal in 45s here and 75 secs in the
     * wallet.
     */
    public void updateSelfForgeDelta(int delta) { 
    	
    	this.timenext.setText(" signal in " + delta + "s ");
    	if (this.ANNEWALLET != null) {
    		this.ANNEWALLET.updateEst((delta+30) +" secs");
		}
    	this.timenext.setVisible(true);
    	this.timenext.setBackground( ANNEColors.COLOR_BLUE );
    	this.timenext.setForeground( ANNEColors.COLOR_BLACK );    	
    	this.timenext.repaint();
    	futureblock.setVisible(false);
    }
    
        
    /**
     * Tells an open peers window that a new top candidate exists; nothing happens while it is
     * closed.
     */
    public void refreshForNewTopCandidate() {
    	if (this.peersFrame != null) {
    		this.peersFrame.newFutureTop();
    	}
    }
    
    /**
     * A new live-mode block drops any pending sync-recovery prompt together with its target.
     */
    public void clearForNewLiveModeBlock(int h, long blockId) {
    	CDEBUG.printf2(CDEBUG.CYAN, "(clearForNewLiveModeBlock)", CDEBUG.YELLOW, "#"+h);
    	deActivateSyncRecovery();
    }
    
    /**
     * Resets the next-block and candidate labels to an empty gray state on the calling thread,
     * then queues the new-block notification for the open peers, wallet and cron windows on the
     * event thread.
     */
    public void refreshForNewBlock(int h, long blockId) {    	
    	this.timenext.setText("");
    	if (this.ANNEWALLET != null) {
    		this.ANNEWALLET.updateEst("");
		}
    	this.timenext.setVisible(true);
    	this.timenext.setBackground( ANNEColors.COLOR_GRAY );
    	this.timenext.setForeground( ANNEColors.COLOR_BLACK );    	
    	this.timenext.repaint();
    	
    	this.futureblock.setText("");
    	this.futureblock.setVisible(false);
    	this.futureblock.setBackground( ANNEColors.COLOR_GRAY );
    	this.futureblock.setForeground( ANNEColors.COLOR_BLACK );
    	this.futureblock.repaint();
    	// run on the Swing thread to avoid concurrent changes to the GUI
    	SwingUtilities.invokeLater(() -> {
    		if (this.peersFrame != null) {
        		this.peersFrame.inbound_newblock(h, blockId);
        	}

        	if (this.ANNEWALLET != null) {
        		this.ANNEWALLET.inbound_newblock(h);
        	}
        	if (this.ANCRON_FRAME != null) {
        		this.ANCRON_FRAME.inbound_newblock(h);
        	}
        		
    	});     	
    	
    }
    
    /**
     * Hides the brick labels and clears the countdown text; the info buttons are left for the next
     * updateLoop pass.
     */
    public void clearBrick() {
    	this.brickedLbl.setVisible(false);
    	this.brickedLbl.repaint();
    	this.pendingBrickedLbl.setVisible(false);
    	this.pendingBrickedLbl.repaint();
    	this.brickedBlocksleft.setText("");
    	this.brickedBlocksleft.setVisible(false);
    	this.brickedBlocksleft.repaint();
    }
    
    /**
     * Formats with the default locale's grouping, so 1234567 becomes 1,234,567 in an English
     * locale.
     */
    public void updateRelons(int relons) {
    	this.cnt_relons = relons;
    	NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(true); // Enable grouping separator
        String relonsC = numberFormat.format(relons);
    	this.relonsData.setText(relonsC+"");
    }
    
    /**
     * Values beyond one second in either direction show in seconds with one decimal: 1234 ms
     * rounds 12.34 to 12 and shows 1.2sec. Color goes by absolute value: above 1499 red, 500 to
     * 1499 orange, 200 to 499 yellow, below 200 green, so -250 shows -250ms in yellow and 1500
     * shows 1.5sec in red.
     */
    public void updateCTAdjust(int ms) {
    	String lbl = "";
    	if (Math.abs(ms) > 1000) {
    		float rounded = Math.round(ms / 100.0f) / 10.0f;
    		lbl = rounded + "sec";
    	} else {
    		lbl = ms + "ms";
    	}
    	
    	Color timeColor = null;
    	if (Math.abs(ms) > 1499) {
    		timeColor = ANNEColors.COLOR_RED;
    	} else
    	if (Math.abs(ms) >= 500) {
    		timeColor = ANNEColors.COLOR_ORANGE;
    	} else 
    	if (Math.abs(ms) >= 200) {
    		timeColor = ANNEColors.COLOR_YELLOW; 
    	} else {
    		timeColor = ANNEColors.COLOR_GREEN;
    	}
    	
        this.ct_adjust_active.setText(lbl);
        this.ct_adjust_active.setForeground(timeColor);
    	this.ct_adjust_active.repaint();
    }
    
    public void updateNeurons(int neurons) {
    	this.cnt_neurons = neurons;
    	NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(true); // Enable grouping separator
        String neuronsC = numberFormat.format(neurons);
    	this.neuronsData.setText(neuronsC+"");
    }
    
    
    
    /**
     * Three display states: OK shows ok in green, hides the reason and resets the counters row to
     * matte. KEEP_TRYING shows a yellow boot-delay text with the reason and leaves the row
     * background as it was. Any other status shows OFF in red with the reason on white smoke,
     * clears the next-block text and wallet estimate and turns the whole row red.
     */
    public void updateMiningStatus(BlockchainProcessorImpl.RUNTIME_MINING_STATUS rms,String reason) {
    	
    	if (rms == BlockchainProcessorImpl.RUNTIME_MINING_STATUS.OK) {
    		mining_status.setBackground( ANNEColors.COLOR_MATTE );
    		mining_status.setForeground(ANNEColors.COLOR_GREEN);
    		mining_status.setText("ok ");
    		mining_status_reason.setVisible(false);
    		bottomPanel2.setBackground( ANNEColors.COLOR_MATTE );
    		mining_status.setFont(new Font("Arial",Font.PLAIN,12));
    	} else if (rms == BlockchainProcessorImpl.RUNTIME_MINING_STATUS.KEEP_TRYING) {
    		mining_status.setBackground( ANNEColors.COLOR_MATTE );
    		mining_status.setForeground(ANNEColors.COLOR_YELLOW);
    		mining_status.setText("1 block boot delay ");
    		mining_status_reason.setText(reason + " ");
    		mining_status_reason.setVisible(true);	
    		mining_status.setFont(new Font("Arial",Font.PLAIN,14));
    	} else {
    		mining_status.setBackground( ANNEColors.COLOR_MATTE );
    		mining_status.setForeground(ANNEColors.COLOR_RED);
    		mining_status.setText("OFF ");
    		mining_status.setFont(new Font("Arial",Font.PLAIN,16));
    		mining_status_reason.setBackground( ANNEColors.COLOR_WHITESMOKE  );
    		mining_status_reason.setForeground( ANNEColors.COLOR_RED );
    		mining_status_reason.setText(reason+" ");
    		mining_status_reason.setVisible(true);
    		this.timenext.setText("");
    		if (ANNEWALLET != null) {
        		this.ANNEWALLET.updateEst("");
    		}	
    		bottomPanel2.setBackground( ANNEColors.COLOR_RED );
    	}
    	
    	mining_status_reason.repaint();
    	mining_status.repaint();
    	bottomPanel2.repaint();
    }
    
	/**
	 * Goes through updateMiningStatus with OK, so regaining the connection also resets the mining
	 * display.
	 */
	public void setInternetOn() {
		updateMiningStatus(BlockchainProcessorImpl.RUNTIME_MINING_STATUS.OK,"");
		internetOff.setVisible(false);
		internetOff.repaint();
	}
	
	/**
	 * Goes through the red branch of updateMiningStatus with a fixed reason, then shows the
	 * internet off label.
	 */
	public void setInternetOff() {
		updateMiningStatus(BlockchainProcessorImpl.RUNTIME_MINING_STATUS.INTERNET_OFF,"internet is off");
		internetOff.setVisible(true);
		internetOff.repaint();
	}
	
	/**
	 * Adds a SOLO tag when this node's own peer has SubSolo and an SM tag when it has SubShare,
	 * both when both are set, and marks the peer to share its address in either case; with
	 * neither, the tag list stays hidden.
	 */
	public void setSelfMiningTags() {
		if (Peers.selfPeer == null) return;
		
        PeerImpl peer = Peers.selfPeer;
        if (Peers.selfPeer.getSubSolo() == true || Peers.selfPeer.getSubShare() == true) {
    		if (Peers.selfPeer.getSubSolo() == true) {
    			peer.setShareAddress(true);
    			this.updateSlefTags("SOLO", ANNEColors.COLOR_BLUE, ANNEColors.COLOR_BLACK);
    		}
    		if (Peers.selfPeer.getSubShare() == true) {
    			peer.setShareAddress(true);
    			this.updateSlefTags("SM", ANNEColors.COLOR_BLUE, ANNEColors.COLOR_BLACK);
    		}
    		this.selfTags.setVisible(true);
    	}	
	}
	
	public void updateSlefTags(String tag, Color background, Color foreground) {
		this.selfTags.addTag(tag, background, foreground);
		
	}
	
	/**
	 * Progress bar colors per node mode: green on black for live, yellow for sync, red on white
	 * smoke for sync recovery; the inception variant also resets the value to 0 with the text /na.
	 */
	public void updateProgressLive() {
		this.syncProgressBar.setBackground( ANNEColors.COLOR_BLACK );
		this.syncProgressBar.setForeground( ANNEColors.COLOR_GREEN );
		this.syncProgressBar.setStringPainted(true);
    	this.syncProgressBar.repaint();
	}
	
	public void updateProgressSync() {
		this.syncProgressBar.setBackground( ANNEColors.COLOR_BLACK );
		this.syncProgressBar.setForeground( ANNEColors.COLOR_YELLOW );
		this.syncProgressBar.setStringPainted(true);
    	this.syncProgressBar.repaint();
	}
	
	public void updateProgressSyncRecover() {
		this.syncProgressBar.setBackground( ANNEColors.COLOR_WHITESMOKE );
		this.syncProgressBar.setForeground( ANNEColors.COLOR_RED );
		this.syncProgressBar.setStringPainted(true);
    	this.syncProgressBar.repaint();
	}
	
	public void updateProgressInception() {
		this.syncProgressBar.setBackground( ANNEColors.COLOR_MATTE );
		this.syncProgressBar.setForeground( ANNEColors.COLOR_TEIL );
		this.syncProgressBar.setValue(0);
		this.syncProgressBar.setString("/na");
		this.syncProgressBar.setStringPainted(true);
    	this.syncProgressBar.repaint();
	}
	
	/**
	 * Forwards the start and end of sync recovery to whichever of the console and peers window are
	 * open.
	 */
	public void SR_start() {
		if (this.peerConsole != null) this.peerConsole.SR_start();
		if (this.peersFrame != null) this.peersFrame.SR_start();
	}
	
	public void SR_done() {
		if (this.peerConsole != null) this.peerConsole.SR_done();
		if (this.peersFrame != null) this.peersFrame.SR_done();
	}

	/**
	 * Drops the target as well as hiding the prompt, so the info button stops opening its dialog.
	 */
	public void deActivateSyncRecovery() {
		SRT = null;
        this.syncArea.setVisible(false);
        this.syncRecoverLbl.setText("");
	}	
	
	/**
	 * Sets the target without showing the prompt.
	 */
	public void manuallySetSRT(SyncRecoveryTarget SRT) {
		this.SRT = SRT;
	}
	
	/**
	 * Shows the prompt with a label such as -12 block for a target 12 blocks back.
	 */
	public void activateSyncRecovery(SyncRecoveryTarget SRT) {
		
		this.SRT = SRT;
		System.out.println("activating sync recovery in ANNDGUI.");
        this.syncArea.setVisible(true);
        this.syncRecoverLbl.setText("-"+SRT.getBlocksBack()+" block");
	}
	
	// play invite sound
	public void playInviteSound() {
		// Loads wav/beep.wav through the class loader of the imported Main class and plays it with
		// __loadClip. When a stream from an earlier call is still held, it is dropped and the
		// method calls itself once, so each call plays from a freshly opened stream.
		if (inviteAudioStream == null) {
			 try {
				InputStream fs = Main.class.getClassLoader().getResourceAsStream("wav/beep.wav");
				 inviteAudioStream = AudioSystem.getAudioInputStream(new java.io.BufferedInputStream(fs));
				 __loadClip(inviteAudioStream);
				
			} catch (UnsupportedAudioFileException | IOException e) {
				e.printStackTrace();
			}
		} else {
			inviteAudioStream = null;
			playInviteSound();
		}       
	}
	
	/**
	 * Opens the file at a path relative to the working directory on every call; if AudioSystem
	 * cannot read it, the failure is printed and nothing plays.
	 */
	public void playNewMsgSound() {
		newMsgAudioStream = null;
		if (newMsgAudioStream == null) {
			 try {
				newMsgAudioStream = AudioSystem.getAudioInputStream(new File("bin/main/mp3/new_message.mp3"));
			} catch (UnsupportedAudioFileException | IOException e) {
				e.printStackTrace();
			}
		}
		if (newMsgAudioStream != null) __loadClip(newMsgAudioStream);
	}
	/**
	 * Plays the stream on a new clip; the listener closes the clip once playback stops, releasing
	 * its line after each sound.
	 */
	private void __loadClip(AudioInputStream ais) {
		// Get a Clip Object
	    try {
	        Clip clip = AudioSystem.getClip();
	        // Close the clip once playback has stopped
	        clip.addLineListener(event -> {
	            if (event.getType() == LineEvent.Type.STOP) {
	                clip.close();
	            }
	        });
	       
	        // Open the AudioInputStream
	        try {
	            clip.open(ais);
	           
	            // Reset the playback position to start
	            clip.setMicrosecondPosition(0);
	 
	            // Play the audio
	            clip.start();    
	 
	        } catch (IOException e) {
	            e.printStackTrace();
	        }	 
	    } catch (LineUnavailableException e) {
	        e.printStackTrace();
	    }	
	}
    
    
    /**
     * Stops ANNE in a background thread, removes the tray icon and exits.
     */
    private void shutdown() {
    	// Calls makeLastKnownAnnodeShudownRelon on the calling thread first, then on a new thread
    	// stops the node, removes the tray icon and exits the JVM with status 0, keeping the event
    	// thread free meanwhile.
    	NetworkParametersAnneBase.getInstance().makeLastKnownAnnodeShudownRelon();
        System.out.println("  SHUTDOWN AND REMOVE TRAY ICON HERE");
        new Thread(() -> {
            ANNE.shutdown(false);
            if (trayIcon != null && SystemTray.isSupported()) {
                SystemTray.getSystemTray().remove(trayIcon);
            }
            System.exit(0);
           
        }).start();
    }
    
    private void reboot() {
    	// Delegates to Annode.master_reboot; reached from the tray restart item and the REBOOT
    	// (test) settings entry.
    	Annode .master_reboot();
        
    }

    /**
     * Also re-links this window to the network parameters; the tray icon itself is created only
     * once.
     */
    private void showTrayIcon() {
    	if (NetworkParametersAnneBase.getInstance() != null) {
    		NetworkParametersAnneBase.getInstance().setANNEGUI(this);
    	}
        
        if (trayIcon == null) {
            trayIcon = createTrayIcon();
            
        }
       
    }
    
    /**
     * Every 10 ms the width grows by 5 pixels until it reaches newWidth, and each step resizes the
     * peers window. The start width and the fixed height come from the console rather than the
     * peers window, so a 1464-pixel console and a target of 1474 finish in two steps; a start at
     * or above the target ends after one.
     */
    public void animatePeersConsoleWidth(int newWidth) {
        javax.swing.Timer timer = new javax.swing.Timer(10, new ActionListener() {
            int currentWidth = peerConsole.getWidth();
            int currentHeight = peerConsole.getHeight();
            final int targetWidth = newWidth;
            
            public void actionPerformed(ActionEvent e) {
                if (currentWidth < targetWidth) {
                    currentWidth += 5; // Increase the width by 5 pixels in each iteration
                    
                }
                if (peersFrame == null) return;
                peersFrame.setSize( currentWidth , currentHeight);
                
                if (currentWidth >= targetWidth) {
                    ((Timer) e.getSource()).stop(); // Stop the timer when the target width is reached
                    
                }
            }
        });
        timer.start();
    }

    
	public void launchIPAnalysisFor(int uid) {
		this.openDebugConsole();
		this.peerConsole.launchIPAnalysisFor(uid);
	}
	
	/**
	 * Creates the console only when none is open: it spans the main and peers widths together,
	 * 1464 pixels at the defaults, and sits just below the main window with 20 pixels of overlap.
	 * Its close handler disposes it, detaches CDEBUG and nulls the field, so the next call builds
	 * a fresh one. The CDEBUG printer is pointed at the new console and each currently active peer
	 * is loaded into it.
	 */
	public void openDebugConsole() {
		if (this.peerConsole != null) return;
		int width = WIDTH_MAIN + WIDTH_PEERS;
    	this.peerConsole = new PeerConsole(this, width, HEIGHT_CONSOLE);
    	peerConsole.setLayout( null );
    	peerConsole.setSize(width, HEIGHT_CONSOLE);
    	peerConsole.setTextPaneSize(width, HEIGHT_CONSOLE);
    	// Get the location of this JFrame on the screen
        int frame2X = this.getX();
        int frame2Y = this.getY() + this.getHeight() - 20;
        
        // Set the location of the console just below this one
        peerConsole.setLocation(frame2X, frame2Y);
    	
        peerConsole.setVisible(true);
        peerConsole.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        peerConsole.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				peerConsole.setVisible(true);
				peerConsole.dispose();
				if (CDEBUG.instance != null) CDEBUG.instance.disposePeerConsole();
				peerConsole = null;				
			}
      });
        if (CDEBUG_INST == null && CDEBUG.instance != null) {
        	
        	CDEBUG_INST = CDEBUG.instance;        	
        }
    	
        if (CDEBUG_INST == null) {
        	CDEBUG_INST = new CDEBUG();
        	CDEBUG_INST.setPC(this.peerConsole);
        } else {
        	CDEBUG_INST.setPC(this.peerConsole);
        }
        for(Peer peer : Peers.getAllActivePeers()) {
    		this.peerConsole.loadPeer(peer.getUID(), peer.getFrenly());
    	}               
	}
	
	public void pipeDebugMessage(String debug) {
	}

	/**
	 * Pushes the three mode probabilities to the footer bars in live, sync, sync-recovery order.
	 */
	public void udpateModeFuzzies(Double live, Double sync, Double syncRecovery) {
		this.modeLive.setNewVal(live);
		this.modeSync.setNewVal(sync);
		this.modeSyncRecovery.setNewVal(syncRecovery);
	}

	private JButton popOff1Button = null;
	private JButton popOff10Button = null;
	
	/**
	 * Both buttons are created in createGuiBtns, so this method and hidePopoffBtns need
	 * finishGUIBoot to have run.
	 */
	public void showPopoffBtns() {
		CDEBUG.printf(CDEBUG.CYAN, "Annode is now showing popoff button.  Problem detected");
		this.popOff1Button.setVisible(true);
		this.popOff10Button.setVisible(true);
		popOff1Button.repaint();
		popOff10Button.repaint();
	}
	
	public void hidePopoffBtns() {
		this.popOff1Button.setVisible(false);
		this.popOff10Button.setVisible(false);
		popOff1Button.repaint();
		popOff10Button.repaint();
	}
	
	/**
	 * Clears state that could hold up a pop: processor show-stoppers, the mempool, known bad
	 * blocks, the highest-high mark and the neuron, relon, collab and ANNE id caches. It refuses
	 * with false when the mode is -1, which its message calls inception mode, and every caller
	 * then skips popOff.
	 */
	private Boolean popPrep() {
		if (this.BPI.getANNODEMODE() == -1) {
			System.out.println("no popoff btn click while in inception mode");
			return false;
		}    			
		this.BPI.resetShowStoppersForPop();
		ANNE.getTransactionProcessor().nukeTheMempool();
		// free up blocks that were bad before
		ANNE.getBlockchainProcessor().resetKnownBadBlocks();
		// since user is maybe popping...
		ANNE.getBlockchainProcessor().resetHighestHigh();
		
		NEURONCACHE.nukeEntireCache();
		RELONCACHE.nukeEntireCache();
		COLLABCACHE.nukeEntireCache();
		ANNEIDCACHE.nukeEntireCache();
		return true;
	}
	
	/**
	 * Clears the badge first, then on the event thread opens the cables window over the main
	 * window at its size; closing it removes the window from getACH() and clears the field so the
	 * button opens a new one.
	 */
	public void openANNE_CABLES() {
		updateCablesBadgeGUI(0);
		SwingUtilities.invokeLater(() -> {
			AnneCablesFrame = new ANNECABLES(this.getWidth(), this.getHeight());
	    	AnneCablesFrame.setLocation(this.getX(), this.getY());
	    	AnneCablesFrame.setVisible(true);
	    	AnneCablesFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    	AnneCablesFrame.addWindowListener(new WindowAdapter() {
				     
				@Override
				public void windowClosing(WindowEvent e) {					
					NetworkParametersAnneBase.getInstance().getACH().setGUI(null);
					 AnneCablesFrame.dispose();
					 AnneCablesFrame = null;
				}		  
	    	});
		});
	}

	JButtonWithBadge btnANNECables = null;
	/**
	 * Loaded from the dm_popup_invites_ok preference by initSettingsMenu and toggled by its menu
	 * item.
	 */
	public Boolean bAUDOLAUNCHDMS = true;
	/**
	 * Any non-zero count plays the cable notification sound, subject to the master sound flag; 0
	 * clears the badge without sound.
	 */
	public void updateCablesBadgeGUI(int num) {
		if (num != 0) {
			playMp3("cable_notify");
		}
		CDEBUG.printf2(CDEBUG.CYAN, "updateC@blesBadgeGUI", CDEBUG.YELLOW, num+"");
		this.btnANNECables.setBadgeCount(num);
		btnANNECables.revalidate();
        btnANNECables.repaint();
	}
	
    /**
     * Builds a popup with show, shutdown and restart items and returns null when the platform has
     * no system tray. The icon location is re-read from the properties and, when it changed, the
     * frame icon is reloaded too; the tray image is scaled to 24 by 24 and a notice balloon is
     * shown. Any exception is logged and null returned, so callers must cope with no icon.
     */
    private TrayIcon createTrayIcon() {
    	
        MenuItem showItem = new MenuItem("Show the annode GUI");
        MenuItem shutdownItem = new MenuItem("Shutdown the annode");
        MenuItem restartItem = new MenuItem("restart (experimental)");

        PopupMenu popupMenu = new PopupMenu();

        showItem.addActionListener(e -> showWindow());

        shutdownItem.addActionListener(e -> shutdown());
        restartItem.addActionListener(e -> reboot());

        popupMenu.add(showItem);
        popupMenu.add(shutdownItem);
        popupMenu.add(restartItem);
        
        try {
            if (!SystemTray.isSupported()) {
               CDEBUG.printf(CDEBUG.RED, "system tray is not supported");
                return null;
            }
            // Check for updated property
            String newIconLocation = ANNE.getPropertyService().getString(Props.ICON_LOCATION);
            if (!newIconLocation.equals(this.iconLocation)) {
                this.iconLocation = newIconLocation;
                this.setIconImage(ImageIO.read(getClass().getResourceAsStream(this.iconLocation)));
            }
            
            TrayIcon newTrayIcon = new TrayIcon(Toolkit.getDefaultToolkit().createImage(ANNEGUI.class.getResource(this.iconLocation)), "Annnode", popupMenu);           
            newTrayIcon.setImage(newTrayIcon.getImage().getScaledInstance(24, 24, Image.SCALE_SMOOTH));
            
            SystemTray systemTray = SystemTray.getSystemTray();
            systemTray.add(newTrayIcon);
            
			newTrayIcon.displayMessage("Annode Running", "Annode is running on background, use this icon to interact with it.",
			            TrayIcon.MessageType.INFO);
			return newTrayIcon;
        } catch (Exception e) {
        			LOGGER.info("Could not create tray icon");
    		}
        	return null;
    }

    private void showWindow() {
        setVisible(true);
        
    }
    /**
     * Ignored while the peers window is closed.
     */
    public void refreshPeerEQ(PeerEQ eq, int UID) {
    	if (peersFrame != null) {
    		peersFrame.refreshPeerEQ(eq, UID);
    	}
    }
  
    /**
     * Runs on the event thread after popPrep: hides both pop buttons, forces sync mode, clears the
     * SRG and computes the target as the current height minus the count. The pop itself runs on a
     * new thread so the window stays responsive, and once it returns sync mode is forced again and
     * the buttons are shown on the event thread.
     */
    private void popOff(int numberOfBlocks) {
	        LOGGER.info("Pop off requested.");
	        popOff1Button.setVisible(false);
			popOff10Button.setVisible(false);
	    	this.BPI.forceANNODEMODESYNC();
            // reset potential known issues calling for popoff
            ANNE.getBlockchainProcessor().clearSRG();
            // Fixed before the thread starts: at height 1000, popping 10 targets 990 even if
            // blocks arrive meanwhile.
            int height = ANNE.getBlockchain().getLastBlock().getHeight() - numberOfBlocks;	
            popOff1Button.setVisible(false);
			popOff10Button.setVisible(false);
            updateLoop();	    		
			Thread thread = new Thread(() -> {
	            ANNE.getBlockchainProcessor().popOffToHeight(height);
	            SwingUtilities.invokeLater(() -> {
	                this.BPI.forceANNODEMODESYNC();
	                popOff1Button.setVisible(true);
	                popOff10Button.setVisible(true);
	            });
	        });
	        thread.start();
    }

    
    /**
     * GUI method to show the properties file contents
     */
    private void editConf() {
    	// Opens the active config file, CONF_OVERRIDE or node.properties when none, from ./conf
    	// under the working directory in a maximized viewer; when the file does not exist an error
    	// dialog is shown and nothing opens.
    	String conf_used = ANNE.CONF_OVERRIDE;
    	
    	if (conf_used == null) {
    		conf_used = "node.properties";            		
    	}
    	File file = new File("./conf", conf_used);
        if (!file.exists()) {
            JOptionPane.showMessageDialog(ANNEGUI.this, "Could not find conf file: node-default.properties", "File not found", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        TextFileViewer viewer = new TextFileViewer("./conf", conf_used);   
        
        viewer.setExtendedState( JFrame.MAXIMIZED_BOTH );
        viewer.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        viewer.addWindowListener(new WindowAdapter() {
		     
			@Override
			public void windowClosing(WindowEvent e) {					
				viewer.dispose();
			}	  
        });
    }

    /**
     * Open url in browser
     * @param path The relative path to open
     */
    private void openWebUi(String path) {
        // Get port
        try {
            // Builds the address from the scheme chosen by API_SSL, the local host name, API_PORT
            // and the given path, then opens it in the default browser. A browser failure shows
            // the address so it can be opened by hand; a failure reading the properties shows a
            // generic message.
            PropertyService propertyService = ANNE.getPropertyService();
            int port = propertyService.getInt(Props.API_PORT);
            String httpPrefix = propertyService.getBoolean(Props.API_SSL) ? "https://" : "http://";
            String address = httpPrefix + "localhost:" + port + path;
            try {
                Desktop.getDesktop().browse(new URI(address));
            } catch (Exception e) {
                LOGGER.error("Could not open browser", e);
                showMessage("Error opening web UI. Please open your browser and navigate to " + address);
            }
        } catch (Exception e) {
            LOGGER.error("Could not access PropertyService", e);
            showMessage("Could not open web UI as could not read the configuration file.");
        }
    }
        
   
    
    /**
     * synchronized, so only one thread at a time can run this method on the window. A yes stores a
     * new random audit id on the peer and queues an approved signal carrying it; anything else,
     * including closing the dialog, queues a declined signal. Both branches cast the peer, so it
     * must be a PeerImpl.
     */
    public synchronized void popupAuditRequest(Peer peer) {
    	 
        // Display a confirmation dialog with "Yes" and "No" buttons
        String confirmMsg = "Peer " + peer.getFrenlyOr() + " wants to do a full neuron audit that requires your approval";
        int result = JOptionPane.showConfirmDialog(this, confirmMsg, "FULL AUDIT NEURON Confirmation", JOptionPane.YES_NO_OPTION);
        JsonObject signal = new JsonObject();
        // Check the user's response
        if (result == JOptionPane.YES_OPTION) {
            System.out.println("Confirmed!");
            signal.addProperty("neuron_audit_wait_answer", "approved");
            int audit_id = new Random().nextInt();
            PeerImpl pi = (PeerImpl) peer;
            pi.setLastAuditId(audit_id);
            signal.addProperty("neuron_audit_id", audit_id);
            pi.setNextOutSignal(signal);
        } else  {
            System.out.println("declined");
            signal.addProperty("neuron_audit_wait_answer", "declined");
            PeerImpl pi = (PeerImpl) peer;
            pi.setNextOutSignal(signal);
        }
       
    }
    
    /**
     * Passes the answer and audit id to that peer's row in the peers window; dropped when the
     * window or the row is absent.
     */
    public void handleNeuronAuditAnswer(Peer peer, String answer, Integer neuron_audit_id) {
    	if (peersFrame == null) return;
    	PeerView pv = this.peersFrame.getPeerViewByUID(peer.getUID());
    	if (pv == null) return;
    	pv.auditReqApproval(answer, neuron_audit_id);    	
    }
    
    /**
     * Brings an open peers window to the front, or creates one docked to the right of the main
     * window at its height and opens the console below.
     */
    public void peersBtnClick() {
    	if (this.peersFrame != null) {
    		this.peersFrame.toFront();
    		this.peersFrame.requestFocus();
    		return;
    	}
    	this.peersFrame = new PeersView(this, BPI, WIDTH_PEERS, this.getHeight());
    	peersFrame.setLayout( null );
    	peersFrame.setSize(WIDTH_PEERS, this.getHeight());
    	 // Get the location of this JFrame on the screen
        int frame2X = this.getX() + this.getWidth();
        int frame2Y = this.getY();
        
        // Set the location of the second JFrame to be right next to this one
        peersFrame.setLocation(frame2X, frame2Y);
    	
        peersFrame.setVisible(true);
        peersFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	// Added only when peersMoveListener is null, so the first opening registers it and later
    	// ones reuse it; it moves the peers window to the right edge and the console to the bottom
    	// edge, skipping whichever is closed.
    	if (peersMoveListener == null) addComponentListener(peersMoveListener = new ComponentAdapter() {	
            public void componentResized(ComponentEvent e) {
                
            }
            public void componentMoved(ComponentEvent e) {
            	if (peersFrame != null) {
	            	 // Get the location of this JFrame on the screen
	                peersFrame.setLocation( getX() + getWidth(), getY());
	                if (peerConsole != null) {
	                	peerConsole.setLocation(getX(), getY() + getHeight());
	                }
            	} else {
            		if (peerConsole != null) {
            			peerConsole.setLocation(getX(), getY() + getHeight());
            		}
            	}
            	int frame2X = ANNEGUI.this.getX() + ANNEGUI.this.getWidth();
	            int frame2Y = ANNEGUI.this.getY();	            
	            // Set the location of the second JFrame to be right next to this one
	            if (peersFrame != null) {
	            	peersFrame.setLocation(frame2X, frame2Y);
	            }
            }
        });
		// Closing the peers window disposes it and clears the field; the console stays open.
		peersFrame.addWindowListener(new WindowAdapter() {
		     public void windowClosing(WindowEvent e) {					
					peersFrame.dispose();
					peersFrame = null;
		     }		  
		});
		// Opening the peers window also opens the console if needed, then both are snapped into
		// place: peers at the right edge, console directly below without the 20-pixel overlap
		// openDebugConsole used.
		this.openDebugConsole();
		if (peersFrame != null) {
			// Get the location of this JFrame on the screen
            peersFrame.setLocation( getX() + getWidth(), getY());
            if (peerConsole != null) {
            	this.peerConsole.setLocation(getX(), getY() + getHeight());
            }
		} else {
			if (peerConsole != null) {
				this.peerConsole.setLocation(getX(), getY() + getHeight());
			}
		}
		int peersFrameX = ANNEGUI.this.getX() + this.getWidth();
		int peersFrameY = ANNEGUI.this.getY();	            
		// Set the location of the second JFrame to be right next to this one
		if (peersFrame != null) {
			peersFrame.setLocation(peersFrameX, peersFrameY);
		}
		
		
			
    }
    
    /**
     * Initializes UI components
     */
    private  void createGuiBtns() {
    	// Builds the toolbar: pop-off and peers buttons on the left, window launchers in the
    	// middle, and the announcements, settings and launch menus at the far right; it also
    	// installs the resize limits and creates announcementJM, so announcements can only appear
    	// after it runs. THIS is captured for listeners that need the frame itself.
    	final ANNEGUI THIS = this;
    
    	popOff1Button = new JButton("Pop 1", IconFontSwing.buildIcon(FontAwesome.STEP_BACKWARD, 18f, ANNEColors.COLOR_WHITESMOKE));
    	popOff1Button.setBackground( ANNEColors.COLOR_RED   );
    	popOff1Button.setForeground(ANNEColors.COLOR_WHITESMOKE);
    	popOff1Button.setFont(new Font("Arial",Font.BOLD, 10));
    	popOff1Button.putClientProperty("JButton.buttonType", "roundRect");
    	
    	Icon fastRewindIcon = IconFontSwing.buildIcon(GoogleMaterialDesignIcons.FAST_REWIND, 18f, ANNEColors.COLOR_WHITESMOKE); 
    	
    	popOff10Button = new JButton("Pop 10", fastRewindIcon);
    	popOff10Button.setBackground( ANNEColors.COLOR_RED   );
    	popOff10Button.setForeground(ANNEColors.COLOR_WHITESMOKE);
    	popOff10Button.setFont(new Font("Arial",Font.BOLD,10));
    	popOff10Button.putClientProperty("JButton.buttonType", "roundRect");
    	
    	
    	peerViewButton = new JButton("peers", IconFontSwing.buildIcon(FontAwesome.RECYCLE, 18f, ANNEColors.COLOR_GREEN));
    	peerViewButton.setBackground( ANNEColors.COLOR_BLACK   );
    	peerViewButton.setForeground(ANNEColors.COLOR_GREEN);
    	peerViewButton.setFont(new Font("Arial",Font.BOLD,11));
    	
    	// Each pop runs popPrep at once, then queues the pop and the sync-recovery reset as a
    	// later event.
    	popOff1Button.addActionListener(e -> {
    		if (popPrep() == false) return;
    		SwingUtilities.invokeLater(() -> {
	    		popOff(1);	    			
	    		deActivateSyncRecovery();
    		});
    	});
    	
    	popOff10Button.addActionListener(e -> {
    		if (popPrep() == false) return;
    		SwingUtilities.invokeLater(() -> {
		    		popOff(10);
		    		deActivateSyncRecovery();
       		});
    	});
    	
    	popOff10Button.setVisible(true);
    	popOff1Button.setVisible(true);
    	
    	top_bar_left.add(  popOff10Button) ;    	
    	top_bar_left.add(  popOff1Button ) ;
    	peerViewButton.addActionListener(e -> peersBtnClick());
    	top_bar_left.add( peerViewButton );
    	
    	// Created visible and added, then hidden straight away; showPopoffBtns and the clear
    	// display text item bring them back.
    	hidePopoffBtns(); // show when something happens then hide when done    	
    	/**
    	 * ****** CABLES BADGED *********
    	 */
    	ImageIcon iconCABLES = ImgTools.loadScaledImageIcon("CABLES.png", 24, 24, ANNEColors.COLOR_YELLOW);
    	this.btnANNECables = new JButtonWithBadge("", iconCABLES, ANNEColors.COLOR_YELLOW, ANNEColors.COLOR_BLACK);    	
    	this.btnANNECables.setOpaque(true);
    	btnANNECables.setFont(new Font("Arial",Font.BOLD,10));
    	btnANNECables.setBackground( ANNEColors.COLOR_TRANSPARENT );
    	btnANNECables.setOpaque(false);
    	btnANNECables.setToolTipText("Secure & encrypted coms between Annodes via DM and group CABLES");
    	top_bar_middle.add( this.btnANNECables );    	
    	btnANNECables.btn.addActionListener(e -> {
    		// Cables stay closed while the mode is -1, and an open cables window is brought
    		// forward instead of a second being opened.
    		if (BPI.getANNODEMODE() == -1) {
    			System.out.println("no cable w/ peers while in inception mode");
    			return;
    		}
    		if (AnneCablesFrame != null) {
    			AnneCablesFrame.toFront();
    			AnneCablesFrame.requestFocus();
    			return;
    		}
    		openANNE_CABLES();
    		
    	});
    		
    	
    	ImageIcon iconANCRON = ImgTools.loadScaledImageIcon("ANCRON.png", 24, 24);
    	JButton btnANCRON = new JButton("", iconANCRON);
    	btnANCRON.setOpaque(true);
    	btnANCRON.setFont(new Font("Arial",Font.BOLD,10));
    	btnANCRON.setBackground( ANNEColors.COLOR_TRANSPARENT );
    	btnANCRON.setOpaque(false);
    	btnANCRON.setToolTipText("AnCRON jobs to schedule things for this local ANNODE");
    	// Same open-once pattern as the other launchers: focus the existing window, otherwise
    	// create one over the main window on the event thread and null the field when it closes.
    	btnANCRON.addActionListener(e -> {
    		if (this.ANCRON_FRAME != null) {
    			this.ANCRON_FRAME.toFront();
        		this.ANCRON_FRAME.requestFocus();
    			return;
    		}
    		SwingUtilities.invokeLater(() -> {
	    		this.ANCRON_FRAME = new ANCRON_OBJ(this, this.getWidth(), this.getHeight());
	    		this.ANCRON_FRAME.setLocation(THIS.getX(), THIS.getY());
	    		this.ANCRON_FRAME.setVisible(true);
	    		this.ANCRON_FRAME.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		    	this.ANCRON_FRAME.addWindowListener(new WindowAdapter() {
		    		     
					@Override
					public void windowClosing(WindowEvent e) {	
						ANCRON_FRAME.dispose();
						ANCRON_FRAME = null;
					}		  
		    	});
    		});
    	});
    	top_bar_middle.add(btnANCRON);
    	// The dev-only buttons below depend on bDEV at the moment this method runs.
    	if (this.bDEV) {
	    	ImageIcon iconANNODER = ImgTools.loadScaledImageIcon("DB_ico.png", 24, 24);
	    	JButton btnANNODER = new JButton("", iconANNODER);
	    	btnANNODER.setOpaque(true);
	    	btnANNODER.setFont(new Font("Arial",Font.BOLD,10));
	    	btnANNODER.setBackground( ANNEColors.COLOR_TRANSPARENT );
	    	btnANNODER.setOpaque(false);
	    	btnANNODER.setToolTipText("ANOODER - controller of worlds.");
	    	btnANNODER.addActionListener(e -> {
	    		if (this.ANNODER_FRAME != null) {
	    			this.ANNODER_FRAME.toFront();
	        		this.ANNODER_FRAME.requestFocus();
	    			return;
	    		}
	    		SwingUtilities.invokeLater(() -> {
	    			this.ANNODER_FRAME = new ANNODER_FRAME();
	    			this.ANNODER_FRAME.setLocation(0, 0);
		    		this.ANNODER_FRAME.setVisible(true);
		    		this.ANNODER_FRAME.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		    		// The main window fades out while the new frame fades in; closing reverses
		    		// both fades and disposes the frame once its fade-out completes.
		    		annimation.fadeOut(THIS);
		    		annimation.fadeIn(this.ANNODER_FRAME, () -> {
		    			System.out.println("ANNODER_FRAME INIT");		    			
		    		});		    		
			    	this.ANNODER_FRAME.addWindowListener(new WindowAdapter() {
			    		     
						@Override
						public void windowClosing(WindowEvent e) {
							ANNEGUI thisannegui = ANNEGUI.getInstance();
							annimation.fadeIn(thisannegui);
			    			annimation.fadeOut(ANNODER_FRAME, () -> {				    		
			    				ANNODER_FRAME.dispose();
			    				ANNODER_FRAME = null;
			    			});	
						}		  
			    	});
	    		});
	    	});
	    	top_bar_middle.add(btnANNODER);
    	}


    	if (this.bDEV) {
	    	JButton btnLocalNeurons = null;
	    	btnLocalNeurons = scatutils.localButton("");
	    
			btnLocalNeurons.setFont(new Font("Arial",Font.BOLD,10));
			btnLocalNeurons.setBackground( ANNEColors.COLOR_TRANSPARENT );
			btnLocalNeurons.setOpaque(false);
			btnLocalNeurons.addActionListener(e -> {
				if (LNE != null) {
	    			LNE.toFront();
	    			LNE.requestFocus();
	    			return;
	    		}
				// Reached only when no explorer is open, since an open one is focused instead.
				this.launchGhosts();
				
			});
	    	top_bar_middle.add(btnLocalNeurons);
    	}
    	
    	if (this.bDEV) {
	    	// ANNKH 
	    	ImageIcon iconANNKH = ImgTools.loadScaledImageIcon("ANNKH.png", 24, 24, ANNEColors.COLOR_WHITESMOKE);
	    	JButton btnANNKH = new JButton("", iconANNKH);
	    	btnANNKH.setOpaque(true);
	    	btnANNKH.setFont(new Font("Arial",Font.BOLD,10));
	    	btnANNKH.setBackground( ANNEColors.COLOR_TRANSPARENT );
	    	btnANNKH.setOpaque(false);
	    	btnANNKH.setToolTipText("ANNKH - Maker of neurons.");
	    	btnANNKH.addActionListener(e -> {		    	
	    		JAVAGUIUTILS.info(THIS, "coming soon", "ANNKH - maker of neurons");
	    	});
	    	top_bar_middle.add(btnANNKH);
    	}
    	/**
    	 * ANTOR
    	 */
    	ImageIcon iconANTOR = ImgTools.loadScaledImageIcon("ANTOR_white.png", 24, 24, ANNEColors.COLOR_BLACK);
    	JButtonWithBadge btnANTOR = new JButtonWithBadge("", iconANTOR, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_WHITESMOKE);
    	btnANTOR.setOpaque(true);
    	btnANTOR.setFont(new Font("Arial",Font.BOLD,10));
    	btnANTOR.setBackground( ANNEColors.COLOR_TRANSPARENT );
    	btnANTOR.setOpaque(false);
    	btnANTOR.setToolTipText("ANTOR - Secure & ecrypted file transfers");
    	btnANTOR.btn.addActionListener(e -> {
    		JAVAGUIUTILS.info(THIS, "TEST", "this will only show when you have an active ANTOR transfer");
    	});
    	btnANTOR.setVisible(false);
    	top_bar_middle.add( btnANTOR );
    	
    	
    	/**
    	 * ANNE FILE LIBRARY
    	 */
    	JButton btnANNEFILELIBRARY = null;    	
		ImageIcon iconAlexanndria = ImgTools.loadScaledImageIcon("alexanndria.png", 24, 24, ANNEColors.COLOR_WHITESMOKE);
		btnANNEFILELIBRARY = new JButton(iconAlexanndria);        
		btnANNEFILELIBRARY.setOpaque(true);
		btnANNEFILELIBRARY.setFont(new Font("Arial",Font.BOLD,10));
		btnANNEFILELIBRARY.setBackground( ANNEColors.COLOR_TRANSPARENT );
		btnANNEFILELIBRARY.setOpaque(false);
		btnANNEFILELIBRARY.setForeground( ANNEColors.COLOR_GREEN );
		// Opening the file library hides the main window, console and peers window on the event
		// thread; closing it shows them again, then runs cleanupClose before disposing the library
		// and clearing the field.
		btnANNEFILELIBRARY.addActionListener(e -> {
			if (this.ALEXANNDRIA_FRAME != null) {
      			this.ALEXANNDRIA_FRAME.toFront();
      			this.ALEXANNDRIA_FRAME.requestFocus();
      			return;
      		}
    		SwingUtilities.invokeLater(() -> {
	    		ALEXANNDRIA_FRAME = new ALEXANNDRIA_OBJ(this);
	    		ALEXANNDRIA_FRAME.setLocation(0, 0);
	    		ALEXANNDRIA_FRAME.setVisible(true);
	    		ALEXANNDRIA_FRAME.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		    	ALEXANNDRIA_FRAME.addWindowListener(new WindowAdapter() {		    		 
					@Override
					public void windowClosing(WindowEvent e) {					
						setVisible(true);
						if (peerConsole != null) {
							peerConsole.setVisible(true);
						}
						if (peersFrame != null) {
							peersFrame.setVisible(true);
						}						
						ALEXANNDRIA_FRAME.cleanupClose();
						ALEXANNDRIA_FRAME.dispose();
						ALEXANNDRIA_FRAME = null;						
					}		  
		    	});
		    	this.setVisible(false);
				if (peerConsole != null) {
					peerConsole.setVisible(false);
				}
				if (peersFrame != null) {
					peersFrame.setVisible(false);
				}
    		});
    	});
		top_bar_middle.add(btnANNEFILELIBRARY);
    	
    	// Keeps the preferred size at least 980 by 260: a resize to 900 by 200 sets 980 by 260.
    	// WIDTH_MAIN and HEIGHT_MAIN receive the actual new size even when it is below those
    	// limits.
    	this.addComponentListener(new ComponentAdapter() {			
			@Override
			public void componentResized(ComponentEvent e) {
				Dimension newSize = THIS.getSize();				
				if (newSize.width <  980) {
					if (newSize.height < 260) {
						THIS.setPreferredSize(new Dimension(980, 260));
						THIS.revalidate();
				        THIS.repaint();
					} else {
						THIS.setPreferredSize(new Dimension(980, newSize.height));
						THIS.revalidate();
				        THIS.repaint();
					}
				} else {
					if (newSize.height <  260) {
			        	THIS.setPreferredSize(new Dimension(newSize.width, 260));
			        	THIS.revalidate();
			        	THIS.repaint();
					}
				}
				THIS.WIDTH_MAIN = newSize.width;
				THIS.HEIGHT_MAIN = newSize.height;
			}
		});
    	
    	ImageIcon annecoin = ImgTools.loadScaledImageIcon("annecoin.png", 24, 24);
    	this.annecoinBtn = new JButton("", annecoin);
    	annecoinBtn.setFont(new Font("Arial", Font.BOLD, 12));
    	annecoinBtn.setBackground( ANNEColors.COLOR_TRANSPARENT );
    	swingutils.setAllSizes(annecoinBtn, new Dimension(36,36));
    	annecoinBtn.setOpaque(false);
    	// Runs on the event thread: an open wallet is focused, otherwise a new one is created with
    	// the main window's size and position. DO_NOTHING_ON_CLOSE leaves closing to the listener,
    	// which fades the main window back in and, once the wallet's fade-out ends, disposes it
    	// and clears both references including the static ANNEWallet.instance.
    	annecoinBtn.addActionListener(e -> {
    		SwingUtilities.invokeLater(() -> {
	    		if (this.ANNEWALLET != null) {
	    			this.ANNEWALLET.toFront();
	    			this.ANNEWALLET.requestFocus();
	    			return;
	    		}
	    		this.ANNEWALLET = new ANNEWallet(this, this.getWidth(), this.getHeight(), this.getX(), this.getY());
	    		annimation.fadeOut(THIS);
    		    ANNEWALLET.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    		    // Final local copy so the fade-in callback calls init on this wallet even if the
    		    // field changes before the callback runs.
    		    ANNEWallet AW = this.ANNEWALLET;
    		    annimation.fadeIn(this.ANNEWALLET, () -> {
    		    	AW.init();
    		    });		    		
    	    	this.ANNEWALLET.addWindowListener(new WindowAdapter() {
    	    		     
    					@Override
    					public void windowClosing(WindowEvent e) {
    						ANNEGUI thisannegui = ANNEGUI.getInstance();
    						annimation.fadeIn(thisannegui);
        					annimation.fadeOut(ANNEWALLET, () -> {
            					ANNEWALLET.dispose();
            					ANNEWALLET = null;
            					ANNEWallet.instance = null;
            				});
    					}		  
    		    });
	    	});
    	});
    	top_bar_middle.add(annecoinBtn);
    	    	
        launchMenu = new JMenu("launch");
        Icon launchIcon = IconFontSwing.buildIcon(FontAwesome.EXTERNAL_LINK, 24f, ANNEColors.COLOR_WHITESMOKE);
        launchMenu.setIcon( launchIcon );
        launchMenu.setToolTipText("Activate different logs here runtime.");
        launchMenu.setForeground( ANNEColors.COLOR_WHITESMOKE  );
        
        launchMenu.setFont(new Font("Arial",Font.BOLD, 14));
        launchMenu.setLayout(new BorderLayout());

        createLaunchMenu(launchMenu);

        // Created empty; preloadAnnouncements fills it and makes it visible.
        this.announcementJM = new JMenu();
        announcementJM.setFont(new Font("Arial",Font.BOLD, 14));
        announcementJM.setBackground( ANNEColors.COLOR_TRANSPARENT );
        announcementJM.setForeground( ANNEColors.COLOR_WHITESMOKE );
        announcementJM.setOpaque(false);
        
        Icon infoIcon = IconFontSwing.buildIcon(GoogleMaterialDesignIcons.INFO, 24f, ANNEColors.COLOR_WHITESMOKE);        
        announcementJM.setIcon( infoIcon );
        announcementJM.setToolTipText("Sytem announcements will show here.");
        this.top_bar_farright.add(announcementJM);
        
        // Settings sit between announcements and launch on the far-right bar because of the order
        // of these adds.
        this.initSettingsMenu();
        
        this.top_bar_farright.add(launchMenu);
        getContentPane().validate(); 
        
    }
    public void refreshGhostExplorer() {
    	CDEBUG.printf(CDEBUG.BLUE, "refreshGhostExplorer");
    	this.launchGhosts();
    }
    
    /**
     * Disposes any open explorer and creates a new one over the main window on the event thread,
     * so refreshGhostExplorer amounts to a full rebuild.
     */
    public void launchGhosts() {
    	CDEBUG.printf(CDEBUG.BLUE, "launch ghosts");
    	final ANNEGUI THIS = this;
		SwingUtilities.invokeLater(() -> {			
			if (LNE != null) {
				LNE.dispose();				
			}
			LNE = null;
			LNE = new GhostExplorer(THIS, THIS.getWidth(), THIS.getHeight());
			LNE.setLocation(THIS.getX(), THIS.getY());
			LNE.setVisible(true);
			LNE.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			LNE.addWindowListener(new WindowAdapter() {
				
				@Override
				public void windowClosing(WindowEvent e) {
					LNE.dispose();
					LNE = null;
				}
			});				
		});
    }
    
    /**
     * Closes the wallet from code without the fade-out its close handler uses: the main window is
     * brought forward, the wallet button re-enabled and the wallet disposed. ANNEWALLET is
     * dereferenced, so a wallet must be open.
     */
    public void ANNEWALLET_forceClose() {
    	ANNEGUI thisannegui = ANNEGUI.getInstance();
    	thisannegui.toFront();
    	thisannegui.requestFocus();
    	annecoinBtn.setEnabled(true);
    	annecoinBtn.repaint();
    	annimation.fadeIn(thisannegui);
    	ANNEWALLET.dispose();
    	ANNEWALLET = null;
    }
    
    /**
     * Creates the 'launch' menu
     * @param launchMenu The menu to add items to
     */
    private void createLaunchMenu(JMenu launchMenu) {
        // Each item opens a path of the local web UI through openWebUi, except the config item,
        // which opens the config viewer; the Annex/Feelz item is added disabled.
        JMenuItem openApiButton = new JMenuItem("API", IconFontSwing.buildIcon(FontAwesome.BOOK, 18f, this.iconColor));
        JMenuItem openHypergraph = new JMenuItem("Hypergraph/Wallet", IconFontSwing.buildIcon(FontAwesome.CONNECTDEVELOP, 18f, this.iconColor));
        JMenuItem openAnnexFeelz = new JMenuItem("Annex/Feelz app", IconFontSwing.buildIcon(FontAwesome.HEART, 18f, this.iconColor));
        openAnnexFeelz.setEnabled(false);
        JMenuItem openBlocksExplorer = new JMenuItem("Blocks Explorer", IconFontSwing.buildIcon(FontAwesome.SQUARE, 18f, this.iconColor));
        JMenuItem openAON = new JMenuItem("AON", IconFontSwing.buildIcon(FontAwesome.EYE, 18f, this.iconColor));
        JMenuItem openNUMINER = new JMenuItem("NUMINER", IconFontSwing.buildIcon(FontAwesome.LOCK, 18f, this.iconColor));
        JMenuItem roadmap = new JMenuItem("Roadmap", IconFontSwing.buildIcon(FontAwesome.MAP, 18f, this.iconColor));

        JMenuItem editConfButton = new JMenuItem("annode config", IconFontSwing.buildIcon(FontAwesome.PENCIL, 18f, this.iconColor));

        launchMenu.add( editConfButton );
        
        launchMenu.add( openApiButton );
        launchMenu.add( openHypergraph );
        launchMenu.add( openAnnexFeelz );
        launchMenu.add( openBlocksExplorer );
        launchMenu.add( openAON );
        launchMenu.add( openNUMINER );
        
        openApiButton.addActionListener(e -> openWebUi("/api-doc"));
        openHypergraph.addActionListener(e -> openWebUi("/ANNE.html"));
        openAnnexFeelz.addActionListener(e -> openWebUi("/annex.html"));
        openBlocksExplorer.addActionListener(e -> openWebUi("/blockexplorer.html"));
        openAON.addActionListener(e -> openWebUi("/aon.html"));
        openNUMINER.addActionListener(e -> openWebUi("/aon.html?page=numiner"));
        roadmap.addActionListener(e -> openWebUi("/roadmap.html"));
        editConfButton.addActionListener(e -> {
            editConf();
        });

    }
    
    public void turnOffDMPopups() {
    	System.out.println("TODO: let the user from a DM to change this setting if they are annoyed.");
    }

    /**
     * Builds a new settings menu and adds it to the far-right bar, then sets settingsInit. Stored
     * preferences are applied while the menu is built, so this also sets MASTER_SOUND_FLAG,
     * bAUDOLAUNCHDMS and the log flags on the network parameters. Each call adds another menu,
     * which is why addNewPeer checks settingsInit first.
     */
    public void initSettingsMenu() {
    	
        Icon ico = IconFontSwing.buildIcon(GoogleMaterialDesignIcons.SETTINGS, 24f, ANNEColors.COLOR_WHITESMOKE);        
        settingsMenu = new JMenu();
        settingsMenu.setIcon( ico );
        settingsMenu.setToolTipText("Activate different logs here runtime.");
        this.top_bar_farright.add(settingsMenu);
        
        JMenu appPrefs = new JMenu("app prefs");
        appPrefs.setFont(new Font("Arial",Font.BOLD, 14));
        appPrefs.setBackground(ANNEColors.COLOR_WHITESMOKE);
        appPrefs.setForeground(ANNEColors.COLOR_BLACK);
        appPrefs.setOpaque(true);
        
        JCheckBoxMenuItem appSounds = new JCheckBoxMenuItem("master control: app sounds");
        // A missing preference keeps the current flag; otherwise parseBoolean decides, so any
        // value other than true, ignoring case, turns sounds off.
        String sprefX = GUI_PREFS.getPref("annode_sounds");
        if (sprefX != null) {
        	this.MASTER_SOUND_FLAG = Boolean.parseBoolean(sprefX);
        }		
        if (this.MASTER_SOUND_FLAG) {
        	appSounds.setSelected(true);
        } else {
        	appSounds.setSelected(false);
        }
        // Each toggle saves the preference as true or false and updates MASTER_SOUND_FLAG to
        // match.
        appSounds.addActionListener(e -> {			
			if (appSounds.isSelected() == true) {
				GUI_PREFS.setPref("annode_sounds", "true");
				playMp3("click");
				MASTER_SOUND_FLAG = true;
			} else {
				GUI_PREFS.setPref("annode_sounds", "false");
				MASTER_SOUND_FLAG = false;
			}
		});
        
        appPrefs.add(appSounds);

        JCheckBoxMenuItem acceptDMs = new JCheckBoxMenuItem("allow DM popup invites");
        String spref = GUI_PREFS.getPref("dm_popup_invites_ok");
        if (spref != null) {
        	this.bAUDOLAUNCHDMS = Boolean.parseBoolean(spref);
        }		
        if (this.bAUDOLAUNCHDMS) {
        	acceptDMs.setSelected(true);
        } else {
        	acceptDMs.setSelected(false);
        }
        appPrefs.add(acceptDMs);
        settingsMenu.add(appPrefs);
        
        acceptDMs.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (acceptDMs.isSelected() == true) {
					GUI_PREFS.setPref("dm_popup_invites_ok", "true");
					a2aFileHelper.playSound("cable_notify.mp3");
					ANNEGUI.this.bAUDOLAUNCHDMS = true;
				} else {
					GUI_PREFS.setPref("dm_popup_invites_ok", "false");
					ANNEGUI.this.bAUDOLAUNCHDMS = false;
				}
			}
		});
        
        JMenuItem sleepThisNode = new JMenuItem("zzz sleep this node");
        sleepThisNode.setBackground(ANNEColors.COLOR_BLACK);
        sleepThisNode.setForeground(ANNEColors.COLOR_TEIL);
        sleepThisNode.setFont(new Font("Arial",Font.BOLD, 11));
        sleepThisNode.setOpaque(false);
        // A node going to sleep first sends the I-am-asleep signal; then toggleSleepMode flips the
        // state, and its return value picks the item text, wake up! while sleeping and zzz
        // otherwise.
        sleepThisNode.addActionListener(e -> {        	         	        	
        	if (BPI.isSleep() == false) {
        		logger.info("gui invoked force sleep mode.");
	        	Peers.sendIamASLEEP_Signal();
        	} else {
        		logger.info("gui invoked wake up!");
        	}
    		
    		Boolean isSleeping = BPI.toggleSleepMode();
    		if (isSleeping) {
    			sleepThisNode.setText("wake up!");
    			sleepThisNode.setBackground(ANNEColors.COLOR_TEIL);
    			sleepThisNode.setForeground(ANNEColors.COLOR_BLACK);
    			sleepThisNode.repaint();
    		} else {
    			sleepThisNode.setForeground(ANNEColors.COLOR_TEIL);
    			sleepThisNode.setText("zzz");
    			sleepThisNode.repaint();
    		}    		    		
        });
        
        settingsMenu.add(sleepThisNode);
        
        JMenuItem RAMusage = new JMenuItem("toggle RAM usage display");
        RAMusage.setFont(new Font("Arial",Font.BOLD, 14));
        RAMusage.setForeground(ANNEColors.COLOR_WHITESMOKE);
        RAMusage.setOpaque(false);
        RAMusage.setIcon( IconFontSwing.buildIcon(GoogleMaterialDesignIcons.MEMORY, 24f, ANNEColors.COLOR_WHITESMOKE) );
        RAMusage.setToolTipText("Clear the display and refresh pop off buttons if stuck");
        // Adds or removes the RAM widget on the left toolbar and tints the icon green while it is
        // shown; removing it nulls AMEM, which stops updateLoop refreshing it.
        RAMusage.addActionListener(e -> {
            if (AMEM == null) {
            	AMEM = new ANNEMemoryUsage();
            	this.top_bar_left.add(AMEM);
            	AMEM.setVisible(true);
            	this.top_bar_left.revalidate();
            	this.top_bar_left.repaint();
            	RAMusage.setIcon( IconFontSwing.buildIcon(GoogleMaterialDesignIcons.MEMORY, 24f, ANNEColors.COLOR_GREEN) );
            	RAMusage.repaint();
            } else {
            	this.top_bar_left.remove(AMEM);
            	this.top_bar_left.revalidate();
            	this.top_bar_left.repaint();
            	AMEM = null;
            	RAMusage.setIcon( IconFontSwing.buildIcon(GoogleMaterialDesignIcons.MEMORY, 24f, ANNEColors.COLOR_WHITESMOKE) );
            	RAMusage.repaint();
            }            
        });
        
        settingsMenu.add(RAMusage);
        
        
        JMenuItem clearText = new JMenuItem("clear display text");
        clearText.setFont(new Font("Arial",Font.BOLD, 14));
        clearText.setForeground(ANNEColors.COLOR_WHITESMOKE);
        clearText.setOpaque(false);
        clearText.setIcon( IconFontSwing.buildIcon(GoogleMaterialDesignIcons.ALARM_OFF, 24f, ANNEColors.COLOR_WHITESMOKE) );
        clearText.setToolTipText("Clear the display and refresh pop off buttons if stuck");
        // Empties the text area and makes both pop-off buttons visible again.
        clearText.addActionListener(e -> {
            textArea.setText("");
            popOff1Button.setVisible(true);
        	 popOff10Button.setVisible(true);
        });
        
        settingsMenu.add(clearText);
        
        JMenu logsMenu = new JMenu("logs");        
        settingsMenu.add(logsMenu);
        
        // Each name gets a checkbox whose state comes from GUI_PREFS: with no stored value the
        // current flag on the network parameters is shown, and with a stored value the flag is set
        // from it, on only for true in any letter case, so TRUE turns the log on and yes turns it
        // off.
        String[] logs = { "ANNEL1Log","altdatalog" , "altdata", "scatlog","ramlog","blocklog", "ipchglog", "splog", "ancronlog",  "blclog", "numinerlog", "sm_payout_gui_prints", "antorlog"};
        Boolean logon = true;
        Boolean noGuiPref = true;
        String val = null;
        for (String s : logs) {
        	JCheckBoxMenuItem logfile = new JCheckBoxMenuItem(s);
        	logfile.setSelected(false);
        	val = GUI_PREFS.getPref(s);
        	logon = true;
        	noGuiPref = true;
        	if (val == null) {
        		logon = false;
        		noGuiPref = true;
        	} else {
        		noGuiPref = false;
        		if (val.toLowerCase().equals("true")) {
        			logon = true;
        		} else {
        			logon = false;
        		}
        	}
        	if (noGuiPref == true) {
        		if (s.equals("ANNEL1Log")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWANNEL1LOG;
	    		} else if (s.equals("socketslog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWSOCKETSLOG;
	    		} else if (s.equals("altdatalog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWALTDATALOG;
	    		} else if (s.equals("scatlog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWSCATLOG;
	    		} else if (s.equals("ramlog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWRAMLOG;
	    		} else if (s.equals("blocklog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWBLOCKLOG;
	    		} else if (s.equals("ipchglog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWIPLOG;
	    		} else if (s.equals("splog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWSPLOG;
	    		} else if (s.equals("ancronlog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWANCRONLOG;	    			
	    		} else if (s.equals("blclog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWBLCLOG;	    			
	    		} else if (s.equals("numinerlog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWNUMINERLOG;
	    		} else if (s.equals("sm_payout_gui_prints")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWSMPAYOUTPRINT;
	    		} else if (s.equals("antorlog")) {
	    			logon = NetworkParametersAnneBase.getInstance().bSHOWANTORLOG;
	    		}
        	} else {        		
        		if (s.equals("ANNEL1Log")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWANNEL1LOG = logon;
	    		} else if (s.equals("socketslog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWSOCKETSLOG = logon;
	    		} else if (s.equals("altdatalog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWALTDATALOG = logon;
	    		} else if (s.equals("scatlog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWSCATLOG = logon;
	    		} else if (s.equals("ramlog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWRAMLOG = logon;
	    		} else if (s.equals("blocklog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWBLOCKLOG = logon;
	    		} else if (s.equals("ipchglog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWIPLOG = logon;
	    		} else if (s.equals("splog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWSPLOG = logon;
	    		} else if (s.equals("ancronlog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWANCRONLOG = logon;
	    		}else if (s.equals("blclog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWBLCLOG = logon;	    			
	    		}else if (s.equals("numinerlog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWNUMINERLOG = logon;
	    		} else if (s.equals("sm_payout_gui_prints")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWSMPAYOUTPRINT = logon;
	    		} else if (s.equals("antorlog")) {
	    			NetworkParametersAnneBase.getInstance().bSHOWANTORLOG = logon;
	    		}        		
        	}
        	logfile.setSelected(logon);
        	logfile.putClientProperty("ID", s);
        	logsMenu.add(logfile);        	
        	// A click saves the new state under the item's name and sets the matching
        	// network-parameter flag.
        	logfile.addActionListener(new ActionListener() {			
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
    				if (menuItem == null) return;
    				Boolean logOn = menuItem.isSelected();
    				menuItem.setSelected(logOn);
    				
    				// Retrieve the ID from the menu item's client property
    				String name = (String) menuItem.getClientProperty("ID");
    				if (name == "ANNEL1Log") {
    					GUI_PREFS.setPref("ANNEL1Log", logOn.toString());
    					NetworkParametersAnneBase.getInstance().bSHOWANNEL1LOG = logOn;
	    			} else if (name == "socketslog") {
	    				GUI_PREFS.setPref("socketslog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWSOCKETSLOG = logOn;
	    			} else  if (name == "scatlog") {
	    				GUI_PREFS.setPref("scatlog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWSCATLOG = logOn;
	    			} else if (name == "ramlog") {
	    				GUI_PREFS.setPref("ramlog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWRAMLOG = logOn;
	    			} else if (name == "blocklog") {
	    				GUI_PREFS.setPref("blocklog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWBLOCKLOG = logOn;
	    			} else if (name == "ipchglog") {
	    				GUI_PREFS.setPref("ipchglog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWIPLOG = logOn;
	    			} else if (name == "splog") {
	    				GUI_PREFS.setPref("splog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWSPLOG = logOn;
	    			} else if (name == "ancronlog") {
	    				GUI_PREFS.setPref("ancronlog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWANCRONLOG = logOn;
	    			}else if (s.equals("sm_payout_gui_prints")) {
	    				GUI_PREFS.setPref("sm_payout_gui_prints", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWSMPAYOUTPRINT = logOn;
	    			} else if (name == "altdatalog") {
	    				GUI_PREFS.setPref("altdatalog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWALTDATALOG = logOn;
	    			} else if (name == "blclog") {
	    				GUI_PREFS.setPref("blclog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWBLCLOG = logOn;
	    			} else if (name == "numinerlog") {
	    				GUI_PREFS.setPref("numinerlog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWNUMINERLOG = logOn;
	    			} else if (name == "antorlog") {
	    				GUI_PREFS.setPref("antorlog", logOn.toString());
	    				NetworkParametersAnneBase.getInstance().bSHOWANTORLOG = logOn;
	    			}
    			}
        	});
        }
        
        settingsMenu.add(new JSeparator());
        // Saved as YES or NO under autoSyncRecover and pushed to the network parameters; the
        // initial check state comes from the network parameters, not from the saved preference.
        this.autoSYNCRECOVER_viaAlgo = new JCheckBoxMenuItem("auto sync recover");
        this.autoSYNCRECOVER_viaAlgo.setSelected(false);
        settingsMenu.add( this.autoSYNCRECOVER_viaAlgo );
        autoSYNCRECOVER_viaAlgo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
				if (menuItem == null) return;
				Boolean logOn = menuItem.isSelected();
				menuItem.setSelected(logOn);
				String save = "NO";
				if (logOn == true) {
					save = "YES";
				}
				GUI_PREFS.setPref("autoSyncRecover", save);				
				NetworkParametersAnneBase.getInstance().setAUTOSYNCRECOVERSETTING(logOn);
			}
       });
       if (NetworkParametersAnneBase.getInstance().getAUTOSYNCRECOVERSETTING()) {
    	   autoSYNCRECOVER_viaAlgo.setSelected(true);
       }
       
	   settingsMenu.add(new JSeparator());
        // NUDGE
        JMenuItem nudge = new JMenuItem("nudge");
        nudge.setToolTipText("reset some key RAM vars to try and nudge your node without the more severe popoff");
        nudge.setFont(new Font("Arial",Font.BOLD, 15));
        nudge.setBackground(ANNEColors.COLOR_BLACK);
        nudge.setForeground(ANNEColors.COLOR_YELLOW);
        nudge.setOpaque(true);
        // Clears the sync-recovery prompt and target before calling the processor's nudge.
        nudge.addActionListener(e -> {
        	this.deActivateSyncRecovery();
				BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
				bpi.nudge();													
		});
        
        settingsMenu.add(nudge);
        
        JMenuItem popOff1Menu = new JMenuItem("pop off 1 block");
        popOff1Menu.setFont(new Font("Arial",Font.BOLD, 15));
        popOff1Menu.setBackground(ANNEColors.COLOR_RED);
        popOff1Menu.setForeground(ANNEColors.COLOR_WHITESMOKE);
        popOff1Menu.setOpaque(true);
        // Same sequence as the toolbar pop buttons: popPrep, then the pop and the prompt reset as
        // a later event.
        popOff1Menu.addActionListener(e -> {
    		if (popPrep() == false) return;
    		SwingUtilities.invokeLater(() -> {
	    		popOff(1);	    			
	    		deActivateSyncRecovery();
    		});
        });
        
        settingsMenu.add(popOff1Menu);
        
        JMenuItem popOff10Menu = new JMenuItem("pop off 10 block");
        popOff10Menu.setFont(new Font("Arial",Font.BOLD, 15));
        popOff10Menu.setBackground(ANNEColors.COLOR_RED);
        popOff10Menu.setForeground(ANNEColors.COLOR_WHITESMOKE);
        popOff10Menu.setOpaque(true);
        popOff10Menu.addActionListener(e -> {
        	if (popPrep() == false) return;
    		SwingUtilities.invokeLater(() -> {
	    		popOff(10);
	    		deActivateSyncRecovery();
       		});
        });
        
        settingsMenu.add(popOff10Menu);
        
        JMenuItem algoOption = new JMenuItem("SET TRUST WEIGHTS");
        algoOption.setFont(new Font("Arial",Font.BOLD, 15));
        algoOption.setBackground(ANNEColors.COLOR_GREEN);
        algoOption.setForeground(ANNEColors.COLOR_BLACK);
        algoOption.setOpaque(true);
        // Opens a new AlgoSliders window on each click, disposed when it closes.
        algoOption.addActionListener(e -> {

        	SwingUtilities.invokeLater(() -> {
        		
        		  AlgoSliders aglosliders = new AlgoSliders(this);
        		  
        		  aglosliders.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                  // Show the window
        		  aglosliders.setVisible(true);
        		  aglosliders.addWindowListener(new WindowAdapter() {
     				public void windowClosing(WindowEvent e) {    					
     					aglosliders.dispose();
     				}		  
     			  });
        		  
        	});
        });
        
        settingsMenu.add(algoOption);

    	
        settingsMenu.add(new JSeparator());
        
        
    	JMenuItem reboot_experiment = new JMenuItem("REBOOT (test)");
        reboot_experiment.setFont(new Font("Arial",Font.BOLD, 15));
        reboot_experiment.setBackground(ANNEColors.COLOR_RED);
        reboot_experiment.setForeground(ANNEColors.COLOR_WHITESMOKE);
        reboot_experiment.setOpaque(true);
        reboot_experiment.addActionListener(e -> {
        	this.reboot();
		});        
        settingsMenu.add(reboot_experiment);
        
        settingsMenu.repaint();
        this.settingsInit = true;
    }
    /**
     * Title with the configured network name added, in the form program [network] version [os]
     * [jar], which saveTitle does not contain.
     */
    private void setTitle2() {
        String networkName = ANNE.getPropertyService().getString(Props.NETWORK_NAME);
        String jar = "";
        if (ANTORUS.isJar()) {
        	jar = "jar";
        } else {
        	jar = "IDE";
        }
        String os = "";
        if (ANTORUS.isWindows()) {
        	os = "windows";
        } else {
        	os = "non-windows";
        }
        setTitle( programName + " [" + networkName + "]  " + version+" ["+os+"] [" + jar+ "]");
    }

    /**
     * Sets the window and tray icon title
     */
    private void updateTitle() {
        // The window title is set later on the event thread, while the tray tooltip gets the
        // network name appended right away.
        String networkName = ANNE.getPropertyService().getString(Props.NETWORK_NAME);

        SwingUtilities.invokeLater(() -> {setTitle2();});
        if (trayIcon != null) {
            trayIcon.setToolTip(trayIcon.getToolTip() + " " + networkName);
        }
    }

    /**
     * Called when ANNE application has been stopped
     */
    private void onANNEStopped() {
        // Marks the title and tray tooltip with (STOPPED); the title change is queued on the event
        // thread.
        SwingUtilities.invokeLater(() -> setTitle(getTitle() + " (STOPPED)"));
        if (trayIcon != null) {
            trayIcon.setToolTip(trayIcon.getToolTip() + " (STOPPED)");
        }
    }

    
    /**
     * Send Java output to text area
     * @param textArea Text area control to append output
     */
    private void sendJavaOutputToTextArea(JTextArea textArea) {
        // Java sends log output to standard err, so we capture that
        System.setErr(new PrintStream(new TextAreaOutputStream(textArea, System.err)));
        
    }

    /**
     * Show message in a popup
     * @param message The message to show
     */
    private void showMessage(String message) {
        // Runs on the event thread; the message first goes to System.err, which after the redirect
        // also appends it to the text area, and is then shown in a dialog.
        SwingUtilities.invokeLater(() -> {
            System.err.println("Showing message: " + message);
            JOptionPane.showMessageDialog(ANNEGUI.this, message, "ANNODE Message", JOptionPane.OK_OPTION);
        });
    }

    /**
     * Tee installed as the new System.err: bytes are buffered until the buffer holds a newline,
     * then the whole buffer goes to the original stream and, on the event thread, to the text
     * area.
     */
    private static class TextAreaOutputStream extends OutputStream {
        
    	private final JTextArea textArea;
        private final PrintStream actualOutput;
        /**
         * Used only through the PrintStream built in sendJavaOutputToTextArea, whose write methods
         * synchronize on that stream.
         */
        private StringBuilder lineBuilder = new StringBuilder();
        private TextAreaOutputStream(JTextArea textArea, PrintStream actualOutput) {
            this.textArea = textArea;
            this.actualOutput = actualOutput;
        }
        /**
         * A single byte is decoded on its own with the default charset before being buffered.
         */
        @Override
        public void write(int b) {
            // Appending on every character may be slow, so we accumulate in a line builder
            writeString(new String(new byte[] {(byte)b}));
        }
        @Override
        public void write(byte[] b) {
            writeString(new String(b));
        }
        @Override
        public void write(byte[] b, int off, int len) {
            writeString(new String(b, off, len));
        }
        /**
         * The flush happens as soon as any newline is present, so text after it goes out in the
         * same chunk: writing abc, then de, a newline and f sends all of it at once and leaves the
         * buffer empty.
         */
        private void writeString(String string) {
            lineBuilder.append(string);
            String line = lineBuilder.toString();
            if (line.contains("\n")) {
                actualOutput.print(line);
                if (textArea != null) {
                    // line is a new String for each flush, so the queued append sees exactly this
                    // chunk even after the buffer has been cleared.
                    SwingUtilities.invokeLater(() -> textArea.append(line));
                }
                lineBuilder.delete(0, lineBuilder.length());
            }
        }
    }

}
