/*
 * Validates and applies collab-request child-relation transactions, which use subtype 1.
 * validateAttachment checks the current chain height against the newcollab fix and then runs
 * either the older rule set or validateAttachment2. Both paths check the sender, reserved relns,
 * the target and the dimension. They stop early for unsigned or already-recorded transactions,
 * then audit fees and recipients and act on the governor's action code: reject, delegate through
 * validateStageHandleChildRelon, or insert a collab row. The entry points set the inherited
 * bDOINGCHASE and fc fields on the shared INSTANCE before validation reads them. applyAttachment
 * later stamps the block height on the stored collab row and moves the funds.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEIDCACHE;
import anne.utils.ANNEValidation;
import anne.utils.Collab3Helper;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.Fromception;
import anne.utils.LnotHelper;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheGovenor2;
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
import java.util.Objects;

public class CollabReqTx extends ChildRelonTx {
    /**
     * Single shared instance; both parseAttachment overloads hand it to ChildRelonAttachment, so
     * every parsed attachment refers back to this type.
     */
    public static final TransactionType INSTANCE = new CollabReqTx();
    public static final byte COLLAB_REQ_SUBTYPE = 1;

    /**
     * Sets the inherited bDOINGCHASE flag, runs the normal validation and returns the inherited
     * passthruOuts collection. The flag is not cleared here, so it stays set on INSTANCE after the
     * call returns.
     */
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment( transaction ) ;
        return passthruOuts ;
    }
    /**
     * Stores fc on the shared instance before validating. When fc.bFORGER_RUN is true, validation
     * returns before any collab row is inserted, and the stored value is still there for later
     * calls.
     */
    public void validateWithFromception(Transaction transaction, Fromception fc) throws LegacyException.ValidationException {
        this.fc = fc ;
        validateAttachment( transaction ) ;
    }
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {


        // Uses the node's current height rather than the transaction's height, so the same
        // transaction can take different paths depending on when it is validated.
        int h = ANNE.getHeight();
        if (THEFIXER.isFix(h, THEFIXER.newcollab)) {

            validateAttachment2(transaction);
        }
        else {

        // The cast holds because both parseAttachment overloads build a ChildRelonAttachment.
        ChildRelonAttachment collabRelon = (ChildRelonAttachment) transaction.getAttachment();

        // A zero sender id is rejected before the account lookup.
        long senderNid = TheMother.getSender( transaction ) ;
            if ( senderNid == 0 )
                throw new AnneException.REDLIST( "redisted nid " + Conversions.getUnsignedString( senderNid ) );

            Account senderAccount = Account.getAccount( senderNid ) ;

            if ( Objects.isNull( senderAccount ) )
                throw new AnneException.UnknownNeuron(
                    "sender " + senderNid + " is an unknown neuron");

        // All attachment and balance values are read once up front and reused by the checks below.
        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT = transaction.getAmountNQT();
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = collabRelon.getToType();
        long from_nid = collabRelon.getFrom() ;
        byte   type = collabRelon.getType() ;
        long   reln = collabRelon.getReln();
        String to = collabRelon.getTo();

        // Rejects reserved combinations of reln, type, target type and target, then relns reserved
        // on their own.
        if ( Consts.avoidBes( reln, type, to_type, to ) )
            throw new AnneException.RESERVED_RELN("This is a reserved relon reln + toA combo in ANNE and cannot be broadcast in a ChildRelonTx.");

        if ( Consts.badChildTxReln( reln ) )
            throw new AnneException.RESERVED_RELN
                ("This is a reserved relon reln in ANNE and cannot be broadcast in a CollabReqTx.");

            if ( Objects.equals( to , "" ))
                throw new AnneException.MalformedRelon( "TO must be set" ) ;

        // Only dimensions that TheGovenor marks as collabable may be requested.
        if ( ! TheGovenor.isCollabDimension( type ) )
            throw new AnneException.WrongRelonDimension( "This dimension is not collabable" ) ;

            // Everything above needs no database state. An unsigned transaction gets only those
            // checks, and the database-dependent checks below run only once a signature exists.
            if (transaction.getSignature() == null )
                return ; // we've done all we can do now

            // The transaction id is looked up in the collab table and then in the transaction
            // table. A hit in either means this transaction was already handled, so all later
            // checks and side effects are skipped.
            Long txid = transaction.getId();
            Boolean bEXIST = Db.useDSLContext(ctx -> {

                if (CollabHelper.collab_txidExists(ctx, txid))
                    return true;

                if (DBHelper.txidExists(ctx, txid))
                    return true;

                return false;
            });

            if (bEXIST) {
                // ok so we already put this in the collab table, must be a re-run
                return;
            }
            else {

                // A target type of 1 passes the numeric target getToA to the audit, and any other
                // type passes null. An empty audit string means the audit passed.
                if ( to_type == 1 ) {
                    Long to_a =  collabRelon.getToA();

                    String badAudit = CollabHelper.auditANNECollab(from_nid, reln, to_a) ;
                        if ( badAudit.length() > 0)
                            throw new AnneException.CollabError( badAudit ) ;

                } else {
                    String badAudit = CollabHelper.auditANNECollab(from_nid, reln, null);

                        if (badAudit.length() > 0)
                            throw new AnneException.CollabError( badAudit ) ;

                }

                // The required amount is ANNIES_CHILD_RELON plus ANNIES_COLLAB_ANDY, both
                // converted with intValue and summed before the check. A non-null result is the
                // exception to throw.
                AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid,
                    Consts.ANNIES_CHILD_RELON.intValue() + Consts.ANNIES_COLLAB_ANDY.intValue() ,
                    to_type);

                if (invalid != null) {
                    throw invalid;
                }
                // Builds the recipient list this relation should carry, so it can be compared with
                // what the attachment declares.
                Collection<Map.Entry<String, Long>> recipients_manual_audit =
                    PayDataTools.setRelonRecipients(senderNid, type, reln, to_type, to, "child");

                TheGovenor govenor = TheGovenor.governChildRelonReq(from_nid, reln, senderNid);
                Byte action = govenor.action ;

                Collection<List<Long>> relon_recipients = collabRelon.getRecipients() ;

                // The from nid is added with the ANNIES_COLLAB_ANDY amount before the comparison,
                // so the attachment must list that payment too.
                PayDataTools.addRecipient( recipients_manual_audit , from_nid, Consts.ANNIES_COLLAB_ANDY.intValue() ) ;


                // A non-null result describes the mismatch between the expected and the declared
                // recipients.
                String bad = PayDataTools.auditRecipientsEqual( txid , recipients_manual_audit, relon_recipients) ;
                    if ( bad != null )
                        throw new AnneException.WrongNeuronFeeRecipient
                            ( bad ) ;


                // Conformity is checked with the value 3 and false, together with the
                // transaction's own height. A null result means the relation conforms.
                AnneException malformed = ANNEValidation.validateRelonConformityWFrom(txid, senderNid, from_nid, type, reln, to_type, to,
                    (byte) 3,
                    false, transaction.getHeight(), "CollabReqTx validateAttachment");
                if (malformed != null)
                    throw malformed;

                    // The governor's action picks the outcome. AUTOREJECT and NO_COLLAB_RIGHTS
                    // both fail with the same message, and the two delegate actions hand off to
                    // validateStageHandleChildRelon and return.
                    if ( action == TheGovenor.COLLAB_REQ_AUTOREJECT )
                        throw new AnneException.CollabError( "you cannot collab on this from nid" ) ;
                    else if ( action == TheGovenor.COLLAB_REQ_NO_COLLAB_RIGHTS ) {
                        throw new AnneException.CollabError( "you cannot collab on this from nid" ) ;
                    } else if ( action == TheGovenor.DELEGATE_NOW ) {
                                    NetworkParametersAnneBase.getInstance().AL1Log(
                                        "auto delegate " + transaction.getId() + " from sender "
                                            + senderNid) ;
                        PayDataTools.addRecipient( recipients_manual_audit, Consts.NID_ANNE, Consts.ANNIES_COLLAB_ANDY.intValue() ) ;
                        validateStageHandleChildRelon( transaction, senderNid , (byte) 3,
                             null , null ,
                            "CollabReqTx validateStageHandleChildRelon" ) ;
                        return ;

                    } else if ( action == TheGovenor.DELEGATE_SELFOWNED_SILLY ) { //   delegation to the creator of recipient
                        NetworkParametersAnneBase.getInstance()
                            .AL1Log("self owned " + transaction.getId() + " from sender "
                                + senderNid) ;
                        PayDataTools.addRecipient( recipients_manual_audit, Consts.NID_ANNE ,Consts.ANNIES_COLLAB_ANDY.intValue() ) ;
                        validateStageHandleChildRelon( transaction, senderNid , (byte) 3,
                             null , null ,
                            "CollabReqTx validateStageHandleChildRelon" ) ;
                        return ;

                    } else {

                        // On a forger run, validation stops here, so no collab row is written and
                        // no notes are sent.
                        if ( fc != null && fc.bFORGER_RUN )
                            return ;

                            if ( action == TheGovenor.COLLAB_REQ_OK ) {
                                    if ( action == TheGovenor.COLLAB_REQ_OK ) {
                                        PayDataTools.addRecipient( recipients_manual_audit, from_nid, Consts.ANNIES_COLLAB_ANDY.intValue() ) ;
                                    }

                                // The owner of the from nid is looked up and stored with the
                                // collab row together with the governor's parent nid. The table
                                // used depends on the newcollab fix.
                                Long owner_nid = DBHelper.getOwner(from_nid);
                                if ( THEFIXER.isFix( h , THEFIXER.newcollab ) )
                                    Collab3Helper.insertCollab3(collabRelon, transaction, owner_nid, govenor.parent_nid, CollabHelper.TYPE_COLLAB_ONLY);
                                else
                                    CollabHelper.insertCollab(collabRelon, transaction, owner_nid, govenor.parent_nid, CollabHelper.TYPE_COLLAB_ONLY);

                                // Every nid with andy rights on this reln gets one note about the
                                // request. If the list is empty, no note is sent.
                                List<Long> andy_admins = govenor.getNidsWithAndyRights(reln) ;
                                if (andy_admins.size() > 0) {
                                    String msg = "Collab request for " + govenor.getTargetName() ;
                                    LnotHelper.addNoteToMulti(txid, from_nid, TheGovenor.NID_DR, andy_admins, senderNid, msg);
                                }

                            }
                    }
                }
        }
    }

    /**
     * Rule set used once the newcollab fix is active. Compared with the older path, it adds a
     * target-length check, access rules for two special from nids, a duplicate check by parts,
     * reputation and ban checks, and the collab3 table. It charges only ANNIES_CHILD_RELON and
     * sends no notes.
     */
    public void validateAttachment2(Transaction transaction) throws LegacyException.ValidationException {

        ChildRelonAttachment collabRelon = (ChildRelonAttachment) transaction.getAttachment();

        long senderNid = TheMother.getSender( transaction ) ;
            if ( senderNid == 0 )
                throw new AnneException.REDLIST( "redisted nid " + Conversions.getUnsignedString( senderNid ) );

            Account senderAccount = Account.getAccount( senderNid ) ;

            if ( Objects.isNull( senderAccount ) )
                throw new AnneException.UnknownNeuron( "sender " + senderNid
                    + " is an unknown neuron") ;

        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT = transaction.getAmountNQT();
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = collabRelon.getToType();
        long from_nid = collabRelon.getFrom() ;
        byte   type = collabRelon.getType() ;
        long   reln = collabRelon.getReln();
        String to = collabRelon.getTo();

        // For target type 2, a target string longer than 21 characters is rejected before any
        // other check.
        if ( to_type == 2 && to.length() > 21 )
            throw new AnneException.ILLEGAL_ATTEMPT("This is not a proper txid.");

        if ( Consts.avoidBes( reln, type, to_type, to ) )
            throw new AnneException.RESERVED_RELN("This is a reserved relon reln + toA combo in ANNE and cannot be broadcast in a ChildRelonTx.");

        if ( Consts.badChildTxReln( reln ) )
            throw new AnneException.RESERVED_RELN
                ("This is a reserved relon reln in ANNE and cannot be broadcast in a CollabReqTx.");

        // The from nids NID_REPLACE_RELN and NID_REPLACE_TO are accepted only when Consts.isANNE
        // accepts the sender. Any other from nid skips this check.
        if (from_nid == Consts.NID_REPLACE_RELN) {
            if (!Consts.isANNE(senderNid))
                throw new AnneException.ILLEGAL_ATTEMPT("you don't have access to do this.");
        }
        else if (from_nid == Consts.NID_REPLACE_TO) {
            if (!Consts.isANNE(senderNid))
                throw new AnneException.ILLEGAL_ATTEMPT("you don't have access to do this.");
        }


            if ( Objects.equals( to , "" ))
                throw new AnneException.MalformedRelon( "TO must be set" ) ;

        if ( ! TheGovenor2.isCollabDimension( type ) )
            throw new AnneException.WrongRelonDimension( "This dimension is not collabable" ) ;

            if (transaction.getSignature() == null )
                return ; // we've done all we can do now

            Long txid = transaction.getId();
            // Same early exit as the older path, but the check uses the collab3 table.
            Boolean bEXIST = Db.useDSLContext(ctx -> {

                if (Collab3Helper.collab3_txidExists(ctx, txid)) {
                    // ok so we already put this in the collab table, must be a re-run
                    return true;
                }

                if (DBHelper.txidExists(ctx, txid))
                    return true;

                return false;
            });

            if (bEXIST) {
                return;
            }
        // The duplicate check by parts runs only when the unique_collab_byparts fix is active at
        // the current height, and otherwise evaluates to true. The transaction's own id is
        // excluded so that re-validating it does not count itself as a duplicate.
        Boolean bUNIQUE_COLLAB = Db.useDSLContext(ctx -> {

            int h = ANNE.getHeight();

            Long not_this_txid = transaction.getId() ;

            if ( THEFIXER.isFix( h , THEFIXER.unique_collab_byparts ) ) {

                // another collab with the same from, type, reln and target makes this one a dupe
                if ( to_type == 1 ) {
                    // Target type 1 matches on the numeric getToA. Every other type matches on the
                    // string getToS.
                    Long to_a =  collabRelon.getToA();

                    if ( Collab3Helper.collab3_exists( ctx, from_nid, type, reln, to_type, to_a , not_this_txid ) ) {

                        return false;
                    }

                }
                else {

                    if ( Collab3Helper.collab3_exists( ctx, from_nid, type, reln, to_type, collabRelon.getToS() , not_this_txid ) ) {

                        return false;
                    }
                }
            }
            return true;
        });

        if ( ! bUNIQUE_COLLAB ) {

            throw new AnneException.CollabError("This is a dupe collab by conceptual parts!");
        }

        // Rejects the sender only when negative reputation is strictly greater than positive. For
        // example, 3 negative and 3 positive passes, but 4 negative and 3 positive fails.
        AnneidRecord broadcaster = ANNEIDCACHE.getANNEID(senderNid,true) ;
            int neg = broadcaster.getAwvRepNeg();
            int pos = broadcaster.getAwvRep();
            if ( neg > pos )
                throw new AnneException.CollabError("Too much neg awv rep to broadcast collabs yet.");

        // Senders that TheMother's blockCollab flags are refused.
        if ( NetworkParametersAnneBase.getInstance().getTheMother().blockCollab(senderNid)){
            throw new AnneException.CollabError("User banned from collab due to abuse.");
        }

                // Same audit as the older path: target type 1 passes the numeric target, and all
                // other types pass null.
                if ( to_type == 1 ) {
                    Long to_a =  collabRelon.getToA();

                    String badAudit = CollabHelper.auditANNECollab(from_nid, reln, to_a) ;
                        if ( badAudit.length() > 0)
                            throw new AnneException.CollabError( badAudit ) ;

                } else {
                    String badAudit = CollabHelper.auditANNECollab(from_nid, reln, null);

                        if (badAudit.length() > 0)
                            throw new AnneException.CollabError( badAudit ) ;

                }

                // Unlike the older path, the fee check requires only ANNIES_CHILD_RELON, with no
                // collab amount added.
                AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid,
                    Consts.ANNIES_CHILD_RELON, to_type);

                if (invalid != null) {
                    throw invalid;
                }
                Collection<Map.Entry<String, Long>> recipients_manual_audit =
                    PayDataTools.setRelonRecipients(senderNid, type, reln, to_type, to, "child");

                // The action codes come from TheGovenor2 here instead of TheGovenor.
                TheGovenor2 govenor = TheGovenor2.governChildRelonReq(from_nid, reln, senderNid);
                Byte action = govenor.action ;

                Collection<List<Long>> relon_recipients = collabRelon.getRecipients() ;


                // The declared recipients must match the expected list exactly. Unlike the older
                // path, no extra entry for the from nid is added first.
                String bad = PayDataTools.auditRecipientsEqual( txid , recipients_manual_audit, relon_recipients) ;
                    if ( bad != null )
                        throw new AnneException.WrongNeuronFeeRecipient( bad ) ;

                AnneException malformed = ANNEValidation.validateRelonConformityWFrom( txid, senderNid, from_nid, type, reln, to_type, to,
                    (byte) 3,
                    false, transaction.getHeight(), "CollabReqTx validateAttachment");
                if ( malformed != null )
                    throw malformed ;

                    // AUTOREJECT throws, and DELEGATE_SELFOWNED_SILLY hands off to the shared
                    // child-relation staging and returns. Any other action moves on to the insert
                    // step below.
                    if ( action == TheGovenor2.COLLAB_REQ_AUTOREJECT )
                        throw new AnneException.CollabError( "you cannot collab on this from nid" ) ;
                    else if ( action == TheGovenor2.DELEGATE_SELFOWNED_SILLY ) { //   delegation to the creator of recipient
                        NetworkParametersAnneBase.getInstance()
                            .AL1Log("self owned " + transaction.getId() + " from sender "
                                + senderNid) ;
                        validateStageHandleChildRelon( transaction, senderNid , (byte) 3,
                             null , null ,
                            "CollabReqTx validateStageHandleChildRelon" ) ;
                        return ;

                    } else {

                        // Forger runs stop before the collab3 insert.
                        if ( fc != null && fc.bFORGER_RUN )
                            return ;

                            // Only this action code inserts a collab3 row. Any other action ends
                            // validation without an error and without a row.
                            if ( action == TheGovenor.COLLAB_REQ_OK ) {

                                Long owner_nid = DBHelper.getOwner(from_nid);
                                    Collab3Helper.insertCollab3(collabRelon, transaction, owner_nid, govenor.parent_nid, CollabHelper.TYPE_COLLAB_ONLY);
                            }
                    }
    }

    /**
     * Runs when the transaction is applied at height h. It updates the block height in whichever
     * collab table the newcollab fix picks for h, so it matches the table that validation wrote
     * to.
     */
    protected void applyAttachment( Transaction transaction , Account senderAccount , Account recipientAccount , int h ) {

        if ( THEFIXER.isFix( h , THEFIXER.newcollab ) ) {
            // The subtype check lets only collab requests, subtype 1, touch the collab table.
            if (transaction.getType().getSubtype() == 1)
                Collab3Helper.updateCollabBlockHeight(transaction.getId(), h);
        }
        else {
            if (transaction.getType().getSubtype() == 1)
                CollabHelper.updateCollabBlockHeight(transaction.getId(), h);
        }


        ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment() ;

        // The funds are moved for every transaction applied here, whether or not a collab row was
        // updated.
        SteelYard.moveChildRelonFunds( attachment , transaction.getAmountNQT() ) ;

    }

    /**
     * Builds the attachment from the binary form for the given transaction version.
     */
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new ChildRelonAttachment(buffer, transactionVersion , INSTANCE );
    }

    /**
     * Builds the attachment from its JSON form.
     */
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {

        return new ChildRelonAttachment(attachmentData, INSTANCE );
    }

    /**
     * Tied to hasRecipient, so no top-level recipient is ever required. Payees travel inside the
     * attachment's recipient list instead.
     */
    public boolean mustProvideRecipient() {

        return hasRecipient();
    }

    public boolean hasRecipient() {
        return false;
    }

    /**
     * Returns 1, the same value applyAttachment checks before updating the collab table.
     */
    public byte getSubtype() {
        return COLLAB_REQ_SUBTYPE;
    }

    public String getDescription() {

        return "ANNE Collab Request TX" ;
    }

    /**
     * Returns the same fee values at every height, since the height argument is not used.
     */
    public TransactionType.Fee getBaselineFee(int height) {
        return new TransactionType.Fee(100L, 0L);
    }

}
