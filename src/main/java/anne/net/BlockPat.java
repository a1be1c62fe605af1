/*
 * Holds one blocking rule; in BlockingPats, a null from_nid matches any source neuron.
 */
package anne.net;

public class BlockPat {
    public Long from_nid=null;
    public Byte type=null;
    public Long reln=null;

    public BlockPat(Long from, Byte type, Long reln) {
        this.from_nid=from;
        this.type=type;
        this.reln=reln;
    }
}
