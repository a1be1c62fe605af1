/*
 * Localhost-only handler that takes a file already on the node's own disk, given by absolute path,
 * stores it in the local-only file space and can upgrade it to a real record. It follows the same
 * steps as the multipart /upload servlet but reads the file in place, so no temp copy is made, and
 * returns the record's JSON as filejo.
 */
package anne.http.localhost_only;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.gui.a2aFileChooser;
import anne.gui.longbool;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;

public final class UploadNewFileByPath extends APIServlet.JsonRequestHandler {


	public UploadNewFileByPath() {
		super(new APITag[] {
				APITag.LOCALHOST_ONLY,
				APITag.HYPERGRAPH,
				APITag.FILES
		}, "absolute_path","upgrade_to_real","override_name","ghost_owner","approved_for_nid");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		if (LOCALHOSTONLY.isLocalRequest(req)){
			CDEBUG.printf(CDEBUG.GREEN, "(UploadNewFileByPath) called locally");
			String fullPath = ParameterParser.getString(req, "absolute_path", true);
			Path filePath = Paths.get(fullPath);
			JsonObject returnJO = new JsonObject();
			


			Boolean upgrade = Boolean.parseBoolean(req.getParameter("upgrade_to_real"));

			String override_name = null;
			// An empty override_name counts as absent, so uploadFileToLocalOnly then receives null
			// instead of a name.
			if (req.getParameter("override_name")!=null &&
					req.getParameter("override_name").length()>0)
			{
				override_name = req.getParameter("override_name");
				System.out.println("override_name:"+override_name);
			}
			String ghost_owner = req.getParameter("ghost_owner");
			Long ghost_owner_nid = null;
			String approved_for = req.getParameter("approved_for_nid");
			Long approved_for_nid = null;

			if (ghost_owner != null){
				// Owner and approved-for values are converted only when present; otherwise null is
				// passed on.
				ghost_owner_nid = Conversions.getSignedLong(ghost_owner);
			}
			if (approved_for != null){
				approved_for_nid = Conversions.getSignedLong(approved_for);
			}



			// Files.exists is also false when the file's status can't be read, for example for
			// lack of permission, so both cases give file_exists false.
			if (Files.exists(filePath)) {
				System.out.println("filepath "+filePath.toString()+" EXISTS");

				returnJO.addProperty("file_exists","true");
				File file = filePath.toFile();
				longbool lb = null;
				lb = a2aFileChooser.uploadFileToLocalOnly(file,override_name,ghost_owner_nid,approved_for_nid);
				// Unlike the form servlet, neither branch adds separate nid or finger fields to
				// the reply.
				if (upgrade) {
					AnneFileNDE afr = NetworkParametersAnneBase.getInstance().getAF().loadOneLocal(lb.nid);
					afr.setNTypeFromStr("INST");
					Long new_nid = AnneFiles.upgradeFile(afr);
					if (new_nid==null){
						returnJO.addProperty("status", "bad");
						returnJO.addProperty("reason","upgrade failed");

						// Returns with file_exists true but status bad, so callers must check
						// status rather than file_exists.
						return returnJO;
					}
					AnneFileNDE afr2 = NetworkParametersAnneBase.getInstance().getAF().loadOneReal(new_nid);
					JsonObject filejo = afr2.getJO(); 
					returnJO.add("filejo",filejo);

				}
				else {
					AnneFileNDE afr = NetworkParametersAnneBase.getInstance().getAF().loadOneLocal(lb.nid);
					JsonObject filejo = afr.getJO(); 
					returnJO.add("filejo",filejo);
				}
				returnJO.addProperty("status","good");

			}
			else {
				System.out.println("filepath "+filePath.toString()+" DOES NOT EXIST (or has no perms?)");
				returnJO.addProperty("file_exists", "false");
				returnJO.addProperty("status", "bad");
			}
			return returnJO;
		}
		else {
			JsonObject jo = new JsonObject();
			jo.addProperty("admin_error","illegal attempt from non-localhost source");
			return jo;
		}
	}
}
