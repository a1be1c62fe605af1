/*
 * Pairs two nids; makeNidPair builds one pair and appends it to the caller's list.
 */
package anne.utils;

import java.util.ArrayList;

public class NidPair {
    public Long n1;
    public Long n2;

    public NidPair(Long n1, Long n2) {
        this.n1 = n1;
        this.n2 = n2;
    }

    public static void makeNidPair(Long n1, Long n2, ArrayList<NidPair> nidpairs)
    {
        NidPair np = new NidPair(n1,n2);
        nidpairs.add(np);
    }

}
