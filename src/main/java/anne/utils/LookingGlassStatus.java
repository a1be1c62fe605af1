/*
 * Groups a claim txid, a status nid, a height and a stored-in-graph flag into public fields that
 * the constructor sets.
 */
package anne.utils;

public class LookingGlassStatus
{
    public long claim_txid;
    public long status_nid;
    public int height;
    public Boolean isStoredInOurGraph;

    public LookingGlassStatus(long claim_txid, long status_nid, int height, Boolean isStoredInOurGraph)
    {
        this.claim_txid = claim_txid;
        this.status_nid = status_nid;
        this.height = height;
        this.isStoredInOurGraph = isStoredInOurGraph;
    }
}
