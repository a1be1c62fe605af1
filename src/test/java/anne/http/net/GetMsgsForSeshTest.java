package anne.http.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;
import anne.BlockchainImpl;
import anne.TestDb;
import anne.crypto.Crypto;
import anne.net.NetworkParametersAnne;
import anne.peer.Peers;
import anne.utils.AES256;
import anne.utils.Conversions;

import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/** getMsgsForSesh and sendMsgForSesh serve a session to its participants only. */
class GetMsgsForSeshTest {

    private static JsonObject call(boolean send, long nid, String sk, int proofId) throws Exception {
        String key = Conversions.bytesToHex(Crypto.sha256().digest(Convert.toBytes(sk + nid + proofId)));
        Map<String, String> params = Map.of("claimed_sender_nid", Long.toString(nid), "sesh_id", "1", "min_msg_id", "0",
            "encrypted_msg", AES256.encrypt(key, nid + ":::" + proofId + ":::hi"));
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class },
            (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : "getRemoteAddr".equals(m.getName()) ? "127.0.0.1" : null);
        return (send ? new SendMsgForSesh().processRequest(req) : new GetMsgsForSesh().processRequest(req)).getAsJsonObject();
    }

    @Test
    void aUserOutsideTheSessionNeitherPostsToItNorReadsIt() throws Exception {
        TestDb.init();
        Field blockchain = ANNE.class.getDeclaredField("blockchain");
        blockchain.setAccessible(true);
        blockchain.set(null, new BlockchainImpl());
        new NetworkParametersAnne();
        Peers.timeService = new TimeServiceImpl(); // the auth cache stamps its entries with it
        try {
            Db.useDSLContext(ctx -> {
                ctx.execute("INSERT INTO anne_auth (aid, sk, next_proof_id) VALUES (1001, 'sk1001', 5), (1002, 'sk1002', 7)");
                ctx.execute("INSERT INTO achat_session (sesh_id, author_nid, block_start) VALUES (1, 1002, 0)");
                ctx.execute("INSERT INTO achat_participants VALUES (1, 1002), (1, 1003)");
            });
            ACHATHelper.saveMsg("sk1002", 1L, 1002L, "for the participants");

            JsonObject outsider = call(true, 1001, "sk1001", 5);
            assertEquals(0, outsider.get("results").getAsInt(), outsider.toString());
            outsider = call(false, 1001, "sk1001", outsider.get("next_proof_id").getAsInt());
            assertEquals(0, outsider.get("results").getAsInt(), outsider.toString());
            assertEquals(1, call(false, 1002, "sk1002", 7).get("results").getAsInt());
        } finally {
            blockchain.set(null, null);
        }
    }
}
