/*
 * Keeps the versioned rows of the NEURONS table in step with an in-memory NEURONCACHE, and runs
 * read queries over the NARR, NAPLEX and ANBLS tables that return records or JSON. Each nid has
 * one row with LATEST true. Most updaters first call insertHistoricFromExisting to copy that row
 * as a LATEST false history row when its height is below the height being written, and then update
 * the latest row in place with a new height. After each write, the returned record goes into
 * NEURONCACHE through addToNRS; when no row comes back, the cached record is patched field by
 * field instead. Rows inserted during validation carry height -1 until updateHeightAtMining sets
 * the real height and marks them confirmed.
 */
package anne.utils;

import static anne.db.tables.Anblelons.ANBLELONS;
import static anne.db.tables.Anbls.ANBLS;
import static anne.db.tables.Naplex.NAPLEX;
import static anne.db.tables.Narr.NARR;
import static anne.db.tables.Neurons.NEURONS;
import static anne.db.tables.Relons.RELONS;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;

import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jooq.DSLContext;
import org.jooq.Select;
import org.jooq.SelectConditionStep;
import org.jooq.impl.DSL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static methods and one logger, so it holds no per-instance state; the shared state
 * lives in the database and in NEURONCACHE.
 */
public class NeuronHelper {

    private static final Logger logger = LoggerFactory.getLogger( NeuronHelper.class );

    /*
        this is not a create. the row already exists, so this is an update
    */
    static public void updateHeightAtMining(Long nid, int new_height) {
    	// A null or zero nid only prints a warning and does not stop the update below.
    	if(nid==null || nid.equals(0L)) System.out.println("PROBLEM HERE at updateHeightAtMining!!");
        // Opens its own context, so the update and the re-read run apart from any context the
        // caller holds. Only the LATEST row changes: its height becomes new_height and its
        // confirmed flag becomes 1. This is the step that turns a height -1 validation row into a
        // mined one.
        NeuronsRecord NR = Db.useDSLContext(ctx -> {
            int result = ctx.update(NEURONS)
                    .set(NEURONS.HEIGHT, new_height)
                    .set(NEURONS.CONFIRMED, (byte) 1)
                    .where(NEURONS.NID.eq(nid)
                            .and(NEURONS.LATEST.eq(true)))
                    .execute();
            // The row is re-read only when the update touched at least one row, so the cache
            // receives the database's full record; zero rows gives null and a console message.
            if(result>0) {
                return ctx.selectFrom(NEURONS)
                        .where(NEURONS.NID.eq(nid)
                                .and(NEURONS.LATEST.eq(true)))
                        .fetchOne();
            } else {
                System.out.println("updateHeightAtMining failed for nid:" + nid);
            }
            return null;
        });

        // With no fresh record, any cached copy is patched to the same height and confirmed flag,
        // so the cache still reflects the mining step even when the table update found no latest
        // row.
        if(NR!=null) {
        	NEURONCACHE.addToNRS( nid, NR );
        } else {
	        NR = NEURONCACHE.getNeuron(nid);
	        if(NR!=null) {
	        	NR.setHeight(new_height);
	        	NR.setConfirmed((byte) 1);
	        }
        }
    }

    /**
     * Same update as the overload above, but in the caller's DSLContext. Unlike that overload, it
     * leaves the cache alone when the update touches no row; the in-memory patch runs only if rows
     * were updated and the re-read then returned nothing.
     */
    static public void updateHeightAtMining(DSLContext ctx, Long nid, int new_height) {
    	if(nid==null || nid.equals(0L)) System.out.println("PROBLEM HERE at updateHeightAtMining!!");
        int result = ctx.update(NEURONS)
                .set(NEURONS.HEIGHT, new_height)
                .set(NEURONS.CONFIRMED, (byte) 1)
                .where(NEURONS.NID.eq(nid)
                        .and(NEURONS.LATEST.eq(true)))
                .execute();

        if(result>0) {
            NeuronsRecord NR = ctx.selectFrom(NEURONS)
                        .where(NEURONS.NID.eq(nid)
                                .and(NEURONS.LATEST.eq(true)))
                        .fetchOne();
            if(NR!=null)  NEURONCACHE.addToNRS( nid, NR );
            else {
                NR = NEURONCACHE.getNeuron(nid);
                if(NR!=null) {
                	NR.setHeight(new_height);
                	NR.setConfirmed((byte) 1);
                }
            }
        }

    }

    /**
     * Blanks the latest row of nid in place rather than writing a new version. The label, sponsor,
     * owner and previous annex hash become null, the annex price and boosties become 0, and
     * is_active is set to 1. Because of the HEIGHT match, nothing changes unless old_height is
     * exactly the latest row's current height, so callers pass the height they have just read.
     */
    static public void __NEURONS_setLatestToZeroNUKE(DSLContext ctx, long nid, int old_height) {

         ctx.update(NEURONS)
                .setNull(NEURONS.ANBL_ID)
                .setNull(NEURONS.SPONSORED_BY)
                .set(NEURONS.IS_ACTIVE, (byte) 1)
                .set(NEURONS.PREV_ANNEX_PRICE, (long) 0)
                .setNull(NEURONS.OWNED_BY)
                .setNull(NEURONS.PREV_ANNEX_HASH)
                .set(NEURONS.BOOSTIES, (long) 0)
                .where(NEURONS.NID.eq(nid)
                     .and(NEURONS.HEIGHT.eq(old_height))
                     .and(NEURONS.LATEST.eq(true)))
                .execute();

        // This update returns no record, so the nid is handed to NEURONCACHE.nukeEntry instead of
        // being refreshed through addToNRS.
        NEURONCACHE.nukeEntry(nid);

    }

    /**
     * Builds a detached NeuronsRecord from the given values and stores it only in NEURONCACHE;
     * nothing is written to the database. The insert methods use it when onConflictDoNothing
     * returns no row, so the cache still gets an entry shaped like the row they meant to insert.
     */
    static private void makeManualNRForCache(Long nid, int height, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, boolean latest, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl, Long spawner_txid, byte confirmed) {
        NeuronsRecord nrManual = new NeuronsRecord();
        nrManual.setNid(nid);
        nrManual.setHeight(height);
        nrManual.setAnblId(anbl_id);
        nrManual.setBe(be);
        nrManual.setOwnedBy(owned_by);
        nrManual.setSponsoredBy(sponsored_by);
        nrManual.setOrigin(origin);
        nrManual.setNtype(ntype);
        nrManual.setLatest(latest);
        nrManual.setIsActive(isActive);
        nrManual.setFreeze(freeze);
        nrManual.setPrevAnnexPrice(prev_annex_price);
        nrManual.setPrevAnnexHash(prev_annex_hash);
        nrManual.setBoosties(boosties);
        nrManual.setPriceLvl(price_lvl);
        nrManual.setSpawnerTxid(spawner_txid);
        nrManual.setConfirmed(confirmed);

        NEURONCACHE.addToNRS( nid, nrManual );

    }

    /**
     * Inserts the latest row for a neuron seen during validation, before its block height is
     * known; the caller chooses the confirmed flag.
     */
    static public void insertNewNeuron_at_VALIDATE(DSLContext ctx, Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl, Long spawner_txid,byte confirmed) {

        // Height -1 marks the row as not yet mined. updateHeightAtMining sets the real height
        // later, and insertHistoricFromExisting refuses to archive rows at this height.
        Integer height = -1;



        if(CDEBUG.canNeuroStream()) CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_at_VALIDATE", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.BLUE, "h=" + height );

        // On a conflict, onConflictDoNothing skips the insert and returning().fetchAny() yields
        // null. That selects the cache-only branch below instead of raising an error.
        NeuronsRecord NR = ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                .values(nid, height,  anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, spawner_txid, confirmed)
                .onConflictDoNothing()
                .returning()
                .fetchAny();

        if(NR!=null) NEURONCACHE.addToNRS( nid, NR );
        else { //manually create an nr, add it to the cache , but no databasing this- its already at the db level

        	makeManualNRForCache(nid, height, anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, spawner_txid, confirmed);

        }
        // The debug stream reports success only when the database returned the inserted row; a
        // cache-only entry is reported as fail.
        if(CDEBUG.canNeuroStream()) {
        	if(NR!=null) CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_at_VALIDATE", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.GREEN, "success" );
            else CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_at_VALIDATE", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.GREEN, "fail" );
        }
    }

