/*
 * Builds and acts on the state of one race neuron from its outgoing relation records (relons): it
 * reads them from the database, merges in relons this node wrote that the query did not return,
 * and sorts them into fee, status, start block, overtime rounds and entrants by round.
 * loadRaceDetails fills every list and flag once per instance, and getJSON, validateRace and
 * evaluateStartClose_atvalidate all call it first when needed. At draw time executeTheRace matches
 * the tail digits of each entrant's ticket txid against the last block id, then either pays a
 * single best match or writes overtime relons for a later draw. Every write goes through a fresh
 * instance whose relon cache collects the seeded txids, so that its own load can see them.
 */
package anne.utils;

import anne.ANNE;
import anne.Block;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.Account;
import brs.db.sql.Db;
import brs.services.AccountService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jooq.DSLContext;

/**
 * State comes only from relons read by loadRaceDetails; the public lists are appended to, so a
 * second load on the same instance would duplicate entries, which the bLOADED guard prevents.
 */
public class NuMinerRace {
    
        /**
         * Target nid of the status relon that won the ordering rules in loadRaceDetails; it stays
         * null until a recognised status relon is applied.
         */
        private Long race_status_nid = null;
        /**
         * A value of zero or below means no status relon has been applied yet, so the first one is
         * taken as is; -2 keeps a first relon at height -1 distinct from the start value.
         */
        private int last_race_status_height = -2;

        /**
         * NOT_SET remains when no status relon exists or when every status target is unrecognised.
         */
        enum RACE_STATUS {
        NOT_SET,
        OPEN_FOR_ENTRY,
        CLOSED_READY_TO_START,
        COMPLETE
        };
    /**
     * Unrecognised nids return "unk" and leave both race_status and race_status_nid unchanged, so
     * an earlier recognised status survives; a null snid throws on equals.
     */
    private String setStatusFromRaceStatusNid(Long snid) {
        if (snid.equals(Consts2.NID_STATUS_CLOSED)) {
            race_status = RACE_STATUS.CLOSED_READY_TO_START;
            race_status_nid = snid;
            return "closed";
        } else if (snid.equals(Consts2.NID_STATUS_COMPLETE)) {
            race_status = RACE_STATUS.COMPLETE;
            race_status_nid = snid;
            return "complete";            
        } else if (snid.equals(Consts2.NID_STATUS_OPEN)) {
            race_status = RACE_STATUS.OPEN_FOR_ENTRY;
            race_status_nid = snid;
            return "open";            
        }
        return "unk";
    }
    /**
     * Holds every status relon in load order, including ones that lost to a later status; it only
     * feeds debug_status_changes in getJSON.
     */
    private ArrayList<NarrRecord> status_relons = new ArrayList<NarrRecord>();

    public RACE_STATUS race_status = RACE_STATUS.NOT_SET;
    
    public Long race_nid = null;
    /**
     * Set from the winner relon; if several appear, the last one in load order is kept.
     */
    private Long race_winner = null;
    private Long race_winner_type = null;
    /**
     * Block id relons written by burnBlockid at each draw; a non-empty list also drives the
     * OVERTIME fallback in getJSON.
     */
    private ArrayList<NarrRecord> blockids = new ArrayList<NarrRecord>();
    /**
     * Stays false until loadRaceDetails has run all its validity checks.
     */
    public Boolean bVALID = false;
    /**
     * Parsed from the entry-amount relon's string target; null means no such relon was found,
     * which makes the race invalid and getJSON return null.
     */
    Long entry_fee_required = null;
    public String invalid_reason=null;
    /**
     * Zero means no minimum-start relon was seen; loadRaceDetails then sorts entrants by height
     * sign only, and non-LIMITED races are marked invalid.
     */
    public Integer start_block = Integer.valueOf(0);
    public Long race_type_class_nid = null;
    /**
     * A race with no class relon counts as LIMITED here, though loadRaceDetails marks such a race
     * invalid because the class is missing.
     */
    public Boolean isLIMITED() {
        if (race_type_class_nid==null) {
            return true;
        }
        if (race_type_class_nid.equals(Consts2.NID_NUMINER_RACETYPE_LIMITED)) {
            return true;
        }
        return false;
    }
    
    public Boolean isAVAILABLE() {
        if (race_status.equals(RACE_STATUS.OPEN_FOR_ENTRY)) {
            return true;
        }
        return false;
    }

    public Boolean isCOMPLETE() {
        if (race_status.equals(RACE_STATUS.COMPLETE)) {
            return true;
        }
        return false;
    }

    public Boolean isCLOSED() {
        if (race_status.equals(RACE_STATUS.CLOSED_READY_TO_START)) {
            return true;
        }
        return false;
    }
    /**
     * Reads the current enum, while the overload below maps a raw status nid and is used for each
     * historical status relon.
     */
    public String getRaceStatusString() {
        if (race_status== RACE_STATUS.COMPLETE) {
            return "complete";
        } else if (race_status==RACE_STATUS.CLOSED_READY_TO_START) {
            return "closed";
        } else if (race_status==RACE_STATUS.OPEN_FOR_ENTRY) {
            return "open";        
        }
        return "unk";
    }
    public String getRaceStatusString(Long status_nid) {
        if (status_nid.equals(Consts2.NID_STATUS_COMPLETE)) {
            return "complete";
        } else if (status_nid.equals(Consts2.NID_STATUS_CLOSED)) {
            return "closed";
        } else if (status_nid.equals(Consts2.NID_STATUS_OPEN)) {
            return "open";        
        }
        return "unk";
    }

    /**
     * Null until a players-required relon is loaded; LIMITED races must have it above 1 to be
     * valid.
     */
    Integer number_of_players_required = null;
    public String race_name = null;
    /**
     * Largest overtime round height found on load, or 0 when there is none; entrants whose relon
     * height equals it become still_alive_racers.
     */
    public int greatest_overtime_rnd = 0;
    /**
     * Confirmed entrants: positive height when no start block is set, otherwise height at or below
     * start_block.
     */
    public ArrayList<NarrRecord> racers = new ArrayList<NarrRecord>();
    /**
     * Entrants re-entered for the latest overtime round; when not empty, executeTheRace draws from
     * this list instead of racers.
     */
    public ArrayList<NarrRecord> still_alive_racers = new ArrayList<NarrRecord>();
    public ArrayList<Integer> overtime_rnds = new ArrayList<Integer>();
    /**
     * Entrant relons at height -1, not yet in a block; they count in getRacerCnt but not in
     * racers.size().
     */
    public ArrayList<NarrRecord> pending_racers = new ArrayList<NarrRecord>();
    /**
     * Keyed by round height: start_block for entries up to the start, the relon height for later
     * overtime entries, and 0 when start_block is unset or a later entry has no overtime round to
     * belong to.
     */
    public HashMap<Integer, ArrayList<NarrRecord>> participants_by_round =
            new HashMap<Integer, ArrayList<NarrRecord>>();

