/*
 * Looks up identity relons that match a free-text "text" at a given height through
 * DBHelper.getIdentity, and formats the records as relon JSON.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForIdentity extends APIServlet.JsonRequestHandler {

    public QueryForIdentity() {
        super(new APITag[]{APITag.HYPERGRAPH} , "text", "height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String text = ParameterParser.getString(req,"text",true);
        // "height" goes through Integer.valueOf, so "12a" or a missing value throws
        // NumberFormatException.
        Integer height = Integer.valueOf(req.getParameter("height"));
        Collection<NarrRecord> dbRecords  = DBHelper.getIdentity(text, height);
        return JsonHelper.processRelons(dbRecords);
    }
}
