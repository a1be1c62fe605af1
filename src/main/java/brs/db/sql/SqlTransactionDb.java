package brs.db.sql;

import anne.db.tables.records.TransactionRecord;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.TransactionDb;
import brs.util.Convert;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Chain transactions in the transaction table. */
public class SqlTransactionDb implements TransactionDb {

	@Override
	public Transaction loadTransaction(TransactionRecord tr) throws LegacyException.ValidationException {
		if (tr == null) {
			return null;
		}
		try {
			TransactionType type = TransactionType.findTransactionType(tr.getType(), tr.getSubtype());
			if (type == null) {
				throw new LegacyException.NotValidException("unknown transaction type " + tr.getType() + "/" + tr.getSubtype());
			}
			byte version = tr.getVersion();
			ByteBuffer buffer = ByteBuffer.wrap(tr.getAttachmentBytes() == null ? new byte[0] : tr.getAttachmentBytes());
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			Attachment.AbstractAttachment attachment = type.parseAttachment(buffer, version);
			Transaction.Builder builder = new Transaction.Builder(version, tr.getSenderPublicKey(), tr.getAmount(), tr.getFee(),
					tr.getTimestamp(), tr.getDeadline(), attachment)
					.referencedTransactionFullHash(tr.getReferencedTransactionFullhash() == null ? null
							: Convert.toHexString(tr.getReferencedTransactionFullhash()))
					.signature(tr.getSignature())
					.height(tr.getHeight())
					.id(tr.getId())
					.senderId(tr.getSenderId())
					.fullHash(tr.getFullHash());
			if (tr.getBlockId() != null) {
				builder.blockId(tr.getBlockId());
			}
			if (tr.getBlockTimestamp() != null) {
				builder.blockTimestamp(tr.getBlockTimestamp());
			}
			if (tr.getEcBlockHeight() != null) {
				builder.ecBlockHeight(tr.getEcBlockHeight());
			}
			if (tr.getEcBlockId() != null) {
				builder.ecBlockId(tr.getEcBlockId());
			}
			if (tr.getRecipientId() != null) {
				builder.recipientId(tr.getRecipientId());
			}
			int flags = (tr.getHasMessage() ? 1 : 0) | (tr.getHasEncryptedMessage() ? 2 : 0)
					| (tr.getHasPublicKeyAnnouncement() ? 4 : 0) | (tr.getHasEncrypttoselfMessage() ? 8 : 0);
			type.parseAppendices(builder, flags, version, buffer);
			return builder.build();
		} catch (RuntimeException e) {
			throw new LegacyException.NotValidException("invalid transaction row " + tr.getId() + ": " + e);
		}
	}

	/** The attachment and appendix bytes of a transaction, as stored in transaction.attachment_bytes; null when empty. */
	public static byte[] getAttachmentBytes(Transaction transaction) {
		byte[] bytes = transaction.getAppendagesBytes();
		return bytes == null || bytes.length == 0 ? null : bytes;
	}
}
