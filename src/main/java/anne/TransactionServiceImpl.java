/*
 * Implements the node's transaction service: it checks sender keys, validates transactions, and
 * applies their account changes. Most validation methods sort a transaction first by its
 * attachment's type (self relon, child relon or other) and then by subtype. Each Anne subtype is
 * cast to its concrete handler, given the shared Fromception through setFC, and then validated.
 * Maker subtypes return a new nid and record it in fc, which lets later transactions against the
 * same fc refer to it. A child relon whose from nid can't be found is parked in fc and signalled
 * with -1L, or, during block processing, its neuron and account are rebuilt from history before
 * validation continues. apply, undoUnconfirmed and applyUnconfirmedBalanceChanges hand the work to
 * the account service, the transaction type and the appendages.
 */
package anne;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ASDFChildTriggerTx;
import anne.tx.tx.childrelons.ASDFMakeYesNoRiskTx;
import anne.tx.tx.childrelons.ASDFTakeYesNoRiskTx;
import anne.tx.tx.childrelons.AddAdminTx;
import anne.tx.tx.childrelons.AddBoostiesTx;
import anne.tx.tx.childrelons.AnjucatorInviteTx;
import anne.tx.tx.childrelons.AnndleEditTx;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.childrelons.CollabReqTx;
import anne.tx.tx.childrelons.DelegatedTx;
import anne.tx.tx.childrelons.HanaiCollabReqTx;
import anne.tx.tx.childrelons.HanaiOutReqTx;
import anne.tx.tx.childrelons.MakeGlobalLocationTx;
import anne.tx.tx.childrelons.MakeSubAnndleTx;
import anne.tx.tx.childrelons.MergeRequestTx;
import anne.tx.tx.childrelons.RevealPDNTx;
import anne.tx.tx.selfrelons.ASDFSelfTriggerTx;
import anne.tx.tx.selfrelons.AnjInviteRespTx;
import anne.tx.tx.selfrelons.AnndleBuysideOfferTx;
import anne.tx.tx.selfrelons.AnndleOfferAcceptTx;
import anne.tx.tx.selfrelons.AnndleOfferRejectTx;
import anne.tx.tx.selfrelons.AnndleOfferRevokeTx;
import anne.tx.tx.selfrelons.AnndleRenewTx;
import anne.tx.tx.selfrelons.AnndleSellbackTx;
import anne.tx.tx.selfrelons.AnnexNeuronTx;
import anne.tx.tx.selfrelons.AnnounceCustodialNeuronTx;
import anne.tx.tx.selfrelons.AnorgVoteCallTx;
import anne.tx.tx.selfrelons.BountyClaimTx;
import anne.tx.tx.selfrelons.CollabReqRespTx;
import anne.tx.tx.selfrelons.MakeCustodialNeuronTx;
import anne.tx.tx.selfrelons.MakeGlobalTx;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;
import anne.tx.tx.selfrelons.PDNResponseTX;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.Fromception;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Appendix;
import brs.Attachment;
import brs.Blockchain;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.store.Stores;
import brs.services.AccountService;
import brs.services.TransactionService;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only an AccountService and a Blockchain. Anne-specific state comes in through the
 * Fromception argument and through static helpers such as DBHelper and NetworkParametersAnneBase,
 * so one instance can serve any number of validation passes.
 */
public class TransactionServiceImpl implements TransactionService {

    /**
     * Looks up sender and recipient accounts for key checks, balance changes and apply.
     */
    private final AccountService accountService;
    /**
     * Read only for its current height, which sets the minimum fee in the fee checks.
     */
    private final Blockchain blockchain;
    private static final Logger logger = LoggerFactory.getLogger(TransactionServiceImpl.class);

    public TransactionServiceImpl(AccountService accountService, Blockchain blockchain) {
        this.accountService = accountService;
        this.blockchain = blockchain;
    }

    @Override
    public boolean verifyPublicKey(Transaction transaction) {
        Account account = accountService.getAccount(transaction.getSenderId());
        if (account == null) {
            return false;
        }
        if (transaction.getSignature() == null) {
            return false;
        }
        return account.setOrVerify(transaction.getSenderPublicKey(), transaction.getHeight());
    }

