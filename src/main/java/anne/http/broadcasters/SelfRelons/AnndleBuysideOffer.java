/*
 * Builds an offer transaction on an ANNDLE from an HTTP request and broadcasts it. processRequest
 * reads and checks the request fields, loads the ANNDLE's neuron record and checks the sender's
 * balance. It then splits the offered amount into a fixed pester fee for the current sponsor and a
 * remainder for the ANNDLE. After that it checks the ANNDLE's kind, owner and origin, and that no
 * sponsorship change is pending. The amount is audited against the recipient split, wrapped with
 * it in a SelfRelonAttachment, and passed to the inherited createTransaction; each failed check
 * returns an AE_HTTP error element and stops there.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnndleBuysideOfferTx;
import anne.utils.ANNEValidation;
import anne.utils.AnndleHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offer an ANNIE amount on an ANNDLE that is owned by ANNE.
 *
 * The pester fee goes to the current sponsor, the rest of the amount to the
 * ANNDLE itself.
 */
public final class AnndleBuysideOffer extends CreateTransaction {

  /**
   * Resolves the sender account from the request; it is set once in the constructor.
   */
  private final ParameterService parameterService;

  Logger logger = LoggerFactory.getLogger(AnndleRenew.class);

  public AnndleBuysideOffer(ParameterService parameterService,
                     APITransactionManager apiTransactionManager) {
    // Registers the endpoint under the HYPERGRAPH and CREATE_TRANSACTION tags and declares the
    // parameters it accepts: amountNQT, type, reln, to_type and to.
    super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION},
            apiTransactionManager, "amountNQT", "type", "reln", "to_type", "to");
    this.parameterService = parameterService;
  }

  /**
   * Checks run in a fixed order and the method returns at the first failure, so a transaction is
   * created only when every check passes.
   */
  @Override
  protected JsonElement processRequest(HttpServletRequest req)
          throws LegacyException {

    // Is the attempt validated?
    if (!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive())
      return AE_HTTP.TXTYPE_NOT_ACTIVE("ANNDLEs");

    Account account = parameterService.getSenderAccount(req);
    // The zero check below uses the sender id from TheMother, while later checks and the
    // attachment use the account id.
    long senderNid = TheMother.getSender(account);

    if (senderNid == 0)
      return AE_HTTP.REDLISTED(senderNid);

    // Data checks
    long amountNQT = ParameterParser.getAmountNQT(req);
    byte type = ParameterParser.getByte(req, "type", true);

    long reln = Conversions.getNid(req, "reln", true);
    // Each ANNDLE endpoint pins its own relation id, so the relation alone tells which action the
    // transaction performs.
    if (reln != Consts.NID_ANNDLE_OFFER)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("ANNDLE offer must be the reln");

    byte to_type = ParameterParser.getByte(req, "to_type", true);
    // Value 1 is the TO_TYPE_ANNE target kind named in the error, so 'to' holds the ANNDLE's
    // neuron id, which is parsed below.
    if (to_type != 1)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of anndle offer must be TO_TYPE_ANNE");

    String to = ParameterParser.getString(req, "to", true);
    logger.debug("(AnndleBuysideOffer) anndle nid " + to + " annies offer: " + amountNQT);

    // If not validated for conformity, abort.
    JsonElement malformed = ANNEValidation.validateRelonConformityAE(
            type, reln, to_type, to);
    if (malformed != null)
      return malformed;

    // feeNQT is required here and read separately, so the balance check can count the mining fee
    // on top of the offer.
    long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
    long have_funds = account.getBalanceNQT();

    // The 'to' string is turned into the signed long form that the database lookup uses as the
    // neuron id.
    Long anndle_nid = Conversions.getSignedLong(to);

    // Get the NR of the ANNDLE
    NeuronsRecord nr = DBHelper.getNeuron(anndle_nid);
    if (nr == null)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("THIS IS NOT AN ANNDLE");
    // The helper is built for this ANNDLE and supplies min_user_offer for the funds check.
    AnndleHelper AB = new AnndleHelper(anndle_nid);

    // Check for adequate balance: the minimum user offer plus the pester fee.
    long funds_needed = AB.min_user_offer + Consts.ANNIES_BUY_OFFER_PESTER_FEE.intValue();
    // funds_needed is the least the offer must carry: a min_user_offer of 500 plus a pester fee of
    // 100 gives 600. A non-null result from feeAndBalanceAE is an error to return.
    JsonElement invalid = ANNEValidation.feeAndBalanceAE(
            have_funds, amountNQT, mining_fee_paid, funds_needed, to_type);
    if (invalid != null)
      return invalid;

    // The split gives the sponsor the pester fee and the ANNDLE the rest, so an amountNQT of 1000
    // with a fee of 100 sends 900 to the ANNDLE. The list is built before the ownership checks but
    // is only used after they pass.
    Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.empty();
    PayDataTools.addRecipient(recipients_manual, nr.getSponsoredBy(),
            Consts.ANNIES_BUY_OFFER_PESTER_FEE.intValue());
    PayDataTools.addRecipient(recipients_manual, anndle_nid,
            amountNQT - Consts.ANNIES_BUY_OFFER_PESTER_FEE.intValue());

    // Is the ANNDLE even an ANNDLE?
    if (nr.getBe().longValue() != Consts.NID_ANNDLE.longValue())
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("THIS IS NOT AN ANNDLE");

    // Already yours?
    if (nr.getSponsoredBy() == account.id)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("THIS IS ALREADY YOUR ANNDLE.");

    // Does ANNE own it?
    if (nr.getOwnedBy().longValue() != Consts.NID_ANNE.longValue())
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("THIS ANNDLE IS NOT OWNED BY ANNE");

    // Only ANNDLEs with the node global origin are accepted.
    if (nr.getOrigin().byteValue() != 6)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Only Anndles with origin of node global are valid here.");

    // Block the offer while a sponsorship change for this ANNDLE is pending.
      Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(anndle_nid,
              "pending sponsorship chg");
    if (has_pending)
      return AE_HTTP.GENERAL_ERROR("A pending sponsorship change is in the mempool and affects this neuron.");

    // A positive audit result replaces amountNQT, a negative one is returned as an incorrect
    // payment, and zero keeps the amount as sent.
    Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(
            amountNQT, recipients_manual);

    if (adjustedAmountNQT > 0) {
      // Send the audited amount instead of the requested one.
      amountNQT = adjustedAmountNQT;
    } else if (adjustedAmountNQT < 0) {
      return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
    }


    // The attachment carries the sender, the relation fields, the recipient split and the current
    // chain height, and names AnndleBuysideOfferTx as its type.
    SelfRelonAttachment relon = new SelfRelonAttachment(account.id,
            type, reln, to_type, to,
            recipients_manual,
            ANNE.getBlockchain().getHeight(),
            AnndleBuysideOfferTx.INSTANCE);

    // No recipient account is passed; the payout split travels in the attachment.
    return createTransaction(req, account, null, amountNQT,
            relon);
  }

}
