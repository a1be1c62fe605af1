/*
 * Stores GUI settings in two places: string values in the Java Preferences node of the package
 * holding NetworkParametersAnneBase, and JSON documents in files under ./conf relative to the
 * working directory. List and JsonObject helpers turn values to and from plain strings, joining
 * list items with SEP, and all of them read and write through getPref and setPref. The file
 * helpers create a missing file with a default JSON body before returning it. Peer records live at
 * conf/peers/peer_<unsigned nid>.json, and fixPeers moves older peer files from conf into that
 * folder.
 */
package anne.gui;

import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

public class GUI_PREFS {

    /**
     * Joins stored list items. Items must not contain this text, or they split apart on read.
     * String.split reads it as a regex, which works here because it has no regex metacharacters.
     */
    public static String SEP = ":::";

    /**
     * Matching is case-sensitive and can hit anywhere in the key: "peer" removes both "peer_1" and
     * "oldpeer". An empty substring removes every key in the node.
     */
    public static void removePrefsContaining(String substring) {
        Preferences prefs = Preferences.userNodeForPackage(NetworkParametersAnneBase.class);

        if(prefs == null) {
            return;
        }

        try {
            // Get all keys in the preferences
            String[] allKeys = prefs.keys();
            // Remove keys that contain the specified substring
            for (String key : allKeys) {
                if (key.contains(substring)) {
                    prefs.remove(key);
                }
            }
        } catch (BackingStoreException e) {
            // Keys removed before the store failed stay removed.
            System.err.println("Error accessing preferences store: " + e.getMessage());
        }

    }

    /**
     * When the key is absent, getPref returns null and Gson turns a null string into a null
     * result. Text that is not valid JSON makes Gson throw instead.
     */
    public static JsonObject getPrefJO(String key) {
        Gson gson = new Gson();
        String jsonString = getPref(key);

        return gson.fromJson(jsonString, JsonObject.class);
    }

    public static void setPrefJO(String key, JsonObject jo) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(jo);

