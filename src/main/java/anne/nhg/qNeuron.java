/*
 * A neuron loaded for a query: its BE, owner and name plus its outgoing relons (NARR rows from it),
 * so callers can ask for the relon(s) it has with a given reln. BEMCHASE also records on each
 * queried neuron its BE line (the neuron, its BE and the BE's ancestors, from BES).
 */
package anne.nhg;

import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.utils.DBHelper;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.List;

public class qNeuron {

	public Long nid;
	public Long be_nid = null;
	public Long owner_nid = null;
	public String name = null;
	public List<Long> bemline = null;

	private List<NarrRecord> outs = new ArrayList<NarrRecord>();

	public qNeuron(Long nid) {
		this.nid = nid;
	}

	/** Loads the neuron record and its outgoing relons; the name is the text of those rows. */
	public void getLoadAndPopulate() {
		NeuronsRecord nr = DBHelper.getNeuron(nid);
		if (nr != null) {
			be_nid = nr.getBe();
			owner_nid = nr.getOwnedBy();
		}
		outs = Db.useDSLContext(ctx -> ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid)).fetch());
		for (NarrRecord out : outs) {
			if (out.getText() != null) {
				name = out.getText();
				break;
			}
		}
	}

	/** The first outgoing relon with the reln, or null. */
	public NarrRecord getOutWith(Long reln) {
		for (NarrRecord out : outs) {
			if (reln.equals(out.getReln())) {
				return out;
			}
		}
		return null;
	}

	/** Every outgoing relon with the reln. */
	public List<NarrRecord> getOutsWith(Long reln) {
		List<NarrRecord> withReln = new ArrayList<NarrRecord>();
		for (NarrRecord out : outs) {
			if (reln.equals(out.getReln())) {
				withReln.add(out);
			}
		}
		return withReln;
	}

	/** Gives the queried neuron nid (if it is among nObjs) its BE line. */
	public static void setBemLine(List<qNeuron> nObjs, Long nid, List<Long> line) {
		if (nObjs == null) {
			return;
		}
		for (qNeuron qn : nObjs) {
			if (qn.nid != null && qn.nid.equals(nid)) {
				qn.bemline = line;
			}
		}
	}
}
