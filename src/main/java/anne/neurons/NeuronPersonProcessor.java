/*
 * Builds first, middle, last name and suffix relons for a person neuron, and searches stored name
 * text for people. makeNameRelons reads the outgoing relons that the NeuronProcessor constructor
 * loaded. It acts only when the neuron has a name but no first, middle or last name relons yet: it
 * splits the name, inserts one relon per part, and marks the last-name neuron as a surname.
 * getPersons works on its own: it turns a name into spelling variants and queries matching name
 * relons at or above a height.
 */
package anne.neurons;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.neurons.loaders.DefaultNeuronLoad;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.jooq.impl.DSL;

public class NeuronPersonProcessor extends NeuronProcessor {

    /**
     * Seed mixed into each emulated txid string that makeNameRelons builds, so every inserted
     * relon's txid is tied to this person's seed.
     */
    public Long seed_txid = null;

    /**
     * Text of the NID_NAME relon, filled while scanning relons; if it stays empty or null,
     * makeNameRelons stops before inserting anything.
     */
    public String name = "";
    public Boolean bHAS_FIRST_NAME = false;
    public Boolean bHAS_MIDDLE_NAME = false;
    public Boolean bHAS_LAST_NAME = false;
    public Boolean bHAS_SUFFIX_NAME = false;

    public NeuronPersonProcessor(Long _seed_txid, Long _nid){
        super(_nid);
        this.seed_txid = _seed_txid;
    }

    public void makeNameRelons(DSLContext ctx){
        Long last_name = null;
        // Any first, middle or last name relon ends the method at once, wherever it sits in the
        // collection, so parts are inserted only for a neuron that has none of them; a suffix
        // relon only sets its flag and the scan goes on.
        for ( NarrRecord r: this.relons ){
            long reln = r.getReln();
            if (reln == NeuronPerson.NID_LASTNAME ){
                bHAS_LAST_NAME = true;
                last_name = r.getToA();
                return;
            }else if (reln == NeuronPerson.NID_FIRSTNAME ){
                bHAS_FIRST_NAME = true;
                return;
            }else if (reln == NeuronPerson.NID_MIDDLENAME ){
                bHAS_MIDDLE_NAME = true;
                return;
            }else if (reln == NeuronPerson.NID_SUFFIX ){
                bHAS_SUFFIX_NAME = true;
            }else if (r.getReln().longValue() == Consts.NID_NAME.longValue() ){
                name = r.getText();
            }
        }

        if (name == null || name.length() == 0){
            return;
        }
        // Example: "A B C D E" has five parts and is left untouched, while exactly four parts
        // still go on, so the limited split below yields the same parts.
        String [] test = name.split(" ");
        if (test.length > 4){
            return; // names with more than four parts are not handled yet
        }
        String [] nName = name.split(" ",4);
        // If the last part is recognised as a suffix, a suffix relon is written and that part is
        // removed: "John Paul Smith Jr" then continues as John, Paul, Smith.
        Long nid_suffix = NeuronPerson.validSuffixText(nName[ nName.length-1 ]);
        int height = ANNE.getBlockchain().getHeight();
        if (nid_suffix != null){
            long emulated_txid = Conversions.getSeededLongFromString("n" + seed_txid + "name");
            DBHelperInternal.insertMININGNodeRelon(ctx, height, seed_txid, emulated_txid, nid, (byte) 3, NeuronPerson.NID_SUFFIX, (byte) 1 , nid_suffix, null);
            nName = Arrays.copyOf(nName, nName.length - 1);
        }

        // Part 0 is always the first name and the last remaining part the last name, with anything
        // between as middle names; a one-part name such as "Madonna" gets only a first-name relon
        // and no last name.
        for(int i = 0; i < nName.length; i++ ){
            String name_part = nName[i];

            Long nameNid = DefaultNeuronLoad.getOrMakeKeylessNeuron(ctx, name_part, Consts.NID_CLASS, Consts.NID_NAME, Consts.NID_ANNE);

            if (i == 0){
                long emulated_txid = Conversions.getSeededLongFromString("x" + seed_txid + "fname");
                DBHelperInternal.insertMININGNodeRelon(ctx, height, seed_txid, emulated_txid, nid, (byte) 3, NeuronPerson.NID_FIRSTNAME, (byte) 1 , nameNid, null);
            }else if (i == nName.length-1){
                last_name = nameNid;
                long emulated_txid = Conversions.getSeededLongFromString("y" + seed_txid + "lname");
                DBHelperInternal.insertMININGNodeRelon(ctx, height, seed_txid, emulated_txid, nid, (byte) 3, NeuronPerson.NID_LASTNAME, (byte) 1 , nameNid, null);
            }else {
                // With four parts and no suffix, the middle parts at i=1 and i=2 get seed strings
                // ending "mname" and "mname2", so the two middle relons use different txids.
                long emulated_txid = Conversions.getSeededLongFromString("z" + seed_txid + "mname" + (i > 1 ? String.valueOf(i) : ""));
                DBHelperInternal.insertMININGNodeRelon(ctx, height, seed_txid, emulated_txid, nid, (byte) 3, NeuronPerson.NID_MIDDLENAME, (byte) 1 , nameNid, null);
            }
        }
        // The IS-surname relon is added only when the last-name neuron lacks one, so a name neuron
        // shared by many people gets it once; a one-part name leaves last_name null and skips
        // this.
        NarrRecord nameIsName = last_name == null ? null : DBHelper.getRelonFromWithTo(last_name, Consts.NID_IS, NeuronPerson.NID_LASTNAME);
        if (last_name != null && nameIsName == null){
            long emulated_txid = Conversions.getSeededLongFromString("z" + seed_txid + "issurname");
            DBHelperInternal.insertMININGNodeRelon(ctx, height, seed_txid, emulated_txid, last_name, (byte) 1, Consts.NID_IS, (byte) 1 , NeuronPerson.NID_LASTNAME, null);
        }
    }

