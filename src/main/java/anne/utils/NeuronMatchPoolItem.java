/*
 * Holds a pooled nid, unset at first, and an alive flag that starts true.
 */
package anne.utils;

public class NeuronMatchPoolItem {
    public NeuronMatchPoolItem()
    {
        nid = null;
        alive = true;

    }
    public Long nid;
    public Boolean alive;
}
