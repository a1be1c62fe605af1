package anne.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;
import anne.utils.Consts;

import brs.props.PropertyServiceImpl;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Moonths and super cycles by height. */
class NetworkParametersAnneBaseTest {

    @TempDir
    Path confDir;

    @Test
    void theThirteenthMoonthIsASuperCycleMoonth() throws Exception {
        Path conf = confDir.resolve("node.properties");
        Files.write(conf, Arrays.asList("node.networkName = ANNE"));
        Field ps = ANNE.class.getDeclaredField("propertyService");
        ps.setAccessible(true);
        ps.set(null, new PropertyServiceImpl(conf.toString()));
        try {
            NetworkParametersAnneBase npab = new NetworkParametersAnne();
            assertEquals(false, npab.superCycleBlock(Consts.SUPER_CYCLE - Consts.BLOCK_REWARD_CYCLE));
            assertEquals(true, npab.superCycleBlock(Consts.SUPER_CYCLE - Consts.BLOCK_REWARD_CYCLE + 1));
            assertEquals(true, npab.superCycleBlock(Consts.SUPER_CYCLE));
            assertEquals(false, npab.superCycleBlock(Consts.SUPER_CYCLE + 1));
        } finally {
            ps.set(null, null);
        }
    }
}
