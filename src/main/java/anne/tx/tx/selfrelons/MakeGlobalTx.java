/*
 * Creates "global" neurons from a self-relon attachment. The attachment's reln value picks the
 * kind of neuron: integer, anorg, bounty, action event, person, corporation, image, anndle, action
 * or date. Validation first checks the attachment's shape and skips repeated or
 * already-revalidated runs. It then checks the sender, fee and balance, builds the matching neuron
 * object, runs its validation stage, records the emulated nid with setNewNid and inserts the maker
 * relon. Inherited state set during validation (the new nid, the chase flag and the revalidation
 * record taken from fc) is read back by validateAttachmentReturnNid and validateAttachmentChase.
 * At block application, applyAttachment rebuilds a neuron of the same kind, applies its stage,
 * stamps mining heights and then moves the attached funds.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.Neuron;
import anne.neurons.NeuronAction;
import anne.neurons.NeuronActionEvent;
import anne.neurons.NeuronAnndle;
import anne.neurons.NeuronAnorg;
import anne.neurons.NeuronBounty;
import anne.neurons.NeuronCorporation;
import anne.neurons.NeuronDate;
import anne.neurons.NeuronImg;
import anne.neurons.NeuronPerson;
import anne.neurons.NumberInteger;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEIDHelper;
import anne.utils.ANNELearnings;
import anne.utils.ANNEValidation;
import anne.utils.AnndleHelper;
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
import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every parsed attachment is built with the shared INSTANCE, so one object of this class serves
 * all transactions of this subtype. The inherited fields it sets during validation therefore carry
 * over from one call to the next.
 */
public class MakeGlobalTx extends SelfRelonTx {

    /**
     * Single shared instance. Both parseAttachment overloads hand it to the SelfRelonAttachment
     * they build.
     */
    public static final TransactionType INSTANCE = new MakeGlobalTx();

    /**
     * Subtype value reported by getSubtype. It separates this transaction kind from the other
     * SelfRelonTx subtypes.
     */
    public final static byte GLOBALNEURON_TX_SUBTYPE = 1;

    /**
     * Class logger used for the trace and warn lines in validation. applyAttachment hides it with
     * a local logger of its own.
     */
    private static final Logger logger = LoggerFactory.getLogger(MakeGlobalTx.class);

    @Override
    public byte getSubtype() {
        return GLOBALNEURON_TX_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Global Neuron";
    }

    @Override
    public Long validateAttachmentReturnNid(Transaction transaction) throws LegacyException.ValidationException {
        // Seeds the new nid from the transaction id before validating. Some paths return early
        // without calling setNewNid: a repeat run, an already-revalidated record, or an
        // EXISTING_THROW status. After those paths this seeded value is what gets returned.
        // Branches that create or redirect a neuron overwrite it. applyAttachment derives the same
        // value again when ANNE is the sender.
        setNewNid(Conversions.getSeededLongFromAnotherLong(transaction.getId()));
        validateAttachment(transaction);
        return getNewNid();
    }

    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        // Raising the chase flag makes each neuron built during validation run with
        // setDoingChase(true), and its outs are passed to setOuts. Nothing in this class lowers
        // the flag again, so later calls on the shared INSTANCE see it still raised.
        bDOINGCHASE = true;
        validateAttachment(transaction);

        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        // The cast relies on this subtype's attachments always being SelfRelonAttachment, which
        // both parseAttachment overloads produce.
        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();

        // The limit counts the encoded bytes of the target text, not its characters. This check
        // and the type check below run even for unsigned transactions, because they come before
        // the signature test.
        if(Convert.toBytes(relon.getTo()).length > 255) {
            throw new AnneException.MalformedRelon("Maximum 'to' length is 255 bytes");
        }

        // Only attachments whose type equals 7 may create neurons here. Any other value is
        // rejected before sender, fee or duplicate checks run.
        if(relon.getType() != 7) {
            throw new AnneException.WrongRelonDimension("neuron creation requests must be in the TYPE_SYS_MSG dimension!");
        }

