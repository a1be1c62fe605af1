/*
 * Finds numes whose header records match a pattern, then fetches the relations for the distinct
 * nids among those headers. It returns the headers under "naplex" and the relations under "narr".
 * Input checking rejects match lengths outside 3 to 6 with a fail response before any lookup.
 */
package anne.http.queries;

import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.JsonHelper;
import anne.utils.NeuronHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetNumesByPat extends APIServlet.JsonRequestHandler {

    public GetNumesByPat() {
        super(new APITag[]{APITag.HYPERGRAPH}, "pat", "matchlen");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String pat =  req.getParameter("pat");
        // Worked through: "8" gives min(10,8)=8, which is rejected as above 6; "20" is capped to
        // 10 and also rejected. Only 3 to 6 pass. A missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        Integer matchlen = Math.min(10,  Integer.valueOf(req.getParameter("matchlen")));
        if(matchlen<3 || matchlen >6 ) return JsonHelper.makeFailResponse("match len must be ateast 3 and no greater than 6");
        
        // Get the nume header
        Collection<NaplexRecord> ApplexRecords = NeuronHelper.getNumesByPat(pat, matchlen);
        
        // remove duplicates //
        ArrayList<Long> nids = new ArrayList<Long>();
        // Keeps the first-seen order; header nids 5,7,5 become [5,7]. indexOf is a linear scan, so
        // this loop grows quadratically with the number of headers.
        for(NaplexRecord na : ApplexRecords) {
            if(nids.indexOf(na.getNid())==-1) nids.add(na.getNid());
        }
        
        // Get the relons 
        Collection<NarrRecord> dbRecords = NeuronHelper.getNumeRels(nids);
        
        JsonElement narr_element = JsonHelper.processRelons(dbRecords);
        // The naplex element is built from all the header records, including several for one nid;
        // only the relation lookup uses the deduplicated list.
        JsonElement naplex_element = JsonHelper.processNAPLEXes(ApplexRecords);
       
        JsonObject jo = new JsonObject();
        jo.add("narr", narr_element);
        jo.add("naplex", naplex_element);
        return  jo;
    }
}
