/*
 * Converts awareness relon records into narr records and looks one up by transaction id. Each
 * conversion copies the shared fields, sets type to 4 and leaves the string target null.
 * awarezToNarr repeats awareToNarr's field-by-field mapping for a whole collection and returns an
 * empty list for empty input.
 */
package anne.utils;

import anne.db.tables.RelonsAwareness;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsAwarenessRecord;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;

import org.jooq.SelectConditionStep;

public class AwarenessRelons {

    public static Collection<NarrRecord> awarezToNarr(Collection<RelonsAwarenessRecord> awarez) {
        ArrayList<NarrRecord> converted = new ArrayList<>();
        for (RelonsAwarenessRecord rar : awarez) {
            NarrRecord rr = new NarrRecord();
            rr.setTransactionId(rar.getTransactionId());
            rr.setFromNid(rar.getFromNid());
            rr.setType((byte) 4);  // AWARE type
            rr.setReln(rar.getReln());
            rr.setToType(rar.getToType());
            rr.setToA(rar.getToA());
            rr.setToS(null); // no awarez will have a string
            rr.setHeight(rar.getHeight());
            rr.setFirstseenTis(rar.getFirstseenTis());
            converted.add(rr);
        }
		return converted;
    }

    public static NarrRecord awareToNarr(RelonsAwarenessRecord aware) {
        NarrRecord rr = new NarrRecord();
        rr.setTransactionId(aware.getTransactionId());
        rr.setFromNid(aware.getFromNid());
        rr.setType((byte) 4);  // AWARE type
        rr.setReln(aware.getReln());
        rr.setToType(aware.getToType());
        rr.setToA(aware.getToA());
        rr.setToS(null); // no awarez will have a string
        rr.setHeight(aware.getHeight());
        rr.setFirstseenTis(aware.getFirstseenTis());
       return rr;
    }

    public static NarrRecord getAwarenessRelon(Long txid){
        
        // fetchOne gives null when no row matches the transaction id, and the method passes that
        // null on; jOOQ's fetchOne throws if more than one row matches.
        RelonsAwarenessRecord payment = Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsAwarenessRecord> request =
                    ctx.selectFrom(RelonsAwareness.RELONS_AWARENESS)
                    .where(RelonsAwareness.RELONS_AWARENESS.TRANSACTION_ID.eq(txid));

            return request
                    .fetchOne();
        });
        
        if (payment != null) {
            return awareToNarr(payment);
        }

        return null;
    }
}
