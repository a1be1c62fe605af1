package anne.AnneWallet;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANNE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.Transaction;

import com.google.gson.JsonObject;

/**
 * One relon, whatever it comes from (a chain relon, a local-only relon of this annode, or a
 * TEMP relon that lives only in memory until it is saved or broadcast).
 */
public class RelonsSuper {

	public DATA_SPACE space = null;

	private Long txid = null;
	private Long from_nid = null;
	private NeuronDataEntry fromNDE = null;
	private Byte type = null;
	private Long reln = null;
	private Byte to_type = null;
	private Long to_a = null;
	private String to_s = null;
	private Transaction T = null;
	private NeuronDataEntry relnNDE = null;

	public RelonsSuper(DATA_SPACE space) {
		this.space = space;
	}

	/**
	 * The to-type of the value relon a parameter definition makes. A parameter definition points
	 * (to_a) at the class of its values: a data type class gives that data type, any other class
	 * gives a neuron (TO_TYPE_ANNE).
	 */
	public static Byte getToTypeFromParamToA(RelonsSuper param) {
		Long cls = param.getToA();
		if (cls == null) {
			return Consts.TO_TYPE_STRING;
		}
		if (cls.equals(MEMHANDLER.string)) return Consts.TO_TYPE_STRING;
		if (cls.equals(MEMHANDLER.number) || cls.equals(Consts.NID_INTEGER) || cls.equals(Consts.NID_PROPORTION)) return Consts.TO_TYPE_NUMBER;
		if (cls.equals(MEMHANDLER.date) || cls.equals(Consts.NID_DATE_GREGORIAN)) return Consts.TO_TYPE_DATE;
		if (cls.equals(MEMHANDLER.datetime)) return Consts.TO_TYPE_DATETIME;
		if (cls.equals(MEMHANDLER.time)) return Consts.TO_TYPE_TIME;
		if (cls.equals(MEMHANDLER.url) || cls.equals(Consts.NID_DATA_URL)) return Consts.TO_TYPE_URL;
		if (cls.equals(MEMHANDLER.txid)) return Consts.TO_TYPE_TXID;
		if (cls.equals(MEMHANDLER.blob)) return Consts.TO_TYPE_BLOB;
		if (cls.equals(MEMHANDLER.bool)) return Consts.TO_TYPE_BOOLEAN;
		if (cls.equals(MEMHANDLER.filehash)) return Consts.TO_TYPE_FILEHASH;
		if (cls.equals(MEMHANDLER.ipv4)) return Consts.TO_TYPE_IPV4;
		if (cls.equals(MEMHANDLER.ipv6)) return Consts.TO_TYPE_IPV6;
		return Consts.TO_TYPE_ANNE;
	}

	public Long getFromNid() {
		if (fromNDE != null) {
			return fromNDE.nid;
		}
		return from_nid;
	}

	public Byte getType() {
		return type;
	}

	public Long getReln() {
		return reln;
	}

	public Byte getToType() {
		return to_type;
	}

	public Long getToA() {
		return to_a;
	}

	public String getToS() {
		return to_s;
	}

	public Long getTXID() {
		return txid;
	}

	// the chain transaction of an ANNE relon (null for local and temp relons)
	public Transaction getT() {
		if (T == null && txid != null && space == DATA_SPACE.ANNE && ANNE.getBlockchain() != null) {
			T = ANNE.getBlockchain().getTransaction(txid);
		}
		return T;
	}

	public NeuronDataEntry getRelnNDE() {
		if (reln == null) {
			return null;
		}
		if (relnNDE == null) {
			relnNDE = MEMHANDLER.getNDEStatic(reln);
			if (relnNDE == null) {
				relnNDE = new NeuronDataEntry(reln);
			}
		}
		if (!relnNDE.isChased() && relnNDE.space != DATA_SPACE.TEMP) {
			relnNDE.chase();
		}
		return relnNDE;
	}

	// the relon that sets what a neuron IS (its class or instance-of relon)
	public boolean isBEMaker() {
		return type != null && type.byteValue() == Consts.TYPE_BE && reln != null && Consts.classOrInst.contains(reln);
	}

	public void setFromNDE(NeuronDataEntry nde) {
		this.fromNDE = nde;
		this.from_nid = (nde == null) ? null : nde.nid;
	}

	public void setFromNid(Long from_nid) {
		this.from_nid = from_nid;
		if (fromNDE != null && !fromNDE.nid.equals(from_nid)) {
			fromNDE = null;
		}
	}

	public void setType(Byte type) {
		this.type = type;
	}

	public void setReln(Long reln) {
		this.reln = reln;
		this.relnNDE = null;
	}

	public void setToType(byte to_type) {
		this.to_type = to_type;
	}

	public void setToA(Long to_a) {
		this.to_a = to_a;
	}

	public void setToS(String to_s) {
		this.to_s = to_s;
	}

	public void updateSpace(DATA_SPACE space) {
		this.space = space;
	}

	public void updateSpace(DATA_SPACE space, Long newTxid) {
		this.space = space;
		this.txid = newTxid;
		this.T = null;
	}

	private static String nidStr(Long nid) {
		return nid == null ? null : Conversions.getUnsignedString(nid);
	}

	public JsonObject getJO() {
		JsonObject jo = new JsonObject();
		jo.addProperty("space", space == null ? null : space.name());
		jo.addProperty("txid", nidStr(txid));
		jo.addProperty("from", nidStr(getFromNid()));
		String fromName = MEMHANDLER.getTextStatic(getFromNid());
		if (fromName != null) jo.addProperty("from_name", fromName);
		jo.addProperty("type", type);
		jo.addProperty("reln", nidStr(reln));
		String relnName = MEMHANDLER.getTextStatic(reln);
		if (relnName != null) jo.addProperty("reln_name", relnName);
		jo.addProperty("to_type", to_type);
		if (to_a != null) {
			jo.addProperty("to_a", nidStr(to_a));
			String toName = MEMHANDLER.getTextStatic(to_a);
			if (toName != null) jo.addProperty("to_a_name", toName);
		}
		if (to_s != null) jo.addProperty("to_s", to_s);
		return jo;
	}

	public String getStringForLog() {
		String relnName = MEMHANDLER.getTextStatic(reln);
		String to = (to_type != null && Consts.isToA__Type(to_type.byteValue())) ? nidStr(to_a) : to_s;
		return "relon [" + (space == null ? "?" : space.name()) + "] from " + nidStr(getFromNid()) + " type " + type
				+ " reln " + (relnName != null ? relnName : nidStr(reln)) + " to_type " + to_type + " to " + to
				+ (txid != null ? " txid " + nidStr(txid) : "");
	}
}
