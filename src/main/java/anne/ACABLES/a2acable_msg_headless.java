/*
 * Holds one cable message independent of any widget: ids, text or raw bytes, type and subtype,
 * sender uid, owning cable, an optional file record, and feedback tallies. Constructors differ by
 * payload (text, bytes or file record) and by whether msg_id is supplied or drawn from Random.
 * getJOForSocket and getAFRBytes turn the message into JSON for sending, and the pasted-file
 * constructor parses DL_FILE bytes back into a file record. The Swing panel reads this object for
 * display and forwards feedback calls to it.
 */
package anne.ACABLES;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.gui.RelonDataEntry;
import anne.peer.Peers;
import anne.utils.CDEBUG;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

public class a2acable_msg_headless {
	public Long sesh_id = null;
	public Long msg_id = null;
	public String msg = null;
	public byte[] msgBytes = null;
	/**
	 * No constructor sets this field, so it stays null until the panel's constructor assigns it.
	 */
	public Integer secSinceE = null;
	public ANNECABLES.CABLE_MSGTYPE mtype = null;
	public ANNECABLES.CABLE_MSGSUBTYPE subtype = null;
	public a2acable cable=null;
	public Boolean dt_ago_mode = true;
	public Boolean _hovered = false;
	public Integer peerUID = null;
	public AnneFileNDE afr = null;
	/**
	 * mtype and subtype must be set, because toString is called on them directly. msgBytes is left
	 * out, and afr is nested only when present.
	 */
	public JsonObject getJOForSocket() {
		JsonObject jo = new JsonObject();
		jo.addProperty("sesh_id", sesh_id);
		jo.addProperty("msg_id", msg_id);
		jo.addProperty("msg", msg);
		jo.addProperty("secSinceE",secSinceE);
		jo.addProperty("type",mtype.toString());
		jo.addProperty("subtype", subtype.toString());
		jo.addProperty("dt_ago_mode",dt_ago_mode);
		jo.addProperty("peerUID",peerUID);
		if (afr != null) {
			JsonObject afr_jo = afr.getJOForSocket();
			jo.add("afr",afr_jo);
		}
		return jo;
	}
	public byte[] getAFRBytes() {
		if (afr == null) {
			return null;
		}
		// An empty best name triggers a reload: the chased flag is cleared and loadData is called
		// so the name can be filled before it is copied into the JSON.
		if (afr.getBestName().length() == 0 ) {
			afr.setChased(false);
			CDEBUG.printf(CDEBUG.CYAN, "force reload of AFR to get filename :(");
			afr.loadData();
		}
		CDEBUG.printf2(CDEBUG.RED, "fileName", CDEBUG.YELLOW, afr.getBestName());
		CDEBUG.printf2(CDEBUG.RED, "fileSize", CDEBUG.YELLOW, afr.getSize()+"");
		CDEBUG.printf2(CDEBUG.RED, "fileFinger", CDEBUG.YELLOW, afr.getFinger());
		CDEBUG.printf2(CDEBUG.RED, "fileExtension", CDEBUG.YELLOW, afr.getExt());
		CDEBUG.printf2(CDEBUG.RED, "fileNid", CDEBUG.YELLOW, afr.getNidLongstr());

		JsonObject extra = new JsonObject();
		extra.addProperty("fileName", afr.getBestName());
		extra.addProperty("fileSize",afr.getSize());
		extra.addProperty("fileFinger",afr.getFinger());
		extra.addProperty("fileExtension",afr.getExt());
		extra.addProperty("fileNid",afr.getNidLongstr());
		// Any data space other than ANNE is sent as LOCAL.
		if (afr.space.equals(RelonDataEntry.DATA_SPACE.ANNE)) {
			extra.addProperty("data_space","ANNE");
		} else {
			extra.addProperty("data_space","LOCAL");
		}
        // Serialize to JSON and encode as UTF-8 bytes
        Gson gson = new Gson();
        String jsonString = gson.toJson(extra);
        byte[] jsonBytes = jsonString.getBytes(StandardCharsets.UTF_8);
		return jsonBytes;
	}
	/**
	 * msg must be non-null. The [peer] pattern is non-greedy, so '[peer]a[/peer] [peer]b[/peer]'
	 * yields two yellow paragraphs. Because '.' does not match line breaks, a tag pair split
	 * across lines stays as typed.
	 */
	public final String replacers(String msg) {
		msg = msg.replace("[group]", "<b>GROUP</b>");
		msg = msg.replace("[dm]", "<b>DM</b>");
		String regex = "\\[peer\\](.*?)\\[/peer\\]";
        msg = msg.replaceAll(regex, "<p style='color:#fefe17'>$1</p>");
		return msg;
	}
	/**
	 * A null uid marks a bot message. Own messages use the self nick, and others use the peer's
	 * friendly name.
	 */
	public String getSender() {
		if (peerUID == null) {
			return "CABLE-BOT";
		}
		if (subtype.equals(ANNECABLES.CABLE_MSGSUBTYPE.ME)) {
			return Peers.getSelfNick();
		}
		return Peers.getFrenlyOr(peerUID);
	}
	public ArrayList<FeedbackObj> feedback = null;
	public boolean bANTORABLENOW = false;
	public ArrayList<FeedbackObj> getFeedback() {return feedback;}
	/**
	 * Returns the new count for this code. An existing entry with the same code updates through
	 * moreFeedback, and otherwise a new entry starts at 1. The list is created on first use, so
	 * getFeedback returns null until then.
	 */
	public int addFeedback(int uid,String feedback_code) {
		if (feedback == null) {
			feedback = new ArrayList<>();
		}
		for (FeedbackObj f: feedback) {
			if (f.sameCode(feedback_code)) {
				int total = f.moreFeedback(uid);
				return total;
			}
		}
		FeedbackObj fback = new FeedbackObj(feedback_code,uid);
		feedback.add(fback);
		return 1;
	}
	// NEW MSG here
    public a2acable_msg_headless(
			a2acable cable,
			Long SESH_ID,
			Integer uid,
			String msg,
			Long msg_id,
			ANNECABLES.CABLE_MSGTYPE mtype,
			ANNECABLES.CABLE_MSGSUBTYPE mst) {
        // Text message that keeps the msg_id the caller supplies.
        this.cable = cable;
		sesh_id=SESH_ID;
		this.msg_id=msg_id;
		this.msg=msg;
		this.msg_id=msg_id;
		this.mtype=mtype;
		subtype=mst;
		peerUID = uid;
	}
	// NEW MSG here
    public a2acable_msg_headless(
			a2acable cable,
			Long SESH_ID,
			Integer uid,
			String msg,
			ANNECABLES.CABLE_MSGTYPE mtype,
			ANNECABLES.CABLE_MSGSUBTYPE mst) {
        this.cable = cable;
		sesh_id=SESH_ID;
		this.msg=msg;
		// No id is given, so a fresh random long becomes msg_id.
		Random random = new Random();
		this.msg_id=random.nextLong();
		this.mtype=mtype;
		subtype=mst;
		peerUID = uid;
	}
	// pasted file
    public a2acable_msg_headless(
			a2acable cable,
			Long SESH_ID,
			Integer uid,
			byte[] msgBytes,
			Long msg_id,
			ANNECABLES.CABLE_MSGTYPE mtype,
			ANNECABLES.CABLE_MSGSUBTYPE mst) {
		// mtype is set first because it decides how the bytes are read. DL_FILE bytes are UTF-8
		// JSON turned into afr, and msgBytes stays null. Any other type keeps the raw bytes.
		this.mtype = mtype;
		if (this.mtype.equals(ANNECABLES.CABLE_MSGTYPE.DL_FILE)) {			
			String jsonString = new String(msgBytes, StandardCharsets.UTF_8);
			Gson gson = new Gson();
			JsonObject afrJO = gson.fromJson(jsonString, JsonObject.class);
			this.afr = AnneFileNDE.fromJSON(afrJO);
		} else {
			this.msgBytes=msgBytes;
		}
        this.cable = cable;
		sesh_id=SESH_ID;
		this.msg_id=msg_id;
		this.msg_id=msg_id;
		subtype=mst;
		peerUID = uid;
	}
	// NEW MSG HERE
    public a2acable_msg_headless(
			a2acable cable,
			Long SESH_ID,
			Integer uid,
			byte[] msgBytes,
			ANNECABLES.CABLE_MSGTYPE mtype,
			ANNECABLES.CABLE_MSGSUBTYPE mst) {
        this.cable = cable;
		sesh_id=SESH_ID;
		this.msgBytes=msgBytes;
		Random random = new Random();
		this.msg_id=random.nextLong();
		this.mtype=mtype;
		subtype=mst;
		peerUID = uid;
	}
	// NEW FILE HERE
    public a2acable_msg_headless(
			a2acable cable,
			Long SESH_ID,
			Integer uid,
			AnneFileNDE afr,
			Long msg_id,
			ANNECABLES.CABLE_MSGTYPE mtype,
			ANNECABLES.CABLE_MSGSUBTYPE mst) {
        this.cable = cable;
		sesh_id=SESH_ID;
		this.msg_id=msg_id;
		this.afr=afr;
		this.msg_id=msg_id;
		this.mtype=mtype;
		subtype=mst;
		peerUID = uid;
		
	}
	// NEW FILE HERE
    public a2acable_msg_headless(
			a2acable cable,
			Long SESH_ID,
			Integer uid,
			AnneFileNDE afr,
			ANNECABLES.CABLE_MSGTYPE mtype,
			ANNECABLES.CABLE_MSGSUBTYPE mst) {
        this.cable = cable;
		sesh_id=SESH_ID;
		// File message: msg and msgBytes stay null, so the payload is carried only by afr.
		this.afr=afr;
		Random random = new Random();
		this.msg_id=random.nextLong();
		this.mtype=mtype;
		subtype=mst;
		peerUID = uid;
	}
}
