package anne.ANNEDARK;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

// deposits and dark transactions as DarkPoolTest.main makes them, with more than one commitment in the pool
class DarkPoolWalletTest {

	@Test
	void aDarkTxAndItsChangeAreAcceptedByAPoolHoldingOtherCommitments() throws Exception {
		DarkPool pool = new DarkPool();
		pool.loadState(Arrays.asList(), Arrays.asList());
		DarkPoolWallet wallet = new DarkPoolWallet();
		byte[] key1 = new byte[32];
		byte[] key2 = new byte[32];
		key2[0] = 1;
		DarkPoolWallet.DepositData deposit = wallet.createDepositData(key1, 1000L);
		pool.processDeposit(deposit.commitment);
		pool.processDeposit(wallet.createDepositData(key2, 700L).commitment);

		DarkPoolWallet.DarkTxData tx = wallet.createDarkTxData(1L, wallet.deriveDarkPoolSecret(key1),
				deposit.commitment, 300L, 2L, wallet.deriveDarkPoolSecret(key2), pool.getDepositedCommitments());
		assertTrue(pool.canProcessDarkTx(tx.publicData, tx.privateData.inputBlindingFactor, tx.privateData.inputAmount));
		assertTrue(pool.processDarkTx(tx.publicData));

		DarkPoolWallet.DarkTxData spendChange = wallet.createDarkTxData(1L, wallet.deriveDarkPoolSecret(key1),
				tx.publicData.changeCommitment, 700L, 2L, wallet.deriveDarkPoolSecret(key2), pool.getDepositedCommitments());
		assertTrue(pool.canProcessDarkTx(spendChange.publicData, spendChange.privateData.inputBlindingFactor, 700L));
		assertTrue(pool.processDarkTx(spendChange.publicData));
	}
}
