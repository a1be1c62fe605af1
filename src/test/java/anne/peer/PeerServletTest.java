package anne.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ANNE;
import anne.BlockchainImpl;
import anne.net.NetworkParametersAnne;

import brs.services.impl.TimeServiceImpl;
import brs.util.JSON;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PeerServletTest {

	@BeforeAll
	static void clock() {
		Peers.timeService = new TimeServiceImpl();
		new NetworkParametersAnne(); // the instance the IP analysis and PeerEQ report to
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** over HTTP on loopback: the caller becomes a peer of the server, the server a peer of the caller, and an unknown request type is refused */
	@Test
	void unknownRequestTypeIsRefusedAndBothSidesKnowEachOther() throws Exception {
		int serverPort = freePort();
		int callerPort = freePort();
		Server server = PeerServlet.startServer(serverPort, null, null, null);
		try {
			PeerImpl serverAsSeenByCaller = Peers.addPeer("127.0.0.1:" + serverPort);
			JsonObject request = new JsonObject();
			request.addProperty("requestType", "noSuchRequest");
			JsonObject response = serverAsSeenByCaller.send(JSON.prepareRequest(request, 1, callerPort));

			assertEquals("Unsupported request type!", JSON.getAsString(response.get("error")));
			assertEquals(Peer.State.CONNECTED, serverAsSeenByCaller.getOutState());
			Peer callerAsSeenByServer = Peers.getPeer("127.0.0.1:" + callerPort);
			assertNotNull(callerAsSeenByServer, "the server registers the caller under its IP and announced port");
			assertEquals(Peer.State.CONNECTED, callerAsSeenByServer.getInState());
			assertNotNull(response.get("peer_in_state"), "answers carry the server's view of the caller (PeerEQ)");
		} finally {
			server.stop();
		}
	}

	@Test
	void blacklistedPeerIsRefusedAndUnreachablePeerGivesAnError() throws Exception {
		PeerServlet servlet = new PeerServlet(null, null, null);
		int port = freePort();
		JsonObject request = new JsonObject();
		request.addProperty("requestType", "noSuchRequest");
		request.addProperty("announced_port", port);
		servlet.process(request, "127.0.0.1");
		PeerImpl peer = (PeerImpl) Peers.getPeer("localhost:" + port);
		assertNotNull(peer, "localhost and 127.0.0.1 name the same peer");

		peer.blacklist("test");
		JsonObject refused = servlet.process(request, "127.0.0.1").getAsJsonObject();
		assertEquals("your peer is blacklisted", JSON.getAsString(refused.get("error")));
		assertTrue(peer.send(request).get("error") != null, "we do not send to a blacklisted peer");

		peer.unBlacklist(true);
		JsonObject unreachable = peer.send(request); // nothing listens on that port
		assertNotNull(unreachable.get("error"));
		assertEquals(1, peer.getNetworkingErrors());
		assertEquals(Peer.State.NON_CONNECTED, peer.getOutState());
	}

	@Test
	void superBlacklistedAddressIsNeverAddedAgain() throws Exception {
		int port = freePort();
		PeerImpl peer = Peers.addPeer("127.0.0.1:" + port);
		assertSame(peer, Peers.addPeer("127.0.0.1:" + port));
		peer.nukePeerSuperBlacklist("wrong network");
		assertNull(Peers.getPeer("127.0.0.1:" + port));
		assertNull(Peers.addPeer("127.0.0.1:" + port));
		assertTrue(Peers.getSuperBlacklist().contains("127.0.0.1:" + port));
	}

	/** sync recovery follows the height most peers of the common block report, not the first peer's */
	@Test
	void syncRecoveryTakesTheHeightMostPeersReport() throws Exception {
		Field chain = ANNE.class.getDeclaredField("blockchain");
		chain.setAccessible(true);
		chain.set(null, new BlockchainImpl() {
			@Override
			public int getHeight() {
				return 0;
			}
		});
		try {
			CommonBlockIdAndHits common = new CommonBlockIdAndHits(1L, 10);
			PeerImpl last = null;
			for (int height : new int[] {500, 600, 600}) {
				last = Peers.addPeer("127.0.0.1:" + freePort());
				last.setLastKnownHeightAndBlock(height, null);
				common.addPeerUID(last.getUID());
			}
			common.calcMetrics();
			assertEquals(600, common.forward_block_height);
			assertEquals(last.getUID(), common.selected_peer_uid);
		} finally {
			chain.set(null, null);
		}
	}
}
