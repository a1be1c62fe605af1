/*
 * Keeps in-memory counters for numiner entries in the mempool and builds JSON reports from the
 * RELONS_PAYMENT and NARR tables through jOOQ. Entries are counted one at a time by
 * incrEntriesInMempool, and mempoolWasReset zeroes both counters together; appendMetaForComs
 * copies the current values into an outgoing JSON object. Each payment query opens its own DSL
 * context, maps the five numiner win reln ids to the labels FULL, PARTIAL_MID, CONSO, PARTIAL_MINI
 * and PARTIAL_BIG, and aggregates matching payment rows into a JSON array. The last two methods
 * read NARR rows from fixed senders, either as formatted records or as a plain count.
 */
package anne.NUMINER;

import static anne.db.tables.Narr.NARR;
import static anne.db.tables.RelonsPayment.RELONS_PAYMENT;

import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.db.sql.Db;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.jooq.Field;
import org.jooq.impl.DSL;

/**
 * All members are static, so the two mempool counters are process-wide state shared by every
 * caller.
 */
public class NuminerHelper {

    /**
     * Only incrEntriesInMempool increments this count, and only mempoolWasReset zeroes it.
     */
    private static int numiner_entries_in_mempool = 0;
    public static int getMempoolNumineEntires(){
        return numiner_entries_in_mempool;
    }

    public static void incrEntriesInMempool(){
        numiner_entries_in_mempool++;
    }

    /**
     * This field is public, so code outside this class adjusts it directly; within this class only
     * mempoolWasReset writes it.
     */
    public static Long numiner_mempool_net_add_balance = 0L;
    /**
     * Both counters are zeroed together so the next appendMetaForComs never mixes a fresh entry
     * count with a stale balance.
     */
    public static void mempoolWasReset(){
        numiner_entries_in_mempool = 0;
        numiner_mempool_net_add_balance = 0L;
    }


    /**
     * The caller's object is changed in place and the same instance is returned, so calls can be
     * chained; an existing "meta_numiner" member is replaced.
     */
    public static JsonObject appendMetaForComs(JsonObject jo) {
        JsonObject meta = new JsonObject();

        meta.addProperty("numiner_entries_in_mempool", numiner_entries_in_mempool);
        // Concatenating with an empty string writes the balance as a JSON string (1500 becomes
        // "1500"), while the entry count above stays a JSON number.
        meta.addProperty("numiner_mempool_net_add_balance", numiner_mempool_net_add_balance + "");

        jo.add("meta_numiner", meta);

        return jo;
    }

