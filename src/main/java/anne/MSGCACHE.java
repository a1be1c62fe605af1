/*
 * Keeps an in-memory, ordered list of JSON event messages, each stamped with a running id, for
 * clients to poll by the last id they have seen. Each push method builds one event (new block,
 * hanai, annex, boosty, new neuron, file ready) and appends it. Relon records queued by height are
 * attached to the block event for that height. Trimming is separate from adding.
 */
package anne;

import anne.db.tables.records.RelonsRecord;
import anne.utils.Conversions;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MSGCACHE {
    /**
     * Appended in push order, so ids increase along the list; pruning only removes from the front
     * and keeps that order.
     */
    public ArrayList<MSGJO> msgs = new ArrayList<>();
    /**
     * Relon records waiting for the block event of their height; an entry is removed once that
     * block is pushed.
     */
    public HashMap<Integer,ArrayList<RelonsRecord>> extras = new HashMap<>();

    /**
     * Last id issued; each push increments it first, so the first message gets id 1.
     */
    public int id = 0;
    /**
     * When the list exceeds MAX_SIZE, pruning drops the excess plus TRIM_BUF more from the oldest
     * end.
     */
    public int MAX_SIZE = 200;
    public int TRIM_BUF = 60;

    public MSGCACHE() {}

    public int getSize() {
        return msgs.size();
    }

    /**
     * Appends without pruning or id checks; the list grows until pruneMsgs is called.
     */
    public void addMsg(MSGJO msg) {
        msgs.add(msg);
    }

    public void pruneMsgs() {
        // Example: 210 messages gives an excess of 10, plus 60 makes 70 oldest removed, leaving
        // 140, so pruning does not have to run after every single add.
        int excess = msgs.size()-MAX_SIZE;
        if (excess > 0) {
            excess += TRIM_BUF;
            msgs.subList(0, excess).clear();
        }
    }


    /**
     * Returns messages whose id is strictly greater than a floor. An index below 100 is used as
     * the floor as given; otherwise the floor is raised to id - 100, so a client far behind gets
     * at most the newest 100. Example: id 350 and index 120 give floor 250 and ids 251 to 350;
     * index 300 gives floor 300.
     */
    public ArrayList<MSGJO> getMsgsSince(int index) {
        int lowInt = index;
        ArrayList<MSGJO> result = new ArrayList<>();
        if (index < 100) {
            lowInt = index;
        } else {
            lowInt = Math.max(id-100, index);
        }
        for (MSGJO ssejo : msgs) {
            if (ssejo.id > lowInt) {
                result.add(ssejo);
            }
        }
        return result;
    }

    /**
     * A record already queued for the same height is skipped, using the list's equals-based
     * contains.
     */
    public void addExtraRelon(RelonsRecord rr, int height) {
        ArrayList<RelonsRecord> relons = null;
        if (extras.get(height) == null) {
            relons = new ArrayList<>();
            relons.add(rr);
            extras.put(height, relons);
        } else {
            relons = extras.get(height);
            if (!relons.contains(rr)) {
                relons.add(rr);
            }
        }
    }

    public void pushNewBlock(Block block) {
        id++;
        JsonObject jo = block.getJsonObjectForWeb(false);
        jo.addProperty("eventType", "newblock");
        jo.addProperty("id", id);
        MSGJO ssejo = new MSGJO(id, jo);
        // Relons queued for this height are moved into the event and their queue entry is removed,
        // so they go out once.
        ArrayList<RelonsRecord> pay_relons =  extras.get(block.getHeight());
        if (pay_relons != null) {
            extras.remove(block.getHeight());
            ssejo.addRelons(pay_relons);
        }
        addMsg(ssejo);
    }

    public void pushHanai(Long hanai_nid, Long sponsor_nid, int height) {
        // A null sponsor returns before the id is incremented, so no id is used up and no event is
        // added.
        if (sponsor_nid == null) {
            return;
        }
        id++;
        String nid = Conversions.getUnsignedString(hanai_nid);
        String sponsornid = Conversions.getUnsignedString(sponsor_nid);
        JsonObject data = new JsonObject();
        data.addProperty("nid", nid);
        data.addProperty("sponsornid", sponsornid);
        data.addProperty("height", height);
        data.addProperty("eventType", "hanai");
        data.addProperty("id", id);
        MSGJO ssejo = new MSGJO(id, data);
        addMsg(ssejo);

    }
    /**
     * As in the other push methods, ids from the arguments are written as unsigned decimal
     * strings.
     */
    public void pushAnnex(Long annex_nid, Long sponsor_nid, Long annexed_from_nid, Long annies, int level, int height) {
        id++;
        String nid = Conversions.getUnsignedString(annex_nid);
        String sponsornid = Conversions.getUnsignedString(sponsor_nid);
        String annexedfromnid = Conversions.getUnsignedString(annexed_from_nid);
        JsonObject data = new JsonObject();
        data.addProperty("nid", nid);
        data.addProperty("sponsornid", sponsornid);
        data.addProperty("annexedfromnid", annexedfromnid);
        data.addProperty("annies", annies);
        data.addProperty("level", level);
        data.addProperty("height", height);
        data.addProperty("eventType", "annex");
        data.addProperty("id", id);
        MSGJO ssejo = new MSGJO(id, data);
        addMsg(ssejo);

    }
    public void pushBoosty(Long asset_nid, Long sponsor_nid, Long annies, int level, int height) {
        id++;
        String nid = Conversions.getUnsignedString(asset_nid);
        String sponsornid = Conversions.getUnsignedString(sponsor_nid);
        JsonObject data = new JsonObject();
        data.addProperty("nid", nid); 
        data.addProperty("sponsornid", sponsornid);
        data.addProperty("annies", annies);
        data.addProperty("level", level);
        data.addProperty("height", height);
        data.addProperty("eventType", "boosty");
        data.addProperty("id", id);
        MSGJO ssejo = new MSGJO(id, data);
        addMsg(ssejo);
    }

    public void pushNewNeuron(Long asset_nid, Long sponsor_nid, Long class_nid, String name, int height) {
        id++;
        String nid = Conversions.getUnsignedString(asset_nid);
        String sponsornid = Conversions.getUnsignedString(sponsor_nid);
        String classnid = Conversions.getUnsignedString(class_nid);
        JsonObject data = new JsonObject();
        data.addProperty("nid", nid); 
        data.addProperty("sponsornid", sponsornid);
        data.addProperty("classnid", classnid);
        data.addProperty("name", name);
        data.addProperty("height", height);
        data.addProperty("eventType", "newneuron");
        data.addProperty("id", id);
        MSGJO ssejo = new MSGJO(id, data);
        addMsg(ssejo);
    }

    public void pushAntorFileReady(Long antor_asset__nid, String name, String path) {
        id++;
        String nid = Conversions.getUnsignedString(antor_asset__nid);
        JsonObject data = new JsonObject();
        data.addProperty("nid", nid); 
        data.addProperty("name", name);
        data.addProperty("path", path);
        // Height comes from ANNE's current height string rather than from an argument.
        data.addProperty("height", ANNE.getHeightStr());
        data.addProperty("eventType", "antorfileready");
        data.addProperty("id", id);
        MSGJO ssejo = new MSGJO(id, data);
        addMsg(ssejo);
    }

}
