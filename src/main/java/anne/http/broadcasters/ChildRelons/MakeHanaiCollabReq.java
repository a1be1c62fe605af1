/*
 * Builds an HTTP-API transaction that requests a collaborative hanai link from one neuron to a
 * target neuron, and refuses every call once THEFIXER reports the newcollab fix for the current
 * height. processRequest reads the sender account and the relon parameters, then runs a fixed
 * chain of guards: sender nid, target type, pending hanai on the target, fee and balance, relon
 * conformity, collab dimension, TheGovenor's action, existence and hanai class of both neurons,
 * duplicates under the parent and CollabHanaiAudit. Each guard returns its own error JSON at the
 * first failure, so later guards may assume the earlier ones passed. A request that passes gets a
 * recipient list whose hanai fee goes to NID_ANNE or to the from neuron. That list is wrapped in a
 * HanaiCollabReqTx ChildRelonAttachment for createTransaction.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.HanaiCollabReqTx;
import anne.utils.ANNEValidation;
import anne.utils.CollabHanaiAudit;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HanaiHelper;
import anne.utils.HanaiHelper2;
import anne.utils.PayDataTools;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class MakeHanaiCollabReq extends CreateTransaction {

    private final ParameterService parameterService;

    public MakeHanaiCollabReq(ParameterService parameterService,
                              APITransactionManager apiTransactionManager) {
        // Registers the endpoint under the HYPERGRAPH and CREATE_TRANSACTION tags with the request
        // parameter names it reads; the transaction manager is kept by the superclass for
        // createTransaction.
        super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,
                new String[] {
                      "from",
                      "type",
                      "reln",
                      "to_type",
                      "to",
                      "amountNQT"
                      } );
        this.parameterService = parameterService;
    }

    
    @Override
    //  TODO :: Delegate this, and make generic
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
    	// The height gate runs before any parameter is parsed, so from the newcollab fix height on
    	// every call returns the same illegal-attempt error.
    	int h = ANNE.getHeight();
    	if(THEFIXER.isFix(h, THEFIXER.newcollab)) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("MakeHanaiCollabReq is deprecated.");
    	
  	  NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

  	  // Dont thoroughly restrict to these neuron types..  its for every neuron
  	  //  TODO :: add to extra phase verification

  		  //  Verify Sender is currently whitelisted or "not-redlisted"
  	  Account account = parameterService.getSenderAccount(req);

  	  // TheMother maps the account to its sender nid; a result of 0 is treated as redlisted and
  	  // ends the request.
  	  long senderNid = TheMother.getSender(account);
  	  if(senderNid == 0) return AE_HTTP.REDLISTED(senderNid);


  		long from_nid = Conversions.getNid(req, "from", true);
  		byte type = ParameterParser.getByte(req, "type", true);
  		long reln = Conversions.getNid(req, "reln", true);
  		byte to_type = ParameterParser.getByte(req, "to_type", true);
  		String to = ParameterParser.getString(req, "to", true);
  		// The numeric form of the target is used for the pending check, the neuron lookup and the
  		// audit, while the raw string goes into the recipients and the attachment.
  		Long to_a = Conversions.getSignedLong(to);


  		//  The target must be a neuron
  		if(to_type != 1) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Collab Hanai requests must point to a neuron");
  		
		// A target can have only one pending hanai, so a second request for the same to_a is
		// skipped.
		if(HanaiHelper2.hasPendingHanai(to_a))
			return AE_HTTP.SKIP_ERROR("there is already a hanai pending for "+to_a);

  		////  VALIDATION libs...
  		//
  		///   ------ PARAM GETS  & ASSERTIONS (amount, pool)
  	    //  BASIC PAYMENT (has to know something about data, for funds split validation.
  	    long amountNQT = ParameterParser.getAmountNQT(req);
  	    // The fee check combines the current balance, the requested amount and the feeNQT
  	    // parameter with the ANNIES_SELF_RELON fee; a non-null result is an error JSON returned
  	    // unchanged.
  	    long have_funds = account.getBalanceNQT();
  	    long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);

  	    JsonElement need_fees = ANNEValidation.feeAndBalanceAE(
  	    		   have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_SELF_RELON.intValue(), to_type);
  	    if(need_fees != null) return need_fees;

  		//////   --------  M E T H O D S  ------- --------
    	JsonElement jget_neurons = ANNEValidation.validateRelonConformityWFromAE(
    			senderNid, from_nid, type, reln,
    			to_type, to, (byte)3, "MakeHanaiCollabReq API");
  	    // A null result means from, type, reln and to passed the conformity check for this sender.
  	    if(jget_neurons != null) return jget_neurons;

  	    // The relation type must be one of the dimensions TheGovenor accepts for collaboration.
  	    if(!TheGovenor.isCollabDimension(type))
  	    	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You can only collab on TYPE_SYS, TYPE_BE, TYPE_PARAM, TYPE_HAS, TYPE_ROLE and TYPE_CLUMP.");

    	// The constructor works from the from neuron, the relation and the sender, and sets
    	// bBADGARDEN and action, which decide whether and how the request goes on.
    	TheGovenor g = new TheGovenor(from_nid, reln, senderNid);
    	if(g.bBADGARDEN) return AE_HTTP.MALFORMED_RELON("Garden type is set to an invalid value", AE_HTTP.MALFORMED_NEURON);

    	final Byte action = g.action; 
    	// action is a boxed Byte, so null means TheGovenor chose no case; the checks below compare
    	// it with TheGovenor's constants.
    	if(action == null) return AE_HTTP.GENERAL_ERROR("Something has went amok.  No action set in the govenor");

    	///   REJECTION  (autoreject, no_collabrights)
    	if(action == TheGovenor.COLLAB_REQ_AUTOREJECT) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You have been explicitly blocked fom collaborations on this.");
    	if(action == TheGovenor.COLLAB_REQ_NO_COLLAB_RIGHTS) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You cannot collab on this from nid");

    	//////   ANNE ACTIONS!   AND FINAL BALANCE VALIDATION
  	    Long parent_nid = null;
  	    NeuronsRecord fromNeuron = null;
    	NeuronsRecord toNeuron = null;

    	//  FROM neuron is special
    	fromNeuron = DBHelper.getNeuron(from_nid);
    	// Both neurons must already exist; the from record later supplies the nid that can receive
    	// the hanai fee.
    	if(fromNeuron == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("From must exist here.");
    	toNeuron = DBHelper.getNeuron(to_a);
    	if(toNeuron == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("to neuron should exist here.");

    	//  FOR HANAI
		if(toNeuron.getBe() == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("must have a be/parent.");
		// The target's be value serves as its parent, so it must be present and accepted by
		// Consts.isValidHanai.
		if(!Consts.isValidHanai(toNeuron.getBe())) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(to_a+" is not a valid hanai class.");

    	//  HERE it is dependent if the Parent has auto hanai, etc.
		Boolean bAUTOHANAI = TheGovenor.isHanaiTarget(toNeuron.getBe(), senderNid);
    	if(bAUTOHANAI) {
    		npab.AL1Log(senderNid+" has auto hanai for hanai collab to "+toNeuron.getNid()+" be:"+toNeuron.getBe());
    	} else {
    		npab.AL1Log(senderNid+" does NOT have auto hanai for hanai collab to "+toNeuron.getNid()+" be:"+toNeuron.getBe());
    	}
    	
    	//////  THE DERIVED PARENT
  	    parent_nid = toNeuron.getBe();
    	if(parent_nid == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("must have a parent nid here.");
    	

    	/////   CANNOT HAVE DUPlICATes!!!
    	DupeNeuron dr = HanaiHelper.getDupeANNEWV(parent_nid, toNeuron.getNid());
    	// A duplicate under the parent ends the request through EXIT_GOOD_BUT with the existing
    	// record dr.rr and the ALREADY_TAKEN code, not a plain error.
    	if(dr != null) return AE_HTTP.EXIT_GOOD_BUT(dr.rr, "The person '"+dr.name+"' is already an ANNE neuorn", AE_HTTP.ALREADY_TAKEN);

    	Collection<Map.Entry<String, Long>> recipients_manual = null;
    	//////   A U D I T   FIRST
    	CollabHanaiAudit cha = new CollabHanaiAudit();
    	// The audit reports through error_msg; null or an empty string lets the request continue.
    	cha.auditAPI(from_nid, reln, to_a, senderNid);
    	if(cha.error_msg != null && cha.error_msg.length() > 0) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(cha.error_msg);
    	

    	// Auto hanai together with a DELEGATE_NOW or DELEGATE_SELFOWNED_SILLY action sends the
    	// ANNIES_COLLAB_HANAI fee to NID_ANNE; every other combination, including auto hanai with
    	// another action, sends it to the from neuron. Both branches start from the same child
    	// relon recipients.
    	if(bAUTOHANAI && (action == TheGovenor.DELEGATE_NOW || action == TheGovenor.DELEGATE_SELFOWNED_SILLY) ) {

        	recipients_manual = PayDataTools.setRelonRecipients(senderNid, 
	    			type, reln, to_type, to, "child");
	    	PayDataTools.addRecipient(recipients_manual, Consts.NID_ANNE, Consts.ANNIES_COLLAB_HANAI.intValue());
    	} else {


	    	/////   NOW THE BE
	    	recipients_manual = PayDataTools.setRelonRecipients(senderNid, 
	    			type, reln, to_type, to, "child");

	    	PayDataTools.addRecipient(recipients_manual, fromNeuron.getNid(), Consts.ANNIES_COLLAB_HANAI.intValue());

    	}
    	

  	    //  *** FUNDs Auditing, still..
  	    Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
  	    // The audit compares amountNQT with the recipient list: a positive result such as 500
  	    // replaces the amount with 500, a negative one becomes an incorrect-payment error, and 0
  	    // keeps the requested amount.
  	    if(adjustedAmountNQT > 0) amountNQT = adjustedAmountNQT;
  	    else if(adjustedAmountNQT < 0) return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);

  	    // The attachment stores 0 in the slot that MakeHanaiOutReq fills from flathexint, plus the
  	    // recipient list and the current blockchain height.
  	    ChildRelonAttachment attachment = new ChildRelonAttachment(from_nid,
  	    		type, reln, to_type, to, 0, recipients_manual, ANNE.getBlockchain().getHeight(),
  	    		HanaiCollabReqTx.INSTANCE);
  	    return createTransaction(req, account, null, amountNQT, attachment);

    }

  
}
