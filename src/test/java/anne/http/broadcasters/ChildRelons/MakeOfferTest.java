package anne.http.broadcasters.ChildRelons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.OPTIMIZER_TRACKER;
import anne.TestDb;
import anne.db.tables.Relons;
import anne.net.NetworkParametersAnne;
import anne.utils.Consts2;

import brs.db.sql.Db;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class MakeOfferTest {

	@Test
	void twoOffersOnOneAssetInOneBlockAreBothKept() throws Exception {
		TestDb.init();
		new NetworkParametersAnne(); // the numiner log
		Constructor<?> c = sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(BlockchainProcessorImpl.class, Object.class.getDeclaredConstructor());
		Field bpi = ANNE.class.getDeclaredField("blockchainProcessor");
		bpi.setAccessible(true);
		BlockchainProcessorImpl processor = (BlockchainProcessorImpl) c.newInstance();
		processor.OPT_TRACK = new OPTIMIZER_TRACKER(processor); // counts a relon insert that collides
		bpi.set(null, processor); // asked whether the node is live
		try {
			Db.useDSLContext(ctx -> {
				SellerHelper.__makeNumeOfferRelon(ctx, Consts2.NID_NUME, 41L, 9, 4201L, 1000000L, 43L);
				SellerHelper.__makeNumeOfferRelon(ctx, Consts2.NID_NUME, 41L, 9, 4202L, 2000000L, 44L);
			});
		} finally {
			bpi.set(null, null);
		}
		assertEquals(Integer.valueOf(2), Db.useDSLContext(ctx -> ctx.fetchCount(Relons.RELONS,
				Relons.RELONS.FROM_NID.eq(41L).and(Relons.RELONS.RELN.eq(Consts2.NID_MAKE_OFFER)))));
	}
}
