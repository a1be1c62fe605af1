/*
 * Serves one JSON endpoint whose "action" field selects an operation: password login, signed login
 * for the node's own account, logout, and admin-only management of users, registered apps and app
 * actions. processRequest parses the wild_json parameter and dispatches to a handler. Each login
 * creates a UUID token in the shared in-memory sessions map. Each protected handler passes its
 * token through validateToken and then requires isAdmin. User rows live in the wild_users table,
 * reached through a connection from ANNE.getWildM(), and apps and actions are delegated to that
 * same manager. Failures come back as a JSON object with success false and an error message.
 */
package anne.http;

import anne.ANNE;
import anne.db.WildManager;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;

import brs.Account;
import brs.http.APIServlet;
import anne.http.APITag;
import brs.http.JSONResponses;
import brs.util.Convert;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;

/**
 * WILD HTTP handler - single endpoint for all operations
 */
public final class WILDHandlers extends APIServlet.JsonRequestHandler {
	/**
	 * One shared Gson instance turns the lists and maps that handlers build into JSON trees.
	 */
	private static final Gson gson = new Gson();
	/**
	 * Name of the single request parameter; it is passed to the superclass constructor and read
	 * again in processRequest.
	 */
	private static final String WILD_JSON_PARAMETER = "wild_json";
	
	// Session storage (in-memory)
	private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/**
	 * Sessions are never refreshed on use, so this limit counts from login, not from last
	 * activity.
	 */
	private static final long SESSION_TIMEOUT = 86400000; // 24 hours
	// Signed admin logins already accepted (nid:timestamp -> timestamp)
	private static final Map<String, Long> usedAdminLogins = new ConcurrentHashMap<>();
	/**
	 * Used only to make PBKDF2 salts; session tokens come from UUID.randomUUID instead.
	 */
	private static final SecureRandom random = new SecureRandom();
	/**
	 * The iteration count feeds the derived hash but is not written into the stored string, so
	 * changing it makes existing pbkdf2 rows stop matching in matchesStored.
	 */
	private static final int PBKDF2_ITERATIONS = 600000;
	
	/**
	 * Registers the handler under the EXPERIMENTAL tag, with wild_json as its declared parameter.
	 */
	public WILDHandlers() {
		super(new APITag[]{APITag.EXPERIMENTAL}, WILD_JSON_PARAMETER);
	}
	
	/**
	 * In-memory login record, stored in sessions under its own token; it is never persisted, so
	 * every session is lost when the process stops.
	 */
	public static class Session {
		public String token;
		public String username;
		public String nid;
		public boolean isAdmin;
		public long createdAt;
		
		/**
		 * Password-login sessions copy username and the admin flag from the database row, and
		 * their nid stays null.
		 */
		public Session(String token, String username, boolean isAdmin) {
			this.token = token;
			this.username = username;
			this.isAdmin = isAdmin;
			this.createdAt = System.currentTimeMillis();
		}
		/**
		 * Signed-login sessions hold the account NID and are always admin, with username left
		 * null; handleRegisterApp records this nid as the app owner.
		 */
		public Session(String token, String nid) {
			this.token = token;
			this.nid = nid;
			this.isAdmin = true;
			this.createdAt = System.currentTimeMillis();
		}
		/**
		 * The comparison is strict, so a session exactly SESSION_TIMEOUT old is already invalid.
		 */
		public boolean isValid() {
			return System.currentTimeMillis() - createdAt < SESSION_TIMEOUT;
		}
	}
	