    /**
     * Copies every column of nr into a new row with LATEST false and leaves the existing latest
     * row untouched, so the current state is kept as history before a caller overwrites it.
     * Callers decide when to call it by comparing heights.
     */
    static public void insertHistoricFromExisting(DSLContext ctx, NeuronsRecord nr) {

    	// A height -1 record has never been mined, so it is never archived. Callers whose own
    	// tests lack a -1 check, such as unfreezeNid and documentAnnexChange, depend on this early
    	// return.
    	if(nr.getHeight()==-1) {
    		CDEBUG.printf(CDEBUG.RED, "who is doing this?");
    		return;
    	}

        // onConflictDoNothing turns a repeated snapshot that collides with an existing row into a
        // silent no-op rather than an error.
        ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
        .values(nr.getNid(), nr.getHeight(), nr.getAnblId(), nr.getBe(), nr.getOwnedBy(), nr.getSponsoredBy(), nr.getOrigin(), nr.getNtype(), false, nr.getIsActive(), nr.getFreeze(), nr.getPrevAnnexPrice(), nr.getPrevAnnexHash(), nr.getBoosties(), nr.getPriceLvl(), nr.getSpawnerTxid(), nr.getConfirmed())
        .onConflictDoNothing()
        .execute();

    }

    /**
     * Inserts a confirmed latest row at a height the caller supplies, for use when the block
     * height is already known. A conflict yields null and falls back to a cache-only record with
     * confirmed set to 1.
     */
    static public void insertNewNeuron_at_GRACE(int height, DSLContext ctx, Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl, Long spawner_txid) {


        NeuronsRecord NR = ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.HEIGHT, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                .values(nid, height,  anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, height, spawner_txid, (byte) 1)
                .onConflictDoNothing()
                .returning()
                .fetchAny();

        if( NR != null ) NEURONCACHE.addToNRS( nid, NR );
         else {
        	makeManualNRForCache(nid, height, anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, spawner_txid, (byte) 1);
	  }

        if(CDEBUG.canNeuroStream()) {
        	if(NR!=null) CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_at_GRACE", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.GREEN, "GOOD" );
            else CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_at_GRACE", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.RED, "BAD" );
        }
    }

    /**
     * Like insertNewNeuron_at_GRACE, but the caller supplies both the height and the confirmed
     * flag, so a row can be recreated with any stored state. HEIGHT sits near the end of the
     * column list, matching its place in values().
     */
    static public void insertNewNeuron_FIXER(DSLContext ctx, Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl, int height, Long spawner_txid, byte confirmed) {

        if(CDEBUG.canNeuroStream()) CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_FIXER", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.BLUE, "h=" + height );
        NeuronsRecord NR = ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.HEIGHT, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                .values(nid, anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, height, spawner_txid, confirmed)
                .onConflictDoNothing()
                .returning()
                .fetchAny();

        if( NR != null ) NEURONCACHE.addToNRS( nid, NR );
        else {
        	makeManualNRForCache(nid, height, anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, spawner_txid, confirmed);
        }

        if(CDEBUG.canNeuroStream()) {
        	if(NR!=null) CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_FIXER", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.GREEN, "GOOD" );
            else CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_FIXER", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.RED, "BAD" );
        }
    }

    /**
     * Registers a new miner neuron whose be is NID_ID_MINER, then records its onboarding relon.
     * The neuron row takes the current chain height inside insertNewNeuron_GRACEFINAL, while the
     * relon uses the height argument.
     */
    static public void insertNewMinerIdentity(DSLContext ctx, Long new_miner_nid, int height) {
        insertNewNeuron_GRACEFINAL(ctx, new_miner_nid, null, Consts.NID_ID_MINER, null, null, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);

        // The relon's transaction id is derived from a string made of the nid, a fixed tag and the
        // height. For nid 42 at height 1000 the string is "42onboarding_miner_1000", so the same
        // miner and height always give the same input.
        Long emu_txid = Conversions.getSeededLongFromString(new_miner_nid.toString() + "onboarding_miner_" + height);
        DBHelperInternal.insertMININGNodeRelon(height, null, emu_txid, new_miner_nid, (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_ID_MINER, null);
    }

    /**
     * Validation-time insert that resolves the label itself. A non-empty anbl_name is turned into
     * an id by makeOrGetUniqueAmblStrID; a null or empty name leaves anbl_id null.
     */
    static public void insertNewNeuron_at_VALIDATE_optimized(DSLContext ctx, String anbl_name, Long nid, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl, Long spawner_txid) {
        Long anbl_id = null;
        if (anbl_name != null && anbl_name.length() > 0) {
            anbl_id = DBHelper.makeOrGetUniqueAmblStrID(ctx, anbl_name, nid, (byte) 1);
        }

        // Follows the same height -1 convention as insertNewNeuron_at_VALIDATE: the row waits for
        // updateHeightAtMining.
        Integer height = -1;

        if(ANNE.getBlockchainProcessor().isLive())
    		NetworkParametersAnneBase.getInstance().scatLog( "(insertNewNeuron_@_VALIDATE_optimized) nid " + nid + " (" +Conversions.getUnsignedString(nid)+") (adding one) h="+ height );

        // This insert has no conflict clause and does not set CONFIRMED, so that column takes the
        // table's default. A duplicate key comes back from jOOQ as an exception, not as a null
        // record.
        NeuronsRecord NR = ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.HEIGHT, NEURONS.SPAWNER_TXID)
                .values(nid, height,  anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, height, spawner_txid)
                .returning()
                .fetchAny();

        if( NR != null ) NEURONCACHE.addToNRS( nid, NR );
         else {

        	// The cache-only fallback records confirmed as 0, matching an unmined validation row.
        	makeManualNRForCache(nid, height, anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, spawner_txid, (byte)0);

         }

        if(CDEBUG.canNeuroStream()) {
        	if(NR!=null) CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_@_VALIDATE_optimized", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.GREEN, "GOOD" );
            else CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_@_VALIDATE_optimized", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.RED, "BAD" );
        }
    }


    /**
     * Inserts a confirmed latest row stamped with the blockchain's height at call time, so the
     * stored height depends on when during block processing this runs. Without a conflict clause,
     * a duplicate raises an exception instead of reaching the cache-only fallback.
     */
    static public void insertNewNeuron_GRACEFINAL(DSLContext ctx, Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl, Long spawner_txid) {
        Integer height = ANNE.getBlockchain().getHeight();

        NeuronsRecord NR = ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.HEIGHT, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                .values(nid, height,  anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, height, spawner_txid, (byte) 1)
                .returning()
                .fetchAny();

        if( NR != null ) NEURONCACHE.addToNRS( nid, NR );
        else {
        	makeManualNRForCache(nid, height, anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, spawner_txid, (byte) 1);
        }
        if(CDEBUG.canNeuroStream()) {
        	if(NR!=null) CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_GRaCEFINAL", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.GREEN, "GOOD" );
            else CDEBUG.print3ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertNewNeuron_GRaCEFINAL", CDEBUG.YELLOW, (nid + " (" + Conversions.getUnsignedString( nid )+")"), CDEBUG.RED, "BAD" );
        }
    }


    /**
     * Inserts in its own context a confirmed latest row at the current chain height with no
     * spawner, then raises the inception neuron counter by one. Unlike the overload below, it
     * touches neither NEURONCACHE nor ANBLELONS.
     */
    static public void insertNewNeuron_INCEPTION(Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl) {
        Integer height = ANNE.getBlockchain().getHeight();

        Db.useDSLContext(ctx -> {
            ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                    .values(nid, height, anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, null, (byte) 1)
                    .execute();
        });

        NetworkParametersAnneBase.getInstance().inceptionHelper.uptickNeurons(1);

    }
    /**
     * Inserts the same row as the overload above, but in the caller's context, and adds an
     * ANBLELONS row that links anbl_id to nid.
     */
    static public void insertNewNeuron_INCEPTION(DSLContext ctx, Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl) {
        Integer height = ANNE.getBlockchain().getHeight();

        ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                .values(nid, height,  anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl,null, (byte) 1)
                .execute();
        // The link id is derived from the string anbl_id + ":" + nid, for example "7:9" for label
        // 7 and nid 9, so the same pair always gives the same input. A conflicting link row is
        // skipped by onConflictDoNothing.
        Long atxid = Conversions.getSeededLongFromString(anbl_id+":"+nid);
        ctx.insertInto(ANBLELONS, ANBLELONS.ANBLELONS_ID, ANBLELONS.ANBL_ID, ANBLELONS.NID).values(atxid, anbl_id, nid).onConflictDoNothing().execute();

        NetworkParametersAnneBase.getInstance().inceptionHelper.uptickNeurons(1);

    }

