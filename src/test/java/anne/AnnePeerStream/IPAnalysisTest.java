package anne.AnnePeerStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// a peer's announced address (PeerImpl.getAnnouncedAddress) is host:port
class IPAnalysisTest {

	@Test
	void anIPv4AddressWithPortIsIPv4() {
		assertEquals(IPAnalysis.IPTYPE.IPV4, new IPAnalysis("127.0.0.1", "127.0.0.1:9115", false).inIPType);
		assertEquals(IPAnalysis.IPTYPE.IPV4, new IPAnalysis("203.0.113.200", "203.0.113.200:9115", false).inIPType);
		assertEquals(IPAnalysis.IPTYPE.IPV6, new IPAnalysis("fe80::1", "[fe80::1]:9115", false).inIPType);
	}
}
