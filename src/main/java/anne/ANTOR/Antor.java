/*
 * Tracks one file transfer split into fixed-size Base64 pieces (ants), either as the side serving
 * the pieces or as the side collecting them. A provider loads a descriptor JSON through
 * loadAndProcessAntor, shares its ant list with addAllAnts and produces each ant's Base64 text on
 * demand in getB64Ant. A requestor builds its list from setAntsFromPeerJson, picks the next ant
 * and peer through getBestPeer and the getNextAnt* selectors, and once every ant is done, setDone
 * joins, decodes and checks the data against the on-chain fingerprint before writing it. The file
 * record (afr), attached once by setAFR, decides the folder and extension used throughout, and
 * status changes are pushed to the GUI file list when a GUI instance exists.
 */
package anne.ANTOR;

import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.AnneFiles;
import anne.ANNEGUI;
import anne.ANTOR.ANTORUS.ANTOR_RT;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.RelonDataEntry;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import static anne.ANTOR.AntTrack.AntTrackStatus.ATS_DONE;
import static anne.ANTOR.AntTrack.AntTrackStatus.ATS_NOT_STARTED;
import static anne.ANTOR.AntTrack.AntTrackStatus.ATS_PRELOADED;
import static anne.utils.CDEBUG.printf2;

public class Antor { 
    
    /**
     * Guards the check-then-fill of an ant's Base64 data in getB64Ant, so two callers of that
     * method do not both extract the same piece.
     */
    private ReentrantLock lock = new ReentrantLock();
   public Integer dmPeerUID = null;
    /**
     * Peers recorded as able to serve this file; addPeerToProviderList keeps them unique, and
     * getBestPeer, getNextAntFromNot and getTotalPeersCnt read them.
     */
    public ArrayList<Integer> provider_uids = new ArrayList<>();
    public ArrayList<Long> provider_nids = new ArrayList<>();
    /**
     * Ant trackers in list order. getB64Ant searches by index when an entry's position and index
     * differ, while getThisAnt just returns null in that case.
     */
    public ArrayList<AntTrack> ants = new ArrayList<>();
    public Integer antor_id = null;
    /**
     * Peers approved for this transfer; holds the constructor's peerUID when one is given and
     * grows through addApprovedPeerUID without duplicates.
     */
    public ArrayList<Integer> peerUIDs = new ArrayList<>();
    public Long  fileNid = null;
    /**
     * Unsigned text of fileNid, the id given to the constructor; returns an empty string rather
     * than null when it is missing, unlike getNidLongstring, which reads the record's nid.
     */
    public String getNidLongString() { 
        if (fileNid==null) return "";
        return Conversions.getUnsignedString(fileNid);
    }
    public String filehash=null;
    public JsonObject antorJO = null;
    public void setAntorJO(JsonObject jo) { this.antorJO = jo; }
    public String getBestName() { 
        if (afr==null) return "";
        return afr.getBestName();
    }
    /**
     * Fingerprint copied from the file record in setAFR; getFileHash returns it, and setDone
     * compares it with the MD5 of the rebuilt data.
     */
    public String fingerFR = null;  //on chain
    /**
     * Uid of a peer marked good by goodPeer; getBestPeer hands it out once and resets it to -1,
     * which means none.
     */
    public int last_good_peer = -1;
    public Boolean bWE_ARE_THE_PROVIDER = false;
    public Boolean bLOADEDANDPROCESSED = false;
    /**
     * Maximum bytes per ant; the constructor replaces it with ANT_SIZE_kb times 1000, so 512 gives
     * 512000.
     */
    public int ANT_SIZE_b =  512 * 1000;  //default 512kb
    public long totalb64length = 0;
    public String getTotalB64length() { throw new UnsupportedOperationException("Unimplemented method 'getTotalB64length'"); }
    public long fileSize = 0;
    public String ext = null;
    public AnneFileNDE  afr = null;
    public byte[] decodedImageData = null;
    public int timeComplete = 0;
    public String last_error = null; //if we have a message explaining error 
    /**
     * Records the message shown by getStatusLbl and asks the GUI file list to redraw this transfer
     * when the GUI instance exists.
     */
    public void setError(String error) {   
        last_error = error;
        CDEBUG.printf(CDEBUG.RED,  "ANTOR Error: " +  error);
        if (ANNEGUI.getInstance()!=null) 
            ANNEGUI.getInstance().getAFL().antorUpdated(this);
    }
    public void clearError() { last_error = null; }

    /**
     * Appends the last error to the base label, e.g. "getting ants (Error: fingerprint (hash)
     * mismatch)"; an empty error string is treated as no error.
     */
    public  String getStatusLbl() { 
        String baseStatus = getBaseStatus();
        if (last_error!=null && !last_error.isEmpty())
            return  baseStatus + " (Error: " + last_error + ")";
        return baseStatus;
    }
    /**
     * Non-local records use the neuron folder keyed by the unsigned fileNid; local ones (a local
     * 9s nid or a local record) use the local-only folder keyed by the record's nid. afr must
     * already be set, since afr.nid is read first.
     */
    public Path getFilePath() { 
        if (NeuronDataEntry.isLocal9s(afr.nid)==false && afr.isLocal()==false) { 
            return a2aFileHelper.getNeuronFileFolderPath(Conversions.getUnsignedString(this.fileNid));
        } else 
            return a2aFileHelper.getLocalOnlyFolder(afr.nid);
    }

