/*
 * Reads a nid and a height and returns, as relon JSON, the records that DBHelper.getTotalImpact
 * yields for that nid.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForDelete extends APIServlet.JsonRequestHandler {

    public QueryForDelete() {
        super(new APITag[]{APITag.HYPERGRAPH} , "nid", "height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long from_nid = Conversions.getNid(req,"nid",true);
        // An absent or malformed "height" throws NumberFormatException here, after the nid has
        // already been parsed.
        Integer height = Integer.valueOf(req.getParameter("height"));
        Collection<NarrRecord> dbRecords  = DBHelper.getTotalImpact(from_nid,height);
        return JsonHelper.processRelons(dbRecords);
    }
}
