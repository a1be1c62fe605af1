/*
 * Reports the absolute path of the private local-only folder, to loopback callers only. A
 * non-empty A2A_LOCALONLY_FULL_PATH property wins and is made absolute. An empty value falls back
 * to the working directory that ANTORUS supplies. The answer is status "good" with "folderdir",
 * while remote callers get an "admin_error" instead.
 */
package anne.http.localhost_only;

import anne.ANNE;
import anne.ANTOR.ANTORUS;
import anne.http.APITag;
import anne.props.Props;
import anne.utils.CDEBUG;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

public final class GetPrivateFolderAbsolute extends APIServlet.JsonRequestHandler {

    public GetPrivateFolderAbsolute() {
        super(new APITag[] {APITag.A2A, APITag.LOCALHOST_ONLY});
    }


    @SuppressWarnings("Duplicates")
    @Override
    protected JsonElement processRequest(HttpServletRequest req)
            throws ParameterException {
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            CDEBUG.printf(CDEBUG.GREEN, "(SendAnneLocalhostAdmin) called locally");

            Path privateLocalFolder = null;

            // Only the empty string triggers the fallback. A relative configured value such as
            // "data/private" is resolved against the process's current directory by
            // toAbsolutePath.
            if (!"".equals(ANNE.getPropertyService().getString(Props.A2A_LOCALONLY_FULL_PATH))) {
                privateLocalFolder = Path.of(ANNE.getPropertyService().getString(Props.A2A_LOCALONLY_FULL_PATH)).toAbsolutePath();
            } else {
                // no configured path: the folder ANTORUS worked out, where uploads go
                privateLocalFolder = Path.of(ANTORUS.getA2ALocalonlyWorkingDir());
            }

            JsonObject JO = new JsonObject();
            JO.addProperty("status", "good");
            JO.addProperty("folderdir", privateLocalFolder.toAbsolutePath().toString());
            return JO;

        } else {
            JsonObject jo = new JsonObject();
            jo.addProperty("admin_error", "illegal attempt from non-localhost source");
            return jo;
        }
    }
}
