/*
 * Like QueryForOutsAndIns, but it starts from several nids at once. The "froms" list, a type
 * filter, height, limit and offset go to DBHelper.getRelonsInOutFromsWithSchema, and the records
 * are returned as relon JSON.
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
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForOutsAndInsFroms extends APIServlet.JsonRequestHandler  {

    public QueryForOutsAndInsFroms() {
        super(new APITag[]{APITag.HYPERGRAPH} , "froms", "type","height","limit","offset");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        // "froms" is parsed with the signed-long list parser, while the other handlers use the
        // unsigned one for nid lists.
        List<Long> froms = Conversions.getSignedLongListFromArrayString(req.getParameter("froms"));
        String type_value = req.getParameter("type");
        // The type array is passed without conversion, so a null from the parser reaches the query
        // unchanged.
        Byte[] types = Conversions.getByteArrayFromSillyArrayString(type_value);
        Integer height = Integer.valueOf(req.getParameter("height"));
        // The limit is capped at 2000 across all the froms together, so it is not a per-nid limit.
        // For example, 3000 becomes 2000.
        Integer limit = Math.min(2000,Integer.valueOf(req.getParameter("limit")));
        Integer offset = Integer.valueOf(req.getParameter("offset"));
        Collection<NarrRecord> dbRecords = DBHelper.getRelonsInOutFromsWithSchema(froms,types,height,limit,offset);
        return JsonHelper.processRelons(dbRecords);
    }
}
