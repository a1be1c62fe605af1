/*
 * Holds node-wide state for an ANNE node and exposes it through one shared instance reached by
 * getInstance: the node's identity and keys, per-annode seeds used to sign responses, the GUI
 * pointer, network mode, per-block shell jobs, the numes cache, and a set of log channels that can
 * each be switched on or off. Most methods are thin guards that return a neutral value (true,
 * false or null) when the component they rely on is absent, and otherwise forward to that
 * component. setANNEGUI is the one step with an order of work: it wires the GUI into the inception
 * helper or neuron count, derives mainnet mode from the network name property, and passes the GUI
 * to the blockchain processor. Every log helper follows one pattern. It checks its show flag,
 * falls back to the slf4j logger when its java.util.logging logger is unset, and otherwise logs at
 * INFO.
 */
package anne.net;

import anne.ACABLES.ANNECABLES_headless;
import anne.ALEXANNDRIA.AnneFiles;
import anne.ANNE;
import anne.ANNEGUI;
import anne.AnneWallet.ANNEWallet;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.external_data.AltDataHandler;
import anne.external_data.BashInvoker;
import anne.http.localhost_only.LOCALHOSTONLY;
import anne.peer.PeerEQ;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.ANNEIDCACHE;
import anne.utils.CDEBUG;
import anne.utils.COLLABCACHE;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.NEURONCACHE;
import anne.utils.NumesHelper;
import anne.utils.NumesTrophyCache;
import anne.utils.RELONCACHE;
import anne.utils.TheMother;
import brs.props.PropertyService;
import brs.services.AccountService;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkParametersAnneBase extends NetworkParametersBase {

    /**
     * Blockchain processor consulted by isLive; while it is null, isLive reports false.
     */
    public BlockchainProcessorImpl BPI = null;

    public INCEPTIONHELPER inceptionHelper = null;
    
    private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
    
    /**
     * Shared instance returned by getInstance; callers must handle null until it has been
     * assigned.
     */
    static NetworkParametersAnneBase instance;
    
    private AccountService accountsServiceCopy;
    public AccountService getAcccountService() {
        return accountsServiceCopy;
    }
    
    public static NetworkParametersAnneBase getInstance() {
        return instance;
    }
    
    
    private AnneFiles AF = null;
    public AnneFiles getAF() { 
        return AF; 
    }
    

    private ANNECABLES_headless ANNECABLES_h = new ANNECABLES_headless();
    public ANNECABLES_headless getACH() { 
        return ANNECABLES_h; 
    }
    
    
    
    /**
     * Returns null both when no GUI has been attached through setANNEGUI and when the attached GUI
     * has no wallet yet.
     */
    public ANNEWallet getWallet() {
        if ( ptrToANNEGUI == null )
            return null;
        
        if ( ptrToANNEGUI.getWallet() != null )
            return ptrToANNEGUI.getWallet();
        
        return null;
    }
    
    
    
    //decides whether an account may do something on the network; everything is permitted while unset
    private BlockingPats blocking_pats = null;
    public Boolean isPermitted(Long from, Byte type, Long reln) {        
        if ( blocking_pats == null )
            return true;
        
        return blocking_pats.isPermitted(from, type, reln);
    }
    /**
     * Same rule as the Long overload, but hands the whole record to the blocking patterns instead
     * of an account id.
     */
    public Boolean isPermitted(NeuronsRecord NR, Byte type, Long reln) {
        if ( blocking_pats == null )
            return true;
  
        return blocking_pats.isPermitted(NR, type, reln);
        
    }
    
    
    public void makeDiscoveryADN_response(String repstring, Long nid_to_discover, Long anne_user_nid, Long requesting_annode_nid) {
    }
    
    
    private AnnodeDiscovery ADISCOVERY = null;
    public AnnodeDiscovery getAD() { 
        return ADISCOVERY; 
    }
    /**
     * Forwards all four arguments unchanged to the discovery component's hasNid and returns its
     * JSON answer as is.
     */
    public JsonObject hasDiscoveryNid(String adid, Long nid, Long nid_that_is_actually_asking, Long nid_of_node_of_asker) {
        return ADISCOVERY.hasNid(adid, nid, nid_that_is_actually_asking, nid_of_node_of_asker);
    }
    
     /**
      * Returns null, not an empty array, for any request LOCALHOSTONLY does not classify as local,
      * so only local callers reach the discovery component's listing.
      */
     public JsonArray getLocalHostOnlyJO(HttpServletRequest req) {

        if ( LOCALHOSTONLY.isLocalRequest(req) == false )
            return null;                
        
        return getAD().getLocalHostOnlyJO();
    }
    
    
    
    private long nodeAccountId = 0;
    /**
     * Compares against the node's own account id by value; a null nid throws NullPointerException
     * when it is unboxed, so callers must pass a real id.
     */
    public Boolean isSelf(Long nid) { 
        if ( nid.longValue() == nodeAccountId ) 
            return true; 
        
        return false; 
    }
    public String nodeLongStr = "";

    private String nodePubKey = "";
    /**
     * Rejects null and empty input before comparing, then requires an exact, case-sensitive string
     * match with the node's public key.
     */
    public Boolean isOurPubkey(String pubkey) {

        if ( pubkey == null )
            return false;
        
        if ( pubkey.length() == 0 )
            return false;
        
        if (pubkey.equals(nodePubKey))
            return true;

        return false;
    }
    private String nodePrivKey = "";
    public byte[] pubKeyBytes = null;
    private byte[] nodePrivKeyBytes = null;
    public int onboard_height = 0;
    private String nodeSecret = null;
    public String getNodeSecret() { 
        return nodeSecret; 
    }

    private String ancronDefault = null;
    public String getAncronDefault() { 
        return ancronDefault; 
    }

    private String neuronMakerDefault = null;
    public String getNeuronMakerDefault() { 
        return neuronMakerDefault; 
    }
    
    
    
    /**
     * Seeds keyed by the unsigned decimal string of an annode's account id. The Long overloads
     * below convert with Conversions.getUnsignedString, so they reach the same entries as the
     * String overloads. A key mapped to null counts as having no seed.
     */
    private final Map<String, String> annode_seeds = new HashMap<> ();
    
    
    /**
     * A null id is logged and answered with false instead of being converted.
     */
    public Boolean annodeHasSeed(Long nid) {      
        if ( nid==null ) {
            AL1Log("NID IS NULL on annodeHasSeed");
            return false;
        }
        
        String nidlongstr = Conversions.getUnsignedString(nid);
        if (annode_seeds == null) {
            System.out.println("HOW IS THIS POSSIBLE???????????");
            AL1Log("no annode seed in annodeHasSeed??? WHAT????");
        }
        if ( annode_seeds.get(nidlongstr) != null )
            return true;
        
        return false;
    }
    public Boolean annodeHasSeed(String nidlongstr) {      
        if (annode_seeds == null) {
            System.out.println("HOW IS THIS POSSIBLE???????????");
            AL1Log("no annode seed in annodeHasSeed??? WHAT????");
            return false;
        }
        if ( annode_seeds.get(nidlongstr) != null )
            return true;
        
        return false;
    }
    public String getSeed(String nidlongstr) {
        return annode_seeds.get(nidlongstr);
    }
    public String getSeed(Long nid) {
        String nidlongstr = Conversions.getUnsignedString(nid);
        return annode_seeds.get(nidlongstr);
    }
    
    
    
    //signs the response json with the seed of the given signer, null if there is no seed for it
    public String getReturnSig(JsonObject jo, String signerNidLongstr) {
        
        if (annode_seeds.get(signerNidLongstr) == null)
            return null;

        String seed = annode_seeds.get(signerNidLongstr);

        return AltDataHandler.altDataSignResp(jo, seed);
    }
    
    
    
    private String nodeURI = "";
    public String getNodeURI() { 
        return nodeURI; 
    }
    /**
     * Accepts the claim when it contains the node's URI or the peer layer's announced address
     * anywhere as a substring, not only as an exact match. For example, a claim made of the node
     * URI with an extra path appended still passes. A null argument throws.
     */
    public Boolean isValidNodeURI(String whatTheyThink) {

        String nu = nodeURI;

        if (nu.endsWith("/"))
            nu = nu.substring(0, nu.length()-1);

        if (whatTheyThink.indexOf(nodeURI) != -1)
            return true;

        if (whatTheyThink.indexOf(Peers.getMyAddress()) != -1)
            return true;

        return false;
    }



    
    private String nodeName = null;
    /**
     * Caches the name only once the database returns a non-empty one. Until then nodeName stays
     * null, the lookup repeats on every call and null is returned.
     */
    public String getAnnodeName() { 
        
        if (nodeName != null )
            return nodeName; 
              
        //Get Name --- 
        String nname = DBHelper.getTextFromNid(this.getNodeAccountId());
        if (nname.length() > 0 )
            nodeName = nname;
        
        return nodeName;
    }

    private NodeAdmin nodeAdmin = new NodeAdmin();
    public NodeAdmin getNodeAdmin() { 
        return nodeAdmin; 
    }

    
    
    private Boolean bDOLOCALNOTIFICATIONS = false;
    public Boolean getDoLocalNotifcations() { 
        return bDOLOCALNOTIFICATIONS; 
    }

    private Integer _LIMIT_FOR_RELON_OFFSET_ = 5000;
    public Integer getLimitForRelonOffset() {
        return _LIMIT_FOR_RELON_OFFSET_;
    }
    

            
    public Boolean _bBADSETUP = false;

    
    
    private TheMother mother = null;
    public TheMother getTheMother() {
        return mother;
    }
    
    
    
    
    /**
     * Derived in setANNEGUI from the NETWORK_NAME property; it is public, so other code can also
     * change it directly.
     */
    public boolean bMAINNET = false;
    public boolean isMAINNET() {
        return bMAINNET;
    }
    
  

    
    /**
     * Treats "ANNE" as the mainnet name. A peer on "ANNE" matches only when this node is mainnet,
     * and a peer on any other name matches only when this node is not. For example, a testnet node
     * (bMAINNET false) meeting a peer that reports "ANNE" gets false, and one that reports any
     * other name gets true, so all non-mainnet names count as one network. A null argument throws.
     */
    public Boolean sameNetwork(String their_network) {
        if ( their_network.equals("ANNE") == false) {
                if ( bMAINNET == false )
                    return true;
                
                return false;
        }
        
        //if local network is still testnet
        if ( bMAINNET == false )
            return false;
        
        return true;
    }
    
    
    
    
    /**
     * Starts on, and is cleared in setANNEGUI when the A2A_ANTOR_PROVIDER property is false.
     */
    public Boolean bANTORUS_ON = true;
    
    
    
    
    /**
     * Shell job strings that runEveryBlockJobs hands out; null and empty both mean there are no
     * jobs.
     */
    private List<String> every_block_jobs = null;
    
    public Boolean hasEveryBlockJobs() {
        if ( every_block_jobs == null )
            return false;        
        if ( every_block_jobs.size() == 0 )
            return false;
        
        return true;
    }
    
    
    
   /**
    * Hands each job string to BashInvoker.runBashJob in list order, printing each one first.
    */
   public void runEveryBlockJobs() {
        if ( every_block_jobs == null )
            return;
        if ( every_block_jobs.size() == 0 )
            return;
        
        for ( String job : every_block_jobs ) {
            
            System.out.println("run every-block-job: " + job);
            
            BashInvoker.runBashJob( job );
        }
    }
   
   
   
      //holds the max numes for each neuron
      private NumesTrophyCache numes = null;
      public NumesTrophyCache getNumes() { 
          return numes; 
      }
      
      
      
      //updates the numes cache; with bMAKEIFNEW set, a new high also gets its record made
      public Boolean processHighNume(DSLContext ctx, int h, Long reln_nid, int high_value, Boolean bMAKEIFNEW, Long sponsor_nid, String disambigstr) {
          if (  numes == null ) {
              System.out.println("(processHighNume) no numes");
              return false;
          }  
          
          //returns bNEWHIGH
          Boolean bNEWHIGH =  numes.processHigh(reln_nid, high_value);
          if ( bMAKEIFNEW && bNEWHIGH ) {
              NumesHelper.makeNewHighNumeRelonOnly(ctx, h, reln_nid, high_value, null, disambigstr);
          }
          
          return bNEWHIGH;
      }
      
      
      
      /**
       * Unlike processHighNume there is no make flag: every new high writes a neuron record,
       * passing the block id string, title and sponsor through. It returns false both when nothing
       * changed and when the numes cache is absent.
       */
      public Boolean processHighNume_makeNeuron(DSLContext ctx, String blockidstr, String title, int h, Long reln_nid, int cnt, Long sponsor_nid, String disambigstr) {
          if (  numes == null ) {
              System.out.println("no numes");
              return false;
          }  
          
          //returns bNEWHIGH
          Boolean bNEWHIGH =  numes.processHigh(reln_nid, cnt);
          if ( bNEWHIGH ) {
              NumesHelper.makeNewHighNume_neuron(ctx, blockidstr, title, h, reln_nid, cnt, sponsor_nid, disambigstr);
          }
          
          return bNEWHIGH;
                  
      }
      
      
      
      
      
   /**
    * GUI pointer set once by setANNEGUI; getWallet and refreshPeerEQ return quietly while it is
    * null.
    */
   private ANNEGUI ptrToANNEGUI = null;
   /**
    * When this is already true, setANNEGUI skips updateGUINEURONCNT on the path without an
    * inception helper.
    */
   public Boolean bPRELOADEDNIDS_GUICNT = false;
   /**
    * Order matters. The pointer is stored first, then the inception helper receives it or, when
    * there is no helper, the GUI neuron count is updated unless it was already preloaded. Mainnet
    * mode is then set from the NETWORK_NAME property being exactly "ANNE", and it is left
    * unchanged when no property service exists yet. The blockchain processor and the GUI are wired
    * next, and the antor flag and announced address are read from the property service and the
    * peer layer.
    */
   public void setANNEGUI(ANNEGUI ptrToANNGUI) {
        
    //never overwrite a pointer that is already set
    if ( ptrToANNEGUI != null ) {
        
        return;
        
    }
       
        ptrToANNEGUI = ptrToANNGUI;

        if ( inceptionHelper != null )  {
            inceptionHelper.setANNEGUI(ptrToANNGUI);
        }
        else {
            if ( bPRELOADEDNIDS_GUICNT == false ) {
                updateGUINEURONCNT();
            }
        }

        if (ANNE.getPropertyService() != null ) {
            if (  ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals("ANNE") )
                bMAINNET = true;
            else
                bMAINNET = false;
        }
        
        if ( ANNE.getBlockchainProcessor() != null )
            ANNE.getBlockchainProcessor().setANNEGUIptr(ptrToANNGUI);

        ptrToANNGUI.setSelfMiningTags();
        
        
        PropertyService propertyService = ANNE.getPropertyService();
        if ( propertyService.getBoolean(Props.A2A_ANTOR_PROVIDER) == false )
            bANTORUS_ON = false;
        
        ptrToANNGUI.setAnnouncedAddr(Peers.getMyAddress());

        
        
    }
      
    
    
    
    
    /**
     * Builds a one-line raw dump of a narr record joined with " ::: ". A to_type of 1 shows the
     * toA id, and any other to_type shows the toS value instead, e.g. "from:5 ::: type:2 :::
     * reln:7 ::: to_type:1 ::: toA:9".
     */
    public String printNarr(NarrRecord nr) {
        
        ArrayList<String> parts = new ArrayList<String>();
        
        parts.add("from:" + nr.getFromNid().toString());
        parts.add("type:" + nr.getType());
        parts.add("reln:" + nr.getReln());        
        parts.add("to_type:" + nr.getToType());
        
        if ( nr.getToType() == 1 ) {
            parts.add("toA:" + nr.getToA());
        }
        else
        {
            parts.add("toS:" + nr.getToS());
        }
        
        return String.join(" ::: ", parts );
    }
    
    
    /**
     * Prints the same fields as printNarr, but each id is resolved to its text through DBHelper,
     * with "(null)" when no text is found. The height is appended and " :: " is the separator.
     */
    public String printNarrExplode(NarrRecord nr) {
        ArrayList<String> parts = new ArrayList<String>();
        
        
        String A = DBHelper.getTextFromNid(nr.getFromNid());
        if ( A == null )
            A = "(null)";   

        
        parts.add("from:" + A);
        parts.add("type:" + nr.getType());
        
        
        A = DBHelper.getTextFromNid(nr.getReln() );
        if ( A == null )
            A = "(null)";    
        parts.add("reln:" + A);  
        
        
        
        parts.add("to_type:" + nr.getToType());
        
        if ( nr.getToType() == 1 ) {
            
            A = DBHelper.getTextFromNid(nr.getToA());
            if ( A == null )
                A = "(null)";   
            parts.add("toA:" + A);         
        }
        else
        {
            parts.add("toS:" + nr.getToS());
        }
        
        
        
        parts.add("(h="+nr.getHeight()+")");
        
        
        return String.join(" :: ", parts );
        
        
    }
    
   
    /**
     * Chooses the resolved or the raw form and prefixes pre directly, with no separator. The
     * result goes to the L1 channel, so nothing is logged while that channel is switched off.
     */
    public void printNarrForA1Log(String pre, NarrRecord nr, Boolean explode) {
        if ( explode ) {
                String narr_str  = printNarrExplode(nr);
                if ( pre != null)
                    AL1Log(pre + "" + narr_str);
                else
                    AL1Log(narr_str);                
                
        }
        else
        {

            String narr_str  = printNarr(nr);

            if ( pre != null)
                AL1Log(pre + "" + narr_str);
            else
                AL1Log(narr_str);
        }
    }
    
    
    /**
     * Writes two RAM-log lines. The first holds the height, transaction count, annode mode name
     * and heap use. The second holds the sync-cache height and the sizes of the four caches. Heap
     * max is -1 when the JVM defines no limit, which bytesPrint shows as "?".
     */
    public void printRAM( long txs_in_last_block ) {
        int h = ANNE.getHeight();

        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage hmu = memoryBean.getHeapMemoryUsage();
        
        BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
        String amn = bpi.getANNODEMODEName();
        
        
        String str = "h = " + h +  " txs:" + txs_in_last_block + " [" +amn + "] heap " + NetworkParametersAnneBase.bytesPrint(hmu.getUsed()) + " of " + NetworkParametersAnneBase.bytesPrint(hmu.getCommitted() )+  " (max " + NetworkParametersAnneBase.bytesPrint(hmu.getMax() )+ ")";

        ramLog(str);

        
        //also the cache sizes
        str = "Sc:" + bpi.getSyncCacheHeight() + " Rc: " + RELONCACHE.getSize() + " Nc: " + NEURONCACHE.getSize() + " Cc: " + COLLABCACHE.getSize() + " Ac: " + ANNEIDCACHE.getSize() + "\n";
        ramLog(str);
    
    }
    
    
    
    /**
     * Picks the largest unit the value reaches, using 1024-based steps and two decimals. For
     * example, 1023 gives "1023b", 1536 gives 1536/1024 = "1.50kb" and 3221225472 gives "3.00gb",
     * while negative values give "?". String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    public static String bytesPrint( long bytes ) {
        
        if ( bytes < 0 )
            return "?";

        //per byte
        if ( bytes < 1024 )
            return "" + bytes + "b";

        if ( bytes < 1048576 ) {
            //per kb
            double kb = bytes / 1024.0;
            return String.format("%.2fkb", kb);
        }

        if ( bytes < 1073741824 ) {
            double mb = bytes / 1048576.0;
            return String.format("%.2fmb", mb);        
        }

        double gb = bytes / 1073741824.0;
        return String.format("%.2fgb", gb); 
    }
    
    
    
    /**
     * Adds the id only if it is absent, so the list holds no duplicates; both this check and
     * nidOnThisAnnode scan the list linearly.
     */
    public void setUserOnThisAnnode(Long nid) {
        if ( users_on_this_annode_now.contains(nid) == false ) {
            users_on_this_annode_now.add(nid);
        }
    }
    
    private ArrayList<Long> users_on_this_annode_now = new ArrayList<> ();
    public Boolean nidOnThisAnnode(Long nid) {
        if ( users_on_this_annode_now.contains(nid))
            return true;
        
        return false;
    }
    
    
    
    
    /**
     * Returns false until BPI is assigned, and after that reports the processor's own live state.
     */
    public Boolean isLive() {
        if ( BPI == null )
            return false;

        return BPI.isLive();
        
    }

    
    /**
     * Stored and returned unchanged; nothing in this class acts on it.
     */
    private Boolean bAUTOSYNCRECOVER = false;
    public void setAUTOSYNCRECOVERSETTING(Boolean val) {
        bAUTOSYNCRECOVER = val;
    }
    public Boolean getAUTOSYNCRECOVERSETTING() {
        return bAUTOSYNCRECOVER;
    }
    
    
    
        /**
         * Passes the peer queue and UID to the GUI, or drops the refresh silently when no GUI is
         * attached.
         */
        public void refreshPeerEQ(PeerEQ eq, int UID) {
            
            if ( ptrToANNEGUI == null )
                return;
            
            
            ptrToANNEGUI.refreshPeerEQ(eq, UID);
            
            
        }

    
    
    
    /**
     * Each channel pairs a java.util.logging logger with a public show flag that starts true; a
     * null logger sends that channel's messages to the slf4j logger instead.
     */
    java.util.logging.Logger ANCRONLOGGER = null;
    public boolean bSHOWANCRONLOG = true;
    java.util.logging.Logger SCATLOGGER = null;
    public boolean bSHOWSCATLOG = true;    
    java.util.logging.Logger RAMLOGGER = null;
    public boolean bSHOWRAMLOG = true;
    java.util.logging.Logger BLOCKLOGGER = null;
    public boolean bSHOWBLOCKLOG = true;
    java.util.logging.Logger IPLOGGER = null;
    public boolean bSHOWIPLOG = true;
    java.util.logging.Logger ANNEL1LOGGER = null;
    public boolean bSHOWANNEL1LOG = true;
    java.util.logging.Logger SPLOGGER = null;
    public boolean bSHOWSPLOG = true;
    java.util.logging.Logger SOCKETSLOGGER = null;
    public boolean bSHOWSOCKETSLOG = true;
    java.util.logging.Logger ALTDATALOGGER = null;
    public boolean bSHOWALTDATALOG = true;

    java.util.logging.Logger NUMINERLOGGER = null;
    public boolean bSHOWNUMINERLOG = true;

    
    java.util.logging.Logger BLSANDCOOLSLOGGER = null;
    public boolean bSHOWBLCLOG = true;
    
    
    java.util.logging.Logger ANTORLOGGER = null;
    public boolean bSHOWANTORLOG = true;    
    
    java.util.logging.Logger OTHERLOGGER = null;
    public boolean bSHOWOTHERLOG = true;    

    /**
     * Writes every show flag into jo under a short channel name, e.g. "ram" for bSHOWRAMLOG and
     * "blsandcools" for bSHOWBLCLOG.
     */
    public void debugLogFlags(JsonObject jo) {
        
        jo.addProperty("altdata", Boolean.valueOf(bSHOWALTDATALOG));
        jo.addProperty("ancrons", Boolean.valueOf(bSHOWANCRONLOG));
        jo.addProperty("anneL1", Boolean.valueOf(bSHOWANNEL1LOG));
        jo.addProperty("blocks", Boolean.valueOf(bSHOWBLOCKLOG));
        jo.addProperty("ipproofs", Boolean.valueOf(bSHOWIPLOG));
        jo.addProperty("ram", Boolean.valueOf(bSHOWRAMLOG));
        jo.addProperty("scat", Boolean.valueOf(bSHOWSCATLOG));
        jo.addProperty("sockets", Boolean.valueOf(bSHOWSOCKETSLOG));
        jo.addProperty("streampay", Boolean.valueOf(bSHOWSPLOG));
        jo.addProperty("numiner", Boolean.valueOf(bSHOWNUMINERLOG));
        jo.addProperty("blsandcools", Boolean.valueOf(bSHOWBLCLOG));
        jo.addProperty("antor", Boolean.valueOf(bSHOWANTORLOG));
        jo.addProperty("other", Boolean.valueOf(bSHOWOTHERLOG));

    }

    
    
    public boolean bSHOWSMPAYOUTPRINT = true;
    public boolean showSMPrints() {
        if ( bSHOWSMPAYOUTPRINT )
            return true;

        return false;
    }

    

    /**
     * Follows the pattern of the other channel helpers: a cleared flag drops the message, and a
     * missing channel logger falls back to the slf4j logger at info.
     */
    public void AL1Log(String msg) {
        if (bSHOWANNEL1LOG == false)
            return;

        if (ANNEL1LOGGER == null) {
            logger.info(msg);
            return;
        }
        
        ANNEL1LOGGER.log(Level.INFO, msg);
        
    }

    
    public void numinerLog(String msg) {
        if (bSHOWNUMINERLOG == false)
            return;

        if (NUMINERLOGGER == null) {
            logger.info(msg);
            return;
        }
        
        NUMINERLOGGER.log(Level.INFO, msg);
        
    }
    
    
    public void blcLog(String msg) {
        if (bSHOWBLCLOG == false)
            return;

        if (BLSANDCOOLSLOGGER == null) {
            logger.info(msg);
            return;
        }
        
        BLSANDCOOLSLOGGER.log(Level.INFO, msg);
    }
    
    public void antorLog(String msg) {
        if (bSHOWANTORLOG == false)
            return;

        if (ANTORLOGGER == null) {
            logger.info(msg);
            return;
        }
        
        ANTORLOGGER.log(Level.INFO, msg);
    }
    
    public void otherLog(String msg) {
        if (bSHOWOTHERLOG == false)
            return;

        if (OTHERLOGGER == null) {
            logger.info(msg);
            return;
        }
        
        OTHERLOGGER.log(Level.INFO, msg);
    }
    
    
    public void SPLog(String msg) {
        if (bSHOWSPLOG == false)
            return;

        if (SPLOGGER == null) {
            logger.info(msg);
            return;
        }
        
        SPLOGGER.log(Level.INFO, msg);
    }
    
 
    
    
    //logs to the L1 logger and also to the neuro stream when it is available
    public void AL1LogAndNS(String msg) {
        
        // Unlike AL1Log, there is no slf4j fallback here. When the channel is off or its logger is
        // unset, the message reaches only the neuro stream pane, if CDEBUG reports it available,
        // and is otherwise lost.
        if ( bSHOWANNEL1LOG == false || ANNEL1LOGGER == null ) {
            
            if ( CDEBUG.canNeuroStream() )
                CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.GREEN, msg, CDEBUG.GREEN, "");
            
            return;
        }
        
        
        ANNEL1LOGGER.log(Level.INFO, msg);
        
        if ( CDEBUG.canNeuroStream() )
            CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.GREEN, msg, CDEBUG.GREEN, "");
        

    }
     
    
    
    
    
    public void socketsLog(String msg) {
        if (bSHOWSOCKETSLOG == false)
            return;

        if (SOCKETSLOGGER == null) {
            logger.info(msg);
            return;
        }
        
        SOCKETSLOGGER.log(Level.INFO, msg);
    }
    
    
    public void altdataLog(String msg) {
        if (bSHOWALTDATALOG == false)
            return;

        if (ALTDATALOGGER == null) {
            logger.info(msg);
            return;
        }
        
        ALTDATALOGGER.log(Level.INFO, msg);
    }
    
    
    
    //also log the id
    public void scatLogForBlock( int h,  Long id, String msg) {
        
        if (bSHOWSCATLOG == false)
            return;
        
        if ( id != null )
            scatLog("h=" + h + " id:" + Convert.toUnsignedLong(id.longValue()) + " msg:" + msg);
        else
            scatLog("h=" + h + " msg:" + msg);
            
    }
    
    /**
     * Adds the block's height, solution seconds and unsigned id; block must be non-null.
     */
    public void scatLogForBlock2(Block block, String msg) {
        
        if (bSHOWSCATLOG == false)
            return;
        
        scatLog("h=" + block.getHeight() + " ssts:" + block.getSolutionSecondsFromTS() + " id:" + Convert.toUnsignedLong(block.getId()) + " msg:" + msg);
            
    }

    
    /**
     * Final sink for both scatLogForBlock helpers, following the same flag and fallback rules as
     * AL1Log.
     */
    public void scatLog(String msg) {
        
        if (bSHOWSCATLOG == false)
            return;
        
        if (SCATLOGGER == null) {
            logger.info(msg);
            return;
        }
        
        SCATLOGGER.log(Level.INFO, msg);
    }

    
    
    
    
}
