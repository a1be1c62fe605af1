/*
 * Caches the latest active neuron row for each nid in one static instance, and falls back to
 * database queries on a miss. Each entry carries the row, the wall-clock second it was stored and
 * the chain height at that moment, so entries can be evicted by rollback height, by age in seconds
 * or by block. The getNeuron overloads differ in when they trust the cache: the plain one returns
 * any non-null cached row, the forceRefresh one always queries the database, and the DSLContext
 * one runs its query in the caller's context.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peers;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.jooq.impl.DSL;

public class NEURONCACHE {
    /**
     * Keyed by nid. A concurrent map lets the loops below iterate while entries are removed.
     */
    public ConcurrentHashMap<Long, NeuronCacheEntry> neuronRecords = new ConcurrentHashMap<>();

    /**
     * Drops entries whose stored row's own height is above h, not the height at which the entry
     * was cached.
     */
    public static void rollback(int h) {
        //nuke anything above h


        for (ConcurrentHashMap.Entry<Long, NeuronCacheEntry> entry : instance.neuronRecords.entrySet()) {

            NeuronCacheEntry ne = entry.getValue();

            if (ne.nr.getHeight() > h) {
                nukeEntry(ne.nr.getNid());
            }
        }
    }
    public static synchronized void nukeEntry(Long nid) {
        if (instance.neuronRecords.containsKey(nid))
            instance.neuronRecords.remove(nid);
    }

    public static int getSize() {
        if (instance == null)
            return 0;
        return instance.neuronRecords.size();
    }

    public static void nukeEntireCache() {
        if (instance == null)
            return;
        instance.neuronRecords.clear();
    }

    /**
     * Evicts entries stored more than secDelta seconds ago; keys are gathered first and removed in
     * a second pass.
     */
    public static synchronized void cleanUpCache(int secDelta) {

        if (instance == null)
            return;

        ArrayList<Long> removes = new ArrayList<>();

        int secLimit = Peers.timeService.getSecondsElaspsedSinceEpoch() - secDelta;

        for (ConcurrentHashMap.Entry<Long, NeuronCacheEntry> entry : instance.neuronRecords.entrySet()) {

            NeuronCacheEntry ne = entry.getValue();

            if (ne.ts < secLimit)
                removes.add(entry.getKey());
        }

        for (Long nid_to_delete : removes)
            instance.neuronRecords.remove(nid_to_delete);

    }

    /**
     * Evicts by the chain height recorded when the entry was cached, and keeps entries at
     * killblock or above.
     */
    public static synchronized void cleanUpCache_byBlock(int killblock){

        if (instance == null)
            return;

        ConcurrentHashMap<Long, NeuronCacheEntry> neuronRecords = instance.neuronRecords;
        neuronRecords.entrySet().removeIf(entry -> entry.getValue().h < killblock);

    }

    /**
     * Both branches store a fresh entry, so an existing nid is replaced and its timestamp and
     * height are reset to now. With a null instance this does nothing.
     */
    public static void addToNRS(Long nid, NeuronsRecord nr) {
        if (instance == null)
            return;

        if (instance.neuronRecords.containsKey(nid))
        {
            instance.neuronRecords.put(nid, new NeuronCacheEntry(nr, ANNE.getHeight()));
        }
        else {
            instance.neuronRecords.put(nid, new NeuronCacheEntry(nr, ANNE.getHeight()));
        }
    }

    public static Boolean hasNR(Long nid) {
        if (instance == null)
            return false;

        if (instance.neuronRecords.containsKey(nid))
            return true;
        return false;
    }
    
    public static String getNeuronName(Long nid) {
        return DBHelper.getTextFromNid(nid);
    }


  public static NEURONCACHE instance = new NEURONCACHE();

  public static NEURONCACHE getinstance() {
    return instance;
  }

  /**
   * A cached entry with a null row is removed and the lookup falls through to the database. Only a
   * non-null query result is cached.
   */
  public static NeuronsRecord getNeuron(final Long nid) {

      if (instance == null)
          return null;

    if (instance.neuronRecords == null)
      return null;

    NeuronCacheEntry ne = instance.neuronRecords.get(nid);
    if (ne != null) {
          if (ne.nr != null)
                return ne.nr;
          else {
              instance.neuronRecords.remove(nid);
              System.out.println("fixed cache");
          }
    }
    NeuronsRecord nr =
        Db.useDSLContext(
            ctx -> {
              // Matches the nid's row that is flagged latest and active; fetchAny returns one such
              // row or null.
              SelectConditionStep<NeuronsRecord> request =
                  ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
                      .where(
                          anne.db.tables.Neurons.NEURONS
                              .NID
                              .eq(nid)
                              .and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
                              .and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte) 1)));
              return request.fetchAny();
            });
    if (nr != null)
      addToNRS(nid, nr);

    return nr;
  }

  /**
   * The cached entry is read before the query, so when the database finds no latest active row,
   * the previously cached row is logged and returned. With forceRefresh false the database is
   * still queried, and a hit overwrites the entry.
   */
  public static NeuronsRecord getNeuron(final Long nid, Boolean forceRefresh) {
      
      if (instance == null)
          return null;

    NeuronCacheEntry ne = instance.neuronRecords.get(nid);
    if (ne != null)
        if (forceRefresh == true)
        {
            instance.neuronRecords.remove(nid);
        }
    NeuronsRecord nr =
            Db.useDSLContext(
                    ctx -> {
                        SelectConditionStep<NeuronsRecord> request =
                                ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
                                        .where(
                                                anne.db.tables.Neurons.NEURONS
                                                        .NID
                                                        .eq(nid)
                                                        .and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
                                                        .and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte) 1)));
                        return request.fetchAny();
                    });

    if (nr != null)
        addToNRS(nid, nr);
    else
        if (ne != null) {
            if (ne.nr != null) {
                NetworkParametersAnneBase.getInstance().AL1Log("NEURON CACHE NID EXISTS BUT NO LATEST/ACTIVE NID? ISSUE WITH NID" + " " + nid);
                return ne.nr;
            }
        }

    return nr;
  }

  /**
   * Returns whatever is cached, even a null row, without checking its age. Only on a miss does it
   * query through the caller's context.
   */
  public static NeuronsRecord getNeuron(final DSLContext ctx, final Long nid) {

      if (instance == null)
          return null;

    NeuronCacheEntry ne = instance.neuronRecords.get(nid);

    if (ne != null)
      return ne.nr;

    SelectConditionStep<NeuronsRecord> request =
        ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
            .where(
                anne.db.tables.Neurons.NEURONS
                    .NID
                    .eq(nid)
                    .and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
                    .and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte) 1)));
    NeuronsRecord nr = request.fetchAny();

    if (nr != null)
      addToNRS(nid, nr);

    return nr;
  }

    /**
     * Ignores the latest and active flags, picks the row with the greatest height and caches it.
     */
    public static NeuronsRecord noLatest(DSLContext ctx, final Long asset_nid) {
        SelectConditionStep<NeuronsRecord> request =
                ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
                        .where(anne.db.tables.Neurons.NEURONS.NID.eq(asset_nid));

        NeuronsRecord nr = request.orderBy(anne.db.tables.Neurons.NEURONS.HEIGHT.desc()).fetchAny();
        if (nr != null)
            addToNRS(asset_nid, nr);
        return nr;
    }

    /**
     * Sets LATEST on the nid's row that has the maximum height. returning() gives back the updated
     * row, which is cached if present.
     */
    public static void setMostRecentToLatestHACK(final DSLContext ctx, final Long asset_nid) {
        /* set what we believe should be the latest (DEBUGGING) TODO FIX THIS!
         */
        NeuronsRecord nr = ctx.update(anne.db.tables.Neurons.NEURONS)
                .set(anne.db.tables.Neurons.NEURONS.LATEST, true)
                .where(anne.db.tables.Neurons.NEURONS.NID.eq(asset_nid))
                .and(anne.db.tables.Neurons.NEURONS.HEIGHT.eq(
                        ctx.select(DSL.max(anne.db.tables.Neurons.NEURONS.HEIGHT))
                                .from(anne.db.tables.Neurons.NEURONS)
                                .where(anne.db.tables.Neurons.NEURONS.NID.eq(asset_nid))))
                .returning()
                .fetchAny();

        if (nr != null)
            addToNRS(asset_nid, nr);
    }

}
