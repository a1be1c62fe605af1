/*
 * Keeps node-wide state that is driven by relons from the master nids: feature flags, redlists of
 * nids and IPs, a collab deny list, the broadcast and ADF-derived coin price, the boosty
 * difficulty, system announcements and queued brick points. The constructor publishes the static
 * instance and calls setBootupMotherVars, which replays the rows from getTheMothers in ascending
 * height order, so the latest row wins. setRuntimeMotherVar, setRuntimeBrickPoint and
 * runtimeADFVolume then apply changes as they arrive. Brick points found at boot are only queued,
 * and are processed when processBootBricsAfterBlockchainLoad is called. The static getSender
 * helpers read the instance redlist, and the manualKeyless helpers create keyless neurons under
 * fixed nids.
 */
package anne.utils;

import anne.ADF.BasedADF;
import anne.ANNE;
import anne.ANNEGUI;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;
import anne.neurons.NeuronKeylessClass;
import anne.props.Props;
import anne.tx.attachment.SelfRelonAttachment;

import brs.Account;
import brs.LegacyException;
import brs.Transaction;
import brs.db.sql.Db;
import brs.util.JSON;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

/**
 * Most of the state here is mutable instance state that the static helpers reach through instance,
 * so it only reflects relons once a TheMother has been constructed.
 */
public class TheMother {

    public static Long TM_SET_LATEST_CHECKPOINT_HEIGHT = null;

    // On/Off
    public static Long NID_ACTIVATE = Conversions.getSignedLong("7770767425934383201");
    /**
     * Any reln other than NID_ACTIVATE turns a flag off in setBootupMotherVars and
     * setRuntimeMotherVar; this value matters only because getTheMothers selects rows by it.
     */
    public static Long NID_DEACTIVATE = Conversions.getSignedLong("7771229050067657498");

    // Tracker NIDs
    public static Long NID_HG_TRACKER = Conversions.getSignedLong("7771331497554404848");
    public static Long NID_HG_TOTAL_RELONS = Conversions.getSignedLong("777861477622243383");
    public static Long NID_HG_TOTAL_NEURONS = Conversions.getSignedLong("7774215117079375597");

    // tracker TX IDS
    public static Long NID_HG_BOOSTY_DIFFICULTY = Conversions.getSignedLong("7779816855275625451");
    public static Long NID_MOONTH = Conversions.getSignedLong("7778839546188255683");

    // relon TX IDS
    public static Long boostyD_TXID = 777777701110777777L;


    /**
     * These seven relns make up one_relon_only_relns: a from nid may hold at most one non-type-2
     * relon of each, and force_type_sys flags them for types other than 0 and 2.
     */
    public static Long NID_WIKIPEDIA = Conversions.getSignedLong("7772905047713397630");
    public static Long NID_WIKIPART = Conversions.getSignedLong("7772333349880064178");
    public static Long NID_WIKISPOOKSPART = Conversions.getSignedLong("7778158657377162702");
    public static Long NID_DBPEDIAPART = Conversions.getSignedLong("7779668581171663468");
    public static Long NID_TMDB_PID = Conversions.getSignedLong("777811874948779992");
    public static Long NID_IMDB_ID = Conversions.getSignedLong("7777167264347475422");
    public static Long NID_DBPEDIA_ID = Conversions.getSignedLong("777992912015974318");

    /**
     * Overwritten by setLatestPrice from the BasedADF tally during construction, so the literal
     * only shows before that.
     */
    public static Double ANNECOIN_LATEST_USD_PRICE = 0.00003d;
    /**
     * Overwritten by setLatestBroadcastPrice whenever a newer NID_ANNECOIN_PRICE relon is
     * replayed.
     */
    public static Double ANNECOIN_LATEST_USD_BROADCAST_PRICE = 0.00003d;
    /**
     * Height of the broadcast price above; starting at 0 means the first price row with a nonzero
     * height replaces the default.
     */
    public static int price_at_height = 0;


    /**
     * Tier, volume, remaining-tier volume and swap count are copies of BasedADF values, refreshed
     * together by setLatestPrice.
     */
    public static int adf_price_tier = 0;
    public static Long total_adf_volume = 0l; // total ADF volume so far
    public static Long volume_left_in_tier = 0l; // volume left in current tier
    public static long swapCnt = 0l;

    /**
     * Instance method writing static fields: copies five values from the tally so static readers
     * see them; it is called after every full tally and after each runtime volume addition.
     */
    public void setLatestPrice(BasedADF badf){
        ANNECOIN_LATEST_USD_PRICE = badf.getADFAnnecoinPrice();
        adf_price_tier = badf.getADFPriceTier();
        total_adf_volume = badf.getTotalADFVolume();
        volume_left_in_tier = badf.getVolumeLeftInTier();
        swapCnt = badf.getSwapCnt();
    }

    // this is set via broadcast TX.
    public static void setLatestBroadcastPrice(Double price, int at_height){
        // There is no height check here; setBootupMotherVars compares against price_at_height
        // before calling.
        ANNECOIN_LATEST_USD_BROADCAST_PRICE = price;
        price_at_height = at_height;
    }


