/*
 * Static read and update helpers over the jOOQ tables for auth records, neurons, relons, narr rows
 * and their awareness and payment variants. Most methods open a context through Db.useDSLContext
 * and run a single query; the overloads that take a DSLContext run on the caller's context
 * instead. Auth and neuron lookups go through AUTHCACHE and NEURONCACHE, and the methods that read
 * those records from the database write them back into the caches so later cached lookups see
 * them. A null key returns null, or 0 for counts, before any query runs; fetch-based queries
 * otherwise return whatever rows match, possibly none.
 */
package anne.utils;
import anne.db.tables.AnneAuth;
import anne.db.tables.Naplex;
import anne.db.tables.Narr;
import anne.db.tables.Relons;
import anne.db.tables.RelonsAwareness;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.neurons.Neuron;
import brs.db.sql.Db;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import org.jooq.DSLContext;
import org.jooq.Record1;
import org.jooq.SelectConditionStep;

public class DBHelper {

	/**
	 * One generator shared by every updateNextProofId call, so proof ids are not rebuilt from a
	 * fresh seed on each call.
	 */
	private static final SecureRandom PROOF_ID_RANDOM = new SecureRandom();

	/**
	 * Builds an aid-to-SK map from the records AUTHCACHE returns for the given ids; ids with no
	 * record are simply absent from the map.
	 */
	public static HashMap<Long, String> getSks(ArrayList<Long> from_nids) {
		Collection<AnneAuthRecord> skRecords = AUTHCACHE.getUsers(from_nids);
		HashMap<Long, String> sks = new HashMap<>();

		for (AnneAuthRecord s : skRecords) {
			// cache it
			AUTHCACHE.addToAARS(s.getAid(), s);
			sks.put(s.getAid(), s.getSk());
		}
		return sks;
	}

	/**
	 * Draws a new proof id, writes it to the auth row, and refreshes the cached record from the
	 * row the UPDATE returns, so the cache never keeps the old NEXT_PROOF_ID.
	 */
	public static int updateNextProofId(Long Auth_aid) {

		// The bound is exclusive, so the id lies in 0..Integer.MAX_VALUE-1 and is never negative.
		int next_proof_id = PROOF_ID_RANDOM.nextInt(Integer.MAX_VALUE);

		// update
		AnneAuthRecord aar = Db.useDSLContext(ctx -> ctx.update(AnneAuth.ANNE_AUTH)
				.set(AnneAuth.ANNE_AUTH.NEXT_PROOF_ID, Integer.valueOf(next_proof_id))
				.where(AnneAuth.ANNE_AUTH.AID.eq(Auth_aid)).returning().fetchAny());
		// returning().fetchAny() yields null when no row has this aid; then nothing is cached, but
		// the drawn id is still returned although it was never stored.
		if (aar != null) {
			AUTHCACHE.addToAARS(Auth_aid, aar);
		}

		return next_proof_id;
	}

	/**
	 * Reads through AUTHCACHE only; a missing user gives an empty string rather than null, so
	 * callers need no null check.
	 */
	public static String getSharedSecret(Long user_aid) {

		AnneAuthRecord dbAARecord = AUTHCACHE.getUser(user_aid);
		if (dbAARecord == null) {
			return "";
		}
		return dbAARecord.get(AnneAuth.ANNE_AUTH.SK);

	}

