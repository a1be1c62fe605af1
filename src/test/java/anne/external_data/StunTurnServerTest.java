package anne.external_data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.MessageDigest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class StunTurnServerTest {

	/** A binding answer ends in a FINGERPRINT a WebRTC client accepts (RFC 5389 15.5). */
	@Test
	void bindingAnswerCarriesTheFingerprintOfTheWholeMessage() throws Exception {
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		StunTurnServer server = new StunTurnServer(port);
		server.start();
		try (DatagramSocket client = new DatagramSocket()) {
			client.setSoTimeout(5000);
			ByteBuffer req = ByteBuffer.allocate(20).putShort((short) 0x0001).putShort((short) 0).putInt(0x2112A442)
					.put(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
			client.send(new DatagramPacket(req.array(), 20, InetAddress.getLoopbackAddress(), port));
			DatagramPacket answer = new DatagramPacket(new byte[512], 512);
			client.receive(answer);
			ByteBuffer resp = ByteBuffer.wrap(answer.getData(), 0, answer.getLength());
			int n = answer.getLength();
			assertEquals(0x0101, resp.getShort(0));
			assertEquals(n - 20, resp.getShort(2));
			assertEquals(0x8028, resp.getShort(n - 8) & 0xFFFF);
			assertEquals(4, resp.getShort(n - 6));
			CRC32 crc = new CRC32();
			crc.update(answer.getData(), 0, n - 8);
			assertEquals((int) (crc.getValue() ^ 0x5354554EL), resp.getInt(n - 4));
		} finally {
			server.stop();
		}
	}

	/** A binding answer over IPv6 tells the client its own address and port (RFC 5389 15.2). */
	@Test
	void bindingAnswerOverIpv6CarriesTheMappedAddress() throws Exception {
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		StunTurnServer server = new StunTurnServer(port);
		server.start();
		InetAddress loopback6 = InetAddress.getByName("::1");
		try (DatagramSocket client = new DatagramSocket(0, loopback6)) {
			client.setSoTimeout(5000);
			byte[] transactionId = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
			ByteBuffer req = ByteBuffer.allocate(20).putShort((short) 0x0001).putShort((short) 0).putInt(0x2112A442)
					.put(transactionId);
			client.send(new DatagramPacket(req.array(), 20, loopback6, port));
			DatagramPacket answer = new DatagramPacket(new byte[512], 512);
			client.receive(answer);
			ByteBuffer resp = ByteBuffer.wrap(answer.getData(), 0, answer.getLength());
			assertEquals(0x0020, resp.getShort(20));
			assertEquals(20, resp.getShort(22));
			assertEquals(0x02, resp.get(25));
			assertEquals(client.getLocalPort(), (resp.getShort(26) ^ 0x2112) & 0xFFFF);
			byte[] key = ByteBuffer.allocate(16).putInt(0x2112A442).put(transactionId).array();
			byte[] address = new byte[16];
			for (int i = 0; i < 16; i++) {
				address[i] = (byte) (resp.get(28 + i) ^ key[i]);
			}
			assertEquals(loopback6, InetAddress.getByAddress(address));
		} finally {
			server.stop();
		}
	}

	/** An allocate without credentials is refused with a realm and nonce; signed with them it gets its relay (RFC 5389 10.2). */
	@Test
	void allocateNeedsTheUsersPassword() throws Exception {
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		StunTurnServer server = new StunTurnServer(port);
		server.addCredential("alice", "secret");
		server.start();
		try (DatagramSocket client = new DatagramSocket()) {
			client.setSoTimeout(5000);
			byte[] transactionId = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
			ByteBuffer req = ByteBuffer.allocate(20).putShort((short) 0x0003).putShort((short) 0).putInt(0x2112A442)
					.put(transactionId);
			client.send(new DatagramPacket(req.array(), 20, InetAddress.getLoopbackAddress(), port));
			DatagramPacket answer = new DatagramPacket(new byte[512], 512);
			client.receive(answer);
			ByteBuffer resp = ByteBuffer.wrap(answer.getData(), 0, answer.getLength());
			assertEquals(0x0113, resp.getShort(0));
			// ERROR-CODE (8 bytes) is followed by REALM, then NONCE
			assertEquals(0x0014, resp.getShort(28));
			byte[] realm = new byte[resp.getShort(30)];
			resp.get(32, realm);
			int at = 32 + ((realm.length + 3) & ~3);
			assertEquals(0x0015, resp.getShort(at));
			byte[] nonce = new byte[resp.getShort(at + 2)];
			resp.get(at + 4, nonce);

			ByteBuffer signed = ByteBuffer.allocate(128).putShort((short) 0x0003).putShort((short) 0).putInt(0x2112A442)
					.put(transactionId);
			for (Object[] attribute : new Object[][] { { 0x0006, "alice".getBytes() }, { 0x0014, realm }, { 0x0015, nonce } }) {
				byte[] value = (byte[]) attribute[1];
				signed.putShort((short) (int) (Integer) attribute[0]).putShort((short) value.length).put(value)
						.put(new byte[(4 - value.length % 4) % 4]);
			}
			int length = signed.position();
			signed.putShort(2, (short) (length + 24 - 20));
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(MessageDigest.getInstance("MD5").digest(("alice:" + new String(realm) + ":secret").getBytes()), "HmacSHA1"));
			mac.update(signed.array(), 0, length);
			signed.putShort((short) 0x0008).putShort((short) 20).put(mac.doFinal());
			client.send(new DatagramPacket(signed.array(), signed.position(), InetAddress.getLoopbackAddress(), port));
			client.receive(answer);
			assertEquals(0x0103, ByteBuffer.wrap(answer.getData()).getShort(0));
		} finally {
			server.stop();
		}
	}
}
