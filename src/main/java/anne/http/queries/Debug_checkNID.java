/*
 * Shows a neuron id in signed and unsigned form, together with its NAPLEX record rendered as JSON
 * and a flag for a pending annex change.
 */
package anne.http.queries;

import anne.db.tables.records.NaplexRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.JsonHelper;
import anne.utils.NeuronHelper;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class Debug_checkNID extends APIServlet.JsonRequestHandler {

  static String NID_PARAMETER = "nid";

  public Debug_checkNID() {
    super(new APITag[] { APITag.DEBUG, APITag.UTILS }, NID_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    String nid = req.getParameter(NID_PARAMETER);
    // Parses either form of the id into the signed long used for the lookups below.
    Long nid2 = Conversions.getSignedLong(nid);

    JsonObject jsonResp = new JsonObject();

    jsonResp.addProperty("signed_or_unsigned_nid", nid);
    jsonResp.addProperty("id_signed", nid2.toString());
    jsonResp.addProperty("id_unsigned", Conversions.getUnsignedString(nid2));

    // The NAPLEX record is read inside a DSL context, and the result is passed out of the lambda.
    NaplexRecord naplex_rec = Db.useDSLContext((ctx) -> {
      return NeuronHelper.getAPLEX_neuron(ctx, nid2);
    });

    // The cast to JsonObject lets the pending flag be added to the rendered record.
    JsonObject jo = (JsonObject) JsonHelper.processNAPLEX(naplex_rec);

    // Checks for an intra-block pending entry under the "pending annex chg" label for this id.
    Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(nid2, "pending annex chg");
    jo.addProperty("has_pending_annex_chg", has_pending);

    jsonResp.add("debug", jo);

    return jsonResp;
  }

}
