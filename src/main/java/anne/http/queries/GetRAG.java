/*
 * Answers a text search over neuron labels with a short readable summary for each matching neuron.
 * getTextWithContext finds the neuron ids whose label contains the text and loads their relons,
 * optionally adding this node's local-only relons. processRequest groups those relons by source
 * neuron. processRAC turns each group into summary text, a primary class name and a confidence
 * score, based on the optional context and on whether the text matched a name or alias exactly. A
 * result with confidence 100 stops the loop and becomes the only result.
 */
package anne.http.queries;

import static anne.db.tables.Anbls.ANBLS;
import static anne.db.tables.Narr.NARR;
import static anne.db.tables.RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY;
import static anne.utils.Consts.NID_AKA;
import static anne.utils.Consts.NID_BOARD_MEMBER_OF;
import static anne.utils.Consts.NID_CLASS;
import static anne.utils.Consts.NID_CONSTITUENT_OF;
import static anne.utils.Consts.NID_CORPSPONSOR_OF;
import static anne.utils.Consts.NID_FOUNDER_OF;
import static anne.utils.Consts.NID_HISTORIC_CONSTITUENT_OF;
import static anne.utils.Consts.NID_INST;
import static anne.utils.Consts.NID_MEMBER_OF;
import static anne.utils.Consts.NID_NAME;
import static anne.utils.Consts.NID_PARTICIPANT_OF;
import static anne.utils.DBHelper.endTime;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;
import anne.utils.LOCALRELONHELPER;
import anne.utils.NEURONCACHE;
import anne.utils.TheMother;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jooq.SelectConditionStep;

/**
 * Searches neuron labels for the passed text and builds a readable summary (RAC) of the relons
 * of each matching neuron, with a confidence score.
 */
public final class GetRAG extends APIServlet.JsonRequestHandler {
    
    /**
     * "name" is read as required; facts_limit, id_limit and local_also are optional and default to
     * 0, 0 and false.
     */
    final static String NAME_PARAMETER = "name";
    final static String FACTS_LIMIT_PARAMETER       = "facts_limit";
    final static String ID_LIMIT_PARAMETER          = "id_limit";
    final static String LOCAL_ALSO_PARAMETER        = "local_also";

    static String is_an_inst_of = "is (an instance of)";
    static String is_a_subclass_of = "is (a subclass of)";
    /**
     * These phrases label the groups in the summary text, each written as "; <phrase> <names>".
     */
    static String is_a_constituent_of = "a constituent of";
    static String is_a_hconstituent_of = "a historic constituent of";
    static String is_a_member_of = "a member of";
    static String is_a_participant_of = "a participant of";
    static String is_a_board_member_of = "a board member of";
    static String founder_of = "founder of";
    static String corp_sponsor_of = "corp sponsor of";

    public GetRAG(){ super(new APITag[] {APITag.HYPERGRAPH},
            NAME_PARAMETER, "context", FACTS_LIMIT_PARAMETER,
            ID_LIMIT_PARAMETER, LOCAL_ALSO_PARAMETER);
    }

