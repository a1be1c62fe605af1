/*
 * Localhost-only handler that upgrades a file record held in the local-only data space and reports
 * the nid it gets back. The nid parameter is parsed, the record is fetched from AnneFiles, and
 * AnneFiles.upgradeFile does the work; a null result from it is reported as status bad.
 */
package anne.http.localhost_only;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.gui.RelonDataEntry;
import anne.http.APITag;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class UpgradeLocalFile extends APIServlet.JsonRequestHandler {

	public UpgradeLocalFile() {
		super(new APITag[] {
				APITag.HYPERGRAPH,
				APITag.LOCALHOST_ONLY,
				APITag.FILES
		}, "nid");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		if (LOCALHOSTONLY.isLocalRequest(req)){
			CDEBUG.printf(CDEBUG.GREEN, "(MakeChildRelonLocalhostAdmin) called locally");
			Long local_file_nid = null;
			// A bad or missing nid is turned into an INCORRECT_PARAMETER error response instead of
			// being thrown to the servlet.
			try {
				local_file_nid = Conversions.getNid(req,"nid",true);
			} catch (ParameterException e) {
				return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
			}
			AnneFileNDE afile = AnneFiles.getInstance().<AnneFileNDE>
			getFileRecord(local_file_nid, true,RelonDataEntry.DATA_SPACE.LOCAL_ONLY);
			Long new_nid = AnneFiles.upgradeFile(afile);
			JsonObject jo = new JsonObject();
			if (new_nid!=null){
				// Both outcomes echo local_file_nid so the caller can match the reply to its
				// request.
				jo.addProperty("new_nid",Conversions.getUnsignedString(new_nid));		
				jo.addProperty("status","good");		
				jo.addProperty("local_file_nid",Conversions.getUnsignedString(local_file_nid));	
			}
			else {
				jo.addProperty("status","bad");
				jo.addProperty("local_file_nid",Conversions.getUnsignedString(local_file_nid));
			}
			return jo;
		}
		else{
			JsonObject jo = new JsonObject();
			jo.addProperty("admin_error","illegal attempt from non-localhost source");
			return jo;
		}
	}
}
