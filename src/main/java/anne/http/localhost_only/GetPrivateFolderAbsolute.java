package anne.http.localhost_only;

import anne.ANNE;
import anne.http.APITag;
import anne.props.Props;
import anne.utils.CDEBUG;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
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

            if (!"".equals(ANNE.getPropertyService().getString(Props.A2A_LOCALONLY_FULL_PATH))) {
                privateLocalFolder = Path.of(ANNE.getPropertyService().getString(Props.A2A_LOCALONLY_FULL_PATH)).toAbsolutePath();
            } else {
                // no configured path: go three levels up from the classpath root
                URL resourceURL = ANNE.class.getClassLoader().getResource("");
                String dir = resourceURL.toString().substring(5);
                dir = dir.substring(0, dir.lastIndexOf("/"));
                dir = dir.substring(0, dir.lastIndexOf("/"));
                dir = dir.substring(0, dir.lastIndexOf("/"));
                privateLocalFolder = Path.of(dir + "/" + "a2a_localonly");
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
