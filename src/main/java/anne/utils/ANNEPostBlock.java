/*
 * Runs the work that follows a block at a given height, against tables reached through
 * Db.useDSLContext and the jOOQ tables imported above. mempoolTXRemoved deletes relon rows tied to
 * a dropped transaction, and runPostMiningTasks stamps mined relon, awareness and payment rows
 * with the block height and then fires height triggers. postBlockMinedGraceProcesses is the
 * per-block driver: it finalizes each relon transaction's grace period, runs the boosties draw and
 * the numiner payout on their height rules, and handles expiry, pruning and flood cleanup. It then
 * marks the block so a second call for the same block stops at its duplicate check. apply_numiner
 * and drawForWinner pay out of fund accounts and take the total paid from each fund once, at the
 * end.
 */
package anne.utils;

import static anne.db.tables.Narr.NARR;
import static anne.db.tables.Relons.RELONS;
import static anne.db.tables.RelonsAwareness.RELONS_AWARENESS;
import static anne.db.tables.RelonsPayment.RELONS_PAYMENT;

import anne.ANNE;
import anne.ANNEGUI;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.tx.childrelons.ASDFChildTriggerTx;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.childrelons.DelegatedTx;
import anne.tx.tx.childrelons.HanaiCollabReqTx;
import anne.tx.tx.childrelons.HanaiOutReqTx;
import anne.tx.tx.selfrelons.ASDFSelfTriggerTx;
import anne.tx.tx.selfrelons.AnnexNeuronTx;
import anne.tx.tx.selfrelons.CollabReqRespTx;
import anne.tx.tx.selfrelons.SelfRelonTx;

import brs.Account;
import brs.Attachment;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;
import brs.services.AccountService;
import brs.util.Convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods plus one static GraceTracker, so every caller shares the same state.
 */
public class ANNEPostBlock {


  /**
   * Used only for debug output; payout and draw logging goes through the npab numinerLog and
   * AL1Log helpers instead.
   */
  private static final Logger logger = LoggerFactory.getLogger(ANNEPostBlock.class);
  /**
   * Replaced with a fresh tracker at the start of each postBlockMinedGraceProcesses run and read
   * again at its end to decide on the websocket publish.
   */
  public static GraceTracker GT = null;

  
  /**
   * One delete covers both the relons created by this transaction and any relons whose hg
   * dependency points at it, so both kinds disappear together; the count deleted is only logged.
   */
  public static void mempoolTXRemoved(Long txid) {
    Db.useDSLContext(ctx -> {
      int num_deleted=ctx.delete(RELONS)
.where(RELONS.TRANSACTION_ID.eq(txid)
.or(RELONS.HG_DEPENDENCY_TXID.eq(txid))).execute();
      logger.debug("(mempoolTXRemoved) Removed "+num_deleted+" relons for hg dependency {}",txid);
      });
  }
  
  /**
   * Expects txids to be the ids mined in this block; rows still carrying a height of zero or below
   * are treated as unmined and get the block height.
   */
  public static void runPostMiningTasks(Block block, List<Long> txids) {
    Integer new_height=block.getHeight();
    logger.trace("(updateMinedRelonHeights) udpate all "+txids.size()+" heights to " + new_height.toString());
    Db.useDSLContext(ctx -> {
      // Runs before the height updates and trigger processing, at the new height, inside the same
      // DB context.
      NetworkParametersAnneBase.getInstance().getMoonthBURN(ctx,new_height);
      
      // With an empty list the three updates are skipped, but height triggers in step 2 still run.
      if(txids.size()>0) {
        // Ids go into SQL IN lists in chunks so no single statement carries the whole list; for
        // 1,203 ids the batches are 0-499, 500-999 and 1000-1202.
        int batchSize = 500; 
        int totalTxIds = txids.size();
        for (int i = 0; i < totalTxIds; i += batchSize) {
            // subList returns a view of txids, so the list must not change while the loop runs.
            // The RELONS and RELONS_PAYMENT updates match on the row's own transaction id or its
            // hg dependency; the height guard keeps rows that already have a height unchanged.
            List<Long> batchTxIds = txids.subList(i, Math.min(i + batchSize, totalTxIds));

            // Perform updates on the batch
            ctx.update(RELONS)
               .set(RELONS.HEIGHT, new_height)
               .where(RELONS.HEIGHT.lessOrEqual(0)
                   .and(RELONS.TRANSACTION_ID.in(batchTxIds)
                       .or(RELONS.HG_DEPENDENCY_TXID.in(batchTxIds)))).execute();

            // Awareness rows only match on their own transaction id; they have no dependency
            // column in this query.
            ctx.update(RELONS_AWARENESS)
               .set(RELONS_AWARENESS.HEIGHT, new_height)
               .where(RELONS_AWARENESS.HEIGHT.lessOrEqual(0)
                   .and(RELONS_AWARENESS.TRANSACTION_ID.in(batchTxIds))).execute();

            ctx.update(RELONS_PAYMENT)
               .set(RELONS_PAYMENT.HEIGHT, new_height)
               .where(RELONS_PAYMENT.HEIGHT.lessOrEqual(0)
                   .and(RELONS_PAYMENT.TRANSACTION_ID.in(batchTxIds)
                       .or(RELONS_PAYMENT.HG_DEPENDENCY_TXID.in(batchTxIds)))).execute();
        }
      }

      // STEP 2, check if any timer triggers are at this height
      TriggersByHeight.getAndProcessTriggersByBlock(ctx,new_height);
      } );
    
  }
  
