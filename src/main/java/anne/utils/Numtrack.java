/*
 * Per-user tally of entries and of five kinds of win. Each add method increments its counter and
 * returns the new count, for example the first addBig returns 1. getAllWinsCnt sums the five win
 * counters and leaves out entries.
 */
package anne.utils;

public class Numtrack {
  private int fulls=0;
  private int bigs=0;
  private int mids=0;
  private int minis=0;
  private int consos=0;
  private Long user_nid = null;
  private int entries = 0;
  
  public Numtrack(Long nid) {
    user_nid = nid;
  }
  
  public int addEntry(){
    entries++;
    return entries;
  }
  
  public int getEntryCnt(){
    return entries;
  }
  
  public int getFullCnt(){
    return fulls;
  }
  
  public int addFull(){
    fulls++;
    return fulls;
  }
  
  public int getBigCnt(){
    return bigs;
  }
  
  public int addBig(){
    bigs++;
    return bigs;
  }
  
  public int getMidCnt(){
    return mids;
  }
  
  public int addMid(){
    mids++;
    return mids;
  }
  
  public int getMiniCnt(){
    return minis;
  }
  
  public int addMini(){
    minis++;
    return minis;
  }
  
  public int getConsoCnt(){
    return consos;
  }
  
  public int addConso(){
    consos++;
    return consos;
  }
  
  public Long getUserNid(){
    return user_nid;
  }
  
  /**
   * Entries are not counted, so a user with 3 entries, 1 mini and 1 conso gives 2.
   */
  public int getAllWinsCnt() {
    return fulls + bigs + mids + minis + consos;
  }
  
}
