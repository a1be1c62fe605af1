/*
 * Creates a "make global" neuron whose kind is chosen by reln: integer, anndle, company, bounty,
 * action event, action, date, anorg, person or image. For integers, anndles, actions, dates,
 * anorgs and images, an existing record with a transaction id is returned through EXIT_GOOD_BUT
 * with ALREADY_TAKEN instead of creating a duplicate. Every request that reaches the amount audit
 * pays ANNIES_GLOBALNEURON to the node account, and anndles also pay their price to
 * NID_ANNDLE_FUND. The amount is audited against these recipients before the MakeGlobalTx
 * attachment is built.
 */
package anne.http.broadcasters.SelfRelons;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronImg;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.MakeGlobalTx;
import anne.utils.ANNEValidation;
import anne.utils.AnndleHelper;
import anne.utils.Consts;
import anne.utils.PayDataTools;
import anne.utils.exceptions.AE_HTTP;
import anne.utils.exceptions.AnneException;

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

public final class MakeGlobal extends CreateTransaction {

    private final ParameterService parameterService;

    public MakeGlobal(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(
                new APITag[]{APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION},
                apiTransactionManager,
                "type","reln","to_type","to","amountNQT");
        this.parameterService = parameterService;

    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
        // No height gate runs here, unlike the other two endpoints.
        Account account = parameterService.getSenderAccount(req);
        
        long senderNid = anne.utils.TheMother.getSender(account);
        if (senderNid == 0) {
        	return AE_HTTP.REDLISTED(senderNid);
        }
        long amountNQT = ParameterParser.getAmountNQT(req);
        // A sender blocked by blockCollab is refused before any relon parameter is read.
        if (NetworkParametersAnneBase.getInstance().getTheMother().blockCollab(senderNid)) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("User banned from making globals due to abuse.");
        }
        byte type = ParameterParser.getByte(req,"type",true);
        long reln = anne.utils.Conversions.getNid(req,"reln",true);
        byte to_type = ParameterParser.getByte(req,"to_type",true);
        String to = ParameterParser.getString(req,"to",true);

