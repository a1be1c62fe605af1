/*
 * Exercises AnneCrypto with keys derived from seed strings. It signs a text with the sender seed,
 * carries the signature through hex, and verifies it against a second copy of the text and the
 * sender's public key. It also encrypts the text to the receiver. It then rebuilds an
 * EncryptedMessage from hex data and nonce and decrypts it with the receiver seed and a given
 * signer key.
 */
package anne.debug;

import anne.utils.Conversions;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.util.Convert;

public class signThenVerify3 {
    public static void main(String[] args) {
        String msg = "93495394535";

        byte[] msgBytes = Convert.toBytes(msg);
        AnneCrypto bc = AnneCrypto.getInstance();
        byte[] sender_pubk = bc.getPublicKey("senderseed");
        byte[] rec_pubk = bc.getPublicKey("receieverseed");
        System.out.println("testpubkey:" + Convert.toHexString(rec_pubk));

        byte[] sig = bc.sign(msgBytes,"senderseed");
        String sigHex = Convert.toHexString(sig);

        String msgToAudit = "93495394535";

        byte[] msgBytes2 = Convert.toBytes(msgToAudit);
        // The signature goes to hex and back, so verification works on bytes parsed from text.
        byte[] sigBytes = Convert.parseHexString(sigHex);
        Boolean bGOOD  = bc.verify(sigBytes, msgBytes2, sender_pubk, true);
        System.out.println(bGOOD);

        EncryptedMessage encrypted = bc.encryptTextMessage(msg, "senderseed", rec_pubk);


        AnneCrypto ac = AnneCrypto.getInstance();
        String pubkey_signer = "3c489f7575b911a7428826b8d945304088ad28a7a50be2417980e19283749642";
        String data_string = "2e3f977d63a0734534a18555ae0b920eef89eaa4be55735617b6286d4a3e64c2ff5868ec695bbb3a00ab03666a89fcc9";
        String nonce_string = "a2d82dca517bfe31aa5d7fd44488de979c9078df4472d2eaa5eb7a93b4dd4a61";

        EncryptedMessage bem = new EncryptedMessage(Conversions.hexToBytes(data_string),
                Conversions.hexToBytes(nonce_string), true);

        try {
            byte[] D = ac.decryptMessage(bem, "receieverseed", Conversions.hexToBytes(pubkey_signer));

            String decrypted = Convert.toString(D);
            System.out.println(decrypted);
        }
        catch (Exception e) {
            System.out.println("derp");
        }
    }
}
