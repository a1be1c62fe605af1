/*
 * Builds a transaction that announces a custodial neuron by referencing an existing relon by txid,
 * while paying a recipient taken from the request. The reln check passes when reln is
 * MAKE_CUSTODIAL or when the sender account is a child of the IDENTITY class in BEMCHASE. to_type
 * must be 2, funds are checked with no extra price, and the txid in to must resolve to a stored
 * relon. No recipient list goes into the attachment. Instead, the amount goes to the request's
 * recipient through createTransaction.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.RelonsRecord;
import anne.http.APITag;
import anne.neurons.BEMCHASE;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnnounceCustodialNeuronTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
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


public final class AnnounceCustodialNeuron extends CreateTransaction {

    private final ParameterService parameterService;

    Logger logger = LoggerFactory.getLogger(AnnounceCustodialNeuron.class);

    public AnnounceCustodialNeuron(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,
                "recipient", "amountNQT", "amountNQT", "type", "reln", "to_type", "to",
                "recipient", "recipientPublicKey");
        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {

        Account account = parameterService.getSenderAccount(req);
        long senderNid = TheMother.getSender(account);
        // A zero sender nid ends the request as redlisted.
        if ( senderNid == 0 ) { return AE_HTTP.REDLISTED(senderNid); }

        long amountNQT = ParameterParser.getAmountNQT(req);

        byte  type          = ParameterParser.getByte(req, "type", true);
        long  reln          = Conversions.getNid(req, "reln", true);
        
        // The recipient is read before any validation and is used only when the transaction is
        // created.
        long recipient = ParameterParser.getRecipientId(req);      
        
        // The request is rejected only when both tests fail, so an identity child may use a reln
        // other than MAKE_CUSTODIAL.
        if ( reln != Consts.NID_MAKE_CUSTODIAL
        		&& !BEMCHASE.isChildOfClass(account.id, Consts.NID_IDENTITY) ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("reln must be MAKE_CUSTODIAL or an ANNE IDENTITY");        	
        }
        
        byte  to_type       = ParameterParser.getByte(req, "to_type", true);
        // to_type must be 2, which the message calls TO_TYPE_TXID.
        if ( to_type != 2 ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of no more must be TO_TYPE_TXID");        	
        }
        logger.info("AnnounceNeuron with "+amountNQT+" annies");        	        

        String to         = ParameterParser.getString(req, "to", true);
        long have_funds = account.getBalanceNQT();
        
        long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
        logger.info("AnnounceNeuron mining_fee_paid "+mining_fee_paid);        	        

        // The price is zero, so no relon price is required beyond the amount and the mining fee.
        JsonElement invalid = ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid, 0L, to_type);

        if ( invalid != null ) { return invalid; }
        
        JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
        if ( malformed != null ) { return malformed; }

        //the custodial neuron txid must already be known
        Long custodial_txid = Conversions.getSignedLong(to);
        logger.info("audit custodial txid "+custodial_txid);            
        // The to string is used as a txid key, and a null result means no such relon is stored.
        RelonsRecord relonE = DBHelper.getRelon(custodial_txid);
        
        if ( relonE == null ) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("txid must be known");        	
        }
        
        
        SelfRelonAttachment relon = new SelfRelonAttachment(account.id, type, reln, to_type, to, null, ANNE.getBlockchain().getHeight(), AnnounceCustodialNeuronTx.INSTANCE);
        // Unlike the other self-relon endpoints here, this one passes an explicit recipient with
        // the amount.
        return createTransaction(req, account, recipient, amountNQT, relon);
    }
}
