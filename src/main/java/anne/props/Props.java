/*
 * Every setting the annode reads: each constant is a brs.props.Prop holding the key used in
 * ./conf/node.properties and the default used when the file leaves it out. The network classes
 * (NetworkParametersAnne / NetworkParametersAnneTestnet) set their own values for some keys through
 * setProperty. Each constant is also documented (PropD, grouped by PropCat) for the config viewer.
 */
package anne.props;

import brs.props.Prop;

import java.util.ArrayList;
import java.util.List;

public class Props {

    // ---------- categories (for the config documentation viewer) ----------
    private static final List<PropCat> categories = new ArrayList<>();
    public static final List<PropD<?>> propsdoc = new ArrayList<>();

    private static final PropCat NETWORK = cat("Network", "Which ANNE network this annode joins and how it names its values.");
    private static final PropCat DATABASE = cat("Database", "The MariaDB/MySQL database that holds the chain and the hypergraph.");
    private static final PropCat API = cat("API", "The HTTP JSON API, web UI, websockets and STUN server of this annode.");
    private static final PropCat P2P = cat("P2P", "How this annode talks to its peers.");
    private static final PropCat ANNODE = cat("Annode", "Identity, admin and discovery settings of this annode.");
    private static final PropCat MINING = cat("Mining", "Solo and share mining done by this annode.");
    private static final PropCat A2A = cat("A2A / ANTOR", "File storage folders and the ANTOR file transfer between annodes.");
    private static final PropCat ALTDATA = cat("Alt data", "Alternative data published to and by provider annodes.");
    private static final PropCat JOBS = cat("Jobs", "ANCRON jobs, scripts run at boot and on every block, graph repair.");
    private static final PropCat LOGS = cat("Logs", "Which log files receive messages.");
    private static final PropCat DEV = cat("Developer", "Debugging and developer settings.");

    // ---------- network ----------
    public static final Prop<String> NETWORK_PARAMETERS = p(NETWORK, "node.network", "anne.net.NetworkParametersAnne", String.class,
            "Class of the network parameters: anne.net.NetworkParametersAnne (main network) or anne.net.NetworkParametersAnneTestnet.");
    public static final Prop<String> NETWORK_NAME = p(NETWORK, "node.networkName", "ANNE", String.class,
            "Name of the network; peers on another network are refused.");
    public static final Prop<String> APPLICATION = p(NETWORK, "node.application", "ANNE", String.class,
            "Application name announced to peers.");
    public static final Prop<String> GENESIS_BLOCK_ID = p(NETWORK, "node.genesisBlockId", Long.toUnsignedString(-1883656844156229160L), String.class,
            "Id of the genesis block (unsigned).");
    public static final Prop<String> ADDRESS_PREFIX = p(NETWORK, "node.addressPrefix", "A", String.class,
            "Prefix of account addresses.");
    public static final Prop<String> VALUE_SUFIX = p(NETWORK, "node.valueSuffix", "ANNE", String.class,
            "Name of the coin shown after amounts.");
    public static final Prop<Boolean> TESTNET_WARP_SPEED = p(NETWORK, "node.testnetWarpSpeed", false, Boolean.class,
            "On ANNE-TESTNET only: shorten the moonth cycles for tests.");

    // ---------- database ----------
    public static final Prop<String> DB_URL = p(DATABASE, "DB.Url", "jdbc:mariadb://127.0.0.1:3306/annedb", String.class,
            "JDBC url of the database; the last path part is the database name.");
    public static final Prop<String> DB_USERNAME = p(DATABASE, "DB.Username", "anne", String.class,
            "Database user.");
    public static final Prop<String> DB_PASSWORD = p(DATABASE, "DB.Password", "anne", String.class,
            "Database password.");

