package anne.utils;

import anne.db.tables.AnneAuth;
import anne.db.tables.records.AnneAuthRecord;
import anne.peer.Peers;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class AUTHCACHE {

    /**
     * Nukes a single entry in the Auth cache.
     */
    public static void nukeEntry(Long nid) {
        if (instance.authRecords.containsKey(nid)) {

            instance.authRecords.remove(nid);
        }
    }


    /**
     * Return the size of the Auth cache.
     */
    public static int getSize() {
        if (instance == null) {
            return (0);
        }
        return (instance.authRecords.size());
    }

    /**
     * Nukes the whole Auth cache.
     */
    public static void nukeEntireCache() {
        if (instance == null) {
            return;
        }
        instance.authRecords.clear();
    }

    /**
     * Cleans up our cache so it does not have too much junk in it.
     * Entries older than secDelta seconds are removed.
     */
    public static void cleanUpCache(int secDelta) {

        if (instance == null) {
            return;
        }

        ArrayList<Long> removes = new ArrayList<>();
        int secLimit = Peers.timeService.getSecondsElaspsedSinceEpoch() - secDelta;

        for (Map.Entry<Long, AuthCacheEntry> entry : instance.authRecords.entrySet()) {
            AuthCacheEntry ne = entry.getValue();
            if (ne.ts < secLimit) {
                removes.add(entry.getKey());
            }
        }

        for (Long nid_to_delete : removes) {
            instance.authRecords.remove(nid_to_delete);
        }
    }

    public static void addToAARS(Long nid, AnneAuthRecord aar) {

        if (instance == null) {
            return;
        }

        if (instance.authRecords.containsKey(nid)) {
            instance.authRecords.put(nid, new AuthCacheEntry(aar));
        }
        else {
            instance.authRecords.put(nid, new AuthCacheEntry(aar));
        }
    }

    public static Boolean hasNR(Long nid) {
        if (instance == null) {
            return (false);
        }
        if (instance.authRecords.containsKey(nid)) {
            return (true);
        }
        return (false);
    }

    public static Collection<AnneAuthRecord> getUsers(ArrayList<Long> user_nids) {

        Collection<AnneAuthRecord> aars = new ArrayList<>();
        for (int i = 0; i < user_nids.size(); i++) {
            AnneAuthRecord aar = getUser(user_nids.get(i));
            aars.add(aar);
        }
        return (aars);
    }

    /**
     *  Returns user auth record.  otherwise null if user not found.
     *
     * @return AnneAuthRecord
     */
    public static AnneAuthRecord getUser(Long nid) {

        if (instance == null) {
            return (null);
        }

        AuthCacheEntry ne = instance.authRecords.get(nid);
        if (ne != null) {
            return (ne.aar);
        }

        AnneAuthRecord aar = Db.useDSLContext(ctx -> {
            SelectConditionStep<AnneAuthRecord> request = ctx
                    .selectFrom(AnneAuth.ANNE_AUTH)
                    .where(AnneAuth.ANNE_AUTH.AID.eq(nid));

            return request.fetchAny();
        });

        if (aar != null) {
            AUTHCACHE.addToAARS(nid, aar);
        }

        return(aar);
    }

    /**
     *  Returns user auth record.  otherwise null if user not found.
     *
     * @return AnneAuthRecord
     */
    public static AnneAuthRecord getUser(DSLContext ctx, Long nid) {



        if (instance == null) {
            return (null);
        }

        AuthCacheEntry ne = instance.authRecords.get(nid);
        if (ne != null) {
            return (ne.aar);
        }


        SelectConditionStep<AnneAuthRecord> request = ctx
                .selectFrom(AnneAuth.ANNE_AUTH)
                .where(AnneAuth.ANNE_AUTH.AID.eq(nid));

        AnneAuthRecord aar = request.fetchAny();

        if (aar != null) {
            AUTHCACHE.addToAARS(nid, aar);
        }

        return(aar);
    }

    /**
     * The in-memory Auth cache.
     */
    public HashMap<Long, AuthCacheEntry> authRecords = new HashMap<>();

    /**
     * We have a hard-coded singleton class which returns an entity-store that is memory only.
     *
     * It is never persisted to disk.
     */
    public static AUTHCACHE instance = new AUTHCACHE();

    public static AUTHCACHE getinstance() {
        return (instance);
    }

}
