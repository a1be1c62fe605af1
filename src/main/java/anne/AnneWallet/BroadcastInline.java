/*
 * Builds a confirmation panel for a broadcast. It has an icon row on top, a scrollable HTML
 * message in the centre, and a bottom row with a send button, a mode warning label and a cancel
 * button. The caller's callback gets "ok" from send. From cancel it gets the current cancelCode,
 * which updateResults switches to "done" once a good result arrives. setokMsg enables send only in
 * LIVE mode, and the static instance points at the panel from construction until either button
 * clears it.
 */
package anne.AnneWallet;

import anne.ANNEGUI;
import anne.gui.ImgTools;
import anne.gui.JLabelAndData;
import anne.gui.swingutils;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.scatutils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;

public class BroadcastInline extends JPanel {
    private JEditorPane messagesTextArea = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JPanel buttonPanel = null;
    /**
     * Value the cancel button hands to the callback: "cancel" at first, then "done" after a good
     * updateResults, which also makes setokMsg return early from then on.
     */
    private String cancelCode = "cancel";
    /**
     * Set by the constructor and reset to null by the send and cancel actions; a newer panel
     * overwrites it.
     */
    public static BroadcastInline instance = null;

    /**
     * Replaces the message with the result HTML and hides send. On a good result the button row is
     * shown again and cancel is restyled as a yellow "ok" that reports "done".
     */
    public void updateResults(String html, Boolean good) {
        if( good ) CDEBUG.printf2(CDEBUG.YELLOW,"UPDATE RESULTS OF BROADCAST CALLED",CDEBUG.GREEN,"good");
        else CDEBUG.printf2(CDEBUG.YELLOW,"UPDATE RESULTS OF BROADCAST CALLED",CDEBUG.RED,"bad");

        String htmlContent = "<html><head><style>body { word-wrap: break-word; }</style></head><body>" + html + "</body></html>";

        messagesTextArea.setText(htmlContent);
        messagesTextArea.setBackground(ANNEColors.COLOR_BLACK);
        messagesTextArea.setForeground(ANNEColors.COLOR_GREEN);
        messagesTextArea.revalidate();
        messagesTextArea.repaint();

        setSize(500, 500);

        okButton.setVisible(false);
        okButton.repaint();

        if (good) {
            cancelCode = "done";
            // Send removes buttonPanel from this panel, so it is added back here. Adding to SOUTH
            // in a BorderLayout takes that slot from whatever was placed there last, such as the
            // counter row from setupBigSend.
            if (buttonPanel.getParent() != this) {
                add(buttonPanel, BorderLayout.SOUTH);
            }
            buttonPanel.setVisible(true);
            cancelButton.setText("ok");
            setVisible(true);
            cancelButton.setForeground(ANNEColors.COLOR_BLACK);
            cancelButton.setBackground(ANNEColors.COLOR_YELLOW);
            cancelButton.setVisible(true);
            cancelButton.repaint();
        }
        revalidate();
        repaint();
    }

    private JLabel okmsg = null;
    private String active_mode = null;

    /**
     * Enables send and hides the warning only for "LIVE". For any other mode it disables send and
     * shows the warning. A null mode is logged and ignored.
     */
    public void setokMsg(String mode) {
        if (mode == null) {
            CDEBUG.printf(CDEBUG.RED, "no mode???");
            return;
        }
        if (cancelCode.equals("done")) {
            return;
        }
        if (mode.equals("LIVE")) {
            // The sound plays only on a change into LIVE from another mode already seen. The
            // constructor's first call has active_mode null, so it never plays there.
            if (active_mode != null && !active_mode.equals("LIVE") && ANNEGUI.getInstance() != null) {
                ANNEGUI.getInstance().playMp3("boomhit");
            }
            active_mode = mode;
            okmsg.setText("");
            okmsg.setVisible(false);
            okmsg.setOpaque(true);
            okmsg.repaint();
            okmsg.setBackground(ANNEColors.COLOR_WHITESMOKE);
            okButton.setEnabled(true);
            okButton.repaint();
        } else {
            active_mode = mode;
            okmsg.setText("ANNODE must be in LIVE mode.");
            okmsg.setVisible(true);
            okmsg.repaint();
            okmsg.setBackground(ANNEColors.COLOR_WHITESMOKE);
            okButton.setEnabled(false);
            okButton.repaint();
        }
    }

    public JPanel northstuff = null;
    public JLabelAndData neuronsMade = null;
    public JLabelAndData relonsMade = null;

    /**
     * Shows progress as "made of of"; for example, 3 and 10 give "3 of 10". setupBigSend must have
     * run first, since it creates neuronsMade and relonsMade.
     */
    public void updateNeuronsMadeGui(int made, int of) {
        neuronsMade.updateData(made + " of " + of);
        neuronsMade.setVisible(true);
        neuronsMade.repaint();
        northstuff.repaint();
    }

