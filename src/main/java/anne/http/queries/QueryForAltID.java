/*
 * Answers a lookup for relons whose given relation points to a given alternate-ID string,
 * optionally narrowed by a list of nids taken from "wvs". The parsed parameters go to
 * DBHelper.getRelonWithRelnTo, and the narr records it returns are turned into JSON by
 * JsonHelper.processRelons.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForAltID extends APIServlet.JsonRequestHandler {

    public QueryForAltID() {
        super(new APITag[]{APITag.HYPERGRAPH} , "alt_id_reln", "alt_id_value", "wvs");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long reln_nid = Conversions.getNid(req,"alt_id_reln",true);
        String alt_id = ParameterParser.getString(req, "alt_id_value", true);
        // "wvs" is read raw, not through ParameterParser, so a missing value reaches
        // getUnsignedLongListFromArrayString as null.
        String wvstring = req.getParameter("wvs");
        List<Long> wvs = Conversions.getUnsignedLongListFromArrayString(wvstring);
        Collection<NarrRecord> dbRecords = DBHelper.getRelonWithRelnTo(reln_nid, alt_id, wvs);
        return JsonHelper.processRelons(dbRecords);
    }
}
