/*
 * Defines subtype 9 of the self relon transaction family. Its apply step moves the transaction
 * amount through SteelYard according to the attached self relon, and its final grace period step
 * settles the relon through ASDF2 inside a database context. Both parse methods build a
 * SelfRelonAttachment bound to the shared INSTANCE, so the byte and JSON forms yield the same
 * attachment type.
 */
package anne.tx.tx.selfrelons;

import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ASDF2;
import anne.utils.SteelYard;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;

public class ASDFSelfTriggerTx extends SelfRelonTx {
    public final static TransactionType INSTANCE = new ASDFSelfTriggerTx();
    public final static byte ASDF_TRIGGER_TYPE = 9;

    @Override
    public byte getSubtype() {
        return ASDF_TRIGGER_TYPE;
    }

    @Override
    public String getDescription() {
        return "ASDF self relon Trigger TX";
    }

    /**
     * Casts the attachment to SelfRelonAttachment without checking its class first. It hands
     * SteelYard the transaction amount in NQT exactly as signed.
     */
    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        System.out.println("(applyAttachment) for ASDFSelfTriggerTx reroute");
        SelfRelonAttachment attachment = ((SelfRelonAttachment)transaction.getAttachment());
        long amount = transaction.getAmountNQT();
        SteelYard.moveSelfRelonFunds(attachment, amount);
    }

    @Override
    public void gracePeriodFINAL(Transaction transaction, int height) {
        SelfRelonAttachment attachment = ((SelfRelonAttachment)transaction.getAttachment());
        // Settlement runs in one DSL context. It receives the transaction id, the attachment's
        // type, from, reln and all three destination fields, plus the height passed to this
        // method.
        Db.useDSLContext(
                ctx -> {
                    ASDF2.settleASDF_viaTrigger(ctx, transaction.getId(), attachment.getType(), attachment.getFrom(), attachment.getReln(),
                            attachment.getToType(), attachment.getToA(), attachment.getToS(), height);

                }
        );
    }

    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(attachmentData, INSTANCE);
    }
}