        long have_funds = account.getBalanceNQT();
        long mining_fee_paid = ParameterParser.getLong(req,"feeNQT",true);
        // The balance check covers both the requested amountNQT and ANNIES_GLOBALNEURON.
        JsonElement invalid =  ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_GLOBALNEURON, to_type);
        if (invalid != null) {
        	return invalid;
        }
        
        JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
        if (malformed != null) {
        	return malformed;
        }
        
        Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();
        long node_fee = anne.utils.Consts.ANNIES_GLOBALNEURON;
        // What is offered beyond the node fee; for example amountNQT 1000 with a node fee of 100
        // gives 900. Only the anndle branch uses it.
        Long extraAnnies = amountNQT - node_fee;
        Collection<Map.Entry<String, Long>> recipients_manual =PayDataTools.payAcct(node_nid, node_fee);
        if (reln == Consts.NID_MAKE_INTEGER) {
        	// A record found without a transaction id does not block creation; only one with a
        	// transaction id counts as taken.
        	NarrRecord rr = anne.utils.DBHelper.getNarrByTextAndBe(anne.utils.Consts.NID_INTEGER, to, anne.utils.Consts.NID_ANNE);      	
        	if ((rr != null) && (rr.getTransactionId() != null)) {
	        	return AE_HTTP.EXIT_GOOD_BUT(rr, "that global integer already exists", AE_HTTP.ALREADY_TAKEN);
        	}
        	
        } else if (reln == Consts.NID_MAKE_ANNDLE) {
        	// Anndles are refused while isANNDLEactive is false, before the duplicate lookup runs.
        	if (!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive()) {
        		return AE_HTTP.GENERAL_ERROR("ANNDLEs are not currently activated in ANNE");
        	}
        	NarrRecord rr = anne.utils.DBHelper.getNarrByTextAndBe(anne.utils.Consts.NID_ANNDLE, to, anne.utils.Consts.NID_ANNE);
        	if ((rr != null) && (rr.getTransactionId() != null)) {
	        	return AE_HTTP.EXIT_GOOD_BUT(rr, "that global anndle already exists", AE_HTTP.ALREADY_TAKEN);	
        	}
        	// The price comes from AnndleHelper built on the "to" text; with 900 extra and a price
        	// of 1000 the request fails with the cost message.
        	AnndleHelper AB = new AnndleHelper(to);
        	if (extraAnnies < AB.anndle_annies_price) {
	        	return AE_HTTP.GENERAL_ERROR("Cost of this anndle is " + AB.anndle_annies_price + " but you included only " + extraAnnies);
	        }
	        // Adding the fund recipient makes the audit below expect the node fee plus the anndle
	        // price.
	        PayDataTools.addRecipient(recipients_manual, anne.utils.Consts.NID_ANNDLE_FUND, AB.anndle_annies_price);
	        
        } else if (reln == Consts.NID_MAKE_COMPANY) {
        	// no extra checks for companies
        	
        } else if (reln == Consts.NID_MAKE_BOUNTY) {
        	// Bounties have no uniqueness check, only the isBOUNTYactive gate.
        	if (!NetworkParametersAnneBase.getInstance().getTheMother().isBOUNTYactive()) {
        		return AE_HTTP.TXTYPE_NOT_ACTIVE("BOUNTIES");
        	}
        	
        } else if (reln == Consts.NID_MAKE_ACTIONEVENT) {
        	// An action event whose "to" is not an action makes this throw
        	// AnneException.ILLEGAL_ATTEMPT instead of returning a JSON error.
        	if (!anne.utils.NeuronHelper.isAction(to)) {
        		throw new AnneException.ILLEGAL_ATTEMPT("NID_MAKE_ACTIONEVENT must reference an existing child class of action");
        	}
        	
        } else if (reln == Consts.NID_MAKE_ACTION) {
        	NarrRecord rr = anne.utils.DBHelper.getNarrByTextAndBe(anne.utils.Consts.NID_EC_ACTION, to, anne.utils.Consts.NID_ANNE);
        	if ((rr != null) && (rr.getTransactionId() != null)) {
	        	return AE_HTTP.EXIT_GOOD_BUT(rr, "that global ANNE action already exists", AE_HTTP.ALREADY_TAKEN);	
        	}
        	/*Check on uniqueness */
        	
        } else if (reln == Consts.NID_MAKE_DATE) {
        	NarrRecord rr = anne.utils.DBHelper.getNarrByTextAndBe(anne.utils.Consts.NID_DATE_GREGORIAN, to, anne.utils.Consts.NID_ANNE);
        	if ((rr != null) && (rr.getTransactionId() != null)) {
	        	return AE_HTTP.EXIT_GOOD_BUT(rr, "that global ANNE date already exists", AE_HTTP.ALREADY_TAKEN);	
        	}
        	
        } else if (reln == Consts.NID_MAKE_ANORG) {
        	NarrRecord rr = anne.utils.DBHelper.getNarrByTextAndBe(Consts.NID_ANORG, to, Consts.NID_ANNE);
        	if ((rr != null) && (rr.getTransactionId() != null)) {
	        	return AE_HTTP.EXIT_GOOD_BUT(rr, "that global anorg already exists", AE_HTTP.ALREADY_TAKEN);	
        	}
        	
        } else if (reln == Consts.NID_MAKE_PERSON) {
        	// no extra checks for persons
        	
        } else if (reln == Consts.NID_MAKE_IMG) {
        	// Image uniqueness is checked by the fingerprint in "to", not by a text-and-be lookup.
        	NarrRecord rr = NeuronImg.getImgByFinger(to);
        	if ((rr != null) && (rr.getTransactionId() != null)) {
	        	return AE_HTTP.EXIT_GOOD_BUT(rr, "that img fingerprint already exists", AE_HTTP.ALREADY_TAKEN);	
        	}
        	
        } else {
        	// Any reln not matched above is rejected, so new global kinds need their own branch.
        	return AE_HTTP.GENERAL_ERROR("make cmd not handled");
        }
        
        //check required amount above fees
        Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
        
        if (adjustedAmountNQT > 0L) {
        	 amountNQT = adjustedAmountNQT;
        } else if (adjustedAmountNQT < 0L) {
        	return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
        }
        
        // Built after the audit, with the recipient list that includes the anndle fund entry when
        // one was added.
        SelfRelonAttachment relon = new SelfRelonAttachment(account.getId(), type, reln, to_type, to, recipients_manual, anne.ANNE.getBlockchain().getHeight(), MakeGlobalTx.INSTANCE);
        return this.createTransaction(req, account, null, amountNQT, relon);
    }
}
