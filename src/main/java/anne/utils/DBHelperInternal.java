/*
 * Writes internal "relon" rows into the RELONS table, sending rows whose type is 17 or 18 to
 * RELONS_PAYMENT instead. It also updates their heights and other columns, deletes them, and
 * tracks intra-block pending markers both in the database and in RELONCACHE. Most insert variants
 * follow the same steps: optionally swap a short indexable to_s for a shared id from
 * DBHelper.makeOrGetUniqueAmblStrID, reroute payment types, insert with onConflictDoNothing, and
 * count a skipped row in OPT_TRACK as a duplicate. Methods that take a DSLContext run on the
 * caller's context. Methods without one get their own context through Db.useDSLContext.
 */
package anne.utils;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.Neurons;
import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;

import java.util.ArrayList;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBHelperInternal
{

	/**
	 * Used for duplicate notices at info level and successful inserts at trace level; updates log
	 * at info level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DBHelperInternal.class);

//-------------------------------------------------------------------------------------
// NODE and PAYMENT RELON - DB INSERTION FUNCTIONS    
//-------------------------------------------------------------------------------------
	
	public static void setNaughty(DSLContext ctx, Long sender_nid, Long txid) {
		// The same txid is used as the dependency txid, the row key and to_a, so
		// updateHGtxidHeights and nukeByHGTXID on that txid also reach this row. sender_nid is not
		// written anywhere.
		insertNodeRelon(ctx, txid, txid, Consts.NID_ANNE_ADMIN, (byte) 7, 
				Consts.NID_NAUGHTY, (byte) 2, txid, null, "setNaughty");
	}    
	
	/**
	 * Same row as setNaughty, but written through a context obtained from Db.useDSLContext and
	 * tagged with a different debug note for the duplicate log.
	 */
	public static void setNaughty_SOLO(Long sender_nid, Long txid) {
	Db.useDSLContext(ctx -> {		
		insertNodeRelon(ctx, txid, txid, Consts.NID_ANNE_ADMIN, (byte) 7, 
				Consts.NID_NAUGHTY, (byte) 2, txid, null, "setNaughtySolo");
	});
	}    
	
	/**
	 * Keeps exactly one start marker under a fixed transaction id: the first call inserts it, and
	 * later calls only rewrite its string value to the current height. This makes the marker
	 * idempotent across restarts.
	 */
	public static void makeLastKnownAnnodeStartRelon(Long annode_nid, Long reln_nid) {
	Db.useDSLContext(ctx -> {		
		// The lookup decides between insert and edit, so the fixed txid must not be reused by any
		// other relon.
		RelonsRecord relon = DBHelper.lookupRelonByTXID(ctx, 100000000001L);
		if (relon == null)
		{
			// The current height is stored as a string in to_s, not in the numeric height column.
			DBHelper.insertManualStandardRelon(ctx, 100000000001L, annode_nid, (byte) 7, 
					Consts.NID_LKASTART, (byte) 4, null, ANNE.getHeightStr());
		} else {
			// An existing marker keeps its row and only gets the new height string.
			DBHelper.editAnnodeRelonToS(ctx, 100000000001L, ANNE.getHeightStr());
		}
	});
	}    
	
	/**
	 * Shutdown counterpart of makeLastKnownAnnodeStartRelon with its own fixed txid. It runs on
	 * the caller's context, so it can share a transaction with other shutdown writes.
	 */
	public static void makeLastKnownAnnodeShutdownRelon(DSLContext ctx, Long annode_nid, Long reln_nid) {
		RelonsRecord relon = DBHelper.lookupRelonByTXID(ctx, 900000000009L);
		if (relon == null)
		{
			DBHelper.insertManualStandardRelon(ctx, 900000000009L, annode_nid, (byte) 7, 
					Consts.NID_LKASHUTDOWN, (byte) 4, null, ANNE.getHeightStr());
		} else {
			DBHelper.editAnnodeRelonToS(ctx, 900000000009L, ANNE.getHeightStr());
		}
	}    

	/**
	 * Inserts one non-payment relon at height -1 into RELONS, or hands payment types to
	 * insertPaymentRelon_reroute. updateHGtxidHeights or updateInternalNegativeOneHeights can set
	 * the real height later. A conflicting row is left unchanged, and the skip is counted and
	 * logged with debugRuntimeNote.
	 */
	public static void insertNodeRelon(DSLContext ctx, Long hg_dependency_txid, Long txid, Long from_nid, Byte type, Long reln,
			Byte to_type, Long to_a, String to_s, String debugRuntimeNote) {

		// toA starts as the caller's value and is replaced only when every mapping condition below
		// holds. For example, a 64-character to_s keeps the caller's to_a.
		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					// Short strings become a shared id, so equal strings from different relons end
					// up with the same to_a.
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		// payment types are rerouted to the payment relons table
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			// Payment rows from this path also get height -1.
			int h = -1;

			// The return below skips the RELONS insert, so a payment relon is written to only one
			// table.
			insertPaymentRelon_reroute(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid);
			
			return;
		}
			
		// execute() returns the number of rows affected, which is 0 when onConflictDoNothing
		// skipped an existing key.
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, -1, hg_dependency_txid)

				.onConflictDoNothing()

				.execute();

		// Anything other than exactly one inserted row is treated as a duplicate, so OPT_TRACK
		// counts it as a skip and not as a failure.
		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();

			logger.info("dupe - *insertNodeRelon*): " + txid + " " + debugRuntimeNote);
			
		} else {
			logger.trace("(insertNodeRelon) inserted node relon " + txid);
		}			
	}

    
    /**
     * Plain payment insert with no annies, sys ref or sponsor columns. A conflicting row is
     * skipped silently, with no duplicate count.
     */
    private static void insertPaymentRelon_reroute(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln,
			Byte to_type, Long toA, String to_s, int h, Long hg_dependency_txid) {

		ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

				.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID, RelonsPayment.RELONS_PAYMENT.TYPE,
						RelonsPayment.RELONS_PAYMENT.RELN, RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A, 
						RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT, RelonsPayment.RELONS_PAYMENT.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid)
				.onConflictDoNothing().execute();
	}

	/**
	 * Payment insert that also fills SYS_REF_TXID. Duplicates are skipped without being counted.
	 */
	private static void insertPaymentRelon_reroute_sysreftxid(DSLContext ctx, Long txid, Long from_nid,
			Byte type, Long reln, Byte to_type, Long toA, String to_s, int h, Long hg_dependency_txid, Long sys_ref_txid) {

		ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

				.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
						RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
						RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
						RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
						RelonsPayment.RELONS_PAYMENT.HG_DEPENDENCY_TXID, RelonsPayment.RELONS_PAYMENT.SYS_REF_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid, sys_ref_txid)
				.onConflictDoNothing().execute();
	}

	/**
	 * Payment insert that also fills ANNIES. Duplicates are skipped without being counted.
	 */
	private static void insertPaymentRelon_reroute_annies(DSLContext ctx, Long txid, Long from_nid,
			Byte type, Long reln, Byte to_type, Long toA, String to_s, int h, Long hg_dependency_txid, Long annies) {

		ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

				.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
						RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
						RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
						RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
						RelonsPayment.RELONS_PAYMENT.HG_DEPENDENCY_TXID, RelonsPayment.RELONS_PAYMENT.ANNIES)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid, annies)
				.onConflictDoNothing().execute();
	}
    
	/**
	 * Payment insert that fills both ANNIES and SYS_REF_TXID.
	 */
	private static void insertPaymentRelon_reroute_annies_sr(DSLContext ctx, Long txid, Long from_nid,
			Byte type, Long reln, Byte to_type, Long toA, String to_s, int h, Long hg_dependency_txid, Long annies,
			Long sys_ref_txid) {

		ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

				.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
						RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
						RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
						RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
						RelonsPayment.RELONS_PAYMENT.HG_DEPENDENCY_TXID, RelonsPayment.RELONS_PAYMENT.ANNIES,
						RelonsPayment.RELONS_PAYMENT.SYS_REF_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid, annies, sys_ref_txid)
				.onConflictDoNothing().execute();
	}
    
	/**
	 * Payment insert that fills ANNIES and RELON_SPONSOR.
	 */
	private static void insertPaymentRelon_reroute_annies_rs(DSLContext ctx, Long txid, Long from_nid,
			Byte type, Long reln, Byte to_type, Long toA, String to_s, int h, Long hg_dependency_txid, Long annies,
			Long relon_sponsor) {

		ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

				.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
						RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
						RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
						RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
						RelonsPayment.RELONS_PAYMENT.HG_DEPENDENCY_TXID, RelonsPayment.RELONS_PAYMENT.ANNIES,
						RelonsPayment.RELONS_PAYMENT.RELON_SPONSOR)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid, annies, relon_sponsor)
				.onConflictDoNothing().execute();
	}

	/**
	 * Same insert as insertPaymentRelon_reroute_annies_rs, but it returns the new row converted to
	 * a RelonsRecord, so callers can treat payment and normal relons the same way.
	 */
	private static RelonsRecord insertPaymentRelon_reroute_annies_rs_ret(DSLContext ctx, Long txid, Long from_nid,
			Byte type, Long reln, Byte to_type, Long toA, String to_s, int h, Long hg_dependency_txid, Long annies,
			Long relon_sponsor) {

		RelonsPaymentRecord rpr = ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

				.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
						RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
						RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
						RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
						RelonsPayment.RELONS_PAYMENT.HG_DEPENDENCY_TXID, RelonsPayment.RELONS_PAYMENT.ANNIES,
						RelonsPayment.RELONS_PAYMENT.RELON_SPONSOR)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid, annies, relon_sponsor)
				.onConflictDoNothing().returning().fetchAny();
				
			// fetchAny yields null when the conflict clause skipped the insert, so null here means
			// the row already existed.
			if (rpr != null)
				return relonsRecordFromPaymentRecord(rpr);
		
		return null;
	}

	/**
	 * Payment insert that fills SYS_REF_TXID and RELON_SPONSOR but no ANNIES.
	 */
	private static void insertPaymentRelon_reroute_sr_rs(DSLContext ctx, Long txid, Long from_nid,
			Byte type, Long reln, Byte to_type, Long toA, String to_s, int h, Long hg_dependency_txid, Long sys_ref_txid,
			Long relon_sponsor) {

		ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

				.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
						RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
						RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
						RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
						RelonsPayment.RELONS_PAYMENT.HG_DEPENDENCY_TXID, RelonsPayment.RELONS_PAYMENT.SYS_REF_TXID,
						RelonsPayment.RELONS_PAYMENT.RELON_SPONSOR)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid, sys_ref_txid, relon_sponsor)
				.onConflictDoNothing().execute();
	}
	
	/**
	 * Inserts at height -1 and, only when a new row was created, puts it into RELONCACHE under
	 * txid with the transaction type and subtype. Unlike insertNodeRelon, it has no payment
	 * reroute, so types 17 and 18 also go to RELONS.
	 */
	public static void insertNodeRelon_cacheit(DSLContext ctx, Long hg_dependency_txid, Long txid, Long from_nid, Byte type,
			Long reln, Byte to_type, Long to_a, String to_s, String debugRuntimeNote, Byte TXTYPE, Byte TXSUBTYPE) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}

		// returning().fetchAny() gives the inserted row, or null when the key already existed.
		RelonsRecord rr = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, -1, hg_dependency_txid)
				
				.onConflictDoNothing().returning().fetchAny();

		// A duplicate leaves the cache untouched, so the cache entry only ever comes from a fresh
		// insert.
		if (rr != null) {
			RELONCACHE.addToRELS(txid, rr, TXTYPE, TXSUBTYPE);
		}
	}
    
	/**
	 * Same flow as insertNodeRelon, but the caller supplies the height h, which is used for both
	 * the RELONS and the rerouted payment insert.
	 */
	public static void insertNodeRelon_fixer(DSLContext ctx, Long hg_dependency_txid, Long txid, Long from_nid, Byte type, Long reln,
			Byte to_type, Long to_a, String to_s, int h) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid);
			return;
		}
		
		// h is written directly, so the row needs no later height update.
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
			logger.info("dupe - *insertNodeRelon_fixer*): " + txid);
		} else {
			logger.trace("(insertNodeRelon_fixer) inserted node relon " + txid);
		}			
	}	

	/**
	 * Variant of insertNodeRelon that also stores sys_ref_txid in both tables, at height -1.
	 * Duplicates are counted but not logged.
	 */
	public static void insertNodeRelonWithSysRef(DSLContext ctx, Long hg_dependency_txid, Long txid, Long from_nid, Byte type,
			Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		// Payment types go to the sys-ref payment insert, so the reference is kept on that path as
		// well.
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			int h = -1;
			
			insertPaymentRelon_reroute_sysreftxid(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, h, hg_dependency_txid, sys_ref_txid);
			
			return;
		}
		
		// SYS_REF_TXID is placed before HG_DEPENDENCY_TXID in both the column list and the values;
		// the two lists must stay in the same order.
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, -1, sys_ref_txid, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
	}
	
	/**
	 * Same as the DSLContext overload of insertNodeRelonWithSysRef, but it obtains its own
	 * context.
	 */
	public static void insertNodeRelonWithSysRef(Long hg_dependency_txid, Long txid, Long from_nid, Byte type,
			Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid) {
	// Inside the lambda, return only leaves the lambda, which ends the method after the payment
	// insert.
	Db.useDSLContext(ctx -> {		

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			int h = -1;
			
			insertPaymentRelon_reroute_sysreftxid(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, h, hg_dependency_txid, sys_ref_txid);
			
			return;
		}
		
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, -1, sys_ref_txid, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}						
		});
	}		
	
	/**
	 * Sys-ref insert where the caller fixes the height for both tables. It uses if/else instead of
	 * an early return, so no code runs after the payment branch.
	 */
	public static void insertNodeRelonWithSysRefHARDCODEDHEIGHT(DSLContext ctx, Long hg_dependency_txid,
	Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid, int height) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		// The payment path does not count duplicates, unlike the RELONS branch.
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_sysreftxid(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, height, hg_dependency_txid, sys_ref_txid);
			
		} else {
		
			int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, height, sys_ref_txid, hg_dependency_txid)

				.onConflictDoNothing().execute();

			if (result != 1) {
			
				ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();				
			}	
		}
	}		
	
	/**
	 * Adds ANNIES to the row at height -1; payment types use the annies-only payment insert.
	 */
	public static void insertNodeRelonWithAnnies(DSLContext ctx, Long hg_dependency_txid, Long txid, Long from_nid, Byte type,
			Long reln, Byte to_type, Long to_a, String to_s, Long annies) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			int h = -1;
			
			insertPaymentRelon_reroute_annies(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, h, hg_dependency_txid, annies);
			
			return;
		}
		
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.ANNIES, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, -1, annies, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
	}    
    
	/**
	 * Self-contained variant that stores both sys_ref_txid and annies at height -1, on its own
	 * context.
	 */
	public static void insertNodeRelonWithRefAndAnnies(Long hg_dependency_txid, Long txid, Long from_nid, Byte type,
			Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid, Long annies) {
	// The annies_sr payment helper takes annies before sys_ref_txid, the reverse of this method's
	// parameter order.
	Db.useDSLContext(ctx -> {		
		
		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			int h = -1;
			
			insertPaymentRelon_reroute_annies_sr(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, h, hg_dependency_txid, annies, sys_ref_txid);
			
			return;
		}
		
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.ANNIES, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, -1, sys_ref_txid, annies, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}						
		});
	}		

	/**
	 * Same as the previous overload, but h replaces -1 in both tables.
	 */
	public static void insertNodeRelonWithRefAndAnnies(int h, Long hg_dependency_txid, Long txid, Long from_nid, Byte type,
			Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid, Long annies) {
	Db.useDSLContext(ctx -> {		
		
		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_annies_sr(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, h, hg_dependency_txid, annies, sys_ref_txid);
			return;
		}
		
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.ANNIES, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, sys_ref_txid, annies, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
		});
	}

	/**
	 * Writes a numeric target with a sponsor at the current chain height. There is no string
	 * mapping step, because this overload has no to_s.
	 */
	public static void insertNodeRelonWithRelonSponsor(DSLContext ctx, Long hg_dependency_txid, Long txid,
			Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, Long sys_ref_txid, Long relon_sponsor_nid) {

		Long toA = to_a;
		
		// Payment rows get a null to_s and ANNE.getHeight(), the same as the RELONS branch.
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			// Here the sr_rs helper records both the reference and the sponsor, with no annies.
			insertPaymentRelon_reroute_sr_rs(ctx, txid, from_nid, type, reln, to_type, toA, null, ANNE.getHeight(),
					hg_dependency_txid, sys_ref_txid, relon_sponsor_nid);
			return;
		}
		
		// ANNE.getHeight() is read when the insert runs, so two calls across a block change can
		// get different heights.
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, null, ANNE.getHeight(), sys_ref_txid,
						relon_sponsor_nid, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
	}

	/**
	 * String-target overload: to_a is always null and to_s is stored as given. It has no mapping
	 * step and no payment reroute, so every type lands in RELONS.
	 */
	public static void insertNodeRelonWithRelonSponsor(DSLContext ctx, Long hg_dependency_txid, Long txid,
			Long from_nid, Byte type, Long reln, Byte to_type, String toS, Long sys_ref_txid, Long relon_sponsor_nid) {

		// Duplicates are detected from the affected-row count, as in the other inserts.
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, null, toS, ANNE.getHeight(), sys_ref_txid,
						relon_sponsor_nid, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
	}

	/**
	 * Caller's-context version of insertNodeRelonWithRefAndAnnies at height -1.
	 */
	public static void insertNodeRelonWithRefAndAnnies(DSLContext ctx, Long hg_dependency_txid, Long txid,
			Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid, Long annies) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_annies_sr(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, -1, hg_dependency_txid, annies, sys_ref_txid);
			return;
		}
		
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.ANNIES, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, -1, sys_ref_txid, annies, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
	}

	/**
	 * Caller's-context version with an explicit height h applied to both tables.
	 */
	public static void insertNodeRelonWithRefAndAnnies(DSLContext ctx, int h, Long hg_dependency_txid, Long txid,
			Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid, Long annies) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_annies_sr(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, h, hg_dependency_txid, annies, sys_ref_txid);
			return;
		}
		
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.ANNIES, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, sys_ref_txid, annies, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
	}
	
	/**
	 * Same as the height overload above, except that the height comes last in the parameter list.
	 */
	public static void insertNodeRelonWithRefAndAnniesATGRACE(DSLContext ctx, Long hg_dependency_txid,
			Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid, Long annies, int height) {
		
		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_annies_sr(ctx, txid, from_nid, type, reln,
					to_type, toA, to_s, height, hg_dependency_txid, annies, sys_ref_txid);
			
			return;
		}
		
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.ANNIES, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, height, sys_ref_txid, annies, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}	
		}

	/**
	 * Inserts a relon at height h that always carries Consts.NID_ANNE as RELON_SPONSOR, on its own
	 * context. The payment reroute does not set a sponsor.
	 */
	public static void insertMININGNodeRelon(int h, Long hg_dependency_txid, Long txid, Long from_nid, Byte type, Long reln,
			Byte to_type, Long to_a, String to_s) {
	// Each call opens its own context, so callers holding a ctx that must be part of the same unit
	// should use the DSLContext overload.
	Db.useDSLContext(ctx -> {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}

		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid);
			return;
		}

		// The sponsor is fixed here and is not a parameter.
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.RELON_SPONSOR, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, Consts.NID_ANNE, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}						
    	});
	}

	/**
	 * Caller's-context version of insertMININGNodeRelon with the same sponsor rule.
	 */
	public static void insertMININGNodeRelon(DSLContext ctx, int h, Long hg_dependency_txid, Long txid, Long from_nid, Byte type, Long reln,
			Byte to_type, Long to_a, String to_s) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h, hg_dependency_txid);
			return;
		}
			
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.RELON_SPONSOR, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, Consts.NID_ANNE, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}						
	} 

	/**
	 * Records a share-mining payout directly in RELONS_PAYMENT with a txid derived from its
	 * inputs, so repeating the same share is skipped as a duplicate.
	 */
	public static void insertShareMiningRelon(int height, int share_int, Long smnid,
			Long submitting_annode, Long annies_cut)
	{
		// The key is a seeded long built from the concatenated text. For example, height 500,
		// share 2, smnid 123 and cut 40 seed the string "500sm212340".
		Long txid_emulated = Conversions.getSeededLongFromString(height + "sm" + share_int + smnid + annies_cut);
		
		Db.useDSLContext(ctx -> {
			// The row uses a fixed from_nid, type 17, NID_BLOCK_SHARE_WINNER as reln, smnid as
			// to_a, the submitting annode as sponsor and the cut as annies.
			int result = ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

					.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
							RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
							RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
							RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
							RelonsPayment.RELONS_PAYMENT.SYS_REF_TXID, RelonsPayment.RELONS_PAYMENT.RELON_SPONSOR,
							RelonsPayment.RELONS_PAYMENT.ANNIES)

					.values(txid_emulated, MEMHANDLER.___SELF___, (byte) 17, Consts.NID_BLOCK_SHARE_WINNER,
							(byte) 1, smnid, null, height, null, submitting_annode, annies_cut)

					.onConflictDoNothing().execute();

			// Only the RELONS_PAYMENT insert result is checked; nothing is written to RELONS.
			if (result != 1) {
				ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			}
		});		
	}
	
