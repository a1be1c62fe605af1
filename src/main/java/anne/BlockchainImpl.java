/*
 * The chain as stored in the block and transaction tables. The last block is kept in memory and
 * set by BlockchainProcessorImpl when it pushes or pops blocks; everything else is read from the
 * database. Rewards follow Consts.BLOCK_REWARD_*: BLOCK_REWARD_START annies, 99% of it after every
 * BLOCK_REWARD_CYCLE blocks, the sunset amount from BLOCK_REWARD_18500_HEIGHT and nothing after
 * BLOCK_REWARD_LIMIT_HEIGHT.
 */
package anne;

import static anne.db.tables.Block.BLOCK;
import static anne.db.tables.Transaction.TRANSACTION;

import anne.db.tables.records.BlockRecord;
import anne.db.tables.records.TransactionRecord;
import anne.utils.Consts;

import brs.Blockchain;
import brs.LegacyException;
import brs.Transaction;
import brs.db.TransactionDb;
import brs.db.sql.Db;
import brs.db.sql.SqlTransactionDb;
import brs.util.Convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jooq.DSLContext;
import org.jooq.Result;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockchainImpl implements Blockchain {

    private static final Logger logger = LoggerFactory.getLogger(BlockchainImpl.class);

    private final AtomicReference<Block> lastBlock = new AtomicReference<>();

    public BlockchainImpl() {
    }

    @Override
    public Block getLastBlock() {
        Block b = lastBlock.get();
        if (b == null) {
            b = Db.useDSLContext(ctx -> {
                BlockRecord r = ctx.selectFrom(BLOCK).orderBy(BLOCK.HEIGHT.desc()).limit(1).fetchAny();
                return r == null ? null : loadBlock(r);
            });
            if (b != null) lastBlock.compareAndSet(null, b);
        }
        return b;
    }

    /** Moves the tip (push, pop, boot). */
    public void setLastBlock(Block block) {
        lastBlock.set(block);
    }

    @Override
    public int getHeight() {
        Block last = getLastBlock();
        return last == null ? 0 : last.getHeight();
    }

    @Override
    public Block getBlock(long blockId) {
        Block last = lastBlock.get();
        if (last != null && last.getId() == blockId) {
            return last;
        }
        return Db.useDSLContext(ctx -> {
            BlockRecord r = ctx.selectFrom(BLOCK).where(BLOCK.ID.eq(blockId)).fetchAny();
            return r == null ? null : loadBlock(r);
        });
    }

    public boolean hasBlock(long blockId) {
        return Db.useDSLContext(ctx -> ctx.fetchExists(ctx.selectFrom(BLOCK).where(BLOCK.ID.eq(blockId))));
    }

    @Override
    public Block getBlockAtHeight(int height) {
        Block last = lastBlock.get();
        if (last != null && last.getHeight() == height) {
            return last;
        }
        return Db.useDSLContext(ctx -> {
            BlockRecord r = ctx.selectFrom(BLOCK).where(BLOCK.HEIGHT.eq(height)).fetchAny();
            return r == null ? null : loadBlock(r);
        });
    }

    /** Blocks from fromHeight to toHeight (both included), newest first. */
    @Override
    public Collection<? extends Block> getBlocks_fromTo(int fromHeight, int toHeight) {
        return Db.useDSLContext(ctx -> {
            List<Block> blocks = new ArrayList<>();
            for (BlockRecord r : ctx.selectFrom(BLOCK)
                    .where(BLOCK.HEIGHT.between(fromHeight, toHeight))
                    .orderBy(BLOCK.HEIGHT.desc()).fetch()) {
                blocks.add(loadBlock(r));
            }
            return blocks;
        });
    }

    /** Blocks after the given height, oldest first, at most limit. */
    public List<Block> getBlocksAfter(int height, int limit) {
        return Db.useDSLContext(ctx -> {
            List<Block> blocks = new ArrayList<>();
            for (BlockRecord r : ctx.selectFrom(BLOCK)
                    .where(BLOCK.HEIGHT.gt(height))
                    .orderBy(BLOCK.HEIGHT.asc()).limit(limit).fetch()) {
                blocks.add(loadBlock(r));
            }
            return blocks;
        });
    }

    @Override
    public Transaction getTransaction(long transactionId) {
        return Db.useDSLContext(ctx -> {
            TransactionRecord r = ctx.selectFrom(TRANSACTION).where(TRANSACTION.ID.eq(transactionId)).fetchAny();
            return r == null ? null : loadTransaction(r);
        });
    }

    /** Confirmed transactions sent or received by nid from the given height on, newest first. */
    @Override
    public Collection<Transaction> getTransactions_Ex(Long nid, Integer height) {
        return Db.useDSLContext(ctx -> {
            List<Transaction> txs = new ArrayList<>();
            for (TransactionRecord r : ctx.selectFrom(TRANSACTION)
                    .where(TRANSACTION.SENDER_ID.eq(nid).or(TRANSACTION.RECIPIENT_ID.eq(nid)))
                    .and(TRANSACTION.HEIGHT.ge(height == null ? 0 : height))
                    .orderBy(TRANSACTION.HEIGHT.desc(), TRANSACTION.DB_ID.desc()).fetch()) {
                Transaction t = loadTransaction(r);
                if (t != null) txs.add(t);
            }
            return txs;
        });
    }

    /** Reward of a block: it falls to 99% with every moonth (BLOCK_REWARD_CYCLE blocks, heights 1..21240 are the first). */
    @Override
    public long getBlockReward(int height) {
        if (height <= 0) return 0;
        if (height > Consts.BLOCK_REWARD_LIMIT_HEIGHT) return Consts.BLOCK_REWARD_LIMIT_AMOUNT;
        if (height >= Consts.BLOCK_REWARD_18500_HEIGHT) return Consts.BLOCK_REWARD_SUNSET_AMOUNT;
        long reward = Consts.BLOCK_REWARD_START;
        int cycles = (height - 1) / Consts.BLOCK_REWARD_CYCLE;
        for (int i = 0; i < cycles; i++) {
            reward = reward * Consts.BLOCK_REWARD_CYCLE_PERCENTAGE / 100;
        }
        return reward;
    }

    /** Sum of the block rewards of all blocks up to the current height. */
    @Override
    public long getTotalMined() {
        int h = getHeight();
        long total = 0;
        int start = 1;
        while (start <= h) {
            int end = Math.min(h, ((start - 1) / Consts.BLOCK_REWARD_CYCLE + 1) * Consts.BLOCK_REWARD_CYCLE);
            if (start < Consts.BLOCK_REWARD_18500_HEIGHT) end = Math.min(end, Consts.BLOCK_REWARD_18500_HEIGHT - 1);
            else if (start <= Consts.BLOCK_REWARD_LIMIT_HEIGHT) end = Math.min(h, Consts.BLOCK_REWARD_LIMIT_HEIGHT);
            else break;
            total += getBlockReward(start) * (long) (end - start + 1);
            start = end + 1;
        }
        return total;
    }

    // ------------------------------------------------------------------ storage (used by the processor)

    static Block loadBlock(BlockRecord r) {
        Block block = new Block(r.getVersion(), r.getTimestamp(),
                r.getPreviousBlockId() == null ? 0L : r.getPreviousBlockId(),
                r.getTotalAmount(), r.getTotalFee(), r.getPayloadLength(), r.getPayloadHash(),
                r.getGeneratorPublicKey(), r.getGenerationSignature(), r.getBlockSignature(),
                r.getPreviousBlockHash(), r.getNonce(), r.getId(), r.getHeight(), r.getGeneratorId());
        block.setSM1(r.getSm1(), null);
        block.setSM2(r.getSm2(), null);
        block.setSM3(r.getSm3(), null);
        block.setSM4(r.getSm4(), null);
        block.setSM5(r.getSm5(), null);
        block.setSM6(r.getSm6(), null);
        block.setSM7(r.getSm7(), null);
        // the annodes that brought the shares in are only kept in block_bytes
        byte[] bytes = r.getBlockBytes();
        if (bytes != null && bytes.length >= 14 * 8 + 64) {
            java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int baStart = bytes.length - 64 - 7 * 8;
            Long[] nids = block.getSMNids();
            for (int i = 0; i < 7; i++) {
                long ba = bb.getLong(baStart + i * 8);
                block.setSM(i + 1, nids[i], ba == 0 ? null : ba);
            }
        }
        if (r.getPostTriggerRan() != null) block.byte_post_trigger_ran = r.getPostTriggerRan();
        return block;
    }

    static List<Transaction> loadBlockTransactions(long blockId) {
        return Db.useDSLContext(ctx -> {
            List<Transaction> txs = new ArrayList<>();
            Result<TransactionRecord> rs = ctx.selectFrom(TRANSACTION)
                    .where(TRANSACTION.BLOCK_ID.eq(blockId)).orderBy(TRANSACTION.DB_ID.asc()).fetch();
            for (TransactionRecord r : rs) {
                Transaction t = loadTransaction(r);
                if (t != null) txs.add(t);
            }
            return txs;
        });
    }

    private static Transaction loadTransaction(TransactionRecord r) {
        TransactionDb tdb = Db.getDbsByDatabaseType().getTransactionDb();
        try {
            return tdb.loadTransaction(r);
        } catch (LegacyException.ValidationException e) {
            logger.error("Transaction {} in the database is not valid: {}", r.getId(), e.getMessage());
            return null;
        }
    }

    private static Long nz(Long l) {
        return (l == null || l == 0) ? null : l;
    }

    /** Writes the block row and its transactions (inside the caller's DB transaction). */
    static void saveBlock(DSLContext ctx, Block block) {
        Long[] sm = block.getSMNids();
        ctx.insertInto(BLOCK)
           .set(BLOCK.ID, block.getId())
           .set(BLOCK.VERSION, block.getVersion())
           .set(BLOCK.TIMESTAMP, block.getTimestamp())
           .set(BLOCK.PREVIOUS_BLOCK_ID, block.getPreviousBlockId() == 0 ? null : block.getPreviousBlockId())
           .set(BLOCK.TOTAL_AMOUNT, block.getTotalAmountNQT())
           .set(BLOCK.TOTAL_FEE, block.getTotalFeeNQT())
           .set(BLOCK.PAYLOAD_LENGTH, block.getPayloadLength())
           .set(BLOCK.GENERATOR_PUBLIC_KEY, block.getGeneratorPublicKey())
           .set(BLOCK.PREVIOUS_BLOCK_HASH, block.getPreviousBlockHash())
           .set(BLOCK.CUMULATIVE_DIFFICULTY, new byte[0])
           .set(BLOCK.BASE_TARGET, Consts.MIN2_BASE_TARGET)
           .set(BLOCK.HEIGHT, block.getHeight())
           .set(BLOCK.GENERATION_SIGNATURE, block.getGenerationSignature())
           .set(BLOCK.BLOCK_SIGNATURE, block.getBlockSignature())
           .set(BLOCK.PAYLOAD_HASH, block.getPayloadHash())
           .set(BLOCK.GENERATOR_ID, block.getGeneratorId())
           .set(BLOCK.NONCE, block.getNonce())
           .set(BLOCK.BLOCK_BYTES, block.getBytes())
           .set(BLOCK.SM1, sm[0]).set(BLOCK.SM2, sm[1]).set(BLOCK.SM3, sm[2]).set(BLOCK.SM4, sm[3])
           .set(BLOCK.SM5, sm[4]).set(BLOCK.SM6, sm[5]).set(BLOCK.SM7, sm[6])
           .execute();
        if (block.getPreviousBlockId() != 0) {
            ctx.update(BLOCK).set(BLOCK.NEXT_BLOCK_ID, block.getId())
               .where(BLOCK.ID.eq(block.getPreviousBlockId())).execute();
        }
        for (Transaction t : block.getTransactions()) {
            saveTransaction(ctx, t);
        }
    }

    private static void saveTransaction(DSLContext ctx, Transaction t) {
        String refHash = t.getReferencedTransactionFullHash();
        String fullHash = t.getFullHash();
        ctx.insertInto(TRANSACTION)
           .set(TRANSACTION.ID, t.getId())
           .set(TRANSACTION.DEADLINE, t.getDeadline())
           .set(TRANSACTION.SENDER_PUBLIC_KEY, t.getSenderPublicKey())
           .set(TRANSACTION.RECIPIENT_ID, nz(t.getRecipientId()))
           .set(TRANSACTION.AMOUNT, t.getAmountNQT())
           .set(TRANSACTION.FEE, t.getFeeNQT())
           .set(TRANSACTION.REFERENCED_TRANSACTION_FULLHASH, refHash == null ? null : Convert.parseHexString(refHash))
           .set(TRANSACTION.HEIGHT, t.getHeight())
           .set(TRANSACTION.BLOCK_ID, t.getBlockId())
           .set(TRANSACTION.SIGNATURE, t.getSignature())
           .set(TRANSACTION.TIMESTAMP, t.getTimestamp())
           .set(TRANSACTION.TYPE, t.getType().getType())
           .set(TRANSACTION.SUBTYPE, t.getType().getSubtype())
           .set(TRANSACTION.SENDER_ID, t.getSenderId())
           .set(TRANSACTION.BLOCK_TIMESTAMP, t.getBlockTimestamp())
           .set(TRANSACTION.FULL_HASH, fullHash == null ? null : Convert.parseHexString(fullHash))
           .set(TRANSACTION.VERSION, t.getVersion())
           .set(TRANSACTION.EC_BLOCK_HEIGHT, t.getECBlockHeight())
           .set(TRANSACTION.EC_BLOCK_ID, t.getECBlockId())
           .set(TRANSACTION.HAS_MESSAGE, t.getMessage() != null)
           .set(TRANSACTION.HAS_ENCRYPTED_MESSAGE, t.getEncryptedMessage() != null)
           .set(TRANSACTION.HAS_PUBLIC_KEY_ANNOUNCEMENT, t.getPublicKeyAnnouncement() != null)
           .set(TRANSACTION.HAS_ENCRYPTTOSELF_MESSAGE, t.getEncryptToSelfMessage() != null)
           .set(TRANSACTION.ATTACHMENT_BYTES, SqlTransactionDb.getAttachmentBytes(t))
           .execute();
    }

    /** Deletes the blocks above height and their transactions (pop-off). */
    static void deleteBlocksAbove(DSLContext ctx, int height) {
        ctx.deleteFrom(TRANSACTION).where(TRANSACTION.HEIGHT.gt(height)).execute();
        ctx.deleteFrom(BLOCK).where(BLOCK.HEIGHT.gt(height)).execute();
        ctx.update(BLOCK).setNull(BLOCK.NEXT_BLOCK_ID).where(BLOCK.HEIGHT.eq(height)).execute();
    }
}
