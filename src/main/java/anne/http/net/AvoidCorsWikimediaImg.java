/*
 * Downloads an image from Wikimedia's Special:FilePath at a requested width and returns its bytes
 * Base64-encoded in a JSON object, letting a browser get the image data through this server. The
 * image name is required and the width is optional. Every failure, from a bad width to an HTTP
 * error, ends in the same status bad reply.
 */
package anne.http.net;

import anne.ANNE;
import anne.http.APITag;
import anne.props.Props;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

public final class AvoidCorsWikimediaImg extends APIServlet.JsonRequestHandler {

    /**
     * Name of the request parameter holding the image file name, not a full URL.
     */
    private final static String IMG_URL = "img_name";
    private final static String IMG_WIDTH = "img_width";

    public AvoidCorsWikimediaImg(){
        super(new APITag[] {APITag.A2A}, IMG_URL, IMG_WIDTH);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        try {
            var imgName = ParameterParser.getString(req, IMG_URL, true);
            var width = ParameterParser.getString(req, IMG_WIDTH, false);
            // Default width when img_width is absent; e.g. no width requests ?width=200, while
            // "640" requests ?width=640.
            int width_int = 200;
            if(width != null){
                // A non-numeric width throws NumberFormatException, which the outer catch turns
                // into status bad.
                width_int = Integer.parseInt(width);
            }

            URL url = new URL(ANNE.getPropertyService().getString(Props.WIKIMEDIA_URL)+"/wiki/Special:FilePath/" + imgName+"?width="+width_int);

            // Open a connection to the URL
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {

                // Get the response code
                int responseCode = connection.getResponseCode();
                // Reading the response code sends the request; the code is only logged and not
                // checked here.
                System.out.println("Response Code: " + responseCode);

                // Get the input stream from the connection
                InputStream inputStream = connection.getInputStream();
                System.out.println("Input Stream: " + inputStream);

                // Read the image data and encode it in base64
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
                    // Data is copied in 4096-byte chunks into memory, and the whole image is held
                    // before encoding.
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                        System.out.println("Bytes Read: " + bytesRead);
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }
                }
                // Base64 grows the size by a third, e.g. 3,000 image bytes become 4,000
                // characters.
                String base64Image = Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());

                // Create a JSON object for the response
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("status", "good");
                jsonObject.addProperty("base64Image", base64Image);

                // Return the JSON object
                return jsonObject;
            } finally {
                // The connection is released whether the read succeeds or throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Handle the exception and return a JSON object indicating failure
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("status", "bad");
            return jsonObject;
        }
    }
}
