/*
 * Reassigns ownership and sponsorship of neurons, either one at a time or for a batch of expiring
 * anndles. It also clones an anndle's text into a new neuron under a new sponsor. Both exile
 * overloads delegate to NeuronHelper: one runs in the caller's context and the other in its own.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Anbl;
import anne.db.tables.records.NarrRecord;
import anne.neurons.Neuron;
import anne.neurons.NeuronAnndle;
import anne.utils.exceptions.AnneException;

import brs.LegacyException;
import brs.db.sql.Db;

import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.Result;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeuronCleanup {

    private static final Logger logger = LoggerFactory.getLogger(NeuronCleanup.class);


    public static void exileFromANNEWV(final DSLContext ctx, Long nid, Long owner_nid, Long sponsor_nid, Boolean FreezeOld) {

        /* nid, owner_nid */
        NeuronHelper.updateOwnedByAndSponsorAndFreeze(ctx, nid, owner_nid, sponsor_nid);

    }

    public static void exileFromANNEWV(Long nid, Long owner_nid, Long sponsor_nid, Boolean FreezeOld) {
        /* nid, owner_nid */
        Db.useDSLContext(
                ctx -> {
                    NeuronHelper.updateOwnedByAndSponsorAndFreeze(ctx, nid, owner_nid, sponsor_nid);
                });

    }


    public static void massExileFromANNEWV(final DSLContext ctx, Collection<NarrRecord> anndles) {

        if (ANNE.getBlockchainProcessor().isLive()) {
            logger.info("(massExileFromANNEWV) for " + anndles.size() + " expiring anndles");
        }

        for (NarrRecord anndle : anndles) {
            // Each anndle is handed to its sponsoredBy nid as owner, with a null sponsor.
            exileFromANNEWV(ctx, anndle.getNid(), anndle.getSponsoredBy(), null, true);
        }
    }

    /**
     * Returns the new neuron's emulated nid, or null when validation reports that it already
     * exists. Validation runs before applyTxStage, and a failure in either stage is rethrown as
     * MUST_REGEN_NEURON.
     */
    public static Long cloneAnndle(Long txid_seed, Long anndle_nid, Long new_sponsor_nid) throws AnneException.MUST_REGEN_NEURON {

        Result<?> result =
                Db.useDSLContext(
                        ctx ->
                                ctx.select(Anbl.ANBL.ANBLSTR)
                                        .from(anne.db.tables.Neurons.NEURONS)
                                        .innerJoin(Anbl.ANBL)
                                        .on(anne.db.tables.Neurons.NEURONS.ANBL_ID.eq(Anbl.ANBL.ANBL_ID))
                                        .where(anne.db.tables.Neurons.NEURONS.NID.eq(anndle_nid))
                                        .fetch());
        // Takes the text from the first joined row, so the nid needs at least one neuron row
        // linked to an ANBL entry.
        String anndle_text = result.getValue(0, Anbl.ANBL.ANBLSTR);

        NeuronAnndle anndle =
                new NeuronAnndle(
                        anndle_text, new_sponsor_nid, anndle_text, (byte) 7, txid_seed);


        try
        {
            Neuron.NEWNEURONSTATUS nns = anndle.validateTxStage(txid_seed, new_sponsor_nid);

            if (nns == Neuron.NEWNEURONSTATUS.EXISTING_THROW) {
                return null;
            }

        } catch (LegacyException exr) {  exr.printStackTrace(); throw new AnneException.MUST_REGEN_NEURON("To do: fix this Problem with new anndle");
        }

        try {
        anndle.applyTxStage();
        } catch (LegacyException.NotValidException exr)                 {    exr.printStackTrace();    throw new AnneException.MUST_REGEN_NEURON("Could not apply new anndle");    }

        return anndle.getNidEmulated();

    }



}
