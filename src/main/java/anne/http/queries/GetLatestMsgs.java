/*
 * Returns messages newer than a client-supplied id, so a caller can poll with the last id it has
 * seen. A bad id gives status "bad"; otherwise the count is always sent, and the array only when
 * it is non-empty.
 */
package anne.http.queries;

import anne.ANNE;
import anne.MSGJO;
import anne.http.APITag;

import brs.http.APIServlet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public final class GetLatestMsgs extends APIServlet.JsonRequestHandler {

  static String LAST_ID = "last_id";
  
  public GetLatestMsgs() {
	super(new APITag[] {APITag.HYPERGRAPH}, LAST_ID);
  }
  
  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
	
	  
	  int last_id;
	  try {
		  // Integer.parseInt throws NumberFormatException on null too, so a missing last_id takes
		  // the same error path as a non-numeric one.
		  last_id = Integer.parseInt(req.getParameter(LAST_ID));
	  } catch (NumberFormatException e) {
		  JsonObject err = new JsonObject();
		  err.addProperty("status", "bad");
		  err.addProperty("error", "Incorrect " + LAST_ID);
		  return err;
	  }
	  
	  ArrayList<MSGJO> msgs = ANNE.getLatestMsgs(last_id);
	  
	  JsonObject resp = new JsonObject();
	  resp.addProperty("status", "good");
	  // "results" holds the count, while the messages themselves go under "result" further down.
	  resp.addProperty("results", msgs.size());
	  
	  // With no messages the response carries only status and a zero count, with no "result" key
	  // at all.
	  if (msgs.size() == 0) {
		  return resp;
	  }
	  
	  JsonArray ja = new JsonArray();
	  
	  for (MSGJO mjo : msgs) {
		  ja.add(mjo.jo);		
	  }
	  
	  resp.add("result", ja);
	  
	  return resp;
  }
}
