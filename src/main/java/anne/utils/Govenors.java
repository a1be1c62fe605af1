/*
 * Keeps one Govenor entry per collaborator nid and answers which nids hold andy rights, hanai
 * rights, or delegatable rights to a given reln. addAndy and addHanai both go through
 * makeOrGetUniqueAndy, so repeat calls for the same user only set flags on the existing entry.
 * Every query scans the govenors list in insertion order. The combined queries merge these local
 * admins with the hanai admins that HanaiHelper reads from the database for the target neuron.
 */
package anne.utils;

import anne.db.tables.records.NeuronsRecord;

import java.util.ArrayList;
import java.util.List;

public class Govenors {

	 /**
	  * Entries stay unique by user_nid only while they are added through makeOrGetUniqueAndy;
	  * adding directly to this public list skips that lookup.
	  */
	 public ArrayList<Govenor> govenors = new ArrayList<>();
	 
	
	 public List<Long> getNidsWithAndyRights () {
		 List<Long> valid_admins = new ArrayList<>(); 
		 for (int g=0; g<govenors.size(); g++) {
			 Govenor gov = govenors.get(g);
			 if (gov.isAndy) {
				 valid_admins.add(gov.user_nid);
			 }
		 }
		 return valid_admins;		 
	 }
	 
	 public List<Long> getNidsWithHanaiRights () {
		 List<Long> valid_admins = new ArrayList<>(); 
		 for (int g=0; g<govenors.size(); g++) {
			 Govenor gov = govenors.get(g);
			 if (gov.isHanai) {
				 valid_admins.add(gov.user_nid);
			 }
		 }
		 return valid_admins;		 
	 }
	 
	 /**
	  * Only the first entry whose user_nid matches is consulted, and an unknown user yields false.
	  */
	 public Boolean testUserRightsToReln(long user_nid, long reln_nid) {
		 for (int g=0; g<govenors.size(); g++) {
			 Govenor gov = govenors.get(g);
			 if (gov.user_nid == user_nid) {
				 return gov.hasDelegatableReln(reln_nid);									
			}			 
		 }
		 return false;
	 }
	 
	 public List<Long> getNidsWithAndyRightsToReln(Long reln_nid) {
		 List<Long> valid_admins = new ArrayList<>(); 
		 for (int g=0; g<govenors.size(); g++) {
			 Govenor gov = govenors.get(g);
			 if (gov.hasDelegatableReln(reln_nid)) {
				 valid_admins.add(gov.user_nid);				 
			 }
		 }
		 return valid_admins;
	 }
	 
	public List<Long> getNidsWithHanaiAndAndyRightsToReln(Long reln_nid, NeuronsRecord toNeuron) {
		List<Long> valid_collab_admins = new ArrayList<>();
		
		for (int g=0; g<govenors.size(); g++) {
			Govenor gov = govenors.get(g);
			if (gov.hasDelegatableReln(reln_nid)) {
				valid_collab_admins.add(gov.user_nid);
			}
		}
		// When nobody locally holds the reln, this returns at once and skips the database lookup
		// of hanai admins.
		if (valid_collab_admins.size() == 0) {
			return valid_collab_admins;
		}
		
		List<Long> valid_hanai_admins = HanaiHelper.getNidsWithHanaiInRights(toNeuron);
		if (valid_hanai_admins.size() == 0) {
			return  valid_hanai_admins;
		}
		return HelperFuncts.getLongListUnion(valid_collab_admins, valid_hanai_admins);
		 
	}
	 
	public List<Long> getNidsWithHanaiAndAndyRights(NeuronsRecord toNeuron) {
		
		List<Long> valid_collab_admins = new ArrayList<>(); 
		for (int g=0; g<govenors.size(); g++) {
			Govenor gov = govenors.get(g);
			if (gov.isAndy) {
				valid_collab_admins.add(gov.user_nid);
			}
		}
		// no andy admins: fall back to the ANNE accounts
		if (valid_collab_admins.size() == 0) {
			valid_collab_admins.add(Consts.NID_ANNE);
			valid_collab_admins.add(Consts.NID_ANNE_ADMIN);
			valid_collab_admins.add(Consts.NID_ANNE_ADMIN_BACKUP);		
			return valid_collab_admins;
		}
		
		// Reached only when at least one andy admin exists, because the ANNE fallback above
		// returns before any database read.
		List<Long> valid_hanai_admins = HanaiHelper.getNidsWithHanaiInRights(toNeuron);
		
		if (valid_hanai_admins.size() == 0) {
			return  valid_hanai_admins;
		}
		return HelperFuncts.getLongListUnion(valid_collab_admins, valid_hanai_admins);		
	}
	

	 public void addAndy(long target_nid, long right_nid, long user_nid) {
		 Govenor gov = makeOrGetUniqueAndy(target_nid, user_nid);	 
		 gov.isAndy = true;
	 }
	 
	 public void addHanai(long target_nid, long user_nid) {
		 Govenor gov = makeOrGetUniqueAndy(target_nid, user_nid);	 
		 gov.isHanai = true;
	 }
	 
	 /**
	  * The lookup is by collaborator alone, and asset_nid is used only when a new entry is
	  * created. A second call for the same collaborator with a different asset returns the first
	  * entry unchanged.
	  */
	 public Govenor makeOrGetUniqueAndy(long asset_nid, long collaborator) {
		for (int g=0; g<govenors.size(); g++) {
			 Govenor gov = govenors.get(g);
			 if (gov.user_nid == collaborator) {
				 return gov;
			 }
		}		
		Govenor govnew = new Govenor(asset_nid, collaborator);
		govenors.add(govnew);
		return govnew;
		
	 }
}
