/*
 * Extends the base network parameters with this chain's relon transaction handling. It registers
 * the self relon and child relon subtype tables, sorts transactions into enders and makers, gives
 * readable names for type and subtype bytes, and credits payouts to an annode account.
 * adjustTransactionTypes fills the registry whose subtype bytes the other methods test against, so
 * the byte values in isEnder, isFromceptionTX and getTxSubTypeName have to stay in step with it.
 * The payout method depends on the account service and the BPI field being set before it runs.
 */
package anne.net;
import anne.BlockchainProcessorImpl;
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
import anne.utils.Consts;
import anne.utils.Consts2;

import brs.Account;
import brs.Attachment;
import brs.Transaction;
import brs.TransactionType;
import brs.services.AccountService;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkParametersAnneBase extends NetworkParametersBase {
    private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
    /**
     * Account service that paySubmittingAnnode uses for lookup and crediting; it must be non-null
     * before that method is called.
     */
    private AccountService accountsServiceCopy;
    /**
     * isLive is called on this field only when paySubmittingAnnode has found an account, to decide
     * whether to log; a null value at that point throws.
     */
    public BlockchainProcessorImpl BPI = null;

    // ********************************
    //     Anni Distribution
    // ********************************

    public void paySubmittingAnnode(Long annode_nid, Long annies) {
        // The same amount is added to the confirmed and unconfirmed balance and also to the forged
        // balance, so one payout of 500 annies raises all three figures by 500. Nothing is
        // credited if the lookup returns null.
        Account distAccount = accountsServiceCopy.getOrAddAccount(annode_nid);
        if (distAccount != null) {
            // This line only logs, but it calls annies.toString(), so when this branch is taken a
            // null annies throws before any credit is made.
            if (BPI.isLive() && NetworkParametersAnneBase.getInstance().showSMPrints()) logger.info("(SA cut) " + annode_nid + " annies " + annies.toString());
            accountsServiceCopy.addToBalanceAndUnconfirmedBalanceNQT(distAccount, annies);
            accountsServiceCopy.addToForgedBalanceNQT(distAccount, annies);
        }
    }

    // ********************************
    //     Other
    // ********************************

    /**
     * Determines whether the given transaction type and subtype is an ender.
     */
    public Boolean isEnder(Transaction T, byte type, byte sub_type) {
        // Subtype 0 of the child relon type is an ender only when its attachment's reln equals
        // Consts.NID_FREEZE; any other reln skips the rest of the else-if chain and returns false.
        // The cast assumes that a subtype-0 child relon always carries a ChildRelonAttachment.
        if (type == ChildRelonTx.ANNE_TYPE.getType() && sub_type == 0) {
            ChildRelonAttachment cr = (ChildRelonAttachment) T.getAttachment();
            if (cr.getReln() == Consts.NID_FREEZE.longValue()) return true;
        }
        else if (type == HanaiOutReqTx.ANNE_TYPE.getType() && sub_type == 16) return true;
        else if (type == HanaiCollabReqTx.ANNE_TYPE.getType() && sub_type == 6) return true;
        else if (type == AnnexNeuronTx.ANNE_TYPE.getType() && sub_type == 18) return true;
        else if (type == AnndleOfferAcceptTx.ANNE_TYPE.getType() && sub_type == 21) return true;
        else if (type == AnndleSellbackTx.ANNE_TYPE.getType() && sub_type == 16) return true;
        else if (type == AnndleRenewTx.ANNE_TYPE.getType() && sub_type == 17) return true;
        // Any other pair is not an ender, including payments and messages.
        return false;
    }

    /** Whether the transaction created a maker
     */
    public Boolean isMaker(Transaction TX) {
        Attachment attachment = TX.getAttachment();
        // The type is read from the attachment rather than from TX.getType(). For any self relon
        // attachment only the reln decides: a race reln makes it a maker whatever the subtype, so
        // subtypes 1, 3 and 14 do not count on their own here.
        if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
            SelfRelonAttachment selfRelon = (SelfRelonAttachment) attachment;
            if (!Consts2.isRace(selfRelon.getReln())) return false;
            else return true;
        }
        else {
            // Attachments that are not self relons fall back to the subtype rules of
            // isFromceptionTX.
            return isFromceptionTX(TX.getType().getType(), TX.getType().getSubtype(), TX);
        }
    }

    /**
     * Returns true for self relon subtypes 1, 3 and 14, for self relon subtype 0 when its reln is
     * a race, and for child relon subtypes 3 and 7. TX is dereferenced only in the subtype-0 case,
     * so it may be null for every other pair.
     */
    public Boolean isFromceptionTX(byte type, byte subtype, Transaction TX) {
        if (type == SelfRelonTx.ANNE_TYPE.getType()) {
            if (subtype == (byte) 3) return true;
            else if (subtype == (byte) 1) return true;
            else if (subtype == (byte) 14) return true;
            else if (subtype == (byte) 0) {
                Attachment attachment = TX.getAttachment();
                SelfRelonAttachment cr = (SelfRelonAttachment) attachment;
                if (Consts2.isRace(cr.getReln())) return true;
            }
        }
        else if (type == ChildRelonTx.ANNE_TYPE.getType()) {
            if (subtype == (byte) 3) return true; // make global location tx
            else if (subtype == (byte) 7) return true; // boosties tx type
        }
        // For example, a self relon with subtype 2 reaches this line and yields false.
        return false;
    }

    /**
     * These names are for display only; any type other than the four listed, including other
     * built-in types, comes back as unknown.
     */
    public String getTxTypeName(byte type) {
        if (type == TransactionType.TYPE_ANNE_SELF_RELON.getType()) return "self relon";
        if (type == TransactionType.TYPE_ANNE_CHILD_RELON.getType()) return "child relon";
        if (type == TransactionType.TYPE_PAYMENT.getType()) return "payment";
        if (type == TransactionType.TYPE_MESSAGING.getType()) return "messaging";
        return "unknown";
    }

    /**
     * The labels follow the subtype bytes registered in adjustTransactionTypes; unregistered bytes
     * such as self relon 7 or child relon 2 fall through to unknown.
     */
    public String getTxSubTypeName(byte type, byte subtype) {
        if (type == TransactionType.TYPE_ANNE_SELF_RELON.getType()) {
            if (subtype == (byte)0)  return "self relon generic";
            if (subtype == (byte)1)  return "global neuron request";
            if (subtype == (byte)2)  return "collab response";
            if (subtype == (byte)3)  return "keyless class request";
            if (subtype == (byte)4)  return "anjucator invite";
            if (subtype == (byte)5)  return "bounty claim";
            if (subtype == (byte)6)  return "vote call";
            if (subtype == (byte)9)  return "asdf trigger";
            if (subtype == (byte)13) return "make custodial neuron";
            if (subtype == (byte)14) return "announce neuron";
            if (subtype == (byte)16) return "anndle sellback";
            if (subtype == (byte)17) return "anndle renew";
            if (subtype == (byte)18) return "annex neuron";
            if (subtype == (byte)19) return "anndle buyside offer";
            if (subtype == (byte)20) return "anndle offer revoke";
            if (subtype == (byte)21) return "anndle offer accept";
            if (subtype == (byte)22) return "anndle offer reject";
        } else if (type == TransactionType.TYPE_ANNE_CHILD_RELON.getType()) {
            if (subtype == (byte)0)  return "child relon generic";
            if (subtype == (byte)1)  return "collab request";
            if (subtype == (byte)3)  return "make global location";
            if (subtype == (byte)4)  return "delegated tx";
            if (subtype == (byte)6)  return "hanai/collab request";
            if (subtype == (byte)7)  return "boosties";
            if (subtype == (byte)18) return "asdf make yes/no risk";
            if (subtype == (byte)19) return "asdf take yes/no risk";
            if (subtype == (byte)8)  return "pdn response";
            if (subtype == (byte)9)  return "pdn reveal";
            if (subtype == (byte)10) return "anjucator invite";
            if (subtype == (byte)11) return "add admin";
            if (subtype == (byte)12) return "asdf trigger";
            if (subtype == (byte)13)  return "anndle edit";
            if (subtype == (byte)14)  return "subanndle";
            if (subtype == (byte)16)  return "hanai request";
            if (subtype == (byte)17) return "merge request";
        } else if (type == TransactionType.TYPE_PAYMENT.getType()) {
            if (subtype == (byte)0) return "ordinary payment";
            // A payment subtype other than 0 returns here; a messaging subtype other than 0
            // reaches the final return instead, with the same result.
            return "unknown";
        } else if (type == TransactionType.TYPE_MESSAGING.getType()) {
            if (subtype == (byte)0) return "arbitrary message";
        }
        return "unknown";
    }

    @Override
    public void adjustTransactionTypes(Map<TransactionType.Type, Map<Byte, TransactionType>> map) {
        // The base registrations are built first so that the two puts below can replace whatever
        // entries the base gave these two type keys.
        super.adjustTransactionTypes(map);
        Map<Byte, TransactionType> selfRelonTxSubtypes = new HashMap<>();
        // self relon
        selfRelonTxSubtypes.put((byte) 0, anne.tx.tx.selfrelons.SelfRelonTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 1, MakeGlobalTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 2, CollabReqRespTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 3, MakeKeylessNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 4, AnjInviteRespTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 5, BountyClaimTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 6, AnorgVoteCallTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 9, ASDFSelfTriggerTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 13, MakeCustodialNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 14, AnnounceCustodialNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 16, AnndleSellbackTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 17, AnndleRenewTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 18, AnnexNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 19, AnndleBuysideOfferTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 20, AnndleOfferRevokeTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 21, AnndleOfferAcceptTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 22, AnndleOfferRejectTx.INSTANCE);
        // map.put replaces the whole subtype table for this key rather than merging into it.
        map.put(SelfRelonTx.ANNE_TYPE, selfRelonTxSubtypes);
        // self relon end

        Map<Byte, TransactionType> childRelonTxSubtypes = new HashMap<>();
        // child relon
        childRelonTxSubtypes.put((byte) 0, ChildRelonTx.INSTANCE);
        // Child relon subtypes 2, 5 and 15 are not registered. Subtypes 18 and 19 are put after
        // 17, but put order has no effect in a HashMap.
        childRelonTxSubtypes.put((byte) 1, CollabReqTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 3, MakeGlobalLocationTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 4, DelegatedTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 6, HanaiCollabReqTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 7, AddBoostiesTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 8, PDNResponseTX.INSTANCE);
        childRelonTxSubtypes.put((byte) 9, RevealPDNTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 10, AnjucatorInviteTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 11, AddAdminTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 12, ASDFChildTriggerTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 13, AnndleEditTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 14, MakeSubAnndleTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 16, HanaiOutReqTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 17, MergeRequestTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 18, ASDFMakeYesNoRiskTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 19, ASDFTakeYesNoRiskTx.INSTANCE);
        // Registered under the ChildRelonTx key, whose type byte isEnder and isFromceptionTX
        // compare against as the child relon type.
        map.put(ChildRelonTx.ANNE_TYPE, childRelonTxSubtypes);
        // end child relon
    }
}
