/*
 * Defines the child relon transaction type: it checks a ChildRelonAttachment, audits who must be
 * paid, writes the relon row during validation, and later applies fund moves and special relns.
 * validateAttachment runs sender, access and reserved-reln checks. For signed transactions not yet
 * stored, it then loads the from neuron, audits fee recipients per reln and hands off to
 * validateStageHandleChildRelon. That method does the ownership, delegation and freeze checks and
 * inserts rows unless a forger run stops it first. applyAttachment runs at mining for fund moves
 * and reln side effects, and gracePeriodFINAL later carries out prunes, necrosis and the two
 * replace requests. The mutable fields live on the shared INSTANCE, so callers set fc or the chase
 * flag before validating and read the outs or new nid right after.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.external_data.ChaindataWebsocket;
import anne.http.broadcasters.ChildRelons.SellerHelper;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.PDN;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.APLEXHelper;
import anne.utils.BountyQuickAudit;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.FreezeHelper;
import anne.utils.Fromception;
import anne.utils.HelperFuncts;
import anne.utils.InternalPayment;
import anne.utils.LnotHelper;
import anne.utils.NEURONCACHE;
import anne.utils.NeuronHelper;
import anne.utils.NumestoneHelper;
import anne.utils.PayDataTools;
import anne.utils.SpecialPropHandler;
import anne.utils.SteelYard;
import anne.utils.StreampayHelper;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheGovenor2;
import anne.utils.TheMother;
import anne.utils.VoteCall;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;
import brs.services.AccountService;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclass of TransactionType that adds public helpers for chase and Fromception-driven
 * validation, plus validateStageHandleChildRelon, which other callers can invoke directly with
 * their own sponsor, TXTYPE and sys_ref_txid.
 */
public class ChildRelonTx extends TransactionType {

  /**
   * Single shared instance that both parseAttachment overloads pass into each
   * ChildRelonAttachment; the non-static fields below therefore hold state shared by every caller
   * that goes through it.
   */
  public static final ChildRelonTx INSTANCE = new ChildRelonTx();
  public final static TransactionType.Type ANNE_TYPE = TransactionType.TYPE_ANNE_CHILD_RELON;
  /**
   * getSubtype returns the literal 0 rather than this constant, so the two must be kept equal by
   * hand.
   */
  public static final byte CHILD_RELON_SUBTYPE = 0; 

  private static final Logger logger = LoggerFactory.getLogger(ChildRelonTx.class);

  /**
   * When non-null, validation reads bREVALIDATE_AT_FORGE to rerun the payment audit on known
   * txids, isPreNid to log a missing from neuron, and bFORGER_RUN to stop before any database
   * write; it stays set after the call that set it.
   */
  public Fromception fc = null;
  public void setFC(Fromception fromcept) {
  	this.fc = fromcept;
		}
  /**
   * When true, a validated FREEZE-reln transaction loads the outs of its from neuron into
   * passthruOuts; only validateAttachmentChase sets it in this class.
   */
  public Boolean bDOINGCHASE = false;

	/**
	 * Holds the from nid recorded by setOutsFromFromNid; it is only written on the FREEZE path
	 * while the chase flag is on, and otherwise keeps its earlier value.
	 */
	public Long _new_nid = null;
  public Long getNewNid() {
    return this._new_nid;
  	}
  
  public void setNewNid(Long new_nid) {
    this._new_nid = new_nid;
  		}  

/**
 * Runs full validation and then returns _new_nid, so the result is fresh only when this call went
 * down the FREEZE chase path; otherwise it is null or left over from a previous call.
 */
public Long validateAttachmentReturnNid(Transaction transaction) throws LegacyException.ValidationException {
		validateAttachment(transaction);
		return getNewNid();
		}
	
	/**
	 * Outs of the frozen neuron, filled by setOutsFromFromNid and returned by
	 * validateAttachmentChase.
	 */
	public Collection<NarrRecord> passthruOuts = null;
	public void setOuts(Collection<NarrRecord> outs) {
		this.passthruOuts = outs;
		}
	public Collection<NarrRecord> getOuts() {
		return this.passthruOuts;
  	}
	
  /**
   * Loads the outs only while the chase flag is set, but records from_nid as the new nid either
   * way.
   */
  public void setOutsFromFromNid(Long from_nid) {
    if(bDOINGCHASE) {
      setOuts(DBHelper.getAllOuts(from_nid));
  		}
    setNewNid(from_nid);
  	}
  
	/**
	 * Extra JSON carried on the shared instance; only the getter and setter touch it here.
	 */
	public JsonObject extraJson = null;
  public void setExtras(JsonObject extraJson) {
  	this.extraJson = extraJson;
  	}
  public JsonObject getExtras() {
  	return this.extraJson;
	}
   
