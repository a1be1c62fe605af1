/*
 * Builds an anndle neuron and, when its transaction is validated, writes the neuron record and its
 * standing relations. makeSubAnndle reads the level stored on an existing anndle and prepares a
 * child one level deeper that remembers its parent. Those two fields then decide, in
 * validateTxStage, whether the record is classed under Consts.NID_ANNDLE or NID_SUBANNDLE, and
 * whether parent and child link relations are written. Each relation's emulated txid is seeded
 * from the new neuron's emulated nid, with a different string suffix for each kind of relation, so
 * repeated validation yields the same ids.
 */
package anne.neurons;

import anne.db.tables.records.NarrRecord;
import anne.utils.AnndleHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.HelperFuncts;

import brs.LegacyException;
import brs.db.sql.Db;

public class NeuronAnndle extends Neuron 
{

    /**
     * Relation-name ids built from fixed decimal strings through Conversions.getSignedLong; they
     * are shared as public statics.
     */
    public static Long NID_RESOLVES_TO_ANNEID = Conversions.getSignedLong("7770557671924077616");
    public static Long NID_RESOLVES_TO_URI = Conversions.getSignedLong("7778625875487717827");
    public static Long NID_RESOLVES_TO_IPV4 = Conversions.getSignedLong("7770701407567396183");
    public static Long NID_RESOLVES_TO_IPV6 = Conversions.getSignedLong("7772083318109703659");

    public static Long NID_CMD_MAKE_SUBANNDLE = Conversions.getSignedLong("7777257285707664978");
    public static Long NID_SUBANNDLE_OF = Conversions.getSignedLong("7775674902351449345");
    
    public static Long NID_SUBANNDLE = Conversions.getSignedLong("7775386871234172677");

    /**
     * Relation name under which an anndle's level is stored as a decimal string; validateTxStage
     * writes it and makeSubAnndle reads it back.
     */
    public static Long NID_ANNDLE_LVL = Conversions.getSignedLong("7775100368007980447");

    /**
     * Level 0 with no parent marks a top-level anndle; only makeSubAnndle changes these, and it
     * must do so before validateTxStage runs.
     */
    private int 	anndle_lvl = 0;
    private Long    parent_anndle_nid = null;

    private void setLvl(int lvl) { anndle_lvl = lvl; }
    private void setParentAnndle(Long parent_anndle_nid) { this.parent_anndle_nid = parent_anndle_nid; }

    /**
     * The super parent is always Consts.NID_ANNDLE here; a sub-anndle is told apart only by the
     * level and parent fields set afterwards.
     */
    public NeuronAnndle(String name, 
                    Long sponsored_by, 
                    String eval,  
                    Byte value_type,
                    Long initating_txid
                    )
    {
        super(  name, 
                Consts.NID_ANNE, 
                Consts.NID_ANNDLE, 
                sponsored_by,
                eval, 
                value_type, 
                initating_txid);              
    }

