package brs.services;

import anne.Block;
import anne.peer.Peer;

import brs.BlockchainProcessor;

public interface BlockService {

    long getBlockReward(Block block);

    /**
     * Scores the block's nonce, stores its solution seconds on the block and tells whether the
     * block respected them.
     */
    Boolean preVerifyDeadline(Block block, Peer peer) throws BlockchainProcessor.BlockNotAcceptedException;
}
