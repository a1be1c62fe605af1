/*
 * Holds the in-memory view of one ASDF neuron and drives its whole life cycle. loadASDF2Details
 * reads the neuron's outgoing relons into YES and NO maker offers with their takes, the oracle,
 * the trigger reln, the expected-future settings, the expiry block and the latest status, then
 * validates them. validateAndSetDefault2Relons writes an OPEN status and a backlink relon from
 * NID_ASDF keyed by the oracle, which checkForASDFTriggerReroute detects and settleASDF_viaTrigger
 * uses to settle each matching ASDF. Settlement records a result relon, pays players from the ASDF
 * account through InternalPayment, debits that account and marks the ASDF settled; unusable
 * broadcasts go through doRefundAll instead. eventExpire refunds an ASDF that is still OPEN when
 * its expiry trigger fires. Every other method reads fields that loadASDF2Details fills, so each
 * path builds a fresh instance and loads it first.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.Relons;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronDate;
import anne.neurons.PDN;

import brs.Account;
import brs.db.sql.Db;
import brs.services.AccountService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

/**
 * One instance per ASDF neuron id; the constructor stores only the id, and all other fields stay
 * at their defaults until loadASDF2Details runs.
 */
public class ASDF2 {
	
	/**
	 * Neuron id of the ASDF; the same value is used as the Account id whose balance funds every
	 * refund and payout.
	 */
	public Long asdf_nid = null;
	
	/**
	 * Maker offers keyed by the transaction id of their make relon; a take relon's toA holds that
	 * id, which is how takes are attached to their offer.
	 */
	public HashMap<Long, MakeTakePair> asdf_make_no_risk = new HashMap<Long, MakeTakePair>();
	public HashMap<Long, MakeTakePair> asdf_make_yes_risk = new HashMap<Long, MakeTakePair>();
	
	/**
	 * Status from the relon with the greatest height seen by the loader, together with that
	 * height, so the newest status relon wins over older ones.
	 */
	public Long asdf_status_nid = null;
	public int highest_height_event_status = 0;
	
	/**
	 * Oracle neuron whose broadcasts settle this ASDF, and the reln those broadcasts must carry to
	 * act as the trigger.
	 */
	public Long asdf_oracle_nid = null;
	public Long asdf_reln_nid = null;
	
	/**
	 * Expected neuron for the equality mode; when set, no cdx field may be set.
	 */
	public Long asdf_future_to_nid = null;
	
	/**
	 * Comparison operator nid, matched against the NID_OP_* constants during settlement, plus an
	 * optional attribute reln read from the broadcast neuron.
	 */
	public Long asdf_future_to_cdx_nid = null;
	public Long asdf_future_to_attr = null;
	
	/**
	 * Expected value for the numeric mode, kept as the raw relon string and parsed into a float
	 * only during settlement.
	 */
	public String asdf_future_to_cdx_nonanne_val = null;
	/**
	 * Expected date for the date mode, compared after conversion through NeuronDate.getANNE_EPOCH.
	 */
	public Long asdf_future_to_cdx_anne_date = null;
	public Long asdf_future_to_cdx_anne_dateprop = null;
	
	/**
	 * Stays false until loadASDF2Details passes every check; each early return stores its
	 * explanation in invalid_reason.
	 */
	public Boolean bVALID = false;
	public String invalid_reason = null;
	
	/**
	 * Block parsed from the expiry relon's toS, left at 0 when no such relon exists; the relon is
	 * kept because eventExpire uses its transaction id for the refund.
	 */
	public Integer asdf_expire_at_block = 0;
	public NarrRecord asdf_expire_relon = null;
	
	/**
	 * Every outgoing relon of the ASDF neuron, filled first by loadASDF2Details and scanned twice
	 * there.
	 */
	public Collection<NarrRecord> asdf_outs = null;
	
	/**
	 * Mirrors the neuron's freeze byte: true only when that byte equals 1.
	 */
	public Boolean bFROZEN = false;
	
	/**
	 * Loads nothing; callers must run loadASDF2Details before using any other field.
	 */
	public ASDF2 (Long from_nid) {
		asdf_nid = from_nid;
	}
	
	
	/**
	 * Picks the YES or NO offer map by reln, then returns an error string for an unknown offer or
	 * for one flagged as having nothing left, and otherwise passes the amount to that offer's own
	 * isValidToTake. reln_nid must not be null, because equals is called on it directly, and the
	 * maps are empty until loadASDF2Details has run.
	 */
	public String isValidToTake (Long txid_of_make_risk_offer, Long reln_nid, long amountNQT) {
		
		if (reln_nid.equals(Consts2.NID_ASDF_TAKE_YES)) {
			
			MakeTakePair mtp = asdf_make_yes_risk.get(txid_of_make_risk_offer);
			if (mtp == null) {
				return "that make offer doesn't exist";
			}
			
			// The offer-level flag is checked before the amount so an exhausted offer is rejected
			// regardless of amountNQT.
			if (mtp.bHAS_ANNIES_REMAINING == false) {
				return "this take has no more YES risk remaining.";
			}
			
			return mtp.isValidToTake(amountNQT);
		}
		
		if (reln_nid.equals(Consts2.NID_ASDF_TAKE_NO)) {
			
			MakeTakePair mtp = asdf_make_no_risk.get(txid_of_make_risk_offer);
			if (mtp == null) {
				return "that make offer doesn't exist";
			}
			
			if (mtp.bHAS_ANNIES_REMAINING == false) {
				return "this take has no more NO risk remaining.";
			}
			
			return mtp.isValidToTake(amountNQT);
		}
		
		// Reached by any reln other than the two take relns, such as a make reln.
		return "invalid reln_nid " + reln_nid + ". Must be TAKE YES or TAKE NO";
	}
	
	
	public void printASDF () {
	
	}
	
	/**
	 * Loads and validates, and writes nothing when the ASDF is invalid apart from a log line.
	 * Otherwise it records an OPEN status and the oracle backlink relon at the given height, both
	 * tied to hg_dependency_txid.
	 */
	public void validateAndSetDefault2Relons (DSLContext ctx, Long hg_dependency_txid, Long annies, int height) {
		loadASDF2Details(ctx);
	
		if (this.bVALID == false) {

			NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
			npab.AL1Log(asdf_nid + " is INVALID.  Reason:" + this.invalid_reason);
			return;
		}
		
		// The field is set before the insert so the in-memory status matches the row written next.
		asdf_status_nid = ASDF2Helper.NID_ASDF_STATUS_OPEN;

		// The seed contains only the ASDF id and fixed text, so the emulated transaction id for
		// this status row depends on asdf_nid alone.
		String seed_txid2 = "sdf" + Conversions.getUnsignedString(asdf_nid) + "xventstatus";	
		Long txid_emulated2 = Conversions.getSeededLongFromString(seed_txid2);
		
		// Status relon from the ASDF neuron; the loader later keeps whichever status relon has the
		// greatest height, so later statuses replace this one.
		DBHelperInternal.insertMININGNodeRelon(ctx, height, hg_dependency_txid, txid_emulated2, asdf_nid, Byte.valueOf((byte) 3), ASDF2Helper.NID_ASDF_STATUS, Byte.valueOf((byte) 1), asdf_status_nid, null);
		
		// make trigger based on this oracle node (so it can be used by other neurons)
		Long txid_emulated3 = Conversions.getSeededLongFromString(asdf_nid.toString() + "backlink");
		// Backlink relon from NID_ASDF with type 120, the ASDF's trigger reln and the ASDF as
		// target, with the oracle id passed last. The trigger queries look for exactly these rows:
		// from NID_ASDF, type 120, the reln, and SYS_REF_TXID equal to the oracle id.
		DBHelperInternal.insertMININGNodeRelon_withAnnies(ctx, height, hg_dependency_txid, txid_emulated3, Consts.NID_ASDF, Byte.valueOf((byte) 120), asdf_reln_nid, Byte.valueOf((byte) 1), asdf_nid, null, asdf_oracle_nid);
		
	}
	
