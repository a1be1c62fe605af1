/*
 * Proxies a DBpedia resource lookup through the server so a browser page can read it without a
 * cross-origin request. The handler takes the formatted_name parameter and builds the data URL
 * from the configured DBpedia base. It downloads the JSON and returns only the object stored under
 * that resource's full URI, wrapped together with a status field.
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
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public final class AvoidCorsDBPEDIA extends APIServlet.JsonRequestHandler {

    private final static String FORMATTED_NAME_PARAM = "formatted_name";

    public AvoidCorsDBPEDIA(){
        super(new APITag[] {APITag.A2A}, FORMATTED_NAME_PARAM);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        try{
            String name = ParameterParser.getString(req, FORMATTED_NAME_PARAM, true);
            String url = ANNE.getPropertyService().getString(Props.DBPEDIA_URL)+"/data/"+name+".json";
            System.out.println("AvoidCorsDBPEDIA url "+url);
            InputStream is = new URL(url).openStream();
            try {
                byte[] bytes = is.readAllBytes();
                String json = new String(bytes, StandardCharsets.UTF_8);
                
                JsonReader reader = new JsonReader(new StringReader(json));
                // Lenient mode lets Gson accept slightly malformed JSON instead of failing the
                // whole lookup.
                reader.setLenient(true);
                
                JsonObject jObj = new JsonObject();
                JsonElement parsed = JsonParser.parseReader(reader);

                // If the document has no member for this URI, Gson yields null and the reply
                // carries json2 as JSON null with status good; a top-level value that is not an
                // object throws here and lands in the "bad" branch.
                JsonObject json2 = parsed.getAsJsonObject().getAsJsonObject("http://dbpedia.org/resource/"+name);

                jObj.add("json2", json2);

                jObj.add("status", new JsonPrimitive("good"));
                return jObj;
            }catch(Exception e){
                // Parse or shape errors after the download give status bad, while failures before
                // it, such as opening the URL, fall to the outer handler's fail response.
                JsonObject jObj = new JsonObject();
                jObj.add("status", new JsonPrimitive("bad"));
                System.out.println("json bad");
                return jObj;
            }finally {
                is.close();
            }


        }catch(Exception e){
            return JsonHelper.makeFailResponse("failed to fetch from dbpedia");
        }

        
    }
}
