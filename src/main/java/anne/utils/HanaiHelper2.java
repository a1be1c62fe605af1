package anne.utils;

import anne.ANNE;
import anne.db.tables.Relons;
import anne.db.tables.records.Collab2Record;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.HanaiCollabReqTx;
import anne.tx.tx.childrelons.HanaiOutReqTx;

import brs.Account;
import brs.db.sql.Db;
import brs.services.AccountService;

import java.util.ArrayList;
import java.util.Collection;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HanaiHelper2.
 */
public class HanaiHelper2 {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(HanaiHelper2.class);
	
	/**
	 * The Enum HANAITYPE.
	 */
	public static enum HANAITYPE {
		
		/** The hanai submit waiting to be approved mining. */
		HANAI_SUBMIT_WAITING_TO_BE_APPROVED_MINING, 
 /** The hanai resp approved mining. */
 HANAI_RESP_APPROVED_MINING, 
 /** The hanai resp approved all mining. */
 HANAI_RESP_APPROVED_ALL_MINING, 
 /** The hanai resp approved all grace. */
 HANAI_RESP_APPROVED_ALL_GRACE, 
 /** The hanai resp rejected mining. */
 HANAI_RESP_REJECTED_MINING, 
 /** The hanai auto mining. */
 HANAI_AUTO_MINING,
		
		/** The hanai collab waiting to be approved mining. */
		HANAI_COLLAB_WAITING_TO_BE_APPROVED_MINING, 
 /** The hanai collab approved mining. */
 HANAI_COLLAB_APPROVED_MINING, 
 /** The hanai collab approved all mining. */
 HANAI_COLLAB_APPROVED_ALL_MINING, 
 /** The hanai collab approved all grace. */
 HANAI_COLLAB_APPROVED_ALL_GRACE, 
 /** The hanai collab auto mining. */
 HANAI_COLLAB_AUTO_MINING
	}
	
	/**
 * Hanai in from hanai collab at validate accept.
 *
 * @param collabRec the collab rec
 * @param admin_nid the admin nid
 * @return the string
 */
public static String hanaiIn_fromHanaiCollab_at_VALIDATE_accept(Collab2Record collabRec, Long admin_nid) {		
		Long asset_nid = collabRec.getToA();
		Long adopted_to_nid = Consts.NID_ANNE;
		
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		if(assetNeuron == null) {
			return "neuron " + asset_nid +" doesn't exist";
		} else if(!Consts.isKeylessOrigin(assetNeuron.getOrigin())){
			return  "origin must be node keyless";
		}
		if(adopted_to_nid .longValue() != admin_nid .longValue()) {
	        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid);
			if(!hasRights) {
				return "User does not have rights to approve this HANAI";
			}
		}
		Long owner_nid = assetNeuron.getOwnedBy();
		if(owner_nid.longValue() == adopted_to_nid.longValue()) {
			return "adopter and owner are already the same!";
		}
		// can't adopt out if something else is sponsoring!
		Long sponsor_nid = assetNeuron.getSponsoredBy();
		if(sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {
			return "can't adopt in a neuron if sponsor is set and the current owner isn't it.";
		}
		
		return "";
	}	
	
