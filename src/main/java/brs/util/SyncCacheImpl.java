package brs.util;

import anne.Block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Blocks fetched from peers while syncing, before they are pushed onto the chain, reachable by id
 * and by the id of the block before them. While locked the cache takes no new blocks.
 */
public class SyncCacheImpl {

    private final Map<Long, Block> blocksById = new ConcurrentHashMap<>();
    private final Map<Long, Block> blocksByPreviousId = new ConcurrentHashMap<>();
    private volatile boolean locked = false;

    /**
     * @return false when the cache is locked
     */
    public boolean addBlock(Block block) {
        if (locked) {
            return false;
        }
        blocksById.put(block.getId(), block);
        blocksByPreviousId.put(block.getPreviousBlockId(), block);
        return true;
    }

    public Block getBlock(Long blockId) {
        return blockId == null ? null : blocksById.get(blockId);
    }

    /**
     * The cached block built on the given block, or null.
     */
    public Block getNextBlock(long blockId) {
        return blocksByPreviousId.get(blockId);
    }

    public void clear() {
        blocksById.clear();
        blocksByPreviousId.clear();
    }

    public void lockCache() {
        locked = true;
    }

    public void unlockCache() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }
}
