/*
 * Finds or creates the keyless neuron for an integer, keyed by its decimal text under the integer
 * class and owned by NID_ANNE. resolveOrMakeNumber first checks the inception cache or the
 * database. Only on a miss does it build a NumberInteger, whose validateTxStage writes the neuron
 * record plus its instance, eval and name relons; it then registers an account for the new id. The
 * preload helpers call it with a fixed seed pattern, and validateTxStage_ACCT_BIPASS repeats the
 * write through the fixer helpers under an FC_REVALIDATE context.
 */
package anne.neurons;

import anne.ANNE;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;

import org.jooq.DSLContext;

public class NumberInteger extends Neuron {

        public NumberInteger(String _name, Long _sponsored_by, String ineval, Byte _value_type, Long initating_txid){
            super(_name,  Consts.NID_ANNE, Consts.NID_INTEGER,  _sponsored_by, ineval, _value_type, initating_txid);
        }

    /**
     * Returns null for a null number or a seed shorter than ten characters; otherwise returns the
     * existing or newly made neuron id.
     */
    public static Long resolveOrMakeNumber(DSLContext ctx, Long hx_dependency_txid, Integer number, String safe_seed, Long sender_nid) throws LegacyException {

        if (number == null) {
            return null;
        }
        if (safe_seed.length() < 10) {
            return null;
        }

        String name = String.valueOf(number);

        // During inception only the in-memory inceptionHelper is consulted, not the database, so
        // numbers made earlier in inception are found through the add call at the end of this
        // method.
        if ( NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception() ) {
            Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(name, Consts.NID_INTEGER);
            if ( nid != null) {
                return nid;
            }
        }else {
            // outside inception, look up an existing number neuron in the db
            Long dupe_nid = DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, name, Consts.NID_INTEGER, Consts.NID_ANNE);
            if (dupe_nid != null) {
                return dupe_nid;
            }
        }

        // The seed is turned into a long and passed as the initiating txid; the neuron gets value
        // type 4 and eval text equal to its name.
        Long safe_seed_nid = Conversions.getSeededLongFromString(safe_seed);
        NumberInteger numN = new NumberInteger(name, null, name, (byte) 4, safe_seed_nid);
        numN.validateTxStage(hx_dependency_txid, sender_nid);

        Long new_nid = numN.getNidEmulated();

        // Registers an account under the new neuron id.
        Account account = Account.getOrAddAccount(new_nid);
        account.apply(new byte[32], 0);

        if ( NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception() ) {
            NetworkParametersAnneBase.getInstance().inceptionHelper.add(name, Consts.NID_INTEGER, new_nid);
        }

        return new_nid;
    }

    /**
     * startInt is inclusive and endInt exclusive; for i = 7 the seed is "7emulated7numberneuron7",
     * 23 characters, and any int gives at least that many, so the length check in
     * resolveOrMakeNumber always passes.
     */
    public static void blowOutNumberPreload(DSLContext ctx, Integer startInt, Integer endInt) throws LegacyException{
        for (int i = startInt; i < endInt; i++) {
            String safeSeed = String.valueOf(i) + "emulated" + String.valueOf(i) + "numberneuron" + String.valueOf(i);
            resolveOrMakeNumber(ctx, null, i, safeSeed, Consts.NID_ANNE);
        }
    }

    /**
     * Uses the same seed pattern as blowOutNumberPreload, so a single number gets the same
     * arguments it would get in a bulk preload.
     */
    public static Long singleNumbPreload(DSLContext ctx, Integer num) throws LegacyException{
        String safeSeed = String.valueOf(num) + "emulated" + String.valueOf(num) + "numberneuron" + String.valueOf(num);
        return resolveOrMakeNumber(ctx, null, num, safeSeed, Consts.NID_ANNE);
    }

    @Override
        public NEWNEURONSTATUS validateTxStage(Long hg_dependency_txid, Long sender_nid) throws LegacyException {
            Long nid_emulated = getNidEmulated();
            NEWNEURONSTATUS nns = null;

            // A not-currently-valid result is rethrown as not-valid, turning it into a hard
            // failure for the caller.
            try {
                nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated, getName(),  Consts.NID_INTEGER, Consts.NID_ANNE, getSponsoredBy(), (byte) 6, (byte) 1, hg_dependency_txid, (byte) 0);
            } catch (LegacyException.NotCurrentlyValidException e) {
                throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE " + e.getMessage());
            }

            // EXISTING_THROW skips the relon inserts; every other status goes on to write them.
            if (nns == NEWNEURONSTATUS.EXISTING_THROW) {
                return nns;
            }

            Db.useDSLContext(ctx -> {
                // Each emulated txid is derived from the previous one, starting from the neuron
                // id, so the three relons form a chain: INST to NID_INTEGER, then EVAL and NAME,
                // both carrying the same eval_long and eval_string.
                Long txid_emulatedParent = Conversions.getSeededLongFromAnotherLong(nid_emulated);
                DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulatedParent, nid_emulated, (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_INTEGER, null, "neuronIntegerBe");

                Long txid_emulated = Conversions.getSeededLongFromAnotherLong(txid_emulatedParent);
                DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated, nid_emulated, (byte) 1, Consts.NID_EVAL, (byte) 4, eval_long, eval_string, "neuronIntegerEval");

                Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
                DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated2, nid_emulated, (byte) 1, Consts.NID_NAME, (byte) 7, eval_long, eval_string, "neuronIntegerName");
            });

            // Follow-up outs are generated only when chasing is enabled.
            if (bDOINGCHASE) {
                genOuts(nid_emulated);
            }

            return nns;
        }

    /**
     * Revalidation variant: the fixer helper checks or recreates the record through fcr, and the
     * three relons are rewritten at fcr's height only when bREDONEURON is set; unlike
     * validateTxStage, it never calls genOuts.
     */
    public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(FC_REVALIDATE fcr, Long hg_dependency_txid) throws LegacyException {
        Long nid_emulated = getNidEmulated();
        NEWNEURONSTATUS nns = null;

        // check if already exists
        try {
            nns = HelperFuncts.makeNewKeylessNeuronRec_fixer(hg_dependency_txid, fcr,  nid_emulated, getName(), Consts.NID_INTEGER, Consts.NID_ANNE, getSponsoredBy(), (byte) 6, (byte) 1);
        } catch (LegacyException.NotCurrentlyValidException e) {
            throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE " + e.getMessage());
        }

        if (nns == NEWNEURONSTATUS.EXISTING_THROW) {
            return nns;
        }

        if ( fcr.bREDONEURON ) {
            Db.useDSLContext(ctx -> {
                // Uses the same chain of derived txids as validateTxStage, with the fixer insert
                // and fcr's height in place of the labelled insert.
                Long txid_emulatedParent = Conversions.getSeededLongFromAnotherLong(nid_emulated);
                DBHelperInternal.insertNodeRelon_fixer(ctx, hg_dependency_txid,  txid_emulatedParent, nid_emulated, (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_INTEGER, null, fcr.getHeight());

                Long txid_emulated = Conversions.getSeededLongFromAnotherLong(txid_emulatedParent);
                DBHelperInternal.insertNodeRelon_fixer(ctx, hg_dependency_txid, txid_emulated, nid_emulated, (byte) 1 , Consts.NID_EVAL, (byte) 4, eval_long, eval_string, fcr.getHeight());

                Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
                DBHelperInternal.insertNodeRelon_fixer(ctx, hg_dependency_txid, txid_emulated2, nid_emulated, (byte) 1, Consts.NID_NAME, (byte) 7, eval_long, eval_string, fcr.getHeight());
            });
        }
        return nns;
    }
}
