/*
 * Builds the ANTOR transfer window, which holds a toolbar, a table of transfers on top, and a
 * bottom split with an HTML details pane on the left and an AntBox map on the right, over a status
 * bar. Two Swing timers run for the life of the frame: one refreshes the table every second while
 * the frame is visible, and one rewrites the status-bar counts every two seconds. The field
 * lastAntorShown decides which antor the details pane and the map show. The callbacks antorUpdated
 * and antStatusChange hop onto the event thread and redraw only when the event is about that
 * antor. Links in the details pane are routed through processHREFClick, and dispose stops both
 * timers before releasing the frame.
 */
package anne.ANTOR;

import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.ALEXANNDRIA.AnneFileNDE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.ImgTools;
import anne.gui.JAVAGUIUTILS;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class ANTOR_Watcher extends JFrame {
    
    // Top panel components
    private final JSplitPane mainSplitPane;
    private final JScrollPane tableScrollPane;
    
    // Bottom panel components  
    private final JSplitPane bottomSplitPane;
    /**
     * Every writer (updateInfoArea, doInfoAreaHTML and the null branch of displayAntBox) replaces
     * the whole document. So a single-ant view from showAntInfo is overwritten by the next status
     * change or update for the shown antor.
     */
    public JEditorPane infoArea;
    /**
     * Starts as a 400x200 placeholder with no antor. displayAntBox replaces it with a fresh
     * instance for each display and keeps this field pointing at the one in the right viewport.
     */
    public AntBox antBox;
    
    // State
    public Antor lastAntorShown = null;
    /**
     * Read only by addNewAntor, to move focus to an antor that is already loaded in memory.
     */
    public ALEXANNDRIA_OBJ AFL = null;
    private JLabel statusBar;
    /**
     * Created in createStatusBar and stopped in dispose.
     */
    private Timer statsTimer;
    /**
     * Created in startRefreshTimer and stopped in dispose.
     */
    private Timer refreshTimer;
    
    // Table component
    public ANTORTable antorTable;
    
    /**
     * The status bar is built after the table because its stats timer reads antorTable on each
     * tick. The refresh timer is started last, once every component it touches exists.
     */
    public ANTOR_Watcher(ALEXANNDRIA_OBJ anneFilesLibrary) {
        this.AFL = anneFilesLibrary;
        
        // Window setup
        setTitle("ANTOR - Encrypted BitTorrent/IPFS Hybrid on ANNE");
        
        // Try to load icon
        Image icon = ImgTools.loadScaledImage("ANTOR_white.png", 32, 32);
        if (icon != null) {
            setIconImage(icon);
        }
        
        // Closing does nothing by default, so the window listener below is the only close path. It
        // goes through the overridden dispose, which stops the timers; it hides and releases the
        // frame rather than ending the application.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setLayout(new BorderLayout());
        getContentPane().setBackground(ANNEColors.COLOR_WHITESMOKE);
        
        // Add close handler
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        
        // Create main split pane (70/30)
        this.mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // The resize weight hands 70% of any extra height to the table when the frame grows. The
        // initial 70/30 position itself is set later, in the invokeLater block.
        mainSplitPane.setResizeWeight(0.7); // 70% top, 30% bottom
        mainSplitPane.setDividerSize(8);
        mainSplitPane.setOneTouchExpandable(true);
        mainSplitPane.setBorder(BorderFactory.createEmptyBorder());
        
        // === TOP: Transfer Table ===
        antorTable = new ANTORTable(this);
        tableScrollPane = new JScrollPane(antorTable.getTable());
        tableScrollPane.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(ANNEColors.COLOR_DARK_GRAY, 1),
            "Active Antors", 
            TitledBorder.LEFT, 
            TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12),
            ANNEColors.COLOR_TEIL
        ));
        mainSplitPane.setTopComponent(tableScrollPane);
        
        // === BOTTOM: Info + Map ===
        bottomSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        bottomSplitPane.setResizeWeight(0.5); // 50/50 split
        bottomSplitPane.setDividerSize(8);
        bottomSplitPane.setBorder(BorderFactory.createEmptyBorder());
        
        // Left side: Info panel
        this.infoArea = createInfoArea();
        JScrollPane infoScrollPane = new JScrollPane(infoArea);
        infoScrollPane.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(ANNEColors.COLOR_DARK_GRAY, 1),
            "Antor Details", 
            TitledBorder.LEFT, 
            TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 15),
            ANNEColors.COLOR_TEIL
        ));
        infoScrollPane.getViewport().setBackground(ANNEColors.COLOR_WHITESMOKE);
        bottomSplitPane.setLeftComponent(infoScrollPane);
        
        // Right side: ANT Box (custom resolution display)
        antBox = new AntBox(this, null, 400, 200);
        JScrollPane antScrollPane = new JScrollPane(antBox);
        antScrollPane.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(ANNEColors.COLOR_DARK_GRAY, 1),
            "Antor Map", 
            TitledBorder.LEFT, 
            TitledBorder.TOP,
            new Font("Arial", Font.BOLD, 12),
            ANNEColors.COLOR_TEIL
        ));
        // Black viewport so that any area not covered by the AntBox matches the map background.
        antScrollPane.getViewport().setBackground(ANNEColors.COLOR_BLACK);
        bottomSplitPane.setRightComponent(antScrollPane);
        
        mainSplitPane.setBottomComponent(bottomSplitPane);
        
        // Add components
        add(mainSplitPane, BorderLayout.CENTER);
        add(createToolbar(), BorderLayout.NORTH);
        add(createStatusBar(), BorderLayout.SOUTH);
        
        // Size and position
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayout();
            }
        });
        
        // Set divider locations after display
        SwingUtilities.invokeLater(() -> {
            // Proportional divider positions only take effect once the split pane has a real size.
            // Deferring them until after pack and maximize lets the 0.7 and 0.5 ratios apply.
            mainSplitPane.setDividerLocation(0.7);
            bottomSplitPane.setDividerLocation(0.5);
        });
        
        // pack sets the preferred size first. setLocationRelativeTo(null) then centres the frame
        // for when it is un-maximised below the 800x600 minimum.
        pack();
        setMinimumSize(new Dimension(800, 600));
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setLocationRelativeTo(null);
        
        // Start refresh timer
        startRefreshTimer();
    }
    
    /* HTML-capable info area with click handling */
    private JEditorPane createInfoArea() {
        JEditorPane editor = new JEditorPane();
        editor.setContentType("text/html");
        editor.setEditable(false);
        editor.setBackground(ANNEColors.COLOR_WHITESMOKE);
        editor.setForeground(ANNEColors.COLOR_BLACK);
        editor.setFont(new Font("Monospaced", Font.PLAIN, 11));
        editor.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // Handle hyperlink events
        editor.addHyperlinkListener(e -> {
            // Only clicks (ACTIVATED) are handled; hover enter and exit events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // getDescription gives the raw href text. That text is still available for
                // "javascript:" links, which Java's URL handling does not resolve.
                String url = e.getDescription();
                // Example: the href "javascript:redoAnt:::ant_id:::7" loses its 11-character
                // prefix and passes "redoAnt:::ant_id:::7". Links without that prefix do nothing.
                if (url.startsWith("javascript:")) {
                    // Extract the action from javascript: URLs
                    processHREFClick(url.substring(11)); // Remove "javascript:" prefix
                }
            }
        });
        
        return editor;
    }
    
    /* Create main toolbar */
    private JToolBar createToolbar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBackground(ANNEColors.COLOR_DARK_GRAY);
        toolbar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ANNEColors.COLOR_BLACK));
        
        // Refresh button
        JButton refreshBtn = new JButton("Refresh");
        // All five buttons share the same dark style with a light 16px icon. Only the label, icon,
        // tooltip and action differ.
        refreshBtn.setIcon(IconFontSwing.buildIcon(FontAwesome.REFRESH, 16, ANNEColors.COLOR_WHITESMOKE));
        refreshBtn.setBackground(ANNEColors.COLOR_DARK_GRAY);
        refreshBtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
        refreshBtn.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        refreshBtn.setFocusPainted(false);
        refreshBtn.addActionListener(e -> refreshData());
        refreshBtn.setToolTipText("Refresh transfer list");
        
        // Add ANTOR button
        JButton addBtn = new JButton("Add ANTOR");
        addBtn.setIcon(IconFontSwing.buildIcon(FontAwesome.PLUS, 16, ANNEColors.COLOR_WHITESMOKE));
        addBtn.setBackground(ANNEColors.COLOR_DARK_GRAY);
        addBtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
        addBtn.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        addBtn.setFocusPainted(false);
        addBtn.addActionListener(e -> addNewAntor());
        addBtn.setToolTipText("Add new ANTOR transfer");
        
        // Pause all
        JButton pauseAllBtn = new JButton("Pause All");
        pauseAllBtn.setIcon(IconFontSwing.buildIcon(FontAwesome.PAUSE, 16, ANNEColors.COLOR_WHITESMOKE));
        pauseAllBtn.setBackground(ANNEColors.COLOR_DARK_GRAY);
        pauseAllBtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
        pauseAllBtn.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        pauseAllBtn.setFocusPainted(false);
        pauseAllBtn.addActionListener(e -> pauseAllTransfers());
        pauseAllBtn.setToolTipText("Pause all active transfers");
        
        // Resume all
        JButton resumeAllBtn = new JButton("Resume All");
        resumeAllBtn.setIcon(IconFontSwing.buildIcon(FontAwesome.PLAY, 16, ANNEColors.COLOR_WHITESMOKE));
        resumeAllBtn.setBackground(ANNEColors.COLOR_DARK_GRAY);
        resumeAllBtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
        resumeAllBtn.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        resumeAllBtn.setFocusPainted(false);
        resumeAllBtn.addActionListener(e -> resumeAllTransfers());
        resumeAllBtn.setToolTipText("Resume all paused transfers");
        
        // Settings
        JButton settingsBtn = new JButton("Settings");
        settingsBtn.setIcon(IconFontSwing.buildIcon(FontAwesome.COG, 16, ANNEColors.COLOR_WHITESMOKE));
        settingsBtn.setBackground(ANNEColors.COLOR_DARK_GRAY);
        settingsBtn.setForeground(ANNEColors.COLOR_WHITESMOKE);
        settingsBtn.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        settingsBtn.setFocusPainted(false);
        settingsBtn.addActionListener(e -> showSettings());
        settingsBtn.setToolTipText("Open settings dialog");
        
        toolbar.add(refreshBtn);
        toolbar.addSeparator();
        toolbar.add(addBtn);
        toolbar.addSeparator();
        toolbar.add(pauseAllBtn);
        toolbar.add(resumeAllBtn);
        toolbar.addSeparator();
        // The horizontal glue takes the leftover width, which pins Settings to the right edge.
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(settingsBtn);
        
        return toolbar;
    }
    
    /* Create status bar */
    private JPanel createStatusBar() {
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.setBackground(ANNEColors.COLOR_DARK_GRAY);
        statusPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ANNEColors.COLOR_BLACK));
        // getWidth() is still 0 here, before pack. Only the 22px height matters, because the SOUTH
        // slot of BorderLayout stretches the panel to the frame's width.
        statusPanel.setPreferredSize(new Dimension(getWidth(), 22));
        
        // The leading space acts as left padding; every later setText on this label keeps it.
        statusBar = new JLabel(" Ready");
        statusBar.setForeground(ANNEColors.COLOR_WHITESMOKE);
        statusBar.setFont(new Font("Arial", Font.PLAIN, 11));
        statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
        
        // Add stats on the right
        JLabel statsLabel = new JLabel();
        statsLabel.setForeground(ANNEColors.COLOR_WHITESMOKE);
        statsLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        statsLabel.setBorder(new EmptyBorder(0, 0, 0, 5));
        
        // Update status periodically
        statsTimer = new Timer(2000, e -> updateStats(statsLabel));
        statsTimer.start();
        
        statusPanel.add(statusBar, BorderLayout.WEST);
        statusPanel.add(statsLabel, BorderLayout.EAST);
        
        return statusPanel;
    }
    
    /* Update AntBox size on resize */
    private void updateLayout() {
        // Skips until an antor has been shown. The size is taken from the right scroll pane
        // itself, not from its viewport.
        if (lastAntorShown != null && antBox != null) {
            // Get current size of antBox container
            Dimension size = bottomSplitPane.getRightComponent().getSize();
            antBox.updateSize(size.width, size.height);
        }
    }
    
    /* Start periodic table refresh */
    private void startRefreshTimer() {
        // Swing timers fire on the event thread, so the table can be touched directly. Ticks are
        // skipped while the frame is hidden.
        refreshTimer = new Timer(1000, e -> {
            if (isVisible()) {
                antorTable.refreshTable();
            }
        });
        refreshTimer.start();
    }
    
    /* Update statistics display */
    private void updateStats(JLabel statsLabel) {
        // All three counts come from antorTable. They reflect whatever its last refresh loaded.
        int total = antorTable.getRowCount();
        int active = antorTable.getActiveCount();
        int completed = antorTable.getCompletedCount();
        
        String stats = String.format("Total: %d | Active: %d | Completed: %d", 
            total, active, completed);
        statsLabel.setText(stats);
    }
    
    /* Display antor in the AntBox */
    public void displayAntBox(Antor antor) {
        // The null path only shows a placeholder message; it leaves lastAntorShown and the current
        // map untouched. removeOneAntorGui clears the field itself before calling here.
        if (antor == null) {
            infoArea.setText("<html><body style='font-family: Monospaced; color: #666;'><i>No ANTOR selected</i></body></html>");
            return;
        }
        
        // Recorded first so that later antorUpdated and antStatusChange calls recognise this antor
        // as the displayed one.
        lastAntorShown = antor;
        updateInfoArea(antor);
        
        // Create new AntBox with current size
        Dimension size = bottomSplitPane.getRightComponent().getSize();
        AntBox newAntBox = new AntBox(this, antor, size.width, size.height);
        
        // Replace in scroll pane
        JScrollPane currentScroll = (JScrollPane) bottomSplitPane.getRightComponent();
        currentScroll.setViewportView(newAntBox);
        antBox = newAntBox;
        
        // Update status
        statusBar.setText(" Viewing: " + antor.getBestName());
        
        // The viewport view was swapped, so the frame is re-laid out and repainted to show the new
        // map.
        revalidate();
        repaint();
    }
    
    /* Update info area with antor details */
    private void updateInfoArea(Antor antor) {
        // Rebuilds the whole details document from the antor's current state on every call.
        StringBuilder html = new StringBuilder();
        html.append("<html><body style='font-family: Monospaced; font-size: 10pt;'>");
        // The name goes through escapeHtml so characters like < or & show literally instead of
        // being parsed as markup.
        html.append("<h3 style='color: #333; margin-top: 0;'>").append(escapeHtml(antor.getBestName())).append("</h3>");
        
        html.append("<table style='border-collapse: collapse; width: 100%;'>");
        html.append("<tr><td style='padding: 2px; font-weight: bold;'>NID:</td><td style='padding: 2px;'>")
            .append(antor.afr.nid).append("</td></tr>");
        html.append("<tr><td style='padding: 2px; font-weight: bold;'>Size:</td><td style='padding: 2px;'>")
            .append(antor.getPrettyFileSize()).append("</td></tr>");
        html.append("<tr><td style='padding: 2px; font-weight: bold;'>Status:</td><td style='padding: 2px;'>")
            .append(antor.getStatusLbl()).append("</td></tr>");
        html.append("<tr><td style='padding: 2px; font-weight: bold;'>Progress:</td><td style='padding: 2px;'>")
            .append(antor.getProg()).append("%</td></tr>");
        html.append("<tr><td style='padding: 2px; font-weight: bold;'>Chunks:</td><td style='padding: 2px;'>")
            .append(antor.ants != null ? antor.ants.size() : 0).append("</td></tr>");
        html.append("<tr><td style='padding: 2px; font-weight: bold;'>Peers:</td><td style='padding: 2px;'>")
            .append(antor.getTotalPeersCnt()).append("</td></tr>");
        // -1 is treated as "no value", and the row is left out.
        if (antor.last_good_peer != -1) {
            html.append("<tr><td style='padding: 2px; font-weight: bold;'>Last Good Peer:</td><td style='padding: 2px;'>")
                .append(antor.last_good_peer).append("</td></tr>");
        }
        html.append("</table>");
        
        // Add chunk map summary
        if (antor.ants != null && !antor.ants.isEmpty()) {
            html.append("<br><b>Chunk Status:</b><br>");
            html.append("<table style='border-collapse: collapse; width: 100%; font-size: 9pt;'>");
            // Only DONE, PENDING and FAILED are tallied; tracks in any other status fall through
            // uncounted. For example, 10 chunks with 4 done, 3 pending, 1 failed and 2 in another
            // state show 4/3/1.
            int done = 0, pending = 0, failed = 0;
            for (AntTrack ant : antor.ants) {
                if (ant.getStatus().equals(AntTrack.AntTrackStatus.ATS_DONE)) done++;
                else if (ant.getStatus().equals(AntTrack.AntTrackStatus.ATS_PENDING)) pending++;
                else if (ant.getStatus().equals(AntTrack.AntTrackStatus.ATS_FAILED)) failed++;
            }
            html.append("<tr><td style='padding: 1px;'>Done:</td><td style='padding: 1px;'>").append(done).append("</td></tr>");
            html.append("<tr><td style='padding: 1px;'>Pending:</td><td style='padding: 1px;'>").append(pending).append("</td></tr>");
            html.append("<tr><td style='padding: 1px;'>Failed:</td><td style='padding: 1px;'>").append(failed).append("</td></tr>");
            html.append("</table>");
        }
        
        html.append("</body></html>");
        infoArea.setText(html.toString());
    }
    
    /* Encode plain text for display inside HTML */
    private static String escapeHtml(String text) {
        // A null name becomes an empty string, so the heading renders empty instead of throwing.
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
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
    
    /* Called on antor progress update */
    public void antorUpdated(Antor antor) {
        // Can be called from non-GUI threads; all Swing work is deferred to the event thread.
        SwingUtilities.invokeLater(() -> {
            if (antor != null) {
                CDEBUG.printf(CDEBUG.CYAN, "ANTOR " + antor.afr.nid + " updated");   
                // A full redisplay, including a new AntBox, happens only when the update is for
                // the antor currently shown.
                if (lastAntorShown != null && lastAntorShown.equals(antor)) {
                    displayAntBox(antor);
                    antorTable.updateAntorProgress(antor);
                }
                // The table is refreshed for every updated antor, shown or not.
                antorTable.refreshTable();
            }
        });
    }
    
    /* Called when an ant's status changes */
    public void antStatusChange(Antor antor, AntTrack at) {
        // A lighter path than antorUpdated: it redraws one track on the existing map and rebuilds
        // the text, without replacing the AntBox.
        SwingUtilities.invokeLater(() -> {
            if (lastAntorShown != null && lastAntorShown.equals(antor)) {
                if (antBox != null) {
                    antBox.updateAntBoxGui(at);
                }
                updateInfoArea(antor);
            }
        });
    }
    
    /* Add antor to the gui */
    public void addOneAntorGui(Antor antor) {
        // Adds the row and reports the new antor's name in the status bar.
        antorTable.addItem(antor);
        statusBar.setText(" Added: " + antor.getBestName());
    }
    
    /* Remove antor from gui */
    public void removeOneAntorGui(Antor antor) {
        antorTable.removeItem(antor);
        // Cleared before displayAntBox(null), because that branch does not reset the field itself.
        if (lastAntorShown != null && lastAntorShown.equals(antor)) {
            lastAntorShown = null;
            displayAntBox(null);
        }
        statusBar.setText(" Removed: " + antor.getBestName());
    }
    
    /* Highlight specific antor */
    public void highlightAntor(Antor antor) {
        // Only marks the antor as shown and highlights its row; the details and map are not
        // redrawn here. Later update callbacks for this antor will redraw them.
        lastAntorShown = antor;
        antorTable.highlightRow(antor);
    }
    
    /* Force exchange for an antor */
    public void forceExchange(Antor antor) {
        // The request is logged before anything is attempted.
        NetworkParametersAnneBase.getInstance().antorLog("Force exchange antor "+antor.afr.getBestName());
        statusBar.setText(" Forcing exchange: " + antor.getBestName());
        // A null result means no peer can supply a chunk. In that case the error replaces the
        // details pane instead of sending a request.
        AntTrack at = antor.getNextAntFromAnyone();
        if (at != null) {
            ANTORUS antorus = ANTORUS.getInstance();
            // The chosen track is handed to the ANTORUS singleton as its next ant request.
            antorus.setNextAntRequest(at);
        } else {
            updateAntInfoWithError("There are no valid peers to get this ANTOR from. :(");
        }
    }
    
    /* Show info for a particular ant */
    public void showAntInfo(AntTrack at) {        
        // Replaces the details pane with this track's own HTML. It stays until the next rewrite of
        // the pane.
        String disp = at.htmlFormattedPrint();
        doInfoAreaHTML(disp);
    }
    
    /* Helper to update info area with HTML */
    public void doInfoAreaHTML(String msg) {
        // msg is inserted without escaping, so callers can pass markup such as the error span.
        infoArea.setText("<html><body style='font-family: Monospaced; font-size: 10pt;'>" + msg + "</body></html>");
        // Moving the caret to 0 scrolls the details pane back to the top of the new text.
        infoArea.setCaretPosition(0);
    }
    
    /* Show error in info area */
    public void updateAntInfoWithError(String errorMsg) {
        // Wraps the message in red; like other callers it replaces everything in the details pane.
        doInfoAreaHTML("<span style='color: #cc0000;'>" + errorMsg + "</span>");
    }

    /* Process HREF clicks */
    public void processHREFClick(String hackstring) {
        // Example: "redoAnt:::ant_id:::7" splits into "redoAnt", "ant_id" and "7". Input with
        // fewer than three fields is ignored, and fields past the third are unused.
        String[] parts = hackstring.split(":::");
        if (parts.length < 3) return;
        
        String cmd = parts[0];
        String idtype = parts[1];
        String value = parts[2];
        
        if (cmd.equals("redoAnt")) {
            if (idtype.equals("ant_id")) {
                int ant_index = Integer.parseInt(value);
                if (lastAntorShown != null) {
                    // The index is resolved against whichever antor is displayed when the link is
                    // clicked.
                    AntTrack at = lastAntorShown.getThisAnt(ant_index);
                    if (at != null) {
                        ANTORUS antorus = ANTORUS.getInstance();
                        // A found track is re-requested through ANTORUS, the same path
                        // forceExchange uses.
                        antorus.setNextAntRequest(at);
                        statusBar.setText(" Re-requesting chunk " + ant_index + " for " + lastAntorShown.getBestName());
                    } else {
                        NetworkParametersAnneBase.getInstance().antorLog("no ant track, no can do.");
                    }
                }
            } else {
                JAVAGUIUTILS.info(this, "TODO", "handle " + cmd + " of idtype " + idtype + " of value " + value);
            }
        } else {
            JAVAGUIUTILS.info(this, "TODO", "handle " + cmd + " of " + idtype + " " + idtype + " of value " + value);
        }
    }
    
    /* Refresh data from all sources */
    private void refreshData() {
        // Force refresh of transfer list and any other data
        antorTable.refreshTable();
        // A manual counterpart to the one-second timer refresh, with feedback in the status bar.
        statusBar.setText(" Refreshed transfer list");
    }
    
    /* Add new antor dialog */
    private void addNewAntor() {
        // Returns null when the dialog is cancelled; that, or blank input, leaves the method
        // without action.
        String nidStr = JOptionPane.showInputDialog(this, 
            "Enter ANTOR NID:", 
            "Add ANTOR", 
            JOptionPane.QUESTION_MESSAGE);
        
        if (nidStr != null && !nidStr.trim().isEmpty()) {
            try {
                // Parse errors from the trimmed text are handled by the NumberFormatException
                // catch below.
                Long nid = Conversions.getSignedLong(nidStr.trim());
                if (NeuronDataEntry.isLocal9s(nid)) {
                    JAVAGUIUTILS.warn(this, "Invalid NID", "Please enter a valid NON-LOCAL NON-GHOST ANNE NID");
                    return;
                }
                // Checking memory first avoids a second peer request for a NID already loaded; a
                // match is focused instead.
                Antor antortest = ANTORUS.getInstance().getInMemAntorByNid(nid);
                if(antortest==null) {
                    AnneFileNDE afile = NetworkParametersAnneBase.getInstance().getAF().loadOne(nid);
                    // A non-null message is also shown to the user in an info dialog.
                    String msg = ANTORUS.getInstance().requestFileFromPeers(afile,512);
                    System.out.println(msg);
                    if(msg!=null) {
                        JAVAGUIUTILS.info(this, "Info", msg);
                    }
                } else {
                    // Already in memory: focus it instead
                    AFL.setWatcherFocus(antortest);
                }
            } catch (NumberFormatException e) {
                JAVAGUIUTILS.warn(this, "Invalid NID", "Please enter a valid numeric NID");
            }
        }
    }
    
    /* Pause all transfers */
    private void pauseAllTransfers() {
        // Only pausing asks for confirmation; resumeAllTransfers acts straight away.
        int result = JOptionPane.showConfirmDialog(this, 
            "Pause all active transfers?", 
            "Pause All", 
            JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            ANTORUS antorus = ANTORUS.getInstance();
            antorus.pauseAllTransfers();
            statusBar.setText(" All transfers paused");
        }
    }
    
    /* Resume all transfers */
    private void resumeAllTransfers() {
        // Resumes through ANTORUS and reports it in the status bar.
        ANTORUS antorus = ANTORUS.getInstance();
        antorus.resumeAllTransfers();
        statusBar.setText(" All transfers resumed");
    }
    
    /* Show settings dialog */
    private void showSettings() {
        // Placeholder for settings dialog
        JOptionPane.showMessageDialog(this, 
            "TO DO:  SETTINGS (max file transfers etc)", 
            "ANTOR Settings", 
            JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Both timers are stopped before super.dispose() so their ticks no longer touch the table. The
     * table is cleaned up here too, and the window-closing handler reaches this method.
     */
    @Override
    public void dispose() {
        // Clean up resources
        if (statsTimer != null) {
            statsTimer.stop();
        }
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        if (antorTable != null) {
            antorTable.cleanup();
        }
        super.dispose();
    }
}
