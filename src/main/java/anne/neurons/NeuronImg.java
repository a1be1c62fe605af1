package anne.neurons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;
import anne.utils.THEFIXER;

import brs.LegacyException;
import brs.db.sql.Db;

import org.jooq.DSLContext;

public class NeuronImg extends Neuron{

	public String img_data_url = ""; //data uri with mimetype and base64
	public String img_hash = ""; //hash of img $arr

	public NeuronImg(String img_hash, Long owned_by, String eval, Byte value_type, Long initating_txid) {
		//SET IMG = LEFT OVER RELON			
		super("", owned_by, Consts.NID_IMG, //name is BLANK now, lookup from Base64 from relon
				null, null,
				value_type, initating_txid);
		
		this.setOwnedBy(owned_by);
		this.img_hash = img_hash;
	}
	
	//get the relon of a file_fingerprint (nid) neuron by its hash
	public static NarrRecord getImgByFinger(String fingerprint) {

		NarrRecord nr = DBHelper.getRelonWithRelnToHash(Consts.NID_FILE_FINGERPRINT, fingerprint);
		
		return nr;
	}
	
	//used at doadd/nopass to create neuron,node
	// new image by any user/other tx
	@Override
	public NEWNEURONSTATUS validateTxStage(Long hg_dependency_txid, Long sender_nid) throws LegacyException.NotValidException {
		
		NEWNEURONSTATUS nns = null;
		Long nid_emulated = this.getNidEmulated();

//		set on grp create/validate. these two are the inital/first
		int h = ANNE.getHeight();
			if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
				this.setOwnedBy(Consts.NID_ANNE);
				this.setSponsoredBy(sender_nid);
			}
	
		
		//create the nodes and relon the nodes
		try {
			nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated,
					this.getName(), //not known yet, will be looked up by file_fingerprint relon
					Consts.NID_IMG, //mime type
					this.getOwnedBy(),
					this.getSponsoredBy(),
					(byte)6, (byte)1, hg_dependency_txid, (byte)0);
		} catch (LegacyException.NotCurrentlyValidException e0) {
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
			return nns;
		}
			//INSTANCE FROM TYPE NID_IMG
			Db.useDSLContext((DSLContext ctx) -> {
						
			Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
			setTxidEmulated(txid_emulated);
			
			DBHelperInternal.insertNodeRelon(ctx,hg_dependency_txid, 
					txid_emulated, nid_emulated, (byte)1, Consts.NID_INST,
					(byte)1, Consts.NID_IMG, null, "neuronImgBe");

			//hash of file from client (like upfile ajax)
			// NID_ANNE initial collaboration
			Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
			NetworkParametersAnneBase.getInstance().AL1Log("img emulated nid:" + nid_emulated + 
					" collab relon heights");
			if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
				if(Consts.isANNE(sender_nid)) {
					DBHelperInternal.insertNodeRelon(ctx,hg_dependency_txid, txid_emulated2, nid_emulated, 
							(byte)3, Consts.NID_FILE_FINGERPRINT, (byte)11, null, 
							this.img_hash, "neuronImgFH");
				}else { //not added by ANNE 
					Collab3Helper.insertNewCollab3(ctx, txid_emulated2, 
							nid_emulated, //self
							(byte)3,  Consts.NID_FILE_FINGERPRINT,
							(byte)11, null, this.img_hash, //nid
							sender_nid, //gen by sender
							Consts.NID_ANNE, //admin by anne 
							Consts.NID_IMG, "p", //child type, wheel
							(byte)5, null); //reg req, memo
				}
			}
			else {//PREFIX
					DBHelperInternal.insertNodeRelon(ctx,hg_dependency_txid, txid_emulated2, nid_emulated, 
							(byte)3, Consts.NID_FILE_FINGERPRINT, (byte)11, null, 
							this.img_hash, "neuronImgFH");
			}
		});
			
		if(bDOINGCHASE)
			this.genOuts(nid_emulated);
		return nns;
	}
	
	@SuppressWarnings("unused")
	public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(FC_REVALIDATE fcr, Long hg_dependency_txid,Long sender_nid) throws LegacyException.NotValidException {
		
		NEWNEURONSTATUS nns = null;
		Long nid_emulated = this.getNidEmulated();

//		set on grp create/validate. these two are the inital/first
		int h = fcr.getHeight();
			if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
				this.setOwnedBy(Consts.NID_ANNE);
				this.setSponsoredBy(sender_nid);
			}
	
		
		//create the nodes and relon the nodes
		try {
			nns = HelperFuncts.makeNewKeylessNeuronRec_fixer(hg_dependency_txid, fcr, nid_emulated, 
					this.getName(), //not known yet, will be looked up by file_fingerprint relon
					Consts.NID_IMG, //mime type
					this.getOwnedBy(),
					this.getSponsoredBy(),
					(byte)6, (byte)1);
		} catch (LegacyException.NotCurrentlyValidException e0) {
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
			return nns;
		}
		if(fcr.bREDONEURON) {
			//INSTANCE FROM TYPE NID_IMG
			Db.useDSLContext((DSLContext ctx) -> {
						
			Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
			setTxidEmulated(txid_emulated);
			DBHelperInternal.insertNodeRelon_fixer(ctx,hg_dependency_txid, 
					txid_emulated, nid_emulated, (byte)1, Consts.NID_INST,
					(byte)1, Consts.NID_IMG, null, fcr.getHeight());

			//get hash of file from client (like upfile ajax)
			// NID_ANNE initial collaboration
			Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
			if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
				if(Consts.isANNE(sender_nid)) {
					DBHelperInternal.insertNodeRelon(ctx,hg_dependency_txid, txid_emulated2, nid_emulated, 
							(byte)3, Consts.NID_FILE_FINGERPRINT, (byte)11, null, 
							this.img_hash, "neuronImgFH");
				}else { //not added by ANNE 
					Collab3Helper.insertNewCollab3(ctx, txid_emulated2, 
							nid_emulated, //self
							(byte)3, Consts.NID_FILE_FINGERPRINT, 
							(byte)11, null, this.img_hash, //nid
							sender_nid, //gen by sender
							Consts.NID_ANNE, //admin by anne 
							Consts.NID_IMG, "p", //child type, wheel
							(byte)5, null); //reg req, memo
				}
			}
			else {//PREFIX
					DBHelperInternal.insertNodeRelon(ctx,hg_dependency_txid, txid_emulated2, nid_emulated, 
							(byte)3, Consts.NID_FILE_FINGERPRINT, (byte)11, null, 
							this.img_hash, "neuronImgFH");
			}
		});
		}
		
		return nns;
	}
}
