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

public class NeuronAction extends Neuron
{
	public NeuronAction(String name,
			Long owned_by,
			String eval,
			Byte value_type,
			Long initating_txid
	)
	{
		super(name,Consts.NID_ANNE,Consts.NID_EC_ACTION,null,eval,value_type,initating_txid);
		this.setOwnedBy(owned_by);
	}

	@Override
	public NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid)
			throws LegacyException.NotValidException
	{		
		Long nid_emulated = this.getNidEmulated();
		NEWNEURONSTATUS nns = null;
		// MAKE SURE I HAVE THE RIGHT HEIGHT FOR THIS STUFF
		int h = ANNE.getHeight();
		if (THEFIXER.isFix(h,THEFIXER.newcollab))
		{
			this.setOwnedBy(Consts.NID_ANNE);
			this.setSponsoredBy(sender_nid);
		}
		try
		{
			nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated,
					this.getName(),
					Consts.NID_EC_ACTION,
					this.getOwnedBy(),
					this.getSponsoredBy(),
					(byte) 6, // VALUE_TO
					(byte) 0, // void
					txid,
					(byte) 0
			);
		}
		catch (LegacyException.NotCurrentlyValidException e)
		{
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
				
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK))
			return nns;
		
		Db.useDSLContext(ctx -> {
			// 1. INSTANCE+CLASS OF ACTION
			Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
			this.setTxidEmulated(txid_emulated);
			DBHelperInternal.insertNodeRelon(
					ctx,txid, // actual txid
					txid_emulated, // fake txid
					nid_emulated, // the fake NID
					(byte) 1,Consts.NID_CLASS, // A CLASS
					(byte) 1,Consts.NID_EC_ACTION,null, // of a EC ACTION
					"neuronAction"); // TXHANDLER REASON
			
			// 3. GETS A src, dest RELON --- links to itself
			Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
			DBHelperInternal.insertNodeRelon(
					ctx,txid,
					txid_emulated2,
					nid_emulated, // src
					(byte) 9, Consts.NID_EC_ACTION, // reln
					(byte) 1, nid_emulated, // dest
					null, // V
					"neuronAction"); // TXHANDLER REASON
			
			// 4. NAME
			// collaboratible
			Long txid_emulated3 = Conversions.getSeededLongFromString(txid + "act");
			if (THEFIXER.isFix(h,THEFIXER.newcollab))
			{
				if (Consts.isANNE(sender_nid))
				{
					DBHelperInternal.insertNodeRelon(
							ctx,txid, // actual txid
							txid_emulated3, // fake txid
							nid_emulated, // the fake NID
							(byte) 1,Consts.NID_NAME, // NAME OF
							(byte) 7,null, // VALUE_TO S
							this.getName(), // NAME
							"neuronAction"); // TXHANDLER REASON
				}
				else
				{
					Collab3Helper.insertNewCollab3(ctx,
							txid_emulated3, // fake txid
							nid_emulated, // the fake NID
							(byte) 1,Consts.NID_NAME, // NAME OF
							(byte) 7,null, // VALUE_TO S
							this.getName(), // NAME
							sender_nid,
							Consts.NID_ANNE,
							Consts.NID_EC_ACTION,
							"p",
							(byte) 5,
							null
					);
				}
			}
			
			if (bDOINGCHASE)
				genOuts(nid_emulated);
		});
		
		return nns;
	}
	
	public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(
			FC_REVALIDATE fcr, Long txid, Long sender_nid
	)
			throws LegacyException.NotValidException
	{
		Long nid_emulated = this.getNidEmulated();
		NEWNEURONSTATUS nns = null;
		int h = fcr.getHeight();
		if (THEFIXER.isFix(h,THEFIXER.newcollab))
		{
			this.setOwnedBy(Consts.NID_ANNE);
			this.setSponsoredBy(sender_nid);
		}
		try
		{
			nns = HelperFuncts.makeNewKeylessNeuronRec_fixer(txid,fcr,
					nid_emulated,
					this.getName(),
					Consts.NID_EC_ACTION,
					this.getOwnedBy(),
					this.getSponsoredBy(),
					(byte) 6, // VALUE_TO
					(byte) 0 // void
			);
		}
		catch (LegacyException.NotCurrentlyValidException e)
		{
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
		
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK))
			return nns;
		
		if (fcr.bREDONEURON)
		{
			Db.useDSLContext(ctx -> {
				// 1. INSTANCE+CLASS OF ACTION
				Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
				this.setTxidEmulated(txid_emulated);
				DBHelperInternal.insertNodeRelon_fixer(
						ctx,txid, // actual txid
						txid_emulated, // fake txid
						nid_emulated, // the fake NID
						(byte) 1,Consts.NID_CLASS, // A CLASS
						(byte) 1,Consts.NID_EC_ACTION,null,
						fcr.getHeight());
				
				if (THEFIXER.isFix(h,THEFIXER.newcollab))
				{
					// 3. GETS A src, dest RELON --- links to itself
					DBHelperInternal.insertNodeRelon_fixer(
							ctx,txid,
							Conversions.getSeededLongFromAnotherLong(txid_emulated),
							nid_emulated, // src
							(byte) 9, Consts.NID_EC_ACTION, // reln
							(byte) 1, nid_emulated, // dest
							null, // V
							fcr.getHeight());
					
					Long txid_emulated3 = Conversions.getSeededLongFromString(txid + "act");
					if (Consts.isANNE(sender_nid))
					{
						DBHelperInternal.insertNodeRelon(
								ctx,txid, // actual txid
								txid_emulated3, // fake txid
								nid_emulated, // the fake NID
								(byte) 1,Consts.NID_NAME, // NAME OF
								(byte) 7,null, // VALUE_TO S
								this.getName(), // NAME
								"neuronAction"); // TXHANDLER REASON
					}
					else
					{
						Collab3Helper.insertNewCollab3(ctx,
								txid_emulated3, // fake txid
								nid_emulated, // the fake NID
								(byte) 1,Consts.NID_NAME, // NAME OF
								(byte) 7,null, // VALUE_TO S
								this.getName(), // NAME
								sender_nid,
								Consts.NID_ANNE,
								Consts.NID_EC_ACTION,
								"p",
								(byte) 5,
								null
						);
					}
				}
				else
				{
					// 3. GETS A src, dest RELON --- links to itself
					Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
					DBHelperInternal.insertNodeRelon_fixer(
							ctx,txid,
							txid_emulated2,
							nid_emulated, // src
							(byte) 9, Consts.NID_EC_ACTION, // reln
							(byte) 1, nid_emulated, // dest
							null, // V
							fcr.getHeight());
				}
				
				if (bDOINGCHASE)
					genOuts(nid_emulated);
			});
		}
		return nns;
	}
}
