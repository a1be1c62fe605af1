/*
 * Reports whether the file with the given nid is held with usable data. The reply has status
 * "good", a boolean "hasit" and the nid string exactly as it was sent.
 */
package anne.http.queries;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class HasFileByNid extends APIServlet.JsonRequestHandler {

	public HasFileByNid() {
		super(new APITag[] {APITag.FILES}, "nid");
	}
	
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		
		String nidlongstr = req.getParameter("nid");
		if (nidlongstr == null) {
			return JsonHelper.makeFailResponse("must have a nid");
		}
		Long filenid = Conversions.getSignedLong(nidlongstr);

		AnneFileNDE afile = AnneFiles.getInstance().loadOne(filenid);
		// A missing record and a record whose testFileData check fails both report hasit false.
		if (afile==null || !afile.testFileData()) {
			JsonObject jo = new JsonObject();
			jo.addProperty("status", "good");
			jo.addProperty("hasit", false);
			jo.addProperty("nid_longstr", nidlongstr);
			return jo;
		}
		
		String pathstring = afile.getPath();
		// Prints the stored path to standard output; the path is not part of the reply.
		System.out.println(pathstring);
		
		JsonObject jo = new JsonObject();
		jo.addProperty("status", "good");
		jo.addProperty("hasit", true);
		jo.addProperty("nid_longstr", nidlongstr);
		
		return jo;
	}
	
}
