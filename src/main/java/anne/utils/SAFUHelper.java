/*
 * Writes a relon from a primary nid to a safu nid under reln NID_SAFUID, either through the
 * preload insert or inside a database context at runtime. Both derive a synthetic txid by feeding
 * the concatenated decimal ids to Conversions.getSeededLongFromString.
 */
package anne.utils;

import brs.db.sql.Db;

public class SAFUHelper {
    //do a preloader
    public static void makeSAFU_preload(Long primary_nid, Long safu_nid) {
        // The seed uses only the two nids, so the same pair always yields the same synthetic txid.
        String txidseed = primary_nid.toString() + safu_nid.toString();
        Long txid_emulated = Conversions.getSeededLongFromString(txidseed);
        DBHelper.insertStandardRelonPreload(
            txid_emulated ,
            primary_nid,
            (byte) 0,
            Consts.NID_SAFUID,
            safu_nid
            );
    }

    //do a runtime version 
    public static void makeSAFU_runtime(Long txid, Long primary_nid, Long safu_nid) {
        // Prefixing the real txid gives a distinct synthetic id per transaction for the same pair;
        // the real txid is also passed again as the last argument.
        String txidseed = txid.toString() + primary_nid.toString() + safu_nid.toString();
        Long txid_emulated = Conversions.getSeededLongFromString(txidseed);

        Db.useDSLContext(ctx -> {
            DBHelperInternal.insertNodeRelonWithSysRef(
                ctx,
                txid,
                txid_emulated,
                primary_nid,
                (byte) 0,
                Consts.NID_SAFUID,
                (byte) 1,
                safu_nid,
                null,
                txid);
            }
        );
    }
}
