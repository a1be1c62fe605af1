/*
 * Tracks one IP-address challenge exchanged with a single peer: either a challenge the peer issued
 * to us or one we issued to it. The challenge moves through states held in IPC_STATUS. A caller
 * walking its peers checks sendAgainTimeCheck. It then calls handleChallengeToUs or
 * handleChallengeToPeer, which read the current status, add a "challenge_you_issued" or
 * "challenge_issued_to_you" JSON object to the outgoing message, raise a per-kind send counter,
 * move the status on and set the next allowed send time. Counters are capped by static maximums,
 * past which the challenge falls to WAIT or NUKED_CHALLENGE, and isDoNothing ages the WAIT states
 * into NUKED_CHALLENGE.
 */
package anne.AnnePeerStream;

import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.utils.CDEBUG;

import annej.crypto.AnneCrypto;

import brs.util.Convert;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Most state is public fields that callers read and write directly; newIP, sighex and the audited
 * nid are private and set only by the constructors, makeDeadChallengeToUs or their setters.
 */
public class IPChallenge {


	/**
	 * Records which side issued the challenge; in this code it is only printed, through
	 * who.toString(), in the stream messages.
	 */
	public enum IPC_WHO{
		THEIR_CHALLENGE_TO_US,
		OUR_ISSUED_CHALLENGE
	}
	
	/**
	 * CHALLENGE_ISSUED_TO_US, RESPONDED_TO_CHALLENGE_TO_US and SENT_CHALLENGE_TO_US_OVER are acted
	 * on only by handleChallengeToUs; CHALLENGE_WE_ISSUED and SEND_GRADE_TO_PEER only by
	 * handleChallengeToPeer; DEAD_CHALLENGE by both.
	 */
	public enum IPC_STATUS {
		INIT,
		
		//below are for challenges issued to us
		CHALLENGE_ISSUED_TO_US,
		RESPONDED_TO_CHALLENGE_TO_US,
		SENT_CHALLENGE_TO_US_OVER,
		
		//below are for challenges that WE issued
		CHALLENGE_WE_ISSUED,
		SEND_GRADE_TO_PEER,
		
		//both
		DEAD_CHALLENGE,
		NUKED_CHALLENGE,
		
		/**
		 * In either wait state both handlers send nothing; each isDoNothing call raises a wait
		 * counter until the challenge is nuked.
		 */
		WAIT,
		WAIT_INDEFINITELY
	}
	 
	/**
	 * printCDEBUG labels announcedIP as the announced address and newIP as the observed one; newIP
	 * is the address the challenge is about and goes out as "ipchg" in every message.
	 */
	public String announcedIP = null;
	public int peer_uid = 0;
	private String newIP = null;
	
	public String getNewIP() {
		return newIP;
	}
	 
	/**
	 * When true, every outgoing challenge object also carries "nidhijack": true.
	 */
	public Boolean bNID_PROVE_HIJACK=false;
	/**
	 * Set by the caller and sent as "ipchg_challenge_answer_grade" while the status is
	 * SEND_GRADE_TO_PEER.
	 */
	private String grade = null;
	
	public String getGrade() {
		return grade;
	}
	
	public void setGrade(String gr) {
		grade=gr;
	}
	
	/**
	 * Signature sent as "ipchg_challenge_sig_hex" when we issued the challenge.
	 */
	private String sighex = null;
	
	public String getSigHex() {
		return sighex;
	}
	
	/**
	 * Our signature over the decimal text of challenge_code, computed once in the
	 * CHALLENGE_ISSUED_TO_US branch and resent unchanged from RESPONDED_TO_CHALLENGE_TO_US.
	 */
	private String responseToChallengeSigHex = null;
	
	public String getResponseToChallengeSigHex() {
		return responseToChallengeSigHex;
	}
	
	//code we have to sign when we need to respond
	
	private Integer challenge_code = null;
	
	public int getChallengeCode() {
		return challenge_code;
	}
	
	//tracks how many times received by them
	public int timesReceivedChgSignal=0;
	/**
	 * Signals from a peer whose nid fails the audit are neither counted nor printed.
	 */
	public void receivedChgSignal(Peer peer) {
		if (!auditAnnodeNid(peer)) {
			System.out.println("WRONG PEER (receivedChgSignal)!");
			return;
		}
		timesReceivedChgSignal++;
		printDefault_THEIRISSUED_StreamMsg(peer,timesReceivedChgSignal);
	}
	
