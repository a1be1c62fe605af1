/*
 * Turns an HTTP request into a signed child-relon transaction that links a FROM neuron to a target
 * through a reln, after a long chain of gatekeeping checks. The sender must not be redlisted and
 * must pass fee and balance checks. The FROM neuron must exist, must not be frozen and must be
 * owned by the sender, apart from three sponsored bypass cases. The request then passes
 * reln-specific rules and duplicate checks. A recipient paylist is built, may be replaced or
 * extended according to the reln and any annies above the child-relon baseline, and is audited
 * against amountNQT. The transaction type is then chosen and the transaction created; the
 * anjucator-invite case returns early with its own type.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.ASDFChildTriggerTx;
import anne.tx.tx.childrelons.AnjucatorInviteTx;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.utils.ANNEValidation;
import anne.utils.ASDF2;
import anne.utils.BountyQuickAudit;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.NEURONCACHE;
import anne.utils.NumestoneHelper;
import anne.utils.PayDataTools;
import anne.utils.TheMother;
import anne.utils.VoteCall;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.TransactionType;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.AccountService;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each request is handled on its own, and every rejection is returned as a JSON error element
 * rather than thrown. The only fields are the parameter service and the logger.
 */
public final class SendChildRelon extends CreateTransaction {

	private final ParameterService parameterService;
	Logger logger = LoggerFactory.getLogger(SendChildRelon.class);

	public SendChildRelon(final ParameterService parameterService, APITransactionManager apiTransactionManager) {
		// The listed names are the request parameters this endpoint declares to the base
		// transaction builder.
		super(new APITag[] { APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION }, apiTransactionManager, "from", "type",
				"reln", "to_type", "to", "amountNQT", "flathexint");
		this.parameterService = parameterService;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {

		Account account = parameterService.getSenderAccount(req);
		// A zero result from TheMother.getSender marks a sender that may not act, so nothing else
		// is parsed for it.
		long senderNid = TheMother.getSender(account);
		if (senderNid == 0L) {
			return AE_HTTP.REDLISTED(senderNid);
		}
		long from_nid = Conversions.getNid(req, "from", true);
		byte type = ParameterParser.getByte(req, "type", true);
		// reln stays boxed as a Long, so later comparisons against constants go through
		// longValue().
		Long reln = Conversions.getNid(req, "reln", true);
		byte to_type = ParameterParser.getByte(req, "to_type", true);
		String to = ParameterParser.getString(req, "to", true);
		// For to_type 1 the target string is read as a signed id and is refused only when it is
		// neither a cached neuron, nor a valid new account, nor an existing account.
		if (to_type == 1) {
			Long to_a = Conversions.getSignedLong(to);
			if (NEURONCACHE.getNeuron(to_a) == null
					&& ANNE.getBlockchainProcessor().isValidNewAcct(to) == false
					&& Account.getAccount(to_a) == null) {

				return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(
						"You cannot reference a neuron " + to_a + " that doesn't exist.");
			}
		}

		long amountNQT = ParameterParser.getAmountNQT(req);
		long have_funds = account.getBalanceNQT();
		long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
		// flathexint is optional; when it is absent, 0 goes into the attachment.
		Integer flathexint = Conversions.getInt(req, "flathexint", false);
		int flathexi = 0;
		if (flathexint != null) {
			flathexi = flathexint;
		}

		JsonElement invalid = ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid,
				Consts.ANNIES_SELF_RELON, to_type);
		if (invalid != null) {
			return invalid;
		}

		// Type 4 is refused before any database lookup.
		if (type == 4) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("TYPE_AWARENESS relons only valid as selfRelons");
		}

		NeuronsRecord nr = DBHelper.getNeuron(from_nid);

