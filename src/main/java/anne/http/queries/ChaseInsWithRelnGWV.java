/*
 * Queries edges from a node toward a relation node. Three required ids (nid, reln, be), an adopt
 * list, two byte type arrays and a height are parsed from the request and passed to
 * DBHelper.chaseInsWithRelnGWV, whose records are rendered by JsonHelper.processRelons. No
 * result-size limit check is made.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class ChaseInsWithRelnGWV extends APIServlet.JsonRequestHandler {

  public ChaseInsWithRelnGWV() {
    super(new APITag[] {APITag.HYPERGRAPH}, "nid", "reln", "adopt", "types", "chase_types", "be",
        "height");
  }

  // Gets all edges from an NArr GWV to reln
  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    Long nid = Conversions.getNid(req, "nid", true);
    Long reln = Conversions.getNid(req, "reln", true);
    // The adopt parameter is held as wv and passed in the position right after reln.
    List<Long> wv = Conversions.getUnsignedLongListFromArrayString(req.getParameter("adopt"));
    Byte[] types = Conversions.getByteArrayFromSillyArrayString(req.getParameter("types"));
    Byte[] chase_types =
        Conversions.getByteArrayFromSillyArrayString(req.getParameter("chase_types"));
    Long be = Conversions.getNid(req, "be", true);
    // Integer.valueOf throws NumberFormatException if height is missing or not numeric.
    Integer height = Integer.valueOf(req.getParameter("height"));

    Collection<NarrRecord> dbRecords =
        DBHelper.chaseInsWithRelnGWV(nid, reln, wv, types, chase_types, be, height);

    return JsonHelper.processRelons(dbRecords);
  }
}
