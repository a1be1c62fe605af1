/*
 * Finds incoming relons of one type, carrying one relation, that point to a given target at a
 * given height. The target is either a nid or a string. Relations and types that have their own
 * handlers are rejected with an AE_HTTP error. The choice between DBHelper.queryForInsWithRelnToA
 * and queryForInsWithRelnToS depends on "to_type".
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForInsWithTo extends APIServlet.JsonRequestHandler {

    public QueryForInsWithTo() {
        super(new APITag[]{APITag.HYPERGRAPH} , "type", "reln","to","to_type","offset","height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        byte type = ParameterParser.getByte(req,"type",true);
        Long reln = Conversions.getNid(req,"reln",true);
        byte to_type = ParameterParser.getByte(req,"to_type",true);
        // All the numeric parameters are parsed before the checks below, so a malformed "height"
        // or "offset" throws even when the request would have been rejected anyway.
        Integer height = Integer.valueOf(req.getParameter("height"));
        Integer offset = Integer.valueOf(req.getParameter("offset"));

        // Comparing the longValue()s keeps this check by value instead of comparing the boxed Long
        // references.
        if(reln.longValue() == Consts.NID_CLASS.longValue() || reln.longValue() == Consts.NID_INST.longValue()) {
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To query for reln class/inst (children) use the ChaseInsWithRelnGWV");
        }
        // awareness
        if(type == 4) {
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("TYPE_AWARENESS queries are not intended here.");
        }
        // internal pay
        if(type == 17) {
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("TYPE_INTERNAL_PAY queries are not intended here.");
        }
        // broadcast pay
        if(type == 18) {
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("TYPE_BROADCAST_PAY queries are not intended here.");
        }

        Collection<NarrRecord> dbRecords = null;
        // Only to_type 1 reads "to" as a nid. Every other value, such as 0 or 2, treats "to" as a
        // string and uses the string query.
        if(to_type == 1) {
            //means to is an A
            Long toA = Conversions.getNid(req,"to",true);
            // "to" is read only after the rejections above, so a rejected request never parses it.
            dbRecords  = DBHelper.queryForInsWithRelnToA(type, reln, toA, height, offset);
        } else {
            String toS = ParameterParser.getString(req,"to",true);
            dbRecords  = DBHelper.queryForInsWithRelnToS(type, reln, toS, height, offset);
        }
        return JsonHelper.processRelons(dbRecords);
    }

}