	/**
	 * Absolute time, in the time service's seconds, that must be passed before sendAgainTimeCheck
	 * allows another send; 0 allows the first send at once.
	 */
	private int ok_at=0;
	
	
	
	//used when cycling through peer dict to determine if ok to send again.
	public void updateLastSent(int ok) {//ok is in seconds
		// Example: now is 1000 and ok is 2, so ok_at becomes 1002.
		ok_at = Peers.timeService.getSecondsElaspsedSinceEpoch()+ok;
	}
	
	public Boolean sendAgainTimeCheck() {
		int secondsNow = Peers.timeService.getSecondsElaspsedSinceEpoch();
		// The comparison is strict, so with ok_at 1002 a send is allowed from second 1003, not at
		// 1002.
		if (secondsNow > ok_at) {
			return true;
		}
		return false;
	}
	
	
	
	public int HACK_TEST=0;
	
	public int timesChallengeSent = 0;
	/**
	 * Each handler checks counter >= maximum before sending, so a maximum of 1 allows exactly one
	 * send; these maximums are static and shared by every instance.
	 */
	static int MAX_TIMES_CHALLENGE_SENT = 1;
	
	public int gradeSignalSent = 0;
	static int MAX_TIMES_GRADE_SENT = 2;
	
	//only stream these back
	public int timesAnswerSent = 0;
	static int MAX_TIMES_CHALLENGE_ANSWER_SENT = 1;
	
	//if we send, we'll record it, make sure we don't loop too long
	public int times_cwiios_sent = 0;
	/**
	 * Counts delete notices sent from the DEAD_CHALLENGE branch of handleChallengeToPeer.
	 */
	static int MAX_TIMES_CWIIOS_SENT = 1;
	
	//if we send, we'll record it
	public int times_ctuios_sent = 0;
	/**
	 * Counts delete notices sent from the SENT_CHALLENGE_TO_US_OVER and DEAD_CHALLENGE branches of
	 * handleChallengeToUs, and the zero-code path that sets it directly.
	 */
	static int MAX_TIMES_CTUIOS_SENT = 1;
	
	public int times_waiting = 0;
	/**
	 * Unlike the send caps this is per instance; with 200, the 201st isDoNothing call in WAIT
	 * nukes the challenge.
	 */
	public int MAX_TIMES_WAITING=200;
	
	/**
	 * Set by updateStatus, makeDeadChallengeToUs or directly; sent as the delete reason and shown
	 * in printCDEBUG when not null.
	 */
	public String reason=null;
	
	public int times_waiting_indefinitely= 0;
	public int MAX_TIMES_INDEFINITE_WAITING=1000;
	
	public IPC_STATUS ipc_status = IPC_STATUS.INIT;
	
	public IPC_WHO who = null;
	
	/**
	 * Sent as "ipchg_id" so both peers refer to the same challenge; the first constructor draws it
	 * from Random.nextInt, which can give any int, including zero or a negative value.
	 */
	public int ipchg_id=0;
	
	public int getID() {
		return ipchg_id;
	}
	
	public Boolean sameChallenge(int id) {
		if (ipchg_id == id) {
			return true;
		}
		return false;
	}
	
