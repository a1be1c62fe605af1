/*
 * Keeps a MySQL-compatible store of cables, their participants, their messages and a user-to-node
 * map, using plain JDBC. init must run first: it connects to the server without a database to
 * create the schema, then creates the four tables inside it. Each other public method opens its
 * own connection through getConnection, runs prepared statements and closes it, so calls share no
 * connection; the initialized flag is the only shared state. Inserting a message also refreshes
 * the owning cable's last-message columns, and the two read methods return rows as string arrays
 * through the select helper.
 */
package anne.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class CablesManager {
    private final String baseUrl;  // jdbc:mariadb://host:port/
    private final String dbName;
    private final String user;
    private final String password;
    /**
     * Set only after both the database and the tables are created, so a failed init can be
     * retried. No other method checks it.
     */
    private boolean initialized = false;

    public CablesManager(String baseUrl, String dbName, String user, String password) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.dbName = dbName;
        this.user = user;
        this.password = password;
    }

    /** Initialize database and tables */
    public synchronized void init() throws SQLException {
        // Repeat calls after a success return at once, and synchronized stops two threads from
        // running the creation steps at the same time.
        if (initialized) return;
        try {
        System.out.println("[Jetty] Initializing message database...");
        createDatabase();
        createTables();
        initialized = true;
        System.out.println("[Jetty] Message database initialized successfully");
        } catch(SQLException e) {
            // After printing, the original exception is rethrown, so callers still see the failure
            // and initialized stays false.
            System.out.println("problem with cables manager db user rights (likely using anneroot instead of RECOMMENDED: root)");
            throw e;
        }
    }

    /** Create database if not exists */
    private void createDatabase() throws SQLException {
        // JDBC cannot bind identifiers as parameters, so dbName is formatted into the statement
        // text inside backticks exactly as given.
        String createDbSql = String.format(
                "CREATE DATABASE IF NOT EXISTS `%s` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci",
                dbName
        );
        // Connects to baseUrl without a database name because the database may not exist yet,
        // which would make getConnection fail here.
        try (Connection conn = DriverManager.getConnection(baseUrl, user, password);
             Statement stmt = conn.createStatement()) {
            stmt.executeUpdate(createDbSql);
            System.out.println("[Jetty] Database ensured: " + dbName);
        }
    }

    /** Create all tables */
    private void createTables() throws SQLException {
        // The participants table allows one row per cable and participant, message ids are unique
        // only within a cable, and usermap allows one row per user and node pair. Because of IF
        // NOT EXISTS, an existing table is left as it is even if its columns differ from these
        // definitions.
        String[] createTables = {
                // Participants table
                "CREATE TABLE IF NOT EXISTS cable_participants (" +
                        "    cable_id VARCHAR(32) NOT NULL," +
                        "    participant_nid VARCHAR(21) NOT NULL," +
                        "    status ENUM('INVITED', 'ACCEPTED', 'REJECTED', 'LEFT', 'KICKED') NOT NULL DEFAULT 'INVITED'," +
                        "    joined_at BIGINT," +
                        "    unread_count INT DEFAULT 0," +
                        "    left_at BIGINT," +
                        "    last_read_msg_id BIGINT DEFAULT NULL," +
                        "    PRIMARY KEY (cable_id, participant_nid)," +
                        "    INDEX idx_participant_nid (participant_nid)," +
                        "    INDEX idx_cable_status (cable_id, status)" +
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci",

                // Cables table
                "CREATE TABLE IF NOT EXISTS cables (" +
                "    cable_id VARCHAR(32) PRIMARY KEY," +
                "    cable_type ENUM('DIRECT_MESSAGE', 'GROUP_PRIVATE', 'GROUP_PUBLIC') NOT NULL," +
                "    author_nid VARCHAR(21) NOT NULL," +
                "    encrypted_metadata TEXT," +
                "    nonce VARCHAR(44)," +
                "    created_at BIGINT NOT NULL," +
                "    updated_at BIGINT," +
                "    ico_file_nid BIGINT DEFAULT NULL," +
                "    last_message_at BIGINT," +
                "    last_message_sender_nid VARCHAR(21)," +
                "    is_archived BOOLEAN DEFAULT FALSE," +
                "    INDEX idx_author_nid (author_nid)," +
                "    INDEX idx_last_message (last_message_at)," +
                "    INDEX idx_cable_type (cable_type)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci",

                // Messages table
                "CREATE TABLE IF NOT EXISTS cable_msg (" +
                        "    cable_msg_id VARCHAR(32) NOT NULL," +
                        "    cable_id VARCHAR(32) NOT NULL," +
                        "    reply_to_id VARCHAR(32) NOT NULL," +
                        "    sender_nid VARCHAR(21) NOT NULL," +
                        "    cable_msg_type ENUM('dm_invite', 'dm_accept', 'dm_msg', 'group_invite', 'group_accept', 'group_msg', 'system') NOT NULL," +
                        "    cable_msg_subtype VARCHAR(20)," +
                        "    encrypted_payload TEXT NOT NULL," +
                        "    nonce VARCHAR(44) NOT NULL," +
                        "    is_read BOOLEAN DEFAULT FALSE," +
                        "    created_at BIGINT NOT NULL," +
                        "    delivered_at BIGINT," +
                        "    read_at BIGINT," +
                        "    PRIMARY KEY (cable_id, cable_msg_id)," +
                        "    INDEX idx_sender_nid (sender_nid)," +
                        "    INDEX idx_cable_created (cable_id, created_at)," +
                        "    INDEX idx_msg_type (cable_msg_type)," +
                        "    INDEX idx_is_read (is_read)" +
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci",

                // Usermap table
                "CREATE TABLE IF NOT EXISTS usermap (" +
                "    id BIGINT PRIMARY KEY AUTO_INCREMENT," +
                "    user_nid VARCHAR(21) NOT NULL," +
                "    annode_nid VARCHAR(21) NOT NULL," +
                "    frens BOOLEAN NOT NULL DEFAULT FALSE," +
                "    last_ip_port VARCHAR(128)," +
                "    last_valid INT NOT NULL," +
                "    last_confirmed BIGINT NOT NULL," +
                "    created_at BIGINT NOT NULL DEFAULT (UNIX_TIMESTAMP() * 1000)," +
                "    updated_at BIGINT," +
                "    INDEX idx_user_nid (user_nid)," +
                "    INDEX idx_annode_nid (annode_nid)," +
                "    INDEX idx_last_valid (last_valid)," +
                "    UNIQUE INDEX idx_user_annode (user_nid, annode_nid)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci"
        };

        // All four statements run in array order on one statement object; if one fails, the loop
        // stops and the exception propagates, and tables already created remain.
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement()) {
            for (String sql : createTables) {
                stmt.executeUpdate(sql);
            }
            System.out.println("[Jetty] All tables created/verified");
        }
    }

    /** Get connection for the cables DB */
    private Connection getConnection() throws SQLException {
        // Appends dbName to the normalized base URL. Each call opens a new connection through
        // DriverManager, and every caller closes it with try-with-resources.
        return DriverManager.getConnection(baseUrl + dbName, user, password);
    }

    //CABLES
    public void insertCable(String cablesID, String cableType, String authorNid,
                             String encryptedMetadata, String nonce, long createdAt) throws SQLException {
        // updated_at and last_message_at both start at createdAt, so a cable with no messages
        // still has a last-message time. is_archived and ico_file_nid take their column defaults.
        String sql = "INSERT INTO cables (cable_id, cable_type, author_nid, encrypted_metadata, nonce," +
                "created_at, updated_at, last_message_at) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, cablesID);
            // cableType must match one of the cable_type ENUM names defined in createTables.
            pstmt.setString(2, cableType);
            pstmt.setString(3, authorNid);
            pstmt.setString(4, encryptedMetadata);
            pstmt.setString(5, nonce);
            pstmt.setLong(6, createdAt);
            pstmt.setLong(7, createdAt);
            pstmt.setLong(8, createdAt);
            pstmt.executeUpdate();
            System.out.println("[Jetty] Inserted cable: " + cablesID);
        }
    }

    /** Insert cable participant */
    public void insertParticipant(String cablesID, String participantNid, String status) throws SQLException {
        // The cable and participant pair is the primary key, so inserting the same pair twice
        // throws a duplicate-key SQLException. unread_count and last_read_msg_id take their column
        // defaults of 0 and NULL.
        String sql = "INSERT INTO cable_participants (cable_id, participant_nid, status, joined_at) VALUES (?, ?, ?, ?)";
        long now = System.currentTimeMillis();

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, cablesID);
            pstmt.setString(2, participantNid);
            pstmt.setString(3, status);
            // joined_at is only set once the participant has accepted
            if ("ACCEPTED".equals(status)) {
                pstmt.setLong(4, now);
            } else {
                // Any other status stores an explicit NULL. The comparison is case-sensitive, so
                // "accepted" also gets NULL here.
                pstmt.setNull(4, Types.BIGINT);
            }
            pstmt.executeUpdate();
            System.out.println("[Jetty] Inserted participant: " + participantNid + " to cable " + cablesID);
        }
    }

    /** Insert message into cable */
    public void insertCableMsg(String cableMsgID, String cablesID, String replyToID, String senderNid,
                           String msgType, String msgSubtype, String encryptedPayload, String nonce, int createdAt) throws SQLException {
        // delivered_at is the current time in milliseconds, set separately from the caller's
        // createdAt. reply_to_id is declared NOT NULL, so a message without a parent still needs a
        // non-null value.
        String sql = "INSERT INTO cable_msg (cable_msg_id, cable_id, reply_to_id, sender_nid, cable_msg_type, cable_msg_subtype, encrypted_payload, nonce, created_at, delivered_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, cableMsgID);
            pstmt.setString(2, cablesID);
            pstmt.setString(3, replyToID);
            pstmt.setString(4, senderNid);
            pstmt.setString(5, msgType);
            pstmt.setString(6, msgSubtype);
            pstmt.setString(7, encryptedPayload);
            pstmt.setString(8, nonce);
            // The int createdAt is widened to long for the BIGINT column and is passed on in the
            // same way to updateCableLastMessage.
            pstmt.setLong(9, createdAt);
            pstmt.setLong(10, System.currentTimeMillis());
            pstmt.executeUpdate();

            // Runs only after the insert succeeds, and on a second connection. Under JDBC's
            // default auto-commit the message row is already saved, so if this update fails, the
            // message stays stored while the exception still reaches the caller.
            updateCableLastMessage(cablesID, createdAt, senderNid);
            System.out.println("[Jetty] Inserted message: " + cableMsgID + " to cable " + cablesID);
        }
    }

    /** Update cables with last message info */
    private void updateCableLastMessage(String cablesID, long timestamp, String senderNid) throws SQLException {
        // updated_at is set to the message timestamp, not to the current time. A cablesID that
        // matches no row updates nothing and raises no error.
        String sql = "UPDATE cables SET last_message_at = ?, last_message_sender_nid = ?, updated_at = ? WHERE cable_id = ?";

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setLong(1, timestamp);
            pstmt.setString(2, senderNid);
            pstmt.setLong(3, timestamp);
            pstmt.setString(4, cablesID);
            pstmt.executeUpdate();
        }
    }

    /** The stored cables: cable_id, author_nid. */
    public List<String[]> getCables() throws SQLException {
        // Rows come back by ascending created_at; the query sets no order among cables with equal
        // creation times.
        return select("SELECT cable_id, author_nid FROM cables ORDER BY created_at", 2);
    }

    /** The stored messages, oldest first: cable_msg_id, cable_id, sender_nid, encrypted_payload, nonce. */
    public List<String[]> getCableMsgs() throws SQLException {
        // When two messages have the same created_at, delivered_at decides their order.
        return select("SELECT cable_msg_id, cable_id, sender_nid, encrypted_payload, nonce FROM cable_msg ORDER BY created_at, delivered_at", 5);
    }

    /**
     * Reads the first columns values of each row by 1-based index, so columns must not exceed the
     * number of selected columns or getString throws. SQL NULLs come back as null elements, and an
     * empty result gives an empty list, not null.
     */
    private List<String[]> select(String sql, int columns) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql);
             ResultSet rs = pstmt.executeQuery()) {
            while (rs.next()) {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Update or insert into usermap */
    public void upsertUsermap(String userNid, String annodeNid, String lastIpPort, int lastValidBlock) throws SQLException {
        // The unique user and node index decides between insert and update. A repeated pair
        // overwrites last_ip_port, last_valid, last_confirmed and updated_at but keeps id, frens
        // and created_at. On a first insert, created_at takes its column default of the insert
        // time in milliseconds.
        String sql = "INSERT INTO usermap (user_nid, annode_nid, last_ip_port, last_valid, last_confirmed, updated_at) " +
                "VALUES (?, ?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE last_ip_port = VALUES(last_ip_port), last_valid = VALUES(last_valid), last_confirmed = VALUES(last_confirmed), updated_at = VALUES(updated_at)";
        // One timestamp feeds both last_confirmed and updated_at, so the two are equal after each
        // call.
        long now = System.currentTimeMillis();

        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, userNid);
            pstmt.setString(2, annodeNid);
            pstmt.setString(3, lastIpPort);
            pstmt.setInt(4, lastValidBlock);
            pstmt.setLong(5, now);
            pstmt.setLong(6, now);
            pstmt.executeUpdate();
            System.out.println("[Jetty] Updated usermap for: " + userNid);
        }
    }

    /** Delete participant from cable */
    public void deleteParticipant(String cablesID, String participantNid) throws SQLException {
        // Removes the row outright instead of changing its status to LEFT or KICKED. A pair that
        // does not exist deletes nothing, raises no error, and the log line still prints.
        String sql = "DELETE FROM cable_participants WHERE cable_id = ? AND participant_nid = ?";
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, cablesID);
            pstmt.setString(2, participantNid);
            pstmt.executeUpdate();
            System.out.println("[Jetty] Deleted participant: " + participantNid + " from cable " + cablesID);
        }
    }

    /** Delete message from cable */
    public void deleteMessage(String cablesID, String cableMsgID) throws SQLException {
        // Both keys are needed because message ids are unique only within their cable. The cable's
        // last-message columns are not recalculated after a delete.
        String sql = "DELETE FROM cable_msg WHERE cable_id = ? AND cable_msg_id = ?";
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, cablesID);
            pstmt.setString(2, cableMsgID);
            pstmt.executeUpdate();
            System.out.println("[Jetty] Deleted message: " + cableMsgID + " from cable " + cablesID);
        }
    }
}
