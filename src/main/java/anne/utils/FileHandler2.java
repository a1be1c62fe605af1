/*
 * Names one of the annode's java.util.logging loggers (FileHandler2.class.getName()), so that it
 * gets its own log file handler (see NetworkParametersAnneBase.init2a).
 */
package anne.utils;

public class FileHandler2 {
}
