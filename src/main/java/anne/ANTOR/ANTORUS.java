/*
 * Moves files between peers. Each file is tracked by an Antor under its file nid and split into
 * indexed ants, which a requestor fetches one by one from provider peers over encrypted JSON. The
 * first constructor call resolves the working folders and schedules antorGetter, and the static
 * accessors read that single instance. A requestor builds an outbound Antor, a background thread
 * asks peers for its listing, and each provider's first ant enters next_ant_requests. antorGetter
 * hands that queue to worker threads running getAntFromPeer, which queues further ants.
 * handleAntorAction answers getAntor and getAnt as provider.
 */
package anne.ANTOR;

import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ANNE;
import anne.ANNEGUI;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.RelonDataEntry;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import annej.entity.EncryptedMessage;

import brs.http.ParameterException;
import brs.util.Convert;
import brs.util.JSON;
import brs.util.ThreadPool;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANTORUS
{  
    /**
     * Singleton reference, set only by the first constructor call; every static accessor returns
     * null or false while it is unset.
     */
    static ANTORUS instance = null;    
    // establishes the working folders for neurons, cache and local-only files
    public Path sysOSParentFolderPath = null;
    /**
     * Path of the running code archive, taken from its code source URI; empty unless jar mode
     * resolves it, and cut back to its folder when it ends in /anne-node.jar.
     */
    public String  jarPath = "";
    /**
     * root is the base folder the program runs from and rootWorkingDir is the html/ui folder under
     * it; the three a2a_ values start as bare folder names and the constructor replaces them with
     * full paths or with configured property values.
     */
    public String rootWorkingDir = null, root = null,
        a2a_neurons          = "/a2a_neurons",
        a2a_cache            = "/a2a_cache", 
        a2a_localonly        = "/a2a_localonly",                
        hosts_file           = "";
        /**
         * Age threshold passed to Antor.isExpired when removeExpiredAntors decides whether a
         * completed antor may leave memory.
         */
        public static int COMPLETE_EXPIRED               = 300;
    /**
     * Used twice: as the number of queued requests antorGetter takes per run, and as the batch
     * size getAntFromPeer queues on its first success; the constructor overwrites the default from
     * properties.
     */
    public int MAX_THREADS_PER_CYCLE = 4;  // java threads
    /**
     * Passed to ThreadPool.scheduleThread as the antorGetter delay; the constructor overwrites the
     * default from properties.
     */
    public int A2A_ANTOR_MAIN_THREAD_DELAY = 3;
    /**
     * bTHREADSPAWNER switches getAntFromPeer from its one-time batch queuing to queuing one ant
     * per success; bALL_PAUSED makes each antorGetter run return before doing any work.
     */
    public Boolean bTHREADSPAWNER = false, bALL_PAUSED = false;
    public Boolean bDOLINEAR =true;
    /**
     * Null until the first constructor call.
     */
    public static  ANTORUS  getInstance(){
        return instance;
    }
  
  
    /**
     * Set by the constructor when it sees a drive-letter path such as /C:/ while resolving
     * folders.
     */
    public Boolean bWINDOWS =false;
    public static Boolean isWindows(){
        if (instance==null){
            return false;
        }
        return instance.bWINDOWS;
    }  
    
    /**
     * True unless the JVM was started with the vscode system property equal to true.
     */
    public Boolean JAR_MODE = false;
    public static Boolean isJar(){
        if (instance==null){
            return false;
        }
        return instance.JAR_MODE;
    }  
    
    /**
     * Does nothing before the instance exists.
     */
    public static void setJarParentDirPath(Path dirPath){
        if (instance==null){
            return;
        }
        instance.sysOSParentFolderPath  =   dirPath;
    }
    public static Path systemOSParentFolder(){
        if (instance==null){
            return null;
        }
        return instance.sysOSParentFolderPath ;        
    }
    public static String getRoot(){
        if (instance==null){
            return null;
        }
        return instance.root ;
    }    
    
    public static String getRootWorkingDir(){
        if (instance==null){
            return null;
        }
        return instance.rootWorkingDir ;
    }
    
    /**
     * bDEV picks one of two sibling folders under rootWorkingDir: anne.network normally,
     * annenetwork_src when true.
     */
    public static String getAnneNetworkDir(Boolean bDEV){
        if (instance==null){
            return null;
        }
        if (!bDEV){
            return instance.rootWorkingDir + "/anne.network" ;
        }
        return instance.rootWorkingDir + "/annenetwork_src" ;
    }    
    
    
    /**
     * The instance is published before the constructor resolves folders, so a read during
     * construction can still return the bare default name instead of the full path.
     */
    public static String getA2ANeuronWorkingDir(){
        if (instance==null){
            return null;
        }
        return instance.a2a_neurons;
    }
    public static String getA2ACacheWorkingDir(){
        if (instance==null){
            return null;
        }
        return instance.a2a_cache;
    }
    
    public static String getA2ALocalonlyWorkingDir(){
        if (instance==null){
            return null;
        }
        return instance.a2a_localonly;
    }
    
    /**
     * Each log helper prefixes the message with a role tag and hands it to the shared antor log.
     */
    public static void logAsProvider(String msg){
        NetworkParametersAnneBase.getInstance().antorLog("[as provider] "+msg);
    }
    public static void logAsRequestor(String msg){
        NetworkParametersAnneBase.getInstance().antorLog("[as requestor] "+msg);
    }    
    public static void logGeneral(String msg){
        NetworkParametersAnneBase.getInstance().antorLog(""+msg);
    }    
    public static void logError(String msg){
        NetworkParametersAnneBase.getInstance().antorLog("[ERROR] "+msg);
    }    
    
 
    /**
     * Maps a peer UID to the file nids it may fetch from the local-only space;
     * getOrMakeAntorForPeer consults it for LOCAL_ONLY files when no per-file access was found.
     */
    public HashMap<Integer, ArrayList<Long>> local_approved = new HashMap<Integer, ArrayList<Long>>(); // peer uid, approved file nids
    /**
     * Appends nid only if it is not already listed, so repeated approvals keep one entry; the
     * first approval for a peer creates its list. Does nothing before the instance exists.
     */
    public static void addApprovalForLocalFile(Integer peerUID, Long nid){
        if (instance==null){
            return;
        }
        ArrayList<Long> nids = null;
        if (instance.local_approved.get(peerUID)!=null){
            nids = instance.local_approved.get(peerUID);
            if (nids.indexOf(nid) == -1){
                nids.add(nid);
            }
            instance.local_approved.replace(peerUID, nids);
        }
        else {
            nids = new ArrayList<Long>();
            nids.add(nid);
            instance.local_approved.put(peerUID, nids);
        }
    }    
    
    /**
     * False when there is no instance, no list for the peer, or the nid is not in that list.
     */
    public static Boolean isApprovedForLocalFile(Integer peerUID, Long nid){
        if (instance==null){
            return false;
        }                
        if (instance.local_approved.get(peerUID)==null){
            return false;
        }         
        ArrayList<Long> nids = instance.local_approved.get(peerUID); 
        if (nids.indexOf(nid) != -1){
            return true;
        }
        return false;
    }
    
    
    /**
     * Only the first call configures anything; later calls return at once and their objects are
     * never published. The instance is published and antorGetter scheduled before any path is
     * resolved, so the getter can run while root and the folders are still being set.
     */
    public ANTORUS()
    {
        if (instance!=null){
            return;
        }
        // Property values replace the field defaults of 4 and 3 before the getter is scheduled
        // with the delay.
        this.MAX_THREADS_PER_CYCLE = ANNE.getPropertyService().getInt(Props.A2A_ANTOR_JAVATHREADS_DEFAULT);
        this.A2A_ANTOR_MAIN_THREAD_DELAY = ANNE.getPropertyService().getInt(Props.A2A_ANTOR_MAIN_THREAD_DELAY);
        instance = this;
        // The vscode property chooses between resolving paths from the packaged jar and from the
        // class-output folder of a development build.
        String vscodeProperty = System.getProperty("vscode");
    
        if (vscodeProperty != null && vscodeProperty.equals("true")) {
            System.out.println("vsc mode, will use absolute path.");
            JAR_MODE = false;
            NetworkParametersAnneBase.getInstance().scatLog("YOU ARE IN vsc MODE :: " + vscodeProperty);
        }
        else {
            System.out.println("jar mode = true.");
            JAR_MODE = true;
            NetworkParametersAnneBase.getInstance().scatLog("YOU  **ARE IN** jar MODE");
        }
    
        ThreadPool threadPool = ANNE.getThreadPool();
        // Reached only once per process, since the guard above makes later constructors return
        // first.
        threadPool.scheduleThread("antorGetter", antorGetter, this.A2A_ANTOR_MAIN_THREAD_DELAY);
        if (JAR_MODE) {   // JAR MODE
            // we need to set the 'root'
            Path directoryPath = null;
            try {
                // The code source of a2aFileHelper gives the jar's location. A null anywhere along
                // this chain logs and returns from the constructor, leaving root and the working
                // folders unset, while instance and the scheduled getter remain in place.
                ProtectionDomain pd = a2aFileHelper.class.getProtectionDomain();
                if (pd == null) {
                    NetworkParametersAnneBase.getInstance().scatLog("ProtectionDomain is null");
                    return;
                }
        
                CodeSource cs = pd.getCodeSource();
                if (cs == null) {
                    NetworkParametersAnneBase.getInstance().scatLog("CodeSource is null");
                    return;
                }
        
                URL loc = cs.getLocation();
                if (loc == null) {
                    NetworkParametersAnneBase.getInstance().scatLog("loc URL is null");
                    return;
                }
        
                jarPath = loc.toURI().getPath();
                // Windows URI paths look like /C:/dir/anne-node.jar; dropping the leading slash
                // gives C:/dir/anne-node.jar and marks the platform as Windows.
                if (jarPath.matches("/[A-Z]:.*")) {
                    jarPath = jarPath.substring(1);
                    jarPath = jarPath.replaceAll("\\\\", "/"); // Replace backslashes with forward slashes
                    bWINDOWS = true;
                }
        
                // The parent folder is taken before the trim below. For C:/dir/anne-node.jar,
                // sysOSParentFolderPath becomes C:/dir, and jarPath is then cut at /anne-node.jar
                // to the same C:/dir.
                directoryPath = Paths.get(jarPath).getParent();
                this.setJarParentDirPath(directoryPath);  
                int fixi = jarPath.indexOf("/anne-node.jar");
                if (fixi > -1){
                    jarPath = jarPath.substring(0,fixi);
                    NetworkParametersAnneBase.getInstance().scatLog("fixing jarpath to:" + jarPath);
                }
                NetworkParametersAnneBase.getInstance().scatLog("Directory Path extracted from jar ref:" + directoryPath.toString());
            } catch (URISyntaxException e) {                
                NetworkParametersAnneBase.getInstance().scatLog("FAIL GETTING JAR PATH TOP");
                e.printStackTrace();
            }
            
            // In jar mode both platforms put the UI under the jar folder at /html/ui. Windows uses
            // the jar folder as root, while Linux leaves root empty, and the emptiness check
            // further down replaces it with sysOSParentFolderPath.
            if (bWINDOWS) { // WINDOWS
                if (!JAR_MODE){
                    rootWorkingDir = "/html/ui";
                    root = "";
                }
                else {
                    rootWorkingDir  =    jarPath + "/html/ui";
                    root            =    jarPath;
                }
            }
            else { // LINUX
                if (!JAR_MODE){
                    rootWorkingDir = "/html/ui";
                    root = "";
                    System.out.println("setting root to '' for linux NON-JAR mode");
                }
                else {    // LINUX JAR MODE
                    rootWorkingDir = jarPath + "/html/ui";
                    root = "";
                    System.out.println("setting root to '' for linux JAR MODE");
                }
            }
        } else { // vsc MODE
            String dir = null;
            // With the empty resource name the class loader returns the root of the class output,
            // or null when there is none; null leaves every path relative to the current
            // directory.
            URL resourceURL = ANNE.class.getClassLoader().getResource("");
            if (resourceURL == null){
                this.rootWorkingDir="";
                this.root="";
                this.sysOSParentFolderPath = Paths.get("");
                System.out.println("setting root to '' for VSC mode");
            } else {
            boolean windowsFix;    
            // substring(5) drops the file: scheme prefix. The three cuts below remove the trailing
            // slash and two folder levels, so /home/u/proj/target/classes/ becomes /home/u/proj.
            // One more level is removed on Windows or when the path contains build.
            dir = resourceURL.toString().substring(5);
            windowsFix = dir.matches("/[A-Z]:.*");
            if (windowsFix) {
                dir = dir.substring(1);
                dir = dir.replaceAll("\\\\", "/"); // Replace backslashes with forward slashes
                bWINDOWS=true;
            }
            // walk up from the classes folder to the project folder
            dir = dir.substring(0, dir.lastIndexOf("/"));
            dir = dir.substring(0, dir.lastIndexOf("/"));
            dir = dir.substring(0, dir.lastIndexOf("/"));
            // This branch runs only outside jar mode, so the first test holds for any Windows path
            // here.
            if ((bWINDOWS && !JAR_MODE) || dir.indexOf("build")!=-1){
                dir = dir.substring(0, dir.lastIndexOf("/"));
            }
            rootWorkingDir = dir + "/html/ui";
            root = dir;
            System.out.println("overriding root to " +  root + " for VSC");
            this.sysOSParentFolderPath = java.nio.file.Paths.get(dir);
            }
        }
        
        // IF NO FOLDER MAKE WORKING FOLDERS
        String defaultCachePath = "/a2a_cache";
        // A configured path other than the default is used exactly as given and no folder is
        // created for it. Otherwise the cache lives under rootWorkingDir and is created there if
        // missing.
        String cacheprop = ANNE.getPropertyService().getString(Props.A2A_CACHE_FULL_PATH);
        // Use the default location unless a custom path is set
        if (cacheprop == null || cacheprop.equals(defaultCachePath)) {
            this.a2a_cache = rootWorkingDir + "/a2a_cache";
            Path cacheFolder = Path.of(rootWorkingDir);
            ArrayList<String> mpath = new ArrayList<>();
            mpath.add("a2a_cache");
            a2aFileHelper.createFolderIfNew(cacheFolder, mpath);
        }
        else {
            // Use the custom property value
            this.a2a_cache = cacheprop;
        }
    
        // Similarly for neurons
        String defaultNeuronsPath = "/a2a_neurons";
        String neuronsprop = ANNE.getPropertyService().getString(Props.A2A_NEURONS_FULL_PATH);
        if (neuronsprop == null || neuronsprop.equals(defaultNeuronsPath)) {
          this.a2a_neurons = rootWorkingDir + "/a2a_neurons";
          Path neuronFolder = Path.of(rootWorkingDir);
          ArrayList<String> mpath = new ArrayList<>();
          mpath.add("a2a_neurons");
          a2aFileHelper.createFolderIfNew(neuronFolder, mpath);
        } else {
          this.a2a_neurons = neuronsprop;
        }
    
        // And for localonly
        String defaultLocalonlyPath = "/a2a_localonly";
        String localonlyprop = ANNE.getPropertyService().getString(Props.A2A_LOCALONLY_FULL_PATH);
        // Unlike the cache and neurons checks, an empty property value also falls back to the
        // default folder here.
        if (localonlyprop == null || localonlyprop.isEmpty() || localonlyprop.equals(defaultLocalonlyPath)) {
          this.a2a_localonly = rootWorkingDir + "/a2a_localonly";
          Path localFolder = Path.of(rootWorkingDir);
          ArrayList<String> localMpath = new ArrayList<>();
          localMpath.add("a2a_localonly"); 
          a2aFileHelper.createFolderIfNew(localFolder, localMpath);
        }
        else {
            this.a2a_localonly = localonlyprop;
        }
          
        // An empty root, left by Linux jar mode or by development mode without a resource URL, is
        // replaced by the parent folder path. Paths.get("") prints as an empty string, so root can
        // still be empty afterwards.
        if (this.root.length()==0 ){
            this.root = sysOSParentFolderPath.toString();
            System.out.println("updating '' root to " + root);
        }
        
        // an empty root means working paths are relative
        if (this.root.length()==0){
            if (this.rootWorkingDir.startsWith("/")){
                this.rootWorkingDir = this.rootWorkingDir.substring(1);
            }
        }
        
        // restore a missing leading slash
        if (!this.a2a_neurons.startsWith("/") && this.a2a_neurons.indexOf("a2a_neurons")==0){
            this.a2a_neurons = "/" + this.a2a_neurons;
        }
        if (!this.a2a_cache.startsWith("/") && this.a2a_cache.indexOf("a2a_cache")==0){
            this.a2a_cache = "/" + this.a2a_cache;
        }
        if (!this.a2a_localonly.startsWith("/") && this.a2a_localonly.indexOf("a2a_localonly")==0){
            this.a2a_localonly = "/" + this.a2a_localonly;
        }
               
        // Print them all out
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // The resolved paths go to both the scat log and standard output; jarPath is logged only
        // when jar mode set it.
        npab.scatLog("sysOSParentFolderPath: " + sysOSParentFolderPath);
        npab.scatLog("root: " + root);
        if (this.jarPath!=""){
           npab.scatLog("jarPath: " + jarPath);
        }
        npab.scatLog("rootWorkingDir: " + rootWorkingDir);
        npab.scatLog("a2a_neurons: " + a2a_neurons);
        npab.scatLog("a2a_cache: " + a2a_cache);
        npab.scatLog("a2a_localonly: " + a2a_localonly);
        
        System.out.println("sysOSParentFolderPath: " + sysOSParentFolderPath);
        System.out.println("root: " + root);
        System.out.println("rootWorkingDir: " + rootWorkingDir);
        System.out.println("a2a_neurons: " + a2a_neurons);
        System.out.println("a2a_cache: " + a2a_cache);
        System.out.println("a2a_localonly: " + a2a_localonly);
    } // end constructor
    
  
    // in-memory antors, each holding a list of AntTracks
    private Map<Long, Antor> antorMap = new ConcurrentHashMap<Long, Antor>();  // nid, Antor
    /**
     * Returns the live map itself, so callers that change it change the tracker.
     */
    public  Map<Long, Antor> getAllAntors(){
        return this.antorMap;
    }
    /**
     * Scans every value and compares fileNid instead of looking up the key, so an antor is found
     * even when its map key and fileNid differ; returns null when none matches.
     */
    public Antor getInMemAntorByNid(Long file_nid){
        for (Antor antor : this.antorMap.values()) {
            if (antor.fileNid.equals(file_nid)) {
               return antor;  
            }  
        }
        return null;
    }

    /**
     * Lifecycle status of an antor. OUT values belong to the requestor side and IN values to the
     * provider side; antorComplete sets COMPLETE and preloadAntor sets PRELOADED.
     */
    public enum ANTOR_RT {
        A2A_NOT_SET,
        A2A_OUT_ANTOR_REQ,
        A2A_OUT_ANTS_EXCHANGING,
        A2A_IN_ANTOR_REQ,
        A2A_IN_ANTS_EXCHANGING,
        A2A_COMPLETE,
        A2A_PRELOADED;
    };
    /**
     * Records, per antor id, the file nid that helpAFrenFindTheFile was asked to locate.
     */
    public HashMap<Integer, Long> queryForAntor = new HashMap<>();  // antor id, file nid
    /**
     * Stamps the completion time in epoch seconds, which isExpired later measures against.
     * Refreshes the library view when a GUI is running, then fires the file-arrival event for the
     * antor's afr.
     */
    public void antorComplete(Antor antor){
        antor.setStatus(ANTOR_RT.A2A_COMPLETE);
        antor.timeComplete = Peers.timeService.getSecondsElaspsedSinceEpoch();
        if (ANNEGUI.getInstance()!=null){
            ALEXANNDRIA_OBJ afl = ANNEGUI.getInstance().getAFL();
            if (afl != null) {
                afl.antorUpdated(antor);
            }
        }       
        ALEXANNDRIA_OBJ.fireFileArrive(antor.afr);  // telling the player or other objects that the file is done              
    }
    
    /**
     * Collects completed antors older than COMPLETE_EXPIRED first, then removes each one from the
     * map and from the GUI list. antorGetter calls this only on a random pass, about one run in a
     * thousand.
     */
    public void removeExpiredAntors(){
        // tracking the antors in mem only
        ArrayList<Antor> removes = new ArrayList<Antor>();
        for (Antor antor : this.antorMap.values()) {
            if (antor.getStatus().equals(ANTOR_RT.A2A_COMPLETE) && antor.isExpired(COMPLETE_EXPIRED)){
                logGeneral("(removeExpiredAntors) ACTIVATE THIS AFTER TESTING");
                removes.add(antor);
                if (CDEBUG.canAntor()){
                    CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.WHITE, "expiring antor", CDEBUG.YELLOW, antor.antor_id+"");
                }
            }
        }
        if (removes.size()>0){
            for (Antor antor : removes){
                // The two-argument remove drops the entry only while the nid still maps to this
                // same antor, so a newer antor stored under that nid is kept.
                this.antorMap.remove(antor.getNid(), antor);
                if (ANNEGUI.getInstance()!=null){
                    ALEXANNDRIA_OBJ afl = ANNEGUI.getInstance().getAFL();
                    if (afl != null){
                        afl.removeAntorFromGUI(antor);
                    }
                }
            }
        }
    }
    
    public void removeAntorViaGUI(Antor antor){
        // Removes only if the nid still maps to this exact antor object.
        this.antorMap.remove(antor.getNid(), antor);
    }    
    
    /**
     * A nid that is not tracked is ignored.
     */
    public void removeAntorViaNid(Long nid){
        Antor antor = this.antorMap.get(nid);
        if (antor==null){
            return;
        }
        this.antorMap.remove(antor.getNid(), antor);
    }

    /**
     * Records the query, then gives each active peer whose annode nid is not in
     * doNotAskThesePeerNids an empty JSON object as its next outgoing signal. The exclusion list
     * must not be null, and every active peer is cast to PeerImpl.
     */
    public void helpAFrenFindTheFile(Integer antor_id, Long file_nid, ArrayList<Long> doNotAskThesePeerNids){
        queryForAntor.put(antor_id,file_nid);  // antor_id, file nid
        List<Peer> active_peers = Peers.getActivePeers();
        for (int i=0;i<active_peers.size();i++){
            PeerImpl pi = (PeerImpl) active_peers.get(i);
            Long peer_nid = pi.getAnnodeNid();
            if (doNotAskThesePeerNids.indexOf(peer_nid) == -1){  // not in excluded list
                JsonObject sigJO = new JsonObject();
                // peer will look at this next time
                pi.setNextOutSignal(sigJO);
            }
        }
    } // end helpafrenfindthefile


    // provider side: the antor we serve to the requesting peer
    public Antor getAntorForPeerAnt(Integer peerUID, Long file_nid){
        // Returns the in-memory antor for file_nid only if peerUID is on its approved list. Gives
        // null for a null nid, an empty tracker, an unknown file or an unapproved peer, so a
        // getAnt only works after getAntor has created or approved the antor.
        if (file_nid == null){
            return null;
        }
        if (this.antorMap.size()==0){
            return null;
        }        
        Antor antor = this.getInMemAntorByNid(file_nid);
        if (antor ==null){
            return null;
        }
        if (antor.isApprovedPeer(peerUID)){
            return antor;
        }
        return null;
    }
    
    
    /**
     * Adds the antor to the library view when a GUI with one is running; does nothing when there
     * is no GUI.
     */
    public void antorUpdated(Antor antor){
        if (ANNEGUI.getInstance()!=null){
            ALEXANNDRIA_OBJ afl = ANNEGUI.getInstance().getAFL();
            if (afl != null) {
                afl.addAntorToGUI(antor);
            }
        }
    }
    
    /**
     * Stores the antor under its nid, replacing any antor already there, and refreshes the GUI;
     * from only labels the log line.
     */
    public void addAntorToMemTracker(Antor antor, String from){
        logGeneral("(addAntorToMemTracker) from: " + from); 
        // NOTE THIS WILL OVERRIDE EXISTING ANTOR IN THE OBJ
        this.antorMap.put(antor.getNid(), antor);
        antorUpdated(antor);
    }
    
    /**
     * Compares the version field as a number and passes only when it is strictly greater: 2.5
     * against 2 passes, 2 against 2 fails. A version that does not parse as a number returns
     * false.
     */
    public static Boolean testVersion(JsonObject jo, int mustBeGreaterThan){
        String v = JSON.getAsString(jo.get("version"));
        try {
            double version = Double.parseDouble(v);
            
            if (version > mustBeGreaterThan) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }         
    }
    
    /**
     * Provider-side lookup used by getAntor. Local files need a known requesting peer that afr
     * grants access to, or the result is null. An antor already in memory just gains peerUID as an
     * approved peer. Otherwise the antor JSON is read from disk, rebuilt once with redoAntor if
     * missing, and wrapped in a new provider antor that is loaded and tracked. Null means no
     * access or no antor data.
     */
    public Antor getOrMakeAntorForPeer(AnneFileNDE afr, Integer antor_id, Integer peerUID, Long file_nid, int ANT_SIZE_kb){
        CDEBUG.printf(CDEBUG.CYAN,"(getOrMakeAntorForPeer)");
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();     
        if (afr==null){
            // find afr
            afr = NetworkParametersAnneBase.getInstance().getAF().loadOne(file_nid);
            if (afr == null){
                CDEBUG.printf(CDEBUG.RED,"AFR can't be null here");
                npab.antorLog("AFR can't be null here, fileNID " + file_nid );
                return null;
            }            
            if (afr.getExt() == null || afr.getExt().length()==0){
                CDEBUG.printf(CDEBUG.RED,"our afr has no ext????");
                npab.antorLog("our afr has no ext????" + file_nid );                
            }
        }
        
        Boolean bHARD_APPROVAL = false;
        if (afr.isLocal()){

            // local neurons need explicit access for the requesting peer
            Peer peer = Peers.getPeerByPeerUID(peerUID); 
            if (peer==null){
                CDEBUG.printf(CDEBUG.RED,"Ghost/local neuron requires peer access set for peerNId");
                npab.antorLog("Ghost/local neuron requires peer access set for peerNid (not set) file:nid" + file_nid );
                return null;
            }
            bHARD_APPROVAL = afr.peerHasAccessToLocal(file_nid, peer.getAnnodeNid());
            if (!bHARD_APPROVAL){
                CDEBUG.printf(CDEBUG.RED,"This peer does NOT have access to Ghost/local neuron " + file_nid);
                npab.antorLog( "This peer does NOT have access to Ghost/local neuron " + file_nid);
                return null;
            }
        }
                
        Antor antor = this.getInMemAntorByNid(file_nid);
        if (antor==null){  // no antor in memory.  see if one exists on HD.
            JsonObject antorJO = null;
            // Regular neurons, and local-9s nids whose record is real, read the normal antor file.
            // The local-only reader is used only when the record is local, so a local-9s nid that
            // is neither real nor local leaves antorJO null.
            if (!NeuronDataEntry.isLocal9s(file_nid)  || afr.isReal() ){ // regular neuron
                antorJO = a2aFileHelper.getAntorFileJO(null, file_nid, ANT_SIZE_kb);                
            }
            else {   // AFL/LOCAL neuron
                if (afr.isLocal()){
                    antorJO = a2aFileHelper.getAntorLocalFileJO(null,file_nid,ANT_SIZE_kb);
                }                
            }
            // redoAntor rebuilds the antor file from the nid and extension. The read is retried
            // once, with the same choice of reader, only if the rebuild reports success.
            if (antorJO==null){
                // no antor file found, rebuild it and try again
                Boolean rez = a2aFileHelper.redoAntor(file_nid, afr.getExt());
                if (rez){
                    if (!NeuronDataEntry.isLocal9s(file_nid)  || afr.isReal() ){ // regular neuron
                        antorJO = a2aFileHelper.getAntorFileJO(null, file_nid, ANT_SIZE_kb);                
                    }
                    else {   // AFL/LOCAL neuron
                        if (afr.isLocal()){
                            antorJO = a2aFileHelper.getAntorLocalFileJO(null,file_nid,ANT_SIZE_kb);
                        }                
                    }
                }
            }
            
            if (antorJO != null){
                // The first requesting peer goes to the constructor; later peers are added through
                // addApprovedPeerUID on the in-memory branch below.
                antor = new Antor(antor_id, peerUID, file_nid, ANT_SIZE_kb);
                antor.bWE_ARE_THE_PROVIDER = true;
                antor.setStatus(ANTOR_RT.A2A_IN_ANTOR_REQ);
                antor.setAntorJO(antorJO);
                antor.getAndSetAFR(afr);
                // Files in LOCAL_ONLY space also need either the per-file access found above or an
                // entry in local_approved. The check follows setAFR because the space is read from
                // the antor's afr.
                if (antor.afr.space.equals(RelonDataEntry.DATA_SPACE.LOCAL_ONLY) && !bHARD_APPROVAL && !isApprovedForLocalFile(peerUID, file_nid)){
                    CDEBUG.printf(CDEBUG.RED,"This peer is not approved for this file.");                    
                    return null;
                }
                antor.loadAndProcessAntor(ANT_SIZE_kb);  
                this.addAntorToMemTracker(antor,"(getOrMakeAntorForPeer)");
                return antor;
            }
            
            CDEBUG.printf(CDEBUG.RED,"WE DON'T HAVE THIS ANTOR FILE, CONSIDER LOOKING FOR FILE NID AND MAKING IT??");
            logAsProvider("we don't have this antor - file_nid:"+file_nid);
            return null; 
        }
        // Reusing the tracked antor keeps its loaded ants; only the approval list and the status
        // change.
        antor.addApprovedPeerUID(peerUID);
        antor.setStatus(ANTOR_RT.A2A_IN_ANTOR_REQ);
        // refresh the GUI
        antorUpdated(antor);
        return antor;
    }
    
    /**
     * Requestor-side setup. The antor has no requesting peer and is tracked before it is loaded.
     * Ants already on disk (hasAnt) are marked done, so antorGetter drops them if they reach the
     * queue.
     */
    public Antor makeOutboundAntorObj(AnneFileNDE afr, Integer antor_id, Long file_nid, int ANT_SIZE){
        Antor antor = new Antor(antor_id, null, file_nid, ANT_SIZE);
        antor.bWE_ARE_THE_PROVIDER = false;
        antor.getAndSetAFR(afr);
        this.addAntorToMemTracker(antor,"(makeOutb0undAntorObj) requestor side");
        antor.setStatus(ANTOR_RT.A2A_OUT_ANTOR_REQ);    
        antor.loadAndProcessAntor(ANT_SIZE);
        // mark ants we already have as done
        if (antor.ants.size()>0){
            for (int a=0;a<antor.ants.size();a++){
                AntTrack at = antor.ants.get(a);
                if (at.hasAnt()){
                    at.setStatus(AntTrack.AntTrackStatus.ATS_DONE);
                }
            }
        }    
        return antor;
    }
    
    
  
    /**
     * Provider entry point. The request is decrypted with the sender's key, and antor_id, file_nid
     * and antor_request_type must be present. getAntor returns the ant listing and getAnt one
     * ant's data, both encrypted for the sender. Validation failures return an unencrypted bad
     * status, while an unknown type or an unloaded antor for getAnt returns null.
     */
    public JsonObject handleAntorAction(Peer peer,   JsonObject req) {
        JsonObject decryptedRequest = getDecryptedJO((PeerImpl)peer,req,false);
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();     
        // getDecryptedJO is called with bGOODORNONE false, so most failures come back as a
        // bad-status object rather than null, and both cases get the same reply.
        if (decryptedRequest == null){
            return returnBad("Unable to decrypt antor request.", null, null);
        }
        if (decryptedRequest.get("status")!=null && JSON.getAsString(decryptedRequest.get("status"))=="bad"){
            npab.antorLog("Unable to decrypt antor request");
            return returnBad("Unable to decrypt antor request.", null, null);
        }        
        if (decryptedRequest.get("antor_id") == null){
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "Missing antor_id.  Every .antor operation must include an antor_id.");
            }   
            npab.antorLog( "Missing antor_id.  Every .antor operation must include an antor_id.");
            return returnBad("Missing antor_id.  Every .antor operation must include an antor_id.", null, null);
        }
        
        Integer antor_id = JSON.getAsInt( decryptedRequest.get("antor_id") );
        // A missing file_nid gives null here and ends the request with a bad status that still
        // carries antor_id.
        Long file_nid = Conversions.getAsLongFromJSON(decryptedRequest,"file_nid"); 
        if (file_nid == null){
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "Missing file_nid.  Every .antor operation must include a file_nid.");
            }            
            npab.antorLog( "Missing file_id.  Every .antor operation must include an file_id.  antor_id:"+antor_id);
            return returnBad("Missing file_id.  Every .antor operation must include an file_id.", antor_id, null);
        }
        String antorRequestType = JSON.getAsString(decryptedRequest.get("antor_request_type"));
        if (antorRequestType == null){
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "Missing antor_request_type.");
            }             
            npab.antorLog( "missing antor request type antor_id:"+antor_id+" file_nid:"+file_nid );            
            return returnBad("missing antor request type", antor_id, file_nid);
        }
        Antor antor = null;
        // 512 is the default on both sides: getDefaultPayloadToEncrypt leaves ANT_SIZE_kb out when
        // it equals 512, so a missing field means 512.
        int ANT_SIZE_kb = 512;
        if (decryptedRequest.get("ANT_SIZE_kb")!=null){
            ANT_SIZE_kb = JSON.getAsInt(decryptedRequest.get("ANT_SIZE_kb"));
        }           
        if (antorRequestType.equals("getAntor")){           
           if (peer == null){
               npab.antorLog( "missing peer antor_id:"+antor_id+" file_nid:"+file_nid);
               return returnBad("missing peer",antor_id,file_nid);
           }
           npab.antorLog( "PEER " + peer.getFrenly() + " HAS REQUESTED antor_id:"+antor_id + " file_nid:"+file_nid);
           // we are the provider
           antor = this.getOrMakeAntorForPeer( null, antor_id,   peer.getUID(), file_nid, ANT_SIZE_kb);
           if (antor==null){
               npab.antorLog( "no antor antor_id:"+antor_id+" file_nid:"+file_nid);
               return returnBad("no antor.", antor_id, file_nid);
           }
           // finger is the requestor's fingerprint of the file. The request is refused only when
           // neither the request nor the antor already holds one.
           String finger = null;
           if (decryptedRequest.get("finger")!=null){
               finger = JSON.getAsString(decryptedRequest.get("finger"));
           }
           // When sent, the extension is stored on the antor and also passed to redoAntor below;
           // without it redoAntor receives an empty string.
           String ext = "";
           if (decryptedRequest.get("file_ext")!=null){
               ext = JSON.getAsString(decryptedRequest.get("file_ext"));
               antor.ext = ext;
           }
  
           Boolean bWEHAVEIT = false;
           if (antor!=null){   // we have the antor
               if (finger == null && antor.fingerFR==null){    // the finger is required
                    return returnBad("no finger on request.  We need it.  Can't continue.",antor_id,file_nid);
               }
               antor.setFingerFromRequestor(finger);
               bWEHAVEIT = true;
           }
           if (bWEHAVEIT){
                // go back encrypted
                JsonObject payloadToEncryptBACK = new JsonObject();
                payloadToEncryptBACK.addProperty("status", "good");
                payloadToEncryptBACK.addProperty("wehaveIt",true);                
                payloadToEncryptBACK.addProperty("antor_id", antor_id);
                payloadToEncryptBACK.addProperty("file_nid", Conversions.getUnsignedString(file_nid));
                payloadToEncryptBACK.addProperty("fileSize", antor.fileSize);
                payloadToEncryptBACK.addProperty("totalb64length", antor.totalb64length);
                payloadToEncryptBACK.addProperty("filehash", antor.filehash);                
                payloadToEncryptBACK.addProperty("totalAnts", antor.ants.size()); 
                // addAllAnts writes the ant list into the payload and returns how many it added.
                // Zero triggers one rebuild of the antor file, a forced reload by clearing
                // bLOADEDANDPROCESSED, and a second addAllAnts with totalAnts corrected
                // afterwards.
                int ants_total = antor.addAllAnts(payloadToEncryptBACK, true);
                if (ants_total == 0){  // no ants loaded, rebuild the antor file
                    Boolean redidIt = a2aFileHelper.redoAntor(file_nid, ext);
                    if (redidIt){
                        npab.antorLog("redidIt worked!, now reprocess it.");
                        antor.bLOADEDANDPROCESSED = false;  // FORCE IT BACK
                        antor.loadAndProcessAntor(ANT_SIZE_kb);
                        antor.addAllAnts(payloadToEncryptBACK, false);
                        payloadToEncryptBACK.addProperty("totalAnts", antor.ants.size());
                    }
                }
                
                // Only the payload is encrypted, with the requestor's public key; the outer object
                // holds just the hex nonce and ciphertext that getDecryptedJO on the other side
                // reads.
                byte [] pubKeyBytes = ((PeerImpl)peer).getPubKeyBytes();
                EncryptedMessage EM = NetworkParametersAnneBase.getInstance().encryptJSONObj(payloadToEncryptBACK, pubKeyBytes);
                JsonObject response = new JsonObject();
                response.addProperty("nonce_bytes", Convert.toHexString(EM.getNonce()) );
                response.addProperty("encrMsg", Convert.toHexString(EM.getData() ));
                return response;                    
           }
           // we don't have the antor
           JsonObject response_to_encrypt = new JsonObject();
           response_to_encrypt.addProperty("status", "good");
           response_to_encrypt.addProperty("wehaveIt",false);
           response_to_encrypt.addProperty("antor_id", antor_id);
           response_to_encrypt.addProperty("file_nid", Conversions.getUnsignedString(file_nid));
           byte [] pubKeyBytes = ((PeerImpl)peer).getPubKeyBytes();
           EncryptedMessage EM = NetworkParametersAnneBase.getInstance().encryptJSONObj(response_to_encrypt, pubKeyBytes);
           JsonObject encr_response = new JsonObject();
           encr_response.addProperty("nonce_bytes", Convert.toHexString(EM.getNonce()) );
           encr_response.addProperty("encrMsg", Convert.toHexString(EM.getData() ));
           return encr_response;
        } // end getantor
        else if (antorRequestType.equals("getAnt")){
            // An ant is served only for an antor already in memory with this peer approved, which
            // getAntor arranges; otherwise nothing is returned.
            antor = this.getAntorForPeerAnt(peer.getUID(), file_nid);
            if (antor==null){
                logAsProvider("that antor file " + file_nid + " is not loaded.  Reload?");
                return null;
            }
            // requested_ant_index must be present; getB64Ant returns null for an index the antor
            // does not have.
            int requested_ant_index = JSON.getAsInt(decryptedRequest.get("requested_ant_index"));
            AntTrack at = antor.getB64Ant(requested_ant_index);
            String msgFail = "";
            if (at == null){
                msgFail = "this ant_index does not exist on this antor.";
            }
            else {  // we have at         
                // The provider checks its own ant against the stored fingerprint before sending
                // it, with bLAST marking the final ant.
                Boolean auditPass = a2aFileHelper.auditFinger(at.getB64data(), at.getFinger(), at.bLAST);
                if (!auditPass){
                    msgFail = "this ant did not pass our audit.  Something is wrong.";
                }
            }
            // Failures go back unencrypted with status bad. On the requestor, getDecryptedJO finds
            // no nonce and returns null, so the try is recorded as bad there.
            if (msgFail.length()>0){   // error fail case
                NetworkParametersAnneBase.getInstance().antorLog("getAnt antor_id:"+antor_id+" fail"+msgFail);
                JsonObject response = new JsonObject();
                response.addProperty("status", "bad");
                response.addProperty("error_msg", msgFail);
                if (antor_id !=null){
                    response.addProperty("antor_id", antor_id);
                }
                if (file_nid != null){
                    response.addProperty("file_nid", Conversions.getUnsignedString(file_nid));
                }
                return response;
            }            
            
            JsonObject payloadToEncryptBACK = new JsonObject();
            payloadToEncryptBACK.addProperty("status", "good");
            payloadToEncryptBACK.addProperty("antor_id", antor_id);
            payloadToEncryptBACK.addProperty("b64data", at.getB64data() );
            payloadToEncryptBACK.addProperty("file_nid", Conversions.getUnsignedString(file_nid));
            payloadToEncryptBACK.addProperty("finger", at.getFinger());      
            payloadToEncryptBACK.addProperty("ant_index", requested_ant_index);
            byte [] pubKeyBytes = ((PeerImpl)peer).getPubKeyBytes();
            EncryptedMessage EM = NetworkParametersAnneBase.getInstance().encryptJSONObj(payloadToEncryptBACK, pubKeyBytes);
            JsonObject response = new JsonObject();
            response.addProperty("nonce_bytes", Convert.toHexString(EM.getNonce()) );
            response.addProperty("encrMsg", Convert.toHexString(EM.getData() ));
            // Once encrypted into the response, the send is recorded for this peer and the ant's
            // base64 data is released; the reply already carries its own copy in encrMsg.
            at.sent(peer.getUID());
            at.flushB64AntData();  // the ant data can be released once sent
            NetworkParametersAnneBase.getInstance().antorLog("getAnt antor_id:"+antor_id+" SENDING RESP to " + peer.getFrenlyOr());
            return response;
                    
        } // end processing for getAnt
        
        // Any other antor_request_type gets no response body.
        return null;
    }
    
    /**
     * Decrypts the hex encrMsg with the hex nonce_bytes and the peer's public key, then parses the
     * text as JSON. For a missing key, nonce or message, bGOODORNONE true returns null quietly and
     * false logs and returns a returnBad object. A ParameterException returns a returnBad object
     * with either flag, so callers check both null and status.
     */
    public JsonObject getDecryptedJO(PeerImpl peer, JsonObject jo, Boolean bGOODORNONE){
        // A null message or peer gives null with either flag.
        if (jo==null){
            return null;
        }
        if (peer==null){
            return null;
        }
        byte [] pubKeyByteArr = peer.getPubKeyBytes(); 
        if (pubKeyByteArr==null){
            if (bGOODORNONE){
                return null;  // don't spew errors
            }            
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "no pub key, can't handle encrypted ANTOR request.");   
            }  
            return returnBad("no pub key on record",null,null);
        }        
        String nonceBytes = JSON.getAsString(jo.get("nonce_bytes"));
        if (nonceBytes ==null){
            if (bGOODORNONE){
                return null;  // don't spew errors
            }             
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "no nonce on encrypted ANTOR request."); 
            } 
            return returnBad("no nonce on encrypted ANTOR request.",null,null);
        }            
        byte [] nonceByteArr = Convert.parseHexString(nonceBytes);
        String encyptedMsg = JSON.getAsString(jo.get("encrMsg"));
        if (encyptedMsg == null){
            if (bGOODORNONE){
                return null;  // don't spew errors
            }             
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "no encrMsg on ANTOR request.");
            }   
            return returnBad("no encrMsg on ANTOR request.",null,null);  
        }
        byte [] encryptedMsgByteArr = Convert.parseHexString(encyptedMsg);
        try {
            String decrypted = NetworkParametersAnneBase.getInstance().decryptByteArr(encryptedMsgByteArr, nonceByteArr,pubKeyByteArr);
            // An empty decryption result is only logged; Gson returns null for empty input, which
            // callers treat as a failed decryption.
            if (decrypted == "" && CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "Nothing in the box (meme)");
            }
            Gson gson = new Gson();
            return  gson.fromJson(decrypted, JsonObject.class);
   
        } catch (ParameterException e) {
            e.printStackTrace();
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "no ebytes on ANTOR request.");
            }  
            return returnBad("decryption error.",null,null);                        
        }                
    }

    /**
     * Loads a provider antor for a record before any peer asks, marked PRELOADED. If an antor is
     * already tracked for the nid it is returned unchanged, so the file is not loaded twice.
     */
    public Antor preloadAntor(AnneFileNDE afr, int ANT_SIZE_kb){
        Antor antor = this.getInMemAntorByNid(afr.getNid());
        if (antor!=null){  // careful of duplicate loading
            return antor;
        }
        // The antor id is random; the tracker is keyed by nid, not by this id.
        int antor_id =new Random().nextInt();
        antor = new Antor(antor_id, null, afr.getNid(), ANT_SIZE_kb);
        antor.bWE_ARE_THE_PROVIDER = true;
        antor.getAndSetAFR(afr);        
        antor.loadAndProcessAntor(ANT_SIZE_kb);  
        antor.setStatus(ANTOR_RT.A2A_PRELOADED); 
        this.addAntorToMemTracker(antor,"preload via gui click");
        return antor;
    }
    
    /**
     * Starts a download from every active live-mode peer that has an annode nid and provides
     * antor. Returns null once the request thread has started, or a message when the record has no
     * size or no peer qualifies. The outbound antor is created and tracked before peers are
     * checked, so it stays tracked even when no peer qualifies.
     */
    public String requestFileFromPeers(AnneFileNDE afr, int ANT_SIZE_kb){
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();      
        logAsRequestor("(requestFileFromPeers) "+afr.getNidLongstr());
        Long size = afr.getSize();
        if (size == null){
            logError("size can't be null here");
            return "invalid afr";
        }
        int expected_ants =  (int)Math.ceil(afr.getSize() / ANT_SIZE_kb);
        int antor_id = new Random().nextInt();
        String nidlongstring = Convert.toUnsignedLong(afr.nid);
        // Resolves the target folder for the file, the local-only folder for local records and the
        // neuron folder otherwise; the returned values are not kept.
        if (NeuronDataEntry.isLocal9s(afr.nid) || afr.isLocal()){
            a2aFileHelper.getLocalOnlyFolder(afr.nid);
        }
        else {
            a2aFileHelper.getNeuronFileFolderPath(nidlongstring);
        } 
        
        Antor antor = this.makeOutboundAntorObj(afr,antor_id, afr.getNid(), ANT_SIZE_kb);
        JsonObject req               = this.getDefaultRequest();
        // The same payload, with hops 1 and the requestor's finger, is encrypted separately for
        // each peer by doAntorInitialRequest.
        JsonObject payloadToEncrypt  = this.getDefaultPayloadToEncrypt("getAntor",antor_id,afr.getNid(),afr.getExt(),ANT_SIZE_kb);
        payloadToEncrypt.addProperty("hops", 1);
        payloadToEncrypt.addProperty("finger", afr.getFinger());
        
        ArrayList<Peer> peersToAsk = new ArrayList<Peer>();        
        List<Peer> peers = Peers.getActiveLIVEMODEPeers();     
        JsonArray fps = new JsonArray(); // flood paths
        for (Peer p : peers){
            // Both the ask list and the nid list include only peers that have an annode nid and
            // advertise antor service.
            if (p.getAnnodeNid()!=null && p.isAntorProvider()){  // don't bother with noobs
                logAsRequestor("adding peer to ask " + p.getFrenlyOr() + " for nid "+afr.getNid());
                peersToAsk.add(p);
                JsonObject fp = new JsonObject();
                fp.addProperty("nid", Conversions.getUnsignedString(p.getAnnodeNid()));
                fps.add(fp); // add the nid
            } 
        }
        if (peersToAsk.size()==0){
            npab.antorLog("no/valid paricipating peers to antor with");
            return "no valid/participating peers to ask for antor file " + afr.getNidLongstr();
        }
        // The peer list is stored on the antor before the thread starts. The thread asks the peers
        // one after another, so this method returns without waiting for any reply.
        antor.setPeersToAsk(peersToAsk);
        
        // antors run in their own thread
        new Thread(() -> { // asks all peers in turn
            this.doAntorInitialRequest(antor, peersToAsk, req, payloadToEncrypt, expected_ants);
        }).start();
        return null; // success
    } // end requestFileFromPeers()
    
    
    /**
     * Single-peer variant that returns the antor instead of a message. The peer must have an
     * annode nid and provide antor or the result is null, and by then the outbound antor is
     * already tracked.
     */
    public Antor requestFileFromPeer(AnneFileNDE afr, Peer peer, int ANT_SIZE_kb){
        int expected_ants =  (int)Math.ceil(afr.getSize() / ANT_SIZE_kb);
        int antor_id = new Random().nextInt();
        Antor antor = this.makeOutboundAntorObj(afr,antor_id, afr.getNid(), ANT_SIZE_kb);
        JsonObject req               = this.getDefaultRequest();
        JsonObject payloadToEncrypt  = this.getDefaultPayloadToEncrypt("getAntor",antor_id,afr.getNid(),afr.getExt(),ANT_SIZE_kb);
        payloadToEncrypt.addProperty("hops", 1);
        payloadToEncrypt.addProperty("finger", afr.getFinger());       
        ArrayList<Peer> peersToAsk = new ArrayList<Peer>();        
        JsonArray fps = new JsonArray(); // flood paths
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();      
        if (peer.getAnnodeNid() == null){
            String errormsg = "peer must have an annode nid to use ANTOR";
            CDEBUG.printf(CDEBUG.RED,errormsg);
            npab.antorLog(errormsg);
            return null;
        }
        if (!peer.isAntorProvider()){
            String errormsg = "peer must be an ANTOR provider";
            CDEBUG.printf(CDEBUG.RED,errormsg);
            npab.antorLog(errormsg);
            return null;
        }        
        peersToAsk.add(peer);
        JsonObject fp = new JsonObject();
        fp.addProperty("nid", Conversions.getUnsignedString(peer.getAnnodeNid()));
        fps.add(fp); // add the nid
        
        antor.setPeersToAsk(peersToAsk);        
        // antors run in their own thread!
        new Thread(() -> {
            this.doAntorInitialRequest(antor, peersToAsk, req, payloadToEncrypt, expected_ants);
        }).start();
        return antor;
    }
    

    
    /**
     * Asks each peer in order for the antor listing and stops early only once the antor is
     * complete. The one req object is reused, with nonce_bytes and encrMsg overwritten for each
     * peer's key. Any failure moves on to the next peer. A peer that has the file supplies the ant
     * list, becomes a provider and gets its first ant queued; the loop keeps going, so every peer
     * that has the file becomes a provider.
     */
    public void doAntorInitialRequest(Antor antor, ArrayList<Peer> peersToAsk, JsonObject req, JsonObject payloadToEncrypt, int expected_ants){
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();     
        npab.antorLog("sending initial antor request to " + peersToAsk.size() + " peer(s) for Antor " + antor.getNidLongstring());
        for (int p=0;p<peersToAsk.size();p++){
            if (antor.getStatus().equals(ANTOR_RT.A2A_COMPLETE) ){
                // finished out
                return;
            }
            PeerImpl peer = (PeerImpl) peersToAsk.get(p);
            byte [] pubKeyBytes = peer.getPubKeyBytes();  // peers without a pub key are skipped
            if (pubKeyBytes != null){                       
                EncryptedMessage EM = NetworkParametersAnneBase.getInstance().encryptJSONObj(payloadToEncrypt, pubKeyBytes);
                req.addProperty("nonce_bytes", Convert.toHexString(EM.getNonce()) );
                req.addProperty("encrMsg", Convert.toHexString(EM.getData() ));
                JsonObject encryptedResp  = peer.send(req);
                // A null reply, or one carrying an error field, is logged and the next peer is
                // tried.
                if (encryptedResp == null || encryptedResp.get("error")!=null){
                    String errormsg = encryptedResp == null ? "(doAntor) no response from " + peer.getFrenlyOr() : JSON.getAsString(encryptedResp.get("error"));
                    if (CDEBUG.canAntor()){
                        CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, errormsg);
                        npab.antorLog(errormsg);
                    }               
                    else {npab.antorLog(errormsg);}
                    continue;
                }
                // A plain bad status, as returnBad builds on the provider, is caught here before
                // decryption is tried.
                if (encryptedResp.get("status")!=null  &&  JSON.getAsString(encryptedResp.get("status")).equals("bad")){
                    String badMsg = "(unknown)";
                    if (encryptedResp.get("error_msg")!=null){
                        badMsg = JSON.getAsString(encryptedResp.get("error_msg"));
                    }
                    String errormsg = "(doAntor) bad message:" + badMsg + " " + peer.getFrenlyOr();
                    if (CDEBUG.canAntor()){
                        CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, errormsg);
                        npab.antorLog(errormsg);
                    }               
                    else {npab.antorLog(errormsg);}
                    continue;                    
                }
                // bGOODORNONE true, so a reply without encryption fields gives null rather than an
                // error object.
                JsonObject respDecrypted = getDecryptedJO(peer,encryptedResp,true);
                if (respDecrypted==null){
                    String errormsg = "(doAntor) Something went wrong w/ the decrypted response from " + peer.getFrenlyOr();
                    if (CDEBUG.canAntor()){
                        CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, errormsg);
                        npab.antorLog(errormsg);
                    }               
                    else {npab.antorLog(errormsg);}
                    continue;
                }
                                
                if (respDecrypted.get("status")==null){
                    String errormsg = "(doAntor) Must have a status on the return json.";
                    if (CDEBUG.canAntor()){
                        CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, errormsg);
                        npab.antorLog(errormsg);
                    }               
                    else {npab.antorLog(errormsg);}
                    continue;
                }
                else if (!JSON.getAsString(respDecrypted.get("status")).equals("good")){
                    String errormsg = "(doAntor) status was not good.";
                    if (CDEBUG.canAntor()){
                        CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, errormsg);
                        npab.antorLog(errormsg);
                    }               
                    else {npab.antorLog(errormsg);}                    
                    continue;
                }
                // this other peer has it
                Boolean bTHEYHAVEIT = false;
                if (JSON.getAsString(respDecrypted.get("status")).equals("good")){
                    // wehaveIt false removes the peer from the antor's ask list and records a miss
                    // in its stats; a reply without wehaveIt is treated as having the file.
                    if (respDecrypted.get("wehaveIt")!=null){
                        bTHEYHAVEIT = JSON.getAsBoolean(respDecrypted.get("wehaveIt"));
                        if (!bTHEYHAVEIT){
                            npab.antorLog("this peer " + peer.getFrenly() + " does not have this antor."); 
                            System.out.println("this peer " + peer.getFrenly() + " does not have this antor."); 
                            peer.antStatsBumpHasAntor(false);
                            antor.removePeerToAsk(peer.getUID());
                            continue;
                        }
                    }
                    
                    // file_nid from the reply names the metadata file written below.
                    Integer antor_id = JSON.getAsInt(respDecrypted.get("antor_id"));
                    Long file_nid = Conversions.getAsLongFromJSON(respDecrypted, "file_nid"); 
                    if (CDEBUG.canAntor()){
                        CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP, CDEBUG.BLUE, peer.getFrenlyOr(),CDEBUG.GREEN,"Antor " + antor_id  + " file_nid:"+file_nid + " came back good, this user has it!" );
                    }
                    npab.antorLog("Antor "+antor.getNidLongString()+" came back good, this user has it!");
                    // we should have an antor object at this point
                    antor.setStatus(ANTOR_RT.A2A_OUT_ANTOR_REQ);                    
                    peer.antStatsBumpHasAntor(true);
                    JsonArray ants = null;
                    if (respDecrypted.get("ants")!= null){
                        ants = JSON.getAsJsonArray(respDecrypted.get("ants"));
                        logAsRequestor("setting **" + ants.size() +"** ant(s) from json");
                        // On the requestor side the provider's ant list defines the antor's ants.
                        antor.setAntsFromPeerJson(ants);
                        npab.antorLog("Antor "+antor.getNidLongString()+" total ants to get:" + ants.size());              
                        Long fileSize = null;
                        if (respDecrypted.get("fileSize")!= null){
                            fileSize = JSON.getAsLong(respDecrypted.get("fileSize"));
                        }
                        Integer totalb64length = null;
                        if (respDecrypted.get("totalb64length")!= null){
                            totalb64length = JSON.getAsInt(respDecrypted.get("totalb64length"));
                        }
                        String filehash = null;
                        if (respDecrypted.get("filehash")!= null){
                            filehash = JSON.getAsString(respDecrypted.get("filehash"));
                        }                        
                        String version = null;
                        if (respDecrypted.get("version")!= null){
                            version = JSON.getAsString(respDecrypted.get("version"));
                        }
                        int totalAnts = JSON.getAsInt(respDecrypted.get("totalAnts"));
                        // The metadata file is written to disk without ant data only when the
                        // advertised totalAnts equals the list received and fileSize,
                        // totalb64length and filehash are all present.
                        if (totalAnts == ants.size() && fileSize!= null && totalb64length!= null && filehash != null){
                            ANTORHELPER.makeANTOR_fileOnDisk_nodata(antor.ants, filehash, fileSize, totalb64length,  antor.getFilePath(), Conversions.getUnsignedString(file_nid),  antor.ANT_SIZE_b, true, version);
                        }
                    }
                    else {  
                        logAsRequestor("no .ants present on this json for antor_id "+antor_id);
                        if (CDEBUG.canAntor()){
                            CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP, CDEBUG.BLUE, peer.getFrenlyOr(),CDEBUG.RED,"no ants for antor_id " + antor_id );                            
                        }
                    }
                    // The peer joins the antor's providers, and the library view is refreshed when
                    // a GUI is running.
                    antor.addPeerToProviderList(peer);
                    
                    ALEXANNDRIA_OBJ afl = ANNEGUI.getInstance()==null ? null : ANNEGUI.getInstance().getAFL();
                    if (afl!=null){
                        afl.antorUpdated(antor);
                    }
                    
                    logAsRequestor("adding peer to provider, they have it.");
                    
                    // Only the first ant for this peer is queued here; getAntFromPeer queues the
                    // following ones after each success.
                    AntTrack at = antor.getNextAntFrom(peer.getUID());                    
                    if (at != null){       
                        // try getting it
                        at.setTryingPeer(peer.getUID());  
                        this.setNextAntRequest(at);
                    }    
                    
                }
                else {
                    String error_msg = "";
                    if (respDecrypted.get("error_msg") != null){
                        error_msg = JSON.getAsString(respDecrypted.get("error_msg"));
                    }
                    if (CDEBUG.canAntor()){
                        CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "Antor came back bad. error:" + error_msg);
                        npab.antorLog("Antor came back bad. error:" + error_msg);
                    }               
                    else {npab.antorLog("Antor came back bad. error:" + error_msg);}
                    continue;                           
                }
            }
        }
    } // end doAntorInitialRequest
    
 
    /**
     * Builds the inner request that is encrypted for a peer. file_nid travels as an unsigned
     * decimal string, the extension only when not null, and ANT_SIZE_kb only when it differs from
     * the 512 the provider assumes.
     */
    public static JsonObject getDefaultPayloadToEncrypt(String subtype, int antor_id, Long file_nid, String file_ext,Integer ANT_SIZE_kb){
        JsonObject payloadToEncrypt = new JsonObject();
        payloadToEncrypt.addProperty("antor_request_type", subtype);
        payloadToEncrypt.addProperty("antor_id", antor_id);
        payloadToEncrypt.addProperty("file_nid", Conversions.getUnsignedString(file_nid));  
        if (file_ext != null){
            payloadToEncrypt.addProperty("file_ext", file_ext);
        }
        if (ANT_SIZE_kb != 512){
            payloadToEncrypt.addProperty("ANT_SIZE_kb", ANT_SIZE_kb);
        }
        
        return payloadToEncrypt;
    }
    /**
     * Plain outer envelope; callers add nonce_bytes and encrMsg after encrypting the payload.
     */
    public static JsonObject getDefaultRequest(){
        JsonObject req = new JsonObject();
        req.addProperty("protocol", "A1");             
        req.addProperty("annode_mode", ANNE.getBlockchainProcessor().ANNODE_MODE); 
        req.addProperty("announced_port", ANNE.getPropertyService().getInt(Props.P2P_PORT));
        req.addProperty("requestType", "anntorService");
        return req;
    }

    /**
     * Unencrypted error reply with status bad and error_msg; antor_id and file_nid are added only
     * when known, and the message is logged with a ***bad*** prefix.
     */
    static JsonObject returnBad(String msg, Integer antor_id, Long file_nid){
         // return antor_id and file nid only if they are available 
        JsonObject response = new JsonObject();
        response.addProperty("status", "bad");
        response.addProperty("error_msg", msg);
        if (antor_id !=null){
            response.addProperty("antor_id", antor_id);
        }
        if (file_nid != null){
            response.addProperty("file_nid", Conversions.getUnsignedString(file_nid));
        }    
        NetworkParametersAnneBase.getInstance().antorLog("***bad*** " + msg);
        return response;
    }

    /**
     * FIFO queue of ant requests fed by doAntorInitialRequest, getAntFromPeer and antorGetter;
     * additions and the draining loop synchronize on the list itself.
     */
    private ArrayList<AntTrack> next_ant_requests = new ArrayList<AntTrack>();
    public void setNextAntRequest(AntTrack at){
        NetworkParametersAnneBase.getInstance().antorLog("setting next ant request for nid:" + at.getNid() + " ant " + at.index);
        synchronized (next_ant_requests) {
            next_ant_requests.add(at);
        }
    }
    
    // scheduled task: hands queued ant requests to worker threads
    private static final Runnable antorGetter = new Runnable() {   
        // lock and bISRUNNING stop runs from overlapping: a run that starts while another is still
        // active returns at once.
        private final Object lock = new Object();
        private boolean bISRUNNING = false;
        // Counts consecutive runs that found the queue empty.
        private int nothing = 0;
        // Four worker threads run getAntFromPeer whatever MAX_THREADS_PER_CYCLE is; extra
        // submitted tasks wait in the executor's queue.
        private final ExecutorService executor = Executors.newFixedThreadPool(4);
        @Override
        public void run() {
            synchronized (lock) {if (bISRUNNING) {return;} bISRUNNING = true;}
            try {
                ANTORUS antorus = ANTORUS.getInstance();
                if (antorus == null || antorus.bALL_PAUSED){
                    return;
                }
    
                // occasionally remove the expired antors
                if (antorus.antorMap.size()>0  &&  new Random().nextInt(1001) > 1000){   // about 1 in 1000
                    antorus.removeExpiredAntors();
                }
                // The first three empty runs return. On the fourth, every requestor-side antor
                // that is not complete has its redoable ants reset to not started and queued
                // again. The counter restarts after that, and on every run that finds work.
                if (antorus.next_ant_requests.size()==0){
                    nothing++;
                    if (nothing<=3){
                        return;
                    }
                    // nothing queued for a while: requeue the redoable ants
                    for (Antor antor : antorus.antorMap.values()) {
                        if (antor.bWE_ARE_THE_PROVIDER || antor.getStatus().equals(ANTOR_RT.A2A_COMPLETE)){
                            continue;
                        }
                        for (int j=0;j<antor.ants.size();j++){
                            if ( antor.ants.get(j).redoable() ){
                                antor.ants.get(j).setStatus(AntTrack.AntTrackStatus.ATS_NOT_STARTED);
                                antorus.setNextAntRequest(antor.ants.get(j));
                            }   
                        }                        
                    }
                }
                nothing = 0;
                
                
                int maxPerCycle = antorus.MAX_THREADS_PER_CYCLE;
                List<AntTrack> tasksToSubmit = new ArrayList<>();
                synchronized (antorus.next_ant_requests) {
                // The pre-decrement allows exactly MAX_THREADS_PER_CYCLE removals: with 4,
                // maxPerCycle goes 3, 2, 1, 0, then -1 stops the loop. Null, done or in-progress
                // entries still use up a slot and are dropped from the queue.
                while (--maxPerCycle >= 0 && antorus.next_ant_requests.size() > 0) {
                    AntTrack at = antorus.next_ant_requests.get(0);
                    antorus.next_ant_requests.remove(0);
                    if (at==null){
                        System.out.println("inconceivable!");
                        continue;
                    }
                    if (at.isDone() || at.isInProgress()){
                        continue;
                    }
                    tasksToSubmit.add(at);
                }
                }
                
                // Tasks are submitted after the lock is released, so the queue is free while the
                // workers start.
                for (AntTrack at : tasksToSubmit){
                    executor.submit(() -> antorus.getAntFromPeer(at));
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }  
            finally {
                synchronized (lock) {  bISRUNNING = false; }
            }
        }
    }; 

    
    /**
     * Fetches one ant from the peer recorded as trying it. Returns -1 when there is no such peer
     * or the reply fails a check, calling setBadAntTry_andNext for reply failures, and 1 once the
     * data is stored. The ant is marked pending before the blocking send, and the try time is
     * recorded after it.
     */
    private int getAntFromPeer(AntTrack at){
        Integer uid = at.getTryingUID();
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();     
        
        if (uid == null){
            return -1;
        }
        PeerImpl peer = (PeerImpl) Peers.getPeerByPeerUID(uid);
        if (peer ==null){
            npab.antorLog("getAntFromPeer, no peer uid:"+uid);
            return -1;
        }
        
        JsonObject req               = this.getDefaultRequest();
        JsonObject payloadToEncrypt  = this.getDefaultPayloadToEncrypt("getAnt",at.getAntorId(),at.getFileNid(),at.getExt(),at.getANTSIZE());
        payloadToEncrypt.addProperty("requested_ant_index", at.getIndex());
        byte [] pubKeyBytes = peer.getPubKeyBytes(); 
        EncryptedMessage EM = NetworkParametersAnneBase.getInstance().encryptJSONObj(payloadToEncrypt, pubKeyBytes);
        req.addProperty("nonce_bytes", Convert.toHexString(EM.getNonce()) );
        req.addProperty("encrMsg", Convert.toHexString(EM.getData() ));
        at.setStatus(AntTrack.AntTrackStatus.ATS_PENDING);
        JsonObject resp = peer.send(req);
        at.updateTriedWhen(uid);
        // decrypt the response
        // check the request and the status.
        JsonObject respDecrypted = this.getDecryptedJO(peer,resp, true);
        if (respDecrypted==null){
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "(getAnt) Something went wrong w/ the decrypted response.");
            }
            at.setBadAntTry_andNext(uid, "(getAnt) Something went wrong w/ the decrypted response.");
            return -1;
        }
        
        if (respDecrypted.get("status")==null){
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "(getAnt) Must have a status on the return json.");
            }               
            at.setBadAntTry_andNext(uid,  "(getAnt) Must have a status on the return json.");
            return -1;
        }
        
        else if (!JSON.getAsString(respDecrypted.get("status")).equals("good")){
            String emsg = "";
            if (respDecrypted.get("error_msg")!=null){
                emsg       = JSON.getAsString(respDecrypted.get("error_msg"));
            }
            else {
                emsg = "(getAnt) status was not good.";
            }
            
            if (CDEBUG.canAntor()){
                CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, emsg);
            }  
            at.setBadAntTry_andNext(uid,  emsg);
            return -1;
        }
        
        
        if (respDecrypted.get("ant_index")==null){
                if (CDEBUG.canAntor()){
                    CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "(getAnt) missing ant_index for ant return.");
                }               
                at.setBadAntTry_andNext(uid,  "(getAnt) missing ant_index for ant return.");
                return -1;
        }
        // The index in the reply must equal the one this AntTrack asked for, so data for another
        // ant is rejected instead of stored.
        Integer ant_index = JSON.getAsInt(respDecrypted.get("ant_index"));
        if (at.index != ant_index.intValue() ){
                if (CDEBUG.canAntor()){
                    CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "(getAnt) ant index mismatch.");
                }               
                at.setBadAntTry_andNext(uid,  "(getAnt) ant index mismatch.");
                return -1;
        }
        
        
        if (respDecrypted.get("finger")==null){
                if (CDEBUG.canAntor()){
                    CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "(getAnt) missing finger for ant return.");
                }               
                at.setBadAntTry_andNext(uid,  "(getAnt) missing finger for ant return.");
                return -1;
        }              
        // The provider's finger is kept with the data so it is stored alongside the ant it
        // describes.
        String antFinger = JSON.getAsString(respDecrypted.get("finger"));
        String b64data = null;
        
        if (respDecrypted.get("b64data")==null){
                if (CDEBUG.canAntor()){
                    CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP,CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "(getAnt) missing b64data");
                }               
                at.setBadAntTry_andNext(uid,  "(getAnt) missing b64data");
                return -1;
        }           
        b64data = JSON.getAsString(respDecrypted.get("b64data"));
        // addB64data stores the data and finger on this AntTrack, which the antor already holds in
        // its ant list.
        at.addB64data(peer,b64data,antFinger);  // antor is already pointing at it, side effect
        if (at.getNid()==null){
            CDEBUG.printf(CDEBUG.RED, "why is nid null? IMPOSSIBLE!!!");
        }
        // Progress event with the antor's done count and total ant count, for example 3 of 10.
        ALEXANNDRIA_OBJ.fireAntArrived(at.antor.afr, at.antor.getDones(), at.antor.ants.size());  // percentage update for the player or other objects
        
        // On the first success in the process bTHREADSPAWNER is false, so up to
        // MAX_THREADS_PER_CYCLE - 1 more ants from this peer are queued, 500 ms apart, before the
        // flag is set; with 4 that is three ants. Each later success queues one next ant. The flag
        // is shared by all antors, and nothing in this class sets it back to false.
        AntTrack nextAnt = at.antor.getNextAntFrom(uid);    
        if (nextAnt != null){
            if (!this.bTHREADSPAWNER){
                // queue up to MAX_THREADS_PER_CYCLE - 1 further ants from this peer
                for (int m = 0; m < (this.MAX_THREADS_PER_CYCLE - 1); m++) {
                    // Each ant is bound to this peer before it is queued, so getAntFromPeer knows
                    // which peer to ask.
                    nextAnt.setTryingPeer(uid);        
                    this.setNextAntRequest(nextAnt);
                    nextAnt=at.antor.getNextAntFrom(uid);
                    if (nextAnt == null) {
                        // No more ants left to process
                        break;
                    }
                    // sleep .5 seconds
                    try{
                        // The pause runs inside the worker thread: with three ants queued the
                        // worker is held for up to 1.5 seconds.
                        Thread.sleep(500);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }          
                this.bTHREADSPAWNER = true;
                return 1;
            }
            
            // LINEAR MODE, JUST KEEP GOING
            nextAnt.setTryingPeer(uid);  
            this.setNextAntRequest(nextAnt);              
        }
        return 1;
        
    }
    
    /**
     * Pausing only stops antorGetter from dispatching; queued requests stay queued and workers
     * already running are not interrupted. Resuming lets the next scheduled run carry on.
     */
    public void pauseAllTransfers(){
        this.bALL_PAUSED = true;
    }
    public void resumeAllTransfers(){
        this.bALL_PAUSED = false;
    }
}
