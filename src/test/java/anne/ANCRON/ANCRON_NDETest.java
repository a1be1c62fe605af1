package anne.ANCRON;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.APROVIDERS.APIMaker;
import anne.APROVIDERS.API_NDE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.TestDb;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.net.NetworkParametersAnne;
import anne.utils.Consts;
import anne.utils.LOCALRELONHELPER;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ANCRON_NDETest {

	@BeforeAll
	static void setUp() {
		TestDb.init();
	}

	@Test
	void aNewProviderAncronIsStoredEvenWhenItsProviderHasNoUriParams() {
		API_NDE api = new API_NDE(NeuronDataEntry.GEN_RANDOM_LOCAL_NID(), "price feed", DATA_SPACE.LOCAL_ONLY);
		JsonObject runtimeVals = new JsonObject();
		runtimeVals.addProperty("currency", "btc");

		ANCRON_NDE nde = ANCRON_NDE.newLocalOracleAncron(api, "btc price", api.nid, "data_provider", 30, runtimeVals);

		assertFalse(LOCALRELONHELPER.getAllFrom(nde.nid).isEmpty());
	}

	@Test
	void anActivatedAncronIsStoredAsActiveOnce() {
		ANCRON_NDE nde = ANCRON_NDE.newLocalMaintenanceAncron("backup.sh", "nightly backup", "maintenance", 720);

		nde.activateACRON();

		List<Long> active = LOCALRELONHELPER.getAllFrom(nde.nid).stream()
				.filter(r -> ANCRON_OBJ.NID_ACTIVE.equals(r.getReln()))
				.map(RelonsThisAnnodeOnlyRecord::getToA)
				.collect(Collectors.toList());
		assertEquals(List.of(ANCRON_OBJ.NID_YES), active);
	}

	@Test
	void anApiAncronWhoseAnswerCannotBeAppliedIsScheduledAgain() throws Exception {
		new NetworkParametersAnne(); // as the node makes it at start
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] answer = "{\"error\":\"busy\"}".getBytes();
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		try {
			API_NDE api = API_NDE.newTempNeuron("price feed", "INST", Consts.NID_GEN_PROP_CLASS, Boolean.TRUE);
			api.newRelon(DATA_SPACE.TEMP, api, (byte) 3, APIMaker.NID_PROVIDER_URI, (byte) 7, null,
					"http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/price");
			api.newRelon(DATA_SPACE.TEMP, api, (byte) 3, APIMaker.NID_RESULTS_OBJ_PATH, (byte) 7, null, "data");
			LOCALRELONHELPER.addAllFromNDE(api);
			ANCRON_NDE nde = ANCRON_NDE.newLocalOracleAncron(api, "btc price", api.nid, "data_provider", 30, new JsonObject());
			int height = nde.activateACRON();
			ANCRON_OBJ.add_ancron_trigger(height, nde, false);

			ANCRON_OBJ.get_and_process_ancrons(height);

			assertTrue(ANCRON_OBJ.active_ancrons.containsKey(height + 30));
			assertTrue(ANCRON_OBJ.active_ancrons.get(height + 30).contains(nde));
		} finally {
			server.stop(0);
		}
	}
}
