/*
 * A Swing panel lets one wallet account send annies to a recipient, with an optional plain or
 * encrypted message and, when the recipient lacks a usable public key, an onboarding pubKey.
 * standardInit builds the balance header, the recipient combo, the amount input, the send button,
 * the pubKey row, the message row and the results pane, and nearly every listener ends by calling
 * validateSend. validateSend enables the send button only when the recipient, amount, funds,
 * pubKey and memo checks all pass. Pressing send opens a confirmation dialog whose callback builds
 * an onboarding, lockbox or plain transaction, broadcasts it through the wallet and hands the JSON
 * result back to the wallet. _selectedAcct and the b* flags are shared between the listeners,
 * validateSend and that callback.
 */
package anne.AnneWallet;

import anne.ANNE;
import anne.gui.ImgTools;
import anne.gui.JAVAGUIUTILS;
import anne.gui.swingutils;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;
import annej.entity.EncryptedMessage;

import brs.Transaction;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class SendPage extends JPanel {
    public AnnecoinJInput annecoinINPUT = null;
    public JEditorPane sendResultsTextArea = null;
    public AccountsComboBox acctsCombo = null;
    public JLabel balanceLbl;
    public JLabel _sendPageUDelta;

    /**
     * Shows the balance text; a null unconf hides the spendable label, and any other value shows
     * it as "spendable: " followed by that value.
     */
    public void updateBalance(String balance, String unconf) {
        balanceLbl.setText(balance);
        balanceLbl.repaint();

        if (unconf != null) {
            _sendPageUDelta.setText("spendable: " + unconf );
            _sendPageUDelta.setVisible(true);
            _sendPageUDelta.repaint();
        } else {
            _sendPageUDelta.setText("");
            _sendPageUDelta.setVisible(false);
            _sendPageUDelta.repaint();
        }
    }

    private ANNEWallet aw = null;
    private int w;
    private WalletAcct sendingWallet;


    //this is processed during validateSend
    public Boolean bMUSTHAVEPUBKEY = false;
    /**
     * Holds the onboarding pubKey as hex. The send callback reads this field's text, not the
     * account's stored key, when it builds an onboarding transaction.
     */
    public JTextField pubKeyTF;
    public JButton btnSend;
    /**
     * Only the combo listener, the onboarding constructor and the null fallbacks in validateSend
     * and the send action assign this. validateSend copies the combo selection into it only while
     * it is null.
     */
    public WalletAcct _selectedAcct = null;      //this is always the recipient
    /**
     * Fee in annies, added to the amount in the funds check and passed with every transaction. The
     * confirmation divides amounts by 100, so 100 annies matches the "1 annecoin" fee it states.
     */
    public Long anniesFEE = 100L;
    private JLabel pubKeyMsg = null;
    private JPanel pubKeyInputAndBtn = null;
    private JButton setPubKeyBtn = null;
    private Boolean bINCLUDEMSG = false;
    private Boolean bENCRYPT_MSG = false;
    private JPanel _udfMsg = null;
    private JCheckBox chkIncludeMsg = null;
    private JTextField msgInput = null;
    private JCheckBox encrypt = null;
    /**
     * Set only by the onboarding constructor. After a broadcast with no error it makes the
     * callback post "onboard pending" and go to the profile.
     */
    private Boolean bDOINGONBOARDSELF = false;
    /**
     * Both constructors clear this before standardInit. After that, only a combo selection sets
     * it, through Consts.memoRequired for the chosen nid.
     */
    private Boolean bMEMO_REQUIRED = true;
    /**
     * Limits the memo dialog to one showing per selection; each combo selection resets it.
     */
    private Boolean bMEMO_WARNED = false;

    /**
     * Sets the amount input's minimum and maximum first, then writes the annie count as text. For
     * example, defaultAC(500L, 100L, 1000L) prefills 500 with the bounds 100 to 1000.
     */
    public void defaultAC(Long annie, Long frm, Long to) {
        annecoinINPUT.updateMinAnnies(frm);
        annecoinINPUT.updateMaxAnnies(to);
        annecoinINPUT.textField.setText(annie + "");
    }

    /**
     * Onboarding constructor: ONBOARDER pays, and Onboarded is locked in as the recipient.
     */
    public SendPage(ANNEWallet aw, int w, WalletAcct ONBOARDER, WalletAcct Onboarded) {
        this.aw = aw;
        this.w = w;
        this.sendingWallet = ONBOARDER;
        bMEMO_REQUIRED = false;
        bDOINGONBOARDSELF = true;

        ArrayList<WalletAcct> one = new ArrayList<WalletAcct>();
        one.add(Onboarded);

        // Passes the onboarded nid as the active nid with setActiveAsSelected true, so the combo
        // opens on the recipient being onboarded.
        standardInit(aw.getAccts(), Onboarded.nid, null, true);
        CDEBUG.printf3(CDEBUG.YELLOW, "DOING ONBOARD SELF TAP", CDEBUG.GREEN, "big daddy: " + ONBOARDER.getBestName(), CDEBUG.BLUE, "onboarding " + Onboarded.nid);


        //we manually enable the sendform because we are selecting a recipient for the user.
        //and we're locked into it.
        _selectedAcct = Onboarded;
        // Forces the onboarding path here without checking bPUBKEYVALID, unlike the combo
        // listener, which checks it.
        bMUSTHAVEPUBKEY = true;

        //if we have the pubKey, show it, but still bMUSTHAVEPUBKEY
        if (_selectedAcct.getPubKey() == null) {
            // No key is known yet, so the entry row opens and send stays off until "set pubKey"
            // accepts a key that matches the nid.
            activatePubKeyEntry();
            btnSend.setEnabled(false);
        } else {
            // The key is already known, so it is shown read-only in pubKeyTF; the send callback
            // later reads it from there.
            displayPubKey(Conversions.bytesToHex(_selectedAcct.getPubKey()));
        }

        // Evaluates the button state right away for the locked recipient, without waiting for
        // input in the amount or message fields.
        validateSend();
    }

    /**
     * Constructor for normal sends. With a null sendingWallet no UI is built, and every component
     * field stays null.
     */
    public SendPage(ANNEWallet aw, int w, WalletAcct sendingWallet) {
        this.aw = aw;
        this.w = w;
        this.sendingWallet = sendingWallet;
        bMEMO_REQUIRED = false;

        if (sendingWallet != null) {
            standardInit(aw.getAccts(), sendingWallet.nid, null, false);
        }
    }

    //this is for normal sends, this allows sending.
    public void standardInit(ArrayList<WalletAcct> accts, Long active_nid, Integer selected_combo_index, Boolean setActiveAsSelected) {
        // Builds the whole page. It must run before validateSend or any listener, because they all
        // reach into the components it creates.
        setLayout(new BorderLayout());
        JPanel topHolder = new JPanel(new BorderLayout());
        topHolder.setBackground(ANNEColors.COLOR_BLACK);

        swingutils.setAllSizes(topHolder, new Dimension(w, 120));
        topHolder.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));

        JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        top.setBackground(ANNEColors.COLOR_BLACK);

        balanceLbl = new JLabel("0", SwingConstants.CENTER);
        balanceLbl.setForeground(ANNEColors.COLOR_YELLOW);
        balanceLbl.setBackground(ANNEColors.COLOR_BLACK);
        balanceLbl.setFont(new Font(Font.MONOSPACED, Font.BOLD, 36));
        balanceLbl.putClientProperty( "arc", "12" );
        balanceLbl.setBorder(BorderFactory.createEmptyBorder(0,0,0,4) );
        top.add(balanceLbl);

        top.setBorder(BorderFactory.createEmptyBorder(10,0,0,0) );
        JLabel annecoin = ImgTools.loadScaledJLabelSquareB("annecoin.png", 36, 0);
        top.add(annecoin);

        topHolder.add(top, BorderLayout.NORTH);

        //new JPanel of Center to put a small label saying txs are not all confirmed...
        JPanel unconfHolder = new JPanel(new FlowLayout(FlowLayout.CENTER));
        unconfHolder.setBackground(ANNEColors.COLOR_BLACK);

        _sendPageUDelta = new JLabel();
        _sendPageUDelta.setForeground(ANNEColors.COLOR_YELLOW);
        _sendPageUDelta.setBackground(ANNEColors.COLOR_BLACK);
        _sendPageUDelta.setFont(new Font("Arial", Font.ITALIC, 14));
        // Placeholder text shown until updateBalance replaces or hides it.
        _sendPageUDelta.setText("test spendable");
        unconfHolder.add(_sendPageUDelta);


        topHolder.add(unconfHolder, BorderLayout.CENTER);
        add(topHolder, BorderLayout.NORTH);


        // The amount input reports a validity flag, which is ignored here; validateSend repeats
        // every check itself.
        Consumer<Boolean> callback2 = (valid) -> {
            validateSend();
        };

        annecoinINPUT =  new AnnecoinJInput(callback2);

        //Center of main Panel holds Center of the SEND stuff.
        JPanel centerBody = new JPanel(new FlowLayout(FlowLayout.CENTER)); //holds all the send stuff.
        JPanel toAndAmount = new JPanel(new FlowLayout(FlowLayout.CENTER));  //has the TO: from address and AC amount


        // Runs when the combo adds a nid. A value such as "12345:ABC" splits into the nid 12345
        // and the memo "ABC"; a value with no colon, or with more than one, is parsed whole as the
        // nid.
        Consumer<String> callbackAdded = (nidlongstr) -> {
            System.out.println("New nid added: " + nidlongstr);

            Long nidNewAcct = null;
            String memohack = null;

            //"nid:memo" carries a memo along with the nid
            String[] parts = nidlongstr.split(":");
            if (parts.length == 2) {
                nidNewAcct = Conversions.getSignedLong(parts[0]);
                memohack = parts[1];

                //activate the message slot.
                chkIncludeMsg.setSelected(true);
                chkIncludeMsg.setVisible(true);
                chkIncludeMsg.repaint();

                //setup the text field
                msgInput.setVisible(true);
                msgInput.setText(memohack);
                msgInput.repaint();

                //update udfMsg
                _udfMsg.setVisible(true);
                _udfMsg.revalidate();
                _udfMsg.repaint();
            } else {
                nidNewAcct = Conversions.getSignedLong(nidlongstr);
            }

            // Loads or creates the account. saveAcct stores it before it becomes a combo item, so
            // the item refers to a saved account.
            WalletAcct wa = aw.getOrLoadAcct(nidNewAcct, false);

            aw.saveAcct("", wa);
            AccountsItem ai = acctsCombo.addItem(wa);
            acctsCombo.setSelectedItem(ai);

            //selecting the item resets the message slot, so restore the memo.
            if (memohack != null) {
                // Changing the checkbox from unchecked back to checked fires its listener, which
                // sets bINCLUDEMSG and shows the encrypt box again.
                chkIncludeMsg.setSelected(true);
                msgInput.setVisible(true);
                msgInput.setText(memohack);
                _udfMsg.revalidate();
                _udfMsg.repaint();
                // Checks again now that the memo is back, because the validateSend run during the
                // selection saw an empty message.
                validateSend();
            }
        };

        // The combo calls callbackAdded when the user adds a new recipient nid.
        acctsCombo = new AccountsComboBox(callbackAdded, "select account to send to", accts, active_nid, selected_combo_index, setActiveAsSelected);

        btnSend = new JButton("send", IconFontSwing.buildIcon(FontAwesome.FORWARD, 24, ANNEColors.COLOR_YELLOW));

        acctsCombo.comboBox.addItemListener(e -> {
            //necessary because if they select the same item again,
            //e.getStateChange() == ItemEvent.SELECTED will NOT fire.
            //so reset and show and come on down.
            bINCLUDEMSG = false;
            bENCRYPT_MSG = false;

            encrypt.setVisible(false);
            encrypt.repaint();

            msgInput.setVisible(false);
            msgInput.repaint();

            _udfMsg.revalidate();
            _udfMsg.repaint();

            // Only SELECTED events go further. A DESELECTED event for the previous item just gets
            // the message reset above.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                disablePubKeyEntry();

                AccountsItem selectedItem = (AccountsItem) acctsCombo.comboBox.getSelectedItem();

                // An item with no WalletAcct is the add-new entry. While bDONFIRE_HACK is set the
                // dialog is skipped once and the flag is cleared; in both cases the listener
                // returns without changing the recipient.
                if (selectedItem != null && selectedItem.getWA() == null) {  //add new was selected.
                    if (!acctsCombo.bDONFIRE_HACK) {
                        acctsCombo.showAddNewDialog(aw);
                    }
                    acctsCombo.bDONFIRE_HACK = false;
                    return;
                }

                acctsCombo.selectedWA = selectedItem.getWA();

                CDEBUG.printf(CDEBUG.YELLOW, "Combo selected nid " + acctsCombo.selectedWA.nid);
                if (selectedItem != null) {

                    // An item with no nid disables the inputs and returns, leaving _selectedAcct
                    // and the send button as they were.
                    Long nid = selectedItem.getNid(); //acct ID
                    if (nid == null) {
                        noAcctSelected();
                        return;
                    }

                    // Re-arms the memo warning so each new recipient can show it once.
                    bMEMO_WARNED = false;
                    if (Consts.memoRequired(nid)) {
                        bMEMO_REQUIRED = true;
                    } else {
                        bMEMO_REQUIRED = false;
                    }


                    // Clears the amount, pubKey text and message for the new recipient and turns
                    // the inputs back on.
                    acctSelected();


                    // Queues the focus request for after the current event has finished, so the
                    // amount field ends up focused.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            annecoinINPUT.textField.requestFocusInWindow();
                        }
                    });

                    // Replaces any previous recipient with a fresh load of this nid, so later
                    // pubKey checks use this account's flags.
                    _selectedAcct = aw.getOrLoadAcct(nid, true);

                    // Onboarding is needed only when the account has neither a valid pubKey nor
                    // bKEYLESS_OK_FOR_FUNDS.
                    if (!_selectedAcct.bPUBKEYVALID && !_selectedAcct.bKEYLESS_OK_FOR_FUNDS) {
                        bMUSTHAVEPUBKEY = true;

                        //if we have the pubKey, show it, but still bMUSTHAVEPUBKEY
                        if (_selectedAcct.getPubKey() == null) {
                            activatePubKeyEntry();

                            btnSend.setEnabled(false);
                        } else {
                            displayPubKey(Conversions.bytesToHex(_selectedAcct.getPubKey()));
                        }

                    } else {
                        // Clears the requirement so a previous recipient's onboarding state does
                        // not carry over.
                        bMUSTHAVEPUBKEY = false;
                    }

                    validateSend();
                }

            }
        });



        toAndAmount.add(acctsCombo);
        toAndAmount.repaint();

        btnSend.setBackground(ANNEColors.COLOR_BLACK);
        btnSend.setForeground(ANNEColors.COLOR_YELLOW);


        btnSend.addActionListener(e -> {

            // Stops before the dialog when the blockchain processor is not live, since a
            // transaction could not be broadcast.
            if (!ANNE.getBlockchainProcessor().isLive()) {
                JAVAGUIUTILS.info(aw, "ANNODE is not in LIVE MODE", "Your annode must be in LIVE mode to broadcast TXs.");
                return;
            }

            // Falls back to the combo selection when no recipient is set yet, mirroring
            // validateSend.
            if (_selectedAcct == null) {
                _selectedAcct = acctsCombo.getSelectedWA();
            }

            if (_selectedAcct == null) {
                CDEBUG.printf(CDEBUG.RED, "NO SELECTED recipientNID");
                return;
            }

            Long anniesToSend = annecoinINPUT.getAmountAnnies();

            // Repeats the amount check, because the amount may have changed after validateSend
            // last ran.
            if (anniesToSend == null || anniesToSend.equals(0L)) {
                CDEBUG.printf(CDEBUG.RED, "NO ANNIES SET, CAN'T SEND nothing");
                return;
            }

            CDEBUG.printf(CDEBUG.YELLOW, "valid submission thus far of annies:" + anniesToSend + " annecoin:" + (anniesToSend / 100));

            // The dialog answers "ok" to build and broadcast, and "done" to clean up after the
            // result is shown; any other answer counts as a cancel.
            Consumer<String> callback = (answer) -> {
                if (answer.equals("ok")) {
                    Transaction transaction = null;


                    String msg = null;

                    String encryptedData = null;
                    String encryptedNonce = null;

                    // Primary wallets encrypt with the node secret and the recipient's pubKey,
                    // while managed accounts go through aw. Once encrypted, msg is nulled so only
                    // the hex data and nonce are sent; an unencrypted message goes as plain msg
                    // with null encrypted fields.
                    if (bINCLUDEMSG) {
                        msg = msgInput.getText();
                        AnneCrypto ac = AnneCrypto.getInstance();

                        if (sendingWallet.isPrimary()) {
                            if (bENCRYPT_MSG) {
                                EncryptedMessage em = ac.encryptTextMessage(msg, NetworkParametersAnneBase.getInstance().getNodeSecret(), _selectedAcct.getPubKey());
                                encryptedData   = Conversions.bytesToHex(em.getData());
                                encryptedNonce  =  Conversions.bytesToHex(em.getNonce());
                                msg = null;
                            } else {
                                CDEBUG.printf2(CDEBUG.CYAN, "msg to send", CDEBUG.GREEN, msg);
                            }
                        } else {        //messaging from managed
                            if (bENCRYPT_MSG) {
                                EncryptedMessage em = aw.getEncryptedMsgForManaged(sendingWallet, _selectedAcct, msg);
                                encryptedData   = Conversions.bytesToHex(em.getData());
                                encryptedNonce  =  Conversions.bytesToHex(em.getNonce());
                                msg = null;
                            } else {
                                CDEBUG.printf2(CDEBUG.CYAN, "msg to send", CDEBUG.GREEN, msg);
                            }
                        }
                    }

                    // The onboarding path broadcasts the text in pubKeyTF; after "set pubKey"
                    // accepts a key, that field can no longer be edited.
                    if (bMUSTHAVEPUBKEY) {
                        //the recipient has no pubKey yet, so this tx onboards them with the supplied pubKey.
                        String pubKeyHex = pubKeyTF.getText().trim();

                        transaction = aw.getAT().sendAnne_onboard(sendingWallet.getAcct(), _selectedAcct.nid, anniesToSend, anniesFEE, pubKeyHex, msg, encryptedData, encryptedNonce);
                    } else {
                        if (msg != null) {
                            CDEBUG.printf2(CDEBUG.CYAN, "what is goign on?????", CDEBUG.GREEN, msg);
                        }

                        // Lockbox recipients get a self-relon transaction instead, and none of the
                        // message fields are passed to it.
                        if (Consts2.isLockBox(_selectedAcct.nid)) {
                            transaction = aw.getAT().buildSelfRelon(sendingWallet, (byte) 7, Consts.NID_ANNIES, (byte) 1, _selectedAcct.getNidlongstr(), anniesToSend, anniesFEE, SelfRelonTx.INSTANCE);
                        } else {
                            transaction = aw.getAT().sendAnne(sendingWallet.getAcct(), _selectedAcct.nid, anniesToSend, anniesFEE, msg, encryptedData, encryptedNonce);
                        }
                    }

                    // A null result means the build failed, so an error JSON goes through the same
                    // redo-and-report path that broadcast results take.
                    if (transaction == null) {
                        JsonObject errorJo = new JsonObject();
                        errorJo.addProperty("error", "there has been an error building the Transaction.");
                        aw.redoDamnSendPage();
                        aw.updateSendResults(errorJo);
                        return;
                    }

                    JsonObject jo = aw.outbound_sendANNE(transaction, sendingWallet);

                    // All three outcomes rebuild the page with redoDamnSendPage before posting the
                    // JSON: a success, an error returned by the broadcast, or a null result, which
                    // gets a local error.
                    if (jo != null && jo.get("error") == null ) {     //sent OK
                        aw.redoDamnSendPage();
                        aw.updateSendResults(jo);
                    } else if (jo != null) {
                        aw.redoDamnSendPage();
                        aw.updateSendResults(jo);    //jo error for reals
                    } else {
                        JsonObject errorJo = new JsonObject();
                        errorJo.addProperty("error", "there has been an error broadcasting the Transaction.");
                        aw.redoDamnSendPage();
                        aw.updateSendResults(errorJo);
                    }

                    CDEBUG.printf(CDEBUG.CYAN, "onboard self : " + bDOINGONBOARDSELF);
                    // Leaves the page only after an onboarding broadcast that returned JSON with
                    // no error key.
                    if (bDOINGONBOARDSELF && jo != null && jo.get("error") == null) {
                        aw.setAppMsg("onboard pending", true, false);
                        aw.goToProfile();
                    }


                } else if (answer.equals("done")) {
                    // Hides the pubKey message and clears the field, then lets BroadcastDialog
                    // release its dialog.
                    pubKeyMsg.setVisible(false);

                    //clear the pubKey field
                    pubKeyTF.setText("");
                    pubKeyTF.setVisible(false);
                    pubKeyMsg.repaint();
                    pubKeyTF.repaint();

                    BroadcastDialog.cleanupBD();

                } else {
                    CDEBUG.printf(CDEBUG.CYAN, "user cancelled broadcast");
                }
            };

            // Turns annies into annecoins for display with grouping in the default locale; for
            // example, 250000 annies becomes 2500.0 and shows as "2,500" in an English locale.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setGroupingUsed(true);
            String balance = numberFormat.format(anniesToSend / 100.0);


            // The dialog renders this as HTML, so each line is joined with <BR> and values go
            // through aw.HTMLSPAN.
            ArrayList<String> msg = new ArrayList<>();
            msg.add("Are you sure you want to send " + balance + " annecoins to " + _selectedAcct.getBestName() + " ?");
            msg.add("The mining fee is 1 annecoin." );

            if (bMUSTHAVEPUBKEY) {
                msg.add("This will be an <b>onboarding</b> with the pubKey " + aw.HTMLSPAN("pubkey", pubKeyTF.getText()) + "." );
            }

            if (bINCLUDEMSG) {
                String encrypted = "";
                if (bENCRYPT_MSG) {
                    encrypted = " <b>encrypted</b> ";
                }

                msg.add("Included is the " + encrypted + "message: " + aw.HTMLSPAN("message", msgInput.getText()) + ".");
            }

            String prompt = String.join("<BR>", msg);

            ANNEWallet.doBroadcastDialog(aw, prompt, callback);

        });


        toAndAmount.add(annecoinINPUT.textField);

        toAndAmount.setVisible(true);
        annecoinINPUT.textField.setVisible(true);
        annecoinINPUT.textField.repaint();
        toAndAmount.revalidate();
        toAndAmount.repaint();

        //not yet
        btnSend.setEnabled(false);

        centerBody.add(toAndAmount);

        centerBody.add(btnSend);


        add(centerBody, BorderLayout.CENTER);


        JPanel footer = new JPanel(new BorderLayout());
        footer.setBorder(BorderFactory.createEmptyBorder(0,12,0,12) );  //produce 12px of padding

        JPanel centerPK = new JPanel(new BorderLayout());
        centerPK.setBorder(BorderFactory.createEmptyBorder(0,12,0,12) );  //produce 12px of padding
        pubKeyInputAndBtn = new JPanel(new FlowLayout(FlowLayout.CENTER));

        pubKeyTF = new JTextField(50);
        pubKeyTF.setBorder(BorderFactory.createEmptyBorder(2,10,2,10) );
        pubKeyTF.setForeground(ANNEColors.COLOR_WHITESMOKE);
        // Stays disabled until activatePubKeyEntry enables it for a recipient with no known key.
        pubKeyTF.setEnabled(false);

        pubKeyInputAndBtn.add(pubKeyTF);

        setPubKeyBtn = new JButton("set pubKey");
        setPubKeyBtn.setVisible(true);
        setPubKeyBtn.repaint();
        pubKeyInputAndBtn.add(setPubKeyBtn);
        pubKeyInputAndBtn.setVisible(false);
        pubKeyInputAndBtn.repaint();


        // Derives an address from the entered hex key and compares its ID with the recipient nid
        // written as an unsigned string, because nid is held as a signed Long. Both branches end
        // in validateSend, which passes the pubKey check only once _selectedAcct.getPubKey() is
        // non-null.
        setPubKeyBtn.addActionListener((e)-> {
            String pubKeyHex = pubKeyTF.getText().trim();

            //generate the address off this pubKey and see if it makes the acct ID
            CDEBUG.printf3(CDEBUG.YELLOW, "testing", CDEBUG.YELLOW, _selectedAcct.nid + "", CDEBUG.GREEN, pubKeyHex);
            AnneCrypto ac = AnneCrypto.getInstance();

            AnneAddress address = ac.getAddressFromPublic(Conversions.hexToBytes(pubKeyHex));


            if (address.getID().equals(Conversions.getUnsignedString(_selectedAcct.nid))) {
                setPubKeyBtn.setVisible(false);
                setPubKeyBtn.repaint();

                CDEBUG.printf(CDEBUG.GREEN, "VALID PUBKEY ENTERED");
                pubKeyTF.setBackground(ANNEColors.COLOR_GREEN);
                pubKeyTF.setForeground(ANNEColors.COLOR_WHITESMOKE);

                pubKeyMsg.setText("This pubKey produces " + _selectedAcct.nid);
                pubKeyMsg.setForeground(ANNEColors.COLOR_GREEN);
                pubKeyMsg.setVisible(true);
                // Locks the verified key in place, so the key broadcast later is the one that was
                // checked here.
                pubKeyTF.setEditable(false);
                pubKeyMsg.repaint();

                // Hands the verified hex key to the wallet for this recipient before validateSend
                // checks the pubKey again.
                aw.setAndUpdatePubkey(_selectedAcct, pubKeyHex);

                validateSend();
            } else {
                CDEBUG.printf(CDEBUG.RED, "BAD PUB KEY, IT DOES NOT GENERATE NID " + _selectedAcct.nid);
                //change message
                pubKeyMsg.setText("That pubKey does not produce nid " + _selectedAcct.nid);
                pubKeyMsg.setForeground(ANNEColors.COLOR_RED);
                pubKeyMsg.setVisible(true);
                pubKeyMsg.repaint();

                // On a mismatch the key stays editable and the send button stays off, so the user
                // can paste another key.
                pubKeyTF.setBackground(ANNEColors.COLOR_LIGHT_PINK);
                pubKeyTF.repaint();

                validateSend();
            }
        });


        Icon icon = IconFontSwing.buildIcon(FontAwesome.INFO_CIRCLE, 18, ANNEColors.COLOR_WHITESMOKE);



        JPanel containerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // Hidden until activatePubKeyEntry or displayPubKey sets its text and shows it.
        pubKeyMsg = new JLabel(("This is an onboarding and you must provide the pubKey."));
        pubKeyMsg.setIcon(icon);
        pubKeyMsg.setLayout(new FlowLayout(FlowLayout.CENTER));
        pubKeyMsg.setForeground(ANNEColors.COLOR_WHITESMOKE);
        pubKeyMsg.setFont(new Font("Arial", Font.BOLD, 14));
        pubKeyMsg.setVisible(false);

        // Create a JEditorPane to display HTML content
        sendResultsTextArea = new JEditorPane();
        sendResultsTextArea.setEditable(false); // Make it read-only
        sendResultsTextArea.setFont(new Font("Arial", Font.PLAIN, 16));
        sendResultsTextArea.setContentType("text/html");  // Set content type to HTML
        sendResultsTextArea.setOpaque(false);         // Make the background transparent

        String htmlContent =
                "<html>" +
                        "<head>" +
                        "<style>" +
                            "body { word-wrap: break-word; }" + // Enable word wrapping
                        "</style>" +
                        "</head>" +
                        "<body>" +
                             "transaction results will go here." +
                        "</body>" +
                 "</html>";
        sendResultsTextArea.setText(htmlContent);
        sendResultsTextArea.setBorder(BorderFactory.createEmptyBorder(0,24,0,24) );

        containerPanel.add(pubKeyMsg);


        centerPK.add(containerPanel, BorderLayout.NORTH);
        centerPK.add(pubKeyInputAndBtn, BorderLayout.SOUTH);

        footer.add(centerPK, BorderLayout.NORTH);


        _udfMsg = new JPanel(new FlowLayout(FlowLayout.CENTER));

        chkIncludeMsg = new JCheckBox("include message");
        chkIncludeMsg.setFont(new Font("Arial", Font.PLAIN, 11));
        msgInput = new JTextField(20);
        msgInput.setVisible(false);
        // Checks again on each key release, so clearing the message turns send off when a message
        // is included or a memo is required.
        msgInput.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                validateSend();
            }
        });

        encrypt = new JCheckBox("encrypt");
        encrypt.setVisible(false);


        _udfMsg.add(chkIncludeMsg);
        _udfMsg.add(msgInput);
        _udfMsg.add(encrypt);

        chkIncludeMsg.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Checking the box shows the encrypt option and the text field; validateSend then
                // needs a non-empty message.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    bINCLUDEMSG = true;

                    encrypt.setVisible(true);
                    encrypt.repaint();

                    msgInput.setVisible(true);
                    msgInput.repaint();

                    _udfMsg.revalidate();
                    _udfMsg.repaint();

                    validateSend();
                } else {
                    bINCLUDEMSG = false;

                    encrypt.setVisible(false);
                    encrypt.repaint();

                    //msgInput is hidden and reset when the selection changes.

                    _udfMsg.revalidate();
                    _udfMsg.repaint();

                    validateSend();
                }
            }
        });

        // Only records the choice; encryption does not affect whether send is enabled, so
        // validateSend is not called.
        encrypt.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    bENCRYPT_MSG = true;
                } else {
                    bENCRYPT_MSG = false;
                }
            }
        });


        footer.add(_udfMsg, BorderLayout.CENTER);

        //holds the sendResults
        footer.add(sendResultsTextArea, BorderLayout.SOUTH);

        // Sizes the footer from this panel's preferred height at this point, minus 30 pixels.
        swingutils.setAllSizes(footer, w, getPreferredSize().height - 30);
        add(footer, BorderLayout.SOUTH);
    }

    /**
     * Clears and disables the amount, pubKey and message inputs and resets both message flags. The
     * send button and _selectedAcct are left unchanged.
     */
    public void noAcctSelected() {
        CDEBUG.printf(CDEBUG.RED, "noAcctSelected, wipe details, dsiable stuff");

        //annies
        annecoinINPUT.textField.setEnabled(false);
        annecoinINPUT.textField.setText("");
        annecoinINPUT.textField.repaint();

        //pubKey
        pubKeyTF.setText("");
        pubKeyTF.setEnabled(false);
        pubKeyTF.repaint();

        //msg
        msgInput.setEnabled(false);
        msgInput.setText("");
        msgInput.setVisible(false);
        msgInput.repaint();

        ///msg check
        encrypt.setEnabled(false);
        encrypt.setSelected(false);
        encrypt.repaint();

        chkIncludeMsg.setEnabled(false);
        chkIncludeMsg.setSelected(false);

        //update the entire panel.
        chkIncludeMsg.repaint();
        _udfMsg.repaint();

        //reset
        bINCLUDEMSG = false;
        bENCRYPT_MSG = false;
    }


    /**
     * Clears the inputs and enables them for a newly chosen recipient. pubKeyTF is left disabled
     * here; the pubKey branch in the listener opens it if needed.
     */
    public void acctSelected() {
        CDEBUG.printf(CDEBUG.GREEN, "acctSelected, wipe details, enable stuff");

        //annies
        annecoinINPUT.textField.setEnabled(true);
        annecoinINPUT.textField.setText("");
        annecoinINPUT.textField.repaint();

        //pubKey
        pubKeyTF.setText("");
        pubKeyTF.repaint();

        //msg
        msgInput.setEnabled(true);
        msgInput.setText("");

        msgInput.setVisible(false);
        msgInput.repaint();

        ///msg check
        encrypt.setEnabled(true);
        encrypt.setSelected(false);
        encrypt.repaint();

        chkIncludeMsg.setEnabled(true);
        chkIncludeMsg.setSelected(false);
        //update the entire panel.
        chkIncludeMsg.repaint();
        _udfMsg.repaint();

        //reset
        bINCLUDEMSG = false;
        bENCRYPT_MSG = false;
    }

    /**
     * Hides and empties the whole pubKey row. The combo listener calls this before deciding
     * whether the new recipient needs onboarding.
     */
    public void disablePubKeyEntry() {
        pubKeyInputAndBtn.setVisible(false);
        pubKeyInputAndBtn.repaint();

        pubKeyTF.setText("");
        pubKeyTF.setEnabled(false);
        pubKeyTF.setVisible(false);
        pubKeyTF.revalidate();
        pubKeyTF.repaint();

        pubKeyMsg.setText("");
        pubKeyMsg.setForeground(ANNEColors.COLOR_WHITESMOKE);
        pubKeyMsg.setVisible(false);

        pubKeyMsg.repaint();

    }

    /**
     * Opens an empty, editable pubKey field with the onboarding prompt; the user then has to press
     * "set pubKey".
     */
    public void activatePubKeyEntry() {
        CDEBUG.printf(CDEBUG.YELLOW, "activating pubKeyEntry");

        pubKeyInputAndBtn.setVisible(true);
        pubKeyInputAndBtn.repaint();

        pubKeyTF.setText("");

        pubKeyTF.setEnabled(true);
        pubKeyTF.setVisible(true);
        pubKeyTF.revalidate();
        pubKeyTF.repaint();

        pubKeyMsg.setText("This is an onboarding and you must provide the pubKey.");
        pubKeyMsg.setForeground(ANNEColors.COLOR_WHITESMOKE);
        pubKeyMsg.setVisible(true);
        pubKeyMsg.repaint();
    }

    /**
     * Shows a key that is already known, read-only, for broadcast with the onboarding send.
     */
    public void displayPubKey(String hexPubKey) {
        CDEBUG.printf(CDEBUG.YELLOW, "displayPubKey only (we have it but it needs to be broadcast)");

        pubKeyInputAndBtn.setVisible(true);
        pubKeyInputAndBtn.repaint();

        pubKeyTF.setText(hexPubKey);

        pubKeyTF.setEnabled(false);
        pubKeyTF.setVisible(true);
        pubKeyTF.revalidate();
        pubKeyTF.repaint();

        pubKeyMsg.setText("This is an onboard and you will broadcast the pubKey:");
        pubKeyMsg.setForeground(ANNEColors.COLOR_WHITESMOKE);
        pubKeyMsg.setVisible(true);
        pubKeyMsg.repaint();
    }

    /**
     * Inserts results into the HTML body as-is, so any markup in the string is rendered.
     */
    public void updateSendResults(String results) {
        String htmlContent =
                "<html>" +
                        "<head>" +
                        "<style>" +
                        "body { word-wrap: break-word; }" + // Enable word wrapping
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        results +
                        "</body>" +
                        "</html>";

        sendResultsTextArea.setText(htmlContent);
        sendResultsTextArea.repaint();
    }

    /**
     * Runs its checks in order and returns at the first failure, leaving send disabled; only a
     * full pass enables it.
     */
    public void validateSend() {
        System.out.println("validateSend");

        if (sendingWallet == null) {
            CDEBUG.printf(CDEBUG.RED, "sending wallet is null, DEVFOX fix this.  Shouldn't happen here.");
            return;
        }

        // Falls back to the combo selection only while no recipient is set, so a recipient locked
        // by the onboarding constructor is kept.
        WalletAcct wa = acctsCombo.getSelectedWA();
        if (wa == null && _selectedAcct == null) {
            btnSend.setEnabled(false);
            btnSend.repaint();

            CDEBUG.printf(CDEBUG.RED, "no recipient set");
            return;
        }

        if (_selectedAcct == null) {
            _selectedAcct = wa;
        }

        //dont self tap.
        if (_selectedAcct.nid.equals(sendingWallet.nid)) {
            btnSend.setEnabled(false);
            btnSend.repaint();

            CDEBUG.printf(CDEBUG.RED, "can't send to yourself.");
            return;
        }

        // A null or zero amount fails; the amount input applies its own bounds.
        Long anniesToSend = annecoinINPUT.getAmountAnnies();

        if (anniesToSend == null || anniesToSend.equals(0L)) {
            btnSend.setEnabled(false);
            btnSend.repaint();

            CDEBUG.printf(CDEBUG.RED, "no annies set");
            return;
        }

        // An onboarding send needs a key on the account, which "set pubKey" or the loaded account
        // provides.
        if (bMUSTHAVEPUBKEY) {
            if (_selectedAcct.getPubKey() == null) {
                btnSend.setEnabled(false);
                btnSend.repaint();

                CDEBUG.printf(CDEBUG.RED, "pubKey is required here, onboarding required.");
                return;
            }
        }


        // The fee counts against the balance. For example, with 1000 spendable annies, 950 plus
        // the 100 fee is 1050 and fails, while 900 plus 100 is 1000 and passes.
        if (sendingWallet.getSpendableNowAnnies() < anniesToSend + anniesFEE) {
            btnSend.setEnabled(false);
            btnSend.repaint();

            CDEBUG.printf(CDEBUG.RED, "not enough funds available.");
            return;
        }

        //we have a msg and it's empty
        if (bINCLUDEMSG && msgInput.getText().length() == 0) {
            btnSend.setEnabled(false);
            btnSend.repaint();
            return;
        }

        // For a memo-required nid, send stays off until a message is included and non-empty, and
        // the info dialog appears only on the first failure per selection.
        if (bMEMO_REQUIRED && (!bINCLUDEMSG || msgInput.getText().length() == 0)) {
            btnSend.setEnabled(false);
            btnSend.repaint();
            CDEBUG.printf(CDEBUG.RED, "message is required for this nid.");
            if (!bMEMO_WARNED) {
                bMEMO_WARNED = true;
                JAVAGUIUTILS.info(aw, "MEMO required", "This nid is a known exchange and requires a message (memo) code.  Please ensure that you supply it so your funds are properly handled by this 3rd-party service. :) ");
            }
            return;
        }

        // Every check passed, so the send button can be pressed.
        btnSend.setEnabled(true);
        btnSend.repaint();
    }
}
