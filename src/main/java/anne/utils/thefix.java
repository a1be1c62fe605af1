/*
 * One protocol fix: the height from which it is active and what it mends (see THEFIXER.isFix).
 */
package anne.utils;

public class thefix {

    public int active_block;
    public String description;

    public thefix(int active_block, String description) {
        this.active_block = active_block;
        this.description = description;
    }
}
