/*
 * Sells an answer to a question put to a PDN neuron, then sends the encrypted answer back on
 * chain. The request's target is first decrypted with a key derived from the sender's shared
 * secret, except for a reveal-all query. A PDN object is loaded, validated and priced, and a
 * RevealPDNTx child relon pays the node fee and the PDN owner's fee. The created transaction's
 * JSON is passed to the PDN object to produce the answer. A second PDNResponseTX transaction
 * referencing the first one's full hash then carries the encrypted answer. Notes for both parties
 * and the owner's annies-in tally are written once that second send returns an id.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.crypto.Crypto;
import anne.http.APITag;
import anne.net.AnnodeTXSender;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.PDN;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.RevealPDNTx;
import anne.tx.tx.selfrelons.PDNResponseTX;
import anne.utils.AES256;
import anne.utils.ANNEValidation;
import anne.utils.APLEXHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LnotHelper;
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
import brs.services.TransactionService;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ViewPDN extends CreateTransaction {
	private final ParameterService parameterService;

	Logger logger = LoggerFactory.getLogger(ViewPDN.class);

	public ViewPDN(final ParameterService parameterService, APITransactionManager apiTransactionManager) {
		super(new APITag[] { APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION }, apiTransactionManager, "from", "type",
				"reln", "to_type", "to", "amountNQT");
		this.parameterService = parameterService;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
		// The whole endpoint is off until TheMother reports PDNs active.
		if (NetworkParametersAnneBase.getInstance().getTheMother().isPDNSactive() == false) {
			return AE_HTTP.TXTYPE_NOT_ACTIVE("PDNs");
		}
		Account account = parameterService.getSenderAccount(req);
		long senderNid = TheMother.getSender(account);
		if (senderNid == 0L) {
		  return AE_HTTP.REDLISTED(senderNid);
		}
		// The "from" parameter names the PDN neuron being queried, not the sender.
		long pdn_nid = Conversions.getNid(req, "from", true);
		byte type = ParameterParser.getByte(req, "type", true);
		long reln = Conversions.getNid(req, "reln", true);
		byte to_type = ParameterParser.getByte(req, "to_type", true);
		String to = ParameterParser.getString(req, "to", true);
		long amountNQT = ParameterParser.getAmountNQT(req);
		long have_funds = account.getBalanceNQT();
		long mining_fee_paid = ParameterParser.getLong(req, "feeNQT",  true);
		logger.trace("mining fee paid "+mining_fee_paid);
		// sanity check
		if (PDN.isValidPDNQuery(reln) == false) {
			return AE_HTTP.ERROR_INVALID(AE_HTTP.INVALID_RELN, Conversions.getUnsignedString(reln), "reln", "This is not a valid PDN question reln value.");
		}

		// BUILD THE PDN INSTANCE
		// ------------------------------------------------------
		Byte[] types = { (byte) 0, (byte) 1, (byte) 3 };
		String requester_shared_secret = null;
		String final_to = null;

		requester_shared_secret = DBHelper.getSharedSecret(senderNid);

		if(reln != PDN.NID_PDN_REV_ALL)
		{
			String from_nid_unsigned = Conversions.getUnsignedString(pdn_nid);
			String reln_nid_unsigned = Conversions.getUnsignedString(reln);

			// The decryption key is the SHA-256 of shared secret + unsigned PDN id + unsigned
			// reln, in hex. A different PDN or question therefore gives a different key, and the
			// requester must build the target with the same recipe.
			String fullEphstring = requester_shared_secret + from_nid_unsigned
					+ reln_nid_unsigned;

			byte[] stringbytes = Convert.toBytes(fullEphstring);
			byte[] ephemeralTOSKey = Crypto.sha256().digest
					(stringbytes);
			String ephemeralhex = Conversions.bytesToHex(
					ephemeralTOSKey);
			final_to = AES256.decrypt(ephemeralhex, to);

			logger.debug(final_to);
		}
		else
		{
			final_to = to;
			logger.debug(final_to);
		}


		// ------------------------------------------------------
		PDN pdneuron = new PDN(pdn_nid, reln, final_to, senderNid, requester_shared_secret);
		pdneuron.loadData(types);
		// ------------------------------------------------------

		// standard PDN checks
		JsonElement testJe;
		testJe = pdneuron.validatePDN();
		if (testJe != null) {
			return testJe;
		}
		// ##################################################//
		Long PDN_UDF_fee = pdneuron.getFee();

		// A fee of 0 is treated as "unknown price" and rejected, so a free PDN cannot be queried.
		if (PDN_UDF_fee == 0L) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("We cannot ascertain the PDN reveal fee.", AE_HTTP.INCORRECT_PARAMETER);
		}
		// The balance must cover the node's view fee plus the PDN's own fee, on top of the mining
		// fee.
		JsonElement invalid = ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid, Consts.ANNIES_PDN_VIEW_NODE + PDN_UDF_fee,
				to_type);
		if (invalid != null) {
			return invalid;
		}

		JsonElement malformed = ANNEValidation.validateRelonConformityWFromAE(senderNid,
				pdn_nid, type, reln, to_type, to, (byte) 5, "viewPDN processRequest API");
		if (malformed != null) {
			return malformed;
		}

		// -------------------------------------------------------------//

		Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();
		long node_fee = Consts.ANNIES_PDN_VIEW_NODE;
		Long pdn_owner_nid = pdneuron.getOwner();

		// pay the node and the pdn owner (annies charged for the "view")
		Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.payAcct(node_nid, node_fee);
		PayDataTools.addRecipient(recipients_manual, pdn_owner_nid, PDN_UDF_fee);
		long leftovers = amountNQT - (PDN_UDF_fee + node_fee);
		logger.trace("left overs:" + leftovers);

		// ---------------------------------------------------------------//
		ChildRelonAttachment attachment = new ChildRelonAttachment(pdn_nid, type, reln, to_type, to, 0, recipients_manual,
				ANNE.getBlockchain().getHeight(), RevealPDNTx.INSTANCE);

		// The reveal transaction is created first, because the answer and the response transaction
		// both depend on its JSON.
		JsonElement standardJsonObj = createTransaction(req, account, null, amountNQT, attachment);
		// --------------------------------------------------------------//
		JsonElement answer = pdneuron.getAnswer((JsonObject) standardJsonObj, account.getPublicKey());

		String referencedTransactionId = answer.getAsJsonObject().get("transaction").getAsString();
		logger.info("referencedTransactionId:" + referencedTransactionId);

		String fullHash = answer.getAsJsonObject().get("fullHash").getAsString();
		// The id is derived again from fullHash so that both values are logged side by side.
		long auditRTID = Convert.fullHashToId(fullHash);
		String auditRTID_str = Conversions.getUnsignedString(auditRTID);
		logger.info("txid from hash:" + auditRTID_str);
		logger.info("txid from trans obj:" + referencedTransactionId);

		// ----------------------- burn-back -------------------------------------------//
		// send back a PDNResponseTx

		TransactionService transactionService = ANNE.getTransactionService();
		// one off pattern here
		Byte new_relon_type = (byte) 7;
		Long new_relon_reln = PDN.PDN_ANSWER;
		Byte new_relon_to_type = null;

		// A reveal-all answer keeps the PDN's own encrypted data type; any other answer is sent
		// with to_type 37.
		if(reln == PDN.NID_PDN_REV_ALL)
		{
			new_relon_to_type = pdneuron.getEncryptedDataType();
		}
		else
		{
			new_relon_to_type = (byte) 37;
		}
		String new_relon_to_s = pdneuron.encrypted_answer;

		ChildRelonAttachment attachment_new = new ChildRelonAttachment(senderNid, new_relon_type, new_relon_reln, new_relon_to_type,
				new_relon_to_s, 0, null, ANNE.getBlockchain().getHeight(),
				PDNResponseTX.INSTANCE);

		// The mining fee for the response depends only on its to_type.
		long minimumMiningFeeNQT = Consts.relonFee(new_relon_to_type);

		if (referencedTransactionId != null) {

			// The response is sent from senderNid with the reveal's fullHash as its reference, so
			// it is tied to the paid transaction.
			Long new_txid = AnnodeTXSender.ANNODETXSEND(transactionService, senderNid, 0L, attachment_new, fullHash,
					null, null, minimumMiningFeeNQT);

			if (new_txid != null) {
				logger.info(("burn back txid " + new_txid));

				// now add the lnots
				Db.useDSLContext((DSLContext ctx) -> {

					LnotHelper.addNote(ctx, new_txid, pdn_nid, PDN.PDN_ANSWER, senderNid, pdn_nid,
							"PDN encrypted response");
					LnotHelper.addNote(ctx, auditRTID, pdn_nid, PDN.PDN_ANSWER, pdn_nid, pdn_owner_nid,
					"your PDN was used");

					APLEXHelper.incrimentAnniesIn(ctx, pdn_nid, PDN_UDF_fee, (byte) 0);

				});

			}
		} else {
			// When no transaction id is present, no response is sent and the answer is still
			// returned.
			logger.warn("(viewPDN) no referencedTransactionId");
		}

		// ---------------------------------------------------------------//
		return answer;
	}

}
