/*
 * Handles requests from localhost only. The recipient nid is read from nidEncryptedTo and turned
 * back into unsigned string form. That string is the key for both the seed check and the
 * decryption call. The counterpart public key and the hex message data and nonce are decoded and
 * passed to NetworkParametersAnneBase.decryptByteArr, and the plaintext comes back under
 * "decrypted".
 */
package anne.http.localhost_only;

import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Decrypts a raw encrypted message for a recipient whose seed is stored locally.
 *
 */
public final class ReadMessagRaw   extends APIServlet.JsonRequestHandler {

	private final static String USER_NID = "user_nid";
	private final static String USER_PUBKEY = "user_pubKey";
	private final static String USER_SIG_DATA = "user_sig_data";
	private final static String USER_SIG_NONCE = "user_sig_nonce";
	public final static String NID_ENCRYPTED_TO = "nidEncryptedTo";
	
	

	public  ReadMessagRaw() {
		super(new APITag[] {APITag.MESSAGES, APITag.LOCALHOST_ONLY}, USER_NID,USER_PUBKEY, USER_SIG_DATA,USER_SIG_NONCE, NID_ENCRYPTED_TO);
	}
	
	
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
	
		if (!LOCALHOSTONLY.isLocalRequest(req)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "illegal attempt from non-localhost source");
			return jo;
		}
		CDEBUG.printf(CDEBUG.GREEN, "(ReadMessage_Ex) called locally");	

		JsonObject response = new JsonObject();
		
		
		
		
		// The decrypting identity comes from nidEncryptedTo; the handler does not read user_nid.
		String decrypter_nid = req.getParameter(NID_ENCRYPTED_TO);
		
		if (decrypter_nid == null){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "no NID_ENCRYPTED_TO specified");
			jo.addProperty("status", "bad");
			return jo;
		}

		
		Long recipientNid = Conversions.getSignedLong(decrypter_nid);
		if (recipientNid ==null || recipientNid.equals(0L)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "problem with .recipient");
			jo.addProperty("status", "bad");
			return jo;
		}

		
		String seed = null;
		// The parsed nid is converted back to its unsigned string form. That form is the key for
		// the seed check and for decryptByteArr.
		String nidlongstr = Conversions.getUnsignedString(recipientNid);
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (!npab.annodeHasSeed(nidlongstr)){
			
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "this seed is not saved in the config.");

			return jo;
		}
		
		
		seed = npab.getSeed(nidlongstr);
		
		
		// user_pubKey takes precedence and publicKey is the fallback. emptyToNull makes an empty
		// value count as missing, so an empty user_pubKey still falls through to publicKey.
		String pubKeyHex = Convert.emptyToNull(req.getParameter(USER_PUBKEY));
		if (pubKeyHex == null){
			pubKeyHex = Convert.emptyToNull(req.getParameter("publicKey"));
		}
		
		
		if ( pubKeyHex == null ){
			return JSON.softErrorJSON("no publicKey parameter");
		}
		byte[] pubKeyByteArr = Convert.parseHexString(pubKeyHex);
				
		byte[] msgByteArr = Convert.parseHexString(req.getParameter(USER_SIG_DATA));
		byte[] nonceByteArr = Convert.parseHexString(req.getParameter(USER_SIG_NONCE));
		

		
		
		String decrypted = null;
		
		// Only ParameterException is mapped to a "bad decryption" soft error; the stack trace is
		// also printed.
		try {
			decrypted = NetworkParametersAnneBase.getInstance().decryptByteArr(nidlongstr, msgByteArr, nonceByteArr, pubKeyByteArr);
		} catch (ParameterException e) {
			e.printStackTrace();
			return JSON.softErrorJSON("bad decryption");
		}

		
		
		response.addProperty("status", "good");
		response.addProperty("decrypted",decrypted);
		
		return response;

		
	}

}
