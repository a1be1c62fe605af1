/*
 * Keeps an in-memory map from transaction id to relon records, filled from database reads and
 * writes and checked before the RELONS table is queried. Everything goes through the single static
 * instance: getRelon and updateASDFTracker_TOS load or refresh records and store them through
 * addToRELS, lookup methods scan the map by from nid, reln and target, and several fall back to
 * the database on a miss. Entries leave by txid, by matching fields, by record height on rollback,
 * or by age in seconds or block height in the cleanup methods. Most scans walk every entry, so
 * their cost grows with cache size.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Relons;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsRecord;
import anne.peer.Peers;

import brs.TransactionType;
import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class RELONCACHE {
    ///optimization 
    //keyed off txid
    public ConcurrentHashMap<Long,RelonCacheEntry> relonRecords = new ConcurrentHashMap<Long,RelonCacheEntry>();

    /**
     * Drops every entry whose record height is above h, e.g. h = 100 removes a record at height
     * 101 and keeps one at 100; it compares the record's own height, not the cache height stored
     * in the entry.
     */
    public static void rollback(int h) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.rel.getHeight() > h) {
                nukeEntry(ne.rel.getTransactionId());
            }
        }
    }

    /**
     * Synchronized on the class, so removals through this method never overlap each other, though
     * the scanning methods run unsynchronized.
     */
    public static synchronized void nukeEntry(Long txid) {
        if (RELONCACHE.instance.relonRecords.containsKey(txid)) {
            RELONCACHE.instance.relonRecords.remove(txid);
        }
    }

    /**
     * Removes at most one entry, the first match met during iteration, whose order is unspecified,
     * so with several records for the same from nid and reln only one of them goes.
     */
    public static void nukeEntry(Long from_nid, Long reln_nid) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne != null && ne.rel != null && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid)) {
                nukeEntry(ne.rel.getTransactionId());
                return;
            }
        }
    }

    /**
     * Same single removal as above with the target added; records with a null toA never match.
     */
    public static void nukeEntry(Long from_nid, Long reln_nid, Long toA) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne != null && ne.rel != null && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid) && ne.rel.getToA() != null && ne.rel.getToA().equals(toA)) {
                nukeEntry(ne.rel.getTransactionId());
                return;
            }
        }
    }

    public static int getSize() {
        if (RELONCACHE.instance == null) {
            return 0;
        }

        return RELONCACHE.instance.relonRecords.size();
    }

    public static void nukeEntireCache() {
        if (RELONCACHE.instance == null) {
            return;
        }
        RELONCACHE.instance.relonRecords.clear();
    }

    /**
     * Removes entries older than secDelta seconds, e.g. now 1000 and secDelta 300 give a limit of
     * 700, so an entry stamped 650 goes and one stamped 700 stays.
     */
    public static void cleanUpCache(int secDelta) {
        if (RELONCACHE.instance == null) {
            return;
        }

        // Keys are gathered first and removed after the scan, so the loop itself only reads the
        // map.
        ArrayList<Long> removes = new ArrayList<Long>();
        int secLimit = Peers.timeService.getSecondsElaspsedSinceEpoch() - secDelta;
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.ts < secLimit) {
                removes.add(entry.getKey());
            }
        }

        for(Long txid_to_delete : removes) {
            RELONCACHE.instance.relonRecords.remove(txid_to_delete);
        }
    }
    /**
     * Removes entries cached below killblock, e.g. killblock 500 drops an entry with h 499 and
     * keeps one with h 500.
     */
    public static void cleanUpCache_byBlock(int killblock) {
        if (RELONCACHE.instance == null) {
            return;
        }

        ArrayList<Long> removes = new ArrayList<Long>();
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.h < killblock) {
                removes.add(entry.getKey());
            }
        }

        for(Long txid_to_delete : removes) {
            RELONCACHE.instance.relonRecords.remove(txid_to_delete);
        }
    }

    //optimize the parent cache linking factor process
    //do we have a CHILD link with TO_A nid somewhere
    public static Boolean hasCollabHanaiTo(Long nid) {
        // Needs a record that targets nid as a long (to type 1) and an entry cached with the child
        // relon transaction type and subtype 6; entries cached with -1 types, as
        // updateASDFTracker_TOS stores them, never qualify.
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.rel != null && ne.rel.getToType() == 1 && ne.rel.getToA() != null && ne.rel.getToA().equals(nid)) {
                if (ne.TXTYPE.equals(TransactionType.TYPE_ANNE_CHILD_RELON.getType()) && ne.TXSUBTYPE.equals((byte)6)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores a fresh entry stamped with the current ANNE height and wall-clock second, replacing
     * any existing entry for txid; does nothing while instance is null.
     */
    public static void addToRELS(Long txid, RelonsRecord rr, byte TXTYPE, byte TXSUBTYPE) {
        if (RELONCACHE.instance == null) {
            return;
        }
        if (RELONCACHE.instance.relonRecords.containsKey(txid)) {
            RELONCACHE.instance.relonRecords.put(txid,new RelonCacheEntry(rr,TXTYPE,TXSUBTYPE,ANNE.getHeight()));
        }
        else {
            RELONCACHE.instance.relonRecords.put(txid,new RelonCacheEntry(rr,TXTYPE,TXSUBTYPE,ANNE.getHeight()));
        }
    }

    public static Boolean hasRel(Long txid) {
        if (RELONCACHE.instance == null) {
            return false;
        }

        if (RELONCACHE.instance.relonRecords.containsKey(txid)) {
            return true;
        }
        return false;
    }

    /**
     * Cache-only test on from nid and reln with any target, so a miss says nothing about the
     * database.
     */
    public static Boolean hasRel_cacheonly(Long from_nid, Long reln_nid) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.rel != null && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when some matching record has an hg dependency txid different from hg_ref_txid, so
     * records tied to that reference are passed over.
     */
    public static Boolean hasRel_cacheonly_hgskip(Long from_nid, Long reln_nid, Long hg_ref_txid) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.rel != null && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid)) {
                if (!ne.rel.getHgDependencyTxid().equals(hg_ref_txid) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the cache first and only queries through DBHelper.getRelonFromWith on a miss.
     */
    public static Boolean hasRel_cacheAndReal(Long from_nid, Long reln_nid) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.rel != null && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid)) {
                return true;
            }
        }
        NarrRecord nr = DBHelper.getRelonFromWith(from_nid,reln_nid);
        if (nr != null) {
            return true;
        }
        return false;
    }

    public static void updateASDFTracker_TOS(DSLContext ctx, Long reln, Long from_nid, String newVal) {
        //make sure we have it in cache 
        //this refresh is not guaranteed within a block
        RelonsRecord rr = ctx.update(Relons.RELONS)
            .set(Relons.RELONS.TO_S, newVal)
            .where(Relons.RELONS.RELN.eq(reln)
                .and(Relons.RELONS.FROM_NID.eq(from_nid))
            ).returning()
            .fetchAny();

        // No database row matched, so the first cached record with the same from nid and reln has
        // its TO_S changed in place; that object is the one held in the map, so anyone already
        // holding it sees the change.
        if (rr == null) {
            //update cache if real refresh stupidness already happend
            for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
                RelonCacheEntry ne = entry.getValue();
                if (ne.rel != null && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln)) {
                    ne.rel.setToS(newVal);
                    return;
                }
            }
        }
        else {
            // fetchAny keeps one of possibly several updated rows; it is stored under its own txid
            // with -1 type and subtype, replacing any earlier entry and the types it carried.
            RELONCACHE.addToRELS(rr.getTransactionId(), rr, (byte) -1, (byte) -1);
        }
    }

    /**
     * Cache-only; matches long targets (to type 1) whose toA equals toA.
     */
    public static Boolean hasRel(Long from_nid, Long reln_nid, Long toA) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.rel != null && ne.rel.getToType() == 1 && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid) && ne.rel.getToA() != null && ne.rel.getToA().equals(toA)) {
                return true;
            }
        }
        return false;
    }

    public static RelonsRecord getRel(Long from_nid, Long reln_nid, Long toA) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne.rel != null && ne.rel.getToType() == 1 && ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid) && ne.rel.getToA() != null && ne.rel.getToA().equals(toA)) {
                return ne.rel;
            }
        }

        // On a cache miss the table is read without a to type filter, and any matching row is
        // returned without being cached; null when none exists.
        return Db.useDSLContext(ctx -> { 
            SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
            .where(Relons.RELONS.FROM_NID.eq(from_nid))
            .and(Relons.RELONS.RELN.eq(reln_nid))
            .and(Relons.RELONS.TO_A.eq(toA));
            return request.fetchAny();
        });
    }

    /**
     * Always reads the database, neither consulting nor updating the cache, and returns any one
     * row for the pair or null.
     */
    public static RelonsRecord refreshRel(Long from_nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> { 
            SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
            .where(Relons.RELONS.FROM_NID.eq(from_nid))
            .and(Relons.RELONS.RELN.eq(reln_nid))
            ;
            return request.fetchAny();
        });
    } 

    /**
     * Returns the first cached match converted with DBHelper.RelonToNarr, or null; there is no
     * database fallback.
     */
    public static NarrRecord getRelCacheOnly(Long from_nid, Long reln_nid) {
        for(Map.Entry<Long,RelonCacheEntry> entry : RELONCACHE.instance.relonRecords.entrySet()) {
            RelonCacheEntry ne = entry.getValue();
            if (ne != null && ne.rel != null) {
                if (ne.rel.getFromNid().equals(from_nid) && ne.rel.getReln().equals(reln_nid)) {
                    return (DBHelper.RelonToNarr(ne.rel));
                }
            }
        }
        return null;
    }

    /**
     * Direct lookup by txid, converted to a narr record; null on a miss, with no database
     * fallback.
     */
    public static NarrRecord getNarrFromRelonCacheOnly(Long txid) {
        RelonCacheEntry rce = RELONCACHE.instance.relonRecords.get(txid);
        if (rce != null) {
            return (DBHelper.RelonToNarr(rce.rel));
        }
        return null;
    }

    /**
     * A cache hit returns the stored record whatever TXTYPE and TXSUBTYPE say; those are only
     * recorded when a miss loads the row by transaction id and caches it. Rows absent from the
     * table are not cached, so repeated misses query again.
     */
    public static RelonsRecord getRelon(Long txid, Byte TXTYPE, Byte TXSUBTYPE) {
        if (RELONCACHE.instance == null) {
            return null;
        }

        RelonCacheEntry rce = RELONCACHE.instance.relonRecords.get(txid);
        if (rce != null) {
            return rce.rel;
        }

        RelonsRecord rr = Db.useDSLContext(ctx -> { 
            SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
            .where(Relons.RELONS.TRANSACTION_ID.eq(txid));
            return request.fetchAny();
        });
        if (rr != null) {
            addToRELS(txid, rr, TXTYPE, TXSUBTYPE);
        }

        return rr;
    }

    /**
     * Created eagerly when the class loads; getSize, nukeEntireCache, the cleanups, addToRELS,
     * hasRel(txid) and getRelon check it for null, while the other methods use it directly.
     */
    public static RELONCACHE instance = new RELONCACHE();
    public static RELONCACHE getinstance() {
        return RELONCACHE.instance;
    }
    ///end optimization
}
