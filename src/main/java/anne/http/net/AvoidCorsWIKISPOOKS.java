/*
 * Fetches a Wikispooks page's semantic data export as RDF/XML, converts it to JSON and returns it,
 * so a browser can read it through this server. The named page is appended to the
 * Special:ExportRDF path on the configured base URL. The XML is read line by line and turned into
 * an org.json object. That object is then reparsed into a Gson tree and placed under the "blah"
 * key next to status good.
 */
package anne.http.net;

import anne.ANNE;
import anne.http.APITag;
import anne.props.Props;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public final class AvoidCorsWIKISPOOKS extends APIServlet.JsonRequestHandler {

    private final static String FORMATTED_NAME_PARAM = "formatted_name";

    public AvoidCorsWIKISPOOKS(){
        super(new APITag[] {APITag.A2A}, FORMATTED_NAME_PARAM);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        try{

            String name = ParameterParser.getString(req, FORMATTED_NAME_PARAM, true);

            URL url = new URL(ANNE.getPropertyService().getString(Props.WIKISPOOKS_URL)+"/w/index.php?title=Special:ExportRDF/"+name);
            System.out.println("avoid cors: "+url);
            BufferedReader reader = null;
            HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();
            StringBuilder xmlString = new StringBuilder();
            try {
                // The stream is decoded with the platform default charset, since no charset is
                // given.
                reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so text split across lines is merged
                    // directly.
                    xmlString.append(line);
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
                // Closing the reader and disconnecting run even when reading fails; the
                // IOException then reaches the outer catch.
                httpsURLConnection.disconnect();
            }
            String str = xmlString.toString();

            try{
                JSONObject json = XML.toJSONObject(str);
                JsonObject jObj = new JsonObject();
                // Serialising the org.json result and parsing it again converts it into the Gson
                // type this handler must return.
                JsonElement parsed = JsonParser.parseString(json.toString());
                jObj.add("blah", parsed);
                jObj.add("status", new JsonPrimitive("good"));
                return jObj;
            }catch(JSONException e){
                // Only conversion errors reported as JSONException give status bad; network
                // failures give the fail response below.
                JsonObject jObj = new JsonObject();
                jObj.add("status", new JsonPrimitive("bad"));
                return jObj;
            }


        }catch(IOException e){
            return JsonHelper.makeFailResponse("failed to fetch from wikispooks");
        }

        
    }
}
