/*
 * Validates, applies and finalizes a subtype 6 request that combines a collab on a from nid with a
 * hanai of a target neuron. validateAttachment is the main path. It rejects everything once the
 * newcollab fix is active, then checks sender, fee, balance, target type, reln and dimension. For
 * signed transactions not yet stored, it runs governance, audit and duplicate checks and then
 * takes one of two branches: an auto branch that records a lnot and a pending hanai, or a manual
 * branch that freezes the target, inserts a collab record and a pending hanai. applyAttachment
 * moves funds and records the block height for manual requests, and gracePeriodFINAL completes
 * auto requests.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.http.broadcasters.ChildRelons.DupeNeuron;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.CollabHanaiAudit;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HanaiCollabReqTx extends ChildRelonTx {

    /**
     * Shared instance, handed to every ChildRelonAttachment parsed by this type.
     */
    public final static TransactionType INSTANCE = new HanaiCollabReqTx(); 

    /**
     * Same value that getSubtype returns as a literal.
     */
    public final static byte HANAI_COLLAB_REQ_SUBTYPE = 6;

    private final Logger logger = LoggerFactory.getLogger(HanaiCollabReqTx.class);

    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        // Sets the inherited chase flag before running the normal validation. The return value is
        // the inherited passthruOuts collection as it stands once validation finishes.
        bDOINGCHASE=true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateWithFromception(Transaction transaction, Fromception fc) throws LegacyException.ValidationException {
        // Stores the Fromception in the inherited field, where validateAttachment reads it at the
        // forger-run check. It stays set on this object after the call.
        this.fc=fc;
        validateAttachment(transaction);
    }


    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        // Uses the current chain height, not the transaction's own height, so once the fix is
        // active every request of this type fails, including older ones being revalidated.
        int h = ANNE.getHeight();
        if (THEFIXER.isFix(h,THEFIXER.newcollab)) {
              throw new AnneException.ILLEGAL_ATTEMPT("Collab Hanai is deprecated");
        }
        ChildRelonAttachment collabRelon = (ChildRelonAttachment) transaction.getAttachment();

        long senderNid = TheMother.getSender(transaction);
        // A zero nid from TheMother is treated as redlisted rather than as unknown.
        if (senderNid == 0) {
            throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
        }
        Account senderAccount = Account.getAccount(senderNid);
        if (senderAccount == null) {
            throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");            
        }         
        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT = transaction.getAmountNQT();
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = collabRelon.getToType();
        // Only to_type 1 is accepted. The same value is passed on to the fee and conformity
        // checks.
        if (to_type != 1) {
            throw new AnneException.GenProtocolRuleBreak("Collab Hanai requests must point to a neuron");            
        }
        // The validation helpers here return an exception instead of throwing it. Null means the
        // check passed.
        AnneException invalid =  ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_COLLAB_REQ, to_type);
        if (invalid!=null) throw invalid;

        long from_nid = collabRelon.getFrom();
        byte type = collabRelon.getType();
        long reln = collabRelon.getReln();
        String to = collabRelon.getTo();
        Long to_a = collabRelon.getToA();

        if (!Consts.isValidHanai(to_a)) {
            throw new AnneException.HanaiError("Not a valid neuron to hanai.");
        }

        // The reserved-reln check runs first, so a reserved reln in a non-collab dimension reports
        // RESERVED_RELN.
        if (Consts.badChildTxReln(reln)) {
            throw new AnneException.RESERVED_RELN("This is a reserved relon reln in ANNE and cannot be broadcast in a HanaiCollabReqTx.");
        } else if (!TheGovenor.isCollabDimension(type)) {
        	throw new AnneException.WrongRelonDimension("This dimension is not collabable");
        }
        // Unsigned transactions stop after the basic checks above. All deeper checks and every
        // database write happen only for signed ones.
        if (transaction.getSignature()!=null) {
        	Long txid = transaction.getId();
        	// A txid already in the collab table or the main database was handled by an earlier
        	// validation. Returning early keeps revalidation from freezing, inserting or notifying
        	// a second time.
        	if (CollabHelper.collab_txidExists(txid)) {
        		return; // transaction already known
        	} else if (DBHelper.txidExists(txid)) {
        		return; // transaction already known
        	}    		
        	// A target may have only one pending hanai at a time, as HanaiHelper2 judges it for
        	// this txid.
        	if (HanaiHelper2.hasPendingHanai(to_a,txid)) {
                throw new AnneException.HanaiError("There is already a hanai pending for "+to_a+" rejecting this txid:"+txid+" from_nid "+from_nid+" sender:"+senderNid);                    	
        	}

        	AnneException malformed = ANNEValidation.validateRelonConformityWFrom(txid, senderNid, from_nid, type, reln, to_type, to, (byte) 3,  false,transaction.getHeight(),"HanaiCollabReqTx validateAttachment");
        	if (malformed!=null) {
        		throw malformed;
        	}

        	TheGovenor govenor = TheGovenor.governChildRelonReq(from_nid, reln, senderNid);
        	Byte action = govenor.action;
        	// Both governance refusals produce the same message. Any other action value continues
        	// and decides the auto branch further down.
        	if (action==TheGovenor.COLLAB_REQ_AUTOREJECT) {
        		throw new AnneException.CollabError("you cannot collab on this from nid");
        	} else if (action==TheGovenor.COLLAB_REQ_NO_COLLAB_RIGHTS) {
        		throw new AnneException.CollabError("you cannot collab on this from nid");
        	}
        	// The audit fills error_msg as well as the fromNeuron and toNeuron fields, which the
        	// manual branch later uses for the fee recipient and the admin lookup.
        	CollabHanaiAudit cha = new CollabHanaiAudit();
        	cha.audit_atValidate(txid, from_nid, reln, to_a, senderNid);
        	if (cha.error_msg!=null && cha.error_msg.length()>0) {
            	System.out.println(txid.toString()+" is causing trouble here");
        		throw new AnneException.CollabError(cha.error_msg);
        	}
        	NeuronsRecord toNeuron = DBHelper.getNeuron(to_a);
        	if (toNeuron==null) {
        		throw new AnneException.CollabError("to neuron should exist here.");
        	}        	
			// The target's be value is the parent passed to the duplicate check. The check fails
			// if that parent already has a duplicate in ANNE WV.
			Long parent_nid = toNeuron.getBe();        	
            DupeNeuron dr = HanaiHelper.getDupeANNEWV(parent_nid,toNeuron.getNid());
            if (dr!=null) {
                throw new AnneException.HanaiError("This "+parent_nid+" of name: *"+dr.name+"* is already in ANNE WV");
            }
        	
        	// Auto handling needs both conditions: the sender is a hanai parent of the target's
        	// be, and the action is DELEGATE_SELFOWNED_SILLY or DELEGATE_NOW. Auto hanai with any
        	// other action falls through to the manual branch and only logs.
        	Boolean bAUTOHANAI = TheGovenor.isHanaiParent(toNeuron.getBe(),senderNid);
        	Collection<Map.Entry<String, Long>> recipients_manual_audit=null;
        	Boolean autoBoth=false;
        	NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        	if (bAUTOHANAI) {
        		if ((action==TheGovenor.DELEGATE_SELFOWNED_SILLY || action==TheGovenor.DELEGATE_NOW) ) {
        			autoBoth=true; 
        			npab.AL1Log("in txid:"+txid+" "+senderNid+" has auto hanai + collab rights for "+toNeuron.getNid());
        		} else {
        			npab.AL1Log("in txid:"+txid+" "+senderNid+" has auto hanai but no admin collab rights for "+toNeuron.getNid());
        		}
        	} else { // auto hanai is false
        		npab.AL1Log("in txid:"+txid+" "+senderNid+" does NOT have auto hanai to "+toNeuron.getNid());
        	}
        	if (autoBoth) { // immediate collab and hanai
        		// An empty string means the hanai is allowed. Any text is the rejection reason.
        		String rez = HanaiHelper2.hanaiFromCollab_at_VALIDATE(txid,senderNid, from_nid, to_a);
        		if (rez.length()>0) {
        			throw new AnneException.CollabError(rez);
        		}
        		recipients_manual_audit = PayDataTools.setRelonRecipients(senderNid, type, reln, to_type, to, "child");
        		// In the auto branch the extra fee recipient is NID_ANNE. In the manual branch it
        		// is the from neuron. The attachment's recipient list must match the rebuilt list
        		// exactly.
        		PayDataTools.addRecipient(recipients_manual_audit,Consts.NID_ANNE,Consts.ANNIES_COLLAB_HANAI.intValue());
        		Collection<List<Long>> relon_recipients = collabRelon.getRecipients();
                String bad = PayDataTools.auditRecipientsEqual(txid,recipients_manual_audit, relon_recipients);
        		if (bad!=null) {
                    throw new AnneException.WrongNeuronFeeRecipient(bad);
        		}        		
        		
        		// Runs the shared child-relon stage handling with stage code 11 before any notes
        		// are written.
        		validateStageHandleChildRelon(transaction, senderNid,(byte)11,null,null,"HanaiCollabReqTx validateStageHandleChildRelon");

        		// feed to a lnot
        		final String msg = "<an nid='"+Conversions.getUnsignedString(senderNid)+"'> auto hanai collab</a>";
        		// The lnot and the pending hanai are written in one DSL context. The return after
        		// it skips the freeze and the collab insert.
        		Db.useDSLContext(y -> {        				
        			LnotHelper.addNote(y,txid,from_nid,Consts.NID_HANAI_OUT, senderNid, Consts.NID_ANNE, msg);
        			HanaiHelper2.makePendingHanai(y, txid,to_a,this.getType(),this.getSubtype());
        		});        		
        		return;
        	}    		
        	// hanai component ends here
        	// HERE we don't auto hanai - we make a pending hanai and let the neuron holder hanai manually
        	String rez = HanaiHelper2.hanaiFromCollab_at_VALIDATE(txid,senderNid, from_nid, to_a);
        	if (rez.length()>0) {
        		throw new AnneException.CollabError(rez);
        	}        	        	

        	recipients_manual_audit = PayDataTools.setRelonRecipients(senderNid, type, reln, to_type, to, "child");
        	// The collab fee goes to the from neuron found by the audit, not to NID_ANNE.
        	PayDataTools.addRecipient(recipients_manual_audit, cha.fromNeuron.getNid(),Consts.ANNIES_COLLAB_HANAI.intValue());
    		Collection<List<Long>> relon_recipients = collabRelon.getRecipients();
            String bad = PayDataTools.auditRecipientsEqual(txid,recipients_manual_audit, relon_recipients);
    		if (bad!=null) {
                throw new AnneException.WrongNeuronFeeRecipient(bad);
    		}        		

    		// Forger runs end here, after all checks but before any notes or database writes.
    		if (fc!=null && fc.bFORGER_RUN) { // forger runs stop here
    			return;
    		}
        	// The adjusted amount is only printed. A positive value does not reject the
        	// transaction.
        	Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual_audit);
        	if (adjustedAmountNQT > 0) {
        		System.out.println("adjustedAmountNQT:"+adjustedAmountNQT);
        	}            

        	// Only admins holding both andy and hanai rights on the target receive the lnot. With
        	// no such admin, nothing is sent from this node.
        	List<Long> andy_hanai_admins = govenor.getNidsWithAndyANDHanaiRights(reln,cha.toNeuron);
            if (andy_hanai_admins.size()>0) {
            	String msg = "HANAI & collab request for "+govenor.getTargetName();

            	LnotHelper.addNoteToMulti(txid,to_a, Consts.NID_HANAI_AND_COLLAB,andy_hanai_admins,senderNid,msg);
    			ArrayList<String> test = new ArrayList<String>();
    			for (Long ah : andy_hanai_admins) {
    				test.add(Conversions.getUnsignedString(ah));
    			}            		
    			npab.AL1Log("txid:"+txid+" making lnot for admin "+String.join(", ", test));
            } else {
    			npab.AL1Log("No lnots being made on this annode for hanai/collab "+txid);
            }    		
        	adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual_audit);
        	if (adjustedAmountNQT > 0) {
        		System.out.println("adjustedAmountNQT:"+adjustedAmountNQT);
        	}            
    		// The owner is looked up before entering the DSL context and becomes part of the
    		// collab record.
    		Long owner_nid = DBHelper.getOwner(from_nid);
			Db.useDSLContext(y -> {		                   		              		                    
				
			    // Freezing the target, inserting the collab and recording the pending hanai share
			    // one DSL context. The freeze comes first, so the target is frozen while the
			    // request waits.
			    NeuronHelper.freezeNid(y,to_a,(byte) 1);
		    	npab.AL1Log("inserting collab type COLLAB HANAI (with freeze) txid "+transaction.getId());
		    	CollabHelper.insertCollab(y,collabRelon, transaction,owner_nid, govenor.parent_nid, CollabHelper.TYPE_COLLAB_HANAI);
				HanaiHelper2.makePendingHanai(y, txid,to_a,this.getType(),this.getSubtype());    			
            } );      
        }
    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        ChildRelonAttachment collabRelon = (ChildRelonAttachment) transaction.getAttachment();
        // Funds move for every request, before the branch between auto and manual handling.
        SteelYard.moveChildRelonFunds(collabRelon, transaction.getAmountNQT());
        long senderId = transaction.getSenderId();
        Long from_nid = collabRelon.getFrom();
        Long reln = collabRelon.getReln();
        Long to_a = collabRelon.getToA();
        // Governance is evaluated again at apply time, so the branch depends on the state at that
        // height rather than on what validation saw.
        TheGovenor govenor = TheGovenor.governChildRelonReq(from_nid, reln,senderId);

        Byte action = govenor.action;

        NeuronsRecord nr = NEURONCACHE.getNeuron(to_a);
    	Long parent_nid =nr.getBe();
    	if (parent_nid==null) {
    		// A target with no be value is checked as its own parent. For example, if be is null
    		// and to_a is 42, isHanaiTarget receives 42 and the sender.
    		parent_nid = to_a;
    	}        		
    	Boolean bAUTOHANAI = TheGovenor.isHanaiTarget(parent_nid,senderId);
    	Boolean autoBoth = false;
		if (bAUTOHANAI) {
    		if (action==TheGovenor.DELEGATE_SELFOWNED_SILLY || action==TheGovenor.DELEGATE_NOW) {
    			autoBoth=true;
    		}
    	}    	
    	if (autoBoth) {
    		NetworkParametersAnneBase.getInstance().AL1Log("will handle auto hanai+collab txid " + transaction.getId() + " in grace handler");
    	} else {
		    	// Only manual requests get their collab block height recorded here. Auto requests
		    	// are completed in gracePeriodFINAL.
		    	CollabHelper.updateCollabBlockHeight(transaction.getId(),height);
            	HanaiHelper2.printNotAuto(senderId,to_a, HanaiHelper2.HANAITYPE.HANAI_COLLAB_WAITING_TO_BE_APPROVED_MINING,transaction.getId(),from_nid );		    	
    	}
    }    
    
    @Override
    public void gracePeriodFINAL(Transaction transaction, int height) {
        ChildRelonAttachment collabRelon = (ChildRelonAttachment) transaction.getAttachment();
        long senderId = transaction.getSenderId();
        Long from_nid = collabRelon.getFrom();
        Long reln = collabRelon.getReln();
        Long to_a = collabRelon.getToA();
        TheGovenor govenor = TheGovenor.governChildRelonReq(from_nid, reln,senderId);

        Byte action = govenor.action;

        NeuronsRecord nr = NEURONCACHE.getNeuron(to_a);
    	Long parent_nid =nr.getBe();
    	if (parent_nid==null) {
    		parent_nid = to_a;
    	}        		
    	Boolean bAUTOHANAI = TheGovenor.isHanaiTarget(parent_nid,senderId);
    	Boolean autoBoth = false;
		if (bAUTOHANAI) {
    		if (action==TheGovenor.DELEGATE_SELFOWNED_SILLY || action==TheGovenor.DELEGATE_NOW) {
    			autoBoth=true; 
    		}
    	}    	
    	if (autoBoth) { 
			// A non-empty result is only logged to both logs. The transaction stays applied.
			String nothingshouldbehere = HanaiHelper2.autoHanaiFromCollab_at_GRACE(collabRelon,transaction.getId());
    		if (nothingshouldbehere.length()>0) {
	    		logger.warn("txid:"+transaction.getId()+" We're in big trouble! autoHanai was last-minute decline at applyAttachmentD. reason: "+nothingshouldbehere);
	    		NetworkParametersAnneBase.getInstance().scatLog("txid:"+transaction.getId()+" We're in big trouble! autoHanai was last-minute decline at applyAttachmentD. reason:"+nothingshouldbehere);    		        			    		
    		}
    	} 
    }

	@Override
	public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion)
			throws LegacyException.NotValidException {
        // Binary form. The attachment is tied to the shared INSTANCE.
        return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
	}

	@Override
	protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {		
        // JSON form, built the same way as the binary parse.
        return new ChildRelonAttachment(attachmentData, INSTANCE);
	}

    @Override
    public boolean mustProvideRecipient() {
		// Always false, through hasRecipient. The fee recipients are carried in the attachment and
		// audited during validation.
		return hasRecipient();
	}

	@Override
	public boolean hasRecipient() {
		return false;
	}

	@Override
	public byte getSubtype() {
		return 6;
	}

	@Override
	public String getDescription() {
		return "ANNE Hanai & Collab Request TX";
	} 	    	  
	   
	@Override
	public TransactionType.Fee getBaselineFee(int height) {
		// A fixed baseline fee that does not depend on height.
		return new TransactionType.Fee(100L, 0L); 
	}	
    
      
}
