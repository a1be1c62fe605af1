/*
 * Models one numestone with four slots: full, big, mid and mini. Each slot holds a nume nid and
 * the last 6, 5, 4 or 3 decimal digits of that nid. getOuts fills the slots once from the
 * numestone's outgoing relations. validateNumeLock, validateCompletion and numestoneSoldTo all
 * read those slots, so getOuts must run first or every slot looks empty. validateNumeLock lets a
 * candidate nume into an empty slot only if its trailing digits agree with an existing slot. When
 * validateCompletion sees all four slots filled, numestoneCompleted_wow marks the stone complete
 * and pays the sponsor half of the numestone fund.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.Account;
import brs.db.sql.Db;

import java.util.Collection;

import org.jooq.DSLContext;

public class Numestone {
  public Numestone(Long numestone_nid) {
     this.numestone_nid = numestone_nid;
  }
  private Long numestone_nid = null;
  
  /**
   * Each slot is a pair: the nid, which is null while the slot is empty, and its trailing-digit
   * string, which is empty while the slot is empty; getOuts always sets both halves of a pair
   * together.
   */
  private Long nid_nume_mini=null;
  private String nume_mini_3digits="";
  private Long nid_nume_mid=null;
  private String nume_mid_4digits="";
  private Long nid_nume_big=null;
  private String nume_big_5digits="";
  private Long nid_nume_full=null;
  private String nume_full_6digits="";
  /**
   * Set once getOuts has read the relations; from then on this instance never queries again, so
   * later database changes are not seen by it.
   */
  private Boolean bLOADED=false;
  
  public String getLast(Long nume_nid, int digits){
    // Takes the nid as an unsigned decimal string and keeps its last `digits` characters, for
    // example "98765432" with 6 gives "765432"; a string shorter than `digits` makes substring
    // throw StringIndexOutOfBoundsException.
    String nidlongstr = Conversions.getUnsignedString(nume_nid);
    return nidlongstr.substring(nidlongstr.length()-digits);
  }
  
  public void getOuts(){
    if (bLOADED)
      return;
      
      // The relation type of each outgoing relation decides which slot its target fills; relations
      // of any other type are ignored.
      final Collection<NarrRecord> rels = DBHelper.getAllOuts(numestone_nid);
      
      for (NarrRecord rel : rels){
        // If two relations share a slot type, the one later in the collection overwrites the
        // earlier one.
        if (rel.getReln().equals(Consts.NID_NUMINER_FULL_WINNER)) {
          nid_nume_full=rel.getToA();
          nume_full_6digits = getLast(nid_nume_full, 6);
          
        }else if (rel.getReln().equals(Consts.NID_NUMINER_PARTIAL_BIG_SHARE)) {
          nid_nume_big=rel.getToA();
          nume_big_5digits = getLast(nid_nume_big, 5);
        }
        else if (rel.getReln().equals(Consts.NID_NUMINER_PARTIAL_MID_SHARE)) {
          nid_nume_mid=rel.getToA();
          nume_mid_4digits = getLast(nid_nume_mid, 4);
        }
        else if (rel.getReln().equals(Consts.NID_NUMINER_PARTIAL_MINI_SHARE)) {
          nid_nume_mini=rel.getToA();
          nume_mini_3digits = getLast(nid_nume_mini, 3);
        }
      }
    bLOADED=true;
  }
  
  // true if bigger ends with smaller, false otherwise
  public Boolean validateValidNum(String bigger, String smaller) {
    // The longer digit string must come first, for example ("765432", "5432") gives true and
    // ("5432", "765432") gives false; null on either side gives false instead of throwing.
    if (bigger == null || smaller==null)
      return false;
    if (bigger.length()>=smaller.length())
      return bigger.endsWith(smaller);
    else
      return false;
  }
  
  // return null if valid 
  public String validateNumeLock(Long nume_nid){
    // Returns null when the nume may be locked, and otherwise returns an error text that is also
    // written to the numiner log. The checks run in order: the nume must exist, it must have a
    // type relation, its slot must be empty, and its digits must match one existing slot.
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    
    NeuronsRecord nume_to_add = NEURONCACHE.getNeuron(nume_nid);
    if (nume_to_add==null) {
      npab.numinerLog(  "nume nid " + nume_nid  +" doesn't exist.  Cannot validate it. ");
      return "nume nid " + nume_nid  +" doesn't exist.  Cannot validate it. ";
    }
    
    // The nume's type is the target of its NID_NUME_TYPE relation; those same four constants also
    // serve as the slot relation types read by getOuts.
    NarrRecord numtype = DBHelper.getRelonFromWith(nume_to_add.getNid(),Consts2.NID_NUME_TYPE);
    if (numtype==null) {
      npab.numinerLog(  "nume nid " + nume_to_add.getNid()  +" does not have a nume type.  cannot validate it. ");
      return "nume nid " + nume_to_add.getNid()  +" does not have a nume type.  cannot validate it. ";
    }
    
    
    Long nume_type_nid = numtype.getToA();

    // Only one existing slot is compared: the first filled one in the order full, big, mid, mini,
    // skipping the candidate's own type; an empty stone accepts any nume whose slot is free.
    if (nume_type_nid.equals(Consts.NID_NUMINER_FULL_WINNER)) {
      if (nid_nume_full!=null) {
        npab.numinerLog( "this numestone already has a full nume locked in");
        return "this numestone already has a full nume locked in";
      }
      String num6 = getLast(nume_to_add.getNid(), 6);
      // Here the candidate is the longest, so its six digits go first, for example num6 "765432"
      // matches big "65432" but not big "15432".
      if (nid_nume_big!=null) {
        // do digits match
        if (!validateValidNum(num6,nume_big_5digits)) {
          npab.numinerLog("this full nume " + num6 + " is not a matching nume for existing big nume " + nume_big_5digits + " in the numestone");
          return  "this full nume " + num6 + " is not a matching nume for existing big nume " + nume_big_5digits + " in the numestone";
        }
      } else if (nid_nume_mid!=null) {
        if (!validateValidNum(num6,nume_mid_4digits)) {
          npab.numinerLog("this full nume " + num6 + " is not a matching nume for existing mid nume " + nume_mid_4digits + " in the numestone");
          return  "this full nume " + num6 + " is not a matching nume for existing mid nume " + nume_mid_4digits + " in the numestone"; 
        }
      } else if (nid_nume_mini!=null) {
        if (!validateValidNum(num6,nume_mini_3digits)) {
          npab.numinerLog("this full nume " + num6 + "  is not a matching nume for existing mini nume " + nume_mini_3digits + " in the numestone");
          return  "this full nume " + num6 + "  is not a matching nume for existing mini nume " + nume_mini_3digits + " in the numestone"; 
        }
      }
    } else if (nume_type_nid.equals(Consts.NID_NUMINER_PARTIAL_BIG_SHARE)) {
      if (nid_nume_big!=null) {
        npab.numinerLog( "this numestone already has a big nume locked in");
        return "this numestone already has a big nume locked in";
      }
      String num5 = getLast(nume_to_add.getNid(), 5);
      // The full slot is longer than the candidate, so the full digits go first and the
      // candidate's five digits must form their ending; against mid or mini the candidate is the
      // longer string.
      if (nid_nume_full!=null) {
        // do digits match
        if (!validateValidNum(nume_full_6digits,num5)) {
          npab.numinerLog("this big nume " + num5 + " is not a matching nume for existing full nume " + nume_full_6digits + " in the numestone");
          return  "this big nume " + num5 + " is not a matching nume for existing full nume " + nume_full_6digits + " in the numestone";
        }
      } else if (nid_nume_mid!=null) {
        if (!validateValidNum(num5,nume_mid_4digits)) {
          npab.numinerLog("this big nume " + num5 + " is not a matching nume for existing mid nume " + nume_mid_4digits + " in the numestone");
          return  "this big nume " + num5 + " is not a matching nume for existing mid nume " + nume_mid_4digits + " in the numestone"; 
        }
      } else if (nid_nume_mini!=null) {
        if (!validateValidNum(num5,nume_mini_3digits)) {
          npab.numinerLog("this big nume " + num5 + "  is not a matching nume for existing mini nume " + nume_mini_3digits + " in the numestone");
          return  "this big nume " + num5 + "  is not a matching nume for existing mini nume " + nume_mini_3digits + " in the numestone";
        }
      }
    } else if (nume_type_nid.equals(Consts.NID_NUMINER_PARTIAL_MID_SHARE)) {
      if (nid_nume_mid!=null) {
        npab.numinerLog( "this numestone already has a mid nume locked in");
        return "this numestone already has a mid nume locked in";
      }
      String num4 = getLast(nume_to_add.getNid(), 4);
      if (nid_nume_full!=null) {
        // do digits match
        if (!validateValidNum(nume_full_6digits,num4)) {
          npab.numinerLog("this mid nume " + num4 + " is not a matching nume for existing full nume " + nume_full_6digits + " in the numestone");
          return  "this mid nume " + num4 + " is not a matching nume for existing full nume " + nume_full_6digits + " in the numestone";
        }
      } else if (nid_nume_big!=null) {
        // For example, an existing big "65432" accepts a mid whose last four digits are "5432" and
        // rejects "1432".
        if (!validateValidNum(nume_big_5digits,num4)) {
          npab.numinerLog("this mid nume " + num4 + " is not a matching nume for existing big nume " + nume_big_5digits + " in the numestone");
          return  "this mid nume " + num4 + " is not a matching nume for existing big nume " + nume_big_5digits + " in the numestone"; 
        }
      } else if (nid_nume_mini!=null) {
        if (!validateValidNum(num4,nume_mini_3digits)) {
          npab.numinerLog("this mid nume " + num4 + "  is not a matching nume for existing mini nume " + nume_mini_3digits + " in the numestone");
          return  "this mid nume " + num4 + "  is not a matching nume for existing mini nume " + nume_mini_3digits + " in the numestone";
        }
      }
    } else if (nume_type_nid.equals(Consts.NID_NUMINER_PARTIAL_MINI_SHARE)) {
      if (nid_nume_mini!=null) {
        npab.numinerLog( "this numestone already has a mini nume locked in");
        return "this numestone already has a mini nume locked in";
      }
      String num3 = getLast(nume_to_add.getNid(), 3);
      if (nid_nume_full!=null) {
        // do digits match
        if (!validateValidNum(nume_full_6digits,num3)) {
          npab.numinerLog("this mini nume " + num3 + " is not a matching nume for existing full nume " + nume_full_6digits + " in the numestone");
          return  "this mini nume " + num3 + " is not a matching nume for existing full nume " + nume_full_6digits + " in the numestone";
        }
      } else if (nid_nume_big!=null) {
        if (!validateValidNum(nume_big_5digits,num3)) {
          npab.numinerLog("this mini nume " + num3 + " is not a matching nume for existing big nume " + nume_big_5digits + " in the numestone");
          return  "this mini nume " + num3 + " is not a matching nume for existing big nume " + nume_big_5digits + " in the numestone"; 
        }
      } else if (nid_nume_mid!=null) {
        if (!validateValidNum(nume_mid_4digits,num3)) {
          npab.numinerLog("this mini nume " + num3 + "  is not a matching nume for existing mid nume " + nume_mid_4digits + " in the numestone");
          return  "this mini nume " + num3 + "  is not a matching nume for existing mid nume " + nume_mid_4digits + " in the numestone";
        }
      }
    }
    // Reached when every check passed, including when no other slot is filled yet.
    return null;
  }
  
  public boolean validateCompletion(){
    // A stone is complete only when all four slots hold both a nid and a non-empty digit string.
    if (nid_nume_mini==null)
      return false;
    if (nume_mini_3digits.length()==0)
      return false;
    if (nid_nume_mid==null)
      return false;
    if (nume_mid_4digits.length()==0)
      return false;
    if (nid_nume_big==null)
      return false;
    if (nume_big_5digits.length()==0)
      return false;
    if (nid_nume_full==null)
      return false;
    if (nume_full_6digits.length()==0)
      return false;
    return true;
  }
  
  public void numestoneCompleted_wow(int h, Long sys_ref_txid){
    
    // The completion mark and the payout run inside the same Db-provided DSL context; the sponsor
    // is read from the numestone neuron after the stone is marked complete.
    Db.useDSLContext(ctx -> {
      NumesHelper.__makeNumestoneComplete(ctx, numestone_nid,h,sys_ref_txid);
    
      // fetch the sponsor
      NeuronsRecord numestoneN = DBHelper.getNeuron(numestone_nid);
      Long sponsor = numestoneN.getSponsoredBy();
      
      // fetch numestone_fund payout for source of tx.
      Account numestonefund = NetworkParametersAnneBase.getInstance().getAcccountService().getAccount(Consts2.NID_NUMESTONE_FUND.longValue());
      // Integer division rounds down, so a balance of 7 pays 3 and leaves 1 in the fund;
      // sys_ref_txid is passed as both reference arguments of the payment.
      Long annies_payout = numestonefund.getBalanceNQT() / 2L;
      InternalPayment.doToSideAndFromSide(Consts2.NID_NUMESTONE_FUND, sponsor, annies_payout, sys_ref_txid, sys_ref_txid);
    });
  }
  
  // one or more of the numes have been bought.
  public void numestoneSoldTo(DSLContext ctx, long nid, long new_sponsor){
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    // Each filled slot has the sponsor of its locked nume moved to new_sponsor through the
    // caller's context; empty slots are skipped, so the order of the four blocks has no effect on
    // the result.
    if (nid_nume_mini!=null) {
      npab.numinerLog("mined sell move sponsorship of locked mini " + nid_nume_mini + " to new sponsor " + new_sponsor);
      NeuronHelper.swapSponsorOnly(ctx,nid_nume_mini,new_sponsor);
    }
    
    if (nid_nume_mid!=null) {
      npab.numinerLog("mined sell move sponsorship of locked mid " + nid_nume_mid + " to new sponsor " + new_sponsor);
      NeuronHelper.swapSponsorOnly(ctx,nid_nume_mid,new_sponsor);
    }
    
    if (nid_nume_big!=null) {
      npab.numinerLog("mined sell move sponsorship of locked big " + nid_nume_big + " to new sponsor " + new_sponsor);
      NeuronHelper.swapSponsorOnly(ctx,nid_nume_big,new_sponsor);
    }
    
    if (nid_nume_full!=null){
      npab.numinerLog("mined sell move sponsorship of locked full " + nid_nume_full + " to new sponsor " + new_sponsor);
      NeuronHelper.swapSponsorOnly(ctx,nid_nume_full,new_sponsor);
    }
    
  
  }
  
}