	/**
	 * The arrow header always goes to the IP-analysis pane, while the details go to the pane
	 * passed in; the first detail line has six columns when a reason is set and five otherwise.
	 */
	public void printCDEBUG(StreamJTextPane pane) {
		if (!CDEBUG.canSigStream()) {
			return;
		}
		CDEBUG.print2ColorWithPane(CDEBUG.instance.ipAnalysisJTP,CDEBUG.WHITE,"----->",CDEBUG.GREEN,"");
		
		if (reason != null) {
			CDEBUG.print6ColorWithPane(pane,CDEBUG.WHITE,"announced ip",CDEBUG.BLUE,announcedIP,CDEBUG.WHITE,"observed ip",CDEBUG.BLUE,newIP,CDEBUG.YELLOW, ipc_status.toString(),CDEBUG.GREEN,reason);
		} else {
			CDEBUG.print5ColorWithPane(pane,CDEBUG.WHITE,"announced ip",CDEBUG.BLUE,announcedIP,CDEBUG.WHITE,"observed ip",CDEBUG.BLUE,newIP,CDEBUG.YELLOW, ipc_status.toString());
		}
		
		CDEBUG.print5ColorWithPane(pane,CDEBUG.YELLOW,"code "+challenge_code,CDEBUG.WHITE,"timesChallengeSent",CDEBUG.GREEN,timesChallengeSent+"",CDEBUG.WHITE,"gradeSignalSent",CDEBUG.GREEN,gradeSignalSent+"");
		CDEBUG.print6ColorWithPane(pane,CDEBUG.WHITE,"timesAnswerSent",CDEBUG.GREEN,timesAnswerSent+"",CDEBUG.WHITE,"times_cwiios_sent",CDEBUG.GREEN,times_cwiios_sent+"",CDEBUG.WHITE,"times_ctuios_sent",CDEBUG.GREEN,times_ctuios_sent+"");
	}
	
	/**
	 * The code and gradeSignalSent go in as JSON numbers, while the other counters are turned into
	 * strings first.
	 */
	public void printToJO(JsonObject jo) {
		jo.addProperty("announcedIP", announcedIP);
		jo.addProperty("newIP", newIP);
		jo.addProperty("reason", reason);
		jo.addProperty("status", ipc_status.toString());
		jo.addProperty("code", challenge_code);
		jo.addProperty("timesChallengeSent", timesChallengeSent+"");
		jo.addProperty("gradeSignalSent", gradeSignalSent);
		jo.addProperty("timesAnswerSent", timesAnswerSent+"");
		jo.addProperty("times_cwiios_sent", times_cwiios_sent+"");
		jo.addProperty("times_ctuios_sent", times_ctuios_sent+"");
	}
	
	/**
	 * Used for a new challenge with a fresh random id. If newIP appears anywhere in our own
	 * address string, a substring match, it returns early and ipchg_id stays 0.
	 */
	public IPChallenge(String announcedIP, String newIP,String sighex, Integer challenge_code,IPC_WHO who) {
		this.announcedIP = announcedIP;
		this.newIP = newIP;
		this.sighex = sighex;
		this.challenge_code = challenge_code;
		this.who = who;
		
		if (Peers.getMyAddress().indexOf(newIP) != -1) {
			System.out.println("our ip?");
			return;
		}
		
		if (Peers.getMyAddress().indexOf(newIP) != -1) {
			System.out.println("our ip?");
			return;
		}
		
		// A zero code only prints a warning; the object is still built and given an id.
		if (challenge_code == 0) {
			if (CDEBUG.canSigStream()) {
				CDEBUG.print2ColorWithPane(CDEBUG.instance.signalsStreamJTP,CDEBUG.RED, "IPCHALLENGE ERROR",CDEBUG.GREEN, "NO CHALLENGE CODE!!!");
			}
		}
		ipchg_id = new Random().nextInt();

	}
	
	/**
	 * Used when the id is already known, for example from the peer's message; it skips the
	 * own-address check.
	 */
	public IPChallenge(Integer ipchg_id, String announcedIP, String newIP,String sighex, Integer challenge_code,IPC_WHO who) {
		this.announcedIP = announcedIP;
		this.newIP = newIP;
		this.sighex = sighex;
		this.challenge_code = challenge_code;
		this.who = who;
		if (challenge_code == 0) {
			if (CDEBUG.canSigStream()) {
				CDEBUG.print2ColorWithPane(CDEBUG.instance.signalsStreamJTP,CDEBUG.RED, "IPCHALLENGE ERROR",CDEBUG.GREEN, "NO CHALLENGE CODE!!!");
			}
		}
		this.ipchg_id = ipchg_id;

	}
	
	
	/**
	 * Returns -1 only once the challenge is nuked and 0 otherwise, even on the call that nukes it.
	 * Example: times_waiting goes from 200 to 201, the status becomes NUKED_CHALLENGE and 0 is
	 * returned; the next call returns -1.
	 */
	public int isDoNothing() {
		if (ipc_status == IPC_STATUS.NUKED_CHALLENGE) {
			return -1;
		}
		
			if (ipc_status == IPC_STATUS.WAIT) {
				times_waiting++;
				if (times_waiting > MAX_TIMES_WAITING) {
					ipc_status=IPC_STATUS.NUKED_CHALLENGE;
				}
				return 0;
			} else if (ipc_status == IPC_STATUS.WAIT_INDEFINITELY) {
				times_waiting_indefinitely++;
				if (times_waiting_indefinitely > MAX_TIMES_INDEFINITE_WAITING) {
					ipc_status=IPC_STATUS.NUKED_CHALLENGE;
				}
				return 0;
			}
			return 0;
	}
	