    /**
     * Inserts a confirmed latest row at force_height, or at the current chain height when
     * force_height is null. It bypasses NEURONCACHE, so a cached record for nid is not refreshed
     * here. The affected-row count is logged only while the processor is live.
     */
    static public void insertNewNeuron_MANUAL(DSLContext ctx, Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl, Integer force_height) {

    	Integer height = null;
    	if(force_height!=null) height = force_height;
    	else height = ANNE.getBlockchain().getHeight();

        int result = ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                .values(nid, height,  anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, null, (byte) 1)
                .execute();

        if(ANNE.getBlockchainProcessor().isLive())
        	NetworkParametersAnneBase.getInstance().AL1Log("insertNewNeuron_MANUAL " + nid + " h=" + height + " anbl " + anbl_id + " result:" + result);

    }

    /**
     * Inserts at height -1 while still setting confirmed to 1, and also skips the cache. The row
     * count is logged only while live.
     */
    static public void insertNewNeuron_MANUAL_atValidate(DSLContext ctx, Long nid, Long anbl_id, Long be, Long owned_by, Long sponsored_by, byte origin, byte ntype, byte isActive, byte freeze, Long prev_annex_price, byte[] prev_annex_hash, Long boosties, int price_lvl) {

    	Integer height = -1;

    	if(nid.equals(6644408165609813289L)) NetworkParametersAnneBase.getInstance().AL1Log("found our missing nume!");

    	int result = ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
                .values(nid, height,  anbl_id, be, owned_by, sponsored_by, origin, ntype, true, isActive, freeze, prev_annex_price, prev_annex_hash, boosties, price_lvl, null, (byte) 1)
                .execute();

        if(ANNE.getBlockchainProcessor().isLive())
        	NetworkParametersAnneBase.getInstance().AL1Log("insertNewNeuron_MANUAL_atValidate neuron " + nid + " anbl " + anbl_id + " result:" + result);

    }

    /**
     * Moves the latest row to the next block height with a new owner and sponsor and confirmed set
     * to 1. Nothing happens when the nid is missing from NEURONCACHE, because both the snapshot
     * and the update sit inside the currRec check.
     */
    static public void updateOwnedByAndSponsor(DSLContext ctx, Long nid, Long owned_by_nid, Long sponsored_by_nid) {

    	NeuronsRecord currRec = NEURONCACHE.getNeuron( nid );
        List<Byte> kl = new ArrayList<Byte>();
        kl.add((byte) 6);
        kl.add((byte) 5);

        if(currRec!=null) {
        	// The work runs inside Db.useDSLContext, but every statement in it uses the outer ctx
        	// parameter, not ctx2.
        	Db.useDSLContext(ctx2 -> {

        		// Writes target the next block: with chain height 500 the row gets height 501. A
        		// second change in the same block finds the row already at 501, fails the
        		// greater-than test, and overwrites the latest row without adding another history
        		// row.
        		int neuronminfutureheight = ANNE.getBlockchain().getHeight()+1;

        		if(currRec.getHeight()>-1) {
	        		// Because && binds tighter than ||, this reads as: the future height is 0, or
	        		// the future height is above the row's height and the row is confirmed. A
	        		// future height of 0 occurs only when the chain height is -1.
	        		if(neuronminfutureheight==0 || neuronminfutureheight>currRec.getHeight() && currRec.getConfirmed().equals((byte)1)) insertHistoricFromExisting(ctx, currRec);
        		}

        		NeuronsRecord nr = ctx.update(NEURONS)
        				.set(NEURONS.HEIGHT, neuronminfutureheight)
        				.set(NEURONS.OWNED_BY, owned_by_nid)
        				.set(NEURONS.SPONSORED_BY, sponsored_by_nid)
        				.set(NEURONS.CONFIRMED, (byte) 1)

                        .where(NEURONS.NID.eq(nid)
                        .and(NEURONS.LATEST.eq(true)))
                        .returning()
                        .fetchAny();

        		// When the update returns no row, the cached record is edited in place, so later
        		// cache reads carry the new owner, sponsor, confirmed flag and height.
        		if(nr!=null) {
        			NEURONCACHE.addToNRS( nid, nr );
        		} else {
        			currRec.setOwnedBy( owned_by_nid );
        			currRec.setSponsoredBy( sponsored_by_nid );
        			currRec.setConfirmed( (byte) 1 );
        			currRec.setHeight( neuronminfutureheight );
        		}

        	});
        }
    }

    /**
     * Retires a neuron during grace processing. It removes its BEM records, writes a necrosis
     * relon, unlinks its label, blanks or replaces its latest row, has Collab3Helper handle its
     * collabs, and deletes its file from disk.
     */
    static public void deactivateNID_GRACEFINAL(DSLContext ctx, Long nuked_nid, Long sysref_txid, int height) {
    	NetworkParametersAnneBase.getInstance().AL1Log("(deactivateN!D_GRACEFINAL) nuked_nid: " + nuked_nid.toString() );

    	DBHelper.deleteBEMRecords(ctx, nuked_nid);

    	List<Byte> kl = new ArrayList<Byte>();
        kl.add( (byte) 6 );
        kl.add( (byte) 5 );

        SelectConditionStep<NeuronsRecord> request = ctx
                .selectFrom( NEURONS )
                .where(NEURONS.NID.eq( nuked_nid ))
                .and(NEURONS.LATEST.eq( true )
                .and(NEURONS.IS_ACTIVE.eq((byte) 1)));

        // Of the latest active rows for the nid, the one with the highest height is taken. When
        // none exists, currRec is null, and the cache is used below only to unlink the label.
        NeuronsRecord currRec = request
                        .orderBy( NEURONS.HEIGHT.desc() )
                        .fetchAny();

        // The necrosis relon id is derived from sysref_txid plus a fixed suffix; for txid 123 the
        // string is "123necreason". The relon also keeps sysref_txid as its reference.
        Long txid_emulated = Conversions.getSeededLongFromString(sysref_txid.toString()+"necreason");
        DBHelperInternal.insertGRACENodeRelon_withSysRef(ctx, height, txid_emulated, nuked_nid, (byte) 0, Consts.NID_NECROSIS, (byte) 1, nuked_nid, null, sysref_txid, null);

        if(currRec!=null) {

        	if(currRec.getAnblId()!=null) DBHelper.deleteANBLELON(ctx, currRec.getAnblId(), nuked_nid);

        	// A latest row written at an earlier positive height is blanked in place at that
        	// height; for example, height 900 with a row at 850. A row at height 0 or -1, or at or
        	// above height, is left in place, and a new blank latest row is inserted at the chain
        	// height.
        	if(height>currRec.getHeight() && currRec.getHeight()>0) {

        		__NEURONS_setLatestToZeroNUKE(ctx, nuked_nid, currRec.getHeight());

        	} else {

        		// The replacement row keeps be, origin and ntype, sets freeze to 1 and the price
        		// level to -1, and clears the owner, sponsor, label and boosties.
        		byte active = 1;

           	 	//write a blank latest row for the nid at the current height
              	insertNewNeuron_GRACEFINAL(ctx, nuked_nid, null, currRec.getBe(), null, null, currRec.getOrigin(), currRec.getNtype(), active, (byte) 1, 0L, null, 0L, -1, null);

        	}

        } else {
        	// With no active latest row in the table, the cached record is still used to remove
        	// the label link.
        	currRec = NEURONCACHE.getNeuron(nuked_nid);
        	if(currRec!=null) {
        		if(currRec.getAnblId()!=null) DBHelper.deleteANBLELON(ctx, currRec.getAnblId(), nuked_nid);
        	}
        }

        // Collab cleanup runs after the neuron row work, in the same ctx and at the same height.
        Collab3Helper.neuronNuked_mustNukeCollabs(ctx, nuked_nid, height);

        // File removal runs on a new thread that the method does not wait for, so it goes ahead
        // whether or not the surrounding database work later commits. The file record is looked up
        // by the unsigned string form of the nid.
        new Thread(()->{
        	AnneFileNDE afr = AnneFiles.getInstance().getFileRecord( Conversions.getUnsignedString( nuked_nid ) );
        	if(afr!=null) a2aFileHelper.deleteAnneNeuronFromDisk(afr.getNid(), afr.getExt());

        }).start();
    }


