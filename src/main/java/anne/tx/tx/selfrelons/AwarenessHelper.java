/*
 * Records, at validation time, which neuron sent which relon, and reads those records back page by
 * page. The insert writes the relon's sender, reln and target with a placeholder height of -1,
 * copies the sender onto the relon, and notes the transaction in the mempool tracker at the
 * current chain height. The query selects one sender's rows at or above a given height.
 */
package anne.tx.tx.selfrelons;

import static anne.db.tables.RelonsAwareness.RELONS_AWARENESS;

import anne.ANNE;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.CDEBUG;

import brs.Transaction;
import brs.db.sql.Db;

import java.util.Collection;

import org.jooq.SelectConditionStep;

public class AwarenessHelper {
    public static void insertAwareness_VALIDATE(SelfRelonAttachment relon, Transaction transaction) {
        // The insert, the relon update and the mempool tracking all run inside one database
        // context callback.
        Db.useDSLContext(ctx -> {
            Long thistxid = transaction.getId();
            Long toA = relon.getToA();
            // Height -1 marks a row written at validation; onConflictDoNothing makes a repeated
            // insert for the same transaction a silent no-op.
            ctx.insertInto(RELONS_AWARENESS, RELONS_AWARENESS.TRANSACTION_ID, RELONS_AWARENESS.FROM_NID, RELONS_AWARENESS.RELN, 
                    RELONS_AWARENESS.TO_TYPE,RELONS_AWARENESS.TO_A, RELONS_AWARENESS.TO_S, RELONS_AWARENESS.HEIGHT)
                .values(thistxid, transaction.getSenderId(), relon.getReln(), 
                                    relon.getToType(), toA, null, -1)
                .onConflictDoNothing().execute();
                
            if (ANNE.getBlockchainProcessor().isLive()) {
                // feed it to neural stream
                if (CDEBUG.canNeuroStream()) CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate", CDEBUG.YELLOW, thistxid + "");
            }
            
            relon.setFrom(transaction.getSenderId());
            
            // track the tx in the mempool at the current height
            NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
            
        });
        
    }

    /**
     * Returns up to 1000 rows per call, skipping offset rows; with height 0 or more, rows still at
     * the validation height of -1 are left out.
     */
    public static Collection<RelonsAwarenessRecord> queryForAwareness(Long from_nid, int height, int offset) {
        Collection<RelonsAwarenessRecord> dbRecords;
        dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsAwarenessRecord> request = ctx.selectFrom(RELONS_AWARENESS)
                    .where(RELONS_AWARENESS.FROM_NID.eq(from_nid))
                    .and(RELONS_AWARENESS.HEIGHT.greaterOrEqual(height));
            
            return request.limit(1000).offset(offset).fetch();
        });
        return dbRecords;    
    }
}
