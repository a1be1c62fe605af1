/*
 * Keeps an in-memory map from transaction id to the latest Collab2 row for that transaction, so
 * repeated lookups can skip the database. getCollabRelon reads the map first. On a miss it queries
 * the COLLAB2 table and stores any row it finds through addToCollabs, which stamps the entry with
 * the current second and chain height. The cleanup methods later evict entries by that second or
 * height, and the nuke methods drop one entry or all of them. All state lives in the single static
 * instance.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Collab2;
import anne.db.tables.records.Collab2Record;
import anne.peer.Peers;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class COLLABCACHE {
	
	/**
	 * Keyed by transaction id; each value carries the row plus the second and height at which it
	 * was stored, which the two cleanup methods compare against.
	 */
	public ConcurrentHashMap<Long, CollabCacheEntry> collabRecords = new ConcurrentHashMap<Long, CollabCacheEntry>();
	
	
	 public static void nukeEntry(Long nid) {
		 if (instance.collabRecords.containsKey(nid)) {
			 instance.collabRecords.remove(nid);
			 
		 }
		 
		 
	 }
	 
	 
	public static int getSize() {
		if (instance == null) return 0;
		return instance.collabRecords.size();
	}
	
	public static void nukeEntireCache() {
		 if (instance == null) {
			 return;
		 }
		 instance.collabRecords.clear();
		 
	}
	
	 public static void cleanUpCache(int secDelta) {
		 
		 if (instance == null) {
			 return;
		 }
		 
		 Set<Map.Entry<Long, CollabCacheEntry>> entrySet = instance.collabRecords.entrySet();
		 
		 ArrayList<Long> removes = new ArrayList<>();
		 
		 // Entries stored before this second are evicted; e.g. secDelta 300 with a clock at 10000
		 // gives 9700, so an entry stamped 9699 goes and one stamped 9700 stays.
		 int secLimit = Peers.timeService.getSecondsElaspsedSinceEpoch()-secDelta;
		 
		 
			for (Map.Entry<Long, CollabCacheEntry> entry : entrySet) {
				CollabCacheEntry cce = entry.getValue();
				if (cce.ts < secLimit) {
					removes.add(entry.getKey());
				}
				
			}
			
			// Keys are gathered first and removed in a separate pass instead of being removed
			// inside the entry-set loop.
			for (Long txids_to_delete : removes) {
				
				instance.collabRecords.remove(txids_to_delete);
				
						
			}
		 
	 }
	 
	 
	 
	 
	 
	 public static void cleanUpCache_byBlock(int killblock) {
		 if (instance == null) {
			 return;
		 }
		 
		 Set<Map.Entry<Long, CollabCacheEntry>> entrySet = instance.collabRecords.entrySet();
		 
		 ArrayList<Long> removes = new ArrayList<>();
		 
		 
			for (Map.Entry<Long, CollabCacheEntry> entry : entrySet) {
				CollabCacheEntry cce = entry.getValue();
				// The comparison is strict: with killblock 500 an entry stored at height 499 is
				// dropped and one stored at 500 is kept.
				if (cce.h < killblock) {
					removes.add(entry.getKey());
				}
				
			}
			
			for (Long txids_to_delete : removes) {
				
				instance.collabRecords.remove(txids_to_delete);
				
						
			}
		 
	 }
	
	
	 
	public static void addToCollabs(Long txid, Collab2Record col) {
		 if (instance == null) {
			 return;
		 }

		 if (instance.collabRecords.containsKey(txid)) {
			 
			 // Both branches put a new entry, so re-adding an existing txid refreshes the row and
			 // resets its time and height stamps.
			 instance.collabRecords.put(txid, new CollabCacheEntry(col,ANNE.getHeight()));
			 return;
		 }
		 else {
			 
			 instance.collabRecords.put(txid, new CollabCacheEntry(col,ANNE.getHeight()));
		 }
		 
		
		
	}
	
	 public static Boolean hasCollab(Long txid) {
		 
		 if (instance == null) {
			 return false;
		 }

		 if (instance.collabRecords.containsKey(txid)) {
			 return true;
		 }
		
		return false;
		
	}
	
	public static Collab2Record getCollabRelon(DSLContext ctx, Long txid) {
		 
		 if (instance == null) {
			 return null;
		 }

		 CollabCacheEntry cce = instance.collabRecords.get(txid);
		 if (cce != null) {
			 return cce.col;
			 
		 }
		 
		 
		 
		 
			// Only the row flagged LATEST for this transaction is wanted; fetchAny returns one
			// match, or null when none exists.
			SelectConditionStep<Collab2Record> request = ctx.selectFrom(Collab2.COLLAB2).where(Collab2.COLLAB2.TRANSACTION_ID.eq(txid).and(Collab2.COLLAB2.LATEST.eq(true)));
		
		
			
			Collab2Record col = request.fetchAny();
			
			
			// A miss is not cached, so a lookup for an absent transaction queries the database
			// every time.
			if (col != null) {
				COLLABCACHE.addToCollabs(txid, col);
			}
			
			return col;
			
		
	
	
}
	
	public static Collab2Record getCollabRelon(Long txid) {
		 
		 if (instance == null) {
			 return null;
		 }

		 CollabCacheEntry cce = instance.collabRecords.get(txid);
		 if (cce != null) {
			 return cce.col;
			 
		 }
		 
		// Same query as the DSLContext overload, but the context comes from Db.useDSLContext and
		// the lambda's return value becomes col.
		Collab2Record col = Db.useDSLContext(ctx -> {
		
			SelectConditionStep<Collab2Record> request = ctx.selectFrom(Collab2.COLLAB2).where(Collab2.COLLAB2.TRANSACTION_ID.eq(txid).and(Collab2.COLLAB2.LATEST.eq(true)));
		
		
			
			return request.fetchAny();
			
		
		});
			
			if (col != null) {
				COLLABCACHE.addToCollabs(txid, col);
			}
			
			return col;
			
		
	
	
}
	

	
	
	public static COLLABCACHE instance = new COLLABCACHE();
	
	public static  COLLABCACHE getinstance() {
		return instance;
	}
	

}
