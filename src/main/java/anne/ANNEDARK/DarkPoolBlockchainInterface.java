/*
 * Storage contract for the dark pool: commitments stored and looked up by hash string with a spent
 * flag, dark-transaction records by hash, and deposit transactions by numeric id, plus a format
 * check for commitment hashes. AnneDarkPoolInterface implements it with in-memory maps and shows
 * one possible set of semantics, such as replacing records on repeated stores.
 */
package anne.ANNEDARK;

import brs.Transaction;

import java.util.List;

public interface DarkPoolBlockchainInterface {
    
    // Commitment storage
    List<CommitmentRecord> getAllCommitments();
    CommitmentRecord getCommitment(String commitmentHash);
    void storeCommitment(String commitmentHash, String creatingTxHash, boolean isSpent);
    void markCommitmentSpent(String commitmentHash);
    boolean isCommitmentSpent(String commitmentHash);
    boolean commitmentExists(String commitmentHash);
    
    // Dark transaction storage
    List<DarkTxRecord> getAllDarkTxs();
    DarkTxRecord getDarkTx(String txHash);
    void storeDarkTx(String txHash, String inputCommitmentHash, String outputCommitmentHash, String changeCommitmentHash);
    
    // Deposit transaction access
    List<Transaction> getDepositTransactions();
    Transaction getDepositTransaction(Long txid);
    void storeDepositTransaction(Transaction tx, String commitmentHashString);
    
    // Validation
    boolean validateCommitment(String commitmentHash);
}
