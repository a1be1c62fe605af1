/*
 * Holds the state of one video meeting: the author's identity and keys, the end-to-end media and
 * chat keys, the joined participants, the invitees and a duration enforced by two timers.
 * getSignalData and getPMeetingSignalData build the JSON handed to a joiner, leaving out the
 * requester's own entry. setDuration must be called to set expiry and start the warning and
 * expiration timers; until then expires_at stays null and no timer runs. The warning, expiry,
 * extension and participant-left notices are each encrypted separately for every recipient by
 * sendSignalToParticipant, which needs the annode nid and pubkey set beforehand. Expiry, or the
 * author plus all others leaving, ends the meeting through ANNE_CALLS.
 */
package anne.external_data;

import anne.net.NetworkParametersAnneBase;

import annej.entity.EncryptedMessage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/*** so we store all sorts of info on the call
 *  that we are going to need
 *      duration_mins
 *      expiration_time ( ms )
 *      warning_time( ms)
 */


public class annecall {
    /**
     * Set only by setDuration; it is the base from which the first expiration time is computed.
     */
    private long creationTime;
    /**
     * Absolute expiry in epoch milliseconds; stays null until setDuration runs, and getSignalData
     * omits expires_at while it is null.
     */
    private Long expirationTime = null;
    public Long getExpiresAt() {
        return expirationTime;
    }
    /**
     * Set once by expireMeeting, so expiry runs only once and extendMeeting returns false
     * afterwards.
     */
    private boolean expired = false;
    private Timer expirationTimer;

    private String meetingID = null;

    /**
     * Participants are kept twice: this list gives the order used by every broadcast loop, and
     * hashparticipants gives lookup by nid string for getParticipant and participantLeft.
     */
    private  ArrayList < JsonObject > otherParticipants = new ArrayList < JsonObject >();
    private  HashMap < String,JsonObject > hashparticipants = new HashMap  < String,JsonObject > ();
    /**
     * Invitee JSON keyed by nid string; isInvited compares the stored "pubkey" field against the
     * caller's key.
     */
    private  HashMap < String,JsonObject > hashInvited = new HashMap  < String,JsonObject > ();
    /**
     * Read only by getPMeetingSignalData, which turns it into the invite_list array.
     */
    private  ArrayList < JsonObject > inviteList = new ArrayList < JsonObject >();
    private String authorPubKey = null;
    public void setAuthorPubKey(String pubkey) { authorPubKey = pubkey; }
    public String getAuthorPubKey() { return authorPubKey; }

    private String annodePubKey = null; // sent as from_pubkey with encrypted signals
    public void setAnnodePubKey(String pubkey) { annodePubKey = pubkey; }
    public String getAnnodePubKey() { return annodePubKey; }

    /**
     * Used as the sender nid when sendSignalToParticipant encrypts, and as the nid that isAuthor
     * compares against.
     */
    private  String annode_nidlonstr = null;
    public void setAnnodeNidlongstr(String nid) { annode_nidlonstr = nid; }
    public String getAnnodeNidlongstr() { return annode_nidlonstr; }

    /**
     * Compares against the annode nid, not authorNidLongstr; testNid must not be null, since
     * equals is called on it.
     */
    public boolean isAuthor(String testNid) {
        if (testNid.equals(annode_nidlonstr)) return true;
        return false;
    }

    /**
     * Set when the author's nid leaves; together with an empty participant list it makes
     * participantLeft end the meeting.
     */
    private Boolean bAUTHOR_LEFT = false;


    private String  authorNickname   = null;
    public void setAuthorNickname(String nick) { authorNickname = nick; }
    public String getAuthorNIckName() { return authorNickname; }

    private  String sdp = null;
    public void setSDP(String sdp ) {  this.sdp = sdp; }
    public String getSDP(  ) {  return sdp; }


    private String authorNidLongstr =  null;
    public String getAuthorNidLongstr() { return authorNidLongstr; }