    /**
     * Returns null when the given anndle has no stored level relation, so the caller must check.
     * The name doubles as the eval string and value type 7 is used. Example: a parent whose level
     * relation holds "2" yields a child at level 3 whose parent is anndle_nid. A stored level that
     * is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public static NeuronAnndle makeSubAnndle(Long anndle_nid,
                                                String name, 
                                                Long sender_nid, 
                                                Long initiating_txid)
    {
        NarrRecord anndle_lvl_rel = DBHelper.getBe(anndle_nid, NID_ANNDLE_LVL);
        if (anndle_lvl_rel == null)
            return null;

        int lvl = Integer.parseInt(anndle_lvl_rel.getToS());

        NeuronAnndle anndle = new NeuronAnndle(name, sender_nid, name, (byte) 7, initiating_txid);

        anndle.setLvl(lvl+1);
        anndle.setParentAnndle(anndle_nid);

        return anndle;
    }

    @Override
    public NEWNEURONSTATUS validateTxStage(Long txid, Long sender_nid) throws LegacyException.NotValidException 
    {   
        NEWNEURONSTATUS nns = null;
        
        Long actual_parent_class_nid = null;
        // Only level 0 with no parent is classed as a plain anndle; a level of 1 or more, or any
        // parent, classes the record under NID_SUBANNDLE.
        if ((anndle_lvl == 0) && (parent_anndle_nid == null))
            {actual_parent_class_nid = Consts.NID_ANNDLE;          
            }
        else{
            actual_parent_class_nid = NID_SUBANNDLE;
        }
            
        
        Long nid_emulated = getNidEmulated();
        
        try {
            // Creates the neuron record first; NotCurrentlyValidException is rethrown as
            // NotValidException, and any status other than NEW_OK is returned before any relation
            // is written.
            nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE( nid_emulated,
                                                    getName(),
                                                    actual_parent_class_nid,
                                                    Consts.NID_ANNE,
                                                    getSponsoredBy(),
                                                    (byte) 6,
                                                    (byte) 0,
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
        final long actual_parent_class_nid2 = actual_parent_class_nid;
        // The class nid is assigned in two branches, so it is not effectively final; the lambda
        // below reads the final copy made just above.
        Db.useDSLContext(ctx -> 
        {                 
            // Only the INST relation's emulated txid is kept on the neuron through
            // setTxidEmulated; the later seeded txids are local to each insert.
            Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
            setTxidEmulated(txid_emulated);            

            DBHelperInternal.insertNodeRelon(ctx,
                                                txid, 
                                                txid_emulated, 
                                                nid_emulated,
                                                (byte) 1,
                                                Consts.NID_INST,
                                                (byte) 1,
                                                actual_parent_class_nid2, 
                                                null,
                                                "neuronAnndle");   

            // Appending a fixed suffix to the nid string gives each relation its own txid that is
            // still repeatable for the same neuron.
            txid_emulated = Conversions.getSeededLongFromString(nid_emulated.toString()+"lvl");            
            DBHelperInternal.insertNodeRelon(ctx,
                                                txid, 
                                                txid_emulated, 
                                                nid_emulated,
                                                (byte) 1,
                                                NID_ANNDLE_LVL,
                                                (byte) 4,
                                                null, 
                                                anndle_lvl+"",
                                                "neuronAnndle");     

            txid_emulated = Conversions.getSeededLongFromString(nid_emulated.toString()+"expire");
            // The expiry from AnndleHelper is stored as a string relation like the level.
            int lunar_expire = AnndleHelper.getLunarCycleExpire();
            DBHelperInternal.insertNodeRelon(ctx,
                                                txid, 
                                                txid_emulated, 
                                                nid_emulated,
                                                (byte) 0,
                                                Consts.NID_LUNAR_CYCLE_EXPIRE,
                                                (byte) 4,
                                                null, 
                                                lunar_expire+"",
                                                "neuronAnndle");    
            
            // Sub-anndles only: two links in opposite directions, parent to child under
            // NID_SUBANNDLE and child to parent under NID_SUBANNDLE_OF, each with its own
            // suffix-seeded txid.
            if (parent_anndle_nid != null)
            {
                Long txid_emu_subanndle = Conversions.getSeededLongFromString(nid_emulated.toString()+"suban");            
                    DBHelperInternal.insertNodeRelon(ctx,
                                                txid, 
                                                txid_emu_subanndle, 
                                                parent_anndle_nid,
                                                (byte) 3,
                                                NID_SUBANNDLE,
                                                (byte) 1,
                                                nid_emulated, 
                                                null,
                                                "neuronAnndle");  
                Long txid_emu_subanndle_of = Conversions.getSeededLongFromString(nid_emulated.toString()+"ofsuban");            
                    DBHelperInternal.insertNodeRelon(ctx,
                                                txid, 
                                                txid_emu_subanndle_of, 
                                                nid_emulated,
                                                (byte) 1,
                                                NID_SUBANNDLE_OF,
                                                (byte) 1,
                                                parent_anndle_nid, 
                                                null,
                                                "neuronAnndle");                      
            }
                                   
            // genOuts runs inside the same DSL context callback, after all relations for the new
            // nid are inserted.
            if (bDOINGCHASE)
            {                
                genOuts(nid_emulated);    
            }
                   
        });        
        
        return nns;      
    }
    

}
