/*
 * Holds one route as a JSON array together with a hit count that starts at one when the route is
 * made, and renders both into a debug JSON object.
 */
package anne.external_data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AltDataRoute {

    public int hits = 0;
    private JsonArray route = null;
    

    public JsonArray getRoute() {
        return route;
    }



    public AltDataRoute(JsonArray route) {
        this.route = route;
        hits = 1;
    }

    public JsonObject getDebugJO() {

        JsonObject jo = new JsonObject();
        jo.addProperty("hits", hits);
        jo.addProperty("path", route.toString());

        return jo;
    }
    
    
    
}
