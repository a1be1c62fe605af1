/*
 * The block pipeline of the annode. Blocks come from three places: forged here (forgeNewBlock,
 * called by GeneratorImpl when a solution's time has come), from peers (processPeerBlock), or as
 * the winner of a live round (LiveBlockCandidates.acceptWinningBlock -> pushAndProcessBlock).
 * While LIVE, forged and peer blocks for the next height are candidates in LiveBlockCandidates; the
 * processor loop ends the 30 s grace period and pushes the best one. While not LIVE, the loop asks
 * higher peers for the blocks after our chain ("getNextBlocks") and pushes them in order, popping
 * back to the common block when we are on a fork. Pushing validates the header (previous block,
 * timestamp, generation signature, block signature, solution time), the transactions, applies
 * them with the mempool's unconfirmed changes taken out first, pays the reward through the
 * network parameters and then runs the per-block duties (post-block triggers, ancrons, every-block
 * jobs, websockets). Pop-off deletes the blocks above a height and rolls the graph and the
 * accounts back with RollbackHelper.
 *
 * Modes: 0 not set, 1 LIVE, 55 SYNC, 9 SYNC-RECOVERY, -1 INCEPTION, -9 CORRUPT.
 */
package anne;

import static anne.db.tables.Account.ACCOUNT;
import static anne.db.tables.AccountBalance.ACCOUNT_BALANCE;
import static anne.db.tables.Block.BLOCK;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ANCRON.ANCRON_OBJ;
import anne.AnnePeerStream.remote_admin;
import anne.crypto.Crypto;
import anne.external_data.ChaindataWebsocket;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.props.Props;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.ANNEPostBlock;
import anne.utils.Consts;
import anne.utils.DBHelper;
import anne.utils.DatabaseRepair;
import anne.utils.Fromception;
import anne.utils.RollbackHelper;
import anne.utils.ShareMiningRound;
import anne.utils.TheMother;

