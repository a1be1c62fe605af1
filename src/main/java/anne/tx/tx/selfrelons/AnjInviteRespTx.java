/*
 * Validates a response to a pending anj invite and records acceptance or rejection while the
 * response is being validated. The invite is named by a transaction id carried in the relon's to
 * field. Stateless checks come first: attachment class, sender, account, fee and balance, and
 * relon conformity. Only signed transactions go on to the database lookups and writes. Accept and
 * reject share the same inserts, collab status update and notice swap, differing only in the
 * status letter "a" or "r" and the note text. Apply does nothing, so all state changes here happen
 * during validation.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.Collab2Record;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LnotHelper;
import anne.utils.TheGovenor;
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

public class AnjInviteRespTx extends SelfRelonTx {
    public final static TransactionType INSTANCE = new AnjInviteRespTx();
    public static final byte ANJ_INVITE_RESP_TX_SUBTYPE = 4;

    @Override
    public byte getSubtype() {
        return ANJ_INVITE_RESP_TX_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Anj Invite Response";
    }

    @Override
    public Collection<NarrRecord> validateAttachmentChase(final Transaction transaction) throws LegacyException.ValidationException {
        // Sets the inherited bDOINGCHASE flag before running the normal validation. It then
        // returns passthruOuts, a field held by SelfRelonTx, as it stands after validation.
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        // Checks the attachment class before the cast below, so a wrong attachment fails with a
        // validation exception rather than a ClassCastException.
        if(!(transaction.getAttachment() instanceof SelfRelonAttachment)) {
            throw new LegacyException.NotCurrentlyValidException("Invalid Relon attachment");
        }
        SelfRelonAttachment anjInviteRespRelon =  (SelfRelonAttachment) transaction.getAttachment();

        long inviteeReplierNid = TheMother.getSender(transaction);

        // TheMother.getSender yields 0 for a red-listed sender, and that case is rejected here.
        if(inviteeReplierNid == 0L) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(inviteeReplierNid));
        }

        Account AndyAcct = Account.getAccount(inviteeReplierNid);
        if (AndyAcct == null) {
            throw new AnneException.UnknownNeuron("sender " + inviteeReplierNid + " is an unknown neuron");
        }
        long have_funds = AndyAcct.getBalanceNQT();
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = anjInviteRespRelon.getToType();

        // Amount and funding fee are passed as zero because a response moves no funds; only the
        // mining fee has to be covered by the balance.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, 0, mining_fee_paid, 0, to_type);
        if(invalid != null) {
            throw invalid;
        }

        byte type = anjInviteRespRelon.getType();
        long admin_action_reln = anjInviteRespRelon.getReln();

        String to = anjInviteRespRelon.getTo();
        AnneException malformed = ANNEValidation.validateRelonConformity(type, admin_action_reln, to_type,  to);
        if(malformed != null) {
            throw malformed;
        }

        // Unsigned transactions stop after the stateless checks above; every lookup and write
        // below needs a signature.
        if (transaction.getSignature() != null) {
            final Long    thistxid = transaction.getId();

            // Returning early when this transaction id is already stored keeps a repeated
            // validation of the same response from inserting its rows twice.
            if (DBHelper.txidExists(thistxid)) return;

            // The to field must be of type 2 because it is read below as the invite's transaction
            // id.
            if(to_type != 2) {
                throw new AnneException.GenProtocolRuleBreak("invalid to type");
            }

            // Converts the to string into a signed long transaction id. That id is used both to
            // find the collab and to remove the pending notice.
            Long  txid = Conversions.getSignedLong(to);


            Collab2Record collabRec    = CollabHelper.getCollabByTXID(txid);
            if(collabRec == null) {
                throw new AnneException.GenProtocolRuleBreak("no such anj invite txid exists)");
            }
            final Long anj_invite_relon_txid         = collabRec.getTransactionId();
            // Once an earlier response has set the status to "a" or "r", any later response to the
            // same invite is refused.
            if(CollabHelper.collabStatusNotPending(anj_invite_relon_txid)) {
                throw new AnneException.GenProtocolRuleBreak("this anj invite has been handled");
            }


            final Long anj_invite_relon_from_nid     = collabRec.getFromNid();

            // The owner of the inviting neuron is fetched only so the notice added below can reach
            // it.
            NeuronsRecord anjNeuron                  = DBHelper.getNeuron(anj_invite_relon_from_nid);
            Long          owner_of_inviting_neuron   = anjNeuron.getOwnedBy();

            final Long anj_invite_relon_reln_nid     = collabRec.getReln();
            final Byte anj_invite_relon_type         = collabRec.getType();
            final Byte anj_invite_relon_to_type      = collabRec.getToType();
            final Long anj_invite_relon_to_a         = collabRec.getToA();
            final String anj_invite_relon_to_s       = collabRec.getToS();
            final Integer relon_height               = ANNE.getBlockchain().getHeight();


            // The referenced invite must have been sent with reln NID_ANJUCATOR. Separately, the
            // response's own reln must pass TheGovenor's check.
            if(anj_invite_relon_reln_nid.longValue() != Consts.NID_ANJUCATOR.longValue()) {
                throw new AnneException.GenProtocolRuleBreak("invalid referenced anj invite relon");
            }
            if(!TheGovenor.validAnjInviteResponseReln(admin_action_reln))        {
                throw new AnneException.GenProtocolRuleBreak("invalid reln for anj invite response");
            }
            // Only the neuron named as the invite's to_a may answer it. Any other sender is
            // refused as an illegal attempt.
            if(anj_invite_relon_to_a != inviteeReplierNid) {
                throw new AnneException.ILLEGAL_ATTEMPT("no access to reply to this.");
            }
            // The collab must still be of type TYPE_PENDING_ANJ, in addition to the status check
            // above.
            if(collabRec.getCollabType() != CollabHelper.TYPE_PENDING_ANJ) {
                throw new AnneException.GenProtocolRuleBreak("invalid referenced anj invite relon");
            }
            // The referenced full hash only has to be present and non-empty; its value is not
            // compared with the invite here.
            String refhash = transaction.getReferencedTransactionFullHash();
            if(refhash == null || refhash.isEmpty()) {
                throw new AnneException.GenProtocolRuleBreak("must reference the tx hash this is dependent upon");
            }
            Integer heightnow = ANNE.getBlockchain().getHeight();
            // Accept path. It stores this relon, stores a manual collab approve relon that copies
            // the invite's fields with this transaction id and the collab's flathexint, marks the
            // collab "a", drops the invite's notice and notifies the inviter's side and the
            // invitee.
            if(admin_action_reln == Consts.NID_ACCEPT_ANJ_INVITE) {
                Db.useDSLContext(
                        ctx -> {
                            DBHelper.insertRelon_at_VALIDATE(ctx, anjInviteRespRelon, transaction);

                            DBHelper.insertManualCollabApproveRelon_at_VALIDATE(ctx,
                                    anj_invite_relon_txid,
                                    anj_invite_relon_from_nid,
                                    anj_invite_relon_type,
                                    anj_invite_relon_reln_nid,
                                    anj_invite_relon_to_type,
                                    anj_invite_relon_to_a,
                                    anj_invite_relon_to_s,
                                    relon_height,
                                    null,
                                    transaction.getId(),
                                    collabRec.getFlathexint());

                            CollabHelper.updateCollab(ctx, anj_invite_relon_txid, "a", transaction.getId(), heightnow);
                            LnotHelper.removeLnotByTxid(ctx, txid);

                            LnotHelper.addNote (ctx,
                                    thistxid,
                                    anj_invite_relon_from_nid,
                                    Consts.NID_ANJUCATOR,
                                    owner_of_inviting_neuron,
                                    inviteeReplierNid,
                                    "anj invite accepted");
                        }
                );
            } else if(admin_action_reln == Consts.NID_REJECT_ANJ_INVITE) {
                // Reject path. It does the same writes as accept but marks the collab "r" and uses
                // rejection note text.
                Db.useDSLContext(
                        ctx -> {

                            DBHelper.insertRelon_at_VALIDATE(ctx, anjInviteRespRelon, transaction);

                            DBHelper.insertManualCollabApproveRelon_at_VALIDATE(ctx,
                                    anj_invite_relon_txid,
                                    anj_invite_relon_from_nid,
                                    anj_invite_relon_type,
                                    anj_invite_relon_reln_nid,
                                    anj_invite_relon_to_type,
                                    anj_invite_relon_to_a,
                                    anj_invite_relon_to_s,
                                    relon_height,
                                    null,
                                    transaction.getId(),
                                    collabRec.getFlathexint());

                            CollabHelper.updateCollab(ctx, anj_invite_relon_txid, "r", transaction.getId(), heightnow);
                            LnotHelper.removeLnotByTxid(ctx, txid);

                            LnotHelper.addNote (ctx,
                                        thistxid,
                                        anj_invite_relon_from_nid,
                                        Consts.NID_ANJUCATOR,
                                        owner_of_inviting_neuron,
                                        inviteeReplierNid,
                                        "anj invite rejected");
                        }
                );
            } else {
                // Any reln other than the accept and reject constants ends up here, even if it
                // passed TheGovenor's check above.
                throw new AnneException.CollabError("unhandled collab response.");
            }
        }

    }
    /**
     * Left empty because the response's records are written during validation.
     */
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {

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
