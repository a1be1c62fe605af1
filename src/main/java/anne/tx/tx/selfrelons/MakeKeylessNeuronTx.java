/*
 * Validates and applies the self-relon transaction that creates a keyless neuron under an existing
 * parent class. validateAttachment first runs checks that apply to every call: dimension, sender,
 * class restrictions gated by fork heights, fees and relon form. For signed transactions it then
 * skips ones already stored, unless a revalidation record from fc selects a repair pass. It builds
 * a NeuronKeylessClass whose owner and creation call depend on the parent class, stores the maker
 * relon, and records the new nid. validateAttachmentReturnNid and validateAttachmentChase reuse
 * this path to return the nid or the outputs, and applyAttachment moves funds and rebuilds the
 * neuron at the mined height.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronDate;
import anne.neurons.NeuronKeylessClass;
import anne.neurons.PDN;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.FC_REVALIDATE;
import anne.utils.NeuronHelper;
import anne.utils.SpecialPropHandler;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction to create a keyless neuron (class or instance)
 *
 **/

public class MakeKeylessNeuronTx extends SelfRelonTx {

    /**
     * Both parseAttachment overloads bind new attachments to this shared object.
     */
    public static final TransactionType INSTANCE = new MakeKeylessNeuronTx();

    public static final byte KEYLESSCLASS_TX_SUBTYPE = 3;

    private static final Logger logger = LoggerFactory.getLogger(MakeKeylessNeuronTx.class);

    @Override
    public byte getSubtype() {
        return KEYLESSCLASS_TX_SUBTYPE;
    }


    @Override
    public String getDescription() {
        return "Keyless Neuron";
    }


    /**
     * Seeds newNid from the transaction id before validating, so the caller gets that seeded value
     * back when validation returns early for an unsigned or already stored transaction. A full run
     * overwrites it with the neuron's emulated nid.
     */
    @Override
    public Long validateAttachmentReturnNid(Transaction transaction) throws LegacyException.ValidationException {
        setNewNid(Conversions.getSeededLongFromAnotherLong(transaction.getId()));
        validateAttachment(transaction);
        return getNewNid();
    }


