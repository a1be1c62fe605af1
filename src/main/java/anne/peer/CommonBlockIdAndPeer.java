/*
 * Tracks the common block that one peer shares with our chain: its height and id, how many reports
 * in a row repeated it, how far our tip is past it, and an error height marking the peer's chain
 * as bad from there. Calls that take a peer uid do nothing unless it matches the uid fixed at
 * construction. updateCommonBlockIdAndHeight clears the error once the common height moves past
 * it, and getNonErrorChainCommonBlockGreaterThanHeight offers the block id only while no error is
 * set.
 */
package anne.peer;

public class CommonBlockIdAndPeer {

	/**
	 * Either branch leaves the id equal to cb_id; height and hits are not touched.
	 */
	public void updateIfNew(long cb_id) {
		if(common_block_id == 0L) {
			common_block_id = cb_id;
		}else {
			if(common_block_id != cb_id) {
				common_block_id = cb_id;
			}
		}
		
	}
	private int common_height = 0;
	private long common_block_id = 0L;

	private int peer_uid = 0;
	private int hits = 0;
	private int net_delta_common_height = 0;
	private Long fork_block_of_error_line_id = null;
	private Boolean bISWELLKNOWN = false;
	private int last_known_height = 0;

	public int getLastKnownHeight() {
		return last_known_height;
	}
	public void setLastKnownHeight(int h) {
		last_known_height = h;
	}
	public int getCommonHeight() {
		return common_height;
	}
	public long getCommonBlockID() {
		return common_block_id;
	}
	public int getPeerUID() {
		return peer_uid;
	}
	public Integer getErrorHeight() {
		return error_at_height;
	}
	public int getHits() {
		return hits;
	}
	public int getNetCommonDelta() {
		return net_delta_common_height;	
	}
	public Long getErrorBlockID() {
		return error_block_id;
	}
	public Long getForkBlock() {
		return fork_block_of_error_line_id;
	}
	public Boolean isWellKnown() {
		return bISWELLKNOWN;
	}

	/**
	 * The peer argument is dereferenced for its well-known flag, so it must not be null; hits
	 * start at 1.
	 */
	public CommonBlockIdAndPeer(int common_height,long common_block_id,int peer_uid,int our_chain_height_now,Peer peer) {
		this.common_height = common_height;
		this.common_block_id = common_block_id;
		this.peer_uid = peer_uid;
		this.net_delta_common_height = our_chain_height_now-common_height;
		this.hits = 1;
		if(peer.isWellKnown()) {
			bISWELLKNOWN = true;
		}
		
	}
	public void updateCommonBlockIdAndHeight(int peer_uid,long commonBlockId,int common_height,int our_chain_height_now) {
		if(this.peer_uid!=peer_uid) {
			return;
		}
		// A repeat of the same height and id counts one more hit; any change restarts the count at
		// 1 with the new values. Example: our height 500 and common height 490 give a delta of 10.
		if((this.common_height==common_height) && common_block_id==commonBlockId) {
			hits++;
		}else {
			hits=1;
			this.common_height=common_height;
			this.common_block_id = commonBlockId;
		}
		this.net_delta_common_height = our_chain_height_now-common_height;
		
		// Only a common height strictly above the error height clears it, and error_block_id is
		// left in place.
		if(error_at_height!=null && this.common_height > error_at_height) {
			/*
			 * his chain has gone past the error, so consider him all clear.
			 */
			error_at_height = null;
			fork_block_of_error_line_id = null;
		}
	}
	
	private Integer error_at_height = null;
	private Long error_block_id = null;
	
	public void setChainBlockError(int peer_uid,Integer error_at_height, Long error_block_id) {
		if(this.peer_uid!=peer_uid) {
			return;
		}
		this.error_at_height = error_at_height;
		this.error_block_id = error_block_id;
	}
	
	public void setForkBlockOfErrorLine(long fork_block_of_error_line_id) {
		this.fork_block_of_error_line_id = fork_block_of_error_line_id;
	}
	
	/**
	 * Returns the id only when no error is set and the common height is strictly above h,
	 * otherwise null.
	 */
	public Long getNonErrorChainCommonBlockGreaterThanHeight(int h) {
		if(error_at_height!=null) {
			return null;
		}
		if(common_height > h) {
			return common_block_id;
		}
		return null;
	}

}
