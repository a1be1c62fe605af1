/*
 * Fetches edges for a node id by passing it, an adopt list of unsigned longs, two byte type arrays
 * and a height to DBHelper.chaseInsGWV, then renders the records as JSON. When more records come
 * back than Consts.INS_LIMIT, HelperFuncts.requireSmartSearch is called with the node id and a
 * required character count of 2, and the records are still returned afterwards.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class ChaseInsGWV extends APIServlet.JsonRequestHandler {

  public ChaseInsGWV() {
    super(new APITag[] {APITag.HYPERGRAPH}, "nid", "adopt", "types", "chase_types", "height");
  }

  // Gets all edges from an NArr GWV
  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    Long nid = Conversions.getNid(req, "nid", true);
    List<Long> adopt = Conversions.getUnsignedLongListFromArrayString(req.getParameter("adopt"));
    Byte[] types = Conversions.getByteArrayFromSillyArrayString(req.getParameter("types"));
    Byte[] chase_types =
        Conversions.getByteArrayFromSillyArrayString(req.getParameter("chase_types"));
    // Integer.valueOf throws NumberFormatException if height is missing or not numeric.
    Integer height = Integer.valueOf(req.getParameter("height"));
    Collection<NarrRecord> dbRecords =
        DBHelper.chaseInsGWV(nid, adopt, types, chase_types, height);

    /*
     * results above the limit require a smart search
     */
    Integer chars_required = 2;
    // The null check comes before size(), so a null result skips the limit check and goes straight
    // to processRelons.
    if (dbRecords != null && dbRecords.size() > Consts.INS_LIMIT.intValue()) {
      HelperFuncts.requireSmartSearch(nid, chars_required);
    }

    return JsonHelper.processRelons(dbRecords);
  }
}
