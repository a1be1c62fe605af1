/*
 * Builds, signs and broadcasts this node's wallet transactions: plain payments, onboarding
 * payments that announce a recipient's public key, and self and child relon transactions that
 * carry relon attachments. The builder methods (buildSelfRelon, buildChildRelon and the standard
 * wrappers) return an unsigned Transaction, or null on any failure. Every builder ends in
 * createTransaction_FROM_ANNODE, which checks the recipient, adds message, encrypted-message or
 * key-announcement appendices, and validates the result. The signAndSendTX and signAndSendTXs
 * overloads sign with a supplied secret, the node secret or a sub-account seed decrypted with a
 * pin, verify the signature, and then hand off to broadcastTransaction. Failures are reported to
 * callers as JSON objects with an error field.
 */
package anne.AnneWallet;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.crypto.Crypto;
import anne.crypto.EncryptedData;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ASDFChildTriggerTx;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.ASDFSelfTriggerTx;
import anne.tx.tx.selfrelons.MakeGlobalTx;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.ASDF2;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.NuMinerRace;
import anne.utils.NuMinerRaceHelper;
import anne.utils.PayDataTools;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Appendix;
import brs.Attachment;
import brs.Blockchain;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionProcessor;
import brs.TransactionType;
import brs.db.sql.SqlTransactionDb;
import brs.services.AccountService;
import brs.services.TransactionService;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ANNODE_TRANSACTIONS {

	/**
	 * Shared network-parameter singleton. It supplies the account service in the constructor and
	 * the brick state checked in broadcastTransaction.
	 */
	private final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
	/**
	 * Used by createTransaction_FROM_ANNODE to look up the recipient account before a payment or
	 * key announcement is allowed.
	 */
	private final AccountService acctService;
	/**
	 * broadcastTransaction asks this processor canBroadcast() before every send. The signAndSend
	 * methods ask ANNE's processor isLive() separately.
	 */
	private final BlockchainProcessorImpl BPI;
	/**
	 * Creates the transaction builders and sends signed transactions to peers; broadcast returns
	 * the peer count reported in responses.
	 */
	private final TransactionProcessor transactionProcessor;
	/**
	 * Validates built transactions. validateWithChase also returns the extra relon outputs that
	 * broadcastTransaction adds to the response.
	 */
	private final TransactionService transactionService;

	/**
	 * Reads the services once. The fields are final, so this instance keeps using these references
	 * for its whole life.
	 */
	public ANNODE_TRANSACTIONS() {
		acctService = npab.getAcccountService();
		BPI = ANNE.getBlockchainProcessor();
		transactionProcessor = ANNE.getTransactionProcessor();
		transactionService = ANNE.getTransactionService();
	}


 	/**
 	 * Builds an unsigned type-7 self relon with to_type 1, whose target is the file nid as an
 	 * unsigned string, with fee 100. The type argument is null, so buildSelfRelon picks the ASDF
 	 * trigger or plain self-relon type itself.
 	 */
 	public Transaction makePrimaryImgTransaction(WalletAcct activeWa, Long file_nid) {
		Long primary_img_nid = Conversions.getSignedLong("7776249509320308559");
		Transaction transaction = buildSelfRelon(activeWa, (byte) 3,  primary_img_nid, (byte) 1, Conversions.getUnsignedString(file_nid), Consts.ANNIES_SELF_RELON.intValue(), 100L, null);
		return transaction;
	}

	// one maker at a time over all instances, a second apart: a maker is stamped in whole seconds, and two
	// built in the same second for the same class would be one transaction, one nid for two neurons
	public Long makeKeylessNeuronFull(WalletAcct wa, String seed, Long reln, String to)  {
		synchronized (ANNODE_TRANSACTIONS.class) {
			// Only the class and instance relations are accepted. reln must be non-null, or equals
			// throws before any check is made.
			if(!reln.equals(Consts.NID_CLASS) && !reln.equals(Consts.NID_INST)) {
				CDEBUG.printf(CDEBUG.RED, "reln of keyless neuron initial tx must be class or inst");
				return null;
			}
			// Type 7, to_type 1, fee 100. The type is forced to MakeKeylessNeuronTx, so the ASDF
			// reroute result is not used to pick it.
			Transaction transactionMAKE = this.buildSelfRelon(wa, (byte) 7, reln, (byte) 1, to, Consts.ANNNIES_KEYLESS.intValue(), 100L, MakeKeylessNeuronTx.INSTANCE);
			if(transactionMAKE == null) {
				CDEBUG.printf(CDEBUG.RED, "problem building self relon transaction");
				return null;
			}
			// Signs with the caller's seed directly, not with the node secret or a pin-decrypted
			// seed. verifySignature rejects a seed whose signature does not check out.
			transactionMAKE.sign(seed);
			JsonObject resultObj=null;
			if(transactionMAKE.verifySignature()) {
				CDEBUG.printf(CDEBUG.GREEN, "signature is good");
				try {
					// Broadcasts with extras, so the response can carry the extra outputs from
					// validateWithChase; the new nid is read from those outputs.
					resultObj = (JsonObject)this.broadcastTransaction(transactionMAKE, true);
					CDEBUG.printf(CDEBUG.GREEN, "send came back");
				}catch(LegacyException e) {
					CDEBUG.printf(CDEBUG.RED, "signing failed");
					return null;
				}
			}else {
				CDEBUG.printf(CDEBUG.RED, "singature is invalid");
				return null;
			}

			try {
				// An interrupt ends the wait early and is swallowed here. The class lock stays
				// held until the method returns.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// A response with an error field gives null. This includes every refusal from
			// broadcastTransaction. A successful broadcast with no extra_outs field also gives
			// null.
			if(resultObj!=null && resultObj.get("error")==null) {
				if(resultObj.get("extra_outs")!=null) {
					JsonArray extra_outs = JSON.getAsJsonArray(resultObj.get("extra_outs"));
					// Only the first extra output is read, and its from_nid is returned as the new
					// neuron's nid.
					JsonObject jorelon = extra_outs.get(0).getAsJsonObject();
					Long new_nid = Conversions.getAsLongFromJSON(jorelon, "from_nid");
					CDEBUG.printf(CDEBUG.CYAN, "new_new:" + new_nid);
					return new_nid;
				}
			}
			return null;
		}
	}

	/*
		Builds the global neuron make transaction, then signs it with the node secret
		(usePrimary) or with the managed sub-account's seed, and broadcasts it.
	 */
	public JsonObject makeGlobalNewNeuron(Boolean usePrimary, WalletAcct sendingAcct, String pin, Long reln, byte to_type, String to) {

		// pin is required even when usePrimary is true and the node secret does the signing.
		if(sendingAcct==null || pin==null || reln==null || to==null) {
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "missing data passed to makeglobalNewNeuron.");
			return jo;
		}

		// Type 7, fee 100, forced to MakeGlobalTx. Unlike the keyless maker, which always uses
		// to_type 1, the caller chooses to_type here.
		Transaction transactionMAKE = this.buildSelfRelon(sendingAcct, (byte) 7, reln, to_type, to, Consts.ANNIES_GLOBALNEURON.intValue(), 100L, MakeGlobalTx.INSTANCE);
		if(transactionMAKE != null) {

			// doExtras is true, so any extra relon outputs from validateWithChase come back in the
			// response.
			JsonObject jo = this.signAndSendTX(usePrimary, sendingAcct, pin , transactionMAKE, true);

			try {
				// This pause is not under a class-wide lock, so it only delays this caller. An
				// interrupt is passed on by restoring the thread's flag.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return jo;
		}else {
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "error in tx build.");
			return jo;
		}
	}


	/**
	 * doExtras is passed through to broadcastTransaction to choose between validateWithChase and
	 * plain validate. Every path returns a non-null object: either the broadcast response or an
	 * object with an error field.
	 */
	public JsonObject signAndSendTX(Boolean usePrimary, WalletAcct sendingAcct, String pin, Transaction transaction, Boolean doExtras) {

		if(transaction == null) {
			CDEBUG.printf(CDEBUG.RED, "transaction is null, NOT SENT");
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "a problem has occured with the transaction.");
			return jo;
		}
		// A non-live node is refused here, before any secret is used or decrypted.
		if(!ANNE.getBlockchainProcessor().isLive()) {
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "annode is not in live mode.");
			return jo;
		}
		//PRIMARY MODE
		if(usePrimary) {
			// The node secret signs, so the sending account is not consulted on this path.
			transaction.sign(NetworkParametersAnneBase.getInstance().getNodeSecret());
			if(transaction.verifySignature()) {
				CDEBUG.printf(CDEBUG.GREEN, "signature is good");
				try {
					JsonObject jo = (JsonObject)this.broadcastTransaction(transaction, doExtras);
					CDEBUG.printf(CDEBUG.GREEN, "send came back");
					return jo;
				}catch(LegacyException e) {
					JsonObject jo = new JsonObject();
					jo.addProperty("error", "brodcast failed.");
					return jo;
				}
			}else {
				CDEBUG.printf(CDEBUG.RED, "signature w/ primary account is bad!");
				JsonObject jo = new JsonObject();
				jo.addProperty("error", "signature w/ primary account is bad!.");
				return jo;
			}
		//MANAGED SUB ACCOUNT
		}else {
			//sub account information
			String signing_seed =NetworkParametersAnneBase.getInstance().decryptEphemeralOS_data_hex(pin, sendingAcct.getESEED());
			transaction.sign(signing_seed);
			if(transaction.verifySignature()) {
				CDEBUG.printf(CDEBUG.GREEN, "signature is good");
				try {
					JsonObject jo = (JsonObject)this.broadcastTransaction(transaction, doExtras);
					CDEBUG.printf(CDEBUG.GREEN, "send came back");
					// Only this path also prints the broadcast response to standard output.
					System.out.println(jo);
					return jo;
				}catch(LegacyException e) {
					JsonObject jo = new JsonObject();
					jo.addProperty("error", "signature is bad.");
					return jo;
				}
			}else {
				JsonObject jo = new JsonObject();
				jo.addProperty("error", "signature is bad.");
				return jo;
			}
		}
	}

	public JsonObject signAndSendTXs(Boolean usePrimary, WalletAcct active_wa, String pin, ArrayList<Transaction> transactions, WalletAcct sendingAcct) {
		// This response, which holds an empty txs array, is returned only for the not-live error.
		// Otherwise the delegate builds and returns its own response.
		JsonArray ja = new JsonArray();
		JsonObject response = new JsonObject();
		response.add("txs",  ja);

		if(!ANNE.getBlockchainProcessor().isLive()) {
			response.addProperty("error", "ANNODE is not in live mode.");
			return response;
		}

		//get the seed
		String secret = null;
		// The secret is chosen the same way as in signAndSendTX: the node secret, or active_wa's
		// seed decrypted with pin.
		if(usePrimary) {
			CDEBUG.printf(CDEBUG.GREEN, "using primary node secret to sign this TX");
			secret = NetworkParametersAnneBase.getInstance().getNodeSecret();
		}else{
			CDEBUG.printf(CDEBUG.GREEN, "extracting secret from managed sub-acct to sign this TX");
			secret = NetworkParametersAnneBase.getInstance().decryptEphemeralOS_data_hex(pin, active_wa.getESEED());
		}

		return this.signAndSendTXs(secret, transactions);
	}


	/**
	 * Works in two passes: every transaction is signed and verified before any is broadcast. One
	 * bad signature therefore stops the whole batch with nothing sent.
	 */
	public JsonObject signAndSendTXs(String secret,  ArrayList<Transaction> transactions) {
		JsonObject response = new JsonObject();
		if(secret==null) {
			response.addProperty("error", "no secret provided.");
			return response;
		}
		if(transactions==null || transactions.size()==0) {
			response.addProperty("error", "no transactions to sign.");
			return response;
		}

		JsonArray ja = new JsonArray();
		response.add("txs",  ja);
		// If a signature fails, the transactions before it in the list have already been signed,
		// but none has been broadcast.
		for(Transaction T: transactions) {
			T.sign(secret);
			if(!T.verifySignature()) {
				response.addProperty("error", "a signature was bad.");
				return response;
			}
		}
		for(Transaction TT: transactions) {
			try {
				//do not buid ASDF
				JsonObject jo = (JsonObject)this.broadcastTransaction(TT, false);
				ja.add(jo);
			}catch(LegacyException e) {
				response.addProperty("error", "broadcast failed.");
				return response;
			}
		}
		return response;
	}


	/**
	 * Handles one transaction with the same null and signature checks as the batch overload. There
	 * is no live check here, but broadcastTransaction still refuses when canBroadcast is false.
	 */
	public JsonObject signAndSendTX(String secret, Transaction transaction) {
		JsonObject response = new JsonObject();
		if(secret==null) {
			response.addProperty("error", "no secret provided.");
			return response;
		}

		if(transaction==null) {
			response.addProperty("error", "no transaction to sign.");
			return response;
		}
		transaction.sign(secret);
		if(!transaction.verifySignature()) {
			response.addProperty("error", "a signature was bad.");
			return response;
		}
		try {
			//do not buid ASDF
			JsonObject jo = (JsonObject)this.broadcastTransaction(transaction, false);
			return jo;
		}catch(LegacyException e) {
			response.addProperty("error", "broadcast failed.");
			return response;
		}
	}


	/*
		this ONLY builds the transaction with the given params; it is not signed or sent.
	 */

	public Transaction buildChildRelon(WalletAcct active_wa, Long from_nid, byte type, Long reln_nid, byte to_type,
			String to, Long amountAnnies, long feeAnnies){

		// A null from_nid, wallet, reln or to returns null before any recipients are computed.
		if(from_nid == null) {
			return null;
		}
		if(active_wa == null) {
			return null;
		}
		if(reln_nid == null || to == null)
			return null;

		// The recipients depend on the wallet's own nid, the child neuron, the relation, the
		// target and the amount.
		Collection<Map.Entry<String,Long>> recipients_manual = PayDataTools.buildChildRelonRecipients(active_wa.nid, from_nid, type, reln_nid, to_type, to, amountAnnies);


		// The reroute check uses from_nid, the child neuron, where buildSelfRelon uses the
		// wallet's nid. A true result switches to the ASDF child trigger type.
		Boolean bREROUTE = ASDF2.checkForASDFTriggerReroute_SOLO(from_nid, reln_nid);//ASDF


		TransactionType TTINSTANCE=null;
		if(bREROUTE) {
			TTINSTANCE = ASDFChildTriggerTx.INSTANCE;
		}else {
			TTINSTANCE = ChildRelonTx.INSTANCE;
		}
		try {

			int flathexi= 0;
			// The current chain height is written into the attachment when the transaction is
			// built, not when it is broadcast.
			ChildRelonAttachment childRelon = new ChildRelonAttachment(from_nid, type,reln_nid,to_type,to,flathexi,recipients_manual, ANNE.getBlockchain().getHeight(), TTINSTANCE);
			// Child relons go through the same path as self relons: sendAnneSelfRelon passes no
			// recipient id, so the recipient checks in createTransaction_FROM_ANNODE are skipped.
			Transaction transaction = sendAnneSelfRelon(active_wa.getAcct(), amountAnnies, feeAnnies, childRelon);

			return transaction;
		} catch (LegacyException.NotValidException e) {
			// Build exceptions are printed and turned into null. Validation failures caught inside
			// createTransaction_FROM_ANNODE also arrive here as null.
			e.printStackTrace();
		} catch (LegacyException e) {
			e.printStackTrace();
		}
		return null;


	}





	/*
		Builds a self relon transaction. Numiner entry, numiner race entry and new
		numiner race relns pay their annies into the matching fund or race neuron.
		If no transaction type is given, it is chosen by the ASDF trigger reroute check.
	 */
	public Transaction buildSelfRelon(WalletAcct active_wa, byte type, Long reln, byte to_type,
			String to, long annies, long feeAnnies, TransactionType TT){

		//construct recipients object

		Collection<Map.Entry<String,Long>> recipients_manual=null;


		// Only type 7 relons with a positive amount reach the special branches below. A zero
		// amount or any other type falls through to buildSelfRelonRecipients. In this branch, to
		// must convert to an account id, and the whole amount is paid to it. reln must be
		// non-null.
		if(reln.longValue() == Consts.NID_ANNIES.longValue() && annies > 0 && type == 7) {
			Long toA = Conversions.getSignedLong(to);
			recipients_manual = PayDataTools.payAcct(toA, annies);

		}else if(reln.longValue() == Consts.NID_NUMINER_ENTRY.longValue() && annies > 0 && type == 7) {

			// The range is inclusive: 1000000 and 1000010 pass, while 999999 and 1000011 return
			// null and build no transaction.
			if(annies < 1000000 || annies > 1000010) {
				System.out.println("Numiner entry must be 10,000-10,000.1 annecoins.  No fire fee is paid out. (this was "  + annies + ")");
				return null;
			}
			// The whole entry amount is paid to the mining fund.
			recipients_manual = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, annies);

		}else if(reln.longValue() == Consts2.NID_NUMINER_RACE_ENTRY.longValue() && annies > 0 && type == 7) {
			// Only a lower bound applies here, so any amount from 1000000 up is accepted.
			if(annies < 1000000) {
				System.out.println("Minimum Numiner race entries are 10,000 annecoins.");
				return null;
			}

			// to must name the race neuron. A value that does not convert gives null, and the
			// entry is refused.
			Long toA = Conversions.getSignedLong(to);
			if(toA==null) {
				System.out.println("to of this relon must be the neuron of the race you wish to enter..");
				return null;
			}

			// The checks run in order: the target must be a valid race parent before the entry is
			// validated against the sender's nid and the amount.
			if(!NuMinerRaceHelper.isValidRaceClassParent(toA)) {
				System.out.println("This relon is only valid when pointing to a NUMINER RACE NEURON of LIMITED or OPEN.");
				return null;
			}

			//validate race
			NuMinerRace theRace = NuMinerRaceHelper.validateRaceEntry(active_wa.nid, toA,  annies);
			if(theRace==null) {
				System.out.println("not a valid numimer race entry.");
				return null;
			}
			// The entry amount goes to the race neuron itself. The new-race relations below pay
			// the shared race fund instead.
			recipients_manual = PayDataTools.payAcct(toA, annies);

		}else if(reln.longValue() == Consts2.NID_NUMINER_RACETYPE_LIMITED.longValue() && annies > 0 && type == 7) {
			// Creating a LIMITED race uses the same 1000000 floor. The amount goes to the race
			// fund and is logged.
			NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
			if(annies < 1000000) {
				System.out.println("Minimum Numiner race entries are 10,000 annecoins.");
				return null;
			}
			recipients_manual = PayDataTools.payAcct(Consts2.NID_NUMINER_RACE_FUND, annies);
			npab.numinerLog("(NUMINERRACE) api -- putting annies " + annies + " into race fund for new LIMITED RACE neuron");
		}else if(reln.longValue() == Consts2.NID_NUMINER_RACETYPE_OPEN.longValue() && annies > 0 && type == 7) {
			// Creating an OPEN race follows the same rules as creating a LIMITED one; only the log
			// text differs.
			NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
			if(annies < 1000000) {
				System.out.println("Minimum Numiner race entries are 10,000 annecoins.");
				return null;
			}
			recipients_manual = PayDataTools.payAcct(Consts2.NID_NUMINER_RACE_FUND, annies);
			npab.numinerLog("(NUMINERRACE) api -- putting annies " + annies + " into race fund for new OPEN RACE neuron");
		}else
			recipients_manual = PayDataTools.buildSelfRelonRecipients(active_wa.nid, type, reln, to_type, to, annies);


		// The reroute check always runs, but its result is used only when the caller passed no
		// type.
		Boolean bREROUTE = ASDF2.checkForASDFTriggerReroute_SOLO(active_wa.nid, reln);//ASDF

		TransactionType TTINSTANCE=TT;
		if(TTINSTANCE==null) {
			if(bREROUTE) {
				System.out.println("reroute to ASDF Trigger pattern");
				TTINSTANCE = ASDFSelfTriggerTx.INSTANCE;
			}else {
				TTINSTANCE = SelfRelonTx.INSTANCE;
			}
		}

		try {
			// The wallet's nid is the source neuron. annies also becomes the transaction amount
			// and feeAnnies the fee, so the amount paid out to the recipients comes from the
			// transaction's own amount.
			SelfRelonAttachment relon = new SelfRelonAttachment(active_wa.nid, type,reln,to_type,to,recipients_manual, ANNE.getBlockchain().getHeight(), TTINSTANCE);
			Transaction transaction = sendAnneSelfRelon(active_wa.getAcct(), annies, feeAnnies, relon);

			return transaction;
		} catch (LegacyException.NotValidException e) {
			// Build exceptions are printed and turned into null, in the same way as in
			// buildChildRelon.
			e.printStackTrace();
		} catch (LegacyException e) {
			e.printStackTrace();
		}
		return null;

	}
	/*
		used to onboard someone: a payment that may carry the recipient's public key.
	 */
	public Transaction sendAnne_onboard(Account senderAccount, Long recipientId, long amountNQT, long feeNQT, String recipientPubKeyValue,String msg,String encryptedMessageData, String encryptedNonceData) {

		// A null sender returns null. The rules for the recipient's key are enforced in
		// createTransaction_FROM_ANNODE.
		if(senderAccount==null)
			return null;
		Transaction transaction;
		try {
			// A non-null recipientPubKeyValue selects the key-announcement branch. A null one
			// makes this an ordinary payment to an existing account.
			transaction = createTransaction_FROM_ANNODE(senderAccount, senderAccount.getPublicKey(), recipientId, amountNQT, feeNQT, Attachment.ORDINARY_PAYMENT, null, null, recipientPubKeyValue, msg, encryptedMessageData, encryptedNonceData);
		} catch (LegacyException e) {
			CDEBUG.printf(CDEBUG.RED, "ERROR IN SEND ANNE");
			e.printStackTrace();
			return null;
		}
		if(transaction==null) {
			return null;
		}

		return transaction;
	}


	/**
	 * This is an ordinary payment with no key value, so the recipient must already exist and have
	 * key bytes. Unlike sendAnne_onboard, a null senderAccount is not checked first and fails at
	 * getPublicKey.
	 */
	public Transaction sendAnne(Account senderAccount, Long recipientId, long amountNQT, long feeNQT,String msg,String encryptedMessageData, String encryptedNonceData) {

		// msg is logged here and is also attached below as a plain message appendix.
		if(msg!=null)
			CDEBUG.printf(CDEBUG.CYAN, msg);
		else
			CDEBUG.printf(CDEBUG.CYAN, "no msg provided");

		Transaction transaction;
		try {
			transaction = createTransaction_FROM_ANNODE(senderAccount, senderAccount.getPublicKey(), recipientId, amountNQT, feeNQT, Attachment.ORDINARY_PAYMENT, null, null, null, msg, encryptedMessageData, encryptedNonceData);
		} catch (LegacyException e) {
			CDEBUG.printf(CDEBUG.RED, "ERROR IN SEND ANNE");
			e.printStackTrace();
			return null;
		}
		if(transaction==null) {
			return null;
		}
		return transaction;
	}

    /**
     * Sends no recipient, key, reference or messages; the attachment's type decides the rest.
     * LegacyExceptions not caught inside createTransaction_FROM_ANNODE reach the caller.
     */
    public Transaction sendAnneSelfRelon(Account senderAccount,  Long amountNQT, Long feeNQT, Attachment attachment) throws LegacyException {
	    	return createTransaction_FROM_ANNODE(senderAccount, senderAccount.getPublicKey(), null, amountNQT, feeNQT, attachment, null, null, null,null,null,null);
    }

	/*
		recipientPubKeyValue is a hex string, as provided by the user input.
		a public key announcement is only added when the recipient account does not exist yet.
	 */
   private Transaction createTransaction_FROM_ANNODE(Account senderAccount, byte[] senderPublicKey, Long recipientId, long amountNQT, Long feeNQT, Attachment attachment, String referencedTransactionFullHash, String referencedTransactionId, String recipientPubKeyValue, String messageValue, String encryptedMessageData, String encryptedNonceData) throws LegacyException {
        Blockchain blockchain = ANNE.getBlockchain();
        int blockchainHeight = blockchain.getHeight();
        short deadline = 1440;//60*24

        Appendix.EncryptedMessage encryptedMessage = null;
        Appendix.Message message = null;

        // A plain message takes precedence over the empty arbitrary-message payload. A message
        // that fails to build is logged and dropped, and the transaction is still built without
        // it.
        if(messageValue != null) {
        	try {
        		message = new Appendix.Message(messageValue, blockchainHeight);
        	}catch(RuntimeException e) {
        		CDEBUG.printf(CDEBUG.RED, "bad message");
        	}
        }
        else if (attachment == Attachment.ARBITRARY_MESSAGE) {
            message = new Appendix.Message(new byte[0], blockchainHeight);
        }

        Appendix.PublicKeyAnnouncement publicKeyAnnouncement = null;

        // emptyToNull turns empty data and nonce strings into null, so the checks below treat them
        // as missing.
        String data = Convert.emptyToNull(encryptedMessageData);
        String nonce = Convert.emptyToNull(encryptedNonceData);


        // There are three cases. A key is given and the account exists: allowed only if the stored
        // key matches. A key is given and there is no account: the key is announced. No key is
        // given: the recipient must exist and have key bytes.
        if(recipientPubKeyValue!=null) {

        	// A key value without a recipient id cannot be checked against an account, so nothing
        	// is built.
        	if(recipientId == null) {
        		CDEBUG.printf(CDEBUG.RED, "bad message");
        		return null;
        	}
        	Account recipientAcct = acctService.getAccount(recipientId);
        	if(recipientAcct!=null) {
        		//trying to update a pubKeyValue with no pubKey
        		if(recipientAcct.hasNullPubKey()) {
        			CDEBUG.printf(CDEBUG.RED, "incorrect ammount");
        			return null;
        		}

	        	//trying to update an existing pubKey with a mismatched pubKeyValue
        		if( !recipientAcct.pubKeysMatch(recipientPubKeyValue) ) {
	        		CDEBUG.printf(CDEBUG.RED, "illegal attempt to update keyless neuron's key");
	        		return null;
	        	}else {
	        		//pub key matches!
		        	byte[] dataBytes = Conversions.hexToBytes(data);
		        	byte[] nonceBytes = Conversions.hexToBytes(nonce);

		        	if(data!= null && nonce!=null) {
						CDEBUG.printf3(CDEBUG.CYAN, "sending encrypted message", CDEBUG.YELLOW, "from " + senderAccount.id, CDEBUG.GREEN, " to " + recipientAcct.id);

		        		EncryptedData encryptedData =  new EncryptedData(dataBytes, nonceBytes);
		        		if(encryptedData!=null) {
		        			// Encrypted data replaces any plain message: message is cleared, so
		        			// the transaction carries at most one of the two.
		        			encryptedMessage = new Appendix.EncryptedMessage(encryptedData,true, blockchainHeight);
		        			message = null;
		        		}
		        	}else {
		        		// Exactly one of data and nonce being present is rejected. Having neither
		        		// sends without encryption.
		        		if(data!= null || nonce!=null){
		        			CDEBUG.printf(CDEBUG.RED, "bad encrypted message");
		        			return null;
		        		}
		        	}
	        	}
        	}else{
        		//this is a new acct with a pubKeyValue, so its key gets announced
	        	CDEBUG.printf(CDEBUG.GREEN, "onboarding new user with pubKey " + recipientPubKeyValue );

	        	// For a new account, a lone data or nonce is ignored rather than rejected, and the
	        	// payment still goes ahead.
	        	if(data!= null && nonce!=null){
	        		byte[] dataBytes = Conversions.hexToBytes(data);
	        		byte[] nonceBytes = Conversions.hexToBytes(nonce);
	        		EncryptedData encryptedData =  new EncryptedData(dataBytes, nonceBytes);
	        		if(encryptedData!=null) {
	        			encryptedMessage = new Appendix.EncryptedMessage(encryptedData,true, blockchainHeight);
	        			message = null;
	        		}
	        	}
				// The announcement is built from the hex key whether or not an encrypted message
				// was added.
				publicKeyAnnouncement = new Appendix.PublicKeyAnnouncement(Convert.parseHexString(recipientPubKeyValue), blockchainHeight);
        	}
        //with no pubkey, the recipient must exist
        }else {
        	//THIS IS A PAYMENT>> ONLY ALLOW PAY TO EXISTING ACCT WITH NON-NULL PUB KEY
        	if(recipientId != null) {
        		Account recipientAcct = acctService.getAccount(recipientId);
        		if(recipientAcct==null) {
        			CDEBUG.printf(CDEBUG.RED, "unknown acct " + recipientId  + " with no provided pubKey");
            		return null;
        		}

        		// An existing recipient must pass hasNonZeroPubKeyBytes before funds, or an
        		// encrypted message, can be attached.
        		if(!recipientAcct.hasNonZeroPubKeyBytes()) {
        			CDEBUG.printf(CDEBUG.RED, "cannot send funds to directly to keyless neuron " + recipientId);
        			return null;
        		}else {
		        	if(data!= null && nonce!=null){
		        		byte[] dataBytes = Conversions.hexToBytes(data);
		        		byte[] nonceBytes = Conversions.hexToBytes(nonce);
		        		EncryptedData encryptedData2 =  new EncryptedData(dataBytes, nonceBytes);
		        		if(encryptedData2!=null) {
		        			encryptedMessage = new Appendix.EncryptedMessage(encryptedData2,true, blockchainHeight);
		        			message = null;
		        		}
		        	}
	        	}
        	}
        }

        try {
            // The builder takes the sender's key, amount, fee, the 1440 deadline and the
            // attachment, plus the referenced full hash, which may be null.
            Transaction.Builder builder = transactionProcessor.newTransactionBuilder(senderPublicKey, amountNQT, feeNQT, deadline, attachment).referencedTransactionFullHash(referencedTransactionFullHash);
            // A recipient id is set only when the attachment's type has a recipient.
            if (attachment.getTransactionType().hasRecipient()) {
                builder.recipientId(recipientId);
            }
            if(encryptedMessage!=null)
            	builder.encryptedMessage(encryptedMessage);
            if (message != null) {
                builder.message(message);
            }
            if (publicKeyAnnouncement != null) {
                builder.publicKeyAnnouncement(publicKeyAnnouncement);
            }

            Transaction transaction=builder.build();
            // Validated before returning, so callers get either a validated unsigned transaction
            // or null. broadcastTransaction validates again after signing.
            transactionService.validate(transaction);
            return transaction;
        } catch (LegacyException.NotYetEnabledException e) {
        	e.printStackTrace();
        	CDEBUG.printf(CDEBUG.RED, "something went wrong");
        } catch (LegacyException.ValidationException e) {
        	String errro_msg = e.getMessage();
        	CDEBUG.printf(CDEBUG.RED, errro_msg);
        }

        return null;
    }

   public static String NEW_PUB_KEY="new_pub_key";
   public static String NEW_NID="new_nid";



    /**
     * The checks run in order: the mempool property, the brick state, then canBroadcast. The first
     * failure returns an error object without validating or sending. Validation runs before
     * broadcast, so a rejected transaction is never sent.
     */
    public JsonElement broadcastTransaction(Transaction transaction, Boolean bWITHEXTRAS) throws LegacyException {

    	JsonObject response = new JsonObject();

        if(!ANNE.getPropertyService().getBoolean(Props.MEMPOOL)) {
        	AnneException e = new AnneException.ANNODE_MODE("The mempool of this annode is off.");
            response.addProperty("errorDescription", "This annode has MEMPOOL off. ");
            response.addProperty("errorCode", e.errorCode);
            response.addProperty("error", e.getMessage());
            return response;
        }
        if(npab.isBricked()) {
        	AnneException e = new AnneException.BRICKED("This ANNODE is bricked.");
            response.addProperty("errorDescription", "cannot broadcast, this annode is bricked due to min version required: " + npab.ACTIVE_BRICK_POINT.brickMinVersionStr + " at height="+npab.ACTIVE_BRICK_POINT.activationBlock);
            response.addProperty("errorCode", e.errorCode);
            response.addProperty("error", e.getMessage());
            response.addProperty("errorRecourse", "upgrade to new annode version");
            return response;
        }

        if(!BPI.canBroadcast()) {
	        	AnneException e = new AnneException.ANNODE_MODE("This ANNODE is not in LIVE mode and cannot broadcast new Transactions right now.");
	            response.addProperty("errorCode", e.errorCode);
	            response.addProperty("errorDescription", "Incorrect transaction: " + e.toString());
	            response.addProperty("error", e.getMessage());
	            response.addProperty("errorRecourse", "retry");
	            return response;
        }


        try {
        	// The height is read before validation and reported as block_height, the chain height
        	// at send time.
        	int h = ANNE.getBlockchain().getHeight();
        	if(bWITHEXTRAS) {
        		// validateWithChase both validates and collects the extra relon outputs; plain
        		// validate in the other branch returns none.
        		Collection<NarrRecord> extra_outs = transactionService.validateWithChase(transaction);
	            response.addProperty("numberPeersSentTo", transactionProcessor.broadcast(transaction));
	            response.addProperty("transaction", transaction.getStringId());
	            response.addProperty("fullHash", transaction.getFullHash());
	            response.addProperty("broadcasted", true);
				response.addProperty("block_height", h);
	            // Extra outputs are merged into the response only when some exist. Callers such as
	            // makeKeylessNeuronFull then look for an extra_outs field.
	            if(extra_outs!=null && extra_outs.size()>0) {
	            	JsonHelper.appendRelonObjs(response, extra_outs, true);
	            }
        	}else {
        		transactionService.validate(transaction);
        		response.addProperty("numberPeersSentTo", transactionProcessor.broadcast(transaction));
	            response.addProperty("transaction", transaction.getStringId());
	            response.addProperty("fullHash", transaction.getFullHash());
	            response.addProperty("broadcasted", true);
				response.addProperty("block_height", h);
        	}
        } catch (AnneException e) {
            response.addProperty("errorCode", e.errorCode);
            response.addProperty("errorDescription", "Incorrect transaction: " + e.toString());
            response.addProperty("error", e.getMessage());
        } catch (LegacyException.ValidationException | RuntimeException e) {
            response.addProperty("errorCode", 4);
            response.addProperty("errorDescription", "Incorrect transaction: " + e.toString());
            response.addProperty("error", e.getMessage());
        }

        return response;
    }

    /**
     * Converts a transaction to JSON with its type, timing, amounts, hashes, merged attachment
     * fields and chain references. The id and full hash appear when it is signed or when its type
     * is unsigned. Otherwise only the id appears, and only if one exists.
     */
    public static JsonObject unconfirmedTransaction(Transaction transaction) {
        JsonObject json = new JsonObject();
        json.addProperty("type", transaction.getType().getType());
        json.addProperty("subtype", transaction.getType().getSubtype());
        json.addProperty("timestamp", transaction.getTimestamp());
        json.addProperty("deadline", transaction.getDeadline());
        json.addProperty("senderPublicKey", Convert.toHexString(transaction.getSenderPublicKey()));
        // A recipient id of 0 means there is no recipient, so the recipient fields are omitted.
        if (transaction.getRecipientId() != 0) {
            putAccount(json, "recipient", transaction.getRecipientId());
        }
        // Amounts are written as strings, so the full long value survives JSON readers.
        json.addProperty("amountNQT", String.valueOf(transaction.getAmountNQT()));
        json.addProperty("feeNQT", String.valueOf(transaction.getFeeNQT()));
        String referencedTransactionFullHash = transaction.getReferencedTransactionFullHash();
        if (referencedTransactionFullHash != null) {
            json.addProperty("referencedTransactionFullHash", referencedTransactionFullHash);
        }
        // An empty signature is treated the same as no signature.
        byte[] signature = Convert.emptyToNull(transaction.getSignature());
        if (signature != null) {
            json.addProperty("signature", Convert.toHexString(signature));
            json.addProperty("signatureHash", Convert.toHexString(Crypto.sha256().digest(signature)));
            json.addProperty("fullHash", transaction.getFullHash());
            json.addProperty("transaction", transaction.getStringId());
        } else if (!transaction.getType().isSigned()) {
            json.addProperty("fullHash", transaction.getFullHash());
            json.addProperty("transaction", transaction.getStringId());
        } else if (transaction.hasId()) {
            json.addProperty("transaction", transaction.getStringId());
        }
        JsonObject attachmentJSON = new JsonObject();
        // The JSON of every appendage is merged into one attachment object, which is added only
        // when it is non-empty.
        for (Appendix appendage : transaction.getAppendages()) {
            JSON.addAll(attachmentJSON, appendage.getJsonObject());
        }
        if (attachmentJSON.size() > 0) {
            json.add("attachment", attachmentJSON);
        }
        // The raw attachment bytes come from SqlTransactionDb and are omitted when null.
        byte[] attachmentBytes = SqlTransactionDb.getAttachmentBytes(transaction);
        if (attachmentBytes != null) {
            json.addProperty("attachmentBytes", Convert.toHexString(attachmentBytes));
        }
        putAccount(json, "sender", transaction.getSenderId());
        json.addProperty("height", transaction.getHeight());
        json.addProperty("version", transaction.getVersion());
        json.addProperty("ecBlockId", Convert.toUnsignedLong(transaction.getECBlockId()));
        json.addProperty("ecBlockHeight", transaction.getECBlockHeight());

        return json;
    }



	/**
	 * Writes the id as an unsigned decimal under name and its RS form under name plus RS, for
	 * example sender and senderRS.
	 */
	static void putAccount(JsonObject json, String name, long accountId) {
        json.addProperty(name, Convert.toUnsignedLong(accountId));
        json.addProperty(name + "RS", Convert.rsAccount(accountId));
    }


	 public Transaction buildChildNameRelon(WalletAcct makerWalletAcct,  Long NEW_NID, Long RELN_NID, String name) {
		 // A type 1 child relon on NEW_NID with to_type 7 and the name as target; amount 400, fee
		 // 200.
		 return this.buildChildRelon(makerWalletAcct, NEW_NID, (byte) 1, RELN_NID, (byte) 7, name, 400L, 200L);
	 }


	 public Transaction buildChildDesc(WalletAcct makerWalletAcct,  Long NID, String desc) {
	     // A type 0 description relon with to_type 8 and the text as target; amount and fee are
	     // 400 each.
	     return this.buildChildRelon(makerWalletAcct, NID, (byte) 0,  Consts.NID_DESC, (byte) 8, desc, 400L, 400L);
	 }



	 /*
	  	returns an error object when a required field is missing, otherwise null
	  */
	 synchronized public JsonObject standardPreCheck(Long NID, Byte TYPE, Long RELN, Byte TO_TYPE, String TO_S, Long TO_A) {
		 // Synchronized on this instance, as are the wrappers below. They serialize calls per
		 // instance only, not across instances as makeKeylessNeuronFull does.
		 JsonObject errorJO = new JsonObject();

		 if(NID==null) {
			 errorJO.addProperty("error", "missing from nid");
			 return errorJO;
		 }
		 if(TYPE==null){
			 errorJO.addProperty("error", "missing type");
			 return errorJO;
		 }
		 if(RELN==null){
			 errorJO.addProperty("error", "missing reln");
			 return errorJO;
		 }
		 if(TO_TYPE==null) {
			 errorJO.addProperty("error", "missing to type");
			 return errorJO;
		 }
		 //now check for to (tricky)
		 if(TO_TYPE.equals((byte) 1)) {
			 if(TO_A==null) {
				 errorJO.addProperty("error", "missing to_a with a to_type_anne relon");
				 return errorJO;
			 }
		 }else {
			 if(TO_S==null){
				 errorJO.addProperty("error", "missing to to_s with a non to_type_anne relons");
				 return errorJO;
			 }
		 }
		 return null;
	 }

	 /*
	  	standard child relon, of which the payment to pays the underlaying annie fee of the relon.
	  */
	 synchronized public JsonObject buildSignAndSendStandardChildRelon(String seed, WalletAcct makerWalletAcct, Long NID, Byte TYPE,Long RELN, Byte TO_TYPE, String TO_S,Long TO_A) {
		 		// Runs the pre-check, builds with amount 400, then signs with seed. That overload
		 		// of signAndSendTX skips the live check, but broadcastTransaction still checks
		 		// canBroadcast.
		 		JsonObject JOERROR = standardPreCheck(NID, TYPE, RELN, TO_TYPE, TO_S, TO_A);
		 		if(JOERROR!=null) {
		 			return JOERROR;
		 		}

		 		Transaction t1 = buildStandardChildRelon(makerWalletAcct, NID, TYPE, RELN, TO_TYPE, TO_S, TO_A);
				if(t1==null) {
					JsonObject JOERROR2 = new JsonObject();
					JOERROR2.addProperty("error", "problem building tranasction");
					return JOERROR2;
				}
			return this.signAndSendTX(seed, t1);
	 }


	 /**
	  * Same flow, with ANNIES added to the base amount of 400. ANNIES must be non-null, or the
	  * addition fails on unboxing.
	  */
	 synchronized public JsonObject buildSignAndSendStandardChildRelon(String seed, WalletAcct makerWalletAcct, Long NID, Byte TYPE,Long RELN, Byte TO_TYPE, String TO_S,Long TO_A, Long ANNIES) {
		JsonObject JOERROR = standardPreCheck(NID, TYPE, RELN, TO_TYPE, TO_S, TO_A);
		if(JOERROR!=null) {
			return JOERROR;
		}

		Transaction t1 = buildStandardChildRelon(makerWalletAcct, NID, TYPE, RELN, TO_TYPE, TO_S, TO_A, ANNIES);
		 if(t1==null) {
			JsonObject JOERROR2 = new JsonObject();
			JOERROR2.addProperty("error", "problem building tranasction");
			return JOERROR2;
		 }
		 return this.signAndSendTX(seed, t1);
	 }

	 /**
	  * Inside buildSelfRelon the source nid comes from makerWalletAcct, so for this path NID only
	  * has to pass the pre-check as non-null.
	  */
	 synchronized public JsonObject buildSignAndSendStandardSelfRelon(String seed, WalletAcct makerWalletAcct, Long NID, Byte TYPE,Long RELN, Byte TO_TYPE, String TO_S,Long TO_A, Long ANNIES) {
		 JsonObject JOERROR = standardPreCheck(NID, TYPE, RELN, TO_TYPE, TO_S, TO_A);
		 if(JOERROR!=null) {
			 return JOERROR;
		 }

		 Transaction t1 = buildStandardSelfRelon(makerWalletAcct, NID, TYPE, RELN, TO_TYPE, TO_S, TO_A, ANNIES);
		 if(t1==null) {
			 JsonObject JOERROR2 = new JsonObject();
			 JOERROR2.addProperty("error", "problem building tranasction");
			 return JOERROR2;
		 }
		 return this.signAndSendTX(seed, t1);
	 }

	 /**
	  * Uses the unsigned string of TO_A for to_type 1, and TO_S otherwise. The amount is 400 and
	  * the fee comes from Consts.relonFee for the to_type.
	  */
	 synchronized private Transaction buildStandardChildRelon(WalletAcct makerWalletAcct, Long NID, Byte TYPE,Long RELN, Byte TO_TYPE, String TO_S,Long TO_A) {
		 String to=null;
		 if(TYPE==null)
			return null;
		 if(TO_TYPE.equals((byte) 1)) {
			 if(TO_A==null)
				return null;
			 to = Conversions.getUnsignedString(TO_A);
		 }else {
			 to = TO_S;
		 }
		 return this.buildChildRelon(makerWalletAcct, NID, TYPE,  RELN, TO_TYPE, to, 400L, Consts.relonFee(TO_TYPE));
	 }

	 synchronized private Transaction buildStandardChildRelon(WalletAcct makerWalletAcct, Long NID, Byte TYPE,Long RELN, Byte TO_TYPE, String TO_S,Long TO_A, Long ANNIES) {
			 String to=null;
			 if(TYPE==null)
				return null;
			 if(TO_TYPE.equals((byte) 1)) {
				 if(TO_A==null)
					return null;
				 to = Conversions.getUnsignedString(TO_A);
			 }else {
				 to = TO_S;
			 }
			 // The amount is 400 plus ANNIES; for example, ANNIES of 100 gives an amount of 500.
			 return this.buildChildRelon(makerWalletAcct, NID, TYPE,  RELN, TO_TYPE, to, 400L+ANNIES, Consts.relonFee(TO_TYPE));
	 }

	 synchronized private Transaction buildStandardSelfRelon(WalletAcct makerWalletAcct, Long NID, Byte TYPE,Long RELN, Byte TO_TYPE, String TO_S,Long TO_A, Long ANNIES) {
		 String to=null;
		 if(TYPE==null)
			return null;
		 if(TO_TYPE.equals((byte) 1)) {
			 if(TO_A==null)
				return null;
			 to = Conversions.getUnsignedString(TO_A);
		 }else {
			 to = TO_S;
		 }
		 // Forces SelfRelonTx, so standard self relons never take the ASDF trigger type. With reln
		 // NID_ANNIES and type 7, the whole 400 plus ANNIES is paid to the account named in to.
		 return this.buildSelfRelon(makerWalletAcct, TYPE,  RELN, TO_TYPE, to, 400L+ANNIES, Consts.relonFee(TO_TYPE), SelfRelonTx.INSTANCE);
	 }

}
