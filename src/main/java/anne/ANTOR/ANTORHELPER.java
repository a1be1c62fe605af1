/*
 * Splits a file's Base64 text into fixed-size chunks ("ants") and describes them in a JSON
 * manifest (".antor") beside them. The manifest lists each chunk's index, its MD5 and a marker on
 * the last chunk. makeANTOR_fileOnDisk writes both the chunk files and the manifest from the data
 * itself. makeANTOR_fileOnDisk_nodata builds a manifest from AntTrack entries. getB64AntString
 * re-reads a stored file and returns one chunk, cut the same way. All of them share the naming
 * patterns "<nidlongstring>_<kb>.antor" and "<nidlongstring>_ant_<index>.ant" inside one folder.
 */
package anne.ANTOR;

import anne.AnnePeerStream.NeuronDataEntry;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;

import brs.util.Convert;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;

public class ANTORHELPER
{
    /**
     * Builds a manifest from AntTrack entries instead of data, so it has no providers and no
     * totalAnts. It returns false if path is null or the manifest already exists.
     */
    public static Boolean makeANTOR_fileOnDisk_nodata(ArrayList<AntTrack> ants, String filehash, long fileSize, int totalb64length, Path path, String nidlongstring, int ANT_size_kb, Boolean bCHECKANTFILE, String version)
    {
        if(path == null)
        {
            System.out.println("FIX THIS DEVELOPER.  SHOULDN'T BE NULL HERE.");
            return false;
        }
        // For example, nidlongstring "123" and ANT_size_kb 64 give "123_64.antor".
        String ANTOR_name = nidlongstring + "_" + ANT_size_kb + ".antor";
        Path ANTOR_path = path.resolve(ANTOR_name);

        // An existing manifest is never overwritten; false lets the caller tell "already there"
        // from "just created".
        if(Files.exists(ANTOR_path))
        {
            ANTORUS.logAsRequestor("makeANTOR_fileOnDisk (.antor file already exists) " + ANTOR_path.toAbsolutePath() + " (ants)" + ants.size());
            return false;
        }

        JsonObject ANTOR = new JsonObject();
        JsonArray antsJO = new JsonArray();
        ANTOR.addProperty("fileSize", fileSize);
        ANTOR.addProperty("totalb64length", totalb64length);//THIS IS SO WE CAN PASTE TOGETHER AND KNOW HOW BIG B64 STRING SHOULD BE.
        ANTOR.addProperty("filehash", filehash);
        ANTOR.addProperty("version", version);

        for(AntTrack at : ants)
        {
            JsonObject antJO = new JsonObject();
            antJO.addProperty("a", at.getIndex());
            antJO.addProperty("hash", at.getFinger());
            if(at.bLAST)
                antJO.addProperty("last_ant", true);

            antsJO.add(antJO);

            // As a side effect, it marks a track ATS_DONE when its .ant file is already in the
            // folder. The file name comes from the track's own nidlongstring, not from the
            // parameter.
            if(bCHECKANTFILE)
            {
                //check if ant file exists on disk
                String name = at.getNidLongstring() + "_ant_" + at.getIndex() + ".ant";
                Path ant_path = path.resolve(name);

                if(Files.exists(ant_path))
                    at.setStatus(AntTrack.AntTrackStatus.ATS_DONE);
            }
        }
        ANTOR.add("ants", antsJO);

        ANTORUS.logAsRequestor("makeANTOR_fileOnDisk " + ANTOR_path.toAbsolutePath() + " (ants)" + ants.size());
        writeDataToANTORFile(ANTOR, ANTOR_path);
        // Reports whether the file exists rather than whether the write succeeded;
        // writeDataToANTORFile deletes the file when writing fails, which makes this false.
        return Files.exists(ANTOR_path);
    }