/**
 * Same insert as insertShareMiningRelon, but it returns the stored row as a RelonsRecord when
 * newly inserted, and null when the derived txid already existed.
 */
public static RelonsRecord insertShareMiningRelon2(int height, int share_int, Long smnid, Long submitting_annode,
		Long annies_cut) {
    	// Uses the same derivation as insertShareMiningRelon, so both methods produce the same key
    	// for the same share.
    	Long txid_emulated = Conversions.getSeededLongFromString(height + "sm" + share_int + smnid + annies_cut);

    	// note: select from RELONSPAYMENT
    	// convert to relonrecord
    	return Db.useDSLContext(ctx -> {
			
				int result = ctx.insertInto(RelonsPayment.RELONS_PAYMENT)

						.columns(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID, RelonsPayment.RELONS_PAYMENT.FROM_NID,
								RelonsPayment.RELONS_PAYMENT.TYPE, RelonsPayment.RELONS_PAYMENT.RELN,
								RelonsPayment.RELONS_PAYMENT.TO_TYPE, RelonsPayment.RELONS_PAYMENT.TO_A,
								RelonsPayment.RELONS_PAYMENT.TO_S, RelonsPayment.RELONS_PAYMENT.HEIGHT,
								RelonsPayment.RELONS_PAYMENT.SYS_REF_TXID, RelonsPayment.RELONS_PAYMENT.RELON_SPONSOR,
								RelonsPayment.RELONS_PAYMENT.ANNIES)

						.values(txid_emulated, MEMHANDLER.___SELF___, (byte) 17,
								Consts.NID_BLOCK_SHARE_WINNER, (byte) 1, smnid, null, height, null,
								submitting_annode, annies_cut)

						.onConflictDoNothing().execute();

				// The row is read back only after a real insert, so a duplicate returns null and
				// does not return the older row.
				if (result > 0) {
		           
		            // The query is by TRANSACTION_ID alone, which is unique enough here because
		            // the insert just used that key.
		            SelectConditionStep<RelonsPaymentRecord> request = ctx
		                    .selectFrom(RelonsPayment.RELONS_PAYMENT)
		                    .where(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID.eq(txid_emulated));

					RelonsPaymentRecord rr = request.fetchAny();							
					
					return relonsRecordFromPaymentRecord(rr);
				}
			
			// Reached when the conflict clause skipped the insert.
			return null;							
		});		
	}	
    
