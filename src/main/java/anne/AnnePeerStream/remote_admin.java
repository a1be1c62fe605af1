/*
 * Holds one remote administrator's rights, parsed from a list of config tokens, and checks signed
 * admin commands from a peer against those rights. The constructor reads a node id and then flags
 * such as SYNCTOME, CLEARBL, REBOOT and POPOFF-n, and setRightsJSON reports them back. vetCmd
 * rejects command ids it has already seen and commands the admin has no right to. It then verifies
 * a signature over the admin id's unsigned decimal text joined with the command fields, using the
 * admin account's public key, which is fetched once and cached in publicKey. If the signature
 * holds, it records the id and performs the action.
 */
package anne.AnnePeerStream;

import anne.ANNE;
import anne.Block;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;

import brs.Account;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class remote_admin {
	/**
	 * Signed-long form of the first config part; null when that part cannot be converted, and then
	 * the constructor stops early with bVALID still false.
	 */
	private Long remote_admin_nid = null;
	public Long getRemoteAdmin() { return remote_admin_nid; }
	private Boolean synctome = false;
	private Boolean popoff=false;
	private Boolean clearBL = false;
	/**
	 * Largest block count a POPOFF request may remove; it is set only by a POPOFF-n part, so it
	 * stays 0 otherwise.
	 */
	private int popoff_max=0;
	public Boolean bVALID=false;
	public Integer firstPeer_uid=null;
	/**
	 * Filled by vetProofOfAdmin or by the first vetCmd branch that needs it, and reused afterwards
	 * without another account lookup.
	 */
	public byte[] publicKey = null;
	public Boolean reboot = false;
	/**
	 * vetCmd refuses any cmdid listed here; ids are added only after a signature verifies, so a
	 * rejected request can be resent with the same id.
	 */
	public ArrayList<String> preventReplay= new ArrayList<>();
	/**
	 * The first caller's UID is stored; after that, true is returned only for a peer whose UID
	 * matches the stored one.
	 */
	public Boolean setFirstPeer(Peer peer) {
		if( firstPeer_uid != null) {
			if(peer.getUID()==firstPeer_uid) { return true;}
			return false;
		}
		firstPeer_uid=peer.getUID();
		return true; }
	/**
	 * Does nothing when no first peer was recorded or that peer can no longer be found; otherwise
	 * it queues {"remote_sync_complete": status} for that peer's next response.
	 */
	public void setCompleteSignalToAdmin(String status) {
		if(firstPeer_uid==null) {return;}
		Peer p =Peers.getPeerByPeerUID(firstPeer_uid);
		if(p == null) {return;}
		JsonObject jo = new JsonObject();
		jo.addProperty("remote_sync_complete", status);
		PeerImpl pi = (PeerImpl) p;
		pi.setNextInRespSignal(jo);
		
	}
    String pubkeyhex = "";
	private static final Logger logger = LoggerFactory.getLogger(remote_admin.class);

	/**
	 * Example: {"123", "synctome", "popoff-5"} gives nid from "123", synctome true, popoff true
	 * with max 5. Parts are trimmed and uppercased first, and unknown words are ignored. An empty
	 * array leaves the object invalid, and a non-numeric POPOFF count throws
	 * NumberFormatException.
	 */
	public remote_admin(String[] parts) {
		if(parts.length==0) {
			return;
		}
		int slot = 0;
		
		for(String part : parts) { 
			// 1st item is a nid that is valid
			part=part.trim();
			part=part.toUpperCase();
		 slot++;
		 if(slot==1) { 
			 remote_admin_nid=Conversions.getSignedLong(part);
			 if(remote_admin_nid==null) {System.out.println("bad nid "+part); return;}
			 else {
				 System.out.println("remote admin nid"+part+" long:"+remote_admin_nid);
				 bVALID=false; //not until checked for othre things...
			 }
		 }
		 else  {
			 // One piece is a plain flag; two pieces are a name-count pair in which only POPOFF is
			 // recognised; three or more are logged and skipped.
			 String[] innerstr =part.split("-");
			 if(innerstr.length==1) {
			 if(part.equals("SYNCTOME"))  synctome = true;
			 else if(part.equals("CLEARBL")) clearBL = true;
			 else if(part.equals("REBOOT")) reboot = true;
			 }
			 else if(innerstr.length==2) {
				 if(innerstr[0].equals("POPOFF")) { 
					 popoff=true;
					 popoff_max = Integer.parseInt(innerstr[1]);
				 }
				 
			 }
			 else {
				 System.out.println("unhandled second dash in prop '"+part+"'");
			 }
		 }
		}
		// Reached only when the nid parsed, because a bad nid returns from inside the loop.
		bVALID=true;
	}
	/**
	 * Reports every right except reboot to the requester; a remote_client on the other side reads
	 * these same keys.
	 */
	public void setRightsJSON(JsonObject response) {
		response.addProperty("status","good");
		response.addProperty("popoff",popoff);
		response.addProperty("popoff_max",popoff_max);
		response.addProperty("synctome",synctome);
		response.addProperty("clearBL",clearBL);
		response.addProperty("valid_config", bVALID);
		response.addProperty("msg", "valid setRightsJSON");
		
	}
	/**
	 * Verifies a signature over the unsigned admin id followed by cmdid, e.g. id 42 and cmdid
	 * "abc" give "42abc". Returns false for a null cmdid or an unknown account, and always
	 * refetches and overwrites the cached publicKey.
	 */
	public Boolean vetProofOfAdmin(String sig_hex,String cmdid)
	{	NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
	if(cmdid==null) { npab.scatLog("cmdid is null this will fail"); return false;}
		npab.scatLog("sigHex:"+sig_hex);
		AnneCrypto bc = AnneCrypto.getInstance();
		PeerImpl peer = ((PeerImpl)Peers.getPeerByNid(remote_admin_nid));
		String msgToAudit=Convert.toUnsignedLong(this.remote_admin_nid)+cmdid;
		npab.scatLog("msg:"+msgToAudit);
		byte[] msgBytes= Convert.toBytes(msgToAudit);
		byte[] sigBytes=Convert.parseHexString(sig_hex);
		npab.scatLog("getAccount for nid:"+Convert.toUnsignedLong(this.remote_admin_nid));
		Account admin = Account.getAccount(this.remote_admin_nid);
		if(admin == null) return false;
		this.publicKey = admin.getPublicKey();
		npab.scatLog("pub key:"+Convert.toHexString(publicKey));
		Boolean bGOOD=  bc.verify(sigBytes,msgBytes,publicKey,true);
		if(bGOOD) return true;
		return false;
	}// Boolean check signature
	/**
	 * @param request JsonObject containing any commands
	 * @param cmdid String of a unique id string
	 * @param sig_hex String of a signature proving authenticity of request
	 *  cmd: the command to handle, if none it is null
	 */
	public String vetCmd(Peer peer, JsonObject request,String cmd,String sig_hex,String cmdid)
	{   String result = "";
		// Returns an empty string when a command verified and ran, otherwise an explanatory
		// message; every branch checks replay, then the right, then the signature, in that order.
		int blocks=0;
		int popOffHeight;
		//prevent replays
		if(preventReplay.contains(cmdid)) { result="this cmd has already been handled.  NO REPLAYS"; return result;}
		// A null command yields the text "unhandled cmd null".
		if(cmd == null) { return "unhandled cmd "+ cmd; }
		
		if(cmd.equals("POPOFF")) {
			if(!popoff) { result="no popoff rights"; return result;}
			if(request.get("popoff_blocks")==null) {result="no popoff_blocks in request";return result;}
			blocks=JSON.getAsInt(request.get("popoff_blocks"));
			if(blocks>popoff_max) {result="popoff "+blocks+" is greater than max "+popoff_max; return result;}
				NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
				npab.scatLog("sigHex:"+sig_hex);
				AnneCrypto bc = AnneCrypto.getInstance();
				// Signed text for POPOFF: for admin 42, 3 blocks and cmdid "x1" this is
				// "42POPOFFb3x1", so the block count is bound into the signature.
				String msgToAudit=Convert.toUnsignedLong(this.remote_admin_nid)+cmd+"b"+blocks+cmdid;
				npab.scatLog("msg:"+msgToAudit);
				byte[] msgBytes= Convert.toBytes(msgToAudit);
				byte[] sigBytes=Convert.parseHexString(sig_hex);
				if(this.publicKey == null) {
					npab.scatLog("getAccount for nid:"+Convert.toUnsignedLong(this.remote_admin_nid));
					Account admin = Account.getAccount(this.remote_admin_nid);
					if(admin == null) {result="could not acquire public key for admin nid"; return result;}
					this.publicKey = admin.getPublicKey();
					npab.scatLog("pub key:"+Convert.toHexString(publicKey));
				}// publicKey available now, either pre-existng or just acquired
				Boolean bGOOD=  bc.verify(sigBytes,msgBytes,publicKey,true);
				if(!bGOOD) {result = "bad signature in POPOFF of remote admin request";return result;}
				// Recorded before popping so that a resend is refused while the pop is still
				// running.
				preventReplay.add(cmdid);
				// Target height, e.g. current height 1000 and 3 blocks give 997.
				popOffHeight = ANNE.getHeight()- blocks;
				// pop off on its own thread and wait for it to finish
				Thread thread =new Thread(() -> {
					ANNE.getBlockchainProcessor().popOffToHeight(popOffHeight);
					
				});
				thread.start();
				// join makes vetCmd wait until popOffToHeight returns; an interruption is only
				// logged and the branch still returns success.
				try { thread.join();
				 }
				catch (InterruptedException e) { logger.info(e.toString());}
		} else if(cmd.equals("SYNCTOME")) {
			// don't have to sync most times, can just clear BL errors
			// returns blank if everything is fine
			// message could have extra stuff like 'common_block_id'
			if(!synctome) { result="no synctome rights"; return result;} 
			// A common block already known for this peer lets the sync start at once, without a
			// search.
			Long common_block_id= peer.getLastKnownCommonID();
			NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
			npab.scatLog("sigHex:"+sig_hex);
			AnneCrypto bc = AnneCrypto.getInstance();
			// Signed text is the admin id, "SYNCTOME" and cmdid with nothing between them.
			String msgToAudit=Convert.toUnsignedLong(this.remote_admin_nid)+cmd+cmdid;
			npab.scatLog("msg:"+msgToAudit);
			byte[] msgBytes= Convert.toBytes(msgToAudit);
			byte[] sigBytes=Convert.parseHexString(sig_hex);
			if(this.publicKey == null) {
				npab.scatLog("getAccount for nid:"+Convert.toUnsignedLong(this.remote_admin_nid));
				Account admin = Account.getAccount(this.remote_admin_nid);
				if(admin == null) {result="could not acquire public key for admin nid"; return result;}
				this.publicKey = admin.getPublicKey();
				npab.scatLog("pub key:"+Convert.toHexString(publicKey));
			}// publicKey available now, either pre-existng or just acquired
			Boolean bGOOD=  bc.verify(sigBytes,msgBytes,publicKey,true);
			if(!bGOOD) {result = "bad signature in SYNCTOME of remote admin request";return result;}
			preventReplay.add(cmdid);
			// Blacklist and bad-block state are cleared before syncing so that earlier errors do
			// not stop the new sync.
			peer.unBlacklist(false); // both remotes should be on the whitelist
			ANNE.getBlockchainProcessor().resetKnownBadBlocks();
			ANNE.getBlockchainProcessor().resetShowStoppersForPop();
			peer.printStreamSysMsg(CDEBUG.ORANGE, "remote admin triggered sync", "common block: "+(common_block_id==null ? "none" : Conversions.getUnsignedString(common_block_id)), "");
			
			// With no known common block, a missing request id or an id not found locally starts a
			// background common-block search; a local match is recorded as the peer's height and
			// common block before syncing starts, and an id that cannot be converted does nothing
			// further.
			if(common_block_id==null) {
				if(request.get("common_block_id")==null) {
					peer.printStreamSysMsg(CDEBUG.ORANGE, "will get common block first", "then will sync", "");
					new Thread(() -> ANNE.getBlockchainProcessor().getCommonBlockThenSync(peer, 100)).start();
				}
				else {
					common_block_id = Conversions.getAsLongFromJSON(request, "common_block_id");
					if(common_block_id != null) {	
						Block commonBlock = ANNE.getBlockchain().getBlock(common_block_id);
						// cannot use if someone is poping off and cannot see the block.
						if(commonBlock ==null) {
							new Thread(() -> ANNE.getBlockchainProcessor().getCommonBlockThenSync(peer, 100)).start();
						}
						else {
							peer.setLastKnownHeightAndBlock(commonBlock.getHeight(), common_block_id); 
							peer.setLastKnownCommonIDandHeight(common_block_id, commonBlock.getHeight(), "vetCmd", true);
							ANNE.getBlockchainProcessor().commonBlockBesGot(this, peer);
						 } 	// having a common block, send a signal to begin syncing
					} // no valid common block number bad data, can ignore
				}// check for common block withing SYNC request
			} // peer.getLastKnownCommonID was null
			else {
				ANNE.getBlockchainProcessor().commonBlockBesGot(this, peer);
			}
		} else if(cmd.equals("CLEARBL")) {
			// Same verification as SYNCTOME, over the id, "CLEARBL" and cmdid.
			if(!clearBL) {return "no clear BL rights";}
			NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
			npab.scatLog("sigHex:"+sig_hex);
			AnneCrypto bc = AnneCrypto.getInstance();
			String msgToAudit=Convert.toUnsignedLong(this.remote_admin_nid)+cmd+cmdid;
			npab.scatLog("msg:"+msgToAudit);
			byte[] msgBytes= Convert.toBytes(msgToAudit);
			byte[] sigBytes=Convert.parseHexString(sig_hex);
			if(this.publicKey == null) {
				npab.scatLog("getAccount for nid:"+Convert.toUnsignedLong(this.remote_admin_nid));
				Account admin = Account.getAccount(this.remote_admin_nid);
				if(admin == null) {return "could not acquire public key for admin nid"; }
				this.publicKey = admin.getPublicKey();
				npab.scatLog("pub key:"+Convert.toHexString(publicKey));
			}// publicKey available now, either pre-existng or just acquired
			Boolean bGOOD=  bc.verify(sigBytes,msgBytes,publicKey,true);
			if(!bGOOD) {result = "bad signature in CLEARBL of remote admin request";return result;}
			preventReplay.add(cmdid);
			// On success the branch refreshes blacklisted peers and returns an empty string.
			ANNE.getBlockchainProcessor().refreshBlacklistedPeers();
			if(bGOOD) {return "";}
			
			logger.info("successful REMOTE ADMIN REQUEST -- would ahndle here:");	
			
		} else if(cmd.equals("REBOOT")) {
			// On success this branch only records cmdid and returns an empty string.
			if(!reboot) {return "no reboot rights";}
			NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
			npab.scatLog("sigHex:"+sig_hex);
			AnneCrypto bc = AnneCrypto.getInstance();
			String msgToAudit=Convert.toUnsignedLong(this.remote_admin_nid)+cmd+cmdid;
			npab.scatLog("msg:"+msgToAudit);
			byte[] msgBytes= Convert.toBytes(msgToAudit);
			byte[] sigBytes=Convert.parseHexString(sig_hex);
			if(this.publicKey == null) {
				npab.scatLog("getAccount for nid:"+Convert.toUnsignedLong(this.remote_admin_nid));
				Account admin = Account.getAccount(this.remote_admin_nid);
				if(admin == null) {return "could not acquire public key for admin nid"; }
				this.publicKey = admin.getPublicKey();
				npab.scatLog("pub key:"+Convert.toHexString(publicKey));
			}// publicKey available now, either pre-existng or just acquired
			Boolean bGOOD=  bc.verify(sigBytes,msgBytes,publicKey,true);
			if(!bGOOD) {result = "bad signature in REBOOT of remote admin request";return result;}
			preventReplay.add(cmdid);
			return "";
			
		}//reboot
		
		else {
			// Any other command name is reported back unchanged in the message.
			String msg = "unhandled cmd "+ cmd;
			return msg;
		} 
		// Only the POPOFF and SYNCTOME success paths reach this line, with result still empty.
		return result; }//vetCommand
		

		/**
		 * Writes the parsed rights to the log, with the nid shown as an unsigned number.
		 */
		public void print() {
			logger.info("************************** REMOTE ADMINS **************************");
			logger.info("nid: {}",Conversions.getUnsignedString(remote_admin_nid));
			logger.info("synctome: {}", synctome);
			logger.info("popoff: {} max:{}", popoff,popoff_max);
			logger.info("clearBL: {}",clearBL);
			logger.info("reboot: {}",reboot);
			logger.info("___________________________________________________________________");
	}
		public byte[] getPubKey() { return null;
		}
		
        
}
