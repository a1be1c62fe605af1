/*
 * Lists the instance children of a nid in pages, with at most 100 per call. A query on the
 * identity nid is widened to the identity subtypes. The gathered nid list, limit and offset go to
 * DBHelper.getInstChildrenOf, and the records come back as relon JSON.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForInstChildren extends APIServlet.JsonRequestHandler {

    public QueryForInstChildren() {
        super(new APITag[]{APITag.HYPERGRAPH} , "nid", "offset","limit","height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        // Only the upper bound is enforced. For example, a limit of 250 becomes 100 and a limit of
        // 30 stays 30.
        Integer limit = Math.min(100,Integer.valueOf(req.getParameter("limit")));
        Integer offset =Integer.valueOf(req.getParameter("offset"));
        Long nid = Conversions.getNid(req,"nid",true);
        ArrayList<Long> ids = new ArrayList<>();
        // identity also covers all identity subtypes
        if(nid.equals(Consts.NID_IDENTITY)) {
            ids.add(Consts.NID_IDENTITY);
            ids.add(Consts.NID_ID_MINER);
            ids.add(Consts.NID_ID_ANNODE);
            ids.add(Consts.NID_ID_APP);
            ids.add(Consts.NID_ID_CORP);
            ids.add(Consts.NID_ID_GOV_BODY);
            ids.add(Consts.NID_ID_INDIV);
            ids.add(Consts.NID_ID_ORACLE);
            ids.add(Consts.NID_ID_PGP);
            ids.add(Consts.NID_ID_EI);
        } else {
            // Any other nid is queried on its own, as a one-element list.
            ids.add(nid);
        }
        Collection<NarrRecord> dbRecords = DBHelper.getInstChildrenOf(ids, limit, offset);
        return JsonHelper.processRelons(dbRecords);
    }
}
