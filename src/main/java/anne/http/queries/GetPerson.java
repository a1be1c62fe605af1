/*
 * Checks whether a name is already used by a neuron. No matching records means "available"; any
 * match returns those records with an already-taken code.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks whether a person with the given 'name' is already a neuron, returning the records if found
 */
public final class GetPerson  extends APIServlet.JsonRequestHandler {
    static String NAME_PARAMETER = "name";

    public GetPerson(){ super(new APITag[] {APITag.HYPERGRAPH}, NAME_PARAMETER); }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {

        // A missing parameter gives null here, and it is handed to DBHelper.getPerson unchanged.
        String name = req.getParameter(NAME_PARAMETER);

        try {
            Collection<NarrRecord> dbRecords = DBHelper.getPerson(name);
            // A null result and an empty result are both treated as available.
            if (dbRecords == null || dbRecords.size() == 0) {
                return JsonHelper.processMsgReturn("good", "available");
            } else {
                return AE_HTTP.EXIT_GOOD_BUT(dbRecords, "The person '" + name + "' is already an ANNE neuron", AE_HTTP.ALREADY_TAKEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the lookup is printed and turned into a generic "error" failure
            // response.
            return JsonHelper.makeFailResponse("error");
        }
    }
}
