/*
 * Holds the per-node state of an ANNE node on top of NetworkParametersBase. The constructor
 * records a shared static instance and fixes a few properties. initialize wires this object into
 * the blockchain processor, builds a map from account-id strings to passphrases out of several
 * configured lists, and derives the node's key pair from the node secret. init2a then checks the
 * configured account id against the one derived from that public key, reads further settings, and
 * opens one rotating log file per subsystem, so it must run after initialize. Brick points pass
 * from future to active as heights are checked, and an active point either clears itself or marks
 * the node bricked, depending on the running version.
 */
package anne.net;

import anne.ANNE;
import anne.ANNEGUI;
import anne.ANTOR.ANTORUS;
import anne.BlockchainProcessorImpl;
import anne.props.Props;
import anne.utils.BrickPoint;
import anne.utils.CDEBUG;
import anne.utils.Conversions;
import anne.utils.CustomLogFormatter;
import anne.utils.DBHelper;
import anne.utils.FileHandler1;
import anne.utils.FileHandler10;
import anne.utils.FileHandler11;
import anne.utils.FileHandler12;
import anne.utils.FileHandler13;
import anne.utils.FileHandler2;
import anne.utils.FileHandler3;
import anne.utils.FileHandler4;
import anne.utils.FileHandler5;
import anne.utils.FileHandler6;
import anne.utils.FileHandler7;
import anne.utils.FileHandler8;
import anne.utils.FileHandler9;
import anne.utils.MempoolTxHTracker;
import anne.utils.TheMother;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.Account;
import brs.http.APITransactionManager;
import brs.props.Prop;
import brs.services.AccountService;
import brs.services.ParameterService;
import brs.util.Convert;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkParametersAnneBase extends NetworkParametersBase {

  private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);

  /**
   * Set by the constructor, so the most recently constructed object is the one every caller
   * shares.
   */
  static NetworkParametersAnneBase instance;

  /**
   * Keeps the AccountService passed to initialize.
   */
  private AccountService accountsServiceCopy;

    private AnnodeDiscovery ADISCOVERY = null;

    /**
     * Signed form of the node account id, set in init2a from the address of pubKeyBytes; it stays
     * 0 until then, and onboarding compares against it.
     */
    private long nodeAccountId = 0;

    /**
     * Unsigned decimal form of nodeAccountId; stays empty if init2a cannot derive an address.
     */
    public String nodeLongStr = "";
    private String nodePubKey = "";

    /**
     * Hex form of nodePrivKeyBytes, filled at the end of initialize together with the public key.
     */
    private String nodePrivKey = "";
    public byte[] pubKeyBytes = null;
    private byte[] nodePrivKeyBytes = null;
    /**
     * Creation height of the node account, set at the end of init2a only when that account exists;
     * otherwise it stays 0.
     */
    public int onboard_height = 0;
    private String nodeSecret = null;

    private String ancronDefault = null;

    private String neuronMakerDefault = null;

    /**
     * Keys are unsigned account-id strings computed from each passphrase, and values are the
     * passphrases themselves.
     */
    private final Map<String, String> annode_seeds = new HashMap<>();

    private String nodeURI = "";

    /**
     * Replaced in init2a by anne.dolocalnotifications, with false as the fallback.
     */
    private Boolean bDOLOCALNOTIFICATIONS = false;

    /**
     * Replaced in init2a by anne.limitForRelonOffset, with 5000 as the fallback.
     */
    private Integer _LIMIT_FOR_RELON_OFFSET_ = 5000;

    /**
     * Set true by init2a when no address comes from the public key or the claimed id does not
     * match; nothing here resets it.
     */
    public Boolean _bBADSETUP = false;
    private TheMother mother = null;

    private ANNEGUI ptrToANNEGUI = null;
    public Boolean bPRELOADEDNIDS_GUICNT = false;

    /**
     * All of these stay null until init2a opens their files.
     */
    java.util.logging.Logger ANCRONLOGGER = null;
    java.util.logging.Logger SCATLOGGER = null;
    java.util.logging.Logger RAMLOGGER = null;
    java.util.logging.Logger BLOCKLOGGER = null;
    java.util.logging.Logger IPLOGGER = null;
    java.util.logging.Logger ANNEL1LOGGER = null;
    java.util.logging.Logger SPLOGGER = null;
    java.util.logging.Logger SOCKETSLOGGER = null;
    java.util.logging.Logger ALTDATALOGGER = null;
    java.util.logging.Logger NUMINERLOGGER = null;
    java.util.logging.Logger BLSANDCOOLSLOGGER = null;
    java.util.logging.Logger ANTORLOGGER = null;
    java.util.logging.Logger OTHERLOGGER = null;

    public void setLiveVars() {
    }

    /**
     * Only one point is held in each slot: ACTIVE_BRICK_POINT is the one being enforced, and
     * FUTURE_BRICK_POINT waits for its activation height.
     */
    public BrickPoint ACTIVE_BRICK_POINT = null;
    public BrickPoint FUTURE_BRICK_POINT = null;

    /**
     * Promotes the waiting point only on an exact height match. With activation 1000, h=1000
     * promotes and enforces it, h=1001 throws it away unenforced, and h=999 leaves it waiting.
     */
    public void checkNextBrickPoint(int h) {
        if (FUTURE_BRICK_POINT == null) {
            return;
        }
        if (FUTURE_BRICK_POINT.activationBlock == h) {
            ACTIVE_BRICK_POINT = FUTURE_BRICK_POINT;
            FUTURE_BRICK_POINT = null;
            enforceActiveBrick();
        } else if (FUTURE_BRICK_POINT.activationBlock < h) {
            // A point whose height has already passed without a match is dropped and is never
            // enforced.
            FUTURE_BRICK_POINT = null;
        }
    }

    /**
     * Only enforceActiveBrick sets this, and nothing here sets it back to false.
     */
    public Boolean ANNODE_IS_BRICKED = false;

    public Boolean isBricked() {
        return ANNODE_IS_BRICKED;
    }

    /**
     * Needs ACTIVE_BRICK_POINT to be non-null. If the running version is at least the point's
     * minimum, the GUI brick is cleared and the point is dropped; otherwise the node is marked
     * bricked and the point is kept. Log lines are written only while the processor is live and
     * the height has not passed the activation block.
     */
    public void enforceActiveBrick() {
        int h = ANNE.getHeight();
        if (BPI.isLive()) {
            if (h <= ACTIVE_BRICK_POINT.activationBlock) {
                scatLog("** ACTIVATING brick point ** at h:" + h + " brick height:" + ACTIVE_BRICK_POINT.activationBlock + " for min version:" + ACTIVE_BRICK_POINT.brickMinVersionStr+" with msg: "+ACTIVE_BRICK_POINT.brickMsg);
            }
        }

        if(ANNE.VERSION.isGreaterThanOrEqualTo(ACTIVE_BRICK_POINT.brickMinVersion)) {
            if (BPI.isLive()) {
                if (h <= ACTIVE_BRICK_POINT.activationBlock) {
                    scatLog("** NOT BRICKED ** this annode is running the latest min version at the bric activation point.");
                }
            }
            if (ptrToANNEGUI != null) {
                ptrToANNEGUI.clearBrick();
            }
            // Dropping the point lets setPastBrickPoint accept any later past point, since it
            // takes the first one it sees when the slot is empty.
            ACTIVE_BRICK_POINT = null;
        } else {
            ANNODE_IS_BRICKED = true;
            scatLog("** BRICKED ** this annode is now bricked.");
        }
    }

    /**
     * Routes by the current height. At height 500, activation 500 goes to the past path and 501
     * goes to the future path. The same object is returned.
     */
    public BrickPoint setBrickPoint(BrickPoint abp) {
        if (abp.activationBlock <= ANNE.getHeight()) {
            setPastBrickPoint(abp);
        } else {
            setFutureBrickPoint(abp);
        }
        return abp;
    }

    public void setPastBrickPoint(BrickPoint abp) {
        if (BPI.isLive()) {
            abp.printBrick();
        }

        // Covers callers that come here directly with a point that is not yet due, by sending it
        // back through setBrickPoint's routing.
        if (abp.activationBlock > ANNE.getHeight()) {
            setBrickPoint(abp);
            return;
        }

        // With no active point, any past point is taken and enforced at once.
        if (ACTIVE_BRICK_POINT == null) {
            ACTIVE_BRICK_POINT = abp;
            enforceActiveBrick();
            return;
        }
        // Only a later activation block replaces the active point; an equal or earlier one is
        // ignored.
        if (abp.activationBlock > ACTIVE_BRICK_POINT.activationBlock) {
            ACTIVE_BRICK_POINT = abp;
            enforceActiveBrick();
        }
    }


    /**
     * A new future point replaces the waiting one only when its minimum version is strictly
     * higher. Activation blocks are not compared, so a higher version scheduled at another height
     * still wins.
     */
    public void setFutureBrickPoint(BrickPoint abp) {
        if (FUTURE_BRICK_POINT == null) {
            FUTURE_BRICK_POINT = abp;
            return;
        }
        if (abp.brickMinVersion.isGreaterThan(FUTURE_BRICK_POINT.brickMinVersion)) {
            FUTURE_BRICK_POINT = abp;
        }
    }

    public MempoolTxHTracker mempool_txht = null;
    public BlockchainProcessorImpl BPI = null;
    public ANTORUS antorusMain = null;

    /**
     * Besides recording the instance, this sets empty rebroadcast and bootstrap peer lists and a
     * single bootstrap connection.
     */
    NetworkParametersAnneBase() {
        instance = this;
        mempool_txht = new MempoolTxHTracker();
        setProperty(Props.APPLICATION, "ANNE");
        setProperty(Props.API_DOC_MODE, "legacy");
        setProperty(Props.P2P_REBROADCAST_TO, "");
        setProperty(Props.P2P_BOOTSTRAP_PEERS, "");
        setProperty(Props.P2P_NUM_BOOTSTRAP_CONNECTIONS, "1");
    }

    public INCEPTIONHELPER inceptionHelper = null;

    /**
     * The helper receives the GUI pointer, which may be null; the genesis inception is printed
     * before setStart is called.
     */
    public void activateInceptionHelper() {
        inceptionHelper = new INCEPTIONHELPER(this, ptrToANNEGUI);
        printGenesisInception();
        inceptionHelper.setStart();
    }

    public void deactivateInceptionHelper() {
        inceptionHelper = null;
    }


    /**
     * Does nothing without a GUI. The flag is set before the counts are read, so it is true even
     * if a count query fails.
     */
    public void updateGUINEURONCNT() {
        if (ptrToANNEGUI == null) {
            return;
        }
        bPRELOADEDNIDS_GUICNT = true;
        int countRelons = DBHelper.countRelons();
        ptrToANNEGUI.updateRelons(countRelons);
        int countNeurons = DBHelper.countNeurons();
        ptrToANNEGUI.updateNeurons(countNeurons);
    }

    /**
     * Maps a recipient id to a height. A second announcement for the same recipient overwrites the
     * height, and the getter returns null when none is pending.
     */
    public HashMap<Long,Integer> ppka = new HashMap<>();
    public void pubkeyAnnouncementPending(Long recipientId, Integer height) {
        ppka.put(recipientId,height);
    }

    public void pubkeyAnnouncementDone(Long recipientId) {
        ppka.remove(recipientId);
    }

    public Integer getPendingPubkeyAnnouncement(Long recipientId) {
        return ppka.get(recipientId);
    }

    private Boolean bNODEONBOARDED = false;

    public Boolean nodeIsOnboarded() {
        return bNODEONBOARDED;
    }

    /**
     * Works one way only. Null ids are ignored, and the flag turns true only when the id equals
     * nodeAccountId. Before init2a that id is 0, so no id can match then.
     */
    public void onboarding(Long new_onboarding_nid) {
        if (bNODEONBOARDED) {
            return;
        }
        if (new_onboarding_nid == null) {
            return;
        }
        if (new_onboarding_nid.equals(nodeAccountId)) {
            bNODEONBOARDED = true;
            if (ptrToANNEGUI != null) {
                ptrToANNEGUI.updateTitleOnboarded();
            }
        }
    }


    @Override
    public void initialize(ParameterService parameterService, AccountService accountService, APITransactionManager apiTransactionManager) {
        // The base initialization runs first; everything below builds on it.
        super.initialize(parameterService, accountService, apiTransactionManager);

        accountsServiceCopy = accountService;

        //
        // anne processor
        //
        BPI = ANNE.getBlockchainProcessor();

        // The GUI pointer reaches the processor only if it was set before initialize.
        if(this.ptrToANNEGUI!=null && BPI!=null) {
            ANNE.getBlockchainProcessor().setANNEGUIptr(this.ptrToANNEGUI);
        }
        // initPropVars is called even when no GUI pointer was passed on.
        BPI.initPropVars();

        // The processor receives a new TheMother and a reference back to this object.
        mother = new TheMother();
        ANNE.getBlockchainProcessor().setTheMother(mother);
        ANNE.getBlockchainProcessor().setNPAB(this);

        //
        // annode setup
        //
        nodeSecret = ANNE.getPropertyService().getString(new Prop<>("anne.nodeSecret", "defaultValue")).trim();
        ancronDefault = ANNE.getPropertyService().getString(Props.ANCRON_MAKER_DEFAULT);
        neuronMakerDefault = ANNE.getPropertyService().getString(Props.NEURON_MAKER_DEFAULT);
        AnneCrypto ac = AnneCrypto.getInstance();

        // Each passphrase becomes an address, and its signed id becomes an unsigned string used as
        // the map key.
        List<String> altdata_seeds = ANNE.getPropertyService().getStringList(Props.AD_SEEDS);
        for (int p = 0; p < altdata_seeds.size(); p++) {
            String passph = altdata_seeds.get(p);
            AnneAddress ba = ac.getAddressFromPassphrase(passph);
            Long nid = ba.getSignedLongId();
            String nidlongstr = Conversions.getUnsignedString(nid);
            annode_seeds.put(nidlongstr, passph);
        }
        // Admin passphrases overwrite an earlier entry with the same id, because put is
        // unconditional here.
        List<String> admin_seeds = ANNE.getPropertyService().getStringList(Props.LOCALHOST_ONLY_ADMIN_PASSPHRASES);
        for (int p = 0; p < admin_seeds.size(); p++) {
            String passph = admin_seeds.get(p);
            AnneAddress ba = ac.getAddressFromPassphrase(passph);
            String nidlongstr = Conversions.getUnsignedString(ba.getSignedLongId());
            annode_seeds.put(nidlongstr, passph);
        }
        Boolean bANNODE_DISCOVERY_ONLY_PEERS = ANNE.getPropertyService().getBoolean(Props.ANNODE_DSCVRY_PEERS_ONLY);
        ADISCOVERY = new AnnodeDiscovery(bANNODE_DISCOVERY_ONLY_PEERS);
        List<String> adiscovery = ANNE.getPropertyService().getStringList(Props.ANNODE_DSCVRY_MAP);
        for (int p = 0; p < adiscovery.size(); p++) {
            String passph = adiscovery.get(p);
            AnneAddress ba = ac.getAddressFromPassphrase(passph);
            String nidlongstr = Conversions.getUnsignedString(ba.getSignedLongId());
            // Discovery entries fill the map only where an id is still absent, but every id is
            // still added to ADISCOVERY.
            if (annode_seeds.get(nidlongstr) == null) {
                annode_seeds.put(nidlongstr, passph);
            }
            ADISCOVERY.addNid(nidlongstr);
        }
        NetworkParametersAnneBase npab = getInstance();
        // The node's own id and secret are added only when no earlier list has already claimed
        // that id.
        if (annode_seeds.get(npab.getNodeAccountIdStr()) == null) {
            annode_seeds.put(npab.getNodeAccountIdStr(), npab.getNodeSecret() );
        }
        // Both keys are derived from nodeSecret, and the hex strings are kept alongside the bytes
        // for later use.
        nodePrivKeyBytes = ac.getPrivateKey(this.nodeSecret);
        String nodePrivKeyInHex = Convert.toHexString(nodePrivKeyBytes);
        this.nodePrivKey = nodePrivKeyInHex;
        pubKeyBytes = ac.getPublicKey(this.nodeSecret);
        String nodePubKeyInHex = Convert.toHexString(pubKeyBytes);
        this.nodePubKey = nodePubKeyInHex;
    }

    /**
     * Reads pubKeyBytes, so it fails or misreports unless initialize has already derived the keys.
     */
    private void init2a() {
        ANNE.initMsgCache();

        AnneCrypto ac = AnneCrypto.getInstance();

        // check that the configured account id matches the one derived from the node secret
        String val = ANNE.getPropertyService().getString(new Prop<>("anne.nodeAccountId", "defaultValue"));
        logger.info("nodeAccountId (claimed) " + val);
        // The claimed id comes from configuration as a string and is parsed as a signed long, so
        // it can be compared with the derived id.
        Long vetAcctid = Conversions.getSignedLong(val);
        AnneAddress addressX = ac.getAddressFromPublic(pubKeyBytes);
        // With no address, nodeAccountId and nodeLongStr keep their earlier values and the setup
        // is flagged as bad.
        if (addressX == null) {
            logger.info("accnt id problem, no address from those pubKeyBytes");
            CDEBUG.printf(CDEBUG.RED, "accnt id problem, no address from those pubKeyBytes");
            if (ptrToANNEGUI != null) {
                ptrToANNEGUI.setExternalTrouble("bad acct id for annode");
            }
            _bBADSETUP = true;
        } else {
            nodeAccountId = addressX.getSignedLongId();
            Account nodeAcct = Account.getAccount(nodeAccountId);
            // The node counts as onboarded when its account exists and has a real public key,
            // either non-zero or non-null.
            if (nodeAcct != null && nodeAcct.hasNonZeroPubKeyBytes() && !nodeAcct.hasNullPubKey()) {
                bNODEONBOARDED = true;
            }
            nodeLongStr = Conversions.getUnsignedString(nodeAccountId);
        }
        // Compares the derived id with the configured one. When the address is missing, the
        // derived id is still its old value, usually 0.
        if (vetAcctid != getNodeAccountId().longValue()) {
            logger.info("accnt id problem, this seed does not produce that nid (node account) " + getNodeAccountId());
            if (ptrToANNEGUI != null) {
                ptrToANNEGUI.setExternalTrouble("that seed does not produce that acctId");
            }
            _bBADSETUP = true;
        }

        // our node URI
        this.nodeURI = ANNE.getPropertyService().getString(new Prop<>("anne.nodeURI", "defaultValue")).trim();

        this.bDOLOCALNOTIFICATIONS = ANNE.getPropertyService().getBoolean(new Prop<>("anne.dolocalnotifications", this.bDOLOCALNOTIFICATIONS));

        this._LIMIT_FOR_RELON_OFFSET_ = ANNE.getPropertyService().getInt(new Prop<>("anne.limitForRelonOffset", this._LIMIT_FOR_RELON_OFFSET_));

        try {
            // Each log uses a FileHandler with a byte limit, one file generation and append mode.
            // With a single generation, reaching the limit restarts that same file. An IOException
            // aborts init2a, so no later logger and no ANTORUS object are created.
            FileHandler fileHandler = new FileHandler("scat.log", 2000000, 1, true);
            fileHandler.setFormatter(new CustomLogFormatter());
            // Each logger is named after a different FileHandler class so that each gets its own
            // handler. This one and ANCRONLOGGER keep their parent handlers, so their records also
            // reach the root logger.
            SCATLOGGER = java.util.logging.Logger.getLogger(FileHandler2.class.getName());
            SCATLOGGER.addHandler(fileHandler);
            SCATLOGGER.log(Level.INFO, "******** ANNODE START ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating SCATLOGGER", e);
        }

        try {
            FileHandler fileHandler = new FileHandler("ancron.log", 2000000, 1, true);
            fileHandler.setFormatter(new CustomLogFormatter());
            ANCRONLOGGER = java.util.logging.Logger.getLogger(FileHandler8.class.getName());
            ANCRONLOGGER.addHandler(fileHandler);
            ANCRONLOGGER.log(Level.INFO, "******** ANCRON START ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating SCATLOGGER", e);
        }

        try {
            // From here on, each logger turns off parent handlers, so its records go only to its
            // own file.
            FileHandler fileHandler = new FileHandler("ram.log", 500000, 1, true);
            fileHandler.setFormatter(new CustomLogFormatter());
            RAMLOGGER = java.util.logging.Logger.getLogger(FileHandler1.class.getName());
            RAMLOGGER.addHandler(fileHandler);
            RAMLOGGER.setUseParentHandlers(false);
            RAMLOGGER.log(Level.INFO, "******** RAMLOGGER START ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating RAMLOGGER", e);
        }

        try {
            FileHandler fileHandler = new FileHandler("block_broadcasts.log", 500000, 1, true);
            fileHandler.setFormatter(new CustomLogFormatter());
            BLOCKLOGGER = java.util.logging.Logger.getLogger(FileHandler3.class.getName());
            BLOCKLOGGER.addHandler(fileHandler);
            BLOCKLOGGER.setUseParentHandlers(false);
            BLOCKLOGGER.log(Level.INFO, "******** ANNODE START BLOCKLOGGER ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating BLOCKLOGGER", e);
        }

        try {
            // This is the smallest limit, at 50000 bytes; the others use 200000, 500000 or
            // 2000000.
            FileHandler ipHandler = new FileHandler("ipchg.log", 50000, 1, true);
            ipHandler.setFormatter(new CustomLogFormatter());
            IPLOGGER = java.util.logging.Logger.getLogger(FileHandler4.class.getName());
            IPLOGGER.addHandler(ipHandler);
            IPLOGGER.setUseParentHandlers(false);
            IPLOGGER.log(Level.INFO, "******** ANNODE START IPLOGGER ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating IPLOGGER", e);
        }

        try {
            FileHandler annel1Handler = new FileHandler("ANNEl1.log", 2000000, 1, true);
            annel1Handler.setFormatter(new CustomLogFormatter());
            ANNEL1LOGGER = java.util.logging.Logger.getLogger(FileHandler5.class.getName());
            ANNEL1LOGGER.addHandler(annel1Handler);
            ANNEL1LOGGER.setUseParentHandlers(false);
            ANNEL1LOGGER.log(Level.INFO, "******** ANNODE START ANNEL1LOGGER ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating ANNEL1LOGGER", e);
        }

        try {
            FileHandler socketHandler = new FileHandler("socket.log", 200000, 1, true);
            socketHandler.setFormatter(new CustomLogFormatter());
            SOCKETSLOGGER = java.util.logging.Logger.getLogger(FileHandler6.class.getName());
            SOCKETSLOGGER.addHandler(socketHandler);
            SOCKETSLOGGER.setUseParentHandlers(false);
            SOCKETSLOGGER.log(Level.INFO, "******** SOCKETSLOGGER ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating SOCKETSLOGGER", e);
        }

        try {
            FileHandler spHandler = new FileHandler("sp.log", 2000000, 1, true);
            spHandler.setFormatter(new CustomLogFormatter());
            SPLOGGER = java.util.logging.Logger.getLogger(FileHandler7.class.getName());
            SPLOGGER.addHandler(spHandler);
            SPLOGGER.setUseParentHandlers(false);
            SPLOGGER.log(Level.INFO, "******** STREAMPAYLOG ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating STREAMPAYLOG", e);
        }

        try {
            FileHandler altdataHandler = new FileHandler("altdata.log", 200000, 1, true);
            altdataHandler.setFormatter(new CustomLogFormatter());
            ALTDATALOGGER = java.util.logging.Logger.getLogger(FileHandler9.class.getName());
            ALTDATALOGGER.addHandler(altdataHandler);
            ALTDATALOGGER.setUseParentHandlers(false);
            ALTDATALOGGER.log(Level.INFO, "******** ALTDATALOGGER ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating ALTDATALOGGER", e);
        }

        try {
            FileHandler numinerHandler = new FileHandler("numiner.log", 200000, 1, true);
            numinerHandler.setFormatter(new CustomLogFormatter());
            NUMINERLOGGER = java.util.logging.Logger.getLogger(FileHandler10.class.getName());
            NUMINERLOGGER.addHandler(numinerHandler);
            NUMINERLOGGER.setUseParentHandlers(false);
            NUMINERLOGGER.log(Level.INFO, "******** NUMINERLOGGER ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating NUMINERLOGGER", e);
        }

        try {
            FileHandler blsandcoolHandler = new FileHandler("blsandcool.log", 200000, 1, true);
            blsandcoolHandler.setFormatter(new CustomLogFormatter());
            BLSANDCOOLSLOGGER = java.util.logging.Logger.getLogger(FileHandler11.class.getName());
            BLSANDCOOLSLOGGER.addHandler(blsandcoolHandler);
            BLSANDCOOLSLOGGER.setUseParentHandlers(false);
            BLSANDCOOLSLOGGER.log(Level.INFO, "******** BLSANDCOOLSLOGGER ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating NUMINERLOGGER", e);
        }

        try {
            FileHandler antorHandler = new FileHandler("antor.log", 200000, 1, true);
            antorHandler.setFormatter(new CustomLogFormatter());
            ANTORLOGGER = java.util.logging.Logger.getLogger(FileHandler12.class.getName());
            ANTORLOGGER.addHandler(antorHandler);
            ANTORLOGGER.setUseParentHandlers(false);
            ANTORLOGGER.log(Level.INFO, "******** ANTOR LOG ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating ANTOR LOGGER", e);
        }

        try {
            FileHandler otherHandler = new FileHandler("other.log", 200000, 1, true);
            otherHandler.setFormatter(new CustomLogFormatter());
            OTHERLOGGER = java.util.logging.Logger.getLogger(FileHandler13.class.getName());
            OTHERLOGGER.addHandler(otherHandler);
            OTHERLOGGER.setUseParentHandlers(false);
            OTHERLOGGER.log(Level.INFO, "******** ANTOR LOG ********");
        } catch (IOException e) {
            throw new RuntimeException("Error creating ANTOR LOGGER", e);
        }

        // Runs only after every logger above exists.
        initlogFlags();

        // Created after the loggers, so it is never built if a log file could not be opened.
        antorusMain = new ANTORUS();

        // Depends on nodeAccountId set above; when the address could not be derived, this looks up
        // account 0.
        Account ourAccount = Account.getAccount(nodeAccountId);
        if (ourAccount != null) {
            this.onboard_height = ourAccount.getCreationHeight();
        }

    }


}
