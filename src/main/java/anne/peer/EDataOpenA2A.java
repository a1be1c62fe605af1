/*
 * Serves an API call that carries encrypted meeting signals between two nodes. It first requires
 * targetNid, senderNid, signalType and signalSubType, answering with an error object when one is
 * missing, then data_string, nonce_string, from_pubkey and to_pubkey, answering null when one of
 * those is missing. A join request is decrypted, checked against the meeting's invites and
 * participants, and answered with meeting data encrypted for the joiner's key. ICE candidates,
 * offers and answers are forwarded still encrypted to targetNid over EncryptedSockets, and a
 * participant_left notice is decrypted and applied to the call.
 */
package anne.peer;

import anne.external_data.ANNE_CALLS;
import anne.external_data.EncryptedSockets;
import anne.external_data.annecall;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;

import annej.entity.EncryptedMessage;

import brs.http.APIServlet;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles encrypted meeting signals exchanged between two nodes
 */
public final class EDataOpenA2A extends APIServlet.JsonRequestHandler {

  /**
   * Registers the handler under the DEBUG tag with the names of the parameters it reads.
   */
  public EDataOpenA2A() {
    super(new APITag[]{APITag.DEBUG}, "targetNid","senderNid","signalType","data_string","nonce_string","signalSubType","from_pubkey","to_pubkey");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
    try {
      String targetNidLongStr = req.getParameter("targetNid");
      if(targetNidLongStr == null) {
    	  JsonObject jo = new JsonObject();
    	  jo.addProperty("error", "(EDataOpenA2A) targetNid was not set");
    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) targetNid was not set");
    	  return jo;
      }
      String senderNidLongStr = req.getParameter("senderNid");
      if(senderNidLongStr == null) {
    	  JsonObject jo = new JsonObject();
    	  jo.addProperty("error", "(EDataOpenA2A) senderNid was not set");
    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) senderNid was not set");

    	  return jo;
      }

