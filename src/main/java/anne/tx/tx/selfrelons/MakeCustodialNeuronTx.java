/*
 * Validates and applies the self-relon transaction that asks a custodial node to create a new
 * class or instance neuron for the sender. validateAttachment runs fee, balance, dimension,
 * relation and target-class checks. For a signed, not yet stored transaction it records the relon
 * at validation time. Then, only on a node whose account is listed among the recipients with
 * enough payment, it generates the new neuron's seed locally and publishes its public key and nid
 * as extras. validateAttachmentUseExtras and validateAttachmentChase wrap the same validation to
 * read back extras or outputs, and applyAttachment only moves the attached funds.
 */
package anne.tx.tx.selfrelons;

import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.PDN;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.CustodialTools;
import anne.utils.DBHelper;
import anne.utils.SpecialPropHandler;
import anne.utils.SteelYard;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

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

public class MakeCustodialNeuronTx extends SelfRelonTx {

    /**
     * Both parseAttachment overloads bind new attachments to this shared object, so extraJson set
     * on it is seen by every thread that validates through INSTANCE; the accessors and
     * validateAttachmentUseExtras lock on the object.
     */
    public static final TransactionType INSTANCE = new MakeCustodialNeuronTx();
    public static final byte MAKECUSTODIAL_SUBTYPE = 13;

    /**
     * Property keys of the extras JSON built at the end of validateAttachment: the new neuron's
     * hex public key and its unsigned nid string.
     */
    public static String NEW_PUB_KEY = "new_pub_key";
    public static String NEW_NID = "new_nid";

    /**
     * Public key and nid of the new custodial neuron, set during validation on the custodial node
     */
    public JsonObject extraJson = null;

    @Override
    public synchronized void setExtras(JsonObject ej) { extraJson = ej; }
    @Override
    public synchronized JsonObject getExtras() { return extraJson; }


    private static final Logger logger = LoggerFactory.getLogger(MakeCustodialNeuronTx.class);

