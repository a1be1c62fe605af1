/*
 * Decides which node ids and relation ids count as reserved, globally collaborated or
 * property-affecting, each by a chain of equality tests, and applies relons at validation time.
 * The relon handlers share one pattern: an INST or CLASS link whose type test is 1 yields a be
 * target with neuron type 1 or 0 (else 2), the relon row is inserted, and then the neuron's be and
 * type are updated, or its text when a NAME relon carries a non-empty string. The prune and
 * necrosis validators look up stored records and return null when the request is allowed or a
 * reason string when it is not, with an ANNE sender passing early.
 */
package anne.utils;

import anne.db.tables.Narr;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.PDN;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.Hackyhacky;

import brs.Transaction;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecialPropHandler {
	private static final Logger logger = LoggerFactory.getLogger(SpecialPropHandler.class);

	// returns true if nid conforms to an anne "reserved class" schema
	/*
	 * TODO move other "implicit" classes/reln schemas here
	 */
	public static Boolean isReservedClass(long nid) {
		// Checked first, so NID_NUMESTONE is never reserved, whatever the later tests, including
		// the digit-pattern test, would say.
		if (nid == Consts2.NID_NUMESTONE)
			return false;
		if (nid == Consts.NID_SAFUID)
			return true;
		//vote call *
		if (nid == VoteCall.NID_ADV)
			return true;
		//race fund *
		if (nid == Consts2.NID_NUMINER_RACE_FUND)
			return true;
		//race entry *
		if (nid == Consts2.NID_NUMINER_RACE_ENTRY)
			return true;
		//numiner_race_type_limited
		if (nid == Consts2.NID_NUMINER_RACETYPE_LIMITED)
			return true;
		//numiner_race_type_open
		if (nid == Consts2.NID_NUMINER_RACETYPE_OPEN)
			return true;
		//numineer_entry
		if (nid == Consts.NID_NUMINER_ENTRY)
			return true;
		//PDN classes (neuron classes, these will likely be deprecated) *
		if(PDN.IsPDN_class(nid))
			return true;
		//generic reserved word for collaborating nodes (including Anndle, integer, location...) *
		if (isGlobalCollabClass(nid))
			return true;
		//NUME stone type
		if (nid == Consts2.NID_NUME)
			return true;
		// weekly finals
		if (nid == Consts.NID_NUMINER_FULL_WINNER)
			return true;
		// partial bigger winner
		if (nid == Consts.NID_NUMINER_PARTIAL_BIG_SHARE)
			return true;
		// partial mid winner
		if (nid == Consts.NID_NUMINER_PARTIAL_MID_SHARE)
			return true;
		// partial smaller winner
		if (nid == Consts.NID_NUMINER_PARTIAL_MINI_SHARE)
			return true;
		// consolation
		if (nid == Consts.NID_NUMINER_CONSOLATION)
			return true;
		//sig event
		if (nid ==Consts2.NID_SIGNIFICANT_EVENT)
			return false;
		// NID_SIGNIFICANT_EVENT just above and NID_TEMPORAL_DATA here return false before the
		// digit-pattern test, so they stay unreserved even if their decimal form contains the run
		// of sevens.
		if (nid ==Consts2.NID_TEMPORAL_DATA)
			return false;
		//default logic, move to top if a migration of ur classes needed (no 777)
		if ((nid + "").indexOf("7777777777") != -1)
			return true;
		// Reached only when the decimal string of nid has no run of ten sevens; for example
		// 17777777777 is already reserved by the test above and never gets here.
		if (nid == Consts.NID_GENDER)
			return true;

		// Any id not matched by a listed constant, the PDN test, the global collab test or the
		// sevens pattern is not reserved.
		return false; 
	}
	
	/*
	 * this will return true for any attempted sig reject master neurons
	 * this basicly says, there is a master neuron, a class, which all collabs for this class are tied to
	 * if you require lots of consensus on info or uniqueness, use the class to force users to submit
	 * one relon to the master collab, which then AVIEW easily grabs like children.
	 */
	public static Boolean isGlobalCollabClass(Long nid) {
		// Takes a boxed Long and unboxes it, so a null nid throws NullPointerException;
		// isReservedClass passes its primitive long, which autoboxes to a non-null value.
		if (nid.longValue() == Consts.NID_ANNDLE)
			return true;
		if (nid.longValue() == Consts.NID_INTEGER)
			return true;
		if (nid.longValue() == Consts.NID_LOCATION)
			return true;
		if (nid.longValue() == Consts.NID_ANORG)
			return true;
		if (nid.longValue() == Consts.NID_BOUNTY)
			return true;
		if (nid.longValue() == Consts.NID_COMPANY)
			return true;
		if (nid.longValue() == Consts.NID_PERSON)
			return true;
		if (nid.longValue() == Consts.NID_IMG)
			return true;
		return false;
	}


	// returns true if reln conforms to an anne "reserved reln" schema
	/*
	 * TODO move other "implicit" classes/reln schemas here
	 */
	public static Boolean isReservedReln(long reln) {
		// Collab-response and invite-response relations are decided by TheGovenor first; the rest
		// are plain equality tests against fixed relation ids, so their order does not change the
		// result.
		if (TheGovenor.validCollabResponseReln(reln))
			return true;
		if (TheGovenor.validAnjInviteResponseReln(reln))
			return true;
		if (reln == Consts.NID_BOUNTY)
			return true;
		if (reln == Consts.NID_OWNS)
			return true;
		if (reln == Consts.NID_OWNED_BY)
			return true;
		if (reln == Consts.NID_SPONSORED_BY)
			return true;
		if (reln == Consts.NID_HANAI_AND_COLLAB)
			return true;
		if (reln == Consts.NID_VOTE_RESULT)
			return true;
		if (reln == Consts.NID_ANORG_DVOTE)
			return true;
		if (reln == Consts.NID_ANJVTOP)
			return true;
		if (reln == Consts.NID_ONBOARDED_BY)
			return true;
		if (reln == Consts.NID_BOUNTY_CLAIM)
			return true;
		if (reln == Consts.NID_BOOSTIES)
			return true;
		if (reln == Consts.NID_SAFUID)
			return true;
		if (reln == ASDF2Helper.NID_ASDF_STATUS)
			return true;
		if (reln == Consts.NID_MERGE_NEURON)
			return true;
		if (reln == Consts.NID_HANAI_OUT)
			return true;
		if (reln == Consts2.NID_ASDF_MAKE_YES)
			return true;
		if (reln == Consts2.NID_ASDF_MAKE_NO)
			return true;
		if (reln == Consts2.NID_ASDF_TAKE_YES)
			return true;
		if (reln == Consts2.NID_ASDF_TAKE_NO)
			return true;
		if (reln == Consts.NID_ANNEX)
			return true;

		if (reln == Consts.NID_ANNDLE_RENEW)
			return true;

		if (reln == Consts.NID_ANNDLE_SELLBACK)
			return true;

		if (reln == Consts.NID_ANNDLE_OFFER)
			return true;


		if (reln == Consts.NID_ANNDLE_ACCEPT_OFFER)
			return true;

		if (reln == Consts.NID_ANNDLE_REVOKE_OFFER)
			return true;

		return false; 
	}

	/*
	 * class, inst, name.....
	 */
	public static Boolean propAffector(long reln) {
		// Lists the relations that set a neuron's class, instance parent, name, anjucator or aka;
		// handleArborSelfPruneValidate uses it to decide what a sender may prune from its own
		// relons.
		if (reln == Consts.NID_CLASS)
			return true;
		if (reln == Consts.NID_INST)
			return true;
		if (reln == Consts.NID_NAME)
			return true;
		if (reln == Consts.NID_ANJUCATOR)
			return true;
		if (reln == Consts.NID_AKA)
			return true;

		return false; 
	}


	public static void handleBERelonValidate(DSLContext ctx, Transaction transaction, SelfRelonAttachment relon, String msg) {
		Long nid = transaction.getSenderId();
		Long be = null;
		// ntype stays 2 unless the relon is an INST (1) or CLASS (0) link with toType 1; it is
		// passed to the new-neuron insert or to the be update below.
		Byte ntype = (byte) 2;
		if (Consts.NID_INST.equals(relon.getReln()) && relon.getToType() == 1){
			be = relon.getToA();

			ntype = (byte) 1;
			final Long to_a = relon.getToA();
			// Only an INST link to an identity class registers the sender through
			// ANNEIDHelper.insertANNEID; a CLASS link never does.
			if(Consts.IsIdentity_class(to_a)) {
				ANNEIDHelper.insertANNEID(ctx, nid);
			}
		}else if (Consts.NID_CLASS.equals(relon.getReln()) && relon.getToType() == 1){
			be = relon.getToA();
			ntype = (byte) 0;
		}

		// The relon row is written before the neuron is created or updated, so it is stored even
		// when the sender had no neuron yet.
		DBHelper.insertRelon_at_VALIDATE(ctx, relon, transaction);
		String name = ""; 
		// Only toType 7 supplies a string from getToS; other types leave name empty, which blocks
		// the NAME text update below.
		if (relon.getToType() == 7)
			name = relon.getToS();

		// A first-time sender gets a neuron whose id is its own sender id, with be and ntype taken
		// from this relon; an existing one has its be updated, or, failing that, its text replaced
		// when this is a NAME relon with a non-empty string.
		if (!DBHelper.nidExists(ctx, nid)) {
			NeuronHelper.insertNewNeuron_at_VALIDATE_optimized(ctx, name, nid, be, nid, null, (byte) 0, ntype, (byte) 1, (byte) 0, 0L,  null, 0L, 0, transaction.getId());
		}else {
			if (be != null) {
				NeuronHelper.updateNeuronBe_at_VALIDATE(ctx, nid, be, ntype);
			}else if (relon.getReln() == Consts.NID_NAME && name.length() > 0) { 
				NeuronHelper.updateNeuronText(ctx,  nid, name);
			}
		}
	}

/*
 * returns false if the neuron already has a be set, otherwise inserts the child relon and returns true
 */
	public static Boolean handleChildBERelon(DSLContext ctx, Transaction transaction, ChildRelonAttachment childRelon, String msg, Long sys_ref_txid) {
		// Unlike handleBERelonValidate, the target neuron is childRelon.getFrom() rather than the
		// sender, and a second INST or CLASS link is refused: false is returned before anything is
		// written when that neuron's be is already set.
		Long from = childRelon.getFrom();
		Long primary_be = null;
		Byte ntype = (byte) 2;
		if (Consts.NID_INST.equals(childRelon.getReln()) && childRelon.getToType() == 1){
			primary_be = childRelon.getToA();
			ntype = (byte) 1;
			
			//check if be already set, if so bounce
			NeuronsRecord nr = DBHelper.getNeuron(from);
			if (nr.getBe() != null) {
				return false;
			}

		}else if (Consts.NID_CLASS.equals(childRelon.getReln()) && childRelon.getToType() == 1){
			primary_be = childRelon.getToA();
			ntype = (byte) 0;
			
			//check if be already set, if so bounce
			NeuronsRecord nr = DBHelper.getNeuron(from);
			if (nr.getBe() != null) {
				return false;
			}
		}

		// When force_type_sys holds for this reln and type, the child relon goes through the
		// forced-system insert and sys_ref_txid is not used; otherwise a non-null sys_ref_txid
		// selects the insert that records it.
		if (NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(childRelon.getReln(), childRelon.getType())){
			Hackyhacky.insertChildRelonFromValidate_forceSys(ctx, childRelon, transaction);
		}else{
			if (sys_ref_txid != null) {
				DBHelper.insertChildRelonFromValidate_withSYSREFTXID(ctx, childRelon, transaction, null, sys_ref_txid);
			}else {
				DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction);
				
			}
		}
		String name = ""; 
		if (childRelon.getToType() == 7)
			name = childRelon.getToS();

		// Same follow-up as handleBERelonValidate for an existing neuron: set be and ntype for an
		// INST or CLASS link, else replace the text for a non-empty NAME string; no neuron is
		// created here.
		if (primary_be != null) {
			NeuronHelper.updateNeuronBe_at_VALIDATE(ctx, from, primary_be, ntype);
		}else if (childRelon.getReln() == Consts.NID_NAME && name.length() > 0) { 
			NeuronHelper.updateNeuronText(ctx,  from, name);
		}
		
		return true;
	}

	//do we dare not go through adding child relon, with all its uneeded check, and just put it right in!?
	public static void handleChildBECollabRelon(DSLContext ctx, Long txid, Byte type, Long from,
			Long reln, Byte to_type, Long to_a, String to_s, Integer lastUpdateHeight, Long relon_sponsor, Long sysRefTxid) {

		Long be = null;
		Byte ntype = (byte) 2;
		// Here the INST/CLASS test checks the relon type byte, not to_type, and reads it before
		// force_type_sys may reset it to 0, so the be decision uses the type as submitted.
		if (Consts.NID_INST.longValue() == reln.longValue() && type.byteValue() == 1){
			be = to_a;
			ntype = (byte) 1;
		}else if (Consts.NID_CLASS.longValue() == reln.longValue() && type.byteValue() == 1){
			be = to_a;
			ntype = (byte) 0;
		}

		
		if (NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(reln, type)){
			type = (byte) 0;
		}
		
		// Writes the approved collab relon directly with the possibly forced type, skipping the
		// checks of the child relon path, then updates the from neuron as the other handlers do.
		DBHelper.insertManualCollabApproveRelon_at_VALIDATE(ctx, txid, from, type, reln, to_type, to_a, to_s, lastUpdateHeight, relon_sponsor, sysRefTxid, null);
		
		String name = ""; 
		if (to_type.byteValue() == 7)
			name = to_s;

		if (be != null) {
			NeuronHelper.updateNeuronBe_at_VALIDATE(ctx, from, be, ntype);
		}else if (reln.longValue() == Consts.NID_NAME.longValue() && name.length() > 0) { 
			NeuronHelper.updateNeuronText(ctx,  from, name);
		}
	
	}

	/**
	 * Collab3 variant of handleChildBECollabRelon: every value comes from the Collab3Record, and
	 * the row is written through Collab3Helper, which also receives the record's flathexint and
	 * collab type.
	 */
	public static void handleChildBECollab3Relon(DSLContext ctx, Collab3Record c3) {
		Long be = null;
		Byte ntype = (byte) 2;
		if (Consts.NID_INST.longValue() == c3.getReln().longValue() && c3.getType().equals((byte) 1)){
			be = c3.getToA();
			ntype = (byte) 1;
		}else if (Consts.NID_CLASS.longValue() == c3.getReln().longValue() && c3.getType().equals((byte) 1)){
			be = c3.getToA();
			ntype = (byte) 0;
		}

		// Only this local copy is forced to 0; c3 is left unchanged, so the be test above and any
		// later reader of c3 see the original type.
		Byte type = c3.getType();
		if (NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(c3.getReln(), c3.getType())){
			type = (byte) 0;
		}
		
		Collab3Helper.insertManualCollabApproveRelon_at_VALIDATE(ctx, c3.getTransactionId(), c3.getFromNid(), type, c3.getReln(), c3.getToType(), c3.getToA(), c3.getToS(), c3.getHeight(), c3.getCollaborator(), null, c3.getFlathexint(), c3.getCollabType());
		
		String name = ""; 
		if (c3.getToType().equals((byte) 7))
			name = c3.getToS();

		if (be != null) {
			NeuronHelper.updateNeuronBe_at_VALIDATE(ctx, c3.getFromNid(), be, ntype);
		}else if (c3.getReln().longValue() == Consts.NID_NAME.longValue() && name.length() > 0) { 
			NeuronHelper.updateNeuronText(ctx,  c3.getFromNid(), name);
		}
	}

	
	/*
	 * returns null if the prune is valid, otherwise a reason string
	 */
	public static String handleArborSelfPruneValidate(Transaction transaction, SelfRelonAttachment selfRelon) {
		//check ownership.
			
		// so use case: for example someone say Anne likes Y, anne trys to prune it.
		// you could say: hey dude leave my anneye alone its probly basterded. THERE!!!! 
		logger.info("**SpecialProp ARBORPRUNE TODO**"+selfRelon.getQuickString());
		//log time and breadcrum. we do not have any way to do this yet -- TODO 
		
		//basic 
		// to_a is prune target
		//   from is who cares.
		// so who cares is able to update something left in the cold when who cares was not alive.
		long txid_pruned = selfRelon.getToA();
		// to_a of the self relon is the txid of the relon to prune, and the sender is the pruner.
		long the_pruner = transaction.getSenderId();
		
		// A txid with no stored relon is rejected with "bad".
		RelonsRecord relonRec = DBHelper.lookupRelonByTXID(txid_pruned);
		if (relonRec == null) {
			logger.info("**SpecialProp ARBORPRUNE FAIL -- can't find requested txid **"+ txid_pruned );
			return "bad";
		}
		
		Byte type = relonRec.getType();
		// Type 4 relons cannot be pruned unless their reln is NID_REMEMBERZ, and type 7 relons
		// never can; both checks run before the admin shortcut, so they bind the admin too.
		if (type.byteValue() == 4 && !relonRec.getReln().equals(Consts.NID_REMEMBERZ)) {
			logger.info("**SpecialProp ARBORPRUNE FAIL -- can't prune awarenesses**"+selfRelon.getQuickString());
			return "bad";
		}
		if (type.byteValue() == 7) {
			logger.info("**SpecialProp ARBORPRUNE FAIL -- can't prune sys msg**"+selfRelon.getQuickString());
			return "bad";
		}
		
		// the ANNE admin may always prune
				if (the_pruner == Consts.NID_ANNE_ADMIN)
					return null;
				// validate
				long from_nid = relonRec.getValue(Narr.NARR.FROM_NID);
				// The from nid and reln of the target relon are read through the Narr table fields
				// of the looked-up record.
				long reln = relonRec.getValue(Narr.NARR.RELN);
				
				// A sender pruning its own relon may not remove INST or CLASS links; NAME and
				// every other reln pass. Example: its own AKA relon falls through the propAffector
				// block and reaches the final return null.
				if (from_nid == the_pruner) {
					Boolean bFIXIT = SpecialPropHandler.propAffector(reln);//true for class/inst reln/props
					if (bFIXIT) {
						if (reln == Consts.NID_INST)
							return "can't prune inst parent";
						if (reln == Consts.NID_CLASS) 
							return "can't prune class parent";
						if (reln == Consts.NID_NAME)
							return null;
					}
					
				} else {
					
					
					// For someone else's relon, the pruner must be the owner of that relon's from
					// neuron as given by HelperFuncts.getOwner; otherwise the attempt is logged as
					// a warning and rejected.
					long owner_nid = HelperFuncts.getOwner(from_nid);
					if (owner_nid != the_pruner) {
						logger.warn("**illgal arborprune attempt logged**"+selfRelon.getQuickString() );
						
						return "bad";
					} else {
						logger.info("**valid arborprune **"+selfRelon.getQuickString() );
					}

				}
		
		return null;
	}

	/*
	 * returns null if the necrosis is valid, otherwise a reason string
	 */
	public static String handleSelfNecrosisValidate(Transaction transaction, SelfRelonAttachment selfRelon) {
		// for death, the tx that KILLS the obj must be owner. lets check it
		long nid_to_destroy = selfRelon.getToA();
		// Senders for which Consts.isANNE holds skip every check, so even a missing or frozen
		// neuron passes for them.
		long the_destroyer = transaction.getSenderId();
		
		if (Consts.isANNE(the_destroyer)) {
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("**NECOROSIS** valid necrosis request of "+nid_to_destroy+" by ANNE, will exectute at grace");
			return null;
		}
		
		// For any other sender the neuron must exist, must not be frozen (freeze byte 1) and must
		// have an owner equal to the sender; each failure returns "bad".
		NeuronsRecord nr =  DBHelper.getNeuron(nid_to_destroy);
		if (nr == null) {
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("**NECOROSIS** can't necrosis a nid that doesn't exist.");
			return "bad";
		}
		
		if (nr != null && nr.getFreeze().byteValue() == 1) {
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("**NECOROSIS** can't necrosis a frozen neuron, sorry.");
			return "bad";
		}
		
		// A neuron with no ownedBy value cannot be destroyed by anyone but ANNE.
		Long owned_by = nr.getOwnedBy();
		if (nr != null && owned_by !=null) {
			if (owned_by.longValue() != the_destroyer) {
				return "bad";
			} else {
				logger.info("**NECOROSIS** valid NECROSIS (will complete on final grace)**"+selfRelon.getQuickString() );
				NetworkParametersAnneBase.getInstance().AL1LogAndNS("**NECOROSIS** valid necrosis request of "+nid_to_destroy+" by "+the_destroyer+", will exectute at grace");

				
			}
		} else {
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("**NECOROSIS** SpecialProp NECROSIS FAIL -- can't find the owner" );
			return "bad";
		}

		// Null only marks the request as valid; as the logs state, the destruction itself takes
		// place at grace.
		return null;
	}

	

}
