/*
 * Holds one neuron's fields before they are written, plus an emulated nid and txid derived from
 * the initiating txid. The main constructor normalizes the name and precomputes the emulated nid.
 * The DB constructor rebuilds the name and garden type from stored relation rows. Subclasses
 * override validateTxStage to write their rows, and genOuts fills the outs only while bDOINGCHASE
 * is set.
 */
package anne.neurons;

import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import brs.Account;
import brs.LegacyException;

import java.util.Collection;

public class Neuron
{
	private Long sponsored_by;
	private Long owned_by;
	private Long parent_nid;
	private String name;
	private Long garden_type;
	public String eval;
	public Byte value_to_type;
	public String eval_string;
	public Long eval_long;
	public Byte origin;
	public Long initating_txid;
	public Byte ntype;
	public void setDoingChase(Boolean chase) { bDOINGCHASE = chase; };
	public Boolean bDOINGCHASE = false;
	public NarrRecord passthru_narr;
	
	public enum NEWNEURONSTATUS {
		NEW_OK, EXISTING_OK, EXISTING_THROW, FIX_BY_ALGO
	};
	
	public void setNType(Byte nt)
	{
		ntype = nt;
	}
	
	public Byte getNType()
	{
		return ntype;
	}
	
	private Long nid_emulated = null;
	private Long txid_emulated;
	
	public Long getNidEmulated()
	{
		return nid_emulated;
	}
	
	public String getNidEmulatedString()
	{
		return Conversions.getUnsignedString(nid_emulated);
	}
	
	/**
	 * The seed string is the decimal seed followed by the txid text, so seed 3 and txid 42 give
	 * "342". initating_txid must be non-null here.
	 */
	public Long setNewEmulated(long seed)
	{
		nid_emulated = Conversions.getSeededLongFromString(seed + initating_txid.toString());
		return nid_emulated;
	}
	
	public void setNewEmulatedManual(Long nid)
	{
		nid_emulated = nid;
	}
	
	public Long getTxidEmulated()
	{
		return txid_emulated;
	}
	
	public void setTxidEmulated(Long txid)
	{
		txid_emulated = txid;
	}
	
	// for chasing -- these are the outs of this node, filled by genOuts
	public Collection<NarrRecord> passthruOuts = null;
	/**
	 * Does nothing unless setDoingChase(true) was called first, so passthruOuts keeps its previous
	 * value.
	 */
	public void genOuts(Long nid)
	{
		if (bDOINGCHASE)
			passthruOuts = DBHelper.getAllOuts(nid);
	}
	public Collection<NarrRecord> getOuts()
	{
		return passthruOuts;
	}
	/**
	 * Also returns true before genOuts has loaded anything, because passthruOuts starts out null.
	 */
	public boolean noOuts()
	{
		if (
				(passthruOuts == null) ||
				(passthruOuts.size() == 0)
			)
			return true;
		return false;
	}
	
	public Neuron() { }
	
	// main constructor
	public Neuron(String name,
			Long owner_nid,
			Long parent_nid,
			Long sponsored_by,
			String eval,
			Byte value_to_type,
			Long initating_txid
		)
	{
		// names must be trimmed
		this.name = name;
		// Trims the name and collapses each run of whitespace to one space, so "  a   b " becomes
		// "a b".
		if (name != null)
			this.name = name.trim().replaceAll("\\s+"," ");
		
		this.parent_nid = parent_nid;
		this.owned_by = owner_nid;
		this.sponsored_by = sponsored_by;
		this.eval = eval;
		this.value_to_type = value_to_type;
		this.initating_txid = initating_txid;
		
		this.origin = 1;
		
		this.eval_string = eval;
		// eval_long is filled only for types that Consts.isToA__Type accepts; otherwise it stays
		// null, and eval_string keeps the raw text.
		if (Consts.isToA__Type(value_to_type))
			this.eval_long = Conversions.getSignedLong(eval);
		
		if (this.initating_txid != null)
			this.nid_emulated = Conversions.getSeededLongFromAnotherLong(this.initating_txid);
	}
	
	public Neuron(Collection<NarrRecord> dbRecords) // constructor for DB retrieval
	{
		if (dbRecords == null)
			return;
		
		// Every record overwrites sponsored_by and owned_by, so the last record's values win. Only
		// type 1 rows supply the name and the garden type.
		for (NarrRecord record : dbRecords)
		{
			sponsored_by = record.getValue(Narr.NARR.SPONSORED_BY);
			owned_by = record.getValue(Narr.NARR.OWNED_BY);
			
			Byte type = record.getValue(Narr.NARR.TYPE);
			Long reln = record.getValue(Narr.NARR.RELN);
			
			if (type == 1)
			{
				if (reln == Consts.NID_NAME)
				{
					this.name = record.getValue(Narr.NARR.TO_S);
					// names must be trimmed 
					if (this.name != null)
						this.name = this.name.trim().replaceAll("\\s+"," ");
				}
				else if (reln == Consts.NID_GARDENTYPE)
					this.garden_type = record.getValue(Narr.NARR.TO_A);
			}
		}
	}
	
	public void setSponsoredBy(Long sb)
	{
		sponsored_by = sb;
	}
	
	public Integer force_height = null;
	public void setForceHeight(int h)
	{
		this.force_height = h;
	}
	
	public void setOwnedBy(Long ob)
	{
		this.owned_by = ob;
	}
	
	public void setName(String nm)
	{
		// Unlike the constructors, this throws on a null name.
		this.name = nm.trim().replaceAll("\\s+"," ");;
	}
	
	public void setParent(Long par)
	{
		this.parent_nid = par;
	}
	
	public void setGardeType(Long gt)
	{
		this.garden_type = gt;
	}
	
	public void setOrigin(Byte orig)
	{
		this.origin = orig;
	}
	
	public Long getSponsoredBy()
	{
		return this.sponsored_by;
	}
	
	public Long getOwnedBy()
	{
		return this.owned_by;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public Long getParent()
	{
		return this.parent_nid;
	}
	
	public Long getGardenType()
	{
		return this.garden_type;
	}

	// Subclasses have their own different datum they need to validate
	public Neuron.NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid)
			throws LegacyException.NotValidException,LegacyException
	{
		return NEWNEURONSTATUS.NEW_OK;
	}
	
	// once valid, apply Txs
	public void applyTxStage() throws LegacyException.NotValidException
	{
		// nid_emulated must be set before this runs.
		Account account = Account.getOrAddAccount(nid_emulated);
		account.apply(new byte[32], 0);
	}
	
	public Long autogenNid()
	{
		return null;
	}
}