    public static Boolean makeANTOR_fileOnDisk(long fileSize, String base64data, Path path, String nidlongstring, int ANT_size_kb, String version)
    {
        if(path == null)
        {
            ANTORUS.logAsProvider("(makeANTOR_fileOnDisk) FIX THIS DEVELOPER.  PATH SHOULDN'T BE NULL HERE.");
            return false;
        }
        String ANTOR_name = nidlongstring + "_" + ANT_size_kb + ".antor";
        Path ANTOR_path = path.resolve(ANTOR_name);

        if(Files.exists(ANTOR_path))
            return false;

        //if .antor does not exist on disk, create it!
        JsonObject ANTOR = new JsonObject();
        JsonArray ants = new JsonArray();
        ANTOR.addProperty("fileSize", fileSize);
        ANTOR.addProperty("totalb64length", base64data.length());//THIS IS SO WE CAN PASTE TOGETHER AND KNOW HOW BIG B64 STRING SHOULD BE.
        // The hash covers the Base64 text, not the raw file bytes, and each chunk hash below does
        // the same.
        String filehash = a2aFileHelper.MD5_hashString(base64data);
        ANTOR.addProperty("filehash", filehash);
        ANTOR.addProperty("version", version);
        ANTOR.add("ants", ants);

        Boolean bMORE = true;
        int ant_index = 0;

        //list this node as the provider
        JsonArray providers = new JsonArray();
        JsonObject self = new JsonObject();
        self.addProperty("nid", NetworkParametersAnneBase.getInstance().getNodeAccountIdStr());
        providers.add(self);
        ANTOR.add("providers", providers);

        // Chunk size is counted in Base64 characters. With ANT_size_kb 2, the size is 2000. A
        // 4500-character string then gives chunks [0,2000), [2000,4000) and [4000,4500), with
        // indices 0 to 2. The third is flagged last_ant, and totalAnts becomes 3.
        int ANT_bytes_b = ANT_size_kb * 1000;//kilobytes to bytes

        while(bMORE)
        {
            int start_index = ant_index * ANT_bytes_b;
            int end_index = Math.min(start_index + ANT_bytes_b, base64data.length());
            String chunk = base64data.substring(start_index, end_index);
            String md5hash = a2aFileHelper.MD5_hashString(chunk);
            JsonObject antJO = new JsonObject();
            antJO.addProperty("a", ant_index);
            antJO.addProperty("hash", md5hash);
            // An empty string also ends here on the first pass: end_index 0 >= 0, so one empty ant
            // is written.
            if(end_index >= base64data.length())
            {
                antJO.addProperty("last_ant", true);
                bMORE = false;
            }


            //create individual ANT file if not already there
            String name = nidlongstring + "_ant_" + ant_index + ".ant";
            Path ant_path = path.resolve(name);

            // A failure to create the file is only logged; the FileWriter below still tries to
            // open the path.
            if(!Files.exists(ant_path))
            {
                try
                {
                    NetworkParametersAnneBase.getInstance().antorLog("makeANTOR_fileOnDisk creating file " + ant_path.toAbsolutePath());
                    Files.createFile(ant_path);
                }
                catch (IOException e)
                {
                    ANTORUS.logError(e.toString());
                    e.printStackTrace();
                }
            }

            //write individual ANT file
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(ant_path.toFile()))) {
                writer.write(chunk);
            } catch (IOException e)
            {
                ANTORUS.logError(e.toString());
                e.printStackTrace();
                return false;
            }

            //JO add antJO to ants
            ants.add(antJO);
            ant_index++;

            if(!bMORE)
            {
                break;
            }
        }
        // Equals the number of chunks written, one past the last index.
        ANTOR.addProperty("totalAnts", ant_index);

        ANTORUS.logAsProvider("makeANTOR_fileOnDisk (ants)"  + ant_index);
        writeDataToANTORFile(ANTOR, ANTOR_path);
        return Files.exists(ANTOR_path);
    }


    /**
     * Reads the whole stored file, Base64-encodes it and returns the slice for ant_index.
     * ANT_bytes_b is already a character count, so passing ANT_size_kb * 1000 reproduces the
     * chunks that makeANTOR_fileOnDisk hashed.
     */
    public static String getB64AntString(Long nid, String ext, int ant_index, int ANT_bytes_b, long fileSize)
    {
        String nidlongstring = Convert.toUnsignedLong(nid);

        Path neuronsFolder = null;

        // Local-only nids are stored in a separate folder from ordinary neuron files.
        if(NeuronDataEntry.isLocal9s(nid))
            neuronsFolder = a2aFileHelper.getLocalOnlyFolder(nid);
        else
            neuronsFolder = a2aFileHelper.getNeuronFileFolderPath(nidlongstring);

        // A missing folder and a failed read both return "", the same result an empty file would
        // give.
        if(neuronsFolder == null) {
            ANTORUS.logAsProvider("BIG PROBLEM.  no neuron folder for getB64AntString nid:" + nid);
            return "";
        }

        String filename = nidlongstring + "." + ext;
        // Create the file path by combining the folder path and the filename
        Path filePath;
        filePath = Paths.get(neuronsFolder.toString(), filename);

        // Create a File object from the file path
        File file = new File(filePath.toString());
        // Read the file into a byte array
        byte[] fileData = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(fileData);
        } catch (Exception e) {
            return "";
        }
        // Convert the byte array to a Base64-encoded string
        String base64data = Base64.getEncoder().encodeToString(fileData);

        //SMALLER THAN ONE ANT
        if(ANT_bytes_b >= base64data.length())
        {
            return base64data;
        }
        else {
            // With ANT_bytes_b 2000 and 4500 characters, ant_index 1 returns characters
            // [2000,4000).
            int start_index = ant_index * ANT_bytes_b;
            int end_index = Math.min(start_index + ANT_bytes_b, base64data.length());

            return base64data.substring(start_index, end_index);
        }
    }
    /**
     * Serializes the manifest with Gson and replaces the file's contents. A failed write deletes
     * the file, so existence checks afterwards read as failure.
     */
    public static void writeDataToANTORFile(JsonObject ANTOR, Path ANTOR_path)
    {
        Gson gson = new Gson();
        String jsonString = gson.toJson(ANTOR);

        if(!Files.exists(ANTOR_path))
        {
            try
            {
                NetworkParametersAnneBase.getInstance().antorLog("writeDataToANTORFile creating file " + ANTOR_path.toAbsolutePath());
                Files.createFile(ANTOR_path);
            }
            catch (IOException e) {
                e.printStackTrace();
            }//FILE NOT CREATED
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(ANTOR_path.toFile()))) {
            writer.write(jsonString);
        } catch (IOException e)
        {
            e.printStackTrace();
            ANTOR_path.toFile().delete();
        }
    }


}
