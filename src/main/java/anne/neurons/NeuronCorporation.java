package anne.neurons;

import anne.ANNE;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;
import anne.utils.THEFIXER;

import brs.LegacyException;
import brs.db.sql.Db;

import org.jooq.DSLContext;

/*
 * Company Corporation Shared By Group Neuron layout
 * 		super neuron rec
 * 		1 relon to NID_COMPANY neuron
 * 		1 test of neuron collab w/ group
 */
public class NeuronCorporation extends Neuron{

	public NeuronCorporation(String name, Long owned_by, String eval, Byte value_type, Long initating_txid) {
		super(name, owned_by,Consts.NID_COMPANY, null, eval, value_type, initating_txid);
		this.setOwnedBy(owned_by);
	}
	
	@Override
	public NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid) throws LegacyException.NotValidException {
		
		NEWNEURONSTATUS nns = null;
		Long nid_emulated = this.getNidEmulated();

//		set on grp create/validate. these two are the inital/first
		int h = ANNE.getHeight();
			if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
				this.setOwnedBy(Consts.NID_ANNE);
				this.setSponsoredBy(sender_nid);
			}

		try {
			//create the nodes and relon the nodes
			nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated, 
					this.getName(), 
					Consts.NID_COMPANY, 
					this.getOwnedBy(), 
					this.getSponsoredBy(), //when a child new, make it sponsored by who called this parent to be created
					(byte)6, (byte)1, txid, (byte)0);
			
		} catch (LegacyException.NotCurrentlyValidException e0) {
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
			return nns;
		}
		
		Db.useDSLContext((DSLContext ctx) -> {
						
		//"Leased" to NID_COMPANY
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		setTxidEmulated(txid_emulated);
		DBHelperInternal.insertNodeRelon(ctx,txid, txid_emulated, nid_emulated, (byte)1, Consts.NID_INST, 
				(byte)1, Consts.NID_COMPANY, null, "neuronCorporation");
		
		//go from the self nid, to a test with NID_NAME type
		Long txid_emulated2 = Conversions.getSeededLongFromString(txid+"corp");
		if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
			if(Consts.isANNE(sender_nid)) { //gen by ANNE
					DBHelperInternal.insertNodeRelon(ctx,txid, txid_emulated2, nid_emulated, (byte)1, 
							Consts.NID_NAME, (byte)7, null, 
							this.getName(), "neuron corporation") ;
			}
			else {
				//insert into collab, not node_relon
				Collab3Helper.insertNewCollab3(ctx,txid_emulated2,
						nid_emulated, (byte)1,  
						Consts.NID_NAME,(byte)7,null, this.getName(), //test
						sender_nid,  //creator
						Consts.NID_ANNE,   //admin
						Consts.NID_COMPANY, //child type
						"p", (byte)5, null) ; //wheel, regulatory req, memo
			}
		}

		});
		if(bDOINGCHASE)
			this.genOuts(nid_emulated);
		return nns;
	}
	
	@SuppressWarnings("unused")
	public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(FC_REVALIDATE fcr, Long txid, Long sender_nid) throws LegacyException.NotValidException {
		
		NEWNEURONSTATUS nns = null;
		Long nid_emulated = this.getNidEmulated();

//		set on grp create/validate. these two are the inital/first
		int h = fcr.getHeight();
			if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
				this.setOwnedBy(Consts.NID_ANNE);
				this.setSponsoredBy(sender_nid);
			}
		
		try {
			//create the nodes and relon the nodes
			nns = HelperFuncts.makeNewKeylessNeuronRec_fixer(txid, fcr, nid_emulated, 
					this.getName(), 
					Consts.NID_COMPANY, 
					this.getOwnedBy(), 
					this.getSponsoredBy(), //when a child new, make it sponsored by who called this parent to be created
					(byte)6, (byte)1);
			
		} catch (LegacyException.NotCurrentlyValidException e0) {
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK)) {
			return nns;
		}
		
		if(fcr.bREDONEURON) {
			Db.useDSLContext((DSLContext ctx) -> {
				
				//"Leased" to NID_COMPANY
				Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
				setTxidEmulated(txid_emulated);
				DBHelperInternal.insertNodeRelon(ctx,txid, txid_emulated, nid_emulated, (byte)1, Consts.NID_INST, 
						(byte)1, Consts.NID_COMPANY, null, "neuronCorporation");
				
				//go from the self nid, to a test with NID_NAME type
				Long txid_emulated2 = Conversions.getSeededLongFromString(txid+"corp");
				if(THEFIXER.isFix(h,THEFIXER.newcollab)) {
					if(Consts.isANNE(sender_nid)) { //gen by ANNE
							DBHelperInternal.insertNodeRelon(ctx,txid, txid_emulated2, nid_emulated, (byte)1, 
									Consts.NID_NAME, (byte)7, null, 
									this.getName(), "neuron corporation") ;
					}
					else {
						//insert into collab, not node_relon
						Collab3Helper.insertNewCollab3(ctx,txid_emulated2,
								nid_emulated, (byte)1,  
								Consts.NID_NAME,(byte)7,null, this.getName(), //test
								sender_nid,  //creator
								Consts.NID_ANNE,   //admin
								Consts.NID_COMPANY, //child type
								"p", (byte)5, null) ; //wheel, regulatory req, memo
					}
				}

			});
		}
		
		return nns;
	}

}
