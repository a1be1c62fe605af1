/*
 * Builds, validates and, when a secret phrase is available, signs and broadcasts a transaction
 * through ANNE's transaction processor. CUSTODIALTXSEND acts for a caller-supplied account and
 * secret phrase. ANNODETXSEND acts for this node's own account and secret, both taken from
 * NetworkParametersAnneBase. Both methods need either a secret phrase or a hex public key. Both
 * check amount plus fee against the unconfirmed balance before building with a fixed deadline of
 * 1440. A balance shortfall or a validation failure is logged and returns null.
 */
package anne.net;

import anne.ANNE;
import anne.crypto.Crypto;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionProcessorImpl;
import brs.services.TransactionService;
import brs.util.Convert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnodeTXSender {
    public static final Logger logger = LoggerFactory.getLogger(AnnodeTXSender.class);
    /**
     * With only publicKeyValue given, it returns the built and validated transaction unsigned and
     * nothing is broadcast; with a secret phrase, it returns the signed and broadcast one.
     */
    public static Transaction CUSTODIALTXSEND(TransactionService transactionService, String secretPhrase, Account account, Long recipientId, long amountNQT, Attachment attachment, String referencedTransactionFullHash, String publicKeyValue, String recipientPublicKeyValue, long feeNQT) throws LegacyException {
        if (secretPhrase == null && publicKeyValue == null) {
            logger.warn("(CUSTODIALTXSEND) no secretPhrase and no publicKeyValue");
            return null;
        }

        short deadline = (short) 1440;

        try {
            // safeAdd throws ArithmeticException on overflow, for example when Long.MAX_VALUE is
            // added to a fee of 1, and that case is treated the same as a balance that is too low.
            if (Convert.safeAdd(amountNQT, feeNQT) > account.getUnconfirmedBalanceNQT()) {
                logger.warn("(CUSTODIALTXSEND) not engough funds");
                return null;
            }
        } catch (ArithmeticException e) {
            logger.warn("(CUSTODIALTXSEND) not engough funds");
            return null;
        }

        // When both are supplied, the secret phrase wins, so the sender key matches the signature
        // made below.
        byte[] publicKey = secretPhrase != null ? Crypto.getPublicKey(secretPhrase) : Convert.parseHexString(publicKeyValue);
        TransactionProcessorImpl transactionProcessor = ANNE.getTransactionProcessor();
        try {
        Transaction.Builder builder = transactionProcessor.newTransactionBuilder(publicKey, amountNQT, feeNQT, deadline, attachment);
        if (referencedTransactionFullHash != null) {
            builder.referencedTransactionFullHash(referencedTransactionFullHash);
        }
            builder.recipientId(recipientId);
            Transaction transaction = builder.build();
            
            // Validated once unsigned, so a caller with only a public key still gets a checked
            // transaction, and again after signing, before the broadcast.
            transactionService.validate(transaction);
            if(secretPhrase != null) {
                transaction.sign(secretPhrase);
                transactionService.validate(transaction);
                transactionProcessor.broadcast(transaction);
            }
            return transaction;
        } catch (LegacyException.NotYetEnabledException e) {
            logger.warn("(CUSTODIALTXSEND) exception not handled");
            return null;
        } catch (LegacyException.ValidationException e) {
            logger.warn("(CUSTODIALTXSEND) exception "+ e.getMessage());
            return null;
        }
    }

    /**
     * Returns only the transaction id. When the node has no secret, it returns null even if
     * publicKeyValue is given, because nothing can be signed or broadcast.
     */
    public static Long ANNODETXSEND(TransactionService transactionService, Long recipientId, long amountNQT, Attachment attachment, String referencedTransactionFullHash, String publicKeyValue, String recipientPublicKeyValue, long feeNQT) throws LegacyException {
        NetworkParametersAnneBase NPAB=NetworkParametersAnneBase.getInstance();
        Account annodeAccount=Account.getAccount(NPAB.getNodeAccountId());
        String secretPhrase=NPAB.getNodeSecret();

        if (secretPhrase == null && publicKeyValue == null) {
            logger.warn("(CUSTODIALTXSEND) no secretPhrase and no publicKeyValue");
            return null;
        }

        short deadline = (short) 1440;

        try {
            // A node account missing from the ledger counts as insufficient funds.
            if (annodeAccount == null || Convert.safeAdd(amountNQT, feeNQT) > annodeAccount.getUnconfirmedBalanceNQT()) {
                logger.warn("(CUSTODIALTXSEND) not engough funds");
                return null;
            }
        } catch (ArithmeticException e) {
            logger.warn("(CUSTODIALTXSEND) not engough funds");
            return null;
        }

        byte[] publicKey = secretPhrase != null ? Crypto.getPublicKey(secretPhrase) : Convert.parseHexString(publicKeyValue);
        TransactionProcessorImpl transactionProcessor = ANNE.getTransactionProcessor();
        try {
        Transaction.Builder builder = transactionProcessor.newTransactionBuilder(publicKey, amountNQT, feeNQT, deadline, attachment);
        if (referencedTransactionFullHash != null) {
            builder.referencedTransactionFullHash(referencedTransactionFullHash);
        }
        // The recipient is set only when the attachment's transaction type has one; attachment
        // must be non-null here.
        if (attachment.getTransactionType().hasRecipient()) {
            builder.recipientId(recipientId);
        }
            Transaction transaction = builder.build();
            transactionService.validate(transaction);

            if(secretPhrase != null) {
                transaction.sign(secretPhrase);
                transactionService.validate(transaction);
                transactionProcessor.broadcast(transaction);
            }else{
                return null;
            }
            return transaction.getId();
        } catch (LegacyException.NotYetEnabledException e) {
            logger.warn("(CUSTODIALTXSEND) exception not handled");
            return null;
        } catch (LegacyException.ValidationException e) {
            logger.warn("(CUSTODIALTXSEND) exception "+ e.getMessage());
            return null;
        }
    }
}