    /**
     * Moves the latest row to the next block height with a new owner and sponsor and freeze set to
     * 1. Only nids that getNeuron resolves are changed.
     */
    static public void updateOwnedByAndSponsorAndFreeze(DSLContext ctx, Long nid, Long owned_by_nid, Long sponsored_by_nid) {
    	// nukeEntry runs before the getNeuron lookup below; swapping the two changes which record
    	// currRec holds.
    	NEURONCACHE.nukeEntry(nid);

        List<Byte> kl = new ArrayList<Byte>();
        kl.add((byte) 6);
        kl.add((byte) 5);

        NeuronsRecord currRec = NEURONCACHE.getNeuron(nid);
        if(currRec!=null) {
        	int neuronminfutureheight = ANNE.getBlockchain().getHeight()+1;

        	// A mined, confirmed row below the next block height is archived first. With chain
        	// height 500, a row at 480 is copied to history, while a row already at 501 is simply
        	// overwritten.
        	if(currRec.getHeight()>-1 && neuronminfutureheight>currRec.getHeight() && currRec.getConfirmed().equals((byte)1)) insertHistoricFromExisting(ctx, currRec);

        	NeuronsRecord nr = ctx.update(NEURONS)
        			.set(NEURONS.OWNED_BY, owned_by_nid)
        			.set(NEURONS.SPONSORED_BY, sponsored_by_nid)
        			.set(NEURONS.FREEZE, (byte) 1).set(NEURONS.HEIGHT, neuronminfutureheight)

                    .where(NEURONS.NID.eq(nid)
                    .and(NEURONS.LATEST.eq(true)))
                    .returning()
                    .fetchAny();
        	if(nr!=null) NEURONCACHE.addToNRS( nid, nr );

        	else {
        		currRec.setHeight(neuronminfutureheight);
        		currRec.setOwnedBy( owned_by_nid );
        		currRec.setSponsoredBy( sponsored_by_nid );
        		currRec.setFreeze( (byte) 1 );
        	}

        }
    }

    /**
     * Relabels a neuron. The text is turned into a label id by makeOrGetUniqueAmblStrID and stored
     * as ANBL_ID of the latest row at the next block height. A null ctx, null text or null label
     * id ends the call with no change.
     */
    static public void updateNeuronText(DSLContext ctx, Long nid, String text) {

		if(ctx==null) {
			return;
		}

		if(text == null) {
			return;
		}

		if(ANNE.getBlockchainProcessor().isLive())
			logger.info( "(updateNeur0nText) nid {} text {}", nid, text);

		Long new_anbl_nid = DBHelper.makeOrGetUniqueAmblStrID(ctx, text, nid, (byte)1);

		if(new_anbl_nid==null) return;

        // A neuron missing from the cache gets no row update, even though the label id above may
        // already have been created.
        NeuronsRecord currRec = NEURONCACHE.getNeuron(nid);
        if(currRec!=null) {
        	int neuronminfutureheight = ANNE.getBlockchain().getHeight()+1;

        	if(currRec.getHeight()>-1 && neuronminfutureheight>currRec.getHeight() && currRec.getConfirmed().equals((byte)1)) insertHistoricFromExisting(ctx, currRec);

    		NeuronsRecord nr = ctx.update(NEURONS)
        			.set(NEURONS.ANBL_ID, new_anbl_nid)
        			.set(NEURONS.HEIGHT, neuronminfutureheight)
        			.where(NEURONS.NID.eq(nid)
                    	.and(NEURONS.LATEST.eq(true))).returning().fetchAny();
        	if(nr!=null) {
        		NEURONCACHE.addToNRS( nid, nr );
            } else {

        		currRec.setAnblId( new_anbl_nid );
        		currRec.setHeight(neuronminfutureheight);

            }

        }
    }

    /**
     * Grace-time relabel at an explicit height instead of the next block height.
     */
    static public void updateNeuronTextGrace(DSLContext ctx, Long nid, String text, int height) {

		if(ctx==null) {
			return;
		}

		if(text == null) {
			return;
		}

		if(ANNE.getBlockchainProcessor().isLive())
			logger.info( "(updateNeuronTextGrace) nid {} text {}", nid, text);

		// makeOrGetUniqueAmblStrID must not return null here, because the result is unboxed into a
		// long.
		long new_anbl_nid = DBHelper.makeOrGetUniqueAmblStrID(ctx, text, nid, (byte)1);

        NeuronsRecord currRec = NEURONCACHE.getNeuron(nid);
        if(currRec!=null) {

	       	// This archive test ignores the confirmed flag. Any mined row at height 0, or below
	       	// height, is copied first; for example, a row at 700 with height 720. A row already at
	       	// 720 is overwritten in place.
	       	if(currRec.getHeight()>-1 && (currRec.getHeight()==0 || height>currRec.getHeight()))   insertHistoricFromExisting(ctx, currRec);

	       	NeuronsRecord nr = ctx.update(NEURONS)
		        			.set(NEURONS.ANBL_ID, new_anbl_nid)
		        			.set(NEURONS.HEIGHT, height)
		        			.where(NEURONS.NID.eq(nid)
		                    		.and(NEURONS.LATEST.eq(true))).returning().fetchAny();
		     if(nr!=null)    	NEURONCACHE.addToNRS( nid, nr);
		     else {
		        		currRec.setAnblId( new_anbl_nid );
		        		currRec.setHeight(height);
		      }

        }
    }

    /**
     * Reparents a neuron by setting BE to parent_nid on the latest row at the next block height.
     * Only cached neurons are changed.
     */
    static public void updateNeuronBeGRACE(DSLContext ctx, Long nid, long parent_nid, int height) {
       NeuronsRecord currRec = NEURONCACHE.getNeuron(nid);
       if(currRec!=null) {

    	   int neuronminfutureheight = ANNE.getBlockchain().getHeight()+1;
    	   // Archives first when the row sits at height 0, or when it is confirmed and below the
    	   // next block height; a -1 row is never archived.
    	   if(currRec.getHeight()>-1 && (currRec.getHeight()==0 || neuronminfutureheight>currRec.getHeight() && currRec.getConfirmed().equals((byte)1)))  insertHistoricFromExisting(ctx, currRec);

    	   NeuronsRecord nr = ctx.update(NEURONS)
        			.set(NEURONS.BE, parent_nid)
        			.set(NEURONS.HEIGHT, neuronminfutureheight)
                .where(NEURONS.NID.eq(nid)
               .and(NEURONS.LATEST.eq(true))).returning().fetchAny();
    	   if(nr!=null) {
        		NEURONCACHE.addToNRS( nid, nr );
           } else {
        		currRec.setBe( parent_nid );
        		currRec.setHeight(neuronminfutureheight);
           }
       }
    }

    
    /**
     * Records an annex. It raises the price level by one, stores the new sponsor, previous price
     * and hash, and returns the new level; level 3 becomes 4. With no cached record, nothing is
     * written and 0 is returned.
     */
    static public int documentAnnexChange(DSLContext ctx, Long nid, long prev_annex_price, String lastHash, Long newSponsor) {

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        NeuronsRecord currRec = NEURONCACHE.getNeuron( nid, true );

        Integer new_price_lvl = 0;

        if(currRec!=null) {
	       	new_price_lvl = currRec.getPriceLvl()+1;

	       	npab.AL1Log("documentAnn3xChange:" + nid + " new sponsor:" + newSponsor + " NEW LEVEL:" + new_price_lvl);

	    	// Unlike most updaters here, the annex write uses the current chain height, not the
	    	// height plus one.
	    	int mining_height = ANNE.getBlockchain().getHeight();

	       	// There is no height -1 test here; insertHistoricFromExisting returns early itself for
	       	// such a row.
	       	if(currRec.getHeight()==0 || mining_height>currRec.getHeight() && currRec.getConfirmed().equals((byte)1)) insertHistoricFromExisting(ctx, currRec);

            byte[] fullhash = null;
            // A null lastHash stores a null hash; otherwise Convert.parseHexString turns the hex
            // string into bytes.
            if(lastHash!=null) fullhash = Convert.parseHexString(lastHash);

        	// Boosties reset to 0 on an annex unless THEFIXER.isFix reports boosties_rollover
        	// active at the current height. In that case a non-null existing count carries over:
        	// 50 boosties become 0 before that height and stay 50 after it.
        	Long boosties = (long)0;

            if(THEFIXER.isFix(ANNE.getHeight(), THEFIXER.boosties_rollover)) {
	            if (currRec.getBoosties()!=null)boosties = currRec.getBoosties();
            }

        	NeuronsRecord nr = ctx.update(NEURONS)
	    			.set(NEURONS.SPONSORED_BY, newSponsor)
	    			.set(NEURONS.PREV_ANNEX_HASH, fullhash)
	    			.set(NEURONS.PREV_ANNEX_PRICE, prev_annex_price)
	    			.set(NEURONS.PRICE_LVL, new_price_lvl)
	    			.set(NEURONS.BOOSTIES, boosties)
	    			.set(NEURONS.HEIGHT, mining_height)

	    			.where(NEURONS.NID.eq(nid)
                    .and(NEURONS.LATEST.eq(true))
	    			).returning().fetchAny();

	    	if(nr!=null) {
	        		NEURONCACHE.addToNRS( nid, nr);
	    	} else {
	    		currRec.setSponsoredBy( newSponsor );
	    		currRec.setPrevAnnexHash( fullhash );
	    		currRec.setPrevAnnexPrice( prev_annex_price );
	    		currRec.setPriceLvl( new_price_lvl );
	    		currRec.setBoosties(boosties);
	    		currRec.setHeight(mining_height);
	    	}
        }
        return new_price_lvl;
    }

