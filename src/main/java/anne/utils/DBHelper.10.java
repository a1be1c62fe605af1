/*
 * Wraps the jOOQ reads and inserts behind relons, relon payments, NARR strings and blobs, plus
 * ownership and identity checks built on getNeuron lookups. Overloads without a DSLContext open
 * their own through Db.useDSLContext; overloads taking one run on the caller's context, so a
 * caller already holding a context can reuse it. Preload inserts share state in
 * NetworkParametersAnneBase's inceptionHelper: addIfNew(txid) drops transaction ids it has already
 * seen, and uptickRelons keeps a running relon count. Manual inserts skip that filter, stamp a
 * height, and may swap a short indexable string for an anbl id from makeOrGetUniqueAmblStrID
 * before the row is written.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Blobs;
import anne.db.tables.Narr;
import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import brs.db.sql.Db;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBHelper {

	private static final Logger logger = LoggerFactory.getLogger(DBHelper.class);
	
	/**
	 * Returns payments sent from nid at heights strictly above height, paged by limit and offset;
	 * a payment at exactly height is left out. No ORDER BY is given, so which rows land on a given
	 * page is up to the database.
	 */
	public static Collection<RelonsPaymentRecord> getAllPayments(Long nid, int height, int limit, int offset) {
		Collection<RelonsPaymentRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx -> {
			return ctx.selectFrom(RelonsPayment.RELONS_PAYMENT)
				.where(RelonsPayment.RELONS_PAYMENT.FROM_NID.eq(nid).and(RelonsPayment.RELONS_PAYMENT.HEIGHT.gt(height)))
				.limit(limit).offset(offset).fetch();
		});
		return dbRecords;
	}
	
	/**
	 * Returns every payment whose TRANSACTION_ID appears in txids, in one IN query, with no
	 * paging.
	 */
	public static Collection<RelonsPaymentRecord> getAllPaymentsByTXID(List<Long> txids) {
		Collection<RelonsPaymentRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsPaymentRecord> request = ctx
					.selectFrom(RelonsPayment.RELONS_PAYMENT)
					.where(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID.in(txids));
			return request.fetch();
		});
		return dbRecords;
	}
	
	  
    /**
     * An id counts as active only if AUTHCACHE holds a record for it and its last time is no
     * earlier than four days before now. For example, with now at noon on day 10 the cutoff is
     * noon on day 6, so a last time of 11:00 on day 6 gives false and 13:00 gives true.
     */
    public static Boolean isActiveAAuth(Long aid){
		LocalDateTime ldt = LocalDateTime.now();
		ldt = ldt.minusDays(4L);
		
		AnneAuthRecord aar = AUTHCACHE.getUser(aid);
		if (aar == null) {
			return false;
		}
		if (aar.getLastTime().isBefore(ldt)) {
			return false;
		}
		return true;
	}
    
	/**
	 * Answers through getNeuron, exactly as the one-argument overload does.
	 */
	public static Boolean nidExists(DSLContext ctx, final Long nid) {
		NeuronsRecord dbRecord = null;
	    dbRecord = getNeuron(nid);
	    if (dbRecord == null) {
	    	return false;
	    }
	    return true;
	}

	public static Boolean nidExists(final Long nid) {
		NeuronsRecord nr = getNeuron(nid);
		if (nr != null) {
			return true;
		}
		return false;
	}
    
	/**
	 * An owner that Consts.isANNE accepts matches any child owned by a member of Consts.master;
	 * any other owner must equal the child's OWNED_BY exactly. A missing neuron or a null owner
	 * always gives false.
	 */
	public static Boolean auditOwns(final Long childFrom, final Long owner, final String debugFromWhere) {
		if (Consts.isANNE(owner)) {
			NeuronsRecord NR = getNeuron(childFrom);
			if (NR != null
					&& NR.getOwnedBy() != null
					&& Consts.master.contains(NR.getOwnedBy())) {
				return true;
			}
		} else  {
			NeuronsRecord NR = getNeuron(childFrom);
			if (NR != null
					&& NR.getOwnedBy() != null
					&& owner.equals(NR.getOwnedBy())) {
				return true;
			}		
		}
		return false;
	}
	
	/**
	 * True when the neuron's parent (its BE value) is one that Consts.IsIdentity_class accepts; a
	 * nid with no neuron or no parent gives false.
	 */
	public static Boolean isAnneIdentity(Long nid) {
    	Long parent_of_from = getParentNid(nid);
    	if (parent_of_from != null && Consts.IsIdentity_class(parent_of_from)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns the BE column of the neuron record, or null when getNeuron finds no record.
     */
    public static Long getParentNid(final Long nid) {
    	NeuronsRecord dbRecord = null;
    	dbRecord = getNeuron(nid);
    	if (dbRecord == null) {
    		return null;
    	} 
    	return dbRecord.getBe();
    }
  
	/**
	 * Finds a name relon (TYPE 1, RELN Consts.NID_NAME) from nid, leaving out the row written by
	 * not_txid so that a transaction can be checked against names other than its own.
	 */
	public static String getActiveName(DSLContext ctx, final Long nid, final Long not_txid) {
		SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
				.where(Relons.RELONS.FROM_NID.eq(nid))
				.and(Relons.RELONS.TYPE.eq((byte)1))
				.and(Relons.RELONS.TRANSACTION_ID.notEqual(not_txid))
				.and(Relons.RELONS.RELN.eq(Consts.NID_NAME));
		// fetchAny takes an arbitrary row when several match; an empty string, not null, means no
		// name was found.
		RelonsRecord dbRecord = request.fetchAny();
		if (dbRecord == null) return "";
		return dbRecord.getValue(Relons.RELONS.TO_S);
	}
	
	/**
	 * Looks for a NARR row holding the same string for nid that came from a transaction other than
	 * not_txid, and returns its anbl id, or null when there is none.
	 */
	public static Long  getAnblidIfActiveToS(DSLContext ctx, final Long nid, final Long not_txid, final String to_s) {

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.FROM_NID.eq(nid))
				.and(Narr.NARR.TRANSACTION_ID.notEqual(not_txid))
				.and(Narr.NARR.TO_S.eq(to_s));
		NarrRecord dbRecord = request.fetchAny();
		if (dbRecord != null) {
			return dbRecord.getAnblId();
		}
		return null;
	}

	/**
	 * True once at least one relon from Consts.NID_ANNE exists in RELONS.
	 */
	public static Boolean relonsHaveRecords() {
		
		RelonsRecord dbRecord = null;
		dbRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE));
		return (RelonsRecord) request.fetchAny();
		});
		if (dbRecord != null) return true;
		return false;
	}

	/**
	 * Writes a TYPE 1, TO_TYPE 1 relon pointing at parent with height 0.
	 */
	public static void insertBeParentRelonPreload(Long txid, Long from_nid, Long reln, Long parent) {
		// addIfNew must come first: a txid it has already seen returns at once, so the relon
		// counter is raised only for transactions that reach the insert.
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		// This insert has no conflict clause, so a matching key already in the table is not
		// skipped here; only the addIfNew check filters repeats.
		Db.useDSLContext(ctx -> {
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, (byte)1, reln, (byte)1, parent, null, 0)
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeParentRelonPreload) txid {} rez:" + result, txid);
		});
	}
	
	/**
	 * Same row as the overload above, run on the caller's context, with onConflictDoNothing so an
	 * existing row leaves the insert with no effect.
	 */
	public static void insertBeParentRelonPreload(DSLContext ctx, Long txid, Long from_nid, Long reln, Long parent) {
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
	    	  	.values(txid, from_nid, (byte)1, reln, (byte)1, parent, null, 0)
	    	  	.onConflictDoNothing()
		    	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeParentRelonPreload) txid {} rez:" + result, txid);
	}
	
	/**
	 * Writes the same TYPE 1 parent relon as the preload overloads, with the same addIfNew filter
	 * and no conflict clause.
	 */
	public static void insertBeParentRelonUserGenesis(Long txid, Long from_nid, Long reln, Long parent) {
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		Db.useDSLContext(ctx -> {
			int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, (byte)1, reln, (byte)1, parent, null, 0)
			  	.execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeParentRelonUserGenesis) txid {} rez:" + result, txid);
		});
	}
	
	/**
	 * Resolves the anbl id for to_s and writes a name relon (RELN Consts.NID_NAME, TO_TYPE 7) that
	 * keeps both the id in TO_A and the text in TO_S.
	 */
	public static Long insertBeNameRelonPreload(DSLContext ctx, Long txid, Long from_nid, final String to_s) {
		
		// The counter is raised before the addIfNew check, so a txid seen before still advances
		// it.
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		Long toA = null;
		// A null or empty to_s leaves toA null, and no anbl lookup is made.
		if (to_s != null && to_s.length() > 0) {
			// The inceptionHelper cache is checked first; only on a miss is
			// makeOrGetUniqueAmblStrID called with type 1, and its result is stored so the next
			// preload of the same string needs no database call.
			toA = NetworkParametersAnneBase.getInstance().inceptionHelper.getAnblByString(to_s);
			if (toA == null) {
				toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, (byte)(1));
				NetworkParametersAnneBase.getInstance().inceptionHelper.addAnbl(to_s, toA);
			}
		}
		
		// The id is returned even when the txid was already seen, so callers always get the anbl
		// id for the string.
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return toA; 

		int result = ctx.insertInto(Relons.RELONS,
		Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, (byte)1, Consts.NID_NAME, (byte)7, toA, to_s, 0)
			  	.onConflictDoNothing()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeNameRelonPreload) txid {} rez:" + result, txid);

		return  toA;
	}

	/**
	 * Here uptickRelons runs before addIfNew, so a repeated txid still advances the counter,
	 * unlike the DSLContext overload below.
	 */
	public static void insertStandardRelonPreload(Long txid, Long from_nid, Byte type, Long reln, Long to_a) {
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		
		Db.useDSLContext(ctx -> {
			int result = ctx.insertInto(Relons.RELONS,
					Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
				  .values(txid, from_nid, type, reln, (byte)1, to_a, null, 0)
				  .onDuplicateKeyIgnore()
				  .execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
		});
	}
	
	/**
	 * Writes a TO_TYPE 1 relon to to_a at height 0; onDuplicateKeyIgnore turns a key clash into a
	 * no-op.
	 */
	public static void insertStandardRelonPreload(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Long to_a) {
		
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, type, reln, (byte)1, to_a, null, 0)
			  	.onDuplicateKeyIgnore()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
	}
	
	/**
	 * Same as the standard preload, with flathexint also stored in FLATHEXINT.
	 */
	public static void insertStandardRelonPreloadWithFHI(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Long to_a, int flathexint) {
		
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT, Relons.RELONS.FLATHEXINT)
			  	.values(txid, from_nid, type, reln, (byte)1, to_a, null, 0, flathexint)
			  	.onDuplicateKeyIgnore()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
	}
	
	/**
	 * Standard preload that also records sys_ref_txid in SYS_REF_TXID.
	 */
	public static void insertStandardRelonPreload(Long txid, Long from_nid, Byte type, Long reln, Long to_a, Long sys_ref_txid) {

		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		Db.useDSLContext(ctx -> {
			int result = ctx.insertInto(Relons.RELONS,
					Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HEIGHT)
				  .values(txid, from_nid, type, reln, (byte)1, to_a, null, sys_ref_txid, 0)
				  .onDuplicateKeyIgnore()
				  .execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
		});
	}
	
	/**
	 * Standard preload on the caller's context, also storing sys_ref_txid.
	 */
	public static void insertStandardRelonPreload(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Long to_a, Long sys_ref_txid) {
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);

		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, type, reln, (byte)1, to_a, null, sys_ref_txid, 0)
			  	.onDuplicateKeyIgnore()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
	}
	
	
	/**
	 * Inserts a relon at the current chain height with no addIfNew filtering; the caller's to_a is
	 * kept unless the string qualifies for an anbl id.
	 */
	public static void insertManualStandardRelon(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s) {
		Integer h = ANNE.getBlockchain().getHeight();
		Long toA = to_a;
		
		// The string gets an anbl id only if anblable agrees, to_type is below 31,
		// Consts.isAnblIndexable accepts it, and it has 1 to 63 characters; for example to_type 1
		// never qualifies, and a 64-character string keeps the caller's to_a.
		if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0  && Consts.isAnblIndexable(to_type) && to_s.length() <= 63) {
			toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
		}
		
		ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, type, reln, to_type, toA, to_s, h)
			  	.onConflictDoNothing()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertManualStandardRelon) txid {}" ,  txid);
	}
	
	/**
	 * Same logic as the overload above, in its own context.
	 */
	public static void insertManualStandardRelon(Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s) {
		// The height is read once, before the context opens, and that value is stored in the row.
		Integer h = ANNE.getBlockchain().getHeight();
		
		Db.useDSLContext(ctx -> {
			
			Long toA = to_a;
			
			if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0  && Consts.isAnblIndexable(to_type) && to_s.length() <= 63) {
				toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
			}
			
			ctx.insertInto(Relons.RELONS,
					Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
				  	.values(txid, from_nid, type, reln, to_type, toA, to_s, h)
				  	.onConflictDoNothing()
				  	.execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertManualStandardRelon) txid {}" ,  txid);
		});
	}

	/**
	 * Add an entry in BLOBS for a string 
	 * @return blob_id
	 */
	public static int  insertBlob(DSLContext ctx, String blob) {
		// Inserts only BLOB_DATA; the id column is left to the database to generate.
		int result = ctx.insertInto(Blobs.BLOBS,  Blobs.BLOBS.BLOB_DATA)
			  .values(blob)
			  .execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("*insertManualStandardRelon*) blob {} rez:" + result,  blob);
		// lastID reads the id generated by the last insert on this context, so it must follow the
		// insert above with no other insert between them.
		return ctx.lastID().intValue();
	}

	
	/**
	 * Returns false when to_type is 1 or 3, or type is 0 or 7; for example type 2 with to_type 5
	 * gives true, while type 7 with to_type 5 gives false.
	 */
	public static Boolean anblable(Byte type, Byte to_type) {
		if (to_type == 1 || to_type == 3) {
			return false;
		}
		if (type == 0 || type == 7) {
			return false;
		}
		return true;
	}
	
	/**
	 * Inserts a relon with RORIGIN 2, taking its height, sponsor, sysRefTxid and flathexint from
	 * the caller rather than from the chain.
	 */
	public static void insertManualCollabApproveRelon_at_VALIDATE(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Integer LastupdateHeight, Long relon_sponsor, Long sysRefTxid, Integer flathexint) {
		Long toA = to_a;
		
		// Unlike the manual inserts, indexability here only rules out to_type 8 and does not ask
		// Consts.isAnblIndexable; the other conditions are the same.
		if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0  && to_type != 8 && to_s.length() <= 63) {
			toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
		}
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.SYS_REF_TXID, Relons.RELONS.RORIGIN, Relons.RELONS.FLATHEXINT)
			  	.values(txid, from_nid, type, reln, to_type, toA, to_s, LastupdateHeight, relon_sponsor, sysRefTxid, (byte)2, flathexint)
			  	.onConflictDoNothing()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertManualC0llabApproveRelon_at_VALIDATE) txid {} rez:" + result,  txid);	
	}
 
    /**
     * Returns OWNED_BY from getNeuron, or null when there is no neuron; the same lookup as the
     * one-argument overload.
     */
    public static Long getOwner(DSLContext ctx, final Long nid) {
		NeuronsRecord dbRelonRecord = null;
		dbRelonRecord = getNeuron(nid);
	    if (dbRelonRecord != null) {
	    	return dbRelonRecord.getOwnedBy();
	    } 
	    return null;
	}
	
	public static Long getOwner(final Long nid) {
		NeuronsRecord dbRelonRecord = null;
        dbRelonRecord = getNeuron(nid);
        if (dbRelonRecord != null) {
        	return dbRelonRecord.getOwnedBy();
        }
        return null;
	}
  
	/**
	 * Matches an existing relon on from_nid, type, reln and to_type, plus the target: TO_A when
	 * to_type is 1, TO_S otherwise.
	 */
	public static Boolean isDupeRelon(byte type, long from_nid, long reln, byte to_type, String to) {
		
		if (to_type == 1) {
			
			// For to_type 1 the target string is parsed into a signed long by
			// Conversions.getSignedLong and compared with TO_A.
			Long to_a = Conversions.getSignedLong(to);

			RelonsRecord dbRelonRecord = null;
			dbRelonRecord = Db.useDSLContext(ctx -> {
				SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid)
							.and(Relons.RELONS.TYPE.eq(type))
							.and(Relons.RELONS.RELN.eq(reln))
							.and(Relons.RELONS.TO_TYPE.eq(to_type))
							.and(Relons.RELONS.TO_A.eq(to_a))
					);
				// fetchOne throws in jOOQ when more than one row matches, so this check expects at
				// most one relon per key.
				return (RelonsRecord) request.fetchOne();
			});
			
			if (dbRelonRecord != null) {
				return true;  
			} 
			return false;
		} else {
			
			RelonsRecord dbRelonRecord = null;
			dbRelonRecord = Db.useDSLContext(ctx -> {
				SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid)
							.and(Relons.RELONS.TYPE.eq(type))
							.and(Relons.RELONS.RELN.eq(reln))
							.and(Relons.RELONS.TO_TYPE.eq(to_type))
							.and(Relons.RELONS.TO_S.eq(to))
					);
				return (RelonsRecord) request.fetchOne();
			});
			if (dbRelonRecord != null) {
				return true;  
			} 
			return false;
		}
	}
    
    /**
     * Finds a NARR row that Consts.NID_ANNE owns, with RELN Consts.NID_FILE_FINGERPRINT and TO_S
     * equal to finger, and returns its FROM_NID; returns null when none matches, and an arbitrary
     * one when several do.
     */
    public static Long getFileNidByFinger(String finger) {
    	NarrRecord rel = Db.useDSLContext(ctx -> {
    		return (NarrRecord) ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.RELN.eq(Consts.NID_FILE_FINGERPRINT))
				.and(Narr.NARR.TO_S.eq(finger))
				.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				.fetchAny();
    	});
    	if (rel == null) return null;
    	return rel.getFromNid();
    }
}