	/**
	 * Makes two passes over the outgoing relons, then runs a validation chain in which the first
	 * failed check sets invalid_reason and returns with bVALID false. bVALID becomes true only
	 * when the chain reaches its last line.
	 */
	public void loadASDF2Details(DSLContext ctx) {
		
		// Loaded before the neuron check, so asdf_outs is filled even when the neuron turns out to
		// be unknown.
		asdf_outs = DBHelper.getAllOuts(asdf_nid);
		
		NeuronsRecord nr = DBHelper.getNeuron(asdf_nid);
		if (nr == null) {
			invalid_reason = "asdf nid unknown";
			this.bVALID = false;
			return;
		}
		if (nr.getFreeze().byteValue() == 1) {
			bFROZEN = true;
		} else {
			bFROZEN = false;
		}

		// First pass collects only type 7 make relons, so every offer exists before the second
		// pass attaches takes, whatever order the collection returns.
		for (NarrRecord r : asdf_outs) {
			Long reln = r.getReln();
			byte type = r.getType();
			
			if (type == 7) {
				
				if (reln.equals(Consts2.NID_ASDF_MAKE_YES)) {
					MakeTakePair maketakepair = new MakeTakePair(r);
					asdf_make_yes_risk.put(r.getTransactionId(), maketakepair);
					continue;
				}
				if (reln.equals(Consts2.NID_ASDF_MAKE_NO)) {
					MakeTakePair maketakepair = new MakeTakePair(r);
					asdf_make_no_risk.put(r.getTransactionId(), maketakepair);
					continue;
				}
			}
			
		}
	
		// Second pass attaches type 7 take relons to the offer whose make transaction id equals
		// the take's toA, and reads type 3 configuration relons; all other types are ignored.
		for (NarrRecord r : asdf_outs) {
			Long reln = r.getReln();
			byte type = r.getType();

			if (type == 7) {
			
				if (reln.equals(Consts2.NID_ASDF_TAKE_YES)) {
					MakeTakePair maketakepair = asdf_make_yes_risk.get(r.getToA());
					maketakepair.addTake(r);
					continue;
				}
	
				if (reln.equals(Consts2.NID_ASDF_TAKE_NO)) {
					MakeTakePair maketakepair = asdf_make_no_risk.get(r.getToA());
					maketakepair.addTake(r);
					continue;
				}
				
				continue;
			}
			
			// For each configuration reln except status, a later relon in the collection
			// overwrites an earlier one, so with duplicates the last one iterated wins.
			if (type == 3) {
				
				if (reln.longValue() == ASDF2Helper.NID_ASDF_ORACLE.longValue()) {
					asdf_oracle_nid = r.getToA();
					continue;
				}
				
				if (reln.longValue() == ASDF2Helper.NID_ASDF_RELN.longValue()) {
					asdf_reln_nid = r.getToA();
					continue;
				}
				
				if (reln.longValue() == ASDF2Helper.NID_ASDF_FUTURE_TO.longValue()) {
					asdf_future_to_nid = r.getToA();
					continue;
				}
				
				if (reln.longValue() == ASDF2Helper.NID_ASDF_FUTURE_TO_CDX.longValue()) {
					asdf_future_to_cdx_nid = r.getToA();
					continue;
				}
				
				if (reln.longValue() == ASDF2Helper.NID_ASDF_FUTURE_TO_CDX_NONANNE_VAL.longValue()) {
					asdf_future_to_cdx_nonanne_val = r.getToS();
					continue;
				}
				
				if (reln.longValue() == ASDF2Helper.NID_ASDF_FUTURE_TO_CDX_ANNE_DATE.longValue()) {
					asdf_future_to_cdx_anne_date = r.getToA();
					continue;
				}
				
				if (reln.longValue() == ASDF2Helper.NID_ASDF_FUTURE_TO_NID_ATTR.longValue()) {
					asdf_future_to_attr = r.getToA();
					continue;
				}

				// A non-numeric toS such as "12abc" ends loading at once, so relons that come
				// after it in the collection are never read.
				if (reln.longValue() == ASDF2Helper.NID_ASDF_EXPIRE_AT_BLOCK.longValue()) {
					asdf_expire_relon = r;
					try {
						asdf_expire_at_block = Integer.parseInt(r.getToS());
					} catch (NumberFormatException e) {
						invalid_reason = "expire at block is not a number";
						this.bVALID = false;
						return;
					}
					continue;
				}

		
				if (reln.longValue() == ASDF2Helper.NID_ASDF_STATUS.longValue()) {
					// Strictly greater, so between two status relons at the same height the first
					// one iterated is kept.
					if (r.getHeight().intValue() > this.highest_height_event_status) {
						this.highest_height_event_status = r.getHeight().intValue();
						asdf_status_nid = r.getToA();
					}
					continue;
				}
			
				continue;
			}
		
		}

		// Checks run in a fixed order: oracle set and known, reln set and known and not reserved,
		// then the future-value mode.
		if (asdf_oracle_nid == null) {
			bVALID = false;
			invalid_reason = "oracle nid not set";
			return;
		}

		
		NeuronsRecord orcn = DBHelper.getNeuron(asdf_oracle_nid);
		if (orcn == null) {
			invalid_reason = "oracle nid unknown";
			this.bVALID = false;
			return;
		}
		
		if (asdf_reln_nid == null) {
			invalid_reason = "reln not set";
			this.bVALID = false;
			return;
		}
		
		NeuronsRecord rn = DBHelper.getNeuron(asdf_reln_nid);
		if (rn == null) {
			invalid_reason = "asdf reln nid unknown";
			this.bVALID = false;
			return;
		}
	
		// A reserved reln is refused as the trigger, even when it names a known neuron.
		if (SpecialPropHandler.isReservedReln(asdf_reln_nid) == true) {
			invalid_reason = "ASDF is attempting to use a reserved reln as its trigger.";
			this.bVALID = false;
			return;
		}
		
		// Equality mode: an expected neuron rules out every cdx field, and that neuron must exist.
		if (asdf_future_to_nid != null) {
			
			if (asdf_future_to_cdx_nid != null) {
				invalid_reason = "asdf_future_to_nid is set, but so is asdf_future_to_cdx_nid, No condition checks against a nid!";
				this.bVALID = false;
				return;
			}
	
			if (asdf_future_to_cdx_nonanne_val != null) {
				invalid_reason = "asdf_future_to_nid is set, but so is asdf_future_to_cdx_nonanne_val";
				this.bVALID = false;
				return;
			}
		
			if (asdf_future_to_cdx_anne_date != null) {
				invalid_reason = "asdf_future_to_nid is set, but so is asdf_future_to_cdx_anne_date";
				this.bVALID = false;
				return;
			}

			NeuronsRecord ftn = DBHelper.getNeuron(asdf_future_to_nid);
			if (ftn == null) {
				this.bVALID = false;
				invalid_reason = "future to nid is unknown";
				return;
			}
			
		} else {
			
			if (asdf_future_to_nid == null) {
				
				// Comparison mode needs an operator and either a non-empty numeric value or a
				// date. An empty numeric string counts as missing here, and when both are present,
				// settlement uses the numeric value.
				if (asdf_future_to_cdx_nid == null) {
					this.bVALID = false;
					invalid_reason = "future to and to cdx can't both be null";
					return;
				}
				
				if ((asdf_future_to_cdx_nonanne_val == null || asdf_future_to_cdx_nonanne_val.length() == 0) && (asdf_future_to_cdx_anne_date == null) ) {
					this.bVALID = false;
					invalid_reason = "if future to cdx is set, either cdx nonanne or cdx anne val must be set!";
					return;
				}
			}
		}

		this.bVALID = true;
	}
	
	
	/**
	 * Runs when the expiry trigger fires. An invalid ASDF is only logged; an OPEN one is refunded,
	 * marked EXPIRED and loses its height trigger; any other status only loses the trigger, so a
	 * settled or refunded ASDF pays nothing twice.
	 */
	public static void eventExpire (DSLContext ctx, Long asdf_to_expire) {
		
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("Event Expire " + asdf_to_expire);
		 
		ASDF2 asdfOBJ = new ASDF2(asdf_to_expire);
		
		asdfOBJ.loadASDF2Details(ctx);

		if (asdfOBJ.bVALID == false) {
			
			if (ANNE.getBlockchainProcessor().isLive() == true) {
				npab.AL1Log("(eventExpire) invalidASDF " + asdf_to_expire);
			}
			return;
		}

		if (asdfOBJ.asdf_status_nid.longValue() == ASDF2Helper.NID_ASDF_STATUS_OPEN.longValue()) {
			// The expiry relon's transaction id serves as the reference for the refund payments
			// and the notes sent to players.
			asdfOBJ.refundASDF(asdfOBJ.asdf_expire_relon.getTransactionId(), asdfOBJ.asdf_oracle_nid);
			asdfOBJ.makeNewEventStatus(ctx, ASDF2Helper.NID_ASDF_STATUS_EXPIRED);
			asdfOBJ.removeASDFExpireTrigger(ctx);
			return;

		} else {
			asdfOBJ.removeASDFExpireTrigger(ctx);
			npab.AL1Log("(eventExpire) dead/invalid EXPIRE trigger.  Do nothing.");
			return;
		}
	}
	
	
	
