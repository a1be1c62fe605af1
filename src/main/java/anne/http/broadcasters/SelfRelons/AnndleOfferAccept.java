/*
 * Builds the transaction by which an ANNDLE's current sponsor accepts an offer made on it. After
 * the activation, sender and field checks, the balance check is handed only the mining fee as a
 * cost. One Db.useDSLContext call then looks up the offer relation by the transaction id in 'to'
 * and vets the offer and the ANNDLE it targets. The same call checks that the sender sponsors the
 * ANNDLE and that no sponsorship change is pending. The lambda returns an error element or null,
 * and only on null is a zero-amount transaction with a SelfRelonAttachment created.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnndleOfferAcceptTx;
import anne.utils.ANNEValidation;
import anne.utils.AnndleHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accept an offer on an ANNDLE you sponsor.  The offer amount was already
 *   paid with the offer, so no funds are needed here.
 */
public final class AnndleOfferAccept extends CreateTransaction {

  /**
   * Resolves the sender account from the request.
   */
  private final ParameterService parameterService;

  Logger logger = LoggerFactory.getLogger(AnndleRenew.class);

  public AnndleOfferAccept(ParameterService parameterService, APITransactionManager apiTransactionManager) {
    // amountNQT is declared as a parameter, but processRequest never reads it and passes an amount
    // of zero.
    super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager, "amountNQT", "type", "reln", "to_type", "to");
    this.parameterService = parameterService;
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req)
          throws LegacyException {

    // Is the attempt validated?
    if (!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive())
      return AE_HTTP.TXTYPE_NOT_ACTIVE("ANNDLEs");

    Account account = parameterService.getSenderAccount(req);
    long senderNid = TheMother.getSender(account);

    if (senderNid == 0)
      return AE_HTTP.REDLISTED(senderNid);

    byte type = ParameterParser.getByte(req, "type", true);

    long reln = Conversions.getNid(req, "reln", true);
    if (reln != Consts.NID_ANNDLE_ACCEPT_OFFER)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("ANNDLE offer accept must be the reln");

    byte to_type = ParameterParser.getByte(req, "to_type", true);
    // Value 2 is the TO_TYPE_TXID kind, so 'to' holds the id of the offer transaction rather than
    // a neuron id.
    if (to_type != 2)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of anndle offer accept must be TO_TYPE_TXID");

    String to = ParameterParser.getString(req, "to", true);

    // If not validated for conformity, abort.
    JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln,
            to_type, to);
    if (malformed != null)
      return malformed;


    long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
    long have_funds = account.getBalanceNQT();

    // Only the mining fee is needed.
    long funds_needed = 0;

    // With both the amount and funds_needed at zero, the only cost handed to the check is the
    // mining fee.
    JsonElement invalid = ANNEValidation.feeAndBalanceAE(
            have_funds, 0L, mining_fee_paid, funds_needed, to_type);
    if (invalid != null)
      return invalid;


    Long txid_of_offer = Conversions.getSignedLong(to);

    // Every read below shares one DSL context; the lambda returns the first error it meets, or
    // null when all checks pass.
    JsonElement error = Db.useDSLContext((dslContext) -> {

      RelonsRecord offer_relon = DBHelper.getRelon(dslContext, txid_of_offer);
      // Offer relon referenced?
      String vetting = AnndleHelper.vetReferencedOfferIsOffer(offer_relon,
              txid_of_offer);
      // Both vetting helpers return a message on failure and null on success, and the message
      // becomes the error text.
      if (vetting != null)
        return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(vetting);


      // getFromNid returns an object, so equals compares it with the sender's id; a sender cannot
      // accept their own offer.
      if (offer_relon.getFromNid().equals(account.getId())) {
        return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("The referenced relon is from you! (lol)");
      }

      // The ANNDLE is found through the offer's getToA value and is vetted before any of its
      // fields are read.
      NeuronsRecord anndle_nr = DBHelper.getNeuron(dslContext, offer_relon.getToA());

      // Is the ANNDLE still valid?
      vetting = AnndleHelper.vetReferencedAnndleIsValid(anndle_nr);
      if (vetting != null)
        return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(vetting);

      // Only the current sponsor may accept.
      if (anndle_nr.getSponsoredBy() != account.id)
        return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You don't control this ANNDLE.");

      // The ANNDLE must not have a pending sponsorship change.
      Long anndle_nid = offer_relon.getToA();

      // This is the same pending-change check as the offer endpoint, but it runs on the shared
      // context; the accept is refused while a change is pending.
      Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING(dslContext, anndle_nid,
              "pending sponsorship chg");
      if (has_pending)
        return AE_HTTP.GENERAL_ERROR("A pending sponsorship change is in the mempool and affects this neuron.");

      return null;
    });

    if (error != null)
      return error;

    // The attachment names the offer transaction in 'to' and AnndleOfferAcceptTx as its type.
    SelfRelonAttachment relon = new SelfRelonAttachment(account.id,
            type, reln, to_type, to,
            null,
            // No recipients; this only records the acceptance.
            ANNE.getBlockchain().getHeight(),
            AnndleOfferAcceptTx.INSTANCE);

    // The amount is zero, so the sender pays only the fee given in the request.
    return createTransaction(req, account, null, 0L,
            relon);
  }

}
