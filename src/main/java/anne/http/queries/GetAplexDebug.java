/*
 * Builds the same naplex JSON and price fields as the aplex query, but prices at a caller-supplied
 * height instead of the chain height. The nid goes straight to the database lookup inside
 * Db.useDSLContext without a NEURONCACHE check, and an unknown nid yields an incorrect-request
 * error. Pending state is reported only as the has_pending boolean from
 * DBHelperInternal.checkForINTRATBLOCKPENDING, run on the same DSL context.
 */
package anne.http.queries;

import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.neurons.NeuronAnndle;
import anne.neurons.PDN;
import anne.utils.AnnexHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.JsonHelper;
import anne.utils.NEURONCACHE;
import anne.utils.NeuronHelper;
import anne.utils.annexobj;
import anne.utils.exceptions.AE_HTTP;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetAplexDebug extends APIServlet.JsonRequestHandler {

    static String ID_PARAMETER = "id";

    public GetAplexDebug() {
        super(new APITag[] {APITag.HYPERGRAPH}, ID_PARAMETER,"height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        long id = 0;
        try {
            id = Conversions.getNid(req, ID_PARAMETER, true);
        } catch (ParameterException e) {
            return AE_HTTP.ERROR_INCORRECT_REQUEST("id parameter error", AE_HTTP.INCORRECT_PARAMETER);
        }
        // Parsed with Integer.valueOf and not compared with the chain height; the same value is
        // written to block_height and passed to calculatePriceWithHeight.
        int h = Integer.valueOf(req.getParameter("height"));
        // Final copy so the lambda below can capture it.
        final long ID = id;
        return Db.useDSLContext(ctx->{
            NaplexRecord naplex_rec = NeuronHelper.getAPLEX_neuron(ctx,ID);
            if (naplex_rec == null){
                return AE_HTTP.ERROR_INCORRECT_REQUEST("unknown id", AE_HTTP.INCORRECT_PARAMETER);
            }

            JsonObject jObj = (JsonObject)JsonHelper.processNAPLEX(naplex_rec);

            // Pricing needs ownership by NID_ANNE and is then switched off for the ANNDLE,
            // SUBANNDLE, BOUNTY and ASDF be values and for any be PDN.IsPDN_class accepts.
            Boolean bDOPRICING = true;
            if (naplex_rec.getOwnedBy().longValue() != Consts.NID_ANNE.longValue()){
                bDOPRICING = false;
            } else if ((naplex_rec.getBe().longValue() == Consts.NID_ANNDLE.longValue()) || (naplex_rec.getBe().longValue() == NeuronAnndle.NID_SUBANNDLE.longValue())){
                bDOPRICING = false;
            } else if (naplex_rec.getBe().longValue() == Consts.NID_BOUNTY.longValue()){
                bDOPRICING = false;
            } else if (naplex_rec.getBe().longValue() == Consts.NID_ASDF.longValue()){
                bDOPRICING = false;
            } else if (PDN.IsPDN_class(naplex_rec.getBe())){
                bDOPRICING = false;
            }

            if (bDOPRICING){
                // The neuron record comes from the cache while naplex_rec came from the database;
                // calculatePriceWithHeight takes the neuron record.
                NeuronsRecord N = NEURONCACHE.getNeuron(ID);

                annexobj AO = annexobj.calculatePriceWithHeight(N, AnnexHelper.ANNEXCHG.ANNEX_API, h,null);
                JsonObject rez = (JsonObject)jObj.get("result");
                rez.addProperty("block_height",h);
                rez.addProperty("nid", Convert.toUnsignedLong(AO.nid));
                rez.addProperty("boosties",AO.boosties);
                rez.addProperty("sponsored_relons",AO.sponsored_relons);
                rez.addProperty("non_awareness_relons",AO.non_awareness_relons);
                rez.addProperty("price_lvl",AO.price_lvl);
                rez.addProperty("fibo_factor",AO.fibo_factor);
                rez.addProperty("rel_sponsor_val",AO.rel_sponsor_val);
                rez.addProperty("non_a_val",AO.non_a_val);
                rez.addProperty("factor_total",AO.factor_total);
                rez.addProperty("annex_price",AO.annex_price);
                if (naplex_rec.getSponsoredBy() != null){
                    rez.addProperty("sponsored_by",Convert.toUnsignedLong(naplex_rec.getSponsoredBy()));
                }

                // The check runs on the open ctx, so it uses the same connection as the naplex
                // read; no pending relon details are added.
                Boolean bHASPENDING = DBHelperInternal.checkForINTRATBLOCKPENDING(ctx,ID,"pending annex chg");
                if (bHASPENDING){
                    rez.addProperty("has_pending",true);
                } else {
                    rez.addProperty("has_pending",false);
                }
            }
            return jObj;
        });
    }
}
