/*
 * Answers GET and POST requests in one of two ways: it proxies them to another node chosen by the
 * Host header, or it runs a PHP script through php-cgi and relays the output. The setters and init
 * fill fields that every request shares. Those fields are the HTTPS flag, the root URI, folder
 * aliases, per-domain folders, the DDNS map, resourcePath and phpPath. processRequest resolves the
 * script in this order: a "__ROOT" marker, then the DDNS proxy, then an exact Host match, then an
 * alias prefix, then resourcePath. It rejects any path that normalizes outside its base folder,
 * builds a CGI environment, parses the script's headers and injects meta tags into HTML bodies.
 */
package anne.external_data;

import anne.ANTOR.ANTORUS;
import anne.net.NetworkParametersAnneBase;
import anne.peer.PeerImpl;
import anne.peer.Peers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PhpServlet extends HttpServlet {
    private String resourcePath;
    private String root_uri;
    private String phpPath;
    private boolean isWindows;
    /**
     * Maps a URI prefix to a base directory. Matching uses HashMap iteration order, so when two
     * prefixes both match, which one wins is unspecified.
     */
    private HashMap<String, String> alias_map;

	/**
	 * Maps the exact Host header value, including any ":port", to the folder that serves it.
	 */
	private HashMap<String, String> domains;

    /**
     * When true, a request path starting with "http:" has every "http:" in it rewritten to
     * "https:".
     */
    private Boolean bUSEHTTPS = false;
    /**
     * Set only by init when resourcePath contains "annenetwork_src". It decides which directory
     * ANTORUS.getAnneNetworkDir returns throughout this class.
     */
    private Boolean bDOINGDEV = false;

	public void setProtocol(Boolean _https) {
        bUSEHTTPS = _https;
    }


	public void setRootURI(String _annode_uri) {
        root_uri = _annode_uri;
	}

	public void setFolderAliases(HashMap<String, String> _aliases) {
        alias_map = _aliases;
	}

	public void setDomains(HashMap<String, String> _domain_paths) {
        domains = _domain_paths;
	}

    @Override
    public void init() throws ServletException {
        resourcePath = getServletConfig().getInitParameter("resourcePath");
        // Throwing here stops the servlet from starting, so processRequest can rely on
        // resourcePath and phpPath being non-empty.
        if (resourcePath == null || resourcePath.isEmpty()) throw new ServletException("Resource path not configured.");

        phpPath = getServletConfig().getInitParameter("phpPath");
        if (phpPath == null || phpPath.isEmpty()) throw new ServletException("phpPath not configured.");
        
        isWindows = ANTORUS.isWindows();

        if (resourcePath.indexOf("annenetwork_src")!=-1) {
            bDOINGDEV = true;
        }
    }

    /**
     * Maps a Host header value to a node nid. When it is null or empty, the proxy branch of
     * processRequest is skipped entirely.
     */
    private HashMap<String, Long> _ddnsmap = null;
    public void setDDNS(HashMap<String, Long> _ddns) {
        _ddnsmap = _ddns;
    }

	/**
	 * Turns a host into the active address of the peer whose nid is mapped to it, or null if the
	 * map, the nid or the peer is missing. processRequest puts this value directly in front of the
	 * request URI to form the proxy URL, and a null makes it serve locally instead.
	 */
	public String getDDNS(String requestdomain) {
        if (_ddnsmap==null)
            return null;

        Long annode_nid = _ddnsmap.get(requestdomain);
		if (annode_nid==null)
			return null;

		PeerImpl p = (PeerImpl) Peers.getPeerByNid(annode_nid);
		if (p==null)
			return null;

        return p.getActiveIPAndPort();
	}

    /**
     * Both paths are made absolute and normalized first, so ".." segments are resolved before
     * comparing. Path.startsWith compares whole name elements, so "/srv/app2/x" is not inside
     * "/srv/app". Normalization is lexical and does not follow symbolic links.
     */
    private static boolean isInsideFolder(File base, File file) {
        return file.toPath().toAbsolutePath().normalize()
                .startsWith(base.toPath().toAbsolutePath().normalize());
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String requestURI = request.getRequestURI();
        File scriptFile = null;
        File baseFolder = null;
		String relativePath = requestURI;

		if (bUSEHTTPS && relativePath.startsWith("http:")) {
			relativePath = relativePath.replace("http:", "https:");
		}
    
        // May be null. When a port is present it is part of the value, so the domain and DDNS map
        // keys must include it to match.
        String host = request.getHeader("Host");

		// bMAPPED is set only by a domain match, and isMapped only by the __ROOT branch.
		// bROOT_HACK later selects the network-directory fallback.
		Boolean bMAPPED = false;		
		Boolean isMapped = false;
        boolean bROOT_HACK = false;

		// Keeps what follows the first "__ROOT". For example, "/app/__ROOT/js/x.php" has the
		// marker at index 4, so substring(10) gives "/js/x.php". The replace below acts only if a
		// second marker remains.
		if (relativePath.contains("__ROOT")) { // Odd request
			relativePath = relativePath.substring(relativePath.indexOf("__ROOT")+6);
			relativePath = relativePath.replace("__ROOT", resourcePath);

			isMapped = true;
            bROOT_HACK = true;
		}

		// A __ROOT request is never proxied, even when its host is in the DDNS map.
		if (!isMapped && _ddnsmap!=null && !_ddnsmap.isEmpty()) {

			String targetServer = getDDNS(host);
			if (targetServer!=null) {

				// instead of a redirect
				String query = request.getQueryString();
				// Uses the original request URI and query, not the rewritten relativePath.
				String targetUrl = targetServer + request.getRequestURI() + (query != null ? "?" + query : "");

				NetworkParametersAnneBase.getInstance().ipLog("DDNS to: " + targetUrl);

                HttpURLConnection connection = null;
                InputStream inputStream = null;
                OutputStream connectionOutput = null;

                try {
                    URL url = new URL(targetUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod(request.getMethod());
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    // Required so getOutputStream can be called for POST and PUT bodies below.
                    connection.setDoOutput(true);

                    // Copy headers from the original request, except Authorization
                    Enumeration<String> headerNames = request.getHeaderNames();
                    while (headerNames.hasMoreElements()) {
                        String headerName = headerNames.nextElement();
                        // Every header except Authorization is copied one value per name, because
                        // getHeader returns only the first value.
                        if (!headerName.equalsIgnoreCase("Authorization")) {
                            connection.setRequestProperty(headerName, request.getHeader(headerName));
                        }
                    }

                    // Handle POST/PUT data
                    if ("POST".equalsIgnoreCase(request.getMethod()) || "PUT".equalsIgnoreCase(request.getMethod())) {
                        // Streams the incoming body to the target in 8 KiB chunks without
                        // buffering it whole.
                        connectionOutput = connection.getOutputStream();
                        InputStream requestBody = request.getInputStream();
                        byte[] buffer = new byte[8192]; // Бафър за читане на тяло
                        int bytesRead;
                        while ((bytesRead = requestBody.read(buffer)) != -1) {
                            connectionOutput.write(buffer, 0, bytesRead);
                        }
                        requestBody.close();
                        connectionOutput.flush();
                    }

                    // Виж кода на регулярния отговор
                    int responseCode = connection.getResponseCode();
                    response.setStatus(responseCode); // Препрати само кода

                    // Копирай заглавките от отговора
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    for (Iterator<Map.Entry<String, List<String>>> iterator = headerFields.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, List<String>> entry = iterator.next();
                        String headerName = entry.getKey();
                        // HttpURLConnection reports the status line under a null key, so that
                        // entry is skipped.
                        if (headerName != null) { // Пропускаме null заглавките (статус реда)
                            List<String> headerValues = entry.getValue();
                            // Clears any header the container already set under this name, so the
                            // upstream values replace it instead of joining it.
                            response.setHeader(headerName, null); // replaces our own value, such as Date
                            for (Iterator<String> it = headerValues.iterator(); it.hasNext(); ) {
                                response.addHeader(headerName, it.next());
                            }
                        }
                    }

                    // Препратете тялото, като разгледате responseCode
                    inputStream = (responseCode >= 400) ? connection.getErrorStream() : connection.getInputStream();
                    if (inputStream != null) {
                        OutputStream responseOutput = response.getOutputStream();
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            responseOutput.write(buffer, 0, bytesRead);
                        }
                        responseOutput.flush();
                    }

                } catch (IOException e) {
                    // Any I/O failure while proxying becomes a 502. The inner catch stops a
                    // failure while setting the status from escaping the handler.
                    NetworkParametersAnneBase.getInstance().ipLog("Error proxying: " + e.getMessage());
                    try {
                        response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
                    } catch (Exception ignored) {
                    }
                } finally {
                    // The streams and the connection are released on both success and failure.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connectionOutput != null) {
                        try {
                            connectionOutput.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }


                // Returning here keeps a proxied request, even a failed one, from also being
                // served locally.
                return;
			}
		}

		// A domain match uses the full request URI under the host's folder, replaces any path
		// derived from __ROOT, and wins over aliases.
		if (domains!=null && domains.size()>0) {
			String host_path = null;
			// Exact domain match
			if (host != null) {
				host_path = domains.get(host);
				if (host_path!=null) {
					relativePath = requestURI;
					scriptFile = new File(host_path, relativePath);
					baseFolder = new File(host_path);
					System.out.println("Domain matched: " + host + " -> " + host_path + ", relativePath: " + relativePath);
					bMAPPED = true;
				}
			}
		}
		

        // The prefix test is plain string matching. With alias "/docs", the URI "/docs/a.php"
        // gives relativePath "/a.php" under that alias's directory, and "/docsx/a.php" matches
        // "/docs" as well.
        if (!bMAPPED) {
            if (alias_map!=null && alias_map.size()>0) {
                for (Map.Entry<String, String> entry : alias_map.entrySet()) {
                    String alias = entry.getKey();
                    String baseDir = entry.getValue();

                    if (requestURI.startsWith(alias)) {
                        relativePath = requestURI.substring(alias.length());
                        scriptFile = new File(baseDir, relativePath);
                        baseFolder = new File(baseDir);

                        System.out.println("Alias matched: " + alias + " -> " + baseDir + ", relativePath: " + relativePath);
                        break;
                    }
                }
            }
        }


        // Reached only when neither a domain nor an alias matched. __ROOT requests resolve under
        // the network directory, and everything else resolves under resourcePath.
        if (scriptFile == null) {
            if (bROOT_HACK) {
                String anneResourcePath = resourcePath;

                // Uses resourcePath only if it already contains the marker for the current mode:
                // "anne.network" in production or "annenetwork_src" in development. Otherwise it
                // asks ANTORUS for the directory.
                if (bDOINGDEV==false) {
                    if (anneResourcePath.indexOf("anne.network")==-1) { // Hack because not pure __ROOT__ param can be present
                        anneResourcePath = ANTORUS.getAnneNetworkDir(bDOINGDEV);
                    }
                } else {
                    if (anneResourcePath.indexOf("annenetwork_src")==-1) {
                        anneResourcePath = ANTORUS.getAnneNetworkDir(bDOINGDEV);
                    }
                }
                scriptFile = new File(anneResourcePath, relativePath);
                baseFolder = new File(anneResourcePath);
            } else {
                // Drops one leading slash, so "/index.php" becomes "index.php" under resourcePath.
                relativePath = requestURI.replaceFirst("^/", "");
                scriptFile = new File(resourcePath, relativePath); // Default                
                baseFolder = new File(resourcePath);
            }
        }

        // Every branch above sets baseFolder together with scriptFile. A path such as
        // "/alias/../../x.php" that normalizes outside that folder is answered with 404.
        if (baseFolder != null && !isInsideFolder(baseFolder, scriptFile)) {
            System.out.println("PHP file outside of its folder: " + scriptFile.getPath());
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "PHP file not found");
            return;
        }

        String absoluteScriptPath = scriptFile.getAbsolutePath();
        System.out.println("PHP script path: " + absoluteScriptPath);

        // Directories are refused as well as missing files.
        if (!scriptFile.exists() || !scriptFile.isFile()) {
            System.out.println("PHP file not found: " + absoluteScriptPath);
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "PHP file not found: " + absoluteScriptPath);
            return;
        }

        // Derive the php-cgi executable from the configured PHP path
        String phpCgiPath = phpPath; // Use configured PHP path

		// Turns a plain PHP binary path into its CGI sibling. On Windows, "php.exe" is replaced by
		// "php-cgi.exe". Elsewhere, "/usr/bin/php" becomes "/usr/bin/php-cgi". Paths already
		// ending in "-cgi" or "-cgi.exe" are kept as they are.
		if (!phpCgiPath.endsWith("-cgi") && !phpCgiPath.endsWith("-cgi.exe")) {
			if (isWindows)
				phpCgiPath = phpCgiPath.replace("php.exe", "php-cgi.exe");
			else
				phpCgiPath += "-cgi";
		}

        ProcessBuilder	processBuilder = null;

        // No script argument is passed, because php-cgi takes the script to run from
        // SCRIPT_FILENAME in the environment.
        processBuilder = new ProcessBuilder(phpCgiPath);

		// The ProcessBuilder environment starts as a copy of this JVM's environment. The puts
		// below add to it or override it.
		Map<String, String> env = processBuilder.environment();
        String anneDir = ANTORUS.getAnneNetworkDir(bDOINGDEV);
        // The alt path is the directory three levels above the network directory, followed by
        // "/alt".
        File projectRoot = (new File(anneDir)).getParentFile().getParentFile().getParentFile();
        String altPath = projectRoot.getAbsolutePath() + "/alt";

        env.put("ANNE_ALT_PATH", altPath);
        System.out.println("ANNE_ALT_PATH: " + altPath);

		String basePath = ANTORUS.getAnneNetworkDir(bDOINGDEV);
		String rootUri = root_uri;	

		env.put("ANNE_BASE_PATH", basePath);
		env.put("ANNE_ROOT_URI", rootUri != null ? rootUri : "");

        // These header-style copies are also skipped in the request-header loop below, so client
        // headers with the same names cannot replace them.
        env.put("HTTP_X_ANNE_BASE_PATH", basePath);
        env.put("HTTP_X_ANNE_ROOT_URI", rootUri != null ? rootUri : "");

        env.put("GATEWAY_INTERFACE", "CGI/1.1");
        env.put("SERVER_PROTOCOL", "HTTP/1.1");
        env.put("REQUEST_METHOD", request.getMethod());
        env.put("REQUEST_URI", request.getRequestURI());
        env.put("SCRIPT_FILENAME", absoluteScriptPath);
        // SCRIPT_NAME is set to the whole request URI and PATH_INFO is empty, so no extra path
        // segments are split off for the script.
        env.put("SCRIPT_NAME", request.getRequestURI());
        env.put("PATH_INFO", "");
        env.put("PATH_TRANSLATED", absoluteScriptPath);
        env.put("QUERY_STRING", request.getQueryString() != null ? request.getQueryString() : "");
        env.put("REMOTE_ADDR", request.getRemoteAddr());
        env.put("REMOTE_PORT", String.valueOf(request.getRemotePort()));
		env.put("SERVER_NAME", request.getServerName());
        env.put("SERVER_PORT", String.valueOf(request.getServerPort()));
        env.put("SERVER_SOFTWARE", "Anne/1.0");		
        env.put("HTTP_HOST", host != null ? host : "");
        
        // php-cgi built with cgi.force_redirect refuses to run a script unless REDIRECT_STATUS is
        // set.
        env.put("REDIRECT_STATUS", "200");

        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            String headerValue = request.getHeader(headerName);
            // Converts a header name to its CGI form; for example, "Accept-Language" becomes
            // "HTTP_ACCEPT_LANGUAGE". A "Proxy" header is dropped so that it never becomes the
            // HTTP_PROXY variable, which many HTTP clients read as a proxy setting.
            String cgiHeaderName = "HTTP_" + headerName.toUpperCase().replace("-", "_");
            if (cgiHeaderName.equals("HTTP_PROXY") || cgiHeaderName.equals("HTTP_X_ANNE_BASE_PATH") || cgiHeaderName.equals("HTTP_X_ANNE_ROOT_URI")) {
                continue;
            }
            env.put(cgiHeaderName, headerValue);
        }

        byte[] postDataBytes = null;
        // Only POST bodies are read and passed on, fully buffered in memory. Every other method,
        // PUT included, gets CONTENT_LENGTH 0.
        if ("POST".equalsIgnoreCase(request.getMethod())) {
            postDataBytes = request.getInputStream().readAllBytes();
            env.put("CONTENT_LENGTH", String.valueOf(postDataBytes.length));
            String contentType = request.getContentType();
            if (contentType != null) {
                env.put("CONTENT_TYPE", contentType);
            }
            System.out.println("POST data length: " + postDataBytes.length + " bytes");
        } else {
            env.put("CONTENT_LENGTH", "0");
        }

        // PHP's stderr is merged into stdout, so warnings become part of the output that is parsed
        // for headers below.
        processBuilder.redirectErrorStream(true);

        Process process = null;
        try {
            System.out.println("Executing PHP-CGI command: " + processBuilder.command());
            process = processBuilder.start();

            // Изпращане на POST данни към стандартния вход
            if (postDataBytes != null && postDataBytes.length > 0) {
                // Closing stdin through try-with-resources gives php-cgi end-of-input after the
                // body has been written.
                try (OutputStream stdin = process.getOutputStream()) {
                    stdin.write(postDataBytes);
                    stdin.flush(); // Уверяваме се, че данните са написани
                }
            }

            // Blocks until php-cgi closes its output, and only then waits for the exit code.
            byte[] outputBytes = process.getInputStream().readAllBytes();

            int exitCode = process.waitFor();
            // A non-zero exit fails with 500 only when there is no output. Otherwise the output is
            // still relayed.
            if (exitCode != 0) {
                System.err.println("PHP-CGI execution failed with exit code " + exitCode);
                if (outputBytes.length == 0) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                        "PHP execution failed with exit code: " + exitCode);
                    return;
                }
            }

            // Парсване на заглавки и съдържание
            String outputStr = new String(outputBytes, StandardCharsets.ISO_8859_1);
            int headerEndIndex = outputStr.indexOf("\n\n");
            int headerSepLength = 2;
            int crlfEndIndex = outputStr.indexOf("\r\n\r\n");
            // The earlier of the two separators wins. In "Status: 404\r\n\r\nbody", "\n\n" is
            // never found, so the CRLF form is used and headerSepLength is 4.
            if (crlfEndIndex >= 0 && (headerEndIndex < 0 || crlfEndIndex < headerEndIndex)) {
                headerEndIndex = crlfEndIndex;
                headerSepLength = 4;
            }
            String headersStr = "";
            String bodyStr = outputStr;
            String scriptContentType = null;

            // Output with no separator, or one at index 0, is sent entirely as the body with no
            // script headers.
            if (headerEndIndex > 0) {
                headersStr = outputStr.substring(0, headerEndIndex);
                bodyStr = outputStr.substring(headerEndIndex + headerSepLength);

                // Lines are split on "\n" only; the trim calls remove a trailing "\r" from each
                // name and value.
                String[] headerLines = headersStr.split("\n");
                for (String headerLine : headerLines) {
                    if (!headerLine.trim().isEmpty()) {
                        int colonIndex = headerLine.indexOf(':');
                        if (colonIndex > 0) {
                            String headerName = headerLine.substring(0, colonIndex).trim();
                            String headerValue = headerLine.substring(colonIndex + 1).trim();

                            // "Status: 404 Not Found" sets 404. A value that does not start with a
                            // number falls back to 200.
                            if (headerName.equalsIgnoreCase("Status")) {
                                String[] parts = headerValue.split(" ");
                                try {
                                    response.setStatus(Integer.parseInt(parts[0]));
                                } catch (NumberFormatException e) {
                                    response.setStatus(HttpServletResponse.SC_OK);
                                }
                            } else if (headerName.equalsIgnoreCase("Content-Type")) {
                                // Content-Type is kept aside and applied through setContentType
                                // below instead of being added as a raw header.
                                scriptContentType = headerValue;
                            } else {
                                response.addHeader(headerName, headerValue);
                            }
                        }
                    }
                }
            }

            // Обработка на ANNE_BASE_PATH и задаване на Content-Type
            String anneBasePath = ANTORUS.getAnneNetworkDir(bDOINGDEV);
            // The check is case-sensitive and only looks at the start of the body. Any body not
            // detected as HTML is written back untouched.
            boolean isHtml = bodyStr.trim().startsWith("<!DOCTYPE html") || bodyStr.trim().startsWith("<html");

            response.setContentType(scriptContentType != null ? scriptContentType : "text/html; charset=UTF-8");

            if (isHtml) {
                // Reinterprets the original bytes as UTF-8 so the body is handled as text before
                // the meta tags are inserted.
                bodyStr = new String(bodyStr.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String modifiedBodyStr = bodyStr;
                    if (!anneBasePath.endsWith("/")) {
                        anneBasePath += "/";
                    }
                    String slashedRootUri = root_uri;
                    if (slashedRootUri != null && !slashedRootUri.endsWith("/")) {
                        slashedRootUri += "/";
                    }

                    // Check if the request is from localhost and root_uri is remote
                    String remoteHost = request.getRemoteHost();
                    String localRootUri = slashedRootUri;
                    // For a loopback client with a remote root URI, the host part is replaced by
                    // "localhost" and the text after the first colon is kept. For example,
                    // "node.example:8443/" becomes "localhost:8443/".
                    if (localRootUri != null && !localRootUri.contains("localhost") && !localRootUri.contains("127.0.0.1")) {
                        // Check if the request is from a local loopback address
                        if ("[0:0:0:0:0:0:0:1]".equals(remoteHost) || "127.0.0.1".equals(remoteHost) || "localhost".equalsIgnoreCase(remoteHost)) {
                            String[] uriParts = localRootUri.split(":");
                            String port = uriParts.length > 1 ? ":" + uriParts[1] : "";
                            localRootUri = "localhost" + port;
                        }
                    }

                    String metaTags = String.format(
                        "<meta name=\"app-base-path\" content=\"%s\">\n    <meta name=\"root-uri\" content=\"%s\">",
                        anneBasePath, localRootUri != null ? localRootUri : ""
                    );
                    // Inserts the tags right after the first <head> tag, matching
                    // case-insensitively. quoteReplacement keeps "$" and "\" in the inserted text,
                    // such as Windows paths, literal. A body with no <head> tag is left as it is.
                    modifiedBodyStr = bodyStr.replaceFirst("(?i)(<head\\b[^>]*>)", "$1" + Matcher.quoteReplacement("\n    " + metaTags));
                response.getOutputStream().write(modifiedBodyStr.getBytes(StandardCharsets.UTF_8));
            } else {
                // Encoding with ISO-8859-1 again reproduces the script's exact bytes.
                response.getOutputStream().write(bodyStr.getBytes(StandardCharsets.ISO_8859_1));
            }

            response.getOutputStream().flush();

        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so callers further up can still
            // see it.
            Thread.currentThread().interrupt(); // Възстановяване на статуса на прекъсване
            System.err.println("PHP process interrupted: " + e.getMessage());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "PHP process interrupted: " + e.getMessage());
        } catch (IOException e) {
            System.err.println("Error executing PHP: " + e.getMessage());
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error executing PHP: " + e.getMessage());
        } finally {
            // The process is always destroyed and its streams closed, whether the request
            // succeeded, failed or was interrupted.
            if (process != null) {
                process.destroy();
                try {
                    process.getInputStream().close();
                    process.getOutputStream().close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
