/*
 * Checks and applies a child-relon transaction whose relation must be NID_HANAI_OUT for the neuron
 * named in the attachment's from field. The chase and fromception entry points set bDOINGCHASE or
 * the fc field and then delegate to validateAttachment. That method runs cheap field checks on
 * every transaction and database-backed checks only on signed ones. isHanaiTarget on the from
 * neuron's parent picks the path in all three phases. On the auto path the work waits for
 * gracePeriodFINAL. On the manual path validation writes notes, a collab row, a freeze and a
 * pending marker, and applyAttachment then stamps the collab block height.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.http.broadcasters.ChildRelons.DupeNeuron;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.Fromception;
import anne.utils.HanaiHelper;
import anne.utils.HanaiHelper2;
import anne.utils.LnotHelper;
import anne.utils.NEURONCACHE;
import anne.utils.NeuronHelper;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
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
import java.util.List;
import java.util.Map;

public class HanaiOutReqTx extends ChildRelonTx {
    /**
     * Shared singleton, passed to ChildRelonAttachment by both parseAttachment overloads.
     */
    static public final TransactionType INSTANCE = new HanaiOutReqTx();

    /**
     * Returned by getSubtype and also stored with the pending hanai record made during validation.
     */
    static public final byte HANAI_REQ_SUBTYPE = 16;

    /**
     * Sets the inherited chase flag and then returns the inherited passthruOuts, which this class
     * does not fill itself.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction); // must just run validateAttachment with the proper flag set
        return passthruOuts;
    }

    /**
     * Keeps fc so that a forger run (fc.bFORGER_RUN) can stop validation after the recipient
     * audit, before notes or rows are written.
     */
    @Override
    public void validateWithFromception(Transaction transaction, Fromception fc) throws LegacyException.ValidationException {
        this.fc = fc;
        validateAttachment(transaction);
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        int h = ANNE.getHeight();
        // Once the chain height reaches the newcollab fix, every transaction of this type is
        // rejected, whatever it contains.
        if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
            throw new AnneException.ILLEGAL_ATTEMPT("Collab Hanai is deprecated");
        }
        ChildRelonAttachment hanaiOutRelon = (ChildRelonAttachment) transaction.getAttachment();
        long senderNid = TheMother.getSender(transaction);
        // A sender id of zero from TheMother.getSender is treated as redlisted.
        if (senderNid == 0) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
        }
        Account senderAccount = Account.getAccount(senderNid);
        if (senderAccount == null) {
            throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
        }
        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT  = transaction.getAmountNQT();
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = hanaiOutRelon.getToType();
        // feeAndBalance returns an exception instead of throwing it; null means the balance,
        // amount and fee fit the ANNIES_HANAI_ONLY price for this TO type.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds,
                amountNQT,
                mining_fee_paid,
                Consts.ANNIES_HANAI_ONLY,
                to_type);
        if (invalid != null) {
            throw invalid;
        }
        long from_nid = hanaiOutRelon.getFrom();
        if (!Consts.isValidHanai(from_nid)){
            throw new AnneException.HanaiError("Not a valid neuron to hanai.");
        }
        byte type = hanaiOutRelon.getType();
        long reln = hanaiOutRelon.getReln();
        String to = hanaiOutRelon.getTo();
        // An empty TO string is rejected here, before the relation check.
        if ("".equals(to)) {
            throw new AnneException.MalformedRelon("TO must be set");
        }
        if (reln != Consts.NID_HANAI_OUT) {
            throw new AnneException.WrongTXType("Only HANAI OUT can use the HanaiReqTx type.");
        }
        // Everything above runs for unsigned transactions too; everything below needs a signature.
        if (transaction.getSignature() != null) { // full validation
            Long txid = transaction.getId();
            // A txid already stored as a relon or as a collab has been processed before, so
            // validation ends quietly. Re-validating during a chase therefore adds no second note
            // or row.
            if (DBHelper.txidExists(txid)) {
                return; // this is for chasing
            }
            if (CollabHelper.collab_txidExists(txid)) {
                return;
            }
            // Only one pending hanai may exist per from neuron; the marker checked here is the one
            // makePendingHanai writes on the manual path.
            if (HanaiHelper2.hasPendingHanai(from_nid, txid)) {
                throw new AnneException.HanaiError("There is already a hanai pending for " + from_nid);
            }
            AnneException malformed = ANNEValidation.validateRelonConformityWFrom(txid,
                    senderNid,
                    from_nid,
                    type,
                    reln,
                    to_type,
                    to,
                    (byte) 10,
                    false,
                    transaction.getHeight(),
                    "HanaiOutReqTx validateAttachment"
            );
            if (malformed != null) {
                throw malformed;
            }
            Long to_who_nid = hanaiOutRelon.getToA(); // TODO: maybe has to be null
            // The parent id (getBe) of the from neuron drives both the duplicate check and the
            // auto/manual choice.
            NeuronsRecord nr = DBHelper.getNeuron(from_nid);
            Long parent_nid = nr.getBe();
            DupeNeuron dr = HanaiHelper.getDupeANNEWV(parent_nid, from_nid);
            if (dr != null) {
                throw new AnneException.HanaiError("This " + parent_nid + " of name " + dr.name + " is already in ANNE WV");
            }
            // A null or empty string from hanaiOut_at_VALIDATE means it passed; any other text
            // becomes the message of a protocol rule break.
            String hanai_err = HanaiHelper2.hanaiOut_at_VALIDATE(txid, to_who_nid, senderNid, nr);
            if (hanai_err != null && hanai_err.length() > 0) { // may be more specific - which exceptions?
                throw new AnneException.GenProtocolRuleBreak(hanai_err);
            }
            Collection<Map.Entry<String, Long>> recipients_manual_audit = null;
            // applyAttachment and gracePeriodFINAL evaluate the same predicate again from
            // NEURONCACHE, so all three phases take the same branch only while that answer stays
            // the same.
            Boolean bAUTOHANAI = TheGovenor.isHanaiTarget(nr.getBe(), senderNid);
            if (bAUTOHANAI) {
                // On the auto path the expected fee recipient is the to_who nid, and the
                // attachment's recipient list must match it exactly.
                recipients_manual_audit = PayDataTools.setHanaiHolderRecipient(to_who_nid);
                Collection<List<Long>> relon_recipients = hanaiOutRelon.getRecipients();
                String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
                if (bad != null) {
                    throw new AnneException.WrongNeuronFeeRecipient(bad);
                }
                // A forger run stops after the audit, so no note is written and the relon is not
                // cached.
                if (fc != null) {
                    if (fc.bFORGER_RUN) {
                        return;
                    }
                }
                String msg = "<an nid='" + Conversions.getUnsignedString(senderNid) +"'> auto hanai</a>";
                LnotHelper.addNote(txid, from_nid, Consts.NID_HANAI_OUT, senderNid, to_who_nid, msg);
            }
            else {
                // On the manual path the expected fee recipient is the from neuron itself.
                recipients_manual_audit = PayDataTools.setHanaiHolderRecipient(from_nid);
                Collection<List<Long>> relon_recipients = hanaiOutRelon.getRecipients();
                String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
                if (bad != null) {
                    throw new AnneException.WrongNeuronFeeRecipient(bad);
                }
                if (fc != null) {
                    if (fc.bFORGER_RUN) {
                        return;
                    }
                }
                // Everyone with hanai-in rights on the neuron is notified, and the to_who nid is
                // appended if it is not already in the list.
                List<Long> hanai_admins = HanaiHelper.getNidsWithHanaiInRights(nr);
                if (hanai_admins.indexOf(to_who_nid) == -1) {
                    hanai_admins.add(to_who_nid);
                }
                if (hanai_admins.size() > 0) {
                    String msg = "<an nid='" + Conversions.getUnsignedString(senderNid) +"'> offers hanai.</a>";
                    LnotHelper.addNoteToMulti(txid, from_nid, Consts.NID_HANAI_OUT, hanai_admins, senderNid, msg);
                }
                else {
                    System.out.println("No valid hanai admins for LNOTS handshook with this annode");
                }
                // The collab row, the freeze of the from nid (flag 1) and the pending marker are
                // written in one DSL context. The marker is what makes a second request for the
                // same neuron fail at the pending check.
                Db.useDSLContext(ctx -> {
                    CollabHelper.insertCollab(ctx, hanaiOutRelon, transaction, senderNid, nr.getBe(), CollabHelper.TYPE_HANAI_ONLY);
                    NeuronHelper.freezeNid(ctx, from_nid, (byte) 1);
                    HanaiHelper2.makePendingHanai(ctx, txid, from_nid, getType(), getSubtype());
                } );
            }
            // Both paths cache the child relon when they reach this point.
            Db.useDSLContext(ctx -> {
                DBHelper.insertChildRelonFromValidate_cacheit(ctx, hanaiOutRelon, transaction);
            } );
        }
    }

    /**
     * Funds always move at apply time. The auto path only logs and leaves the rest to
     * gracePeriodFINAL. The manual path updates the collab block height only if validation
     * inserted that collab row.
     */
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        ChildRelonAttachment hanaiOutRelon = (ChildRelonAttachment) transaction.getAttachment();
        SteelYard.moveChildRelonFunds(hanaiOutRelon, transaction.getAmountNQT());
        NeuronsRecord nr = NEURONCACHE.getNeuron(hanaiOutRelon.getFrom());
        Boolean bAUTOHANAI = TheGovenor.isHanaiTarget(nr.getBe(), transaction.getSenderId());
        if (bAUTOHANAI) {
            NetworkParametersAnneBase.getInstance().AL1Log("will handle auto hanai txid " + transaction.getId() + " in grace handler");
        }
        else {
            if (CollabHelper.collab_txidExists(transaction.getId())) {
                CollabHelper.updateCollabBlockHeight(transaction.getId(), height);
            }
            HanaiHelper2.printNotAuto(
                    transaction.getSenderId(),
                    hanaiOutRelon.getFrom(),
                    HanaiHelper2.HANAITYPE.HANAI_SUBMIT_WAITING_TO_BE_APPROVED_MINING,
                    transaction.getId(),
                    hanaiOutRelon.getFrom()
            );
        }
    }

    /**
     * Does work only on the auto path. A non-empty result from autoHanai_at_GRACE is logged as an
     * error and not thrown, so the grace step does not abort.
     */
    @Override
    public void gracePeriodFINAL(Transaction transaction, int height) {
        ChildRelonAttachment hanaiOutRelon = (ChildRelonAttachment) transaction.getAttachment();
        NeuronsRecord nr = NEURONCACHE.getNeuron(hanaiOutRelon.getFrom());
        Boolean bAUTOHANAI = TheGovenor.isHanaiTarget(nr.getBe(), transaction.getSenderId());
        if (bAUTOHANAI) {
            NetworkParametersAnneBase.getInstance().AL1Log("handling auto hanai txid " + transaction.getId() + " now -- in grace handler");
            String rez = HanaiHelper2.autoHanai_at_GRACE(hanaiOutRelon, transaction.getId(), height);
            if (rez.length() > 0) {
                NetworkParametersAnneBase.getInstance().AL1Log("ERROR " + rez);
            }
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
        // No explicit recipient is required; payees travel inside the attachment's recipient list.
        return hasRecipient();
    }

    @Override
    public boolean hasRecipient(){
        return false;
    }

    @Override
    public byte getSubtype() {
        return HANAI_REQ_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "ANNE HANAI Request TX";
    }

    @Override
    public TransactionType.Fee getBaselineFee(int height) {
        // The baseline fee is a fixed value and does not depend on height.
        return new TransactionType.Fee(100, 0);
    }
}