		if (nr == null) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(
					"From neuron " + from_nid + " doesn't exist.  It can't wire up connection.");
		}

		// A frozen FROM neuron can still emit NID_KEYLESS_PAY relons, and only those.
		if (nr != null && nr.getFreeze().byteValue() == (byte) 1
				&& reln.longValue() != Consts.NID_KEYLESS_PAY.longValue()) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("This neuron is frozen, no sendChildRelon relons permitted.");
		}

		// The first three branches let a sponsor act on a neuron owned by NID_ANNE without being
		// its owner. The first needs the neuron unfrozen with be NID_BOUNTY. The second and third
		// need reln NID_SELL_PRICE or NID_LOCK_NUME plus a keyless-sellable origin. The last
		// branch rejects a neuron with no owner, or one owned by someone other than the sender,
		// unless the sender passes isANNE and the owner is NID_ANNE.
		if (((nr.getFreeze().equals((byte) 0)) && nr.getOwnedBy() != null
				&& nr.getOwnedBy().equals(Consts.NID_ANNE) && nr.getBe() != null
				&& nr.getBe().equals(Consts.NID_BOUNTY)) && nr.getSponsoredBy() != null
				&& nr.getSponsoredBy().equals(senderNid)) {
			// then we'll bypass the owner check
			NetworkParametersAnneBase.getInstance().AL1Log("unfroze bounty sponosed by sender childrelon allow.");
		} else if (reln.longValue() == Consts2.NID_SELL_PRICE.longValue() && nr.getOwnedBy() != null
				&& nr.getOwnedBy().equals(Consts.NID_ANNE) && nr.getSponsoredBy() != null
				&& nr.getSponsoredBy().equals(senderNid) && Consts.isKeylessSellable(nr.getOrigin())) {
			// then we'll bypass the owner check
			NetworkParametersAnneBase.getInstance().numinerLog("keyless sellable allowed via childrelon bipass");
		} else if (reln.longValue() == Consts2.NID_LOCK_NUME.longValue() && nr.getOwnedBy() != null
				&& nr.getOwnedBy().equals(Consts.NID_ANNE) && nr.getSponsoredBy() != null
				&& nr.getSponsoredBy().equals(senderNid) && Consts.isKeylessSellable(nr.getOrigin())) {
			// then we'll bypass the owner check
			NetworkParametersAnneBase.getInstance()
					.numinerLog("nid lock nume of sellable allowed via childrelon bipass");
		} else if (nr.getOwnedBy() == null || (!nr.getOwnedBy().equals(senderNid)
				&& (!Consts.isANNE(senderNid) || !nr.getOwnedBy().equals(Consts.NID_ANNE)))) {
			return AE_HTTP.REROUTE_TO_COLLAB("Sender must be the documented owner of the FROM_NID in the relon");
		}
		if (!NetworkParametersAnneBase.getInstance().isPermitted(nr, type, reln)) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("blocked pattern");
		}

		JsonElement malformed = ANNEValidation.validateRelonConformityWFromAE(nr, account.id, from_nid, type, reln,
				to_type, to, (byte) 1, "SendChildRelon API");
		if (malformed != null) {
			return malformed;
		}

		// The duplicate check runs only for types 1, 2, 3 and 9; other types may repeat an
		// identical relon.
		if (type == 1 || type == 2 || type == 3 || type == 9) {

			Boolean isDupe = DBHelper.isDupeRelon(type, from_nid, reln, to_type, to);
			if (isDupe) {
				System.out.println("REJECTED DUPE CHILD RELON AT API");
				NetworkParametersAnneBase.getInstance()
						.AL1Log("REJECTED DUPE CHILD RELON AT API type:" + type + " from:" + from_nid + " reln:" + reln
								+ " to_type:" + to_type + " to:" + to);

				return AE_HTTP.DUPE_RELON_ERROR("this neuron already has this exact relon");

			}
		}

		if (Consts.NID_ANNDLE.equals(nr.getBe())) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Edit ANNDLEs via the AnndleEditTx only!");
		}

		if (reln.longValue() == Consts.NID_MERGE_NEURON.longValue()) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Merge neuron requests are not sent as childRelons.",
					AE_HTTP.WRONG_DIMENSION);
		}
		// ############################### accidental prevention
		// ##################################################//
		if (Consts.avoidBes(reln, type, to_type, to)) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("use the the proper make TX for this class.");
		}
		// ############################### verifications
		// ##################################################//

		if (reln.longValue() == Consts.NID_KEYLESS_PAY.longValue()) {
			// OK, special validation and stuff happening here.
			Long claimee_nid = Conversions.getSignedLong(to);
			// A non-null rez from the audit is an error message. The annies to pay are then
			// checked against the balance of the FROM neuron's own account, not the sender's.
			BountyQuickAudit rez2 = VoteCall.auditInstantVote(from_nid, senderNid, claimee_nid);
			if (rez2.rez != null) {
				return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(rez2.rez);
			}
			AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
			Account account2 = accountService.getOrAddAccount(from_nid);
			long have_funds2 = account2.getBalanceNQT();
			if (have_funds2 < rez2.annies) {
				return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(
						"Not enough funds(" + have_funds2 + ") for keyless pay of " + rez2.annies);
			}

		} else if (reln.longValue() == Consts.NID_ARBOR_PRUNE.longValue()) {
			// Prune targets are assessed only when to_type is 2; any non-empty error string
			// rejects the request.
			if (to_type == 2) {
				Long to_txid = Conversions.getSignedLong(to);
				String prune_error = HelperFuncts.assessChildPrune(to_txid, from_nid, senderNid);
				if (prune_error.length() > 0) {
					return AE_HTTP.ERROR_INCORRECT_REQUEST(prune_error, AE_HTTP.INVALID_PRUNEARBOR);
				}
			}
			// if we got here, we allow it.
		} else if (reln.longValue() == Consts.NID_NECROSIS.longValue()) {
			// NECROSIS - only the owner
			if (HelperFuncts.enforceOwnedBy(from_nid, senderNid, "SendChildRelon processRequest API") == false) {
				return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("This neuron is not owned by the sender.  They cannot NECROSIS it.");
			}
		} else if (reln.longValue() == Consts.NID_NAME.longValue()) {
			if (type != 1) {
				return AE_HTTP.ERROR_INCORRECT_REQUEST(
						"name relns should be in the TYPE_BE dimension", AE_HTTP.INCORRECT_PARAMETER);
			}
		}

		if (reln.longValue() == Consts.NID_HANAI_IN.longValue()) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Hanai in should be a selfRelon");
		}
		if (reln.longValue() == Consts.NID_HANAI_IN_REJECT.longValue()) {
			return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Hanai in reject should be a selfRelon");
		}

		// ############################### verifications
		// ##################################################//

		Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.buildChildRelonRecipients(senderNid,
				from_nid, type, reln, to_type, to, amountNQT);

		// For a type 7 sell-price change the default paylist is discarded and replaced by a single
		// payment of 400 to NID_NUMBER_MINING_FUND.
		if (reln.longValue() == Consts2.NID_SELL_PRICE.longValue() && type == 7) {
			String rez = SellerHelper.validateSellableChange(from_nid, senderNid);
			if (rez != null && rez.length() > 0) {
				return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(rez);
			}
			// include ANNIE recipient here
			recipients_manual = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 400L);

		} else if (reln.longValue() == Consts2.NID_LOCK_NUME.longValue()) {
			if (type != 0) {
				return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("lock num must be a TYPE_SYS relon.");
			}
			// For a lock relon the FROM neuron is the numestone and the target string is the nume
			// id. bFROZE_NUME_OK is passed as false so a frozen nume is not accepted.
			Long numestone_nid = from_nid;
			Long nume_nid = Conversions.getSignedLong(to);
			// shield this to make sure other code doesn't bypass the lock.
			Boolean bFROZE_NUME_OK = false;
			String rez = NumestoneHelper.validateLockNume(numestone_nid, nume_nid, senderNid, bFROZE_NUME_OK);
			if (rez != null && rez.length() > 0) {
				return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(rez);
			}

			// include ANNIE recipient here
			recipients_manual = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 400L);

		}

		// ##########################################################################################//

		// if the extra annies is not above the sub-relon baseline, use the
		// attachment normally.
		long extraAnnies = amountNQT - Consts.ANNIES_CHILD_RELON;
		// For example, an amountNQT equal to ANNIES_CHILD_RELON gives extraAnnies 0, and this
		// whole block is skipped.
		if (extraAnnies > 0) {
			// The anjucator invite audits the amount against the current paylist first. It then
			// rebuilds the list with one payment of ANNIES_ANJ_INVITE to the target and returns at
			// once, so it skips ASDF routing, the second paylist audit and the one-relon rule.
			if (type == 3 && reln.longValue() == Consts.NID_ANJUCATOR) {
				// #########################################################
				// extra annies to basic anjucator TO = ANJUCATOR INVITE

				Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
				// The audit can return three results. A positive result replaces amountNQT, a
				// negative one rejects the request, and zero leaves amountNQT unchanged.
				if (adjustedAmountNQT > 0L) {
					amountNQT = adjustedAmountNQT;
				} else if (adjustedAmountNQT < 0L) {
					return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
				}
				// build a new simplified paylist
				recipients_manual = new ArrayList<Map.Entry<String, Long>>();
				Long to_a = Conversions.getSignedLong(to);
				PayDataTools.addRecipient(recipients_manual, to_a, Consts.ANNIES_ANJ_INVITE);

				ChildRelonAttachment attachment = new ChildRelonAttachment(from_nid, type, reln.longValue(), to_type, to,
						flathexi, recipients_manual, ANNE.getBlockchain().getHeight(), AnjucatorInviteTx.INSTANCE);
				return createTransaction(req, account, null, amountNQT, attachment);
				// #########################################################
			} else if (reln.longValue() == Consts.NID_FREEZE.longValue()) {
				// no one is collecting that extra there. sorry.
			} else if (reln.longValue() == Consts.NID_ANNIES.longValue() && type == 3) {
				// yes, if you want to collect this, just add the amount to the
				// recipients
				PayDataTools.addRecipient(recipients_manual, from_nid, extraAnnies);
			} else {
				logger.warn("reln:" + reln + " unhandled extra annies '" + extraAnnies + "' in this TX");
			}

		}
		// ========================== ROUTE TO ASDF ================================

		Boolean bREROUTE = ASDF2.checkForASDFTriggerReroute_SOLO(from_nid, reln);
		TransactionType TTINSTANCE = null;
		if (bREROUTE) {
			logger.info("reroute to ASDF Trigger pattern");
			TTINSTANCE = ASDFChildTriggerTx.INSTANCE;
		} else {
			TTINSTANCE = ChildRelonTx.INSTANCE;
		}

		// ===================
		// ONLY SKIP PAYLIST AUDIT IF bCHEQUE
		boolean bCheque = reln.longValue() == Consts.NID_ANNIES.longValue() ? true : false;
		// NID_ANNIES relons skip the balance audit, so their amountNQT is never adjusted here.
		if (bCheque == false) {

			Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT, recipients_manual);
			if (adjustedAmountNQT > 0L) {
				amountNQT = adjustedAmountNQT;
				NetworkParametersAnneBase.getInstance().scatLog("adjusting annies amount down to " + amountNQT);
			} else if (adjustedAmountNQT < 0L) {
				return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT, adjustedAmountNQT);
			}
		}
		// ===================

		if (NetworkParametersAnneBase.getInstance().getTheMother().oneRelonRuleExistsAndFails(from_nid, reln)) {
			return AE_HTTP.DUPE_RELON_ERROR("There can only be one relon on this neuron with reln " + reln);
		}

		ChildRelonAttachment attachment = new ChildRelonAttachment(from_nid, type, reln.longValue(), to_type, to, flathexi,
				recipients_manual, ANNE.getBlockchain().getHeight(), TTINSTANCE);

		// The chain height at build time is stored in the attachment.
		return createTransaction(req, account, null, amountNQT, attachment);

	}

}
