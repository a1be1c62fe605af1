/*
 * Validates and applies a transaction that asks to reveal a PDN. validateAttachment requires PDNs
 * to be switched on, a known sender, type 0x07 and a reln that PDN.isValidPDNQuery accepts. For
 * signed transactions it records the child relon together with the amount paid above the PDN view
 * fee. applyAttachment only moves the attached funds.
 */
package anne.tx.tx.childrelons;

import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.PDN;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.SteelYard;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

public class RevealPDNTx extends ChildRelonTx {
    public static final RevealPDNTx INSTANCE = new RevealPDNTx();
    public static final byte REVEAL_PDN_SUBTYPE = 0x09;

    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
        // Sets bDOINGCHASE, validates, and returns whatever passthruOuts holds afterwards.
        bDOINGCHASE=true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        if(!NetworkParametersAnneBase.getInstance().getTheMother().isPDNSactive()){
            throw new AnneException.TXTYPE_NOT_ACTIVE("PDNS");
        }

        ChildRelonAttachment childRelon = (ChildRelonAttachment) transaction.getAttachment();

        long reln = childRelon.getReln();
        byte type = childRelon.getType();

        long amountNQT = transaction.getAmountNQT();
        // The amount paid beyond the view-fee constant: for example, an amount of 150 with a
        // constant of 100 would give 50; the result is only used by the insert below.
        long extraAnnies=amountNQT-Consts.ANNIES_PDN_VIEW_NODE.intValue();

        long senderNid = TheMother.getSender(transaction);
        if(senderNid==0) {
            throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid));
        }
        Account senderAccount = Account.getAccount(senderNid);
        if(senderAccount==null) {
            throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");
        }


        if(type!=0x07) {
            throw new AnneException.WrongRelonDimension("Reveal PDN must be SYS MSG dimension.");
        }

        if(!PDN.isValidPDNQuery(reln)) {
            throw new AnneException.InvalidChildReln("Not a valid reveal Rreln.");
        }


        // Unsigned transactions stop after the checks above, so only signed ones touch the
        // database.
        if (transaction.getSignature() != null) {
            Long txid= transaction.getId();
            // An already recorded txid skips the insert, so validating the same transaction again
            // does not record it twice.
            if(DBHelper.txidExists(txid)){
                return;
            }
            DBHelper.insertChildRelonFromValidate(childRelon, transaction,extraAnnies);

        }

    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();
        // Funds move only at apply time, using the full transaction amount.
        SteelYard.moveChildRelonFunds(attachment,transaction.getAmountNQT());
    }



    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new ChildRelonAttachment(attachmentData,INSTANCE);
    }

    @Override
    public boolean mustProvideRecipient() {
        // Defers to the inherited hasRecipient.
        return hasRecipient();
    }

    @Override
    public byte getSubtype() {
        return REVEAL_PDN_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Reveal PDN TX";
    }

}