  /**
   * Order matters here: grace finalization of every transaction first, then mining counters, then
   * the DB steps, and the post-trigger mark last, all before the optional live publish.
   */
  public static void postBlockMinedGraceProcesses(Block block) {
    BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    int new_height=block.getHeight();
    // Genesis and lower heights skip all grace work; the block is only handed to
    // checkOrSetBlockTriggesDone.
    if (new_height<=0) {
      bpi.checkOrSetBlockTriggesDone(block.getId());
      return;
    }
    NetworkParametersAnneBase npab =NetworkParametersAnneBase.getInstance();
    // The mempool map cleanup and brick-point check run before the duplicate guard below, so they
    // also run when a rerun for the same block is rejected.
    npab.mempool_txht.cleanMap(new_height);
    npab.checkNextBrickPoint(new_height);
    // STEP 1, check if the post grace period for this block has already ran. 
    if (block.byte_post_trigger_ran.byteValue() == 1) {
      logger.info("****  postBlockMinedProcess attempted to run a dupe of the post grace period!");
      return;
    }
    
    // Same value as new_height; both names are used below.
    int height = block.getHeight();
    List<Transaction> post_txs = block.getAllTransactions();
    int total_txs = post_txs.size();
    int cnt = 0;
    ANNEGUI annegui= ANNEGUI.getInstance();
    // With no transactions the loop never runs, so the progress display is reset to 0 of 0 here
    // instead.
    if (total_txs == 0 && annegui != null) annegui.updateGraceTXs(0,0);
    
    cnt = 0;
    // A new tracker is created for each block before any transaction is finalized.
    GT = new GraceTracker(height);
    // Transactions whose type byte matches neither the self nor the child relon type are passed
    // over without finalization but still count toward progress.
    for (Transaction T : post_txs) {
      cnt++;
      Attachment attachment=T.getAttachment();
      TransactionType tt = attachment.getTransactionType();
      byte subtype = tt.getSubtype();
      
      // The subtype picks the concrete class whose gracePeriodFINAL runs. Each cast needs the type
      // object for that subtype to be an instance of that class, otherwise it throws
      // ClassCastException. Any subtype not listed uses the base SelfRelonTx handler.
      if (attachment.getTransactionType().getType()==SelfRelonTx.ANNE_TYPE.getType()) {   
        if (subtype == 9) {
          ASDFSelfTriggerTx srt = (ASDFSelfTriggerTx)tt;
          srt.gracePeriodFINAL(T, height);
        } else if (subtype == 2) {
          CollabReqRespTx srt = (CollabReqRespTx)tt;
          srt.gracePeriodFINAL(T, height);
        } else if (subtype == 18) {
          AnnexNeuronTx srt = (AnnexNeuronTx)tt;
          srt.gracePeriodFINAL(T, height);
        } else {
          SelfRelonTx srt = (SelfRelonTx)tt;
          srt.gracePeriodFINAL(T, height);
        }
      } else  if (attachment.getTransactionType().getType()==ChildRelonTx.ANNE_TYPE.getType()) {  
        if (subtype == 12) {
          ASDFChildTriggerTx srt = (ASDFChildTriggerTx)tt;
          srt.gracePeriodFINAL(T, height);
        } else if (subtype == 4) {
          DelegatedTx srt = (DelegatedTx)tt;
          srt.gracePeriodFINAL(T, height);
        } else if (subtype == 16) {
          HanaiOutReqTx srt = (HanaiOutReqTx)tt;
          srt.gracePeriodFINAL(T, height);
        } else if (subtype == 6) {
          HanaiCollabReqTx srt = (HanaiCollabReqTx)tt;
          srt.gracePeriodFINAL(T, height);
        } else {
          ChildRelonTx srt = (ChildRelonTx)tt;
          srt.gracePeriodFINAL(T, height);
        }
      }
      // Progress is reported after each transaction, e.g. 3 of 10 after the third.
      if (annegui != null) annegui.updateGraceTXs(cnt,total_txs);
    }

    // Runs once per block after all grace finalization and before the DB steps below.
    ANNEIDHelper.incrimentMiningVars(block,height);
    BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
    
    //STEP 2 handle numiner & boosties
    Db.useDSLContext(ctx -> {
      // The draw runs when height plus 4 is a multiple of 10, e.g. at heights 6, 16 and 26.
      if ((new_height+4) % 10 ==0) {
        drawForWinner(ctx,block);
      }
      // Payout is skipped for blocks with no transactions and until THEFIXER reports the numiner
      // fix active at this height.
      if(block.getTransactionCount() != 0 && THEFIXER.isFix(new_height, THEFIXER.numiner)) {
        apply_numiner(ctx,block);
      }
      // STEP 3, check for Anndle expiry
      if ((new_height+276120)%276120==0 && npab.getTheMother().isANNDLEactive()==true) {
        AnndleHelper.expireAnndles(ctx,new_height);  
      }
      
      // STEP 5 prune messages every 5 blocks
      if (new_height % 5 == 0) { 
        // Message pruning is not done through ctx; it runs on heights divisible by 5.
        ANNE.pruneMsgs();  
      }
      
      // STEP 6 -- mark the post trigger as ran for this block
      block.updatePostTriggerRan(ctx);
      
      // STEP 7 -- clean up the flood tracker
      if (new_height % 720 == 0) {
        // Only one branch of this chain runs per height. At multiples of 720 the flood map is
        // pruned. Otherwise, with trimD on, the purge runs when height plus 4 is a multiple of
        // 720; e.g. at height 1436 it purges ANNEID records with cutoff 716.
        FloodDefense.pruneFloodDefenseMap(new_height);  
      } else if (BPI.trimD()==true && (new_height+1)%720 == 0) {
        // do nothing (space here to make logic clean)
      } else if (BPI.trimD()==true && (new_height+2)%720 == 0) {
        // do nothing (space here to make logic clean)
      } else if (BPI.trimD()==true && (new_height+3)%5040 == 0) {
        // do nothing (space here to make logic clean)
      } else if (BPI.trimD()==true && (new_height+4)%720 == 0) {
        RollbackHelper.purgeOldANNEIDRecs(ctx,(new_height-720));  
      }
      });

    // Publishing only happens while the processor reports live and the tracker reports finalized
    // work.
    if (BPI.isLive() && GT.hasFinalized()) {
        // Run the websocket publish in a new thread
        final GraceTracker gt = GT;
        // GT is copied into a local first because the static field is replaced when the next block
        // is processed. The thread therefore publishes this block's tracker, and block processing
        // does not wait on the socket.
        new Thread(() -> {
            gt.publishSocket();
        }).start();
    }
  }
  
