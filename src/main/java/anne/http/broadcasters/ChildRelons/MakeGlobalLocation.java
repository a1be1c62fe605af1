/*
 * Builds an unsigned transaction that names a global location string under a constituent neuron,
 * with the fee paid to the node account. It runs redlist and ban checks and a fee and balance
 * check, then audits the relon. The from neuron must be a location of ANNE or of the sender, and
 * reln must be CONSTITUENT, GEO SITE or SITE with a string target. A lookup by name under the
 * constituent rejects duplicates before the fee recipient and amount are fixed and the
 * MakeGlobalLocationTx attachment is created.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronLocation;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.MakeGlobalLocationTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class MakeGlobalLocation extends CreateTransaction {

    private final ParameterService parameterService;

    public MakeGlobalLocation(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(new APITag[]{APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager, "from","type","reln","to_type","to","amountNQT");
        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
        Account account = parameterService.getSenderAccount(req);
	long senderNid = TheMother.getSender(account);        
        if (senderNid==0)       { return AE_HTTP.REDLISTED(senderNid);    }
        // The same block list that bars collab requests also bars a sender from making globals.
        if (NetworkParametersAnneBase.getInstance().getTheMother().blockCollab(senderNid)) {return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("User banned from making globals due to abuse.");}
        long constituent_of_this_nid = Conversions.getNid(req,"from",true);
        byte type = ParameterParser.getByte(req, "type", true);
        long reln = Conversions.getNid(req,"reln",true);
        byte to_type = ParameterParser.getByte(req, "to_type", true);
        String location_name = ParameterParser.getString(req, "to", true);
        long amountNQT = ParameterParser.getAmountNQT(req);
        long have_funds = account.getBalanceNQT();
        // The fee read here and the balance are checked against ANNIES_GLOBAL_LOCATION_NEURON
        // before any relon audit.
        long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
	// 000 WHAT IS THE EXPECTED CHARGE.. THAT IS PAID..
	JsonElement invalid = ANNEValidation.feeAndBalanceAE(have_funds,amountNQT,mining_fee_paid,Consts.ANNIES_GLOBAL_LOCATION_NEURON.intValue(),to_type); if (invalid!=null) {return invalid;}
 
        // AUDITS!
        JsonElement malformed = ANNEValidation.validateRelonConformityWFromAE(account.getId(),constituent_of_this_nid,type,reln,to_type,location_name,AE_HTTP.RELON_IS_4_MANGOPARTY_CHILD,"MakeGlobalLocation API");
        if (malformed!=null) {return malformed;}

        // A FEW BIT OF SECURITY
        // you just cant claim some other neurons location.      
        if (!NeuronLocation.locationExistsAnneOrUser(constituent_of_this_nid,account.getId())) {
            return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_FROM,Conversions.getUnsignedString(constituent_of_this_nid),"from","make global location");
        }


        Boolean historic_location = false;
        if (Consts.NID_HISTORIC_CONSTITUENT.equals(reln)) {historic_location = true;}

        Long search_reln = Consts.NID_CONSTITUENT_OF;
        if (historic_location) {
            search_reln = Consts.NID_HISTORIC_CONSTITUENT_OF;
        }
        
        // Only CONSTITUENT, GEO SITE and SITE reach the inner check, which demands to_type 7, the
        // string form named in its message; any other reln returns the invalid-reln error from the
        // else branch.
        if (!historic_location && ((Consts.NID_CONSTITUENT.equals(reln)) || (Consts.NID_GEO_SITE.equals(reln)) || (Consts.NID_SITE.equals(reln)))) {
            // AUDIT
            if (to_type!=7) {
                return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_RELN,Conversions.getUnsignedString(to_type),"to_type","TO_TYPE for global location must be TO_TYPE_STRING");
            }
        }
        else {
                return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_RELN,Conversions.getUnsignedString(reln),"reln","reln for make global location must be CONSTITUENT, GEO SITE or SITE");
        }


        // CHK DUP
        Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();
        // The node's account receives the whole fee, the same ANNIES_GLOBAL_LOCATION_NEURON value
        // used in the earlier balance check.
        long node_fee = Consts.ANNIES_GLOBAL_LOCATION_NEURON.intValue();
        
        ArrayList<Long> search_reln_nids = new ArrayList<Long>();
        search_reln_nids.add(search_reln);
    	// Duplicates are searched by name under this constituent with a one-element reln list; a
    	// hit returns an exit-good response carrying the existing record and an already-taken code
    	// rather than a plain error.
    	NarrRecord r = NeuronLocation.getLocationByNameAndConstituent(location_name,constituent_of_this_nid,null,account.getId(),search_reln_nids);
        if (r!=null) {
            return AE_HTTP.EXIT_GOOD_BUT(r,"This locatioon '"+location_name+"' in this consitutuent is already taken.",AE_HTTP.ALREADY_TAKEN);
        }

        // payAcct builds the manual recipient list from the single node payment.
        Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.payAcct(node_nid,node_fee);
        // AMOUNT AUDIT
        Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,recipients_manual);
        // A positive audit result replaces amountNQT, a negative one rejects the payment, and zero
        // keeps the amount as sent.
        if (adjustedAmountNQT>0) {amountNQT=adjustedAmountNQT; }
        else if (adjustedAmountNQT<0) {return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,adjustedAmountNQT);}
        
        // The location name travels as the to string, flathex is 0, and the attachment is tagged
        // with the current height and MakeGlobalLocationTx.
        ChildRelonAttachment childRelon = new ChildRelonAttachment(constituent_of_this_nid, type, reln, to_type, location_name, 0, recipients_manual, ANNE.getBlockchain().getHeight(), MakeGlobalLocationTx.INSTANCE);
        return createTransaction(req, account, null, amountNQT, childRelon);                        
    }
}