    /**
     * Setting the chase flag makes validation generate the neuron's outputs, or a dummy one, and
     * hand them to setOuts before passthruOuts is returned.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }


    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {


        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();
        byte type = relon.getType();

        // Here the dimension is checked before the sender lookup.
        if (type != 7) {
            throw new AnneException.WrongRelonDimension("neuron creation requests must be in the TYPE_SYS_MSG dimension!");
        }


        long senderNid = TheMother.getSender(transaction);
        if (senderNid == 0) {
            throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
        }

        // reject on no funds
        Account senderAccount = Account.getAccount(senderNid);
        if (senderAccount == null) {
            throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
        }

        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT = transaction.getAmountNQT();
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = relon.getToType();
        String to = relon.getTo();
        long reln = relon.getReln();

        // Default node fee for a keyless neuron; a PDN target replaces it below, before the fee
        // check runs.
        int node_fee = Consts.ANNNIES_KEYLESS;

        // The rule checks use the parent nid converted from the to string, while the signed path
        // later builds the neuron from getToA.
        Long to_class_nid = Conversions.getSignedLong(to);

        int height = ANNE.getHeight();
        // After the annebrickonly fork height only ANNE may target the brick-point class; before
        // that height any sender may.
        if (THEFIXER.isFix(height, THEFIXER.annebrickonly)  && to_class_nid.equals(Consts.NID_ANNODE_BRICK_POINT)) {
            if (!Consts.isANNE(senderNid)) {
                throw new AnneException.RESERVED_RELN("only ANNE can broadcast a brick point.");
            }

        }

        // Only the first matching branch runs. PDN classes need PDNs active and an instance
        // relation, and they change the fee. Identity and reserved classes are refused. After the
        // newcollab fork, non-ANNE senders cannot make img, vid, file or audio neurons here. ASDF
        // needs ASDFs active.
        if (PDN.IsPDN_class(to_class_nid)) {
            if (!NetworkParametersAnneBase.getInstance().getTheMother().isPDNSactive()){
                throw new AnneException.TXTYPE_NOT_ACTIVE("PDNs");
            }
            
            // Example: with a PDN node amount of 500 and a keyless target amount of 100, the fee
            // checked below is 400.
            node_fee = Consts.ANNIES_PDN_NODE.intValue() - Consts.ANNIES_KEYLESS_NEURON_TO.intValue();
            if (reln != Consts.NID_INST) {
                throw new AnneException.RESERVED_RELN("PDN must be an inst of a valid PDN class.  Your request was not for an inst.");
            }
        } else if (Consts.IsIdentity_class(to_class_nid)) {
            // Can't make keyless identity classes
            throw new AnneException.GenProtocolRuleBreak("Identity classes cannot be keyless.");
        } else if (SpecialPropHandler.isReservedClass(to_class_nid)) {
            throw new AnneException.RESERVED_RELN("The " + to_class_nid + " class is only created by annodes.");


        } else if (!Consts.isANNE(senderNid) && to_class_nid.equals(Consts.NID_IMG) && THEFIXER.isFix(height,THEFIXER.newcollab)) {
                throw new AnneException.GenProtocolRuleBreak("Make new imgs with the MakeGlobalTx in ANNE's worldivew.");
        } else if (!Consts.isANNE(senderNid) && to_class_nid.equals(Consts.NID_VID) && THEFIXER.isFix(height,THEFIXER.newcollab)) {
            throw new AnneException.GenProtocolRuleBreak("Make new vids with the MakeGlobalTx in ANNE's worldivew.");
        } else if (!Consts.isANNE(senderNid) && to_class_nid.equals(Consts.NID_FILE) && THEFIXER.isFix(height,THEFIXER.newcollab)) {
            throw new AnneException.GenProtocolRuleBreak("Make new files with the MakeGlobalTx in ANNE's worldivew.");
        } else if (!Consts.isANNE(senderNid) && to_class_nid.equals(Consts.NID_AUDIO) && THEFIXER.isFix(height,THEFIXER.newcollab)) {
            throw new AnneException.GenProtocolRuleBreak("Make new audio files with the MakeGlobalTx in ANNE's worldivew.");
        } else if (to_class_nid.equals(Consts.NID_ASDF) && !NetworkParametersAnneBase.getInstance().getTheMother().isASDFactive()){
            throw new AnneException.TXTYPE_NOT_ACTIVE("ASDFs");
        }

        // Runs after the class branch, so a PDN target is checked against its adjusted node fee.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, node_fee, to_type);
        if (invalid != null) { throw invalid; }


        // Checks that type, relation, to-type and to fit together as a relon; a non-null result is
        // thrown.
        AnneException malformed = ANNEValidation.validateRelonConformity(type, reln, to_type, to);
        if ( malformed != null) { throw malformed; }


        // fcr stays null unless fc.isRevalidateHack returns a record for this id; a non-null
        // record selects the neuronfixer creation calls and the height-stamped relon insert below.
        FC_REVALIDATE fcr = null;
        if (transaction.getSignature() != null) {

            long txid = transaction.getId();
            // With no revalidation record, a stored txid ends validation. A record already marked
            // revalidated also ends it. Otherwise the record is marked, so any later pass with the
            // same record returns early.
            if (fc != null) {
                fcr = fc.isRevalidateHack(txid);
                if (fcr == null) {
                    if (DBHelper.txidExists(txid)) {
                        return;
                    }
                }
                if ((fcr != null) && (fcr.isRevalidated())) {
                    return;
                }
                if (fcr != null) {
                    fcr.setRevalidated();
                }
            } else {
                if (DBHelper.txidExists(txid)) {
                    return;
                }
            }


            // The parent, taken from the to string, must already be a stored nid before any neuron
            // is built.
            if (!DBHelper.nidExists(to_class_nid)) {
                logger.warn("The Parent class must already exist when creating keyless classes." + Convert.toUnsignedLong(transaction.getId()));
                throw new AnneException.UnknownNeuron("Parent class " + to_class_nid + " must exist to create a keyless neuron");
            }

            if (!(Consts.NID_CLASS.equals(reln) || Consts.NID_INST.equals(reln) )) {
                throw new AnneException.RESERVED_RELN("Keyless neurons must have RELN of INST or CLASS.");
            }


            // From here the neuron's parent is taken from getToA, not from the to string.
            Long class_parent_nid = relon.getToA();

            // After the dupe_datepart fork, a monthyear neuron is refused when a record with the
            // same text and a transaction id already exists in ANNE's worldview; a matching record
            // without a transaction id lets it through.
            if (THEFIXER.isFix(height, THEFIXER.dupe_datepart)) {

                if (class_parent_nid.equals(NeuronDate.monthyear_nid)) {
                    // reject a monthyear neuron that already exists in ANNE's worldview
                    NarrRecord rr = DBHelper.getNarrByTextAndBe(NeuronDate.monthyear_nid,to,Consts.NID_ANNE);
                    if (rr != null) {
                        if (rr.getTransactionId() != null) {
                            throw new AnneException.DupeNeuronInANNEWV("We already have this monthyear neuron");

                        }
                    }
                }
            }

            // getNidEmulated on this object supplies the nid used for the relon insert, the log,
            // the outputs and setNewNid below.
            NeuronKeylessClass keylessClass = new NeuronKeylessClass("", null, "", (byte) 7, transaction.getId(), class_parent_nid);
            keylessClass.setDoingChase(bDOINGCHASE);
            keylessClass.setParent(class_parent_nid);
            if (Consts.NID_CLASS.equals(reln)) {
                keylessClass.setNType((byte) 0);
            } else {
                keylessClass.setNType((byte) 1);
            }

            // Numestone neurons are owned by ANNE and sponsored by the sender. On normal
            // validation the sellable creation runs inside a database context. The lambda cannot
            // throw the checked exception, so it keeps it in a one-element array and rethrows it
            // after the block.
            if (Consts2.NID_NUMESTONE.equals(class_parent_nid)) {
                NetworkParametersAnneBase.getInstance().numinerLog("making new numestone neuron nid " + keylessClass.getNidEmulatedString() + " " + keylessClass.getNidEmulated());
                keylessClass.setOwnedBy(Consts.NID_ANNE);
                keylessClass.setSponsoredBy(transaction.getSenderId());
                try {

                    if (fcr == null) {

                        final LegacyException.NotCurrentlyValidException[] failure = new LegacyException.NotCurrentlyValidException[1];
                        Db.useDSLContext(ctx -> {
                            try {
                                keylessClass.setName("numestone");
                                keylessClass.makekeyless_sellable_atValidate(ctx, txid, (byte) 7);
                            } catch (LegacyException.NotCurrentlyValidException e1) {
                                e1.printStackTrace();
                                failure[0] = e1;
                            }
                        });
                        if (failure[0] != null) {
                            throw failure[0];
                        }
                    } else if (fcr != null) {
                        // In a repair pass the neuron is rebuilt only when the record asks for it.
                        if (fcr.redoNeuron()) {
                            keylessClass.setName("numestone");
                            keylessClass.makekeyless_runtime_neuronfixer_sellable(fcr, txid, (byte) 7);
                        }
                    }
                } catch (LegacyException e) {

                    e.printStackTrace();
                    throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new class neuron");
                }
            } else {
                // After the newcollab fork, ownership splits. When the parent class is off the
                // collab whitelist and the sender is not ANNE, the sender owns the neuron and byte
                // 9 is passed. Otherwise ANNE owns it, the sender sponsors it, and byte 5 is
                // passed.
                if (THEFIXER.isFix(height, THEFIXER.newcollab)) {


                    TheMother mother = NetworkParametersAnneBase.getInstance().getTheMother();

                    if ((!mother.whitelistedCollabClass(class_parent_nid)) && (!Consts.isANNE(transaction.getSenderId()))) {
                        System.out.println(" THIS WILL BE AN ORIGIN_NODE_KEYLESS_WORLDVIEW NEURON");

                        keylessClass.setOwnedBy(transaction.getSenderId());
                        try {
                            if (fcr == null) {
                                keylessClass.makekeyless_runtime_atValidate(transaction, txid, (byte) 9, false);
                            } else if (fcr != null) {
                                if (fcr.redoNeuron()) {
                                    keylessClass.makekeyless_runtime_neuronfixer(transaction, fcr, txid, (byte) 9, false);
                                }
                            }
                        } catch (LegacyException e) {
                            e.printStackTrace();
                            throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new class neuron");
                        }
                    } else {
                        keylessClass.setOwnedBy(Consts.NID_ANNE);

                        keylessClass.setSponsoredBy(transaction.getSenderId());
                        try {
                            Boolean BANNEVW_DIRECT_BIPASS = false;
                            // Only ASDF parents set the bypass flag passed to the creation call.
                            if (class_parent_nid.equals(Consts.NID_ASDF)) {
                                BANNEVW_DIRECT_BIPASS = true;
                            }

                            if (fcr == null) {
                                keylessClass.makekeyless_runtime_atValidate(transaction, txid, (byte) 5, BANNEVW_DIRECT_BIPASS);
                            } else if (fcr != null) {
                                if (fcr.redoNeuron()) {
                                    keylessClass.makekeyless_runtime_neuronfixer(transaction, fcr, txid, (byte) 5, BANNEVW_DIRECT_BIPASS);
                                }
                            }
                        } catch (LegacyException e) {
                            e.printStackTrace();
                            throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new class neuron");
                        }
                    }
                } else {
                    // Path for heights before the newcollab fork: above height 326330 reaching it
                    // is treated as an error; otherwise the sender owns the neuron.
                    if (height > 326330) {
                        NetworkParametersAnneBase.getInstance().scatLog ("THIS ISN'T POSSIBLE TO GET HERE");
                        throw new AnneException.MUST_REGEN_NEURON("FIX POINT BROKEN?  THIS CODE SHOULD NOT RUN AFTER height 326330");
                    }
                    keylessClass.setOwnedBy(transaction.getSenderId());

                    try {
                        if (fcr == null) {
                            keylessClass.makekeyless_runtime_atValidate(transaction, txid, (byte) 5, false);
                        } else if (fcr != null) {
                            if (fcr.redoNeuron()) {
                                keylessClass.makekeyless_runtime_neuronfixer(transaction, fcr, txid, (byte) 5, false);
                            }
                        }
                    } catch (LegacyException e) {
                        e.printStackTrace();
                        throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new class neuron");
                    }
                }
            }
            // Stores the maker relon tied to the new nid. A repair pass stores it at the record's
            // height, and skips it when the record says it already exists.
            if (fcr == null) {
                DBHelper.insertRelon_at_VALIDATE_makehijack(relon, transaction, keylessClass.getNidEmulated());
            } else {
                if (!fcr.bMAKER_RELON_EXISTS) {
                    DBHelper.insertRelon_at_VALIDATE_makehijack_WITH_H(relon, transaction, keylessClass.getNidEmulated(), fcr.getHeight());
                }
            }
            NetworkParametersAnneBase.getInstance().AL1Log("made new keyless neuron " + keylessClass.getNidEmulated().toString() + " of class: " + class_parent_nid + " successful, txid: " + Convert.toUnsignedLong(transaction.getId()));

            // Outputs are generated and handed to setOuts before newNid is set; a dummy output is
            // made on the neuron at the end only when none were generated.
            if (bDOINGCHASE) {
                keylessClass.genOuts(keylessClass.getNidEmulated());
                setOuts(keylessClass.getOuts());
            }

            setNewNid(keylessClass.getNidEmulated());

            // A repair pass reruns the account stage only when the record asks for it; in normal
            // validation that stage runs in applyAttachment.
            if (fcr != null) {
                if (fcr.redoAcct()) {
                    keylessClass.applyTxStage();
                }
            }
            if (bDOINGCHASE) {
                if (keylessClass.noOuts()) {
                    keylessClass.makeDummyOut(keylessClass.getNidEmulated());
                }
            }


        }

    }


    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {

        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();
        SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
        SteelYard.moveSelfRelonFunds(attachment, transaction.getAmountNQT());
        //create the neuron narr record.

        Long to_a = relon.getToA();

        // Rebuilt from the transaction id and the getToA parent with no owner or sponsor set, so
        // the id, parent, ntype and, for numestone, the name are what feed the apply stage.
        NeuronKeylessClass keylessClass = new NeuronKeylessClass("", null, "", (byte) 7, transaction.getId(), to_a);
        keylessClass.setParent(to_a);

        if (Consts.NID_CLASS.equals(relon.getReln())) {
            keylessClass.setNType((byte) 0);
        } else {
            keylessClass.setNType((byte) 1);
        }

        // Numestone neurons also get their name and setNewEmulated from the transaction id before
        // the apply stage.
        if (Consts2.NID_NUMESTONE.equals(to_a)) {
            NetworkParametersAnneBase.getInstance().numinerLog("making new numestone neuron nid " + keylessClass.getNidEmulatedString() + " " + keylessClass.getNidEmulated());
            keylessClass.setName("numestone");
            keylessClass.setNewEmulated(transaction.getId());
        }


        try {
            // Order: apply stage, then the mined height is recorded on the neuron, then after
            // newcollab the collab height for non-ANNE senders. A NotValidException only prints
            // its stack trace and does not stop the apply.
            keylessClass.applyTxStage();
            NeuronHelper.updateHeightAtMining(keylessClass.getNidEmulated(), height);
            if (THEFIXER.isFix(height,THEFIXER.newcollab)) {
                if (!Consts.isANNE(transaction.getSenderId())) {
                    Collab3Helper.updateCollabBlockHeightAtMiningByNid(keylessClass.getNidEmulated(), height);
                }
            }
        } catch (LegacyException.NotValidException e) {
            e.printStackTrace();


        }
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
