/*
 * An immutable record of one stored transaction: string identifiers for the transaction and for
 * its input, output and change commitments, plus the block height and timestamp it was recorded
 * with. Every field is final, set once in the constructor and read only through getters.
 */
package anne.ANNEDARK;

public class DarkTxRecord {
    private final String txHash;
    private final String inputCommitmentHash;
    private final String outputCommitmentHash;
    private final String changeCommitmentHash;
    /**
     * blockHeight and timestamp are plain longs, and no unit or range is checked here.
     */
    private final long blockHeight;
    private final long timestamp;
    
    public DarkTxRecord(String txHash, String inputCommitmentHash, String outputCommitmentHash, 
            String changeCommitmentHash, long blockHeight, long timestamp) {
        this.txHash = txHash;
        this.inputCommitmentHash = inputCommitmentHash;
        this.outputCommitmentHash = outputCommitmentHash;
        this.changeCommitmentHash = changeCommitmentHash;
        this.blockHeight = blockHeight;
        this.timestamp = timestamp;
    }
    
    public String getTxHash() { return txHash; }
    public String getInputCommitmentHash() { return inputCommitmentHash; }
    public String getOutputCommitmentHash() { return outputCommitmentHash; }
    public String getChangeCommitmentHash() { return changeCommitmentHash; }
    public long getBlockHeight() { return blockHeight; }
    public long getTimestamp() { return timestamp; }
}
