package brs;

import anne.Block;

import java.util.Collection;

public interface Blockchain {

    Block getLastBlock();

    int getHeight();

    Block getBlock(long blockId);

    Block getBlockAtHeight(int height);

    Collection<? extends Block> getBlocks_fromTo(int fromHeight, int toHeight);

    Transaction getTransaction(long transactionId);

    Collection<Transaction> getTransactions_Ex(Long nid, Integer height);

    long getTotalMined();

    long getBlockReward(int height);
}
