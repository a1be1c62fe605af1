/*
 * Returns one nume by neuron id in two parts: its naplex header records under "naplex" and its
 * narr relation records under "narr". The required "nid" parameter is parsed by
 * Conversions.getNid, and its ParameterException is passed on to the servlet framework. Both
 * lookups go through NeuronHelper, and JsonHelper turns each record collection into JSON.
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

import javax.servlet.http.HttpServletRequest;

public final class GetNume extends APIServlet.JsonRequestHandler {

    public GetNume() {
        super(new APITag[]{APITag.HYPERGRAPH}, "nid");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long nume_nid = Conversions.getNid(req, "nid", true);
        
        // Get the nume header
        Collection<NaplexRecord> ApplexRecords = NeuronHelper.getNume(nume_nid);
        
        // Get the relons 
        Collection<NarrRecord> dbRecords = NeuronHelper.genNumeRels(nume_nid);
        
        // The two lookups are independent, so either element can be built from an empty collection
        // while the other is not.
        JsonElement narr_element = JsonHelper.processRelons(dbRecords);
        JsonElement naplex_element = JsonHelper.processNAPLEXes(ApplexRecords);
       
        JsonObject jo = new JsonObject();
        jo.add("narr", narr_element);
        jo.add("naplex", naplex_element);
        return  jo;
    }
}
