/*
 * Handles an encrypted peer request whose kind is named inside the payload. It requires payload_jo
 * and encrypted_by_nid, refuses a redlisted sender nid, then decrypts payload_jo and branches on
 * ecomtype. A DSCVRY request is published to alt-data subscribers and recorded as a discovery
 * answer. An ECABLES dm_invite or dm_msg is stored with its ciphertext and nonce, and the stored
 * cables are then reloaded; other types fall through to a generic good reply.
 */
package anne.peer;

import anne.ANNE;
import anne.external_data.AltdataWebsocket;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.SQLException;

final class Ecoms implements PeerServlet.PeerRequestHandler {

  @Override
  public JsonElement processRequest(JsonObject request, Peer peer) {
    
	  NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
	  
	  if(request.get("payload_jo")==null) {
		 return JSON.bad("must have payload_jo set");
	  }
	  
	JsonObject payloadJO = request.get("payload_jo").getAsJsonObject();
					
	String encrypted_by_nidlongstr = null;
	if(request.get("encrypted_by_nid")==null) {
		return JSON.bad("must have encrypted_by_nid set"); 
	}
	encrypted_by_nidlongstr = JSON.getAsString(request.get("encrypted_by_nid"));
					
	// The nid arrives as a string and is converted to a signed long for the redlist lookup.
	Long encrypted_by_nid = Conversions.getSignedLong(encrypted_by_nidlongstr);
	if(ANNE.getBlockchainProcessor().isRedlistedNid(encrypted_by_nid)) {
		// redlisted nids are refused
		return JSON.bad("this nid is redlisted");
	}

	
	// The redlist check runs before this, so payloads from refused senders are never decrypted.
	JsonObject decrypted = npab.decryptJSONObj(payloadJO);

	String ecomtype = decrypted.get("ecomtype").getAsString();

	if(ecomtype.equals("DSCVRY")) {
	  
	  if(decrypted.get("DSCVRY")==null) {
		 return JSON.bad("must have DSCVRY set");
	  }
	  
	  String DSCVRY = decrypted.get("DSCVRY").getAsString();
	  System.out.println("DSCVRY (the nid):"+DSCVRY);
	  
	  
	  if(decrypted.get("nid_of_node")==null) {
			 return JSON.bad("must have DSCVRY set");
	  }
	  String nid_of_node = decrypted.get("nid_of_node").getAsString();
	  System.out.println("the nid_of_node they use:"+nid_of_node);
	  
	  if(decrypted.get("announced_address")==null) {
			 return JSON.bad("must have announced_address set");
	  }
	  
	  String announcedaddr = decrypted.get("announced_address").getAsString();
	  System.out.println("the addr that uses:"+announcedaddr);

	  if(decrypted.get("adid")==null) {
			 return JSON.bad("must have adid set");
	  }
	  
	  String adid = decrypted.get("adid").getAsString();
	  
	  
	  // The whole decrypted object is published with ANNODE_SERVICES and DSCVRY as arguments, then
	  // the nid, announced address and node nid are recorded as an answer.
	  AltdataWebsocket.publishAltData(adid, "ANNODE_SERVICES", "DSCVRY", decrypted, ANNE.getBlockchainProcessor().getANNODEMODE(), null);
	  
	  npab.getAD().addAnswer(DSCVRY,announcedaddr,nid_of_node);
	  
    }else if(ecomtype.equals("ECABLES")) {
    	
    	
		String msgType = JSON.getAsString(decrypted.get("cableMsgType"));
		
		if(msgType.equals("dm_invite")) {
			
			// Cable metadata comes from the decrypted payload, while the content stored below is
			// the still-encrypted data_string and nonce_string from the outer payload_jo.
			String cableID = JSON.getAsString(decrypted.get("cableID"));
			String senderNid = JSON.getAsString(decrypted.get("senderNid"));
			String cableType = JSON.getAsString(decrypted.get("cableType"));

		    String data_string = null;
		      // A missing data_string or nonce_string returns null rather than a bad-request
		      // object.
		      if(payloadJO.get("data_string")==null) {
		      	System.out.println("decryptJSONObj: missing data_string");
		          	return null;
		      }
		      data_string = payloadJO.get("data_string").getAsString();

		      
		      String nonce_string = null;
		      if(payloadJO.get("nonce_string") == null) {
		      	System.out.println("decryptJSONObj: missing nonce_string");
		          	return null;
		      }
		      nonce_string = payloadJO.get("nonce_string").getAsString();
		    
		      // A failed insert is only printed; the reload still runs and the sender still gets
		      // status received.
		      try {
		    	  ANNE.getCablesM().insertCable(cableID,cableType,senderNid,data_string,nonce_string, ANNE.getBlockchainProcessor().secsSinceEpochBasedTS(0));
		      } catch (SQLException e) {
				e.printStackTrace();
		      }
		      npab.getACH().loadStored();
		     
		      JsonObject response = new JsonObject();		      
		      response.addProperty("status", "received");
		      return response;
		}else if(msgType.equals("dm_msg")) {
						
			// A message carries its own id, the cable id, a reply-to id and a sub type, and is
			// stored with its encrypted body and nonce the same way as an invite.
			String cableMsgID = JSON.getAsString(decrypted.get("cableMsgID"));
			String cableID = JSON.getAsString(decrypted.get("cableID"));
			String replyToID = JSON.getAsString(decrypted.get("replyToID"));
	
			String senderNid = JSON.getAsString(decrypted.get("senderNid"));
			String msgSubType = JSON.getAsString(decrypted.get("cableMsgSubType"));
			
			  String data_string = null;
		      if(payloadJO.get("data_string")==null) {
		      	System.out.println("decryptJSONObj: missing data_string");
		          	return null;
		      }
		      data_string = payloadJO.get("data_string").getAsString();

		      
		      String nonce_string = null;
		      if(payloadJO.get("nonce_string") == null) {
		      	System.out.println("decryptJSONObj: missing nonce_string");
		          	return null;
		      }
		      nonce_string = payloadJO.get("nonce_string").getAsString();
							      
		    try {
		    	  ANNE.getCablesM().insertCableMsg(cableMsgID,cableID,replyToID,senderNid,msgType,msgSubType,data_string,nonce_string, ANNE.getBlockchainProcessor().secsSinceEpochBasedTS(0));
		    } catch (SQLException e) {
		    	e.printStackTrace();
		    }
		    npab.getACH().loadStored();
		     
		    JsonObject response = new JsonObject();		      
		    response.addProperty("status", "received");
		    return response;
			
		}
		
    }
    
    // Reached after DSCVRY, for unknown ecomtypes, and for ECABLES with any other cableMsgType.
    return JSON.good();
  }
}
