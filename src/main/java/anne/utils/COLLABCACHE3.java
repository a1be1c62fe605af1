/*
 * Caches the latest Collab3 row per transaction id in the single static instance's map, falling
 * back to the COLLAB3 table when a lookup misses. The lookups take a bFORCE_FRESH flag that
 * re-reads the database even on a cache hit and overwrites the entry. Stored entries are stamped
 * with the clock second and chain height, which the two cleanup methods use to evict them. The
 * nuke methods drop one entry or clear the whole map.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Collab3;
import anne.db.tables.records.Collab3Record;
import anne.peer.Peers;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class COLLABCACHE3 {
	
	/**
	 * Maps transaction id to an entry holding the Collab3 row and the second and height at which
	 * it was cached.
	 */
	public ConcurrentHashMap<Long, CollabCacheEntry3> collabRecords = new ConcurrentHashMap<Long, CollabCacheEntry3>();
	
	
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
		 
		 
		 Set<Map.Entry<Long, CollabCacheEntry3>> entrySet = instance.collabRecords.entrySet();
		 
		 ArrayList<Long> removes = new ArrayList<>();
		 
		 // For example, secDelta 60 with the clock at 5000 gives a limit of 4940, so only entries
		 // cached before second 4940 are removed.
		 int secLimit = Peers.timeService.getSecondsElaspsedSinceEpoch()-secDelta;
		 
		 
			for (Map.Entry<Long, CollabCacheEntry3> entry : entrySet) {
				CollabCacheEntry3 cce = entry.getValue();
				if (cce.ts < secLimit) {
					removes.add(entry.getKey());
				}
				
			}
			
			// Removal happens after the scan, from the collected keys, rather than during
			// iteration over the entry set.
			for (Long txids_to_delete : removes) {
				
				instance.collabRecords.remove(txids_to_delete);
				
						
			}
		 
	 }
	 
	 
	 
	 
	 
	 public static void cleanUpCache_byBlock(int killblock) {
		 if (instance == null) {
			 return;
		 }
		 
		 Set<Map.Entry<Long, CollabCacheEntry3>> entrySet = instance.collabRecords.entrySet();
		 
		 ArrayList<Long> removes = new ArrayList<>();
		 
		 
			for (Map.Entry<Long, CollabCacheEntry3> entry : entrySet) {
				CollabCacheEntry3 cce = entry.getValue();
				// An entry cached at height h survives only while h is at least killblock;
				// killblock 1200 evicts height 1199 but keeps 1200.
				if (cce.h < killblock) {
					removes.add(entry.getKey());
				}
				
			}
			
			for (Long txids_to_delete : removes) {
				
				instance.collabRecords.remove(txids_to_delete);
				
						
			}
		 
	 }
	
	 
	public static void addToCollabs(Long txid, Collab3Record col) {
		 if (instance == null) {
			 return;
		 }

		 if (instance.collabRecords.containsKey(txid)) {
			 
			 // Either path overwrites, giving the txid a fresh entry with new time and height
			 // stamps.
			 instance.collabRecords.put(txid, new CollabCacheEntry3(col,ANNE.getHeight()));
			 return;
		 }
		 else {
			 
			 instance.collabRecords.put(txid, new CollabCacheEntry3(col,ANNE.getHeight()));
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
	 
	 
	 
	 
	 
	 
	public static Collab3Record getCollabRelon(DSLContext ctx, Long txid, Boolean bFORCE_FRESH) {
		 
		 if (instance == null) {
			 return null;
		 }

		 CollabCacheEntry3 cce = instance.collabRecords.get(txid);
		 if (cce != null) {
			 
			 // A forced read bypasses the cached row, stores the newly fetched result over the old
			 // entry and returns it. bFORCE_FRESH is unboxed here, so it must be non-null whenever
			 // the txid is cached.
			 if (bFORCE_FRESH) {
					SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.TRANSACTION_ID.eq(txid).and(Collab3.COLLAB3.LATEST.eq(true)));
					Collab3Record col = request.fetchAny();
					COLLABCACHE3.addToCollabs(txid, col);
					return col; 
			 }
			 
			 
			 return cce.col;
			 
		 }
		 
		 
		 
		 
			// On a miss the query runs whatever bFORCE_FRESH says, since nothing cached needs
			// bypassing.
			SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.TRANSACTION_ID.eq(txid).and(Collab3.COLLAB3.LATEST.eq(true)));
		
		
			
			Collab3Record col = request.fetchAny();
			
			
			// Absent rows are not stored, so an unknown txid goes to the database on each call.
			if (col != null) {
				COLLABCACHE3.addToCollabs(txid, col);
			}
			
			return col;
			
		
	
	
}
	
	public static Collab3Record getCollabRelon(Long txid, Boolean bFORCE_FRESH) {
		 
		 if (instance == null) {
			 return null;
		 }

		 CollabCacheEntry3 cce = instance.collabRecords.get(txid);
		 if (cce != null) {
			 
			 if (bFORCE_FRESH) {
				// The forced path uses the same LATEST-row query, with a context supplied by
				// Db.useDSLContext instead of by the caller.
				Collab3Record col = Db.useDSLContext(ctx -> {
					
						SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.TRANSACTION_ID.eq(txid).and(Collab3.COLLAB3.LATEST.eq(true)));
						
						
						
						return request.fetchAny();
						
					
					});
					
					
					
					
					
				 
				 COLLABCACHE3.addToCollabs(txid, col);
					return col;
				 
				 
			 }
			 
			 
			 return cce.col;
			 
		 }
		 
		// The result of the query lambda is returned from Db.useDSLContext into col.
		Collab3Record col = Db.useDSLContext(ctx -> {
		
			SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.TRANSACTION_ID.eq(txid).and(Collab3.COLLAB3.LATEST.eq(true)));
		
		
			
			return request.fetchAny();
			
		
		});
			
			if (col != null) {
				COLLABCACHE3.addToCollabs(txid, col);
			}
			
			return col;
			
		
	
	
}
	

	
	
	public static COLLABCACHE3 instance = new COLLABCACHE3();
	
	public static  COLLABCACHE3 getinstance() {
		return instance;
	}
	
	

}