    private int _total_participant_relons = 0;

    private Boolean bLOADED = false;
    
    public String racenidstr = null;
    
    /**
     * Txids of relons this instance wrote through the burn methods or activation; loadRaceDetails
     * fetches any of them missing from the database result out of the relon cache.
     */
    private ArrayList<Long> relon_cache_txids = new ArrayList<Long>();

    /**
     * Txids for another race nid are ignored and duplicates are kept out by a linear search;
     * race_nid must be non-null, or equals throws.
     */
    public void addRCEmu(Long race_nid2, Long emutxid) {
        if (race_nid.equals(race_nid2)==false) {
            return;
        }
        if(relon_cache_txids.indexOf(emutxid)==-1) {
            relon_cache_txids.add(emutxid);
        }
    }
    /**
     * Works without loading, so on a fresh instance the fee and player count are omitted because
     * both are still null.
     */
    public JsonElement getNewRaceJSON_mempool() {
                JsonObject jo = new JsonObject();
                jo.addProperty("race_nid", Conversions.getUnsignedString(race_nid));
                jo.addProperty("race_nid_signed", String.valueOf(race_nid));

                if (entry_fee_required!=null)
                    jo.addProperty("entry_fee_annies", entry_fee_required);
                if (number_of_players_required!=null)
                    jo.addProperty("number_of_required_players_cnt", number_of_players_required);

                jo.addProperty("STATUS", "NEW_RACE_COMING");                
                return (JsonElement)jo;
    }
    /**
     * Loads lazily at the current chain height, then returns null unless the race has a nid, an
     * entry fee, at least one confirmed racer and at least one status relon; a race with only
     * pending entrants therefore yields null.
     */
    public JsonElement getJSON() {
        JsonObject jo = new JsonObject();
        if (bLOADED==false) {
            loadRaceDetails(anne.ANNE.getHeight());
        }
        if (race_nid==null) {
            return null;
        }
        if (entry_fee_required==null) {
            return null;
        }
        if (racers==null || racers.size()==0) {
            return null;
        }
        
        if (status_relons==null || status_relons.size()==0) {
            return null;
        }
        // Begins at start_block and is raised to the greatest height seen among racers,
        // still-alive entrants, per-round entrants and overtime rounds, and reported as
        // highest_last_round.
        int highest_last_round = start_block;

                jo.addProperty("race_nid", Conversions.getUnsignedString(race_nid));
                jo.addProperty("race_nid_signed", String.valueOf(race_nid));
                if (start_block >0) {
                    jo.addProperty("start_block", start_block);
                } else {
                    jo.addProperty("start_block", "not yet set");
                }
                jo.addProperty("entry_fee_annies", entry_fee_required);

                jo.addProperty("STATUS", getRaceStatusString().toUpperCase());
                // next_round is shown only while the race is closed and an overtime round exists,
                // since greatest_overtime_rnd is the round to be drawn next.
                if (this.isCLOSED() && greatest_overtime_rnd>0) {
                    jo.addProperty("next_round", greatest_overtime_rnd);
                }

                if (this.isLIMITED()) {
                    jo.addProperty("race_class","LIMITED");
                } else {
                    jo.addProperty("race_class","OPEN");                    
                }

                // Both branches write the counts: number_of_players_cnt is confirmed racers only,
                // and number_of_players_cnt2 adds pending ones through getRacerCnt.
                if (number_of_players_required!=null && number_of_players_required.intValue()>0) {
                    jo.addProperty("number_of_required_players_cnt", number_of_players_required);
                    jo.addProperty("number_of_players_cnt", racers.size());
                    jo.addProperty("number_of_players_cnt2", getRacerCnt());                    
                } else {
                    jo.addProperty("number_of_players_cnt", racers.size());
                    jo.addProperty("number_of_players_cnt2", getRacerCnt());                    
                }                
                // The race nid doubles as the id of the fund account that holds the entry fees;
                // with no account the balance audit fields are skipped.
                brs.Account fund = brs.Account.getAccount(race_nid);
                if (fund!=null) {
                    jo.addProperty("HAS_ACCOUNT", true);                    
                    Long annies_in_fund = fund.getBalanceNQT();
                    jo.addProperty("annies_in_fund", annies_in_fund);
                    jo.addProperty("scat_balance_in_fund", fund.getScatBalanceAnnies());
                    if (fund.getScatDeltaAnnies()>0) {
                        jo.addProperty("unconfirmed_annies", fund.getScatDeltaAnnies());                        
                    }
                    // The expected fund is confirmed racers times the fee, using long arithmetic;
                    // for example, 4 racers at a fee of 1000 give 4000.
                    Long annies_should = racers.size()*entry_fee_required;
                    // A complete race expects 0, so the audit passes for any non-negative balance
                    // after the payout.
                    if (this.isCOMPLETE()) {
                        annies_should = 0L;
                        jo.addProperty("fund_should_have_annies", annies_should);
                        if (annies_in_fund >= annies_should) {
                            jo.addProperty("balance_audit_passed", true);                        
                        }
                    } else if (this.isCLOSED() || this.isAVAILABLE()) {
                        jo.addProperty("fund_should_have_annies", annies_should);                        
                        if (annies_in_fund >= annies_should) {
                            jo.addProperty("balance_audit_passed", true);                        
                        }
                    } else {
                        jo.addProperty("fund_should_have_annies", Integer.valueOf(0));                        
                        if (annies_in_fund >= annies_should) {
                            jo.addProperty("balance_audit_passed", true);                        
                        }
                    }
                } else {
                    jo.addProperty("HAS_ACCOUNT", false);
                }

                if (race_winner!=null) {
                    jo.addProperty("race_winner", Conversions.getUnsignedString(race_winner));
                    jo.addProperty("winner_nid", Conversions.getUnsignedString(race_winner));
                    if (number_of_players_required!=null) {
                        // Reports 99 hundredths of a percent of fee times required players, with
                        // integer division; for example, fee 1000 and 4 players give 4000*99/10000
                        // = 39.
                        Long annecoin_won = entry_fee_required * number_of_players_required.intValue();
                        annecoin_won = (annecoin_won*99L)/10000L;
                        jo.addProperty("annecoin_won", annecoin_won);
                    }
                }
                if (race_winner_type!=null) {
                    jo.addProperty("race_winner_type", Conversions.getUnsignedString(race_winner_type));
                    jo.addProperty("race_winner_type_name", NEURONCACHE.getNeuronName( race_winner_type ));                    
                }                    

                // Triggers registered for this race under the race-fund nid; trigger_height is
                // filled from each trigger relon's sysRefTxid.
                Collection<RelonsRecord> trigs = Db.useDSLContext(ctx -> {return TriggersByHeight.getTriggersViaAPI(ctx, Consts2.NID_NUMINER_RACE_FUND, race_nid);});
                if (trigs.size() > 0) {
                    JsonArray triggers = new JsonArray();
                    for (RelonsRecord tr : trigs) {
                        JsonObject trigJO = new JsonObject();
                        trigJO.addProperty("trigger_txid", Conversions.getUnsignedString(tr.getTransactionId()));
                        trigJO.addProperty("trigger_height", Conversions.getUnsignedString(tr.getSysRefTxid()));              
                        triggers.add(trigJO);       		
                    }
                    jo.add("triggers",triggers);
                }
                                
                if (blockids.size()>0) {
                    // This local array shadows the field of the same name, so the loop reads the
                    // field through this.blockids.
                    JsonArray blockids = new JsonArray();
                    for (NarrRecord rel : this.blockids) {
                        JsonObject je = new JsonObject();
                        je.addProperty("blockidstr", rel.getToS());
                        je.addProperty("block_height", rel.getHeight());
                        blockids.add(je);
                    }
                    jo.add("blockids",blockids);
                }
                
                jo.addProperty("participant_relons_cnt_debug", _total_participant_relons);
                JsonArray participants = new JsonArray();
                for (NarrRecord rel : racers) {
                    JsonObject je = new JsonObject();
                    je.addProperty("participant_nid", Conversions.getUnsignedString(rel.getToA()));
                    je.addProperty("relon_height", rel.getHeight());
                    if (rel.getHeight()>highest_last_round) {
                        highest_last_round = rel.getHeight();
                    }
                    je.addProperty("broadcast_entry_txid", Conversions.getUnsignedString(rel.getSysRefTxid()));
                    je.addProperty("debug_participant_txid", rel.getTransactionId());
                    participants.add(je);
                }
                jo.add("participants",participants);
               
                
                if (still_alive_racers!=null && still_alive_racers.size()>0) {
                    JsonArray stillalive = new JsonArray();
                    for (NarrRecord rel : still_alive_racers) {
                        JsonObject je = new JsonObject();
                        je.addProperty("participant_nid", Conversions.getUnsignedString(rel.getToA()));
                        je.addProperty("height", rel.getHeight());
                        je.addProperty("broadcast_entry_txid", Conversions.getUnsignedString(rel.getSysRefTxid()));
                        je.addProperty("debug_alive_txid", rel.getTransactionId());
                        if (rel.getHeight()>highest_last_round) {
                            highest_last_round = rel.getHeight();
                        }
                        stillalive.add(je);
                    }
                    jo.addProperty("still_alive_player_cnt",stillalive.size());
                    
                    jo.add("still_alive_players",stillalive);
                }
                
                
                // HashMap iteration order is unspecified, so the rounds can appear in any order in
                // the output.
                if (participants_by_round!=null && participants_by_round.size()>0) {
                    JsonArray byround = new JsonArray();
                    
                    for (Map.Entry<Integer, ArrayList<NarrRecord>> entry : participants_by_round.entrySet()) {
                        Integer round = entry.getKey();
                        JsonObject je = new JsonObject();
                        je.addProperty("round_height", round);
                        // Key 0 is never flagged as overtime, and neither is the start round,
                        // which is stored under start_block itself.
                        if (round > start_block) {
                            je.addProperty("overtime", true);
                        }
                        ArrayList<NarrRecord> nr = entry.getValue();
                        JsonArray ja_this_rnd = new JsonArray();
                        for (NarrRecord rel : nr) {
                            JsonObject je2 = new JsonObject();
                            je2.addProperty("participant_nid", Conversions.getUnsignedString(rel.getToA()));
                            je2.addProperty("broadcast_entry_txid", Conversions.getUnsignedString(rel.getSysRefTxid()));
                            je2.addProperty("debug_alive_txid", String.valueOf(rel.getTransactionId()));
                            je2.addProperty("relon_height", rel.getHeight());

                            if (rel.getHeight()>highest_last_round) {
                                highest_last_round = rel.getHeight();
                            }

                            ja_this_rnd.add(je2);
                        }
                        je.add("round_participants",ja_this_rnd);

                        byround.add(je);
                    }
                    jo.add("participants_by_round", byround);
                    
                }
                
                
                if (pending_racers!=null && pending_racers.size()>0) {
                    JsonArray pendings = new JsonArray();
                    for (NarrRecord rel : pending_racers) {
                        JsonObject je = new JsonObject();
                        je.addProperty("participant_nid", Conversions.getUnsignedString(rel.getToA()));
                        je.addProperty("relon_height", rel.getHeight());
                        je.addProperty("broadcast_entry_txid", Conversions.getUnsignedString(rel.getSysRefTxid()));
                        je.addProperty("debug_alive_txid", String.valueOf(rel.getTransactionId()));
                        pendings.add(je);
                    }
                    jo.addProperty("pendings_cnt",pendings.size());
                    jo.add("pendings",pendings);
                }
                
                        
                JsonArray statusrelons = new JsonArray();
                for (NarrRecord rel : status_relons) {
                    JsonObject je = new JsonObject();
                    je.addProperty("status", getRaceStatusString(rel.getToA()));
                    je.addProperty("height", rel.getHeight());
                    je.addProperty("txid", rel.getTransactionId());
                    statusrelons.add(je);
                }
                jo.add("debug_status_changes",statusrelons);
                
                // Overtime is shown when overtime round relons exist; otherwise it is inferred
                // when the start block has passed, a block id was burned and the status is still
                // closed, since a tie at the first draw adds these before the next load.
                if (overtime_rnds.size()>0) {
                    jo.addProperty("OVERTIME",true);

                    JsonArray otrnds = new JsonArray();
                    for (Integer rnd : overtime_rnds) {
                        JsonObject je = new JsonObject();
                        je.addProperty("round", rnd);
                        if (rnd>highest_last_round) {
                            highest_last_round = rnd;
                        }                        
                        otrnds.add(je);
                    }
                    jo.add("overtime_rounds",otrnds);
                } else {
                    if (start_block < anne.ANNE.getHeight()) {
                        if (this.blockids.size()>0 && getRaceStatusString().toUpperCase().equals("CLOSED")) {
                            jo.addProperty("OVERTIME", true);
                        } else {
                            jo.addProperty("OVERTIME", false);
                        }
                    } else {
                        jo.addProperty("OVERTIME", false);                        
                    }        
                }
                
                jo.addProperty("bLOADED", bLOADED);
                jo.addProperty("bVALID", bVALID);
                // A missing reason on an invalid race falls back to a fixed message, which also
                // covers an instance that never finished loading.
                if (bVALID==false) {
                        if (invalid_reason==null) {
                                jo.addProperty("invalid_reason", "uh, hunt this down, nodeadmin");
                        } else {
                                jo.addProperty("invalid_reason", invalid_reason);
                        }
                }               
                jo.addProperty("height_now", anne.ANNE.getHeight());
                jo.addProperty("highest_last_round", highest_last_round);
                
                return (JsonElement)jo;

    }
    
