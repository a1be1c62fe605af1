package anne.ANCRON;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import anne.APROVIDERS.API_NDE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.TestDb;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry.DATA_SPACE;
import anne.utils.LOCALRELONHELPER;

import com.google.gson.JsonObject;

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
}
