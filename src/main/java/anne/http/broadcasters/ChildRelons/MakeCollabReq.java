/*
 * Builds an unsigned collaboration-request transaction, or a merge-request transaction when reln
 * is the merge neuron. The request first passes pattern and ban checks, a reputation gate, relon
 * conformity and a dimension check. It then gets a govenor decision whose rules depend on whether
 * the height has reached the newcollab fix. Recipients are derived from the relon, fee and total
 * audits run, and the amount is reconciled with the recipients before the attachment is built with
 * CollabReqTx or MergeRequestTx.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.AnneidRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.CollabReqTx;
import anne.tx.tx.childrelons.MergeRequestTx;
import anne.utils.ANNEIDCACHE;
import anne.utils.ANNEValidation;
import anne.utils.AnnexHelper;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.PayDataTools;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheGovenor2;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;
import anne.utils.exceptions.AnneException;
import anne.utils.mergeobj;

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

public final class MakeCollabReq extends CreateTransaction {

    private final ParameterService parameterService;
    /**
     * Logs delegation expectations and the merge reroute.
     */
    private static final Logger logger = LoggerFactory.getLogger(MakeCollabReq.class);

    public MakeCollabReq(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(new APITag[]{APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager, "from","type","reln","to_type","to","amountNQT","flathexint","expect_delegation");
        this.parameterService = parameterService;
    }
    
    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
                
	Account account = parameterService.getSenderAccount(req);
	long senderNid = TheMother.getSender(account);        
        if (senderNid==0)       { return AE_HTTP.REDLISTED(senderNid);    }
        
        long from_nid = Conversions.getNid(req,"from",true);
        byte type = ParameterParser.getByte(req, "type", true);
        long reln = Conversions.getNid(req,"reln",true);
        byte to_type = ParameterParser.getByte(req, "to_type", true);
        String to = ParameterParser.getString(req, "to", true);
        // The from/type/reln pattern must be permitted by the network parameters, and the sender
        // must not be on the collab block list, before any other check runs.
        if (!NetworkParametersAnneBase.getInstance().isPermitted(from_nid,type,reln)) {return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("blocked pattern");}
        if (NetworkParametersAnneBase.getInstance().getTheMother().blockCollab(senderNid)) {return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("User banned from collab due to abuse.");}
        
	// FIRST BIT OF SECURITY... DONT ALLOW COLLABORATION BY THOSE WITH BAD AWV REPUTATION
        AnneidRecord broadcaster = ANNEIDCACHE.getANNEID(senderNid, Boolean.TRUE);
	// A broadcaster whose negative awv count exceeds the positive one is refused: neg 3 against
	// pos 2 fails, while equal counts such as 2 and 2 pass.
	int neg = broadcaster.getAwvRepNeg();
	int pos = broadcaster.getAwvRep();
	if (neg>pos) {
	    return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Too much neg awv rep to broadcast collabs yet.");
        }


        // flathexint is optional; when it is absent, flathexi stays 0 in the attachment.
        Integer flathexint = Conversions.getInt(req, "flathexint", false);
	int flathexi = 0;
	if (flathexint!=null) {flathexi = flathexint; }
        
        

        // expect_delegation only affects logging: it adds warnings or info on the failure and
        // fallback paths and never changes the outcome.
        Boolean exp_del = Conversions.getBoolean(req.getParameter("expect_delegation"));
        if (exp_del) {
            logger.trace("WE EXPECT THIS TO BE DELEGATED.");
        }
        long amountNQT = ParameterParser.getAmountNQT(req);
        long have_funds = account.getBalanceNQT();
        long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
        
        // AUDITS!
        JsonElement malformed = ANNEValidation.validateRelonConformityWFromAE(senderNid,from_nid,type,reln,to_type,to,AE_HTTP.RELON_IS_3_COLLAB,"MakeCollabReq API");
        if (malformed!=null) {return malformed;}

        // AUDIT5
        if (!TheGovenor.isCollabDimension(type)) {
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You can only collab on TYPE_SYS, TYPE_BE, TYPE_PARAM, TYPE_HAS, TYPE_ROLE and TYPE_CLUMP.");
        }
        
	Byte action = null;
        
	// to_a holds the target neuron id only when to_type is 1 and stays null otherwise; the merge
	// path checks to_type 1 before it uses to_a.
	Long to_a = null;
    	if (to_type==1) {to_a = Conversions.getSignedLong(to); }

// From the newcollab fix height onward TheGovenor2 decides, and only COLLAB_REQ_OK and
// DELEGATE_SELFOWNED_SILLY pass; any other action is thrown as a CollabError instead of returned.
int h=ANNE.getHeight();
if (THEFIXER.isFix(h,THEFIXER.newcollab)) {
    TheGovenor2 govenor = new TheGovenor2(from_nid,reln,senderNid);
    action = govenor.action;
    if (action!=TheGovenor.COLLAB_REQ_OK && action!=TheGovenor.DELEGATE_SELFOWNED_SILLY) {
        throw new AnneException.CollabError("you cannot collab on this from nid");
    }
} else {
                
        // Below the fix TheGovenor decides, and a bad garden setting, a null action, an
        // auto-reject or missing collab rights each return an error.
        TheGovenor govenor = new TheGovenor(from_nid,reln,senderNid);
        if (govenor.bBADGARDEN) {   return AE_HTTP.MALFORMED_RELON("Garden type is set to an invalid value",AE_HTTP.MALFORMED_NEURON); }

        action = govenor.action;

        if (action==null) {
            if (exp_del) {
                logger.warn("EXPECTION OF DELEGATION NOT MET.");
            }
            return AE_HTTP.GENERAL_ERROR("Something has went amok.  No action set in the govenor");
        }
        else if (action==TheGovenor.COLLAB_REQ_AUTOREJECT) {
            if (exp_del) {
                logger.warn("EXPECTION OF DELEGATION NOT MET.");
            }
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You have been explicitly blocked fom collaborations on this.");
        }
        else if (action==TheGovenor.COLLAB_REQ_NO_COLLAB_RIGHTS) {
            if (exp_del) {
                logger.warn("EXPECTION OF DELEGATION NOT MET.");
            }
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You cannot collab on this from nid");
        }

               
            // Still only below the fix, CollabHelper audits the collab against the target neuron
            // when to_type is 1, or with a null target otherwise; a non-empty message rejects the
            // request.
            if (to_type == 1) {
                  String badAudit = CollabHelper.auditANNECollab(from_nid,reln,to_a);
                  if (badAudit.length()>0) {
                      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(badAudit);                    
                  }
            }
            else {
                  String badAudit = CollabHelper.auditANNECollab(from_nid,reln,null);
                  if (badAudit.length()>0) {
                      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(badAudit);                    
                  }                
            }
                    
        }

        // NORMAL USER CHARGE.. ALSO GETS CHARGED FOR MERGE REQUEST
        Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.setRelonRecipients(senderNid,type,reln,to_type,to,"child");

	// ONE MORE SECURITY AUDIT
	JsonElement invalid = ANNEValidation.feeAndBalanceAE(have_funds,amountNQT,mining_fee_paid,Consts.ANNIES_SELF_RELON.intValue(),to_type); if (invalid!=null) {return invalid;}
        // auditTotal checks the recipient list built from the relon against 400L; a failure prints
        // to standard output and returns an illegal-attempt error.
        if (!PayDataTools.auditTotal(recipients_manual,400L)) {
            System.out.println("WE HAVE A PROBLEM!!!");
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("FIX THIS.. IT SHOULD NEVER HAPPEN");
        }


        // MERGE REQUEST
        if (reln == Consts.NID_MERGE_NEURON.longValue()) {
            // The merge path needs a non-empty to, type 0 and to_type 1, so to_a is a parsed id by
            // the time mergeobj receives it.
            logger.info("MERGE NEURON REROUTE");
            if ("".equals(to))     {return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("TO must be set");}
            if (type!=0)    {return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Merge requests must come in the sys dimension");}
            if (to_type!=1) {return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Merge requests must point to another neuron");}

                // mergeobj must resolve both neurons; if either is null, the request is rejected
                // as not having two valid neurons.
                mergeobj MO = new mergeobj(from_nid,to_a);
                if (MO.Neuron_one!=null && MO.Neuron_two!=null) {
                    // A sender recognised by Consts.isANNE sets the override before genMergeRecon
                    // runs, and any text left in MO.results becomes the error response.
                    if (Consts.isANNE(senderNid)) {MO.setANNEOVERRIDE(); }
                    MO.genMergeRecon(0,true,AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_API);                
                    if (MO.results.length()>0) {
                        return AE_HTTP.GENERAL_ERROR(MO.results);
                    }

		    // AMOUNT AUDIT
		    Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,recipients_manual);
		    // A positive audit result replaces amountNQT, a negative one rejects the payment, and
		    // zero keeps it.
		    if (adjustedAmountNQT>0) {amountNQT=adjustedAmountNQT; }
		    else if (adjustedAmountNQT<0) {return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,adjustedAmountNQT);}
                     
                    // The merge transaction carries flathexi and the relon-derived recipients,
                    // without the from-neuron share added on the collab path.
                    ChildRelonAttachment attachment = new ChildRelonAttachment(from_nid, type, reln, to_type, to, flathexi, recipients_manual, ANNE.getBlockchain().getHeight(), MergeRequestTx.INSTANCE);
                    JsonElement response = createTransaction(req, account, null, amountNQT, attachment);
                    return response;
                } else {
                    return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Merge requests must have 2 valid neurons");                            
                }
        }
        else {
            // Delegation actions are refused outside the merge path, so under the newcollab rules
            // DELEGATE_SELFOWNED_SILLY passes the govenor check yet ends here unless reln is the
            // merge neuron.
            if ((action==TheGovenor.DELEGATE_SELFOWNED_SILLY) || (action==TheGovenor.DELEGATE_NOW) ) {
                    return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Not a collab relon.");
            }
            else {
    
    		if (exp_del) {
                	logger.info("EXPECTION OF DELEGATION NOT MET, collab fallback.");
    		}
	
                // to_nid repeats the to_a parse, so the exact-relon lookup gets the neuron id for
                // to_type 1 and null otherwise, with to passed as the string form.
                Long to_nid = null;
                if (to_type==1) { to_nid = Conversions.getSignedLong(to); }
                
		// An identical existing relon with the same type, from, reln and target is rejected as a
		// duplicate.
		boolean exactRelon = DBHelper.hasExactRelon(type,from_nid,reln,to_type,to_nid,to);
                if (exactRelon) {
                    return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Fix ur gui, we already have this exact relon!");                    
                }
                


		// the from neuron only gets a share before the newcollab fix
		if (!THEFIXER.isFix(h,THEFIXER.newcollab)) {
                // Below the fix the from neuron is added as a recipient of ANNIES_COLLAB_ANDY
                // before the amount audit, so the audit counts that share; from the fix onward
                // only the relon-derived recipients remain.
                PayDataTools.addRecipient(recipients_manual,from_nid,Consts.ANNIES_COLLAB_ANDY.intValue()); }
		// AMOUNT AUDIT
		Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,recipients_manual);
		// The same reconciliation as the merge path: positive replaces, negative rejects, zero
		// keeps.
		if (adjustedAmountNQT>0) {amountNQT=adjustedAmountNQT; }
		else if (adjustedAmountNQT<0) {return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,adjustedAmountNQT);}
    
                // The attachment records the current blockchain height and CollabReqTx, and the
                // transaction gets no separate recipient.
                ChildRelonAttachment attachment = new ChildRelonAttachment(from_nid, type, reln, to_type, to, flathexi, recipients_manual, ANNE.getBlockchain().getHeight(), CollabReqTx.INSTANCE);
                return createTransaction(req, account, null, amountNQT, attachment);
            }
        }
    }
}