        // fcr stays null unless fc is set and holds a revalidation record for this txid. The
        // branches below treat null as a first, normal validation. A non-null fcr marks a replay,
        // whose redoNeuron, redoAcct and bMAKER_RELON_EXISTS flags choose which steps to repeat.
        FC_REVALIDATE fcr=null;
        // unsigned transactions are not validated further
        if(transaction.getSignature() != null) {
            long txid = transaction.getId();

            // When fc is present, a revalidation record is honoured exactly once. The first pass
            // marks it revalidated and carries on, and any later pass returns at once without
            // error. With no record, a txid already stored in the database ends validation
            // quietly.
            if(fc != null) {
                fcr = fc.isRevalidateHack(txid);
                if (fcr == null) {
                    if (DBHelper.txidExists(txid)) {  // this is a dupe run
                        return;
                    }
                }else{
                    if(fcr.isRevalidated()) {
                        return;
                    }else{
                        fcr.setRevalidated();
                    }
                }
            }else{
                // Same repeat-run test for when fc is absent. Returning instead of throwing lets
                // the repeated transaction pass as valid.
                if (DBHelper.txidExists(txid)) {  // this is a dupe run
                    return;
                }
            }

            // The sender nid comes from TheMother rather than directly from the transaction. A
            // result of zero is treated as a red-listed sender and rejected.
            long senderNid = TheMother.getSender(transaction);

            if(senderNid == 0) {
                throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
            }

            // The sender must resolve to an account, because its balance is needed for the fee
            // check that follows.
            Account senderAccount = Account.getAccount(senderNid);
            if(senderAccount == null) {
                throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
            }

            long have_funds = senderAccount.getBalanceNQT();
            long amountNQT = transaction.getAmountNQT();
            long mining_fee_paid = transaction.getFeeNQT();
            byte to_type = relon.getToType();

            // feeAndBalance weighs the balance, amount and mining fee against the
            // ANNIES_GLOBALNEURON price for this to_type. It reports a problem by returning an
            // exception rather than throwing it, and null means the checks passed.
            AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_GLOBALNEURON, to_type);
            if(invalid != null) {
                throw invalid;
            }
            // The part of the amount above the base global-neuron price is kept as extra_annies.
            // Only the anndle branch reads it. For example, an amount of 1500 against a base price
            // of 1000 leaves 500. intValue() narrows the constant before the subtraction.
            long extra_annies = amountNQT - Consts.ANNIES_GLOBALNEURON.intValue();

            byte type = relon.getType();
            long reln = relon.getReln();
            String to = relon.getTo();

            // Checks that type, reln, to_type and the target text fit together before the branch
            // dispatch. As with feeAndBalance, an error is returned rather than thrown.
            AnneException malformed = ANNEValidation.validateRelonConformity(type, reln, to_type, to);
            if(malformed != null) {
                throw malformed;
            }

            // Integer neurons are keyed by their number text under the integer parent, with
            // NID_ANNE as owner. On a first pass, or on a replay that does not redo the neuron, a
            // neuron with the same number is looked up first.
            if (Consts.NID_MAKE_INTEGER.equals(reln)) {
                String number_string = to;

                Long existing_nid = null;
                if (fcr == null || !fcr.redoNeuron()) {
                    existing_nid = Db.useDSLContext(ctx -> DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, number_string, Consts.NID_INTEGER, Consts.NID_ANNE));
                }

