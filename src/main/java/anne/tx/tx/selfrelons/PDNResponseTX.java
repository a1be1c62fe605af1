/*
 * Validates PDN answer transactions, a child-relon transaction subtype, and records them as child
 * relons while validating rather than when applying. Validation runs in this order: PDN feature
 * active, attachment type, known sender, fee and balance, answer relation and relon conformity.
 * Only signed transactions whose id is not yet stored then get two more checks, an encrypted
 * to-type and a referenced transaction hash, before the relon is inserted. The chase entry point
 * reuses the same validation and returns the inherited passthruOuts collection.
 */
package anne.tx.tx.selfrelons;

import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.PDN;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.utils.ANNEValidation;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

public class PDNResponseTX extends ChildRelonTx { 

  public static final TransactionType INSTANCE = new PDNResponseTX();
  
  public static final byte PDN_RESP_SUBTYPE = 8;
  public PDNResponseTX() { }

  @Override
  public byte getSubtype() { return PDN_RESP_SUBTYPE; }

  @Override
  public String getDescription() {
    return "PDN response";
  }

  @Override
  public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {    
    // Sets the inherited chase flag before the shared validation runs, then hands back whatever
    // that run left in passthruOuts.
    bDOINGCHASE = true;
    this.validateAttachment(transaction);
    return this.passthruOuts;
  }

  @Override
  public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {

    if (!NetworkParametersAnneBase.getInstance().getTheMother().isPDNSactive()) {
      throw new AnneException.TXTYPE_NOT_ACTIVE("PDNs");
    }
    
    if (!(transaction.getAttachment() instanceof ChildRelonAttachment)) {
      throw new LegacyException.NotCurrentlyValidException("Invalid Relon attachment");
    }

    ChildRelonAttachment pdnRespRelon = (ChildRelonAttachment) transaction.getAttachment();


    // A sender id of 0 is treated as redlisted and rejected before the account lookup.
    long annode_nid = TheMother.getSender(transaction);
    if (annode_nid == 0)
      throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(annode_nid));
    Account annodeAcct = Account.getAccount(annode_nid);
    if (annodeAcct == null)
      throw new AnneException.UnknownNeuron("sender " + annode_nid + " is an unknown neuron");

    long have_funds = annodeAcct.getBalanceNQT();
    long mining_fee_paid = transaction.getFeeNQT();
    byte to_type = pdnRespRelon.getToType();
    // The amount passed is 0, so this checks only that the balance covers the mining fee for the
    // given to-type.
    AnneException invalid = ANNEValidation.feeAndBalance(have_funds, 0L, mining_fee_paid, 0, to_type);
    if (invalid != null)
      throw invalid;

    byte type = pdnRespRelon.getType();
    long must_be_answer_nid = pdnRespRelon.getReln();
    String to = pdnRespRelon.getTo();
    // The relation must be exactly PDN.PDN_ANSWER; any other relation is rejected before the
    // conformity check.
    if (must_be_answer_nid != PDN.PDN_ANSWER.longValue())
      throw new LegacyException.NotCurrentlyValidException("only pdn answer valid in this TX type");
    
    invalid = ANNEValidation.validateRelonConformity(type, must_be_answer_nid, to_type, to);
    if (invalid != null)
      throw invalid;
    

    // only signed transactions get the remaining checks and are recorded
    if ( transaction.getSignature() != null )
    {

      Long thistxid = transaction.getId();
      // Returning here keeps a transaction that is validated again from being inserted twice.
      if ( DBHelper.txidExists(thistxid) )
        return; // already recorded

      // To-types 0 through 30 are rejected, so only 31 and above are accepted for answers.
      if (to_type < 31)
        throw new AnneException.GenProtocolRuleBreak("only encrypted types valid in PDN answers.");
      String refhash = transaction.getReferencedTransactionFullHash();
      if ( refhash == null || refhash.isEmpty())
        throw new AnneException.GenProtocolRuleBreak("must reference the tx hash this is dependent upon");
      
      // The insert happens inside validation, which is why the stored-id check above must come
      // first.
      Db.useDSLContext(ctx -> {
        DBHelper.insertChildRelonFromValidate(ctx, pdnRespRelon, transaction);
      });
    }
    
  }
  
  /**
   * Intentionally empty, because the relon is already stored during validation.
   */
  @Override
  protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    
  }

  @Override
  public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
      return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
  }
  
  @Override
  protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
      return new SelfRelonAttachment(attachmentData, INSTANCE);
  }
  
}
