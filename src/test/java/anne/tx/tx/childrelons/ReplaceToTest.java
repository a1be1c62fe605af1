package anne.tx.tx.childrelons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.TestDb;
import anne.crypto.Crypto;
import anne.db.tables.Relons;
import anne.net.NetworkParametersAnne;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.Consts;

import brs.Transaction;
import brs.db.sql.Db;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReplaceToTest {

	// a replace-toA request names the relon's txid in TO and carries the new toA in RELN
	private static ChildRelonAttachment replaceTo(long txid, long newToA) {
		return new ChildRelonAttachment(Consts.NID_REPLACE_TO, (byte) 7, newToA, (byte) 2, Long.toString(txid), 0,
				List.of(), 10, ChildRelonTx.INSTANCE);
	}

	private static void insertRelon(long txid, byte type, long reln, long toA) {
		Relons r = Relons.RELONS;
		Db.useDSLContext(ctx -> {
			ctx.insertInto(r, r.TRANSACTION_ID, r.FROM_NID, r.TYPE, r.RELN, r.TO_TYPE, r.TO_A, r.HEIGHT)
					.values(txid, 9501L, type, reln, (byte) 1, toA, 5).execute();
		});
	}

	@Test
	void aClassRelonMayBeMovedToAnotherValidClass() throws Exception {
		TestDb.init();
		insertRelon(9601L, (byte) 1, Consts.NID_CLASS, Consts.NID_PERSON);
		assertTrue(ReplaceHelper.validateAndReplaceToA(replaceTo(9601L, Consts.NID_COMPANY)));
	}

	@Test
	void theFinalGracePeriodSetsTheNewToA() throws Exception {
		TestDb.init();
		new NetworkParametersAnne(); // the replacement is logged through it
		insertRelon(9602L, (byte) 3, 9503L, 9504L);
		Transaction transaction = new Transaction.Builder((byte) 1, Crypto.getPublicKey("replace to test phrase"), 0, 100,
				2000, (short) 1440, replaceTo(9602L, 9505L)).build();

		ChildRelonTx.INSTANCE.gracePeriodFINAL(transaction, 20);

		assertEquals(Long.valueOf(9505L), Db.useDSLContext(ctx -> ctx.select(Relons.RELONS.TO_A).from(Relons.RELONS)
				.where(Relons.RELONS.TRANSACTION_ID.eq(9602L)).fetchOne(Relons.RELONS.TO_A)));
	}
}