	/**
	 * Only the status changes; send counters and the next-send time are left as they are.
	 */
	public void updateStatus(IPC_STATUS ipcs) {
		ipc_status = ipcs;
	}
	
	public void updateStatus(IPC_STATUS ipcs,String reason) {
		ipc_status = ipcs;
		this.reason=reason;
	}
	
	/**
	 * Exact string match against the observed IP, with no normalising.
	 */
	public Boolean auditIP(String audit) {
		if (!audit.equals(newIP)) {
			return false;
		}
		return true;
	}
	
	//used on the person checking to determine error
	
	public static IPChallenge makeDeadChallengeToUs(Long audit_nid, Integer IPCHG_ID,String announcedIP, String newIP,String reason) {
		IPChallenge ipch = new IPChallenge(IPCHG_ID,announcedIP,newIP,"xxx",999,IPC_WHO.THEIR_CHALLENGE_TO_US);
		ipch.ipc_status=IPC_STATUS.DEAD_CHALLENGE;
		ipch.reason=reason;
		ipch.challenge_code=0;
		ipch.setAnnodeNidAudit(audit_nid);
		return ipch;
	}
	
	//TODO use this everywhere you currently have print code like this
	public void printDefault_OURISSUED_StreamMsg(Peer peer,int count) {
		if (!auditAnnodeNid(peer)) {
			System.out.println("WRONG PEER (printDefault_OURISSUED_StreamMsg)!");
			return;
		}
		if (!CDEBUG.canSigStream()) {
			return;
		}
		if (count > 0) {
			CDEBUG.print6ColorWithPane(CDEBUG.instance.signalsStreamJTP,CDEBUG.PINK,ipc_status.toString(),CDEBUG.WHITE,"challenge for them ",CDEBUG.BLUE,peer.getAnnouncedAddress(),CDEBUG.GREEN,"re: "+newIP,CDEBUG.WHITE,"times sent "+count,CDEBUG.YELLOW,who.toString());
		} else {
			CDEBUG.print5ColorWithPane(CDEBUG.instance.signalsStreamJTP,CDEBUG.PINK,ipc_status.toString(),CDEBUG.WHITE,"challenge for them ",CDEBUG.BLUE,peer.getAnnouncedAddress(),CDEBUG.GREEN,"re: "+newIP,CDEBUG.YELLOW,who.toString());
		}
	}
	