    /**
     * Does not load; getJSON, validateRace and evaluateStartClose_atvalidate load on first use.
     */
    public NuMinerRace(Long race_nid) {
        this.race_nid = race_nid;
        racenidstr = Conversions.getUnsignedString(this.race_nid);
    }
    
    /**
     * Loads at once with a round height of 0.
     */
    public NuMinerRace(Long race_nid, Boolean loadIt) {
        this.race_nid = race_nid;
        racenidstr = Conversions.getUnsignedString(this.race_nid);
        if (loadIt) {
            loadRaceDetails(0);
        }
    }

    public NuMinerRace(Long race_nid, Boolean loadIt, int active_round_h) {
        this.race_nid = race_nid;
        racenidstr = Conversions.getUnsignedString(this.race_nid);
        if (loadIt) {
            loadRaceDetails(active_round_h);
        }        
    }
    
     /**
      * Runs during validation after an entrant is added: for a LIMITED race whose confirmed plus
      * pending count has reached the required number, it activates the race through the helper and
      * records the two seeded txids so a later load on this instance can merge those relons from
      * the relon cache.
      */
     public void evaluateStartClose_atvalidate(Long seedTXID, int current_height) {
        
        if (bLOADED==false) {
            loadRaceDetails(current_height);
        }

        if (race_nid.equals(6645155457075679268L))
            {
                System.out.println("debug this.");
            }
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
	if (this.isLIMITED()) {
                if (number_of_players_required.intValue() > 0) {
                    // With no entrants at all there is nothing to activate or report.
                    if (this.getRacerCnt()==0) {
                        return;

                    } else if ( this.getRacerCnt()>=number_of_players_required.intValue() ) {
                        
                    if (race_nid.equals(6645155457075679268L))
                        {
                            System.out.println("debug this.");
                        }

                        npab.numinerLog("(NUMINERRACE) last participant added, activating race nid:" + racenidstr);

                        Db.useDSLContext(ctx->{
                            NuMinerRaceHelper.activateTheRace_atvalidate(ctx, seedTXID, race_nid, current_height);
                            
                            Long txid_emulated_race_status = Conversions.getSeededLongFromString(race_nid.toString() + "racestatus_closed");                                
                            Long txid_emulated_race_height = Conversions.getSeededLongFromString(race_nid.toString() + "heighofrace");                                

                            addRCEmu(race_nid, txid_emulated_race_status);
                            addRCEmu(race_nid, txid_emulated_race_height);                       
                        });                           
                    } else {
                        // For example, 5 required and 3 counted leave 2 more to go.
                        int more_to_go = number_of_players_required.intValue() - this.getRacerCnt();
                        npab.numinerLog("(NUMINERRACE) particant added, NOT activating race nid:" + racenidstr + " yes. " + more_to_go + " players to go!");
                    }
                }
            }                                            
    }
    /**
     * The result depends only on the validity computed by loadRaceDetails, which returns at once
     * if the instance is already loaded.
     */
    public Boolean validateRace(Long senderNid, Long amountNQT) {
        loadRaceDetails(0);
        if (this.bVALID == false) {
            return false;
        }

        return true;
    }
    
