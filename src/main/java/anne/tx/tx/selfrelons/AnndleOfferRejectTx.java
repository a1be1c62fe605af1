/*
 * Handles the transaction a sponsor sends to turn down a buy offer on an anndle they sponsor.
 * validateAttachment applies the same attachment, sender, fee and offer checks as acceptance. It
 * then writes a shadow relon linking the anndle to the rejected offer and stores the submitted
 * relon. applyAttachment refunds the offer's annies from the anndle to the offerer and links the
 * refund to the offer relon. It then replaces the offer's notes in the anndle area with a
 * rejection note. No pending entry is written and sponsorship is left unchanged.
 */
package anne.tx.tx.selfrelons;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.AnndleHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.InternalPayment;
import anne.utils.LnotHelper;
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
 * Transaction type registered under subtype 22, sharing the SelfRelonTx base with the accept and
 * revoke types.
 */
public class AnndleOfferRejectTx extends SelfRelonTx {

    public static final TransactionType INSTANCE = new AnndleOfferRejectTx();
    public static final byte ANNDLE_OFFER_REJECT_SUBTYPE = 22;

    @Override
    public byte getSubtype() {
        return ANNDLE_OFFER_REJECT_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Reject Anndle buyside offer";
    }

    /**
     * Sets bDOINGCHASE and returns the inherited passthruOuts; nothing in this class writes outs,
     * so the result depends only on SelfRelonTx.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction bum_transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(bum_transaction);

        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction bum_transaction) throws LegacyException.ValidationException {

        // is anndle buying active
        if (!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
            throw new AnneException.TXTYPE_NOT_ACTIVE("ANNDLEs");
        }

        SelfRelonAttachment l_RelonAttachment = (SelfRelonAttachment) bum_transaction.getAttachment();
        // Type 7, to-type 2 and reln NID_ANNDLE_REJECT_OFFER are all required, each failing with
        // its own exception subtype.
        if (l_RelonAttachment.getType() != 7) {
            throw new AnneException.WrongRelonDimension("Add risk must be in the TYPE_SYS_MSG dimension!");
        }
        long sender_nid = TheMother.getSender(bum_transaction);
        // A sender id of 0 is rejected as red-listed before the account lookup.
        if (sender_nid == 0L) {                                   // ... get a real sender
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(sender_nid));
        }
        Account sender_account = Account.getAccount(sender_nid);
        if (sender_account == null) {
            throw new AnneException.UnknownNeuron("sender " + sender_nid + " is an unknown neuron");
        }
        long have_funds = sender_account.getBalanceNQT();
        long mining_fee_paid = bum_transaction.getFeeNQT();
        byte to_type = l_RelonAttachment.getToType();
        if (to_type != 2) {
            throw new AnneException.MalformedRelon("To type of Anndle Reject Offer must be TO_TYPE_ANNE");
        }
        long reln = l_RelonAttachment.getReln();
        if (reln != Consts.NID_ANNDLE_REJECT_OFFER) {
            throw new AnneException.RESERVED_RELN("NID_ANNDLE_REJECT_OFFER must be the reln");
        }

        // The amount argument is 0, so only the mining fee is charged against the balance here.
        AnneException balanceException = ANNEValidation.feeAndBalance(have_funds, 0, mining_fee_paid, 0, to_type);
        if (balanceException != null) {
            throw balanceException;
        }

        String to = l_RelonAttachment.getTo();
        AnneException couldBeException = ANNEValidation.validateRelonConformity((byte) 7, reln, to_type, to);
        if (couldBeException != null) {
            throw couldBeException;
        }

        // Unsigned transactions stop here, skipping the database checks and all inserts.
        if (bum_transaction.getSignature() == null) {
            return;
        } // unsigned transaction: nothing more to check
        long bum_tx_id = bum_transaction.getId();
        // A transaction id already stored returns without error, so nothing is inserted twice.
        if (DBHelper.txidExists(bum_tx_id)) {
            return;
        } // already recorded

        // The offer id is parsed from the to string, which validateRelonConformity has just
        // accepted for to-type 2.
        Long txid_of_offer = Conversions.getSignedLong(to);
        RelonsRecord offer_relon = DBHelper.getRelon(txid_of_offer);
        String offer_vetting_result = AnndleHelper.vetReferencedOfferIsOffer(offer_relon, txid_of_offer);
        if (offer_vetting_result != null) {
            throw new AnneException.GenProtocolRuleBreak(offer_vetting_result);
        }
        // A sponsor cannot reject an offer they made themselves.
        if (offer_relon.getFromNid().equals(sender_nid)) {
            throw new AnneException.GenProtocolRuleBreak("The referenced relon is from you! (lol)");
        }

        NeuronsRecord anndle_nr = DBHelper.getNeuron(offer_relon.getToA());
        Long anndle_nid = offer_relon.getToA();

        // Long.equals makes this null-safe, so an anndle with no sponsor fails the check instead
        // of throwing a NullPointerException.
        if (anndle_nr == null || !Long.valueOf(sender_nid).equals(anndle_nr.getSponsoredBy())) {
            throw new AnneException.GenProtocolRuleBreak("You are not the sponsor of this anndle.");
        }
        String anndle_vetting_result = AnndleHelper.vetReferencedAnndleIsValid(anndle_nr);
        if (anndle_vetting_result != null) {
            throw new AnneException.GenProtocolRuleBreak(anndle_vetting_result);
        }

        // Earlier responses to this offer on this anndle must vet as null, otherwise the message
        // becomes a rule break.
        String response_vetting_result = AnndleHelper.vetAnndleResponses(anndle_nid, txid_of_offer);
        if (response_vetting_result != null) {
            throw new AnneException.GenProtocolRuleBreak(response_vetting_result);
        }

        // shadow relon "inserted"
        Long emutxid = Conversions.getSeededLongFromString(bum_tx_id + "backlnk");


        // shadow relon from the anndle referencing the rejected offer
        DBHelperInternal.insertNodeRelonWithSysRef(
                bum_tx_id, emutxid,
                anndle_nid,
                (byte) 7,
                Consts.NID_ANNDLE_REJECT_OFFER, (byte) 2, txid_of_offer,
                null, bum_tx_id);

        // integrity checked above
        Db.useDSLContext(ctx -> {
            // Stored after the shadow relon, whose id comes from the transaction id plus
            // "backlnk", e.g. "123backlnk" for id 123.
            DBHelper.insertRelon_at_VALIDATE(ctx, l_RelonAttachment, bum_transaction);
        });
    }

    /**
     * The offer lookup and refund run before the database context opens; only the link, note
     * removal and new note run inside it. The offer relon must exist, as nothing is re-checked.
     */
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int currentBlockHeight) {

        Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);

        SelfRelonAttachment relon_attachment = (SelfRelonAttachment) (transaction.getAttachment());
        if (anne.ANNE.getBlockchainProcessor().isLive()) {
            logger.info("(AnndleOfferRevokeTx)");
        }

        // The offer id is read with getToA here, and the anndle and refund amount come from that
        // offer relon.
        Long txid_of_offer = relon_attachment.getToA();
        RelonsRecord offer_relon = DBHelper.getRelon(txid_of_offer);
        Long anndle_nid = offer_relon.getToA();
        Long annies = offer_relon.getAnnies();

        Long offerer_nid = offer_relon.getFromNid();
        // The refund goes from the anndle to the offer's author, tagged NID_ANNDLE_OFFER_REFUND
        // and this transaction id; the returned id is linked to the offer below.
        Long txid_refund = InternalPayment.doToSideAndFromSide(anndle_nid, offerer_nid, annies, 1L, Long.valueOf(transaction.getId()), Consts.NID_ANNDLE_OFFER_REFUND);

        Db.useDSLContext(ctx -> {
                    // The offer's notes in the NID_ANNDLE area are removed before the rejection
                    // note is added, so the offerer keeps only the new note for this offer.
                    DBHelper.updateSysRefTxid(ctx, txid_of_offer, txid_refund);
                    LnotHelper.removeLnotsByTxidAndArea(ctx, txid_of_offer, Consts.NID_ANNDLE);
                    // The note is keyed to this transaction id, the anndle, the offerer and the
                    // rejecting sender.
                    LnotHelper.addNote(ctx, transaction.getId(), anndle_nid, Consts.NID_ANNDLE, offerer_nid, transaction.getSenderId(), "Your anndle buy offer has been rejected and refunded.");
                }
        );
    }


    /**
     * Both parse paths build a SelfRelonAttachment bound to this type's INSTANCE.
     */
    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws brs.LegacyException.NotValidException {
        return new SelfRelonAttachment(attachmentData, INSTANCE);
    }

}
