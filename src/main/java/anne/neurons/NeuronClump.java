/*
 * Loads the relations ("relons") of one clump and offers lookups over them. Each getClump variant
 * collects from-nids with BEMCHASE.getOrMakeBEM, drops MEMHANDLER.___SELF___ unless the clump is
 * that nid, fetches relations of the chosen type codes and wraps them. The constructor sorts
 * type-9 relations into roles and type-8 ones into brain_rels, and takes owned_by from the first
 * relation that starts at the clump itself. The getters scan those lists and return the to-nid of
 * the first relation whose reln matches.
 */
package anne.neurons;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.db.tables.records.NarrRecord;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NeuronClump {

    
    /**
     * Relation-name ids for clump roles, built from fixed decimal strings; getRole and related
     * lookups match them against each record's reln.
     */
    public static Long NID_ROLE = Conversions.getSignedLong("7778531759128370850");
    public static Long NID_ROLE_ACTION = Conversions.getSignedLong("7777055149623754971");
    public static Long NID_ROLE_STATE = Conversions.getSignedLong("7777228404354952479");
    public static Long NID_ROLE_REASON = Conversions.getSignedLong("7777005928865157015");

    public static Long NID_ROLE_ACTOR = Conversions.getSignedLong("7777573229173770374");
    public static Long NID_ROLE_THING = Conversions.getSignedLong("7770394591629606840");
    public static Long NID_ROLE_THEME_THING = Conversions.getSignedLong("7777401229711945348");
    public static Long NID_ROLE_THEME_THING_MOD = Conversions.getSignedLong("7776071931241757674");
    public static Long NID_ROLE_WHERE = Conversions.getSignedLong("7779297186094235437");
    public static Long NID_ROLE_WHEN = Conversions.getSignedLong("777581408555193886");
    public static Long NID_ROLE_WHY = Conversions.getSignedLong("7779965580540643037");
    public static Long NID_ROLE_RESULTING_NEW_THING = Conversions.getSignedLong("7770394682139219297");

    public static Long NID_AFFECTED_THING = Conversions.getSignedLong("777744227568420012");


    public static Long NID_ROLE_TENSE = Conversions.getSignedLong("7770229184388498871");
    public static Long NID_ROLE_START = Conversions.getSignedLong("7774749544848267976");
    public static Long NID_ROLE_END = Conversions.getSignedLong("7776097378912616014");
    
    public static Long NID_VB_FORM = Conversions.getSignedLong("5489825729469988645");


    

    /**
     * Public fields filled once by the constructor; roles is never null afterwards, but brain_rels
     * stays null when there is no type-8 relation.
     */
    public Collection<NarrRecord> relons = null;
    public ArrayList<NarrRecord> roles = null;
    public Long clump_nid = null;
    public Long owned_by = null;
    
    public Long this_action_nid = null;
    public Long v1_nid = null;
    public ArrayList<NarrRecord> brain_rels = null;

    /**
     * Example: relons of types 9, 8 and 1 give one role and one brain relation; the type-1 one is
     * kept only in relons. A record whose type or from-nid is null throws NullPointerException on
     * unboxing.
     */
    public NeuronClump(Collection<NarrRecord> relons, Long cnid)
    {
        this.relons = relons;

        roles = new ArrayList();
        clump_nid = cnid;

        for (NarrRecord r : relons)
        {
            Long from_nid = r.getFromNid();
            Byte type = r.getType();                
            if (type == 9)
            {
                roles.add(r);   
            }
            else if (type == 8)
            {
                if (brain_rels == null)
                    brain_rels = new ArrayList();
                brain_rels.add(r);       
            }
            // owned_by is taken from the first relation whose from-nid is the clump and is not
            // replaced by later ones.
            if (from_nid.longValue() == clump_nid.longValue()) // The RELON == THE CLUMP
            {
                if (owned_by == null)
                    owned_by = r.getOwnedBy();   
            }   
        }
    }

    
    public static Long getClumpByActorActionAffectedThingTheme(Long who_nid, Long action_nid, Long obj_who_nid, Long theme_thing_nid)
    {
        return null;
    }

    /**
     * The caller picks the type codes; a code left out never reaches roles or brain_rels.
     */
    public static NeuronClump getClump(Long clump_nid, Byte[] types)
    {
        List<Long> froms = BEMCHASE.getOrMakeBEM(clump_nid, true);

        // dbl check: remove self
        if (!clump_nid.equals(MEMHANDLER.___SELF___))
        {                        
            // The current nid is kept when the clump is itself MEMHANDLER.___SELF___, and dropped
            // from the list otherwise.
            if (froms.contains(MEMHANDLER.___SELF___))
                froms.remove(MEMHANDLER.___SELF___);
        }    
                
        Collection<NarrRecord> clump_outs = DBHelper.getRelonsByFromsSchemas(froms, types);
        NeuronClump nc = new NeuronClump(clump_outs,clump_nid);
        return nc;
    }

    public static NeuronClump getClump(Long clump_nid) 
    {
        // Type 8 is not in this set, so clumps built here always have brain_rels null and
        // getDefinesRels returns an empty list.
        Byte[] types = new Byte [] { (byte) 9,
                                     (byte) 0, 
                                     (byte) 1,
                                     (byte) 3,
                                        };
        
        List<Long> froms = BEMCHASE.getOrMakeBEM(clump_nid, true);

        // dbl check: remove self
        if (!clump_nid.equals(MEMHANDLER.___SELF___))
        {                        
            if (froms.contains(MEMHANDLER.___SELF___))
                froms.remove(MEMHANDLER.___SELF___);
        }    
                
        Collection<NarrRecord> clump_outs = DBHelper.getRelonsByFromsSchemas(froms, types);
        NeuronClump nc = new NeuronClump(clump_outs,clump_nid);
        return nc;
    }

    /**
     * Uses the same type set and the same steps as getClump(Long).
     */
    public static NeuronClump getClumpMapperExtract(Long clump_nid)
    {
        Byte[] types = new Byte [] { (byte) 9,
                                    (byte) 0, 
                                    (byte) 1,
                                    (byte) 3,
                                    };

        List<Long> froms = BEMCHASE.getOrMakeBEM(clump_nid, true);

        // dbl check: remove self
        if (!clump_nid.equals(MEMHANDLER.___SELF___))
        {                        
            if (froms.contains(MEMHANDLER.___SELF___))
                froms.remove(MEMHANDLER.___SELF___);
        }    
                
        Collection<NarrRecord> clump_outs = DBHelper.getRelonsByFromsSchemas(froms, types);
        NeuronClump nc = new NeuronClump(clump_outs,clump_nid);
        return nc;
    }


    public void processClump()
    {

    }

    /**
     * False when the role is missing; a null required value throws on unboxing.
     */
    public Boolean validateEquals(Long role_nid, Long required_role_value)
    {
        Long this_role_value = getRole(role_nid);
        if (this_role_value == null)
            return false;

        if (this_role_value.longValue() == required_role_value.longValue())
            return true;
        return false;     
    }

    public Collection<NarrRecord> getAllRoles() { return roles; }

    /**
     * Only the first relation starting at the clump decides: freeze 1 gives true, anything else
     * false; later ones are not examined, and false when none match or relons is null.
     */
    public Boolean validateFroze()
    {
        if (relons == null)
            return false;

        for (NarrRecord r : relons)
        {
            Long from_nid = r.getFromNid();             
            if (from_nid.longValue() != clump_nid.longValue())
                continue;                  
 
            if (r.getFreeze() == 1)
            {
                return true;           
            }   
            else
            {
                return false;    
            }            
        } 
        return false;        
    }

    /**
     * Returns the to-nid of the first matching role, or null when there is none.
     */
    public Long getRole(Long desired_role_nid)
    {
        if (roles == null)
            return null;

        for (NarrRecord r : roles)
        {
            Long role_nid = r.getReln();                                        
            if (role_nid.longValue() != desired_role_nid.longValue())
                continue;                  
            return r.getToA();                      
        } 
        return null;
    }

    /**
     * Returns every match in list order; an empty list when none match, null only when roles is
     * null.
     */
    public List<Long> extractRoleNids(Long desired_role_nid)
    {
        if (roles == null)
            return null;

        List<Long> matches = new ArrayList();

        for (NarrRecord r : roles)
        {
            Long role_nid = r.getReln();                                        
            if (role_nid.longValue() != desired_role_nid.longValue())
                continue;                  
            matches.add(r.getToA());                      
        } 
        return matches;
    }


    
    /**
     * First brain relation with this reln, or null when none, including when brain_rels is null.
     */
    public Long extractBrainRels(long reln_nid)
    {
        if (brain_rels == null)
            return null;

        for (NarrRecord r : brain_rels)
        {
            if (r.getReln() != reln_nid)
                continue;
            return r.getToA();   
        }
        return null;
    }

    
    /**
     * Never returns null: an empty list when brain_rels is null or empty, otherwise only the
     * NID_DEFINES relations.
     */
    public ArrayList<NarrRecord> getDefinesRels()
    {
        ArrayList<NarrRecord> rels = new ArrayList();
        
        if (brain_rels == null)
            return rels;
        if (brain_rels.size() == 0)
            return rels;

        for (NarrRecord r : brain_rels)
        {
            if (r.getReln().longValue() != Consts.NID_DEFINES)
                continue;
            rels.add(r);
        }
        return rels;
    }

    /**
     * Same search as getRole but without its null guard; it relies on roles having been set by the
     * constructor.
     */
    public Long extractRoleNid(Long desired_role_nid)
    {
        for (NarrRecord r : roles)
        {
            Long role_nid = r.getReln();                                        
            if (role_nid.longValue() != desired_role_nid.longValue())
                continue;                  
            return r.getToA();                      
        } 
        return null;
    }


}
