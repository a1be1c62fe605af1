/*
 * Fetches a file from a given URL with a requested extension through a2aFileHelper, whose JSON
 * result is returned as is; an optional nid is normalised before the call.
 */
package anne.http.net;

import anne.gui.a2aFileHelper;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetAndCacheFile extends APIServlet.JsonRequestHandler {

    private final static String URL_PARAMETER = "url";
    private final static String EXT_PARAMETER = "ext";
    private final static String NID_PARAMETER = "nid";

    public GetAndCacheFile(){
        super(new APITag[] {APITag.A2A}, URL_PARAMETER, EXT_PARAMETER, NID_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String nidstr = req.getParameter(NID_PARAMETER);
        // A nid beginning with "z" is treated as absent, e.g. "z42" becomes empty and no nid is
        // sent.
        if(nidstr != null && nidstr.length() > 0 && nidstr.substring(0,1).equals("z")){
            nidstr = "";
        }
        Long nid = null;
        if(nidstr != null && nidstr.length() > 0){
            nid = Conversions.getSignedLong(nidstr);
        }
        // A nid that converts to zero is also sent as null, so "0" and a missing nid behave the
        // same.
        if(nid != null && nid == 0){
            nid = null;
        }
        final String urlStr = ParameterParser.getString(req, URL_PARAMETER, true);
        final String ext = ParameterParser.getString(req, EXT_PARAMETER, true);
        return a2aFileHelper.getFileDataFromURL(urlStr, ext, nid, 512);
        
    }
}
