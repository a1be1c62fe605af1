/*
 * Answers a lookup for one collab record by txid, together with the asking user's awareness of it.
 * The record comes from COLLABCACHE3. The awareness row is queried separately from
 * RELONS_AWARENESS, matching TO_A to the txid, FROM_NID to user_nid and RELN to one of
 * Collab3Helper.gov_relns. Each found item is wrapped in a one-element list for the JsonHelper
 * formatters, under status "good".
 */
package anne.http.queries;

import anne.db.tables.RelonsAwareness;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.http.APITag;
import anne.utils.COLLABCACHE3;
import anne.utils.Collab3Helper;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public final class GetCollabRelon extends APIServlet.JsonRequestHandler
{
	public GetCollabRelon()
	{
		super(new APITag[] {APITag.HYPERGRAPH}, "txid", "user_nid");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException
	{
		Long txid = Conversions.getNid(req, "txid", true);
		Long user_nid = Conversions.getNid(req, "user_nid", true);
		Collab3Record dbRecord = COLLABCACHE3.getCollabRelon(txid, true);
		ArrayList<Collab3Record> collabs = new ArrayList<Collab3Record>();
		ArrayList<RelonsAwarenessRecord> awarenessRecords = new ArrayList<RelonsAwarenessRecord>();
		
		// jOOQ's fetchAny returns one arbitrary matching row or null, so at most one awareness
		// record is reported even when several RELN values match.
		RelonsAwarenessRecord arel = Db.useDSLContext(ctx->{ 
			  return ctx.selectFrom(RelonsAwareness.RELONS_AWARENESS)
				.where(RelonsAwareness.RELONS_AWARENESS.TO_A.eq(txid))
				.and(RelonsAwareness.RELONS_AWARENESS.FROM_NID.eq(user_nid))
				.and(RelonsAwareness.RELONS_AWARENESS.RELN.in(Collab3Helper.gov_relns))
				.fetchAny();  
			});
			

		
		JsonObject jo = new JsonObject();
		jo.addProperty("status", "good");
		
		// A lookup that finds nothing leaves its key out of the reply rather than sending an empty
		// or null value.
		if (arel != null) {
			awarenessRecords.add(arel);
			jo.add("awareness", JsonHelper.processAwarenessRelons(awarenessRecords));
		}
		
		if (dbRecord != null) {
			collabs.add(dbRecord);
			jo.add("collabs", JsonHelper.processCollabs3(collabs));
		}
		
		return jo;
	}

	 
}
