/*
 * Builds a bounty neuron classed under a parent nid chosen by the caller, with an owner, no
 * sponsor and no eval. validateTxStage serves normal transaction validation;
 * validateTxStage_ACCT_BIPASS uses the FC_REVALIDATE fixer helpers and the block height from fcr.
 * Both create the keyless neuron record first and, only when that returns NEW_OK, write one INST
 * relation from the new emulated nid to its parent, with an emulated txid seeded from that nid and
 * stored on the neuron.
 */
package anne.neurons;

import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;

import brs.LegacyException;
import brs.db.sql.Db;

public class NeuronBounty extends Neuron 
{
    public NeuronBounty(String name,
                    Long owned_by,
                    Long parent_nid,
                    Byte value_type,
                    Long initating_txid
                    ) 
    {
        // parent_nid becomes the neuron's parent class, which both validation paths pass on as the
        // INST target.
        super(  name, 
                Consts.NID_ANNE, 
                parent_nid,                          
                null,                 
                null, 
                value_type, 
                initating_txid);  
        
        // Set after super because the super call passes null in the sponsor slot and has no owner
        // argument.
        setOwnedBy(owned_by);
    }
        
    @Override
    public NEWNEURONSTATUS validateTxStage( Long txid, Long sender_nid ) throws LegacyException.NotValidException 
    {        
        NEWNEURONSTATUS nns = null;
        
        Long nid_emulated = getNidEmulated();
        try {
            // Parent comes from getParent(), unlike classes that fix it; a status other than
            // NEW_OK is returned before anything is written.
            nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE( nid_emulated,
                                                    getName(),
                                                    getParent(),
                                                    getOwnedBy(),
                                                    getSponsoredBy(),
                                                    (byte) 6,
                                                    (byte) 1,
                                                    txid, 
                                                    (byte) 0);
        } catch (LegacyException.NotCurrentlyValidException e) {
            throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
        }

        if (!nns.equals(NEWNEURONSTATUS.NEW_OK))
            return nns;
        /*
            * NOTE. All Neurons produce standard INST rec.
        */         
        
        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        // Stored before the DSL callback, so the neuron carries the emulated txid even if the
        // insert fails.
        setTxidEmulated(txid_emulated);    
        Db.useDSLContext(ctx -> 
        {             
            DBHelperInternal.insertNodeRelon(ctx,
                                                txid, 
                                                txid_emulated, 
                                                nid_emulated,
                                                (byte) 1,
                                                Consts.NID_INST,
                                                (byte) 1,
                                                getParent(), 
                                                null,
                                                "neuronBounty");

            // genOuts runs in the same callback, after the INST relation is inserted.
            if (bDOINGCHASE)
            {                
                genOuts(nid_emulated);    
            }
                    
        });  

        return nns;      
    }

    /**
     * Same order as validateTxStage, but through the fixer helpers that take fcr; the relation is
     * stamped at fcr.getHeight() and genOuts is not called.
     */
    public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(FC_REVALIDATE fcr, 
                                                        Long txid) throws LegacyException.NotValidException
    {
        Long nid_emulated = getNidEmulated();
        
        NEWNEURONSTATUS nns = null;
        try {
            nns = HelperFuncts.makeNewKeylessNeuronRec_fixer(
                                                    txid,
                                                    fcr,
                                                    nid_emulated,
                                                    getName(),
                                                    getParent(),
                                                    getOwnedBy(),
                                                    getSponsoredBy(),
                                                    (byte) 6,  
                                                    (byte) 1);
        } catch (LegacyException.NotCurrentlyValidException e) {
            throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
        }
        
        if (!nns.equals(NEWNEURONSTATUS.NEW_OK))
            return nns;

        Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
        setTxidEmulated(txid_emulated);        
           
        Db.useDSLContext(ctx -> 
        {             
            // No source tag is passed to the fixer insert.
            DBHelperInternal.insertNodeRelon_fixer(                        
                                ctx,
                                txid,
                                txid_emulated,           
                                nid_emulated,              
                                (byte) 1,              
                                Consts.NID_INST, 
                                (byte) 1,                
                                getParent(),  //getParent after neuron creation is what this neuron's PARENT was.           
                                null,                     
                                fcr.getHeight());
        });  

        return nns;    
    }


}
