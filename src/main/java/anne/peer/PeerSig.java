/*
 * Carries the result of a peer signature check, together with its peer.
 */
package anne.peer;

public class PeerSig {
	public PeerImpl peer;
	public Boolean passed;
	public String getAddr;
	public String triedToSpoofIp;
	public String msg;
	public PeerSig(Peer peerIn, Boolean p) {
		peer = (PeerImpl)peerIn;
		passed = p;
	}
}
