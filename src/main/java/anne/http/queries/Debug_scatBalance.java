/*
 * Debug endpoint that returns the JSON view of the unconfirmed transaction store.
 */
package anne.http.queries;

import anne.ANNE;
import anne.http.APITag;

import brs.http.APIServlet;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class Debug_scatBalance extends APIServlet.JsonRequestHandler {

	public Debug_scatBalance() {
		super(new APITag[] { APITag.DEBUG });
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		// The cast needs the store to be this implementation, because getJO is called on that
		// concrete type.
		UnconfirmedTransactionStoreImpl unc = (UnconfirmedTransactionStoreImpl) ANNE.getStores()
				.getUnconfirmedTransactionStore();
		return unc.getJO();
	}

}