    /**
     * Snapshot for the socket side; the nid comes from the file record, and afr.getJOForSocket
     * needs afr set, so this must not be called before setAFR.
     */
    public JsonObject getJO() { 
        JsonObject jo = new JsonObject();  
        jo.addProperty("nid", getNidLongstring());
        jo.addProperty("fileSize", getFileSize());
        jo.addProperty("status", getStatus().toString());
        jo.addProperty("statusLbl", getStatusLbl());
        jo.addProperty("peers", getTotalPeersCnt());
        jo.addProperty("prog", getProg());
        JsonObject afr_jo = this.afr.getJOForSocket();
        jo.add("afr", afr_jo);
        return jo;
    }
    /**
     * UIDs of peers to try when no provider is known yet; getBestPeer picks from here at random,
     * and removePeerToAsk drops entries one at a time.
     */
    private ArrayList<Integer> peersToAsk = new ArrayList<>();
    /**
     * Appends each peer's UID in order and keeps duplicates; a null list is logged and ignored,
     * leaving earlier entries in place.
     */
    public void setPeersToAsk(ArrayList<Peer> pta) { 
        if (pta==null)  { System.out.println("NO PEERS TO ASK!!!!"); return; }         
        for (Peer p : pta) peersToAsk.add(p.getUID());
    }
    public ArrayList<Integer> getPeersToAsk() { return peersToAsk; }

    /**
     * Folder for this file's data and ant pieces, set from getFilePath when the record is
     * attached.
     */
    private Path neuronsFolder = null;
    public Path getNeuronsFolder() { return neuronsFolder; }
    public void setFolder(Path nf)  { neuronsFolder=nf; }


    /**
     * Does nothing when a record is already attached. Otherwise it uses the given record, or looks
     * fileNid up in the ANNE data space and then in LOCAL_ONLY. chase() runs before attaching only
     * when no extension is known yet and the record came from the caller or from the ANNE space.
     */
    public void getAndSetAFR(AnneFileNDE afrIN)  {
        CDEBUG.printf(CDEBUG.CYAN, "(getAndSetAFR)");
        if (afr!=null) return;
        if (afrIN!=null) { 
            if (getBestExt().length()==0)
                afrIN.chase();
            setAFR(afrIN);
        } else { 
            //get AFR from record
            if (fileNid==null) {
                System.out.println("we have no fileNid to get AFR with.");
                return;
            }
           AnneFiles AF = NetworkParametersAnneBase.getInstance().getAF();
           if (AF==null) {
                System.out.println("somehow we have no AF???");
                return;
           }
            AnneFileNDE afr2 = AF.getFileRecord(fileNid, true, RelonDataEntry.DATA_SPACE.ANNE);
            if (afr2!=null) {
                if (getBestExt().length()==0)
                    afr2.chase();
                setAFR(afr2);                
            } else { 
                afr2 = AF.getFileRecord(fileNid, true, RelonDataEntry.DATA_SPACE.LOCAL_ONLY);
                if (afr2==null) {
                    System.out.println("could not (anotor.getAndSetAFR)");
                } else {
                    setAFR(afr2);
                }
            }
        }

        if (afr==null) return;

    }

    /**
     * The first call wins and later calls are ignored. The field is assigned before setFolder
     * because getFilePath reads afr; the fingerprint and extension are then copied from the
     * record.
     */
    public void setAFR(AnneFileNDE afr) { 
         CDEBUG.printf(CDEBUG.CYAN, "setAFR");
        if (this.afr!=null) return;
        this.afr = afr;
        setFolder(getFilePath());
        this.setFingerFromRequestor(afr.getFinger());
        this.setExt(afr.getExt());   
        NetworkParametersAnneBase.getInstance().antorLog("setting AFR for fileNid:" + fileNid + " finger "+afr.getFinger());                              
    }

    /**
     * Moving to A2A_PRELOADED also gives each ant the default status ATS_PRELOADED; other statuses
     * leave the ants untouched.
     */
    public void setStatus(ANTOR_RT status) { 
        this.status = status;
        if (this.status.equals(ANTOR_RT.A2A_PRELOADED)) {
            for (AntTrack at : ants) 
                at.setStatusDefault(ATS_PRELOADED);
        }
    }
    /**
     * Starts as A2A_NOT_SET, which getBaseStatus shows as "unk" and getProg treats like any
     * unfinished state.
     */
    private ANTOR_RT status = ANTOR_RT.A2A_NOT_SET;
    public ANTOR_RT getStatus() { return status; }
    /**
     * Without a record this returns the text "AFR MISSING" in place of a size.
     */
    public String getPrettyFileSize() { 
        if (afr==null) {
            System.out.println("FIX THIS YOU JACKASS");
            return "AFR MISSING";
        }
        return a2aFileHelper.formatSize(afr.getSize());
    }

