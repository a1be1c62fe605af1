/*
 * Validates and applies a transaction that adds boosties to a neuron that ANNE owns and the sender
 * sponsors. validateAttachment first runs checks that need only the attachment and the sender's
 * balance. For signed transactions whose txid is not yet stored, it then checks the target neuron
 * and the recipients. After that, one database context inserts the relon, marks the neuron pending
 * for the next block, writes a back-relon and sends a mempool notice. In chase mode that same pass
 * also loads the return-outs. applyAttachment moves the funds, clears the pending mark, sends the
 * block notice and raises the neuron's boosties count.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.AnnexHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AddBoostiesTx extends ChildRelonTx {

    /**
     * Shared instance; both parseAttachment overloads pass it into each ChildRelonAttachment they
     * build.
     */
    public static final AddBoostiesTx INSTANCE = new AddBoostiesTx();
    public static final byte BOOSTIES_RELON_SUBTYPE = 7;

    /**
     * Sets the chase flag before validating, so the signed path also loads the neuron's boosties
     * return-outs and hands them to setOuts; the method then returns the inherited passthruOuts.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return this.passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();
        long senderNid = TheMother.getSender(transaction);

        // A sender nid of zero is rejected before any account lookup.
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
        byte to_type = childRelon.getToType(); //relon field to type
        long reln = childRelon.getReln(); //relon field reln

        long from_nid = childRelon.getFrom();
        String to = childRelon.getTo();
        // The to field is parsed as a signed long and must be positive and equal to the
        // transaction amount, so to "500" with amount 500 passes, while to "500" with amount 400
        // fails the check below.
        long toBoosties = Conversions.getSignedLong(to);
        if (toBoosties <= 0) {
            throw new AnneException.AmountProblem("Boosites must be positive.");
        }
        //here, we're just enforcing a duplicate dual entry of Boosties
        long extraAnnies = amountNQT;
        if (toBoosties != amountNQT) {
            throw new AnneException.AmountProblem("Boosites relon to must match the extra annies in the TX.");
        }

        byte type = childRelon.getType();
        if (type != 7) { //sys msg dimension
            throw new AnneException.WrongRelonDimension("Boosites must be in the sys msg dimension.");
        }
        if (childRelon.getToType() != 4) { //type must be number for Boosties
            throw new AnneException.MalformedRelon("Boosites must be to type NUMBER");
        }
        if (reln != Consts.NID_BOOSTIES) {
            throw new AnneException.WrongTXType("Only Boosties relns can use the AddBoostiesTX type.");
        }

        // Passes 0 as the extra-fee argument, so only the amount, the mining fee and the to type
        // are checked against the sender's balance.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, 0 /* no additonal fees */, to_type);
        if (invalid != null) {
            throw invalid;
        }

        // Every check above runs for signed and unsigned transactions alike; only signed ones
        // reach the database checks and writes, and a txid that is already stored returns early so
        // the same transaction is not inserted twice.
        if (transaction.getSignature() != null) {
            Long txid = transaction.getId();
            if (DBHelper.txidExists(txid)) {
                return;
            }

            //confirm from neuron exists and is not frozen
            NeuronsRecord nr = DBHelper.getNeuron(from_nid);

            // Guarded by nr != null, so this frozen check can run before the null check below; a
            // missing neuron and a frozen neuron are both rejected.
            if (nr != null && nr.getFreeze().byteValue() == 1) {
                throw new AnneException.NeuronIsFroze("from is frozen");
            }

            if (nr == null) {
                throw new AnneException.UnknownNeuron("from neuron " + from_nid + " doesn't exist");
            }

            //ensure we're adding this to an ANNE-owned neuron
            Long owner_audit = nr.getOwnedBy();
            if (owner_audit.longValue() != Consts.NID_ANNE.longValue()) {
                throw new AnneException.GenProtocolRuleBreak("Boosties are only for ANNE-owned neurons.");
            }

            //ensure we're adding this to a self-sponsored neuron
            Long sponsor_audit = nr.getSponsoredBy();
            // Compares the stored sponsor with the sender's nid after unboxing, so this is a
            // numeric comparison, not an identity test.
            if (sponsor_audit != senderNid) {
                throw new AnneException.NotTheSponsor("Boosties are only for self-sponsored neurons.");
            }

            //ensure no pending intermempool tx for this neuron
            Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_any_bool(from_nid);
            if (has_pending) {
                throw new AnneException.GenProtocolRuleBreak("A pending annex/boosties change is in the mempool and affects this neuron.");
            }

            // The only expected recipient is the boosties bucket, which receives the full amount;
            // the attachment's own recipient list must match this exactly.
            Collection<Map.Entry<String, Long>> recipients_manual_audit = new ArrayList<>();
            PayDataTools.addRecipient(recipients_manual_audit, Consts.NID_BOOSTIES_BUCKET, extraAnnies);
            //relon_recipient audit
            Collection<List<Long>> relon_recipients = childRelon.getRecipients();
            String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
            if (bad != null) {
                throw new AnneException.WrongNeuronFeeRecipient(bad);
            }

            // Every write below runs inside this one DSL context call.
            Db.useDSLContext(ctx -> {
                DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction);

                NetworkParametersAnneBase.getInstance().AL1Log("we should have relon txid:" + transaction.getId());
                //mark the neuron as having a pending change for the next block
                int h = ANNE.getHeight() + 1;
                DBHelperInternal.setINTRABLOCKPENDING(h, txid, from_nid, "pending annex chg", getType(), getSubtype());
                //back-relon linking the sending neuron to this tx
                Long emutxid = Conversions.getSeededLongFromString(txid + "_boosty");
                NetworkParametersAnneBase.getInstance().AL1Log("boostie backlink:" + emutxid);
                DBHelperInternal.insertNodeRelonWithRefAndAnnies(ctx, txid, emutxid, senderNid, (byte) 17, Consts.NID_BOOSTIES, (byte) 1, from_nid, null, txid, toBoosties);
                BlockchainProcessorImpl bpi = anne.ANNE.getBlockchainProcessor();
                //boosties chaseover
                bpi.handle_websocketBoosties(transaction, "MP", from_nid, amountNQT, h, senderNid, nr.getPriceLvl());

                // Only a chase pass collects outs; a plain validateAttachment call skips this.
                if (bDOINGCHASE) {
                    //returns-out: dependency relon out of each parent requires work, so just add 'em
                    Collection<NarrRecord> outs = DBHelper.getBoostiesReturnOut(from_nid);
                    this.setOuts(outs);
                }
            });

        }
    }

    /**
     * Runs when the block is applied: it moves the funds, clears the pending mark, sends the block
     * notice, then adds the amount to the neuron's boosties.
     */
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {

        ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();
        //process
        SteelYard.moveChildRelonFunds(childRelon, transaction.getAmountNQT());
        long senderNid = TheMother.getSender(transaction);
        long amountNQT = transaction.getAmountNQT();

        long from_nid = childRelon.getFrom();

        NeuronsRecord nr = DBHelper.getNeuron(from_nid);
        // Clears the pending mark set during validation, so the neuron can take another
        // annex/boosties change.
        DBHelperInternal.deleteINTRABLOCKPENDING(childRelon.getFrom());
        BlockchainProcessorImpl bpi = anne.ANNE.getBlockchainProcessor();
        //boosties chaseover
        bpi.handle_websocketBoosties(transaction, "B", from_nid, amountNQT, height, senderNid, nr.getPriceLvl());

        Db.useDSLContext(ctx -> {
            // Adds the transaction amount to the neuron's boosties; the SSE push that follows uses
            // the chain's current height rather than the height parameter.
            AnnexHelper.bumpBoosties(ctx, from_nid, amountNQT);
            //SSE
            anne.ANNE.pushBoostie_SSE(from_nid, senderNid, amountNQT, nr.getPriceLvl(), ANNE.getHeight());
        });

    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new ChildRelonAttachment(attachmentData, INSTANCE);
    }

    /**
     * Delegates to hasRecipient, which this class inherits; AnjucatorInviteTx overrides it to
     * false.
     */
    @Override
    public boolean mustProvideRecipient() {
        return this.hasRecipient();
    }

    @Override
    public byte getSubtype() {
        return BOOSTIES_RELON_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Add boosties TX";
    }
}
