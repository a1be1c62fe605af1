/*
 * Provides an entry point whose main method does nothing.
 */
package anne.debug;

public class p2pfile {
    public static void main(String[] args) {
    }
}