	public void printDefault_THEIRISSUED_StreamMsg(Peer peer,int count) {
		if (!auditAnnodeNid(peer)) {
			System.out.println("WRONG PEER (printDefault_THEIRISSUED_StreamMsg)!");
			return;
		}
		if (!CDEBUG.canSigStream()) {
			return;
		}
		if (count > 0) {
			CDEBUG.print6ColorWithPane(CDEBUG.instance.signalsStreamJTP,CDEBUG.YELLOW,ipc_status.toString(),CDEBUG.WHITE,"challenge to us! ",CDEBUG.BLUE,peer.getAnnouncedAddress(),CDEBUG.GREEN,"re: "+newIP,CDEBUG.WHITE,"times sent "+count,CDEBUG.YELLOW,who.toString());
		} else {
			CDEBUG.print5ColorWithPane(CDEBUG.instance.signalsStreamJTP,CDEBUG.YELLOW,ipc_status.toString(),CDEBUG.WHITE,"challenge to us! ",CDEBUG.BLUE,peer.getAnnouncedAddress(),CDEBUG.GREEN,"re: "+newIP,CDEBUG.YELLOW,who.toString());
		}
		
	}
	
	
	/**
	 * Reads ipc_status and at most adds one "challenge_you_issued" object to jo; in WAIT or
	 * NUKED_CHALLENGE, or after a failed nid audit, jo is left untouched.
	 */
	public void handleChallengeToUs(Peer peer,JsonObject jo,String direction) {
		//getting here means we need to fill out "challenge_you_issued"
		//this is for challenges tehy iissued to us
		//so if they are still running, it means we are on branch two (necessarily?) or there
		//is a bug
		
		if (!auditAnnodeNid(peer)) {
			System.out.println("WRONG PEER (handleChallengeToUs)!");
			return;
		}
		
		if (ipc_status ==  IPC_STATUS.WAIT) {
			//means we already responded
			return;
		} else if (ipc_status ==  IPC_STATUS.NUKED_CHALLENGE) {
			//should not get here.. TODO check this out
			return;
		}
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

		
		if (ipc_status == IPC_STATUS.CHALLENGE_ISSUED_TO_US) {
			//first, check for issue where code could not be determined
			
			if (challenge_code == 0) {
				//error, might want to bounce this peer
				//put challenge_you_issued with nothing
				//put challenge_issued_to_you in response to something you originally sent, if set leave it blank
				if (CDEBUG.canSigStream()) {
					CDEBUG.print2ColorWithPane(CDEBUG.instance.signalsStreamJTP,CDEBUG.YELLOW, IPC_STATUS.CHALLENGE_ISSUED_TO_US.toString(),CDEBUG.WHITE, "error, no challenge code");
				}
				// A zero code cannot be signed, so the peer is told to delete the challenge.
				// Setting times_ctuios_sent to 1 makes the cap already reached, so the next pass
				// through DEAD_CHALLENGE raises it to 2 and nukes the challenge.
				JsonObject chg = new JsonObject();
				chg.addProperty("ipchg_id", ipchg_id);
				chg.addProperty("ipchg", newIP);
				chg.addProperty("ipchg_delete_challenge_issued", newIP);
				chg.addProperty("DEBUG", Peers.getMyAddress());
				chg.addProperty("debug_forpubkey", getForHexPubKey());
				chg.addProperty("claimed_pubkey", npab.getNodePubKey());
				if (getAnnodeNidAudit() != null) {
					chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
				}
				if (bNID_PROVE_HIJACK) {
					chg.addProperty("nidhijack", true);
				}
				if (reason != null && reason.length() > 0) {
					chg.addProperty("ipchg_delete_challenge_issued_reason", reason);
				}
				ipc_status =  IPC_STATUS.DEAD_CHALLENGE;
				times_ctuios_sent=1;
				jo.add("challenge_you_issued", chg);
				return;
			}
			//our side didn't make code, try to make sig
			timesReceivedChgSignal=1;
			// Example: code 4821 is signed as the bytes of the text "4821" with our node secret,
			// and the hex of the signature is the answer.
			AnneCrypto crypto = AnneCrypto.getInstance();
			String msg = challenge_code+"";
			byte[] msgBytes = Convert.toBytes(msg);
			byte[] sig = crypto.sign(msgBytes, npab.getNodeSecret());
			String sigHex = Convert.toHexString(sig);
			// Returning here leaves the status as CHALLENGE_ISSUED_TO_US, so a later call tries to
			// sign again.
			if (sigHex == null || sigHex.length() == 0) {
				//this should not happen, TODO proper handling
				return;
			}
			responseToChallengeSigHex=sigHex;
			// The signature is stored before this cap check, so responseToChallengeSigHex is set
			// even when no answer is sent.
			if (timesAnswerSent >= MAX_TIMES_CHALLENGE_ANSWER_SENT) {
				//TODO, is this really where we want to go?
				ipc_status = IPC_STATUS.WAIT;
				printDefault_THEIRISSUED_StreamMsg(peer,timesAnswerSent);
				return;
			}
			timesAnswerSent++;
			printDefault_THEIRISSUED_StreamMsg(peer,timesAnswerSent);
			JsonObject chg = new JsonObject();
			chg.addProperty("ipchg_id", ipchg_id);
			chg.addProperty("ipchg", newIP);
			chg.addProperty("ipchg_challenge_answer_sig_hex", sigHex);
			chg.addProperty("DEBUG", Peers.getMyAddress());
			chg.addProperty("debug_forpubkey", getForHexPubKey());
			chg.addProperty("claimed_pubkey", npab.getNodePubKey());
			if (getAnnodeNidAudit() != null) {
				chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
			}
			if (bNID_PROVE_HIJACK) {
				chg.addProperty("nidhijack", true);
			}
			jo.add("challenge_you_issued", chg);
			// After the first answer the status moves on and another send is held back for 2
			// seconds.
			ipc_status =  IPC_STATUS.RESPONDED_TO_CHALLENGE_TO_US;
			updateLastSent(2);
			return;
			
		} else if (ipc_status == IPC_STATUS.RESPONDED_TO_CHALLENGE_TO_US) {
			//we might have been here before, just send the challenge answer signature
			
			//don't reply if max reached.  after that just timeout.  TODO ban them potentially
			if (timesAnswerSent >= MAX_TIMES_CHALLENGE_ANSWER_SENT) {
				// With the cap at 1, the first answer already raised timesAnswerSent to 1, so this
				// branch normally goes straight to WAIT instead of resending.
				ipc_status = IPC_STATUS.WAIT;
				printDefault_THEIRISSUED_StreamMsg(peer,timesAnswerSent);
				return;
			}
			JsonObject chg = new JsonObject();
			chg.addProperty("ipchg_id", ipchg_id);
			chg.addProperty("ipchg", newIP);
			chg.addProperty("ipchg_challenge_answer_sig_hex", responseToChallengeSigHex);
			chg.addProperty("DEBUG", Peers.getMyAddress());
			chg.addProperty("debug_forpubkey", getForHexPubKey());
			chg.addProperty("claimed_pubkey", npab.getNodePubKey());
			if (getAnnodeNidAudit() != null) {
				chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
			}
			if (bNID_PROVE_HIJACK) {
				chg.addProperty("nidhijack", true);
			}
			jo.add("challenge_you_issued", chg);
			timesAnswerSent++;
			printDefault_THEIRISSUED_StreamMsg(peer,timesAnswerSent);
			updateLastSent(2);
			return;
		} else if (ipc_status == IPC_STATUS.SENT_CHALLENGE_TO_US_OVER) {
			// Tells the peer to delete its challenge, giving "challenge is over" when no reason
			// was set.
			JsonObject chg = new JsonObject();
			chg.addProperty("ipchg_id", ipchg_id);
			chg.addProperty("ipchg", newIP);
			chg.addProperty("ipchg_delete_challenge_issued", newIP);
			chg.addProperty("DEBUG", Peers.getMyAddress());
			chg.addProperty("debug_forpubkey", getForHexPubKey());
			chg.addProperty("claimed_pubkey", npab.getNodePubKey());
			if (getAnnodeNidAudit() != null) {
				chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
			}
			if (bNID_PROVE_HIJACK) {
				chg.addProperty("nidhijack", true);
			}
			if (reason != null && reason.length() > 0) {
				chg.addProperty("ipchg_delete_challenge_issued_reason", reason);
			} else {
				chg.addProperty("ipchg_delete_challenge_issued_reason", "challenge is over");
			}
			jo.add("challenge_you_issued", chg);
			times_ctuios_sent++;
			printDefault_THEIRISSUED_StreamMsg(peer,times_ctuios_sent);
			// With the cap at 1 the first notice nukes the challenge and sets a 1-second wait;
			// below the cap it waits 5 seconds.
			if (times_ctuios_sent >= MAX_TIMES_CTUIOS_SENT) {
				ipc_status =  IPC_STATUS.NUKED_CHALLENGE;
				updateLastSent(1);
			} else {
				updateLastSent(5);
			}
			
			return;
		} else if (ipc_status == IPC_STATUS.DEAD_CHALLENGE) {
			// Same as the over branch but defaults to "challenge is dead" and waits 10 seconds
			// below the cap.
			JsonObject chg = new JsonObject();
			chg.addProperty("ipchg_id", ipchg_id);
			chg.addProperty("ipchg", newIP);
			
			chg.addProperty("ipchg_delete_challenge_issued", newIP);
			
			chg.addProperty("DEBUG", Peers.getMyAddress());
			chg.addProperty("debug_forpubkey", getForHexPubKey());
			chg.addProperty("claimed_pubkey", npab.getNodePubKey());
			if (getAnnodeNidAudit() != null) {
				chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
			}
			if (bNID_PROVE_HIJACK) {
				chg.addProperty("nidhijack", true);
			}
			if (reason != null && reason.length() > 0) {
				chg.addProperty("ipchg_delete_challenge_issued_reason", reason);
			} else {
				chg.addProperty("ipchg_delete_challenge_issued_reason", "challenge is dead");
			}
			jo.add("challenge_you_issued", chg);
			times_ctuios_sent++;
			printDefault_THEIRISSUED_StreamMsg(peer,times_ctuios_sent);
			if (times_ctuios_sent >= MAX_TIMES_CTUIOS_SENT) {
				ipc_status =  IPC_STATUS.NUKED_CHALLENGE;
				updateLastSent(1);
			} else {
				updateLastSent(10);
			}

			return;
		}
		
	}
	
	
	/**
	 * Counts calls made after our challenge reached its send cap without an answer; above 10 the
	 * peer is cooled off.
	 */
	public int waiting_on_our_challenge=0;
	//true if need to repair
	//anyeway, if false, nothing to be done no matter what
	//this is for challnges wHICH WE ISSUED
	public Boolean handleChallengeToPeer(Peer peer,JsonObject resp,String direction) {
		//getting here means we need to fill out "challenge_issued_to_you"
		//if it's still running, it means we are on branch two (necessarily)
		if (!auditAnnodeNid(peer)) {
			System.out.println("WRONG PEER (handleChallengeToPeer)!");
			return false;
		}
		// Returns false after a failed nid audit, in wait or nuked states, and after resending a
		// challenge or sending a grade; returns true when the grade cap is hit, after a dead
		// notice, and for any status this method does not handle, such as INIT.
		if (ipc_status == IPC_STATUS.WAIT || ipc_status == IPC_STATUS.WAIT_INDEFINITELY) {
			//means there is no need to repair 
			return false;
		} else if (ipc_status ==  IPC_STATUS.NUKED_CHALLENGE) {
			System.out.println("this should be nuked");
			return false;
		}
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (ipc_status == IPC_STATUS.CHALLENGE_WE_ISSUED) {
			//try again
			
			if (timesChallengeSent >= MAX_TIMES_CHALLENGE_SENT) {
				// Nothing is resent once the cap is hit; only the wait counter rises. Example: on
				// the call that takes it from 10 to 11 the peer is cooled off and the status
				// becomes WAIT.
				reason = "max challenges sends sent.  Waiting indefinitely.";
				printDefault_OURISSUED_StreamMsg(peer,0);
				System.out.println("CHALLENGE_WE_ISSUED: sending again, no word back yet.");
				waiting_on_our_challenge++;
				if (waiting_on_our_challenge > 10) {
					//cool off a peer that keeps ignoring our challenge
					peer.coolOff("won't answer our challenge");
					ipc_status = IPC_STATUS.WAIT;
				}
				return false;
			}
			// Resends our challenge signature and holds back the next send for 10 seconds.
			JsonObject chg = new JsonObject();
			chg.addProperty("ipchg_id", ipchg_id);
			chg.addProperty("ipchg", newIP);
			chg.addProperty("ipchg_challenge_sig_hex", sighex);
			chg.addProperty("DEBUG", Peers.getMyAddress());
			chg.addProperty("debug_forpubkey", getForHexPubKey());
			chg.addProperty("claimed_pubkey", npab.getNodePubKey());
			if (getAnnodeNidAudit() != null) {
				chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
			}
			if (bNID_PROVE_HIJACK) {
				chg.addProperty("nidhijack", true);
			}
			
			resp.add("challenge_issued_to_you", chg);
			timesChallengeSent++;
			printDefault_OURISSUED_StreamMsg(peer,timesChallengeSent);
			System.out.println("CHALLENGE_WE_ISSUED: sending again, no word back yet.");
			updateLastSent(10);
			return false;
		} else if (ipc_status == IPC_STATUS.SEND_GRADE_TO_PEER) {
			// With a cap of 2 the grade goes out on two calls; the third call nukes the challenge
			// and returns true without sending.
			if (gradeSignalSent >= MAX_TIMES_GRADE_SENT) {
				reason = "max grade signals sent";
				ipc_status = IPC_STATUS.NUKED_CHALLENGE;
				System.out.print("max grade signals sent.");//means we are done asking
				updateLastSent(1);
				return true;
			}
			JsonObject chg = new JsonObject();
			chg.addProperty("ipchg_id", ipchg_id);
			chg.addProperty("ipchg", newIP);
			chg.addProperty("ipchg_challenge_answer_grade", grade);
			chg.addProperty("DEBUG", Peers.getMyAddress());
			chg.addProperty("debug_forpubkey", getForHexPubKey());
			chg.addProperty("claimed_pubkey", npab.getNodePubKey());
			
			if (getAnnodeNidAudit() != null) {
				chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
			}
			if (bNID_PROVE_HIJACK) {
				chg.addProperty("nidhijack", true);
			}
			resp.add("challenge_issued_to_you", chg);
			gradeSignalSent++;
			printDefault_OURISSUED_StreamMsg(peer,gradeSignalSent);
			System.out.println("sending grade:"+grade);
			updateLastSent(2);
			return false;
		} else if (ipc_status ==  IPC_STATUS.DEAD_CHALLENGE) {
			
			
			// Tells the peer we dropped the challenge we issued; the reason is added only when
			// non-empty, with no default.
			JsonObject chg = new JsonObject();
			chg.addProperty("ipchg_id", ipchg_id);
			chg.addProperty("ipchg", newIP);
			
			chg.addProperty("ipchg_delete_challenge_by_peer", newIP);

			if (reason != null && reason.length() > 0) {
				chg.addProperty("ipchg_delete_challenge_by_peer_reason", reason);
			}
			
			
			chg.addProperty("DEBUG", Peers.getMyAddress());
			chg.addProperty("debug_forpubkey", getForHexPubKey());
			chg.addProperty("claimed_pubkey", npab.getNodePubKey());
			if (getAnnodeNidAudit() != null) {
				chg.addProperty("intended_for_nid", Convert.toUnsignedLong(getAnnodeNidAudit().longValue()));
			}
			if (bNID_PROVE_HIJACK) {
				chg.addProperty("nidhijack", true);
			}
			
			
			resp.add("challenge_issued_to_you", chg);
			
			times_cwiios_sent++;
			printDefault_OURISSUED_StreamMsg(peer,times_cwiios_sent);
			if (times_cwiios_sent >= MAX_TIMES_CWIIOS_SENT) {
				ipc_status =  IPC_STATUS.NUKED_CHALLENGE;
			}
			// Unlike the to-us dead branch, the 1-second wait applies whether or not the cap was
			// reached.
			updateLastSent(1);
			
			return true;
		}
		// Statuses not handled above, including INIT and the to-us states, fall through to true.
		return true;
	}
	
