/*
 * Records what a cable knows about one participant: uid, nick, session id and cable type, plus
 * base, prime, salt, other public key and group name for group joins. Static factories pick one of
 * two private constructors. SELF_PEER, DM_PEER and GROUP_PARTICIPANT_PEER all give a DM-typed
 * record without those numeric values, and JOINGROUP_PEER gives a GROUP-typed one. Live peer data
 * is looked up in Peers by uid on each call.
 */
package anne.ACABLES;

import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;

import brs.util.Convert;

import java.math.BigInteger;

/*
 peer details for cables
*/
public class a2acable_peer {
	public Integer peerUID = null;
	public String nick = "";
	public Long session_id = null;
	public ANNECABLES.CABLE_TYPE type = null;
	private BigInteger base       = null;
	public BigInteger getBaseBigInt() {return base;}
	private BigInteger prime       = null;
	public BigInteger getPrimeBigInt() {return prime;}
	private String saltHex    = null;
	public String getSaltHex() {return saltHex;}
	/**
	 * Decodes the hex salt with Convert.toBytes. Only the group-join constructor sets saltHex.
	 */
	public byte[] getSaltByteArr() {
		return Convert.toBytes(saltHex);
	}

	public BigInteger otherPubKey    = null;
	public String groupName           = null;
	private Boolean bSELF = false;
	public Boolean isSelf() {return bSELF;}
	public void setSelf() {bSELF=true;}
	public PeerImpl getPeer(){
		if (peerUID == null) {
			return null;
		}
		return (PeerImpl) Peers.getPeerByPeerUID(this.peerUID); 
	}
	/**
	 * The self record keeps a null nick.
	 */
	public static a2acable_peer SELF_PEER(int uid, Long session_id) {
		return  new a2acable_peer(uid,null, session_id);
	}
	public static a2acable_peer DM_PEER(int uid, String nick, Long session_id) {
		return  new a2acable_peer(uid,nick, session_id);
	}
	public static a2acable_peer GROUP_PARTICIPANT_PEER(int uid, String nick, Long session_id) {
		return new a2acable_peer(uid,nick, session_id);
	}
	private a2acable_peer(int uid, String nick, Long session_id) {
		this.peerUID = uid;
		this.nick = nick;
		this.session_id    = session_id;
		this.type = ANNECABLES.CABLE_TYPE.DM;
	}
	public static a2acable_peer JOINGROUP_PEER(int uid, BigInteger otherPubKey, String nick, Long session_id,BigInteger baseBigInt,BigInteger primeBigInt, String saltHex, String groupName) {
		a2acable_peer cpeer = new a2acable_peer(uid,otherPubKey,nick, session_id,baseBigInt,primeBigInt,saltHex);
		cpeer.groupName = groupName;
		return cpeer;
	}
	private a2acable_peer(int uid, BigInteger otherPubKey, String nick, Long session_id,BigInteger base,BigInteger prime, String salt) {// GROUP JOIN
		this.peerUID = uid;
		this.otherPubKey = otherPubKey;
		this.nick = nick;
		this.session_id    = session_id;
		this.base          = base;
		this.prime         = prime;
		this.saltHex       = salt;
		this.type          = ANNECABLES.CABLE_TYPE.GROUP;
	}
	/**
	 * Best name to show for this peer, falling back to the stored nick and address.
	 */
	public String getBestDisplayName() {
		// The fallback order is '** dead **' when Peers does not know the uid, then the live peer
		// nick, then the friendly name when no nick is stored, and otherwise the stored nick
		// followed by the peer address in parentheses.
		Peer peer = Peers.getPeerByPeerUID(this.peerUID);
		if (peer == null) { return "** dead **";}
		if (peer.getNick().length() > 0) {
		  return peer.getNick();	
		}
		if (this.nick == null || this.nick.isEmpty()) {
			return peer.getFrenlyOr();
		} 
		return this.nick+" ("+peer.getPeerAddress()+")";
	}
}
