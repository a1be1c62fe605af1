package brs.db;

import static anne.db.tables.Transaction.TRANSACTION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.TestDb;
import anne.crypto.Crypto;
import anne.db.tables.records.TransactionRecord;
import brs.Appendix;
import brs.Attachment;
import brs.Transaction;
import brs.db.sql.Db;
import brs.db.sql.SqlTransactionDb;
import brs.util.Convert;

import org.junit.jupiter.api.Test;

class SqlTransactionDbTest {

	@Test
	void storedTransactionWithMessageLoadsBackUnchanged() throws Exception {
		TestDb.init();
		String secret = "sql transaction db test";
		Transaction t = new Transaction.Builder((byte) 1, Crypto.getPublicKey(secret), 500, 100, 1000, (short) 1440,
				Attachment.ORDINARY_PAYMENT).recipientId(7770353147211057540L).message(new Appendix.Message("hello", 5)).build();
		t.sign(secret);
		// the columns anne.BlockchainImpl writes for a block transaction
		Db.useDSLContext(ctx -> {
			ctx.insertInto(TRANSACTION)
					.set(TRANSACTION.ID, t.getId())
					.set(TRANSACTION.DEADLINE, t.getDeadline())
					.set(TRANSACTION.SENDER_PUBLIC_KEY, t.getSenderPublicKey())
					.set(TRANSACTION.RECIPIENT_ID, t.getRecipientId())
					.set(TRANSACTION.AMOUNT, t.getAmountNQT())
					.set(TRANSACTION.FEE, t.getFeeNQT())
					.set(TRANSACTION.HEIGHT, 5)
					.set(TRANSACTION.SIGNATURE, t.getSignature())
					.set(TRANSACTION.TIMESTAMP, t.getTimestamp())
					.set(TRANSACTION.TYPE, t.getType().getType())
					.set(TRANSACTION.SUBTYPE, t.getType().getSubtype())
					.set(TRANSACTION.SENDER_ID, t.getSenderId())
					.set(TRANSACTION.FULL_HASH, Convert.parseHexString(t.getFullHash()))
					.set(TRANSACTION.VERSION, t.getVersion())
					.set(TRANSACTION.EC_BLOCK_HEIGHT, t.getECBlockHeight())
					.set(TRANSACTION.EC_BLOCK_ID, t.getECBlockId())
					.set(TRANSACTION.HAS_MESSAGE, true)
					.set(TRANSACTION.ATTACHMENT_BYTES, SqlTransactionDb.getAttachmentBytes(t))
					.execute();
		});
		// as RollbackHelper.boot_fix_missings loads it
		TransactionRecord tr = Db.useDSLContext(ctx -> ctx.selectFrom(TRANSACTION).where(TRANSACTION.ID.eq(t.getId())).fetchOne());
		Transaction loaded = Db.getDbsByDatabaseType().getTransactionDb().loadTransaction(tr);
		assertEquals(t.getId(), loaded.getId());
		assertEquals(t.getFullHash(), loaded.getFullHash());
		assertEquals(5, loaded.getHeight());
		assertNotNull(loaded.getMessage());
		assertTrue(loaded.verifySignature());
	}
}
