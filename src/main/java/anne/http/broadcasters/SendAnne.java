/*
 * Builds a plain payment transaction. It resolves the recipient address from the request and fails
 * with a JSON message if none is given. Otherwise it hands the recipient's signed long id and the
 * parsed amount to createTransaction along with the sender account.
 */
package anne.http.broadcasters;

import anne.http.APITag;
import anne.utils.AddressUtils;
import anne.utils.JsonHelper;

import annej.entity.AnneAddress;

import brs.Account;
import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class SendAnne extends CreateTransaction {
    
    private final ParameterService parameterService;

    public SendAnne(ParameterService parameterService, APITransactionManager apiTransactionManager) {
        super(new APITag[]{APITag.ACCOUNTS, APITag.TRANSACTIONS, APITag.CREATE_TRANSACTION}, apiTransactionManager, "recipient", "amountNQT");
        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {

        AnneAddress address = AddressUtils.fromRequestParameter(req);
        
        if (address == null) {
            return JsonHelper.makeFailResponse("recipient missing");
        }

        long recipientFinal = address.getSignedLongId();

        long amountNQT = ParameterParser.getAmountNQT(req);
        Account account = parameterService.getSenderAccount(req);
        
        // No attachment is passed, so the transaction carries only the sender, the recipient id
        // and the amount.
        return createTransaction(req, account, recipientFinal, amountNQT);
        
    }
    
}
