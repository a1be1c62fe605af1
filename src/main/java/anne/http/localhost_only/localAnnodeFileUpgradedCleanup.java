/*
 * Localhost-only handler that finishes a local file's upgrade, given the old local nid, the new
 * real nid and an extension. It runs three steps in order: a2aFileHelper.upgradeLocalFileToNeuron,
 * LOCALRELONHELPER.updateLocalToReal_keep, then a2aFileHelper.deleteLocalFile.
 */
package anne.http.localhost_only;

import anne.gui.a2aFileHelper;
import anne.http.APITag;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.LOCALRELONHELPER;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class localAnnodeFileUpgradedCleanup extends APIServlet.JsonRequestHandler {
	
	public localAnnodeFileUpgradedCleanup() {
		super(new APITag[] {
				APITag.HYPERGRAPH,
				APITag.A2A ,
				APITag.FILES,
				APITag.LOCALHOST_ONLY 
		}, "old_nid","new_nid","ext");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		if (LOCALHOSTONLY.isLocalRequest(req)){
			CDEBUG.printf(CDEBUG.GREEN, "(localAnnodeFileUpgradedCleanup) called locally");
			Long local_nid = Conversions.getNid(req,"old_nid",true);
			Long new_nid = Conversions.getNid(req,"new_nid",true);
			// ext is optional here and is passed on as null when absent.
			String ext = req.getParameter("ext");
			try {
			a2aFileHelper.upgradeLocalFileToNeuron(new_nid,local_nid,ext);
			LOCALRELONHELPER.updateLocalToReal_keep(local_nid,new_nid);
			// Because deletion comes last, an exception in either earlier step leaves the local
			// file in place.
			a2aFileHelper.deleteLocalFile(local_nid, ext);
			return JsonHelper.makeSuccessResponse();
			}
			catch(Exception e) {
				return JsonHelper.makeFailResponse(e.getMessage());
			}
		}
		else{
			JsonObject jo = new JsonObject();
			jo.addProperty("admin_error","illegal attempt from non-localhost source");
			return jo;
		}
	}
}
