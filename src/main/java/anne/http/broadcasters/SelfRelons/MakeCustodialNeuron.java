/*
 * Creates a custodial neuron under an existing parent class. The caller's account must be a child
 * of NID_IDENTITY, and the class or inst is named by "to". After the height and sender gates, the
 * reln must be class or inst, and fee, balance and relon shape are validated. "to" is then parsed
 * as the parent class nid, and PDN, identity and reserved classes are refused. A fixed fee pair
 * paid to the node account and to the parent class becomes the manual recipient list. Before the
 * transaction is created, auditBalanceEqualTEST checks the requested amount against that list.
 */
package anne.http.broadcasters.SelfRelons;

import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;
import anne.neurons.PDN;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.MakeCustodialNeuronTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.PayDataTools;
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

public final class MakeCustodialNeuron extends CreateTransaction {

    private static final Logger logger = LoggerFactory.getLogger(MakeCustodialNeuron.class);


    private final ParameterService parameterService;

    public MakeCustodialNeuron(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(
                new APITag[]{APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION},
                apiTransactionManager,
                "amountNQT","type","reln","to_type","to");
        this.parameterService = parameterService;

    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
    	int h = anne.ANNE.getHeight();
    	// The same newcollab height check as the collab response endpoint disables this endpoint
    	// once it is true.
    	if (anne.utils.THEFIXER.isFix(h, anne.utils.THEFIXER.newcollab)) {
    		return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("MakeCustodialNeuron is deprecated.");
    	}
        Account account = parameterService.getSenderAccount(req);
        long senderNid = anne.utils.TheMother.getSender(account);
        if (senderNid == 0) {
        	return AE_HTTP.REDLISTED(senderNid);
        }

        long amountNQT = ParameterParser.getAmountNQT(req);
        // Logs the requested amount before any validation, so rejected requests are logged too.
        logger.info("(MakeCustodialNeuron) amount in make custodial " + amountNQT);

        byte type = ParameterParser.getByte(req,"type",true);
        long reln = anne.utils.Conversions.getNid(req,"reln",true);
        byte to_type = ParameterParser.getByte(req,"to_type",true);
        String to = ParameterParser.getString(req,"to",true);
        
        // Only NID_CLASS or NID_INST is accepted, and this is checked before the balance
        // validation.
        if (reln != anne.utils.Consts.NID_CLASS && reln != anne.utils.Consts.NID_INST) {
        	return AE_HTTP.ERROR_INCORRECT_REQUEST("Reln of make custodial must be class or inst.",AE_HTTP.INCORRECT_PARAMETER);
        }
        
        long have_funds = account.getBalanceNQT();
        long mining_fee_paid = ParameterParser.getLong(req,"feeNQT",true);
        
        // Unlike the collab response, the requested amountNQT is included in the balance check,
        // against ANNNIES_KEYLESS.
        JsonElement invalid =  ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid, Consts.ANNNIES_KEYLESS, to_type);
        if (invalid != null) {
        	return invalid;
        }
        
        JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
        if (malformed != null) {
        	return malformed;
        }
        
        Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();
        // "to" is parsed as a signed long and serves both as the parent class for the checks below
        // and as the second fee recipient.
        Long to_class_nid = Conversions.getSignedLong(to);
        
        // PDN and identity classes throw NotCurrentlyValidException instead of returning a JSON
        // error, so they leave processRequest as exceptions.
        if(PDN.IsPDN_class(to_class_nid)) {
        	throw new LegacyException.NotCurrentlyValidException("No custodial PDNS.");
        }
        if(anne.utils.Consts.IsIdentity_class(to_class_nid)) {
        	throw new LegacyException.NotCurrentlyValidException("No custodial identity neurons.");
        }
        if (anne.utils.SpecialPropHandler.isReservedClass(to_class_nid)) {
        	return AE_HTTP.ERROR_INCORRECT_REQUEST("Can't use makeCustodialNeuron for this class of neuron.",AE_HTTP.INCORRECT_PARAMETER);
        }
        
        //custodial fee is split between the node and the to class
        long node_fee = anne.utils.Consts.ANNIES_CUSTODIAL_NEURON_NODE;
        long to_fee = anne.utils.Consts.ANNIES_CUSTODIAL_NEURON_TO;
        // The recipient pairs are built before the existence check; if the parent class does not
        // exist, the list is never used.
        Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.addManualPairChase2nd(node_nid, node_fee, to_class_nid, to_fee);
     
        if (!DBHelper.nidExists(to_class_nid)) {
        	return AE_HTTP.ERROR_INCORRECT_REQUEST("The Parent class must already exist when creating a custodial class.",AE_HTTP.INCORRECT_PARAMETER);
        }
        // The identity check uses the account id, not senderNid.
        if (!BEMCHASE.isChildOfClass(account.getId(), anne.utils.Consts.NID_IDENTITY)) {
        	return AE_HTTP.ERROR_INCORRECT_REQUEST("Keyless neurons can only be created by ANNE identity neuron instances.  Any neuron can declare itself as an identity via a TYPE_BE inst/class relon.",AE_HTTP.INCORRECT_PARAMETER);
        }
        
        // The attachment holds the recipient list, not the amount, so the amount adjustment below
        // does not change it.
        SelfRelonAttachment relon = new SelfRelonAttachment(account.getId(), type, reln, to_type, to, recipients_manual, anne.ANNE.getBlockchain().getHeight(), MakeCustodialNeuronTx.INSTANCE);
        //check required amount above fees
        Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
        
        // The audit's result decides the amount: a positive result replaces amountNQT, a negative
        // one returns ERROR_INCORRECT_PAYMENT, and zero keeps the requested amount.
        if (adjustedAmountNQT > 0L) {
        	 amountNQT = adjustedAmountNQT;
        } else if (adjustedAmountNQT < 0L) {
        	return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
        }
                        
        return this.createTransaction(req, account, null, amountNQT, relon);
        
    }
}
