/*
 * Declares an empty class with no members.
 */
package anne.utils;

public class Neurons {

}
