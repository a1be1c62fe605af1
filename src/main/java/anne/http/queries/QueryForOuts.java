/*
 * Collects the outgoing relons of a nid "from" at a given height, filtered by a list of relon
 * types. The types are parsed from "type" into a Byte list, and DBHelper.getAllOuts builds the
 * JSON response directly.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

public final class QueryForOuts extends APIServlet.JsonRequestHandler {

    public QueryForOuts() {
        super(new APITag[]{APITag.HYPERGRAPH} , "from", "type","height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long from_nid = Conversions.getNid(req,"from",true);
        String type_value = req.getParameter("type");
        Byte[] types = Conversions.getByteArrayFromSillyArrayString(type_value);
        // no parsable types means an empty type filter
        ArrayList<Byte> byteList =  new ArrayList<Byte>();
        if(types != null) {
            // Arrays.asList is copied into a new ArrayList, so the list passed on is an ordinary
            // resizable ArrayList.
            byteList = new ArrayList<Byte>(Arrays.asList(types));
        }
        Integer height = Integer.valueOf(req.getParameter("height"));
        // DBHelper.getAllOuts returns its JsonElement directly, with no JsonHelper step.
        return DBHelper.getAllOuts(from_nid,byteList,height);
    }
}
