/*
 * Runs the API providers that ANCRON jobs use as oracles. A provider is a neuron with a
 * NID_PROVIDER_URI relon (on the chain or local to this annode); build() readies one run of it,
 * executeAPI() calls the run's URI (built from the provider's own relons, no fixed host) and
 * returns the JSON object it answered, and makeAPI_COMBO() lists the known providers for the
 * ANCRON maker window.
 */
package anne.APROVIDERS;

import anne.db.tables.Narr;
import anne.db.tables.RelonsThisAnnodeOnly;
import anne.utils.CDEBUG;

import brs.db.sql.Db;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComboBox;

public class ORACLE {

	private static final int TIMEOUT_MS = 20000;

	/** Readies one run of the provider, chasing its relons first (chase does nothing once done). */
	public static APIREADY build(API_NDE providerNDE, boolean bTESTRUN) {
		providerNDE.chase();
		return new APIREADY(providerNDE, bTESTRUN);
	}

	/**
	 * GETs the run's live URI and returns the JSON object of the answer; null when the URI is
	 * missing, the call fails or the answer is not a JSON object.
	 */
	public static JsonObject executeAPI(APIREADY AR) {
		if (AR == null || AR.live_ready_uri == null || AR.live_ready_uri.isEmpty()) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AR.live_ready_uri).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestProperty("Accept", "application/json");
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				CDEBUG.printf(CDEBUG.RED, "(ORACLE) " + AR.live_ready_uri + " answered " + code);
				return null;
			}
			try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
				JsonElement je = JsonParser.parseReader(reader);
				return je.isJsonObject() ? je.getAsJsonObject() : null;
			}
		} catch (Exception e) {
			CDEBUG.printf(CDEBUG.RED, "(ORACLE) " + AR.live_ready_uri + " failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Every provider known here, on the chain and local, as a combo box. */
	public static JComboBox<API_NDE> makeAPI_COMBO(String title) {
		Set<Long> nids = new LinkedHashSet<Long>();
		Db.useDSLContext(ctx -> {
			nids.addAll(ctx.selectDistinct(Narr.NARR.FROM_NID).from(Narr.NARR)
					.where(Narr.NARR.RELN.eq(APIMaker.NID_PROVIDER_URI)).fetch(Narr.NARR.FROM_NID));
			nids.addAll(ctx.selectDistinct(RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY.FROM_NID)
					.from(RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY)
					.where(RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY.RELN.eq(APIMaker.NID_PROVIDER_URI))
					.fetch(RelonsThisAnnodeOnly.RELONS_THIS_ANNODE_ONLY.FROM_NID));
		});
		JComboBox<API_NDE> combo = new JComboBox<API_NDE>();
		combo.setToolTipText(title);
		for (Long nid : nids) {
			combo.addItem(new API_NDE(nid));
		}
		return combo;
	}
}
