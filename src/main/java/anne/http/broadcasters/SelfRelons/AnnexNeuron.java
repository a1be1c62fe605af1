/*
 * Builds an ANNEX transaction in which the sender annexes a target neuron and pays for it. After
 * the sender, reln, to_type, fee, balance and shape checks, it refuses a target that has a pending
 * collab type 5 or any pending mempool record, and it asks AnnexHelper whether this sender may
 * annex. The price comes from annexobj at the current height. The sent amount is split into a
 * fixed cut for each relon sponsor among the target's sponsored relations, and a remainder for the
 * neuron's sponsor, or its owner when there is no sponsor. That recipient list is audited against
 * the amount before the attachment is created.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnnexNeuronTx;
import anne.utils.ANNEValidation;
import anne.utils.AnnexHelper;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.PayDataTools;
import anne.utils.TheMother;
import anne.utils.annexobj;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public final class AnnexNeuron extends CreateTransaction {

    private final ParameterService parameterService;
    private static final Logger logger = LoggerFactory.getLogger(AnnexNeuron.class);

    public AnnexNeuron(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,
                "amountNQT", "type", "reln", "to_type", "to");
        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {

        Account account = parameterService.getSenderAccount(req);
        long senderNid = TheMother.getSender(account);
        // A zero sender nid ends the request as redlisted.
        if ( senderNid == 0 ) { return AE_HTTP.REDLISTED(senderNid); }

        long amountNQT = ParameterParser.getAmountNQT(req);  // to match recipient
        byte  type      = ParameterParser.getByte(req, "type", true);
        
        long  reln      = Conversions.getNid(req, "reln", true);
        
        // Only the ANNEX relation is accepted.
        if ( reln != Consts.NID_ANNEX ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("ANNEX must be the reln");        	
        }
        
        byte  to_type   = ParameterParser.getByte(req, "to_type", true);
        // to_type must be 1, which the message calls TO_TYPE_ANNE.
        if ( to_type != 1 ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of ANNEX must be TO_TYPE_ANNE");        	
        }

        String to = ParameterParser.getString(req, "to", true);
        
        long have_funds = account.getBalanceNQT();
        long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
        
        // The price used here is ANNIES_CLAIM_BOUNTY, not the computed annex price, which is
        // checked further down.
        JsonElement invalidb = ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_CLAIM_BOUNTY.intValue(), to_type);
        if ( invalidb != null ) { return invalidb; }

        JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
        if ( malformed != null ) { return malformed; }

        long to_nid = Conversions.getSignedLong(to);
        if ( Collab3Helper.hasPendingCollab5(to_nid)) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("cannot annex a neuron with pending collabl type 5. Must first become approved.");
        }
        
        // Any pending intra-block record for the target ends the request through EXIT_GOOD_BUT. It
        // returns that record with the PendingANNEX error code instead of a plain error.
        NarrRecord narr = DBHelperInternal.checkForINTRATBLOCKPENDING_any(to_nid);                
        if ( narr != null ) {
            
        	AnneException ae = new AnneException.PendingANNEX("A pending annex change is in the mempool and affects this neuron.");
            return AE_HTTP.EXIT_GOOD_BUT(narr, ae.getMessage(), ae.errorCode); //quick, pull out!
        		
        }
                
        NeuronsRecord nr = DBHelper.getNeuron(to_nid);
        String msg = AnnexHelper.AnnexHelperQuick(nr, senderNid, AnnexHelper.ANNEXCHG.ANNEX_API);
        // A non-empty message from AnnexHelper means this sender may not annex the neuron, and the
        // text is returned to the caller.
        if ( msg != null && msg.length() > 0 ) {
        	 
     		 return  AE_HTTP.ERROR_ILLEGAL_ATTEMPT(msg);
        }
            
        // The remainder goes to the sponsor when one exists, and otherwise to the owner.
        Long annex_payout_to = nr.getSponsoredBy();
        if ( annex_payout_to == null ) { annex_payout_to = nr.getOwnedBy(); }        
        
        
        Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.empty();
        long extraAnnies = amountNQT;
        Long audit = (long) 0;
        
        int h = ANNE.getBlockchain().getHeight();
    	// The price and the sponsor fee factor are worked out for the current height and the
    	// chosen payout target.
    	annexobj AO = annexobj.calculatePriceWithHeight(nr, AnnexHelper.ANNEXCHG.ANNEX_API, h, annex_payout_to);

    	// The amount sent must at least cover annex_price. Any excess stays in extraAnnies and
    	// later flows into the remainder.
    	if ( extraAnnies < AO.annex_price ) {
      	  logger.warn("wrong annex price.  Expected "+AO.annex_price+" not "+extraAnnies);
      	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("wrong annex price.  Expected "+AO.annex_price+" not "+extraAnnies);
    	}
    		
    	// Each sponsored relation with a relon sponsor adds a cut of RELON_SPONSOR_FIRE times
    	// fibo_factor. For example, two such relations add two of these cuts to audit.
    	for ( NarrRecord r : AO.sponsored_rels ) {
    		
    		// The guard runs before each cut is added, so it stops further cuts only once an
    		// earlier total already exceeds the amount sent.
    		if ( audit > extraAnnies ) {
    			logger.warn("big trouble, more payout than extra annies");
    			break;
    		}
    		
    		Long relon_sponsor = r.getRelonSponsor();  // someone who gets a cut - for introducing a line
            if ( relon_sponsor != null ) {
            	
            	int factorized_firefee = AnnexHelper.RELON_SPONSOR_FIRE * AO.fibo_factor;
            	PayDataTools.addRecipient(recipients_manual, relon_sponsor, factorized_firefee);

     		   	audit += factorized_firefee;
            }

    	}
    	
        // The remainder is the amount sent minus all sponsor cuts. For example, 1000 sent with two
        // cuts of 50 leaves 900.
        Long neuron_sp_payout = extraAnnies - audit; //only take AO.payoutforannex here
        
        // The remainder must still cover payoutforannex. In the example, 900 passes only if
        // payoutforannex is at most 900.
        if ( neuron_sp_payout < AO.payoutforannex ) { 
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("wrong annex payoutforannex price.  Expected "+AO.payoutforannex+
        			" left over after sponsors.");
        }
        
        // The whole remainder, including any overpayment, goes to the sponsor or owner.
        PayDataTools.addRecipient(recipients_manual, annex_payout_to, neuron_sp_payout);
     
        
// AUDIT AMOUNT
        
        Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
        
        //accepted
        if ( adjustedAmountNQT > 0 ) { amountNQT = adjustedAmountNQT;  }
        //underpaid
        if ( adjustedAmountNQT < 0 ) { return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT); }
        
        SelfRelonAttachment relon = new SelfRelonAttachment(account.id, type, reln, to_type, to, recipients_manual, ANNE.getBlockchain().getHeight(), AnnexNeuronTx.INSTANCE);

        // amountNQT is the audited amount. A positive audit replaced it, a negative one returned
        // an underpaid error, and zero kept the sent value.
        return createTransaction(req, account, null, amountNQT, relon);
    }

}