    public static Collection<NarrRecord> getPersons(String name, Integer height){
        // builds name variants and searches for name relons matching any of them
        String [] nName = name.split(" ",4);
        ArrayList<String> combos = new ArrayList<>();

        String first_name = "";
        String last_name = "";
        String middle_name = "";
        Boolean bMULTIMIDDLES = false;
        Boolean bMIDDLE_INITIAL = false;

        // A trailing suffix is dropped and plays no part in the search.
        Long nid_suffix = NeuronPerson.validSuffixText(nName[ nName.length-1 ]);
        if (nid_suffix != null){
            nName = Arrays.copyOf(nName, nName.length - 1);
        }

        for(int i = 0; i < nName.length; i++ ){
            String name_part = nName[i];
            if (i == 0){
                first_name = name_part;
            }else if (i == nName.length-1){
                last_name = name_part;
            }else {
                if (middle_name.length() > 0){
                    middle_name += " " + name_part;
                    bMULTIMIDDLES = true;
                }else {
                    // char2 is the second character: a part like "Q." counts as an initial as it
                    // stands, while a bare "Q" becomes "Q.".
                    String char2 = name_part.length() > 1 ? name_part.substring(1, 2) : "";
                    if (name_part.length() == 1){
                        bMIDDLE_INITIAL = true;
                        middle_name = name_part + ".";
                   }else if ( char2.equals(".") ) {
                        bMIDDLE_INITIAL = true;
                        middle_name = name_part;
                    }else {
                        middle_name = name_part;
                    }
                }
            }
        }

        // Only names with both a first and a last part produce variants: "John Quincy Adams" gives
        // "John Quincy Adams", "John Q. Adams" and "John Adams", while a one-part name leaves the
        // list empty.
        if ( ( first_name.length() > 0 ) && ( last_name.length() > 0 ) ){
            if (middle_name.length() > 0){
                combos.add(first_name + " " + middle_name + " " + last_name);
                if (bMULTIMIDDLES == false && bMIDDLE_INITIAL == false && middle_name.length() > 1){
                    String char2 = middle_name.substring(0,1);
                    combos.add(first_name + " " + char2 + ". " + last_name);
                }

            }
            combos.add(first_name + " " + last_name);
        }
        Collection<NarrRecord> dbRecords = null;

        dbRecords = Db.useDSLContext(ctx -> {

            // Starting from false and OR-ing each variant means an empty variant list matches no
            // row.
            Condition condition = DSL.falseCondition();
            for ( String value : combos ){
                condition = condition.or( Narr.NARR.TEXT.likeIgnoreCase('%' + value + '%'));
            }
            // Rows must be type 1 relons owned by NID_ANNE with to-type 7, at or above the given
            // height, whose text contains any variant regardless of case.
            SelectConditionStep<NarrRecord> request = ctx
                    .selectFrom(Narr.NARR)
                    .where(Narr.NARR.TYPE.eq((byte) 1))
                    .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
                    .and(Narr.NARR.TO_TYPE.eq((byte) 7))
                    .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
                    .and(condition);
            return request.fetch();
        });

        // Callers get null, not an empty collection, when nothing matches.
        if (dbRecords == null || dbRecords.size() == 0){
            return null;
        }

        return dbRecords;
    }
}
