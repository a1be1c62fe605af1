/*
 * Holds one locally stored scheduled job ("ancron") as a node whose settings live in local relons,
 * and drives its schedule by block height. chase and chaseAllLocal load the stored relons, and
 * addLocalRel copies each one into a field. The two factories create a job, write its relons in
 * the TEMP space and persist them through LOCALRELONHELPER.addAllFromNDE. activateACRON picks the
 * first due block, setNextBlockAfterRun moves it forward by the frequency after each run, and
 * incrimentRuns counts runs. Most mutators replace a relation by deleting its stored relons,
 * adding a new relon and persisting again.
 */
package anne.ANCRON;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANNE;
import anne.APROVIDERS.APIMaker;
import anne.APROVIDERS.API_NDE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.AnneWallet.RelonsSuper;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.LOCALRELONHELPER;

import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * A job of one of the two kinds handled here, "data_provider" or "maintenance". Its fields mirror
 * its relons and are filled either by addLocalRel or directly by the factories.
 */
public class ANCRON_NDE extends NeuronDataEntry {
    /**
     * Loading sets this to true only when an active relon points to NID_YES; a NO target leaves
     * the current value unchanged.
     */
    private Boolean bISACTIVE = false;
    /**
     * The block height at which the job is next due, or null when it is not scheduled, for example
     * after deactivateACRON.
     */
    private Integer next_block = null;
    private Integer times_ran = 0;
    private String ancron_type = null;

    /**
     * The number of blocks between runs. activateACRON unboxes it when no later minimum start
     * applies, so it must be set by then.
     */
    private Integer ancron_freq = null;
    private Long ancron_provider_nid = null;
    private String bash_name = null;
    public Long getProviderNid() {
        return ancron_provider_nid;
    }

    /**
     * Builds an API_NDE for the provider nid and chases it so its relations are loaded; returns
     * null when no provider is recorded.
     */
    public API_NDE getProviderNDE(Boolean chase, String debug) {
        if (ancron_provider_nid == null)
            return null;
        API_NDE apiNDE = new API_NDE(ancron_provider_nid);
        apiNDE.chase();
        return apiNDE;
    }

    private String uri_params = null;

    public String getUriParams() {
        return uri_params;
    }

    /**
     * The earliest block the job may first run at; 0 means no minimum, and getJO reports 0 or less
     * as "not set".
     */
    private Integer min_start_block = 0;

    public ANCRON_NDE(Long nid) {
        this.nid = nid;
        // LOCAL_ONLY keeps this node in the data space of this node only.
        this.space = RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
    }

    @Override
    public JsonObject getJO() {
        JsonObject jo = new JsonObject();
        jo.addProperty("name", getBestName());
        jo.addProperty("nid", getNidLongstr());
        jo.addProperty("nid_signed", nid + "");

        // A job without a type yields null rather than the partly built object, so callers must
        // handle a null result.
        if (ancron_type == null)
            return null;

        if (ancron_type.equals("data_provider")) {
            if (ancron_provider_nid != null) {
                // The provider nid is published twice: as an unsigned string and as its signed
                // Java value.
                jo.addProperty("provider_nid", Conversions.getUnsignedString(ancron_provider_nid));
                jo.addProperty("provider_nid_signed", ancron_provider_nid + "");
            } else {
                jo.addProperty("provider_nid", "not set");
            }
        }

        if (ancron_type != null) {
            jo.addProperty("type", ancron_type);
        } else {
            jo.addProperty("type", "not set");
        }

        if (ancron_type.equals("maintenance")) {
            if (bash_name != null) {
                jo.addProperty("bash_name", bash_name);
            } else {
                jo.addProperty("bash_name", "");
            }
        }

        if (ancron_type.equals("data_provider")) {
            if (uri_params != null) {
                jo.addProperty("uri_params", uri_params);
            } else {
                jo.addProperty("uri_params", "not set");
            }
        }

        jo.addProperty("active", bISACTIVE);

        if (min_start_block != null && min_start_block > 0) {
            jo.addProperty("min_start_block", min_start_block);
        } else {
            jo.addProperty("min_start_block", "not set");
        }

        if (next_block != null) {
            jo.addProperty("next_block", next_block);
        } else {
            jo.addProperty("next_block", "not set");
        }

        jo.addProperty("times_ran", times_ran);

        if (ancron_freq != null) {
            jo.addProperty("freq", ancron_freq);
        } else {
            jo.addProperty("freq", "not set");
        }
        return jo;
    }