  /**
   * Reads the fund balance once and sizes every prize tier from that starting balance. It pays
   * winning tickets tier by tier in a fixed order: full, big, mid, mini, then consolation. The sum
   * of successful payments is deducted from the fund in one call at the end.
   */
  public static void apply_numiner(DSLContext ctx,Block block) {
    // part 1, find out how many entries there were.
    // part 2, get nume currentamount.
    AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
    brs.Account numiner_fund = accountService.getAccount(Consts.NID_NUMBER_MINING_FUND);
    NetworkParametersAnneBase npab =NetworkParametersAnneBase.getInstance();

    // A missing fund account ends the payout with only a log line; nothing is paid or deducted.
    if (numiner_fund==null) {
      npab.numinerLog("(NEWMINE) something went terribly wrong.");
      return;
    }
    long annies_in_fund = numiner_fund.getBalanceNQT();
    int h = block.getHeight();
    // Funds under 1,000,000 skip the round entirely, including ticket lookup and records.
    if(annies_in_fund < 1000000L) {
      npab.numinerLog("(NEWMINE) not enought annies in fund " + annies_in_fund + " to draw at h=" + h);
      return; 
    }
      // debug-monotor 
      long startTime = System.nanoTime();
      Long audit_balance = annies_in_fund;
      // regular unessiting (vs hypermode)
      Long a_pbig = Consts.annies_partial_big_numiner;
      Long a_pmid = Consts.annies_partial_mid_numiner;
      Long a_pmini = Consts.annies_partial_mini_numiner;
      Long a_conso = Consts.annies_conso_numiner;
      Boolean bHYPERMODE = false;
      // At or above HYPER_MODE_ANNIES the four default per-winner prizes switch to the HYPER
      // constants; the full tier is unaffected because it always splits a slice.
      if (annies_in_fund >= Consts.HYPER_MODE_ANNIES) {
        bHYPERMODE = true;
        a_pbig = Consts.annies_partial_big_HYPER;
        a_pmid = Consts.annies_partial_mid_HYPER;
        a_pmini = Consts.annies_partial_mini_HYPER;
        a_conso = Consts.annies_conso_HYPER;
      }
      npab.numinerLog("(NEWMINE) annies in fund: " + annies_in_fund + " at h=" + h + " hypermode=" + bHYPERMODE);
      // Tickets come back ordered by transaction id, so the tier lists, the running counters and
      // the disambiguation strings built from them follow the same order each time this runs for a
      // block.
      Collection<NarrRecord> tickets = getNumineTickets(h);
      if (tickets.size() ==0) {
        npab.numinerLog("(NEWMINE) no tickets at h=" + h);
        return;
      }
      // The entry-count record is processed even when no ticket wins.
      npab.processHighNume(ctx,h,Consts2.NID_NC_MOST_ENTRIES_IN_A_ROUND,tickets.size(),
                         true,null,"meir");
 
      String blockidstr = block.getStringId();
      ArrayList <NarrRecord> full_winners = new ArrayList <NarrRecord> ();
      ArrayList <NarrRecord> partial_big = new ArrayList <NarrRecord> ();
      ArrayList <NarrRecord> partial_winners = new ArrayList <NarrRecord> ();
      ArrayList <NarrRecord> partial_mini = new ArrayList <NarrRecord> ();
      ArrayList <NarrRecord> consolation_winners = new ArrayList <NarrRecord> ();
      //  tally stats on who had the most, who won the most, etc.
      Numtrack most_bigs_by_nid=null;
      Numtrack most_mids_by_nid=null;
      Numtrack most_minis_by_nid=null;
      Numtrack most_consos_by_nid=null;
      Numtrack most_wins_by_nid=null;
      Numtrack most_entries_by_nid=null;
      int totalcommunitywin=0;
      Boolean i_was_there = false;

      // One Numtrack per recipient (getToA), so someone holding several tickets accumulates
      // entries and wins in one tracker.
      HashMap <Long,Numtrack> numtracks = new HashMap<Long,Numtrack>();
      for (NarrRecord rel: tickets) {
        // Leaders are replaced only on a strictly higher count, so on a tie the recipient reached
        // first in txid order keeps the lead.
        Numtrack nt = numtracks.get(rel.getToA());
        if (nt == null ){
          nt = new Numtrack(rel.getToA());
          numtracks.put(rel.getToA(), nt);
        } 
        int entries = nt.addEntry();
        if (most_entries_by_nid == null || entries > most_entries_by_nid.getEntryCnt()){
          most_entries_by_nid = nt;
        }
        // Tickets are matched by suffixes of the unsigned decimal transaction id searched for
        // anywhere in the block's id string.
        String txid = Conversions.getUnsignedString(rel.getTransactionId());
        if (txid.equals("6644408165609813289") ) {
          NetworkParametersAnneBase.getInstance().AL1Log("found our missing nume!");
        }

        // The suffixes are nested, so a 6-digit match implies the 5-, 4-, 3- and 2-digit matches.
        // For a txid ending in 543210 against a block id containing 43210 but not 543210, the
        // ticket lands in the big tier.
        String ticket6 = txid.substring(txid.length()-6);
        int m6index = blockidstr.indexOf(ticket6);
        
        String ticket5 = txid.substring(txid.length()-5);
        int m5index = blockidstr.indexOf(ticket5);
        
        String ticket4 = txid.substring(txid.length()-4);
        int m4index = blockidstr.indexOf(ticket4);
        
        String ticket3 = txid.substring(txid.length()-3);
        int m3index = blockidstr.indexOf(ticket3);
        
        String ticket2 = txid.substring(txid.length()-2);
        int m2index = blockidstr.indexOf(ticket2);
        
        
        if (m5index == -1 && m5index ==-1 && m4index == -1 && m3index == -1 && m2index == -1) {
          continue;
        }
        
        if (m6index > -1) {
          full_winners.add(rel);
          nt.addFull();
          i_was_there=true;
        } else if (m5index > -1) {
          partial_big.add(rel);
          int totalbigs=nt.addBig();
          if (most_bigs_by_nid == null || totalbigs > most_bigs_by_nid.getBigCnt()){
            most_bigs_by_nid = nt;
          }
        } else if (m4index > -1) {
          partial_winners.add(rel);
          int totalmids=nt.addMid();
          if (most_mids_by_nid == null || totalmids > most_mids_by_nid.getMidCnt()){
            most_mids_by_nid = nt;
          }
        } else if(m3index > -1 ) {
          partial_mini.add(rel);
          int totalminis=nt.addMini();
          if (most_minis_by_nid == null || totalminis > most_minis_by_nid.getMiniCnt()){
            most_minis_by_nid = nt;
          }
        } else if (m2index > -1) {
          consolation_winners.add(rel);
          int totalconsos = nt.addConso();
          if (most_consos_by_nid == null || totalconsos > most_consos_by_nid.getConsoCnt()){
            most_consos_by_nid = nt;
          }
        } else {
          continue;
        }
        
        totalcommunitywin++;
        if (most_wins_by_nid == null || nt.getAllWinsCnt() > most_wins_by_nid.getAllWinsCnt()){
          most_wins_by_nid = nt;
        }
      }
      npab.numinerLog("(NEWMINE) blockidstr:" + blockidstr + 
          " full winners:" + full_winners.size() +
          " partial winners big:" + partial_big.size() +
          " standard:" + partial_winners.size() +
          " mini:" + partial_mini.size() +
          " consolation_winners:" + consolation_winners.size());
      
      int unique_cnt = 0;
      // With no winners the method returns before the win records, the payouts and the fund
      // deduction.
      if (full_winners.size() == 0 && partial_mini.size() == 0 && partial_winners.size() == 0 && partial_big.size() == 0 && consolation_winners.size() == 0) {
        return;
      }
      
      BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
      long totalPaidOut = 0;    
      npab.processHighNume(ctx,h,Consts2.NID_NC_MOST_WINS_IN_A_ROUND,totalcommunitywin,
                           true,null,"mwir");
      
      // Each leader gets its record neuron only if some ticket set it; full winners never set the
      // big, mid, mini or conso leaders.
      if(most_entries_by_nid != null ) {
        npab.processHighNume_makeNeuron(ctx,blockidstr,"Nume - most entries in a round @ " + h, h,
                                     Consts2.NID_NRI_MOST_ENTRIES_IN_RND,most_entries_by_nid.getEntryCnt(),
                                     most_entries_by_nid.getUserNid(),"nrimir");
      }
      if (most_wins_by_nid != null) {
        npab.processHighNume_makeNeuron(ctx,blockidstr,"Nume - most wins in a round @ " + h, h,
                                     Consts2.NID_NRI_MOST_WINS_IN_RND,most_wins_by_nid.getAllWinsCnt(),most_wins_by_nid.getUserNid(),
                                    "nrimw");
      }
      if (most_bigs_by_nid != null) {
        npab.processHighNume_makeNeuron(ctx,blockidstr,"Nume - most bigs in a round @ " + h, h,
                                     Consts2.NID_NRI_MOST_BIGS_IN_RND,most_bigs_by_nid.getBigCnt(),most_bigs_by_nid.getUserNid(),
                                    "mbigs");
      }
      if (most_mids_by_nid != null ) {
        npab.processHighNume_makeNeuron(ctx,blockidstr,"Nume - most mids in a round @ " + h, h,
                                     Consts2.NID_NRI_MOST_MIDS_IN_RND,most_mids_by_nid.getMidCnt(),most_mids_by_nid.getUserNid(),
                                    "mmids");
      }
      if (most_minis_by_nid != null ) {
        npab.processHighNume_makeNeuron(ctx,blockidstr,"Nume - most minis in a round @ " + h, h,
                                     Consts2.NID_NRI_MOST_MINIS_IN_RND,most_minis_by_nid.getMiniCnt(),most_minis_by_nid.getUserNid(),
                                    "mminis");
      }
      if (most_consos_by_nid != null ) {
        npab.processHighNume_makeNeuron(ctx,blockidstr,"Nume - most consos in a round @ " + h, h,
                                     Consts2.NID_NRI_MOST_CONSOS_IN_RND,most_consos_by_nid.getConsoCnt(),most_consos_by_nid.getUserNid(),
                                    "mconsos");
      }
     
     // how many annies each.  if there's any winners we pay out  
     if (full_winners.size() > 0) {
       // Full winners always split their slice evenly, with no fixed prize. With a fund of
       // 10,000,000, a slice value of 20 and 3 winners, 2,000,000 is winnable and each gets
       // 666,666; the remainder stays in the fund.
       int fwins = full_winners.size(); 
       long winnable_full = annies_in_fund * Consts.numiner_slice_full/100;
       long fwinannies = winnable_full/fwins; 
       
       npab.numinerLog("(NEWMINE) winnable:" + winnable_full + " winners:" + fwins + " annies per FULL:" + fwinannies); 
       int full_cnt = 0;
       for (NarrRecord winner_rel : full_winners) {
        unique_cnt++;
        full_cnt++;
        // audit_balance drops by each prize and is restored when a payment fails; only
        // totalPaidOut drives the final deduction.
        audit_balance = audit_balance - fwinannies;
        Long winner_nid = winner_rel.getToA();
        
        npab.numinerLog("(NEWMINE) FULL:: block id " + blockidstr + " winning nid:" + winner_nid + " winning txid:" + Conversions.getUnsignedString(winner_rel.getTransactionId().longValue()));
         // The disambiguation id is seeded from a string built from NID_NUMINER_FULL_WINNER, the
         // running unique_cnt, a tier tag and the ticket txid. Because of this, two payments in
         // one block never share the same input string.
         Long disambig_nid = Conversions.getSeededLongFromString(Consts.NID_NUMINER_FULL_WINNER + unique_cnt + "full" + winner_rel.getTransactionId());
        Long paymentxid = InternalPayment.doNumineWinner(h,Consts.NID_NUMBER_MINING_FUND,winner_nid,fwinannies,disambig_nid,winner_rel.getTransactionId());
        // A null payment id means the payment was not made. That winner gets no record link,
        // websocket event or nume, and the amount is not added to totalPaidOut.
        if (paymentxid == null) {
          npab.numinerLog("(NEWMINE) (FAIL, NO ACCT) FULL:: block id " + blockidstr + " winning nid:" + winner_nid + " winning txid:" + Conversions.getUnsignedString(winner_rel.getTransactionId().longValue()));
          audit_balance=audit_balance+fwinannies;
          continue;
        }

         // Links the winning ticket's transaction to the payment transaction it produced.
         DBHelper.updateSysRefTxid(ctx,winner_rel.getTransactionId(),paymentxid);
         if (bpi.isLive() == true ) { 
          bpi.handle_websocketNuminerWin(blockidstr,h,winner_rel.getTransactionId(),winner_nid,fwinannies,"FULL");
         }
         totalPaidOut+=fwinannies;
         String txid = Conversions.getUnsignedString(winner_rel.getTransactionId());
         String ticket6 = txid.substring(txid.length()-6);
         // full_cnt counts every full ticket visited, including ones whose payment failed, so the
         // position handed to the nume can skip numbers.
         NumeMakerQueue nq = new NumeMakerQueue(blockidstr,winner_nid,"FULL Nume", Consts.NID_NUMINER_FULL_WINNER,ticket6,winner_rel.getTransactionId(),full_cnt,full_winners.size(),h,fwinannies);
         nq.makeNume(ctx);
          // Uses unique_cnt, the running index across all tiers, with totalcommunitywin as the
          // total.
          if (i_was_there == true) {
            NumeMakerQueue nq2 = new NumeMakerQueue(blockidstr,winner_nid,"Nume - I was there", Consts2.NID_NRC_I_WAS_THERE,ticket6,winner_rel.getTransactionId(),unique_cnt,totalcommunitywin,h,0L);
            nq2.useUniqueCnt();
            nq2.makeNume(ctx);
          }
        } 
    }
    if (partial_big.size() == 0) {
      // no big winners
    } else {
      // Fixed-prize tiers pay the default unless the slice cannot cover everyone. With a default
      // of 500,000, 3 winners and a slice of 1,000,000, the need is 1,500,000, so each gets
      // 333,333.
      long partialwin_big = a_pbig;
      // how many winners 
      int pwins_big = partial_big.size();
      // how many annyies were allocated for the pot this way
      long winnable_partial_big = annies_in_fund * Consts.numiner_slice_big/100;
      // total needed at the default prize
      long annies_needed = pwins_big * partialwin_big;
      if (annies_needed > winnable_partial_big) {
        partialwin_big = winnable_partial_big/pwins_big;
      }
      npab.numinerLog("(NEWMINE) PARTIAL_BIG winnable " + winnable_partial_big + " share " + partialwin_big + " winners:" + pwins_big);
      int big_cnt = 0;
      for (NarrRecord partial_big_rel : partial_big) {
          unique_cnt++;
          big_cnt++;
          // Big, mid and mini pass their disambiguation as a plain string of unique_cnt, tier tag
          // and txid rather than a seeded long.
          String disambig = unique_cnt + "big" + partial_big_rel.getTransactionId();
          audit_balance = audit_balance - partialwin_big;
          Long partial_big_nid = partial_big_rel.getToA();
          npab.numinerLog("(NEWMINE) PARTIAL_BIG WIN:: block id " + blockidstr + " partial big winning nid:" + partial_big_nid + " winning txid:" +  Conversions.getUnsignedString(partial_big_rel.getTransactionId().longValue()));

          // Failures here restore the audit balance and skip silently, without the log line the
          // other tiers write.
          Long payment_txid = InternalPayment.doNumineWinner_partialBig(h, Consts.NID_NUMBER_MINING_FUND,partial_big_nid,partialwin_big,disambig,partial_big_rel.getTransactionId());
          if (payment_txid == null) {
            audit_balance=audit_balance+partialwin_big;
            continue;
          } else {
            DBHelper.updateSysRefTxid(ctx,partial_big_rel.getTransactionId(),payment_txid);
            if (bpi.isLive() == true ) { 
              bpi.handle_websocketNuminerWin(blockidstr,h,partial_big_rel.getTransactionId(),partial_big_nid,partialwin_big,"PARTIAL_BIG");
            }
          }
          totalPaidOut+=partialwin_big;
          String txid = Conversions.getUnsignedString(partial_big_rel.getTransactionId());
          String ticket5 = txid.substring(txid.length()-5);
          // The nume carries the 5-digit suffix that matched the block id.
          NumeMakerQueue nq = new NumeMakerQueue(blockidstr,partial_big_nid,"BIG Nume", Consts.NID_NUMINER_PARTIAL_BIG_SHARE,ticket5,partial_big_rel.getTransactionId(),big_cnt,partial_big.size(),h,partialwin_big);
          nq.makeNume(ctx);
          if (i_was_there == true) {
            NumeMakerQueue nq2 = new NumeMakerQueue(blockidstr,partial_big_nid,"Nume - I was there", Consts2.NID_NRC_I_WAS_THERE,ticket5,partial_big_rel.getTransactionId(),unique_cnt,totalcommunitywin,h,0L);
            nq2.useUniqueCnt();
            nq2.makeNume(ctx);
          }
      }
   
    }
    // START partial mid winners
    if (partial_winners.size()== 0) {
      // do nothing
    } else {
      // how many annies for each winner 
      long prize = a_pmid;
      // how many winners
      int wins = partial_winners.size();
      // payout check
      long annies_needed = wins * prize;
      // winnable - the payout slice an amount of the fund for this payout category 
      long winabble = annies_in_fund*Consts.numiner_slice_mid/100;
      // if the slice can't cover every prize, split the slice evenly
      if (annies_needed > winabble ) {
        // Integer division; any remainder stays in the fund.
        prize  = winabble/wins;
      }
      npab.numinerLog("(NEWMINE) PARTIAL_MID winnable " + winabble + " share " +  prize + " winners:" + wins);            
      int mid_cnt = 0;
      for  (NarrRecord partial_mid_rel : partial_winners ) {
        unique_cnt++;
        mid_cnt++;
        // unique_cnt keeps counting on from the full and big tiers, so mid disambiguation strings
        // never collide with theirs.
        String disambig = unique_cnt + "mid" + partial_mid_rel.getTransactionId();
        audit_balance = audit_balance - prize;
        Long partial_winner_nid = partial_mid_rel.getToA();
        npab.numinerLog("(NEWMINE) PARTIAL WIN MID:: block id " + blockidstr + " partial winning nid:" + partial_winner_nid + " winning txid:" +  Conversions.getUnsignedString(partial_mid_rel.getTransactionId().longValue()));
        // The prize is the possibly reduced share worked out above, the same for every mid winner
        // in this block.
        Long payment_txid = InternalPayment.doNumineWinner_partialMid(h, Consts.NID_NUMBER_MINING_FUND,partial_winner_nid,prize,disambig,partial_mid_rel.getTransactionId());
        if (payment_txid == null) {
          audit_balance=audit_balance+prize;
          npab.numinerLog("(NEWMINE) (FAIL, no acct!) PARTIAL WIN MID:: block id " + blockidstr + " partial winning nid:" + partial_winner_nid + " winning txid:" +  Conversions.getUnsignedString(partial_mid_rel.getTransactionId().longValue()));
          continue; 
        }
        DBHelper.updateSysRefTxid(ctx,partial_mid_rel.getTransactionId(),payment_txid);
        if (bpi.isLive() == true ) {  
          bpi.handle_websocketNuminerWin(blockidstr,h,partial_mid_rel.getTransactionId(),partial_winner_nid,prize,"PARTIAL_MID");
        }
        totalPaidOut+=prize; 
        String txid = Conversions.getUnsignedString(partial_mid_rel.getTransactionId());
        String ticket4 = txid.substring(txid.length()-4);
        NumeMakerQueue nq = new NumeMakerQueue(blockidstr,partial_winner_nid,"MID Nume", Consts.NID_NUMINER_PARTIAL_MID_SHARE,ticket4,partial_mid_rel.getTransactionId(),mid_cnt,partial_winners.size(),h,prize);
        nq.makeNume(ctx);
        if (i_was_there == true) {
            NumeMakerQueue nq2 = new NumeMakerQueue(blockidstr,partial_winner_nid,"Nume - I was there", Consts2.NID_NRC_I_WAS_THERE,ticket4,partial_mid_rel.getTransactionId(),unique_cnt,totalcommunitywin,h,0L);
            nq2.useUniqueCnt();
            nq2.makeNume(ctx);
          }
      }
    }
    
      if (partial_mini.size() == 0 ) {
     
      } else {
        // Same capped-default rule as big and mid, using the mini slice and the mini or HYPER mini
        // default.
        long partialwin_mini = a_pmini;
        int pwins_mini = partial_mini.size();
        long annies_needed = pwins_mini * partialwin_mini;
        long winnable_partial_mini = annies_in_fund*Consts.numiner_slice_mini/100;
        // If the slice covers every prize, the full default is paid; otherwise the slice is split
        // evenly.
        if (annies_needed > winnable_partial_mini) {
          partialwin_mini = winnable_partial_mini/pwins_mini;
        }
        npab.numinerLog("(NEWMINE) PARTIAL_MINI winnable " + winnable_partial_mini + " share " + partialwin_mini + " winners:" + pwins_mini);
        int mini_cnt = 0;
        for ( NarrRecord partial_mini_rel : partial_mini ) {
          unique_cnt++;
          mini_cnt++;
          String disambig = unique_cnt + "mini" + partial_mini_rel.getTransactionId();
          audit_balance = audit_balance - partialwin_mini; 
          Long partial_mini_nid = partial_mini_rel.getToA();
          npab.numinerLog("(NEWMINE) PARTIAL WIN MINI SHARE:: block id " + blockidstr + " partial mini winning nid:" + partial_mini_nid + " winning txid:" +  Conversions.getUnsignedString(partial_mini_rel.getTransactionId().longValue()));
          Long payment_txid = InternalPayment.doNumineWinner_partialMini(h, Consts.NID_NUMBER_MINING_FUND,partial_mini_nid,partialwin_mini,disambig,partial_mini_rel.getTransactionId());
          if (payment_txid == null) {
            audit_balance = audit_balance+partialwin_mini;
            npab.numinerLog("(NEWMINE) (FAIL!!! no acct!!!) PARTIAL WIN MINI SHARE:: block id " + blockidstr + " partial mini winning nid:" + partial_mini_nid + " winning txid:" +  Conversions.getUnsignedString(partial_mini_rel.getTransactionId().longValue()));
            continue;
          }
          DBHelper.updateSysRefTxid(ctx,partial_mini_rel.getTransactionId(),payment_txid);
          if (bpi.isLive() == true ) { 
            bpi.handle_websocketNuminerWin(blockidstr,h,partial_mini_rel.getTransactionId(),partial_mini_nid,partialwin_mini,"PARTIAL_MINI");
          }
          totalPaidOut+=partialwin_mini;
          String txid = Conversions.getUnsignedString(partial_mini_rel.getTransactionId());
          String ticket3 = txid.substring(txid.length()-3);
          NumeMakerQueue nq = new NumeMakerQueue(blockidstr,partial_mini_nid,"MINI Nume", Consts.NID_NUMINER_PARTIAL_MINI_SHARE,ticket3,partial_mini_rel.getTransactionId(),mini_cnt,partial_mini.size(),h,partialwin_mini);
          nq.makeNume(ctx);
          if (i_was_there == true) {
            NumeMakerQueue nq2 = new NumeMakerQueue(blockidstr,partial_mini_nid,"Nume - I was there", Consts2.NID_NRC_I_WAS_THERE,ticket3,partial_mini_rel.getTransactionId(),unique_cnt,totalcommunitywin,h,0L);
            nq2.useUniqueCnt();
            nq2.makeNume(ctx);
          }
        }
    } // end PARTIAL mini winners
        
    if (consolation_winners.size() == 0) {
      
    } else {
      long consolation = a_conso;
      int cons = consolation_winners.size();
      long annies_needed = cons * consolation;
      long winnable_con = annies_in_fund* Consts.numiner_slice_conso/100; 
      // E.g. 40 winners at a default of 10,000 need 400,000; with a 300,000 slice each gets 7,500.
      if (annies_needed>winnable_con) {
        consolation = winnable_con/cons;
      }
      npab.numinerLog("(NEWMINE) CONSO winnable "+ winnable_con + " share " + consolation + " winners:" + cons);
      for (NarrRecord con_rel : consolation_winners ) {
        unique_cnt++;
        // Like the full tier, consolation disambiguation is a seeded long from the count, tier tag
        // and txid.
        Long disambig_nid = Conversions.getSeededLongFromString(unique_cnt + "conso" + con_rel.getTransactionId());
        audit_balance = audit_balance-consolation;
        Long con_nid = con_rel.getToA();
          
        Long payment_txid = InternalPayment.doNumineWinner_consolation(h, Consts.NID_NUMBER_MINING_FUND,con_nid,consolation,disambig_nid,con_rel.getTransactionId());
        if (payment_txid!=null) {
          DBHelper.updateSysRefTxid(ctx,con_rel.getTransactionId(),payment_txid);
          if (bpi.isLive() == true ) {
            bpi.handle_websocketNuminerWin(blockidstr,h,con_rel.getTransactionId(),con_nid,consolation,"CONSO");
          }
          totalPaidOut+=consolation;
          // The 2-digit suffix is computed only here because consolation winners get no tier nume.
          if (i_was_there == true) {
            
            String txid = Conversions.getUnsignedString(con_rel.getTransactionId());
            String ticket2 = txid.substring(txid.length()-2);
            NumeMakerQueue nq2 = new NumeMakerQueue(blockidstr,con_nid,"Nume - I was there", Consts2.NID_NRC_I_WAS_THERE,ticket2,con_rel.getTransactionId(),unique_cnt,totalcommunitywin,h,0L);
            nq2.useUniqueCnt();
            nq2.makeNume(ctx);
          }
        } else {
          audit_balance=audit_balance+consolation;
          continue;
        }
      }
    }
    // totalPaidOut is the sum of the payments that returned an id across all five tiers.
    npab.numinerLog("(NEWMINE) fund start:" + annies_in_fund + " total annies paid out:" + totalPaidOut);
    npab.numinerLog("-------------------------------------------------------------");

    // The fund is reduced once by the total here rather than per payment inside the loops.
    accountService.deductBalanceNQT_HACK(numiner_fund,totalPaidOut); 
    // Get the time in nanoseconds at the end of the test
    long endTime = System.nanoTime();
    // Calculate the total time in milliseconds
    long duration = (endTime - startTime) / 1_000_000;
    // Output the time in milliseconds
    System.out.println("TEST: single block apply_numiner time: " + duration + "ms");
  }

