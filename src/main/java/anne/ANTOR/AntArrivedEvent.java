/*
 * An event carrying a file record and how many of its ants have arrived out of a total, for
 * reporting progress percentages.
 */
package anne.ANTOR;

import anne.ALEXANNDRIA.AnneFileNDE;

import java.util.EventObject;

public class AntArrivedEvent extends EventObject {
    private AnneFileNDE afr = null;
    private int got = 0;
    private int total = 0;

    public AntArrivedEvent(Object source,AnneFileNDE afr, int got,int total) {
        super(source);
        this.afr = afr;
        this.got = got;
        this.total = total;
    }

    public AnneFileNDE getAfr() {
        return this.afr;
    }

    /**
     * Returns 0 when got is 0. Otherwise 100*got is divided by total with integer division, so
     * got=1 and total=3 gives 33.
     */
    public int percent100() {
        if(got == 0) return 0;
        return(Math.round(100 * got) / total);
    }

}
