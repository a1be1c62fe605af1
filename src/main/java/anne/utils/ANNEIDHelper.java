/*
 * Maintains per-identity statistics in the ANNEID table, where each row holds counters for one nid
 * at one chain height and the row flagged latest carries the current values. The increment, role
 * and heal methods look up the nid in ANNEIDCACHE first. With no record they build a zeroed one
 * through newDefaultANNEID, insert it and register it in the cache; otherwise they may copy the
 * current row to a non-latest historic row, then update the latest row. Writers that take a
 * DSLContext run in the caller's context, while the others open their own through
 * Db.useDSLContext. Readers turn latest rows into leaderboards, rank summaries and totals as Gson
 * JSON.
 */
package anne.utils;

import anne.ANNE;
import anne.Block;
import anne.db.tables.Anneid;
import anne.db.tables.Narr;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronKeylessClass;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SelectConditionStep;
import org.jooq.SelectQuery;
import org.jooq.impl.DSL;

/**
 * Only static methods and no fields. The state these methods share is the ANNEID table and the
 * records ANNEIDCACHE hands out, which the increment methods change in place, so a cached record
 * and its latest row are expected to move together.
 */
public class ANNEIDHelper {

	
	public static void makeANNDLE(Long identity_nid, String anndle) {
		
	}
	
	
	/**
	 * Opens its own database context and hands the work to the overload below. The result is the
	 * new anndle's nid, or null when neuron creation fails.
	 */
	public static Long makeANNDLE_preload(Long identity_nid, String anndle) {
		return Db.useDSLContext(ctx -> {
			return makeANNDLE_preload(ctx, identity_nid, anndle);
		});
	}
	
	/**
	 * Creates a keyless neuron named by the anndle, sponsored by the identity and owned by
	 * NID_ANNE under the NID_ANNDLE parent, then sets up an account for its nid. The value passed
	 * as the transaction id is derived from the anndle joined with the identity's decimal digits:
	 * anndle "bob" and nid 42 give the input string "bob42", so it depends only on that pair.
	 * identity_nid must not be null, since its toString is called first.
	 */
	public static Long makeANNDLE_preload(DSLContext ctx, Long identity_nid, String anndle) {
		Long txidemulated = Conversions.getSeededLongFromString(anndle+identity_nid.toString());
		// Constructor arguments in order: the anndle as name, null, an empty description, type
		// byte 7, the derived id, and NID_ANNDLE as parent.
		NeuronKeylessClass keylessClass = new NeuronKeylessClass(
				anndle, //anndle is our name
				null,
				"",//description empty
				(byte)7,
				txidemulated,
				Consts.NID_ANNDLE//parent
				);
		keylessClass.setOwnedBy(Consts.NID_ANNE);
		// The parent is set again through the setter alongside owner and sponsor, and the n-type
		// is fixed to 1. All of these must be in place before makekeyless_preload runs, because
		// that call writes the neuron.
		keylessClass.setParent(Consts.NID_ANNDLE);
		keylessClass.setSponsoredBy(identity_nid);
		Byte ntype = 1;
		keylessClass.setNType(ntype);
		// Runs inside the caller's ctx, so the neuron is written in the same database context as
		// anything else the caller does with it.
		try {
			keylessClass.makekeyless_preload(ctx);
		} catch (LegacyException e) {
			// A LegacyException is printed and turned into a null return, so callers must check
			// for null before using the nid.
			e.printStackTrace();
			return null;
		}
		
		
		// The nid is read only after makekeyless_preload has succeeded, because that call is what
		// produces it.
		Long nid_emulated = keylessClass.getNidEmulated();
		
		//give new anndle relon an account
		Account account = Account.getOrAddAccount(nid_emulated);
		account.apply(new byte[32], 0);
			
		return nid_emulated;
	}
	
	public static void makeANNDLE_runtime(Long identity_nid, String anndle) {
		
	}



	/**
	 * Opens its own context and inserts a default record for the nid at the current chain height,
	 * with no cache check first. If a row already conflicts, the insert returns null, and that
	 * null is what goes to the cache.
	 */
	public static void insertANNEID(Long anneid) {
		Db.useDSLContext(ctx -> {
			AnneidRecord air = newDefaultANNEID(anneid);
			// ANNE.getHeight() supplies the height here, whereas most increment methods take the
			// height as a parameter.
			int height = ANNE.getHeight();
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
		});
	}

