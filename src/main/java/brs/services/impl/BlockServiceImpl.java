package brs.services.impl;

import anne.Block;
import anne.GeneratorImpl;
import anne.peer.Peer;

import brs.Account;
import brs.Blockchain;
import brs.BlockchainProcessor;
import brs.Generator;
import brs.services.BlockService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Block checks that need the chain: the reward at a block's height, and the deadline check of a
 * block from a peer. The deadline check scores the block's nonce against its previous block the
 * way the generator scores submissions (Generator.testBlockNonce), keeps the result on the block
 * and refuses a block stamped before its solution time; the 30 seconds of slack are the ones the
 * generator allows when it forges.
 */
public class BlockServiceImpl implements BlockService {

    private static final Logger logger = LoggerFactory.getLogger(BlockServiceImpl.class);

    private static final int FORGING_SLACK_SECONDS = 30;

    private final Blockchain blockchain;
    private final Generator generator;

    public BlockServiceImpl(Blockchain blockchain, Generator generator) {
        this.blockchain = blockchain;
        this.generator = generator;
    }

    @Override
    public long getBlockReward(Block block) {
        return blockchain.getBlockReward(block.getHeight());
    }

    @Override
    public Boolean preVerifyDeadline(Block block, Peer peer) throws BlockchainProcessor.BlockNotAcceptedException {
        Block previous = blockchain.getBlock(block.getPreviousBlockId());
        if (previous == null) {
            throw new BlockchainProcessor.BlockNotAcceptedException("previous block " + Long.toUnsignedString(block.getPreviousBlockId())
                    + " of block " + block.getStringId() + " is unknown");
        }
        byte[] generatorPublicKey = block.getGeneratorPublicKey();
        if (generatorPublicKey == null || block.getGeneratorId() == null
                || Account.getId(generatorPublicKey) != block.getGeneratorId()) {
            throw new BlockchainProcessor.BlockNotAcceptedException("generator public key of block " + block.getStringId()
                    + " does not give its generator id");
        }
        GeneratorImpl.GeneratorStateImpl state = generator.testBlockNonce(block, previous, block.getHeight());
        int solutionSeconds = state.getSolutionSeconds();
        block.setSolutionSeconds(solutionSeconds);

        int elapsed = block.getTimestamp() - previous.getTimestamp();
        if (elapsed + FORGING_SLACK_SECONDS < solutionSeconds) {
            logger.debug("block {} h={} from {} stamped {} s after its previous block, before its solution time of {} s",
                    block.getStringId(), block.getHeight(), peer == null ? "this annode" : peer.getAnnouncedAddress(),
                    elapsed, solutionSeconds);
            return false;
        }
        return true;
    }
}
