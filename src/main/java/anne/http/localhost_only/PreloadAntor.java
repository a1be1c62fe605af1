/*
 * Loads a file entry and asks ANTORUS to preload an antor for it, for requests that come from
 * localhost only. The data space is picked from the nid the same way NukeFileData does. The
 * antor's JSON is returned with status "good". A missing or unparseable nid gives a JsonHelper
 * fail response. A load failure or a null antor gives a "reason" object with no status field.
 */
package anne.http.localhost_only;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ANTOR.ANTORUS;
import anne.ANTOR.Antor;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.RelonDataEntry;
import anne.http.APITag;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class PreloadAntor   extends APIServlet.JsonRequestHandler {
	
	
	public  PreloadAntor() {
		super(new APITag[] {APITag.ANTOR,APITag.LOCALHOST_ONLY, APITag.FILES}, "nid");
	}
	
	
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
	
		if (!LOCALHOSTONLY.isLocalRequest(req)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "illegal attempt from non-localhost source");
			return jo;
		}
		CDEBUG.printf(CDEBUG.GREEN, "(GetActiveAntors) called locally");	

		
		String pnid = req.getParameter("nid");
		if (pnid==null)return JsonHelper.makeFailResponse("nid parameter required");
		Long fileNid = Conversions.getSignedLong(pnid);
		// Unlike the other handlers in this package, a nid of zero is not rejected here.
		if (fileNid==null)return JsonHelper.makeFailResponse("nid parameter required");
		
		RelonDataEntry.DATA_SPACE space = null;
		if (NeuronDataEntry.isLocal9s(fileNid)){
			space = RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
		}else{
			space = RelonDataEntry.DATA_SPACE.ANNE;
		}
		
		
		
		AnneFileNDE afr = new AnneFileNDE(fileNid,space);
		// A load failure is printed and reported under "reason" only, so callers cannot key on
		// status for this case.
		try{
			afr.loadData();
		}catch (Exception e){
			e.printStackTrace();
			JsonObject resp = new JsonObject();
			resp.addProperty("reason", "problem loading afr for nid:" + fileNid);

			return resp;
		}

		
		JsonObject resp = new JsonObject();
	
		
		Antor antor = ANTORUS.getInstance().preloadAntor(afr, 512);
		
		// A null return from preloadAntor is the only failure signal checked here.
		if (antor==null){
			resp.addProperty("reason", "problem loading antor for nid:" + fileNid);
			return resp;
		}
		// On success the antor's own JSON is nested under "antor".
		JsonObject antorjo = antor.getJO();
		resp.add("antor", antorjo);
		resp.addProperty("status", "good");
		return resp;

		
	}

}
