package brs.http;

import anne.crypto.Crypto;

import brs.Account;
import brs.Appendix;
import brs.Transaction;
import brs.db.sql.SqlTransactionDb;
import brs.util.Convert;
import brs.util.JSON;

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

    public static JsonObject unconfirmedTransaction(Transaction transaction) {
        JsonObject json = new JsonObject();
        json.addProperty("type", transaction.getType().getType());
        json.addProperty("subtype", transaction.getType().getSubtype());
        json.addProperty("timestamp", transaction.getTimestamp());
        json.addProperty("deadline", transaction.getDeadline());
        json.addProperty("senderPublicKey", Convert.toHexString(transaction.getSenderPublicKey()));
        if (transaction.getRecipientId() != 0) {
            putAccount(json, "recipient", transaction.getRecipientId());
        }
        json.addProperty("amountNQT", String.valueOf(transaction.getAmountNQT()));
        json.addProperty("feeNQT", String.valueOf(transaction.getFeeNQT()));
        if (transaction.getReferencedTransactionFullHash() != null) {
            json.addProperty("referencedTransactionFullHash", transaction.getReferencedTransactionFullHash());
        }
        byte[] signature = Convert.emptyToNull(transaction.getSignature());
        if (signature != null) {
            json.addProperty("signature", Convert.toHexString(signature));
            json.addProperty("signatureHash", Convert.toHexString(Crypto.sha256().digest(signature)));
            json.addProperty("fullHash", transaction.getFullHash());
            json.addProperty("transaction", transaction.getStringId());
        } else if (!transaction.getType().isSigned()) {
            json.addProperty("fullHash", transaction.getFullHash());
            json.addProperty("transaction", transaction.getStringId());
        }
        JsonObject attachmentJSON = new JsonObject();
        for (Appendix appendage : transaction.getAppendages()) {
            JSON.addAll(attachmentJSON, appendage.getJsonObject());
        }
        if (attachmentJSON.size() > 0) {
            json.add("attachment", attachmentJSON);
        }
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

    public static JsonObject transaction(Transaction transaction, int currentBlockchainHeight) {
        JsonObject json = unconfirmedTransaction(transaction);
        json.addProperty("confirmations", currentBlockchainHeight - transaction.getHeight());
        return json;
    }

    private static void putAccount(JsonObject json, String name, long accountId) {
        json.addProperty(name, Convert.toUnsignedLong(accountId));
        json.addProperty(name + "RS", Convert.rsAccount(accountId));
    }
}
