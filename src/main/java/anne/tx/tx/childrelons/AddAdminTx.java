/*
 * Validates and applies a child relon that grants a target neuron rights over another neuron in
 * one dimension. Every validation is refused from the height at which THEFIXER reports the
 * newcollab fix. Otherwise the sender and the fee and balance are checked first. For a signed
 * transaction whose id is not yet stored, the code then checks that the target exists and that
 * TheGovenor approves the grant. It also audits the recipient list against a single payment of
 * ANNIES_SET_ADMIN_RIGHTS to the target. Finally it records a note with LnotHelper and inserts the
 * relon. Applying the transaction only moves its amount with SteelYard.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LnotHelper;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AddAdminTx extends ChildRelonTx {

  public static final AddAdminTx INSTANCE = new AddAdminTx();

  public static final byte ADD_ADMIN_SUBTYPE = 11;

  @Override
  public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {

      // validateAttachment here never calls setOuts, so the returned passthruOuts is whatever the
      // inherited state already holds.
      bDOINGCHASE = true;
      validateAttachment(transaction);
      return passthruOuts;
  }

  @Override
  public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {

    // The deprecation test uses ANNE.getHeight(), not any height taken from the transaction, so
    // the outcome depends on the height at the time of validation.
    int h = ANNE.getHeight();
    if (THEFIXER.isFix(h, THEFIXER.newcollab)) {
      throw new AnneException.ILLEGAL_ATTEMPT("AddAdmin is deprecated");
    }

      final ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();
      final long senderNid = TheMother.getSender(transaction);
      // A zero sender id is rejected before the account lookup.
      if (senderNid==0) {
        throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
      }
      
      Account senderAccount = Account.getAccount(senderNid);
      if (senderAccount==null) {
        throw new AnneException.UnknownNeuron("the sender "+Conversions.getUnsignedString(senderNid)+" is an unknown neuron");
      }
      final long have_funds = senderAccount.getBalanceNQT(); // NB no reward_recipient support HERE
      final long amountNQT = transaction.getAmountNQT();
      final long mining_fee_paid = transaction.getFeeNQT();
      final byte to_type = attachment.getToType();
      
      final long rights_reln_nid = attachment.getReln();  // what the target may do
      final long neuron_nid = attachment.getFrom();  // over what neuron
      final Byte type = attachment.getType();  // over what dimension
      final long new_admin_nid = attachment.getToA(); // the target
      
      
      // A minimum of zero means feeAndBalance applies no extra amount floor for this subtype.
      AnneException invalid = ANNEValidation.feeAndBalance(
              have_funds,
              amountNQT,
              mining_fee_paid,
              0,
              to_type
      );
      if (invalid!=null) {
          throw invalid;
      }

      // The target, rights, recipient and note steps run only for signed transactions.
      if (transaction.getSignature()!=null) {
        final Long txid = transaction.getId();
        // must verify TX id is unique
        if (DBHelper.txidExists(txid)) {
          return;
        }
        
            // check the target is a known neuron
          Account acct_new_admin = Account.getAccount(new_admin_nid);
          // The new admin must already exist as an account.
          if (acct_new_admin==null) {
            throw new AnneException.UnknownNeuron("the to_a (new admin) "+ new_admin_nid + " is an unknown neuron");
          }
          
        
        // check the sender may grant these rights
        String rights_error = TheGovenor.auditRightsGrant(
                senderNid,
                type,
                neuron_nid,
                rights_reln_nid,
                to_type,
                new_admin_nid
        );
        // An empty string from auditRightsGrant means the grant is allowed; any other text is the
        // reason for refusing it.
        if (rights_error.length()>0) {
          throw new AnneException.GenProtocolRuleBreak(rights_error);
        }
        
        
          // audit list1 against list2 {"recipients":[[nid,annies],[nid,annies]]}
        Collection<Map.Entry<String,Long>> recipients_manual_audit = new ArrayList<>();
        // The expected list holds one entry: the new admin receives ANNIES_SET_ADMIN_RIGHTS,
        // narrowed to int. The attachment's recipients must match it exactly.
        PayDataTools.addRecipient(recipients_manual_audit, new_admin_nid, Consts.ANNIES_SET_ADMIN_RIGHTS.intValue());

        // now the manual audit
        final Collection<List<Long>> relon_recipients = attachment.getRecipients();
        String bad = PayDataTools.auditRecipientsEqual(
                txid,
                recipients_manual_audit,
                relon_recipients
        );

        if (bad!=null) {
          throw new AnneException.WrongNeuronFeeRecipient(bad);
        }
        
        // The note is written during validation, before the relon is inserted. It links the
        // neuron, the rights reln, the new admin and the granting sender under this transaction
        // id.
        LnotHelper.addNote(
                txid,
                Long.valueOf(neuron_nid),
                Long.valueOf(rights_reln_nid),
                Long.valueOf(new_admin_nid),
                Long.valueOf(senderNid),
                "Admin rights"
        );          

        // This insert uses the two-argument overload, with no DSL context and no extra amount.
        DBHelper.insertChildRelonFromValidate(
                attachment,
                transaction
        );

      }
          
  }

  @Override
  protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    final ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();
    // Funds move at apply time; the records were written during validation.
    SteelYard.moveChildRelonFunds(attachment, transaction.getAmountNQT());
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
      return ADD_ADMIN_SUBTYPE;
  }

  @Override
  public String getDescription() {
    return "Add Admin TX";
  }

}
