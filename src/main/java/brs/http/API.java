package brs.http;

import anne.ANTOR.ANTORUS;
import anne.external_data.AltdataWebsocket;
import anne.external_data.ChaindataWebsocket;
import anne.external_data.EncryptedSockets;
import anne.external_data.FileServlet;
import anne.external_data.LocalhostOnlyWebsocket;
import anne.external_data.PhoneServlet;
import anne.external_data.PhpServlet;
import anne.external_data.StaticFileServlet;
import anne.external_data.StunTurnServer;
import anne.http.localhost_only.UploadFormDataServlet;
import anne.net.NetworkParameters;
import anne.props.Props;

import brs.Generator;
import brs.props.PropertyService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The node's HTTP server on Props.API_PORT: the JSON API at /anne, its documentation at /api-doc,
 * the web folder, file serving and upload, the phone ping, PHP apps when Props.PATH_TO_PHP is set,
 * the websockets, and the STUN/TURN server when Props.STUN_SERVLET is on.
 */
public final class API {

    private static final Logger logger = LoggerFactory.getLogger(API.class);

    /** The pages shipped under /web on the classpath, put into the web folder when it lacks them. */
    static final List<String> WEB_PAGES = Arrays.asList("ANNE.html", "blockexplorer.html", "aon.html");
    static final String WELCOME_FILE = "ANNE.html";

    private final NetworkParameters networkParameters;
    private final Generator generator;
    private final PropertyService propertyService;

    private Server apiServer;
    private APIServlet apiServlet;
    private StunTurnServer stunServer;

    public API(NetworkParameters networkParameters, Generator generator, PropertyService propertyService) {
        this.networkParameters = networkParameters;
        this.generator = generator;
        this.propertyService = propertyService;
    }

    public void start() throws Exception {
        int port = propertyService.getInt(Props.API_PORT);
        if (propertyService.getBoolean(Props.API_SSL)) {
            logger.warn("API_SSL is set but no keystore is configured; the API is served over plain HTTP");
        }
        apiServer = new Server();
        ServerConnector connector = new ServerConnector(apiServer);
        connector.setPort(port);
        connector.setIdleTimeout(30000);
        apiServer.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");

        apiServlet = new APIServlet(networkParameters, generator);
        context.addServlet(new ServletHolder(apiServlet), "/anne");
        context.addServlet(new ServletHolder(new APIDocServlet(apiServlet)), "/api-doc");

        String webFolder = webFolder();
        installWebPages(webFolder);
        String rootUri = propertyService.getString(Props.NODE_URI);
        if (rootUri == null || rootUri.trim().isEmpty()) {
            rootUri = "localhost:" + port;
        }
        StaticFileServlet staticFileServlet = new StaticFileServlet();
        staticFileServlet.setWelcomeFile(WELCOME_FILE);
        staticFileServlet.setRootURI(rootUri);
        staticFileServlet.setProtocol(propertyService.getBoolean(Props.API_SSL));
        // no setting or table holds folder aliases, domains or DDNS hosts: the servlet starts with empty maps
        staticFileServlet.setFolderAliases(new java.util.HashMap<>());
        staticFileServlet.setDomains(new java.util.HashMap<>());
        staticFileServlet.setDDNS(new java.util.HashMap<>());
        ServletHolder staticHolder = new ServletHolder(staticFileServlet);
        staticHolder.setInitParameter("resourcePath", webFolder);
        context.addServlet(staticHolder, "/");

        String phpPath = propertyService.getString(Props.PATH_TO_PHP);
        if (phpPath != null && !phpPath.trim().isEmpty()) {
            PhpServlet phpServlet = new PhpServlet();
            phpServlet.setRootURI(rootUri);
            phpServlet.setProtocol(propertyService.getBoolean(Props.API_SSL));
            ServletHolder phpHolder = new ServletHolder(phpServlet);
            phpHolder.setInitParameter("resourcePath", webFolder);
            phpHolder.setInitParameter("phpPath", phpPath.trim());
            context.addServlet(phpHolder, "*.php");
        }

        context.addServlet(new ServletHolder(new FileServlet()), "/fileserve/*");

        ServletHolder uploadHolder = new ServletHolder(new UploadFormDataServlet());
        uploadHolder.getRegistration().setMultipartConfig(
            new MultipartConfigElement(UploadFormDataServlet.class.getAnnotation(MultipartConfig.class)));
        context.addServlet(uploadHolder, UploadFormDataServlet.class.getAnnotation(WebServlet.class).value()[0]);
        context.addServlet(new ServletHolder(new PhoneServlet()), PhoneServlet.class.getAnnotation(WebServlet.class).value()[0]);

        if (propertyService.getBoolean(Props.WEBSOCKETS_ON)) {
            context.addServlet(new ServletHolder(new ChaindataWebsocket.ChainDataWebsocketService()), "/chaindata");
        }
        if (propertyService.getBoolean(Props.AD_WEBSOCKET)) {
            context.addServlet(new ServletHolder(new AltdataWebsocket.AltDataWebsocketService()), "/altdata");
        }
        context.addServlet(new ServletHolder(new LocalhostOnlyWebsocket.LocalhostOnlyWebsocketService()), "/localhostonly");
        context.addServlet(new ServletHolder(new EncryptedSockets.EncryptedSocketsService()), "/esockets");

        apiServer.setHandler(context);
        apiServer.setStopAtShutdown(true);
        apiServer.start();
        logger.info("API server started on port {}", port);

        if (propertyService.getBoolean(Props.STUN_SERVLET)) {
            try {
                stunServer = new StunTurnServer(propertyService.getInt(Props.STUN_PORT));
                stunServer.start();
            } catch (IOException e) {
                logger.error("STUN/TURN server could not start", e);
            }
        }
    }

    /** The port the server listens on (the configured one, or the bound one when that was 0). */
    int getPort() {
        return ((ServerConnector) apiServer.getConnectors()[0]).getLocalPort();
    }

    public void shutdown() {
        if (stunServer != null) {
            stunServer.stop();
            stunServer = null;
        }
        if (apiServer != null) {
            try {
                apiServer.stop();
            } catch (Exception e) {
                logger.info("Failed to stop API server", e);
            }
            apiServer = null;
        }
    }

    /**
     * The folder of the web UI: the anne.network folder ANTOR works in when it exists, else the
     * shipped web folder when the classes run unpacked, else ./web.
     */
    public static String webFolder() {
        String dir = ANTORUS.getAnneNetworkDir(false);
        if (dir == null) {
            URL shipped = API.class.getResource("/web");
            if (shipped != null && "file".equals(shipped.getProtocol())) {
                try {
                    return new File(shipped.toURI()).getAbsolutePath();
                } catch (URISyntaxException e) {
                    logger.warn("web folder {} unreadable", shipped);
                }
            }
            dir = "web";
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            logger.warn("web folder {} could not be made", folder.getAbsolutePath());
        }
        return folder.getAbsolutePath();
    }

    /** Copies each shipped page the web folder does not yet hold. */
    static void installWebPages(String webFolder) {
        for (String page : WEB_PAGES) {
            File target = new File(webFolder, page);
            if (target.exists()) {
                continue;
            }
            try (InputStream in = API.class.getResourceAsStream("/web/" + page)) {
                if (in != null) {
                    Files.copy(in, target.toPath());
                }
            } catch (IOException e) {
                logger.warn("could not install {}", target, e);
            }
        }
    }
}