    /**
     * The inner query groups payments by recipient and win type, counts the rows as hits, and
     * numbers recipients within each win type by hits descending, then to_a ascending. Because
     * row_number gives tied recipients distinct ranks, X=3 returns at most 3 rows per win type, so
     * at most 15 in total. X of 0 or less returns an empty array, since ranks start at 1.
     */
    public static JsonArray queryForXLeaders(int X) {
        // Db.useDSLContext hands back whatever the lambda returns, here the filled array.
        return Db.useDSLContext(ctx -> {
            JsonArray jsonArray = new JsonArray();
            
            // WIN TYPES with hardcoded relns
            Field<String> relnName = DSL.case_(RELONS_PAYMENT.RELN)
                .when(Consts.NID_NUMINER_FULL_WINNER, "FULL")
                .when(Consts.NID_NUMINER_PARTIAL_MID_SHARE, "PARTIAL_MID")
                .when(Consts.NID_NUMINER_CONSOLATION, "CONSO")
                .when(Consts.NID_NUMINER_PARTIAL_MINI_SHARE, "PARTIAL_MINI")
                .when(Consts.NID_NUMINER_PARTIAL_BIG_SHARE, "PARTIAL_BIG")
                .as("wintype");
                     
            // Build ranked subquery
            var rankedRelns = ctx.select(
                    RELONS_PAYMENT.TO_A,
                    relnName,
                    DSL.count().as("hits"),
                    DSL.rowNumber().over(DSL.partitionBy(relnName).orderBy(DSL.count().desc(), RELONS_PAYMENT.TO_A)).as("rank")
                )
                .from(RELONS_PAYMENT)
                .where(RELONS_PAYMENT.RELN.in(
                        Consts.NID_NUMINER_FULL_WINNER, Consts.NID_NUMINER_PARTIAL_MID_SHARE, Consts.NID_NUMINER_CONSOLATION,
                        Consts.NID_NUMINER_PARTIAL_MINI_SHARE, Consts.NID_NUMINER_PARTIAL_BIG_SHARE
                )
                )
                .groupBy(RELONS_PAYMENT.TO_A, relnName)
                .asTable("ranked_relns");

            // Execute query and process result
            ctx.select(
                        rankedRelns.field("to_a", Long.class),
                        rankedRelns.field("wintype", String.class),
                        rankedRelns.field("hits", Integer.class),
                        rankedRelns.field("rank", Integer.class)
                    )
                    .from(rankedRelns)
                    .where(rankedRelns.field("rank", Integer.class).le(X))
                    .orderBy(rankedRelns.field("wintype"), rankedRelns.field("hits").desc(), rankedRelns.field("to_a"))
                    .fetchStream()
                    .forEach(record -> {
                        // Rows arrive in the outer query's order: win type alphabetically, then
                        // hits descending, then recipient id. They are appended in that order.
                        JsonObject jsonObject = new JsonObject();
                        // The recipient id is formatted with Conversions.getUnsignedString and
                        // published under "user_nid", whereas queryForUserRanks publishes it under
                        // "to_a".
                        jsonObject.addProperty("user_nid", Conversions.getUnsignedString(record.get("to_a", Long.class)));
                        jsonObject.addProperty("wintype", record.get("wintype", String.class));
                        jsonObject.addProperty("hits", record.get("hits", Integer.class));
                        jsonObject.addProperty("rank", record.get("rank", Integer.class));
                        jsonArray.add(jsonObject);
                    });

            return jsonArray;
        });
    }


    /**
     * The ranks are computed over every recipient before the outer filter picks out user_nid. Each
     * rank is therefore the user's standing among all recipients of that win type. Moving the user
     * filter into the inner query would make every rank 1. The result holds one row per win type
     * the user has received, and it is empty if the user has none.
     */
    public static JsonArray queryForUserRanks(Long user_nid) {
        return Db.useDSLContext(ctx -> {
            JsonArray jsonArray = new JsonArray();
            
            // WIN TYPES with hardcoded relns
            Field<String> relnName = DSL.case_(RELONS_PAYMENT.RELN)
                .when(Consts.NID_NUMINER_FULL_WINNER, "FULL")
                .when(Consts.NID_NUMINER_PARTIAL_MID_SHARE, "PARTIAL_MID")
                .when(Consts.NID_NUMINER_CONSOLATION, "CONSO")
                .when(Consts.NID_NUMINER_PARTIAL_MINI_SHARE, "PARTIAL_MINI")
                .when(Consts.NID_NUMINER_PARTIAL_BIG_SHARE, "PARTIAL_BIG")
                .as("wintype");
                     
            // Build ranked subquery
            var rankedRelns = ctx.select(
                    RELONS_PAYMENT.TO_A,
                    relnName,
                    DSL.count().as("hits"),
                    DSL.rowNumber().over(
                        DSL.partitionBy(relnName).orderBy(DSL.count().desc(), 
                        RELONS_PAYMENT.TO_A)
                    ).as("rank")
                )
                .from(RELONS_PAYMENT)
                .where(RELONS_PAYMENT.RELN.in(
                    Consts.NID_NUMINER_FULL_WINNER, 
                    Consts.NID_NUMINER_PARTIAL_MID_SHARE, 
                    Consts.NID_NUMINER_CONSOLATION,
                    Consts.NID_NUMINER_PARTIAL_MINI_SHARE, 
                    Consts.NID_NUMINER_PARTIAL_BIG_SHARE))
                .groupBy(RELONS_PAYMENT.TO_A, relnName)
                .asTable("ranked_relns");

            // Execute query and process result
            ctx.select(
                    rankedRelns.field("to_a", Long.class),
                    rankedRelns.field("wintype", String.class),
                    rankedRelns.field("hits", Integer.class),
                    rankedRelns.field("rank", Integer.class)
                )
                .from(rankedRelns)
                .where(rankedRelns.field("to_a", Long.class).eq(user_nid)
                )
                .orderBy(rankedRelns.field("wintype"), rankedRelns.field("hits").desc(), rankedRelns.field("to_a"))
                .fetchStream()
                .forEach(record -> {
                    JsonObject jsonObject = new JsonObject();
                    // The key here is "to_a", while queryForXLeaders writes the same value under
                    // "user_nid".
                    jsonObject.addProperty("to_a", Conversions.getUnsignedString(record.get("to_a", Long.class)));
                    jsonObject.addProperty("wintype", record.get("wintype", String.class));
                    jsonObject.addProperty("hits", record.get("hits", Integer.class));
                    jsonObject.addProperty("rank", record.get("rank", Integer.class));
                    jsonArray.add(jsonObject);
                });
    
            return jsonArray;
        });
    }
    