    /**
     * Sets the inherited chase flag before validating and returns passthruOuts; validateAttachment
     * here never writes outputs, so the result is whatever passthruOuts already holds.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }


    /**
     * Clears extraJson, validates, and returns whatever validation left behind: the new key and
     * nid when this node is the paid custodian, otherwise null. Holding the lock across all three
     * steps keeps another thread's setExtras from landing between the clear and the read;
     * setExtras re-entering the same lock is allowed.
     */
    public JsonObject validateAttachmentUseExtras(Transaction transaction) throws LegacyException.ValidationException {
        synchronized (this) {
            extraJson = null;
            validateAttachment(transaction);
            return extraJson;
        }

    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {


        // Both parseAttachment overloads build a SelfRelonAttachment, so this cast holds for
        // parsed transactions of this type.
        SelfRelonAttachment selfRelon = (SelfRelonAttachment) transaction.getAttachment();

        // reject on no funds

        long senderNid = TheMother.getSender(transaction);
        // A zero sender nid is rejected as redlisted before any account lookup.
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
        byte to_type = selfRelon.getToType();

        // Uses the custodial fee constant as the node fee; a non-null result is the exception to
        // throw.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, Consts.ANNNIES_CUSTODIAL, to_type);
        if (invalid != null) { throw invalid; }


        byte type = selfRelon.getType();
        // Only dimension 7, the system-message dimension named in the error, is accepted.
        if (type != 7) {
            throw new AnneException.WrongRelonDimension("Only SYS msg dimension here");
        }


        long reln = selfRelon.getReln();
        String to = selfRelon.getTo();
        Long to_class_nid = selfRelon.getToA();
        // A second reading of the target nid, converted from the to string, used only to
        // cross-check getToA.
        Long audit_nid = Conversions.getSignedLong(to);

        if (!to_class_nid.equals(audit_nid)) {
            // only logged, validation continues
            logger.info("HUGE PROBLEM -- to nid from getToA is not equal to signed to string conversion");
            logger.info("to_class_nid:" + to_class_nid.toString() + " audit from to str " + audit_nid.toString());
        }


        // The relation must be class or instance; it later decides whether the new neuron gets
        // ntype 0 or 1.
        if ((reln != Consts.NID_CLASS) && (reln != Consts.NID_INST)) {
            throw new AnneException.MalformedRelon("must only be reln class/inst here.");
        }

        if ("".equals(to)) {
            throw new AnneException.MalformedRelon("TO must be set");
        }

        if ((reln != Consts.NID_CLASS) && (reln != Consts.NID_INST)) {
            throw new AnneException.InvalidChildReln("custodial TX error"); // can we ever get to here? allowed are blocked above
        }


        // PDN, identity and reserved classes are refused in this order, so the first matching
        // check chooses the message.
        if (PDN.IsPDN_class(to_class_nid)) {
            throw new AnneException.CustodialError("No custodial PDNS.");
        }

        if (Consts.IsIdentity_class(to_class_nid)) {
            throw new AnneException.CustodialError("No custodial identity neurons.");
        }

        if (SpecialPropHandler.isReservedClass(to_class_nid)) {
            throw new AnneException.CustodialError("Can't use makeCustodialNeuron for this class of neuron.");
        }

        // Unsigned transactions stop after the rule checks; storing the relon and creating the
        // neuron happen only once a signature exists.
        if (transaction.getSignature() != null) {

            long txid = transaction.getId();
            // A stored transaction id means this transaction was validated before, so the method
            // returns without a second insert or a second neuron.
            if (DBHelper.txidExists(txid)) {
                return;
            }

            Long audit_to_a = selfRelon.getToA();
            logger.info("audit to a after sign and reparse of bytes " + audit_to_a.toString());

            // insert narr at validate to prevent replays
            Db.useDSLContext(ctx -> {
                // The insert runs on every node, before the recipient check, so nodes that are not
                // the custodian still record the relon.
                DBHelper.insertRelon_at_VALIDATE(ctx, selfRelon, transaction);
            });

            // continue only if this node is one of the relon recipients.
            // each recipient entry is [nid of custodian, annies paid to it]
            Collection<List<Long>> relon_recipients = selfRelon.getRecipients();
            Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();
            Boolean isOurs = false;
            if (node_nid == null) {
                logger.info("no node_nid set, can do nothing more here..");
                return;
            }
            long ourAnnies = 0;
            // Looks for this node's nid among the recipients. The break stops at the first match,
            // so ourAnnies holds that single entry's amount. Example: recipients [[5, 300], [node,
            // 1000]] give isOurs true and ourAnnies 1000.
            for (List<Long> recipient : relon_recipients) {
                long recip = recipient.get(0);
                long annies =  recipient.get(1);
                if (recip == node_nid) {
                    isOurs = true;
                    ourAnnies += annies;
                    break;
                }
            }

            if (!isOurs) {
                logger.info("not our custdial, do nothing more on this annode here.");
                return;
            }

            // A payment below the custodial node minimum makes this node reject the transaction.
            if (ourAnnies < Consts.ANNIES_CUSTODIAL_NEURON_NODE.intValue()) {
                throw new AnneException.CustodialError("Underpyament " + ourAnnies + " for custodial node (sb) " + Consts.ANNIES_CUSTODIAL_NEURON_NODE + ". Reject TX.");
            }


            // this node is the custodian: make the new neuron locally
            Byte ntype = null;
            // ntype 0 for a class relation, 1 for an instance; the relation check above ensures
            // one branch matches, so ntype is never null here.
            if (reln == Consts.NID_CLASS) {
                ntype = (byte) 0;
            } else if (reln == Consts.NID_INST) {
                ntype = (byte) 1;
            }

            // The helper returns a seed passphrase; the address, signed nid and public key below
            // are all derived from that one seed.
            String seed = CustodialTools.makeNewCustodialLOCALNODEONLY(to_class_nid, senderNid, ntype, reln);

            AnneCrypto crypto = AnneCrypto.getInstance();
            AnneAddress address = crypto.getAddressFromPassphrase(seed);
            Long new_custodial_nid = Conversions.getSignedLong(address.getID());
            byte [] pubkeyBytes = crypto.getPublicKey(seed);
            String pubKeyString = Convert.toHexString(pubkeyBytes);


            JsonObject extras = new JsonObject();
            extras.addProperty(NEW_PUB_KEY, pubKeyString);
            // The nid is stored as an unsigned decimal string and the key as hex text.
            extras.addProperty(NEW_NID, Convert.toUnsignedLong(new_custodial_nid));



            // Published through setExtras so validateAttachmentUseExtras can return them; each
            // early return above leaves extras unset.
            setExtras(extras);

        }

    }


    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
        // Applying only moves the attached funds; the neuron is created during validation on the
        // custodian node.
        SteelYard.moveSelfRelonFunds(attachment, transaction.getAmountNQT());
    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(attachmentData, INSTANCE);
    }

    @Override
    public boolean mustProvideRecipient() {
        // No separate recipient is required or carried; the custodian recipients travel inside the
        // attachment.
        return hasRecipient();
    }

    @Override
    public boolean hasRecipient() {
        return false;
    }

    @Override
    public byte getSubtype() {
        return MAKECUSTODIAL_SUBTYPE;
    }

    @Override
    public String getDescription() { return "ANNE new Custodial TX"; }

    @Override
    public TransactionType.Fee getBaselineFee(int height) {
        return new TransactionType.Fee(100, 0);
    }
}
