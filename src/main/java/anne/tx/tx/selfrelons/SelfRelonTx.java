/*
 * Defines the self-relon transaction type, with three stages: validation, the mining-time apply
 * and the grace-period finalization. validateAttachment first runs stateless checks: attachment
 * class, sender, fee and balance, and relon conformity. It then works out the extra annies carried
 * beyond the self-relon fee. Signed transactions not yet recorded go through
 * validateHandleSelfRelon, which audits the expected payouts for each reln and then writes the
 * relon records. Already-recorded ones only get revalidatePayment when forging. applyAttachment
 * moves funds and dispatches on reln at mining, and gracePeriodFINAL runs the final effects and
 * the APLEX increment. The fc, bDOINGCHASE, _new_nid and passthruOuts fields live on the object,
 * so callers set fc or chase mode before validating and read the nid or outs afterwards.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.external_data.ChaindataWebsocket;
import anne.http.broadcasters.ChildRelons.SellerHelper;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronKeylessClass;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEIDHelper;
import anne.utils.ANNEValidation;
import anne.utils.APLEXHelper;
import anne.utils.CDEBUG;
import anne.utils.Collab3Helper;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.Fromception;
import anne.utils.HanaiHelper2;
import anne.utils.LnotHelper;
import anne.utils.NEURONCACHE;
import anne.utils.NeuronHelper;
import anne.utils.NuMinerRace;
import anne.utils.NuMinerRaceHelper;
import anne.utils.PayDataTools;
import anne.utils.SpecialPropHandler;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheMother;
import anne.utils.VoteCall;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles relons whose source is the sender itself, with no recipient account. The shared INSTANCE
 * is what attachments are bound to when parsed.
 */
public class SelfRelonTx extends TransactionType {

  /**
   * Single shared instance, passed into every SelfRelonAttachment built by the two parseAttachment
   * methods.
   */
  public static final SelfRelonTx INSTANCE = new SelfRelonTx();
  /**
   * Main type byte returned by getType; together with SELF_RELON_SUBTYPE it identifies this
   * transaction kind.
   */
  public static final Type ANNE_TYPE = TransactionType.TYPE_ANNE_SELF_RELON;
  public static final byte SELF_RELON_SUBTYPE = 0x00;
  private static final Logger logger = LoggerFactory.getLogger(SelfRelonTx.class);

