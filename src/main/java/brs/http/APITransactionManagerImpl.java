package brs.http;

import anne.crypto.Crypto;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Appendix;
import brs.Attachment;
import brs.Blockchain;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionProcessorImpl;
import brs.services.TransactionService;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The create-sign-broadcast pipeline behind CreateTransaction. Without a secretPhrase the reply
 * holds the unsigned transaction (unsignedTransactionBytes, transactionJSON) for the caller to sign;
 * with one it is signed and, unless broadcast=false, validated and broadcast to the peers.
 */
public class APITransactionManagerImpl implements APITransactionManager {

    private static final Logger logger = LoggerFactory.getLogger(APITransactionManagerImpl.class);

    private static final short DEFAULT_DEADLINE = 1440;

    private final TransactionProcessorImpl transactionProcessor;
    private final Blockchain blockchain;
    private final TransactionService transactionService;

    public APITransactionManagerImpl(TransactionProcessorImpl transactionProcessor, Blockchain blockchain,
                                     TransactionService transactionService) {
        this.transactionProcessor = transactionProcessor;
        this.blockchain = blockchain;
        this.transactionService = transactionService;
    }

    @Override
    public JsonElement createTransaction(HttpServletRequest req, Account senderAccount, Long recipientId,
                                         long amountNQT, Attachment attachment) throws LegacyException {
        String secretPhrase = Convert.emptyToNull(req.getParameter("secretPhrase"));
        String publicKeyValue = Convert.emptyToNull(req.getParameter("publicKey"));
        if (secretPhrase == null && publicKeyValue == null) {
            return JSONResponses.MISSING_SECRET_PHRASE_OR_PUBLIC_KEY;
        }
        long feeNQT = ParameterParser.getLong(req, "feeNQT", true);
        short deadline = DEFAULT_DEADLINE;
        String deadlineValue = Convert.emptyToNull(req.getParameter("deadline"));
        if (deadlineValue != null) {
            try {
                deadline = Short.parseShort(deadlineValue.trim());
            } catch (NumberFormatException e) {
                return JSONResponses.incorrect("deadline");
            }
            if (deadline < 1) {
                return JSONResponses.incorrect("deadline");
            }
        }
        String referencedTransactionFullHash = Convert.emptyToNull(req.getParameter("referencedTransactionFullHash"));
        boolean broadcast = !"false".equalsIgnoreCase(req.getParameter("broadcast"));
        String message = Convert.emptyToNull(req.getParameter("message"));
        String recipientPublicKey = ParameterParser.getRecipientPublicKey(req);

        if (senderAccount == null) {
            return JSONResponses.UNKNOWN_ACCOUNT;
        }
        try {
            if (Convert.safeAdd(amountNQT, feeNQT) > senderAccount.getUnconfirmedBalanceNQT()) {
                return JSONResponses.NOT_ENOUGH_FUNDS;
            }
        } catch (ArithmeticException e) {
            return JSONResponses.NOT_ENOUGH_FUNDS;
        }

        byte[] publicKey = secretPhrase != null ? Crypto.getPublicKey(secretPhrase) : Convert.parseHexString(publicKeyValue);
        int height = blockchain.getHeight();
        JsonObject response = new JsonObject();
        try {
            Transaction.Builder builder = transactionProcessor.newTransactionBuilder(publicKey, amountNQT, feeNQT, deadline, attachment);
            if (referencedTransactionFullHash != null) {
                builder.referencedTransactionFullHash(referencedTransactionFullHash);
            }
            if (recipientId != null && attachment.getTransactionType().hasRecipient()) {
                builder.recipientId(recipientId);
            }
            if (message != null) {
                builder.message(new Appendix.Message(message, height));
            }
            if (recipientPublicKey != null && recipientId != null) {
                builder.publicKeyAnnouncement(new Appendix.PublicKeyAnnouncement(Convert.parseHexString(recipientPublicKey), height));
            }
            Transaction transaction = builder.build();
            transactionService.validate(transaction);

            if (secretPhrase != null) {
                transaction.sign(secretPhrase);
                transactionService.validate(transaction);
                response.addProperty("transaction", transaction.getStringId());
                response.addProperty("fullHash", transaction.getFullHash());
                response.addProperty("signatureHash", Convert.toHexString(Crypto.sha256().digest(transaction.getSignature())));
                response.addProperty("transactionBytes", Convert.toHexString(transaction.getBytes()));
                if (broadcast) {
                    response.addProperty("numberPeersSentTo", transactionProcessor.broadcast(transaction));
                    response.addProperty("broadcasted", true);
                } else {
                    response.addProperty("broadcasted", false);
                }
            } else {
                response.addProperty("broadcasted", false);
            }
            response.addProperty("unsignedTransactionBytes", Convert.toHexString(transaction.getUnsignedBytes()));
            response.add("transactionJSON", transaction.getJsonObject());
            response.addProperty("block_height", height);
        } catch (AnneException e) {
            response = new JsonObject();
            response.addProperty("errorCode", e.errorCode);
            response.addProperty("errorDescription", "Incorrect transaction: " + e);
            response.addProperty("error", e.getMessage());
        } catch (LegacyException.ValidationException e) {
            logger.debug("transaction not valid", e);
            response = new JsonObject();
            response.addProperty("errorCode", 4);
            response.addProperty("errorDescription", "Incorrect transaction: " + e);
            response.addProperty("error", e.getMessage());
        }
        return response;
    }
}
