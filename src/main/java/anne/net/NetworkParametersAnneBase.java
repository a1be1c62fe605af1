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
import anne.MetaSelfIPAnalysis;
import anne.crypto.Crypto;
import anne.utils.AES256;
import anne.utils.BOOTFIX;
import anne.utils.Consts;
import anne.utils.DBHelperInternal;
import annej.crypto.AnneCrypto;
import annej.mrscatman.sskey;
import brs.Account;
import brs.db.store.Stores;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import org.bouncycastle.crypto.InvalidCipherTextException;
import anne.ANTOR.ANTORUS;
import anne.utils.BrickPoint;
import anne.utils.CustomLogFormatter;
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
import annej.entity.AnneAddress;
import brs.http.APITransactionManager;
import brs.props.Prop;
import brs.services.ParameterService;
import java.io.IOException;
import java.util.logging.FileHandler;
import anne.ANCRON.ANCRON_OBJ;
import anne.db.tables.Anbl;
import anne.db.tables.Bes;
import anne.db.tables.Neurons;
import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.debug.LOCKING_DEBUG;
import anne.gui.GUI_PREFS;
import anne.neurons.NeuronPerson;
import anne.neurons.loaders.EarlyConcepts;
import anne.utils.Consts2;
import anne.utils.LOCALRELONHELPER;
import brs.db.sql.Db;
import org.jooq.impl.DSL;
import anne.db.tables.Anblelons;
import anne.db.tables.Narr;
import anne.utils.METAHEAL;
import anne.utils.NeuronHelper;
import anne.utils.RollbackHelper;
import anne.utils.THEFIXER;
import annej.entity.EncryptedMessage;
import brs.http.ParameterException;
import java.util.Collection;
import brs.Transaction;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import anne.db.tables.records.RelonsRecord;
import anne.utils.InternalPayment;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ASDFChildTriggerTx;
import anne.tx.tx.childrelons.ASDFMakeYesNoRiskTx;
import anne.tx.tx.childrelons.ASDFTakeYesNoRiskTx;
import anne.tx.tx.childrelons.AddAdminTx;
import anne.tx.tx.childrelons.AddBoostiesTx;
import anne.tx.tx.childrelons.AnjucatorInviteTx;
import anne.tx.tx.childrelons.AnndleEditTx;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.childrelons.CollabReqTx;
import anne.tx.tx.childrelons.DelegatedTx;
import anne.tx.tx.childrelons.HanaiCollabReqTx;
import anne.tx.tx.childrelons.HanaiOutReqTx;
import anne.tx.tx.childrelons.MakeGlobalLocationTx;
import anne.tx.tx.childrelons.MakeSubAnndleTx;
import anne.tx.tx.childrelons.MergeRequestTx;
import anne.tx.tx.childrelons.RevealPDNTx;
import anne.tx.tx.selfrelons.ASDFSelfTriggerTx;
import anne.tx.tx.selfrelons.AnjInviteRespTx;
import anne.tx.tx.selfrelons.AnndleBuysideOfferTx;
import anne.tx.tx.selfrelons.AnndleOfferAcceptTx;
import anne.tx.tx.selfrelons.AnndleOfferRejectTx;
import anne.tx.tx.selfrelons.AnndleOfferRevokeTx;
import anne.tx.tx.selfrelons.AnndleRenewTx;
import anne.tx.tx.selfrelons.AnndleSellbackTx;
import anne.tx.tx.selfrelons.AnnexNeuronTx;
import anne.tx.tx.selfrelons.AnnounceCustodialNeuronTx;
import anne.tx.tx.selfrelons.AnorgVoteCallTx;
import anne.tx.tx.selfrelons.BountyClaimTx;
import anne.tx.tx.selfrelons.CollabReqRespTx;
import anne.tx.tx.selfrelons.MakeCustodialNeuronTx;
import anne.tx.tx.selfrelons.MakeGlobalTx;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;
import anne.tx.tx.selfrelons.PDNResponseTX;
import anne.tx.tx.selfrelons.SelfRelonTx;
import brs.Attachment;
import brs.TransactionType;
import anne.external_data.SendAltData;
import anne.http.WILDHandlers;
import anne.http.broadcasters.ChildRelons.ASDFMakeYesNoRisk;
import anne.http.broadcasters.ChildRelons.ASDFTakeYesNoRisk;
import anne.http.broadcasters.ChildRelons.AddBoosties;
import anne.http.broadcasters.ChildRelons.MakeAnndleEdit;
import anne.http.broadcasters.ChildRelons.MakeCollabReq;
import anne.http.broadcasters.ChildRelons.MakeGlobalLocation;
import anne.http.broadcasters.ChildRelons.MakeSubAnndle;
import anne.http.broadcasters.ChildRelons.SendChildRelon;
import anne.http.broadcasters.ChildRelons.ViewPDN;
import anne.http.broadcasters.SelfRelons.AnndleBuysideOffer;
import anne.http.broadcasters.SelfRelons.AnndleOfferAccept;
import anne.http.broadcasters.SelfRelons.AnndleOfferReject;
import anne.http.broadcasters.SelfRelons.AnndleOfferRevoke;
import anne.http.broadcasters.SelfRelons.AnndleRenew;
import anne.http.broadcasters.SelfRelons.AnndleSellback;
import anne.http.broadcasters.SelfRelons.AnnexNeuron;
import anne.http.broadcasters.SelfRelons.AnnounceCustodialNeuron;
import anne.http.broadcasters.SelfRelons.AnorgVoteCall;
import anne.http.broadcasters.SelfRelons.MakeAnjInviteResp;
import anne.http.broadcasters.SelfRelons.MakeBountyClaim;
import anne.http.broadcasters.SelfRelons.MakeGlobal;
import anne.http.broadcasters.SelfRelons.MakeKeylessNeuron;
import anne.http.broadcasters.SelfRelons.MakePDN;
import anne.http.broadcasters.SelfRelons.SendSelfRelon;
import anne.http.localhost_only.Debug_peeringinfo;
import anne.http.net.AAUTHFINISH;
import anne.http.net.AAUTHHANDSHAKE;
import anne.http.net.ADFPriceMetrix;
import anne.http.net.AnnodeDetails;
import anne.http.net.AvoidCorsDBPEDIA;
import anne.http.net.AvoidCorsWIKISPOOKS;
import anne.http.net.AvoidCorsWikimediaImg;
import anne.http.net.AvoidTheDamnCors;
import anne.http.net.AvoidTheDamnCorsMexc;
import anne.http.net.DeleteLnot;
import anne.http.net.GetAChatSessions;
import anne.http.net.GetAndCacheFile;
import anne.http.net.GetAndCacheFileFromElement;
import anne.http.net.GetMsgsForSesh;
import anne.http.net.GetRedlist;
import anne.http.net.HealMetaData;
import anne.http.net.LatestADFPrice;
import anne.http.net.LatestReleases;
import anne.http.net.SendMsgForSesh;
import anne.http.net.ShowcaseMetrics;
import anne.http.queries.CalculateAnnexPrice;
import anne.http.queries.ChaseInsGWV;
import anne.http.queries.ChaseInsWithRelnGWV;
import anne.http.queries.Debug_ShareMiners;
import anne.http.queries.Debug_WBG_hunt;
import anne.http.queries.Debug_WBG_hunt_revalidate_txid;
import anne.http.queries.Debug_Xpeeringinfo_public;
import anne.http.queries.Debug_antor;
import anne.http.queries.Debug_auditNonce;
import anne.http.queries.Debug_checkNID;
import anne.http.queries.Debug_checkTXID;
import anne.http.queries.Debug_clocktime;
import anne.http.queries.Debug_freeze;
import anne.http.queries.Debug_getRAMvars;
import anne.http.queries.Debug_investigateMerge;
import anne.http.queries.Debug_newNeuron;
import anne.http.queries.Debug_remakeAntor;
import anne.http.queries.Debug_scatBalance;
import anne.http.queries.Debug_signedToUnsigned;
import anne.http.queries.Debug_unsignedToSigned;
import anne.http.queries.GetANNEID;
import anne.http.queries.GetANNEID_historic;
import anne.http.queries.GetANNEID_ranks;
import anne.http.queries.GetANNEID_stat;
import anne.http.queries.GetANNEXWhales;
import anne.http.queries.GetANNEXWhalesNaplex;
import anne.http.queries.GetANNE_epochDate;
import anne.http.queries.GetAllFromNeuronRelonsGeneric;
import anne.http.queries.GetAllInsToTheseNids;
import anne.http.queries.GetAllMyStuff;
import anne.http.queries.GetAllNeuronsFor;
import anne.http.queries.GetAllNumesForNid;
import anne.http.queries.GetAllNumestonesForNid;
import anne.http.queries.GetAllOuts;
import anne.http.queries.GetAllPayments;
import anne.http.queries.GetAllPaymentsIn;
import anne.http.queries.GetAllPreloads;
import anne.http.queries.GetAllToNeuronRelonsGeneric;
import anne.http.queries.GetAllToNeuronRelonsGeneric2;
import anne.http.queries.GetAnndlePricing;
import anne.http.queries.GetAnneidXLeaders;
import anne.http.queries.GetAplex;
import anne.http.queries.GetAplexDebug;
import anne.http.queries.GetAwarvuMetaSummary;
import anne.http.queries.GetAwarvuSummaryFor;
import anne.http.queries.GetBlockByHeightOrID;
import anne.http.queries.GetBlockIdsByHeights;
import anne.http.queries.GetByAltBeTextAndBe;
import anne.http.queries.GetByClassAndRelon;
import anne.http.queries.GetCollabRelon;
import anne.http.queries.GetCollabRelons;
import anne.http.queries.GetCompany;
import anne.http.queries.GetDirectFundsOf;
import anne.http.queries.GetFileNeurons;
import anne.http.queries.GetGlobal;
import anne.http.queries.GetLastBlocks;
import anne.http.queries.GetLatestMsgs;
import anne.http.queries.GetLnots;
import anne.http.queries.GetLocation;
import anne.http.queries.GetLocationParts;
import anne.http.queries.GetMergeReconByNids;
import anne.http.queries.GetMergeReconByTXID;
import anne.http.queries.GetMyNuminerRaces;
import anne.http.queries.GetMySponsoredNaplex;
import anne.http.queries.GetNamedLocation;
import anne.http.queries.GetNaplexByClass;
import anne.http.queries.GetNeuron;
import anne.http.queries.GetNidsByAnums;
import anne.http.queries.GetNume;
import anne.http.queries.GetNumes;
import anne.http.queries.GetNumesByPat;
import anne.http.queries.GetNumesForSale;
import anne.http.queries.GetNumestonesForSale;
import anne.http.queries.GetNuminerAlltime;
import anne.http.queries.GetNuminerRace;
import anne.http.queries.GetNuminerRaces;
import anne.http.queries.GetNuminerRoundSummary;
import anne.http.queries.GetNuminerSummary;
import anne.http.queries.GetNuminerUserRanks;
import anne.http.queries.GetNuminerXLeaders;
import anne.http.queries.GetPendings;
import anne.http.queries.GetPerson;
import anne.http.queries.GetPersonWithBday;
import anne.http.queries.GetRAG;
import anne.http.queries.GetRecentNewNeurons;
import anne.http.queries.GetRelon;
import anne.http.queries.GetRelonsWithSysRefTXID;
import anne.http.queries.GetRelonsWithSysRefTxid;
import anne.http.queries.GetRelonsWithTo;
import anne.http.queries.GetRichList;
import anne.http.queries.GetSpecificAwarenesses;
import anne.http.queries.GetSubAnndle;
import anne.http.queries.GetTXIDSThatDontExistInMEMPOOOL;
import anne.http.queries.GetTopXAnnexByLevel;
import anne.http.queries.GetVoteData;
import anne.http.queries.HasFileByNid;
import anne.http.queries.HypergraphSearchWithRelons;
import anne.http.queries.JavscriptErrorReporting;
import anne.http.queries.LookupNid;
import anne.http.queries.LookupNids;
import anne.http.queries.LookupNidsGetAllOuts;
import anne.http.queries.LookupNidsNonAwareness;
import anne.http.queries.LookupPaymentTxids;
import anne.http.queries.LookupTxids;
import anne.http.queries.NukePeer;
import anne.http.queries.ParticipantChase;
import anne.http.queries.QueryByRelonJSON;
import anne.http.queries.QueryForAltID;
import anne.http.queries.QueryForAltIDs;
import anne.http.queries.QueryForAndy;
import anne.http.queries.QueryForAwareness;
import anne.http.queries.QueryForCircuitOutsAndIns;
import anne.http.queries.QueryForDelete;
import anne.http.queries.QueryForIdentity;
import anne.http.queries.QueryForIns;
import anne.http.queries.QueryForInsWithTo;
import anne.http.queries.QueryForInstChildren;
import anne.http.queries.QueryForLatestXANNEX;
import anne.http.queries.QueryForLatestXANNEXNaplex;
import anne.http.queries.QueryForLocationParts;
import anne.http.queries.QueryForNakedText;
import anne.http.queries.QueryForNakedTextNaplex;
import anne.http.queries.QueryForOuts;
import anne.http.queries.QueryForOutsAndIns;
import anne.http.queries.QueryForOutsAndInsFroms;
import anne.http.queries.QueryForOutsAndIns_BEM;
import anne.http.queries.QueryForOutsFroms;
import anne.http.queries.QueryForOutsFroms_not;
import anne.http.queries.QueryForOuts_BEM;
import anne.http.queries.QueryForOuts_not;
import anne.http.queries.QueryForRecents;
import anne.http.queries.QueryForRecentsNaplex;
import anne.http.queries.QueryForText;
import anne.http.queries.QueryForTextAndBe;
import anne.http.queries.QueryForTextWithContext;
import anne.http.queries.QueryForText_BEM;
import anne.http.queries.QueryForUser;
import anne.http.queries.QueryTosFromRelns;
import anne.http.queries.ServeFile;
import anne.http.queries.getAllMyStuff_SPandOB;
import brs.Generator;
import brs.http.APIServlet;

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

        if (whatTheyThink.indexOf(nu) != -1)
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
        if (nname != null && nname.length() > 0 )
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
        if ( propertyService != null && propertyService.getBoolean(Props.A2A_ANTOR_PROVIDER) == false )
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


  public void ancronLog(String msg) {
    if(!bSHOWANCRONLOG) {
      return;
    }
    if (ANCRONLOGGER == null) {
      logger.info(msg);
      return;
    }
    ANCRONLOGGER.log(Level.INFO, msg);
  }

  /**
   * The level argument only reaches SCATLOGGER. On the slf4j fallback every message is logged at
   * info, whatever level was passed.
   */
  public void scatLog(Level lvl, String msg) {
    if(!bSHOWSCATLOG) {
      return;
    }
    if (SCATLOGGER == null) {
      logger.info(msg);
      return;
    }
    SCATLOGGER.log(lvl, msg);
  }

  public void ramLog(String msg) {
    if(!bSHOWRAMLOG) {
      return;
    }
    if (RAMLOGGER == null) {
      logger.info(msg);
      return;
    }
    RAMLOGGER.log(Level.INFO, msg);
  }
  
  /**
   * The DEBUG_ALL_LIVE_BLOCKS property is read on every call and checked before the flag, so with
   * it off nothing logs even when bSHOWBLOCKLOG is true.
   */
  public void blockLog(String msg) {
    if(!ANNE.getPropertyService().getBoolean(Props.DEBUG_ALL_LIVE_BLOCKS)) {
      return;
    }
    if(!bSHOWBLOCKLOG) {
      return;
    }
    if (BLOCKLOGGER == null) {
      logger.info(msg);
      return;
    }
    BLOCKLOGGER.log(Level.INFO, msg);
  }
  
  /**
   * Prefixes the block id and height. Only the BLOCKLOGGER form adds solution seconds: id 42,
   * height 100 and msg "x" become "block id 42 h=100 msg:x" on the fallback path.
   */
  public void nbcLog(Block block, String msg) {
    if(!ANNE.getPropertyService().getBoolean(Props.DEBUG_ALL_LIVE_BLOCKS)) {
      return;
    }
    if(!bSHOWBLOCKLOG) {
      return;
    }
    if (BLOCKLOGGER == null) {
      logger.info("block id " + block.getId() + " h=" + block.getHeight() + " msg:" + msg);
      return;
    }
    BLOCKLOGGER.log(Level.INFO, "block id " + block.getId() + " h=" + block.getHeight() + " ss:" + block.getSolutionSeconds() + " msg:" + msg);
  }

  public void ipLog(String msg) {
    if(!bSHOWIPLOG) {
      return;
    }
    if (IPLOGGER == null) {
      logger.info(msg);
      return;
    }
    IPLOGGER.log(Level.INFO, msg);
  }

  public String ANNE_ASCII_ART = "";

  /**
   * Overwrites every flag from properties, including the ones without a logger here. Call it
   * before relying on configured log output.
   */
  public void initlogFlags() {
    bSHOWALTDATALOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ALTDATA_LOG);
    bSHOWSCATLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_SCAT_LOG);
    bSHOWRAMLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_RAM_LOG);
    bSHOWSOCKETSLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_SOCKETS_LOG);
    bSHOWANNEL1LOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ANNEL1_LOG);
    bSHOWBLOCKLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_BLOCK_LOG);
    bSHOWIPLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_IPCHG_LOG);
    bSHOWANCRONLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ANCRON_LOG);
    bSHOWBLCLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_BLC_LOG);
    bSHOWNUMINERLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_NUMINER_LOG);
    bSHOWANTORLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ANTOR_LOG);
    bSHOWOTHERLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_OTHER_LOG);
  }

  /**
   * Mode codes map as follows: 1 is LIVE, 55 is SYNC, 9 is SYNC-RECOVERY and -1 is INCEPTION. For
   * LIVE the wallet label is set before the GUI progress, and for the others the GUI goes first.
   * Any other code skips both but still reaches updateLoop.
   */
  public void modeChanged(int mode) {
    if (ptrToANNEGUI == null) {
      return;
    }
    if (mode == 1) {
      ANNEWallet.updateMode("LIVE");
      ptrToANNEGUI.updateProgressLive();
    } else if (mode == 55) {
      ptrToANNEGUI.updateProgressSync();
      ANNEWallet.updateMode("SYNC");
    } else if (mode == 9) {
      ptrToANNEGUI.updateProgressSyncRecover();
      ANNEWallet.updateMode("SYNC-RECOVERY");
    } else if (mode == -1) {
      ptrToANNEGUI.updateProgressInception();
      ANNEWallet.updateMode("INCEPTION");
    }
    if (ptrToANNEGUI != null) {
      ptrToANNEGUI.updateLoop();
    }
  }

  public ANNEGUI getANNEGUI() {
    return ptrToANNEGUI;
  }

  /**
   * Builds a new analysis on every call; nothing is cached.
   */
  public MetaSelfIPAnalysis doMetaSelfIPAnalysis() {
    return new MetaSelfIPAnalysis();
  }

  /**
   * Clears the user preference node for this class's package. A backing-store failure is printed
   * and swallowed, so the caller cannot tell whether the wipe happened.
   */
  public void wipeAllPrefs() {
    Preferences prefs = Preferences.userNodeForPackage(NetworkParametersAnneBase.class);
    if (prefs == null) {
      return;
    }
    try {
      prefs.clear();
    } catch (BackingStoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * Balance in NQT. An unknown account, including id 0 when no node account is set, yields 0
   * rather than an error.
   */
  public long getANNODEFunds() {
    Account account = Account.getAccount(nodeAccountId);
    if (account == null) {
      return 0L;
    }
    return account.getBalanceNQT();
  }

  /**
   * Writes the start marker (NID_LKASTART); unlike the shutdown variant it opens no transaction of
   * its own here.
   */
  public void makeLastKnownAnnodeStartRelon() {
    if (nodeAccountId == 0L) {
      return;
    }
    DBHelperInternal.makeLastKnownAnnodeStartRelon(nodeAccountId, Consts.NID_LKASTART);
  }

  /**
   * Order matters: heights are prepared first, then BOOTFIX.postInceptionAdds runs. Only when it
   * reports true is the helper started, if absent, and the account table flushed.
   */
  public void prepInceptionMusts() {
    System.out.println("one time preload update all heights to 0 (some were -1 via functions we use)");
    DBHelperInternal.prepInceptionMusts();
    Boolean bFLUSH = BOOTFIX.postInceptionAdds(this);
    if(bFLUSH) {
      if (inceptionHelper == null) {
        inceptionHelper = new INCEPTIONHELPER(this, ptrToANNEGUI);
        inceptionHelper.setStart();
      }
      accountService.flushAccountTable();
    }
  }

  /**
   * The finally block ends the transaction on both success and failure. A failure is logged and
   * swallowed, so a shutdown marker that was not stored goes unreported to the caller.
   */
  public void makeLastKnownAnnodeShudownRelon() {
    if (nodeAccountId == 0L) {
      return;
    }
    Stores stores = ANNE.getStores();
    try {
      stores.beginTransaction();
      Db.useDSLContext(ctx -> {
        DBHelperInternal.makeLastKnownAnnodeShutdownRelon(ctx, nodeAccountId, Consts.NID_LKASHUTDOWN);
      });
      stores.commitTransaction();
    } catch (Exception e) {
      logger.error(e.toString(), e);
      return;
    } finally {
      stores.endTransaction();
    }
  }

  /**
   * Uses the node's own private key against the peer's public key; the text goes through
   * Convert.toBytes and the result is hex.
   */
  public String encryptMsgWithSharedKey(byte[] theirPubKey, String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] msg_arr = Convert.toBytes(msg);
    byte[] encrypted = ac.aesSharedEncrypt(msg_arr, nodePrivKeyBytes, theirPubKey);
    return Convert.toHexString(encrypted);
  }

  /**
   * Returns null when no seed exists for the nid; otherwise the private key is derived from the
   * seed on every call.
   */
  public String encryptMsgForNidWithSharedKey(Long nidtouse, byte[] theirPubKey, String msg) {
    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] privkey = ac.getPrivateKey(seed);
    byte[] msg_arr = Convert.toBytes(msg);
    byte[] encrypted = ac.aesSharedEncrypt(msg_arr, privkey, theirPubKey);
    return Convert.toHexString(encrypted);
  }

  /**
   * Builds the super secret from the own private key, the peer key and the own public key; every
   * caller passes false as the first argument. The output is hex of the AES-256 result.
   */
  public String encryptMsgWithSuperSharedKey(byte[] theirPubKey, String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }

  /**
   * Derives both halves of the nid's pair from its seed, so the super secret is built in the same
   * way as for the node's own key.
   */
  public String encryptMsgForNidWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }

  /**
   * Byte-array overload under the node's own super secret; decryptBytesWithSuperSharedKey reverses
   * it for the same peer key.
   */
  public String encryptBytesWithSuperSharedKey(byte[] theirPubKey, byte[] msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }

  /**
   * Null when the nid has no seed, matching the other per-nid helpers.
   */
  public String encryptBytesForNidWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, byte[] msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }
    
  /**
   * Null or empty input and a RuntimeException during decryption both give "", so callers cannot
   * tell bad input from a wrong key. The hex conversion runs before the try block.
   */
  public String decryptMsgWithSharedKey(byte[] theirPubKey, String encryptedStr) {
    if (encryptedStr == null || encryptedStr.length() == 0) {
      return ""; //bad arguments
    }
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    try {
      byte[] decrypted = ac.aesSharedDecrypt(encrypted, nodePrivKeyBytes, theirPubKey);
      return Convert.toString(decrypted);
    } catch (RuntimeException e) {
      logger.info(e.toString());
    }
    return "";
  }

  /**
   * Failure gives null here, not the "" of the plain shared-key variant. Anything the hex
   * conversion throws is outside the try and is not caught.
   */
  public String decryptMsgWithSuperSharedKey(byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);
    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return Convert.toString(decryptedBytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The hex is converted before the seed lookup. Both a missing seed and a failed decryption
   * return null.
   */
  public String decryptMsgForNidWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);

    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return Convert.toString(decryptedBytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the raw plaintext bytes with no charset conversion, or null on failure.
   */
  public byte[] decryptBytesWithSuperSharedKey(byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);

    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return decryptedBytes;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Per-nid counterpart of decryptBytesWithSuperSharedKey, with the key pair derived from the
   * nid's seed.
   */
  public byte[] decryptBytesForWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);

    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return decryptedBytes;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Takes its key from getNodeSecret() in the base class rather than from nodePrivKeyBytes, so it
   * only pairs with decryptMsgWithDefaultANNODEKEYIn.
   */
  public String encryptMsgWithDefaultANNODEKey(byte[] theirPubKey, String msg) {
    AnneCrypto bc = AnneCrypto.getInstance();

    byte[] msg_arr = Convert.toBytes(msg);
    byte[] encrypted = bc.aesSharedEncrypt(msg_arr, getNodeSecret(), theirPubKey);
    return Convert.toHexString(encrypted);
  }

  /**
   * Same input and failure contract as decryptMsgWithSharedKey, but keyed by getNodeSecret().
   */
  public String decryptMsgWithDefaultANNODEKEYIn(byte[] theirPubKey, String encryptedStr) {
    if (encryptedStr == null || encryptedStr.length() == 0) {
      return ""; //bad arguments
    }

    AnneCrypto bc = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    try {
      byte[] decrypted = bc.aesSharedDecrypt(encrypted, getNodeSecret(), theirPubKey);
      return Convert.toString(decrypted);
    } catch (RuntimeException e) {
      logger.info(e.toString());
    }
    return "";
  }

  /**
   * Worked example: shared secret "s", reln 5 and from_nid 7 hash "s57". A reader calling
   * decryptEphemeralMsgIn with from_nid 5 and reln 7 rebuilds the same "s57" and so the same key.
   */
  public String encryptEphemeralMsgOut(String shared_secret, String strToEncrypt, Long reln, Long from_nid) {
    String fullEphstring = ((shared_secret + Conversions.getUnsignedString(reln)) + Conversions.getUnsignedString(from_nid)); //rel nid then from nid; decrypt uses the swapped order
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    logger.trace("ephemeral key derived for msg out");
    String encryptedhex = AES256.encrypt(ephemeralhex, strToEncrypt);
    return encryptedhex;
  }

  /**
   * Looks the seed up by the string form of the nid. A missing or empty seed gives "", where the
   * per-nid crypto helpers give null.
   */
  public String signForNid(String msg, String nidlongstr) {
    String seed = getSeed(nidlongstr);
    if (seed == null || seed.length() == 0) {
      return "";
    }

    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] privkey = ac.getPrivateKey(seed);
    byte[] sig = ac.sign(msg, privkey);
    return Conversions.bytesToHex(sig);
  }

  /**
   * Checks against the public key held on the signer's account. An unknown account gives false
   * without trying to verify.
   */
  public Boolean verifyForNid(String signature, String msg, Long signer_nid) {
    AnneCrypto ac = AnneCrypto.getInstance();

    byte[] sigBytes = Conversions.hexToBytes(signature);
    byte[] msgBytes = Convert.toBytes(msg);
    Account signer = Account.getAccount(signer_nid);
    if (signer == null) {
      return false;
    }
    return ac.verify(sigBytes, msgBytes, signer.getPublicKey(), true);
  }

  /**
   * Signs with the node's own private key and returns the signature as hex.
   */
  public String sign(String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] sig = ac.sign(msg, nodePrivKeyBytes);
    return Conversions.bytesToHex(sig);
  }

  /**
   * Checks only against the node's own public key; use verifyForNid for other signers.
   */
  public Boolean verify(String signature, String msg) {
    byte[] sigBytes = Conversions.hexToBytes(signature);
    byte[] msgBytes = Convert.toBytes(msg);
    AnneCrypto ac = AnneCrypto.getInstance();
    return ac.verify(sigBytes, msgBytes, pubKeyBytes, true);
  }

  /**
   * The salt depends only on the seed string, but the hashed key material also adds nodePrivKey.
   * The same seed on a node with a different key string therefore gives a different key.
   */
  public String encryptEphemeralOS_data(String udf_string_seed, String data_to_encrypt) {
    byte[] salt = Crypto.sha256().digest(Convert.toBytes("salty0" + udf_string_seed + "salty1"));

    byte[] eph_seed = Convert.toBytes(udf_string_seed + nodePrivKey);
    byte[] eph_hash = Crypto.sha256().digest(eph_seed);
    AnneCrypto ac = AnneCrypto.getInstance();
    sskey ssKey = ac.upgrade32to256(false, eph_hash, salt);

    byte[] encrypted = ac.aes256Encrypt(data_to_encrypt, ssKey.getSuperSecret());

    String encryptedHexString = Conversions.bytesToHex(encrypted);
    return encryptedHexString;
  }

  /**
   * A null argument gives null, while a bad hex string or a failed decryption gives "". Both kinds
   * of result must be handled.
   */
  public String decryptEphemeralOS_data_hex(String udf_string_seed, String data_to_decrypt) {
    if (udf_string_seed == null || data_to_decrypt == null) {
      System.out.println("Fix this.");
      return null;
    }
    byte[] salt = Crypto.sha256().digest(Convert.toBytes("salty0" + udf_string_seed + "salty1"));
    byte[] eph_seed = Convert.toBytes(udf_string_seed + nodePrivKey);
    byte[] eph_hash = Crypto.sha256().digest(eph_seed);
    AnneCrypto ac = AnneCrypto.getInstance();
    sskey ssKey = ac.upgrade32to256(false, eph_hash, salt);
    try {
      byte[] hexTobytes = Conversions.hexToBytes(data_to_decrypt);
      byte[] decrypted = ac.aes256Decrypt(hexTobytes, ssKey.getSuperSecret());

      return Convert.toString(decrypted);
    } catch (IllegalArgumentException | InvalidCipherTextException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * The key is SHA-256 of the secret followed by the decimal proof id: "s" and 12 hash "s12".
   */
  public String encryptEphemeralAChatMsgOut(String shared_secret, String strToEncrypt, Integer next_proof_id) {
    String fullEphstring = ((shared_secret + next_proof_id.toString()));
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    String encryptedhex = AES256.encrypt(ephemeralhex, strToEncrypt);
    return encryptedhex;
  }

  /**
   * The session id is appended in decimal. decryptEphemeralSavedAChatMsg takes it as a String, so
   * 42L must be passed there as "42" to rebuild the key.
   */
  public String encryptEphemeralAChatSaveMsgIn(String shared_secret, String strToEncrypt, Long sesh_id) {
    String fullEphstring = ((shared_secret + sesh_id.toString()));
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    String encryptedhex = AES256.encrypt(ephemeralhex, strToEncrypt);
    return encryptedhex;
  }

  /**
   * Rebuilds the key from the secret and both ids, then returns whatever AES256.decrypt returns
   * for that key.
   */
  public String decryptEphemeralMsgIn(String shared_secret, String encryptedStr, Long from_nid, Long reln) {
    String fullEphstring = (((shared_secret + Conversions.getUnsignedString(from_nid)) + Conversions.getUnsignedString(reln))); //from nid then rel nid, swapped against the encrypt side
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    String decrypted = AES256.decrypt(ephemeralhex, encryptedStr);
    return decrypted;
  }

  /**
   * Counterpart of encryptEphemeralAChatSaveMsgIn: the secret is joined with the session id string
   * exactly as given.
   */
  public String decryptEphemeralSavedAChatMsg(String shared_secret, String encryptedStr, String sesh_id) {
    String fullEphstring = ((shared_secret + sesh_id));
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);

    String decrypted = AES256.decrypt(ephemeralhex, encryptedStr);
    return decrypted;
  }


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

	

	/**
	 * Runs init2a first, then shared setup such as file access, blocking patterns and boot
	 * scripts, and then chooses the populated or empty boot path.
	 */
	@Override
	public void init2() {
		init2a();
		Boolean debugThreads = ANNE.getPropertyService().getBoolean(Props.DEBUG_THREADS);
		if(debugThreads) {
			LOCKING_DEBUG.doDEBUG(true);
		}
		AF = new AnneFiles();
		new anne.external_data.ANNE_CALLS();
		String srpref = GUI_PREFS.getPref("autoSyncRecover");
		if(srpref != null && srpref.equals("YES")) {
			bAUTOSYNCRECOVER = true;
		}	
		blocking_pats = new BlockingPats();
		blocking_pats.init();
		System.out.println("root: "+ANTORUS.getRoot()); 
		// Root and PHP path are set before the loop below, so each boot script runs with both
		// already in place.
		BashInvoker.setRoot(ANTORUS.getRoot());
		BashInvoker.setPhpPath(ANNE.getPropertyService().getString(Props.PATH_TO_PHP));
		List<String> bash_tables = ANNE.getPropertyService().getStringList(Props.BASH_ALT_TABLES);
		if(bash_tables.size() > 0) {
			// Scripts run in the order the property lists them; an empty list runs none.
			for (int s = 0; s < bash_tables.size(); s++) {
				String bashname = bash_tables.get(s);
				BashInvoker.execBoot(bashname);
			}
		}
		//if the db is already loaded with data
		if(DBHelper.relonsHaveRecords()) {
			if(ptrToANNEGUI != null) {
				// Paired with showWhenReady further down; the early return for a bad setup skips
				// that call, so the GUI stays hidden.
				ptrToANNEGUI.hideUntilReady();
			}
			logger.info("(initDefaultGlobalNeurons) brain base memory already present. Wiping -1 relons. Skipping inception load.");
			scatLog("*** A test new scat log, network: "+ANNE.getPropertyService().getString(Props.NETWORK_NAME)+" ***");
			//wipe junk -1 relons
			bootCleanGraph();
			if(_bBADSETUP) {
				logger.warn("your annode key is not properly set in your config.  \nexample:");
				logger.warn("anne.nodeSecret = PUTYOURSEEDHERE");
				logger.warn("anne.nodeAccountId = 15999339555780595576");
				ANNE.getBlockchainProcessor().forceANNODEMODECORRUPT();
				return;
			}
			//process cached bootbrics from bootup
			mother.processBootBricsAfterBlockchainLoad();
			//populate numes trophy memcache
			numes = new NumesTrophyCache();
			// Called after the trophy cache is built and before sync mode is forced.
			BPI.setSabu();
			//clean garbage
			System.gc();	
			//now force into sync mode
			BPI.forceANNODEMODESYNC();
			//display gui of relons and neurons
			if(ptrToANNEGUI != null) {
				ptrToANNEGUI.showWhenReady();
			}
			//preload active ancron jobs
			new Thread(() -> {
				ArrayList<Long> active_ancron_nids = LOCALRELONHELPER.getAllActiveANCRONS();
				if(active_ancron_nids != null && active_ancron_nids.size() > 0) {
					ancronLog(active_ancron_nids.size()+" jobs in local relons to preload.");
					ANCRON_OBJ.preloadActiveAncronNids(active_ancron_nids);
				} else {
					ancronLog("no ancrons jobs in local relons to preload.");
				}
			}).start();
		}
		//if starting with empty tables
		else {
			Stores stores = ANNE.getStores();
			// This pref is cleared every time the node starts from empty tables.
			GUI_PREFS.removePref("ran_onetime_cleanup");
			//force utf8mb4 collation on the database
			try {
				String[] dbUrl = ANNE.getPropertyService().getString(Props.DB_URL).split("/");
				if(dbUrl.length > 1) {
					String db = dbUrl[dbUrl.length - 1];
					stores.beginTransaction();
					try {
						Db.useDSLContext(ctx -> {
							ctx.execute("ALTER DATABASE "+db+" COLLATE utf8mb4_unicode_520_ci");
						});
						stores.commitTransaction();
					} finally {
						stores.endTransaction();
					}
				}
			} catch (Exception e) {
				logger.warn("db force collation problem "+e.toString());
			}
			//load inception
			try {
				// The first transaction loads the inception graph. The helper is deactivated after
				// commit but before endTransaction. If this throws, control jumps to the catch
				// below and the index work is skipped.
				stores.beginTransaction();
				activateInceptionHelper();
				BPI.setInceptionMode();
				EarlyConcepts ECS = new EarlyConcepts(stores);
				ECS.initBrain(inceptionHelper);
				//to relon to store/track dates every annode started
				makeLastKnownAnnodeStartRelon();
				accountService.flushAccountTable();
				stores.commitTransaction();
				deactivateInceptionHelper();
				stores.endTransaction();
				
				// The second transaction does schema work inside the same try, so a failure here
				// is logged and its changes are not committed.
				stores.beginTransaction();
				Db.useDSLContext(ctx -> {
					//make boosty
					mother.makeBoostyTracker(ctx);
					//set faster on relns
					ctx.execute("ALTER TABLE anbl DROP INDEX anblstrx");
					ctx.execute("CREATE FULLTEXT INDEX IF NOT EXISTS anblstrx2 ON anbl (anblstr)");
					ctx.selectFrom(Anbl.ANBL).fetch(); //force index
					
					ctx.execute("CREATE INDEX IF NOT EXISTS rel_sponsored_byx ON relons (relon_sponsor)");
					ctx.execute("CREATE INDEX IF NOT EXISTS tosx2 ON relons (to_s)");
					// The full-table read is retried once after a failure; a second failure is not
					// caught here and reaches the outer catch.
					try {
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					} catch(Exception e) {
						e.printStackTrace();
						//and again
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					}
					ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx ON relons (hg_dependency_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx ON relons (sys_ref_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS relnx ON relons (reln)");
					ctx.execute("CREATE INDEX IF NOT EXISTS to_ax ON relons (to_a)");
					ctx.execute("CREATE INDEX IF NOT EXISTS rhex ON relons (height)");
					ctx.execute("CREATE INDEX IF NOT EXISTS fsx ON relons (firstseen_tis)");
					try {
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					} catch(Exception e) {
						e.printStackTrace();
						//and again
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					}
					
					ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx17 ON relons_payment (hg_dependency_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx17 ON relons_payment (sys_ref_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS relnx17 ON relons_payment (reln)");
					ctx.execute("CREATE INDEX IF NOT EXISTS to_ax17 ON relons_payment (to_a)");
					ctx.execute("CREATE INDEX IF NOT EXISTS rhex17 ON relons_payment (height)");
					ctx.execute("CREATE INDEX IF NOT EXISTS fsx17 ON relons_payment (firstseen_tis)");
					try {
						ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch(); //force index
					} catch(Exception e) {
						e.printStackTrace();
						//and again
						ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch(); //force index
					}
					
					ctx.execute("CREATE INDEX IF NOT EXISTS sponsored_byx ON neurons (sponsored_by)");
					ctx.execute("CREATE INDEX IF NOT EXISTS owned_byx ON neurons (owned_by)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bex ON neurons (be)");
					ctx.execute("CREATE INDEX IF NOT EXISTS hex ON neurons (height)");
					ctx.execute("CREATE INDEX IF NOT EXISTS sptxidx ON neurons (spawner_txid)");
					ctx.selectFrom(Neurons.NEURONS).fetch(); //force index
					
					ctx.execute("CREATE INDEX IF NOT EXISTS bemx ON bes (be)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem1x ON bes (bem1)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem2x ON bes (bem2)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem3x ON bes (bem3)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem4x ON bes (bem4)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem5x ON bes (bem5)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem6x ON bes (bem6)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem7x ON bes (bem7)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem8x ON bes (bem8)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem9x ON bes (bem9)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem10x ON bes (bem10)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem11x ON bes (bem11)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem12x ON bes (bem12)");
					ctx.selectFrom(Bes.BES).fetch(); //force index
					
					// Rebuilds the collab2 primary key as the composite (transaction_id, height,
					// latest); the drop must run first because a table holds only one primary key.
					String dropPrimaryKeySQL = "ALTER TABLE collab2 DROP PRIMARY KEY";
					ctx.execute(dropPrimaryKeySQL);
					String createPrimaryKeySQL = "ALTER TABLE collab2 ADD PRIMARY KEY (transaction_id, height, latest)";
					ctx.execute(createPrimaryKeySQL);
					ctx.execute("CREATE INDEX IF NOT EXISTS idx_latest ON account_balance (latest);");
				});
				stores.commitTransaction();
			} catch(Exception e) {
				logger.error(e.toString(), e);
			} finally {
				stores.endTransaction();
			}
			// Runs in its own transaction after the try/finally, so it still runs when inception
			// or index work failed and was only logged.
			stores.beginTransaction();
			prepInceptionMusts();
			stores.commitTransaction();
			stores.endTransaction();
			//record height at bootup
			BPI.setHeightAtBootup();
			//display correct counts on load
			int countRelons = DBHelper.countRelons();
			if(ptrToANNEGUI != null) {
				ptrToANNEGUI.updateRelons(countRelons);
			}
			int countNeurons = DBHelper.countNeurons();
			if(ptrToANNEGUI != null) {
				ptrToANNEGUI.updateNeurons(countNeurons);
			}
			//after inception is loaded, show inception graph
			BPI.showAfterInception();
			// Anything other than exactly 92174 neurons, including 0 after a failed load, marks
			// the node corrupt. It then returns before the key check, the cache, sync mode, the
			// banner and the job list load.
			if(countNeurons != 92174) {
				logger.warn("BAD INCEPTION, MUST HAVE neurons:92174");
				logger.warn("You HAVE neurons:"+countNeurons);
				getInstance().scatLog("BAD INCEPTION, MUST HAVE neurons:92174");
				getInstance().scatLog("You HAVE neurons:"+countNeurons);
				ANNE.getBlockchainProcessor().forceANNODEMODECORRUPT();
				return;
			}
			if(_bBADSETUP) {
				logger.warn("your annode key is not properly set in your config.  \nexample:");
				logger.warn("anne.nodeSecret = PUTYOURSEEDHERE");
				logger.warn("anne.nodeAccountId = 15999339555780595576");
				ANNE.getBlockchainProcessor().forceANNODEMODECORRUPT();
				return;
			}
			//populate numes trophy memcache
			numes = new NumesTrophyCache();
			BPI.setSabu();
			//clean garbage
			System.gc();
			//now force into sync mode
			BPI.forceANNODEMODESYNC();
		}
		// Reached only when neither boot path returned early.
		ANNE_ASCII_ART = "welcome to...\n\n\n"+
		"                           @@@@@@@@@@@@@@@@@@@@@@@@@@@@,\n" + 
		"                      @@@@@@@@@@@@@@&%%&@@@@@@@@@@@@@@@@@@@@.\n" + 
		"                    @@@@@@@@@,                        @@@@@@@@@@(\n" + 
		"                 @@@@@@@@@                                .@@@@@@@@\n" + 
		"               @@@@@@@@             %@@@@@@@@                @@@@@@@\n" + 
		"             @@@@@@@@            (@@@@@@@@@@@@@.               @@@@@@&\n" + 
		"           #@@@@@@@             @@@@@@@@@@@@@@@@.               @@@@@@/\n" + 
		"          @@@@@@@@              @@@@@@@@@@@@@@@@/               /@@@@@@\n" + 
		"         @@@@@@@@                @@@@@@@@@@@@@@%                 @@@@@@@ \n" + 
		"        @@@@@@@@                    @@@@@@@@@                    @@@@@@@\n" + 
		"       @@@@@@@@                                                  @@@@@@@\n" + 
		"      @@@@@@@@@                                                  @@@@@@@*\n" + 
		"      @@@@@@@@#         @@ @    @&@   @.  @,@  @%  @@@@@@        @@@@@@@@\n" + 
		"      @@@@@@@@@        (@  /@   @  @  @.  @  @ @%  @@@(          @@@@@@@@\n" + 
		"      @@@@@@@@@@       @    @@  @   @,@.  @   @@%  @@@@@@        @@@@@@@@\n" + 
		"       @@@@@@@@@                                                  @@@@@@\n" + 
		"        @@@@@@@\n";		
		System.out.println(ANNE_ASCII_ART);
		// Loaded last, so a node that was marked corrupt never fills this list.
		every_block_jobs = ANNE.getPropertyService().getStringList(Props.EVERY_BLOCK_JOBS);
	}
	
	/**
	 * Sets to_type to 1 on every type-3 relon whose reln is NID_NUMINER_WINTYPE and whose to_type
	 * is not already 1. The count of rows changed is logged. A second run matches no rows and logs
	 * 0.
	 */
	public void fixRacesDocuRelon() {
		Db.useDSLContext(ctx -> {
			int races = ctx.update(Relons.RELONS)
					.set(Relons.RELONS.TO_TYPE, (byte)1)
					.where(Relons.RELONS.RELN.eq(Consts2.NID_NUMINER_WINTYPE))
					.and(Relons.RELONS.TYPE.eq((byte)3))
					.and(Relons.RELONS.TO_TYPE.notEqual((byte)1))
					.execute();
			AL1Log("hypergraph cleanup -- fixed "+races+" race documentations.");
		});
	}
	
	/**
	 * Removes one trailing comma from height-0 name relons of type 1 and to_type 7. SQL SUBSTRING
	 * is 1-based, so for "Paris," of length 6 it keeps characters 1 to 5, giving "Paris". Only
	 * values ending in "," match, so a value with two trailing commas loses one per run.
	 */
	public void fixInceptionNameBungles() {
		Db.useDSLContext(ctx -> {
			int bungles = ctx.update(Relons.RELONS)
					.set(Relons.RELONS.TO_S, DSL.substring(Relons.RELONS.TO_S, DSL.inline(1),DSL.length(Relons.RELONS.TO_S).minus(DSL.inline(1))))
					.where(Relons.RELONS.RELN.eq(Consts.NID_NAME))
					.and(Relons.RELONS.TYPE.eq((byte)1))
					.and(Relons.RELONS.TO_TYPE.eq((byte)7))
					.and(Relons.RELONS.HEIGHT.eq(0))
					.and(Relons.RELONS.TO_S.like("%,"))
					.execute();
			AL1Log("hypergraph cleanup -- fixed "+bungles+" name bungles.");
		});
	}

	
	/**
	 * Each pass selects Narr rows owned by NID_ANNE that match a forbidden reln/type/be
	 * combination and collects their transaction ids. It then deletes every Relons row carrying
	 * one of those ids, so all relons of the offending transaction go, not just the one matched
	 * row. After the passes it retypes be relons, removes NID_ANNE's anblelons, creates indexes
	 * and rebuilds the collab2 primary key. It stores the ran_onetime_cleanup flag only at height
	 * 105009 or above.
	 */
	public void __innerCleanup()
	{
		// Repeats the property check so a direct call also does nothing while metadata healing is
		// off.
		if (ANNE.getPropertyService().getBoolean(Props.HEAL_METADATA) == false)
		{
			return;
		}
		
		scatLog("doing ONE-TIME HYPERGRAPH BOOT CLEANUP (then will store ran_onetime_cleanup flag");
	
		Collection<Long> txids = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.RELN.eq(Consts.NID_CONSTITUENT))
				   .and(Narr.NARR.TYPE.eq((byte) 3))
				   .and(Narr.NARR.BE.eq(Consts.NID_PERSON))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		

		// Skips the delete when nothing matched; copying into an ArrayList gives in() a concrete
		// list of ids.
		if (txids.size() > 0)
		{
			ArrayList<Long> personTxids = new ArrayList<Long>();
			for (Long txid : txids)
			{
				personTxids.add(txid);
			}
		
			AL1Log("hypergraph cleanup -- deleting " + personTxids.size() + " cant be person->has->constituent");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(personTxids)).execute();
			});
		}
		
		// Second pass: type 1 rows whose reln is one of Consts.no_ofs_NOBES.
		Collection<Long> txidsBes = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.TYPE.eq((byte) 1))
				   .and(Narr.NARR.RELN.in(Consts.no_ofs_NOBES))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		
		if (txidsBes.size() > 0)
		{
			ArrayList<Long> beTxids = new ArrayList<Long>();
			for (Long txid : txidsBes)
			{
				beTxids.add(txid);
			}
		
			AL1Log("hypergraph cleanup -- deleting " + beTxids.size() + " cant\' be BEs");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(beTxids)).execute();
			});
		}
		
		// Third pass: type 3 rows whose reln is one of Consts.ofs_NOHAS.
		Collection<Long> txidHAS = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.TYPE.eq((byte) 3))
				   .and(Narr.NARR.RELN.in(Consts.ofs_NOHAS))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		
		if (txidHAS.size() > 0)
		{
			ArrayList<Long> hasTxids = new ArrayList<Long>();
			for (Long txid : txidHAS)
			{
				hasTxids.add(txid);
			}
		
			AL1Log("hypergraph cleanup -- deleting " + hasTxids.size() + " can't be HAS");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(hasTxids)).execute();
			});
		}
		
		// Same filter as the first pass, but with be equal to NID_GROUP_EVENT instead of
		// NID_PERSON.
		Collection<Long> txids2 = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.RELN.eq(Consts.NID_CONSTITUENT))
				   .and(Narr.NARR.TYPE.eq((byte) 3))
				   .and(Narr.NARR.BE.eq(Consts.NID_GROUP_EVENT))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		
		if (txids2.size() > 0)
		{
			ArrayList<Long> groupEventTxids = new ArrayList<Long>();
			
			for (Long txid: txids2)
			{
				groupEventTxids.add(txid);
			}
			
			AL1Log("hypergraph cleanup -- deleting " + groupEventTxids.size() + " group event -> " + "has->constitutent->");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(groupEventTxids)).execute();
			});
			
		}
		
		// Relons for bday/bplace/dday/dplace must be type 1 (be), not type 3
		ArrayList<Long> berelns = new ArrayList<Long>();
		berelns.add(Consts.NID_BIRTHDAY);
		berelns.add(Consts.NID_DEATHDAY);
		berelns.add(NeuronPerson.NID_BIRTHPLACE);
		berelns.add(NeuronPerson.NID_DEATHPLACE);
		
		Db.useDSLContext(ctx9 -> {
			// Only rows that are still type 3 are touched, so a second run finds nothing to
			// change; the logged result is the count of rows updated.
			int result = ctx9.update(Relons.RELONS).set(Relons.RELONS.TYPE, (byte)1).where(Relons.RELONS.RELN.in(berelns)).and(Relons.RELONS.TYPE.eq((byte)3)).execute();
			AL1Log("hypergraph cleanup -- fixed " + result + " be relons for bday/bplace/dday/dplace");
		});
		
		
		Db.useDSLContext(ctx1000 -> {
			// Deletes every anblelons row whose nid is NID_ANNE; the returned row count is logged.
			int result = ctx1000.delete(Anblelons.ANBLELONS).where(Anblelons.ANBLELONS.NID.eq(Consts.NID_ANNE)).execute();
			AL1Log("hypergraph cleanup -- fixed " + result + " bad anne anblelons (cleanup)");
		});
		
		
		// A person cannot be a constituent of a group event

		Collection<NarrRecord> narrs = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.RELN.eq(Consts.NID_CONSTITUENT_OF))
				   .and(Narr.NARR.TYPE.eq((byte) 1))
				   .and(Narr.NARR.BE.eq(Consts.NID_GROUP_EVENT))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch();
		});
		
		if (narrs.size() > 0)
		{
			ArrayList<Long> eventPersonTxids = new ArrayList<Long>();
			for (NarrRecord narr : narrs)
			{
				NeuronsRecord nr = DBHelper.getNeuron(narr.getToA());
				// A neuron with a null be is kept; only neurons whose be equals NID_PERSON mark
				// the narr's transaction for deletion.
				if (nr.getBe() != null && nr.getBe().equals(Consts.NID_PERSON))
				{
					eventPersonTxids.add(narr.getTransactionId());
				}
			}
			
			// Checked again because the person filter can leave no ids even when narrs matched.
			if (eventPersonTxids.size() > 0)
			{
			
				AL1Log("hypergraph cleanup -- deleting " + eventPersonTxids.size() + " group event->be->constituent of-> (some person)");
				
				Db.useDSLContext(ctxx -> {
					ctxx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(eventPersonTxids)).execute();
				});
			}
		}
		
		Db.useDSLContext(ctxX -> {
			ctxX.update(Relons.RELONS)
			.set(Relons.RELONS.TYPE, (byte) 1)
			.where(
				Relons.RELONS.RELN.eq(Consts.NID_DEATHDAY).and(
				Relons.RELONS.TYPE.eq((byte) 3)))
			.execute();
		});
				

		Db.useDSLContext(ctx -> {
		
			// IF NOT EXISTS makes each index statement a no-op on later boots once the index is
			// there.
			ctx.execute("CREATE FULLTEXT INDEX IF NOT EXISTS anblstrx2 ON anbl (anblstr)");
			
			ctx.selectFrom(Anbl.ANBL).fetch();

			ctx.execute("CREATE INDEX IF NOT EXISTS rel_sponsored_byx ON relons (relon_sponsor)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS tosx2 ON relons (to_s)");
			
			try
			{
				// A failed full read is printed and retried once; a second failure propagates out
				// of the lambda and ends the cleanup.
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			
			ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx ON relons (hg_dependency_txid)");
				
			ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx ON relons (sys_ref_txid)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS relnx ON relons (reln)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS to_ax ON relons (to_a)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS rhex ON relons (height)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS fsx ON relons (firstseen_tis)");
			
			try
			{
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			
			
			// The relons_payment indexes mirror the relons ones above, with a 17 suffix to keep
			// index names distinct.
			ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx17 ON relons_payment (hg_dependency_txid)");
				
			ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx17 ON relons_payment (sys_ref_txid)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS relnx17 ON relons_payment (reln)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS to_ax17 ON relons_payment (to_a)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS rhex17 ON relons_payment (height)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS fsx17 ON relons_payment (firstseen_tis)");
			
			try
			{
				ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch();
			}
			
			ctx.execute("CREATE INDEX IF NOT EXISTS sponsored_byx ON neurons (sponsored_by)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS owned_byx ON neurons (owned_by)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS bex ON neurons (be)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS hex ON neurons (height)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS sptxidx ON neurons (spawner_txid)");
			
			ctx.selectFrom(Neurons.NEURONS).fetch();
			
			ctx.execute("CREATE INDEX IF NOT EXISTS bemx ON bes (be)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem1x ON bes (bem1)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem2x ON bes (bem2)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem3x ON bes (bem3)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem4x ON bes (bem4)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem5x ON bes (bem5)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem6x ON bes (bem6)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem7x ON bes (bem7)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem8x ON bes (bem8)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem9x ON bes (bem9)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem10x ON bes (bem10)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem11x ON bes (bem11)");
			ctx.execute("CREATE INDEX IF NOT EXISTS bem12x ON bes (bem12)");
			
			ctx.selectFrom(Bes.BES).fetch();
			
			// Drop the existing primary key
			String dropPrimaryKeySQL = "ALTER TABLE collab2 DROP PRIMARY KEY";
			// Unlike the index statements, this has no IF EXISTS guard, so it runs on every call
			// of this method.
			ctx.execute(dropPrimaryKeySQL);

			// Add a new composite primary key on transaction_id, height and latest
			String createPrimaryKeySQL = "ALTER TABLE collab2 ADD PRIMARY KEY (transaction_id, height, latest)";
			// The composite key lets one transaction_id appear again at other heights or latest
			// values.
			ctx.execute(createPrimaryKeySQL);

			String createIndexSQL = "CREATE INDEX IF NOT EXISTS idx_latest ON account_balance (latest);";
			ctx.execute(createIndexSQL);
			
			String createFromNidIndex = "CREATE INDEX IF NOT EXISTS idx_fromawarez ON relons_awareness (from_nid);";
			ctx.execute(createFromNidIndex);
			
			String createRelnIndex = "CREATE INDEX IF NOT EXISTS idx_relnawarez ON relons_awareness (reln);";
			ctx.execute(createRelnIndex);
		});

		// Once stored, the flag becomes non-null in bootCleanGraph's ranit check, and the cleanup
		// is skipped on later boots.
		if (ANNE.getHeight() >= 105009)
		{
			GUI_PREFS.setPref("ran_onetime_cleanup", "yes");
		}

	}

	/**
	 * Repairs and reindexes the hypergraph at boot.
	 */
	public void bootCleanGraph() {
		
		// Fetched before the try so that the finally block can end the transaction on every path.
		Stores stores = ANNE.getStores();
		try {
			stores.beginTransaction();
			// Stopwatch
		
			long startTime = System.nanoTime();
			
			String ranit = GUI_PREFS.getPref("ran_onetime_cleanup");

			
			int anne_height = ANNE.getHeight();

			
			
			// Only while the newcollab fix is not yet active at the current height are the listed
			// neurons unfrozen with flag byte 0.
			if (THEFIXER.isFix(anne_height, THEFIXER.newcollab) == false)
			{
				ArrayList<Long> unfreeze = new ArrayList<Long>();

				unfreeze.add(Long.parseLong("-7114244626365740228"));
				
				for (Long fnid : unfreeze) {
					Db.useDSLContext(ctx -> {
						NeuronHelper.unfreezeNid(ctx, fnid, (byte) 0);
					});
				}
			}

			Db.useDSLContext(ctx -> {
				ctx.execute("CREATE INDEX IF NOT EXISTS idx_payfrom ON relons_payment (from_nid);");
			});
			
			// postInceptionAdds reports whether it changed accounts that require the account table
			// to be flushed.
			Boolean bFLUSH = BOOTFIX.postInceptionAdds(this);
			if (bFLUSH)
			{
				this.accountService.flushAccountTable();
			}
			
			// The race-docu and inception-name fixes run before THEFIXER.initBungles.
			this.fixRacesDocuRelon();
			
			this.fixInceptionNameBungles();
			
			THEFIXER.initBungles();
		

			if (ANNE.getPropertyService().getBoolean(Props.HEAL_METADATA))
			{
				System.out.println("Healing metadata." );
				METAHEAL.healAll();
				
				// A null ranit means the cleanup flag was never stored; below height 105009 the
				// cleanup is not attempted.
				if (ranit == null && anne_height >= 105009)
				{
					this.__innerCleanup();
				}

			}

			
			Db.useDSLContext(ctx -> {
				this.mother.loadBoostyDifficulty(ctx);
			});

			
			// Mempool relons are removed and anblelons fixed before the annode start relon is
			// written, all within the same transaction.
			RollbackHelper.deleteMempoolRelonsAtRestartOrManualPopOff(stores);
			RollbackHelper.fixAmblelons();
			this.makeLastKnownAnnodeStartRelon();

			// Committed before the boot height is recorded, so BPI sees the repaired state.
			stores.commitTransaction();
			
			this.BPI.setHeightAtBootup();
			
			if (ptrToANNEGUI != null && bPRELOADEDNIDS_GUICNT == false)
			{
				this.updateGUINEURONCNT();
			}
	
			stores.commitTransaction();
			// Stop watch
		

			DBHelper.endTime(startTime, 0, "index rebuilder");
			return;
		}
		catch (Exception e)
		{
			// Any failure is logged and the method returns normally; the finally block still ends
			// the store transaction.
			logger.error(e.toString(), e);
		}
		finally {
			stores.endTransaction();
		}
	}

	public void printGenesis()
	{
		System.out.println(this.ANNE_ASCII_ART);
	}	
	
	/**
	 * Logs a fixed banner at info level; unlike printGenesis it goes through the logger, not
	 * stdout.
	 */
	public void printGenesisInception()
	{
		String incept = "welcome to...\n\n\n"
		+"                           @@@@@@@@@@@@@@@@@@@@@@@@@@@@,\n"+
		"                      @@@@@@@@@@@@@@&%%&@@@@@@@@@@@@@@@@@@@@.\n"+
		"                    @@@@@@@@@,                        @@@@@@@@@@(\n"+
		"                 @@@@@@@@@                                .@@@@@@@@\n"+
		"               @@@@@@@@             %@@@@@@@@                @@@@@@@\n"+
		"             @@@@@@@@            (@@@@@@@@@@@@@.               @@@@@@&\n"+
		"           #@@@@@@@             @@@@@@@@@@@@@@@@.               @@@@@@/\n"+
		"          @@@@@@@@              @@@@@@@@@@@@@@@@/               /@@@@@@\n"+
		"         @@@@@@@@                @@@@@@@@@@@@@@%                 @@@@@@@ \n"+
		"        @@@@@@@@                    @@@@@@@@@                    @@@@@@@\n"+
		"       @@@@@@@@                                                  @@@@@@@\n"+
		"      @@@@@@@@@                                                  @@@@@@@*\n"+
		"      @@@@@@@@#         @@ @    @&@   @.  @,@  @%  @@@@@@        @@@@@@@@\n"+
		"      @@@@@@@@@        (@  /@   @  @  @.  @  @ @%  @@@(          @@@@@@@@\n"+
		"      @@@@@@@@@@       @    @@  @   @,@.  @   @@%  @@@@@@        @@@@@@@@\n"+
		"       @@@@@@@@@                                                  @@@@@@\n"+
		"        @@@@@@@\n"+
		"                            I  N  C  E  P  T  I  O  N";
		
		logger.info(incept);
	}
	
	/**
	 * Each of these feature flags is delegated to mother as is.
	 */
	public Boolean isPDNSactive()
	{
		return this.mother.isPDNSactive();
	}
	
	public Boolean isBOUNTYactive()
	{
		return this.mother.isBOUNTYactive();
	}
	
	public Boolean isASDFactive()
	{
		return this.mother.isASDFactive();
	}
	
	public Boolean isANNDLEactive()
	{
		return this.mother.isANNDLEactive();
	}
	
	/**
	 * Starts true; only the meta and autoTUN methods below change it.
	 */
	private Boolean bRUNTIME_INTERNET_ON = true;
	
	
	
	public Boolean getRuntimeInternetOn()
	{
		return this.bRUNTIME_INTERNET_ON;
	}
	
	/**
	 * Counts meta failures since the last success; metaGoodOut resets it to zero.
	 */
	public int consecutive_bads = 0;
	public void metaBadOut()
	{
		this.consecutive_bads++;

		// The 13th consecutive failure turns internet off, and so does every further failure until
		// a success. For example, 12 failures leave the flag unchanged, while the 13th sets it
		// false and forces a mode resync.
		if (this.consecutive_bads > 12)
		{
			this.bRUNTIME_INTERNET_ON = false;
			BPI.forceANNODEMODESYNC();
			
			if (this.ptrToANNEGUI != null)
			{
				this.ptrToANNEGUI.setInternetOff();
			}
		}
	}
	
	/**
	 * Turns internet on no matter what the counter is and leaves consecutive_bads unchanged; the
	 * GUI is told first, then BPI is resynced.
	 */
	public void autoTUNLeakPreventOff()
	{
		this.bRUNTIME_INTERNET_ON = true;
		if (this.ptrToANNEGUI != null)
		{
			this.ptrToANNEGUI.setInternetOn();
		}
		
		BPI.forceANNODEMODESYNC();
	}
	
	/**
	 * The reverse of autoTUNLeakPreventOff: BPI is resynced before the GUI is told.
	 */
	public void autoTUNLeakPreventOn()
	{
		this.bRUNTIME_INTERNET_ON = false;
		
		BPI.forceANNODEMODESYNC();
		
		if (this.ptrToANNEGUI != null)
		{
			this.ptrToANNEGUI.setInternetOff();
		}
	}
	
	public void metaGoodOut()
	{
		// Resyncs only on a change from off to on, so repeated successes cost nothing beyond
		// resetting the counter.
		if (bRUNTIME_INTERNET_ON == false)
		{
			this.bRUNTIME_INTERNET_ON = true;
			if (this.ptrToANNEGUI != null)
			{
				this.ptrToANNEGUI.setInternetOn();
			}
			
			BPI.forceANNODEMODESYNC();
		}
		
		this.consecutive_bads = 0;
	}
	
	/**
	 * Forwarded only when both the GUI and its wallet exist; otherwise the notice is dropped.
	 */
	public void inbound_mempool_paymentTX(Long from_nid, Long to_a, Long annies)
	{
		if (ANNEGUI.getInstance() != null && ANNEGUI.getInstance().getWallet() != null)
		{
			ANNEGUI.getInstance().getWallet().inbound_mempool_paymentTX(from_nid, to_a, annies);
		}
	}
	
	public void inbound_confirmed_neuron_identity_neuron(Long from_nid)
	{
		if (ANNEGUI.getInstance() != null && ANNEGUI.getInstance().getWallet() != null)
		{
			ANNEGUI.getInstance().getWallet().inbound_confirmed_neuron_identity_neuron(from_nid);
		}
	}
	
	/**
	 * Return the node's account ID.
	 *
	 * @return The node's account ID
	 */
	public Long getNodeAccountId() {
		return this.nodeAccountId;
	}

	public String getNodeAccountIdStr() {
		if (this.nodeLongStr == "")
		{
			// When the property is unset, the value becomes "defaultValue".
			this.nodeLongStr = ANNE.getPropertyService().getString(new Prop<>("anne.nodeAccountId", "defaultValue"));
		}
		return this.nodeLongStr;
	}

	public String getNodePubKey() {
		return this.nodePubKey;
	}

	/**
	 * decrypt against this node's wallet privkey
	 */
	public String decryptByteArr(byte[] msg, byte[] nonce, byte[] pubKey) throws ParameterException {
		// The hex key is parsed on every call. A decryption exception returns an empty string
		// instead of propagating, so callers cannot tell a failure from an empty message.
		String pk = this.nodePrivKey;
		
		byte[] pkBytes = Convert.parseHexString(pk);

		AnneCrypto bc = AnneCrypto.getInstance();

		EncryptedMessage bem = new EncryptedMessage(msg, nonce, true);
		try {
				String decrypted = Convert.toString(bc.decryptMessage(bem, pkBytes, pubKey));
			return decrypted;
	
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * decrypt against the neuron's seed and the sender's public key
	 */
	public String decryptByteArr(String nidlongstrforseed, byte[] msg, byte[] nonce, byte[] pubKeySender) throws ParameterException {

		// With no seed for the given nid, the method returns an empty string without attempting
		// decryption.
		String seed = this.getSeed(nidlongstrforseed);

		if (seed == null || seed.length() == 0)
		{
			return "";
		}

		AnneCrypto ac = AnneCrypto.getInstance();

		EncryptedMessage bem = new EncryptedMessage(msg, nonce, true);
		
		try {
			// This overload decrypts with the seed string rather than private key bytes, paired
			// with the sender's public key.
			byte[] D = ac.decryptMessage(bem, seed, pubKeySender);
			
			
			String decrypted = Convert.toString(D);
			return decrypted;
	
		}
		catch (Exception e)
		{
			
			return "";
		}
	}
	
	public EncryptedMessage encryptJSONObjForNid(String nidlongstrforseed, JsonObject jo, byte[] pubKeyBytes)
	{

		try {
		
			// The object is encoded to a string and then encrypted with encryptStringForNid; an
			// IOException from encoding falls through to the null return.
			String strToEncrypt = encodeJsonObject(jo);
		
			return encryptStringForNid(nidlongstrforseed, strToEncrypt, pubKeyBytes);
		}
		catch (IOException ux)
		{
		}
		
		return null; 
	}


    /**
     * Returns null if the object is null or lacks data_string, nonce_string, from_pubkey or
     * encrypted_for_nid; encrypted_by_nid is optional.
     */
    public JsonObject decryptJSONObj(JsonObject encrypted) {
        if (encrypted == null) {
            System.out.println("decryptJSONObj: encrypted is null");
            return null;
        }

        String data_string = null;
        if ((encrypted.get("data_string") == null)) {
            System.out.println("decryptJSONObj: missing data_string");
            return null;
        }

        data_string = encrypted.get("data_string").getAsString();

        String nonce_string = null;
        if ((encrypted.get("nonce_string") == null)) {
            System.out.println("decryptJSONObj: missing nonce_string");
            return null;
        }
        nonce_string = encrypted.get("nonce_string").getAsString();

        String from_pubkey = null;
        if ((encrypted.get("from_pubkey") != null)) {
            from_pubkey = encrypted.get("from_pubkey").getAsString();
        } else {
            System.out.println("decryptJSONObj: missing from_pubkey/for_pubkey");
            return null;
        }

        String encrypted_for_nidlonstr = null;
        if ((encrypted.get("encrypted_for_nid") != null)) {
            encrypted_for_nidlonstr = encrypted.get("encrypted_for_nid").getAsString();
        } else {
            System.out.println("decryptJSONObj: missing encrypted_for_nid");
            return null;
        }

        String encrypted_by_nidlonstr = null;
        if ((encrypted.get("encrypted_by_nid") != null)) {
            encrypted_by_nidlonstr = encrypted.get("encrypted_by_nid").getAsString();
        }

        System.out.println("Decrypting for: " + encrypted_for_nidlonstr + (encrypted_by_nidlonstr != null ? " from: " + encrypted_by_nidlonstr : ""));

        // encrypted_for_nid (this node) is the id whose seed decryptToJO looks up.
        return decryptToJO(data_string, nonce_string, from_pubkey, encrypted_for_nidlonstr);
    }

    public JsonObject decryptToJO(String data_string, String nonce_string, String from_pubkey, String encrypted_for_nidlonstr) {
        // The seed is looked up through the shared instance, not through this object.
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        byte[] fromPubKeyByteArr = Convert.parseHexString(from_pubkey);
        byte[] msgByteArr = Convert.parseHexString(data_string);
        byte[] nonceByteArr = Convert.parseHexString(nonce_string);

        try {
            String seed = npab.getSeed(encrypted_for_nidlonstr);
            // A null or empty seed ends decryption with null before any crypto call.
            if (seed == null || seed.length() == 0) {
                System.out.println("decryptJSONObj: No seed found for " + encrypted_for_nidlonstr);
                return null;
            }

            AnneCrypto bc = AnneCrypto.getInstance();
            EncryptedMessage bem = new EncryptedMessage(msgByteArr, nonceByteArr, true);

            try {
                // The seed is the receiver's secret and the sender public key comes from
                // from_pubkey.
                byte[] decryptedBytes = bc.decryptMessage(bem, seed, fromPubKeyByteArr);
                String decrypted = Convert.toString(decryptedBytes);

                // Malformed JSON throws here and is caught below, so the caller gets null.
                JsonElement je = JsonParser.parseString(decrypted);
                if (je.isJsonObject()) {
                    JsonObject result = je.getAsJsonObject();
                    System.out.println("Successfully decrypted JSON object");
                    return result;
                } else if (je.isJsonArray()) {
                    System.out.println("Warning: Decrypted data is a JSON array, not object");

                    // An array result is wrapped as {"data": [...]}, so callers always get an
                    // object.
                    JsonObject wrapper = new JsonObject();
                    wrapper.add("data", je.getAsJsonArray());

                    return wrapper;
                } else {
                    System.out.println("Warning: Decrypted data is primitive: " + je.toString());

                    JsonObject wrapper = new JsonObject();
                    // A JSON null is neither array nor primitive here, so it yields an empty
                    // object; a primitive becomes {"value": "..."}.
                    if (je.isJsonPrimitive()) {
                        wrapper.addProperty("value", je.getAsString());
                    }
                    return wrapper;
                }
            } catch (Exception e) {
                System.out.println("Decryption failed: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            System.out.println("Error in decryptJSONObj: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null if encoding throws IOException.
     */
    public EncryptedMessage encryptJSONObj(JsonObject jo, byte[] pubKeyBytes) {
        try {
            String strToEncrypt = encodeJsonObject(jo);
            return encryptString(strToEncrypt, pubKeyBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeJsonObject(JsonObject jsonObject) throws IOException {
        // Encodes the JSON text as UTF-8, then decodes it as UTF-8 again.
        byte[] bytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public EncryptedMessage encryptString(String stringToEncrypt, byte[] pubKeyBytes) {
        AnneCrypto bc = AnneCrypto.getInstance();

        String pk = nodePrivKey;

        byte[] pkBytes = Convert.parseHexString(pk);

        return bc.encryptTextMessage(stringToEncrypt, pkBytes, pubKeyBytes);
    }

    /**
     * Encrypts with the seed of the given sending node instead of nodePrivKey, and returns null
     * when that node has no seed.
     */
    public EncryptedMessage encryptStringForNid(String fromnidlongstr, String stringToEncrypt, byte[] pubKeyBytes) {
        String seed = getSeed(fromnidlongstr);
        if (seed == null || seed.length() == 0) {
            return null;
        }

        AnneCrypto bc = AnneCrypto.getInstance();

        return bc.encryptTextMessage(stringToEncrypt, seed, pubKeyBytes);
    }

    /**
     * Delegates the redlist check entirely to mother.
     */
    public Boolean isRedlistedIP(String IP) {
        return mother.isRedlistedIPS(IP);
    }

    /**
     * Empty override, so unconfirmed-removal events have no effect here.
     */
    @Override
    public void unconfirmedTransactionRemoved(Transaction transaction) {
    }

    @Override
    public void transactionApplied(Transaction transaction) {
    }

    /**
     * Moonth of the current chain height.
     */
    public int getMoonth() {
        int height = ANNE.getBlockchain().getHeight();
        return this.getMoonth(height);
    }

    /**
     * Cycles are 21240 blocks long, or 2 when warp-speed testing is on and the network is
     * ANNE-TESTNET.
     */
    public int getMoonth(int height) {
        Integer blocks_per_cycle = 21240;
        Boolean bWARPSPEEDTEST = ANNE.getPropertyService().getBoolean(Props.TESTNET_WARP_SPEED);
        if (bWARPSPEEDTEST && ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals("ANNE-TESTNET")) {
            blocks_per_cycle = 2;
        }
        // Integer division makes the floor redundant: height 1 and 21240 give moonth 1, height
        // 21241 gives 2. In warp mode, height 3 gives 2.
        int brlc = (int) Math.floor((((height - 1) / blocks_per_cycle))) + 1;

        return brlc;
    }

    /**
     * Same moonth formula as getMoonth(int); this one also records a tracker row in ctx.
     */
    public int getMoonthBURN(DSLContext ctx, int height) {
        Integer blocks_per_cycle = 21240;
        Boolean bWARPSPEEDTEST = ANNE.getPropertyService().getBoolean(Props.TESTNET_WARP_SPEED);
        if (bWARPSPEEDTEST && ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals("ANNE-TESTNET")) {
            blocks_per_cycle = 2;
        }
        int brlc = (int) Math.floor((((height - 1) / blocks_per_cycle))) + 1;

        // first block of a new moonth: record neuron and relon counts
        if (((height - 1) % blocks_per_cycle == 0)) {
            int countNeurons = DBHelper.countNeurons();
            int countRelons = DBHelper.countRelons();

            DBHelperInternal.makeMoonthTracker(ctx, brlc, countNeurons, countRelons);
        }

        return brlc;
    }

    public Boolean superCycleBlock(int height) {
        int brc = this.getMoonth(height);

        // True for every block of every thirteenth moonth (the last moonth of a 276120-block
        // super cycle), not only for its first block.
        if (brc % 13 == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Adds the same amount to the fixed account's balance, unconfirmed balance and forged balance.
     * Nothing is credited if the lookup returns null.
     */
    public void payADF(Long ADF_annies_total) {
        Account distAccount = accountsServiceCopy.getOrAddAccount(Consts.NID_ANNE_DEV_FUND);

        if (distAccount != null) {
            accountsServiceCopy.addToBalanceAndUnconfirmedBalanceNQT(distAccount, ADF_annies_total);
            accountsServiceCopy.addToForgedBalanceNQT(distAccount, ADF_annies_total);
        }
    }


    /**
     * Pays out blockRewardTotal plus the block's fees for the given height; every branch ends with
     * exactly one generator payment, so nothing in the reward is left unassigned. All shares are
     * basis points of blockRewardTotal (parts of 10000), computed with long multiplication
     * followed by integer division, so each share rounds down. The running remainder blockReward
     * is what the generator finally gets on top of the fees.
     */
    @Override
    public void getBlockRewardDistribution(Account rewardAccount, Long blockRewardTotal, int height, Block block) {
        // The fees are kept apart from the reward pool; no share below is taken from them, and
        // they are added only in the final generator payment.
        long rewardFeesNQT = block.getTotalFeeNQT();

        // past this height the generator only receives the fees
        int nomore = Consts.BLOCK_REWARD_LIMIT_HEIGHT;
        // Strictly greater: the cutoff height itself still goes through the full distribution.
        if (height > nomore) {
            InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT));
            return;
        }

        // Account id to share in basis points; a HashMap is enough because payment order does not
        // change any amount.
        HashMap<Long, Integer> distribution = new HashMap<Long, Integer>();
        distribution.put(Convert.parseAccountId("7773807530496280004"), 330);
        distribution.put(Convert.parseAccountId("18427918333732410583"), 125);
        distribution.put(Convert.parseAccountId("9052002273852010278"), 125);
        distribution.put(Convert.parseAccountId("3278233074628313816"), 25);
        distribution.put(Convert.parseAccountId("12038012814516254920"), 25);
        distribution.put(Convert.parseAccountId("11111142366492938012"), 15);
        distribution.put(Convert.parseAccountId("7772269667943309921"), 250);
        distribution.put(Convert.parseAccountId("777776301542347271"), 100);
        distribution.put(Convert.parseAccountId("7778960696975598447"), 75);
        distribution.put(Convert.parseAccountId("8952122635653861124"), 25);
        // These fixed shares sum to 1095 basis points, which is 10.95 percent of the reward.
        int total_distros = 330 + 125 + 125 + 25 + 25 + 15 + 250 + 100 + 75 + 25;
        // ANNEDF holds the difference
        Integer block_reward_lunar_cycle = getMoonth(height);

        // ADF keeps 30 percent minus the fixed shares minus 10 basis points per lunar cycle, with
        // the cycle capped at 154. For example, cycle 0 gives 3000 - 1095 - 0 = 1905, and cycle
        // 154 or later gives 3000 - 1095 - 1540 = 365.
        Integer annedf_retained = 30*100 - total_distros - ( Math.min(154,block_reward_lunar_cycle) * 10 );
        long ADF_NID = Consts.NID_ANNE_DEV_FUND;
        // Holds the ADF amount in the base unit once the loop has computed it; it stays 0 if the
        // ADF account lookup returns null.
        long ADF_ANNIES = 0l;
        distribution.put(ADF_NID, annedf_retained);
        // total_ADF equals 3000 - min(154, cycle) * 10, so it falls from 3000 to 1460 as cycles
        // pass; the below-590 warning only prints and does not change any amount.
        int total_ADF = total_distros + annedf_retained;
        if(total_ADF < 590){
            System.out.println("ERROR in ADF CALC, total ADF: "+total_ADF);
        }
        // Running remainder of the reward that will go to the generator; each share paid or set
        // aside is subtracted from it.
        Long blockReward = blockRewardTotal;

        // An account whose lookup returns null is skipped entirely, so its share stays in
        // blockReward and ends up with the generator.
        for (Long distAccountID : distribution.keySet()) {
            Account distAccount = accountsServiceCopy.getOrAddAccount(distAccountID);
            if (distAccount != null) {
                // Multiply first, then divide. For example, a reward of 1,000,000 and 330 basis
                // points gives 330,000,000 / 10000 = 33,000.
                long distAmount = blockRewardTotal * (long) (distribution.get(distAccountID)) / 10000L;
                // The ADF share is subtracted here as well, even though it is not credited yet, so
                // the generator never receives it.
                blockReward = blockReward - (distAmount);
                // the ADF share is paid later through payADF
                if (distAccountID != ADF_NID) {
                    // Fund shares count both as spendable balance and as forged balance, the same
                    // way the later payment helpers are expected to treat mining income.
                    accountsServiceCopy.addToBalanceAndUnconfirmedBalanceNQT(distAccount, distAmount);
                    accountsServiceCopy.addToForgedBalanceNQT(distAccount, distAmount);
                } else {
                    ADF_ANNIES = distAmount;
                }
            }
        }
        // The THEFIXER flag picks which height residue counts as a solo-mining block; both
        // branches pay the same way once chosen.
        if(THEFIXER.isFix(height,THEFIXER.oop_SMSOLO_algo)){
            // With the fix active, (height + 9) % 5 == 0 holds when height % 5 == 1; for example,
            // height 101 gives 110 % 5 = 0.
            if ((10 + height - 1) % 5 == 0) {
                if(BPI.isLive()){
                    logger.info("block numbers that are multiples of 5 are SOLO MINING only");
                }
                // On a solo block no share-miner amounts are taken, so after the ADF is paid the
                // generator gets the fees plus the full miner portion left in blockReward.
                payADF(ADF_ANNIES);
                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                return;
            }
        }else {
            // Without the fix, (10 + height) % 5 == 0 holds exactly when height is a multiple of
            // 5; for example, height 100 gives 110 % 5 = 0.
            if ((10 + height) % 5 == 0) {
                if(BPI.isLive()){
                    logger.info("block numbers that are multiples of 5 are SOLO MINING only");
                }
                payADF(ADF_ANNIES);
                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                return;
            }
        }
        // Everything not taken by the funds and the ADF, which ranges from 7000 to 8540 basis
        // points, since it equals 7000 + min(154, cycle) * 10. The range check only prints.
        int miner_pie = (10000 - total_ADF);
        if(miner_pie < 7000 || miner_pie > 8540){
            System.out.println("problem with miner pie "+miner_pie);
        }

        // Each share miner gets 7 percent of the miner pie, rounded down. For example, a pie of
        // 8540 gives 597.8, which becomes 597 basis points.
        int share_miner_cut = (int) Math.floor(Math.floor(miner_pie * 0.07));
        long share_miner_annies = blockRewardTotal * (long) share_miner_cut / 10000L;
        // When a separate broadcaster is involved, the miner keeps 90 percent of the cut, rounded
        // down; for a cut of 597, 537.3 becomes 537.
        int share_miner_cut_less_fee = (int) Math.floor(Math.floor(share_miner_cut * 0.9));
        long share_miner_less_fee_annies = blockRewardTotal * (long) share_miner_cut_less_fee / 10000L;
        // The broadcaster's part is rounded up; for a cut of 597, 59.7 becomes 60, so 537 + 60
        // makes up the whole 597.
        int broadcaster_cut = (int) Math.floor(Math.ceil(share_miner_cut * 0.10));
        long broadcaster_annies_cut = blockRewardTotal * (long) broadcaster_cut / 10000L;
        Long audit_add = (broadcaster_annies_cut + share_miner_less_fee_annies);

        // make sure we are paying out atleast as much as 7% - avoid floor/rounding issues..
        if (audit_add < share_miner_annies) {
            // Any shortfall caused by converting the two split cuts separately is added to the
            // broadcaster, so the split payout is never less than one full share.
            Long rounding_error = share_miner_annies - audit_add;
            broadcaster_annies_cut += rounding_error;
        }

        // up to seven share miners; every missing one leaves its share to the ADF once adf_sm_change applies
        if (block.sm1nid != null) {
            // Each present share miner removes one full share_miner_annies from the generator's
            // remainder, whether or not a broadcaster takes part of it.
            blockReward = blockReward - share_miner_annies;
            Account sm1acct = accountsServiceCopy.getOrAddAccount(block.sm1nid);

            // A broadcaster is paid only when one is set and differs from the miner; otherwise the
            // miner receives the whole share and no broadcaster fee is split off.
            if (block.sm1_ba_nid != null && !block.sm1_ba_nid.equals(block.sm1nid)) {
                // When the miner is hosted on this node, the record returned by
                // doBlockShareReward2 is also registered with ANNE under the block height.
                if (nidOnThisAnnode(block.sm1nid)) {
                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 1, accountsServiceCopy, sm1acct, block.sm1_ba_nid, share_miner_less_fee_annies);
                    ANNE.addExtraRelon(rr, block.getHeight());
                } else {
                    InternalPayment.doBlockShareReward(height, 1, accountsServiceCopy, sm1acct, block.sm1_ba_nid, share_miner_less_fee_annies);
                }
                // The broadcaster is paid separately from the miner, and the rounding correction
                // computed above is included here.
                paySubmittingAnnode(block.sm1_ba_nid, broadcaster_annies_cut);
            } else {
                if (nidOnThisAnnode(block.sm1nid)) {
                    // With no separate broadcaster the miner gets the full share_miner_annies.
                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 1, accountsServiceCopy, sm1acct, null, share_miner_annies);
                    ANNE.addExtraRelon(rr, block.getHeight());
                } else {
                    InternalPayment.doBlockShareReward(height, 1, accountsServiceCopy, sm1acct, null, share_miner_annies);
                }
            }

            // The slots are nested, so sm2 is looked at only when sm1 is set; a set sm3 after an
            // empty sm2 is never paid.
            if (block.sm2nid != null) {
                blockReward = blockReward - share_miner_annies;
                Account sm2acct = accountsServiceCopy.getOrAddAccount(block.sm2nid);
                if (block.sm2_ba_nid != null && !block.sm2_ba_nid.equals(block.sm2nid)) {
                    if (nidOnThisAnnode(block.sm2nid)) {
                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 2, accountsServiceCopy, sm2acct, block.sm2_ba_nid, share_miner_less_fee_annies);
                        ANNE.addExtraRelon(rr, block.getHeight());
                    } else {
                        InternalPayment.doBlockShareReward(height, 2, accountsServiceCopy, sm2acct, block.sm2_ba_nid, share_miner_less_fee_annies);
                    }
                    paySubmittingAnnode(block.sm2_ba_nid, broadcaster_annies_cut);
                } else {
                    if (nidOnThisAnnode(block.sm2nid)) {
                        // share_miner_cut * blockRewardTotal / 10000L is the same product and
                        // floor division as share_miner_annies, so it gives the same value.
                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 2, accountsServiceCopy, sm2acct, null, share_miner_cut * blockRewardTotal / 10000L);
                        ANNE.addExtraRelon(rr, block.getHeight());
                    } else {
                        InternalPayment.doBlockShareReward(height, 2, accountsServiceCopy, sm2acct, null, share_miner_cut * blockRewardTotal / 10000L);
                    }
                }

                // Third slot, with the same deduction, broadcaster split and relon rules as the
                // first two.
                if (block.sm3nid != null) {
                    blockReward = blockReward - share_miner_annies;
                    Account sm3acct = accountsServiceCopy.getOrAddAccount(block.sm3nid);

                    if (block.sm3_ba_nid != null && !block.sm3_ba_nid.equals(block.sm3nid)) {
                        if (nidOnThisAnnode(block.sm3nid)) {
                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 3, accountsServiceCopy, sm3acct, block.sm3_ba_nid, share_miner_less_fee_annies);
                            ANNE.addExtraRelon(rr, block.getHeight());
                        } else {
                            InternalPayment.doBlockShareReward(height, 3, accountsServiceCopy, sm3acct, block.sm3_ba_nid, share_miner_less_fee_annies);
                        }
                        paySubmittingAnnode(block.sm3_ba_nid, broadcaster_annies_cut);
                    } else {
                        if (nidOnThisAnnode(block.sm3nid)) {
                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 3, accountsServiceCopy, sm3acct, null, share_miner_cut * blockRewardTotal / 10000L);
                            ANNE.addExtraRelon(rr, block.getHeight());
                        } else {
                            InternalPayment.doBlockShareReward(height, 3, accountsServiceCopy, sm3acct, null, share_miner_cut * blockRewardTotal / 10000L);
                        }
                    }
                    // Fourth slot, reached only when slots 1 to 3 are all set.
                    if (block.sm4nid != null) {
                        blockReward = blockReward - share_miner_annies;
                        Account sm4acct = accountsServiceCopy.getOrAddAccount(block.sm4nid);

                        if (block.sm4_ba_nid != null && !block.sm4_ba_nid.equals(block.sm4nid)) {
                            if (nidOnThisAnnode(block.sm4nid)) {
                                RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 4, accountsServiceCopy, sm4acct, block.sm4_ba_nid, share_miner_less_fee_annies);
                                ANNE.addExtraRelon(rr, block.getHeight());
                            } else {
                                InternalPayment.doBlockShareReward(height, 4, accountsServiceCopy, sm4acct, block.sm4_ba_nid, share_miner_less_fee_annies);
                            }
                            paySubmittingAnnode(block.sm4_ba_nid, broadcaster_annies_cut);
                        } else {
                            if (nidOnThisAnnode(block.sm4nid)) {
                                RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 4, accountsServiceCopy, sm4acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                ANNE.addExtraRelon(rr, block.getHeight());
                            } else {
                                InternalPayment.doBlockShareReward(height, 4, accountsServiceCopy, sm4acct, null, share_miner_cut * blockRewardTotal / 10000L);
                            }
                        }
                        // Fifth slot; the pattern repeats unchanged.
                        if (block.sm5nid != null) {
                            blockReward = blockReward - share_miner_annies;
                            Account sm5acct = accountsServiceCopy.getOrAddAccount(block.sm5nid);
                            if (block.sm5_ba_nid != null && !block.sm5_ba_nid.equals(block.sm5nid)) {
                                if (nidOnThisAnnode(block.sm5nid)) {
                                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 5, accountsServiceCopy, sm5acct, block.sm5_ba_nid, share_miner_less_fee_annies);
                                    ANNE.addExtraRelon(rr, block.getHeight());
                                } else {
                                    InternalPayment.doBlockShareReward(height, 5, accountsServiceCopy, sm5acct, block.sm5_ba_nid, share_miner_less_fee_annies);
                                }
                                paySubmittingAnnode(block.sm5_ba_nid, broadcaster_annies_cut);
                            } else {
                                if (nidOnThisAnnode(block.sm5nid)) {
                                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 5, accountsServiceCopy, sm5acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                    ANNE.addExtraRelon(rr, block.getHeight());
                                } else {
                                    InternalPayment.doBlockShareReward(height, 5, accountsServiceCopy, sm5acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                }
                            }
                            // Sixth slot; after this comes the last slot, which closes the chain.
                            if (block.sm6nid != null) {
                                blockReward = blockReward - share_miner_annies;
                                Account sm6acct = accountsServiceCopy.getOrAddAccount(block.sm6nid);
                                if (block.sm6_ba_nid != null && !block.sm6_ba_nid.equals(block.sm6nid)) {
                                    if (nidOnThisAnnode(block.sm6nid)) {
                                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 6, accountsServiceCopy, sm6acct, block.sm6_ba_nid, share_miner_less_fee_annies);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockShareReward(height, 6, accountsServiceCopy, sm6acct, block.sm6_ba_nid, share_miner_less_fee_annies);
                                    }
                                    paySubmittingAnnode(block.sm6_ba_nid, broadcaster_annies_cut);
                                } else {
                                    if (nidOnThisAnnode(block.sm6nid)) {
                                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 6, accountsServiceCopy, sm6acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockShareReward(height, 6, accountsServiceCopy, sm6acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                    }
                                }

                                // With all seven slots set, the miners take 7 × 597 = 4179 basis
                                // points at a pie of 8540, which leaves 4361 basis points plus the
                                // fees for the generator.
                                if (block.sm7nid != null) {
                                    blockReward = blockReward - share_miner_annies;
                                    Account sm7acct = accountsServiceCopy.getOrAddAccount(block.sm7nid);
                                    if (block.sm7_ba_nid != null && !block.sm7_ba_nid.equals(block.sm7nid)) {
                                        if (nidOnThisAnnode(block.sm7nid)) {
                                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 7, accountsServiceCopy, sm7acct, block.sm7_ba_nid, share_miner_less_fee_annies);
                                            ANNE.addExtraRelon(rr, block.getHeight());
                                        } else {
                                            InternalPayment.doBlockShareReward(height, 7, accountsServiceCopy, sm7acct, block.sm7_ba_nid, share_miner_less_fee_annies);
                                        }
                                        paySubmittingAnnode(block.sm7_ba_nid, broadcaster_annies_cut);
                                    } else {
                                        if (nidOnThisAnnode(block.sm7nid)) {
                                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 7, accountsServiceCopy, sm7acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                            ANNE.addExtraRelon(rr, block.getHeight());
                                        } else {
                                            InternalPayment.doBlockShareReward(height, 7, accountsServiceCopy, sm7acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                        }
                                    }
                                    // The ADF is paid before the generator so its amount is
                                    // credited for every outcome; no share-miner share is left
                                    // over for it in this branch.
                                    payADF(ADF_ANNIES);
                                    if (nidOnThisAnnode(block.sm7nid)) {
                                        // Same relon pattern as the share payments, applied to the
                                        // generator's payment of fees plus the remaining reward.
                                        RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                                    }
                                    return;
                                } else {
                                    // Only slot 7 is empty. After the adf_sm_change fix its share
                                    // goes to the ADF instead of the generator; before the fix it
                                    // stays in blockReward.
                                    if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                                        long adf_change = 1 * share_miner_annies;
                                        blockReward = blockReward - adf_change;
                                        payADF(ADF_ANNIES + adf_change);
                                    }else{payADF(ADF_ANNIES);}
                                    if (nidOnThisAnnode(block.sm7nid)) {
                                        RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                                    }
                                    return;
                                }
                            } else {
                                // Slots 6 and 7 are empty, so two unpaid shares move to the ADF
                                // when the fix is active.
                                if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                                    long adf_change = 2 * share_miner_annies;
                                    blockReward = blockReward - adf_change;
                                    payADF(ADF_ANNIES + adf_change);
                                }else{payADF(ADF_ANNIES);}
                                if (nidOnThisAnnode(block.sm6nid)) {
                                    RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                    ANNE.addExtraRelon(rr, block.getHeight());
                                } else {
                                    InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                                }
                                return;
                            }
                        } else {
                            // Three empty slots (5 to 7), handled by the same rule with a
                            // multiplier of 3.
                            if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                                long adf_change = 3 * share_miner_annies;
                                blockReward = blockReward - adf_change;
                                payADF(ADF_ANNIES + adf_change);
                            }else{payADF(ADF_ANNIES);}
                            if (nidOnThisAnnode(block.sm5nid)) {
                                RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                ANNE.addExtraRelon(rr, block.getHeight());
                            } else {
                                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                            }
                            return;
                        }
                    } else {
                        // Four empty slots (4 to 7); with a cut of 597 that moves 2388 basis
                        // points to the ADF.
                        if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                            long adf_change = 4 * share_miner_annies;
                            blockReward = blockReward - adf_change;
                            payADF(ADF_ANNIES + adf_change);
                        }else{payADF(ADF_ANNIES);}
                        if (nidOnThisAnnode(block.sm4nid)) {
                            RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                            ANNE.addExtraRelon(rr, block.getHeight());
                        } else {
                            InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                        }
                        return;
                    }
                } else {
                    // Five empty slots (3 to 7) move to the ADF under the fix.
                    if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                        long adf_change = 5 * share_miner_annies;
                        blockReward = blockReward - adf_change;
                        payADF(ADF_ANNIES + adf_change);
                    }else{payADF(ADF_ANNIES);}
                    if (nidOnThisAnnode(block.sm3nid)) {
                        RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                        ANNE.addExtraRelon(rr, block.getHeight());
                    } else {
                        InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                    }
                    return;
                }
            } else {
                // Only sm1 is set, so six shares are redirected when the fix is active.
                if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                    long adf_change = 6 * share_miner_annies;
                    blockReward = blockReward - adf_change;
                    payADF(ADF_ANNIES + adf_change);
                }else{payADF(ADF_ANNIES);}
                if (nidOnThisAnnode(block.sm2nid)) {
                    RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                    ANNE.addExtraRelon(rr, block.getHeight());
                } else {
                    InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                }
                return;
            }
        } else {
            // No share miner at all. Under the fix all seven shares go to the ADF, so, for
            // example, at a pie of 8540 the generator keeps 8540 - 4179 = 4361 basis points plus
            // the fees.
            if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                long adf_change = 7 * share_miner_annies;
                blockReward = blockReward - adf_change;
                payADF(ADF_ANNIES + adf_change);
            }else{payADF(ADF_ANNIES);}
            // The generator is paid last, as in every other branch, after the ADF amount has been
            // fixed.
            if (nidOnThisAnnode(block.sm1nid)) {
                RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                ANNE.addExtraRelon(rr, block.getHeight());
            } else {
                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
            }
        }
    }


    // ********************************
    //     Anni Distribution
    // ********************************

    public void paySubmittingAnnode(Long annode_nid, Long annies) {
        // The same amount is added to the confirmed and unconfirmed balance and also to the forged
        // balance, so one payout of 500 annies raises all three figures by 500. Nothing is
        // credited if the lookup returns null.
        Account distAccount = accountsServiceCopy.getOrAddAccount(annode_nid);
        if (distAccount != null) {
            // This line only logs, but it calls annies.toString(), so when this branch is taken a
            // null annies throws before any credit is made.
            if (BPI.isLive() && NetworkParametersAnneBase.getInstance().showSMPrints()) logger.info("(SA cut) " + annode_nid + " annies " + annies.toString());
            accountsServiceCopy.addToBalanceAndUnconfirmedBalanceNQT(distAccount, annies);
            accountsServiceCopy.addToForgedBalanceNQT(distAccount, annies);
        }
    }

    // ********************************
    //     Other
    // ********************************

    /**
     * Determines whether the given transaction type and subtype is an ender.
     */
    public Boolean isEnder(Transaction T, byte type, byte sub_type) {
        // Subtype 0 of the child relon type is an ender only when its attachment's reln equals
        // Consts.NID_FREEZE; any other reln skips the rest of the else-if chain and returns false.
        // The cast assumes that a subtype-0 child relon always carries a ChildRelonAttachment.
        if (type == ChildRelonTx.ANNE_TYPE.getType() && sub_type == 0) {
            ChildRelonAttachment cr = (ChildRelonAttachment) T.getAttachment();
            if (cr.getReln() == Consts.NID_FREEZE.longValue()) return true;
        }
        else if (type == HanaiOutReqTx.ANNE_TYPE.getType() && sub_type == 16) return true;
        else if (type == HanaiCollabReqTx.ANNE_TYPE.getType() && sub_type == 6) return true;
        else if (type == AnnexNeuronTx.ANNE_TYPE.getType() && sub_type == 18) return true;
        else if (type == AnndleOfferAcceptTx.ANNE_TYPE.getType() && sub_type == 21) return true;
        else if (type == AnndleSellbackTx.ANNE_TYPE.getType() && sub_type == 16) return true;
        else if (type == AnndleRenewTx.ANNE_TYPE.getType() && sub_type == 17) return true;
        // Any other pair is not an ender, including payments and messages.
        return false;
    }

    /** Whether the transaction created a maker
     */
    public Boolean isMaker(Transaction TX) {
        Attachment attachment = TX.getAttachment();
        // The type is read from the attachment rather than from TX.getType(). For any self relon
        // attachment only the reln decides: a race reln makes it a maker whatever the subtype, so
        // subtypes 1, 3 and 14 do not count on their own here.
        if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
            SelfRelonAttachment selfRelon = (SelfRelonAttachment) attachment;
            if (!Consts2.isRace(selfRelon.getReln())) return false;
            else return true;
        }
        else {
            // Attachments that are not self relons fall back to the subtype rules of
            // isFromceptionTX.
            return isFromceptionTX(TX.getType().getType(), TX.getType().getSubtype(), TX);
        }
    }

    /**
     * Returns true for self relon subtypes 1, 3 and 14, for self relon subtype 0 when its reln is
     * a race, and for child relon subtypes 3 and 7. TX is dereferenced only in the subtype-0 case,
     * so it may be null for every other pair.
     */
    public Boolean isFromceptionTX(byte type, byte subtype, Transaction TX) {
        if (type == SelfRelonTx.ANNE_TYPE.getType()) {
            if (subtype == (byte) 3) return true;
            else if (subtype == (byte) 1) return true;
            else if (subtype == (byte) 14) return true;
            else if (subtype == (byte) 0) {
                Attachment attachment = TX.getAttachment();
                SelfRelonAttachment cr = (SelfRelonAttachment) attachment;
                if (Consts2.isRace(cr.getReln())) return true;
            }
        }
        else if (type == ChildRelonTx.ANNE_TYPE.getType()) {
            if (subtype == (byte) 3) return true; // make global location tx
            else if (subtype == (byte) 7) return true; // boosties tx type
        }
        // For example, a self relon with subtype 2 reaches this line and yields false.
        return false;
    }

    /**
     * These names are for display only; any type other than the four listed, including other
     * built-in types, comes back as unknown.
     */
    public String getTxTypeName(byte type) {
        if (type == TransactionType.TYPE_ANNE_SELF_RELON.getType()) return "self relon";
        if (type == TransactionType.TYPE_ANNE_CHILD_RELON.getType()) return "child relon";
        if (type == TransactionType.TYPE_PAYMENT.getType()) return "payment";
        if (type == TransactionType.TYPE_MESSAGING.getType()) return "messaging";
        return "unknown";
    }

    /**
     * The labels follow the subtype bytes registered in adjustTransactionTypes; unregistered bytes
     * such as self relon 7 or child relon 2 fall through to unknown.
     */
    public String getTxSubTypeName(byte type, byte subtype) {
        if (type == TransactionType.TYPE_ANNE_SELF_RELON.getType()) {
            if (subtype == (byte)0)  return "self relon generic";
            if (subtype == (byte)1)  return "global neuron request";
            if (subtype == (byte)2)  return "collab response";
            if (subtype == (byte)3)  return "keyless class request";
            if (subtype == (byte)4)  return "anjucator invite";
            if (subtype == (byte)5)  return "bounty claim";
            if (subtype == (byte)6)  return "vote call";
            if (subtype == (byte)9)  return "asdf trigger";
            if (subtype == (byte)13) return "make custodial neuron";
            if (subtype == (byte)14) return "announce neuron";
            if (subtype == (byte)16) return "anndle sellback";
            if (subtype == (byte)17) return "anndle renew";
            if (subtype == (byte)18) return "annex neuron";
            if (subtype == (byte)19) return "anndle buyside offer";
            if (subtype == (byte)20) return "anndle offer revoke";
            if (subtype == (byte)21) return "anndle offer accept";
            if (subtype == (byte)22) return "anndle offer reject";
        } else if (type == TransactionType.TYPE_ANNE_CHILD_RELON.getType()) {
            if (subtype == (byte)0)  return "child relon generic";
            if (subtype == (byte)1)  return "collab request";
            if (subtype == (byte)3)  return "make global location";
            if (subtype == (byte)4)  return "delegated tx";
            if (subtype == (byte)6)  return "hanai/collab request";
            if (subtype == (byte)7)  return "boosties";
            if (subtype == (byte)18) return "asdf make yes/no risk";
            if (subtype == (byte)19) return "asdf take yes/no risk";
            if (subtype == (byte)8)  return "pdn response";
            if (subtype == (byte)9)  return "pdn reveal";
            if (subtype == (byte)10) return "anjucator invite";
            if (subtype == (byte)11) return "add admin";
            if (subtype == (byte)12) return "asdf trigger";
            if (subtype == (byte)13)  return "anndle edit";
            if (subtype == (byte)14)  return "subanndle";
            if (subtype == (byte)16)  return "hanai request";
            if (subtype == (byte)17) return "merge request";
        } else if (type == TransactionType.TYPE_PAYMENT.getType()) {
            if (subtype == (byte)0) return "ordinary payment";
            // A payment subtype other than 0 returns here; a messaging subtype other than 0
            // reaches the final return instead, with the same result.
            return "unknown";
        } else if (type == TransactionType.TYPE_MESSAGING.getType()) {
            if (subtype == (byte)0) return "arbitrary message";
        }
        return "unknown";
    }

    @Override
    public void adjustTransactionTypes(Map<TransactionType.Type, Map<Byte, TransactionType>> map) {
        // The base registrations are built first so that the two puts below can replace whatever
        // entries the base gave these two type keys.
        super.adjustTransactionTypes(map);
        Map<Byte, TransactionType> selfRelonTxSubtypes = new HashMap<>();
        // self relon
        selfRelonTxSubtypes.put((byte) 0, anne.tx.tx.selfrelons.SelfRelonTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 1, MakeGlobalTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 2, CollabReqRespTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 3, MakeKeylessNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 4, AnjInviteRespTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 5, BountyClaimTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 6, AnorgVoteCallTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 9, ASDFSelfTriggerTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 13, MakeCustodialNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 14, AnnounceCustodialNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 16, AnndleSellbackTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 17, AnndleRenewTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 18, AnnexNeuronTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 19, AnndleBuysideOfferTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 20, AnndleOfferRevokeTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 21, AnndleOfferAcceptTx.INSTANCE);
        selfRelonTxSubtypes.put((byte) 22, AnndleOfferRejectTx.INSTANCE);
        // map.put replaces the whole subtype table for this key rather than merging into it.
        map.put(SelfRelonTx.ANNE_TYPE, selfRelonTxSubtypes);
        // self relon end

        Map<Byte, TransactionType> childRelonTxSubtypes = new HashMap<>();
        // child relon
        childRelonTxSubtypes.put((byte) 0, ChildRelonTx.INSTANCE);
        // Child relon subtypes 2, 5 and 15 are not registered. Subtypes 18 and 19 are put after
        // 17, but put order has no effect in a HashMap.
        childRelonTxSubtypes.put((byte) 1, CollabReqTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 3, MakeGlobalLocationTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 4, DelegatedTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 6, HanaiCollabReqTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 7, AddBoostiesTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 8, PDNResponseTX.INSTANCE);
        childRelonTxSubtypes.put((byte) 9, RevealPDNTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 10, AnjucatorInviteTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 11, AddAdminTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 12, ASDFChildTriggerTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 13, AnndleEditTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 14, MakeSubAnndleTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 16, HanaiOutReqTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 17, MergeRequestTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 18, ASDFMakeYesNoRiskTx.INSTANCE);
        childRelonTxSubtypes.put((byte) 19, ASDFTakeYesNoRiskTx.INSTANCE);
        // Registered under the ChildRelonTx key, whose type byte isEnder and isFromceptionTX
        // compare against as the child relon type.
        map.put(ChildRelonTx.ANNE_TYPE, childRelonTxSubtypes);
        // end child relon
    }


  /**
   * Mutates the map the servlet dispatches from in place and returns nothing. The gen argument is
   * passed to the superclass and, in this method, used only by the debug_auditNonce handler.
   */
  @Override
  public void adjustAPIs(
      Map<String, APIServlet.HttpRequestHandler> apiRequestHandlers,
      Generator gen,
      APIServlet apiServlet) {
    // Must run first. The base entries are put before the ones below, so for any route name used
    // both there and here, the handler from this method is the one left in the map, because
    // Map.put replaces the existing value for a key.
    super.adjustAPIs(apiRequestHandlers, gen, apiServlet);
    // Fetched once from the static ANNE accessor and consulted only for the three property-gated
    // routes near the end. The flags are read during registration, so changing a property later
    // neither adds nor removes those routes.
    PropertyService ps = ANNE.getPropertyService();
    // Every route follows this pattern: addRoute decides whether the name is enabled, and the
    // handler is constructed only when it returns true, so a disabled route never instantiates its
    // handler. The name is written twice as a literal, once for addRoute and once as the map key,
    // so the two must be kept identical by hand when adding or renaming a route.
    if (apiServlet.addRoute("addBoosties")) {
      // Each broadcaster handler in this block gets the same inherited parameterService and
      // apiTransactionManager references, so all of them work through the same two shared service
      // objects. Each route still gets its own handler instance.
      apiRequestHandlers.put("addBoosties", new AddBoosties(parameterService, apiTransactionManager));
    }
    // The anndle offer, renew and sellback routes are independent entries; addRoute enabling one
    // of them says nothing about the others, and each is checked separately.
    if (apiServlet.addRoute("anndleBuysideOffer")) {
      apiRequestHandlers.put("anndleBuysideOffer", new AnndleBuysideOffer(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleOfferRevoke")) {
      apiRequestHandlers.put("anndleOfferRevoke", new AnndleOfferRevoke(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleOfferReject")) {
      apiRequestHandlers.put("anndleOfferReject", new AnndleOfferReject(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleOfferAccept")) {
      apiRequestHandlers.put("anndleOfferAccept", new AnndleOfferAccept(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleRenew")) {
      apiRequestHandlers.put("anndleRenew", new AnndleRenew(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleSellback")) {
      apiRequestHandlers.put("anndleSellback", new AnndleSellback(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("annexNeuron")) {
      apiRequestHandlers.put("annexNeuron", new AnnexNeuron(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("announceCustodialNeuron")) {
      apiRequestHandlers.put("announceCustodialNeuron", new AnnounceCustodialNeuron(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anorgVoteCall")) {
      apiRequestHandlers.put("anorgVoteCall", new AnorgVoteCall(parameterService, apiTransactionManager));
    }
    // These two names start with upper-case letters, unlike most routes here. String keys compare
    // with equals, which is case-sensitive, so the key has to match this exact casing for a
    // request to reach the handler.
    if (apiServlet.addRoute("ASDFMakeYesNoRisk")) {
      apiRequestHandlers.put("ASDFMakeYesNoRisk", new ASDFMakeYesNoRisk(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("ASDFTakeYesNoRisk")) {
      apiRequestHandlers.put("ASDFTakeYesNoRisk", new ASDFTakeYesNoRisk(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeAnndleEdit")) {
      apiRequestHandlers.put("makeAnndleEdit", new MakeAnndleEdit(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeAnjInviteResp")) {
      apiRequestHandlers.put("makeAnjInviteResp", new MakeAnjInviteResp(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeBountyClaim")) {
      apiRequestHandlers.put("makeBountyClaim", new MakeBountyClaim(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeCollabReq")) {
      apiRequestHandlers.put("makeCollabReq", new MakeCollabReq(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeGlobal")) {
      apiRequestHandlers.put("makeGlobal", new MakeGlobal(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeGlobalLocation")) {
      apiRequestHandlers.put("makeGlobalLocation", new MakeGlobalLocation(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeKeylessNeuron")) {
      apiRequestHandlers.put("makeKeylessNeuron", new MakeKeylessNeuron(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makePDN")) {
      apiRequestHandlers.put("makePDN", new MakePDN(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeSubAnndle")) {
      apiRequestHandlers.put("makeSubAnndle", new MakeSubAnndle(parameterService, apiTransactionManager));
    }
    // The two generic senders come from the ChildRelons and SelfRelons broadcaster packages. They
    // are registered exactly like the specific makers above them, with the same two constructor
    // arguments.
    if (apiServlet.addRoute("sendChildRelon")) {
      apiRequestHandlers.put("sendChildRelon", new SendChildRelon(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("sendSelfRelon")) {
      apiRequestHandlers.put("sendSelfRelon", new SendSelfRelon(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("viewPDN")) {
      apiRequestHandlers.put("viewPDN", new ViewPDN(parameterService, apiTransactionManager));
    }
    // The handshake and finish handlers take nodeAdmin instead of apiTransactionManager. Because
    // both receive the single field instance, anything one of them stores in nodeAdmin is visible
    // to the other on later requests.
    if (apiServlet.addRoute("ANNODEAuthHandshake")) {
      apiRequestHandlers.put("ANNODEAuthHandshake", new AAUTHHANDSHAKE(parameterService, nodeAdmin));
    }
    if (apiServlet.addRoute("ANNODEAuthFinish")) {
      apiRequestHandlers.put("ANNODEAuthFinish", new AAUTHFINISH(parameterService, nodeAdmin));
    }
    // From here on, most handlers use a no-argument constructor. They receive nothing from this
    // class, so any service they rely on has to be reached some other way than through constructor
    // arguments.
    if (apiServlet.addRoute("annodeDetails")) {
      apiRequestHandlers.put("annodeDetails", new AnnodeDetails());
    }
    if (apiServlet.addRoute("showcaseMetrics")) {
      apiRequestHandlers.put("showcaseMetrics", new ShowcaseMetrics());
    }
    // calculateAnnexPrice is registered like the metrics handlers around it: no constructor
    // arguments and no property gate, only the addRoute check.
    if (apiServlet.addRoute("calculateAnnexPrice")) {
      apiRequestHandlers.put("calculateAnnexPrice", new CalculateAnnexPrice());
    }
    // The debug_ routes are registered the same way as ordinary ones. Nothing in this method
    // restricts them beyond the boolean addRoute returns for each name.
    if (apiServlet.addRoute("debug_scatBalance")) {
      apiRequestHandlers.put("debug_scatBalance", new Debug_scatBalance());
    }
    if (apiServlet.addRoute("debug_antor")) {
      apiRequestHandlers.put("debug_antor", new Debug_antor());
    }
    if (apiServlet.addRoute("debug_getRAMvars")) {
      apiRequestHandlers.put("debug_getRAMvars", new Debug_getRAMvars());
    }
    if (apiServlet.addRoute("debug_peeringinfo")) {
      apiRequestHandlers.put("debug_peeringinfo", new Debug_peeringinfo());
    }
    // This route departs from the pattern. The handler is held in a local variable first, and the
    // method writes to standard output in two cases: when addRoute declines the route, and when
    // the map returns null for the key right after the put.
    if (apiServlet.addRoute("debug_Xpeeringinfo_public")) {
      Debug_Xpeeringinfo_public test = new Debug_Xpeeringinfo_public();
      apiRequestHandlers.put("debug_Xpeeringinfo_public", test);
      if (apiRequestHandlers.get("debug_Xpeeringinfo_public") == null) {
        System.out.println("WHAT IS GOING ON??????");
      }
    } else {
      // Printed on every adjustAPIs call in which addRoute returns false for
      // debug_Xpeeringinfo_public. No other declined route produces output.
      System.out.println("WHERE IS THIS???");
    }
    if (apiServlet.addRoute("debug_remakeAntor")) {
      apiRequestHandlers.put("debug_remakeAntor", new Debug_remakeAntor());
    }
    if (apiServlet.addRoute("debug_ShareMiners")) {
      apiRequestHandlers.put("debug_ShareMiners", new Debug_ShareMiners());
    }
    if (apiServlet.addRoute("debug_signedToUnsigned")) {
      apiRequestHandlers.put("debug_signedToUnsigned", new Debug_signedToUnsigned());
    }
    if (apiServlet.addRoute("debug_unsignedToSigned")) {
      apiRequestHandlers.put("debug_unsignedToSigned", new Debug_unsignedToSigned());
    }
    if (apiServlet.addRoute("debug_checkNID")) {
      apiRequestHandlers.put("debug_checkNID", new Debug_checkNID());
    }
    if (apiServlet.addRoute("debug_clocktime")) {
      apiRequestHandlers.put("debug_clocktime", new Debug_clocktime());
    }
    // Receives the blockchain and the unconfirmed-transaction store from ANNE at registration
    // time. ANNE's blockchain and stores therefore have to be available before adjustAPIs is
    // called, and the handler keeps those references from then on.
    if (apiServlet.addRoute("debug_checkTXID")) {
      apiRequestHandlers.put(
          "debug_checkTXID",
          new Debug_checkTXID(ANNE.getBlockchain(), ANNE.getStores().getUnconfirmedTransactionStore()));
    }
    if (apiServlet.addRoute("debug_investigateMerge")) {
      apiRequestHandlers.put("debug_investigateMerge", new Debug_investigateMerge());
    }
    if (apiServlet.addRoute("debug_newNeuron")) {
      apiRequestHandlers.put("debug_newNeuron", new Debug_newNeuron());
    }
    if (apiServlet.addRoute("debug_freeze")) {
      apiRequestHandlers.put("debug_freeze", new Debug_freeze());
    }
    // The only handler in this method built with gen, the Generator passed in by the caller, so it
    // holds the same generator the superclass was given.
    if (apiServlet.addRoute("debug_auditNonce")) {
      apiRequestHandlers.put("debug_auditNonce", new Debug_auditNonce(gen));
    }
    if (apiServlet.addRoute("debug_WBG_hunt")) {
      apiRequestHandlers.put("debug_WBG_hunt", new Debug_WBG_hunt());
    }
    if (apiServlet.addRoute("debug_WBG_hunt_revalidate_txid")) {
      apiRequestHandlers.put("debug_WBG_hunt_revalidate_txid", new Debug_WBG_hunt_revalidate_txid());
    }
    // Plain route and handler pairs follow. Each writes its own distinct key, so their relative
    // order has no effect on the resulting map.
    if (apiServlet.addRoute("deleteLnot")) {
      apiRequestHandlers.put("deleteLnot", new DeleteLnot());
    }
    if (apiServlet.addRoute("healMetaData")) {
      apiRequestHandlers.put("healMetaData", new HealMetaData());
    }
    if (apiServlet.addRoute("getAChatSessions")) {
      apiRequestHandlers.put("getAChatSessions", new GetAChatSessions());
    }
    // getAllOuts is a separate route and class from lookupNidsGetAllOuts further down, even though
    // the names overlap.
    if (apiServlet.addRoute("getAllOuts")) {
      apiRequestHandlers.put("getAllOuts", new GetAllOuts());
    }
    if (apiServlet.addRoute("getAllPreloads")) {
      apiRequestHandlers.put("getAllPreloads", new GetAllPreloads());
    }
    if (apiServlet.addRoute("getAllFromNeuronRelonsGeneric")) {
      apiRequestHandlers.put("getAllFromNeuronRelonsGeneric", new GetAllFromNeuronRelonsGeneric());
    }
    if (apiServlet.addRoute("getAllInsToTheseNids")) {
      apiRequestHandlers.put("getAllInsToTheseNids", new GetAllInsToTheseNids());
    }
    if (apiServlet.addRoute("getAllToNeuronRelonsGeneric")) {
      apiRequestHandlers.put("getAllToNeuronRelonsGeneric", new GetAllToNeuronRelonsGeneric());
    }
    // getAllToNeuronRelonsGeneric2 is its own key and handler class next to
    // getAllToNeuronRelonsGeneric; registering one has no effect on the other.
    if (apiServlet.addRoute("getAllToNeuronRelonsGeneric2")) {
      apiRequestHandlers.put("getAllToNeuronRelonsGeneric2", new GetAllToNeuronRelonsGeneric2());
    }
    if (apiServlet.addRoute("getAndCacheFile")) {
      apiRequestHandlers.put("getAndCacheFile", new GetAndCacheFile());
    }
    if (apiServlet.addRoute("getAndCacheFileFromElement")) {
      apiRequestHandlers.put("getAndCacheFileFromElement", new GetAndCacheFileFromElement());
    }
    if (apiServlet.addRoute("getFileNeurons")) {
      apiRequestHandlers.put("getFileNeurons", new GetFileNeurons());
    }
    if (apiServlet.addRoute("getNuminerRace")) {
      apiRequestHandlers.put("getNuminerRace", new GetNuminerRace());
    }
    if (apiServlet.addRoute("getNuminerRaces")) {
      apiRequestHandlers.put("getNuminerRaces", new GetNuminerRaces());
    }
    if (apiServlet.addRoute("getMyNuminerRaces")) {
      apiRequestHandlers.put("getMyNuminerRaces", new GetMyNuminerRaces());
    }
    if (apiServlet.addRoute("getNuminerAlltime")) {
      apiRequestHandlers.put("getNuminerAlltime", new GetNuminerAlltime());
    }
    if (apiServlet.addRoute("getLatestMsgs")) {
      apiRequestHandlers.put("getLatestMsgs", new GetLatestMsgs());
    }
    if (apiServlet.addRoute("getRAG")) {
      apiRequestHandlers.put("getRAG", new GetRAG());
    }
    if (apiServlet.addRoute("getRelon")) {
      apiRequestHandlers.put("getRelon", new GetRelon());
    }
    // Differs only by letter case from the getRelonsWithSysRefTXID route registered further down.
    // They are separate keys mapped to separate handler classes.
    if (apiServlet.addRoute("getRelonsWithSysRefTxid")) {
      apiRequestHandlers.put("getRelonsWithSysRefTxid", new GetRelonsWithSysRefTxid());
    }
    if (apiServlet.addRoute("chaseInsGWV")) {
      apiRequestHandlers.put("chaseInsGWV", new ChaseInsGWV());
    }
    if (apiServlet.addRoute("chaseInsWithRelnGWV")) {
      apiRequestHandlers.put("chaseInsWithRelnGWV", new ChaseInsWithRelnGWV());
    }
    if (apiServlet.addRoute("getANNEID_historic")) {
      apiRequestHandlers.put("getANNEID_historic", new GetANNEID_historic());
    }
    if (apiServlet.addRoute("getAllMyStuff")) {
      apiRequestHandlers.put("getAllMyStuff", new GetAllMyStuff());
    }
    if (apiServlet.addRoute("getAllMyStuff_SPandOB")) {
      // The handler class name begins with a lower-case letter, but it is still a class,
      // constructed with no arguments like its neighbours.
      apiRequestHandlers.put("getAllMyStuff_SPandOB", new getAllMyStuff_SPandOB());
    }
    if (apiServlet.addRoute("getAllNeuronsFor")) {
      apiRequestHandlers.put("getAllNeuronsFor", new GetAllNeuronsFor());
    }
    if (apiServlet.addRoute("getAllPaymentsIn")) {
      apiRequestHandlers.put("getAllPaymentsIn", new GetAllPaymentsIn());
    }
    if (apiServlet.addRoute("getAllPayments")) {
      apiRequestHandlers.put("getAllPayments", new GetAllPayments());
    }
    if (apiServlet.addRoute("getAnndlePricing")) {
      apiRequestHandlers.put("getAnndlePricing", new GetAnndlePricing());
    }
    if (apiServlet.addRoute("getANNEID")) {
      apiRequestHandlers.put("getANNEID", new GetANNEID());
    }
    if (apiServlet.addRoute("getANNEID_ranks")) {
      apiRequestHandlers.put("getANNEID_ranks", new GetANNEID_ranks());
    }
    if (apiServlet.addRoute("getANNEID_stat")) {
      apiRequestHandlers.put("getANNEID_stat", new GetANNEID_stat());
    }
    if (apiServlet.addRoute("getANNEXWhales")) {
      apiRequestHandlers.put("getANNEXWhales", new GetANNEXWhales());
    }
    if (apiServlet.addRoute("getANNEXWhalesNaplex")) {
      apiRequestHandlers.put("getANNEXWhalesNaplex", new GetANNEXWhalesNaplex());
    }
    if (apiServlet.addRoute("getANNE_epochDate")) {
      apiRequestHandlers.put("getANNE_epochDate", new GetANNE_epochDate());
    }
    if (apiServlet.addRoute("getAplex")) {
      apiRequestHandlers.put("getAplex", new GetAplex());
    }
    if (apiServlet.addRoute("getAplexDebug")) {
      apiRequestHandlers.put("getAplexDebug", new GetAplexDebug());
    }
    if (apiServlet.addRoute("getAwarvuMetaSummary")) {
      apiRequestHandlers.put("getAwarvuMetaSummary", new GetAwarvuMetaSummary());
    }
    if (apiServlet.addRoute("getAwarvuSummaryFor")) {
      apiRequestHandlers.put("getAwarvuSummaryFor", new GetAwarvuSummaryFor());
    }
    // The two block lookup handlers are given ANNE.getBlockchain() when the route is registered,
    // so each holds that blockchain reference for every later request.
    if (apiServlet.addRoute("getBlockByHeightOrID")) {
      apiRequestHandlers.put("getBlockByHeightOrID", new GetBlockByHeightOrID(ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("getBlockIdsByHeights")) {
      apiRequestHandlers.put("getBlockIdsByHeights", new GetBlockIdsByHeights(ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("getByAltBeTextAndBe")) {
      apiRequestHandlers.put("getByAltBeTextAndBe", new GetByAltBeTextAndBe());
    }
    if (apiServlet.addRoute("getByClassAndRelon")) {
      apiRequestHandlers.put("getByClassAndRelon", new GetByClassAndRelon());
    }
    if (apiServlet.addRoute("getCollabRelon")) {
      apiRequestHandlers.put("getCollabRelon", new GetCollabRelon());
    }
    if (apiServlet.addRoute("getCollabRelons")) {
      apiRequestHandlers.put("getCollabRelons", new GetCollabRelons());
    }
    if (apiServlet.addRoute("getCompany")) {
      apiRequestHandlers.put("getCompany", new GetCompany());
    }
    if (apiServlet.addRoute("getDirectFundsOf")) {
      apiRequestHandlers.put("getDirectFundsOf", new GetDirectFundsOf());
    }
    if (apiServlet.addRoute("getGlobal")) {
      apiRequestHandlers.put("getGlobal", new GetGlobal());
    }
    // Also built with the blockchain reference, so like the block lookups above it, this
    // registration needs ANNE's blockchain to exist when adjustAPIs runs.
    if (apiServlet.addRoute("getLastBlocks")) {
      apiRequestHandlers.put("getLastBlocks", new GetLastBlocks(ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("getLnots")) {
      apiRequestHandlers.put("getLnots", new GetLnots());
    }
    if (apiServlet.addRoute("getLocation")) {
      apiRequestHandlers.put("getLocation", new GetLocation());
    }
    if (apiServlet.addRoute("getLocationParts")) {
      apiRequestHandlers.put("getLocationParts", new GetLocationParts());
    }
    if (apiServlet.addRoute("getMergeReconByTXID")) {
      apiRequestHandlers.put("getMergeReconByTXID", new GetMergeReconByTXID());
    }
    if (apiServlet.addRoute("getMergeReconByNids")) {
      apiRequestHandlers.put("getMergeReconByNids", new GetMergeReconByNids());
    }
    if (apiServlet.addRoute("getMsgsForSesh")) {
      apiRequestHandlers.put("getMsgsForSesh", new GetMsgsForSesh());
    }
    if (apiServlet.addRoute("getMySponsoredNaplex")) {
      apiRequestHandlers.put("getMySponsoredNaplex", new GetMySponsoredNaplex());
    }
    if (apiServlet.addRoute("getNamedLocation")) {
      apiRequestHandlers.put("getNamedLocation", new GetNamedLocation());
    }
    if (apiServlet.addRoute("getNaplexByClass")) {
      apiRequestHandlers.put("getNaplexByClass", new GetNaplexByClass());
    }
    if (apiServlet.addRoute("getNeuron")) {
      apiRequestHandlers.put("getNeuron", new GetNeuron());
    }
    if (apiServlet.addRoute("getNidsByAnums")) {
      apiRequestHandlers.put("getNidsByAnums", new GetNidsByAnums());
    }
    if (apiServlet.addRoute("getAllNumesForNid")) {
      apiRequestHandlers.put("getAllNumesForNid", new GetAllNumesForNid());
    }
    if (apiServlet.addRoute("getAllNumestonesForNid")) {
      apiRequestHandlers.put("getAllNumestonesForNid", new GetAllNumestonesForNid());
    }
    if (apiServlet.addRoute("getAnneidXLeaders")) {
      apiRequestHandlers.put("getAnneidXLeaders", new GetAnneidXLeaders());
    }
    if (apiServlet.addRoute("getNume")) {
      apiRequestHandlers.put("getNume", new GetNume());
    }
    if (apiServlet.addRoute("getNumes")) {
      apiRequestHandlers.put("getNumes", new GetNumes());
    }
    if (apiServlet.addRoute("getNumesForSale")) {
      apiRequestHandlers.put("getNumesForSale", new GetNumesForSale());
    }
    if (apiServlet.addRoute("getNumestonesForSale")) {
      apiRequestHandlers.put("getNumestonesForSale", new GetNumestonesForSale());
    }
    if (apiServlet.addRoute("getNumesByPat")) {
      apiRequestHandlers.put("getNumesByPat", new GetNumesByPat());
    }
    if (apiServlet.addRoute("getNuminerSummary")) {
      apiRequestHandlers.put("getNuminerSummary", new GetNuminerSummary());
    }
    if (apiServlet.addRoute("getNuminerRoundSummary")) {
      apiRequestHandlers.put("getNuminerRoundSummary", new GetNuminerRoundSummary());
    }
    if (apiServlet.addRoute("getNuminerXLeaders")) {
      apiRequestHandlers.put("getNuminerXLeaders", new GetNuminerXLeaders());
    }
    if (apiServlet.addRoute("getNuminerUserRanks")) {
      apiRequestHandlers.put("getNuminerUserRanks", new GetNuminerUserRanks());
    }
    if (apiServlet.addRoute("getPendings")) {
      apiRequestHandlers.put("getPendings", new GetPendings());
    }
    if (apiServlet.addRoute("getPerson")) {
      apiRequestHandlers.put("getPerson", new GetPerson());
    }
    if (apiServlet.addRoute("getPersonWithBday")) {
      apiRequestHandlers.put("getPersonWithBday", new GetPersonWithBday());
    }
    if (apiServlet.addRoute("getRedlist")) {
      apiRequestHandlers.put("getRedlist", new GetRedlist());
    }
    if (apiServlet.addRoute("getRichList")) {
      apiRequestHandlers.put("getRichList", new GetRichList());
    }
    if (apiServlet.addRoute("getRelonsWithTo")) {
      apiRequestHandlers.put("getRelonsWithTo", new GetRelonsWithTo());
    }
    if (apiServlet.addRoute("getRelonsWithSysRefTXID")) {
      apiRequestHandlers.put("getRelonsWithSysRefTXID", new GetRelonsWithSysRefTXID());
    }
    if (apiServlet.addRoute("getSpecificAwarenesses")) {
      apiRequestHandlers.put("getSpecificAwarenesses", new GetSpecificAwarenesses());
    }
    if (apiServlet.addRoute("getSubAnndle")) {
      apiRequestHandlers.put("getSubAnndle", new GetSubAnndle());
    }
    if (apiServlet.addRoute("getTopXAnnexByLevel")) {
      apiRequestHandlers.put("getTopXAnnexByLevel", new GetTopXAnnexByLevel());
    }
    if (apiServlet.addRoute("getRecentNewNeurons")) {
      apiRequestHandlers.put("getRecentNewNeurons", new GetRecentNewNeurons());
    }
    // Built with the transaction processor obtained when this method runs; it is the only handler
    // here that receives that object.
    if (apiServlet.addRoute("getTXIDSThatDontExistInMEMPOOOL")) {
      apiRequestHandlers.put(
          "getTXIDSThatDontExistInMEMPOOOL",
          new GetTXIDSThatDontExistInMEMPOOOL(ANNE.getTransactionProcessor()));
    }
    if (apiServlet.addRoute("getVoteData")) {
      apiRequestHandlers.put("getVoteData", new GetVoteData());
    }
    if (apiServlet.addRoute("hypergraphSearchWithRelons")) {
      apiRequestHandlers.put("hypergraphSearchWithRelons", new HypergraphSearchWithRelons());
    }
    if (apiServlet.addRoute("javscriptErrorReporting")) {
      apiRequestHandlers.put("javscriptErrorReporting", new JavscriptErrorReporting());
    }
    if (apiServlet.addRoute("lookupNid")) {
      apiRequestHandlers.put("lookupNid", new LookupNid());
    }
    if (apiServlet.addRoute("lookupNids")) {
      apiRequestHandlers.put("lookupNids", new LookupNids());
    }
    if (apiServlet.addRoute("lookupNidsGetAllOuts")) {
      apiRequestHandlers.put("lookupNidsGetAllOuts", new LookupNidsGetAllOuts());
    }
    if (apiServlet.addRoute("lookupNidsNonAwareness")) {
      apiRequestHandlers.put("lookupNidsNonAwareness", new LookupNidsNonAwareness());
    }
    if (apiServlet.addRoute("lookupTxids")) {
      apiRequestHandlers.put("lookupTxids", new LookupTxids());
    }
    if (apiServlet.addRoute("lookupPaymentTxid")) {
      apiRequestHandlers.put("lookupPaymentTxid", new LookupPaymentTxids());
    }
    if (apiServlet.addRoute("nukePeer")) {
      apiRequestHandlers.put("nukePeer", new NukePeer());
    }
    if (apiServlet.addRoute("participantChase")) {
      apiRequestHandlers.put("participantChase", new ParticipantChase());
    }
    if (apiServlet.addRoute("queryByRelonJSON")) {
      apiRequestHandlers.put("queryByRelonJSON", new QueryByRelonJSON());
    }
    if (apiServlet.addRoute("queryForAndy")) {
      apiRequestHandlers.put("queryForAndy", new QueryForAndy());
    }
    if (apiServlet.addRoute("queryForAwareness")) {
      apiRequestHandlers.put("queryForAwareness", new QueryForAwareness());
    }
    if (apiServlet.addRoute("queryForCircuitOutsAndIns")) {
      apiRequestHandlers.put("queryForCircuitOutsAndIns", new QueryForCircuitOutsAndIns());
    }
    if (apiServlet.addRoute("queryForDelete")) {
      apiRequestHandlers.put("queryForDelete", new QueryForDelete());
    }
    if (apiServlet.addRoute("queryForIdentity")) {
      apiRequestHandlers.put("queryForIdentity", new QueryForIdentity());
    }
    if (apiServlet.addRoute("queryForInstChildren")) {
      apiRequestHandlers.put("queryForInstChildren", new QueryForInstChildren());
    }
    if (apiServlet.addRoute("queryForIns")) {
      apiRequestHandlers.put("queryForIns", new QueryForIns());
    }
    if (apiServlet.addRoute("queryForInsWithTo")) {
      apiRequestHandlers.put("queryForInsWithTo", new QueryForInsWithTo());
    }
    if (apiServlet.addRoute("queryForLatestXANNEX")) {
      apiRequestHandlers.put("queryForLatestXANNEX", new QueryForLatestXANNEX());
    }
    if (apiServlet.addRoute("queryForLatestXANNEXNaplex")) {
      apiRequestHandlers.put("queryForLatestXANNEXNaplex", new QueryForLatestXANNEXNaplex());
    }
    if (apiServlet.addRoute("queryForLocationParts")) {
      apiRequestHandlers.put("queryForLocationParts", new QueryForLocationParts());
    }
    // Each member of the queryForOuts family (plain, _BEM, AndIns, AndInsFroms, AndIns_BEM,
    // Froms_not, Froms, _not) is a separate route that must pass addRoute on its own.
    if (apiServlet.addRoute("queryForOuts")) {
      apiRequestHandlers.put("queryForOuts", new QueryForOuts());
    }
    if (apiServlet.addRoute("queryForOuts_BEM")) {
      apiRequestHandlers.put("queryForOuts_BEM", new QueryForOuts_BEM());
    }
    if (apiServlet.addRoute("queryForOutsAndIns")) {
      apiRequestHandlers.put("queryForOutsAndIns", new QueryForOutsAndIns());
    }
    if (apiServlet.addRoute("queryForOutsAndInsFroms")) {
      apiRequestHandlers.put("queryForOutsAndInsFroms", new QueryForOutsAndInsFroms());
    }
    if (apiServlet.addRoute("queryForOutsAndIns_BEM")) {
      apiRequestHandlers.put("queryForOutsAndIns_BEM", new QueryForOutsAndIns_BEM());
    }
    if (apiServlet.addRoute("queryForOutsFroms_not")) {
      apiRequestHandlers.put("queryForOutsFroms_not", new QueryForOutsFroms_not());
    }
    if (apiServlet.addRoute("queryForOutsFroms")) {
      apiRequestHandlers.put("queryForOutsFroms", new QueryForOutsFroms());
    }
    if (apiServlet.addRoute("queryForOuts_not")) {
      apiRequestHandlers.put("queryForOuts_not", new QueryForOuts_not());
    }
    if (apiServlet.addRoute("queryForRecents")) {
      apiRequestHandlers.put("queryForRecents", new QueryForRecents());
    }
    if (apiServlet.addRoute("queryForRecentsNaplex")) {
      apiRequestHandlers.put("queryForRecentsNaplex", new QueryForRecentsNaplex());
    }
    if (apiServlet.addRoute("queryForNakedText")) {
      apiRequestHandlers.put("queryForNakedText", new QueryForNakedText());
    }
    if (apiServlet.addRoute("queryForNakedTextNaplex")) {
      apiRequestHandlers.put("queryForNakedTextNaplex", new QueryForNakedTextNaplex());
    }
    if (apiServlet.addRoute("queryForText")) {
      apiRequestHandlers.put("queryForText", new QueryForText());
    }
    if (apiServlet.addRoute("queryForTextAndBe")) {
      apiRequestHandlers.put("queryForTextAndBe", new QueryForTextAndBe());
    }
    if (apiServlet.addRoute("queryForText_BEM")) {
      apiRequestHandlers.put("queryForText_BEM", new QueryForText_BEM());
    }
    if (apiServlet.addRoute("queryForUser")) {
      apiRequestHandlers.put("queryForUser", new QueryForUser());
    }
    if (apiServlet.addRoute("queryForAltID")) {
      apiRequestHandlers.put("queryForAltID", new QueryForAltID());
    }
    if (apiServlet.addRoute("queryForAltIDs")) {
      apiRequestHandlers.put("queryForAltIDs", new QueryForAltIDs());
    }
    if (apiServlet.addRoute("queryForTextWithContext")) {
      apiRequestHandlers.put("queryForTextWithContext", new QueryForTextWithContext());
    }
    if (apiServlet.addRoute("queryTosFromRelns")) {
      apiRequestHandlers.put("queryTosFromRelns", new QueryTosFromRelns());
    }
    // The release and ADF price routes have no property gate; addRoute alone decides whether they
    // are offered.
    if (apiServlet.addRoute("latestReleases")) {
      apiRequestHandlers.put("latestReleases", new LatestReleases());
    }
    if (apiServlet.addRoute("latestADFPrice")) {
      apiRequestHandlers.put("latestADFPrice", new LatestADFPrice());
    }
    if (apiServlet.addRoute("ADFPriceMetrix")) {
      apiRequestHandlers.put("ADFPriceMetrix", new ADFPriceMetrix());
    }
    if (apiServlet.addRoute("sendMsgForSesh")) {
      apiRequestHandlers.put("sendMsgForSesh", new SendMsgForSesh());
    }
    if (apiServlet.addRoute("serveFile")) {
      apiRequestHandlers.put("serveFile", new ServeFile());
    }
    if (apiServlet.addRoute("hasFileByNid")) {
      apiRequestHandlers.put("hasFileByNid", new HasFileByNid());
    }
    if (apiServlet.addRoute("getAllTransactionsInvolving")) {
      apiRequestHandlers.put("getAllTransactionsInvolving", new anne.http.queries.GetAllTransactionsInvolving());
    }
    if (apiServlet.addRoute("getNidsByAnbl_id")) {
      apiRequestHandlers.put("getNidsByAnbl_id", new anne.http.queries.GetNidsByAnbl_id());
    }
    if (apiServlet.addRoute("getWV")) {
      apiRequestHandlers.put("getWV", new anne.http.queries.GetWV());
    }
    if (apiServlet.addRoute("getBranch")) {
      apiRequestHandlers.put("getBranch", new anne.http.optional_queries.GetBranch());
    }
    if (apiServlet.addRoute("conceptualizeText")) {
      apiRequestHandlers.put("conceptualizeText", new anne.http.optional_queries.ConceptualizeText());
    }
    if (apiServlet.addRoute("getAllMyStuff_DL")) {
      apiRequestHandlers.put("getAllMyStuff_DL", new anne.http.queries.getAllMyStuff_DL());
    }
    if (apiServlet.addRoute("exportStatus")) {
      apiRequestHandlers.put("exportStatus", new anne.http.queries.getAllMyStuff_DL.ExportStatus());
    }
    if (apiServlet.addRoute("getNeuronBalance")) {
      apiRequestHandlers.put("getNeuronBalance", new anne.http.queries.GetNeuronBalance());
    }
    if (apiServlet.addRoute("getNeuronBalances")) {
      apiRequestHandlers.put("getNeuronBalances", new anne.http.queries.GetNeuronBalances());
    }
    if (apiServlet.addRoute("getPaymentRelon")) {
      apiRequestHandlers.put("getPaymentRelon", new anne.http.queries.GetPaymentRelon());
    }
    if (apiServlet.addRoute("getBlockchainTransaction_Ex")) {
      apiRequestHandlers.put("getBlockchainTransaction_Ex", new anne.http.localhost_only.GetBlockchainTransaction_Ex(ANNE.getTransactionProcessor(), ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("getTBAB")) {
      apiRequestHandlers.put("getTBAB", new anne.http.queries.GetTBAB(ANNE.getBlockchain(), ANNE.getTimeService(), new anne.TopBlockAtBroadcast(ANNE.getBlockchain())));
    }
    if (apiServlet.addRoute("getTransactionIdsInBlock")) {
      apiRequestHandlers.put("getTransactionIdsInBlock", new anne.http.queries.GetTransactionIdsInBlock(ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("bc_getTxFullHash")) {
      apiRequestHandlers.put("bc_getTxFullHash", new anne.http.queries.bc_getTxFullHash());
    }
    if (apiServlet.addRoute("delegateVote")) {
      apiRequestHandlers.put("delegateVote", new anne.http.broadcasters.SelfRelons.DelegateVote(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeCollabResp")) {
      apiRequestHandlers.put("makeCollabResp", new anne.http.broadcasters.SelfRelons.MakeCollabResp(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeCustodialNeuron")) {
      apiRequestHandlers.put("makeCustodialNeuron", new anne.http.broadcasters.SelfRelons.MakeCustodialNeuron(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeAnneAdmin")) {
      apiRequestHandlers.put("makeAnneAdmin", new anne.http.broadcasters.ChildRelons.MakeAnneAdmin(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeHanaiCollabReq")) {
      apiRequestHandlers.put("makeHanaiCollabReq", new anne.http.broadcasters.ChildRelons.MakeHanaiCollabReq(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeHanaiOutReq")) {
      apiRequestHandlers.put("makeHanaiOutReq", new anne.http.broadcasters.ChildRelons.MakeHanaiOutReq(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("sendAnne")) {
      apiRequestHandlers.put("sendAnne", new anne.http.broadcasters.SendAnne(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("sendAnneLocalhostOnly")) {
      apiRequestHandlers.put("sendAnneLocalhostOnly", new anne.http.localhost_only.SendAnneLocalhostAdmin(apiTransactionManager));
    }
    if (apiServlet.addRoute("makeChildRelonLocalhostAdmin")) {
      apiRequestHandlers.put("makeChildRelonLocalhostAdmin", new anne.http.localhost_only.MakeChildRelonLocalhostAdmin(apiTransactionManager));
    }
    if (apiServlet.addRoute("makeKeylessNeuronLocalhostAdmin")) {
      apiRequestHandlers.put("makeKeylessNeuronLocalhostAdmin", new anne.http.localhost_only.MakeKeylessNeuronLocalhostAdmin(apiTransactionManager));
    }
    if (apiServlet.addRoute("makeSelfRelonLocalhostAdmin")) {
      apiRequestHandlers.put("makeSelfRelonLocalhostAdmin", new anne.http.localhost_only.MakeSelfRelonLocalhostAdmin(apiTransactionManager));
    }
    if (apiServlet.addRoute("saveLocalRelon")) {
      apiRequestHandlers.put("saveLocalRelon", new anne.http.localhost_only.SaveLocalRelon());
    }
    if (apiServlet.addRoute("getMiningInfoNew")) {
      apiRequestHandlers.put("getMiningInfoNew", new anne.http.queries.GetMiningInfoNew(ANNE.getBlockchain(), ANNE.getBlockchainProcessor().blockService, gen));
    }
    if (apiServlet.addRoute("submitNonceNew")) {
      apiRequestHandlers.put("submitNonceNew", new anne.http.queries.SubmitNonceNew(ps, accountService, ANNE.getBlockchain(), gen));
    }
    if (apiServlet.addRoute("vetAnnode")) {
      apiRequestHandlers.put("vetAnnode", new anne.http.net.VetAnnode());
    }
    if (apiServlet.addRoute("verifyLogin")) {
      apiRequestHandlers.put("verifyLogin", new anne.http.queries.VerifyLogin());
    }
    if (apiServlet.addRoute("verifyPayloadSig")) {
      apiRequestHandlers.put("verifyPayloadSig", new anne.http.queries.VerifyPayloadSig());
    }
    if (apiServlet.addRoute("verifyUser")) {
      apiRequestHandlers.put("verifyUser", new anne.http.queries.VerifyUser());
    }
    if (apiServlet.addRoute("encryptMsgSS_Ex")) {
      apiRequestHandlers.put("encryptMsgSS_Ex", new anne.http.localhost_only.EncryptMsgSS_Ex());
    }
    if (apiServlet.addRoute("readMessagRaw")) {
      apiRequestHandlers.put("readMessagRaw", new anne.http.localhost_only.ReadMessagRaw());
    }
    if (apiServlet.addRoute("localAnnodeFileUpgradedCleanup")) {
      apiRequestHandlers.put("localAnnodeFileUpgradedCleanup", new anne.http.localhost_only.localAnnodeFileUpgradedCleanup());
    }
    if (apiServlet.addRoute("uploadNewFileByPath")) {
      apiRequestHandlers.put("uploadNewFileByPath", new anne.http.localhost_only.UploadNewFileByPath());
    }
    if (apiServlet.addRoute("getActiveAntors")) {
      apiRequestHandlers.put("getActiveAntors", new anne.http.localhost_only.GetActiveAntors());
    }
    if (apiServlet.addRoute("getPrivateFolderAbsolute")) {
      apiRequestHandlers.put("getPrivateFolderAbsolute", new anne.http.localhost_only.GetPrivateFolderAbsolute());
    }
    if (apiServlet.addRoute("localUploadByRef")) {
      apiRequestHandlers.put("localUploadByRef", new anne.http.localhost_only.LocalUploadByRef());
    }
    if (apiServlet.addRoute("nukeFileData")) {
      apiRequestHandlers.put("nukeFileData", new anne.http.localhost_only.NukeFileData());
    }
    if (apiServlet.addRoute("preloadAntor")) {
      apiRequestHandlers.put("preloadAntor", new anne.http.localhost_only.PreloadAntor());
    }
    if (apiServlet.addRoute("upgradeLocalFile")) {
      apiRequestHandlers.put("upgradeLocalFile", new anne.http.localhost_only.UpgradeLocalFile());
    }
    if (apiServlet.addRoute("sendAltDataLocalhostAdmin")) {
      apiRequestHandlers.put("sendAltDataLocalhostAdmin", new anne.external_data.SendAltDataLocalhostAdmin());
    }
    if (apiServlet.addRoute("annodeRelay")) {
      apiRequestHandlers.put("annodeRelay", new anne.http.localhost_only.AnnodeRelay());
    }
    if (apiServlet.addRoute("browserVideoApp")) {
      apiRequestHandlers.put("browserVideoApp", new anne.http.localhost_only.BrowserVideoApp());
    }
    if (apiServlet.addRoute("eDataOpen")) {
      apiRequestHandlers.put("eDataOpen", new anne.http.localhost_only.EDataOpen());
    }
    if (apiServlet.addRoute("eDataOpenA2A")) {
      apiRequestHandlers.put("eDataOpenA2A", new anne.peer.EDataOpenA2A());
    }
    if (apiServlet.addRoute("ping")) {
      apiRequestHandlers.put("ping", new anne.http.net.Ping());
    }
    if (apiServlet.addRoute("clearPrefs_admin")) {
      apiRequestHandlers.put("clearPrefs_admin", new anne.http.localhost_only.ClearPrefs_admin(ps));
    }
    if (apiServlet.addRoute("nukePeerPrefsAdmin")) {
      apiRequestHandlers.put("nukePeerPrefsAdmin", new anne.http.localhost_only.NukePeerPrefsAdmin());
    }
    if (apiServlet.addRoute("syncRecoverToPeerChain_admin")) {
      apiRequestHandlers.put("syncRecoverToPeerChain_admin", new anne.http.localhost_only.SyncRecoverToPeerChain_admin(ps));
    }
    // Gated by a property as well as addRoute. The property is checked first and &&
    // short-circuits, so addRoute is never called for WILDHandlers when Props.WILD_ADMIN is false;
    // swapping the operands would change that.
    if (ps.getBoolean(Props.WILD_ADMIN) && apiServlet.addRoute("WILDHandlers")) {
      apiRequestHandlers.put("WILDHandlers", new WILDHandlers());
    }
    // Same gating as WILDHandlers: Props.AD_HELPER_PARTICIPATE decides whether sendAltData is even
    // offered to addRoute.
    if (ps.getBoolean(Props.AD_HELPER_PARTICIPATE) && apiServlet.addRoute("sendAltData")) {
      apiRequestHandlers.put("sendAltData", new SendAltData());
    }

    // The first three avoidCors routes depend only on addRoute, unlike avoidTheDamnCors below,
    // which also needs Props.CORS_PROXY.
    if (apiServlet.addRoute("avoidCorsWIKISPOOKS")) {
      apiRequestHandlers.put("avoidCorsWIKISPOOKS", new AvoidCorsWIKISPOOKS());
    }
    if (apiServlet.addRoute("avoidCorsDBPEDIA")) {
      apiRequestHandlers.put("avoidCorsDBPEDIA", new AvoidCorsDBPEDIA());
    }
    if (apiServlet.addRoute("avoidCorsWikimediaImg")) {
      apiRequestHandlers.put("avoidCorsWikimediaImg", new AvoidCorsWikimediaImg());
    }
    // With CORS_PROXY false, this route is never added, even if addRoute would accept it;
    // avoidTheDamnCorsMexc after it stays governed by addRoute alone.
    if (ps.getBoolean(Props.CORS_PROXY) && apiServlet.addRoute("avoidTheDamnCors")) {
      apiRequestHandlers.put("avoidTheDamnCors", new AvoidTheDamnCors());
    }
    // Last registration. When the method returns, the map holds the superclass entries plus every
    // route from this method that addRoute, and where present the property flag, allowed.
    if (apiServlet.addRoute("avoidTheDamnCorsMexc")) {
      apiRequestHandlers.put("avoidTheDamnCorsMexc", new AvoidTheDamnCorsMexc());
    }
  }

    
    
    
    
}
