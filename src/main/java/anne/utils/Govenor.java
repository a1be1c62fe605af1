/*
 * The admin rights one user neuron holds over a target neuron: andy and/or hanai rights, and the
 * relns it may act on by delegation (kept by Govenors).
 */
package anne.utils;

import java.util.HashSet;
import java.util.Set;

public class Govenor {

    public long target_nid;
    public long user_nid;
    public boolean isAndy = false;
    public boolean isHanai = false;
    private final Set<Long> delegatableRelns = new HashSet<>();

    public Govenor(long target_nid, long user_nid) {
        this.target_nid = target_nid;
        this.user_nid = user_nid;
    }

    public void addDelgatableReln(Long reln) {
        if (reln != null) {
            delegatableRelns.add(reln);
        }
    }

    public boolean hasDelegatableReln(long reln) {
        return delegatableRelns.contains(reln);
    }
}
