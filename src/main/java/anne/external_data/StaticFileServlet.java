/*
 * Serves HTTP GET requests for files, resolving each request URI against its mapping rules in a
 * fixed order. The rules are the welcome file for the root, a __ROOT marker, a DDNS proxy to a
 * peer, a host-to-folder map, path alias prefixes, and then fallback directories. Setters store
 * the welcome file, protocol flag, maps and root URI in fields shared by all requests, while init
 * reads the resource path and the missing-file debug flag. Found HTML files get meta tags injected
 * into the head, and __ROOT in href and src values is replaced with the root URI, pointed at
 * localhost for local clients. A missing file yields a 404 or a diagnostic page, depending on the
 * debug flag.
 */
package anne.external_data;

import anne.ANNE;
import anne.ANTOR.ANTORUS;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticFileServlet extends HttpServlet {
    /**
     * Set only in init from the resourcePath init parameter; the welcome file and the default
     * fallback resolve against it.
     */
    private String resourcePath;
    /**
     * Maps a URI prefix to a base directory; the prefix is stripped before resolving.
     */
    private HashMap<String, String> alias_map;
    /**
     * Maps an exact Host header value, port included, to a folder that the full request URI
     * resolves against.
     */
    private HashMap<String, String> domains;
    /**
     * The root URI written into HTML meta tags and substituted for __ROOT in href and src
     * attributes.
     */
    private String root_uri;

    /**
     * True when the resource path contains annenetwork_src; then an annenetwork_src/ path prefix
     * is stripped and the dev variant of the network dir is used.
     */
    private Boolean bDOINGDEV = false;
    private Boolean bDBUGMISSING = true;
    /**
     * Affects only the relativePath rewrite of an absolute http: request URI.
     */
    private Boolean bUSEHTTPS=false;
    private String welcomefile = null;

    public void setWelcomeFile(String wf){welcomefile = wf;};
    private static final Logger logger = LoggerFactory.getLogger(ANNE.class);

    public void setProtocol(Boolean p ) {bUSEHTTPS = p;}

    /**
     * The setters keep the given maps by reference, so later changes to those maps show up in
     * request handling.
     */
    public void setFolderAliases(HashMap<String, String> fa ) {
        alias_map = fa;
    }

    public void setDomains(HashMap<String, String> d ) {
        domains = d;
    }

    public void setRootURI(String annode_uri ) {
        root_uri = annode_uri;
    }

    /**
     * Maps a Host header value to the nid of the peer that serves that host.
     */
    private HashMap<String,Long> _ddnsmap = null;
    public void setDDNS(HashMap<String,Long> ddnsmap ) {
        _ddnsmap = ddnsmap;
    }

    /**
     * Returns null when the map is unset, the host has no entry, or no peer has that nid. The
     * lookup uses the full Host header, so a host sent as name:8080 must be keyed with its port.
     */
    public String getDDNS(String host) {
        if (_ddnsmap==null)
            return null;
        Long annode_nid = _ddnsmap.get(host);
        if (annode_nid==null)
            return null;
        PeerImpl peer = (PeerImpl)Peers.getPeerByNid(annode_nid);
        if (peer==null)
            return null;
        System.out.println("get active IP and port for " + peer.getFrenly());
        return peer.getActiveIPAndPort();
    }

    @Override
    public void init() throws ServletException {

        resourcePath = getServletConfig().getInitParameter("resourcePath");
        if (resourcePath == null || resourcePath.isEmpty()) {
            // Without a resource path the welcome file and the fallback have no directory, so init
            // fails.
            throw new ServletException("Resource path not configured.");
        }

        if (resourcePath.indexOf("annenetwork_src")!= -1) {
            bDOINGDEV =true;// if using dev
        }
        bDBUGMISSING = ANNE.getPropertyService().getBoolean(Props.MISSING_DEBUG);

    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String requestURI = request.getRequestURI();
        File file = null;
        String baseDir = null;
        String relativePath = requestURI; // default to this, for 404 errors, show relative to the starting point
        if (bUSEHTTPS && relativePath.startsWith("http:"))
            relativePath =  relativePath.replace("http:", "https:");



        boolean isMapped = false; // default
        String host = request.getHeader("Host");
        String contextPath = request.getContextPath();
        // The request URI minus the context path; "/" or "" picks the welcome file and marks the
        // request mapped, which skips DDNS, domain and alias mapping.
        String path2 = requestURI.substring(contextPath.length());
        if ((path2.equals("/") || path2.isEmpty()) && welcomefile!=null)     // Handle welcome file for the root URI
        {
            file = new File(resourcePath, welcomefile);
            baseDir = resourcePath;
            isMapped = true;
        }

        /*
         root_hack: strip everything up to and including __ROOT from the path
         */
        boolean bROOT_HACK = false;
        // Example: "/app/__ROOT/css/a.css" keeps what follows the first marker (6 is the length of
        // "__ROOT"), giving "/css/a.css", and any later marker is replaced by the resource path.
        // The file itself is resolved in the fallback block below.
        if (relativePath.contains("__ROOT")) {
            relativePath = relativePath.substring(relativePath.indexOf("__ROOT")+6);
            relativePath = relativePath.replace("__ROOT", resourcePath);
            isMapped = true; // cover all the bases
            bROOT_HACK = true; // so we can preprocess the html
            if (relativePath.contains("__ROOT"))
                relativePath = relativePath.replace("__ROOT", "");
        }


        // Map DDNS: proxy the request to the peer registered for this host
        if (isMapped == false) {
            // Proxying is tried only when nothing is mapped yet, the DDNS map is non-empty and the
            // host resolves to a peer address.
            if (_ddnsmap!=null && _ddnsmap.size()>0) {
                String targetServer = getDDNS(host);
                if (targetServer!=null) {
                    host = host!=null? host.split(":")[0]: host;
                    String protocol = request.isSecure() ? "https" : "http";
                    String requestUrl = targetServer +"/" + host + requestURI;
                    if (requestUrl.indexOf("http")==-1)
                        requestUrl = protocol + "://" + requestUrl;

                    System.out.println("Proxying HTML to: " + requestUrl);
                    try {
                        // Create connection to target server
                        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                        // Redirects are not followed, so a 3xx from the peer is passed to the
                        // client as is; Host and Connection are left out of the copied headers,
                        // and Host is set explicitly after the loop.
                        connection.setRequestMethod(request.getMethod());
                        connection.setDoOutput(true);
                        connection.setInstanceFollowRedirects(false);

                        // Copy headers from original request
                        request.getHeaderNames().asIterator().forEachRemaining(headerName -> {
                            if (!headerName.equalsIgnoreCase("Host") && !headerName.equalsIgnoreCase("Connection")) {
                                connection.setRequestProperty(headerName, request.getHeader(headerName));
                            }
                        });
                        connection.setRequestProperty("Host", protocol+"://"+targetServer);

                        // Get response code and set original response status
                        int responseCode = connection.getResponseCode();
                        response.setStatus(responseCode);

                        // Get and set content type
                        String contentType = connection.getContentType();
                        if (contentType != null) {
                            response.setContentType(contentType);
                        }

                        // Copy headers from target response
                        connection.getHeaderFields().forEach((headerName, values) -> {
                            // Transfer-Encoding and Content-Length are skipped because the body is
                            // re-streamed and its length is set below; null is the status line's
                            // key in getHeaderFields.
                            if (headerName != null && !headerName.equalsIgnoreCase("Transfer-Encoding") && !headerName.equalsIgnoreCase("Content-Length")) {
                                response.setHeader(headerName, null); // replaces our own value, such as Date
                                values.forEach(value -> response.addHeader(headerName, value));
                            }
                        });

                        // Header for updating DNS entries
                        response.setHeader("X-Dynamic-Addr", targetServer);
                        response.setHeader("Access-Control-Expose-Headers", "X-Dynamic-Addr");

                        // Stream response body
                        try (InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                             OutputStream outputStream = response.getOutputStream()) {

                            if (inputStream != null) {
                                if (contentType != null && contentType.toLowerCase().contains("text/html")) {
                                    // Handle HTML content
                                    String html = new String(inputStream.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
                                    byte[] htmlBytes = html.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                                    response.setContentLength(htmlBytes.length);
                                    outputStream.write(htmlBytes);
                                } else {
                                    // Handle binary or non-HTML content
                                    response.setContentLength(connection.getContentLength());
                                    inputStream.transferTo(outputStream);
                                }
                                outputStream.flush();
                            } else {
                                System.out.println("No response body from target server");
                            }
                        }

                        // Clean up
                        connection.disconnect();
                        // Returning here skips all local file resolution; any IOException during
                        // the proxy becomes a 500.
                        return;

                    } catch (IOException e) {
                        System.err.println("Error proxying request: " + e.getMessage());
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error contacting target server");
                        return;
                    }
                }
            }

        }

        // Map domain to folder
        if (isMapped == false && domains != null && !domains.isEmpty() && host != null) {
            String basePath = domains.get(host);
            if (basePath != null) {
                relativePath = requestURI;
                file = new File(basePath, relativePath);
                baseDir = basePath;
                System.out.println("Domain matched: " + host + " -> " + basePath + ", relativePath: " + relativePath);
                isMapped = true;
            }
        }
        // The first alias prefix that the URI starts with wins, and HashMap gives no defined
        // order, so overlapping prefixes may match either way.
        if (isMapped == false && alias_map != null && !alias_map.isEmpty()) {
            for (Map.Entry<String, String> entry : alias_map.entrySet()) {
                String aliasPrefix = entry.getKey();
                String aliasBasePath = entry.getValue();
                if (requestURI.startsWith(aliasPrefix)) {
                    relativePath = requestURI.substring(aliasPrefix.length());
                    file = new File(aliasBasePath, relativePath);
                    baseDir = aliasBasePath;
                    System.out.println("Alias matched: " + aliasPrefix + " -> " + aliasBasePath + ", relativePath: " + relativePath);
                    isMapped = true;
                    break;
                }
            }
        }

        if (file == null) { // didnt get mapped with aliases, file is still null, so all good.
            /*
            __ROOT paths resolve against the annenetwork dir, /a2a_neurons and /a2a_cache
            against their working dirs, everything else against the resource path.
             */
            exit_if:
            {
                // break exit_if leaves the labelled block as soon as one rule has set file, so
                // later rules are not tried.
                if (bROOT_HACK) {
                    String resourcePath2 = resourcePath;
                    resourcePath2 = ANTORUS.getAnneNetworkDir(bDOINGDEV);
                    if (bDOINGDEV && resourcePath2.endsWith("annenetwork_src")) {
                        if (relativePath.startsWith("annenetwork_src/"))
                            relativePath = relativePath.substring("annenetwork_src/".length());
                    }
                    file = new File(resourcePath2, relativePath);
                    baseDir = resourcePath2;
                    break exit_if;
                }

                if (relativePath.startsWith("/a2a_neurons")) {
                    // replace removes every occurrence, not only the leading one; for example,
                    // "/a2a_neurons/x" resolves to "/x" under the neuron working dir.
                    String rezend = relativePath.replace("/a2a_neurons", "");
                    String path =  ANTORUS.getA2ANeuronWorkingDir();
                    file = new File(path, rezend);
                    baseDir = path;
                    break exit_if;
                }
                if (relativePath.startsWith("/a2a_cache")) {
                    String rezend = relativePath.replace("/a2a_cache", "");
                    String path =  ANTORUS.getA2ACacheWorkingDir();
                    file = new File(path, rezend);
                    baseDir = path;
                    break exit_if;
                }

                // default
                relativePath = requestURI.replaceFirst("^/","");
                if (bDOINGDEV && resourcePath.endsWith("annenetwork_src")) {
                    if (relativePath.startsWith("annenetwork_src/"))
                        relativePath = relativePath.substring("annenetwork_src/".length());
                }

                file = new File(resourcePath, relativePath);
                baseDir = resourcePath;
            }
        }


        boolean bHTML = file.getName().toLowerCase().endsWith(".html");
        String absoluteFilePath = file.getAbsolutePath();
        // A file is served only if it exists, is a regular file, and its normalized path lies
        // under the base directory chosen with it.
        if (file.exists() && file.isFile() && isWithinBase(baseDir, file)) {
            String contentType = getServletContext().getMimeType(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            response.setContentType(contentType);
            // For HTML this length is later replaced by the byte count of the rewritten page.
            response.setContentLengthLong(file.length());

            try {
                if (bHTML) {
                    // Read HTML content into a String
                    String htmlContent = Files.readString(file.toPath());

                    String remoteHost = request.getRemoteHost();
                    String ruri = root_uri;
                    boolean bComingInLocal = isLocal(remoteHost);
                    // Only a local client with a non-local root URI gets the root URI rewritten to
                    // localhost.
                    boolean bUriLocal = isLocal(ruri);
                    if (bComingInLocal==true && bUriLocal==false) {
                        // request is local but the root uri is remote: point the root uri at localhost
                        ruri = makeRuriLocal(ruri, remoteHost);
                    }

                    // Insert meta tags into <head> (case-insensitive)
                    String metaTags = String.format(
                            "<meta name=\"app-base-path\" content=\"%s\">\n    <meta name=\"root-uri\" content=\"%s\">\n",
                            ANTORUS.getAnneNetworkDir(bDOINGDEV), ruri
                    );
                    // Tags go right after the first head tag, matched case-insensitively;
                    // quoteReplacement keeps any $ or backslash in the tags literal, and a page
                    // without a head tag is left unchanged.
                    String modifiedHtml = htmlContent.replaceFirst("(?i)(<head\\b[^>]*>)", "$1\n    " + Matcher.quoteReplacement(metaTags));

                    String protocol = request.isSecure() ? "https" : "http";
                    if (ruri.indexOf("http")==-1)
                        ruri = protocol+"://" + ruri ;

                    // Replace __ROOT in href, src with ruri
                    String finalHtml = modifiedHtml.replaceAll("(?i)(href|src)\\s*=\\s*['\"]([^'\"]*?)__ROOT([^'\"]*?)['\"]", "$1=\"$2" + ruri + "$3\"");

                    // Write the modified HTML as a String
                    byte[] htmlBytes = finalHtml.getBytes(StandardCharsets.UTF_8);
                    int contentLength = htmlBytes.length;

                    // Set response headers
                    response.setContentType("text/html; charset=UTF-8");
                    response.setCharacterEncoding("UTF-8");
                    response.setContentLength(contentLength);

                    // Write processed HTML content
                    response.getWriter().write(finalHtml);
                    response.getWriter().flush();
                } else {
                    // Handle non-HTML files
                    response.setContentType(contentType);
                    // Non-HTML content is copied as raw bytes with no rewriting.
                    Files.copy(file.toPath(), response.getOutputStream());
                    response.getOutputStream().flush();
                }
            } catch (IOException e) {
                logger.error("Error serving file: {}", e.getMessage());
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error serving file: " + e.getMessage());
            }
        } else {
            logger.error("file not found at {}", absoluteFilePath);
            // With debugging off the client gets a 404; with it on, a diagnostic page is written
            // without setting an error status.
            if (bDBUGMISSING == false) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "File not found: " + absoluteFilePath);
                return;
            } else {
                // debug page describing how the path was resolved
                String remoteHost = request.getRemoteHost();
                String ruri = root_uri;
                boolean bComingInLocal = isLocal(remoteHost);
                boolean bUriLocal = isLocal(ruri);
                if (bComingInLocal==true && bUriLocal==false) {
                    // request is local but the root uri is remote: point the root uri at localhost
                    ruri = makeRuriLocal(ruri, remoteHost);

                }
                String html = "<html><head><body>absoluteFilePath:" + absoluteFilePath + "<BR>" + "resourcePath:" + resourcePath + "<BR>" + "requestURI:" + requestURI + "<BR>" + "bROOT_HACK:" + bROOT_HACK + "<BR>" + "root-uri:" + ruri + "<BR>" + "app-base-path:" + ANTORUS.getAnneNetworkDir(bDOINGDEV) + "</body></html>";

                // Set response headers
                response.setContentType("text/html");

                // Write processed HTML content
                response.getWriter().write(html);
                response.getWriter().flush();
            }
        }
    }


    /**
     * A null base accepts any file. Path.startsWith compares whole elements, so base "/srv/a"
     * accepts "/srv/a/x" but not "/srv/ab/x".
     */
    private static boolean isWithinBase(String base, File file) {
        if (base == null)
            return true;
        Path basePath = new File(base, "").getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        return target.startsWith(basePath);
    }

    /**
     * Matches only these three exact strings; any other address counts as remote.
     */
    public boolean isLocal(String remoteHost) {
        if ("[0:0:0:0:0:0:0:1]".equals(remoteHost) || "127.0.0.1".equals(remoteHost) || "localhost".equalsIgnoreCase(remoteHost))
            return true;
        return false;
    }

    public String getlocal(String remoteHost) {
        if ("[0:0:0:0:0:0:0:1]".equals(remoteHost))
            return "[0:0:0:0:0:0:0:1]";
        if ("127.0.0.1".equals(remoteHost))
            return "127.0.0.1";
        if ("localhost".equalsIgnoreCase(remoteHost))
            return "localhost";

        return remoteHost;
    }

    public String makeRuriLocal(String ruri, String remoteHost) {
        String parts[] = ruri.split(":");

        String localt = "localhost";
        String finalruri = "";
        if (parts[0].indexOf("http")==-1)
            finalruri +="http://";
        else
            finalruri += parts[0] + "://";
        ruri = ruri.replace("http://", "");
        ruri = ruri.replace("https://", "");

        parts = ruri.split(":");
        if (parts.length==1)
            ruri = localt;
        else if (parts.length==2) {
            ruri = localt + ":" + parts[1];
        }
        else
            ruri = "UNHANDLED_URI_CASE";

        finalruri += ruri;
        return finalruri;
    }
}