    @Override
    public void addLocalRel(RelonsThisAnnodeOnlyRecord rel) {
        super.addLocalRel(rel);
        // Dispatches on the relation nid. Numeric settings are stored as text in toS and parsed
        // with Integer.parseInt, which throws NumberFormatException on non-numeric text.
        if (rel.getReln().equals(ANCRON_OBJ.NID_ACTIVE)) {
            if (rel.getToA().equals(ANCRON_OBJ.NID_YES)) {
                bISACTIVE = true;
            }
        } else if (rel.getReln().equals(ANCRON_OBJ.NID_NEXT_BLOCK)) {
            next_block = Integer.parseInt(rel.getToS());
        } else if (rel.getReln().equals(ANCRON_OBJ.NID_TIMES_RAN)) {
            times_ran = Integer.parseInt(rel.getToS());
        } else if (rel.getReln().equals(ANCRON_OBJ.NID_ANCRON_TYPE)) {
            ancron_type = rel.getToS();
            CDEBUG.printf(CDEBUG.GREEN, "setting type to " + ancron_type);
        } else if (rel.getReln().equals(ANCRON_OBJ.NID_BASH_NAME)) {
            bash_name = rel.getToS();
            CDEBUG.printf(CDEBUG.GREEN, "setting bash_name to " + bash_name);
        } else if (rel.getReln().equals(ANCRON_OBJ.NID_FREQ)) {
            ancron_freq = Integer.parseInt(rel.getToS());
        } else if (rel.getReln().equals(ANCRON_OBJ.NID_API)) {
            // The provider is a node link, so it is read from toA rather than toS.
            ancron_provider_nid = rel.getToA();
        } else if (rel.getReln().equals(APIMaker.NID_URI_PARAMS)) {
            uri_params = rel.getToS();
        } else if (rel.getReln().equals(ANCRON_OBJ.NID_MIN_START)) {
            min_start_block = Integer.parseInt(rel.getToS());
        } else {
            // Any relation not listed above is only reported by printing the name of its relation
            // node.
            NeuronDataEntry nde = MEMHANDLER.getNDEStatic(rel.getReln());
            System.out.println(nde.getBestName());
        }
    }

    @Override
    public void chase() {
        CDEBUG.printf(CDEBUG.GREEN, "API_NDE.chase");
        // Returns early when already chased, so the relons are not applied a second time.
        if (bCHASED) {
            System.out.println("this has already been chased");
            return;
        }
        chaseAllLocal();
    }

    @Override
    public Boolean chaseAllLocal() {
        // Returns false without a nid, or when nothing is stored for it; bCHASED stays false in
        // both cases, so a later call tries again.
        if (nid == null)
            return false;
        if (bCHASED) {
            return true;
        }

        Collection<RelonsThisAnnodeOnlyRecord> rels2 = LOCALRELONHELPER.getAllFrom(nid);
        if (rels2 == null || rels2.size() <= 0)
            return false;

        addLocalRels(rels2);

        // Marking the node as chased makes later calls return true without reloading.
        setChased(true);
        return true;
    }

    @Override
    public void addLocalRels(Collection<RelonsThisAnnodeOnlyRecord> rels) {
        for (RelonsThisAnnodeOnlyRecord rel : rels) {
            addLocalRel(rel);
        }
    }

