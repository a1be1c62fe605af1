/*
 * Defines the self-relon transaction that calls a vote on a distro request, doing most of its work
 * at validation and settling funds at mining. Validation checks the sender, the relon's dimension
 * and target type, the vote-call fee and the relon's shape. For a signed transaction it then
 * requires the distro to be frozen, registers the vote call, creates the vote neuron and stores
 * the relon before any block is mined. Mining moves the relon's funds and stamps the vote neuron
 * with the block height. The chase entry point reuses validation and hands back the vote neuron's
 * outs through state inherited from SelfRelonTx.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronKeylessClass;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.NeuronHelper;
import anne.utils.SteelYard;
import anne.utils.TheMother;
import anne.utils.VoteCall;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnorgVoteCallTx extends SelfRelonTx {

    /**
     * Shared instance of this type, also handed to the attachment parsers below.
     */
    public static final TransactionType INSTANCE = new AnorgVoteCallTx();
    public static final byte ANORGVOTECALL_TX_SUBTYPE = (byte) 6;

    @Override
    public byte getSubtype() {
        return ANORGVOTECALL_TX_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Anorg Vote Call";
    }

    /**
     * Sets the inherited chase flag before validating, so validation fills passthruOuts with the
     * new vote neuron's outs and this method can return them.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }
    
    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        SelfRelonAttachment relon = (SelfRelonAttachment)transaction.getAttachment();
        // validation
        long senderNid = TheMother.getSender(transaction);
        // A sender id of 0 is rejected as redlisted before any account lookup.
        if (senderNid == 0) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
        }
        Account senderAccount = Account.getAccount(senderNid);
        if (senderAccount == null) {
            throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
        }
        // fee and balance check
        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT = transaction.getAmountNQT();    // transfer of funds
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = relon.getToType();
        byte type = relon.getType();
        long reln = relon.getReln();
        String to = relon.getTo();
        
        // Only relons of dimension 7 and to_type 1 pass, as the exception texts name; both checks
        // come before the fee check.
        if (type != 7) throw new AnneException.WrongRelonDimension("Vote calls must be TYPE_SYS_MSG dimension!");
            
        if (to_type != 1) throw new AnneException.MalformedRelon("Vote calls MUST have a to_type of TO_TYPE_ANNE");

        int fund_fee = Consts.ANNIES_VOTECALL;
        // feeAndBalance returns null when the sender's balance covers the amount, mining fee and
        // vote-call fee, and otherwise returns the exception to throw.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, fund_fee, to_type);
        if (invalid != null) {
            throw invalid;
        }
        
        // proper conformity
        AnneException malformed = ANNEValidation.validateRelonConformity(type, reln, to_type, to);
        if (malformed != null) {
            throw malformed;
        }

        // Unsigned transactions stop after the checks above; the steps below write to the database
        // and create a neuron, so they run only for signed ones.
        if (transaction.getSignature() != null) {
            long txid = transaction.getId();
            if (DBHelper.txidExists(txid)) {
                return;
            }
            // this will update the mapdb, which means we must guard against re-processing with the txid test above.
            
            // the distro must be froze
            long to_a = relon.getToA();

            Boolean bFROZE = false;
            // The distro counts as frozen in any of three ways: the freeze is mined, a relon from
            // the distro with the freeze reln is already stored, or the referenced transaction is
            // still in the unconfirmed cache.
            if ( ! HelperFuncts.isFroze(to_a)) {
                // the freeze may not be mined yet, so look for its relon
                RelonsRecord rr = DBHelper.getRelon(to_a, Consts.NID_FREEZE);
                if (rr != null) {
                    bFROZE = true;
                } else { // referenced freeze tx in the mempool
                    String refhash = transaction.getReferencedTransactionFullHash();
                    // An empty referenced hash skips the mempool lookup and leaves the distro
                    // unfrozen.
                    if (refhash.length() > 0) {
                        Transaction freeze = ((UnconfirmedTransactionStoreImpl) ANNE.getStores().getUnconfirmedTransactionStore()).getTransactionInChache(refhash);
                        if (freeze != null) {
                            bFROZE = true;
                        }
                    }
                    
                }
            } else {
                bFROZE = true;
            }
            if (! bFROZE) {
                NetworkParametersAnneBase.getInstance().AL1Log("distro " + to_a + " must be froze to call a vote on it");
                throw new AnneException.GenProtocolRuleBreak("cannot call vote on a non-froze distro request");
            }

            VoteCall vc = new VoteCall();
            // callForDistroVote returns null on success, or a reason that becomes the rule-break
            // message.
            String rez = Db.useDSLContext(ctx -> vc.callForDistroVote(ctx, senderNid, to_a ));
            if (rez != null) {
                throw new AnneException.GenProtocolRuleBreak(rez);
            }

            // create the anorg vote neuron on the fly, here at validate
            Long emulated_nid = vc.makeVoteNeuron_atValidate(relon, transaction);

            // Outs are gathered only on the chase path; a null result leaves the inherited outs as
            // they were.
            if (bDOINGCHASE) {
                Collection<NarrRecord> outs = DBHelper.getAllOuts(emulated_nid);
                if (outs != null) setOuts(outs);
            }
            setNewNid(emulated_nid);
            // insert relon with any annies above the vote call fee
            long extraAnnies = amountNQT - Consts.ANNIES_VOTECALL.intValue();

            DBHelper.insertRelon_at_VALIDATE(relon, transaction, extraAnnies);
            
        }
    }
    
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {

        
        Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();
        if (ANNE.getBlockchainProcessor().isLive()) logger.info("(AnorgVoteCallTx.applyAttachment) {} ",relon.getQuickString());

        SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
        SteelYard.moveSelfRelonFunds(attachment, transaction.getAmountNQT());

        // update the mining height of the vote neuron
        NeuronKeylessClass n = new NeuronKeylessClass("the vote", null, "", (byte)7, transaction.getId(), Consts.NID_ANORG_DVOTE);
        NeuronHelper.updateHeightAtMining(n.getNidEmulated(), height);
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
