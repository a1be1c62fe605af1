/*
 * Declares an empty class with no fields or methods.
 */
package anne.utils;

public class FeeCalcs {
}