    // ---------- API ----------
    public static final Prop<Integer> API_PORT = p(API, "API.Port", 9116, Integer.class,
            "Port of the HTTP JSON API and web UI.");
    public static final Prop<Boolean> API_SSL = p(API, "API.SSL", false, Boolean.class,
            "Links to the web UI use https.");
    public static final Prop<String> API_ADMIN_KEY_LIST = p(API, "API.adminKeyList", "", String.class,
            "Semicolon separated keys accepted by the admin API calls.");
    public static final Prop<String> API_DOC_MODE = p(API, "API.DocMode", "legacy", String.class,
            "Style of the /api-doc page.");
    public static final Prop<Boolean> WEBSOCKETS_ON = p(API, "API.WebSockets", true, Boolean.class,
            "Serve the chain data websockets.");
    public static final Prop<Boolean> WS_ONANTOR = p(API, "API.WebSocketsOnAntor", true, Boolean.class,
            "Publish ANTOR transfer events on the chain data websocket.");
    public static final Prop<Boolean> STUN_SERVLET = p(API, "API.StunServer", false, Boolean.class,
            "Run the STUN/TURN UDP server for WebRTC calls.");
    public static final Prop<Integer> STUN_PORT = p(API, "API.StunPort", 3478, Integer.class,
            "UDP port of the STUN/TURN server.");
    public static final Prop<Boolean> CORS_PROXY = p(API, "API.CorsProxy", false, Boolean.class,
            "Offer the avoidTheDamnCors proxy call.");
    public static final Prop<String> DBPEDIA_URL = p(API, "API.DbpediaUrl", "https://dbpedia.org", String.class,
            "Host the avoidCorsDBPEDIA call fetches /data/<name>.json from.");
    public static final Prop<String> WIKISPOOKS_URL = p(API, "API.WikispooksUrl", "https://wikispooks.com", String.class,
            "Host the avoidCorsWIKISPOOKS call fetches /w/index.php?title=Special:ExportRDF/<name> from.");
    public static final Prop<String> WIKIMEDIA_URL = p(API, "API.WikimediaUrl", "http://commons.wikimedia.org", String.class,
            "Host the avoidCorsWikimediaImg call fetches /wiki/Special:FilePath/<img> from.");
    public static final Prop<String> MEXC_URL = p(API, "API.MexcUrl", "https://api.mexc.com", String.class,
            "Host the avoidTheDamnCorsMexc call forwards its signed requests to.");
    public static final Prop<String> PATH_TO_PHP = p(API, "API.PathToPhp", "/usr/bin/php", String.class,
            "The php program used by the php apps and the php jobs.");
    public static final Prop<Boolean> MISSING_DEBUG = p(API, "API.MissingDebug", false, Boolean.class,
            "Print requests for web files that do not exist.");
    public static final Prop<Boolean> ANNE_CALLS_LINKS = p(API, "API.AnneCallsLinks", false, Boolean.class,
            "Allow links for ANNE calls to be made for this annode.");
    public static final Prop<Boolean> WILD_ADMIN = p(API, "API.WildAdmin", false, Boolean.class,
            "Offer the WILD app admin calls.");
    public static final Prop<String> ICON_LOCATION = p(API, "node.iconLocation", "/images/anne_logo.png", String.class,
            "Icon of the window and the tray (classpath resource).");

    // ---------- P2P ----------
    public static final Prop<Integer> P2P_PORT = p(P2P, "P2P.Port", 9115, Integer.class,
            "Port on which peers reach this annode.");
    public static final Prop<String> P2P_BOOTSTRAP_PEERS = p(P2P, "P2P.BootstrapPeers", "", String.class,
            "Semicolon separated peers (host:port) to connect to at start.");
    public static final Prop<String> P2P_REBROADCAST_TO = p(P2P, "P2P.rebroadcastTo", "", String.class,
            "Semicolon separated peers that always receive our transactions.");
    public static final Prop<Integer> P2P_NUM_BOOTSTRAP_CONNECTIONS = p(P2P, "P2P.NumBootstrapConnections", 1, Integer.class,
            "Number of bootstrap peers connected at start.");
    public static final Prop<Boolean> P2P_AUTO_APPROVE_NEURON_AUDITS = p(P2P, "P2P.autoApproveNeuronAudits", false, Boolean.class,
            "Answer full neuron audits of peers without asking.");
    public static final Prop<Boolean> MEMPOOL = p(P2P, "P2P.Mempool", true, Boolean.class,
            "Accept and relay unconfirmed transactions.");

