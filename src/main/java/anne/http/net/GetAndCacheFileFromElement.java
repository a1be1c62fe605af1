/*
 * Finds a file link on a web page and fetches that file through a2aFileHelper. The page is
 * downloaded with a browser User-Agent and parsed with Jsoup. The first div whose id or class
 * equals elid and that contains a link supplies the href, and relative links are joined to
 * baseurl. The helper's JSON result gets an actual_src field with the resolved link. Any failure,
 * or a page with no matching link, returns null.
 */
package anne.http.net;

import anne.gui.a2aFileHelper;
import anne.http.APITag;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class GetAndCacheFileFromElement extends APIServlet.JsonRequestHandler {

    private final static String URL_PARAMETER = "url";
    private final static String EXT_PARAMETER = "ext";
    private final static String BASE_PARAMETER = "baseurl";
    private final static String ELID_PARAMETER = "elid";

    public GetAndCacheFileFromElement(){
        super(new APITag[] {APITag.A2A}, URL_PARAMETER, EXT_PARAMETER, ELID_PARAMETER, BASE_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String urlStr = ParameterParser.getString(req, URL_PARAMETER, true);
        String ext = ParameterParser.getString(req, EXT_PARAMETER, true);
        String baseurl = ParameterParser.getString(req, BASE_PARAMETER, false);
        if(baseurl == null || baseurl.isEmpty()){
            // Defaults apply when baseurl or elid are missing or empty: Wikispooks as the base and
            // "file" as the element id or class.
            baseurl = "https://wikispooks.com";
        }
        String elid = ParameterParser.getString(req, ELID_PARAMETER, false);
        if(elid == null || elid.isEmpty()){
            elid = "file";
        }

        // Spaces become underscores before the URL is built, e.g. "File:My image.png" becomes
        // "File:My_image.png".
        urlStr = urlStr.replaceAll(" ", "_");

        URL webpage = null;
        try { webpage = new URL(urlStr); } catch (MalformedURLException e) { e.printStackTrace(); return null; }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) webpage.openConnection();
            // The request carries a desktop browser User-Agent in place of the Java default.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
            connection.setRequestMethod("GET");
        } catch (IOException e) { e.printStackTrace(); return null; }

        InputStream is = null;
        try { is = connection.getInputStream(); } catch (IOException e) { e.printStackTrace(); connection.disconnect(); return null; }

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder htmlContent = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                htmlContent.append(line);
            }
            reader.close();

            Document doc = Jsoup.parse(htmlContent.toString());

            // Select the divs with the given id or class
            Elements elements = doc.select("div#"+elid+", div."+elid);
            for (Element element : elements) {
                Element aTag = element.selectFirst("a");
                if (aTag != null) {

                    String href = aTag.attr("href");
                    // Example: "/images/a/ab/Pic.jpg" with the default base becomes the Wikispooks
                    // address followed by that path; absolute http or https links are used as is.
                    if(!href.startsWith("https:") && !href.startsWith("http:")){
                        href = baseurl + href;
                    }

                    JsonObject jo = a2aFileHelper.getFileDataFromURL(href, ext, null, 512);
                    if(jo != null){
                        jo.addProperty("actual_src", href);
                    }

                    // The first matching div that has a link ends the search, even if the helper
                    // returns null.
                    return jo;
                }
            }

        } catch (IOException e) { e.printStackTrace(); return null; } finally {
            try { is.close(); } catch (IOException e) { e.printStackTrace(); }
            // The stream and connection are released on every path once the stream has been
            // opened.
            connection.disconnect();
        }

        return null;

        
    }
}
