package brs.http;

import anne.http.APITag;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

/** Base route sendMessage: a message transaction to a recipient (the text comes in "message"). */
public final class SendMessage extends CreateTransaction {

    private final ParameterService parameterService;

    public SendMessage(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(new APITag[] {APITag.MESSAGES, APITag.CREATE_TRANSACTION}, apiTransactionManager, "recipient");
        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
        long recipientId = ParameterParser.getRecipientId(req);
        Account account = parameterService.getSenderAccount(req);
        return createTransaction(req, account, recipientId, 0, Attachment.ARBITRARY_MESSAGE);
    }
}
