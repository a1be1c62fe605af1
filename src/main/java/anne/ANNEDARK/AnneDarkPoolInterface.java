/*
 * Keeps commitments, dark-transaction records and deposit transactions in three concurrent maps
 * held only in memory, and implements the blockchain storage contract on top of them. Commitments
 * and dark transactions are keyed by their hash strings, and deposits by transaction id. Records
 * are immutable, so updates replace the whole entry.
 */
package anne.ANNEDARK;

import brs.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnneDarkPoolInterface implements DarkPoolBlockchainInterface {
    
    // In-memory storage
    private final Map<String, CommitmentRecord> commitments = new ConcurrentHashMap<>();
    private final Map<String, DarkTxRecord> darkTxs = new ConcurrentHashMap<>();
    private final Map<Long, Transaction> depositTxs = new ConcurrentHashMap<>();
    /**
     * Nothing in this class changes it, so every stored record gets created block 1000.
     */
    private long currentBlockHeight = 1000L; // Fixed block height used for new records
    
    @Override
    public List<CommitmentRecord> getAllCommitments() {
        // Returns a snapshot copy in map iteration order, not insertion order; later stores don't
        // show up in it.
        return new ArrayList<>(commitments.values());
    }
    
    @Override
    public CommitmentRecord getCommitment(String commitmentHash) {
        return commitments.get(commitmentHash);
    }
    
    @Override
    public void storeCommitment(String commitmentHash, String creatingTxHash, boolean isSpent) {
        // Storing an existing hash again replaces its record, including the spent flag and
        // creating transaction.
        CommitmentRecord record = new CommitmentRecord(
            commitmentHash,
            isSpent,
            currentBlockHeight,
            creatingTxHash
        );
        commitments.put(commitmentHash, record);
    }
    
    @Override
    public void markCommitmentSpent(String commitmentHash) {
        // Because CommitmentRecord is immutable, a new record is built with spent set to true,
        // keeping the original block and transaction; an unknown hash is ignored.
        CommitmentRecord record = commitments.get(commitmentHash);
        if (record != null) {
            CommitmentRecord updated = new CommitmentRecord(
                commitmentHash,
                true, // Mark as spent
                record.getCreatedBlock(),
                record.getCreatedTxHash()
            );
            commitments.put(commitmentHash, updated);
        }
    }
    
    @Override
    public boolean isCommitmentSpent(String commitmentHash) {
        CommitmentRecord record = commitments.get(commitmentHash);
        // An unknown hash counts as not spent.
        return record != null && record.isSpent();
    }
    
    @Override
    public boolean commitmentExists(String commitmentHash) {
        return commitments.containsKey(commitmentHash);
    }
    
    @Override
    public List<DarkTxRecord> getAllDarkTxs() {
        return new ArrayList<>(darkTxs.values());
    }
    
    @Override
    public DarkTxRecord getDarkTx(String txHash) {
        return darkTxs.get(txHash);
    }
    
    @Override
    public void storeDarkTx(String txHash, String inputCommitmentHash, String outputCommitmentHash, String changeCommitmentHash) {
        DarkTxRecord record = new DarkTxRecord(
            txHash,
            inputCommitmentHash,
            outputCommitmentHash,
            changeCommitmentHash,
            currentBlockHeight,
            System.currentTimeMillis()
        );
        darkTxs.put(txHash, record);
    }
    
    @Override
    public List<Transaction> getDepositTransactions() {
        return new ArrayList<>(depositTxs.values());
    }
    
    @Override
    public Transaction getDepositTransaction(Long txid) {
        return depositTxs.get(txid);
    }
    
    @Override
    public void storeDepositTransaction(Transaction tx, String commitmentHashString) {
        // Keyed only by tx.getId(); the commitment hash argument is not stored, and a second
        // transaction with the same id replaces the first.
        depositTxs.put(tx.getId(), tx);
    }
    
    @Override
    public boolean validateCommitment(String commitmentHash) {
        // Accepts only exactly 64 hex digits in either case, and rejects null and the single
        // constant string in the last clause.
        return commitmentHash != null && 
               commitmentHash.length() == 64 && // 32 bytes as hex
               commitmentHash.matches("^[0-9a-fA-F]{64}$") &&
               !commitmentHash.equals("0000000000000000000000000000000000000000000000000000000000000000");
    }
}
