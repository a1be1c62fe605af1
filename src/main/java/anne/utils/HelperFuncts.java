/*
 * Shared helpers of the neuron types and the HTTP handlers. The makeNewKeylessNeuronRec_* family
 * writes the NEURONS row (and its name) of a keyless neuron at each stage of its life: inception,
 * block validation, the revalidation fixer and manual (boot fix) creation. Each one refuses a nid
 * that is already taken by another neuron with NotCurrentlyValidException, which the neuron
 * classes answer by reseeding the nid. The rest are ownership and freeze checks, the text searches
 * of QueryForText that also apply the world view to the BE line, and small id/list utilities.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.records.BesRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.neurons.Neuron;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;
import brs.util.Convert;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static anne.db.tables.Neurons.NEURONS;

public class HelperFuncts {

	private static final Logger logger = LoggerFactory.getLogger(HelperFuncts.class);

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Checks an arbor prune of a relon (to_txid) issued from from_nid by sender_nid. Returns "" when
	 * it is allowed, otherwise the reason: the relon must exist and start at from_nid, and the
	 * sender must own from_nid or be the relon's sponsor.
	 */
	public static String assessChildPrune(Long to_txid, long from_nid, long sender_nid) {
		if (to_txid == null) {
			return "no relon txid to prune";
		}
		NarrRecord nr = DBHelper.getNarrByTXID(to_txid);
		if (nr == null) {
			return "relon to prune not found";
		}
		if (nr.getFromNid() == null || nr.getFromNid().longValue() != from_nid) {
			return "relon to prune is not from this neuron";
		}
		if (getOwner(from_nid) == sender_nid) {
			return "";
		}
		if (nr.getRelonSponsor() != null && nr.getRelonSponsor().longValue() == sender_nid) {
			return "";
		}
		return "only the neuron owner or the relon sponsor can prune this relon";
	}

	/**
	 * True when nid is owned by owner_nid; otherwise logs where the attempt came from.
	 */
	public static boolean enforceOwnedBy(long nid, long owner_nid, String debugFromWhere) {
		if (getOwner(nid) == owner_nid) {
			return true;
		}
		logger.warn("(enforceOwnedBy) " + Conversions.getUnsignedString(nid) + " is not owned by "
				+ Conversions.getUnsignedString(owner_nid) + " :: " + debugFromWhere);
		return false;
	}

	/** A fresh id for a remote admin command. */
	public static String genCmdId() {
		return getRandomHexString(16);
	}

	/** Both lists, first a then the members of b not in a; nulls count as empty. */
	public static List<Long> getLongListUnion(List<Long> a, List<Long> b) {
		List<Long> union = new ArrayList<Long>();
		if (a != null) {
			for (Long l : a) {
				if (!union.contains(l)) {
					union.add(l);
				}
			}
		}
		if (b != null) {
			for (Long l : b) {
				if (!union.contains(l)) {
					union.add(l);
				}
			}
		}
		return union;
	}

	/** The owner of nid, or 0 when the neuron is unknown or unowned. */
	public static long getOwner(long nid) {
		Long owner = DBHelper.getOwner(nid);
		if (owner == null) {
			return 0L;
		}
		return owner.longValue();
	}

	/** numchars random lower-case hex characters from a secure source. */
	public static String getRandomHexString(int numchars) {
		StringBuilder sb = new StringBuilder(numchars);
		while (sb.length() < numchars) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	/**
	 * Text matches (DBHelper.getTextMatch, owner filtered by wvs) whose neuron has be anywhere in
	 * its BE line (BES: be, bem1..bem12). Null when nothing matches the text.
	 */
	public static Collection<NarrRecord> getTextMatchInBeLine(String text, List<Long> wvs, Long be, Integer height) {
		Collection<NarrRecord> matches = DBHelper.getTextMatch(text, wvs, (List<Long>) null, height);
		if (matches == null || be == null) {
			return matches;
		}
		Set<Long> nids = new HashSet<Long>();
		for (NarrRecord nr : matches) {
			nids.add(nr.getFromNid());
		}
		Set<Long> inLine = new HashSet<Long>();
		if (!nids.isEmpty()) {
			Collection<BesRecord> bes = DBHelper.getBesRecords(new ArrayList<Long>(nids));
			for (BesRecord br : bes) {
				if (inBeLine(br, be)) {
					inLine.add(br.getNid());
				}
			}
		}
		Collection<NarrRecord> result = new ArrayList<NarrRecord>();
		for (NarrRecord nr : matches) {
			if (inLine.contains(nr.getFromNid())) {
				result.add(nr);
			}
		}
		return result;
	}

	/**
	 * As DBHelper.getTextMatch(text, wvs, bes, height), and the BE (class) of each match must
	 * also be owned by one of wvs.
	 */
	public static Collection<NarrRecord> getTextMatch_enforceBesWV(String text, List<Long> wvs, List<Long> bes, Integer height) {
		return beOwnedByWV(DBHelper.getTextMatch(text, wvs, bes, height), wvs);
	}

	/**
	 * As getTextMatchInBeLine, and the BE (class) of each match must also be owned by one of wvs.
	 */
	public static Collection<NarrRecord> getTextMatch_enforceWVInBeLine(String text, List<Long> wvs, Long be, Integer height) {
		return beOwnedByWV(getTextMatchInBeLine(text, wvs, be, height), wvs);
	}

	private static boolean inBeLine(BesRecord br, Long be) {
		Long[] line = { br.getBe(), br.getBem1(), br.getBem2(), br.getBem3(), br.getBem4(), br.getBem5(), br.getBem6(),
				br.getBem7(), br.getBem8(), br.getBem9(), br.getBem10(), br.getBem11(), br.getBem12() };
		for (Long l : line) {
			if (be.equals(l)) {
				return true;
			}
		}
		return false;
	}

	// keeps the rows whose BE is owned by a world-view nid; no world view means no filter
	private static Collection<NarrRecord> beOwnedByWV(Collection<NarrRecord> matches, List<Long> wvs) {
		if (matches == null || wvs == null || wvs.isEmpty()) {
			return matches;
		}
		Collection<NarrRecord> result = new ArrayList<NarrRecord>();
		for (NarrRecord nr : matches) {
			if (nr.getBe() == null) {
				continue;
			}
			Long beOwner = DBHelper.getOwner(nr.getBe());
			if (beOwner != null && wvs.contains(beOwner)) {
				result.add(nr);
			}
		}
		return result;
	}

	public static boolean isFroze(long nid) {
		return FreezeHelper.isFroze(nid);
	}

	/** FreezeHelper.isFroze on the caller's context, so it sees the caller's uncommitted writes. */
	public static boolean isFroze(DSLContext ctx, Long nid) {
		NeuronsRecord nr = ctx.selectFrom(NEURONS)
				.where(NEURONS.NID.eq(nid).and(NEURONS.LATEST.eq(true)))
				.orderBy(NEURONS.HEIGHT.desc())
				.fetchAny();
		return nr != null && nr.getFreeze() != null && nr.getFreeze().byteValue() == (byte) 1;
	}

	/**
	 * A neuron already stored under nid: EXISTING_OK when it is this same neuron (same name and
	 * BE), EXISTING_THROW when this transaction already made it; another neuron holding the nid is
	 * a collision, thrown so the caller reseeds. Null when the nid is free.
	 */
	private static Neuron.NEWNEURONSTATUS existing(DSLContext ctx, Long nid, String name, Long be, Long txid)
			throws LegacyException.NotCurrentlyValidException {
		NeuronsRecord nr = ctx.selectFrom(NEURONS).where(NEURONS.NID.eq(nid).and(NEURONS.LATEST.eq(true))).fetchAny();
		if (nr == null) {
			return null;
		}
		if (txid != null && txid.equals(nr.getSpawnerTxid())) {
			return Neuron.NEWNEURONSTATUS.EXISTING_THROW;
		}
		if (be != null && be.equals(nr.getBe()) && sameName(ctx, nr.getAnblId(), name)) {
			return Neuron.NEWNEURONSTATUS.EXISTING_OK;
		}
		throw new LegacyException.NotCurrentlyValidException("nid " + Conversions.getUnsignedString(nid) + " already taken");
	}

	private static boolean sameName(DSLContext ctx, Long anbl_id, String name) {
		if (anbl_id == null || name == null) {
			return anbl_id == null && (name == null || name.length() > 63);
		}
		String stored = ctx.select(anne.db.tables.Anbl.ANBL.ANBLSTR).from(anne.db.tables.Anbl.ANBL)
				.where(anne.db.tables.Anbl.ANBL.ANBL_ID.eq(anbl_id)).fetchAny(anne.db.tables.Anbl.ANBL.ANBLSTR);
		return name.replaceAll(",", "").equals(stored);
	}

	// a manual or inception neuron: any neuron already holding the nid is a collision
	private static void refuseTaken(DSLContext ctx, Long nid) throws LegacyException.NotCurrentlyValidException {
		if (ctx.fetchExists(ctx.selectFrom(NEURONS).where(NEURONS.NID.eq(nid)))) {
			throw new LegacyException.NotCurrentlyValidException("nid " + Conversions.getUnsignedString(nid) + " already taken");
		}
	}

	private static Long nameId(DSLContext ctx, String name, Long nid) {
		return DBHelper.makeOrGetUniqueAmblStrID(ctx, name, nid, (byte) 1);
	}

	private static byte ntypeOf(Byte ntype) {
		return ntype == null ? Consts.ntype_class : ntype.byteValue();
	}

	/** The keyless neuron of an inception loader, at the inception height. */
	public static void makeNewKeylessNeuronRec_INCEPTION(Long nid, String name, Long parent, Long owned_by, Long sponsored_by,
			byte origin, Byte ntype) throws LegacyException.NotCurrentlyValidException {
		inContext(ctx -> {
			refuseTaken(ctx, nid);
			NeuronHelper.insertNewNeuron_INCEPTION(ctx, nid, nameId(ctx, name, nid), parent, owned_by, sponsored_by, origin,
					ntypeOf(ntype), (byte) 1, (byte) 0, 0L, null, 0L, 0);
			return null;
		});
	}

	/** A keyless neuron made outside a transaction (boot fixes), at force_height or the chain height. */
	public static void makeNewKeylessNeuronRec_MANUAL(Long nid, String name, Long parent, Long owned_by, Long sponsored_by,
			byte origin, Byte ntype, Integer force_height) throws LegacyException.NotCurrentlyValidException {
		inContext(ctx -> {
			refuseTaken(ctx, nid);
			NeuronHelper.insertNewNeuron_MANUAL(ctx, nid, nameId(ctx, name, nid), parent, owned_by, sponsored_by, origin,
					ntypeOf(ntype), (byte) 1, (byte) 0, 0L, null, 0L, 0, force_height);
			return null;
		});
	}

	/** As MANUAL, while a block is validated: stored pending (height -1). */
	public static void makeNewKeylessNeuronRec_MANUAL_atValidate(Long nid, String name, Long parent, Long owned_by,
			Long sponsored_by, byte origin, Byte ntype) throws LegacyException.NotCurrentlyValidException {
		inContext(ctx -> {
			refuseTaken(ctx, nid);
			NeuronHelper.insertNewNeuron_MANUAL_atValidate(ctx, nid, nameId(ctx, name, nid), parent, owned_by, sponsored_by,
					origin, ntypeOf(ntype), (byte) 1, (byte) 0, 0L, null, 0L, 0);
			return null;
		});
	}

	/**
	 * The keyless neuron a transaction (txid) makes while its block is validated; stored pending
	 * until the block is mined. NEW_OK when stored, else see existing().
	 */
	public static Neuron.NEWNEURONSTATUS makeNewKeylessNeuronRec_at_VALIDATE(Long nid, String name, Long parent, Long owned_by,
			Long sponsored_by, byte origin, byte ntype, Long txid, byte confirmed) throws LegacyException.NotCurrentlyValidException {
		return inContext(ctx -> {
			Neuron.NEWNEURONSTATUS nns = existing(ctx, nid, name, parent, txid);
			if (nns != null) {
				return nns;
			}
			NeuronHelper.insertNewNeuron_at_VALIDATE(ctx, nid, nameId(ctx, name, nid), parent, owned_by, sponsored_by, origin,
					ntype, (byte) 1, (byte) 0, 0L, null, 0L, 0, txid, confirmed);
			return Neuron.NEWNEURONSTATUS.NEW_OK;
		});
	}

	/**
	 * Remakes the neuron of a historic transaction (txid) during revalidation, at the height the
	 * revalidation context gives. A neuron the transaction already made is left as it is.
	 */
	public static Neuron.NEWNEURONSTATUS makeNewKeylessNeuronRec_fixer(Long txid, FC_REVALIDATE fcr, Long nid, String name,
			Long parent, Long owned_by, Long sponsored_by, byte origin, byte ntype) throws LegacyException.NotCurrentlyValidException {
		int height = (fcr != null) ? fcr.getHeight() : ANNE.getHeight();
		return inContext(ctx -> {
			Neuron.NEWNEURONSTATUS nns = existing(ctx, nid, name, parent, txid);
			if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
				return Neuron.NEWNEURONSTATUS.EXISTING_OK;
			}
			if (nns != null) {
				return nns;
			}
			NeuronHelper.insertNewNeuron_FIXER(ctx, nid, nameId(ctx, name, nid), parent, owned_by, sponsored_by, origin, ntype,
					(byte) 1, (byte) 0, 0L, null, 0L, 0, height, txid, (byte) 1);
			return Neuron.NEWNEURONSTATUS.NEW_OK;
		});
	}

	/**
	 * Gives the account of nid its public key (hex; empty means the all-zero key of a keyless
	 * neuron). A nid whose account already holds another key is refused.
	 */
	public static void registerPubKeyAndNid(String pubKeyHex, Long nid) throws LegacyException.NotCurrentlyValidException {
		byte[] key = (pubKeyHex == null || pubKeyHex.isEmpty()) ? new byte[32] : Convert.parseHexString(pubKeyHex);
		Account account = Account.getOrAddAccount(nid);
		if (!account.setOrVerify(key, 0)) {
			throw new LegacyException.NotCurrentlyValidException("nid " + Conversions.getUnsignedString(nid) + " has another public key");
		}
		account.apply(key, 0);
	}

	/**
	 * Marks on this annode that searches under nid return too many results, so the client must
	 * narrow them with at least chars_required characters (local relon NID_SMART_SEARCH).
	 */
	public static void requireSmartSearch(Long nid, Integer chars_required) {
		NeuronsRecord nr = DBHelper.getNeuron(nid);
		if (nr == null) {
			return;
		}
		LOCALRELONHELPER.deleteAllFromWithReln(nid, Consts.NID_SMART_SEARCH);
		Long txid = Conversions.getSeededLongFromString(nid + "smartsearch" + chars_required);
		LOCALRELONHELPER.addLocalRelon(nr.getBe(), nr.getNtype(), txid, nid, (byte) 0, Consts.NID_SMART_SEARCH,
				Consts.TO_TYPE_NUMBER, String.valueOf(chars_required));
	}

	// --- context plumbing: runs the body in Db's context and passes the checked exception out

	private interface CtxBody<T> {
		T run(DSLContext ctx) throws LegacyException.NotCurrentlyValidException;
	}

	private static class Wrapped extends RuntimeException {
		final LegacyException.NotCurrentlyValidException cause;

		Wrapped(LegacyException.NotCurrentlyValidException cause) {
			this.cause = cause;
		}
	}

	private static <T> T inContext(CtxBody<T> body) throws LegacyException.NotCurrentlyValidException {
		try {
			return Db.useDSLContext(ctx -> {
				try {
					return body.run(ctx);
				} catch (LegacyException.NotCurrentlyValidException e) {
					throw new Wrapped(e);
				}
			});
		} catch (Wrapped w) {
			throw w.cause;
		}
	}
}