    /**
     * Checked by force_type_sys and oneRelonRuleExistsAndFails with indexOf, so order does not
     * matter and duplicates would not change results.
     */
    public ArrayList<Long> one_relon_only_relns = new ArrayList<Long>(Arrays.asList(
            NID_WIKIPEDIA,NID_WIKIPART,NID_WIKISPOOKSPART,NID_DBPEDIAPART,NID_TMDB_PID,NID_IMDB_ID,NID_DBPEDIA_ID
    ));

    // whitelist classes - the only classes we can collab actions.
    private ArrayList<Long> collab_class_nids = new ArrayList<Long>(Arrays.asList(
            Consts.NID_ASDF,
            Consts.NID_EC_THING,
            Consts.NID_EC_LIVING_THING,
            Consts.NID_EC_NON_LIVING_THING,
            Consts.NID_SERVICE_TERM,
            Consts.NID_POLITICAL_PARTY,
            Consts.NID_RELIGION,
            Consts.NID_FILE,
            Consts.NID_MARRY,
            Consts.NID_ASSASSINATE,
            Consts2.NID_SIGNIFICANT_EVENT,
            Consts2.NID_TEMPORAL_DATA,
            Consts.NID_ENTITY
    ));

    /**
     * Direct membership of the parent nid in collab_class_nids is the only path in this method
     * that returns true; every other path ends in false.
     */
    public boolean whitelistedCollabClass(Long class_parent_nid){
        if(collab_class_nids.indexOf(class_parent_nid) != -1){
            return true;
        }

        // if the parent here is an instance we bail.
        NeuronsRecord parent = DBHelper.getNeuron(class_parent_nid);
        // An ntype of 1 marks an instance, which the log line says cannot be instantiated, so it
        // is rejected as a class parent.
        if(parent.getNtype().equals((byte) 1)){
            System.out.println("instances can't be instantiated");
            return false;
        }

        List<Long> target_beline = BEMCHASE.getOrMakeBEM_SOLO(class_parent_nid,true);
        if(!target_beline.contains(Consts.NID_EC_ACTION)){

        }

        return false;
    }

    /**
     * Returns true when the type is neither 0 nor 2 and the reln is one-relon-only; for example
     * type 1 with NID_IMDB_ID gives true, while type 0 or 2 with the same reln gives false.
     */
    public Boolean force_type_sys(Long reln_nid, Byte type) {
        // SYS only type.
        if (!type.equals((byte)0) && !type.equals((byte)2) && one_relon_only_relns.indexOf(reln_nid) != -1) {
            System.out.println("force SYS for this.");
            return true;
        }
        return false;
    }



    /**
     * Only one-relon-only relns can fail: it fetches Narr rows with this from nid and reln whose
     * type is not 2, and any such row means a further relon would break the rule. Every other reln
     * returns false without a query.
     */
    public Boolean oneRelonRuleExistsAndFails(Long from_nid, Long reln_nid) {

            if (one_relon_only_relns.indexOf(reln_nid) != -1) {
                Collection<NarrRecord> dbRecords = null;

                dbRecords = Db.useDSLContext(ctx -> {
                    SelectConditionStep<NarrRecord> request = ctx
                        .selectFrom(Narr.NARR)
                        .where(Narr.NARR.FROM_NID.eq(from_nid))
                        .and(Narr.NARR.RELN.eq(reln_nid))
                        .and(Narr.NARR.TYPE.notEqual((byte) 2));
                    return request.fetch();
                });
                // One existing row is enough: with one match the answer is true, and with zero it
                // is false.
                if (dbRecords.size() > 0) {
                    return true;
                }
                return false;
            }
            return false;
    }

    /**
     * Value restored by cycleResetBoostyDifficulty at each cycle reset.
     */
    public static int DEFAULT_BOOSTY_DIFFICULTY = 4;
    /**
     * In-memory copy of the difficulty; it is persisted as the to_s of the relon with TXID
     * boostyD_TXID and restored from there by loadBoostyDifficulty.
     */
    private int current_boosty_difficulty = 4;

    public int getBoostyDifficulty(){
        return current_boosty_difficulty;
    }

    /**
     * Set by setBootupMotherVars during construction and replaced by adfRollback; runtimeADFVolume
     * writes into whichever object is current.
     */
    private BasedADF basedADF = null;
    public BasedADF getBasedADF(){
        return basedADF;
    }


    /**
     * Writes a new relon holding the current in-memory difficulty; loadBoostyDifficulty uses it
     * when no relon with boostyD_TXID exists yet.
     */
    public void makeBoostyTracker(DSLContext ctx) {
        DBHelperInternal.makeBoostyDifficultyRelon(ctx,current_boosty_difficulty);
        NetworkParametersAnneBase.getInstance().AL1Log("made boosty difficulty relon of " + current_boosty_difficulty);
    }

