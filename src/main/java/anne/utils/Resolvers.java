/*
 * Checks whether a person with a given name and birthday is already recorded, searching both narr
 * and collab3 records, and reports the outcome as JSON. getPersonWithBday resolves the birthday
 * date to a nid, finds person neurons whose label contains the name or alias, then asks both
 * tables for birthday relons from those neurons to that date; c3AndNarr turns the findings into a
 * status object marked taken or available. getRelonsWithIDs is a separate lookup of ANNE-owned
 * narr rows by reln and string value.
 */
package anne.utils;

import anne.db.tables.Anbls;
import anne.db.tables.Collab3;
import anne.db.tables.Narr;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;

import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.SelectConditionStep;

public class Resolvers {
    public static JsonObject getPersonWithBday(String bday, String name, String alias) {
        // The date is looked up first in narr, where its nid is the record's from nid, and only on
        // a miss in collab3, where it is the record's toA; an unknown date means nobody can hold
        // it, so the answer is available.
        NarrRecord rr = DBHelper.getNarrByTextAndBe(Consts.NID_DATE_GREGORIAN,bday,Consts.NID_ANNE);
        Collab3Record c3 = null;

        Long bday_nid = null;
        if (rr == null) {
            //try collab3
            c3 = Collab3Helper.getC3ByTextAndBe(Consts.NID_DATE_GREGORIAN,bday);
            if (c3 == null) {
                return c3AndNarr(null,null);
            }
            else {
                bday_nid = c3.getToA();
            }
        }
        else {
            bday_nid = rr.getFromNid();
        }

        // name must be non-null, since getTextAndBe calls replaceAll on it; alias is tried only
        // when name finds nothing, and height 0 admits neurons from every height at or above 0.
        Collection<NeuronsRecord> neurons = getTextAndBe(name, Consts.NID_PERSON, 0);
        if ((neurons == null || neurons.size() == 0) && alias != null && alias.length() > 0) {
            neurons = getTextAndBe(alias, Consts.NID_PERSON, 0);
        }
        // getTextAndBe returns null when no label matches, which ends the search as available; an
        // empty non-null result carries on with no froms.
        if (neurons == null) {
            return c3AndNarr(null,null);
        }
        //now, run through the froms, taking only the unique froms
        List<Long> froms = new ArrayList<Long>();
        // Several neuron rows can share a nid; the indexOf check keeps each once, e.g. rows for
        // nids 7, 7, 9 give froms [7, 9].
        for(NeuronsRecord r : neurons) {
            Long from = r.getNid();
            if (froms.indexOf(from) == -1) {
                froms.add(from);
            }
        }

        Collection<NarrRecord> finalz = getFromsWithMatchingReln(froms,Consts.NID_BIRTHDAY, bday_nid);
        // The date record itself is appended only when some person matched, so the reply lists it
        // alongside the matching birthday relons.
        if (finalz != null && finalz.size() > 0 && rr != null) {
            finalz.add(rr);
        }

        Collection<Collab3Record> collab3final = getC3FromsWithMatchingReln(froms,Consts.NID_BIRTHDAY, bday_nid);
        if (collab3final != null && collab3final.size() > 0 && c3 != null) {
            collab3final.add(c3);
        }

        return c3AndNarr(collab3final,finalz);
    }

