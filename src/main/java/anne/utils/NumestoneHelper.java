/*
 * Static entry points for locking a nume into a numestone. validateLockNume runs the checks and
 * returns null on success or an error text. lock_nume_apply runs when a lock is mined: it clears
 * the nume's sell offers, then completes the stone if all four slots are filled.
 */
package anne.utils;

import anne.db.tables.records.NeuronsRecord;
import anne.http.broadcasters.ChildRelons.SellerHelper;
import anne.net.NetworkParametersAnneBase;

import org.jooq.DSLContext;

public class NumestoneHelper {
  
  // calculate if this add can be applied. no err message for success.
  // in cases of successes, return null 
  public static String validateLockNume(Long numestone_nid, Long nume_nid, Long sender_nid, Boolean bFROZE_NUME_OK) {
    // Checks run from cheapest to costliest: null arguments, then the neuron type and sponsor,
    // then the freeze flag, then sellability, and finally the slot-digit checks.
    if (numestone_nid == null || nume_nid == null || sender_nid==null)
      return "numestone_nid and nume_nid and sender_nid must be non null";
    
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    
    // get the numestone and check that a numestone was passed.
    NeuronsRecord nr = DBHelper.getNeuron(numestone_nid);
    if (!nr.getBe().equals(Consts2.NID_NUMESTONE))
      return  numestone_nid + " is not a numestone.  It must be a numestone.";
    
    if (nr.getSponsoredBy()==null)
      return "cant have null sponsored by here";

    if (!nr.getSponsoredBy().equals(sender_nid))
      return "sender of TX must be sponsor of numestone";
    npab.numinerLog("sender " + sender_nid + " is the sponsor of " + numestone_nid);
    
    // A true bFROZE_NUME_OK skips the freeze check, so a record whose freeze flag is 1 is rejected
    // only when the flag is false.
    if (!bFROZE_NUME_OK){
      if (nr.getFreeze().equals((byte) 1)){
        return "this nume is froze (in another numestone or active TX) and can't be added to another numestone";
      }
    }
    
    String rez = SellerHelper.validateSellableChange(nume_nid, sender_nid);
    // An empty string from the sellability check counts as no error, the same as null.
    if (rez!=null && rez.length()>0)
      return rez;
      
    // A fresh Numestone is built here, so getOuts reads the slots as they currently stand in the
    // database.
    Numestone ns = new Numestone(numestone_nid);
    ns.getOuts();
    String rez2 = ns.validateNumeLock(nume_nid);
    return rez2;
  }
  
  public static void lock_nume_apply(DSLContext ctx, Long sys_ref_txid, Long numestone_nid, Long nume_nid, int height){
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    npab.numinerLog("lock nume apply for numestone " + numestone_nid);
    SellerHelper.paybackAndDeleteOffers_atMiningXX(ctx, Consts2.NID_NUMESTONE, sys_ref_txid, nume_nid, height);
    
    // The stone is reloaded only after the offers are handled, and numestoneCompleted_wow runs
    // only when validateCompletion sees all four slots filled.
    Numestone ns = new Numestone(numestone_nid);
    ns.getOuts();
    if (ns.validateCompletion()) {// is this the last nume to be entered in the stone
      ns.numestoneCompleted_wow(height, sys_ref_txid);
    }
  }
}