	/**
	 * Reports whether at least one backlink exists for this oracle and reln, so a broadcast can be
	 * sent to ASDF settlement. Unlike the overload below, it opens its own context through
	 * Db.useDSLContext and queries the NARR table.
	 */
	public static Boolean checkForASDFTriggerReroute_SOLO (long oracle_nid_as_sys_ref_txid, long reln) {

		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		
		Collection<NarrRecord> dbRelonRecords = Db.useDSLContext(ctx -> {
			
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
			    .where(Narr.NARR.FROM_NID.eq(Consts.NID_ASDF))
			    .and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 120)))	    
			    .and(Narr.NARR.RELN.eq(reln))
			    .and(Narr.NARR.SYS_REF_TXID.eq(oracle_nid_as_sys_ref_txid));		//RELN EVENT-TYPE FROM ORACLE
			
			return request.fetch();
		});
		
		// Both a null result and an empty result mean no ASDF listens for this broadcast.
		if ((dbRelonRecords == null) || (dbRelonRecords.size() == 0)) {
			return false;
		}
		
		// The log line is written only while the blockchain processor reports isLive.
		if (ANNE.getBlockchainProcessor().isLive() == true) {
			npab.AL1Log("(checkForASDFTriggerReroute) TRUE, reroute this txid:" + oracle_nid_as_sys_ref_txid + " reln:" + reln);
		}
		
		return true;
	}
	

	/**
	 * Same query and result as checkForASDFTriggerReroute_SOLO, but it runs on the context the
	 * caller passes in instead of opening one.
	 */
	public static Boolean checkForASDFTriggerReroute(DSLContext ctx, long oracle_nid_as_sys_ref_txid, long reln) {

		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
			
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	   		    .where(Narr.NARR.FROM_NID.eq(Consts.NID_ASDF))
			    .and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 120)))	    
			    .and(Narr.NARR.RELN.eq(reln))
			    .and(Narr.NARR.SYS_REF_TXID.eq(oracle_nid_as_sys_ref_txid));		//RELN EVENT-TYPE FROM ORACLE
			
			Collection<NarrRecord> dbRelonRecords = request.fetch();
			
			if ((dbRelonRecords == null) || (dbRelonRecords.size() == 0)) {
				return false;
			}
		
		
			if (ANNE.getBlockchainProcessor().isLive() == true) {
				npab.AL1Log("(checkForASDFTriggerReroute) TRUE, reroute this txid:" + oracle_nid_as_sys_ref_txid + " reln:" + reln);
			}
		
		return true;
	}
	
	
	// ask ASDF to settle itself.
	// there may be more than asdf to settle for this pub.   MUST LOOP!!!
	public static void settleASDF_viaTrigger (DSLContext ctx, long txid, byte type, long oracle_from_nid, long asdf_trigger_reln, byte to_type, Long to_a, String to_s, int height) {
		
		// Settles every ASDF whose backlink matches this oracle and trigger reln. txid is the
		// broadcast transaction, and to_a or to_s is the broadcast value. For each distinct ASDF
		// it loads and validates, decides whether YES wins or refunds everything, writes the
		// result, pays out, debits the account, notifies players, marks it settled and removes its
		// triggers.
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("<<<< settleASDF_viaTrigger >>>>>");
			
			// Same filter as the reroute checks, but read from the RELONS table through the
			// caller's context.
			SelectConditionStep <RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
			    .where(Relons.RELONS.FROM_NID.eq(Consts.NID_ASDF))
			    .and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))	    
			    .and(Relons.RELONS.RELN.eq(asdf_trigger_reln))		
			    .and(Relons.RELONS.SYS_REF_TXID.eq(oracle_from_nid));		//RELN EVENT-TYPE FROM ORACLE
			
			Collection<RelonsRecord> dbRelonRecords = request.fetch();
						
			// Several backlink rows can name the same ASDF; the list keeps each ASDF to one
			// settlement in this call.
			List<Long> asdfs = new ArrayList<Long>();

			npab.AL1Log("results from txid:" + txid + " trigger pull " + dbRelonRecords.size() + " (oracle:" + oracle_from_nid + ")");
			
			for (RelonsRecord r : dbRelonRecords) {
				
				// The backlink's toA is the ASDF neuron, as written by
				// validateAndSetDefault2Relons.
				long asdf_nid = r.getToA();
				
				if (asdfs.contains(asdf_nid)) { continue; };

				asdfs.add(asdf_nid);
					
					npab.AL1Log("(settleASDF_viaTrigger) get the asdf nid:" + asdf_nid);
								
					ASDF2 asdfOBJ = new ASDF2(asdf_nid);
					
					npab.AL1Log("(settleASDF_viaTrigger) loadASDF2Details");
					asdfOBJ.loadASDF2Details(ctx);
					
					// Invalid ASDFs are skipped without a refund and without touching their
					// triggers.
					if (asdfOBJ.bVALID == false) {
						npab.AL1Log("invalidASDF txid:" + r.getTransactionId() + " asdf_nid:" + asdf_nid);
						continue;
					}
	
					npab.AL1Log("(settleASDF_viaTrigger) ascertain winner");
				
					
					// Holds the outcome; it stays false whenever no comparison below sets it to
					// true.
					Boolean bYES_WIN = false;
					
					// Equality mode: the observed neuron is either to_a itself or, when an
					// attribute is set, the toA of the relon on to_a carrying that attribute. For
					// example, with expected 500 and a broadcast whose observed neuron is 500, YES
					// wins; any other neuron makes NO win.
					if (asdfOBJ.asdf_future_to_nid != null) {
						
						// future_to_nid IS SET
						Long observed_to_a = null;
						
						// future_to_attr is optional
						if (asdfOBJ.asdf_future_to_attr != null) {
							
							if (to_a == null) {
								
								if (ANNE.getBlockchainProcessor().isLive() == true) {
									npab.AL1Log("(ASDF) REFUND ALL: asdf_future_to_attr set but TO broadcast is not a neuron.");
								}
								asdfOBJ.doRefundAll(txid);
								continue;
							}
							
							// Looks up the attribute relon on the broadcast neuron; without one
							// there is nothing to compare, so everything is refunded.
							NarrRecord futureAttrRel = DBHelper.getAnyRel(to_a, asdfOBJ.asdf_future_to_attr);
							
							if (futureAttrRel == null) {
								if (ANNE.getBlockchainProcessor().isLive() == true) {
									npab.AL1Log("(ASDF) REFUND ALL: asdf_future_to_attr not on the broadcast neuron");
								}
								asdfOBJ.doRefundAll(txid);
								continue;
							}
							
							observed_to_a = futureAttrRel.getToA();
							
						// no attr given
						} else {
							observed_to_a = to_a;
						}
						
						if (observed_to_a == null) {
							if (ANNE.getBlockchainProcessor().isLive() == true) {
								npab.AL1Log("(ASDF) REFUND ALL: asdf " + asdfOBJ.asdf_nid + " - no observed value for future to nid");
							}
							asdfOBJ.doRefundAll(txid);
							continue;
						}
						
						// Compared by longValue, because two Long objects with equal values are
						// not always the same object.
						if (asdfOBJ.asdf_future_to_nid.longValue() == observed_to_a.longValue()) {	
							bYES_WIN = true;
						} else {
							bYES_WIN = false;
						}
						
						
					} else {
						
						//  future_to_nid is NOT set (use something else)
						
						if (asdfOBJ.asdf_future_to_cdx_nid == null) {
							
							if (ANNE.getBlockchainProcessor().isLive() == true) {
								npab.AL1Log("(ASDF) INVALID asdf " + asdfOBJ.asdf_nid + " - missing future to cdx");
							}
							 
							asdfOBJ.doRefundAll(txid);
							continue;
							
						}
							
						// Repeats the loader's rule that comparison mode needs a numeric value or
						// a date; otherwise everything is refunded.
						if ((asdfOBJ.asdf_future_to_cdx_nonanne_val != null) || (asdfOBJ.asdf_future_to_cdx_anne_date != null)) {
							
							// good
							
						} else {
							
							if (ANNE.getBlockchainProcessor().isLive() == true) {
								npab.AL1Log("(ASDF) INVALID asdf " + asdfOBJ.asdf_nid + " -  missing future cdx nonanne val or cdx anne data relons");
							}
							
							asdfOBJ.doRefundAll(txid);
							continue;
						}
						
						// The operator must pass PDN.isValidPDNQuery and yield an operator string;
						// failing either check refunds everything.
						if (PDN.isValidPDNQuery (asdfOBJ.asdf_future_to_cdx_nid) == false) {
	
							if (ANNE.getBlockchainProcessor().isLive() == true) {
								npab.AL1Log("(ASDF) INVALID asdf " + asdfOBJ.asdf_nid + " - IVNALID OP");
							}
							
							asdfOBJ.doRefundAll(txid);
							continue;
						}
						
						String opstr = PDN.getValidOpString(asdfOBJ.asdf_future_to_cdx_nid);
					
						if (opstr == null) {

							if (ANNE.getBlockchainProcessor().isLive() == true) {
								npab.AL1Log("(ASDF) INVALID asdf " + asdfOBJ.asdf_nid + " - IVNALID OP STRING");
							}
							
							asdfOBJ.doRefundAll(txid);
							continue;
						}
						
						// cdx_nonanne_val IS SET
						if (asdfOBJ.asdf_future_to_cdx_nonanne_val != null) {
							
							Float observedVal = null;
							// Expected value parsed once up front; text that is not a number
							// refunds everything before any observed value is read.
							Float futureToVal = parseFloatOrNull(asdfOBJ.asdf_future_to_cdx_nonanne_val);
							
							if (futureToVal == null) {
								if (ANNE.getBlockchainProcessor().isLive() == true) {
									npab.AL1Log("(ASDF) REFUND ALL: asdf " + asdfOBJ.asdf_nid + " - future to cdx nonanne val is not a number");
								}
								
								asdfOBJ.doRefundAll(txid);
								continue;
							}
							
							if (asdfOBJ.asdf_future_to_attr != null) {
							
								if (to_a == null) {
									
									if (ANNE.getBlockchainProcessor().isLive() == true) {
										npab.AL1Log("(ASDF) REFUND ALL: asdf " + asdfOBJ.asdf_nid + " - asdf_future_to_attr set but TO broadcast is not a neuron.");
									}
									
									asdfOBJ.doRefundAll(txid);
									continue;
								}
								
								NarrRecord futureAttrRel = DBHelper.getAnyRel(to_a, asdfOBJ.asdf_future_to_attr);
								
								if (futureAttrRel == null) {
									if (ANNE.getBlockchainProcessor().isLive() == true) {
										npab.AL1Log("(ASDF) REFUND ALL: asdf " + asdfOBJ.asdf_nid + " - asdf_future_to_attr not on the broadcast neuron");
									}
									
									asdfOBJ.doRefundAll(txid);
									continue;
								}
								
								// When the attribute relon's toType is 1, its toA is read through
								// DBHelper.getEvalAsFloat; any other toType parses its toS as
								// text.
								if (futureAttrRel.getToType().byteValue() == 1) {
									
									observedVal = DBHelper.getEvalAsFloat(futureAttrRel.getToA());
									
									if (observedVal == null) {
										if (ANNE.getBlockchainProcessor().isLive() == true) {
											npab.AL1Log("(ASDF)  REFUND ALL: asdf " + asdfOBJ.asdf_nid + " - futureAttrRel was a neuron w/ no eval");
										}
										
										asdfOBJ.doRefundAll(txid);
										continue;
									}
								} else {
									observedVal = parseFloatOrNull(futureAttrRel.getToS());
								}
								
							} else {
								//future_to_attr is NOT set, use original to_s
								
								observedVal = parseFloatOrNull(to_s);
								futureToVal = Float.valueOf(asdfOBJ.asdf_future_to_cdx_nonanne_val).floatValue();
							}
							
							// The observed value can be null from a missing eval, an unparsable
							// toS or a non-numeric to_s; all three refund everything.
							if (observedVal == null) {
								if (ANNE.getBlockchainProcessor().isLive() == true) {
									npab.AL1Log("(ASDF) REFUND ALL: asdf " + asdfOBJ.asdf_nid + " - observed value is not a number");
								}
								
								asdfOBJ.doRefundAll(txid);
								continue;
							}
							
							
							// EQ and NEQ use Float.equals, which compares bit patterns, so 0.0 and
							// -0.0 differ while NaN equals NaN. The other operators use primitive
							// comparison. For example, observed 4 against expected 3.5 makes YES
							// win under GT and GTE, and NO win under EQ, LT and LTE.
							if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_EQ) == true) {
								if (observedVal.equals(futureToVal) == true) {	
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
								
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_NEQ) == true) {
								if (observedVal.equals(futureToVal) == false) {	
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_LT) == true) {
								if (observedVal < futureToVal) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_LTE) == true) {
								if (observedVal <= futureToVal) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_GT) == true) {
								if (observedVal > futureToVal) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_GTE) == true) {
								if (observedVal >= futureToVal) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else {
								// unhandled op
								if (ANNE.getBlockchainProcessor().isLive() == true) {
									npab.AL1Log("(ASDF)  REFUND ALL: asdf " + asdfOBJ.asdf_nid +  " unhandled OP code");
								}								
								// An operator that passed PDN validation but is none of the six
								// handled here still refunds everything.
								asdfOBJ.doRefundAll(txid);
								continue;
							}
						
						// cdx_anne_val IS SET
						} else if (asdfOBJ.asdf_future_to_cdx_anne_date != null) {
							
							// Date mode converts both to_a and the expected date with
							// NeuronDate.getANNE_EPOCH and compares the ints with the same six
							// operators. It always reads to_a directly and never consults the
							// attribute.
							int observedInt = NeuronDate.getANNE_EPOCH(to_a);
							int future_val = NeuronDate.getANNE_EPOCH(asdfOBJ.asdf_future_to_cdx_anne_date);
							
							if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_EQ) == true) {
								if (observedInt == future_val) {	
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
								
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_NEQ) == true) {
								if (observedInt != future_val) {	
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_LT) == true) {
								if (observedInt < future_val) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_LTE) == true) {
								if (observedInt <= future_val) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_GT) == true) {
								if (observedInt > future_val) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}
	
							} else if (asdfOBJ.asdf_future_to_cdx_nid.equals(Consts.NID_OP_GTE) == true) {
								if (observedInt >= future_val) {
									bYES_WIN = true;
								} else {
									bYES_WIN = false;
								}							
							}
						} 
						
					}
					
					
					// record the result relon on the asdf nid
					asdfOBJ.makeASDFResultRelon(txid, bYES_WIN);
					
					//based on win, calculate annies distribution for each player
					
					// players to notify once the asdf is settled
					ArrayList<Long> player_nids = new ArrayList<Long>();
					
					// The ASDF neuron's own Account; its balance is read once here, and every
					// payout total below is checked against that snapshot.
					Account asdfACCT = Account.getAccount(asdfOBJ.asdf_nid);
				
					//total annies paid per ASDF vs. balance passed
					Long __total_neuron_annies_paid_out = 0L; 
					Long ASDF_NEURON_BALANCE = asdfACCT.getBalanceNQT();
					
					//INDEPENDENT COUNTER.. this should match __total_neuron_annies_paid_out, or something is wrong.
					Long running_total_actual_sans_errors = 0L;
					
					// Once set, every remaining offer in all later payout loops of this settlement
					// is skipped.
					Boolean bBALANCE_RED_ALERT = false;
					
					Boolean bISLIVE = ANNE.getBlockchainProcessor().isLive();
					
					// YES side wins. Each take on a YES offer receives calculateTakerPayout of its
					// stake, and the YES maker receives original_risk_annies minus what those
					// takers got, but only when annies_remaining is positive. For example, if
					// takers receive 60 on a risk of 100, the maker receives 40.
					if (bYES_WIN == true) {
						
						if (bISLIVE == true) {
							npab.AL1Log("(settleASDF_viaTrigger) RISK TAKER YES WIN.  Future event realized.");
						}
						
						// Incremented before each payment and added to asdf_nid to give each
						// doToSide call in this settlement its own id argument. With asdf_nid
						// 1000, the first payment uses 1002.
						Long disambig = 1L; 
						
						//////////////////////////////////////////////////
						//////////////////////////////////////////////////
						//pay out MAKE YES risk (event comes TRUE) 
						//////////////////////////////////////////////////
						
						for (Map.Entry<Long, MakeTakePair> mtphash : asdfOBJ.asdf_make_yes_risk.entrySet()) {

							if (bBALANCE_RED_ALERT == true) { System.out.println("RED ALERT, can't payout??????? big trouble."); continue; }
							
							MakeTakePair mtp = mtphash.getValue();
							
							Long actual_YESWIN_yes_mtp_annies_paid = 0L;
							
							for (NarrRecord yes_taker : mtp.narr_of_takes ) {			// audit payout.
								
								disambig = disambig + 1;
								Long taker_yes_po_annies = mtp.calculateTakerPayout(yes_taker.getAnnies());
								// The taker is paid at the relon sponsor, not at toA, because toA
								// holds the make transaction id.
								Long taker_nid = yes_taker.getRelonSponsor();		// pay to the taker nid!
								Long taker_txid = yes_taker.getTransactionId();
							
								if (player_nids.indexOf(taker_nid) == -1) { player_nids.add(taker_nid); }
								
								__total_neuron_annies_paid_out += taker_yes_po_annies;
								actual_YESWIN_yes_mtp_annies_paid += taker_yes_po_annies;
								
								// Both guards add the amount to the totals and then break before
								// paying. Only the balance guard sets the red alert, and the
								// skipped amount never reaches running_total_actual_sans_errors,
								// so the debit below counts only real payments.
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_YESWIN_yes_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								
								InternalPayment.doToSide(asdfOBJ.asdf_nid, taker_nid, taker_yes_po_annies, asdfOBJ.asdf_nid + disambig , taker_txid, ASDF2Helper.NID_ASDF_RESULT_FUTURE_OBSERVED);
			
								running_total_actual_sans_errors += taker_yes_po_annies;
							}
							
							//maker YES/RISK wins
							
							Long maker_nid = mtp.getMakerNid();
							if (player_nids.indexOf(maker_nid) == -1) { player_nids.add(maker_nid); }
							
							// With no annies remaining, the maker receives no separate payment.
							if (mtp.annies_remaining > 0) {
								Long actual_mtp_annies_remaining = mtp.original_risk_annies - actual_YESWIN_yes_mtp_annies_paid;
								
								disambig = disambig + 1;
								__total_neuron_annies_paid_out += actual_mtp_annies_remaining;
								actual_YESWIN_yes_mtp_annies_paid += actual_mtp_annies_remaining;
								
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_YESWIN_yes_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								
								InternalPayment.doToSide(asdfOBJ.asdf_nid, maker_nid, actual_mtp_annies_remaining, asdfOBJ.asdf_nid + disambig, mtp.getMakerTxid(), ASDF2Helper.NID_ASDF_RESULT_FUTURE_OBSERVED);
			
								
								running_total_actual_sans_errors += actual_mtp_annies_remaining;
							}
						}
						
						//////////////////////////////////////////////////
						//////////////////////////////////////////////////
						//pay out MAKE NO risk (event comes TRUE)  THESE ROLL UP IN TO ONE DISBURSEMENT FOR MAKER
						//////////////////////////////////////////////////
						
						Long maker_norisk_scoop = 0L;
						
						// NO offers lose when YES wins. Each take's stake is added to the maker's
						// scoop, and then original risk minus stakes is added too, so the single
						// payment equals original_risk_annies. For example, risk 100 with stakes
						// 30 and 20 gives a scoop of 50 + 50 = 100.
						for (Map.Entry<Long, MakeTakePair> mtphash : asdfOBJ.asdf_make_no_risk.entrySet()) {
							
							if (bBALANCE_RED_ALERT == true) { System.out.println("RED ALERT, can't payout??????? big trouble."); continue; }
							
							MakeTakePair mtp = mtphash.getValue();
							// The scoop is reset for each offer, so a maker with several offers
							// gets one payment per offer.
							maker_norisk_scoop = 0L;
							Long actual_YESWIN_no_mtp_annies_paid = 0L;
							

							for (NarrRecord no_taker : mtp.narr_of_takes ) {			// will be total of narr.getAnnies()
								
								Long taker_no_ananies = no_taker.getAnnies();
								
								if (player_nids.indexOf(no_taker.getRelonSponsor()) == -1) { player_nids.add(no_taker.getRelonSponsor());  }
								
								__total_neuron_annies_paid_out += taker_no_ananies;
								actual_YESWIN_no_mtp_annies_paid += taker_no_ananies;
								maker_norisk_scoop += taker_no_ananies;
							
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_YESWIN_no_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								
								running_total_actual_sans_errors += taker_no_ananies;
							}
							
							//maker NO wins

							Long maker_nid = mtp.getMakerNid();
							
							if (player_nids.indexOf(maker_nid) == -1) { player_nids.add(maker_nid); }
							
							// The maker is paid when anything remains or when at least one stake
							// was collected.
							if ((mtp.annies_remaining > 0) || (actual_YESWIN_no_mtp_annies_paid > 0)) {					
								Long actual_mtp_annies_remaining = mtp.original_risk_annies - actual_YESWIN_no_mtp_annies_paid;
								disambig = disambig + 1;
								__total_neuron_annies_paid_out += actual_mtp_annies_remaining;
								actual_YESWIN_no_mtp_annies_paid += actual_mtp_annies_remaining;
								maker_norisk_scoop += actual_mtp_annies_remaining;
								
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_YESWIN_no_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								
								InternalPayment.doToSide(asdfOBJ.asdf_nid, maker_nid, maker_norisk_scoop, asdfOBJ.asdf_nid + disambig, mtp.getMakerTxid(), ASDF2Helper.NID_ASDF_RESULT_FUTURE_OBSERVED);
								
								
								running_total_actual_sans_errors += actual_mtp_annies_remaining;
							}
						}					
					
					} else if (bYES_WIN == false) {
						
						
						if (bISLIVE == true) {
							npab.AL1Log("(settleASDF_viaTrigger) RISK TAKER NO WIN.  Future event NOT realized.");
						}
						
						Long disambig = 1L; 
						
						//////////////////////////////////////////////////
						//////////////////////////////////////////////////
						//pay out MAKE NO risk (event comes FALSE) 
						//////////////////////////////////////////////////
						
						for (Map.Entry<Long, MakeTakePair> mtphash : asdfOBJ.asdf_make_no_risk.entrySet()) {
							
							if (bBALANCE_RED_ALERT == true) { System.out.println("RED ALERT, can't payout??????? big trouble."); continue; }

							
							MakeTakePair mtp = mtphash.getValue();
							
							Long actual_NOWIN_no_mtp_annies_paid = 0L;
							
							for (NarrRecord no_taker : mtp.narr_of_takes ) {			// audit payout.
								
								disambig = disambig + 1;
								
								// Same rule as on the YES side: the taker receives
								// calculateTakerPayout of the stake, sent to the relon sponsor.
								Long taker_no_po_annies = mtp.calculateTakerPayout(no_taker.getAnnies());
								
								Long taker_nid = no_taker.getRelonSponsor();		// pay to nid affiliated with txid
								if (player_nids.indexOf(taker_nid) == -1) { player_nids.add(taker_nid); }
								Long taker_txid = no_taker.getTransactionId();
								
								__total_neuron_annies_paid_out += taker_no_po_annies;
								actual_NOWIN_no_mtp_annies_paid += taker_no_po_annies;
								
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_NOWIN_no_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								
								InternalPayment.doToSide(asdfOBJ.asdf_nid, taker_nid, taker_no_po_annies, asdfOBJ.asdf_nid + disambig, taker_txid, ASDF2Helper.NID_ASDF_RESULT_FUTURE_NOT_OBSERVED);
			 					
								running_total_actual_sans_errors += taker_no_po_annies;
							}
							
							//maker no wins
							Long maker_nid = mtp.getMakerNid();
							if (player_nids.indexOf(maker_nid) == -1) { player_nids.add(maker_nid); }

							if (mtp.annies_remaining > 0) {
								
								Long actual_mtp_annies_remaining = mtp.original_risk_annies - actual_NOWIN_no_mtp_annies_paid;
								
								disambig = disambig + 1;
								__total_neuron_annies_paid_out += actual_mtp_annies_remaining;
								actual_NOWIN_no_mtp_annies_paid += actual_mtp_annies_remaining;
								
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_NOWIN_no_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								InternalPayment.doToSide(asdfOBJ.asdf_nid, maker_nid, actual_mtp_annies_remaining, asdfOBJ.asdf_nid + disambig, mtp.getMakerTxid(), ASDF2Helper.NID_ASDF_RESULT_FUTURE_NOT_OBSERVED);
								
								running_total_actual_sans_errors += actual_mtp_annies_remaining;
							}
						}
						
						//////////////////////////////////////////////////
						//////////////////////////////////////////////////
						//pay out MAKE YES risk (event comes FALSE)  THESE ROLL UP IN TO ONE DISBURSEMENT FOR MAKER
						//////////////////////////////////////////////////
						
						Long maker_yesrisk_scoop = 0L;

						
						// For YES offers after a NO win, the maker's scoop works out to
						// original_risk_annies, as in the YES branch; for example, risk 80 with
						// stakes 50 gives 50 + 30 = 80.
						for (Map.Entry<Long, MakeTakePair> mtphash : asdfOBJ.asdf_make_yes_risk.entrySet()) {
							
							if (bBALANCE_RED_ALERT == true) { System.out.println("RED ALERT, can't payout??????? big trouble."); continue; }

							
							MakeTakePair mtp = mtphash.getValue();
							
							maker_yesrisk_scoop = 0L;
							Long actual_NOWIN_yes_mtp_annies_paid = 0L;
							

							for (NarrRecord yes_taker : mtp.narr_of_takes ) {			// will be total of narr.getAnnies()

								Long taker_yes_annies = yes_taker.getAnnies();								
								if (player_nids.indexOf(yes_taker.getRelonSponsor()) == -1) { player_nids.add(yes_taker.getRelonSponsor()); }

								__total_neuron_annies_paid_out += taker_yes_annies;
								actual_NOWIN_yes_mtp_annies_paid += taker_yes_annies;
								maker_yesrisk_scoop += taker_yes_annies;
								
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_NOWIN_yes_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								
								
								running_total_actual_sans_errors += taker_yes_annies;
							}
							
							//maker YES wins
							Long maker_nid = mtp.getMakerNid();
													
							if (player_nids.indexOf(maker_nid) == -1) { player_nids.add(maker_nid); }
							
							
							if ((mtp.annies_remaining > 0) || (actual_NOWIN_yes_mtp_annies_paid > 0)) { 
							
								Long actual_annies_remaining = mtp.original_risk_annies - actual_NOWIN_yes_mtp_annies_paid; 
								disambig = disambig + 1;
								__total_neuron_annies_paid_out += actual_annies_remaining;
								actual_NOWIN_yes_mtp_annies_paid += actual_annies_remaining;
								maker_yesrisk_scoop += actual_annies_remaining;
								
								if (__total_neuron_annies_paid_out > ASDF_NEURON_BALANCE) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									bBALANCE_RED_ALERT = true;
									break;
								} 
								
								if (actual_NOWIN_yes_mtp_annies_paid > mtp.original_risk_annies) {
									System.out.println("WE HAVE A BIGLY PROBLEM!!!  Maths are bad!!!");
									break;
									//skip debit, but save rest of maths to double check
								}
								
								InternalPayment.doToSide(asdfOBJ.asdf_nid, maker_nid, maker_yesrisk_scoop, asdfOBJ.asdf_nid + disambig, mtp.getMakerTxid(), ASDF2Helper.NID_ASDF_RESULT_FUTURE_NOT_OBSERVED);
								running_total_actual_sans_errors += actual_annies_remaining;
							}
						}
					}
					
					// clear ALL the lnots
					LnotHelper.removeLnotsByAssetAndArea(ctx, asdfOBJ.asdf_nid, Consts.NID_ASDF);

					// the ASDF neuron is an Account, so have to manually adjust the balance
					AccountService asdfAcctService = NetworkParametersAnneBase.getInstance().getAcccountService();
					
					
					// When real payments equal the balance snapshot, the whole snapshot is
					// debited; otherwise only what was paid is debited. For example, with a
					// balance of 1000 and 990 paid, the account is debited 990 and keeps 10.
					if (ASDF_NEURON_BALANCE.longValue() != running_total_actual_sans_errors.longValue()) {
						NetworkParametersAnneBase.getInstance().AL1Log("MIMATCH IN ALGO.. PAYOUT WAS NOT EQUAL TO THE NEURON BALANCE");
						//paid out less or a lot more in annies: debit what was paid.
						asdfAcctService.addToBalanceAndUnconfirmedBalanceNQT( asdfACCT, (-1*running_total_actual_sans_errors));
						
					} else {
						//success, running_total_actual_sans_errors = ASDF_NEURON_BALANCE
						asdfAcctService.addToBalanceAndUnconfirmedBalanceNQT( asdfACCT, -1 * ASDF_NEURON_BALANCE);
					}
					
					//tell players this lnot is settled
					LnotHelper.addNoteToMulti(ctx, txid, asdfOBJ.asdf_nid, Consts.NID_ASDF, player_nids, oracle_from_nid, "ASDF settled!");

					npab.AL1Log("(settleASDF_viaTrigger) close asdf status (status=complete)");
					// The SETTLED status relon is written at the current height, so the loader
					// will see it as the newest status.
					asdfOBJ.makeNewEventStatus(ctx, ASDF2Helper.NID_ASDF_STATUS_SETTLED);
					
					
					npab.AL1Log("(settleASDF_viaTrigger) destroy trigger backlink");
					
					// The delete matches every backlink for this reln and oracle, not only this
					// ASDF's. The other ASDFs in this loop still settle because their rows were
					// fetched before the loop began.
					asdfOBJ.removeASDFNeuronTrigger(asdf_trigger_reln, oracle_from_nid);
							
					//EXPIRE trigger if exists
					if (asdfOBJ.asdf_expire_at_block > 0) {
						// The expiry trigger is removed only when an expiry block was read; this
						// overload opens its own context.
						asdfOBJ.removeASDFExpireTrigger();
					}

			}
	}
	
	
	/**
	 * Refunds everyone, removes the expiry trigger and the oracle backlink, and records
	 * ALL_REFUNDED. It uses the overloads without a context parameter, so each step opens its own
	 * context.
	 */
	public void doRefundAll (Long txid) {
		
			refundASDF(txid, asdf_oracle_nid);
			
			removeASDFExpireTrigger();
			
			removeASDFNeuronTrigger(asdf_reln_nid, asdf_oracle_nid);
			
			makeNewEventStatus(ASDF2Helper.NID_ASDF_STATUS_ALL_REFUNDED);
	}
	
	/**
	 * Collects refund amounts per nid from every YES and NO offer through populateRefundHashmap,
	 * pays each nid from the ASDF account, then debits the balance read at the start and replaces
	 * the lnots with a refund note.
	 */
	public void refundASDF (Long txid, Long oracle_from_nid) {
		
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("refundASDF txid:" + txid + " " + asdf_nid.toString());
			
			// get the forward balance for ASDF plane, this is total to payback
			Account asdfACCT = Account.getAccount(asdf_nid);
			// The balance snapshot caps the refunds and is the amount debited at the end.
			long asdf_funds = asdfACCT.getBalanceNQT();
			long total_payout = 0L;
			
			HashMap<Long, Long> payoutto_annies = new HashMap<Long, Long>();
			for (Map.Entry<Long, MakeTakePair> mtphash : asdf_make_yes_risk.entrySet()) {
				MakeTakePair mtp = mtphash.getValue();
				mtp.populateRefundHashmap(payoutto_annies);
			}
			for (Map.Entry<Long, MakeTakePair> mtphash : asdf_make_no_risk.entrySet()) {
				MakeTakePair mtp = mtphash.getValue();
				mtp.populateRefundHashmap(payoutto_annies);
			}
	
			// Counts map entries so each payment gets its own id argument: asdf_nid + 1, asdf_nid
			// + 2, and so on.
			int rt = 0;

			ArrayList<Long> player_nids = new ArrayList<Long>();
			
			// HashMap of "nid to -> annies amt"
			for (Map.Entry<Long, Long> pay : payoutto_annies.entrySet() ) {
				rt++;
				Long payout_to_nid = pay.getKey();
				// Every nid is notified, including one whose payment is skipped below.
				player_nids.add(payout_to_nid);
				Long annies = pay.getValue();
				
				// keep accumulator to prevent odd scenarios
				total_payout += annies;
				
				// The accumulator also keeps skipped amounts. With a balance of 150 and entries of
				// 100 and 80, whichever is iterated second is skipped, and so is every later
				// entry; HashMap order decides which one that is.
				if (total_payout > asdf_funds) {
					npab.AL1Log("(refundASDF) asdf " + asdf_nid + " missing funds");
					continue;
				}
				InternalPayment.doToSide(asdf_nid, payout_to_nid, annies, asdf_nid + rt, txid, ASDF2Helper.NID_ASDF_REFUNDED);
				
				npab.AL1Log("(refundASDF) acct:" + payout_to_nid + " annies amt:" + annies);
			}
			
			
			AccountService asdfAcctService = NetworkParametersAnneBase.getInstance().getAcccountService();
			// The whole snapshot is debited, even when some refunds were skipped.
			asdfAcctService.addToBalanceAndUnconfirmedBalanceNQT( asdfACCT, (-1*asdf_funds));
			
			//tell players this lnot is refunded
			Db.useDSLContext(ctx -> {

				// remove ALL lnots for this asdf.
				LnotHelper.removeLnotsByAssetAndArea(ctx, asdf_nid, Consts.NID_ASDF);
				LnotHelper.addNoteToMulti(ctx, txid, asdf_nid, Consts.NID_ASDF, player_nids, oracle_from_nid, "ASDF refunded");
			
			});
			
	}
	
	/**
	 * Writes a result relon on the ASDF pointing at the observed or not-observed result nid, tied
	 * to the broadcast transaction. The seed holds the broadcast id, the ASDF id and the outcome,
	 * so YES and NO produce different emulated ids.
	 */
	private void makeASDFResultRelon (Long sys_ref_txid, Boolean bYES_WIN) {	
		
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("(makeASDFResultRelon)");
		
		long result_nid;
		
		if (bYES_WIN == false) {
			result_nid = ASDF2Helper.NID_ASDF_RESULT_FUTURE_NOT_OBSERVED;
		} else {
			result_nid = ASDF2Helper.NID_ASDF_RESULT_FUTURE_OBSERVED;
		}

		Long txid_emulated = Conversions.getSeededLongFromString(sys_ref_txid.toString() + asdf_nid + "asdfresult" + bYES_WIN);
		
		DBHelperInternal.insertNodeRelonWithSysRef(sys_ref_txid, txid_emulated, asdf_nid, Byte.valueOf((byte) 3), ASDF2Helper.NID_ASDF_RESULT, Byte.valueOf((byte) 1), Long.valueOf(result_nid), null, sys_ref_txid);
	
	}
	
	
	/**
	 * Appends a status relon at the current chain height through the caller's context. The seed
	 * holds only the status and the ASDF id, so writing the same status twice gives the same
	 * emulated id.
	 */
	private void makeNewEventStatus (DSLContext ctx, Long new_status) {
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("(updateEventStatus) updating event status to " + new_status.toString());
		
		
		int h = ANNE.getHeight();
		
		Long txid_emulated2 = Conversions.getSeededLongFromString(new_status.toString() + this.asdf_nid);
		
		DBHelperInternal.insertMININGNodeRelon(ctx, h, null, txid_emulated2, this.asdf_nid, Byte.valueOf((byte) 3), ASDF2Helper.NID_ASDF_STATUS, Byte.valueOf((byte) 1), new_status, null);
		
	}
	
	/**
	 * Same as the overload above, but it opens its own context through Db.useDSLContext.
	 */
	private void makeNewEventStatus (Long new_status) {
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("(updateEventStatus) updating event status to " + new_status.toString());
		
		
		int h = ANNE.getHeight();
		
		Db.useDSLContext(ctx -> {
			 
			Long txid_emulated2 = Conversions.getSeededLongFromString(new_status.toString() + this.asdf_nid);
			
			DBHelperInternal.insertMININGNodeRelon(ctx, h, null, txid_emulated2, this.asdf_nid, Byte.valueOf((byte) 3), ASDF2Helper.NID_ASDF_STATUS, Byte.valueOf((byte) 1), new_status, null);
	
		});
	}
	
	
	
	/**
	 * Deletes the backlink rows that the trigger queries match: from NID_ASDF, type 120, this reln
	 * and SYS_REF_TXID equal to the oracle. The target ASDF is not part of the filter.
	 */
	private void removeASDFNeuronTrigger (Long reln, Long oracle_from_nid) {
		
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("(removeASDFTrigger) reln:" + reln.toString() + " oracle_from_nid:" + oracle_from_nid.toString());
		
		Db.useDSLContext(ctx -> { 
			
			ctx.delete(Relons.RELONS)
			    .where(Relons.RELONS.FROM_NID.eq(Consts.NID_ASDF))
			    .and(Relons.RELONS.TYPE.eq(Byte.valueOf((byte) 120)))	    
			    .and(Relons.RELONS.RELN.eq(reln))
			    .and(Relons.RELONS.SYS_REF_TXID.eq(oracle_from_nid))
			    .execute();
		});
	}
	
	
	/**
	 * Removes the height trigger registered under NID_ASDF_EXPIRE_AT_BLOCK for this ASDF, using
	 * the caller's context.
	 */
	private void removeASDFExpireTrigger (DSLContext ctx) {
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("(removeASDFExpireTrigger)");
		TriggersByHeight.removeTrigger(ctx, ASDF2Helper.NID_ASDF_EXPIRE_AT_BLOCK, asdf_nid);
	}
	
	/**
	 * Same removal without a context parameter, for callers that have none, such as doRefundAll.
	 */
	private void removeASDFExpireTrigger () {
		NetworkParametersAnneBase npab =  NetworkParametersAnneBase.getInstance();
		npab.AL1Log("(removeASDFExpireTrigger)");
		TriggersByHeight.removeTrigger(ASDF2Helper.NID_ASDF_EXPIRE_AT_BLOCK, asdf_nid);
	}
	
	/**
	 * Returns null for null or non-numeric text instead of throwing. Float.valueOf trims
	 * surrounding whitespace, so " 7 " gives 7.0, "2.5" gives 2.5 and "abc" gives null.
	 */
	private static Float parseFloatOrNull (String s) {
		if (s == null) {
			return null;
		}
		try {
			return Float.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