    /**
     * Confirmed plus pending entrants; for example, 3 racers and 1 pending give 4, which is the
     * count compared against the required number.
     */
    public int getRacerCnt() {
        int racers = 0;
        if (this.racers.size()>0) {
            racers += this.racers.size();            
        }
        if (this.pending_racers.size()>0) {
            racers += this.pending_racers.size();            
        }
        return racers;
    }
    
    /**
     * Runs once per instance: it fetches the race's outgoing relons, merges cached emulated ones,
     * makes a first pass for overtime rounds and the start block, then classifies each relon and
     * validates the result. The round height argument has no effect on the result.
     */
    public void loadRaceDetails(int active_round_height) {
        if (bLOADED) {
            return;
        }
        
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        
        // The status rules below depend on the order in which this collection returns relons.
        Collection<NarrRecord> race_outs = Db.useDSLContext(ctx -> {
            return DBHelper.getAllOutsORDER_height(ctx, race_nid);
        });
        
        
        // Merging only happens when this instance wrote or registered relons, as in nextRaceView
        // after a draw.
        if (relon_cache_txids.size()>0) {
            System.out.println("relon cache txids: " + relon_cache_txids.size());
            ArrayList<Long> txids = new ArrayList<Long>();
            
            // Collects the txids already present so that cached relons are added only when
            // missing.
            for (NarrRecord rr : race_outs) {
                if (txids.indexOf(rr.getTransactionId())!=-1) {
                    System.out.println("whaaaaaaaaaaaaaat???");
                    continue;
                }
                txids.add(rr.getTransactionId());
            }
            
            // relons emulated by this node that are not yet in the db are taken from the relon cache
            for (Long emutxid : relon_cache_txids) {
                if (emutxid == null) {
                    continue;
                }
                if(txids.indexOf(emutxid)!=-1) {
                    continue;
                }
                
                // Returns null when the cache no longer holds the txid, and such a txid is simply
                // skipped.
                NarrRecord missingrarr = RELONCACHE.getNarrFromRelonCacheOnly(emutxid);
                if (missingrarr!=null) {
                    race_outs.add(missingrarr);
                    System.out.println("nutty solve, got it.");
                }
            }
        }
        
        // The first pass must finish before entrants are classified, because their bucket depends
        // on start_block and greatest_overtime_rnd.
        greatest_overtime_rnd=0;
        for (NarrRecord rr : race_outs) {
    
            if (rr.getReln().longValue() == Consts2.NID_OVERTIME_ROUND.longValue()) {
                // The round number is stored as a string target; a non-numeric value throws
                // NumberFormatException and aborts the load before bLOADED is set.
                int ot_rnd = Integer.valueOf(rr.getToS());
                // Creates an empty bucket for each overtime round so it appears in
                // participants_by_round even with no entrants.
                this.participants_by_round.put(ot_rnd, new ArrayList<NarrRecord>());
                this.overtime_rnds.add(ot_rnd);
                if (ot_rnd>greatest_overtime_rnd) {
                    greatest_overtime_rnd = ot_rnd;
                }
            } else if (rr.getReln().longValue() == NuMinerRaceHelper.min_start_block.longValue()) {
                this.start_block = Integer.valueOf(rr.getToS());
            }
        }

        // Relons repeated by txid are skipped in this pass, so a cached relon that also came from
        // the database is counted once.
        ArrayList<Long> seen_txids = new ArrayList<Long>();
        for (NarrRecord r : race_outs) {
            Long reln = r.getReln().longValue();
            byte type = r.getType();
            
            if (seen_txids.indexOf(r.getTransactionId())!=-1) {
                System.out.println("NO DUPES. WHERE IS THIS FROM????");
                continue;
            }            
            seen_txids.add(r.getTransactionId());
            
            
            // The winner relon is read whatever its type byte, before the type-specific branches.
            if (reln.equals(Consts2.NID_NUMINER_RACE_WINNER)) {
                this.race_winner = r.getToA();
            } else if (type == 3) {
                if (reln.equals(Consts2.NID_ENTRY_AMOUNT)) {
                    // The fee is a decimal string; a non-numeric value throws and leaves the
                    // instance unloaded.
                    this.entry_fee_required = Long.parseLong(r.getToS());
                } else if (reln.equals(Consts2.NID_NUMBER_OF_PLAYERS_REQUIRED)) {
                    this.number_of_players_required = Integer.valueOf(r.getToS());
                } else if (reln.equals(Consts.NID_PARTICIPANT)) {
                    Integer this_rel_height = r.getHeight();
                    Integer round_height = 0;
                    // Entrant relons not sent from this race are skipped after their txid is
                    // already marked seen.
                    if (r.getFromNid().equals(race_nid)==false) {
                        System.out.println("?????");
                        continue;
                    }

                    // With no start block, a positive height means confirmed and -1 means pending;
                    // a height of 0 or below -1 joins neither list but is still counted under key
                    // 0.
                    if (this.start_block==0) {
                        if (this_rel_height > 0) {
                            this.racers.add(r);
                        } else if (this_rel_height == -1) {
                            this.pending_racers.add(r);
                        } 
                        round_height = 0;
                    } else {
                        // Example with start 100 and overtime rounds 102 and 104: a relon at -1 is
                        // pending under key 100, at 99 it is a racer under 100, at 104 it is still
                        // alive under 104, and at 102 it is only listed under 102.
                        if (this_rel_height==-1) {
                            this.pending_racers.add(r);

                            round_height = this.start_block;
                        } else if (this_rel_height==-1 || this_rel_height <= start_block.intValue() ) {
                            this.racers.add(r);
                            round_height = this.start_block;
                        } else {
                            if (this.greatest_overtime_rnd>0) {

                                round_height = this_rel_height;
                                if (round_height == greatest_overtime_rnd) {
                                    this.still_alive_racers.add(r);
                                }
                            }
                        }
                    }
                    if (this.participants_by_round.get(round_height)!=null) {
                        this.participants_by_round.get(round_height).add(r);                        
                    } else {
                        ArrayList<NarrRecord> narrz = new ArrayList<NarrRecord>();
                        narrz.add(r);
                        this.participants_by_round.put(round_height, narrz);
                    }
                    this._total_participant_relons+=1;
                        
                } else if (reln.equals(Consts2.NID_NUMINER_RACE_STATUS)) {
                    this.status_relons.add(r);
                    if (this.last_race_status_height>0) {
                        if (r.getHeight()>this.last_race_status_height || r.getHeight()==-1) {
                            this.race_status_nid = r.getToA();
                            this.last_race_status_height = r.getHeight();
                            if (last_race_status_height == -1) {
                                this.last_race_status_height = anne.ANNE.getHeight()+1;
                            }
                            setStatusFromRaceStatusNid(this.race_status_nid);
                        } else if (r.getHeight()==this.last_race_status_height) {
                            if (r.getToA().equals(Consts2.NID_STATUS_COMPLETE)) {
                                this.race_status_nid = r.getToA();
                                this.last_race_status_height = r.getHeight();
                                setStatusFromRaceStatusNid(Consts2.NID_STATUS_COMPLETE);
                            }
                        }
                    } else {
                        // A first relon at height -1 leaves the mark at -1, so the >0 test stays
                        // false and each later status relon overwrites it in order.
                        this.race_status_nid = r.getToA();
                        this.last_race_status_height = r.getHeight();
                        setStatusFromRaceStatusNid(this.race_status_nid);
                    }
                } else if (reln.equals(Consts2.NID_NUMINER_WINTYPE)) {
                    this.race_winner_type = r.getToA();
                } else if (reln.equals(Consts2.NID_BLOCKID)) {
                    this.blockids.add(r);
                }
            } else if (type == 1) {
                if (reln.equals(Consts.NID_INST)) {
                    this.race_type_class_nid = r.getToA();
                } else if (reln.equals(Consts.NID_NAME)) {
                    this.race_name = r.getToS();                    
                }
            }
        }

        // Each failed check logs its reason and overwrites invalid_reason, so the last failure is
        // the one reported.
        bVALID = true;

        if (race_type_class_nid==null || NuMinerRaceHelper.isValidRaceClass(race_type_class_nid)==false) {
             bVALID = false;
             invalid_reason = "This is not a race neuron.";
             npab.numinerLog("bVALID:false " + race_nid + "(" + racenidstr +") " + invalid_reason);
        }
        
        if (entry_fee_required == null) {
            bVALID = false;
            invalid_reason = "no entry fee relon.  invalid.";
            npab.numinerLog("bVALID:false " + race_nid + "(" + racenidstr +") " + invalid_reason);
        } else if (entry_fee_required > NuMinerRaceHelper._ENTRY_COST_MAX) {
            bVALID = false;
            invalid_reason = "entry fee too high.  Max 2B annecoin";
            npab.numinerLog("bVALID:false " + race_nid + "(" + racenidstr +") " + invalid_reason);
        }

        
        // Uses the class nid directly, unlike isLIMITED, because a null class has already failed
        // above.
        if (race_type_class_nid!=null && race_type_class_nid.equals(Consts2.NID_NUMINER_RACETYPE_LIMITED)) {
            if (number_of_players_required==null || number_of_players_required==0) {
                bVALID = false;
                invalid_reason = "number of players required must be set on LIMITED race.";
                npab.numinerLog("bVALID:false " + race_nid + "(" + racenidstr +") " + invalid_reason);
            } else if (number_of_players_required <= 1) {
                bVALID = false;
                invalid_reason = "number of players required must be greater than 1 in a LIMITED race.";
                npab.numinerLog("bVALID:false " + race_nid + "(" + racenidstr +") " + invalid_reason);
            }
            
            // Compares confirmed racers only; pending entrants are not counted here.
            if (number_of_players_required!=null && racers.size() > number_of_players_required.intValue()) {
                bVALID = false;
                invalid_reason = "IMPOSSIBLE!! Too many racers were in this race!!!?!??!!?";
                npab.numinerLog("bVALID:false " + race_nid + "(" + racenidstr +") " + invalid_reason);                
            }
        } else {
            // Every non-LIMITED race, including one with a null class, needs a start block.
            if (start_block == 0) {
                bVALID = false;
                invalid_reason = "start block must be set on OPEN races.";
                npab.numinerLog("bVALID:false " + race_nid + "(" + racenidstr +") " + invalid_reason);
            }
        
            
        }
        
        // Set even when invalid, so this instance never reloads; a fresh instance is needed to see
        // new relons.
        bLOADED = true;
    }
        
