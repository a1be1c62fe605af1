/*
 * Static helpers over the RELONS_THIS_ANNODE_ONLY table, whose rows each link a FROM_NID through a
 * RELN to either a numeric target in TO_A or text in TO_S, grouped under a BE nid. The two
 * addLocalRelon overloads are the only insert path; the file-import helpers and addAllFromNDE
 * build rows through them and hand the returned records to the caller's entry objects. Readers
 * filter by BE, RELN, text, fingerprint or approval target, and rewriters swap one nid for another
 * across several columns. The deleters remove rows by transaction id and then rows of TO_TYPE 2
 * whose TO_A holds a deleted id. Each call opens its own Db.useDSLContext, and the database is the
 * only state the methods share.
 */
package anne.utils;

import static anne.db.tables.RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY;
import static anne.utils.CDEBUG.BLUE;
import static anne.utils.CDEBUG.CYAN;
import static anne.utils.CDEBUG.GREEN;
import static anne.utils.CDEBUG.RED;
import static anne.utils.CDEBUG.YELLOW;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANCRON.ANCRON_OBJ;
import anne.ANNE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.AnneWallet.RelonsSuper;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.SelectConditionStep;

/**
 * Holds no fields; every member is static and works straight against the database.
 */
public class LOCALRELONHELPER {

    /**
     * Copies ten columns into a new NarrRecord; BE and NTYPE have no counterpart here and are not
     * carried over.
     */
    public static NarrRecord LocalRelonToNarr(RelonsThisAnnodeOnlyRecord rr) {
        NarrRecord nr = new NarrRecord();
        nr.setTransactionId( rr.getTransactionId() );
        nr.setFromNid( rr.getFromNid() );
        nr.setType( rr.getType() );
        nr.setReln( rr.getReln() );
        nr.setToType( rr.getToType() );
        nr.setToA( rr.getToA() );
        nr.setToS( rr.getToS() );
        nr.setSysRefTxid( rr.getSysRefTxid() );
        nr.setHeight( rr.getHeight() );
        nr.setFirstseenTis( rr.getFirstseenTis() );
        return nr;
    }

