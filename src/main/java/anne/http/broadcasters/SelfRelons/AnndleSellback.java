/*
 * Builds a sellback transaction for an ANNDLE that the sender sponsors. After the feature, sender,
 * reln and to_type checks, it checks funds with a zero amount and zero price, so only the mining
 * fee has to be covered. The relon shape is then validated. The neuron named by to must be an
 * ANNDLE, sponsored by the sender, owned by ANNE, of origin 6, and free of pending sponsorship
 * changes. The attachment carries no recipient list and the transaction moves no amount.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnndleSellbackTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AnndleSellback extends CreateTransaction {

    private final ParameterService parameterService;

    Logger logger = LoggerFactory.getLogger(AnndleSellback.class);

    public AnndleSellback(ParameterService parameterService, APITransactionManager apiTransactionManager) {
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
        // A zero sender nid ends the request as redlisted.
        if ( senderNid == 0 ) { return AE_HTTP.REDLISTED(senderNid); }

        byte type      = ParameterParser.getByte(req, "type", true);
        
        long reln      = Conversions.getNid(req, "reln", true);
        // Only the sellback relation is accepted here.
        if ( reln != Consts.NID_ANNDLE_SELLBACK ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("ANNDLE sellback must be the reln");        	
        }
        
        byte to_type      = ParameterParser.getByte(req, "to_type", true);
        // to_type must be 1, the kind the message calls TO_TYPE_ANNE.
        if ( to_type != 1 ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of anndle sellback must be TO_TYPE_ANNE");        	
        }

        String to             = ParameterParser.getString(req, "to", true);
        long have_funds = account.getBalanceNQT();
        long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
        
        
        //AE VALIDATION PORTION
        JsonElement invalidb = ANNEValidation.feeAndBalanceAE(have_funds, 0, mining_fee_paid, 0, to_type);
        // Amount and price are both passed as zero, so this only confirms the balance covers the
        // mining fee.
        if ( invalidb != null ) { return invalidb; }
        
        JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
        if ( malformed != null ) { return malformed; }
        
        // The to string is parsed as the signed nid of the ANNDLE being sold back.
        Long anndle_nid = Conversions.getSignedLong(to);
        NeuronsRecord nr = DBHelper.getNeuron(anndle_nid);
        // The neuron's class must be NID_ANNDLE. longValue compares the boxed values by value
        // rather than by reference.
        if ( nr.getBe().longValue() != Consts.NID_ANNDLE.longValue() ) {
	       	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("THIS IS NOT AN ANNDLE");
 
        }
        
        // The sender must be the neuron's recorded sponsor.
        if ( nr.getSponsoredBy() != account.id ) {
	       	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("THIS IS NOT YOUR ANNDLE. DO NOT TRY THIS AGAIN.");
        }
        
        // The owner must be ANNE, compared by value like the class check.
        if ( nr.getOwnedBy().longValue() != Consts.NID_ANNE.longValue() ) {
	       	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("THIS ANNDLE IS NOT OWNED BY ANNE");        	
        }
        
        // Only origin byte 6 is accepted, which the message calls node global.
        if ( nr.getOrigin() != (byte) 6) { return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Only Anndles with origin of node global are valid here."); }

        // A sponsorship change already pending in the mempool for this neuron blocks a second one.
        Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(anndle_nid, "pending sponsorship chg");          
        if ( has_pending == true ) {
        	return AE_HTTP.GENERAL_ERROR("A pending sponsorship change is in the mempool and affects this neuron.");
        }
        
        //create relon
        SelfRelonAttachment relon = new SelfRelonAttachment(account.id, type, reln, to_type, to, null, ANNE.getBlockchain().getHeight(), AnndleSellbackTx.INSTANCE);
         
        // Neither a recipient nor an amount is given, and the attachment was built with a null
        // recipient list.
        return createTransaction(req, account, null, 0, relon);
    }





}