	/**
 * Hanai in all from hanai collab at validate accept.
 *
 * @param collabRec the collab rec
 * @param admin_nid the admin nid
 * @return the array list
 */
public static ArrayList<Collab2Record> hanaiInAll_fromHanaiCollab_at_VALIDATE_accept(Collab2Record collabRec, Long admin_nid) {	
		
		Long asset_nid = collabRec.getToA();
		Long adopted_to_nid = Consts.NID_ANNE;
		
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		ArrayList<Collab2Record> all_from_this_user = new ArrayList<Collab2Record>();
		if(assetNeuron == null) {
			return all_from_this_user;
		} else if(!Consts.isKeylessOrigin(assetNeuron.getOrigin())){
			return  all_from_this_user;
		}
		if(adopted_to_nid .longValue() != admin_nid .longValue()) {
	        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid);
			if(!hasRights) {
				return all_from_this_user;
			}
		}
		Long owner_nid = assetNeuron.getOwnedBy();
		if(owner_nid.longValue() == adopted_to_nid.longValue()) {
			return all_from_this_user;
		}
		// can't adopt out if something else is sponsoring!
		Long sponsor_nid = assetNeuron.getSponsoredBy();
		if(sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {
			return all_from_this_user;
		}
		
		all_from_this_user.add(collabRec); // primary
		Long collab_txid_primary = collabRec.getTransactionId(); 
		Collection<Collab2Record> aftu = CollabHelper.getAllCollabHanaiFrom(owner_nid, "p");
		for(Collab2Record col : aftu) {
			if(col.getTransactionId().equals(collab_txid_primary)) {
				continue; // don't dupe the primary
			}
		
			Long asset_nid2 = col.getToA();
			NeuronsRecord assetNeuron2 = DBHelper.getNeuron(asset_nid2);
			if(assetNeuron2 == null) {
				continue;
			}
			if(!Consts.isKeylessOrigin(assetNeuron2.getOrigin())){
				continue; // keep going, not this one
			}
			if(adopted_to_nid .longValue() != admin_nid .longValue()) {
		        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid2);
				if(!hasRights) {
					continue;
				}
			}
			Long owner_nid2 = assetNeuron2.getOwnedBy();
			if(owner_nid2 == null || owner_nid2.longValue() == adopted_to_nid.longValue()) {
				continue;
			}
			// can't adopt out if something else is sponsoring!
			Long sponsor_nid2 = assetNeuron2.getSponsoredBy();
			if(sponsor_nid2 != null && sponsor_nid2.longValue() != owner_nid2.longValue()) {
				continue;
			}		
			// allowed
			all_from_this_user.add(col);
		}	
		return all_from_this_user;
	}	
	
	/**
	 * Collab all hanai in mining.
	 *
	 * @param collabRec
	 *            the collab rec
	 * @param admin_nid
	 *            the admin nid
	 * @param backlink_txid
	 *            the backlink txid
	 * @return the array list
	 */
	public static ArrayList<Collab2Record> hanaiInAll_fromHanaiCollab_at_MINING_accept(Collab2Record collabRec, Long admin_nid, Long backlink_txid) {	
		
		Long asset_nid = collabRec.getToA();
		Long adopted_to_nid = Consts.NID_ANNE;
		
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		ArrayList<Collab2Record> all_from_this_user = new ArrayList<Collab2Record>();
		if(assetNeuron == null) {
			return all_from_this_user;
		} 
		if(!Consts.isKeylessOrigin(assetNeuron.getOrigin())){
			return  all_from_this_user;
		}
		if(adopted_to_nid .longValue() != admin_nid .longValue()) {
	        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid);
			if(!hasRights) {
				return all_from_this_user;
			}
		}
		Long owner_nid = assetNeuron.getOwnedBy();
		if(owner_nid.longValue() == adopted_to_nid.longValue()) {
			return all_from_this_user;
		}
		// can't adopt out if something else is sponsoring!
		Long sponsor_nid = assetNeuron.getSponsoredBy();
		if(sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {
			return all_from_this_user;
		}
		
		all_from_this_user.add(collabRec); // primary
		Long collab_txid_primary = collabRec.getTransactionId(); 
		Collection<Collab2Record> aftu = CollabHelper.getAllCollabHanaiFromWithBacklink(owner_nid, backlink_txid);
		for(Collab2Record col : aftu) {
			if(col.getTransactionId().equals(collab_txid_primary)) {
				continue; // don't dupe the primary
			}
		
			all_from_this_user.add(col);
		}	
		return all_from_this_user;
	}	

	/**
	 * Collab all hanai in grace.
	 *
	 * @param collabRec
	 *            the collab rec
	 * @param admin_nid
	 *            the admin nid
	 * @param backlink_txid
	 *            the backlink txid
	 */
	public static void hanaiInAll_fromHanaiCollab_at_GRACE_accept(Collab2Record collabRec, Long admin_nid, Long backlink_txid) {		
	
		Long asset_nid = collabRec.getToA();		
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		ArrayList<Collab2Record> all_from_this_user = new ArrayList<Collab2Record>();
		if(assetNeuron == null) {
			return;
		}
		Long owner_nid = assetNeuron.getOwnedBy();
		all_from_this_user.add(collabRec); // primary
		Long collab_txid_primary = collabRec.getTransactionId(); 
		// Go look for all pending hanai ins from the PREVIOUS owner of ASSET
		Collection<Collab2Record> aftu = CollabHelper.getAllCollabHanaiFromWithBacklink(owner_nid, backlink_txid);
		for(Collab2Record col : aftu) {
			if(col.getTransactionId().equals(collab_txid_primary)) {
				continue; // don't dupe the primary
			}
			all_from_this_user.add(col);
		}
		
		Db.useDSLContext(ctx -> {
			int total_sponsor_delta=0,newHanaisDelta=0;
		int height = ANNE.getHeight();
		for(Collab2Record col : all_from_this_user) {
			Collab2Record col_final = col;
			Long asset_nid2 = col_final.getToA();		
			// UPDATE NEURON
			NeuronsRecord assetNeuron2 = DBHelper.getNeuron(asset_nid2);
			NeuronHelper.updateOwnedByAndSponsor(ctx, asset_nid2, Consts.NID_ANNE, owner_nid); 
			int relon_sponsors = DBHelper.updateRelonSponsorForAllOuts(ctx, asset_nid2, owner_nid); 	
			total_sponsor_delta += relon_sponsors;
			newHanaisDelta++;
			deletePendingHanai(ctx, asset_nid2);
			if(assetNeuron2.getFreeze() == (byte) 1) {
				// unfreeze asset to user (if was frozen)
				NeuronHelper.unfreezeNid(ctx, asset_nid2, (byte) 0);
			}				
			ANNE.pushHanai_SSE(asset_nid2, owner_nid, height);
		}			 	 	 
		 // update user ALL hanaiId x2 ! do this before anything else. 
		 ANNEIDHelper.incrimentBatchAll(ctx,owner_nid, newHanaisDelta, total_sponsor_delta, height);
		 
		 	// increase admin actions.
		 ANNEIDHelper.incrimentAndyActionsBatch(ctx, admin_nid, newHanaisDelta, height);
		 
		 __printCollabHanaiAll(owner_nid, total_sponsor_delta, newHanaisDelta, HANAITYPE.HANAI_COLLAB_APPROVED_ALL_GRACE);
		});
	 }

/**
 * Prints the collab hanai all.
 *
 * @param prevOwnerNid the prev owner nid
 * @param relon_sponsors the relon sponsors
 * @param neurons the neurons
 * @param HTYPE the htype
 */
private static void __printCollabHanaiAll(long prevOwnerNid, int relon_sponsors, int neurons, HANAITYPE HTYPE) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.AL1Log("************ HANAI DEBUG *** phase ["+HTYPE .toString() +"] ** h="+ ANNE.getHeight() +" *************");
		npab.AL1Log("neurons hanai/collab in this single TX:" + neurons);
		npab.AL1Log("prevOwnerNid:" + prevOwnerNid 
				+ " (" + Conversions.getUnsignedString(prevOwnerNid) + ")");
		npab.AL1Log("total new relon_sponsors:" + relon_sponsors);
		npab.AL1Log("_______________________________________________________");
	}
	
	/**
 * Prints the collab hanai.
 *
 * @param neuron the neuron
 * @param prevOwnerNid the prev owner nid
 * @param relon_sponsors the relon sponsors
 * @param newHanais the new hanais
 * @param newAAs the new A as
 * @param HTYPE the htype
 */