    /**
     * The draw always uses the chain's last block for its id, and the fund's whole balance as the
     * prize, whatever height is passed; the height only dates the written relons and the audit
     * logs.
     */
    public void executeTheRace(int height) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        Block block = anne.ANNE.getBlockchain().getLastBlock();

        AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
        brs.Account race_fund = accountService.getAccount(race_nid);
        
        Long annies_availble_to_win = race_fund.getBalanceNQT();
        
        npab.numinerLog("(executeTheRace) race nid:" + race_nid + "(" + racenidstr + ")  winnable:" + annies_availble_to_win + " block h=" + block.getHeight() + " and blockid " + block.getId() + " " + block.getStringId());
        ArrayList<NarrRecord> full_winners = new ArrayList<NarrRecord>();
        ArrayList<NarrRecord> partial_big = new ArrayList<NarrRecord>();
        ArrayList<NarrRecord> partial_mid = new ArrayList<NarrRecord>();
        ArrayList<NarrRecord> partial_mini = new ArrayList<NarrRecord>();
        ArrayList<NarrRecord> conso = new ArrayList<NarrRecord>();
        // The block's string id is the digit string that tickets are matched against.
        String winningdigits = block.getStringId();   
        
        ArrayList<NarrRecord> active_racers = new ArrayList<NarrRecord>();
        // With no still-alive entrants this is the first draw, expected at start_block; otherwise
        // only the survivors of the last tie take part.
        if (still_alive_racers ==null || still_alive_racers.size()==0) {
            active_racers = racers;
            if (this.start_block!=height) {
                npab.numinerLog("audit fail, start_block was:" + start_block + " we are at height:" + height + ".  THIS SHOULD BE OVERTIME!!!");                
            }
        } else {
            if (this.start_block!=height) {
                npab.numinerLog("audit pass for overtime, start_block was:" + start_block + " we are at height:" + height + "");                                              
            }           

            active_racers = still_alive_racers;
        }
        
