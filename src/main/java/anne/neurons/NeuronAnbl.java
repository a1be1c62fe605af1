/*
 * Creates a neuron that always has ANNE as owner and NID_ANBL as parent, then records it as an
 * instance of NID_ANBL. Unlike the action neurons, no height check changes the owner or sponsor,
 * and the instance relation is always written directly.
 */
package anne.neurons;

import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.HelperFuncts;

import brs.LegacyException;
import brs.db.sql.Db;

public class NeuronAnbl extends Neuron
{
	public NeuronAnbl(String name,
			Long sponsored_by,
			String eval,
			Byte value_type,
			Long initating_txid
	)
	{
		super(name,Consts.NID_ANNE,Consts.NID_ANBL,sponsored_by,eval,value_type,initating_txid);
	}

	@Override
	public NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid)
			throws LegacyException.NotValidException
	{
		NEWNEURONSTATUS nns = null;
		Long nid_emulated = this.getNidEmulated();
		try
		{
			nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated,
					this.getName(),
					Consts.NID_ANBL,
					Consts.NID_ANNE,
					this.getSponsoredBy(),
					(byte) 6, // VALUE_TO
					(byte) 1,
					txid,
					(byte) 0
			);
		}
		catch (LegacyException.NotCurrentlyValidException e)
		{
			throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
		}
		
		// Only a NEW_OK status goes on to write the relation; any other status is returned
		// unchanged.
		if (!nns.equals(NEWNEURONSTATUS.NEW_OK))
			return nns;
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		this.setTxidEmulated(txid_emulated);
		Db.useDSLContext(ctx -> {
			// 1. INSTANCE OF THIS CLASS
			DBHelperInternal.insertNodeRelon(
					ctx,txid, // actual txid
					txid_emulated, // fake txid
					nid_emulated, // the fake NID
					(byte) 1,Consts.NID_INST, // INSTANCE OF
					(byte) 1,Consts.NID_ANBL,null, // A CLASS of ANBL
					"neuronAnbl"); // TXHANDLER REASON
		});
		// Outs are loaded only in chase mode, after the insert.
		if (bDOINGCHASE)
			genOuts(nid_emulated);
		return nns;
	}
	
	public static void onetimeExplode()
	{
	}
}
