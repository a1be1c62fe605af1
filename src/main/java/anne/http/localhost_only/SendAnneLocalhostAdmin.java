/*
 * Sends annies from a sender whose seed is in local config, for requests that come from localhost
 * only. The request may include a plain or encrypted message. The recipient, amount and sender are
 * checked in turn before the seed is looked up. A message is encrypted only when asked for and a
 * recipient key is available. A recipient with no account or no public key on chain is onboarded
 * with the key from the address. The transaction is signed with the seed and its signature
 * verified before it is broadcast.
 */
package anne.http.localhost_only;

import anne.AnneWallet.ANNODE_TRANSACTIONS;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.AddressUtils;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;
import annej.entity.EncryptedMessage;

import brs.Account;
import brs.LegacyException;
import brs.Transaction;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Sends annies from a sender whose seed is stored locally; callable from localhost only.
 *
 */
public final class SendAnneLocalhostAdmin  extends CreateTransaction {
	
	/**
	 * Optional flag; only the exact string "true" turns on encryption.
	 */
	private static final String ENCRYPT_PARAMETER = "encrypt";
	
	

	public SendAnneLocalhostAdmin(APITransactionManager apiTransactionManager) {
		
		super(new APITag[] {APITag.LOCALHOST_ONLY, APITag.ACCOUNTS, APITag.TRANSACTIONS, APITag.CREATE_TRANSACTION},
				apiTransactionManager,
				"sender_nid", "recipient", "amountNQT",  ENCRYPT_PARAMETER);
	}




	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws LegacyException{
	
		if (!LOCALHOSTONLY.isLocalRequest(req)){
			JsonObject jo = new JsonObject();
			jo.addProperty("admin_error", "illegal attempt from non-localhost source");
			return jo;
		}
		CDEBUG.printf(CDEBUG.GREEN, "(SendAnneLocalhostAdmin) called locally");	

		// The raw presence check comes first so that a missing recipient gets a clear message.
		// AddressUtils then parses the recipient from the request by itself.
		String rnid = req.getParameter("recipient");
		
		if (rnid == null){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "no recipient nid specified");
			jo.addProperty("status", "bad");
			return jo;
		}
		
		AnneAddress address = AddressUtils.fromRequestParameter(req);
		if (address == null) {
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "problem with .recipient");
			jo.addProperty("status", "bad");
			return jo;
		}
		Long recipientNid = address.getSignedLongId();
		if (recipientNid ==null || recipientNid.equals(0L)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "problem with .recipient");
			jo.addProperty("status", "bad");
			return jo;
		}
		
		Long anniesToSend = ParameterParser.getAmountNQT(req);
		// A zero amount is rejected the same way as a missing one.
		if (anniesToSend==null || anniesToSend.longValue()==0L){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "no anniesToSend specified");
			jo.addProperty("status", "bad");
			return jo;
		}
		
		String snid = req.getParameter("sender_nid");
		if (snid == null){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "no sender nid specified");
			jo.addProperty("status", "bad");
			return jo;
		}
		
		Long senderNid = Conversions.getSignedLong(snid);
		
		if (senderNid ==null || senderNid.equals(0L)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "problem with .sender_nid");
			jo.addProperty("status", "bad");
			return jo;
		}
		
		// The address may carry a public key. pubKeyBytes is null-checked below, both for
		// encryption and for onboarding.
		String pubKey = address.getPublicKeyString();
		byte [] pubKeyBytes = Convert.parseHexString(pubKey);
		// The seed is looked up by the sender's unsigned string form, as in ReadMessagRaw.
		String nidlongstr = Conversions.getUnsignedString(senderNid);
		String seed = null;
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (!npab.annodeHasSeed(nidlongstr)){
			JsonObject jo = new JsonObject();
			jo.addProperty("admin_error", "sender nid not in passphrases");
			return jo;
		}
		
		seed = npab.getSeed(nidlongstr);
		
		String msg = Convert.emptyToNull(req.getParameter("message"));

		// "TRUE", "1" or any other value leaves encryption off.
		Boolean encrypt = false;
		if (req.getParameter(ENCRYPT_PARAMETER)!=null){
			String ecr = req.getParameter(ENCRYPT_PARAMETER);
			if (ecr.equals("true")){
				encrypt = true;
			}
		}

		ANNODE_TRANSACTIONS AT = new ANNODE_TRANSACTIONS();
		
		AnneCrypto ac = AnneCrypto.getInstance();
		
		String encryptedData = null;
		String encryptedNonce = null;
		
		Account recAcct = Account.getAccount(recipientNid);
		
		// Encryption needs a message, the flag, and a key from the address or from the recipient's
		// account. If any of these is missing, encryptedData and encryptedNonce stay null. msg is
		// passed to the builder either way.
		if (msg!=null && encrypt && (pubKeyBytes!=null || (recAcct!=null && recAcct.getPublicKey()!=null))){

			// A key supplied in the address wins over the key recorded on the recipient's account.
			if (pubKeyBytes==null){
				pubKeyBytes = recAcct.getPublicKey();
			}
			EncryptedMessage em = ac.encryptTextMessage(msg, seed, pubKeyBytes);
			encryptedData = Conversions.bytesToHex(em.getData());
			encryptedNonce = Conversions.bytesToHex(em.getNonce());
		}
					
		
		
		Boolean bONBOARDING = false;
		
		// A recipient with no account, or with an account that has no public key, is onboarded.
		// That needs a key from the address, or the request stops here.
		if (recAcct==null || recAcct.getPublicKey()==null){
			bONBOARDING = true;
			if (pubKeyBytes==null){
				JsonObject jo = new JsonObject();
				jo.addProperty("admin_error", "must have pub key to onboard account.");
				return jo;
			}
		}

		
		Account senderAcct = Account.getAccount(senderNid);
		
		Transaction transaction = null;
		if (bONBOARDING){
			// The onboarding builder also gets the address's public key string, so the recipient's
			// key can be set by this transfer.
			transaction = AT.sendAnne_onboard(senderAcct, recipientNid, anniesToSend, 100L, pubKey, msg, encryptedData, encryptedNonce);
		} else {
			transaction = AT.sendAnne(senderAcct, recipientNid, anniesToSend, 100L, msg, encryptedData, encryptedNonce);
		}
		
		if (transaction==null){
			JsonObject jo = new JsonObject();
			jo.addProperty("admin_error", "transaction could not be made.");
			return jo;
		}
		
		
		// Signing uses the seed found above. The transaction is broadcast only if verifySignature
		// passes; otherwise it falls through to the error reply at the end.
		transaction.sign(seed);

		if (transaction.verifySignature()) {
			CDEBUG.printf(CDEBUG.GREEN, "signature is good");
			try {
				// The broadcast result is cast straight to JsonObject and returned. A
				// LegacyException from the broadcast becomes an "admin_error" reply.
				JsonObject jo = (JsonObject) AT.broadcastTransaction(transaction, false);
				CDEBUG.printf(CDEBUG.GREEN, "send came back good");
				return jo;
			} catch (LegacyException e) {
				JsonObject jo = new JsonObject();
				jo.addProperty("admin_error", "brodcast failed.");
				return jo;
			}
			
		}

		CDEBUG.printf(CDEBUG.RED, "signature w/ primary account is bad!");
		JsonObject jo = new JsonObject();
		jo.addProperty("admin_error", "signature w/ primary account is bad!.");
		return jo;
		
		

	}
	
		
		
	

}