    /**
     * Goes through editBoostyDifficulty, so memory and the stored relon are both set back to the
     * default.
     */
    public void cycleResetBoostyDifficulty(DSLContext ctx){
        editBoostyDifficulty(ctx,DEFAULT_BOOSTY_DIFFICULTY);
    }

    /**
     * When the relon exists, its to_s is parsed as an int, and text that is not an integer throws
     * NumberFormatException. When it is missing, a relon is created from the current value, which
     * is 4 on a fresh instance.
     */
    public void loadBoostyDifficulty(DSLContext ctx) {
        // relon TXID
        RelonsRecord relon = DBHelper.lookupRelonByTXID(ctx,boostyD_TXID);
        if(relon == null){
            makeBoostyTracker(ctx);
        }else{
            current_boosty_difficulty = Integer.parseInt(relon.getToS());
        }
        NetworkParametersAnneBase.getInstance().AL1Log("loaded boosty difficulty relon of " + current_boosty_difficulty);
    }

    /**
     * Memory is updated first, then the relon to_s is rewritten as decimal text, for example 6
     * becomes "6".
     */
    public void editBoostyDifficulty(DSLContext ctx, int new_difficulty){
        current_boosty_difficulty = new_difficulty;
        DBHelper.editAnnodeRelonToS(ctx,boostyD_TXID,current_boosty_difficulty +"");
        NetworkParametersAnneBase.getInstance().AL1Log("edit boosty difficulty relon to new difficulty: " + current_boosty_difficulty);
    }


    /* builds the tracker nid for a cycle */
    public static Long getCycleTrackerNid(int cycle){
        // Pads the cycle to at least six digits and appends it to thirteen sevens; for example,
        // cycle 42 gives "7777777777777000042". %06d pads but never truncates, so cycles of seven
        // or more digits give a longer string.
        String cycleStr = String.format("%06d",cycle);
        return Conversions.getSignedLong("7777777777777" + cycleStr);
    }

    /**
     * Builds a keyless neuron under a fixed nid, owned by NID_ANNE with no sponsor, and creates it
     * through makekeyless_manual. On NotCurrentlyValidException it prints the trace and returns
     * null. Otherwise it gets or adds the account for manual_nid, applies it at the current
     * height, and returns manual_nid.
     */
    public static Long manualKeylessNeuron(DSLContext ctx,Long manual_nid, String name, Long parent, Byte ntype, Integer force_height){
        // Names longer than 63 characters are cut to their first 62 characters, so a 70-character
        // name becomes 62 long.
        if(name.length() > 63){
            name = name.substring(0,62);
        }

        // The emulated txid comes from Conversions using manual_nid as the seed, so the neuron
        // gets a txid without a real transaction.
        Long txidemulated = Conversions.getSeededLongFromAnotherLong(manual_nid);
        NeuronKeylessClass keylessClass = new NeuronKeylessClass(name,null,"",(byte) 7,txidemulated,parent);
        keylessClass.setOwnedBy(Consts.NID_ANNE);
        keylessClass.setParent(parent);
        keylessClass.setNType(ntype);

        keylessClass.setNewEmulatedManual(manual_nid);
        // The height is forced only when the caller supplies one; null keeps the builder default.
        if(force_height != null){
            keylessClass.setForceHeight(force_height);
        }

        try {
            keylessClass.makekeyless_manual(ctx,manual_nid);
        } catch (LegacyException.NotCurrentlyValidException e) {
            e.printStackTrace();
            return null;
        }

        Account account = Account.getOrAddAccount(manual_nid);
        account.apply(new byte[32], ANNE.getHeight());

        return manual_nid;
    }


    /**
     * Same flow as manualKeylessNeuron, except that it records sponsored_by, always forces height
     * h, and creates the neuron through makekeyless_sellable. It returns null on
     * NotCurrentlyValidException.
     */
    public static Long manualKeylessSellableNeuron(DSLContext ctx,Long manual_nid, String name, Long parent, Byte ntype, Long sponsored_by,int h){
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("make sellable neuron " + manual_nid + " name:"+ name + " we need it made at h:" + h);
        if(name.length() > 63){
            name = name.substring(0,62);
        }

        Long txidemulated = Conversions.getSeededLongFromAnotherLong(manual_nid);
        NeuronKeylessClass keylessClass = new NeuronKeylessClass(name,sponsored_by,"",(byte) 7,txidemulated,parent);
        keylessClass.setOwnedBy(Consts.NID_ANNE);
        keylessClass.setParent(parent);
        keylessClass.setNType(ntype);

        keylessClass.setNewEmulatedManual(manual_nid);
        keylessClass.setForceHeight(h);

        try {
            keylessClass.makekeyless_sellable(ctx,manual_nid);
        } catch (LegacyException.NotCurrentlyValidException e) {
            e.printStackTrace();
            return null;
        }

        Account account = Account.getOrAddAccount(manual_nid);
        account.apply(new byte[32], ANNE.getHeight());

        return manual_nid;
    }


    /**
     * Filled by processBrickNidBootup while relons are replayed at boot, and walked by
     * processBootBricsAfterBlockchainLoad once the chain has loaded.
     */
    public ArrayList<BrickPoint> bricks_to_process = new ArrayList<BrickPoint>();