        setPref(key, jsonString);
    }

    /**
     * "a:::b" reads back as [a, b]. A stored "" gives a list holding one empty string, and empty
     * trailing pieces are dropped by split.
     */
    public static ArrayList<String> getPrefStringList(String key) {
        String stringOfStrings = getPref(key);
        if(stringOfStrings == null) {
            return null;
        }
        String[] stringArray = stringOfStrings.split(SEP);
        return new ArrayList<>(Arrays.asList(stringArray));
    }

    /**
     * Empty pieces are skipped, so a list saved empty comes back empty rather than failing. Any
     * non-numeric piece throws NumberFormatException.
     */
    public static ArrayList<Integer> getPrefIntList(String key) {
        String stringOfInts = getPref(key);
        if(stringOfInts == null) {
            return null;
        }
        String[] intArray = stringOfInts.split(SEP);
        ArrayList<Integer> intList = new ArrayList<>();
        for(String s : intArray) {
            if(!s.isEmpty()) intList.add(Integer.parseInt(s));
        }
        return intList;
    }

    /**
     * An empty list is stored as "", which getPrefStringList reads back as [""].
     */
    public static void setPrefStringList(String key, ArrayList<String> list) {
        setPref(key, String.join(SEP, list));
    }

    /**
     * [3, 7] is stored as "3:::7", and [] is stored as "".
     */
    public static void setPrefIntList(String key, ArrayList<Integer> integerList) {
        StringBuilder resultBuilder = new StringBuilder();

        for (int i = 0; i < integerList.size(); i++) {
            resultBuilder.append(integerList.get(i));
            if (i < integerList.size() - 1) { // don't append SEP after the last element
                resultBuilder.append(SEP);
            }
        }

        String result = resultBuilder.toString();
        setPref(key, result);
    }

    /**
     * All keys share one node, so callers must keep key names distinct. Preferences.put rejects a
     * null key or value.
     */
    public static void setPref(String key, String val) {

        Preferences prefs = Preferences.userNodeForPackage(NetworkParametersAnneBase.class);
        if (prefs == null) {
            return;
        }

        prefs.put(key, val);
    }

    public static String getPref(String key) {
        Preferences prefs = Preferences.userNodeForPackage(NetworkParametersAnneBase.class);
        if (prefs == null) {
            return null;
        }

        String data = prefs.get(key, null);

        if (data == null) {
            return null;
        }

        return data;
    }

    public static void removePref(String key) {
        Preferences prefs = Preferences.userNodeForPackage(NetworkParametersAnneBase.class);

        if(prefs == null) {
            return;
        }

        prefs.remove(key);
    }

    /**
     * The path is relative to the process working directory. Any subfolder in fileName, such as
     * "peers/", must already exist for Files.createFile to succeed.
     */
    private static Path _getPrefPath(String fileName) {
        Path path = Path.of("./conf/" + fileName);
        return path;
    }

    /**
     * A missing file is created holding {defaultTop: []} in compact JSON, and that new object is
     * returned. An existing file is parsed by a2aFileHelper.
     */
    public static JsonObject getFileJO(String fileName, String defaultTop) {
        Path path = _getPrefPath(fileName);
        JsonObject JO = null;

        if (!Files.exists(path)) {
            try {
                Files.createFile(path);
                JO = new JsonObject();
                JO.add(defaultTop, new JsonArray());
                Gson gson = new Gson();
                String jsonString = gson.toJson(JO);
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(path.toFile()))) {
                    writer.write(jsonString);
                } catch (IOException e) {
                    System.err.println("Error writing to file: " + e.getMessage());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // JO is still null if createFile failed. If only the write failed, the object is
            // returned even though the file stays empty.
            return JO;
        }
        else {
            return a2aFileHelper.parseFileToJsonObject(path);
        }
    }

    /**
     * The file is written pretty-printed through updateFile, replacing its whole content.
     */
    public static void updatePeerJO(JsonObject peerJO, Long nid) {
        updateFile("peers/peer_" + Conversions.getUnsignedString(nid) + ".json", peerJO);
    }

    /**
     * Creates conf/peers if needed, then moves each regular file in conf named peer_*.json into
     * it, overwriting a file of the same name. Only the top level of conf is listed, so files
     * already in peers are not touched.
     */
    public static void fixPeers() {
        Path sourceDir = Path.of("./conf/");
        Path destinationDir = Path.of("./conf/peers");

        try {
            if (!Files.exists(destinationDir)) {
                Files.createDirectories(destinationDir);
            }
        } catch (IOException e) {
            System.err.println("Error creating destination directory: " + e.getMessage());
        }

        try (Stream<Path> paths = Files.list(sourceDir)) {
            paths.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().startsWith("peer_") && file.toString().endsWith(".json"))
                    .forEach(file -> {
                        Path targetPath = destinationDir.resolve(file.getFileName());
                        // Skips the move if source and target resolve to the same path.
                        if (!file.equals(targetPath)) {
                            try {
                                Files.move(file, targetPath, StandardCopyOption.REPLACE_EXISTING);
                                System.out.println("Moved: " + file + " to " + targetPath);
                            } catch (IOException e) {
                                System.err.println("Error moving file: " + e.getMessage());
                            }
                        }
                    });
        } catch (IOException e) {
            System.err.println("Error accessing directory: " + e.getMessage());
        }
    }

    /**
     * A missing peer file is created seeded with {"nid": "<unsigned nid>"}, and that object is
     * returned. If creation fails, null is returned.
     */
    public static JsonObject getPeerJO(Long annode_nid) {
        if(annode_nid == null) {
            return null;
        }
        String fileName = "peer_" +Conversions.getUnsignedString(annode_nid) + ".json";
        Path path = _getPrefPath("peers/" + fileName);
        JsonObject MAIN_JO = null;

        if (!Files.exists(path)) {
            try {
                Files.createFile(path);
                MAIN_JO = new JsonObject();
                MAIN_JO.addProperty("nid", Conversions.getUnsignedString(annode_nid));
                Gson gson = new Gson();
                String jsonString = gson.toJson(MAIN_JO);
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(path.toFile()))) {
                    writer.write(jsonString);
                } catch (IOException e) {
                    System.err.println("Error writing to file: " + e.getMessage());
                }
            } catch (FileAlreadyExistsException e) {
                System.err.println("File already exists: " + e.getMessage());
            } catch (IOException e) {
                System.err.println("An I/O error occurred: " + e.getMessage());
            }
            return MAIN_JO;
        }
        else {
            return a2aFileHelper.parseFileToJsonObject(path);
        }
    }

    /**
     * Results and failures go to scatLog. Only the null-id case goes to stderr.
     */
    public static void deletePeerFile(Long annode_nid) {
        if (annode_nid == null) {
            System.err.println("Node ID cannot be null.");
            return;
        }

        // Construct the file name using the node ID
        String fileName = "peer_" + Conversions.getUnsignedString(annode_nid) + ".json";
        Path path = _getPrefPath("peers/" + fileName);

        try {
            // Check if the file exists
            if (Files.exists(path)) {
                // Delete the file
                Files.delete(path);
                NetworkParametersAnneBase.getInstance().scatLog("PEER FILE deleted successfully: " +path.toString());
            } else {
                NetworkParametersAnneBase.getInstance().scatLog("File does not exist: " +path.toString());
            }
        } catch (IOException e) {
            NetworkParametersAnneBase.getInstance().scatLog("An error occurred while trying to delete the PEER FILE: " + e.getMessage());
        }
    }

    /**
     * FileWriter truncates the file, so the JSON fully replaces the old content. A failure to
     * create the file returns before any write is tried.
     */
    public static void updateFile(String fileName, JsonObject JO) {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        String jsonString = gson.toJson(JO);
        Path path = _getPrefPath(fileName);

        try {
            if (Files.notExists(path)) {
                Files.createFile(path);
            }
        } catch (IOException e) {
            System.err.println("Error creating file: " + e.getMessage());
            return;
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path.toFile()))) {
            writer.write(jsonString);
        } catch (IOException e) {
            System.err.println("Error writing to file: " + e.getMessage());
        }
    }
}
