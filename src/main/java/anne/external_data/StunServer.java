/*
 * Answers STUN Binding requests over UDP on one socket, from a background thread that start
 * creates and stop ends by closing the socket. Each datagram is first counted against a
 * per-source-IP limit kept in a static map shared by every instance. Its 20-byte header is then
 * checked for type 0x0001 and the magic cookie before processStunRequest builds the reply. The
 * reply echoes the transaction ID and reports the sender's address and port, XORed and, for IPv4,
 * also plain, then adds SOFTWARE and a CRC32 FINGERPRINT; IPv6 addresses are encoded by
 * StunTurnServer.putXorMappedAddressIpv6.
 */
package anne.external_data;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class StunServer {

    /**
     * Either bound here by the port constructor or supplied by the caller; stop closes it in both
     * cases.
     */
    private final DatagramSocket socket;
    /**
     * Volatile so the receive loop sees the write made by stop; the loop rechecks it only after
     * receive returns or throws.
     */
    private volatile boolean running = false;
    private Thread serverThread;
    private static final int MAGIC_COOKIE = 0x2112A442;

    // Rate limiting per IP
    private static final Map<String, RequestCounter> requestCounts = new HashMap<>();
    /**
     * With RATE_LIMIT_WINDOW_MS this allows 60 datagrams per source IP per fixed window. The
     * requestCounts map above is static, so all servers in the JVM share the counts, which is why
     * every access locks on the map.
     */
    private static final int MAX_REQUESTS_PER_MINUTE = 60;
    private static final long RATE_LIMIT_WINDOW_MS = 60000;

    public StunServer(int port) throws SocketException {
        this.socket = new DatagramSocket(port);
    }

    public StunServer(DatagramSocket socket) {
        this.socket = socket;
    }

    /**
     * A second call while running returns without creating another thread.
     */
    public void start() {
        if (running) return;
        running = true;
        serverThread = new Thread(() -> runServer(), "STUN-Server");
        serverThread.start();
    }

    public void stop() {
        // Clearing running first means the SocketException that close raises in a blocked receive
        // is not logged, and the loop then exits.
        running = false;
        if (serverThread != null) serverThread.interrupt();
        if (socket != null && !socket.isClosed()) socket.close();
        System.out.println("🛑 STUN server stopped");
    }

    private void runServer() {
        // One buffer is reused for every datagram, and processStunRequest copies the transaction
        // ID out of it before the next receive overwrites it. Datagrams longer than 1024 bytes are
        // cut to the buffer size.
        byte[] buffer = new byte[1024];
        System.out.println("🎯 WebRTC STUN server listening on port " + socket.getLocalPort());


        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);

                // Rate limiting check

                if (!checkRateLimit(packet.getAddress().getHostAddress())) {
                    System.out.println("⚠️ Rate limit exceeded for " + packet.getAddress().getHostAddress());
                    continue;
                }

                // 20 bytes is the STUN header: type, length, cookie and a 12-byte transaction ID.
                // Shorter datagrams are dropped silently, after the rate limiter has already
                // counted them.
                if (packet.getLength() >= 20) {
                    ByteBuffer req = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                    req.order(ByteOrder.BIG_ENDIAN);

                    short msgType = req.getShort();
                    req.getShort(); // message length (unused)
                    int cookie = req.getInt();


                    // Only a Binding request carrying the fixed cookie is answered; the header's
                    // length field is never compared with the datagram size.
                    if (msgType == 0x0001 && cookie == MAGIC_COOKIE) {
                        processStunRequest(packet);
                    } else {
                        System.out.println("⚠️ Invalid STUN request: type=" + msgType + " cookie=" +
                                Integer.toHexString(cookie));
                    }
                }
            } catch (SocketException e) {
                if (running) System.err.println("STUN socket error: " + e.getMessage());
            } catch (Exception e) {
                // Any other failure, such as a send error, is logged and the loop goes on with the
                // next datagram.
                System.err.println("STUN error: " + e.getMessage());
            }
        }
    }

    /**
     * Rate limiting implementation
     */
    private boolean checkRateLimit(String clientIP) {
        // Fixed window per IP: the first request opens a window with count 1, the next 59 raise it
        // to 60, and further ones are refused without being counted. The first request more than
        // 60000 ms after the window start opens a new window; at exactly 60000 ms the old one
        // still applies.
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
     * Process valid STUN request and send properly formatted response
     */
    private void processStunRequest(DatagramPacket packet) throws IOException {
        // STUN Response format (RFC 5389)
        ByteBuffer resp = ByteBuffer.allocate(256);
        resp.order(ByteOrder.BIG_ENDIAN);

        // === STUN HEADER ===
        resp.putShort((short) 0x0101); // Message Type: Binding Success Response
        resp.putShort((short) 0);       // Length: 0 (update later with actual length)
        resp.putInt(MAGIC_COOKIE);      // Magic Cookie

        // Transaction ID (copy from request - bytes 8-19)
        resp.put(packet.getData(), 8, 12);

        // === XOR-MAPPED-ADDRESS ATTRIBUTE ===
        InetAddress clientAddr = packet.getAddress();
        int clientPort = packet.getPort();

        if (clientAddr instanceof java.net.Inet4Address) {
            // IPv4 XOR-MAPPED-ADDRESS
            resp.putShort((short) 0x0020); // Attribute Type: XOR-MAPPED-ADDRESS
            resp.putShort((short) 8);      // Attribute Length

            resp.put((byte) 0);            // Reserved byte
            resp.put((byte) 0x01);         // Protocol Family: IPv4

            // XOR port with first 16 bits of magic cookie
            short xorPort = (short) (clientPort ^ ((MAGIC_COOKIE >> 16) & 0xFFFF));
            // The top half of the cookie is 0x2112, so port 54321 (0xD431) is sent as 0xF523.
            resp.putShort(xorPort);

            // XOR IP with magic cookie
            byte[] ipBytes = clientAddr.getAddress();
            int ipInt = ByteBuffer.wrap(ipBytes).order(ByteOrder.BIG_ENDIAN).getInt();
            // The whole 32-bit cookie masks the IPv4 address, so the client recovers it by XORing
            // with the same value.
            int xorIp = ipInt ^ MAGIC_COOKIE;
            resp.putInt(xorIp);

            System.out.println("🔁 STUN: Client " + clientAddr.getHostAddress() + ":" + clientPort +
                    " → XOR:" + Integer.toHexString(xorIp) + ":" + (xorPort & 0xFFFF));
        } else {
            // Other senders get the 20-byte IPv6 form, whose mask also uses the transaction ID
            // still held in the packet buffer.
            StunTurnServer.putXorMappedAddressIpv6(resp, clientAddr, clientPort, packet);
        }

        // === MAPPED-ADDRESS ATTRIBUTE (for compatibility) ===
        if (clientAddr instanceof java.net.Inet4Address) {
            // MAPPED-ADDRESS repeats the same IPv4 address and port without XOR; IPv6 clients
            // receive only the XOR form.
            resp.putShort((short) 0x0001); // Attribute Type: MAPPED-ADDRESS
            resp.putShort((short) 8);      // Attribute Length

            resp.put((byte) 0);            // Reserved byte
            resp.put((byte) 0x01);         // Protocol Family: IPv4
            resp.putShort((short) clientPort); // Raw port
            resp.put(clientAddr.getAddress());  // Raw IP
        }

        // === SOFTWARE ATTRIBUTE  ===
        String software = "ANNE-STUN/1.0";
        byte[] softwareBytes = software.getBytes("UTF-8");

        // STUN requires 4-byte alignment for attributes
        int paddedSoftwareLen = ((softwareBytes.length + 3) / 4) * 4;

        // The 13-byte name rounds up to 16, so three zero bytes follow it while the attribute
        // length stays 13.
        resp.putShort((short) 0x8022); // Attribute Type: SOFTWARE
        resp.putShort((short) softwareBytes.length);
        resp.put(softwareBytes);

        // Add padding byte for alignment (we're using zero bytes)
        for (int i = softwareBytes.length; i < paddedSoftwareLen; i++) {
            resp.put((byte) 0);
        }

        // Length must include the 8-byte FINGERPRINT attribute before computing the CRC
        resp.putShort(2, (short) (resp.position() + 8 - 20));
        // For an IPv4 client, the header, both address attributes and the padded SOFTWARE fill 64
        // bytes (an IPv6 reply also reaches 64). The length already written is therefore 64 + 8 -
        // 20 = 52, and the CRC covers these 64 bytes with that final length in place.
        byte[] messageSoFar = new byte[resp.position()];
        resp.rewind();
        resp.get(messageSoFar);

        CRC32 crc32 = new CRC32();
        crc32.update(messageSoFar);
        int fingerprint = (int) crc32.getValue() ^ 0x5354554E; // XOR with "STUN"

        resp.position(messageSoFar.length); // Reset position
        resp.putShort((short) 0x8028);
        resp.putShort((short) 4);
        resp.putInt(fingerprint);

        // Measured after the 8-byte FINGERPRINT, this gives the same value written before the CRC,
        // 52 in the example above.
        int totalLength = resp.position() - 20;
        resp.putShort(2, (short) totalLength);

        byte[] responseData = new byte[resp.position()];
        resp.rewind();
        resp.get(responseData);

        // The reply goes to the request's source address and port, the same pair it reports.
        socket.send(new DatagramPacket(responseData, responseData.length,
                packet.getAddress(), packet.getPort()));

        System.out.println("✅ STUN response sent: " + responseData.length + " bytes");
    }

    // Rate limiting helper class
    private static class RequestCounter {
        /**
         * Epoch milliseconds when the current window opened; count is the number of requests
         * accepted in it.
         */
        long startTime;
        int count;

        RequestCounter(long startTime, int count) {
            this.startTime = startTime;
            this.count = count;
        }
    }

    /**
     * Cleanup old rate limit entries (call periodically)
     */
    public void cleanupRateLimits() {
        // Removes exactly the entries that checkRateLimit would reset on their next request, whose
        // windows started more than 60000 ms ago. It frees memory without changing any limit
        // decision.
        synchronized (requestCounts) {
            long cutoffTime = System.currentTimeMillis() - RATE_LIMIT_WINDOW_MS;
            requestCounts.entrySet().removeIf(entry ->
                    entry.getValue().startTime < cutoffTime);
        }
    }
}
