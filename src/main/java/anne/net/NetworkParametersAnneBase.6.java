/*
 * Encrypts and decrypts JSON and text messages between nodes, and computes "moonth" cycle numbers
 * from block height. On the receive side, decryptJSONObj checks that the envelope has its fields.
 * It then hands the hex strings to decryptToJO, which looks up a seed, decrypts with AnneCrypto
 * and always returns a JsonObject or null. On the send side, encryptJSONObj serialises the object
 * and passes it to encryptString, which uses the node key. encryptStringForNid instead uses a seed
 * looked up by node id. The moonth methods share one cycle-length rule, and getMoonthBURN also
 * writes a tracker row at each cycle's first block.
 */
package anne.net;
import anne.ANNE;
import anne.props.Props;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.TheMother;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.Account;
import brs.Transaction;
import brs.services.AccountService;
import brs.util.Convert;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.jooq.DSLContext;

public class NetworkParametersAnneBase extends NetworkParametersBase {
    /**
     * Account service used by payADF to credit the distribution account.
     */
    private AccountService accountsServiceCopy;

    /**
     * Hex-encoded private key that encryptString parses and uses as the sender key.
     */
    private String nodePrivKey = "";
    public byte[] pubKeyBytes = null;
    /**
     * Consulted by isRedlistedIP.
     */
    private TheMother mother = null;

    /**
     * Returns null if the object is null or lacks data_string, nonce_string, from_pubkey or
     * encrypted_for_nid; encrypted_by_nid is optional.
     */
    public JsonObject decryptJSONObj(JsonObject encrypted) {
        if (encrypted == null) {
            System.out.println("decryptJSONObj: encrypted is null");
            return null;
        }

        String data_string = null;
        if ((encrypted.get("data_string") == null)) {
            System.out.println("decryptJSONObj: missing data_string");
            return null;
        }

        data_string = encrypted.get("data_string").getAsString();

        String nonce_string = null;
        if ((encrypted.get("nonce_string") == null)) {
            System.out.println("decryptJSONObj: missing nonce_string");
            return null;
        }
        nonce_string = encrypted.get("nonce_string").getAsString();

        String from_pubkey = null;
        if ((encrypted.get("from_pubkey") != null)) {
            from_pubkey = encrypted.get("from_pubkey").getAsString();
        } else {
            System.out.println("decryptJSONObj: missing from_pubkey/for_pubkey");
            return null;
        }

        String encrypted_for_nidlonstr = null;
        if ((encrypted.get("encrypted_for_nid") != null)) {
            encrypted_for_nidlonstr = encrypted.get("encrypted_for_nid").getAsString();
        } else {
            System.out.println("decryptJSONObj: missing encrypted_for_nid");
            return null;
        }

        String encrypted_by_nidlonstr = null;
        if ((encrypted.get("encrypted_by_nid") != null)) {
            encrypted_by_nidlonstr = encrypted.get("encrypted_by_nid").getAsString();
        }

        // encrypted_for_nid is only read for this log line and for the presence check.
        System.out.println("Decrypting for: " + encrypted_for_nidlonstr + (encrypted_by_nidlonstr != null ? " from: " + encrypted_by_nidlonstr : ""));

        // The encrypted_by_nid value, which may be null, is the id whose seed decryptToJO looks
        // up.
        return decryptToJO(data_string, nonce_string, from_pubkey, encrypted_by_nidlonstr);
    }

