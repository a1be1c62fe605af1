/*
 * Maps neuron ids and anbl ids to their stored strings, and stores new relon rows while their
 * transactions are validated. Every insert variant follows the same path. It works out
 * SYS_REF_TXID from the transaction and swaps a short text target for a deduplicated anbl id
 * through makeOrGetUniqueAmblStrID, which also links that anbl to the relon's from nid in
 * anblelons. It then inserts the row with height -1, may hand the stored row to RELONCACHE,
 * records the transaction in the mempool height tracker, and finally overwrites the attachment's
 * from with the sender. The variants differ in whether they open their own DSLContext, store
 * annies or cache the row, and in the rorigin byte they write.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Anbl;
import anne.db.tables.Anblelons;
import anne.db.tables.Relons;
import anne.db.tables.records.AnblRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;

import brs.Transaction;
import brs.db.sql.Db;
import brs.util.Convert;

import java.text.Normalizer;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import static anne.db.tables.Relons.RELONS;
import static anne.db.tables.RelonsPayment.RELONS_PAYMENT;
import anne.tx.attachment.ChildRelonAttachment;
import anne.db.tables.Anbls;
import anne.db.tables.AnneAuth;
import anne.db.tables.Bes;
import anne.db.tables.Narr;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import anne.db.tables.Anneid;
import anne.db.tables.Beline;
import anne.db.tables.LocalannodeCustodial;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.AplexRecord;
import anne.db.tables.records.BelineRecord;
import anne.db.tables.records.BesRecord;
import anne.db.tables.records.LocalannodeCustodialRecord;
import anne.db.tables.Naplex;
import anne.db.tables.RelonsAwareness;
import anne.db.tables.records.NaplexRecord;
import anne.neurons.Neuron;
import java.util.HashMap;
import java.util.function.Function;
import org.jooq.Record1;
import static anne.db.tables.Collab3.COLLAB3;
import static anne.db.tables.Narr.NARR;
import static anne.db.tables.RelonsAwareness.RELONS_AWARENESS;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.RelonsAwarenessRecord;
import com.google.gson.JsonObject;
import anne.db.tables.Blobs;

// Database helper routines for looking up and storing neurons, anbl strings
// and relons, plus a check for which transactions are cacheable.
public class DBHelper {

    private static final Logger logger = LoggerFactory.getLogger(DBHelper.class);

    /**
     * Resolves a neuron id to its text in two lookups: the neuron record gives the anbl id, then
     * the anbl row gives the string. Every miss (null id, no neuron, mismatched id, no anbl id)
     * yields the empty string rather than null, so callers cannot tell a missing neuron from one
     * with empty text.
     */
    public static String getTextFromNid(Long nid) {
        if (nid == null) {
            return "";
        }

        NeuronsRecord neuron = getNeuron(nid);
        if (neuron == null) {
            return "";
        }
        // A record carrying a different nid than the one asked for is treated as not found.
        if (!neuron.getNid().equals(nid)) {
            return "";
        }
        if (neuron.getAnblId() == null) {
            return "";
        }

        return getTextFromAnblId(neuron.getAnblId());
    }

    /**
     * Reads the anbl string for an id in its own DSLContext. jOOQ's fetchOne returns null when no
     * row matches, which becomes the empty string here, and it throws if more than one row
     * matches.
     */
    public static String getTextFromAnblId(Long anbl_id) {
        AnblRecord dbRecord = Db.useDSLContext(ctx -> {
            SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL)
                                                         .where(Anbl.ANBL.ANBL_ID.eq(anbl_id));
            return request.fetchOne();
        });

        if (dbRecord != null) {
            return dbRecord.getAnblstr();
        } else {
            return "";
        }
    }

    // sums the values of the digits (1-9) and letters (a=1 ...) of the
    // accent-stripped, lower-cased string
    public static int getAnum(String text) {
        int annum = 0;
            
        // Decomposing to NFD and deleting combining marks strips accents, so é becomes e and
        // counts 5. Lower-casing makes A and a both count 1. Example: "Ab1" becomes "ab1" and sums
        // 1 + 2 + 1 = 4.
        String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                    .toLowerCase()
                    .trim();
            
        for (int i=0; i<normalizedText.length(); i++) {
            char c = normalizedText.charAt(i);
            int asciiValue = (int)c;
                
            // Codes below 49 ('1'), such as spaces, most punctuation and the digit 0, add nothing.
            if (asciiValue < 49) {
                continue;
            }
                
            // Codes 49 to 57 are the digits 1 to 9 and count at face value, e.g. '7' is 55 - 48 =
            // 7.
            if (asciiValue <= 57) {
                annum += asciiValue - 48;
                continue;
            }

            // Codes 58 to 96 add nothing.
            if (asciiValue < 97) {
                continue;
            }

            // Codes 97 to 122 count from 1, so 'a' (97) adds 1 and 'z' (122) adds 26. Anything
            // above 122, including non-Latin letters that survive accent stripping, adds nothing.
            if (asciiValue <= 122) {
                annum += asciiValue - 96;
                continue;
            }
        }

        // Empty or symbol-only text gives 0. The text must be non-null, because it is normalized
        // directly.
        return annum;
    }

    /**
     * Single-character text is returned untouched, so a lone "_" or "," survives. Longer text has
     * underscores turned into spaces and commas and semicolons dropped, e.g. "big_red,dog;"
     * becomes "big reddog".
     */
    public static String prepAnbl(String text) {
        if (text.length()==1){
            return text;
        }

        text = text.replaceAll("_", " ");
        text = text.replaceAll(",", "");
        text = text.replaceAll(";", "");
        return text;
    }

    /**
     * Returns the id of the anbl row holding anblStr, inserting the row with its getAnum value if
     * none exists. For types 0, 1 and 3 it also links that anbl to nid in anblelons. It runs on
     * the caller's ctx, so its writes join the caller's transaction. nid and type are unboxed once
     * a non-empty string of at most 63 characters arrives, so they must be non-null then.
     */
    public static Long makeOrGetUniqueAmblStrID(DSLContext ctx, String anblStr, Long nid, Byte type) {
        // it could be null - lets just return null if it is
        if (anblStr == null) {
            return null;
        }

        // an empty (not null) string maps to 0
        if (anblStr.isEmpty()) {
            // Empty text maps to 0 without touching the database, so callers get 0 rather than a
            // row id.
            return 0L;
        }

        // if the string is 'too big' this function should return null
        if (anblStr.length() > 63) {
            // The length limit is checked before commas are removed, so a 64-character string
            // containing commas still returns null.
            return null;
        }

        long anbl_id = 0L;

        // make sure the anbl string is free of ','
        anblStr = anblStr.replaceAll(",", "");

        // check if the anbl string has already been logged
        // if so we only need to return the anbl record number
        SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL)
                                                     .where(Anbl.ANBL.ANBLSTR.eq(anblStr) );
                                                     
        // fetchAny takes the first matching row, so one id comes back even if the same string was
        // stored more than once.
        AnblRecord dbRecord = request.fetchAny();

        // if the anbl record is already logged we make an anblelon
        // for it (only for types 3, 1 and 0) and return the anbl_id
        if (dbRecord != null) {
            // The anblelon key is seeded from anbl id and nid written out with a colon between
            // them. For example, anbl 5 and nid 10 seed from "5:10", so repeated calls for the
            // same pair produce the same key and no other pair does.
            Long atxid = Conversions.getSeededLongFromString( dbRecord.getAnblId() + ":" + nid);
            if (type.byteValue() == 3 ||
                type.byteValue() == 1 ||
                type.byteValue() == 0 ) {
                // Because of onConflictDoNothing, a repeated link with the same key is skipped
                // instead of raising an error, so this branch can run for every relon that names
                // the string.
                ctx.insertInto(  Anblelons.ANBLELONS,
                                 Anblelons.ANBLELONS.ANBLELONS_ID,
                                 Anblelons.ANBLELONS.ANBL_ID,
                                 Anblelons.ANBLELONS.NID)
                    .values(atxid, dbRecord.getAnblId(), nid)
                    .onConflictDoNothing()
                    .execute();
            }

            // The existing id is returned whether or not a link was written, so types other than
            // 0, 1 and 3 still get it.
            return dbRecord.getAnblId();
        } else {
            // otherwise we need to make a new anbl and return that anbl_id
            int annum = getAnum(anblStr);

            // The new row stores the comma-stripped string, so the next lookup by that stripped
            // form finds it.
            ctx.insertInto(  Anbl.ANBL,
                         Anbl.ANBL.ANBLSTR,
                         Anbl.ANBL.ANNUM)
                .values( anblStr, annum )
                .execute();

            // lastID reads the id generated by the insert just made on this ctx. Any other insert
            // on the same ctx in between would change it.
            anbl_id = ctx.lastID().longValue();
            
            // now we also need to make an ANBLELON
            // but only for types 3, 1 and 0.
            if (type.byteValue() == 3 ||
                type.byteValue() == 1 ||
                type.byteValue() == 0 ) {

                // The key is derived as in the lookup branch, so a later call for the same string
                // and nid conflicts and is skipped.
                Long atxid = Conversions.getSeededLongFromString( anbl_id + ":" + nid);

                ctx.insertInto(  Anblelons.ANBLELONS,
                                 Anblelons.ANBLELONS.ANBLELONS_ID,
                                 Anblelons.ANBLELONS.ANBL_ID,
                                 Anblelons.ANBLELONS.NID)
                    .values(atxid, anbl_id, nid)
                    .onConflictDoNothing()
                    .execute();
            }
            return anbl_id;
        }
    }

    /**
     * Deletes every anblelon row that pairs this anbl id with the nid. The anbl row itself is left
     * in place.
     */
    public static void deleteANBLELON( DSLContext ctx, Long anbl_id, Long nid_of_deleted ) {
        // removes the anblelon link made by makeOrGetUniqueAmblStrID
        ctx.delete(Anblelons.ANBLELONS)
           .where(  Anblelons.ANBLELONS.ANBL_ID.eq(anbl_id)
                        .and(
                          Anblelons.ANBLELONS.NID.eq(nid_of_deleted)
                        )
                  )
           .execute();
    }

    /**
     * Opens its own DSLContext and writes the relon with rorigin 1 and no annies. It then hands
     * the returned row to RELONCACHE and records the transaction in the mempool height tracker.
     */
    public static void insertRelon_at_VALIDATE_cacheit( SelfRelonAttachment relon, Transaction transaction) {
        Long thistxid = transaction.getId();
        
        Db.useDSLContext(ctx -> {
            // SYS_REF_TXID is filled only for type 7 relons that carry a referenced full hash.
            // Otherwise it stays null in the row.
            Long SYS_REF_TXID = null;
            if (relon.getType() == 7 ) {
                String rfh = transaction.getReferencedTransactionFullHash();
                if (rfh != null) {
                    SYS_REF_TXID = Convert.fullHashToId(rfh);
                }
            }
            
            // toA is stored as the attachment gives it, unless the text target below is converted
            // to an anbl id.
            Long toA = relon.getToA();
            Byte to_type = relon.getToType();
            String toS = relon.getToS();
            
            // A text target becomes an anbl id only when anblable allows the pair, to_type is
            // below 31 and not 8, and toS is 1 to 63 characters long. This keeps
            // makeOrGetUniqueAmblStrID away from its null returns. relon.getFrom() is still the
            // attachment's own value here, because setFrom runs only after the insert.
            if (  DBHelper.anblable(relon.getType(), to_type)  &&
                to_type.byteValue() < 31 &&
                toS != null  &&
                toS.length() > 0  &&
                to_type.byteValue() != 8   &&
                toS.length() <= 63
            ) {
                toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
            }
            

            // With onConflictDoNothing plus returning, the result is the stored row, or null when
            // the insert conflicts with an existing row. Height is written as -1 in every insert
            // here.
            RelonsRecord rr = ctx.insertInto(  Relons.RELONS,
                    Relons.RELONS.TRANSACTION_ID,
                    Relons.RELONS.FROM_NID,
                    Relons.RELONS.TYPE,
                    Relons.RELONS.RELN,
                    Relons.RELONS.TO_TYPE,
                    Relons.RELONS.TO_A,
                    Relons.RELONS.TO_S,
                    Relons.RELONS.HEIGHT,
                    Relons.RELONS.SYS_REF_TXID,
                    Relons.RELONS.RORIGIN
            )
            .values(
               thistxid,
               transaction.getSenderId(),
               relon.getType(),
               relon.getReln(),
               relon.getToType(),
               toA,
               toS,
               -1,
               SYS_REF_TXID,
               (byte) 1
            )
            .onConflictDoNothing()
            .returning()
            .fetchAny();

            // The cache entry is keyed by the transaction id together with the transaction's type
            // and subtype.
            if (rr != null) {
                RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype()); 
            }

            // The debug stream line is written only while the blockchain processor reports live
            // and neuro streaming is enabled.
            if ( ANNE.getBlockchainProcessor().isLive() && CDEBUG.canNeuroStream ()) {
                CDEBUG.print2ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate",
                            CDEBUG.YELLOW, thistxid + ""
                        );
            }

            // Records the transaction id against the current height in the mempool tracker; every
            // variant does this after its insert.
            NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
        });

        // the relon's origin becomes the transaction's sender
        relon.setFrom(transaction.getSenderId());
    }


    /**
     * Same insert as the cacheit variant with rorigin 1, but on the caller's ctx and without
     * touching RELONCACHE. Because execute returns no row, a conflicting existing row is silently
     * kept.
     */
    public static void insertRelon_at_VALIDATE(DSLContext ctx, SelfRelonAttachment relon, Transaction transaction) {
        Long thistxid = transaction.getId();
        
        Long SYS_REF_TXID = null;
        if (relon.getType() == 7 ) {
            String rfh = transaction.getReferencedTransactionFullHash();
            if (rfh != null) {
                SYS_REF_TXID = Convert.fullHashToId(rfh);
            }
        }
        
        Long toA = relon.getToA();
        Byte to_type = relon.getToType();
        String toS = relon.getToS();
        
        if (  DBHelper.anblable(relon.getType(), to_type)  &&
            to_type.byteValue() < 31 &&
            toS != null  &&
            toS.length() > 0  &&
            to_type.byteValue() != 8   &&
            toS.length() <= 63
        ) {
            toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
        }
        

        ctx.insertInto(  Relons.RELONS,
                Relons.RELONS.TRANSACTION_ID,
                Relons.RELONS.FROM_NID,
                Relons.RELONS.TYPE,
                Relons.RELONS.RELN,
                Relons.RELONS.TO_TYPE,
                Relons.RELONS.TO_A,
                Relons.RELONS.TO_S,
                Relons.RELONS.HEIGHT,
                Relons.RELONS.SYS_REF_TXID,
                Relons.RELONS.RORIGIN
        )
        .values(
           thistxid,
           transaction.getSenderId(),
           relon.getType(),
           relon.getReln(),
           relon.getToType(),
           toA,
           toS,
           -1,
           SYS_REF_TXID,
           (byte) 1
        )
        .onConflictDoNothing()
        .execute();

        if ( ANNE.getBlockchainProcessor().isLive() && CDEBUG.canNeuroStream () ) {
                CDEBUG.print2ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate",
                            CDEBUG.YELLOW, thistxid + ""
                        );
        }

        // the relon's origin becomes the transaction's sender
        relon.setFrom(transaction.getSenderId());

    
        NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
    }

    /**
     * Caller-context form of insertRelon_at_VALIDATE_cacheit. The row joins the caller's
     * transaction and is cached only when the insert actually stored it.
     */
    public static void insertRelon_at_VALIDATE_cacheit( DSLContext ctx, SelfRelonAttachment relon, Transaction transaction) {
        Long thistxid = transaction.getId();
        
        Long SYS_REF_TXID = null;
        if (relon.getType() == 7 ) {
            String rfh = transaction.getReferencedTransactionFullHash();
            if (rfh != null) {
                SYS_REF_TXID = Convert.fullHashToId(rfh);
            }
        }
        
        Long toA = relon.getToA();
        Byte to_type = relon.getToType();
        String toS = relon.getToS();
        
        if (  DBHelper.anblable(relon.getType(), to_type)  &&
            to_type.byteValue() < 31 &&
            toS != null  &&
            toS.length() > 0  &&
            to_type.byteValue() != 8   &&
            toS.length() <= 63
        ) {
            toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
        }
        
        
        RelonsRecord rr = ctx.insertInto(  Relons.RELONS,
                Relons.RELONS.TRANSACTION_ID,
                Relons.RELONS.FROM_NID,
                Relons.RELONS.TYPE,
                Relons.RELONS.RELN,
                Relons.RELONS.TO_TYPE,
                Relons.RELONS.TO_A,
                Relons.RELONS.TO_S,
                Relons.RELONS.HEIGHT,
                Relons.RELONS.SYS_REF_TXID,
                Relons.RELONS.RORIGIN
        )
        .values(
           thistxid,
           transaction.getSenderId(),
           relon.getType(),
           relon.getReln(),
           relon.getToType(),
           toA,
           toS,
           -1,
           SYS_REF_TXID,
           (byte) 1
        )
        .onConflictDoNothing()
        .returning()
        .fetchAny();

        // rr is null when the insert conflicted, so a relon that was already stored is not cached
        // again here.
        if (rr != null) {
            RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype()); 
        }
        
        if ( ANNE.getBlockchainProcessor().isLive() && CDEBUG.canNeuroStream () ) {
            CDEBUG.print2ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate",
                        CDEBUG.YELLOW, thistxid + ""
                    );
        }

        // the relon's origin becomes the transaction's sender
        relon.setFrom(transaction.getSenderId());

    
        NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
    }







    // an insert during the VALIDATION phase that also stores
    // the annies paid with the relon
    public static void insertRelon_at_VALIDATE(SelfRelonAttachment relon, Transaction transaction, long payToAnnies) {
        // Unlike the rorigin 1 variants, this one writes the annies amount and rorigin 0. It runs
        // in its own DSLContext and does not cache.
        Long thistxid = transaction.getId();
        Db.useDSLContext(ctx -> {

            // type 7 relons take the id of the
            // referenced transaction's full hash
            Long SYS_REF_TXID = null;
            if (relon.getType() == 7 ) {
                String rfh = transaction.getReferencedTransactionFullHash();
                if (rfh != null) {
                    SYS_REF_TXID = Convert.fullHashToId(rfh);
                }
            }
            
            Long toA = relon.getToA();
            Byte to_type = relon.getToType();
            String toS = relon.getToS();
            
            if (  DBHelper.anblable(relon.getType(), to_type)  &&
                to_type.byteValue() < 31 &&
                toS != null  &&
                toS.length() > 0  &&
                to_type.byteValue() != 8   &&
                toS.length() <= 63
            ) {
                toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
            }
            

            ctx.insertInto(  Relons.RELONS,
                    Relons.RELONS.TRANSACTION_ID,
                    Relons.RELONS.FROM_NID,
                    Relons.RELONS.TYPE,
                    Relons.RELONS.RELN,
                    Relons.RELONS.TO_TYPE,
                    Relons.RELONS.TO_A,
                    Relons.RELONS.TO_S,
                    Relons.RELONS.HEIGHT,
                    Relons.RELONS.ANNIES,
                    Relons.RELONS.SYS_REF_TXID,
                    Relons.RELONS.RORIGIN
            )
            .values(
               thistxid,
               transaction.getSenderId(),
               relon.getType(),
               relon.getReln(),
               relon.getToType(),
               toA,
               toS,
               -1,
               payToAnnies,
               SYS_REF_TXID,
               (byte) 0
            )
            .onConflictDoNothing()
            .execute();

            if ( ANNE.getBlockchainProcessor().isLive()  && CDEBUG.canNeuroStream () ) {
                CDEBUG.print2ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate",
                            CDEBUG.YELLOW, thistxid + ""
                        );
            }

            NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
        });

        // the relon's origin becomes the transaction's sender
        relon.setFrom(transaction.getSenderId());

        // After the database work and setFrom, a relon whose reln equals the race-entry constant
        // is logged through numinerLog with both the numeric and string forms of the transaction
        // id.
        if (relon.getReln() == Consts2.NID_NUMINER_RACE_ENTRY.longValue()) {
            NetworkParametersAnneBase.getInstance().numinerLog( "(NUMINERRACE) base entry relon " + transaction.getId()  + " (" +
                                                                                 transaction.getStringId()
                                                            + ") stored" );
        }
    }





    // an insert during the VALIDATION phase that also stores
    // the annies paid with the relon and caches the stored relon
    public static void insertRelon_at_VALIDATE_cacheit( SelfRelonAttachment relon, Transaction transaction, long payToAnnies) {
        // Combines the annies insert with caching: it writes rorigin 0 and payToAnnies, and caches
        // the returned row only when it was newly written.
        Long thistxid = transaction.getId();
        Db.useDSLContext(ctx -> {

            // type 7 relons take the id of the
            // referenced transaction's full hash
            Long SYS_REF_TXID = null;
            if (relon.getType() == 7 ) {
                String rfh = transaction.getReferencedTransactionFullHash();
                if (rfh != null) {
                    SYS_REF_TXID = Convert.fullHashToId(rfh);
                }
            }
            
            Long toA = relon.getToA();
            Byte to_type = relon.getToType();
            String toS = relon.getToS();
            
            if (  DBHelper.anblable(relon.getType(), to_type)  &&
                to_type.byteValue() < 31 &&
                toS != null  &&
                toS.length() > 0  &&
                to_type.byteValue() != 8   &&
                toS.length() <= 63
            ) {
                toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
            }
            

            RelonsRecord rr = ctx.insertInto(  Relons.RELONS,
                    Relons.RELONS.TRANSACTION_ID,
                    Relons.RELONS.FROM_NID,
                    Relons.RELONS.TYPE,
                    Relons.RELONS.RELN,
                    Relons.RELONS.TO_TYPE,
                    Relons.RELONS.TO_A,
                    Relons.RELONS.TO_S,
                    Relons.RELONS.HEIGHT,
                    Relons.RELONS.ANNIES,
                    Relons.RELONS.SYS_REF_TXID,
                    Relons.RELONS.RORIGIN
            )
            .values(
               thistxid,
               transaction.getSenderId(),
               relon.getType(),
               relon.getReln(),
               relon.getToType(),
               toA,
               toS,
               -1,
               payToAnnies,
               SYS_REF_TXID,
               (byte) 0
            )
            .onConflictDoNothing()
            .returning()
            .fetchAny();

            // Null-checked like the caller-context cacheit overload, so conflicting inserts leave
            // the cache untouched.
            if (rr != null) {
                RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype()); 
            }

            if ( ANNE.getBlockchainProcessor().isLive()  && CDEBUG.canNeuroStream () ) {
                CDEBUG.print2ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate",
                            CDEBUG.YELLOW, thistxid + ""
                        );
            }

            NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
        });

        // the relon's origin becomes the transaction's sender
        relon.setFrom(transaction.getSenderId());
    }


    /**
     * Stores a relon with rorigin 0 in its own DSLContext and points SYS_REF_TXID at new_nid for
     * every type but 7. Whether the row is cached depends on cacheable(transaction), not on which
     * method the caller picked.
     */
    public static void insertRelon_at_VALIDATE_makehijack(SelfRelonAttachment relon, Transaction transaction, long new_nid) {
        Long thistxid = transaction.getId();
        Db.useDSLContext(ctx -> {

            // type 7 relons take the id of the referenced
            // transaction's full hash, all others the new nid
            Long SYS_REF_TXID = null;
            if (relon.getType() == 7 ) {
                String rfh = transaction.getReferencedTransactionFullHash();
                if (rfh != null) {
                    SYS_REF_TXID = Convert.fullHashToId(rfh);
                }
            } else {
                // Every type other than 7 gets new_nid, so SYS_REF_TXID is null here only for a
                // type 7 relon without a referenced hash.
                SYS_REF_TXID = new_nid;
            }
            
            Long toA = relon.getToA();
            Byte to_type = relon.getToType();
            String toS = relon.getToS();
            
            if (  DBHelper.anblable(relon.getType(), to_type)  &&
                to_type.byteValue() < 31 &&
                toS != null  &&
                toS.length() > 0  &&
                to_type.byteValue() != 8   &&
                toS.length() <= 63
            ) {
                toA = DBHelper.makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
            }
            

            RelonsRecord rr = ctx.insertInto(  Relons.RELONS,
                    Relons.RELONS.TRANSACTION_ID,
                    Relons.RELONS.FROM_NID,
                    Relons.RELONS.TYPE,
                    Relons.RELONS.RELN,
                    Relons.RELONS.TO_TYPE,
                    Relons.RELONS.TO_A,
                    Relons.RELONS.TO_S,
                    Relons.RELONS.HEIGHT,
                    Relons.RELONS.SYS_REF_TXID,
                    Relons.RELONS.RORIGIN
            )
            .values(
               thistxid,
               transaction.getSenderId(),
               relon.getType(),
               relon.getReln(),
               relon.getToType(),
               toA ,
               toS,
               -1,
               SYS_REF_TXID,
               (byte) 0
            )
            .onConflictDoNothing()
            .returning()
            .fetchAny();

            // For cacheable transactions the cache always gets an entry: the stored row if the
            // insert wrote one, otherwise a record built from the same values.
            if (cacheable(transaction)) {
                if (rr != null) {
                    RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype());
                } else {
                    // nothing was inserted, so build the record to cache by hand
                    rr = new RelonsRecord();
                    // These setters repeat the values passed to the insert, including the resolved
                    // toA and height -1, so the cached copy matches what a successful insert would
                    // have returned. Annies is not set, because this insert does not write it
                    // either.
                    rr.setTransactionId(thistxid);
                    rr.setFromNid(transaction.getSenderId());
                    rr.setType(relon.getType());
                    rr.setReln(relon.getReln());
                    rr.setToType(relon.getToType());
                    rr.setToA(toA);
                    rr.setToS(toS);
                    rr.setHeight(-1);
                    rr.setSysRefTxid(SYS_REF_TXID);
                    rr.setRorigin((byte) 0);
                    RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype());
                }
            }

            if ( ANNE.getBlockchainProcessor().isLive() && CDEBUG.canNeuroStream ()) {
                CDEBUG.print2ColorWithPane( CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE,
                                                                    "insertRelon_at_VALIDATE_makehijack",
                                                                                        CDEBUG.YELLOW, thistxid + ""
                                           );
            }

            NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
        });

        // the relon's origin becomes the transaction's sender
        relon.setFrom(transaction.getSenderId());
    }

    /**
     * Returns true only when the type equals ChildRelonTx.ANNE_TYPE's type and the subtype is 1, 6
     * or 16. For example, that type with subtype 2, or another type with subtype 1, gives false.
     */
    public static Boolean cacheable(Transaction tx) {
        if (tx.getType().getType() != ChildRelonTx.ANNE_TYPE.getType()) return false;
        // only subtypes 1, 6 and 16 of the ANNE type are cached
        if (tx.getType().getSubtype() == 1 ) return true;
        if (tx.getType().getSubtype() == 6 ) return true;
        if (tx.getType().getSubtype() == 16 ) return true;
        return false;
    }

	
	/**
	 * Inserts a self relon at the given height h instead of the -1 the other validate paths use,
	 * and refreshes RELONCACHE whether or not the row was new.
	 */
	public static void insertRelon_at_VALIDATE_makehijack_WITH_H(SelfRelonAttachment relon, final Transaction transaction, final long new_nid, int h) {
		final Long thistxid = transaction.getId();
		Db.useDSLContext(ctx -> 
		{
			// Null means the SYS_REF_TXID column is stored as null; a type 7 relon with no
			// referenced full hash also leaves it null, while every other type stores new_nid.
			Long SYS_REF_TXID = null;
			if (relon.getType() == 7) {
				// type 7 refers to the referenced transaction: 
				String ref = transaction.getReferencedTransactionFullHash();
				if (ref != null)					
					SYS_REF_TXID = Convert.fullHashToId(ref);
			} else {
				// other types refer to the new node id: 
				SYS_REF_TXID = new_nid;
			}
			Long toA = relon.getToA();
			Byte to_type = relon.getToType();
			String toS = relon.getToS();
			// The && chain short-circuits, so to_type is unboxed only after anblable passes and it
			// must then be non-null. As a worked case, toS "abc" with to_type 2 gets a looked-up
			// id, while a 64-character toS or to_type 8 keeps the attachment's own toA.
			if (anblable(relon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
			}
			// With onConflictDoNothing, returning().fetchAny() yields null when a conflicting row
			// already exists, so rr is non-null only for a freshly inserted row.
			RelonsRecord rr = ctx.insertInto(RELONS, 
					RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.SYS_REF_TXID, RELONS.RORIGIN)
					.values(
							thistxid,
							transaction.getSenderId(),
							relon.getType(),
							relon.getReln(),
							relon.getToType(),
							toA,
							toS,
							h, 
							SYS_REF_TXID, (byte) 0
							).onConflictDoNothing().returning().fetchAny();
			
			/// for relon cache: 
			if (cacheable(transaction)) {
				// Both branches add to the cache, so a repeated call for the same transaction
				// still refreshes RELONCACHE. The hand-built record must mirror the bound values
				// column by column, or the cache and the table will disagree.
				if (rr != null)
				{
					RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype());
				} else { // nothing was inserted on conflict, so build the record here:
					rr = new RelonsRecord();
					rr.setTransactionId(thistxid);
					rr.setFromNid(transaction.getSenderId());
					rr.setType(relon.getType());
					rr.setReln(relon.getReln());
					rr.setToType(relon.getToType());
					rr.setToA(toA);
					rr.setToS(toS);
					rr.setHeight(h);
					rr.setSysRefTxid(SYS_REF_TXID);
					rr.setRorigin((byte) 0); 
					RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype());
				}
			}
			/// for neuro stream: 
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertRelon_at_VALIDATE_makehijack_WITH_H", CDEBUG.YELLOW, thistxid+"");
			}
			// Runs on every call, even when the insert was skipped, so the transaction's entry in
			// mempool_txht is keyed to the height at this moment, not to h.
			NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
		});
		/// the relon object is not told who the sender is before this line. 
		relon.setFrom(transaction.getSenderId());
	}
	
	/**
	 * Validate-time self relon insert that uses the caller's DSLContext, stores payToAnnies in
	 * ANNIES and writes height -1. Nothing is added to RELONCACHE here.
	 */
	public static void insertRelon_at_VALIDATE(DSLContext ctx, SelfRelonAttachment relon, final Transaction transaction, long payToAnnies) {
		final Long thistxid = transaction.getId();
		Long SYS_REF_TXID = null;
		// Unlike the height-taking variant, non-type-7 relons get no new_nid fallback here, so
		// SYS_REF_TXID stays null for them.
		if (relon.getType() == 7) {
			// type 7 refers to the referenced transaction: 
			String ref = transaction.getReferencedTransactionFullHash();
			if (ref != null)					
				SYS_REF_TXID = Convert.fullHashToId(ref);
		} 
		Long toA = relon.getToA();
		Byte to_type = relon.getToType();
		String toS = relon.getToS();
		if (anblable(relon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, relon.getFrom(), relon.getType());
		}
		// execute() discards the affected-row count, so a duplicate transaction id passes silently
		// and the caller cannot tell whether a row was written.
		ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
				RELONS.FROM_NID,
				RELONS.TYPE,
				RELONS.RELN,
				RELONS.TO_TYPE,
				RELONS.TO_A,
				RELONS.TO_S,
				RELONS.HEIGHT, 
				RELONS.ANNIES, 
				RELONS.SYS_REF_TXID, RELONS.RORIGIN)
		.values(
				thistxid,
				transaction.getSenderId(),
				relon.getType(),
				relon.getReln(),
				relon.getToType(),
				toA,
				toS,
				-1, 
				payToAnnies, 
				SYS_REF_TXID, (byte) 0
				).onConflictDoNothing().execute();
		
		if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
		{
			if (CDEBUG.canNeuroStream())
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insert relon at validate", CDEBUG.YELLOW, thistxid+"");
		}
		/// the relon object is not told who the sender is before this line. 
		relon.setFrom(transaction.getSenderId());
		// Runs after setFrom, so the sender is already on the relon object by the time the height
		// is recorded.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(thistxid, ANNE.getHeight());
	}
	
	/**
	 * Child relon insert that uses the caller's context, with RORIGIN 1, sponsor from
	 * gethttponly_relonSponsor and FLATHEXINT from the attachment. Only newly inserted rows reach
	 * RELONCACHE.
	 */
	public static void insertChildRelonFromValidate_cacheit(DSLContext ctx, ChildRelonAttachment childRelon, final Transaction txOfchildRelon) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		Long SYS_REF_TXID = null;
		if (childRelon.getType() == 7) { // type 7 refers to the referenced transaction: 
			String ref = txOfchildRelon.getReferencedTransactionFullHash();
			if (ref != null)					
				SYS_REF_TXID = Convert.fullHashToId(ref);
		}
		// Here the lookup receives childRelon.getFrom(), which the attachment already holds; it is
		// not replaced by the transaction sender as in the self-relon paths.
		if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
		}
		// Two statements exist so that SYS_REF_TXID appears in the column list only when it has a
		// value. When it is null the column is left out and gets whatever the table supplies.
		if (SYS_REF_TXID == null) {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			// A conflict yields null here, so a duplicate call adds nothing to the cache, unlike
			// the self-relon variant that builds the record by hand.
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		} else {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.SYS_REF_TXID, RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					SYS_REF_TXID,
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		}
		
		// Output goes to the neuro-stream pane only while the blockchain processor is live and
		// CDEBUG allows streaming, so it has no effect on the database work above.
		if (ANNE.getBlockchainProcessor().isLive())
		{
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
		}
		// Recorded for every call regardless of whether a row was inserted.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
	}
	
	/**
	 * Same as the _cacheit variant except for the target-string filter below.
	 */
	public static void insertChildRelonFromValidate(DSLContext ctx, ChildRelonAttachment childRelon, final Transaction txOfchildRelon) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		Long SYS_REF_TXID = null;
		if (childRelon.getType() == 7) { // type 7 refers to the referenced transaction: 
			String ref = txOfchildRelon.getReferencedTransactionFullHash();
			if (ref != null)					
				SYS_REF_TXID = Convert.fullHashToId(ref);
		} 
		
		Byte type = childRelon.getType();
		// Types 0 and 7 never get a looked-up id. For example, a type 7 child relon with toS "abc"
		// keeps its attachment toA even when anblable would accept it.
		if (type != 0 && type != 7 
			&& anblable(type, to_type) && to_type < 31 && toS != null && toS.length() > 0 
			&& to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
		}
		
		// As in the _cacheit variant, the null case leaves SYS_REF_TXID out of the column list.
		if (SYS_REF_TXID == null) {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		} else {
			RelonsRecord rr = ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.SYS_REF_TXID, RELONS.FLATHEXINT)
			.values(
					txOfchildRelon.getId(),
					childRelon.getFrom(),
					childRelon.getType(),
					childRelon.getReln(),
					childRelon.getToType(),
					toA, // ID
					toS,
					-1, 
					relon_sponsor, (byte) 1, 
					SYS_REF_TXID,
					childRelon.getFlathexint()
					).onConflictDoNothing().returning().fetchAny();
			
			if (rr != null) {
				RELONCACHE.addToRELS(txOfchildRelon.getId(), rr, txOfchildRelon.getType().getType(), txOfchildRelon.getType().getSubtype());
			}
		}
		if (ANNE.getBlockchainProcessor().isLive())
		{
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
		}
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
	}
	
	/**
	 * Opens its own context and stores annies in ANNIES. It writes neither SYS_REF_TXID nor
	 * FLATHEXINT and does not touch RELONCACHE.
	 */
	public static void insertChildRelonFromValidate(ChildRelonAttachment childRelon, final Transaction txOfchildRelon, Long annies) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Db.useDSLContext(ctx -> 
		{
			Long toA = childRelon.getToA();
			Byte to_type = childRelon.getToType();
			String toS = childRelon.getToS();
			
			// The filter does not exclude types 0 and 7, unlike the ctx-taking overload without
			// annies.
			if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());;
			}
			
				// The column list and the values list must stay in the same order, because jOOQ
				// binds them by position.
				ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
						RELONS.FROM_NID,
						RELONS.TYPE,
						RELONS.RELN,
						RELONS.TO_TYPE,
						RELONS.TO_A,
						RELONS.TO_S,
						RELONS.HEIGHT, 
						RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
						RELONS.ANNIES)
					.values(
								txOfchildRelon.getId(),
								childRelon.getFrom(),
								childRelon.getType(),
								childRelon.getReln(),
								childRelon.getToType(),
								toA, // ID
								toS,
								-1, 
								relon_sponsor, (byte) 1, 
								annies
								).onConflictDoNothing().execute();
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
			// Lies inside the lambda, so it runs after the insert on the context that was opened.
			NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
		});
	}
	
	/**
	 * Opens its own context and keeps the SYS_REF_TXID split of the ctx-taking variants, but
	 * executes without returning. Because of that, nothing reaches RELONCACHE from this path.
	 */
	public static void insertChildRelonFromValidate(ChildRelonAttachment childRelon, final Transaction txOfchildRelon) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Db.useDSLContext(ctx -> 
		{
			Long toA = childRelon.getToA();
			Byte to_type = childRelon.getToType();
			String toS = childRelon.getToS();
			Long SYS_REF_TXID = null;
			if (childRelon.getType() == 7) { // type 7 refers to the referenced transaction: 
				String ref = txOfchildRelon.getReferencedTransactionFullHash();
				if (ref != null)
					SYS_REF_TXID = Convert.fullHashToId(ref);
			}
			
			if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
			}
			
			// The null case omits the SYS_REF_TXID column, the same as the other child variants.
			if (SYS_REF_TXID == null) {
				ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
						RELONS.FROM_NID,
						RELONS.TYPE,
						RELONS.RELN,
						RELONS.TO_TYPE,
						RELONS.TO_A,
						RELONS.TO_S,
						RELONS.HEIGHT, 
						RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
						RELONS.FLATHEXINT)
					.values(
								txOfchildRelon.getId(),
								childRelon.getFrom(),
								childRelon.getType(),
								childRelon.getReln(),
								childRelon.getToType(),
								toA, // ID
								toS,
								-1, 
								relon_sponsor, (byte) 1, 
								childRelon.getFlathexint()
								).onConflictDoNothing().execute();
			} else {
				ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
						RELONS.FROM_NID,
						RELONS.TYPE,
						RELONS.RELN,
						RELONS.TO_TYPE,
						RELONS.TO_A,
						RELONS.TO_S,
						RELONS.HEIGHT, 
						RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
						RELONS.SYS_REF_TXID, RELONS.FLATHEXINT)
					.values(
								txOfchildRelon.getId(),
								childRelon.getFrom(),
								childRelon.getType(),
								childRelon.getReln(),
								childRelon.getToType(),
								toA, // ID
								toS,
								-1, 
								relon_sponsor, (byte) 1, 
								SYS_REF_TXID,
								childRelon.getFlathexint()
								).onConflictDoNothing().execute();
			}
			// Only prints; the insert outcome is not reported.
			if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
			{
				if (CDEBUG.canNeuroStream())
					CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
			}
			NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
		});
	}
	
	/**
	 * Writes to RELONS_PAYMENT, not RELONS, with height -1 and RORIGIN 1. All values come from the
	 * arguments instead of an attachment.
	 */
	public static void insertBroadcastPay(Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Long annies) 
	{
		Db.useDSLContext(ctx -> 
		{
			Long toA = to_a;
			// Consts.isAnblIndexable(to_type) takes the place of the to_type != 8 test used
			// elsewhere, so which target types get an id lookup depends on that method. The length
			// bounds of 1 to 63 still apply.
			if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0 && Consts.isAnblIndexable(to_type) && to_s.length() <= 63)
			{
				toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
			}
			
				// A conflicting transaction id leaves the existing payment row untouched.
				ctx.insertInto(RELONS_PAYMENT, 
						RELONS_PAYMENT.TRANSACTION_ID,
						RELONS_PAYMENT.FROM_NID,
						RELONS_PAYMENT.TYPE,
						RELONS_PAYMENT.RELN,
						RELONS_PAYMENT.TO_TYPE,
						RELONS_PAYMENT.TO_A,
						RELONS_PAYMENT.TO_S,
						RELONS_PAYMENT.HEIGHT, 
						RELONS_PAYMENT.ANNIES,
						RELONS_PAYMENT.RORIGIN)
					.values(
								txid,
								from_nid,
								type,
								reln,
								to_type,
								toA,
								to_s,
								-1, 
								annies, (byte) 1
								).onConflictDoNothing().execute();
			
		});
		// Unlike the lambda-based relon paths, the print and the height record below run after
		// Db.useDSLContext returns.
		if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
		{
			if (CDEBUG.canNeuroStream())
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertBroadcastPay", CDEBUG.YELLOW, txid+"");
		}
		// Recorded even when the payment insert was skipped on conflict.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txid, ANNE.getHeight());
	}
	
	/**
	 * Context-taking twin of the annies overload, with the same columns and no SYS_REF_TXID,
	 * FLATHEXINT or cache update.
	 */
	public static void insertChildRelonFromValidate(DSLContext ctx, ChildRelonAttachment childRelon, final Transaction txOfchildRelon, Long annies) {
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		
		if (anblable(childRelon.getType(), to_type) && to_type < 31 && toS != null && toS.length() > 0 && to_type != 8 && toS.length() <= 63)
		{
			toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());;
		}
		
			// Sponsor, RORIGIN 1 and annies are bound in the last three positions, and height is
			// always -1.
			ctx.insertInto(RELONS, RELONS.TRANSACTION_ID,
					RELONS.FROM_NID,
					RELONS.TYPE,
					RELONS.RELN,
					RELONS.TO_TYPE,
					RELONS.TO_A,
					RELONS.TO_S,
					RELONS.HEIGHT, 
					RELONS.RELON_SPONSOR, RELONS.RORIGIN, 
					RELONS.ANNIES)
				.values(
							txOfchildRelon.getId(),
							childRelon.getFrom(),
							childRelon.getType(),
							childRelon.getReln(),
							childRelon.getToType(),
							toA, // ID
							toS,
							-1, 
							relon_sponsor, (byte) 1, 
							annies
							).onConflictDoNothing().execute();
		if (ANNE.getBlockchainProcessor().isLive()) // just for some print situation: 
		{
			if (CDEBUG.canNeuroStream())
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, txOfchildRelon.getId()+"");
		}
		// Marks the child transaction at the current height after the insert attempt.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(txOfchildRelon.getId(), ANNE.getHeight());
	}

	
	/**
	 * Drawn from for NEXT_PROOF_ID when an auth row is created, so the first proof id cannot be
	 * predicted from the row's other values.
	 */
	private static final SecureRandom PROOF_ID_RANDOM = new SecureRandom();
	

	
	/**
	 * Inserts a validated child relation keyed by the transaction id, with HEIGHT set to -1 and
	 * RORIGIN to 1. A row that conflicts is left as it is and raises no error, and the steps after
	 * the insert run either way.
	 */
	public static void insertChildRelonFromValidate_withSYSREFTXID(DSLContext ctx, ChildRelonAttachment childRelon,
			Transaction transaction, Long annies, Long sys_ref_txid) {

		
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		
		// Note that the string could get pretty long this way. Should only do the (to)
		// nid to string trick if the string is short!
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		
		// The string is swapped for a numeric id only when anblable accepts the type pair, to_type
		// is below 31 and not 8, and the string is 1 to 63 characters long. For example, a
		// 10-character string with to_type 3 has toA replaced, while to_type 8 or a 64-character
		// string keeps the toA from the attachment. toS itself is stored in every case.
		if(anblable(childRelon.getType(), to_type) && to_type < 31) {
			if(toS != null && toS.length() > 0) {
				if(to_type != 8 && toS.length() <= 63) {
					toA = makeOrGetUniqueAmblStrID(ctx, toS, childRelon.getFrom(), childRelon.getType());
				}
			}
		}//else just don't store the string
		
		 ctx.insertInto(Relons.RELONS, 
					Relons.RELONS.TRANSACTION_ID,
					Relons.RELONS.FROM_NID,
					Relons.RELONS.TYPE,
					Relons.RELONS.RELN,
					Relons.RELONS.TO_TYPE,
					Relons.RELONS.TO_A,
					Relons.RELONS.TO_S,
					Relons.RELONS.HEIGHT,
					Relons.RELONS.RELON_SPONSOR,
					Relons.RELONS.RORIGIN,
					Relons.RELONS.ANNIES,
					Relons.RELONS.SYS_REF_TXID)
		 
					.values(
							transaction.getId(),
							childRelon.getFrom(),
							childRelon.getType(),
							childRelon.getReln(),
							childRelon.getToType(),
							toA,
							toS,
							-1,
							relon_sponsor,
							(byte) 1,
							annies,
							sys_ref_txid
							)
					
			.onConflictDoNothing().execute();
		
		// Debug output goes to the neuro stream pane only while the blockchain processor reports
		// live and CDEBUG allows it.
		if(ANNE.getBlockchainProcessor().isLive() && CDEBUG.canNeuroStream()) {
			CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, 
					CDEBUG.WHITE, "insertChildRelonFromValidate_withSYSREFTXID", 
					CDEBUG.YELLOW, transaction.getId()+"");
		}
		// Runs whether the insert added a row or skipped it, so the transaction id is always
		// passed on with the current height.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(transaction.getId(), ANNE.getHeight());
	}
	
	/**
	 * Creates the auth row for a nid with LOGINS set to 1 and both timestamps set to the same call
	 * time. The SHARED_KEY argument goes into the SK column and nonce into NONCE, an order that
	 * differs from the parameter list. If the insert conflicts, returning() yields no row, so
	 * fetchAny gives null, nothing is cached, and null is returned.
	 */
	public static AnneAuthRecord insertAnneAuth(Long nid, String mrh, String mrhsp, String esk, String nonce, String SHARED_KEY) {
		
		AnneAuthRecord aar = Db.useDSLContext(ctx -> {
			
			// nextInt with bound Integer.MAX_VALUE gives a value from 0 to Integer.MAX_VALUE - 1,
			// so the proof id is never negative.
			int next_proof_id = PROOF_ID_RANDOM.nextInt(Integer.MAX_VALUE);
			
			return  ctx.insertInto(AnneAuth.ANNE_AUTH, AnneAuth.ANNE_AUTH.AID, AnneAuth.ANNE_AUTH.MASTER_RECOVERY_HASH,
					AnneAuth.ANNE_AUTH.MASTER_RECOVERY_SALTED_PW, AnneAuth.ANNE_AUTH.ENCRYPTED_SK, AnneAuth.ANNE_AUTH.SK,
					AnneAuth.ANNE_AUTH.NONCE, AnneAuth.ANNE_AUTH.LOGINS, AnneAuth.ANNE_AUTH.CREATION_TIME,
					AnneAuth.ANNE_AUTH.LAST_TIME, AnneAuth.ANNE_AUTH.NEXT_PROOF_ID)
			
            .values(nid, mrh, mrhsp, esk, SHARED_KEY, 
                    nonce, 1, LocalDateTime.now(), LocalDateTime.now(), next_proof_id)
            .onConflictDoNothing()
            .returning()
            .fetchAny();
			
		});
		
		if(aar != null) {
			AUTHCACHE.addToAARS(nid, aar);
		}
		
		return aar;
	}
	
	
	/**
	 * Reads the NID_EVAL relation of a nid and parses its TO_S as a float, for example "0.75"
	 * gives 0.75f. It returns null for a null nid or when no relation is found. A TO_S that does
	 * not parse throws NumberFormatException.
	 */
	public static Float getEvalAsFloat(Long nid) {
		if(nid == null) {
			return null;
		}
		NarrRecord rel = getAnyRel(nid, Consts.NID_EVAL);
		if(rel == null) {
			return null;
		}
		Float eval = Float.valueOf(rel.getToS());
		return eval;
	}
	
	/**
	 * Upserts the BES row for nid inside the caller's context. On conflict, BE and all twelve BEM
	 * slots are overwritten with the new values, so a null argument clears that slot.
	 */
	public static void insertBem(DSLContext ctx,
	Long nid, Long be,
	Long b1, Long b2, Long b3, Long b4,
	Long b5, Long b6, Long b7, Long b8,
	Long b9, Long b10, Long b11, Long b12) {
	 
	 ctx.insertInto(Bes.BES, Bes.BES.NID, Bes.BES.BE,
	 Bes.BES.BEM1, Bes.BES.BEM2, Bes.BES.BEM3, Bes.BES.BEM4,
	 Bes.BES.BEM5, Bes.BES.BEM6, Bes.BES.BEM7, Bes.BES.BEM8,
	 Bes.BES.BEM9, Bes.BES.BEM10, Bes.BES.BEM11, Bes.BES.BEM12)
	 
	.values(nid, be, b1, b2, b3, b4, b5, b6, b7, b8,
	b9, b10, b11, b12)
	
	.onConflict()
	 .doUpdate()
	 .set(Bes.BES.BE, be)
	 .set(Bes.BES.BEM1, b1)
	 .set(Bes.BES.BEM2, b2)
	 .set(Bes.BES.BEM3, b3)
	 
	 .set(Bes.BES.BEM4, b4)
	 .set(Bes.BES.BEM5, b5)
	 .set(Bes.BES.BEM6, b6)
	 .set(Bes.BES.BEM7, b7)
	 
	 .set(Bes.BES.BEM8, b8)
	 .set(Bes.BES.BEM9, b9)
	 .set(Bes.BES.BEM10, b10)
	 .set(Bes.BES.BEM11, b11)
	 .set(Bes.BES.BEM12, b12)
	 .where(Bes.BES.NID.eq(nid))
	 
	.execute();
	 }
	
	/**
	 * Same upsert as insertBem, but it opens its own context, for callers that have none.
	 */
	public static void insertBem_SOLO(
	Long nid, Long be,
	Long b1, Long b2, Long b3, Long b4,
	Long b5, Long b6, Long b7, Long b8,
	Long b9, Long b10, Long b11, Long b12) {
	 
	 Db.useDSLContext(ctx -> {
	 ctx.insertInto(Bes.BES, Bes.BES.NID, Bes.BES.BE,
	 Bes.BES.BEM1, Bes.BES.BEM2, Bes.BES.BEM3, Bes.BES.BEM4,
	 Bes.BES.BEM5, Bes.BES.BEM6, Bes.BES.BEM7, Bes.BES.BEM8,
	 Bes.BES.BEM9, Bes.BES.BEM10, Bes.BES.BEM11, Bes.BES.BEM12)
	 
	.values(nid, be, b1, b2, b3, b4, b5, b6, b7, b8,
	b9, b10, b11, b12)
	
	.onConflict()
					 .doUpdate()
					 .set(Bes.BES.BE, be)
					 .set(Bes.BES.BEM1, b1)
					 .set(Bes.BES.BEM2, b2)
					 .set(Bes.BES.BEM3, b3)
					 
					 .set(Bes.BES.BEM4, b4)
					 .set(Bes.BES.BEM5, b5)
					 .set(Bes.BES.BEM6, b6)
					 .set(Bes.BES.BEM7, b7)
					 
					 .set(Bes.BES.BEM8, b8)
					 .set(Bes.BES.BEM9, b9)
					 .set(Bes.BES.BEM10, b10)
					 .set(Bes.BES.BEM11, b11)
					 .set(Bes.BES.BEM12, b12)
					 .where(Bes.BES.NID.eq(nid))
					 
					.execute();
	 
	 });
	 }
	
	
	/**
	 * Deletes the row owned by nid and also every row that holds nid in any of BEM1 to BEM12. One
	 * call can therefore remove many rows of other nids.
	 */
	public static void deleteAllBemThatReference(Long nid) {
		 
		 Db.useDSLContext(ctx -> {
		 ctx
		 .delete(Bes.BES)
		 .where(Bes.BES.NID.eq(nid)
		 .or(Bes.BES.BEM1.eq(nid))
		 .or(Bes.BES.BEM2.eq(nid))
		 .or(Bes.BES.BEM3.eq(nid))
		 .or(Bes.BES.BEM4.eq(nid))
		 .or(Bes.BES.BEM5.eq(nid))
		 .or(Bes.BES.BEM6.eq(nid))
		 .or(Bes.BES.BEM7.eq(nid))
		 
		 .or(Bes.BES.BEM8.eq(nid))
		 .or(Bes.BES.BEM9.eq(nid))
		 .or(Bes.BES.BEM10.eq(nid))
		 .or(Bes.BES.BEM11.eq(nid))
		 .or(Bes.BES.BEM12.eq(nid))
		 		 ).execute();
		
		 
		 });
		 }
	
	
	/**
	 * Returns one NARR row matching from, reln, type and to_a, or null. When several rows match,
	 * fetchAny returns any one of them.
	 */
	public static NarrRecord lookupFullRelon(Long from, Long reln, byte type, Long to_a) {
		
		NarrRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.FROM_NID.eq(from))
					.and(Narr.NARR.RELN.eq(reln))
					.and(Narr.NARR.TYPE.eq(type))
					.and(Narr.NARR.TO_A.eq(to_a));
					return request.fetchAny();
					
			});
		return dbRelonRecord;
	}
	
	
	
	/**
	 * Finds the Gregorian date node owned by NID_ANNE whose TO_S equals value exactly. The match
	 * is case-sensitive, unlike the text searches below.
	 */
	public static NarrRecord lookupDate(String value) {
		
		NarrRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.TO_S.eq(value))
					.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
					.and(Narr.NARR.BE.eq(Consts.NID_DATE_GREGORIAN));
			return request.fetchAny();
		});
		
		return dbRelonRecord;
	}
	
	
	/**
	 * Looks up the RELONS row of a transaction inside the caller's context, so it can see rows
	 * that the caller's context has just written.
	 */
	public static RelonsRecord lookupRelonByTXID(DSLContext ctx, Long txid) {
		
		SelectConditionStep<RelonsRecord> request = ctx
				.selectFrom(Relons.RELONS)
				
				.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
		
		RelonsRecord dbRelonRecord = request.fetchAny();
		
		return dbRelonRecord;
	}
	
	
	/**
	 * Same lookup as above, run in its own context, and it returns null when no row exists.
	 */
	public static RelonsRecord lookupRelonByTXID(Long txid) {
		
		RelonsRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx
					.selectFrom(Relons.RELONS)
					
					.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
			
			return request.fetchAny();
		});
		
		return dbRelonRecord;
	}

	
	/**
	 * Reads from NARR rather than RELONS, and from its own context.
	 */
	public static NarrRecord lookupRelonByTXID_narr(Long txid) {
		
		NarrRecord dbRelonRecord = null;
		
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.TRANSACTION_ID.eq(txid));
			
			return request.fetchAny();
		});
		
		return dbRelonRecord;
	}
	
	
	/**
	 * NARR lookup within the caller's context.
	 */
	public static NarrRecord lookupRelonByTXID_narr(DSLContext ctx, Long txid) {
		
		SelectConditionStep<NarrRecord> request = ctx
				.selectFrom(Narr.NARR)
				
				.where(Narr.NARR.TRANSACTION_ID.eq(txid));
		
		return request.fetchAny();
	}
	
	
	/**
	 * Collects every NARR row that has the given SYS_REF_TXID, then every RELONS_PAYMENT row that
	 * has it. The two queries run in separate contexts, and the result lists the NARR rows first,
	 * followed by the converted payment rows.
	 */
	public static Collection<NarrRecord> lookupRelonBySysRefTxid_narr(Long sysreftxid) {
		
		Collection<NarrRecord> dbRelonRecords = null;
		
		dbRelonRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					
					.where(Narr.NARR.SYS_REF_TXID.eq(sysreftxid));
			
			return request.fetch();
		});
		
		
		Collection<RelonsPaymentRecord> dbRelonRecords2 = null;
		
		dbRelonRecords2 = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsPaymentRecord> request = ctx
					.selectFrom(RelonsPayment.RELONS_PAYMENT)
					
					.where(RelonsPayment.RELONS_PAYMENT.SYS_REF_TXID.eq(sysreftxid));
			
			return request.fetch();
		});
		
		// payment relons are converted and appended to the narr results
		for(RelonsPaymentRecord rpr : dbRelonRecords2) {
			NarrRecord nr = PaymentRelons.narrRecordFromPaymentRecord(rpr);
			dbRelonRecords.add(nr);
		}
		
		return dbRelonRecords;
	}
	
	
	
	/**
	 * Two-step search. Commas are removed from text first, so "1,000" matches "1000". Any ANBLS
	 * string that contains the text, ignoring case, contributes its nid. NARR rows from those nids
	 * at or above height are then returned. If nothing matches in the first step, the method
	 * returns null rather than an empty collection.
	 */
	public static Collection<NarrRecord> getTextMatch(String text, List<Long> wvs, List<Long> bes, Integer height) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getTextMatch");
		return null;
	}
	
	// A final copy is needed because nids is reassigned and so cannot be captured by the lambda.
	final Collection<Long> nids2 = nids;

	Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
		
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.HEIGHT.greaterOrEqual(height)));
			// Null and empty lists both mean the filter is not applied. The step that and()
			// returns is not kept; the condition reaches the query because the same request object
			// is fetched below.
			if(wvs != null) {
			if(wvs.size() > 0) {
				request.and(Narr.NARR.OWNED_BY.in(wvs));
			}
			}
			if(bes != null) {
				if(bes.size() > 0) {
					request.and(Narr.NARR.BE.in(bes));
				}
			}
			return request.fetch();
});
	
	endTime(startTime, records.size(), "getTextMatch");
	
		return records;
		}
	
	
	
	/**
	 * Same as getTextMatch but without the BE filter; only owner and height narrow the NARR rows.
	 * Its timing is logged under the name getTextMatch.
	 */
	public static Collection<NarrRecord> getTextWithContext(String text, List<Long> wvs, Integer height) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getTextMatch");
		return null;
	}
	
	final Collection<Long> nids2 = nids;
	
	
	
	Collection<NarrRecord> records = Db.useDSLContext(ctx -> {

	SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.HEIGHT.greaterOrEqual(height)));
	if(wvs != null) {
	if(wvs.size() > 0) {
	request.and(Narr.NARR.OWNED_BY.in(wvs));
	}
	}
	
	return request.fetch();
	});
	
	endTime(startTime, records.size(), "getTextMatch");
	
	return records;
	}
	
	
	
	/**
	 * With bEXACT false, ANBLS strings containing the text are matched; with it true, only strings
	 * equal to it, ignoring case. In both cases only NARR rows owned by NID_ANNE are returned, and
	 * null when no string matches. bEXACT must not be null, since unboxing it would throw.
	 */
	public static Collection<NarrRecord> getNakedText(String text, Integer height, Boolean bEXACT) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		if(!bEXACT) {
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getNakedText");
		return null;
	}
	
	
	final Collection<Long> nids2 = nids;
	System.out.println(nids2.size() +" nids for non-exact naked text search:"+ text);	
	
	Collection<NarrRecord> records = Db.useDSLContext(ctx -> {

	SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE)));
	
	return request.fetch();
	});
	
	endTime(startTime, records.size(), "getNakedText");
	
		return records;
	} else {
		nids = Db.useDSLContext(ctx -> {
		    return ctx.select(Anbls.ANBLS.NID)
		        .from(Anbls.ANBLS)
		        .where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(text2))
		        .fetch()
		        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		
		if(nids == null || nids.size() == 0) {
				endTime(startTime, 0, "getNakedText");
				return null;
		}
	
		
		final Collection<Long> nids2 = nids;
		System.out.println(nids2.size() +" nids for exact naked text search:"+ text);
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids2).and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE)));
					
					return request.fetch();
		});
		
		endTime(startTime, records.size(), "getNakedText");
		
		return records;
		
	}
		}
	
	
	
	
	/**
	 * Same two modes as getNakedText, but the owner filter comes from WVS, and an empty WVS
	 * returns rows from all owners. WVS must not be null, because size() is called on it directly.
	 */
	public static Collection<NarrRecord> getNakedTextWV(String text,
			ArrayList<Long> WVS, 
			Integer height, Boolean bEXACT) {

long startTime = System.nanoTime();

String text2 = text.replaceAll(",", "");

Collection<Long> nids = null;

if(!bEXACT) {

nids = Db.useDSLContext(ctx -> {
return ctx.select(Anbls.ANBLS.NID)
.from(Anbls.ANBLS)
.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
.fetch()
.map(record -> record.get(Anbls.ANBLS.NID, Long.class));
});

if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getNakedText");
		return null;
}


final Collection<Long> nids2 = nids;
System.out.println(nids2.size() +" nids for non-exact naked text search:"+ text);

Collection<NarrRecord> records = Db.useDSLContext(ctx -> {

SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)

.where(Narr.NARR.FROM_NID.in(nids2));

if(WVS.size() > 0) {
	request.and(Narr.NARR.OWNED_BY.in(WVS));
	}

return request.fetch();
});

