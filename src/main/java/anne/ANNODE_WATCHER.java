/*
 * Declares an empty public class with no fields, constructors or methods beyond the defaults.
 */
package anne;

public class ANNODE_WATCHER {
}