    /**
     * Both keys start empty and are replaced by whatever the constructor is given.
     */
    private  String e2eMediaKey = "";
    public String getMediaKey() { return e2eMediaKey; }
    private  String e2eChatKey = "";
    public String getChatKey() { return e2eChatKey; }
    private JsonArray pending_ice_candidatesJO = new JsonArray();
    public JsonArray getPendingIceCandidates() { return pending_ice_candidatesJO; }
    public  void setPendingIceCandidates(JsonArray pic) { pending_ice_candidatesJO = pic; }
    public int proof_nonce = 0;

    private Boolean bINVITE_ONLY = false;
    public Boolean isInviteOnly() { return bINVITE_ONLY; }

    /**
     * Builds the join payload for the participant whose nid is senderNidLongStr. Example:
     * participants A and B with sender B gives other_participants [A], so a joiner is never listed
     * as its own peer.
     */
    public JsonObject getSignalData(String senderNidLongStr) {
        JsonObject signalData = new JsonObject();
        signalData.addProperty("private", bINVITE_ONLY);
        if (sdp!=null) signalData.addProperty("sdp", sdp);
        signalData.addProperty("media_key", e2eMediaKey);
        signalData.addProperty("chat_key", e2eChatKey);

        // ICE candidates are added only when at least one is pending, so an empty array never goes
        // out.
        if (pending_ice_candidatesJO != null && pending_ice_candidatesJO.size() > 0) {
            signalData.add("pending_ice_candidates", pending_ice_candidatesJO);
        }
        signalData.addProperty("creator_nid", authorNidLongstr  );
        signalData.addProperty("creator_pubkey", authorPubKey);
        signalData.addProperty("creator_nickname",authorNickname);
        Long expires_at = getExpiresAt();
        if (expires_at!=null) signalData.addProperty("expires_at",expires_at);


        JsonArray othersArray = new JsonArray();
        if (!otherParticipants.isEmpty()) {
            for (JsonObject p : otherParticipants) {
                // Every participant object must carry a "nid" field, otherwise this lookup fails
                // before the comparison.
                if (p.get("nid").getAsString().equals(senderNidLongStr)) continue;
                othersArray.add(p);
            }
        }
        signalData.add("other_participants", othersArray);
        return signalData;
    }

    public JsonObject getPMeetingSignalData(String senderNidLongStr) {
        // like getSignalData, without the private flag and expiry, plus the invite list
        JsonObject signalData = new JsonObject();
        if (sdp!=null) signalData.addProperty("sdp", sdp);
        signalData.addProperty("media_key", e2eMediaKey);
        signalData.addProperty("chat_key", e2eChatKey);

        if (pending_ice_candidatesJO != null && pending_ice_candidatesJO.size() > 0) {
            signalData.add("pending_ice_candidates", pending_ice_candidatesJO);
        }
        signalData.addProperty("creator_nid", authorNidLongstr  );
        signalData.addProperty("creator_pubkey", authorPubKey);
        signalData.addProperty("creator_nickname",authorNickname);


        JsonArray othersArray = new JsonArray();
        if (!otherParticipants.isEmpty()) {
            for (JsonObject p : otherParticipants) {
                if (p.get("nid").getAsString().equals(senderNidLongStr)) continue;
                othersArray.add(p);
            }
        }
        signalData.add("other_participants", othersArray);

        // The invite list is filtered the same way, so the requester never sees itself among the
        // invitees.
        JsonArray invitees_array = new JsonArray();
        if (!inviteList.isEmpty()) {
            for (JsonObject p : inviteList) {
                if (p.get("nid").getAsString().equals(senderNidLongStr)) continue;
                invitees_array.add(p);
            }
        }
        signalData.add("invite_list", invitees_array);
        return signalData;
    }

    private int meetingDurationMinutes; /// clamped to 5 minutes ---> 24 hours
    private long warningTime;
    private Timer warningTimer;

