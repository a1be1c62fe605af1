/*
 * Returns collab records for the identity named by "from" at a given height, with "nids" as an
 * optional filter. Whether a nid list was parsed decides which CollabHelper.getANDYCollabs
 * overload runs. The records are rendered by JsonHelper.processCollabs.
 */
package anne.http.queries;

import anne.db.tables.records.Collab2Record;
import anne.http.APITag;
import anne.utils.CollabHelper;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForAndy extends APIServlet.JsonRequestHandler {

    public QueryForAndy() {
        super(new APITag[]{APITag.HYPERGRAPH}, "from", "nids", "height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long identity_nid = Conversions.getNid(req,"from",true);
        List<Long> andy_nids = Conversions.getUnsignedLongListFromArrayString(req.getParameter("nids"));
        // Integer.valueOf throws NumberFormatException when "height" is missing or not a decimal
        // integer, so no lookup runs then.
        Integer height = Integer.valueOf(req.getParameter("height"));
        Collection<Collab2Record> dbRecords = null;
        // A null list selects the overload without a nid filter. Any list that was parsed, even an
        // empty one, goes to the filtered overload.
        if(andy_nids == null) {
            dbRecords  = CollabHelper.getANDYCollabs(identity_nid, height);
        } else {
            dbRecords  = CollabHelper.getANDYCollabs(identity_nid, andy_nids, height);
        }
        return JsonHelper.processCollabs(dbRecords);
    }
}
