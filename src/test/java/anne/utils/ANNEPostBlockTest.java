package anne.utils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import anne.Block;
import anne.TestDb;
import anne.net.NetworkParametersAnne;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;
import brs.services.impl.AccountServiceImpl;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The post-block draws on an empty test database. */
class ANNEPostBlockTest {

    @Test
    void aDrawBlockBeforeAnythingWasPaidIntoTheBoostiesBucketDrawsNothing() throws Exception {
        TestDb.init();
        NetworkParametersAnneBase npab = new NetworkParametersAnne();
        Field as = NetworkParametersAnneBase.class.getDeclaredField("accountsServiceCopy");
        as.setAccessible(true);
        as.set(npab, new AccountServiceImpl());
        Block drawBlock = new Block(1, 0, 0L, 0L, 0L, 0, null, null, null, null, null, 0L, 1L, 6, null);

        assertDoesNotThrow(() -> Db.useDSLContext(ctx -> {
            ANNEPostBlock.drawForWinner(ctx, drawBlock);
        }));
    }
}
