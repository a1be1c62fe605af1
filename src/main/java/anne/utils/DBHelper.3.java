/*
 * Static helpers that read and write the node's relation tables through jOOQ. Writes cover child
 * relations inserted during validation, auth rows, and the twelve-slot BES rows; reads look rows
 * up by transaction id, system reference id, or date string. The text searches all run two
 * queries: a case-insensitive match on ANBLS strings yields a list of nids, and NARR rows whose
 * FROM_NID is in that list are then filtered by height, owner or BE. Methods that take a
 * DSLContext run inside the caller's context; the others open their own through Db.useDSLContext,
 * so each of those calls is a separate database use.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Anbls;
import anne.db.tables.AnneAuth;
import anne.db.tables.Bes;
import anne.db.tables.Narr;
import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;

import brs.Transaction;
import brs.db.sql.Db;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class DBHelper {
	
	/**
	 * Drawn from for NEXT_PROOF_ID when an auth row is created, so the first proof id cannot be
	 * predicted from the row's other values.
	 */
	private static final SecureRandom PROOF_ID_RANDOM = new SecureRandom();
	

	
	/**
	 * Inserts a validated child relation keyed by the transaction id, with HEIGHT set to -1 and
	 * RORIGIN to 1. A row that conflicts is left as it is and raises no error, and the steps after
	 * the insert run either way.
	 */
	public static void insertChildRelonFromValidate_withSYSREFTXID(DSLContext ctx, ChildRelonAttachment childRelon,
			Transaction transaction, Long annies, Long sys_ref_txid) {

		
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		
		// Note that the string could get pretty long this way. Should only do the (to)
		// nid to string trick if the string is short!
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		
		// The string is swapped for a numeric id only when anblable accepts the type pair, to_type
		// is below 31 and not 8, and the string is 1 to 63 characters long. For example, a
		// 10-character string with to_type 3 has toA replaced, while to_type 8 or a 64-character
		// string keeps the toA from the attachment. toS itself is stored in every case.
		if(anblable(childRelon.getType(), to_type) && to_type < 31) {
			if(toS != null && toS.length() > 0) {
				if(to_type != 8 && toS.length() <= 63) {
					toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
				}
			}
		}//else just don't store the string
		
		 ctx.insertInto(Relons.RELONS, 
					Relons.RELONS.TRANSACTION_ID,
					Relons.RELONS.FROM_NID,
					Relons.RELONS.TYPE,
					Relons.RELONS.RELN,
					Relons.RELONS.TO_TYPE,
					Relons.RELONS.TO_A,
					Relons.RELONS.TO_S,
					Relons.RELONS.HEIGHT,
					Relons.RELONS.RELON_SPONSOR,
					Relons.RELONS.RORIGIN,
					Relons.RELONS.ANNIES,
					Relons.RELONS.SYS_REF_TXID)
		 
					.values(
							transaction.getId(),
							childRelon.getFrom(),
							childRelon.getType(),
							childRelon.getReln(),
							childRelon.getToType(),
							toA,
							toS,
							-1,
							relon_sponsor,
							(byte) 1,
							annies,
							sys_ref_txid
							)
					
			.onConflictDoNothing().execute();
		
		// Debug output goes to the neuro stream pane only while the blockchain processor reports
		// live and CDEBUG allows it.
		if(ANNE.getBlockchainProcessor().isLive() && CDEBUG.canNeuroStream()) {
			CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, 
					CDEBUG.WHITE, "insertChildRelonFromValidate_withSYSREFTXID", 
					CDEBUG.YELLOW, transaction.getId()+"");
		}
		// Runs whether the insert added a row or skipped it, so the transaction id is always
		// passed on with the current height.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(transaction.getId(), ANNE.getHeight());
	}
	
	/**
	 * Creates the auth row for a nid with LOGINS set to 1 and both timestamps set to the same call
	 * time. The SHARED_KEY argument goes into the SK column and nonce into NONCE, an order that
	 * differs from the parameter list. If the insert conflicts, returning() yields no row, so
	 * fetchAny gives null, nothing is cached, and null is returned.
	 */
	public static AnneAuthRecord insertAnneAuth(Long nid, String mrh, String mrhsp, String esk, String nonce, String SHARED_KEY) {
		
		AnneAuthRecord aar = Db.useDSLContext(ctx -> {
			
			// nextInt with bound Integer.MAX_VALUE gives a value from 0 to Integer.MAX_VALUE - 1,
			// so the proof id is never negative.
			int next_proof_id = PROOF_ID_RANDOM.nextInt(Integer.MAX_VALUE);
			
			return  ctx.insertInto(AnneAuth.ANNE_AUTH, AnneAuth.ANNE_AUTH.AID, AnneAuth.ANNE_AUTH.MASTER_RECOVERY_HASH,
					AnneAuth.ANNE_AUTH.MASTER_RECOVERY_SALTED_PW, AnneAuth.ANNE_AUTH.ENCRYPTED_SK, AnneAuth.ANNE_AUTH.SK,
					AnneAuth.ANNE_AUTH.NONCE, AnneAuth.ANNE_AUTH.LOGINS, AnneAuth.ANNE_AUTH.CREATION_TIME,
					AnneAuth.ANNE_AUTH.LAST_TIME, AnneAuth.ANNE_AUTH.NEXT_PROOF_ID)
			
            .values(nid, mrh, mrhsp, esk, SHARED_KEY, 
                    nonce, 1, LocalDateTime.now(), LocalDateTime.now(), next_proof_id)
            .onConflictDoNothing()
            .returning()
            .fetchAny();
			
		});
		
		if(aar != null) {
			AUTHCACHE.addToAARS(nid, aar);
		}
		
		return aar;
	}
	
	
	/**
	 * Reads the NID_EVAL relation of a nid and parses its TO_S as a float, for example "0.75"
	 * gives 0.75f. It returns null for a null nid or when no relation is found. A TO_S that does
	 * not parse throws NumberFormatException.
	 */
	public static Float getEvalAsFloat(Long nid) {
		if(nid == null) {
			return null;
		}
		NarrRecord rel = getAnyRel(nid, Consts.NID_EVAL);
		if(rel == null) {
			return null;
		}
		Float eval = Float.valueOf(rel.getToS());
		return eval;
	}
	
	/**
	 * Upserts the BES row for nid inside the caller's context. On conflict, BE and all twelve BEM
	 * slots are overwritten with the new values, so a null argument clears that slot.
	 */
	public static void insertBem(DSLContext ctx,
	Long nid, Long be,
	Long b1, Long b2, Long b3, Long b4,
	Long b5, Long b6, Long b7, Long b8,
	Long b9, Long b10, Long b11, Long b12) {
	 
	 ctx.insertInto(Bes.BES, Bes.BES.NID, Bes.BES.BE,
	 Bes.BES.BEM1, Bes.BES.BEM2, Bes.BES.BEM3, Bes.BES.BEM4,
	 Bes.BES.BEM5, Bes.BES.BEM6, Bes.BES.BEM7, Bes.BES.BEM8,
	 Bes.BES.BEM9, Bes.BES.BEM10, Bes.BES.BEM11, Bes.BES.BEM12)
	 
	.values(nid, be, b1, b2, b3, b4, b5, b6, b7, b8,
	b9, b10, b11, b12)
	
	.onConflict()
	 .doUpdate()
	 .set(Bes.BES.BE, be)
	 .set(Bes.BES.BEM1, b1)
	 .set(Bes.BES.BEM2, b2)
	 .set(Bes.BES.BEM3, b3)
	 
	 .set(Bes.BES.BEM4, b4)
	 .set(Bes.BES.BEM5, b5)
	 .set(Bes.BES.BEM6, b6)
	 .set(Bes.BES.BEM7, b7)
	 
	 .set(Bes.BES.BEM8, b8)
	 .set(Bes.BES.BEM9, b9)
	 .set(Bes.BES.BEM10, b10)
	 .set(Bes.BES.BEM11, b11)
	 .set(Bes.BES.BEM12, b12)
	 .where(Bes.BES.NID.eq(nid))
	 
	.execute();
	 }
	
	/**
	 * Same upsert as insertBem, but it opens its own context, for callers that have none.
	 */
	public static void insertBem_SOLO(
	Long nid, Long be,
	Long b1, Long b2, Long b3, Long b4,
	Long b5, Long b6, Long b7, Long b8,
	Long b9, Long b10, Long b11, Long b12) {
	 
	 Db.useDSLContext(ctx -> {
	 ctx.insertInto(Bes.BES, Bes.BES.NID, Bes.BES.BE,
	 Bes.BES.BEM1, Bes.BES.BEM2, Bes.BES.BEM3, Bes.BES.BEM4,
	 Bes.BES.BEM5, Bes.BES.BEM6, Bes.BES.BEM7, Bes.BES.BEM8,
	 Bes.BES.BEM9, Bes.BES.BEM10, Bes.BES.BEM11, Bes.BES.BEM12)
	 
	.values(nid, be, b1, b2, b3, b4, b5, b6, b7, b8,
	b9, b10, b11, b12)
	
	.onConflict()
					 .doUpdate()
					 .set(Bes.BES.BE, be)
					 .set(Bes.BES.BEM1, b1)
					 .set(Bes.BES.BEM2, b2)
					 .set(Bes.BES.BEM3, b3)
					 
					 .set(Bes.BES.BEM4, b4)
					 .set(Bes.BES.BEM5, b5)
					 .set(Bes.BES.BEM6, b6)
					 .set(Bes.BES.BEM7, b7)
					 
					 .set(Bes.BES.BEM8, b8)
					 .set(Bes.BES.BEM9, b9)
					 .set(Bes.BES.BEM10, b10)
					 .set(Bes.BES.BEM11, b11)
					 .set(Bes.BES.BEM12, b12)
					 .where(Bes.BES.NID.eq(nid))
					 
					.execute();
	 
	 });
	 }
	
	
	/**
	 * Deletes the row owned by nid and also every row that holds nid in any of BEM1 to BEM12. One
	 * call can therefore remove many rows of other nids.
	 */
	public static void deleteAllBemThatReference(Long nid) {
		 
		 Db.useDSLContext(ctx -> {
		 ctx
		 .delete(Bes.BES)
		 .where(Bes.BES.NID.eq(nid)
		 .or(Bes.BES.BEM1.eq(nid))
		 .or(Bes.BES.BEM2.eq(nid))
		 .or(Bes.BES.BEM3.eq(nid))
		 .or(Bes.BES.BEM4.eq(nid))
		 .or(Bes.BES.BEM5.eq(nid))
		 .or(Bes.BES.BEM6.eq(nid))
		 .or(Bes.BES.BEM7.eq(nid))
		 
		 .or(Bes.BES.BEM8.eq(nid))
		 .or(Bes.BES.BEM9.eq(nid))
		 .or(Bes.BES.BEM10.eq(nid))
		 .or(Bes.BES.BEM11.eq(nid))
		 .or(Bes.BES.BEM12.eq(nid))
		 		 ).execute();
		
		 
		 });
		 }
	
	
	/**
	 * Returns one NARR row matching from, reln and to_a, or null. The query always requires TYPE
	 * 1, and when several rows match, fetchAny returns any one of them.
	 */
	public static NarrRecord lookupFullRelon(Long from, Long reln, byte type, Long to_a) {
		
		NarrRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.FROM_NID.eq(from))
					.and(Narr.NARR.RELN.eq(reln))
					.and(Narr.NARR.TYPE.eq((byte) 1))
					.and(Narr.NARR.TO_A.eq(to_a));
					return request.fetchAny();
					
			});
		return dbRelonRecord;
	}
	
	
	
	/**
	 * Finds the Gregorian date node owned by NID_ANNE whose TO_S equals value exactly. The match
	 * is case-sensitive, unlike the text searches below.
	 */
	public static NarrRecord lookupDate(String value) {
		
		NarrRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.TO_S.eq(value))
					.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
					.and(Narr.NARR.BE.eq(Consts.NID_DATE_GREGORIAN));
			return request.fetchAny();
		});
		
		return dbRelonRecord;
	}
	
	
	/**
	 * Looks up the RELONS row of a transaction inside the caller's context, so it can see rows
	 * that the caller's context has just written.
	 */
	public static RelonsRecord lookupRelonByTXID(DSLContext ctx, Long txid) {
		
		SelectConditionStep<RelonsRecord> request = ctx
				.selectFrom(Relons.RELONS)
				
				.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
		
		RelonsRecord dbRelonRecord = request.fetchAny();
		
		return dbRelonRecord;
	}
	
	
	/**
	 * Same lookup as above, run in its own context, and it returns null when no row exists.
	 */
	public static RelonsRecord lookupRelonByTXID(Long txid) {
		
		RelonsRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx
					.selectFrom(Relons.RELONS)
					
					.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
			
			return request.fetchAny();
		});
		
		return dbRelonRecord;
	}

	
	/**
	 * Reads from NARR rather than RELONS, and from its own context.
	 */
	public static NarrRecord lookupRelonByTXID_narr(Long txid) {
		
		NarrRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.TRANSACTION_ID.eq(txid));
			
			return request.fetchAny();
		});
		
		return dbRelonRecord;
	}
	
	
	/**
	 * NARR lookup within the caller's context.
	 */
	public static NarrRecord lookupRelonByTXID_narr(DSLContext ctx, Long txid) {
		
		SelectConditionStep<NarrRecord> request = ctx
				.selectFrom(Narr.NARR)
				
				.where(Narr.NARR.TRANSACTION_ID.eq(txid));
		
		return request.fetchAny();
	}
	
	
	/**
	 * Collects every NARR row that has the given SYS_REF_TXID, then every RELONS_PAYMENT row that
	 * has it. The two queries run in separate contexts, and the result lists the NARR rows first,
	 * followed by the converted payment rows.
	 */
	public static Collection<NarrRecord> lookupRelonBySysRefTxid_narr(Long sysreftxid) {
		
		Collection<NarrRecord> dbRelonRecords = null;
		
		dbRelonRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.SYS_REF_TXID.eq(sysreftxid));
			
			return request.fetch();
		});
		
		
		Collection<RelonsPaymentRecord> dbRelonRecords2 = null;
		
		dbRelonRecords2 = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsPaymentRecord> request = ctx
					.selectFrom(RelonsPayment.RELONS_PAYMENT)
					
					.where(RelonsPayment.RELONS_PAYMENT.SYS_REF_TXID.eq(sysreftxid));
			
			return request.fetch();
		});
		
		// payment relons are converted and appended to the narr results
		for(RelonsPaymentRecord rpr : dbRelonRecords2) {
			NarrRecord nr = PaymentRelons.narrRecordFromPaymentRecord(rpr);
			dbRelonRecords.add(nr);
		}
		
		return dbRelonRecords;
	}
	
	
	
	/**
	 * Two-step search. Commas are removed from text first, so "1,000" matches "1000". Any ANBLS
	 * string that contains the text, ignoring case, contributes its nid. NARR rows from those nids
	 * at or above height are then returned. If nothing matches in the first step, the method
	 * returns null rather than an empty collection.
	 */
	public static Collection<NarrRecord> getTextMatch(String text, List<Long> wvs, List<Long> bes, Integer height) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getTextMatch");
		return null;
	}
	
	// A final copy is needed because nids is reassigned and so cannot be captured by the lambda.
	final Collection<Long> nids2 = nids;

	Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
		
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.HEIGHT.greaterOrEqual(height)));
			// Null and empty lists both mean the filter is not applied. The step that and()
			// returns is not kept; the condition reaches the query because the same request object
			// is fetched below.
			if(wvs != null) {
			if(wvs.size() > 0) {
				request.and(Narr.NARR.OWNED_BY.in(wvs));
			}
			}
			if(bes != null) {
				if(bes.size() > 0) {
					request.and(Narr.NARR.BE.in(bes));
				}
			}
			return request.fetch();
});
	
	endTime(startTime, test3.size(), "getTextMatch");
	
		return test3;
		}
	
	
	
	/**
	 * Same as getTextMatch but without the BE filter; only owner and height narrow the NARR rows.
	 * Its timing is logged under the name getTextMatch.
	 */
	public static Collection<NarrRecord> getTextWithContext(String text, List<Long> wvs, Integer height) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getTextMatch");
		return null;
	}
	
	final Collection<Long> nids2 = nids;
	
	
	
	Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {

	SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.HEIGHT.greaterOrEqual(height)));
	if(wvs != null) {
	if(wvs.size() > 0) {
	request.and(Narr.NARR.OWNED_BY.in(wvs));
	}
	}
	
	return request.fetch();
	});
	
	endTime(startTime, test3.size(), "getTextMatch");
	
	return test3;
	}
	
	
	
	/**
	 * With bEXACT false, ANBLS strings containing the text are matched; with it true, only strings
	 * equal to it, ignoring case. In both cases only NARR rows owned by NID_ANNE are returned, and
	 * null when no string matches. bEXACT must not be null, since unboxing it would throw.
	 */
	public static Collection<NarrRecord> getNakedText(String text, Integer height, Boolean bEXACT) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		if(!bEXACT) {
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getNakedText");
		return null;
	}
	
	
	final Collection<Long> nids2 = nids;
	System.out.println(nids2.size() +" nids for non-exact naked text search:"+ text);	
	
	Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {

	SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE)));
	
	return request.fetch();
	});
	
	endTime(startTime, test3.size(), "getNakedText");
	
		return test3;
	} else {
		nids = Db.useDSLContext(ctx -> {
		    return ctx.select(Anbls.ANBLS.NID)
		        .from(Anbls.ANBLS)
		        .where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(text2))
		        .fetch()
		        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		
		if(nids == null || nids.size() == 0) {
				endTime(startTime, 0, "getNakedText");
				return null;
		}
	
		
		final Collection<Long> nids2 = nids;
		System.out.println(nids2.size() +" nids for exact naked text search:"+ text);
		Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
			
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE)));
					
					return request.fetch();
		});
		
		endTime(startTime, test3.size(), "getNakedText");
		
		return test3;
		
	}
		}
	
	
	
	
	/**
	 * Same two modes as getNakedText, but the owner filter comes from WVS, and an empty WVS
	 * returns rows from all owners. WVS must not be null, because size() is called on it directly.
	 */
	public static Collection<NarrRecord> getNakedTextWV(String text,
			ArrayList<Long> WVS, 
			Integer height, Boolean bEXACT) {

long startTime = System.nanoTime();

String text2 = text.replaceAll(",", "");

Collection<Long> nids = null;

if(!bEXACT) {

nids = Db.useDSLContext(ctx -> {
return ctx.select(Anbls.ANBLS.NID)
.from(Anbls.ANBLS)
.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
.fetch()
.map(record -> record.get(Anbls.ANBLS.NID, Long.class));
});

if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getNakedText");
		return null;
}


final Collection<Long> nids2 = nids;
System.out.println(nids2.size() +" nids for non-exact naked text search:"+ text);

Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {

SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)

.where(Narr.NARR.FROM_NID.in(nids2));

if(WVS.size() > 0) {
	request.and(Narr.NARR.OWNED_BY.in(WVS));
	}

return request.fetch();
});