    @Override
    public void validate(Transaction transaction) throws LegacyException.ValidationException {
        // Every appendage is validated in order, and the first failure throws before the fee is
        // looked at.
        for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
            appendage.validate(transaction);
        }

        // The minimum is computed at the chain's current height, not at the transaction's height.
        // For example, a fee of 5 against a minimum of 10 throws NotCurrentlyValidException with
        // both figures and that height.
        long minimumFeeNQT = transaction.getType().minimumFeeNQT(blockchain.getHeight(), transaction);
        if (transaction.getFeeNQT() < minimumFeeNQT) {
            throw new LegacyException.NotCurrentlyValidException(String.format("Transaction fee %d less than minimum fee %d at height %d", transaction.getFeeNQT(),
                            minimumFeeNQT, blockchain.getHeight()));
        }
    }

    /**
     * Validates a child relon that is not a maker by dispatching on subtype. Subtypes 0, 1, 4, 6,
     * 12, 16 and 17 call validateWithFromception with fc passed explicitly. Subtypes 7 to 11, 13,
     * 14, 18 and 19 call validateAttachment, which takes only the transaction. In every branch
     * setFC comes first, so the handler already holds fc when validation runs. A type object that
     * is not the class its subtype maps to fails the cast with ClassCastException.
     */
    public void validateGenericChild(Fromception fc, Transaction transaction, TransactionType tt, Attachment attachment) throws LegacyException.ValidationException, AnneException {
        if(tt.getSubtype() == 1) {
            CollabReqTx srt = (CollabReqTx)tt;
            srt.setFC(fc);
            srt.validateWithFromception(transaction,fc);
        } else if(tt.getSubtype() == 4) {
            DelegatedTx srt = (DelegatedTx)tt;
            srt.setFC(fc);
            srt.validateWithFromception(transaction,fc);
        } else if(tt.getSubtype() == 6) {
            HanaiCollabReqTx srt = (HanaiCollabReqTx)tt;
            srt.setFC(fc);
            srt.validateWithFromception(transaction,fc);

        } else if(tt.getSubtype() == 7) {
            AddBoostiesTx srt = (AddBoostiesTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 18) {
            ASDFMakeYesNoRiskTx srt = (ASDFMakeYesNoRiskTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 19) {
            ASDFTakeYesNoRiskTx srt = (ASDFTakeYesNoRiskTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 8) {
            // Subtype 8 of the child type is cast to PDNResponseTX, a class from the selfrelons
            // package.
            PDNResponseTX srt = (PDNResponseTX)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 9) {
            RevealPDNTx srt = (RevealPDNTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 10) {
            AnjucatorInviteTx srt = (AnjucatorInviteTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 11) {
            AddAdminTx srt = (AddAdminTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 12) {
            ASDFChildTriggerTx srt = (ASDFChildTriggerTx)tt;
            srt.setFC(fc);
            srt.validateWithFromception(transaction,fc);
        } else if(tt.getSubtype() == 13) {
            AnndleEditTx srt = (AnndleEditTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 14) {
            MakeSubAnndleTx srt = (MakeSubAnndleTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 16) {
            HanaiOutReqTx srt = (HanaiOutReqTx)tt;
            srt.setFC(fc);
            srt.validateWithFromception(transaction,fc);
        } else if(tt.getSubtype() == 17) {
            MergeRequestTx srt = (MergeRequestTx)tt;
            srt.setFC(fc);
            srt.validateWithFromception(transaction,fc);
        } else if(tt.getSubtype() == 0) {
            ChildRelonTx srt = (ChildRelonTx)tt;
            srt.setFC(fc);
            srt.validateWithFromception(transaction,fc);
        } else {
            for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
                appendage.validate(transaction);
            }
        }
    }

    /**
     * Self-relon counterpart of validateGenericChild. Subtypes 0, 2, 4, 5, 6, 9, 13 and 16 to 22
     * all go through setFC and then validateAttachment. Maker subtypes 1, 3 and 14 are not listed
     * here. If they were passed in, they would reach the plain appendage loop, so callers route
     * them to the maker branches before calling this method.
     */
    public void validateGenericSelf(Fromception fc, Transaction transaction, TransactionType tt, Attachment attachment) throws LegacyException.ValidationException, AnneException {
        if(tt.getSubtype() == 4) {
            AnjInviteRespTx srt = (AnjInviteRespTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 5) {
            BountyClaimTx srt = (BountyClaimTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 6) {
            AnorgVoteCallTx srt = (AnorgVoteCallTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 9) {
            ASDFSelfTriggerTx srt = (ASDFSelfTriggerTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 13) {
            MakeCustodialNeuronTx srt = (MakeCustodialNeuronTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 16) {
            AnndleSellbackTx srt = (AnndleSellbackTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 17) {
            AnndleRenewTx srt = (AnndleRenewTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 18) {
            AnnexNeuronTx srt = (AnnexNeuronTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 19) {
            AnndleBuysideOfferTx srt = (AnndleBuysideOfferTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 20) {
            AnndleOfferRevokeTx srt = (AnndleOfferRevokeTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 21) {
            AnndleOfferAcceptTx srt = (AnndleOfferAcceptTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 22) {
            AnndleOfferRejectTx srt = (AnndleOfferRejectTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 2) {
            CollabReqRespTx srt = (CollabReqRespTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else if(tt.getSubtype() == 0) {
            SelfRelonTx srt = (SelfRelonTx)tt;
            srt.setFC(fc);
            srt.validateAttachment(transaction);
        } else {
            for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
                appendage.validate(transaction);
            }
        }
    }

    @Override
    public final Long validateWithFromCeption(Fromception fc, Transaction transaction, int height, String helperMsg, Peer peerWhoGaveUsThis) throws LegacyException.ValidationException, AnneException {
        TransactionType tt = transaction.getType();
        Attachment attachment = transaction.getAttachment();
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        // The branch is chosen by the attachment's type, but the subtype is read from the
        // transaction's own type object, so the two must agree for the casts below to succeed.
        if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
            // For makers, validateAttachmentReturnNid yields the created nid or null. Only a
            // non-null nid is added to fc with addNewNid, and the value is returned either way.
            if(tt.getSubtype() == 3) { // make keyless
                MakeKeylessNeuronTx srt = (MakeKeylessNeuronTx)tt;
                srt.setFC(fc);
                Long new_nid=srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(new_nid);
            } else if(tt.getSubtype() == 1) { //make global neuron
                MakeGlobalTx srt = (MakeGlobalTx)tt;
                srt.setFC(fc);
                Long new_nid=srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(new_nid);
            } else if(tt.getSubtype() == 14) { // announce custodial neuron
                AnnounceCustodialNeuronTx srt = (AnnounceCustodialNeuronTx)tt;
                srt.setFC(fc);
                Long new_nid=srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(new_nid);
            } else if(tt.getSubtype() == 0) { // just a relon (May be a being)
                // Subtype 0 counts as a maker only when Consts2.isRace accepts the attachment's
                // reln. Any other reln is validated generically and returns null.
                if(Consts2.isRace(((SelfRelonAttachment) attachment).getReln())) {
                    SelfRelonTx srt = (SelfRelonTx)tt;
                    srt.setFC(fc);
                    Long new_nid=srt.validateAttachmentReturnNid(transaction);
                    if(new_nid != null) {
                        fc.addNewNid(new_nid);
                    }
                    return(new_nid);
                } else {
                    validateGenericSelf(fc,transaction,tt,attachment);
                    return null;
                }
            } else {
                // Other self subtypes validate generically and then drop through to the final
                // null.
                validateGenericSelf(fc,transaction,tt,attachment);
            }
        } else if (attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
            // Child subtype 3 is the only child maker, and it is handled exactly like the self
            // makers.
            if(tt.getSubtype() == 3) { // Maker Global Location
                MakeGlobalLocationTx crt = (MakeGlobalLocationTx)tt;
                crt.setFC(fc);
                Long new_nid=crt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(new_nid);
            } else {
                ChildRelonAttachment childRelon = (ChildRelonAttachment) attachment;
                Long from_nid = childRelon.getFrom();
                // The from nid is searched for in order: fc's known nids, fc's pre-nids, the
                // database's nid check, and finally the Neurons row. Validation goes ahead if any
                // step finds it.
                if (!fc.nidExists(from_nid) && !fc.isPreNid(from_nid)) {
                    if(!DBHelper.nidExists(from_nid)) {
                        npab.scatLog("(vwfc) " + helperMsg + " h=" + height + " fromception fix attempt :: nid " + from_nid
                                + " in txid " + transaction.getId()
                                + " at ecH " + transaction.getECBlockHeight()
                                + " ecBid " + Convert.toUnsignedLong(transaction.getECBlockId())
                                + " doesn't yet exist");
                        // Parks the transaction in fc under the missing nid and returns -1L.
                        // Callers can tell this deferral apart from both null and a real nid.
                        fc.add(from_nid,transaction);
                        return(-1L);
                    } else {
                        // check Neurons record to see if it's good.
                        NeuronsRecord nr=DBHelper.getNeuron(from_nid);
                        // DBHelper.nidExists said yes but no Neurons record could be read back, so
                        // the transaction is deferred the same way as when the nid is entirely
                        // unknown.
                        if(nr==null) {
                            npab.scatLog("(vwfc) " + helperMsg + " h=" + height + " fromception fix attempt :: nid " + from_nid
                                    + " in txid " + transaction.getId()
                                    + " at ecH " + transaction.getECBlockHeight()
                                    + " ecBid " + Convert.toUnsignedLong(transaction.getECBlockId())
                                    + " doesn't yet exist");
                            fc.add(from_nid,transaction);
                            return(-1L);
                        } else {
                            validateGenericChild(fc,transaction,tt,attachment);
                        }
                    }
                } else {
                    validateGenericChild(fc,transaction,tt,attachment);
                }
            }
        } else {
            // For transaction types outside Anne, each appendage is validated. When
            // fc.height_of_block is positive, the transaction's block height is written right
            // after each appendage passes. A height of zero or less skips the write, and an
            // appendage that throws stops the loop before its write.
            for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
                appendage.validate(transaction);
                if(fc.height_of_block > 0) {
                    DBHelper.updateBlockHeight(transaction.getId(),fc.height_of_block);
                }
            }
        }
        return(null);
    }
    @Override
    public final Long validateWithFromCeptionFORGE(Fromception fc, Transaction transaction, int height, String helperMsg) throws LegacyException.ValidationException, AnneException {
        TransactionType tt = transaction.getType();
        Attachment attachment = transaction.getAttachment();
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // make keyless
                MakeKeylessNeuronTx srt = (MakeKeylessNeuronTx)tt;
                srt.setFC(fc);
                Long new_nid=srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                } else {
                    // Maker validation failed. The nid derived from the transaction id by
                    // Conversions.getSeededLongFromAnotherLong is removed from both fc's nid hash
                    // and its pre-nid list, so no other transaction in this block counts it as
                    // existing.
                    npab.AL1Log("******** NEW NID from txid " + transaction.getId() + " DIDN'T VALIDATE, REMOVE FROM APPROAVED ARRAYS!!");
                    Long emulated_nid = Conversions.getSeededLongFromAnotherLong(transaction.getId());
                    fc.removeNidHash(emulated_nid);
                    fc.removePreNid(emulated_nid);
                }
                return(new_nid);
            } else if(tt.getSubtype() == 1) { //make global neuron
                MakeGlobalTx srt = (MakeGlobalTx)tt;
                srt.setFC(fc);
                Long new_nid=srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                } else {
                    npab.AL1Log("******** NEW NID from txid " + transaction.getId() + " DIDN'T VALIDATE, REMOVE FROM APPROAVED ARRAYS!!");
                    Long emulated_nid = Conversions.getSeededLongFromAnotherLong(transaction.getId());
                    fc.removeNidHash(emulated_nid);
                    fc.removePreNid(emulated_nid);
                }
                return(new_nid);
            } else if(tt.getSubtype() == 14) { // announce custodial neuron
                AnnounceCustodialNeuronTx srt = (AnnounceCustodialNeuronTx)tt;
                srt.setFC(fc);
                Long new_nid=srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                } else {
                    npab.AL1Log("******** NEW NID from txid " + transaction.getId() + " DIDN'T VALIDATE, REMOVE FROM APPROAVED ARRAYS!!");
                    Long emulated_nid = Conversions.getSeededLongFromAnotherLong(transaction.getId());
                    fc.removeNidHash(emulated_nid);
                    fc.removePreNid(emulated_nid);
                }
                return(new_nid);
            } else if(tt.getSubtype() == 0) { // just a relon (May be a being)
                // Unlike the three makers above, a race relon returning null here is returned
                // without removing anything from fc.
                if(Consts2.isRace(((SelfRelonAttachment) attachment).getReln())) {
                    SelfRelonTx srt = (SelfRelonTx)tt;
                    srt.setFC(fc);
                    Long new_nid=srt.validateAttachmentReturnNid(transaction);
                    if(new_nid != null) {
                        fc.addNewNid(new_nid);
                    }
                    return(new_nid);
                } else {
                    validateGenericSelf(fc,transaction,tt,attachment);
                    return null;
                }
            } else {
                validateGenericSelf(fc,transaction,tt,attachment);
            }
        } else if (attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // Maker Global Location
                MakeGlobalLocationTx crt = (MakeGlobalLocationTx)tt;
                crt.setFC(fc);
                Long new_nid=crt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                } else {
                    npab.AL1Log("******** NEW NID from txid " + transaction.getId() + " DIDN'T VALIDATE, REMOVE FROM APPROAVED ARRAYS!!");
                    Long emulated_nid = Conversions.getSeededLongFromAnotherLong(transaction.getId());
                    fc.removeNidHash(emulated_nid);
                    fc.removePreNid( emulated_nid);
                }
                return(new_nid);
            } else {
                ChildRelonAttachment childRelon = (ChildRelonAttachment) attachment;
                Long from_nid = childRelon.getFrom();
                // The database nid check used in the non-forging path is not made here. A Neurons
                // record that can't be read defers the transaction at once, and no log line is
                // written for it.
                if (!fc.nidExists(from_nid) && !fc.isPreNid(from_nid)) {
                    // check Neurons record to see if it's good.
                    NeuronsRecord nr = DBHelper.getNeuron(from_nid);
                    if(nr==null) {
                        fc.add(from_nid,transaction);
                        return(-1L);
                    }
                    // Height -1 on the Neurons record defers the transaction just as a missing
                    // record does.
                    if(nr.getHeight() == -1) {
                        // the neuron has no block height yet; record it in fc and proceed.
                        fc.add(from_nid,transaction);
                        return(-1L);
                    } else {
                        // neuron has a block, but make sure the account was created as well.  If not then out of order
                        // maker tx stay in pool and don't join forged block.
                        Account acct=Account.getAccount(from_nid);
                        if((acct==null || acct.getKeyHeight()==-1)) {
                            npab.scatLog("(vwfc) " + helperMsg + " h=" + height +
                                    " fromception rules this TX " + transaction.getId() + " (" + Conversions.getUnsignedString(transaction.getId()) + ")" +
                                    " out.  It cannot exist in this block before the MAKER TX making the nid " + from_nid + "("+ Conversions.getUnsignedString(from_nid) + ") exists.");
                            fc.add(from_nid,transaction);
                            return(-1L);
                        } else {
                            validateGenericChild(fc,transaction,tt,attachment);
                        }
                    }
                } else {
                    validateGenericChild(fc,transaction,tt,attachment);
                }
            }
        } else {
            // Same appendage loop and per-appendage height write as in validateWithFromCeption.
            for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
                appendage.validate(transaction);
                if(fc.height_of_block > 0) {
                    DBHelper.updateBlockHeight(transaction.getId(),fc.height_of_block);
                }
            }
        }
        return(null);
    }

    @Override
    public final Boolean validateMakeRelonOnly(Fromception fc, Transaction transaction )  throws LegacyException.ValidationException {
        TransactionType tt = transaction.getType();
        Attachment attachment = transaction.getAttachment();
        if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // make keyless
                MakeKeylessNeuronTx srt = (MakeKeylessNeuronTx)tt;
                if(fc != null) { srt.setFC(fc); }
                srt.validateAttachmentReturnNid(transaction);
                return(true);
            } else if(tt.getSubtype() == 1) { //make global neuron
                MakeGlobalTx srt = (MakeGlobalTx)tt;
                if(fc != null) { srt.setFC(fc); }
                srt.validateAttachmentReturnNid(transaction);
                return(true);
            } else if(tt.getSubtype() == 14) { // announce custodial neuron
                AnnounceCustodialNeuronTx srt = (AnnounceCustodialNeuronTx)tt;
                if(fc != null) { srt.setFC(fc); }
                srt.validateAttachmentReturnNid(transaction);
                return(true);
            } else if(tt.getSubtype() == 0) { // just a relon (May be a being)
                if(Consts2.isRace(((SelfRelonAttachment) attachment).getReln())) {
                    SelfRelonTx srt = (SelfRelonTx)tt;
                    srt.setFC(fc);
                    srt.validateAttachmentReturnNid(transaction);
                    return(true);
                } else {
                    validateGenericSelf(fc,transaction,tt,attachment);
                    return null;
                }
            } else {
                validateGenericSelf(fc,transaction,tt,attachment);
                return(true);
            }
        } else if (attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // Maker Global Location
                MakeGlobalLocationTx crt = (MakeGlobalLocationTx)tt;
                if(fc != null) { crt.setFC(fc); }
                crt.validateAttachmentReturnNid(transaction);
                return(true);
            } else {
                // Child non-makers are validated but return the final null rather than true.
                validateGenericChild(fc,transaction,tt,attachment);
            }
        } else {
            for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
                appendage.validate(transaction);
                if(fc.height_of_block > 0) {
                    DBHelper.updateBlockHeight(transaction.getId(),fc.height_of_block);
                }
            }
        }
        return(null);
    }

    @Override
    public final Boolean validateFixMakeNeuronOnly(Fromception fc, Transaction transaction )  throws LegacyException.ValidationException {
        TransactionType tt = transaction.getType();
        Attachment attachment = transaction.getAttachment();
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // Logs every call with the transaction id before any branching.
        npab.scatLog("validateFixMakeNeuronOnly " + transaction.getId());
        if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // make keyless
                MakeKeylessNeuronTx srt = (MakeKeylessNeuronTx)tt;
                srt.setFC(fc);
                Long new_nid = srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(true);
            } else if(tt.getSubtype() == 1) { //make global neuron
                MakeGlobalTx srt = (MakeGlobalTx)tt;
                srt.setFC(fc);
                Long new_nid = srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(true);
            } else if(tt.getSubtype() == 14) { // announce custodial neuron
                AnnounceCustodialNeuronTx srt = (AnnounceCustodialNeuronTx)tt;
                srt.setFC(fc);
                Long new_nid = srt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(true);
            } else if(tt.getSubtype() == 0) { // just a relon (May be a being)
                if(Consts2.isRace(((SelfRelonAttachment) attachment).getReln())) {
                    SelfRelonTx srt = (SelfRelonTx)tt;
                    srt.setFC(fc);
                    Long new_nid = srt.validateAttachmentReturnNid(transaction);
                    if(new_nid != null) {
                        fc.addNewNid(new_nid);
                    }
                    return(true);
                } else {
                    validateGenericSelf(fc,transaction,tt,attachment);
                    return null;
                }
            } else {
                npab.scatLog("validateFixMakeNeuronOnly (BAD CODE, NOT A MAKER) " + transaction.getId());
                return false;
            }
        } else if (attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // Maker Global Location
                MakeGlobalLocationTx crt = (MakeGlobalLocationTx)tt;
                crt.setFC(fc);
                Long new_nid = crt.validateAttachmentReturnNid(transaction);
                if(new_nid != null) {
                    fc.addNewNid(new_nid);
                }
                return(true);
            } else {
                npab.scatLog("validateFixMakeNeuronOnly (BAD CODE, NOT A MAKER) " + transaction.getId());
                return false;
            }
        }
        // NOT A MAKE NEURON TX AT ALL!?
        return(null);
    }

    // transaction coming in, is a NON-MAKER tx which won't make a neuron.  We need to make sure the acct and neuron exist.
    @Override
    public final Boolean validateNonMaker_atBlockProcessing(Stores stores, Fromception fc, Transaction transaction, Long blockId ) throws LegacyException.ValidationException {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // Used only for the OPT_TRACK counters bumped after a rebuild.
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        TransactionType tt = transaction.getType();
        Attachment attachment = transaction.getAttachment();
        if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // make keyless
                return(true);
            } else if(tt.getSubtype() == 1) { //make global neuron
                return(true);
            } else if(tt.getSubtype() == 14) { // announce custodial neuron
                return(true);
            } else if(tt.getSubtype() == 0) { // just a relon (May be a being)
                if(Consts2.isRace(((SelfRelonAttachment) attachment).getReln())) {
                    return(true);
                } else {
                    validateGenericSelf(fc,transaction,tt,attachment);
                    return null;
                }
            } else {
                validateGenericSelf(fc,transaction,tt,attachment);
            }
        } else if (attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 3) { // Maker Global Location
                System.out.println("make global location");
                return(true);
            } else {
                ChildRelonAttachment childRelon = (ChildRelonAttachment) attachment;
                Long from_nid = childRelon.getFrom();
                // does it exist in block already?
                NeuronsRecord nr=DBHelper.getNeuron(from_nid);
                // Any of a Neurons record, an fc pre-nid or an fc known nid counts as present, and
                // the rebuild block is then skipped.
                if((nr!=null || fc.isPreNid(from_nid)) || fc.nidExists(from_nid) || nr!=null) {
                    // already has been made, move on.
                } else {
                    // need to look back in history for the maker tx.
                    int scan_back_to = Math.max(1,ANNE.getHeight() - 20000);
                    // fc keeps a flag after the first scan, so several child relons checked
                    // against the same fc share one history scan.
                    if(!fc.bMAKER_SCAN_DONE) {
                        fc.doMakerScan(scan_back_to);
                    }
                    Long maker_txid = fc.getMakerForNid(from_nid);
                    if( maker_txid == null) {
                        // no maker in history, try the future lookup.
                        Transaction future_tx = LOOKING_GLASS.futureExists(from_nid,ANNE.getHeight(),4,blockId);

                        if(future_tx == null) {
                            throw(new AnneException.UnknownNeuron("We don't have neuron " + from_nid + " from txid "+ transaction.getId() + " and couldnt find the maker TXID for it looking back to h="+scan_back_to));
                        } else {
                            // we found the future's maker. process it now.
                            npab.AL1Log("process future relon now, in sync.");
                            // The future maker is validated with a null fc, so nothing is recorded
                            // in fc. Its id then stands in as maker_txid for the rebuild below.
                            validateMakeRelonOnly(null,future_tx);
                            maker_txid = future_tx.getId();
                        }
                    }
                    // is account missing as well?
                    Account acct=Account.getAccount(from_nid);
                    if(acct==null) {
                        // recover account record as well as neuron record!
                        String revalidated = fc.revalidateHistoricTX_accoundAndNeuron(maker_txid);
                        // did something happen?
                        if(revalidated.length() > 0) {
                            // something happened.  Reject.
                            return(false);
                        } else {
                            // didn't happen.  must commit.
                            npab.scatLog("recommit historic TXs to rebuild missing acct and neuron.");
                            BPI.OPT_TRACK.addRecreatedAcctFix();
                            BPI.OPT_TRACK.addRecreatedNeuronFix();
                            // The commit comes before validateGenericChild, so the rebuilt account
                            // and neuron records are stored when the child relon is checked
                            // against them.
                            stores.commitTransaction();
                        }
                    } else {
                        // account exists, only the neuron record needs rebuilding.
                        String revalidated = fc.revalidateHistoricTX_makeNeuronOnly(maker_txid);
                        // did something happen?
                        if(revalidated.length() > 0) {
                            // something happened.  Reject.
                            return(false);
                        } else {
                            // didn't happen.  must commit.
                            npab.scatLog("recommit historic TXs to rebuild missing neuron.");
                            BPI.OPT_TRACK.addRecreatedNeuronFix();
                            stores.commitTransaction();
                        }
                    }
                }
                // we found neuron or needed to recreate it. validate the child relon the rest of the way now.
                validateGenericChild(fc,transaction,tt,attachment);
            }
        } else {
            // Same appendage loop and per-appendage height write as the other validators.
            for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
                appendage.validate(transaction);
                if(fc.height_of_block > 0) {
                    DBHelper.updateBlockHeight(transaction.getId(),fc.height_of_block);
                }
            }
        }
        // Reached by self subtypes other than 0, 1, 3 and 14, by validated child relons, and by
        // types outside Anne.
        return(true);
    }

    @Override
    public JsonObject ValidateWithExtras(Transaction transaction) throws LegacyException.ValidationException {
        JsonObject extras=null;
        TransactionType tt = transaction.getType();
        Attachment attachment = transaction.getAttachment();
        if (attachment.getTransactionType().getType() == anne.tx.tx.selfrelons.SelfRelonTx.ANNE_TYPE.getType()) {
            if(tt.getSubtype() == 13) { // make custodial
                MakeCustodialNeuronTx srt = (MakeCustodialNeuronTx)tt;
                extras = srt.validateAttachmentUseExtras(transaction);
                logger.debug("custodial appendage");
            } else {
                logger.debug("we don't do this here.");
            }
        }

        long minimumFeeNQT = transaction.getType().minimumFeeNQT(blockchain.getHeight(), transaction);
        if (transaction.getFeeNQT() < minimumFeeNQT) {
            throw new LegacyException.NotCurrentlyValidException(String.format("Transaction fee %d less than minimum fee %d at height %d", transaction.getFeeNQT(),
                            minimumFeeNQT, blockchain.getHeight()));
        }
        return(extras);
    }

    @Override
    public Collection<NarrRecord> validateWithChase(Transaction transaction) throws LegacyException.ValidationException {
        Collection<NarrRecord> outs=null;
        int appendage_cnt=0;
        for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
            appendage_cnt++;
            // The attachment is fetched again on each pass, but the type test only matters on the
            // first appendage because of the count check.
            Attachment attachment = transaction.getAttachment();
            if(appendage_cnt == 1 && attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
                outs = appendage.validateWithChase(transaction);
            } else if(appendage_cnt == 1 && attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
                outs = appendage.validateWithChase(transaction);
            } else {
                appendage.validate(transaction);
            }
        }

        // Same fee rule as validate: the minimum is taken at the chain's current height.
        long minimumFeeNQT = transaction.getType().minimumFeeNQT(blockchain.getHeight(), transaction);
        if (transaction.getFeeNQT() < minimumFeeNQT) {
            throw new LegacyException.NotCurrentlyValidException(String.format("Transaction fee %d less than minimum fee %d at height %d", transaction.getFeeNQT(),
                            minimumFeeNQT, blockchain.getHeight()));
        }
        return(outs);
    }

    @Override
    public boolean applyUnconfirmedBalanceChanges(Transaction transaction) {
        Account senderAccount = accountService.getAccount(transaction.getSenderId());
        if (transaction.getId()== 1485872947359708520L) {
            System.out.println("TEST THIS!!");
        }
        return senderAccount != null && transaction.getType().applyUnconfirmedBalanceChanges(transaction, senderAccount);
    }

    @Override
    public void apply(Transaction transaction,int height) {
        Account senderAccount = accountService.getAccount(transaction.getSenderId());
        // The sender's public key is applied at the transaction's height before any appendage
        // runs.
        senderAccount.apply(transaction.getSenderPublicKey(), transaction.getHeight());
        Account recipientAccount = accountService.getOrAddAccount(transaction.getRecipientId());

        for (Appendix.AbstractAppendix appendage : transaction.getAppendages()) {
            // Each appendage is applied in order with both accounts and the block height given by
            // the caller, which may differ from the transaction's own height used just above.
            appendage.apply(transaction, senderAccount, recipientAccount, height);
        }
    }

    @Override
    public void undoUnconfirmed(Transaction transaction) {
        Account senderAccount = accountService.getAccount(transaction.getSenderId());
        transaction.getType().undoUnconfirmed(transaction, senderAccount);
    }
}