	/**
	 * Changes only the sponsor, at the next block height. NEURONCACHE.getNeuron(nid, true) must
	 * return a record, since currRec is used directly.
	 */
	static public void swapSponsorOnly(DSLContext ctx, long nid, long new_sponsor) {
		NeuronsRecord currRec = NEURONCACHE.getNeuron( nid,  true );
		int neuronminfutureheight = ANNE.getBlockchain().getHeight()+1;

		// The archive test is the same as in documentAnnexChange but compares against the next
		// block height; a -1 row is stopped inside insertHistoricFromExisting.
		if(currRec.getHeight()==0 || neuronminfutureheight>currRec.getHeight() && currRec.getConfirmed().equals((byte)1)) insertHistoricFromExisting(ctx, currRec);

		NeuronsRecord NR_UPDATED = ctx.update(NEURONS)
			.set(NEURONS.SPONSORED_BY, new_sponsor)
			.set(NEURONS.HEIGHT, neuronminfutureheight)
            .where(NEURONS.NID.eq(nid)
          .and(NEURONS.LATEST.eq(true))).returning().fetchAny();

		if(NR_UPDATED!=null) {
        	NEURONCACHE.addToNRS( nid, NR_UPDATED );
    	} else {
    		currRec.setSponsoredBy( new_sponsor );
    		currRec.setHeight(neuronminfutureheight);
    	}
    }

	/**
	 * Adds boosties to the stored count, treating null as 0: 10 stored plus 5 gives 15. The write
	 * uses the next block height, and like swapSponsorOnly it needs a non-null record from the
	 * cache.
	 */
	static public void incrimentBoosties(DSLContext ctx, long nid, long boosties) {

		NeuronsRecord currRec = NEURONCACHE.getNeuron( nid,  true);
		int neuronminfutureheight = ANNE.getBlockchain().getHeight()+1;
		Long newBoosties = (currRec.getBoosties()!=null ? currRec.getBoosties() : 0L) + boosties;

		if(currRec.getHeight()==0 || neuronminfutureheight>currRec.getHeight() && currRec.getConfirmed().equals((byte)1)) {
			insertHistoricFromExisting(ctx, currRec);
		}

		NeuronsRecord NR_UPDATED = ctx.update(NEURONS)
			.set(NEURONS.BOOSTIES, newBoosties)
			.set(NEURONS.HEIGHT, neuronminfutureheight)
            .where(NEURONS.NID.eq(nid)
          .and(NEURONS.LATEST.eq(true))).returning().fetchAny();

		if(NR_UPDATED!=null) {
        	NEURONCACHE.addToNRS( nid, NR_UPDATED );
    	} else {
    		currRec.setBoosties(newBoosties);
    		currRec.setHeight(neuronminfutureheight);
    	}
	}

	/**
	 * Public entry point for neuron necrosis; it delegates to the private implementation.
	 */
	static public void NECROSIS_NEURON(DSLContext ctx, Long nid_to_nuke, Long all_but_txid, int height) {
		__NECROSIS_NEURON(ctx, nid_to_nuke, all_but_txid, height);
	}

	/**
	 * The steps run in this order: the cache entry is nuked, relons are removed, the neuron is
	 * deactivated, and then every label link for the nid is deleted.
	 */
	static private void __NECROSIS_NEURON(DSLContext ctx, Long nid_to_nuke, Long all_but_txid, int height) {

		NEURONCACHE.nukeEntry(nid_to_nuke);

		//eliminate all relons touching the nid, except the one from all_but_txid
		NetworkParametersAnneBase.getInstance().AL1Log("_NECROSIS_NEURON nuking all outs from " + nid_to_nuke);
		// Deletes every relon in which the nid is the source, the relation or target A, except
		// those in transaction all_but_txid. Rows with a null TRANSACTION_ID also survive, because
		// SQL's <> is never true against NULL.
		ctx.delete(RELONS)
		 	.where(RELONS.FROM_NID.eq(nid_to_nuke)
		 			 .or(RELONS.RELN.eq(nid_to_nuke))
		 			 .or(RELONS.TO_A.eq(nid_to_nuke))
		 	).and(RELONS.TRANSACTION_ID.notEqual(all_but_txid)).execute();

		// all_but_txid also serves as the system reference for the necrosis relon written by
		// deactivateNID_GRACEFINAL.
		deactivateNID_GRACEFINAL(ctx, nid_to_nuke, all_but_txid, height);

		// This is broader than the per-label deleteANBLELON call in deactivateNID_GRACEFINAL: it
		// removes every link row for the nid, whatever its label.
		deleteAnyAnblelon(ctx, nid_to_nuke);

	}

	/**
	 * Deletes all ANBLELONS rows whose NID matches; no matching rows makes it a no-op.
	 */
	static public void deleteAnyAnblelon(DSLContext ctx, Long nid_of_deleted) {
		ctx.delete(ANBLELONS).where(ANBLELONS.NID.eq(nid_of_deleted)).execute();
	}

	/**
	 * Sets BE and ntype at the next block height. Unlike updateNeuronBeGRACE, the table update
	 * runs even when the nid is not cached.
	 */
	static public void updateNeuronBe_at_VALIDATE(DSLContext ctx, Long nid, long parent_nid, byte ntype) {
	    NeuronsRecord currRec = NEURONCACHE.getNeuron(nid);


	    int neuronminfutureheight = ANNE.getBlockchain().getHeight() + 1;

	    if(currRec!=null) {

	       	if(currRec.getHeight()>-1 && (currRec.getHeight()==0 || neuronminfutureheight>currRec.getHeight() && currRec.getConfirmed().equals( (byte) 1 ))) insertHistoricFromExisting(ctx, currRec);

		}

		NeuronsRecord nr = ctx.update(NEURONS)
    			.set(NEURONS.BE, parent_nid).set(NEURONS.NTYPE, ntype)
    			.set(NEURONS.HEIGHT, neuronminfutureheight)
                .where(NEURONS.NID.eq(nid)
               .and(NEURONS.LATEST.eq(true)))
               .returning()
               .fetchAny();

		if(nr!=null) {
    		NEURONCACHE.addToNRS( nid, nr );
    		// BEM records for the nid are deleted after the change on both branches, whether or
    		// not the update returned a row.
    		DBHelper.deleteBEMRecords(ctx, nid);
		} else {
    		if(currRec!=null) {
    			currRec.setBe( parent_nid );
    			currRec.setNtype(ntype);
    			currRec.setHeight(neuronminfutureheight);
    		}
    		DBHelper.deleteBEMRecords(ctx, nid);
		}

	}

	 /**
	  * Sets the freeze flag at the current chain height, not the height plus one. Only cached
	  * neurons are changed.
	  */
	 static public void freezeNid(DSLContext ctx, Long nid, Byte freezeStatus) {

	        NeuronsRecord currRec = NEURONCACHE.getNeuron(nid);
	        int height_now = ANNE.getBlockchain().getHeight();

	        if(currRec!=null) {

	           // This archive test has no confirmed check: a mined row at height 0, or below the
	           // current height, is copied first.
	           if(currRec.getHeight()>-1 && (currRec.getHeight()==0 || height_now>currRec.getHeight()))   insertHistoricFromExisting(ctx, currRec);

		       NeuronsRecord nr = ctx.update(NEURONS).set(NEURONS.FREEZE, freezeStatus).set(NEURONS.HEIGHT, height_now)
	            			.where(NEURONS.NID.eq(nid)
	                    .and(NEURONS.LATEST.eq(true)))
	                    .returning()
	                    .fetchAny();
		     	if(nr!=null)    NEURONCACHE.addToNRS( nid, nr );
		     	else {
		        		currRec.setFreeze(freezeStatus);
		        		currRec.setHeight(height_now);
		      }

	        }
	    }

