package brs;

import anne.Block;
import anne.GeneratorImpl;
import anne.GeneratorStateWithMsg;
import anne.peer.Peer;
import anne.utils.ShareMiningRound;

import brs.util.Listener;
import brs.util.ThreadPool;

import com.google.gson.JsonArray;

import java.math.BigInteger;
import java.util.Collection;

/**
 * Takes mining submissions (solo nonces and share-mining nonces) and forges blocks from them;
 * implemented by anne.GeneratorImpl.
 */
public interface Generator {

    enum Event {
        NONCE_SUBMITTED, MINING_SHARE_SUBMITTED
    }

    enum MINING_MODE {
        MINING_MODE_SOLO, MINING_MODE_SHARE
    }

    interface GeneratorState {

        byte[] getPublicKey();

        Long getAccountId();

        int getSolutionSeconds();

        BigInteger getDeadlineLegacy();

        long getBlock();
    }

    boolean addListener(Listener<GeneratorState> listener, Event eventType);

    boolean removeListener(Listener<GeneratorState> listener, Event eventType);

    void generateForBlockchainProcessor(ThreadPool threadPool, BlockchainProcessor blockchainProcessor);

    GeneratorStateWithMsg addNonce(String secretPhrase, Long nonce);

    GeneratorStateWithMsg addNonceX(String secretPhrase, Long nonce, byte[] publicKey);

    GeneratorStateWithMsg addShareNonce(Long nonce, byte[] publicKey, String sigHex, int submissionHeight);

    GeneratorStateWithMsg addShareNonceFromPeer(Peer peer, Long submittingAnnode, Long nonce, byte[] publicKey, String sigHex,
            int solutionSecondsClaim, int submissionHeight, JsonArray smYDNA);

    ShareMiningRound getOrMakeShareMiningRound(Integer futureHeight);

    Collection<GeneratorState> getAllGenerators();

    byte[] calculateGenerationSignature(byte[] lastGenSig, long lastGenId);

    int calculateScoop(byte[] genSig, long height);

    BigInteger calculateHit(long accountId, long nonce, byte[] genSig, int scoop, int blockHeight);

    BigInteger calculateHit(byte[] genSig, byte[] scoopData);

    int calculateANNEDeadline(Boolean handicapMode, BigInteger hit, int blockHeight);

    void ResetAllGeneraators(String reason);

    GeneratorImpl.GeneratorStateImpl testBlockNonce(Block block, Block previousBlock, int height);
}
