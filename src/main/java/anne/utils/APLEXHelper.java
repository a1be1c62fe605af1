/*
 * Keeps per-id running counters in the APLEX table: positive, neutral and negative hit counts,
 * total annies credited, a fire count and the chain height of the last update. Every write method
 * reads the current row with fetchAny and then either updates it by adding to the stored values or
 * inserts a new row, all through the caller's DSLContext. incrimentAPLEX is the dispatcher that
 * picks, from a relon's type and target type, which of the increment methods runs and under which
 * ID_TYPE. mergeNeurons folds one neuron's counters into another's, and summarizeAwarvuForNidSince
 * is a read-only JSON report over RELONS_AWARENESS.
 */
package anne.utils;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANNE;
import anne.db.tables.records.AplexRecord;
import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.Record2;
import org.jooq.Result;
import org.jooq.SelectConditionStep;
import org.jooq.impl.DSL;

import static anne.db.tables.Aplex.APLEX;
import static anne.db.tables.Narr.NARR;
import static anne.db.tables.RelonsAwareness.RELONS_AWARENESS;

public class APLEXHelper {
    
    /**
     * Adds the absorbed counters to the survivor's APLEX row, or creates that row when it is
     * missing. Only absorbedNR is checked for null and used in the log message; the counters
     * themselves come from absorbed, which may be null, and then counts as all zeros. A null
     * absorbedNR or a null survivor_nid logs and returns without touching the table.
     */
    public static void mergeNeurons(DSLContext ctx, Long survivor_nid, NaplexRecord absorbed, NeuronsRecord absorbedNR) {
        if (absorbedNR==null) { NetworkParametersAnneBase.getInstance().AL1Log("(mergeNeurons) TROUBLE, early exit, no absorbed, survivor:"+survivor_nid); return; }
        if (survivor_nid==null) { NetworkParametersAnneBase.getInstance().AL1Log("(mergeNeurons) TROUBLE, early exit, no survivor_nid, absorbed:"+absorbedNR.getNid().toString()); return; }
        Integer height = ANNE.getBlockchain().getHeight();

        // The lookup matches on ID alone, so a row of any ID_TYPE for survivor_nid is picked up
        // and updated.
        SelectConditionStep<AplexRecord> request = ctx.selectFrom(APLEX).where(APLEX.ID.eq(survivor_nid));
        AplexRecord dbRecord = request.fetchAny();
        if (dbRecord!=null && dbRecord.size()>0) {
            Integer pos1 = dbRecord.getPos();
            if (pos1==null) { pos1=0; }
            Integer pos2 = 0;
            if (absorbed!=null) { pos2 = absorbed.getPos(); }
            if (pos2==null) { pos2=0; }
            // A null column on either side counts as 0, so a stored POS of 4 and an absorbed POS
            // of null give 4 + 0 = 4; NEU, NEG, ANNIES_IN and FIRE are summed the same way.
            Integer pos3 = pos1+pos2;

            Integer neu1 = dbRecord.getNeu();
            if (neu1==null) { neu1=0; }
            Integer neu2 = 0;
            if (absorbed!=null) { neu2 = absorbed.getNeu(); }
            if (neu2==null) { neu2=0; }
            Integer neu3 = neu1+neu2;

            Integer neg1 = dbRecord.getNeg();
            if (neg1==null) { neg1=0; }
            Integer neg2 = 0;
            if (absorbed!=null) { neg2 = absorbed.getNeg(); }
            if (neg2==null) { neg2=0; }
            Integer neg3 = neg1+neg2;

            Long ai1 = dbRecord.getAnniesIn();
            if (ai1==null) { ai1=0L; }
            Long ai2 = 0L;
            if (absorbed!=null) { ai2 = absorbed.getAnniesIn(); }
            if (ai2==null) { ai2=0L; }
            Long ai3 = ai1+ai2;

            Long f1 = dbRecord.getFire();
            if (f1==null) { f1=0L; }
            Long f2 = 0L;
            if (absorbed!=null) { f2 = absorbed.getFire(); }
            if (f2==null) { f2=0L; }
            Long f3 = f1+f2;

            // All five sums and the current height are written in one statement, replacing the
            // stored values rather than adding to them again.
            ctx.update(APLEX)
                .set(APLEX.POS,pos3)
                .set(APLEX.NEU,neu3)
                .set(APLEX.NEG,neg3)
                .set(APLEX.ANNIES_IN,ai3)
                .set(APLEX.FIRE,f3)
                .set(APLEX.LAST_UPDATE_H,height)
                .where(APLEX.ID.eq(survivor_nid))
                .execute();
        }
        else {
            // No survivor row exists, so the absorbed counters become the survivor's starting
            // values.
            if (absorbed!=null) {
                // copy over from absorbed
                Integer pos1 = absorbed.getPos();
                if (pos1==null) { pos1=0; }
                Integer neu1 = absorbed.getNeu();
                if (neu1==null) { neu1=0; }
                Integer neg1 = absorbed.getNeg();
                if (neg1==null) { neg1=0; }
                Long ai1 = absorbed.getAnniesIn();
                if (ai1==null) { ai1=0L; }
                Long f1 = absorbed.getFire();
                if (f1==null) { f1=0L; }

                // New rows are given ID_TYPE 0, and LAST_UPDATE_H is not set on insert, only by
                // later updates.
                ctx.insertInto(APLEX)
                   .columns(APLEX.ID,APLEX.ANNIES_IN,APLEX.ID_TYPE,APLEX.FIRE,APLEX.POS,APLEX.NEG,APLEX.NEU)
                   .values(survivor_nid,ai1,(byte) 0,f1,pos1,neg1,neu1)
                   .execute();
            }
            else {
                // Without an absorbed record the survivor still gets a row, with every counter at
                // zero.
                ctx.insertInto(APLEX)
                   .columns(APLEX.ID,APLEX.ANNIES_IN,APLEX.ID_TYPE,APLEX.FIRE,APLEX.POS,APLEX.NEG,APLEX.NEU)
                   .values(survivor_nid,0L,(byte) 0,0L,0,0,0)
                   .execute();
            }
        }
    }
    
    
    /**
     * Records one hit of the given polarity for id under id_type: the matching POS, NEG or NEU
     * count and FIRE each go up by 1, and annies is added to ANNIES_IN. polarity must be non-null,
     * as longValue() is called on it. A polarity equal to none of the three constants writes
     * nothing.
     */
    public static void incrimentAplexPol(DSLContext ctx, Long id, Long polarity, Long annies, Byte id_type) {
        Integer height = ANNE.getBlockchain().getHeight();

        if (polarity.longValue() == Consts.NID_POS.longValue()) {
            SelectConditionStep<AplexRecord> request = ctx.selectFrom(APLEX).where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)));
            AplexRecord dbRecord = request.fetchAny();
            // Existing row: with POS 3, ANNIES_IN 100, FIRE 5 and annies 10, the update writes POS
            // 4, ANNIES_IN 110, FIRE 6; a null column is treated as if it were 0 before the
            // increment.
            if (dbRecord!=null && dbRecord.size()>0) {
                Integer pos1 = dbRecord.getPos();
                if (pos1==null) { pos1=1; }
                else { pos1 = pos1+1; }
                Long ai1 = dbRecord.getAnniesIn();
                if (ai1==null) { ai1=annies; }
                else { ai1 = ai1+annies; }
                Long f1 = dbRecord.getFire();
                if (f1==null) { f1=1L; }
                else { f1=f1+1L; }

                ctx.update(APLEX)
                    .set(APLEX.POS,pos1)
                    .set(APLEX.ANNIES_IN,ai1)
                    .set(APLEX.FIRE,f1)
                    .set(APLEX.LAST_UPDATE_H,height)
                    .where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)))
                    .execute();
            }
            else {
                // A first hit inserts the row with that polarity's count and FIRE at 1 and
                // ANNIES_IN equal to annies; the other two polarity columns are not given.
                ctx.insertInto(APLEX)
                   .columns(APLEX.ID,APLEX.ANNIES_IN,APLEX.ID_TYPE,APLEX.FIRE,APLEX.POS)
                   .values(id,annies,id_type,1L,1)
                   .execute();
            }
        }
        else if (polarity.longValue() == Consts.NID_NEG.longValue()) {
            SelectConditionStep<AplexRecord> request = ctx.selectFrom(APLEX).where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)));
            AplexRecord dbRecord = request.fetchAny();
            if (dbRecord!=null && dbRecord.size()>0) {
                Integer neg1 = dbRecord.getNeg();
                if (neg1==null) { neg1=1; }
                else { neg1 = neg1+1; }
                Long ai1 = dbRecord.getAnniesIn();
                if (ai1==null) { ai1=annies; }
                else { ai1 = ai1+annies; }
                Long f1 = dbRecord.getFire();
                if (f1==null) { f1=1L; }
                else { f1=f1+1L; }

                ctx.update(APLEX)
                    .set(APLEX.NEG,neg1)
                    .set(APLEX.ANNIES_IN,ai1)
                    .set(APLEX.FIRE,f1)
                    .set(APLEX.LAST_UPDATE_H,height)
                    .where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)))
                    .execute();
            }
            else {
                ctx.insertInto(APLEX)
                   .columns(APLEX.ID,APLEX.ANNIES_IN,APLEX.ID_TYPE,APLEX.FIRE,APLEX.NEG)
                   .values(id,annies,id_type,1L,1)
                   .execute();
            }
        }
        else if (polarity.longValue() == Consts.NID_NEU.longValue()) {
            SelectConditionStep<AplexRecord> request = ctx.selectFrom(APLEX).where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)));
            AplexRecord dbRecord = request.fetchAny();
            if (dbRecord!=null && dbRecord.size()>0) {
                Integer neu1 = dbRecord.getNeu();
                if (neu1==null) { neu1=1; }
                else { neu1 = neu1+1; }
                Long ai1 = dbRecord.getAnniesIn();
                if (ai1==null) { ai1=annies; }
                else { ai1 = ai1+annies; }
                Long f1 = dbRecord.getFire();
                if (f1==null) { f1=1L; }
                else { f1=f1+1L; }

                ctx.update(APLEX)
                    .set(APLEX.NEU,neu1)
                    .set(APLEX.ANNIES_IN,ai1)
                    .set(APLEX.FIRE,f1)
                    .set(APLEX.LAST_UPDATE_H,height)
                    .where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)))
                    .execute();
            }
            else {
                ctx.insertInto(APLEX)
                   .columns(APLEX.ID,APLEX.ANNIES_IN,APLEX.ID_TYPE,APLEX.FIRE,APLEX.NEU)
                   .values(id,annies,id_type,1L,1)
                   .execute();
            }
        }
        
        if (Math.random()>0.999) {
        }
    }
    
    /**
     * Counts RELONS_AWARENESS rows at or above since_height, grouped by RELN, and returns them as
     * a JSON object. The height filter is inclusive, so since_height 1000 counts rows recorded at
     * height 1000.
     */
    public static JsonElement summarizeAwarvuForNidSince(Long nid, Integer since_height) {
        Result<Record2<Long,Integer>> result;

        // this particular nid summarizes awareness across all targets
        if (nid!=MEMHANDLER.___SELF___.longValue()) {
            // Any other nid is filtered on TO_A, so only awareness aimed at that nid is counted.
            result = Db.useDSLContext(ctx -> ctx.select(RELONS_AWARENESS.RELN,DSL.count())
                                                .from(RELONS_AWARENESS)
                                                .where(RELONS_AWARENESS.TO_A.eq(nid))
                                                .and(RELONS_AWARENESS.HEIGHT.greaterOrEqual(since_height))
                                                .groupBy(RELONS_AWARENESS.RELN)
                                                .fetch());
        }
        else {
            result = Db.useDSLContext(ctx -> ctx.select(RELONS_AWARENESS.RELN,DSL.count())
                                                .from(RELONS_AWARENESS)
                                                .where(RELONS_AWARENESS.HEIGHT.greaterOrEqual(since_height))
                                                .groupBy(RELONS_AWARENESS.RELN)
                                                .fetch());
        }

        // The response always carries status "good", the query inputs, a "result" array of {nid,
        // count} entries and "results" holding that array's length; no matching rows give an empty
        // array and results 0.
        JsonObject json_response = new JsonObject();
        JsonArray jsonArr = new JsonArray();

        json_response.addProperty("status","good");
        json_response.addProperty("since_height",since_height);
        // Ids are rendered as unsigned values, so a negative signed long shows as its unsigned
        // 64-bit form.
        json_response.addProperty("for_nid",Convert.toUnsignedLong(nid));

        for (Record2<Long,Integer> rec : result) {
            Long reln = rec.get(NARR.RELN);
            int count = rec.get(DSL.count());

            JsonObject jo = new JsonObject();
            jo.addProperty("nid",Convert.toUnsignedLong(reln));
            jo.addProperty("count",count);
            jsonArr.add(jo);
        }

        json_response.add("result",jsonArr);
        // results is taken after the loop, so it equals the number of RELN groups returned.
        json_response.addProperty("results",jsonArr.size());

        return json_response;
    }

    /**
     * Adds annies to ANNIES_IN and 1 to FIRE for id under id_type, without touching the polarity
     * counts, inserting the row when absent.
     */
    public static void incrimentAnniesIn(DSLContext ctx, Long id, Long annies, Byte id_type) {
        Integer height = ANNE.getBlockchain().getHeight();

        SelectConditionStep<AplexRecord> request = ctx.selectFrom(APLEX).where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)));
        AplexRecord dbRecord = request.fetchAny();
       if (dbRecord != null && dbRecord.size()>0) {
                              // Unlike incrimentAplexPol there is no null fallback here: an
                              // existing row must have non-null ANNIES_IN and FIRE, or the
                              // unboxing for the addition throws.
                              ctx.update(APLEX)
                                          .set(APLEX.ANNIES_IN,dbRecord.getAnniesIn()+annies)
                                                  .set(APLEX.FIRE,dbRecord.getFire()+1L)
                                                          .set(APLEX.LAST_UPDATE_H,height)
                                                                  .where(APLEX.ID.eq(id).and(APLEX.ID_TYPE.eq(id_type)))
                                                                          .execute();
                                                                              }
                                                                                  else {
                                                                                                  // A new row starts with FIRE 1 and ANNIES_IN equal
                                                                                                  // to annies.
                                                                                                  ctx.insertInto(APLEX)
                                                                                                              .columns(APLEX.ID,APLEX.ANNIES_IN,APLEX.ID_TYPE,APLEX.FIRE)
                                                                                                                          .values(id,annies,id_type,1L)
                                                                                                                                      .execute();
                                                                                                                                              }
        
        if (Math.random()>0.999) {
        }
    }


    /**
     * Credits APLEX for one relon, each credit being Consts.ANNIES_RELON_PART_FIREFEE annies plus
     * one fire. Type 7 credits nothing. Type 4 credits only the target to_a, with a polarity when
     * one can be found; every other type credits reln and, when to_type is 1, also to_a.
     */
    public static void incrimentAPLEX(DSLContext ctx, byte type, Long reln, Long to_a, byte to_type) {
        if (type==7) { return; }
        Byte id_type = (byte) 0;

        // id_type is 1 only when to_type is 2; otherwise every credit below goes to ID_TYPE 0.
        if (to_type==2) { id_type = (byte) 1; }

        if (type == 4) {
            // The polarity stored for reln is tried first.
            Long polarity = DBHelper.getPolarity(reln);
            if (polarity!=null) {
                incrimentAplexPol(ctx, to_a, polarity, Consts.ANNIES_RELON_PART_FIREFEE, id_type);
            }
            else {
                // With no stored polarity, a reln that is itself one of the three polarity
                // constants is used as the polarity directly.
                if (reln.longValue() == Consts.NID_POS.longValue()) { polarity = Consts.NID_POS; }
                else if (reln.longValue() == Consts.NID_NEG.longValue()) { polarity = Consts.NID_NEG; }
                else if (reln.longValue() == Consts.NID_NEU.longValue()) { polarity = Consts.NID_NEU; }

                if (polarity!=null) {
                    incrimentAplexPol(ctx, to_a, polarity, Consts.ANNIES_RELON_PART_FIREFEE, id_type);
                }
                else {
                    // No polarity at all: to_a still gets the annies and fire, but no POS, NEG or
                    // NEU count.
                    incrimentAnniesIn(ctx, to_a, Consts.ANNIES_RELON_PART_FIREFEE, id_type);
                }
            }
        }
        else if (type != 7) {
            incrimentAnniesIn(ctx, reln, Consts.ANNIES_RELON_PART_FIREFEE, id_type);

            // For to_type 1, id_type is still 0, so both reln and to_a are credited under ID_TYPE
            // 0.
            if (to_type == 1) {
                incrimentAnniesIn(ctx, to_a, Consts.ANNIES_RELON_PART_FIREFEE, id_type);
            }
        }
    }

    /**
     * Gives one sponsor fire to every relon transaction that nid made and that matches the filter
     * below, passing each transaction id to incrimentRelonAnniesIn.
     */
    public static void incrimentRelonsFromAnnex(DSLContext ctx, Long nid, int height) {
        // Rows must be from nid, owned by Consts.NID_ANNE, have a relon sponsor and have a height
        // strictly below the given height; a row at exactly that height is skipped.
        SelectConditionStep<NarrRecord> request =
                ctx.selectFrom(NARR).where(NARR.FROM_NID.eq(nid)
                                                        .and(NARR.OWNED_BY.eq(Consts.NID_ANNE))
                                                        .and(NARR.RELON_SPONSOR.isNotNull())
                                                        .and(NARR.HEIGHT.lessThan(height))
                                          );
            Collection<NarrRecord> dbRecords = request.fetch();

            if (dbRecords!=null && dbRecords.size()>0) {
                // Each matching row is credited separately, so two rows with the same transaction
                // id credit that id twice.
                for(NarrRecord r: dbRecords) {
                    Long txid = r.getTransactionId();
                    incrimentRelonAnniesIn(ctx, txid, AnnexHelper.RELON_SPONSOR_FIRE);
                }
            }
    }

    /**
     * Same update-or-insert as incrimentAnniesIn, but keyed on a transaction id with ID_TYPE fixed
     * at 1; an existing row must have non-null ANNIES_IN and FIRE.
     */
    public static void incrimentRelonAnniesIn(DSLContext ctx, Long txid, long annies) {
        Integer height = ANNE.getBlockchain().getHeight();

        SelectConditionStep<AplexRecord> request =
                ctx.selectFrom(APLEX).where(APLEX.ID.eq(txid).and(APLEX.ID_TYPE.eq((byte) 1)));
            AplexRecord dbRecord = request.fetchAny();
            if (dbRecord!=null && dbRecord.size()>0) {
                ctx.update(APLEX)
                    .set(APLEX.ANNIES_IN,dbRecord.getAnniesIn()+annies)
                    .set(APLEX.FIRE,dbRecord.getFire()+1L)
                    .set(APLEX.LAST_UPDATE_H,height)
                    .where(APLEX.ID.eq(txid).and(APLEX.ID_TYPE.eq((byte) 1)))
                    .execute();
            }
            else {
                // The first credit creates the row with FIRE 1 and ANNIES_IN equal to annies.
                ctx.insertInto(APLEX)
                   .columns(APLEX.ID,APLEX.ANNIES_IN,APLEX.ID_TYPE,APLEX.FIRE)
                   .values(txid,annies,(byte) 1,1L)
                   .execute();
            }
    }


}