    // ---------- annode ----------
    public static final Prop<String> NODE_URI = p(ANNODE, "anne.nodeURI", "http://localhost:9116/", String.class,
            "Public address (with a trailing /) under which this annode's web UI and files are reached.");
    public static final Prop<Boolean> ADMIN_ENABLED = p(ANNODE, "anne.adminEnabled", false, Boolean.class,
            "Show the remote admin controls in the peers window.");
    public static final Prop<String> LOCALHOST_ONLY_ADMIN_PASSPHRASES = p(ANNODE, "anne.localhostOnlyAdminPassphrases", "", String.class,
            "Semicolon separated passphrases this annode signs with for local admin calls.");
    public static final Prop<Boolean> ANNODE_DSCVRY_PEERS_ONLY = p(ANNODE, "anne.discoveryPeersOnly", false, Boolean.class,
            "Answer user discovery only for peers.");
    public static final Prop<String> ANNODE_DSCVRY_MAP = p(ANNODE, "anne.discoveryMap", "", String.class,
            "Semicolon separated passphrases of users discoverable on this annode.");

    // ---------- mining ----------
    public static final Prop<String> SOLO_MINING_PASSPHRASES = p(MINING, "mining.soloPassphrases", "", String.class,
            "Semicolon separated passphrases of the solo miners this annode forges for.");
    public static final Prop<String> SHARE_MINING_PASSPHRASES = p(MINING, "mining.sharePassphrases", "", String.class,
            "Semicolon separated passphrases of the share miners this annode submits for.");
    public static final Prop<Boolean> ALLOW_OTHER_SOLO_MINERS = p(MINING, "mining.allowOtherSoloMiners", false, Boolean.class,
            "Accept nonces of solo miners whose passphrase is not configured here.");
    public static final Prop<Boolean> ALLOW_OTHER_SHARE_MINERS = p(MINING, "mining.allowOtherShareMiners", false, Boolean.class,
            "Accept nonces of share miners whose passphrase is not configured here.");

    // ---------- A2A / ANTOR ----------
    public static final Prop<Boolean> A2A_ANTOR_PROVIDER = p(A2A, "A2A.antorProvider", true, Boolean.class,
            "Serve file parts (ants) to peers.");
    public static final Prop<Boolean> A2A_ANTOR_INITIATE = p(A2A, "A2A.antorInitiate", true, Boolean.class,
            "Fetch missing files from peers.");
    public static final Prop<Integer> A2A_ANTOR_JAVATHREADS_DEFAULT = p(A2A, "A2A.antorJavaThreads", 4, Integer.class,
            "Java threads per ANTOR cycle.");
    public static final Prop<Integer> A2A_ANTOR_MAIN_THREAD_DELAY = p(A2A, "A2A.antorMainThreadDelay", 3, Integer.class,
            "Seconds between ANTOR cycles.");
    public static final Prop<String> A2A_CACHE_FULL_PATH = p(A2A, "A2A.cacheFullPath", "/a2a_cache", String.class,
            "Folder of cached web files; /a2a_cache means the folder of that name in the working folder.");
    public static final Prop<String> A2A_NEURONS_FULL_PATH = p(A2A, "A2A.neuronsFullPath", "/a2a_neurons", String.class,
            "Folder of file neurons; /a2a_neurons means the folder of that name in the working folder.");
    public static final Prop<String> A2A_LOCALONLY_FULL_PATH = p(A2A, "A2A.localonlyFullPath", "", String.class,
            "Folder of local-only files; empty or /a2a_localonly means the folder of that name in the working folder.");
    public static final Prop<Boolean> AUTO_ANTOR_NEW_RELEASE = p(A2A, "A2A.autoAntorNewRelease", false, Boolean.class,
            "Fetch a newly announced annode release with ANTOR.");
    public static final Prop<Boolean> AUTO_ANTOR_NEW_X64_RELEASE = p(A2A, "A2A.autoAntorNewX64Release", false, Boolean.class,
            "Fetch a newly announced x64 annode release with ANTOR.");

    // ---------- alt data ----------
    public static final Prop<Boolean> AD_HELPER_PARTICIPATE = p(ALTDATA, "AD.helperParticipate", false, Boolean.class,
            "Offer the sendAltData call and relay alt data.");
    public static final Prop<String> AD_SEEDS = p(ALTDATA, "AD.seeds", "", String.class,
            "Semicolon separated passphrases that sign alt data of this annode.");
    public static final Prop<Boolean> AD_WEBSOCKET = p(ALTDATA, "AD.websocket", false, Boolean.class,
            "Publish alt data on the alt data websocket.");

