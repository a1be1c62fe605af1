/*
 * Builds numes as neuron records plus rows in the relons table. Each maker method derives ids from
 * its inputs with Conversions.getSeededLongFromString and creates a sellable neuron through
 * TheMother. It then attaches type, image, block id, actor, race and theme relons through the
 * __make helpers, and each of these ends in one of the insert methods at the bottom. Every insert
 * uses ON CONFLICT DO NOTHING, so a clashing row is skipped and counted instead of thrown. The
 * makers use the caller's DSLContext and open no transaction themselves, while handleNMQ_thread
 * runs queued NumeMakerQueue items on a background thread, each in its own transaction with
 * retries.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Relons;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;
import brs.db.store.Stores;
import brs.services.AccountService;

import java.util.ArrayList;
import java.util.List;

import org.jooq.DSLContext;

public class NumesHelper {


    public static Long NID_DATA_RELATIVE_PATH = Conversions.getSignedLong("7772478183226777305");

    /**
     * Returns at once, and the items run in list order on a new thread, so the list is read after
     * this call returns and changing it meanwhile races with the loop. Each item gets up to three
     * attempts, each in a fresh transaction. A failure rolls back, logs and waits one second
     * before the next attempt, but there is no wait after the third. Example: fail, fail, succeed
     * means two waits and one commit, while three failures put the item in failedItems.
     */
    public  static  void handleNMQ_thread(ArrayList<NumeMakerQueue> NMQ) {
        new Thread(() -> {
            Stores stores = ANNE.getStores();
            AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();

            // Track failed items
            List<NumeMakerQueue> failedItems = new ArrayList<>();

            for (NumeMakerQueue nq : NMQ) {
                boolean success = false;
                int retryCount = 0;
                final int maxRetries = 3;

                while (!success && retryCount < maxRetries) {
                    // Opened per attempt so a rollback discards only this attempt's writes.
                    stores.beginTransaction();
                    try {
                        Db.useDSLContext(ctx -> {
                            nq.makeNume(ctx);
                        });
                        stores.commitTransaction();

                        // SUCCESS! Mark as done, exit retry loop
                        success = true;

                    } catch (Exception e) {
                        stores.rollbackTransaction();
                        retryCount++;

                        NetworkParametersAnneBase.getInstance().AL1Log(
                                "(handleNMQ_thread) Attempt " + retryCount + " failed: " + e.getMessage());

                        if (retryCount < maxRetries) {
                            // Wait before retry
                            try {
                                Thread.sleep(1000); // 1 second between retries
                            } catch (InterruptedException ie) {
                                // An interrupt during the wait restores the interrupt flag and
                                // stops retrying this item, which then counts as failed. The outer
                                // loop still moves on to the next item.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }

                    } finally {
                        // Runs after every attempt, success or failure, so the account table is
                        // flushed and the transaction closed before the next attempt or item.
                        accountService.flushAccountTable();
                        stores.endTransaction();
                    }
                }

                // If all retries exhausted, add to failed list
                if (!success) {
                    failedItems.add(nq);
                    NetworkParametersAnneBase.getInstance().AL1Log(
                            "(handleNMQ_thread) Failed to process item after " + maxRetries + " attempts: " + nq);
                }
            }

            // Only a summary count is logged here; failed items are neither requeued nor returned.
            if (!failedItems.isEmpty()) {
                NetworkParametersAnneBase.getInstance().AL1Log(
                        "(handleNMQ_thread) CRITICAL: " + failedItems.size() + " items failed after all retries");
            }

        }).start();
    }


    /**
     * Inserts only the relon from NID_NUME to high_value as a string, with no to-A target and
     * user_nid as sponsor. The derived id is used as both of the first two arguments and is
     * returned. Example: h=100, reln_nid=5, high_value=42 and disambigstr "x" give the seed string
     * "primary_100542x".
     */
    public static Long makeNewHighNumeRelonOnly(DSLContext ctx, int h, Long reln_nid, int high_value, Long user_nid, String disambigstr) {

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        Long txidemu = Conversions.getSeededLongFromString("primary_" + h + reln_nid.toString() + high_value  + disambigstr);
        DBHelperInternal.insertNodeRelonWithRelonSponsor( ctx,
                txidemu,
                txidemu,
                Consts2.NID_NUME,
                (byte)3,
                reln_nid,
                (byte)4,
                ""+high_value,
                null,
                user_nid );
        npab.numinerLog("makeNewHighNumeRelonOnly ---  reln:" + reln_nid + " txidemu:" + txidemu );
        return txidemu;

    }


    /**
     * Maps a nume type nid to its avatar image path, checking five numiner types and then ten stat
     * types. Any other nid yields an empty string, which callers treat as no image. numtype_nid
     * must be non-null because equals is called on it.
     */
    public static String getImgRefByNumeType( Long numtype_nid ){
        if( numtype_nid.equals( Consts.NID_NUMINER_FULL_WINNER ) ) return "/imgs/numiner_avatars/NUME_FULL.png";
        if( numtype_nid.equals( Consts.NID_NUMINER_PARTIAL_BIG_SHARE ) ) return "/imgs/numiner_avatars/NUME_BIG.png";
        if( numtype_nid.equals( Consts.NID_NUMINER_PARTIAL_MID_SHARE ) ) return "/imgs/numiner_avatars/NUME_MID.png";
        if( numtype_nid.equals( Consts.NID_NUMINER_PARTIAL_MINI_SHARE ) ) return "/imgs/numiner_avatars/NUME_MINI.png";
        if( numtype_nid.equals( Consts.NID_NUMINER_CONSOLATION ) ) return "/imgs/numiner_avatars/NUME_CONSO.png";
        // stat numes
        if( numtype_nid.equals( Consts2.NID_NC_MOST_ENTRIES_IN_A_ROUND ) ) return "/imgs/numiner_avatars/stat_NUME_1.png";
        if( numtype_nid.equals( Consts2.NID_NC_MOST_WINS_IN_A_ROUND ) ) return "/imgs/numiner_avatars/stat_NUME_2.png";
        if( numtype_nid.equals( Consts2.NID_NRC_LONGEST_OVERTIME ) ) return "/imgs/numiner_avatars/stat_NUME_3.png";
        if( numtype_nid.equals( Consts2.NID_NRI_MOST_ENTRIES_IN_RND ) ) return "/imgs/numiner_avatars/stat_NUME_4.png";
        if( numtype_nid.equals( Consts2.NID_NRI_MOST_WINS_IN_RND ) ) return "/imgs/numiner_avatars/stat_NUME_5.png";
        if( numtype_nid.equals( Consts2.NID_NRI_MOST_BIGS_IN_RND ) ) return "/imgs/numiner_avatars/stat_NUME_6.png";
        if( numtype_nid.equals( Consts2.NID_NRI_MOST_MIDS_IN_RND ) ) return "/imgs/numiner_avatars/stat_NUME_7.png";
        if( numtype_nid.equals( Consts2.NID_NRI_MOST_MINIS_IN_RND ) ) return "/imgs/numiner_avatars/stat_NUME_8.png";
        if( numtype_nid.equals( Consts2.NID_NRI_MOST_CONSOS_IN_RND ) ) return "/imgs/numiner_avatars/stat_NUME_9.png";
        if( numtype_nid.equals( Consts2.NID_NRC_I_WAS_THERE ) ) return "/imgs/numiner_avatars/stat_NUME_10.png";
        return "";
    }


    /**
     * Creates one numbered nume for a user and its relons, all of which name origTXID as system
     * reference even when a per-count nid is derived. Example: title "Win", thisCnt 2, maxCnt 5
     * and h 700 give "Win :: 2 of 5 @ 700". With bUSE_UNIQUE_CNT false, calls that differ only in
     * thisCnt feed identical id strings to the relon helpers. bUSE_UNIQUE_CNT must not be null
     * because it is unboxed.
     */
    public static void makeNuminerNume( DSLContext ctx, String blockidstr, Long user_nid, String title, Long NumeType, String winningTicket, Long origTXID, int thisCnt, int maxCnt, int h, Long annies_won, Boolean bUSE_UNIQUE_CNT ){
        //NumeType              is a preset classifying
        //bUSE_UNIQUE_CNT       derives a distinct nid per count instead of reusing origTXID
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        String thisTitle= title + " :: " + thisCnt + " of " + maxCnt + " @ " + h;

        Long emu_nid = origTXID;
        if(bUSE_UNIQUE_CNT){
            // Example: origTXID 123 and thisCnt 2 give the seed string "123uc2".
            emu_nid = Conversions.getSeededLongFromString(origTXID + "uc" + thisCnt);
        }

        TheMother.manualKeylessSellableNeuron(ctx,
                emu_nid,
                thisTitle,
                Consts2.NID_NUME,
                (byte)1,
                user_nid,
                h);

        npab.numinerLog("(makeNuminerNume)---  " + thisTitle + " nid:" + emu_nid );

        // Relons are added after the neuron call. The image relon is skipped when the type has no
        // mapped image.
        __makeNumeTypeRelon(ctx, emu_nid, NumeType, h, origTXID);

        String numImgRef= NumesHelper.getImgRefByNumeType( NumeType );
        if(numImgRef.length()>0)    __makeNumeImgRelon(ctx, emu_nid, numImgRef, h, origTXID);

        __makeBlockIdRelon(ctx, emu_nid, blockidstr, h, origTXID);
        __makeNumeRActorRelon(ctx, emu_nid, user_nid, h, origTXID);
        // The winning ticket is stored as the theme string.
        __makeNumeRThemeRelon(ctx, emu_nid, winningTicket, h, origTXID);


    }






    /**
     * Records a new high value. It first inserts the relon from NID_NUME to newHigh, whose to-A
     * already points at the nume nid derived here, and then creates the nume neuron and its
     * relons. reln_nid serves as both the nume type and the image lookup key. txid_new_high_relon
     * is the system reference for every attached relon.
     */
    public static void makeNewHighNume_neuron( DSLContext ctx, String blockidstr, String title, int h, Long reln_nid, int newHigh, Long user_nid, String disambigstr ){

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        // Example: user 9, h 300, newHigh 12 and reln 5 give the seed string "9h300125".
        Long emu_nid = Conversions.getSeededLongFromString(user_nid.toString() + "h" + h + newHigh + reln_nid.toString());

        //Relon to the new High
        Long txid_new_high_relon = Conversions.getSeededLongFromString(h + reln_nid.toString() + newHigh + "_d" + disambigstr);
        // Appending disambigstr makes this seed string differ between calls with the same h,
        // reln_nid and newHigh.
        DBHelperInternal.insertNodeRelonWithRelonSponsor( ctx,
                txid_new_high_relon,
                txid_new_high_relon,
                Consts2.NID_NUME,
                (byte)3,
                reln_nid,
                (byte)4,
                newHigh+"",
                emu_nid,
                user_nid );

        TheMother.manualKeylessSellableNeuron(ctx,
                emu_nid,
                title,
                Consts2.NID_NUME,
                (byte)1,
                user_nid,
                h);

        npab.numinerLog("(makeNewHighNume_neuron)---  " + title + " nid:" + emu_nid );

        __makeNumeTypeRelon(ctx, emu_nid, reln_nid, h, txid_new_high_relon);

        String numImgRef= NumesHelper.getImgRefByNumeType( reln_nid );
        if(numImgRef.length()>0)  __makeNumeImgRelon(ctx, emu_nid, numImgRef, h, txid_new_high_relon);

        __makeBlockIdRelon(ctx, emu_nid, blockidstr, h, txid_new_high_relon);
        __makeNumeRActorRelon(ctx, emu_nid, user_nid, h, txid_new_high_relon);
        // The theme here is the new high value itself, as a string.
        __makeNumeRThemeRelon(ctx, emu_nid, newHigh + "", h, txid_new_high_relon);


    }



    /**
     * Awards one nume per record in set_of_toa_nids, taking each winner from the record's to-A. A
     * single shared relon from NID_NUME to newHigh, with neither to-A nor sponsor, is inserted
     * first, and its id is the system reference for every per-winner relon. An empty set still
     * inserts that shared relon but makes no numes. Unlike the single-user version, this adds race
     * relons instead of block id relons.
     */
    public static void makeNewHighNume_neuron_set( DSLContext ctx, String title, ArrayList<NarrRecord> set_of_toa_nids, int h, Long reln_nid, int newHigh, String racenidstr ){

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        // Example: 3 records, h 50, reln 5 and newHigh 8 give the seed string "a_35058".
        Long txidemu = Conversions.getSeededLongFromString("a_" + set_of_toa_nids.size() + h + reln_nid.toString() + newHigh);
        DBHelperInternal.insertNodeRelonWithRelonSponsor( ctx,
                txidemu,    // txid
                txidemu,
                Consts2.NID_NUME,   // from
                (byte)3, // type
                reln_nid,   // reln
                (byte)4,   //totype
                ""+newHigh,    //tos
                null,    //toa
                null );

        // setCount is 1 for the first record. Including it in the seed gives distinct nids even
        // when the same user appears twice.
        int setCount=0;
        int setTotal=set_of_toa_nids.size();
        for (NarrRecord rel : set_of_toa_nids) {
            setCount++;
            String thisTitle = title + " :: " + setCount + " of " + setTotal;
            Long user_nid = rel.getToA();
            // Example: the second record, user 9, h 50, newHigh 8 and race "r1" give
            // "num29h508r1".
            Long emu_nid = Conversions.getSeededLongFromString("num" + setCount + user_nid.toString() + "h" + h + newHigh  + racenidstr);

            TheMother.manualKeylessSellableNeuron(ctx,
                    emu_nid,
                    thisTitle,
                    Consts2.NID_NUME,
                    (byte)1,
                    user_nid,
                    h);

            npab.numinerLog("(makeNewHighNume_neuron_set)---  " +  thisTitle + " nid:" + emu_nid );

            __makeNumeTypeRelon(ctx, emu_nid, reln_nid, h, txidemu);

            String numImgRef= NumesHelper.getImgRefByNumeType( reln_nid );
            if(numImgRef.length()>0)    __makeNumeImgRelon(ctx, emu_nid, numImgRef, h, txidemu);

            __makeNumeRActorRelon(ctx, emu_nid, user_nid, h, txidemu);
            __makeNuminerRaceRelon(ctx, emu_nid, racenidstr, h, txidemu);

            __makeNumeRThemeRelon(ctx, emu_nid, newHigh + "", h, txidemu);
        }


    }




    /******
     *
     * Uses insertRelonToA
     *
     */
    public static void __makeNumeTypeRelon( DSLContext ctx, Long nume_nid, Long NumeType, int h, Long sys_ref_txid){
        // Links the nume to its type nid through NID_NUME_TYPE with type 1 and to-type 1. The
        // "numetype" tag and "h1_" mark keep this seed apart from the other relon kinds on the
        // same nume.
        Long txid_emulated_nume_type = Conversions.getSeededLongFromString(nume_nid.toString() + "numetype" + NumeType.toString() + "h1_" + h);
        insertRelonToA( ctx,
                h, txid_emulated_nume_type,
                nume_nid,
                (byte)1,
                Consts2.NID_NUME_TYPE,
                (byte)1,
                NumeType,
                sys_ref_txid);
    }

    /**
     * Stores the block id string under NID_BLOCKID with type 3 and to-type 4, and insertRelonToS
     * may also attach an ambl id when the string qualifies. blockidstr must be non-null because
     * toString is called on it.
     */
    public static void __makeBlockIdRelon( DSLContext ctx, Long nume_nid, String blockidstr, int h, Long sys_ref_txid){
        Long txid_emulated_nume_type = Conversions.getSeededLongFromString(nume_nid.toString() + "bid" + blockidstr.toString() + "h2_" + h);
        insertRelonToS( ctx,
                h, txid_emulated_nume_type,
                nume_nid,
                (byte)3,
                Consts2.NID_BLOCKID,
                (byte)4,
                blockidstr,
                sys_ref_txid);
    }

    /**
     * Has the same shape as the block id relon but uses NID_NUMINERACE_NUM and the race string.
     * Its seed uses the "race" tag, so it differs from the block id seed even though both share
     * "h2_".
     */
    public static void __makeNuminerRaceRelon( DSLContext ctx, Long nume_nid, String racenidstr, int h, Long sys_ref_txid){
        Long txid_emulated_nume_type = Conversions.getSeededLongFromString(nume_nid.toString() + "race" + racenidstr.toString() + "h2_" + h);
        insertRelonToS( ctx,
                h, txid_emulated_nume_type,
                nume_nid,
                (byte)3,
                Consts2.NID_NUMINERACE_NUM,
                (byte)4,
                racenidstr,
                sys_ref_txid);
    }

    /**
     * Points the nume at the actor nid under NID_R_ACTOR with type 9 and to-type 1.
     */
    public static void __makeNumeRActorRelon( DSLContext ctx, Long nume_nid, Long actor_nid, int h, Long sys_ref_txid){
        Long txid_emulated_nume_type = Conversions.getSeededLongFromString(nume_nid.toString() + "actor" + actor_nid.toString() + "h3_" + h);
        insertRelonToA( ctx,
                h, txid_emulated_nume_type,
                nume_nid,
                (byte)9,
                Consts.NID_R_ACTOR,
                (byte)1,
                actor_nid,
                sys_ref_txid);
    }


    /**
     * Stores theCnt as a string under NID_R_THEME with type 9 and to-type 7. Callers pass either a
     * winning ticket or a high value.
     */
    public static void __makeNumeRThemeRelon( DSLContext ctx, Long nume_nid, String theCnt, int h, Long sys_ref_txid){
        Long txid_emulated_nume_type = Conversions.getSeededLongFromString(nume_nid.toString() + "theme" + theCnt + "h4_" + h);
        insertRelonToS( ctx,
                h, txid_emulated_nume_type,
                nume_nid,
                (byte)9,
                Consts.NID_R_THEME,
                (byte)7,
                theCnt+"",
                sys_ref_txid);
    }

    /**
     * Stores the image path under NID_IMG_RELATIVE_PATH with type 1 and to-type 3. Callers invoke
     * it only when getImgRefByNumeType returned a non-empty path.
     */
    public static void __makeNumeImgRelon( DSLContext ctx, Long nume_nid, String numLocalRef, int h, Long sys_ref_txid){
        Long txid_emulated_nume_type = Conversions.getSeededLongFromString(nume_nid.toString() + "localRef" + numLocalRef + "h5_" + h);
        insertRelonToS( ctx,
                h, txid_emulated_nume_type,
                nume_nid,
                (byte)1,
                Consts2.NID_IMG_RELATIVE_PATH,
                (byte)3,
                numLocalRef,
                sys_ref_txid);
    }



    /**
     * Writes a pair of STATUS_COMPLETE relons, both with type 0 and to-type 1, one in each
     * direction between NID_NUMESTONE and numestone_nid.
     */
    public static void __makeNumestoneComplete(DSLContext ctx, Long numestone_nid, int h, Long sys_ref_txid){
        Long txid_emulated_numestone_complete = Conversions.getSeededLongFromString(numestone_nid.toString() + "nscomp" + h );
        insertRelonToA( ctx,
                h, txid_emulated_numestone_complete,
                Consts2.NID_NUMESTONE,
                (byte)0,
                Consts2.NID_STATUS_COMPLETE,
                (byte)1,
                numestone_nid,
                sys_ref_txid);

        // The reverse relon names the first relon's id as its system reference, which chains the
        // pair.
        Long txid_emulated_numestone_complete2 = Conversions.getSeededLongFromString(numestone_nid.toString() + "nscomp2_" + h );
        insertRelonToA( ctx,
                h, txid_emulated_numestone_complete2,
                numestone_nid,
                (byte)0,
                Consts2.NID_STATUS_COMPLETE,
                (byte)1,
                Consts2.NID_NUMESTONE,
                txid_emulated_numestone_complete);

    }



    // Short indexable strings also get a unique ambl id in TO_A
    public static void insertRelonToS(DSLContext ctx, int h, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, String to_s, Long sys_ref_txid ){

        // toA stays null unless every check passes: anblable accepts the type pair, to_type is
        // below 31, the string is non-empty and at most 63 characters, and to_type is indexable.
        // Example: a 64-character string keeps toA null. The ambl lookup runs before the insert,
        // whether or not the insert is later skipped.
        Long toA = null;
        if( DBHelper.anblable( type, to_type ) &&
                to_type.byteValue() < 31 &&
                to_s != null && to_s.length() > 0 &&
                Consts.isAnblIndexable(to_type) &&
                to_s.length() <= 63 ){
            toA = DBHelper.makeOrGetUniqueAmblStrID( ctx, to_s, from_nid, type);
        }

        // The row leaves ANNIES and HG_DEPENDENCY_TXID null.
        int result = ctx.insertInto(Relons.RELONS,
                        Relons.RELONS.TRANSACTION_ID,
                        Relons.RELONS.FROM_NID,
                        Relons.RELONS.TYPE,
                        Relons.RELONS.RELN,
                        Relons.RELONS.TO_TYPE,
                        Relons.RELONS.TO_A,
                        Relons.RELONS.TO_S,
                        Relons.RELONS.HEIGHT,
                        Relons.RELONS.SYS_REF_TXID,
                        Relons.RELONS.ANNIES,
                        Relons.RELONS.HG_DEPENDENCY_TXID)
                .values(txid, from_nid, type, reln, to_type, toA, to_s, h, sys_ref_txid, null, null)
                .onConflictDoNothing()
                .execute();

        // execute returns the affected row count. With ON CONFLICT DO NOTHING a clash gives 0,
        // which is counted as a duplicate skip instead of raised.
        if( result != 1 ){
            ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
            return;
        }

    }

    /**
     * Inserts a relon whose target is the nid to_a and leaves TO_S, ANNIES and HG_DEPENDENCY_TXID
     * null. Duplicates are counted and skipped.
     */
    public static void insertRelonToA(DSLContext ctx, int h, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, Long sys_ref_txid ){
        int result=  ctx.insertInto(Relons.RELONS,
                        Relons.RELONS.TRANSACTION_ID,
                        Relons.RELONS.FROM_NID,
                        Relons.RELONS.TYPE,
                        Relons.RELONS.RELN,
                        Relons.RELONS.TO_TYPE,
                        Relons.RELONS.TO_A,
                        Relons.RELONS.TO_S,
                        Relons.RELONS.HEIGHT,
                        Relons.RELONS.SYS_REF_TXID,
                        Relons.RELONS.ANNIES,
                        Relons.RELONS.HG_DEPENDENCY_TXID)
                .values(txid, from_nid, type, reln, to_type, to_a, null, h, sys_ref_txid, null, null)
                .onConflictDoNothing()
                .execute();

        if( result != 1 ){
            ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
            return;
        }

    }


    /**
     * Same as insertRelonToA but also fills HG_DEPENDENCY_TXID with hgsysreftxid.
     */
    public static void insertRelonToA_HG(DSLContext ctx, int h, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, Long sys_ref_txid, Long hgsysreftxid ){
        int result=  ctx.insertInto(Relons.RELONS,
                        Relons.RELONS.TRANSACTION_ID,
                        Relons.RELONS.FROM_NID,
                        Relons.RELONS.TYPE,
                        Relons.RELONS.RELN,
                        Relons.RELONS.TO_TYPE,
                        Relons.RELONS.TO_A,
                        Relons.RELONS.TO_S,
                        Relons.RELONS.HEIGHT,
                        Relons.RELONS.SYS_REF_TXID,
                        Relons.RELONS.ANNIES,
                        Relons.RELONS.HG_DEPENDENCY_TXID)
                .values(txid, from_nid, type, reln, to_type, to_a, null, h, sys_ref_txid, null, hgsysreftxid)
                .onConflictDoNothing()
                .execute();

        if( result != 1 ){
            ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
            return;
        }

    }


    /**
     * Fills ANNIES and RELON_SPONSOR and leaves SYS_REF_TXID, TO_S and HG_DEPENDENCY_TXID null.
     * Duplicates are counted and skipped like the other inserts.
     */
    public static void insertRelonToA_withAnniesAndSponsor(DSLContext ctx, int h, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, Long annies, Long relon_sponsor_nid ){
        int result =  ctx.insertInto(Relons.RELONS,
                        Relons.RELONS.TRANSACTION_ID,
                        Relons.RELONS.FROM_NID,
                        Relons.RELONS.TYPE,
                        Relons.RELONS.RELN,
                        Relons.RELONS.TO_TYPE,
                        Relons.RELONS.TO_A,
                        Relons.RELONS.TO_S,
                        Relons.RELONS.HEIGHT,
                        Relons.RELONS.SYS_REF_TXID,
                        Relons.RELONS.ANNIES,
                        Relons.RELONS.HG_DEPENDENCY_TXID,
                        Relons.RELONS.RELON_SPONSOR)
                .values(txid, from_nid, type, reln, to_type, to_a, null, h, null, annies, null, relon_sponsor_nid)
                .onConflictDoNothing()
                .execute();

        if( result != 1 ){
            ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
            return;
        }

    }












}