    /**
     * This totals payouts and hit counts per win type across all heights and recipients. Grouping
     * and ordering use DSL.field("wintype"), which refers to the CASE column by its select alias.
     */
    public static JsonArray queryForSummary() {
        return Db.useDSLContext(ctx -> {
            JsonArray jsonArray = new JsonArray();
            
            // WIN TYPES with hardcoded relns
            Field<String> relnName = DSL.case_(RELONS_PAYMENT.RELN)
                .when(Consts.NID_NUMINER_FULL_WINNER, "FULL")
                .when(Consts.NID_NUMINER_PARTIAL_MID_SHARE, "PARTIAL_MID")
                .when(Consts.NID_NUMINER_CONSOLATION, "CONSO")
                .when(Consts.NID_NUMINER_PARTIAL_MINI_SHARE, "PARTIAL_MINI")
                .when(Consts.NID_NUMINER_PARTIAL_BIG_SHARE, "PARTIAL_BIG")
                .as("wintype");
    
            // Execute DSL query
            ctx.select(
                    relnName,
                    DSL.sum(RELONS_PAYMENT.ANNIES).as("total_annies_payout"),
                    DSL.count().as("hits"))
                .from(RELONS_PAYMENT)
                .where(RELONS_PAYMENT.RELN.in(
                    Consts.NID_NUMINER_FULL_WINNER,
                    Consts.NID_NUMINER_PARTIAL_MID_SHARE,
                    Consts.NID_NUMINER_CONSOLATION,
                    Consts.NID_NUMINER_PARTIAL_MINI_SHARE, 
                    Consts.NID_NUMINER_PARTIAL_BIG_SHARE
                ))
                .groupBy(DSL.field("wintype"))
                .orderBy(DSL.field("wintype"))
                // Execute query
                .fetchStream()
                .forEach(record -> {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("wintype", record.get("wintype", String.class));
                    jsonObject.addProperty("hits", record.get("hits", Integer.class));
                    jsonObject.addProperty("total_annies_payout", record.get("total_annies_payout", Long.class));

                    // Integer division drops the remainder twice. For example, 12345 annies over 4
                    // hits gives 123, then 30 per hit. A group always holds at least one row, so
                    // hits is never zero here.
                    Long anne = record.get("total_annies_payout", Long.class) / 100L;
                    jsonObject.addProperty("anne_per_hit", anne / record.get("hits", Integer.class));
                    jsonArray.add(jsonObject);
                });

            return jsonArray;
        });
    }


