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

            // Codes 97 to 123 count from 1, so 'z' (122) adds 26 and code 123 adds 27. Anything
            // above 123, including non-Latin letters that survive accent stripping, adds nothing.
            if (asciiValue <= 123) {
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
            // The anblelon key is seeded from the numeric sum of anbl id and nid, turned into a
            // string. For example, anbl 5 and nid 10 seed from "15", so repeated calls for the
            // same pair produce the same key.
            Long atxid = Conversions.getSeededLongFromString( dbRecord.getAnblId().longValue() + nid.longValue() + "");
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
                Long atxid = Conversions.getSeededLongFromString( anbl_id + nid.longValue() + "");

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
            RELONCACHE.addToRELS(thistxid, rr, transaction.getType().getType(), transaction.getType().getSubtype()); 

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

}
