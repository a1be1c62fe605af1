/*
 * Runs shell or PHP scripts from the conf/bash folder and parses their standard output as one JSON
 * object. exec picks the runner by file extension, refuses names that resolve outside that folder,
 * and adds context. Shell scripts get the chain height, and names beginning DB_ also get the
 * database user, name and network as leading arguments, with the password in DB_PW. PHP scripts
 * get the height, and for DB_ names the user, password and name, as environment variables.
 * convertJsonObjectToStringArray turns a JSON request into sorted, stripped argument strings and
 * appends decrypted text when the request carries an encrypted payload for a node this instance
 * holds a seed for.
 */
package anne.external_data;

import anne.ANNE;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;

import brs.http.ParameterException;
import brs.props.PropertyService;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BashInvoker {

    /**
     * Path to the PHP interpreter, used as the first word of every .php command, so it needs
     * setting through setPhpPath before a PHP script runs.
     */
    private static String phpPath = null;
    
    public static void setPhpPath(String phpp) {

        phpPath = phpp;

    }

    private static String root = null;

    /** The one scripts folder, below the folder the node was started in (as ./conf). */
    public static final String BASH_FOLDER = "./conf/bash/";

    /**
     * Whole-word keywords stripped from each primitive value in convertJsonObjectToStringArray.
     * The pattern matches on \b boundaries and is case-sensitive.
     */
    private static final String SQL_KEYWORDS_REGEX = "\\b(SELECT|INSERT|UPDATE|DELETE|DROP|CREATE|ALTER|GRANT|REVOKE|EXEC|EXECUTE|UNION|WHERE|AND|OR|LIKE|HAVING|JOIN|INNER|OUTER|LEFT|RIGHT|LIMIT|OFFSET|ORDER|GROUP|BY|AS|FROM|INTO|VALUES|SET|CASE|WHEN|THEN|ELSE|END|NULL|IS|NOT|EXISTS|ALL|ANY|SOME|DISTINCT|COUNT|SUM|AVG|MIN|MAX|BETWEEN|LIKE|ILIKE|CAST|CONVERT|TRUNCATE|MERGE|ROLLBACK|COMMIT|BEGIN|TRANSACTION|SAVEPOINT|LOCK|UNLOCK|RELEASE|WITH|CTE|TABLE|VIEW|INDEX|TRIGGER|PROCEDURE|FUNCTION|RETURN|OUTPUT|FETCH|ROW_NUMBER|RANK|DENSE_RANK|NTILE|OVER|PARTITION|BY)\\b";

    public static void setRoot(String root) {
        BashInvoker.root = root;
    }

    public static void main(final String[] args) {

    }

    /**
     * Prepends five values to the script arguments: the height, the database user, an empty slot
     * at index 2, the database name and the network name. The caller's parameters follow from
     * index 5. The database name is the text after the last slash of the DB URL, so a URL ending
     * in "/annedb" gives "annedb".
     */
    public static String[] addDBParams(String[] params) {

        //setup indexes
        PropertyService propertyService = ANNE.getPropertyService();
        String DB_USERNAME = propertyService.getString(Props.DB_USERNAME);
        String dburl = propertyService.getString(Props.DB_URL);

        int lastIndex = dburl.lastIndexOf("/");
        String DB_NAME = dburl.substring(lastIndex + 1);

        String network = propertyService.getString(Props.NETWORK_NAME);

        // An empty array skips the copy loop; both branches put the same five values first.
        if (params.length == 0) {

            params = new String[5];
            params[0] = ANNE.getHeight() + "";
            params[1] = DB_USERNAME;
            params[2] = ""; // the password goes in the environment as DB_PW, out of the process list
            params[3] = DB_NAME;
            params[4] = network;

        } else {

            //make array big enough + 5 for  new parms
            String[] newParameters = new String[params.length + 5];

            //add new columns
            newParameters[0] = ANNE.getHeight() + "";
            newParameters[1] = DB_USERNAME;
            newParameters[2] = ""; // the password goes in the environment as DB_PW, out of the process list
            newParameters[3] = DB_NAME;
            newParameters[4] = network;

            //copy rest
            for (int s = 0; s < params.length; s++) {
                // 4 + s + 1 is s + 5, the first slot after the five prepended values. For example,
                // two inputs land at indexes 5 and 6 of a seven-element array.
                newParameters[4 + s + 1] = params[s];
            }

            //set full array.
            params = newParameters;
        }
        return params;
    }

    /**
     * Prepends only the current height and shifts the caller's parameters right by one, so {"x"}
     * becomes {height, "x"}.
     */
    public static String[] addHeightOnly(String[] params) {

       
        if (params.length == 0) {

            params = new String[1];
            params[0] = ANNE.getHeight() + "";

        } else {

            //make array big enough + 1  for  new parms
            String[] newParameters = new String[params.length + 1];

           
            newParameters[0] = ANNE.getHeight() + "";

            //copy rest
            for (int s = 0; s < params.length; s++) {
                newParameters[s + 1] = params[s];
            }

            //set full array.
            params = newParameters;
        }
        return params;
    }

    /**
     * Returns a copy that is one element longer with newValue last; the input array is not
     * changed.
     */
    private static String[] addFinalValue(String[] original, String newValue) {
        String[] newArray = new String[original.length + 1]; // Create a new array with one extra element
        System.arraycopy(original, 0, newArray, 0, original.length); // Copy all existing elements
        newArray[newArray.length - 1] = newValue; // Add the new value to the last element
        return newArray;
    }

    /**
     * Builds script arguments from the top-level primitive values of jo, ordered by key without
     * regard to case, so an argument's position depends on key names rather than insertion order.
     * For example, {"b":"2","A":"1"} gives ["1","2"]. Nested objects, arrays and JSON nulls are
     * skipped.
     */
    public static String[] convertJsonObjectToStringArray(JsonObject jo) {
        // Sort the keys alphabetically
        List<String> keys = new ArrayList<>();

        jo.keySet().forEach(keys::add); // Get all keys from the JsonObject

        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER); // Sort keys alphabetically

        // first scan for how many non in-objects keys

        int vals = 0;
        // The first pass sizes the array by counting only primitives, so the second pass fills
        // exactly vals slots.
        for (int i = 0; i < keys.size(); i++) {
            JsonElement element = jo.get(keys.get(i));
            if (element.isJsonPrimitive()) {
                vals++;
            } else if (element.isJsonObject()) {
                //TODO: handle objects? ... 
            }
        }

        String[] values = new String[vals];

        // Each value loses =, ;, double and single quotes and hyphens, then any whole-word match
        // of SQL_KEYWORDS_REGEX. For example, "a-b SELECT c" becomes "ab SELECT c" and then "ab
        // c".
        String regex = "[=;\"'\\-]";

        // Iterate over sorted keys and collect their sanitized primitive values
        int v = 0;
        for (int i = 0; i < keys.size(); i++) {
            JsonElement element = jo.get(keys.get(i));
            if (element.isJsonPrimitive()) {
                values[v] = element.getAsString().replaceAll(regex, "").replaceAll(SQL_KEYWORDS_REGEX, "");
            
                v++;
            } else if (element.isJsonObject()) {
                //TODO: handle objects? ... 
            }
        }   


        // encrypted payload is {encrypted_payload:{data_string, nonce_string}, targetNodeNid:, zzzzzz_newpubkey:{pubkey hex}, user_nid:}

        if (keys.indexOf("encrypted_payload") != -1 && keys.indexOf("zzzzzz_newpubkey") != -1 && keys.indexOf("targetNodeNid") != -1) {

            //decrypt!!
            
            NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

            String nidlongstr = JSON.getAsString(jo.get("targetNodeNid"));

            // This returns without decrypting when the node holds no seed for the target nid. Such
            // requests yield only their plain values.
            if (!npab.annodeHasSeed(nidlongstr)) {

                return values; //not our data to check!

            }

            // Without user_nid nothing is decrypted. The hex key, the target nid and user_nid are
            // primitives, so they are already among the values; the encrypted object is not.
            if (keys.indexOf("user_nid") != -1) {


                String pubK = JSON.getAsString(jo.get("zzzzzz_newpubkey"));
                byte [] pubKeyByteArr = Convert.parseHexString(pubK);

                JsonObject jo2 = jo.get("encrypted_payload").getAsJsonObject();

                if (jo2.get("data_string") == null || jo2.get("nonce_string") == null) {
                    return values;
                }

                String data_string = JSON.getAsString(jo2.get("data_string"));
                String nonce_string = JSON.getAsString(jo2.get("nonce_string"));
                


                // The data, the nonce and the sender's public key are hex strings, decoded to
                // bytes and passed with nidlongstr to decryptByteArr.
                byte [] msgByteArr = Convert.parseHexString(data_string);

                byte [] nonceByteArr = Convert.parseHexString(nonce_string);

        

                try {
                    String decrypted = npab.decryptByteArr(nidlongstr, msgByteArr, nonceByteArr, pubKeyByteArr);

                    // The decrypted text becomes the last argument, and a null or empty result
                    // adds nothing. A ParameterException instead adds the
                    // BROKEN_ENCRYPTION_DIDNT_DECRYPT marker, so the script can tell a failure
                    // from an absent payload.
                    if (decrypted != null && decrypted.length() > 0) {
                        values = addFinalValue(values, decrypted);
                    }

                } catch (ParameterException e) {

                    values = addFinalValue(values, "BROKEN_ENCRYPTION_DIDNT_DECRYPT");
                    
                    e.printStackTrace();
                }
            }
        }

        return values;
    }







    /**
     * Resolves name against the absolute, normalized base and accepts it only if the result stays
     * under the base and is not the base itself. For example, "jobs/a.sh" passes, while "../x.sh"
     * and "." fail. A name that cannot be parsed as a path also fails.
     */
    private static boolean isInsideFolder(String baseDir, String name) {
        try {
            Path base = Paths.get(baseDir).toAbsolutePath().normalize();
            Path target = base.resolve(name).normalize();
            return !target.equals(base) && target.startsWith(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Returns true only for an existing path whose name passes the folder check. A name that
     * resolves outside conf/bash is reported missing without the file system being consulted.
     */
    public static Boolean testExists(String bashName) {

        if (!isInsideFolder(BASH_FOLDER, bashName)) {
            return false;
        }

        String bash = BASH_FOLDER + bashName;
        File file = new File(bash);

        return file.exists();

    }
    /**
     * Runs the script with no caller arguments, so it receives only the values exec adds itself.
     */
    public static JsonObject runBashJob(String bashName) {
        System.out.println("Running runBashJob for " + bashName);

        return exec(bashName);
    }

    /**
     * Passes the network name as the single caller argument, placed after the values exec
     * prepends.
     */
    public static JsonObject execBoot(String bashname) {


        return exec(bashname, ANNE.getPropertyService().getString(Props.NETWORK_NAME));
    }

    public static JsonObject exec(String bashName, String... parameters) {
        // The extension is the text from the last dot, lower-cased, so "Job.SH" runs as shell. A
        // name without a dot gets an empty extension and is rejected below as unsupported.
        String fileExtension = bashName.lastIndexOf(".") >= 0 ? bashName.substring(bashName.lastIndexOf(".")).toLowerCase() : "";

        List<String> command = new ArrayList<>();
        ProcessBuilder processBuilder = null;
        if (fileExtension.equals(".sh")) {
            //bash setup
            if (!isInsideFolder(BASH_FOLDER, bashName)) {
                System.err.println("Error: script not in conf/bash: " + bashName);
                return null;
            }
            String bashtestvet = BASH_FOLDER + bashName;
            System.out.println(bashtestvet);
            // The script path is the first command word, so the script is launched directly rather
            // than through an interpreter named here.
            command.add(bashtestvet); // Your bash script

            // The DB_ prefix selects the five database arguments; any other name gets only the
            // height. Either way, the caller's parameters come after them.
            if (bashName.startsWith("DB_")) {
                // DB: Append any additional script inputs
                parameters = addDBParams(parameters);
            } else {
                // NON-DB: Just add height
                parameters = addHeightOnly(parameters);
            }

            Collections.addAll(command, parameters);

            processBuilder = new ProcessBuilder(command);
            if (bashName.startsWith("DB_")) {
                processBuilder.environment().put("DB_PW", ANNE.getPropertyService().getString(Props.DB_PASSWORD));
            }

        } else if (fileExtension.equals(".php")) {
            //php setup
            if (!isInsideFolder(BASH_FOLDER, bashName)) {
                System.err.println("Error: script not in conf/bash: " + bashName);
                return null;
            }
            String fullscriptPath = BASH_FOLDER + bashName;
            System.out.println(fullscriptPath);
            // PHP command: the interpreter, the script path, then the caller's parameters
            // unchanged. The height and database values go in the environment instead, and the
            // network name is not passed.
            command.add(phpPath);
            command.add(fullscriptPath);
            Collections.addAll(command, parameters);
            processBuilder = new ProcessBuilder(command);
            
            //DB params added as environmental variables.
           
            Map<String, String> env = processBuilder.environment();
            if (bashName.startsWith("DB_")) {

                PropertyService propertyService = ANNE.getPropertyService();

                //set enviro varaible
                env.put("DB_USERNAME", propertyService.getString(Props.DB_USERNAME));
                env.put("DB_PW", propertyService.getString(Props.DB_PASSWORD));
                // DB_NAME is the text after the last slash of the DB URL, the same rule
                // addDBParams uses.
                env.put("DB_NAME", propertyService.getString(Props.DB_URL).substring(propertyService.getString(Props.DB_URL).lastIndexOf("/") + 1));
               env.put("HEIGHT", ANNE.getHeight() + "");
            } else {

                //non db only needs height
                env.put("HEIGHT", ANNE.getHeight() + "");
            }
        }

        // Any extension other than .sh or .php leaves processBuilder null, and null is returned.
        if (processBuilder == null) {
            System.err.println("Error: unsupported script type: " + bashName);
            return null;
        }
        // The script's stderr goes to this process's stderr, so only stdout is read and parsed,
        // and stderr cannot fill a pipe and stall the read loop.
        processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
        try {
            Process process = processBuilder.start();
            try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            // Reads stdout to the end before waitFor, so a script that writes a lot is not blocked
            // on a full pipe. Each line gets a trailing newline.
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }

            int exitCode = process.waitFor();
            // A non-zero exit code returns null after printing the captured output. On success the
            // empty branch simply falls through.
            if (exitCode == 0) {


            } else {
                String errx = output.toString();
                System.err.println("Error: Bash script exited with code " + exitCode + " err:" + errx);
                return null; // liek a void output.
            }
            System.out.println("we have Output from bash script.");
            System.out.println(output.toString());

            // Empty output also gives null, so callers cannot tell an empty result from a failure
            // by the return value alone.
            if (output.length() == 0) {
                return null;
            }

            try {
                // The whole output must be a single JSON object. An array, a primitive or trailing
                // text makes parsing or getAsJsonObject throw, and null is returned.
                JsonObject jsonObject = JsonParser.parseString(output.toString()).getAsJsonObject();
                return jsonObject;

            } catch (Exception e) {
                System.out.println("json parse prob");
                e.printStackTrace();
                return null;

            }
            } finally {
                // destroy runs on every path after start, including returns and exceptions inside
                // this block, so a script is not left running when reading or parsing ends early.
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees the interruption; the
            // method then returns null.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return null;
    }
    
}
