/*
 * Runs the same naked-text search as the relon variant, with exact or non-exact matching, through
 * NeuronHelper.getNakedTextWithApplex. It returns the JSON the helper builds instead of formatting
 * records itself.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.NeuronHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class QueryForNakedTextNaplex extends APIServlet.JsonRequestHandler {

    public QueryForNakedTextNaplex() {
        super(new APITag[]{APITag.HYPERGRAPH} , "text","height","exact");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String text =  ParameterParser.getString(req,"text",true);
        Boolean bEXACT = false;
        String exact = ParameterParser.getString(req,"exact",true);
        // Exact matching is on only for the literal "yes". Any other value, including "YES", gives
        // a non-exact search.
        if(exact.equals("yes")) {
            bEXACT = true;
        }
        Integer height = Integer.valueOf(req.getParameter("height"));
        // "height" is parsed last, so a bad value throws only after both string parameters have
        // been read.
        return NeuronHelper.getNakedTextWithApplex(text,height,bEXACT);
    }
}