    /**
     * Returns the relons whose source neuron has a label containing text, newest height first.
     * When bLOCALALSO is set, local-only relons are appended after them. Returns an empty list
     * when no label matches.
     */
    public Collection<NarrRecord> getTextWithContext(String text, int id_limit, Boolean bLOCALALSO){

        long startTime3  = System.nanoTime();

        // Commas are removed before matching, so "Foo, Inc" searches for "Foo Inc".
        final String text2 = text.replaceAll(",", "");

        // find all neuron id's whose Anbl has the search term text in it
        Collection<Long> nids = Db.useDSLContext(ctx -> ctx.select(ANBLS.NID).from(ANBLS).where(ANBLS.ANBLSTR.containsIgnoreCase(text2)).fetch().map(record -> record.get(ANBLS.NID, Long.class)));

        if (nids == null || nids.isEmpty()) {
            // Timing is logged with zero results before the early return.
            endTime(startTime3, 0,"getTextMatch");
            return Collections.emptyList();
        }

        // get all relons mentioning any of these
        ArrayList<Byte> types = new ArrayList<>();
        // Type 1 relons are always fetched; type 3 relons only when id_limit is positive, since
        // processRAC uses them only for identifiers.
        types.add((byte) 1);
        if (id_limit > 0) {
            types.add((byte) 3);
        }

        // Order matters: processRAC keeps the last accepted class, instance or constituent fact it
        // sees, so list order decides which one is reported.
        final Collection<NarrRecord> relons = Db.useDSLContext(ctx -> {
            final SelectConditionStep<NarrRecord> conditionStep = ctx
                    .selectFrom(NARR)
                    .where(NARR.FROM_NID.in(nids)).and(NARR.TYPE.in(types));

            return conditionStep
                    .orderBy(NARR.HEIGHT.desc()).fetch();
        });

        // This timing covers only the global query; the local lookup below is not included.
        endTime(startTime3, relons.size(),"getTextMatch");

        // include this node's local-only relons for the same neurons, too
        if (bLOCALALSO) {
            final Collection<RelonsThisAnnodeOnlyRecord> localRelons = Db.useDSLContext(ctx -> {
                final SelectConditionStep<RelonsThisAnnodeOnlyRecord> conditionStep = ctx
                        .selectFrom(RELONS_THIS_ANNODE_ONLY)
                        .where(RELONS_THIS_ANNODE_ONLY.FROM_NID.in(nids)).and(RELONS_THIS_ANNODE_ONLY.TYPE.in(types));

                return conditionStep
                        .orderBy(RELONS_THIS_ANNODE_ONLY.HEIGHT.desc()).fetch();
            });

            // Each local record is converted to a NarrRecord so processRAC treats both kinds
            // alike. Local records land after all global relons, whatever their height.
            if(localRelons.size() > 0) {
                for (RelonsThisAnnodeOnlyRecord tao : localRelons) {
                    NarrRecord narr2 = LOCALRELONHELPER.LocalRelonToNarr(tao);
                    relons.add(narr2);
                }
            }
        }
        return relons;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        // assign parameters
        String text = ParameterParser.getString(req, NAME_PARAMETER, true);

        System.out.println("text: " + text);

        // (OPTIONAL)
        // the context param will be null iff it's not passed
        String context = ParameterParser.getString(req, "context", false);
        // context is optional; when it is absent or empty, processRAC starts from full confidence.
        if(context != null) {
            System.out.println("context: " + context);
        } else {
            System.out.println("(no context passed)");
        }

        int facts_limit = 0;
        if (req.getParameter(FACTS_LIMIT_PARAMETER) == null) {
            facts_limit = 0;
        } else {
            // A non-numeric facts_limit or id_limit makes Integer.valueOf throw
            // NumberFormatException. A value of 0 means no facts limit; for id_limit, 0 also turns
            // the identifier lookup off.
            facts_limit = Integer.valueOf(req.getParameter(FACTS_LIMIT_PARAMETER));
        }

        int id_limit = 0;
        if (req.getParameter(ID_LIMIT_PARAMETER) == null) {
            id_limit = 0;
        } else {
            id_limit = Integer.valueOf(req.getParameter(ID_LIMIT_PARAMETER));
        }

        Boolean bLOCALALSO = false; // default
        if (req.getParameter(LOCAL_ALSO_PARAMETER) != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; every other value
            // means false.
            bLOCALALSO = Boolean.valueOf(req.getParameter(LOCAL_ALSO_PARAMETER));
        }


        Collection<NarrRecord> relonsOfMatches = getTextWithContext(text, id_limit, bLOCALALSO);

        System.out.println("relons from text search: " + relonsOfMatches.size());

        // aggregate into a table for neuron specific query purposes later
        //
        HashMap<Long, ArrayList<NarrRecord>> neurons = new HashMap<>();
        // Relons are grouped by source neuron id so each neuron is summarised once; each group
        // keeps the fetched order.
        for(NarrRecord nar : relonsOfMatches) {
            Long nid = nar.getFromNid(); // map key
            if(neurons.containsKey(nid)) {
                neurons.get(nid).add(nar);
            } else {
                ArrayList<NarrRecord> newnar = new ArrayList<>();
                newnar.add(nar);
                neurons.put(nid, newnar);
            }
        }

        final JsonObject joRACS = new JsonObject();
        JsonArray ja  = new JsonArray();

        // loop through all results, add the rac for each valid record
        for (Map.Entry<Long, ArrayList<NarrRecord>> entry : neurons.entrySet()) {

            Long nid = entry.getKey();
            ArrayList<NarrRecord> rels = entry.getValue();
            String neuronName = NEURONCACHE.getNeuronName(nid);

            if(nid.equals(-6590799114784488350L)) {
                System.out.println("test here");
            }

            // The search text, not the neuron's own name, is passed in and becomes the start of
            // the summary text.
            RACRez racRez = processRAC(facts_limit, id_limit, nid, text, rels, context);

            JsonObject resultObj = new JsonObject();
            resultObj.addProperty("nid", Conversions.getUnsignedString(nid));
            resultObj.addProperty("name", neuronName);
            resultObj.addProperty("be", racRez.beClass);
            resultObj.addProperty("rac_text", racRez.rac);
            resultObj.addProperty("rac_conf", racRez.conf);
            ja.add(resultObj);

            // a full-confidence hit replaces all other results
            if(racRez.conf == 100) {
                // Reaching 100 throws away earlier results and stops. HashMap order is
                // unspecified, so which neurons were added or never visited can vary. Example:
                // with no context and the search text equal to a name, confidence is 100 and only
                // that neuron is returned.
                ja = new JsonArray();
                ja.add(resultObj);
                break;
            }
        }
        joRACS.add("results", ja);
        // total_results counts the array actually returned, so it is 1 after a full-confidence
        // hit.
        joRACS.addProperty("total_results", ja.size());
        return joRACS;
    }