    /**
     * A null peerUID means this side serves the file, so no peer is approved and
     * bWE_ARE_THE_PROVIDER is set; otherwise that peer becomes the first approved peer.
     * ANT_SIZE_kb counts 1000 bytes per kb.
     */
    public Antor (Integer antor_id, Integer peerUID, Long file_nid, int ANT_SIZE_kb) {   
        this.antor_id = antor_id;
        this.fileNid = file_nid;
        ANT_SIZE_b = ANT_SIZE_kb * 1000;  
        //peerUID is who we send the record to, the peer WE expect to provide the file to us
        if (peerUID!=null) 
            peerUIDs.add(peerUID);
        else //this is if WE are the provider
            bWE_ARE_THE_PROVIDER = true;            
    }
    /**
     * Prefers a non-empty stored extension; otherwise it copies the record's extension into ext so
     * later calls reuse it. Returns an empty string when neither exists.
     */
    public  String getBestExt() { 
        if (ext!=null && ext.length()>0) return ext;
        if (afr!=null) { 
            ext =  afr.getExt();
            return ext;
        }
        return "";
    }

    /**
     * Builds an HTML summary joined with <BR>; without a record it shows a placeholder line, and
     * getPrettyFileSize reports the record as missing.
     */
    public String htmlFormattedPrint() {    
        ArrayList<String> lines = new ArrayList<>();
        if (afr!=null) { 
            lines.add("<B>name</b>:"+afr.getName());
            lines.add("<b>ext</b>:"+getBestExt());
            lines.add(""+afr.getPath());
        } else { 
            lines.add("<B>** afr not set **</b>");
        }
        lines.add("<B>ant size max</b>:"+ANT_SIZE_b);
        String ants_lbl = " ants: unk";
        if (ants.size()==1)
            ants_lbl = " ants: 1";
        else    
            ants_lbl = " ants: "+ants.size();
        lines.add("<B>fileSize</b>:"+getPrettyFileSize() + ants_lbl);
        lines.add("<B>nid</b>:"+fileNid);
        lines.add("<B>finger</b>:"+fingerFR);
        if (timeComplete > 0) { 
            lines.add("<B>time complete</b>:"+timeComplete);
        }
        String result = String.join("<BR>", lines);
        return result;
    }

    /**
     * Counts the union of approved and provider uids, skipping nulls; with peerUIDs [3, 4] and
     * provider_uids [4, 9] the result is 3.
     */
    public int getTotalPeersCnt() { 
        ArrayList<Integer> uniques = new ArrayList<Integer>();
        for (Integer uid : peerUIDs) { 
            if (uid==null) continue;
            if (uniques.contains(uid)) continue;
            uniques.add(uid);
        }
        for (int uid : provider_uids) { 
            if (!uniques.contains(uid)) 
                uniques.add(uid);
        }
        return uniques.size();
    }
    
    /**
     * Maps the transfer status to a short label; A2A_NOT_SET and any status not listed here give
     * "unk".
     */
    public String getBaseStatus() {
        if (status==null) return "unk";
        if (status.equals(ANTOR_RT.A2A_OUT_ANTOR_REQ)) return "getting provider";
        if (status.equals(ANTOR_RT.A2A_OUT_ANTS_EXCHANGING)) return "sending ants";
        if (status.equals(ANTOR_RT.A2A_IN_ANTOR_REQ)) return "peer request";
        if (status.equals(ANTOR_RT.A2A_IN_ANTS_EXCHANGING)) return "getting ants";
        if (status.equals(ANTOR_RT.A2A_COMPLETE)) return "complete";
        if (status.equals(ANTOR_RT.A2A_PRELOADED)) return "preloaded";
        return "unk";

    }
    //prog out of 100; if totalparts unk, return 0
    public int getProg() { 
        // Complete and preloaded transfers report 100. Otherwise the result is the share of done
        // ants with integer division, so 3 of 10 gives 30 and 1 of 3 gives 33. Returning 0 when
        // none are done also keeps an empty ant list from dividing by zero.
        if (status==null) return 0;
        if (status.equals(ANTOR_RT.A2A_COMPLETE)==true || status.equals(ANTOR_RT.A2A_PRELOADED)) return 100;
        int dones = 0;
        int total = ants.size();
        for (AntTrack at : ants) { 
            if (at.isDone()) dones++;
        }
        if (dones == 0) return 0;
        return dones*100/total;
    }

    /**
     * Same count of done ants that getProg uses, without the status shortcut.
     */
    public int getDones() { 
        int dones = 0;
        for (AntTrack at : ants) { 
            if (at.isDone()) dones++;
        }
        return dones;
    }
    public String getDisplaySizeStr() { 
        if (afr==null) 
            return "afr not set";
        return ants.size() + " ants " + a2aFileHelper.formatSize(afr.getSize());
    }
    public String getFileName() { 
        if (afr==null) 
            return "afr not set";
        return afr.getName();
    }

    /**
     * Keeps nids and uids unique separately, so a peer already listed by uid can still add a new
     * nid.
     */
    public void addPeerToProviderList(Peer peer) { 
        Long nid = peer.getAnnodeNid();
        if (!provider_nids.contains(nid))
            provider_nids.add(nid);
        if (!provider_uids.contains(peer.getUID())) 
            provider_uids.add(peer.getUID());
    }

