/*
 * Immutable value describing one stored commitment: its hash, whether it is spent, the block
 * height and transaction hash that created it. Changing the spent state means building a new
 * instance, which is what markCommitmentSpent does.
 */
package anne.ANNEDARK;

public class CommitmentRecord {
    private final String commitmentHash;
    private final boolean isSpent;
    private final long createdBlock;
    private final String createdTxHash;
    
    public CommitmentRecord(String commitmentHash, boolean isSpent, long createdBlock, String createdTxHash) {
        this.commitmentHash = commitmentHash;
        this.isSpent = isSpent;
        this.createdBlock = createdBlock;
        this.createdTxHash = createdTxHash;
    }
    
    public String getCommitmentHash() { return commitmentHash; }
    public boolean isSpent() { return isSpent; }
    public long getCreatedBlock() { return createdBlock; }
    public String getCreatedTxHash() { return createdTxHash; }
}
