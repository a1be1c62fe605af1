/*
 * Rebuilds per-account meta totals from stored tables and writes each total back through an
 * ANNEIDHelper heal_manually call. healMetaDataAPI starts healAll on a new thread and answers at
 * once. healAll runs the miner, sponsor, annex and boosty back passes in that order inside one
 * begun transaction, committing after each pass. Every pass opens its own context with
 * Db.useDSLContext, aggregates rows into per-nid counts or sums, and logs how many it found. It
 * then makes one heal call per nid, using that same context.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Block;
import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;
import brs.db.store.Stores;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jooq.Field;
import org.jooq.Record2;
import org.jooq.Record3;
import org.jooq.Result;
import org.jooq.Table;
import org.jooq.impl.DSL;

public class METAHEAL
{

    public enum METATYPE
    {
         META_ALL
        ,META_BLOCKS_MINED
        ,META_SHARES_MINED
        ,META_FEELZ
        ,META_ANDY_ACTIONS
        ,META_RELONS_SPONSORED
        ,META_HANAIS
        ,META_SPONSORED_NEURONS
        ,META_DID_ANNEX
        ,META_GOT_ANNEXED
        ,META_BOOSTYBACKS_WON
    }

    // runs the heal in a background thread and answers right away
    public static JsonObject healMetaDataAPI()
    {
        // The thread is neither kept nor joined, so the JSON below only reports that the heal was
        // started, never that it finished or succeeded.
        new Thread ( () ->
        {
            healAll();
        }).start();

        JsonObject jo = new JsonObject();
        jo.addProperty("status", "good");
        jo.addProperty("message", "kicked off thread to heal anneid meta data (it will take a while!)");

        return jo;
    }

    /**
     * healAll is what the background thread runs; a direct call blocks until all four passes end
     * or one throws.
     */
    public static void healAll()
    {

        // the commit in finally is skipped after a rollback
        //   (needToCommit && !anneStores.hasTransaction ==> assertion fail on get hasTransaction())

        Stores stores = ANNE.getStores();

        boolean rolledBack = false;
        // One transaction is begun here and ended only in finally, so all four passes and their
        // commits fall between these two calls.
        stores.beginTransaction();
        try
        {
            // The passes run in a fixed order, and each is followed by its own commit, so an
            // earlier pass's work is committed before the next pass starts.
            fixMinerMeta();
            stores.commitTransaction();

            fixSps();
            stores.commitTransaction();

            fixAnnexes();
            stores.commitTransaction();

            fixBoostyBacks();
            stores.commitTransaction();

        }
        catch (Exception e)
        {
            // An exception from any pass skips every pass after it; it is neither logged nor
            // rethrown, so the background thread ends quietly.
            stores.rollbackTransaction();
            rolledBack = true;
        }
        finally
        {
            if (!rolledBack)
            {
                // On success this is one more commit after the four in the try block.
                stores.commitTransaction();
            }
            // Runs on both paths and closes the transaction begun above.
            stores.endTransaction();
        }
    }

    public static void fixBoostyBacks()
    {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        // The whole pass, including every heal call, uses this one context. Only recipients with
        // at least one matching payment get a heal call, so an account with none keeps whatever
        // total it already had.
        Db.useDSLContext(ctx -> {

            // all boosty back payments, summed per recipient below
            Collection<RelonsPaymentRecord> apps = ctx
                    .selectFrom(RelonsPayment.RELONS_PAYMENT)
                    .where(RelonsPayment.RELONS_PAYMENT.FROM_NID.eq(Consts.NID_BOOSTIES_BUCKET))
                    .and(RelonsPayment.RELONS_PAYMENT.RELN.eq(Consts.NID_ANNIES))
                    .and(RelonsPayment.RELONS_PAYMENT.TYPE.eq((byte)17))
                    .fetch();
            // prep an outcome piga, we'll summarize.
            HashMap<Long, Long> annies_by_recipient = new HashMap<Long, Long>();

            npab.scatLog("----------:::");
            // The logged count is payment rows, not distinct recipients.
            npab.scatLog("----------::: FROM_NID ANNIES sum, total records: " + apps.size());

            // process all the records, accumulate/sum the boosty backs by unique TO_A values
            for (RelonsPaymentRecord app : apps)
            {
                // Accumulates by TO_A: payments of 10 and 15 annies to the same recipient leave 25
                // under that key.
                if (annies_by_recipient.containsKey(app.getToA()))
                {
                    // now we need to get previous/old accumulated rate...
                    Long existing = annies_by_recipient.get(app.getToA());

                    // ...then add new rate to the existing rate...
                    existing = existing + app.getAnnies();

                    // ...and overwrite previous/old accumulated rate
                    annies_by_recipient.put(app.getToA(), existing);
                }
                else
                {
                    // first instance of this holder, so just accumulate the annies
                    annies_by_recipient.put(app.getToA(), app.getAnnies());
                }
            }

            // now lets iterate through each unique recipient
            for (Map.Entry<Long, Long> entry : annies_by_recipient.entrySet())
            {
                // Despite its name, from_nid holds the recipient key taken from TO_A.
                Long from_nid = entry.getKey();
                Long annies_sum = entry.getValue();

                npab.scatLog("---------::: NID: " + from_nid + ", ANNIES boosty back Sum: " + annies_sum);

                // One heal call is made per distinct recipient, passing the summed annies; because
                // this is a HashMap, the call order is unspecified.
                ANNEIDHelper.heal_manuallyBoostybacks(ctx, from_nid, annies_sum);
            }

        });

    }

    public static void fixAnnexes()
    {
        Db.useDSLContext(ctx -> {


            // an annex-by relon runs from the neuron that got annexed to its annexer (TO_A)
            Map<Long, Integer> gotAnnexedCnt = new HashMap<Long, Integer>();
            Map<Long, Integer> didAnnexCnt = new HashMap<Long, Integer>();
            // Only rows with the annex-by reln and type 7 are read, and each matching row adds one
            // on each side.
            ctx.select(Relons.RELONS.FROM_NID, Relons.RELONS.TO_A)
                    .from(Relons.RELONS)
                    .where(Relons.RELONS.RELN.eq(Consts.NID_ANNEX_BY))
                    .and(Relons.RELONS.TYPE.eq((byte)7))
                    .fetch()
                    .forEach(record -> {
                        // merge starts a key at 1 and adds 1 on each later hit: rows A to B and C
                        // to B give got-annexed A=1, C=1 and did-annex B=2.
                        gotAnnexedCnt.merge(record.value1(), 1, Integer::sum);
                        didAnnexCnt.merge(record.value2(), 1, Integer::sum);
                    });

            // The key union means a nid that appears on only one side still gets healed, with 0
            // for the other count via getOrDefault.
            Set<Long> nids = new HashSet<Long>(gotAnnexedCnt.keySet());
            nids.addAll(didAnnexCnt.keySet());

            // heal each nid with both of its totals
            nids.forEach(fromNid -> {
                Integer gotAnnexed = gotAnnexedCnt.getOrDefault(fromNid, 0);
                Integer didAnnex = didAnnexCnt.getOrDefault(fromNid, 0);

                System.out.println("FROM_NID: " + fromNid + ", Got Annexed: " + gotAnnexed + ", Did Annex: " + didAnnex);

                // Note the argument order: the did-annex count comes first, then the got-annexed
                // count.
                ANNEIDHelper.heal_manuallySetDidAnnexGotAnnex(ctx, fromNid, didAnnex, gotAnnexed);
            });
        });
    }

    public static void fixSps()
    {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        // Two grouped counts are read. The first counts relons per RELON_SPONSOR over all rows.
        // The second counts neurons per SPONSORED_BY, but only over rows with LATEST true and
        // IS_ACTIVE 1.
        Db.useDSLContext(ctx -> {

            // use jooq to select sponsor, count relon
            Result<Record2<Long, Integer>> relon_sponsors = ctx
                    .select(Relons.RELONS.RELON_SPONSOR,
                            DSL.count().as("sponsored_relons"))
                    .from(Relons.RELONS)
                    .where(Relons.RELONS.RELON_SPONSOR.isNotNull())
                    .groupBy(Relons.RELONS.RELON_SPONSOR)
                    .fetch();


            //Now accumulate neuron sponsors
            Result<Record2<Long, Integer>> neuron_sponsors = ctx
                    .select(anne.db.tables.Neurons.NEURONS.SPONSORED_BY,DSL.count().as("sponsored_neurons"))
                    .from(anne.db.tables.Neurons.NEURONS)
                    .where(anne.db.tables.Neurons.NEURONS.SPONSORED_BY.isNotNull())
                    .and(anne.db.tables.Neurons.NEURONS.LATEST.eq(true))
                    .and(anne.db.tables.Neurons.NEURONS.IS_ACTIVE.eq((byte)1))
                    .groupBy(anne.db.tables.Neurons.NEURONS.SPONSORED_BY)
                    .fetch();

            // prep an outcome piga, we'll summarize.
            Map<Long,SponsorCounts> multiMap = new HashMap<>();

            // note, we are going to iterate through *all* sponsored relons.
            for (Record2<Long, Integer> record : relon_sponsors) {
                // The key is read by its table field; the count below is read by its alias.
                Long fromNid = record.get(Relons.RELONS.RELON_SPONSOR);

                // it shouldn't be null since we filtered records with which are not null,
                //   but let's be careful yo
                if (fromNid == null || fromNid.equals(0L))
                {
                    // Null or zero sponsor keys are skipped and never reach the map.
                    System.out.println("WHAT IN THE HELL IS THIS???");
                    continue;
                }
                // computeIfAbsent keeps one SponsorCounts per sponsor, shared by both loops, so a
                // nid found in only one query keeps 0 for the other count.
                Integer relonCount = record.get("sponsored_relons", Integer.class);

                // Use computeIfAbsent to check if the key exists and compute the value if necessary
                multiMap.computeIfAbsent(fromNid, k -> new SponsorCounts(k)).relonCount = relonCount;
            }

            // iterate through all the neurons that were sponsored as well. Same, these should not be null
            for (Record2<Long, Integer> record : neuron_sponsors) {
                Long nid = record.get(anne.db.tables.Neurons.NEURONS.SPONSORED_BY);

                if (nid == null || nid.equals(0L))
                {
                    System.out.println("WHAT IN THE HELL IS THIS???");
                    continue;
                }

                // Example: nid 9 with 3 sponsored relons and 2 sponsored neurons ends as one
                // SponsorCounts holding 3 and 2.
                Integer neuronCount = record.get("sponsored_neurons", Integer.class);

                // so let's see if we already accumulated previous count...
                multiMap.computeIfAbsent(nid, k -> new SponsorCounts(k)).neuronCount = neuronCount;
            }

            // create a petri dish of records (like pigeon holes) to embed result/values
            Result<Record3<Long, Integer, Integer>> multi = ctx.newResult(DSL.field("FROM_NID", Long.class), DSL.field("sponsored_relons", Integer.class),
                    DSL.field("sponsored_neurons", Integer.class));

            //Update all sponsors (both neuron and relon)
            for (SponsorCounts sc : multiMap.values())
            {
                // Each SponsorCounts is copied into a new record with the same three field names
                // the loop below reads back; nothing here is stored in a table.
                Record3<Long, Integer, Integer> record = ctx.newRecord(DSL.field("FROM_NID", Long.class), DSL.field("sponsored_relons", Integer.class),
                        DSL.field("sponsored_neurons", Integer.class));

                // with this petri dish, insert values for relon/neuron sponsors...
                record.set(DSL.field("FROM_NID", Long.class), sc.fromNid); // set sponsor id
                record.set(DSL.field("sponsored_relons", Integer.class), sc.relonCount); // aggregately accumulate relon spnosored count
                record.set(DSL.field("sponsored_neurons", Integer.class), sc.neuronCount); // aggregately accumulate neuron spnosored count

                multi.add(record);
            }

            npab.scatLog("----------:::");
            // The logged count is distinct sponsors, one per map entry.
            npab.scatLog("----------::: nids and relon/neuron sponsor counts, total records: " + multi.size());

            // Now we can now iterate through all sponsors and set (heal) their sponsor counts
            multi.forEach(record -> {
                Long fromNid = record.get("FROM_NID", Long.class);
                Integer relonCount = record.get("sponsored_relons", Integer.class);
                Integer neuronCount = record.get("sponsored_neurons", Integer.class);

                npab.scatLog("---------::: nid: " + fromNid + ", Relon Sponsor cnt: " + relonCount + ", Neuron Sponsor cnt: " + neuronCount);

                // One heal call is made per sponsor with both counts, in HashMap iteration order.
                ANNEIDHelper.heal_manuallySetSpFix(ctx,fromNid, relonCount, neuronCount);
            });
        });
    }


    public static void fixMinerMeta()
    {
        Db.useDSLContext(ctx -> {

            Table<?> block = Block.BLOCK;

            // Define the aliased columns for SM_CNT and GEN_CNT
            Field<Long> nid = DSL.field("NID", Long.class);
            // Outer totals: the SUM of each inner count, COALESCE to 0 when the sum is null, then
            // cast to int and aliased with the inner column name.
            Field<Integer> smCnt = DSL.coalesce(DSL.sum(DSL.field("SM_CNT", Integer.class)), DSL.val(0L)).cast(Integer.class).as("SM_CNT");
            Field<Integer> genCnt = DSL.coalesce(DSL.sum(DSL.field("GEN_CNT", Integer.class)), DSL.val(0L)).cast(Integer.class).as("GEN_CNT");

            // The inner query cross-joins every block row with the UNION of all non-null nids
            // found in sm1 to sm7 or generator_id, so each nid meets each block once; the row
            // count is blocks times distinct nids. SM_CNT adds 1 per block where the nid matches
            // any sm column, so a block counts once even if several columns match. GEN_CNT adds 1
            // per block the nid generated. Example: nid 4 as sm2 in block A, and as sm1 and
            // generator in block B, gives SM_CNT 2 and GEN_CNT 1.
            Table<?> combined = ctx.select(
                        DSL.field("NID", Long.class),
                        DSL.sum(
                            DSL.case_()
                                .when(
                                    DSL.field("NID").eq(block.field("sm1", Integer.class)).or(
                                    DSL.field("NID").eq(block.field("sm2", Integer.class))).or(
                                    DSL.field("NID").eq(block.field("sm3", Integer.class))).or(
                                    DSL.field("NID").eq(block.field("sm4", Integer.class))).or(
                                    DSL.field("NID").eq(block.field("sm5", Integer.class))).or(
                                    DSL.field("NID").eq(block.field("sm6", Integer.class))).or(
                                    DSL.field("NID").eq(block.field("sm7", Integer.class))),
                                DSL.val(1L)
                            )
                            .else_(DSL.val(0L))
                        ).as("SM_CNT"),
                        DSL.sum(
                            DSL.case_()
                                .when(
                                    DSL.field("NID").eq(block.field("generator_id", Long.class)),
                                    DSL.val(1L)
                                )
                                .else_(DSL.val(0L))
                        ).as("GEN_CNT")
                    )
                .from(block)
                .crossJoin(
                        DSL.select(block.field("sm1", Integer.class).as("NID")).from(block).where(block.field("sm1").isNotNull())
                        .union(DSL.select(block.field("sm2", Integer.class).as("NID")).from(block).where(block.field("sm2").isNotNull()))
                        .union(DSL.select(block.field("sm3", Integer.class).as("NID")).from(block).where(block.field("sm3").isNotNull()))
                        .union(DSL.select(block.field("sm4", Integer.class).as("NID")).from(block).where(block.field("sm4").isNotNull()))
                        .union(DSL.select(block.field("sm5", Integer.class).as("NID")).from(block).where(block.field("sm5").isNotNull()))
                        .union(DSL.select(block.field("sm6", Integer.class).as("NID")).from(block).where(block.field("sm6").isNotNull()))
                        .union(DSL.select(block.field("sm7", Integer.class).as("NID")).from(block).where(block.field("sm7").isNotNull()))
                        .union(DSL.select(block.field("generator_id", Integer.class).as("NID")).from(block).where(block.field("generator_id").isNotNull()))
                )
                .groupBy(DSL.field("NID"))
                .asTable("combined");

            // The inner result already has one row per NID, so regrouping here leaves the counts
            // unchanged while applying the null-to-0 defaults and ordering by nid.
            Result<Record3<Long, Integer, Integer>> result = ctx.select(combined.field(nid),smCnt, genCnt)
                .from(combined)
                .groupBy(combined.field(nid)) // This references the aliased column
                .orderBy(combined.field(nid))
                .fetch();

            NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

            npab.scatLog("----------:::");
            npab.scatLog("----------::: fixMinerMeta records:" + result.size());

            // heal the miner meta of each nid
            for (Record3<Long, Integer, Integer> record : result)
            {
                // Values are read with the same Field objects used in the select, so their aliases
                // must stay in step.
                Long nid_value = record.get(nid);
                Integer sm_cnt_value = record.get(smCnt);
                Integer gen_cnt_value = record.get(genCnt);

                // The nid is logged in unsigned form.
                npab.scatLog("----------::: NID " +
                        Conversions.getUnsignedString(nid_value) +
                        " blocks_mined " + gen_cnt_value +
                        " shares_mined " + sm_cnt_value
                        + "");
                // Argument order is blocks mined (GEN_CNT) before shares mined (SM_CNT).
                ANNEIDHelper.heal_manuallySetMinerMeta(ctx,nid_value, gen_cnt_value, sm_cnt_value);
            }

        });
    }
}
