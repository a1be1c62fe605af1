/*
 * Validates and applies a transaction that creates a sub-ANNDLE neuron under an existing ANNDLE or
 * sub-ANNDLE parent. validateAttachment first runs the checks that need no neuron lookup: the
 * feature switch, the sender, and fee and balance. Only for signed transactions does it go on to
 * check the parent neuron, the command and the dimension, build the new neuron with
 * NeuronAnndle.makeSubAnndle, and record the child relon. validateAttachmentChase reuses the same
 * path with the inherited bDOINGCHASE flag set, so the new neuron's outputs are also captured.
 * applyAttachment only moves the attached funds.
 */
package anne.tx.tx.childrelons;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.Neuron;
import anne.neurons.NeuronAnndle;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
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

public class MakeSubAnndleTx extends ChildRelonTx {
    public static final MakeSubAnndleTx INSTANCE = new MakeSubAnndleTx();
    public static final byte SUBANNDLE_TYPE = 14;

    /**
     * Sets bDOINGCHASE before validating so the signed branch hands the sub-ANNDLE's outputs to
     * setOuts, then returns whatever passthruOuts holds afterwards.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE=true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        // Checked first, so no other work happens while ANNDLEs are switched off network-wide.
        if (!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
            throw new AnneException.TXTYPE_NOT_ACTIVE("ANNDLEs");
        }
        ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();

        long senderNid = TheMother.getSender(transaction);
        // A sender nid of 0 is treated as redlisted, and the message prints it unsigned.
        if (senderNid == 0) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
        }
        Account senderAccount = Account.getAccount(senderNid);
        if (senderAccount == null) {
            throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
        }

        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT = transaction.getAmountNQT();
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = childRelon.getToType();
        long make_subanndle_cmd = childRelon.getReln();
        long anndle_nid = childRelon.getFrom();
        Byte type = childRelon.getType();
        String to = childRelon.getTo();
        // The keyless node fee is the extra charge that feeAndBalance weighs, on top of the amount
        // and the mining fee, against the sender's balance.
        int node_fee = Consts.ANNNIES_KEYLESS;


        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, node_fee, to_type);
        if (invalid != null) {
            throw invalid;
        }
        // Unsigned transactions stop after the checks above, so the parent lookup, neuron creation
        // and database insert only run for signed ones.
        if (transaction.getSignature() != null) {
            Long txid = transaction.getId();
            // A txid already in the database means this transaction was validated and recorded
            // before, so the rest is skipped rather than inserting it twice.
            if (DBHelper.txidExists(txid)) {
                return;
            }
            NeuronsRecord nr = DBHelper.getNeuron(anndle_nid);
            Long be_nid = nr.getBe();
            // The parent must itself be an ANNDLE or a sub-ANNDLE, which lets sub-ANNDLEs nest
            // under each other.
            if (!Consts.NID_ANNDLE.equals(be_nid) && !NeuronAnndle.NID_SUBANNDLE.equals(be_nid)) {
                throw new AnneException.GenProtocolRuleBreak("SUBANNDLES must come from their parent ANNDLE/SUBANNDLE lvl");
            }
            if (!Consts.isKeylessOrigin(nr.getOrigin())) {
                throw new AnneException.MustBeKeyless("Parent ANNDLE/SUBANNDLES must be a keyless neuron!");
            }
            if (!Consts.NID_ANNE.equals(nr.getOwnedBy())) {
                throw new AnneException.MustBeANNEOwned("Parent ANNDLE/SUBANNDLES must be owned by ANNE");
            }
            Long sponsored_by = nr.getSponsoredBy();
            // sponsored_by is unboxed for the comparison, so the null test has to come first.
            if (sponsored_by == null || sponsored_by != senderNid) {
                throw new AnneException.NotTheSponsor("Parent ANNDLE/SUBANNDLES must be sponsored by the user creating a subanndle.");
            }

            if (make_subanndle_cmd != NeuronAnndle.NID_CMD_MAKE_SUBANNDLE) {
                throw new AnneException.InvalidChildReln("Only the reln NID CMD MAKE SUBANNDLE is valid here..");
            }
            if (type != 0x07) {
                throw new AnneException.WrongRelonDimension("Make subanndle must be in the " +
                        "TYPE_SYS_MSG dimension.");
            }

            NeuronAnndle subanndle = NeuronAnndle.makeSubAnndle(anndle_nid, to, senderNid, transaction.getId());
            if (subanndle == null) {
                throw new AnneException.GenProtocolRuleBreak("subanndle validation failed");
            }
            try {
                // EXISTING_THROW returns without inserting the relon, and any LegacyException from
                // this stage that is not a ValidationException is reported as
                // NotCurrentlyValidException.
                Neuron.NEWNEURONSTATUS nns = subanndle.validateTxStage(txid, transaction.getSenderId());
                if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                    return;
                }
                if(bDOINGCHASE) {
                    setOuts(subanndle.getOuts());
                }
                // setNewNid receives the emulated nid of the neuron this transaction will create.
                setNewNid(subanndle.getNidEmulated());
            } catch (LegacyException e) {
                if (e instanceof LegacyException.ValidationException) {
                    throw (LegacyException.ValidationException) e;
                }
                e.printStackTrace();
                throw new LegacyException.NotCurrentlyValidException("To do: fix this Problem with new anndle");
            }

            // Runs last, so a transaction that fails any check above leaves no child relon row.
            DBHelper.insertChildRelonFromValidate(childRelon, transaction);
        }
    }


    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();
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
        // Defers to the inherited hasRecipient, which this class does not override.
        return hasRecipient();
    }

    @Override
    public byte getSubtype() {
        return SUBANNDLE_TYPE;
    }

    @Override
    public String getDescription() {
        return "Sub ANNDLE TX";
    }


}
