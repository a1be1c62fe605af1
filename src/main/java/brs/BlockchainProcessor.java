package brs;

import anne.peer.Peer;

import com.google.gson.JsonObject;

public interface BlockchainProcessor {

    boolean isScanning();

    void forgeNewBlock(String secretPhrase, byte[] publicKey, long nonce, int solutionSeconds) throws BlockNotAcceptedException;

    Boolean processPeerBlock(JsonObject request, Peer peer, Boolean addToSyncCache) throws BlockNotAcceptedException;

    /**
     * A block that was refused: forged too early, built on an unknown block, or failing
     * validation.
     */
    class BlockNotAcceptedException extends LegacyException {

        public BlockNotAcceptedException(String message) {
            super(message);
        }

        public BlockNotAcceptedException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