    // ---------- jobs ----------
    public static final Prop<String> ANCRON_MAKER_DEFAULT = p(JOBS, "anne.ancronMakerDefault", "", String.class,
            "Passphrase that signs new ANCRON jobs.");
    public static final Prop<String> NEURON_MAKER_DEFAULT = p(JOBS, "anne.neuronMakerDefault", "", String.class,
            "Passphrase that signs neurons made from the file library.");
    public static final Prop<String> EVERY_BLOCK_JOBS = p(JOBS, "anne.everyBlockJobs", "", String.class,
            "Semicolon separated scripts of ./conf/bash run on every block.");
    public static final Prop<String> BASH_ALT_TABLES = p(JOBS, "anne.bashAltTables", "", String.class,
            "Semicolon separated scripts of ./conf/bash run at boot.");
    public static final Prop<Boolean> HEAL_METADATA = p(JOBS, "anne.healMetadata", false, Boolean.class,
            "Repair the neuron metadata at boot.");

    // ---------- logs ----------
    public static final Prop<Boolean> SHOW_SCAT_LOG = p(LOGS, "log.scat", true, Boolean.class, "Write scat.log.");
    public static final Prop<Boolean> SHOW_ANCRON_LOG = p(LOGS, "log.ancron", true, Boolean.class, "Write ancron.log.");
    public static final Prop<Boolean> SHOW_RAM_LOG = p(LOGS, "log.ram", false, Boolean.class, "Write ram.log.");
    public static final Prop<Boolean> SHOW_BLOCK_LOG = p(LOGS, "log.block", false, Boolean.class, "Write block_broadcasts.log.");
    public static final Prop<Boolean> SHOW_IPCHG_LOG = p(LOGS, "log.ipchg", false, Boolean.class, "Write ipchg.log.");
    public static final Prop<Boolean> SHOW_ANNEL1_LOG = p(LOGS, "log.annel1", false, Boolean.class, "Write ANNEl1.log.");
    public static final Prop<Boolean> SHOW_SOCKETS_LOG = p(LOGS, "log.sockets", false, Boolean.class, "Write socket.log.");
    public static final Prop<Boolean> SHOW_ALTDATA_LOG = p(LOGS, "log.altdata", false, Boolean.class, "Write altdata.log.");
    public static final Prop<Boolean> SHOW_NUMINER_LOG = p(LOGS, "log.numiner", false, Boolean.class, "Write numiner.log.");
    public static final Prop<Boolean> SHOW_BLC_LOG = p(LOGS, "log.blsandcool", false, Boolean.class, "Write blsandcool.log.");
    public static final Prop<Boolean> SHOW_ANTOR_LOG = p(LOGS, "log.antor", false, Boolean.class, "Write antor.log.");
    public static final Prop<Boolean> SHOW_OTHER_LOG = p(LOGS, "log.other", false, Boolean.class, "Write other.log.");

    // ---------- developer ----------
    public static final Prop<Boolean> DEBUG_THREADS = p(DEV, "dev.debugThreads", false, Boolean.class,
            "Trace the entry of synchronized sections.");
    public static final Prop<Boolean> DEBUG_ALL_LIVE_BLOCKS = p(DEV, "dev.debugAllLiveBlocks", false, Boolean.class,
            "Log every live block candidate.");
    public static final Prop<Boolean> DEV_MOCK_MINING = p(DEV, "dev.mockMining", false, Boolean.class,
            "Forge with a fixed deadline instead of real hits (development networks only).");
    public static final Prop<Integer> DEV_MOCK_MINING_DEADLINE = p(DEV, "dev.mockMiningDeadline", 110, Integer.class,
            "Deadline in seconds used by mock mining (LiveBlockCandidates takes no block under 110).");

    private static PropCat cat(String name, String desc) {
        PropCat pc = new PropCat(name, desc);
        categories.add(pc);
        return pc;
    }

    private static <T> Prop<T> p(PropCat pc, String key, T defaultValue, Class<T> type, String desc) {
        Prop<T> prop = new Prop<>(key, defaultValue);
        propsdoc.add(new PropD<>(key, prop, desc, pc, type));
        return prop;
    }

    public static List<PropCat> getAllCategories() {
        return new ArrayList<>(categories);
    }

    public static List<PropD<?>> getPropsByCategory(PropCat category) {
        List<PropD<?>> list = new ArrayList<>();
        for (PropD<?> pd : propsdoc) {
            if (pd.pc == category) {
                list.add(pd);
            }
        }
        return list;
    }

    private Props() {
    }
}