    //if we remove from peersToAsk then if we call it multiple times, it won't go thru uid's and be redundant
    public void removePeerToAsk(int uid) { 
        int i = 0;
        // Removes only the first matching uid, by position. The break is required because removing
        // from the list inside a for-each would make the next iteration throw
        // ConcurrentModificationException.
        for (int p: peersToAsk) {
            if (p==uid) { 
                peersToAsk.remove(i);
                break; //ends or i won't match anymore
            }
            i++;
        }
    }
    /**
     * Only complete transfers can expire. Returns true when more than expired_secs seconds have
     * passed since timeComplete, measured by the peer time service.
     */
    public Boolean isExpired(int expired_secs) { 
        if (status!=ANTOR_RT.A2A_COMPLETE) return false;
        int ss = Peers.timeService.getSecondsElaspsedSinceEpoch();
        if (ss - this.timeComplete > expired_secs) {
            return true;  //expired
        }
        return false;
    }

    public int getDownloadingPeers() { 
        return peerUIDs.size();
    }

    /**
     * Adds a non-null uid once, then refreshes the GUI file list even when nothing was added.
     */
    public void addApprovedPeerUID(Integer peerUID) { 
        if (peerUID!=null) {
            if (peerUIDs.indexOf(peerUID)==-1) 
                this.peerUIDs.add(peerUID);
        }
        if (ANNEGUI.getInstance()!=null) { 
            ALEXANNDRIA_OBJ afl = ANNEGUI.getInstance().getAFL();
            if (afl!=null) { 
                afl.antorUpdated(this);
            }
        }
    }
    /**
     * A null uid stands for the local side and is always approved; any other uid must be in
     * peerUIDs.
     */
    public Boolean isApprovedPeer(Integer peerUID) { 
        if (peerUID==null) 
            return true; //this is us here.
        if (peerUIDs.contains(peerUID)) 
            return true;
        else 
            return false;
    }

    public AntTrack getB64Ants(int requested_ant_index) { 
        return null;
    }

    /**
     * Provider-side lookup of one ant's data. The list position is tried first, and the whole list
     * is searched by index only when that entry's index differs. The Base64 text is produced on
     * first request by ANTORHELPER.getB64AntString and kept on the tracker for later requests.
     */
    public AntTrack getB64Ant(int requested_ant_index) { 
        ANTORUS.logAsProvider("getting ant index " + requested_ant_index+ " of " + ants.size());
        if (ants==null) { 
            ANTORUS.logAsProvider("Catastrophic null ants array");
            return null;
        }
        //maybe we didn't load this provider-side yet
        if (ants.size()==0) {
            ANTORUS.logAsProvider("problem, no ants for this antor have been loaded");
            return null;
        }

        // ants.get throws IndexOutOfBoundsException when requested_ant_index is not below
        // ants.size(), so callers must pass an index inside the list.
        AntTrack at = ants.get(requested_ant_index);
        if (at!=null && at.index!=requested_ant_index)  { 
            //find it!
            for (int a=0; a < ants.size(); a++) { 
                if (ants.get(a).index==requested_ant_index) {
                    at = ants.get(a);
                    break;
                }
            }
        }
         if (at==null) ANTORUS.logAsProvider("big trouble little china with provider-side antor "+fileNid);
    
        // Last chance to learn the extension passed to getB64AntString; afr must be set here when
        // ext is empty.
        if (ext==null || ext.length()==0) ext = afr.getExt(); //final attempt
        
        //here we make it if we need it
        lock.lock();  // Acquire the lock before modifying shared data
        // The null test and the set happen under the same lock, so two concurrent requests through
        // this method extract a given ant once.
        try {
            if (at.getB64data()==null)  {
                if (at.bLAST) ANTORUS.logAsProvider("antor last ant.. ext:"+ext);
                ANTORUS.logAsProvider("extracting and setting b64 data for file "+fileNid+" index " + requested_ant_index);
                at.setB64data(ANTORHELPER.getB64AntString(fileNid, ext, requested_ant_index, ANT_SIZE_b, fileSize));
            }
        } finally {
            lock.unlock();  // Release the lock after modifying shared data
        }
        return at;
    }
    /**
     * Returns true at once when already complete. Otherwise it returns true only after every ant
     * reports done and setDone has run, even if setDone then rejects the data and leaves the
     * status unchanged.
     */
    public Boolean testDone() { 
        if (status.equals(ANTOR_RT.A2A_COMPLETE)==true) {
            ANTORUS.logAsRequestor("(testDone), already complete status.");
            return true;
        }
        for (int a=0; a < ants.size(); a++) { 
            if (ants.get(a).isDone()==false) return false;  //someone isn't done
        }
        setDone("r");
        return true;  //all are done
    }