endTime(startTime, records.size(), "getNakedText");

	return records;
} else {
	nids = Db.useDSLContext(ctx -> {
	    return ctx.select(Anbls.ANBLS.NID)
	        .from(Anbls.ANBLS)
	        .where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(text2)) 
	        .fetch()
	        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
	});
	
	if(nids == null || nids.size() == 0) {
			endTime(startTime, 0, "getNakedText");
			return null;
	}

	
	final Collection<Long> nids2 = nids;
	System.out.println(nids2.size() +" nids for exact naked text search:"+ text);
	Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
		
		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.FROM_NID.in(nids2));
				
				if(WVS.size() > 0) {
					request.and(Narr.NARR.OWNED_BY.in(WVS));
					}
				
		return request.fetch();
	});
	
	endTime(startTime, records.size(), "getNakedText");
	
	return records;
	
}
	}
	
	/**
	 * Searches like getTextMatch but keeps only rows whose BE is one of the ten identity kinds
	 * listed below, with no owner filter.
	 */
	public static Collection<NarrRecord> getIdentity(String text, Integer height) {
		
		long startTime = System.nanoTime();
		
		ArrayList<Long> bes = new ArrayList<Long>();
		bes.add(Consts.NID_IDENTITY);
		bes.add(Consts.NID_ID_MINER);
		bes.add(Consts.NID_ID_ANNODE);
		bes.add(Consts.NID_ID_APP);
		bes.add(Consts.NID_ID_CORP);
		bes.add(Consts.NID_ID_GOV_BODY);
		bes.add(Consts.NID_ID_INDIV);
		bes.add(Consts.NID_ID_ORACLE);
		bes.add(Consts.NID_ID_PGP);
		bes.add(Consts.NID_ID_EI);
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getIdentity");
		return null;
	}
	
	final Collection<Long> nids2 = nids;


	Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
		
		SelectConditionStep<NarrRecord> request = ctx
				.selectFrom(Narr.NARR)
				.where(Narr.NARR.HEIGHT.greaterOrEqual(height)
				.and(Narr.NARR.FROM_NID.in(nids2)));
				
		request.and(Narr.NARR.BE.in(bes));
		
		return request.fetch();
});
	
		endTime(startTime, records.size(), "getIdentity");
	
		return records;
		}
	
	
	
	/**
	 * Person search: NARR rows at or above height, owned by NID_ANNE, with BE equal to NID_PERSON,
	 * from nids whose ANBLS string contains the text.
	 */
	public static Collection<NarrRecord> getPerson(String text, Integer height) {
		
		long startTime = System.nanoTime();
		
		String text2 = text.replaceAll(",", "");
		
		Collection<Long> nids = null;
		
		nids = Db.useDSLContext(ctx -> {
			    return ctx.select(Anbls.ANBLS.NID)
			        .from(Anbls.ANBLS)
			        .where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
			        .fetch()
			        .map(record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
		
		if(nids == null || nids.size() == 0) {
		endTime(startTime, 0, "getPerson");
		return null;
	}
	
	final Collection<Long> nids2 = nids;

	
	Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
		
		SelectConditionStep<NarrRecord> request = ctx
				.selectFrom(Narr.NARR)
				.where(Narr.NARR.HEIGHT.greaterOrEqual(height)
				.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				.and(Narr.NARR.FROM_NID.in(nids2)));
				
		request.and(Narr.NARR.BE.eq(Consts.NID_PERSON));
		
		return request.fetch();
});
	
	endTime(startTime, records.size(), "getPerson");
	
		return records;
		}
	
	
	
	
	/**
	 * Returns up to max_results NARR rows of TYPE 1 with a BE in bes, from roughly the last 2000
	 * heights.
	 */
	public static Collection<NarrRecord> getRecents(List<Long> bes, Integer height, Integer max_results) {
		
		long startTime = System.nanoTime();
		
		// The window is clamped at zero. At height 5000 the lower bound is 3000, and at height
		// 1500 it is 0 rather than -500.
		int height_limit =  Math.max(0 ,height - 2000);
		
		Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.TYPE.eq((byte) 1)
							.and(Narr.NARR.BE.in(bes))
							.and(Narr.NARR.HEIGHT.greaterOrEqual(height_limit)));
			// There is no ORDER BY, so when more than max_results rows match, which rows are
			// returned is up to the database.
			return request.limit(max_results).fetch();
		});
			
	endTime(startTime, dbRecords.size(), "getRecents height step");
			return dbRecords;
	
	}

	/**
	 * Returns null when no ANBLS string contains the text, but returns an empty collection when
	 * NIDs are found and no NARR row passes the filters, so callers must handle both results. A
	 * null be skips the BE filter, and a null or empty wvs skips the owner filter.
	 */
	public static Collection<NarrRecord> getTextMatch(String text, List<Long> wvs, Long be, Integer height){

			long startTime3 = System.nanoTime();
			// Commas are removed before matching, so "1,000" searches for "1000"; text must not be
			// null or replaceAll throws a NullPointerException.
			String text2 = text.replaceAll(",", "");
			Collection<Long> nids = Db.useDSLContext(ctx -> {
				// Matches a substring ignoring case, so one search term can collect many NIDs, all
				// of which feed the IN condition below.
				return ctx.select(Anbls.ANBLS.NID)
				                .from(Anbls.ANBLS)
				                .where(Anbls.ANBLS.ANBLSTR
				                		.containsIgnoreCase(text2))
				                .fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
			});
			if(nids == null || nids.size() == 0) {
				endTime(startTime3, 0, "getTextMatch");
				return null;
			}
			Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
				// HEIGHT uses greaterOrEqual, so passing height 10 keeps rows at height 10 and
				// above.
				SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
						.where(Narr.NARR.FROM_NID.in(nids)
                       .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
						);
				// The step returned by and() is not kept; the condition is added to the same
				// request that fetch runs below.
				if(be != null)
                request.and(Narr.NARR.BE.eq(be));
				if(wvs != null && wvs.size() > 0)
				request.and(Narr.NARR.OWNED_BY.in(wvs));
				return request.fetch();
			});
			endTime(startTime3, records.size(), "getTextMatch");
			return records;
		
	}
	/**
	 * Returns BELINE rows owned by one of wvs whose BE or any of BEM1 to BEM12 equals be and whose
	 * TEXT contains text ignoring case. The BE and BEM alternatives are chained inside one and()
	 * argument, so they form a single grouped OR, and the ownership and text conditions apply to
	 * every alternative. Unlike getTextMatch, commas are kept, there is no ANBLS stage and no
	 * timing output.
	 */
	public static Collection<BelineRecord> getTextMatch_BEM(String text, List<Long> wvs, Long be){
        return Db.useDSLContext(ctx -> {
          return ctx.selectFrom(Beline.BELINE)
          .where(Beline.BELINE.OWNED_BY.in( wvs).and(
        		  Beline.BELINE.BE.eq(be)
        		  .or(Beline.BELINE.BEM1.eq(be))
        		  .or(Beline.BELINE.BEM2.eq(be))
        		  .or(Beline.BELINE.BEM3.eq(be))
        		  .or(Beline.BELINE.BEM4.eq(be))
        		  .or(Beline.BELINE.BEM5.eq(be))
        		  .or(Beline.BELINE.BEM6.eq(be))
        		  .or(Beline.BELINE.BEM7.eq(be))
        		  .or(Beline.BELINE.BEM8.eq(be))
        		  .or(Beline.BELINE.BEM9.eq(be))
        		  .or(Beline.BELINE.BEM10.eq(be))
        		  .or(Beline.BELINE.BEM11.eq(be))
        		  .or(Beline.BELINE.BEM12.eq(be))
        				  )
        		  .and(Beline.BELINE.TEXT.containsIgnoreCase(text))
          		).fetch();
        });
	}
	
	/**
	 * Uses the same two stages as getTextMatch, but ANBLSTR must equal the comma-stripped text
	 * rather than contain it, and BE is filtered by a list. A null or empty wvs or bes disables
	 * that filter instead of matching nothing. As in getTextMatch, the method returns null when no
	 * ANBLS row matches.
	 */
	public static Collection<NarrRecord> getExactTextMatch(String text, List<Long> wvs, List<Long> bes, Integer height){
        long startTime3 = System.nanoTime();
        String text2 = text.replaceAll(",", "");
        Collection<Long> nids = Db.useDSLContext(ctx -> {
          return ctx.select(Anbls.ANBLS.NID)
                          .from(Anbls.ANBLS)
                          .where(Anbls.ANBLS.ANBLSTR
                        		  .eq(text2))
                          .fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
        });
        if(nids == null || nids.size() == 0) {
        	endTime(startTime3, 0, "getExactTextMatch");
        	return null;
        }
        Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(Narr.NARR.FROM_NID.in(nids)
                   .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
          );
          
          if(wvs != null && wvs.size() > 0)
        	  request.and(Narr.NARR.OWNED_BY.in(wvs));
          if(bes != null && bes.size() > 0)
        	  request.and(Narr.NARR.BE.in(bes));
          
          return request.fetch();
        });
        endTime(startTime3, records.size(), "getExactTextMatch");
        return records;
	}
	
	
	
	/**
	 * Picks a query by the length of the original text. For more than two characters it runs the
	 * ANBLS substring search and then selects NARR rows from those NIDs under be. Otherwise it
	 * selects NARR rows under be directly, with an exact TEXT match for short text and no text
	 * filter when text is null. The length is checked before commas are stripped, so "a,b" takes
	 * the substring path and searches for "ab", while "ab" takes the exact path.
	 */
	public static Collection<NarrRecord> getNarrsForPoolMatch(Long be, String text, Long wv){
        long startTime3 = System.nanoTime();
        String text2 = text == null ? null : text.replaceAll(",", "");
        if(text != null && text.length() > 2) {
        	Collection<Long> nids = Db.useDSLContext(ctx -> {
        		return ctx.select(Anbls.ANBLS.NID)
        				.from(Anbls.ANBLS)
        				.where(Anbls.ANBLS.ANBLSTR
        						.containsIgnoreCase(text2))
        						.fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
        	});
        	if(nids == null || nids.size() == 0) {
                endTime(startTime3, 0, "getNarrsForPoolMatch");
        		return null;
        	}
        	Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
        		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
        				.where(Narr.NARR.FROM_NID.in(nids)
        						.and(Narr.NARR.BE.eq(be) )
        						);
        		
        		// A null wv leaves the rows unfiltered by owner; otherwise a single owner is
        		// required.
        		if(wv != null)
        			request.and(Narr.NARR.OWNED_BY.eq(wv));
        		return request.fetch();
        	});
            endTime(startTime3, records.size(), "getNarrsForPoolMatch");
        	return records;
        }
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(
        		  Narr.NARR.BE.eq(be)
          );
          if(wv != null)
        	  request.and(Narr.NARR.OWNED_BY.eq(wv));
          
          // Reached only when text is null or at most two characters long, so this filter applies
          // only to the short-text case.
          if(text != null && text.length()<=2)
        	  request.and( Narr.NARR.TEXT.eq(text)
          		);
  		return request.fetch();
        });
        endTime(startTime3, dbRecords.size(), "getNarrsForPoolMatch");
        return dbRecords;
	}
	
	
	/**
	 * Returns every NARR row with this NID and TYPE 9, or an empty collection when there is none.
	 */
	public static Collection<NarrRecord> getClump(Long nid){
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(
        		  Narr.NARR.NID.eq(nid).and(Narr.NARR.TYPE.eq((byte) 9))
          );
          return request.fetch();
        });
        return dbRecords;
	}
	
	/**
	 * Works like getTextMatch but requires TYPE to be one of return_types and applies no height
	 * bound. Only a null wvs skips the owner filter; an empty list is still passed to the IN
	 * condition.
	 */
	public static Collection<NarrRecord> getTextMatchBasic2(String text, List<Long> wvs, Byte[] return_types){
        long startTime3 = System.nanoTime();
        String text2 = text.replaceAll(",", "");
        Collection<Long> nids = Db.useDSLContext(ctx -> {
          return ctx.select(Anbls.ANBLS.NID)
                          .from(Anbls.ANBLS)
                          .where(Anbls.ANBLS.ANBLSTR
                        		  .containsIgnoreCase(text2))
                          .fetch (record -> record.get(Anbls.ANBLS.NID, Long.class));
        });
        if(nids == null || nids.size() == 0) {
        	endTime(startTime3, 0, "getTextMatchBasic2");
        	return null;
        }
        Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
          .where(
        		  Narr.NARR.FROM_NID.in(nids)
                  .and(Narr.NARR.TYPE.in(return_types))
          );
          if(wvs != null)
  		  request.and(Narr.NARR.OWNED_BY.in(wvs));
          return request.fetch();
        });
        endTime(startTime3, records.size(), "getTextMatchBasic2");
        return records;
	}
	
	/**
	 * Returns true when any latest NEURONS row with this NID has NTYPE 0, and false otherwise; it
	 * never returns null.
	 */
	public static Boolean isClass(Long nid) {
		NeuronsRecord n = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(
							anne.db.tables.Neurons.NEURONS.NTYPE.eq((byte)0)
							.and(anne.db.tables.Neurons.NEURONS.NID.eq(nid))
					.and( anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
					)
					;
			return request.fetchAny();
		});
		if(n != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Keeps only the latest NEURONS rows for the given NIDs whose owner is in wvs; both lists are
	 * applied as IN conditions.
	 */
	public static Collection<NeuronsRecord> ownedByFilter(
    		List<Long> nids, List<Long> wvs){
        Collection<NeuronsRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
          .where(
        		  anne.db.tables.Neurons.NEURONS.NID.in(nids)
        		  .and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
                  .and(anne.db.tables.Neurons.NEURONS.OWNED_BY.in(wvs))
          );
          return request.fetch();
        });
        return dbRecords;
	}
	
	
	/**
	 * Runs on the caller's context instead of opening one, so it can be used inside another
	 * useDSLContext lambda.
	 */
	public static Collection<BesRecord> getBesRecords(DSLContext ctx, List<Long> nids){
        SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
               .where(Bes.BES.NID.in(nids));
        return request.fetch();
	}
	/**
	 * fetchOne returns null when no BES row has the NID and throws when more than one row does.
	 */
	public static BesRecord getBesRecord(DSLContext ctx, Long nid){
        SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
               .where(Bes.BES.NID.eq(nid));
        return request.fetchOne();
	}
	
    /**
     * Opens its own context; otherwise it is the same as the DSLContext overload.
     */
    public static Collection<BesRecord> getBesRecords(List<Long> nids){
      Collection<BesRecord> dbRecords = null;
      dbRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
               .where(Bes.BES.NID.in(nids));
        return request.fetch();
      });
      return dbRecords;
    }
    /**
     * Opens its own context; the same null and too-many-rows behaviour of fetchOne applies.
     */
    public static BesRecord getBesRecord(Long nid){
          BesRecord dbRecord = null;
          dbRecord = Db.useDSLContext(ctx -> {
            SelectConditionStep<BesRecord> request = ctx.selectFrom(Bes.BES)
                   .where(Bes.BES.NID.eq(nid));
            return request.fetchOne();
          });
          return dbRecord;
    }
    
    
    //no view
	public static Long getNeuronByTextParentOwner_NOVIEW(DSLContext ctx, String text, Long parent_nid, Long owner_nid){
		//step 1 get the anbl
		 SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL)
	                .where(Anbl.ANBL.ANBLSTR.equalIgnoreCase(text));
	          // Only the first ANBL row whose string equals text ignoring case is used; if several
	          // rows match, the database decides which one is returned, and the others are never
	          // tried.
	          AnblRecord anblRec = request.fetchAny();
	          if(anblRec == null)
	        	  return null;
	          Long anbl_id = anblRec.getAnblId();
	          
	     //step 2 get the neuron id
	          SelectConditionStep<NeuronsRecord> request2 = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
  	                .where(anne.db.tables.Neurons.NEURONS.ANBL_ID.eq(anbl_id)
  	                		.and(anne.db.tables.Neurons.NEURONS.BE.eq(parent_nid))
  	                		.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.eq(owner_nid)));
	          // The neuron must carry that ANBL_ID, have BE equal to parent_nid and be owned by
	          // owner_nid; LATEST is not checked here, unlike in isClass and ownedByFilter.
	          NeuronsRecord neur = request2.fetchAny();
	          if(neur == null)
	        	  return null;
	          // A miss at either step returns null, so a null result does not say which lookup
	          // failed.
	          return neur.getNid();
	}
	
	
	/**
	 * Single-query counterpart that reads NARR.TEXT directly instead of going through ANBL and
	 * NEURONS; it returns any one match or null.
	 */
	public static NarrRecord getNeuronByTextParentOwner(DSLContext ctx, String text, Long parent_nid, Long owner_nid) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.TEXT.equalIgnoreCase(text)
                		.and(Narr.NARR.BE.eq(parent_nid))
                		.and(Narr.NARR.OWNED_BY.eq(owner_nid))
                		);
        return request.fetchAny();
	}
			
			
			
  //no view, case-sensitive text match
  public static Long getNeuronByTextParentOwnerCASE_NOVIEW(DSLContext ctx, String text, Long parent_nid, Long owner_nid){
	//step 1 get the anbl
	 SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL)
              .where(Anbl.ANBL.ANBLSTR.eq(text));
        // A miss here returns null without falling back to a case-insensitive match.
        AnblRecord anblRec = request.fetchAny();
        if(anblRec == null)
      	  return null;
        Long anbl_id = anblRec.getAnblId();
        
   //step 2 get the neuron id
        SelectConditionStep<NeuronsRecord> request2 = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
	                .where(anne.db.tables.Neurons.NEURONS.ANBL_ID.eq(anbl_id)
	                		.and(anne.db.tables.Neurons.NEURONS.BE.eq(parent_nid))
	                		.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.eq(owner_nid)));
        NeuronsRecord neur = request2.fetchAny();
        if(neur == null)
      	  return null;
        return neur.getNid();
}

    
    /**
     * Opens its own context and compares NARR.TEXT with eq rather than equalIgnoreCase; it returns
     * any one match or null.
     */
    public static NarrRecord getNeuronByTextParentOwnerCASE(String text, Long parent_nid, Long owner_nid){
        NarrRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                 .where(Narr.NARR.TEXT.eq(text)
                		 .and(Narr.NARR.BE.eq(parent_nid))
                		 .and(Narr.NARR.OWNED_BY.eq(owner_nid))
                		 );
          return request.fetchAny();
        });
        return dbRecord;
  }
  
  /**
   * Returns TO_S from any NARR row with this FROM_NID, RELN and TO_TYPE, and an empty string
   * instead of null when no row matches.
   */
  public static String getToS(Long from_nid, Long reln_nid, Byte to_type){
      NarrRecord dbRecord = null;
      dbRecord = Db.useDSLContext(ctx -> {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
            .where(Narr.NARR.FROM_NID.eq(from_nid)
            		.and(Narr.NARR.RELN.eq(reln_nid))
            		.and(Narr.NARR.TO_TYPE.eq(to_type))
            		);
        return request.fetchAny();
      });
      if(dbRecord != null)
      	return dbRecord.getToS();
      else
      	return "";
	
  }
	
            /**
             * Requires all six conditions together: text ignoring case, TYPE 1, RELN
             * Consts.NID_IS, TO_A alt_be, BE parent_nid and owner owner_nid. It returns the first
             * match or null.
             */
            public static NarrRecord getNeuronByTextAltBeAndBe(String text, Long alt_be, Long parent_nid, Long owner_nid){
              NarrRecord dbRecord = null;
              dbRecord = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                       .where(Narr.NARR.TEXT.equalIgnoreCase(text)
                      		.and(Narr.NARR.TYPE.eq((byte) 1)) ///do we need it a relon?
                      		.and(Narr.NARR.RELN.eq(Consts.NID_IS)) ///do we need it a relon?
                      		 .and(Narr.NARR.TO_A.eq(alt_be))
                      		 .and(Narr.NARR.BE.eq(parent_nid))
                      		 .and(Narr.NARR.OWNED_BY.eq(owner_nid))
                      		 );
                return request.fetchAny();
              });
              return dbRecord;
    }
  
  /**
   * Returns every TYPE 1 row matching text ignoring case under parent_nid for this owner, rather
   * than a single row.
   */
  public static Collection<NarrRecord> getRelonsByTextParentOwner(String text, Long parent_nid, Long owner_nid){
	        Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
	          SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	                 .where(Narr.NARR.TEXT.equalIgnoreCase(text)
	                		 .and(Narr.NARR.BE.eq(parent_nid))
	                		 .and(Narr.NARR.TYPE.eq((byte) 1))
	                		 .and(Narr.NARR.OWNED_BY.eq(owner_nid))
	                		 );
	          return request.fetch();
	        });
  	    return dbRecords;
  }
  
  
  /**
   * Pages through height-0 NARR rows owned by Consts.NID_ANNE whose BE is not one of the excluded
   * constants. Only on the first page, when offset is 0, it also appends rows whose NID lies in a
   * fixed inclusive range, limited separately by the same limit. A call with limit 50 and offset 0
   * can therefore return up to 100 rows, while later pages return at most 50.
   */
  public static Collection<NarrRecord> getAllPreloaded(int limit, int offset){
	  List<Long> not_be = List.of(
			  Consts.NID_SERVICE_TERM, Consts.NID_COMPANY, Consts.NID_PERSON, Consts.NID_INTEGER, Consts.NID_DATE_GREGORIAN, Consts.NID_ASSASSINATE, Consts.NID_MARRY, Consts.NID_NAME);
	  Collection<NarrRecord> step1 = Db.useDSLContext(ctx -> {
	        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
		              .where(Narr.NARR.HEIGHT.eq(0).and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE)).and(Narr.NARR.BE.notIn(not_be)));
	        return request.limit(limit).offset(offset).fetch();
	  });
	  Collection<NarrRecord> step2;
	  if(offset == 0) {
		   step2 = Db.useDSLContext(ctx -> {
		        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
			              .where(
			            		  Narr.NARR.NID.greaterOrEqual(7777777777000000000L)
			            		  .and(Narr.NARR.NID.lessOrEqual(7777777777800001000L)));
		        // Offset is always 0 on this path, so only the first limit rows of the range are
		        // ever returned.
		        return request.limit(limit).offset(offset).fetch();
		  });
		  // The fetched result is a list, so the range rows are appended after the paged rows.
		  step1.addAll(step2);
	  }
	  return step1;
  }
  
  
  
    /**
     * fetchOne returns null when no row has this custodial and class pair, and throws when more
     * than one does.
     */
    public static LocalannodeCustodialRecord getCustodial(Long custodial_nid, Long class_nid){
            LocalannodeCustodialRecord dbRecord = null;
            dbRecord = Db.useDSLContext(ctx -> {
              SelectConditionStep<LocalannodeCustodialRecord> request = ctx.selectFrom(LocalannodeCustodial.LOCALANNODE_CUSTODIAL)
                     .where(LocalannodeCustodial.LOCALANNODE_CUSTODIAL.CUSTODIAL_NID.eq(custodial_nid)
                    		 .and(LocalannodeCustodial.LOCALANNODE_CUSTODIAL.CLASS_NID.eq(class_nid)));
              return request.fetchOne();
            });
            return dbRecord;
	}
    
    public static AplexRecord getAPLEX_relon(Long txid){
        AplexRecord dbRecord = null;
        return dbRecord;
	}
  
    /**
     * Only the row flagged LATEST is read; fetchOne throws if more than one latest row shares the
     * NID.
     */
    public static AnneidRecord getANNEID(Long nid){
        AnneidRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
          SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
                 .where(Anneid.ANNEID.NID.eq(nid).and(Anneid.ANNEID.LATEST.eq(true)));
          return request.fetchOne();
        });
        return dbRecord;
  }
	
	
	
	
	
    /**
     * Returns rows at or above height that the identity owns or sent through FROM_NID; when
     * Sponsored is true, rows it sponsors are also included. There is no paging, so every matching
     * row is loaded.
     */
    public static Collection<NarrRecord> getAllMyNeurons(long identity_nid, int height, boolean Sponsored){
    	 return Db.useDSLContext(ctx -> {
	        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
	               .where(Narr.NARR.HEIGHT.greaterOrEqual(height));
	        
	        if(Sponsored == false) {
	            // The OR chain sits inside one and() argument, so the height bound applies to
	            // every alternative.
	            request.and(Narr.NARR.OWNED_BY.eq(identity_nid) 
	            		.or(Narr.NARR.FROM_NID.eq(identity_nid)));
	        		
	        }else {
	        	request.and(Narr.NARR.OWNED_BY.eq(identity_nid)
	        	.or(Narr.NARR.SPONSORED_BY.eq(identity_nid))
	        	.or(Narr.NARR.FROM_NID.eq(identity_nid))
	        	); 
	        }
	        return request.fetch();
	    });
    }
    
    /**
     * Pages through rows where the identity is FROM_NID or TO_A. The height bound is strict here,
     * unlike in getAllMyNeurons: height 5 returns rows from 6 upward, while height 0 is remapped
     * so that rows at 0 are included.
     */
    public static Collection<NarrRecord> getAllMyStuff(long identity_nid, int height, int limit, int offset, Boolean bDOREMEMBERZ){
            
    	    if(height == 0)
    	    	height = -1; //a strict greater-than on -1 also catches height 0
    	    
    	    // The lambda can only capture an effectively final variable, and height is reassigned
    	    // above, so this copy is required.
    	    final int h = height;
        	    return Db.useDSLContext(ctx -> {
        	    	Collection<NarrRecord> dbRecordsA = null;
	        	    dbRecordsA = ctx.selectFrom(Narr.NARR)
	                     .where(
	                    		 Narr.NARR.HEIGHT.greaterThan(h) 
	                    		 .and(Narr.NARR.FROM_NID.eq(identity_nid).or(Narr.NARR.TO_A.eq(identity_nid)))
	                    		 
	                    		 )
	                    		 .limit(limit)
	                    		 .offset(offset)
	                     .fetch();
	              return dbRecordsA;
              });
      }
    
  /**
   * Pages through rows above height that the identity owns, or that it owns or sponsors when
   * bSPONSORED is true; height 0 is remapped the same way as in getAllMyStuff.
   */
  public static Collection<NarrRecord> getAllMyStuff_SPandOB(long identity_nid, int height, boolean bSPONSORED, int limit, int offset){
          
  	    if(height == 0)
  	    	height = -1; //a strict greater-than on -1 also catches height 0
  	    
  	    // The lambda can only capture an effectively final variable, and height is reassigned
  	    // above, so this copy is required.
  	    final int h = height;
      	    return Db.useDSLContext(ctx -> {
      	    	Collection<NarrRecord> dbRecordsA = null;
      	    	if(bSPONSORED) {
	              dbRecordsA = ctx.selectFrom(Narr.NARR)
	                   .where(
	                		   Narr.NARR.HEIGHT.greaterThan(h) 
	                  		 .and(Narr.NARR.SPONSORED_BY.eq(identity_nid).or(Narr.NARR.OWNED_BY.eq(identity_nid))))
	                  		 .limit(limit)
	                  		 .offset(offset)
	                   .fetch();
      	    	}else {
  	              dbRecordsA = ctx.selectFrom(Narr.NARR)
	                    .where(
	                   		 Narr.NARR.HEIGHT.greaterThan(h) 
	                  		 .and(Narr.NARR.OWNED_BY.eq(identity_nid)))
	                  		 .limit(limit)
	                  		 .offset(offset)
	              .fetch();
      	    	}
	              return dbRecordsA;
            });
    }
  
  /**
   * Integer division truncates, so 2,999,999 ns prints as 2 ms; the output goes to standard
   * output.
   */
  public static void endTime(long startTime, int results) {
		long endTime2 = System.nanoTime();
		long duration2 = (endTime2 - startTime)/1000000;
		System.out.println("time: " +  duration2 + "ms results: " + results);
  }
  
  /**
   * Prefixes the line with the label; the text searches pass their own method name, and a zero
   * count marks an early null return.
   */
  public static void endTime(long startTime, int results, String debuglbl) {
		long endTime2 = System.nanoTime();
		long duration2 = (endTime2 - startTime)/1000000;
		System.out.println(debuglbl+" time: " +  duration2 + "ms results: " + results);
  }
  
  /**
   * Selects TYPE 3 rows whose RELN holds the identity NID, with BE Consts.NID_ANORG_DVOTE, owner
   * Consts.NID_ANNE and height at or above the given value.
   */
  public static Collection<NarrRecord> getVoteDataForUser(long identity_nid, int height){
  Collection<NarrRecord> dbRecords = null;
  dbRecords = Db.useDSLContext(ctx -> {
    SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
    .where(Narr.NARR.RELN.eq(identity_nid)
    		.and(Narr.NARR.TYPE.eq((byte) 3))
    		.and(Narr.NARR.HEIGHT.greaterOrEqual(height))
    		.and(Narr.NARR.BE.eq(Consts.NID_ANORG_DVOTE))
    		.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
    );
        return request.fetch();
  });
  return dbRecords;
}
  
  /**
   * Delegates to AUTHCACHE and runs no database query of its own.
   */
  public static AnneAuthRecord getAAuthUser(Long user_aid) {
	  return AUTHCACHE.getUser(user_aid);
  }


	/**
	 * Builds an aid-to-SK map from the records AUTHCACHE returns for the given ids; ids with no
	 * record are simply absent from the map.
	 */
	public static HashMap<Long, String> getSks(ArrayList<Long> from_nids) {
		Collection<AnneAuthRecord> skRecords = AUTHCACHE.getUsers(from_nids);
		HashMap<Long, String> sks = new HashMap<>();

		for (AnneAuthRecord s : skRecords) {
			// cache it
			AUTHCACHE.addToAARS(s.getAid(), s);
			sks.put(s.getAid(), s.getSk());
		}
		return sks;
	}

	/**
	 * Draws a new proof id, writes it to the auth row, and refreshes the cached record from the
	 * row the UPDATE returns, so the cache never keeps the old NEXT_PROOF_ID.
	 */
	public static int updateNextProofId(Long Auth_aid) {

		// The bound is exclusive, so the id lies in 0..Integer.MAX_VALUE-1 and is never negative.
		int next_proof_id = PROOF_ID_RANDOM.nextInt(Integer.MAX_VALUE);

		// update
		AnneAuthRecord aar = Db.useDSLContext(ctx -> ctx.update(AnneAuth.ANNE_AUTH)
				.set(AnneAuth.ANNE_AUTH.NEXT_PROOF_ID, Integer.valueOf(next_proof_id))
				.where(AnneAuth.ANNE_AUTH.AID.eq(Auth_aid)).returning().fetchAny());
		// returning().fetchAny() yields null when no row has this aid; then nothing is cached, but
		// the drawn id is still returned although it was never stored.
		if (aar != null) {
			AUTHCACHE.addToAARS(Auth_aid, aar);
		}

		return next_proof_id;
	}

	/**
	 * Reads through AUTHCACHE only; a missing user gives an empty string rather than null, so
	 * callers need no null check.
	 */
	public static String getSharedSecret(Long user_aid) {

		AnneAuthRecord dbAARecord = AUTHCACHE.getUser(user_aid);
		if (dbAARecord == null) {
			return "";
		}
		return dbAARecord.get(AnneAuth.ANNE_AUTH.SK);

	}

	/**
	 * Matches relons from the vote neuron whose RELN equals role_obj_who; fetchAny returns one
	 * arbitrary row when several match.
	 */
	public static RelonsRecord getVote(Long vote_neuron_nid, Long role_obj_who) {
		RelonsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(vote_neuron_nid)).and(Relons.RELONS.RELN.eq(role_obj_who));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Single NAPLEX row for the nid, or null when none exists.
	 */
	public static NaplexRecord getNaplex(Long nid) {
		NaplexRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NaplexRecord> request = ctx.selectFrom(Naplex.NAPLEX).where(Naplex.NAPLEX.NID.eq(nid));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Delegates to NEURONCACHE with the caller's context, without the id check the one-argument
	 * overload applies.
	 */
	public static NeuronsRecord getNeuron(DSLContext ctx, Long nid) {

		if (nid == null)
			return null;

		return NEURONCACHE.getNeuron(ctx, nid);
	}

	public static NeuronsRecord getNeuron(Long nid) {

		if (nid == null)
			return null;

		NeuronsRecord nr = NEURONCACHE.getNeuron(nid);
		if (nr == null) {
			return null;
		}

		// Rejects a cached record whose NID differs from the requested one, so a caller never gets
		// another neuron's data under this key.
		if (!nr.getNid().equals(nid))
			return null;

		return nr;
	}

	/**
	 * Skips the cache on read but filters to the latest active version (LATEST true, IS_ACTIVE 1),
	 * then stores the hit in NEURONCACHE so later getNeuron calls return it.
	 */
	public static NeuronsRecord getNeuronFromDBOnly(Long nid) {

		if (nid == null)
			return null;

		NeuronsRecord nr = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid)
							.and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true)
									.and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte) 0x1))));
			return request.fetchAny();
		});
		if (nr != null) {
			NEURONCACHE.addToNRS(nid, nr);
		}
		return nr;
	}

	/**
	 * Sums three separate COUNT queries run in the same context: relons, awareness relons and
	 * payment relons.
	 */
	public static int countRelons() {
		return Db.useDSLContext(ctx -> {
			int relons = ctx.selectCount().from(Relons.RELONS).fetchOne(0, int.class);
			int relons_awareness = ctx.selectCount().from(RelonsAwareness.RELONS_AWARENESS).fetchOne(0, int.class);
			int relons_payment = ctx.selectCount().from(RelonsPayment.RELONS_PAYMENT).fetchOne(0, int.class);
			return relons + relons_awareness + relons_payment;
		});
	}

	public static int countPaymentRelons() {
		return Db.useDSLContext(ctx -> ctx.selectCount().from(RelonsPayment.RELONS_PAYMENT).fetchOne(0, int.class));
	}

	/**
	 * Counts payment rows where the nid is the sender (FROM_NID) or the target (TO_A); a row with
	 * the nid on both sides is counted once.
	 */
	public static int countPaymentRelons(Long nid) {
		return Db.useDSLContext(ctx -> ctx.selectCount().from(RelonsPayment.RELONS_PAYMENT)
				.where(RelonsPayment.RELONS_PAYMENT.FROM_NID.eq(nid).or(RelonsPayment.RELONS_PAYMENT.TO_A.eq(nid)))
				.fetchOne(0, int.class));
	}

	public static int countAwarenessRelons() {
		return Db.useDSLContext(ctx -> ctx.selectCount().from(RelonsAwareness.RELONS_AWARENESS).fetchOne(0, int.class));
	}

	/**
	 * Counts only the latest active neuron versions, the same filter getNeuronFromDBOnly uses.
	 */
	public static int countNeurons() {
		return Db.useDSLContext(ctx -> {
			SelectConditionStep<Record1<Integer>> query = ctx.selectCount().from(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.LATEST.eq(true)
							.and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte) 0x1)));
			if (query != null) {
				return query.fetchOne().value1();
			}
			return 0;
		});
	}

	/**
	 * Returns null, not an empty collection, for a null or empty id list. No LATEST or IS_ACTIVE
	 * filter is applied, so every stored version of each nid can come back.
	 */
	public static Collection<NeuronsRecord> getNeurons(List<Long> nids) {
		if (nids == null || nids.size() == 0)
			return null;

		Collection<NeuronsRecord> dbNeuronRecords = null;
		dbNeuronRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.in(nids));
			return request.fetch();
		});
		if (dbNeuronRecords == null) {
			return null;
		}
		return dbNeuronRecords;
	}

	/**
	 * Like getNeuronWithBe, but also requires OWNED_BY to equal Consts.NID_ANNE.
	 */
	public static NeuronsRecord getAnneNeuronWithBe(Long nid, Long be) {
		if (nid == null || be == null)
			return null;
		NeuronsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid)).and(anne.db.tables.Neurons.NEURONS.BE.eq(be))
					.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.eq(Consts.NID_ANNE));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	public static NeuronsRecord getNeuronWithBe(Long nid, Long be) {
		if (nid == null || be == null)
			return null;
		NeuronsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid).and(anne.db.tables.Neurons.NEURONS.BE.eq(be)));
			
			NeuronsRecord r = request.fetchAny();
			return r;
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Restricts the nid/be lookup to neurons whose owner is in the given list; a null or empty
	 * list returns null without querying.
	 */
	public static NeuronsRecord getNeuronWithBe(Long nid, Long be, List<Long> owned_by) {
		if (nid == null || be == null || owned_by == null || owned_by.size() == 0)
			return null;
		NeuronsRecord dbNeuronRecord = null;
		dbNeuronRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
					.where(anne.db.tables.Neurons.NEURONS.NID.eq(nid)).and(anne.db.tables.Neurons.NEURONS.BE.eq(be))
					.and(anne.db.tables.Neurons.NEURONS.OWNED_BY.in(owned_by));
			return request.fetchAny();
		});
		if (dbNeuronRecord == null) {
			return null;
		}
		return dbNeuronRecord;
	}

	/**
	 * Finds the type 1 relon from this neuron whose RELN is in Consts.classOrInst. fetchOne throws
	 * if more than one row matches, so at most one such row per neuron is expected.
	 */
	public static RelonsRecord getBeRelon(Long from_nid) {
		if (from_nid == null)
			return null;

		RelonsRecord dbRelonRecord = null;
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid).and(Relons.RELONS.TYPE.eq((byte) 0x1))
							.and(Relons.RELONS.RELN.in(Consts.classOrInst)));
			return request.fetchOne();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Same lookup as getBeRelon, but on the NARR table.
	 */
	public static NarrRecord getBeRelonNarr(Long from_nid) {
		if (from_nid == null)
			return null;

		NarrRecord dbRelonRecord = null;
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(from_nid).and(Narr.NARR.TYPE.eq((byte) 0x1))
							.and(Narr.NARR.RELN.in(Consts.classOrInst)));
			return request.fetchOne();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Looks a relon up by transaction id; fetchOne throws when two rows share the id.
	 */
	public static RelonsRecord getRelon(Long txid) {
		if (txid == null)
			return null;

		RelonsRecord dbRelonRecord = null;
		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
			return request.fetchOne();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Same query as getRelon(Long), run on the caller's context instead of one opened through
	 * Db.useDSLContext.
	 */
	public static RelonsRecord getRelon(DSLContext ctx, Long txid) {
		if (txid == null)
			return null;

		RelonsRecord dbRelonRecord = null;

		SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
				.where(Relons.RELONS.TRANSACTION_ID.eq(txid));
		dbRelonRecord = request.fetchOne();

		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Reads the TO_A of the relon from this neuron with RELN Consts.NID_POLARITY; null when there
	 * is no such relon.
	 */
	public static Long getPolarity(Long from_nid) {
		if (from_nid == null)
			return null;
		RelonsRecord rr = getRelon(from_nid, Consts.NID_POLARITY);
		if (rr == null)
			return null;
		return rr.getValue(Relons.RELONS.TO_A);
	}

	public static RelonsRecord getRelon(Long from_nid, Long reln) {
		if (from_nid == null)
			return null;
		if (reln == null)
			return null;

		RelonsRecord dbRelonRecord = null;

		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid)).and(Relons.RELONS.RELN.eq(reln));
			return request.fetchAny();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Unlike getRelon, fetchAny is used here, so duplicate transaction ids return one arbitrary
	 * row instead of throwing.
	 */
	public static NarrRecord getNarrByTXID(DSLContext ctx, Long txid) {

		if (txid == null)
			return null;

		NarrRecord dbRelonRecord = null;

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.TRANSACTION_ID.eq(txid));
		dbRelonRecord = request.fetchAny();

		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	public static NarrRecord getNarrByTXID(Long txid) {

		if (txid == null)
			return null;

		NarrRecord dbRelonRecord = null;

		dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.TRANSACTION_ID.eq(txid));
			return request.fetchAny();
		});
		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Returns only one type 1 NARR row from the neuron (fetchAny), not all of them, or null if
	 * none exists.
	 */
	public static NarrRecord getAllSpecialPropRelonsFrom(DSLContext ctx, Long from_nid) {

		if (from_nid == null)
			return null;

		NarrRecord dbRelonRecord = null;

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(from_nid))
				.and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 0x1)));

		dbRelonRecord = request.fetchAny();

		if (dbRelonRecord != null) {
			return dbRelonRecord;
		}
		return null;
	}

	/**
	 * Builds a Neuron from the NARR rows that getBasicNeuronInfo selects with the reln and schema
	 * lists in Consts.
	 */
	public static Neuron getBasicNeuron(DSLContext ctx, Long nid) {
		if (nid == null)
			return null;

		Collection<NarrRecord> dbRecords = getBasicNeuronInfo(ctx, nid);

		return new Neuron(dbRecords);
	}

	public static Collection<NarrRecord> getBasicNeuronInfo(DSLContext ctx, Long nid) {

		if (nid == null)
			return null;

		return getRelonsByFromRelnsSchemas(ctx, nid, Consts.neuronInfoRelns, Consts.neuronInfoSchemas);
	}

	/**
	 * Returns NARR rows from the nid whose RELN is in relns and whose TYPE is in schemas. A null
	 * or empty relns returns null before querying; schemas is not checked.
	 */
	public static Collection<NarrRecord> getRelonsByFromRelnsSchemas(DSLContext ctx, Long nid, List<Long> relns,
			List<Byte> schemas) {

		if (nid == null)
			return null;

		if (relns == null)
			return null;

		if (relns.size() == 0)
			return null;


		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid))
				.and(Narr.NARR.RELN.in(relns)).and(Narr.NARR.TYPE.in(schemas));


		Collection<NarrRecord> dbRecords = request.fetch();

		return dbRecords;
	}

	public static Collection<NarrRecord> getRelonsByFromRelns(Long nid, List<Long> relns) {

		if (nid == null)
			return null;

		if (relns == null)
			return null;

		if (relns.size() == 0)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.RELN.in(relns));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Selects rows where the nid is either the source or the TO_A target, limited to the given
	 * relns. relns is not null-checked here.
	 */
	public static Collection<NarrRecord> getRelonsInOutByFromRelns(Long nid, List<Long> relns) {

		if (nid == null)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid))).and(Narr.NARR.RELN.in(relns));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Every NARR row touching the nid in either direction, with no reln or type filter.
	 */
	public static Collection<NarrRecord> getRelonsInOut(Long nid) {

		if (nid == null)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)));
			return request.fetch();
		});

		return dbRecords;
	}

	public static Collection<NarrRecord> getRelonsWithTo(Long reln, Long to_a) {

		if (reln == null)
			return null;

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.TO_A.eq(to_a))
					.and(Narr.NARR.RELN.eq(reln));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Counts NARR rows with this TO_A and RELN at exactly height h; a null reln or to_a returns 0
	 * without querying.
	 */
	public static int getRelonsWithTo_cnt(Long reln, Long to_a, int h) {

		if (reln == null)
			return 0;

		if (to_a == null)
			return 0;

		Function<DSLContext, Integer> query = ctx -> ctx.selectCount().from(Narr.NARR)
				.where(Narr.NARR.TO_A.eq(to_a)).and(Narr.NARR.RELN.eq(reln)).and(Narr.NARR.HEIGHT.eq(h))
				.fetchOne(0, int.class);
		return Db.useDSLContext(query);
	}

	/**
	 * String-target variant: matches on TO_S instead of TO_A, with no null checks on either
	 * argument.
	 */
	public static Collection<NarrRecord> getRelonsWithTo(Long reln, String to_s) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.TO_S.eq(to_s))
					.and(Narr.NARR.RELN.eq(reln));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * The condition groups as FROM_NID in froms AND ((RELN = reln AND TO_A = to_a) OR TYPE in
	 * Consts.neuronInfoSchemas). For example, a row from a listed neuron with another reln is
	 * still returned when its TYPE is one of those schemas.
	 */
	public static Collection<NarrRecord> getRelonsFromsWithToANDSYSBE(List<Long> froms, Long reln, Long to_a) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(froms).and(Narr.NARR.RELN.eq(reln).and(Narr.NARR.TO_A.eq(to_a))
							.or(Narr.NARR.TYPE.in(Consts.neuronInfoSchemas))));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * Same grouping as getRelonsFromsWithToANDSYSBE, but matching the string target TO_S.
	 */
	public static Collection<NarrRecord> getRelonsFromsWithToSANDSYSBE(List<Long> froms, Long reln, String to_s) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(froms).and(Narr.NARR.RELN.eq(reln).and(Narr.NARR.TO_S.eq(to_s))
							.or(Narr.NARR.TYPE.in(Consts.neuronInfoSchemas))));
			return request.fetch();
		});

		return dbRecords;
	}

	/**
	 * All NARR rows with this RELN whose source is any of the given neurons.
	 */
	public static Collection<NarrRecord> getRelonsFromsWith(List<Long> froms, Long reln) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.RELN.eq(reln))
					.and(Narr.NARR.FROM_NID.in(froms));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * All outgoing NARR rows of the neuron, of any type and reln.
	 */
	public static Collection<NarrRecord> getAllOuts(Long nid) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Outgoing NARR rows of type 7 only.
	 */
	public static Collection<NarrRecord> getBoostiesReturnOut(Long nid) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid).and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 0x7))));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Outgoing rows of any type, plus incoming rows (TO_A = nid) only when they are type 7.
	 */
	public static Collection<NarrRecord> getAllOutsAndSysMsgIns(Long nid) {

		Collection<NarrRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid)
					.or(Narr.NARR.TO_A.eq(nid).and(Narr.NARR.TYPE.eq(Byte.valueOf((byte) 0x7)))));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Outgoing rows at or above the given height, run on the caller's context; for height 100,
	 * rows at 100 and later are included.
	 */
	public static Collection<NarrRecord> getAllOuts(DSLContext ctx, Long nid, Integer height) {

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(nid))
				.and(Narr.NARR.HEIGHT.greaterOrEqual(height));
		Collection<NarrRecord> dbRecords = request.fetch();

		return dbRecords;
	}


  /**
   * Returns the outgoing rows of nid at or above height, ordered by TRANSACTION_ID, on the
   * caller's context; for example, height 100 keeps rows at 100 and 101 but drops 99.
   */
  public static Collection<NarrRecord> getAllOutsORDER(DSLContext ctx, Long nid, Integer height){
    SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
      .where(NARR.FROM_NID.eq(nid))
      .and(NARR.HEIGHT.greaterOrEqual(height));
    Collection<NarrRecord> dbRecords = request.orderBy(NARR.TRANSACTION_ID).fetch();

    return dbRecords;
  }

  /**
   * Returns every outgoing row of nid with no height cut, sorted by HEIGHT ascending because no
   * direction is given.
   */
  public static Collection<NarrRecord> getAllOutsORDER_height(DSLContext ctx, Long nid){
    SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR).where(NARR.FROM_NID.eq(nid));
    Collection<NarrRecord> dbRecords = request.orderBy(NARR.HEIGHT).fetch();

    return dbRecords;
  }

  /**
   * Works like getAllOutsORDER_height, but only rows whose RELN is one of relns qualify.
   */
  public static Collection<NarrRecord> getAllOutsWithRelnsORDER_height(DSLContext ctx, Long nid, ArrayList<Long> relns){
    SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR).where(NARR.FROM_NID.eq(nid))
        .and(NARR.RELN.in(relns));
    Collection<NarrRecord> dbRecords = request.orderBy(NARR.HEIGHT).fetch();

    return dbRecords;
  }

  /**
   * Uses the same filter as getAllOutsORDER, but on its own context and with no ORDER BY, so row
   * order is left to the database.
   */
  public static Collection<NarrRecord> getAllOuts(Long nid, Integer height){
    Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(nid))
          .and(NARR.HEIGHT.greaterOrEqual(height));
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Returns the outgoing rows of nid whose TYPE is 1, at any height.
   */
  public static Collection<NarrRecord> getAllBES(Long nid){
    Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(nid))
          .and(NARR.TYPE.eq((byte) 1));
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Narrows getAllBES further to rows whose TO_TYPE is 7; all three conditions must hold.
   */
  public static Collection<NarrRecord> getAllBesText(Long nid){
    Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(nid))
          .and(NARR.TO_TYPE.eq((byte) 7))
          .and(NARR.TYPE.eq((byte) 1));
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Builds one JSON answer from up to four tables; a null or empty types list means every category
   * is fetched, while a non-empty list gates awareness and filters payments.
   */
  public static JsonObject getAllOuts(Long nid, ArrayList<Byte> types, Integer height){
    Collection<NarrRecord> narrRecords = null;
    Collection<RelonsPaymentRecord> paymentRecords = null;
    Collection<RelonsAwarenessRecord> awarenessRecords = null;
    Collection<Collab3Record> collabRecords = null;
    // With no type filter, all four categories are fetched, each through its own context call.
    if(types == null || types.size() == 0){
      narrRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
            .where(NARR.FROM_NID.eq(nid))
            .and(NARR.HEIGHT.greaterOrEqual(height));
        return request.fetch();
      });
      awarenessRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<RelonsAwarenessRecord> request = ctx.selectFrom(RELONS_AWARENESS)
            .where(RELONS_AWARENESS.FROM_NID.eq(nid))
            .and(RELONS_AWARENESS.HEIGHT.greaterOrEqual(height));
        return request.fetch();
      });
      // Payments match in either direction, sent by nid or addressed to it through TO_A; the or is
      // nested inside the and, so the height bound applies to both sides.
      paymentRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<RelonsPaymentRecord> request = ctx.selectFrom(RELONS_PAYMENT)
            .where(RELONS_PAYMENT.HEIGHT.greaterOrEqual(height)
              .and(RELONS_PAYMENT.FROM_NID.eq(nid).or(RELONS_PAYMENT.TO_A.eq(nid))));
        return request.fetch();
      });
      // Collabs ignore height; a row qualifies when STATUS_TEXT is "p" and nid appears as
      // FROM_NID, TO_A or RELN.
      collabRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<Collab3Record> request = ctx.selectFrom(COLLAB3)
            .where(COLLAB3.STATUS_TEXT.eq("p")
              .and(COLLAB3.FROM_NID.eq(nid)
                .or(COLLAB3.TO_A.eq(nid)).or(COLLAB3.RELN.eq(nid))));
        return request.fetch();
      });
    } else {
      // NARR rows are fetched whatever the type filter holds; types only affect the other tables.
      narrRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
            .where(NARR.FROM_NID.eq(nid))
            .and(NARR.HEIGHT.greaterOrEqual(height));
        return request.fetch();
      });
      // Awareness rows are fetched only when 4 is among the requested types; otherwise
      // awarenessRecords stays null and the "awareness" key is left out.
      if(types.contains((byte) 4)){
        awarenessRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<RelonsAwarenessRecord> request = ctx.selectFrom(RELONS_AWARENESS)
              .where(RELONS_AWARENESS.FROM_NID.eq(nid))
              .and(RELONS_AWARENESS.HEIGHT.greaterOrEqual(height));
          return request.fetch();
        });
      }

      final ArrayList<Byte> plist = new ArrayList<Byte>();
      if(types.contains((byte) 18)) {
        plist.add((byte) 18);
      }
      if(types.contains((byte) 17)){
        plist.add((byte) 17);
      }
      if(types.size() > 0) {
        // Payment TYPE is matched against the full types list. For example, types [4, 17] yields
        // awareness rows plus payments of type 4 or 17 that involve nid at or above height.
        paymentRecords = Db.useDSLContext(ctx -> {
          SelectConditionStep<RelonsPaymentRecord> request = ctx.selectFrom(RELONS_PAYMENT)
              .where(RELONS_PAYMENT.HEIGHT.greaterOrEqual(height)
                .and(RELONS_PAYMENT.TYPE.in(types)
                  .and(RELONS_PAYMENT.FROM_NID.eq(nid).or(RELONS_PAYMENT.TO_A.eq(nid)))));
          return request.fetch();
        });
      }
      // Runs the same collab query as the unfiltered branch; types do not change it.
      collabRecords = Db.useDSLContext(ctx -> {
        SelectConditionStep<Collab3Record> request = ctx.selectFrom(COLLAB3)
            .where(COLLAB3.STATUS_TEXT.eq("p")
              .and(COLLAB3.FROM_NID.eq(nid)
                .or(COLLAB3.TO_A.eq(nid)).or(COLLAB3.RELN.eq(nid))));
        return request.fetch();
      });
    }
    // A key is added only for a non-null collection, so a missing key means that category was not
    // queried, while an empty but non-null result still gets its key; "status" is always "good".
    JsonObject jo = new JsonObject();
    if(narrRecords != null) {
      jo.add("narrs", JsonHelper.processRelons(narrRecords));
    }
    if(awarenessRecords != null) {
      jo.add("awareness", JsonHelper.processAwarenessRelons(awarenessRecords));
    }
    if(paymentRecords != null) {
      jo.add("payments", JsonHelper.processPaymentRelons(paymentRecords));
    }
    if(collabRecords != null) {
      jo.add("collabs", JsonHelper.processCollabs3(collabRecords));
    }
    jo.addProperty("status", "good");
    return jo;
  }

  /**
   * Wallet view: returns the outgoing rows of TYPE 0, 1 or 3, newest first because HEIGHT is
   * sorted descending.
   */
  public static Collection<NarrRecord> getOutsForWalletId(Long nid){
    Byte[] types = {
      (byte) 0,
      (byte) 1,
      (byte) 3
    };
    Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(nid))
          .and(NARR.TYPE.in(types));
      return request.orderBy(NARR.HEIGHT.desc()).fetch();
    });

    return dbRecords;
  }

  /**
   * Returns every row whose TO_A is to_nid, with no type, TO_TYPE or height filter.
   */
  public static Collection<NarrRecord> getAllIns(Long to_nid){
    Collection<NarrRecord> dbRecords = null;
    dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.TO_A.eq(to_nid));
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Batch form of getAllIns: one IN query covers all ids instead of one call per id.
   */
  public static Collection<NarrRecord> getAllInsToTheseNids(List<Long> to_nids){
    Collection<NarrRecord> dbRecords = null;
    dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.TO_A.in(to_nids));
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Counterpart of the height-from queries: keeps rows at or below height, inclusive, on the
   * caller's context and unordered.
   */
  public static Collection<NarrRecord> getAllOutsBefore(DSLContext ctx, Long nid, Integer height){
    SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
      .where(NARR.FROM_NID.eq(nid))
      .and(NARR.HEIGHT.lessOrEqual(height));

    return request.fetch();
  }

  /**
   * Uses the same inclusive upper bound, but on its own context and sorted by ascending HEIGHT, so
   * the oldest row comes first.
   */
  public static Collection<NarrRecord> getAllOutsBefore(Long nid, Integer height){
    Collection<NarrRecord> dbRecords = null;
    dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(nid))
          .and(NARR.HEIGHT.lessOrEqual(height));
      return request.orderBy(NARR.HEIGHT.asc()).fetch();
    });

    return dbRecords;
  }

  /**
   * fetchAny returns one matching record, or null when none match; if several rows share from_nid,
   * type and reln, the query does not decide which one comes back.
   */
  public static NarrRecord getRelonByFromRelnSchema(Long from_nid, Long reln, byte type){
    NarrRecord dbRecord = null;
    dbRecord = Db.useDSLContext(ctx -> {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
            .where(NARR.FROM_NID.eq(from_nid))
            .and(NARR.TYPE.eq(type))
            .and(NARR.RELN.eq(reln));
        return request.fetchAny();
    });

    return dbRecord;
  }

  /**
   * Single-row lookup keyed by sender, RELN and numeric target TO_A rather than by type.
   */
  public static NarrRecord getRelonFromWithTo(Long from_nid, Long reln, Long to){
    NarrRecord dbRecord = null;
    dbRecord = Db.useDSLContext(ctx -> {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
            .where(NARR.FROM_NID.eq(from_nid))
            .and(NARR.RELN.eq(reln))
            .and(NARR.TO_A.eq(to));
        return request.fetchAny();
    });

    return dbRecord;
  }

  /**
   * Checks that one fully specified relon exists; only presence matters, so fetchAny is enough.
   */
  public static Boolean hasExactRelon(byte type, Long from_nid, Long reln, byte to_type, Long toA, String toS){
    NarrRecord dbRecord = null;
    dbRecord = Db.useDSLContext(ctx -> {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
            .where(NARR.FROM_NID.eq(from_nid))
            .and(NARR.TYPE.eq(type))
            .and(NARR.TO_TYPE.eq(to_type))
            .and(NARR.RELN.eq(reln));
        // to_type 1 targets a neuron id, anything else a string target
        if(to_type == 1) {
          // jOOQ's select step adds the condition to the same query object, so the returned step
          // can be ignored here. The target is compared on TO_A or on TO_S, never both; for
          // example, to_type 1 with toA 42 checks TO_A = 42 and ignores toS.
          request.and(NARR.TO_A.eq(toA));
        } else {
          request.and(NARR.TO_S.eq(toS));
        }
        return request.fetchAny();
    });

    // Reduces the lookup to a Boolean: true when a record came back, false otherwise.
    if(dbRecord != null) {
      return true;
    }
    return false;
  }

  /**
   * Two-hop lookup: rows whose NID is from_nid with this reln and owner give their distinct TO_A
   * targets, and getAllOutsFroms then fetches what those targets send out.
   */
  public static Collection<NarrRecord> getAllToNeuronRelons(Long from_nid, Long reln){
    Collection<NarrRecord> dbRelonsRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.NID.eq(from_nid))
          .and(NARR.RELN.eq(reln))
          .and(NARR.OWNED_BY.eq(Consts.NID_ANNE));
      return request.fetch();
    });

    // Returns null rather than an empty collection when nothing matches, so callers must check for
    // null.
    if(dbRelonsRecord == null || dbRelonsRecord.size() == 0) {
      return null;
    }

    ArrayList<Long> nids = new ArrayList<Long>();
    // Removes duplicates with a linear indexOf scan, keeping first-seen order and skipping null
    // targets; for example, TO_A values 5, 7, 5, null give [5, 7].
    for(NarrRecord nr: dbRelonsRecord){
      if(nr.getToA() != null && nids.indexOf(nr.getToA()) == -1) {
        nids.add(nr.getToA());
      }
    }

    if(nids.size() > 0) {
      return getAllOutsFroms(nids);
    } else {
      return null;
    }
  }

  /**
   * Variant that matches rows whose TO_A equals from_nid instead of NID; ids are then gathered
   * from TO_A and passed on the same way, with the same null returns.
   */
  public static Collection<NarrRecord> getAllToNeuronRelons_ins(Long from_nid, Long reln){
    Collection<NarrRecord> dbRelonsRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.TO_A.eq(from_nid))
          .and(NARR.RELN.eq(reln))
          .and(NARR.OWNED_BY.eq(Consts.NID_ANNE));
      return request.fetch();
    });

    if(dbRelonsRecord == null || dbRelonsRecord.size() == 0) {
      return null;
    }

    ArrayList<Long> nids = new ArrayList<Long>();
    for(NarrRecord nr: dbRelonsRecord){
      if(nr.getToA() != null && nids.indexOf(nr.getToA()) == -1) {
        nids.add(nr.getToA());
      }
    }

    if(nids.size() > 0) {
      return getAllOutsFroms(nids);
    } else {
      return null;
    }
  }

  /**
   * Batch form that starts from several senders via FROM_NID IN nids; the collected list is named
   * nids2 because a local variable cannot reuse the parameter's name.
   */
  public static Collection<NarrRecord> getAllToNeuronRelons2(List<Long> nids, Long reln){
    Collection<NarrRecord> dbRelonsRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.in(nids))
          .and(NARR.RELN.eq(reln))
          .and(NARR.OWNED_BY.eq(Consts.NID_ANNE));
      return request.fetch();
    });

    if(dbRelonsRecord == null || dbRelonsRecord.size() == 0) {
      return null;
    }

    ArrayList<Long> nids2 = new ArrayList<Long>();
    for(NarrRecord nr: dbRelonsRecord){
      if(nr.getToA() != null && nids2.indexOf(nr.getToA()) == -1) {
        nids2.add(nr.getToA());
      }
    }

    if(nids2.size() > 0) {
      return getAllOutsFroms(nids2);
    } else {
      return null;
    }
  }

  /**
   * Incoming batch form: selects rows that target any of nids as a neuron (TO_TYPE 1) with the
   * given RELN and owner.
   */
  public static Collection<NarrRecord> getAllToNeuronRelons2_ins(List<Long> nids, Long reln){
    Collection<NarrRecord> dbRelonsRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.TO_A.in(nids))
          .and(NARR.TO_TYPE.eq((byte) 1))
          .and(NARR.TO_TYPE.eq((byte) 1))
          .and(NARR.RELN.eq(reln))
          .and(NARR.OWNED_BY.eq(Consts.NID_ANNE));
      return request.fetch();
    });

    if(dbRelonsRecord == null || dbRelonsRecord.size() == 0) {
      return null;
    }

    ArrayList<Long> nids2 = new ArrayList<Long>();
    for(NarrRecord nr: dbRelonsRecord){
      if(nr.getToA() != null && nids2.indexOf(nr.getToA()) == -1) {
        nids2.add(nr.getToA());
      }
    }

    if(nids2.size() > 0) {
      return getAllOutsFroms(nids2);
    } else {
      return null;
    }
  }

  /**
   * Reverse hop: finds neuron-targeted rows that point at to_a through reln, then collects their
   * distinct senders from FROM_NID rather than TO_A.
   */
  public static Collection<NarrRecord> getAllFromNeuronRelons(Long reln, Long to_a){
    Collection<NarrRecord> dbRelonsRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.TO_TYPE.eq((byte) 1))
          .and(NARR.RELN.eq(reln))
          .and(NARR.TO_A.eq(to_a))
          .and(NARR.OWNED_BY.eq(Consts.NID_ANNE));
      return request.fetch();
    });

    if(dbRelonsRecord == null || dbRelonsRecord.size() == 0) {
      return null;
    }

    ArrayList<Long> nids = new ArrayList<Long>();
    for(NarrRecord nr: dbRelonsRecord){
      if(nr.getFromNid() != null && nids.indexOf(nr.getFromNid()) == -1) {
        nids.add(nr.getFromNid());
      }
    }

    if(nids.size() > 0) {
      return getAllOutsFroms(nids);
    } else {
      return null;
    }
  }

  /**
   * Returns all outgoing NARR rows of from_nid whose RELN is in relns, unordered.
   */
  public static Collection<NarrRecord> getRelonsFromWiths(Long from_nid, List<Long> relns) {
    Collection<NarrRecord> dbRecords = null;
    dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(from_nid))
          .and(NARR.RELN.in(relns));
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Applies the same filter to the RELONS table and returns RelonsRecord rows instead of
   * NarrRecord.
   */
  public static Collection<RelonsRecord> getRelonsFromWiths2(Long from_nid, List<Long> relns) {
    Collection<RelonsRecord> dbRecords = null;
    dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<RelonsRecord> request = ctx.selectFrom(RELONS)
          .where(RELONS.FROM_NID.eq(from_nid))
          .and(RELONS.RELN.in(relns));
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Single-row lookup for one sender, any of several relns and one TO_A target; returns null when
   * nothing matches.
   */
  public static NarrRecord getRelonFromsWithTo(Long from_nid, List<Long> relns, Long to){
    NarrRecord dbRecord = null;
    dbRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(from_nid))
          .and(NARR.RELN.in(relns))
          .and(NARR.TO_A.eq(to));
      return request.fetchAny();
    });

    return dbRecord;
  }

  /**
   * Returns one row for the sender and RELN with no target condition; any match may be chosen.
   */
  public static NarrRecord getRelonFromWith(Long from_nid, Long reln){
    NarrRecord dbRecord = null;
    dbRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(from_nid))
          .and(NARR.RELN.eq(reln));
      return request.fetchAny();
    });

    return dbRecord;
  }

  /**
   * Like getRelonFromWith, but only rows whose SYS_REF_TXID is unset can match.
   */
  public static NarrRecord getRelonFromWithTo_NOSYREFTXID(Long from_nid, Long reln){
    NarrRecord dbRecord = null;
    dbRecord = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.eq(from_nid))
          .and(NARR.RELN.eq(reln))
          .and(NARR.SYS_REF_TXID.isNull());
      return request.fetchAny();
    });

    return dbRecord;
  }

  /**
   * Inverse lookup: returns every row that carries the given SYS_REF_TXID, whatever its sender.
   */
  public static Collection<NarrRecord> getRelonsWithSYSREFTXID(Long sys_ref_txid) {
    return Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.SYS_REF_TXID.eq(sys_ref_txid));
      return request.fetch();
    });
  }

  /**
   * Returns rows from any of nids whose TYPE is in schemas, on the caller's context.
   */
  public static Collection<NarrRecord> getRelonsByFromsSchemas(DSLContext ctx, List<Long> nids, Byte[] schemas) {
    SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
      .where(NARR.FROM_NID.in(nids))
      .and(NARR.TYPE.in(schemas));
    return request.fetch();
  }

  /**
   * height is used only when positive, and then as an exclusive lower bound; for example, height 0
   * returns every row from nids, while height 100 starts at 101.
   */
  public static Collection<NarrRecord> getRelonsByFroms(List<Long> nids, int height) {
    Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.in(nids));
      // gt is strict, unlike the greaterOrEqual used by the getAllOuts queries.
      if(height > 0) {
        request.and(NARR.HEIGHT.gt(height));
      }
      return request.fetch();
    });

    return dbRecords;
  }

  /**
   * Own-context twin of the DSLContext overload above, with the same FROM_NID and TYPE filter.
   */
  public static Collection<NarrRecord> getRelonsByFromsSchemas(List<Long> nids, Byte[] schemas) {
    Collection<NarrRecord> dbRecords = null;
    dbRecords = Db.useDSLContext(ctx -> {
      SelectConditionStep<NarrRecord> request = ctx.selectFrom(NARR)
          .where(NARR.FROM_NID.in(nids))
          .and(NARR.TYPE.in(schemas));
      return request.fetch();
    });

    return dbRecords;
  }



    /**
     * Returns rows whose FROM_NID is in nids and whose TYPE is in schemas, ordered by TYPE
     * descending. For example, schemas {1, 3} returns the type 3 rows before the type 1 rows. It
     * is the only variant here that orders its result, and it takes no height.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas_sdo(List<Long> nids, Byte[] schemas) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas));
            return request.orderBy(Narr.NARR.TYPE.desc()).fetch();
        });
        return dbRecords;
    }

    /**
     * Same FROM_NID and TYPE filter as above, unordered. When height is positive, HEIGHT > height
     * is added to the request, so height 100 keeps rows from height 101 upward; 0 or a negative
     * height returns every height.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Identical in filter and height handling to getRelonsByFromsSchemas(List, Byte[], int);
     * either can be called and the rows returned are the same.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas_SOLO(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Inverse type filter: keeps rows from nids whose TYPE is not in schemas, with the same
     * optional strict height cutoff.
     */
    public static Collection<NarrRecord> getRelonsByFromsNotSchemas_SOLO(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.notIn(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Fetches the type 1 rows from the given nids whose RELN equals Consts.NID_NAME, that is, all
     * rows of that one relation across many sources in a single query.
     */
    public static Collection<NarrRecord> getBeNameRelons(ArrayList<Long> nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.eq((byte) 1))
                    .and(Narr.NARR.RELN.eq(Consts.NID_NAME));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Collects the distinct RELN values of all type 2 rows leaving nid, kept in the order they are
     * first seen. List.contains makes deduplication quadratic in the row count, which matters only
     * for very large sources.
     */
    public static ArrayList<Long> getAllParamRelns(Long nid) {
        Collection<NarrRecord> allouts = getRelonsOfType(nid, (byte) 2);
        ArrayList<Long> param_nids = new ArrayList<Long>();

        for (NarrRecord r : allouts) {
            Long reln_nid = r.getReln();
            if (param_nids.contains(reln_nid)) continue;
            param_nids.add(reln_nid);
        }
        return param_nids;
    }

    /**
     * Returns true exactly when at least one type 2 row from nid has this RELN. fetchAny yields
     * null when nothing matches, which is mapped to false here.
     */
    public static Boolean hasParam(Long nid, Long reln_nid) {
        NarrRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 2)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
        if (dbRecord == null) return false;
        return true;
    }

    /**
     * Returns one row from nid with this RELN, whatever its TYPE, or null when none exists. When
     * several match, which row fetchAny returns is not fixed by any ordering.
     */
    public static NarrRecord getAnyRel(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Same lookup as hasParam but returns the row itself, or null, so a caller can read its target
     * rather than only test for presence.
     */
    public static NarrRecord getParam(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 2)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Type 3 counterpart of getParam: one matching row or null.
     */
    public static NarrRecord getHas(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 3)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Type 1 counterpart of getParam: one matching row or null.
     */
    public static NarrRecord getBe(Long nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                            .and(Narr.NARR.TYPE.eq((byte) 1)))
                    .and(Narr.NARR.RELN.eq(reln_nid));
            return request.fetchAny();
        });
    }

    /**
     * Returns every row leaving a single nid with the exact TYPE given, with no height filter;
     * getAllParamRelns builds on this with type 2.
     */
    public static Collection<NarrRecord> getRelonsOfType(Long nid, byte type) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid))
                    .and(Narr.NARR.TYPE.eq(type));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Fetches type 0 rows from any of nids whose RELN is in admin_reln_nids, running on the
     * caller's context.
     */
    public static Collection<NarrRecord> getAdminRelonFroms(DSLContext ctx, List<Long> nids, List<Long> admin_reln_nids) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.eq((byte) 0))
                .and(Narr.NARR.RELN.in(admin_reln_nids));
        return request.fetch();
    }

    /**
     * Same type 0 and RELN filter as the overload above, but it obtains its own context through
     * Db.useDSLContext.
     */
    public static Collection<NarrRecord> getAdminRelonFroms(List<Long> nids, List<Long> admin_reln_nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.eq((byte) 0))
                    .and(Narr.NARR.RELN.in(admin_reln_nids));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Selects rows from nids that either have a TYPE in schemas or a RELN in relns. The OR is
     * grouped before it joins the FROM_NID test, so a row with a listed RELN but an unlisted TYPE
     * is still returned, while rows from other sources never are.
     */
    public static Collection<NarrRecord> participantChase(DSLContext ctx, List<Long> nids, Byte[] schemas, List<Long> relns, Integer height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.in(schemas).or(Narr.NARR.RELN.in(relns)));
        return request.fetch();
    }
    /**
     * Same grouped condition as the DSLContext overload, executed inside its own Db.useDSLContext
     * call.
     */
    public static Collection<NarrRecord> participantChase(List<Long> nids, Byte[] schemas, List<Long> relns, Integer height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas).or(Narr.NARR.RELN.in(relns)));
            return request.fetch();
        });
        return dbRecords;
    }
    /**
     * DSLContext overload of getRelonsByFromsSchemas with the same optional height cutoff, for
     * callers already inside a Db.useDSLContext lambda.
     */
    public static Collection<NarrRecord> getRelonsByFromsSchemas(DSLContext ctx, List<Long> nids, Byte[] schemas, int height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.in(schemas));
        if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
        return request.fetch();
    }

    /**
     * DSLContext overload of the NOT IN type filter, with the same optional height cutoff.
     */
    public static Collection<NarrRecord> getRelonsByFromsNotSchemas(DSLContext ctx, List<Long> nids, Byte[] schemas, int height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.in(nids))
                .and(Narr.NARR.TYPE.notIn(schemas));
        if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
        return request.fetch();
    }

    /**
     * Own-context version of getRelonsByFromsNotSchemas; gives the same rows as
     * getRelonsByFromsNotSchemas_SOLO.
     */
    public static Collection<NarrRecord> getRelonsByFromsNotSchemas(List<Long> nids, Byte[] schemas, int height) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.notIn(schemas));
            if (height > 0) request.and(Narr.NARR.HEIGHT.gt(height));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Combines two queries on the caller's context: outgoing rows whose FROM_NID is in nids, and
     * incoming rows whose TO_A equals in_nid, both limited to the given types. The height cutoff
     * is applied to both halves or to neither.
     */
    public static Collection<NarrRecord> getRelonsOutByFromsSchemasAndIns(
            DSLContext ctx, List<Long> nids, Long in_nid, Byte[] schemas, int height) {
        // Start time for the duration passed to endTime below.
        final long startTime3 = System.nanoTime();
        Collection<NarrRecord> dbRecords = null;
        Collection<NarrRecord> dbRecords2 = null;
        // With a positive height both queries add HEIGHT > height; otherwise both return every
        // height.
        if (height > 0) {
            dbRecords = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids).and(Narr.NARR.TYPE.in(schemas))
                            .and(Narr.NARR.HEIGHT.gt(height)))
                    .fetch();
            dbRecords2 = ctx.selectFrom(Narr.NARR).
                    where(Narr.NARR.TO_A.eq(in_nid).and(Narr.NARR.TYPE.in(schemas)).and(Narr.NARR.HEIGHT.gt(height)))
                    .fetch();
        } else {
            dbRecords = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(nids))
                    .and(Narr.NARR.TYPE.in(schemas))
                    .fetch();
            dbRecords2 = ctx.selectFrom(Narr.NARR).
                    where(Narr.NARR.TO_A.in(new Long[]{in_nid}).and(Narr.NARR.TYPE.in(schemas)))
                    .fetch();
        }
        // The incoming rows are appended to the outgoing result, so a row that both starts in nids
        // and points to in_nid appears twice. Outgoing rows come first.
        dbRecords.addAll(dbRecords2);
        // Passes the start time, the combined row count and the method name to endTime.
        endTime(startTime3,dbRecords.size(),"getRelonsOutByFromsSchemasAndIns");
        return dbRecords;
    }

    /**
     * One paged query over rows touching any of nids at either end, FROM_NID or TO_A, limited to
     * the given types and, when height is positive, to HEIGHT > height. The OR is grouped inside
     * the AND chain, so the type and height filters hold for both directions.
     */
    public static Collection<NarrRecord> getRelonsInOutFromsWithSchema(
            List<Long> nids, Byte[] schemas, int height, int limit, int offset
    ) {
        Collection<NarrRecord> dbRecords = null;
        if (height > 0) {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.TYPE.in(schemas)
                                .and(Narr.NARR.HEIGHT.gt(height))
                                .and(Narr.NARR.FROM_NID.in(nids).or(Narr.NARR.TO_A.in(nids)))
                        );
                // limit and offset page the combined in/out result. No ORDER BY is given, so the
                // database decides which rows fall on each page.
                return request.limit(limit).offset(offset).fetch();
            });
        } else {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.TYPE.in(schemas)
                                .and(Narr.NARR.FROM_NID.in(nids).or(Narr.NARR.TO_A.in(nids)))
                        );
                return request.limit(limit).offset(offset).fetch();
            });
        }
        return dbRecords;
    }

    /**
     * Single-node version of getRelonsInOutFromsWithSchema: rows with FROM_NID or TO_A equal to
     * nid, paged by limit and offset.
     */
    public static Collection<NarrRecord> getRelonsOutByFromSchemasAndIns(Long nid, Byte[] schemas, int height, int limit, int offset) {
        Collection<NarrRecord> dbRecords = null;
        if (height > 0) {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.HEIGHT.gt(height)
                                .and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)))
                        );
                // Only the positive-height branch treats an empty schemas array as no type filter.
                // The other branch below always applies TYPE IN schemas, whether or not schemas is
                // empty.
                if (schemas.length > 0)
                    request = request.and(Narr.NARR.TYPE.in(schemas));
                return request.limit(limit).offset(offset).fetch();
            });
        } else {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.TYPE.in(schemas)
                                .and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)))
                        );
                return request.limit(limit).offset(offset).fetch();
            });
        }
        return dbRecords;
    }

    /**
     * Returns rows leaving nid plus rows pointing to nid, with no type filter.
     */
    public static Collection<NarrRecord> getCircuitRelonsQuery(Long nid, int height) {
        Collection<NarrRecord> dbRecords = null;
        if (height > 0) {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.HEIGHT.gt(height)
                                .and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)))
                        );
                return request.fetch();
            });
        } else {
            dbRecords = Db.useDSLContext(ctx -> {
                SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                        .where(Narr.NARR.FROM_NID.eq(nid)
                                .or(Narr.NARR.TO_A.eq(nid))
                        );
                return request.fetch();
            });
        }
        return dbRecords;
    }

    /**
     * Type 1 rows from nids whose TO_TYPE is 7; both codes are exact matches.
     */
    public static Collection<NarrRecord> getAllBeToTextRelons(List<Long> nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.FROM_NID.in(nids))
                    .and( Narr.NARR.TO_TYPE.eq((byte) 7) )
                    .and( Narr.NARR.TYPE.eq((byte) 1) );
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Every row from nids except those with TYPE 4, regardless of height.
     */
    public static Collection<NarrRecord> getRelonsNonAwareness(List<Long> nids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.FROM_NID.in(nids))
                    .and( Narr.NARR.TYPE.notEqual((byte) 4) );
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Rows from nids at or above height; unlike the strict gt filters elsewhere, height 100
     * includes rows at exactly 100. The page size comes from NetworkParametersAnneBase rather than
     * from the caller.
     */
    public static Collection<NarrRecord> getAllRelonsFroms(List<Long> nids, int height, int offset) {
        Integer LimitForRelonOffset = NetworkParametersAnneBase.getInstance().getLimitForRelonOffset();
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.FROM_NID.in(nids))
                    .and( Narr.NARR.HEIGHT.greaterOrEqual(height));
            // The query returns at most LimitForRelonOffset matching rows starting at offset, and
            // those rows are unordered.
            return request.limit(LimitForRelonOffset).offset(offset).fetch();
        });
    }

    /**
     * Builds a new, unattached NarrRecord by copying the fields from a RelonsRecord one by one.
     * TO_S is set explicitly to null, so a converted row never carries a string target even when
     * the NARR column supports one.
     */
    public static NarrRecord RelonToNarr(RelonsRecord rr) {
        NarrRecord nr = new NarrRecord();
        nr.setTransactionId(rr.getTransactionId());
        nr.setFromNid(rr.getFromNid());
        nr.setType(rr.getType());
        nr.setReln(rr.getReln());
        nr.setToType(rr.getToType());
        nr.setToA(rr.getToA());
        nr.setToS(null);
        nr.setSysRefTxid(rr.getSysRefTxid());
        nr.setHeight(rr.getHeight());
        nr.setFlathexint(rr.getFlathexint());
        nr.setRelonSponsor(rr.getRelonSponsor());
        nr.setFirstseenTis(rr.getFirstseenTis());
        return nr;
    }

    /**
     * Gathers rows for the given transaction ids from two tables. NARR rows are fetched first,
     * then RELONS_AWARENESS rows, which AwarenessRelons.awarezToNarr converts into NarrRecords so
     * the caller gets one element type.
     */
    public static Collection<NarrRecord> getRelonsByTxids(List<Long> txids) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.TRANSACTION_ID.in(txids));
            return request.fetch();
        });
        Collection<RelonsAwarenessRecord> rars = Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsAwarenessRecord> request = ctx.selectFrom(RelonsAwareness.RELONS_AWARENESS)
                    .where(RelonsAwareness.RELONS_AWARENESS.TRANSACTION_ID.in(txids));
            return request.fetch();
        });
        // Awareness results are merged only when some were found. With no NARR rows, the converted
        // collection is returned as is; otherwise it is appended after the NARR rows. For example,
        // 2 NARR rows plus 3 awareness rows give 5 records.
        if(rars.size() > 0) {
            Collection<NarrRecord> AdbRecords = AwarenessRelons.awarezToNarr(rars);
            if (dbRecords.size() == 0) return AdbRecords;
            dbRecords.addAll(AdbRecords);
        }
        return dbRecords;
    }

    /**
     * All rows whose FROM_NID is in froms, with no type, height or paging limits;
     * getRelonsFromNids runs the same query.
     */
    public static Collection<NarrRecord> getAllOutsFroms(List<Long> froms) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                                                        .where(Narr.NARR.FROM_NID.in(froms));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Paged version of getAllOutsFroms. Without an ORDER BY, consecutive pages are not guaranteed
     * to be disjoint or complete.
     */
    public static Collection<NarrRecord> getAllOutsFroms_withlo(List<Long> froms, int limit, int offset) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(froms));
            return request.limit(limit).offset(offset).fetch();
        });
        return dbRecords;
    }

    /**
     * Same unfiltered FROM_NID IN query as getAllOutsFroms.
     */
    public static Collection<NarrRecord> getRelonsFromNids(List<Long> froms) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.in(froms));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * All rows from one source with one RELN, of any TYPE and height.
     */
    public static Collection<NarrRecord> getRelonsFromWith(Long from_nid, Long reln) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(from_nid).and(Narr.NARR.RELN.eq(reln)));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * DSLContext overload of getRelonsFromWith with the same two-column filter.
     */
    public static Collection<NarrRecord> getRelonsFromWith(DSLContext ctx, Long from_nid, Long reln) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.eq(from_nid).and(Narr.NARR.RELN.eq(reln)));
        return request.fetch();
    }

    /**
     * Narrows getRelonsFromWith further to rows whose TO_A equals to_a, so the result lists every
     * row between the pair under that relation.
     */
    public static Collection<NarrRecord> getRelonsFromWithTo(Long from_nid, Long reln, Long to_a) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(from_nid)
                            .and(Narr.NARR.RELN.eq(reln))
                            .and(Narr.NARR.TO_A.eq(to_a)));
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Rows of TYPE 7 whose TO_TYPE is 2 and whose TO_A equals the given transaction id.
     */
    public static Collection<NarrRecord> getRelonsToTxid_ForSig(Long to_txid) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.TO_TYPE.eq((byte) 2).and(Narr.NARR.TYPE.eq((byte) 7)))
                    .and( Narr.NARR.TO_A.eq(to_txid) );
            return request.fetch();
        });
        return dbRecords;
    }

    /**
     * Rows with TO_TYPE 11 and the given RELN whose TO_S matches to_s. The IN over a single string
     * matches the same rows as an equality test.
     */
    public static Collection<NarrRecord> getRelonsWithRelnToHash(Long reln, String to_s) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                    .where( Narr.NARR.TO_TYPE.eq((byte) 11)
                            .and( Narr.NARR.RELN.eq(reln) )
                            .and(Narr.NARR.TO_S.in(to_s)));
            return request.fetch();
        });
        return dbRecords;
    }


	/**
	 * Returns type 7 rows whose RELN is in HanaiHelper.hanai_relns, at or above height, with no
	 * SYS_REF_TXID, where nid appears as either FROM_NID or TO_A. The OR is grouped inside the
	 * final and(), so the height, type and relation filters apply to both sides. With height 100,
	 * a row at height 100 is included.
	 */
	public static Collection<NarrRecord> getHanai(Long nid,Integer height) {
		Collection<NarrRecord> dbRecords = null;   
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.RELN.in(HanaiHelper.hanai_relns))
					.and(Narr.NARR.TYPE.eq((byte) 7))
					.and(Narr.NARR.HEIGHT.greaterOrEqual(height))
					.and(Narr.NARR.SYS_REF_TXID.isNull())
					.and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Matches the transaction id against TO_A, not FROM_NID, and applies no height or SYS_REF_TXID
	 * filter, so responses at any height are returned.
	 */
	public static Collection<NarrRecord> getPendingHanaiResponse(Long txid) {
		Collection<NarrRecord> dbRecords = null;   
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.RELN.in(HanaiHelper.hanai_response_relns))
					.and(Narr.NARR.TYPE.eq((byte) 7))
					.and(Narr.NARR.TO_A.eq(txid));
			return request.fetch();
		});
		return dbRecords;
	}
	
	/**
	 * When several rows qualify, fetchAny picks one arbitrary match. When none does, the empty
	 * string is returned instead of null, so callers test the returned text rather than null.
	 */
	public static String getAnnodeURI(Long nid) {
		NarrRecord dbRecord = null;   
		dbRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid)
							.and(Narr.NARR.RELN.eq(Consts.NID_ANNODE_URI))
							.and(Narr.NARR.TO_TYPE.eq((byte) 7))
							);
			return request.fetchAny();
		});
		if(dbRecord != null) return dbRecord.getToS();
		return "";
	}

	/**
	 * Looks up one row owned by Consts.NID_ANNE with the given relation, TO_TYPE 11, and TO_S
	 * equal to to_s (the in() holds only that one value). Returns null when nothing matches, and
	 * an arbitrary row when several do.
	 */
	public static NarrRecord getRelonWithRelnToHash(Long reln,String to_s) {
		NarrRecord dbRecord = null;
		dbRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.TO_TYPE.eq((byte) 11)
							.and(Narr.NARR.RELN.eq(reln))
							.and(Narr.NARR.TO_S.in(to_s))
							.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
							);
			return request.fetchAny();
		});
		return dbRecord;
	}
	
	/**
	 * Unlike the lookup above, applies no TO_TYPE filter, accepts any owner listed in wvs, and
	 * returns every match rather than one.
	 */
	public static Collection<NarrRecord> getRelonWithRelnTo(Long reln,String to_s, List<Long> wvs) {
		return  Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.RELN.eq(reln)
							.and(Narr.NARR.TO_S.eq(to_s))
							.and(Narr.NARR.OWNED_BY.in(wvs))
							);
			return request.fetch();
		});
	}
	

	/**
	 * Returns all rows from nid whose TYPE equals any value in the types array.
	 */
	public static Collection<NarrRecord> getRelonsByFromType(Long nid, Byte[] types) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.TYPE.in(types)
							);
			return request.fetch();
		});
		return dbRecords;
	}


	/**
	 * Collects rows strictly above height in which nid occurs in any of FROM_NID, RELN or TO_A.
	 * The three alternatives are grouped inside one and(), so the height bound applies to each.
	 * With height 100, a row at height 100 is excluded, unlike getHanai's inclusive bound.
	 */
	public static Collection<NarrRecord> getTotalImpact(Long nid, int height) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.HEIGHT.greaterThan(height))
					.and(Narr.NARR.FROM_NID.eq(nid)
							.or(Narr.NARR.RELN.eq(nid))
							.or(Narr.NARR.TO_A.eq(nid))
							);
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Takes a single TYPE value (schema) together with a list of relations, where
	 * getRelonsByFromType takes an array of types and no relation filter.
	 */
	public static Collection<NarrRecord> getRelonsByFromRelnsSchema(Long nid,List<Long> relns, Byte schema) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.RELN.in(relns))
					.and(Narr.NARR.TYPE.eq(schema)
							);
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * The type OR is nested in the and() argument, giving FROM_NID = nid AND (TYPE = 1 OR TYPE =
	 * 0). Chaining or() after and() instead would let type 0 rows from any nid through.
	 */
	public static Collection<NarrRecord> getSysAndBeRelonsFromNid(Long nid) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(nid))
					.and(Narr.NARR.TYPE.eq((byte) 1)
							.or(Narr.NARR.TYPE.eq((byte) 0)));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Same filter as getSysAndBeRelonsFromNid, applied to a batch of from nids in one query.
	 */
	public static Collection<NarrRecord> getSysAndBeRelonsFromNids(Long[] nids) {
		Collection<NarrRecord> dbRecords = null;    
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids))
					.and(Narr.NARR.TYPE.eq((byte) 1)
							.or(Narr.NARR.TYPE.eq((byte) 0)));
			return request.fetch();
		});
		return dbRecords;
	}

	/**
	 * Returns one arbitrary matching row. Returns null when no ANBLS text is to_s (ignoring case) or
	 * when no NARR row fits. A null owned_by skips the owner filter.
	 */
	public static NarrRecord getNarrByTextAndBe(Long class_nid, String to_s, Long owned_by) {
		// find the nids whose anble text matches, then the narrs from those nids
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		// Returns before the second query when the text matched nothing, so an empty nid set never
		// reaches the IN clause.
		if (nids == null || nids.size() == 0) return null;
		NarrRecord found = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetchAny();
		});
		return found;
	}

	/**
	 * Substring variant that returns every match, restricting the owner to the owned_by list when
	 * one is given. The Long-owner overload further down uses equalIgnoreCase instead.
	 */
	public static Collection<NarrRecord> getNarrsByTextAndBe(Long class_nid, String to_s, ArrayList<Long> owned_by) {
	// Timing starts before the text lookup so that endTime covers both queries. It is called on
	// the empty path with a count of 0, and otherwise with the number of rows found.
	long startTime3 = System.nanoTime();
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getNarrsByTextAndBe");
			return null;
		}
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		endTime(startTime3, records.size(), "getNarrsByTextAndBe");
		return records;
	}

	/**
	 * Whole-string, case-insensitive match on ANBLSTR. For the text "Paris", an entry "paris"
	 * matches but "Paris, Texas" does not, whereas the contains form would match both.
	 */
	public static Collection<NarrRecord> getNarrsByExactTextAndBe(Long class_nid, String to_s, ArrayList<Long> owned_by) {
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) return null;
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		return records;
	}


	/**
	 * Adds TYPE 1 and TO_A = alt_be_nid to the exact-text lookup, so only rows pointing at
	 * alt_be_nid are kept.
	 */
	public static Collection<NarrRecord> getNarrsByExactTextAndBeAndAltBe(Long class_nid, String to_s, ArrayList<Long> owned_by, Long alt_be_nid) {
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) return null;
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid))
							.and(Narr.NARR.TYPE.eq((byte) 1))
							.and(Narr.NARR.TO_A.eq(alt_be_nid))
							);
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		return records;
	}

	/**
	 * Substring counterpart of getNarrsByExactTextAndBeAndAltBe; the filters on the NARR side are
	 * identical.
	 */
	public static Collection<NarrRecord> getNarrsByTextAndBeAndAltBe(Long class_nid, String to_s, ArrayList<Long> owned_by, Long alt_be_nid) {
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) return null;
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid))
							.and(Narr.NARR.TYPE.eq((byte) 1))
							.and(Narr.NARR.TO_A.eq(alt_be_nid))
							);
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.in(owned_by));
			}
			return request.fetch();
		});
		return records;
	}

	/**
	 * Although it shares its name with the substring overload above, this one matches ANBLSTR
	 * exactly with equalIgnoreCase. It compares owned_by with eq because it takes a single owner.
	 */
	public static Collection<NarrRecord> getNarrsByTextAndBe(Long class_nid, String text, Long owned_by) {
		long startTime3 = System.nanoTime();
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(text))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getNarrsByTextAndBe");
			return null;
		}
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetch();
		});
		endTime(startTime3, records.size(), "getNarrsByTextAndBe");
		return records;
	}

	/**
	 * Limits the text search to ANBLS entries whose NID is already in from_nids. It then returns
	 * every NARR row from the surviving nids, with no BE or type filter.
	 */
	public static Collection<NarrRecord> matchTextFroms(ArrayList<Long> from_nids, String text, Long owned_by) {
		long startTime3 = System.nanoTime();
		String text2 = text.replaceAll(",", ""); // commas are stripped before searching
		// For example, the text "Smith, John" is searched as "Smith John".
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2)
							.and(Anbls.ANBLS.NID.in(from_nids))
							)
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "matchTextFroms");
			return null;
		}
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetch();
		});
		endTime(startTime3, records.size(), "matchTextFroms");
		return records;
	}

	/**
	 * A single query with no text phase: rows with the given BE, relation and TO_A, optionally
	 * narrowed to one owner.
	 */
	public static Collection<NarrRecord> getNarrsByRelnToAndBe(Long be_class_nid, Long reln_nid, Long to_nid, Long owned_by) {
		Collection<NarrRecord> dbRelonsRecord = null;
		dbRelonsRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.BE.eq(be_class_nid))
					.and(Narr.NARR.RELN.eq(reln_nid))
					.and(Narr.NARR.TO_A.eq(to_nid));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetch();
		});
		return dbRelonsRecord;
	}



	/**
	 * The owner is fixed to Consts.NID_ANNE rather than passed in. Otherwise it mirrors the
	 * substring search with a single owner, including the endTime calls on both paths.
	 */
	public static Collection<NarrRecord> getAnndleAndItsRelons(Long class_nid, String to_s) {
		long startTime3 = System.nanoTime();
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(to_s))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		}); 
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getAnndleAndItsRelons");
			return null;
		}
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids)
							.and(Narr.NARR.BE.eq(class_nid)));
			request.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE));
			return request.fetch();
		});
		endTime(startTime3, records.size(), "getAnndleAndItsRelons");
		return records;
	}

	/**
	 * Matches the NARR TEXT column directly against the list of strings, without going through
	 * ANBLS, and keeps only TYPE 1 rows of class_nid.
	 */
	public static Collection<NarrRecord> getGlobalNumbers(Long class_nid, List<String> num_strings, Long owned_by) {
		Collection<NarrRecord> dbRelonRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.TEXT.in(num_strings)
							.and(Narr.NARR.BE.eq(class_nid))
							.and(Narr.NARR.TYPE.eq((byte) 1)));
			if(owned_by != null){
				request.and(Narr.NARR.OWNED_BY.eq(owned_by));
			}
			return request.fetch();
		});
		return dbRelonRecord;
	}
	
	/**
	 * Inclusive height bound: with height 100, rows at height 100 are returned, and TYPE must be
	 * one of schemas.
	 */
	public static Collection<NarrRecord> getRelonsByFromType(Long from_nid, int height, Byte[] schemas) {
		return  Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.eq(from_nid)
							.and(Narr.NARR.HEIGHT.greaterOrEqual(height))
							.and(Narr.NARR.TYPE.in(schemas)
									));
			return request.fetch();
		});
	}

    /**
     * Finds exact TO_S matches owned by Consts.NID_ANNE. An empty result is turned into null, so
     * callers must check for null rather than for an empty collection.
     */
    public static Collection<NarrRecord> getLocationsFromStrings(List<String> locations) {
		Collection<NarrRecord> dbRecords = null;  
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.TO_S.in(locations))
					.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE));
			return request.fetch();
		});
		if(dbRecords == null || dbRecords.size() == 0) return null;
        return dbRecords;
    }

	/**
	 * Resolves foundedOn first to the FROM_NID of a date row (BE Consts.NID_DATE_GREGORIAN, owner
	 * Consts.NID_ANNE). If no such date row exists, it returns null without searching for the
	 * company.
	 */
	public static Collection<NarrRecord> getCompanyWithFoundedOn(String foundedOn, String corpName) {
		NarrRecord rr = DBHelper.getNarrByTextAndBe(Consts.NID_DATE_GREGORIAN, foundedOn, Consts.NID_ANNE);
		if(rr == null) return null;
		Long foundedOnNid = rr.getFromNid();
		// The date's nid is passed as the target of Consts.NID_FOUNDED_ON, together with the
		// company class, the name and the owner.
		Collection<NarrRecord> recs = getNarrsByTextParentOwnerAndRelon(Consts.NID_COMPANY, corpName, Consts.NID_ANNE, Consts.NID_FOUNDED_ON, foundedOnNid);
		return recs;
	}

	/**
	 * Passes registration_polity_nid as the target of Consts.NID_CORP_REGISTRATION_POLITY to the
	 * same helper that getCompanyWithFoundedOn uses.
	 */
	public static Collection<NarrRecord> getCompany(String corpName, Long registration_polity_nid) {
		return getNarrsByTextParentOwnerAndRelon(Consts.NID_COMPANY, corpName, Consts.NID_ANNE, Consts.NID_CORP_REGISTRATION_POLITY, registration_polity_nid);
	}

	/**
	 * Runs a substring search on the comma-stripped name and keeps TYPE 1 rows with BE
	 * Consts.NID_PERSON owned by Consts.NID_ANNE. Returns null when no ANBLS text matches.
	 */
	public static Collection<NarrRecord> getPerson(String name) {
		long startTime3 = System.nanoTime();
		String text2 = name.replaceAll(",", ""); // commas are stripped before searching
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getPerson");
			return null;
		}
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			request.and(Narr.NARR.BE.in(Consts.NID_PERSON));
			request.and(Narr.NARR.OWNED_BY.in(Consts.NID_ANNE));
			request.and(Narr.NARR.TYPE.eq((byte) 1));
			return request.fetch();
		});
		return records;
	}

	/**
	 * Works like getPerson, except that BE may be any value in Consts.identities and there is no
	 * owner filter.
	 */
	public static Collection<NarrRecord> getUsers(String name) {
		long startTime3 = System.nanoTime();
		String text2 = name.replaceAll(",", ""); // commas are stripped before searching
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getUser");
			return null;
		}
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			request.and(Narr.NARR.BE.in(Consts.identities));
			request.and(Narr.NARR.TYPE.eq((byte) 1));
			return request.fetch();
		});
		return records;
	}

	/**
	 * Same two phases as getPerson, but restricted to BE Consts.NID_LOCATION and owner
	 * Consts.NID_ANNE.
	 */
	public static Collection<NarrRecord> getLocationRecon(String name) {
		long startTime3 = System.nanoTime();
		String text2 = name.replaceAll(",", ""); // commas are stripped before searching
		Collection<Long> nids = Db.useDSLContext(ctx -> {
			return ctx
					.select(Anbls.ANBLS.NID)
					.from(Anbls.ANBLS)
					.where(Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2))
					.fetch().map(record -> record.get(Anbls.ANBLS.NID, Long.class));
		});
		if (nids == null || nids.size() == 0) {
			endTime(startTime3, 0, "getLocations");
			return null;
		}
		Collection<NarrRecord> records = Db.useDSLContext(ctx -> {
			SelectConditionStep<NarrRecord> request = ctx
					.selectFrom(Narr.NARR)
					.where(Narr.NARR.FROM_NID.in(nids));
			request.and(Narr.NARR.BE.in(Consts.NID_LOCATION));
			request.and(Narr.NARR.OWNED_BY.in(Consts.NID_ANNE));
			request.and(Narr.NARR.TYPE.eq((byte) 1));
			return request.fetch();
		});
		return records;
	}

	/**
	 * The birthday must first resolve to a date row. The name is tried before the alias, and the
	 * alias is used only when the name search returned null, not when it returned rows.
	 */
	public static Collection<NarrRecord> getPersonWithBday(String bday, String name, String alias) {
		NarrRecord rr = DBHelper.getNarrByTextAndBe(Consts.NID_DATE_GREGORIAN, bday, Consts.NID_ANNE);
		if(rr == null) return null;
		Long bday_nid = rr.getFromNid();
		Collection<NarrRecord> recs = getNarrsByTextParentOwnerExists(Consts.NID_PERSON, name, Consts.NID_ANNE);
		if(recs == null) {
			if(alias == null || alias.isEmpty()) return null;
			recs = getNarrsByTextParentOwnerExists(Consts.NID_PERSON, alias, Consts.NID_ANNE);
		}
		if(recs == null) return null;
		// Collects distinct FROM_NIDs in first-seen order. Rows from nids 5, 5 and 9 give [5, 9],
		// so each person is checked once.
		List<Long> froms = new ArrayList<Long>();
		for(NarrRecord r : recs) {
			Long from = r.getFromNid();
			if(froms.indexOf(from) != -1) continue;
			froms.add(from);
		}
		// Keeps only those persons linked to bday_nid through Consts.NID_BIRTHDAY, then appends
		// the date row rr to the same collection before returning it.
		Collection<NarrRecord> finalz = getFromsWithMatchingReln(froms, Consts.NID_BIRTHDAY, bday_nid);
		if(finalz == null) return null;
		finalz.add(rr);
		return finalz;
    }

    
    // BULK QUERIES /////////////
    public static Collection<NarrRecord> getFromsWithMatchingReln(List<Long> froms, Long reln_nid, Long reln_to_a_nid) {
        // Selects NARR rows whose FROM_NID is in froms and whose RELN and TO_A both equal the
        // given pair. An empty result is turned into null rather than an empty collection, so
        // callers must check for null. For froms [5, 6] with reln 3 and to_a 9, only rows 5→3→9 or
        // 6→3→9 come back, or null if neither exists.
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(reln_to_a_nid))
               .and(Narr.NARR.RELN.eq(reln_nid))
               .and(Narr.NARR.FROM_NID.in(froms));
            return request.fetch();
        });
        // This check covers both a null returned by Db.useDSLContext and an empty fetch.
        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }
        return null;
    }

    /**
     * Looks up rows with the given BE and OWNED_BY whose TEXT matches name without regard to case,
     * so "Foo" and "foo" count as the same. It returns null rather than an empty collection when
     * nothing matches.
     */
    public static Collection<NarrRecord> getNarrsByTextParentOwnerExists(Long be, String name, Long owner) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TEXT.equalIgnoreCase(name))
               .and(Narr.NARR.BE.eq(be))
               .and(Narr.NARR.OWNED_BY.eq(owner));
            return request.fetch();
        });
        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }
        return null;
    }

    /**
     * Unlike the method above, TEXT is compared with exact case here. The relation filter is
     * all-or-nothing: RELN and TO_A are added only when both reln_nid and reln_to_a are non-null.
     * Passing only one of them falls back to a plain text, parent and owner match.
     */
    public static Collection<NarrRecord> getNarrsByTextParentOwnerAndRelon(Long be, String name, Long owner, Long reln_nid, Long reln_to_a) {
        Collection<NarrRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TEXT.eq(name))
               .and(Narr.NARR.BE.eq(be))
               .and(Narr.NARR.OWNED_BY.eq(owner));
            // These conditions are chained onto the same request that is fetched below.
            if (reln_nid != null && reln_to_a != null) {
                request.and(Narr.NARR.RELN.eq(reln_nid))
                   .and(Narr.NARR.TO_A.eq(reln_to_a));
            }
            return request.fetch();
        });
        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }
        return null;
    }

    /**
     * Returns NARR rows that start from any of the given nids, sit at or above height, and have a
     * TYPE in types. Unlike the lookups above, an empty result is returned as is, not as null.
     */
    public static Collection<NarrRecord> getBasicsFromLegitSl1cs(ArrayList<Long> froms, int height, Byte[] types){

        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.FROM_NID.in(froms))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
               .and(Narr.NARR.TYPE.in(types));
            return request.fetch();
        });
    }

    /**
     * Finds incoming rows that point at to_nid through relation reln, with TYPE in types, at or
     * above height. The owner filter wv and the parent filter be apply only when non-null, so null
     * means any owner or any parent.
     */
    public static Collection<NarrRecord> chaseInsWithRelnGWV(Long to_nid, Long reln, List<Long> wv, Byte[] types, Byte[] chase_types, Long be, int height){
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(to_nid))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            if (wv != null) {
                request.and(Narr.NARR.OWNED_BY.in(wv));
            }
            if (be != null) {
                request.and(Narr.NARR.BE.eq(be));
            }
            request.and(Narr.NARR.RELN.eq(reln))
               .and(Narr.NARR.TYPE.in(types));
               
            return request.fetch();
        });
    }

    /**
     * Collects type 4 rows pointing at to_nid whose relation is any of relns, at or above height.
     * queryForIns below excludes exactly this type, so between them the two split incoming rows by
     * type.
     */
    public static Collection<NarrRecord> chaseSpecificAwarenesses(Long to_nid, List<Long> relns, int height) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(to_nid))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height))
               .and(Narr.NARR.RELN.in(relns))
               .and(Narr.NARR.TYPE.eq((byte) 4));
            return request.fetch();
        });
    }

    /**
     * Returns at most 1000 rows of the given type that use relation reln toward the numeric target
     * toA, at or above height.
     */
    public static Collection<NarrRecord> queryForInsWithRelnToA(byte type, Long reln, Long toA, int height, int offset) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.RELN.eq(reln))
               .and(Narr.NARR.TO_A.eq(toA))
               .and(Narr.NARR.TYPE.eq(type))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.limit(1000).offset(offset).fetch();
        });
    }

    /**
     * Pages through all incoming rows to toA at or above height, except type 4. For example, limit
     * 50 with offset 100 returns the third page of 50.
     */
    public static Collection<NarrRecord> queryForIns(Long toA, int height, int limit, int offset) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(toA))
               .and(Narr.NARR.TYPE.notEqual((byte) 4))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.limit(limit).offset(offset).fetch();
        });
    }

    /**
     * Does the same lookup as queryForInsWithRelnToA but matches on the string target TO_S, again
     * capped at 1000 rows.
     */
    public static Collection<NarrRecord> queryForInsWithRelnToS(byte type, Long reln, String toS, int height, int offset){
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.RELN.eq(reln))
               .and(Narr.NARR.TO_S.eq(toS))
               .and(Narr.NARR.TYPE.eq(type))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.limit(1000).offset(offset).fetch();
        });
    }

    /**
     * Finds type 1 rows whose numeric target (TO_TYPE 1) is one of ids, paged by limit and offset;
     * no height bound applies here.
     */
    public static Collection<NarrRecord> getInstChildrenOf(ArrayList<Long> ids, int limit, int offset) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_TYPE.eq((byte) 1))
               .and(Narr.NARR.TO_A.in(ids))
               .and(Narr.NARR.TYPE.eq((byte) 1));
            return request.limit(limit).offset(offset).fetch();
        });
    }

    /**
     * The condition groups as height AND (RELN in relns OR (TO_TYPE 1 AND RELN equals
     * Consts.NID_IS AND TO_A in relns)). For relns [10, 20] at height 500, it returns rows at
     * height 500 or above that either use 10 or 20 as their relation, or are NID_IS rows whose
     * target is 10 or 20. It runs on the caller's DSLContext.
     */
    public static Collection<NarrRecord> getRelnsOrTos(DSLContext ctx, List<Long> relns, int height, int limit, int offset) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
           .where(Narr.NARR.HEIGHT.greaterOrEqual(height)
            .and(Narr.NARR.RELN.in(relns)
              .or(Narr.NARR.TO_TYPE.eq((byte) 1)
              .and(Narr.NARR.RELN.eq(Consts.NID_IS))
              .and(Narr.NARR.TO_A.in(relns)))));
        return request.limit(limit).offset(offset).fetch();
    }

    /**
     * Returns incoming rows to nid at or above height with TYPE in types, restricted to owners in
     * adopt when adopt is non-null. The row count is bounded by Consts.INS_LIMIT.
     */
    public static Collection<NarrRecord> chaseInsGWV(Long nid, List<Long> adopt, Byte[] types, Byte[] chase_types, int height) {
        return Db.useDSLContext(ctx -> {
	
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
               .where(Narr.NARR.TO_A.eq(nid))
               .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            if (adopt != null) {
                request.and(Narr.NARR.OWNED_BY.in(adopt));
            }
            request.and(Narr.NARR.TYPE.in(types))
               .limit(Consts.INS_LIMIT);
            return request.fetch();
        });
    }

    // RELON TYPE AGNOSTIC QUERIES ////
    public static void updateSysRefTxid(DSLContext ctx, long txid_of_relon, long sys_ref_txid) {
        // Overwrites SYS_REF_TXID on the relon with the given transaction id. Unlike the edit
        // methods below, it leaves HEIGHT alone and matches any RORIGIN.
        ctx.update(Relons.RELONS)
            .set(Relons.RELONS.SYS_REF_TXID, sys_ref_txid)
            .where(Relons.RELONS.TRANSACTION_ID.eq(txid_of_relon))
            .execute();
    }

    /**
     * Sets HEIGHT on the relon row of txid to an explicit value rather than the current chain
     * height. The overload below does the same through Db.useDSLContext.
     */
    public static void updateBlockHeight(DSLContext ctx, long txid, int height) {
        ctx.update(Relons.RELONS)
            .set(Relons.RELONS.HEIGHT, height)
            .where(Relons.RELONS.TRANSACTION_ID.eq(txid))
            .execute();
    }

    public static void updateBlockHeight(long txid, int height) {
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.HEIGHT, height)
                .where(Relons.RELONS.TRANSACTION_ID.eq(txid))
                .execute();
        });
    }

    // ANNODE RELONS ////
    public static void editAnnodeRelonToA(DSLContext ctx, Long txid, Long to_a) {
        // The height is read before the update, so the row records the chain height at the time of
        // the edit. The RORIGIN 0 condition limits every editAnnode* method to rows with that
        // origin. A txid whose row has another RORIGIN is left untouched, and the update changes
        // zero rows without error.
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    /**
     * Works like editAnnodeRelonToA but rewrites the string target TO_S.
     */
    public static void editAnnodeRelonToS(DSLContext ctx, Long txid, String to_s) {
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_S, to_s)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    public static void editAnnodeRelonToS(Long txid, String to_s) {
        // Height is read outside the lambda, so its value is fixed before Db.useDSLContext runs
        // the update.
        Integer height = ANNE.getBlockchain().getHeight();
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_S, to_s)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
        });
    }

    /**
     * Rewrites the numeric target and SYS_REF_TXID in one statement, so both change under the same
     * HEIGHT stamp.
     */
    public static void editAnnodeRelonToAPopSRTXID(DSLContext ctx, Long txid, Long to_a, Long sysRefTxid) {
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    public static void editAnnodeRelonToAPopSRTXID(Long txid, Long to_a, Long sysRefTxid) {
        Integer height = ANNE.getBlockchain().getHeight();
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
        });
    }

    // Delegation pass
    public static void editAnnodeRelonForDelegationPass(DSLContext ctx, Long txid, Long oldSysRefTxid, Long reln, Long to_a, Long sysRefTxid) {
        // Writes TO_A, SYS_REF_TXID and HEIGHT on the RORIGIN 0 row of txid. The row is matched by
        // txid and origin only.
        Integer height = ANNE.getBlockchain().getHeight();
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
    }

    public static void editAnnodeRelonForDelegationPass(Long txid, Long oldSysRefTxid, Long reln, Long to_a, Long sysRefTxid) {
        Integer height = ANNE.getBlockchain().getHeight();
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid).and(Relons.RELONS.RORIGIN.eq((byte)0))
                )
                .execute();
        });
    }

    /**
     * Matches on both transaction id and FROM_NID, so a txid paired with the wrong sender changes
     * nothing. The RETURNING clause hands back the updated row. Only when a row came back is it
     * stored in RELONCACHE under relon_txid with the given transaction type and subtype, which
     * keeps the cache in step with the table.
     */
    public static void updateSYREFTXID(DSLContext ctx, Long relon_txid, Long from_nid, Long sysRefTxid, byte TXTYPE, byte TXSUBTYPE) {
        Integer height = ANNE.getBlockchain().getHeight();

            RelonsRecord rr = ctx.update(Relons.RELONS)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(relon_txid).and(Relons.RELONS.FROM_NID.eq(from_nid))
                )
                .returning()
                .fetchAny();
            // A null rr means no row matched, so the cache is left as it was.
            if (rr != null) {
                RELONCACHE.addToRELS(relon_txid, rr, TXTYPE, TXSUBTYPE);
            }
    }

    /**
     * Performs the same update and cache refresh as the overload above; here the row is returned
     * out of Db.useDSLContext before it is cached.
     */
    public static void updateSYREFTXID(Long relon_txid, Long from_nid, Long sysRefTxid, byte TXTYPE, byte TXSUBTYPE) {
        Integer height = ANNE.getBlockchain().getHeight();

        RelonsRecord rr = Db.useDSLContext(ctx -> {
            return ctx.update(Relons.RELONS)
                .set(Relons.RELONS.SYS_REF_TXID, sysRefTxid)
                .set(Relons.RELONS.HEIGHT, height)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(relon_txid).and(Relons.RELONS.FROM_NID.eq(from_nid))
                )
                .returning()
                .fetchAny();
        });

            if (rr != null) {
                RELONCACHE.addToRELS(relon_txid, rr, TXTYPE, TXSUBTYPE);
            }
    }

    /**
     * Stamps every relon sent from from_nid with the new sponsor and the current height in one
     * statement. It returns the number of rows changed: 3 if that nid has three outgoing relons, 0
     * if it has none.
     */
    public static int updateRelonSponsorForAllOuts(DSLContext ctx, Long from_nid, Long sponsored_by_nid) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.AL1Log("(updateRelonSponsorForAllOuts) setting all relons from " + from_nid + " to sponsored by:" + sponsored_by_nid);
        Integer height = ANNE.getBlockchain().getHeight();
        Integer result = ctx.update(Relons.RELONS)
            .set(Relons.RELONS.HEIGHT, height)
            .set(Relons.RELONS.RELON_SPONSOR, sponsored_by_nid)
            .where(
                Relons.RELONS.FROM_NID.eq(from_nid)
                )
            .execute();
        return result;
    }

    /**
     * Changes only TO_A on the row matched by txid, sender and relation. Unlike the editAnnode*
     * methods, it keeps HEIGHT and RORIGIN as they were.
     */
    public static void editStandardRelonPreload(DSLContext ctx, long txid, long from, byte type, long reln, long to_a) {
            // do not update rorigins
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid)
                    .and(Relons.RELONS.FROM_NID.eq(from))
                    .and(Relons.RELONS.RELN.eq(reln))
                )
                .execute();
    }

    public static void editStandardRelonPreload(long txid, long from, byte type, long reln, long to_a) {
        Db.useDSLContext(ctx -> {
            // do not update rorigins
            ctx.update(Relons.RELONS)
                .set(Relons.RELONS.TO_A, to_a)
                .where(
                    Relons.RELONS.TRANSACTION_ID.eq(txid)
                    .and(Relons.RELONS.FROM_NID.eq(from))
                    .and(Relons.RELONS.RELN.eq(reln))
                )
                .execute();
        });
    }

    /**
     * Sets lastTime on the passed record itself before writing, so the caller's object also holds
     * the stored time. Only LOGINS and LAST_TIME are written, for the row with the record's AID.
     */
    public static void updateAnneAuth(AnneAuthRecord aar) {
        aar.setLastTime(LocalDateTime.now());
	    Db.useDSLContext(ctx -> {
			ctx.update(AnneAuth.ANNE_AUTH)
					.set(AnneAuth.ANNE_AUTH.LOGINS, aar.getLogins())
					.set(AnneAuth.ANNE_AUTH.LAST_TIME, aar.getLastTime())
					.where(AnneAuth.ANNE_AUTH.AID.eq(aar.getAid()))
					.execute();
		});
    }

    /**
     * Returns type 7 rows sent by annode_nid whose RELN equals user_long, at or above height. Here
     * the user id is matched against the relation column, not the target.
     */
    public static Collection<NarrRecord> getAnnodeToMeRelons(DSLContext ctx, Long annode_nid, Long user_long, Integer height) {
        SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
            .where(Narr.NARR.FROM_NID.eq(annode_nid))
            .and(Narr.NARR.TYPE.eq((byte) 7))
            .and(Narr.NARR.RELN.eq(user_long))
            .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
        return request.fetch();
    }
  
    /**
     * Runs the same query as the overload above, through Db.useDSLContext.
     */
    public static Collection<NarrRecord> getAnnodeToMeRelons(Long annode_nid, Long user_long, Integer height) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.eq(annode_nid))
                .and(Narr.NARR.TYPE.eq((byte) 7))
                .and(Narr.NARR.RELN.eq(user_long))
                .and(Narr.NARR.HEIGHT.greaterOrEqual(height));
            return request.fetch();
        });
    }

    // PURE DELETION OPERATIONS ////
    /////// DELETING RELON RECORD FROM RELONS TABLE
    public static Boolean deleteRelon(DSLContext ctx, Long txid) {
        // Removes the relon row of txid; the result is always true, whether or not a row existed.
        ctx.delete(Relons.RELONS).where(
            Relons.RELONS.TRANSACTION_ID.eq(txid)
        ).execute();
        return true;
    }

    /**
     * Removes every BES row in which nid appears as NID, BE or any of BEM1 to BEM12, so one call
     * clears every index entry that refers to it.
     */
    public static void deleteBEMRecords(DSLContext ctx, long nid) {
        int result = ctx.delete(Bes.BES)
            .where(Bes.BES.NID.eq(nid))
            .or(Bes.BES.BE.eq(nid))
            .or(Bes.BES.BEM1.eq(nid))
            .or(Bes.BES.BEM2.eq(nid))
            .or(Bes.BES.BEM3.eq(nid))
            .or(Bes.BES.BEM4.eq(nid))
            .or(Bes.BES.BEM5.eq(nid))
            .or(Bes.BES.BEM6.eq(nid))
            .or(Bes.BES.BEM7.eq(nid))
            .or(Bes.BES.BEM8.eq(nid))
            .or(Bes.BES.BEM9.eq(nid))
            .or(Bes.BES.BEM10.eq(nid))
            .or(Bes.BES.BEM11.eq(nid))
            .or(Bes.BES.BEM12.eq(nid))
            .execute();
        // The count of deleted rows is logged only while the blockchain processor reports itself
        // live.
        if (ANNE.getBlockchainProcessor().isLive()) logger.info("(delete BES) indexes updated " + result);
    }

    /**
     * RELONCACHE is checked first, and a hit answers without a query; otherwise the relons table
     * decides. jOOQ's fetchOne throws if more than one row has the txid, so this expects the
     * transaction id to be unique in that table.
     */
    public static Boolean txidExists(Long txid) {
        if (RELONCACHE.hasRel(txid)) {
            return true;
        } 
        RelonsRecord dbRecord = null;
        dbRecord = Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
               .where(Relons.RELONS.TRANSACTION_ID.eq(txid));
            return request.fetchOne();
        });
        if (dbRecord == null) return false;
        return true;
    }

    /**
     * Type 4 txids are looked up only in the awareness table and never in RELONCACHE. Any other
     * type goes to the cache first and then the relons table, as in the single-argument overload.
     * On the awareness side fetchAny returns the first match, so duplicate rows there do not
     * throw.
     */
    public static Boolean txidExists(Long txid, byte type) {
        // type 4 records live in the awareness table and are not cached
        if (type != 4) {
            if (RELONCACHE.hasRel(txid)) {
                return true;
            } 
            RelonsRecord dbRecord = null;
            dbRecord = Db.useDSLContext(ctx -> {
                SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
                .where(Relons.RELONS.TRANSACTION_ID.eq(txid));
                return request.fetchOne();
            });
            if (dbRecord == null) return false;
            return true;
        } else {
            RelonsAwarenessRecord dbRecord = null;
            dbRecord = Db.useDSLContext(ctx -> {
                return ctx.selectFrom(RelonsAwareness.RELONS_AWARENESS)
                .where(RelonsAwareness.RELONS_AWARENESS.TRANSACTION_ID.eq(txid)).fetchAny();
            });
            if (dbRecord == null) return false;
            return true;
        }
    }

    /**
     * Performs the same cache-then-table check as txidExists(Long), but on the caller's
     * DSLContext.
     */
    public static Boolean txidExists(DSLContext ctx, Long txid) {
        if (RELONCACHE.hasRel(txid)) {
            return true;
        } 
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
                    .where(Relons.RELONS.TRANSACTION_ID.eq(txid));
            RelonsRecord dbRecord = request.fetchOne();
            if (dbRecord == null) return false;
            return true;
    }

    /**
     * Pages payment relons into to_a. The height bound is strict, so height 100 returns rows from
     * 101 on, unlike the inclusive bounds of the NARR queries above.
     */
    public static Collection<RelonsPaymentRecord> getAllPaymentIns(Long to_a, int height, int limit, int offset) {
        return Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RelonsPayment.RELONS_PAYMENT)
                .where(RelonsPayment.RELONS_PAYMENT.TO_A.eq(to_a)
                    .and(RelonsPayment.RELONS_PAYMENT.HEIGHT.greaterThan(height))
                )
                .limit(limit)
                .offset(offset)
                .fetch();
        });           
    }

	
	/**
	 * Returns payments sent from nid at heights strictly above height, paged by limit and offset;
	 * a payment at exactly height is left out. No ORDER BY is given, so which rows land on a given
	 * page is up to the database.
	 */
	public static Collection<RelonsPaymentRecord> getAllPayments(Long nid, int height, int limit, int offset) {
		Collection<RelonsPaymentRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx -> {
			return ctx.selectFrom(RelonsPayment.RELONS_PAYMENT)
				.where(RelonsPayment.RELONS_PAYMENT.FROM_NID.eq(nid).and(RelonsPayment.RELONS_PAYMENT.HEIGHT.gt(height)))
				.limit(limit).offset(offset).fetch();
		});
		return dbRecords;
	}
	
	/**
	 * Returns every payment whose TRANSACTION_ID appears in txids, in one IN query, with no
	 * paging.
	 */
	public static Collection<RelonsPaymentRecord> getAllPaymentsByTXID(List<Long> txids) {
		Collection<RelonsPaymentRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsPaymentRecord> request = ctx
					.selectFrom(RelonsPayment.RELONS_PAYMENT)
					.where(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID.in(txids));
			return request.fetch();
		});
		return dbRecords;
	}
	
	  
    /**
     * An id counts as active only if AUTHCACHE holds a record for it and its last time is no
     * earlier than four days before now. For example, with now at noon on day 10 the cutoff is
     * noon on day 6, so a last time of 11:00 on day 6 gives false and 13:00 gives true.
     */
    public static Boolean isActiveAAuth(Long aid){
		LocalDateTime ldt = LocalDateTime.now();
		ldt = ldt.minusDays(4L);
		
		AnneAuthRecord aar = AUTHCACHE.getUser(aid);
		if (aar == null) {
			return false;
		}
		if (aar.getLastTime().isBefore(ldt)) {
			return false;
		}
		return true;
	}
    
	/**
	 * Answers through getNeuron, exactly as the one-argument overload does.
	 */
	public static Boolean nidExists(DSLContext ctx, final Long nid) {
		NeuronsRecord dbRecord = null;
	    dbRecord = getNeuron(nid);
	    if (dbRecord == null) {
	    	return false;
	    }
	    return true;
	}

	public static Boolean nidExists(final Long nid) {
		NeuronsRecord nr = getNeuron(nid);
		if (nr != null) {
			return true;
		}
		return false;
	}
    
	/**
	 * An owner that Consts.isANNE accepts matches any child owned by a member of Consts.master;
	 * any other owner must equal the child's OWNED_BY exactly. A missing neuron or a null owner
	 * always gives false.
	 */
	public static Boolean auditOwns(final Long childFrom, final Long owner, final String debugFromWhere) {
		if (Consts.isANNE(owner)) {
			NeuronsRecord NR = getNeuron(childFrom);
			if (NR != null
					&& NR.getOwnedBy() != null
					&& Consts.master.contains(NR.getOwnedBy())) {
				return true;
			}
		} else  {
			NeuronsRecord NR = getNeuron(childFrom);
			if (NR != null
					&& NR.getOwnedBy() != null
					&& owner.equals(NR.getOwnedBy())) {
				return true;
			}		
		}
		return false;
	}
	
	/**
	 * True when the neuron's parent (its BE value) is one that Consts.IsIdentity_class accepts; a
	 * nid with no neuron or no parent gives false.
	 */
	public static Boolean isAnneIdentity(Long nid) {
    	Long parent_of_from = getParentNid(nid);
    	if (parent_of_from != null && Consts.IsIdentity_class(parent_of_from)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns the BE column of the neuron record, or null when getNeuron finds no record.
     */
    public static Long getParentNid(final Long nid) {
    	NeuronsRecord dbRecord = null;
    	dbRecord = getNeuron(nid);
    	if (dbRecord == null) {
    		return null;
    	} 
    	return dbRecord.getBe();
    }
  
	/**
	 * Finds a name relon (TYPE 1, RELN Consts.NID_NAME) from nid, leaving out the row written by
	 * not_txid so that a transaction can be checked against names other than its own.
	 */
	public static String getActiveName(DSLContext ctx, final Long nid, final Long not_txid) {
		SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
				.where(Relons.RELONS.FROM_NID.eq(nid))
				.and(Relons.RELONS.TYPE.eq((byte)1))
				.and(Relons.RELONS.TRANSACTION_ID.notEqual(not_txid))
				.and(Relons.RELONS.RELN.eq(Consts.NID_NAME));
		// fetchAny takes an arbitrary row when several match; an empty string, not null, means no
		// name was found.
		RelonsRecord dbRecord = request.fetchAny();
		if (dbRecord == null) return "";
		return dbRecord.getValue(Relons.RELONS.TO_S);
	}
	
	/**
	 * Looks for a NARR row holding the same string for nid that came from a transaction other than
	 * not_txid, and returns its anbl id, or null when there is none.
	 */
	public static Long  getAnblidIfActiveToS(DSLContext ctx, final Long nid, final Long not_txid, final String to_s) {

		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.FROM_NID.eq(nid))
				.and(Narr.NARR.TRANSACTION_ID.notEqual(not_txid))
				.and(Narr.NARR.TO_S.eq(to_s));
		NarrRecord dbRecord = request.fetchAny();
		if (dbRecord != null) {
			return dbRecord.getAnblId();
		}
		return null;
	}

	/**
	 * True once at least one relon from Consts.NID_ANNE exists in RELONS.
	 */
	public static Boolean relonsHaveRecords() {
		
		RelonsRecord dbRecord = null;
		dbRecord = Db.useDSLContext(ctx -> {
			SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE));
		return request.fetchAny();
		});
		if (dbRecord != null) return true;
		return false;
	}

	/**
	 * Writes a TYPE 1, TO_TYPE 1 relon pointing at parent with height 0.
	 */
	public static void insertBeParentRelonPreload(Long txid, Long from_nid, Long reln, Long parent) {
		// addIfNew must come first: a txid it has already seen returns at once, so the relon
		// counter is raised only for transactions that reach the insert.
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		// This insert has no conflict clause, so a matching key already in the table is not
		// skipped here; only the addIfNew check filters repeats.
		Db.useDSLContext(ctx -> {
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, (byte)1, reln, (byte)1, parent, null, 0)
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeParentRelonPreload) txid {} rez:" + result, txid);
		});
	}
	
	/**
	 * Same row as the overload above, run on the caller's context, with onConflictDoNothing so an
	 * existing row leaves the insert with no effect.
	 */
	public static void insertBeParentRelonPreload(DSLContext ctx, Long txid, Long from_nid, Long reln, Long parent) {
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
	    	  	.values(txid, from_nid, (byte)1, reln, (byte)1, parent, null, 0)
	    	  	.onConflictDoNothing()
		    	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeParentRelonPreload) txid {} rez:" + result, txid);
	}
	
	/**
	 * Writes the same TYPE 1 parent relon as the preload overloads, with the same addIfNew filter
	 * and no conflict clause.
	 */
	public static void insertBeParentRelonUserGenesis(Long txid, Long from_nid, Long reln, Long parent) {
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		Db.useDSLContext(ctx -> {
			int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, (byte)1, reln, (byte)1, parent, null, 0)
			  	.execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeParentRelonUserGenesis) txid {} rez:" + result, txid);
		});
	}
	
	/**
	 * Resolves the anbl id for to_s and writes a name relon (RELN Consts.NID_NAME, TO_TYPE 7) that
	 * keeps both the id in TO_A and the text in TO_S.
	 */
	public static Long insertBeNameRelonPreload(DSLContext ctx, Long txid, Long from_nid, final String to_s) {
		
		// The counter is raised before the addIfNew check, so a txid seen before still advances
		// it.
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		Long toA = null;
		// A null or empty to_s leaves toA null, and no anbl lookup is made.
		if (to_s != null && to_s.length() > 0) {
			// The inceptionHelper cache is checked first; only on a miss is
			// makeOrGetUniqueAmblStrID called with type 1, and its result is stored so the next
			// preload of the same string needs no database call.
			toA = NetworkParametersAnneBase.getInstance().inceptionHelper.getAnblByString(to_s);
			if (toA == null) {
				toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, (byte)(1));
				NetworkParametersAnneBase.getInstance().inceptionHelper.addAnbl(to_s, toA);
			}
		}
		
		// The id is returned even when the txid was already seen, so callers always get the anbl
		// id for the string.
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return toA; 

		int result = ctx.insertInto(Relons.RELONS,
		Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, (byte)1, Consts.NID_NAME, (byte)7, toA, to_s, 0)
			  	.onConflictDoNothing()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertBeNameRelonPreload) txid {} rez:" + result, txid);

		return  toA;
	}

	/**
	 * Here uptickRelons runs before addIfNew, so a repeated txid still advances the counter,
	 * unlike the DSLContext overload below.
	 */
	public static void insertStandardRelonPreload(Long txid, Long from_nid, Byte type, Long reln, Long to_a) {
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		
		Db.useDSLContext(ctx -> {
			int result = ctx.insertInto(Relons.RELONS,
					Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
				  .values(txid, from_nid, type, reln, (byte)1, to_a, null, 0)
				  .onDuplicateKeyIgnore()
				  .execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
		});
	}
	
	/**
	 * Writes a TO_TYPE 1 relon to to_a at height 0; onDuplicateKeyIgnore turns a key clash into a
	 * no-op.
	 */
	public static void insertStandardRelonPreload(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Long to_a) {
		
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, type, reln, (byte)1, to_a, null, 0)
			  	.onDuplicateKeyIgnore()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
	}
	
	/**
	 * Same as the standard preload, with flathexint also stored in FLATHEXINT.
	 */
	public static void insertStandardRelonPreloadWithFHI(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Long to_a, int flathexint) {
		
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT, Relons.RELONS.FLATHEXINT)
			  	.values(txid, from_nid, type, reln, (byte)1, to_a, null, 0, flathexint)
			  	.onDuplicateKeyIgnore()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
	}
	
	/**
	 * Standard preload that also records sys_ref_txid in SYS_REF_TXID.
	 */
	public static void insertStandardRelonPreload(Long txid, Long from_nid, Byte type, Long reln, Long to_a, Long sys_ref_txid) {

		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);
		
		Db.useDSLContext(ctx -> {
			int result = ctx.insertInto(Relons.RELONS,
					Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HEIGHT)
				  .values(txid, from_nid, type, reln, (byte)1, to_a, null, sys_ref_txid, 0)
				  .onDuplicateKeyIgnore()
				  .execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
		});
	}
	
	/**
	 * Standard preload on the caller's context, also storing sys_ref_txid.
	 */
	public static void insertStandardRelonPreload(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Long to_a, Long sys_ref_txid) {
		if (!NetworkParametersAnneBase.getInstance().inceptionHelper.addIfNew(txid)) return; 
		NetworkParametersAnneBase.getInstance().inceptionHelper.uptickRelons(1);

		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, type, reln, (byte)1, to_a, null, sys_ref_txid, 0)
			  	.onDuplicateKeyIgnore()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.debug("(insertStandardRelonPreload) txid {} rez " + result,  txid);
	}
	
	
	/**
	 * Inserts a relon at the current chain height with no addIfNew filtering; the caller's to_a is
	 * kept unless the string qualifies for an anbl id.
	 */
	public static void insertManualStandardRelon(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s) {
		Integer h = ANNE.getBlockchain().getHeight();
		Long toA = to_a;
		
		// The string gets an anbl id only if anblable agrees, to_type is below 31,
		// Consts.isAnblIndexable accepts it, and it has 1 to 63 characters; for example to_type 1
		// never qualifies, and a 64-character string keeps the caller's to_a.
		if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0  && Consts.isAnblIndexable(to_type) && to_s.length() <= 63) {
			toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
		}
		
		ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
			  	.values(txid, from_nid, type, reln, to_type, toA, to_s, h)
			  	.onConflictDoNothing()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertManualStandardRelon) txid {}" ,  txid);
	}
	
	/**
	 * Same logic as the overload above, in its own context.
	 */
	public static void insertManualStandardRelon(Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s) {
		// The height is read once, before the context opens, and that value is stored in the row.
		Integer h = ANNE.getBlockchain().getHeight();
		
		Db.useDSLContext(ctx -> {
			
			Long toA = to_a;
			
			if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0  && Consts.isAnblIndexable(to_type) && to_s.length() <= 63) {
				toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
			}
			
			ctx.insertInto(Relons.RELONS,
					Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT)
				  	.values(txid, from_nid, type, reln, to_type, toA, to_s, h)
				  	.onConflictDoNothing()
				  	.execute();
			if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertManualStandardRelon) txid {}" ,  txid);
		});
	}

	/**
	 * Add an entry in BLOBS for a string 
	 * @return blob_id
	 */
	public static int  insertBlob(DSLContext ctx, String blob) {
		// Inserts only BLOB_DATA; the id column is left to the database to generate.
		int result = ctx.insertInto(Blobs.BLOBS,  Blobs.BLOBS.BLOB_DATA)
			  .values(blob)
			  .execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("*insertManualStandardRelon*) blob {} rez:" + result,  blob);
		// lastID reads the id generated by the last insert on this context, so it must follow the
		// insert above with no other insert between them.
		return ctx.lastID().intValue();
	}

	
	/**
	 * Returns false when to_type is 1 or 3, or type is 0 or 7; for example type 2 with to_type 5
	 * gives true, while type 7 with to_type 5 gives false.
	 */
	public static Boolean anblable(Byte type, Byte to_type) {
		if (to_type == 1 || to_type == 3) {
			return false;
		}
		if (type == 0 || type == 7) {
			return false;
		}
		return true;
	}
	
	/**
	 * Inserts a relon with RORIGIN 2, taking its height, sponsor, sysRefTxid and flathexint from
	 * the caller rather than from the chain.
	 */
	public static void insertManualCollabApproveRelon_at_VALIDATE(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Integer LastupdateHeight, Long relon_sponsor, Long sysRefTxid, Integer flathexint) {
		Long toA = to_a;
		
		// Unlike the manual inserts, indexability here only rules out to_type 8 and does not ask
		// Consts.isAnblIndexable; the other conditions are the same.
		if (anblable(type, to_type) && to_type < 31 && to_s != null && to_s.length() > 0  && to_type != 8 && to_s.length() <= 63) {
			toA = makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
		}
		
		int result = ctx.insertInto(Relons.RELONS,
				Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE, Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.TO_S, Relons.RELONS.HEIGHT, Relons.RELONS.RELON_SPONSOR, Relons.RELONS.SYS_REF_TXID, Relons.RELONS.RORIGIN, Relons.RELONS.FLATHEXINT)
			  	.values(txid, from_nid, type, reln, to_type, toA, to_s, LastupdateHeight, relon_sponsor, sysRefTxid, (byte)2, flathexint)
			  	.onConflictDoNothing()
			  	.execute();
		if (ANNE.getBlockchainProcessor().isLive()) logger.info("(insertManualC0llabApproveRelon_at_VALIDATE) txid {} rez:" + result,  txid);	
	}
 
    /**
     * Returns OWNED_BY from getNeuron, or null when there is no neuron; the same lookup as the
     * one-argument overload.
     */
    public static Long getOwner(DSLContext ctx, final Long nid) {
		NeuronsRecord dbRelonRecord = null;
		dbRelonRecord = getNeuron(nid);
	    if (dbRelonRecord != null) {
	    	return dbRelonRecord.getOwnedBy();
	    } 
	    return null;
	}
	
	public static Long getOwner(final Long nid) {
		NeuronsRecord dbRelonRecord = null;
        dbRelonRecord = getNeuron(nid);
        if (dbRelonRecord != null) {
        	return dbRelonRecord.getOwnedBy();
        }
        return null;
	}
  
	/**
	 * Matches an existing relon on from_nid, type, reln and to_type, plus the target: TO_A when
	 * to_type is 1, TO_S otherwise.
	 */
	public static Boolean isDupeRelon(byte type, long from_nid, long reln, byte to_type, String to) {
		
		if (to_type == 1) {
			
			// For to_type 1 the target string is parsed into a signed long by
			// Conversions.getSignedLong and compared with TO_A.
			Long to_a = Conversions.getSignedLong(to);

			RelonsRecord dbRelonRecord = null;
			dbRelonRecord = Db.useDSLContext(ctx -> {
				SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid)
							.and(Relons.RELONS.TYPE.eq(type))
							.and(Relons.RELONS.RELN.eq(reln))
							.and(Relons.RELONS.TO_TYPE.eq(to_type))
							.and(Relons.RELONS.TO_A.eq(to_a))
					);
				// fetchOne throws in jOOQ when more than one row matches, so this check expects at
				// most one relon per key.
				return request.fetchOne();
			});
			
			if (dbRelonRecord != null) {
				return true;  
			} 
			return false;
		} else {
			
			RelonsRecord dbRelonRecord = null;
			dbRelonRecord = Db.useDSLContext(ctx -> {
				SelectConditionStep<RelonsRecord> request = ctx.selectFrom(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(from_nid)
							.and(Relons.RELONS.TYPE.eq(type))
							.and(Relons.RELONS.RELN.eq(reln))
							.and(Relons.RELONS.TO_TYPE.eq(to_type))
							.and(Relons.RELONS.TO_S.eq(to))
					);
				return request.fetchOne();
			});
			if (dbRelonRecord != null) {
				return true;  
			} 
			return false;
		}
	}
    
    /**
     * Finds a NARR row that Consts.NID_ANNE owns, with RELN Consts.NID_FILE_FINGERPRINT and TO_S
     * equal to finger, and returns its FROM_NID; returns null when none matches, and an arbitrary
     * one when several do.
     */
    public static Long getFileNidByFinger(String finger) {
    	NarrRecord rel = Db.useDSLContext(ctx -> {
    		return ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.RELN.eq(Consts.NID_FILE_FINGERPRINT))
				.and(Narr.NARR.TO_S.eq(finger))
				.and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				.fetchAny();
    	});
    	if (rel == null) return null;
    	return rel.getFromNid();
    }

}
