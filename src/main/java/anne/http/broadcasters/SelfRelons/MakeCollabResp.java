/*
 * Builds and broadcasts a response to an existing collab, identified by the transaction id given
 * in "to". The request passes in order through a height gate, a sender check, fee and balance
 * validation, relon-shape validation, a to_type check and a referenced-hash check, and then the
 * collab lookup. Merge collabs need a merger admin, a merge reconciliation with an empty results
 * string, and an annex payment when needed. Other collabs need response access, with extra rules
 * for hanai collabs. The checked fields go into a SelfRelonAttachment for CollabReqRespTx, and
 * reqAnnies becomes the transaction amount.
 */
package anne.http.broadcasters.SelfRelons;

import anne.db.tables.records.Collab2Record;
import anne.http.APITag;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.CollabReqRespTx;
import anne.utils.ANNEValidation;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.HanaiHelper;
import anne.utils.PayDataTools;
import anne.utils.TheGovenor;
import anne.utils.exceptions.AE_HTTP;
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

public final class MakeCollabResp extends CreateTransaction {


    private final ParameterService parameterService;

    /**
     * The names passed to super are the parameters this API declares; feeNQT and
     * referencedTransactionFullHash are also read below, and amountNQT is only read on the merge
     * path.
     */
    public MakeCollabResp(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(
                new APITag[]{APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION},
                apiTransactionManager,
                "type","reln","to_type","to","amountNQT");
        this.parameterService = parameterService;

    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
    	// The newcollab height check runs before any parameter is read, so once it is true this
    	// endpoint only ever returns an error.
    	int h = anne.ANNE.getHeight();
    	if (anne.utils.THEFIXER.isFix(h, anne.utils.THEFIXER.newcollab)) {
    		return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("MakeHanaiOutReq is deprecated.");
    	}
        Account account = parameterService.getSenderAccount(req);
        // A sender id of 0 stops the request with REDLISTED; otherwise senderNid is only used
        // again for the isANNE override on the merge path.
        long senderNid = anne.utils.TheMother.getSender(account);
        if (senderNid == 0) {
        	return AE_HTTP.REDLISTED(senderNid);
        }
        // The account id, not senderNid, is the responder in every access check and the from id of
        // the attachment.
        long andyAdminNid = account.getId();  //The person who is calling the respond action
        
        
        byte type = ParameterParser.getByte(req,"type",true);
        long admin_action_reln = anne.utils.Conversions.getNid(req,"reln",true); //Y|N to the collab FROM THIS PERSON.
        byte to_type = ParameterParser.getByte(req,"to_type",true);
        String to = ParameterParser.getString(req,"to",true);
        long have_funds = account.getBalanceNQT();
        long mining_fee_paid = ParameterParser.getLong(req,"feeNQT",true);
        
        // The amount checked here is zero; an annex amount on the merge path is read later and set
        // into reqAnnies.
        JsonElement invalid =  ANNEValidation.feeAndBalanceAE(have_funds, 0, mining_fee_paid, Consts.ANNIES_COLLAB_RESP, to_type);
        if (invalid != null) {
        	return invalid;
        }
        
        JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, admin_action_reln, to_type, to);
        if (malformed != null) {
        	return malformed;
        }
        // Only to_type 2 is accepted, because "to" must hold the collab's transaction id.
        if (to_type != 2) {
        	return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_TO_TYPE, String.valueOf(to_type), "to type", "collab responses");
        }

        // The parser treats this hash as optional, but this method rejects both null and an empty
        // string.
        String refhash = ParameterParser.getString(req,"referencedTransactionFullHash",false);  //need to know what relon we're replying to
        if ((refhash == null) || refhash.isEmpty()) {
        	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("must include refhash for collab responses");
        }
        
        //TO field must be TX hash added
        Long txid = anne.utils.Conversions.getSignedLong(to);
        // The lookup uses the signed long parsed from "to"; an unknown id returns an INVALID_TO
        // error.
        Collab2Record collabRec = CollabHelper.getCollabByTXID(txid);

        if (collabRec == null) {
        	return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_TO, to , "to (no such txid exists)", "collab responses");
        } 
        
        Long collab_relon_from_nid = collabRec.getFromNid();
        Long collab_relon_reln_nid = collabRec.getReln();
        Byte collab_relon_to_type = collabRec.getToType();
        Long collab_relon_to_a = collabRec.getToA();
        // This stays null unless a merge needs annexing, so most responses carry no manual
        // recipients.
        Collection<Map.Entry<String, Long>> recipients_manual = null;

        // The response reln is checked before the branch, so both the merge and non-merge paths
        // only see relns that validCollabResponseReln accepts.
        if (!TheGovenor.validCollabResponseReln(admin_action_reln)) {
        	return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_RELN,Conversions.getUnsignedString(admin_action_reln),"reln", "collab responses");
        }
        // Zero unless the merge path sets an annex amount; it becomes the transaction amount.
        long reqAnnies = 0;
        
        /* Merge requests (reln NID_MERGE_NEURON or collab type TYPE_MERGER_REQUEST) need a merger admin,
         * a clean merge reconciliation and, when annexing, enough annies to cover the annex.
         * Other responses need response access, with extra rules for hanai collabs.
         */
        	if (collab_relon_reln_nid.equals(Consts.NID_MERGE_NEURON) || (collabRec.getCollabType() == CollabHelper.TYPE_MERGER_REQUEST)) {
        		// you must have the authority of a merger admin for the candidate object
        		if (TheGovenor.isMergerAdmin(account.getId(), collab_relon_from_nid)) {
        			// MO is built from the collab's from nid and to_a, not from the responder.
        			mergeobj MO = new mergeobj (collab_relon_from_nid, collab_relon_to_a);  //candidate object to merge
        			// setANNEOVERRIDE must be called before genMergeRecon for it to affect the
        			// reconciliation.
        			if (anne.utils.Consts.isANNE(senderNid)) {
        				MO.setANNEOVERRIDE();
        			}
 		    	    // Reconciliation uses the height recorded on the collab; a non-empty
 		    	    // MO.results string is returned as the error text.
 		    	    MO.genMergeRecon(collabRec.getHeight(), true, anne.utils.AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_API);
 		    	    if (MO.results.length() > 0) {  //i.e. non zero indicates a problem
 		    	    	return AE_HTTP.GENERAL_ERROR(MO.results);
 		    	    }
 		    	    long annies_needed = MO.annex_bump;  //annies needed to annex
 		    	    reqAnnies = ParameterParser.getAmountNQT(req);  //how many annies are offered?
 		    	    // Example: if annex_bump is 500 and amountNQT is 300, the request fails; if
 		    	    // amountNQT is 800, 500 is paid to NID_MERGED_WITH and reqAnnies drops to 500,
 		    	    // so the extra 300 is not sent.
 		    	    if ((annies_needed > 0) && (reqAnnies < annies_needed)) {  //if I am merging into a class and annexing, i must pony up the ANNIES for the transfer
 		    	    	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("this merge requires annexing a neuron for " + annies_needed + " but this TX only has " + reqAnnies);
 		    	    }
 		    	    if (annies_needed > 0) {
 		    	    	recipients_manual = PayDataTools.payAcct( anne.utils.Consts.NID_MERGED_WITH, annies_needed);  //pay the annex amount to NID_MERGED_WITH
 		    	    	reqAnnies = annies_needed;
 		    	    } else {
 		    	    	// When annex_bump is zero or less, any offered amount is ignored and the
 		    	    	// response sends no annies.
 		    	    	reqAnnies = 0;  //no annex, so no annies are sent
 		    	    }
        		} else {  //access violation
        	    	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("not a valid admin");
        		}
        	} else {

                // Non-merge responses need validCollabRespAction to accept the responder, the
                // response reln, and the collab's from nid and reln.
                if (!TheGovenor.validCollabRespAction(andyAdminNid, admin_action_reln, collab_relon_from_nid, collab_relon_reln_nid)) {
                	return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("no access for such collab response");
                }
                
                if (collabRec.getCollabType() == anne.utils.CollabHelper.TYPE_COLLAB_HANAI) {
                	// Hanai collabs are only answered when the collab's to_type is 1.
                	if (collab_relon_to_type != 1) {
                		return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Collab hanais can only be on TO_TYPE_ANNE relons");
                	}
                	// ANNE or a holder of hanai rights on to_a passes; anyone else may only send a
                	// reject, and only when goodCollabHanaiButNotFroze holds.
                	if (!(Consts.isANNE(andyAdminNid)) && !HanaiHelper.hasHanaiRights(andyAdminNid, collab_relon_to_a)) {
                		if (!((admin_action_reln == Consts.NID_REJECT_COLLAB_HANAI) && HanaiHelper.goodCollabHanaiButNotFroze(andyAdminNid, collab_relon_to_a)) ) {
                			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("no hanai rights to collab to this to neuron");
                		}
                	}
                	// Hanai collab responses must use one of these three relns, even when the
                	// access check above passed.
                	if ((admin_action_reln != Consts.NID_ACCEPT_COLLAB_HANAI) 
                			&& (admin_action_reln != Consts.NID_REJECT_COLLAB_HANAI)
                			&& (admin_action_reln != Consts.NID_ACCEPT_COLLAB_HANAI_ALL)) {
                		return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("hanai collab responses should use hanai collab reject/accept");

                	}
                }

        	}

            // The attachment carries the current blockchain height and recipients_manual, which is
            // null unless a merge annex set it.
            SelfRelonAttachment relon = new SelfRelonAttachment(andyAdminNid, type, admin_action_reln, to_type, to, recipients_manual, anne.ANNE.getBlockchain().getHeight(), CollabReqRespTx.INSTANCE);
            return this.createTransaction(req, account, null, reqAnnies, relon);            

    }
}
