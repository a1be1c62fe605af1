/*
 * Decides which nids hold hanai rights over neurons, validates hanai out requests, and looks for
 * existing neurons that duplicate a given one. Rights come from NARR relons whose reln is in
 * HANAI_ADMIN. These are read from the neuron itself or, for plain neurons with ntype 1, from the
 * class neuron held in be. validateHanaiOutAPI chains ownership, sponsor, pending-request and dupe
 * checks. getDupeANNEWV finds candidates by name and then filters them per class. All lookups go
 * through DBHelper or jOOQ queries inside Db.useDSLContext, and the public static lists are shared
 * mutable state.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Anbls;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.http.broadcasters.ChildRelons.DupeNeuron;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class HanaiHelper {
	
	/* 
	 * Known Dupe System vars
	 */
	
	public static Long NID_HANAI_ADMIN = Conversions.getSignedLong("7776131985740735420");
	public static Long NID_HANAI_REJECT_DUPE = Conversions.getSignedLong("7772565777368638121");
	public static Long NID_HANAI_DUPE_NID_FIX = Conversions.getSignedLong("7779921823625802840");
	
	// known dupe types
	public static  long bioguide = Conversions.getSignedLong("7775032836974177659");
	public static  long thomas_id = Conversions.getSignedLong("7778923864354766137");
	public static  long youtube_id = Conversions.getSignedLong("7771610674492367662");
	public static  long govtrack = Conversions.getSignedLong("7770925240349684802");
	public static  long icpsr_prez = Conversions.getSignedLong("7773850913328907555");
	public static  long opensecrets = Conversions.getSignedLong("7770478812806785802");	
	public static  long fec = Conversions.getSignedLong("7779064998469501513");
	public static  long votesmart = Conversions.getSignedLong("7777143372995579784");
	public static  long lis = Conversions.getSignedLong("7775005862771329923");	
	public static  long ballotpedia = Conversions.getSignedLong("7770151981975829494");
	public static  long maplight = Conversions.getSignedLong("7770298099837584694");
	public static  long cspan = Conversions.getSignedLong("7776274437771740534");
	public static  long icpsr = Conversions.getSignedLong("7776338279415159744");	
	/**
	 * Of these dupe-type reln nids, the person dupe check reads only govtrack and
	 * google_entity_id.
	 */
	public static  long google_entity_id = Conversions.getSignedLong("7772247736870247808");	

	
	
	public static ArrayList<Long> ANDY_ACTIONS = new ArrayList<>(Arrays.asList(
				Consts.NID_HANAI_IN,
				NID_HANAI_REJECT_DUPE,
				NID_HANAI_DUPE_NID_FIX
				
			));
	
	
	/**
	 * Compares primitive values, so distinct Long instances holding the same nid still match; reln
	 * must not be null.
	 */
	static public Boolean isHanaiReln(Long reln) {
		if (reln.longValue() == Consts.NID_HANAI_IN.longValue()) {
			return true;
		}
		
		if (reln.longValue() == Consts.NID_HANAI_OUT.longValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * This is the reln set that grants hanai admin rights. hasHanaiRights2 and the
	 * NeuronsRecord-only getNidsWithHanaiInRights match against all three. The DSLContext overload
	 * and goodCollabHanaiButNotFroze match NID_HANAI_ADMIN alone.
	 */
	static public ArrayList<Long> HANAI_ADMIN = new ArrayList<>(Arrays.asList(
			TheGovenor.NID_DR_SUPER_SUPER,
			TheGovenor.NID_DR_ANDY_HANAI_IN,
			NID_HANAI_ADMIN
			)); 
	
	/*
	 * API HANAI stuff
	 */
	static public List<Long> hanai_relns =		    		new ArrayList<>(Arrays.asList(Consts.NID_HANAI_IN, Consts.NID_HANAI_OUT));		
	/**
	 * hanai_relns pairs the in and out relns, while hanai_response_relns holds the in reln and its
	 * reject counterpart.
	 */
	static public List<Long> hanai_response_relns =			new ArrayList<>(Arrays.asList(Consts.NID_HANAI_IN, Consts.NID_HANAI_IN_REJECT));
	
	/*
	 * returns an error message, or null when the hanai out request is valid
	 */
	static public String validateHanaiOutAPI(Long to_who_nid, Long sender_nid, NeuronsRecord nr) {
		
		// The checks run in a fixed order and the first failure is returned, so a neuron that is
		// not keyless reports only that, even if later checks would also fail.
		if (!Consts.isKeylessOrigin(nr.getOrigin())) {
			return "Neuron must be keyless to have hanai out request.";
		}
		
		
		Long owner_nid = nr.getOwnedBy();		
		// An owner equal to the adopter is rejected, except when that owner is ANNE. For example,
		// owner ANNE with to_who ANNE passes this check.
		if ((owner_nid.longValue() == to_who_nid.longValue()) && (owner_nid.longValue() != Consts.NID_ANNE.longValue())) {
			return "adopter and owner are already the same!";
		}
		
		if (sender_nid.longValue() != owner_nid.longValue()) {  
			return "Only the owner on record can hanai a neuron's ownership!";
		}
		
		
		
		Long sponsor_nid = nr.getSponsoredBy();
		// A null sponsor, or one equal to the owner, passes; any other sponsor blocks the request.
		if ((sponsor_nid != null) && (sponsor_nid.longValue() != owner_nid.longValue())) {
			return "can't adopt out a neuron if sponsor is set and you aren't it.";
		}
		
		// isAlreadyPresent looks for any existing hanai out relon on this nid, with no exemption
		// for the current transaction, unlike isAlreadyPresent_atValidate.
		if (HanaiHelper.isAlreadyPresent(nr.getNid())) {
			return "this asset is already pending a hanai out.";
		}
		
		if (CollabHelper.collab_hanaiAlreadyPending(nr.getNid())) {
			return "this asset is already pending a collab-hanai";
		}
		
		// The neuron's be is passed as its class, so only the person and group classes can report
		// a dupe here, and only past the fix height.
		DupeNeuron dn = HanaiHelper.getDupeANNEWV(nr.getBe(), nr.getNid());
		if (dn != null)	{
			return "this is a known dupe in the ANNE WV.";
		}
		 
		return null;
		
	}
	
	/**
	 * A missing neuron yields a new empty list rather than null, so callers can iterate without a
	 * check.
	 */
	static public List<Long> getNidsWithHanaiInRights(DSLContext ctx, Long nid) {		
		NeuronsRecord neuron_to_hanai = DBHelper.getNeuron(ctx, nid);
		if (neuron_to_hanai == null) {
			return new ArrayList<Long>();
		}
		return HanaiHelper.getNidsWithHanaiInRights(ctx, neuron_to_hanai);		
	}
	
	static public List<Long> getNidsWithHanaiInRights(Long nid) {		
		NeuronsRecord neuron_to_hanai = DBHelper.getNeuron(nid);
		if (neuron_to_hanai == null) {
			return new ArrayList<Long>();
		}
		return HanaiHelper.getNidsWithHanaiInRights(neuron_to_hanai);		
	}
	
	
	
	/*
	 * plain neurons (ntype 1) take their hanai admins from their class neuron
	 */	
	static public List<Long> getNidsWithHanaiInRights(DSLContext ctx, NeuronsRecord neuron_to_hanai) {
		// This variant matches NID_HANAI_ADMIN alone and appends no ANNE accounts, so unlike the
		// overload below it can return an empty list.
		Collection<NarrRecord> dbRecords = null;
		List<Long> nids = new ArrayList<>();
		if (neuron_to_hanai.getNtype().equals((byte) 1)) {
			Long parent_nid = neuron_to_hanai.getBe();			
			// A plain neuron with no class neuron has nowhere to inherit admins from, so the
			// result is empty.
			if (parent_nid == null) {
				return nids;
			}
			dbRecords = DBHelper.getRelonsFromWith(parent_nid, NID_HANAI_ADMIN);
		} else {
			dbRecords = DBHelper.getRelonsFromWith(neuron_to_hanai.getNid(), NID_HANAI_ADMIN);
		}
		for (NarrRecord r : dbRecords) {
			Long nid = r.getToA();
			// Several relons can point to the same admin; the indexOf check keeps each nid once,
			// in first-seen order.
			if (nids.indexOf(nid) == -1) {
				nids.add(nid);
			}
		}		
		return nids;		
	}
	
	static public List<Long> getNidsWithHanaiInRights(NeuronsRecord neuron_to_hanai) {
		Collection<NarrRecord> dbRecords = null;
		List<Long> nids = new ArrayList<>();
		if (neuron_to_hanai.getNtype().equals((byte) 1)) {
			Long parent_nid = neuron_to_hanai.getBe();			
			if (parent_nid == null) {
				return nids;
			}
			dbRecords = DBHelper.getRelonsFromWiths(parent_nid, HANAI_ADMIN);
		} else {
			dbRecords = DBHelper.getRelonsFromWiths(neuron_to_hanai.getNid(), HANAI_ADMIN);
		}
		for (NarrRecord r : dbRecords) {
			Long nid = r.getToA();
			if (nids.indexOf(nid) == -1) {
				nids.add(nid);
			}
		}	
		// Whenever a source neuron exists, the three ANNE accounts are appended if absent. For
		// example, no admin relons gives exactly NID_ANNE, NID_ANNE_ADMIN, NID_ANNE_ADMIN_BACKUP.
		if (!nids.contains(Consts.NID_ANNE)) {
			nids.add(Consts.NID_ANNE);
		}
		if (!nids.contains(Consts.NID_ANNE_ADMIN)) {
			nids.add(Consts.NID_ANNE_ADMIN);
		}
		if (!nids.contains(Consts.NID_ANNE_ADMIN_BACKUP)) {
			nids.add(Consts.NID_ANNE_ADMIN_BACKUP);
		}
		
		return nids;		
	}
	
	/**
	 * ANNE always has hanai rights. Otherwise the asset must be frozen and admin_nid must be
	 * a hanai admin of the asset (or of its class neuron, for plain neurons).
	 */
	static public Boolean hasHanaiRights(Long admin_nid, Long asset_nid) {
		
		// ANNE returns before any database read, so it holds rights even over a missing or
		// unfrozen asset.
		if (Consts.isANNE(admin_nid)) {
			return true;
		}
		
		NeuronsRecord asset_neuron = DBHelper.getNeuron(asset_nid);
		// The condition is true only when the neuron exists and freeze is non-zero. For example,
		// freeze 1 goes on to the relon lookup, while freeze 0 or a missing neuron prints and
		// returns false.
		if (!((asset_neuron == null) || ((asset_neuron != null) && (asset_neuron.getFreeze() == 0)))) {

			Collection<NarrRecord> dbRecords = null;
			if (asset_neuron.getNtype().equals((byte) 1)) {
				Long parent_nid = asset_neuron.getBe();
				if (parent_nid == null) {
					return false;
				}
				dbRecords = HanaiHelper.hasHanaiRights2(parent_nid, admin_nid);
				
			} else {
				
				dbRecords = HanaiHelper.hasHanaiRights2(asset_nid, admin_nid);
								
			}
						
			if ((dbRecords == null) || (dbRecords != null && dbRecords.size() == 0)) {
				return false;	
			}
			return true;
		} else {		
			System.out.println("neuron is not froze, this cannot be hanaai collab'd");
			return false;
			
		}
		
				
	}
	
	/**
	 * Returns the relons from from_nid to to_a whose reln is any member of HANAI_ADMIN; an empty
	 * result means no rights.
	 */
	static public Collection<NarrRecord> hasHanaiRights2(Long from_nid, Long to_a) {
			Collection<NarrRecord> dbRecords = null;
			dbRecords = Db.useDSLContext(ctx -> {
				SelectConditionStep<NarrRecord> request = ctx
						.selectFrom(Narr.NARR)
						.where(Narr.NARR.FROM_NID.eq(from_nid)
								.and(Narr.NARR.RELN.in(HANAI_ADMIN))
								.and(Narr.NARR.TO_A.eq(to_a)));
				return request.fetch();				
				});
			return dbRecords; 
	}
	
	
	
	/**
	 * This inverts the freeze test of hasHanaiRights. With an admin relon present, an unfrozen
	 * asset (freeze 0) gives true and a frozen one gives false. No relon, a missing asset, or a
	 * plain neuron without a class all give false. Only NID_HANAI_ADMIN is matched here.
	 */
	static public Boolean goodCollabHanaiButNotFroze(Long admin_nid, Long asset_nid) {
		NeuronsRecord asset_neuron = DBHelper.getNeuron(asset_nid);		
		if (asset_neuron == null) {
			return false;
		}
		Collection<NarrRecord> dbRecords = null;
		
		if (asset_neuron.getNtype().equals((byte) 1)) {
			Long parent_nid = asset_neuron.getBe();
			if (parent_nid == null) {
				return false;
			}		
			dbRecords = DBHelper.getRelonsFromWithTo(parent_nid, HanaiHelper.NID_HANAI_ADMIN, admin_nid);			
		} else {
			dbRecords = DBHelper.getRelonsFromWithTo(asset_nid, HanaiHelper.NID_HANAI_ADMIN, admin_nid);			
		}
		if ((dbRecords == null) || (dbRecords != null && dbRecords.size() == 0)) {
			return false;	
		}
		
		if (!((asset_neuron == null) || ((asset_neuron != null) && (asset_neuron.getFreeze() == 0)))) {
			return false;
		} else {		
			System.out.println("neuron is not froze, this cannot be hanaai collab'd");
			return true;			
		}		
	}
	
	public static  Boolean isAlreadyPresent (Long asset_nid) {
		
		
		NarrRecord relon = DBHelper.getRelonFromWithTo_NOSYREFTXID(asset_nid, Consts.NID_HANAI_OUT);		
		if (relon != null) {
			return true;
		}
		return false;
	}
	
	public static  Boolean isAlreadyPresent_atValidate (Long txid, Long asset_nid) {
		
		
		NarrRecord relon = DBHelper.getRelonFromWithTo_NOSYREFTXID(asset_nid, Consts.NID_HANAI_OUT);		
		// A pending relon created by txid itself is ignored, so validating the very transaction
		// that made it does not reject it as already present.
		if ((relon != null) && (!relon.getTransactionId().equals(txid))) {
			return true;
		}
		return false;
	}
	
	
	public static DupeNeuron getDupeANNEWV(Long class_nid, Long nid) {
		
		// Dupe detection applies only from the height where THEFIXER enables this fix; below it
		// every neuron passes as unique.
		if (!THEFIXER.isFix(ANNE.getHeight(), THEFIXER.anne_wv_dupe_re_inception_bipass)) {
			return null;
		}
		
		String name = DBHelper.getTextFromNid(nid);				
		if ((name == null) || (name != null && name.length() == 0)) {
			return null;
		}
		
		ArrayList<Long> potentialDupes = getPotentialDupesByTextAndBe(class_nid, name, nid);
		if (potentialDupes == null) {
			return null;
		}
		Collection<NarrRecord> these_outs = DBHelper.getAllOuts(nid);
		// A missing class, or no outgoing relons for nid, ends the check with no dupe.
		if ((these_outs == null) || (class_nid == null)) {
			return null;
		}
		if (class_nid.equals(Consts.NID_PERSON)) {
			return HanaiHelper.getDupeANNEWV_person(potentialDupes, nid, these_outs, name);
		}
		if (class_nid.equals(Consts.NID_LOCATION)) {
			return HanaiHelper.getDupeANNEWV_location(potentialDupes, nid, these_outs, name);
		}
		if (class_nid.equals(Consts.NID_COMPANY)) {
			return HanaiHelper.getDupeANNEWV_company(potentialDupes, nid, these_outs, name);
		}
		if (class_nid.equals(Consts.NID_GROUP)) {
			return HanaiHelper.getDupeANNEWV_group(potentialDupes, nid, these_outs, name);
		}
		return null;	
		
	}
	
		
	/**
	 * Gathers candidates in two ways. First, anbls rows whose text equals name ignoring case, from
	 * any class. Second, ANNE-owned AKA relons in class_nid whose to_s equals name exactly,
	 * leaving out nids the first query found. skip_nid is dropped from both sets. The result is
	 * null rather than an empty list, and getDupeANNEWV reads that as no dupe.
	 */
	static public ArrayList<Long> getPotentialDupesByTextAndBe(Long class_nid, String name, Long skip_nid) {
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx.select(Anbls.ANBLS.NID)
					  .from(Anbls.ANBLS)
					  .where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(name))
					  .fetch()
					  .map(record -> record.get(Anbls.ANBLS.NID, Long.class)); });
		
		Collection<Long> from_nids = Db.useDSLContext(ctx -> {
			return ctx.select(Narr.NARR.FROM_NID)
					  .from(Narr.NARR)
					  .where(Narr.NARR.BE.eq(class_nid))
					  .and(Narr.NARR.RELN.eq(Consts.NID_AKA))
					  .and(Narr.NARR.TO_S.eq(name))
					  .and(Narr.NARR.FROM_NID.notIn(nids))
					  .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
					  .fetch()
					  .map(record -> record.get(Narr.NARR.FROM_NID, Long.class)); });
		
		ArrayList<Long> nids2 = new ArrayList<Long>();
		
		for (Long n1 : nids) {
			if (!n1.equals(skip_nid)) {
				nids2.add(n1);
			}
		}
		for (Long n2 : from_nids) {
			if (!n2.equals(skip_nid)) {
				nids2.add(n2);
			}
		}			
		
		if ((nids2 == null) || (nids2 != null && nids2.size() == 0)) {
			return null;
		}
		return nids2;
	}
	
	/**
	 * Each r1 with reln_nid is compared against every r2 with reln_nid, and any pair with
	 * different to_a gives true; if either side lacks the reln, the result is false. For example,
	 * birthday 10 vs 10 gives false, and 10 vs 12 gives true.
	 */
	public static Boolean isBothSetAndDifferentToA(Collection<NarrRecord> outs1, Collection<NarrRecord> outs2, Long reln_nid) {
		for (NarrRecord r1 : outs1) {
			System.out.println(r1.getReln() + " vs " + reln_nid);
			if (r1.getReln().equals(reln_nid)) {
				Long toA1 = r1.getToA();
				for (NarrRecord r2 : outs2) {
					if (r2.getReln().equals(reln_nid)) {
						
						Long toA2 = r2.getToA();
						if (!toA1.equals(toA2)) {
							return true;
						}							
					}
				}					
			} 
		}
		return false;
	}
	
	/**
	 * Pairs records as the to_a variant does, but only non-empty r1 strings are compared. A null
	 * to_s on the outs2 side counts as different, since equals(null) is false.
	 */
	public static Boolean isBothSetAndDifferentToS(Collection<NarrRecord> outs1, Collection<NarrRecord> outs2, Long reln_nid) {

		for (NarrRecord r1 : outs1) {
			
			if (r1.getReln().equals(reln_nid)) {
				String toS1 = r1.getToS();
				if (toS1 != null && toS1.length() != 0) {
					for (NarrRecord r2 : outs2) {
						if (r2.getReln().equals(reln_nid)) {
							String toS2 = r2.getToS();
							if (!toS1.equals(toS2)) {
								return true;
							}							
						}
					}					
				} 
			}
		}
		return false;
	}
	
	public static DupeNeuron getDupeANNEWV_person(ArrayList<Long> potentialDupes, Long nid, Collection<NarrRecord> these_outs, String name) {
		 
		if ((potentialDupes == null) || (potentialDupes != null && potentialDupes.size() == 0)) {
			System.out.println("FIX THIS, NEVER SHOULD HAPPEN.");
			return null;
		}
		if (nid == null) {
			System.out.println("FIX THIS, NEVER SHOULD HAPPEN.");
			return null;
		}
		
		// Candidates are tried in list order and are skipped only on a birthday, govtrack or
		// google entity id conflict. A candidate lacking those relons is still accepted.
		for (Long pd : potentialDupes) {						
			
			Collection<NarrRecord> outs = DBHelper.getAllOuts(pd);
			
			// birthday as a filter: both set and different means not a dupe
			if (HanaiHelper.isBothSetAndDifferentToA(outs, these_outs, Consts.NID_BIRTHDAY) == true) {
				continue;
				
			}
			
			// if govtrack not egual string
			if (HanaiHelper.isBothSetAndDifferentToS(outs, these_outs, HanaiHelper.govtrack) == true) {
				continue;				
			}
			
			// if google entity id not egual string
			if (HanaiHelper.isBothSetAndDifferentToS(outs, these_outs, HanaiHelper.google_entity_id) == true) {
				continue;				
			}			
			return new DupeNeuron(pd, name); // only return the first one
		}
		
		return null;		
	}
	
	public static DupeNeuron getDupeANNEWV_location(ArrayList<Long> potentialDupes, Long nid, Collection<NarrRecord> these_outs, String name) {
		return null;		
	}
	
	public static DupeNeuron getDupeANNEWV_company(ArrayList<Long> potentialDupes, Long nid, Collection<NarrRecord> these_outs, String name) {
		return null;		
	}
	
	public static DupeNeuron getDupeANNEWV_group(ArrayList<Long> potentialDupes, Long nid, Collection<NarrRecord> these_outs, String name) {
		
		if (!THEFIXER.isFix(ANNE.getHeight(),THEFIXER.no_dupes_family) ) {
			return null;
		}
		// Only names containing " family" after lowercasing qualify. For example, "Example Family"
		// matches, but "Family" alone does not, because the space must come before it.
		if (!(name.toLowerCase().indexOf(" family") != -1)) {
			return null;
		};	
		// No relon comparison is made for groups, unlike for persons.
		for (Long pd : potentialDupes) {							
			return new DupeNeuron(pd, name); // only return the first one 
		}
		return null;		
	}

	/**
	 * Handles only the person, image and company classes and the location class. For each, it
	 * builds a HypergraphSearch over nid with per-class unique-on relns: name and birthday, file
	 * fingerprint, name and company type, or name and constituent_of. It returns whatever
	 * testUniqueByCandidatePool gives, and any other class yields null.
	 */
	static public Long vetANNEAdopt(long nid, long parent_nid) {
		if (parent_nid == Consts.NID_PERSON) {			
		    HypergraphSearch Nimp = new HypergraphSearch(parent_nid, nid, Consts.NID_ANNE);
		    Nimp.setUniqueOn((byte) 3, Consts.NID_NAME, (byte) 7);
		    Nimp.setUniqueOn((byte) 3, Consts.NID_BIRTHDAY, (byte) 1);
			Long existing_nid = Nimp.testUniqueByCandidatePool();
			return existing_nid;
		}
		if (parent_nid == Consts.NID_IMG) {			
		    HypergraphSearch Nimp = new HypergraphSearch(parent_nid, nid, Consts.NID_ANNE);
		    Nimp.setUniqueOn((byte) 3, Consts.NID_FILE_FINGERPRINT, (byte) 11);
			Long existing_nid = Nimp.testUniqueByCandidatePool();
			return existing_nid;
		}
		if (parent_nid == Consts.NID_COMPANY) {			
		    HypergraphSearch Nimp = new HypergraphSearch(parent_nid, nid, Consts.NID_ANNE);
		    Nimp.setUniqueOn((byte) 3, Consts.NID_NAME, (byte) 7);
		    Nimp.setUniqueOn((byte) 3, Consts.NID_COMPANY_TYPE, (byte) 1);
			Long existing_nid = Nimp.testUniqueByCandidatePool();
			return existing_nid;
		}
		if (parent_nid == Consts.NID_LOCATION) {			
		    HypergraphSearch Nimp = new HypergraphSearch(parent_nid, nid, Consts.NID_ANNE);
		    Nimp.setUniqueOn((byte) 3, Consts.NID_NAME, (byte) 7);
		    Nimp.setUniqueOn((byte) 3, Consts.NID_CONSTITUENT_OF, (byte) 1);
			Long existing_nid = Nimp.testUniqueByCandidatePool();
			return existing_nid;
		}
		return null;
	}
	
}
