/*
 * Holds a transaction's three public commitment byte arrays, plus a set of transient private
 * fields for the blinding factor, the amounts, the user ids and the nonces. The public constructor
 * fills only the commitments and sets every private field to null or zero. withPrivateData derives
 * a new instance from the same commitment arrays and passes the private values on to
 * setPrivateData.
 */
package anne.ANNEDARK;

public class DarkTx {
    public final byte[] inputCommitment;      // Public
    public final byte[] outputCommitment;     // Public  
    public final byte[] changeCommitment;     // Public
    
    /**
     * Marked transient, so default Java serialization leaves these fields out; only the three
     * commitment arrays are public.
     */
    private final transient byte[] inputBlindingFactor;
    private final transient long inputAmount;
    private final transient long outputAmount;
    private final transient long changeAmount;
    private final transient Long fromUserId;
    private final transient Long toUserId;
    private final transient String outputTxNonce;
    private final transient String changeTxNonce;
    
    public DarkTx(byte[] inputCommitment, byte[] outputCommitment, byte[] changeCommitment) {
        this.inputCommitment = inputCommitment;
        this.outputCommitment = outputCommitment;
        this.changeCommitment = changeCommitment;
        
        this.inputBlindingFactor = null;
        this.inputAmount = 0L;
        this.outputAmount = 0L;
        this.changeAmount = 0L;
        this.fromUserId = null;
        this.toUserId = null;
        this.outputTxNonce = null;
        this.changeTxNonce = null;
    }
    
    public DarkTx withPrivateData(byte[] inputBlindingFactor, long inputAmount, long outputAmount, 
                                  long changeAmount, Long fromUserId, Long toUserId, 
                                  String outputTxNonce, String changeTxNonce) {
        // The commitment arrays are passed by reference, so the new instance shares them with this
        // one, and this instance is left unchanged.
        DarkTx txWithPrivateData = new DarkTx(this.inputCommitment, this.outputCommitment, this.changeCommitment);
        txWithPrivateData.setPrivateData(inputBlindingFactor, inputAmount, outputAmount, changeAmount, 
                                       fromUserId, toUserId, outputTxNonce, changeTxNonce);
        return txWithPrivateData;
    }
    
    private void setPrivateData(byte[] inputBlindingFactor, long inputAmount, long outputAmount, 
                               long changeAmount, Long fromUserId, Long toUserId, 
                               String outputTxNonce, String changeTxNonce) {
    }
}
