/*
 * Builds a self-relon transaction from an HTTP request and charges the self-relon fee. After the
 * sender, fee, balance and shape checks, an awareness relon (type 4) is accepted only from an
 * account whose class descends from the identity class. The recipients come from
 * setRelonRecipients in "self" mode. Any amount above the charge goes to the target when to_type
 * is 1, and the audited amount is used to create a transaction with a SelfRelonAttachment bound to
 * SelfRelonTx.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.http.APITag;
import anne.neurons.BEMCHASE;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.PayDataTools;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class DelegateVote extends CreateTransaction {

  private final ParameterService parameterService;

  public DelegateVote(
      ParameterService parameterService,
      APITransactionManager apiTransactionManager) {
    super(
        new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION},
        apiTransactionManager,
        new String[] {"type", "reln", "to_type", "to", "amountNQT"});
    this.parameterService = parameterService;
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
	  
      Account account = parameterService.getSenderAccount(req);
      long senderNid  = TheMother.getSender(account);
      // A zero sender id is rejected with the redlisted response before any parameter is parsed.
      if (senderNid == 0L) {
          return AE_HTTP.REDLISTED(senderNid);
      }
      long amountNQT          = ParameterParser.getAmountNQT(req);
      byte type     = ParameterParser.getByte(req, "type", true);
      long reln     = Conversions.getNid(req, "reln", true);
      byte to_type  = ParameterParser.getByte(req, "to_type", true);
      String to     = ParameterParser.getString(req, "to", true);
      long have_funds = account.getBalanceNQT();
      // THIS IS MINING FEE NOT IN ANNIES
      long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
      // The fee and balance check uses the self-relon charge, so the requested amount must cover
      // at least that charge plus the mining fee.
      JsonElement invalid  = ANNEValidation.feeAndBalanceAE(
          have_funds, amountNQT, mining_fee_paid, 
          Consts.ANNIES_SELF_RELON.intValue(), to_type);
      if (invalid != null) { return invalid; }
      JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
      if (malformed != null) { return malformed; }
      // type 4: awareness relons
      if (type == 4) {
    	  boolean identity = BEMCHASE.isChildOfClass(account.id, Consts.NID_IDENTITY);
	      if (!identity) {
	          return AE_HTTP.ERROR_INCORRECT_REQUEST(
	              "Awareness relons can **ONLY** come from identities.  "
	              + "If you are an identity please submit the identity "
	              + "relon so ANNE knows!", AE_HTTP.INCORRECT_PARAMETER);
	      }
      }
      
      // The payouts are derived from the relon fields themselves. extraAnnies works as in a vote
      // call: an amount of 1200 against a charge of 1000 leaves 200.
      Collection<Map.Entry<String, Long>> recipients_manual 
    	  = PayDataTools.setRelonRecipients(senderNid, type, reln, to_type, to, "self");          long extraAnnies = (amountNQT - Consts.ANNIES_SELF_RELON.intValue());
      
      // to_type 1: TO_TYPE_ANNE
      if (extraAnnies > 0 && to_type == 1) {
          Long to_nid = Conversions.getSignedLong(to);
          PayDataTools.addRecipient(recipients_manual, to_nid, extraAnnies);
      }
      // A positive audit result becomes the transaction amount, a negative one is returned as a
      // payment error, and zero leaves the amount unchanged.
      Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(
          amountNQT, recipients_manual);
      if (adjustedAmountNQT > 0L) {
          amountNQT = adjustedAmountNQT;
      } else if (adjustedAmountNQT < 0L) {
          return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
      }

	  // The attachment carries the sender, the relon fields, the payouts and the current height,
	  // and SelfRelonTx selects the transaction type.
	  SelfRelonAttachment relon = new SelfRelonAttachment(
          account.id, type, reln, to_type, to,
          recipients_manual, ANNE.getBlockchain().getHeight(), 
		  SelfRelonTx.INSTANCE
          );
      return createTransaction(req, account, null, amountNQT, relon);

  }

}
