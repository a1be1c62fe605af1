/*
 * Checks and applies a child-relon transaction that creates a location neuron named by the TO
 * string and links it as a constituent of the from location. Validation first checks the sender,
 * the fee and the balance. On signed transactions it then runs the relon conformity check and
 * skips txids that are already known or already revalidated. It also requires a CONSTITUENT,
 * GEO_SITE or SITE relation and a known from location. It then caches the relon and runs the
 * NeuronLocation validation stage, which records the new nid and, during a chase, the outs.
 * applyAttachment rebuilds the location from the TO string, applies it, links it and stamps the
 * mining height.
 */
package anne.tx.tx.childrelons;

import anne.db.tables.records.NarrRecord;
import anne.neurons.Neuron;
import anne.neurons.NeuronLocation;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.FC_REVALIDATE;
import anne.utils.NeuronHelper;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

public class MakeGlobalLocationTx extends ChildRelonTx {
    /**
     * Shared singleton, passed to ChildRelonAttachment by both parseAttachment overloads.
     */
    static public final ChildRelonTx INSTANCE = new MakeGlobalLocationTx();

    static public final byte MAKEGLOBALLOCATION_SUBTYPE = 3;

    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction); // TODO: only run part we must run
        return passthruOuts;
    }

    /**
     * getNewNid is only updated when validation reaches the location stage. Early returns,
     * including EXISTING_THROW, leave the previous value in place.
     */
    @Override
    public Long validateAttachmentReturnNid(Transaction transaction) throws LegacyException.ValidationException {
        validateAttachment(transaction);
        return getNewNid();
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();
        long senderNid = TheMother.getSender(transaction);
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
        byte to_type = childRelon.getToType();
        // Priced at ANNIES_GLOBAL_LOCATION_NEURON; a null result means funds and fee are
        // sufficient.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds,
                amountNQT,
                mining_fee_paid,
                Consts.ANNIES_GLOBAL_LOCATION_NEURON,
                to_type);
        if (invalid != null) {
            throw invalid;
        }
        long from_nid = childRelon.getFrom(); // trying to flesh out a location
        byte type = childRelon.getType();
        long reln = childRelon.getReln();
        String to = childRelon.getTo();
        FC_REVALIDATE fcr = null;
        if (transaction.getSignature() != null) { // full validation
            Long txid = transaction.getId();
            // An AnneException from the conformity check is rethrown unchanged. Any other
            // exception is wrapped in a plain AnneException that keeps the original as its cause.
            try {
                AnneException malformed = ANNEValidation.validateRelonConformityWFrom(transaction.getId(),
                        senderNid,
                        from_nid,
                        type ,
                        reln,
                        to_type,
                        to,
                        (byte) 4,
                        false,
                        transaction.getHeight(),
                        "MakeGlobalLocatoinTx validateAttachment"
                );

                if (malformed != null) {
                    throw malformed;
                }
            }
            catch(Exception e) {
                if (e instanceof AnneException) {
                    throw (AnneException) e;
                }
                AnneException problem = new AnneException("we hvae a problem.");
                problem.initCause(e);
                throw problem;
            }
            // isRevalidateHack returns a marker for txids that must be validated again. With no
            // marker, a stored txid ends validation as it does without fc. A marker already
            // revalidated ends it. Otherwise the marker is flagged here, so a second pass stops at
            // the revalidated check, and a stored txid no longer blocks the run.
            if (fc != null) { // RETEST THIS LATER
                fcr = fc.isRevalidateHack(txid);
                if (fcr == null) {
                    if (DBHelper.txidExists(txid)) {
                        return; // this is for chasing of older txz including malformed ones
                    }
                }
                else {
                    if (fcr.isRevalidated()) {
                        return;
                    }
                }
                if (fcr != null) {
                    fcr.setRevalidated();
                }
            }
            else {
                if (DBHelper.txidExists(txid)) {
                    return; // this is for chasing of older txz including malformed ones
                }
            }
            Boolean historic_location = false;
            if (Consts.NID_HISTORIC_CONSTITUENT.equals(reln)) {
                historic_location = true;
            }
            Long of_reln = Consts.NID_CONSTITUENT_OF;
            if (historic_location) {
                of_reln = Consts.NID_HISTORIC_CONSTITUENT_OF;
            }
            // A HISTORIC_CONSTITUENT relation sets historic_location, fails this condition and
            // reaches the rejection below.
            if (!historic_location && (Consts.NID_CONSTITUENT.equals(reln)
                    || Consts.NID_GEO_SITE.equals(reln)
                    || Consts.NID_SITE.equals(reln))) {
                // The from nid must already be a location known either to ANNE or to this sender.
                if (! NeuronLocation.locationExistsAnneOrUser(from_nid, senderNid)) {
                    throw new AnneException.UnknownNeuron("from " + from_nid + " must be a known location");
                }
                // Only TO type 7 is accepted, and the same code 7 is passed to the NeuronLocation
                // built below.
                if (to_type != 7) {
                    throw new AnneException.MalformedRelon("TO_TYPE for global location must be TO_TYPE_STRING");
                }
                Long constituent_of_this_nid = from_nid;
                String location_name = childRelon.getToS();
                // The relon is cached before the neuron stage, so a later EXISTING_THROW return or
                // MUST_REGEN_NEURON throw leaves the cached relon in place.
                DBHelper.insertChildRelonFromValidate(childRelon, transaction);
                /* TODO: if there is an existing location - must we check who owns it?
                        and what happens if an ANNE name another location? See KISS
                        and also if there is an undo */
                NeuronLocation location = new NeuronLocation(
                        location_name,
                        senderNid,
                        location_name,
                        (byte) 7,
                        transaction.getId());

                // The chase flag, the constituent link, the backlink relation and the of relation
                // are set before either validation stage runs.
                location.setDoingChase(bDOINGCHASE);
                location.setConstituentOfNID(constituent_of_this_nid);
                location.setBacklinkReln(reln);
                location.setOfReln(of_reln);
                try {
                    // A marker asking for a redo runs the account-bypass stage. No marker runs the
                    // normal stage. A marker without a redo skips both stages but still records
                    // the nid. EXISTING_THROW ends validation quietly without recording a nid.
                    if (fcr != null && fcr.redoNeuron()) {
                        Neuron.NEWNEURONSTATUS nns = location.validateTxStage_ACCT_BIPASS(fcr, txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return; // yes, we suck
                        }
                    }
                    else if (fcr == null) {
                        Neuron.NEWNEURONSTATUS nns = location.validateTxStage(txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return; // yes, we suck
                        }
                    }
                    if (bDOINGCHASE) {
                        setOuts(location.getOuts());
                    }
                    setNewNid(location.getNidEmulated());
                }
                catch (LegacyException e) {
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new date"); // TEMP
                }
            }
            else {
                throw new AnneException.InvalidChildReln("reln for make global location must be CONSTITUENT, SITE or GEO SITE");
            }

        }
    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        // Funds move before the location is rebuilt, so they have already moved even if the
        // location steps fail.
        ChildRelonAttachment relon = (ChildRelonAttachment) transaction.getAttachment();
        SteelYard.moveChildRelonFunds(relon, transaction.getAmountNQT());
        try {
            String to_s = relon.getToS();
            // The location is rebuilt from the TO string, the sender id and the txid, the same
            // inputs validation used to build it.
            NeuronLocation location = new NeuronLocation(
                    to_s,
                    transaction.getSenderId(),
                    to_s,
                    (byte) 7,
                    transaction.getId());
            location.applyTxStage();
            long from_nid = relon.getFrom();
            long reln = relon.getReln();
            Boolean historic_location = false;
            // The of relation is HISTORIC_CONSTITUENT_OF when the relation is
            // HISTORIC_CONSTITUENT, and CONSTITUENT_OF for every other relation.
            if (Consts.NID_HISTORIC_CONSTITUENT.equals(reln)) {
                historic_location = true;
            }
            Long of_reln = Consts.NID_CONSTITUENT_OF;
            if (historic_location) {
                of_reln = Consts.NID_HISTORIC_CONSTITUENT_OF;
            }
            location.setConstituentOfNID(from_nid);
            location.setOfReln(of_reln);
            // Records the block height for the emulated nid that applyTxStage produced.
            NeuronHelper.updateHeightAtMining(location.getNidEmulated(), height);
            // After the newcollab fix, for a non-ANNE sender, the collab row is keyed by a long
            // seeded from the nid's decimal text plus "bename". For example, nid 42 seeds from
            // "42bename".
            if (THEFIXER.isFix(height, THEFIXER.newcollab)) {
                if (!Consts.isANNE(transaction.getSenderId())) {
                    Long nid_emulated = location.getNidEmulated();
                    Long txid_emulated_bename = Conversions.getSeededLongFromString(nid_emulated.toString() + "bename");
                    System.out.println("location txid_emulated_bename:" + txid_emulated_bename);
                    Collab3Helper.updateCollabBlockHeight(txid_emulated_bename, height);
                }
            }
        } catch (LegacyException.ValidationException e){
            e.printStackTrace(); // avoid crash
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
        // No explicit recipient is required, because hasRecipient is always false.
        return hasRecipient();
    }

    @Override
    public boolean hasRecipient(){
        return false;
    }

    @Override
    public byte getSubtype() {
        return MAKEGLOBALLOCATION_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "ANNE make global location TX";
    }

    @Override
    public TransactionType.Fee getBaselineFee(int height) {
        // The baseline fee is a fixed value and does not depend on height.
        return new TransactionType.Fee(100, 0);
    }
}