      if(req.getParameter("signalType") == null) {
    	  JsonObject jo = new JsonObject();
    	  jo.addProperty("error", "(EDataOpenA2A) signalType was not set");
    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) signalType was not set");
    	  return jo;
      }
      
      String signalType =  String.valueOf(req.getParameter("signalType"));
      
      if(req.getParameter("signalSubType") == null) {
    	  JsonObject jo = new JsonObject();
    	  jo.addProperty("error", "(EDataOpenA2A) signalSubType was not set");
    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) signalSubType was not set");
    	  return jo;
      }
      
      String signalSubType =  String.valueOf(req.getParameter("signalSubType"));

      String data_string = null;
      if(req.getParameter("data_string") == null) {
      	System.out.println("decryptJSONObj: missing data_string");
          	return null;
      }
      data_string = String.valueOf(req.getParameter("data_string"));

      
      String nonce_string = null;
      if(req.getParameter("nonce_string") == null) {
      	System.out.println("decryptJSONObj: missing nonce_string");
          	return null;
      }
      nonce_string = String.valueOf(req.getParameter("nonce_string"));
      
      String from_pubkey = null;
      if(req.getParameter("from_pubkey") == null) {
      	System.out.println("decryptJSONObj: missing from_pubkey");
          	return null;
      }
      from_pubkey = String.valueOf(req.getParameter("from_pubkey"));

      String to_pubkey = null;
      if(req.getParameter("to_pubkey") == null) {
      	System.out.println("decryptJSONObj: missing to_pubkey");
          	return null;
      }
      to_pubkey = String.valueOf(req.getParameter("to_pubkey")); 
      
      // Matched on signalSubType alone, so any signalType with this sub type takes the join path.
      if(signalSubType.equals("ac_join_pmeeting")) {
    	  
    	  ANNE_CALLS AC = ANNE_CALLS.getInstance();
    	  
    	  NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    	  // Decryption uses the sender's public key and the target nid, so the payload must have
    	  // been encrypted for this target node.
    	  JsonObject decrypted = npab.decryptToJO(data_string,nonce_string,from_pubkey,targetNidLongStr);
    	  
    	  String meetingID = null;
    	  
    	  if(decrypted.get("meeting_id")!=null) {
    		  meetingID = JSON.getAsString(decrypted.get("meeting_id"));
    		  annecall acall = AC.getCallByMeetingId(meetingID);
    		  if(acall!=null) {
	    		  
    			  // the joiner can also pass their name here as 'nickname'
    			  String nickname = null;
    			  if(decrypted.get("nickname")!=null) {
    				  nickname = JSON.getAsString(decrypted.get("nickname"));
    				  System.out.println("----> NICKNAME '"+nickname+"' PROVIDED FOR joiner");
    			  }else {
    				  System.out.println("----> no NICKNAME '"+nickname+"' PROVIDED FOR joiner");
    			  }
    			  
    			  // Three cases follow: a new nid is checked for an invite and registered, a known
    			  // nid with a different pubkey is refused, and a known nid with the same pubkey
    			  // only has its nickname refreshed when one was sent.
    			  if(acall.getParticipant(senderNidLongStr) == null) {
		    			
		    			// this nid is not yet a participant of the meeting
		    			
		    			if(!acall.isInvited(senderNidLongStr,from_pubkey)) {
		    				// uninvited joiners are logged and refused
		    				npab.otherLog(senderNidLongStr+" tried to join meeting "+meetingID+" uninvited!");		    				
		    				
		    				JsonObject jo = new JsonObject();
		    		    	  jo.addProperty("error", "(EDataOpenA2A) This meeting is INVITE ONLY and you aren't invited!");
		    		    	  return jo;
		    			}
		    			// register the invited joiner as a participant
		    			
		    			JsonObject participant = new JsonObject();
		  			  participant.addProperty("nid",senderNidLongStr);
		  			  participant.addProperty("pubkey",from_pubkey);
		  			  if(nickname!=null) {
			  			  participant.addProperty("nickname",nickname);		  				  
		  			  }
		    			// The entry holds nid, pubkey and the optional nickname; the stored pubkey
		    			// is what later join attempts from this nid are compared against.
		    			acall.addOther(senderNidLongStr,participant);
		    			
		    			// reply to the joiner with the meeting signal data, encrypted for them
		    			JsonObject meetingDataJO = acall.getPMeetingSignalData(senderNidLongStr);	    			
		    			// The reply is encrypted under the meeting node's nid for the joiner's
		    			// hex-decoded key, and data and nonce go back as hex with both public keys
		    			// so the joiner can decrypt it. If encryption gives null or throws,
		    			// control falls through to the shared reply below, which sends
		    			// getSignalData instead.
		    			try {
		        			  byte[] joinerPublicKeyBytes  = Convert.parseHexString(from_pubkey);
		        			  EncryptedMessage em = npab.encryptJSONObjForNid(acall.getAnnodeNidlongstr(),meetingDataJO,joinerPublicKeyBytes);
		        			  if(em != null) {
		        				  JsonObject response = new JsonObject();
		        				  
		        		    	  response.addProperty("encrypted", true);
		        				  response.addProperty("data_string", Conversions.bytesToHex(em.getData()));
		        				  response.addProperty("nonce_string", Conversions.bytesToHex(em.getNonce()));
		        				  response.addProperty("from_pubkey", acall.getAnnodePubKey());
		        				  response.addProperty("for_pubkey", from_pubkey);
			        		    		
			        				return response;
		        			  }
		        		  }catch(Exception e) {
		        			  e.printStackTrace();
		        		  }
		    			
		    			
		    	}else if(!from_pubkey.equals(acall.getParticipant(senderNidLongStr).get("pubkey").getAsString())) {
		    		// Reached when the nid already joined with a pubkey other than the one stored
		    		// when it first joined.
		    		JsonObject jo = new JsonObject();
		    		jo.addProperty("error", "(EDataOpenA2A) senderNid has joined this meeting with another pubkey");
		    		return jo;
		    	}else if(nickname!=null) {
    				acall.updateNickname(senderNidLongStr, nickname);
    			}
	    		  
  			  // reply to the joiner with the call's signal data
			  JsonObject meetingDataJO = acall.getSignalData(senderNidLongStr);
			  try {
      			  byte[] joinerPublicKeyBytes  = Convert.parseHexString(from_pubkey);
      			  EncryptedMessage em = npab.encryptJSONObjForNid(acall.getAnnodeNidlongstr(),meetingDataJO,joinerPublicKeyBytes);
      			  if(em != null) {
      				  JsonObject response = new JsonObject();
      				  
      		    	  response.addProperty("encrypted", true);
      				  response.addProperty("data_string", Conversions.bytesToHex(em.getData()));
      				  response.addProperty("nonce_string", Conversions.bytesToHex(em.getNonce()));
      				  response.addProperty("from_pubkey", acall.getAnnodePubKey());
      				  response.addProperty("for_pubkey", from_pubkey);
	        		    		
        				return response;
      			  }
      		  }catch(Exception e) {
      			  e.printStackTrace();
      		  }
    		  }
    		  
    		  
    		  // Reached when no call matches the meeting id, or when the encryption above gave
    		  // null or threw.
    		  JsonObject response = new JsonObject();
    		  response.addProperty("success", false);
    		  response.addProperty("message", "Meeting not found or error encrypting");
    		  return response;
    	  }else {
				 // A payload without meeting_id is refused with an error object and logged.
				 JsonObject jo = new JsonObject();
		    	  jo.addProperty("error", "(EDataOpenA2A) meeting_id was not passed in the encrypted payload");
		    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) meeting_id was not passed in the encrypted payload");
		    	  return jo;
    	  }
      }else if(signalType.equals("ice-candidate") && signalSubType.equals("ac_pmeetingjoiner_signal")) {
    	  
    	  // WebRTC signals are forwarded as-is to the target nid
		  Long targetNid = Conversions.getSignedLong(targetNidLongStr);
		  // The payload is not decrypted here: data, nonce and sender key pass on unchanged with
		  // both nids, and success is returned without checking the outcome of the send.
		  JsonObject ejo = new JsonObject();
		  ejo.addProperty("signalType", signalType);
		  ejo.addProperty("data_string", data_string);
		  ejo.addProperty("nonce_string", nonce_string);
		  ejo.addProperty("from_pubkey", from_pubkey);
		  ejo.addProperty("targetNid", targetNidLongStr);
		  ejo.addProperty("senderNid", senderNidLongStr);
		  EncryptedSockets.sendVideoESignal(ejo, targetNid);
    	  JsonObject response = new JsonObject();
    	  response.addProperty("success", true);
    	  return response;
      }else if(signalType.equals("joiner-offer") && signalSubType.equals("ac_pmeetingjoiner_signal")) {
    	  
		  // Same forwarding as for ICE candidates, applied to the joiner's offer.
		  Long targetNid = Conversions.getSignedLong(targetNidLongStr);
		  JsonObject ejo = new JsonObject();
		  ejo.addProperty("signalType", signalType);
		  ejo.addProperty("data_string", data_string);
		  ejo.addProperty("nonce_string", nonce_string);
		  ejo.addProperty("from_pubkey", from_pubkey);
		  ejo.addProperty("targetNid", targetNidLongStr);
		  ejo.addProperty("senderNid", senderNidLongStr);
		  EncryptedSockets.sendVideoESignal(ejo, targetNid);
    	  JsonObject response = new JsonObject();
    	  response.addProperty("success", true);
    	  return response;
      }else if(signalType.equals("answer") && signalSubType.equals("ac_pmeetingjoiner_signal")) {
    	  
		  // Same forwarding again, applied to an answer.
		  Long targetNid = Conversions.getSignedLong(targetNidLongStr);
		  JsonObject ejo = new JsonObject();
		  ejo.addProperty("signalType", signalType);
		  ejo.addProperty("data_string", data_string);
		  ejo.addProperty("nonce_string", nonce_string);
		  ejo.addProperty("from_pubkey", from_pubkey);
		  ejo.addProperty("targetNid", targetNidLongStr);
		  ejo.addProperty("senderNid", senderNidLongStr);
		  EncryptedSockets.sendVideoESignal(ejo, targetNid);
    	  
    	  JsonObject response = new JsonObject();
    	  response.addProperty("success", true);
    	  return response;
    	  
      }else if(signalType.equals("participant_left") && signalSubType.equals("ac_pmeetingjoiner_signal")) {
    	  
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // Unlike the forwarding branches, this notice is decrypted because its meeting and
        // participant fields are read here.
        JsonObject decrypted = npab.decryptToJO(data_string,nonce_string,from_pubkey,targetNidLongStr);
        
        ANNE_CALLS AC = ANNE_CALLS.getInstance();
        
        
        String meetingID = null;
          
          if(decrypted.get("meeting_id")!=null) {
        	  meetingID = JSON.getAsString(decrypted.get("meeting_id"));
        	  
        	  String participant_nid = null;
        	  if(decrypted.get("participant_nid")!=null) {
        		  participant_nid = JSON.getAsString(decrypted.get("participant_nid"));
        		  String reason = null;
        		  if(decrypted.get("reason")!=null) {
            		  reason = JSON.getAsString(decrypted.get("reason"));            		
        		  }
        		  // The leave is applied only when both the call and the participant are found,
        		  // yet success is returned either way; the sender nid and the optional reason are
        		  // passed along.
        		  annecall acall = AC.getCallByMeetingId(meetingID);
            	  if(acall!=null && acall.getParticipant(participant_nid)!=null) {
            		  acall.participantLeft(participant_nid,senderNidLongStr,reason);
            	  }
            	  JsonObject response = new JsonObject();
            	  response.addProperty("success", true);
            	  return response;
        	  }else {
    			 JsonObject jo = new JsonObject();
    		    	  jo.addProperty("error", "(EDataOpenA2A) participant_nid was not passed in the encrypted payload");
    		    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) participant_nid was not passed in the encrypted payload");
    		    	  return jo;
        	  }
     	  }else {
    			 JsonObject jo = new JsonObject();
    		    	  jo.addProperty("error", "(EDataOpenA2A) meeting_id was not passed in the encrypted payload");
    		    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) meeting_id was not passed in the encrypted payload");
    		    	  return jo;
     	  }     	  
      }else {
    	  // Unmatched combinations of type and sub type still report success, naming the sub type.
    	  JsonObject response = new JsonObject();
    	  response.addProperty("success", true);
    	  response.addProperty("message", "unhandled signal sub type "+signalSubType);
    	  return response;
      }
    	
      
    } catch(Exception e) {
    	  // Any exception thrown while handling ends here; its message is returned with success
    	  // false and written to the node log.
    	  JsonObject error = new JsonObject();
    	  error.addProperty("success", false);      
    	  error.addProperty("error", e.getMessage());
    	  NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) "+e.getMessage());
		return error;
    }
      
  }
}
