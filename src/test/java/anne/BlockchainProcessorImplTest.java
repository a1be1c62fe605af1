package anne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.crypto.Crypto;
import anne.net.NetworkParametersAnne;
import anne.peer.Peers;

import brs.Account;
import brs.Attachment;
import brs.BlockchainProcessor;
import brs.Transaction;
import brs.TransactionProcessorImpl;
import brs.TransactionType;
import brs.db.sql.SqlStores;
import brs.props.PropertyService;
import brs.props.PropertyServiceImpl;
import brs.services.AccountService;
import brs.services.TimeService;
import brs.services.TransactionService;
import brs.services.impl.AccountServiceImpl;
import brs.services.impl.BlockServiceImpl;
import brs.services.impl.TimeServiceImpl;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;
import brs.util.ThreadPool;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chain on an empty test database, wired the way ANNE.main wires it. */
class BlockchainProcessorImplTest {

    private static final String MINER = "chain test miner passphrase";
    private static final long RECIPIENT = 7770353147211057540L;

    private final AtomicInteger now = new AtomicInteger(0);
    private BlockchainImpl blockchain;
    private BlockchainProcessorImpl bpi;
    private TransactionProcessorImpl transactionProcessor;
    private byte[] minerKey;

    private static void setAnne(String field, Object value) throws Exception {
        Field f = ANNE.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @TempDir
    Path confDir;

    @BeforeEach
    void emptyChain() throws Exception {
        TestDb.init();
        Path conf = confDir.resolve("node.properties");
        Files.write(conf, Arrays.asList("mining.soloPassphrases = " + MINER));
        PropertyService ps = new PropertyServiceImpl(conf.toString());
        NetworkParametersAnne np = new NetworkParametersAnne();
        TransactionType.init(np::adjustTransactionTypes);
        TimeService ts = new TimeServiceImpl() {
            @Override
            public int getSecondsElaspsedSinceEpoch() {
                return now.get();
            }
        };
        AccountService as = new AccountServiceImpl();
        UnconfirmedTransactionStoreImpl utStore = new UnconfirmedTransactionStoreImpl(ts);
        blockchain = new BlockchainImpl();
        TransactionService txs = new TransactionServiceImpl(as, blockchain);
        transactionProcessor = new TransactionProcessorImpl(txs, blockchain, ts, utStore);
        GeneratorImpl generator = new GeneratorImpl(blockchain, as, ts);
        setAnne("propertyService", ps);
        setAnne("timeService", ts);
        Peers.timeService = ts;
        setAnne("blockchain", blockchain);
        setAnne("transactionService", txs);
        setAnne("transactionProcessor", transactionProcessor);
        bpi = new BlockchainProcessorImpl(ps, blockchain, new BlockServiceImpl(blockchain, generator), transactionProcessor,
                txs, as, ts, new SqlStores(utStore), generator);
        setAnne("blockchainProcessor", bpi);
        minerKey = Crypto.getPublicKey(MINER);
    }

    @AfterEach
    void unwire() throws Exception {
        for (String field : new String[] {"propertyService", "timeService", "blockchain", "transactionService",
                "transactionProcessor", "blockchainProcessor"}) {
            setAnne(field, null);
        }
        Peers.timeService = null;
    }

    /** The next block, stamped well after its solution time. */
    private Block mine() {
        now.set(blockchain.getLastBlock().getTimestamp() + 700);
        return bpi.generateBlock(MINER, minerKey, 1L, 200);
    }

    private Block copyWith(Block b, long previousBlockId, byte[] signature) {
        return new Block(b.getVersion(), b.getTimestamp(), previousBlockId, b.getTotalAmountNQT(), b.getTotalFeeNQT(),
                b.getPayloadLength(), b.getPayloadHash(), b.getGeneratorPublicKey(), b.getGenerationSignature(), signature,
                b.getPreviousBlockHash(), b.getTransactions(), b.getNonce());
    }

    @Test
    void minedBlocksGrowTheChainAndCarryTheMempoolAndPopOffUndoesThem() throws Exception {
        assertEquals(0, blockchain.getHeight());
        assertEquals(bpi.genesisBlockId, blockchain.getLastBlock().getId());

        bpi.pushAndProcessBlock(mine(), "test", false);
        assertEquals(1, blockchain.getHeight());
        long minerId = Account.getId(minerKey);
        long reward = blockchain.getBlockReward(1);
        assertEquals(reward, Account.getAccount(minerId).getBalanceNQT());

        Transaction payment = new Transaction.Builder((byte) 1, minerKey, 5000, 100, now.get(), (short) 1440,
                Attachment.ORDINARY_PAYMENT).recipientId(RECIPIENT).build();
        payment.sign(MINER);
        assertTrue(transactionProcessor.processTransaction(payment, null));

        Block second = mine();
        assertEquals(1, second.getTransactionCount());
        bpi.pushAndProcessBlock(second, "test", false);
        assertEquals(2, blockchain.getHeight());
        assertEquals(5000, Account.getAccount(RECIPIENT).getBalanceNQT());
        assertEquals(2 * reward - 5000, Account.getAccount(minerId).getBalanceNQT());
        assertNotNull(blockchain.getTransaction(payment.getId()));
        assertEquals(0, transactionProcessor.getAllUnconfirmedTransactions().size());

        bpi.popOffToHeight(1);
        assertEquals(1, blockchain.getHeight());
        assertNull(blockchain.getTransaction(payment.getId()));
        assertEquals(reward, Account.getAccount(minerId).getBalanceNQT());
        Account recipient = Account.getAccount(RECIPIENT);
        assertTrue(recipient == null || recipient.getBalanceNQT() == 0);
        assertEquals(1, transactionProcessor.getAllUnconfirmedTransactions().size(), "popped transaction is back in the mempool");

        bpi.pushAndProcessBlock(second, "test", false); // again, now on block 1 as read back from the database
        assertEquals(2, blockchain.getHeight());
        assertEquals(5000, Account.getAccount(RECIPIENT).getBalanceNQT());
        assertEquals(0, transactionProcessor.getAllUnconfirmedTransactions().size());
    }

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting until " + what);
            Thread.sleep(100);
        }
    }

    @Test
    void aLoneNodeGoesLiveAndMinesWithItsSoloPassphrase() throws Exception {
        GeneratorImpl generator = (GeneratorImpl) bpi.generator;
        now.set(1);
        bpi.forceANNODEMODESYNC();
        ThreadPool threadPool = new ThreadPool();
        bpi.start(threadPool);
        try {
            await(bpi::isLive, "the node is live");
            await(() -> !generator.getAllGenerators().isEmpty(), "the solo passphrase is mining");
            now.set(400);
            await(bpi::isGraceMode, "the forged block is a candidate");
            now.addAndGet(31);
            await(() -> blockchain.getHeight() == 1, "the candidate is pushed");
            assertEquals(Account.getId(minerKey), blockchain.getLastBlock().getGeneratorId());
        } finally {
            bpi.shutdown();
            threadPool.shutdown();
        }
    }

    @Test
    void aLiveRoundWhoseOnlyCandidateIsRefusedStillTakesAGoodBlockForThatHeight() throws Exception {
        now.set(1);
        bpi.forceANNODEMODESYNC();
        ThreadPool threadPool = new ThreadPool();
        bpi.start(threadPool);
        try {
            await(bpi::isLive, "the node is live");
        } finally {
            bpi.shutdown();
            threadPool.shutdown();
        }
        Thread.sleep(300); // a loop still running ends before the clock moves
        LiveBlockCandidates lbc = bpi.getLBC();
        Block good = mine();
        byte[] badSig = good.getBlockSignature().clone();
        badSig[0] ^= 1;
        Block bad = copyWith(good, good.getPreviousBlockId(), badSig);
        bad.setHeight(1);
        bad.setSolutionSeconds(200);
        assertTrue(lbc.addBlockSolution(bad, 200, null));
        lbc.acceptWinningBlock();
        assertEquals(0, blockchain.getHeight());

        assertTrue(lbc.addBlockSolution(good, 200, null), "a good block for height 1 is still a candidate");
        lbc.acceptWinningBlock();
        assertEquals(1, blockchain.getHeight());
    }

    @Test
    void blocksWithABadSignatureOrAWrongPreviousBlockAreRefused() throws Exception {
        Block good = mine();
        byte[] badSig = good.getBlockSignature().clone();
        badSig[0] ^= 1;
        Block forged = copyWith(good, good.getPreviousBlockId(), badSig);
        assertThrows(BlockchainProcessor.BlockNotAcceptedException.class, () -> bpi.pushAndProcessBlock(forged, "test", false));
        assertTrue(bpi.bad_blocks.contains(forged.getId()));

        Block orphan = copyWith(good, 12345L, good.getBlockSignature());
        assertThrows(BlockchainProcessor.BlockNotAcceptedException.class, () -> bpi.pushAndProcessBlock(orphan, "test", false));
        assertEquals(0, blockchain.getHeight());

        bpi.pushAndProcessBlock(good, "test", false);
        assertEquals(1, blockchain.getHeight());
    }
}