    /**
     * Creates a data-provider job under a fresh random local nid, links it to the provider when
     * one is given, optionally fills in the provider's URI parameters, and persists it.
     */
    public static ANCRON_NDE newLocalOracleAncron(
            final API_NDE apiNDE,
            final String name,
            final Long provider_api_nid,
            final String atype,
            final int freq,
            final JsonObject runtimeValsJO
    ) {
        final Long new_nid = GEN_RANDOM_LOCAL_NID();
        ANCRON_NDE nde = new ANCRON_NDE(new_nid);

        nde.setName(name);
        nde.setNType((byte) 1);
        // Marked as chased up front because the fields are set directly below; a later chase
        // therefore won't re-read these relons.
        nde.setChased(true);

        // Text values go in the last argument and node targets in the one before it; this pattern
        // holds for every relon built in this file.
        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 1, Consts.NID_NAME, (byte) 7, null, name);

        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 1, Consts.NID_INST, (byte) 1, ANCRON_OBJ.NID_ANCRON, null);

        if (apiNDE != null) {
            nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_API, (byte) 1, apiNDE.nid, null);
        }

        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_ANCRON_TYPE, (byte) 7, null, atype);


        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_FREQ, (byte) 4, null, freq + "");
        // chased already: the fields are set here, as addLocalRel would set them from the relons
        nde.ancron_type = atype;
        nde.ancron_freq = freq;
        nde.ancron_provider_nid = apiNDE != null ? apiNDE.nid : null;

        // Every new job starts with an active relon pointing to NID_NO, and bISACTIVE keeps its
        // default of false.
        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_ACTIVE, (byte) 1, ANCRON_OBJ.NID_NO, null);

        // URI params are written only when both run-time values and a provider are given. If the
        // provider has no parameter string, the job is persisted without them and returned.
        if (runtimeValsJO != null && apiNDE != null) {
            String params_str = apiNDE.getURIParamString();
            if (params_str == null) {
                LOCALRELONHELPER.addAllFromNDE(nde);
                return nde;
            }
            // substitute each run-time value for its @key placeholder in the provider's URI params
            for (String key : runtimeValsJO.keySet()) {

                // Gson's getAsString expects a primitive value here; a JSON object as a value
                // throws.
                String value = runtimeValsJO.get(key).getAsString();
                params_str = params_str.replace("@" + key, value);
                CDEBUG.printf3(CDEBUG.CYAN, "storing run-time val", CDEBUG.YELLOW, key, CDEBUG.GREEN, value);

            }
            Long nidRELN = APIMaker.NID_URI_PARAMS;
            nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, nidRELN, (byte) 7, null, params_str);
            nde.uri_params = params_str;
        }
        LOCALRELONHELPER.addAllFromNDE(nde);

        return nde;
    }

    /**
     * Creates a maintenance job that names a bash script instead of a provider, starts it as
     * inactive and persists it under a fresh random local nid.
     */
    public static ANCRON_NDE newLocalMaintenanceAncron(
            final String bashname, final String name, final String atype, final int freq
    ) {
        final Long new_nid = GEN_RANDOM_LOCAL_NID();
        ANCRON_NDE nde = new ANCRON_NDE(new_nid);

        nde.setName(name);
        nde.setNType((byte) 1);
        nde.setChased(true);

        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 1, Consts.NID_NAME, (byte) 7, null, name);

        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 1, Consts.NID_INST, (byte) 1, ANCRON_OBJ.NID_ANCRON, null);


        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_ANCRON_TYPE, (byte) 7, null, atype);
        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_BASH_NAME, (byte) 7, null, bashname);
        // chased already: the fields are set here, as addLocalRel would set them from the relons
        nde.ancron_type = atype;
        nde.bash_name = bashname;
        nde.ancron_freq = freq;

        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_FREQ, (byte) 4, null, freq + "");

        nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP, nde, (byte) 3, ANCRON_OBJ.NID_ACTIVE, (byte) 1, ANCRON_OBJ.NID_NO, null);

        LOCALRELONHELPER.addAllFromNDE(nde);

        return nde;
    }


    /**
     * Writes NO first, then deletes every next-block and active relon from the store and from the
     * in-memory list, so afterwards no active relation remains at all.
     */
    public void deactivateACRON() {
        NetworkParametersAnneBase.getInstance().ancronLog("deactivating ancron " + nid + ", wiping next block, removing trigger");

        this._activateACRON(false);

        // deactivate and remove all traces of next block and trigger
        LOCALRELONHELPER.deleteAllFromWithReln(nid, ANCRON_OBJ.NID_NEXT_BLOCK);
        LOCALRELONHELPER.deleteAllFromWithReln(nid, ANCRON_OBJ.NID_ACTIVE);

        this.removeLocalWithReln(ANCRON_OBJ.NID_NEXT_BLOCK);
        this.removeLocalWithReln(ANCRON_OBJ.NID_ACTIVE);
        next_block = null;
    }

    /**
     * Replaces any stored minimum start with the new value, both on disk and in memory.
     */
    public void setStartBlock(int min_start_block) {

        LOCALRELONHELPER.deleteAllFromWithReln(nid, ANCRON_OBJ.NID_MIN_START);
        this.removeLocalWithReln(ANCRON_OBJ.NID_MIN_START);

        this.min_start_block = min_start_block;

        newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_MIN_START, (byte) 4, null, min_start_block + "");
        LOCALRELONHELPER.addAllFromNDE(this);
    }

    /**
     * Picks the first due block. With height 100 the current height is 101; min_start_block 150
     * gives 150, while 0 or 90 with a freq of 10 gives 111. Returns the chosen block.
     */
    public Integer activateACRON() {
        this._activateACRON(true);
        int current_height = ANNE.getHeight() + 1;
        if (min_start_block > 0 && min_start_block > current_height) {
            next_block = min_start_block;
        } else {
            next_block = current_height + ancron_freq;
        }
        newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_NEXT_BLOCK, (byte) 4, null, next_block + "");

        // Whatever active relons _activateACRON left behind are deleted, so exactly one YES relon
        // is stored.
        LOCALRELONHELPER.deleteAllFromWithReln(nid, ANCRON_OBJ.NID_ACTIVE);
        this.removeLocalWithReln(ANCRON_OBJ.NID_ACTIVE);
        newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_ACTIVE, (byte) 1, ANCRON_OBJ.NID_YES, null);
        LOCALRELONHELPER.addAllFromNDE(this);
        return next_block;
    }

    /**
     * Sets the flag and records it. With no active relon, one is added with NO or YES. With one
     * present, deactivating rewrites its target to NO in place unless it is NO already, while
     * activating adds a YES relon.
     */
    private void _activateACRON(boolean newActiveValue) {
        bISACTIVE = newActiveValue;
        RelonsSuper hasRelon = this.getHasRelon(ANCRON_OBJ.NID_ACTIVE);
        if (hasRelon == null) {
            if (!newActiveValue) {
                newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_ACTIVE, (byte) 1, ANCRON_OBJ.NID_NO, null);
                LOCALRELONHELPER.addAllFromNDE(this);
            } else {
                newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_ACTIVE, (byte) 1, ANCRON_OBJ.NID_YES, null);
                LOCALRELONHELPER.addAllFromNDE(this);
            }
        } else {
            if (!newActiveValue) {
                if (!hasRelon.getToA().equals(ANCRON_OBJ.NID_NO)) {
                    hasRelon.setToA(ANCRON_OBJ.NID_NO);
                    LOCALRELONHELPER.updateToA(hasRelon);
                }
            } else {
                newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_ACTIVE, (byte) 1, ANCRON_OBJ.NID_YES, null);
                LOCALRELONHELPER.addAllFromNDE(this);
            }

        }
    }

    public Boolean isActive() {
        return bISACTIVE;
    }

    /**
     * Changes only the in-memory flag; no relon is written.
     */
    public void setStatus(boolean active) {
        this.bISACTIVE = active;
    }

    public String getNextBlockStr() {
        if (next_block == null) {
            return "not set";
        }
        return next_block + "";
    }

    public Integer getNextBlock() {
        if (next_block == null) {
            return null;
        }
        return next_block;
    }

    public Integer getTimesRan() {
        return times_ran;
    }

    public String getAncronType() {
        return ancron_type;
    }

    /**
     * True only for a maintenance job that also has a bash name.
     */
    public Boolean isBash() {
        if (this.ancron_type == null)
            return false;
        if (ancron_type.equals("maintenance") && bash_name != null) {
            return true;
        }
        return false;
    }

    public String getBashName() {
        return bash_name;
    }

    /**
     * Moves the due block on by the frequency, for example from 150 to 160 with a freq of 10, and
     * replaces the stored next-block relon. Without a frequency the job is left unscheduled and
     * null is returned.
     */
    public Integer setNextBlockAfterRun() {
        if (next_block == null)
            return null;
        if (ancron_freq == null) {
            this.next_block = null;
            return null;
        }
        this.next_block += ancron_freq;
        LOCALRELONHELPER.deleteAllFromWithReln(nid, ANCRON_OBJ.NID_NEXT_BLOCK);
        newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_NEXT_BLOCK, (byte) 4, null, this.next_block + "");
        LOCALRELONHELPER.addAllFromNDE(this);
        return next_block;
    }

    /**
     * Replaces the stored run count with the incremented one, for example 3 becomes 4.
     */
    public void incrimentRuns() {
        LOCALRELONHELPER.deleteAllFromWithReln(nid, ANCRON_OBJ.NID_TIMES_RAN);
        times_ran += 1;
        newRelon(RelonDataEntry.DATA_SPACE.TEMP, this, (byte) 3, ANCRON_OBJ.NID_TIMES_RAN, (byte) 4, null, times_ran + "");
        LOCALRELONHELPER.addAllFromNDE(this);
    }
}