	/**
	 * Any exception thrown while parsing or handling is printed and becomes an error response
	 * carrying its message. This covers malformed JSON, a top-level value that is not an object,
	 * and a non-string field.
	 */
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		try {
			String jsonParam = req.getParameter(WILD_JSON_PARAMETER);
			// This case uses the shared JSONResponses "incorrect" format rather than
			// createErrorResponse, so its JSON shape differs from every other error.
			if (jsonParam == null || jsonParam.isEmpty()) {
				return brs.http.JSONResponses.incorrect(WILD_JSON_PARAMETER, "this requires wild_json");
			}
			
			JsonObject json = JsonParser.parseString(jsonParam).getAsJsonObject();
			
			if (!json.has("action")) {
				return createErrorResponse("Missing action parameter");
			}
			
			String action = json.get("action").getAsString();
			
			// The first three actions need no token; every other handler checks its own token and
			// admin flag before doing anything.
			switch (action) {
			// Public endpoints
			case "login":
				return handleLogin(json);
			case "adminLogin":
				return handleAdminLogin(json);
			case "logout":
				return handleLogout(json);
			
			// Protected endpoints
			case "createUser":
				return handleCreateUser(json);
			case "listUsers":
				return handleListUsers(json);
			case "deleteUser":
				return handleDeleteUser(json);
			case "registerApp":
				return handleRegisterApp(json);
			case "listApps":
				return handleListApps(json);
			case "listActions":
				return handleListActions(json);
			case "addAction":
				return handleAddAction(json);
			
			default:
				return createErrorResponse("Unknown action: " + action);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return createErrorResponse(e.getMessage());
		}
	}
	
	// SHA-256 hex digest
	private String sha256(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
			// Hex is built by hand, padding single-digit bytes with '0' so the result is always 64
			// characters; byte 0x0a gives "a" from toHexString and is written as "0a".
			StringBuilder hexString = new StringBuilder();
			for (byte b : hash) {
				String hex = Integer.toHexString(0xff & b);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
			return hexString.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException("SHA-256 not available", e);
		}
	}
	
	// Hash the client's password hash for storage: pbkdf2$<salt hex>$<hash hex>, a new random salt each time
	private String hashForStorage(String clientPasswordHash) {
		// A fresh salt on each call means hashing the same input twice gives different strings, so
		// stored values can only be compared through matchesStored.
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		return pbkdf2(clientPasswordHash, salt);
	}
	
	/**
	 * Derives a 256-bit PBKDF2-HMAC-SHA256 value and stores the salt beside it, so matchesStored
	 * can recompute it from the stored string alone.
	 */
	private String pbkdf2(String input, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(input.toCharArray(), salt, PBKDF2_ITERATIONS, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return "pbkdf2$" + Convert.toHexString(salt) + "$" + Convert.toHexString(hash);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("PBKDF2 not available", e);
		}
	}
	
	// Users stored before salting hold one plain SHA-256 of the client's password hash
	private boolean matchesStored(String clientPasswordHash, String storedHash) {
		// Any value without the pbkdf2$ prefix is treated as a legacy SHA-256 hex digest.
		if (!storedHash.startsWith("pbkdf2$")) {
			return sha256(clientPasswordHash).equals(storedHash);
		}
		// The '$' is escaped because split takes a regex; index 1 is the salt hex. The salt is
		// reused in the recomputation, so equality of the whole string checks the hash part.
		return pbkdf2(clientPasswordHash, Convert.parseHexString(storedHash.split("\\$")[1])).equals(storedHash);
	}
	
	// === AUTH ENDPOINTS ===
	private JsonElement handleLogin(JsonObject json) throws Exception {
		// The client sends a hash of its password, never the password itself, and the server
		// hashes that value again before comparing.
		if (!json.has("username") || !json.has("password_hash")) {
			return createErrorResponse("Missing username or password_hash");
		}
		
		String username = json.get("username").getAsString();
		String clientPasswordHash = json.get("password_hash").getAsString();
		// The network value defaults to "mainnet" and is only echoed back in the response.
		String network = json.has("network") ? json.get("network").getAsString() : "mainnet";
		
		// Get user from database
		try (Connection conn = getDBConnection()) {
			PreparedStatement stmt = conn.prepareStatement(
				"SELECT id, username, password_hash, is_admin FROM wild_users WHERE username = ?"
			);
			stmt.setString(1, username);
			ResultSet rs = stmt.executeQuery();
			
			// An unknown username and a wrong password both fall through to the same "Invalid
			// credentials" reply.
			if (rs.next()) {
				// Client already sent password_hash, we need to verify it
				// The database stores hash of what the client sends
				String storedHash = rs.getString("password_hash");
				
				if (matchesStored(clientPasswordHash, storedHash)) {
					// Create session
					String token = UUID.randomUUID().toString();
					Session session = new Session(token, rs.getString("username"), rs.getBoolean("is_admin"));
					// Expired sessions are pruned here on each new login, and by validateToken
					// when a specific token is looked up.
					sessions.values().removeIf(s -> !s.isValid());
					sessions.put(token, session);
					
					JsonObject response = new JsonObject();
					response.addProperty("success", true);
					response.addProperty("token", token);
					response.addProperty("username", rs.getString("username"));
					response.addProperty("is_admin", rs.getBoolean("is_admin"));
					response.addProperty("network", network);
					return response;
				}
			}
		}
		
		return createErrorResponse("Invalid credentials");
	}
	
