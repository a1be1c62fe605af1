/*
 * Static query helpers that read rows from the jOOQ-generated NARR table, and in one case
 * RELONS_AWARENESS, and return them as NarrRecord collections. Most methods come in pairs: one
 * calls Db.useDSLContext and returns whatever its lambda fetches, and an overload takes a
 * DSLContext from the caller so it can run inside a lambda the caller already holds. Filters are
 * built from the same columns throughout: FROM_NID and TO_A for the ends of a row, TYPE and
 * TO_TYPE for byte codes, RELN, HEIGHT and TRANSACTION_ID. A height of zero or below usually means
 * no height filter at all. getAllParamRelns and getRelonsByTxids post-process fetched rows, and
 * RelonToNarr converts a RelonsRecord into the NarrRecord shape the other methods return.
 */
package anne.utils;
import anne.db.tables.Narr;
import anne.db.tables.RelonsAwareness;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import brs.db.sql.Db;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class DBHelper {


    /**
     * Returns rows whose FROM_NID is in nids and whose TYPE is in schemas, ordered by TYPE
     * descending. For example, schemas {1, 3} returns the type 3 rows before the type 1 rows. It
     * is the only variant here that orders its result, and it takes no height.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas_sdo(List<Long> nids, Byte[] schemas) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas));
            return request.orderBy(Narr.NARR.TYPE.desc()).fetch();
        });
        return dbRecords;
    }

    /**
     * Same FROM_NID and TYPE filter as above, unordered. When height is positive, HEIGHT > height
     * is added to the request, so height 100 keeps rows from height 101 upward; 0 or a negative
     * height returns every height.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Identical in filter and height handling to getRelonsByFromsSchemas(List, Byte[], int);
     * either can be called and the rows returned are the same.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas_SOLO(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Inverse type filter: keeps rows from nids whose TYPE is not in schemas, with the same
     * optional strict height cutoff.
     */
    public static Collection<NarrRecord> getRelonsByFromsNotSchemas_SOLO(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.notIn(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Fetches the type 1 rows from the given nids whose RELN equals Consts.NID_NAME, that is, all
     * rows of that one relation across many sources in a single query.
     */
    public static Collection<NarrRecord> getBeNameRelons(ArrayList<Long> nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.eq((byte) 1))
                    .and(Narr.NARR.RELN.eq(Consts.NID_NAME));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Collects the distinct RELN values of all type 2 rows leaving nid, kept in the order they are
     * first seen. List.contains makes deduplication quadratic in the row count, which matters only
     * for very large sources.
     */
    public static ArrayList<Long> getAllParamRelns(Long nid) {
        Collection<NarrRecord> allouts = getRelonsOfType(nid, (byte) 2);
        ArrayList<Long> param_nids = new ArrayList<Long>();

        for (NarrRecord r : allouts) {
            Long reln_nid = r.getReln();
            if (param_nids.contains(reln_nid)) continue;
            param_nids.add(reln_nid);
        }
        return param_nids;
    }

    /**
     * Returns true exactly when at least one type 2 row from nid has this RELN. fetchAny yields
     * null when nothing matches, which is mapped to false here.
     */
    public static Boolean hasParam(Long nid, Long reln_nid) {
        NarrRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 2)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
        if (dbRecord == null) return false;
        return true;
    }

    /**
     * Returns one row from nid with this RELN, whatever its TYPE, or null when none exists. When
     * several match, which row fetchAny returns is not fixed by any ordering.
     */
    public static NarrRecord getAnyRel(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Same lookup as hasParam but returns the row itself, or null, so a caller can read its target
     * rather than only test for presence.
     */
    public static NarrRecord getParam(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 2)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Type 3 counterpart of getParam: one matching row or null.
     */
    public static NarrRecord getHas(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 3)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Type 1 counterpart of getParam: one matching row or null.
     */
    public static NarrRecord getBe(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 1)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Returns every row leaving a single nid with the exact TYPE given, with no height filter;
     * getAllParamRelns builds on this with type 2.
     */
    public static Collection<NarrRecord> getRelonsOfType(Long nid, byte type) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid))
                    .and(Narr.NARR.TYPE.eq(type));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Fetches type 0 rows from any of nids whose RELN is in admin_reln_nids, running on the
     * caller's context.
     */
    public static Collection<NarrRecord> getAdminRelonFroms(DSLContext ctx, List<Long> nids, List<Long> admin_reln_nids) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.eq((byte) 0))
                .and(Narr.NARR.RELN.in(admin_reln_nids));
        return request.fetch();
    }

    /**
     * Same type 0 and RELN filter as the overload above, but it obtains its own context through
     * Db.useDSLContext.
     */
    public static Collection<NarrRecord> getAdminRelonFroms(List<Long> nids, List<Long> admin_reln_nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.eq((byte) 0))
                    .and(Narr.NARR.RELN.in(admin_reln_nids));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Selects rows from nids that either have a TYPE in schemas or a RELN in relns. The OR is
     * grouped before it joins the FROM_NID test, so a row with a listed RELN but an unlisted TYPE
     * is still returned, while rows from other sources never are.
     */
    public static Collection<NarrRecord> participantChase(DSLContext ctx, List<Long> nids, Byte[] schemas, List<Long> relns, Integer height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.in(schemas).or(Narr.NARR.RELN.in(relns)));
        return request.fetch();
    }
    /**
     * Same grouped condition as the DSLContext overload, executed inside its own Db.useDSLContext
     * call.
     */
    public static Collection<NarrRecord> participantChase(List<Long> nids, Byte[] schemas, List<Long> relns, Integer height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas).or(Narr.NARR.RELN.in(relns)));
            return request.fetch();
        });
        return dbRecords;
    }
    /**
     * DSLContext overload of getRelonsByFromsSchemas with the same optional height cutoff, for
     * callers already inside a Db.useDSLContext lambda.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas(DSLContext ctx, List<Long> nids, Byte[] schemas, int height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.in(schemas));
        if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
        return request.fetch();
    }

    /**
     * DSLContext overload of the NOT IN type filter, with the same optional height cutoff.
     */
    public static Collection<NarrRecord> getRelonsByFromsNotSchemas(DSLContext ctx, List<Long> nids, Byte[] schemas, int height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.notIn(schemas));
        if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
        return request.fetch();
    }

    /**
     * Own-context version of getRelonsByFromsNotSchemas; gives the same rows as
     * getRelonsByFromsNotSchemas_SOLO.
     */
    public static Collection<NarrRecord> getRelonsByFromsNotSchemas(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.notIn(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Combines two queries on the caller's context: outgoing rows whose FROM_NID is in nids, and
     * incoming rows whose TO_A equals in_nid, both limited to the given types. The height cutoff
     * is applied to both halves or to neither.
     */
    public static Collection<NarrRecord> getRelonsOutByFromsSchemasAndIns(
            DSLContext ctx, List<Long> nids, Long in_nid, Byte[] schemas, int height) {
        // Start time for the duration passed to endTime below.
        final long startTime3 = System.nanoTime();
        Collection<NarrRecord> dbRecords = null;
        Collection<NarrRecord> dbRecords2 = null;
        // With a positive height both queries add HEIGHT > height; otherwise both return every
        // height.
        if (height > 0) {
            dbRecords = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids).and(Narr.NARR.TYPE.in(schemas))
                            .and(Narr.NARR.HEIGHT.gt(height)))
                    .fetch();
            dbRecords2 = ctx.selectFrom(Narr.NARR).
                    where(Narr.NARR.TO_A.eq(in_nid).and(Narr.NARR.TYPE.in(schemas)).and(Narr.NARR.HEIGHT.gt(height)))
                    .fetch();
        } else {
            dbRecords = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas))
                    .fetch();
            dbRecords2 = ctx.selectFrom(Narr.NARR).
                    where(Narr.NARR.TO_A.in(new Long[]{in_nid}).and(Narr.NARR.TYPE.in(schemas)))
                    .fetch();
        }
        // The incoming rows are appended to the outgoing result, so a row that both starts in nids
        // and points to in_nid appears twice. Outgoing rows come first.
        dbRecords.addAll(dbRecords2);
        // Passes the start time, the combined row count and the method name to endTime.
        endTime(startTime3,dbRecords.size(),"getRelonsOutByFromsSchemasAndIns");
        return dbRecords;
    }

    /**
     * One paged query over rows touching any of nids at either end, FROM_NID or TO_A, limited to
     * the given types and, when height is positive, to HEIGHT > height. The OR is grouped inside
     * the AND chain, so the type and height filters hold for both directions.
     */
    public static Collection<NarrRecord> getRelonsInOutFromsWithSchema(
            List<Long> nids, Byte[] schemas, int height, int limit, int offset
    ) {
        Collection<NarrRecord> dbRecords = null;
        if (height > 0) {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.TYPE.in(schemas)
                                .and(Narr.NARR.HEIGHT.gt(height))
                                .and(Narr.NARR.FROM_NID.in(nids).or(Narr.NARR.TO_A.in(nids)))
                        );
                // limit and offset page the combined in/out result. No ORDER BY is given, so the
                // database decides which rows fall on each page.
                return request.limit(limit).offset(offset).fetch();
            });
        } else {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.TYPE.in(schemas)
                                .and(Narr.NARR.FROM_NID.in(nids).or(Narr.NARR.TO_A.in(nids)))
                        );
                return request.limit(limit).offset(offset).fetch();
            });
        }
        return dbRecords;
    }

    /**
     * Single-node version of getRelonsInOutFromsWithSchema: rows with FROM_NID or TO_A equal to
     * nid, paged by limit and offset.
     */
    public static Collection<NarrRecord> getRelonsOutByFromSchemasAndIns(Long nid, Byte[] schemas, int height, int limit, int offset) {
        Collection<NarrRecord> dbRecords = null;
        if (height > 0) {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.HEIGHT.gt(height)
                                .and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)))
                        );
                // Only the positive-height branch treats an empty schemas array as no type filter.
                // The other branch below always applies TYPE IN schemas, whether or not schemas is
                // empty.
                if (schemas.length > 0)
                    request = request.and(Narr.NARR.TYPE.in(schemas));
                return request.limit(limit).offset(offset).fetch();
            });
        } else {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.TYPE.in(schemas)
                                .and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)))
                        );
                return request.limit(limit).offset(offset).fetch();
            });
        }
        return dbRecords;
    }

    /**
     * Returns rows leaving nid plus rows pointing to nid, with no type filter.
     */
    public static Collection<NarrRecord> getCircuitRelonsQuery(Long nid, int height) {
        Collection<NarrRecord> dbRecords = null;
        if (height > 0) {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.FROM_NID.eq(nid).and(Narr.NARR.HEIGHT.gt(height))
                                .or(Narr.NARR.TO_A.eq(nid))
                        );
                return request.fetch();
            });
        } else {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.FROM_NID.eq(nid)
                                .or(Narr.NARR.TO_A.eq(nid))
                        );
                return request.fetch();
            });
        }
        return dbRecords;
    }

    /**
     * Type 1 rows from nids whose TO_TYPE is 7; both codes are exact matches.
     */
    public static Collection<NarrRecord> getAllBeToTextRelons(List<Long> nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.FROM_NID.in(nids))
                    .and( Narr.NARR.TO_TYPE.eq((byte) 7) )
                    .and( Narr.NARR.TYPE.eq((byte) 1) );
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Every row from nids except those with TYPE 4, regardless of height.
     */
    public static Collection<NarrRecord> getRelonsNonAwareness(List<Long> nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.FROM_NID.in(nids))
                    .and( Narr.NARR.TYPE.notEqual((byte) 4) );
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Rows from nids at or above height; unlike the strict gt filters elsewhere, height 100
     * includes rows at exactly 100. The page size comes from NetworkParametersAnneBase rather than
     * from the caller.
     */
    public static Collection<NarrRecord> getAllRelonsFroms(List<Long> nids, int height, int offset) {
        Integer LimitForRelonOffset = NetworkParametersAnneBase.getInstance().getLimitForRelonOffset();
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.FROM_NID.in(nids))
                    .and( Narr.NARR.HEIGHT.greaterOrEqual(height));
            // The query is always read from offset 0, so it returns at most the first
            // LimitForRelonOffset matching rows, and those rows are unordered.
            return request.limit(LimitForRelonOffset).offset(0).fetch();
        });
    }

    /**
     * Builds a new, unattached NarrRecord by copying the fields from a RelonsRecord one by one.
     * TO_S is set explicitly to null, so a converted row never carries a string target even when
     * the NARR column supports one.
     */
    public static NarrRecord RelonToNarr(RelonsRecord rr) {
        NarrRecord nr = new NarrRecord();
        nr.setTransactionId(rr.getTransactionId());
        nr.setFromNid(rr.getFromNid());
        nr.setType(rr.getType());
        nr.setReln(rr.getReln());
        nr.setToType(rr.getToType());
        nr.setToA(rr.getToA());
        nr.setToS(null);
        nr.setSysRefTxid(rr.getSysRefTxid());
        nr.setHeight(rr.getHeight());
        nr.setFlathexint(rr.getFlathexint());
        nr.setRelonSponsor(rr.getRelonSponsor());
        nr.setFirstseenTis(rr.getFirstseenTis());
        return nr;
    }

    /**
     * Gathers rows for the given transaction ids from two tables. NARR rows are fetched first,
     * then RELONS_AWARENESS rows, which AwarenessRelons.awarezToNarr converts into NarrRecords so
     * the caller gets one element type.
     */
    public static Collection<NarrRecord> getRelonsByTxids(List<Long> txids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.TRANSACTION_ID.in(txids));
            return request.fetch();
        });
        Collection<RelonsAwarenessRecord> rars = Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsAwarenessRecord> request = ctx.selectFrom(RelonsAwareness.RELONS_AWARENESS)
                    .where(RelonsAwareness.RELONS_AWARENESS.TRANSACTION_ID.in(txids));
            return request.fetch();
        });
        // Awareness results are merged only when some were found. With no NARR rows, the converted
        // collection is returned as is; otherwise it is appended after the NARR rows. For example,
        // 2 NARR rows plus 3 awareness rows give 5 records.
        if(rars.size() > 0) {
            Collection<NarrRecord> AdbRecords = AwarenessRelons.awarezToNarr(rars);
            if (dbRecords.size() == 0) return AdbRecords;
            dbRecords.addAll(AdbRecords);
        }
        return dbRecords;
    }

    /**
     * All rows whose FROM_NID is in froms, with no type, height or paging limits;
     * getRelonsFromNids runs the same query.
     */
    public static Collection<NarrRecord> getAllOutsFroms(List<Long> froms) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                                                        .where(Narr.NARR.FROM_NID.in(froms));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Paged version of getAllOutsFroms. Without an ORDER BY, consecutive pages are not guaranteed
     * to be disjoint or complete.
     */
    public static Collection<NarrRecord> getAllOutsFroms_withlo(List<Long> froms, int limit, int offset) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(froms));
            return request.limit(limit).offset(offset).fetch();
        });
        return dbRecords;
    }

    /**
     * Same unfiltered FROM_NID IN query as getAllOutsFroms.
     */
    public static Collection<NarrRecord> getRelonsFromNids(List<Long> froms) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(froms));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * All rows from one source with one RELN, of any TYPE and height.
     */
    public static Collection<NarrRecord> getRelonsFromWith(Long from_nid, Long reln) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(from_nid).and(Narr.NARR.RELN.eq(reln)));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * DSLContext overload of getRelonsFromWith with the same two-column filter.
     */
    public static Collection<NarrRecord> getRelonsFromWith(DSLContext ctx, Long from_nid, Long reln) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.eq(from_nid).and(Narr.NARR.RELN.eq(reln)));
        return request.fetch();
    }

    /**
     * Narrows getRelonsFromWith further to rows whose TO_A equals to_a, so the result lists every
     * row between the pair under that relation.
     */
    public static Collection<NarrRecord> getRelonsFromWithTo(Long from_nid, Long reln, Long to_a) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(from_nid)
                            .and(Narr.NARR.RELN.eq(reln))
                            .and(Narr.NARR.TO_A.eq(to_a)));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Rows of TYPE 7 whose TO_TYPE is 2 and whose TO_A equals the given transaction id.
     */
    public static Collection<NarrRecord> getRelonsToTxid_ForSig(Long to_txid) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.TO_TYPE.eq((byte) 2).and(Narr.NARR.TYPE.eq((byte) 7)))
                    .and( Narr.NARR.TO_A.eq(to_txid) );
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Rows with TO_TYPE 11 and the given RELN whose TO_S matches to_s. The IN over a single string
     * matches the same rows as an equality test.
     */
    public static Collection<NarrRecord> getRelonsWithRelnToHash(Long reln, String to_s) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.TO_TYPE.eq((byte) 11)
                            .and( Narr.NARR.RELN.eq(reln) )
                            .and(Narr.NARR.TO_S.in(to_s)));
            return request.fetch();
        });
        return dbRecords;
    }

}
