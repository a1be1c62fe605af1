/*
 * Validates, records and applies a child relon that places a yes/no risk against an ASDF.
 * Stateless checks always run on the sender, reln, rate, amount, dimension, to-type, fee and
 * balance. A database phase follows only for a signed transaction whose id is not yet stored. That
 * phase loads the ASDF, which must be valid and frozen, audits the recipient list and inserts the
 * relon. When entered through validateAttachmentChase, the insert step also collects the ASDF's
 * outs through setOuts before passthruOuts is returned. Applying the transaction only moves its
 * amount with SteelYard.
 */
package anne.tx.tx.childrelons;

import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.ASDF2;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ASDFMakeYesNoRiskTx extends ChildRelonTx {

  public static final ASDFMakeYesNoRiskTx INSTANCE = new ASDFMakeYesNoRiskTx();

  public static final byte ASDF_MAKE_YES_NO_RISK_SUBTYPE = 18;

  @Override
  public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
    // Sets the shared flag that the insert step reads to decide whether to gather outs for the
    // chase.
    bDOINGCHASE = true;
    validateAttachment(transaction);
    return passthruOuts;
  }

  @Override
  public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
    final ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();
    final long senderNid = TheMother.getSender(transaction);
    // A zero sender id is rejected before any account lookup.
    if (senderNid==0) {
      throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
    }
    
    Account senderAccount = Account.getAccount(senderNid);
    if (senderAccount==null) {
      throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");
    }
    
    final long have_funds = senderAccount.getBalanceNQT(); // NB no reward_recipient support HERE
    final long amountNQT = transaction.getAmountNQT();
    final long mining_fee_paid = transaction.getFeeNQT();
    final byte type = childRelon.getType();
    final byte to_type = childRelon.getToType();
    
    final long reln = childRelon.getReln();
    final long asdf_nid = childRelon.getFrom();
    final String to = childRelon.getTo();
    // Only the two MAKE relns pass, and either one selects the side of the risk.
    if (reln!=Consts2.NID_ASDF_MAKE_YES && reln!=Consts2.NID_ASDF_MAKE_NO) {
      throw new AnneException.GenProtocolRuleBreak("reln must be ASDF MAKE YES or ASDF MAKE NO here..");
    }
    Integer to_1_rate;
    try {
      // The to field carries the rate as decimal text. Non-numeric text, and text outside int
      // range, both fail here.
      to_1_rate = Integer.parseInt(to);
    } catch (NumberFormatException e) {
      throw new AnneException.GenProtocolRuleBreak("Rate must be a number.");
    }
    // The accepted range is 102 to 100000 inclusive. For example, "101" is rejected, "102" passes,
    // "100000" passes and "100001" is rejected.
    if (to_1_rate<=101 || to_1_rate>100000) {
      throw new AnneException.GenProtocolRuleBreak("Rate must be >=1 and < 100,000.");
    }
    // The whole transaction amount is the stake, so it must reach
    // Consts.annies_min_asdf_risk_make.
    final long extraAnnies = amountNQT;
    if (extraAnnies<Consts.annies_min_asdf_risk_make) {
      throw new AnneException.GenProtocolRuleBreak("Minimum annecoin must be 10k");
    }
    // 7 is the sys msg dimension
    if (type!=7) {
      throw new AnneException.GenProtocolRuleBreak("ASDF MAKE YES/NO risk must be in the sys msg dimension.");
    } 
    // 4 is the NUMBER to type
    if (to_type!=4) {
      throw new AnneException.GenProtocolRuleBreak("ASDF MAKE YES/NO risk must be to type NUMBER");
    }

    
    // feeAndBalance receives the same minimum together with the balance, amount and fee. A
    // non-null result is the exception to throw.
    AnneException invalid = ANNEValidation.feeAndBalance(
            have_funds,
            amountNQT,
            mining_fee_paid,
            Consts.annies_min_asdf_risk_make,
            to_type);
      if (invalid!=null) {
          throw invalid;
      }

    // An unsigned transaction stops after the stateless checks; the database phase needs a
    // signature.
    if (transaction.getSignature()!=null) {
      final Long txid = transaction.getId();
      // must verify TX id is unique
      if (DBHelper.txidExists(txid)) {
        return;
      }
      
      // read the ASDF details into ASDF2 and verify them
      final ASDF2 asdf = new ASDF2(asdf_nid);
      // The lambda returns a short reason or null. Validity is tested before frozen state, so an
      // ASDF that is both invalid and unfrozen reports "invalid".
      String rez = Db.useDSLContext(ctx-> {
            asdf.loadASDF2Details(ctx);
        if (!asdf.bVALID) {
          NetworkParametersAnneBase.getInstance().AL1Log("asdf " + asdf_nid + " is not valid for reason:" + asdf.invalid_reason);
          return "invalid";
        }
        if (!asdf.bFROZEN) {
          NetworkParametersAnneBase.getInstance().AL1Log("asdf " + asdf_nid + " must be frozen to make yes/no risk.");
          return "not_frozen";
        }
        return null;//Ok
      });
      if (rez!=null) {
        throw new LegacyException.NotCurrentlyValidException("(ASDFTakeYesNoRisk) invalid ASDF " + asdf_nid+". "+rez);
      }
      
        // audit list1 against list2 {"recipients":[[nid,annies],[nid,annies]]}
      Collection<Map.Entry<String,Long>> recipients_manual_audit = new ArrayList<>();
      // Add the main
      PayDataTools.addRecipient(recipients_manual_audit, asdf_nid, extraAnnies);
      // now the manual audit
      final Collection<List<Long>> relon_recipients = childRelon.getRecipients();
      
      // The attachment's recipients must equal a single entry that pays the ASDF nid the full
      // amount. For an amount A, the expected list is [[asdf_nid, A]]; any other list yields a
      // non-null mismatch text.
      String bad = PayDataTools.auditRecipientsEqual(
              txid,
              recipients_manual_audit,
              relon_recipients
      );
      if (bad!=null) {
        throw new AnneException.WrongNeuronFeeRecipient(bad);
      }
      
      // everything is good -> insert the child relon
        Db.useDSLContext(ctx -> {
          NetworkParametersAnneBase.getInstance().AL1Log("inserting make yes/no ASDF risk:" + transaction.getId());
          // The sender is set as sponsor on the attachment before the insert, so the stored relon
          // carries it.
          childRelon.sethttponly_relonSponsor(senderNid);
          // The relon is stored during validation, with the whole amount as its extra annies.
          DBHelper.insertChildRelonFromValidate(
                  ctx,
                  childRelon,
                  transaction,
                  extraAnnies
          );
          
          // Outs are gathered only on the chase path, and setOuts stores them in inherited state.
          if (bDOINGCHASE) {
            // collect the outs of this ASDF for the chase
            Collection<NarrRecord> outs = DBHelper.getBoostiesReturnOut(asdf_nid);
            setOuts(outs);
          }
        });
    }
  }

  @Override
  protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    final ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();
    // Funds move here at apply time; the database record was written during validation.
    SteelYard.moveChildRelonFunds(childRelon, transaction.getAmountNQT());

    final long senderNid = TheMother.getSender(transaction);
    final long extraAnnies = transaction.getAmountNQT();
    final long asdf_nid = childRelon.getFrom();
    
  }

  @Override
  public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
    return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
  }

  @Override
  protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
    return new ChildRelonAttachment(attachmentData, INSTANCE);
  }

  @Override
  public boolean mustProvideRecipient() {
    // Whether a recipient is required follows the inherited hasRecipient.
    return hasRecipient();
  }

  @Override
  public byte getSubtype() {
    return ASDF_MAKE_YES_NO_RISK_SUBTYPE;
  }

  @Override
  public String getDescription() {
    return "ASDF make yes/no risk";
  }

}