    /**
     * Clamps the duration, then derives both deadlines from the current time. Example: 90 gives
     * expiry now plus 5,400,000 ms and the warning at 85 minutes; 3000 is clamped to 1440; 2
     * becomes 5, which puts the warning at creation time, so startTimers skips it.
     */
    public void setDuration(int duration_minutes) {

        System.out.println("----> setDuration '"+duration_minutes+"'");

        meetingDurationMinutes = duration_minutes;
        if (meetingDurationMinutes > (24*60)) meetingDurationMinutes = (24*60);
        if (meetingDurationMinutes < 5) meetingDurationMinutes = 5;

        creationTime = System.currentTimeMillis();
        // The largest clamped value, 1440 × 60 × 1000 = 86,400,000, still fits in an int before
        // widening to long.
        expirationTime = creationTime + (meetingDurationMinutes * 60 * 1000); // Convert minutes to ms
        warningTime = expirationTime - (5 * 60 * 1000); // 5 minutes before expiration

        // Calling cancelTimers before startTimers means a repeated setDuration does not leave the
        // old warning or expiry still scheduled.
        cancelTimers();
        startTimers();
    }

    /**
     * A cancelled java.util.Timer cannot be reused, which is why startTimers always builds new
     * Timer objects.
     */
    private void cancelTimers() {
        if (warningTimer != null) warningTimer.cancel();
        if (expirationTimer != null) expirationTimer.cancel();
    }

