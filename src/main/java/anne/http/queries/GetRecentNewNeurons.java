/*
 * Returns recently annexable neurons. It fetches naplex records from NeuronHelper, collects their
 * distinct neuron ids and loads relons for those ids through getMinWithImg. Both sets are returned
 * as JSON under "narr" and "naplex".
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

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 *  Returns the relons and naplex records of recently annexable neurons
 */
public final class GetRecentNewNeurons extends APIServlet.JsonRequestHandler {

    public GetRecentNewNeurons() {
        super(new APITag[] {APITag.HYPERGRAPH}, LIMIT_PARAMETER);
    }

    /**
     * Being static, this is set when the class initialises, before the constructor above passes it
     * as the parameter name.
     */
    public static String LIMIT_PARAMETER   = "limit";

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        Integer limit;
        try {
            // The limit is never below 10. A missing or non-numeric value throws
            // NumberFormatException and falls back to 10, and smaller values are raised to 10, so
            // limit=3 still asks for 10.
            limit = Math.max(10, Integer.valueOf(req.getParameter(LIMIT_PARAMETER)));
        } catch (NumberFormatException e) {
            limit = 10;
        }

        Collection<NaplexRecord> ApplexRecords = NeuronHelper.getRecentAnnexableNeurons(limit);

        // Collecting into a set drops duplicate nids, so each neuron's relons are requested once.
        Set<Long> nids = ApplexRecords.stream().map(NaplexRecord::getNid).collect(Collectors.toSet());

        Collection<NarrRecord> dbRecords = NeuronHelper.getMinWithImg(nids);

        JsonElement narr_element = JsonHelper.processRelons(dbRecords);

        JsonElement naplex_element = JsonHelper.processNAPLEXes(ApplexRecords);

        JsonObject jo = new JsonObject();

        jo.add("narr", narr_element);
        jo.add("naplex", naplex_element);

        return jo;
    }

}
