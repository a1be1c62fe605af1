package anne.AnnePeerStream;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.AnneWallet.ANNODE_TRANSACTIONS;
import anne.AnneWallet.RelonsSuper;
import anne.AnneWallet.WalletAcct;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LOCALRELONHELPER;

import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The in-memory model of one neuron and the relons going out of it, in one of the data spaces:
 * ANNE (on the chain), LOCAL_ONLY (relons_this_annode_only, ids that start with 999999) or TEMP
 * (built in memory, e.g. an oracle run, until it is saved locally or broadcast).
 */
public class NeuronDataEntry extends NeuronDataModel {

	/** Unsigned prefix of the ids that only this annode knows. */
	private static final String LOCAL_PREFIX = "999999";
	private static final SecureRandom RANDOM = new SecureRandom();

	public Byte ntype = null; // 0 class, 1 instance
	public String abbreviation = null;
	public boolean bLOADED_PARAM_DEFINITION = false;
	public boolean bCHASED = false;

	private ArrayList<RelonsSuper> relons = new ArrayList<RelonsSuper>();
	private ArrayList<RelonDataEntry> params = null;

	public NeuronDataEntry() {
		super(null, (DATA_SPACE) null);
	}

	// a plain entry built from an id loads its relons; subclasses load theirs once their own fields exist
	public NeuronDataEntry(Long nid) {
		super(nid, (DATA_SPACE) null);
		if (nid == null) {
			return;
		}
		this.space = isLocal9s(nid) ? DATA_SPACE.LOCAL_ONLY : DATA_SPACE.ANNE;
		if (getClass() == NeuronDataEntry.class) {
			chase();
		}
	}

	public NeuronDataEntry(Long nid, DATA_SPACE space) {
		super(nid, space);
	}

	public NeuronDataEntry(Long nid, String name, DATA_SPACE space) {
		super(nid, space);
		this.name = name;
	}

	// ------------------------------------------------------------------ ids

	public static boolean isLocal9s(Long nid) {
		if (nid == null) {
			return false;
		}
		return Conversions.getUnsignedString(nid).startsWith(LOCAL_PREFIX);
	}

