/*
 * Deletes a file neuron's data from disk and drops its antor entry, for requests that come from
 * localhost only. The nid decides which data space the file entry is loaded from. The loaded entry
 * supplies the nid and extension for the disk delete. The reply is whatever JSON the delete helper
 * returns.
 */
package anne.http.localhost_only;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ANTOR.ANTORUS;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.RelonDataEntry;
import anne.gui.a2aFileHelper;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NukeFileData extends APIServlet.JsonRequestHandler {
	
	private final static Logger logger = LoggerFactory.getLogger(NukePeerPrefsAdmin.class);

	public  NukeFileData() {
		super(new APITag[] {APITag.ANTOR, APITag.LOCALHOST_ONLY, APITag.FILES}, "nid");
	}
	
	
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
	
		if (!LOCALHOSTONLY.isLocalRequest(req)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "illegal attempt from non-localhost source");
			return jo;
		}
		logger.info("(NukePeerPrefsAdmin) called locally");	

		
		String filenid = req.getParameter("nid");
		
		if (filenid == null){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "no nide specified to nuke");
			jo.addProperty("status", "bad");
			return jo;
		}

		
		Long file_nid = Conversions.getSignedLong(filenid);
		// Zero is rejected along with values that cannot be parsed.
		if (file_nid ==null || file_nid.equals(0L)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "problem with .peer_nid");
			jo.addProperty("status", "bad");
			return jo;
		}
		
		
		RelonDataEntry.DATA_SPACE space = null;
		
		// Nids that isLocal9s reports as local map to LOCAL_ONLY, and all others map to ANNE.
		// PreloadAntor uses the same rule.
		if (NeuronDataEntry.isLocal9s(file_nid)){
			space = RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
		} else {
			space = RelonDataEntry.DATA_SPACE.ANNE;
		}
		
		AnneFileNDE afr = new AnneFileNDE(file_nid, space);
		// loadData has to run before getNid and getExt are read. Unlike PreloadAntor, it is not
		// wrapped here, so a load failure propagates out of the handler.
		afr.loadData();
		
		JsonObject jo = a2aFileHelper.deleteAnneNeuronFromDisk(afr.getNid(),afr.getExt());
		
		// The antor entry is removed whatever the delete reported, and the delete helper's JSON is
		// returned unchanged.
		ANTORUS.getInstance().removeAntorViaNid(file_nid);
		return jo;
		
	
		
	}
	


}
