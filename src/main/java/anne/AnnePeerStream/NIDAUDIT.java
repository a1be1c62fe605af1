/*
 * Reads rows of the Naplex table, either all at once or a page at a time, optionally only those at
 * or above a given height. Every query sorts by height and then by nid, so successive pages with
 * growing offsets walk the rows in one order, and the resume forms start from a chosen height.
 */
package anne.AnnePeerStream;

import anne.db.tables.Naplex;
import anne.db.tables.records.NaplexRecord;

import brs.db.sql.Db;

import java.util.Collection;

public class NIDAUDIT {

	//all nids that we have from height h on
	public static Collection<NaplexRecord> getAllOurNidsResume(Integer h) {
		Collection<NaplexRecord> naprs =  Db.useDSLContext(ctx -> {
			return ctx.selectFrom(Naplex.NAPLEX)
					.where(Naplex.NAPLEX.HEIGHT.greaterOrEqual(h))
					.orderBy(Naplex.NAPLEX.HEIGHT.asc(), Naplex.NAPLEX.NID.asc())
					.fetch();
		});

		return naprs;

	}

	//one page of all nids, ordered by height then nid
	public static Collection<NaplexRecord> getNidsAfter(int offset, int count) {
		Collection<NaplexRecord> naprs =  Db.useDSLContext(ctx -> {
			// Sorting by nid within each height keeps rows of equal height in a fixed order, which
			// offset paging relies on.
			return ctx.selectFrom(Naplex.NAPLEX)
					.where(Naplex.NAPLEX.HEIGHT.greaterOrEqual(0))
					.orderBy(Naplex.NAPLEX.HEIGHT.asc(), Naplex.NAPLEX.NID.asc())
					.limit(count)
					.offset(offset)
					.fetch();
		});

		return naprs;
	}
	/**
	 * Pages like getNidsAfter but only over rows at height h or above: offset 100 with count 50
	 * returns rows 101 to 150 of that filtered list.
	 */
	public static Collection<NaplexRecord> getNidsAfterResume(Integer h, int offset, int count) {
		Collection<NaplexRecord> naprs =  Db.useDSLContext(ctx -> {
			return ctx.selectFrom(Naplex.NAPLEX)
					.where(Naplex.NAPLEX.HEIGHT.greaterOrEqual(h))
					.orderBy(Naplex.NAPLEX.HEIGHT.asc(), Naplex.NAPLEX.NID.asc())
					.limit(count)
					.offset(offset)
					.fetch();
		});

		return naprs;

	}

	//all nids that we have, ordered by height then nid
	public static Collection<NaplexRecord> getAllOurNids() {
		Collection<NaplexRecord> naprs =  Db.useDSLContext(ctx -> {
			return ctx.selectFrom(Naplex.NAPLEX)
					.where(Naplex.NAPLEX.HEIGHT.greaterOrEqual(0))
					.orderBy(Naplex.NAPLEX.HEIGHT.asc(), Naplex.NAPLEX.NID.asc())
					.fetch();
		});

		return naprs;

	}

}
