/*
 * Wraps one numbered JSON event for the message cache, with an optional client id, and can attach
 * relon payment records.
 */
package anne;

import anne.db.tables.records.RelonsRecord;
import anne.utils.JsonHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MSGJO {
    public int id;
    public JsonObject jo;
    public String clientId = null;

    public MSGJO(int in_id,  JsonObject injo) {
        id = in_id;
        jo = injo;
    }

    /**
     * A null list leaves the JSON unchanged; otherwise JsonHelper converts the records and they
     * are stored under "payments", replacing any earlier value.
     */
    public void addRelons(ArrayList<RelonsRecord> payments)
    {
        if (payments == null) {
            return;
        }
        JsonElement joRelonsRecord = JsonHelper.processRelonsRecord(payments);
        jo.add("payments", joRelonsRecord);
    }
}
