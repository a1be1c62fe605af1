/*
 * One reaction (feedback code) on a cable message and the peers (uids) that gave it.
 */
package anne.ACABLES;

import java.util.LinkedHashSet;
import java.util.Set;

public class FeedbackObj {

    public String code;
    private final Set<Integer> uids = new LinkedHashSet<>();

    public FeedbackObj(String code, int uid) {
        this.code = code;
        uids.add(uid);
    }

    public boolean sameCode(String other) {
        return code != null && code.equals(other);
    }

    /** Adds the reaction of one more peer; a peer counts once. Returns the new total. */
    public int moreFeedback(int uid) {
        uids.add(uid);
        return uids.size();
    }
}