    public static Collection<NeuronsRecord> getTextAndBe(String text, Long be, Integer height) {
        long startTime3 = System.nanoTime();
        // Commas are stripped before the case-insensitive substring match on labels, e.g. "Smith,
        // John" searches for "Smith John"; the matched nids then filter neurons by height, ANNE
        // ownership and be, and the start time goes to DBHelper.endTime with the row count on both
        // exits.
        String text2 = text.replaceAll(",", "");

        Collection<Long> nids = Db.useDSLContext(ctx -> {
            return ctx.select(Anbls.ANBLS.NID).from(Anbls.ANBLS).where(
                Anbls.ANBLS.ANBLSTR.containsIgnoreCase(text2)
            ).fetch().map(record -> record.get(Anbls.ANBLS.NID,Long.class));
        });
        
        if (nids == null || nids.size() == 0) {
            DBHelper.endTime(startTime3,0,"getTextAndBe");
            return null;
        }

        Collection<NeuronsRecord> neurons = Db.useDSLContext(ctx -> { SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(anne.db.tables.Neurons.NEURONS)
        .where( 
            anne.db.tables.Neurons.NEURONS.HEIGHT.greaterOrEqual(height)
            .and(anne.db.tables.Neurons.NEURONS.OWNED_BY.eq(Consts.NID_ANNE))
            .and(anne.db.tables.Neurons.NEURONS.NID.in(nids))
        );

        // Adds the be filter to the same request before it is fetched.
        request.and(anne.db.tables.Neurons.NEURONS.BE.eq(be));
        return request.fetch();
        }
        );

        DBHelper.endTime(startTime3,neurons.size(),"getTextAndBe");
        return neurons;
    }

    /**
     * Status is always good; the message is taken when either collection is non-empty, e.g. one
     * narr and no collabs gives taken, while both null gives available.
     */
    public static JsonObject c3AndNarr(Collection<Collab3Record> c3s, Collection<NarrRecord> narrs) {
        JsonObject jo = new JsonObject();
        int taken = 0;

        if (narrs != null && narrs.size() > 0) {
            jo.add("narrs",JsonHelper.processRelons(narrs));
            taken++;
        }

        if (c3s != null && c3s.size() > 0) {
            jo.add("collabs",JsonHelper.processCollabs3(c3s));
            taken++;
        }

        jo.addProperty("status","good");
        if (taken > 0) {
            jo.addProperty("message","taken");
        }
        else {
            jo.addProperty("message","available");
        }
        return jo;
    }

    /**
     * Matches rows from any of froms with reln reln_nid and target reln_to_a_nid, and returns null
     * rather than an empty collection, so callers test for null.
     */
    public static Collection<NarrRecord> getFromsWithMatchingReln(List<Long> froms, Long reln_nid, Long reln_to_a_nid) {
        Collection<NarrRecord> dbRecords = null;

        dbRecords = Db.useDSLContext(ctx -> { SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
        .where( 
            Narr.NARR.TO_A.eq(reln_to_a_nid)
            .and (Narr.NARR.RELN.eq(reln_nid))
            .and(
                Narr.NARR.FROM_NID.in(froms)
            )
            );

            return request.fetch();
        }
        );

        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }

        return null;
    }

    /**
     * Same query against collab3, with the same null-for-empty rule.
     */
    public static Collection<Collab3Record> getC3FromsWithMatchingReln(List<Long> froms, Long reln_nid, Long reln_to_a_nid) {
        Collection<Collab3Record> dbRecords = null;

        dbRecords = Db.useDSLContext(ctx -> { SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3)
        .where( 
            Collab3.COLLAB3.TO_A.eq(reln_to_a_nid)
            .and (Collab3.COLLAB3.RELN.eq(reln_nid))
            .and(
                Collab3.COLLAB3.FROM_NID.in(froms)
            )
            );

            return request.fetch();
        }
        );

        if (dbRecords != null && dbRecords.size() != 0) {
            return dbRecords;
        }

        return null;
    }

    /**
     * The two IN lists match independently rather than as pairs: relns [a, b] with vals [x, y]
     * also return a row with reln a and value y.
     */
    public static Collection<NarrRecord> getRelonsWithIDs(ArrayList<Long> relns, ArrayList<String> vals) {
        JsonObject jo = new JsonObject();
        jo.addProperty("status","good");

        return Db.useDSLContext(ctx -> { SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
            .where( 
                Narr.NARR.RELN.in(relns)
                .and(
                    Narr.NARR.TO_S.in(vals)
                ) 
                .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE)));

            return request.fetch();
        }
        );
    }
}
