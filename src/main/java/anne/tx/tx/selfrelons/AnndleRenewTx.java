/*
 * Validates and applies a transaction that extends an Anndle's expiry by 13 lunar cycles in return
 * for a payment into the Anndle fund. validateAttachment first runs stateless checks: the ANNDLE
 * feature switch, dimension 7, to type 1, reln NID_ANNDLE_RENEW, sender balance and relon
 * conformity. Then, only for a signed transaction whose id is not yet stored, it vets the Anndle,
 * the sender's sponsorship, pending changes, the renewal price and the recipient list, and records
 * a pending marker and the relon. applyAttachment pays the listed recipients, adds 13 to the
 * stored expiry, clears the pending marker and adds a note.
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
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.LnotHelper;
import anne.utils.PayDataTools;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;
import brs.services.AccountService;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>AnndleRenewTx renews the life of an Anndle by 13 more lunar cycles.
 */
public class AnndleRenewTx extends SelfRelonTx {

    /** The type of transaction. */
    public static final TransactionType INSTANCE = new AnndleRenewTx();

    /** The subtype of this transaction. */
    public static final byte ANNDLE_RENEW_SUBTYPE = 17;

    @Override
    public byte getSubtype() {
        return ANNDLE_RENEW_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Renew Anndle for another 13 lunar cycles";
    }

    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        // The inherited bDOINGCHASE flag is set before delegating, and the inherited passthruOuts
        // collection is returned as it stands; validateAttachment below neither reads nor fills
        // them directly.
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {

        // The feature gate runs before anything else, so a disabled ANNDLE feature rejects the
        // transaction before the attachment is even cast.
        if(!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
            throw new AnneException.TXTYPE_NOT_ACTIVE("ANNDLEs");
        }

        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();

        // the new narration must be in the TYPE_SYS_MSG dimension (7)
        if (relon.getType() != 7) {
            throw new AnneException.WrongRelonDimension("Add risk must be in the TYPE_SYS_MSG dimension!");
        }

        final long senderId = transaction.getSenderId();

        Account senderAccount = Account.getAccount(senderId);
        if(senderAccount == null)throw new AnneException.UnknownNeuron("sender "+senderId+" is an unknown neuron");

        // Balance, amount and mining fee are checked together by feeAndBalance; the fund fee is
        // passed as zero because the renewal price is enforced separately through the recipient
        // audit below.
        final long have_funds = senderAccount.getBalanceNQT();
        final long amountNQT = transaction.getAmountNQT();
        final long mining_fee_paid = transaction.getFeeNQT();

        final byte to_type = relon.getToType();

        // to type must be TO_TYPE_ANNE (1)
        if (to_type != 1) {
            throw new AnneException.MalformedRelon("To type of Anndle Renew must be TO_TYPE_ANNE");
        }

        // The desired relation type
        final long reln = relon.getReln();

        if (reln != Consts.NID_ANNDLE_RENEW) {
            throw new AnneException.RESERVED_RELN("NID_ANNDLE_RENEW must be the reln");
        }

        int fund_fee = 0;
        AnneException invalid =
                ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, fund_fee, to_type);
        if (invalid != null) throw invalid;

        String to = relon.getTo();

        AnneException malformed =
                ANNEValidation.validateRelonConformity((byte) 7, reln, to_type, to);
        if (malformed != null) throw malformed;