	/**
	 * Matches relons from the vote neuron whose RELN equals role_obj_who; fetchAny returns one
	 * arbitrary row when several match.
	 */
	public static RelonsRecord getVote(Long vote_neuron_nid, Long role_obj_who) {
		RelonsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(vote_neuron_nid)).and(Relons.RELONS.RELN.eq(role_obj_who));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Single NAPLEX row for the nid, or null when none exists.
	 */
	public static NaplexRecord getNaplex(Long nid) {
		NaplexRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NaplexRecord> request = ctx.selectFrom(Naplex.NAPLEX).where(Naplex.NAPLEX.NID.eq(nid));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Delegates to NEURONCACHE with the caller's context, without the id check the one-argument
	 * overload applies.
	 */
	public static NeuronsRecord getNeuron(DSLContext ctx, Long nid) {

		if (nid == null)
			return null;

		return NEURONCACHE.getNeuron(ctx, nid);
	}

	public static NeuronsRecord getNeuron(Long nid) {

		if (nid == null)
			return null;

		NeuronsRecord nr = NEURONCACHE.getNeuron(nid);
		if (nr == null) {
			return null;
		}

		// Rejects a cached record whose NID differs from the requested one, so a caller never gets
		// another neuron's data under this key.
		if (!nr.getNid().equals(nid))
			return null;

		return nr;
	}

	/**
	 * Skips the cache on read but filters to the latest active version (LATEST true, IS_ACTIVE 1),
	 * then stores the hit in NEURONCACHE so later getNeuron calls return it.
	 */
	public static NeuronsRecord getNeuronFromDBOnly(Long nid) {

		if (nid == null)
			return null;

		NeuronsRecord nr = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid)
							.and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true)
									.and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte) 0x1))));
			return request.fetchAny();
		});
		if (nr != null) {
			NEURONCACHE.addToNRS(nid, nr);
		}
		return nr;
	}

	/**
	 * Sums three separate COUNT queries run in the same context: relons, awareness relons and
	 * payment relons.
	 */
	public static int countRelons() {
		return Db.useDSLContext(ctx -> {
			int relons = ctx.selectCount().from(Relons.RELONS).fetchOne(0, int.class);
			int relons_awareness = ctx.selectCount().from(RelonsAwareness.RELONS_AWARENESS).fetchOne(0, int.class);
			int relons_payment = ctx.selectCount().from(RelonsPayment.RELONS_PAYMENT).fetchOne(0, int.class);
			return relons + relons_awareness + relons_payment;
		});
	}

	public static int countPaymentRelons() {
		return Db.useDSLContext(ctx -> ctx.selectCount().from(RelonsPayment.RELONS_PAYMENT).fetchOne(0, int.class));
	}

	/**
	 * Counts payment rows where the nid is the sender (FROM_NID) or the target (TO_A); a row with
	 * the nid on both sides is counted once.
	 */
	public static int countPaymentRelons(Long nid) {
		return Db.useDSLContext(ctx -> ctx.selectCount().from(RelonsPayment.RELONS_PAYMENT)
				.where(RelonsPayment.RELONS_PAYMENT.FROM_NID.eq(nid).or(RelonsPayment.RELONS_PAYMENT.TO_A.eq(nid)))
				.fetchOne(0, int.class));
	}

	public static int countAwarenessRelons() {
		return Db.useDSLContext(ctx -> ctx.selectCount().from(RelonsAwareness.RELONS_AWARENESS).fetchOne(0, int.class));
	}

	/**
	 * Counts only the latest active neuron versions, the same filter getNeuronFromDBOnly uses.
	 */
	public static int countNeurons() {
		return Db.useDSLContext(ctx -> {
			SelectConditionStep<Record1<Integer>> query = ctx.selectCount().from(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.LATEST.eq(true)
							.and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte) 0x1)));
			if (query != null) {
				return query.fetchOne().value1();
			}
			return 0;
		});
	}

	/**
	 * Returns null, not an empty collection, for a null or empty id list. No LATEST or IS_ACTIVE
	 * filter is applied, so every stored version of each nid can come back.
	 */
	public static Collection<NeuronsRecord> getNeurons(List<Long> nids) {
		if (nids == null || nids.size() == 0)
			return null;

		Collection<NeuronsRecord> dbNeuronRecords = null;
		dbNeuronRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.in(nids));
			return request.fetch();
		});
		if (dbNeuronRecords == null) {
			return null;
		}
		return dbNeuronRecords;
	}

	/**
	 * Like getNeuronWithBe, but also requires OWNED_BY to equal Consts.NID_ANNE.
	 */
	public static NeuronsRecord getAnneNeuronWithBe(Long nid, Long be) {
		if (nid == null || be == null)
			return null;
		NeuronsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid)).and(anne.db.tables.Neurons.NEURONS.BE.eq(be))
					.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.eq(Consts.NID_ANNE));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	public static NeuronsRecord getNeuronWithBe(Long nid, Long be) {
		if (nid == null || be == null)
			return null;
		NeuronsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid).and(anne.db.tables.Neurons.NEURONS.BE.eq(be)));
			
			NeuronsRecord r = request.fetchAny();
			return r;
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Restricts the nid/be lookup to neurons whose owner is in the given list; a null or empty
	 * list returns null without querying.
	 */
	public static NeuronsRecord getNeuronWithBe(Long nid, Long be, List<Long> owned_by) {
		if (nid == null || be == null || owned_by == null || owned_by.size() == 0)
			return null;
		NeuronsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid)).and(anne.db.tables.Neurons.NEURONS.BE.eq(be))
					.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.in(owned_by));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Finds the type 1 relon from this neuron whose RELN is in Consts.classOrInst. fetchOne throws
	 * if more than one row matches, so at most one such row per neuron is expected.
	 */
	public static RelonsRecord getBeRelon(Long from_nid) {
		if (from_nid == null)
			return null;

		RelonsRecord dbRelonRecord = null;
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid).and(Relons.RELONS.TYPE.eq((byte) 0x1))
							.and(Relons.RELONS.RELN.in(Consts.classOrInst)));
			return request.fetchOne();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Same lookup as getBeRelon, but on the NARR table.
	 */
	public static NarrRecord getBeRelonNarr(Long from_nid) {
		if (from_nid == null)
			return null;

		NarrRecord dbRelonRecord = null;
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(from_nid).and(Narr.NARR.TYPE.eq((byte) 0x1))
							.and(Narr.NARR.RELN.in(Consts.classOrInst)));
			return request.fetchOne();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Looks a relon up by transaction id; fetchOne throws when two rows share the id.
	 */
	public static RelonsRecord getRelon(Long txid) {
		if (txid == null)
			return null;

		RelonsRecord dbRelonRecord = null;
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
			return request.fetchOne();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Same query as getRelon(Long), run on the caller's context instead of one opened through
	 * Db.useDSLContext.
	 */
	public static RelonsRecord getRelon(DSLContext ctx, Long txid) {
		if (txid == null)
			return null;

		RelonsRecord dbRelonRecord = null;

		SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
				.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
		dbRelonRecord = request.fetchOne();

		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Reads the TO_A of the relon from this neuron with RELN Consts.NID_POLARITY; null when there
	 * is no such relon.
	 */
	public static Long getPolarity(Long from_nid) {
		if (from_nid == null)
			return null;
		RelonsRecord rr = getRelon(from_nid, Consts.NID_POLARITY);
		if (rr == null)
			return null;
		return rr.getValue(Relons.RELONS.TO_A);
	}

	public static RelonsRecord getRelon(Long from_nid, Long reln) {
		if (from_nid == null)
			return null;
		if (reln == null)
			return null;

		RelonsRecord dbRelonRecord = null;

		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid)).and(Relons.RELONS.RELN.eq(reln));
			return request.fetchAny();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Unlike getRelon, fetchAny is used here, so duplicate transaction ids return one arbitrary
	 * row instead of throwing.
	 */
	public static NarrRecord getNarrByTXID(DSLContext ctx, Long txid) {

		if (txid == null)
			return null;

		NarrRecord dbRelonRecord = null;

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.TRANSACTION_ID.eq(txid));
		dbRelonRecord = request.fetchAny();

		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	public static NarrRecord getNarrByTXID(Long txid) {

		if (txid == null)
			return null;

		NarrRecord dbRelonRecord = null;

		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.TRANSACTION_ID.eq(txid));
			return request.fetchAny();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Returns only one type 1 NARR row from the neuron (fetchAny), not all of them, or null if
	 * none exists.
	 */
	public static NarrRecord getAllSpecialPropRelonsFrom(DSLContext ctx, Long from_nid) {

		if (from_nid == null)
			return null;

		NarrRecord dbRelonRecord = null;

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(from_nid))
				.and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 0x1)));

		dbRelonRecord = request.fetchAny();

		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Builds a Neuron from the NARR rows that getBasicNeuronInfo selects with the reln and schema
	 * lists in Consts.
	 */
	public static Neuron getBasicNeuron(DSLContext ctx, Long nid) {
		if (nid == null)
			return null;

		Collection<NarrRecord> dbRecords = getBasicNeuronInfo(ctx, nid);

		return new Neuron(dbRecords);
	}

	public static Collection<NarrRecord> getBasicNeuronInfo(DSLContext ctx, Long nid) {

		if (nid == null)
			return null;

		return getRelonsByFromRelnsSchemas(ctx, nid, Consts.neuronInfoRelns, Consts.neuronInfoSchemas);
	}

	/**
	 * Returns NARR rows from the nid whose RELN is in relns and whose TYPE is in schemas. A null
	 * or empty relns returns null before querying; schemas is not checked.
	 */
	public static Collection<NarrRecord> getRelonsByFromRelnsSchemas(DSLContext ctx, Long nid, List<Long> relns,
			List<Byte> schemas) {

		if (nid == null)
			return null;

		if (relns == null)
			return null;

		if (relns.size() == 0)
			return null;


		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid))
				.and(Narr.NARR.RELN.in(relns)).and(Narr.NARR.TYPE.in(schemas));


		Collection<NarrRecord> dbRecords = request.fetch();

		return dbRecords;
	}

	public static Collection<NarrRecord> getRelonsByFromRelns(Long nid, List<Long> relns) {

		if (nid == null)
			return null;

		if (relns == null)
			return null;

		if (relns.size() == 0)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.RELN.in(relns));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Selects rows where the nid is either the source or the TO_A target, limited to the given
	 * relns. relns is not null-checked here.
	 */
	public static Collection<NarrRecord> getRelonsInOutByFromRelns(Long nid, List<Long> relns) {

		if (nid == null)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid))).and(Narr.NARR.RELN.in(relns));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Every NARR row touching the nid in either direction, with no reln or type filter.
	 */
	public static Collection<NarrRecord> getRelonsInOut(Long nid) {

		if (nid == null)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)));
			return request.fetch();
		});

		return dbRecords;
	}

	public static Collection<NarrRecord> getRelonsWithTo(Long reln, Long to_a) {

		if (reln == null)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.TO_A.eq(to_a))
					.and(Narr.NARR.RELN.eq(reln));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Counts NARR rows with this TO_A and RELN at exactly height h; a null reln or to_a returns 0
	 * without querying.
	 */
	public static int getRelonsWithTo_cnt(Long reln, Long to_a, int h) {

		if (reln == null)
			return 0;

		if (to_a == null)
			return 0;

		Function<DSLContext, Integer> query = ctx -> ctx.selectCount().from(Narr.NARR)
				.where(Narr.NARR.TO_A.eq(to_a)).and(Narr.NARR.RELN.eq(reln)).and(Narr.NARR.HEIGHT.eq(h))
				.fetchOne(0, int.class);
		return Db.useDSLContext(query);
	}

	/**
	 * String-target variant: matches on TO_S instead of TO_A, with no null checks on either
	 * argument.
	 */
	public static Collection<NarrRecord> getRelonsWithTo(Long reln, String to_s) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.TO_S.eq(to_s))
					.and(Narr.NARR.RELN.eq(reln));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * The condition groups as FROM_NID in froms AND ((RELN = reln AND TO_A = to_a) OR TYPE in
	 * Consts.neuronInfoSchemas). For example, a row from a listed neuron with another reln is
	 * still returned when its TYPE is one of those schemas.
	 */
	public static Collection<NarrRecord> getRelonsFromsWithToANDSYSBE(List<Long> froms, Long reln, Long to_a) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(froms).and(Narr.NARR.RELN.eq(reln).and(Narr.NARR.TO_A.eq(to_a))
							.or(Narr.NARR.TYPE.in(Consts.neuronInfoSchemas))));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Same grouping as getRelonsFromsWithToANDSYSBE, but matching the string target TO_S.
	 */
	public static Collection<NarrRecord> getRelonsFromsWithToSANDSYSBE(List<Long> froms, Long reln, String to_s) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(froms).and(Narr.NARR.RELN.eq(reln).and(Narr.NARR.TO_S.eq(to_s))
							.or(Narr.NARR.TYPE.in(Consts.neuronInfoSchemas))));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * All NARR rows with this RELN whose source is any of the given neurons.
	 */
	public static Collection<NarrRecord> getRelonsFromsWith(List<Long> froms, Long reln) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.RELN.eq(reln))
					.and(Narr.NARR.FROM_NID.in(froms));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * All outgoing NARR rows of the neuron, of any type and reln.
	 */
	public static Collection<NarrRecord> getAllOuts(Long nid) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Outgoing NARR rows of type 7 only.
	 */
	public static Collection<NarrRecord> getBoostiesReturnOut(Long nid) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid).and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 0x7))));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Outgoing rows of any type, plus incoming rows (TO_A = nid) only when they are type 7.
	 */
	public static Collection<NarrRecord> getAllOutsAndSysMsgIns(Long nid) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid)
					.or(Narr.NARR.TO_A.eq(nid).and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 0x7)))));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Outgoing rows at or above the given height, run on the caller's context; for height 100,
	 * rows at 100 and later are included.
	 */
	public static Collection<NarrRecord> getAllOuts(DSLContext ctx, Long nid, Integer height) {

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid))
				.and(Narr.NARR.HEIGHT.greaterOrEqual(height));
		Collection<NarrRecord> dbRecords = request.fetch();

		return dbRecords;
	}

}