  /**
   * Pays the whole boosties bucket, split evenly, to annex records whose transaction id ends with
   * digits taken from this block's generation signature. It raises the draw difficulty after a
   * large win.
   */
  public static void drawForWinner(DSLContext ctx, Block block) {
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    int h = block.getHeight();

    AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
    brs.Account boosties_fund = accountService.getAccount(Consts.NID_BOOSTIES_BUCKET);
    if (boosties_fund == null) return;

    // Check for minimum boosties needed
    long boosties_in_fund = boosties_fund.getBalanceNQT();
    // The minimum balance is 1000 unless the boosties rollover fix is active at the current chain
    // height (ANNE.getHeight(), not this block's height).
    long minPaymentToBoosties = 1000;
    if (THEFIXER.isFix(ANNE.getHeight(),  THEFIXER.boosties_rollover)) minPaymentToBoosties = Consts._MIN_BOOSTIES_DRAW_ANNIES;

    // Below the minimum, no draw, record or difficulty change happens for this block.
    if (boosties_in_fund < minPaymentToBoosties) return;

    // DRAW
    byte[] drawbytes = block.getGenerationSignature();
    // The target digits come from the block itself: the signature bytes become a seeded long, and
    // its unsigned decimal form supplies its last draw_difficulty digits.
    String str = Convert.toString(drawbytes);
    Long test = Conversions.getSeededLongFromString(str);
    String teststr = Conversions.getUnsignedString(test);
    TheMother mother = NetworkParametersAnneBase.getInstance().getTheMother();
    int draw_difficulty = mother.getBoostyDifficulty();
    String last_x_digits = teststr.substring(teststr.length() - draw_difficulty);
    npab.AL1Log("lotoo draw looking for annex txid with last " + draw_difficulty + " digits: " + last_x_digits);

    // The search starts two moonths back, floored at zero. If getMoonth returns 5, the start
    // height is 3 × 21240 = 63720; for moonth 0 or 1 the whole chain is searched.
    int moonth_start_block = (Math.max(0,npab.getMoonth(h)-2))*21240;  // look back 2 moonths only 

    // Matching records are returned in transaction id order.
    Collection<NarrRecord> winners = getAnniesAnnexDrawWinners(last_x_digits, moonth_start_block);
    if (winners.size() > 0) {
      int nth = 0;
      for (NarrRecord r : winners ) {
        nth++;
        npab.AL1Log("n:" + nth + " "  + r.getTransactionId());
      }
      npab.AL1Log("we have " + winners.size() + " of the boostie draw");
      // Long division already truncates, so floor does not change the value; a bucket of 1,000,000
      // with 3 winners pays 333,333 each and keeps 1.
      Long payout_per_winner = (long)Math.floor(boosties_in_fund/winners.size());
      Long payout  = payout_per_winner * winners.size();
      // One synthetic id seeded from the draw digits plus "boosties" ties the summary relon and
      // every winner payment to this draw.
      Long txid_emulated_fund = Conversions.getSeededLongFromString(teststr + "boosties"); 
      
      // Records one summary relon from the bucket to NID_WINNER_PAYOUT, carrying the matched
      // digits and the total actually paid out (per-winner share times winner count).
      DBHelperInternal.insertMININGNodeRelon_withAnnies(ctx, h, null, txid_emulated_fund, Consts.NID_BOOSTIES_BUCKET, (byte) 7, Consts.NID_WINNER_PAYOUT, (byte) 7, null, last_x_digits, payout);
      long totalPaidOut = 0 ;
      for (NarrRecord w: winners) {
          Long winner_nid = w.getFromNid();
        Long winner_txid = w.getTransactionId();
          Account winnerAcct = brs.Account.getAccount(winner_nid);
          npab.AL1Log("boosties winning txid " + winner_txid + " winning nid:" + winner_nid);
          npab.AL1Log("winner balance before:" + winnerAcct.getBalanceNQT());
          // Winners are the getFromNid side of the annex record; each is paid the same share from
          // the bucket.
          InternalPayment.doToSideFinalOnly(h, Consts.NID_BOOSTIES_BUCKET, winner_nid, payout_per_winner, Consts.NID_BOOSTIES_BUCKET, txid_emulated_fund);
          totalPaidOut+=payout_per_winner;
          // Adds the winner's share to their ANNEID boosties tally at this height, in the same DB
          // context as the summary relon.
          ANNEIDHelper.addBoostiesBack(ctx, winner_nid, payout_per_winner,h);
      }
      // The bucket is debited once by the sum of the shares after all winners are paid.
      accountService.deductBalanceNQT_HACK(boosties_fund,totalPaidOut); 
    
      // Seven or more winners make the next draw need one more matching digit, which makes a match
      // less likely.
      if (winners.size() >= 7 ) {
        mother.editBoostyDifficulty(ctx, draw_difficulty + 1);
      }
    } else {
      if (ANNE.getBlockchainProcessor().isLive()) npab.AL1Log("(drawForWinner) no boostie draw winner this block.");
    }
  }

