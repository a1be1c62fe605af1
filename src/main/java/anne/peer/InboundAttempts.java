/*
 * Limits repeats of one request type for the same block id and blacklists the peer when they keep
 * coming. A new block id resets the count to 1 and is accepted. The same id is accepted below the
 * limit, or at or over it only once more than reset_after seconds have passed since the first hit,
 * which starts a new window.
 */
package anne.peer;

public class InboundAttempts{
	
	private String rt = null;
	private Long lastBlockId = null;
	private int limit = 3;
	private int reset_after = 300;
	private int hits = 0;
	private int timeOfFirstHit = 0;
	private int blacklist_after = 5;
	
	public InboundAttempts(String rt, int limit, int resetafter, int blacklist_after){
		this.rt = rt; 
		this.limit = limit; 
		this.reset_after = resetafter;
		this.blacklist_after = blacklist_after;
	}
	
	/**
	 * thisBlockId must not be null. With limit 3 and blacklist_after 5 in one window, calls 1 and
	 * 2 pass, 3 to 5 are refused, and call 6 blacklists and zeroes the count, so call 7 passes
	 * again.
	 */
	public Boolean requestIsOk(PeerImpl peer, Long thisBlockId){

		if(!thisBlockId.equals(this.lastBlockId)){
			this.hits = 1; 
			this.lastBlockId = thisBlockId; 
			this.timeOfFirstHit = Peers.timeService.getSecondsElaspsedSinceEpoch(); 
			return true; 
		} else {
			this.hits++; 
		}
		
		if(this.hits >= limit){
			
			if( ( Peers.timeService.getSecondsElaspsedSinceEpoch() - this.timeOfFirstHit ) > reset_after ){
				this.hits = 1;
				this.timeOfFirstHit = Peers.timeService.getSecondsElaspsedSinceEpoch();
				return true;
			}else{
				if(this.hits > blacklist_after){
					peer.blacklist("too many requests of the same "+ this.rt +" at block "+ this.lastBlockId);
					this.hits = 0; 
					return false; 
				} 
				return false; 
			}
			
		} else {
			return true; 
		}
		
	}
			
}
