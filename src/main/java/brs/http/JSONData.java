package brs.http;

import anne.AnneWallet.ANNODE_TRANSACTIONS;

import brs.Account;
import brs.Transaction;
import brs.util.Convert;

import com.google.gson.JsonObject;

/** JSON forms of accounts and transactions in API replies. */
public final class JSONData {

    private JSONData() {
    }

    public static JsonObject accountBalance(Account account) {
        JsonObject json = new JsonObject();
        if (account == null) {
            json.addProperty("balanceNQT", "0");
            json.addProperty("unconfirmedBalanceNQT", "0");
            json.addProperty("forgedBalanceNQT", "0");
            return json;
        }
        json.addProperty("balanceNQT", String.valueOf(account.getBalanceNQT()));
        json.addProperty("unconfirmedBalanceNQT", String.valueOf(account.getUnconfirmedBalanceNQT()));
        json.addProperty("forgedBalanceNQT", String.valueOf(account.getForgedBalanceNQT()));
        json.addProperty("scatbalance", account.getScatBalanceAnnies());
        if (account.getPublicKey() != null) {
            json.addProperty("publicKey", Convert.toHexString(account.getPublicKey()));
        }
        return json;
    }

    /** the JSON form that the wallet's ANNODE_TRANSACTIONS already builds */
    public static JsonObject unconfirmedTransaction(Transaction transaction) {
        return ANNODE_TRANSACTIONS.unconfirmedTransaction(transaction);
    }

    public static JsonObject transaction(Transaction transaction, int currentBlockchainHeight) {
        JsonObject json = unconfirmedTransaction(transaction);
        json.addProperty("confirmations", currentBlockchainHeight - transaction.getHeight());
        return json;
    }
}
