/*
 * Sets up, tallies and pays out distribution votes on a frozen distribution-request neuron, using
 * relon records read through DBHelper and written through DBHelperInternal. On one VoteCall
 * instance, callForDistroVote first reads the request and its source neuron into the instance
 * fields and checks the caller and funds. makeVoteNeuron_atValidate then turns those fields into
 * an ANNE-owned keyless vote neuron under NID_ADV, with one "has not voted yet" relon per
 * anjucator. assessVote records each ballot and writes a passed or did-not-pass result relon, and
 * handleDelegation moves an unvoted right to another neuron. The static assessVoteAtMining rereads
 * the vote and the request and, for a passed vote not yet paid, splits the quantity from the
 * source among the recipients.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;
import anne.neurons.NeuronClump;
import anne.neurons.NeuronKeylessClass;
import anne.tx.attachment.SelfRelonAttachment;

import brs.Account;
import brs.LegacyException;
import brs.Transaction;
import brs.db.sql.Db;
import brs.services.AccountService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoteCall {
	
	/**
	 * Used only by the static mining path and the anjucator note traces; validation messages go
	 * through AL1Log instead.
	 */
	private static final Logger logger = LoggerFactory.getLogger(VoteCall.class);
	
	
	/**
	 * Neuron ids are given as unsigned decimal strings and turned into signed longs by
	 * Conversions.getSignedLong. They are compared by long value throughout, and these fields are
	 * public and not final.
	 */
	public static Long NID_DELEGATE = Conversions.getSignedLong("7773093116715894615");  

	public static Long NID_DISTRIBUTION_VOTING_RIGHTS = Conversions.getSignedLong("7772938251473913024");  

	public static Long NID_ADV = Conversions.getSignedLong("7772171285820605524");


	public static Long NID_VOTE_RESULT = Conversions.getSignedLong("7770885647556226532");


	public static Long NID_VOTE_PASSED = Conversions.getSignedLong("7771391628585996940");
	
	public static Long NID_VOTE_DIDNT_PASS = Conversions.getSignedLong("7773739150549833304");
	
	public static Long NID_GOVERNANCE = Conversions.getSignedLong("7771671873508876461");
	public static Long NID_DICTATORSHIP = Conversions.getSignedLong("7779412447342618259");
	public static Long NID_MAJORITY = Conversions.getSignedLong("777068234629750280");
	public static Long NID_SUPER_MAJORITY = Conversions.getSignedLong("777771743001523175");
	public static Long NID_JURY = Conversions.getSignedLong("777132582625210184");
	
	public static Long NID_ANJUCATOR = Conversions.getSignedLong("7775009149036337280");
	
	/**
	 * Relation id of the vote neuron's and the request's link to the neuron whose balance is
	 * distributed.
	 */
	public static Long NID_SRC_NEURON = Conversions.getSignedLong("7776409001442599365");  
	
	/**
	 * The four distribution-request classes, checked against a request's be value by
	 * isValidReqClass.
	 */
	public static Long NID_PER_D_VOTE_BY_HODLER = Conversions.getSignedLong("7773920230765932714");  
	public static Long NID_PER_D_VOTE_BY_LIST = Conversions.getSignedLong("7776254538552572051");
	public static Long NID_SPECIFIED_D_VOTE_BY_HODLER = Conversions.getSignedLong("7772460455121008551");
	public static Long NID_SPECIFIED_D_VOTE_BY_LIST = Conversions.getSignedLong("7770256274602944478");

	/**
	 * Accepts only the four request-class ids above. Unboxing a null nid throws
	 * NullPointerException.
	 */
	public static Boolean isValidReqClass(Long nid) {
		if (nid.longValue()==NID_PER_D_VOTE_BY_HODLER.longValue()) {
			return true;
		}
		
		if (nid.longValue()==NID_PER_D_VOTE_BY_LIST.longValue()) {
			return true;
		}
		
		if (nid.longValue()==NID_SPECIFIED_D_VOTE_BY_HODLER.longValue()) {
			return true;
		}
		
		if (nid.longValue()==NID_SPECIFIED_D_VOTE_BY_LIST.longValue()) {
			return true;
		}

		
		return false;
	}
	
	/**
	 * Relation ids read from a distribution request. Q_TYPE and TO_TYPE select one of the QT_* and
	 * TT_* values below.
	 */
	public static Long NID_DISTRO_QUANTITY = Conversions.getSignedLong("7773018074680059484");  
	public static Long NID_DISTRO_AOE = Conversions.getSignedLong("7774534916375278299");  
	public static Long NID_DISTRO_TO_WHOM = Conversions.getSignedLong("7776415552030872607");  
	public static Long NID_DISTRO_DEADLINE = Conversions.getSignedLong("7774366570419816048");  
	public static Long NID_DISTRO_BLOCK_DEADLINE = Conversions.getSignedLong("7773505632843152624");  
	public static Long NID_DISTRO_Q_TYPE = Conversions.getSignedLong("77719030987172936");  
	public static Long NID_DISTRO_QT_PERCENT = Conversions.getSignedLong("7774613566577121605");  
	public static Long NID_DISTRO_QT_SPECIFIC = Conversions.getSignedLong("7772653274078556397");  
	public static Long NID_DISTRO_TO_TYPE = Conversions.getSignedLong("7770704584830358901");  
	public static Long NID_DISTRO_TT_HODLER= Conversions.getSignedLong("7779256405810042395");  
	public static Long NID_DISTRO_TT_LIST= Conversions.getSignedLong("7776184053255403454");  
	
	/**
	 * True only for the percent and specific quantity types. Any other value makes callers discard
	 * the quantity type as unset.
	 */
	public static Boolean isValidQT(Long nid) {
		if (nid.longValue()==NID_DISTRO_QT_PERCENT.longValue()) {
			return true;
		}
		if (nid.longValue()==NID_DISTRO_QT_SPECIFIC.longValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for the holder and list recipient types.
	 */
	public static Boolean isValidTT(Long nid) {
		if (nid.longValue()==NID_DISTRO_TT_HODLER.longValue()) {
			return true;
		}
		if (nid.longValue()==NID_DISTRO_TT_LIST.longValue()) {
			return true;
		}
		return false;
	}
	
	public static Long NID_AOE_ANNIES = Conversions.getSignedLong("7771153305797255960");
	
	/**
	 * Only one asset of exchange is accepted.
	 */
	public static Boolean isValidAOE(Long nid) {
		if (nid.longValue()==NID_AOE_ANNIES.longValue()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Values a voter relon on a vote neuron can point to. Each anjucator relon starts at
	 * NID_has_not_voted_yet and is edited to yay, nay, abstain or NID_delegate_vote.
	 */
	public static Long NID_vote = Conversions.getSignedLong("7771703615799316076");  
	
	public static Long NID_vote_yay = Conversions.getSignedLong("7775592309515630471");  
	public static Long NID_vote_nay= Conversions.getSignedLong("7770525053411833701");  
	public static Long NID_vote_abstain = Conversions.getSignedLong("777916843002801549");  
	
	public static Long NID_has_not_voted_yet = Conversions.getSignedLong("7778382797157395681");  
	
	public static Long NID_delegate_vote = Conversions.getSignedLong("777888550313830205"); 

	/**
	 * Only yay, nay and abstain count as ballots. Delegation and the unvoted marker are excluded.
	 */
	public static Boolean isValidAnjVote(Long nid) {
		if (nid.longValue()==NID_vote_yay.longValue()) {
			return true;
		}
		if (nid.longValue()==NID_vote_nay.longValue()) {
			return true;
		}
		if (nid.longValue()==NID_vote_abstain.longValue()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Instance state is filled by callForDistroVote and consumed by makeVoteNeuron_atValidate, so
	 * each distribution vote needs its own VoteCall object.
	 */
	public Long vote_caller_nid = null;
	public Long vote_nid = null;
	
	/**
	 * Request class (be) of the distribution request, taken from the first of its own relons that
	 * is read.
	 */
	public Long distro_req_nid = null;
	public Long source_nid = null;
	/**
	 * Transaction id of the request's source relon. It is reused as the system reference of the
	 * vote neuron's source relon.
	 */
	public Long source_nid_txid = null;
	public Long be_nid = null;
	public Long quantity_type = null;
	public String quantity_str = null;
	
	public Long to_who_type = null;
	public String deadline = null;
	
	public Long asset_of_exchange_nid = null;
	/**
	 * Governance of the source neuron. When no governance relon exists it stays null and is
	 * defaulted when the vote neuron is built.
	 */
	public Long source_gov_type_nid = null;
	public Long final_status = null;
	
	/**
	 * Recipients accumulate here and are never cleared, so a second callForDistroVote on the same
	 * object would add duplicates.
	 */
	public ArrayList<Long> distro_to_who = new ArrayList<Long>();
	
	/**
	 * anjucators and anjucators_relons are appended together, so index i of each refers to the
	 * same source relon.
	 */
	public ArrayList<Long> anjucators = new ArrayList<Long>();
	public ArrayList<NarrRecord> anjucators_relons = new ArrayList<NarrRecord>();
	
	public Boolean bDOINGHODLER = false;
	/**
	 * Set when the caller is an anjucator of the source, is its owner, or has an incoming relon to
	 * it.
	 */
	public Boolean bVALID_VOTECALLER = false;
	
	/**
	 * All schema-0, 1 and 3 relons from the request's BEM nids, as read by callForDistroVote.
	 */
	public Collection<NarrRecord> distro_outs = null;
	
	/**
	 * Quantity in NQT actually to distribute. For a percent request it depends on the source
	 * balance at the time of the call.
	 */
	public Long actual_quantity = null;
	
	public Long quantity_str_txid = null;
	
	// builds the vote neuron and its relons from the state gathered by callForDistroVote
	public Long makeVoteNeuron_atValidate(SelfRelonAttachment relon, Transaction transaction) throws LegacyException.NotCurrentlyValidException  {
		// Returns null instead of throwing when callForDistroVote has not supplied a caller or
		// request. The caller must treat null as no vote neuron.
		if (this.vote_caller_nid == null) {
			NetworkParametersAnneBase.getInstance().AL1Log("can't make a vote neuron without a vote caller nid");
			return null;
		}
		
		if (this.distro_req_nid == null) {
			NetworkParametersAnneBase.getInstance().AL1Log("can't make a vote neuron without a distro req nid");
			return null;
		}
		
		Long txid = transaction.getId();
		
		// Without a governance relon, one or more anjucators imply majority and none imply
		// dictatorship, which needs a single yay.
		if (this.source_gov_type_nid == null) {
			if (this.anjucators.size()>0) {
				NetworkParametersAnneBase.getInstance().AL1Log("(makeVote) presuming anjucator majority governance");
				this.source_gov_type_nid = this.NID_MAJORITY;
			}
			else {
				// without anjucators there can be no majority, super-majority or jury
				NetworkParametersAnneBase.getInstance().AL1Log("(makeVote) presuming dictatorship");
				this.source_gov_type_nid = this.NID_DICTATORSHIP;
			}
		}
		
		
		int yays_needed = 10000; // should never be greater than number of anjucators. It is errorcase if is
		int anjs = this.anjucators.size();
		
		// Majority uses 0.50001 so an even count needs strictly more than half. For example, 4
		// anjucators give ceil(2.00004) = 3 and 5 give ceil(2.50005) = 3. With 0 anjucators the
		// result is 0.
		if (this.source_gov_type_nid.longValue() == this.NID_MAJORITY.longValue()) {
			yays_needed = (int)Math.ceil( anjs  * .50001 );
		}
		else if (this.source_gov_type_nid.longValue() == this.NID_SUPER_MAJORITY.longValue()) {
			// Super-majority uses a fixed table for 2 to 12 anjucators and three quarters rounded
			// up otherwise. For example, 13 give ceil(9.75) = 10, 1 gives ceil(0.75) = 1 and 0
			// gives 0.
			if (anjs==2) {
				yays_needed=2;  // 100 % 
			}
			else if (anjs==3) {
				yays_needed=2;  // 66.7%
			}
			else if (anjs==4) {
				yays_needed=3;   // 75% 
			}
			else if (anjs==5) {
				yays_needed=4;   // 80 % 
			}
			else if (anjs==6) {
				yays_needed=5;   // 83.3 %
			}
			else if (anjs==7) {
				yays_needed=6;   // 85.7 % 
			}
			else if (anjs==8) {
				yays_needed=6;  // 75 % 
			}
			else if (anjs==9) {
				yays_needed=7;  // 77.77777 % 
			}
			else if (anjs==10) {
				yays_needed=8;  // 80 % 
			}
			else if (anjs==11) {
				yays_needed=9;  // 81.8 % 
			}
			else if (anjs==12) {
				yays_needed=9;   // 75 % 
			}
			
			else {
				// three quarters, rounded up
				yays_needed = (int) Math.ceil( anjs  * .75 );
			}
		}
		else if (this.source_gov_type_nid.longValue() == this.NID_JURY.longValue()) {
			yays_needed = anjs; // unanimous
		}
		else if (this.source_gov_type_nid.longValue() == this.NID_DICTATORSHIP.longValue()) {
			// Zero or one anjucator both need one yay. Any other governance id leaves the 10000
			// sentinel, so only the cannot-pass branch of assessVote can close the vote.
			if (this.anjucators.size() > 1) {
				NetworkParametersAnneBase.getInstance().AL1Log("Something wrong. Can't have a dictatorship governance with more than 1 anjucator");
				return null;
			}
			else {
				yays_needed = 1;
			}
			
		}
		
		// we'll make a keyless/walletless class neuron.
		
		NetworkParametersAnneBase.getInstance().AL1Log("setting up vote neuron for txid:" + txid);
		// The vote neuron is created under NID_ADV and owned by Consts.NID_ANNE. handleDelegation
		// checks both on a vote relon, and assessVoteAtMining stops when any out relon has a
		// different owner.
		final NeuronKeylessClass keylessClass = new NeuronKeylessClass("the vote", null, "", Byte.valueOf( (byte) 7), txid, this.NID_ADV);
		keylessClass.setOwnedBy(Consts.NID_ANNE);
		keylessClass.setParent(this.NID_ADV);
		keylessClass.setNType( (byte) 1);
		
		// A failure to create the neuron is rethrown as NotCurrentlyValidException, so the
		// surrounding transaction is reported as not currently valid.
		try {
			final Boolean bANNEWV  = true;
			keylessClass.makekeyless_runtime_atValidate(transaction, txid, (byte) 5, bANNEWV);
		} catch (LegacyException e) {
			e.printStackTrace();
			throw new LegacyException.NotCurrentlyValidException("To do: fix this Problem with new class neuron");
		}
		
		// Copied into an effectively final local so the lambda below can read it.
		final int yays_needed2 = yays_needed;
		
	    // All relons are inserted inside one Db.useDSLContext call, and the lambda's return, the
	    // new neuron's emulated nid, becomes the method result.
	    return Db.useDSLContext(ctx -> {
		
			Long emulated_nid = keylessClass.getNidEmulated();
			
			// distro_req
			final String seed_txid = Conversions.getUnsignedString(emulated_nid)+"distroreq";
			// Each relon txid is seeded from the previous emulated txid plus a fixed suffix,
			// forming a chain that starts at the vote neuron's nid.
			final Long txid_emulated = Conversions.getSeededLongFromString(seed_txid);
			
			DBHelperInternal.insertNodeRelon(ctx, txid, txid_emulated, emulated_nid, (byte) 3 , Consts.NID_DISTRO_REQ, (byte) 1, this.distro_req_nid, "", "voteCall-distroreq");	
			
			// source		
			final String seed_txid2 = Conversions.getUnsignedString(txid_emulated)+"votenid";
			final Long txid_emulated2 = Conversions.getSeededLongFromString(seed_txid2);
			// The source relon carries the request's source-relon txid as its system reference,
			// linking the vote to the request record it came from.
			DBHelperInternal.insertNodeRelonWithSysRef(ctx, txid, txid_emulated2, emulated_nid, (byte) 3 , this.NID_SRC_NEURON, (byte) 1, this.source_nid, "", this.source_nid_txid);	
		
			// backlink from src
			String seed_txidbacklink = Conversions.getUnsignedString(txid_emulated)+"backlink";
			Long txid_emulatedbacklink = Conversions.getSeededLongFromString(seed_txidbacklink);
			// The reverse link is written from the source neuron to the vote neuron under NID_ADV,
			// with this transaction's id as its system reference.
			DBHelperInternal.insertNodeRelonWithSysRef(ctx, txid, txid_emulatedbacklink, this.source_nid, (byte) 3 , this.NID_ADV, (byte) 1, emulated_nid, "", txid);	
		
			// quantity
			final String seed_txid3 = Conversions.getUnsignedString(txid_emulated2)+"quantity";
			// This seed is computed even when no quantity is written, because the votes-needed
			// seed chains from it.
			final Long txid_emulated3 = Conversions.getSeededLongFromString(seed_txid3);
		
			// A null or zero quantity leaves no quantity relon. assessVoteAtMining then computes
			// the quantity at payout time through tryToSetActualQuantity.
			if (this.actual_quantity != null && this.actual_quantity > 0 ) { // if zero, we don't set
				DBHelperInternal.insertNodeRelonWithSysRef(ctx, txid, txid_emulated3, emulated_nid, (byte) 3 , this.NID_DISTRO_QUANTITY, (byte) 4, null, Conversions.getUnsignedString(this.actual_quantity), this.quantity_str_txid);	
			}
			
			final String seed_txid4 = Conversions.getUnsignedString(txid_emulated3)+"votesneeded";
			// The vote threshold is stored as a decimal string under Consts.NID_ANJVTOP with
			// to-type 4. assessVote reads it back with Integer.parseInt.
			final Long txid_emulated4 = Conversions.getSeededLongFromString(seed_txid4);
			
			// votes needed
			DBHelperInternal.insertNodeRelonWithSysRef(ctx, txid, txid_emulated4, emulated_nid, (byte) 3 , Consts.NID_ANJVTOP, (byte) 4, null, Conversions.getUnsignedString(yays_needed2), this.quantity_str_txid);	
		
			// anjucators
			for (int a=0;a<anjucators_relons.size();a++) {
				NarrRecord ar = anjucators_relons.get(a);
				Long originalartxid = ar.getTransactionId();
		
				Long anju_nid = ar.getToA();
		
				// The caller and the other anjucators receive differently worded notes, all sent
				// in the caller's name.
				if (anju_nid.longValue() == this.vote_caller_nid.longValue()) {
					logger.trace("********* distro vote caller lnot");
					
					LnotHelper.addNote(ctx, txid, emulated_nid, Consts.NID_DISTRO_REQ, anju_nid, this.vote_caller_nid, "You called a distro vote");
				}
				else {
					logger.trace("********* anj lnot for vote");
					
					LnotHelper.addNote(ctx, txid, emulated_nid, Consts.NID_DISTRO_REQ, anju_nid, this.vote_caller_nid, "Distro vote called, you are an anj.");
				}
				
				// The seed combines the anjucator nid with the txid of the source's anjucator
				// relon. That txid is also stored as the system reference that handleDelegation
				// requires.
				String dynoseed = Conversions.getUnsignedString(anju_nid)+"anju_nid"+Conversions.getUnsignedString(originalartxid);	
				Long dynotxid = Conversions.getSeededLongFromString(dynoseed);
				
				DBHelperInternal.insertNodeRelonWithSysRef(ctx, txid, dynotxid, emulated_nid, (byte) 3 , anju_nid, (byte) 1, NID_has_not_voted_yet, "", originalartxid);	
		
				
			}
		
			return emulated_nid;
	    });
	}
	
	/**
	 * Returns null when the call is acceptable, or a message for the first failed check. Along the
	 * way it fills the instance fields that makeVoteNeuron_atValidate needs.
	 */
	public String callForDistroVote(DSLContext ctx, final Long vote_caller_nid, Long distro_req_nid) {
		
		this.vote_caller_nid = vote_caller_nid;
		this.distro_req_nid = distro_req_nid;
		// Only annies are supported as the asset of exchange, so this is fixed before any checks.
		this.asset_of_exchange_nid= NID_AOE_ANNIES;
		
		// The request must be frozen so its settings cannot change while the vote is open.
		if (!HelperFuncts.isFroze(ctx, this.distro_req_nid)) {
			return "distro neuron must be frozen to vote on it.";                 
		}
		
		// Only relons of schema types 0, 1 and 3 are fetched for the request.
		Byte[] types = new Byte[3];
		
		types[0] = (byte)0;
		types[1] = (byte)1;
		types[2] = (byte)3;
		
		// Relons are read from every nid that getOrMakeBEM returns for the request. The loop below
		// therefore also sees records whose from-nid is not the request itself.
		final List<Long> froms = BEMCHASE.getOrMakeBEM(ctx, distro_req_nid, true);
		distro_outs = DBHelper.getRelonsByFromsSchemas( ctx, froms, types );
		
		for (NarrRecord r : distro_outs) {
			final long r_reln = r.getReln();
			final long r_from_nid = r.getFromNid();
			final byte type = r.getType();
			
			if (r_from_nid == this.distro_req_nid) {
				
				// The class is taken from the first record owned by the request. An unknown class
				// aborts at once.
				if (this.be_nid == null) {
					this.be_nid = r.getBe();
					if (!isValidReqClass(this.be_nid)) {
						return "invalid distro request class.";
					}
				}
				
				if (type == 3) {
				
					// Settings such as source, quantity and recipients count only when the request
					// itself states them with a type-3 relon.
					if (r_reln == this.NID_SRC_NEURON ) {    // source_neuron 
						this.source_nid = r.getToA();
						this.source_nid_txid = r.getTransactionId();
						
					}				
					else if (r_reln == this.NID_DISTRO_QUANTITY ) {    // distro_quantity
						this.quantity_str = r.getToS();
						
						this.quantity_str_txid = r.getTransactionId();
					}
					else if (r_reln == this.NID_DISTRO_BLOCK_DEADLINE ) {    // deadline, not used
					}
					else if (r_reln == this.NID_DISTRO_TO_WHOM ) {    // distro_to_who
						this.distro_to_who.add(r.getToA());
					}
				}
	
			}						
			
			// Recipient type and quantity type are accepted from any nid in the BEM list. An
			// invalid value resets the field to null, and a later valid record can set it again.
			if (type == 3) {
				if (r_reln == this.NID_DISTRO_TO_TYPE ) {           // distro_to_who_type
					this.to_who_type = r.getToA();
					if (!isValidTT(this.to_who_type)) {
						this.to_who_type = null;
					}
				}

				else if (r_reln == this.NID_DISTRO_Q_TYPE ) {           // distro quantity type
					this.quantity_type = r.getToA();
					if (!isValidQT(this.quantity_type)) {
						this.quantity_type = null;
					}
				}
			}
		}
		
		// These checks run in this order, so the message names the first missing setting.
		if (this.source_nid==null) {
			return "missing src nid on distro req neuron";
		}
		if (this.be_nid==null) {
			return "missing be nid on distro req neuron";
		}
		if (this.quantity_str==null) {
			return "missing quantity string on distro req neuron";
		}
		if (this.to_who_type==null) {
			return "missing to_who_type on distro req neuron";
		}
		if (this.distro_to_who==null || this.distro_to_who.size()==0) {
			return "missing to who on distro req neuron";
		}
		
		if (this.asset_of_exchange_nid == null) {
			this.asset_of_exchange_nid = NID_AOE_ANNIES;
		}
		
		// When the source has no account, have_funds stays 0 and the balance checks below are
		// skipped. A percent quantity then stays null, and a specific quantity is taken without a
		// limit.
		AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account account = accountService.getAccount(this.source_nid);
		long have_funds = 0;
		if (account != null) {
			have_funds = account.getBalanceNQT();
			if (have_funds < 1 ) {
				return "no funds to distribute in this neuron";
			}
		}
		
		if (this.quantity_type == null) {
			return "missing quantity type on distro req neuron";
		}
		
		
		// Percent values must lie in (0, 1]. For example, a balance of 1000 with "0.25" gives
		// round(250.0) = 250, while "0.0004" gives round(0.4) = 0 and is rejected. Non-numeric
		// text makes Double.parseDouble throw.
		if (this.quantity_type.longValue() == this.NID_DISTRO_QT_PERCENT.longValue()) {
			Double percent_value = Double.parseDouble(this.quantity_str);
			
			if (percent_value <= 0.0 || percent_value > 1.0) {
				return "Quantity '"+this.quantity_str+"' out of bounds for quantity type percent";
			}

			if (have_funds > 0 ) {
				this.actual_quantity = Math.round((have_funds*percent_value.doubleValue()));
				
				if (this.actual_quantity < 1 ) {
					return "not enough funds to distribute by this percent value";
				}
			}
			
		}
		else if (this.quantity_type.longValue() == this.NID_DISTRO_QT_SPECIFIC.longValue()) {
			// A specific quantity is parsed as is. For example, "500" against a balance of 400 is
			// rejected, while any amount passes when the account was missing.
			this.actual_quantity = Conversions.getSignedLong(this.quantity_str);
			
			if (have_funds > 0 ) {
				if (this.actual_quantity > have_funds ) {
					return "can't distribute "+this.actual_quantity+", only "+have_funds+" available.";
				}
			}
		}
		
		// anjucators and governance type of the source
		final Collection<NarrRecord> source_relons = DBHelper.getAllOutsAndSysMsgIns(this.source_nid);
		
		Long src_be_nid = null;
		Byte origin = null;
		Long src_owner_nid = null;
		
		for (NarrRecord rr : source_relons) {
			// Only the source's own records supply anjucators, governance and origin. Records from
			// other nids matter only when they come from the vote caller.
			if (rr.getFromNid().equals(this.source_nid)) {
				
				final long so_reln = rr.getReln();
				if (src_be_nid == null) {
					src_be_nid = rr.getBe();
				}
				if (src_owner_nid == null) {
					src_owner_nid = rr.getOwnedBy();
				}
				final byte type = rr.getType();
				// Every own record of the source must have a keyless origin, otherwise the vote is
				// refused.
				if (type == 1  && !Consts.isKeylessOrigin(rr.getOrigin())) {
					return "src must be 'keyless' origin to be balance-governed by voting.";
				}
				if (origin == null  && !Consts.isKeylessOrigin(rr.getOrigin())) {
					return "src must be 'keyless' origin to be balance-governed by voting.";
				}
				
				// Duplicate anjucator relons are skipped, so each anjucator holds one voting right
				// even if listed twice.
				if (so_reln == this.NID_ANJUCATOR) {
					final Long anjucator_nid = rr.getToA();
					if (!this.anjucators.contains(anjucator_nid)) {
						this.anjucators.add(anjucator_nid);
						this.anjucators_relons.add(rr);
						if (this.vote_caller_nid.longValue() == anjucator_nid.longValue()) {
							this.bVALID_VOTECALLER = true;
						}
					}
				}
				
				else if (so_reln == this.NID_GOVERNANCE) {
					// When several governance relons exist, the last one read wins.
					this.source_gov_type_nid = rr.getToA();
				}
				
			}
			else if (rr.getFromNid().equals(this.vote_caller_nid)) {
				this.bVALID_VOTECALLER = true;
			}
		} // end for r : source_relons 
		
		// The owner is taken from the first own record of the source. An owner who is the caller
		// can start the vote without being an anjucator.
		if (src_owner_nid != null) {
			if (src_owner_nid.longValue() == this.vote_caller_nid.longValue()) {
				this.bVALID_VOTECALLER = true;
			}
		}
		
		if (!this.bVALID_VOTECALLER) {
			return "invalid distro request class.";
		}
		
		return null; // nothing went wrong!
		
	}
	
	/**
	 * Returns an error string for a rejected ballot, otherwise null. It rereads every out relon of
	 * the vote neuron on each call, so counts reflect what is stored plus the new ballot.
	 */
	public String assessVote(Long vote_neuron_nid, Long the_vote_nid, Long the_voter_nid, Long newreftxid) {
		Boolean bTAKENOACTION = false;
		Boolean bHANDLEDNEWVOTE = false;
		
		int anj_votes_to_pass = 10000; // should never be greater than number of anjucators. It is errorcase if is
		int yay = 0;
		int nay = 0;
		int abstain = 0;
		int unvoted = 0;
		
		Long txid_to_update = null;

		ArrayList<Long> anjs = new ArrayList<Long>();
		Collection<NarrRecord> vn_outs = DBHelper.getAllOuts(vote_neuron_nid);
		for (NarrRecord r : vn_outs) {
			long reln = r.getReln();
			Byte to_type = r.getToType();
			// A stored result stops tabulation below, but the voter's ballot is still written in
			// the loop.
			if (reln == this.NID_VOTE_RESULT) {
				this.final_status = r.getToA();
				bTAKENOACTION = true;
			}
			else if (reln == Consts.NID_ANJVTOP  && to_type == (byte)4) {
				anj_votes_to_pass = Integer.parseInt(r.getToS());
			}
			else if ( to_type != (byte)1) {
				continue;  // we only care to look at vote links
			}
			else {
				long toA = r.getToA();
				
				// A voter whose relon already points to a ballot is refused, so each right is used
				// once.
				if ( toA == this.NID_vote_yay ) {
					yay++;
					if (reln == the_voter_nid) {
						return "double vote attempt";
					}
				}	else if ( toA == this.NID_vote_nay) {
					nay++;
					if (reln == the_voter_nid) {
						return "double vote attempt";
					}
				}
				else if ( toA == this.NID_vote_abstain) {
					abstain++;
					if (reln == the_voter_nid) {
						return "double vote attempt";
					}
				}
				else if ( toA == this.NID_has_not_voted_yet) {
					
					// The voter's unvoted relon is counted toward the new ballot and edited in
					// place to the ballot value, with newreftxid stored on it.
					if (reln == the_voter_nid) {
						bHANDLEDNEWVOTE = true;
						
						if ( the_vote_nid.longValue() == this.NID_vote_yay ) {
							yay++;
						}	else if (the_vote_nid.longValue() == this.NID_vote_nay ) {
							nay++;
						}
						else if (the_vote_nid.longValue() == this.NID_vote_abstain) {
							abstain++;
						}
						
						// record the cast vote on the voter's relon
						txid_to_update = r.getTransactionId();
						final long txid_to_update2 = txid_to_update;
						Db.useDSLContext(ctx -> {
							DBHelper.editAnnodeRelonToAPopSRTXID(ctx, txid_to_update2, the_vote_nid, newreftxid);
						});
					}
					else {
						// Other anjucators' unvoted relons are counted to decide whether passing
						// is still possible.
						unvoted++;
					}
					
				}
				
				
			}
		}
		// A voter with no unvoted relon on this vote, never given one or already delegated away,
		// is refused.
		if (!bHANDLEDNEWVOTE) {
			return "illegal non-anjucator voter attempt"; // invalid vote, we don't care to process it
		}
		
		if (bTAKENOACTION) {
			// the result is already set, so don't tabulate again
			return null;
		}
		
		// Effectively final copies are needed for the lambda below.
		final int yay2 = yay;
		final int anj_votes_to_pass2 = anj_votes_to_pass;
		final int unvoted2 = unvoted;
	    Db.useDSLContext(ctx -> {
			// The vote passes once yays reach the threshold, and fails when even all remaining
			// unvoted rights could not reach it. For example, with a threshold of 3, 2 yays and 0
			// unvoted fail (3 > 2), while 2 yays and 1 unvoted stay open. Nays and abstains only
			// reduce the unvoted count.
			if (yay2>=anj_votes_to_pass2) {
				// 	vote passed
				final String dynoseed = Conversions.getUnsignedString(vote_neuron_nid)+"finalstatus";
				// Both outcomes use the same "finalstatus" seed, so a vote neuron gets one result
				// txid whichever way it closes.
				final Long dynotxid = Conversions.getSeededLongFromString(dynoseed);
				DBHelperInternal.insertNodeRelon(ctx, newreftxid, dynotxid, vote_neuron_nid, (byte) 3 , this.NID_VOTE_RESULT, (byte) 1, this.NID_VOTE_PASSED, "", "voteCall-finalstatus");			
			}
			else if (anj_votes_to_pass2 > unvoted2+yay2) { 
				// can't possibly pass anymore, so set as final as not passed
				
				final String dynoseed = Conversions.getUnsignedString(vote_neuron_nid)+"finalstatus";
				final Long dynotxid = Conversions.getSeededLongFromString(dynoseed);
				
				DBHelperInternal.insertNodeRelon(ctx, newreftxid, dynotxid, vote_neuron_nid, (byte) 3 , this.NID_VOTE_RESULT, (byte) 1, this.NID_VOTE_DIDNT_PASS, "", "voteCall-finalstatus");			
			}
			else {
				// still open
			}
	    });
		
	    return null;
	}
	
	/**
	 * Lets an anjucator hand an unused voting right on one vote neuron to another neuron,
	 * described by a delegation clump. Returns null on success or a message for the first failed
	 * check.
	 */
	public String handleDelegation(Long delegation_clump_nid, Long the_sender_nid, Long newreftxid) {
		// roles of the delegation clump:
			// Who: person delegating
			// action: delegate
			// theme: distribution voting rights
			// theme mode/what: relon of the vote
			// targeted at: person being delegated to
		
		NeuronClump nc = NeuronClump.getClump(delegation_clump_nid);

		

		// The clump must be owned by, and name as actor, the sender, so only the holder of the
		// right can delegate it.
		Long owned_by = nc.owned_by;
		if (owned_by.longValue() != the_sender_nid.longValue()) {
			return "Owner must be the sender";
		}
		
		Long role_who = nc.getRole(NeuronClump.NID_ROLE_ACTOR);
		if (role_who == null || role_who.longValue() != the_sender_nid.longValue()) {
			return "Who of clump must be sender";
		}
		
		Long role_action = nc.getRole(NeuronClump.NID_ROLE_ACTION);
		if (role_action == null || role_action.longValue() != this.NID_DELEGATE.longValue()) {
			return "Action of delegate vote must be neuron for 'delegate'";
		}
		
		Long role_theme_thing = nc.getRole(NeuronClump.NID_ROLE_THEME_THING);
		if (role_theme_thing == null || role_theme_thing.longValue() != this.NID_DISTRIBUTION_VOTING_RIGHTS.longValue()) {
			return "Here the obj theme role must be distrubtion voting rights";
		}
		
		Long role_theme_thing_mod = nc.getRole(NeuronClump.NID_ROLE_THEME_THING_MOD);
		if (role_theme_thing_mod == null) {
			return "Obj what mode must be set";
		}
		
		Long role_obj_who = nc.getRole(NeuronClump.NID_AFFECTED_THING);
		// The target must be set and differ from the sender.
		if (role_obj_who == null || role_obj_who.longValue() == the_sender_nid.longValue()) {
			return "Who obj must be set and set to a non-self value";
		}
		
		// The theme-mod role holds the txid of the sender's voter relon on the vote neuron, which
		// is looked up directly.
		NarrRecord nr = DBHelper.getNarrByTXID(role_theme_thing_mod);
		
		if (nr ==null ) {
			return "must have a relon here";
		}
		
		// The relon must sit on an NID_ADV neuron owned by ANNE, which matches the vote neurons
		// built by makeVoteNeuron_atValidate.
		Long be = nr.getBe();
		if (be.longValue() != this.NID_ADV.longValue() ) {
			return "The from here must be a ADV (vote) neuron";
		}
		
		Long owner = nr.getOwnedBy();
		if ( owner.longValue() != Consts.NID_ANNE.longValue() ) {
			return "This must be owned by ANNE";
		}
		
		Long vote_neuron_nid = nr.getFromNid();
		Long to_a = nr.getToA();
		// Only a right still marked unvoted can be delegated. A cast or already delegated right is
		// refused.
		if (to_a.longValue() != this.NID_has_not_voted_yet.longValue() ) {
			return "To delegate vote we must have only the has not voted yet value on the vote.";
		}
		
		// On voter relons the relation is the anjucator's nid, so this ties the right to the
		// sender.
		Long anjucator_nid = nr.getReln();
		if (anjucator_nid == null || anjucator_nid.longValue() != the_sender_nid.longValue()) {
			return "The obj what mod relon must be from the sender";
		}
		// The system reference ties the right to its origin, either the source's anjucator relon
		// or an earlier delegation.
		Long old_sys_ref_txid = nr.getSysRefTxid();
		
		if (old_sys_ref_txid == null) {
			return "This value must be set. It ties the voting rights back to their source.";
		}
		
		Boolean bHASALREADYVOTED = false;
		
		// If the target already holds a relon on this vote that is cast or delegated, the
		// delegation is refused. With no relon or an unvoted one, it proceeds.
		RelonsRecord vote_relon = this.getVote( vote_neuron_nid, role_obj_who);
		if (vote_relon != null) {
			Long thevote = vote_relon.getToA();
			if (thevote.longValue() == this.NID_vote_yay.longValue()) {
				bHASALREADYVOTED = true;
			}
			if (thevote.longValue() == this.NID_vote_nay.longValue()) {
				bHASALREADYVOTED = true;
			}
			if (thevote.longValue() == this.NID_vote_abstain.longValue()) {
				bHASALREADYVOTED = true;
			}
			if (thevote.longValue() == this.NID_delegate_vote.longValue()) {
				bHASALREADYVOTED = true;
			}
			
			if (bHASALREADYVOTED) {
				return "delegating to this user makes no sense.  They've already voted. If you want that vote, vote that vote.";
			}
		}
		
		final Long role_obj_who2 = role_obj_who;
		// The clump is frozen and the sender's relon is set to NID_delegate_vote, which assessVote
		// no longer counts. The target gets a new unvoted relon, so the total of unvoted rights
		// stays the same.
		Db.useDSLContext(ctx -> {
			// freeze the delegation clump
			NeuronHelper.freezeNid( ctx, delegation_clump_nid, (byte) 1);
			
			// mark the delegator's vote relon as delegated
			DBHelper.editAnnodeRelonToAPopSRTXID(ctx, role_theme_thing_mod, this.NID_delegate_vote, newreftxid);
			
			// give the delegate an unvoted relon on the vote neuron
			String dynoseed = Conversions.getUnsignedString(vote_neuron_nid)+"delegatedfrom"+Conversions.getUnsignedString(old_sys_ref_txid);	
			// The seed uses the vote neuron and the right's origin txid, so the same right always
			// derives the same relon txid.
			Long dynotxid = Conversions.getSeededLongFromString(dynoseed);
			
			DBHelperInternal.insertNodeRelonWithSysRef(ctx, newreftxid, dynotxid, vote_neuron_nid, (byte) 3 ,role_obj_who2, (byte) 1, this.NID_has_not_voted_yet, "", newreftxid);	
			
			
			LnotHelper.addNote(ctx, dynotxid, vote_neuron_nid, Consts.NID_DISTRO_REQ, role_obj_who2, anjucator_nid, "Distro vote called delegated to you.");
			
			
			// ties the delegation txid back to the original voting rights
				String dynoseed2 = Conversions.getUnsignedString(vote_neuron_nid)+"dftxid"+Conversions.getUnsignedString(old_sys_ref_txid);	
				// This to-type 2 relon points at the delegation transaction and keeps the original
				// origin txid as its system reference.
				Long dynotxid2 = Conversions.getSeededLongFromString(dynoseed2);
			
			DBHelperInternal.insertNodeRelonWithSysRef(ctx, newreftxid, dynotxid2, vote_neuron_nid, (byte) 3 ,role_obj_who2, (byte) 2, newreftxid, "", old_sys_ref_txid);	
		});
		
		return null;
	}
	
	
	// checks whether a bounty can be paid out by instant vote of its single anjucator
	public static BountyQuickAudit auditInstantVote(Long bounty_nid, long sender_nid, long pay_to_nid) {
		
		// Reads the bounty's in and out relons in one pass. Out relons give anjucator, governance,
		// funding and class, and in relons give claims.
		final Collection<NarrRecord> dbRecords = DBHelper.getRelonsInOut(bounty_nid);
		
		Boolean bBOUNTYCLAIMFOUND = false;
		
		long first_annies_fund = 0;
		int first_annies_fund_height = 0;
		
		Long be_nid = null;
		
		for (NarrRecord rr : dbRecords) {
			Long reln = rr.getReln();
			Long from_nid = rr.getFromNid();
		
			if (from_nid.equals(bounty_nid)) {
				
				// Any anjucator relon naming someone other than the sender, or any governance
				// other than dictatorship, rejects the instant vote.
				if (reln.equals( NID_ANJUCATOR)) {
					Long toA = rr.getToA();
					if (!toA.equals(sender_nid)) {
						return new BountyQuickAudit("bad attempt, anjucator set but not to sender", 0L);
					}
				}
				else if (reln.equals( NID_GOVERNANCE)) {
					Long govType = rr.getToA();
					if (!govType.equals( NID_DICTATORSHIP)) {
						return new BountyQuickAudit("bad attempt, wrong governance", 0L);
					}
				}
				else if (reln.equals( Consts.NID_ANNIES)) {
					// Of the annies funding relons, the one with the greatest height is kept, and
					// its text is parsed with Long.parseLong as the payable amount.
					if ( rr.getHeight() > first_annies_fund_height ) {
						first_annies_fund_height = rr.getHeight();
						first_annies_fund = Long.parseLong(rr.getToS());
					}
				}
				else if (reln.equals( Consts.NID_INST)) {
					be_nid = rr.getToA();
				}
			}
			else {
				// A claim counts only when an incoming bounty-claim relon comes from the neuron to
				// be paid.
				if (reln.equals(Consts.NID_BOUNTY_CLAIM)) {
					if (from_nid.equals(pay_to_nid) ) {
						bBOUNTYCLAIMFOUND = true;
					}
				}
			}
		}
		
		// Only a neuron whose class relon points to Consts.NID_BOUNTY qualifies. A missing class
		// relon fails the same way.
		if ( be_nid == null || !be_nid.equals( Consts.NID_BOUNTY)) {
			return new BountyQuickAudit("this is not a bounty and cannot be used with InstantVote.", 0L);
		}
		
		if (!bBOUNTYCLAIMFOUND) {
			return new BountyQuickAudit("this user has not yet claimed the bounty and cannot be instant voted", 0L);  
		}
		
		// A null message means the audit passed, and the amount is the kept funding value, which
		// is 0 when no funding relon was found.
		return new BountyQuickAudit(null, first_annies_fund);
	}
	
	/**
	 * Returns the voter relon of role_obj_who on the vote neuron as DBHelper.getVote finds it, or
	 * null.
	 */
	public static RelonsRecord getVote(Long vote_neuron_nid, Long role_obj_who) {
		
		return DBHelper.getVote( vote_neuron_nid, role_obj_who);
		
		
	}
	
	
	/**
	 * True when the voter relon holds yay, nay, abstain or a delegation. False when there is no
	 * relon or it is still unvoted.
	 */
	public static Boolean hasAlreadyVoted(Long vote_neuron_nid, Long role_obj_who) {
		RelonsRecord rr = DBHelper.getVote( vote_neuron_nid, role_obj_who);
		if (rr == null) {
			return false;
		}
		
		Long thevote = rr.getToA();
		
		if (thevote.longValue() == VoteCall.NID_vote_yay.longValue()) {
			return true;
		}
		if (thevote.longValue() == VoteCall.NID_vote_nay.longValue()) {
			return true;
		}
		if (thevote.longValue() == VoteCall.NID_vote_abstain.longValue()) {
			return true;
		}
		if (thevote.longValue() == VoteCall.NID_delegate_vote.longValue()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pays out a passed distribution vote during block processing. Every failed check just
	 * returns, so nothing is paid and the next call can try again.
	 */
	public static void assessVoteAtMining(Long vote_neuron_nid, Long txid_at_mining) {
		
		Long final_status = null;
		NarrRecord final_pay_relon = null;
		
		Long distro_src_nid = null;
		Long distro_req_nid = null;
		
		Long vote_be_nid = null;
		
		Long owned_by_nid = null;
		
		Long vote_actual_q = null;
		
		Collection<NarrRecord> vn_outs = DBHelper.getAllOuts(vote_neuron_nid);
		for (NarrRecord r : vn_outs) {
			final long r_reln = r.getReln();
			
			final byte r_type = r.getType();
			
			
			// owned_by_nid is never assigned, so every out relon is checked, and one not owned by
			// Consts.NID_ANNE aborts the payout.
			if (owned_by_nid == null) {
				long ob = r.getOwnedBy();
				if (ob != Consts.NID_ANNE) {
					return;
				}
			}
			if (r_reln == VoteCall.NID_VOTE_RESULT ) { 
				final_status = r.getToA();
			}
			else if ( r_reln ==  VoteCall.NID_DISTRO_QUANTITY ) {
				// A quantity stored on the vote neuron, either at creation or by a previous backup
				// calculation, fixes the amount paid.
				vote_actual_q = Conversions.getSignedLong(r.getToS());
			}
			else if ( r_reln ==   Consts.NID_KEYLESS_PAY  ) { 
				// A keyless-pay relon on the vote neuron is the paid-out marker written below.
				final_pay_relon = r;
			}
			else if ( r_reln ==  VoteCall.NID_SRC_NEURON ) {
				distro_src_nid = r.getToA();
			}
			else if ( r_reln == Consts.NID_DISTRO_REQ  ) { 
				distro_req_nid = r.getToA();
			}
			// deadline relons are skipped
			else if (r_type == (byte) 1) {
				if (r_reln == Consts.NID_INST) {
					vote_be_nid = r.getToA();
				}
			}
		}
		
		// Only neurons of the NID_ADV vote class are processed.
		if (vote_be_nid.longValue() != VoteCall.NID_ADV ) {
			return; 
		}
		
		if ( distro_req_nid == null) {
			logger.info("no distro req nid, exit");
			return;
		}
		
		if ( distro_src_nid  == null) {
			logger.info("no distro src nid, exit");
			return;
		}
		
		if ( final_status == null) {
			logger.info("no final status, exit");
			return;
		}
		// Continuing needs a stored result that is not did-not-pass and no paid-out marker, so
		// each passed vote pays at most once.
		if (final_status.longValue() == VoteCall.NID_VOTE_DIDNT_PASS.longValue()) {
			logger.info("vote already did not pass, exit.");
			return;
		}
		if ( final_pay_relon != null) {
			logger.info("vote already passed and paid out.  Exit.");
			return;
		}
		
		Byte[] types = new Byte[3];
		
		types[0] = (byte)0;
		types[1] = (byte)1;
		types[2] = (byte)3;
		
		// The request's settings are reread with the same BEM lookup and schema types as
		// callForDistroVote, through the variants that take no DSL context.
		final List<Long> froms = BEMCHASE.getOrMakeBEM_SOLO(distro_req_nid, true);
		final Collection<NarrRecord> distro_req_outs = DBHelper.getRelonsByFromsSchemas( froms, types );
		
		Long src_nid = null;
		Long distro_be_nid = null;
		Long aoe_nid = VoteCall.NID_AOE_ANNIES;
		String q_str = "";
		Long to_who_type_nid = null;
		Long q_type_nid = null;
		
		Long specific_coins_number = null;
		Long specific_coins_per_person = null;
		
		ArrayList<Long> distro_to = new ArrayList<Long>();
		
		Long q_str_txid = null;
		
		for (NarrRecord r : distro_req_outs) {
			final long d_reln = r.getReln();
			final long d_from_nid = r.getFromNid();
			final byte type = r.getType();
			
			if (d_from_nid == distro_req_nid) {
				if (distro_be_nid == null) {
					distro_be_nid = r.getBe();
					if (!isValidReqClass(distro_be_nid)) {
						return;
					}
				}
				
				if (type == 3) {
					if (d_reln == VoteCall.NID_SRC_NEURON ) {    // source_neuron 
						src_nid = r.getToA();
						// The request's source must match the source recorded on the vote neuron,
						// otherwise nothing is paid.
						if (src_nid.longValue() != distro_src_nid.longValue()) {
							return;
						}
					}
					else if (d_reln == VoteCall.NID_DISTRO_QUANTITY ) {    // distro_quantity
						q_str = r.getToS();
						q_str_txid = r.getTransactionId();
					}
					else if (d_reln == VoteCall.NID_DISTRO_DEADLINE ) { }
					else if (d_reln == VoteCall.NID_DISTRO_BLOCK_DEADLINE ) { }
					else if (d_reln == VoteCall.NID_DISTRO_TO_WHOM ) {    // distro_to_who
						distro_to.add(r.getToA());
					}
				}
				
			}					
			
			
			if (type == 3) {
				if (d_reln == VoteCall.NID_DISTRO_TO_TYPE ) {           // distro_to_who_type
					to_who_type_nid = r.getToA();
					if (!isValidTT(to_who_type_nid)) {
						to_who_type_nid = null;
					}
				}
				else if (d_reln == VoteCall.NID_DISTRO_Q_TYPE ) {           // distro quantity type
					q_type_nid = r.getToA();
					if (!isValidQT(q_type_nid)) {
						q_type_nid = null;
					}
				}
			}
		}
		
		if (src_nid == null) {  
			return;
		}
		if (distro_be_nid == null) {
			return;
		}
		
		if (q_type_nid == null) {
			return;
		}
		
		if (q_str == null)  {
			return;
		}
		// When the vote neuron holds no quantity, it is computed now from the source's current
		// balance and stored. A null result stops the payout.
		if (vote_actual_q == null) {
			vote_actual_q = tryToSetActualQuantity( txid_at_mining, q_type_nid,   src_nid ,   q_str, vote_neuron_nid, q_str_txid);
		
			if (vote_actual_q==null) {
				return;
			}
		}
		
		specific_coins_number = vote_actual_q;
		
		
		if (to_who_type_nid==null) {
			logger.info("missing to_who_type on distro req neuron");
			return;
		}
		if (distro_to==null || distro_to.size()==0) {
			logger.info("missing to who on distro req neuron");
			return;
		}
		
		AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
		// getOrAddAccount returns an account even for a new nid, whose zero balance then fails the
		// check below.
		Account account = accountService.getOrAddAccount(src_nid);
		long have_funds = account.getBalanceNQT();

		if ( have_funds  <= 0) {
			logger.info("there are no funds in this neuron to distribute");
			return;
		}
		
		if (aoe_nid == null) {
			aoe_nid = VoteCall.NID_AOE_ANNIES;
		}
		
		// The quantity is split evenly and rounded down. For example, 100 among 3 recipients gives
		// 33 each, and the remaining 1 goes to the faucet feeder.
		if (distro_to.size() ==1) {
			specific_coins_per_person=specific_coins_number;
		}
		else {
			specific_coins_per_person = (Long) Math.floorDiv(specific_coins_number, distro_to.size());  // rounds down; the remainder goes to the faucet feeder below
		}
		
		// The full quantity is debited from the source before paying anyone. The debit needs funds
		// at least equal to the quantity.
		if ( have_funds != 0 && specific_coins_number > 0 && have_funds >= specific_coins_number) {
			accountService.addToBalanceAndUnconfirmedBalanceNQT( account, - specific_coins_number);
			logger.info("take away "+(-specific_coins_number) +" funds from account "+account);
			
			Long audit_extras = 0L;
			
			int h = ANNE.getBlockchain().getHeight();
					
			for (int p=0;p<distro_to.size();p++) {
				Long payto = distro_to.get(p);
				// doToSide is called once per recipient with the per-person share, the source and
				// the mining txid.
				InternalPayment.doToSide( src_nid, payto, specific_coins_per_person, src_nid, txid_at_mining, Consts.NID_KEYLESS_PAY );  // takes care of the account part, but we need to make the relons
				audit_extras += specific_coins_per_person;
				
				logger.info("give "+specific_coins_per_person+" funds to account "+payto);
				
				String dynoseedx = Conversions.getUnsignedString(payto)+Conversions.getUnsignedString(vote_neuron_nid)+"paidoutfinal";	
				// The seed combines recipient and vote neuron, so each recipient of a vote has one
				// payout relon txid.
				Long dynotxidx = Conversions.getSeededLongFromString(dynoseedx);
				
				// A payout relon on the source records the share paid to this recipient at the
				// current chain height.
				DBHelperInternal.insertMININGNodeRelon_withAnnies(h, txid_at_mining, dynotxidx, src_nid, (byte) 7 , Consts.NID_KEYLESS_PAY, (byte) 1, payto, "",  specific_coins_per_person);	

			}
			
			// left overs to the faucet feeder
			long left_overs = (specific_coins_number - audit_extras);
			// Only the rounding remainder goes to the faucet feeder, so debited and credited
			// amounts balance.
			if (left_overs > 0) {
				AccountService accountService2 = NetworkParametersAnneBase.getInstance().getAcccountService();
				Account account2 = accountService2.getOrAddAccount(Consts.NID_FAUCET_FEEDER);
				accountService2.addToBalanceAndUnconfirmedBalanceNQT( account2, left_overs);
			}
			
			// mark the vote neuron as paid out
			String dynoseed = Conversions.getUnsignedString(vote_neuron_nid)+"paidoutfinal";	
			Long dynotxid = Conversions.getSeededLongFromString(dynoseed);
			
			// This marker on the vote neuron makes later calls stop at the paid-out check.
			DBHelperInternal.insertMININGNodeRelon_withAnnies(h, txid_at_mining, dynotxid, vote_neuron_nid, (byte) 7 , Consts.NID_KEYLESS_PAY, (byte) 1, distro_src_nid, "",  specific_coins_number);	
		
			String dynoseed3 = Conversions.getUnsignedString(src_nid)+Conversions.getUnsignedString(distro_src_nid)+"paidoutfinal";	
			Long dynotxid3 = Conversions.getSeededLongFromString(dynoseed3);
			
			// A matching relon on the source points to the source and carries the vote neuron's
			// marker txid as system reference.
			DBHelperInternal.insertMININGNodeRelon_withAnniesAndSysRef(h, txid_at_mining, dynotxid3, src_nid, (byte) 7 , Consts.NID_KEYLESS_PAY, (byte) 1, distro_src_nid, "",  dynotxid, specific_coins_number);	

		}
		else {
			logger.info("this neuron does not have the required funds.");
			return;
		}
		

		
	}

	/**
	 * Recomputes the payout quantity in the same way callForDistroVote does and stores it on the
	 * vote neuron. It returns null on any missing input or failed bound.
	 */
	private static Long tryToSetActualQuantity(Long hg_dependency_txid, final Long q_type_nid, final Long source_nid, final String quantity_str, Long vote_nid, Long quantity_str_txid) {
		if (q_type_nid==null) {
			return null;
		}
		if (source_nid==null) {
			return null;
		}
		if (quantity_str.equals("") || quantity_str.length()==0 || quantity_str==null) {
			return null;
		}
		if (vote_nid==null) {
			return null;
		}
		if (quantity_str_txid==null) {
			return null;
		}
		Long actual_quantity = null;
		
		AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account account = accountService.getAccount(source_nid);
		long have_funds = 0;
		// With no account, have_funds stays 0, a percent quantity stays null and a specific
		// quantity is not limited.
		if (account != null) {
			have_funds = account.getBalanceNQT();
			if (have_funds < 1 ) {
				return null; // no funds to distro
			}
		}
		
		// A percent value must lie in (0, 1]. For example, 0.5 of a balance of 7 gives round(3.5)
		// = 4.
		if (q_type_nid.longValue() == VoteCall.NID_DISTRO_QT_PERCENT.longValue()) {
			Double percent_value = Double.parseDouble(quantity_str);
			
			if (percent_value <= 0.0 || percent_value > 1.0) {
				return null; // not a valid percent
			}

			if (have_funds > 0 ) {
				actual_quantity = Math.round((have_funds*percent_value.doubleValue()));
				if (actual_quantity < 1 ) {
					return null; // not a valid value due to no funds
				}
			}
			
		}
		else if (q_type_nid.longValue() == VoteCall.NID_DISTRO_QT_SPECIFIC.longValue()) {
			actual_quantity = Conversions.getSignedLong(quantity_str);
			
			if (have_funds > 0 ) {
				if (actual_quantity > have_funds ) {
					return null;
				}
			}
		}
		
		// The stored relon gets a txid seeded from the vote nid, so each vote neuron has one
		// backup quantity txid.
		final String seed_txidbb = Conversions.getUnsignedString(vote_nid)+"backupquantitycalc";
		final Long txid_emulatedbb = Conversions.getSeededLongFromString(seed_txidbb);
		
		if (actual_quantity != null && actual_quantity > 0 ) { // if zero, we don't set
			// The quantity is written under the mining txid with the request's quantity-relon txid
			// as system reference, so later payout attempts read it instead of recomputing.
			DBHelperInternal.insertNodeRelonWithSysRef(hg_dependency_txid, txid_emulatedbb, vote_nid, (byte) 3 , VoteCall.NID_DISTRO_QUANTITY, (byte) 4, null, Conversions.getUnsignedString(actual_quantity), quantity_str_txid);	
		}
		

		
		// Null when the quantity type is neither percent nor specific, or when a percent quantity
		// could not be computed.
		return actual_quantity;
	}
	
}