    // some global vars
    public static final ArrayList<Long> valid_relns = new ArrayList<Long>(Arrays.asList(
            NID_ACTIVATE,NID_DEACTIVATE
    ));

    /**
     * Feature flags start with PDNS, ASDF and ANNDLE off and bounty on. Relons whose to_s is
     * subtype 8, 5, 18 or 19 then set them at boot and at runtime.
     */
    private Boolean _bPDNS_ACTIVE = false;
    public Boolean isPDNSactive(){
        return _bPDNS_ACTIVE;
    }
    private Boolean _bBOUNTY_ACTIVE = true;
    public Boolean isBOUNTYactive(){
        return _bBOUNTY_ACTIVE;
    }
    private Boolean _bASDF_ACTIVE = false;
    public Boolean isASDFactive(){
        return _bASDF_ACTIVE;
    }

    private Boolean _bANNDLE_ACTIVE = false;
    public Boolean isANNDLEactive(){
        return _bANNDLE_ACTIVE;
    }


    /**
     * Returns the instance list itself, so callers see later additions. Without an instance, a new
     * empty list is returned each time.
     */
    public static ArrayList<Long> getRedlistedNids(){
        if(instance == null){
            return new ArrayList<>();
        }
        return instance.redlistNids;
    }

    public static ArrayList<String> getRedlistedIPS(){
        if(instance == null){
            return new ArrayList<>();
        }
        return instance.redlistIPS;
    }


    /**
     * Users barred from collab actions, filled from NID_DENY_WV relons that point to a nid, and
     * checked by blockCollab.
     */
    public ArrayList<Long> naughtyCollabNids = new ArrayList<>();

    /**
     * A null nid is ignored, and a nid already present is not added twice.
     */
    public void addDenyCollabForNaughtyUser(Long naughty_nid){
        if(naughty_nid == null){
            return;
        }
        if(naughtyCollabNids.indexOf(naughty_nid) == -1){
            naughtyCollabNids.add(naughty_nid);
        }
    }

    /**
     * A linear indexOf scan, so a null user_nid only matches if null was stored, which
     * addDenyCollabForNaughtyUser prevents.
     */
    public Boolean blockCollab(Long user_nid){
        if(naughtyCollabNids.indexOf(user_nid) != -1){
            return true;
        }
        return false;
    }


    /**
     * Both lists are filled from NID_REDLIST relons: to_type 12 carries an IP string in to_s, and
     * to_type 1 carries a nid in to_a.
     */
    public ArrayList<Long> redlistNids = new ArrayList<>();
    public ArrayList<String> redlistIPS = new ArrayList<>();

    public void addToRedlistNid(Long red_lister_nid){
        if(red_lister_nid == null){
            return;
        }
        if(!redlistNids.contains(red_lister_nid)){
            redlistNids.add(red_lister_nid);
        }
    }
    /**
     * Null or empty IP text is skipped, and duplicates are kept out, so each address appears at
     * most once.
     */
    public void addToRedlistIP(String IP){
        if(IP == null || IP.length() == 0){
            return;
        }
        if(!redlistIPS.contains(IP)){
            redlistIPS.add(IP);
        }
    }


    /**
     * The empty-list shortcut gives the same answer that contains would give; either way, the
     * result is true only for a stored nid.
     */
    public Boolean isRedlistedNid(Long nid){
        if(redlistNids.size() == 0){
            return false;
        }
        if(redlistNids.contains(nid)){
            return true;
        }
        return false;
    }

    public Boolean isRedlistedIPS(String IP){
        if(redlistIPS.size() == 0){
            return false;
        }
        if(redlistIPS.contains(IP)){
            return true;
        }
        return false;
    }

    /**
     * Set by the constructor; while it is null, the static redlist getters return empty lists and
     * getSender skips every redlist check.
     */
    public static TheMother instance = null;
    /**
     * A sender on the instance redlist or on the blockchain processor redlist is reported as 0.
     * With no instance, neither list is consulted and the account id is returned as is.
     */
    public static long getSender(Account account){
        Long acct_nid = account.id;
        if(instance != null){
            if(instance.isRedlistedNid(acct_nid)){
                return 0l;
            }
            if(ANNE.getBlockchainProcessor().isRedlistedNid(acct_nid)){
                return 0l;
            }
        }
        return acct_nid;
    }

    /**
     * A null transaction yields 0; otherwise the same two redlist checks as the Account overload
     * decide between 0 and the sender id.
     */
    public static long getSender(Transaction transaction){
        if(transaction == null){
            return 0l;
        }
        Long acct_nid = transaction.getSenderId();
        if(instance != null){
            if(instance.isRedlistedNid(acct_nid)){
                return 0l;
            }
            if(ANNE.getBlockchainProcessor().isRedlistedNid(acct_nid)){
                return 0l;
            }
        }
        return acct_nid;
    }

