/*
 * Creates keyless neurons of class or instance type. Each entry point picks an emulated nid and
 * writes the neuron record through one of the HelperFuncts variants, tagged with keyless type 5, 7
 * or a caller-given value. It then derives an emulated txid from that nid and writes the relation
 * to the parent, typed by ntype. When the record write throws NotCurrentlyValidException, most
 * paths hand over to a fixKeyless_* method seeded with the nid plus 101010, which retries
 * recursively, raising the seed by 77, until a write succeeds or the iteration cap is reached.
 * Output generation through genOuts runs only when the inherited bDOINGCHASE flag is set.
 */
package anne.neurons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;
import anne.utils.THEFIXER;
import anne.utils.exceptions.AnneException.MAXKEYITERATIONS;

import brs.LegacyException.NotCurrentlyValidException;
import brs.LegacyException.NotValidException;
import brs.Transaction;
import brs.db.sql.Db;

import java.util.ArrayList;

import org.jooq.DSLContext;

//ONLY A CLASS CAN BE KEYLESS
public class NeuronKeylessClass extends Neuron {

	/**
	 * Passes Consts.NID_ANNE and Consts.NID_CLASS as the second and third super arguments; the
	 * overload below lets the caller supply that third value instead.
	 */
	public NeuronKeylessClass(String name, Long sponsored_by, String eval, Byte value_type, Long initating_txid) {
		super(name, Consts.NID_ANNE, Consts.NID_CLASS, sponsored_by, eval, value_type, initating_txid);
	}
	public NeuronKeylessClass(String name, Long sponsored_by, String eval, Byte value_type, Long initating_txid, Long be) {
		super(name, Consts.NID_ANNE, be, sponsored_by, eval, value_type, initating_txid);
	}
	/**
	 * Each call draws a fresh nid from seed through setNewEmulated, so every retry works with a
	 * different nid; gens counts the attempts already made in this chain and must start at 0.
	 */
	public void fixKeyless_runtime(Long txid, long seed, int gens, byte keylesstype) throws MAXKEYITERATIONS {
	    Long nid_emulated = this.setNewEmulated(seed);  //asset_id is nid_emulated
		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		try {
			HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, keylesstype, ntype, txid,  (byte)0);
		} catch (NotCurrentlyValidException e) {
			
			// Trace from gens 0: failures recurse with gens 1 to 55 and seeds seed+77 up to
			// seed+4235, and a failure at gens 55 throws, so at most 56 record writes are tried.
			if(gens+1 > 55) {
				throw new MAXKEYITERATIONS("maximum key iterations to find a unique nid attempted");
			}
			long newseed = seed + 77L;		

			 //we colided on full blast hash, so we need to doctz our nid on the fly
			 fixKeyless_runtime(txid, newseed, gens+1, keylesstype);
			 // The return stops this frame from writing a second relation for the colliding nid;
			 // the inner call that succeeded has already written its relation and run genOuts.
			 return;
		}
		Long reln ;
		// ntype 0 gives a class relation; any other value gives an instance relation.
		if(ntype.byteValue() == 0) {
			reln = Consts.NID_CLASS;
		} else {
			reln = Consts.NID_INST;
		}
		// Derived from the nid that was finally written and stored on the object before the
		// relation is inserted.
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);
		Db.useDSLContext(ctx -> {
			// Keyed by the caller's txid and always a plain node relation, even when a caller
			// would otherwise have written an ANNE or collab3 variant.
			DBHelperInternal.insertNodeRelon(ctx, txid, txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null, "fixKeyless_runtime");

		});
		
		// genOuts is only reached after a successful record and relation write.
		if(bDOINGCHASE) {
			this.genOuts(nid_emulated);

		}
		
	}
	
	public	 void  makekeyless_runtime_atValidate(Transaction transaction, Long txid, byte keylesstype, Boolean bANNEWV_DIRECT_BIPASSINTO) throws NotValidException {
		autogenNid();

		// Read after autogenNid, so it reflects the state that call leaves on this object.
		Long nid_emulated = this.getNidEmulated();  //asset_id is nid_emulated
		// The nid is logged only while the blockchain processor reports it is not in sync.
		if(!(ANNE.getBlockchainProcessor().isSync())) {
			NetworkParametersAnneBase.getInstance().scatLog("(makekeyless_runtime_atValidate) nid_emulated:" + nid_emulated);
		}

		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		try {
			HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, keylesstype, ntype, txid, (byte)0);
		} catch (NotCurrentlyValidException e) {
			
			//we got a key error, so retry with a new seed

			try {
				// On collision the whole job moves to fixKeyless_runtime, starting from nid+101010
				// with gens 0. The return skips the branch below, so this path always gets the
				// plain relation keyed by txid.
				this.fixKeyless_runtime(txid, nid_emulated + 101010L, 0, keylesstype);
				return;
			} catch (MAXKEYITERATIONS e1) {
		
				// When all 56 retries collide, the message is printed and the method returns
				// normally, with no relation written by this call.
				System.out.println("should never see this..");
				return;
			}
			
			
		} catch(Exception ee) {
			// Any other failure of the record write becomes NotValidException, keeping only its
			// message.
			System.out.println("SOME OTHER EXCEPTION?  DO WE EVER GET THIS?");
			throw new NotValidException(ee.getMessage());
		}
		
		    Long reln ;
		    if(ntype.byteValue() == 0) {
		        reln = Consts.NID_CLASS;
		    } else {
		        reln = Consts.NID_INST;
		    }
        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        this.setTxidEmulated(txid_emulated);


		
		Db.useDSLContext(ctx -> {
			
			// The current chain height decides whether the newcollab fix applies.
			int h   = ANNE.getHeight();

			// The bypass flag is unboxed only when the sender is not ANNE, so it must be non-null
			// in that case or a NullPointerException is thrown.
			if(Consts.isANNE(transaction.getSenderId()) || bANNEWV_DIRECT_BIPASSINTO) {
        // This branch keys the relation by transaction.getId(), not by the txid argument.
        DBHelperInternal.insertNodeRelon(ctx, transaction.getId(), txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null, "beparent for keyless");

			} else if(THEFIXER.isFix(h, THEFIXER.newcollab)) {
				if(keylesstype == 5) { //collab
					if(this.getParent().equals(Consts2.NID_TEMPORAL_DATA)) {
						NetworkParametersAnneBase.getInstance().scatLog("(makekeyless_runtime_atValidate) making temporal data neuron:" + txid_emulated);
					}
					
					 // The collab3 entry is keyed by txid_emulated and records the sender id,
					 // NID_ANNE, the parent, marker "p" and type 5.
					 Collab3Helper.insertNewCollab3(ctx, txid_emulated, nid_emulated, (byte)1, reln, 
							 (byte)1, this.getParent(), null, 
							 transaction.getSenderId(), Consts.NID_ANNE, this.getParent(), "p", (byte)5, null);
				} else {
	        DBHelperInternal.insertNodeRelon(ctx, txid, txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null, "makekeyless_runtime");
				}
				
			} else {
        DBHelperInternal.insertNodeRelon(ctx, txid, txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null, "makekeyless_runtime");				
			}
			
			
		});
		// Not reached after a collision retry, which runs its own genOuts check.
		if(bDOINGCHASE) {
			this.genOuts(nid_emulated);

		}		
		
	}

	/**
	 * Writes the record through the fixer variant, always tagged 5 whatever keylesstype is;
	 * keylesstype only affects the collision retry and the branch choice below.
	 */
	public	 void  makekeyless_runtime_neuronfixer(Transaction transaction, FC_REVALIDATE fcr, Long txid, byte keylesstype, Boolean bANNEWV_DIRECT_BIPASSINTO) throws NotValidException {
		autogenNid();

		Long nid_emulated = this.getNidEmulated();  //asset_id is nid_emulated
		if(!(ANNE.getBlockchainProcessor().isSync())) {
			NetworkParametersAnneBase.getInstance().scatLog("(makekeyless_runtime) nid_emulated:" + nid_emulated);
		}

		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		try {
			HelperFuncts.makeNewKeylessNeuronRec_fixer(txid, fcr, nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)5, ntype);
		} catch (NotCurrentlyValidException e) {
			
			//we got a key error, so retry with a new seed

			try {
				// The retry uses fixKeyless_runtime, which writes with the at_VALIDATE variant and
				// keylesstype. It always adds a plain relation and may run genOuts, whatever
				// fcr.bREDONEURON says.
				this.fixKeyless_runtime(txid, nid_emulated + 101010L, 0, keylesstype);
				return;
			} catch (MAXKEYITERATIONS e1) {
		
				System.out.println("should never see this..");
				return;
			}
			
			
		} catch(Exception ee) {
			System.out.println("SOME OTHER EXCEPTION?  DO WE EVER GET THIS?");
			throw new NotValidException(ee.getMessage());
		}
		
		// Without fcr.bREDONEURON only the record is written, and txid_emulated is left unchanged
		// on the object.
		if(fcr.bREDONEURON) {
		    Long reln ;
		    if(ntype.byteValue() == 0) {
		        reln = Consts.NID_CLASS;
		    } else {
		        reln = Consts.NID_INST;
		    }
        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        this.setTxidEmulated(txid_emulated);


		
		Db.useDSLContext(ctx -> {
			
			// Height comes from fcr rather than from the chain, so the fix check follows the
			// height being revalidated.
			int h   = fcr.getHeight();

			if(Consts.isANNE(transaction.getSenderId()) || bANNEWV_DIRECT_BIPASSINTO) {
				DBHelperInternal.insertNodeRelon(ctx, transaction.getId(), txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null, "beparent for keyless");
			} else if(!THEFIXER.isFix(h, THEFIXER.newcollab) && keylesstype == 5) {
				//before the newcollab fix, a plain relon is written instead of a collab3 entry
				DBHelperInternal.insertNodeRelon(ctx, txid, txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null, "makekeyless_runtime");
			} else {
				Collab3Helper.insertNewCollab3(ctx, txid_emulated, nid_emulated, (byte)1, reln, 
					 (byte)1, this.getParent(), null, 
					 transaction.getSenderId(), Consts.NID_ANNE, this.getParent(), "p", (byte)5, null);

			}
			
			
		});
		}
		
		
	}
	//DOES NOT UPDATE COLLAB3
	public	 void  makekeyless_runtime_neuronfixer_sellable(FC_REVALIDATE fcr, Long txid, byte keylesstype) throws NotValidException {
		// Same flow as the fixer above, but the record is tagged 7 and the relation, when
		// fcr.bREDONEURON allows it, is always a plain node relation keyed by txid.
		autogenNid();

		Long nid_emulated = this.getNidEmulated();  //asset_id is nid_emulated
		if(!(ANNE.getBlockchainProcessor().isSync())) {
			NetworkParametersAnneBase.getInstance().scatLog("(makekeyless_runtime) nid_emulated:" + nid_emulated);
		}

		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		try {
			HelperFuncts.makeNewKeylessNeuronRec_fixer(txid, fcr, nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)7, ntype);
		} catch (NotCurrentlyValidException e) {
			
			//we got a key error, so retry with a new seed

			try {
				// The retry passes keylesstype to fixKeyless_runtime, so that path's record
				// carries keylesstype rather than 7.
				this.fixKeyless_runtime(txid, nid_emulated + 101010L, 0, keylesstype);
				return;
			} catch (MAXKEYITERATIONS e1) {
		
				System.out.println("should never see this..");
				return;
			}
			
			
		} catch(Exception ee) {
			System.out.println("SOME OTHER EXCEPTION?  DO WE EVER GET THIS?");
			throw new NotValidException(ee.getMessage());
		}
		
		if(fcr.bREDONEURON) {
		    Long reln ;
		    if(ntype.byteValue() == 0) {
		        reln = Consts.NID_CLASS;
		    } else {
		        reln = Consts.NID_INST;
		    }
        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        this.setTxidEmulated(txid_emulated);


		
		Db.useDSLContext(ctx -> {
		    DBHelperInternal.insertNodeRelon(ctx, txid, txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null, "makekeyless_runtime_neuronfixer");
			
		});
		}
		
		
	}	
	
	/**
	 * Same retry scheme and 56-attempt cap as fixKeyless_runtime. The record uses the INCEPTION
	 * variant tagged 7, and the relation goes through insertManualStandardRelon, which takes no
	 * context or txid.
	 */
	public void fixKeyless_sellable(long seed, int gens) throws MAXKEYITERATIONS {
	    Long nid_emulated = this.setNewEmulated(seed);  //asset_id is nid_emulated
		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();

		
		try {
			
			HelperFuncts.makeNewKeylessNeuronRec_INCEPTION(nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)7, ntype);
			
		} catch (NotCurrentlyValidException e) {
			
			if(gens+1 > 55) {
				throw new MAXKEYITERATIONS("maximum key iterations to find a unique nid attempted");
			}
			long newseed = seed + 77L;		

			 //we colided on full blast hash, so we need to doctz our nid on the fly
			 fixKeyless_sellable(newseed, gens+1);
			 return;
		}
		Long reln ;
		if(ntype.byteValue() == 0) {
			reln = Consts.NID_CLASS;
		} else {
			reln = Consts.NID_INST;
		}
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);

		DBHelper.insertManualStandardRelon(txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null);

		if(bDOINGCHASE) {
			this.genOuts(nid_emulated);
		}
	}	
	/**
	 * Identical to fixKeyless_sellable except that the record is tagged 5.
	 */
	public void fixKeyless_preload(long seed, int gens) throws MAXKEYITERATIONS {
	    Long nid_emulated = this.setNewEmulated(seed);  //asset_id is nid_emulated
		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();

		
		try {
			
			HelperFuncts.makeNewKeylessNeuronRec_INCEPTION(nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)5, ntype);
			
		} catch (NotCurrentlyValidException e) {
			
			if(gens+1 > 55) {
				throw new MAXKEYITERATIONS("maximum key iterations to find a unique nid attempted");
			}
			long newseed = seed + 77L;		

			 //we colided on full blast hash, so we need to doctz our nid on the fly
			 fixKeyless_preload(newseed, gens+1);
			 return;
		}
		Long reln ;
		if(ntype.byteValue() == 0) {
			reln = Consts.NID_CLASS;
		} else {
			reln = Consts.NID_INST;
		}
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);

		DBHelper.insertManualStandardRelon(txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null);

		if(bDOINGCHASE) {
			this.genOuts(nid_emulated);
		}
	}	
	/**
	 * Writes an INCEPTION record tagged 5 and a standard relation, with fixKeyless_preload as the
	 * collision fallback.
	 */
	public void makekeyless_preload(DSLContext ctx) throws NotCurrentlyValidException {
		autogenNid();

		Long nid_emulated = this.getNidEmulated();  //asset_id is nid_emulated
		

		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		try {
			HelperFuncts.makeNewKeylessNeuronRec_INCEPTION(nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)5, ntype);
		} catch (NotCurrentlyValidException e) {

			//we got a key error, so retry with a new seed

			try {
				this.fixKeyless_preload(nid_emulated + 101010L, 0);
				return;
			} catch (MAXKEYITERATIONS e1) {
		
				System.out.println("should never see this..");
				// Unlike the runtime paths, exhausted retries surface to the caller as
				// NotCurrentlyValidException.
				throw new NotCurrentlyValidException(e1.getMessage());
			}
			
			
		} 
		
		Long reln ;
		if(ntype.byteValue() == 0) {
			reln = Consts.NID_CLASS;
		} else {
			reln = Consts.NID_INST;
		}
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);

		DBHelper.insertManualStandardRelon(txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null);

		if(bDOINGCHASE) {
			this.genOuts(nid_emulated);
		}
		
	}

	/**
	 * manual_nid is a seed for setNewEmulated, so the nid written is whatever that call returns,
	 * not manual_nid itself.
	 */
	public void makekeyless_sellable_atValidate(DSLContext ctx, Long manual_nid, byte keylesstype) throws NotCurrentlyValidException {
	    Long nid_emulated = this.setNewEmulated(manual_nid);  //asset_id is nid_emulated

		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		try {
			HelperFuncts.makeNewKeylessNeuronRec_MANUAL_atValidate(nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)7, ntype);
		} catch (NotCurrentlyValidException e) {
			
			//we got a key error, so retry with a new seed

			try {
				// This fallback runs genOuts when bDOINGCHASE is set, while the direct path below
				// never calls genOuts.
				this.fixKeyless_sellable(nid_emulated + 101010L, 0);
				return;
			} catch (MAXKEYITERATIONS e1) {
		
				System.out.println("should never see this..");
				throw new NotCurrentlyValidException(e1.getMessage());
			}
			 
			
		} 
		
		Long reln ;
		if(ntype.byteValue() == 0) {
			reln = Consts.NID_CLASS;
		} else {
			reln = Consts.NID_INST;
		}
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);

		DBHelper.insertManualStandardRelon(txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null);

		
		
	}
	
	/**
	 * Uses manual_nid as the nid exactly, with no retry, so a collision reaches the caller as a
	 * new NotCurrentlyValidException with the same message.
	 */
	public	 void  makekeyless_sellable(DSLContext ctx, Long manual_nid) throws NotCurrentlyValidException {
		
	    this.setNewEmulatedManual(manual_nid);  //asset_id is nid_emulated

		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		Integer height = null;
		
		// height stays null unless force_height is set, in which case the record is written at
		// that height.
		if(this.force_height != null) {
			height = this.force_height;
		}
		try {
			HelperFuncts.makeNewKeylessNeuronRec_MANUAL(manual_nid, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)7, ntype, height);
		} catch (NotCurrentlyValidException e) {

			throw new NotCurrentlyValidException(e.getMessage());
			
			
		} 
		
		Long reln ;
		if(ntype.byteValue() == 0) {
			reln = Consts.NID_CLASS;
		} else {
			reln = Consts.NID_INST;
		}
		// Derived from manual_nid itself, because this path never picks a different nid.
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(manual_nid);
		this.setTxidEmulated(txid_emulated);

		DBHelper.insertManualStandardRelon(txid_emulated, manual_nid, (byte)1, reln, (byte)1, this.getParent(), null);
		
		
		
	}

	
	/**
	 * The given nid is written as is, tagged 5, at force_height or null, without first being
	 * stored on this object.
	 */
	public	 void  makekeyless_manual(DSLContext ctx, Long manaul_nid) throws NotCurrentlyValidException {
		
		Long nid_emulated = manaul_nid;
		Byte ntype = this.getNType();
		
		Long sponsored_by = this.getSponsoredBy();
		
		Integer height = null;
		
		if(this.force_height != null) {
			height = this.force_height;
		}
		try {
			HelperFuncts.makeNewKeylessNeuronRec_MANUAL(nid_emulated, this.getName(), this.getParent(), this.getOwnedBy(), sponsored_by, (byte)5, ntype, height);
		} catch (NotCurrentlyValidException e) {

			//we got a key error, so retry with a new seed

			try {
				// On collision fixKeyless_preload draws a new nid seeded from manaul_nid+101010,
				// so the neuron ends up with a nid other than the one requested.
				this.fixKeyless_preload(nid_emulated + 101010L, 0);
				return;
			} catch (MAXKEYITERATIONS e1) {
		
				System.out.println("should never see this..");
				throw new NotCurrentlyValidException(e1.getMessage());
			}
			 
			
		} 
		
		Long reln ;
		if(ntype.byteValue() == 0) {
			reln = Consts.NID_CLASS;
		} else {
			reln = Consts.NID_INST;
		}
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);

		DBHelper.insertManualStandardRelon(txid_emulated, nid_emulated, (byte)1, reln, (byte)1, this.getParent(), null);
		
		
		
	}

	/**
	 * Builds the relation record in memory only, with height -1 and transaction id 0, and nothing
	 * is written to the database here.
	 */
	public void makeDummyOut(Long nidEmulated) {
		NetworkParametersAnneBase.getInstance().numinerLog("making dummy out with nid " + nidEmulated);
		
		NarrRecord rr = new NarrRecord();
		
		rr.setFromNid(nidEmulated);
		rr.setHeight(-1);
		
		if(this.getNType().equals((byte)0)) {
			rr.setReln(Consts.NID_CLASS);
		} else {
			rr.setReln(Consts.NID_INST);
		}
		rr.setRelonSponsor(this.getSponsoredBy());
		rr.setRorigin((byte)0);
		rr.setSysRefTxid(null);
		rr.setToA(this.getParent());
		rr.setToS(null);
		rr.setToType((byte)1);
		rr.setTransactionId(0L);
		rr.setText("dummy relon");
		rr.setType((byte)1);
		
		// The list is created on first use, so repeated calls append to the same list.
		if(passthruOuts == null) {
			passthruOuts = new ArrayList<NarrRecord>();
		}
		passthruOuts.add(rr);
	}

	
}
