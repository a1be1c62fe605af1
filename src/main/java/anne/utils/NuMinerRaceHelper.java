/*
 * Drives the lifecycle of NuMiner races, which are stored as neurons and relons. A race is
 * validated and created as a neuron with entry-amount, requirement and open-status relons. Its
 * seed funds are moved onto the race account, participant entries are recorded, and the race is
 * then closed with its execution scheduled, run, and exposed as JSON. Each derived record gets an
 * emulated txid built from a race nid or seed txid plus a fixed suffix string. entrySkipTest and
 * skipTest rebuild those same ids to check whether a write already happened, so the suffixes must
 * stay identical across methods.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronKeylessClass;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.LegacyException;
import brs.Transaction;
import brs.db.sql.Db;
import brs.services.AccountService;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class NuMinerRaceHelper {
	/**
	 * Used as the relation id both for an open race's start-block relon and for the relon that
	 * documents a closed race's resolve height.
	 */
	public static Long min_start_block = Conversions.getSignedLong("7776489666160494893");

	/**
	 * Upper bound on required entrants for a LIMITED race; validateRaceCreation_atvalidate accepts
	 * 2 through this value inclusive.
	 */
	public static int _MAX_LIMITED = 1000;

	/**
	 * Inclusive maximum entry amount in annies at race creation: 200000000000 passes, 200000000001
	 * fails.
	 */
	public static long _ENTRY_COST_MAX = 200000000000L;// 2b coin

	// true if the participant relon for this seed txid was already written.
	public static Boolean entrySkipTest(Long seedtxid) {
		// Rebuilds the emulated txid that makeRaceEntry and makeRaceEntry_atMining derive from the
		// same seed and suffix, so an existing row means this entry was already written.
		Long emutxid = Conversions.getSeededLongFromString(seedtxid.toString() + "participant");
		if (DBHelper.txidExists(emutxid)) {
			return true;// did it already.
		}
		return false;
	}

	// true if the race was already marked closed.
	public static Boolean skipTest(Long race_nid) {
		// Same seed and suffix as the close-status relon id in activateTheRace_atvalidate, so its
		// existence means that method already ran for this race.
		Long txid_emulated_race_status = Conversions
				.getSeededLongFromString(race_nid.toString() + "racestatus_closed");
		if (DBHelper.txidExists(txid_emulated_race_status)) {
			// did it already.
			return true;
		}
		return false;
	}

	/**
	 * Closes a race at validate time and schedules it two blocks ahead. For example, at
	 * current_height 500 both the trigger and the documentation relon target 502. A repeat call
	 * for the same race_nid stops at skipTest.
	 */
	public static void activateTheRace_atvalidate(final DSLContext ctx,
			final Long seedTXID,
			final Long race_nid,
			final int current_height) {
		Long txid_emulated_race_status = Conversions
				.getSeededLongFromString(race_nid.toString() + "racestatus_closed");
		Long txid_emulated_race_height = Conversions
				.getSeededLongFromString(race_nid.toString() + "heighofrace");

		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (skipTest(race_nid)) {
			npab.numinerLog("(NUMINERRACE) already did activateTheRace_atvalidate.  Skip");
			return;
		}

		npab.numinerLog(
				"(NUMINERRACE) activating race race_nid: " + race_nid + "("
						+ Conversions.getUnsignedString(race_nid)
						+ ")");

		// Schedules race_nid at current_height + 2, the same height later written as the
		// documentation relon's string value.
		TriggersByHeight.addNuminerRaceTrigger(ctx,
				seedTXID,
				race_nid,
				current_height + 2,
				current_height);

		if (race_nid.equals(6645155457075679268L)) {
			System.out.println("debug this.");
		}

		/*
		 * mark NID_NUMINER_RACE_STATUS of the race as CLOSED.
		 */
		DBHelperInternal.insertNodeRelon(ctx,
				seedTXID, // extid
				txid_emulated_race_status, // emulated txid
				race_nid, // alternate from nid
				(byte) 3,
				Consts2.NID_NUMINER_RACE_STATUS, // Relation
				(byte) 1, // totype
				Consts2.NID_STATUS_CLOSED, // telonid
				null,
				"racestatus");

		// The relon just written carries txid_emulated_race_status, the id skipTest looks for, so
		// later calls for this race return before adding the trigger again.
		npab.numinerLog("(NUMINERRACE) status closed relon " + txid_emulated_race_status
				+ " set to close");

		/*
		 * this is to document to users when the race will resolve.
		 */
		DBHelperInternal.insertNodeRelon(ctx,
				seedTXID, // extid
				txid_emulated_race_height, // emulated txid
				race_nid, // alternate from nid
				(byte) 3,
				min_start_block, // Relation
				(byte) 1,
				null, // Telonid
				(current_height + 2) + "",
				"heighofrace");

		// The documentation relon stores the resolve height as a string value with no target nid,
		// under the min_start_block relation.
		npab.numinerLog("(NUMINERRACE) height documentation relon " + txid_emulated_race_height
				+ " set to " + (current_height + 2));
	}

	/**
	 * Passes the mined height h for the close-status and resolve-height relons written by
	 * activateTheRace_atvalidate. Both ids are rebuilt from race_nid with that method's suffixes,
	 * so the suffix strings must match exactly.
	 */
	public static void fixRelonsAtMining(Long race_nid, int h) {
		Long txid_emulated_race_status = Conversions
				.getSeededLongFromString(race_nid.toString() + "racestatus_closed");
		Long txid_emulated_race_height = Conversions
				.getSeededLongFromString(race_nid.toString() + "heighofrace");
		NetworkParametersAnneBase.getInstance().numinerLog(
				"(NUMINERRACE)  fixRelonsHeight updating txid:" + txid_emulated_race_status + " and "
						+ txid_emulated_race_height + " internals to height:" + h);
		// Both updates share one DSL context callback.
		Db.useDSLContext(ctx -> {
			DBHelperInternal.fixRelonsAtMining(ctx, txid_emulated_race_status, h);
			DBHelperInternal.fixRelonsAtMining(ctx, txid_emulated_race_height, h);
		});
	}

	// executes theOne NuM race:
	// act: run the race.
	// This will be fired by a trigger.
	public static void executeTheRace(final DSLContext ctx, Long trigger_txid,
			Long numiner_race_nid, int h) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.numinerLog("(NUMINERACE) executing race " + numiner_race_nid + " ("
				+ Conversions.getUnsignedString(numiner_race_nid) + " for height:" + h);
		// The race is loaded as of height h; an invalid or already complete race is logged and
		// left untouched.
		NuMinerRace theRace = new NuMinerRace(numiner_race_nid, true, h);
		if (!theRace.bVALID) {
			npab.numinerLog("houston we have a bigly problem.  Race is not valid.");
			return;
		}
		if (theRace.isCOMPLETE()) {
			npab.numinerLog("This race already ran.");
			return;
		}

		theRace.executeTheRace(h);
	}

	/**
	 * Rejects a missing neuron, a null be value or a height of -1 before testing be against the
	 * two race classes, so getBe is never read from a null record.
	 */
	public static boolean isValidRaceClassParent(Long toA) {
		NeuronsRecord neuron = DBHelper.getNeuron(toA);
		if (neuron == null) {
			return false;
		}
		if (neuron.getBe() == null) {
			return false;
		}
		if (neuron.getHeight().equals(-1)) {
			return false;
		}
		return NuMinerRaceHelper.isValidRaceClass(neuron.getBe());
	}

	// currently only allows for 2x types of races.
	public static boolean isValidRaceClass(Long toA) {
		if (toA.equals(Consts2.NID_NUMINER_RACETYPE_LIMITED)) {
			return true;
		}
		if (toA.equals(Consts2.NID_NUMINER_RACETYPE_OPEN)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the race neuron at validate time, owned by ANNE with the race class as parent. It
	 * then writes the entry-amount, type-specific requirement and open-status relons under ids
	 * seeded from the new nid, and finally the transaction's self relon. For LIMITED and OPEN
	 * classes, selfRelon.getToS() must parse as an int, or Integer.valueOf throws. A
	 * LegacyException from neuron generation surfaces as MUST_REGEN_NEURON.
	 */
	public static NeuronKeylessClass makeNewRaceNeuron_atvalidate(SelfRelonAttachment selfRelon, Transaction transaction,
			long extraAnnies, Boolean bDOINGCHASE)
			throws AnneException.MUST_REGEN_NEURON {
		Long class_parent_nid = selfRelon.getReln(); // race class

		NeuronKeylessClass keylessClass = new NeuronKeylessClass("", null, "",
				(byte) 7, (Long) transaction.getId(), class_parent_nid);
		keylessClass.setDoingChase(bDOINGCHASE);
		// GEN NUMINER RACE NEURONS ARE OWNED BY ANNE-- entry fees are held
		// until race completes.
		keylessClass.setOwnedBy(Consts.NID_ANNE);
		keylessClass.setParent(class_parent_nid);
		// used for query enumerations.
		keylessClass.setNType((byte) 1);
		try {
			Boolean bANNEWV = true;
			keylessClass.makekeyless_runtime_atValidate(transaction, transaction.getId(), (byte) 5, bANNEWV);
		} catch (LegacyException e) {
			e.printStackTrace();
			throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new RACE FUND neuron");
		}
		// The emulated nid is read after makekeyless_runtime_atValidate, and every relon id below
		// is seeded from it.
		final Long nid_emulated = keylessClass.getNidEmulated();
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		// extra annies = entry fee for players.

		npab.numinerLog("making race neuron " + nid_emulated + " with entry fee " + extraAnnies);

		// add relon 1. set entry amount. (in annies)
		Db.useDSLContext(ctx -> {

			Long txid_emulated_entry_amount = Conversions
					.getSeededLongFromString(nid_emulated.toString() + "entryamount");
			DBHelperInternal.insertNodeRelon(ctx,
					transaction.getId(), // extid
					txid_emulated_entry_amount, // emulated txid
					nid_emulated, // alternate FromNid
					(byte) 3,
					Consts2.NID_ENTRY_AMOUNT, // Relation
					(byte) 4,
					null, // ToA
					extraAnnies + "",
					"entryAmount");

			// add relon #2 Min players for limited OR
			// minblock for open
			if (class_parent_nid.equals(Consts2.NID_NUMINER_RACETYPE_LIMITED)) {
				// For LIMITED, the ToS value is the required player count, the same value
				// validateRaceCreation_atvalidate range-checks.
				int req_players = Integer.valueOf(selfRelon.getToS());
				Long txid_emulated_req_players = Conversions
						.getSeededLongFromString(nid_emulated.toString() + "reqplayers");
				DBHelperInternal.insertNodeRelon(ctx,
						transaction.getId(), // extid
						txid_emulated_req_players, // emulated txid
						nid_emulated, // alternate FromNid
						(byte) 3,
						Consts2.NID_NUMBER_OF_PLAYERS_REQUIRED, // Relation
						(byte) 4,
						null, // ToA
						req_players + "",
						"reqplayers");
			} else if (class_parent_nid.equals(Consts2.NID_NUMINER_RACETYPE_OPEN)) {
				// For OPEN, the ToS value is the block number that moveInitialFunds parses to
				// schedule the race trigger.
				int start_block = Integer.valueOf(selfRelon.getToS());
				Long txid_emulated_start_block = Conversions
						.getSeededLongFromString(nid_emulated.toString() + "minstartblock");
				DBHelperInternal.insertNodeRelon(ctx,
						transaction.getId(), // extid
						txid_emulated_start_block, // emulated txid
						nid_emulated, // alternate FromNid
						(byte) 3,
						min_start_block, // Relation
						(byte) 4,
						null, // ToA
						start_block + "",
						"minstartblock");
			}

			// add relon #3 ,mark status.
			Long txid_emulated_race_status = Conversions
					.getSeededLongFromString(nid_emulated.toString() + "racestatus_open");
			// A class other than LIMITED or OPEN gets no requirement relon but still gets the
			// entry amount and this status. The open-status suffix differs from the close-status
			// suffix in activateTheRace_atvalidate, so both status relons can exist for one race.
			DBHelperInternal.insertNodeRelon(ctx,
					transaction.getId(), // extid
					txid_emulated_race_status, // emulated txid
					nid_emulated, // alternate from nid
					(byte) 3,
					Consts2.NID_NUMINER_RACE_STATUS, // Relation
					(byte) 1, // totype
					Consts2.NID_STATUS_OPEN, // telonid
					null,
					"racestatus");
		});

		// Written after the race's own relons, against the new emulated nid.
		DBHelper.insertRelon_at_VALIDATE_makehijack(selfRelon, transaction, keylessClass.getNidEmulated());
		NetworkParametersAnneBase.getInstance().numinerLog(
				"(NUMINERRACE) made keyless NUMINER RACE nid:" + keylessClass
						.getNidEmulated().toString()
						+ "("
						+ keylessClass.getNidEmulatedString() + ")"
						+ " of class: " + class_parent_nid + " successful, txid: "
						+ Convert.toUnsignedLong(transaction.getId()));
		return keylessClass;
	}

	/**
	 * Returns the number of matching status rows owned by ANNE, type 3, whose target is the
	 * complete status.
	 */
	public static int queryForRacesCompleted() {
		Collection<NarrRecord> relons = Db.useDSLContext(ctx -> {

			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.RELN.eq(Consts2.NID_NUMINER_RACE_STATUS)
							.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
							.and(Narr.NARR.TYPE.eq((byte) 3))
							.and(Narr.NARR.TO_A.eq(Consts2.NID_STATUS_COMPLETE)));
			return request.fetch();
		});
		return relons.size();
	}

	/**
	 * Moves transaction.getAmountNQT() from the race fund account onto the race nid's account. The
	 * nid comes from a NeuronKeylessClass built with the same arguments as in
	 * makeNewRaceNeuron_atvalidate.
	 */
	public static void moveInitialFunds(Transaction transaction, SelfRelonAttachment selfRelon, long id, int height) {
		Long class_parent_nid = selfRelon.getReln(); // race class

		NeuronKeylessClass keylessClass = new NeuronKeylessClass("", null, "",
				(byte) 7, (Long) transaction.getId(), class_parent_nid);
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		/*
		 * move the coin from the NUMINER_RACE_FUND fund to the race nid.
		 */
		AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();

		Account fundToReduce = accountService.getAccount(Consts2.NID_NUMINER_RACE_FUND);

		long new_race_nid = keylessClass.getNidEmulated();
		Account fundNidToBoost = accountService.getAccount(new_race_nid);

		// A missing race account is created here so the credit below has a target.
		if (fundNidToBoost == null) {
			System.out.println("CATASTOPHIC PROBLEM.");
			fundNidToBoost = accountService.getOrAddAccount(new_race_nid);
		}

		long amountNQT = transaction.getAmountNQT();

		npab.numinerLog("(NUMINERRACE) moveInitialFunds of " + amountNQT + " nid "
				+ keylessClass.getNidEmulatedString() + " held in fund before nid ws craeted");

		// after that, the coin is owned by the race nid.

		accountService.addToBalanceAndUnconfirmedBalanceNQT(fundToReduce, -amountNQT);
		// Debit and credit use the same amountNQT, so the combined balance of the fund and the
		// race account is unchanged.
		accountService.addToBalanceAndUnconfirmedBalanceNQT(fundNidToBoost, amountNQT);
		// Only OPEN races get a trigger here, at the block number parsed from ToS; parseInt throws
		// if ToS is not numeric.
		if (selfRelon.getReln() == Consts2.NID_NUMINER_RACETYPE_OPEN) {
			Db.useDSLContext(ctx -> {
				Integer race_block = Integer.parseInt(selfRelon.getToS());
				TriggersByHeight.addNuminerRaceTrigger(ctx,
						transaction.getId(),
						new_race_nid, // fire dis trigger
						race_block,
						height);
			});
		}
	}

	/**
	 * Checks run in a fixed order. First, extraAnnies must be at least 1000000. Next, a LIMITED
	 * race needs a numeric entrant count from 2 to _MAX_LIMITED, and any other class needs an ANNE
	 * sender. Last, extraAnnies must be at most _ENTRY_COST_MAX. For example, LIMITED with to "5"
	 * and 5000000 annies passes, while to "1" fails the count check.
	 */
	public static boolean validateRaceCreation_atvalidate(Long senderNid,
			Long race_class_nid, String to, long extraAnnies) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.numinerLog("((NUMINERRACE) validateRaceCreation_atvalidate) race_class_nid:" + race_class_nid + " to:"
				+ to + " extraAnnies:" + extraAnnies);

		// TEST FOR AMOUNT
		if (extraAnnies < 1000000) {
			npab.numinerLog(
					"(NUMINERRACE) validateRaceCreation_atvalidate) annies too low to create a race (annies:" + extraAnnies + ")");
			return false;
		}

		// TEST FOR PARTICIPANTS FOR LIMITED RACE
		if (race_class_nid.equals(Consts2.NID_NUMINER_RACETYPE_LIMITED)) {
			int required_entrants;
			try {
				required_entrants = Integer.parseInt(to);
			} catch (NumberFormatException e) {
				npab.numinerLog(
						"(NUMINERRACE) validateRaceCreation_atvalidate) entrant count is not a number (to:" + to + ")");
				return false;
			}
			if ((required_entrants < 2) || (required_entrants > _MAX_LIMITED)) {
				npab.numinerLog(
						"(NUMINERRACE) validateRaceCreation_atvalidate) too few entrants to start a LIMITED race (entrant:"
								+ required_entrants + ")");
				return false;
			}
		} else {
			// Open race block time.
			if (!Consts.isANNE(senderNid)) {
				npab.numinerLog("(NUMINERRACE) validateRaceCreation_atvalidate) must be ANNE to create an open race.");
				return false;
			}
		}

		// TEST FOR ENTRY PRICE
		if (extraAnnies > _ENTRY_COST_MAX) {
			npab.numinerLog("(NUMINERRACE) (validateRaceCreation_atvalidate) 2B coin race max you degenerate.");
			return false;
		}

		npab.numinerLog("(NUMINERRACE) (validateRaceCreation_atvalidate) race creation is valid");
		return true;
	}

	/**
	 * Returns null if validateRace fails, or if the race is unavailable, closed, complete, or a
	 * LIMITED race already holding its required racer count. A fee that is too low does not return
	 * null: the race comes back with bVALID false and invalid_reason set, so callers must check
	 * bVALID.
	 */
	public static NuMinerRace validateRaceEntry(long senderNid, Long race_nid, Long amountNQT) {
		NuMinerRace theRace = new NuMinerRace(race_nid);
		Boolean isValid = theRace.validateRace(senderNid, amountNQT);
		if (!isValid) {
			return null;
		}

		if (!theRace.isAVAILABLE()) {
			return null;
		}

		if (theRace.isCLOSED()) {
			return null;
		}

		if (theRace.isCOMPLETE()) {
			return null;
		}

		if (theRace.isLIMITED() && (theRace.getRacerCnt() >= theRace.number_of_players_required)) {
			theRace.bVALID = false;
			theRace.invalid_reason = "this race is already full.";
			return null;
		}

		// One percent is taken before comparing with the required fee, and integer division drops
		// any remainder. For example, paying 1010000 leaves 1010000 - 10100 = 999900, which fails
		// a required fee of 1000000.
		long numiner_entry_cut = amountNQT / 100;
		long entryAmt = amountNQT - numiner_entry_cut;
		// num cut of entry amount, not part of pool
		if (entryAmt < theRace.entry_fee_required) {
			theRace.bVALID = false;
			theRace.invalid_reason = "entry fee of " + entryAmt + " paid is too low.  Required " + theRace.entry_fee_required;
		}

		return theRace;
	}

	// records a participant relon for the race at validate.
	public static Long makeRaceEntry(Long seedtxid, Long race_nid, long participant_nid) {
		// Writes the participant relon and mirrors it into RELONCACHE. The emulated id matches the
		// one entrySkipTest checks, and the seed txid is returned rather than the emulated id.
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		Long emutxid = Conversions
				.getSeededLongFromString(seedtxid.toString() + "participant");
		System.out.println("MAKE RACE ENTRY EMUTXID:" + emutxid + " from seedtxid:" + seedtxid);
		Db.useDSLContext(ctx -> {
			DBHelperInternal.insertNodeRelonWithSysRef(ctx,
					seedtxid, // extid
					emutxid, // emulated txid
					race_nid, // alternate FromNid (NUMINER race)
					(byte) 3,
					Consts.NID_PARTICIPANT, // Relation
					(byte) 1,
					participant_nid, // ToA
					null, // ToS
					seedtxid);
		});

		RelonsRecord rr = new RelonsRecord();
		rr.setTransactionId(emutxid);
		rr.setFromNid(race_nid);
		rr.setType((byte) 3);
		rr.setReln(Consts.NID_PARTICIPANT);
		rr.setToType((byte) 1);
		rr.setToA(participant_nid);
		rr.setToS(null);
		// The cached copy carries height -1 here, whereas makeRaceEntry_atMining stores the mined
		// height h.
		rr.setHeight(-1);
		rr.setSysRefTxid(seedtxid);
		rr.setHgDependencyTxid(seedtxid);
		rr.setRorigin((byte) 0);
		RELONCACHE.addToRELS(emutxid, rr, (byte) -1, (byte) -1);

		npab.numinerLog("(NUMINERRACE) adding participant "
				+ Conversions.getUnsignedString(participant_nid) + " to race "
				+ Conversions.getUnsignedString(race_nid));

		return seedtxid;
	}

	/**
	 * Counterpart of makeRaceEntry with the same emulated txid and fields, except that both the DB
	 * row and the cache record carry height h and nothing is returned.
	 */
	public static void makeRaceEntry_atMining(Long seedtxid, Long race_nid, long participant_nid, int h) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		Long emutxid = Conversions
				.getSeededLongFromString(seedtxid.toString() + "participant");
		System.out.println("makeRaceEntry_atMining EMUTXID:" + emutxid + " from seedtxid:" + seedtxid);
		Db.useDSLContext(ctx -> {
			DBHelperInternal.insertNodeRelonWithSysRefHARDCODEDHEIGHT(ctx,
					seedtxid, // extid
					emutxid, // emulated txid
					race_nid, // alternate FromNid (NUMINER race)
					(byte) 3,
					Consts.NID_PARTICIPANT, // Relation
					(byte) 1,
					participant_nid, // ToA
					null, // ToS
					seedtxid,
					h);
		});

		RelonsRecord rr = new RelonsRecord();
		rr.setTransactionId(emutxid);
		rr.setFromNid(race_nid);
		rr.setType((byte) 3);
		rr.setReln(Consts.NID_PARTICIPANT);
		rr.setToType((byte) 1);
		rr.setToA(participant_nid);
		rr.setToS(null);
		rr.setHeight(h);
		rr.setSysRefTxid(seedtxid);
		rr.setHgDependencyTxid(seedtxid);
		rr.setRorigin((byte) 0);
		RELONCACHE.addToRELS(emutxid, rr, (byte) -1, (byte) -1);

		npab.numinerLog("(NUMINERRACE) adding participant "
				+ Conversions.getUnsignedString(participant_nid) + " to race "
				+ Conversions.getUnsignedString(race_nid));
	}

	public static JsonElement getJSON(long nid) {
		// Loads the race at the current chain height and returns its JSON form.
		NuMinerRace theRace = new NuMinerRace(nid, true, ANNE.getHeight());
		return theRace.getJSON();
	}

	/**
	 * Maps a win-type nid to a short label; null means nobody matched, and any unlisted nid yields
	 * the unknown label.
	 */
	public static String getWinTypeText(Long winType) {
		if (winType == null) {
			return "(noone had a numine match)";
		}
		if (winType.equals(Consts.NID_NUMINER_FULL_WINNER)) {
			return "FULL";
		} else if (winType.equals(Consts.NID_NUMINER_PARTIAL_BIG_SHARE)) {
			return "PARTIAL_BIG";
		} else if (winType.equals(Consts.NID_NUMINER_PARTIAL_MID_SHARE)) {
			return "PARTIAL_MID";
		} else if (winType.equals(Consts.NID_NUMINER_PARTIAL_MINI_SHARE)) {
			return "PARTIAL_MINI";
		} else if (winType.equals(Consts.NID_NUMINER_CONSOLATION)) {
			return "CONSO";
		}
		return "(unk????)";
	}

	/**
	 * Lists races in which user_nid has a participant relon at or above height. A user can hold
	 * several entries in one race, so rows are deduplicated by race nid. A race whose JSON is null
	 * is not marked as seen, so a later row for the same race is tried again.
	 */
	public static JsonElement getMyRaces(Long user_nid, int height) {
		JsonObject jo = new JsonObject();
		Collection<NarrRecord> rels = Db.useDSLContext(ctx -> {

			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.BE.in(Consts2.NUMINERRACES)
							.and(Narr.NARR.TO_A.eq(user_nid))
							.and(Narr.NARR.HEIGHT.greaterOrEqual(height))
							.and(Narr.NARR.RELN.eq(Consts.NID_PARTICIPANT)));
			return request.fetch();
		});
		JsonArray races = new JsonArray();
		ArrayList<Long> unique_nids = new ArrayList<>();
		for (NarrRecord narr : rels) {
			if (unique_nids.indexOf(narr.getFromNid()) != -1) {
				continue;
			}

			NuMinerRace theRace = new NuMinerRace(narr.getFromNid(), true, ANNE.getHeight());
			JsonElement race = theRace.getJSON();
			if (race == null) {
				continue;
			}
			races.add(race);
			unique_nids.add(narr.getFromNid());
		}
		jo.add("races", races);
		return jo;
	}

	public static JsonElement getRaces(int height) {
		JsonObject jo = new JsonObject();
		Collection<NarrRecord> rels = null;
		// With height 0, every race-class status relon is selected. Otherwise the query selects
		// race-class rows at or above height, plus any status relon pointing at the open status
		// regardless of class or height.
		if(height == 0) {
			rels = Db.useDSLContext(ctx -> {

				SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
						.where(Narr.NARR.BE.in(Consts2.NUMINERRACES)						
								.and(Narr.NARR.RELN.eq(Consts2.NID_NUMINER_RACE_STATUS))
								);
				return request.fetch();
			});
		} else {
			rels = Db.useDSLContext(ctx -> {
	
				SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
						.where(Narr.NARR.BE.in(Consts2.NUMINERRACES)
								.and(Narr.NARR.HEIGHT.greaterOrEqual(height))						
								.or(Narr.NARR.RELN.eq(Consts2.NID_NUMINER_RACE_STATUS)
										.and(Narr.NARR.TO_A.eq(Consts2.NID_STATUS_OPEN)))
										);
				return request.fetch();
			});
			}
		JsonArray races = new JsonArray();
		ArrayList<Long> unique_nids = new ArrayList<>();
		// Same dedup as getMyRaces: the first non-null JSON per race nid is kept, and each lookup
		// scans the list of races already added.
		for (NarrRecord narr : rels) {
			if (unique_nids.indexOf(narr.getFromNid()) != -1) {
				continue;
			}
			NuMinerRace theRace = new NuMinerRace(narr.getFromNid(), true, ANNE.getHeight());
			JsonElement race = theRace.getJSON();
			if (race == null) {
				continue;
			}
			races.add(race);
			unique_nids.add(narr.getFromNid());
		}
		jo.add("races", races);
		return jo;
	}

}
