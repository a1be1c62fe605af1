/*
 * Completes an authentication handshake. It decrypts the hex-encoded payload and nonce with the
 * claimed public key. It then requires the decrypted account id to equal both the claimed user id
 * and the id derived from that key, and requires the embedded timestamp to lie within ten seconds
 * of the node clock. On success the user is registered on this node. A first visit creates an auth
 * record holding a freshly generated shared key; a returning visit reuses the stored encrypted
 * key. Both paths return an encrypted proof built from the nid and uid, and only returning users
 * also receive relation extras and notifications.
 */
package anne.http.net;

import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.LnotsRecord;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.net.NodeAdmin;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.JsonHelper;
import anne.utils.LnotHelper;

import annej.entity.EncryptedMessage;

import brs.Account;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.services.ParameterService;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AAUTHFINISH extends APIServlet.JsonRequestHandler {
    private static final String USER_NID = "user_nid";
    private static final String USER_PUBKEY = "user_pubKey";
    private static final String ANNODE_TIME = "annode_time";
    private static final String USER_SIG_DATA = "user_sig_data";
    private static final String USER_SIG_NONCE = "user_sig_nonce";
    private static final String HEIGHT_PARAMETER = "height";
    private static final String UNIQUE_ID_PARAMETER = "uid";

    Logger logger = LoggerFactory.getLogger(AAUTHFINISH.class);

    public AAUTHFINISH(ParameterService parameterService, NodeAdmin nodeAdmin) {
        super(new APITag[]{APITag.AAUTH}, 
        		USER_NID, 
        		USER_PUBKEY, 
        		ANNODE_TIME,
        		USER_SIG_DATA, 
        		USER_SIG_NONCE,
        		HEIGHT_PARAMETER,
        		UNIQUE_ID_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	
    	String uid = req.getParameter(UNIQUE_ID_PARAMETER);
    	// The uid must be exactly four characters. A missing or wrongly sized uid is rejected
    	// before any hex parsing or decryption happens.
    	if(uid == null || uid.length()!=4) {
    		//probably not ours - or somehow broke
    		return JsonHelper.makeFailResponse("unique id missing");
    	}
 		
     	String pubK = req.getParameter(USER_PUBKEY);
     	// Height is used only later, to filter the relation lookup for a returning user.
     	Integer height = Integer.valueOf(req.getParameter(HEIGHT_PARAMETER));

     	byte[] pubKeyByteArr= Convert.parseHexString(pubK);
		byte[] msgByteArr= Convert.parseHexString(req.getParameter(USER_SIG_DATA));
		byte[] nonceByteArr= Convert.parseHexString(req.getParameter(USER_SIG_NONCE));
		String decrypted;
		try {
			 // decryptByteArr turns the hex-decoded payload and nonce back into text using the
			 // claimed public key. A ParameterException from it ends the request with a fail
			 // response.
			 decrypted = NetworkParametersAnneBase.getInstance().decryptByteArr(msgByteArr, nonceByteArr, pubKeyByteArr);
		} catch (ParameterException e) {
			e.printStackTrace();
			//Aauth attempt with bad donkey
			logger.warn("bad donkey, bad aauth attempt");
	    	return JsonHelper.makeFailResponse("bad auth attempt");
		}

		// The plaintext must be "<nid>::<time>". For example "12345::500000" splits into two
		// parts, while text with no separator or with two separators is rejected.
		String[] parts =decrypted.split("::");
		if(parts.length!=2) {
			// have to reject if it does not match
	    	return JsonHelper.makeFailResponse("user not matching");
			
		}
		//0= user    1= annode time
		String decrypted_nid = parts[0];
		String decrrypted_time = parts[1];
	
		Long annode_time = System.currentTimeMillis();
		String requesting_user_nid = req.getParameter(USER_NID);

        // The difference is the node time minus the client's decrypted timestamp, in milliseconds.
        // A positive value means the client's timestamp is in the past.
        long diff = annode_time - Convert.parseUnsignedLong(decrrypted_time);
		logger.trace("time diff:"+diff);
        // Account.getId derives the account id from the public key, so comparing it with the
        // claimed nid binds the key to that account.
        Long nid_of_pubkey = Account.getId(pubKeyByteArr);
        Long user_long =Conversions.getSignedLong(requesting_user_nid);
        

        if(!decrypted_nid.equals(requesting_user_nid)) {
			logger.warn("(AAUTHFINISH) user from decrypted text does not match claimed user.");
	    	return JsonHelper.makeFailResponse("user not matching");
        }
        if(!nid_of_pubkey.equals(user_long)) {
			logger.warn("(AAUTHFINISH) pubkey does not produce the nid in the decrypted msg/claimed user nid");
	    	return JsonHelper.makeFailResponse("user not matching");
        }
		
		// The accepted window is plus or minus 10000 ms inclusive. A diff of 10001 fails, and a
		// diff of -10000 passes.
		if(diff>10000 || diff<-10000) {
			logger.warn("(AAUTHFINISH) time too long");
    		return JsonHelper.makeFailResponse("you took too long");
		}
		
		//if the account ID was already set, lets make sure it matches the pubkey
		Account existingAcct=Account.getAccount(user_long);
		// An account not yet known to the chain skips this check. A known account must already
		// hold this same public key.
		if (existingAcct!=null) {
			if(!existingAcct.pubKeysMatch(pubKeyByteArr)) {
				logger.warn("(AAUTHFINISH) rogue dupe auth attempt!");
				return JsonHelper.makeFailResponse("Your acctID matches a known but by using a different pubkey.  Naughty donkey!");
			}
		}
        //if we are here..  lets grant it
		int logins =1;
		String encrypted_sk="";
		String nonce="";
		String encypted_proof="";
		String nonce2="";
		// The user is marked as present on this node before the auth record lookup, so this
		// happens on both first and returning visits.
		NetworkParametersAnneBase.getInstance().setUserOnThisAnnode(user_long);
		 AnneAuthRecord aarec = DBHelper.getAAuthUser(user_long);
         if(aarec == null) {
    		//we need to create it - first time here, generate a shared key and send it to user
    		String SHARED_KEY = HelperFuncts.getRandomHexString(64);
    		 EncryptedMessage bem = NetworkParametersAnneBase.getInstance().encryptString(SHARED_KEY,pubKeyByteArr);
    		 encrypted_sk = Convert.toHexString(bem.getData());
    		 nonce =Convert.toHexString(bem.getNonce());
    		    
    		//then save it
    		aarec=DBHelper.insertAnneAuth(user_long, "", "", encrypted_sk, nonce, SHARED_KEY);
			
    		//we also send along the encrypted first proof
			String proofMsgToEncrypt = requesting_user_nid + ":::" + uid;

    		   EncryptedMessage bem2 = NetworkParametersAnneBase.getInstance().encryptString(proofMsgToEncrypt,pubKeyByteArr);
    		   encypted_proof = Convert.toHexString(bem2.getData());
    		   nonce2 =Convert.toHexString(bem2.getNonce());
       		 
           	// A first visit returns here with logins 1, before any relation extras or
           	// notifications are added.
           	return JsonHelper.aauthFinal(encrypted_sk, nonce,logins, aarec.getNextProofId(),encypted_proof,nonce2);
         }
         
         //User came back, we know them bark.
			logins =  aarec.getLogins() +1;
   		   DBHelper.updateAnneAuth(aarec);
   		   
   		   //prepare the next encrypted proof:
   		   
		   EncryptedMessage bem2 = NetworkParametersAnneBase.getInstance().encryptString(requesting_user_nid+":::"+uid,pubKeyByteArr);
		   encypted_proof = Convert.toHexString(bem2.getData());
		   nonce2 =Convert.toHexString(bem2.getNonce());
          	
		   // The stored encrypted shared key and nonce are resent, so a returning user keeps the
		   // key from the first visit. The proof is encrypted again with a new nonce.
		   JsonElement je = JsonHelper.aauthFinal(aarec.getEncryptedSk(), aarec.getNonce(),logins, aarec.getNextProofId(),encypted_proof,nonce2);

   			//we are almost all done, until we pull in the relevant relationally joint neurons~
   			NetworkParametersAnneBase NPAB= NetworkParametersAnneBase.getInstance();
   			Long annode_nid = NPAB.getNodeAccountId();
   			// This fetches relations from this node's account to the user, filtered by the request
   			// height.
   			Collection<NarrRecord> annodeToMeRelons =DBHelper.getAnnodeToMeRelons(annode_nid,user_long,height);
   	        JsonElement extras = JsonHelper.processRelons(annodeToMeRelons);
   	        JsonObject jeo=(JsonObject)je;
   	        
   	        // Only the "result" member of the processRelons output goes under "extras". The cast
   	        // above relies on aauthFinal returning a JsonObject.
   	        jeo.add("extras",extras.getAsJsonObject().get("result"));
   			
   	    	Collection<LnotsRecord> lnots = LnotHelper.getLNots(user_long);
   	   		JsonHelper.appendNotifications(jeo,lnots);
               
   			return jeo;

         
		
    }
}
