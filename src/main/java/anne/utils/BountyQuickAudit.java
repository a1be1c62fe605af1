/*
 * Holds a result string and an annies amount, each possibly null.
 */
package anne.utils;

public class BountyQuickAudit {

    public String rez = null;
    public Long annies = null;

    public BountyQuickAudit(String rez, Long annies) {
        this.rez = rez;
        this.annies = annies;
    }

}