    /**
     * Sorts the shared list in place, newest height first, then copies the first cnt entries. With
     * heights 10, 50, 30, 20 and 40 and cnt 3, it returns 50, 40, 30. Because the size test
     * follows the add, a cnt of 0 still yields one announcement when any exist.
     */
    public ArrayList<Announcement> getLastAnnouncements(int cnt) {

        sys_announcements.sort(Comparator.comparingInt(Announcement::getH).reversed());

        ArrayList<Announcement> last = new ArrayList<>();
        for(int i=0;i<sys_announcements.size();i++){
            last.add(sys_announcements.get(i));
            if(last.size() >= cnt){
                break;
            }
        }
        return last;
    }



    /**
     * Re-sorted by descending height after every add, so index 0 is the newest announcement.
     */
    public ArrayList<Announcement> sys_announcements = new ArrayList<Announcement>();
    /**
     * Turns an announcement relon into an Announcement and stores it. Boot replay passes pre true,
     * so the entry is only stored; runtime calls also push it to the GUI once the node has been up
     * 20 seconds and a GUI exists.
     */
    public void lastANNESysAnnounce(String msg,int height,Boolean pre){

        String shortTitle = "";
        String msgAddon = "";

        // Messages containing "./" are dropped before anything is stored.
        if(msg.indexOf("./") != -1){
            return;
        }

        String v = "";
        // The version is the trimmed text before "published"; "1.2.3 published" at height 500
        // gives v "1.2.3" and the title "new version 1.2.3 block #500".
        if(msg.indexOf("published") != -1){
            msgAddon = "\n\nDownload latest version at at https://www.downloads.example/files/";
            int i = msg.indexOf("published");
            v = msg.substring(0,i).trim();
            shortTitle = "new version " + v + " block #" + height;
        }else {
            shortTitle = "ANNE msg block #" + height;
        }

        Announcement ann = new Announcement(msg,height,shortTitle);
        ann.v = v;
        sys_announcements.add(ann);
        sys_announcements.sort(Comparator.comparingInt(Announcement::getH).reversed());
        // The message is rewritten as a new-node notice only when the announced version equals
        // latest_version from latestReleaseNids; an older release announcement keeps its text.
        if(msg.indexOf("published") != -1){
            JsonObject json = latestReleaseNids();
            String latestv = JSON.getAsString(json.get("latest_version"));
            if(latestv.equals(v)){
                ann.msg = "new Annode available.  Invoke antor from your annode directly to get the new annode.";
                String annodezip = JSON.getAsString(json.get("annode_zip_nid"));
                String annode64zip = JSON.getAsString(json.get("annode_win_x64_zip_nid"));
                Long az = Conversions.getSignedLong(annodezip);
                Long a64z = Conversions.getSignedLong(annode64zip);
                String network = ANNE.getPropertyService().getString(Props.NETWORK_NAME);
                String az_name="";
                String a64z_name = "";
                // File names depend on the network name; latestv "1.2.3" on ANNE-TESTNET gives
                // "anne-node_testnet(1.2.3).zip", and on any other network "anne-node(1.2.3).zip".
                if(network.equals("ANNE-TESTNET")){
                    az_name = "anne-node_testnet(" + latestv + ").zip";
                    a64z_name = "anne-node-win_x64_testnet(" + latestv + ").zip";
                }else{
                    az_name = "anne-node(" + latestv + ").zip";
                    a64z_name = "anne-node-win_x64(" + latestv + ").zip";
                }
                ann.msgNewNode(az,a64z,az_name,a64z_name);
                ann.bNEWNODE = true;

                Boolean annode = ANNE.getPropertyService().getBoolean(Props.AUTO_ANTOR_NEW_RELEASE);
                Boolean x64 = ANNE.getPropertyService().getBoolean(Props.AUTO_ANTOR_NEW_X64_RELEASE);
                // A single-thread scheduler runs one task 20 seconds later. Calling shutdown right
                // after schedule still lets that delayed task run, because a
                // ScheduledThreadPoolExecutor executes existing delayed tasks after shutdown by
                // default.
                if(annode || x64){
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.schedule(()->{
                        if(annode){
                            ann.invokeAntorForNewANNODE_zip();
                        }
                        if(x64){
                            ann.invokeAntorForNewANNODE_64zip();
                        }
                    }, 20, TimeUnit.SECONDS);
                    scheduler.shutdown();
                }
            }
        }
        // Appended after the new-node rewrite, so the addon survives the replacement of msg.
        ann.msg += msgAddon;

        // Boot replay stops here, after the entry has already been added to sys_announcements.
        if(pre){
            return;
        }

        // Announcements arriving within 20 seconds of boot are stored but not pushed to the GUI.
        if(ANNE.getBlockchainProcessor().secsSinceBootup() < 20){

            return;
        }

        if(NetworkParametersAnneBase.getInstance().getANNEGUI() == null){

            return;
        }
        NetworkParametersAnneBase.getInstance().getANNEGUI().setNewAnnouncement(ann);
    }

