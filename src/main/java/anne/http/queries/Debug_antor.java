/*
 * Returns the current websocket and antor settings from the property service, each keyed by its
 * property's name, together with a fixed "good" status.
 */
package anne.http.queries;

import anne.ANNE;
import anne.http.APITag;
import anne.props.Props;

import brs.http.APIServlet;
import brs.props.PropertyService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class Debug_antor extends APIServlet.JsonRequestHandler {

  public Debug_antor() {
    super(new APITag[] { APITag.ANTOR, APITag.DEBUG });
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
    JsonObject jsonResp = new JsonObject();

    PropertyService ps = ANNE.getPropertyService();
    // Keys use each property's name field, so the response keys match the configuration property
    // names.
    jsonResp.addProperty(Props.WEBSOCKETS_ON.name, ps.getBoolean(Props.WEBSOCKETS_ON));
    jsonResp.addProperty(Props.WS_ONANTOR.name, ps.getBoolean(Props.WS_ONANTOR));

    jsonResp.addProperty(Props.SHOW_ANTOR_LOG.name, ps.getBoolean(Props.SHOW_ANTOR_LOG));
    jsonResp.addProperty(Props.A2A_ANTOR_PROVIDER.name, ps.getBoolean(Props.A2A_ANTOR_PROVIDER));
    jsonResp.addProperty(Props.A2A_ANTOR_INITIATE.name, ps.getBoolean(Props.A2A_ANTOR_INITIATE));

    // The thread-count and main-thread-delay settings are integers and are read with getInt. The
    // settings above are booleans.
    jsonResp.addProperty(Props.A2A_ANTOR_JAVATHREADS_DEFAULT.name,
        ps.getInt(Props.A2A_ANTOR_JAVATHREADS_DEFAULT));
    jsonResp.addProperty(Props.A2A_ANTOR_MAIN_THREAD_DELAY.name,
        ps.getInt(Props.A2A_ANTOR_MAIN_THREAD_DELAY));

    jsonResp.add("status", new JsonPrimitive("good"));

    return jsonResp;
  }

}
