/*
 * Searches the blockchain processor's sync cache, block by block from a given block onward, for a
 * transaction whose id maps to a missing id. Each candidate's id is passed through
 * Conversions.getSeededLongFromAnotherLong and compared with the target, so the match is on the
 * derived value, not on the raw transaction id. Progress is printed to standard output.
 */
package anne;

import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.Consts2;
import anne.utils.Conversions;

import brs.Attachment;
import brs.Transaction;
import brs.TransactionType;
import brs.util.SyncCacheImpl;

import java.util.List;

public class LOOKING_GLASS {
    /**
     * Returns the first matching transaction, or null when the starting block or a later one is
     * not in the sync cache or no match appears in the window. The height argument only bounds the
     * loop; the walk starts at blockId whatever that block's actual height is.
     */
    public static Transaction futureExists(Long missing_nid, int height, int max_delta, Long blockId) {
        BlockchainProcessorImpl bpi =  ANNE.getBlockchainProcessor();
        SyncCacheImpl syncCache = bpi.syncCache;
        System.out.println("futureExists check for missing id :" + missing_nid +" at height = "+ height + " future look fwd: " + max_delta)  ;
        System.out.println("sync cache height:" + bpi.getLastSyncCacheHeight());
        Block thisBlock =  syncCache.getBlock(blockId) ;
        // The loop runs max_delta - 1 times: with height 100 and max_delta 5, b takes 101 to 104,
        // so the start block and its next three are checked. A max_delta of 1 or less checks
        // nothing and returns null.
        for (int b  = height + 1; b < height + max_delta; b++) {
            if (thisBlock == null) { 
                return null;
            }
            List<Transaction> block_txs = thisBlock.getTransactions();
            System.out.println("analyzing block h="+ thisBlock.getHeight() + " txids:"+block_txs.size());
            for (Transaction tx: block_txs) {
                TransactionType tt = tx.getType();
                Attachment attachment = tx.getAttachment();
                // The family is read from the attachment's transaction type, while the subtype
                // comes from the transaction's own type.
                if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
                    if (tt.getSubtype() == 3) {
                        Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());
                        System.out.println("emulated_nid created from txid " + tx.getId() + " :: " + emulated_nid);
                        if (emulated_nid.equals(missing_nid)) {
                            return tx;
                        }
                    }
                    // Subtype 0 counts only when its relation passes Consts2.isRace; other subtype
                    // 0 transactions are skipped.
                    if (tt.getSubtype() == 0) {
                        if ( ! Consts2.isRace(((SelfRelonAttachment) tx.getAttachment()).getReln()))
                            continue;
                        Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());
                        System.out.println("emulated_nid created from txid " + tx.getId() + " :: " + emulated_nid);
                        if (emulated_nid.equals(missing_nid)) {
                            return tx;
                        }
                    } else if (tt.getSubtype() == 1) {
                        Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());
                        System.out.println("emulated_nid created from txid " + tx.getId() + " :: " + emulated_nid);
                        if (emulated_nid.equals(missing_nid)) {
                            return tx;
                        }
                    } else if (tt.getSubtype() == 14) {
                        Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());
                        System.out.println("emulated_nid created from txid " + tx.getId() + " :: " + emulated_nid);
                        if (emulated_nid.equals(missing_nid)) {
                            return tx;
                        }
                    }
                } else if (attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
                    // In the child-relon family only subtype 3 is considered.
                    if (tt.getSubtype() == 3) {
                        Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());
                        System.out.println("emulated_nid created from txid " + tx.getId() + " :: " + emulated_nid);
                        if (emulated_nid.equals(missing_nid)) {
                            return tx;
                        }
                    }
                }
            }
            // Advances by id through the cache's successor link; a missing successor ends the
            // search on the next pass.
            thisBlock = syncCache.getNextBlock(thisBlock.getId());
        }
        return null;
    }

}
