/*
 * Records relons from validated transactions as rows in the RELONS table, and payment relons in
 * the RELONS_PAYMENT table. Every insert path does the same steps in order: derive SYS_REF_TXID,
 * replace the target id with one looked up from the target string when the filter allows, insert
 * with onConflictDoNothing, and then, in some paths, push the row into RELONCACHE. Every path then
 * records the transaction id against the current ANNE height in mempool_txht. Some overloads open
 * their own context through Db.useDSLContext, while others use the DSLContext the caller passes
 * in.
 */
package anne.utils;

import static anne.db.tables.Relons.RELONS;
import static anne.db.tables.RelonsPayment.RELONS_PAYMENT;

import anne.ANNE;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;

import brs.Transaction;
import brs.db.sql.Db;
import brs.util.Convert;

import org.jooq.DSLContext;

/**
 * All members are static and keep no fields, so every call runs on its own; the state they share
 * is the two tables, RELONCACHE and NetworkParametersAnneBase.getInstance().mempool_txht.
 */
public class DBHelper {
	
	/**
	 * Inserts a self relon at the given height h instead of the -1 the other validate paths use,
	 * and refreshes RELONCACHE whether or not the row was new.
	 */
	public static void insertRelon_at_VALIDATE_makehijack_WITH_H(SelfRelonAttachment relon, final Transaction transaction, final long new_nid, int h) {
		final Long thistxid = transaction.getId();
		Db.useDSLContext(ctx -> 
		{
			// Null means the SYS_REF_TXID column is stored as null; a type 7 relon with no
			// referenced full hash also leaves it null, while every other type stores new_nid.
			Long SYS_REF_TXID = null;
			if (relon.getType() == 7) {
				// type 7 refers to the referenced transaction: 
				String ref = transaction.getReferencedTransactionFullHash();
				if (ref != null)					
					SYS_REF_TXID = Convert.fullHashToId(ref);
			} else {
				// other types refer to the new node id: 
				SYS_REF_TXID = new_nid;
			}
			Long toA = relon.getToA();
			Byte to_type = relon.getToType();
			String toS = relon.getToS();
			// The && chain short-circuits, so to_type is unboxed only after anblable passes and it
			// must then be non-null. As a worked case, toS "abc" with to_type 2 gets a looked-up
			// id, while a 64-character toS or to_type 8 keeps the attachment's own toA.
			if (anblable(relon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
			}
			// With onConflictDoNothing, returning().fetchAny() yields null when a conflicting row
			// already exists, so rr is non-null only for a freshly inserted row.
			RelonsRecord rr = ctx.insertInto(RELONS, 
					RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.SYS_REF_TXID, RELONS.RORIGIN)
					.values(
							thistxid,
							transaction.getSenderId(),
							relon.getType(),
							relon.getReln(),
							relon.getToType(),
							toA,
							toS,
							h, 
							SYS_REF_TXID, (byte) 0
							).onConflictDoNothing().returning().fetchAny();
			
			/// for relon cache: 
			if (cacheable(transaction)) {
				// Both branches add to the cache, so a repeated call for the same transaction
				// still refreshes RELONCACHE. The hand-built record must mirror the bound values
				// column by column, or the cache and the table will disagree.
				if (rr != null)
				{
					RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype());
				} else { // nothing was inserted on conflict, so build the record here:
					rr = new RelonsRecord();
					rr.setTransactionId(thistxid);
					rr.setFromNid(transaction.getSenderId());
					rr.setType(relon.getType());
					rr.setReln(relon.getReln());
					rr.setToType(relon.getToType());
					rr.setToA(toA);
					rr.setToS(toS);
					rr.setHeight(h);
					rr.setSysRefTxid(SYS_REF_TXID);
					rr.setRorigin((byte) 0); 
					RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype());
				}
			}
			/// for neuro stream: 
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertRelon_at_VALIDATE_makehijack_WITH_H", CDEBUG.YELLOW, thistxid+"");
			}
			// Runs on every call, even when the insert was skipped, so the transaction's entry in
			// mempool_txht is keyed to the height at this moment, not to h.
			NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
		});
		/// the relon object is not told who the sender is before this line. 
		relon.setFrom(transaction.getSenderId());
	}
	
	/**
	 * Validate-time self relon insert that uses the caller's DSLContext, stores payToAnnies in
	 * ANNIES and writes height -1. Nothing is added to RELONCACHE here.
	 */
	public static void insertRelon_at_VALIDATE(DSLContext ctx, SelfRelonAttachment relon, final Transaction transaction, long payToAnnies) {
		final Long thistxid = transaction.getId();
		Long SYS_REF_TXID = null;
		// Unlike the height-taking variant, non-type-7 relons get no new_nid fallback here, so
		// SYS_REF_TXID stays null for them.
		if (relon.getType() == 7) {
			// type 7 refers to the referenced transaction: 
			String ref = transaction.getReferencedTransactionFullHash();
			if (ref != null)					
				SYS_REF_TXID = Convert.fullHashToId(ref);
		} 
		Long toA = relon.getToA();
		Byte to_type = relon.getToType();
		String toS = relon.getToS();
		if (anblable(relon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
		}
		// execute() discards the affected-row count, so a duplicate transaction id passes silently
		// and the caller cannot tell whether a row was written.
		ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
				RELONS.FROM_NID,
				RELONS.TYPE,
				RELONS.RELN,
				RELONS.TO_TYPE,
				RELONS.TO_A,
				RELONS.TO_S,
				RELONS.HEIGHT, 
				RELONS.ANNIES, 
				RELONS.SYS_REF_TXID, RELONS.RORIGIN)
		.values(
				thistxid,
				transaction.getSenderId(),
				relon.getType(),
				relon.getReln(),
				relon.getToType(),
				toA,
				toS,
				-1, 
				payToAnnies, 
				SYS_REF_TXID, (byte) 0
				).onConflictDoNothing().execute();
		
		if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
		{
			if (CDEBUG.canNeuroStream())
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate", CDEBUG.YELLOW, thistxid+"");
		}
		/// the relon object is not told who the sender is before this line. 
		relon.setFrom(transaction.getSenderId());
		// Runs after setFrom, so the sender is already on the relon object by the time the height
		// is recorded.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
	}
	
	/**
	 * Child relon insert that uses the caller's context, with RORIGIN 1, sponsor from
	 * gethttponly_relonSponsor and FLATHEXINT from the attachment. Only newly inserted rows reach
	 * RELONCACHE.
	 */
	public static void insertChildRelonFromValidate_cacheit(DSLContext ctx, ChildRelonAttachment childRelon, final Transaction txOfchildRelon) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		Long SYS_REF_TXID = null;
		if (childRelon.getType() == 7) { // type 7 refers to the referenced transaction: 
			String ref = txOfchildRelon.getReferencedTransactionFullHash();
			if (ref != null)					
				SYS_REF_TXID = Convert.fullHashToId(ref);
		}
		// Here the lookup receives childRelon.getFrom(), which the attachment already holds; it is
		// not replaced by the transaction sender as in the self-relon paths.
		if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
		}
		// Two statements exist so that SYS_REF_TXID appears in the column list only when it has a
		// value. When it is null the column is left out and gets whatever the table supplies.
		if (SYS_REF_TXID == null) {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			// A conflict yields null here, so a duplicate call adds nothing to the cache, unlike
			// the self-relon variant that builds the record by hand.
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		} else {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.SYS_REF_TXID, RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					SYS_REF_TXID,
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		}
		
		// Output goes to the neuro-stream pane only while the blockchain processor is live and
		// CDEBUG allows streaming, so it has no effect on the database work above.
		if (ANNE.getBlockchainProcessor().isLive())
		{
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
		}
		// Recorded for every call regardless of whether a row was inserted.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
	}
	
	/**
	 * Same as the _cacheit variant except for the target-string filter below.
	 */
	public static void insertChildRelonFromValidate(DSLContext ctx, ChildRelonAttachment childRelon, final Transaction txOfchildRelon) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		Long SYS_REF_TXID = null;
		if (childRelon.getType() == 7) { // type 7 refers to the referenced transaction: 
			String ref = txOfchildRelon.getReferencedTransactionFullHash();
			if (ref != null)					
				SYS_REF_TXID = Convert.fullHashToId(ref);
		} 
		
		Byte type = childRelon.getType();
		// Types 0 and 7 never get a looked-up id. For example, a type 7 child relon with toS "abc"
		// keeps its attachment toA even when anblable would accept it.
		if (type != 0 && type != 7 
			&& anblable(type, to_type) && to_type < 31 && toS != null && toS.length() > 0 
			&& to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
		}
		
		// As in the _cacheit variant, the null case leaves SYS_REF_TXID out of the column list.
		if (SYS_REF_TXID == null) {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		} else {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.SYS_REF_TXID, RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					SYS_REF_TXID,
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		}
		if (ANNE.getBlockchainProcessor().isLive())
		{
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
		}
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
	}
	
	/**
	 * Opens its own context and stores annies in ANNIES. It writes neither SYS_REF_TXID nor
	 * FLATHEXINT and does not touch RELONCACHE.
	 */
	public static void insertChildRelonFromValidate(ChildRelonAttachment childRelon, final Transaction txOfchildRelon, Long annies) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Db.useDSLContext(ctx -> 
		{
			Long toA = childRelon.getToA();
			Byte to_type = childRelon.getToType();
			String toS = childRelon.getToS();
			
			// The filter does not exclude types 0 and 7, unlike the ctx-taking overload without
			// annies.
			if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());;
			}
			
				// The column list and the values list must stay in the same order, because jOOQ
				// binds them by position.
				ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
						RELONS.FROM_NID,
						RELONS.TYPE,
						RELONS.RELN,
						RELONS.TO_TYPE,
						RELONS.TO_A,
						RELONS.TO_S,
						RELONS.HEIGHT, 
						RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
						RELONS.ANNIES)
					.values(
								txOfchildRelon.getId(),
								childRelon.getFrom(),
								childRelon.getType(),
								childRelon.getReln(),
								childRelon.getToType(),
								toA, // ID
								toS,
								-1, 
								relon_sponsor, (byte) 1, 
								annies
								).onConflictDoNothing().execute();
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
			// Lies inside the lambda, so it runs after the insert on the context that was opened.
			NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
		});
	}
	
	/**
	 * Opens its own context and keeps the SYS_REF_TXID split of the ctx-taking variants, but
	 * executes without returning. Because of that, nothing reaches RELONCACHE from this path.
	 */
	public static void insertChildRelonFromValidate(ChildRelonAttachment childRelon, final Transaction txOfchildRelon) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Db.useDSLContext(ctx -> 
		{
			Long toA = childRelon.getToA();
			Byte to_type = childRelon.getToType();
			String toS = childRelon.getToS();
			Long SYS_REF_TXID = null;
			if (childRelon.getType() == 7) { // type 7 refers to the referenced transaction: 
				String ref = txOfchildRelon.getReferencedTransactionFullHash();
				if (ref != null)
					SYS_REF_TXID = Convert.fullHashToId(ref);
			}
			
			if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
			}
			
			// The null case omits the SYS_REF_TXID column, the same as the other child variants.
			if (SYS_REF_TXID == null) {
				ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
						RELONS.FROM_NID,
						RELONS.TYPE,
						RELONS.RELN,
						RELONS.TO_TYPE,
						RELONS.TO_A,
						RELONS.TO_S,
						RELONS.HEIGHT, 
						RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
						RELONS.FLATHEXINT)
					.values(
								txOfchildRelon.getId(),
								childRelon.getFrom(),
								childRelon.getType(),
								childRelon.getReln(),
								childRelon.getToType(),
								toA, // ID
								toS,
								-1, 
								relon_sponsor, (byte) 1, 
								childRelon.getFlathexint()
								).onConflictDoNothing().execute();
			} else {
				ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
						RELONS.FROM_NID,
						RELONS.TYPE,
						RELONS.RELN,
						RELONS.TO_TYPE,
						RELONS.TO_A,
						RELONS.TO_S,
						RELONS.HEIGHT, 
						RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
						RELONS.SYS_REF_TXID, RELONS.FLATHEXINT)
					.values(
								txOfchildRelon.getId(),
								childRelon.getFrom(),
								childRelon.getType(),
								childRelon.getReln(),
								childRelon.getToType(),
								toA, // ID
								toS,
								-1, 
								relon_sponsor, (byte) 1, 
								SYS_REF_TXID,
								childRelon.getFlathexint()
								).onConflictDoNothing().execute();
			}
			// Only prints; the insert outcome is not reported.
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
			NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
		});
	}
	
	/**
	 * Writes to RELONS_PAYMENT, not RELONS, with height -1 and RORIGIN 1. All values come from the
	 * arguments instead of an attachment.
	 */
	public static void insertBroadcastPay(Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long annies) 
	{
		Db.useDSLContext(ctx -> 
		{
			Long toA = to_a;
			// Consts.isAnblIndexable(to_type) takes the place of the to_type != 8 test used
			// elsewhere, so which target types get an id lookup depends on that method. The length
			// bounds of 1 to 63 still apply.
			if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type) && to_s.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
			}
			
				// A conflicting transaction id leaves the existing payment row untouched.
				ctx.insertInto(RELONS_PAYMENT, 
						RELONS_PAYMENT.TRANSACTION_ID,
						RELONS_PAYMENT.FROM_NID,
						RELONS_PAYMENT.TYPE,
						RELONS_PAYMENT.RELN,
						RELONS_PAYMENT.TO_TYPE,
						RELONS_PAYMENT.TO_A,
						RELONS_PAYMENT.TO_S,
						RELONS_PAYMENT.HEIGHT, 
						RELONS_PAYMENT.ANNIES,
						RELONS_PAYMENT.RORIGIN)
					.values(
								txid,
								from_nid,
								type,
								reln,
								to_type,
								toA,
								to_s,
								-1, 
								annies, (byte) 1
								).onConflictDoNothing().execute();
			
		});
		// Unlike the lambda-based relon paths, the print and the height record below run after
		// Db.useDSLContext returns.
		if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
		{
			if (CDEBUG.canNeuroStream())
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertBroadcastPay", CDEBUG.YELLOW, txid+"");
		}
		// Recorded even when the payment insert was skipped on conflict.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txid, ANNE.getHeight());
	}
	
	/**
	 * Context-taking twin of the annies overload, with the same columns and no SYS_REF_TXID,
	 * FLATHEXINT or cache update.
	 */
	public static void insertChildRelonFromValidate(DSLContext ctx, ChildRelonAttachment childRelon, final Transaction txOfchildRelon, Long annies) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		
		if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());;
		}
		
			// Sponsor, RORIGIN 1 and annies are bound in the last three positions, and height is
			// always -1.
			ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.ANNIES)
				.values(
							txOfchildRelon.getId(),
							childRelon.getFrom(),
							childRelon.getType(),
							childRelon.getReln(),
							childRelon.getToType(),
							toA, // ID
							toS,
							-1, 
							relon_sponsor, (byte) 1, 
							annies
							).onConflictDoNothing().execute();
		if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
		{
			if (CDEBUG.canNeuroStream())
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
		}
		// Marks the child transaction at the current height after the insert attempt.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
	}
}