        // Only signed transactions reach the database checks and writes; an unsigned one passes
        // after the stateless checks alone.
        if (transaction.getSignature() != null) {
            final long txid = transaction.getId();

            //if this is second time around, then the data is already here.
            if (DBHelper.txidExists(txid)) {
                return;
            }

            //vet the referenced Anndle
            Long anndle_nid = relon.getToA();
            NeuronsRecord anndle_nr = DBHelper.getNeuron(anndle_nid);
            // The helper returns null when the Anndle passes, otherwise the reason text that
            // becomes the exception message.
            String anndlevet = AnndleHelper.vetReferencedAnndleIsValid(anndle_nr);

            if (anndlevet != null) {
                throw new AnneException.GenProtocolRuleBreak(anndlevet);
            } else {
                // Comparing through Long.equals keeps a null sponsoredBy from unboxing; it simply
                // counts as not controlled by the sender.
                if (!Long.valueOf(senderId).equals(anndle_nr.getSponsoredBy())) {
                    throw new AnneException.GenProtocolRuleBreak("You don't control this ANNDLE.");
                }
            }

            //make sure we don't have a race condition
            Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(relon.getToA(),
                    "pending sponsorship chg");
            // The same label is used by the sellback transaction, so a renew and a sellback of one
            // Anndle cannot both be pending in the same block.
            if (has_pending) {
                throw new AnneException.RaceConditionAvoidance("A pending change is already in this block.");
            }

            //ok lets do some audits on our anndle here
            AnndleHelper AB = new AnndleHelper(anndle_nid);
            // A renewal price of zero or less marks the Anndle as not renewable.
            if (AB.renew_now_annies_price <= 0) {
                throw new AnneException.AmountProblem("This anndle cannot be renewed.");
            }

            //Ensure that the fees are being paid to the correct nid :)
            Collection<Map.Entry<String, Long>> recipients_manual_audit = PayDataTools.empty();
            // The expected list holds exactly one entry: NID_ANNDLE_FUND receiving the renewal
            // price; with a price of 500 the attachment must list that single fund entry for 500,
            // and auditRecipientsEqual returns null only on a match.
            PayDataTools.addRecipient(recipients_manual_audit, Consts.NID_ANNDLE_FUND, AB.renew_now_annies_price);

            String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon.getRecipients());

            if (bad != null) {
                throw new AnneException.WrongNeuronFeeRecipient(bad);
            }

            //looking good! lets register the pending change and move along.
            //fire an INTRATBLOCKPENDING with high verification
            int h = ANNE.getHeight();
            // The pending marker is keyed to the next block height.
            h += 1;

            DBHelperInternal.setINTRABLOCKPENDING(h, transaction.getId(), relon.getToA(),
                    "pending sponsorship chg", getType(), getSubtype());

            Db.useDSLContext(ctx -> {
                DBHelper.insertRelon_at_VALIDATE(ctx, relon, transaction);
            });
        }
    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();

        AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();

        //pay each recipient listed in the attachment
        SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
        // Each recipient entry carries the account id at index 0 and the amount at index 1;
        // missing accounts are created, and both balance and unconfirmed balance are credited.
        for (List<Long> recipient : attachment.getRecipients()) {
            Account account_x = accountService.getOrAddAccount(recipient.get(0));
            accountService.addToBalanceAndUnconfirmedBalanceNQT(account_x, recipient.get(1));
        }

        NarrRecord rel = DBHelper.getRelonFromWith(relon.getToA(), Consts.NID_LUNAR_CYCLE_EXPIRE);
        // The expiry is kept as text in the toS field of the Anndle's NID_LUNAR_CYCLE_EXPIRE
        // relon; a stored "40" becomes 53 and is written back as "53".
        Integer old_expire = Integer.parseInt(rel.getToS());
        Integer new_expire = old_expire + 13;

        // Removing the pending marker lets a later block accept a new renew or sellback for this
        // Anndle.
        DBHelperInternal.deleteINTRABLOCKPENDING(relon.getToA());

        Db.useDSLContext(ctx -> {

            DBHelperInternal.updateNodeRelnToS(ctx, relon.getToA(), new_expire + "");

            // The note is recorded against the transaction id and the Anndle, with the
            // attachment's from value and ANNE as the two parties.
            LnotHelper.addNote(ctx, transaction.getId(), relon.getToA(), Consts.NID_ANNDLE,
                    relon.getFrom(), Consts.NID_ANNE, "Anndle renewed for 13 more lunar cycles");

        });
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