	/**
	 * Same insert as above, but within the caller's ctx and skipped when the cache already holds a
	 * record for the nid. Calling it twice for one nid therefore inserts only once.
	 */
	public static void insertANNEID(DSLContext ctx, Long anneid) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air != null) {
			return;
		}
		
		air = newDefaultANNEID(anneid);
		int height = ANNE.getHeight();
		air.setHeight(height);
		air.setLatest(true);
		air = insertANNEID(ctx, air);
		ANNEIDCACHE.addToAIR(anneid,air);

	}
	


	/**
	 * Writes every counter column of the record as a new row and returns the row the database
	 * stored. It returns null when onConflict().doNothing() skipped the insert, because
	 * returning() then yields no row for fetchAny. The three AWV columns fall back to 0, "p" and 0
	 * when the record leaves them null, as records built by newDefaultANNEID do unless a caller
	 * set them.
	 */
	public static AnneidRecord insertANNEID(DSLContext ctx, AnneidRecord air) {
			return ctx.insertInto(Anneid.ANNEID, 
			Anneid.ANNEID.NID, 
			Anneid.ANNEID.LATEST, 
			Anneid.ANNEID.HEIGHT, 
			Anneid.ANNEID.ANDY_ACTIONS, 
			Anneid.ANNEID.RELONS_SPONSORED, 
			Anneid.ANNEID.HANAIS, 
			Anneid.ANNEID.SPONSORED_NEURONS, 
			Anneid.ANNEID.GOT_ANNEXED, 
			Anneid.ANNEID.DID_ANNEX,
			Anneid.ANNEID.BLOCKS_MINED,
			Anneid.ANNEID.SHARE_MINES,
			Anneid.ANNEID.BOOSTYBACKS_WON,
			Anneid.ANNEID.AWV_REP,
			Anneid.ANNEID.AWV_ROLE,
			Anneid.ANNEID.AWV_REP_NEG)
			.values(
					air.getNid(), 
					air.getLatest(),
					air.getHeight(),
					air.getAndyActions(),
					air.getRelonsSponsored(), 
					air.getHanais(), 
					air.getSponsoredNeurons(), 
					air.getGotAnnexed(), 
					air.getDidAnnex(),
					air.getBlocksMined(),
					air.getShareMines(),
					air.getBoostybacksWon(),
					air.getAwvRep() != null ? air.getAwvRep() : 0,
					air.getAwvRole() != null ? air.getAwvRole() : "p",
					air.getAwvRepNeg() != null ? air.getAwvRepNeg() : 0
					)
			.onConflict()
			.doNothing()
			.returning()
			.fetchAny();
		}

	/**
	 * Returns the same rows as the "did_annex" leaderboard in getANNEIDstat: latest rows with
	 * did_annex above zero, largest first, capped at limit. They come back as records rather than
	 * JSON.
	 */
	public static Collection<AnneidRecord> getANNEXWhales(int limit) {

			return Db.useDSLContext(ctx -> {
				
				SelectConditionStep<AnneidRecord> request = 
						ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.DID_ANNEX.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
				
				return request.orderBy(Anneid.ANNEID.DID_ANNEX.desc()).limit(limit).fetch();
				
			});
	}
	
	/**
	 * Returns the nid's rows with height strictly above the given height, newest first; latest and
	 * historic rows both qualify, since LATEST is not filtered. limit and offset page through that
	 * order: height 100, limit 10, offset 10 skips the ten newest rows above 100 and returns the
	 * next ten.
	 */
	public static Collection<AnneidRecord> getHistoric(Long nid, int height, int limit, int offset) {
		return Db.useDSLContext(ctx -> {
			
			SelectConditionStep<AnneidRecord> request = 
					ctx.selectFrom(Anneid.ANNEID)
					.where(Anneid.ANNEID.NID.eq(nid).and(Anneid.ANNEID.HEIGHT.gt(height)));
			
			return request.orderBy(Anneid.ANNEID.HEIGHT.desc()).limit(limit).offset(offset).fetch();
			
		});
	}

	/**
	 * Builds one leaderboard as JSON for one of six stat names. Each query keeps latest rows whose
	 * chosen counter is above zero, sorts them by it descending and caps them at limit. An unknown
	 * name returns status "bad" with a message and no result array; a null name throws
	 * NullPointerException at the first equals.
	 */
	public static JsonElement getANNEIDstat(String anneidstat, int limit) {

		JsonObject jsonResp = new JsonObject();
		// Logged to standard output on every call.
		System.out.println("(getANNEIDstat) anneidstat:"+anneidstat+" limit:"+limit);
		
		Collection<AnneidRecord> leaders = null;
		
		// The branches differ only in the column used for both the filter and the ordering. Adding
		// a stat means adding a branch here and a matching hits branch below.
		if (anneidstat.equals("solo")) {
			leaders = Db.useDSLContext(ctx -> {
				
				SelectConditionStep<AnneidRecord> request = 
						ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.BLOCKS_MINED.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
				
				return request.orderBy(Anneid.ANNEID.BLOCKS_MINED.desc()).limit(limit).fetch();
				
			});

		} else if (anneidstat.equals("share")) {
			leaders = Db.useDSLContext(ctx -> {
				
				SelectConditionStep<AnneidRecord> request = 
						ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.SHARE_MINES.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
				
				return request.orderBy(Anneid.ANNEID.SHARE_MINES.desc()).limit(limit).fetch();
				
			});

		} else if (anneidstat.equals("sp_neurons")) {
			leaders = Db.useDSLContext(ctx -> {
				
				SelectConditionStep<AnneidRecord> request = 
						ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.SPONSORED_NEURONS.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
				
				return request.orderBy(Anneid.ANNEID.SPONSORED_NEURONS.desc()).limit(limit).fetch();
				
			});

		} else if (anneidstat.equals("sp_relons")) {
			leaders = Db.useDSLContext(ctx -> {
				
				SelectConditionStep<AnneidRecord> request = 
						ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.RELONS_SPONSORED.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
				
				return request.orderBy(Anneid.ANNEID.RELONS_SPONSORED.desc()).limit(limit).fetch();
				
			});

		} else if (anneidstat.equals("did_annex")) {
			leaders = Db.useDSLContext(ctx -> {
				
				SelectConditionStep<AnneidRecord> request = 
						ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.DID_ANNEX.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
				
				return request.orderBy(Anneid.ANNEID.DID_ANNEX.desc()).limit(limit).fetch();
				
			});

		} else if (anneidstat.equals("got_annexed")) {
			leaders = Db.useDSLContext(ctx -> {
				
				SelectConditionStep<AnneidRecord> request = 
						ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.GOT_ANNEXED.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
				
				return request.orderBy(Anneid.ANNEID.GOT_ANNEXED.desc()).limit(limit).fetch();
				
			});
		} else {
			// Because of this early return, leaders is never null in the loop below.
			jsonResp.addProperty("status", "bad");
			jsonResp.addProperty("message", "unhandled anneidstat "+anneidstat);
			System.out.println("unhandled anneidstat");
			return jsonResp;
		}

		JsonArray jArr = new JsonArray();
		// Ranks are positions in the returned order, starting at 1, so tied counts still get
		// consecutive ranks: counts 9, 9, 4 come out as ranks 1, 2, 3. getRanksForNid ranks the
		// same data with SQL RANK, where those counts give 1, 1, 3.
		int rank = 1;
		for (AnneidRecord a : leaders) {
			JsonObject jo = new JsonObject();
			jo.addProperty("user_nid", Conversions.getUnsignedString(a.getNid()));
			jo.addProperty("rank", Conversions.getUnsignedString(rank));
			// The stat name has already passed the dispatch above, so one of these branches always
			// matches and hits holds the same counter the query sorted by.
			int hits = 0;
			if (anneidstat.equals("solo")) {
				hits = a.getBlocksMined();
			} else if (anneidstat.equals("share")) {
				hits = a.getShareMines();
			} else if (anneidstat.equals("sp_neurons")) {
				hits = a.getSponsoredNeurons();
			} else if (anneidstat.equals("sp_relons")) {
				hits = a.getRelonsSponsored();
			} else if (anneidstat.equals("did_annex")) {
				hits = a.getDidAnnex();
			} else if (anneidstat.equals("got_annexed")) {
				hits = a.getGotAnnexed();
			}
			jo.addProperty("hits", hits);
			jArr.add(jo);
			rank++;
		}
		// status is "good" even when no row qualifies; result is then an empty array.
		jsonResp.addProperty("status", "good");
		jsonResp.add("result", jArr);

		return jsonResp;
	}
	
	/**
	 * Runs the six leaderboard queries in a fixed order (solo, share, sp_neurons, sp_relons,
	 * did_annex, got_annexed) and appends every row into one flat array. The array therefore holds
	 * up to six times limit entries. Each entry carries its stat name, and ranks restart at 1 for
	 * each stat.
	 */
	public static JsonArray getANNEIDstat_all(int limit) {

		
		JsonArray jArr = new JsonArray();
		
		// anneidstat is reassigned between queries, so it is not effectively final and the query
		// lambdas cannot read it; they capture only limit.
		String anneidstat ="solo";
				Collection<AnneidRecord> leaders = Db.useDSLContext(ctx -> {
				
					SelectConditionStep<AnneidRecord> request = 
							ctx.selectFrom(Anneid.ANNEID)
							.where(Anneid.ANNEID.BLOCKS_MINED.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
					
					return request.orderBy(Anneid.ANNEID.BLOCKS_MINED.desc()).limit(limit).fetch();
					
				});
				processResultsArray(leaders, jArr, anneidstat);
		anneidstat ="share";
				Collection<AnneidRecord> leaders2 = Db.useDSLContext(ctx -> {
					
					SelectConditionStep<AnneidRecord> request = 
							ctx.selectFrom(Anneid.ANNEID)
							.where(Anneid.ANNEID.SHARE_MINES.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
					
					return request.orderBy(Anneid.ANNEID.SHARE_MINES.desc()).limit(limit).fetch();
					
				});
				processResultsArray(leaders2, jArr, anneidstat);
		anneidstat = "sp_neurons";
				Collection<AnneidRecord> leaders3 = Db.useDSLContext(ctx -> {
					
					SelectConditionStep<AnneidRecord> request = 
							ctx.selectFrom(Anneid.ANNEID)
							.where(Anneid.ANNEID.SPONSORED_NEURONS.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
					
					return request.orderBy(Anneid.ANNEID.SPONSORED_NEURONS.desc()).limit(limit).fetch();
					
				});
				processResultsArray(leaders3, jArr, anneidstat);
		anneidstat = "sp_relons";
				Collection<AnneidRecord> leaders4 = Db.useDSLContext(ctx -> {
					
					SelectConditionStep<AnneidRecord> request = 
							ctx.selectFrom(Anneid.ANNEID)
							.where(Anneid.ANNEID.RELONS_SPONSORED.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
					
					return request.orderBy(Anneid.ANNEID.RELONS_SPONSORED.desc()).limit(limit).fetch();
					
				});
				processResultsArray(leaders4, jArr, anneidstat);
		anneidstat = "did_annex";
				Collection<AnneidRecord> leaders5 = Db.useDSLContext(ctx -> {
					
					SelectConditionStep<AnneidRecord> request = 
							ctx.selectFrom(Anneid.ANNEID)
							.where(Anneid.ANNEID.DID_ANNEX.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
					
					return request.orderBy(Anneid.ANNEID.DID_ANNEX.desc()).limit(limit).fetch();
					
				});
				processResultsArray(leaders5, jArr, anneidstat);
		anneidstat = "got_annexed";
				Collection<AnneidRecord> leaders6 = Db.useDSLContext(ctx -> {
					
					SelectConditionStep<AnneidRecord> request = 
							ctx.selectFrom(Anneid.ANNEID)
							.where(Anneid.ANNEID.GOT_ANNEXED.gt(0).and(Anneid.ANNEID.LATEST.eq(true)));
					
					return request.orderBy(Anneid.ANNEID.GOT_ANNEXED.desc()).limit(limit).fetch();
					
				});
				processResultsArray(leaders6, jArr, anneidstat);
		

		return jArr;
	}

	/**
	 * Appends one JSON object per record to the caller's array, with the 1-based position as rank
	 * and the counter named by anneidstat as hits. An unrecognised stat name leaves hits at 0 for
	 * every row, and an empty collection appends nothing.
	 */
	public static void processResultsArray(Collection<AnneidRecord> leaders, JsonArray jArr, String anneidstat) {
		int rank = 1;
		for (AnneidRecord a : leaders) {
			JsonObject jo = new JsonObject();
			jo.addProperty("user_nid", Conversions.getUnsignedString(a.getNid()));
			jo.addProperty("rank", Conversions.getUnsignedString(rank));
			jo.addProperty("anneidstat", anneidstat);
			int hits = 0;
			if (anneidstat.equals("solo")) {
				hits = a.getBlocksMined();
			} else if (anneidstat.equals("share")) {
				hits = a.getShareMines();
			} else if (anneidstat.equals("sp_neurons")) {
				hits = a.getSponsoredNeurons();
			} else if (anneidstat.equals("sp_relons")) {
				hits = a.getRelonsSponsored();
			} else if (anneidstat.equals("did_annex")) {
				hits = a.getDidAnnex();
			} else if (anneidstat.equals("got_annexed")) {
				hits = a.getGotAnnexed();
			}
			jo.addProperty("hits", hits);
			jArr.add(jo);
			rank++;
		}
	}

	/**
	 * Ranks a user on seven counters at once. The query reads all latest rows and computes each
	 * RANK() over the whole set before the Java loop filters by nid, so a user's rank is measured
	 * against all users. RANK gives ties the same rank and skips the next one: counts 9, 9, 4 rank
	 * 1, 1, 3.
	 */
	public static JsonElement getRanksForNid(Long nid, Boolean bDOEXTRAS) {
		JsonObject jsonResp = new JsonObject();
		JsonArray jArr = new JsonArray();
		
		 Result<Record> result = Db.useDSLContext(ctx -> {
					
					// The numbered comments give each select's position, and record.getValue(i)
					// below reads by those positions. Inserting or reordering a select shifts
					// every later index.
					SelectQuery<Record> q = ctx.selectQuery();
					
					q.addFrom(Anneid.ANNEID);
					
					q.addConditions(Anneid.ANNEID.LATEST.eq(true));
					
					q.addSelect(Anneid.ANNEID.NID); //0
					
					q.addSelect(Anneid.ANNEID.DID_ANNEX); //1
					// The window has no partition, so ranking covers all latest rows.
					q.addSelect(DSL
							.rank()
							.over()
							.orderBy(Anneid.ANNEID.DID_ANNEX.desc())); //2
					
					q.addSelect(Anneid.ANNEID.RELONS_SPONSORED); //3
					q.addSelect(DSL
							.rank()
							.over()
							.orderBy(Anneid.ANNEID.RELONS_SPONSORED.desc())); //4
					
					q.addSelect(Anneid.ANNEID.SPONSORED_NEURONS);//5
					q.addSelect(DSL
							.rank()
							.over()
							.orderBy(Anneid.ANNEID.SPONSORED_NEURONS.desc()));//6
					
					q.addSelect(Anneid.ANNEID.GOT_ANNEXED);//7
					q.addSelect(DSL
							.rank()
							.over()
							.orderBy(Anneid.ANNEID.GOT_ANNEXED.desc()));//8
					
					q.addSelect(Anneid.ANNEID.SHARE_MINES);//9
					q.addSelect(DSL
							.rank()
							.over()
							.orderBy(Anneid.ANNEID.SHARE_MINES.desc()));//10
					
					q.addSelect(Anneid.ANNEID.BLOCKS_MINED);//11
					q.addSelect(DSL
							.rank()
							.over()
							.orderBy(Anneid.ANNEID.BLOCKS_MINED.desc()));//12
					
					
					q.addSelect(Anneid.ANNEID.BOOSTYBACKS_WON);//13
					q.addSelect(DSL
							.rank()
							.over()
							.orderBy(Anneid.ANNEID.BOOSTYBACKS_WON.desc()));//14
					

					q.addSelect(Anneid.ANNEID.AWV_REP);//15
					
					q.addSelect(Anneid.ANNEID.AWV_REP_NEG);//16

					q.addSelect(Anneid.ANNEID.AWV_ROLE);//17
					
					return q.fetch();
					
				});

		// Counts all latest rows, so it is the number of ranked users even when only one nid is
		// reported.
		int rank_total_users = result.size();
		for (Record record : result) {

			JsonObject jObj = new JsonObject();
			
			// Every row is fetched from the database and the nid filter is applied here, which
			// keeps the ranks global.
			Long rowNid = (Long) record.getValue(0);
			
			// a null nid lists every user
			if (nid != null && !rowNid.equals(nid)) {
				continue;
			}
			jObj.addProperty("rank_total_users",rank_total_users);
			
			jObj.addProperty("nid", Convert.toUnsignedLong(rowNid));

			
			// Each cast unboxes the column value, so a null in a counter column would throw
			// NullPointerException.
			jObj.addProperty("did_annex", (int) record.getValue(1));
			jObj.addProperty("rank_did_annex",(int) record.getValue(2));
			
			
			jObj.addProperty("relons_sponsored", (int) record.getValue(3));
			jObj.addProperty("rank_relons_sponsored",(int) record.getValue(4));
			
			jObj.addProperty("sponsored_neurons", (int) record.getValue(5));
			jObj.addProperty("rank_sponsored_neurons",(int) record.getValue(6));
			
			jObj.addProperty("got_annexed", (int) record.getValue(7));
			jObj.addProperty("rank_got_annexed",(int) record.getValue(8));
			
			jObj.addProperty("share_mines", (int) record.getValue(9));
			jObj.addProperty("rank_share_mines",(int) record.getValue(10));
			
			jObj.addProperty("blocks_mined", (int) record.getValue(11));
			jObj.addProperty("rank_blocks_mined",(int) record.getValue(12));
			
			
			// boostybacks_won is the only value read as long; its rank is still read as int.
			jObj.addProperty("boostybacks_won", (long) record.getValue(13));
			jObj.addProperty("rank_boostybacks_won",(int) record.getValue(14));
			
			// Latest rows written through insertANNEID get 0, "p" and 0 for the AWV columns when
			// unset, so these unboxings do not meet null for those rows.
			jObj.addProperty("awv_rep_pos", (int) record.getValue(15));

			jObj.addProperty("awv_rep_neg", (int) record.getValue(16));
			
			jObj.addProperty("awv_role", (String) record.getValue(17));
			
			// Adds one extra query per reported row, so reporting every user costs one query per
			// user.
			Long swap_volume = getSwapVolume(rowNid);
			jObj.addProperty("swap_volume", swap_volume);
			
			
			jArr.add(jObj);
		}
		
		jsonResp.add("result", jArr);
		jsonResp.add("status", new JsonPrimitive("good"));
		// results is the constant 1, not the array size.
		jsonResp.addProperty("results",1);
		
		// bDOEXTRAS is a Boolean, so passing null throws on unboxing. The set holds just the
		// requested nid, and the relon records fetched for it are added under extra_relons.
		if (bDOEXTRAS) {
			Set<Long> nids = new HashSet<>();
			nids.add(nid);
			Collection<NarrRecord> DbRecords = NeuronHelper.getMinWithImg(nids);
			jsonResp.add("extra_relons", JsonHelper.processRelons(DbRecords));
			
		}
		
		return jsonResp;
	}

	/**
	 * Sums the to_s text of NARR rows sent from NID_ANNE_DEV_FUND with type 7 and reln equal to
	 * the nid, parsing each as a long: to_s values "150" and "250" give 400. No matching rows give
	 * 0, and a to_s that is not a decimal long throws NumberFormatException.
	 */
	public static Long getSwapVolume(Long nid) {
		
		Collection<NarrRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx -> {

			SelectConditionStep<NarrRecord> request =
					ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(Consts.NID_ANNE_DEV_FUND))
					.and(Narr.NARR.TYPE.eq((byte)7))
					.and(Narr.NARR.RELN.eq(nid));

			return request.fetch();
		});

		if (dbRecords.size() == 0) {
			return (long) 0;
		}
		
		Long sum = 0L;
		for (NarrRecord nr : dbRecords) {
			// The sum is a boxed Long updated in long arithmetic, so an overflowing total wraps
			// without an error.
			sum += Long.parseLong(nr.getToS());
		}
		
		return sum;
	}

	/**
	 * Adds one to relons_sponsored for the nid, taking the height from ANNE.getHeight() rather
	 * than a parameter. A nid with no cached record gets a new row with the counter at 1. This
	 * method writes no historic snapshot before moving the height.
	 */
	public static void incrimentRelonsSponsored(DSLContext ctx, Long anneid) {

		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setRelonsSponsored(1);
			int height = ANNE.getHeight();
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		int height = ANNE.getHeight();
		// The cached record is changed before the database write, so the cache already holds the
		// new count if the update fails.
		int relons_sponsored = air.getRelonsSponsored()+1;
		air.setRelonsSponsored(relons_sponsored);
		try {
			// The height column is written only when the chain has moved past the stored height.
			// Stored 100 and current 105 write the count and 105, while current 100 writes the
			// count alone.
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relons_sponsored)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relons_sponsored)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			// On DataAccessException the cached record is treated as out of date: it is reloaded
			// with getANNEID_forceNew and the height comparison is redone against the reloaded
			// height. The retry is not wrapped, so a second failure propagates to the caller.
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relons_sponsored)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relons_sponsored)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		}
		// After a retry, air names the reloaded record, so that is the object whose height is set.
		air.setHeight(height);
	}

	/**
	 * Copies the record as a row with latest false at the record's own height, a snapshot taken
	 * before the latest row moves to a new height. It must run before the caller changes the
	 * record, since it writes whatever the record holds. A height of -1 is refused with a debug
	 * print, and onConflictDoNothing turns a clash with an existing row into a silent no-op.
	 */
	public static void insertHistoricFromExisting(DSLContext ctx, AnneidRecord air) {
		
		if (air.getHeight() == -1) {
			CDEBUG.printf(CDEBUG.RED, "who is doing this?");
			return;
		}
		
		ctx.insertInto(Anneid.ANNEID, 
				Anneid.ANNEID.NID,
				Anneid.ANNEID.ANDY_ACTIONS, 
				Anneid.ANNEID.RELONS_SPONSORED, 
				Anneid.ANNEID.HANAIS, 
				Anneid.ANNEID.SPONSORED_NEURONS, 
				Anneid.ANNEID.DID_ANNEX, 
				Anneid.ANNEID.GOT_ANNEXED, 
				Anneid.ANNEID.BLOCKS_MINED, 
				Anneid.ANNEID.SHARE_MINES, 
				Anneid.ANNEID.BOOSTYBACKS_WON, 
				
				Anneid.ANNEID.LATEST,
				Anneid.ANNEID.HEIGHT,
				
				Anneid.ANNEID.AWV_REP,
				Anneid.ANNEID.AWV_ROLE,
				Anneid.ANNEID.AWV_REP_NEG
				
				
				)
		.values(
				air.getNid(),
				air.getAndyActions(), 
				air.getRelonsSponsored(), 
				air.getHanais(), 
				air.getSponsoredNeurons(), 
				air.getDidAnnex(), 
				air.getGotAnnexed(), 
				air.getBlocksMined(), 
				air.getShareMines(), 
				air.getBoostybacksWon(), 
				
				false,
				air.getHeight(),
				
				air.getAwvRep(),
				air.getAwvRole(),
				air.getAwvRepNeg()
		
				)
		.onConflictDoNothing()
		.execute();

	}

	
	

	/**
	 * Sets the AWV role of the nid's latest row to "j" at the given height. A nid with no cached
	 * record gets a new latest row with that role. npab.AL1Log logs the call first.
	 */
	public static void makeJustice(DSLContext ctx, Long anneid, int height) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		npab.AL1Log("make justice "+anneid);
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setAwvRole("j");
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		
		// Unlike the mining counters, this snapshot is taken whether or not the blockchain
		// processor is live. It runs before setAwvRole so the historic row keeps the old role.
		if (height > air.getHeight()) {
			insertHistoricFromExisting(ctx, air);
		}
		air.setAwvRole("j");
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_ROLE, "j")
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_ROLE, "j")
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_ROLE, "j")
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_ROLE, "j")
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		}
		air.setHeight(height);
	
	}

	/**
	 * Sets the AWV role back to "p", the same role insertANNEID uses when none is set. A nid with
	 * no cached record still gets a row inserted, holding "p".
	 */
	public static void removeJustice(DSLContext ctx, Long anneid, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			//we cant remove it if it isn't there
			air = newDefaultANNEID(anneid);
			air.setAwvRole("p");
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		// The snapshot is taken first so the historic row at the old height still shows the role
		// being removed.
		if (height > air.getHeight()) {
			insertHistoricFromExisting(ctx, air);
		}
		air.setAwvRole("p");
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.HEIGHT, height)
				.set(Anneid.ANNEID.AWV_ROLE, "p")
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_ROLE, "p")
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.HEIGHT, height)
				.set(Anneid.ANNEID.AWV_ROLE, "p")
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_ROLE, "p")
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		}
		air.setHeight(height);
	
	}

	/**
	 * Adds one to awv_rep at the given height, after snapshotting the old row when the height
	 * advances. The count is computed from the cached record (cached 4 writes 5), and a nid with
	 * no record starts at 1.
	 */
	public static void incrimentAWVRep(DSLContext ctx, Long anneid, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setAwvRep(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		if (height > air.getHeight()) {
			insertHistoricFromExisting(ctx, air);
		}
		int awv_rep = air.getAwvRep()+1;
		air.setAwvRep(awv_rep);
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP, awv_rep)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();

			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP, awv_rep)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP, awv_rep)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP, awv_rep)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		}
		air.setHeight(height);
	
		
	}
	
	/**
	 * Same as incrimentAWVRep but for awv_rep_neg; the local named awv_rep holds the negative
	 * count.
	 */
	public static void incrimentAWVRepNeg(DSLContext ctx, Long anneid, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setAwvRepNeg(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		if (height > air.getHeight()) {
			insertHistoricFromExisting(ctx, air);
		}
		int awv_rep = air.getAwvRepNeg()+1;
		air.setAwvRepNeg(awv_rep);
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP_NEG, awv_rep)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();

			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP_NEG, awv_rep)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP_NEG, awv_rep)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.AWV_REP_NEG, awv_rep)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		}
		air.setHeight(height);
	
		
	}

	/**
	 * Counts one annex by this nid: did_annex and sponsored_neurons both rise by one in the same
	 * update, so cached 3 and 10 become 4 and 11. The historic snapshot is taken only while
	 * ANNE.getBlockchainProcessor().isLive() is true. Otherwise the latest row moves to the new
	 * height with no copy of the old one.
	 */
	public static void incrimentDidANNEX(DSLContext ctx, Long anneid, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setDidAnnex(1);
			air.setSponsoredNeurons(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		int didAnnex = air.getDidAnnex()+1;
		int sponsored_neurons = air.getSponsoredNeurons()+1;
		air.setDidAnnex(didAnnex);
		air.setSponsoredNeurons(sponsored_neurons);
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		}
		air.setHeight(height);
	
		
	}

	/**
	 * Counts one time this nid was annexed, with the same snapshot rule and retry path as
	 * incrimentDidANNEX.
	 */
	public static void incrimentGotANNEXED(DSLContext ctx, Long anneid, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setGotAnnexed(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		int gotAnnexed = air.getGotAnnexed()+1;
		
		air.setGotAnnexed(gotAnnexed);
		
		try {
		if (height > air.getHeight()) {
			ctx.update(Anneid.ANNEID)
			.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
			.set(Anneid.ANNEID.HEIGHT, height)
			.where(Anneid.ANNEID.NID.eq(anneid)
					.and(Anneid.ANNEID.LATEST.eq(true)))
			.execute();
		} else {
			ctx.update(Anneid.ANNEID)
			.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
			.where(Anneid.ANNEID.NID.eq(anneid)
					.and(Anneid.ANNEID.LATEST.eq(true)))
			.execute();
		}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
				.where(Anneid.ANNEID.NID.eq(anneid)
						.and(Anneid.ANNEID.LATEST.eq(true)))
				.execute();
			}
		}
		air.setHeight(height);
	
	
	}
	
	
	
	/**
	 * Adds hanais_delta to both hanais and sponsored_neurons, and sponsored_relons_delta to
	 * relons_sponsored, all in one update. Hanais 3, neurons 10 and relons 2 with deltas 2 and 1
	 * become 5, 12 and 3. A new nid starts with the deltas as its counts.
	 */
	public static void incrimentBatchAll(DSLContext ctx, Long anneid, int hanais_delta, int sponsored_relons_delta, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setHanais(hanais_delta);
			air.setSponsoredNeurons(hanais_delta);
			air.setRelonsSponsored(sponsored_relons_delta);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		int hanais = air.getHanais()+hanais_delta;
		int sponsoredNeurons = air.getSponsoredNeurons()+hanais_delta;
		int relonsSponsored = air.getRelonsSponsored()+sponsored_relons_delta;
		
		air.setHanais(hanais);
		air.setSponsoredNeurons(sponsoredNeurons);
		air.setRelonsSponsored(relonsSponsored);
		
		try {
			// This update also requires the row's height to equal the cached height, and the other
			// branch requires it to equal the new height. If the database row is at a different
			// height, zero rows change and no exception is raised, so only a DataAccessException
			// leads to the reload below.
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.HANAIS, hanais)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsoredNeurons)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relonsSponsored)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.HANAIS, hanais)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsoredNeurons)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relonsSponsored)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true))
				.and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			// After reloading, the where clause uses the reloaded height, so the retry matches the
			// row as it stands in the database.
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.HANAIS, hanais)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsoredNeurons)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relonsSponsored)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.HANAIS, hanais)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsoredNeurons)
				.set(Anneid.ANNEID.RELONS_SPONSORED, relonsSponsored)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		air.setHeight(height);
	}


	/**
	 * Sets the nid and zeroes the nine counters. Latest, height and the AWV fields stay unset, so
	 * each caller sets height and latest before insertANNEID, which supplies the AWV defaults.
	 */
	public static AnneidRecord newDefaultANNEID(Long anneid) {
		AnneidRecord air = new AnneidRecord();
		air.setNid(anneid);
		air.setAndyActions(0);
		air.setBlocksMined(0);
		air.setBoostybacksWon(0L);
		air.setDidAnnex(0);
		air.setGotAnnexed(0);
		air.setHanais(0);
		air.setSponsoredNeurons(0); 
		air.setRelonsSponsored(0);
		air.setShareMines(0);
		return air;
	}

	/**
	 * Adds one andy action and returns the new total: 1 for a new nid or a stored null, otherwise
	 * the stored count plus one, so 6 becomes 7. The height-guarded where clauses behave as in
	 * incrimentBatchAll.
	 */
	public static int incrimentAndyActions(DSLContext ctx, Long anneid, int height) {

		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setAndyActions(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return 1;
		}
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		// The stored count can be null here, so it is held as an Integer and checked before
		// incrementing.
		Integer andy_actions = air.getAndyActions();
		if (andy_actions == null) {
			andy_actions = 1;
		} else {
			andy_actions++;
		}
		air.setAndyActions(andy_actions);
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true))
				.and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		air.setHeight(height);
		
		return andy_actions;
	}
	
	/**
	 * Adds aas andy actions at once: stored 7 with aas 3 writes and returns 10, and a stored null
	 * becomes aas. On the creation path the new row holds aas and the method returns 1.
	 */
	public static int incrimentAndyActionsBatch(DSLContext ctx, Long anneid, int aas, int height) {

		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setAndyActions(aas);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return 1;
		}
		
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		Integer andy_actions = air.getAndyActions();
		if (andy_actions == null) {
			andy_actions = aas;
		} else {
			andy_actions+=aas;
		}
		air.setAndyActions(andy_actions);
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true))
				.and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.ANDY_ACTIONS, andy_actions)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		
		air.setHeight(height);
		
		return andy_actions;
	}

	/**
	 * Adds one to sponsored_neurons, snapshotting first only while the processor is live. Cached
	 * 10 at height 100 and a call at 105 write 11 and 105.
	 */
	public static void incrimentSponsoredNeurons(DSLContext ctx, Long anneid, int height) {

		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setSponsoredNeurons(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}

		int sponsored_neurons = air.getSponsoredNeurons()+1;
		air.setSponsoredNeurons(sponsored_neurons);
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sponsored_neurons)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		
		air.setHeight(height);
	}

	/**
	 * Credits one block's miners inside a single database context, so all the counter writes for
	 * the block share it.
	 */
	public static void incrimentMiningVars(Block block, int height) {
		Db.useDSLContext(ctx -> {
			// the generator gets a block mined, each share miner in turn a share mine
			Long bmNid = block.getGeneratorId();
			incrimentBlocksMined(ctx, bmNid, height);

			// The share-miner slots are checked in nested order and stop at the first null. With
			// sm1 and sm2 set and sm3 null, two share mines are counted even if sm4 is set.
			if (block.sm1nid != null) {
				incrimentShareMines(ctx, block.sm1nid, height);
				if (block.sm2nid != null) {
					incrimentShareMines(ctx, block.sm2nid, height);
					if (block.sm3nid != null) {
						incrimentShareMines(ctx, block.sm3nid, height);
						if (block.sm4nid != null) {
							incrimentShareMines(ctx, block.sm4nid, height);
							if (block.sm5nid != null) {
								incrimentShareMines(ctx, block.sm5nid, height);
								if (block.sm6nid != null) {
									incrimentShareMines(ctx, block.sm6nid, height);
									if (block.sm7nid != null) {
										incrimentShareMines(ctx, block.sm7nid, height);
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Adds one to blocks_mined for the block generator at the given height. The count is computed
	 * from the cached record, and a new nid starts at 1. The height-guarded where clauses match as
	 * in incrimentBatchAll.
	 */
	public static void incrimentBlocksMined(DSLContext ctx, Long anneid, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setBlocksMined(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		
		// blocksmined is written to the database only; the cached record's counter is not set
		// here, only its height at the end.
		int blocksmined = air.getBlocksMined()+1;
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocksmined)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocksmined)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocksmined)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocksmined)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		air.setHeight(height);
	}
	
	/**
	 * Overwrites blocks_mined and share_mines with the given values at the current chain height
	 * instead of adding to them. The equality check unboxes the Integer getters, so it compares
	 * values. When both already match, it prints a message and writes nothing, which also skips
	 * the snapshot.
	 */
	public static void heal_manuallySetMinerMeta(DSLContext ctx, Long anneid, int blocks_mined, int share_mines) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		int height = ANNE.getHeight();
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setBlocksMined(blocks_mined);
			air.setShareMines(share_mines);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		//check if an update is actually needed
		if (air.getBlocksMined() == blocks_mined && air.getShareMines() == share_mines) {
			System.out.println("no blocks mined/share mines update needed.");
			return;
		} else {
			System.out.println("updating "+anneid+" to blocks_mined "+blocks_mined+" share_mines: "+share_mines);
		}
		
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocks_mined)
				.set(Anneid.ANNEID.SHARE_MINES, share_mines)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocks_mined)
				.set(Anneid.ANNEID.SHARE_MINES, share_mines)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocks_mined)
				.set(Anneid.ANNEID.SHARE_MINES, share_mines)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BLOCKS_MINED, blocks_mined)
				.set(Anneid.ANNEID.SHARE_MINES, share_mines)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		
		
		air.setHeight(height);
		
	}
	
	
	/**
	 * Overwrites relons_sponsored and sponsored_neurons with absolute values at the current chain
	 * height. It uses the same skip-when-equal check as heal_manuallySetMinerMeta.
	 */
	public static void heal_manuallySetSpFix(DSLContext ctx,  Long anneid, int sp_relons, int sp_neurons) {
		
		// A null or zero nid is rejected with a printed message before any cache or database
		// access. The null test comes first, so longValue is never called on null.
		if (anneid == null || anneid.longValue() == 0L || anneid.equals(0.0f)) {
			System.out.println("WHAT THE HECK????");
			return;
		}
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		int height = ANNE.getHeight();
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setRelonsSponsored(sp_relons);
			air.setSponsoredNeurons(sp_neurons);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		//check if an update is actually needed
		if (air.getRelonsSponsored() == sp_relons && air.getSponsoredNeurons() == sp_neurons) {
			System.out.println("no sp updates ndeeded.");
			return;
		} else {
			System.out.println("updating "+anneid+" to sp_relons "+sp_relons+" sp_neurons: "+sp_neurons);
		}
		
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, sp_relons)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sp_neurons)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, sp_relons)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sp_neurons)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, sp_relons)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sp_neurons)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.RELONS_SPONSORED, sp_relons)
				.set(Anneid.ANNEID.SPONSORED_NEURONS, sp_neurons)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		
		air.setHeight(height);
		
	}
	
	
	/**
	 * Overwrites did_annex and got_annexed with absolute values at the current chain height.
	 * Matching values print a message and change nothing.
	 */
	public static void heal_manuallySetDidAnnexGotAnnex(DSLContext ctx, Long anneid, int didAnnex, int gotAnnexed) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		int height = ANNE.getHeight();
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setDidAnnex(didAnnex);
			air.setGotAnnexed(gotAnnexed);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		//check if an update is actually needed
		if (air.getDidAnnex() == didAnnex && air.getGotAnnexed() == gotAnnexed) {
			System.out.println("no annex updates ndeeded.");
			return;
		} else {
			System.out.println("updating "+anneid+" to didAnnex "+didAnnex+" gotannexed: "+gotAnnexed);
		}
		
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.DID_ANNEX, didAnnex)
				.set(Anneid.ANNEID.GOT_ANNEXED, gotAnnexed)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		
		air.setHeight(height);
		
	}
	
	
	/**
	 * Overwrites boostybacks_won with the given total at the current chain height. The check uses
	 * Long.equals, so values compare by content, and a null argument never counts as equal.
	 */
	public static void heal_manuallyBoostybacks(DSLContext ctx, Long anneid, Long boostybacks) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		int height = ANNE.getHeight();
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setBoostybacksWon(boostybacks);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		
		//check if an update is actually needed
		if (air.getBoostybacksWon().equals(boostybacks)) {
			System.out.println("no update ndeeded.");
			return;
		} else {
			System.out.println("updating "+anneid+" to boostybacks "+boostybacks);
		}
		
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BOOSTYBACKS_WON, boostybacks)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BOOSTYBACKS_WON, boostybacks)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BOOSTYBACKS_WON, boostybacks)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.BOOSTYBACKS_WON, boostybacks)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
				
			}
		}
		
		air.setHeight(height);
		
	}

	/**
	 * Adds one to share_mines for one share miner and is called once per filled slot from
	 * incrimentMiningVars. As in incrimentBlocksMined, the cached counter is left as it was and
	 * only its height is updated.
	 */
	public static void incrimentShareMines(DSLContext ctx, Long anneid, int height) {

		AnneidRecord air = ANNEIDCACHE.getANNEID(anneid, true);
		if (air == null) {
			air = newDefaultANNEID(anneid);
			air.setShareMines(1);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(anneid,air);
			return;
		}
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
		
		int sharesmined = air.getShareMines()+1;
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SHARE_MINES, sharesmined)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
				.execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SHARE_MINES, sharesmined)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+anneid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(anneid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SHARE_MINES, sharesmined)
				.set(Anneid.ANNEID.HEIGHT, height)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)).execute();
			} else {
				ctx.update(Anneid.ANNEID)
				.set(Anneid.ANNEID.SHARE_MINES, sharesmined)
				.where(Anneid.ANNEID.NID.eq(anneid)).and(Anneid.ANNEID.LATEST.eq(true)).and(Anneid.ANNEID.HEIGHT.eq(height))
				.execute();
			}
		}
		
		air.setHeight(height);
	}


	/**
	 * Adds payout_per_winner to boostybacks_won in long arithmetic: 500 already won plus 250
	 * writes 750. A new winner starts with the payout as its total.
	 */
	public static void addBoostiesBack(DSLContext ctx, Long winner_nid, Long payout_per_winner, int height) {
		
		AnneidRecord air = ANNEIDCACHE.getANNEID(winner_nid, true);
		if (air == null) {
			air = newDefaultANNEID(winner_nid);
			air.setBoostybacksWon(payout_per_winner);
			air.setHeight(height);
			air.setLatest(true);
			air = insertANNEID(ctx, air);
			ANNEIDCACHE.addToAIR(winner_nid,air);
			return;
		}
		
		if (ANNE.getBlockchainProcessor().isLive()) {
			if (height > air.getHeight()) {
				insertHistoricFromExisting(ctx, air);
			}
		}
	
		// Computed from the cached total; the cached record's own total is not changed, only its
		// height at the end.
		long bbw = air.getBoostybacksWon()+payout_per_winner;
		
		try {
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
					    .set(Anneid.ANNEID.BOOSTYBACKS_WON, bbw)
					    .set(Anneid.ANNEID.HEIGHT, height)
					    .where(Anneid.ANNEID.NID.eq(winner_nid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
					    .execute();
			} else {
				ctx.update(Anneid.ANNEID)
			    .set(Anneid.ANNEID.BOOSTYBACKS_WON, bbw)
			    .where(Anneid.ANNEID.NID.eq(winner_nid)).and(Anneid.ANNEID.HEIGHT.eq(height)).and(Anneid.ANNEID.LATEST.eq(true)) 
			    .execute();
			}
		} catch (org.jooq.exception.DataAccessException e) {
			System.out.println("Audit CACHE height: "+air.getHeight()+" nid="+winner_nid+" AND height="+height);
			air = ANNEIDCACHE.getANNEID_forceNew(winner_nid);
			if (height > air.getHeight()) {
				ctx.update(Anneid.ANNEID)
					    .set(Anneid.ANNEID.BOOSTYBACKS_WON, bbw)
					    .set(Anneid.ANNEID.HEIGHT, height)
					    .where(Anneid.ANNEID.NID.eq(winner_nid)).and(Anneid.ANNEID.HEIGHT.eq(air.getHeight())).and(Anneid.ANNEID.LATEST.eq(true)) 
					    .execute();
			} else {
				ctx.update(Anneid.ANNEID)
			    .set(Anneid.ANNEID.BOOSTYBACKS_WON, bbw)
			    .where(Anneid.ANNEID.NID.eq(winner_nid)).and(Anneid.ANNEID.HEIGHT.eq(height)).and(Anneid.ANNEID.LATEST.eq(true)) 
			    .execute();
			}
		}
		air.setHeight(height);
	}

	/**
	 * Totals did_annex, relons_sponsored and sponsored_neurons over latest rows. It writes them
	 * into the caller's JSON object under annexes, sponsored_relons and neurons_sponsored. The
	 * sums are int, so they wrap on overflow, and with no rows all three are 0.
	 */
	public static void getShowcaseTotals(JsonObject jObj) {
		
		Db.useDSLContext(ctx -> {

				// anne's own record is left out of the totals
				Collection<AnneidRecord> results = ctx.selectFrom(Anneid.ANNEID)
						.where(Anneid.ANNEID.NID.notEqual(Consts.NID_ANNE))
						.and(Anneid.ANNEID.LATEST.eq(true))
						.fetch();
			
			int annexes = 0;
			int sp_relons = 0;
			int sp_neurons = 0;
			
			for (AnneidRecord a : results) {
				annexes += a.getDidAnnex();
				sp_relons += a.getRelonsSponsored();
				sp_neurons += a.getSponsoredNeurons();
			}
			
			
			
			jObj.addProperty("sponsored_relons", sp_relons);
			jObj.addProperty("neurons_sponsored", sp_neurons);
			jObj.addProperty("annexes", annexes);

		});
		
	}
}
