/*
 * Creates a MySQL-style database for users, payment gateways, apps and app actions, and keeps
 * in-memory maps of the registered apps and their actions that mirror the wild_apps and
 * wild_app_actions tables. init must run first and does so only once: it creates the database
 * through the bare server URL, then creates the tables and seeds one gateway row, then loads the
 * maps. Each add method inserts one row and then reloads both maps in full, so the maps match the
 * database after every successful write. Every database call opens its own connection from the
 * stored URL and credentials, and each one except getDBConnection closes it again.
 */
package anne.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WildManager {
   private final String baseUrl;
   private final String dbName;
   private final String user;
   private final String password;
   /**
    * Read and set only inside the synchronized init; if any step throws, it stays false, so a
    * later call retries every step from the start.
    */
   private boolean initialized = false;
   /**
    * Keyed by app_id; replaced in place by loadMapsFromDatabase, so references to it handed out
    * earlier stay valid.
    */
   private final Map<String, AppRegistration> registeredApps = new ConcurrentHashMap<>();
   /**
    * Keyed by app_id and then action_name, which matches the unique (app_id, action_name) key, so
    * an app has at most one entry per action name.
    */
   private final Map<String, Map<String, AppAction>> appActions = new ConcurrentHashMap<>();

   public WildManager(String baseUrl, String dbName, String user, String password) {
      // Guarantees a trailing slash so getConnection can append dbName directly: a base URL ending
      // in "3306" becomes "3306/", and the database URL then ends in "3306/" plus the name.
      this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
      this.dbName = dbName;
      this.user = user;
      this.password = password;
   }

   public synchronized void init() throws SQLException {
      if (this.initialized) {
         return;
      } else {
         System.out.println("[Wild] Initializing Wild database...");
         // The database must exist before createTables, because getConnection appends dbName to
         // the URL and connecting to a missing database fails.
         this.createDatabase();
         this.createTables();
         this.loadMapsFromDatabase();
         this.initialized = true;
         System.out.println("[Wild] Wild database initialized successfully");
      }
   }

   private void createDatabase() throws SQLException {
      // The name is formatted into the statement between backticks because JDBC parameters can
      // bind only values, not identifiers.
      String createDbSql = String.format("CREATE DATABASE IF NOT EXISTS `%s` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci", this.dbName);

      // Connects to the server URL without a database, since the database may not exist yet
      try (Connection conn = DriverManager.getConnection(this.baseUrl, this.user, this.password);
           Statement stmt = conn.createStatement()) {
         stmt.executeUpdate(createDbSql);
         System.out.println("[Wild] Database ensured: " + this.dbName);
      }
   }

   private void createTables() throws SQLException {
      // IF NOT EXISTS makes each statement harmless on a rerun. wild_apps must come before
      // wild_app_actions because the latter's foreign key references it, and its ON DELETE CASCADE
      // removes an app's actions when the app row is deleted.
      String[] createTables = new String[]{
         "CREATE TABLE IF NOT EXISTS wild_users (    id INT AUTO_INCREMENT PRIMARY KEY,    username VARCHAR(50) UNIQUE NOT NULL,    " +
         "is_admin TINYINT(1) DEFAULT 0,    ghost_nid VARCHAR(21) UNIQUE,    real_nid VARCHAR(21) UNIQUE,    full_name VARCHAR(100),    " +
         "password_hash VARCHAR(255) NOT NULL,    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,    " +
         "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,    " +
         "INDEX idx_username (username),    INDEX idx_ghost_nid (ghost_nid)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci",
         "CREATE TABLE IF NOT EXISTS wild_payment_gateways (    id INT AUTO_INCREMENT PRIMARY KEY,    " +
         "gateway_type ENUM('stripe', 'paypal', 'square', 'braintree', 'authorize') NOT NULL,    " +
         "gateway_name VARCHAR(50) NOT NULL,    is_active BOOLEAN DEFAULT false,    config_data TEXT NOT NULL,    " +
         "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,    " +
         "UNIQUE KEY unique_gateway (gateway_type)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci",
         "CREATE TABLE IF NOT EXISTS wild_apps (    app_id VARCHAR(255) PRIMARY KEY,    " +
         "app_name VARCHAR(255) NOT NULL,    admin_nid VARCHAR(255) NOT NULL,    " +
         "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,    " +
         "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,    " +
         "INDEX idx_admin_nid (admin_nid)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci",
         "CREATE TABLE IF NOT EXISTS wild_app_actions (    id INT AUTO_INCREMENT PRIMARY KEY,    " +
         "app_id VARCHAR(255) NOT NULL,    action_name VARCHAR(255) NOT NULL,    " +
         "script_path VARCHAR(1024) NOT NULL,    script_type ENUM('php', 'sh', 'bat') NOT NULL,    " +
         "timeout_seconds INT DEFAULT 30,    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,    " +
         "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,    " +
         "FOREIGN KEY (app_id) REFERENCES wild_apps(app_id) ON DELETE CASCADE,    " +
         "UNIQUE KEY unique_app_action (app_id, action_name)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci"
      };
      // INSERT IGNORE skips the row when unique_gateway already holds this gateway_type, so
      // repeated runs leave exactly one seeded row and raise no error.
      String insertGateway = "INSERT IGNORE INTO wild_payment_gateways (gateway_type, gateway_name, is_active, config_data) VALUES ('stripe', 'Stripe', false, '{}')";

      try (Connection conn = this.getConnection();
           Statement stmt = conn.createStatement()) {
         for (String sql : createTables) {
            stmt.executeUpdate(sql);
         }

         stmt.executeUpdate(insertGateway);
         System.out.println("[Wild] All tables created/verified");
      }
   }

   /**
    * Builds complete maps in locals first and only then merges them into the fields, so readers
    * never see the fields emptied halfway through a reload.
    */
   public synchronized void loadMapsFromDatabase() throws SQLException {
      Map<String, AppRegistration> loadedApps = new ConcurrentHashMap<>();
      Map<String, Map<String, AppAction>> loadedActions = new ConcurrentHashMap<>();
      String sql = "SELECT app_id, admin_nid, app_name, created_at, updated_at FROM wild_apps";

      try (Connection conn = this.getConnection();
           PreparedStatement stmt = conn.prepareStatement(sql);
           ResultSet rs = stmt.executeQuery()) {
         while (rs.next()) {
            WildManager.AppRegistration app = new WildManager.AppRegistration(
               rs.getString("app_id"),
               rs.getString("admin_nid"),
               rs.getString("app_name"),
               rs.getTimestamp("created_at").getTime(),
               rs.getTimestamp("updated_at") != null ? rs.getTimestamp("updated_at").getTime() : rs.getTimestamp("created_at").getTime()
            );
            loadedApps.put(rs.getString("app_id"), app);
         }
      }

      String actionSql = "SELECT app_id, action_name, script_path, script_type, timeout_seconds, created_at, updated_at FROM wild_app_actions";

      try (Connection conn = this.getConnection();
           PreparedStatement stmt = conn.prepareStatement(actionSql);
           ResultSet rs = stmt.executeQuery()) {
         while (rs.next()) {
            String appId = rs.getString("app_id");
            String actionName = rs.getString("action_name");
            WildManager.AppAction action = new WildManager.AppAction(
               appId,
               actionName,
               rs.getString("script_path"),
               rs.getString("script_type"),
               rs.getInt("timeout_seconds"),
               rs.getTimestamp("created_at").getTime(),
               rs.getTimestamp("updated_at") != null ? rs.getTimestamp("updated_at").getTime() : rs.getTimestamp("created_at").getTime()
            );
            // Groups the actions by app; an app without any actions gets no entry in this map at
            // all, so lookups by app_id can return null.
            Map<String, WildManager.AppAction> appActionMap = loadedActions.computeIfAbsent(appId, k -> new ConcurrentHashMap<>());
            appActionMap.put(actionName, action);
         }
      }

      // putAll adds or replaces entries, and retainAll then drops keys that are gone from the
      // database. Example: cached {a, b} and database {b, c} give {a, b, c} and then {b, c}.
      this.registeredApps.putAll(loadedApps);
      this.registeredApps.keySet().retainAll(loadedApps.keySet());
      this.appActions.putAll(loadedActions);
      this.appActions.keySet().retainAll(loadedActions.keySet());

      // The action count sums the sizes of the inner maps, for example 2 + 3 = 5 for two apps.
      System.out.println("[Wild] Loaded " + this.registeredApps.size() + " apps and " + this.appActions.values().stream().mapToInt(Map::size).sum() + " actions");
   }

   /**
    * Returns the live field rather than a copy, so caller edits change the cache until the next
    * reload overwrites or removes them.
    */
   public Map<String, WildManager.AppRegistration> getRegisteredApps() {
      return this.registeredApps;
   }

   public Map<String, Map<String, WildManager.AppAction>> getAppActions() {
      return this.appActions;
   }

   /**
    * A duplicate appId breaks the primary key and executeUpdate throws, so the reload is skipped.
    * On success the reload opens its own connections while this one is still open.
    */
   public void addAppRegistration(String appId, String adminNid, String appName) throws SQLException {
      String sql = "INSERT INTO wild_apps (app_id, admin_nid, app_name) VALUES (?, ?, ?)";

      try (Connection conn = this.getConnection();
           PreparedStatement pstmt = conn.prepareStatement(sql)) {
         pstmt.setString(1, appId);
         pstmt.setString(2, adminNid);
         pstmt.setString(3, appName);
         pstmt.executeUpdate();
         this.loadMapsFromDatabase();
      }
   }

   /**
    * appId must already be in wild_apps because of the foreign key, scriptType must be one of the
    * php, sh or bat enum values, and a repeated (appId, actionName) pair breaks the unique key.
    */
   public void addAppAction(String appId, String actionName, String scriptPath, String scriptType, int timeoutSeconds) throws SQLException {
      String sql = "INSERT INTO wild_app_actions (app_id, action_name, script_path, script_type, timeout_seconds) VALUES (?, ?, ?, ?, ?)";

      try (Connection conn = this.getConnection();
           PreparedStatement pstmt = conn.prepareStatement(sql)) {
         pstmt.setString(1, appId);
         pstmt.setString(2, actionName);
         pstmt.setString(3, scriptPath);
         pstmt.setString(4, scriptType);
         pstmt.setInt(5, timeoutSeconds);
         pstmt.executeUpdate();
         this.loadMapsFromDatabase();
      }
   }

   /**
    * Opens a new connection on every call, and the callers in this class close it with
    * try-with-resources.
    */
   private Connection getConnection() throws SQLException {
      return DriverManager.getConnection(this.baseUrl + this.dbName, this.user, this.password);
   }

   /**
    * The caller owns the returned connection and must close it.
    */
   public Connection getDBConnection() throws SQLException {
      return this.getConnection();
   }

   /**
    * Holds one wild_app_actions row as loaded by loadMapsFromDatabase. Its fields have no setters,
    * and both times are epoch milliseconds.
    */
   public static class AppAction {
      private String appId;
      private String actionName;
      private String scriptPath;
      private String scriptType;
      private int timeoutSeconds;
      private long createdAt;
      private long updatedAt;

      public AppAction(String appId, String actionName, String scriptPath, String scriptType, int timeoutSeconds, long createdAt, long updatedAt) {
         this.appId = appId;
         this.actionName = actionName;
         this.scriptPath = scriptPath;
         this.scriptType = scriptType;
         this.timeoutSeconds = timeoutSeconds;
         this.createdAt = createdAt;
         this.updatedAt = updatedAt;
      }

      public String getAppId() {
         return this.appId;
      }

      public String getActionName() {
         return this.actionName;
      }

      public String getScriptPath() {
         return this.scriptPath;
      }

      public String getScriptType() {
         return this.scriptType;
      }

      public int getTimeoutSeconds() {
         return this.timeoutSeconds;
      }

      public long getCreatedAt() {
         return this.createdAt;
      }

      public long getUpdatedAt() {
         return this.updatedAt;
      }
   }

   /**
    * Holds one wild_apps row as loaded by loadMapsFromDatabase, with no setters. Both times are
    * epoch milliseconds, and updatedAt equals createdAt when the row had no update time.
    */
   public static class AppRegistration {
      private String appId;
      private String adminNid;
      private String appName;
      private long createdAt;
      private long updatedAt;

      public AppRegistration(String appId, String adminNid, String appName, long createdAt, long updatedAt) {
         this.appId = appId;
         this.adminNid = adminNid;
         this.appName = appName;
         this.createdAt = createdAt;
         this.updatedAt = updatedAt;
      }

      public String getAppId() {
         return this.appId;
      }

      public String getAdminNid() {
         return this.adminNid;
      }

      public String getAppName() {
         return this.appName;
      }

      public long getCreatedAt() {
         return this.createdAt;
      }

      public long getUpdatedAt() {
         return this.updatedAt;
      }
   }
}