        // a ticket matches when the tail of its original txid appears in the block id; longer tails win
        for (NarrRecord rel : active_racers) {
            // The ticket digits come from sysRefTxid, the txid of the original entry, so an
            // entrant without it cannot take part in the draw.
            if (rel.getSysRefTxid()==null) {
                npab.numinerLog("[ERROR] (executeTheRace) participant relon " + rel.getTransactionId() + " does not have sysreftxid set to backlink of original txid ticket!");
            } else {
                String orginaltxid = Conversions.getUnsignedString(rel.getSysRefTxid());

                String ticket6 = orginaltxid.substring(orginaltxid.length()-6);
                int m6index = winningdigits.indexOf(ticket6);
                
                String ticket5 = orginaltxid.substring(orginaltxid.length()-5);
                int m5index = winningdigits.indexOf(ticket5);

                String ticket4 = orginaltxid.substring(orginaltxid.length()-4);
                int m4index = winningdigits.indexOf(ticket4);

                String ticket3 = orginaltxid.substring(orginaltxid.length()-3);
                int m3index = winningdigits.indexOf(ticket3);
                
                String ticket2 = orginaltxid.substring(orginaltxid.length()-2);
                int m2index = winningdigits.indexOf(ticket2);
                
                npab.numinerLog("(NEWMINERRACE) ticket original txid:" + orginaltxid + " t2:" + ticket2 + " t3:" + ticket3 + " t4:" + ticket4 + " t5:" + ticket5 + " t6:" + ticket6);                                
                
                if (m6index>-1) {
                    full_winners.add(rel);
                } else if(m5index>-1) {
                    partial_big.add(rel);                    
                } else if(m4index>-1) {
                    partial_mid.add(rel);
                } else if(m3index>-1) {
                    partial_mini.add(rel);
                } else if(m2index>-1) {
                    conso.add(rel);
                }
            }
        }
        
        // Writes go through a new unloaded instance so that its relon cache collects the emulated
        // txids and its load below includes them, while this instance's lists stay as they were
        // before the draw.
        NuMinerRace nextRaceView = new NuMinerRace(race_nid);
        
