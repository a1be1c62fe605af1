/*
 * Checks whether a text is already taken among concepts of a class, optionally narrowed by an
 * alt_be_reln and alt_be_to pair. Narrs fitting class, reln and target, with NID_ANNE as the last
 * key, are loaded first; none means the text is available. Otherwise their distinct from nids are
 * matched against the text and the matches are returned with status good-but.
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
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetByAltBeTextAndBe extends APIServlet.JsonRequestHandler {

    public static final String ALT_BE_RELN_PARAMETER = "alt_be_reln";
    public static final String ALT_BE_TO_PARAMETER = "alt_be_to";
    
    public static final String TEXT_PARAMETER = "text";

    public GetByAltBeTextAndBe() {
        super(new APITag[] {APITag.HYPERGRAPH}, "class_nid", TEXT_PARAMETER, ALT_BE_RELN_PARAMETER, ALT_BE_TO_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long class_nid = Conversions.getNid(req, "class_nid", true);
        // Whitespace around text is removed before matching.
        String text = req.getParameter(TEXT_PARAMETER).trim();

        Collection<NarrRecord> relons = null;

        // do we have an alt_be_reln? in the case of names - this is subcategory
        Long alt_be_reln_nid = Conversions.getNid2(req, ALT_BE_RELN_PARAMETER, false);
        // do we have an alt_be_to? in the case of names - this is category
        Long alt_be_to_nid = Conversions.getNid2(req, ALT_BE_TO_PARAMETER, false);

        relons = DBHelper.getNarrsByRelnToAndBe(class_nid,alt_be_reln_nid,alt_be_to_nid,Consts.NID_ANNE);
        // A null or empty collection is treated the same way: the text is reported available.
        if ((relons == null) || (relons.size() == 0)){
            return JsonHelper.processMsgReturn("good","available");
        }else {

            // Deduplicated with contains, keeping first-seen order; each check scans the list, so
            // the cost grows with the square of the candidate count.
            ArrayList<Long> froms = new ArrayList<Long>();
            for (NarrRecord r: relons){
                if (froms.contains(r.getFromNid()) == false){
                    froms.add(r.getFromNid());
                }
            }
            //froms is the  vector of concepts that fit this reln AND this alt_be
            //now we match text
            Collection<NarrRecord> relons2 = DBHelper.matchTextFroms(froms,text,null);

            // Status is good-but even if matchTextFroms finds nothing, since the candidate set was
            // non-empty.
            JsonObject results = (JsonObject)JsonHelper.processRelons(relons2);
            results.addProperty("status","good-but");
            results.addProperty("message","this already exists");
            return results;
        }
    }
}
