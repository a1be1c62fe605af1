/*
 * Checks and performs edits to existing relon rows: changing a relon's reln or its to_a target,
 * and deleting bem rows that reference a neuron. The validate methods look up the target relon by
 * the transaction id carried in the attachment's to_a, and they either return true or throw
 * GenProtocolRuleBreak without writing anything. replaceReln, replaceToA and nukeBEMS do the
 * writes and log each change.
 */
package anne.tx.tx.childrelons;

import anne.db.tables.Relons;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.Consts;
import anne.utils.DBHelper;
import anne.utils.SpecialPropHandler;
import anne.utils.exceptions.AnneException;

import brs.db.sql.Db;

public class ReplaceHelper {
    /**
     * The relon being edited is the one whose transaction id is the attachment's to_a, and the new
     * reln comes from the attachment's reln. A reserved reln, CLASS or INST is rejected as the new
     * value before any lookup.
     */
    public static Boolean validateAndReplaceReln(ChildRelonAttachment childRelon) throws AnneException.GenProtocolRuleBreak {
        Long newReln = childRelon.getReln();
        Long txid_of_relon = childRelon.getToA();

        if (SpecialPropHandler.isReservedReln(newReln)) {
            throw new AnneException.GenProtocolRuleBreak("You tried to update reln to a reserved reln");
        }
        if (newReln.equals(Consts.NID_CLASS) || newReln.equals(Consts.NID_INST)) {
            throw new AnneException.GenProtocolRuleBreak("You can't replace_reln of INST or CLASS reln");
        }

        RelonsRecord narr = DBHelper.getRelon(txid_of_relon);
        Byte type = narr.getType();
        // Only relons with to_type 0x01 and type 0x01, 0x03 or 0x09 may be edited, and a new reln
        // equal to the current one is refused.
        if (!narr.getToType().equals((byte) 0x01)) {
            throw new AnneException.GenProtocolRuleBreak("You can only replace_reln for relons with TO_TYPE_ANNE");
        }
        if (!type.equals((byte) 0x01) && !type.equals((byte) 0x03) && !type.equals((byte) 0x09)) {
            throw new AnneException.GenProtocolRuleBreak("invalid type of relon to try to replace_reln on!");
        }
        if (newReln.equals(narr.getReln())) {
            throw new AnneException.GenProtocolRuleBreak("No replace needed, this is already the same reln");
        }
        return true;
    }


    public static Boolean validateAndReplaceToA(ChildRelonAttachment childRelon) throws AnneException.GenProtocolRuleBreak {
        Long txid_of_relon = childRelon.getToA();
        RelonsRecord narr = DBHelper.getRelon(txid_of_relon);

        Byte type = narr.getType();
        if (!type.equals((byte) 0x01) && !type.equals((byte) 0x03) && !type.equals((byte) 0x09)) {
            throw new AnneException.GenProtocolRuleBreak("invalid type of relon to try to replace reln on!");
        }
        if (!narr.getToType().equals((byte) 0x01)) {
            throw new AnneException.GenProtocolRuleBreak("You can only replace_reln for relons with TO_TYPE_ANNE");
        }


        // The new to_a value is read from the attachment's reln field.
        Long newToA = childRelon.getReln();
        if (newToA.equals(narr.getToA())) {
            throw new AnneException.GenProtocolRuleBreak("No replace needed, this is already the same newToA");
        }
        // For type 0x01 relons whose reln is CLASS or INST, both the old and the new to_a must
        // appear in Consts.valid_replace_classes; other relons only need a to_a that differs from
        // the current one.
        if (type.equals((byte) 0x01)) {
            Long narr_reln = narr.getReln();
            Long narr_old_class = narr.getToA();
            if (narr_reln.equals(Consts.NID_CLASS) || narr_reln.equals(Consts.NID_INST)) {
                if (Consts.valid_replace_classes.indexOf(newToA) == -1) {
                    throw new AnneException.GenProtocolRuleBreak("Not a valid replacement class.");
                }
                if (Consts.valid_replace_classes.indexOf(narr_old_class) == -1) {
                    throw new AnneException.GenProtocolRuleBreak("Not a valid old class to replace.");
                }
            }
        }
        return true;
    }
    /**
     * Updates every RELONS row with this transaction id, and leaves the table unchanged when no
     * row matches.
     */
    static void replaceToA(Long txid, Long toA) {
        NetworkParametersAnneBase.getInstance().AL1Log("replace toA txid " + txid+" with toA:"+toA);
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                    .set(Relons.RELONS.TO_A, toA)
                    .where(Relons.RELONS.TRANSACTION_ID.eq(txid))
                    .execute();
        });

    }

    static void replaceReln(Long txid, Long reln) {
        NetworkParametersAnneBase.getInstance().AL1Log("replace reln txid " + txid+" with reln:"+reln);
        Db.useDSLContext(ctx -> {
            ctx.update(Relons.RELONS)
                    .set(Relons.RELONS.RELN, reln)
                    .where(Relons.RELONS.TRANSACTION_ID.eq(txid))
                    .execute();
        });

    }

    /**
     * Removes every bem row that references from_nid, through DBHelper.
     */
    static void nukeBEMS(Long from_nid) {
        NetworkParametersAnneBase.getInstance().AL1Log("nukeBEMS from_nid " + from_nid);
        DBHelper.deleteAllBemThatReference(from_nid);
    }

}
