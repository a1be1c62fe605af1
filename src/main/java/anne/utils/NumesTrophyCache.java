/*
 * Keeps in memory the highest count seen for each of ten nume trophy relations. The constructor
 * loads the stored trophy records linked from the nume root and replays each one through
 * processHigh. processHigh picks the matching isBetter_ method. That method stores the count and
 * returns true only when the count is strictly above the current maximum. The ten maxima are plain
 * int fields that start at 0, so a count of zero or less never replaces them. Nothing here is
 * synchronized, so every caller shares the same running maxima on each instance.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;

public class NumesTrophyCache {
  /**
   * Java runs the field initialisers below before this constructor body runs, even though they
   * appear later in the file, so every maximum is already 0 when the load replays the records.
   */
  public NumesTrophyCache() {
     loadNumesToTrack();
  }
  
  // load in nume nids to track
  public void loadNumesToTrack() {
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    npab.numinerLog("(NUmesTrophyCache.loadNumesToTrack)");
    // These ten relation nids decide which trophy records the load fetches; processHigh must have
    // a branch for each one, or that record is only logged and skipped.
    ArrayList<Long> reln_nids = new ArrayList<>();
    reln_nids.add(Consts2.NID_NC_MOST_ENTRIES_IN_A_ROUND);
    reln_nids.add(Consts2.NID_NC_MOST_WINS_IN_A_ROUND);
    reln_nids.add(Consts2.NID_NRC_LONGEST_OVERTIME);
    reln_nids.add(Consts2.NID_NRC_I_WAS_THERE);
    reln_nids.add(Consts2.NID_NRI_MOST_ENTRIES_IN_RND);
    reln_nids.add(Consts2.NID_NRI_MOST_WINS_IN_RND);
    reln_nids.add(Consts2.NID_NRI_MOST_BIGS_IN_RND);
    reln_nids.add(Consts2.NID_NRI_MOST_MIDS_IN_RND);
    reln_nids.add(Consts2.NID_NRI_MOST_MINIS_IN_RND);
    reln_nids.add(Consts2.NID_NRI_MOST_CONSOS_IN_RND);
    
    final Collection<NarrRecord>  nume_trophy_outs
        = Db.useDSLContext(ctx->{
          // The helper runs inside the Db-provided DSL context; the loop below only reads the
          // returned collection, so it runs after that context call returns.
          return DBHelper.getAllOutsWithRelnsORDER_height(ctx, Consts2.NID_NUME, reln_nids);
      });    
      
      // numes are always types 3  = highscore.
    for (NarrRecord rel : nume_trophy_outs){
      if (rel.getType().byteValue()==3) {
        Long reln_nid = rel.getReln();
        // The to-string of the record holds the count as decimal text; a value that is not a plain
        // int makes parseInt throw NumberFormatException, and that exception leaves the
        // constructor.
        processHigh(reln_nid, Integer.parseInt(rel.getToS()));
      }
    }
  }
  
  // all nume scoring for relon trophy tracking goes here.
  public Boolean processHigh(Long reln_nid, int cnt){
    
     // Compares the boxed nid with equals against each constant in turn and returns the result of
     // the first matching isBetter_ method; a null reln_nid throws NullPointerException on the
     // first test.
     if (reln_nid.equals(Consts2.NID_NC_MOST_ENTRIES_IN_A_ROUND))
        return isBetter_nc_most_entries_in_round(cnt);
      else if (reln_nid.equals(Consts2.NID_NC_MOST_WINS_IN_A_ROUND))
        return isBetter_nc_most_wins_in_round(cnt);
      else if (reln_nid.equals(Consts2.NID_NRC_LONGEST_OVERTIME))
        return isBetter_nrc_longest_overtime(cnt);
      else if (reln_nid.equals(Consts2.NID_NRC_I_WAS_THERE))
        return isBetter_nrc_biggest_award(cnt);
      else if (reln_nid.equals(Consts2.NID_NRI_MOST_ENTRIES_IN_RND))
        return isBetter_nri_most_entries_in_round(cnt);
      else if (reln_nid.equals(Consts2.NID_NRI_MOST_WINS_IN_RND))
        return isBetter_nrc_most_wins_in_round(cnt);
      else if (reln_nid.equals(Consts2.NID_NRI_MOST_BIGS_IN_RND))
        return isBetter_nri_most_bigs_in_round(cnt);
      else if (reln_nid.equals(Consts2.NID_NRI_MOST_MIDS_IN_RND))
        return isBetter_nri_most_mids_in_round(cnt);
      else if (reln_nid.equals(Consts2.NID_NRI_MOST_MINIS_IN_RND))
        return isBetter_nri_most_minis_in_round(cnt);
      else if (reln_nid.equals(Consts2.NID_NRI_MOST_CONSOS_IN_RND))
        return isBetter_nri_most_consos_in_round(cnt);
      else{
       // An unrecognised relation changes no maximum and reports false, the same result as a count
       // that is not a new high.
       System.out.println("(NumesTrophyCache.processHigh) Unhandled reln " + reln_nid.toString());
        return false;    
      }
  }
  
  // NUME_NUMINER_REL_MOST_NUMES_ENTERED_IN_A_ROUND
  private int nc_most_entries_in_round = 0;
  /**
   * A new count replaces the stored maximum only if it is strictly greater, for example stored 5:
   * cnt 7 stores 7 and returns true, then cnt 7 again returns false because 7 >= 7; every
   * isBetter_ method below follows this rule for its own field.
   */
  private Boolean isBetter_nc_most_entries_in_round(int cnt) {
    if (nc_most_entries_in_round >= cnt)
      return false;
    else{
      nc_most_entries_in_round = cnt;
      return true;
    }
  }
  
  //  NUME_NUMINER_REL_MOST_NUME_WINS_IN_A_ROUND, 
  private int nc_most_wins_in_round = 0;
  public Boolean isBetter_nc_most_wins_in_round(int cnt) {
    if (nc_most_wins_in_round >= cnt)
      return false;
    else{
      nc_most_wins_in_round = cnt;
      return true;
    }
  }
    
  
  //  NUME_NUMINER_REL_LONGEST_NUMINER_OVERTIME
  private int nrc_longest_overtime = 0;
  public Boolean isBetter_nrc_longest_overtime(int cnt) {
    if (nrc_longest_overtime >= cnt)
      return false;
    else{
      nrc_longest_overtime = cnt;
      return true;
    }
  }
  
  // NUME_NUMINER_REL_RECORD_PAYOUT_EVER
  
  private int nrc_biggest_award = 0;
  public Boolean isBetter_nrc_biggest_award(int cnt) {
    if (nrc_biggest_award >= cnt)
      return false;
    else{
      nrc_biggest_award = cnt;
      return true;
    }
  }
  
  // NUME_NUMINER_REL_MOST_NUMES_ENTERED_IN_A_ROUND
  private int nri_most_entires_in_round = 0;
  public Boolean isBetter_nri_most_entries_in_round(int cnt) {
    if (nri_most_entires_in_round >= cnt)
      return false;
    else{
      nri_most_entires_in_round = cnt;
      return true;
    }
  }
  
  //NUME_NUMINER_REL_MOST_NUME_WINS_IN_A_ROUND 
  private int nrc_most_wins_in_round = 0;
  public Boolean isBetter_nrc_most_wins_in_round(int cnt) {
    if (nrc_most_wins_in_round >= cnt)
      return false;
    else{
      nrc_most_wins_in_round = cnt;
      return true;
    }
  }
  
  // NUME_NUMINER_REL_MOST_BIGS_IN_A_ROUND
  private int nri_most_bigs_in_round = 0;
  public Boolean isBetter_nri_most_bigs_in_round(int cnt) {
    if (nri_most_bigs_in_round >= cnt)
      return false;
    else{
      nri_most_bigs_in_round = cnt;
      return true;
    }
  }
  
  // NUME_NUMINER_REL_MOST_MIDS_IN_A_ROUND
  private int nri_most_mids_in_round = 0;
  public Boolean isBetter_nri_most_mids_in_round(int cnt) {
    if (nri_most_mids_in_round >= cnt)
      return false;
    else{
      nri_most_mids_in_round = cnt;
      return true;
    }
  }
  
  //NUME_NUMINER_REL_MOST_MINIS_IN_A_ROUND
  private int nri_most_minis_in_round = 0;
  public Boolean isBetter_nri_most_minis_in_round(int cnt) {
    if (nri_most_minis_in_round >= cnt)
      return false;
    else{
      nri_most_minis_in_round = cnt;
      return true;
    }
  }
  
  //NUME_NUMINER_REL_MOST_CONSOS_IN_A_ROUND 
  private int nri_most_consos_in_round = 0;
  public Boolean isBetter_nri_most_consos_in_round(int cnt) {
    if (nri_most_consos_in_round >= cnt)
      return false;
    else{
      nri_most_consos_in_round = cnt;
      return true;
    }
  }
  
  
  
}