private static void __printCollabHanai(NeuronsRecord neuron, long prevOwnerNid, int relon_sponsors, long newHanais, long newAAs, HANAITYPE HTYPE) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		String name = DBHelper.getTextFromNid(neuron.getNid());
		npab.AL1Log("************ HANAI DEBUG *** phase ["+HTYPE .toString() +"] ** h="+ ANNE.getHeight() +" *************");
		npab.AL1Log("name:" + name 
				+ " nid:" + neuron.getNid()  
				+ " (" + Conversions.getUnsignedString(neuron.getNid()) + ")"); 
		npab.AL1Log("prevOwnerNid:" + prevOwnerNid 
				+ " (" + Conversions.getUnsignedString(prevOwnerNid) + ")");
		npab.AL1Log("relon_sponsors:" + relon_sponsors 
				+ " newHanais:" + newHanais
				+ " newAAs:"+ newAAs
				+ " freeze:" + neuron.getFreeze() 
				);
		npab.AL1Log("_______________________________________________________");
	}
	
	/**
 * Prints the not auto.
 *
 * @param sender_nid the sender nid
 * @param asset_to_hanai the asset to hanai
 * @param HTYPE the htype
 * @param txid the txid
 * @param from_nid the from nid
 */
public static void printNotAuto(Long sender_nid, Long asset_to_hanai, HANAITYPE HTYPE, Long txid, Long from_nid) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		NeuronsRecord neuron = DBHelper.getNeuron(asset_to_hanai );
		String name = DBHelper.getTextFromNid(neuron.getNid());
		npab.AL1Log("************ HANAI DEBUG *** phase ["+HTYPE .toString() +"] ** h="+ ANNE.getHeight() +" *************");
		npab.AL1Log("name:" + name 
				+ " nid:" + neuron.getNid()  
				+ " (" + Conversions.getUnsignedString(neuron.getNid()) + ")"
				+ " user txid:" + txid
				); 
		npab.AL1Log("sender:" + sender_nid
				+ " (" + sender_nid 
				+ ") from_collab_nid:" + from_nid
				+ " freeze:" + neuron.getFreeze() 
				);
		npab.AL1Log("_______________________________________________________");
	}
	
	/**
	 * When a hanai COLLAB IN request is fulfilled, hands the asset to ANNE.
	 *
	 * @param collabRec the collab rec
	 * @param admin_nid the admin nid
	 */
	public static void hanaiIn_fromHanaiCollab_at_GRACE_accept(Collab2Record collabRec, Long admin_nid) {
		Db.useDSLContext(ctx -> {
			Long asset_nid = collabRec.getToA();
			Long adopted_to_nid = Consts.NID_ANNE;
			
			// UPDATE NEURON
			NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
			Long prev_owner_nid = assetNeuron.getOwnedBy();
			NeuronHelper.updateOwnedByAndSponsor(ctx, asset_nid, adopted_to_nid, prev_owner_nid); 
			DBHelper.updateRelonSponsorForAllOuts(ctx, asset_nid, prev_owner_nid); 	
			int height = ANNE.getHeight();

			deletePendingHanai(ctx, asset_nid);
			
			if (assetNeuron.getFreeze() == (byte) 1) {
				// unfreeze asset to user (if was frozen)
				NeuronHelper.unfreezeNid(ctx, asset_nid, (byte) 0);
			}
			ANNE.pushHanai_SSE(asset_nid, prev_owner_nid, height);

		});
	}
	
	 /**
 	 * Runs at the MINING phase when a collab hanai is rejected; rewards the
 	 * admin who rejected it.
 	 *
 	 * @param admin_nid the admin nid
 	 * @param from_nid the from nid
 	 */
	public static void hanaiIn_fromHanaiCollab_at_MINING_reject(Long admin_nid, Long from_nid) {
	 Db.useDSLContext(ctx -> {
	   // reward the admin
		int height = ANNE.getHeight();
	    ANNEIDHelper.incrimentAndyActions(ctx, admin_nid, height);	
        CollabHelper.payAdmin(Consts.ANNIES_COLLAB_HANAI, from_nid, admin_nid);

			});
	 }
	
	
	/**
 * Hanai in reject from hanai collab at validate decline.
 *
 * @param collabRec the collab rec
 * @param admin_nid the admin nid
 * @param bDECLINE_BIPASS the b decline bipass
 * @return the string
 */
public static String hanaiInReject_fromHanaiCollab_at_VALIDATE_decline(Collab2Record collabRec, Long admin_nid, Boolean bDECLINE_BIPASS) {
		Long asset_nid = collabRec.getToA();
		Long adopted_to_nid = Consts.NID_ANNE;

		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		if (assetNeuron == null) {
			return "neuron " + asset_nid + " doesn't exist";
		} else if (!Consts.isKeylessOrigin(assetNeuron.getOrigin())) {
			return "origin must be node keyless";
		}
		
		if (adopted_to_nid.longValue() != admin_nid.longValue()) {
			Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid);
			
			if (!hasRights && !HanaiHelper.goodCollabHanaiButNotFroze(admin_nid, asset_nid)) {
				return "User does not have rights to approve this HANAI";
			}
		}
		Long owner_nid = assetNeuron.getOwnedBy();
		if (owner_nid.longValue() == admin_nid.longValue() && owner_nid.longValue() != Consts.NID_ANNE.longValue()) {
			return "adopter and owner are already the same!";
		}
		// can't adopt out if something else is sponsoring!
		Long sponsor_nid = assetNeuron.getSponsoredBy();
		if (sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {
			return "can't adopt in a neuron if sponsor is set and the current owner isn't it.";
		}
		 
		System.out.print("***** rejecting hanai collab -- asset_nid:" + asset_nid + " new owner " + adopted_to_nid + " old owner " +  owner_nid);
		return "";
	}
	
	/**
 * Hanai from collab at validate.
 *
 * @param txid the txid
 * @param senderNid the sender nid
 * @param from_nid the from nid
 * @param asset_nid the asset nid
 * @return the string
 */
