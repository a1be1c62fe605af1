package brs.http;

import anne.crypto.Crypto;

import brs.Account;
import brs.services.ParameterService;
import brs.util.Convert;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the sender of an API request: the account of the secretPhrase's public key, or else of the
 * publicKey parameter.
 */
public class ParameterServiceImpl implements ParameterService {

    @Override
    public Account getSenderAccount(HttpServletRequest req) throws ParameterException {
        String secretPhrase = Convert.emptyToNull(req.getParameter("secretPhrase"));
        String publicKeyString = Convert.emptyToNull(req.getParameter("publicKey"));
        byte[] publicKey;
        if (secretPhrase != null) {
            publicKey = Crypto.getPublicKey(secretPhrase);
        } else if (publicKeyString != null) {
            try {
                publicKey = Convert.parseHexString(publicKeyString);
            } catch (RuntimeException e) {
                throw new ParameterException(JSONResponses.incorrect("publicKey"));
            }
            if (publicKey == null || publicKey.length != 32) {
                throw new ParameterException(JSONResponses.incorrect("publicKey"));
            }
        } else {
            throw new ParameterException(JSONResponses.MISSING_SECRET_PHRASE_OR_PUBLIC_KEY);
        }
        Account account = Account.getAccount(Account.getId(publicKey));
        if (account == null) {
            throw new ParameterException(JSONResponses.UNKNOWN_ACCOUNT);
        }
        return account;
    }
}
