/*
 * Looks up records with DBHelper.getUsers for the trimmed text parameter and wraps the processed
 * JSON in an object with a results member and a status property set to good.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForUser extends APIServlet.JsonRequestHandler {
  public QueryForUser() {
	  super(new APITag[] {APITag.HYPERGRAPH}, TEXT_PARAMETER);
  }

  public static final String TEXT_PARAMETER = "text";

  @Override
  protected JsonElement processRequest(HttpServletRequest req) 
		  		throws ParameterException{
	  String text = req.getParameter(TEXT_PARAMETER).trim();
	  Collection<NarrRecord> relons = DBHelper.getUsers(text);
	  // The cast assumes processRelons returns a JsonObject; any other JsonElement would raise
	  // ClassCastException here.
	  JsonObject results = (JsonObject) JsonHelper.processRelons(relons);
	  JsonObject response = new JsonObject();
	  response.add("results", results);
	  response.addProperty("status", "good");
	  return response;
  }
}
