package anne.http.localhost_only;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.net.NetworkParametersAnne;
import anne.net.NetworkParametersAnneBase;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.util.Convert;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class ReadMessagRawTest {

    private static final AnneCrypto AC = AnneCrypto.getInstance();

    @Test
    @SuppressWarnings("unchecked")
    void aMessageIsDecryptedWithTheStoredSeedOfItsRecipient() throws Exception {
        String recipient = "readmessagraw test recipient passphrase";
        String sender = "readmessagraw test sender passphrase";
        String recipientNid = Long.toUnsignedString(AC.getAddressFromPassphrase(recipient).getSignedLongId());
        NetworkParametersAnneBase npab = new NetworkParametersAnne();
        Field seeds = NetworkParametersAnneBase.class.getDeclaredField("annode_seeds");
        seeds.setAccessible(true);
        ((Map<String, String>) seeds.get(npab)).put(recipientNid, recipient);

        EncryptedMessage em = AC.encryptTextMessage("hello recipient", AC.getPrivateKey(sender), AC.getPublicKey(recipient));
        Map<String, String> params = Map.of(ReadMessagRaw.NID_ENCRYPTED_TO, recipientNid,
            "user_pubKey", Convert.toHexString(AC.getPublicKey(sender)),
            "user_sig_data", Convert.toHexString(em.getData()), "user_sig_nonce", Convert.toHexString(em.getNonce()));
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0])
                : "getRemoteAddr".equals(m.getName()) ? "127.0.0.1" : null);
        Method processRequest = ReadMessagRaw.class.getDeclaredMethod("processRequest", HttpServletRequest.class);
        processRequest.setAccessible(true);

        JsonObject response = (JsonObject) processRequest.invoke(new ReadMessagRaw(), req);

        assertEquals("hello recipient", response.get("decrypted").getAsString(), response.toString());
    }
}
