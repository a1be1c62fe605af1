/*
 * Validates and applies a transaction that hands an Anndle back to ANNE in exchange for its
 * buyback offer. Validation repeats the renew flow's stateless checks with reln
 * NID_ANNDLE_SELLBACK and a sender resolved through TheMother.getSender, where zero is rejected as
 * redlisted. For a new signed transaction it then requires the neuron to be an Anndle owned by
 * ANNE, sponsored by the sender and of origin 6, with no pending change. It then inserts the relon
 * and records a pending marker under the label the renew flow also uses. Apply moves the buyback
 * offer between the fund and the seller and then exiles the Anndle.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.AnndleHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.InternalPayment;
import anne.utils.NeuronCleanup;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>AnndleSellbackTx sells an Anndle back to ANNE for its buyback offer.
 */
public class AnndleSellbackTx extends SelfRelonTx {

    /** The type of transaction. */
    public static final TransactionType INSTANCE = new AnndleSellbackTx();

    /** The subtype of this transaction. */
    public static final byte ANNDLE_SELLBACK_SUBTYPE = 16;

    @Override
    public byte getSubtype() {
        return ANNDLE_SELLBACK_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Sell Anndle back to ANNE";
    }

    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        // Sets the inherited chase flag, then runs the full validation and returns the inherited
        // passthruOuts collection unchanged by this class.
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {

        if(!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
            throw new AnneException.TXTYPE_NOT_ACTIVE("ANNDLEs");
        }

        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();

        // the new narration must be in the TYPE_SYS_MSG dimension (7)
        if (relon.getType() != 7) {
            throw new AnneException.WrongRelonDimension("Add risk must be in the TYPE_SYS_MSG dimension!");
        }

        // A sender id of zero is treated as redlisted and rejected before any account lookup.
        final long senderNid = TheMother.getSender(transaction);
        if (senderNid == 0) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
        }

        Account senderAccount = Account.getAccount(senderNid);
        if(senderAccount == null)throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");

        final long have_funds = senderAccount.getBalanceNQT();
        final long amountNQT = transaction.getAmountNQT();
        final long mining_fee_paid = transaction.getFeeNQT();

        final byte to_type = relon.getToType();

        // to type must be TO_TYPE_ANNE (1)
        if (to_type != 1) {
            throw new AnneException.MalformedRelon("To type of Anndle Sellback must be TO_TYPE_ANNE");
        }

        // The desired relation type
        final long reln = relon.getReln();

        if (reln != Consts.NID_ANNDLE_SELLBACK) {
            throw new AnneException.RESERVED_RELN("NID_ANNDLE_SELLBACK must be the reln");
        }

        // No fund fee is charged for a sellback, so zero is passed as the fund fee.
        AnneException invalid =
                ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, 0, to_type);
        if (invalid != null) throw invalid;

        String to = relon.getTo();

        AnneException malformed =
                ANNEValidation.validateRelonConformity((byte) 7, reln, to_type, to);
        if (malformed != null) throw malformed;

        if (transaction.getSignature() != null) {
            final long txid = transaction.getId();

            //if this is second time around, then the data is already here.
            if (DBHelper.txidExists(txid)) {
                return;
            }

            //audit that this is truly an anndle, alright...
            NeuronsRecord nr = DBHelper.getNeuron(relon.getToA());
            // Ids are compared as primitive long values, so two equal boxed Longs match even when
            // they are different objects.
            if (nr.getBe().longValue() != Consts.NID_ANNDLE.longValue()) {
                throw new AnneException.GenProtocolRuleBreak("THIS IS NOT AN ANNDLE");
            }
            if (nr.getOwnedBy().longValue() != Consts.NID_ANNE.longValue()) {
                throw new AnneException.GenProtocolRuleBreak("THIS ANNDLE IS NOT OWNED BY ANNE");
            }
            // Long.equals treats a null sponsoredBy as a mismatch rather than failing on unboxing.
            if (!Long.valueOf(senderNid).equals(nr.getSponsoredBy())) {
                throw new AnneException.ILLEGAL_ATTEMPT("THIS IS NOT YOUR ANNDLE. DO NOT TRY THIS AGAIN.");
            }
            // origin 6 is node global
            if (nr.getOrigin() != 6) {
                throw new AnneException.ILLEGAL_ATTEMPT("Only Anndles with origin of node global are valid here.");
            }
            //make sure we don't have a race condition
            Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(relon.getToA(),
                    "pending sponsorship chg");
            // Sharing the label with the renew transaction blocks any second renew or sellback of
            // this Anndle within the same block.
            if (has_pending) {
                throw new AnneException.RaceConditionAvoidance("A pending change is already in this block.");
            }

            // The relon is stored during validation, so a later validation of the same transaction
            // hits the txid check and returns early.
            Db.useDSLContext(ctx -> {
                DBHelper.insertRelon_at_VALIDATE(ctx, relon, transaction);
            });

            int h = ANNE.getHeight();
            //fire an INTRATBLOCKPENDING with high visibility
            h += 1;

            // The marker is keyed to the next block height and tagged with this transaction's type
            // and subtype.
            DBHelperInternal.setINTRABLOCKPENDING(h, txid, relon.getToA(),
                    "pending sponsorship chg", getType(), getSubtype());
        }
    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);

        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();

        // The trace line is written only while the blockchain processor reports itself live.
        if (ANNE.getBlockchainProcessor().isLive()) {
            logger.info("(AnndleSellbackTx)");
        }

        // The helper, built from the Anndle id, supplies buyback_offer_annies, which is cast to
        // long for the payment.
        AnndleHelper AB = new AnndleHelper(relon.getToA());

        final long sellerNid = TheMother.getSender(transaction);

        //move the buyback offer between the Anndle fund and the seller
        InternalPayment.doToSideAndFromSide(Consts.NID_ANNDLE_FUND, sellerNid, (long) AB.buyback_offer_annies, 1L, transaction.getId());

        //And now we exile
        NeuronCleanup.exileFromANNEWV(relon.getToA(),
                sellerNid,
                null,
                true);

    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, final byte transactionVersion) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(attachmentData, INSTANCE);
    }

}
