/*
 * Holds one cached Collab2 row with the clock second at which the entry was built and the height
 * supplied by the caller.
 */
package anne.utils;

import anne.db.tables.records.Collab2Record;
import anne.peer.Peers;

public class CollabCacheEntry {
	
	public Collab2Record col = null;
	public int ts = 0;
	public int h = 0;
	
	
	
	public CollabCacheEntry(Collab2Record col, int height) {
		
		this.col = col;
		this.ts = Peers.timeService.getSecondsElaspsedSinceEpoch();
		this.h = height;
		
		 
	}

}