endTime(startTime, test3.size(), "getNakedText");

	return test3;
} else {
	nids = Db.useDSLContext(ctx -> {
	    return ctx.select(Anbls.ANBLS.NID)
	        .from(Anbls.ANBLS)
	        .where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(text2)) 
	        .fetch()
	        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
	});
	
	if(nids == null || nids.size() == 0) {
			endTime(startTime, 0, "getNakedText");
			return null;
	}

	
	final Collection<Long> nids2 = nids;
	System.out.println(nids2.size() +" nids for exact naked text search:"+ text);
	Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
		
		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.FROM_NID.in(nids2));
				
				if(WVS.size() > 0) {
					request.and(Narr.NARR.OWNED_BY.in(WVS));
					}
				
		return request.fetch();
	});
	
	endTime(startTime, test3.size(), "getNakedText");
	
	return test3;
	
}
	}
	
	/**
	 * Searches like getTextMatch but keeps only rows whose BE is one of the ten identity kinds
	 * listed below, with no owner filter.
	 */
	public static Collection<NarrRecord> getIdentity(String text, Integer height) {
		
		long startTime = System.nanoTime();
		
		ArrayList<Long> bes = new ArrayList<Long>();
		bes.add(Consts.NID_IDENTITY);
		bes.add(Consts.NID_ID_MINER);
		bes.add(Consts.NID_ID_ANNODE);
		bes.add(Consts.NID_ID_APP);
		bes.add(Consts.NID_ID_CORP);
		bes.add(Consts.NID_ID_GOV_BODY);
		bes.add(Consts.NID_ID_INDIV);
		bes.add(Consts.NID_ID_ORACLE);
		bes.add(Consts.NID_ID_PGP);
		bes.add(Consts.NID_ID_EI);
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getIdentity");
		return null;
	}
	
	final Collection<Long> nids2 = nids;


	Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
		
		SelectConditionStep<NarrRecord> request = ctx
				.selectFrom(Narr.NARR)
				.where(Narr.NARR.HEIGHT.greaterOrEqual(height)
				.and(Narr.NARR.FROM_NID.in(nids2)));
				
		request.and(Narr.NARR.BE.in(bes));
		
		return request.fetch();
});
	
		endTime(startTime, test3.size(), "getIdentity");
	
		return test3;
		}
	
	
	
	/**
	 * Person search: NARR rows at or above height, owned by NID_ANNE, with BE equal to NID_PERSON,
	 * from nids whose ANBLS string contains the text.
	 */
	public static Collection<NarrRecord> getPerson(String text, Integer height) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getPerson");
		return null;
	}
	
	final Collection<Long> nids2 = nids;

	
	Collection<NarrRecord> test3 = Db.useDSLContext(ctx -> {
		
		SelectConditionStep<NarrRecord> request = ctx
				.selectFrom(Narr.NARR)
				.where(Narr.NARR.HEIGHT.greaterOrEqual(height)
				.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				.and(Narr.NARR.FROM_NID.in(nids2)));
				
		request.and(Narr.NARR.BE.eq(Consts.NID_PERSON));
		
		return request.fetch();
});
	
	endTime(startTime, test3.size(), "getPerson");
	
		return test3;
		}
	
	
	
	
	/**
	 * Returns up to max_results NARR rows of TYPE 1 with a BE in bes, from roughly the last 2000
	 * heights.
	 */
	public static Collection<NarrRecord> getRecents(List<Long> bes, Integer height, Integer max_results) {
		
		long startTime = System.nanoTime();
		
		// The window is clamped at zero. At height 5000 the lower bound is 3000, and at height
		// 1500 it is 0 rather than -500.
		int height_limit =  Math.max(0 ,height - 2000);
		
		Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.TYPE.eq((byte) 1)
							.and(Narr.NARR.BE.in(bes))
							.and(Narr.NARR.HEIGHT.greaterOrEqual(height_limit)));
			// There is no ORDER BY, so when more than max_results rows match, which rows are
			// returned is up to the database.
			return request.limit(max_results).fetch();
		});
			
	endTime(startTime, dbRecords.size(), "getRecents height step");
			return dbRecords;
	
	}
	
		
}