public static String hanaiFromCollab_at_VALIDATE(Long txid, Long senderNid, Long from_nid, Long asset_nid) {
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		NeuronsRecord fromNeuron = DBHelper.getNeuron(from_nid);
		if(fromNeuron == null) {
			npab.AL1Log("autoHanaiFromCollab_at_MINING --- missing from neuron " + from_nid);
			return "neuron " + from_nid +" doesn't exist";
		} 
		if(!Consts.isKeylessOrigin(fromNeuron.getOrigin()) && fromNeuron.getOrigin().byteValue() != 2) {
			npab.AL1Log("autoHanaiFromCollab_at_MINING --- hanais must be keyless");
			return  "origin must be node keyless, this is " + fromNeuron.getOrigin();
		}
		Long adopted_to_nid = fromNeuron.getOwnedBy();
		
		// must be a neuron in existence
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		if(assetNeuron == null) {
			return "neuron " + asset_nid +" doesn't exist";
		}
	
		Long adopted_from_nid = assetNeuron.getOwnedBy();
		if(adopted_from_nid.longValue() == adopted_to_nid.longValue()) {
			return "adopted from and adopted to are already the same!";
		}
		// can't adopt out if something else is sponsoring!
		Long sponsor_nid = assetNeuron.getSponsoredBy();
		if(sponsor_nid != null && sponsor_nid.longValue() != adopted_from_nid.longValue()) {
			return "can't adopt in a neuron if sponsor is set and the current owner isn't it.";
		}
		return "";
	}
	
	
	/**
 * Auto hanai from collab at grace.
 *
 * @param attachment the attachment
 * @param out_txid the out txid
 * @return the string
 */
public static String autoHanaiFromCollab_at_GRACE(ChildRelonAttachment attachment, Long out_txid) {
		NeuronsRecord fromNeuron = DBHelper.getNeuron(attachment.getFrom());
		Long asset_nid = attachment.getToA();
		Long adopted_to_nid = fromNeuron.getOwnedBy();
		
		// update asset neuron
		NeuronsRecord assetNeuron = DBHelper.getNeuron(attachment.getToA());
		if(assetNeuron == null) {
			return "neuron " + attachment.getFrom() +" doesn't exist";
		}
		Long adopted_from_nid = assetNeuron.getOwnedBy();
		
		String rez = Db.useDSLContext(ctx -> {
			NeuronHelper.updateOwnedByAndSponsor(ctx, asset_nid, adopted_to_nid, adopted_from_nid); 
			
			// connect to the COLLAB_OUT TX
			RelonsRecord hanaicollab_out = DBHelper.getRelon(ctx, out_txid);
	       
			if(hanaicollab_out == null) {
				NetworkParametersAnneBase.getInstance().scatLog("(autoHanaiFromC0llab_at_APPLY) error with out_txid (no relon) " + out_txid);
				Collab2Record hanaicollab_out2 = CollabHelper.getCollabByTXID(ctx, out_txid);
				if(hanaicollab_out2 != null) {
					NetworkParametersAnneBase.getInstance().scatLog("(autoHanaiFromC0llab_at_APPLY) THIS RELON WAS IN THE COLLAB tbl!");
				}
				if(!THEFIXER.isFix(ANNE.getHeight(), THEFIXER.dupe_relon_reln_prevention)) {
					ANNE.getBlockchainProcessor().OPT_TRACK.addNoTxidSkip();
					return "";
				}
				return "error with out_txid";
			}
			
			/** 
			 * 1) relon from asset to the adopter  
			 */
			Long emultxid = Conversions.getSeededLongFromString(out_txid.toString()+"autohc");
			int h = ANNE.getHeight();
			DBHelperInternal.insertNodeRelonWithRefAndAnnies(ctx, h, out_txid, emultxid, adopted_to_nid,
					(byte) 0, Consts.NID_HANAI_AND_COLLAB, (byte) 2, out_txid, "", out_txid,
					Consts.ANNIES_COLLAB_HANAI.longValue());
			/** 
			 * 2) relon from asset to the previous adopter 
			 */
			
			Long emutxid3 = Conversions.getSeededLongFromString(out_txid+"ref");
			DBHelperInternal.insertNodeRelonWithRelonSponsor(ctx, out_txid, emutxid3, asset_nid,
					(byte) 7, Consts.NID_HANAI_OUT,
					(byte) 1, adopted_to_nid, out_txid, adopted_from_nid);
			
			DBHelper.updateSYREFTXID(ctx, out_txid, hanaicollab_out.getFromNid(), emultxid,
					HanaiCollabReqTx.ANNE_TYPE.getType(), (byte) 6);
			
			DBHelper.updateRelonSponsorForAllOuts(ctx, asset_nid , adopted_from_nid ); 	

			            
	        // delete notifications.
	        LnotHelper.removeLnotsByTxidAndArea(ctx, hanaicollab_out.getTransactionId(), Consts.NID_HANAI_OUT);
			
			deletePendingHanai(ctx, asset_nid);
			
			// UNFREEZE
			if(assetNeuron.getFreeze() == (byte) 1) {
				// unfreeze asset to user (if was frozen)
				NeuronHelper.freezeNid(ctx, asset_nid, (byte) 0);
			}
			return "";
		});
		if(rez .length() > 0) {
			return rez;
		}
		return "";
	}
	
	public static String autoHanai_at_GRACE(ChildRelonAttachment attachment, Long out_txid, int height) {
		// must be a neuron in existence
		RelonsRecord hanai_out_relon = DBHelper.getRelon(out_txid);
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if(hanai_out_relon == null) {
			npab.AL1Log("(autoHanai_at_GRACE) txid " + out_txid +" doesn't exist");
			
			return "txid " + out_txid +" doesn't exist";
		}
		Long sysRefTxid = hanai_out_relon.getSysRefTxid();
		if(sysRefTxid != null) {
			npab.AL1Log("(autoHanai_at_GRACE) txid " + out_txid +" hanai out relon already has a back filled sysreftxid for status.");
			return "hanai out relon already has a back filled sysreftxid for status.";
		}
		Long asset_nid = hanai_out_relon.getFromNid();
		Long adopted_to_nid = hanai_out_relon.getToA();
		// update asset neuron
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		Long pre_owner = assetNeuron.getOwnedBy();
		Db.useDSLContext(ctx -> {
			
			NeuronHelper.updateOwnedByAndSponsor(ctx, asset_nid, adopted_to_nid, pre_owner); 
 
			
			/** 
			 * 1) relon from asset to the adopter  
			 */
			Long emultxid = Conversions.getSeededLongFromString(hanai_out_relon.getTransactionId().toString()+"autoh");
			DBHelperInternal.insertNodeRelonWithRefAndAnnies(height, hanai_out_relon.getTransactionId(), emultxid, adopted_to_nid,
					(byte) 0, Consts.NID_HANAI_IN, (byte) 2, hanai_out_relon.getTransactionId(), "", hanai_out_relon.getTransactionId(),
					Consts.ANNIES_HANAI_ONLY.longValue());
		
			
			DBHelper.updateSYREFTXID(ctx, hanai_out_relon.getTransactionId(), hanai_out_relon.getFromNid(), emultxid,
					HanaiOutReqTx.ANNE_TYPE.getType(), (byte) 16);
			
			DBHelper.updateRelonSponsorForAllOuts(ctx, asset_nid , pre_owner ); 	

			            
	
	        // delete notifications.
	        LnotHelper.removeLnotsByTxidAndArea(ctx, hanai_out_relon.getTransactionId(), Consts.NID_HANAI_OUT);

	        
			deletePendingHanai(ctx, asset_nid);
			
			// unfreeze asset to user (if was frozen)
			if(assetNeuron.getFreeze() == (byte) 1) {
				// unfreeze asset to user (if was frozen)
				NeuronHelper.unfreezeNid(ctx, asset_nid, (byte) 0);
			}
			ANNE.pushHanai_SSE(asset_nid, pre_owner, height);
		});
		return "";
	}
	
	
	/**
 * Generate merged txid?  or should i cache?  generate for now, needs to be unique.
 *
 * @param hgtxid the hgtxid
 * @param asset_to_be_hanaid_nid the asset to be hanaid nid
 * @return the long
 */
