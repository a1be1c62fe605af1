/*
 * Takes a one-time tally of every peer that has an EQ record, counting cool-offs and inbound
 * connection state, then judges from those counts whether inbound connectivity looks sound.
 */
package anne;

import anne.peer.Peer;
import anne.peer.PeerEQ;
import anne.peer.Peers;

import java.util.Collection;

public class MetaSelfIPAnalysis {
    public int cooled_off = 0;
    public int total_cools = 0;
    public int in_connected = 0;
    public int in_not_connected = 0;
    public int base = 0;
    public MetaSelfIPAnalysis() {
        Collection<Peer> peers = Peers.getAllPeers();
        for (Peer opeer : peers) {
            PeerEQ eq = opeer.getEQ();
            if (eq == null) 
                continue;
            base++;
            if (eq.cool_reason != null && eq.cool_reason.length() > 0)
                cooled_off++;    
            total_cools += eq.cools;
            if (eq.peer_in_state == Peer.State.CONNECTED)
                in_connected++;
            else
                in_not_connected++;

        }
    }

    public Boolean doOurInssWork() {
        if (base == 0) return false;

        // Integer division: 4 connected of 9 gives 44 and fails, while 5 of 10 gives 50 and
        // passes. More than half cooled off also fails, for example 6 of 10.
        if (100*in_connected/base < 50) return false;

        if (cooled_off > 0 && 2*cooled_off > base) return false;

        return true;
    }
}