    /**
     * Builds one neuron's summary. Type 3 relons feed the ids list and type 1 relons fill the fact
     * lists by relation. Every fact name is also kept in lowercase in strings for the context
     * check. Here name is the search text.
     */
    private RACRez processRAC(Integer facts_limit, Integer id_limit, Long nid, String name, ArrayList<NarrRecord> rels, String context) {
        StringBuilder racString = new StringBuilder(name);
        // conf can end below zero: 10 for an unmatched context minus 15 for no exact match gives
        // -5.
        int conf = 0;  // confidence score (0-100) that this is what the user was searching for

        ArrayList<String> akas  = new ArrayList<String>();
        String primaryBeText = "";   // The primary fact (X is an instance / subclass of).  This is the class name, not a primitive or a reln.
        String constituentOf = "";
        ArrayList<String> memberOfs  = new ArrayList<String>();
        ArrayList<String> boardMemberOfs  = new ArrayList<String>();
        ArrayList<String> participantOfs  = new ArrayList<String>();
        ArrayList<String> founderOfs  = new ArrayList<String>();
        ArrayList<String> corpSponsorOfs  = new ArrayList<String>();
        ArrayList<String> historicConstituentOfs  = new ArrayList<String>();

        // may have multiple (if any) unique identifiers
        ArrayList<String> ids  = new ArrayList<String>();
        ArrayList<String> strings  = new ArrayList<String>(); // all strings to match context param

        // if there is an exact neuron name hit
        Boolean bEXACT_text_match = false;

        // facts_found counts class or instance, alias and membership-style facts against
        // facts_limit; the name relation is never counted.
        int facts_found = 0;
        int ids_found = 0;

        TheMother MOTHER  = NetworkParametersAnneBase.getInstance().getTheMother();

        for(NarrRecord rel : rels) {

            Long reln = rel.getReln();
            Byte type = rel.getType();

            // Only type 3 relons reach this branch, and each one ends in continue, so none fall
            // through to the fact branches below.
            if(id_limit > 0 && type.equals((byte)3)) {
                if (ids_found >= id_limit) {
                    System.out.println("ids limit found " + id_limit + ", skipping.");
                    continue;
                }
                // if its readable text AND is from a list of relns which are supposed to have only one
                // of these, then add it to a list of the msg's.  For unique identifiers, either a
                // tax ID # or SSN# would be one.  However, something like "home phone number" would NOT,
                // as that is a multi-value.
                if(MOTHER.one_relon_only_relns.contains(reln)) {
                    // Empty identifier text is skipped and does not count toward id_limit;
                    // ids_found rises only when an identifier is added.
                    String toS = rel.getToS();
                    if (toS.length() == 0) {
                        continue;
                    }
                    ids.add(toS);
                    ++ids_found;
                }
                continue;
            }

            if(type.equals((byte)1)) {
                // Both the subclass and the instance relation set primaryBeText. Each accepted one
                // overwrites the one before, so the last in list order is reported.
                if(reln.equals(NID_CLASS) || reln.equals(NID_INST)) {
                    String be = NEURONCACHE.getNeuronName(rel.getToA());
                    // A target with no cached name is skipped before the limit check, so it uses
                    // no fact slot.
                    if(be.equals("")) {
                        continue;
                    }
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    primaryBeText = be;
                    strings.add(primaryBeText.toLowerCase());
                    ++facts_found;
                } else if (reln.equals(NID_NAME)) {
                    String toS = rel.getToS().toLowerCase();
                    if (toS.length() == 0) {
                        continue;
                    }
                    // true if exact match for the passed name parameter is found
                    if(name.toLowerCase().equals(toS)) {
                        // The exact-match flag is set before the facts limit is checked, so it is
                        // recorded even when the limit has already been reached. The match is
                        // whole-string and case-insensitive: "foo" matches "Foo" but not "Foo
                        // Bar".
                        bEXACT_text_match = true;
                    }
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }

                    // the name is not counted as a fact
                } else if (reln.equals(NID_AKA)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String aka = null;
                    // toType 7 takes the alias text from toS, and toType 1 resolves a neuron's
                    // name; other target types add nothing.
                    if(rel.getToType().equals((byte)7)) {
                        String toS = rel.getToS();
                        if (toS.length() == 0) {
                            continue;
                        }
                        aka = toS;
                        akas.add(aka);
                        strings.add(aka.toLowerCase());
                        ++facts_found;
                    } else if(rel.getToType().equals((byte)1)) {
                        aka = NEURONCACHE.getNeuronName(rel.getToA());
                        akas.add(aka);
                        strings.add(aka.toLowerCase());
                        ++facts_found;
                    }
                    continue;
                } else if (reln.equals(NID_CONSTITUENT_OF)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String co = NEURONCACHE.getNeuronName(rel.getToA());
                    if(co.length() == 0) {
                        continue;
                    }
                    // As with primaryBeText, only one constituent is kept, the last one accepted;
                    // the relations below collect every match into lists.
                    constituentOf = co;
                    strings.add(constituentOf.toLowerCase());
                    ++facts_found;
                } else if (reln.equals(NID_MEMBER_OF)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String mo = NEURONCACHE.getNeuronName(rel.getToA());
                    if(mo.length() == 0) {
                        continue;
                    }
                    strings.add(mo.toLowerCase());
                    memberOfs.add(mo);
                    ++facts_found;
                } else if (reln.equals(NID_PARTICIPANT_OF)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String po = NEURONCACHE.getNeuronName(rel.getToA());
                    if(po.length() == 0) {
                        continue;
                    }
                    participantOfs.add(po);
                    strings.add(po.toLowerCase());
                    ++facts_found;
                } else if (reln.equals(NID_HISTORIC_CONSTITUENT_OF)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String hco = NEURONCACHE.getNeuronName(rel.getToA());
                    if(hco.length() == 0) {
                        continue;
                    }
                    historicConstituentOfs.add(hco);
                    strings.add(hco.toLowerCase());
                    ++facts_found;
                } else if (reln.equals(NID_BOARD_MEMBER_OF)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String bmo = NEURONCACHE.getNeuronName(rel.getToA());
                    if(bmo.length() == 0) {
                        continue;
                    }
                    boardMemberOfs.add(bmo);
                    strings.add(bmo.toLowerCase());
                    ++facts_found;
                } else if (reln.equals(NID_FOUNDER_OF)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String fo = NEURONCACHE.getNeuronName(rel.getToA());
                    if(fo.length() == 0) {
                        continue;
                    }
                    founderOfs.add(fo);
                    strings.add(fo.toLowerCase());
                    ++facts_found;
                } else if (reln.equals(NID_CORPSPONSOR_OF)) {
                    if(facts_limit > 0 && facts_found >= facts_limit) {
                        continue;
                    }
                    String cso = NEURONCACHE.getNeuronName(rel.getToA());
                    if(cso.length() == 0) {
                        continue;
                    }
                    corpSponsorOfs.add(cso);
                    strings.add(cso.toLowerCase());
                    ++facts_found;
                }
            }
        }