    /**
     * Same aggregation as queryForSummary, but restricted to payments at height h to the single
     * recipient user_nid. The array is empty when that user received no numiner payments at that
     * height.
     */
    public static JsonArray queryForRoundSummary(Long user_nid, int h) {
        return Db.useDSLContext(ctx -> {
            JsonArray jsonArray = new JsonArray();
    
            // WIN TYPES with hardcoded relns
            Field<String> relnName = DSL.case_(RELONS_PAYMENT.RELN)
                .when(Consts.NID_NUMINER_FULL_WINNER, "FULL")
                .when(Consts.NID_NUMINER_PARTIAL_MID_SHARE, "PARTIAL_MID")
                .when(Consts.NID_NUMINER_CONSOLATION, "CONSO")
                .when(Consts.NID_NUMINER_PARTIAL_MINI_SHARE, "PARTIAL_MINI")
                .when(Consts.NID_NUMINER_PARTIAL_BIG_SHARE, "PARTIAL_BIG")
                .as("wintype");
    
            // Execute DSL query
            ctx.select(
                    relnName,
                    DSL.sum(RELONS_PAYMENT.ANNIES).as("total_annies_payout"),
                    DSL.count().as("hits"))
                .from(RELONS_PAYMENT)
                .where(RELONS_PAYMENT.RELN.in(
                    Consts.NID_NUMINER_FULL_WINNER,
                    Consts.NID_NUMINER_PARTIAL_MID_SHARE, 
                    Consts.NID_NUMINER_CONSOLATION, 
                    Consts.NID_NUMINER_PARTIAL_MINI_SHARE, 
                    Consts.NID_NUMINER_PARTIAL_BIG_SHARE))
                .and(RELONS_PAYMENT.HEIGHT.eq(h))
                .and(RELONS_PAYMENT.TO_A.eq(user_nid))
                .groupBy(DSL.field("wintype"))
                .orderBy(DSL.field("wintype"))
                // Execute query
                .fetchStream()
                .forEach(record -> {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("wintype", record.get("wintype", String.class));
                    jsonObject.addProperty("hits", record.get("hits", Integer.class));
                    jsonObject.addProperty("total_annies_payout", record.get("total_annies_payout", Long.class));
                    // As in queryForSummary, annies are divided by 100 and then by hits with
                    // integer division, so fractions are lost at each step.
                    Long anne = record.get("total_annies_payout", Long.class) / 100L;
                    jsonObject.addProperty("anne_per_hit",   anne / record.get("hits", Integer.class));
                    jsonArray.add(jsonObject);
                });
    
            return jsonArray;
        });
    }


    /**
     * The ten reln ids collected below are the record categories read from NARR. Rows must also
     * have type 3 and come from NID_NUME, and they are returned newest height first. Turning the
     * fetched rows into JSON is left to JsonHelper.processRelons.
     */
    public static JsonElement queryForAlltime() {

        ArrayList<Long> alltimes = new ArrayList<>();
        alltimes.add(Consts2.NID_NC_MOST_ENTRIES_IN_A_ROUND);
        alltimes.add(Consts2.NID_NC_MOST_WINS_IN_A_ROUND);
        alltimes.add(Consts2.NID_NRC_LONGEST_OVERTIME);

        alltimes.add(Consts2.NID_NRI_MOST_ENTRIES_IN_RND);
        alltimes.add(Consts2.NID_NRI_MOST_WINS_IN_RND);
        alltimes.add(Consts2.NID_NRI_MOST_BIGS_IN_RND);
        alltimes.add(Consts2.NID_NRI_MOST_MIDS_IN_RND);
        alltimes.add(Consts2.NID_NRI_MOST_MINIS_IN_RND);
        alltimes.add(Consts2.NID_NRI_MOST_CONSOS_IN_RND);
        alltimes.add(Consts2.NID_NRC_I_WAS_THERE);

        // fetch() loads the full result while the context is open, so the rows can still be used
        // after useDSLContext returns.
        var relons = Db.useDSLContext(ctx->{
            var request = ctx.selectFrom(NARR)
                .where(NARR.RELN.in(alltimes)
                    .and(NARR.TYPE.eq((byte)3))
                    .and(NARR.FROM_NID.eq(Consts2.NID_NUME)));
            return request.orderBy(NARR.HEIGHT.desc()).fetch();
        });

        return JsonHelper.processRelons(relons);
    }

    /**
     * This counts NARR rows of type 0 sent by NID_NUMESTONE with reln NID_STATUS_COMPLETE.
     */
    public static int queryForNumestonesCompleted() {

        var relons = Db.useDSLContext(ctx->{
            var request = ctx.selectFrom(NARR)
                .where(NARR.RELN.eq(Consts2.NID_STATUS_COMPLETE)
                    .and(NARR.TYPE.eq((byte)0))
                    .and(NARR.FROM_NID.eq(Consts2.NID_NUMESTONE)));
            // Whole rows are loaded and then counted in memory, not with an SQL count.
            return request.fetch();
        });

        // The count is 0 when no matching rows exist.
        return relons.size();
    }

}
