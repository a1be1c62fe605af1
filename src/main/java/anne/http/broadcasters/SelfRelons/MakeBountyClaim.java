/*
 * Creates a bounty-claim transaction from an HTTP request. It rejects the request unless the node
 * reports bounties as active, then checks the sender, requires the bounty-claim reln and to_type
 * 1, and checks the fee, balance and relon shape. The amount must reach the claim charge.
 * BountyHelper then validates the claim for the sender and the bounty id in `to`. The charge is
 * paid to this node's account, the amount is audited, and a SelfRelonAttachment bound to
 * BountyClaimTx is submitted.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.BountyClaimTx;
import anne.utils.ANNEValidation;
import anne.utils.BountyHelper;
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
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class MakeBountyClaim extends CreateTransaction {

  private final ParameterService parameterService;

  public MakeBountyClaim(
      ParameterService parameterService,
      APITransactionManager apiTransactionManager) {
    super(
        new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION},
        apiTransactionManager,
        new String[] {"amountNQT", "type", "reln", "to_type", "to"});
    this.parameterService = parameterService;
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
	  // This gate runs before the sender is resolved, so while bounties are inactive every request
	  // is refused whatever its parameters.
	  if (!NetworkParametersAnneBase.getInstance().getTheMother().isBOUNTYactive()) {
		  return AE_HTTP.TXTYPE_NOT_ACTIVE("BOUNTIES");
	  }
      Account account = parameterService.getSenderAccount(req);
      long senderNid  = TheMother.getSender(account);
      if (senderNid == 0L) {
          return AE_HTTP.REDLISTED(senderNid);
      }
      long amountNQT          = ParameterParser.getAmountNQT(req);
      byte type     = ParameterParser.getByte(req, "type", true);
      long reln     = Conversions.getNid(req, "reln", true);
      // The reln is checked right after parsing, before the remaining parameters are read.
      if (reln != Consts.NID_BOUNTY_CLAIM.longValue()) {
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Claim Bounty must be the reln");
      }
      byte to_type  = ParameterParser.getByte(req, "to_type", true);
      // to_type 1: TO_TYPE_ANNE
      if (to_type != 1) {
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of Claim Bounty must be TO_TYPE_ANNE");
      }
      String to     = ParameterParser.getString(req, "to", true);
      long have_funds = account.getBalanceNQT();
      // THIS IS MINING FEE NOT IN ANNIES
      long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
      // The fee and balance check uses the claim charge as the minimum that the amount must carry.
      JsonElement invalid  = ANNEValidation.feeAndBalanceAE(
          have_funds, amountNQT, mining_fee_paid, 
          Consts.ANNIES_CLAIM_BOUNTY.intValue(), to_type);
      if (invalid != null) { return invalid; }
      JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln, to_type, to);
      if (malformed != null) { return malformed; }
      // This node's own account receives the claim charge.
      Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();
      long node_fee = Consts.ANNIES_CLAIM_BOUNTY.intValue();
      // For example, with a charge of 1000, an amount of 900 is refused here. An amount of 1200
      // passes, and the audit below settles it, since only the charge is listed as a payout.
      if (amountNQT < node_fee) {
          return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("wrong amount.  Expected " 
              + node_fee + " but got " + amountNQT);
      }
      Long bounty_nid = Conversions.getSignedLong(to);
      String annode_uri = NetworkParametersAnneBase.getInstance().getNodeURI();
      // No reference transaction id is given to the validator.
      Long txid_ref = null;
      // Validation runs before any payout is built, so a refused claim creates no transaction.
      HashMap<Long, String> ret = BountyHelper.validateBountyClaimAndOpenACHAT(
    	  account.id, bounty_nid, annode_uri, txid_ref);
      // key 0 holds the failure status
      if (ret.containsKey(0L)) {
    	  String status = ret.get(0L);
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(status);
      }
      // There is a single payout: the claim charge to the node account.
      Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.payAcct(node_nid, node_fee);      
      Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(
          amountNQT, recipients_manual);
      // A positive audit result replaces the amount, a negative one is returned as a payment
      // error, and zero keeps the amount requested.
      if (adjustedAmountNQT > 0L) {
          amountNQT = adjustedAmountNQT;
      } else if (adjustedAmountNQT < 0L) {
          return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
      }

      // The attachment records the claimant, the relon fields, the payout and the current height,
      // and BountyClaimTx selects the transaction type.
      SelfRelonAttachment relon = new SelfRelonAttachment(
          account.id, type, reln, to_type, to,
          recipients_manual,
          ANNE.getBlockchain().getHeight(), 
		  BountyClaimTx.INSTANCE
          );
      JsonElement response = createTransaction(req, account, null, amountNQT, relon);
      return response;
  }

}