    public TheMother(){
        // The instance is published before the state is rebuilt, and the GUI preload runs only
        // after boot replay has filled sys_announcements.
        instance = this;
        setBootupMotherVars();
        if(ANNEGUI.getInstance() != null){
            ANNEGUI.getInstance().preloadAnnouncements();
        }
    }

    /**
     * Reports the running version together with the newest node zip, win64 zip and snapshot nids,
     * as published by NID_ID_ANNODE. With no matching rows, latest_version equals this_version and
     * no nid keys are added.
     */
    public JsonObject latestReleaseNids(){
        Integer height = ANNE.getBlockchain().getHeight();
        String v = ANNE.VERSION.toString();
        // Reln passed to DBHelper.getToS with the node zip nid to read the text used as
        // latest_version.
        Long v_nid = Conversions.getSignedLong("7777777777000000067");

        ArrayList<Long> relns = new ArrayList<>();
        relns.add(Consts2.NID_ANNE_NODE_ZIP);
        relns.add(Consts2.NID_ANNE_NODE_WIN64_ZIP);
        relns.add(Consts2.NID_MARIA_SNAP);
        Collection<NarrRecord> rels = Db.useDSLContext(ctx -> {
            return ctx
                    .selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(Consts.NID_ID_ANNODE))
                    .and(Narr.NARR.RELN.in(relns))
                    .orderBy(Narr.NARR.HEIGHT.desc())
                    .fetch();
        });
        if(rels.size() == 0){
            JsonObject jObj = new JsonObject();
            jObj.addProperty("height",height);
            jObj.addProperty("this_version",v);
            jObj.addProperty("latest_version",v);
            jObj.addProperty("network",ANNE.getPropertyService().getString(Props.NETWORK_NAME));
            return jObj;
        }
        Long last_anne_node_zip = null;
        Long last_anne_nodew64zip = null;
        Long last_mariah_snap = null;
        String latest_v = "";
        String snapname = "";
        // Rows arrive newest first, so the first toA seen for each reln is the latest; later rows
        // for a reln already found are skipped, and the loop breaks once all three are set.
        for(NarrRecord rel : rels){
            if(rel.getReln().equals(Consts2.NID_ANNE_NODE_ZIP)){
                if(last_anne_node_zip != null){
                    continue;
                }
                last_anne_node_zip = rel.getToA();
                if(last_anne_nodew64zip == null){
                    continue;
                }
                if(last_mariah_snap == null){
                    continue;
                }
                break;
            }
            if(rel.getReln().equals(Consts2.NID_ANNE_NODE_WIN64_ZIP)){
                if(last_anne_nodew64zip != null){
                    continue;
                }
                last_anne_nodew64zip = rel.getToA();
                if(last_anne_node_zip == null){
                    continue;
                }
                if(last_mariah_snap == null){
                    continue;
                }
                break;
            }
            if(rel.getReln().equals(Consts2.NID_MARIA_SNAP)){
                if(last_mariah_snap != null){
                    continue;
                }
                last_mariah_snap = rel.getToA();
                // The snapshot name is looked up only for the first snapshot row, the newest one.
                snapname = DBHelper.getTextFromNid(last_mariah_snap);
                if(last_anne_node_zip == null){
                    continue;
                }
                if(last_anne_nodew64zip == null){
                    continue;
                }
                break;
            }
        }
        latest_v = DBHelper.getToS(last_anne_node_zip,v_nid, (byte) 7);
        JsonObject jObj = new JsonObject();
        jObj.addProperty("height",height);
        jObj.addProperty("this_version",v);
        jObj.addProperty("latest_version",latest_v);
        jObj.addProperty("network",ANNE.getPropertyService().getString(Props.NETWORK_NAME));
        // Missing artifacts are reported as empty strings, and the present ones as unsigned
        // decimal text.
        if(last_anne_node_zip == null){
            jObj.addProperty("annode_zip_nid","");
        }else{
            jObj.addProperty("annode_zip_nid", Conversions.getUnsignedString(last_anne_node_zip.longValue()));
        }
        if(last_anne_nodew64zip == null){
            jObj.addProperty("annode_win_x64_zip_nid","");
        }else{
            jObj.addProperty("annode_win_x64_zip_nid", Conversions.getUnsignedString(last_anne_nodew64zip.longValue()));
        }
        if(last_mariah_snap == null){
            jObj.addProperty("mariah_snap_nid","");
        }else{
            jObj.addProperty("mariah_snap_nid", Conversions.getUnsignedString(last_mariah_snap.longValue()));
        }
        if(snapname == null){
            jObj.addProperty("mariah_snap_name","");
        }else{
            jObj.addProperty("mariah_snap_name", snapname);
        }
        return jObj;
    }

    /**
     * Adds the to_s volume to the running tally, then republishes price and tier statics from it.
     */
    public void runtimeADFVolume(String to_s,int h) {
        basedADF.runtimeVolumeAdd(to_s);
        setLatestPrice(basedADF);
    }

    /**
     * Discards the running tally and rebuilds it from a full recount, so volume added at runtime
     * is recomputed from stored data.
     */
    public void adfRollback(){
        NetworkParametersAnneBase.getInstance().AL1Log("adfRollback (ram vars)");
        basedADF = new BasedADF();
        basedADF.tallyTotalADFVolumeAndCount();
        setLatestPrice(basedADF);
    }


    /**
     * Rebuilds the ADF tally first, then replays the mother relons in ascending height, so for
     * each flag the last activate or deactivate row decides its state.
     */
    public void setBootupMotherVars() {
        basedADF = new BasedADF();
        basedADF.tallyTotalADFVolumeAndCount();
        setLatestPrice(basedADF);
        // industry/bounty settings
        Collection<NarrRecord> rels = getTheMothers();
        for (NarrRecord rel : rels) {

            int ah = rel.getHeight();
            // Rows at height 0 are skipped, which also keeps price_at_height from starting at a
            // genesis price.
            if (ah == 0) {
                continue; // skip genesis TX.
            }

            if (rel.getReln().equals(Consts2.NID_ANNECOIN_PRICE)) {
                // keep the newest broadcast price
                if(rel.getHeight() > price_at_height){
                    setLatestBroadcastPrice(Double.parseDouble(rel.getToS()),rel.getHeight());
                }
                continue;
            }

            // NEURAL part of rels:
            if (rel.getToType().byteValue() == 1 || rel.getReln().equals(Consts.NID_REDLIST)) {
                if (rel.getReln().equals(Consts.NID_REDLIST)) {
                    if (rel.getToType().byteValue() == 12) {
                        addToRedlistIP(rel.getToS());
                    } else if (rel.getToType().byteValue() == 1) {
                        addToRedlistNid(rel.getToA());
                    }
                    continue;
                }
                if (rel.getReln().equals(Consts.NID_ANNODE_BRICK_POINT)) {
                    if (rel.getToType().byteValue() == 1) {
                        processBrickNidBootup(rel.getToA());
                    }
                    continue;
                }
                // Deny rows act only when they point to a nid; any other row in this branch falls
                // through to continue.
                if(rel.getReln().equals(Consts.NID_DENY_WV)){
                    if (rel.getToType().byteValue() == 1) {
                        addDenyCollabForNaughtyUser(rel.getToA());
                    }
                }
                continue;
            }

            // TEXT part of rels: Broadcasts
            if (rel.getToType().byteValue() == 8 && rel.getReln().equals(Consts.NID_ANNE_SYS_ANNOUNCE)) {
                // pre is true, so replayed announcements are only stored and sorted, never pushed
                // to the GUI.
                lastANNESysAnnounce(rel.getToS(),rel.getHeight(),true);
                continue;
            }

            // feature flags
            byte subtype = Byte.parseByte(rel.getToS());
            // The remaining rows carry a byte subtype in to_s, and text that is not a byte-range
            // integer throws NumberFormatException. For example, ACTIVATE "5" at height 100 and
            // DEACTIVATE "5" at 200 leave bounty off, and unlisted subtypes change nothing.
            if (subtype == 18) {// ASDF
                if (rel.getReln().equals(NID_ACTIVATE)) {
                    _bASDF_ACTIVE = true;
                } else {
                    _bASDF_ACTIVE = false;
                }
                continue;
            }
            if (subtype == 5) {// bounty
                if (rel.getReln().equals(NID_ACTIVATE)) {
                    _bBOUNTY_ACTIVE = true;
                } else {
                    _bBOUNTY_ACTIVE = false;
                }
                continue;
            }
            if (subtype == 8) {// PDNS
                if (rel.getReln().equals(NID_ACTIVATE)) {
                    _bPDNS_ACTIVE = true;
                } else {
                    _bPDNS_ACTIVE = false;
                }
                continue;
            }
            if (subtype == 19) {// ANNDLE
                if (rel.getReln().equals(NID_ACTIVATE)) {
                    _bANNDLE_ACTIVE = true;
                } else {
                    _bANNDLE_ACTIVE = false;
                }
            }
        }
    }

    /**
     * Selects type-0 Narr rows from the Consts.master nids for seven relns, ascending by height.
     * Its local reln list is wider than the static valid_relns, which holds only the activate and
     * deactivate relns.
     */
    public static Collection<NarrRecord> getTheMothers() {
        ArrayList<Long> valid_relns = new ArrayList<Long>(Arrays.asList(
                NID_ACTIVATE,NID_DEACTIVATE,Consts.NID_REDLIST,Consts.NID_ANNODE_BRICK_POINT,Consts.NID_ANNE_SYS_ANNOUNCE,Consts.NID_DENY_WV, Consts2.NID_ANNECOIN_PRICE
        ));
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx
                .selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(Consts.master))
                .and(Narr.NARR.RELN.in(valid_relns))
                .and(Narr.NARR.TYPE.eq((byte) 0));
            return request.orderBy(Narr.NARR.HEIGHT.asc()).fetch();
        });
        return dbRecords;
    }

    /**
     * Missing neurons are skipped silently, and bricks not owned by ANNE are logged and skipped.
     * Valid bricks are queued rather than processed, because processing waits for the blockchain
     * to load.
     */
    public void processBrickNidBootup(Long brick_nid){
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        NeuronsRecord NBrick = DBHelper.getNeuron(brick_nid);
        if(NBrick == null){
            return;
        }
        if(!Consts.isANNE(NBrick.getOwnedBy())){
            npab.scatLog("bad brick " + brick_nid + " owned by " + NBrick.getOwnedBy());
            return;
        }
        BrickPoint bp = new BrickPoint(brick_nid);
        bricks_to_process.add(bp); // these will get properly processed after bootup
    }

    /**
     * Each queued brick whose processBrick returns non-null becomes an announcement. The GUI
     * receives it only after its announcements were preloaded, and the list is sorted once after
     * the loop.
     */
    public void processBootBricsAfterBlockchainLoad(){
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.scatLog("processBootBricks");
        if(bricks_to_process.size() == 0){
            return;
        }
        for(int b=0;b<bricks_to_process.size();b++){
            BrickPoint brp = bricks_to_process.get(b).processBrick();
            if(brp != null){
                Announcement ann = new Announcement(brp.brickMsg,brp.activationBlock,"brick point block #" + brp.activationBlock);
                sys_announcements.add(ann);
                if(npab.getANNEGUI() != null && npab.getANNEGUI().bPRELOADED_ANNOUNCEMENTS){
                    npab.getANNEGUI().setNewAnnouncement(ann);
                }
            }
        }
        sys_announcements.sort(Comparator.comparingInt(Announcement::getH).reversed());
    }


    /**
     * Runtime counterpart of the boot path: the relon must come from ANNE and the brick neuron
     * must be owned by ANNE. The brick is processed at once, and its message and activation block
     * become an announcement.
     */
    public void setRuntimeBrickPoint(SelfRelonAttachment attachment_audit) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.scatLog(" setting runtime brickpoint");
        Long from = attachment_audit.getFrom();
        if(!Consts.isANNE(from)){
            npab.scatLog("from relon must be from anne");
            return;
        }
        Long brick_nid = attachment_audit.getToA();
        NeuronsRecord NBrick = DBHelper.getNeuron(brick_nid);
        if(NBrick == null){
            return;
        }
        if(!Consts.isANNE(NBrick.getOwnedBy())){
            npab.scatLog("bad brick " + from + " owned by " + NBrick.getOwnedBy());
            return;
        }
        BrickPoint brp = new BrickPoint(brick_nid);
        brp.processBrick();
        Announcement ann = new Announcement(brp.brickMsg,brp.activationBlock,"brick point block #" + brp.activationBlock);
        sys_announcements.add(ann);
        sys_announcements.sort(Comparator.comparingInt(Announcement::getH).reversed());
        if(NetworkParametersAnneBase.getInstance().getANNEGUI() == null){
            return;
        }
        NetworkParametersAnneBase.getInstance().getANNEGUI().setNewAnnouncement(ann);
    }

    /**
     * Applies one runtime mother relon. The sender and the attachment from must both be ANNE and
     * the type must be 0. Deny rows pointing to a nid extend the collab deny list; otherwise to_s
     * is parsed as a byte subtype that sets the matching flag.
     */
    public void setRuntimeMotherVar(SelfRelonAttachment attachment_audit,byte type,Long sender_nid, Long reln_nid, String to_s) {
        if(!Consts.isANNE(sender_nid)){
            return;
        }
        System.out.println("(setRuntimeMotherVar) reln:" + reln_nid + " to:" + to_s);
        if (type != 0) {
            System.out.println("wrong dimension for mother TX");
            return;
        }
        if(!Consts.isANNE(attachment_audit.getFrom())){
            return;
        }
        if(attachment_audit.getReln() == Consts.NID_DENY_WV.longValue() && attachment_audit.getToType() == 1){
            addDenyCollabForNaughtyUser(attachment_audit.getToA());
            return;
        }
        // A to_s that is not a byte-range integer throws NumberFormatException here; unlisted
        // subtypes fall through and change nothing.
        byte subtype = Byte.parseByte(to_s);
        if (subtype == 18) {// ASDF
            if (reln_nid.equals(NID_ACTIVATE)) {
                _bASDF_ACTIVE = true;
            } else {
                _bASDF_ACTIVE = false;
            }
            return;
        }
        if (subtype == 5) {// bounty
            if (reln_nid.equals(NID_ACTIVATE)) {
                _bBOUNTY_ACTIVE = true;
            } else {
                _bBOUNTY_ACTIVE = false;
            }
            return;
        }
        if (subtype == 19) {// ANNDLE
            if (reln_nid.equals(NID_ACTIVATE)) {
                _bANNDLE_ACTIVE = true;
            } else {
                _bANNDLE_ACTIVE = false;
            }
            return;
        }
        if (subtype == 8) {// PDNS
            if (reln_nid.equals(NID_ACTIVATE)) {
                _bPDNS_ACTIVE = true;
            } else {
                _bPDNS_ACTIVE = false;
            }
            return;
        }

    }

}
