/*
 * Encrypts a message from a node whose seed this server holds, for a given recipient, and returns
 * it as hex; only local requests are served. The recipient's supplied public key must derive the
 * address given as "to". The shared secret combines the sender's seed-derived private key, the
 * recipient's public key and the sender account's stored public key. The message is then AES-256
 * encrypted under that secret.
 */
package anne.http.localhost_only;

import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;
import annej.mrscatman.sskey;

import brs.Account;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class EncryptMsgSS_Ex extends APIServlet.JsonRequestHandler {

    public EncryptMsgSS_Ex() {
        super((new APITag[]{APITag.LOCALHOST_ONLY, APITag.MESSAGES}), "nid", "to", "publicKey", "message");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        // Requests not accepted by LOCALHOSTONLY.isLocalRequest get only the error object at the
        // bottom; nothing is parsed for them.
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            CDEBUG.printf(CDEBUG.GREEN, "(EncryptMsgSS_Ex) called locally");
            JsonObject response = new JsonObject();
            Long nid_sender;
            try {
                // A ParameterException from getNid is turned into a soft error naming the
                // parameter, instead of propagating.
                nid_sender = Conversions.getNid(req,"nid",true);
            } catch (ParameterException e) {                
                return JSON.softErrorJSON("no nid parameter");
            }
            Long nid_to;
            try {
                nid_to = Conversions.getNid(req,"to",true);
            } catch (ParameterException e) {
                return JSON.softErrorJSON("no to parameter");
            }                       
            String msg = req.getParameter("message");
            if (msg == null || msg.length() == 0) {                
                return JSON.softErrorJSON("no message parameter");
            }
            
            // emptyToNull makes an empty publicKey count as missing, like an absent one.
            String publicKeyString = Convert.emptyToNull(req.getParameter("publicKey"));  
            if (publicKeyString == null) {
                return JSON.softErrorJSON("no publicKey parameter");
            }
            
            String seed = null;
            NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
            // Seeds are looked up by the sender NID's unsigned string form, not by the signed
            // Long.
            String nidlongstr = Conversions.getUnsignedString(nid_sender);
            if (npab.annodeHasSeed(nidlongstr)) {                
                seed = npab.getSeed(nidlongstr);
                Account ourAcct = Account.getAccount(nid_sender);
                AnneCrypto ac = AnneCrypto.getInstance();
                byte[] pubk_other = Conversions.hexToBytes(publicKeyString);
                // Binds the key to the recipient: the address derived from the supplied public key
                // must have the same signed id as the "to" NID, otherwise nothing is encrypted.
                AnneAddress aa = ac.getAddressFromPublic(pubk_other);
                Long audit_nid = aa.getSignedLongId();
                if (!audit_nid.equals(nid_to)) {
                    return JSON.softErrorJSON("pubkey does not produce nid.");                    
                }
                byte[] pk = ac.getPrivateKey(seed);
                // The sender's public key comes from its stored account, not from the seed, so a
                // sender without an account, or with no public key on it, is refused.
                byte[] ourpubkey = ourAcct == null ? null : ourAcct.getPublicKey();
                if (ourpubkey == null) {
                    return JSON.softErrorJSON("sender account or public key not found.");
                }
                // The super secret is derived from our private key, the recipient's public key and
                // our public key; only sskey1.getSuperSecret() is used.
                sskey sskey1 = ac.getSharedSuperSecret(true, pk, pubk_other, ourpubkey);
                System.out.println("--------  encryptMsgWithSuperSharedKey  ------");
                System.out.println("----------------------------------------------");                         
                byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey1.getSuperSecret());
                // The ciphertext is returned as a hex string under encrypted_msg, with status
                // "good".
                String encryptedHex = Convert.toHexString(encryptedBytes);
                System.out.println("audit encrypted hex OUT:" + encryptedHex);
                response.addProperty("status", "good");                
                response.addProperty("encrypted_msg", encryptedHex);     
            } else {                
                return JSON.softErrorJSON("this seed is not saved in the config.");                
            }                        
            return response;
            
            
        } else {
            JsonObject jo = new JsonObject();
            jo.addProperty("error", "illegal attempt from non-localhost source");
            return jo;
        }
    }
}
