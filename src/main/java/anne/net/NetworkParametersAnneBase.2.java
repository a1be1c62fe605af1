/*
 * Adds node identity on top of the network parameter base: per-channel logging switches, GUI mode
 * updates, node-account bookkeeping in the database, and a set of sign, verify, encrypt and
 * decrypt helpers. Each logging method checks a public boolean flag and then writes either to its
 * own java.util.logging channel or, when that channel is null, to the class's slf4j logger. The
 * crypto helpers use either the node's own key fields or a key pair derived on each call from the
 * seed that getSeed returns for a given nid, and they exchange ciphertext as hex strings. The
 * ephemeral helpers hash a shared secret joined with ids into a SHA-256 hex key for AES256. The
 * key fields start null or empty, so they must be set before the node-key helpers run.
 */
package anne.net;
import anne.ANNE;
import anne.ANNEGUI;
import anne.AnneWallet.ANNEWallet;
import anne.Block;
import anne.MetaSelfIPAnalysis;
import anne.crypto.Crypto;
import anne.props.Props;
import anne.utils.AES256;
import anne.utils.BOOTFIX;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;

import annej.crypto.AnneCrypto;
import annej.mrscatman.sskey;

import brs.Account;
import brs.db.store.Stores;
import brs.util.Convert;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkParametersAnneBase extends NetworkParametersBase {

  /**
   * Fallback sink when a channel logger is null, and the sink for errors from the database and
   * decrypt paths.
   */
  private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);

  /**
   * Zero means no node account: both relon methods then return at once, and getANNODEFunds looks
   * up account 0.
   */
  private long nodeAccountId = 0L;

  /**
   * Raw key string. Only the OS_data ephemeral helpers mix it into their key material, so changing
   * it makes earlier OS_data ciphertexts unreadable.
   */
  private String nodePrivKey = "";
  /**
   * Own public key, used as the fourth argument of getSharedSuperSecret and as the key that verify
   * checks against.
   */
  public byte[] pubKeyBytes = null;
  /**
   * Own private key bytes, passed unchanged to every shared-key, super-shared-key and sign call
   * that takes no nid.
   */
  private byte[] nodePrivKeyBytes = null;

  /**
   * Null turns modeChanged into a no-op, and getANNEGUI returns it as it is.
   */
  private ANNEGUI ptrToANNEGUI = null;

  /**
   * Each channel logger pairs with a bSHOW flag. All flags start true, so everything logs until
   * initlogFlags loads the property values.
   */
  java.util.logging.Logger ANCRONLOGGER = null;
  public boolean bSHOWANCRONLOG = true;
  java.util.logging.Logger SCATLOGGER = null;
  public boolean bSHOWSCATLOG = true;
  java.util.logging.Logger RAMLOGGER = null;
  public boolean bSHOWRAMLOG = true;
  java.util.logging.Logger BLOCKLOGGER = null;
  public boolean bSHOWBLOCKLOG = true;
  java.util.logging.Logger IPLOGGER = null;
  public boolean bSHOWIPLOG = true;
  /**
   * These flags have no logging method in this class; here they are only written, by initlogFlags.
   */
  public boolean bSHOWANNEL1LOG = true;
  public boolean bSHOWSOCKETSLOG = true;
  public boolean bSHOWALTDATALOG = true;
  public boolean bSHOWNUMINERLOG = true;
  public boolean bSHOWBLCLOG = true;
  public boolean bSHOWANTORLOG = true;
  public boolean bSHOWOTHERLOG = true;
  
  /**
   * Created lazily in prepInceptionMusts, and only when that run needs an account flush; it is
   * never replaced once set.
   */
  public INCEPTIONHELPER inceptionHelper = null;

  public void ancronLog(String msg) {
    if(!bSHOWANCRONLOG) {
      return;
    }
    if (ANCRONLOGGER == null) {
      logger.info(msg);
      return;
    }
    ANCRONLOGGER.log(Level.INFO, msg);
  }

  /**
   * The level argument only reaches SCATLOGGER. On the slf4j fallback every message is logged at
   * info, whatever level was passed.
   */
  public void scatLog(Level lvl, String msg) {
    if(!bSHOWSCATLOG) {
      return;
    }
    if (SCATLOGGER == null) {
      logger.info(msg);
      return;
    }
    SCATLOGGER.log(lvl, msg);
  }

  public void ramLog(String msg) {
    if(!bSHOWRAMLOG) {
      return;
    }
    if (RAMLOGGER == null) {
      logger.info(msg);
      return;
    }
    RAMLOGGER.log(Level.INFO, msg);
  }
  
  /**
   * The DEBUG_ALL_LIVE_BLOCKS property is read on every call and checked before the flag, so with
   * it off nothing logs even when bSHOWBLOCKLOG is true.
   */
  public void blockLog(String msg) {
    if(!ANNE.getPropertyService().getBoolean(Props.DEBUG_ALL_LIVE_BLOCKS)) {
      return;
    }
    if(!bSHOWBLOCKLOG) {
      return;
    }
    if (BLOCKLOGGER == null) {
      logger.info(msg);
      return;
    }
    BLOCKLOGGER.log(Level.INFO, msg);
  }
  
  /**
   * Prefixes the block id and height. Only the BLOCKLOGGER form adds solution seconds: id 42,
   * height 100 and msg "x" become "block id 42 h=100 msg:x" on the fallback path.
   */
  public void nbcLog(Block block, String msg) {
    if(!ANNE.getPropertyService().getBoolean(Props.DEBUG_ALL_LIVE_BLOCKS)) {
      return;
    }
    if(!bSHOWBLOCKLOG) {
      return;
    }
    if (BLOCKLOGGER == null) {
      logger.info("block id " + block.getId() + " h=" + block.getHeight() + " msg:" + msg);
      return;
    }
    BLOCKLOGGER.log(Level.INFO, "block id " + block.getId() + " h=" + block.getHeight() + " ss:" + block.getSolutionSeconds() + " msg:" + msg);
  }

  public void ipLog(String msg) {
    if(!bSHOWIPLOG) {
      return;
    }
    if (IPLOGGER == null) {
      logger.info(msg);
      return;
    }
    IPLOGGER.log(Level.INFO, msg);
  }

  public String ANNE_ASCII_ART = "";

  /**
   * Overwrites every flag from properties, including the ones without a logger here. Call it
   * before relying on configured log output.
   */
  public void initlogFlags() {
    bSHOWALTDATALOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ALTDATA_LOG);
    bSHOWSCATLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_SCAT_LOG);
    bSHOWRAMLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_RAM_LOG);
    bSHOWSOCKETSLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_SOCKETS_LOG);
    bSHOWANNEL1LOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ANNEL1_LOG);
    bSHOWBLOCKLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_BLOCK_LOG);
    bSHOWIPLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_IPCHG_LOG);
    bSHOWANCRONLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ANCRON_LOG);
    bSHOWBLCLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_BLC_LOG);
    bSHOWNUMINERLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_NUMINER_LOG);
    bSHOWANTORLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_ANTOR_LOG);
    bSHOWOTHERLOG = ANNE.getPropertyService().getBoolean(Props.SHOW_OTHER_LOG);
  }

  /**
   * Mode codes map as follows: 1 is LIVE, 55 is SYNC, 9 is SYNC-RECOVERY and -1 is INCEPTION. For
   * LIVE the wallet label is set before the GUI progress, and for the others the GUI goes first.
   * Any other code skips both but still reaches updateLoop.
   */
  public void modeChanged(int mode) {
    if (ptrToANNEGUI == null) {
      return;
    }
    if (mode == 1) {
      ANNEWallet.updateMode("LIVE");
      ptrToANNEGUI.updateProgressLive();
    } else if (mode == 55) {
      ptrToANNEGUI.updateProgressSync();
      ANNEWallet.updateMode("SYNC");
    } else if (mode == 9) {
      ptrToANNEGUI.updateProgressSyncRecover();
      ANNEWallet.updateMode("SYNC-RECOVERY");
    } else if (mode == -1) {
      ptrToANNEGUI.updateProgressInception();
      ANNEWallet.updateMode("INCEPTION");
    }
    if (ptrToANNEGUI != null) {
      ptrToANNEGUI.updateLoop();
    }
  }

  public ANNEGUI getANNEGUI() {
    return ptrToANNEGUI;
  }

  /**
   * Builds a new analysis on every call; nothing is cached.
   */
  public MetaSelfIPAnalysis doMetaSelfIPAnalysis() {
    return new MetaSelfIPAnalysis();
  }

  /**
   * Clears the user preference node for this class's package. A backing-store failure is printed
   * and swallowed, so the caller cannot tell whether the wipe happened.
   */
  public void wipeAllPrefs() {
    Preferences prefs = Preferences.userNodeForPackage(NetworkParametersAnneBase.class);
    if (prefs == null) {
      return;
    }
    try {
      prefs.clear();
    } catch (BackingStoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * Balance in NQT. An unknown account, including id 0 when no node account is set, yields 0
   * rather than an error.
   */
  public long getANNODEFunds() {
    Account account = Account.getAccount(nodeAccountId);
    if (account == null) {
      return 0L;
    }
    return account.getBalanceNQT();
  }

  /**
   * Calls the same helper as the shutdown variant, with NID_LKASTART, but opens no transaction of
   * its own here.
   */
  public void makeLastKnownAnnodeStartRelon() {
    if (nodeAccountId == 0L) {
      return;
    }
    DBHelperInternal.makeLastKnownAnnodeStartRelon(nodeAccountId, Consts.NID_LKASTART);
  }

  /**
   * Order matters: heights are prepared first, then BOOTFIX.postInceptionAdds runs. Only when it
   * reports true is the helper started, if absent, and the account table flushed.
   */
  public void prepInceptionMusts() {
    System.out.println("one time preload update all heights to 0 (some were -1 via functions we use)");
    DBHelperInternal.prepInceptionMusts();
    Boolean bFLUSH = BOOTFIX.postInceptionAdds(this);
    if(bFLUSH) {
      if (inceptionHelper == null) {
        inceptionHelper = new INCEPTIONHELPER(this, ptrToANNEGUI);
        inceptionHelper.setStart();
      }
      accountService.flushAccountTable();
    }
  }

  /**
   * The finally block ends the transaction on both success and failure. A failure is logged and
   * swallowed, so a shutdown marker that was not stored goes unreported to the caller.
   */
  public void makeLastKnownAnnodeShudownRelon() {
    if (nodeAccountId == 0L) {
      return;
    }
    Stores stores = ANNE.getStores();
    try {
      stores.beginTransaction();
      DBHelperInternal.makeLastKnownAnnodeStartRelon(nodeAccountId, Consts.NID_LKASHUTDOWN);
      stores.commitTransaction();
    } catch (Exception e) {
      logger.error(e.toString(), e);
      return;
    } finally {
      stores.endTransaction();
    }
  }

  /**
   * Uses the node's own private key against the peer's public key; the text goes through
   * Convert.toBytes and the result is hex.
   */
  public String encryptMsgWithSharedKey(byte[] theirPubKey, String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] msg_arr = Convert.toBytes(msg);
    byte[] encrypted = ac.aesSharedEncrypt(msg_arr, nodePrivKeyBytes, theirPubKey);
    return Convert.toHexString(encrypted);
  }

  /**
   * Returns null when no seed exists for the nid; otherwise the private key is derived from the
   * seed on every call.
   */
  public String encryptMsgForNidWithSharedKey(Long nidtouse, byte[] theirPubKey, String msg) {
    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] privkey = ac.getPrivateKey(seed);
    byte[] msg_arr = Convert.toBytes(msg);
    byte[] encrypted = ac.aesSharedEncrypt(msg_arr, privkey, theirPubKey);
    return Convert.toHexString(encrypted);
  }

  /**
   * Builds the super secret from the own private key, the peer key and the own public key; every
   * caller passes false as the first argument. The output is hex of the AES-256 result.
   */
  public String encryptMsgWithSuperSharedKey(byte[] theirPubKey, String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }

  /**
   * Derives both halves of the nid's pair from its seed, so the super secret is built in the same
   * way as for the node's own key.
   */
  public String encryptMsgForNidWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }

  /**
   * Byte-array overload under the node's own super secret; decryptBytesWithSuperSharedKey reverses
   * it for the same peer key.
   */
  public String encryptBytesWithSuperSharedKey(byte[] theirPubKey, byte[] msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }

  /**
   * Null when the nid has no seed, matching the other per-nid helpers.
   */
  public String encryptBytesForNidWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, byte[] msg) {
    AnneCrypto ac = AnneCrypto.getInstance();

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);
    byte[] encryptedBytes = ac.aes256Encrypt(msg, sskey.getSuperSecret());
    String encryptedHex = Convert.toHexString(encryptedBytes);
    return encryptedHex;
  }
    
  /**
   * Null or empty input and a RuntimeException during decryption both give "", so callers cannot
   * tell bad input from a wrong key. The hex conversion runs before the try block.
   */
  public String decryptMsgWithSharedKey(byte[] theirPubKey, String encryptedStr) {
    if (encryptedStr == null || encryptedStr.length() == 0) {
      return ""; //bad arguments
    }
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    try {
      byte[] decrypted = ac.aesSharedDecrypt(encrypted, nodePrivKeyBytes, theirPubKey);
      return Convert.toString(decrypted);
    } catch (RuntimeException e) {
      logger.info(e.toString());
    }
    return "";
  }

  /**
   * Failure gives null here, not the "" of the plain shared-key variant. Anything the hex
   * conversion throws is outside the try and is not caught.
   */
  public String decryptMsgWithSuperSharedKey(byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);
    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return Convert.toString(decryptedBytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The hex is converted before the seed lookup. Both a missing seed and a failed decryption
   * return null.
   */
  public String decryptMsgForNidWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);

    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return Convert.toString(decryptedBytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the raw plaintext bytes with no charset conversion, or null on failure.
   */
  public byte[] decryptBytesWithSuperSharedKey(byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    sskey sskey = ac.getSharedSuperSecret(false, nodePrivKeyBytes, theirPubKey, pubKeyBytes);

    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return decryptedBytes;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Per-nid counterpart of decryptBytesWithSuperSharedKey, with the key pair derived from the
   * nid's seed.
   */
  public byte[] decryptBytesForWithSuperSharedKey(Long nidtouse, byte[] theirPubKey, String encryptedStr) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    String seed = getSeed(nidtouse);
    if (seed == null) {
      return null;
    }
    byte[] thisnid_privkey = ac.getPrivateKey(seed);
    byte[] thisnid_pubkey = ac.getPublicKey(thisnid_privkey);
    sskey sskey = ac.getSharedSuperSecret(false, thisnid_privkey, theirPubKey, thisnid_pubkey);

    try {
      byte[] decryptedBytes = ac.aes256Decrypt(encrypted, sskey.getSuperSecret());
      return decryptedBytes;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Takes its key from getNodeSecret() in the base class rather than from nodePrivKeyBytes, so it
   * only pairs with decryptMsgWithDefaultANNODEKEYIn.
   */
  public String encryptMsgWithDefaultANNODEKey(byte[] theirPubKey, String msg) {
    AnneCrypto bc = AnneCrypto.getInstance();

    byte[] msg_arr = Convert.toBytes(msg);
    byte[] encrypted = bc.aesSharedEncrypt(msg_arr, getNodeSecret(), theirPubKey);
    return Convert.toHexString(encrypted);
  }

  /**
   * Same input and failure contract as decryptMsgWithSharedKey, but keyed by getNodeSecret().
   */
  public String decryptMsgWithDefaultANNODEKEYIn(byte[] theirPubKey, String encryptedStr) {
    if (encryptedStr == null || encryptedStr.length() == 0) {
      return ""; //bad arguments
    }

    AnneCrypto bc = AnneCrypto.getInstance();
    byte[] encrypted = Conversions.hexToBytes(encryptedStr);

    try {
      byte[] decrypted = bc.aesSharedDecrypt(encrypted, getNodeSecret(), theirPubKey);
      return Convert.toString(decrypted);
    } catch (RuntimeException e) {
      logger.info(e.toString());
    }
    return "";
  }

  /**
   * Worked example: shared secret "s", reln 5 and from_nid 7 hash "s57". A reader calling
   * decryptEphemeralMsgIn with from_nid 5 and reln 7 rebuilds the same "s57" and so the same key.
   */
  public String encryptEphemeralMsgOut(String shared_secret, String strToEncrypt, Long reln, Long from_nid) {
    String fullEphstring = ((shared_secret + Conversions.getUnsignedString(reln)) + Conversions.getUnsignedString(from_nid)); //rel nid then from nid; decrypt uses the swapped order
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    logger.trace("ephemeral key derived for msg out");
    String encryptedhex = AES256.encrypt(ephemeralhex, strToEncrypt);
    return encryptedhex;
  }

  /**
   * Looks the seed up by the string form of the nid. A missing or empty seed gives "", where the
   * per-nid crypto helpers give null.
   */
  public String signForNid(String msg, String nidlongstr) {
    String seed = getSeed(nidlongstr);
    if (seed == null || seed.length() == 0) {
      return "";
    }

    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] privkey = ac.getPrivateKey(seed);
    byte[] sig = ac.sign(msg, privkey);
    return Conversions.bytesToHex(sig);
  }

  /**
   * Checks against the public key held on the signer's account. An unknown account gives false
   * without trying to verify.
   */
  public Boolean verifyForNid(String signature, String msg, Long signer_nid) {
    AnneCrypto ac = AnneCrypto.getInstance();

    byte[] sigBytes = Conversions.hexToBytes(signature);
    byte[] msgBytes = Convert.toBytes(msg);
    Account signer = Account.getAccount(signer_nid);
    if (signer == null) {
      return false;
    }
    return ac.verify(sigBytes, msgBytes, signer.getPublicKey(), true);
  }

  /**
   * Signs with the node's own private key and returns the signature as hex.
   */
  public String sign(String msg) {
    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] sig = ac.sign(msg, nodePrivKeyBytes);
    return Conversions.bytesToHex(sig);
  }

  /**
   * Checks only against the node's own public key; use verifyForNid for other signers.
   */
  public Boolean verify(String signature, String msg) {
    byte[] sigBytes = Conversions.hexToBytes(signature);
    byte[] msgBytes = Convert.toBytes(msg);
    AnneCrypto ac = AnneCrypto.getInstance();
    return ac.verify(sigBytes, msgBytes, pubKeyBytes, true);
  }

  /**
   * The salt depends only on the seed string, but the hashed key material also adds nodePrivKey.
   * The same seed on a node with a different key string therefore gives a different key.
   */
  public String encryptEphemeralOS_data(String udf_string_seed, String data_to_encrypt) {
    byte[] salt = Crypto.sha256().digest(Convert.toBytes("salty0" + udf_string_seed + "salty1"));

    byte[] eph_seed = Convert.toBytes(udf_string_seed + nodePrivKey);
    byte[] eph_hash = Crypto.sha256().digest(eph_seed);
    AnneCrypto ac = AnneCrypto.getInstance();
    sskey ssKey = ac.upgrade32to256(false, eph_hash, salt);

    byte[] encrypted = ac.aes256Encrypt(data_to_encrypt, ssKey.getSuperSecret());

    String encryptedHexString = Conversions.bytesToHex(encrypted);
    return encryptedHexString;
  }

  /**
   * A null argument gives null, while a bad hex string or a failed decryption gives "". Both kinds
   * of result must be handled.
   */
  public String decryptEphemeralOS_data_hex(String udf_string_seed, String data_to_decrypt) {
    if (udf_string_seed == null || data_to_decrypt == null) {
      System.out.println("Fix this.");
      return null;
    }
    byte[] salt = Crypto.sha256().digest(Convert.toBytes("salty0" + udf_string_seed + "salty1"));
    byte[] eph_seed = Convert.toBytes(udf_string_seed + nodePrivKey);
    byte[] eph_hash = Crypto.sha256().digest(eph_seed);
    AnneCrypto ac = AnneCrypto.getInstance();
    sskey ssKey = ac.upgrade32to256(false, eph_hash, salt);
    try {
      byte[] hexTobytes = Conversions.hexToBytes(data_to_decrypt);
      byte[] decrypted = ac.aes256Decrypt(hexTobytes, ssKey.getSuperSecret());

      return Convert.toString(decrypted);
    } catch (IllegalArgumentException | InvalidCipherTextException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * The key is SHA-256 of the secret followed by the decimal proof id: "s" and 12 hash "s12".
   */
  public String encryptEphemeralAChatMsgOut(String shared_secret, String strToEncrypt, Integer next_proof_id) {
    String fullEphstring = ((shared_secret + next_proof_id.toString()));
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    String encryptedhex = AES256.encrypt(ephemeralhex, strToEncrypt);
    return encryptedhex;
  }

  /**
   * The session id is appended in decimal. decryptEphemeralSavedAChatMsg takes it as a String, so
   * 42L must be passed there as "42" to rebuild the key.
   */
  public String encryptEphemeralAChatSaveMsgIn(String shared_secret, String strToEncrypt, Long sesh_id) {
    String fullEphstring = ((shared_secret + sesh_id.toString()));
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    String encryptedhex = AES256.encrypt(ephemeralhex, strToEncrypt);
    return encryptedhex;
  }

  /**
   * Rebuilds the key from the secret and both ids, then returns whatever AES256.decrypt returns
   * for that key.
   */
  public String decryptEphemeralMsgIn(String shared_secret, String encryptedStr, Long from_nid, Long reln) {
    String fullEphstring = (((shared_secret + Conversions.getUnsignedString(from_nid)) + Conversions.getUnsignedString(reln))); //from nid then rel nid, swapped against the encrypt side
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);
    String decrypted = AES256.decrypt(ephemeralhex, encryptedStr);
    return decrypted;
  }

  /**
   * Counterpart of encryptEphemeralAChatSaveMsgIn: the secret is joined with the session id string
   * exactly as given.
   */
  public String decryptEphemeralSavedAChatMsg(String shared_secret, String encryptedStr, String sesh_id) {
    String fullEphstring = ((shared_secret + sesh_id));
    byte[] stringbytes = Convert.toBytes(fullEphstring);
    byte[] ephemeralKey = Crypto.sha256().digest(stringbytes);
    String ephemeralhex = Conversions.bytesToHex(ephemeralKey);

    String decrypted = AES256.decrypt(ephemeralhex, encryptedStr);
    return decrypted;
  }
}
