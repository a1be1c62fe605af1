package brs.props;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyServiceImplTest {

    @TempDir
    Path dir;

    @Test
    void fileValuesOverrideDefaultsAndMissingOrBadOnesGiveTheDefault() throws Exception {
        Path file = dir.resolve("node.properties");
        Files.write(file, Arrays.asList(
                "P2P.Port = 9999",
                "API.SSL=TRUE",
                "node.flag=maybe",
                "node.count=ten",
                "anne.seeds=first seed; second seed ;;"), StandardCharsets.UTF_8);
        PropertyService ps = new PropertyServiceImpl(file.toString());

        assertEquals(9999, ps.getInt(new Prop<>("P2P.Port", 9115)));
        assertTrue(ps.getBoolean(new Prop<>("API.SSL", false)));
        assertEquals("ANNE", ps.getString(new Prop<>("node.networkName", "ANNE")));
        assertFalse(ps.getBoolean(new Prop<>("node.flag", false)));
        assertEquals(3, ps.getInt(new Prop<>("node.count", 3)));
        assertEquals(Arrays.asList("first seed", "second seed"), ps.getStringList(new Prop<>("anne.seeds", "")));
        assertEquals("9999", ps.getPropertyStringRaw("P2P.Port"));
    }

    @Test
    void missingFileGivesDefaults() {
        PropertyService ps = new PropertyServiceImpl(dir.resolve("absent.properties").toString());
        assertEquals(9116, ps.getInt(new Prop<>("API.Port", 9116)));
        assertTrue(ps.getStringList(new Prop<>("anne.seeds", "")).isEmpty());
    }
}
