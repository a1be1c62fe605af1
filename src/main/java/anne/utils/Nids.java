/*
 * Wraps a growable list of nids with an append method.
 */
package anne.utils;

import java.util.ArrayList;

public class Nids {

    public ArrayList<Long> nids = new ArrayList<Long>();

    public void addNid(Long n1) {
        nids.add(n1);
    }
}