        // first , compute context for correct be selection
        if(context == null || context.length() == 0) {
            // Without a context there is nothing to tell candidates apart, so confidence starts at
            // 100.
            conf = 100; // full confidence
        } else {
            // does "context" show up in any of the facts we have found so far?
            if(!strings.contains(context.toLowerCase())) {
                // strings.contains compares whole elements after lowercasing, so the context must
                // equal a collected fact name, not just appear inside one: "foo" does not match a
                // fact "foo group".
                conf = 10; // 'context' not found at all; very low confidence
            } else {
                // 'context' was found for at least one of the relons
                // if the primary BE is an exact hit, this is very confident, conf = 100,
                // otherwise we are a bit down-scored as we aren't sure its the RIGHT rel
                if(primaryBeText.toLowerCase().equals(context.toLowerCase())) {
                    // A context equal to the primary class name gives 100; a context matching any
                    // other fact gives 70.
                    conf = 100;
                } else {
                    conf = 70;
                }
            }
        }

        /*
        reduce the confidence score if there was no exact hit
         */
        if (!bEXACT_text_match && akas.indexOf(name) == -1) {
            // The penalty applies unless a name matched exactly or an alias equals the search
            // text; the alias check is case-sensitive, unlike the name check. So 100, 70 and 10
            // become 85, 55 and -5.
            conf -= 15;
        }