    /**
     * fetchAny yields the first matching row or null, so the result is true as soon as one row
     * carries this transaction id.
     */
    public static Boolean hasRelon(Long txid) {
        RelonsThisAnnodeOnlyRecord rel = Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.TRANSACTION_ID.eq(txid)).fetchAny();
        });
        if (rel == null) {
            return false;
        }
        return true;
    }

    /**
     * The four BE kinds listed are the same ones makeDefaultImgRelons picks from, so the result is
     * every distinct from nid that was filed as image, generic file, video or audio.
     */
    public static List<Long> getAllFileNids() {
        List<Long> bes = new ArrayList<Long>();
        bes.add(Consts.NID_IMG);
        bes.add(Consts.NID_FILE);
        bes.add(Consts.NID_VID);
        bes.add(Consts.NID_AUDIO);
        return Db.useDSLContext(ctx -> {
            return ctx.selectDistinct(RELONS_THIS_ANNODE_ONLY.FROM_NID)
                    .from(RELONS_THIS_ANNODE_ONLY).where(RELONS_THIS_ANNODE_ONLY.BE.in(bes)).fetchInto(Long.class);
        });
    }

    /**
     * Returns each from nid once, even when that neuron has many rows under this BE.
     */
    public static List<Long> getAllBe(Long be_nid) {
        return Db.useDSLContext(ctx -> {
            return ctx.selectDistinct(RELONS_THIS_ANNODE_ONLY.FROM_NID)
                    .from(RELONS_THIS_ANNODE_ONLY).where(RELONS_THIS_ANNODE_ONLY.BE.eq(be_nid)).fetchInto(Long.class);
        });
    }

    /**
     * Both filters must match; a null argument turns its condition into a comparison that matches
     * no stored value.
     */
    public static Collection<RelonsThisAnnodeOnlyRecord> getAllBe_rels(Long be_nid, Long reln_nid) {
        return Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.BE.eq(be_nid)).and(RELONS_THIS_ANNODE_ONLY.RELN.eq(reln_nid)).fetch();
        });
    }

    /**
     * Rows come back oldest first by FIRSTSEEN_TIS, so callers see a neuron's relons in the order
     * they were recorded.
     */
    public static Collection<RelonsThisAnnodeOnlyRecord> getAllFrom(Long nid) {
        return Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.FROM_NID.eq(nid)).orderBy(RELONS_THIS_ANNODE_ONLY.FIRSTSEEN_TIS.asc())
                    .fetch();
        });
    }

    /**
     * Case-insensitive substring match on TO_S across every BE; rows whose target is numeric have
     * no TO_S and never match. The list argument takes no part in the query.
     */
    public static Collection<RelonsThisAnnodeOnlyRecord> getNakedTextWV(String input, ArrayList<Long> wV2) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsThisAnnodeOnlyRecord> request = ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.TO_S.containsIgnoreCase(input));
            return request.fetch();
        });
    }

    /**
     * Same substring match as above, narrowed to one BE, so "cat" would match both "Cat" and
     * "Concatenate".
     */
    public static Collection<RelonsThisAnnodeOnlyRecord> getByTextAndBe(String text, Long be_nid) {
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<RelonsThisAnnodeOnlyRecord> request = ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.TO_S.containsIgnoreCase(text)
                            .and(RELONS_THIS_ANNODE_ONLY.BE.eq(be_nid)));
            return request.fetch();
        });
    }

    /**
     * Distinct from nids matching the BE and a case-insensitive substring of TO_S; no ordering is
     * set, so with several matches which one comes first is up to the database.
     */
    public static Long getNidByTextAndBe(String text, Long be_nid) {
        List<Long> nids = Db.useDSLContext(ctx -> {
            return ctx.selectDistinct(RELONS_THIS_ANNODE_ONLY.FROM_NID)
                    .from(RELONS_THIS_ANNODE_ONLY).where(RELONS_THIS_ANNODE_ONLY.BE.eq(be_nid))
                    .and(RELONS_THIS_ANNODE_ONLY.TO_S.containsIgnoreCase(text)).fetchInto(Long.class);
        });
        // An empty result gives null rather than an exception, so callers must check for null.
        if (nids != null && nids.size() > 0) {
            return nids.get(0);
        }
        return null;
    }

    /**
     * Fetches every row of the given neurons, for example the list from getAllFileNids.
     */
    public static Collection<RelonsThisAnnodeOnlyRecord> getAllFileLocalRelons(List<Long> nids) {
        return Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.FROM_NID.in(nids)).fetch();
        });
    }

    /**
     * Rewrites local_nid to new_nid in TO_A, FROM_NID and RELN as three separate updates; BE is
     * left alone, unlike updateFromRelnToBe. TO_A is rewritten whatever the row's TO_TYPE.
     */
    public static void updateLocalToReal_keep(Long local_nid, Long new_nid) {
        // local to real
        Db.useDSLContext(ctx -> {
            ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.TO_A, new_nid).where(RELONS_THIS_ANNODE_ONLY.TO_A.eq(local_nid))
                    .execute();
        });
        // Each update filters on its own column only, so a row holding local_nid in several
        // columns is fixed by each pass in turn.
        Db.useDSLContext(ctx -> {
            ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.FROM_NID, new_nid).where(RELONS_THIS_ANNODE_ONLY.FROM_NID.eq(local_nid))
                    .execute();
        });
        Db.useDSLContext(ctx -> {
            ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.RELN, new_nid).where(RELONS_THIS_ANNODE_ONLY.RELN.eq(local_nid))
                    .execute();
        });
    }

    /**
     * Removes every row where the nid is the source, the relation or a numeric target; rows that
     * only carry it as BE survive.
     */
    public static void nukeLocalNeuron(Long nid) {
        Db.useDSLContext(ctx -> {
            ctx.deleteFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.FROM_NID.eq(nid)).or(RELONS_THIS_ANNODE_ONLY.RELN.eq(nid))
                    .or(RELONS_THIS_ANNODE_ONLY.TO_A.eq(nid)).execute();
        });
    }

    /**
     * First deletes the relon itself by transaction id.
     */
    public static void deleteRelon(Long txid) {
        Db.useDSLContext(ctx -> {
            ctx.deleteFrom(RELONS_THIS_ANNODE_ONLY).where(RELONS_THIS_ANNODE_ONLY.TRANSACTION_ID.eq(txid))
                    .execute();
        });
        // Then deletes rows of TO_TYPE 2 whose TO_A holds that transaction id; this reaches one
        // level only, rows pointing at those are not touched.
        Db.useDSLContext(ctx -> {
            ctx.deleteFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.TO_TYPE.eq((byte) 2)).and(RELONS_THIS_ANNODE_ONLY.TO_A.eq(txid))
                    .execute();
        });
    }

    /**
     * Batch form of deleteRelon: the rows whose ids are in the list go first, then TO_TYPE 2 rows
     * pointing at any of them.
     */
    public static void deleteRelons(ArrayList<Long> delete_txid_on_success, String debugstr) {
        Db.useDSLContext(ctx -> {
            int deleted = ctx.deleteFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.TRANSACTION_ID.in(delete_txid_on_success)).execute();
            // The logged count covers only this first delete, not the TO_TYPE 2 rows removed next.
            CDEBUG.printf(CDEBUG.RED, "deleted " + deleted + " records " + debugstr);
        });
        Db.useDSLContext(ctx -> {
            ctx.deleteFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.TO_TYPE.eq((byte) 2))
                    .and(RELONS_THIS_ANNODE_ONLY.TO_A.in(delete_txid_on_success)).execute();
        });
    }

    /**
     * Writes one owned-by relon from newNid to owned_by under BE NID_FILE and records it on
     * fileNDE.
     */
    public static void addOwnerRelon(AnneFileNDE fileNDE, Long newNid, Long owned_by) {

        // The id comes from newNid plus a fixed suffix, so the existence check below skips the
        // insert when a row with that id is already stored.
        Long txid10 = Conversions.getSeededLongFromString(newNid + "txid10");
        if (LOCALRELONHELPER.hasRelon(txid10)) {
            return;
        }
        // TO_TYPE 1 selects the Long overload, so owned_by lands in TO_A; a null owned_by makes
        // addLocalRelon return null and reach the else branch.
        RelonsThisAnnodeOnlyRecord rel10 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, txid10, newNid,
                (byte) 1, Consts.NID_OWNED_BY, (byte) 1, owned_by);
        if (rel10 != null) {
            fileNDE.addLocalRel(rel10);
        } else {
            System.out.println("(addOwnerRelon) addLocalRelon failed");
        }

    }

    /**
     * Writes the approval relon that userHasApprovalToNeuron looks for: from newNid, RELN
     * NID_ANTOR, target approved_for_nid in TO_A.
     */
    public static void addAntorApprovalRelon(AnneFileNDE fileNDE, Long newNid, Long approved_for_nid) {

        // The "antorA" suffix keeps this id apart from the owner and file relons of the same nid.
        Long txidA = Conversions.getSeededLongFromString(newNid + "antorA");
        if (LOCALRELONHELPER.hasRelon(txidA)) {
            System.out.println("already have the approve relon txid:" + txidA);
            return;
        }
        // TYPE is 0 here, while the other file relons use 1 or 3.
        RelonsThisAnnodeOnlyRecord rel10 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, txidA, newNid,
                (byte) 0, Consts.NID_ANTOR, (byte) 1, approved_for_nid);
        if (rel10 != null) {
            fileNDE.addLocalRel(rel10);
        } else {
            System.out.println("(addAntorApprovalRelon) addLocalRelon failed");
        }

    }

    /**
     * Grants access when any row links the neuron through NID_ANTOR to the user in TO_A; BE, TYPE
     * and TO_TYPE are not checked. Both outcomes are written to the antor log.
     */
    public static Boolean userHasApprovalToNeuron(Long neuronNid, Long userNid) {

        RelonsThisAnnodeOnlyRecord rel = Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.FROM_NID.eq(neuronNid)).and(RELONS_THIS_ANNODE_ONLY.RELN.eq(Consts.NID_ANTOR))
                    .and(RELONS_THIS_ANNODE_ONLY.TO_A.eq(userNid)).fetchAny();
        });
        if (rel == null) {
            NetworkParametersAnneBase.getInstance().antorLog("peer "+userNid+" does NOT (fail) have access to local neuron "+neuronNid);
            return false;
        }
        NetworkParametersAnneBase.getInstance().antorLog("peer "+userNid+" has (success) access to local neuron "+neuronNid);
        return true;

    }

    /**
     * Writes the standard set of relons describing an imported file under newNid and attaches each
     * returned record to fileNDE.
     */
    public static void makeDefaultImgRelons(AnneFileNDE fileNDE, Long newNid, File selectedFile, String finger,
            String override_name) {

        // The name falls back from override_name to the file's own name and then to the storage
        // name.
        String neuronName = override_name;
        if (neuronName == null)
            neuronName = selectedFile.getName();
        if (neuronName == null || neuronName.length() == 0) {
            neuronName = fileNDE.getFileStorageName();
        }
        // File.length gives the size in bytes, or 0 when the file cannot be read.
        long fileSize = selectedFile.length();

        // Get the file extension
        if (fileNDE.getExt() == null) {
            // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name: "README"
            // gives ext "README", while "photo.JPG" gives "JPG".
            String fileExtension = neuronName.substring(neuronName.lastIndexOf(".") + 1);
            fileNDE.setExt(fileExtension);
        }

        Path path = Paths.get(neuronName); // the type comes from the name the file is known by, not from an upload's temp name
        Long mimeTypeNid = null;
        String mimeType = "";
        try {
            // probeContentType may return null when no detector knows the name; lookupMimeType
            // then receives that null.
            mimeType = Files.probeContentType(path);
            System.out.println("MIME Type: " + mimeType);
            mimeTypeNid = lookupMimeType(mimeType);
        } catch (IOException e) {
            System.err.println("Failed to retrieve MIME type: " + e.getMessage());
        }

        // A null or unrecognised MIME type falls through to the generic NID_FILE kind, so
        // "clip.mp4" goes to NID_VID only if the platform reports a video/ type.
        Long be_nid = null;
        if (mimeType != null && mimeType.startsWith("image/")) {
            be_nid = Consts.NID_IMG;
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            be_nid = Consts.NID_VID;
        } else if (mimeType != null && mimeType.startsWith("audio/")) {
            be_nid = Consts.NID_AUDIO;
        } else {
            be_nid = Consts.NID_FILE;
        }

        // Each relon kind has its own suffix (txid1, txid2, txid4, txid5b, txid5, txid7, txid8,
        // txid9), so a second import of the same nid hits the existing ids and inserts nothing.
        Long etxid1 = Conversions.getSeededLongFromString(newNid + "txid1");
        RelonsThisAnnodeOnlyRecord rel1 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid1, newNid,
                (byte) 1, Consts.NID_INST, (byte) 1, be_nid);
        // Instance-of relon: TYPE 1 with the chosen kind as a numeric target; the remaining
        // properties use TYPE 3.
        fileNDE.addLocalRel(rel1);

        // The name is stored as text with TO_TYPE 7.
        Long etxid2 = Conversions.getSeededLongFromString(newNid + "txid2");
        RelonsThisAnnodeOnlyRecord rel2 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid2, newNid,
                (byte) 1, Consts.NID_NAME, (byte) 7, neuronName);
        fileNDE.addLocalRel(rel2);

        Long etxid4 = Conversions.getSeededLongFromString(newNid + "txid4");
        // The size is passed as a string with TO_TYPE 4, so the String overload keeps it as text
        // in TO_S.
        RelonsThisAnnodeOnlyRecord rel04 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid4, newNid,
                (byte) 3, Consts.NID_FILE_SIZE, (byte) 4, fileSize + "");
        fileNDE.addLocalRel(rel04);

        // The MIME type can be written twice: as its text here and as a known MIME neuron's nid in
        // the next block.
        if (mimeType != null) {
            Long etxid5b = Conversions.getSeededLongFromString(newNid + "txid5b");
            RelonsThisAnnodeOnlyRecord rel5b = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid5b, newNid,
                    (byte) 3, Consts.NID_MIMETYPE, (byte) 7, mimeType);
            fileNDE.addLocalRel(rel5b);
        }
        // Only written when lookupMimeType found a matching neuron.
        if (mimeTypeNid != null) {
            Long etxid5 = Conversions.getSeededLongFromString(newNid + "txid5");
            RelonsThisAnnodeOnlyRecord rel5 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid5, newNid,
                    (byte) 3, Consts.NID_MIMETYPE, (byte) 1, mimeTypeNid);
            fileNDE.addLocalRel(rel5);
        }

        // The fingerprint is stored as text with TO_TYPE 11, which getFileNidByFinger later
        // matches exactly.
        if (finger != null) {
            Long etxid7 = Conversions.getSeededLongFromString(newNid + "txid7");
            RelonsThisAnnodeOnlyRecord rel7 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid7, newNid,
                    (byte) 3, Consts.NID_FILE_FINGERPRINT, (byte) 11, finger);
            fileNDE.addLocalRel(rel7);
        }

        // Uses the extension derived above or one set earlier on fileNDE; an empty one writes
        // nothing.
        if (fileNDE.getExt() != null && fileNDE.getExt().length() > 0) {
            Long etxid8 = Conversions.getSeededLongFromString(newNid + "txid8");
            RelonsThisAnnodeOnlyRecord rel8 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid8, newNid,
                    (byte) 3, MEMHANDLER.extension, (byte) 7, fileNDE.getExt());
            fileNDE.addLocalRel(rel8);
        }

        // Links the file to its source neuron only when fileNDE has one.
        if (fileNDE.getSrcNid() != null) {
            Long etxid9 = Conversions.getSeededLongFromString(newNid + "txid9");
            RelonsThisAnnodeOnlyRecord rel9 = LOCALRELONHELPER.addLocalRelon(Consts.NID_FILE, (byte) 1, etxid9, newNid,
                    (byte) 3, MEMHANDLER.R_SOURCE, (byte) 1, fileNDE.getSrcNid());
            fileNDE.addLocalRel(rel9);
        }

    }

    /**
     * Resolves a MIME type string to a neuron nid through DBHelper, passing NID_MIMETYPE and
     * NID_ANNE as the other two arguments; returns null when nothing matches.
     */
    public static Long lookupMimeType(String mt) {
        return Db.useDSLContext(ctx -> {
            NarrRecord nr = DBHelper.getNeuronByTextParentOwner(ctx, mt, Consts.NID_MIMETYPE, Consts.NID_ANNE);
            if (nr == null)
                return null;
            return nr.getNid();
        });
    }


    /**
     * Text-target insert: every argument is required, and a null one is logged and gives null
     * without touching the database.
     */
    public static RelonsThisAnnodeOnlyRecord addLocalRelon(Long be_nid, Byte ntype, Long txid, Long from_nid, Byte type, Long reln,
            Byte to_type, String to) {

        if (be_nid == null){
            System.out.println("no be_nid, skipping addLocalRelon");
            return null;
        }
        if (ntype == null){
            System.out.println("no ntype, skipping addLocalRelon");
            return null;
        }
        if (txid == null){
            System.out.println("no txid, skipping addLocalRelon");
            return null;
        }
        if (from_nid == null){
            System.out.println("no from_nid, skipping addLocalRelon");
            return null;
        }
        if (type == null){
            System.out.println("no type, skipping addLocalRelon");
            return null;
        }
        if (reln == null){
            System.out.println("no reln, skipping addLocalRelon");
            return null;
        }
        if (to_type == null){
            System.out.println("no to_type, skipping addLocalRelon");
            return null;
        }
        if (to == null){
            System.out.println("no to, skipping addLocalRelon");
            return null;
        }

        // Returns the inserted row as the database stored it, or null when onConflictDoNothing
        // skipped the insert because the row already exists.
        return Db.useDSLContext(ctx -> {

            // to_type 1 holds a numeric id in TO_A, everything else is stored as text in TO_S
            Long toA = null;
            String toS = null;
            // Only TO_TYPE 1 is parsed into TO_A, so a caller passing "42" with TO_TYPE 1 gets the
            // number 42 there and TO_S left null.
            if (to_type == (byte) 1 && to_type < (byte) 31) {
                toA = Conversions.getSignedLong(to);
            } else {
                toS = to;
            }
            // HEIGHT is the node's current height at insert time, not a value supplied by the
            // caller.
            return ctx.insertInto(RELONS_THIS_ANNODE_ONLY).columns(RELONS_THIS_ANNODE_ONLY.BE,
                    RELONS_THIS_ANNODE_ONLY.NTYPE,

                    RELONS_THIS_ANNODE_ONLY.TRANSACTION_ID, RELONS_THIS_ANNODE_ONLY.FROM_NID,
                    RELONS_THIS_ANNODE_ONLY.TYPE, RELONS_THIS_ANNODE_ONLY.RELN, RELONS_THIS_ANNODE_ONLY.TO_TYPE,
                    RELONS_THIS_ANNODE_ONLY.TO_A, RELONS_THIS_ANNODE_ONLY.TO_S,

                    RELONS_THIS_ANNODE_ONLY.HEIGHT)
                    .values(be_nid, ntype,
                    		txid, from_nid, type, reln, to_type, toA, toS, ANNE.getHeight())
                    .onConflictDoNothing().returning().fetchAny();
        });
    }

    /**
     * Numeric-target insert: the same null checks as the text overload, but TO_S is always null
     * and TO_TYPE is stored as given without being checked.
     */
    public static RelonsThisAnnodeOnlyRecord addLocalRelon(Long be_nid, Byte ntype, Long txid, Long from_nid, Byte type, Long reln,
            Byte to_type, Long toA) {

        if (be_nid == null){
            System.out.println("no be_nid, skipping addLocalRelon");
            return null;
        }
        if (ntype == null){
            System.out.println("no ntype, skipping addLocalRelon");
            return null;
        }
        if (txid == null){
            System.out.println("no txid, skipping addLocalRelon");
            return null;
        }
        if (from_nid == null){
            System.out.println("no from_nid, skipping addLocalRelon");
            return null;
        }
        if (type == null){
            System.out.println("no type, skipping addLocalRelon");
            return null;
        }
        if (reln == null){
            System.out.println("no reln, skipping addLocalRelon");
            return null;
        }
        if (to_type == null){
            System.out.println("no to_type, skipping addLocalRelon");
            return null;
        }
        // A null target ends the call here, which is how the owner and approval helpers get a null
        // record back.
        if (toA == null){
            System.out.println("no toA, skipping addLocalRelon");
            return null;
        }

        // The column list is ordered differently from the text overload, but each value lines up
        // with its own column.
        RelonsThisAnnodeOnlyRecord rr_return2 = Db.useDSLContext(ctx -> {

            return ctx.insertInto(RELONS_THIS_ANNODE_ONLY).columns(RELONS_THIS_ANNODE_ONLY.TRANSACTION_ID,
                    RELONS_THIS_ANNODE_ONLY.NTYPE,
                    RELONS_THIS_ANNODE_ONLY.BE, RELONS_THIS_ANNODE_ONLY.FROM_NID,
                    RELONS_THIS_ANNODE_ONLY.TYPE, RELONS_THIS_ANNODE_ONLY.RELN, RELONS_THIS_ANNODE_ONLY.TO_TYPE,
                    RELONS_THIS_ANNODE_ONLY.TO_A, RELONS_THIS_ANNODE_ONLY.TO_S,

                    RELONS_THIS_ANNODE_ONLY.HEIGHT)
                    .values(txid, ntype, be_nid, from_nid, type, reln, to_type, toA, null, ANNE.getHeight())
                    .onConflictDoNothing().returning().fetchAny();
        });
        return rr_return2;
    }

    /**
     * Exact, case-sensitive match on the fingerprint text; returns the from nid of any matching
     * row, or null.
     */
    public static Long getFileNidByFinger(String finger) {
        RelonsThisAnnodeOnlyRecord rel = Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.RELN.eq(Consts.NID_FILE_FINGERPRINT))
                    .and(RELONS_THIS_ANNODE_ONLY.TO_S.eq(finger)).fetchAny();
        });
        if (rel == null) {
            return null;
        }
        return rel.getFromNid();
    }

    /**
     * Writes every TEMP-space relon of the entry into the table and then marks both the relons and
     * the entry as LOCAL_ONLY.
     */
    public static void addAllFromNDE(NeuronDataEntry nde) {
        System.out.println("addAllFromNDE "+nde.getName());
        // cnt is the 1-based position in the list and goes into the seed for each relon's id.
        int cnt = 0;
        ArrayList<RelonsSuper> rels = nde.getRelonsSuper();
        CDEBUG.printf3(CYAN, "adding all relons to local ghost", GREEN, nde.getName(), YELLOW,
                "relons to add: " + rels.size());
        for (RelonsSuper rel : rels) {
            // The counter rises before the skip checks, so skipped entries still take up a
            // position and later ids stay unchanged.
            cnt++;
            // Relons in any other space are assumed stored already and are left alone.
            if (rel.space.equals(DATA_SPACE.TEMP)) {
                NeuronDataEntry relNDE = rel.getRelnNDE();
                if (rel.getFromNid() == null) {
                    CDEBUG.printf(RED, "skipping relon, no FROM. FIX THIS.");
                    continue;
                }
                if (rel.getReln() == null) {
                    CDEBUG.printf(RED, "skipping relon, no RELN. FIX THIS.");
                    continue;
                }
                // The seed combines the from nid, the reln and the list position, so two relons
                // sharing from and reln at different positions get different ids.
                Long etxid1 = Conversions.getSeededLongFromString(rel.getFromNid() + rel.getReln() + cnt + "");
                // TO_TYPE 1 uses the numeric target through the Long overload; every other type
                // goes through the text overload with TO_S.
                if (rel.getToType() == (byte) 1) {
                    LOCALRELONHELPER.addLocalRelon(nde.getBeNid(), nde.ntype, etxid1, rel.getFromNid(), rel.getType(),
                            rel.getReln(), rel.getToType(), rel.getToA());
                    if (relNDE != null && relNDE.getName() != null)
                        CDEBUG.printf3(CYAN, "saving rel", GREEN, relNDE.getName(), YELLOW, "to " + rel.getToA());
                    else
                        CDEBUG.printf3(CYAN, "saving rel", GREEN, rel.getReln() + "", YELLOW, "to " + rel.getToA());

                } else {
                    LOCALRELONHELPER.addLocalRelon(nde.getBeNid(), nde.ntype, etxid1, rel.getFromNid(), rel.getType(),
                            rel.getReln(), rel.getToType(), rel.getToS());
                    if (relNDE != null && relNDE.getName() != null)
                        CDEBUG.printf3(CYAN, "saving rel", GREEN, relNDE.getName(), YELLOW, "to " + rel.getToS());
                    else
                        CDEBUG.printf3(CYAN, "saving rel", GREEN, rel.getReln() + "", YELLOW, "to " + rel.getToS());
                }

                // The relon is marked LOCAL_ONLY whether the insert returned a row or was skipped
                // by a conflict.
                rel.updateSpace(DATA_SPACE.LOCAL_ONLY);

            }
        }
        // The entry is marked LOCAL_ONLY even when some of its relons were skipped above.
        nde.updateSpace(DATA_SPACE.LOCAL_ONLY);

    }

    /**
     * Returns the whole table with no filter.
     */
    public static Collection<RelonsThisAnnodeOnlyRecord> getAll() {
        return Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY).fetch();
        });
    }

    /**
     * All rows filed under the ancron BE, whatever their relation.
     */
    public static Collection<RelonsThisAnnodeOnlyRecord> getANCRONS() {
        Long nid_ancron = ANCRON_OBJ.NID_ANCRON;
        return Db.useDSLContext(ctx -> {
            return ctx.selectFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.BE.eq(nid_ancron)).fetch();
        });
    }

    /**
     * An ancron counts as active when any of its rows links NID_ACTIVE to NID_YES in TO_A; each
     * qualifying nid appears once.
     */
    public static ArrayList<Long> getAllActiveANCRONS() {
        Long nid_ancron = ANCRON_OBJ.NID_ANCRON;

        List<Long> ancron_nids = Db.useDSLContext(ctx -> {
            return ctx.selectDistinct(RELONS_THIS_ANNODE_ONLY.FROM_NID)
                    .from(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.BE.eq(nid_ancron))
                    .and(RELONS_THIS_ANNODE_ONLY.RELN.eq(ANCRON_OBJ.NID_ACTIVE))
                    .and(RELONS_THIS_ANNODE_ONLY.TO_A.eq(ANCRON_OBJ.NID_YES)).fetchInto(Long.class);
        });

        // Copies the fetched list into a new ArrayList to match the return type.
        return new ArrayList<Long>(ancron_nids);
    }

    /**
     * Replaces old_ghost_nid with new_nid in TO_A, RELN, FROM_NID and BE, then logs how many row
     * updates were made.
     */
    public static void updateFromRelnToBe(Long old_ghost_nid, Long new_nid) {

        // Either nid being null stops the method before any update.
        if (old_ghost_nid == null || new_nid == null) {
            CDEBUG.printf(RED, "FIX THIS NULL NID (updateFromRelnToBe)");
            return;
        }

        CDEBUG.printf3(CYAN, "updateFromRelnTo", BLUE, "old ghost nid " + old_ghost_nid, YELLOW,
                "new nid " + new_nid);

        int updated_records = 0;

        // Each update filters on its own column only, so the four can run in any order without one
        // hiding rows from another.
        int tos = Db.useDSLContext(ctx -> {
            return ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.TO_A, new_nid)
                    .where(RELONS_THIS_ANNODE_ONLY.TO_A.eq(old_ghost_nid)).execute();
        });
        updated_records = updated_records + tos;

        int relns = Db.useDSLContext(ctx -> {
            return ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.RELN, new_nid)
                    .where(RELONS_THIS_ANNODE_ONLY.RELN.eq(old_ghost_nid)).execute();
        });
        updated_records = updated_records + relns;

        int froms = Db.useDSLContext(ctx -> {
            return ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.FROM_NID, new_nid)
                    .where(RELONS_THIS_ANNODE_ONLY.FROM_NID.eq(old_ghost_nid)).execute();
        });
        updated_records = updated_records + froms;

        int bes = Db.useDSLContext(ctx -> {
            return ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.BE, new_nid)
                    .where(RELONS_THIS_ANNODE_ONLY.BE.eq(old_ghost_nid)).execute();
        });

        // The total counts updates, not rows: a row with the old nid in both FROM_NID and TO_A
        // adds 2.
        updated_records = updated_records + bes;

        CDEBUG.printf2(CYAN,"updateFromRelnTo",YELLOW,"updates:"+updated_records);

    }

    /**
     * Overwrites TO_A of the stored row with the same transaction id using the relon's current
     * target; TO_TYPE and TO_S stay as they were.
     */
    public static void updateToA(RelonsSuper hasRelon) {
        CDEBUG.printf2(CYAN,"no stores test txid update",CDEBUG.YELLOW,hasRelon.getTXID()+"");
        Db.useDSLContext(ctx -> {
            return ctx.update(RELONS_THIS_ANNODE_ONLY)
                    .set(RELONS_THIS_ANNODE_ONLY.TO_A, hasRelon.getToA())
                    .where(RELONS_THIS_ANNODE_ONLY.TRANSACTION_ID.eq(hasRelon.getTXID())).execute();
        });
    }

    /**
     * Removes every row from this nid through this relation, for any target.
     */
    public static void deleteAllFromWithReln(Long nid, Long reln) {
        Db.useDSLContext(ctx -> {
            ctx.deleteFrom(RELONS_THIS_ANNODE_ONLY)
                    .where(RELONS_THIS_ANNODE_ONLY.FROM_NID.eq(nid))
                    .and(RELONS_THIS_ANNODE_ONLY.RELN.eq(reln)).execute();
        });

    }

}
