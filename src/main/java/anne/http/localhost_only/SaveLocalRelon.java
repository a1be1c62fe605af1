/*
 * Stores a private relation record locally through LOCALRELONHELPER, without making a transaction,
 * for requests that come from localhost only. Seven request parameters give the owner ("be" with
 * ntype) and the relation fields. A txid is derived from the relation fields, so saving the same
 * relation again yields the same id. The reply returns that id with status "good".
 */
package anne.http.localhost_only;

import anne.http.APITag;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.LOCALRELONHELPER;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class SaveLocalRelon   extends APIServlet.JsonRequestHandler {
	

	public  SaveLocalRelon() {
		super(new APITag[] {APITag.HYPERGRAPH,APITag.LOCALHOST_ONLY}, "be","ntype","type", "from",  "reln", "to_type","to"); 
	}
	
	
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	
		if (!LOCALHOSTONLY.isLocalRequest(req)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "illegal attempt from non-localhost source");
			return jo;
		}
		CDEBUG.printf(CDEBUG.GREEN, "(ReadMessage_Ex) called locally");	

		
		// be and ntype are read but are not part of the seed string below. Example: from 5, type
		// 1, reln 7, to_type 2 and to "x" give the seed string "5private172x" for any be value.
		long be_nid = Conversions.getNid(req, "be", true);
		byte ntype =  ParameterParser.getByte(req, "ntype", true);
		long from_nid = Conversions.getNid(req, "from", true);
		byte type =  ParameterParser.getByte(req, "type", true);
		long reln = Conversions.getNid(req, "reln", true);
		byte to_type = ParameterParser.getByte(req, "to_type", true);
		
		String to = ParameterParser.getString(req, "to",true);
		
		// deterministic id derived from the relon's contents
		Long txid = Conversions.getSeededLongFromString(from_nid + "private" + type+ reln + to_type+ to);
		
		//OK, now we can add it to LocalRelonHelper
		
		LOCALRELONHELPER.addLocalRelon(be_nid, ntype, txid, from_nid, type, reln, to_type, to);
		

		// The txid returned is the same value handed to addLocalRelon, so the caller can refer to
		// the stored relon by it.
		JsonObject JO = new JsonObject();
		JO.addProperty("status","good");
		JO.addProperty("txid",txid);
		
		return JO;
	}
	
	
	

	
	

}
