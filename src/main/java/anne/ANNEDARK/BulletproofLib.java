/*
 * Empty class with no fields or methods.
 */
package anne.ANNEDARK;

public class BulletproofLib {

}