	private JsonElement handleAdminLogin(JsonObject json) throws Exception {
		// The checks run in order: timestamp window, signature, node-owner match, one-time use,
		// and only then session creation.
		if (!json.has("nid") || !json.has("signature") || !json.has("timestamp")) {
			return createErrorResponse("Missing nid, signature, or timestamp");
		}
		
		String nidlongstr = json.get("nid").getAsString();
		String signature = json.get("signature").getAsString();
		String timestamp = json.get("timestamp").getAsString();
		
		// Check timestamp age
		long ts;
		try {
			ts = Long.parseLong(timestamp);
		} catch (NumberFormatException e) {
			return createErrorResponse("Invalid timestamp");
		}
		
		long now = System.currentTimeMillis();
		// Math.abs also accepts timestamps up to the same distance in the future.
		if (Math.abs(now - ts) > 300000) { // 5 minutes
			return createErrorResponse("Login expired");
		}
		
		// Verify signature
		String message = "WILD_ADMIN:" + timestamp;

		// The signed text uses the timestamp string exactly as sent, so "0123" and "123" parse to
		// the same value but are different messages.
		boolean valid = verifyBlockchainSignature(nidlongstr, message, signature);
		
		if (!valid) {
			return createErrorResponse("Invalid signature");
		}
		
		// Check if this NID is authorized as admin
		if (!isAnnodeOwner(nidlongstr)) {
			return createErrorResponse("Not authorized as admin");
		}
		
		// Each signed login may be used only once
		usedAdminLogins.values().removeIf(t -> Math.abs(now - t) > 300000);
		// The key joins the nid with the raw timestamp string. Because putIfAbsent is atomic, only
		// the first of several identical requests gets null and proceeds. Pruned entries are
		// outside the window and would fail the timestamp check anyway.
		if (usedAdminLogins.putIfAbsent(nidlongstr + ":" + timestamp, ts) != null) {
			return createErrorResponse("Login expired");
		}
		
		// Create admin session
		String token = UUID.randomUUID().toString();
		Session session = new Session(token, nidlongstr);
		sessions.values().removeIf(s -> !s.isValid());
		sessions.put(token, session);
		
		JsonObject response = new JsonObject();
		response.addProperty("success", true);
		response.addProperty("token", token);
		response.addProperty("nid", nidlongstr);
		response.addProperty("isAdmin", true);
		return response;
	}
	
	/**
	 * Always reports success, whether the token is missing, unknown or already expired.
	 */
	private JsonElement handleLogout(JsonObject json) {
		if (json.has("token")) {
			String token = json.get("token").getAsString();
			sessions.remove(token);
		}
		
		JsonObject response = new JsonObject();
		response.addProperty("success", true);
		return response;
	}
	
	// === USER MANAGEMENT ===
	private Session validateToken(String token) {
		// Returns the session only if it exists and has not expired; otherwise the token is
		// dropped from the map and null is returned.
		Session session = sessions.get(token);
		if (session != null && session.isValid()) {
			return session;
		}
		sessions.remove(token);
		return null;
	}
	
