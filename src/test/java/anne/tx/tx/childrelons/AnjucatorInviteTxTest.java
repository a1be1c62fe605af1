package anne.tx.tx.childrelons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.TestDb;
import anne.crypto.Crypto;
import anne.db.tables.Collab3;
import anne.net.NetworkParametersAnne;
import anne.peer.Peers;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.Consts;
import anne.utils.THEFIXER;

import brs.Transaction;
import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

class AnjucatorInviteTxTest {

	@Test
	void anInviteMinedUnderTheNewCollabModelGetsItsHeight() throws Exception {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // as Peers.init wires it; the collab cache stamps entries with it
		new NetworkParametersAnne(); // the fund move asks it for the account service
		String phrase = "anjucator invite test phrase";
		ChildRelonAttachment invite = new ChildRelonAttachment(9401L, (byte) 3, Consts.NID_ANJUCATOR, (byte) 1, "9402", 0,
				List.of(), 10, AnjucatorInviteTx.INSTANCE);
		Transaction transaction = new Transaction.Builder((byte) 1, Crypto.getPublicKey(phrase), 0, 100, 2000, (short) 1440, invite).build();
		transaction.sign(phrase);
		long txid = transaction.getId();
		int height = THEFIXER.newcollab.active_block + 5;
		// the pending invite as validation stored it under the new collab model (height -1 until mined)
		Collab3 c3 = Collab3.COLLAB3;
		Db.useDSLContext(ctx -> {
			ctx.insertInto(c3, c3.TRANSACTION_ID, c3.HEIGHT, c3.LATEST, c3.FROM_NID, c3.RELN, c3.STATUS_TEXT)
					.values(txid, -1, true, 9401L, Consts.NID_ANJUCATOR, "p").execute();
		});

		((AnjucatorInviteTx) AnjucatorInviteTx.INSTANCE).applyAttachment(transaction, null, null, height);

		Integer stored = Db.useDSLContext(ctx -> ctx.select(c3.HEIGHT).from(c3)
				.where(c3.TRANSACTION_ID.eq(txid).and(c3.LATEST.eq(true))).fetchOne(c3.HEIGHT));
		assertEquals(Integer.valueOf(height), stored);
	}
}