  /**
   * Flags read during validation: bREVALIDATE_AT_FORGE lets recorded transactions re-audit
   * payments, and bFORGER_RUN stops validateHandleSelfRelon before any database insert. When null,
   * neither path applies, and the collab vote checks are skipped too.
   */
  public Fromception fc = null;
  public void setFC(Fromception fromcept) {
    this.fc = fromcept;
  }
  /**
   * Chase mode: while true, setOuts keeps the outs it is given, and race creation builds its
   * neuron with outs collected. Only validateAttachmentChase sets it, and nothing here sets it
   * back to false, so it stays on for later calls on the same object.
   */
  public Boolean bDOINGCHASE = false;
  /**
   * Nid produced by the last validation that created something, namely a NuMiner race neuron, or
   * the value passed to setOutsFromFromNid. Validation does not clear it, so it keeps its previous
   * value when nothing new is created.
   */
  public Long _new_nid = null;
  public void setNewNid(Long new_nid) {
    this._new_nid = new_nid;
    if (CDEBUG.canNeuroStream()) CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "(setNewNid) selfRelonTx new nid ", CDEBUG.YELLOW, _new_nid+" ("+Conversions.getUnsignedString(_new_nid)+")");
  }
  public Long getNewNid() { return _new_nid; }
  /**
   * Runs full validation and then returns whatever _new_nid holds afterwards, which is a new race
   * nid only when this transaction created a race.
   */
  public Long validateAttachmentReturnNid(Transaction transaction) throws LegacyException.ValidationException {
    validateAttachment(transaction);
    return getNewNid();
  }
  /**
   * Same as validateAttachmentReturnNid, but first replaces fc on the object, and that replacement
   * remains for later calls.
   */
  public Long validateWithFromception(Transaction transaction, Fromception fc) throws LegacyException.ValidationException {
    this.fc = fc;
    validateAttachment(transaction);
    return getNewNid();
  }
  /**
   * Outs collected during chase-mode validation; stays null unless bDOINGCHASE was true when
   * setOuts ran.
   */
  public Collection<NarrRecord> passthruOuts = null;
  /**
   * Ignored unless chase mode is on, so plain validations never overwrite the collected outs.
   */
  public void setOuts(Collection<NarrRecord> outs) { if (bDOINGCHASE) this.passthruOuts = outs; }
  public Collection<NarrRecord> getOuts() { return this.passthruOuts; }
  /**
   * Loads every out of from_nid only in chase mode, but always records from_nid as the new nid.
   */
  public void setOutsFromFromNid(Long from_nid) { 
     if (bDOINGCHASE) setOuts(DBHelper.getAllOuts(from_nid));
     setNewNid(from_nid);
  }
  /**
   * Free-form JSON kept with this object; setExtras and getExtras only store and return it.
   */
  public JsonObject extraJson = null;
  public void setExtras(JsonObject extraJson) { this.extraJson = extraJson; }
  public JsonObject getExtras() { return this.extraJson; }
  /**
   * Switches chase mode on, validates, and returns the outs captured along the way. The result is
   * null if nothing called setOuts while chase mode was on.
   */
  public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
  }

  /**
   * Stateless checks come first and throw on the first failure. The stateful handling runs only
   * for signed transactions that are not already recorded under this relon type.
   */
  @Override
  public void validateAttachment(final Transaction transaction) throws LegacyException.ValidationException {

      // Any other attachment class is rejected before the cast below.
      if ((!(transaction.getAttachment() instanceof SelfRelonAttachment))) {
         throw new LegacyException.NotCurrentlyValidException("Invalid Relon attachment");
      }

      SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment();
      // A sender id of zero is treated as redlisted and rejected.
      long senderNid = TheMother.getSender(transaction);
      if (senderNid == 0) {
        throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
      }
      // The sender must already have an account; unknown senders cannot issue self relons.
      Account senderAccount = Account.getAccount(senderNid);
      if (senderAccount == null) {
        throw new LegacyException.NotCurrentlyValidException("invalid transaction, sender acct must already be present");
      }

      // check self relon's amounts
      long have_funds = senderAccount.getBalanceNQT();
      long amountNQT = transaction.getAmountNQT();
      long mining_fee_paid = transaction.getFeeNQT();
      byte to_type = relon.getToType();
      byte type = relon.getType();
      long reln = relon.getReln();
      String to = relon.getTo();

      // check self relon fee's
      Integer fire_fee = Consts.ANNIES_SELF_RELON;
      // Returns the exception to raise, or null when the funds are sufficient.
      AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, fire_fee, to_type);
      if (invalid != null) {
        throw invalid;
      }

      // check reln for correctness and allow-ability
      AnneException malformed = ANNEValidation.validateRelonConformity(type, reln, to_type, to);
      if (malformed != null) {
        throw malformed;
      }
      // Amount left after the fixed self-relon charge. For example, with an amount of 5000 and a
      // charge constant of 1000, 4000 remain as extra annies. Two cases below override this with
      // the whole amount.
      long extraAnnies = (amountNQT - Consts.ANNIES_SELF_RELON);

      // numiner entries and buy-its carry the whole amount as extra annies
      if ((type == 7) && (reln == Consts.NID_NUMINER_ENTRY)) {
           // A type 7 NuMiner entry has no self-relon charge deducted, so all of amountNQT counts
           // as extra.
           extraAnnies = amountNQT;
           Long toA = Conversions.getSignedLong(to);
           Account toAccount = Account.getAccount(toA);
           // The target must be an existing account, or one the blockchain processor accepts as a
           // valid new account.
           if ((toAccount == null) && (!ANNE.getBlockchainProcessor().isValidNewAcct(toA))) {
               throw new AnneException.ILLEGAL_ATTEMPT("to account must exist");
           }
      } 
      else 
           if ((type == 7) && (reln == Consts2.NID_BUY_IT)) {
           // A type 7 buy-it also carries the whole amount; validateHandleSelfRelon later pays it
           // all to the current sponsor.
           extraAnnies = amountNQT;
      }

      // only ANNE can declare or remove a Justice
      if (reln == Consts2.NID_MAKE_JUSTICE) {
          // Justice changes are limited to senders that Consts.isANNE recognises, checked for any
          // relon type.
          if (!Consts.isANNE(senderNid)) throw new AnneException.ILLEGAL_ATTEMPT("Only ANNE can declare a Justice.");
      } else
          if (reln == Consts2.NID_REMOVE_JUSTICE) {
          if (!Consts.isANNE(senderNid)) throw new AnneException.ILLEGAL_ATTEMPT("Only ANNE can remove a Justice.");
      }

      // This reln is refused here outright; the error message points the sender to the hanai
      // collab response flow instead.
      if (reln == Consts.NID_ACCEPT_COLLAB_HANAI_ALL) {
          throw new AnneException.CollabError("use hanai collab resp pattern.");
          }
      
      // Unsigned transactions stop after the stateless checks above, with no database lookups or
      // writes.
      if (transaction.getSignature() != null) {
        Long txid = transaction.getId();
        // Looks the txid up together with the relon type; a hit means this relon was already
        // processed.
        if (DBHelper.txidExists(txid,type)) {
             // already recorded, only the payments are re-checked when forging
             if ((fc != null) && (fc.bREVALIDATE_AT_FORGE)) revalidatePayment(transaction,extraAnnies);
             return;
        }
        // New signed transactions get the full payout audit and record inserts, with extraAnnies
        // as computed above.
        validateHandleSelfRelon(transaction, extraAnnies);
      }
  } //END validateAttachment


  /**
   * Payment-only counterpart of validateHandleSelfRelon, used for transactions already recorded
   * when fc asks for revalidation at forge. It makes no state changes. Most special relns return
   * early, and the recipient audit runs only when the attachment itself lists recipients.
   */
  private void revalidatePayment(Transaction transaction, long extraAnnies) throws LegacyException.NotCurrentlyValidException, AnneException {
      SelfRelonAttachment selfRelon               = (SelfRelonAttachment) transaction.getAttachment();

      long senderNid = TheMother.getSender(transaction);
      if (senderNid == 0) {
        throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
      }
      Account senderAcct = Account.getAccount(senderNid);
      if (senderAcct == null) throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");
      long from_nid = senderNid;

           
      if (from_nid == 0) throw new AnneException.MalformedRelon("selfRelonAttachment malformed, must have a from_nid");

      Long reln = selfRelon.getReln();
      byte type = selfRelon.getType();
      byte to_type = selfRelon.getToType();
      Long toA = selfRelon.getToA();
      Long txid = transaction.getId();
      String to = selfRelon.getTo();
      Long amountNQT = transaction.getAmountNQT();

   Collection<List<Long>> relon_recipients = null;
   Collection<Map.Entry<String, Long>> recipients_manual_audit = null;

      //throw if not a valid funding point
      if ((reln.longValue() == Consts2.NID_MAKE_JUSTICE.longValue())) return;
      if ((reln.longValue() == Consts2.NID_REMOVE_JUSTICE.longValue())) return;
      else
         if ((reln.longValue() == Consts.NID_ANNIES.longValue()) && (amountNQT > 0) && (type == 7)) {
           NeuronsRecord nr = DBHelper.getNeuron(toA);
           if (!Consts.isKeylessOrigin(nr.getOrigin())) throw new AnneException.WrongNeuronFeeRecipient("funding via relon must fund keyless neuron only.");
           recipients_manual_audit = PayDataTools.payAcct(toA, amountNQT);
      } else 
      if ((reln.longValue() == Consts.NID_NUMINER_ENTRY.longValue()) && (amountNQT > 0) && (type == 7)) {
         // NuMiner entries only re-check that the target account exists or is a valid new one; the
         // payout is not audited here.
         Account toAccount = Account.getAccount(toA);
         if ((toAccount == null) && (!ANNE.getBlockchainProcessor().isValidNewAcct(toA))) {
             throw new AnneException.ILLEGAL_ATTEMPT("to account must exist");
         }
            return;
      } else
      if ((reln.longValue() == Consts2.NID_BUY_IT.longValue()) && (type == 7)) return;
      else
      if ((reln.longValue() == Consts2.NID_NUMINER_RACE_ENTRY.longValue()) && (amountNQT > 0) && (type == 7)) return;
      else
      if ((reln.longValue() == Consts2.NID_NUMINER_RACETYPE_LIMITED.longValue()) && (amountNQT > 0) && (type == 7)) return;
      else
      if ((reln.longValue() == Consts2.NID_REVOKE_SELLABLE.longValue()) && (type == 7)) { 
           return;
      } 
      else
      if ((reln.longValue() == Consts2.NID_DECLINE_OFFER.longValue()) && (type == 7)) return;
      else 
      if ((reln.longValue() == Consts2.NID_ACCEPT_OFFER.longValue()) && (type == 7)) return;
      else 
      if ((reln.longValue() == Consts2.NID_REVOKE_OFFER.longValue()) && (type == 7)) return;
      else 
      if ((reln.longValue() == Consts2.NID_MAKE_OFFER.longValue()) && (type == 7)) return;
      else
      if ((reln.longValue() == Consts2.NID_NUMINER_RACETYPE_OPEN.longValue()) && (amountNQT > 0) && (type == 7)) return;

      else
         recipients_manual_audit = PayDataTools.buildSelfRelonRecipients(from_nid, type, reln, to_type, to, amountNQT);
      // Recipients the attachment claims to pay, compared below against the list rebuilt from the
      // relon itself.
      relon_recipients = selfRelon.getRecipients();

      // With no recipients in the attachment, no comparison happens. With some, an expected list
      // must exist, which the early-returning relns above never reach.
      if ((relon_recipients != null) && (relon_recipients.size() > 0)) {
          if (recipients_manual_audit == null) throw new AnneException.WrongNeuronFeeRecipient("recipients not set in validate");
          // Returns a description of the first mismatch, or null when both lists agree for this
          // txid.
          String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
          if (bad != null) throw new AnneException.WrongNeuronFeeRecipient(bad);
      }
  }


  /**
   * Full validation for a new signed self relon. It runs collab vote checks, builds the expected
   * payout list for the reln, and audits it against the attachment's recipients. Unless this is a
   * forger run, it then performs the type-specific checks and inserts. It ends by recording the
   * sender on the attachment with setFrom, which applyAttachment and gracePeriodFINAL later read.
   */
  private void validateHandleSelfRelon(final Transaction transaction, long extraAnnies) throws LegacyException.NotCurrentlyValidException, AnneException {
      SelfRelonAttachment selfRelon               = (SelfRelonAttachment) transaction.getAttachment();     
      
      long senderNid = TheMother.getSender(transaction);
      if (senderNid == 0) {
        throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
      }
      Account senderAcct = Account.getAccount(senderNid);

      if (senderAcct == null) throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");
      long from_nid = senderNid;

     
      if (from_nid == 0) throw new AnneException.MalformedRelon("selfRelonAttachment malformed, must have a from_nid");

      Long reln = selfRelon.getReln();
      byte type = selfRelon.getType();
      byte to_type = selfRelon.getToType();
      Long toA = selfRelon.getToA();
      Long txid = transaction.getId();
      String to = selfRelon.getTo();
      Long amountNQT = transaction.getAmountNQT();
   // Stays null except in the buy-it payment branch; the later buy-it insert branch needs it to be
   // set.
   Sellable sellable = null;
   Collection<List<Long>> relon_recipients = null;
   Collection<Map.Entry<String, Long>> recipients_manual_audit = null;

     // Collab vote rules apply only when fc is set and the relon is a type 4 awareness vote of
     // TRUE, FALSE or DUPE.
     if ((this.fc != null) && 
                         (type == 4) &&
                         ((reln.longValue() == Consts.NID_TRUE.longValue()) || (reln.longValue() == Consts.NID_FALSE.longValue()) || (reln.longValue() == Consts2.NID_DUPE.longValue()))) {
           // collab vote checks
           int h = ANNE.getHeight();
           // The collab-record rules only take effect from the height THEFIXER marks for c3_self;
           // below it, only the duplicate vote check runs.
           if (THEFIXER.isFix(h, THEFIXER.c3_self) ) {
                // For a collab vote, toA carries the txid of the collab being voted on.
                Collab3Record c3 = Collab3Helper.getCollabByTXID(toA);
                if (c3 == null) {
                   NetworkParametersAnneBase.getInstance().AL1Log("no collab record for txid "+toA);
                   throw new AnneException.ILLEGAL_ATTEMPT("must have collab record in collab table to handle a collab vote");
                }
               // The issuer of a collab is counted automatically, so a separate vote from that
               // issuer is refused.
               if (c3.getCollaborator().equals(senderNid)) {
                    throw new AnneException.ILLEGAL_ATTEMPT("The user that issued the collab already auto-votes!");
               }
               // Merge requests, identified by reln or by collab type, may only be voted on by
               // merger admins.
               if ((c3.getReln().equals(Consts.NID_MERGE_NEURON)) || (c3.getCollabType().byteValue() == CollabHelper.TYPE_MERGER_REQUEST)) {
                    if (!TheGovenor.isMergerAdminC3(senderNid) ) throw new AnneException.ILLEGAL_ATTEMPT("only ANND supers can collab on MERGE requests.");
               }
            }
            // Each sender may vote once per collab txid, whatever the height.
            if (Collab3Helper.hasAlreadyVoted(senderNid, toA)) {
                throw new AnneException.ILLEGAL_ATTEMPT("user "+senderNid+" has already voted");
            }
      }

      //throw if not a valid funding point
      if ((reln.longValue() == Consts.NID_ANNIES.longValue()) && (amountNQT > 0) && (type == 7)) {
           NeuronsRecord nr = DBHelper.getNeuron(toA);
           if (!Consts.isKeylessOrigin(nr.getOrigin())) throw new AnneException.WrongNeuronFeeRecipient("funding via relon must fund keyless neuron only.");
           recipients_manual_audit = PayDataTools.payAcct(toA, amountNQT);
      } else 
      if ((reln.longValue() == Consts.NID_NUMINER_ENTRY.longValue()) && (amountNQT > 0) && (type == 7)) {
           // The entry amount is expected to go to the number mining fund, not to the target,
           // although the target must still exist or be a valid new account.
           recipients_manual_audit = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, amountNQT);
         Account toAccount = Account.getAccount(toA);
         if ((toAccount == null) && (!ANNE.getBlockchainProcessor().isValidNewAcct(toA))) {
             throw new AnneException.ILLEGAL_ATTEMPT("to account must exist");
         }
      } else 
      if ((reln.longValue() == Consts2.NID_REVOKE_SELLABLE.longValue()) && (type == 7)) { 

           // A non-empty result string is the reason the sellable change is refused.
           String rez = SellerHelper.validateSellableChange(toA,senderNid);
           if ((rez != null) && (rez.length() > 0)) throw new AnneException.ILLEGAL_ATTEMPT(rez);
           
           // Revoking a sellable costs a fixed 1000, paid to the number mining fund.
           recipients_manual_audit = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 1000L);
           // The asset is frozen only on a live node. The market change is published in every
           // case, but flushed only when live.
           Db.useDSLContext(ctx -> {
                if (ANNE.getBlockchainProcessor().isLive()) NeuronHelper.freezeNid(ctx, toA, (byte) 1);
                NeuronsRecord asset = NEURONCACHE.getNeuron(toA);
                ChaindataWebsocket.publishNuminerMarketChanges(asset.getBe(), ANNE.getHeight(), txid, type, from_nid, Consts2.NID_REVOKE_SELLABLE, to_type, toA, null, null, null);
                if (ANNE.getBlockchainProcessor().isLive()) ChaindataWebsocket.flush_NuminerMarketChanges();
           });
      } else 
      if ((reln.longValue() == Consts2.NID_DECLINE_OFFER.longValue()) && (type == 7)) {
           // For offer decline, toA is the offer's txid. An empty expected list is audited, so no
           // payouts are expected.
           Long accepting_user_nid = senderNid;
           Long txid_of_offer = toA;
           String rez = SellerHelper.validateOfferDecline(transaction.getId(), accepting_user_nid, txid_of_offer);
           if ((rez != null) && (rez.length() > 0)) throw new AnneException.ILLEGAL_ATTEMPT(rez);
           recipients_manual_audit = new ArrayList<>();
      } else 
      if ((reln.longValue() == Consts2.NID_ACCEPT_OFFER.longValue()) && (type == 7)) {
           // Accepting an offer also expects no payouts; SellerHelper validates the acceptor
           // against the offer txid.
           Long accepting_user_nid = senderNid;
           Long txid_of_offer = toA;
           String rez = SellerHelper.validateOfferAccept(accepting_user_nid, txid_of_offer, transaction.getId());
           if ((rez != null) && (rez.length() > 0)) throw new AnneException.ILLEGAL_ATTEMPT(rez);
           recipients_manual_audit = new ArrayList<>();
      } else 
      if ((reln.longValue() == Consts2.NID_REVOKE_OFFER.longValue()) && (type == 7)) {
           Long offer_user_nid = senderNid;
           Long txid_of_offer = toA;
           String rez = SellerHelper.validateOfferRevocation(transaction.getId(), offer_user_nid, txid_of_offer);
           if ((rez != null) && (rez.length() > 0)) throw new AnneException.ILLEGAL_ATTEMPT(rez);
           // Revoking an offer costs a fixed 1000 to the number mining fund, like revoking a
           // sellable.
           recipients_manual_audit = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 1000L);
      } else 
      if ((reln.longValue() == Consts2.NID_MAKE_OFFER.longValue()) && (type == 7)) {

           // Offers below 1000000 NQT are refused before the offer itself is validated.
           if (amountNQT < 1000000) {
               throw new AnneException.ILLEGAL_ATTEMPT("minimum offer to make for any nume is 10k coins.");
           }
           
           Long offer_user_nid = senderNid;
           Long asset_nid = selfRelon.getToA();
           String rez = SellerHelper.validateMakeOffer(offer_user_nid, asset_nid);
           if ((rez != null) && (rez.length() > 0)) throw new AnneException.ILLEGAL_ATTEMPT(rez);
           // The offered amount is expected to be held by the sellable account while the offer
           // stands.
           recipients_manual_audit = PayDataTools.payAcct(Consts2.NID_SELLABLE, amountNQT);
           NetworkParametersAnneBase.getInstance().numinerLog("sellable acct will be credited:"+amountNQT);
      } else 
      if ((reln.longValue() == Consts2.NID_BUY_IT.longValue()) && (type == 7)) {

           Long asset_nid = toA;
           Long buyer_nid = senderNid;
           // The Sellable built here is reused by the buy-it branch in the insert section below.
           sellable = new Sellable(asset_nid);
           Boolean bEXISTINGFREEZEOK = false;
           // Existing freezes are not accepted for this purchase check; a non-null result is the
           // refusal reason.
           String rez = sellable.validateBuySellable(buyer_nid, amountNQT, bEXISTINGFREEZEOK);
           if (rez != null) {
              throw new AnneException.ILLEGAL_ATTEMPT(rez);
            }
            recipients_manual_audit = new ArrayList<>();
            // The current sponsor is expected to receive extraAnnies, which for buy-it is the
            // whole amount set in validateAttachment.
            PayDataTools.addRecipient(recipients_manual_audit, sellable.getCurrentSponsor(), extraAnnies);
      } else 
      if ((reln.longValue() == Consts2.NID_NUMINER_RACE_ENTRY.longValue()) && (amountNQT > 0) && (type == 7)) {
           
           // The target must be a valid race class parent before the entry itself is validated.
           if (!NuMinerRaceHelper.isValidRaceClassParent(toA)) {
                throw new AnneException(toA+" is not a valid race neuron");
           }
           NuMinerRace theRace = NuMinerRaceHelper.validateRaceEntry(senderNid, toA, amountNQT);
           if (theRace == null) throw new AnneException("not a valid numimer race entry.");

           // The entry amount is expected to be paid to the race neuron itself.
           recipients_manual_audit = PayDataTools.payAcct(toA, amountNQT);
      } else 
      if ((reln.longValue() == Consts2.NID_NUMINER_RACETYPE_LIMITED.longValue()) && (amountNQT > 0) && (type == 7)) {
           
           // Limited races need at least 1000000 NQT, all expected to go to the race fund.
           if (amountNQT < 1000000) throw new AnneException("not enough annies included to open numiner race.");

           recipients_manual_audit = PayDataTools.payAcct(Consts2.NID_NUMINER_RACE_FUND, amountNQT);
      } else 
      if ((reln.longValue() == Consts2.NID_NUMINER_RACETYPE_OPEN.longValue()) && (amountNQT > 0) && (type == 7)) {
           
           // Open races, which have no participant limit, can only be created by an ANNE sender,
           // and need the same minimum amount.
           if (!Consts.isANNE(senderNid)) throw new AnneException("Only ANNE can create an open (no limit participants) NuMiner Race.");
           if (amountNQT < 1000000) throw new AnneException("not enough annies included to open numiner race.");

           recipients_manual_audit = PayDataTools.payAcct(Consts2.NID_NUMINER_RACE_FUND, amountNQT);
      } 
            //non special relons
      else
         recipients_manual_audit = PayDataTools.buildSelfRelonRecipients(from_nid, type, reln, to_type, to, amountNQT);
      // Recipients the attachment claims, compared strictly below. Unlike revalidatePayment, this
      // audit runs even when the list is empty.
      relon_recipients = selfRelon.getRecipients();

      String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);
      // After this audit, a forger run (fc.bFORGER_RUN) returns before any of the database inserts
      // and side effects below.
      if (bad != null) throw new AnneException.WrongNeuronFeeRecipient(bad);
    
      // quit here for FORGERS
      if ((fc != null) && (fc.bFORGER_RUN)) return;

     // do final dictionary inserts now
      if ((reln.longValue() == Consts.NID_ANJUCATOR.longValue()) && (type == 3)) {
         // Anjucator invitations of type 3 belong to a separate transaction type and are refused
         // here.
         throw new AnneException.WrongTXType("This should be handled by AnjucatorInviteTx.");
      } else
	  if (type == 4) {
          // Awareness relons must come from an ANNE identity.
          if (!DBHelper.isAnneIdentity(from_nid)) throw new AnneException.GenProtocolRuleBreak("Awareness relons can **ONLY** come from identities.");
          AwarenessHelper.insertAwareness_VALIDATE(selfRelon, transaction);
          // Type 4 returns here, before the reserved-reln check and before the sender is recorded
          // with setFrom at the end of this method.
          return;
     } else if (SpecialPropHandler.isReservedReln(reln)) {
            throw new AnneException.RESERVED_RELN("This is a reserved relon reln in ANNE and cannot be broadcast in a SelfRelonTx.");
     } else
       if ( type == 1) {
                 // Type 1 relons are handed to the BE relon handler with a fixed label, inside a
                 // DSL context.
                 Db.useDSLContext(ctx -> {
                    SpecialPropHandler.handleBERelonValidate(ctx, transaction, selfRelon, "** standard self relon **");
                 });
       } else
       if ( type == 0 ){
            String rez = null;
            // Prune and necrosis have their own checks, and a non-null result refuses the relon.
            // Other type 0 relns skip these checks and go straight to the insert.
            if (reln.longValue() == Consts.NID_ARBOR_PRUNE.longValue()) {
              rez = SpecialPropHandler.handleArborSelfPruneValidate(transaction, selfRelon);
            } else if (reln.longValue() == Consts.NID_NECROSIS.longValue()) {
              rez = SpecialPropHandler.handleSelfNecrosisValidate(transaction, selfRelon);
              if (rez != null) {
                  NetworkParametersAnneBase.getInstance().AL1Log("**NECOROSIS** INVALID NECROSIS ATTEMPT** "+rez);
              }
            }
            if (rez != null) throw new AnneException.GenProtocolRuleBreak(rez);
                 
            // Every type 0 relon that passes its checks is inserted as a relon record.
            Db.useDSLContext(ctx -> {
                     DBHelper.insertRelon_at_VALIDATE(ctx, selfRelon, transaction);
            });

       } else 
       if (type == 7) {
            // Several type 7 relns depend on an earlier transaction and must name it through the
            // referenced full hash.
            String ref_hash = transaction.getReferencedTransactionFullHash();
            if ((reln.longValue() == Consts.NID_ACCEPT_RELON_ONLY.longValue()) || (reln.longValue() == Consts.NID_REJECT_RELON_ONLY.longValue())) {
                    if ((ref_hash == "") || (ref_hash == null))
                        throw new AnneException.MalformedRelon("must reference the tx hash this is dependent upon");
             } else
            if ((reln.longValue() == Consts.NID_ACCEPT_COLLAB_HANAI.longValue()) || (reln.longValue() == Consts.NID_REJECT_COLLAB_HANAI.longValue())) {
                    if ((ref_hash == "") || (ref_hash == null))
                        throw new AnneException.MalformedRelon("must reference the tx hash this is dependent upon");
            } else 
            if (VoteCall.isValidAnjVote(reln)) {
                     Long vote_neuron_nid = selfRelon.getToA();
                     VoteCall vc = new VoteCall();
                     String rez = vc.assessVote(vote_neuron_nid, reln, senderNid, txid);
                     if ((rez != null) && (rez.length() > 0))
                            throw new AnneException.GenProtocolRuleBreak(rez);
            } else
            if (reln.longValue() == VoteCall.NID_DELEGATE.longValue()) {
                   Long delegation_clump_nid = selfRelon.getToA();
                   VoteCall vc = new VoteCall();
                   String rez = vc.handleDelegation(delegation_clump_nid, senderNid, txid);
                   if ((rez != null) && (rez.length() > 0)) throw new AnneException.GenProtocolRuleBreak(rez);
             } else
             if (reln.longValue() == Consts.NID_HANAI_IN_REJECT.longValue()) {
                      // Hanai relons are refused from the newcollab fix height onward. The same
                      // gate appears in the next two branches.
                      int h = ANNE.getHeight();
                      if (THEFIXER.isFix(h,THEFIXER.newcollab)) throw new AnneException.GenProtocolRuleBreak("HANAI IS DEPRECEATED");
                      if ((ref_hash == "") || (ref_hash == null))
                             throw new AnneException.MalformedRelon("must reference the tx hash this is dependent upon");
                       // A rejection must carry its reason, so to_type must be 8, with the reason
                       // text in getToS.
                       if (to_type != 8) throw new AnneException.MalformedRelon("adopt in reject must have a reason they were rejected");

                       Long sysreftxid = transaction.getId();
                       Long admin_nid = senderNid;
                       // A non-empty result from the hanai helper refuses the rejection.
                       String rez = HanaiHelper2.hanaiInReject_at_VALIDATE(txid, admin_nid, toA, sysreftxid, selfRelon.getToS());
                       if (rez.length() > 0) {
                           throw new AnneException.GenProtocolRuleBreak(rez);
                       }
              } else 
              if (reln.longValue() == Consts.NID_HANAI_IN.longValue()) {
                   int h = ANNE.getHeight();
                   if (THEFIXER.isFix(h,THEFIXER.newcollab)) throw new AnneException.GenProtocolRuleBreak("HANAI IS DEPRECEATED");

                   if ((ref_hash == "") || (ref_hash == null))
                        throw new AnneException.MalformedRelon("must reference the tx hash this is dependent upon");
                   // A hanai in must point at the hanai out relon, which is to_type 2.
                   if (to_type  != 2) throw new AnneException.MalformedRelon("hanai ins must pt to the hanai out relon");

                   Long sysreftxid = transaction.getId();
                   SelfRelonAttachment sra = (SelfRelonAttachment) transaction.getAttachment();
                   String rez = HanaiHelper2.hanaiIn_at_VALIDATE(sra, from_nid, toA, sysreftxid);
                   if (rez.length() > 0) {
                              throw new AnneException.GenProtocolRuleBreak(rez);
                   }
              } else
              if (reln.longValue() == Consts.NID_HANAI_IN_ALL.longValue()) {
                  int h = ANNE.getHeight();
                  if (THEFIXER.isFix(h,THEFIXER.newcollab)) throw new AnneException.GenProtocolRuleBreak("HANAI IS DEPRECEATED");

                  if ((ref_hash == "") || (ref_hash == null))
                        throw new AnneException.MalformedRelon("must reference the tx hash this is dependent upon");
                  // Approving all pending hanais needs to_type 1 and a target that is an ANNE
                  // identity.
                  if ((to_type != 1) || (!DBHelper.isAnneIdentity(toA))) throw new AnneException.MalformedRelon("hanai ins must pt to a valid ANNE identity");
                  
                  // Phase 1 runs at the previous height; the result lists the pending assets this
                  // admin may approve, and an empty list refuses the transaction. At mining, phase
                  // 2 runs again with the block height.
                  ArrayList<Long>pendings = HanaiHelper2.hanaiIn_ALL_at_PHASEX
                          ((SelfRelonAttachment) transaction.getAttachment(),
                          senderNid,
                          toA,
                          ANNE.getHeight()-1,
                          (byte) 1);
                  if (pendings.size() == 0) throw new AnneException.GenProtocolRuleBreak("no valid hanais to approve by admin "+senderNid+" for user "+toA+" with this tranasction.");
              } else  
              if (reln.longValue() == Consts2.NID_NUMINER_RACE_ENTRY.longValue()) {

                  // These two checks only print to standard output for one specific txid and one
                  // specific race; they do not change the outcome.
                  if (transaction.getId() == 852617796113831793L) System.out.println("capture this! --- this txid was added after race close?");

                  if (toA.equals(6645155457075679268L)) {
                      System.out.println("debug this -- this is the race in question.");
                  }

                  // Records the entry and returns the emulated txid, which is then registered on
                  // the race.
                  Long emutxid = NuMinerRaceHelper.makeRaceEntry(txid, toA, senderNid);

                  int h = ANNE.getHeight();
                  // Loads the race at the current height, adds the new entry, then lets it decide
                  // whether the race now starts or closes.
                  NuMinerRace theRace = new NuMinerRace(toA, false, h);
                  theRace.addRCEmu(toA, emutxid);
                  theRace.loadRaceDetails(h);
                  theRace.evaluateStartClose_atvalidate(txid,h);
                  // Websocket errors are caught and printed so that publishing a race update can
                  // never fail validation.
                  try {
                     JsonObject jo = (JsonObject) theRace.getJSON();
                     if (jo != null) {
                           ANNE.getBlockchainProcessor().handle_websocketNuminerRaces(toA, jo);
                     }
                  } catch (Exception e) {
                    System.out.println("skip socket error");
                  }

              } else 
              if ((reln.longValue() == Consts2.NID_NUMINER_RACETYPE_LIMITED.longValue()) || (reln.longValue() == Consts2.NID_NUMINER_RACETYPE_OPEN.longValue())) {
                  // A false result refuses creation; the detailed reason is only in the logs.
                  if (!NuMinerRaceHelper.validateRaceCreation_atvalidate(senderNid, reln.longValue(), to, extraAnnies)) {
                        throw new AnneException("this is not a valid NuMiner race creation request.  See logs.");
                  }
                  // Creates the emulated race neuron. In chase mode it also collects the neuron's
                  // outs, which are then passed on through setOuts.
                  NeuronKeylessClass numinerRaceNeuron = NuMinerRaceHelper.makeNewRaceNeuron_atvalidate(selfRelon,transaction, extraAnnies, bDOINGCHASE);
                  if (bDOINGCHASE) setOuts(numinerRaceNeuron.getOuts());
                  Long new_race_nid = numinerRaceNeuron.getNidEmulated();
                  // Stores the race nid so validateAttachmentReturnNid and validateWithFromception
                  // can return it.
                  setNewNid(new_race_nid);
                  try {
                     // The new-race websocket message goes out only when race sockets are enabled,
                     // tagged with the creator's unsigned id.
                     Boolean races_socket_on = ANNE.getBlockchainProcessor().bWS_ONNUMINERRACE;
                     if (races_socket_on) {
                         NuMinerRace theRace = new NuMinerRace(new_race_nid);
                         JsonObject jo = (JsonObject) theRace.getNewRaceJSON_mempool();
                         jo.addProperty("race_creator", Conversions.getUnsignedString(senderNid));
                         if (jo != null) {
                               ANNE.getBlockchainProcessor().handle_websocketNuminerRaces(theRace.race_nid, jo);
                         }
                     }
                  } catch (Exception e) {
                    System.out.println("skip socket error");
                  }
            } else
              if (reln.longValue() == Consts2.NID_BUY_IT.longValue()) {
                  // sellable is set by the buy-it branch of the payout audit above, which matches
                  // the same reln and type.
                  if (sellable == null) throw new AnneException("problem with buy-sellabe.  See logs.");

                  Long asset_nid = toA;
                  Db.useDSLContext(ctx -> {
                    // As with revoke, the asset is frozen only on a live node.
                    if (ANNE.getBlockchainProcessor().isLive()) NeuronHelper.freezeNid(ctx, asset_nid, (byte) 1);
                  });
              }
              // Every type 7 relon that passed its branch reaches this insert, and the extra
              // annies are stored with it.
              DBHelper.insertRelon_at_VALIDATE(selfRelon,transaction, extraAnnies);
      } else {
           // other types are inserted as plain relons
           Db.useDSLContext(ctx -> {
                   // Remaining types, such as 2, 3 other than anjucator, and 5 and above apart
                   // from 7, are inserted without further checks.
                   DBHelper.insertRelon_at_VALIDATE(ctx, selfRelon,transaction);
            });
       } //end type switch

       // record the sender so later stages can read it
       selfRelon.setFrom(senderNid);
  }  // end validate tx
  

  /**
   * Mining stage. Funds are always moved first, then at most one reln-specific action runs, chosen
   * by an else-if chain. The order of that chain matters: for example, a type 1 relon with an anj
   * vote reln never reaches the identity branches.
   */
  @Override
  protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, final int height) {
         SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();

         Long reln = attachment.getReln();
         // The sender acts as admin for the hanai branches below.
         Long admin_nid = transaction.getSenderId();
         Long txid = transaction.getId();
         NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
 
         // Moves the self relon's funds for every transaction of this type, before any
         // reln-specific handling.
         SteelYard.moveSelfRelonFunds(attachment, transaction.getAmountNQT());
          
         // tally annie votes here
         if (VoteCall.isValidAnjVote(reln)) {
             Long vote_neuron_nid = attachment.getToA();
             // Votes that passed validation are counted at mining against the vote neuron.
             VoteCall.assessVoteAtMining(vote_neuron_nid, txid);
         } else if (attachment.getType() == 4) {
                // Awareness votes are tallied for the collab named by toA; any other type 4 reln
                // does nothing here.
                if ((reln.equals(Consts.NID_TRUE)) || (reln.equals(Consts.NID_FALSE)) || (reln.equals(Consts2.NID_DUPE))) {
                      // collab awareness always points to the collab txid
                      Long txid_of_collab = attachment.getToA();
                      Collab3Helper.tallyAWV_governship(transaction, txid_of_collab, reln, height);
                }
         } else
         if (reln.longValue() == Consts2.NID_BUY_IT.longValue()) {
               Long asset_nid = attachment.getToA();
               // Sponsorship passes to the buyer at mining, using the full amount as the price.
               SellerHelper.moveSponsorshipFromBuyIt_AtMining(txid, asset_nid, transaction.getSenderId(), height, transaction.getAmountNQT());
         } else
         if (reln.longValue() == Consts2.NID_REVOKE_SELLABLE.longValue()) {
               Long asset_nid = attachment.getToA();
               // Each seller action below runs in its own DSL context. For offer actions, toA is
               // the offer txid; for make-offer, it is the nume being bid on.
               Db.useDSLContext(ctx -> {
                    SellerHelper.revokeSellableApply(ctx, txid, asset_nid, height);
               });
         } else 
         if (reln.longValue() == Consts2.NID_REVOKE_OFFER.longValue()) {
               Long offer_txid = attachment.getToA();
               Db.useDSLContext(ctx -> {
                    SellerHelper.revokeOfferApply(ctx, offer_txid, height);
               });
         } else 
         if (reln.longValue() == Consts2.NID_ACCEPT_OFFER.longValue()) {
               Long offer_txid = attachment.getToA();
               Db.useDSLContext(ctx -> {
                    SellerHelper.acceptOfferApply(ctx, senderAccount.getId(), transaction.getId(), offer_txid, height);
               });
         } else 
         if (reln.longValue() == Consts2.NID_DECLINE_OFFER.longValue()) {
               Long offer_txid = attachment.getToA();
               Db.useDSLContext(ctx -> {
                    SellerHelper.declineOfferApply(ctx, senderAccount.getId(), transaction.getId(), offer_txid, height);
               });
         } else 
         if (reln.longValue() == Consts2.NID_MAKE_OFFER.longValue()) {
               Long nume_nid = attachment.getToA();
               Db.useDSLContext(ctx -> {
                    SellerHelper.makeOfferApply(ctx, senderAccount.getId(), transaction.getId(), nume_nid, transaction.getAmountNQT(), height);
               });
          } else
          if (reln.longValue() == Consts2.NID_NUMINER_RACE_ENTRY.longValue()) {
                Db.useDSLContext(ctx -> {
                     Long race_nid = attachment.getToA();
                     // The ids are derived by seeding from the race nid, or from the entry txid,
                     // plus a fixed suffix. Each resulting relon then has its height set to this
                     // block by fixRelonsAtMining.
                     Long txid_emulated_race_status = Conversions.getSeededLongFromString(race_nid.toString()+"racestatus_closed");
                     Long txid_emulated_race_height = Conversions.getSeededLongFromString(race_nid.toString()+"heighofrace");
                     Long txid_participant = Conversions.getSeededLongFromString(transaction.getId()+"participant");
                     NetworkParametersAnneBase.getInstance().numinerLog("(NUMINERRACE) - apply race entry for race "+race_nid);
                     DBHelperInternal.fixRelonsAtMining(ctx, txid_emulated_race_status, height);
                     DBHelperInternal.fixRelonsAtMining(ctx, txid_emulated_race_height, height);
                     DBHelperInternal.fixRelonsAtMining(ctx, txid_participant, height);
                     try {
                         if (ANNE.getBlockchainProcessor().bWS_ONNUMINERRACE) {
                             // The race is reloaded with true before being published; any error is
                             // printed and ignored.
                             NuMinerRace theRace = new NuMinerRace(race_nid, true);
                             JsonObject jo = (JsonObject) theRace.getJSON();
                             if (jo != null) {
                                ANNE.getBlockchainProcessor().handle_websocketNuminerRaces(theRace.race_nid, jo);
                              }
                        }
                     } catch (Exception e) {
                        System.out.println("skip socket error");
                     }
               });
         } else
         if ((attachment.getType() == 1) && (reln.equals(Consts.NID_INST))) {      
                  // Type 1 INST, CLASS and NAME relons are handled the same way: the sender
                  // recorded during validation is marked as a confirmed identity neuron and its
                  // height updated.
                  npab.inbound_confirmed_neuron_identity_neuron(attachment.getFrom());
                  NeuronHelper.updateHeightAtMining(attachment.getFrom(), height);
         } else
         if ((attachment.getType() == 1) && (reln.equals(Consts.NID_CLASS))) {
                  npab.inbound_confirmed_neuron_identity_neuron(attachment.getFrom());
                  NeuronHelper.updateHeightAtMining(attachment.getFrom(), height);
         } else
         if ((attachment.getType() == 1) && (reln.equals(Consts.NID_NAME))) {
                  npab.inbound_confirmed_neuron_identity_neuron(attachment.getFrom());
                  NeuronHelper.updateHeightAtMining(attachment.getFrom(), height);
         } else
         if (reln.longValue() == Consts.NID_HANAI_IN_REJECT.longValue()) {
             // Hanai actions at mining run only below the newcollab fix height, matching the
             // validation gate.
             if (!THEFIXER.isFix(height,THEFIXER.newcollab))  {
                  Long txid_of_adopt_out_req = attachment.getToA();
                  Long sysreftxid = transaction.getId();
                  HanaiHelper2.hanaiInReject_at_MINING(txid, admin_nid, txid_of_adopt_out_req, sysreftxid, attachment.getToS());
             }
         } else
         if (reln.longValue() == Consts.NID_HANAI_IN_ALL.longValue()) {
             if (!THEFIXER.isFix(height,THEFIXER.newcollab)) {
                // Phase 2 confirms the pending assets, and the admin is paid ANNIES_HANAI_ONLY
                // once for each approved asset. The rest finishes at grace.
                ArrayList<Long> pendings = HanaiHelper2.hanaiIn_ALL_at_PHASEX
                        ((SelfRelonAttachment) transaction.getAttachment(),
                        transaction.getSenderId(),   // voter
                        attachment.getToA(),
                        height,
                        (byte) 2);
                // pay the hanai admin for each approved asset
                for (Long asset_nid : pendings) {
                   HanaiHelper2.payHanaiAdmin(Consts.ANNIES_HANAI_ONLY,asset_nid,admin_nid);
                }
                npab.AL1Log("[HANAI-IN-ALL] MINING stage approved for "+pendings.size()+" assets. Finish at grace stage");
            }
        } else 
        if (reln.longValue() == Consts.NID_HANAI_IN.longValue()) {
             if (!THEFIXER.isFix(height,THEFIXER.newcollab))  {
             // For a single hanai in, the asset is the sender recorded on the attachment, and the
             // admin is paid the self-relon charge.
             Long asset_nid =  attachment.getFrom();

                HanaiHelper2.payHanaiAdmin(Consts.ANNIES_SELF_RELON,asset_nid,admin_nid);
                npab.AL1Log("[HANAI-IN] MINING stage approved for neuron nid:"+asset_nid+". Finish at grace stage");
          }
        } else 
        if ((reln.longValue() == Consts2.NID_NUMINER_RACETYPE_LIMITED.longValue()) || (reln.longValue() == Consts2.NID_NUMINER_RACETYPE_OPEN.longValue())) {
            System.out.println("MINING OF NEW RACE, SHOULD APPLY TX.");
            // Rebuilds the emulated race neuron from the txid and reln, applies it, and sets its
            // heights. A NotValidException is only printed, and the entry step below still runs.
            NeuronKeylessClass numinerRaceNeuron = new NeuronKeylessClass("",null,"",(byte) 7,transaction.getId(),reln); 
            try {
                  numinerRaceNeuron.applyTxStage();
                  NeuronHelper.updateHeightAtMining(numinerRaceNeuron.getNidEmulated(), height);
                  DBHelperInternal.updateInternalNegativeOneHeights(numinerRaceNeuron.getNidEmulated(), height);
            } catch (LegacyException.NotValidException e) {
                e.printStackTrace();
            }
            // A creator not recognised by isANNE is also entered into their own race at mining.
            if (!Consts.isANNE(senderAccount.getId())) NuMinerRaceHelper.makeRaceEntry_atMining(transaction.getId(), numinerRaceNeuron.getNidEmulated(), senderAccount.getId(), height);
        } else
        {
         // Admin relns from an ANNE sender: redlisting a nid (to_type 1) or an IP text (to_type
         // 12), and making or removing a Justice. Other to_types for redlist do nothing.
         if (Consts.isANNE(transaction.getSenderId())) {
             if (reln.longValue() == Consts.NID_REDLIST.longValue()) {
                 if (attachment.getToType() == 1) {
                      NetworkParametersAnneBase.getInstance().getTheMother().addToRedlistNid(attachment.getToA());
                   } else if (attachment.getToType() == 12) {
                       NetworkParametersAnneBase.getInstance().getTheMother().addToRedlistIP(attachment.getToS());
                 }
              } else
              if (reln.longValue() == Consts2.NID_MAKE_JUSTICE.longValue()) {
                     Db.useDSLContext(ctx -> {
                           ANNEIDHelper.makeJustice(ctx,attachment.getToA(),height);
                     });
              } else
              if (reln.longValue() == Consts2.NID_REMOVE_JUSTICE.longValue()) {
                      Db.useDSLContext(ctx -> {
                                 ANNEIDHelper.removeJustice(ctx,attachment.getToA(),height);
                      });
              }
         } else if (senderAccount.getId() == Consts.NID_ANNE_DEV_FUND.longValue() && attachment.getToType() == 4 && attachment.getType() == 7) {
            String volume_in_annecoin = attachment.getToS();
            NetworkParametersAnneBase.getInstance().getTheMother().runtimeADFVolume(volume_in_annecoin, height);
         }
       }
          
  }   //end function applyAttachment

