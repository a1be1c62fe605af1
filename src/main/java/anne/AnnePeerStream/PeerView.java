/*
 * Shows one network peer as a Swing panel of seventeen stacked rows. The rows are a nick row, a
 * debug row, a remote admin row and an action row, then labeled data rows for nid, quality, mode,
 * connection states, heights, common block, future top, timing, version and blacklist state, and
 * last a tag list. The constructor builds every row in order and wires buttons that act on the
 * peer, which is mostly looked up again by UID through Peers at click time, with network work
 * pushed onto new threads. Other code then pushes fresh state in through the refresh and update
 * methods, which recolor rows by comparing the peer's values with the local chain, and refreshEq
 * colors the compare column from a PeerEQ snapshot. The remote admin methods build signed
 * remoteAdminRequest JSON messages, and checkRemoteRights must get a good answer before the
 * buttons that call them appear.
 */
package anne.AnnePeerStream;

import anne.ANNE;
import anne.ANNEGUI;
import anne.BlockchainProcessorImpl;
import anne.LiveBlockCandidates;
import anne.gui.GUI_PREFS;
import anne.gui.JAVAGUIUTILS;
import anne.gui.JPanel2ColRow;
import anne.gui.JPanel3ColRow;
import anne.gui.JPanel4ColRow;
import anne.gui.swingutils;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.peer.Peer;
import anne.peer.Peer.State;
import anne.peer.PeerEQ;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.HelperFuncts;

import annej.crypto.AnneCrypto;

import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Each instance is tied to one peer only through UID. The Peer object is not kept in a field, so
 * most handlers call Peers.getPeerByPeerUID(UID) again, and several treat a null result by asking
 * the parent to remove this view.
 */
public class PeerView extends JPanel
{
	/**
	 * Data rows created in the constructor. If the constructor returns early, every row after that
	 * point stays null, which is why refreshIn, refreshEq, updateTags and others test for null
	 * before touching them.
	 */
	private PeerDataRow annode_nid = null;
	private PeerDataRow annode_mode = null;
	private PeerDataRow inbound_state = null;
	private PeerDataRow outbound_state = null;
	private PeerDataRow blockchainHeight = null;
	private PeerDataRow commonBlockId = null;
	private PeerDataRow commonBlockHeight = null;
	private PeerDataRow futureTop = null;
	
	private PeerDataBarRow quality = null;
	private PeerDataRow secs_since_lastblock = null;
	private PeerDataRow version = null;
	private PeerDataRow blacklisted = null;
	
	/**
	 * Added as the last grid row. It is null when the constructor stops early, and updateTags
	 * checks for that.
	 */
	private TagList taglist = null;
	/**
	 * Taken from the constructor argument, or from ANNE.getBlockchainProcessor() when that
	 * argument is null. The sync button, updateLastKnownCommons and forceUpdateExchangeInfo read
	 * it.
	 */
	private BlockchainProcessorImpl BPI = null;
	
	public Boolean activateAdmin = false;
	
	/**
	 * Key for Peers.getPeerByPeerUID; the parent also removes views by this value through
	 * removePeerByUID.
	 */
	public int UID;
    public int getUID() { return UID; }
	

	
	/**
	 * The owning list. This view uses it to reach the main window, to call refreshXofY after state
	 * rows change, and to remove itself through removeChild or removePeerByUID.
	 */
	public PeersView parentPtr = null;
	public JButton check_remotable = null;
	/**
	 * Set true only after a good rights check, so later calls to checkRemoteRights return at once.
	 * A failed or unanswered check leaves it false, which allows another try.
	 */
	public Boolean checkedRights = false;
	public JButton peeraddrBtn = null;
	public JTextField nicklbl = null;
	private JPanel2ColRow remoteAdminPanel = null;
	private JLabel remoteLbl = null;
	private JPanel other = null;
	
	/**
	 * Width given by the parent at construction.
	 */
	public int _w = 0;
	public int retardedJavaW = 120;
	public int nicklblMaxW = 120; //just a magic number
	public int retardedTotalJavaW = 440;
	
	
	public JLabel clocktime = null;
	public JButton heartbtn = null;
	/**
	 * Mirrors the GUI preference stored under heart_ plus the peer's nid string. The heart button
	 * flips it and writes yes or no back.
	 */
	public Boolean bISFAVORITE = false;
	public JButton nickSYNCTO = null;
	public JButton btn_sleep = null;
	public ANNEGUI annegui = null;
	public JButton debugbtn = null;
	public JButton fullAudit = null;
	/**
	 * Holds the last lkh value passed to refreshLastKnownHeight.
	 */
	public int lkh = 0;
	/**
	 * The open audit window, or null. doFullAudit replaces it, its close listener sets it back to
	 * null, and auditReqApproval only acts while it is non-null.
	 */
	public FullNidAuditJF fna = null;
	/**
	 * doFullAudit refuses to open a window while this is true. updateFullAuditOver resets it from
	 * the audit window's close listener.
	 */
	public Boolean bDOINGFULLAUDIT = false;
	
	public Boolean use_height_zero = false;
	
	/**
	 * In this class only updateSleeping changes this value. The sleep button asks for the opposite
	 * of it, so the button follows the last state reported back for the peer, not the last click.
	 */
	public Boolean SLEEPING = false;
	
    /**
     * Builds all rows in a fixed order. If the peer is already gone, the parent is asked to drop
     * the view and nothing is built. If no blockchain processor can be found, building stops after
     * the blockchainHeight row.
     */
    public PeerView(PeersView parentPtr, int UID, BlockchainProcessorImpl BPI, int _w)
    {
    	this._w = _w;
    	
        this.parentPtr = parentPtr;
        
        // Seventeen rows match the seventeen add calls below: nick, debug, remote admin, actions,
        // twelve data rows and the tag list. GridLayout places them by add order, so moving an add
        // call moves its row.
        setLayout(new GridLayout(17, 1));
        setOpaque(false);
        
        
        this.BPI = BPI;
        this.UID = UID;
        
        // A peer that vanished between listing and construction gets its view removed by UID. The
        // view stays empty, and all fields keep their null defaults.
        Peer peer = Peers.getPeerByPeerUID(this.UID);
        if (peer == null)
        {
        	parentPtr.removePeerByUID(this.UID);
        	return;
        }
        
        //remote admin panel
        remoteAdminPanel = new JPanel2ColRow();
		
		// The remote admin row is 440 wide: this 220 label, then 120 for the rights button or the
		// not activated label, then 100 for prefs.
		remoteLbl = new JLabel("");
		remoteLbl.setVisible(true);
		remoteLbl.setFont(new Font("Arial", Font.BOLD, 12));
		remoteLbl.setBackground(ANNEColors.COLOR_MATTE);
		remoteLbl.setForeground(ANNEColors.COLOR_WHITESMOKE);
		remoteLbl.setText("remote admin");
		remoteLbl.setSize(new Dimension(220, 30));
		remoteLbl.setPreferredSize(new Dimension(220, 30));
		remoteLbl.setMaximumSize(new Dimension(220, 30));
		remoteLbl.setHorizontalAlignment(SwingConstants.CENTER);
		remoteLbl.setOpaque(true);
		remoteLbl.setVisible(true);
		remoteAdminPanel.add(remoteLbl);
		
		// Remote admin controls exist only when the ADMIN_ENABLED property is true. Otherwise
		// check_remotable stays null and a gray not activated label takes its cell.
		if(ANNE.getPropertyService().getBoolean(Props.ADMIN_ENABLED))
		{
		
			check_remotable = new JButton("chk rights", IconFontSwing.buildIcon(FontAwesome.TERMINAL, 16, ANNEColors.COLOR_YELLOW));
			
			check_remotable.setBackground(ANNEColors.COLOR_MATTE);
			check_remotable.setForeground(ANNEColors.COLOR_YELLOW);
			check_remotable.setFont(new Font("Arial", Font.BOLD, 10));
			
			check_remotable.setSize(new Dimension(120, 30));
			check_remotable.setPreferredSize(new Dimension(120, 30));
			check_remotable.setMaximumSize(new Dimension(120, 30));
			check_remotable.setHorizontalAlignment(SwingConstants.CENTER);
			check_remotable.setOpaque(true);
			remoteAdminPanel.add(check_remotable);
			
			check_remotable.addActionListener(e -> 
			{
				// checkRemoteRights does a blocking send, so it runs off the event thread. That
				// method hands its GUI changes back through invokeLater.
				new Thread(() -> checkRemoteRights()).start();
			});
			
		}
		else
		{
			JLabel notactivated = new JLabel("");
			notactivated.setVisible(true);
			notactivated.setFont(new Font("Arial", Font.BOLD, 12));
			notactivated.setBackground(ANNEColors.COLOR_GRAY);
			notactivated.setForeground(ANNEColors.COLOR_BLACK);
			notactivated.setText("not activated");
			notactivated.setSize(new Dimension(120, 30));
			notactivated.setPreferredSize(new Dimension(120, 30));
			notactivated.setMaximumSize(new Dimension(120, 30));
			notactivated.setHorizontalAlignment(SwingConstants.CENTER);
			notactivated.setOpaque(true);
			notactivated.setVisible(true);
			remoteAdminPanel.add(notactivated);
		}
		
		JButton resetPrefs = new JButton("prefs", IconFontSwing.buildIcon(FontAwesome.REFRESH, 16, ANNEColors.COLOR_GREEN));
		
		resetPrefs.setBackground(ANNEColors.COLOR_MATTE);
		resetPrefs.setForeground(ANNEColors.COLOR_YELLOW);
		resetPrefs.setFont(new Font("Arial", Font.BOLD, 10));
		
		resetPrefs.setSize(new Dimension(100, 30));
		resetPrefs.setPreferredSize(new Dimension(100, 30));
		resetPrefs.setMaximumSize(new Dimension(100, 30));
		resetPrefs.setHorizontalAlignment(SwingConstants.CENTER);
		resetPrefs.setOpaque(true);
		resetPrefs.setVisible(true);
		
		
		resetPrefs.addActionListener(e -> 
		{
			// The peer is looked up again at click time, and prefs are only reset when it still
			// exists.
			Peer peer2 = Peers.getPeerByPeerUID(UID);
			PeerImpl peer2i = (PeerImpl) peer2;
			if(peer2 != null) peer2i.nukePeerPrefsFromGUI();
		});
		remoteAdminPanel.add(resetPrefs);
        
		
		//let's add an debugging line (debug, peerdump, IP)
		JPanel3ColRow debug3col = new JPanel3ColRow(440, 30);
		// The debug row is 440 wide: DEBUG 110, dump 110 and the address button 220.
		debugbtn = new JButton("DEBUG", IconFontSwing.buildIcon(FontAwesome.BUG, 20, ANNEColors.COLOR_YELLOW));
		debugbtn.setBackground(ANNEColors.COLOR_MATTE);
		debugbtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
		debugbtn.setFont(new Font("Arial", Font.PLAIN, 10));
		debugbtn.setOpaque(true);
		debugbtn.setVisible(true);
		debugbtn.setPreferredSize(new Dimension(110, 30));
		debugbtn.setMaximumSize(new Dimension(110, 30));
		debugbtn.setSize(new Dimension(110, 30));
		debug3col.add(debugbtn);
		
		JButton peerdumpbtn = new JButton("dump", IconFontSwing.buildIcon(FontAwesome.BUG, 20, ANNEColors.COLOR_WHITESMOKE));
		peerdumpbtn.setBackground(ANNEColors.COLOR_MATTE);
		peerdumpbtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
		peerdumpbtn.setFont(new Font("Arial", Font.PLAIN, 10));
		peerdumpbtn.setOpaque(true);
		peerdumpbtn.setVisible(true);
		peerdumpbtn.setPreferredSize(new Dimension(110, 30));
		peerdumpbtn.setMaximumSize(new Dimension(110, 30));
		peerdumpbtn.setSize(new Dimension(110, 30));
		debug3col.add(peerdumpbtn);
		peerdumpbtn.addActionListener(e -> 
		{
			Peer peer2 = Peers.getPeerByPeerUID(UID);
			// The dump for the peer found at click time runs on its own thread, off the event
			// thread.
			new Thread(() -> Peers.getDebugDump(peer2)).start();
		});
		
		// This call needs debugbtn to exist already. If the peer already has console debug on,
		// building this view opens the debug console and marks the peer there.
		handlePeerBtnColor(peer, peer.isConsoleDebug());
		
		debugbtn.addActionListener(e -> 
		{
			Peer peer2 = Peers.getPeerByPeerUID(UID);
			// toggleConsoleDebug returns the new state, which picks the icon color and whether the
			// console opens.
			Boolean isNowOn = peer2.toggleConsoleDebug();
			handlePeerBtnColor(peer2, isNowOn);
		});
		// Starts with the peer address. updateValidIPs later replaces the text, and a click opens
		// IP analysis for this UID.
		this.peeraddrBtn = new JButton();
	    this.peeraddrBtn.setText(peer.getPeerAddress());
	    this.peeraddrBtn.setVisible(true);
	    this.peeraddrBtn.setFont(new Font(Font.MONOSPACED, Font.BOLD, 12));
	    this.peeraddrBtn.setBackground(ANNEColors.COLOR_MATTE);
	    this.peeraddrBtn.setForeground(ANNEColors.COLOR_GREEN);
	    this.peeraddrBtn.setOpaque(true);
	    this.peeraddrBtn.setVisible(true);
	    this.peeraddrBtn.setSize(new Dimension(220, 30));
	    this.peeraddrBtn.setPreferredSize(new Dimension(220, 30));
	    this.peeraddrBtn.setMaximumSize(new Dimension(220, 30));
	    this.peeraddrBtn.setHorizontalAlignment(SwingConstants.CENTER);
	    this.peeraddrBtn.addActionListener(
	    		e -> 
	    		{
	    			launchIPAnalysis();
	    		}
	    	);
	    this.peeraddrBtn.setToolTipText("click for IP analysis");
		debug3col.add(this.peeraddrBtn);
		
		
		//4 columns: blacklist, sleep + nuke, audit status, DM
		
		int fourcolw = 110;
		Font fourbtnfont = new Font("Arial", Font.BOLD, 10);
		
		// Cells take their controls' widths: BL 92, then ZZZ 64 plus NK 64 in one sub panel, then
		// audit 110 and DM 109. That is 439 of the 440 width.
		JPanel4ColRow blacklistrow = new JPanel4ColRow(440, 30);
		blacklistrow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); //cells as wide as their controls