    /**
     * A ticket is a NARR row at exactly height h with the numiner entry reln whose annies reach
     * the entry fee; rows below the fee are not tickets. Results are ordered by transaction id.
     */
    public static Collection<NarrRecord> getNumineTickets(int h) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            // Building the condition step
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
                    .where(NARR.HEIGHT.eq(h))
                    .and(NARR.RELN.eq(Consts.NID_NUMINER_ENTRY))
                    .and(NARR.ANNIES.greaterOrEqual(Consts.annies_numiner_entry_fee));

            // Adding ORDER BY clause
            return request.orderBy(NARR.TRANSACTION_ID).fetch();
        });
        return dbRecords;
    }

  /**
   * The leading wildcard in the LIKE pattern matches transaction ids whose text ends with the
   * given digits. Only type-7 annex rows at or above min_height are returned.
   */
  public static Collection<NarrRecord> getAnniesAnnexDrawWinners(String long_last_x,  int min_height) {
    Collection<NarrRecord> dbRecords = null;
    dbRecords = Db.useDSLContext(ctx -> {
        // Building the condition step
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
                .where(NARR.RELN.eq(Consts.NID_ANNEX))
                .and(NARR.HEIGHT.greaterOrEqual(min_height))
                .and(NARR.TYPE.eq((byte) 7))
                .and(NARR.TRANSACTION_ID.like("%" + long_last_x));

        // Adding ORDER BY clause
        return request.orderBy(NARR.TRANSACTION_ID).fetch();
    });
    return dbRecords;
}
  
    /**
     * Returns every type-7 annex row in transaction id order, with no height or digit filter
     * applied.
     */
    public static Collection<NarrRecord> getAnniesAnnexDrawWinnersAUDIT(String long_last_4) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
                    .where(NARR.RELN.eq(Consts.NID_ANNEX))
                    .and(NARR.TYPE.eq((byte) 7));
            return request.orderBy(NARR.TRANSACTION_ID).fetch();
        });
        return dbRecords;
    }
}