/**
 * Grace stage. Type 4 votes apply governship. Types 0 and 7 run prune, necrosis, ANNE admin
 * finalization or race funding. Every transaction of this type then increments APLEX.
 */
@Override
public void gracePeriodFINAL(Transaction transaction, int height) {
        SelfRelonAttachment selfRelon               = (SelfRelonAttachment) transaction.getAttachment();
        // The sender stored by setFrom during validation; it is used here for name rollback.
        Long from_nid = selfRelon.getFrom();
        Long reln = selfRelon.getReln();
        Byte type = selfRelon.getType();
        Long txid = transaction.getId();
        byte to_type = selfRelon.getToType();
        Long admin_nid = transaction.getSenderId();

        SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();

        if (attachment.getType() == 4) {
            if ((reln.equals(Consts.NID_TRUE)) || (reln.equals(Consts.NID_FALSE)) || (reln.equals(Consts2.NID_DUPE))) {
                Long txid_of_collab = attachment.getToA();
                // Applies the collab's governance outcome for TRUE, FALSE or DUPE votes, keyed by
                // the collab txid in toA.
                Db.useDSLContext(ctx -> {
                      Collab3Helper.apply_governship(ctx, transaction, txid_of_collab, reln, height);
                });
            }
        } else
        if ((type.byteValue() == 0) || (type.byteValue() == 7)) {                 
                 Db.useDSLContext(ctx -> {
                    // A return inside this lambda only leaves the lambda, so the APLEX increment
                    // at the end of the method still runs.
                    if (reln.longValue() == Consts.NID_ARBOR_PRUNE.longValue()) {
                        long txid_pruned = selfRelon.getToA();
                        RelonsRecord relonRec = DBHelper.lookupRelonByTXID(ctx, txid_pruned);
                        // A missing pruned relon is logged and skipped rather than treated as an
                        // error.
                        if (relonRec == null) {
                            //missing pruned relon is NOT an error, happens during full resync
                            NetworkParametersAnneBase.getInstance().AL1Log("pruning relon, relon already missing (resyncing?) "+txid_pruned);
                            return;
                        }
                        //get relon's type that we're about to delete
                        Long pruneReln = relonRec.getReln();
                        // For relons that affect neuron properties, INST and CLASS are left
                        // undeleted by returning early. NAME rolls the neuron's text back to its
                        // other active name.
                        Boolean bFIXIT = SpecialPropHandler.propAffector(pruneReln);
                        if (bFIXIT) {
                            if (pruneReln.equals(Consts.NID_INST)) {
                                return;
                            } else 
                            if (pruneReln.equals(Consts.NID_CLASS)) {
                                return;
                            } else
                            if ((pruneReln.equals(Consts.NID_NAME)) && (relonRec.getType().byteValue() == 1)) {
                              // Looks up the active name excluding the pruned txid; an empty
                              // result clears the neuron's text.
                              String rollbackName = DBHelper.getActiveName(ctx,from_nid, txid_pruned);
                              if (rollbackName == "") {
                                 NeuronHelper.updateNeuronTextGrace(ctx, from_nid, "", height);
                              } else {
                                 NeuronHelper.updateNeuronTextGrace(ctx, from_nid, rollbackName, height);
                              }
                           } else 
                           if (pruneReln.equals(Consts.NID_AKA)) {
                              // aka rollback is not handled
                           } 
                        }   //end property affector triggered         
                        // Deletes the pruned relon, which covers every case that did not return
                        // above.
                        DBHelper.deleteRelon(ctx, txid_pruned);
                        if (ANNE.getBlockchainProcessor().isLive()) 
                             logger.info("**valid arborprune completed**"+selfRelon.getQuickString());
                 } else if (reln.longValue() == Consts.NID_NECROSIS.longValue()) {
                     long nid_to_destroy = selfRelon.getToA();
                     if (ANNE.getBlockchainProcessor().isLive()) logger.info("(handleNecrosisFinal) {} dead nid: {}", txid, nid_to_destroy);
                     // Marks the target neuron dead at this height and deletes its collabs.
                     NeuronHelper.NECROSIS_NEURON(ctx, nid_to_destroy, txid, height);
                     Collab3Helper.deleteCollabs3(ctx, nid_to_destroy);
                 } else if ((reln.longValue() != Consts2.NID_NUMINER_RACETYPE_LIMITED.longValue()) && (reln.longValue() != Consts2.NID_NUMINER_RACETYPE_OPEN.longValue())) {
                    if (Consts.isANNE(transaction.getSenderId())) {
                          if (reln.longValue() == Consts.NID_ANNE_SYS_ANNOUNCE.longValue()) {
                              // A system announcement becomes a note for all users and is stored
                              // as the latest announcement.
                              LnotHelper.addNoteToAll(ctx, transaction.getId(), Consts.NID_ANNE_SYS_ANNOUNCE, Consts.NID_ANNE_SYS_ANNOUNCE, Consts.NID_ANNE, selfRelon.getToS());
                              NetworkParametersAnneBase.getInstance().getTheMother().lastANNESysAnnounce(selfRelon.getToS(), height, false);
                          } else
                          if (reln.longValue() == Consts.NID_ANNODE_BRICK_POINT.longValue()) {
                                LnotHelper.addNoteToAll(ctx, transaction.getId(), selfRelon.getToA(), Consts.NID_ANNODE_BRICK_POINT, Consts.NID_ANNE, "Brick point added.");
                                NetworkParametersAnneBase.getInstance().getTheMother().setRuntimeBrickPoint(selfRelon);
                          } else 
                          if (TheMother.valid_relns.contains(reln)) {
                               // Any reln listed in TheMother.valid_relns sets a runtime variable
                               // from the relon's text.
                               NetworkParametersAnneBase.getInstance().getTheMother().setRuntimeMotherVar(selfRelon, type, Consts.NID_ANNE, reln, selfRelon.getToS());
                          } else
                          if (reln.longValue() ==  Consts2.NID_ANNECOIN_PRICE.longValue()) {
                               // The price is parsed from the text; non-numeric text makes
                               // Double.parseDouble throw NumberFormatException out of this
                               // method.
                               TheMother.setLatestBroadcastPrice(Double.parseDouble(selfRelon.getToS()), height);
                          }
                          // Hanai finalization still happens only below the newcollab fix height,
                          // after whichever admin branch ran above.
                          if (!THEFIXER.isFix(height,THEFIXER.newcollab)) {
                              if (reln.longValue() == Consts.NID_HANAI_IN.longValue()) {
                                  HanaiHelper2.hanaiIn_at_GRACE(txid, selfRelon, admin_nid, height);
                              } else
                              if (reln.longValue() == Consts.NID_HANAI_IN_ALL.longValue()) {
                                  HanaiHelper2.hanaiIn_all_at_GRACE(txid, selfRelon, admin_nid, height, height);
                              } 
                          }
                    } 
                    else 
                    // one time hack for hanai in at grace
                    if (Consts.isANNE_hack(transaction.getSenderId()) && (height == 47056) && (reln.longValue() == Consts.NID_HANAI_IN.longValue())) {
                         // Applies only for a sender accepted by isANNE_hack at one fixed block
                         // height.
                         HanaiHelper2.hanaiIn_at_GRACE(txid, selfRelon, admin_nid, height);
                    }
                 } else {
                     // Race creation finishes by moving the initial funds, then publishes the race
                     // state when race sockets are on.
                     NuMinerRaceHelper.moveInitialFunds(transaction,selfRelon,transaction.getId(),height);
                     NeuronKeylessClass numinerRaceNeuron = new NeuronKeylessClass("",null,"",(byte) 7,transaction.getId(),reln); 
                     if (ANNE.getBlockchainProcessor().bWS_ONNUMINERRACE) {
                        try {
                             NuMinerRace theRace = new NuMinerRace(numinerRaceNeuron.getNidEmulated(), true);
                             JsonObject jo = (JsonObject) theRace.getJSON();
                             if (jo != null) {
                                   ANNE.getBlockchainProcessor().handle_websocketNuminerRaces(theRace.race_nid, jo);
                             }
                        } catch (Exception e) {
                          System.out.println("ignore socket error");
                        }
                    }
                }  // finish race level
            });
        }   //end grace phase

        Long toA = selfRelon.getToA();
        Db.useDSLContext(ctx -> {
            // Increments APLEX for every transaction of this type with its type, reln, target and
            // to_type, including those handled by the early returns in the lambda above.
            APLEXHelper.incrimentAPLEX(ctx, type, reln, toA, to_type);
        });
}

  public boolean mustProvideRecipient() {
    // Defers to hasRecipient, so it is always false.
    return hasRecipient();
  }

  @Override
  public boolean hasRecipient() {
    // Self relons name no recipient account; funds are moved by SteelYard at apply instead.
    return false;
  }
 
  @Override
  public boolean isIndirect() {
   // Reported as indirect to the transaction framework.
   return true;   
  }
  @Override
  public void parseAppendices(Transaction.Builder builder, int flags, byte version, ByteBuffer buffer) throws LegacyException.ValidationException {
  }


  @Override
  protected boolean applyAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
    // No balance is reserved or checked at the unconfirmed stage; it always reports success.
    return true;
  }

  @Override
  protected void undoAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
  }

  @Override
  public byte getType() {
    return ANNE_TYPE.getType();
  }

  @Override
  public byte getSubtype() {
    return SELF_RELON_SUBTYPE;
  }

  @Override
  public String getDescription() {
    return "ANNE SelfRelon TX";
  }

  @Override
  public TransactionType.Fee getBaselineFee(int height) {
    // Baseline fee of 100 with no per-unit component, at every height.
    return new TransactionType.Fee(100L, 0L);
  }

  @Override
  public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
    // Binary form; the attachment is bound to the shared INSTANCE.
    return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
  }

  @Override
  protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
    // JSON form, bound to the same INSTANCE.
    return new SelfRelonAttachment(attachmentData, INSTANCE);
  }

}  //end class
