/*
 * Counts how often each route is stored under a caller-supplied hash and keeps a pointer to the
 * most-hit route for getBestRoute. A later store with a known hash only raises its count and keeps
 * the route object from the first store.
 */
package anne.external_data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class RouteHits {
	private HashMap<String, AltDataRoute> adroutes;
	private AltDataRoute best;

	public RouteHits() {
		adroutes = new HashMap<String, AltDataRoute>();
		best = null;
	}

	public JsonArray getBestRoute() {
		if (best == null)
			return null;

		return best.getRoute();
	}

	/**
	 * Ties never replace the current best, because the comparison is strictly greater. On a repeat
	 * hash, best cannot be null, since the first store of any hash already set it.
	 */
	public void storeRoute(JsonArray route, String routehash) {
		if (adroutes.containsKey(routehash)) {
			AltDataRoute adr = adroutes.get(routehash);
			adr.hits++;
			if (adr.hits > best.hits) {
				best = adr;
			}
		} else {
			AltDataRoute adr = new AltDataRoute(route);
			adroutes.put(routehash, adr);
			if (best == null || adr.hits > best.hits) {
				best = adr;
			}
		}
	}

	public JsonObject getDebugJO() {
		JsonObject jo = new JsonObject();
		JsonArray routes = new JsonArray();
		jo.add("routes", routes);

		// Returns null rather than an empty "routes" array when nothing has been stored.
		if (adroutes == null || adroutes.size() == 0)
			return null;

		for (Map.Entry<String, AltDataRoute> entry : adroutes.entrySet()) {

			AltDataRoute adr = entry.getValue();
			String routehash = entry.getKey();

			JsonObject inner = new JsonObject();
			inner.addProperty("hash", routehash);
			inner.add("adr", adr.getDebugJO());

			routes.add(inner);

		}

		return jo;
	}

}
