/*
 * Returns every anbls row whose annum is in a requested list of numbers, as a JSON list with a
 * count and the current block height. The "anums" parameter is parsed into integers and used in a
 * single SQL IN condition through Db.useDSLContext. Each row is mapped to its nid, anbl_id,
 * anblstr and number.
 */
package anne.http.queries;

import anne.ANNE;
import anne.db.tables.Anbls;
import anne.db.tables.records.AnblsRecord;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.jooq.SelectConditionStep;

public final class GetNidsByAnums extends APIServlet.JsonRequestHandler {
    
    static String ANUMS_PARAMETER = "anums";

    public GetNidsByAnums() {
        super(new APITag[]{APITag.HYPERGRAPH}, ANUMS_PARAMETER);      
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req)  {
        // Any parse failure here is not caught in this method.
        ArrayList<Integer> anums = Conversions.getStringListFromArrayInteger(req.getParameter(ANUMS_PARAMETER));
        
       // Read before the query, so block_height reflects the chain at request start.
       int h = ANNE.getHeight();
       //RECORDS retrieve 
       Collection<AnblsRecord> dbRecords =  Db.useDSLContext(ctx -> {
             // Under SQL IN semantics a number repeated in the input matches each row once; for
             // example, anums 4,4,9 returns the rows for 4 and 9 a single time each.
             SelectConditionStep<AnblsRecord>  request = ctx.selectFrom(Anbls.ANBLS).where(Anbls.ANBLS.ANNUM.in(anums));
                  return request.fetch();
       }); ;
       
       JsonObject jsonResp = new JsonObject (); 
       JsonArray jsonArr = new JsonArray();
       // A null result still gives status "good", with result set to JSON null and results set to
       // 0.
       if(dbRecords == null) {
           jsonResp.add("status", new JsonPrimitive("good")); 
           jsonResp.add("result",  null);
           jsonResp.addProperty("results", 0);
           jsonResp.addProperty("block_height", h);
           return jsonResp;
       }
       
       for(AnblsRecord r : dbRecords) {
           JsonObject jObj = new JsonObject();
           jObj.addProperty("nid", Convert.toUnsignedLong(r.getNid())); 
           jObj.addProperty("anbl_id", r.getAnblId());
           jObj.addProperty("anblstr", r.getAnblstr());
           // The column is written under the key "anum" here, while GetNidsByAnbl_id writes the
           // same column as "annum".
           jObj.addProperty("anum", r.getAnnum());
           jsonArr.add(jObj);
       }
       
       jsonResp.add("status", new JsonPrimitive("good"));
       jsonResp.add("result", jsonArr);
       jsonResp.addProperty("results", jsonArr.size()); 
       jsonResp.addProperty("block_height", h);
       return jsonResp;
    }
}
