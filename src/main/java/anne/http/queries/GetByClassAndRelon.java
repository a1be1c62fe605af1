/*
 * Checks whether a value text is already used by a concept of a class, and optionally whether a
 * matching concept already has a given reln to a given target. With no text match the answer is
 * available. Without reln, every text match is returned as good-but. With reln, the distinct from
 * nids are filtered by reln and target, read as a nid when to_type is 1 and as text otherwise. On
 * an empty text-target result, extra fields list the matching nids and those having that reln to
 * some other target.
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
import brs.http.ParameterParser;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetByClassAndRelon extends APIServlet.JsonRequestHandler {

    public GetByClassAndRelon() {
        super(new APITag[] {APITag.HYPERGRAPH}, "class_nid", "value", "reln", "to_type", "to");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long class_nid = Conversions.getNid(req, "class_nid", true);
        String value = req.getParameter("value").trim();

        Collection<NarrRecord> relons = null;

        // do we have an reln? in the case of names - this is subcategory
        Long reln_nid = Conversions.getNid2(req, "reln", false);

        // Optional; only the value 1 selects the nid target lookup below, anything else the string
        // lookup.
        Byte to_type = ParameterParser.getByte(req,"to_type",false); // 1 id, otherwise string

        relons = DBHelper.getNarrsByTextAndBe(class_nid,value,Consts.NID_ANNE);
        if ((relons == null) || (relons.size() == 0)){
            return JsonHelper.processMsgReturn("good","available");
        }else {
            if (reln_nid == null) {
                //return the unfiltered relons
                JsonObject results = (JsonObject)JsonHelper.processRelons(relons);
                // Removed then re-added so the status set by processRelons is replaced with
                // good-but.
                results.remove("status");
                results.addProperty("status","good-but");
                results.addProperty("message","this already exists");
                return results;
            } else {

                // Distinct from nids, in first-seen order.
                ArrayList<Long> froms = new ArrayList<Long>();
                for (NarrRecord r : relons) {
                    if (froms.indexOf(r.getFromNid()) == -1) {
                        froms.add(r.getFromNid());
                    }
                }
                JsonObject results = null;
                // we have a reln

                if (to_type == 1){
                    // Target parsed as a nid and matched together with reln against the froms.
                    Long to_nid = Conversions.getNid2(req, "to", false);
                    Collection<NarrRecord> relons2 = DBHelper.getRelonsFromsWithToANDSYSBE(froms, reln_nid, to_nid);
                    if (relons2.size() == 0){
                        System.out.println(froms);
                    }
                    results = (JsonObject)JsonHelper.processRelons(relons2);
                } else {
                    String to_s = req.getParameter("to").trim();
                    Collection<NarrRecord> relons2 = DBHelper.getRelonsFromsWithToSANDSYSBE(froms, reln_nid, to_s);
                    results = (JsonObject)JsonHelper.processRelons(relons2);
                    if (relons2.size() == 0){
                        results.addProperty("helper","matched name, not reln");
                        // relons3 holds froms that have this reln with any target. Example: value
                        // matches A and B, target is "x", and only A has the reln, pointing at
                        // "y": results get matching_text_nids [A, B] and contradictors [A].
                        Collection<NarrRecord> relons3 = DBHelper.getRelonsFromsWith(froms,reln_nid);
                        {
                            JsonArray ma = new JsonArray();
                            for (Long ni:froms){
                                ma.add(Convert.toUnsignedLong(ni));
                            }
                            if (ma.size() > 0){
                                results.add("matching_text_nids",ma);
                            }
                        }
                        if (relons3.size() > 0){
                            JsonArray ja = new JsonArray();
                            for (NarrRecord nr2:relons3){
                                ja.add(Convert.toUnsignedLong(nr2.getFromNid()));
                            }
                            results.add("contradictors",ja);
                        }

                    }
                }

                // Every reln branch ends as good-but, even when no relon matched.
                results.remove("status");
                results.addProperty("status","good-but");
                results.addProperty("message","this already exists");
                return results;
            }
        }
    }
}
