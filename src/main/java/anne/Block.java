/*
 * One block of the chain: header fields, the seven share-miner slots (nid + the annode that
 * brought the share in), the generator's signature over the header and the block's transactions.
 * The id is the first 8 bytes of the sha256 of the signed header bytes (little-endian), except for
 * a genesis block, whose id is the network's configured genesis id. getJsonObject is the form
 * peers exchange; parseBlock reads it back. Blocks read from the block table keep their stored id.
 */
package anne;

import static anne.db.tables.Block.BLOCK;

import anne.crypto.Crypto;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;

import brs.Account;
import brs.LegacyException;
import brs.Transaction;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Block {

    private static final Logger logger = LoggerFactory.getLogger(Block.class);

    private final int version;
    private final int timestamp;
    private final long previousBlockId;
    private final byte[] generatorPublicKey;
    private final byte[] previousBlockHash;
    private final long totalAmountNQT;
    private final long totalFeeNQT;
    private final int payloadLength;
    private final byte[] payloadHash;
    private final byte[] generationSignature;
    private final long nonce;
    private byte[] blockSignature;
    private List<Transaction> blockTransactions;

    private int height = -1;
    private long id = 0;
    private String stringId = null;
    private long generatorId = 0;
    private int solution_seconds = 0;

    public Long sm1nid, sm2nid, sm3nid, sm4nid, sm5nid, sm6nid, sm7nid;
    public Long sm1_ba_nid, sm2_ba_nid, sm3_ba_nid, sm4_ba_nid, sm5_ba_nid, sm6_ba_nid, sm7_ba_nid;

    /** 1 once ANNEPostBlock ran the post grace-period triggers of this block. */
    public Byte byte_post_trigger_ran = 0;

    public Block(int version, int timestamp, long previousBlockId, long totalAmountNQT, long totalFeeNQT,
                 int payloadLength, byte[] payloadHash, byte[] generatorPublicKey, byte[] generationSignature,
                 byte[] blockSignature, byte[] previousBlockHash, List<Transaction> transactions, long nonce) {
        this.version = version;
        this.timestamp = timestamp;
        this.previousBlockId = previousBlockId;
        this.totalAmountNQT = totalAmountNQT;
        this.totalFeeNQT = totalFeeNQT;
        this.payloadLength = payloadLength;
        this.payloadHash = payloadHash;
        this.generatorPublicKey = generatorPublicKey;
        this.generationSignature = generationSignature;
        this.blockSignature = blockSignature;
        this.previousBlockHash = previousBlockHash;
        this.nonce = nonce;
        this.blockTransactions = transactions == null ? new ArrayList<>() : new ArrayList<>(transactions);
    }

    /** Used when reading the block table: id and height are the stored ones. */
    public Block(int version, int timestamp, long previousBlockId, long totalAmountNQT, long totalFeeNQT,
                 int payloadLength, byte[] payloadHash, byte[] generatorPublicKey, byte[] generationSignature,
                 byte[] blockSignature, byte[] previousBlockHash, long nonce, long id, int height, Long generatorId) {
        this(version, timestamp, previousBlockId, totalAmountNQT, totalFeeNQT, payloadLength, payloadHash,
                generatorPublicKey, generationSignature, blockSignature, previousBlockHash, null, nonce);
        this.blockTransactions = null; // loaded on first use
        this.id = id;
        this.height = height;
        if (generatorId != null) this.generatorId = generatorId;
    }

    // ------------------------------------------------------------------ header

    public int getVersion() { return version; }
    public int getTimestamp() { return timestamp; }
    public long getPreviousBlockId() { return previousBlockId; }
    public byte[] getGeneratorPublicKey() { return generatorPublicKey; }
    public byte[] getPreviousBlockHash() { return previousBlockHash; }
    public long getTotalAmountNQT() { return totalAmountNQT; }
    public long getTotalFeeNQT() { return totalFeeNQT; }
    public int getPayloadLength() { return payloadLength; }
    public byte[] getPayloadHash() { return payloadHash; }
    public byte[] getGenerationSignature() { return generationSignature; }
    public byte[] getBlockSignature() { return blockSignature; }
    public Long getNonce() { return nonce; }

    public int getHeight() {
        if (height == -1) {
            throw new IllegalStateException("Block height not yet set");
        }
        return height;
    }

    public void setHeight(int height) { this.height = height; }

    public long getId() {
        if (id == 0) {
            if (blockSignature == null) {
                throw new IllegalStateException("Block is not signed yet");
            }
            byte[] hash = Crypto.sha256().digest(getBytes());
            id = Convert.fullHashToId(hash);
            stringId = null;
        }
        return id;
    }

    /** The genesis block carries the network's configured id instead of a hashed one. */
    void setGenesisId(long genesisId) {
        this.id = genesisId;
        this.stringId = null;
    }

    public String getStringId() {
        if (stringId == null) {
            stringId = Convert.toUnsignedLong(getId());
        }
        return stringId;
    }

    public Long getGeneratorId() {
        if (generatorId == 0 && generatorPublicKey != null) {
            generatorId = Account.getId(generatorPublicKey);
        }
        return generatorId;
    }

    /** Solution seconds verified for this block (0 until verified or forged here). */
    public int getSolutionSeconds() { return solution_seconds; }

    public void setSolutionSeconds(int solution_seconds) { this.solution_seconds = solution_seconds; }

    /** Seconds between the previous block's timestamp and this one's. */
    public int getSolutionSecondsFromTS() {
        if (previousBlockId == 0) return 0;
        Block prev = ANNE.getBlockchain() == null ? null : ANNE.getBlockchain().getBlock(previousBlockId);
        if (prev == null) return 0;
        return timestamp - prev.getTimestamp();
    }

    // ------------------------------------------------------------------ share miners

    public void setSM1(Long nid, Long ba_nid) { sm1nid = nid; sm1_ba_nid = ba_nid; }
    public void setSM2(Long nid, Long ba_nid) { sm2nid = nid; sm2_ba_nid = ba_nid; }
    public void setSM3(Long nid, Long ba_nid) { sm3nid = nid; sm3_ba_nid = ba_nid; }
    public void setSM4(Long nid, Long ba_nid) { sm4nid = nid; sm4_ba_nid = ba_nid; }
    public void setSM5(Long nid, Long ba_nid) { sm5nid = nid; sm5_ba_nid = ba_nid; }
    public void setSM6(Long nid, Long ba_nid) { sm6nid = nid; sm6_ba_nid = ba_nid; }
    public void setSM7(Long nid, Long ba_nid) { sm7nid = nid; sm7_ba_nid = ba_nid; }

    Long[] getSMNids() { return new Long[] {sm1nid, sm2nid, sm3nid, sm4nid, sm5nid, sm6nid, sm7nid}; }
    Long[] getSMBaNids() { return new Long[] {sm1_ba_nid, sm2_ba_nid, sm3_ba_nid, sm4_ba_nid, sm5_ba_nid, sm6_ba_nid, sm7_ba_nid}; }

    void setSM(int slot, Long nid, Long ba_nid) {
        switch (slot) {
            case 1: setSM1(nid, ba_nid); break;
            case 2: setSM2(nid, ba_nid); break;
            case 3: setSM3(nid, ba_nid); break;
            case 4: setSM4(nid, ba_nid); break;
            case 5: setSM5(nid, ba_nid); break;
            case 6: setSM6(nid, ba_nid); break;
            case 7: setSM7(nid, ba_nid); break;
            default: break;
        }
    }

    // ------------------------------------------------------------------ transactions

    public List<Transaction> getTransactions() {
        if (blockTransactions == null) {
            blockTransactions = BlockchainImpl.loadBlockTransactions(id);
        }
        return Collections.unmodifiableList(blockTransactions);
    }

    public List<Transaction> getAllTransactions() {
        return getTransactions();
    }

    public int getTransactionCount() {
        return getTransactions().size();
    }

    public JsonElement getTxidsForWeb() {
        JsonArray txids = new JsonArray();
        for (Transaction t : getTransactions()) {
            txids.add(t.getStringId());
        }
        return txids;
    }

    // ------------------------------------------------------------------ bytes, signature

    private static final int SIG_LEN = 64;

    private static byte[] orZero(byte[] b, int len) {
        if (b == null) return new byte[len];
        if (b.length == len) return b;
        byte[] r = new byte[len];
        System.arraycopy(b, 0, r, 0, Math.min(len, b.length));
        return r;
    }

    private static long orZero(Long l) {
        return l == null ? 0L : l;
    }

    /** Header bytes without the block signature: what the generator signs. */
    public byte[] getUnsignedBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + 8 + 4 + 8 + 8 + 4 + 32 + 32 + 32 + 32 + 8 + 14 * 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(version);
        buffer.putInt(timestamp);
        buffer.putLong(previousBlockId);
        buffer.putInt(getTransactions().size());
        buffer.putLong(totalAmountNQT);
        buffer.putLong(totalFeeNQT);
        buffer.putInt(payloadLength);
        buffer.put(orZero(payloadHash, 32));
        buffer.put(orZero(generatorPublicKey, 32));
        buffer.put(orZero(generationSignature, 32));
        buffer.put(orZero(previousBlockHash, 32));
        buffer.putLong(nonce);
        for (Long l : getSMNids()) buffer.putLong(orZero(l));
        for (Long l : getSMBaNids()) buffer.putLong(orZero(l));
        return buffer.array();
    }

    /** Header bytes with the block signature. */
    public byte[] getBytes() {
        byte[] unsigned = getUnsignedBytes();
        byte[] all = new byte[unsigned.length + SIG_LEN];
        System.arraycopy(unsigned, 0, all, 0, unsigned.length);
        System.arraycopy(orZero(blockSignature, SIG_LEN), 0, all, unsigned.length, SIG_LEN);
        return all;
    }

    /** Signs the header with the generator's passphrase; the id follows from the signed bytes. */
    public void sign(String secretPhrase) {
        if (blockSignature != null) {
            throw new IllegalStateException("Block already signed");
        }
        byte[] sig = AnneCrypto.getInstance().sign(getUnsignedBytes(), secretPhrase);
        blockSignature = orZero(sig, SIG_LEN);
        id = 0;
        stringId = null;
    }

    public boolean verifyBlockSignature() {
        if (blockSignature == null || generatorPublicKey == null) return false;
        Boolean ok = AnneCrypto.getInstance().verify(blockSignature, getUnsignedBytes(), generatorPublicKey, true);
        return ok != null && ok;
    }

    // ------------------------------------------------------------------ json

    public JsonObject getJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("blockId", getStringId());
        json.addProperty("height", height);
        json.addProperty("version", version);
        json.addProperty("timestamp", timestamp);
        json.addProperty("previousBlock", Convert.toUnsignedLong(previousBlockId));
        json.addProperty("totalAmountNQT", totalAmountNQT);
        json.addProperty("totalFeeNQT", totalFeeNQT);
        json.addProperty("payloadLength", payloadLength);
        json.addProperty("payloadHash", Convert.toHexString(payloadHash));
        json.addProperty("generatorPublicKey", Convert.toHexString(generatorPublicKey));
        json.addProperty("generationSignature", Convert.toHexString(generationSignature));
        json.addProperty("previousBlockHash", Convert.toHexString(previousBlockHash));
        json.addProperty("blockSignature", Convert.toHexString(blockSignature));
        json.addProperty("nonce", Convert.toUnsignedLong(nonce));
        Long[] sms = getSMNids();
        Long[] bas = getSMBaNids();
        for (int i = 0; i < 7; i++) {
            if (sms[i] != null) json.addProperty("sm" + (i + 1), Convert.toUnsignedLong(sms[i]));
            if (bas[i] != null) json.addProperty("sm" + (i + 1) + "_ba", Convert.toUnsignedLong(bas[i]));
        }
        JsonArray transactionsData = new JsonArray();
        for (Transaction t : getTransactions()) {
            transactionsData.add(t.getJsonObject());
        }
        json.add("transactions", transactionsData);
        return json;
    }

    public JsonObject getJsonObjectForWeb(boolean includeTransactions) {
        JsonObject json = new JsonObject();
        json.addProperty("block", getStringId());
        json.addProperty("height", height);
        json.addProperty("timestamp", timestamp);
        json.addProperty("previousBlock", Convert.toUnsignedLong(previousBlockId));
        json.addProperty("generator", Convert.toUnsignedLong(getGeneratorId()));
        json.addProperty("generatorPublicKey", Convert.toHexString(generatorPublicKey));
        json.addProperty("nonce", Convert.toUnsignedLong(nonce));
        json.addProperty("totalAmountNQT", totalAmountNQT);
        json.addProperty("totalFeeNQT", totalFeeNQT);
        json.addProperty("payloadLength", payloadLength);
        json.addProperty("numberOfTransactions", getTransactionCount());
        json.addProperty("solutionSeconds", getSolutionSecondsFromTS());
        Long[] sms = getSMNids();
        JsonArray sma = new JsonArray();
        for (Long sm : sms) {
            if (sm != null) sma.add(Conversions.getUnsignedString(sm));
        }
        json.add("shareMiners", sma);
        if (includeTransactions) {
            JsonArray txs = new JsonArray();
            for (Transaction t : getTransactions()) {
                txs.add(t.getJsonObject());
            }
            json.add("transactions", txs);
        } else {
            json.add("transactions", getTxidsForWeb());
        }
        return json;
    }

    private static byte[] hex(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString();
        return s.isEmpty() ? null : Convert.parseHexString(s);
    }

    private static Long unsignedOrNull(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return Convert.parseUnsignedLong(e.getAsString());
    }

    /** Reads the peer form back; the id is recomputed from the signed bytes. */
    public static Block parseBlock(JsonObject blockData) throws LegacyException.NotValidException {
        try {
            int version = JSON.getAsInt(blockData.get("version"));
            int timestamp = JSON.getAsInt(blockData.get("timestamp"));
            long previousBlock = Convert.parseUnsignedLong(JSON.getAsString(blockData.get("previousBlock")));
            long totalAmountNQT = JSON.getAsLong(blockData.get("totalAmountNQT"));
            long totalFeeNQT = JSON.getAsLong(blockData.get("totalFeeNQT"));
            int payloadLength = JSON.getAsInt(blockData.get("payloadLength"));
            byte[] payloadHash = hex(blockData, "payloadHash");
            byte[] generatorPublicKey = hex(blockData, "generatorPublicKey");
            byte[] generationSignature = hex(blockData, "generationSignature");
            byte[] blockSignature = hex(blockData, "blockSignature");
            byte[] previousBlockHash = hex(blockData, "previousBlockHash");
            long nonce = Convert.parseUnsignedLong(JSON.getAsString(blockData.get("nonce")));

            List<Transaction> blockTransactions = new ArrayList<>();
            JsonArray txs = JSON.getAsJsonArray(blockData.get("transactions"));
            if (txs != null) {
                for (JsonElement txData : txs) {
                    blockTransactions.add(Transaction.parseTransaction(JSON.getAsJsonObject(txData)));
                }
            }
            Block block = new Block(version, timestamp, previousBlock, totalAmountNQT, totalFeeNQT, payloadLength,
                    payloadHash, generatorPublicKey, generationSignature, blockSignature, previousBlockHash,
                    blockTransactions, nonce);
            for (int i = 1; i <= 7; i++) {
                block.setSM(i, unsignedOrNull(blockData, "sm" + i), unsignedOrNull(blockData, "sm" + i + "_ba"));
            }
            if (blockData.get("height") != null) {
                block.setHeight(JSON.getAsInt(blockData.get("height")));
            }
            return block;
        } catch (LegacyException.NotValidException e) {
            throw e;
        } catch (RuntimeException e) {
            logger.debug("Failed to parse block: {}", JSON.toJsonString(blockData));
            throw new LegacyException.NotValidException("Invalid block data: " + e);
        }
    }

    /** Payload hash: sha256 over the bytes of the transactions in block order. */
    public static byte[] calculatePayloadHash(List<Transaction> transactions) {
        MessageDigest digest = Crypto.sha256();
        for (Transaction t : transactions) {
            digest.update(t.getBytes());
        }
        return digest.digest();
    }

    void setTransactions(List<Transaction> transactions) {
        this.blockTransactions = new ArrayList<>(transactions);
    }

    // ------------------------------------------------------------------ db

    /** Marks the post grace-period triggers of this block as done, in memory and in the block row. */
    public void updatePostTriggerRan(DSLContext ctx) {
        byte_post_trigger_ran = 1;
        ctx.update(BLOCK).set(BLOCK.POST_TRIGGER_RAN, (byte) 1).where(BLOCK.ID.eq(getId())).execute();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block && this.getId() == ((Block) o).getId();
    }

    @Override
    public int hashCode() {
        return (int) (getId() ^ (getId() >>> 32));
    }
}
