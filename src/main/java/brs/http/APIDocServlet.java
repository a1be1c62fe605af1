package brs.http;

import anne.http.APIDocumentation;
import anne.http.APIDocumentationRegistry;
import anne.http.APITag;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /api-doc: every route of the API grouped by tag, with its title and description from
 * APIDocumentationRegistry and the parameters its handler declares.
 */
class APIDocServlet extends HttpServlet {

    private final APIServlet apiServlet;

    APIDocServlet(APIServlet apiServlet) {
        this.apiServlet = apiServlet;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/html; charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.println("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>ANNE API</title>");
        out.println("<style>body{font-family:sans-serif;margin:2em}h2{border-bottom:1px solid #ccc}"
            + "dt{font-weight:bold;margin-top:.8em}dd{margin-left:1.5em}code{background:#eee}</style></head><body>");
        out.println("<h1>ANNE annode API</h1><p>Requests: <code>/anne?requestType=&lt;route&gt;&amp;&lt;parameter&gt;=...</code></p>");
        for (APITag tag : APITag.values()) {
            Map<String, APIServlet.HttpRequestHandler> routes = new TreeMap<>();
            TreeSet<String> names = new TreeSet<>(APIDocumentationRegistry.getAPIsByTag(tag));
            for (Map.Entry<String, APIServlet.HttpRequestHandler> e : apiServlet.getHandlers().entrySet()) {
                if (!e.getValue().getAPITags().isEmpty() && e.getValue().getAPITags().get(0) == tag) {
                    names.add(e.getKey());
                }
            }
            for (String name : names) {
                routes.put(name, apiServlet.getHandler(name));
            }
            if (routes.isEmpty()) {
                continue;
            }
            out.println("<h2>" + escape(tag.getDisplayName()) + "</h2><p>" + escape(tag.getDescription()) + "</p><dl>");
            for (Map.Entry<String, APIServlet.HttpRequestHandler> route : routes.entrySet()) {
                String name = route.getKey();
                APIServlet.HttpRequestHandler handler = route.getValue();
                APIDocumentation doc = APIDocumentationRegistry.getDocumentation(name);
                out.print("<dt>");
                out.print(handler != null ? "<a href=\"/anne?requestType=" + escape(name) + "\">" + escape(name) + "</a>" : escape(name));
                if (doc != null) {
                    out.print(" &mdash; " + escape(doc.getTitle()));
                }
                out.println("</dt>");
                if (doc != null) {
                    out.println("<dd>" + escape(doc.getDescription()) + "</dd>");
                }
                if (handler != null) {
                    out.println("<dd>parameters: " + (handler.getParameters().isEmpty() ? "none"
                        : "<code>" + escape(String.join(", ", handler.getParameters())) + "</code>")
                        + (handler.requirePost() ? " (POST only)" : "")
                        + (handler.isLocalhostOnly() ? " (localhost only)" : "") + "</dd>");
                } else {
                    out.println("<dd>not served by this annode</dd>");
                }
            }
            out.println("</dl>");
        }
        out.println("</body></html>");
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