    /**
     * Requestor-side finish: joins the ants' Base64 text in list order, pads and decodes it, and
     * checks the MD5 of the re-encoded data against the on-chain fingerprint. Only on a match does
     * it write the binary file and a descriptor beside it, set A2A_COMPLETE and fire the arrival
     * events. A decode error, a hash mismatch or a failed write returns with the status unchanged.
     */
    public void setDone(String PorR) { 
        ANTORUS.logAsRequestor("(setDone), setting antor status to done for file "+ getNidLongstring());
        //time to write file to neurons folder... but we should never accept full file as a peer, just b64 ants.
        if (ants.size()==0) {
            ANTORUS.logAsRequestor("WE HAVE NO ANTS!  BIG TROUBLE!");
            return;
        }
        StringBuilder combinedBase64 = new StringBuilder();
        for (AntTrack at : ants) {
            String chunk = at.getB64data();
            combinedBase64.append(chunk);
        }
        String fullBase64 = combinedBase64.toString();
        // Fix padding if needed
        int paddingCount = (4 - fullBase64.length() % 4) % 4;
        if (paddingCount > 0) {
            fullBase64 += "=".repeat(paddingCount);
            printf2(CDEBUG.CYAN, "FIXING PADDING!", CDEBUG.YELLOW, "padding count: "+paddingCount);
            ANTORUS.logAsRequestor("FIXING PADDING, padding count:"+paddingCount);
        }
        byte[] decodedBytes = null;
        // Decode the Base64 string back into a binary byte array
        try {
            // The standard decoder rejects text outside the Base64 alphabet with
            // IllegalArgumentException, which ends the method without writing anything.
            decodedBytes = Base64.getDecoder().decode(fullBase64);
        } catch (IllegalArgumentException e) {
            // Handle malformed Base64 exception
            ANTORUS.logAsRequestor("BASE64 DECODE ERROR: " + e.getMessage());
            e.printStackTrace();
            return;
        }
        String nidlongstring = afr.getNidLongstr();
        Path neuronsFolder = null;

        // Same folder choice as getFilePath, made here from the record's nid string rather than
        // from fileNid.
        if (NeuronDataEntry.isLocal9s(afr.nid) || afr.isLocal()==true) {
            neuronsFolder = a2aFileHelper.getLocalOnlyFolder(afr.nid);
        } else { 
            neuronsFolder = a2aFileHelper.getNeuronFileFolderPath(nidlongstring);
        }

       // Write the binary data to the specified file

        if ((this.ext==null || ext.length()==0) && afr!=null)   
            this.ext = afr.getExt();

        String finger_on_chain = this.getFileHash();

        // The data file is named after the record's unsigned nid, followed by a dot and the
        // extension.
        String filename = nidlongstring + "." + this.ext;
        Path filePath = neuronsFolder.resolve(filename);
        try {
            // Re-encoding gives standard padded Base64 text, and the MD5 of that text must equal
            // the on-chain fingerprint; a null hash counts as a mismatch.
            String base64Data = Base64.getEncoder().encodeToString(decodedBytes);
            String filehashRUNTIME = a2aFileHelper.MD5_hashString(base64Data);
            if (filehashRUNTIME == null || filehashRUNTIME.equals(finger_on_chain)==false) {
                ANTORUS.logAsRequestor("*********** !!!!! WARNING !!!!! *********** FILEHASH MISMATCH!!!!!!!!!!!! ***********************");
                ANTORUS.logAsRequestor("Antor completed for "+ this.afr.getBestName() +"; file pieced together, but fingerprint (hash) doesn't match.  FILE NOT WRITTEN.");
                ANTORUS.logAsRequestor("file size runtime: " + decodedBytes.length + " runtime hash:" + filehashRUNTIME);
                ANTORUS.logAsRequestor("file size supposed to be: " + this.afr.getSize() + " hash on chain: " + finger_on_chain);
                ANTORUS.logAsRequestor("**********************************");
                setError("fingerprint (hash) mismatch");
                return;
            }

            // Files.write creates or overwrites the target. fileSize is filled from the decoded
            // length only when no size was known.
            Files.write(filePath, decodedBytes);
            if (this.fileSize==0)
                this.fileSize = decodedBytes.length;

            // Passes the re-encoded Base64 text, the size and the folder, together with the fixed
            // values 512 and "2.0", to build the descriptor file next to the data; the status
            // turns complete only after this call.
            ANTORHELPER.makeANTOR_fileOnDisk(this.fileSize,   base64Data,  neuronsFolder, nidlongstring, 512, "2.0");
            this.setStatus(ANTOR_RT.A2A_COMPLETE);
            if (CDEBUG.canAntor()) CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP, CDEBUG.BLUE,"**"+afr.getBestName()+"**"+ " A2A FILE FINISHED", CDEBUG.GREEN, 
                "File has been successfully added to the ANNE FILES LIBRARY.");
             ANTORUS.logAsRequestor("**"+afr.getBestName()+"**"+ " A2A FILE FINISHED File has been successfully added to the ANNE FILES LIBRARY.");
             // The file event source and ANTORUS are told last, after the data is on disk and the
             // status is complete.
             ALEXANNDRIA_OBJ.fileEventSource.fireFileArrived(afr);
             //we need to deregister ourselves from the front end
             ANTORUS.getInstance().antorComplete(this);
        } catch (IOException e) {
            // Handle file writing exceptions
            ANTORUS.logAsRequestor("FILE WRITE ERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Picks the next ant for one given peer. Done ants are counted, in-progress ants get their
     * timeout reset, the three most recent indexes are skipped, and ants already on disk are
     * marked done. The first remaining ant never tried with this uid, or with no recorded attempt
     * time, is returned at once.
     */
    public AntTrack getNextAntFrom(int uid) {
        int done = 0;
        int desperadoUID = -1;
        AntTrack desperadoAT = null;
        // -1 is turned away because the fallback logic below uses -1 to mean no candidate.
        if (uid==-1) { 
           System.out.println("UID SHOULD NOT BE -1 HERE");
           return null;
        }

        for (int a=0; a < ants.size(); a++) { 
            AntTrack at = ants.get(a);
            if (at==null) {
                System.out.println("uhhh?");
                continue;
            }
            if (at.isDone()) { 
                done++;
                continue;
            }
            if (at.isInProgress()) { 
                at.timeoutReset();
                continue;
            }
            if (at.index==last_ant_index || at.index==last_last_ant_index || at.index==last_last_last_ant_index) {
                continue;
            }
            //if we have the file already!!!
            if (at.hasAnt()) { 
                at.setStatus(ATS_DONE);
                ANTORUS.logAsRequestor("we already have ant " + at.index + " on disk, skip");
                continue;
            }

                if (at.triedPeer(uid)==false) {
                    at.setTryingPeer(uid);
                    return at;
                }
                //if we tried it, but it has been > x seconds, try again.
                Integer attempted_when = at.getAttemptedWhen(uid);
                if (attempted_when==null || attempted_when<=0) { 
                    at.setTryingPeer(uid);
                    return at;
                }
                int ss = Peers.timeService.getSecondsElaspsedSinceEpoch();     
                // An attempt older than 12 seconds makes this ant the fallback; later qualifying
                // ants replace earlier ones, so the fallback is the last such ant in the list.
                if (ss - attempted_when > 12) {
                    desperadoUID = uid;
                    desperadoAT = at;
                }
            }

            //if we made it through the whole list and everything else failed, let the oldest attempt try again.
            if (desperadoUID > -1) { 
                desperadoAT.setTryingPeer(uid);
                return desperadoAT;
            }
            // Completion is detected here when the count of done ants equals the list size in this
            // pass; setDone is called if the status is not yet complete.
            if (done == ants.size()) { 
                if (!this.status.equals(ANTOR_RT.A2A_COMPLETE)) {
                     setDone("r");
                }
                return null;
            }
            return null;  //everything that we can do right now is in progress, still waiting on peers.
    }

    /**
     * Remembers a peer that just delivered, so the next getBestPeer call returns it first.
     */
    public void goodPeer(int uid) { 
        this.last_good_peer = uid;
    }

    /**
     * Chooses the first provider uid that differs from the failed one and asks getNextAntFrom for
     * it. With provider_uids [5, 7] and a failure from 5, uid 7 is used. With [5] or an empty
     * list, newuid ends as 5 or 0, so the failed peer is asked again through
     * getNextAntFromUid_not, which skips the failed ant.
     */
    public AntTrack getNextAntFromNot(int uid_failed, AntTrack at_failed) {
        if (uid_failed==-1) {
            System.out.println("UID SHOULD NOT BE -1 here!");
        }
        int newuid = 0;
        for (int i=0; i< this.provider_uids.size(); i++) {
            newuid = provider_uids.get(i);
            if (newuid != uid_failed) break;
        }
        if (newuid==0 || newuid==uid_failed) {  
            return getNextAntFromUid_not(uid_failed, at_failed);
        }
        return getNextAntFrom(newuid);
    }

    /**
     * Returns the ant at that position if its index matches and it is not done, and only when some
     * peer is available. The peer from getBestPeer is not assigned to the ant, but that call still
     * consumes last_good_peer.
     */
    public AntTrack getThisAnt(int ant_index) {
        Integer newuid = getBestPeer();
        if (newuid==null) return null;
        AntTrack at = ants.get(ant_index);
        if (at.index==ant_index) {
            if (at.isDone()) return null;
            return at;
        }
        return null;
    }


    
    /**
     * Order of preference: the remembered good peer (consumed, so it is returned once), then a
     * random provider uid, then a random entry of peersToAsk when there are no providers; null
     * when both lists are empty.
     */
    public Integer getBestPeer() { 
        if (this.last_good_peer!=-1) { 
            int good_peer = this.last_good_peer;
            this.last_good_peer = -1;
            return good_peer;
        }
        if (this.provider_uids.size()==0) {
            //see if we have preset peersToAsk
            if (peersToAsk.size()>0) {
                if (peersToAsk.size()>1) {
                    Random random = new Random();
                    int p2_index = random.nextInt(peersToAsk.size());
                    return peersToAsk.get(p2_index);
                } else { 
                    return peersToAsk.get(0);
                }
            }
            return null;
        }
        Random random = new Random();
        int p_index = random.nextInt( provider_uids.size());
        return provider_uids.get(p_index);
    }

    /**
     * Indexes of recently handled ants that the selectors skip; -1 matches no ant, because ant
     * indexes start at 0.
     */
    public int last_ant_index = -1;
    public int last_last_ant_index = -1;
    public int last_last_last_ant_index = -1;
    
    /**
     * Like getNextAntFrom, but the peer is chosen by getBestPeer, and there are no on-disk checks
     * or timeout resets; returns null when no peer is available. Recent indexes are skipped before
     * done ants are counted, so a done ant among them does not count toward completion in this
     * pass.
     */
    public AntTrack getNextAntFromAnyone() {
        int done = 0;
        int desperadoUID = -1;
        AntTrack desperadoAT= null;
        Integer uid = getBestPeer();
        if (uid==null) return null;
        for (int a=0; a < ants.size(); a++) { 
            AntTrack at = ants.get(a);
            if (at.index==last_ant_index || at.index==last_last_ant_index || at.index==last_last_last_ant_index) {
                continue;
            }
            if (at.isDone()) { 
                done++;
                continue;
            }
            if (at.isInProgress()==false) { 
                if (at.triedPeer(uid)==false) {
                    at.setTryingPeer(uid);
                    return at;
                }
                //if we tried it, but it has been > x seconds, try again.
                Integer attempted_when = at.getAttemptedWhen(uid);
                if (attempted_when==null || attempted_when<=0) { 
                    at.setTryingPeer(uid);
                    return at;
                }
                int ss = Peers.timeService.getSecondsElaspsedSinceEpoch();   
                if (ss - attempted_when > 12) {
                    desperadoUID = uid;
                    desperadoAT = at;
                }
            }
        }
        //if we made it through the whole list and everything else failed, let the oldest attempt try again.
        if (desperadoUID > -1) { 
            desperadoAT.setTryingPeer(uid);
            return desperadoAT;
        }
        if (done == ants.size()) { 
            if (!this.status.equals(ANTOR_RT.A2A_COMPLETE)) {
               setDone("r");
            }
            return null;
        }
        return null;  //everything that we can do right now is in progress.

    }

    /**
     * Selection for a fixed peer that skips one given ant, the one getNextAntFromNot passes after
     * a failure; that ant still counts toward done when it is finished. not_this_at must not be
     * null.
     */
    public AntTrack getNextAntFromUid_not(int uid, AntTrack not_this_at) {
        int done = 0;
        int desperadoUID = -1;
        AntTrack desperadoAT= null;
        for (int a=0; a < ants.size(); a++) { 
            AntTrack at = ants.get(a);
            if (at.index==last_ant_index || at.index==last_last_ant_index || at.index==last_last_last_ant_index) {
                continue;
            }

            if (at.index == not_this_at.index) {
               if (at.isDone()) done++;
               continue; 
            }
            if (at.isDone()) { 
                done++;
                continue;
            }
            if (at.isInProgress()==false) { 
                if (at.triedPeer(uid)==false) {
                    at.setTryingPeer(uid);
                    return at;
                }
                //if we tried it, but it has been > x seconds, try again.
                Integer attempted_when = at.getAttemptedWhen(uid);
                if (attempted_when==null || attempted_when<=0) { 
                    at.setTryingPeer(uid);
                    return at;
                }
                int ss = Peers.timeService.getSecondsElaspsedSinceEpoch();   
                if (ss - attempted_when > 12) {
                    desperadoUID = uid;
                    desperadoAT = at;
                }
            }
        }
        //if we made it through the whole list and everything else failed, let the oldest attempt try again.
        if (desperadoUID > -1) { 
            desperadoAT.setTryingPeer(uid);
            return desperadoAT;
        }
        if (done == ants.size()) { 
            if (!this.status.equals(ANTOR_RT.A2A_COMPLETE)) {
                setDone("r");
            }
            return null;
        }
        return null;  //everything that we can do right now is in progress.
    }
        

    //only works if you are currently a provider
    public  int addAllAnts(JsonObject jo, Boolean retryJO) { 
        // Copies the provider's ant list from antorJO into jo under "ants" and returns its size.
        // When antorJO is missing and retryJO is true, the descriptor is loaded once with 512 as
        // the ant size; with retryJO false it returns 0 and jo gets nothing.
        ANTORUS.logAsProvider("(add@llAnts) for antor " + getBestName() +" " + getNidLongstring());
        if ( antorJO==null)  {
            if (retryJO==false) return 0;
            ANTORUS.logAsProvider("add@llAnts, no antorJO????");
            loadAndProcessAntor(512);
            if (antorJO==null) {
                 ANTORUS.logAsProvider("still no antorJO, exit");
                return 0;
            }
        }
        // This local ants array hides the field; it is the descriptor's JSON list, not the
        // trackers.
        JsonArray ants = JSON.getAsJsonArray(antorJO.get("ants"));
        if (ants.size()==0) {
            ANTORUS.logAsProvider("(???) no ants in antorJO ants array??");
        } else {
            ANTORUS.logAsProvider("(???) should we do the .ants here to make sure they're ready on disk?");
        }
        // deepCopy keeps later edits to jo from reaching antorJO's own array.
        jo.add("ants", ants.deepCopy());
      
        return ants.size();
    }

    /**
     * Builds requestor-side trackers from a peer's list only when none exist yet. Each position
     * becomes the ant index, the "a" field is only checked and logged, and the presence of
     * "last_ant" marks the final piece; each new ant starts as ATS_NOT_STARTED.
     */
    public void setAntsFromPeerJson(JsonArray ants) {
        if (this.ants.size()!=0) return;
        for(int a = 0; a < ants.size(); a++) {
            JsonObject ant = (JsonObject)ants.get(a);
            int a_audit = JSON.getAsInt(ant.get("a"));
            if (a_audit != a) {
                System.out.println("ANTOR FILE IS OUT OF ORDER!!!");
            } 
            String fingerhash = JSON.getAsString(ant.get("hash"));
            //DEBUG output for one ant
if (a==30) {
     System.out.println("test 30: " + fingerhash);
}
            Boolean bLAST = false;
            if (ant.get("last_ant")!=null) { 
                bLAST = true;
            }
            AntTrack at = new AntTrack(a, fingerhash, this, bLAST);
            at.setStatusDefault(ATS_NOT_STARTED);
            this.ants.add(at);
        }
    }

    //this we may be providing for peers.  for development, we sometimes get this locally to test. 
    public Boolean loadAndProcessAntor(int ANT_SIZE) { 
        // Marked as loaded before anything is read, so the flag is set even when loading fails.
        bLOADEDANDPROCESSED = true;
        // Clearing first means a record that is neither real nor local leaves antorJO null, and
        // the method returns false.
        this.antorJO = null;
        
        if (this.afr.isReal()) { 
            this.antorJO = a2aFileHelper.getAntorFileJO(this, this.fileNid, ANT_SIZE);
        } else if (this.afr.isLocal()) { 
            this.antorJO = a2aFileHelper.getAntorLocalFileJO(this, this.fileNid, ANT_SIZE);
        }
        
        if (antorJO==null) { 
            System.out.println("we don't have this antor file");
            return false;
        }
        // Reads the totals and hash from the descriptor on every call, even when trackers were
        // built earlier.
        totalb64length = JSON.getAsLong(antorJO.get("totalb64length"));
        fileSize = JSON.getAsInt(antorJO.get("fileSize"));
        filehash = JSON.getAsString(antorJO.get("filehash")); 
        JsonArray antsJO = JSON.getAsJsonArray(antorJO.get("ants"));
        if (antsJO.size()==0) return false;
        // Trackers are built once; a later call refreshes the totals above and returns before the
        // provider list below is read.
        if (this.ants.size() > 0) return true; //we already did this
        for (int a = 0; a < antsJO.size(); a++) {   
           JsonObject antJO = (JsonObject)antsJO.get(a);
            String fingerhash = JSON.getAsString(antJO.get("hash"));
            Boolean bLAST = false;
            if (antJO.get("last_ant")!=null) bLAST = true;
            AntTrack at = new AntTrack(a, fingerhash, this, bLAST);
            // Provider-side trackers start preloaded and are flagged with setWeAreProvider.
            at.setStatusDefault(ATS_PRELOADED);
            at.setWeAreProvider();
            ants.add(at);
        }

        // Provider nids are appended without a duplicate check, unlike in addPeerToProviderList.
        JsonArray providers = JSON.getAsJsonArray(antorJO.get("providers"));
        if (providers.size() > 0) { 
            for (int p = 0; p < providers.size(); p++) { 
                this.provider_nids.add(Conversions.getAsLongFromJSON((JsonObject)providers.get(p), "nid"));
            }
        }
        return true;
    }

    public void setFingerFromRequestor(String fingerFR) { 
        this.fingerFR = fingerFR;
    }

    /**
     * A null extension is ignored and keeps the current one; an empty string is stored with a
     * warning.
     */
    public void setExt(String ext) { 
        if (ext==null) return;
        if (ext.length()==0) printf2(CDEBUG.CYAN, "(setExt)", CDEBUG.RED, "WARNING, NO EXT!!! why?");
        else printf2(CDEBUG.CYAN, "(setExt)", CDEBUG.YELLOW, ext);
        this.ext = ext;     
    }


    /**
     * Both nid getters read the file record and return null until setAFR has run.
     */
    public Long getNid() { 
        if (afr==null) return null;
        return afr.getNid();
    }

    public String getNidLongstring() { 
        if (afr==null)  return null;
        return Conversions.getUnsignedString(afr.getNid());
    }
    
    /**
     * Saves a Base64 string to a .ant file in the neurons folder.
     *
     */ 
    public void saveAntFile(AntTrack antTrack, String b64data) {
        // Each ant goes to "<nid>_ant_<index>.ant" in neuronsFolder, which setAFR sets, so the
        // record must be attached first.
        int index = antTrack.index;
        // Construct the filename with the convention nid_ant_index.ant
        String name =  antTrack.getNidLongstring() + "_ant_" + index + ".ant";
        Path ant_path = this.neuronsFolder.resolve(name);
        // Creating the file is separate from writing it; FileWriter replaces any existing content
        // anyway, and I/O failures are printed rather than thrown.
        if (!Files.exists(ant_path)) { 
            try {
                NetworkParametersAnneBase.getInstance().antorLog("saveAntFile creating file " + ant_path.toAbsolutePath());
                Files.createFile(ant_path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(ant_path.toFile()))) {
            writer.write(b64data);
        } catch (IOException e) {
            // Handle I/O exceptions
            e.printStackTrace();
        }

    }

    /**
     * Size as text for the JSON from getJO; "0" while unknown.
     */
    public String getFileSize() {
        return String.valueOf(fileSize);
    }

    /**
     * The expected hash is fingerFR, the fingerprint taken from the file record.
     */
    public String getFileHash() {
        return this.fingerFR;
    }

}
