/*
 * The full definition of a neuron for the optional getBranch route: its own relons of the asked
 * types plus those of every class up its BE line (parent, grandparent, ... up to the root), since a
 * neuron inherits the definition of the classes it is. Only relons at or above height count.
 */
package anne.utils;

import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FullNeuralDefinition {

	/** A BE line is never longer than this; it also stops a circular line. */
	private static final int MAX_DEPTH = 64;

	public static Collection<NarrRecord> getFullDef(long nid, Byte[] types, Integer height, ArrayList<Byte> type_list) {
		List<Long> line = new ArrayList<Long>();
		Long cur = nid;
		while (cur != null && !line.contains(cur) && line.size() < MAX_DEPTH) {
			line.add(cur);
			NeuronsRecord nr = DBHelper.getNeuron(cur);
			cur = (nr == null) ? null : nr.getBe();
		}
		int h = (height == null) ? 0 : height.intValue();
		return Db.useDSLContext(ctx -> {
			org.jooq.SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(line))
					.and(Narr.NARR.HEIGHT.greaterOrEqual(h));
			if (type_list != null && type_list.size() > 0) {
				request = request.and(Narr.NARR.TYPE.in(type_list));
			}
			return request.fetch();
		});
	}
}
