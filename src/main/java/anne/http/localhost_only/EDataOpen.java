/*
 * Serves one JSON API endpoint for meeting calls, driven by a signalType and signalSubType pair
 * plus an encrypted payload. The payload is data_string and nonce_string, with from_pubkey and
 * to_pubkey. Meeting creation, private or public, and invitations need
 * LOCALHOSTONLY.isLocalRequest to pass. For those, joins and departures, the payload is decrypted
 * through NetworkParametersAnneBase.decryptToJO and applied to a call held by the ANNE_CALLS
 * singleton. Three signal types are not decrypted here: they are forwarded unchanged to the target
 * node through EncryptedSockets.sendVideoESignal. A join reply is encrypted back to the joiner.
 * Any exception thrown along the way becomes an error object from the outer catch.
 */
package anne.http.localhost_only;

import anne.ANNE;
import anne.external_data.ANNE_CALLS;
import anne.external_data.EncryptedSockets;
import anne.external_data.annecall;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;
import anne.utils.Conversions;

import annej.entity.EncryptedMessage;

import brs.http.APIServlet;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Each reply is a JsonObject built inline, except that null is returned when one of the four
 * payload parameters is absent. The branch is picked by testing signalType and signalSubType in
 * the order written below, and the first match returns.
 */
public final class EDataOpen extends APIServlet.JsonRequestHandler {

    /**
     * Registers the handler under the DEBUG tag and declares the eight request parameter names it
     * reads.
     */
    public EDataOpen() {
        super((new APITag[]{APITag.DEBUG}), "targetNid", "senderNid", "signalType", "data_string", "nonce_string", "signalSubType", "from_pubkey", "to_pubkey");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        // One try covers the whole dispatch. A throwing decryption, a wrong-typed JSON element or
        // bad hex in a key then ends in the catch at the bottom, not in the servlet.
        try{	    
	    // targetNid stays a string for most uses: it goes to decryptToJO, is stored on new calls
	    // and is forwarded as-is on relays. Only the relay branches convert it to a Long.
	    String targetNidLongStr = req.getParameter("targetNid");
	    if (targetNidLongStr == null) {
	        JsonObject jo = new JsonObject();
	        jo.addProperty("error", "(EDataOpen) targetNid was not set");
                NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) targetNid was not set");
                return jo;
	    }
        
            // senderNid is the acting node in every branch: the author of a created call, the one
            // checked by isAuthor on invites, the participant key on join and the reporter on
            // participant_left.
            String senderNidLongStr = req.getParameter("senderNid");
	    if (senderNidLongStr == null) {
	        JsonObject jo = new JsonObject();
	        jo.addProperty("error", "(EDataOpen) senderNid was not set");
                NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) senderNid was not set");
                return jo;
	    }
            
