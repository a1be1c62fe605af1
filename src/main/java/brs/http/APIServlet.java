package brs.http;

import anne.http.APITag;
import anne.http.localhost_only.LOCALHOSTONLY;
import anne.net.NetworkParameters;
import anne.utils.exceptions.AnneException;

import brs.Generator;
import brs.LegacyException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HTTP JSON API: /anne?requestType=&lt;route&gt; is answered by the handler registered under that
 * route. The routes are registered by the network parameters (adjustAPIs), each name enabled with
 * addRoute before its handler is put into the map.
 */
public class APIServlet extends HttpServlet {

    private static final Logger logger = LoggerFactory.getLogger(APIServlet.class);

    private final Set<String> routes = new HashSet<>();
    private final Map<String, HttpRequestHandler> apiRequestHandlers;

    public APIServlet(NetworkParameters networkParameters, Generator generator) {
        Map<String, HttpRequestHandler> map = new HashMap<>();
        networkParameters.adjustAPIs(map, generator, this);
        apiRequestHandlers = Collections.unmodifiableMap(map);
    }

    /**
     * Enables a route name; a handler put into the map under a name that was never added is not
     * served. Returns false for a blank name.
     */
    public boolean addRoute(String requestType) {
        if (requestType == null || requestType.trim().isEmpty()) {
            return false;
        }
        synchronized (routes) {
            routes.add(requestType);
        }
        return true;
    }

    /** The handler served under a route, or null when the route is not enabled or has no handler. */
    HttpRequestHandler getHandler(String requestType) {
        synchronized (routes) {
            if (requestType == null || !routes.contains(requestType)) {
                return null;
            }
        }
        return apiRequestHandlers.get(requestType);
    }

    Map<String, HttpRequestHandler> getHandlers() {
        return apiRequestHandlers;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        process(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        process(req, resp);
    }

    private void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, private");
        resp.setHeader("Pragma", "no-cache");
        resp.setDateHeader("Expires", 0);

        HttpRequestHandler handler = getHandler(req.getParameter("requestType"));
        if (handler == null) {
            writeJsonToResponse(resp, JSONResponses.ERROR_INCORRECT_REQUEST);
            return;
        }
        if (handler.requirePost() && !"POST".equals(req.getMethod())) {
            writeJsonToResponse(resp, JSONResponses.POST_REQUIRED);
            return;
        }
        if (handler.isLocalhostOnly() && !LOCALHOSTONLY.isLocalRequest(req)) {
            writeJsonToResponse(resp, JSONResponses.ERROR_NOT_ALLOWED);
            return;
        }
        try {
            handler.processRequest(req, resp);
        } catch (RuntimeException e) {
            logger.error("Error processing API request " + req.getParameter("requestType"), e);
            if (!resp.isCommitted()) {
                resp.resetBuffer();
                writeJsonToResponse(resp, JSONResponses.error(4, "Internal error: " + e));
            }
        }
    }

    static void writeJsonToResponse(HttpServletResponse resp, JsonElement response) throws IOException {
        resp.setContentType("application/json; charset=UTF-8");
        try (Writer writer = resp.getWriter()) {
            writer.write(response == null ? "null" : response.toString());
        }
    }

    public abstract static class HttpRequestHandler {

        private final List<APITag> apiTags;
        private final List<String> parameters;

        protected HttpRequestHandler(APITag[] apiTags, String... parameters) {
            this.apiTags = Collections.unmodifiableList(Arrays.asList(apiTags));
            this.parameters = Collections.unmodifiableList(Arrays.asList(parameters));
        }

        protected abstract void processRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException;

        /** Overridden by handlers that accept only POST requests. */
        public boolean requirePost() {
            return false;
        }

        final List<APITag> getAPITags() {
            return apiTags;
        }

        final List<String> getParameters() {
            return parameters;
        }

        /** A handler tagged LOCALHOST_ONLY is refused to requests from any other address. */
        final boolean isLocalhostOnly() {
            return apiTags.contains(APITag.LOCALHOST_ONLY);
        }
    }

    public abstract static class JsonRequestHandler extends HttpRequestHandler {

        protected JsonRequestHandler(APITag[] apiTags, String... parameters) {
            super(apiTags, parameters);
        }

        @Override
        protected void processRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            long startTime = System.currentTimeMillis();
            JsonElement response;
            try {
                response = processRequest(req);
            } catch (ParameterException e) {
                response = e.getErrorResponse();
            } catch (AnneException e) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", e.errorCode);
                error.addProperty("errorDescription", e.toString());
                error.addProperty("error", e.getMessage());
                response = error;
            } catch (LegacyException e) {
                logger.debug("API request failed", e);
                response = JSONResponses.error(4, "Incorrect request: " + e.getMessage());
            }
            if (response instanceof JsonObject) {
                JsonObject reply = ((JsonObject) response).deepCopy();
                reply.addProperty("requestProcessingTime", System.currentTimeMillis() - startTime);
                response = reply;
            }
            writeJsonToResponse(resp, response);
        }

        protected abstract JsonElement processRequest(HttpServletRequest request) throws LegacyException;
    }
}
