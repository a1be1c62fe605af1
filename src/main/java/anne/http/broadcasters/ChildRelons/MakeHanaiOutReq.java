/*
 * Builds an HTTP-API transaction that asks to hanai a neuron out to another party, and refuses
 * every call once THEFIXER reports the newcollab fix for the current height. processRequest parses
 * the sender and relon parameters plus an optional flathexint, then checks fee and balance and
 * relon conformity, and accepts only the HANAI_OUT relation. It also requires that the from neuron
 * has no pending hanai, has a valid class and is not frozen, passes HanaiHelper's hanai-out rules
 * and has no duplicate under its parent. The fee holder is NID_ANNE when the sender has auto hanai
 * on the parent and otherwise the from neuron itself. The amount is reconciled with that recipient
 * before a HanaiOutReqTx attachment is handed to createTransaction.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.HanaiOutReqTx;
import anne.utils.ANNEValidation;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MakeHanaiOutReq extends CreateTransaction {

	Logger logger = LoggerFactory.getLogger(MakeHanaiOutReq.class);  

    private final ParameterService parameterService;

    public MakeHanaiOutReq(ParameterService parameterService,
                           APITransactionManager apiTransactionManager) {
        // flathexint is listed alongside the relon fields but is read as optional.
        super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,
                new String[] {
              "from",
              "type",
			  "reln",
			  "to_type",
			  "to",
			  "amountNQT",
              "flathexint"
                } );

        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException
    {

    	// The height gate runs before any parameter is parsed, so from the newcollab fix height on
    	// every call is rejected.
    	int h = ANNE.getHeight();
    	if(THEFIXER.isFix(h, THEFIXER.newcollab)) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("MakeHanaiOutReq is deprecated.");
    	
  	  // Dont thoroughly restrict to these neuron types..  its for every neuron
  	  //  TODO :: add to extra phase verification

        //////   --------  M E T H O D S  ------- --------
        Account account = parameterService.getSenderAccount(req);
  	    // A sender nid of 0 is treated as redlisted and ends the request.
  	    long senderNid = TheMother.getSender(account);
  	    if(senderNid == 0) return AE_HTTP.REDLISTED(senderNid);

  	    long from_nid = Conversions.getNid(req, "from", true);
  	    byte type = ParameterParser.getByte(req, "type", true);
  	    long reln = Conversions.getNid(req, "reln", true);
  	    byte to_type = ParameterParser.getByte(req, "to_type", true);
  	    String to = ParameterParser.getString(req, "to", true);

  	    ///   ------ PARAM GETS  & ASSERTIONS (amount, pool)

  	    //  BASIC PAYMENT (has to know something about data, for funds split validation.
  	    long amountNQT = ParameterParser.getAmountNQT(req);
  	    long have_funds = account.getBalanceNQT();
  	    long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
  	    // When flathexint is absent, flathexi stays 0; its value is carried only into the
  	    // attachment.
  	    Integer flathexint = Conversions.getInt(req, "flathexint", false);
  	    int flathexi = 0;
  	    if(flathexint != null) flathexi = flathexint.intValue();

	    // The fee checked here is ANNIES_HANAI_ONLY, not the collab fee.
	    JsonElement need_fees = ANNEValidation.feeAndBalanceAE(
	    		   have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_HANAI_ONLY.intValue(), to_type);
	    if(need_fees != null) return need_fees;

  	    //  TODO ::  CHECK FOR BE AND RE RESTRICTIONS NOW!
    	JsonElement jget_neurons = ANNEValidation.validateRelonConformityWFromAE(
    			account.id, from_nid, type, reln, to_type, to,
    			(byte)1, "MakeHanaiOutReq API");
  	    if(jget_neurons != null) return jget_neurons;

  	    // Conformity alone would admit other relations, so the relation must be exactly
  	    // NID_HANAI_OUT.
  	    if(reln != Consts.NID_HANAI_OUT) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Only HANAI OUT reln can use the HanaiReqTx type.");

  		//  Only one pending hanai per neuron
		if(HanaiHelper2.hasPendingHanai(from_nid))
			return AE_HTTP.SKIP_ERROR("there is already a hanai pending for "+from_nid);

  	    /////   == == == == == =   S P E C I F I C S
  	    NeuronsRecord nr = DBHelper.getNeuron(from_nid);
  	    if(nr == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("from_nid "+from_nid+" must be a known neuron");
  	    if(nr.getBe() == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("must have a be/parent.");
  	    // The neuron's be value must be present and accepted by Consts.isValidHanai before it can
  	    // be handed out.
  	    if(!Consts.isValidHanai(nr.getBe())) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(from_nid+" is not of a valid neuron class to hanai.");

  	    // A freeze value of 1 ends the request, so only an unfrozen neuron can start a hanai out.
  	    if(nr != null && nr.getFreeze().byteValue() == 1) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("This neuron is frozen, hanai out does the freezing.  Must not be frozen yet.");

  	    Long to_who_nid = Conversions.getSignedLong(to);

  	    // validateHanaiOutAPI returns a message for a rule the target, sender or neuron breaks;
  	    // null or an empty string means all checks passed.
  	    String hanai_err = HanaiHelper.validateHanaiOutAPI(to_who_nid, senderNid, nr);
		if(hanai_err != null && hanai_err.length() > 0) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(hanai_err);


  	  	Long parent_nid = null;

  	    // The parent is looked up with DBHelper.getParentNid rather than taken from the be value
  	    // checked above.
  	    parent_nid = DBHelper.getParentNid(from_nid);
        
    	if(parent_nid == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("must have a parent nid here.");

    	DupeNeuron dr = HanaiHelper.getDupeANNEWV(parent_nid, from_nid);
    	// A duplicate under the parent ends the request through EXIT_GOOD_BUT with the existing
    	// record and the ALREADY_TAKEN code.
    	if(dr != null) return AE_HTTP.EXIT_GOOD_BUT(dr.rr, "The person '"+dr.name+"' is already an ANNE neuorn", AE_HTTP.ALREADY_TAKEN);

    	// Whether the sender has auto hanai on the parent decides the holder of the payment below.
    	Boolean bAUTOHANAI = TheGovenor.isHanaiParent(parent_nid, senderNid);


  	    Collection<Map.Entry<String, Long>> recipients_manual = null;

  	    // With auto hanai the single holder recipient is NID_ANNE; otherwise the from neuron holds
  	    // the payment itself.
  	    if(bAUTOHANAI) {

  	    	recipients_manual = PayDataTools.setHanaiHolderRecipient(Consts.NID_ANNE);

  	    } else {

  	    	recipients_manual = PayDataTools.setHanaiHolderRecipient(from_nid);
  	    }

  	    //  *** FUNDs Auditing, still..
  	    Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
  	    // A positive audit result replaces amountNQT, a negative one is an incorrect-payment
  	    // error, and 0 keeps the requested amount.
  	    if(adjustedAmountNQT > 0) amountNQT = adjustedAmountNQT;
  	    else if(adjustedAmountNQT < 0) return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);

  	    // flathexi travels in the slot that the collab request always fills with 0.
  	    ChildRelonAttachment attachment = new ChildRelonAttachment(from_nid,
  	    		type, reln, to_type, to, flathexi, recipients_manual, ANNE.getBlockchain().getHeight(),
  	    		HanaiOutReqTx.INSTANCE);
  	  	return createTransaction(req, account, null, amountNQT, attachment);

    }


}