/**
 * Copies every column of a payment row into a new RelonsRecord field by field, so payment rows can
 * go through code that expects RelonsRecord. A column added to both tables must also be added
 * here.
 */
public static RelonsRecord relonsRecordFromPaymentRecord(RelonsPaymentRecord rpr) {

	RelonsRecord rr = new RelonsRecord();
	rr.setAnnies(rpr.getAnnies());
	rr.setFirstseenTis(rpr.getFirstseenTis());
	rr.setFromNid(rpr.getFromNid());
	rr.setHeight(rpr.getHeight());
	rr.setHgDependencyTxid(rpr.getHgDependencyTxid());
	rr.setReln(rpr.getReln());
	rr.setRelonSponsor(rpr.getRelonSponsor());
	rr.setRorigin(rpr.getRorigin());
	rr.setSysRefTxid(rpr.getSysRefTxid());
	rr.setToA(rpr.getToA());
	rr.setToS(rpr.getToS());
	rr.setToType(rpr.getToType());
	rr.setTransactionId(rpr.getTransactionId());
	rr.setType(rpr.getType());
	
	return rr;
}
	
	/**
	 * Inserts a relon with reference, annies and NID_ANNE as sponsor at height h, and reports the
	 * outcome through AL1Log instead of the class logger.
	 */
	public static void insertGRACENodeRelon_withSysRef(DSLContext ctx, int h, Long txid, Long from_nid, Byte type,
			Long reln, Byte to_type, Long to_a, String to_s, Long sys_ref_txid, Long annies) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_annies_sr(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h, null, annies, sys_ref_txid);
			return;
		}

		// This RELONS insert has no HG_DEPENDENCY_TXID column, so that column is left to its
		// default.
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.ANNIES)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, sys_ref_txid, Consts.NID_ANNE, annies)

				.onConflictDoNothing().execute();

		// Both the duplicate and the success case are logged through this instance.
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
				
			npab.AL1Log("dupe - *insertMININGNodeRelon_withSysRef*: " + txid);

		} else {
			npab.AL1Log("(insertGRACENodeRelon_withSysRef) inserted node relon " + txid);
		}			
	}	

	/**
	 * Caller's-context version of insertMININGNodeRelon that also stores annies. Payment types keep
	 * annies and NID_ANNE as sponsor.
	 */
	public static void insertMININGNodeRelon_withAnnies(DSLContext ctx, int h, Long hg_dependency_txid, Long txid, Long from_nid, Byte type, Long reln,
			Byte to_type, Long to_a, String to_s, Long annies) {

		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_annies_rs(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h,
					hg_dependency_txid, annies, Consts.NID_ANNE);
			return;
		}

		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.ANNIES, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, annies, Consts.NID_ANNE, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}						

	} 
    
	/**
	 * Own-context version that keeps annies and NID_ANNE as sponsor on the payment path too.
	 */
	public static void insertMININGNodeRelon_withAnnies(int h, Long hg_dependency_txid,
	Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long annies) {
	Db.useDSLContext(ctx -> {		
		
		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}
		}
				
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			// The rs helper is used so the payment row keeps the same sponsor as the RELONS
			// branch.
			insertPaymentRelon_reroute_annies_rs(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h,
					hg_dependency_txid, annies, Consts.NID_ANNE);
			
			return;
		}

		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.ANNIES, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, annies, Consts.NID_ANNE, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}						
		});
	} 
	