                // A duplicate integer is not an error: the transaction is accepted and redirected
                // to the existing nid. On a redoNeuron replay the lookup was skipped, so creation
                // continues. On a replay without redoNeuron that finds a match, the outer test
                // fails and control falls through to the code below without validating the neuron
                // again.
                if(existing_nid == null || fcr == null || fcr.redoNeuron()) {
                    if(existing_nid != null) {
                        NetworkParametersAnneBase.getInstance().scatLog("wasted new creation int (" + number_string + ") " + existing_nid + " dupe skipped.  Accepted TX.");
                        setNewNid(existing_nid);

                        if(fcr == null || !fcr.bMAKER_RELON_EXISTS) {
                            // The redirect's maker relon gets the next block height on a first
                            // pass; for example, at chain height 5000 it is stamped 5001. On a
                            // replay it gets the height stored in the revalidation record, and it
                            // is not inserted at all if the record says the maker relon already
                            // exists.
                            int existing_height = ANNE.getHeight() + 1;
                            if (fcr != null) {
                                existing_height = fcr.getHeight();
                            }
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, existing_nid, existing_height); // let's redir them to the existing nid
                        }
                        return;
                    }
                }

                // The number text is passed both as the name and as the third constructor
                // argument. The neuron's emulated nid, read after its validation stage, is the
                // value recorded below.
                NumberInteger numb = new NumberInteger(number_string, senderNid, number_string, (byte) 4, transaction.getId());
                numb.setDoingChase(bDOINGCHASE);

                try {
                    // On a replay, the neuron is validated again only when redoNeuron is set,
                    // through the variant that takes the revalidation record. On a first pass
                    // validateTxStage runs, and an EXISTING_THROW status ends validation quietly
                    // with the seeded nid left in place.
                    if(fc != null && fcr != null) {
                        if(fcr.redoNeuron()) {
                            numb.validateTxStage_ACCT_BIPASS(fcr, txid);
                        }
                    }else {
                        if (fcr == null) {
                            Neuron.NEWNEURONSTATUS nns = numb.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }

                    // In chase mode the neuron's outs are handed to setOuts for the chase caller.
                    if(bDOINGCHASE) {
                        setOuts(numb.getOuts());
                    }
                    // The emulated nid replaces the value seeded by validateAttachmentReturnNid.
                    setNewNid(numb.getNidEmulated());

                    // A first pass inserts the maker relon without an explicit height. A replay
                    // inserts it with the recorded height, and only when the record says it is
                    // missing, so replays do not add a second copy.
                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, numb.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, numb.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    // applyTxStage runs during validation only on a replay whose record asks to
                    // redo the account side. On a first pass, applying is left to applyAttachment.
                    if(fcr != null && fcr.redoAcct()) {
                        numb.applyTxStage();
                    }
                    logger.trace("made global NUMBER neuron " + number_string + " " + Convert.toUnsignedLong(transaction.getId()));
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new number via txid " + txid);
                }

            } else if (Consts.NID_MAKE_ANORG.equals(reln)) {
                // Anorgs differ from integers on a duplicate. An existing anorg with the same text
                // under NID_ANORG makes the transaction fail with DupeNeuronInANNEWV instead of
                // being redirected to the existing nid.
                logger.trace("make anorg neuron");
                String to_s = relon.getToS();

                Long existing_nid = null;
                if (fcr == null || !fcr.redoNeuron()) {
                    existing_nid = Db.useDSLContext(ctx -> DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, relon.getToS(), Consts.NID_ANORG, Consts.NID_ANNE));
                }
                // Same gate as the integer branch. A replay without redoNeuron that finds a match
                // continues to creation below rather than throwing.
                if(existing_nid == null || fcr == null || fcr.redoNeuron()) {
                    if(existing_nid != null) {
                        NetworkParametersAnneBase.getInstance().scatLog("wasted new creation anorg (" + to_s + "), dupe " + existing_nid + " skipped.  Accepted TX.");

                        throw new AnneException.DupeNeuronInANNEWV("We already have this anorg (" + to_s + ") neuron");
                    }
                }
                NeuronAnorg annorg = new NeuronAnorg(to_s, senderNid, to_s, (byte) 7, transaction.getId());
                annorg.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    // From this branch on, both the replay call and the first-pass call check for
                    // EXISTING_THROW and return early on it.
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        nns = annorg.validateTxStage_ACCT_BIPASS(fcr, txid);
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = annorg.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }

                    if(bDOINGCHASE) {
                        setOuts(annorg.getOuts());
                    }
                    setNewNid(annorg.getNidEmulated());

                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, annorg.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, annorg.getNidEmulated(), fcr.getHeight());
                        }
                    }
                    if(fcr != null && fcr.redoAcct()) {
                        annorg.applyTxStage();
                    }
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new anorg via txid " + txid);
                }
            } else if(Consts.NID_MAKE_BOUNTY.equals(reln)) {
                // Bounty creation is gated by a switch in TheMother and has no duplicate lookup.
                // The neuron's third constructor argument is the fixed NID_BOUNTY rather than the
                // name text.
                if(!NetworkParametersAnneBase.getInstance().getTheMother().isBOUNTYactive()) {
                    throw new AnneException.THEMOTHER("Bounties has been deactivated");
                }

                logger.trace("make bounty neuron");
                String name_string = relon.getToS();

                NeuronBounty bountyNeu = new NeuronBounty(name_string, senderNid, Consts.NID_BOUNTY, (byte) 7, transaction.getId());
                bountyNeu.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        nns = bountyNeu.validateTxStage_ACCT_BIPASS(fcr, txid);
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = bountyNeu.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }


                    if(bDOINGCHASE) {
                        setOuts(bountyNeu.getOuts());
                    }
                    setNewNid(bountyNeu.getNidEmulated());
                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, bountyNeu.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, bountyNeu.getNidEmulated(), fcr.getHeight());
                        }
                    }
                    if(fcr != null && fcr.redoAcct()) {
                        bountyNeu.applyTxStage();
                    }
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new bounty via txid " + txid);
                }
            } else if (Consts.NID_MAKE_ACTIONEVENT.equals(reln)) {
                logger.trace("make event neuron");
                // The event's target is an action neuron given by nid through getToA, not by text.
                // NeuronHelper.isAction must accept that nid before anything is built, and the
                // event itself is created with an empty name.
                Long action_nid = relon.getToA();

                if(!NeuronHelper.isAction(action_nid)) {
                    throw new AnneException.ILLEGAL_ATTEMPT("NID_MAKE_ACTIONEVENT must reference an existing child class of action");
                }

                NeuronActionEvent actionevent = new NeuronActionEvent("", senderNid, action_nid, (byte) 7, transaction.getId());
                actionevent.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        // For action events and most later branches, the sender id is passed to
                        // the replay validation along with the revalidation record.
                        nns = actionevent.validateTxStage_ACCT_BIPASS(fcr, txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = actionevent.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }

                    }


                    if(bDOINGCHASE) {
                        setOuts(actionevent.getOuts());
                    }
                    setNewNid(actionevent.getNidEmulated());

                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, actionevent.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, actionevent.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    if(fcr != null && fcr.redoAcct()) {
                        actionevent.applyTxStage();
                    }
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new action event via txid " + txid);
                }
            } else if(Consts.NID_MAKE_PERSON.equals(reln)) {
                logger.trace("make event neuron");
                // Person neurons use the name from getToS, pass null as the third constructor
                // argument and have no duplicate lookup.
                String name_string = relon.getToS();

                NeuronPerson personNeu = new NeuronPerson(name_string, senderNid, null, (byte) 7, transaction.getId());
                personNeu.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    // The outer test admits first passes and redoNeuron replays. A replay without
                    // redoNeuron skips validation entirely but still records the nid and maker
                    // relon below.
                    if(fcr == null || (fcr != null && fcr.redoNeuron())) {

                        if (fc != null && fcr != null && fcr.redoNeuron()) {
                            nns = personNeu.validateTxStage_ACCT_BIPASS(fcr, txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        } else {
                            if (fcr == null) {
                                nns = personNeu.validateTxStage(txid, transaction.getSenderId());
                                if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                    return;
                                }
                            }
                        }
                    }

                    if(bDOINGCHASE) {
                        setOuts(personNeu.getOuts());
                    }
                    setNewNid(personNeu.getNidEmulated());

                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, personNeu.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, personNeu.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    if(fcr != null && fcr.redoAcct()) {
                        personNeu.applyTxStage();
                    }
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new person via txid: " + txid);
                }
            } else if(Consts.NID_MAKE_COMPANY.equals(reln)) {
                logger.trace("make corp (entity) neuron");
                // Corporations follow the same flow as persons, except that the name text is also
                // passed as the third argument. There is no duplicate lookup.
                String to_s = relon.getToS();

                NeuronCorporation corp = new NeuronCorporation(to_s, senderNid, to_s, (byte) 7, transaction.getId());
                corp.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        nns = corp.validateTxStage_ACCT_BIPASS(fcr, txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = corp.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }

                    if(bDOINGCHASE) {
                        setOuts(corp.getOuts());
                    }
                    setNewNid(corp.getNidEmulated());

                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, corp.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, corp.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    if(fcr != null && fcr.redoAcct()) {
                        corp.applyTxStage();
                    }
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new corp via txid " + txid);
                }
            } else if(Consts.NID_MAKE_IMG.equals(reln)) {
                logger.trace("make img neuron");
                String to_s = relon.getToS();

                // Images are deduplicated by the fingerprint text in getToS. Any registered match
                // rejects the transaction, including on replays, because this lookup does not
                // consult fcr.
                NarrRecord rr = NeuronImg.getImgByFinger(relon.getToS());
                if(rr != null) {
                    throw new AnneException.DupeNeuronInANNEWV("The ANNE worldview already has this image fileprint registered");
                }

                NeuronImg img = new NeuronImg(to_s, senderNid, null, (byte) 11, transaction.getId());
                img.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        nns = img.validateTxStage_ACCT_BIPASS(fcr, txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = img.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }

                    if(bDOINGCHASE) {
                        setOuts(img.getOuts());
                    }
                    setNewNid(img.getNidEmulated());

                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, img.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, img.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    if(fcr != null && fcr.redoAcct()) {
                        img.applyTxStage();
                    }
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new corp via txid " + txid);
                }
            } else if(Consts.NID_MAKE_ANNDLE.equals(reln)) {
                // Anndles must be switched on in TheMother. Unlike every other branch, they also
                // have to be paid for out of the extra funds.
                if(!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
                    throw new AnneException.THEMOTHER("ANNDLEs are not currently activated in ANN");
                }

                logger.trace("make anndle neuron");
                String to_s = relon.getToS();

                // This lookup runs on every pass, including redoNeuron replays. A match rejects
                // the transaction on a first pass or a redoNeuron replay. A replay without
                // redoNeuron that finds a match carries on.
                Long existing_nid = Db.useDSLContext(ctx -> DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, relon.getToS(), Consts.NID_ANNDLE, Consts.NID_ANNE));
                if((fcr == null || fcr.redoNeuron()) || existing_nid == null) {
                        if (existing_nid != null) {
                            throw new AnneException.DupeNeuronInANNEWV("We already have this anndle neuron");
                        }
                }

                // AnndleHelper sets the price from the anndle text, and the amount above the base
                // price must cover it. For example, a price of 300 with extra_annies of 250 fails
                // here.
                AnndleHelper AB = new AnndleHelper(relon.getToS());
                if(extra_annies < AB.anndle_annies_price) {
                    throw new AnneException.AmountProblem("Cost of this anndle is " + AB.anndle_annies_price + " but you included only " + extra_annies);
                }
                boolean fund_paid = false;
                // The price must also reach the anndle fund. Each recipient entry is read as nid
                // then amount. Only the first entry naming NID_ANNDLE_FUND is checked, and if no
                // entry names the fund the transaction is rejected after the loop.
                for(List<Long> recipient : relon.getRecipients()) {
                    Long who_nid = recipient.get(0);
                    if(!who_nid.equals(Consts.NID_ANNDLE_FUND)) {
                        continue; // not the anndle fund
                    }

                    Long amt_annies = recipient.get(1);
                    // Long.compareTo gives -1 only when the paid amount is below the price. Paying
                    // exactly the price passes: a price of 300 and a payment of 300 compare as 0.
                    if(amt_annies.compareTo((long) AB.anndle_annies_price) == -1) {
                        throw new AnneException.AmountProblem("Cost of this anndle is " + AB.anndle_annies_price + " but you paid the fund only " + amt_annies);
                    }
                    fund_paid = true;
                    break;
                }
                if(!fund_paid) {
                    throw new AnneException.AmountProblem("Cost of this anndle is " + AB.anndle_annies_price + " but the anndle fund is not among the recipients");
                }

                NeuronAnndle anndle = new NeuronAnndle(to_s, senderNid, to_s, (byte) 7, transaction.getId());
                anndle.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;

                    // In this branch both the replay path and the first-pass path call the full
                    // validateTxStage. No record-taking variant is used for anndles.
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        nns = anndle.validateTxStage(txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = anndle.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }


                    // Here the maker relon is inserted before the outs and the nid are recorded.
                    // The else-if's fc and fcr tests always hold on a replay, because fcr is only
                    // ever set while fc is non-null.
                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, anndle.getNidEmulated());
                    }else if (fc != null && fcr != null){
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, anndle.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    if(bDOINGCHASE) {
                        setOuts(anndle.getOuts());
                    }
                    setNewNid(anndle.getNidEmulated());

                    if(fcr != null && fcr.redoAcct()) {
                        anndle.applyTxStage();
                    }

                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new anndle via txid " + txid);
                }

            } else if(Consts.NID_MAKE_ACTION.equals(reln)) {

                // Actions are looked up by text under NID_EC_ACTION. Like integers, a duplicate
                // redirects the transaction to the existing nid instead of failing it.
                String to_s = relon.getToS();
                logger.trace("make action neuron with text " + to_s);
                Long existing_nid=null;
                if (fcr == null || !fcr.redoNeuron()) {
                    existing_nid = Db.useDSLContext(ctx -> DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, relon.getToS(), Consts.NID_EC_ACTION, Consts.NID_ANNE));
                }
                if(existing_nid == null || fcr== null || fcr.redoNeuron()) {
                    if (existing_nid != null) {
                        NetworkParametersAnneBase.getInstance().scatLog("wasted new creation ec action (" + to_s + "), dupe " + existing_nid + " skipped.  Accepted TX.");
                        setNewNid(existing_nid);

                        if(fcr == null || !fcr.bMAKER_RELON_EXISTS) {
                            int existing_height = ANNE.getHeight() + 1;
                            if (fcr != null) {
                                existing_height = fcr.getHeight();
                            }
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, existing_nid, existing_height); // let's redir them to the existing nid
                        }

                        return;
                    }
                }

                NeuronAction act = new NeuronAction(to_s, senderNid, to_s, (byte) 7, transaction.getId());
                act.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        nns = act.validateTxStage_ACCT_BIPASS(fcr, txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = act.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }

                    if(bDOINGCHASE) {
                        setOuts(act.getOuts());
                    }
                    setNewNid(act.getNidEmulated());

                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, act.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS ) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, act.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    if(fcr != null && fcr.redoAcct()) {
                        act.applyTxStage();
                    }
                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new keyword via txid " + txid);
                }
            } else if(Consts.NID_MAKE_BOUNTY.equals(reln)) {



            } else if(Consts.NID_MAKE_DATE.equals(reln)) {
                // Dates are deduplicated through NeuronDate.getDateByString on the raw text, not
                // by the parent-and-owner lookup. A match redirects the transaction, as for
                // integers and actions.
                logger.trace("make date neuron");
                String to_s = relon.getToS();

                Long existing_nid = null;

                if (fcr == null || !fcr.redoNeuron()) {
                    existing_nid = Db.useDSLContext(ctx -> NeuronDate.getDateByString(ctx, to_s));
                }
                if(existing_nid == null || fcr == null || fcr.redoNeuron()) {
                    if (existing_nid != null) {
                        NetworkParametersAnneBase.getInstance().scatLog("wasted new creation make new date (" + to_s + "), dupe " + existing_nid + " skipped.  Accepted TX.");
                        setNewNid(existing_nid);

                        if(fcr == null || !fcr.bMAKER_RELON_EXISTS) {
                            int existing_height = ANNE.getHeight() + 1;
                            if (fcr != null) {
                                existing_height = fcr.getHeight();
                            }
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, existing_nid, existing_height); // let's redir them to the existing nid
                        }

                        return;
                    }
                }
                NeuronDate date = new NeuronDate(to_s, senderNid, to_s, (byte) 7, transaction.getId());
                date.setDoingChase(bDOINGCHASE);

                try {
                    Neuron.NEWNEURONSTATUS nns;
                    if(fc != null && fcr != null && fcr.redoNeuron()) {
                        nns = date.validateTxStage_ACCT_BIPASS(fcr, txid, transaction.getSenderId());
                        if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                            return;
                        }
                    }else{
                        if (fcr == null) {
                            nns = date.validateTxStage(txid, transaction.getSenderId());
                            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                                return;
                            }
                        }
                    }

                    if(bDOINGCHASE) {
                        setOuts(date.getOuts());
                    }
                    setNewNid(date.getNidEmulated());

                    if(fcr == null) {
                        DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, date.getNidEmulated());
                    }else{
                        if(!fcr.bMAKER_RELON_EXISTS) {
                            DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, date.getNidEmulated(), fcr.getHeight());
                        }
                    }

                    if(fcr != null && fcr.redoAcct()) {
                        date.applyTxStage();
                    }

                } catch (LegacyException e) { // this should never throw
                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new date via txid " + txid);
                }

            } else { // this should never happen, because we tested above
                // Any reln value not matched above ends here and is rejected as reserved. The
                // value is appended after a literal {} by plain concatenation, not by logger
                // substitution.
                logger.warn("unhandled make cmd");
                throw new AnneException.RESERVED_RELN("unhandled make cmd {} " + reln);
            }
        }
    }


    /**
     * Runs when the transaction is applied at a block height. It rebuilds the neuron kind named by
     * reln, applies its stage and stamps the height through updateHeightAtMining. A
     * ValidationException from any of these steps is printed and the method returns before
     * SteelYard runs, so the attached amount is not moved.
     */
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        try {
            // This local logger, named for NetworkParametersAnneBase, hides the class logger for
            // the rest of the try block.
            Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
            SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();
            Long reln = relon.getReln();

            if (Consts.NID_MAKE_INTEGER.equals(reln)) {
                // At apply time, integers are rebuilt from the numeric getToA value formatted as
                // an unsigned string. Inside one DSL context, the sender's sponsored-neuron count
                // is increased and the neuron's mining height is set.
                Long to_a = relon.getToA();
                String to_s = Conversions.getUnsignedString(to_a);
                Neuron numb = new NumberInteger(to_s, transaction.getSenderId(), to_s, (byte) 4, transaction.getId());
                numb.applyTxStage();
                Db.useDSLContext(ctx -> {
                    ANNEIDHelper.incrimentSponsoredNeurons(ctx,transaction.getSenderId(),height);
                    NeuronHelper.updateHeightAtMining(ctx, numb.getNidEmulated(),height);
                });

            } else if (Consts.NID_MAKE_ACTION.equals(reln)) {
                String to_s = relon.getToS();
                NeuronAction act = new NeuronAction(to_s, transaction.getSenderId(), to_s, (byte) 7, transaction.getId());
                act.applyTxStage();
                NeuronHelper.updateHeightAtMining(act.getNidEmulated(),height);
                // From the newcollab fix height on, senders other than ANNE also get a collab
                // height update. Its id is seeded from the txid followed by act; for example, txid
                // 42 gives the seed text 42act. Persons use per and corporations use corp in the
                // same way.
                if(THEFIXER.isFix(height, THEFIXER.newcollab)) {
                    if (!Consts.isANNE(transaction.getSenderId())) {
                        Long txid_emulated2 = Conversions.getSeededLongFromString(transaction.getId() + "act");
                        Collab3Helper.updateCollabBlockHeight(txid_emulated2,height);
                    }
                }
            } else if (Consts.NID_MAKE_IMG.equals(reln)) {
                String to_s = relon.getToS();
                NeuronImg img = new NeuronImg(to_s, transaction.getSenderId(), null, (byte) 11, transaction.getId());
                img.applyTxStage();
                NetworkParametersAnneBase.getInstance().AL1Log("updating img emulated nid:" + img.getNidEmulated() + " collab relon heights");
                NeuronHelper.updateHeightAtMining(img.getNidEmulated(),height);
            } else if (Consts.NID_MAKE_ACTIONEVENT.equals(reln)) {
                Long to_a = relon.getToA();
                NeuronActionEvent acte = new NeuronActionEvent("", transaction.getSenderId(), to_a, (byte) 1, transaction.getId());
                acte.applyTxStage();
                NeuronHelper.updateHeightAtMining(acte.getNidEmulated(),height);
            } else if (Consts.NID_MAKE_ANNDLE.equals(reln)) {
                String to_s = relon.getToS();
                NeuronAnndle anndle = new NeuronAnndle(to_s, transaction.getSenderId(), to_s, (byte) 7, transaction.getId());
                anndle.applyTxStage();
                NeuronHelper.updateHeightAtMining(anndle.getNidEmulated(),height);

            } else if (Consts.NID_MAKE_ANORG.equals(reln)) {
                String to_s = relon.getToS();
                NeuronAnorg anorg = new NeuronAnorg(to_s, transaction.getSenderId(), to_s, (byte) 7, transaction.getId());
                anorg.applyTxStage();
                NeuronHelper.updateHeightAtMining(anorg.getNidEmulated(),height);
            }  else if (Consts.NID_MAKE_PERSON.equals(reln)) {
                String to_s = relon.getToS();
                NeuronPerson person = new NeuronPerson(to_s, transaction.getSenderId(), null, (byte) 7, transaction.getId());
                person.applyTxStage();
                NeuronHelper.updateHeightAtMining(person.getNidEmulated(),height);
                if(THEFIXER.isFix(height, THEFIXER.newcollab)) {
                    if (!Consts.isANNE(transaction.getSenderId())) {
                        Long txid_emulated2 = Conversions.getSeededLongFromString(transaction.getId() + "per");
                        Collab3Helper.updateCollabBlockHeight(txid_emulated2,height);
                    }
                }
            } else if (Consts.NID_MAKE_COMPANY.equals(reln)) {
                String to_s = relon.getToS();
                NeuronCorporation corp = new NeuronCorporation(to_s, transaction.getSenderId(), to_s, (byte) 7, transaction.getId());
                corp.applyTxStage();
                NeuronHelper.updateHeightAtMining(corp.getNidEmulated(),height);
                if(THEFIXER.isFix(height, THEFIXER.newcollab)) {
                    if (!Consts.isANNE(transaction.getSenderId())) {
                        Long txid_emulated2 = Conversions.getSeededLongFromString(transaction.getId() + "corp");
                        Collab3Helper.updateCollabBlockHeight(txid_emulated2,height);
                    }
                }
            }  else if(Consts.NID_MAKE_BOUNTY.equals(reln)) {
                String name_string = relon.getToS();
                NeuronBounty bountyNeu = new NeuronBounty(name_string, transaction.getSenderId(), Consts.NID_BOUNTY, (byte) 7, transaction.getId());
                bountyNeu.applyTxStage();
                NeuronHelper.updateHeightAtMining(bountyNeu.getNidEmulated(),height);
            } else if(Consts.NID_MAKE_DATE.equals(reln)){
                String to_s = relon.getToS();
                NeuronDate date = new NeuronDate(to_s, transaction.getSenderId(), to_s, (byte) 7, transaction.getId());
                date.applyTxStage();
                // After the stage is applied, the date name is parsed and checkAndReserve_apply
                // runs. The sponsor count and the date's own mining height are then updated
                // together with the related nids in update_at_mining.
                String datestr = date.getName();
                date.parseDateString(datestr);
                date.checkAndReserve_apply();
                Db.useDSLContext(ctx -> {
                    ANNEIDHelper.incrimentSponsoredNeurons(ctx,transaction.getSenderId(),height);
                    NeuronHelper.updateHeightAtMining(ctx,date.getNidEmulated(),height);
                    // Only list sizes one to four are handled, and each listed nid gets this
                    // block's height in list order. An empty list, or one longer than four, stamps
                    // none of them.
                    if(date.update_at_mining.size() == 4) {
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(0),height);
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(1),height);
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(2),height);
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(3),height);
                    }else if(date.update_at_mining.size() == 3) {
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(0),height);
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(1),height);
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(2),height);
                    }else if(date.update_at_mining.size() == 2) {
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(0),height);
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(1),height);
                    }else if(date.update_at_mining.size() == 1) {
                        NeuronHelper.updateHeightAtMining(ctx,date.update_at_mining.get(0),height);
                    }
                });
            } else {
                logger.trace("(handleMakeGlobal_validateStage) unhandled make cmd");
                throw new AnneException.RESERVED_RELN("unhandled make cmd {} " + reln);
            }
            // When ANNE is the sender, the neuron's nid is derived again from the transaction id.
            // If a stored neuron exists under it, ANNELearnings records it together with its
            // ntype.
            if(Consts.isANNE(senderAccount.getId())) {
                Db.useDSLContext(ctx -> {
                    Long asset_nid = Conversions.getSeededLongFromAnotherLong(transaction.getId()); // nid derived from the creating transaction id
                    NeuronsRecord n1 = DBHelper.getNeuron(asset_nid);
                    if(n1 != null) {
                        ANNELearnings.learnFromNewANNENeuron(ctx, transaction.getId(), asset_nid, n1.getNtype());
                    }
                });
            }
        }catch(LegacyException.ValidationException e) {
            e.printStackTrace();
            return;
        }

        // Funds move only after the neuron work has finished without a ValidationException. The
        // attachment is read again here because relon is declared inside the try block.
        SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
        SteelYard.moveSelfRelonFunds(attachment, transaction.getAmountNQT());
    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        // Byte parsing hands the buffer and transaction version to SelfRelonAttachment together
        // with INSTANCE.
        return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        // JSON counterpart of the byte parser, which ties the attachment to the same INSTANCE.
        return new SelfRelonAttachment(attachmentData, INSTANCE);
    }

}
