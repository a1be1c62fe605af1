package anne.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.TestDb;
import anne.db.tables.RelonsPayment;
import anne.net.NetworkParametersAnne;
import anne.net.NetworkParametersAnneBase;

import brs.Account;
import brs.db.sql.Db;
import brs.services.AccountService;
import brs.services.impl.AccountServiceImpl;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class LOCKBOXTest {

	@Test
	void paymentsBeyondTheBalanceAreNotPaidBack() throws Exception {
		TestDb.init();
		AccountService as = new AccountServiceImpl();
		Field f = NetworkParametersAnneBase.class.getDeclaredField("accountsServiceCopy");
		f.setAccessible(true);
		f.set(new NetworkParametersAnne(), as);
		long lockbox = 9400L;
		as.addToBalanceAndUnconfirmedBalanceNQT(as.getOrAddAccount(lockbox), 500L);
		as.getOrAddAccount(9401L);
		as.getOrAddAccount(9402L);
		// two payments in that add up to more than the lockbox holds
		RelonsPayment rp = RelonsPayment.RELONS_PAYMENT;
		Db.useDSLContext(ctx -> {
			ctx.insertInto(rp, rp.TRANSACTION_ID, rp.FROM_NID, rp.TYPE, rp.RELN, rp.TO_TYPE, rp.TO_A, rp.HEIGHT, rp.ANNIES)
					.values(9410L, 9401L, (byte) 17, Consts.NID_ANNIES, (byte) 1, lockbox, 5, 400L)
					.values(9411L, 9402L, (byte) 17, Consts.NID_ANNIES, (byte) 1, lockbox, 6, 300L)
					.execute();
			LOCKBOX.processLockbox(10, ctx, lockbox);
		});
		long paid = Account.getAccount(9401L).getBalanceNQT() + Account.getAccount(9402L).getBalanceNQT();
		assertEquals(500L, paid + Account.getAccount(lockbox).getBalanceNQT());
	}
}
