/*
 * Keeps a process-wide in-memory cache of AnneidRecord rows keyed by nid, held in the static
 * instance. Lookups check the map first; on a miss they query the ANNEID table for rows marked
 * LATEST, take one with the highest height, and store it through addToAIR. A flag or a dedicated
 * method forces a fresh database read. Entries are removed by block height after a rollback, by
 * age in cleanUpCache, or one by one or all at once.
 */
package anne.utils;

import anne.db.tables.Anneid;
import anne.db.tables.records.AnneidRecord;
import anne.peer.Peers;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class ANNEIDCACHE {

  public HashMap<Long, AnneidCacheEntry> anneidRecords = new HashMap<Long, AnneidCacheEntry>();

  /**
   * Drops every entry whose record height is above h. For example, with h = 100 a record at height
   * 101 is removed and one at 100 is kept.
   */
  public static void rollback(int h) {
    ArrayList<Long> removes = new ArrayList<Long>();
    for (Map.Entry<Long, AnneidCacheEntry> entry : instance.anneidRecords.entrySet()) {
      AnneidCacheEntry ne = entry.getValue();
      if (ne.air.getHeight() > h)
        removes.add(ne.air.getNid());
    }
    for (Long nid_to_delete : removes) {
      ANNEIDCACHE.nukeEntry(nid_to_delete);
    }
  }

  public static void purge(int h) {
  }

  public static void nukeEntry(Long nid) {
    if (ANNEIDCACHE.instance.anneidRecords.containsKey(nid))
      ANNEIDCACHE.instance.anneidRecords.remove(nid);
  }

  public static int getSize() {
    if (instance == null)
      return 0;
    return instance.anneidRecords.size();
  }

  public static void nukeEntireCache() {
    if (instance == null)
      return;
    ANNEIDCACHE.instance.anneidRecords.clear();
    
  }

  public static void cleanUpCache(int secDelta) {
    if (instance == null)
      return;

    ArrayList<Long> removes = new ArrayList<Long>();
    // For example, at 10,000 seconds with secDelta 600 the limit is 9,400, so entries stamped
    // before 9,400 are removed.
    int secLimit = Peers.timeService.getSecondsElaspsedSinceEpoch() - secDelta;
    for (Map.Entry<Long, AnneidCacheEntry> entry : instance.anneidRecords.entrySet()) {
      AnneidCacheEntry ne = entry.getValue();
      if (ne.ts < secLimit)
        removes.add(entry.getKey());
    }
    // Removals are collected first and applied after the loop, because removing from a HashMap
    // while iterating its entry set would throw ConcurrentModificationException.
    for (Long nid_to_delete : removes) {
      ANNEIDCACHE.instance.anneidRecords.remove(nid_to_delete);
    }
  }

  /**
   * Both branches store a new entry, replacing any cached one; a height of 0 is only logged and is
   * still cached.
   */
  public static void addToAIR(Long nid, AnneidRecord air) {
    if (instance == null)
      return;
    if (ANNEIDCACHE.instance.anneidRecords.containsKey(nid)) {
      if (air.getHeight() == 0)
        System.out.println("0 height on air in cache?");

      ANNEIDCACHE.instance.anneidRecords.put(nid, new AnneidCacheEntry(air));
      return;
    }
    if (air.getHeight() == 0)
      System.out.println("0 height on air in cache?");
    ANNEIDCACHE.instance.anneidRecords.put(nid, new AnneidCacheEntry(air));
  }

  public static Boolean hasAIR(Long nid) {
    if (instance == null)
      return false;
    if (instance.anneidRecords.containsKey(nid))
      return true;    
    return false;
  }

  /**
   * Always reads the database. If no row is found it returns null and leaves any existing cache
   * entry untouched.
   */
  public static AnneidRecord getANNEID_forceNew(Long nid) {
    if (instance == null)
      return null;

    AnneidRecord air = Db.useDSLContext(ctx -> {
      SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
          .where(Anneid.ANNEID.NID.eq(nid).and(Anneid.ANNEID.LATEST.eq(true)));
      return request.orderBy(Anneid.ANNEID.HEIGHT.desc()).fetchAny();
    });
    if (air != null) {
      if (air.getHeight() == 0)
        System.out.println("0 height on air in cache?");

      ANNEIDCACHE.addToAIR(nid, air);
    }
    return air;
  }
  /**
   * bFORCE_NEW is only read when an entry is already cached, and it must then be non-null to
   * unbox.
   */
  public static AnneidRecord getANNEID(Long nid, Boolean bFORCE_NEW) {
    if (instance == null)
      return null;

    AnneidCacheEntry ne = instance.anneidRecords.get(nid);
    if (ne != null) {
      if (bFORCE_NEW) {        
        AnneidRecord air = Db.useDSLContext(ctx -> {
          SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
              .where(Anneid.ANNEID.NID.eq(nid).and(Anneid.ANNEID.LATEST.eq(true)));
          return request.orderBy(Anneid.ANNEID.HEIGHT.desc()).fetchAny();
        });
        if (air != null)
          ANNEIDCACHE.addToAIR(nid, air);
        return air;
      } else
        return ne.air;
    }
    
    AnneidRecord air = Db.useDSLContext(ctx -> {
      SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
          .where(Anneid.ANNEID.NID.eq(nid).and(Anneid.ANNEID.LATEST.eq(true)));
      return request.orderBy(Anneid.ANNEID.HEIGHT.desc()).fetchAny();
    });

    if (air != null)
      ANNEIDCACHE.addToAIR(nid, air);
    
    return air;
  }

  /**
   * Runs the query on the caller's DSLContext so the lookup can share an open database context,
   * and it never bypasses a cached entry.
   */
  public static AnneidRecord getANNEID(DSLContext ctx, Long nid) {
    if (instance == null)
      return null;

    AnneidCacheEntry ne = instance.anneidRecords.get(nid);
    if (ne != null) {
      return ne.air;
    }

    SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
        .where(Anneid.ANNEID.NID.eq(nid).and(Anneid.ANNEID.LATEST.eq(true)));
    AnneidRecord air = request.orderBy(Anneid.ANNEID.HEIGHT.desc()).fetchAny();
    if (air != null)
      ANNEIDCACHE.addToAIR(nid, air);
    return air;
  }

  /**
   * Created eagerly, so the null checks above only matter if this public field is reassigned.
   */
  public static ANNEIDCACHE instance = new ANNEIDCACHE();

  public static ANNEIDCACHE getinstance() {
    return ANNEIDCACHE.instance;
  }
}
