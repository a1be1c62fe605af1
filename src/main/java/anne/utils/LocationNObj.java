package anne.utils;

public class LocationNObj
{
    public Long nid = null; // this nid is the head of this node path...
    public Long nid_constituent_of = null; // ...this node is a constituent of...

    public Long gen2_constituent_of = null; // ...this node is a constituent (2 gens up) team/guild
    public Long gen3_constituent_of = null; // ...this node is a constituent (3 gens up) team/guild

    public LocationNObj(Long nid, Long nid_constituent_of)
    {
        this.nid = nid;
        this.nid_constituent_of = nid_constituent_of;
    }
}
