/*
 * Validates and applies an edit to a parameter relon on an ANNDLE or subanndle neuron. A
 * transaction is refused outright unless ANNDLEs are active; after that come the sender and fee
 * checks. For signed transactions with a txid not yet stored, the edited neuron must be an anndle
 * or subanndle, keyless, owned by ANNE and sponsored by the sender. The reln must be a known
 * ANNDLE class parameter and the type must be TYPE_HAS. Once the rebuilt recipient list matches
 * the attachment's list, the relon is inserted. applyAttachment only moves the funds.
 */
package anne.tx.tx.childrelons;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronAnndle;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AnndleEditTx extends ChildRelonTx {

    public static final AnndleEditTx INSTANCE = new AnndleEditTx();
    public static final byte ANDLE_EDIT_TYPE = 13;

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
        // The activation gate runs before the attachment is read, so every ANNDLE edit fails while
        // ANNDLEs are inactive.
        if (!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
            throw new AnneException.TXTYPE_NOT_ACTIVE("ANNDLEs");
        }
        ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();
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
        byte to_type = childRelon.getToType(); //relon field to type

        // The reln holds the parameter being edited and the from field holds the ANNDLE neuron
        // being edited.
        long valid_anndle_param_nid = childRelon.getReln();
        long anndle_nid = childRelon.getFrom();
        Byte type = childRelon.getType();

        String to = childRelon.getTo();

        // The child-relon charge is passed as the extra fee checked against the balance.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_CHILD_RELON, to_type);
        if (invalid != null) {
            throw invalid;
        }

        if (transaction.getSignature() != null) {
            Long txid = transaction.getId();

            if (DBHelper.txidExists(txid)) {
                return;
            }

            NeuronsRecord nr = DBHelper.getNeuron(anndle_nid);
            if (nr == null) {
                throw new AnneException.UnknownNeuron("ANNDLE neuron " + anndle_nid + " doesn't exist");
            }

            //check the edited neuron is an anndle
            if (!Consts.NID_ANNDLE.equals(nr.getBe()) && !NeuronAnndle.NID_SUBANNDLE.equals(nr.getBe())) {
                throw new AnneException.GenProtocolRuleBreak("ANNDLE EDIT TXS are only for anndle/subanndle neurons!");
            }

            if (!Consts.isKeylessOrigin(nr.getOrigin())) {
                throw new AnneException.MustBeKeyless("ANNDLE must be a keyless neuron!");
            }

            if (!Consts.NID_ANNE.equals(nr.getOwnedBy())) {
                throw new AnneException.MustBeANNEOwned("ANNDLE must be owned by ANNE");
            }

            Long sponsored_by = nr.getSponsoredBy();
            // A null sponsor is rejected before the numeric comparison with the sender's nid.
            if (sponsored_by == null || sponsored_by != senderNid) {
                throw new AnneException.NotTheSponsor("ANNDLE must be sponsored by the user trying to edit it!");
            }

            // Subanndles are also checked against the ANNDLE class parameter list.
            if (!DBHelper.hasParam(Consts.NID_ANNDLE, valid_anndle_param_nid)) {
                throw new AnneException.GenProtocolRuleBreak("This reln is not a known class param for ANNDLEs.");
            }

            // This type check runs only on the signed path, after the neuron checks.
            if (type.byteValue() != 3) { //TYPE_HAS
                throw new AnneException.WrongRelonDimension("ANNDLE EDIT TXS are only TYPE_HAS relons");
            }

            String bad;
            Collection<Map.Entry<String, Long>> recipients_manual_audit;
            // The expected recipients are rebuilt from the same fields as the relon, amount
            // included, and must equal the attachment's list exactly.
            recipients_manual_audit = PayDataTools.buildChildRelonRecipients(senderNid, anndle_nid, type, valid_anndle_param_nid, to_type, to, amountNQT);

            //relon_recipient audit
            Collection<List<Long>> relon_recipients = childRelon.getRecipients();
            bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
            if (bad != null) {
                throw new AnneException.WrongNeuronFeeRecipient(bad);
            }

            // Reached only after every check has passed, so a rejected edit writes nothing.
            DBHelper.insertChildRelonFromValidate(childRelon, transaction);

        }
    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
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

    @Override
    public byte getSubtype() {
        return ANDLE_EDIT_TYPE;
    }

    @Override
    public String getDescription() {
        return "Edit ANNDLE TX";
    }

}
