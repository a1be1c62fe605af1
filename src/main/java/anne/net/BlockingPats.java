/*
 * Keeps a list of BlockPat rules and decides whether a neuron may make a relation of a given type
 * and reln. init registers fixed rules after construction; before that the list is empty and every
 * check passes. isPermitted lets any neuron whose ntype isn't 1 through. For ntype-1 neurons it
 * rejects when a rule's type and reln both match and the rule's from_nid is either null or equal
 * to the neuron's be value.
 */
package anne.net;

import anne.db.tables.records.NeuronsRecord;
import anne.neurons.NeuronPerson;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.DBHelper;
import anne.utils.TheMother;

import java.util.ArrayList;

public class BlockingPats {
    public ArrayList<BlockPat> blockers=null;

    public BlockingPats() {
        blockers=new ArrayList<BlockPat>();
    }

    /**
     * Order does not matter, since isPermitted scans every rule and any match rejects; calling
     * init twice only duplicates rules.
     */
    public void init(){
        //this has to take account of both type and reln
        addBlockingPat(Consts.NID_PERSON, (byte)3, Consts.NID_CONSTITUENT);
        addBlockingPat(Consts.NID_PERSON, (byte)1, Consts.NID_CONSTITUENT);
        addBlockingPat(Consts.NID_GROUP_EVENT, (byte)1, Consts.NID_CONSTITUENT);
        addBlockingPat(Consts.NID_GROUP_EVENT, (byte)3, Consts.NID_CONSTITUENT_OF);

        // With a null from, these type and reln pairs block every ntype-1 neuron, whatever its be
        // value.
        addBlockingPat(null, (byte)3, Consts.NID_MEMBER_OF);
        addBlockingPat(null, (byte)3, Consts.NID_PARTICIPANT_OF);
        addBlockingPat(null, (byte)3, Consts.NID_FOUNDER_OF);
        addBlockingPat(null, (byte)3, Consts.NID_CONSTITUENT_OF);
        addBlockingPat(null, (byte)3, Consts2.NID_PART_OF);
        addBlockingPat(null, (byte)3, Consts2.NID_PARENT_UNIT);

        addBlockingPat(null, (byte)1, Consts.NID_MEMBER);
        addBlockingPat(null, (byte)1, Consts.NID_PARTICIPANT);
        addBlockingPat(null, (byte)1, Consts.NID_FOUNDER);
        addBlockingPat(null, (byte)1, Consts.NID_CONSTITUENT);
        addBlockingPat(null, (byte)1, Consts2.NID_PART);
        addBlockingPat(null, (byte)1, Consts2.NID_CHILD_UNIT);

        //dates and places
        addBlockingPat(null, (byte)3, Consts.NID_BIRTHDAY);
        addBlockingPat(null, (byte)3, NeuronPerson.NID_BIRTHPLACE);
        addBlockingPat(null, (byte)3, Consts.NID_DEATHDAY);
        addBlockingPat(null, (byte)3, NeuronPerson.NID_DEATHPLACE);

        addBlockingPat(null, (byte)3, TheMother.NID_DBPEDIAPART);
        addBlockingPat(null, (byte)3, TheMother.NID_WIKIPART);
        addBlockingPat(null, (byte)3, TheMother.NID_WIKISPOOKSPART);
        return;
    }

    public void addBlockingPat(Long from, Byte type, Long reln){
        BlockPat bp=new BlockPat(from, type, reln);
        blockers.add(bp);
        return;
    }

    public Boolean isPermitted(Long from, Byte type, Long reln){
        // A neuron that cannot be found is refused, not allowed.
        NeuronsRecord nrF=DBHelper.getNeuron(from);
        if(nrF==null){
            System.out.println("from "+from+" doesnt exist in neurons db or neuronscache");
            return false;
        }

        if(!nrF.getNtype().equals((byte)1)){
            return true;//only type 1 have blocking pats
        }

        for (BlockPat bp : blockers) {
            // equals is called on the rule's fields, so a null type or reln argument simply fails
            // to match.
            if(bp.type.equals(type) && bp.reln.equals(reln)){
                if(bp.from_nid==null){
                    return false;
                }else if(nrF.getBe().equals(bp.from_nid)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the same rules without the database lookup, for callers that already hold the
     * record; NR must be non-null.
     */
    public Boolean isPermitted(NeuronsRecord NR, Byte type, Long reln){
        if(!NR.getNtype().equals((byte)1)){
            return true;//only type 1 have blocking pats
        }

        for (BlockPat bp : blockers) {
            if(bp.type.equals(type) && bp.reln.equals(reln)){
                if(bp.from_nid==null){
                    return false;
                }else if(NR.getBe().equals(bp.from_nid)){
                    return false;
                }
            }
        }
        return true;
    }
}
