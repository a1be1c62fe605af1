/*
 * Wraps one cached relon record with its transaction type and subtype, the wall-clock second it
 * was created and a block height, which RELONCACHE's cleanup methods compare against age and block
 * limits.
 */
package anne.utils;

import anne.db.tables.records.RelonsRecord;
import anne.peer.Peers;

public class RelonCacheEntry {
    public RelonsRecord rel = null;
    public int ts = 0;
    public Byte TXTYPE = null;
    public Byte TXSUBTYPE  = null;
    public int h = 0;

    public RelonCacheEntry(RelonsRecord rel, Byte t, Byte st, int h) {
        this.rel = rel;
        this.TXTYPE = t;
        this.TXSUBTYPE = st;
        this.ts = Peers.timeService.getSecondsElaspsedSinceEpoch();
        this.h = h;
    }
}
