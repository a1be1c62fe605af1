/*
 * Holds the signed-long id constants used by the ASDF2 logic and the handler that validates and
 * activates one. freezeHandler accepts only a neuron whose BE is Consts.NID_ASDF and whose origin
 * is keyless, runs ASDF2 validation for the sender, and when that passes freezes the sender's nid
 * and, if the expiry block is still ahead, schedules an expiry trigger. isvalidOp checks an id
 * against the six comparison-operator constants.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;

import org.jooq.DSLContext;

public class ASDF2Helper {

    /**
     * Each id is parsed from its decimal string by Conversions.getSignedLong once, when the class
     * loads, and later compared as a Long.
     */
    public static Long NID_ASDF = Conversions.getSignedLong("7771153305797255960");
    public static Long NID_ASDF_ORACLE = Conversions.getSignedLong("7772363726012774091");

    public static Long NID_ASDF_EXPIRE_AT_BLOCK = Conversions.getSignedLong("7774654388305965960");

    public static Long NID_ASDF_RELN = Conversions.getSignedLong("7775619843467308405");
    public static Long NID_ASDF_FUTURE_TO = Conversions.getSignedLong("7775674213293630742");
    public static Long NID_ASDF_FUTURE_TO_CDX = Conversions.getSignedLong("7778014966634263522");
    public static Long NID_ASDF_FUTURE_TO_CDX_NONANNE_VAL = Conversions.getSignedLong("777791626878838486");
    public static Long NID_ASDF_FUTURE_TO_CDX_ANNE_DATE = Conversions.getSignedLong("7775993685838455770");
    public static Long NID_ASDF_FUTURE_TO_NID_ATTR = Conversions.getSignedLong("7773689919601064934");
    public static Long NID_ASDF_REFUNDED = Conversions.getSignedLong("7779055060461771493");
    public static Long NID_ASDF_REWARD = Conversions.getSignedLong("7772537879312541472");

    public static Long NID_ASDF_STATUS = Conversions.getSignedLong("7776761752802692203");
    public static Long NID_ASDF_STATUS_EXPIRED = Conversions.getSignedLong("7775414101854878186");
    public static Long NID_ASDF_STATUS_SETTLED = Conversions.getSignedLong("7777642930344078665");
    public static Long NID_ASDF_STATUS_SETTLEMENT_ERR = Conversions.getSignedLong("7773494473412466357");
    public static Long NID_ASDF_STATUS_OPEN = Conversions.getSignedLong("7771432588868502834");
    public static Long NID_ASDF_STATUS_ALL_REFUNDED = Conversions.getSignedLong("7770144019460202418");

    public static Long NID_ASDF_RESULT = Conversions.getSignedLong("7772822327738373678");
    public static Long NID_ASDF_RESULT_FUTURE_OBSERVED = Conversions.getSignedLong("7770617469176432515");
    public static Long NID_ASDF_RESULT_FUTURE_NOT_OBSERVED = Conversions.getSignedLong("7770390220377781103");

    /**
     * The six comparison operators accepted by isvalidOp.
     */
    public static Long NID_OP_EQ = Conversions.getSignedLong("7775618696518156032");
    public static Long NID_OP_NEQ = Conversions.getSignedLong("7775628753205217910");
    public static Long NID_OP_LT = Conversions.getSignedLong("7775667956029190870");
    public static Long NID_OP_LTE = Conversions.getSignedLong("7775675477949841201");
    public static Long NID_OP_GT = Conversions.getSignedLong("7775682071577396678");
    public static Long NID_OP_GTE = Conversions.getSignedLong("7775684994215435705");

    /**
     * Returns true only for one of the six NID_OP constants, compared by value; a null nid throws
     * because equals is called on it.
     */
    public static Boolean isvalidOp(Long nid) {
        if (nid.equals(NID_OP_EQ)) return true;
        if (nid.equals(NID_OP_NEQ)) return true;
        if (nid.equals(NID_OP_LT)) return true;
        if (nid.equals(NID_OP_LTE)) return true;
        if (nid.equals(NID_OP_GT)) return true;
        if (nid.equals(NID_OP_GTE)) return true;
        return false;
    }

    /**
     * Returns whether the ASDF2 request was valid. It returns false before any database work when
     * the neuron is not an ASDF neuron or its origin is not keyless.
     */
    public static Boolean freezeHandler(DSLContext ctx, NeuronsRecord neuron, Long txid, Long from_nid, Long annies) {
        // The comparison is against Consts.NID_ASDF, not this class's NID_ASDF field.
        if (neuron.getBe().longValue() != Consts.NID_ASDF.longValue()) return false;
        if (!Consts.isKeylessOrigin(neuron.getOrigin())) return false;

        ASDF2 asdf = new ASDF2(from_nid);
        // Validation runs against the height from ANNE.getHeight() and sets bVALID, asdf_nid and
        // asdf_expire_at_block on the object; everything after this point reads those results.
        asdf.validateAndSetDefault2Relons(ctx, txid, annies, ANNE.getHeight());
        if (asdf.bVALID) {
            NeuronHelper.freezeNid(ctx, from_nid, (byte)1);

            Integer h = ANNE.getBlockchain().getHeight();
            // An expiry trigger is only added for a block still ahead: with h 1000, an expiry of
            // 1500 adds one, while 900 or 0 adds none.
            if (asdf.bVALID && asdf.asdf_expire_at_block>0 && asdf.asdf_expire_at_block > h) { // in future
                TriggersByHeight.addASDFExpireTrigger(ctx, txid, asdf.asdf_nid, asdf.asdf_expire_at_block);
            }
        }

        // bVALID is returned even when no trigger was added, so true means only that validation
        // passed and the freeze ran.
        return asdf.bVALID;
    }
}
