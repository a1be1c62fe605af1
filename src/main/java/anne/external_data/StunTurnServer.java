/*
 * Runs a UDP STUN/TURN endpoint on one socket from a background thread. Each datagram is rate
 * limited per source IP; processPacket then checks the cookie and passes Binding requests (0x0001)
 * to handleStunRequest and Allocate requests (0x0003) to handleTurnRequest, dropping other types.
 * An Allocate must carry USERNAME, REALM, NONCE and a MESSAGE-INTEGRITY HMAC matching a stored
 * password; otherwise a 401 carrying realm and nonce comes back. Accepted allocations are kept per
 * client address and port. Every reply is finished by addFingerprintAndSend, which sets the header
 * length and appends a CRC32 FINGERPRINT.
 */
package anne.external_data;

import anne.peer.Peers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StunTurnServer {

    private final DatagramSocket socket;
    private volatile boolean running = false;
    private Thread serverThread;
    private static final int MAGIC_COOKIE = 0x2112A442;

    // Configuration
    private static final int MAX_REQUESTS_PER_MINUTE = 60;
    private static final long RATE_LIMIT_WINDOW_MS = 60000;
    /**
     * In seconds: multiplied by 1000 for the expiry time and written unchanged into the LIFETIME
     * attribute.
     */
    private static final int DEFAULT_ALLOCATION_LIFETIME = 600; // 10 minutes

    // State management
    private final Map<String, RequestCounter> requestCounts = new HashMap<>();
    /**
     * Keyed by the client's "ip:port"; an entry is replaced only when the same key sends an
     * Allocate after it has expired.
     */
    private final Map<String, TurnAllocation> turnAllocations = new ConcurrentHashMap<>();

    // Simple credentials (in production, use proper auth)
    private final Map<String, String> credentials = new HashMap<>();

    // Long-term credentials (RFC 5389 10.2): a 401 hands out this realm and nonce
    private static final String REALM = "anne";
    /**
     * Generated once per instance, so every 401 hands out the same value and integrityMatches
     * accepts only requests that echo it exactly. Long.toHexString drops leading zeros, so it has
     * at most 16 hex digits.
     */
    private final String nonce = Long.toHexString(new SecureRandom().nextLong());

    /**
     * Seeds two usernames into the credential map; addCredential adds more users or replaces a
     * password.
     */
    public StunTurnServer(int port) throws SocketException {
        this.socket = new DatagramSocket(port);

        // Add some test credentials
        credentials.put("webrtc", "PASSWORD_PLACEHOLDER");
        credentials.put("test", "PASSWORD_PLACEHOLDER");
    }

    public void addCredential(String username, String password) {
        credentials.put(username, password);
    }

    public void start() {
        if (running) return;
        running = true;
        serverThread = new Thread(() -> runServer(), "STUN-TURN-Server");
        serverThread.start();
        System.out.println("🌐 STUN/TURN server started on UDP port " + socket.getLocalPort());
        System.out.println("🔐 Available users: " + credentials.keySet());
    }

    private void runServer() {
        // One reused buffer, so attribute parsing and transaction-ID copies must finish before the
        // next receive.
        byte[] buffer = new byte[4096]; // Larger buffer for TURN

        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);

                // Every datagram counts toward the per-IP limit, and a refused one gets no reply
                // and no log line.
                if (!checkRateLimit(packet.getAddress().getHostAddress())) {
                    continue;
                }

                if (packet.getLength() >= 20) {
                    processPacket(packet);
                }
            } catch (SocketException e) {
                if (running) System.err.println("Socket error: " + e.getMessage());
            } catch (Exception e) {
                System.err.println("Processing error: " + e.getMessage());
            }
        }
    }

    private void processPacket(DatagramPacket packet) throws IOException {
        // The wrap sets the limit to the received length, which findAttribute treats as the
        // message end instead of the header's length field. The three reads leave the position at
        // 8, but later parsing uses absolute offsets only.
        ByteBuffer req = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
        req.order(ByteOrder.BIG_ENDIAN);

        short msgType = req.getShort();
        req.getShort(); // message length (unused)
        int cookie = req.getInt();

        // A wrong cookie, or any type other than Binding and Allocate, gets no reply.
        if (cookie != MAGIC_COOKIE) return;

        if (msgType == 0x0001) { // STUN BINDING REQUEST
            handleStunRequest(packet);
        } else if (msgType == 0x0003) { // TURN ALLOCATE REQUEST
            handleTurnRequest(packet, req);
        }
    }

    /**
     * Handle STUN BINDING REQUEST
     */
    private void handleStunRequest(DatagramPacket packet) throws IOException {
        ByteBuffer resp = ByteBuffer.allocate(256);
        resp.order(ByteOrder.BIG_ENDIAN);

        // STUN Header
        resp.putShort((short) 0x0101); // STUN BINDING SUCCESS RESPONSE
        resp.putShort((short) 0);      // length (update later)
        resp.putInt(MAGIC_COOKIE);     // magic cookie
        resp.put(packet.getData(), 8, 12); // transaction ID

        InetAddress clientAddr = packet.getAddress();
        int clientPort = packet.getPort();

        // An IPv4 reply holds only XOR-MAPPED-ADDRESS: header 20 plus attribute 12 gives position
        // 32, so the FINGERPRINT step writes length 20 and sends 40 bytes; the IPv6 path sends 52.
        if (clientAddr instanceof java.net.Inet4Address) {
            // XOR-MAPPED-ADDRESS attribute
            resp.putShort((short) 0x0020); // XOR-MAPPED-ADDRESS
            resp.putShort((short) 8);      // length

            resp.put((byte) 0);            // reserved
            resp.put((byte) 0x01);         // family: IPv4

            short xorPort = (short) (clientPort ^ ((MAGIC_COOKIE >> 16) & 0xFFFF));
            resp.putShort(xorPort);

            byte[] ipBytes = clientAddr.getAddress();
            int ipInt = ByteBuffer.wrap(ipBytes).order(ByteOrder.BIG_ENDIAN).getInt();
            int xorIp = ipInt ^ MAGIC_COOKIE;
            resp.putInt(xorIp);
        } else {
            putXorMappedAddressIpv6(resp, clientAddr, clientPort, packet);
        }

        addFingerprintAndSend(resp, packet);
    }

    // XOR-MAPPED-ADDRESS attribute, IPv6: the address is XORed with cookie + transaction ID
    static void putXorMappedAddressIpv6(ByteBuffer resp, InetAddress clientAddr, int clientPort, DatagramPacket packet) {
        // Package-visible and static so StunServer reuses it. The 16-byte mask is the cookie
        // followed by bytes 8 to 19 of the request, so it must run while packet still holds that
        // request. Callers pass only non-IPv4 addresses, whose 16-byte getAddress matches the
        // loop.
        resp.putShort((short) 0x0020); // XOR-MAPPED-ADDRESS
        resp.putShort((short) 20);     // length

        resp.put((byte) 0);            // reserved
        resp.put((byte) 0x02);         // family: IPv6

        short xorPort = (short) (clientPort ^ ((MAGIC_COOKIE >> 16) & 0xFFFF));
        resp.putShort(xorPort);

        byte[] ipBytes = clientAddr.getAddress();
        byte[] xorKey = new byte[16];
        // wrap's default big-endian order puts the cookie bytes first in the mask.
        ByteBuffer.wrap(xorKey).putInt(MAGIC_COOKIE).put(packet.getData(), 8, 12);
        for (int i = 0; i < 16; i++) {
            resp.put((byte) (ipBytes[i] ^ xorKey[i]));
        }
    }

    /**
     * Handle TURN ALLOCATE REQUEST
     */
    private void handleTurnRequest(DatagramPacket packet, ByteBuffer req) throws IOException {
        // Check USERNAME and its password through MESSAGE-INTEGRITY
        String username = parseUsername(req);
        // The checks run in order: missing USERNAME, unknown user, then the HMAC with realm and
        // nonce. containsKey ensures the password lookup in integrityMatches finds an entry. Each
        // failure gets the same 401, which is also the reply to a first, unsigned request.
        if (username == null || !credentials.containsKey(username) || !integrityMatches(req, username)) {
            System.out.println("❌ TURN auth failed: no username or wrong credentials");
            sendErrorResponse(packet, 401, "Unauthorized");
            return;
        }

        // The key is the exact source address and port, so the same host using another port gets a
        // separate allocation.
        String clientKey = packet.getAddress().getHostAddress() + ":" + packet.getPort();

        // Create or update allocation
        TurnAllocation alloc = turnAllocations.get(clientKey);
        // An unexpired allocation is reused as it stands; a repeat request does not extend its
        // expiry.
        if (alloc == null || alloc.isExpired()) {
            alloc = new TurnAllocation(packet.getAddress(), packet.getPort(),
                    System.currentTimeMillis() +  (DEFAULT_ALLOCATION_LIFETIME * 1000),
                    username);
            turnAllocations.put(clientKey, alloc);
            System.out.println("🔄 TURN allocation for " + username + "@" + clientKey);
        }

        // Send TURN allocation success response
        sendTurnResponse(packet, alloc);
    }

    private String parseUsername(ByteBuffer req) {
        // Null when there is no USERNAME attribute or its value would run past the datagram.
        return attributeString(req, findAttribute(req, 0x0006)); // USERNAME
    }

    // Offset of the first attribute of this type, or -1
    private static int findAttribute(ByteBuffer req, int type) {
        // Walks type-length-value attributes from the end of the 20-byte header, skipping each
        // value rounded up to 4 bytes: a 5-byte USERNAME at offset 20 moves pos to 20 + 4 + 8 =
        // 32. It returns -1 at a truncated attribute and returns only the first attribute of a
        // repeated type.
        int pos = 20;
        while (pos + 4 <= req.limit()) {
            int length = req.getShort(pos + 2) & 0xFFFF;
            if (pos + 4 + length > req.limit()) return -1;
            if ((req.getShort(pos) & 0xFFFF) == type) return pos;
            pos += 4 + ((length + 3) & ~3);
        }
        return -1;
    }

    private static String attributeString(ByteBuffer req, int pos) {
        if (pos < 0) return null;
        // This is the unpadded value length; the absolute get leaves the buffer position
        // unchanged.
        byte[] value = new byte[req.getShort(pos + 2) & 0xFFFF];
        req.get(pos + 4, value);
        return new String(value, StandardCharsets.UTF_8);
    }

    // MESSAGE-INTEGRITY: HMAC-SHA1 keyed with MD5(username:realm:password) over the message before it
    private boolean integrityMatches(ByteBuffer req, String username) {
        // The value must be 20 bytes, and REALM and NONCE must equal this server's values; a
        // missing REALM or NONCE gives a null string, so equals fails.
        int mi = findAttribute(req, 0x0008);
        if (mi < 0 || (req.getShort(mi + 2) & 0xFFFF) != 20
                || !REALM.equals(attributeString(req, findAttribute(req, 0x0014)))
                || !nonce.equals(attributeString(req, findAttribute(req, 0x0015)))) {
            return false;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(
                    (username + ":" + REALM + ":" + credentials.get(username)).getBytes(StandardCharsets.UTF_8));
            byte[] signed = new byte[mi];
            req.get(0, signed);
            // The HMAC covers every byte before MESSAGE-INTEGRITY, with the header length
            // rewritten as if the message ended after its 24 bytes: MESSAGE-INTEGRITY at offset 60
            // gives 64. Working on a copy leaves the received buffer unchanged, and a FINGERPRINT
            // after it is excluded.
            ByteBuffer.wrap(signed).putShort(2, (short) (mi + 24 - 20)); // length up to the end of MESSAGE-INTEGRITY
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] sent = new byte[20];
            req.get(mi + 4, sent);
            // Compares the 20 received bytes with the HMAC-SHA1 computed under the MD5 key.
            return MessageDigest.isEqual(mac.doFinal(signed), sent);
        } catch (GeneralSecurityException e) {
            // A missing MD5 or HmacSHA1 algorithm counts as a failed check, so the client gets a
            // 401.
            return false;
        }
    }

    private static void putStringAttribute(ByteBuffer resp, int type, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        resp.putShort((short) type);
        resp.putShort((short) bytes.length);
        resp.put(bytes);
        // The length field holds the unpadded byte count, and zeros pad the value to a multiple of
        // 4: a 13-byte value gets (4 - 1) % 4 = 3 bytes, a 16-digit nonce none.
        resp.put(new byte[(4 - bytes.length % 4) % 4]);
    }

    private void sendTurnResponse(DatagramPacket packet, TurnAllocation alloc) throws IOException {
        // Header 20, RELAYED-ADDRESS 12 and LIFETIME 8 bytes bring the position to 40, so the sent
        // message is 48 bytes with length 28.
        ByteBuffer resp = ByteBuffer.allocate(512);
        resp.order(ByteOrder.BIG_ENDIAN);

        // TURN Allocation Success Response
        resp.putShort((short) 0x0103); // TURN ALLOCATION SUCCESS RESPONSE
        resp.putShort((short) 0);      // length (update later)
        resp.putInt(MAGIC_COOKIE);
        resp.put(packet.getData(), 8, 12); // transaction ID

        // RELAYED-ADDRESS attribute
        resp.putShort((short) 0x0016); // RELAYED-ADDRESS
        resp.putShort((short) 8);

        // For simplicity, use server's address as relay
        resp.put((byte) 0);            // reserved
        resp.put((byte) 0x01);         // family: IPv4

        // Use the server port as relay port
        int relayPort = socket.getLocalPort();
        short xorPort = (short) (relayPort ^ ((MAGIC_COOKIE >> 16) & 0xFFFF));
        resp.putShort(xorPort);

        // Get server's public IP for relay address
        try {
            // Peers supplies the address text and getByName resolves it. The family byte above is
            // fixed to IPv4 and four address bytes are written.
            String ip =  Peers.getMyAddressNoPort();
            InetAddress serverPublicIp = InetAddress.getByName(ip);
            byte[] ipBytes = serverPublicIp.getAddress();
            int ipInt = ByteBuffer.wrap(ipBytes).order(ByteOrder.BIG_ENDIAN).getInt();
            int xorIp = ipInt ^ MAGIC_COOKIE;
            resp.putInt(xorIp);
        } catch (UnknownHostException e) {
            // Fallback to localhost
            byte[] ipBytes = InetAddress.getLocalHost().getAddress();
            int ipInt = ByteBuffer.wrap(ipBytes).order(ByteOrder.BIG_ENDIAN).getInt();
            int xorIp = ipInt ^ MAGIC_COOKIE;
            resp.putInt(xorIp);
        }

        // LIFETIME attribute
        resp.putShort((short) 0x000D); // LIFETIME
        resp.putShort((short) 4);
        resp.putInt(DEFAULT_ALLOCATION_LIFETIME);

        addFingerprintAndSend(resp, packet);
    }

    private void sendErrorResponse(DatagramPacket packet, int errorCode, String reason) throws IOException {
        ByteBuffer resp = ByteBuffer.allocate(256);
        resp.order(ByteOrder.BIG_ENDIAN);

        short errorType = (short) 0x0113; // TURN ALLOCATE ERROR RESPONSE
        resp.putShort(errorType);
        resp.putShort((short) 0);
        resp.putInt(MAGIC_COOKIE);
        resp.put(packet.getData(), 8, 12);

        // ERROR-CODE attribute
        resp.putShort((short) 0x0009);
        resp.putShort((short) 4);
        resp.putShort((short) 0); // reserved
        // ERROR-CODE splits the code into class and number, so 401 becomes class 4, number 1. No
        // reason phrase follows, so the attribute length is 4.
        resp.put((byte) (errorCode / 100)); // class
        resp.put((byte) (errorCode % 100)); // number, no reason phrase

        // Only a 401 carries REALM and NONCE, which the client needs in order to build the
        // MESSAGE-INTEGRITY key that integrityMatches checks.
        if (errorCode == 401) {
            putStringAttribute(resp, 0x0014, REALM); // REALM
            putStringAttribute(resp, 0x0015, nonce); // NONCE
        }

        addFingerprintAndSend(resp, packet);
    }

    /**
     * Requires resp's position to be the end of the last attribute, with the header at offset 0.
     * The length is written before the CRC so the CRC covers the final header. FINGERPRINT is then
     * appended at that position, and exactly position bytes go to the request's source address and
     * port.
     */
    private void addFingerprintAndSend(ByteBuffer resp, DatagramPacket packet) throws IOException {
        // RFC 5389 15.5: the CRC covers the header with its final length, the 8-byte FINGERPRINT included
        int totalLength = resp.position() + 8 - 20;
        resp.putShort(2, (short) totalLength);

        byte[] messageSoFar = new byte[resp.position()];
        resp.rewind();
        resp.get(messageSoFar);

        CRC32 crc32 = new CRC32();
        crc32.update(messageSoFar);
        // getValue keeps the CRC in the low 32 bits of a long; the cast keeps those bits before
        // the XOR.
        int fingerprint = (int) crc32.getValue() ^ 0x5354554E;

        // rewind moved the position to zero, so it is set back to the end of the attributes before
        // FINGERPRINT is appended.
        resp.position(messageSoFar.length);
        resp.putShort((short) 0x8028);
        resp.putShort((short) 4);
        resp.putInt(fingerprint);

        byte[] responseData = new byte[resp.position()];
        resp.rewind();
        resp.get(responseData);
        socket.send(new DatagramPacket(responseData, responseData.length,
                packet.getAddress(), packet.getPort()));
    }

    private boolean checkRateLimit(String clientIP) {
        // Keeps at most 60 accepted requests per IP per window, in a map owned by this instance.
        // Counts restart with the first request more than 60000 ms after the window opened.
        synchronized (requestCounts) {
            long currentTime = System.currentTimeMillis();
            RequestCounter counter = requestCounts.get(clientIP);

            if (counter == null || currentTime - counter.startTime > RATE_LIMIT_WINDOW_MS) {
                requestCounts.put(clientIP, new RequestCounter(currentTime, 1));
                return true;
            }

            if (counter.count < MAX_REQUESTS_PER_MINUTE) {
                counter.count++;
                return true;
            }

            return false;
        }
    }

    /**
     * Records who holds an allocation and until when; expiryTime is epoch milliseconds, and
     * isExpired turns true only strictly after it.
     */
    private static class TurnAllocation {
        InetAddress clientAddress;
        int clientPort;
        long expiryTime;
        String username;

        TurnAllocation(InetAddress clientAddress, int clientPort, long expiryTime, String username) {
            this.clientAddress = clientAddress;
            this.clientPort = clientPort;
            this.expiryTime = expiryTime;
            this.username = username;
        }

        boolean isExpired() {
            return System.currentTimeMillis() > expiryTime;
        }
    }

    private static class RequestCounter {
        long startTime;
        int count;

        RequestCounter(long startTime, int count) {
            this.startTime = startTime;
            this.count = count;
        }
    }

    /**
     * Closing the socket makes a blocked receive throw SocketException. Because running is already
     * false, that exception is not logged and the loop ends.
     */
    public void stop() {
        running = false;
        if (serverThread != null) serverThread.interrupt();
        if (socket != null && !socket.isClosed()) socket.close();
        System.out.println("🛑 STUN/TURN server stopped");
    }
}
