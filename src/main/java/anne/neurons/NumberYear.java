/*
 * Creates a year neuron named by its decimal text, linked to a year class id and to the neuron of
 * the same integer. resolveOrMakeYear builds a NumberYear from a seed and runs validateTxStage.
 * That writes the keyless record and then the instance, name and integer relons, unless validation
 * reports the record as already existing.
 */
package anne.neurons;

import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.HelperFuncts;

import brs.LegacyException;
import brs.db.sql.Db;

public class NumberYear extends Neuron {

        public Long number_nid = null;

        /**
         * Fixed id of the year class, used as the target of every year's INST relon.
         */
        public static Long year_nid = Conversions.getSignedLong("7774796274147265857");

        public NumberYear(String _name, Long _sponsored_by, String ineval, Byte _value_type, Long initating_txid, Long _number_nid) {
            super(_name, Consts.NID_ANNE, Consts.NID_INTEGER, _sponsored_by, ineval, _value_type, initating_txid);
            this.number_nid = _number_nid;
        }

        /**
         * Unlike NumberInteger.resolveOrMakeNumber, this does no cache or database lookup first; a
         * null number or a seed under ten characters gives null, and otherwise the emulated id is
         * returned whatever status validation reports.
         */
        public static Long resolveOrMakeYear(Long hx_dependency_txid, Integer number, Long number_nid, String safe_seed, Long sender_nid) throws LegacyException {

            if (number == null) {
                return null;
            }
            if (safe_seed.length() < 10){
                return null;
            }

            String name = String.valueOf(number);

            Long safe_seed_nid = Conversions.getSeededLongFromString(safe_seed);

            NumberYear numN = new NumberYear(name, null, name, (byte) 4, safe_seed_nid, number_nid);
            numN.validateTxStage(hx_dependency_txid, sender_nid);

            Long new_nid = numN.getNidEmulated();

            return new_nid;
        }

        @Override
        public Neuron.NEWNEURONSTATUS validateTxStage(Long hg_dependency_txid, Long sender_nid) throws LegacyException {

            Neuron.NEWNEURONSTATUS nns = null;

            Long nid_emulated = getNidEmulated();
            try {
                nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated, getName(), Consts.NID_INTEGER, Consts.NID_ANNE, getSponsoredBy(), (byte) 6, (byte) 1, hg_dependency_txid, (byte) 0);
            } catch (LegacyException.NotCurrentlyValidException e) {
                // Converts the not-currently-valid failure to not-valid, without the original
                // message.
                throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
            }

            // Here EXISTING_OK, not EXISTING_THROW, is the status that skips the inserts.
            if (nns.equals(Neuron.NEWNEURONSTATUS.EXISTING_OK)){
                return nns;
            }

            Db.useDSLContext(ctx -> {
                // Chained txids start from the neuron id: INST to year_nid, then NAME with the
                // eval value, then an NID_INTEGER relon to number_nid that links the year to its
                // integer neuron.
                Long txid_emulatedParent = Conversions.getSeededLongFromAnotherLong(nid_emulated);
                DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulatedParent, nid_emulated, (byte) 1, Consts.NID_INST, (byte) 1, year_nid, null, "neuronYearBeYear");

                Long txid_emulated = Conversions.getSeededLongFromAnotherLong(txid_emulatedParent);
                DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated, nid_emulated, (byte) 1, Consts.NID_NAME, (byte) 7, eval_long, eval_string, "neuronYearEval");

                Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
                DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated2, nid_emulated, (byte) 1, Consts.NID_INTEGER, (byte) 1, number_nid, null, "neuronYearBeInteger");

            });
            if (bDOINGCHASE) {
                genOuts(nid_emulated);
            }

            return nns;
        }

    }
