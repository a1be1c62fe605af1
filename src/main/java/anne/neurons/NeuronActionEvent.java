/*
 * Creates an action-event neuron as an instance of a given parent, by one of two paths.
 * validateTxStage uses the live chain height, and validateTxStage_ACCT_BIPASS replays using the
 * height and fixer calls of an FC_REVALIDATE. Both first create the keyless neuron record and stop
 * unless the status is NEW_OK, then write one instance-of relation. Which writer is used depends
 * on whether the newcollab fix is active at that height and, when it is, on whether the sender is
 * ANNE.
 */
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

public class NeuronActionEvent extends Neuron
{
	public NeuronActionEvent(String name,
			Long owned_by,
			Long parent_nid,
			Byte value_type,
			Long initating_txid
	)
	{
		// The ANNE owner passed up here is replaced by owned_by on the next line, and eval is
		// always null.
		super(name,Consts.NID_ANNE, parent_nid,null,null,value_type,initating_txid);
		this.setOwnedBy(owned_by);
	}
	
	@Override
	public NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid)
		throws LegacyException.NotValidException
	{
		Long nid_emulated = this.getNidEmulated();

		NEWNEURONSTATUS nns = null;
		int h = ANNE.getHeight();
		// From the newcollab fix height on, ANNE owns the neuron and the sender becomes its
		// sponsor.
		if (THEFIXER.isFix(h,THEFIXER.newcollab))
		{
			this.setOwnedBy(Consts.NID_ANNE);
			this.setSponsoredBy(sender_nid);
		}
		try
		{
			nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated,
					this.getName(),
					this.getParent(),
					this.getOwnedBy(),
					this.getSponsoredBy(),
					(byte) 6, // VALUE_TO
					(byte) 1,
					txid,
					(byte) 0
			);
		}
		catch (LegacyException.NotCurrentlyValidException e)
		{
			// A not-currently-valid result is turned into a permanent NotValidException.
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
				
		// EXISTING_* and FIX_BY_ALGO statuses return before any relation is written.
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK))
			return nns;			
		
		// Derived only from nid_emulated, and stored on the neuron so later callers can read it.
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);
		Db.useDSLContext(ctx -> {
			// 1. INSTANCE OF THE PARENT
			if (!THEFIXER.isFix(h,THEFIXER.newcollab))
			{
				DBHelperInternal.insertNodeRelon(
						ctx,txid, // actual txid
						txid_emulated, // fake txid
						nid_emulated, // the fake NID
						(byte) 1,Consts.NID_INST, // INSTANCE OF
						(byte) 1,this.getParent(),null, // the parent class
						"neuronActionEvent"); // TXHANDLER REASON
			}
			// 2. EVENTING
			Long txid_emulated3 = Conversions.getSeededLongFromString(txid + "aevent");
			// After the fix exactly one of the two inserts below runs; before the fix only the
			// direct insert above runs.
			if (THEFIXER.isFix(h,THEFIXER.newcollab))
			{
				if (Consts.isANNE(sender_nid))
				{
					DBHelperInternal.insertNodeRelon(
							ctx,txid, // actual txid
							txid_emulated, // fake txid
							nid_emulated, // the fake NID
							(byte) 1,Consts.NID_INST, // INSTANCE OF
							(byte) 1,this.getParent(),null, // the parent class
							"neuronActionEvent"); // TXHANDLER REASON
				}
				else
				{
					// Senders other than ANNE go through the collab path, under txid_emulated3
					// (seeded from txid plus "aevent") rather than txid_emulated.
					Collab3Helper.insertNewCollab3(ctx,
							txid_emulated3, // fake txid
							nid_emulated, // the fake NID
							(byte) 1,Consts.NID_INST, // INSTANCE OF
							(byte) 1,this.getParent(),null, // the parent class
							sender_nid,
							Consts.NID_ANNE,
							this.getParent(), // parent neuron
							"p",
							(byte) 5,
							null // cro_del_by
					);
				}
			}
		});
		
		// Runs after the DB block, so the relation rows have already been written.
		if (bDOINGCHASE)
			genOuts(nid_emulated);
		
		return nns;
	}
	
	/**
	 * Follows the same steps as validateTxStage but uses the replay height and the fixer record
	 * and insert calls; unlike validateTxStage, it never calls genOuts.
	 */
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
					this.getParent(),
					this.getOwnedBy(),
					this.getSponsoredBy(),
					(byte) 6, // VALUE_TO
					(byte) 1
			);
		}
		catch (LegacyException.NotCurrentlyValidException e)
		{
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
		
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK))
			return nns;
		
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);
		Db.useDSLContext(ctx -> {
			// 1. INSTANCE OF THE PARENT
			if (!THEFIXER.isFix(h,THEFIXER.newcollab))
			{
				// The fixer insert records fcr's height, while the ANNE branch below uses the
				// plain insert.
				DBHelperInternal.insertNodeRelon_fixer(
						ctx,txid, // actual txid
						txid_emulated, // fake txid
						nid_emulated, // the fake NID
						(byte) 1,Consts.NID_INST, // INSTANCE OF
						(byte) 1,this.getParent(),null, // the parent class
						fcr.getHeight());
			}

			Long txid_emulated3 = Conversions.getSeededLongFromString(txid + "aevent");
			if (THEFIXER.isFix(h,THEFIXER.newcollab))
			{
				if (Consts.isANNE(sender_nid))
				{
					DBHelperInternal.insertNodeRelon(
							ctx,txid, // actual txid
							txid_emulated, // fake txid
							nid_emulated, // the fake NID
							(byte) 1,Consts.NID_INST, // INSTANCE OF
							(byte) 1,this.getParent(),null, // the parent class
							"neuronActionEvent"); // TXHANDLER REASON
				}
				else
				{
					Collab3Helper.insertNewCollab3(ctx,
							txid_emulated3, // fake txid
							nid_emulated, // the fake NID
							(byte) 1,Consts.NID_INST, // INSTANCE OF
							(byte) 1,this.getParent(),null, // the parent class
							sender_nid,
							Consts.NID_ANNE,
							this.getParent(), // parent neuron
							"p",
							(byte) 5,
							null // cro_del_by
					);
				}
			}
		});
		
		return nns;
	}
}
