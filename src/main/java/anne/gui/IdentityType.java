/*
 * A panel for choosing an identity type and broadcasting it. Picking any entry other than the
 * placeholder reveals the broadcast button, and clicking it hands the selection and the tag
 * "broadcast" to the caller's BiConsumer. reinit enables or disables the combo box and button from
 * the account's spendable balance, and shows a red warning label when the balance is too low.
 */
package anne.gui;

import anne.AnneWallet.WalletAcct;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.scatutils;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.BiConsumer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class IdentityType extends JPanel {
    private JLabel label;
    private JComboBox<String> comboBox;

    private JButton broadcastBtn;

    public IdentityType(BiConsumer<String,String> biConsumer, WalletAcct activeWA) {
        setBackground(ANNEColors.COLOR_DARK_GRAY);
        // Initialize the label
        label = new JLabel("id type");
        label.setBackground(ANNEColors.COLOR_DARK_GRAY);
        label.setForeground(ANNEColors.COLOR_WHITESMOKE);
        label.setFont(new Font("Arial", Font.BOLD, 13));

        // Initialize the combo box with options
        comboBox = new JComboBox<>(new String[]{"selected identity",
                "Individual",
                "Annode",
                "Miner",
                "Corporation",
                "Oracle",
                "Application"});

        // The button starts hidden and disabled. The combo listener below only changes visibility,
        // so the button becomes clickable only after reinit enables it.
        broadcastBtn = scatutils.broadcastBtn("broadcast to ANNE");
        broadcastBtn.setEnabled(false);
        broadcastBtn.setVisible(false);
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String selectedItem = (String) comboBox.getSelectedItem();

                // "selected identity" is the placeholder first entry and hides the button.
                if(!selectedItem.equals("selected identity")) {
                    broadcastBtn.setVisible(true);
                    CDEBUG.printf(CDEBUG.GREEN, "broadcast is visible");
                }
                else {
                    CDEBUG.printf(CDEBUG.RED, "broadcast is NOT visible");
                    broadcastBtn.setVisible(false);
                }

            }
        });

        broadcastBtn.addActionListener(e -> {
            biConsumer.accept((String)comboBox.getSelectedItem(), "broadcast");
        });

        // Set layout
        setLayout(new FlowLayout());

        // Add components to the panel
        add(label);
        add(comboBox);
        add(broadcastBtn);

        msgLbl = new JLabel();
        msgLbl.setFont(new Font("Arial", Font.BOLD, 12));
        msgLbl.setBackground(ANNEColors.COLOR_WHITESMOKE);
        msgLbl.setOpaque(true);
        msgLbl.setForeground(ANNEColors.COLOR_RED);
        msgLbl.setVisible(false);
        add(msgLbl);

    }

    /**
     * Field initializers run before the constructor body even when declared below it, so this null
     * does not overwrite the label the constructor creates.
     */
    public JLabel msgLbl = null;

    /**
     * A balance of 1099 annies disables the controls and shows the warning, while 1100 enables
     * them. A null account takes the enabling branch.
     */
    public void reinit(WalletAcct acct) {
        if(acct != null && acct.getSpendableNowAnnies() < 1100L) {
            broadcastBtn.setEnabled(false);
            broadcastBtn.setToolTipText("You do not have enough annecoin to broadcast these TXs.");
            broadcastBtn.repaint();
            msgLbl.setVisible(true);
            comboBox.setEnabled(false);
            comboBox.repaint();
            msgLbl.setText("You do not have enough annecoin to broadcast these TXs.");
            Icon icon = IconFontSwing.buildIcon(FontAwesome.EXCLAMATION_TRIANGLE, 18f, ANNEColors.COLOR_RED);
            msgLbl.setIcon(icon);
            swingutils.RandRChaseUp(msgLbl, 4);
        }
        else {
            msgLbl.setText("");
            msgLbl.setIcon(null);
            msgLbl.setVisible(false);
            swingutils.RandRChaseUp(msgLbl, 4);

            comboBox.setEnabled(true);
            comboBox.repaint();
            broadcastBtn.setEnabled(true);
            broadcastBtn.setToolTipText(null);
            broadcastBtn.repaint();
        }
    }
}