        // Tiers are checked from 6 digits down to 2. One match in the best tier wins, several tie
        // into overtime among just those, and no match at all sends every active racer to overtime
        // with a null win type.
        Boolean bWINNER = false;
        if (full_winners.size()>0) {
            if(full_winners.size()==1) {
                weHaveAWinner(nextRaceView, winningdigits, full_winners.get(0), Consts.NID_NUMINER_FULL_WINNER, annies_availble_to_win, height);
                bWINNER = true;
            } else {
                weHaveOvertime(nextRaceView, winningdigits, full_winners, Consts.NID_NUMINER_FULL_WINNER, height);
            }
        } else if(partial_big.size()>0) {
           if (partial_big.size()==1) {
                weHaveAWinner(nextRaceView, winningdigits, partial_big.get(0), Consts.NID_NUMINER_PARTIAL_BIG_SHARE, annies_availble_to_win, height);
                bWINNER = true;

            } else {
               weHaveOvertime(nextRaceView, winningdigits, partial_big, Consts.NID_NUMINER_PARTIAL_BIG_SHARE, height);             
           }
        } else if(partial_mid.size()>0) {
           if (partial_mid.size()==1) {
                weHaveAWinner(nextRaceView, winningdigits, partial_mid.get(0), Consts.NID_NUMINER_PARTIAL_MID_SHARE, annies_availble_to_win, height);
                bWINNER = true;
           } else {
               weHaveOvertime(nextRaceView, winningdigits, partial_mid, Consts.NID_NUMINER_PARTIAL_MID_SHARE, height);
           }

        } else if(partial_mini.size()>0) {
           if (partial_mini.size()==1) {
                weHaveAWinner(nextRaceView, winningdigits, partial_mini.get(0), Consts.NID_NUMINER_PARTIAL_MINI_SHARE, annies_availble_to_win, height);
                bWINNER = true;
           } else {
               weHaveOvertime(nextRaceView, winningdigits, partial_mini, Consts.NID_NUMINER_PARTIAL_MINI_SHARE, height);
           }

        } else if(conso.size()>0) {
           if (conso.size()==1) {
                weHaveAWinner(nextRaceView, winningdigits, conso.get(0), Consts.NID_NUMINER_CONSOLATION, annies_availble_to_win, height);
                bWINNER = true;
           } else {
               weHaveOvertime(nextRaceView, winningdigits, conso, Consts.NID_NUMINER_CONSOLATION, height);
           }
           
        } else {
            weHaveOvertime(nextRaceView, winningdigits, active_racers, null, height);
        }
        
        // Only a decided race is checked for a longest-overtime record, using the number of
        // overtime rounds this instance loaded.
        if (bWINNER) {
            ArrayList<NarrRecord> active_racers2 = active_racers;
            int ot_rnds = this.overtime_rnds.size();
            NumesTrophyCache numes = npab.getNumes();
            if(numes.isBetter_nrc_longest_overtime(ot_rnds)) {
                Db.useDSLContext(ctx->{                    
                    NumesHelper.makeNewHighNume_neuron_set(ctx, "Nume - Most Overtime Rounds @ " + height, active_racers2, height, Consts2.NID_NRC_LONGEST_OVERTIME, ot_rnds, Conversions.getUnsignedString(race_nid));                
                });
            }
        }