        if(!akas.isEmpty() && akas.size() > 0) {
            // Example: search "Foo" with alias "Foo Ltd", class "company" and member-of "Bar"
            // gives "Foo also known as Foo Ltd is a company; a member of Bar".
            racString.append(" also known as ");
            racString.append(String.join(", ", akas));
        }
        if(!primaryBeText.isEmpty() && primaryBeText.length() > 0) {
            racString.append(" is a ");
            racString.append(primaryBeText);
        }
        if(!constituentOf.isEmpty() && constituentOf.length() > 0) {
            racString.append("; ").append(is_a_constituent_of).append(" ").append(constituentOf);
        }
        if(!memberOfs.isEmpty() && memberOfs.size() > 0) {
            racString.append("; ").append(is_a_member_of).append(" ").append(String.join(", ", memberOfs));
        }
        if(!boardMemberOfs.isEmpty() && boardMemberOfs.size() > 0) {
            racString.append("; ").append(is_a_board_member_of).append(" ").append(String.join(", ", boardMemberOfs));
        }
        if(!participantOfs.isEmpty() && participantOfs.size() > 0) {
            racString.append("; ").append(is_a_participant_of).append(" ").append(String.join(", ", participantOfs));
        }
        if(!founderOfs.isEmpty() && founderOfs.size() > 0) {
            racString.append("; ").append(founder_of).append(" ").append(String.join(", ", founderOfs));
        }
        if(!corpSponsorOfs.isEmpty() && corpSponsorOfs.size() > 0) {
            racString.append("; ").append(corp_sponsor_of).append(" ").append(String.join(", ", corpSponsorOfs));
        }
        // if there have been any historic constituents then add those
        if(!historicConstituentOfs.isEmpty() && historicConstituentOfs.size() > 0) {
            racString.append("; ").append(is_a_hconstituent_of).append(" ").append(String.join(", ", historicConstituentOfs));
        }

        // add any unique identifiers here
        if(id_limit > 0 && ids.size() > 0) {
            // Identifiers appear only when the identifier lookup was requested, and always after
            // all fact groups.
            racString.append("; ").append("with unique ids of").append(" ").append(String.join(", ", ids));
        }

        return new RACRez(racString.toString(), primaryBeText, conf);
    }
}