  /**
   * Turns the chase flag on before validating so that a FREEZE-reln transaction fills
   * passthruOuts; any other reln leaves passthruOuts as it was, initially null.
   */
  public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
      bDOINGCHASE = true;
      validateAttachment(transaction);
      return passthruOuts;
  		}

	/**
	 * Stores fc on the shared instance before validating; later validations keep using it until it
	 * is replaced.
	 */
	public void validateWithFromception(Transaction transaction, Fromception fc) throws LegacyException.ValidationException {
  	this.fc = fc;
  	validateAttachment(transaction);
  		}
  
	/**
	 * Reruns only the recipient audit for a transaction whose txid is already stored, without any
	 * database write. validateAttachment calls it when fc.bREVALIDATE_AT_FORGE is set. It rebuilds
	 * the expected recipients the same way validateAttachment does, but passes true for the
	 * frozen-nume flag in the lock nume check.
	 */
	private void revalidatePayment(Transaction transaction) throws LegacyException.NotCurrentlyValidException, AnneException {
	    Attachment ma = transaction.getAttachment();
	    ChildRelonAttachment childRelon = (ChildRelonAttachment) ma;
	    Long txid = transaction.getId();
	    long senderNid = TheMother.getSender(transaction);
	    // A zero sender is rejected before any account lookup.
	    if(senderNid == 0L) throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
	      Account senderAccount = Account.getAccount(senderNid);
	      if(senderAccount == null) throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");
	    long amountNQT = transaction.getAmountNQT();
	    // Amount above the fixed child relon charge. With an amount of 150 and a charge constant
	    // of 100 this is 50; a smaller amount makes it negative.
	    long extraAnnies = amountNQT - Consts.ANNIES_CHILD_RELON.intValue();
	    byte to_type = childRelon.getToType();
	    byte type = childRelon.getType();
	    long reln = childRelon.getReln();
	    long from_nid = childRelon.getFrom();
	    String to = childRelon.getTo();
	    Collection<List<Long>> relon_recipients = childRelon.getRecipients();
	    if(type == 7 && PDN.isValidPDNQuery(reln)) {
	      
	    		}
	      else {
	      // determine relon recipients dynamically
	      Collection<Map.Entry<String,Long>> recipients_manual_audit = PayDataTools.buildChildRelonRecipients(
	        senderNid, from_nid, type, reln, to_type, to, amountNQT);
	      // Keyless pay keeps the dynamically built list unchanged here, without the owner and
	      // vote audits that validateAttachment runs.
	      if(reln == Consts.NID_KEYLESS_PAY) {
	        
	    			}
	      else {
	        // number mining fund sale exception
	        if(reln == Consts2.NID_SELL_PRICE && type == 7 && to_type == 4) {
	          // For a sell price setting, the computed list is replaced by a single fixed payment
	          // of 400 to the number mining fund.
	          recipients_manual_audit = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 400L);
	          NetworkParametersAnneBase.getInstance().numinerLog("(revalidate) nid  "+from_nid+" annies:"+amountNQT);
						} 
	        else if(reln == Consts2.NID_LOCK_NUME) {
	          // fees!
	          if(type != 0) throw new AnneException.ILLEGAL_ATTEMPT("lock nume reln can ONLY be used in a TYPE_SYS relon");
	          if(to_type != 1) throw new AnneException.ILLEGAL_ATTEMPT("lock nume reln can ONLY be used in a TO_TYPE_ANNE relon");
	          // The from neuron is the numestone and toA is the nume being locked into it.
	          Long numestone_nid = from_nid;
	          Long nume_nid = childRelon.getToA();
	          Boolean bFROZE_NUME_OK = true;
	          String rez = NumestoneHelper.validateLockNume(numestone_nid, nume_nid, senderNid, bFROZE_NUME_OK);
	          if(rez != null && rez.length() > 0) throw new AnneException.ILLEGAL_ATTEMPT(rez);
	          // A lock nume request also pays the same fixed 400 to the number mining fund instead
	          // of the computed recipients.
	          recipients_manual_audit = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 400L);
	          NetworkParametersAnneBase.getInstance().numinerLog("(revalidate) locking nume "+nume_nid+" into numestone "+numestone_nid+" for user "+senderNid);
	        				}
	        else if(extraAnnies != 0L) {// got extra annies!
	          // annies setter exception
	          if(reln == Consts.NID_ANNIES && type == 3) {
	            // The to string is read as the annies value and must be covered by the extra
	            // amount. With extraAnnies 50, to "30" passes and adds from_nid as a recipient of
	            // 50, while to "60" throws.
	            Long annies = Conversions.getSignedLong(to);
	            if(annies > extraAnnies) throw new AnneException.AmountProblem("not enough annies included.  Must fund bounty when setting annies.");
	            PayDataTools.addRecipient(recipients_manual_audit, from_nid, extraAnnies);
	          						}
	        					}
	      				}
	      // auditRecipientsEqual returns null when the expected and declared recipients match, and
	      // a message otherwise, which becomes the thrown error.
	      String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
	      if(bad != null) {
	        logger.debug("**last txid** " + txid 
	          + " rma:" + recipients_manual_audit.toString()
	          + " rr:" + relon_recipients.toString());
	      	logger.debug("(revalidatePayment) failed.  extra annies:"+extraAnnies);
	        throw new AnneException.WrongNeuronFeeRecipient(bad);
	      					}
	     				}
	  	}
	
  /**
   * Order matters: sender and access checks, reserved-reln checks and type 7 fee checks run for
   * every transaction. The remaining steps run only for signed ones: skip if the txid is stored,
   * require the from neuron, enforce the one-relon rule past its fix height, audit fee recipients
   * per reln, and finally call validateStageHandleChildRelon, which also writes to the database.
   */
  @Override
  public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
    Attachment ma = transaction.getAttachment();
    ChildRelonAttachment childRelon = (ChildRelonAttachment) ma;
    long senderNid = TheMother.getSender(transaction);
    if(senderNid == 0L) throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
    Account senderAccount = Account.getAccount(senderNid);
    if(senderAccount == null) throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");
    // Sender balance; it is only used by the type 7 feeAndBalance checks below.
    long have_funds = senderAccount.getBalanceNQT();
    long amountNQT = transaction.getAmountNQT();
    long extraAnnies = amountNQT - Consts.ANNIES_CHILD_RELON.intValue();
      // Any positive extra amount is printed to standard output before the rest of validation.
      if(extraAnnies > 0) System.out.println("extra annies "+extraAnnies);
    long mining_fee_paid = transaction.getFeeNQT();
    byte to_type = childRelon.getToType();
    // Node fee expected by feeAndBalance; PDN responses set it to zero.
    Integer node_fee_must = Consts.ANNIES_CHILD_RELON;
    byte type = childRelon.getType();
    long reln = childRelon.getReln();
    // Defaults to 1, which makes validateStageHandleChildRelon run the owner audit. PDN responses
    // change it to 7, which matches neither the 1 nor the 6 branch there, so the ownership and
    // delegation checks are skipped for them.
    byte TXTYPE = 1;
    long from_nid = childRelon.getFrom();
    Long to_a = childRelon.getToA();
    String to = childRelon.getTo();

    // The two replace request from nids may only be sent by a sender that Consts.isANNE accepts;
    // any other sender is refused.
    if(from_nid == (Consts.NID_REPLACE_RELN)) {
      if(Consts.isANNE(senderNid) == false) {
        throw new AnneException.ILLEGAL_ATTEMPT("you don't have access to do this.");
      																		}
    																			}
    else if(from_nid == (Consts.NID_REPLACE_TO)) {
      if(Consts.isANNE(senderNid) == false) {
        throw new AnneException.ILLEGAL_ATTEMPT("you don't have access to do this.");
      																		}
      																		}
    																			
    // disallowed childRelon.reln values
    if(Consts.badChildTxReln(reln)) 
      throw new AnneException.RESERVED_RELN("This is a reserved relon reln in ANNE and cannot be broadcast in a ChildRelonTx.");

    // Rejects specific combinations of reln, type, to type and to, on top of the reln-only check
    // above.
    if(Consts.avoidBes(reln, type, to_type, to)) 
      throw new AnneException.RESERVED_RELN("This is a reserved relon reln + toA combo in ANNE and cannot be broadcast in a ChildRelonTx.");
      
    // Anjucator invites in type 3 are refused here.
    if(reln == Consts.NID_ANJUCATOR && type == 3)
      throw new AnneException.WrongTXType("This should be handled by AnjucatorInviteTx.");

    if(type == 7) {
      // simplified value validation 
      if(type == 7 && PDN.isValidPDNQuery(reln)) throw new AnneException.WrongTXType("PDN reveals should use the L1 ViewPDN API");
      // PDN responses pass with no node fee but must still cover amount and mining fee from the
      // balance.
      if(PDN.isValidResp(reln)) {
        node_fee_must = 0;
        TXTYPE = 7;
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, node_fee_must, to_type);
        if(invalid != null) throw invalid;
	    			}
      else if(reln == Consts.NID_CLASS || reln == Consts.NID_INST) {
        // Class and inst relns in type 7 must cover the full child relon node fee as well as
        // amount and mining fee.
        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, node_fee_must, to_type);
        if(invalid != null) throw invalid;
	    			}
      else if(reln == StreampayHelper.NID_SIGN_OF_LIFE) {
        
      	}
    	}
    
    // Unsigned transactions return after the checks above and never reach the database lookups or
    // writes below.
    if(transaction.getSignature() != null) {
      /**
       * validation
      **/
      // (1) if already validated, ignore
      Long txid = transaction.getId();
      // A txid already in the database counts as processed, so validation stops here. Only the
      // payment audit reruns, and only when fc is set with bREVALIDATE_AT_FORGE.
      if(DBHelper.txidExists(txid)) {
        if(fc != null) {
          if(fc.bREVALIDATE_AT_FORGE) {
            revalidatePayment(transaction);
      				}
    			}
      	return;
    		}
      
      Collection<List<Long>> relon_recipients = childRelon.getRecipients();
      // (2) from neuron must exist
      NeuronsRecord nr = DBHelper.getNeuron(from_nid);
      // A missing from neuron that fc lists as a pre nid is logged first; the throw below happens
      // in both cases.
      if(nr == null) {
        if(fc != null) {
          if(fc.isPreNid(from_nid)) {
            NetworkParametersAnneBase.getInstance().AL1Log("we should have nr for "+from_nid+" but we dont.");
          						}
      			}
      	}
      	
      if(nr == null) throw new AnneException.UnknownNeuron("Neuron "+from_nid+" ("+
        Conversions.getUnsignedString(from_nid)+") must exist to store child relons on it.");
      
      // Past the dupe prevention fix height, a second relon with a one-per-neuron reln, or a type
      // and reln not permitted on this neuron, is rejected here. Below that height the same rule
      // is applied in validateStageHandleChildRelon by silently skipping the insert.
      if(THEFIXER.isFix(ANNE.getHeight(), THEFIXER.dupe_relon_reln_prevention)) {
        if(NetworkParametersAnneBase.getInstance().getTheMother().oneRelonRuleExistsAndFails(from_nid, reln)) 
          throw new AnneException.DUPE_PREVENTION("There can only be one relon on this neuron with reln "+reln);
        if(NetworkParametersAnneBase.getInstance().isPermitted(nr, type, reln) == false)
          throw new AnneException.ILLEGAL_ATTEMPT("There can only be one relon on this neuron with reln "+reln);
      							}
          
      // number mining fund sale exception
      if(reln == Consts2.NID_SELL_PRICE && type == 7 && to_type == 4) {
        // A non-null, non-empty result from validateSellableChange is the error text.
        String rez = SellerHelper.validateSellableChange(from_nid, senderNid);
        if(rez != null && rez.length() > 0) throw new AnneException.ILLEGAL_ATTEMPT(rez);
        // Declared recipients must be exactly the fixed 400 payment to the number mining fund.
        String badFee = PayDataTools.auditRecipientsEqual(txid, PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 400L), relon_recipients);
        if(badFee != null) throw new AnneException.WrongNeuronFeeRecipient(badFee);
        NetworkParametersAnneBase.getInstance().numinerLog("setting sell price for nid  "+from_nid+" annies:"+amountNQT);
      	} 
      else if(reln == Consts2.NID_LOCK_NUME) {
        // fees!
        if(type != 0) throw new AnneException.ILLEGAL_ATTEMPT("lock nume reln can ONLY be used in a TYPE_SYS relon");
        if(to_type != 1) throw new AnneException.ILLEGAL_ATTEMPT("lock nume reln can ONLY be used in a TO_TYPE_ANNE relon");
        Long numestone_nid = from_nid;
        Long nume_nid = to_a;
        // Here the frozen-nume flag is false, while revalidatePayment passes true for the same
        // check.
        Boolean bFROZE_NUME_OK = false;
        String rez = NumestoneHelper.validateLockNume(numestone_nid, nume_nid, senderNid, bFROZE_NUME_OK);
        if(rez != null && rez.length() > 0) throw new AnneException.ILLEGAL_ATTEMPT(rez);
        String badFee = PayDataTools.auditRecipientsEqual(txid, PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 400L), relon_recipients);
        if(badFee != null) throw new AnneException.WrongNeuronFeeRecipient(badFee);
        NetworkParametersAnneBase.getInstance().numinerLog("locking nume "+nume_nid+" into numestone "+numestone_nid+" for user "+senderNid);
      		}
      else if(type == 7 && PDN.isValidPDNQuery(reln)) { // no fees.
      		}
      else {
        // determine relon recipients dynamically
        Collection<Map.Entry<String,Long>> recipients_manual_audit = PayDataTools.buildChildRelonRecipients(
          senderNid, from_nid, type, reln, to_type, to, amountNQT);
        // keyless pay exception
        if(reln == Consts.NID_KEYLESS_PAY) {
          // Keyless pay is accepted only when the from neuron has a keyless origin, is owned by
          // the sender, passes the instant vote audit for toA, and its own balance covers the
          // audited amount.
          Byte origin = nr.getOrigin();
          if(Consts.isKeylessOrigin(origin) == false) throw new AnneException.MustBeKeyless("keylesss pay requests MUST be for keyless neurons.");
          Long owner_audit = nr.getOwnedBy();
          if(owner_audit != senderNid) throw new AnneException.MustBeOwner("keylesss pay requests MUST be made by the owner.");
          BountyQuickAudit rez = VoteCall.auditInstantVote(from_nid, senderNid, to_a);
          if(rez.rez != null) {
          	throw new AnneException.GenProtocolRuleBreak(rez.rez);
						}
            // balance validation.
            AccountService accountService2 = NetworkParametersAnneBase.getInstance().getAcccountService();
            Account account2 = accountService2.getOrAddAccount(from_nid);
            long have_funds2 = account2.getBalanceNQT();
            // With a from neuron balance of 500 and an audited payout of 800, the request is
            // refused.
            if(have_funds2 < rez.annies) throw new AnneException.AmountProblem("Not enough funds("+have_funds2+") for keyless pay of "+rez.annies);
          	}
        // amount setter exception
        else if(extraAnnies != 0L) {// got extra annies!
          // annies setter exception
          if(reln == Consts.NID_ANNIES && type == 3) {
            Long annies = Conversions.getSignedLong(to);
            if(annies > extraAnnies) throw new AnneException.AmountProblem("not enough annies included.  Must fund bounty when setting annies.");
            PayDataTools.addRecipient(recipients_manual_audit, from_nid, extraAnnies);
        					}
          else if(reln == Consts.NID_FREEZE) {
          						}
        						}
        // Every reln not handled by an earlier branch ends with the audit of the built list,
        // including any recipient the annies setter added.
        String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
        if(bad != null) {
          logger.debug("**last txid** " + txid 
            + " rma:" + recipients_manual_audit.toString()
            + " rr:" + relon_recipients.toString());
          throw new AnneException.WrongNeuronFeeRecipient(bad);
          						}
        					}
        // The sender becomes the relon sponsor, with the nr already loaded and no sys_ref_txid.
        // This runs after the fee checks of every branch and may write rows unless a forger run
        // stops it.
        validateStageHandleChildRelon(transaction, senderNid, TXTYPE, nr, null, "ChidlRelonTx");
        // After a FREEZE reln passes staging, a chase caller gets the outs of the frozen neuron
        // and its nid through the shared fields.
        if(Consts.NID_FREEZE == reln) {
          // hand the outs of the frozen neuron back to the chase caller
          if(bDOINGCHASE) {
            setOutsFromFromNid(from_nid);
          	}
          }
    	}
  	}

  /**
   * Runs the structural and permission checks and then writes the relon, choosing the insert by
   * type. It returns without writing when the txid is already stored, and returns after the checks
   * but before the writes when fc marks a forger run. relon_sponsor, TXTYPE, nr and sys_ref_txid
   * come from the caller; nr may be null and is then loaded here.
   */
  public void validateStageHandleChildRelon(Transaction transaction, 
  	Long relon_sponsor, Byte TXTYPE, NeuronsRecord nr, Long sys_ref_txid, String debugFromWhere) throws LegacyException.NotCurrentlyValidException, LegacyException.NotValidException, AnneException {
  	Attachment ma = transaction.getAttachment();
    ChildRelonAttachment childRelon = (ChildRelonAttachment) ma;
    Long reln = childRelon.getReln();
    Byte to_type = childRelon.getToType();
    Byte type = childRelon.getType();
    String to = childRelon.getTo();
    long amountNQT = transaction.getAmountNQT();
    long senderNid = TheMother.getSender(transaction);
    // Repeated here because this method is public and can be reached without validateAttachment.
    if(senderNid == 0L) throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));

    long extraAnnies = amountNQT - Consts.ANNIES_CHILD_RELON.intValue();
    // Type 4 relons are refused as child relons.
    if(type == 4) throw new AnneException.WrongRelonDimension("TYPE_AWARENESS relons only valid as selfRelons");
    Long txid = transaction.getId();
    // A stored txid returns before any check or write, so a repeated call cannot insert the relon
    // twice.
    if(DBHelper.txidExists(txid)) {
      return;
    	}
  	if(SpecialPropHandler.isReservedReln(reln)) 
      throw new AnneException.RESERVED_RELN("Not a valid childRelon reln");
  Long from_nid = childRelon.getFrom();
  // The conformity check gets the transaction height and TXTYPE; a non-null result is thrown as
  // is.
  AnneException malformed = ANNEValidation.validateRelonConformityWFrom(txid, senderNid, from_nid, 
    type, reln, to_type, to, TXTYPE, true, transaction.getHeight(),
    "ChildRelonTx validateStageHandleChildRelon");
  if(malformed != null) throw malformed;
  // These three relns are refused here because they must be sent as other transaction kinds.
  if(reln.longValue() == Consts.NID_HANAI_IN.longValue()) {
    throw new AnneException.WrongTXType("Hanai in should be a selfRelon");
    }
  if(reln.longValue() == Consts.NID_HANAI_IN_REJECT.longValue()) {
    throw new AnneException.WrongTXType("Hanai-in reject should be a selfRelon");
    }
  if(reln.longValue() == Consts.NID_MERGE_NEURON.longValue()) {
    throw new AnneException.WrongTXType("Merge neuron requests are not sent as childRelons.");
    }
  if(TXTYPE != null) {
    if(TXTYPE == 1) {
      // If the owner audit fails, the sender can still pass only when the neuron's be equals
      // NID_ASDF, it is owned by NID_ANNE, its freeze is 0 and its sponsor is the sender; every
      // other case throws.
      if(TheGovenor.auditChildRelonRequestVALIDATE(from_nid, reln, senderNid, to, true, nr, ANNE.getHeight()) == false) {
        if(Consts.NID_ASDF.equals(nr.getBe()) == false) {
          throw new AnneException.WrongTXSigner("Sender must be the documented owner of the FROM_NID in the relon");
          } // asdf exception
        else if(nr.getOwnedBy().equals(Consts.NID_ANNE) == false) {
          throw new AnneException.WrongTXSigner("Sender must be the documented owner of the FROM_NID in the relon");
          }
       else if(nr.getFreeze() == 0 && nr.getSponsoredBy().equals(senderNid)) {
         NetworkParametersAnneBase.getInstance().AL1Log("childRelon ASDF exception, you shall pass");
         }
       else {
         throw new AnneException.WrongTXSigner("Sender must be the documented owner of the FROM_NID in the relon");
         }
        } // end auditChildRelonRequestVALIDATE != true
      } // end if TXTYPE == 1
    else if(TXTYPE == 6) {
      // Delegated requests (TXTYPE 6) may not target the two replace from nids.
      if(from_nid.equals(Consts.NID_REPLACE_RELN)) {
        throw new AnneException.GenProtocolRuleBreak("We do not delegate replace_reln requests");
      			}
			else if(from_nid.equals(Consts.NID_REPLACE_TO)) {
        throw new AnneException.GenProtocolRuleBreak("We do not delegate replace_to requests");
      			}
 			// Past the newcollab fix height, only the DELEGATE_SELFOWNED_SILLY action of
 			// TheGovenor2 is accepted. Below it, TheGovenor must not flag a bad garden, and its
 			// action must be DELEGATE_SELFOWNED_SILLY or DELEGATE_NOW.
 			int h = ANNE.getHeight();
        if(THEFIXER.isFix(h, THEFIXER.newcollab)) {
          TheGovenor2 govenor = Db.useDSLContext(ctx -> {
            return new TheGovenor2(from_nid, reln, senderNid);
          	});
          Byte action = govenor.action;
          if(action == TheGovenor2.DELEGATE_SELFOWNED_SILLY) {
            // sillyness is allowed
          		}
          else {
            throw new AnneException.GenProtocolRuleBreak("Garden type is set to an invalid value");
          		}
        		}
      else {
        TheGovenor govenor = Db.useDSLContext(ctx -> {
          return new TheGovenor(from_nid, reln, senderNid);
          	});
        if(govenor.bBADGARDEN == true) {
          throw new AnneException.GenProtocolRuleBreak("Garden type is set to an invalid value");
      		}
        Byte action = govenor.action;
        if(action == TheGovenor.DELEGATE_SELFOWNED_SILLY || action == TheGovenor.DELEGATE_NOW) {
          // OK
      		}
        else {
          throw new AnneException.GenProtocolRuleBreak("Garden type is set to an invalid value");
      		}
    		}
    } // end if TXTYPE == 6
  } // end if TXTYPE != null
  
  // Callers may pass a null nr; it is loaded here for the freeze and be checks that follow.
  if(nr == null) nr = DBHelper.getNeuron(from_nid);
  // On a frozen neuron, keyless pay and annies relns always pass. Other relns pass only within 2
  // blocks of the recorded freeze height: with a freeze at 1000, a transaction at 1002 passes and
  // one at 1003 throws. A freeze height of -1 means none is recorded and nothing is rejected.
  if(nr != null && nr.getFreeze() == 1) {
    if(reln.longValue() == Consts.NID_KEYLESS_PAY.longValue()) {
      
      }
    else if(reln.longValue() == Consts.NID_ANNIES.longValue()) {
      
      }
    else {
      // handle 2 block "freeze" grace period 
      if(nr.getBe().equals(Consts.NID_BOUNTY) || nr.getBe().equals(Consts.NID_STREAMPAY)) {
        // Bounty and streampay neurons apply the 2 block limit even when the transaction height is
        // -1, unlike the standard branch below.
        int freezeHeight = FreezeHelper.getFreezeHeight(nr.getNid());
        if(freezeHeight != -1) {
          if(transaction.getHeight() - freezeHeight > 2) {
            throw new AnneException.NeuronIsFroze("from " + from_nid + " is frozen w/ freeze height " + freezeHeight);
            }
          }
        NetworkParametersAnneBase.getInstance().AL1Log("from_nid:"+from_nid+" freeze 2 block grace -- new data after freeze (yikes!, why tho?)"); 
        }
      // standard, all non-bounty / non-streampays
      else {
        int freeze_height = FreezeHelper.getFreezeHeight(nr.getNid());
        // existing freeze
        if(freeze_height != -1) {
        // validate height
          if(transaction.getHeight() != -1) { 
            // The standard branch skips the height limit when the transaction height is -1.
            if(transaction.getHeight() - freeze_height > 2) {
              throw new AnneException.NeuronIsFroze("from " + from_nid + " is frozen w/ freeze height " + freeze_height);
              }
            } // validate height
          } // existing freeze
        NetworkParametersAnneBase.getInstance().AL1Log("from_nid:"+from_nid+" freeze 2 block grace -- new data after freeze (yikes!, why tho?)"); 
        }
      } // end standard non keyless pay handling 
    } // if freeze flag
  
  // ANNDLEs have their own edit tx
  if(Consts.NID_ANNDLE.equals(nr.getBe())) {
    throw new AnneException.WrongRelonDimension("Edit ANNDLEs via the AnndleEditTx only!");
    }  
  
  // prohibit some reserved relons 
  if(Consts.NID_FREEZE.longValue() == reln.longValue()) {
    if(to_type.byteValue() != 1) {
      throw new AnneException.MalformedRelon("NID FREEZE must be to type anne");
      }
    if(type.byteValue() != 7) {
      throw new AnneException.WrongRelonDimension("NID FREEZE must be in sys msg dimension");
      }
    }    
  else if(reln.longValue() == Consts.NID_ARBOR_PRUNE.longValue() && to_type.byteValue() == 2) {
    // toA holds the txid of the relon to prune; any non-empty text from assessChildPrune is the
    // reason for refusal.
    Long to_txid = childRelon.getToA();
    String prune_error = HelperFuncts.assessChildPrune(to_txid, from_nid, senderNid);
    if(prune_error.length() > 0) {
      throw new AnneException.ILLEGAL_ATTEMPT("bad prune attempt :: " + prune_error);
    	}
  	}
  	
  
  /**
   * forger only stuff
   */
  if(fc != null) {// is forging
    // On a forger run everything above has checked the relon, and returning here keeps the
    // database writes below from running.
    if(fc.bFORGER_RUN == true) return;
    }
  /** 
   * atapp stuff
   */
  // relon sponsor mods
  if(relon_sponsor != null) {
    // The sponsor is stored on the attachment before any insert so the written rows can carry it.
    childRelon.sethttponly_relonSponsor(relon_sponsor);
    }
  // begin atapp stuff
  NeuronsRecord NR2 = nr;

  // Type 1 relons are written through SpecialPropHandler. Below the dupe prevention fix height, a
  // relon that isPermitted refuses is counted as a skip, and is then either dropped as a dupe,
  // forced in as a sys relon when force_type_sys says so, or dropped silently; bOK stays true in
  // every case. Past the fix, a false result from handleChildBERelon throws. NR2 copies nr because
  // nr is reassigned above and the lambda needs an effectively final value.
  if(type.byteValue() == 1) { // BE, apply
  	Boolean bOK = Db.useDSLContext(ctx -> {
      if(THEFIXER.isFix(ANNE.getHeight(), THEFIXER.dupe_relon_reln_prevention) == false) {
	      if(NetworkParametersAnneBase.getInstance().isPermitted(NR2, type, reln) == false) {
	        ANNE.getBlockchainProcessor().OPT_TRACK.addBadHGSkip();
	        if(NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(reln, type) == true) {
	          if(NetworkParametersAnneBase.getInstance().getTheMother().oneRelonRuleExistsAndFails(from_nid, reln)) {
	            NetworkParametersAnneBase.getInstance().AL1Log("skipping this relon "+txid+", we already have a reln:"+reln+" on from:"+from_nid);
	            return true;
	        		}
	          NetworkParametersAnneBase.getInstance().AL1Log("forcing this relon "+txid+" w/ reln:"+reln+" on from:"+from_nid+" with TYPE_SYS");
	          Hackyhacky.insertChildRelonFromValidate_forceSys(ctx, childRelon, transaction);
	          return true;
		    		}
	        return true;
	      	}
      	SpecialPropHandler.handleChildBERelon(ctx, transaction, childRelon, "** standard child relon **", sys_ref_txid);
        return true;
					}
        return SpecialPropHandler.handleChildBERelon(ctx, transaction, childRelon, "** standard child relon **", sys_ref_txid);

  			});
    if(bOK == false) {
      throw new AnneException.GenProtocolRuleBreak("A primary parent relon already exists.  PRUNE it first to replace it.");
    		}
  		}
  	else if(type.byteValue() == 7) {// SYS
  	// Sell price settings are checked again with validateSellableChange. The neuron is frozen only
  	// while the blockchain processor is live, and the relon is inserted in the same context.
  	if(reln.longValue() == Consts2.NID_SELL_PRICE.longValue() && type.byteValue() == 7 && to_type.byteValue() == 4) {
  		NetworkParametersAnneBase.getInstance().numinerLog("processing sell price setting of "+from_nid+" annies:"+amountNQT);
			String rez = SellerHelper.validateSellableChange(from_nid, senderNid);
			if(rez != null && rez.length() > 0) throw new AnneException.ILLEGAL_ATTEMPT(rez);
  		NetworkParametersAnneBase.getInstance().numinerLog("freeze "+from_nid+" and insert child relon");
 			Db.useDSLContext(ctx -> {
        if(ANNE.getBlockchainProcessor().isLive())
          NeuronHelper.freezeNid(ctx, from_nid, (byte) 1);
				DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction);
				});		
  			}        
  	else if(reln.longValue() == Consts.NID_FREEZE.longValue()) {
      // A freeze must name its own from neuron as toA. The lambda returns true when
      // freeze_validation fails, and false after inserting the relon with the extra amount, so
      // true means an error.
      Long to_a = childRelon.getToA();
      if(to_a.longValue() != from_nid.longValue()) {
        throw new AnneException.GenProtocolRuleBreak("Can't freeze another neuron.  Must only freeze self.");
        }
      	NeuronsRecord nr2 = nr;
				Boolean freezeError = Db.useDSLContext(ctx -> {
          Boolean freezeResult = FreezeHelper.freeze_validation(ctx, nr2, childRelon, transaction, from_nid, to_a, txid, extraAnnies);
          if(freezeResult == false) return true;
          DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction, extraAnnies);
					return false;
					});
        if(freezeError) {
        	throw new AnneException.GenProtocolRuleBreak("problem with the freeze!!");
           }
      	}
    else if(from_nid.equals(Consts.NID_REPLACE_RELN)) {
  				// make sure the replace reln works
  				Boolean bVALID = ReplaceHelper.validateAndReplaceReln(childRelon);
  				// The replace request is checked by ReplaceHelper before the relon is stored; the
  				// replacement itself runs in gracePeriodFINAL.
  				if(bVALID == false) {
            throw new AnneException.GenProtocolRuleBreak("invalid replace reln");
  					}
 	 				Db.useDSLContext(ctx -> {
	 				DBHelper.insertChildRelonFromValidate_withSYSREFTXID(ctx, childRelon, transaction, extraAnnies, sys_ref_txid);
					});
  			}
  		else if(from_nid.equals(Consts.NID_REPLACE_TO)) {
  				// make sure the replace_to works
					Boolean bVALID = ReplaceHelper.validateAndReplaceToA(childRelon);
  				if(bVALID == false) {
            throw new AnneException.GenProtocolRuleBreak("invalid replace toA");
  					}
 	 				Db.useDSLContext(ctx -> {
	 				DBHelper.insertChildRelonFromValidate_withSYSREFTXID(ctx, childRelon, transaction, extraAnnies, sys_ref_txid);
					});
  			}
  		else {
        Db.useDSLContext(ctx -> {
  			DBHelper.insertChildRelonFromValidate_withSYSREFTXID(ctx, childRelon, transaction, extraAnnies, sys_ref_txid);
				});
  			}
  		} // end it is type SYS, i.e. 7
        
        else if(type.byteValue() == 9 && to_type.byteValue() == 1) {
          // Type 9 relons with to type 1 are inserted with the sys reference when one is given,
          // and then counted through incrimentAPLEX for their toA.
          Db.useDSLContext(ctx -> {
            if (sys_ref_txid != null) {
              DBHelper.insertChildRelonFromValidate_withSYSREFTXID(ctx, childRelon, transaction, null, sys_ref_txid);
            	}
            else {
              DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction);
            	}
            Long toA = childRelon.getToA();
            APLEXHelper.incrimentAPLEX(ctx, type, reln, toA, to_type);
          });
        }

            	
  	else if(type.byteValue() == 0) { // TYPE_SYS
      // Below the dupe prevention fix height, a type 0 relon that breaks the one-relon rule is
      // counted as a dupe skip and nothing is written. Past the fix, a lock nume relon is checked
      // with the frozen-nume flag false and marked locked at the next block height before
      // insertion.
      if(THEFIXER.isFix(ANNE.getHeight(), THEFIXER.dupe_relon_reln_prevention) == false) {
	      if(NetworkParametersAnneBase.getInstance().getTheMother().oneRelonRuleExistsAndFails(from_nid, reln)) {
	        ANNE.getBlockchainProcessor().OPT_TRACK.addDupeRelonSkip();
	        return;
	    		}  
    	}
    	else {
    		if(reln.longValue() == Consts2.NID_LOCK_NUME.longValue()) {
    			// fees!
    			if(type.byteValue() != 0) throw new AnneException.ILLEGAL_ATTEMPT("lock nume reln can ONLY be used in a TYPE_SYS relon");
    			if(to_type.byteValue() != 1) throw new AnneException.ILLEGAL_ATTEMPT("lock nume reln can ONLY be used in a TO_TYPE_ANNE relon");
    			Long numestone_nid = from_nid;
    			Long nume_nid = childRelon.getToA();
    			Boolean bFREEZE_NUME_OK = false;
    			String rez = NumestoneHelper.validateLockNume(numestone_nid, nume_nid, senderNid, bFREEZE_NUME_OK);
    			if(rez != null && rez.length() > 0) throw new AnneException.ILLEGAL_ATTEMPT(rez);
    			NetworkParametersAnneBase.getInstance().numinerLog("locking nume "+nume_nid+" into numestone "+numestone_nid+" for user "+senderNid+" AND FREEZING THE NUME");
    			Db.useDSLContext(ctx -> {
	    			SellerHelper.numeLocked_atValidate(ctx, nume_nid, (ANNE.getHeight()+1));
	    			DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction);
  			});
  			
    		}
    	}
			Db.useDSLContext(ctx -> {
        DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction);
				if(reln.longValue() == Consts.NID_NECROSIS.longValue()) {
          
				}
      });
		}
    else { // remaining relon types
      // Remaining types: below the fix height, a relon force_type_sys selects is either skipped as
      // a dupe or inserted as a forced sys relon. Otherwise a dupe is skipped. Every skip and the
      // forced insert still call incrimentAPLEX and count a dupe skip. Past the fix, or when no
      // dupe is found, the insert takes the sys reference first, then a positive extra amount,
      // then the plain form, followed by incrimentAPLEX.
      Db.useDSLContext(ctx -> {
      	
        if(THEFIXER.isFix(ANNE.getHeight(), THEFIXER.dupe_relon_reln_prevention) == false) {
					if(NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(childRelon.getReln(), childRelon.getType()) == true) {
      
	          if(NetworkParametersAnneBase.getInstance().getTheMother().oneRelonRuleExistsAndFails(from_nid, reln)) {
	            Long toA = childRelon.getToA();
	            APLEXHelper.incrimentAPLEX(ctx, type, reln, toA, to_type);
	            ANNE.getBlockchainProcessor().OPT_TRACK.addDupeRelonSkip();
	    				return;
	    				}
					Hackyhacky.insertChildRelonFromValidate_forceSys(ctx, childRelon, transaction);
	          Long toA = childRelon.getToA();
	          APLEXHelper.incrimentAPLEX(ctx, type, reln, toA, to_type);
            ANNE.getBlockchainProcessor().OPT_TRACK.addDupeRelonSkip();
	    			return;
	    			}
            // next, normal procedure for dupe relon
	          if(NetworkParametersAnneBase.getInstance().getTheMother().oneRelonRuleExistsAndFails(from_nid, reln)) {
	            Long toA = childRelon.getToA();
	            APLEXHelper.incrimentAPLEX(ctx, type, reln, toA, to_type);
              ANNE.getBlockchainProcessor().OPT_TRACK.addDupeRelonSkip();
	    				return;
	    				}
	      	}
					
        if(sys_ref_txid != null) {
					DBHelper.insertChildRelonFromValidate_withSYSREFTXID(ctx, childRelon, transaction, extraAnnies, sys_ref_txid);
					}
        else if(extraAnnies > 0) {
	  			DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction, extraAnnies);
	  			}
  			else { 
  				DBHelper.insertChildRelonFromValidate(ctx, childRelon, transaction);
  				}
        Long toA = childRelon.getToA();
        APLEXHelper.incrimentAPLEX(ctx, type, reln, toA, to_type);
				});
			}
  	} // end validateStageHandleChildRelon

  /**
   * Runs at mining. Funds move through SteelYard before anything else, so a later early return
   * does not undo that move. Keyless pay is checked first, then type 7 relns, then lock nume, so a
   * lock nume reln is handled only when it is not type 7.
   */
  @Override
  protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    Attachment ma = transaction.getAttachment();
    ChildRelonAttachment childRelon = (ChildRelonAttachment) ma;
    long reln = childRelon.getReln();
    SteelYard.moveChildRelonFunds(childRelon, transaction.getAmountNQT());
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    byte type = childRelon.getType();
    if(reln == Consts.NID_KEYLESS_PAY) {
      long from_nid = childRelon.getFrom();
      long winner_nid = childRelon.getToA();
      // The vote audit runs again at mining; on failure only a log line is written and no payout
      // is made.
      BountyQuickAudit bqa = VoteCall.auditInstantVote(from_nid, senderAccount.getId(), childRelon.getToA());
      if(bqa.rez != null) {
        npab.AL1Log("bigly problem with bounty neuron quick payout");
        return;
        }
      npab.AL1Log("doing quick pay for bounty "+from_nid+" to payout user "+winner_nid);
      // Pays the audited amount from the bounty neuron to the toA winner, passing the transaction
      // id for both sides.
      InternalPayment.doToSideAndFromSide(from_nid, winner_nid, bqa.annies, transaction.getId(), transaction.getId(), Consts.NID_KEYLESS_PAY);
      }
    else if(type == 7) {
      if(reln == (StreampayHelper.NID_SIGN_OF_LIFE)) {
        // Sign of life returns early, so no other type 7 handling runs for it.
        StreampayHelper.signOfLifeAtMining(childRelon.getToA(), transaction.getSenderId(), height);
        return;
        }
      Long from_nid = childRelon.getFrom();
      if(reln == Consts2.NID_SELL_PRICE) {
       // The price comes from the to string parsed as a long, so a non-numeric value throws
       // NumberFormatException.
       Long annies = Long.parseLong(childRelon.getToS());
       Db.useDSLContext(ctx -> {
         SellerHelper.hijackBoostiesAsPriceHolder(ctx, from_nid, annies, height);
         });
       NeuronsRecord asset =  NEURONCACHE.getNeuron(from_nid);
       ChaindataWebsocket.publishNuminerMarketChanges(asset.getBe(), height,
       	 transaction.getId(), type, from_nid, Consts2.NID_SELL_PRICE, childRelon.getToType(), 
       	 childRelon.getToA(), null, null, null);
       // Queued market changes are flushed only while the blockchain processor is live.
       if(ANNE.getBlockchainProcessor().isLive()) ChaindataWebsocket.flush_NuminerMarketChanges();
      			}
      else if(reln == Consts.NID_FREEZE) {
        
        Long to_a = childRelon.getToA();
        Long txid = transaction.getId();
        long amountNQT = transaction.getAmountNQT();
        // Same extra amount as in validation, passed to the freeze handlers.
        long extraAnnies = amountNQT - Consts.ANNIES_CHILD_RELON.intValue();
    		npab.AL1Log("doing freeze of "+to_a.toString()+" at mining");
        Db.useDSLContext(ctx -> {
          NeuronsRecord nr = DBHelper.getNeuron(ctx, from_nid);
          // Streampay neurons use their own freeze routine; any other be goes through
          // FreezeHelper.
          if (nr.getBe().equals(Consts.NID_STREAMPAY))
            StreampayHelper.streampayFreeze_MINING(ctx, nr, txid, from_nid, extraAnnies);
          else
            FreezeHelper.freezeAtMining(ctx, nr, childRelon, transaction, from_nid, to_a, txid, extraAnnies);
        });
      	}
      }
    else if(reln == Consts2.NID_LOCK_NUME) {
      Long numestone_nid = childRelon.getFrom();
      Long nume_nid = childRelon.getToA();
      Db.useDSLContext(ctx -> {
        NumestoneHelper.lock_nume_apply(ctx, transaction.getId(), numestone_nid, nume_nid, height);
      	});
    	}
    }


  @Override
  public void gracePeriodFINAL(Transaction transaction, int height) {
    Attachment ma = transaction.getAttachment();
    ChildRelonAttachment childRelon = (ChildRelonAttachment) ma;
      long reln = childRelon.getReln();
      byte type = childRelon.getType();
      Long from_nid = childRelon.getFrom();
    if(reln == Consts.NID_ARBOR_PRUNE) {
      Db.useDSLContext(ctx -> {
        // toA holds the txid of the relon being pruned. When propAffector approves the reln, the
        // pruned relon's side effects are undone by its reln: class or inst in type 1 update the
        // neuron be, name in type 1 restores the active name, and anjucator removes lnots.
        // Otherwise anblid cleanup runs unless this transaction's to type is 1 or the pruned to_s
        // is null.
        long txid_pruned = childRelon.getToA();
        RelonsRecord relonRec = DBHelper.lookupRelonByTXID(ctx, txid_pruned);
        long prune_from_nid = relonRec.getFromNid();
        Boolean bFIXIT = SpecialPropHandler.propAffector(reln);
        long to_a = relonRec.getToA();
        String to_s = relonRec.getToS();
        if(bFIXIT) {
          Long pruned_reln = relonRec.getReln();
          if(pruned_reln == Consts.NID_INST && relonRec.getType() == 1) {
            NeuronHelper.updateNeuronBeGRACE(ctx, prune_from_nid, to_a, height);
  					} else if(pruned_reln == Consts.NID_CLASS && relonRec.getType() == 1) {
            NeuronHelper.updateNeuronBeGRACE(ctx, prune_from_nid, to_a, height);
  					} else if(pruned_reln == Consts.NID_NAME && relonRec.getType() == 1) {
            String rollbackName = DBHelper.getActiveName(ctx, prune_from_nid, txid_pruned);
            if (rollbackName == "") {
              NeuronHelper.updateNeuronTextGrace(ctx, prune_from_nid, "", height);
              NeuronsRecord NR = NEURONCACHE.getNeuron(prune_from_nid);
              DBHelper.deleteANBLELON(ctx, NR.getAnblId(), prune_from_nid);
              } else
            NeuronHelper.updateNeuronTextGrace(ctx, prune_from_nid, rollbackName, height);
  					} else if(pruned_reln.longValue() == Consts.NID_ANJUCATOR.longValue()) {
            LnotHelper.removeLnotsByTxidAndWho(ctx, txid_pruned, to_a);
  					} else if(childRelon.getToType() == 1 || to_s == null) { 
            
  							}
  						else { 
            // frees anblids of non-ANNE toTypes
            Long anblid_still_good = DBHelper.getAnblidIfActiveToS(ctx, prune_from_nid, txid_pruned, to_s);
            // If an anblid is still active for that to_s, the pruned relon's ANBLELON is deleted
            // only when its anblid differs from the active one; when none is active it is always
            // deleted.
            if(anblid_still_good != null) {
              // if their anblid has changed, kill the freed up ANBLELON
              NarrRecord narrRec = DBHelper.lookupRelonByTXID_narr(ctx, txid_pruned);
              if(anblid_still_good.equals(narrRec.getAnblId()) == false) {
                DBHelper.deleteANBLELON(ctx, narrRec.getAnblId(), narrRec.getFromNid());
						  			}
  								}
  							else {
                NarrRecord narrRec = DBHelper.lookupRelonByTXID_narr(ctx, txid_pruned);
                DBHelper.deleteANBLELON(ctx, narrRec.getAnblId(), narrRec.getFromNid());
  								}
  							}
          }
        // The pruned relon row is deleted in every prune, whatever cleanup ran above.
        DBHelper.deleteRelon(ctx, txid_pruned);
      });
    	}
      else if(reln == Consts.NID_NECROSIS) {
      long nid_to_destroy = childRelon.getToA();
			if(ANNE.getBlockchainProcessor().isLive()) logger.info("(handleNecrosisFinal) {} dead nid: {}", transaction.getId(), nid_to_destroy);
      Db.useDSLContext(ctx -> { 
      	  // Necrosis is recorded at one below the current height.
      	  int h = ANNE.getHeight()-1;
        	NeuronHelper.NECROSIS_NEURON(ctx, nid_to_destroy, transaction.getId(), h);
        	});
      }   
    else if(type == 7) {
      // For a replace reln request, toA names the target relon's txid and the reln field carries
      // the new reln value.
      if(from_nid.equals(Consts.NID_REPLACE_RELN)) {
        // apply the reln replacement
        Long txid_of_relon = childRelon.getToA();
        Long newReln = childRelon.getReln();
        RelonsRecord narr = DBHelper.getRelon(txid_of_relon);
        ReplaceHelper.replaceReln(narr.getTransactionId(), newReln);
        }
			else if(from_nid.equals(Consts.NID_REPLACE_TO)) {
        // apply the toA replacement
        Long txid_of_relon = childRelon.getToA();
        RelonsRecord narr = DBHelper.getRelon(txid_of_relon);
        Byte narrtype = narr.getType();
        // For a replace to request, the reln field carries the new toA. A type 1 class or inst
        // target first has nukeBEMS run on its from neuron before the toA is replaced.
        Long newToA = childRelon.getReln();
        if(narrtype.equals((byte) 1)) {
          Long narr_reln = narr.getReln();
          if(narr_reln.equals(Consts.NID_CLASS) || narr_reln.equals(Consts.NID_INST)) {
            ReplaceHelper.nukeBEMS(narr.getFromNid());
  					}
          ReplaceHelper.replaceToA(narr.getTransactionId(), newToA);
  					}
  				else {
          ReplaceHelper.replaceToA(narr.getTransactionId(), newToA);
  					}
  				}
					}
    } // end gracePeriodFINAL
  



  /**
   * Delegates to hasRecipient, so it is always false.
   */
  public boolean mustProvideRecipient() {
  	return hasRecipient();
  	}

  @Override
  public boolean hasRecipient() {
    return false;
  	}

  /**
   * Reads nothing from the buffer.
   */
  @Override
  public void parseAppendices(Transaction.Builder builder, int flags, byte version, ByteBuffer buffer)
      throws LegacyException.ValidationException {
    return;
  	}

  @Override
  protected boolean applyAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
    return true;
  	}

  @Override
  protected void undoAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
    return;
  	}


  @Override
  public boolean isIndirect() {
  	return true;
  	}

  @Override
  public byte getType() {
    return ANNE_TYPE.getType(); 
  	}

  @Override
	public byte getSubtype() {
    return 0;
  	}

  @Override
  public String getDescription() {
    return "ANNE ChildRelon TX";
  	}

  @Override
  public Fee getBaselineFee(int height) {
  	return new Fee(100L, 0L);
    }

  @Override
  public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
    return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
  	}

  @Override
  protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
    return new ChildRelonAttachment(attachmentData, INSTANCE);
  	}
 
	}
