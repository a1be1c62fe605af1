/*
 * Builds the transaction by which the sender of an offer withdraws it. After the field, conformity
 * and balance checks, it loads the offer relation named by the transaction id in 'to'. It confirms
 * that the sender made the offer and is not the sponsor, and pays the revoke fee to the ANNDLE's
 * sponsor. If a deal response for the ANNDLE is pending, it scans the response relations and
 * refuses when this offer was accepted or rejected, or when another offer was accepted. The amount
 * is audited against the fee recipient before a SelfRelonAttachment is sent through
 * createTransaction.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.AnndleOfferRevokeTx;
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
 * Revoke your own offer on an ANNDLE.  The revoke fee goes to the current
 *   sponsor.
 */
public final class AnndleOfferRevoke extends CreateTransaction {

  private final ParameterService parameterService;

  Logger logger = LoggerFactory.getLogger(AnndleRenew.class);

  public AnndleOfferRevoke(ParameterService parameterService, APITransactionManager apiTransactionManager) {
    // Unlike accept and reject, this endpoint reads amountNQT and, after the audit, uses it as the
    // transaction amount.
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

    // The amount pays the revoke fee to the sponsor and is audited against that single recipient
    // below.
    long amountNQT = ParameterParser.getAmountNQT(req);
    byte type = ParameterParser.getByte(req, "type", true);

    long reln = Conversions.getNid(req, "reln", true);
    if (reln != Consts.NID_ANNDLE_REVOKE_OFFER)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("anndle offer revoke must be the reln");

    byte to_type = ParameterParser.getByte(req, "to_type", true);
    // Target kind 2 means 'to' is the transaction id of the offer being revoked.
    if (to_type != 2)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("To type of anndle offer revoke must be TO_TYPE_TXID");

    String to = ParameterParser.getString(req, "to", true);
    logger.debug("(AnndleOfferRevoke) anndle nid " + to + " annies offer: " + amountNQT);

    // If not validated for conformity, abort.
    JsonElement malformed = ANNEValidation.validateRelonConformityAE(type, reln,
            to_type, to);
    if (malformed != null)
      return malformed;


    long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
    long have_funds = account.getBalanceNQT();

    // The offer's transaction id is parsed early because both the relation lookup and the
    // pending-response scan compare against it.
    Long txid_of_offer = Conversions.getSignedLong(to);

    // Check for adequate balance
    JsonElement invalid = ANNEValidation.feeAndBalanceAE(
            have_funds, amountNQT, mining_fee_paid, 0L, to_type);
    if (invalid != null)
      return invalid;

    RelonsRecord offer_relon = DBHelper.getRelon(txid_of_offer);
    // Offer relon referenced?
    String vetting = AnndleHelper.vetReferencedOfferIsOffer(offer_relon,
            txid_of_offer);
    if (vetting != null)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(vetting);

    // MUST BE FROM YOU
    if (!offer_relon.getFromNid().equals(account.getId())) {
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("The referenced relon is not from you");
    }

    // The ANNDLE itself
    Long anndle_nid = offer_relon.getToA();
    // The ANNDLE id comes from the offer's getToA and is reused for the pending check and the
    // response lookup.
    NeuronsRecord anndle_nr = DBHelper.getNeuron(anndle_nid);

    // Is the ANNDLE still valid?
    vetting = AnndleHelper.vetReferencedAnndleIsValid(anndle_nr);
    if (vetting != null)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(vetting);

    // The fee recipient below is the sponsor, so this check also stops the sender from paying the
    // fee to themselves.
    if (anndle_nr.getSponsoredBy() == account.id)
      return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("This is already your ANNDLE.");

    Collection<Map.Entry<String, Long>> recipients_manual =
            PayDataTools.empty();
    // There is a single recipient, the sponsor, so the list totals ANNIES_REVOKE_OFFER_FEE, and
    // that total is what the audit compares amountNQT with.
    PayDataTools.addRecipient(recipients_manual, anndle_nr.getSponsoredBy(),
            Consts.ANNIES_REVOKE_OFFER_FEE.intValue());

    // If a deal response for this ANNDLE is pending, the offer may already
    // have been answered and can no longer be revoked.
    Boolean has_pending = DBHelperInternal.checkForINTRATBLOCKPENDING_SOLO(anndle_nid,
            "deal response pending");
    // The pending flag only triggers the scan; when no response is pending, the revoke goes ahead.
    if (has_pending) {
      // Fetches relations for this ANNDLE filtered by AnndleHelper.valid_offer_responses; a null
      // result skips the scan.
      Collection<RelonsRecord> response_relons =
              DBHelper.getRelonsFromWiths2(anndle_nid,
        AnndleHelper.valid_offer_responses);

      if (response_relons != null) {

        // Either a reject was sent or some offer was accepted.
        Boolean bANOTHEROFFERACCEPTED = false;
        // An accept aimed at this offer returns at once, while an accept of another offer only
        // sets the flag and the loop continues. A later response naming this offer therefore still
        // gets its own message, and any non-accept response naming it is treated as a rejection.
        for (RelonsRecord narr : response_relons) {
          if (narr.getReln().equals(Consts.NID_ANNDLE_ACCEPT_OFFER)) {
            // This offer itself was accepted.
            if (narr.getToA().equals(txid_of_offer))
              return AE_HTTP.GENERAL_ERROR("Your offer was already accepted.  You cannot revoke it.");
            bANOTHEROFFERACCEPTED = true;
            continue;
          }

          if (narr.getToA().equals(txid_of_offer))
            return AE_HTTP.GENERAL_ERROR("Your offer was already rejected.  WHen the rejection is mined it will be refunded.");
        }

        // This point is reached only when no response named this offer; an accept of a different
        // offer still blocks the revoke.
        if (bANOTHEROFFERACCEPTED)
          return AE_HTTP.GENERAL_ERROR("Another offer was accepted.  Your off will auotmatically be refunded when the next block is mined.");
      }
    }

    // This is the same audit as the offer endpoint: a positive result replaces amountNQT, a
    // negative one is rejected, and zero keeps it.
    Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(
            amountNQT, recipients_manual);

    if (adjustedAmountNQT > 0) {
      // Send the audited amount instead of the requested one.
      amountNQT = adjustedAmountNQT;
    } else if (adjustedAmountNQT < 0) {
      return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
    }


    // The attachment carries the single fee recipient and names AnndleOfferRevokeTx as its type.
    SelfRelonAttachment relon = new SelfRelonAttachment(account.id,
            type, reln, to_type, to,
            recipients_manual,
            ANNE.getBlockchain().getHeight(),
            AnndleOfferRevokeTx.INSTANCE);

    // The audited amount is sent with no recipient account; the sponsor's fee travels in the
    // attachment.
    return createTransaction(req, account, null, amountNQT,
            relon);

  }

}
