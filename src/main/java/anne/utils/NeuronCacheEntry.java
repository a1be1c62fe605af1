/*
 * Holds one cached neuron row with the second and the chain height at which it was stored.
 */
package anne.utils;

import anne.db.tables.records.NeuronsRecord;
import anne.peer.Peers;

public class NeuronCacheEntry {

  public NeuronsRecord nr = null;
  public int ts = 0;
  public int h = 0;

  public NeuronCacheEntry(final NeuronsRecord nr, int height) {
    this.nr = nr;
    this.ts = Peers.timeService.getSecondsElaspsedSinceEpoch();
    this.h = height;
  }
}
