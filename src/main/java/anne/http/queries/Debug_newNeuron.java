/*
 * Debug lookup that traces where a neuron came from and everything recorded about it since a given
 * block height. It first scans neuron-creating transactions and recomputes the nid each would
 * yield from its transaction id, to find the one that made the target nid. It then lists every
 * narr row where the nid is the source or the A-side target, in height order. Finally it fetches
 * the transactions behind those rows and labels the hanai requests for the grace-period owner and
 * sponsor change.
 */
package anne.http.queries;

import anne.db.tables.Narr;
import anne.db.tables.Transaction;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.TransactionRecord;
import anne.http.APITag;
import anne.tx.tx.childrelons.MakeGlobalLocationTx;
import anne.tx.tx.selfrelons.MakeGlobalTx;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.jooq.SelectConditionStep;

public final class Debug_newNeuron extends APIServlet.JsonRequestHandler {
	
    public Debug_newNeuron() {
            super(new APITag[]{APITag.DEBUG, APITag.HYPERGRAPH, APITag.UTILS}, 
            		  "nid", "lookback_height");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    	// The false flag is passed here, unlike the other handlers, and the match below checks for
    	// null before comparing.
    	Long nid_to_find = Conversions.getNid(req, "nid", false);
    	// A missing or non-numeric lookback_height makes Integer.valueOf throw
    	// NumberFormatException, which this method does not catch.
    	Integer height = Integer.valueOf(req.getParameter("lookback_height"));
    	
    	// get the neuron-creating transactions since the lookback height
    	Collection<TransactionRecord> txs = Db.useDSLContext(ctx -> {    
    		// Matches three type and subtype pairs (global subtype 1, keyless neuron subtype 3,
    		// global location subtype 3); the trailing height condition wraps the whole OR group,
    		// so it applies to all three.
    		SelectConditionStep<TransactionRecord> request = ctx.selectFrom(Transaction.TRANSACTION)
    			    		.where(Transaction.TRANSACTION.SUBTYPE.eq((byte)1)
    			    				.and(Transaction.TRANSACTION.TYPE.eq(MakeGlobalTx.ANNE_TYPE.getType()))
    			    				.or(Transaction.TRANSACTION.SUBTYPE.eq((byte)3)
        			    				.and(Transaction.TRANSACTION.TYPE.eq(MakeKeylessNeuronTx.ANNE_TYPE.getType())))
    			    				.or(Transaction.TRANSACTION.SUBTYPE.eq((byte)3)
        			    				.and(Transaction.TRANSACTION.TYPE.eq(MakeGlobalLocationTx.ANNE_TYPE.getType()))))
    			    		.and(Transaction.TRANSACTION.HEIGHT.greaterOrEqual(height));
    		return request.fetch(); 
    	});
    	JsonObject jsonResp = new JsonObject();
    	
    	// find our neuron in tx table
    	for (TransactionRecord tx : txs) {
    		// Derives a nid from the transaction id with the same seeded conversion, so no stored
    		// link between transaction and neuron is needed.
    		Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());
    		
    		JsonObject jObj = new JsonObject();
			// does this tx produce the nid we are looking for?
			if (nid_to_find != null && emulated_nid.equals(nid_to_find)) {
				jObj.addProperty("info", "neuron created");
    			jObj.addProperty("signed_txid", tx.getId().toString());
    			jObj.addProperty("unsigned_txid", Convert.toUnsignedLong(tx.getId()));
    			jObj.addProperty("node_height_at_broadcast", tx.getEcBlockHeight());
    			jObj.addProperty("height", tx.getHeight());
    			jObj.addProperty("emulated_nid", emulated_nid);
    			
    			// Re-adding "data" replaces any earlier value, so if several transactions matched,
    			// only the last one fetched is kept.
    			jsonResp.add("data", jObj);
    		}
    	}
    	
    	
    	Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {    
    		// Rows where the nid appears on either side of a relation, sorted by ascending height,
    		// so the result array reads oldest first.
    		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
			    		.where( Narr.NARR.FROM_NID.eq(nid_to_find)
			    				.or(Narr.NARR.TO_A.eq(nid_to_find)) );
    		return request.orderBy(Narr.NARR.HEIGHT.asc()).fetch(); 
    	});
    	
    	// analyse and place the nids
    	JsonArray jsonArr = new JsonArray();
    	// Every narr transaction id, collected for the transaction lookup after this loop.
    	ArrayList<Long> txids2 = new ArrayList<Long>();
    	// Transaction ids where the target nid is the A-side destination; the subtype 6 check
    	// below reads them.
    	ArrayList<Long> our_nid_as_to = new ArrayList<Long>();
    	// Transaction ids where the target nid is the source; the subtype 16 check below reads
    	// them.
    	ArrayList<Long> our_nid_as_from = new ArrayList<Long>();
    	    	
    	for (NarrRecord r : dbRecords) {
    		JsonObject jObj = new JsonObject();
    		
    		long reln = r.getValue(Narr.NARR.RELN);
    		String info = "";
    		if (reln == Consts.NID_HANAI_OUT)
    			info = "HANAI out";
    		else if (reln == Consts.NID_HANAI_OUT)
    			info = "HANAI in";
    		
    		
    		jObj.addProperty("info", info);
    		
    		// Ids are shown as unsigned decimal strings, and the raw signed value is kept in the
    		// list for the later SQL lookup.
    		jObj.addProperty("txid", Convert.toUnsignedLong(r.getValue(Narr.NARR.TRANSACTION_ID)));
    		txids2.add(r.getValue(Narr.NARR.TRANSACTION_ID));
    		
    		jObj.addProperty("from_text", r.getValue(Narr.NARR.TEXT));
    		jObj.addProperty("type", r.getValue(Narr.NARR.TYPE));
    		jObj.addProperty("from_nid", 	Convert.toUnsignedLong(r.getValue(Narr.NARR.FROM_NID)));
    		if (r.getFromNid().longValue() == nid_to_find.longValue())
    			our_nid_as_from.add( r.getTransactionId() );
    		
    		jObj.addProperty("reln", Convert.toUnsignedLong(reln));
    		
    		byte to_type = r.getToType();
    		jObj.addProperty("to_type", to_type);
    		
    		// to_type picks what to_s shows: a nid for A-type targets, the name text for a type 7,
    		// type 1 NID_NAME row, and the stored TO_S otherwise.
    		if (Consts.isToA__Type(to_type)) {
    			jObj.addProperty("to_s", Convert.toUnsignedLong(r.getValue(Narr.NARR.TO_A)));
    			if (r.getToA().longValue() == nid_to_find.longValue())
    				our_nid_as_to.add(r.getTransactionId());
    		} else if (to_type == 7 && r.getValue(Narr.NARR.TYPE) == 1 && r.getValue(Narr.NARR.RELN).longValue() == Consts.NID_NAME.longValue())
    			jObj.addProperty("to_s", r.getValue(Narr.NARR.TEXT));
    		else 
    			jObj.addProperty("to_s", r.getValue(Narr.NARR.TO_S));
    		
    		// "time" carries the block height, not a clock time.
    		jObj.addProperty("time", r.getValue(Narr.NARR.HEIGHT));
    		
    		LocalDateTime ldt = r.getValue(Narr.NARR.FIRSTSEEN_TIS);
    		// The stored local time is read in the JVM's default zone before it becomes epoch
    		// milliseconds, so the server's zone setting changes this number.
    		jObj.addProperty("firstseen", ldt.atZone( ZoneId.systemDefault()).toInstant().toEpochMilli());
    		
    		// This and the optional fields below are left out when null or zero.
    		Long parent = r.getValue(Narr.NARR.BE);
    		if (parent != null && parent != 0)
    			jObj.addProperty("parent", Convert.toUnsignedLong(parent));
    		
    		Long owned_by = r.getValue(Narr.NARR.OWNED_BY);
    		if (owned_by != null && owned_by != 0)
    			jObj.addProperty("owned_by", Convert.toUnsignedLong(owned_by));
    		
    		Long sponsored_by = r.getValue(Narr.NARR.SPONSORED_BY);
    		if (sponsored_by != null && sponsored_by != 0)
    			jObj.addProperty("sponsored_by", Convert.toUnsignedLong(sponsored_by));
    		
    		Long sys_ref_txid = r.getValue(Narr.NARR.SYS_REF_TXID);
    		if (sys_ref_txid != null && sys_ref_txid != 0)
    			jObj.addProperty("sys_ref_txid", Convert.toUnsignedLong(sys_ref_txid));
    		
    		Long annies = r.getValue(Narr.NARR.ANNIES);
    		if (annies != null && annies != 0)
    			jObj.addProperty("annies", Convert.toUnsignedLong(annies));
    		
    		jObj.addProperty("origin", r.getValue(Narr.NARR.ORIGIN));
    		jObj.addProperty("rorigin", r.getValue(Narr.NARR.RORIGIN));
    		jObj.addProperty("ntype", r.getValue(Narr.NARR.NTYPE));
    		jObj.addProperty("freeze",  r.getValue(Narr.NARR.FREEZE));
    		    		
    		Long relon_sponsor = r.getValue(Narr.NARR.RELON_SPONSOR);
    		if (relon_sponsor != null && relon_sponsor != 0)
    			jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(relon_sponsor));
    		
    		jsonArr.add(jObj);
    	}    
    	jsonResp.add("result", jsonArr);
    	    	
    	// find any tx requests related to us
    	// important for grace period
    	txs = Db.useDSLContext(ctx -> {    
    		// An empty id list matches no rows, so when no narr rows were found there is nothing
    		// to classify.
    		SelectConditionStep<TransactionRecord> request = ctx.selectFrom(Transaction.TRANSACTION)
    			    		.where(Transaction.TRANSACTION.ID.in(txids2));
    		return request.fetch(); 
		});
    	    	
    	// classify the hanai requests
    	for (TransactionRecord tx : txs) {
    		JsonObject jObj = new JsonObject();
    		Long txid = tx.getId();
    		
    		// Only subtype 6 (hanai plus collab) and subtype 16 (hanai out) are reported; every
    		// other subtype is skipped.
    		if (tx.getSubtype() == 6) {
    			if (our_nid_as_to.contains(txid))
    				jObj.addProperty("info", "TARGET NID's hanai + collab request");
    			else 
    				jObj.addProperty("info", "hanai + collab request");    			
    		} else if (tx.getSubtype() == 16) {
    			if (our_nid_as_from.contains(txid))
    				jObj.addProperty("info", "TARGET NID's hanai out request");
    			else 
    				jObj.addProperty("info", "hanai out request");    			
    		} else 
    			continue;
    		
   			// The reminder names the block after which the owner or sponsor change takes effect.
   			jObj.addProperty("reminder", "official owner/sponsor change AFTER block " + tx.getHeight() + " mining in grace period");
   			jObj.addProperty("signed_txid", txid.toString());
   			jObj.addProperty("unsigned_txid", Convert.toUnsignedLong(txid));
   			jObj.addProperty("height", tx.getHeight());
   			
    		// Like "data", "data2" is overwritten on each pass; this query has no ordering, so
    		// which request remains is not set by height.
    		jsonResp.add("data2", jObj);
    	}
    	    		    	
        return jsonResp;
    }

}
