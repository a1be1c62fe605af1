/*
 * Checks a list of location parts taken from "parts" against stored locations through
 * DBHelper.getLocationsFromStrings. A null result is reported as a "good"/"available" message.
 * Otherwise the matching records are returned as relon JSON.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForLocationParts extends APIServlet.JsonRequestHandler {
    static String PARTS_PARAMETER = "parts";

    public QueryForLocationParts() {
        super(new APITag[]{APITag.HYPERGRAPH}, PARTS_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        String partstring = req.getParameter(PARTS_PARAMETER);
        List<String> locations = Conversions.getStringListFromArrayString(partstring);
        Collection<NarrRecord> dbRecords = DBHelper.getLocationsFromStrings(locations);
        // Only null yields the "available" message. A non-null result, even an empty collection,
        // goes through processRelons.
        if(dbRecords == null) {
            return JsonHelper.processMsgReturn("good", "available");
        } else {
            return JsonHelper.processRelons(dbRecords);
        }
    }
}