    public JsonObject decryptToJO(String data_string, String nonce_string, String from_pubkey, String encrypted_for_nidlonstr) {
        // The seed is looked up through the shared instance, not through this object.
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        byte[] fromPubKeyByteArr = Convert.parseHexString(from_pubkey);
        byte[] msgByteArr = Convert.parseHexString(data_string);
        byte[] nonceByteArr = Convert.parseHexString(nonce_string);

        try {
            String seed = npab.getSeed(encrypted_for_nidlonstr);
            // A null or empty seed ends decryption with null before any crypto call.
            if (seed == null || seed.length() == 0) {
                System.out.println("decryptJSONObj: No seed found for " + encrypted_for_nidlonstr);
                return null;
            }

            AnneCrypto bc = AnneCrypto.getInstance();
            EncryptedMessage bem = new EncryptedMessage(msgByteArr, nonceByteArr, true);

            try {
                // The seed is the receiver's secret and the sender public key comes from
                // from_pubkey.
                byte[] decryptedBytes = bc.decryptMessage(bem, seed, fromPubKeyByteArr);
                String decrypted = Convert.toString(decryptedBytes);

                // Malformed JSON throws here and is caught below, so the caller gets null.
                JsonElement je = JsonParser.parseString(decrypted);
                if (je.isJsonObject()) {
                    JsonObject result = je.getAsJsonObject();
                    System.out.println("Successfully decrypted JSON object");
                    return result;
                } else if (je.isJsonArray()) {
                    System.out.println("Warning: Decrypted data is a JSON array, not object");

                    // An array result is wrapped as {"data": [...]}, so callers always get an
                    // object.
                    JsonObject wrapper = new JsonObject();
                    wrapper.add("data", je.getAsJsonArray());

                    return wrapper;
                } else {
                    System.out.println("Warning: Decrypted data is primitive: " + je.toString());

                    JsonObject wrapper = new JsonObject();
                    // A JSON null is neither array nor primitive here, so it yields an empty
                    // object; a primitive becomes {"value": "..."}.
                    if (je.isJsonPrimitive()) {
                        wrapper.addProperty("value", je.getAsString());
                    }
                    return wrapper;
                }
            } catch (Exception e) {
                System.out.println("Decryption failed: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            System.out.println("Error in decryptJSONObj: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null if encoding throws IOException.
     */
    public EncryptedMessage encryptJSONObj(JsonObject jo, byte[] pubKeyBytes) {
        try {
            String strToEncrypt = encodeJsonObject(jo);
            return encryptString(strToEncrypt, pubKeyBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeJsonObject(JsonObject jsonObject) throws IOException {
        // Encodes the JSON text as UTF-8, then decodes it with the platform default charset.
        byte[] bytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        return new String(bytes);
    }

    public EncryptedMessage encryptString(String stringToEncrypt, byte[] pubKeyBytes) {
        AnneCrypto bc = AnneCrypto.getInstance();

        String pk = nodePrivKey;

        byte[] pkBytes = Convert.parseHexString(pk);

        return bc.encryptTextMessage(stringToEncrypt, pkBytes, pubKeyBytes);
    }

    /**
     * Encrypts with the seed of the given sending node instead of nodePrivKey, and returns null
     * when that node has no seed.
     */
    public EncryptedMessage encryptStringForNid(String fromnidlongstr, String stringToEncrypt, byte[] pubKeyBytes) {
        String seed = getSeed(fromnidlongstr);
        if (seed == null || seed.length() == 0) {
            return null;
        }

        AnneCrypto bc = AnneCrypto.getInstance();

        return bc.encryptTextMessage(stringToEncrypt, seed, pubKeyBytes);
    }

    /**
     * Delegates the redlist check entirely to mother.
     */
    public Boolean isRedlistedIP(String IP) {
        return mother.isRedlistedIPS(IP);
    }

    /**
     * Empty override, so unconfirmed-removal events have no effect here.
     */
    @Override
    public void unconfirmedTransactionRemoved(Transaction transaction) {
    }

    @Override
    public void transactionApplied(Transaction transaction) {
    }

    /**
     * Moonth of the current chain height.
     */
    public int getMoonth() {
        int height = ANNE.getBlockchain().getHeight();
        return this.getMoonth(height);
    }

    /**
     * Cycles are 21240 blocks long, or 2 when warp-speed testing is on and the network is
     * ANNE-TESTNET.
     */
    public int getMoonth(int height) {
        Integer blocks_per_cycle = 21240;
        Boolean bWARPSPEEDTEST = ANNE.getPropertyService().getBoolean(Props.TESTNET_WARP_SPEED);
        if (bWARPSPEEDTEST && ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals("ANNE-TESTNET")) {
            blocks_per_cycle = 2;
        }
        // Integer division makes the floor redundant: height 1 and 21240 give moonth 1, height
        // 21241 gives 2. In warp mode, height 3 gives 2.
        int brlc = (int) Math.floor((((height - 1) / blocks_per_cycle))) + 1;

        return brlc;
    }

    /**
     * Same moonth formula as getMoonth(int); this one also records a tracker row in ctx.
     */
    public int getMoonthBURN(DSLContext ctx, int height) {
        Integer blocks_per_cycle = 21240;
        Boolean bWARPSPEEDTEST = ANNE.getPropertyService().getBoolean(Props.TESTNET_WARP_SPEED);
        if (bWARPSPEEDTEST && ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals("ANNE-TESTNET")) {
            blocks_per_cycle = 2;
        }
        int brlc = (int) Math.floor((((height - 1) / blocks_per_cycle))) + 1;

        // first block of a new moonth: record neuron and relon counts
        if (((height - 1) % blocks_per_cycle == 0)) {
            int countNeurons = DBHelper.countNeurons();
            int countRelons = DBHelper.countRelons();

            DBHelperInternal.makeMoonthTracker(ctx, brlc, countNeurons, countRelons);
        }

        return brlc;
    }

    public Boolean superCycleBlock(int height) {
        int brc = this.getMoonth(height);

        // True for every block of a moonth that is a multiple of 276120, not only for its first
        // block.
        if (brc % 276120 == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Adds the same amount to the fixed account's balance, unconfirmed balance and forged balance.
     * Nothing is credited if the lookup returns null.
     */
    public void payADF(Long ADF_annies_total) {
        Account distAccount = accountsServiceCopy.getOrAddAccount(Convert.parseAccountId("7770353147211057540"));

        if (distAccount != null) {
            accountsServiceCopy.addToBalanceAndUnconfirmedBalanceNQT(distAccount, ADF_annies_total);
            accountsServiceCopy.addToForgedBalanceNQT(distAccount, ADF_annies_total);
        }
    }

}
