package anne.utils;

import anne.db.tables.records.AnneAuthRecord;
import anne.peer.Peers;

// ****************************************************************
// A simple object for our ANNEBusiness Authentication cache.
// neuron numbers are KEYS, this object is the ENTRY object
// the ENTRY has ts for time stamp
// the ENTRY can be deleted if time has expired on the ts
// the ENTRY points to the corresponding neuron for that KEY/nid
public class AuthCacheEntry {
	public AnneAuthRecord aar = null;
	public int ts = 0; // time stamp for secs since epoch - from timeService

	public AuthCacheEntry(AnneAuthRecord nr) {
		this.aar = nr;
		this.ts = (Peers.timeService.getSecondsElaspsedSinceEpoch());
	}

	
	
}
