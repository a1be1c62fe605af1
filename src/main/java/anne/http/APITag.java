/*
 * Enumerates the categories used to group API endpoints. Each category carries a short display
 * name and a one-line description, set by the constructor and exposed read-only through two
 * getters. Declaration order fixes ordinal() and the order values() returns, so inserting a tag in
 * the middle renumbers every later one.
 */
package anne.http;

public enum APITag {
    AAUTH("AAUTH","Authentication and authorization endpoints"),
    A2A("A2A","Application-to-application communication"),
    ACCOUNTS("Accounts","Blockchain accounts, same as NID in hypergraph side."),
    ADF("ADF","ANNE development fund."),
    ALTDATA("ALTDATA","Alternative data storage and retrieval"),         
    ANTOR("ANTOR","Encrypted file tranfers via ants"),
    BLOCKS("Blocks","Blockchain block operations and queries"),
    CROSS_CHAIN("Cross-Chain","Cross-chain transactions and bridges"),
    CREATE_TRANSACTION("Create Transaction","Transaction creation and signing"),
    DEBUG("Debug","Intended for debugging purposes"),   
    EXPERIMENTAL("Experimental","Experimental, not yet supported"),
    EXTERNAL_DATA("External Data","Uses non-datachain data"),
    FILES("Files","File storage and management operations"),
    HYPERGRAPH("ANNE Hypergraph","Hypergraph queries and operations"),
    INFO("Server Info","Node information and network status"),
    LEGACY("legacy","inherited function not yet tested, possible deprecation coming."),
    /**
     * The access restriction is only described in this text; the enum holds strings and performs
     * no check itself.
     */
    LOCALHOST_ONLY("Localhost only","API functions only available to use via localhost access and only if the 'LocalhostAdminOn' flag in the annode config is turned on."),
    MESSAGES("Messages","Message creation and retrieval"),        
    METADATA("METADATA","Metadata operations and management"),         
    MINERV3("Mining V3","Used in the new upgraded v3 miner.  Same protocol but more optimal signals."),            
    MINING("Mining","Mining, forging, and block creation"),
    ONBOARDING("Onboarding","Onboard new users via public key and sendANNE transaction."),
    /**
     * The display name Payment relons differs from the constant name, so lookups by display text
     * and by name() give different strings. HYPERGRAPH and INFO differ the same way.
     */
    PAYMENTS("Payment relons","Payment processing and transactions"),
    TRANSACTIONS("Transactions","Transaction history and queries"),
    FEES("Fees","Fee calculation and structure"),
    UTILS("Utils","Utility functions and helpers"),
    ADMIN("Administrator","Administrative and system management"),
    PEER_INFO("Server Peer Info","Peer network information"),
    ERROR_REPORTING("Error Reporting","Error logging and reporting");

    
    private final String displayName;
    private final String description;
    
    /**
     * Enum constructors are implicitly private, so these two strings are fixed per constant and no
     * new tag can be built from outside.
     */
    APITag(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }
    
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
}
