package anne.external_data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.TestDb;
import anne.db.tables.Neurons;
import anne.http.broadcasters.ChildRelons.SellerHelper;
import anne.net.NetworkParametersAnne;
import anne.peer.Peers;
import anne.utils.Consts2;
import anne.utils.Conversions;

import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonParser;

import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.junit.jupiter.api.Test;

class ChaindataWebsocketTest {

	// a connected client that has sent this subscribe; what the node sends it lands in the list
	private static List<String> subscriber(String subscribe) {
		List<String> sent = new CopyOnWriteArrayList<>();
		RemoteEndpoint remote = (RemoteEndpoint) Proxy.newProxyInstance(RemoteEndpoint.class.getClassLoader(),
				new Class<?>[] { RemoteEndpoint.class }, (p, m, a) -> {
					if ("sendString".equals(m.getName())) {
						sent.add((String) a[0]);
					}
					return null;
				});
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(p, m, a) -> switch (m.getName()) {
					case "isOpen" -> true;
					case "getRemote" -> remote;
					case "hashCode" -> System.identityHashCode(p);
					case "equals" -> p == a[0];
					default -> null;
				});
		ChaindataWebsocket ws = new ChaindataWebsocket();
		ws.handleConnect(session);
		ws.handleMessage("{\"subscribe\":\"" + subscribe + "\"}");
		return sent;
	}

	private static String nthMessage(List<String> sent, int count) throws InterruptedException {
		for (int i = 0; i < 100 && sent.size() < count; i++) {
			Thread.sleep(50);
		}
		return sent.get(count - 1);
	}

	@Test
	void boostiesReachTheirSubscriberLabelledAsBoosties() throws Exception {
		Constructor<?> c = sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(BlockchainProcessorImpl.class, Object.class.getDeclaredConstructor());
		Field bpi = ANNE.class.getDeclaredField("blockchainProcessor");
		bpi.setAccessible(true);
		bpi.set(null, c.newInstance()); // the annode mode put in each event
		try {
			List<String> sent = subscriber("onboosties");
			ChaindataWebsocket.publishBoosties(11L, "mined", 12L, 500L, 7, 13L, 1);
			assertEquals("onboosties", JsonParser.parseString(nthMessage(sent, 2)).getAsJsonObject().get("subscription").getAsString());
		} finally {
			bpi.set(null, null);
		}
	}

	@Test
	void aNumeSoldAtItsPriceIsPublishedUnderNume() throws Exception {
		TestDb.init();
		new NetworkParametersAnne(); // the numiner log
		Peers.timeService = new TimeServiceImpl(); // the neuron cache stamps its entries with it
		Long nume = 31L;
		Neurons N = Neurons.NEURONS;
		Db.useDSLContext(ctx -> {
			ctx.insertInto(N, N.NID, N.HEIGHT, N.BE, N.SPONSORED_BY, N.IS_ACTIVE, N.FREEZE, N.CONFIRMED)
					.values(nume, 5, Consts2.NID_NUME, 32L, (byte) 1, (byte) 0, (byte) 1).execute();
		});
		List<String> sent = subscriber("onnumesmarket");
		SellerHelper.moveSponsorshipFromBuyIt_AtMining(33L, nume, 34L, 9, 1000L);
		ChaindataWebsocket.flush_NuminerMarketChanges();
		String batch = nthMessage(sent, 2);
		assertEquals(Conversions.getUnsignedString(Consts2.NID_NUME),
				JsonParser.parseString(batch).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("data").get("be").getAsString());
	}
}
