/*
 * Builds a transaction that renews an ANNDLE neuron and pays its renewal price. The handler first
 * checks that ANNDLEs are active and that the sender has a nonzero nid. It then enforces the fixed
 * reln and to_type, checks the relon shape, and checks fee and balance against the price
 * AnndleHelper reports for the target. The target must pass AnndleHelper's vetting, be sponsored
 * by the sender and have no pending sponsorship change. The whole price is listed as one payment
 * to the ANNDLE fund, and the sent amount is audited against that list before the attachment goes
 * to createTransaction.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnndleRenewTx;
import anne.utils.ANNEValidation;
import anne.utils.AnndleHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.PayDataTools;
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

public final class AnndleRenew extends CreateTransaction {

    private final ParameterService parameterService;

    Logger logger = LoggerFactory.getLogger(AnndleRenew.class);

    public AnndleRenew(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        // Tags the endpoint and names the request parameters it accepts.
        super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,
                "amountNQT", "type", "reln", "to_type", "to");
        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {

        
    	if ( ! NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive() ) {
    		return AE_HTTP.TXTYPE_NOT_ACTIVE("ANNDLEs");
    	}
        
        Account account = parameterService.getSenderAccount(req);
        long senderNid = TheMother.getSender(account);
        // A zero sender nid is answered as redlisted, and the request stops before any parameter
        // is parsed.
        if ( senderNid == 0 ) { return AE_HTTP.REDLISTED(senderNid); }

        long amountNQT = ParameterParser.getAmountNQT(req);  
        byte type      = ParameterParser.getByte(req, "type", true);
        
        long reln      = Conversions.getNid(req, "reln", true);
        // Only the renew relation is accepted, so this endpoint cannot submit other relon kinds.
        if ( reln != Consts.NID_ANNDLE_RENEW ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("ANNDLE renew must be the reln");        	
        }

        byte to_type      = ParameterParser.getByte(req, "to_type", true);
        // to_type 1 is the only accepted target kind, which the message calls TO_TYPE_ANNE.
        if ( to_type != 1 ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of anndle renew must be TO_TYPE_ANNE");        	
        }

        String to         = ParameterParser.getString(req, "to", true);
        logger.debug("(AnndleRenew) anndle nid "+to + " amountNQT "+amountNQT);
        
        //AE VALIDATION PORTION
        JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
        if ( malformed != null ) { return malformed; }
        
        long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
        long have_funds = account.getBalanceNQT();
        // The to string is parsed as the signed nid of the ANNDLE being renewed.
        Long anndle_nid = Conversions.getSignedLong(to);
        
        // AnndleHelper supplies renew_now_annies_price for this nid. It is used both for the funds
        // check and as the fund payout.
        AnndleHelper AB = new AnndleHelper(anndle_nid);

        JsonElement invalidb = ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid, AB.renew_now_annies_price, to_type);
        if ( invalidb != null ) { return invalidb; }
        // This runs after the balance check, so a zero or negative price is still refused even
        // when funds were judged enough.
        if ( AB.renew_now_annies_price <= 0 ) { return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("This anndle cannot be renewed."); }
        
        Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.empty();
        // The full renewal price goes to the ANNDLE fund as the only recipient.
        PayDataTools.addRecipient(recipients_manual, Consts.NID_ANNDLE_FUND, AB.renew_now_annies_price);
        
        NeuronsRecord anndle_nr = DBHelper.getNeuron(anndle_nid);
        
        String anndlevet = AnndleHelper.vetReferencedAnndleIsValid(anndle_nr);
        if ( anndlevet != null ) { return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(anndlevet); }
        
        // Only the account recorded as the neuron's sponsor may renew it.
        if ( anndle_nr.getSponsoredBy() != account.id ) { return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You don't control this ANNDLE."); }

        // A sponsorship change already waiting in the mempool for this neuron blocks the request,
        // so two such changes are never queued together.
        Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(anndle_nid, "pending sponsorship chg");          
        if ( has_pending == true ) {
        	return AE_HTTP.GENERAL_ERROR("A pending sponsorship change is in the mempool and affects this neuron.");
        }
        
        //conformity check for price!
        Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
        	
        	//accepted
        	if ( adjustedAmountNQT > 0 ) { amountNQT = adjustedAmountNQT;  }
        	//underpaid
        	if ( adjustedAmountNQT < 0 ) { return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT); }
        

        //create relon
        SelfRelonAttachment relon = new SelfRelonAttachment(account.id, type, reln, to_type, to, recipients_manual, ANNE.getBlockchain().getHeight(), AnndleRenewTx.INSTANCE);
         
        // amountNQT is the audited amount here. A positive audit result replaced it, a negative
        // result already returned an underpaid error, and zero left the sent value unchanged.
        return createTransaction(req, account, null, amountNQT, relon);
    }





}
