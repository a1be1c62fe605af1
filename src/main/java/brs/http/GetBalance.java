package brs.http;

import anne.http.APITag;

import brs.Account;
import brs.util.Convert;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

/** Base route getBalance: the balances of an account (its id is the neuron's nid). */
public final class GetBalance extends APIServlet.JsonRequestHandler {

    public GetBalance() {
        super(new APITag[] {APITag.ACCOUNTS}, "account");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String accountValue = ParameterParser.getString(req, "account", true);
        long accountId;
        try {
            accountId = Convert.parseAccountId(accountValue.trim());
        } catch (RuntimeException e) {
            throw new ParameterException(JSONResponses.incorrect("account"));
        }
        return JSONData.accountBalance(Account.getAccount(accountId));
    }
}
