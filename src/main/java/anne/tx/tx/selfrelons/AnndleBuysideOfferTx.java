/*
 * Validates and applies a buy offer on an Anndle, a neuron whose be value is NID_ANNDLE and which
 * is owned by NID_ANNE. Validation refuses the subtype while Anndles are inactive. It checks relon
 * type, sender, to type, reln and balance. For signed transactions it also checks the target
 * neuron, blocks a second pending sponsorship change in the same block, and audits how the amount
 * is split. Apply credits each listed recipient and sends one notice to the paid parties and the
 * offerer.
 */
package anne.tx.tx.selfrelons;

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
import anne.utils.LnotHelper;
import anne.utils.PayDataTools;
import anne.utils.TheMother;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AnndleBuysideOfferTx extends SelfRelonTx {
    public final static TransactionType INSTANCE = new AnndleBuysideOfferTx();
    public static final byte ANNDLE_BUYSIDEOFFER_SUBTYPE = 19;

    @Override
    public byte getSubtype() {
        return ANNDLE_BUYSIDEOFFER_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Anndle buyside offer";
    }



    @Override
    public Collection<NarrRecord> validateAttachmentChase(final Transaction transaction) throws LegacyException.ValidationException {
        // Sets the inherited chase flag, runs the normal validation and returns the inherited
        // passthruOuts.
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }
    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        if(!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
            throw new AnneException.TXTYPE_NOT_ACTIVE("ANNDLEs");
        }

        SelfRelonAttachment   relon = (SelfRelonAttachment) transaction.getAttachment();

        // The relon type must be 7, and the same literal is passed to the conformity check below.
        if (relon.getType() != 7) {
            throw new AnneException.WrongRelonDimension("Add risk must be in the TYPE_SYS_MSG dimension!");
        }
        long  senderNid = TheMother.getSender(transaction);
        if(senderNid == 0L) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
        }

        Account senderAccount = Account.getAccount(senderNid);
        if (senderAccount == null) {
            throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
        }
        long       have_funds     = senderAccount.getBalanceNQT();
        long       amountNQT      = transaction.getAmountNQT();
        long       mining_fee_paid= transaction.getFeeNQT();
        byte              to_type = relon.getToType();

        // To type 1 is required so that getToA carries the Anndle's neuron id used in the signed
        // checks.
        if(to_type != 1) {
            throw new AnneException.MalformedRelon("To type of Anndle buyside offer must be TO_TYPE_ANNE");
        }

        long   reln = relon.getReln();

        if(reln != Consts.NID_ANNDLE_OFFER) {
            throw new AnneException.RESERVED_RELN("NID_ANNDLE_OFFER must be the reln");
        }

        // no funding fee
        int fund_fee = 0;
        // Unlike zero-amount relons, the offer amount is passed in here, so the balance check
        // covers the offer as well as the mining fee.
        AnneException invalid  = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, fund_fee, to_type);
        if(invalid != null) {
            throw invalid;
        }

        String to           = relon.getTo();


        AnneException malformed = ANNEValidation.validateRelonConformity((byte) 7, reln, to_type,  to);
        if(malformed != null) {
            throw malformed;
        }

        // Only signed transactions reach the neuron lookups, the pending check, the payout audit
        // and the insert. A transaction id that is already stored returns early, so the relon is
        // not inserted twice.
        if (transaction.getSignature() != null) {
            long txid = transaction.getId();
            if (DBHelper.txidExists(txid)) {
                return;
            }

            Long anndle_nid = relon.getToA();
            NeuronsRecord nr = DBHelper.getNeuron(anndle_nid);
            // The target must be an Anndle owned by NID_ANNE, must not already be sponsored by the
            // sender, and must have origin 6.
            if (nr.getBe().longValue() != Consts.NID_ANNDLE.longValue()) {
                throw new AnneException.GenProtocolRuleBreak("THIS IS NOT AN ANNDLE");
            }
            if (nr.getOwnedBy().longValue() != Consts.NID_ANNE.longValue()) {
                throw new AnneException.GenProtocolRuleBreak("THIS ANNDLE IS NOT OWNED BY ANNE");
            }
            if (nr.getSponsoredBy() == relon.getFrom()) {
                throw new AnneException.ILLEGAL_ATTEMPT("THIS IS ALREADY YOU ANNDLE.");
            }
            if (nr.getOrigin() != 6) {
                throw new AnneException.ILLEGAL_ATTEMPT("Only Anndles with origin of node global are valid here.");
            }
            // Refuses the offer when this Anndle already has a pending sponsorship change within
            // the current block.
            Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(relon.getToA(), "pending sponsorship chg");
            if(has_pending) {
                throw new AnneException.RaceConditionAvoidance("A pending change is already in this block.");
            }
            AnndleHelper AB = new AnndleHelper(anndle_nid);

            // The amount must cover the Anndle's minimum user offer plus the pester fee. For
            // example, with a minimum of 1000 and a fee of 100, any amount below 1100 is refused.
            long funds_needed = AB.min_user_offer + Consts.ANNIES_BUY_OFFER_PESTER_FEE.intValue();
            if (amountNQT < funds_needed) {
                throw new AnneException.ILLEGAL_ATTEMPT("Potential manually gen'd TX for hack attempt detected.");
            }
            Collection<Map.Entry<String, Long>> recipients_manual_audit = PayDataTools.empty();

            // Builds the expected payout: the pester fee goes to the current sponsor and the
            // remainder goes to the Anndle. With an amount of 1500 and a fee of 100, that is 100
            // to the sponsor and 1400 to the Anndle.
            PayDataTools.addRecipient(recipients_manual_audit, nr.getSponsoredBy(), Consts.ANNIES_BUY_OFFER_PESTER_FEE.intValue());
            PayDataTools.addRecipient(recipients_manual_audit, anndle_nid, amountNQT - Consts.ANNIES_BUY_OFFER_PESTER_FEE.intValue());

            // A non-null result means the attachment's recipient list differs from the expected
            // split, so the offer is refused.
            String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon.getRecipients());

            if(bad != null) {
                throw new AnneException.WrongNeuronFeeRecipient(bad);
            }

            // Stores the relon with the amount net of the pester fee, matching the Anndle's share
            // in the audit.
            DBHelper.insertRelon_at_VALIDATE(relon, transaction, amountNQT - Consts.ANNIES_BUY_OFFER_PESTER_FEE.intValue());
        }
    }


    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();

        // Collects the notice recipients: every paid id except NID_ANNDLE_FUND, with the offerer
        // added after the loop.
        ArrayList<Long> recips = new ArrayList<>();
        AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();

        SelfRelonAttachment attachment = ((SelfRelonAttachment)transaction.getAttachment());
        for(List<Long> recipient : attachment.getRecipients()) {

            Long reciptopay = recipient.get(0);
            if(!reciptopay.equals(Consts.NID_ANNDLE_FUND)) {
                recips.add(reciptopay);
            }
            // Each recipient entry holds an id at index 0 and an NQT amount at index 1.
            // getOrAddAccount creates the account when it is missing, and both the confirmed and
            // unconfirmed balances are credited.
            accountService.addToBalanceAndUnconfirmedBalanceNQT(
                    accountService.getOrAddAccount(reciptopay),
                    recipient.get(1));
        }

        recips.add(relon.getFrom());

        Db.useDSLContext(
                ctx -> {
                    // One note, keyed by this transaction id and issued as NID_ANNE, goes about
                    // the target Anndle to every collected recipient.
                    LnotHelper.addNoteToMulti(ctx,
                            transaction.getId(),
                            relon.getToA(),
                            Consts.NID_ANNDLE,
                            recips,
                            Consts.NID_ANNE,
                            "Anndle Buy Offer");

                }
        );
    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(attachmentData, INSTANCE);
    }
}
