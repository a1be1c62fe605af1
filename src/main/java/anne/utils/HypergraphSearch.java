package anne.utils;

import static anne.db.tables.Anbls.ANBLS;
import static anne.db.tables.Narr.NARR;

import anne.db.tables.records.NarrRecord;
import anne.gui.RelonDataEntry;
import anne.http.queries.HypergraphSearchRelon;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.SelectConditionStep;

public class HypergraphSearch {

	public List<HypergraphCmd> graph_cmds = new ArrayList<>(); // records of {nid1, nid2, cmd, misc, weight}
	public Long test_nid = null;
	public int pools = 0;
	public float percent_found = 0;
	public Long best_nid = null;
	public float min_thresh = 100;
	public Collection<NarrRecord> base_outs = null;
	public ArrayList<RelonPat> out_search_pats = null;
	public Long wv_restrict_nid = null;
	public Long class_nid = null;
	public String neuron_name_shortcut = null;

	public ArrayList<NeuronMatchPoolItem> matches = null;
	public ArrayList<Long> alive_nids = null;
	public ArrayList<Long> primary_bes = null;
	public Byte forced_ntype = null;
	public RelonDataEntry.DATA_SPACE forced_space = null;

	public HypergraphSearch() {
		super();
	}

	// initting with class_nid and test nid might be a bad move, lets further
	// consider the pools a search workflows
	public HypergraphSearch(Long class_nid, Long test_nid, Long worldview_restrict_nid) {
		super();
		this.class_nid = class_nid;
		this.test_nid = test_nid;
		this.wv_restrict_nid = worldview_restrict_nid;
		this.base_outs = DBHelper.getAllOuts(test_nid);
		this.out_search_pats = new ArrayList<>();
	}

	public HypergraphSearch(Byte forcedntype, RelonDataEntry.DATA_SPACE forcedspace, Long worldview_restrict_nid) {
		super();
		forced_ntype = forcedntype;
		forced_space = forcedspace;
		wv_restrict_nid = worldview_restrict_nid;
		out_search_pats = new ArrayList<>();
	}

	public ArrayList<Long> getAliveNids() {
		ArrayList<Long> alive_nids = new ArrayList<>();
		for (NeuronMatchPoolItem npi : this.matches) {
			if (npi.alive == false)
				continue;
			alive_nids.add(npi.nid);
		}
		return alive_nids;
	}

	public void searchWithHSRS(ArrayList<HypergraphSearchRelon> hsrs) {
		this.alive_nids = new ArrayList<>();
		this.matches = new ArrayList<>();
		for (HypergraphSearchRelon hsr : hsrs) {
			if (hsr.target == null) {
				System.out.println("all hsr pats must have target set.");
				continue;
			}
			if (hsr.target.equals("from_nid")) {
				getBaseOutsWithHSR(hsr);
			} else if (hsr.target.equals("pool")) {
				if (this.alive_nids.size() < 30)
					narrowPoolWithHSR_alive_nids_filter(hsr);
				else
					narrowPoolWithHSR_newpool_filter(hsr);
			}
		}
		printAlives();
	}

