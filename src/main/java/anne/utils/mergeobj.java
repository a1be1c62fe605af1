/*
 * Decides which of two neurons survives a merge and which is absorbed, and gathers the reasons a
 * merge must be refused. The constructor loads both neurons' records and runs a minimal audit.
 * genMergeRecon then does the full check. It rejects bad pairs, then scores each neuron on age,
 * sponsorship, relation share, price level, ANNE ownership and location nesting, and records the
 * result in the public fields. The helper queries fill shared fields such as the relation lists
 * and counts, so they must run before the scoring that reads them.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;

import org.jooq.SelectConditionStep;

public class mergeobj {
	public Long nid1;
	public Long nid2;
	public NaplexRecord Neuron_one = null;
	public NaplexRecord Neuron_two = null;
	
	
	public String results = null;
	
	// weights of the individual criteria in the survivor score
	static Float block_weight = new Float(.4f);
	static Float sponsor_weight = new Float(.3f);
	static Float relon_cnt_weight = new Float(.2f);
	static Float price_lvl_weight = new Float(.1f);

	
	public Float total_nid1_score = (float) 0;
	public Float total_nid2_score = (float) 0;
	
	public int nid1_earliest_block = 0;
	public int nid2_earliest_block = 0;
	
	public int total_relon_cnt = 0;
	public int nid1_relon_cnt = 0;
	public int nid2_relon_cnt = 0;
	public Float n1tr = (float) 0;
	public Float n2tr = (float) 0;
	
	/**
	 * Added to a location's misc value by the constituent checks. At 0.5 it is larger than any
	 * single weight above, so one bump can decide the survivor by itself.
	 */
	public Float CONSTITUENT_BUMP = new Float(.5f);
	
	
	public int nid1_price_lvl = 0;
	public int nid2_price_lvl = 0;
	
	public Float nid1_misc_val = (float) 0;
	public Float nid2_misc_val = (float) 0;
	
	public annexobj annex_obj = null;

	/**
	 * Copied from annex_obj.annex_price when the absorbed neuron has a non-ANNE sponsor. Any
	 * positive value makes canBeAutoApproved return false.
	 */
	public long annex_bump = 0;
	
	/**
	 * Stay 0 until genMergeRecon picks a survivor. After that, getAbsorbedNR uses absorbed_nid to
	 * choose between the two loaded records.
	 */
	public Long survivor_nid = (long) 0;
	public Long absorbed_nid = (long) 0;
	

	public int recon_height = 0;
	
	/**
	 * Limit on a neuron's age in blocks, measured as recon_height minus its earliest relation
	 * height. The merge is blocked or flagged only when both neurons exceed it.
	 */
	public static int MAX_AGE = 21240;
	
	private Boolean bANNE_OVERRIDE = false;
	
	public int nid1_age = 0;
	public int nid2_age = 0;
	
	public ArrayList<String> arr1 = new ArrayList<>();
	public ArrayList<String> arr2 = new ArrayList<>();
	public String mostSimilarString = "";
	public int highestSimilarity = 0;
	
	public int nid1_likelyr = 0;
	public int nid2_likelyr = 0;
	
	public void setANNEOVERRIDE() {
		bANNE_OVERRIDE = true;
	}
	
	public String nid1_text = null;
	public String nid2_text = null;
	
	public Boolean bHAS_CIRCULAR_REFS = false;
	public Boolean bWOULD_REQUIRE_ADMIN_OVERRIDE = false;
	
	/**
	 * Stays -1 unless the absorbed, sponsored neuron has a higher price level than the survivor.
	 * In that case it holds the absorbed neuron's level.
	 */
	public int future_price_lvl = -1;
	
	public int nid1_pending_collabs = 0;
	public int nid2_pending_collabs = 0;
	
	/**
	 * Filled by setEarlyBlockAndCount with every narr row whose from_nid is the neuron.
	 * loadContituents returns early while either list is still null.
	 */
	public Collection<NarrRecord> nid1_rels = null;
	public Collection<NarrRecord> nid2_rels = null;
	
	public NeuronsRecord Neuron_oneNR = null;
	public NeuronsRecord Neuron_twoNR = null;
	
	@SuppressWarnings("unused")
	public mergeobj (Long nid1,Long nid2) {
		
		this.nid1 = nid1;
		this.nid2 = nid2;
		
		if (nid1 != null) {
			this.Neuron_one = DBHelper.getNaplex(this.nid1);
			this.Neuron_oneNR = DBHelper.getNeuron(this.nid1);
		}
		if (nid2 != null) {
			this.Neuron_two = DBHelper.getNaplex(this.nid2);
			this.Neuron_twoNR = DBHelper.getNeuron(this.nid2);
		}
		
		// The audit receives this object with both neurons' records already loaded. Whatever
		// message it returns is kept in results for the caller to read.
		results = MergeHelper.auditMergeRequest_min(this);
		if (results.length() > 0) {
			return;
		}
	}
	
	
	public NaplexRecord getAbsorbed() {
		if (this.absorbed_nid == null)
			return null;
		else if (this.absorbed_nid.longValue() == this.nid1.longValue())
			return this.Neuron_one;
		else
			return this.Neuron_two;
	}
	
	public NeuronsRecord getAbsorbedNR() {
		if (this.absorbed_nid == null)
			return null;
		else if (this.absorbed_nid.longValue() == this.nid1.longValue())
			return this.Neuron_oneNR;
		else
			return this.Neuron_twoNR;
	}
	
	@SuppressWarnings("unused")
	public String genMergeRecon (int recon_height,Boolean bENFORCE_AGE, AnnexHelper.ANNEXCHG PHASE) {
		if (this.nid1 == null || (this.Neuron_one == null && this.Neuron_oneNR == null)) {
			this.results = "nid1 not set.";
			return this.results;
		}
		
		
		if (this.nid2 == null || (this.Neuron_two == null && this.Neuron_twoNR == null)) {
			this.results = "nid2 not set.";
			return this.results;
		}
		
		if (this.nid1.equals(this.nid2)) {
			this.results = "cannot merge the same neuron into itself.";
			return results;
		}
		
		
		if (!this.Neuron_oneNR.getNtype().equals(this.Neuron_twoNR.getNtype())) {
			this.results = "neurons are different ntypes (inst vs class)";
			return this.results;
		}
		
		// A height of zero or less means the current chain height is used. All ages below are
		// measured from this height.
		if (recon_height <= 0) {
			this.recon_height = ANNE.getBlockchain().getHeight();
		} else {
			this.recon_height = recon_height;
		}
		
		System.out.println("Doing merge recon height at height:" + this.recon_height);
	
		this.bHAS_CIRCULAR_REFS = this.hasCircularRefs(this.nid1, this.nid2);
		
		if (this.bHAS_CIRCULAR_REFS) {
			this.results = "has circular refs.  Ending analysis here.  No go.";
			return this.results;
		}
		
		// These calls must come before the scoring. They set the earliest blocks, the relation
		// counts and the nid1_rels/nid2_rels lists that the later steps read.
		this.setEarlyBlockAndCount(this.nid1,"nid1");
		this.setEarlyBlockAndCount(this.nid2,"nid2");
		
				
		if (this.nid1_earliest_block < this.nid2_earliest_block) {
			this.total_nid1_score += this.block_weight;
		} else if (this.nid2_earliest_block < this.nid1_earliest_block) {
			this.total_nid2_score += this.block_weight;
		}
		
		this.nid1_age = this.recon_height - this.nid1_earliest_block;
		this.nid2_age = this.recon_height - this.nid2_earliest_block;
		
		// The age check applies only when the override is not set and both neurons exceed MAX_AGE.
		// With enforcement on, the merge is refused. Otherwise it is only flagged as needing an
		// admin override.
		if (this.bANNE_OVERRIDE == false && (this.nid1_age  > (this.MAX_AGE)) && (this.nid2_age > (this.MAX_AGE))) {
			if (bENFORCE_AGE)  {
				this.results = "Both of these neurons are too aged to be merged";
				return this.results;
			}
			this.bWOULD_REQUIRE_ADMIN_OVERRIDE = true;
		}
		
		if (this.Neuron_oneNR.getSponsoredBy() != null && Consts.isANNE(this.Neuron_oneNR.getSponsoredBy()) == false) {
			this.total_nid1_score += this.sponsor_weight;
		}
		if (this.Neuron_twoNR.getSponsoredBy() != null && Consts.isANNE(this.Neuron_twoNR.getSponsoredBy()) == false) {
			this.total_nid2_score += this.sponsor_weight;
		}
		
		
		// Each neuron gets relon_cnt_weight times its share of the combined relation count. For
		// example, counts of 3 and 1 give 0.2*3/4 = 0.15 and 0.2*1/4 = 0.05. When the total is
		// zero, neither neuron gets anything.
		this.total_relon_cnt = this.nid1_relon_cnt + this.nid2_relon_cnt;
		if (this.total_relon_cnt > 0) {
			if (this.nid1_relon_cnt > 0) {
				this.n1tr  = (float)this.relon_cnt_weight * ((float)this.nid1_relon_cnt / (float)this.total_relon_cnt);
				this.total_nid1_score += this.n1tr;
			}
			
			if (this.nid2_relon_cnt > 0) {
				this.n2tr  = (float)this.relon_cnt_weight * ((float)this.nid2_relon_cnt / (float)this.total_relon_cnt);
				this.total_nid2_score += this.n2tr;
			}
		}
		
		
		this.nid1_price_lvl = this.Neuron_oneNR.getPriceLvl().intValue();
		this.nid2_price_lvl = this.Neuron_twoNR.getPriceLvl().intValue();
		
		if (this.nid1_price_lvl > this.nid2_price_lvl) {
			this.total_nid1_score += this.price_lvl_weight;
		} else if (this.nid2_price_lvl > this.nid1_price_lvl) {
			this.total_nid2_score += this.price_lvl_weight;
		}
		
		this.populatePendingCollabs(this.nid1, this.nid2);
		
		
		// a neuron owned by ANNE always survives over one that is not
		if (this.Neuron_oneNR.getOwnedBy().equals(Consts.NID_ANNE)) {
			// When both neurons, or neither, are owned by ANNE, both scores stay as they are.
			if (this.Neuron_twoNR.getOwnedBy().equals(Consts.NID_ANNE) == false)
				this.total_nid2_score = 0.0f;
		} else if (this.Neuron_twoNR.getOwnedBy().equals(Consts.NID_ANNE) && this.Neuron_oneNR.getOwnedBy().equals(Consts.NID_ANNE) == false) {
			this.total_nid1_score = 0.0f;
		}
		
		// The constituent bump is considered only when both neurons are locations. It goes to
		// whichever one nests more deeply, as found by loadContituents.
		if (this.Neuron_oneNR.getBe().equals(Consts.NID_LOCATION) && this.Neuron_twoNR.getBe().equals(Consts.NID_LOCATION)) {
			this.loadContituents();
			
			if (this.nid1_misc_val > 0)
				this.total_nid1_score += this.nid1_misc_val;
			if (this.nid2_misc_val > 0)
				this.total_nid2_score += this.nid2_misc_val;
		}
		
		
		// fixed survivor for this neuron within a specific block range
		if (this.recon_height > 19820 && this.recon_height < 19832) {
			if (this.nid1.equals(-1750688266126983699L)) {
				this.total_nid1_score = 1.0f;
				this.total_nid2_score = 0.0f;
			} else if (this.nid2.equals(-1750688266126983699L)) {
				this.total_nid1_score = 0.0f;
				this.total_nid2_score = 1.0f;
			}
			
		}
		
		// Only a strictly higher score lets nid2 survive, so a tie keeps nid1. For example, nid1
		// with the earlier block (0.4), 0.15 relation share and the higher price (0.1) scores
		// 0.65. A sponsored nid2 with 0.05 relation share scores 0.35, so nid1 survives.
		if (this.total_nid2_score > this.total_nid1_score) {
			this.survivor_nid = this.nid2;
			this.absorbed_nid = this.nid1;
			
			
			// An annex price is computed only when the absorbed neuron has a sponsor that is not
			// ANNE. The absorbed neuron's record is re-read for this.
			if (this.Neuron_oneNR.getSponsoredBy() != null && Consts.isANNE(this.Neuron_oneNR.getSponsoredBy()) == false) {
				
				NeuronsRecord nr1 = DBHelper.getNeuron(this.nid1);

				this.annex_obj = annexobj.calculatePriceWithHeight(nr1, PHASE, recon_height,this.absorbed_nid);
				this.annex_bump = this.annex_obj.annex_price;
				
				if (nr1.getPriceLvl() > this.Neuron_twoNR.getPriceLvl())
					this.future_price_lvl = nr1.getPriceLvl();
			}
			
			// Pending collabs on the absorbed neuron block the merge. By this point the survivor
			// and annex fields have already been set.
			if (this.nid1_pending_collabs > 0) {
				this.results = "absorbed has " + this.nid1_pending_collabs + " collab(s) and this cannot be merged until those are cleared";
				return this.results;
			}
		}
		else {
			this.survivor_nid = this.nid1;
			this.absorbed_nid = this.nid2;
			
			if (this.Neuron_twoNR.getSponsoredBy() != null && Consts.isANNE(this.Neuron_twoNR.getSponsoredBy()) == false) {
				NeuronsRecord nr2 = DBHelper.getNeuron(this.nid2);
	
				this.annex_obj = annexobj.calculatePriceWithHeight(nr2, PHASE, recon_height,this.absorbed_nid);
				this.annex_bump = this.annex_obj.annex_price;
				
				if (nr2.getPriceLvl() > this.Neuron_oneNR.getPriceLvl())
					this.future_price_lvl = nr2.getPriceLvl();
			}
			

			if (this.nid2_pending_collabs > 0) {
				this.results = "absorbed has " + this.nid2_pending_collabs + " collab(s) and this cannot be merged until those are cleared";
				return this.results;
			}
		}
		
		
		
		return "";
	}
	
	/**
	 * Returns to_a of the first row whose reln matches, or null if no row matches.
	 */
	public Long getToA(Collection<NarrRecord> rels, Long reln_nid) {
		
		for (NarrRecord rel : rels) {
			if (rel.getReln().equals(reln_nid))
			{
				return rel.getToA();
			}
		}
		
		return null;
	}
	
	/**
	 * Needs nid1_rels and nid2_rels from setEarlyBlockAndCount. If only one location has a parent,
	 * that location gets the bump. If both share the same parent, neither gets it. Otherwise the
	 * parent chains are compared.
	 */
	public void loadContituents() {
		if (this.nid1_rels == null || this.nid2_rels == null)
		    return;
		
		Long nid1_constituent_of = getToA(this.nid1_rels,Consts.NID_CONSTITUENT_OF);
		Long nid2_constituent_of = getToA(this.nid2_rels,Consts.NID_CONSTITUENT_OF);
		
		if (nid1_constituent_of == null) {
			if (nid2_constituent_of == null)
				return;
			else
			{
				this.nid2_misc_val += this.CONSTITUENT_BUMP;
				return;
			}
		} else if (nid2_constituent_of == null && nid1_constituent_of != null) {
			this.nid1_misc_val += this.CONSTITUENT_BUMP;
			return;
		}

		if (nid2_constituent_of.equals(nid1_constituent_of)) {
			return;
		}
		LocationNObj n1 = new LocationNObj(this.nid1,nid1_constituent_of);
		LocationNObj n2 = new LocationNObj(this.nid2,nid2_constituent_of);
		
		this.checkForInConstituent(n1,n2);

	}

	/**
	 * Fetches, in one query, the rows with TO_TYPE 1 and the given reln for all listed from_nids.
	 * The rows for the different nids come back together, so callers sort them by from_nid.
	 */
	public Collection<NarrRecord> getDBRelsFor(ArrayList<Long> from_nids, Long reln_nid) {
		Collection<NarrRecord> dbRelonRecords = null;
		dbRelonRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.in(from_nids).and(Narr.NARR.TO_TYPE.eq((byte)1)).and(Narr.NARR.RELN.eq(reln_nid)));
			return request.fetch();
		});
		
		return dbRelonRecords;
	}
	
	// gives the bump to the location whose parent chain (up to two levels) contains the other's parent
	public void checkForInConstituent(LocationNObj l1,LocationNObj l2) {
		Collection<NarrRecord> rels = null;
		
		ArrayList<Long> constituents = new ArrayList<>();
		constituents.add(l1.nid_constituent_of);
		constituents.add(l2.nid_constituent_of);
		
		rels = this.getDBRelsFor(constituents,Consts.NID_CONSTITUENT_OF);
		
		// A row that is not from l1's parent is treated as l2's parent row. Its to_a then becomes
		// l2's grandparent. A location whose grandparent is the other location's parent gets the
		// bump.
		for (NarrRecord rel : rels) {
			if (rel.getFromNid().equals(l1.nid_constituent_of)) {
				l1.gen2_constituent_of = rel.getToA();
				if (l1.gen2_constituent_of.equals(l2.nid_constituent_of)) {
					this.nid1_misc_val += this.CONSTITUENT_BUMP;
					return;
				}
			} else {
				l2.gen2_constituent_of = rel.getToA();
				if (l2.gen2_constituent_of.equals(l1.nid_constituent_of)) {
					this.nid2_misc_val += this.CONSTITUENT_BUMP;
					return;
				}
			}
		}
		
		
		// If either parent has no parent of its own, the search stops here. The deeper comparison
		// needs both grandparents.
		if (l1.gen2_constituent_of == null || l2.gen2_constituent_of == null) {
			return;
		}
		
		ArrayList<Long> constituents2 = new ArrayList<>();
		constituents2.add(l1.gen2_constituent_of);
		constituents2.add(l2.gen2_constituent_of);
	
		Collection<NarrRecord> rels3 = this.getDBRelsFor(constituents2,Consts.NID_CONSTITUENT_OF);
				
		// One more level up. Each great-grandparent is compared with the other location's parent
		// and grandparent. The first match gives its location the bump and ends the search.
		for (NarrRecord rel : rels3) {
			if (rel.getFromNid().equals(l1.gen2_constituent_of)) {
				l1.gen3_constituent_of = rel.getToA();
				if (l1.gen3_constituent_of.equals(l2.nid_constituent_of)) {
					this.nid1_misc_val += this.CONSTITUENT_BUMP;
					return;
				} else if (l1.gen3_constituent_of.equals(l2.gen2_constituent_of)) {
					this.nid1_misc_val += this.CONSTITUENT_BUMP;
					return;
				}
			} else if (rel.getFromNid().equals(l2.gen2_constituent_of)) {
				l2.gen3_constituent_of = rel.getToA();
				if (l2.gen3_constituent_of.equals(l1.nid_constituent_of)) {
					this.nid2_misc_val += this.CONSTITUENT_BUMP;
					return;
				} else if (l2.gen3_constituent_of.equals(l1.gen2_constituent_of)){
					this.nid2_misc_val += this.CONSTITUENT_BUMP;
					return;
				}
			} 
		}
		
	}
	
	/**
	 * True only when no positive annex price was computed for the absorbed neuron.
	 */
	public Boolean canBeAutoApproved () {
		if (this.annex_bump > 0)
			return false;
		else 
			return true;
	}
	
	/**
	 * Counts collabs involving each neuron's data. genMergeRecon later reads only the count for
	 * the absorbed neuron.
	 */
	public void populatePendingCollabs(Long nid1, Long nid2)
	{
		
		this.nid1_pending_collabs = CollabHelper.getCollabsInvolvingDataNid(nid1);
		this.nid2_pending_collabs = CollabHelper.getCollabsInvolvingDataNid(nid2);
	}	

	// true if either neuron has a relation pointing directly at the other
	public Boolean hasCircularRefs(Long nid1, Long nid2) {
		
		// Looks in both directions, only at rows with TO_TYPE 1. One row from either neuron whose
		// to_a is the other neuron is enough to return true.
		Collection<NarrRecord> dbRelonRecords = null;
		dbRelonRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid1).and(Narr.NARR.TO_TYPE.eq((byte)1)).and(Narr.NARR.TO_A.eq(nid2)));
			return request.fetch();
		});
		
		if (dbRelonRecords != null && dbRelonRecords.size() > 0)
			return true;
		
		Collection<NarrRecord> dbRelonRecords2 = null;
		dbRelonRecords2 = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid2).and(Narr.NARR.TO_TYPE.eq((byte)1)).and(Narr.NARR.TO_A.eq(nid1)));
			return request.fetch();
		});
		
		if (dbRelonRecords2 != null && dbRelonRecords2.size() > 0)
			return true;
		
		return false;
	}
	
	/**
	 * nidnumb chooses which set of fields to write. "nid1" writes the nid1 fields, and any other
	 * string writes the nid2 fields.
	 */
	public void setEarlyBlockAndCount(Long nid,String nidnumb) {
		
		Collection<NarrRecord> dbRelonRecords = null;
		dbRelonRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid));
			return request.fetch();
		});
		
		if (dbRelonRecords == null) {
			if (nidnumb.equals("nid1")) {
				this.nid1_earliest_block = 0;
				this.nid1_relon_cnt = 0;
			} else {
				this.nid2_earliest_block = 0;
				this.nid2_relon_cnt = 0;
			}
		}
		else {
			// The row list is kept for loadContituents, which looks for the parent relation among
			// these rows.
			if (nidnumb.equals("nid1"))
				this.nid1_rels = dbRelonRecords;
			else 
				this.nid2_rels = dbRelonRecords;
			
			Integer min = null;
			int valid_cnt = 0;
						
			// The lowest row height becomes the earliest block. Only rows of type 1 or 3 count
			// towards the relation count, while all rows take part in the minimum.
			for (NarrRecord n : dbRelonRecords) {
				
				if (min == null)
					min = n.getHeight();
				else 
					if (n.getHeight() < min)
						min = n.getHeight();
				
				if (n.getType() == (byte)1)
					valid_cnt++;
				else if (n.getType() == (byte)3)
					valid_cnt++;
			}
			
			if (nidnumb.equals("nid1")) {
				this.nid1_relon_cnt = valid_cnt;
				this.nid1_earliest_block = (min == null) ? 0 : min;
			} else {
				this.nid2_relon_cnt = valid_cnt;
				this.nid2_earliest_block = (min == null) ? 0 : min;
			}
		}

	}
}
