/*
 * Holds one cached Collab3 row with the clock second at which the entry was built and the height
 * passed in.
 */
package anne.utils;

import anne.db.tables.records.Collab3Record;
import anne.peer.Peers;

public class CollabCacheEntry3 {
	
	public Collab3Record col = null;
	public int ts = 0;
	public int h = 0;
	
	
	
	public CollabCacheEntry3(Collab3Record col, int height) {
		
		this.col = col;
		this.ts = Peers.timeService.getSecondsElaspsedSinceEpoch();
		this.h = height;
		
		 
	}

}