public static Long makePendingHanai(DSLContext ctx, Long hgtxid, Long asset_to_be_hanaid_nid, Byte TXTYPE, Byte TXSUBTYPE) {
		// 1-1 relon
		Long emutxid = Conversions.getSeededLongFromString(hgtxid+"newemu");
		DBHelperInternal.insertNodeRelon_cacheit(ctx, hgtxid, emutxid, asset_to_be_hanaid_nid, (byte) 0, Consts.NID_PENDING_HANAI, (byte) 4, null, "1", "", TXTYPE, TXSUBTYPE);
		return emutxid;
	}
	
	/**
 * Checks for pending hanai.
 *
 * @param nid the nid
 * @return the boolean
 */
public static Boolean hasPendingHanai(Long nid) {
		Boolean hasPending = RELONCACHE.hasRel_cacheonly(nid, Consts.NID_PENDING_HANAI);
		if(hasPending) {
			return true;
		} 
		
		if(RELONCACHE.hasRel_cacheonly(nid, Consts.NID_HANAI_OUT)) {
			return true;
		}
		if(RELONCACHE.hasCollabHanaiTo(nid)) {
			return true;
		}
		return false;
	}
	
	/**
 * Checks for pending hanai.
 *
 * @param nid the nid
 * @param spawning_txid the spawning txid
 * @return the boolean
 */
public static Boolean hasPendingHanai(Long nid, Long spawning_txid) {
		Boolean hasPending = RELONCACHE.hasRel_cacheonly_hgskip(nid, Consts.NID_PENDING_HANAI, spawning_txid);
		if(hasPending) {
			return true;
		} 
		if(RELONCACHE.hasRel_cacheonly_hgskip(nid, Consts.NID_HANAI_OUT, spawning_txid)) {
			return true;
		}
		if(RELONCACHE.hasCollabHanaiTo(nid)) {
			return true;
		}
		return false;
	}
	
	
	
	/**
 * Delete pending hanai.
 *
 * @param from_nid the from nid
 */
