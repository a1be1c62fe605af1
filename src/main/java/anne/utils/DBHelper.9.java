/*
 * Wraps the jOOQ queries and updates this program runs against the NARR view, the relon tables and
 * the auth table, so callers pass plain ids, heights and type codes instead of building SQL. Read
 * methods filter NARR rows by target, relation, owner, type and a minimum block height, and return
 * jOOQ result collections, some of them paged by limit and offset. Write methods stamp relon rows
 * with the current chain height taken from ANNE.getBlockchain(), and updateSYREFTXID also
 * refreshes RELONCACHE with the updated row. Most operations come in pairs: one runs on a
 * DSLContext the caller already holds, the other obtains one through Db.useDSLContext.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.AnneAuth;
import anne.db.tables.Bes;
import anne.db.tables.Narr;
import anne.db.tables.Relons;
import anne.db.tables.RelonsAwareness;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import brs.db.sql.Db;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static query helpers; its only field is the logger that deleteBEMRecords
 * writes to.
 */
public class DBHelper {

    private static final Logger logger = LoggerFactory.getLogger(DBHelper.class);
    
    // BULK QUERIES /////////////
    public static Collection<NarrRecord> getFromsWithMatchingReln(List<Long> froms, Long reln_nid, Long reln_to_a_nid) {
        // Selects NARR rows whose FROM_NID is in froms and whose RELN and TO_A both equal the
        // given pair. An empty result is turned into null rather than an empty collection, so
        // callers must check for null. For froms [5, 6] with reln 3 and to_a 9, only rows 5→3→9 or
        // 6→3→9 come back, or null if neither exists.
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(reln_to_a_nid))
               .and(Narr.NARR.RELN.eq(reln_nid))
               .and(Narr.NARR.FROM_NID.in(froms));
            return request.fetch();
        });
        // This check covers both a null returned by Db.useDSLContext and an empty fetch.
        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }
        return null;
    }

    /**
     * Looks up rows with the given BE and OWNED_BY whose TEXT matches name without regard to case,
     * so "Foo" and "foo" count as the same. It returns null rather than an empty collection when
     * nothing matches.
     */
    public static Collection<NarrRecord> getNarrsByTextParentOwnerExists(Long be, String name, Long owner) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TEXT.equalIgnoreCase(name))
               .and(Narr.NARR.BE.eq(be))
               .and(Narr.NARR.OWNED_BY.eq(owner));
            return request.fetch();
        });
        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }
        return null;
    }

    /**
     * Unlike the method above, TEXT is compared with exact case here. The relation filter is
     * all-or-nothing: RELN and TO_A are added only when both reln_nid and reln_to_a are non-null.
     * Passing only one of them falls back to a plain text, parent and owner match.
     */
    public static Collection<NarrRecord> getNarrsByTextParentOwnerAndRelon(Long be, String name, Long owner, Long reln_nid, Long reln_to_a) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TEXT.eq(name))
               .and(Narr.NARR.BE.eq(be))
               .and(Narr.NARR.OWNED_BY.eq(owner));
            // These conditions are chained onto the same request that is fetched below.
            if (reln_nid != null && reln_to_a != null) {
                request.and(Narr.NARR.RELN.eq(reln_nid))
                   .and(Narr.NARR.TO_A.eq(reln_to_a));
            }
            return request.fetch();
        });
        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }
        return null;
    }

    /**
     * Returns NARR rows that start from any of the given nids, sit at or above height, and have a
     * TYPE in types. Unlike the lookups above, an empty result is returned as is, not as null.
     */
    public static Collection<NarrRecord> getBasicsFromLegitSl1cs(ArrayList<Long> froms, int height, Byte[] types){

        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.FROM_NID.in(froms))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
               .and(Narr.NARR.TYPE.in(types));
            return request.fetch();
        });
    }

    /**
     * Finds incoming rows that point at to_nid through relation reln, with TYPE in types, at or
     * above height. The owner filter wv and the parent filter be apply only when non-null, so null
     * means any owner or any parent.
     */
    public static Collection<NarrRecord> chaseInsWithRelnGWV(Long to_nid, Long reln, List<Long> wv, Byte[] types, Byte[] chase_types, Long be, int height){
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(to_nid))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            if (wv != null) {
                request.and(Narr.NARR.OWNED_BY.in(wv));
            }
            if (be != null) {
                request.and(Narr.NARR.BE.eq(be));
            }
            request.and(Narr.NARR.RELN.eq(reln))
               .and(Narr.NARR.TYPE.in(types));
               
            return request.fetch();
        });
    }

    /**
     * Collects type 4 rows pointing at to_nid whose relation is any of relns, at or above height.
     * queryForIns below excludes exactly this type, so between them the two split incoming rows by
     * type.
     */
    public static Collection<NarrRecord> chaseSpecificAwarenesses(Long to_nid, List<Long> relns, int height) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(to_nid))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
               .and(Narr.NARR.RELN.in(relns))
               .and(Narr.NARR.TYPE.eq((byte) 4));
            return request.fetch();
        });
    }

    /**
     * Returns at most 1000 rows of the given type that use relation reln toward the numeric target
     * toA, at or above height.
     */
    public static Collection<NarrRecord> queryForInsWithRelnToA(byte type, Long reln, Long toA, int height, int offset) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.RELN.eq(reln))
               .and(Narr.NARR.TO_A.eq(toA))
               .and(Narr.NARR.TYPE.eq(type))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.limit(1000).offset(0).fetch();
        });
    }

    /**
     * Pages through all incoming rows to toA at or above height, except type 4. For example, limit
     * 50 with offset 100 returns the third page of 50.
     */
    public static Collection<NarrRecord> queryForIns(Long toA, int height, int limit, int offset) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(toA))
               .and(Narr.NARR.TYPE.notEqual((byte) 4))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.limit(limit).offset(offset).fetch();
        });
    }

    /**
     * Does the same lookup as queryForInsWithRelnToA but matches on the string target TO_S, again
     * capped at 1000 rows.
     */
    public static Collection<NarrRecord> queryForInsWithRelnToS(byte type, Long reln, String toS, int height, int offset){
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.RELN.eq(reln))
               .and(Narr.NARR.TO_S.eq(toS))
               .and(Narr.NARR.TYPE.eq(type))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.limit(1000).offset(0).fetch();
        });
    }

    /**
     * Finds type 1 rows whose numeric target (TO_TYPE 1) is one of ids, paged by limit and offset;
     * no height bound applies here.
     */
    public static Collection<NarrRecord> getInstChildrenOf(ArrayList<Long> ids, int limit, int offset) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_TYPE.eq((byte) 1))
               .and(Narr.NARR.TO_A.in(ids))
               .and(Narr.NARR.TYPE.eq((byte) 1));
            return request.limit(limit).offset(offset).fetch();
        });
    }

    /**
     * The condition groups as height AND (RELN in relns OR (TO_TYPE 1 AND RELN equals
     * Consts.NID_IS AND TO_A in relns)). For relns [10, 20] at height 500, it returns rows at
     * height 500 or above that either use 10 or 20 as their relation, or are NID_IS rows whose
     * target is 10 or 20. It runs on the caller's DSLContext.
     */
    public static Collection<NarrRecord> getRelnsOrTos(DSLContext ctx, List<Long> relns, int height, int limit, int offset) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
           .where(Narr.NARR.HEIGHT.greaterOrEqual(height)
            .and(Narr.NARR.RELN.in(relns)
              .or(Narr.NARR.TO_TYPE.eq((byte) 1)
              .and(Narr.NARR.RELN.eq(Consts.NID_IS))
              .and(Narr.NARR.TO_A.in(relns)))));
        return request.limit(limit).offset(offset).fetch();
    }

    /**
     * Returns incoming rows to nid at or above height with TYPE in types, restricted to owners in
     * adopt when adopt is non-null. The row count is bounded by Consts.INS_LIMIT.
     */
    public static Collection<NarrRecord> chaseInsGWV(Long nid, List<Long> adopt, Byte[] types, Byte[] chase_types, int height) {
        return Db.useDSLContext(ctx -> {
	
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(nid))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            if (adopt != null) {
                request.and(Narr.NARR.OWNED_BY.in(adopt));
            }
            request.and(Narr.NARR.TYPE.in(types))
               .limit(Consts.INS_LIMIT);
            return request.fetch();
        });
    }

    // RELON TYPE AGNOSTIC QUERIES ////
    public static void updateSysRefTxid(DSLContext ctx, long txid_of_relon, long sys_ref_txid) {
        // Overwrites SYS_REF_TXID on the relon with the given transaction id. Unlike the edit
        // methods below, it leaves HEIGHT alone and matches any RORIGIN.
        ctx.update(Relons.RELONS)
            .set(Relons.RELONS.SYS_REF_TXID, sys_ref_txid)
            .where(Relons.RELONS.TRANSACTION_ID.eq(txid_of_relon))
            .execute();
    }

    /**
     * Sets HEIGHT on the relon row of txid to an explicit value rather than the current chain
     * height. The overload below does the same through Db.useDSLContext.
     */
    public static void updateBlockHeight(DSLContext ctx, long txid, int height) {
        ctx.update(Relons.RELONS)
            .set(Relons.RELONS.HEIGHT, height)
            .where(Relons.RELONS.TRANSACTION_ID.eq(txid))
            .execute();
    }

    public static void updateBlockHeight(long txid, int height) {
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.HEIGHT, height)
                .where(Relons.RELONS.TRANSACTION_ID.eq(txid))
                .execute();
        });
    }

    // ANNODE RELONS ////
    public static void editAnnodeRelonToA(DSLContext ctx, Long txid, Long to_a) {
        // The height is read before the update, so the row records the chain height at the time of
        // the edit. The RORIGIN 0 condition limits every editAnnode* method to rows with that
        // origin. A txid whose row has another RORIGIN is left untouched, and the update changes
        // zero rows without error.
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    /**
     * Works like editAnnodeRelonToA but rewrites the string target TO_S.
     */
    public static void editAnnodeRelonToS(DSLContext ctx, Long txid, String to_s) {
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_S, to_s)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    public static void editAnnodeRelonToS(Long txid, String to_s) {
        // Height is read outside the lambda, so its value is fixed before Db.useDSLContext runs
        // the update.
        Integer height = ANNE.getBlockchain().getHeight();
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_S, to_s)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
        });
    }

    /**
     * Rewrites the numeric target and SYS_REF_TXID in one statement, so both change under the same
     * HEIGHT stamp.
     */
    public static void editAnnodeRelonToAPopSRTXID(DSLContext ctx, Long txid, Long to_a, Long sysRefTxid) {
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    public static void editAnnodeRelonToAPopSRTXID(Long txid, Long to_a, Long sysRefTxid) {
        Integer height = ANNE.getBlockchain().getHeight();
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
        });
    }

    // Delegation pass
    public static void editAnnodeRelonForDelegationPass(DSLContext ctx, Long txid, Long oldSysRefTxid, Long reln, Long to_a, Long sysRefTxid) {
        // Writes TO_A, SYS_REF_TXID and HEIGHT on the RORIGIN 0 row of txid. The row is matched by
        // txid and origin only.
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    public static void editAnnodeRelonForDelegationPass(Long txid, Long oldSysRefTxid, Long reln, Long to_a, Long sysRefTxid) {
        Integer height = ANNE.getBlockchain().getHeight();
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
        });
    }

    /**
     * Matches on both transaction id and FROM_NID, so a txid paired with the wrong sender changes
     * nothing. The RETURNING clause hands back the updated row. Only when a row came back is it
     * stored in RELONCACHE under relon_txid with the given transaction type and subtype, which
     * keeps the cache in step with the table.
     */
    public static void updateSYREFTXID(DSLContext ctx, Long relon_txid, Long from_nid, Long sysRefTxid, byte TXTYPE, byte TXSUBTYPE) {
        Integer height = ANNE.getBlockchain().getHeight();

            RelonsRecord rr = (RelonsRecord) ctx.update(Relons.RELONS)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(relon_txid).and(Relons.RELONS.FROM_NID.eq(from_nid))
                )
                .returning()
                .fetchAny();
            // A null rr means no row matched, so the cache is left as it was.
            if (rr != null) {
                RELONCACHE.addToRELS(relon_txid, rr, TXTYPE, TXSUBTYPE);
            }
    }

    /**
     * Performs the same update and cache refresh as the overload above; here the row is returned
     * out of Db.useDSLContext before it is cached.
     */
    public static void updateSYREFTXID(Long relon_txid, Long from_nid, Long sysRefTxid, byte TXTYPE, byte TXSUBTYPE) {
        Integer height = ANNE.getBlockchain().getHeight();

        RelonsRecord rr = Db.useDSLContext(ctx -> {
            return (RelonsRecord) ctx.update(Relons.RELONS)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(relon_txid).and(Relons.RELONS.FROM_NID.eq(from_nid))
                )
                .returning()
                .fetchAny();
        });

            if (rr != null) {
                RELONCACHE.addToRELS(relon_txid, rr, TXTYPE, TXSUBTYPE);
            }
    }

    /**
     * Stamps every relon sent from from_nid with the new sponsor and the current height in one
     * statement. It returns the number of rows changed: 3 if that nid has three outgoing relons, 0
     * if it has none.
     */
    public static int updateRelonSponsorForAllOuts(DSLContext ctx, Long from_nid, Long sponsored_by_nid) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.AL1Log("(updateRelonSponsorForAllOuts) setting all relons from " + from_nid + " to sponsored by:" + sponsored_by_nid);
        Integer height = ANNE.getBlockchain().getHeight();
        Integer result = ctx.update(Relons.RELONS)
            .set(Relons.RELONS.HEIGHT, height)
            .set(Relons.RELONS.RELON_SPONSOR, sponsored_by_nid)
            .where(
                Relons.RELONS.FROM_NID.eq(from_nid)
                )
            .execute();
        return result;
    }

    /**
     * Changes only TO_A on the row matched by txid, sender and relation. Unlike the editAnnode*
     * methods, it keeps HEIGHT and RORIGIN as they were.
     */
    public static void editStandardRelonPreload(DSLContext ctx, long txid, long from, byte type, long reln, long to_a) {
            // do not update rorigins
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid)
                    .and(Relons.RELONS.FROM_NID.eq(from))
                    .and(Relons.RELONS.RELN.eq(reln))
                )
                .execute();
    }

    public static void editStandardRelonPreload(long txid, long from, byte type, long reln, long to_a) {
        Db.useDSLContext(ctx -> {
            // do not update rorigins
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid)
                    .and(Relons.RELONS.FROM_NID.eq(from))
                    .and(Relons.RELONS.RELN.eq(reln))
                )
                .execute();
        });
    }

    /**
     * Sets lastTime on the passed record itself before writing, so the caller's object also holds
     * the stored time. Only LOGINS and LAST_TIME are written, for the row with the record's AID.
     */
    public static void updateAnneAuth(AnneAuthRecord aar) {
        aar.setLastTime(LocalDateTime.now());
	    Db.useDSLContext(ctx -> {
			ctx.update(AnneAuth.ANNE_AUTH)
					.set(AnneAuth.ANNE_AUTH.LOGINS, aar.getLogins())
					.set(AnneAuth.ANNE_AUTH.LAST_TIME, aar.getLastTime())
					.where(AnneAuth.ANNE_AUTH.AID.eq(aar.getAid()))
					.execute();
		});
    }

    /**
     * Returns type 7 rows sent by annode_nid whose RELN equals user_long, at or above height. Here
     * the user id is matched against the relation column, not the target.
     */
    public static Collection<NarrRecord> getAnnodeToMeRelons(DSLContext ctx, Long annode_nid, Long user_long, Integer height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
            .where(Narr.NARR.FROM_NID.eq(annode_nid))
            .and(Narr.NARR.TYPE.eq((byte) 7))
            .and(Narr.NARR.RELN.eq(user_long))
            .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
        return request.fetch();
    }
  
    /**
     * Runs the same query as the overload above, through Db.useDSLContext.
     */
    public static Collection<NarrRecord> getAnnodeToMeRelons(Long annode_nid, Long user_long, Integer height) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.eq(annode_nid))
                .and(Narr.NARR.TYPE.eq((byte) 7))
                .and(Narr.NARR.RELN.eq(user_long))
                .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.fetch();
        });
    }

    // PURE DELETION OPERATIONS ////
    /////// DELETING RELON RECORD FROM RELONS TABLE
    public static Boolean deleteRelon(DSLContext ctx, Long txid) {
        // Removes the relon row of txid; the result is always true, whether or not a row existed.
        ctx.delete(Relons.RELONS).where(
            Relons.RELONS.TRANSACTION_ID.eq(txid)
        ).execute();
        return true;
    }

    /**
     * Removes every BES row in which nid appears as NID, BE or any of BEM1 to BEM12, so one call
     * clears every index entry that refers to it.
     */
    public static void deleteBEMRecords(DSLContext ctx, long nid) {
        int result = ctx.delete(Bes.BES)
            .where(Bes.BES.NID.eq(nid))
            .or(Bes.BES.BE.eq(nid))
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
            .execute();
        // The count of deleted rows is logged only while the blockchain processor reports itself
        // live.
        if (ANNE.getBlockchainProcessor().isLive()) logger.info("(delete BES) indexes updated " + result);
    }

    /**
     * RELONCACHE is checked first, and a hit answers without a query; otherwise the relons table
     * decides. jOOQ's fetchOne throws if more than one row has the txid, so this expects the
     * transaction id to be unique in that table.
     */
    public static Boolean txidExists(Long txid) {
        if (RELONCACHE.hasRel(txid)) {
            return true;
        } 
        RelonsRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
               .where(Relons.RELONS.TRANSACTION_ID.eq(txid));
            return request.fetchOne();
        });
        if (dbRecord == null) return false;
        return true;
    }

    /**
     * Type 4 txids are looked up only in the awareness table and never in RELONCACHE. Any other
     * type goes to the cache first and then the relons table, as in the single-argument overload.
     * On the awareness side fetchAny returns the first match, so duplicate rows there do not
     * throw.
     */
    public static Boolean txidExists(Long txid, byte type) {
        // type 4 records live in the awareness table and are not cached
        if (type != 4) {
            if (RELONCACHE.hasRel(txid)) {
                return true;
            } 
            RelonsRecord dbRecord = null;
            dbRecord = Db.useDSLContext(ctx -> {
                SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
                .where(Relons.RELONS.TRANSACTION_ID.eq(txid));
                return request.fetchOne();
            });
            if (dbRecord == null) return false;
            return true;
        } else {
            RelonsAwarenessRecord dbRecord = null;
            dbRecord = Db.useDSLContext(ctx -> {
                return (RelonsAwarenessRecord) ctx.selectFrom(RelonsAwareness.RELONS_AWARENESS)
                .where(RelonsAwareness.RELONS_AWARENESS.TRANSACTION_ID.eq(txid)).fetchAny();
            });
            if (dbRecord == null) return false;
            return true;
        }
    }

    /**
     * Performs the same cache-then-table check as txidExists(Long), but on the caller's
     * DSLContext.
     */
    public static Boolean txidExists(DSLContext ctx, Long txid) {
        if (RELONCACHE.hasRel(txid)) {
            return true;
        } 
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
                    .where(Relons.RELONS.TRANSACTION_ID.eq(txid));
            RelonsRecord dbRecord = request.fetchOne();
            if (dbRecord == null) return false;
            return true;
    }

    /**
     * Pages payment relons into to_a. The height bound is strict, so height 100 returns rows from
     * 101 on, unlike the inclusive bounds of the NARR queries above.
     */
    public static Collection<RelonsPaymentRecord> getAllPaymentIns(Long to_a, int height, int limit, int offset) {
        return Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RelonsPayment.RELONS_PAYMENT)
                .where(RelonsPayment.RELONS_PAYMENT.TO_A.eq(to_a)
                    .and(RelonsPayment.RELONS_PAYMENT.HEIGHT.greaterThan(height))
                )
                .limit(limit)
                .offset(offset)
                .fetch();
        });           
    }

}
