/*
 * Creates an account's answer to an anjucator invite. Only the mining fee is checked against the
 * balance, because the amount and charge are both zero. The request must use to_type 2 and carry a
 * referenced full hash. The `to` value is the invite's txid, which is looked up in the collab
 * records. That record must carry the anjucator reln, be addressed to the replying account and
 * still be pending, and the response reln must pass TheGovenor's check. The resulting transaction
 * sends zero amount and no payout list.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.Collab2Record;
import anne.http.APITag;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnjInviteRespTx;
import anne.utils.ANNEValidation;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.TheGovenor;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class MakeAnjInviteResp extends CreateTransaction {

  private final ParameterService parameterService;

  public MakeAnjInviteResp(
      ParameterService parameterService, 
      APITransactionManager apiTransactionManager) {
    super(
        new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, 
        apiTransactionManager, 
        new String[] {"type", "reln", "to_type", "to"});
    this.parameterService = parameterService;
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
      Account account = parameterService.getSenderAccount(req);
      long senderNid  = TheMother.getSender(account);
      if (senderNid == 0L) {
          return AE_HTTP.REDLISTED(senderNid);
      }
      // The replier is the request's sender, and it is later compared with the account the stored
      // invite was addressed to.
      long inviteeReplierNid    = account.id;
      byte type     = ParameterParser.getByte(req, "type", true);
      long admin_action_reln     = Conversions.getNid(req, "reln", true);
      byte to_type  = ParameterParser.getByte(req, "to_type", true);
      String to     = ParameterParser.getString(req, "to", true);
      long have_funds = account.getBalanceNQT();
      long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);

      // Passing zero for both the amount and the charge leaves only the mining fee to be covered
      // by the balance.
      JsonElement invalid  = ANNEValidation.feeAndBalanceAE(have_funds, 0L, mining_fee_paid, 0L, to_type);
      if (invalid != null) { return invalid; }
      JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, admin_action_reln, to_type, to);
      if (malformed != null) { return malformed; }
      // to_type 2: anjucator
      if (to_type != 2) {
          return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_TO_TYPE, Byte.toString(to_type), "to type", "anj invite response");
      }
      String refhash = ParameterParser.getString(req, "referencedTransactionFullHash", true);
      // Both a null and an empty hash are refused, because a collab response must name the
      // transaction it answers.
      if (refhash == null || refhash.isEmpty()) {
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("must include refhash for collab responses");
      }
      // The `to` value is read as the invite's txid, and a txid with no collab record is rejected.
      Long txid = Conversions.getSignedLong(to);
      Collab2Record collabRec = CollabHelper.getCollabByTXID(txid);
      if (collabRec == null) {
          return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_TO, to, "to (no such txid exists)", "collab responses");
      }
      Long anj_invite_relon_reln_nid = collabRec.getReln();
      Long anj_invite_relon_to_a     = collabRec.getToA();
      
      // The stored invite must itself be an anjucator relon, which is separate from the check on
      // the response's own reln below.
      if (anj_invite_relon_reln_nid.longValue() != Consts.NID_ANJUCATOR.longValue()) {
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("invalid reln for " + "anj invite response.");
      }
      
      if (!TheGovenor.validAnjInviteResponseReln(admin_action_reln)) {
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("invalid reln for "
    		+ "anj invite response.");
      }
      
      // The stored Long is unboxed for this comparison, so the ids are compared by value, and only
      // the invited account may reply.
      if (anj_invite_relon_to_a != inviteeReplierNid) {
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("no access to reply to this.");
      }
      // Records in any collab state other than pending anj are rejected.
      if (collabRec.getCollabType() != CollabHelper.TYPE_PENDING_ANJ) {
          return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("invalid referenced anj invite relon");
      }
      // No recipient list is attached and the amount below is zero, so the transaction moves no
      // funds beyond the mining fee.
      SelfRelonAttachment relon = new SelfRelonAttachment(
          inviteeReplierNid, type, admin_action_reln, to_type,
          to, // "to" contains txid of the invite relon/txn!
          null, ANNE.getBlockchain().getHeight(), 
		  AnjInviteRespTx.INSTANCE
          );   
      return createTransaction(req, account, null, 0L, relon);
  }
}
