package brs.http;

import anne.http.APITag;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;

import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the handlers that make a transaction. Next to the handler's own parameters it takes the
 * signing parameters (secretPhrase or publicKey, feeNQT, deadline, referencedTransactionFullHash,
 * broadcast, message, recipientPublicKey); createTransaction returns the reply of the
 * create-sign-broadcast pipeline.
 */
public abstract class CreateTransaction extends APIServlet.JsonRequestHandler {

    private static final String[] COMMON_PARAMETERS = new String[] {
        "secretPhrase", "publicKey", "feeNQT", "deadline", "referencedTransactionFullHash", "broadcast",
        "message", "recipientPublicKey"};

    private final APITransactionManager apiTransactionManager;

    public CreateTransaction(APITag[] apiTags, APITransactionManager apiTransactionManager, String... parameters) {
        super(apiTags, addCommonParameters(parameters));
        this.apiTransactionManager = apiTransactionManager;
    }

    private static String[] addCommonParameters(String[] parameters) {
        Set<String> all = new LinkedHashSet<>(Arrays.asList(parameters));
        all.addAll(Arrays.asList(COMMON_PARAMETERS));
        return all.toArray(new String[0]);
    }

    public final JsonElement createTransaction(HttpServletRequest req, Account senderAccount, Long recipientId,
                                               long amountNQT) throws LegacyException {
        return createTransaction(req, senderAccount, recipientId, amountNQT, Attachment.ORDINARY_PAYMENT);
    }

    public final JsonElement createTransaction(HttpServletRequest req, Account senderAccount, Long recipientId,
                                               long amountNQT, Attachment attachment) throws LegacyException {
        return apiTransactionManager.createTransaction(req, senderAccount, recipientId, amountNQT, attachment);
    }
}