	    if (req.getParameter("signalType") == null) {
	        JsonObject jo = new JsonObject();
	        jo.addProperty("error", "(EDataOpen) signalType was not set");
                NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) signalType was not set");
                return jo;
	    }
            // The value was checked for null just above, so String.valueOf returns the parameter
            // itself.
            String signalType = String.valueOf(req.getParameter("signalType"));
            
	    if (req.getParameter("signalSubType") == null) {
	        JsonObject jo = new JsonObject();
	        jo.addProperty("error", "(EDataOpen) signalSubType was not set");
                NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) signalSubType was not set");
                return jo;
	    }
            String signalSubType = String.valueOf(req.getParameter("signalSubType"));
            
            // These four checks behave unlike the ones above. They print to standard output and
            // return null instead of an error object, and they write nothing through otherLog.
            String data_string = null;
            if (req.getParameter("data_string") == null) {
                System.out.println("decryptJSONObj: missing data_string");
                return null;
            }
            data_string = String.valueOf(req.getParameter("data_string"));
            
            String nonce_string = null;
            if (req.getParameter("nonce_string") == null) {
                System.out.println("decryptJSONObj: missing nonce_string");
                return null;
            }
            nonce_string = String.valueOf(req.getParameter("nonce_string"));
                        
            String from_pubkey = null;
            if (req.getParameter("from_pubkey") == null) {
                System.out.println("decryptJSONObj: missing from_pubkey");
                return null;
            }
            from_pubkey = String.valueOf(req.getParameter("from_pubkey"));
            
            String to_pubkey = null;
            if (req.getParameter("to_pubkey") == null) {
                System.out.println("decryptJSONObj: missing from_pubkey");
                return null;
            }
            to_pubkey = String.valueOf(req.getParameter("to_pubkey"));            
            
            // Only meeting-create is gated by the ANNE_CALLS_LINKS property. A meeting-create with
            // any other subtype falls out of this block and is tested against the later subtype
            // checks.
            if (signalType.equals("meeting-create")) {
                if (!ANNE.getPropertyService().getBoolean(Props.ANNE_CALLS_LINKS)) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "(EDataOpen) this node has node.activate_annecalllinks=false");
                    NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) this node has node.activate_annecalllinks=false");
                    return jo;                    
                }
                if (signalSubType.equals("ac_make_publicmeeting")) {    
                
                    // Creating a public call is refused unless the request passes
                    // LOCALHOSTONLY.isLocalRequest; the error is both returned and logged.
                    if (!LOCALHOSTONLY.isLocalRequest(req)) {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("error", "(EDataOpen) ONLY LOCALHOST CAN CREATE A PUBLIC LINK MEETING. Perks of an annode!");
                        NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) ONLY LOCALHOST CAN CREATE A PUBLIC LINK MEETING. Perks of an annode!");                            
                        return jo;
                    }
                    ANNE_CALLS AC = ANNE_CALLS.getInstance();
                    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
                    // The payload is decrypted using the sender's public key and the target NID
                    // string. Every field read from it below is optional.
                    JsonObject decrypted = npab.decryptToJO(data_string, nonce_string, from_pubkey, targetNidLongStr);

                    // An absent media_key or chat_key stays null and is handed to makeNewCall as
                    // null.
                    String media_key = null;
                    if (decrypted.get("media_key") != null) {
                        media_key = JSON.getAsString(decrypted.get("media_key"));
                    }
                    String chat_key = null;
                    if (decrypted.get("chat_key") != null) {
                        chat_key = JSON.getAsString(decrypted.get("chat_key"));
                    }                    

                    // The false argument creates the non-private kind of call, which the reply
                    // reports as "private": false.
                    annecall acall = AC.makeNewCall(senderNidLongStr, media_key, chat_key, false);
                    // All three values were already required non-null above, so each of these
                    // setters always runs.
                    if (from_pubkey != null)
                        acall.setAuthorPubKey(from_pubkey);
                    if (to_pubkey != null)
                        acall.setAnnodePubKey(to_pubkey);
                    if (targetNidLongStr != null)
                        acall.setAnnodeNidlongstr(targetNidLongStr);
                    
                    // Duration rules for a public call. An absent field gives 360 minutes, and 90
                    // gives 90. A value of 0 or -5 skips setDuration, so the call keeps whatever
                    // duration makeNewCall gave it.
                    int duration_in_minutes = 0;
                    if (decrypted.get("duration_in_minutes") != null) {
                        duration_in_minutes = JSON.getAsInt(decrypted.get("duration_in_minutes"));
                        if (duration_in_minutes > 0)
                            acall.setDuration(duration_in_minutes);
                    } else {
                        acall.setDuration(360);
                    }
                    
                    String nickname = null;
                    if (decrypted.get("nickname") != null) {
                        nickname = JSON.getAsString(decrypted.get("nickname"));
                        // A nickname in the payload is stored as the author's display name;
                        // without one, no author nickname is set here.
                        acall.setAuthorNickname(nickname);
                    }

                    JsonObject response = new JsonObject();
                    response.addProperty("success", true);
                    response.addProperty("message", "Meeting created");
                    response.addProperty("meeting_id", acall.getMeetingID());
                    response.addProperty("private", false);
                    // expires_at is left out of the reply when the call reports none.
                    Long expires_at = acall.getExpiresAt();
                    if (expires_at != null)
                        response.addProperty("expires_at", expires_at);
                    return response;
                } else if (signalSubType.equals("ac_make_privatemeeting")) {    
                    // Same local-only rule as the public case, with its own error text.
                    if (!LOCALHOSTONLY.isLocalRequest(req)) {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("error", "(EDataOpen) ONLY LOCALHOST CAN CREATE A PRIVATE LINK MEETING. Perks of an annode!");
                        NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) ONLY LOCALHOST CAN CREATE A PRIVATE LINK MEETING. Perks of an annode!");                            
                        return jo;
                    }
                    ANNE_CALLS AC = ANNE_CALLS.getInstance();
                    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
                    JsonObject decrypted = npab.decryptToJO(data_string, nonce_string, from_pubkey, targetNidLongStr);

                    String media_key = null;
                    if (decrypted.get("media_key") != null) {
                        media_key = JSON.getAsString(decrypted.get("media_key"));
                    }
                    String chat_key = null;
                    if (decrypted.get("chat_key") != null) {
                        chat_key = JSON.getAsString(decrypted.get("chat_key"));
                    }                    

                    // The true argument creates a private call, reported as "private": true.
                    annecall acall = AC.makeNewCall(senderNidLongStr, media_key, chat_key, true);                    
                    if (from_pubkey != null)
                        acall.setAuthorPubKey(from_pubkey);
                    if (to_pubkey != null)
                        acall.setAnnodePubKey(to_pubkey);
                    if (targetNidLongStr != null)
                        acall.setAnnodeNidlongstr(targetNidLongStr);
                    // Same duration rules as the public branch, except that an absent field
                    // defaults to 60 minutes instead of 360.
                    int duration_in_minutes = 0;                        
                    if (decrypted.get("duration_in_minutes") != null) {
                        duration_in_minutes = JSON.getAsInt(decrypted.get("duration_in_minutes"));
                        if (duration_in_minutes > 0)
                            acall.setDuration(duration_in_minutes);
                    } else {
                        acall.setDuration(60);
                    }                    
                    String nickname = null;
                    if (decrypted.get("nickname") != null) {
                        nickname = JSON.getAsString(decrypted.get("nickname"));
                        acall.setAuthorNickname(nickname);
                    }
                    
                    JsonObject response = new JsonObject();
                    response.addProperty("success", true);
                    response.addProperty("message", "Meeting created");
                    response.addProperty("meeting_id", acall.getMeetingID());
                    response.addProperty("private", true);
                    Long expires_at = acall.getExpiresAt();
                    if (expires_at != null)
                        response.addProperty("expires_at", expires_at);                    
                    return response;                    
                }
            }
            // Inviting is tested outside the meeting-create block, so this subtype is handled
            // whatever signalType accompanies it.
            if (signalSubType.equals("ac_pmeeting_invite")) {                    
                if (!LOCALHOSTONLY.isLocalRequest(req)) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "(EDataOpen) ONLY LOCALHOST CAN ac_pmeeting_invite. Perks of an annode!");
                    NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) ONLY LOCALHOST CAN ac_pmeeting_invite. Perks of an annode!");                            
                    return jo;
                }
                ANNE_CALLS AC = ANNE_CALLS.getInstance();
                NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
                JsonObject decrypted = npab.decryptToJO(data_string, nonce_string, from_pubkey, targetNidLongStr);                    
                String meetingID = null;                    
                if (decrypted.get("meeting_id") != null) {
                    meetingID = JSON.getAsString(decrypted.get("meeting_id"));
                    // Looks the call up by the meeting_id taken from the decrypted payload, not
                    // from the request parameters.
                    annecall acall = AC.getCallByMeetingId(meetingID);
                    if (acall == null) {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("error", "(EDataOpenA2A) meeting not found");
                        NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) meeting not found");
                        return jo;
                    }
                    // The inviting senderNid must be the call's author, as judged by
                    // acall.isAuthor.
                    if (!acall.isAuthor(senderNidLongStr)) {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("error", "(EDataOpenA2A) Only the author can invite");
                        NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) Only the author can invite");
                        return jo;
                    }
                    // invite_cnt counts only entries that carry a nid. With three entries where
                    // one lacks nid, two invitees are added, invite_cnt is 2 and the reply is
                    // success true. An empty array gives success false.
                    JsonArray invitees = null;
                    int invite_cnt = 0;
                    if (decrypted.get("invitees") != null) {
                        invitees = JSON.getAsJsonArray(decrypted.get("invitees"));
                        if (invitees.size() > 0) {
                            for (int v=0; v<invitees.size(); v++) {
                                // An array element that is not a JSON object throws here and is
                                // answered by the outer catch.
                                JsonObject inviteeJO = invitees.get(v).getAsJsonObject();
                                String invited_nidlongstr = null;
                                if (inviteeJO.get("nid") != null) {
                                    invited_nidlongstr = inviteeJO.get("nid").getAsString();
                                    // The whole invitee object is stored with the nid, so any
                                    // extra fields travel with it.
                                    acall.addInvitee(invited_nidlongstr, inviteeJO);
                                    invite_cnt += 1;
                                }
                            }                            
                        }
                        // invite_cnt is 0 either when the array is empty or when no entry had a
                        // nid; both give the same "no invitees included" reply.
                        if (invite_cnt != 0) {
                            JsonObject response = new JsonObject();
                            response.addProperty("success", true);
                            return response;                            
                        } else {
                            JsonObject response = new JsonObject();
                            response.addProperty("success", false);
                            response.addProperty("message", "no invitees included");
                            return response;                            
                        }
                    } else {
                        JsonObject response = new JsonObject();
                        response.addProperty("success", false);
                        response.addProperty("message", "no invitees included");
                        return response;                            
                    }                    
                } else {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "(EDataOpenA2A) meeting_id was not passed in the encrypted payload");
                    NetworkParametersAnneBase.getInstance().otherLog("(EDataOpenA2A) meeting_id was not passed in the encrypted payload");                            
                    return jo;                        
                }

            }
            // Joining has no localhost check, so remote callers reach this branch; private calls
            // are stopped instead by the isInviteOnly test below.
            if (signalSubType.equals("ac_join_meeting")) {                    
                ANNE_CALLS AC = ANNE_CALLS.getInstance();
                NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
                JsonObject decrypted = npab.decryptToJO(data_string, nonce_string, from_pubkey, targetNidLongStr);                    
                String meetingID = null;                    
                if (decrypted.get("meeting_id") != null) {
                    meetingID = JSON.getAsString(decrypted.get("meeting_id"));
                    annecall acall = AC.getCallByMeetingId(meetingID);
                    if (acall != null) {
                        // An invite-only call rejects every join through this endpoint, whoever
                        // the sender is.
                        if (acall.isInviteOnly()) {
                            JsonObject jo = new JsonObject();
                            jo.addProperty("error", "(EDataOpen) This meeting is INVITE ONLY!  Must have an annode and auth w/ NID!");
                            NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) This meeting is INVITE ONLY!  Must have an annode and auth w/ NID!");
                            return jo;
                        }
                        String nickname = null;                    
                        if (decrypted.get("nickname") != null) {
                            nickname = JSON.getAsString(decrypted.get("nickname"));
                            // Both paths only print to standard output; the nickname itself is
                            // applied further down.
                            System.out.println("----> NICKNAME '" + nickname + "' PROVIDED FOR joiner");
                        } else {
                            System.out.println("----> no NICKNAME '" + nickname + "' PROVIDED FOR joiner");
                        }                        
                        
                        // A first join records the sender with the nid, the from_pubkey and an
                        // optional nickname. Later joins by the same NID must present the same
                        // pubkey, and may only update the nickname.
                        if (acall.getParticipant(senderNidLongStr)==null) {
                            JsonObject participant = new JsonObject();
                            participant.addProperty("nid", senderNidLongStr);
                            participant.addProperty("pubkey", from_pubkey);
                            if (nickname != null)
                                participant.addProperty("nickname", nickname);
                            acall.addOther(senderNidLongStr, participant);
                        } else {
                            // The stored participant is assumed to carry a pubkey field, which
                            // addOther above always sets for entries it creates. A mismatch is
                            // returned without an otherLog entry.
                            if (!from_pubkey.equals(acall.getParticipant(senderNidLongStr).get("pubkey").getAsString())) {
                                JsonObject jo = new JsonObject();
                                jo.addProperty("error", "(EDataOpen) senderNid has joined this meeting with another pubkey");
                                return jo;
                            }
                            if (nickname != null) {
                                acall.updateNickname(senderNidLongStr, nickname);
                            }
                        }

                        // getSignalData builds the meeting data for this particular sender. It is
                        // then encrypted to the joiner's own public key, so only the holder of
                        // from_pubkey can read it.
                        JsonObject meetingDataJO = acall.getSignalData(senderNidLongStr);
                        try {
                            byte[] joinerPublicKeyBytes = Convert.parseHexString(from_pubkey);
                            // Encryption uses the key of the node stored on the call, not
                            // targetNid from this request. The reply therefore names the call's
                            // node key as from_pubkey, so the joiner knows which key to decrypt
                            // against.
                            EncryptedMessage em = npab.encryptJSONObjForNid(acall.getAnnodeNidlongstr(), meetingDataJO, joinerPublicKeyBytes);
                            if (em != null) {
                                JsonObject response = new JsonObject();
                                response.addProperty("encrypted", true);
                                // Ciphertext and nonce are hex-encoded, the same form this
                                // endpoint accepts as data_string and nonce_string.
                                response.addProperty("data_string", Conversions.bytesToHex(em.getData()));
                                response.addProperty("nonce_string", Conversions.bytesToHex(em.getNonce()));
                                response.addProperty("from_pubkey", acall.getAnnodePubKey());
                                response.addProperty("for_pubkey", from_pubkey);
                                return response;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached in three cases: no call has this meeting_id, encryptJSONObjForNid
                    // returned null, or encryption threw.
                    JsonObject response = new JsonObject();
                    response.addProperty("success", false);
                    response.addProperty("message", "Meeting not found or error encrypting");
                    return response;
                } else {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "(EDataOpen) meeting_id was not passed in the encrypted payload");
                    NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) meeting_id was not passed in the encrypted payload");                            
                    return jo;
                }
            }
            // The three relay branches differ only in the signalType they match and copy. The
            // payload is never decrypted on this node: data, nonce and sender key are repackaged
            // and pushed to the target node.
            if (signalType.equals("ice-candidate") && signalSubType.equals("ac_meetingjoiner_signal")) {
                // The unsigned decimal NID string is converted to the signed Long form that
                // sendVideoESignal takes.
                Long targetNid = Conversions.getSignedLong(targetNidLongStr);    
                
                JsonObject ejo = new JsonObject();
                ejo.addProperty("signalType", signalType);
                ejo.addProperty("data_string", data_string);
                ejo.addProperty("nonce_string", nonce_string);
                ejo.addProperty("from_pubkey", from_pubkey);
                ejo.addProperty("targetNid", targetNidLongStr);
                ejo.addProperty("senderNid", senderNidLongStr);
                // success true only means the message was handed to sendVideoESignal; nothing here
                // confirms delivery.
                EncryptedSockets.sendVideoESignal(ejo, targetNid);                
                JsonObject response = new JsonObject();
                response.addProperty("success", true);
                return response;

            }
            // Same forwarding as the ice-candidate branch, for the joiner-offer signal type.
            if (signalType.equals("joiner-offer") && signalSubType.equals("ac_meetingjoiner_signal")) {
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

            }
            // Same forwarding again, for the answer signal type.
            if (signalType.equals("answer") && signalSubType.equals("ac_meetingjoiner_signal")) {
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

            }
            // A departure report is decrypted locally, unlike the relay branches above, and
            // applied to the stored call.
            if (signalType.equals("participant_left") && signalSubType.equals("ac_meetingjoiner_signal")) {                   
                NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
                JsonObject decrypted = npab.decryptToJO(data_string, nonce_string, from_pubkey, targetNidLongStr);                           
                ANNE_CALLS AC = ANNE_CALLS.getInstance();
                String meetingID = null;
                if (decrypted.get("meeting_id") != null) {
                    meetingID = JSON.getAsString(decrypted.get("meeting_id"));
                    String participant_nid = null;
                    if (decrypted.get("participant_nid") != null) {
                        participant_nid = JSON.getAsString(decrypted.get("participant_nid"));  
                        String reason = null;
                        // An absent reason stays null and is passed on as null.
                        if (decrypted.get("reason") != null) {
                            reason = JSON.getAsString(decrypted.get("reason"));  
                        } 
                        // An unknown meeting or a participant not in the call is ignored, and the
                        // reply is still success true. The report is recorded with senderNid as
                        // the reporting node.
                        annecall acall = AC.getCallByMeetingId(meetingID);  
                        if (acall != null && acall.getParticipant(participant_nid) != null)
                            acall.participantLeft(participant_nid, senderNidLongStr, reason);
                        JsonObject response = new JsonObject();
                        response.addProperty("success", true);
                        return response;                             
                    } else {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("error", "(EDataOpen) participant_nid was not passed in the encrypted payload");
                        NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) participant_nid was not passed in the encrypted payload");                            
                        return jo;
                    }
                } else {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "(EDataOpen) meeting_id was not passed in the encrypted payload");
                    NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) meeting_id was not passed in the encrypted payload");                            
                    return jo;
                }

            }            
            
            // Any pair of types not matched above ends here with success true. The message names
            // the unmatched subtype; that includes meeting-create with an unknown subtype.
            JsonObject response = new JsonObject();
            response.addProperty("success", true);
            response.addProperty("message", "unhandled signal sub type " + signalSubType);
            return response;                

        } catch(Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("success", false);
            error.addProperty("error", e.getMessage());
            NetworkParametersAnneBase.getInstance().otherLog("(EDataOpen) " +  e.getMessage());
	    return error;
	}
    }    

}
