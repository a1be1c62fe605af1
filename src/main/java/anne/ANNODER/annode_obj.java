/*
 * Holds the state kept for one node, keyed by its nid: a nickname, a mode, inbound and outbound
 * status strings, and a peer-list flag, each with a getter. Defaults are "", "NOT_SET",
 * "DISCONNECTED" and "no" until a caller changes them.
 */
package anne.ANNODER;

import anne.utils.Conversions;

import com.google.gson.JsonObject;

public class annode_obj {
    public Long nid = null;
    public String nick = "";
    public String isInPeerList = "no";

    public annode_obj(Long nid)
    {
        this.nid = nid;
    }

    public void setNick(String n)
    {
        nick = n;
    }
    public String getNick() { return nick; }
    public String getNidLongstr()
    {
        // The nid is formatted through Conversions.getUnsignedString, so an id stored as a
        // negative Long still prints as its unsigned value.
        return Conversions.getUnsignedString(nid);
    }
    public String annodeMode = "NOT_SET";
    public String getAnnodeMode() {return annodeMode;}

    public String OutStatus = "DISCONNECTED";
    /**
     * The field is a String, but this getter and getInStatus declare an Object return type.
     */
    public Object getOutStatus() { return OutStatus; }
    public String InStatus = "DISCONNECTED";
    public Object getInStatus() { return InStatus; }
    public String getIsInPeerList() { return isInPeerList; }

    public JsonObject getJO()
    {
        JsonObject test = new JsonObject();

        return test;
    }
}
