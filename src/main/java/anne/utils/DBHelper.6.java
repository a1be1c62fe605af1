/*
 * Runs jOOQ queries over the NARR table and a few companion tables (RELONS, RELONS_AWARENESS,
 * RELONS_PAYMENT, COLLAB3) and returns the fetched records. Most methods open their own context
 * through Db.useDSLContext. The overloads that take a DSLContext run on the caller's context
 * instead, so they take part in whatever work the caller is already doing with it. The
 * neuron-relon lookups work in two hops: they find matching NARR rows owned by Consts.NID_ANNE,
 * collect the distinct neuron ids those rows point at or come from, and pass that list to
 * getAllOutsFroms. One getAllOuts overload packs several result sets into a single JsonObject
 * through JsonHelper, and no state is kept between calls.
 */
package anne.utils;
import static anne.db.tables.Collab3.COLLAB3;
import static anne.db.tables.Narr.NARR;
import static anne.db.tables.Relons.RELONS;
import static anne.db.tables.RelonsAwareness.RELONS_AWARENESS;
import static anne.db.tables.RelonsPayment.RELONS_PAYMENT;

import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.db.tables.records.RelonsRecord;
import brs.db.sql.Db;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

/**
 * Holds no fields and only static methods, so every call is independent of the others.
 */
public class DBHelper {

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

}
