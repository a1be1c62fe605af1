/*
 * Starts and stops the annode. main reads ./conf/node.properties (or the file named with -c), opens
 * the database, builds the services, the chain, the blockchain processor and the generator, lets the
 * network parameters run their boot work (init2: first-boot inception load or boot clean-up, ANTORUS,
 * the ANCRON jobs), sets up the cables and WILD databases, the peers, the API server and starts
 * forging; with a window it then finishes the window's boot. shutdown stops all of it in reverse.
 * Every part of the node reaches the shared services through the static accessors below.
 */
package anne;

import anne.db.CablesManager;
import anne.db.WildManager;
import anne.db.tables.records.RelonsRecord;
import anne.external_data.ChaindataWebsocket;
import anne.net.NetworkParameters;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peers;
import anne.props.Props;

import brs.Blockchain;
import brs.TransactionProcessorImpl;
import brs.TransactionType;
import brs.Version;
import brs.db.sql.Db;
import brs.db.sql.SqlStores;
import brs.db.store.Stores;
import brs.http.API;
import brs.http.APITransactionManagerImpl;
import brs.http.ParameterServiceImpl;
import brs.props.PropertyService;
import brs.props.PropertyServiceImpl;
import brs.services.AccountService;
import brs.services.BlockService;
import brs.services.TimeService;
import brs.services.TransactionService;
import brs.services.impl.AccountServiceImpl;
import brs.services.impl.BlockServiceImpl;
import brs.services.impl.TimeServiceImpl;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;
import brs.util.ThreadPool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ANNE {

    public static final Version VERSION = Version.parse("v10.1.0");

    public static final String CONF_FOLDER = "./conf";
    public static final String DEFAULT_CONF = "node.properties";

    public static final Options CLI_OPTIONS = new Options()
            .addOption(Option.builder("h").longOpt("help").desc("Show this help").build())
            .addOption(Option.builder("l").longOpt("headless").desc("Run without the window").build())
            .addOption(Option.builder("c").longOpt("config").hasArg().argName("file")
                    .desc("Settings file in ./conf to use instead of " + DEFAULT_CONF).build());

    /** Settings file named on the command line (in ./conf), or null. */
    public static String CONF_OVERRIDE = null;
    /** Settings file in use (in ./conf). */
    public static String CONF_USED = DEFAULT_CONF;

    private static final Logger logger = LoggerFactory.getLogger(ANNE.class);

    private static volatile PropertyService propertyService;
    private static volatile ThreadPool threadPool;
    private static volatile TimeService timeService;
    private static volatile Stores stores;
    private static volatile BlockchainImpl blockchain;
    private static volatile TransactionService transactionService;
    private static volatile TransactionProcessorImpl transactionProcessor;
    private static volatile BlockchainProcessorImpl blockchainProcessor;
    private static volatile CablesManager cablesM;
    private static volatile WildManager wildM;
    private static volatile API api;
    private static volatile MSGCACHE msgCache;

    private static boolean shutdownHookAdded = false;

    private ANNE() {
    }

    // ---------------------------------------------------------------- accessors

    public static PropertyService getPropertyService() {
        return propertyService;
    }

    public static ThreadPool getThreadPool() {
        return threadPool;
    }

    public static TimeService getTimeService() {
        return timeService;
    }

    public static Stores getStores() {
        return stores;
    }

    public static Blockchain getBlockchain() {
        return blockchain;
    }

    public static BlockchainProcessorImpl getBlockchainProcessor() {
        return blockchainProcessor;
    }

    public static TransactionProcessorImpl getTransactionProcessor() {
        return transactionProcessor;
    }

    public static TransactionService getTransactionService() {
        return transactionService;
    }

    public static CablesManager getCablesM() {
        return cablesM;
    }

    public static WildManager getWildM() {
        return wildM;
    }

    /** Height of the chain's last block; 0 while there is no chain yet. */
    public static int getHeight() {
        Blockchain bc = blockchain;
        return bc == null ? 0 : bc.getHeight();
    }

    public static String getHeightStr() {
        return String.valueOf(getHeight());
    }

    // ---------------------------------------------------------------- message cache (live feed)

    public static void initMsgCache() {
        msgCache = new MSGCACHE();
    }

    /** The live feed cache (null before the network parameters' boot), for pushNewBlock / pushNewNeuron. */
    public static MSGCACHE getMsgCache() {
        return msgCache;
    }

    public static ArrayList<MSGJO> getLatestMsgs(int sinceIndex) {
        MSGCACHE mc = msgCache;
        return mc == null ? new ArrayList<>() : mc.getMsgsSince(sinceIndex);
    }

    public static void addExtraRelon(RelonsRecord rr, int height) {
        MSGCACHE mc = msgCache;
        if (mc != null) {
            mc.addExtraRelon(rr, height);
        }
    }

    public static void pruneMsgs() {
        MSGCACHE mc = msgCache;
        if (mc != null) {
            mc.pruneMsgs();
        }
    }

    public static int getMSGCACHE_Size() {
        MSGCACHE mc = msgCache;
        return mc == null ? 0 : mc.getSize();
    }

    public static void pushHanai_SSE(Long hanai_nid, Long sponsor_nid, int height) {
        MSGCACHE mc = msgCache;
        if (mc != null) {
            mc.pushHanai(hanai_nid, sponsor_nid, height);
        }
    }

    public static void pushAnnex_SSE(Long annex_nid, Long sponsor_nid, Long annexed_from_nid, long annies, int level, int height) {
        MSGCACHE mc = msgCache;
        if (mc != null) {
            mc.pushAnnex(annex_nid, sponsor_nid, annexed_from_nid, annies, level, height);
        }
    }

    public static void pushBoostie_SSE(long asset_nid, long sponsor_nid, long annies, Integer level, int height) {
        MSGCACHE mc = msgCache;
        if (mc != null) {
            mc.pushBoosty(asset_nid, sponsor_nid, annies, level, height);
        }
    }

    // ---------------------------------------------------------------- start

    public static void main(String[] args) {
        boolean gui = args != null && Arrays.asList(args).contains("gui=1");
        CONF_OVERRIDE = null;
        try {
            CommandLine cmd = new DefaultParser().parse(CLI_OPTIONS, args == null ? new String[0] : args);
            if (cmd.hasOption("c")) {
                CONF_OVERRIDE = cmd.getOptionValue("c");
            }
        } catch (ParseException e) {
            logger.warn("Error parsing arguments: {}", e.getMessage());
        }
        CONF_USED = CONF_OVERRIDE != null ? CONF_OVERRIDE : DEFAULT_CONF;
        synchronized (ANNE.class) {
            if (!shutdownHookAdded) {
                shutdownHookAdded = true;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdown(false), "ANNE shutdown"));
            }
        }
        try {
            init(gui);
        } catch (RuntimeException | Error e) {
            logger.error("Failed to start the annode", e);
            shutdown(false);
            throw e;
        } catch (Exception e) {
            logger.error("Failed to start the annode", e);
            shutdown(false);
            throw new RuntimeException("Failed to start the annode", e);
        }
    }

    private static void init(boolean gui) throws Exception {
        long start = System.currentTimeMillis();
        logger.info("Annode {} starting, settings {}/{}", VERSION, CONF_FOLDER, CONF_USED);

        PropertyServiceImpl ps = new PropertyServiceImpl(CONF_FOLDER + "/" + CONF_USED);
        propertyService = ps;

        Db.init(ps);

        threadPool = new ThreadPool();
        TimeService ts = new TimeServiceImpl();
        timeService = ts;
        Peers.timeService = ts;

        String npClass = ps.getString(Props.NETWORK_PARAMETERS);
        NetworkParameters np = (NetworkParameters) Class.forName(npClass).getConstructor().newInstance();
        ps.setNetworkParameters(np);
        logger.info("Network: {} ({})", ps.getString(Props.NETWORK_NAME), npClass);

        TransactionType.init(np::adjustTransactionTypes);

        AccountService as = new AccountServiceImpl();
        UnconfirmedTransactionStoreImpl utStore = new UnconfirmedTransactionStoreImpl(ts);
        stores = new SqlStores(utStore);
        BlockchainImpl bc = new BlockchainImpl();
        blockchain = bc;
        transactionService = new TransactionServiceImpl(as, bc);
        transactionProcessor = new TransactionProcessorImpl(transactionService, bc, ts, utStore);
        GeneratorImpl gen = ps.getBoolean(Props.DEV_MOCK_MINING)
                ? new GeneratorImpl.MockGenerator(ps, bc, as, ts)
                : new GeneratorImpl(bc, as, ts);
        BlockService blockService = new BlockServiceImpl(bc, gen);
        blockchainProcessor = new BlockchainProcessorImpl(ps, bc, blockService, transactionProcessor, transactionService, as, ts,
                stores, gen);

        ANNEGUI window = gui ? ANNEGUI.getInstance() : null;
        if (window != null && np instanceof NetworkParametersAnneBase) {
            ((NetworkParametersAnneBase) np).setANNEGUI(window);
        }

        np.initialize(new ParameterServiceImpl(), as, new APITransactionManagerImpl(transactionProcessor, bc, transactionService));
        np.init2();

        initJdbcManagers(ps);

        Peers.init(ts, ps, bc, blockchainProcessor);

        api = new API(np, gen, ps);
        api.start();

        blockchainProcessor.start(threadPool);
        if (ps.getBoolean(Props.WEBSOCKETS_ON)) {
            threadPool.scheduleThread("ChaindataWebsocket", ChaindataWebsocket.mempooltxs_runnable, 1);
        }

        logger.info("Annode started in {} ms, height {}, API on port {}, P2P on port {}", System.currentTimeMillis() - start,
                getHeight(), ps.getInt(Props.API_PORT), ps.getInt(Props.P2P_PORT));

        if (window != null) {
            SwingUtilities.invokeLater(window::finishGUIBoot);
        }
    }

    /** The cables (chat) and WILD databases live beside the node's database on the same server. */
    private static void initJdbcManagers(PropertyService ps) {
        String url = ps.getString(Props.DB_URL);
        int cut = url.lastIndexOf('/');
        String baseUrl = url.substring(0, cut + 1);
        String dbName = url.substring(cut + 1);
        int q = dbName.indexOf('?');
        if (q >= 0) {
            dbName = dbName.substring(0, q);
        }
        String user = ps.getString(Props.DB_USERNAME);
        String pw = ps.getString(Props.DB_PASSWORD);
        CablesManager cm = new CablesManager(baseUrl, dbName + "_cables", user, pw);
        WildManager wm = new WildManager(baseUrl, dbName + "_wild", user, pw);
        try {
            cm.init();
        } catch (SQLException e) {
            logger.warn("cables database not available: {}", e.getMessage());
        }
        try {
            wm.init();
        } catch (SQLException e) {
            logger.warn("WILD database not available: {}", e.getMessage());
        }
        cablesM = cm;
        wildM = wm;
    }

    // ---------------------------------------------------------------- stop

    /**
     * Stops the API server, the peers, the blockchain processor and the threads, then closes the
     * database unless ignoreDBShutdown. Safe to call more than once.
     */
    public static synchronized void shutdown(boolean ignoreDBShutdown) {
        if (propertyService == null) {
            return;
        }
        logger.info("Shutting down the annode...");
        API a = api;
        api = null;
        if (a != null) {
            try {
                a.shutdown();
            } catch (RuntimeException e) {
                logger.warn("API shutdown: {}", e.toString());
            }
        }
        try {
            Peers.shutdown();
        } catch (RuntimeException e) {
            logger.warn("Peers shutdown: {}", e.toString());
        }
        BlockchainProcessorImpl bpi = blockchainProcessor;
        if (bpi != null) {
            try {
                bpi.shutdown();
            } catch (RuntimeException e) {
                logger.warn("blockchain processor shutdown: {}", e.toString());
            }
        }
        ThreadPool tp = threadPool;
        threadPool = null;
        if (tp != null) {
            tp.shutdown();
        }
        if (!ignoreDBShutdown) {
            Db.shutdown();
        }
        propertyService = null;
        logger.info("Annode stopped.");
    }
}
