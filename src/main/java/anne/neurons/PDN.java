/*
 * A private data neuron (PDN): a neuron made under one of the three PDN classes (public access,
 * VIP, bearer token) whose value only this annode can read. Its owner stores the value as a type-7
 * relon (NID_PDN_DATA) encrypted under the owner's AAUTH shared secret, and its reveal fee as a
 * NID_PDN_FEE relon. A requester asks either a comparison (one of the NID_OP_* relns with a value)
 * or, with NID_PDN_REV_ALL, for the whole value; ViewPDN builds a PDN for the request, validates
 * it, and sends back the answer (PDN_ANSWER) encrypted under the requester's shared secret. Access:
 * public-access PDNs answer anyone, a VIP PDN only the nids it lists (pdn -NID_PDN_VIP-> nid), a
 * bearer-token PDN only the holders of its token (holder -NID_PDN_BEARER_TOKEN-> pdn).
 */
package anne.neurons;

import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.utils.AES256;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PDN {

	public static Long NID_PDN_PUBLIC_ACCESS = seeded("pdn public access");
	public static Long NID_PDN_VIP = seeded("pdn vip");
	public static Long NID_PDN_BEARER_TOKEN = seeded("pdn bearer token");
	public static long NID_PDN_REV_ALL = seeded("pdn reveal all");
	public static Long PDN_ANSWER = seeded("pdn answer");

	private static final Long NID_PDN_DATA = seeded("pdn data");
	private static final Long NID_PDN_FEE = seeded("pdn fee");

	private static final List<Long> PDN_CLASSES = Arrays.asList(NID_PDN_PUBLIC_ACCESS, NID_PDN_VIP, NID_PDN_BEARER_TOKEN);
	private static final List<Long> OPS = Arrays.asList(Consts.NID_OP_EQ, Consts.NID_OP_NEQ, Consts.NID_OP_LT,
			Consts.NID_OP_LTE, Consts.NID_OP_GT, Consts.NID_OP_GTE);
	private static final String[] OP_STRINGS = { "==", "!=", "<", "<=", ">", ">=" };

	private final long pdn_nid;
	private final long query_reln;
	private final String query_value;
	private final long requester_nid;
	private final String requester_shared_secret;

	private NeuronsRecord neuron = null;
	private Collection<NarrRecord> relons = new ArrayList<NarrRecord>();
	private NarrRecord data = null;
	private Long fee = 0L;

	public String encrypted_answer = null;

	public PDN(long pdn_nid, long query_reln, String query_value, long requester_nid, String requester_shared_secret) {
		this.pdn_nid = pdn_nid;
		this.query_reln = query_reln;
		this.query_value = query_value;
		this.requester_nid = requester_nid;
		this.requester_shared_secret = requester_shared_secret;
	}

	private static Long seeded(String name) {
		return Conversions.getSeededLongFromString(name + new StringBuilder(name).reverse().toString());
	}

	/** One of the three PDN classes. */
	public static boolean IsPDN_class(long class_nid) {
		return PDN_CLASSES.contains(class_nid);
	}

	/** A comparison reln or the reveal-all reln. */
	public static boolean isValidPDNQuery(long reln) {
		return reln == NID_PDN_REV_ALL || OPS.contains(reln);
	}

	/** A type-7 answer reln (valid / invalid). */
	public static boolean isValidResp(long reln) {
		return reln == Consts.NID_VALID.longValue() || reln == Consts.NID_INVALID.longValue();
	}

	/** The operator of a comparison reln, or null for any other reln. */
	public static String getValidOpString(Long reln) {
		int n = OPS.indexOf(reln);
		return (n < 0) ? null : OP_STRINGS[n];
	}

	/** Loads the neuron and its relons of the given types, plus its private data relon. */
	public void loadData(Byte[] types) {
		neuron = DBHelper.getNeuron(pdn_nid);
		List<Byte> typeList = new ArrayList<Byte>(Arrays.asList(types));
		if (!typeList.contains((byte) 7)) {
			typeList.add((byte) 7);
		}
		relons = Db.useDSLContext(ctx -> ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.FROM_NID.eq(pdn_nid))
				.and(Narr.NARR.TYPE.in(typeList))
				.fetch());
		for (NarrRecord nr : relons) {
			if (NID_PDN_DATA.equals(nr.getReln())) {
				data = nr;
			} else if (NID_PDN_FEE.equals(nr.getReln())) {
				try {
					fee = Long.valueOf(nr.getToS() != null ? nr.getToS() : String.valueOf(nr.getToA()));
				} catch (NumberFormatException e) {
					fee = 0L;
				}
			}
		}
	}

	/** Null when the request may be answered, else the error response. */
	public JsonElement validatePDN() {
		if (neuron == null) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("PDN " + Conversions.getUnsignedString(pdn_nid) + " doesn't exist", AE_HTTP.INCORRECT_PARAMETER);
		}
		if (neuron.getBe() == null || !IsPDN_class(neuron.getBe())) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("neuron is not a PDN", AE_HTTP.INCORRECT_PARAMETER);
		}
		if (!isValidPDNQuery(query_reln)) {
			return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_RELN, Conversions.getUnsignedString(query_reln), "reln", "This is not a valid PDN question reln value.");
		}
		if (requester_shared_secret == null || requester_shared_secret.isEmpty()) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("You must have a shared secret established through the AAUTHHANDSHAKE to view a PDN.", AE_HTTP.INCORRECT_REQUEST);
		}
		if (query_reln != NID_PDN_REV_ALL && (query_value == null || query_value.isEmpty())) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("no value to compare", AE_HTTP.INCORRECT_PARAMETER);
		}
		if (data == null || decryptData() == null) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("this PDN holds no readable data", AE_HTTP.INCORRECT_REQUEST);
		}
		Long be = neuron.getBe();
		if (NID_PDN_VIP.equals(be) && !hasRelon(pdn_nid, NID_PDN_VIP, requester_nid) && requester_nid != getOwner()) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You are not on the VIP list of this PDN.");
		}
		if (NID_PDN_BEARER_TOKEN.equals(be) && !hasRelon(requester_nid, NID_PDN_BEARER_TOKEN, pdn_nid) && requester_nid != getOwner()) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You don't hold a bearer token of this PDN.");
		}
		return null;
	}

	public Long getFee() {
		return fee;
	}

	public Long getOwner() {
		return neuron == null ? null : neuron.getOwnedBy();
	}

	/** The to_type the stored data was given, used for a reveal-all answer. */
	public Byte getEncryptedDataType() {
		return data == null ? null : data.getToType();
	}

	/**
	 * Works out the answer (the data for reveal-all, else "true" or "false" for the comparison),
	 * keeps it encrypted for the requester in encrypted_answer, and returns the created transaction.
	 */
	public JsonElement getAnswer(JsonObject transactionJson, byte[] requesterPublicKey) {
		String value = decryptData();
		String answer;
		if (query_reln == NID_PDN_REV_ALL) {
			answer = value;
		} else {
			answer = String.valueOf(compare(value, query_value, getValidOpString(query_reln)));
		}
		encrypted_answer = AES256.encrypt(ephemeralKey(requester_shared_secret, pdn_nid, PDN_ANSWER), answer);
		return transactionJson;
	}

	private String decryptData() {
		if (data == null || data.getToS() == null) {
			return null;
		}
		String owner_ss = DBHelper.getSharedSecret(getOwner());
		if (owner_ss == null || owner_ss.isEmpty()) {
			return null;
		}
		return AES256.decrypt(ephemeralKey(owner_ss, pdn_nid, NID_PDN_DATA), data.getToS());
	}

	// sha256(shared secret + nid + reln), hex: the per-relon key, as ViewPDN derives it
	private static String ephemeralKey(String shared_secret, long nid, long reln) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(Convert.toBytes(shared_secret
					+ Conversions.getUnsignedString(nid) + Conversions.getUnsignedString(reln)));
			return Conversions.bytesToHex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// numbers compare by value, anything else as text
	private static boolean compare(String have, String asked, String op) {
		int c;
		try {
			c = new BigDecimal(have.trim()).compareTo(new BigDecimal(asked.trim()));
		} catch (NumberFormatException e) {
			c = have.compareTo(asked);
		}
		switch (op) {
			case "==": return c == 0;
			case "!=": return c != 0;
			case "<": return c < 0;
			case "<=": return c <= 0;
			case ">": return c > 0;
			default: return c >= 0;
		}
	}

	private static boolean hasRelon(long from, Long reln, long to_a) {
		return Db.useDSLContext(ctx -> ctx.fetchExists(ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.FROM_NID.eq(from))
				.and(Narr.NARR.RELN.eq(reln))
				.and(Narr.NARR.TO_A.eq(to_a))));
	}
}