public static void deletePendingHanai(DSLContext ctx, Long from_nid) {			    
	    	ctx.delete(Relons.RELONS  ).where(Relons.RELONS .FROM_NID .eq( from_nid  ).and( Relons.RELONS.RELN.eq(Consts.NID_PENDING_HANAI) ))
		                     .execute();
	    	
	    	RELONCACHE.nukeEntry(from_nid, Consts.NID_PENDING_HANAI);
	}

	/**
	 * Hanai out validation checks. 
	 *
	 * @param txid the txid
	 * @param to_who_nid the to who nid
	 * @param sender_nid the sender nid
	 * @param nr the nr
	 * @return the string
	 */
	public static String hanaiOut_at_VALIDATE(Long txid, Long to_who_nid, Long sender_nid, NeuronsRecord nr) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if( !Consts.isKeylessOrigin(nr.getOrigin()) ) {
			return "Neuron must be keyless to have hanai out request.";
		}
		Long owner_nid = nr.getOwnedBy();
		if(owner_nid.longValue() == to_who_nid.longValue() && owner_nid.longValue() != Consts.NID_ANNE.longValue()) {
			return "adopter and owner are already the same!";
		}
		if(sender_nid .longValue() != owner_nid) {
			npab.AL1Log("sender " + sender_nid +" is not the owner of "+nr.getNid()+", " + owner_nid + " is.");
			return "Only the owner on record can hanai a neuron's ownership!";
		}
		Long sponsor_nid = nr.getSponsoredBy();
		
		if(sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {
			return "can't hanai out a neuron if sponsor is set and you aren't it.";
		}
		
		if(HanaiHelper.isAlreadyPresent(nr.getNid())) {
			return "this asset is already pending a hanai out.";
		}
		
		// can't hanai out while a collab-hanai is pending
		if(CollabHelper.collab_hanaiAlreadyPending(nr.getNid())) {
			return "this asset is already pending a collab-hanai";
		}
		return null;
	}
	

	/**
	 * Hanai in validation check. 
	 *
	 * @param attachment the attachment
	 * @param admin_nid the admin nid
	 * @param out_txid the out txid
	 * @param andy_response_txid the andy response txid
	 * @return the string
	 */
	public static String hanaiIn_at_VALIDATE(SelfRelonAttachment attachment, Long admin_nid, Long out_txid, Long andy_response_txid) {
		Collab2Record hanai_out_relon = CollabHelper.getCollabByTXID(out_txid);
		if(hanai_out_relon == null) {
			return "txid " + out_txid +" doesn't exist";
		}
		Long sysRefTxid = hanai_out_relon.getStatusTxid();
		if(sysRefTxid != null) {
			return "hanai out relon already has a back filled statustxid.";
		}
		if(hanai_out_relon.getStatusText().equals("z")) {
			return "hanai out relon is already in approve/reject process via another tx/admin.";
		}
		Long asset_nid = hanai_out_relon.getFromNid();
		Long adopted_to_nid = hanai_out_relon.getToA();
		
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		if(assetNeuron == null) {
			return "neuron " + asset_nid +" doesn't exist";
		} else if(!Consts.isKeylessOrigin(assetNeuron.getOrigin())){
			return  "origin must be node keyless";
		}
		if(adopted_to_nid .longValue() != admin_nid .longValue()) {
	        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid);
			if(!hasRights) {
				return "User does not have rights to approve this HANAI";
			}
		}
		Long owner_nid = assetNeuron.getOwnedBy();
		if(owner_nid.longValue() == adopted_to_nid.longValue() && owner_nid.longValue() != Consts.NID_ANNE.longValue()) {
			return "adopter and owner are already the same!";
		}
		// can't adopt out if something else is sponsoring!
		Long sponsor_nid = assetNeuron.getSponsoredBy();
		if(sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {
			return "can't adopt in a neuron if sponsor is set and the current owner isn't it.";
		}
			
		// everything checks out- we can allow this transaction.

		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.AL1Log("[HANAI-IN] VALIDATE stage approved by admin " 
				+ admin_nid 
				+ " of hanai out txid:" + out_txid
				+ " for neuron nid:" +assetNeuron);
		
		Db.useDSLContext(ctx -> {
			// mark as being processed
			CollabHelper.updateCollab( ctx, out_txid, "z", null, ANNE.getHeight());
			});
		
		return "";
	}
	

	
	public static ArrayList<Long> hanaiIn_ALL_at_PHASEX(SelfRelonAttachment attachment, Long admin_nid, Long collaber_nid, int height, Byte phase) {

		ArrayList<Long> valids = new ArrayList<Long>();
		
		int skips = Db.useDSLContext(ctx -> {
			int skips2 = 0;
			String status = "p";
			int update_height = ANNE.getHeight();
			ArrayList<Long> txids_to_update = new ArrayList<Long>();
			// phases 2 (mining) and 3 (grace) look at the ones already marked "z"
			if(phase.byteValue() == 3) {
				 status = "z";
			} else if(phase.byteValue() == 2) {
				 status = "z";
			}
			Collection<Collab2Record> pendings = CollabHelper.getAllCollab_HANAIONLY_BeforeHeight(ctx,collaber_nid, status, height);	
			if(pendings.size() == 0) {
				return skips2;
			}
			
			 for(Collab2Record col : pendings) {
				   	Long asset_nid = col.getFromNid();  
				   	Long adopted_to_nid = col.getToA();
		
				   
					if(!adopted_to_nid.equals(Consts.NID_ANNE)){ // only hanai-ins to ANNE are handled here
						skips2++;
						continue;
					}
					
					NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
				   	if(assetNeuron == null) {
				   		continue;
				   	} else if(!Consts.isKeylessOrigin(assetNeuron.getOrigin())){
				   		skips2++;
				   		continue;
				   	}
				   	Long sponsor_nid = assetNeuron.getSponsoredBy();
				   	Long owner_nid = null;
				   	if(assetNeuron.getOwnedBy() != null) {
				   		owner_nid = assetNeuron.getOwnedBy();
				   	}
				   	if(owner_nid == null) {
				   		continue;
				   	}
				   
				   	if(sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {// can't adopt out if something else is sponsoring!
				   		skips2++;
				   		continue;
				   	}
				   	
				   	if(adopted_to_nid .longValue() != admin_nid .longValue()) {
				        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid);
						if(!hasRights) {
							skips2++;
							continue;
						}
					}
					
					// yes allowed
				   	valids.add(asset_nid);
				   	txids_to_update .add(col.getTransactionId());
				}
			
			 	if(phase.byteValue() == 1) {
			 		CollabHelper.updateCollabsStatus(ctx,txids_to_update,"z", null,  update_height);
			 	}
			 
			 return skips2;
		});
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		String stage = "VALIDATE";
		if(phase.equals((byte) 2)) {
			stage = "MINE";
		} else if(phase.equals((byte) 3)) {
			stage = "GRACE_FINAL";
		}
		npab.AL1Log("[HANAI-IN-ALL] " 
				+ stage
				+ " cnt:" + valids.size()
				+ " HANAI-INS approved by admin " 
				+ admin_nid 
				+ " with HANAI-IN-ALL cmd. (skips:"+skips+")");
		
		return valids;
	}
	

		
	
	/**
	 * a bulk version; re-checks the pending hanai-ins before accepting them
	 * @param response_txid
	 * @param attachment
	 * @param admin_nid
	 * @param applied_height
	 * @param thisHeight
	 */
	public static void hanaiIn_all_at_GRACE(Long response_txid, SelfRelonAttachment attachment, Long admin_nid, int applied_height, int thisHeight) {

		Long collaber_nid = attachment.getToA();
		
		ArrayList<Collab2Record> pendings_final;
		
		pendings_final = Db.useDSLContext(ctx -> {
			Collection<Collab2Record> pendings = CollabHelper.getAllCollab_HANAIONLY_BeforeHeight(ctx, collaber_nid, "z", applied_height);	
			ArrayList<Collab2Record> pendings_final2 = new ArrayList<Collab2Record>();
			if(pendings == null || pendings.size() == 0) {
				return null;
			}
			
			for(Collab2Record col : pendings) {
			   	Long asset_nid1 = col.getFromNid();  
			   	Long adopted_to_nid1 = col.getToA();
				   
				if(!adopted_to_nid1.equals(Consts.NID_ANNE)){ // only hanai-ins to ANNE are handled here
					CDEBUG.printf(CDEBUG.RED, "invalid pending, adopter not ANNE, skipping");
					continue;
				}
				
				NeuronsRecord assetNeuron1 = DBHelper.getNeuron(asset_nid1);
			   	if(assetNeuron1 == null) {
			   		continue;
			   	} else if(!Consts.isKeylessOrigin(assetNeuron1.getOrigin())){
			   		CDEBUG.printf(CDEBUG.RED, "invalid pending, not a keyless neuron, skipping");
			   		continue;
			   	}
			   	Long sponsor_nid = assetNeuron1.getSponsoredBy();
			   	Long owner_nid = null;
			   	if(assetNeuron1.getOwnedBy() != null) {
			   		owner_nid = assetNeuron1.getOwnedBy();
			   	}
			   	if(owner_nid == null) {
			   		CDEBUG.printf(CDEBUG.RED, "invalid pending, owner_nid not set, skipping");
			   		continue;
			   	}
			   
			   	if(sponsor_nid != null && sponsor_nid.longValue() != owner_nid.longValue()) {// can't adopt out if something else is sponsoring!
			   		CDEBUG.printf(CDEBUG.RED, "owner is same as sponsor, skipping");
			   		continue;
			   	}
			   	
			   	if(adopted_to_nid1 .longValue() != admin_nid .longValue()) {
			        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid1);
					if(!hasRights) {
				   		CDEBUG.printf(CDEBUG.RED, "approver of TX does not actually have hanai rights????, skip.");
						continue;
					}
				}
				
				// yes allowed
				
				pendings_final2.add(col);
			}
			return  pendings_final2;
		});
	
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if(pendings_final == null || pendings_final.size() == 0) {
			npab.AL1Log("------------- NO HANAI INS ON ALL ??? --------------");
			
			return;
		}
		npab.AL1Log("-------------------------------");
		npab.AL1Log("Collab all grace -- pending finals:" + pendings_final.size());
			 for(int unique_n=0; unique_n < pendings_final.size(); unique_n++) {
				 Collab2Record hanai_out_relon = pendings_final.get(unique_n); 
				 npab.AL1Log("Collab all grace accept txid:" + hanai_out_relon.getTransactionId());
					Long asset_nid = hanai_out_relon.getFromNid();

					NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
					
					Long prev_owner_nid = assetNeuron.getOwnedBy();
					Long adopted_to_nid = hanai_out_relon.getToA();
					
					npab.AL1Log("nid accepted:" + asset_nid + " sponsor:" + prev_owner_nid);
					int u2 = unique_n;
					Db.useDSLContext(ctx -> {
						  // UPDATE NEURON
						NeuronHelper.updateOwnedByAndSponsor(ctx, asset_nid, adopted_to_nid, prev_owner_nid); 
						CollabHelper.acceptHanaiOnly( ctx, hanai_out_relon, response_txid, thisHeight);
						// update all relon sponsors
					    DBHelper.updateRelonSponsorForAllOuts(ctx, asset_nid, prev_owner_nid); 
					    LnotHelper.removeLnotsByTxidAndArea(ctx, hanai_out_relon.getTransactionId(), Consts.NID_HANAI_OUT);
						LnotHelper.addNote(ctx, response_txid , asset_nid, Consts.NID_HANAI_IN, prev_owner_nid, admin_nid, "hanai complete");
						// delete pending
					 	deletePendingHanai(ctx, asset_nid);
					 	
					 
						if(assetNeuron.getFreeze() == (byte) 1) {
							// unfreeze asset to user (if was frozen)
							NeuronHelper.freezeNid(ctx, asset_nid, (byte) 0);
						}
			
			
				
						Long adopter_nid = hanai_out_relon.getToA();
						if(adopter_nid .longValue() == Consts.NID_ANNE .longValue()) {
							Long seedemu = Conversions.getSeededLongFromString(response_txid + "n:"+u2);
					
							ANNELearnings.learnFromNewANNENeuron(ctx, seedemu, asset_nid, assetNeuron.getNtype());
						}
					
					});
				
			 }	
	   
	}	
	
	
	
	
	
	/**
	 * Resolve the hanai in at GRACE. The attachment's toA is the hanai out collab TXID.
	 * @param response_txid
	 * @param attachment
	 * @param admin_nid  
	 * @param height the height
	 */
	public static void hanaiIn_at_GRACE(Long response_txid, SelfRelonAttachment attachment, Long admin_nid, int height) {
		 Long collab_out_out_txid = attachment.getToA();
		 Collab2Record hanai_out_relon = CollabHelper.getCollabByTXID(collab_out_out_txid);
		 Long adopted_to_nid = hanai_out_relon .getToA();
		 Long asset_nid = hanai_out_relon.getFromNid();
		 NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		 Long prev_owner_nid = assetNeuron.getOwnedBy();
		 Db.useDSLContext(ctx -> {
		 CollabHelper.acceptHanaiOnly(ctx, hanai_out_relon, response_txid, height);
		 // UPDATE NEURON
		 NeuronHelper.updateOwnedByAndSponsor(ctx, asset_nid, adopted_to_nid, prev_owner_nid); 
		 // update all relon sponsors
		 DBHelper.updateRelonSponsorForAllOuts(ctx, asset_nid, prev_owner_nid); 
		 LnotHelper.removeLnotsByTxidAndArea(ctx, hanai_out_relon.getTransactionId(), Consts.NID_HANAI_OUT);
		 LnotHelper.addNote(ctx, response_txid, asset_nid, Consts.NID_HANAI_IN, prev_owner_nid, admin_nid, "hanai complete");
		 // delete pending
		 deletePendingHanai(ctx, asset_nid);
		 if(assetNeuron.getFreeze() == (byte) 1) {
			 // unfreeze asset to user (if was frozen)
			 NeuronHelper.freezeNid(ctx, asset_nid, (byte) 0);
		 }
		 
		
			Long adopter_nid = hanai_out_relon.getToA();
			if(adopter_nid .longValue() == Consts.NID_ANNE .longValue()) {
				ANNELearnings.learnFromNewANNENeuron(ctx, response_txid, asset_nid, assetNeuron.getNtype());
			}
		});
		
	}		
	
	/*
	 * Validates an admin's rejection of a hanai out.
	 */
	public static String hanaiInReject_at_VALIDATE(Long admin_txid, Long admin_nid, Long out_txid, Long reftxid, String reason_text) {
		// must be a neuron in existence
		RelonsRecord hanai_out_relon = DBHelper.getRelon(out_txid);
		if(hanai_out_relon == null) {
			return "txid " + out_txid +" doesn't exist";
		}
		Long sysRefTxid = hanai_out_relon.getSysRefTxid();
		if(sysRefTxid != null) {
			return "hanai out relon already has a back filled sysreftxid for status.";
		}
		
		Long asset_nid = hanai_out_relon.getFromNid();
		Long adopted_to_nid = hanai_out_relon.getToA();
		
		NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
		if(assetNeuron == null) {
			return "neuron " + asset_nid +" doesn't exist";
		}
		
		if(adopted_to_nid .longValue() != admin_nid .longValue()) {
	        Boolean hasRights = HanaiHelper.hasHanaiRights(admin_nid, asset_nid);
			if(!hasRights) {
				return "User does not have rights to approve this HANAI";
			}
		}
		
		// everything checks out- we can allow this transaction.
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.AL1Log("[HANAI-IN] VALIDATE stage rejected by admin " 
				+ admin_nid 
				+ " of hanai out txid:" + out_txid
				+ " for neuron nid:" +assetNeuron);
		
		return "";
	}
	
	/*
	 * Applies an admin's rejection of a hanai out at MINING.
	 */
	public static void hanaiInReject_at_MINING(Long admin_txid, Long admin_nid, Long out_txid, Long reftxid, String reason_text) {
		 RelonsRecord hanai_out_relon = DBHelper.getRelon(out_txid);
		 
		 Long asset_nid = hanai_out_relon.getFromNid();
			Long adopted_to_nid = hanai_out_relon.getToA();
			
			NeuronsRecord assetNeuron = DBHelper.getNeuron(asset_nid);
			
			Long prev_owner_nid = assetNeuron.getOwnedBy();
			int height = ANNE.getHeight();
			System.out.print("***** rejecting adopt -- asset_nid:" + asset_nid + " new owner " + adopted_to_nid + " old owner " +  prev_owner_nid);	
			Db.useDSLContext(ctx -> {
			DBHelper.updateSYREFTXID(ctx, hanai_out_relon.getTransactionId(), hanai_out_relon.getFromNid(), reftxid, HanaiOutReqTx.ANNE_TYPE.getType(),  (byte) 16); // reject sysref
			LnotHelper.removeLnotByTxid(ctx, hanai_out_relon.getTransactionId());
			 LnotHelper.addNote(ctx, admin_txid, asset_nid , Consts.NID_HANAI_IN_REJECT, prev_owner_nid, admin_nid, "Rejected: " + reason_text);
		    
			ANNEIDHelper.incrimentAndyActions(ctx, admin_nid, height);
			
			NeuronHelper.unfreezeNid(ctx, asset_nid, (byte) 0);
		 	deletePendingHanai(ctx, asset_nid);

			});
		 printNotAuto(prev_owner_nid, asset_nid, HANAITYPE .HANAI_RESP_REJECTED_MINING, out_txid, asset_nid); // response to request
	 }	
	
	
	 /**
 	 * Pays the hanai admin from the asset's account.
 	 *
 	 * @param min_audit_funds the min audit funds
 	 * @param asset_nid the asset nid
 	 * @param admin_nid the admin nid
 	 */
 	public static void payHanaiAdmin(Integer min_audit_funds, Long asset_nid, Long admin_nid) {
		 
			AccountService acctSvc = NetworkParametersAnneBase.getInstance().getAcccountService();
			Account accountAsset = acctSvc.getOrAddAccount(asset_nid);
			// Verify balance
			long have_funds = accountAsset.getBalanceNQT();	
			if(have_funds <  min_audit_funds ) {
				logger.warn("there is not enough funds in here to pay hanai admin.  min_audit_funds:" + min_audit_funds + " actual:"+have_funds);
				return;
			}
			// subtract this penalty FROM asset
			logger.trace("pay admin " + admin_nid + " annies:"+ min_audit_funds);
			acctSvc.addToBalanceAndUnconfirmedBalanceNQT(accountAsset, - min_audit_funds);
			
			Account adminAcct = acctSvc.getOrAddAccount(admin_nid);
			// add reward
			acctSvc.addToBalanceAndUnconfirmedBalanceNQT(adminAcct, min_audit_funds);
	 	}
	
}