		JButton blistpper = new JButton("BL", IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_CIRCLE, 10, ANNEColors.COLOR_RED));
		blistpper.setBackground(ANNEColors.COLOR_MATTE);
		blistpper.setForeground(ANNEColors.COLOR_WHITESMOKE);
		blistpper.setFont(fourbtnfont);
	    blistpper.setSize(new Dimension(92, 30));
	    blistpper.setPreferredSize(new Dimension(92, 30));
	    blistpper.setMaximumSize(new Dimension(92, 30));
	    blistpper.setHorizontalAlignment(SwingConstants.CENTER);
	    blistpper.setOpaque(true);
	    blistpper.setBorder(BorderFactory.createEmptyBorder());
	    blistpper.addActionListener
	    (
	    	(e) ->
	    	{
	    		// Uses the Peer captured when the view was built, not a fresh lookup by UID.
	    		peer.blacklist("manually blacklisted from gui");
	    		
	    	}
	    );
		
	    btn_sleep = new JButton("ZZZ");
	    btn_sleep.setBackground(ANNEColors.COLOR_MATTE);
	    btn_sleep.setForeground(ANNEColors.COLOR_TEIL);
	    btn_sleep.setFont(fourbtnfont);
	    btn_sleep.setSize(new Dimension(64, 30));
	    btn_sleep.setPreferredSize(new Dimension(64, 30));
	    btn_sleep.setMaximumSize(new Dimension(64, 30));
	    btn_sleep.setHorizontalAlignment(SwingConstants.CENTER);
	    btn_sleep.setOpaque(true);
	    btn_sleep.setBorder(BorderFactory.createEmptyBorder());
	    btn_sleep.setToolTipText("sleep this peer, wake-up when coms come in.");
	    btn_sleep.addActionListener
	    (
	    	(e) ->
	    	{
	    		System.out.println("sleep peer");
	    		Peer peer2 = Peers.getPeerByPeerUID(UID);
	    		PeerImpl peer2i = (PeerImpl)peer2;
	    		
	    		// Requests the opposite of the last reported state. SLEEPING only flips when
	    		// updateSleeping is called, so two clicks before that both request the same state.
	    		Boolean sleephere = !SLEEPING;
	    		peer2i.setSleeping(sleephere, "gui btn click");
	    	}
	    );
	    
	    JButton nukePeer = new JButton("NK", IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_TRIANGLE, 10, ANNEColors.COLOR_RED));
	    nukePeer.setBackground(ANNEColors.COLOR_MATTE);
	    nukePeer.setForeground(ANNEColors.COLOR_WHITESMOKE);
	    nukePeer.setFont(fourbtnfont);
	    nukePeer.setToolTipText("NUKE peer from this session.  Won't come back until restart");
	    nukePeer.setSize(new Dimension(64, 30));
	    nukePeer.setPreferredSize(new Dimension(64, 30));
	    nukePeer.setMaximumSize(new Dimension(64, 30));
	    nukePeer.setHorizontalAlignment(SwingConstants.CENTER);
	    nukePeer.setOpaque(true);
	    nukePeer.setBorder(BorderFactory.createEmptyBorder());
	    nukePeer.addActionListener
	    (
	    	(e) ->
	    	{
	    		// The peer is super blacklisted first, and only then is this view removed from the
	    		// parent list.
	    		peer.nukePeerSuperBlacklist("nuked from gui");
	    		parentPtr.removeChild(this);
	    	}
	    );
	    
	    
	    blacklistrow.add(blistpper);
	    
	    JPanel combo2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    combo2.add(btn_sleep);
	    combo2.add(nukePeer);
	    blacklistrow.add(combo2);
	    
	    
	    fullAudit = new JButton("audit", IconFontSwing.buildIcon(FontAwesome.THERMOMETER_FULL, 10, ANNEColors.COLOR_BLUE));
	    fullAudit.setBackground(ANNEColors.COLOR_MATTE);
	    fullAudit.setForeground(ANNEColors.COLOR_WHITESMOKE);
	    fullAudit.setFont(fourbtnfont);
	    fullAudit.setSize(new Dimension(fourcolw, 30));
	    fullAudit.setPreferredSize(new Dimension(fourcolw, 30));
	    fullAudit.setMaximumSize(new Dimension(fourcolw, 30));
	    fullAudit.setHorizontalAlignment(SwingConstants.CENTER);
	    fullAudit.setOpaque(true);
	    fullAudit.addActionListener
	    (
	    	(e) ->
	    	{
	    		// Any previous audit window is dumped and destroyed before the height check, so
	    		// even a refused click closes it.
	    		if(fna != null) fna.dumpAndDestroy();
	    		// Only equal heights reach doFullAudit. For example, a peer at 1200 against a
	    		// local chain at 1201 shows the dialog and starts no audit.
	    		if(peer.getLastKnownHeight() != ANNE.getHeight())
	    		{
	    			showDialogue("NOT WORTH THE TROUBLE", "You can't run the audit unless your heights are the same.", 100);
	    			return;
	    		}
	    		
	    		doFullAudit();
	    	}
	    );
	    blacklistrow.add(fullAudit);
	    
	    
	    
	    JButton cableWithPeersButton = new JButton("DM", IconFontSwing.buildIcon(FontAwesome.ASSISTIVE_LISTENING_SYSTEMS, 14, ANNEColors.COLOR_YELLOW));
	    cableWithPeersButton.setOpaque(true);
	    cableWithPeersButton.setBackground(ANNEColors.COLOR_BLACK);
	    cableWithPeersButton.setForeground(ANNEColors.COLOR_YELLOW);
	    cableWithPeersButton.setFont(fourbtnfont);
	    cableWithPeersButton.setSize(new Dimension((fourcolw-1), 30));
	    cableWithPeersButton.setPreferredSize(new Dimension((fourcolw-1), 30));
	    cableWithPeersButton.setMaximumSize(new Dimension((fourcolw-1), 30));
	    cableWithPeersButton.addActionListener
	    (
	    	(e) -> 
	    	{
	    		PeerImpl thisPeer = (PeerImpl)Peers.getPeerByPeerUID(UID);
	    		// The DM cable is launched on its own thread for the peer found at click time.
	    		new Thread(() -> NetworkParametersAnneBase.getInstance().getACH().launchNewDMCable_solo(thisPeer)).start();
	    	}
	    );
	    blacklistrow.add(cableWithPeersButton);
	    
	    
	    
	    // Must follow the creation of fullAudit, because it sets that button's icon, colors and
	    // tooltip from the peer's last audit record.
	    updateLastFullNidAudit(((PeerImpl)peer).getLastFullNidAudit());
		
		// The left cell is built from sync 30, nick 160, heart 30, bootstrap 30 and clock 50.
		// Rebroadcast 30 and force 110 then bring the row to 440.
		JPanel2ColRow nickrow = new JPanel2ColRow();
		nickrow.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); //the left cell needs 300 px

		JPanel nickWBtnLeftCol = new JPanel(new FlowLayout(0,0,0)); //left aligned, no gaps
		nickWBtnLeftCol.setOpaque(true);
		nickWBtnLeftCol.setVisible(true);
		nickWBtnLeftCol.setBackground(ANNEColors.COLOR_BLACK);
		nickWBtnLeftCol.setForeground(ANNEColors.COLOR_YELLOW);
		
		nicklbl = new JTextField("");
		nicklbl.setVisible(true);
		nicklbl.setMaximumSize(new Dimension(this.nicklblMaxW, 12));
		
		String peerNick = peer.getNick();
		// Both branches give the field the same 160 by 30 size and colors. A non-empty nick shows
		// in 14 point, while an empty one shows a placeholder in 12 point with no border.
		if(peer.getNick().length() > 0)
		{
			nicklbl.setFont(new Font("Arial", Font.BOLD, 14));
			nicklbl.setBackground(ANNEColors.COLOR_YELLOW);
			nicklbl.setForeground(ANNEColors.COLOR_MATTE);
			nicklbl.setText(peerNick);
		    nicklbl.setSize(new Dimension(160, 30));
		    nicklbl.setPreferredSize(new Dimension(160, 30));
		    nicklbl.setMaximumSize(new Dimension(160, 30));
		    nicklbl.setHorizontalAlignment(SwingConstants.CENTER);
		    nicklbl.setOpaque(true);
		    nicklbl.setVisible(true);
		}
		else
		{
			nicklbl.setFont(new Font("Arial", Font.BOLD, 12));
			nicklbl.setBackground(ANNEColors.COLOR_YELLOW);
			nicklbl.setForeground(ANNEColors.COLOR_MATTE);
			nicklbl.setBorder(BorderFactory.createEmptyBorder());
			nicklbl.setText("(no nick in config)");
		    nicklbl.setSize(new Dimension(160, 30));
		    nicklbl.setPreferredSize(new Dimension(160, 30));
		    nicklbl.setMaximumSize(new Dimension(160, 30));
		    nicklbl.setHorizontalAlignment(SwingConstants.CENTER);
		    nicklbl.setOpaque(true);
		    nicklbl.setVisible(true);
		}
		
		nicklbl.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				// Every key press returns early unless the peer still exists and has an annode
				// nid, so nicks can only be edited for peers with a nid.
				Peer peer = Peers.getPeerByPeerUID(UID);
				if(peer == null) return;
				if(peer.getAnnodeNid() == null) return;
				
				if (e.getKeyCode() == KeyEvent.VK_ENTER) 
				{
					String test = nicklbl.getText();
					// Once Enter commits the text, focus moves off the field to this panel.
					requestFocusInWindow();
					
					CDEBUG.printf2(CDEBUG.YELLOW, "nick changed to", CDEBUG.GREEN, test);
					
					// An unchanged nick is not stored again. Any other text goes to
					// updateNickStorage on the peer.
					if(test.equals(peer.getNick()))
					{
						//nothing to do, nick is the same.
						return;
					}
					((PeerImpl)peer).updateNickStorage(test);
					
				}
			}
		});
		
		
	    // Favorite state is keyed by the peer's nid string. A missing pref, or any value other
	    // than yes, leaves the heart white.
	    String assoc = "heart_" + peer.getAnnodeNidString();
	    
	    String heartval = GUI_PREFS.getPref(assoc);
	    if(heartval == null)
	    {
	    	bISFAVORITE = false;
	    }
	    else if(heartval.equals("yes"))bISFAVORITE = true;
	    
	    if(!bISFAVORITE)
	    	heartbtn = new JButton("", IconFontSwing.buildIcon(FontAwesome.HEART, 16, ANNEColors.COLOR_WHITESMOKE));
	    else
	    	heartbtn = new JButton("", IconFontSwing.buildIcon(FontAwesome.HEART, 16, ANNEColors.COLOR_RED));
	    
	    heartbtn.setFont(new Font("Arial", Font.PLAIN, 10));
	    heartbtn.setBackground(ANNEColors.COLOR_BLACK);
	    heartbtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
	    heartbtn.setText("");
	    heartbtn.setSize(new Dimension(30, 30));
	    heartbtn.setPreferredSize(new Dimension(30, 30));
	    heartbtn.setMaximumSize(new Dimension(30, 30));
	    heartbtn.setHorizontalAlignment(SwingConstants.CENTER);
	    heartbtn.setOpaque(true);
	    heartbtn.setVisible(true);
	    heartbtn.addActionListener
	    (
	    	(e) ->
	    	{
	    		// The flag flips first, and the icon color and the stored yes or no then follow
	    		// the new value.
	    		if(bISFAVORITE) bISFAVORITE = false;
	    		else bISFAVORITE = true;
	    		
	    		Peer peer2 = Peers.getPeerByPeerUID(UID);
	    		if(bISFAVORITE)
    			{
	    			heartbtn.setIcon(IconFontSwing.buildIcon(FontAwesome.HEART, 16, ANNEColors.COLOR_RED));
		    		heartbtn.repaint();
		    		GUI_PREFS.setPref("heart_"+peer2.getAnnodeNidString(), "yes");
    			}
	    		else
	    		{
	    			heartbtn.setIcon(IconFontSwing.buildIcon(FontAwesome.HEART, 16, ANNEColors.COLOR_WHITESMOKE));
		    		heartbtn.repaint();
	    			GUI_PREFS.setPref("heart_"+peer2.getAnnodeNidString(), "no");
	    		}
	    		
	    	}
	    );
	    
	    clocktime = new JLabel();
	    
	    clocktime.setFont(new Font("Arial", Font.PLAIN, 10));
	    clocktime.setBackground(ANNEColors.COLOR_BLACK);
	    clocktime.setForeground(ANNEColors.COLOR_WHITESMOKE);
	    clocktime.setText("");
	    clocktime.setSize(new Dimension(50, 30));
	    clocktime.setPreferredSize(new Dimension(50, 30));
	    clocktime.setMaximumSize(new Dimension(50, 30));
	    clocktime.setHorizontalAlignment(SwingConstants.CENTER);
	    clocktime.setOpaque(true);
	    clocktime.setVisible(true);
	    
	    
	    // Disabled once a common block fetch starts. deactivateSR and reactivateSR let other code
	    // switch it off and on.
	    nickSYNCTO = new JButton("", IconFontSwing.buildIcon(FontAwesome.CHAIN_BROKEN, 16, ANNEColors.COLOR_YELLOW));
		
	    nickSYNCTO.setBackground(ANNEColors.COLOR_RED);
	    nickSYNCTO.setForeground(ANNEColors.COLOR_YELLOW);
	    nickSYNCTO.setFont(new Font("Arial", Font.BOLD, 14));
	    nickSYNCTO.setSize(new Dimension(30, 30));
	    nickSYNCTO.setPreferredSize(new Dimension(30, 30));
		nickSYNCTO.setMaximumSize(new Dimension(30, 30));
		nickSYNCTO.setVisible(true);
		nickSYNCTO.setToolTipText("SYNC RECOVER to this peer's chain");
		
		nickSYNCTO.addActionListener(e -> 
		{
			// A height of 0 is read as no known common block. The height comes from the Peer
			// captured at construction.
			int lastCommonBlockHeight = peer.getLastKnownCommonHeight();
			if(lastCommonBlockHeight == 0)
			{
				String confirmMsg = "You must have a last common block height to do SYNC RECOVER with a specific node.  Do you want to get that now?";
				
				int result = JOptionPane.showConfirmDialog(annegui, confirmMsg, "Confirmation", JOptionPane.YES_NO_OPTION);

		        if (result == JOptionPane.YES_OPTION) 
		        {
		        	Peer peer2 = Peers.getPeerByPeerUID(UID);
		        	// The peer is unblacklisted with false, unlike the force button, which passes
		        	// true. The common block fetch and sync then run on a new thread, with 100
		        	// passed through unchanged.
		        	peer2.unBlacklist(false);
		        	if(peer2.isConsoleDebug()) CDEBUG.print3Color(CDEBUG.BLUE, peer.getFrenlyOr(), 
		        			CDEBUG.YELLOW, "[FORCE GET COMMON]",
		        			CDEBUG.GREEN, "acquiring common block with " + peer2.getFrenlyOr());
		        	
		        	new Thread(() -> 
		        	{ 
		        		BPI.getCommonBlockThenSync(peer2, 100);
		        	}).start();
		        	// Stays disabled until reactivateSR is called.
		        	nickSYNCTO.setEnabled(false);
		        }
		        else 
		        {
		            // User clicked NO
		        	return;
		        }
			}
			else
			{
				String confirmMsg = "Are you sure you want to sync with this node?";
				int result = JOptionPane.showConfirmDialog(this.parentPtr.getANNEGUI(), confirmMsg, "Confirmation", JOptionPane.YES_NO_OPTION);
				
				// Check the result and take action accordingly
		        if (result == JOptionPane.YES_OPTION) 
		        {
		        	Peer peer2 = Peers.getPeerByPeerUID(UID);
		        	int audit = peer2.getLastKnownCommonHeight();
		        	System.out.println("sb 0 "+audit);
		        	// With a known common block, the sync call runs directly on the event thread
		        	// once the user confirms.
		        	this.BPI.commonBlockBesGot(peer2);
		        	
		        }
		        else 
		        {
		            // User clicked NO
		        	return;
		        }
			}
		});
		
		
		nickWBtnLeftCol.add(nickSYNCTO);
		nickWBtnLeftCol.add(nicklbl);
		nickWBtnLeftCol.add(heartbtn);
		
		
		// Green when the peer is well known, yellow when not. A click chooses add or remove from
		// isWellKnown at that moment, not from the color shown.
		JButton bootstrapBtn = new JButton("ß");
		
		swingutils.setAllSizes(bootstrapBtn, new Dimension(30, 30));
		bootstrapBtn.setFont(new Font("Arial", Font.BOLD, 12));
		if(peer.isWellKnown())
		{
			bootstrapBtn.setBackground(ANNEColors.COLOR_BLACK);
			bootstrapBtn.setForeground(ANNEColors.COLOR_GREEN);
			bootstrapBtn.setToolTipText("in your booststrap startup.  Click to remove.");
		}
		else
		{
			bootstrapBtn.setBackground(ANNEColors.COLOR_BLACK);
			bootstrapBtn.setForeground(ANNEColors.COLOR_YELLOW);
			bootstrapBtn.setToolTipText("not in your bootstrap startup list. Click to add.");
		}
		
		bootstrapBtn.addActionListener
		(
			e -> 
			{
				// Callback for the password prompt. A null password means the prompt was cancelled
				// and the config is left alone.
				Consumer<String> callback = pw -> 
				{
					if (pw != null) 
					{
						// Edits ./conf/ANNE.CONF_USED. If that file does not exist, the click ends
						// with no message.
						File file = new File("./conf", ANNE.CONF_USED);
						if (!file.exists()) 
						{
							return;
						}
						
						Peer peer2b = Peers.getPeerByPeerUID(UID);
						TextFileViewer_headless tfvh = new TextFileViewer_headless("./conf", ANNE.CONF_USED);
						try 
						{
							String nick2 = peer2b.getNick();
							// A missing or empty nick is written as none set next to the added
							// address.
							if(nick2 == null || nick2.length() == 0)
							{
								nick2 = "none set";
							}
							
							// Loads the encrypted config with the typed password. A key exception
							// jumps to the FAILED message, and no edit is made.
							tfvh.decodeAndLoadFile(pw);
							
							if(peer2b.isWellKnown())
							{
								//was a bootstrap peer, it's not now.  remove the line.
								String failMsg = tfvh.removeValue(peer2b.getAnnouncedAddress(), "P2P.BootstrapPeers");
								// Only a null failMsg recolors the button yellow and shows
								// SUCCESS.
								if(failMsg == null)
								{
									//success
									bootstrapBtn.setForeground(ANNEColors.COLOR_YELLOW);
									bootstrapBtn.repaint();
									JAVAGUIUTILS.info(parentPtr.getANNEGUI(), "SUCCESS!", "Your config has been successfully edited and resaved.");
								}
							}
							else
							{
								// Adds the announced address under P2P.BootstrapPeers with the
								// nick. A null failMsg turns the button green.
								String failMsg = tfvh.addValue(peer2b.getAnnouncedAddress(), "P2P.BootstrapPeers", nick2);
								if(failMsg == null)
								{
									//success
									bootstrapBtn.setForeground(ANNEColors.COLOR_GREEN);
									bootstrapBtn.repaint();
									JAVAGUIUTILS.info(parentPtr.getANNEGUI(), "SUCCESS!", "Your config has been successfully edited and resaved.");
								}
							}
						}
						catch (NoSuchAlgorithmException | InvalidKeySpecException e1) 
						{
							//wrong password, loading file, most likely
							JAVAGUIUTILS.info(parentPtr.getANNEGUI(), "FAILED", "Could not load the config. Please check the password.");
						}
					}
					else
					{
						System.out.println("cancelled");
					}
				};
				JAVAGUIUTILS.confirmWithInput(parentPtr.getANNEGUI(), "Boostrap file change confirm", "Please enter config pw", callback, 320, 210);
			}
		);
		nickWBtnLeftCol.add(bootstrapBtn);
		
		nickWBtnLeftCol.add(clocktime);
		
		
		
		nickrow.add(nickWBtnLeftCol);
		
		// Follows the same flow as the bootstrap button, applied to the P2P.rebroadcastTo key and
		// isRebroadcastTarget.
		JButton rebroadcastBtn = new JButton("®");
		
		swingutils.setAllSizes(rebroadcastBtn, new Dimension(30, 30));
		rebroadcastBtn.setFont(new Font("Arial", Font.BOLD, 14));
		if(peer.isRebroadcastTarget())
		{
			rebroadcastBtn.setBackground(ANNEColors.COLOR_BLACK);
			rebroadcastBtn.setForeground(ANNEColors.COLOR_GREEN);
			rebroadcastBtn.setToolTipText("in your rebroadcast list.  Click to remove.");
		}
		else
		{
			rebroadcastBtn.setBackground(ANNEColors.COLOR_BLACK);
			rebroadcastBtn.setForeground(ANNEColors.COLOR_YELLOW);
			rebroadcastBtn.setToolTipText("not in your rebroadcast list.  Click to add.");
		}
		rebroadcastBtn.addActionListener
		(
			e -> 
			{
				// There is no cancel branch in this callback, so a null password simply does
				// nothing.
				Consumer<String> callback = pw -> 
				{
					if (pw != null) 
					{
						File file = new File("./conf", ANNE.CONF_USED);
						if (!file.exists()) 
						{
							return;
						}
						
						Peer peer2b = Peers.getPeerByPeerUID(UID);
						TextFileViewer_headless tfvh = new TextFileViewer_headless("./conf", ANNE.CONF_USED);
						try 
						{
							//if its a rebroadcast peer.
							String nick2 = peer2b.getNick();
							if(nick2 == null || nick2.length() == 0)
							{
								nick2 = "none set";
							}
							
							tfvh.decodeAndLoadFile(pw);
							
							// Add or remove is chosen from isRebroadcastTarget at click time, not
							// from the button color.
							if(peer2b.isRebroadcastTarget())
							{
								//was rebroadcast, it's not now.  remove the line.
								String failMsg = tfvh.removeValue(peer2b.getAnnouncedAddress(), "P2P.rebroadcastTo");
								if(failMsg == null)
								{
									//success
									rebroadcastBtn.setForeground(ANNEColors.COLOR_YELLOW);
									rebroadcastBtn.repaint();
									JAVAGUIUTILS.info(parentPtr.getANNEGUI(), "SUCCESS!", "Your config has been successfully edited and resaved.");
								}
							}
							else
							{
								String failMsg = tfvh.addValue(peer2b.getAnnouncedAddress(), "P2P.rebroadcastTo", nick2);
								if(failMsg == null)
								{
									//success
									rebroadcastBtn.setForeground(ANNEColors.COLOR_GREEN);
									rebroadcastBtn.repaint();
									JAVAGUIUTILS.info(parentPtr.getANNEGUI(), "SUCCESS!", "Your config has been successfully edited and resaved.");
								}
							}
						}
						catch (NoSuchAlgorithmException | InvalidKeySpecException e1) 
						{
							//wrong password, loading file, most likely
							JAVAGUIUTILS.info(parentPtr.getANNEGUI(), "FAILED", "Could not load the config. Please check the password.");
						}
					}
				};
				JAVAGUIUTILS.confirmWithInput(parentPtr.getANNEGUI(), "Rebroadcast file change confirm", "Please enter config pw", callback, 320, 210);
			}
		);
		nickrow.add(rebroadcastBtn);
		
		
		JButton force_update = new JButton("force", IconFontSwing.buildIcon(FontAwesome.REFRESH, 20, ANNEColors.COLOR_YELLOW));
		force_update.setBackground(ANNEColors.COLOR_MATTE);
		force_update.setForeground(ANNEColors.COLOR_YELLOW);
		force_update.setFont(new Font("Arial", Font.BOLD, 12));
	    swingutils.setAllSizes(force_update, new Dimension(110, 30));
	    force_update.setHorizontalAlignment(SwingConstants.CENTER);
	    force_update.setOpaque(true);
	    force_update.addActionListener(e -> 
	    	{
	    		
				// Clears the blacklist, cool off, clock audit results and the stored annode nid
				// before forcing a fresh exchange, so the exchange that follows starts without
				// them.
				peer.unBlacklist(true);
				peer.resetCoolOff("manual gui");
				((PeerImpl) peer).clock_audit_results.clear();
				((PeerImpl) peer).forceClearAnnodeNid();
				
				forceUpdateExchangeInfo(true);
			}
	    );
	    nickrow.add(force_update);
	    
	    // The BorderLayout constraint has no effect under GridLayout. This row is first only
	    // because it is added first.
	    add(nickrow, BorderLayout.CENTER);
	    
	    // Rows two to four, in add order: debug, remote admin, then the action row.
	    add(debug3col);
		add(remoteAdminPanel);
		add(blacklistrow, BorderLayout.CENTER);
		
		
		// The name reads claimed annode nid until refreshPeerNidProven renames it.
		annode_nid = new PeerDataRow("claimed annode nid");
		add(annode_nid);
		// Starts as unk, before the peer is handed this view on the next line.
		annode_nid.updateData("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		
		
		((PeerImpl)peer).peerNidDisplayGUI(this);
		
		
		// Stays empty until updateQuality gives it a value.
		quality = new PeerDataBarRow("OUTS quality");
		add(quality);
		
		
		annode_mode = new PeerDataRow("annode_mode");
		add(annode_mode);
		// Mode values other than 0, 55, 9 and 1 leave the row blank.
		refreshAnnodeMode(peer.getAnnodeMode());
		
		inbound_state = new PeerDataRow("inbound_state");
		add(inbound_state);
		// The text init becomes the row tooltip until a later refresh names another source.
		refreshIn(peer.getInState(), "init");
		
		outbound_state = new PeerDataRow("outbound_state");
		add(outbound_state);
		refreshOut(peer.getOutState(), "init");
		
		blockchainHeight = new PeerDataRow("blockchainHeight");
		add(blockchainHeight);
		blockchainHeight.data.setFont(new Font("Arial", Font.BOLD, 14));
		blockchainHeight.data.repaint();
		
		// Falls back to the global processor. If that is also missing, construction stops here,
		// and the common block, future top, timing, version, blacklist and tag rows stay null.
		if(this.BPI == null) this.BPI = ANNE.getBlockchainProcessor();
		if(this.BPI == null) return;
		int h = this.BPI.getLastHeight();
		// Passing false makes the height orange. updateLastKnownCommons, a few lines down,
		// recolors it once the chain match is known.
		refreshLastKnownHeight(peer.getLastKnownHeight(), h, false);
		
		commonBlockId = new PeerDataRow("commonBlockId");
		add(commonBlockId);
		commonBlockId.data.setFont(new Font("Arial", Font.BOLD, 12));
		
		commonBlockHeight = new PeerDataRow("commonBlockHeight");
		add(commonBlockHeight);
		
		futureTop = new PeerDataRow("futureTop");
		add(futureTop);
		
		// Fills the height and both common block rows, using the local height h read above.
		updateLastKnownCommons(h, peer.getLastKnownCommonID(), peer.getLastKnownCommonHeight(), peer.getLastKnownHeight());
		
		secs_since_lastblock = new PeerDataRow("secs_since_lastblock");
		add(secs_since_lastblock);
		updateSecsSinceLastBlock(peer.getSetSecsSinceLastBlock());
		
		version = new PeerDataRow("version");
		add(version);
		updateVersion(peer.getVersion().toString());
		
		blacklisted = new PeerDataRow("blacklisted/cool");
		add(blacklisted);
		// Starts as bl: no  cool(0): no in gray until real state arrives.
		udpateBlacklistedCool(false, "", false, 0, "");
		
		taglist = new TagList();
		
		swingutils.setAllSizes(taglist, new Dimension(400, 12));
		
		add (taglist);
		
		// Every view starts with the a2a tag. Others come in through updateTags, addAntorTag and
		// addAltDataTag.
		taglist.addTag("a2a", ANNEColors.COLOR_PINK, ANNEColors.COLOR_WHITESMOKE);
		
    }
    
    public void addAntorTag()
    {
    	this.taglist.addTag("antor", ANNEColors.COLOR_YELLOW, ANNEColors.COLOR_BLACK);
    }
    
    public void addAltDataTag(String ad)
    {
    	// The tag text is ad: followed by the given value, shown in light pink.
    	this.taglist.addTag("ad:"+ad, ANNEColors.COLOR_LIGHT_PINK, ANNEColors.COLOR_BLACK);
    }
    
    /**
     * Acts only while the open audit window is waiting for approval. Exactly the string approved
     * resumes the audit with the given id; any other string, including other casing, declines it.
     */
    public void auditReqApproval(String response, Integer neuron_audit_id)
    {
		Peer peer2 = Peers.getPeerByPeerUID(UID);
		if(this.fna == null)
		{
			peer2.printStreamSysMsgWARN(CDEBUG.RED, "auditReqApproval", "no fna", "did u close the window?");
			return;
		}
		if(this.fna.bPENDING_APPROVAL)
		{
			if(response.equals("approved"))
			{
				peer2.printStreamSysMsg(CDEBUG.GREEN, "auditReqApproval", "approved, resume", neuron_audit_id+"");

				// approved, resume the audit.
				this.fna.resumeApprovedAudit(neuron_audit_id);
			}
			else
			{
				peer2.printStreamSysMsgWARN(CDEBUG.RED, "auditReqApproval", "declined", neuron_audit_id+"");
				// declined.
				this.fna.declinedAudit();
			}
		}
		
    }
    
    /**
     * Opens an audit window sized to the main window, built from this peer's last known common
     * block id and height, placed at the top left.
     */
    public void doFullAudit()
    {
    	Peer peer2 = Peers.getPeerByPeerUID(UID);
    	if(this.bDOINGFULLAUDIT)
    	{
    		peer2.printStreamSysMsgWARN(CDEBUG.RED, "doFullAudit", "", "only one audit at a time!");
    		return;
    	}
    	this.bDOINGFULLAUDIT = false;
    	
		int width = this.parentPtr.getANNEGUI().getWidth();
    	int height = this.parentPtr.getANNEGUI().getHeight();

		this.fna = new FullNidAuditJF(this.parentPtr.getANNEGUI(), this.UID, peer2.getLastKnownCommonID(), peer2.getLastKnownCommonHeight(), 
    			peer2.getFrenlyOr(), width, height);
		this.fna.setLayout(null);
		this.fna.setLocation(0,0);
    	this.fna.setVisible(true);
    	
    	
    	// The window disposes itself on close. The listener also drops the fna reference, resets
    	// the audit flag and tells the peer, so a later click starts fresh.
    	this.fna.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    	fna.addWindowListener(new java.awt.event.WindowAdapter() 
    	{
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) 
            {
            	fna.setVisible(true);
            	fna.dispose();
            	fna = null;
            	System.out.println("super audit closed");
            	updateFullAuditOver();
    	        Peer peer = Peers.getPeerByPeerUID(getUID());
    	        if(peer != null)((PeerImpl)peer).fullAuditGUIWindowClosed();
            }
    	});
    	
    }
    
    public void updateFullAuditOver()
    {
    	this.bDOINGFULLAUDIT = false;
    }
    
    /**
     * Adds the tag and repaints. Does nothing when the tag list was never built.
     */
    public void updateTags(String tag, Color bg, Color fg)
    {
    	if(taglist == null) return;
    	
        this.taglist.addTag(tag, bg, fg);
        this.repaint();
    }
    
	/**
	 * Both this method and reactivateSR tolerate a null sync button.
	 */
	public void deactivateSR()
	{
		if(this.nickSYNCTO != null)
		{
			this.nickSYNCTO.setEnabled(false);
		}
	}
	 
	public void reactivateSR()
	{
		if(this.nickSYNCTO != null)
		{
			this.nickSYNCTO.setEnabled(true);
		}
	}
	
	/**
	 * Turning debug on opens the debug console and marks this peer in it. Turning it off only
	 * unmarks the peer and leaves the console open.
	 */
	public void handlePeerBtnColor(Peer peer, Boolean isNowOn)
	{
		if(isNowOn)
		{
			this.debugbtn.setIcon(IconFontSwing.buildIcon(FontAwesome.BUG, 20, ANNEColors.COLOR_GREEN));
			this.debugbtn.repaint();
			this.parentPtr.getANNEGUI().openDebugConsole();
			if(this.parentPtr.getANNEGUI().getPeerConsole() != null) this.parentPtr.getANNEGUI().getPeerConsole().toggleUserProp(peer.getUID(), true);
		}
		else
		{
			//off
			this.debugbtn.setIcon(IconFontSwing.buildIcon(FontAwesome.BUG, 20, ANNEColors.COLOR_YELLOW));
			this.debugbtn.repaint();
			if(this.parentPtr.getANNEGUI().getPeerConsole() != null) this.parentPtr.getANNEGUI().getPeerConsole().toggleUserProp(peer.getUID(), false);
		}
	}
	
    
    /**
     * Sets the nick background to green or yellow, and reason becomes the nick tooltip.
     */
    public void udateGreenGreen(Boolean isGreen, String reason)
    {
    	if(this.nicklbl == null) return;
    	if(isGreen) this.nicklbl.setBackground(ANNEColors.COLOR_GREEN);
    	else this.nicklbl.setBackground(ANNEColors.COLOR_YELLOW);
    	this.nicklbl.setToolTipText(reason);
    }
    
    public void launchIPAnalysis()
    {
    	// Without a main window the click does nothing.
    	if(this.parentPtr.getANNEGUI() == null) return;
    	this.parentPtr.getANNEGUI().launchIPAnalysisFor(this.UID);
    }
    
    /**
     * Sets the same icon and console state as handlePeerBtnColor, but first removes the view when
     * the peer has gone.
     */
    public void toggleDebugButtonOnly(Boolean isNowOn)
    {
    	Peer peer = Peers.getPeerByPeerUID(UID);
		if(peer == null)
		{
        	this.parentPtr.removePeerByUID(UID);
        	return;
		}
		if(isNowOn)
		{
			this.debugbtn.setIcon(IconFontSwing.buildIcon(FontAwesome.BUG, 20, ANNEColors.COLOR_GREEN));
			this.debugbtn.repaint();
			this.parentPtr.getANNEGUI().openDebugConsole();
			this.parentPtr.getANNEGUI().getPeerConsole().toggleUserProp(peer.getUID(), true);
			
		}
		else
		{
			//off
			this.debugbtn.setIcon(IconFontSwing.buildIcon(FontAwesome.BUG, 20, ANNEColors.COLOR_YELLOW));
			this.debugbtn.repaint();
			this.parentPtr.getANNEGUI().getPeerConsole().toggleUserProp(peer.getUID(), false);
		}
    }
    
    

    
    public void refreshEq(PeerEQ peerEQ)
    {
    	// Returns early if the snapshot or any of the first six rows is null, so a view whose
    	// constructor stopped early is never touched.
    	if(peerEQ == null) return;
    	if(this.annode_nid == null) return;
		if(this.annode_mode == null) return;
		if(this.inbound_state == null) return;
		if(this.outbound_state == null) return;
		
		if(this.commonBlockId == null) return;
		if(this.commonBlockHeight == null) return;
		
		//annode nid 
		if(peerEQ.peer_has_annode_nid == null || peerEQ.peer_has_annode_nid == 0)
		{
			// A null or zero value means the peer reports no nid. Otherwise bNIDDIFFERENCE picks
			// DIFF NID in red over has it in green.
			this.annode_nid.updateEq("nope", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		}
		else
		{
			if(peerEQ.bNIDDIFFERENCE)
			{
				this.annode_nid.updateEq("DIFF NID!", ANNEColors.COLOR_RED, ANNEColors.COLOR_WHITESMOKE);
			}
			else this.annode_nid.updateEq("has it", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
		}
		//annode mode 
		
		int xANNODE_MODE = peerEQ.annode_mode;
		// Short labels for the same four mode values refreshAnnodeMode handles: 0 not set, 55 S, 9
		// SR and 1 L. Any other value leaves the row as it was.
		if(xANNODE_MODE == 0)
			this.annode_mode.updateEq("not set", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		else if(xANNODE_MODE == 55)
			this.annode_mode.updateEq("S", ANNEColors.COLOR_MATTE, ANNEColors.COLOR_YELLOW);
		else if(xANNODE_MODE == 9)
			this.annode_mode.updateEq("SR", ANNEColors.COLOR_MATTE, ANNEColors.COLOR_YELLOW);
		else if(xANNODE_MODE == 1)
			this.annode_mode.updateEq("L", ANNEColors.COLOR_MATTE, ANNEColors.COLOR_GREEN);
		//in state 
		
		State inS = peerEQ.peer_in_state;
		// A null state and an unlisted state both show unk in red.
		if(inS == null) this.inbound_state.updateEq("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		else if(inS == State.DISCONNECTED) this.inbound_state.updateEq("DISCONNECTED", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		else if(inS == State.NON_CONNECTED) this.inbound_state.updateEq("NON_CONNECTED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		else if(inS == State.CONNECTED) this.inbound_state.updateEq("CONNECTED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
		else 
		{ this.inbound_state.updateEq("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED); }
		
		//out state 
		
		State outS = peerEQ.peer_out_state;
		if(outS == null) this.outbound_state.updateEq("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		else if(outS == State.DISCONNECTED) this.outbound_state.updateEq("DISCONNECTED", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		else if(outS == State.NON_CONNECTED) this.outbound_state.updateEq("NON_CONNECTED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		else if(outS == State.CONNECTED) this.outbound_state.updateEq("CONNECTED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
		else this.outbound_state.updateEq("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);

		// Looks up the peer named in the snapshot. If it is gone, the height and common block rows
		// keep their old values.
		Peer peer = Peers.getPeerByPeerUID(peerEQ.UID);
		int h = 0;
		if(peer != null)
		{
			h = peer.getLastKnownHeight();
			// The snapshot height is compared with the live last known height. For example, 500
			// against 500 is green, while 499 against 500 is red.
			if(peerEQ.peer_blockheight == h)
			{
				this.blockchainHeight.updateEq(peerEQ.peer_blockheight+"", ANNEColors.COLOR_MATTE, ANNEColors.COLOR_GREEN);
			}
			else
			{
				this.blockchainHeight.updateEq(peerEQ.peer_blockheight+"", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
			}
		}
		
		
		
		
		String cbid = peerEQ.peer_lastCommonBlockId;
		int cbh = peerEQ.peer_lastCommonBlockHeight;
		
		
		
						
		// With no common id in the snapshot, both rows turn red. Otherwise the live common id is
		// turned into a string and compared; if the live id is null, both rows stay unchanged.
		if(cbid == null)
		{
			this.commonBlockId.updateEq("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
			this.commonBlockHeight.updateEq(cbh+"", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		}
		else
		{
			if(peer != null)
			{
	    		Long cbid2 = peer.getLastKnownCommonID();
	    		if(cbid2 != null)
	    		{
	    			String cbid2s = Conversions.getUnsignedString(cbid2);
	    			if(cbid2s.equals(cbid))
	    			{
	    				this.commonBlockId.updateEq(cbid, ANNEColors.COLOR_MATTE, ANNEColors.COLOR_GREEN);
	    				this.commonBlockHeight.updateEq(cbh+"", ANNEColors.COLOR_MATTE, ANNEColors.COLOR_GREEN);
	    			}
	    			else
	    			{
	    				//TODO logging/warning about related block id's (same height)
	    				this.commonBlockId.updateEq(cbid, ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
	    				this.commonBlockHeight.updateEq(cbh+"", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
	    			}
	    		}
			}
		}
		
		
		//blacklisted
		
		String bl = "";
		String coolOff = "";
		Color colText = ANNEColors.COLOR_WHITESMOKE;
		Color colBack = ANNEColors.COLOR_LIGHT_GRAY;
		String cooltt = "";
		
		// A positive number of seconds left counts as blacklisted, and a non-empty cool reason
		// counts as cooled. Text and tooltip follow the same scheme as udpateBlacklistedCool.
		if(peerEQ.bl_secs_left > 0)
		{
			bl = "bl: yes";
			colBack = ANNEColors.COLOR_BLACK;
			colText = ANNEColors.COLOR_WHITESMOKE;
			if(peerEQ.cool_reason.length() > 0)
			{
				coolOff = "  cool("+peerEQ.cools+"): yes";
				cooltt = " cool reason: " + peerEQ.cool_reason;
			}
			else 
			{
				coolOff = "  cool("+peerEQ.cools+"): no";
				cooltt = "";
			}
			blacklisted.setToolTipText("bl reason:" + peerEQ.bl_reason + cooltt);
			
		}
		else
		{
			bl = "bl: no";
			if(peerEQ.cool_reason.length() > 0)
			{
				coolOff = "  cool("+peerEQ.cools+"): yes";
				colBack = ANNEColors.COLOR_TEIL;
				colText = ANNEColors.COLOR_MATTE;
				blacklisted.setToolTipText("cool reason: "+peerEQ.cool_reason);	
			}
			else 
			{
				coolOff = "  cool("+peerEQ.cools+"): no";
				colBack = ANNEColors.COLOR_GRAY;
				colText = ANNEColors.COLOR_BLACK;
				cooltt = "";
			}
		}
		blacklisted.updateEq(bl+coolOff, colText, colBack);
		
    }
    
    
    public void updateNickGUI(String nick)
    {
    	// Sets the text only; nothing is stored from here.
    	this.nicklbl.setText(nick);
    	this.nicklbl.repaint();
    }
    
    
	/**
	 * The checks run in order: no nid, then no pubkey, then proven, then pending, then a plain
	 * claim. So a nid with no pubkey shows orange or red even when bPROVEN is true.
	 */
	public void refreshPeerNidProven(Long actual_annode_nid, Boolean bPROVEN, Boolean bPENDINGPROVE, Boolean bHASPUBKEY, Boolean bHASCLAIMEDKEY)
	{
		// Drops the word claimed from the row name once nid data arrives.
		this.annode_nid.nameLabel.setText("annode nid");
		
		if(actual_annode_nid == null)
		{
			this.annode_nid.updateData("unk", ANNEColors.COLOR_RED, ANNEColors.COLOR_WHITESMOKE);
			this.annode_nid.setToolTipText("no nid in config");
		}
			
		else if(!bHASPUBKEY)
		{
			// With no pubkey, a claimed key gives orange and no claimed key gives red, and the
			// tooltip states which applies.
			if(bHASCLAIMEDKEY)
			{
				String nidstr = Conversions.getUnsignedString(actual_annode_nid.longValue());
				this.annode_nid.updateData(nidstr, ANNEColors.COLOR_ORANGE, ANNEColors.COLOR_WHITESMOKE);
				this.annode_nid.setToolTipText("no pubkey (not yet onboarded, but we have claimed key)");
			}
			else 
			{
				this.annode_nid.updateData(Conversions.getUnsignedString(actual_annode_nid.longValue()), ANNEColors.COLOR_RED, ANNEColors.COLOR_WHITESMOKE);
				this.annode_nid.setToolTipText("no pubkey (not yet onboarded, BEWARE!)");
			}
		}
		
		else if(bPROVEN && actual_annode_nid != null) 
		{
			this.annode_nid.updateData(Conversions.getUnsignedString(actual_annode_nid.longValue()), ANNEColors.COLOR_GREEN, ANNEColors.COLOR_BLACK);
			this.annode_nid.setToolTipText("proven");
		}
		else if(actual_annode_nid == null) 
		{
			//should never happen.
			this.annode_nid.updateData("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
			this.annode_nid.setToolTipText("cannot prove nid without a nid");
		}
		else if(bPENDINGPROVE)
		{
			this.annode_nid.updateData(Conversions.getUnsignedString(actual_annode_nid.longValue()), ANNEColors.COLOR_TEIL, ANNEColors.COLOR_BLACK);
			this.annode_nid.setToolTipText("pending nid claim");
		}
		else
		{
			this.annode_nid.updateData(Conversions.getUnsignedString(actual_annode_nid.longValue()), ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
			this.annode_nid.setToolTipText("claimed nid");
		}
		
		this.annode_nid.repaint();
	}
	
	public void refreshAnnodeMode(int ANNODE_MODE)
	{
		// Unknown mode values leave the row unchanged.
		if(ANNODE_MODE == 0) this.annode_mode.updateData("NOT SET", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		else if(ANNODE_MODE == 55) this.annode_mode.updateData("SYNC", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		else if(ANNODE_MODE == 9) this.annode_mode.updateData("SYNC-RECOVERY", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
		else if(ANNODE_MODE == 1) this.annode_mode.updateData("LIVE", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
	}
	
	public void refreshIn(Peer.State state, String fromWhat)
	{
		
		// Ignored when the row was never built or no state is given.
		if(this.inbound_state == null) return;
		
		if(state == null) return;
		
		if(state == State.DISCONNECTED) this.inbound_state.updateData("DISCONNECTED", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		else if(state == State.NON_CONNECTED) this.inbound_state.updateData("NOT_CONNECTED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		else if(state == State.CONNECTED) this.inbound_state.updateData("CONNECTED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
		else this.inbound_state.updateData("unk", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		
		// fromWhat becomes the tooltip, and then the parent's refreshXofY is called.
		this.inbound_state.setToolTipText(fromWhat);
		
		this.parentPtr.refreshXofY();
	}
	
	public void refreshOut(Peer.State state, String fromWhat)
	{
		if(state == State.DISCONNECTED) this.outbound_state.updateData("DISCONNECTED", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		else if(state == State.NON_CONNECTED) this.outbound_state.updateData("NOT_CONNETED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		else if(state == State.CONNECTED) this.outbound_state.updateData("CONNECTED", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
		else this.outbound_state.updateData("ukn", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		
		// fromWhat becomes the tooltip, and then the parent's refreshXofY is called.
		this.outbound_state.setToolTipText(fromWhat);
		
		this.parentPtr.refreshXofY();
	}
	
	/**
	 * With common true, equal heights are green, heights one apart are yellow and wider gaps are
	 * red. With common false the height is orange whatever the gap. For example, lkh 101 against h
	 * 100 with common true gives yellow.
	 */
	public void refreshLastKnownHeight(int lkh, int h, Boolean common)
	{
		this.lkh = lkh;
		if(common)
		{
			if(lkh == h) 
			{
				this.blockchainHeight.updateData(lkh+"", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
			}
			else if(Math.abs(lkh - h) == 1) 
			{
				
				this.blockchainHeight.updateData(lkh+"", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
				
			}
			else 
			{
				this.blockchainHeight.updateData(lkh+"", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
			}
		}
		else
		{
			this.blockchainHeight.updateData(lkh+"", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
		}
		
		this.blockchainHeight.repaint();
		
		this.parentPtr.refreshXofY();
	}
	
    public void refreshFutureTop()
    {
    	// Reads the peer's future top nid and height at call time and passes them to
    	// updateFutureTop.
    	PeerImpl peer = (PeerImpl) Peers.getPeerByPeerUID(UID);
    	Long ftn = peer.getFutureTop();
    	int fth = peer.getFutureHeight();
    	updateFutureTop(ftn, fth);
    }
	
    public void updateFutureTop(Long future_top_nid, int future_height)
    {
    	// A null nid shows na. With no LiveBlockCandidates nothing changes.
    	if(future_top_nid == null) 
		{
			wipeFutureTop();
			return;
		}
		
		LiveBlockCandidates LBC = ANNE.getBlockchainProcessor().getLBC();
		if(LBC == null) return;
		// Blue only when both the nid and the height match the local candidates. A nid match with
		// a different height, or no nid match, is red.
		if(LBC != null && LBC.futureTopMatch(future_top_nid) )
		{
			if(LBC.futureHeightMatch(future_height))
				this.futureTop.updateData(Conversions.getUnsignedString(future_top_nid.longValue()), ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_BLUE);
			else
				this.futureTop.updateData(Conversions.getUnsignedString(future_top_nid.longValue()), ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		}
		else if(LBC != null)
		{
			this.futureTop.updateData(Conversions.getUnsignedString(future_top_nid.longValue()), ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
		}
		this.futureTop.repaint();
    }
    
    public void wipeFutureTop()
    {
    	// Skipped when the row was never built.
    	if(this.futureTop != null)
		{
			this.futureTop.updateData("na", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
		}
    }
	
	
	
	public void updateLastKnownCommons(int our_height, Long last_known_common_block_id, int last_known_common_height, int last_known_h)
	{
		// sameChain decides the palette. Off our chain every case is orange; on it the rows are
		// green, yellow or red.
		Boolean common = Peers.sameChain(Peers.getPeerByPeerUID(UID));
		
		PeerImpl peer = (PeerImpl) Peers.getPeerByPeerUID(UID);
		// A peer that has gone gets this view removed, and nothing is updated.
		if(peer == null)
		{
        	this.parentPtr.removeChild(this);
        	return;
		}
		
		String cbid_display = "";
		
		// A common block equal to the peer's future top resets the future top row to na.
		if(last_known_common_block_id != null && last_known_common_block_id.equals(peer.getFutureTop()))
		{
			wipeFutureTop();
		}
		
		// Shows the higher of the two heights. For example, common 95 and last known 100 shows
		// 100.
		refreshLastKnownHeight(Math.max(last_known_common_height, last_known_h), our_height, common);
		
		// This local BPI shadows the field for the genesis check below; later this.BPI calls still
		// use the field.
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		// The display text is unk for null, genesis for the genesis id, and otherwise the unsigned
		// decimal id.
		if(last_known_common_block_id == null) cbid_display = "unk";
		else if(BPI.isGenesis(last_known_common_block_id)) cbid_display = "genesis";
		else cbid_display = Convert.toUnsignedLong(last_known_common_block_id);
		
		
		if(!common)
		{ 
			if(last_known_common_height == our_height)
			{
				//same height different common block.
				this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
				this.commonBlockHeight.updateData(last_known_common_height + "", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
			}
			else
			{
				
				// Every branch below, for both id and height, uses the orange palette.
				if(last_known_common_block_id == null) 
					this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
				else if(our_height == last_known_common_height + 1 && last_known_common_block_id.equals(this.BPI.getLastLastSyncCacheBlock()))
				{
					this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
				}
				else this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
				
				
				if(Math.abs(last_known_common_height - our_height) == 1) 
				{
					this.commonBlockHeight.updateData(last_known_common_height + "", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
				}
				else this.commonBlockHeight.updateData(last_known_common_height + "", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_ORANGE);
				
			}
			// Both paths end with the parent's refreshXofY.
			this.parentPtr.refreshXofY();
			return;
		}
		
		// On the same chain at equal height, both rows are green.
		if(last_known_common_height == our_height)
		{
			//same height same common block id.
			this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_MATTE, ANNEColors.COLOR_GREEN);
			this.commonBlockHeight.updateData(last_known_common_height+"", ANNEColors.COLOR_MATTE, ANNEColors.COLOR_GREEN);
		}
		else
		{
			//we're out of sync, but still the same common.
			
			if(last_known_common_block_id == null) 
				this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
			else if(our_height == last_known_common_height + 1 && last_known_common_block_id.equals(this.BPI.getLastLastSyncCacheBlock()))
			{
				// Yellow when our chain is one block past the common block and that id is the
				// last-last sync cache block. For example, our height 200, common 199 and a
				// matching id give yellow.
				this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_MATTE,ANNEColors.COLOR_YELLOW);
			}
			else if(our_height == last_known_common_height - 1)
			{
				//we're down 1 block
				this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_MATTE,ANNEColors.COLOR_YELLOW);
			}
			else this.commonBlockId.updateData(cbid_display, ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
			
			
			// For the height row, exactly one apart is yellow, such as common 201 against our 200;
			// any wider gap is red.
			if(Math.abs(last_known_common_height - our_height) == 1) 
			{
				this.commonBlockHeight.updateData(last_known_common_height+"", ANNEColors.COLOR_BLACK,ANNEColors.COLOR_YELLOW);
			}
			else
			{
				this.commonBlockHeight.updateData(last_known_common_height+"", ANNEColors.COLOR_WHITESMOKE, ANNEColors.COLOR_RED);
			}
		}
		this.parentPtr.refreshXofY();
	}
	
	
	public void updateSecsSinceLastBlock(int sslb) 
	{
		
		// Ignored when the row was never built.
		if(this.secs_since_lastblock != null)
		{
			secs_since_lastblock.updateData(sslb+"");
		}
	}
	
	public void updateQuality(IPAnalysis activeIPA) 
	{
		// normalized drives the bar, and the tooltip lists the good and bad out counts from the
		// same analysis.
		quality.updateBar(activeIPA.normalized);
		quality.bar.setToolTipText("good:"+activeIPA.goodOuts()+" bad outs:"+activeIPA.badOuts());
	}
	
	/**
	 * Green when the peer's network name equals ours, red otherwise. A null name on either side
	 * becomes nwk unk?, so two unknown networks compare equal and show green.
	 */
	public void updateVersion(String v)
	{
		Peer peer = Peers.getPeerByPeerUID(UID);
		// Does nothing when the peer has gone.
		if(peer == null) return;
		
		String network = peer.getNetwork();
		
		if(network == null) network = "nwk unk?";
		String myNetwork = "";
		if(Peers.selfPeer != null)
		{
			myNetwork = Peers.selfPeer.getNetwork();
		}
		if(myNetwork == null) myNetwork = "nwk unk?";
		
		if(myNetwork.equals(network))
		{
			version.updateData(v+" "+network, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_GREEN);
		}
		else
		{
			version.updateData(v+" "+network, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_RED);
		}
	}
	
	public void updateVersionOLD(String v)
	{
		// Shows the version alone in yellow, without comparing networks.
		version.updateData(v, ANNEColors.COLOR_BLACK, ANNEColors.COLOR_YELLOW);
	}
	
	/**
	 * No record gives a yellow empty thermometer, and any diff gives a red half one. A good audit
	 * shows green, or yellow once the chain has moved more than 2000 blocks past it.
	 */
	public void updateLastFullNidAudit(LastFullNidAudit lfna)
	{
		Icon ico = null;
		if(lfna == null)
		{
			ico = IconFontSwing.buildIcon(FontAwesome.THERMOMETER_EMPTY, 20, ANNEColors.COLOR_YELLOW);
			fullAudit.setForeground(ANNEColors.COLOR_YELLOW);
			fullAudit.setBackground(ANNEColors.COLOR_BLACK);
			fullAudit.setToolTipText("full neuron audit not yet ran.");
		}
		else if(lfna.last_audit_total_diff > 0)
		{
			ico = IconFontSwing.buildIcon(FontAwesome.THERMOMETER_HALF, 20, ANNEColors.COLOR_RED);
			fullAudit.setForeground(ANNEColors.COLOR_RED);
			fullAudit.setBackground(ANNEColors.COLOR_BLACK);
			fullAudit.setToolTipText("last neuron audit had " + lfna.last_audit_total_diff + " diff nid(s).");
		}
		else
		{
			//good audit: yellow once it is more than 2000 blocks old.
			int h = ANNE.getHeight();
			// At height 5000, a last good height of 2900 is 2100 blocks back and shows yellow. A
			// last good height of 3000 is exactly 2000 back and stays green.
			if(h - lfna.last_good_height > 2000)
			{
				ico = IconFontSwing.buildIcon(FontAwesome.THERMOMETER_FULL, 20, ANNEColors.COLOR_YELLOW);
				fullAudit.setForeground(ANNEColors.COLOR_YELLOW);
				fullAudit.setBackground(ANNEColors.COLOR_BLACK);
				fullAudit.setToolTipText("last neuron audit at h=" + lfna.last_good_height + " was good.");
			}
			else
			{
				ico = IconFontSwing.buildIcon(FontAwesome.THERMOMETER_FULL, 20, ANNEColors.COLOR_GREEN);
				fullAudit.setForeground(ANNEColors.COLOR_GREEN);
				fullAudit.setBackground(ANNEColors.COLOR_BLACK);
				fullAudit.setToolTipText("last neuron audit at h=" + lfna.last_good_height + " was good.");
			}
		}
		fullAudit.setIcon(ico);
		fullAudit.repaint();
	}
	
	public void updateClockDiff(int ms)
	{
		String lbl = "";
		
		if(Math.abs(ms) > 1000) 
		{
			// 1234 ms becomes 12.34, which rounds to 12 and then shows 1.2sec. -1600 gives
			// -1.6sec. Exactly 1000 stays 1000ms.
			float rounded = Math.round((float) ms/100f)/10f;
			lbl = rounded + "sec";
		}
		else 
		{
			lbl = ms + "ms"; 
		}
		
		this.clocktime.setText(lbl);
		
		
		// Colors go by size alone: 1500 and over is red, 500 to 1499 is orange, and below 500 is
		// green.
		if(Math.abs(ms) > 1499)
		{
			this.clocktime.setBackground(ANNEColors.COLOR_WHITESMOKE);
			this.clocktime.setForeground(ANNEColors.COLOR_RED);
		}
		else if(Math.abs(ms) >= 500 )
		{
			this.clocktime.setBackground(ANNEColors.COLOR_MATTE);
			this.clocktime.setForeground(ANNEColors.COLOR_ORANGE);
		}
		else
		{
			this.clocktime.setBackground(ANNEColors.COLOR_BLACK);
			this.clocktime.setForeground(ANNEColors.COLOR_GREEN);
		}
	}
	
	
	public void updateValidIPs(String pa_disp_string, String valid_ips)
	{
		// Replaces the address button text with the given display string.
		this.peeraddrBtn.setText(pa_disp_string);
	}
	
	/**
	 * Sets SLEEPING, the button label and tooltip, and overwrites the mode row and both state rows
	 * with SLEEPING or waiting.. until real data arrives. The quality bar gets the same colors
	 * either way.
	 */
	public void updateSleeping(Boolean isSleeping)
	{
		if(!isSleeping)
		{
			this.SLEEPING = false;
			this.btn_sleep.setToolTipText("sleep this peer.");
			this.btn_sleep.setText("zzz");
			
			
			this.outbound_state.updateData("waiting..", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_TEIL);
			this.outbound_state.repaint();
			
			
			this.inbound_state.updateData("waiting..", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_TEIL);
			this.inbound_state.repaint();
			
			this.annode_mode.updateData("waiting..", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_TEIL);
			this.annode_mode.repaint();
			
			this.quality.bar.setBackground(ANNEColors.COLOR_LIGHT_GRAY);
			this.quality.bar.setForeground(ANNEColors.COLOR_TEIL);
			this.quality.bar.putClientProperty("selectionBackground", ANNEColors.COLOR_BLACK);
			this.quality.bar.putClientProperty("selectionForeground", ANNEColors.COLOR_WHITESMOKE);
			this.btn_sleep.repaint();
		}
		else
		{
			this.btn_sleep.setToolTipText("wake up.");
			this.SLEEPING = true;
			this.btn_sleep.setText("wake");
			
			
			this.outbound_state.updateData("SLEEPING", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_TEIL);
			this.outbound_state.repaint();
			
			
			this.inbound_state.updateData("SLEEPING", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_TEIL);
			this.inbound_state.repaint();
			
			this.annode_mode.updateData("SLEEPING", ANNEColors.COLOR_BLACK, ANNEColors.COLOR_TEIL);
			this.annode_mode.repaint();
			
			this.quality.bar.setBackground(ANNEColors.COLOR_LIGHT_GRAY);
			this.quality.bar.setForeground(ANNEColors.COLOR_TEIL);
			this.quality.bar.putClientProperty("selectionBackground", ANNEColors.COLOR_BLACK);
			this.quality.bar.putClientProperty("selectionForeground", ANNEColors.COLOR_WHITESMOKE);
			this.btn_sleep.repaint();
			
			
		}
		repaint();
	}
	
	/**
	 * Blacklisted and cooled three times shows bl: yes  cool(3): yes on black. Cooled but not
	 * blacklisted shows teal, and neither shows gray.
	 */
	public void udpateBlacklistedCool(Boolean isBlacklisted, String breason, Boolean isCooled, int cools, String creason)
	{
		String bl = "";
		String coolOff = "";
		Color colText = ANNEColors.COLOR_WHITESMOKE;
		Color colBack = ANNEColors.COLOR_LIGHT_GRAY;
		String cooltt = "";
		
		if(isBlacklisted)
		{
			bl = "bl: yes";
			colBack = ANNEColors.COLOR_BLACK;
			colText = ANNEColors.COLOR_WHITESMOKE;
			if(isCooled)
			{
				coolOff = "  cool("+cools+"): yes";
				cooltt = " cool reason: " + creason;
			}
			else 
			{
				coolOff = "  cool("+cools+"): no";
				cooltt = "";
			}
			// The tooltip joins both reasons. When neither applies, the previous tooltip is left
			// in place.
			blacklisted.setToolTipText("bl reason:" + breason + cooltt);
			
		}
		else
		{
			bl = "bl: no";
			if(isCooled)
			{
				coolOff = "  cool("+cools+"): yes";
				colBack = ANNEColors.COLOR_TEIL;
				colText = ANNEColors.COLOR_MATTE;
				blacklisted.setToolTipText("cool reason: "+creason);	
			}
			else 
			{
				coolOff = "  cool("+cools+"): no";
				colBack = ANNEColors.COLOR_GRAY;
				colText = ANNEColors.COLOR_BLACK;
				cooltt = "";
			}
		}
		blacklisted.updateData(bl+coolOff, colText, colBack);
	}
	
	/**
	 * Sends a signed POPOFF command for the given number of blocks. The send runs on a new thread,
	 * and only a returned status is logged.
	 */
	public void remoteAdminPopoff(int blocks)
	{
		Peer peer = Peers.getPeerByPeerUID(UID);
    	if(peer == null)
    	{
        	this.parentPtr.removePeerByUID(UID);
        	return;
    	}
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		npab.scatLog("remoteAdminPopoff "+peer.getFrenly()+" blocks:"+blocks);
		JsonObject json = new JsonObject();
	    json.addProperty( "requestType" , "remoteAdminRequest");
	    json.addProperty( "subType" , "adminAction");
	    json.addProperty("cmd", "POPOFF");
	    json.addProperty("popoff_blocks", blocks);
	    
	    json.addProperty("admin_nid", npab.getNodeAccountIdStr());
		
	    AnneCrypto bc = AnneCrypto.getInstance();
	    
		//admin_nid+cmd+b+blocks+cmdid
		String cmdid = HelperFuncts.genCmdId();
		// The signed string is the node id, POPOFF, the letter b, the count and cmdid, and each
		// piece is also sent as a request field. Changing any piece or the order changes the
		// signature.
		String msg = npab.getNodeAccountIdStr()+"POPOFF"+"b"+blocks+cmdid;
	    
	    byte[] msgBytes = Convert.toBytes(msg);
	    
	    // Signed with this node's secret. The hex signature and cmdid travel in the request.
	    byte[] sig = bc.sign(msgBytes, npab.getNodeSecret());
	    
	    String sigHex = Convert.toHexString(sig);
	    
	    
	    json.addProperty("sig_hex", sigHex);
	    json.addProperty("cmdid", cmdid);
	    
	    new Thread(() ->
	    {
			// The request carries our current mode and P2P port. A null response, or one without
			// status, is dropped without a log line.
			JsonObject response = peer.send(JSON.prepareRequest(json, ANNE.getBlockchainProcessor().getANNODEMODE(), 
					ANNE.getPropertyService().getInt(Props.P2P_PORT)));
	    	if(response != null && response.get("status") != null)
	    	{
	    		String statusprint = JSON.getAsString(response.get("status"));
	    		
	    		npab.scatLog("remoteAdminPopoff status: "+statusprint);
	    	}
	    	
	    }).start();
	}
	
	
	/**
	 * Unblacklists the peer first, then sends a signed SYNCTOME command on a new thread.
	 */
	public void remoteAdminSYNCTOME()
	{
		
		
		Peer peer = Peers.getPeerByPeerUID(UID);
    	if(peer == null)
    	{
        	this.parentPtr.removePeerByUID(UID);
        	return;
    	}
		peer.unBlacklist(false);
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		npab.scatLog("remoteAdminSYNCTOME "+peer.getFrenly());
		
		JsonObject json = new JsonObject();
	    json.addProperty( "requestType" , "remoteAdminRequest");
	    json.addProperty( "subType" , "adminAction");
	    json.addProperty("admin_nid", npab.getNodeAccountIdStr());
	    json.addProperty("cmd", "SYNCTOME");
	    
	    //we send our last known common block id.  they may not have it.
	    
	    
	    Long common_block_id = peer.getLastKnownCommonID();
	    // The common block id is sent only when known, and it is not part of the signed string.
	    if(common_block_id != null) 
	    	json.addProperty("common_block_id", Conversions.getUnsignedString(common_block_id.longValue()));
	    
	    AnneCrypto bc = AnneCrypto.getInstance();
	    
		//admin_nid+cmd+cmdid

	    String cmdid = HelperFuncts.genCmdId();
	    
		// The signed string is the node id, SYNCTOME and cmdid.
		String msg = npab.getNodeAccountIdStr()+"SYNCTOME"+cmdid;
	    
	    byte[] msgBytes = Convert.toBytes(msg);
	    
	    byte[] sig = bc.sign(msgBytes, npab.getNodeSecret());
	    
	    String sigHex = Convert.toHexString(sig);
	    
	    
	    json.addProperty("sig_hex", sigHex);
	    json.addProperty("cmdid", cmdid);
	    
	    new Thread(() ->
	    {
	    	JsonObject response = peer.send(JSON.prepareRequest(json, ANNE.getBlockchainProcessor().getANNODEMODE(), 
					ANNE.getPropertyService().getInt(Props.P2P_PORT)));
	    	if(response != null && response.get("status") != null)
	    	{
	    		String statusprint = JSON.getAsString(response.get("status"));
	    		
	    		npab.scatLog("remoteAdminSYNCTOM status: "+statusprint);
	    	}
	    	
	    }).start();
	}
	
	/**
	 * Has the same shape as SYNCTOME, with the CLEARBL command and no extra fields.
	 */
	public void remoteAdminClearBL()
	{
		Peer peer = Peers.getPeerByPeerUID(UID);
    	if(peer == null)
    	{
        	this.parentPtr.removePeerByUID(UID);
        	return;
    	}
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		npab.scatLog("remoteAdminClearBL "+peer.getFrenly());
		JsonObject json = new JsonObject();
	    json.addProperty( "requestType" , "remoteAdminRequest");
	    json.addProperty( "subType" , "adminAction");
	    json.addProperty("admin_nid", npab.getNodeAccountIdStr());
	    json.addProperty("cmd", "CLEARBL");
	    
	    AnneCrypto bc = AnneCrypto.getInstance();
	    
		//admin_nid+cmd+cmdid
	    String cmdid = HelperFuncts.genCmdId();
	    
		String msg = npab.getNodeAccountIdStr()+"CLEARBL"+cmdid;
	    
	    byte[] msgBytes = Convert.toBytes(msg);
	    
	    byte[] sig = bc.sign(msgBytes, npab.getNodeSecret());
	    
	    String sigHex = Convert.toHexString(sig);
	    
	    
	    json.addProperty("sig_hex", sigHex);
	    json.addProperty("cmdid", cmdid);
	    
	    new Thread(() ->
	    {
	    	JsonObject response = peer.send(JSON.prepareRequest(json, ANNE.getBlockchainProcessor().getANNODEMODE(), 
					ANNE.getPropertyService().getInt(Props.P2P_PORT)));
	    	if(response != null && response.get("status") != null)
	    	{
	    		String statusprint = JSON.getAsString(response.get("status"));
	    		
	    		npab.scatLog("remoteAdminClearBL status: "+statusprint);
	    	}
	    	
	    }).start();
	}
	
	
	//we request from a peer which functions are available to use.
	public void checkRemoteRights()
	{
		if(this.checkedRights)
		{
			System.out.println("you already checked these rights");
			return;
		}
		
		Peer peer = Peers.getPeerByPeerUID(UID);
    	if(peer == null)
    	{
        	this.parentPtr.removePeerByUID(UID);
        	return;
    	}
    	// The signed string for a rights check is the node id followed by cmdid, with no command
    	// name.
    	String cmdid = HelperFuncts.genCmdId();
	    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		npab.scatLog("checking remote rights "+peer.getFrenly());
		JsonObject json = new JsonObject();
	    json.addProperty( "requestType" , "remoteAdminRequest");
	    json.addProperty( "subType" , "checkRights");
	    json.addProperty("admin_nid", npab.getNodeAccountIdStr());
	    
	    
	    AnneCrypto bc = AnneCrypto.getInstance();
	    
	    //admin_nid+cmdid
	    String msg = npab.getNodeAccountIdStr()+cmdid;
	    
	    byte[] msgBytes = Convert.toBytes(msg);
	    
	    byte[] sig = bc.sign(msgBytes, npab.getNodeSecret());
	    
	    String sigHex = Convert.toHexString(sig);
	    
	    
	    json.addProperty("sig_hex", sigHex);
	    json.addProperty("cmdid", cmdid);
		
		// This send blocks the calling thread, which is why the rights button starts this method
		// on a new thread.
		JsonObject response = peer.send(JSON.prepareRequest(json, ANNE.getBlockchainProcessor().getANNODEMODE(), 
				ANNE.getPropertyService().getInt(Props.P2P_PORT)));
		// With no response the check button stays visible, so the user can try again.
		if(response == null)
		{
			npab.scatLog("no response from remoteAdminRequest to peer.");
			return;
		}
		// All GUI changes after the send go through invokeLater, back on the event thread.
		SwingUtilities.invokeLater(() -> {
		if(response.get("status") != null)
		{
			String status = JSON.getAsString(response.get("status"));
			// Hidden once any status arrives, and shown again only when that status is not good.
			this.check_remotable.setVisible(false);
			
			if(status.equals("good"))
			{
				this.checkedRights = true;
				
				String msg2 = "";
				if(response.get("msg") != null)
				{
					msg2 = JSON.getAsString(response.get("msg"));
					System.out.println(msg2);
				}
				
				// The response is recorded with Peers.RAHS, and the returned object gives the
				// allowed actions and the popoff limit.
				remote_client rc = Peers.RAHS.addRemoteClientByReponse(peer.getUID(), response);
				// An invalid remote config adds an invalid conf label and shows no admin buttons.
				if(!rc.bVALID_CONFIG)
				{
					JLabel invalidconfig = new JLabel("invalid conf");
					invalidconfig.setVisible(true);
					
					this.remoteAdminPanel.add(invalidconfig);
					return;
					
				}
				// With at least one right, the label and the check button are replaced by a 1 by 3
				// button grid at index 0 and a hidden 1 by 2 panel holding the pop off input.
				if(rc.popoff || rc.synctome || rc.clearBL)
				{
					this.remoteAdminPanel.remove(this.remoteLbl);
					this.remoteAdminPanel.remove(this.check_remotable);
					
					JPanel adminbtns = new JPanel(new FlowLayout(0)); //FlowLayout.LEFT
					GridLayout gl5 = new GridLayout(1, 3);
					gl5.setVgap(0); // Set vertical gap between components
			        gl5.setHgap(0); // Set horizontal gap between components
					adminbtns.setLayout(gl5);
					this.remoteAdminPanel.add(adminbtns, 0);
					
					
					GridLayout gl6 = new GridLayout(1, 2);
					gl6.setVgap(0); // Set vertical gap between components
			        gl6.setHgap(0);
					other = new JPanel();
					other.setLayout(gl6);
					this.remoteAdminPanel.add(other);
					
					other.setVisible(false);
					
					
					if(rc.popoff)
					{
						
						Icon icon = IconFontSwing.buildIcon(FontAwesome.ARROW_LEFT, 14, ANNEColors.COLOR_WHITESMOKE);
						JButton popOffRemote = new JButton("", icon);
						popOffRemote.setPreferredSize(new Dimension(65, 30));
						popOffRemote.setBackground(ANNEColors.COLOR_PURPLE);
						popOffRemote.setForeground(ANNEColors.COLOR_WHITESMOKE);
						popOffRemote.setFont(new Font("Arial", Font.PLAIN, 14));
						popOffRemote.setToolTipText("popoff");
						adminbtns.add(popOffRemote);
	
						popOffRemote.addActionListener(e -> {

							
							// The arrow button only reveals the count field and the pop off
							// button.
							other.setVisible(true);
							
						});

						JTextField adminTextField = new JTextField(3);
						adminTextField.setFont(new Font("Arial", Font.PLAIN, 10));
						other.add(adminTextField);
						adminTextField.setVisible(true);
						
						
						JButton ok = new JButton("pop off");
						ok.setBackground(ANNEColors.COLOR_RED);
						ok.setForeground(ANNEColors.COLOR_WHITESMOKE);
						ok.setFont(new Font("Arial", Font.BOLD, 11));
						other.add(ok);
	
						ok.addActionListener(e2 -> {
							other.setVisible(true);
							String value = adminTextField.getText();
							int valint;
							try
							{
								// With popoff_max 10, abc is not a number, 0 is below one, and 12
								// is over the maximum. Each of these shows a message and hides the
								// input again, while 5 goes on to confirmation.
								valint = Integer.parseInt(value);
							}
							catch (NumberFormatException nfe)
							{
								JOptionPane.showMessageDialog(this.annegui, "Please enter a whole number of blocks", "Oops", JOptionPane.INFORMATION_MESSAGE);
								other.setVisible(false);
								return;
							}
							if (valint < 1)
							{
								String oopMsg = "You must pop off atleast one block";
								JOptionPane.showMessageDialog(null, oopMsg, "Oops", JOptionPane.INFORMATION_MESSAGE);
								other.setVisible(false);
								return;
							}
							
							if(valint > rc.popoff_max)
							{
								String oopMsg = "The max blocks you can popoff for this annode is "+rc.popoff_max;
								JOptionPane.showMessageDialog(this.annegui, oopMsg, "Oops", JOptionPane.INFORMATION_MESSAGE);
								other.setVisible(false);
								return;
							}
	
							String confirmMsg = "You are about to popoff peer " + valint + " blocks from " + peer.getFrenly() + "'s annode.";
							
							Consumer<String> callback = answer -> 
							{
								if (answer == "yes") 
								{
									System.out.println("Confirmed!");
									this.remoteAdminPopoff(valint);
								} 
								else 
								{
									System.out.println("Cancelled!");
								}
							};
							// The actual send happens only from the confirm callback, through
							// remoteAdminPopoff.
							JAVAGUIUTILS.confirm2( ANNEGUI.getInstance(), "CONFIRM", confirmMsg, callback);
	
							other.setVisible(false);
							
						});
					
					}

					// Each right that is granted adds one button to the grid. SYNCTOME and CLEARBL
					// send at once, with no confirm step.
					if(rc.synctome)
					{
						Icon icon = IconFontSwing.buildIcon(FontAwesome.CHAIN_BROKEN, 14, ANNEColors.COLOR_YELLOW); 
						JButton syncToMeBtn = new JButton("", icon);
						syncToMeBtn.setPreferredSize(new Dimension(65, 30));
						syncToMeBtn.setFont(new Font("Arial", Font.PLAIN, 14));
						
						syncToMeBtn.setBackground(ANNEColors.COLOR_RED);
						syncToMeBtn.setForeground(ANNEColors.COLOR_YELLOW);
						adminbtns.add(syncToMeBtn);
						
						syncToMeBtn.addActionListener(e -> 
						{
							
							this.remoteAdminSYNCTOME();
	
						});
						syncToMeBtn.setToolTipText("sync to my chain");
					}
					
					if(rc.clearBL)
					{
						
						Icon icon = IconFontSwing.buildIcon(FontAwesome.REFRESH, 14, ANNEColors.COLOR_RED); 
						JButton clearBLBtn = new JButton("", icon);
						clearBLBtn.setPreferredSize(new Dimension(65, 30));
						clearBLBtn.setFont(new Font("Arial", Font.PLAIN, 10));
						
						clearBLBtn.setBackground(ANNEColors.COLOR_BLACK);
						clearBLBtn.setForeground(ANNEColors.COLOR_RED);
						adminbtns.add(clearBLBtn);
						
						clearBLBtn.addActionListener(e -> 
						{
							this.remoteAdminClearBL();
	
						});
						clearBLBtn.setToolTipText("clear blacklist");
					}
				}
				
			}
			else
			{
				// The failure reason comes from reason, otherwise from msg, otherwise it stays
				// empty.
				String reason = "";
				if(response.get("reason") != null) reason = JSON.getAsString(response.get("reason"));
				else if(response.get("msg") != null)  reason = JSON.getAsString(response.get("msg"));
				npab.scatLog("FAILED TO CHECK RIGHTS for : " + peer.getFrenly() + " "+ reason);
				
				this.check_remotable.setVisible(true);
			}
		}
		else
		{
			// A response without status is only logged, and the check button keeps its current
			// visibility.
			npab.scatLog("FAILED TO CHECK RIGHTS: for : " + peer.getFrenly() + " missing status (likely can't connect)");
		}
		});
		
	}
	
	/**
	 * Opens a modal dialog 500 wide and h high over the main window. Because it is modal,
	 * setVisible blocks the caller until the dialog is closed.
	 */
	public void showDialogue(String title, String msg, int h)
	{
		JDialog dialog = new JDialog(annegui, title, true);
        dialog.setSize(500, h);
        dialog.setLocationRelativeTo(annegui);
		
        dialog.addWindowListener(new java.awt.event.WindowAdapter() 
        {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) 
            {
            	//nothing to clean up.
            }
        });
		
        JTextArea popupMsgArea = new JTextArea(msg);
        popupMsgArea.setLineWrap(true);
        popupMsgArea.setWrapStyleWord(true);
        dialog.add(popupMsgArea);

		
        dialog.setVisible(true);
	}
	
	
	
	
	/**
	 * Exchanges info with the peer on a new thread, passing the current epoch seconds,
	 * unblacklistIfGood true and hitmeback. A peer that has gone gets this view removed instead.
	 */
	public void forceUpdateExchangeInfo(Boolean hitmeback)
	{
		Peer peer = Peers.getPeerByPeerUID(UID);
		if(peer == null)
		{
			this.parentPtr.removePeerByUID(UID);
			return;
		}
		if(peer.isConsoleDebug()) peer.printStreamSysMsg(CDEBUG.ORANGE, "[SYS MSG]", "forcing gui update of peer " + peer.getFrenly(), "hit me back: " + hitmeback);
		Boolean unblacklistIfGood = true;
		
		new Thread(() ->
		{
			peer.connectAndExchangeInfo(Peers.timeService.getSecondsElaspsedSinceEpoch(), unblacklistIfGood, hitmeback);
			// A null or zero common id both count as unknown, and either one triggers
			// forceGetCommonBlock after the exchange.
			if(peer.getLastKnownCommonID() == null || peer.getLastKnownCommonID() == 0) 
			{
				if(peer.isConsoleDebug()) peer.printStreamSysMsg(CDEBUG.ORANGE, "[SYS MSG]", "force getting common block for " + peer.getFrenly(), "");
				BPI.forceGetCommonBlock(peer);
			}
			}).start();
	}
}
