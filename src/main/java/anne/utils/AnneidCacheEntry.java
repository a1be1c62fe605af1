/*
 * Wraps an AnneidRecord with the time service's seconds-since-epoch reading taken when the entry
 * is built.
 */
package anne.utils;

import anne.db.tables.records.AnneidRecord;
import anne.peer.Peers;

public class AnneidCacheEntry {

    public AnneidRecord air = null;
    public int ts = 0;

    public AnneidCacheEntry(AnneidRecord nr) {
        this.air = nr;
        this.ts = Peers.timeService.getSecondsElaspsedSinceEpoch();
    }

}