	public Collection<NarrRecord> getAlives() {
		return Db.useDSLContext(ctx -> {
			// TODO: switch to persistent from_nids data structure for nicer code
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR).where(NARR.FROM_NID.in(this.alive_nids));
			return request.fetch();
		});
	}

	public void printAlives() {
		for (NeuronMatchPoolItem npi : this.matches) {
			if (npi.alive == false)
				continue;
			System.out.println(npi.nid + " is alive");
		}
	}

	public void getBaseOutsWithHSR(HypergraphSearchRelon hsr) {
		// start scored match pool from scratch within an un-entered region
		this.primary_bes = hsr.bes;

		// try to see if the name param can at least be indexed

		// TODO: the case of one type of out relon, many of these HSR calls could have
		// batch naming happen up front so the ArrayList can be swept to push direct out
		// vis single naming call

		if (hsr.name != null && hsr.name.length() > 0) {
			// version with name match
			long startTimeName = System.nanoTime();
			Collection<Long> nids = Db.useDSLContext(ctx -> {
				return ctx.select(ANBLS.NID).from(ANBLS).where(ANBLS.ANBLSTR.containsIgnoreCase(hsr.name)).fetch()
						.map(record -> record.get(ANBLS.NID, Long.class));
			});
			if (nids == null || nids.size() == 0) {
				DBHelper.endTime(startTimeName, 0, "namematch"); // or search for notallowedbut present ?
				return;
			} else
				_getbaseOutsWithHSR(hsr, nids);
		} else {
			// non-name version
			_getbaseOutsWithHSR(hsr);
		}
	}

	public void _getbaseOutsWithHSR(HypergraphSearchRelon hsr, Collection<Long> nids) {
		Collection<NarrRecord> outs = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR).where(NARR.BE.in(hsr.bes));
			if (nids != null && nids.size() > 0)
				request.and(NARR.FROM_NID.in(nids));
			if (forced_ntype != null)
				request.and(NARR.NTYPE.eq(forced_ntype));
			if (hsr.types != null)
				request.and(NARR.TYPE.in(hsr.types));
			if (hsr.reln != null)
				request.and(NARR.RELN.eq(hsr.reln));
			if (hsr.to_a != null)
				request.and(NARR.TO_A.eq(hsr.to_a));
			else if (hsr.to_s != null)
				request.and(NARR.TO_S.eq(hsr.to_s));
			return request.fetch();
		});
		for (NarrRecord nr : outs) // could be more compact code but this is the one for the way trips...
		{
			if (this.alive_nids.indexOf(nr.getFromNid()) == -1)
				this.alive_nids.add(nr.getFromNid());
		}
	}

	public void _getbaseOutsWithHSR(HypergraphSearchRelon hsr) {
		Collection<NarrRecord> outs = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR).where(NARR.BE.in(hsr.bes));
			if (forced_ntype != null)
				request.and(NARR.NTYPE.eq(forced_ntype));
			if (hsr.types != null)
				request.and(NARR.TYPE.in(hsr.types));
			if (hsr.reln != null)
				request.and(NARR.RELN.eq(hsr.reln));
			if (hsr.to_a != null)
				request.and(NARR.TO_A.eq(hsr.to_a));
			else if (hsr.to_s != null)
				request.and(NARR.TO_S.eq(hsr.to_s));
			return request.fetch();
		});
		for (NarrRecord nr : outs) // could be more compact code but this is the one for the way trips...
		{
			if (this.alive_nids.indexOf(nr.getFromNid()) == -1)
				this.alive_nids.add(nr.getFromNid());
		}
	}

	public void narrowPoolWithHSR_alive_nids_filter(HypergraphSearchRelon hsr) {
		Collection<NarrRecord> next_outs = Db.useDSLContext(ctx -> {
			// TODO: switch to persistent from_nids data structure for nicer code
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR).where(NARR.FROM_NID.in(this.alive_nids));
			if (hsr.types != null)
				request.and(NARR.TYPE.in(hsr.types));
			if (hsr.reln != null)
				request.and(NARR.RELN.eq(hsr.reln));
			if (hsr.to_a != null)
				request.and(NARR.TO_A.eq(hsr.to_a));
			else if (hsr.to_s != null)
				request.and(NARR.TO_S.eq(hsr.to_s));
			return request.fetch();
		});

		for (NeuronMatchPoolItem npi : this.matches) {
			if (npi.alive == false)
				continue;

			if (hsr.types != null) {
				// pass
			}
			if (hsr.reln != null) {
				// pass
			}
			if (hsr.to_a != null || hsr.to_s != null) {
				// pass, next filter for the to...
			}

		}
	}

	public void narrowPoolWithHSR_newpool_filter(HypergraphSearchRelon hsr) {
		Collection<NarrRecord> next_outs = Db.useDSLContext(ctx -> {
			// TODO: switch to persistent from_nids data structure for nicer code
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR).where(NARR.FROM_NID.in(this.alive_nids));
			if (hsr.types != null)
				request.and(NARR.TYPE.in(hsr.types));
			if (hsr.reln != null)
				request.and(NARR.RELN.eq(hsr.reln));
			if (hsr.to_a != null)
				request.and(NARR.TO_A.eq(hsr.to_a));
			else if (hsr.to_s != null)
				request.and(NARR.TO_S.eq(hsr.to_s));
			return request.fetch();
		});

		for (NeuronMatchPoolItem npi : this.matches) {
			if (npi.alive == false)
				continue;

			if (hsr.types != null) {
				// pass
			}
			if (hsr.reln != null) {
				// pass
			}
			if (hsr.to_a != null || hsr.to_s != null) {
				// pass, next filter for the to...
			}

		}
	}

	public void setUniqueOn(Byte relon_type, Long reln_nid, Byte to_type) {
		// no test nid set - stub
		if (this.test_nid == null)
			return;
		// testing something in the outs
		if (Consts.isToA__Type(to_type)) {
			Long to_a = extractToA(relon_type, reln_nid, to_type);
			if (to_a != null) {
				RelonPat rsp = RelonPat.relonSearchPat(null, relon_type, reln_nid, to_type, to_a);
				this.out_search_pats.add(rsp);
			}
		} else {
			String to_s = extractToS(relon_type, reln_nid, to_type);
			if (to_s != null) {
				// special case on unique by name to testing it and setting search optimizes
				// name println() - at the end of the day though, all the matches that over
				// ride the shortcut have to record the text name of the pattern, or it will be
				// impossible to document C(match,orig) to red level docs in an efficient data
				// structure(associativye array with hash type of method to use)
				// might not be able to optimize this while using the Collection<NarrRecord>
				// objects as the thing that writes the query - fight through it w/ some craft
				if (reln_nid.longValue() == Consts.NID_NAME.longValue() && relon_type.byteValue() == 1) {
					this.neuron_name_shortcut = to_s;
					return;
					// shortcut was set
				} else {
					RelonPat rsp = RelonPat.relonSearchPat(null, relon_type, reln_nid, to_type, to_s);
					this.out_search_pats.add(rsp);
				}
			}
		}
	}

	public Long extractToA(Byte relon_type, Long reln_nid, Byte to_type) {
		for (NarrRecord b : base_outs) {
			if (b.getType().byteValue() == relon_type.byteValue() && b.getReln().longValue() == reln_nid.longValue()
					&& b.getToType().byteValue() == to_type.byteValue())
				return b.getToA();
		}
		return null;
	}

	public String extractToS(Byte relon_type, Long reln_nid, Byte to_type) {
		for (NarrRecord b : base_outs) {
			if (b.getType().byteValue() == relon_type.byteValue() && b.getReln().longValue() == reln_nid.longValue()
					&& b.getToType().byteValue() == to_type.byteValue())
				return b.getToS();
		}
		return null;
	}

	public Long testUniqueByCandidatePool() {
		// and potentially prototype sort by some kind of factors, this is the
		// initialization function for the mixed bag of tricks to traverse in scored
		// order for low bf searches

		// testing a base of unique outs
		if (out_search_pats == null || out_search_pats.isEmpty())
			return null;

		Collection<NarrRecord> candidates_relons = DBHelper.getNarrsForPoolMatch(this.class_nid,
				this.neuron_name_shortcut, wv_restrict_nid);
		if (candidates_relons == null || candidates_relons.size() == 0)
			return null;
		List<Long> from_nids = extractFroms(candidates_relons);
		for (int f = 0; f < from_nids.size(); f++) {
			Long from_nid = from_nids.get(f);
			// outer layer should be easily tracked by from_nid, memory map outer loop to
			// minimize disk head thrash (at least on spinning rust)
			Boolean match = matchesAllOutPats(from_nid, candidates_relons);
			if (match)
				return from_nid;
		}
		return null;
	}

	public Boolean matchesAllOutPats(Long from_nid, Collection<NarrRecord> candidates_relons) {
		int found = 0;
		for (int p = 0; p < this.out_search_pats.size(); p++) {
			RelonPat rsp = this.out_search_pats.get(p);
			for (NarrRecord r : candidates_relons) {
				if (r.getFromNid().longValue() == from_nid.longValue()
						&& r.getType().byteValue() == rsp.type.byteValue()
						&& r.getReln().longValue() == rsp.reln_nid.longValue()
						&& r.getToType().byteValue() == rsp.to_type.byteValue()) {
					if (rsp.to_a == null) {
						// to_s search
						if (r.getToS().toLowerCase().equals(rsp.to_s.toLowerCase())) {
							found++;
							break;
						}
					} else {
						// to_a search
						if (r.getToA().longValue() == rsp.to_a.longValue()) {
							found++;
							break;
						}
					}
				}
			}
		}
		if (this.out_search_pats.size() == found)
			return true;
		else
			return false;
	}

	public List<Long> extractFroms(Collection<NarrRecord> relons) {
		List<Long> from_nids = new ArrayList<>();
		for (NarrRecord r : relons) {
			Long this_nid = r.getFromNid();
			if (from_nids.indexOf(this_nid) == -1) {
				// first instance of this nid in the collection, append
				from_nids.add(this_nid);
			}
		}
		return from_nids;
	}
}