	/**
	 * Decodes the hex signature, converts the message to bytes, parses the NID into a signed long
	 * and verifies against that account's stored public key. An unknown account or any exception
	 * on the way yields false.
	 */
	private boolean verifyBlockchainSignature(String nidlongstr, String message, String signature) {
		try {

			AnneCrypto ac = AnneCrypto.getInstance();
			byte[] sigBytes = Conversions.hexToBytes(signature);
			byte[] msgBytes = Convert.toBytes(message);
			Long nid = Conversions.getSignedLong(nidlongstr);

			Account audit = Account.getAccount(nid);
			if (audit == null) {
				return false;
			}

			byte[] publicKey = audit.getPublicKey();
			return ac.verify(sigBytes, msgBytes, publicKey, true);

						
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Passes only when the NID string equals the node's configured account id string exactly; no
	 * parsing or normalising is done.
	 */
	private boolean isAnnodeOwner(String nidlongstr) {
		String ownerNid = NetworkParametersAnneBase.getInstance().getNodeAccountIdStr();
		if ( ownerNid != null && ownerNid.equals(nidlongstr) ) { return true; } else { return false; }
	}
	
	/**
	 * Admin only. A missing ghost_nid, or one shorter than 10 characters, is rejected with the
	 * same "Unauthorized" message as a bad token.
	 */
	private JsonElement handleCreateUser(JsonObject json) throws Exception {
		if (!json.has("token") || !json.has("username") || !json.has("password_hash")) {
			return createErrorResponse("Missing required fields");
		}
		
		String token = json.get("token").getAsString();
		Session session = validateToken(token);
		if (session == null || !session.isAdmin) {
			return createErrorResponse("Unauthorized");
		}
		
		String username = json.get("username").getAsString();
		String clientPasswordHash = json.get("password_hash").getAsString();
		// is_admin defaults to false when absent.
		boolean isAdmin = json.has("is_admin") ? json.get("is_admin").getAsBoolean() : false;
		String ghost_nid = json.has("ghost_nid") ? json.get("ghost_nid").getAsString() : null;
		if ( ghost_nid == null || ghost_nid.length() < 10 ) {
			return createErrorResponse("Unauthorized");
		}
		
		// Hash the client's password hash for storage
		String storedHash = hashForStorage(clientPasswordHash);
		
		// The password is hashed before the connection is opened, so the slow PBKDF2 step does not
		// hold a connection.
		try (Connection conn = getDBConnection()) {
			PreparedStatement stmt = conn.prepareStatement(
				"INSERT INTO wild_users (username, password_hash, is_admin, ghost_nid) VALUES (?, ?, ?, ?)"
			);
			stmt.setString(1, username);
			stmt.setString(2, storedHash);
			stmt.setBoolean(3, isAdmin);
			stmt.setString(4, ghost_nid);
			stmt.executeUpdate();
			
			JsonObject response = new JsonObject();
			response.addProperty("success", true);
			return response;
		} catch (SQLException e) {
			// Duplicate usernames are recognised only by the word "Duplicate" in the driver's
			// message; any other SQL error is rethrown to processRequest.
			if (e.getMessage().contains("Duplicate")) {
				return createErrorResponse("Username already exists");
			}
			throw e;
		}
	}
	
	/**
	 * Lists every user row without the password_hash column; created_at becomes Timestamp.toString
	 * or null.
	 */
	private JsonElement handleListUsers(JsonObject json) throws Exception {
		if (!json.has("token")) {
			return createErrorResponse("Missing token");
		}
		
		String token = json.get("token").getAsString();
		Session session = validateToken(token);
		if (session == null || !session.isAdmin) {
			return createErrorResponse("Unauthorized");
		}
		
		try (Connection conn = getDBConnection()) {
			Statement stmt = conn.createStatement();
			// A plain Statement is enough here because the query takes no input.
			ResultSet rs = stmt.executeQuery("SELECT id, username, is_admin, created_at, ghost_nid, real_nid FROM wild_users");
			
			List<Map<String, Object>> users = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> user = new HashMap<>();
				user.put("id", rs.getLong("id"));
				user.put("username", rs.getString("username"));
				user.put("is_admin", rs.getBoolean("is_admin"));
				user.put("created_at", rs.getTimestamp("created_at") != null ? 
					rs.getTimestamp("created_at").toString() : null);
					user.put("ghost_nid", rs.getString("ghost_nid"));
					user.put("real_nid", rs.getString("real_nid"));				users.add(user);
			}
			
			JsonObject response = new JsonObject();
			response.addProperty("success", true);
			response.add("users", gson.toJsonTree(users));
			return response;
		}
	}
	
	/**
	 * A non-numeric user_id throws inside getAsLong. An id that matches no row still reports
	 * success, because the update count is ignored.
	 */
	private JsonElement handleDeleteUser(JsonObject json) throws Exception {
		if (!json.has("token") || !json.has("user_id")) {
			return createErrorResponse("Missing token or user_id");
		}
		
		String token = json.get("token").getAsString();
		Session session = validateToken(token);
		if (session == null || !session.isAdmin) {
			return createErrorResponse("Unauthorized");
		}
		
		long userId = json.get("user_id").getAsLong();
		
		try (Connection conn = getDBConnection()) {
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM wild_users WHERE id = ?");
			stmt.setLong(1, userId);
			stmt.executeUpdate();
			
			JsonObject response = new JsonObject();
			response.addProperty("success", true);
			return response;
		}
	}
	
	// === APP MANAGEMENT ===
	private JsonElement handleRegisterApp(JsonObject json) throws Exception {
		// A new UUID becomes the appId. The owner is session.nid, which is null for admins who
		// logged in with a password.
		if (!json.has("token") || !json.has("appName")) {
			return createErrorResponse("Missing token or appName");
		}
		
		String token = json.get("token").getAsString();
		Session session = validateToken(token);
		if (session == null || !session.isAdmin) {
			return createErrorResponse("Unauthorized");
		}
		
		String appName = json.get("appName").getAsString();
		String appId = UUID.randomUUID().toString();
		
		ANNE.getWildM().addAppRegistration(appId, session.nid, appName);
		
		JsonObject response = new JsonObject();
		response.addProperty("success", true);
		response.addProperty("appId", appId);
		return response;
	}
	
	/**
	 * Returns every registered app, not only those owned by the caller's nid.
	 */
	private JsonElement handleListApps(JsonObject json) {
		if (!json.has("token")) {
			return createErrorResponse("Missing token");
		}
		
		String token = json.get("token").getAsString();
		Session session = validateToken(token);
		if (session == null || !session.isAdmin) {
			return createErrorResponse("Unauthorized");
		}
		
		JsonObject response = new JsonObject();
		response.addProperty("success", true);
		response.add("apps", gson.toJsonTree(ANNE.getWildM().getRegisteredApps().values()));
		return response;
	}
	
	/**
	 * An unknown appId produces an empty actions array rather than an error.
	 */
	private JsonElement handleListActions(JsonObject json) {
		if (!json.has("token") || !json.has("appId")) {
			return createErrorResponse("Missing token or appId");
		}
		
		String token = json.get("token").getAsString();
		Session session = validateToken(token);
		if (session == null || !session.isAdmin) {
			return createErrorResponse("Unauthorized");
		}
		
		String appId = json.get("appId").getAsString();
		Map<String, WildManager.AppAction> actions = ANNE.getWildM().getAppActions().get(appId);
		
		JsonObject response = new JsonObject();
		response.addProperty("success", true);
		response.add("actions", gson.toJsonTree(actions != null ? actions.values() : Collections.emptyList()));
		return response;
	}
	
	private JsonElement handleAddAction(JsonObject json) throws Exception {
		if (!json.has("token") || !json.has("appId") || !json.has("actionName") || 
			!json.has("scriptPath") || !json.has("scriptType")) {
			return createErrorResponse("Missing required fields");
		}
		
		String token = json.get("token").getAsString();
		Session session = validateToken(token);
		if (session == null || !session.isAdmin) {
			return createErrorResponse("Unauthorized");
		}
		
		String appId = json.get("appId").getAsString();
		String actionName = json.get("actionName").getAsString();
		String scriptPath = json.get("scriptPath").getAsString();
		String scriptType = json.get("scriptType").getAsString();
		// Defaults to 30 seconds; no range check is made here, and the value goes to the manager
		// unchanged.
		int timeoutSeconds = json.has("timeoutSeconds") ? 
			json.get("timeoutSeconds").getAsInt() : 30;
		
		ANNE.getWildM().addAppAction(appId, actionName, scriptPath, scriptType, timeoutSeconds);
		
		JsonObject response = new JsonObject();
		response.addProperty("success", true);
		return response;
	}
	
	// === HELPERS ===
	private Connection getDBConnection() throws SQLException {
		// Delegate to WildManager which owns the DB connection
		return ANNE.getWildM().getDBConnection();
	}
	
	/**
	 * Gives every handler-level error the same success/error shape; a null message, for example
	 * from an exception without one, is written as JSON null.
	 */
	private JsonElement createErrorResponse(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("success", false);
		error.addProperty("error", message);
		return error;
	}
}