    /**
     * The notice always states five minutes, matching the fixed offset used to compute
     * warningTime.
     */
    private void sendWarningNotification() {
        JsonObject warningSignal = new JsonObject();
        warningSignal.addProperty("type", "meeting_warning");
        warningSignal.addProperty("meeting_id", meetingID);
        warningSignal.addProperty("message", "Meeting will end in 5 minutes");
        warningSignal.addProperty("time_left_ms", 5 * 60 * 1000);
        // Each participant entry must hold both "nid" and "pubkey" strings for the per-recipient
        // encryption below.
        for(int p=0;p<otherParticipants.size();p++) {
            JsonObject jo = otherParticipants.get(p);
            String pnid = jo.get("nid").getAsString();
            String ppubkey = jo.get("pubkey").getAsString();
            sendSignalToParticipant(pnid,warningSignal,ppubkey);
        }
        // send to the host
        sendSignalToParticipant(authorNidLongstr,warningSignal,authorPubKey);
    }
    /**
     * Turns the nid string into a signed long and the hex pubkey into bytes, encrypts with the
     * annode nid as sender, and hands the result to EncryptedSockets. If encryption returns null,
     * nothing is sent and no error is reported.
     */
    private void sendSignalToParticipant(String targetNidLongStr, JsonObject signal, String pubkey) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        Long targetNid = anne.utils.Conversions.getSignedLong(targetNidLongStr);
        byte[] pubkeyb = anne.utils.Conversions.hexToBytes(pubkey);
        EncryptedMessage em = npab.encryptJSONObjForNid(getAnnodeNidlongstr(), signal, pubkeyb);
        if (em!=null) {
            JsonObject response = new JsonObject();
            response.addProperty("encrypted", true);
            response.addProperty("data_string", anne.utils.Conversions.bytesToHex(em.getData()));
            response.addProperty("nonce_string", anne.utils.Conversions.bytesToHex(em.getNonce()));
            response.addProperty("from_pubkey", getAnnodePubKey()); // for decryption
            response.addProperty("for_pubkey", pubkey);             // for decryption
            EncryptedSockets.sendVideoESignal(response,targetNid);
        }
    }

    /**
     * Runs on the expiration Timer's thread. It notifies everyone, stops both timers and removes
     * the meeting from ANNE_CALLS.
     */
    private void expireMeeting() {
        if (expired) return;
        expired = true;
        JsonObject expireSignal = new JsonObject();
        expireSignal.addProperty("type", "meeting_expired");
        expireSignal.addProperty("meeting_id", meetingID);
        expireSignal.addProperty("message", "Meeting has ended");
        for(int p=0;p<otherParticipants.size();p++) {
            JsonObject jo = otherParticipants.get(p);
            String pnid = jo.get("nid").getAsString();
            String ppubkey = jo.get("pubkey").getAsString();
            sendSignalToParticipant(pnid,expireSignal,ppubkey);
        }
        // send to the host
        sendSignalToParticipant(authorNidLongstr,expireSignal,authorPubKey);
        cancelTimers();
        ANNE_CALLS.getInstance().endMeeting(meetingID);
    }

    /**
     * Delays are measured from the moment of the call; a deadline already in the past schedules
     * nothing instead of firing at once.
     */
    private void startTimers() {
        // Schedule warning
        long warningDelay = warningTime - System.currentTimeMillis();
        if (warningDelay > 0) {
            warningTimer = new Timer();
            warningTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendWarningNotification();
                }
            }, warningDelay);
        }

        // Schedule expiration
        long expirationDelay = expirationTime - System.currentTimeMillis();
        if (expirationDelay > 0) {
            expirationTimer = new Timer();
            expirationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    expireMeeting();
                }
            }, expirationDelay);
        }
    }

    /**
     * Pushes the deadline back and tells every participant and the author. Example: with 2 minutes
     * left, adding 10 gives expiry 12 minutes from now and the warning at 7. The running total
     * here is not clamped.
     */
    public boolean extendMeeting(int additionalMinutes) {
        if (expired) return false;
        // Cancel existing timers
        if (warningTimer != null) warningTimer.cancel();
        if (expirationTimer != null) expirationTimer.cancel();
        meetingDurationMinutes = meetingDurationMinutes + additionalMinutes;
        // Update times
        long now = System.currentTimeMillis();
        // Math.max makes an overdue but not yet expired meeting extend from now rather than from a
        // time already past.
        expirationTime = Math.max(expirationTime, now) + (additionalMinutes * 60 * 1000);
        warningTime = expirationTime - (5 * 60 * 1000);
        // Restart timers with new times
        startTimers();
        // Notify participants of extension
        JsonObject extendSignal = new JsonObject();
        extendSignal.addProperty("type", "meeting_extended");
        extendSignal.addProperty("meeting_id", meetingID);
        extendSignal.addProperty("new_expiration_time", expirationTime);
        extendSignal.addProperty("additional_minutes", additionalMinutes);
        extendSignal.addProperty("total_duration_minutes", meetingDurationMinutes);

        for(int p=0;p<otherParticipants.size();p++) {
            JsonObject jo = otherParticipants.get(p);
            String pnid = jo.get("nid").getAsString();
            String ppubkey = jo.get("pubkey").getAsString();
            sendSignalToParticipant(pnid,extendSignal,ppubkey);
        }
        // send to the host
        sendSignalToParticipant(authorNidLongstr,extendSignal,authorPubKey);
        return true;
    }

    /**
     * The meeting id is generated here, but no duration or timers exist until setDuration is
     * called.
     */
    public annecall(  String authornls,String e2eMediaKey,String e2eChatKey,Boolean bINVITE_ONLY) {
        this.authorNidLongstr = authornls;
        this.e2eMediaKey = e2eMediaKey;
        this.e2eChatKey = e2eChatKey;
        this.bINVITE_ONLY = bINVITE_ONLY;
        meetingID = generateSecureRandomString(bINVITE_ONLY);
    }

    /**
     * Returns an empty string rather than null.
     */
    public String getMeetingID() { if (meetingID==null) return "";
        return meetingID;
    }


    /**
     * Ten random bytes encode to 14 unpadded URL-safe Base64 characters. With the three-character
     * prefix, "aci" for invite-only and "ac_" otherwise, the id is 17 characters; addP must not be
     * null.
     */
    public static String generateSecureRandomString(Boolean addP ) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[10]; // 10 bytes = 80 bits of randomness
        random.nextBytes(bytes);

        // Use URL and filename-safe encoding without padding
        String base64 = Base64.getUrlEncoder()
                .withoutPadding()
                .encodeToString(bytes);
        if (addP)
            return "aci" + base64;
        return "ac_"+base64;
    }

    public JsonObject getParticipant(String senderNidLongStr)
    {
        if (hashparticipants.containsKey(senderNidLongStr)) {
            return hashparticipants.get(senderNidLongStr);
        }
        return null;
    }

    /**
     * No duplicate check: adding the same nid twice leaves two list entries, while the map keeps
     * only the latest one.
     */
    public void addOther(String nidlongstr,JsonObject participant) {
        hashparticipants.put(nidlongstr,participant);
        otherParticipants.add(participant);
    }

    public void updateNickname(String senderNidLongStr, String nickname) {
        JsonObject participant = getParticipant(senderNidLongStr);
        if ( participant == null)  return;
        participant.addProperty("nickname",nickname);
    }
    /**
     * Removes the leaver from the broadcast list, ends the meeting once the author has left and no
     * others remain, and otherwise tells the rest.
     */
    public void participantLeft(String participant_nid, String senderNidLongStr, String reason) {

        // remove them from other participants
        JsonObject participant = hashparticipants.get(participant_nid);
        if (participant!=null) {
            otherParticipants.remove(participant);
        }

        // The author flag is set before the emptiness check, so an author who leaves last ends the
        // meeting in this same call.
        if (participant_nid.equals(authorNidLongstr)) bAUTHOR_LEFT = true;

        if (otherParticipants.size()==0 && bAUTHOR_LEFT) {
            // they are all gone now...clean up
            cancelTimers();
            ANNE_CALLS.getInstance().endMeeting(meetingID);
        }

        if (participant_nid.equals(authorNidLongstr)) {
            bAUTHOR_LEFT = true;
        } else {
            JsonObject exitSignal = new JsonObject();
            exitSignal.addProperty("type", "participant_left");
            exitSignal.addProperty("meeting_id", meetingID);
            exitSignal.addProperty("reason", reason);
            for(int p=0;p<otherParticipants.size();p++) {
                JsonObject jo = otherParticipants.get(p);
                String pnid = jo.get("nid").getAsString();
                // Skips the leaver in case its entry is still in the list, for example when it was
                // added twice.
                if (pnid.equals(participant_nid)) continue;
                String ppubkey = jo.get("pubkey").getAsString();
                sendSignalToParticipant(pnid,exitSignal,ppubkey);
            }
            // send to the host
            if (!authorNidLongstr.equals(participant_nid)) {
                sendSignalToParticipant(authorNidLongstr, exitSignal, authorPubKey);
            }
        }
    }

    /**
     * True only for a nid added through addInvitee whose stored pubkey string exactly matches the
     * one given. A mismatch is logged; an unknown nid returns false without logging.
     */
    public boolean isInvited(String testNid, String pubkey) {
        if (hashInvited.containsKey(testNid)) {
            JsonObject ijo = hashInvited.get(testNid);
            String pubkey_invited = ijo.get("pubkey").getAsString();
            if (pubkey_invited.equals(pubkey)) return true;
            NetworkParametersAnneBase.getInstance().otherLog("Spoof attempt or bad pubkey in meeting for testNid "+testNid+" pubkey needed:"+pubkey_invited+" their pubkey "+pubkey);
            return false;
        }
        return false;
    }

    /**
     * A second invite for the same nid replaces the earlier entry.
     */
    public void addInvitee(String invited_nidlongstr, JsonObject inviteeJO) {
        hashInvited.put(invited_nidlongstr,inviteeJO);
    }
}
