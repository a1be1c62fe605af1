/*
 * Defines the self-relon transaction that claims a bounty, allowed only once the bounty feature is
 * switched on. Validation checks the dimension, sender account, target type, reln and the claim
 * fee, then reads the first recipient pair as the claimed nid and the amount paid out, which must
 * equal the fee. For a signed transaction it asks BountyHelper whether the sender may claim the
 * targeted bounty, stores the relon with any extra funds, and links the chat session to this
 * transaction. Mining only logs and moves the relon's funds.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.http.net.ACHATHelper;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.BountyHelper;
import anne.utils.Consts;
import anne.utils.DBHelper;
import anne.utils.SteelYard;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BountyClaimTx extends SelfRelonTx {

    /**
     * Shared instance of this type, also handed to the attachment parsers below.
     */
    public static final TransactionType INSTANCE = new BountyClaimTx();
    public static final byte BOUNTYCLAIM_TX_SUBTYPE = (byte) 5;

    @Override
    public byte getSubtype() {
        return BOUNTYCLAIM_TX_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Bounty Claim";
    }

    /**
     * Sets the inherited chase flag and runs the same validation, returning the outs gathered in
     * passthruOuts.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }
    
    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        
        // is this feature active yet?
        if (! NetworkParametersAnneBase.getInstance().getTheMother().isBOUNTYactive()) {
            throw new AnneException.TXTYPE_NOT_ACTIVE("BOUNTIES");
        }
        
        SelfRelonAttachment relon = (SelfRelonAttachment)transaction.getAttachment();

        if (relon.getType() != 7) {
            throw new AnneException.WrongRelonDimension("Bounty claim must be in the TYPE_SYS_MSG dimension!");
        }

        // validation
        long senderId = transaction.getSenderId();
        Account senderAccount = Account.getAccount(senderId);
        if (senderAccount == null) throw new AnneException.UnknownNeuron("sender " + senderId + " is an unknown neuron");
        

        // fee and balance check
        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT = transaction.getAmountNQT();    // transfer of funds
        long mining_fee_paid = transaction.getFeeNQT();

        byte to_type = relon.getToType();
        if (to_type != 1) {
            throw new AnneException.MalformedRelon("To type of Claim Bounty must be TO_TYPE_ANNE");
        }
        long reln = relon.getReln();
        
        // The reln must be exactly NID_BOUNTY_CLAIM; any other value is rejected as a
        // reserved-reln error.
        if (reln != Consts.NID_BOUNTY_CLAIM) {
            throw new AnneException.RESERVED_RELN("Claim Bounty must be the reln");
        }
        

        int fund_fee = Consts.ANNIES_CLAIM_BOUNTY;

        // feeAndBalance returns null when the balance covers the amount, mining fee and claim fee,
        // otherwise the exception to throw.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, fund_fee, to_type);
        if (invalid != null) {
            throw invalid;
        }
        String to = relon.getTo();
        
        // proper conformity
        AnneException malformed = ANNEValidation.validateRelonConformity((byte) 7, reln, to_type, to);
        if (malformed != null) {
            throw malformed;
        }
       
        Collection<List<Long>> relon_recipients = relon.getRecipients();
        Long claimed_node_nid = null;
        Long paidOut = null;
        // Each recipient is a list read as nid at index 0 and paid amount at index 1; an empty
        // collection leaves the nid null and fails the next check.
        for (List<Long> rec : relon_recipients) {
            claimed_node_nid = rec.get(0);
            paidOut = rec.get(1);
            break;          // only first recipient if there were more than one.
        }
        if (claimed_node_nid == null) throw new AnneException.MalformedRelon("must have a nid here");
        // the paid out amount must equal the fee
        if (paidOut != fund_fee) throw new AnneException.AmountProblem("wrong fee");

        // Unsigned transactions stop here; the steps below write state and need a transaction id.
        if (transaction.getSignature() != null) {
            long txid = transaction.getId();
            if (DBHelper.txidExists(txid)) {
                return;
            }
            // this will update the mapdb, which means we must guard against re-processing with the txid test above.
            
            Long bounty_nid = relon.getToA();
            // the claim is checked here at validate, so a chase sees it at once
            String status = BountyHelper.validateBountyClaim(senderId, bounty_nid);
            // An empty status means the claim is allowed; any other text is the reason for
            // rejection.
            if (!"".equals(status)) {
                throw new AnneException.GenProtocolRuleBreak(status);
            }
            
            // insert the relon with any annies above the claim fee
            long extraAnnies = amountNQT - (long) Consts.ANNIES_CLAIM_BOUNTY;
            DBHelper.insertRelon_at_VALIDATE(relon, transaction, extraAnnies);

            // set the ref txid for the chat net 
            ACHATHelper.updateRefTXIDForChatSesh(senderId, bounty_nid, txid);
        }
    }
    
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {

        // Logs the relon only while the chain is live, then moves the relon's funds by the
        // transaction amount.
        Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();
        if (ANNE.getBlockchainProcessor().isLive()) logger.info("(BountyClaimTx.applyAttachment) {} ",relon.getQuickString());

        SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
        SteelYard.moveSelfRelonFunds(attachment, transaction.getAmountNQT());
    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(final ByteBuffer buffer, final byte transactionVersion) throws LegacyException.NotValidException {
        // Reads the attachment from the transaction's byte form.
        return new SelfRelonAttachment(buffer, transactionVersion, this.INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(final JsonObject attachmentData) throws LegacyException.NotValidException {
        // Reads the attachment from its JSON form.
        return new SelfRelonAttachment(attachmentData, this.INSTANCE);
    }

}
