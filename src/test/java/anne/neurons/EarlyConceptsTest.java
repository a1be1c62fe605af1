package anne.neurons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;
import anne.Annode;
import anne.TestDb;
import anne.neurons.loaders.LocationsLoader;
import anne.utils.Consts;
import anne.utils.Conversions;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The first start on empty tables loads the inception graph (EarlyConcepts.initBrain, run by the
 * network parameters' init2): its base neurons and those of the loaders it drives carry their fixed
 * network ids, and the dates the locations loader gives them are theirs.
 */
class EarlyConceptsTest {

	@Test
	@Timeout(value = 30, unit = TimeUnit.MINUTES)
	void firstStartLoadsTheInceptionGraphWithItsFixedIds() throws Exception {
		TestDb.init();
		Path conf = Paths.get(ANNE.CONF_FOLDER, "earlyconceptstest.properties");
		Files.createDirectories(conf.getParent());
		Files.write(conf, Arrays.asList("DB.Url = " + TestDb.URL, "DB.Username = " + TestDb.USER, "DB.Password = " + TestDb.PASSWORD,
				"P2P.BootstrapPeers =", "P2P.rebroadcastTo =", "anne.nodeSecret = early concepts test node", "anne.nodeAccountId = 0"),
				StandardCharsets.UTF_8);
		try {
			Annode.main(new String[] { "-l", "-c", "earlyconceptstest.properties" });
			Long[] fixed = {
					Consts.NID_CLASS, Consts.NID_ANNE, Consts.NID_IS, Consts.NID_LANG, // base graph
					Conversions.getSignedLong("7776505992632992796"), // language: Afar
					LocationsLoader.NID_USA, // location
					Conversions.getSignedLong("7775032836974177659"), // external-data label: bioguide
			};
			try (Connection con = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD);
					PreparedStatement st = con.prepareStatement("SELECT COUNT(*) FROM neurons WHERE latest = 1 AND nid = ?")) {
				for (Long nid : fixed) {
					st.setLong(1, nid);
					try (ResultSet rs = st.executeQuery()) {
						rs.next();
						assertEquals(1, rs.getInt(1), "neuron " + Conversions.getUnsignedString(nid));
					}
				}
				// the European Union was founded on 1993-11-01 and has not ended
				try (PreparedStatement dates = con.prepareStatement("SELECT r.reln, a.anblstr FROM relons r JOIN neurons d ON d.nid = r.to_a"
						+ " AND d.latest = 1 JOIN anbl a ON a.anbl_id = d.anbl_id WHERE r.from_nid = ? AND r.reln IN (?, ?)")) {
					dates.setLong(1, Conversions.getSignedLong("8119296398584148137"));
					dates.setLong(2, Consts.NID_FOUNDED_ON);
					dates.setLong(3, NeuronDate.end_date);
					List<String> found = new ArrayList<>();
					try (ResultSet rs = dates.executeQuery()) {
						while (rs.next()) {
							found.add((rs.getLong(1) == Consts.NID_FOUNDED_ON ? "founded " : "ended ") + rs.getString(2));
						}
					}
					assertEquals(List.of("founded 1993-11-01"), found);
				}
			}
		} finally {
			ANNE.shutdown(false);
			Files.deleteIfExists(conf);
		}
	}
}
