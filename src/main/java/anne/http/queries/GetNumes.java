/*
 * Batch form of the single-nume query. The "nids" parameter is parsed into a list of longs. One
 * NeuronHelper call fetches the naplex headers for all ids, and one fetches their narr relations.
 * The response holds a single "narr" element and a single "naplex" element, each built from the
 * records of all the ids together.
 */
package anne.http.queries;

import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.NeuronHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class GetNumes extends APIServlet.JsonRequestHandler {

    public GetNumes() {
        super(new APITag[]{APITag.HYPERGRAPH}, "nids");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
         // The same list is passed to both lookups, so the headers and relations cover the same
         // set of ids.
         List<Long> nume_nids = Conversions.getUnsignedLongListFromArrayString(req.getParameter("nids"));
        
        // Get the nume header
        Collection<NaplexRecord> ApplexRecords = NeuronHelper.getNumes(nume_nids);
        
        // Get the relons 
        Collection<NarrRecord> dbRecords = NeuronHelper.genNumesRels(nume_nids);
        
        JsonElement narr_element = JsonHelper.processRelons(dbRecords);
        JsonElement naplex_element = JsonHelper.processNAPLEXes(ApplexRecords);
       
        JsonObject jo = new JsonObject();
        jo.add("narr", narr_element);
        jo.add("naplex", naplex_element);
        return  jo;
    }
}
