/*
 * Returns the relons whose from side is a single nid, limited to the given schema types, and can
 * also attach that account's public key. The dopubkey flag decides which of the two JsonHelper
 * formatters builds the response.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.Account;
import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class LookupNid extends APIServlet.JsonRequestHandler {

	static String DO_PUBKEY_PARAMETER = "dopubkey";
	
	public LookupNid() {
	    super(new APITag[] {APITag.HYPERGRAPH},
	    		"nid" , "types", DO_PUBKEY_PARAMETER);
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) {

		String nidstr = req.getParameter("nid");
		String typesstr = req.getParameter("types");

		// This single nid goes through the signed parser, while the nid-list handlers use the
		// unsigned list parser.
		Long nid = Conversions.getSignedLong(nidstr);

		Byte[] schemas = Conversions.getByteArrayFromSillyArrayString(typesstr);
		Boolean bDOPUBKEY = Conversions.getBoolean(req.getParameter(DO_PUBKEY_PARAMETER));
		
		Collection<NarrRecord> dbRecords = DBHelper.getRelonsByFromType(nid, schemas);

		if (bDOPUBKEY){
			// If no account exists for the nid, the pubkey that is passed on keeps this initial
			// value and the request still succeeds.
			String pubKey = "";
			Account acct = Account.getAccount(nid);
			if(acct != null){
				 pubKey = Conversions.bytesToHex(acct.getPublicKey());
			}
			return JsonHelper.processRelonsWithPubkey(dbRecords, nid, pubKey);
		} else {
			return JsonHelper.processRelons(dbRecords);
		}
	}
}
