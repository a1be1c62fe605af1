/*
 * Validates a request to take up an existing make-risk offer on a frozen ASDF and builds a child
 * relon transaction that pays the attached amount to the ASDF. The to parameter carries the
 * offer's transaction id as a signed long. After the ASDF is loaded, isValidToTake on the ASDF
 * decides whether that offer, reln and amount fit. Checks return on the first failure, and the
 * cheap request checks come before the database lookup.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.ASDFMakeYesNoRiskTx;
import anne.utils.ANNEValidation;
import anne.utils.ASDF2;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.PayDataTools;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class ASDFTakeYesNoRisk extends CreateTransaction {

	private final ParameterService parameterService;

	public ASDFTakeYesNoRisk(ParameterService parameterService,
			APITransactionManager apiTransactionManager) {
		
		super(new APITag[] { APITag.HYPERGRAPH,
				APITag.CREATE_TRANSACTION }, apiTransactionManager, "from", "type", "reln", "to_type", "to", "amountNQT");
		this.parameterService = parameterService;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req)
			throws LegacyException {
		Account account = parameterService.getSenderAccount(req);

		long senderNid = TheMother.getSender(account);
		if (senderNid == 0) {
			return AE_HTTP.REDLISTED(senderNid);
		}
		
		/*
		 * NEXT VALIDATE THE INPUTS
		 */
		long asdf_nid = Conversions.getNid(req, "from", true);
		byte type = ParameterParser.getByte(req, "type", true);
		long reln = Conversions.getNid(req, "reln", true);
		byte to_type = ParameterParser.getByte(req, "to_type", true);
		String to = ParameterParser.getString(req, "to", true);
		long amountNQT = ParameterParser.getAmountNQT(req);

		long have_funds = account.getBalanceNQT();
		long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);

		JsonElement invalid = ANNEValidation.feeAndBalanceAE(have_funds,
				amountNQT, mining_fee_paid,
				Consts.ANNIES_SELF_RELON.intValue(), to_type);
		if (invalid != null) {
			return invalid;
		}
		
		// validate reln is yes-take or no-take
		if (reln != Consts2.NID_ASDF_TAKE_YES.longValue()
				&& reln != Consts2.NID_ASDF_TAKE_NO.longValue()) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("reln must be ASDF TAKE YES or ASDF TAKE NO here..");

		}
		
		// validate to is the txid of a make risk offer
		Long txid_of_make_risk_offer = Conversions.getSignedLong(to);
		// Conversions.getSignedLong gives null when to is not a usable id, and that is rejected
		// here before any database work.
		if (txid_of_make_risk_offer == null) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("must be a valid txid of make risk");
		}
		
		// validate transaction amount
		long extraAnnies = amountNQT;
		// The whole amount is held to the take minimum, which is a separate constant from the make
		// minimum.
		if (extraAnnies < Consts.annies_min_asdf_risk_take) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Minimum annecoin must be 1k");
		}

		// validate transaction type
		if (type != 7) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("ASDF MAKE YES/NO risk must be in the sys msg dimension.");
		}
		
		// validate to_type is TXID
		if (to_type != 2) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("ASDF MAKE YES/NO risk must be to type TXID");
		}

		ASDF2 asdf = new ASDF2(asdf_nid);

		// Order inside the context matters: the ASDF is loaded first, then validity, then frozen
		// state, then the take checks are tested. The first non-null reason string is returned and
		// appended to the error below.
		String rez = Db.useDSLContext(ctx -> {
			asdf.loadASDF2Details(ctx);

			if (!asdf.bVALID) {
				NetworkParametersAnneBase
						.getInstance()
						.AL1Log("asdf " + asdf_nid + " is not valid for reason:"
								+ asdf.invalid_reason);
				return "invalid";
			}

			if (!asdf.bFROZEN) {
				NetworkParametersAnneBase
						.getInstance()
						.AL1Log("asdf " + asdf_nid
								+ " must be frozen to make yes/no risk.");
				return "not_frozen";
			}
			
			// isValidToTake gets the offer id, the reln and the unaudited amountNQT, and a
			// non-null result is its reason for refusing.
			String takeattempt_msg = asdf.isValidToTake(txid_of_make_risk_offer,
					reln, amountNQT);
			
			if (takeattempt_msg != null) {
				return takeattempt_msg;
			}

			return null;
		});

		if (rez != null) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(
					"(ASDFTakeYesNoRisk) invalid ASDF "+asdf_nid+". " + rez);
		}
		
		
		// SETUP THE RECIPIENTS
		Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();

		// THE EXTRA ANNIES GO TO THE ASDF
		PayDataTools.addRecipient(recipients_manual, asdf_nid, extraAnnies);
		
		// Here the audited value replaces extraAnnies, which is the amount passed to
		// createTransaction, while amountNQT stays as the request value. Zero keeps extraAnnies,
		// and a negative result rejects the request.
		Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,
				recipients_manual);
		if (adjustedAmountNQT > 0) {
			extraAnnies = adjustedAmountNQT;
		} else if (adjustedAmountNQT < 0) {
			return AE_HTTP.ERROR_INCORRECT_PAYMENT(extraAnnies,
					adjustedAmountNQT);
		}

		// The recorded to string is the raw offer id text from the request.
		ChildRelonAttachment attachment = new ChildRelonAttachment(
				asdf_nid,
				type,
				reln,
				to_type,
				to,
				0, // never any int_to_rejects in this case
				recipients_manual, ANNE.getBlockchain().getHeight(),
				ASDFMakeYesNoRiskTx.INSTANCE);
		
		return createTransaction(req, account, null, extraAnnies, attachment);

	} 
}
