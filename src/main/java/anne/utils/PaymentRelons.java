/*
 * Looks up a relons_payment row by transaction id and copies its columns into a new NarrRecord, so
 * a payment row can be passed to code that takes narr rows.
 */
package anne.utils;

import anne.db.tables.RelonsPayment;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsPaymentRecord;

import brs.db.sql.Db;

public class PaymentRelons {

    /**
     * Copies thirteen columns one at a time; a column added to both tables stays unset in the
     * result until it is copied here too.
     */
    public static NarrRecord narrRecordFromPaymentRecord(RelonsPaymentRecord rpr) {
        NarrRecord rr = new NarrRecord();
        rr.setAnnies(rpr.getAnnies());
        rr.setFirstseenTis(rpr.getFirstseenTis());
        rr.setFromNid(rpr.getFromNid());
        rr.setHeight(rpr.getHeight());
        rr.setReln(rpr.getReln());
        rr.setRelonSponsor(rpr.getRelonSponsor());
        rr.setRorigin(rpr.getRorigin());
        rr.setSysRefTxid(rpr.getSysRefTxid());
        rr.setToA(rpr.getToA());
        rr.setToS(rpr.getToS());
        rr.setToType(rpr.getToType());
        rr.setTransactionId(rpr.getTransactionId());
        rr.setType(rpr.getType());
        return rr;
    }


    /**
     * Returns null when no row has the id; fetchOne throws if several rows do.
     */
    public static NarrRecord getPaymentRelon(Long txid) {
        RelonsPaymentRecord payment = Db.useDSLContext(ctx -> {
            var request = ctx.selectFrom(RelonsPayment.RELONS_PAYMENT)
                .where(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID.eq(txid));
            return request.fetchOne();
        });
        if(payment != null) {
            return narrRecordFromPaymentRecord(payment);
        }
        return null;
    }

}
