/*
 * Receives a browser-side script error report as five request parameters, prints each one to
 * standard output, and answers with the current block height and an acknowledgement. Nothing is
 * stored, so the response only confirms that the report arrived.
 */
package anne.http.queries;

import anne.ANNE;
import anne.http.APITag;

import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class JavscriptErrorReporting extends APIServlet.JsonRequestHandler {

    public static final String ERROR_MSG_PARAM = "message";

    public static final String ERROR_SRC_PARAM = "source";

    public static final String ERROR_LINENUM_PARAM = "lineno";

    public static final String ERROR_COLNUM_PARAM = "colno";

    public static final String ERROR_ERROR_PARAM = "error";

    public JavscriptErrorReporting() {
	super(new APITag[] { APITag.ERROR_REPORTING, APITag.EXPERIMENTAL }, ERROR_MSG_PARAM,
		ERROR_SRC_PARAM, ERROR_LINENUM_PARAM, ERROR_COLNUM_PARAM, ERROR_ERROR_PARAM);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {

	// String.valueOf turns a missing parameter into the text "null", so the printouts below still
	// run when a field is absent; for example, a report with no colno prints "colno: null".
	String message = String.valueOf(req.getParameter(ERROR_MSG_PARAM));
	String source = String.valueOf(req.getParameter(ERROR_SRC_PARAM));
	String lineno = String.valueOf(req.getParameter(ERROR_LINENUM_PARAM));
	String colno = String.valueOf(req.getParameter(ERROR_COLNUM_PARAM));
	String error = String.valueOf(req.getParameter(ERROR_ERROR_PARAM));

	System.out.println("message: " + message);
	System.out.println("source: " + source);
	System.out.println("lineno: " + lineno);
	System.out.println("colno: " + colno);
	System.out.println("error: " + error);

	JsonObject jsonResp = new JsonObject();
	// The height is read when the response is built, so each acknowledgement carries the chain
	// height that was current when the report arrived.
	jsonResp.addProperty("block_height", Integer.valueOf(ANNE.getHeight()));
	jsonResp.add("status", new JsonPrimitive("good"));
	jsonResp.addProperty("result", "Error report received.");

	return jsonResp;
    }

}
