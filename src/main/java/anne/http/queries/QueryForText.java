/*
 * Runs a text search over records, choosing one of four matchers from two switches. The first is
 * whether applytobeline asks for the wvs list to be enforced along a be line. The second is
 * whether a nonzero inbeline nid narrows the search to that line. Without inbeline, the bes list
 * is used instead, and every path ends in JsonHelper.processRelons.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForText extends APIServlet.JsonRequestHandler {
	/**
	 * These names are used both in the constructor's parameter list and in the lookups in
	 * processRequest, so changing one keeps both in step.
	 */
	static String APPLY_TO_BELINE_PARAMETER = "applytobeline";
	static String IN_BE_LINE_PARAMETER = "inbeline";
  public QueryForText() {
	  super(new APITag[] {APITag.HYPERGRAPH}, "text", "wvs","bes", APPLY_TO_BELINE_PARAMETER,IN_BE_LINE_PARAMETER, "height");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  String  text = ParameterParser.getString(req, "text", true);
	  
	  String wvstring = req.getParameter("wvs");
	  List<Long> wvs = Conversions.getUnsignedLongListFromArrayString(wvstring);
	  
	  String besstring = req.getParameter("bes");
	  List<Long> bes = Conversions.getUnsignedLongListFromArrayString(besstring);
	  
	  Boolean applyWVtobeline = Conversions.getBoolean(req.getParameter(APPLY_TO_BELINE_PARAMETER));
	  Long inbeline = Conversions.getNid(req, IN_BE_LINE_PARAMETER, false);
	  // height is optional here and defaults to 0 when the parameter is absent.
	  Integer height = 0;
	  if((req.getParameter("height")!=null)){
		  height =   Integer.valueOf(req.getParameter("height"));
	  }
	  Collection<NarrRecord> dbRecords = null;
	  if(applyWVtobeline){
		  // A null inbeline and a zero inbeline both mean no be line was chosen, so the bes list
		  // drives the match; for example, inbeline=0 with applytobeline true calls
		  // getTextMatch_enforceBesWV.
		  if(inbeline == null || inbeline.longValue() == 0){
			  dbRecords = HelperFuncts.getTextMatch_enforceBesWV(text, wvs,bes, height);
		  }else{
			  dbRecords = HelperFuncts.getTextMatch_enforceWVInBeLine(text, wvs,inbeline, height);
		  }
		  
	  }else{
		  if(inbeline == null || inbeline.longValue() == 0){
			  dbRecords = DBHelper.getTextMatch(text, wvs,bes, height);
		  }else{
			  dbRecords = HelperFuncts.getTextMatchInBeLine(text, wvs,inbeline, height);
		  }
	  }	  
	  
	  return JsonHelper.processRelons(dbRecords);
  }
}