/**
 * Like insertMININGNodeRelon_withAnnies, but it returns the inserted row from either table, or
 * null when the key already existed. No duplicate counter is kept.
 */
public static RelonsRecord insertMININGNodeRelon_withAnnies2(int h, Long hg_dependency_txid,
		Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long annies) {
	return Db.useDSLContext(ctx -> {
			
			Long toA = to_a;
			if (DBHelper.anblable(type, to_type))
			{
				// only short, indexable strings are mapped to a unique ambl id
				if (to_type.byteValue() < 31
						&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
				{
					if (to_s.length() <= 63)
					{
						toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
					}
				}
			}
					
			if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
			{
				// Payment rows come back converted to RelonsRecord, so both branches return the
				// same type.
				return insertPaymentRelon_reroute_annies_rs_ret(ctx, txid, from_nid, type, reln, to_type, toA, to_s, h, 
						hg_dependency_txid, annies, Consts.NID_ANNE);
				
			} else {
			
				// fetchAny returns null on a skipped conflict, and that null is returned
				// unchanged.
				return ctx.insertInto(Relons.RELONS)
	
					.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
							Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
							Relons.RELONS.ANNIES, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.HG_DEPENDENCY_TXID)
	
					.values(txid, from_nid, type, reln, to_type, toA, to_s, h, annies, Consts.NID_ANNE, hg_dependency_txid)
	
					.onConflictDoNothing().returning().fetchAny();
						
			}
		});
	} 

	/**
	 * Own-context insert with annies and sys_ref_txid at height h. The sponsor column is not set
	 * in either table.
	 */
	public static void insertMININGNodeRelon_withAnniesAndSysRef(int h, Long hg_dependency_txid, Long txid, Long from_nid, Byte type, Long reln,
			Byte to_type, Long to_a, String to_s, Long annies, Long sys_ref_txid) {
	Db.useDSLContext(ctx -> {		
		Long toA = to_a;
		if (DBHelper.anblable(type, to_type))
		{
			// only short, indexable strings are mapped to a unique ambl id
			if (to_type.byteValue() < 31
					&& to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type))
			{
				if (to_s.length() <= 63)
				{
					toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
				}
			}

		}
		
		if ((type.equals((byte) 17)) || (type.equals((byte) 18)))
		{
			insertPaymentRelon_reroute_annies_sr(ctx, txid, from_nid, type, 
					reln, to_type, toA, to_s, h, hg_dependency_txid, annies, sys_ref_txid);
			return;
		}
			
		int result = ctx.insertInto(Relons.RELONS)

				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.ANNIES, Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(txid, from_nid, type, reln, to_type, toA, to_s, h, annies, sys_ref_txid, hg_dependency_txid)

				.onConflictDoNothing().execute();

		if (result != 1) {
			
			ANNE.getBlockchainProcessor().OPT_TRACK.addDupeInternalRelonSkip();
			
		}						
    });

	} 

	// resets all relon and neuron heights to 0 and reassigns neuron ownership
	public static void prepInceptionMusts() 
	{
		// All steps run inside one Db.useDSLContext call, in this order: zero the heights, drop
		// non-latest neurons, then reassign owners.
		Db.useDSLContext(ctx -> {			
		
		// Every relon height becomes 0, including rows still at -1.
		ctx.update(Relons.RELONS)
	    	.set(Relons.RELONS.HEIGHT, 0)
	    	.execute();

		// Neurons get height 0 and are marked confirmed in the same update.
		ctx.update(Neurons.NEURONS)
	    	.set(Neurons.NEURONS.HEIGHT, 0)
            .set(Neurons.NEURONS.CONFIRMED, (byte)1)
            .execute();

		// notEqual(true) does not match rows where LATEST is null in SQL, so those rows are kept.
		ctx.delete(Neurons.NEURONS)
	    	.where(Neurons.NEURONS.LATEST.notEqual(true))
	    	.execute();	    	

	    	// Neurons whose BE is one of these ids keep their current owner.
	    	ArrayList<Long> ids = new ArrayList<Long>();
	    		ids.add(Consts.NID_IDENTITY);
	    		ids.add(Consts.NID_ID_MINER);
	    		ids.add(Consts.NID_ID_ANNODE);
	    		ids.add(Consts.NID_ID_APP);
	    		ids.add(Consts.NID_ID_CORP);
	    		ids.add(Consts.NID_ID_GOV_BODY);
	    		ids.add(Consts.NID_ID_INDIV);
	    		ids.add(Consts.NID_ID_ORACLE);
	    		ids.add(Consts.NID_ID_PGP);
	    		ids.add(Consts.NID_ID_EI);
	    	
    	    // NOT IN also excludes rows with a null BE, so those keep their owner.
    	    ctx.update(Neurons.NEURONS)
    	    	.set(Neurons.NEURONS.OWNED_BY, Consts.NID_ANNE)
    	    	.where(Neurons.NEURONS.BE.notIn(ids))
    	    	.execute();
    	    
    	    // This condition selects a subset of the rows already updated above, with the same
    	    // value.
    	    ctx.update(Neurons.NEURONS)
    	    	.set(Neurons.NEURONS.OWNED_BY, Consts.NID_ANNE)
    	    	.where(Neurons.NEURONS.BE.notIn(ids).and(Neurons.NEURONS.NTYPE.notEqual((byte) 1)))
    	    	.execute();        	

    	    logger.info("updated all heights to 0");
		});
	}

	/**
	 * Sets the reference txid and height on the RELONS row for txid, but only where RORIGIN is 0.
	 * Other origins and RELONS_PAYMENT rows are not changed.
	 */
	public static void updateSysrefTxid(DSLContext ctx, Long txid, Long sysreftxid, int height ) 
  	 {
	 
    	 // Zero matching rows is not detected; the log line below is written anyway.
    	 ctx.update(Relons.RELONS)
    		.set(Relons.RELONS.SYS_REF_TXID, sysreftxid)
    		.set(Relons.RELONS.HEIGHT, height)
            .where(Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0)))
            .execute();

	    logger.info("(updateSysrefTxid) updated txid:" + txid + " sysreftxid to :" + sysreftxid);
		
  	 }  	
	
    /**
     * Rewrites to_s of the rorigin-0 RELONS row with this txid; the mapped to_a is not recomputed.
     */
    public static void updateNodeRelnToS(DSLContext ctx, Long txid, String toS ) {
   	 ctx.update(Relons.RELONS)
       .set(Relons.RELONS.TO_S, toS)
     	.where(Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0)))
        .execute();

	    logger.info("(updateNodeRelnToS) updated txid:" + txid + " to height to s:" + toS);	
  }
    
