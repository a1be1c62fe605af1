/*
 * Returns every anbls row whose anbl_id equals the requested id, as a JSON list with a count and
 * the current block height. The id is parsed first. A parse failure returns an incorrect-request
 * error object instead of throwing. The query runs through Db.useDSLContext with jOOQ, and each
 * record is mapped to its nid, anbl_id, anblstr and annum.
 */
package anne.http.queries;

import anne.ANNE;
import anne.db.tables.Anbls;
import anne.db.tables.records.AnblsRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.exceptions.AE_HTTP;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.jooq.SelectConditionStep;

public final class GetNidsByAnbl_id extends APIServlet.JsonRequestHandler {
    
    /**
     * Serves both as the registered parameter name and as the name read in processRequest, so
     * changing it renames the API parameter.
     */
    static String ID_PARAMETER = "anbl_id";

    public GetNidsByAnbl_id() {
        super(new APITag[]{APITag.HYPERGRAPH}, ID_PARAMETER);      
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req)  {
        // Starts at 0 only so the variable is definitely assigned after the try; the catch
        // returns, so 0 never reaches the query.
        long id = 0;
        
        try {
            id = Conversions.getNid(req, ID_PARAMETER, true);
        }
        catch(ParameterException e){
            return  AE_HTTP.ERROR_INCORRECT_REQUEST("id parameter error", AE_HTTP.INCORRECT_PARAMETER);  
        }
      
       // The height is read before the query runs, so block_height shows the chain as it was when
       // the request started.
       int h = ANNE.getHeight();
       // The lambda can capture only effectively final locals, and id is reassigned inside the
       // try, so it is copied here.
       final long ID = id;
       Collection<AnblsRecord> dbRecords =  Db.useDSLContext(ctx -> {
             SelectConditionStep<AnblsRecord>  request = ctx.selectFrom(Anbls.ANBLS).where(Anbls.ANBLS.ANBL_ID.eq(ID  ));
                  return request.fetch();
       }); ;
       
       JsonObject jsonResp = new JsonObject (); 
       JsonArray jsonArr = new JsonArray();
       // On a null result the response is still "good", with result set to JSON null and results
       // set to 0.
       if(dbRecords == null) {
           jsonResp.add("status", new JsonPrimitive("good")); 
           jsonResp.add("result",  null);
           jsonResp.addProperty("results", 0);
           jsonResp.addProperty("block_height", h);
           return jsonResp;
       }
       
       for(AnblsRecord r : dbRecords) {
           JsonObject jObj = new JsonObject();
           // The nid is written through Convert.toUnsignedLong rather than as a raw signed long.
           jObj.addProperty("nid", Convert.toUnsignedLong(r.getNid())); 
           jObj.addProperty("anbl_id", r.getAnblId());
           jObj.addProperty("anblstr", r.getAnblstr());
           jObj.addProperty("annum", r.getAnnum());
           jsonArr.add(jObj);
       }
       
       jsonResp.add("status", new JsonPrimitive("good"));
       jsonResp.add("result", jsonArr);
       // results always equals the number of array entries, e.g. 3 matching rows give results=3.
       jsonResp.addProperty("results", jsonArr.size()); 
       jsonResp.addProperty("block_height", h);
       return jsonResp;
    }
}
