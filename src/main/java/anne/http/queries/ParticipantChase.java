/*
 * Chases participants from a list of nids, filtered by schema types, reln ids and a height, all
 * handed to DBHelper.participantChase. The resulting relons are returned through
 * JsonHelper.processRelons.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class ParticipantChase extends APIServlet.JsonRequestHandler{

    public ParticipantChase( ){
	super(new APITag[] {APITag.A2A},  "nids", "types", "relns", "height");
    }
	
    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
	String nidstr = req.getParameter("nids");
	List<Long> nids = Conversions.getUnsignedLongListFromArrayString(nidstr);
	String typesstr = req.getParameter("types");
	Byte schemas[] = Conversions.getByteArrayFromSillyArrayString(typesstr);
	String relnstr = req.getParameter("relns");
	// Both nids and relns go through the unsigned long list parser, while types go through the
	// byte array parser.
	List<Long> relns = Conversions.getUnsignedLongListFromArrayString(relnstr);
	// height is mandatory, and a missing or non-numeric value makes Integer.valueOf throw before
	// the query runs.
	Integer height = Integer.valueOf(req.getParameter("height"));
	
	Collection<NarrRecord> dbRecords = DBHelper.participantChase(nids,schemas,relns,height);

	return JsonHelper.processRelons(dbRecords);
    }

}