//-------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------
// INTRATBLOCK LOGIC
//-------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------
    
	public static void setINTRABLOCKPENDING(int h, Long hg_txid, Long nid, String msg, Byte TXTYPE, Byte TXSUBTYPE) {

		// The pending marker's key depends only on hg_txid, so each hg transaction has at most one
		// marker row, and repeat calls hit the conflict branch.
		Long emu_txid = Conversions.getSeededLongFromString(hg_txid + "ibp");
		
    	// A new row gets height ANNE.getHeight() + 1, while a conflict only updates the existing
    	// row's height to h. returning() yields whichever row resulted.
    	RelonsRecord rr = Db.useDSLContext(ctx -> {
    	return ctx.insertInto(Relons.RELONS)
				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HG_DEPENDENCY_TXID)

				.values(emu_txid, nid, (byte) 7, Consts.NID_INTRABLOCK_PENDING, (byte) 7,
						null, msg, ANNE.getHeight() + 1, hg_txid, hg_txid)

				.onConflict().doUpdate().set(Relons.RELONS.HEIGHT, h)

				.returning().fetchAny();
		});
		
		// The cache entry gets the caller's transaction type and subtype only when the database
		// returned the row.
		if (rr != null) {
			RELONCACHE.addToRELS(emu_txid, rr, TXTYPE, TXSUBTYPE);
			
		} else {
			
			// Without a returned row, an equivalent record is built in memory with height h and
			// rorigin 0, so the cache still holds the marker.
			rr = new RelonsRecord();
			
			rr.setTransactionId(emu_txid);
			rr.setFromNid(nid);
			rr.setType((byte) 7);
			rr.setReln(Consts.NID_INTRABLOCK_PENDING);
			rr.setToType((byte) 7);
			rr.setToA(null);
			rr.setToS(msg);
			rr.setHeight(h);
			rr.setSysRefTxid(hg_txid);
			rr.setHgDependencyTxid(hg_txid);
			rr.setRorigin((byte) 0);
			// The -1 type and subtype mark cache entries that were built locally and not read back
			// from the database.
			RELONCACHE.addToRELS(emu_txid, rr, (byte)-1, (byte)-1);				

		}
	}
    
	/**
	 * Same as the own-context setINTRABLOCKPENDING, but it runs on the caller's context.
	 */
	public static void setINTRABLOCKPENDING(int h, DSLContext ctx, Long hg_txid, Long nid, String msg, Byte TXTYPE, Byte TXSUBTYPE) {

		Long emu_txid = Conversions.getSeededLongFromString(hg_txid + "ibp");    	
    	RelonsRecord rr;
    	
			rr = ctx.insertInto(Relons.RELONS)
				.columns(Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN,
						Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT,
						Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HG_DEPENDENCY_TXID)
				.values(emu_txid, nid, (byte) 7, Consts.NID_INTRABLOCK_PENDING, (byte) 7,
						null, msg, ANNE.getHeight() + 1, hg_txid, hg_txid)
				.onConflict().doUpdate().set(Relons.RELONS.HEIGHT, h)
				.returning().fetchAny();
	
		if (rr != null) {
			RELONCACHE.addToRELS(emu_txid, rr, TXTYPE, TXSUBTYPE);			
		} else {		
			rr = new RelonsRecord();
			rr.setTransactionId(emu_txid);
			rr.setFromNid(nid);
			rr.setType((byte) 7);
			rr.setReln(Consts.NID_INTRABLOCK_PENDING);
			rr.setToType((byte) 7);
			rr.setToA(null);
			rr.setToS(msg);
			rr.setHeight(h);
			rr.setSysRefTxid(hg_txid);
			rr.setHgDependencyTxid(hg_txid);
			rr.setRorigin((byte) 0);
			RELONCACHE.addToRELS(emu_txid, rr, (byte)-1, (byte)-1);	
		}
	}    
	
    /**
     * Removes the pending marker for nid from the cache first, then deletes every matching RELONS
     * row on a separate context.
     */
    public static void deleteINTRABLOCKPENDING(Long nid) {
    	
    	// Clearing the cache first means that checkForINTRATBLOCKPENDING_any sees no marker even
    	// while the delete is still running.
    	RELONCACHE.nukeEntry(nid, Consts.NID_INTRABLOCK_PENDING);

		// The delete matches on from_nid and reln, not on the derived txid, so it removes every
		// pending marker of that nid.
		Db.useDSLContext(ctx -> {
	    	ctx.delete(Relons.RELONS)
	    		.where(Relons.RELONS.FROM_NID.eq(nid).and(Relons.RELONS.RELN.eq(Consts.NID_INTRABLOCK_PENDING)))
	    		.execute();
	    	});
    }	

    /**
     * Deletes only the RELONS row with this exact txid; rows that depend on it are kept, unlike
     * nukeByHGTXID.
     */
    public static void deleteByTXID(DSLContext ctx, Long txid) {
    	ctx.delete(Relons.RELONS)
    		.where(Relons.RELONS.TRANSACTION_ID.eq(txid))
    		.execute();
    }	
    
	/**
	 * Database check against NARR for a pending marker from nid whose to_s equals msg exactly. Any
	 * matching row gives true.
	 */
	public static Boolean checkForINTRATBLOCKPENDING(DSLContext ctx, Long nid, String msg) {

		// TO_S.eq(msg) with a null msg matches nothing in SQL, so the result is then false.
		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(
				Narr.NARR.FROM_NID.eq(nid)
						.and(Narr.NARR.RELN.eq(Consts.NID_INTRABLOCK_PENDING).and(Narr.NARR.TO_S.eq(msg))));

		NarrRecord dbRecord = request.fetchAny();
		if (dbRecord == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Reads RELONCACHE only, with no database query, so it reflects what setINTRABLOCKPENDING and
	 * deleteINTRABLOCKPENDING last did to the cache.
	 */
	public static NarrRecord checkForINTRATBLOCKPENDING_any(Long nid) {
		return RELONCACHE.getRelCacheOnly(nid, Consts.NID_INTRABLOCK_PENDING);
	}
	
	/**
	 * Boolean cache-only form of checkForINTRATBLOCKPENDING_any; any message counts.
	 */
	public static Boolean checkForINTRATBLOCKPENDING_any_bool(Long nid) {
		
		if (RELONCACHE.hasRel_cacheonly(nid, Consts.NID_INTRABLOCK_PENDING))
			return true;
		else return false;
	}	
	
	/**
	 * Same NARR query as checkForINTRATBLOCKPENDING, run on its own context.
	 */
	public static Boolean checkForINTRATBLOCKPENDING_SOLO(Long nid, String msg) {
		NarrRecord dbRecord = null;

		dbRecord = Db.useDSLContext(ctx -> {

			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(
					Narr.NARR.FROM_NID.eq(nid)
							.and(Narr.NARR.RELN.eq(Consts.NID_INTRABLOCK_PENDING).and(Narr.NARR.TO_S.eq(msg))));

			return request.fetchAny();

		});

		if (dbRecord == null)
			return false;
		else
			return true;
	}

	/**
	 * Stores the difficulty as a decimal string in to_s under TheMother.boostyD_TXID. For example,
	 * 5000 is stored as "5000".
	 */
	public static void makeBoostyDifficultyRelon(DSLContext ctx, int defaultDifficulty) {
		DBHelper.insertManualStandardRelon(ctx, TheMother.boostyD_TXID, Consts.NID_BOOSTIES_BUCKET,
				(byte) 7, TheMother.NID_HG_BOOSTY_DIFFICULTY, (byte) 4, null,
				defaultDifficulty + "");
	}

	/**
	 * Starts a new moonth cycle: logs, resets boosty difficulty, creates the cycle's tracker
	 * neuron, and then records three string relons on it. The cycle number and the neuron and
	 * relon counts are each stored as decimal text.
	 */
	public static void makeMoonthTracker(DSLContext ctx, int moonthCycle, int countNeurons, int countRelons) {
		int h = ANNE.getHeight();
		NetworkParametersAnneBase.getInstance().AL1Log("new MOONTH tracking neuron for moonth cycle " + moonthCycle);

		// Tracker ids come from TheMother.getCycleTrackerNid, so calling again for the same cycle
		// targets the same neuron.
		Long trackerNid = TheMother.getCycleTrackerNid(moonthCycle);
		NetworkParametersAnneBase.getInstance().AL1Log("nid " + trackerNid);

		// The difficulty reset runs on ctx before the tracker exists, as part of starting the
		// cycle.
		NetworkParametersAnneBase.getInstance().getTheMother().cycleResetBoostyDifficulty(ctx);

		TheMother.manualKeylessNeuron(ctx, trackerNid, "moonth " + moonthCycle + " tracker", TheMother.NID_HG_TRACKER,
				(byte) 1, null);

		// Each txid is seeded from trackerNid plus a fixed suffix, so re-running a cycle creates
		// no new rows and each insert counts as a duplicate.
		Long emu_cycle_txid = Conversions.getSeededLongFromString(trackerNid + "cycle");
		// These insertMININGNodeRelon calls use the overload without ctx, so they write through
		// their own contexts and not through the ctx passed in. Each is written at height h, read
		// at the start of the method.
		insertMININGNodeRelon(h, null, emu_cycle_txid, trackerNid, (byte) 3, TheMother.NID_MOONTH,
				(byte) 4, null, moonthCycle + "");

		Long emu_ncount_txid = Conversions.getSeededLongFromString(trackerNid + "ncount");
		insertMININGNodeRelon(h, null, emu_ncount_txid, trackerNid, (byte) 3,
				TheMother.NID_HG_TOTAL_NEURONS, (byte) 4, null, countNeurons + "");

		Long emu_rcount_txid = Conversions.getSeededLongFromString(trackerNid + "rcount");
		insertMININGNodeRelon(h, null, emu_rcount_txid, trackerNid, (byte) 3,
				TheMother.NID_HG_TOTAL_RELONS, (byte) 4, null, countRelons + "");
	}

	public void newKeylessNeuron(String name, String seed, Long class_nid, Byte ntype) {
	}

	public void internalRelonWithHeight(Byte type, Long from_nid, Long reln_nid, Byte to_type, Long to_a, String to_s) {
	}

	/**
	 * Gives every RELONS row whose HG_DEPENDENCY_TXID is txid the height h. The row keyed by txid
	 * changes only if it depends on itself, as setNaughty rows do.
	 */
	public static void updateHGtxidHeights(Long txid, int h) 
  	 {
	 Db.useDSLContext(ctx -> {
    	 // RELONS_PAYMENT rows with the same dependency are not updated here.
    	 ctx.update(Relons.RELONS)
    		.set(Relons.RELONS.HEIGHT, h)
            .where(Relons.RELONS.HG_DEPENDENCY_TXID.eq(txid))
            .execute();
	 });
	    logger.info("(updateHGtxidHeights) updated all hgtxid:" + txid + " internals to height:" + h);			
  	 }    	 

	/**
	 * Sets height h on every rorigin-0 RELONS row sent from race_nid, whatever height it has now,
	 * not only rows at -1.
	 */
	public static void updateInternalNegativeOneHeights(Long race_nid, int h) 
  	 {
	Db.useDSLContext(ctx -> {	
  		 
    	 // The filter is on FROM_NID, so all internal relons of that node move together.
    	 ctx.update(Relons.RELONS)
    		.set(Relons.RELONS.HEIGHT, h)
            .where(Relons.RELONS.FROM_NID.eq(race_nid).and(Relons.RELONS.RORIGIN.eq((byte)0)))
            .execute();    		     	 
	});	       	 

	    logger.info("(updateInternalNegativeOneHeights) updated race_nid:" + race_nid + " internals to height:" + h);
  	 }
  	 
	/**
	 * Sets the height of a single RELONS row by txid, writing one line to standard output and one
	 * to the logger.
	 */
	public static void fixRelonsAtMining(DSLContext ctx, long txid, int h) 
  	 {
    	System.out.println("updating txid:" + txid + " to h:" + h);
    	 ctx.update(Relons.RELONS)
    		.set(Relons.RELONS.HEIGHT, h)
            .where(Relons.RELONS.TRANSACTION_ID.eq(txid))
            .execute();    		     	 

	    logger.info("(fixRelonsHeight) updated txid:" + txid + " internals to height:" + h);
  	 }    	 	
  	 
	/**
	 * Deletes the RELONS row keyed by txid together with every RELONS row that names txid as its
	 * dependency, in one statement.
	 */
	public static void nukeByHGTXID(Long txid) 
  	 {

		 Db.useDSLContext(ctx -> {

    	 // where(...).or(...) produces TRANSACTION_ID = txid OR HG_DEPENDENCY_TXID = txid;
    	 // RELONS_PAYMENT and the cache are not touched.
    	 ctx.delete(Relons.RELONS)
    		.where(Relons.RELONS.TRANSACTION_ID.eq(txid))
    		.or(Relons.RELONS.HG_DEPENDENCY_TXID.eq(txid))
            .execute();    		     	 
		});
		
  	 }      
    
}
