package brs.http;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds a transaction from an API request, signs it when the request carries the secret phrase
 * and broadcasts it unless the request says broadcast=false. CreateTransaction hands its requests
 * here.
 */
public interface APITransactionManager {

    JsonElement createTransaction(HttpServletRequest req, Account senderAccount, Long recipientId, long amountNQT,
                                  Attachment attachment) throws LegacyException;
}