	  /**
	   * Writes exactly as freezeNid does, with the flag value taken from the caller; the two
	   * methods differ only in the archive test.
	   */
	  static public void unfreezeNid(DSLContext ctx, Long nid, Byte freezeStatus) {

	        NeuronsRecord currRec = NEURONCACHE.getNeuron(nid);
	        int height_now = ANNE.getBlockchain().getHeight();

	        if(currRec!=null) {

	           // There is no height -1 test here. A -1 row passes height_now > -1, and only
	           // insertHistoricFromExisting's early return keeps it out of history.
	           if((currRec.getHeight()==0 || height_now>currRec.getHeight()))   insertHistoricFromExisting(ctx, currRec);

		       NeuronsRecord nr = ctx.update(NEURONS).set(NEURONS.FREEZE, freezeStatus).set(NEURONS.HEIGHT, height_now)
	            			.where(NEURONS.NID.eq(nid)
	                    .and(NEURONS.LATEST.eq(true)))
	                    .returning()
	                    .fetchAny();
		     	if(nr!=null)    NEURONCACHE.addToNRS( nid, nr );
		     	else {
		        		currRec.setFreeze(freezeStatus);
		        		currRec.setHeight(height_now);
		      }

	        }
	    }

	    /**
	     * Returns a page of NAPLEX rows for one sponsor whose BE is in the class list that
	     * BEMCHASE.getOrMakeBEM_SOLO returns for class_nid in the same context.
	     */
	    static public Collection<NaplexRecord> getNAPLEXClass(Long sponsor_nid, Long class_nid, int limit, int offset) {

			logger.info( " getting naplex sp " + sponsor_nid + " class nid:" + class_nid + " limit:" + limit +" offset:" + offset);

			return Db.useDSLContext(ctx -> {
				List<Long> class_nids = BEMCHASE.getOrMakeBEM_SOLO(ctx, class_nid, true);
				return ctx.selectFrom( NAPLEX )
			            .where(NAPLEX.SPONSORED_BY.eq( sponsor_nid ) )
			            .and(NAPLEX.BE.in( class_nids ))
			            .limit(limit)
			            .offset(offset)
	                    .fetch();
			});
	    }

