/*
 * Builds an unsigned transaction that grants admin rights on a neuron to another registered
 * account, and only below the newcollab fix height. It reads the request parameters and checks
 * them in turn: fee and balance, the allowed dimensions and target type, a relon conformity audit
 * and a rights-grant audit. It then sets the new admin as the only manual recipient and hands the
 * child relon attachment to createTransaction.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.http.APITag;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.AddAdminTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class MakeAnneAdmin extends CreateTransaction {

    /**
     * Resolves the sender account from the request at the start of processRequest.
     */
    private final ParameterService parameterService;

    public MakeAnneAdmin(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        // Registers the endpoint under the hypergraph and create-transaction tags and declares the
        // relon parameters it reads.
        super(new APITag[]{APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager, "from","type","reln","to_type","to","amountNQT");
        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
                
// Once the chain height reaches the newcollab fix, every request is refused before any parameter
// is read.
int h=ANNE.getHeight();
if (THEFIXER.isFix(h,THEFIXER.newcollab)) {
    return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("MakeAnneAdmin is deprecated.");
}

        Account account = parameterService.getSenderAccount(req);
	long senderNid = TheMother.getSender(account);        
        // A zero result from TheMother.getSender marks the sender as redlisted, and the request
        // stops here.
        if (senderNid==0)       { return AE_HTTP.REDLISTED(senderNid);    }
        
        long neuron_nid = Conversions.getNid(req,"from",true);
        byte type = ParameterParser.getByte(req, "type", true);
        long rights_reln_nid = Conversions.getNid(req,"reln",true);
        byte to_type = ParameterParser.getByte(req, "to_type", true);
        String to = ParameterParser.getString(req, "to", true);        
        // The to value is parsed as a signed long and later used as the new admin's account id, so
        // it must be a numeric id and not a name.
        Long new_admin_nid = Conversions.getSignedLong(to);
        long amountNQT = ParameterParser.getAmountNQT(req);
        long have_funds = account.getBalanceNQT();
        
	// The mining fee read here and the balance are checked against the self relon charge on the
	// next line, before any structural check, so an underfunded sender is rejected first.
	long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
						
	// 000 WHAT IS THE EXPECTED CHARGE.. THAT IS PAID..
	JsonElement invalid = ANNEValidation.feeAndBalanceAE(have_funds,amountNQT,mining_fee_paid,Consts.ANNIES_SELF_RELON.intValue(),to_type); if (invalid!=null) {return invalid;}
								            					
        //000the type!
        if (type!=0 && type!=6) {
            // Only dimension bytes 0 and 6 get past the check above; any other type returns here.
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Setting admin rights must be in the TYPE SYS or TYPE CLUMP dimensions.");
        }
        
        // The target must be to_type 1, which is why to can be treated as an account id.
        if (to_type!=1) {
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Admin rights must be pointing to an ANNE neuron");
        }
        // Account.getAccount yields null for an id with no account, which ends the request with an
        // error naming the id.
        Account acct_new_admin = Account.getAccount(new_admin_nid);
        if (acct_new_admin==null) {
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("The new admin ("+new_admin_nid+") must be a registered ANNE acct.");
        }
        // AUDITS!
        JsonElement malformed = ANNEValidation.validateRelonConformityWFromAE(account.getId(),neuron_nid,type,rights_reln_nid,to_type,to,AE_HTTP.RELON_IS_9_ADMIN_RIGHTS,"MakeAnneAdmin API");
        if (malformed!=null) {return malformed;}
  
          // AUDIT THE RIGHTS GRANT
        String rights_error = TheGovenor.auditRightsGrant(senderNid,type,neuron_nid,rights_reln_nid,to_type,new_admin_nid);
	// An empty audit string means the grant passed; a non-empty one is thrown as
	// NotCurrentlyValidException rather than returned as a JSON error like the other checks.
	if (rights_error.length()>0) {  throw new LegacyException.NotCurrentlyValidException(rights_error); }     

        // SET THE RECIPIENTS!
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        Long baserecroyaltee = new_admin_nid;
        // The new admin is the single manual recipient and is paid ANNIES_SET_ADMIN_RIGHTS.
        PayDataTools.addRecipient(recipients_manual,baserecroyaltee,Consts.ANNIES_SET_ADMIN_RIGHTS.intValue());
        
	// AMOUNT AUDIT
	Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,recipients_manual);
	// A positive audit result replaces amountNQT, a negative one rejects the payment, and zero
	// keeps the amount as sent.
	if (adjustedAmountNQT>0) {amountNQT=adjustedAmountNQT; }
	else if (adjustedAmountNQT<0) {return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,adjustedAmountNQT);}

	// The flathex value is fixed at 0, and the attachment records the current blockchain height
	// along with AddAdminTx.
	ChildRelonAttachment attachment = new ChildRelonAttachment(neuron_nid, type, rights_reln_nid, to_type, to, 0, recipients_manual, ANNE.getBlockchain().getHeight(), AddAdminTx.INSTANCE);
	// The recipient argument is null; the new admin appears only in the attachment's manual
	// recipient list.
	return createTransaction(req, account, null, amountNQT, attachment);
    }
}
