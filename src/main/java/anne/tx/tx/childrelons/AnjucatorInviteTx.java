/*
 * Validates and applies a transaction that invites a neuron to act as anjucator on a bounty
 * neuron. Validation checks the sender, the fee with the invite charge, and the reln, type and to
 * fields. For signed transactions it then skips txids and invites that already exist, audits that
 * the invitee receives the invite charge and checks relon conformity. It then either inserts the
 * relon directly, when the invitee already owns the from neuron, or stores a pending collab and
 * sends the invitee a note. Every collab read and write goes to Collab3Helper or CollabHelper,
 * depending on whether THEFIXER reports the newcollab fix at the height in use. applyAttachment
 * stamps the collab's block height and moves the funds.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Collab3Helper;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LnotHelper;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnjucatorInviteTx extends ChildRelonTx {

    /**
     * Typed as TransactionType; both parseAttachment overloads pass it into each
     * ChildRelonAttachment they build.
     */
    public static final TransactionType INSTANCE = new AnjucatorInviteTx();
    public static final byte ANJUCATOR_INVITE_SUBTYPE = 10;
    /**
     * Uses the NetworkParametersAnneBase class as the logger name, so duplicate-invite messages
     * appear under that logger.
     */
    private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);

    /**
     * Sets the chase flag and returns the inherited passthruOuts; validateAttachment here never
     * reads the flag or calls setOuts.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return this.passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        ChildRelonAttachment anjucateInviteRelon = (ChildRelonAttachment) transaction.getAttachment();
        long senderNid = TheMother.getSender(transaction);

        if (senderNid == 0) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
        }
        //confirm sender neuron exists
        Account senderAccount = Account.getAccount(senderNid);
        if (senderAccount == null) {
            throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
        }
        long have_funds = senderAccount.getBalanceNQT(); //funds available for expense
        long amountNQT = transaction.getAmountNQT();  //amount being added
        long mining_fee_paid = transaction.getFeeNQT(); //mining fee in TX
        byte to_type = anjucateInviteRelon.getToType(); //relon field to type

        // Passes the invite charge as the extra fee, so the balance must cover it along with the
        // amount and the mining fee.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_ANJ_INVITE, to_type);
        if (invalid != null) {
            throw invalid;
        }

        long from_nid = anjucateInviteRelon.getFrom();

        byte type = anjucateInviteRelon.getType();
        long reln = anjucateInviteRelon.getReln();
        String to = anjucateInviteRelon.getTo();
        if (reln != Consts.NID_ANJUCATOR) {
            throw new AnneException.InvalidChildReln("Only an anjucator reln.");
        }

        if (type != 3) { //TYPE_HAS
            throw new AnneException.WrongRelonDimension("Only TYPE_HAS here permitted");
        }
        // Only the empty string is rejected here.
        if ("".equals(to)) {
            throw new AnneException.MalformedRelon("TO must be set");
        }

        if (transaction.getSignature() != null) {
            Long txid = transaction.getId();
            // Uses the chain's current height, not the transaction's, to choose between the new
            // and the old collab store for this validation.
            int h = ANNE.getHeight();
            // When the newcollab fix is active at h, the txid is looked up in the Collab3Helper
            // store; otherwise it is looked up in the CollabHelper store.
            if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
                if (Collab3Helper.collab3_txidExists(txid)) {
                    return;
                }
            } else {
                if (CollabHelper.collab_txidExists(txid)) {
                    return;
                }

            }

            //recipient
            long to_a = anjucateInviteRelon.getToA(); //recipient nid of invite

            Collection<Map.Entry<String, Long>> recipients_manual_audit = new ArrayList<>();
            // The invitee named in to_a is the only expected recipient and receives the invite
            // charge.
            PayDataTools.addRecipient(recipients_manual_audit, to_a, Consts.ANNIES_ANJ_INVITE.intValue());
            //relon_recipient audit
            Collection<List<Long>> relon_recipients = anjucateInviteRelon.getRecipients();
            String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
            if (bad != null) {
                throw new AnneException.WrongNeuronFeeRecipient(bad);
            }

            //should be no duplicate anj invites 
            if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
                if (Collab3Helper.collab_fromRelnNidExists(from_nid, reln, to_a)) {
                    this.logger.info("** (anjucateInviteRelon.validateAttachment) ** {} anj invite already exists", anjucateInviteRelon.getQuickString());
                    return;
                }
            } else {
                if (CollabHelper.collab_fromRelnNidExists(from_nid, reln, to_a)) {
                    this.logger.info("** (anjucateInviteRelon.validateAttachment) ** {} anj invite already exists", anjucateInviteRelon.getQuickString());
                    return;
                }
            }

            // Runs after the duplicate checks, so only new invites reach this conformity check.
            AnneException malformed = ANNEValidation.validateRelonConformityWFrom(txid, senderNid, from_nid, type, reln, to_type, to, (byte) 1, false, transaction.getHeight(), "AnjucatorInviteTx");
            if (malformed != null) {
                throw malformed;
            }

            NeuronsRecord N = DBHelper.getNeuron(from_nid);
            if (N == null) {
                throw new AnneException.UnknownNeuron("From neuron " + from_nid + " must exist.");
            }
            //test if from neuron's owner is to_a -- if so, this is unnecessary and should auto create relon and move on; no anj invite
            Long owner_nid = N.getOwnedBy();
            // When the invitee already owns the from neuron, the relon is inserted directly and no
            // collab or note is created.
            if (owner_nid.equals(to_a)) {
                //no ownership invite required, insert tx and move on
                DBHelper.insertChildRelonFromValidate(anjucateInviteRelon, transaction);
                return;
            }

            //record the pending anjucator invite as a collab
            if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
                // The pending collab records the from neuron's owner and the bounty class, tagged
                // as a pending anjucator invite.
                Collab3Helper.insertCollab3(anjucateInviteRelon, transaction, owner_nid, Consts.NID_BOUNTY, CollabHelper.TYPE_PENDING_ANJ);
            } else {
                CollabHelper.insertCollab(anjucateInviteRelon, transaction, owner_nid, Consts.NID_BOUNTY, CollabHelper.TYPE_PENDING_ANJ);
            }
            //notify the recipient of the invite
            String msg = "Request for you to be an anjucator on a bounty neuron";
            LnotHelper.addNote(txid, from_nid, Consts.NID_ANJUCATOR, to_a, senderNid, msg);

        }
    }

    /**
     * Uses the block height parameter, rather than the chain height, both to choose the collab
     * store and to stamp the collab.
     */
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        //set collab's height for final
        if (THEFIXER.isFix(height, THEFIXER.newcollab)) {
            Collab3Helper.updateCollabBlockHeight(transaction.getId(), height);
        } else {
            CollabHelper.updateCollabBlockHeight(transaction.getId(), height);
        }
        ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();
        //process
        SteelYard.moveChildRelonFunds(attachment, transaction.getAmountNQT());
    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new ChildRelonAttachment(attachmentData, INSTANCE);
    }

    @Override
    public boolean mustProvideRecipient() {
        return this.hasRecipient();
    }

    /**
     * Returning false here also makes mustProvideRecipient false.
     */
    @Override
    public boolean hasRecipient() {
        return false;
    }

    @Override
    public byte getSubtype() {

        return ANJUCATOR_INVITE_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "ANNE Anjucator Invite TX";
    }

    /**
     * Returns the same fee, built from 100 and 0, at every height.
     */
    @Override
    public TransactionType.Fee getBaselineFee(int height) {
        return new TransactionType.Fee(100L, 0L);
    }

}
