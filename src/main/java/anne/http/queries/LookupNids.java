/*
 * Looks up relons for a list of nids, optionally narrowed to schema types, logs how many records
 * were found, and formats them through JsonHelper.processRelons.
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

public final class LookupNids extends APIServlet.JsonRequestHandler {

	public LookupNids() {
    	super(new APITag[] {APITag.HYPERGRAPH},"nids", "types");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
	
		String nidstr = req.getParameter("nids");
		List<Long> nids = Conversions.getUnsignedLongListFromArrayString(nidstr);
		String typesstr = req.getParameter("types");
		Byte schemas[] = Conversions.getByteArrayFromSillyArrayString(typesstr);	
		Collection<NarrRecord> dbRecords;
		// A null or zero-length schema array means no type filter, so getRelonsFromNids is used; a
		// single element is enough to switch to the schema-filtered query.
		if(schemas == null||schemas.length == 0){
			dbRecords = DBHelper.getRelonsFromNids(nids);
			System.out.println("records to return:" + dbRecords.size());
		} else {
			dbRecords = DBHelper.getRelonsByFromsSchemas(nids, schemas);
			System.out.println("records to return:" + dbRecords.size());
		}
		return JsonHelper.processRelons(dbRecords);
	}

}
