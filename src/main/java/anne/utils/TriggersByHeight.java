/*
 * Keeps block-height triggers as relon rows from NID_ANNE_BLOCK_TRIGGER with type 120, whose
 * SYS_REF_TXID holds the block height at which they fire and whose TO_A names the object acted on.
 * The add methods insert such rows under a transaction id derived from a prefix, the seed
 * transaction id and the height. The update and remove methods match rows by that same source and
 * type plus reln and TO_A, or by transaction id alone. getAndProcessTriggersByBlock runs per
 * height h: it runs a lockbox at a few fixed heights first, then dispatches each trigger stored
 * for h to a handler chosen by its reln.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Relons;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;

import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggersByHeight {

	private static final Logger logger = LoggerFactory.getLogger(TriggersByHeight.class);
	
	public static int			CMD_EXPIRE_ASDF 	= 1;

	
	public static void addASDFExpireTrigger(DSLContext ctx, Long seedTXID, Long asdf_nid, Integer expire_at_block) {
	
		if( ANNE.getBlockchainProcessor().isLive()) {
			logger.info("(addASDFExpireTrigger) creating an expire trigger to expire at block "+ expire_at_block);
		}

		// The id is deterministic: e.g. seed 55 and block 1000 give the string "blocktrig551000",
		// so the same seed and height always yield the same emulated transaction id.
		Long	txid_emulated	= Conversions.getSeededLongFromString("blocktrig" + seedTXID.toString()+ expire_at_block);
		
		// Stored as type 120 from the block-trigger node with reln NID_ASDF_EXPIRE_AT_BLOCK and
		// TO_A asdf_nid; expire_at_block is passed as the Long system-reference value, the column
		// the height lookups in this class match on.
		DBHelperInternal.insertNodeRelonWithSysRef(	ctx, seedTXID, txid_emulated, Consts.NID_ANNE_BLOCK_TRIGGER, 
				Byte.valueOf((byte) 120),
				ASDF2Helper.NID_ASDF_EXPIRE_AT_BLOCK, Byte.valueOf((byte) 1), asdf_nid, 
				null, new Long((long) expire_at_block));
	
	}	
	

	/**
	 * True when any trigger for to_a is stored at pay_at_block, whatever its reln; fetchAny needs
	 * only one matching row.
	 */
	public static Boolean exists(DSLContext ctx, Long to_a, int pay_at_block) {

		SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS).where(
				Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_BLOCK_TRIGGER)
				.and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))
				.and(Relons.RELONS.SYS_REF_TXID.eq( new Long(pay_at_block)))
				.and( Relons.RELONS.TO_A.eq(to_a)));
		
		RelonsRecord		anblRec 	= request.fetchAny();

		if( anblRec != null)
			return true;
		
		return false;
	}
	
	public static void addStreampayDistroTrigger(DSLContext ctx, Long seedTXID, Long streampay_nid, Integer pay_at_block, int real_height_now) {

		Long	txid_emulated	= Conversions.getSeededLongFromString("blocktrig" + seedTXID.toString()+ pay_at_block);
		
		DBHelperInternal.insertNodeRelonWithSysRefHARDCODEDHEIGHT(	ctx, seedTXID, txid_emulated, Consts.NID_ANNE_BLOCK_TRIGGER, 
				(byte) 120, StreampayHelper.NID_STREAMPAY, (byte) 1, streampay_nid, 
				null, new Long((long) pay_at_block), real_height_now);

	}


	public static void addNuminerRaceTrigger(DSLContext ctx, Long seedTXID, Long race_nid, Integer race_at_block, int real_height_now) {

		if( ANNE.getBlockchainProcessor().isLive()) {
			NetworkParametersAnneBase.getInstance().numinerLog("(addNuminerRaceTrigger) creating a trigger for race nid:"+race_nid+" to start race at block "+ race_at_block);
		}

		// The "racetrig" prefix keeps this id apart from a "blocktrig" id built from the same seed
		// and height.
		Long	txid_emulated	= Conversions.getSeededLongFromString("racetrig" + seedTXID.toString()+ race_at_block);
		
		DBHelperInternal.insertNodeRelonWithSysRefHARDCODEDHEIGHT(	ctx, seedTXID, txid_emulated, Consts.NID_ANNE_BLOCK_TRIGGER, 
				(byte) 120, Consts2.NID_NUMINER_RACE_FUND, (byte) 1, race_nid, 
				null, new Long((long) race_at_block), real_height_now);

		
	}

	
	public static void updateStreampayDistroTriggerByNid(DSLContext ctx, Long streampay_nid, Integer pay_at_block, Integer height_of_relon) {
		
		NetworkParametersAnneBase.getInstance().AL1Log("(updateStreampayDistroTriggerByNid) updating streampay nid " + streampay_nid +" to check at new height "+ pay_at_block);

		// Moves every type-120 trigger on streampay_nid to the new height and overwrites its
		// HEIGHT column; there is no reln filter, so any such trigger on that TO_A is moved.
		ctx.update(Relons.RELONS).
		set(Relons.RELONS.SYS_REF_TXID, new Long(pay_at_block)).
		set(Relons.RELONS.HEIGHT, height_of_relon).
		where(Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_BLOCK_TRIGGER)
				.and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))
				.and(Relons.RELONS.TO_A.eq(streampay_nid))).execute();
	
	}

	
	/**
	 * The next check is four blocks on, e.g. 1000 gives 1004.
	 */
	public int getNextBlockCheck(int current_block) {
		return current_block+4;
	}


	public static Collection<RelonsRecord> getTriggersViaAPI(DSLContext ctx, Long relnNid, Long toNid) {

		Collection<RelonsRecord> dbRecords = null;

		SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS).where(
				Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_BLOCK_TRIGGER)
				.and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))
				.and(Relons.RELONS.RELN.eq(relnNid))
				.and( Relons.RELONS.TO_A.eq(toNid) ));
		
		 // Ordered by transaction id; jOOQ's fetch returns an empty result rather than null when
		 // nothing matches.
		 dbRecords = request.orderBy(Relons.RELONS.TRANSACTION_ID).fetch();

		 return dbRecords;
	}
	
	public static void getAndProcessTriggersByBlock(DSLContext ctx, Integer h) {

		int			TEST_HEIGHT		= 440504;
		int			TEST_HEIGHT2	= 442800;

		
		// The lockbox heights form an else-if chain on exact equality, so at most one lockbox runs
		// per height, and it runs before the stored triggers for h.
		if(h.intValue() == 500000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX500k);
		}
		
		else if(h.intValue() == 600000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX600k);
		}

		else if(h.intValue() == 700000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX700k);
		}

		else if(h.intValue() == 800000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX800k);
		}

		else if(h.intValue() == 900000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX900k);
		}

		else if(h.intValue() == 1000000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX1000k);
		}
		
		else if(h.intValue() == 2000000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX2000k);
		}

		else if(h.intValue() == 3000000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX3000k);
		}

		else if(h.intValue() == 5000000) {
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX5000k);
		}

		else if(h.intValue() == TEST_HEIGHT ) {
			System.out.println("testing lockbox");
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX_TESTER);
		}

		else if(h.intValue() == TEST_HEIGHT2 ) {
			System.out.println("testing lockbox2");
			LOCKBOX.processLockbox(h, ctx, Consts2.NID_LOCKBOX_TESTER2);
		}

		
		SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS).where(
				Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_BLOCK_TRIGGER)
				.and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))
				.and(Relons.RELONS.SYS_REF_TXID.eq( (long)h))
				);
		
		// Only triggers stored at exactly h are read, in transaction-id order, so their handlers
		// run in the same sequence each time this block is processed.
		Collection<RelonsRecord> dbRelonRecords = request.orderBy(Relons.RELONS.TRANSACTION_ID).fetch();

		
		if(dbRelonRecords == null || dbRelonRecords.size() == 0) {

			logger.trace(" ** NO TRIGGERS AT HEIGHT "+h+" ** ");
		}
		
		else {
			NetworkParametersAnneBase.getInstance().AL1Log("*** getAndProcessTriggersByBlock h="+h+" ***");

			for(RelonsRecord r : dbRelonRecords) {
				
				// getReln() is unboxed here, so a row with a null reln throws; rows whose reln
				// matches no branch are skipped, and this method deletes no trigger itself.
				long trigger_reln_nid = r.getReln();

				if(trigger_reln_nid == ASDF2Helper.NID_ASDF_EXPIRE_AT_BLOCK) {
					ASDF2.eventExpire(ctx, r.getToA());
				}
				else if(trigger_reln_nid == Consts.NID_MERGE_NEURON && r.getToType().equals((byte) 2)) {
					// Merge triggers fire only when the target type is 2, and the merge gets h-2
					// alongside h, e.g. 1000 and 1002 at height 1002.
					MergeHelper.executeTheMerge(r.getTransactionId(), r.getToA(), h-2, h);
				}
				else if(trigger_reln_nid == Consts.NID_STREAMPAY) {
					StreampayHelper.executeTheStreampay(ctx, r.getTransactionId(), r.getToA(), h);
				}
				else if(trigger_reln_nid == Consts2.NID_NUMINER_RACE_FUND) {
					NuMinerRaceHelper.executeTheRace(ctx, r.getTransactionId(), r.getToA(), h);
				}
			}
		}
	
	}

	/**
	 * Deletes every trigger with this reln and TO_A, at any height, inside the caller's context.
	 */
	public static void removeTrigger(DSLContext ctx, Long reln_nid, Long to_a) {

		logger.debug("(removeTrigger)");
	
		ctx.delete(Relons.RELONS).where(	
				Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_BLOCK_TRIGGER)
				.and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))
				.and(Relons.RELONS.RELN.eq(reln_nid)).and(Relons.RELONS.TO_A.eq(to_a)))
		.execute();
	}

	/**
	 * Same delete, run in a context opened by Db.useDSLContext for callers that have none.
	 */
	public static void removeTrigger(Long reln_nid, Long to_a) {

		logger.debug("(removeTrigger)");
	
		Db.useDSLContext(ctx -> {
		
			ctx.delete(Relons.RELONS).where(	
				Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_BLOCK_TRIGGER)
				.and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))
				.and(Relons.RELONS.RELN.eq(reln_nid)).and(Relons.RELONS.TO_A.eq(to_a)))
			.execute();
			
		});
	}
	
	/**
	 * Matches on transaction id alone, so any relon row with this id is removed, trigger or not.
	 */
	public static void removeTriggerByTXID(DSLContext ctx, Long txid) {
		logger.debug("(removeTriggerByTXID)");
		
		ctx.delete(Relons.RELONS).where(	
				Relons.RELONS.TRANSACTION_ID.eq(txid))
		.execute();
	}
	
}
