/*
 * Validates an edit to one class parameter of an ANNDLE or sub-ANNDLE neuron and builds a child
 * relon transaction for it. The feature gate is checked first, then the sender, fee and balance.
 * Next come the neuron's kind, keyless origin, ANNE ownership and sponsorship by the sender, and
 * finally whether reln is a known ANNDLE parameter. Recipients come from
 * PayDataTools.buildChildRelonRecipients instead of being listed by hand.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronAnndle;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.AnndleEditTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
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

public final class MakeAnndleEdit extends CreateTransaction {

	private final ParameterService parameterService;

	public MakeAnndleEdit(ParameterService parameterService,
			APITransactionManager apiTransactionManager) {
		
		super(new APITag[] { APITag.HYPERGRAPH,
				APITag.CREATE_TRANSACTION }, apiTransactionManager, "from", "type", "reln", "to_type", "to", "amountNQT");
		this.parameterService = parameterService;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req)
			throws LegacyException {
		
		// When ANNDLEs are not active, the request is refused before the sender account is even
		// resolved.
		if (NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive() != true) {
			return AE_HTTP.TXTYPE_NOT_ACTIVE("ANNDLEs");
		}
		
		
		Account account = parameterService.getSenderAccount(req);

		long senderNid = TheMother.getSender(account);
		if (senderNid == 0) {
			return AE_HTTP.REDLISTED(senderNid);
		}
		
		/*
		 * NEXT VALIDATE THE INPUTS
		 */
		long anndle_nid = Conversions.getNid(req, "from", true);
		byte type = ParameterParser.getByte(req, "type", true);
		long valid_anndle_param_nid = Conversions.getNid(req, "reln", true);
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
		
		// validate from is anndle or subanndle
		NeuronsRecord nr = DBHelper.getNeuron(Long.valueOf(anndle_nid));
		// && binds tighter than ||, so this rejects a missing neuron or one whose be is neither
		// ANNDLE nor sub-ANNDLE. nr is non-null for every check after this.
		if (nr == null || !Consts.NID_ANNDLE.equals(nr.getBe())
				&& !NeuronAnndle.NID_SUBANNDLE.equals(nr.getBe())) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("ANNDLE EDIT TXS are only for anndle/subanndle neurons!");
		}

		// keyless origin
		if (!Consts.isKeylessOrigin(nr.getOrigin())) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("ANNDLE must be a keyless neuron!");
		}
		
		// anne owned
		if (!Consts.NID_ANNE.equals(nr.getOwnedBy())) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("ANNDLE must be owned by ANNE");
		}

		// sponsored by signer
		Long sponsored_by = nr.getSponsoredBy();
		// A null sponsor fails just as a different sponsor does, and only the sender's own nid
		// passes.
		if (sponsored_by != null && sponsored_by.longValue() == senderNid) {
		// okay
		} else {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("ANNDLE must e sponsored by the user trying to edit it!");
		}

		// validate reln is a recognized class parameter of ANNDLEs
		if (DBHelper.hasParam(Consts.NID_ANNDLE,
				valid_anndle_param_nid)) {
			
		} else {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("This reln is not a known class param for ANNDLEs.");
		}
		
		// validate transaction type
		if (type != 3) {
			return AE_HTTP
					.ERROR_ILLEGAL_ATTEMPT("ANNDLE EDIT TXS are only TYPE_HAS relons");
		}
		
		// SETUP THE RECIPIENTS
		Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools
				.buildChildRelonRecipients(senderNid, anndle_nid, type,
						valid_anndle_param_nid, to_type, to, amountNQT);
		
		// The recipient list is built from every request field, and the audit compares amountNQT
		// with that list. A positive result replaces amountNQT, zero keeps it, and a negative one
		// rejects.
		Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,
				recipients_manual);
		if (adjustedAmountNQT > 0) {
			amountNQT = adjustedAmountNQT;
		} else if (adjustedAmountNQT < 0) {
			return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,
					adjustedAmountNQT);
		}

		// reln travels in the attachment as the nid of the parameter being edited.
		ChildRelonAttachment attachment = new ChildRelonAttachment(
				anndle_nid,
				type,
				valid_anndle_param_nid,
				to_type,
				to,
				0, // never any int_to_rejects in this case
				recipients_manual, ANNE.getBlockchain().getHeight(),
				AnndleEditTx.INSTANCE);
		
		return createTransaction(req, account, null, amountNQT, attachment);

	}
}
