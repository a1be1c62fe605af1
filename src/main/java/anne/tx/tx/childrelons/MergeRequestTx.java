/*
 * Validates and applies a request to merge two neurons, which is stored as a collaboration record
 * that needs approval. For signed transactions, validateAttachment checks the relon shape, fee and
 * balance, relon conformity and a merge reconciliation of the two neurons. It then inserts a
 * collab record and either logs auto-approval for ANNE or notifies the approvers. Block height
 * decides, through THEFIXER, whether the newer collab3 table or the older collab table is used.
 * applyAttachment moves the funds and reruns the reconciliation at the real height, and for
 * requests sent by ANNE it freezes both neurons and sets the merge trigger straight away.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.AnnexHelper;
import anne.utils.Collab3Helper;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.Fromception;
import anne.utils.LnotHelper;
import anne.utils.MergeHelper;
import anne.utils.NeuronHelper;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;
import anne.utils.mergeobj;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class MergeRequestTx extends ChildRelonTx {
    public static final TransactionType INSTANCE = new MergeRequestTx();
    public static final byte MERGE_REQ_SUBTYPE = 0x11;


    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        // Sets the inherited bDOINGCHASE flag, validates, and returns whatever passthruOuts holds
        // afterwards.
        bDOINGCHASE=true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateWithFromception(Transaction transaction, Fromception fc) throws LegacyException.ValidationException {
        // The Fromception is kept in the inherited fc field, which validateAttachment reads; when
        // its bFORGER_RUN is set, validation stops right after the fee and balance check.
        this.fc=fc;
        this.validateAttachment(transaction);
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {

        ChildRelonAttachment collabRelon = (ChildRelonAttachment) transaction.getAttachment();

        long senderNid = TheMother.getSender(transaction);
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
        byte to_type = collabRelon.getToType();
        long from_nid = collabRelon.getFrom();
        byte type = collabRelon.getType();
        long reln = collabRelon.getReln();
        String to = collabRelon.getTo();
        // These shape checks need no database state, so they run for signed and unsigned
        // transactions alike: reln must be NID_MERGE_NEURON, to must be non-empty, type must be 0
        // and to_type must be 0x01.
        if(reln != Consts.NID_MERGE_NEURON) {
            throw new AnneException.RESERVED_RELN("MergeRequestTx must have NID_MERGE as the reln.");
        }
        if("".equals(to)) {
            throw new AnneException.MalformedRelon("TO must be set");
        }
        if(type != 0) {
            throw new AnneException.WrongRelonDimension("Merge requests must come in the sys dimension");
        }
        if(to_type != 0x01) {
            throw new AnneException.MalformedRelon("Merge requests must point to another neuron");
        }

        if (transaction.getSignature() != null) {
            Long txid = transaction.getId();
            int h = ANNE.getHeight();
            // The collab table checked for an existing txid must match the table the insert below
            // writes to, so both use the same newcollab height gate.
            if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
                if (Collab3Helper.collab3_txidExists(txid)) {
                    return;
                }
            } else {
                if (CollabHelper.collab_txidExists(txid)) {
                    return;
                }
            }
            // to holds the second neuron's id as a string, which is converted to a signed long for
            // mergeobj.
            Long to_a = Conversions.getSignedLong(to);
            // The node fee is 0 here, so only the amount and the mining fee are weighed against
            // the balance.
            AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, 0, to_type);
            if (invalid != null) {
                throw invalid;
            }
            // On a forger run, the conformity check, the reconciliation, the collab insert and the
            // notes are all skipped.
            if (fc!=null && fc.bFORGER_RUN) {
                return;
            }
            AnneException malformed = ANNEValidation.validateRelonConformityWFrom(txid, senderNid, from_nid, type, reln, to_type, to, (byte) 0x03, false, transaction.getHeight(),"MergeRequestTx validateAttachment");
            if (malformed != null) {
                throw malformed;
            }


            mergeobj MO=new mergeobj(from_nid,to_a);

            if(MO.Neuron_one==null||MO.Neuron_two==null) {
                throw new AnneException.CollabError("one of the merge neurons is not found");
            }
            // Height 0 and ANNEX_VIA_MERGE_VALIDATE run the reconciliation as a check only, and
            // any text left in results is grounds for rejection, thrown as the error message.
            MO.genMergeRecon(0, false, AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_VALIDATE);
            if(MO.results.length()>0){
                throw new AnneException.CollabError(MO.results);
            }

            if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
                // The collab record is tied to the owner of the first (from) neuron, with
                // NID_MERGE_NEURON as the reln and TYPE_MERGER_REQUEST as the type.
                Collab3Helper.insertCollab3(collabRelon, transaction,MO.Neuron_one.getOwnedBy(),
                        Consts.NID_MERGE_NEURON,  CollabHelper.TYPE_MERGER_REQUEST);
            } else {
                CollabHelper.insertCollab(collabRelon, transaction,MO.Neuron_one.getOwnedBy(),
                        Consts.NID_MERGE_NEURON,  CollabHelper.TYPE_MERGER_REQUEST);
            }


            if (Consts.isANNE(senderNid)){ // Merge requests from ANNE are auto approved.
                NetworkParametersAnneBase.getInstance().AL1Log("(validateAttachment) auto collab approval for merge txid"+transaction.getId());
            } else {
                // The approvers are the super-supers of the first neuron's be, extended by
                // TheGovenor.addInANNES, and each one receives a note through addNoteToMulti keyed
                // by this txid.
                ArrayList<Long> superSuperNids = TheGovenor.getSuperSupers(MO.Neuron_one.getBe());
                TheGovenor.addInANNES(superSuperNids);
                String msg = "MERGER request for " + MO.Neuron_one.getNid() + " and " + MO.Neuron_two.getNid();
                LnotHelper.addNoteToMulti(txid, from_nid, Consts.NID_MERGE_NEURON, superSuperNids, senderNid, msg);
                NetworkParametersAnneBase.getInstance().AL1Log("(validateAttachment) collab approval is required for txid" + transaction.getId());
            }
        }
    }


    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        // This uses the c3_self gate, not the newcollab gate used in validation, to choose which
        // collab table gets the block height.
        if(THEFIXER.isFix(height,THEFIXER.c3_self)) {
            Collab3Helper.updateCollabBlockHeight(transaction.getId(), height);
        } else {
            CollabHelper.updateCollabBlockHeight(transaction.getId(), height);
        }
        ChildRelonAttachment mergeReqCollabRelon = (ChildRelonAttachment) transaction.getAttachment();
        SteelYard.moveChildRelonFunds(mergeReqCollabRelon, transaction.getAmountNQT());

        Long sender_nid = senderAccount.getId();
        long from_nid = mergeReqCollabRelon.getFrom();

        String to = mergeReqCollabRelon.getTo();
        Long to_a = Conversions.getSignedLong(to);
        mergeobj MO=new mergeobj(from_nid,to_a);
        // Reruns the reconciliation with the real block height in ANNEX_VIA_MERGE_MINING mode for
        // every sender, before the branch that only applies to ANNE.
        MO.genMergeRecon(height,false, AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_MINING);

        // Only auto-approve for merge requests from ANNE
        if (!Consts.isANNE(sender_nid)) return;

        ChildRelonAttachment collabRelon = (ChildRelonAttachment) transaction.getAttachment();
        Long collab_relon_from_nid = collabRelon.getFrom();
        Long collab_relon_reln_nid = collabRelon.getReln();
        Long collab_relon_to_a = collabRelon.getToA();

        if (collab_relon_reln_nid.equals(Consts.NID_MERGE_NEURON) ) {
            // Both freezes, the merge trigger and the collab3 status update share one DSL context.
            Db.useDSLContext(ctx -> {

                NeuronHelper.freezeNid(ctx, collab_relon_from_nid, (byte) 0x01);
                NeuronHelper.freezeNid(ctx, collab_relon_to_a, (byte) 0x01);
                NetworkParametersAnneBase.getInstance().AL1Log("(applyAttachment) auto collab approval for merge txid" + transaction.getId());

                // The transaction id is passed as both arguments of the trigger.
                MergeHelper.setMergeTrigger(ctx,transaction.getId(),transaction.getId());
                if (THEFIXER.isFix(height, THEFIXER.c3_self)) {
                    Collab3Record c3 = Collab3Helper.getCollabByTXID(transaction.getId());
                    // Status "t" is written to the collab3 record for this txid at this height,
                    // and under the older gate no status is written here.
                    Collab3Helper.updateCollabStatus(ctx,c3, "t", height);
                }
            });

        }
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
        // hasRecipient is overridden below to return false, so no recipient is required.
        return hasRecipient();
    }

    @Override
    public boolean hasRecipient() {
        return false;
    }

    @Override
    public byte getSubtype() {
        return MERGE_REQ_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "ANNE Collab Request TX";
    }

    @Override
    public Fee getBaselineFee(int height) {
        // A fixed baseline fee that does not vary with height.
        return new Fee(100, 0);
    }



}
