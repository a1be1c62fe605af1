/*
 * Ids of the relns that describe an API provider neuron (its uri, uri params, live uri vars, the
 * path of the result in the answer, oracle data points and runs, input data type). BOOTFIX creates
 * them as keyless neurons at boot, so they are the same on every annode. The original ids are not
 * known; these are the first 8 bytes (little-endian) of the SHA-256 of the neuron's name.
 */
package anne.APROVIDERS;

public class APIMaker {

    public static Long NID_PROVIDER_URI = 7931827852848788758L; // provider uri
    public static Long NID_URI_PARAMS = -5294325023959562577L; // live uri params
    public static Long NID_LIVE_URI_VARS = 2645573642357847504L; // live uri vars
    public static Long NID_RESULTS_OBJ_PATH = -2068934235205999124L; // results obj path
    public static Long NID_ORACLE_DATA_RUN = 5247812799007595277L; // oracle data run
    public static Long NID_ORACLE_DATA_POINT = 5393973771656779449L; // oracle data point
    public static Long NID_INPUT_DATA_TYPE = 9090500597903709292L; // input data type
}
