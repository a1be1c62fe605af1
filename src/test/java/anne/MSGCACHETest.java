package anne;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MSGCACHETest {

	@Test
	void aFileReadyEventIsNotLabelledAsANewNeuron() {
		MSGCACHE mc = new MSGCACHE();
		mc.pushNewNeuron(5L, 6L, 7L, "a neuron", 10);
		mc.pushAntorFileReady(8L, "a file", "/files/8.png");
		assertEquals("newneuron", mc.getMsgsSince(0).get(0).jo.get("eventType").getAsString());
		assertEquals("antorfileready", mc.getMsgsSince(0).get(1).jo.get("eventType").getAsString());
	}
}
