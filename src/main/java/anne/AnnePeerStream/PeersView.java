package anne.AnnePeerStream;

import anne.ANNE;
import anne.ANNEGUI;
import anne.BlockchainProcessorImpl;
import anne.gui.swingutils;
import anne.peer.ANNEColors;
import anne.peer.Peer;
import anne.peer.PeerEQ;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class PeersView extends JFrame {

    private final ANNEGUI annegui;
    private final BlockchainProcessorImpl BPI;

    private final ArrayList<PeerView> _pvs = new ArrayList<>();

    private final JScrollPane scrollpane;
    private final JPanel topPanel;
    private final JPanel bottomPanel;
    
    private final JLabel jlt;
    
    public int agreement = 0;
    public int _w=0;

    public ANNEGUI getANNEGUI(){
        return this.annegui;
    }

    /* this represents the root of our whole peer gui. it manages all the peers.

     */
    public PeersView(ANNEGUI annegui, BlockchainProcessorImpl BPI, int w, int h) {
        _w=w;
        Icon icon = IconFontSwing.buildIcon(FontAwesome.USERS, 20f, Color.GREEN);
        setIconImage(((ImageIcon)icon).getImage());
        
        
        this.annegui = annegui;
        this.BPI = BPI;
        topPanel = new JPanel(new BorderLayout());
        
        
            topPanel.setForeground(ANNEColors.COLOR_WHITESMOKE);
            topPanel.setBackground(ANNEColors.COLOR_MATTE);
            topPanel.setOpaque(true);
        
        JPanel topRow = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
            topRow.setVisible(true);
            topRow.setBackground(ANNEColors.COLOR_MATTE );
            topRow.setForeground(ANNEColors.COLOR_WHITESMOKE);
                topRow.setOpaque(true);
                topRow.setVisible(true);
        JPanel westTop = new JPanel(new BorderLayout());
            westTop.setBackground(ANNEColors.COLOR_MATTE);
            westTop.setForeground(ANNEColors.COLOR_WHITESMOKE);
            westTop.setOpaque(true);
            westTop.setBorder(BorderFactory.createEmptyBorder(4,4,0,0));
        //MISC stats
        
           jlt = new JLabel("0 of "+Peers.getTotalPeers());
            jlt.setForeground( ANNEColors.COLOR_GREEN );
            jlt.setBackground(ANNEColors.COLOR_MATTE);
            jlt.setFont( new Font( "Arial", Font.BOLD , 12) );
            jlt.setOpaque(false);
            jlt.setVisible(true);
                westTop.add(jlt, BorderLayout.NORTH);
        
        JLabel jl = new JLabel("gg peers");
            jl.setForeground( ANNEColors.COLOR_WHITESMOKE );
            jl.setBackground(ANNEColors.COLOR_MATTE);
            jl.setFont( new Font( "Arial", Font.BOLD , 9) );
            jl.setOpaque(false);
            jl.setVisible(true);
            westTop.add(jl, BorderLayout.SOUTH);
       
        topRow.add(westTop);

        //get rid of blacklist and known bad blocks
        JPanel middleThingie = new JPanel( new FlowLayout(FlowLayout.LEFT) );
            middleThingie.setBackground(ANNEColors.COLOR_MATTE);
            middleThingie.setForeground(ANNEColors.COLOR_WHITESMOKE);
            
            JButton peerUnblack = new JButton("wipe bl.cool.zzz",
                IconFontSwing.buildIcon(FontAwesome.RECYCLE, 18f, ANNEColors.COLOR_WHITESMOKE)
            );
            peerUnblack.setBackground(ANNEColors.COLOR_GREEN);
            peerUnblack.setForeground(ANNEColors.COLOR_WHITESMOKE);
            peerUnblack.setFont(new Font("Arial", Font.BOLD, 11));
                peerUnblack.addActionListener(e -> {
                    BPI.refreshBlacklistedPeers();
                    BPI.resetKnownBadBlocks();
                    refreshXofY();
                });
            middleThingie.add(peerUnblack);
        
        
        topRow.add(middleThingie);
        
        
        JPanel btnsEast = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
            btnsEast.setBackground(ANNEColors.COLOR_MATTE);
            btnsEast.setForeground(ANNEColors.COLOR_WHITESMOKE);
                btnsEast.setOpaque(true);
            
            btnsEast.add(middleThingie);
            
            JButton sortBest = new JButton("",  IconFontSwing.buildIcon(FontAwesome.SORT_DESC, 18f, ANNEColors.COLOR_WHITESMOKE));
                sortBest.setBackground(ANNEColors.COLOR_GREEN);
                sortBest.setForeground(ANNEColors.COLOR_WHITESMOKE);
                sortBest.setBorder(null);
                swingutils.setAllSizes(sortBest, new Dimension(28,28));
                sortBest.addActionListener(e -> {sortByBest();});
                sortBest.setToolTipText("sort by best COMING SOON");
            JButton sortWorst = new JButton("",  IconFontSwing.buildIcon(FontAwesome.SORT_ASC, 18f, ANNEColors.COLOR_WHITESMOKE));
                sortWorst.setBackground(ANNEColors.COLOR_RED);
                sortWorst.setForeground(ANNEColors.COLOR_WHITESMOKE);
                sortWorst.setBorder(null);
                swingutils.setAllSizes(sortWorst, new Dimension(28,28));
                sortWorst.addActionListener(e -> {System.out.println("worst");});
                sortWorst.setToolTipText("sort by worst COMING SOON");
            JButton sortFav = new JButton("",  IconFontSwing.buildIcon(FontAwesome.HEART, 18f, ANNEColors.COLOR_WHITESMOKE));
                sortFav.setBackground(ANNEColors.COLOR_BLACK);
                sortFav.setForeground(ANNEColors.COLOR_RED);
                sortFav.setBorder(null);
                swingutils.setAllSizes(sortFav, new Dimension(28,28));
                sortFav.addActionListener(e -> {sortByFav();});
                sortFav.setToolTipText("sort by favs COMING SOON");
                
                
                btnsEast.add(sortBest);
                btnsEast.add(sortWorst);
                btnsEast.add(sortFav);
            
            JButton addPeer = new JButton();
            addPeer.setText("+new");
            swingutils.setAllSizes(addPeer, new Dimension(56,28));
            addPeer.setFont( new Font( "Arial", Font.BOLD , 10) );
            addPeer.setBackground(ANNEColors.COLOR_BLACK);
            addPeer.setForeground(ANNEColors.COLOR_GREEN);
            btnsEast.setBorder(BorderFactory.createEmptyBorder(0,0,0,6));
            btnsEast.repaint();
            
            addPeer.addActionListener( e -> {
                final JDialog dialog = new JDialog(annegui, "Add Peer", true);
                dialog.setLayout(new GridLayout(3, 2, 10, 10));
                dialog.setSize(400, 250);
                dialog.setLocationRelativeTo(annegui);
                ((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

                JLabel ipLabel = new JLabel("IP Address:");
                JTextField ipField = new JTextField(15);
                ipField.setFont(new Font("Arial",Font.PLAIN, 13));
                
                JLabel portLabel = new JLabel("Port:");
                JTextField portField = new JTextField(5);
                portField.setText("9115");
                portField.setFont(new Font("Arial",Font.PLAIN, 13));
                JButton submitButton = new JButton("Submit");
                submitButton.setBackground(ANNEColors.COLOR_GREEN);
                submitButton.setForeground(ANNEColors.COLOR_WHITESMOKE);
                submitButton.setFont(new Font("Arial", Font.BOLD, 15));
                dialog.add(ipLabel);
                dialog.add(ipField);
                dialog.add(portLabel);
                dialog.add(portField);
                dialog.add(new JLabel());
                dialog.add(submitButton);

                submitButton.addActionListener(submitEvent -> {
                    String ip = ipField.getText().trim();
                    String port = portField.getText().trim();
                    
                    if (ip.isEmpty() || port.isEmpty()) {
                        JOptionPane.showMessageDialog(dialog, "Please fill in both IP and Port fields", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    
                    try {
                        int portNum = Integer.parseInt(port);
                        if (portNum < 1 || portNum > 65535) {
                            throw new NumberFormatException();
                        }
                        
                        String peeraddr = ip+":"+port;
                        Peer peertest = Peers.getPeer(peeraddr);
                        if(peertest != null){
                            JOptionPane.showMessageDialog(dialog, "You already have this peer", "Success", JOptionPane.INFORMATION_MESSAGE);
                        }
                        Peers.getOrAddPeerByNormalizedAddr(peeraddr);
                        dialog.dispose();
                    } 
                    catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(dialog, "Please enter a valid port number (1-65535)", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
                dialog.setVisible(true);
            });
            
            
            btnsEast.add(addPeer);
            topRow.add(btnsEast, BorderLayout.CENTER);
            
        topPanel.add(topRow);
        topRow.setVisible(true);
        topPanel.setVisible(true);
        westTop.setVisible(true);
        add(topPanel,BorderLayout.NORTH);

        bottomPanel = new JPanel();
        bottomPanel.setBackground(ANNEColors.COLOR_GREEN);
        bottomPanel.setForeground(ANNEColors.COLOR_WHITESMOKE);
        bottomPanel.setVisible(true);
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
        
        buildPeers();
        
        scrollpane = new JScrollPane(bottomPanel);
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setPreferredSize(new Dimension(w, h - 80)); // Adjust '80' based on header height
        scrollpane.getVerticalScrollBar().setUnitIncrement(40);
        
        add(scrollpane, BorderLayout.CENTER);

        pack();
        setVisible(true);
    }
    //shallow render bottom panel
    public final void SR_start(){
        for (final PeerView pv : _pvs) {               
            pv.deactivateSR();
        }
    }
    public final void SR_done(){
        for (final PeerView pv : _pvs) {               
            pv.reactivateSR();
        }
    }
    public final void removeChild(final PeerView pvChild) {
        _pvs.remove(pvChild);
        bottomPanel.remove(pvChild);
        refreshXofY();
    }
    public final void buildPeers() {        
        final Collection<Peer> peers = Peers.getAllPeers();
            if (peers == null) {
                return;
            }
            String our_network = ANNE.getPropertyService().getString(Props.NETWORK_NAME);
            for (final Peer peer : peers) {
                if(peer.getNetwork() == null || peer.getNetwork().equals(our_network)){
                    // fine, play on.
                }
                else{
                    CDEBUG.printf(CDEBUG.RED, "this peer is on network: "+peer.getNetwork()+" (you aren't)");
                    continue;
                }
                PeerView pv = getPeerViewByUID(peer.getUID());
                if (pv == null) {
                    //not sure if this case is recoverable
                    pv = getPeerViewByAnnouncedAddr(peer.getAnnouncedAddress());
                    if(pv!=null){
                        continue;
                    }
                    if(pv==null){
                        pv = new PeerView(this, peer.getUID(),BPI, _w); 
                    }                   
                    pv.setBorder(BorderFactory.createEmptyBorder());
                    pv.setOpaque(false);
                    this.bottomPanel.add(pv);
                    pv.setVisible(true);                    
                    _pvs.add(pv);
                    if(this.annegui.getPeerConsole()!=null){
                        this.annegui.getPeerConsole().loadPeer(peer.getUID(), peer.getFrenly());
                    }
                } else { //pv is not null
                    CDEBUG.printf(CDEBUG.CYAN, "already have peer");
                }
           }
    }
    public final void toggleDebugButtonOnly(int uid, boolean isOnNow){
        for (final PeerView pv : _pvs) {
            if(pv.getUID() == uid)
                pv.toggleDebugButtonOnly(isOnNow);
                
        }
    }
    public final void refreshPeerEQ(PeerEQ eq, int UID) {
        final PeerView pv = getPeerViewByUID(UID);
        if(pv == null)
            return;
        pv.refreshEq(eq);
    }
    //called when new block inbound
    public final void inbound_newblock(int h, long blockId) {
        for (final PeerView pv : _pvs) {
            pv.wipeFutureTop();
            final Peer peer = Peers.getPeerByPeerUID(pv.getUID());
            if(peer == null)
                continue;
            pv.updateLastKnownCommons(h, peer.getLastKnownCommonID(), peer.getLastKnownCommonHeight(), peer.getLastKnownHeight());
        }
    }
    public final void newFutureTop() {
        for (Iterator<PeerView> it = _pvs.iterator(); it.hasNext();) {
            final PeerView pv = it.next();
            final PeerImpl pi = (PeerImpl) Peers.getPeerByPeerUID(pv.getUID());
            if(pi == null){
                it.remove();
                continue;//we removed this peer and are awaiting the wipe
            }
            if(pi.getFutureTop() != null)
                pv.updateFutureTop(pi.getFutureTop(), pi.getFutureHeight());
        }
    }
    
    public final synchronized void removePeerByUID(int UID) {
        for (Iterator<PeerView> it = _pvs.iterator(); it.hasNext();) {
            final PeerView pv = it.next();
            if(pv.UID == UID){
                it.remove();
                bottomPanel.remove(pv);
                refreshXofY();
            }
        }
    }
    public final PeerView getPeerViewByUID(int UID) {
        for (final PeerView pv : _pvs) {
            if(pv.getUID() == UID)
                return pv;
        }
        return null;
    }
    public final PeerView getPeerViewByAnnouncedAddr(String addr) {
        for (final PeerView pv : _pvs) {
            Peer p = Peers.getPeerByPeerUID(pv.getUID());
            if(p != null && p.getAnnouncedAddress().equals(addr))
                return pv;
        }
        return null;
    }
    public final void removePeer(final Peer peer) {
        PeerView removeThisOne = getPeerViewByUID(peer.getUID());
        if (removeThisOne == null)
            return;
        _pvs.remove(removeThisOne);
        bottomPanel.remove(removeThisOne);
        refreshXofY();
    }
    public final void addPeer(final Peer peer) {
        String our_network = ANNE.getPropertyService().getString(Props.NETWORK_NAME);
        if(peer.getNetwork() == null || peer.getNetwork().equals(our_network)){
            // fine, play on.
        } else {
            CDEBUG.printf(CDEBUG.RED, "this peer is on network: "+peer.getNetwork()+" (you aren't)");
            return;
        }
        for (final PeerView pv : _pvs) {
            if (pv.getUID() == peer.getUID()){
                return;
            }
            Peer peerTest = Peers.getPeerByPeerUID(pv.getUID());
            if(peerTest == null)
                continue;
            if(peerTest.getAnnouncedAddress().equals(peer.getAnnouncedAddress())){
                CDEBUG.printf(CDEBUG.RED, "we have a gui for this peer already.");
                CDEBUG.printf(CDEBUG.RED, "WHO IS TRYING TO DO THIS THO????");
                return;
            }
        }
        
        PeerView pv = getPeerViewByUID(peer.getUID());
        if (pv == null) {
            //not sure if this case is recoverable
            pv = new PeerView(this,peer.getUID(),BPI, _w); 
            pv.setBorder(BorderFactory.createEmptyBorder());
            pv.setOpaque(false);
            this.bottomPanel.add(pv);
            pv.setVisible(true);
            _pvs.add(pv);
            if(this.annegui.getPeerConsole()!=null){
                this.annegui.getPeerConsole().loadPeer(peer.getUID(), peer.getFrenly());
            }
        } 
        else { //pv is not null
           CDEBUG.printf(CDEBUG.CYAN, "already have peer");
        }
    }
    
    public final void incrAgreement(){
        agreement++;
    }
    public final void refreshXofY() {
        agreement = 0;//do this every time
        int peers = 0;
        for (final PeerView pvs : _pvs) {
            Peer peer = Peers.getPeerByPeerUID(pvs.getUID());
            if(peer == null)
                continue;
            peers++;
            if(peer.getGG()){
                agreement++;
            }
        }
        //the agreement is incremented by peers that answer GoodGoods
        //when we refresh the x of y, we count the peers that are ggs
        jlt.setText(agreement+" of "+peers);
    }
    public final synchronized void sortByFav(){
        //remove
        for (final PeerView pv : _pvs) {
            bottomPanel.remove(pv);
        }
        Collections.sort(_pvs, new PVSortFav());
        //ok lets put them back
        bottomPanel.repaint();
        for (final PeerView pv : _pvs) {Peer peer = Peers.getPeerByPeerUID(pv.UID);
            if(peer == null)
                continue;
            bottomPanel.add(pv);
        }
        bottomPanel.repaint();

    }
    public final synchronized void sortByBest(){
        //remove
        for (final PeerView pv : _pvs) {
            bottomPanel.remove(pv);
        }
        Collections.sort(_pvs, new PVSortGood());
        //ok lets put them back
        bottomPanel.repaint();
        for (final PeerView pv : _pvs) {
            Peer peer = Peers.getPeerByPeerUID(pv.UID);
            if(peer == null)
                continue;
            bottomPanel.add(pv);
        }
        bottomPanel.repaint();
    }
    
    // peer taxonomy sorting
    //PVSort best first, worst last
    class PVSortGood implements Comparator<PeerView>{
        public int compare(final PeerView pv1, final PeerView pv2){
            Peer p1 = Peers.getPeerByPeerUID(pv1.getUID());
            Peer p2 = Peers.getPeerByPeerUID(pv2.getUID());
            if(p1.getGG() && !p2.getGG())
                return -1;
            if(!p1.getGG()&& p2.getGG())
                return 1;
            return Integer.compare(p2.ggsb(), p1.ggsb());
        }
    }
    class PVSortFav implements Comparator<PeerView>{
        public int compare(final PeerView pv1, final PeerView pv2){
            if(pv1.bISFAVORITE && !pv2.bISFAVORITE){
                return -1;
            }
            if(!pv1.bISFAVORITE && pv2.bISFAVORITE){
                return 1;
            }
            return 0;
        }
    }
}