    public void updateRelonsMadeGui(int made) {
        relonsMade.updateData(made + "");
        relonsMade.setVisible(true);
        northstuff.repaint();
    }

    /**
     * Puts the neuron and relon counters in a centred row in the south slot, which BorderLayout
     * then gives to this row instead of the button row.
     */
    public void setupBigSend() {
        CDEBUG.printf(CDEBUG.CYAN, "setupBigSend.");
        neuronsMade = new JLabelAndData("neurons", "");
        neuronsMade.setForeground2(ANNEColors.COLOR_YELLOW);
        relonsMade = new JLabelAndData("relons", "");
        relonsMade.setForeground2(ANNEColors.COLOR_YELLOW);
        neuronsMade.setVisible(true);
        relonsMade.setVisible(true);
        JPanel meta = new JPanel(new FlowLayout(FlowLayout.CENTER));  // Center alignment
        meta.add(neuronsMade);
        meta.add(relonsMade);
        add(meta, BorderLayout.SOUTH);
        revalidate();
        repaint();
    }

    /**
     * Order matters here. okButton must exist before the Enter-key listener can use it, and
     * okButton and okmsg must both exist before setokMsg runs, because setokMsg changes both.
     */
    public BroadcastInline(String message, Consumer<String> callback) {
        CDEBUG.printf(CDEBUG.YELLOW, "BroadcastInline");
        instance = this;
        setLayout(new BorderLayout());
        setBackground(ANNEColors.COLOR_BLACK);
        setForeground(ANNEColors.COLOR_WHITESMOKE);

        // Set the icon at the top
        northstuff = new JPanel(new FlowLayout(FlowLayout.CENTER));
        ImageIcon ico = ImgTools.loadScaledImageIcon(
                "ico_broadcast_yellow.png", 200, 132);
        JLabel imageLabel = new JLabel(ico);
        imageLabel.setPreferredSize(new Dimension(200, 132));
        imageLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        northstuff.add(imageLabel);
        add(northstuff, BorderLayout.NORTH); // Add icon to the top

        // Message display area
        messagesTextArea = new JEditorPane();
        messagesTextArea.setLayout(new FlowLayout(FlowLayout.CENTER));  // Center alignment
        messagesTextArea.setEditable(false);
        messagesTextArea.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 16));
        messagesTextArea.setContentType("text/html");
        messagesTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        messagesTextArea.setOpaque(false);

        String htmlContent = "<html><head><style>body { word-wrap: break-word; padding:10px; text-align: center; }</style></head><body>" + message + "</body></html>";

        messagesTextArea.setText(htmlContent);

        // The stylesheet is found through the class loader of the NetworkParametersAnneBase
        // instance and imported into the pane's HTML document after the message text is set.
        URL cssFileUrl = NetworkParametersAnneBase.getInstance()
                .getClass().getClassLoader().getResource("css/p2pchat.css");

        HTMLDocument doc = (HTMLDocument) messagesTextArea.getDocument();
        doc.getStyleSheet().importStyleSheet(cssFileUrl);

        JScrollPane sp = new JScrollPane(messagesTextArea);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(sp, BorderLayout.CENTER); // Add message panel in the center
        swingutils.removeBorder(sp);

        // Button panel
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));  // Center alignment
        okButton = scatutils.broadcastBtn("send!");

        // Enter in the message pane clicks send only while that button is showing, so a hidden
        // send button ignores Enter.
        messagesTextArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && okButton.isShowing()) {
                    okButton.doClick();
                }
            }
        });

        cancelButton = new JButton("Cancel");
        cancelButton.setBackground(ANNEColors.COLOR_BLACK);
        cancelButton.setForeground(ANNEColors.COLOR_RED);

        // Hides both buttons and removes the row before clearing instance and reporting "ok".
        // Neither button can be pressed again until updateResults restores the row.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okButton.setVisible(false);
                okButton.repaint();
                cancelButton.setVisible(false);
                cancelButton.repaint();

                buttonPanel.setVisible(false);
                buttonPanel.repaint();
                remove(buttonPanel);
                BroadcastInline.instance = null;
                callback.accept("ok");
            }
        });

        okmsg = new JLabel("");
        okmsg.setForeground(ANNEColors.COLOR_RED);
        okmsg.setBackground(ANNEColors.COLOR_WHITESMOKE);
        okmsg.setOpaque(true);
        okmsg.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        okmsg.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 12));
        setokMsg(ANNEWallet.getMode());

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // cancelCode is read at click time, so this button sends "cancel" before a good
                // result and "done" after it.
                callback.accept(BroadcastInline.this.cancelCode);
                BroadcastInline.instance = null;
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.add(okmsg);
        buttonPanel.add(cancelButton);

        add(buttonPanel, BorderLayout.SOUTH); // Add button panel to the bottom
        buttonPanel.setVisible(true);
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }
}