	/**
	 * True only when the analysis has validated the same outgoing IP this challenge is about.
	 */
	public boolean alreadyDone(IPAnalysis activeIPA) {
		if (newIP.equals(activeIPA.outIP) && activeIPA.isValidated()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Peer nid this challenge belongs to; when set it is sent as "intended_for_nid" in unsigned
	 * form and checked by auditAnnodeNid.
	 */
	private Long annode_nid_audit=null;
	public Long getAnnodeNidAudit() {
		return annode_nid_audit;
	}
	/**
	 * Fails only when both our stored nid and the peer's nid are known and differ; if either is
	 * null the peer passes.
	 */
	public Boolean auditAnnodeNid(Peer peer) {//for audit
		if (annode_nid_audit == null) {  //hmm
			return true;
		}
		if (peer.getAnnodeNid() == null) {  //hmm
			return true;
		}
		if (peer.getAnnodeNid().equals(annode_nid_audit)) { //able to compare
			return true;
		}
		return false;
	}
	public void setAnnodeNidAudit(Long annode_nid) {
		annode_nid_audit = annode_nid;
	}
	
	/**
	 * Sent as "debug_forpubkey" in every outgoing challenge object, null until setPubkeyUsed is
	 * called.
	 */
	private String  forhex_pubkey = null;
	public String getForHexPubKey() {
		return forhex_pubkey;
	}
	public void setPubkeyUsed(String forhex_pubkey) {
		this.forhex_pubkey = forhex_pubkey;
	}
	
	
}