import brs.Account;
import brs.BlockchainProcessor;
import brs.Generator;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionProcessorImpl;
import brs.db.sql.Db;
import brs.db.store.Stores;
import brs.props.PropertyService;
import brs.services.AccountService;
import brs.services.BlockService;
import brs.services.TimeService;
import brs.services.TransactionService;
import brs.util.Convert;
import brs.util.JSON;
import brs.util.SyncCacheImpl;
import brs.util.ThreadPool;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Table;
import org.jooq.impl.DSL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockchainProcessorImpl implements BlockchainProcessor {

    private static final Logger logger = LoggerFactory.getLogger(BlockchainProcessorImpl.class);

    public enum ANNODE_MINING_PHASE {
        ANNODE_MINING
    }

    public enum RUNTIME_MINING_STATUS {
        INTERNET_OFF, KEEP_TRYING, OK
    }

    static final int MODE_NOT_SET = 0;
    static final int MODE_LIVE = 1;
    static final int MODE_SYNC = 55;
    static final int MODE_SYNC_RECOVERY = 9;
    static final int MODE_INCEPTION = -1;
    static final int MODE_CORRUPT = -9;

    /** Blocks a peer hands out per getNextBlocks request. */
    static final int MAX_NEXT_BLOCKS = 50;

    private final PropertyService propertyService;
    private final BlockchainImpl blockchain;
    private final TransactionProcessorImpl transactionProcessor;
    private final TransactionService transactionService;
    private final AccountService accountService;
    private final TimeService timeService;
    private final Stores stores;
    private final GeneratorImpl generatorImpl;
    private final TopBlockAtBroadcast TBAB;
    private final LiveBlockCandidates LBC;

    public brs.Generator generator;
    public BlockService blockService;
    public SyncCacheImpl syncCache = new SyncCacheImpl();
    public OPTIMIZER_TRACKER OPT_TRACK;
    public SyncRecoverGuru SRG = new SyncRecoverGuru();
    public ANNEGUI ptrToANNEGUI = null;
    private NetworkParametersAnneBase npab = null;
    private TheMother mother = null;

    public int ANNODE_MODE = MODE_NOT_SET;
    public List<Long> bad_blocks = new CopyOnWriteArrayList<>();
    public String lastBadBlockReason = "";
    public long genesisBlockId = 0;
    public Boolean __LEDGER_BALANCE_CONSISTENT = true;

    public boolean bWEBSOCKETS_ON = false;
    public boolean bALTDATA_WEBSOCKET_ON = false;
    public boolean bWS_ONANNEX = false;
    public boolean bWS_ONNUMINERRACE = false;
    public boolean bDOINGSYNCRECOVERY = false;
    private boolean wsOnAntor = false;

    private final Map<Long, byte[]> newAccts = new ConcurrentHashMap<>();
    private final Object chainLock = new Object();
    private volatile boolean scanning = false;
    private volatile boolean graceMode = false;
    private volatile boolean sleepMode = false;
    private volatile boolean running = false;
    private volatile ANNODE_MINING_PHASE amp = null;
    private double likelyLive = 0;
    private double likelySync = 0;
    private double likelySyncRecovery = 0;
    private int heightAtBootup = 0;
    private volatile long bootMillis = System.currentTimeMillis();
    private int lastSoloMinedHeight = -1;

    public BlockchainProcessorImpl(PropertyService propertyService, BlockchainImpl blockchain, BlockService blockService,
                                   TransactionProcessorImpl transactionProcessor, TransactionService transactionService,
                                   AccountService accountService, TimeService timeService, Stores stores,
                                   GeneratorImpl generator) {
        this.propertyService = propertyService;
        this.blockchain = blockchain;
        this.blockService = blockService;
        this.transactionProcessor = transactionProcessor;
        this.transactionService = transactionService;
        this.accountService = accountService;
        this.timeService = timeService;
        this.stores = stores;
        this.generatorImpl = generator;
        this.generator = generator;
        this.OPT_TRACK = new OPTIMIZER_TRACKER(this);
        this.LBC = new LiveBlockCandidates(this, timeService);
        this.TBAB = new TopBlockAtBroadcast(blockchain);
        if (generator != null) {
            generator.setPtrs(this, propertyService);
        }
        if (blockchain.getLastBlock() == null) {
            addGenesisBlock();
        }
        Block genesis = blockchain.getBlockAtHeight(0);
        genesisBlockId = genesis == null ? 0 : genesis.getId();
        OPT_TRACK.setHighestHeight(blockchain.getHeight());
        initPropVars();
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts mining (GeneratorImpl, every 500 ms) and the processor loop (every second). */
    public void start(ThreadPool threadPool) {
        running = true;
        if (generator != null) {
            generator.generateForBlockchainProcessor(threadPool, this);
        }
        threadPool.scheduleThread("BlockchainProcessor", this::processorLoop, Consts.BLOCK_PROCESS_THREAD_DELAY,
                TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        running = false;
    }

    void processorLoop() {
        if (!running) return;
        try {
            if (ptrToANNEGUI != null) {
                ptrToANNEGUI.updateMiningStatus(canSoloMine(), sleepMode ? "sleeping" : getANNODEMODEName());
                ptrToANNEGUI.udpateModeFuzzies(Math.min(1, likelyLive / 3.0), Math.min(1, likelySync / 5.0), Math.min(1, likelySyncRecovery / 3.0));
            }
            if (sleepMode || isCorrupt() || isInception() || ANNODE_MODE == MODE_NOT_SET) return;
            if (isLive()) {
                if (LBC.testForGracePeriodEnd()) {
                    LBC.acceptWinningBlock();
                }
                soloMine();
                watchPeersWhileLive();
            } else {
                syncFromPeers();
            }
        } catch (RuntimeException e) {
            logger.warn("block processor loop: {}", e.toString(), e);
        }
    }

    // ------------------------------------------------------------------ genesis

    private void addGenesisBlock() {
        List<Transaction> none = new ArrayList<>();
        Block genesis = new Block(1, 0, 0L, 0L, 0L, 0, Crypto.sha256().digest(), new byte[32], new byte[32],
                new byte[64], new byte[32], none, 0L);
        genesis.setHeight(0);
        long configured = 0;
        if (propertyService != null) {
            String gid = propertyService.getString(Props.GENESIS_BLOCK_ID);
            if (gid != null && !gid.isEmpty()) configured = Convert.parseUnsignedLong(gid);
        }
        if (configured != 0) genesis.setGenesisId(configured);
        boolean own = !Db.isInTransaction();
        if (own) stores.beginTransaction();
        try {
            Db.useDSLContext(ctx -> {
                BlockchainImpl.saveBlock(ctx, genesis);
            });
            if (own) stores.commitTransaction();
        } catch (RuntimeException e) {
            if (own) stores.rollbackTransaction();
            throw e;
        } finally {
            if (own) stores.endTransaction();
        }
        blockchain.setLastBlock(genesis);
        logger.info("Genesis block {} created", genesis.getStringId());
    }

    public boolean isGenesis(Long blockId) {
        return blockId != null && blockId == genesisBlockId;
    }

    // ------------------------------------------------------------------ forging

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void forgeNewBlock(String secretPhrase, byte[] publicKey, long nonce, int solutionSeconds) throws BlockNotAcceptedException {
        Block block = generateBlock(secretPhrase, publicKey, nonce, solutionSeconds);
        if (npab != null) npab.blockLog("forged h=" + block.getHeight() + " id " + block.getStringId() + " ss " + solutionSeconds);
        LBC.forged(block, solutionSeconds);
    }

    /**
     * Builds and signs the next block on our tip from the mempool: transactions are taken oldest
     * first, skipping expired, future, already confirmed and invalid ones and those the balances no
     * longer cover.
     */
    Block generateBlock(String secretPhrase, byte[] publicKey, long nonce, int solutionSeconds) {
        Block previous = blockchain.getLastBlock();
        int height = previous.getHeight() + 1;
        int blockTimestamp = Math.max(timeService.getSecondsElaspsedSinceEpoch(), previous.getTimestamp() + 1);

        List<Transaction> candidates = new ArrayList<>(transactionProcessor.getAllUnconfirmedTransactions());
        candidates.sort(Comparator.comparingInt(Transaction::getTimestamp).thenComparingLong(Transaction::getId));
        List<Transaction> chosen = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        Fromception fc = new Fromception(timeService);
        fc.height_of_block = height;
        fc.bFORGER_RUN = true;
        long totalAmount = 0;
        long totalFee = 0;
        int payloadLength = 0;
        for (Transaction t : candidates) {
            if (chosen.size() >= Consts.MAX_NUMBER_TRANSACTIONS) break;
            int size = t.getBytes().length;
            if (payloadLength + size > Consts.MAX_PAYLOAD_LENGTH) continue;
            if (t.getTimestamp() > blockTimestamp + 15 || t.getExpiration() < blockTimestamp) continue;
            if (!ids.add(t.getId()) || blockchain.getTransaction(t.getId()) != null) continue;
            try {
                if (!fitsForgedBlock(fc, t, height)) continue;
            } catch (LegacyException.ValidationException | RuntimeException e) {
                logger.debug("forge: skipping transaction {}: {}", t.getStringId(), e.getMessage());
                continue;
            }
            chosen.add(t);
            totalAmount += t.getAmountNQT();
            totalFee += t.getFeeNQT();
            payloadLength += size;
        }

        byte[] generationSignature = generator.calculateGenerationSignature(previous.getGenerationSignature(),
                previous.getGeneratorId());
        byte[] previousBlockHash = Crypto.sha256().digest(previous.getBytes());
        Block block = new Block(1, blockTimestamp, previous.getId(), totalAmount, totalFee, payloadLength,
                Block.calculatePayloadHash(chosen), publicKey, generationSignature, null, previousBlockHash, chosen, nonce);
        block.setHeight(height);
        if (generatorImpl != null) {
            ShareMiningRound smr = generatorImpl.getOrMakeShareMiningRound(height);
            smr.addShareMinersToBlock(Account.getId(publicKey), block, "forge", height);
        }
        block.sign(secretPhrase);
        block.setSolutionSeconds(solutionSeconds);
        return block;
    }

    /**
     * Whether a mempool transaction may go into the block being forged. Relon transactions use the
     * forging Fromception rules: one waiting for a maker that is neither in the chain nor earlier in
     * this block (-1) stays in the mempool.
     */
    private boolean fitsForgedBlock(Fromception fc, Transaction t, int height) throws LegacyException.ValidationException {
        byte type = t.getType().getType();
        NetworkParametersAnneBase np = NetworkParametersAnneBase.getInstance();
        if (np == null || (type != SelfRelonTx.ANNE_TYPE.getType() && type != ChildRelonTx.ANNE_TYPE.getType())) {
            transactionService.validate(t);
            return true;
        }
        TBAB.addInPreNids(t, fc);
        Long result = transactionService.validateWithFromCeptionFORGE(fc, t, height, "forge");
        return result == null || result != -1L;
    }

    /** Hands each configured solo passphrase to the generator once per height (a few nonces, best kept) until one is stored. */
    private void soloMine() {
        int h = blockchain.getHeight();
        if (h == lastSoloMinedHeight || !canAcceptNonce() || generator == null || propertyService == null) return;
        List<String> phrases = propertyService.getStringList(Props.SOLO_MINING_PASSPHRASES);
        boolean stored = false;
        for (String phrase : phrases) {
            for (long nonce = 0; nonce < 16; nonce++) {
                GeneratorStateWithMsg gs = generator.addNonce(phrase, nonce);
                if (gs == null || gs.gs == null) break;
                stored |= gs.msg == null;
            }
        }
        // while every solution is refused as too late, the next loop tries this height again
        if (stored) lastSoloMinedHeight = h;
    }

    public boolean canAcceptNonce() {
        return isLive() && !sleepMode && memPoolOK();
    }

    public boolean canAcceptSelfMiningNonce() {
        return canAcceptNonce();
    }

    public boolean canAcceptNewBlocks() {
        return isLive() && !sleepMode;
    }

    public boolean canBroadcast() {
        return !sleepMode && (isLive() || isSync()) && memPoolOK();
    }

    public boolean memPoolOK() {
        return propertyService == null || propertyService.getBoolean(Props.MEMPOOL);
    }

    public RUNTIME_MINING_STATUS canSoloMine() {
        if (npab != null && !npab.getRuntimeInternetOn()) return RUNTIME_MINING_STATUS.INTERNET_OFF;
        if (!isLive() || sleepMode) return RUNTIME_MINING_STATUS.KEEP_TRYING;
        return RUNTIME_MINING_STATUS.OK;
    }

    // ------------------------------------------------------------------ peer blocks

    @Override
    public Boolean processPeerBlock(JsonObject request, Peer peer, Boolean addToSyncCache) throws BlockNotAcceptedException {
        Block block;
        try {
            block = Block.parseBlock(request);
        } catch (LegacyException.NotValidException e) {
            throw new BlockNotAcceptedException("unreadable block: " + e.getMessage());
        }
        if (bad_blocks.contains(block.getId())) return false;
        int claimed = request.get("claimed_solution_seconds") == null ? 0 : JSON.getAsInt(request.get("claimed_solution_seconds"));
        Block last = blockchain.getLastBlock();
        if (block.getPreviousBlockId() == last.getId()) {
            block.setHeight(last.getHeight() + 1);
            if (peer != null) peer.setLastKnownHeightAndBlock(block.getHeight(), block.getId());
            if (isLive()) {
                return LBC.addBlockSolution(block, claimed, peer);
            }
            pushAndProcessBlock(block, "PEER BLOCK", false);
            return true;
        }
        if (Boolean.TRUE.equals(addToSyncCache) && syncCache != null) {
            syncCache.addBlock(block);
        }
        return false;
    }

    /**
     * Answers a peer's getNextBlocks: the newest of its "blockIds" that is on our chain is the
     * common block; the blocks after it follow.
     */
    public JsonObject getNextBlocksResponse(JsonObject request) {
        JsonObject response = new JsonObject();
        JsonArray ids = JSON.getAsJsonArray(request.get("blockIds"));
        Block common = null;
        if (ids != null) {
            for (JsonElement e : ids) {
                Block b = blockchain.getBlock(Convert.parseUnsignedLong(e.getAsString()));
                if (b != null) {
                    Block atHeight = blockchain.getBlockAtHeight(b.getHeight());
                    if (atHeight != null && atHeight.getId() == b.getId()) {
                        common = b;
                        break;
                    }
                }
            }
        }
        JsonArray next = new JsonArray();
        if (common != null) {
            response.addProperty("commonBlockId", common.getStringId());
            response.addProperty("commonHeight", common.getHeight());
            for (Block b : blockchain.getBlocksAfter(common.getHeight(), MAX_NEXT_BLOCKS)) {
                next.add(b.getJsonObject());
            }
        }
        response.add("nextBlocks", next);
        response.addProperty("height", blockchain.getHeight());
        return response;
    }

    /** Our recent block ids, newest first, then ever wider steps back to the genesis block. */
    private JsonArray ourBlockIds() {
        JsonArray ids = new JsonArray();
        int h = blockchain.getHeight();
        int step = 1;
        int count = 0;
        for (int height = h; height >= 0; height -= step) {
            Block b = blockchain.getBlockAtHeight(height);
            if (b != null) ids.add(b.getStringId());
            if (++count >= 10) step *= 2;
        }
        if (genesisBlockId != 0) ids.add(Convert.toUnsignedLong(genesisBlockId));
        return ids;
    }

    private JsonObject askNextBlocks(Peer peer) {
        JsonObject request = new JsonObject();
        request.addProperty("requestType", "getNextBlocks");
        request.add("blockIds", ourBlockIds());
        return peer.send(JSON.prepareRequest(request, getANNODEMODE(), propertyService.getInt(Props.P2P_PORT)));
    }

    /**
     * Takes the blocks a peer holds after our common block; pops our own blocks back to the common
     * block first when that is at most maxPop blocks deep. Returns the number of blocks pushed.
     */
    int syncWithPeer(Peer peer, int maxPop) {
        JsonObject response = askNextBlocks(peer);
        if (response == null || response.get("commonBlockId") == null) return 0;
        long commonId = Convert.parseUnsignedLong(JSON.getAsString(response.get("commonBlockId")));
        int commonHeight = JSON.getAsInt(response.get("commonHeight"));
        peer.setLastKnownCommonIDandHeight(commonId, commonHeight, "getNextBlocks", false);
        if (response.get("height") != null) {
            peer.setLastKnownHeightAndBlock(JSON.getAsInt(response.get("height")), null);
        }
        JsonArray next = JSON.getAsJsonArray(response.get("nextBlocks"));
        if (next == null || next.size() == 0) return 0;
        int ourHeight = blockchain.getHeight();
        if (commonHeight < ourHeight) {
            if (ourHeight - commonHeight > maxPop) {
                incrimentLikelySyncRecovery_weighted(peer, 1.0, 0.25, peer.getFrenlyOr() + " is on another fork "
                        + (ourHeight - commonHeight) + " blocks back");
                SRG.addEditCBIP(peer.getUID(), commonId, commonHeight, ourHeight, peer, true, false);
                return 0;
            }
            if (next.size() <= ourHeight - commonHeight) return 0; // their fork is not longer than ours
            popOffToHeight(commonHeight);
        }
        int pushed = 0;
        scanning = true;
        try {
            // the blocks ahead are held in the sync cache, where block processing looks for makers (LOOKING_GLASS)
            List<Block> blocks = new ArrayList<>();
            int h = blockchain.getHeight();
            for (JsonElement e : next) {
                Block block = Block.parseBlock(JSON.getAsJsonObject(e));
                block.setHeight(++h);
                blocks.add(block);
                syncCache.addBlock(block);
            }
            for (Block block : blocks) {
                if (bad_blocks.contains(block.getId())) break;
                if (block.getPreviousBlockId() != blockchain.getLastBlock().getId()) break;
                pushAndProcessBlock(block, "SYNC FROM " + peer.getFrenlyOr(), false);
                pushed++;
            }
        } catch (LegacyException e) {
            logger.info("sync from {} stopped: {}", peer.getFrenlyOr(), e.getMessage());
            peer.blacklist(e, "sent a bad block in getNextBlocks");
        } finally {
            syncCache.clear();
            scanning = false;
        }
        return pushed;
    }

    private void syncFromPeers() {
        int ourHeight = blockchain.getHeight();
        int maxPop = isSyncRecovery() ? Consts.MAX_SYNC_RECOVERY_ROLLBACK : Consts.MAX_ROLLBACK;
        boolean anyHigher = false;
        for (Peer peer : Peers.getActivePeers()) {
            if (peer.getLastKnownHeight() <= ourHeight) continue;
            anyHigher = true;
            bDOINGSYNCRECOVERY = isSyncRecovery();
            try {
                if (syncWithPeer(peer, maxPop) > 0) {
                    likelyLive = 0;
                    if (isSyncRecovery()) forceANNODEMODESYNC();
                    return;
                }
            } catch (RuntimeException e) {
                logger.debug("sync with {} failed: {}", peer.getFrenlyOr(), e.toString());
            } finally {
                bDOINGSYNCRECOVERY = false;
            }
        }
        if (!anyHigher && secsSinceBootup() >= 5) {
            incrimentLikelyLive(1.0, "no peer is above our height " + ourHeight);
        }
    }

    private void watchPeersWhileLive() {
        int ourHeight = blockchain.getHeight();
        for (Peer peer : Peers.getActivePeers()) {
            if (peer.getLastKnownHeight() > ourHeight + 1) {
                incrimentLikelySync(1.0, peer.getFrenlyOr() + " is at " + peer.getLastKnownHeight());
                return;
            }
        }
    }

    public void getCommonBlockThenSync(Peer peer, int maxPop) {
        try {
            syncWithPeer(peer, maxPop);
        } catch (RuntimeException e) {
            logger.info("getCommonBlockThenSync with {}: {}", peer.getFrenlyOr(), e.toString());
        }
    }

    /** Learns the common block with this peer (recorded on the peer and in the SRG) without syncing. */
    public void forceGetCommonBlock(Peer peer) {
        JsonObject response = askNextBlocks(peer);
        if (response == null || response.get("commonBlockId") == null) return;
        long commonId = Convert.parseUnsignedLong(JSON.getAsString(response.get("commonBlockId")));
        int commonHeight = JSON.getAsInt(response.get("commonHeight"));
        peer.setLastKnownCommonIDandHeight(commonId, commonHeight, "forceGetCommonBlock", false);
        SRG.addEditCBIP(peer.getUID(), commonId, commonHeight, blockchain.getHeight(), peer, true, false);
    }

    /** A common block with this peer is known: sync to its chain, popping back as far as recovery allows. */
    public void commonBlockBesGot(Peer peer) {
        getCommonBlockThenSync(peer, Consts.MAX_SYNC_RECOVERY_ROLLBACK);
    }

    public void commonBlockBesGot(remote_admin ra, Peer peer) {
        commonBlockBesGot(peer);
    }

    // ------------------------------------------------------------------ push

    /**
     * Validates and applies a block on top of our chain, then runs the per-block duties. A refused
     * block is remembered in bad_blocks with its reason.
     */
    public void pushAndProcessBlock(Block block, String reason, boolean bLIVE) throws BlockNotAcceptedException {
        List<Long> txids = new ArrayList<>();
        synchronized (chainLock) {
            Block previous = blockchain.getLastBlock();
            if (block.getPreviousBlockId() != previous.getId()) {
                throw new BlockNotAcceptedException("previous block id doesn't match our last block " + previous.getStringId());
            }
            if (blockchain.hasBlock(block.getId())) {
                throw new BlockNotAcceptedException("duplicate block");
            }
            try {
                validateHeader(block, previous);
            } catch (BlockNotAcceptedException e) {
                rememberBad(block, e.getMessage());
                throw e;
            }
            int height = previous.getHeight() + 1;
            block.setHeight(height);

            transactionProcessor.requeueAllUnconfirmedTransactions();
            List<Transaction> confirmed = new ArrayList<>();
            stores.beginTransaction();
            try {
                validateTransactions(block, height);
                for (Transaction t : block.getTransactions()) {
                    t.setBlock(block);
                }
                Db.useDSLContext(ctx -> {
                    BlockchainImpl.saveBlock(ctx, block);
                });
                blockchain.setLastBlock(block);
                applyBlock(block, height);
                stores.commitTransaction();
                confirmed.addAll(block.getTransactions());
            } catch (BlockNotAcceptedException e) {
                stores.rollbackTransaction();
                blockchain.setLastBlock(previous);
                rememberBad(block, e.getMessage());
                throw e;
            } catch (RuntimeException e) {
                stores.rollbackTransaction();
                blockchain.setLastBlock(previous);
                rememberBad(block, e.toString());
                logger.warn("block {} failed to apply", block.getStringId(), e);
                throw new BlockNotAcceptedException(e.toString());
            } finally {
                stores.endTransaction();
                transactionProcessor.reapplyUnconfirmedTransactions(confirmed);
            }
            for (Transaction t : block.getTransactions()) txids.add(t.getId());
            graceMode = false;
        }
        logger.debug("pushed block {} h={} ({})", block.getStringId(), block.getHeight(), reason);
        afterBlock(block, txids, bLIVE);
    }

    private void rememberBad(Block block, String why) {
        long id = block.getId();
        if (!bad_blocks.contains(id)) bad_blocks.add(id);
        lastBadBlockReason = "block " + Convert.toUnsignedLong(id) + ": " + why;
        logger.info("block {} not accepted: {}", Convert.toUnsignedLong(id), why);
    }

    private void validateHeader(Block block, Block previous) throws BlockNotAcceptedException {
        if (bad_blocks.contains(block.getId())) {
            throw new BlockNotAcceptedException("known bad block");
        }
        int now = timeService.getSecondsElaspsedSinceEpoch();
        if (block.getTimestamp() > now + 15 || block.getTimestamp() <= previous.getTimestamp()) {
            throw new BlockNotAcceptedException("invalid timestamp " + block.getTimestamp() + " (now " + now
                    + ", previous " + previous.getTimestamp() + ")");
        }
        if (!Arrays.equals(Crypto.sha256().digest(previous.getBytes()), block.getPreviousBlockHash())) {
            throw new BlockNotAcceptedException("previous block hash doesn't match");
        }
        byte[] expectedGenSig = generator.calculateGenerationSignature(previous.getGenerationSignature(), previous.getGeneratorId());
        if (!Arrays.equals(expectedGenSig, block.getGenerationSignature())) {
            throw new BlockNotAcceptedException("generation signature doesn't match");
        }
        if (!block.verifyBlockSignature()) {
            throw new BlockNotAcceptedException("block signature verification failed");
        }
        block.setHeight(previous.getHeight() + 1);
        int ss = generator.testBlockNonce(block, previous, previous.getHeight() + 1).getSolutionSeconds();
        if (block.getTimestamp() - previous.getTimestamp() + 30 < ss) {
            throw new BlockNotAcceptedException("block stamped before its solution time of " + ss + " s");
        }
        block.setSolutionSeconds(ss);
    }

    private void validateTransactions(Block block, int height) throws BlockNotAcceptedException {
        long totalAmount = 0;
        long totalFee = 0;
        int payloadLength = 0;
        Set<Long> ids = new HashSet<>();
        Fromception fc = new Fromception(timeService);
        fc.height_of_block = height;
        for (Transaction t : block.getTransactions()) {
            if (!ids.add(t.getId())) throw new BlockNotAcceptedException("duplicate transaction " + t.getStringId());
            if (blockchain.getTransaction(t.getId()) != null) {
                throw new BlockNotAcceptedException("transaction " + t.getStringId() + " is already in the chain");
            }
            if (t.getTimestamp() > block.getTimestamp() + 15 || t.getExpiration() < block.getTimestamp()) {
                throw new BlockNotAcceptedException("transaction " + t.getStringId() + " has an invalid timestamp");
            }
            if (!t.verifySignature()) {
                throw new BlockNotAcceptedException("transaction " + t.getStringId() + " signature verification failed");
            }
            if (!TBAB.verifyTXBranchViaTBAP(t)) {
                throw new BlockNotAcceptedException("transaction " + t.getStringId() + " was made on a branch we don't have");
            }
            TBAB.addInPreNids(t, fc);
            try {
                validateInBlock(fc, t, block, height);
            } catch (LegacyException.ValidationException | RuntimeException e) {
                throw new BlockNotAcceptedException("transaction " + t.getStringId() + " invalid: " + e.getMessage());
            }
            totalAmount += t.getAmountNQT();
            totalFee += t.getFeeNQT();
            payloadLength += t.getBytes().length;
        }
        if (totalAmount != block.getTotalAmountNQT() || totalFee != block.getTotalFeeNQT()
                || payloadLength != block.getPayloadLength()) {
            throw new BlockNotAcceptedException("totals or payload length don't match the transactions");
        }
        if (!Arrays.equals(Block.calculatePayloadHash(block.getTransactions()), block.getPayloadHash())) {
            throw new BlockNotAcceptedException("payload hash doesn't match");
        }
    }

    /**
     * Relon transactions go through the hypergraph's block-time validation: makers with the
     * block's Fromception context, the others checked for their neurons (rebuilt when missing).
     */
    private void validateInBlock(Fromception fc, Transaction t, Block block, int height) throws LegacyException.ValidationException {
        byte type = t.getType().getType();
        NetworkParametersAnneBase np = NetworkParametersAnneBase.getInstance();
        if (np == null || (type != SelfRelonTx.ANNE_TYPE.getType() && type != ChildRelonTx.ANNE_TYPE.getType())) {
            transactionService.validate(t);
            return;
        }
        if (np.isFromceptionTX(type, t.getType().getSubtype(), t)) {
            transactionService.validateWithFromCeption(fc, t, height, "block h=" + height, null);
        } else if (Boolean.FALSE.equals(transactionService.validateNonMaker_atBlockProcessing(stores, fc, t, block.getId()))) {
            throw new LegacyException.NotCurrentlyValidException("neuron of the transaction could not be rebuilt");
        }
    }

    private void applyBlock(Block block, int height) throws BlockNotAcceptedException {
        for (Transaction t : block.getTransactions()) {
            if (!transactionService.applyUnconfirmedBalanceChanges(t)) {
                throw new BlockNotAcceptedException("transaction " + t.getStringId() + " is not covered by its sender's balance");
            }
            transactionService.apply(t, height);
            if (npab != null) npab.transactionApplied(t);
        }
        Account generatorAccount = accountService.getOrAddAccount(block.getGeneratorId());
        generatorAccount.apply(block.getGeneratorPublicKey(), height);
        long reward = blockService.getBlockReward(block);
        if (npab != null) {
            npab.getBlockRewardDistribution(generatorAccount, reward, height, block);
        } else {
            accountService.addToBalanceAndUnconfirmedBalanceNQT(generatorAccount, reward + block.getTotalFeeNQT());
            accountService.addToForgedBalanceNQT(generatorAccount, reward + block.getTotalFeeNQT());
        }
    }

    /** The per-block duties of the annode, after the block is stored. */
    private void afterBlock(Block block, List<Long> txids, boolean bLIVE) {
        int h = block.getHeight();
        OPT_TRACK.setHighestHeight(h);
        if (generatorImpl != null) generatorImpl.closeSharedMiningRound(h);
        runQuietly("post mining tasks", () -> ANNEPostBlock.runPostMiningTasks(block, txids));
        runQuietly("post block grace processes", () -> ANNEPostBlock.postBlockMinedGraceProcesses(block));
        runQuietly("ancrons", () -> {
            if (ANCRON_OBJ.has_ancrons_to_process(h)) ANCRON_OBJ.get_and_process_ancrons(h);
        });
        if (npab != null && isLive()) {
            runQuietly("every block jobs", () -> {
                if (npab.hasEveryBlockJobs()) npab.runEveryBlockJobs();
            });
        }
        MSGCACHE msgCache = ANNE.getMsgCache();
        if (msgCache != null) {
            runQuietly("message cache", () -> msgCache.pushNewBlock(block));
        }
        if (bWEBSOCKETS_ON && isLive()) {
            runQuietly("websockets", () -> {
                ChaindataWebsocket.publishBlock(block.getId(), h, block.getGeneratorId(), txids.size(),
                        block.getSolutionSeconds(), getANNODEMODE());
                for (Transaction t : block.getTransactions()) {
                    ChaindataWebsocket.publishTX(block.getStringId(), t);
                }
            });
        }
        if (isLive()) {
            OPT_TRACK.addTimeStat(h, Peers.getActiveLIVEMODEPeers().size(), getANNODEMODE(), LBC.getActualGraceSecsUsed(h));
        }
        if (!bLIVE && isLive()) {
            LBC.resetForNewActiveHeight(h + 1);
        }
        if (ptrToANNEGUI != null) {
            runQuietly("gui", () -> ptrToANNEGUI.refreshForNewBlock(h, block.getId()));
            runQuietly("gui relons", () -> ptrToANNEGUI.updateRelons(DBHelper.countRelons()));
            runQuietly("gui neurons", () -> ptrToANNEGUI.updateNeurons(DBHelper.countNeurons()));
        }
    }

    private static void runQuietly(String what, Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            logger.warn("after block: {} failed: {}", what, e.toString());
        }
    }

    public void checkOrSetBlockTriggesDone(long blockId) {
        Db.useDSLContext(ctx -> {
            ctx.update(BLOCK).set(BLOCK.POST_TRIGGER_RAN, (byte) 1).where(BLOCK.ID.eq(blockId)).execute();
        });
    }

    // ------------------------------------------------------------------ pop-off

    /** Deletes every block above height and rolls the graph, the accounts and the mempool back to it. */
    public void popOffToHeight(int height) {
        synchronized (chainLock) {
            int current = blockchain.getHeight();
            if (height < 0 || height >= current) return;
            List<Transaction> popped = new ArrayList<>();
            for (Block b : blockchain.getBlocks_fromTo(height + 1, current)) {
                popped.addAll(b.getTransactions());
            }
            transactionProcessor.requeueAllUnconfirmedTransactions();
            scanning = true;
            stores.beginTransaction();
            try {
                Db.useDSLContext(ctx -> {
                    RollbackHelper.rollbackRelons(stores, ctx, height);
                    RollbackHelper.rollbackPaymentRelons(stores, ctx, height);
                    RollbackHelper.rollbackAwarenessRelons(stores, ctx, height);
                    RollbackHelper.rollbackLnots(ctx, height);
                    RollbackHelper.rollbackACHAT(ctx, height);
                    RollbackHelper.rollbackNeurons(stores, ctx, height, false);
                    RollbackHelper.rollbackANNEID(stores, ctx, height);
                    RollbackHelper.rollbackCollab3(stores, ctx, height);
                    rollbackAccounts(ctx, height);
                    BlockchainImpl.deleteBlocksAbove(ctx, height);
                });
                stores.commitTransaction();
            } catch (RuntimeException e) {
                stores.rollbackTransaction();
                logger.error("pop off to {} failed", height, e);
            } finally {
                stores.endTransaction();
                scanning = false;
            }
            blockchain.setLastBlock(null);
            blockchain.getLastBlock();
            accountService.flushAccountTable();
            transactionProcessor.reapplyUnconfirmedTransactions(new ArrayList<>());
            transactionProcessor.processLater(popped);
            LBC.resetForPop();
            if (generator != null) generator.ResetAllGeneraators("pop off to " + height);
            lastSoloMinedHeight = -1;
            OPT_TRACK.resetHighestHigh();
            __LEDGER_BALANCE_CONSISTENT = !DatabaseRepair.hasZombies();
        }
        if (npab != null) npab.blockLog("popped off to height " + height);
    }

    /** account / account_balance are versioned by height: drop what is above, the newest row left is latest. */
    private static void rollbackAccounts(DSLContext ctx, int height) {
        rollbackVersioned(ctx, ACCOUNT, ACCOUNT.ID, ACCOUNT.HEIGHT, ACCOUNT.LATEST, height);
        rollbackVersioned(ctx, ACCOUNT_BALANCE, ACCOUNT_BALANCE.ID, ACCOUNT_BALANCE.HEIGHT, ACCOUNT_BALANCE.LATEST, height);
    }

    private static <R extends Record> void rollbackVersioned(DSLContext ctx, Table<R> table, Field<Long> id, Field<Integer> h,
                                                             Field<Boolean> latest, int height) {
        List<Long> ids = ctx.selectDistinct(id).from(table).where(h.gt(height)).fetch(id);
        if (ids.isEmpty()) return;
        ctx.deleteFrom(table).where(h.gt(height)).execute();
        for (Long accountId : ids) {
            Integer newest = ctx.select(DSL.max(h)).from(table).where(id.eq(accountId)).fetchOne(0, Integer.class);
            if (newest == null) continue;
            ctx.update(table).set(latest, h.eq(newest)).where(id.eq(accountId)).execute();
        }
    }

    public void resetShowStoppersForPop() {
        syncCache.unlockCache();
        LBC.resetForPop();
        graceMode = false;
    }

    public void resetKnownBadBlocks() {
        bad_blocks.clear();
        lastBadBlockReason = "";
    }

    // ------------------------------------------------------------------ modes

    public int getANNODEMODE() {
        return ANNODE_MODE;
    }

    public String getANNODEMODEName() {
        return getANNODEMODEName(ANNODE_MODE);
    }

    public String getANNODEMODEName(int mode) {
        switch (mode) {
            case MODE_LIVE: return "LIVE";
            case MODE_SYNC: return "SYNC";
            case MODE_SYNC_RECOVERY: return "SYNC-RECOVERY";
            case MODE_INCEPTION: return "INCEPTION";
            case MODE_CORRUPT: return "CORRUPT";
            default: return "NOT SET";
        }
    }

    private void setMode(int mode) {
        if (ANNODE_MODE == mode) return;
        ANNODE_MODE = mode;
        likelyLive = 0;
        likelySync = 0;
        if (mode != MODE_LIVE) {
            graceMode = false;
            LBC.nonLiveModeEntered();
        } else {
            LBC.resetForNewActiveHeight(blockchain.getHeight() + 1);
            lastSoloMinedHeight = -1;
            if (npab != null) npab.setLiveVars();
        }
        logger.info("ANNODE mode is now {}", getANNODEMODEName(mode));
        if (npab != null) npab.modeChanged(mode);
    }

    public boolean isLive() { return ANNODE_MODE == MODE_LIVE; }
    public boolean isSync() { return ANNODE_MODE == MODE_SYNC; }
    public boolean isSyncRecovery() { return ANNODE_MODE == MODE_SYNC_RECOVERY; }
    public boolean isInception() { return ANNODE_MODE == MODE_INCEPTION; }
    public boolean isCorrupt() { return ANNODE_MODE == MODE_CORRUPT; }
    public boolean isGraceMode() { return graceMode; }
    public boolean isSleep() { return sleepMode; }

    public void forceANNODEMODELIVE() { setMode(MODE_LIVE); }
    public void forceANNODEMODESYNC() { setMode(MODE_SYNC); }
    public void forceANNODEMODECORRUPT() { setMode(MODE_CORRUPT); }
    public void setInceptionMode() { setMode(MODE_INCEPTION); }
    public void setSyncRecovery() { setMode(MODE_SYNC_RECOVERY); }

    public void setToGraceMode() {
        graceMode = true;
    }

    public Boolean toggleSleepMode() {
        sleepMode = !sleepMode;
        if (sleepMode) {
            forceANNODEMODESYNC();
            Peers.sendIamASLEEP_Signal();
        }
        return sleepMode;
    }

    /** Evidence that we are in step with the network; LIVE once it adds up to 3. */
    public synchronized void incrimentLikelyLive(double amount, String why) {
        likelyLive = Math.max(0, likelyLive + amount);
        if (!isLive() && (isSync() || isSyncRecovery()) && likelyLive >= 3.0) {
            logger.info("going LIVE: {}", why);
            forceANNODEMODELIVE();
        }
    }

    /** Evidence that we fell behind; SYNC once it adds up to 5. */
    public synchronized void incrimentLikelySync(double amount, String why) {
        likelySync = Math.max(0, likelySync + amount);
        if (isLive() && likelySync >= 5.0) {
            logger.info("going SYNC: {}", why);
            forceANNODEMODESYNC();
        }
    }

    /** Evidence that we are on a fork (weighted more for well known peers); SYNC-RECOVERY at 3 when auto recovery is on. */
    public synchronized void incrimentLikelySyncRecovery_weighted(Peer peer, double wellKnownWeight, double weight, Object why) {
        likelySyncRecovery += (peer != null && peer.isWellKnown()) ? wellKnownWeight : weight;
        if (likelySyncRecovery >= 3.0 && !isSyncRecovery() && npab != null && npab.getAUTOSYNCRECOVERSETTING()) {
            logger.info("going SYNC-RECOVERY: {}", why);
            likelySyncRecovery = 0;
            setSyncRecovery();
        }
    }

    public boolean fuzziesSR_explorable() {
        return likelySyncRecovery >= 1.0;
    }

    public void clearSRG() {
        SRG.reset();
        likelySyncRecovery = 0;
    }

    public void setAMP(Object phase) {
        amp = (ANNODE_MINING_PHASE) phase;
    }

    public String getAMPName() {
        if (isGraceMode()) return "GRACE";
        return amp == null ? "NONE" : amp.name();
    }

    /** Resets the RAM state of the rounds (candidates, scores, sync cache, generators) without popping off. */
    public void nudge() {
        likelyLive = 0;
        likelySync = 0;
        likelySyncRecovery = 0;
        lastSoloMinedHeight = -1;
        graceMode = false;
        SRG.reset();
        syncCache.unlockCache();
        syncCache.clear();
        if (isLive()) {
            LBC.resetForNewActiveHeight(blockchain.getHeight() + 1);
        } else {
            LBC.nonLiveModeEntered();
        }
        if (generator != null) generator.ResetAllGeneraators("nudge");
    }

    public boolean isMasterBlocker() {
        return scanning;
    }

    // ------------------------------------------------------------------ wiring and settings

    public void initPropVars() {
        if (propertyService == null) return;
        bWEBSOCKETS_ON = propertyService.getBoolean(Props.WEBSOCKETS_ON);
        bALTDATA_WEBSOCKET_ON = propertyService.getBoolean(Props.AD_WEBSOCKET);
        bWS_ONANNEX = bWEBSOCKETS_ON;
        bWS_ONNUMINERRACE = bWEBSOCKETS_ON;
        wsOnAntor = bWEBSOCKETS_ON && propertyService.getBoolean(Props.WS_ONANTOR);
    }

    public void setANNEGUIptr(ANNEGUI gui) { this.ptrToANNEGUI = gui; }
    public void setNPAB(NetworkParametersAnneBase npab) { this.npab = npab; }
    public void setTheMother(TheMother mother) { this.mother = mother; }
    public LiveBlockCandidates getLBC() { return LBC; }

    public void setHeightAtBootup() { heightAtBootup = blockchain.getHeight(); }

    /** Sets the boot-up moment (once the graph is loaded) that secsSinceBootup counts from. */
    public void setSabu() { bootMillis = System.currentTimeMillis(); }

    public int secsSinceBootup() {
        return (int) ((System.currentTimeMillis() - bootMillis) / 1000);
    }

    public void showAfterInception() {
        if (ptrToANNEGUI != null) ptrToANNEGUI.refreshForNewBlock(blockchain.getHeight(), blockchain.getLastBlock().getId());
    }

    public boolean trimD() {
        return true;
    }

    public void refreshBlacklistedPeers() {
        for (Peer p : Peers.getAllPeers()) {
            p.unBlacklist(true);
        }
    }

    public boolean isRedlistedNid(long nid) {
        TheMother m = mother != null ? mother : (npab != null ? npab.getTheMother() : null);
        return m != null && m.isRedlistedNid(nid);
    }

    // ------------------------------------------------------------------ reporting

    public Block getBlock(long id) { return blockchain.getBlock(id); }
    public int getLastHeight() { return blockchain.getHeight(); }
    public long getLastBlockId() { return blockchain.getLastBlock().getId(); }
    public String getLastBlockIdUnsignedString() { return Convert.toUnsignedLong(getLastBlockId()); }
    public long getTotalMined() { return blockchain.getTotalMined(); }

    public int secsSinceLastBlock() {
        return secsSinceLastBlock(blockchain.getLastBlock());
    }

    public int secsSinceLastBlock(Block block) {
        return timeService.getSecondsElaspsedSinceEpoch() - block.getTimestamp();
    }

    public int secsSinceEpochBasedTS(int ts) {
        return timeService.getSecondsElaspsedSinceEpoch() - ts;
    }

    public int getSize() {
        return transactionProcessor.getAllUnconfirmedTransactions().size();
    }

    public String getMempoolSizes() {
        return "mempool: " + getSize() + " txs";
    }

    /** Height of the newest block held in the sync cache, else our own height. */
    public int getSyncCacheHeight() {
        Block b = syncCache.getNextBlock(getLastBlockId());
        int h = blockchain.getHeight();
        while (b != null) {
            h++;
            b = syncCache.getNextBlock(b.getId());
        }
        return h;
    }

    public int getLastSyncCacheHeight() {
        return getSyncCacheHeight();
    }

    public Long getLastLastSyncCacheBlock() {
        Block b = syncCache.getNextBlock(getLastBlockId());
        Long last = null;
        while (b != null) {
            last = b.getId();
            b = syncCache.getNextBlock(b.getId());
        }
        return last;
    }

    public JsonArray buildSMS_jsonArr(Object peer) {
        return buildSMS_jsonArr((Peer) peer, blockchain.getHeight() + 1);
    }

    public JsonArray buildSMS_jsonArr(Peer peer, int height) {
        if (generatorImpl == null) return new JsonArray();
        return generatorImpl.getOrMakeShareMiningRound(height).buildSMS_JsonArr(peer);
    }

    private ShareMiningRound nextRound() {
        return generatorImpl == null ? null : generatorImpl.getOrMakeShareMiningRound(blockchain.getHeight() + 1);
    }

    /** Solution seconds of the last share on the next round's list (-1 when none). */
    public int lastSSOnList() {
        ShareMiningRound smr = nextRound();
        return smr == null ? -1 : smr.getLastSS();
    }

    public int ssCnt() {
        ShareMiningRound smr = nextRound();
        return smr == null ? 0 : smr.getCnt();
    }

    /** The ledger is consistent when account_balance holds one latest row per account, at its newest height. */
    public void checkLedgerBalanceStateJO(JsonObject jo) {
        __LEDGER_BALANCE_CONSISTENT = !DatabaseRepair.hasZombies();
        jo.addProperty("ledger_balance_consistent", __LEDGER_BALANCE_CONSISTENT);
    }

    /** A new account announced with its public key (a payment's key announcement, seen before the block is applied). */
    public void addNewAcct(Long nid, byte[] publicKey) {
        if (nid != null) newAccts.put(nid, publicKey == null ? new byte[0] : publicKey);
    }

    public boolean isValidNewAcct(String nid) {
        return isValidNewAcct(Convert.parseAccountId(nid));
    }

    /** True for an account that is announced (addNewAcct) but not stored yet. */
    public boolean isValidNewAcct(Long nid) {
        return nid != null && newAccts.containsKey(nid);
    }

    /**
     * A peer's neuron audit says we miss these neurons: each one is rebuilt by replaying its maker
     * transaction from our chain (with its account when that is missing too).
     */
    public void fixNids(Peer peer, ArrayList<Long> nids) {
        logger.info("peer {} reports {} neurons we miss", peer.getFrenlyOr(), nids.size());
        Fromception fc = new Fromception(timeService);
        fc.doMakerScan(Math.max(1, blockchain.getHeight() - 20000));
        for (Long nid : nids) {
            if (nid == null || DBHelper.nidExists(nid)) continue;
            Long makerTxid = fc.getMakerForNid(nid);
            if (makerTxid == null) {
                logger.info("no maker transaction in our chain for neuron {}", Convert.toUnsignedLong(nid));
                continue;
            }
            boolean noAccount = accountService.getAccount(nid) == null;
            stores.beginTransaction();
            try {
                String failed = noAccount ? fc.revalidateHistoricTX_accoundAndNeuron(makerTxid)
                        : fc.revalidateHistoricTX_makeNeuronOnly(makerTxid);
                if (failed.isEmpty()) {
                    stores.commitTransaction();
                    if (noAccount) OPT_TRACK.addRecreatedAcctFix();
                    OPT_TRACK.addRecreatedNeuronFix();
                } else {
                    stores.rollbackTransaction();
                    logger.info("neuron {} not rebuilt: {}", Convert.toUnsignedLong(nid), failed);
                }
            } catch (RuntimeException e) {
                stores.rollbackTransaction();
                logger.info("neuron {} not rebuilt: {}", Convert.toUnsignedLong(nid), e.toString());
            } finally {
                stores.endTransaction();
            }
        }
    }

    public void wsSocketsDebug(JsonObject jo) {
        jo.addProperty("chaindata_sessions", ChaindataWebsocket.getSessionCnt());
        jo.addProperty("ws_onannex", bWS_ONANNEX);
        jo.addProperty("ws_onnuminerrace", bWS_ONNUMINERRACE);
    }

    // ------------------------------------------------------------------ websockets

    public void handle_websocketBoosties(Transaction transaction, String state, long asset_nid, long annies, int height,
                                         long senderNid, Integer price_lvl) {
        if (!bWEBSOCKETS_ON) return;
        ChaindataWebsocket.publishBoosties(transaction.getId(), state, asset_nid, annies, height, senderNid,
                price_lvl == null ? 0 : price_lvl);
    }

    public void handle_websocketNuminerWin(String blockidstr, int height, Long txid, Long nid, long annies, String wintype) {
        if (!bWEBSOCKETS_ON) return;
        ChaindataWebsocket.publishNuminerWins(blockidstr, height, txid, nid, annies, wintype, getANNODEMODE());
    }

    public void handle_websocketNuminerRaces(Long race_nid, JsonObject jo) {
        if (!bWEBSOCKETS_ON || !bWS_ONNUMINERRACE) return;
        ChaindataWebsocket.publishNuminerRaceInfo(race_nid, jo, getANNODEMODE());
    }

    public void handle_websocketSignal(JsonObject jo, String signalArea) {
        if (!bWEBSOCKETS_ON) return;
        ChaindataWebsocket.publishSignal(jo, signalArea);
    }

    public void handle_websocketANTOR(AnneFileNDE file) {
        if (!wsOnAntor) return;
        ChaindataWebsocket.publishANTOR(file);
    }

    public void handle_websocketANTORANT(AnneFileNDE file, int done, int total) {
        if (!wsOnAntor) return;
        ChaindataWebsocket.publishANTORANT(file, done, total);
    }

    public void resetHighestHigh() {
        OPT_TRACK.resetHighestHigh();
    }
}