	// Publishing is done last, and any exception is only printed, so the payment and relons
	// already written stand even if the socket update fails.
	try {
	    nextRaceView.loadRaceDetails(height);
	     // Users Socket Update Here
	     JsonObject jo = (JsonObject) nextRaceView.getJSON();
	     if (jo != null) anne.ANNE.getBlockchainProcessor().handle_websocketNuminerRaces(race_nid, jo);

	} catch (Exception e) {
	     System.out.println("Skip socket execute the race error");
	}
    }

    /**
     * Pays the winner the fund balance less a 1% cut, then marks the race complete and records the
     * block id, win type and winner nid through nextRaceView.
     */
    public void weHaveAWinner(NuMinerRace nextRaceView, String blockidstr, 
            NarrRecord winnerParticipantRel, Long winType, long annies_in_race, int height) {

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        String wintypetext = NuMinerRaceHelper.getWinTypeText(winType);

        npab.numinerLog("(NUMINERRACE) weHaveAWinner " + winnerParticipantRel.getToA() + " who hit a " + wintypetext + " !");

         // Integer division; for example, 12345 gives a cut of 123 and a winner amount of 12222.
         long numiner_entry_cut = annies_in_race/100L; // pick up 1%
        
        long winnerAmt = annies_in_race - numiner_entry_cut;
        
        InternalPayment.doToSideFinalOnly(height, 
                race_nid, 
                winnerParticipantRel.getToA(), 
                winnerAmt,
                winnerParticipantRel.getTransactionId(), 
                winnerParticipantRel.getSysRefTxid() );
        
        Account race_fund = Account.getAccount(race_nid);
        Account standard_numiner_fund = Account.getAccount(Consts.NID_NUMBER_MINING_FUND);

        AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
        // The fund is debited the full balance and the mining fund is credited the cut, so the
        // winner's amount plus the cut equals the debit.
        acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(race_fund, -annies_in_race);
        acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(standard_numiner_fund, numiner_entry_cut);
        
        nextRaceView.setRaceStatusComplete(height);
        
        Db.useDSLContext(ctx->{
            nextRaceView.burnBlockid(ctx, height, blockidstr);
            nextRaceView.burnWinningType(ctx, height, winType);
            nextRaceView.burnWinningNid(ctx, height, winnerParticipantRel.getToA());
            
            // Pending entrants are read from this instance, not from nextRaceView, and each is
            // removed by its original ticket txid.
            if (pending_racers.size()>0) {
                System.out.println("TO TEST!!!!");                
                for (NarrRecord narr : pending_racers) {
                    DBHelperInternal.nukeByHGTXID(narr.getSysRefTxid());
                }
            }
        });                        
    }

    /**
     * The txid is derived from race nid, height and "blockid", giving one block id relon per race
     * per height; the id is stored as the string target.
     */
    public void burnBlockid(DSLContext ctx, int h, String blockidstr) {
        
            
        Long txid_emulated_race_status = Conversions.getSeededLongFromString(race_nid.toString() + h + "blockid"); 
        DBHelperInternal.insertMININGNodeRelon(h, 
                    null, 
                    txid_emulated_race_status, 
                    race_nid, 
                    Byte.valueOf((byte) 3), 
                    Consts2.NID_BLOCKID, 
                    Byte.valueOf((byte) 4), 
                    null, 
                    blockidstr);        

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(NUMINERRACE) burnBlockid " + race_nid + "(" + racenidstr + ") saving blockid " + blockidstr + " relon of txid " + txid_emulated_race_status);                                                        
                
        this.addRCEmu(race_nid, txid_emulated_race_status);
    }
    
    /**
     * The relon is written at h-2 and names round h in its string target; weHaveOvertime passes
     * h+2, so a draw at 100 writes a relon at height 100 naming round 102.
     */
    public void burnOT(DSLContext ctx, int h) {
        Long txid_emulated_ot = Conversions.getSeededLongFromString(race_nid.toString() + h + "otround"); 
        DBHelperInternal.insertMININGNodeRelon(h-2, 
                    null, 
                    txid_emulated_ot, 
                    race_nid, 
                    Byte.valueOf((byte) 3), 
                    Consts2.NID_OVERTIME_ROUND, 
                    Byte.valueOf((byte) 4), 
                    null, 
                    h+"");        

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(NUMINERRACE) overtimeround " + race_nid + "(" + racenidstr + ") saving otround h=" + h + " relon of txid " + txid_emulated_ot);                                                                
                
        this.addRCEmu(race_nid, txid_emulated_ot);
    }

    /**
     * The seed has no height, so a race gets a single winner relon txid whichever height it is
     * written at.
     */
    public void burnWinningNid(DSLContext ctx, int h, Long winner_nid) {
        Long txidemu_winner = Conversions.getSeededLongFromString(race_nid.toString() + "winner");
        DBHelperInternal.insertMININGNodeRelon(h, 
                    null, 
                    txidemu_winner, 
                    race_nid, 
                    Byte.valueOf((byte) 3), 
                    Consts2.NID_NUMINER_RACE_WINNER, 
                    Byte.valueOf((byte) 1), 
                    winner_nid, 
                    null);   

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(NUMINERRACE) burnWinnerNid " + winner_nid + " (" + Conversions.getUnsignedString(winner_nid) + ") relon of txid " + txidemu_winner);                                                                

        this.addRCEmu(race_nid, txidemu_winner);
    }

    /**
     * The seed includes the height, unlike the winner nid relon.
     */
    public void burnWinningType(DSLContext ctx, int h, Long wintype) {
        Long txidemu_winntype = Conversions.getSeededLongFromString(race_nid.toString() + h + "wintype");
        DBHelperInternal.insertMININGNodeRelon(h, 
                    null, 
                    txidemu_winntype, 
                    race_nid, 
                    Byte.valueOf((byte) 3), 
                    Consts2.NID_NUMINER_WINTYPE, 
                    Byte.valueOf((byte) 1), 
                    wintype, 
                    null);
        
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(NUMINERRACE) burnWinningType " + wintype + " relon of txid " + txidemu_winntype);                                                                
        
        this.addRCEmu(race_nid, txidemu_winntype);
    }
    
    /**
     * The seed has no height, so there is one completion status txid per race; a relon at height h
     * with status COMPLETE wins over any same-height status on load.
     */
    public void setRaceStatusComplete(int h) {
            
        Long txid_emulated_race_status = Conversions.getSeededLongFromString(race_nid.toString() + "racestatus_complete"); 
        DBHelperInternal.insertMININGNodeRelon(h, 
                    null, 
                    txid_emulated_race_status, 
                    race_nid, 
                    Byte.valueOf((byte) 3), 
                    Consts2.NID_NUMINER_RACE_STATUS, 
                    Byte.valueOf((byte) 1), 
                    Consts2.NID_STATUS_COMPLETE, 
                    null);        
        
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(NUMINERRACE) setRaceStatusComplete " + race_nid + "(" + racenidstr + ") saving new status complete relon of txid " + txid_emulated_race_status);                                                                                
        
        this.addRCEmu(race_nid, txid_emulated_race_status);
    }
    
    /**
     * Schedules the next draw two blocks after h and writes everything a load needs to rebuild the
     * tie: still-alive entrants and the overtime round at h+2, and the block id at h. After a draw
     * at 100, a load sees round 102 as greatest_overtime_rnd and those entrants as
     * still_alive_racers.
     */
    public void weHaveOvertime(NuMinerRace nextRaceView, String blockidstr, ArrayList<NarrRecord> alives, Long winType, int h) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        String wintypetext = NuMinerRaceHelper.getWinTypeText(winType);
        
        npab.numinerLog("(NUMINERRACE) overtime!  tie on winType:" + wintypetext + " being burned " + race_nid + "(" + racenidstr + " for h="+h);                
        
        if (alives.size()<=1) {
            npab.numinerLog("(NUMINERRACE)whaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaat, <=1 alives?");
        }
        
        Db.useDSLContext(ctx->{
            
            TriggersByHeight.addNuminerRaceTrigger(ctx, race_nid, race_nid, h+2, h);
            
            nextRaceView.burnStillAlive(ctx, h+2, alives);
            nextRaceView.burnBlockid(ctx, h, blockidstr);
            nextRaceView.burnOT(ctx, h+2);

        });        
    }
    /**
     * Re-enters each survivor at height h with a new txid seeded from its old relon txid, while
     * keeping its sysRefTxid so that the same ticket digits are drawn again; h-2 in the log is the
     * draw height that caused the tie.
     */
    public void burnStillAlive(DSLContext ctx, int h, ArrayList<NarrRecord> alives) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(NUMINERRACE) burn " + alives.size() + " alives race " + race_nid + "(" + racenidstr + " for h=" + h + " (next raceoff at h=" + (h+2));                
        for (NarrRecord rel : alives) {
            Long txid_still_alive = Conversions.getSeededLongFromString(rel.getTransactionId() + "stillalive" + (h+2));
            DBHelperInternal.insertGRACENodeRelon_withSysRef(ctx, 
                     h, 
                     txid_still_alive, 
                     this.race_nid, 
                     (byte) 3, 
                     Consts.NID_PARTICIPANT, 
                     (byte) 1, 
                     rel.getToA(), 
                     null, 
                     rel.getSysRefTxid(), 0L);
            
            
            npab.numinerLog("(NUMINERRACE) still alive racer at h=" + (h-2) + " (will draw next again at h=" + h + ") nid "
                    + rel.getToA() + "(" + 
                    Conversions.getUnsignedString(rel.getToA()) + ")"
                    + " relon " + txid_still_alive + " race " + race_nid + "(" + racenidstr);                

            this.addRCEmu(race_nid, txid_still_alive);
        }
    }

    public boolean isCompleteAndImNotIntIt() {
        throw new UnsupportedOperationException("Unimplemented method 'isCompleteAndImNotIntIt'");
    }
}
