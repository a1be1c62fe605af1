/*
 * Validates a boosties request for a neuron and builds a child relon transaction that moves the
 * attached amount into the boosties bucket. The to value must equal the amount. The neuron must
 * have no pending intra-block change in the mempool, must exist, must be unfrozen, must be owned
 * by ANNE and must be sponsored by the sender. Some failures come back as JSON error responses and
 * others are thrown as NotCurrentlyValidException, so callers see both forms.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.AddBoostiesTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.PayDataTools;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class AddBoosties extends CreateTransaction {

	private final ParameterService parameterService;

	public AddBoosties(ParameterService parameterService,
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
		long from_nid = Conversions.getNid(req, "from", true);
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
		
		
		// validate relons and amount
		Long toBoosties = Conversions.getSignedLong(to);
		// to must parse to a positive signed long. For example, to "5000" with amountNQT 5000
		// passes, while "0", "-3" or an unparsable value that gives null is thrown out.
		if (toBoosties == null || toBoosties <= 0) {
			throw new LegacyException.NotCurrentlyValidException("Boosites positive.");
		}
		long extraAnnies = amountNQT;
		// toBoosties is unboxed for this comparison, so the check is numeric: the stated boosties
		// and the paid amount must be the same number.
		if (toBoosties != extraAnnies) {
			throw new LegacyException.NotCurrentlyValidException(
					"Boosties  relon to must match the extra annies in the TX.");
		}
		
		// validate transaction type
		if (type != 7) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("Boosites must be in the sys msg dimension.");
		}
		
		// validate to_type should be NUMBER for now
		if (to_type != 4) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("Boosites must be to type NUMBER");
		}
		
		// validate reln should be BOOSTIES
		if (reln != Consts.NID_BOOSTIES.longValue()) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("Only Boosties relns can use the AddBoostiesTX type.");
		}
		
		// validate from has no pending intratblocksubmit annexxes or non-instant dupeneuron txs
		NarrRecord narr = DBHelperInternal
				.checkForINTRATBLOCKPENDING_any(from_nid);
		// A pending record found for the neuron returns EXIT_GOOD_BUT carrying that record and the
		// PendingANNEX message and code, rather than a plain error.
		if (narr != null) {
			AnneException ae = new AnneException.PendingANNEX(
					"A pending annex/boosties change is in the mempool and affects this neuron.");
			return AE_HTTP.EXIT_GOOD_BUT(narr, ae.getMessage(), ae.errorCode);
		}
		
		// validate the neuron is not frozen
		NeuronsRecord nr = DBHelper.getNeuron(Long.valueOf(from_nid));
		// The freeze test guards against null itself, so a missing neuron passes it and is caught
		// by the check that follows.
		if (nr != null && nr.getFreeze().byteValue() == 1) {
			throw new LegacyException.NotCurrentlyValidException("this neuron is still frozen");
		}
		
		if (nr == null) {
			throw new LegacyException.NotCurrentlyValidException("no neuron????? whaaaaaaat?");
		}
		
		// validate neuron audit (ANNE owned / self-sponsored)
		Long owner_audit = nr.getOwnedBy();
		// Ownership is compared by value against the ANNE nid, and sponsorship is compared against
		// the sender nid found at the start.
		if (owner_audit.longValue() != Consts.NID_ANNE.longValue()) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Boosties are only for ANNE-owned neurons.");
		}

		Long sponsor_audit = nr.getSponsoredBy();
		if (sponsor_audit.longValue() != senderNid) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Boosties are only for self-sponsored neurons.");
		}
				
		// SETUP THE RECIPIENTS
		Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
		
		// THE EXTRA ANNIES GO TO THE BOOSTIES BUCKET
		PayDataTools.addRecipient(recipients_manual, Consts.NID_BOOSTIES_BUCKET, extraAnnies);
		
		// A positive audit result replaces amountNQT, zero keeps it, and a negative one rejects
		// with both values. The only recipient line is the bucket with the original amount.
		Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
		if (adjustedAmountNQT > 0) {
			amountNQT = adjustedAmountNQT;
		} else if (adjustedAmountNQT < 0) {
			return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
		}

		// The attachment names the neuron from the request while the payment list names the
		// bucket, so the neuron itself receives nothing.
		ChildRelonAttachment attachment = new ChildRelonAttachment(
				from_nid,
				type,
				reln,
				to_type,
				to,
				0, // never any int_to_rejects in this case
				recipients_manual,
				ANNE.getBlockchain().getHeight(),
				AddBoostiesTx.INSTANCE);
		
		return createTransaction(req, account, null, amountNQT, attachment);

	} //processReq

}