	// a random id in the local-only range: "999999" followed by 13 random digits
	public static Long GEN_RANDOM_LOCAL_NID() {
		StringBuilder sb = new StringBuilder(LOCAL_PREFIX);
		for (int i = 0; i < 13; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return Conversions.getSignedLong(sb.toString());
	}

	public static NeuronDataEntry newTempNeuron(String name, String ntypeStr, Long class_nid, boolean makeSupportingRelons) {
		NeuronDataEntry nde = new NeuronDataEntry(GEN_RANDOM_LOCAL_NID(), name, DATA_SPACE.TEMP);
		nde.setNTypeFromStr(ntypeStr);
		nde.setChased(true);
		if (class_nid != null) {
			nde.setBeNid(class_nid);
		}
		if (makeSupportingRelons) {
			Long reln = (nde.ntype != null && nde.ntype.byteValue() == 1) ? Consts.NID_INST : Consts.NID_CLASS;
			nde.newRelon(DATA_SPACE.TEMP, nde, Consts.TYPE_BE, Consts.NID_NAME, Consts.TO_TYPE_STRING, null, name);
			if (class_nid != null) {
				nde.newRelon(DATA_SPACE.TEMP, nde, Consts.TYPE_BE, reln, Consts.TO_TYPE_ANNE, class_nid, null);
			}
		}
		return nde;
	}

	public String getNidLongstr() {
		if (nid == null) {
			return null;
		}
		return Conversions.getUnsignedString(nid);
	}

	// ------------------------------------------------------------------ names and state

	public String getName() {
		return name;
	}

	public String getBestName() {
		if (name != null && name.length() > 0) {
			return name;
		}
		if (abbreviation != null && abbreviation.length() > 0) {
			return abbreviation;
		}
		return getNidLongstr();
	}

	public String getShortestName() {
		String best = (name != null && name.length() > 0) ? name : null;
		if (akas != null) {
			for (String aka : akas) {
				if (aka != null && aka.length() > 0 && (best == null || aka.length() < best.length())) {
					best = aka;
				}
			}
		}
		return best;
	}

	// the name a parameter neuron maps to in external data: its abbreviation, else its name
	public String getPARAMNAME() {
		if (abbreviation != null && abbreviation.length() > 0) {
			return abbreviation;
		}
		return name;
	}

	public void addAKA(String aka) {
		if (aka != null) {
			addAlias(aka);
		}
	}

	public void setNType(byte ntype) {
		this.ntype = ntype;
	}

	public void setNTypeFromStr(String ntypeStr) {
		if (ntypeStr == null) {
			return;
		}
		if (ntypeStr.equalsIgnoreCase("INST")) {
			this.ntype = 1;
		} else if (ntypeStr.equalsIgnoreCase("CLASS")) {
			this.ntype = 0;
		}
	}

	public Long getBeNid() {
		return be_nid;
	}

	public void setBeNid(Long be_nid) {
		this.be_nid = be_nid;
	}

	public Boolean isReal() {
		return space == DATA_SPACE.ANNE;
	}

	public Boolean isTemp() {
		return space == DATA_SPACE.TEMP;
	}

	public Boolean isChased() {
		return bCHASED;
	}

	public void setChased(boolean chased) {
		this.bCHASED = chased;
	}

	public void updateSpace(DATA_SPACE space) {
		this.space = space;
	}

	// ------------------------------------------------------------------ relons

	public void addSuperRelon(RelonsSuper rel) {
		absorb(rel);
	}

	// keeps the relon and picks up what it says about this neuron (be, names, abbreviation)
	private void absorb(RelonsSuper rel) {
		relons.add(rel);
		if (rel.getType() != null && rel.getType().byteValue() == Consts.TYPE_BE && rel.getReln() != null) {
			if (rel.getToType() != null && Consts.isToA__Type(rel.getToType().byteValue())) {
				addAnyBe(rel.getToA(), rel.getReln());
			} else {
				addBeText(rel.getToS(), rel.getReln());
			}
		} else if (rel.getReln() != null && rel.getReln().equals(MEMHANDLER.abbreviation) && rel.getToS() != null) {
			abbreviation = rel.getToS();
		}
	}

	public void addLocalRel(RelonsThisAnnodeOnlyRecord r) {
		if (r == null) {
			return;
		}
		absorb(fromRecord(DATA_SPACE.LOCAL_ONLY, r.getTransactionId(), r.getFromNid(), r.getType(), r.getReln(),
				r.getToType(), r.getToA(), r.getToS()));
		if (be_nid == null && r.getBe() != null) {
			be_nid = r.getBe();
		}
		if (ntype == null && r.getNtype() != null) {
			ntype = r.getNtype();
		}
	}

	public void addNarrRel(NarrRecord r) {
		if (r == null) {
			return;
		}
		absorb(fromRecord(DATA_SPACE.ANNE, r.getTransactionId(), r.getFromNid(), r.getType(), r.getReln(),
				r.getToType(), r.getToA(), r.getToS()));
		if (be_nid == null && r.getBe() != null) {
			be_nid = r.getBe();
		}
		if (ntype == null && r.getNtype() != null) {
			ntype = r.getNtype();
		}
	}

	private RelonsSuper fromRecord(DATA_SPACE rspace, Long txid, Long from, Byte type, Long reln, Byte toType, Long toA, String toS) {
		RelonsSuper rs = new RelonsSuper(rspace);
		if (from != null && from.equals(nid)) {
			rs.setFromNDE(this);
		} else {
			rs.setFromNid(from);
		}
		rs.setType(type);
		rs.setReln(reln);
		if (toType != null) {
			rs.setToType(toType.byteValue());
		}
		rs.setToA(toA);
		rs.setToS(toS);
		rs.updateSpace(rspace, txid);
		return rs;
	}

	public void addLocalRels(Collection<RelonsThisAnnodeOnlyRecord> rels) {
		for (RelonsThisAnnodeOnlyRecord r : rels) {
			addLocalRel(r);
		}
	}

	public void addNarrRels(Collection<NarrRecord> rels) {
		for (NarrRecord r : rels) {
			addNarrRel(r);
		}
	}

	// a BE relon to a neuron: the class/instance relon sets the be, the others are alternative bes
	public void addAnyBe(Long toA, Long reln) {
		if (toA == null || reln == null) {
			return;
		}
		if (reln.equals(Consts.NID_CLASS) || reln.equals(Consts.NID_INST)) {
			if (be_nid == null) {
				be_nid = toA;
			}
			if (ntype == null) {
				ntype = (byte) (reln.equals(Consts.NID_INST) ? 1 : 0);
			}
		} else {
			setAltBe(reln, toA);
		}
	}

	// a BE relon to text: name, aka, abbreviation
	public void addBeText(String toS, Long reln) {
		if (toS == null || reln == null) {
			return;
		}
		if (reln.equals(Consts.NID_NAME)) {
			if (name == null || name.length() == 0 || name.equals(getNidLongstr())) {
				name = toS;
			} else if (!name.equals(toS)) {
				addAKA(toS);
			}
		} else if (reln.equals(Consts.NID_AKA)) {
			addAKA(toS);
		} else if (reln.equals(MEMHANDLER.abbreviation)) {
			abbreviation = toS;
		}
	}

	public RelonsSuper newRelon(DATA_SPACE space, NeuronDataEntry from, Byte type, Long reln, Byte toType, Long toA, String toS) {
		NeuronDataEntry owner = (from != null) ? from : this;
		RelonsSuper rs = new RelonsSuper(space);
		rs.setFromNDE(owner);
		rs.setType(type);
		rs.setReln(reln);
		rs.setToType(toType.byteValue());
		if (toA != null) rs.setToA(toA);
		if (toS != null) rs.setToS(toS);
		owner.addSuperRelon(rs);
		return rs;
	}

	public ArrayList<RelonsSuper> getRelonsSuper() {
		return relons;
	}

	public ArrayList<RelonsSuper> getRelonsSuper(byte type) {
		ArrayList<RelonsSuper> out = new ArrayList<RelonsSuper>();
		for (RelonsSuper r : relons) {
			if (r.getType() != null && r.getType().byteValue() == type) {
				out.add(r);
			}
		}
		return out;
	}

	public int getSuperRelonCnt() {
		return relons.size();
	}

	public Boolean hasRelon(byte type, Long reln) {
		for (RelonsSuper r : relons) {
			if (r.getType() != null && r.getType().byteValue() == type && reln != null && reln.equals(r.getReln())) {
				return true;
			}
		}
		return false;
	}

	public RelonsSuper getHasRelon(Long reln) {
		for (RelonsSuper r : relons) {
			if (reln != null && reln.equals(r.getReln())) {
				return r;
			}
		}
		return null;
	}

	public void removeLocalWithReln(Long reln) {
		relons.removeIf(r -> reln != null && reln.equals(r.getReln()));
	}

	public ArrayList<String> getSuperStrings(byte type, Long reln) {
		ArrayList<String> out = new ArrayList<String>();
		for (RelonsSuper r : getRelonsSuper(type)) {
			if (reln.equals(r.getReln()) && r.getToS() != null) {
				out.add(r.getToS());
			}
		}
		return out;
	}

	public String getSuperString(byte type, Long reln) {
		ArrayList<String> all = getSuperStrings(type, reln);
		return all.isEmpty() ? null : all.get(0);
	}

	// ------------------------------------------------------------------ loading

	public void chase() {
		if (bCHASED) {
			return;
		}
		if (space == DATA_SPACE.LOCAL_ONLY) {
			chaseAllLocal();
		} else if (space == DATA_SPACE.ANNE) {
			chaseAllReal();
		}
	}

	public Boolean chaseAllReal() {
		if (nid == null) return false;
		if (bCHASED) return true;
		Collection<NarrRecord> rels = DBHelper.getAllOuts(nid);
		if (rels == null || rels.size() == 0) {
			return false;
		}
		addNarrRels(rels);
		setChased(true);
		return true;
	}

	public Boolean chaseAllLocal() {
		if (nid == null) return false;
		if (bCHASED) return true;
		Collection<RelonsThisAnnodeOnlyRecord> rels = LOCALRELONHELPER.getAllFrom(nid);
		if (rels == null || rels.size() == 0) {
			return false;
		}
		addLocalRels(rels);
		setChased(true);
		return true;
	}

	// ------------------------------------------------------------------ class parameter definitions

	public ArrayList<RelonDataEntry> getAllParamsList() {
		if (params == null) {
			return new ArrayList<RelonDataEntry>();
		}
		return params;
	}

	// the TYPE_PARAM relons of this class and of the classes it is (its be chain), nearest first
	public ArrayList<RelonDataEntry> loadAllParams(MEMHANDLER mem) {
		params = new ArrayList<RelonDataEntry>();
		bLOADED_PARAM_DEFINITION = true; // set first: a be cycle then ends at this entry
		chase();
		HashSet<Long> seen = new HashSet<Long>();
		for (RelonsSuper r : getRelonsSuper(Consts.TYPE_PARAM)) {
			if (seen.add(r.getReln())) {
				params.add(new RelonDataEntry(r));
			}
		}
		if (be_nid != null && !be_nid.equals(nid) && mem != null) {
			for (RelonDataEntry inherited : mem.getAllParamsFor(be_nid)) {
				if (seen.add(inherited.reln_nid)) {
					params.add(inherited);
				}
			}
		}
		return params;
	}

	public Boolean hasMetDef(RelonDataEntry def) {
		if (def == null || def.reln_nid == null) {
			return false;
		}
		for (RelonsSuper r : relons) {
			if (def.reln_nid.equals(r.getReln()) && (r.getToA() != null || r.getToS() != null)) {
				return true;
			}
		}
		return false;
	}

	// follows the data_type relon, then the be chain, up to the data type a value of this neuron ends in
	public NeuronDataEntry getToTypeEnder() {
		NeuronDataEntry cur = this;
		HashSet<Long> seen = new HashSet<Long>();
		while (cur != null && cur.nid != null && seen.add(cur.nid)) {
			RelonsSuper probe = new RelonsSuper(null);
			probe.setToA(cur.nid);
			if (RelonsSuper.getToTypeFromParamToA(probe) != Consts.TO_TYPE_ANNE) {
				return cur;
			}
			cur.chase();
			RelonsSuper dt = cur.getHasRelon(MEMHANDLER.data_type);
			Long next = (dt != null && dt.getToA() != null) ? dt.getToA() : cur.be_nid;
			if (next == null) {
				return cur;
			}
			NeuronDataEntry nextNDE = MEMHANDLER.getNDEStatic(next);
			cur = (nextNDE != null) ? nextNDE : new NeuronDataEntry(next);
		}
		return cur;
	}

	// ------------------------------------------------------------------ output

	public JsonObject getJO() {
		JsonObject jo = new JsonObject();
		jo.addProperty("name", getBestName());
		jo.addProperty("nid", getNidLongstr());
		jo.addProperty("nid_signed", nid + "");
		jo.addProperty("space", space == null ? null : space.name());
		if (be_nid != null) {
			jo.addProperty("be", Conversions.getUnsignedString(be_nid));
		}
		if (ntype != null) {
			jo.addProperty("ntype", ntype);
		}
		return jo;
	}

	public JsonObject getJOForAPIPrint() {
		JsonObject jo = getJO();
		JsonArray ja = new JsonArray();
		for (RelonsSuper r : relons) {
			ja.add(r.getJO());
		}
		jo.add("relons", ja);
		return jo;
	}

	// ------------------------------------------------------------------ temp/ghost to real

	// after a new chain id is made: the relons move over to it; local ones are listed for deletion
	public void updateNEWNID(ArrayList<Long> deleteTxids, Long oldNid, Long newNid) {
		this.nid = newNid;
		for (RelonsSuper r : relons) {
			if (r.space == DATA_SPACE.LOCAL_ONLY && r.getTXID() != null && deleteTxids != null) {
				deleteTxids.add(r.getTXID());
			}
			if (oldNid != null && oldNid.equals(r.getFromNid())) {
				r.setFromNDE(this);
			}
			if (oldNid != null && oldNid.equals(r.getToA())) {
				r.setToA(newNid);
			}
		}
	}

	public synchronized Boolean upgradeTempToReal(String seed, Long sending_acct_nid) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (isReal()) {
			npab.scatLog("error - only temp or ghost neurons can be upgraded to real with upgradeTempToReal.");
			return false;
		}
		if (seed == null || sending_acct_nid == null) {
			npab.scatLog("error - we must have a seed and a sending_acct_nid.");
			return false;
		}
		if (getBeNid() == null) {
			npab.scatLog("must have a be nid to make a neuron");
			return false;
		}
		npab.scatLog("upgrading temp to real using sending account_nid:" + Conversions.getUnsignedString(sending_acct_nid));

		ANNODE_TRANSACTIONS at = new ANNODE_TRANSACTIONS();
		WalletAcct activeWa = new WalletAcct(sending_acct_nid);
		Long classinst = (ntype != null && ntype.byteValue() == 1) ? Consts.NID_INST : Consts.NID_CLASS;

		Long new_nid = at.makeKeylessNeuronFull(activeWa, seed, classinst, Conversions.getUnsignedString(getBeNid()));
		if (new_nid == null) {
			npab.scatLog("NEW NEURON FAILED");
			return false;
		}
		npab.scatLog("NEW NEURON SUCESS!  nid: " + new_nid + " (" + Conversions.getUnsignedString(new_nid) + ")");

		ArrayList<Long> delete_txids = new ArrayList<Long>();
		updateNEWNID(delete_txids, nid, new_nid);

		for (RelonsSuper rel : getRelonsSuper()) {
			if (rel.isBEMaker() || rel.getFromNid() == null || rel.getType() == null || rel.getToType() == null) {
				continue;
			}
			JsonObject result = at.buildSignAndSendStandardChildRelon(seed, activeWa, rel.getFromNid(), rel.getType(),
					rel.getReln(), rel.getToType(), rel.getToS(), rel.getToA());
			if (result.get("error") == null) {
				Long new_txid = Conversions.getAsLongFromJSON(result, "transaction");
				rel.updateSpace(DATA_SPACE.ANNE, new_txid);
				npab.scatLog(rel.getStringForLog());
			} else {
				String error = JSON.getAsString(result.get("error"));
				CDEBUG.printf2(CDEBUG.RED, "problem with TX.", CDEBUG.CYAN, error);
				npab.scatLog("error:" + error);
			}
		}
		space = DATA_SPACE.ANNE;
		return true;
	}
}
