/*
 * Searches for relons by naked text at a given height, as an exact or non-exact match, through
 * DBHelper.getNakedText. The records are returned as relon JSON.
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

public final class QueryForNakedText extends APIServlet.JsonRequestHandler {

    public QueryForNakedText() {
        super(new APITag[]{APITag.HYPERGRAPH} , "text","height","exact");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String text =  ParameterParser.getString(req,"text",true);
        Boolean bEXACT = false;
        String exact = ParameterParser.getString(req,"exact",true);
        // Only the exact, case-sensitive string "yes" enables exact matching. "Yes", "true" or "1"
        // all leave bEXACT false.
        if(exact.equals("yes")) {
            bEXACT = true;
        }
        Integer height = Integer.valueOf(req.getParameter("height"));
        Collection<NarrRecord> dbRecords  = DBHelper.getNakedText(text,height,bEXACT);
        return JsonHelper.processRelons(dbRecords);
    }
}