		/**
		 * Builds JSON with two keys. "narr" holds relation rows sponsored by sponsor_nid at
		 * height_filter or above, newest first; "naplex" holds every NAPLEX row of that sponsor,
		 * fetched in a separate context.
		 */
		static public JsonObject getSponsoredBy(Long sponsor_nid, int height_filter) {

			Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

				SelectConditionStep<NarrRecord> request = ctx
						.selectFrom( NARR )
						.where( NARR.SPONSORED_BY.eq( sponsor_nid ).and( NARR.HEIGHT.greaterOrEqual( height_filter ) ) );

				return request.orderBy( Narr.NARR.HEIGHT.desc() ).fetch();
			});

			Collection<NaplexRecord> nprs = Db.useDSLContext(ctx -> {
				return ctx.selectFrom( NAPLEX )
			            .where(NAPLEX.SPONSORED_BY.eq( sponsor_nid ))
			            .fetch();
			});

			JsonElement naplex_element = JsonHelper.processNAPLEXes(nprs);
            JsonElement narr_element = JsonHelper.processRelons(dbRecords);

    		JsonObject jo = new JsonObject();
    		jo.add("narr", narr_element);
            jo.add("naplex", naplex_element);
            return jo;

		}

		/**
		 * Fetches relation rows in two passes. Pass one takes rows from the given nids that are
		 * owned by NID_ANNE and have a type below 3, or type 3 with relation NID_IMG. Pass two
		 * takes every row, of any owner, from the TO_A values of pass-one rows with to_type 1.
		 */
		static public  Collection<NarrRecord> getMinWithImg(Set<Long> nids) {

			ArrayList<Long> ok_relns = new ArrayList<Long>();
			ok_relns.add( Consts.NID_IMG );

			long startTime = System.nanoTime();

			Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

				SelectConditionStep<NarrRecord> request = ctx
						.selectFrom(NARR)
						.where(NARR.FROM_NID.in(nids)
								.and(NARR.OWNED_BY.eq( Consts.NID_ANNE)
								.and(NARR.TYPE.lessThan((byte) 3).or(NARR.TYPE.eq((byte) 3)
								.and(NARR.RELN.eq(Consts.NID_IMG)))))
								);

				return request.orderBy( Narr.NARR.HEIGHT.desc() ).fetch();

			});

			 // An empty first pass returns at once, so the second query never receives an empty id
			 // list.
			 if(dbRecords.size()==0) return dbRecords;

	            ArrayList<Long> nids2 = new ArrayList<Long>();
	            for (NarrRecord narr : dbRecords ) {

	                // Only rows with to_type 1 pass their TO_A value to the second pass; the
	                // others are skipped.
	                if(narr.getToType().byteValue()!=1) continue;
	                nids2.add(narr.getToA());
	            }

	            Collection<NarrRecord> dbRecords2 = Db.useDSLContext(ctx -> {

					SelectConditionStep<NarrRecord> request2 = ctx
							.selectFrom(NARR)
							.where(NARR.FROM_NID.in( nids2 ));

					return request2.fetch();
				});

	            // When the second pass finds nothing, the first-pass rows are returned alone and
	            // no timing line is printed.
	            if(dbRecords2.size()==0) return dbRecords;

	            // The fetched jOOQ Result is a mutable list, so the second-pass rows are appended
	            // to it in place and the combined list is returned.
	            dbRecords.addAll( dbRecords2 );

	            long endTime = System.nanoTime();
	            long duration = ( endTime - startTime ) / 1000000;

	            System.out.println("getMinWithImg:" + dbRecords.size() + " recs  time: " + duration + "ms" );

			return dbRecords;

		}

		/**
		 * Returns relation rows owned by NID_ANNE from any of the given nids, newest first; an
		 * empty fetch comes back as an empty collection.
		 */
		public static Collection<NarrRecord> getNumeRels(ArrayList<Long> nids) {

			Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

				SelectConditionStep<NarrRecord> request = ctx
						.selectFrom(NARR)
						.where(NARR.FROM_NID.in(nids).and(NARR.OWNED_BY.eq( Consts.NID_ANNE)));

				return request.orderBy( Narr.NARR.HEIGHT.desc() ).fetch();

			});

			 if(dbRecords.size()==0) return dbRecords;

				return dbRecords;

		}

		/**
		 * Single-nid form of the getNumeRels query.
		 */
		static public Collection<NarrRecord> genNumeRels(Long nid) {

			Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

				SelectConditionStep<NarrRecord> request = ctx
						.selectFrom(NARR)
						.where(NARR.FROM_NID.eq( nid ).and(NARR.OWNED_BY.eq( Consts.NID_ANNE)));

				return request.orderBy( Narr.NARR.HEIGHT.desc() ).fetch();

			});

			 if(dbRecords.size()==0) return dbRecords;

				return dbRecords;

		}

		/**
		 * Same query as getNumeRels, but accepting any List.
		 */
		static public Collection<NarrRecord> genNumesRels(List<Long> nids) {

			Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

				SelectConditionStep<NarrRecord> request = ctx
						.selectFrom(NARR)
						.where(NARR.FROM_NID.in(nids).and(NARR.OWNED_BY.eq( Consts.NID_ANNE)));

				return request.orderBy( Narr.NARR.HEIGHT.desc() ).fetch();

			});

			 if(dbRecords.size()==0) return dbRecords;

				return dbRecords;

		}


		/**
		 * Takes the newest latest rows whose BE is in bes, up to max_results. It then returns
		 * every relation row and NAPLEX row for those neurons as JSON under "narr" and "naplex".
		 */
		static public JsonObject getRecents(List<Long> bes, Integer max_results) {

			long startTime3 = System.nanoTime();

			Collection<NeuronsRecord> neuronRecords;

			// A one-element list uses equality instead of IN; both branches order by height
			// descending and apply the same limit. An empty bes goes to the IN branch, which jOOQ
			// renders as matching nothing, and ends in the null-valued result below.
			if(bes.size()==1){

				Long be = bes.get(0);

			neuronRecords = Db.useDSLContext(ctx -> {

				SelectConditionStep<NeuronsRecord> request = ctx
						.selectFrom(NEURONS)
						.where(NEURONS.BE.eq(be).and(NEURONS.LATEST.eq(true) ));

				return request.orderBy( NEURONS.HEIGHT.desc() ).limit( max_results ).fetch();

			});

			} else {


			neuronRecords = Db.useDSLContext(ctx -> {

				SelectConditionStep<NeuronsRecord> request = ctx
						.selectFrom(NEURONS)
						.where(NEURONS.BE.in( bes ).and(NEURONS.LATEST.eq(true) ));

				return request.orderBy( NEURONS.HEIGHT.desc() ).limit( max_results ).fetch();

			});

	    }

			Set<Long> nids = neuronRecords.stream().map(NeuronsRecord::getNid).distinct().collect(Collectors.toSet());

			// With no neurons, both keys are added with null values, which Gson stores as JSON
			// null, and the timing is reported with a count of 0.
			if(nids.size()==0) {
				JsonObject jo = new JsonObject();
				jo.add("narr", null);
	            jo.add("naplex", null);
	            DBHelper.endTime(startTime3, 0, "getRecents");
	            return jo;
			}

	            // The relation rows here are not filtered by owner, unlike the first pass of
	            // getMinWithImg.
	            Collection<NarrRecord>  dbRecords = Db.useDSLContext(ctx -> {
					return ctx.selectFrom(NARR)
		                    .where(NARR.FROM_NID.in( nids ))
		                    .fetch();
	            });

	            Collection<NaplexRecord> nprs = Db.useDSLContext(ctx -> {
					return ctx.selectFrom(NAPLEX)
			                    .where(NAPLEX.NID.in( nids ))
			                    .fetch();
	            });

				JsonElement naplex_element = JsonHelper.processNAPLEXes(nprs);
				JsonElement narr_element = JsonHelper.processRelons(dbRecords);

				JsonObject jo = new JsonObject();
				jo.add("narr", narr_element);
                jo.add("naplex", naplex_element);

                System.out.println("get recents");
                // The count passed to DBHelper.endTime is the number of JSON members, which is 2
                // here.
                DBHelper.endTime(startTime3, jo.size(), "getRecents");
				return jo;

		}

		/**
		 * Finds the newest limit relations with relation NID_ANNEX and to_type 1. It then returns
		 * the NAPLEX rows of their targets, plus the getMinWithImg relation rows of those targets
		 * added to the annex rows.
		 */
		static public JsonObject queryForLatestXANNEX(int limit) {

			long startTime = System.nanoTime();
			Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {

	            SelectConditionStep<NarrRecord> request = ctx
	                    .selectFrom(NARR).where(NARR.RELN.eq(Consts.NID_ANNEX)).and(NARR.TO_TYPE.eq((byte) 1));

	            return request.orderBy( Narr.NARR.HEIGHT.desc() ).limit(limit).fetch();
	        });


			// Targets are collected from TO_A and de-duplicated, so a target annexed several times
			// is queried once.
			Set<Long> nids = dbRecords.stream().map(NarrRecord::getToA).distinct().collect(Collectors.toSet());

			if(nids.size()==0) {
				JsonObject jo = new JsonObject();
				jo.add("narr", null);
	            jo.add("naplex", null);
	            return jo;
			}

			Collection<NaplexRecord> nprs = Db.useDSLContext(ctx -> {
				return ctx.selectFrom(NAPLEX)
		                    .where(NAPLEX.NID.in( nids ))
		                    .fetch();
            });

				// getMinWithImg opens its own contexts; its rows are appended to the annex rows,
				// so "narr" holds both.
				Collection<NarrRecord> db3 = getMinWithImg(nids);

				dbRecords.addAll( db3 );

				JsonElement naplex_element = JsonHelper.processNAPLEXes(nprs);
				JsonElement narr_element = JsonHelper.processRelons(dbRecords);

				JsonObject jo = new JsonObject();
				jo.add("narr", narr_element);
                jo.add("naplex", naplex_element);

                long endTime = System.nanoTime();
        		long duration = (endTime - startTime) / 1000000;

        		System.out.println("queryForLatestXANNEX:" + dbRecords.size() + " recs  time: " + duration + "ms");
				return jo;

		}

		/**
		 * Searches labels after removing commas, so "1,000" is searched as "1000". ANBLS labels
		 * are matched case-insensitively, by substring when bEXACT is false and by whole string
		 * when it is true. bEXACT is unboxed, so it must not be null.
		 */
		static public JsonObject getNakedTextWithApplex(String text, Integer height, Boolean bEXACT) {

			long startTime3 = System.nanoTime();

			// search naked text
			String text2 = text.replaceAll(",", "");



			if(!bEXACT) {

				// Substring branch: the relation rows come from getMinWithImg, so they include
				// image relations and the second-hop rows.
				Collection<Long> nids = Db.useDSLContext(ctx -> {
	                return ctx.select(ANBLS.NID)
	                        .from(ANBLS)
	                        .where(ANBLS.ANBLSTR.containsIgnoreCase(text2))
	                        .fetch()
	                        .map(record -> record.get(ANBLS.NID, Long.class));
	            });


				// When no label matches, both keys are returned as JSON null.
				if(nids==null || nids.size()==0) {

					DBHelper.endTime(startTime3, 0, "getNakedText");

					JsonObject jo = new JsonObject();
					jo.add("narr", null);
		                jo.add("naplex", null);
		                return jo;
				}


				Set<Long> nidSet = new HashSet<Long>(nids);
				Collection<NarrRecord> records = getMinWithImg(nidSet);

				Collection<NaplexRecord> nprs = Db.useDSLContext(ctx -> {
					return ctx.selectFrom(NAPLEX)
			                    .where(NAPLEX.NID.in( nids ))
			                    .fetch();
	            });


				JsonElement naplex_element = JsonHelper.processNAPLEXes(nprs);
				JsonElement narr_element = JsonHelper.processRelons(records);

				JsonObject jo = new JsonObject();
				jo.add("narr", narr_element);
                jo.add("naplex", naplex_element);


				DBHelper.endTime(startTime3, records.size(), "getNakedText");
				return jo;
			}

			// Exact branch: only the NID_ANNE-owned relations of the matched nids are returned,
			// without getMinWithImg's type filter or second pass.
			Collection<Long> nids = Db.useDSLContext(ctx -> {
				Select<?> query = ctx.select(ANBLS.NID)
                        .from(ANBLS)
                        .where(ANBLS.ANBLSTR.equalIgnoreCase(text2));
                return query.fetch()
                        .map(record -> record.get(ANBLS.NID, Long.class));
            });

			if(nids==null || nids.size()==0) {
				DBHelper.endTime(startTime3, 0, "getNakedText");
				JsonObject jo = new JsonObject();
				jo.add("narr", null);
	                jo.add("naplex", null);
	                return jo;
			}

			System.out.println(nids.size() + " nids for exact naked text search:" + text);

			Collection<NarrRecord> records = Db.useDSLContext(ctx -> {

				SelectConditionStep<NarrRecord> request = ctx
						.selectFrom(NARR)
						.where(NARR.FROM_NID.in( nids ).and(NARR.OWNED_BY.eq( Consts.NID_ANNE)));

					return request.fetch();
			});



			Collection<NaplexRecord> nprs = Db.useDSLContext(ctx -> {
				return ctx.selectFrom(NAPLEX)
		                    .where(NAPLEX.NID.in( nids ))
		                    .fetch();
            });
			DBHelper.endTime(startTime3, records.size(), "getNakedText");

			JsonElement naplex_element = JsonHelper.processNAPLEXes(nprs);
			JsonElement narr_element = JsonHelper.processRelons(records);

			JsonObject jo = new JsonObject();
			jo.add("narr", narr_element);
            jo.add("naplex", naplex_element);
            DBHelper.endTime(startTime3, records.size(), "getNakedText");
			return jo;

	    }

		/**
		 * Returns NAPLEX rows with the highest price levels first, skipping rows at level 0 or
		 * lower.
		 */
		static public Collection<NaplexRecord> getTopXAnnexByLevel(int count) {
			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
	                    .where(NAPLEX.PRICE_LVL.gt( 0 ))
	                    .orderBy( NAPLEX.PRICE_LVL.desc() )
	                    .limit( count )
	                    .fetch();
	        });
		}


		/**
		 * Returns the newest NAPLEX rows with a price level of at most 1, ordered by height.
		 */
		static public Collection<NaplexRecord> getRecentNewNeurons(int count) {
			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
	                    .where(NAPLEX.PRICE_LVL.le( 1 ))
	                    .orderBy( NAPLEX.HEIGHT.desc() )
	                    .limit( count )
	                    .fetch();
	        });
		}

		/**
		 * Same as getRecentNewNeurons, except that rows whose BE is any of the four listed classes
		 * are left out.
		 */
		static public Collection<NaplexRecord> getRecentAnnexableNeurons(int count) {
			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
	                    .where(NAPLEX.PRICE_LVL.le( 1 )).and(NAPLEX.BE.notIn(new Long[] {Consts2.NID_NUMESTONE, Consts2.NID_NUME, Consts.NID_ASDF, Consts.NID_BOUNTY }))
	                    .orderBy( NAPLEX.HEIGHT.desc() )
	                    .limit( count )
	                    .fetch();
	        });
		}

		/**
		 * Returns the newest rows with positive boosties, origin 7 and BE equal to NID_NUME, up to
		 * count.
		 */
		static public Collection<NaplexRecord> getNumesForSale(int count) {

			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
					.where(NAPLEX.BOOSTIES.gt( (long) 0 ))
					.and(NAPLEX.ORIGIN.eq((byte) 7))
	            	.and(NAPLEX.BE.eq(Consts2.NID_NUME))
	                .orderBy( NAPLEX.HEIGHT.desc() )
	                .limit( count )
	                .fetch();
	        });
		}

		/**
		 * Same filter as getNumesForSale, but with BE equal to NID_NUMESTONE.
		 */
		static public Collection<NaplexRecord> getNumestonesForSale(int count) {

			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
					.where(NAPLEX.BOOSTIES.gt( (long) 0 ))
					.and(NAPLEX.ORIGIN.eq((byte) 7))
	            	.and(NAPLEX.BE.eq(Consts2.NID_NUMESTONE))
	                .orderBy( NAPLEX.HEIGHT.desc() )
	                .limit( count )
	                .fetch();
	        });
		}

		/**
		 * Searches theme relations of NID_NUME rows: TO_S must end with pat and be exactly
		 * matchlen characters long. Pat "777" with matchlen 5 matches "12777" but not "777" or
		 * "012777". The characters % and _ in pat act as LIKE wildcards. A matchlen below 3
		 * returns null, not an empty collection.
		 */
		static public Collection<NaplexRecord> getNumesByPat(String pat, int matchlen) {

			if(matchlen < 3) return null;

			Collection<NarrRecord> narrs = Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NARR)
	            		.where(NARR.RELN.eq(Consts.NID_R_THEME)).and(NARR.BE.eq( Consts2.NID_NUME))
	            		.and(NARR.TO_S.like("%"+pat))
	            		.and(DSL.length(NARR.TO_S).eq(matchlen))
	                    .fetch();
	        });

			// Source nids are de-duplicated with a linear indexOf scan, keeping the order in which
			// they were first seen.
			ArrayList<Long> froms = new ArrayList<>();

            for (NarrRecord rel:narrs) {
            	if(froms.indexOf(rel.getFromNid())==-1) froms.add(rel.getFromNid());
            }

			// An empty froms list makes the IN clause match nothing.
			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX).where(NAPLEX.NID.in(froms)).fetch();
	        });
		}

		/**
		 * Returns all origin-7 NID_NUMESTONE rows sponsored by nid, newest first, with no paging.
		 */
		static public Collection<NaplexRecord> getNumestonesForNid(Long nid) {
			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
	            		.where(NAPLEX.SPONSORED_BY.eq(nid))
						.and(NAPLEX.ORIGIN.eq((byte) 7))
		            	.and(NAPLEX.BE.eq(Consts2.NID_NUMESTONE))
		                .orderBy( NAPLEX.HEIGHT.desc() )
	                    .fetch();
				});

			}

		/**
		 * Returns a page of origin-7 rows of either class, sponsored by nid at height or above,
		 * newest first; offset skips rows after ordering.
		 */
		static public Collection<NaplexRecord> getNumesForNid(Long nid, int height, int offset, int limit) {


			List<Long> bes = new ArrayList<Long>(Arrays.asList(Consts2.NID_NUME, Consts2.NID_NUMESTONE));


			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
	            		.where(NAPLEX.SPONSORED_BY.eq(nid))
	            		.and(NAPLEX.HEIGHT.greaterOrEqual(height))
						.and(NAPLEX.ORIGIN.eq((byte) 7))
		            	.and(NAPLEX.BE.in(bes))
		                .orderBy( NAPLEX.HEIGHT.desc() )
		                .limit(limit).offset(offset).fetch();

	        });
		}

		/**
		 * Applies the same for-sale filter as getNumesForSale(int), restricted to the given nids
		 * and with no limit.
		 */
		static public Collection<NaplexRecord> getNumesForSale(ArrayList<Long> nids) {

			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
	            		.where(NAPLEX.BOOSTIES.gt( (long) 0 ))
	            		.and(NAPLEX.NID.in(nids))
						.and(NAPLEX.ORIGIN.eq((byte) 7))
		            	.and(NAPLEX.BE.eq(Consts2.NID_NUME))
		                .orderBy( NAPLEX.HEIGHT.desc() )
	                    .fetch();
	        });
		}

		/**
		 * Returns a collection even though it filters on one nid, so callers test its size rather
		 * than null.
		 */
		static public Collection<NaplexRecord> getNume(Long nume_nid) {

			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
					.where(NAPLEX.NID.eq(nume_nid))
					.fetch();
	        });
		}

		static public Collection<NaplexRecord> getNumes(List<Long> nume_nids) {

			return Db.useDSLContext(ctx -> {
	            return ctx.selectFrom(NAPLEX)
					.where(NAPLEX.NID.in(nume_nids))
					.fetch();
	        });

		}

		/**
		 * fetchAny returns one matching row, or null when the nid has no NAPLEX row; if several
		 * rows match, the query does not fix which one is returned.
		 */
		static public NaplexRecord getAPLEX_neuron(DSLContext ctx, Long nid) {

	        SelectConditionStep<NaplexRecord> request = ctx
	                .selectFrom( NAPLEX )
	                .where(NAPLEX.NID.eq( nid ));

	        return request.fetchAny();
	    }

		/**
		 * Same lookup as the overload above, in its own context.
		 */
		static public NaplexRecord getAPLEX_neuron(Long nid) {

			NaplexRecord dbRecord = null;

			dbRecord = Db.useDSLContext(ctx -> {

				SelectConditionStep<NaplexRecord> request = ctx
						.selectFrom(NAPLEX)
						.where(NAPLEX.NID.eq( nid ));

				return request.fetchAny();

			});



			return dbRecord;
		}

		/**
		 * Maps nid to label string for the NAPLEX rows of one BE owned by NID_ANNE; if a nid
		 * appears in more than one row, the last row read wins.
		 */
		public static HashMap<Long, String> getAllTextOfClass(Long nidMimetype) {

			Collection<NaplexRecord> dbRecords = Db.useDSLContext(ctx -> {

                return ctx.selectFrom( NAPLEX )
                        .where(NAPLEX.BE.eq( nidMimetype ))
                        .and(NAPLEX.OWNED_BY.eq( Consts.NID_ANNE ))
                        .fetch();
            });

			HashMap<Long, String> nidtextmap = new HashMap<>();

			for(NaplexRecord nr : dbRecords) {
				nidtextmap.put(nr.getNid(), nr.getAnblstr());
			}

			return nidtextmap;
		}

		/**
		 * Parses to_s with Conversions.getSignedLong and asks BEMCHASE whether that id is a child
		 * of NID_EC_ACTION.
		 */
		public static boolean isAction(String to_s) {

			Long action_nid = Conversions.getSignedLong(to_s);

			return BEMCHASE.isChildOfClass(action_nid, Consts.NID_EC_ACTION);

		}

		/**
		 * Same check for an id already in long form.
		 */
		public static boolean isAction(Long to_s) {
			return BEMCHASE.isChildOfClass(to_s, Consts.NID_EC_ACTION);
		}

}
