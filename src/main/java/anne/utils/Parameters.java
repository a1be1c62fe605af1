/*
 * Holds the JSON field names used by API requests and responses as String constants. Many are
 * paired with an APIParam descriptor that carries the same name, a free-text type, a required flag
 * and a description. Every descriptor, and five prebuilt "missing parameter" error objects, is
 * built once when the class initializes and then shared by every caller. The missing method builds
 * the error JSON for one or more absent fields. isTrue, isFalse and isZero test raw string values
 * for common flag cases. The class is final and holds only static members, so it keeps no per-call
 * state.
 */
package anne.utils;

import anne.http.APIParam;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * Constant parameter names for an Api request or response
 */
public final class Parameters {

    // -------------------------------------------------------------------------
    // Request/response/common field name parameters

    public static final String ABSOLUTE_PATH_PARAMETER = "absolute_path";
    /**
     * Each descriptor builds its name from the matching *_PARAMETER constant, so changing that
     * constant's string also renames the descriptor. ABSOLUTE_PATH marks the field required and
     * types it as a plain string.
     */
    public static final APIParam ABSOLUTE_PATH = APIParam.builder()
            .name(ABSOLUTE_PATH_PARAMETER).type("string").required(true)
            .description("The full system os absolute path of the file").build();

    /**
     * "accountId" and "account" are separate keys. The ACCOUNT descriptor below uses "account", so
     * a request sending "accountId" will not match it.
     */
    public static final String ACCOUNT_ID_PARAMETER = "accountId";
    public static final String ACCOUNT_PARAMETER = "account";
    public static final APIParam ACCOUNT = APIParam.builder()
            .name(ACCOUNT_PARAMETER).type("string").required(true)
            .description("The account id (same as NID)").build();
    
    public static final String ACTION_PARAMETER = "action";
    public static final String ACTIVE_PARAMETER = "active";
    public static final String ADOPT_PARAMETER = "adopt";

    public static final String ALIAS_NAME_PARAMETER = "aliasName";
    public static final String ALT_BE_NID_PARAMETER = "alt_be_nid";
    public static final String ALT_ID_RELN_PARAMETER = "alt_id_reln";
    public static final String ALT_ID_VALUE_PARAMETER = "alt_id_value";
    public static final String AMOUNT_ANNECOIN_PARAMETER = "amountANNECOIN";
    public static final String AMOUNT_NQT_PARAMETER = "amountNQT";
    public static final String AMOUNT_PARAMETER = "amount";
    /**
     * The descriptor is named after AMOUNT_NQT_PARAMETER ("amountNQT"), not "amount" or
     * "amountANNECOIN". Its type is "long", so the value is a whole count of the smallest unit
     * rather than a decimal amount.
     */
    public static final APIParam AMOUNT_ANNIES = APIParam.builder()
            .name(AMOUNT_NQT_PARAMETER).type("long").required(true)
            .description("Amount in smallest currency units (ANNIES)").build();
    
    public static final String API_KEY_PARAMETER = "apiKey";
    /**
     * The required flag and description travel together in the descriptor. Whatever reads APIParam
     * sees the plain-text warning about sending the key only on localhost as part of the
     * parameter's documentation.
     */
    public static final APIParam API_KEY = APIParam.builder()
            .name(API_KEY_PARAMETER).type("string").required(true)
            .description("Your secret API key intended to ONLY be used on localhost"
                    + " as whatever this key is will be seen in plain text"
                    + " if sent across the wire remotely.")
            .build();
    
    public static final String BE_PARAMETER = "be";

    public static final String BDAY_PARAMETER = "birthay_nid";
    public static final String BES_PARAMETER = "bes";
    public static final String BIRTH_FIRSTNAME_PARAMETER = "first_fullname";
    public static final String BIRTH_FULLNAME_PARAMETER = "birth_fullname";
    public static final String BIRTH_LASTNAME_PARAMETER = "birth_lastname";
    public static final String BIRTH_MIDDLENAME_PARAMETER = "middle_fullname";
    public static final String BPLACE_PARAMETER = "birthplace_nid";

    public static final String BLOCK_HEIGHT_PARAMETER = "blockheight";
    public static final String BLOCK_PARAMETER = "block";
    public static final String BROADCAST_PARAMETER = "broadcast";

    public static final String CHASE_TYPES_PARAMETER = "chase_types";
    public static final String CLASS_NIDS_PARAMETER = "class_nids";
    public static final String CLASS_NID_PARAMETER = "class_nid";
    public static final String CODE_PARAMETER = "code";
    public static final String COMMENT_PARAMETER = "comment";
    public static final String COMPLETED_PARAMETER = "completed";
    public static final String CONSTITUENT_OF_NID_PARAMETER = "constituent_of_nid";
    public static final String CONTEXT_PARAMETER = "context";

    public static final String DATA_PARAMETER = "data";
    public static final String DATE_PARAMETER = "date";
    public static final String DDAY_PARAMETER = "deathday_nid";
    public static final String DEADLINE_ACTION_PARAMETER = "deadlineAction";
    public static final String DEADLINE_PARAMETER = "deadline";
    /**
     * Type strings here are free text: this descriptor says "int", while HEIGHT, LIMIT and OFFSET
     * say "integer". No shared constant ties the spellings together, so keep new entries
     * consistent by hand.
     */
    public static final APIParam DEADLINE = APIParam.builder()
            .name(DEADLINE_PARAMETER).type("int").required(false)
            .description("Typically 1440").build();	
    
    public static final String DECRYPTED_MESSAGE_IS_TEXT_PARAMETER = "decryptedMessageIsText";
    public static final String DENY_PARAMETER = "deny";
    public static final String DPLACE_PARAMETER = "deathplace_nid";

    public static final String ENCRYPTED_MESSAGE_DATA_PARAMETER = "encryptedMessageData";
    public static final String ENCRYPTED_MESSAGE_NONCE_PARAMETER = "encryptedMessageNonce";
    public static final String ENCRYPT_PARAMETER = "encrypt";
    /**
     * ENCRYPT is an optional boolean. A raw string value for it can be tested with isTrue or
     * isFalse at the end of this class.
     */
    public static final APIParam ENCRYPT = APIParam.builder()
            .name(ENCRYPT_PARAMETER).type("boolean").required(false)
            .description("A flag indicating the message will be encrypted")
            .build();
    
    public static final String ENCRYPT_TO_SELF_MESSAGE_DATA = "encryptToSelfMessageData";
    public static final String ENCRYPT_TO_SELF_MESSAGE_NONCE = "encryptToSelfMessageNonce";
    public static final String ERROR_MESSAGE = "error_msg";
    public static final String EXACT_PARAMETER = "exact";
    /**
     * EXACT and HISTORIC both state a default of false in their descriptions. Both are optional
     * booleans, so an absent value is meant to behave like "false".
     */
    public static final APIParam EXACT = APIParam.builder()
            .name(EXACT_PARAMETER).type("boolean").required(false)
            .description("Whether to require exact matches (default: false)")
            .build();
    
    public static final String EXP_DELEGATION = "expect_delegation";
    public static final String EXT_PARAMETER = "ext";
    /**
     * EXT is required and holds only the extension text, kept apart from FILENAME_PARAMETER and
     * OVERRIDE_NAME.
     */
    public static final APIParam EXT = APIParam.builder()
            .name(EXT_PARAMETER).type("string").required(true)
            .description("the file extension")
            .build();

    public static final String FEE_NQT_PARAMETER = "feeNQT";
    /**
     * This descriptor uses "feeNQT", not FEE_PARAMETER ("fee"). It is flagged required(true) even
     * though its description reads "(optional)", so the flag and the text can disagree.
     */
    public static final APIParam FEE_ANNIES = APIParam.builder()
            .name(FEE_NQT_PARAMETER).type("long").required(true)
            .description("Transaction fee in smallest currency units (optional)").build();
    
    public static final String FEE_PARAMETER = "fee";
    public static final String FILENAME_PARAMETER = "filename";
    public static final String FIRST_INDEX_PARAMETER = "firstIndex";
    public static final String FLATHEXINT_PARAMETER = "flathexint";
    public static final String FROM_PARAMETER = "from";
    public static final String FROMS_PARAMETER = "froms";

    /**
     * "fullHash" and "referencedTransactionFullHash" are different keys. FULLHASH_PARAM on the
     * next line holds the same string as REFERENCED_TRANSACTION_FULL_HASH_PARAMETER further down,
     * so both constants address one JSON field.
     */
    public static final String FULL_HASH_PARAMETER = "fullHash";
    public static final String FULLHASH_PARAM = "referencedTransactionFullHash";
    /**
     * FULLHASH is optional: a transaction without a referenced hash omits the field entirely.
     */
    public static final APIParam FULLHASH = APIParam.builder()
            .name(FULLHASH_PARAM).type("string").required(false)
            .description("The hex string hash of the referenced transaction "
                    + "that serves as a pre-requisite to be mined before this transaction can be processed.")
            .build();
    
    public static final String GARDEN_TYPE_PARAMETER = "garden_type";
    public static final String GHOST_OWNER_PARAMETER = "ghost_owner";
    /**
     * GHOST_OWNER and APPROVED_FOR_NID pass NIDs as strings, not numbers, matching the string form
     * described for NID below.
     */
    public static final APIParam GHOST_OWNER = APIParam.builder()
            .name(GHOST_OWNER_PARAMETER).type("string").required(false)
            .description("The nid long string of the owner of this ghost.")
            .build();
    public static final String APPROVED_FOR_NID_PARAMETER = "approved_for_nid";
    public static final APIParam APPROVED_FOR_NID = APIParam.builder()
            .name(APPROVED_FOR_NID_PARAMETER).type("string").required(false)
            .description("The nid long string that is approved for ANTOR "
                    + "(or other) processes.")
            .build();

    public static final String GENDER_PARAMETER = "gender_flag";

    public static final String HEIGHT_PARAMETER = "height";
    /**
     * HEIGHT is required, and its description gives 0 the meaning "get all". A caller must send an
     * explicit 0 to get every level rather than leaving the field out.
     */
    public static final APIParam HEIGHT = APIParam.builder()
            .name(HEIGHT_PARAMETER).type("integer").required(true)
            .description("Filter by height/depth level in the graph structure, "
                    + "0 for get all")
            .build();
    
    public static final String HISTORIC_PARAMETER = "historic";
    public static final APIParam HISTORIC = APIParam.builder()
            .name(HISTORIC_PARAMETER).type("boolean").required(false)
            .description("Include historical data (default: false)")
            .build();
    
    public static final String HOST_PARAMETER = "host";
    public static final String ID_PARAMETER = "id";

    public static final String IMMUTABLE_PARAMETER = "immutable";
    public static final String INCLUDE_COUNTS_PARAMETER = "includeCounts";
    public static final String INCLUDE_TRANSACTIONS_PARAMETER = "includeTransactions";

    public static final String LAST_INDEX_PARAMETER = "lastIndex";
    public static final String LAST_UNCONFIRMED_TRANSACTION_TIMESTAMP_PARAMETER = "lastUnconfirmedTransactionTimestamp";
    public static final String LET_PARAMETER = "let";
    public static final String LIMIT_PARAMETER = "limit";
    /**
     * LIMIT is flagged required, yet its description names a default of 100 and a max of 500. This
     * descriptor enforces neither number; it only documents them.
     */
    public static final APIParam LIMIT = APIParam.builder()
            .name(LIMIT_PARAMETER).type("integer").required(true)
            .description("Maximum number of results to return (default: 100, max: 500)")
            .build();
    
    public static final String LIMIT_UNCONFIRMED_TRANSACTIONS_RETRIEVED_PARAMETER = "limitUnconfirmedTransactionsRetrieved";
    /**
     * The constant is called LOCAL_NID but its key is "old_nid". It pairs with NEW_NID ("new_nid")
     * to describe a local nid and the real nid that replaced it.
     */
    public static final String LOCAL_NID_PARAMETER = "old_nid";
    public static final APIParam LOCAL_NID = APIParam.builder()
            .name(LOCAL_NID_PARAMETER).type("string").required(true)
            .description("Neuron ID - unique nid.  "
                    + "The old 999999 prefixed local-only annode nid that was upgraded.")
            .build();
    /**
     * "max_results" is a separate key from LIMIT's "limit"; the two are not aliases of each other.
     */
    public static final String MAX_RESULTS_PARAMETER= "max_results";
    
    public static final String MESSAGE_IS_TEXT_PARAMETER = "messageIsText";
    public static final String MESSAGE_PARAMETER = "message";
    /**
     * MESSAGE_PARAMETER ("message") holds the same string as RESPONSE_MESSAGE further down. A JSON
     * object that sets both would keep only one of the two values.
     */
    public static final APIParam MESSAGE = APIParam.builder()
            .name(MESSAGE_PARAMETER).type("string").required(true)
            .description("The messsage to be sent")
            .build();

    public static final String MESSAGE_TO_ENCRYPT_IS_TEXT_PARAMETER = "messageToEncryptIsText";
    public static final String MESSAGE_TO_ENCRYPT_PARAMETER = "messageToEncrypt";
    public static final String MESSAGE_TO_ENCRYPT_TO_SELF_IS_TEXT_PARAMETER = "messageToEncryptToSelfIsText";
    public static final String MESSAGE_TO_ENCRYPT_TO_SELF_PARAMETER = "messageToEncryptToSelf";
  
    public static final String MSG_THAT_WAS_SIGNED_PARAMETER = "msg_that_was_signed";
    /**
     * Static final fields are initialized in textual order. Calling missing here works because its
     * argument is a compile-time constant and missing reads no other static field. The result is a
     * single JsonObject, for example {"errorCode":3,"errorDescription":"\"msg_that_was_signed\"
     * not specified"}, shared by every use.
     */
    public static final JsonElement MISSING_MSG_THAT_WAS_SIGNED = Parameters.missing(MSG_THAT_WAS_SIGNED_PARAMETER);        
    public static final APIParam MSG_THAT_WAS_SIGNED = APIParam.builder()
            .name(MSG_THAT_WAS_SIGNED_PARAMETER).type("string").required(true)
            .description("Original message that was signed for verification")
            .build();

    public static final String NAME_PARAMETER = "name";
    public static final APIParam NAME = APIParam.builder()
            .name(NAME_PARAMETER).type("string").required(false)
            .description("Name for search or creation operations")
            .build();
    
    public static final String NAME_SUFFIX_PARAMETER = "suffix";
    public static final String NEW_NID_PARAMETER = "new_nid";
    public static final APIParam NEW_NID = APIParam.builder()
            .name(NEW_NID_PARAMETER).type("string").required(true)
            .description("Neuron ID - unique nid.  "
                    + "The new nid of the real file that was just upgraded.")
            .build();
    
    public static final String NID_PARAMETER = "nid";
    public static final APIParam NID = APIParam.builder()
            .name(NID_PARAMETER).type("string").required(true)
            .description("Neuron ID - unique nid.  "
                    + "Use the always-positive unsigned NID long, as a string.")
            .build();
    
    /**
     * NIDS, TXIDS, RELNS and TYPES declare type "string[]", an array of strings. WVS below uses
     * "array stringified" instead, so it arrives as one string.
     */
    public static final String NIDS_PARAMETER = "nids";
    public static final APIParam NIDS = APIParam.builder()
            .name(NIDS_PARAMETER).type("string[]").required(true)
            .description("Array of Neuron IDs")
            .build();
    
    public static final String NONCE_PARAMETER = "nonce";
    public static final String NTYPE_PARAMETER = "ntype";
    /**
     * NTYPE_OPTIONAL and NTYPE_REQUIRED share the name "ntype" and the description and differ only
     * in the required flag. An endpoint picks whichever matches whether it can work without the
     * field.
     */
    public static final APIParam NTYPE_OPTIONAL = APIParam.builder()
            .name(NTYPE_PARAMETER).type("int").required(false)
            .description("the neuron type (0=class, 1=inst)")
            .build();
    
    public static final APIParam NTYPE_REQUIRED = APIParam.builder()
            .name(NTYPE_PARAMETER).type("int").required(true)
            .description("the neuron type (0=class, 1=inst)")
            .build();

    public static final String NUM_BLOCKS_PARAMETER = "numBlocks";
    /**
     * Only the description ties NUM_BLOCKS to HEIGHT ("either this or height"). No code in this
     * class enforces that one of the two is present; missing with two names builds the matching
     * error.
     */
    public static final APIParam NUM_BLOCKS = APIParam.builder()
            .name(NUM_BLOCKS_PARAMETER).type("integer").required(false)
            .description("Number of blocks to popoff.  "
                    + "Either this or height is required.")
            .build();
    
    public static final String NUMBER_OF_CONFIRMATIONS_PARAMETER = "numberOfConfirmations";
    public static final String OFFSET_PARAMETER = "offset";
    /**
     * OFFSET and LIMIT together describe paging. OFFSET is flagged required even though its
     * description gives a default of 0.
     */
    public static final APIParam OFFSET = APIParam.builder()
            .name(OFFSET_PARAMETER).type("integer").required(true)
            .description("Number of results to skip for pagination (default: 0)")
            .build();
    
    public static final String OVERRIDE_NAME_PARAMETER = "override_name";
    public static final APIParam OVERRIDE_NAME = APIParam.builder()
            .name(OVERRIDE_NAME_PARAMETER).type("string").required(false)
            .description("Name to use for filename to override the existing name of the file")
            .build();
    
    /**
     * The constant is named PARENT_CLASS but carries the key "parent_nid".
     */
    public static final String PARENT_CLASS = "parent_nid";
    public static final String PAYLOAD_PARAMETER = "payload";
    public static final String PAYLOAD_JO_PARAMETER = "payload_jo";
    public static final String PEER_PARAMETER = "peer";
    public static final String PEERUID_PARAMETER = "puid";
    public static final String PRICE_PARAMETER = "price";
    public static final String PROOF_SIG_PARAMETER = "proof_sig";
    /**
     * One prebuilt error object for an absent "proof_sig", built the same way as
     * MISSING_MSG_THAT_WAS_SIGNED and shared by every use.
     */
    public static final JsonElement MISSING_PROOF_SIG = Parameters.missing(PROOF_SIG_PARAMETER);        
    public static final APIParam PROOF_SIG = APIParam.builder()
            .name(PROOF_SIG_PARAMETER).type("string").required(true)
            .description("Proof signature for authentication")
            .build();
    
    /**
     * "publicKey" is also the value of SENDER_PK_PARAMETER further down, so both constants name
     * the same JSON field.
     */
    public static final String PUBLIC_KEY_PARAMETER = "publicKey";
    public static final String RECEIVER_ID_PARAMETER = "receiverId";
    public static final String RECIPIENT_PK_PARAMETER = "recipientPublicKey";
    /**
     * This descriptor's name is the literal "recipientPublicKey" rather than
     * RECIPIENT_PK_PARAMETER. The string matches today, but changing the constant would not rename
     * the descriptor.
     */
    public static final APIParam RECIPIENT_PK = APIParam.builder()
            .name("recipientPublicKey").type("hex string").required(true)
            .description("The hexstring public key of the sender nid")
            .build();
    
    /**
     * RECIPIENT_PUBLIC_KEY_PARAMETER holds the same string as RECIPIENT_PK_PARAMETER, so the two
     * constants address one field.
     */
    public static final String RECIPIENT_PUBLIC_KEY_PARAMETER = "recipientPublicKey";
    /**
     * The constant says RECIPIENT_SIG, but the key on the wire is the short "sig".
     */
    public static final String RECIPIENT_SIG_PARAMETER = "sig";
    public static final String RECIPIENT_PARAMETER = "recipient";
    public static final APIParam RECIPIENT = APIParam.builder()
            .name(RECIPIENT_PARAMETER).type("string").required(true)
            .description("Recipient account ID or address")
            .build();
    
    public static final String RECIPIENTS_PARAMETER = "recipients";
    public static final String REFERENCED_TRANSACTION_FULL_HASH_PARAMETER = "referencedTransactionFullHash";
    public static final String REFERENCED_TRANSACTION_PARAMETER = "referencedTransaction";
    public static final String RELN_PARAMETER = "reln";
    public static final APIParam RELN = APIParam.builder()
            .name(RELN_PARAMETER).type("string").required(false)
            .description("The reln NID of the relon")
            .build();
    
    public static final String RELNS_PARAMETER = "relns";
    public static final APIParam RELNS = APIParam.builder()
            .name(RELNS_PARAMETER).type("string[]").required(false)
            .description("Array of reln NIDs")
            .build();
    
    /**
     * RESPONSE_MESSAGE and RESPONSE_STATUS are keys used in response bodies, not request inputs.
     * "message" collides with MESSAGE_PARAMETER.
     */
    public static final String RESPONSE_MESSAGE = "message";

    public static final String RESPONSE_STATUS = "status";
    public static final String SECRET_PHRASE_PARAMETER = "secretPhrase";

    public static final String SENDER_NID_PARAMETER = "sender_nid";
    /**
     * SENDER_NID is typed as a string NID. Its description ties it to an account whose seed sits
     * in the config.
     */
    public static final APIParam SENDER_NID = APIParam.builder()
            .name(SENDER_NID_PARAMETER).type("string").required(true)
            .description("The NID of the admin account with seed in the config "
                    + "which will sign the transaction.")
            .build();
    
    public static final String SENDER_PK_PARAMETER = "publicKey";
    /**
     * SENDER_PK uses the shared "publicKey" key, and its type "hex string" is another free-text
     * type value.
     */
    public static final APIParam SENDER_PK = APIParam.builder()
            .name(SENDER_PK_PARAMETER).type("hex string").required(true)
            .description("The hexstring public key of the sender nid")
            .build();
    
    public static final String SENDER_PARAMETER = "sender";
    public static final String SITE_NID_PARAMETER = "site_nid";
    /**
     * One prebuilt error object for an absent "site_nid", shared by every use.
     */
    public static final JsonElement MISSING_SITE_NID = Parameters.missing(SITE_NID_PARAMETER);        
    public static final APIParam SITE_NID = APIParam.builder()
            .name(SITE_NID_PARAMETER).type("string").required(true)
            .description("Site Neuron ID - unique nid for the site")
            .build();
    
    public static final String SIGNATURE_HASH_PARAMETER = "signatureHash";
    public static final String SIGNED_LONG_PARAMETER = "signed_long";
    /**
     * SIGNED_LONG is typed "long", while UNSIGNED_LONGSTRING below is typed "string". Per the
     * descriptions, the same nid or txid can be passed as a signed long or as an unsigned display
     * string, and each form needs its own field.
     */
    public static final APIParam SIGNED_LONG = APIParam.builder()
            .name(SIGNED_LONG_PARAMETER).type("long").required(true)
            .description("The signed long version of any nid or txid")
            .build();
    
    public static final String SPONSORED_PARAMETER = "sponsored";
    /**
     * SPONSORED is a required boolean, so a caller has to send true or false explicitly rather
     * than omit it.
     */
    public static final APIParam SPONSORED = APIParam.builder()
            .name(SPONSORED_PARAMETER).type("boolean").required(true)
            .description("If set, will include sponsored neurons")
            .build();
    
    public static final String STATE_PARAMETER = "state";
    public static final String SUBTYPE_PARAMETER = "subtype";
    public static final String SYS_REF_TXID = "sys_ref_txid";
    public static final String TEST_PARAMETER = "test_field";
    public static final String TEXT_PARAMETER = "text";
    public static final APIParam TEXT = APIParam.builder()
            .name(TEXT_PARAMETER).type("string").required(false)
            .description("Text string")
            .build();
    
    public static final String TIMESTAMP_PARAMETER = "timestamp";
    /**
     * "TMDB_PID" is the only key in this class written in upper case. Lookups by key are
     * case-sensitive in JSON, so it must be sent exactly this way.
     */
    public static final String TMDB_PID_PARAMETER = "TMDB_PID";

    public static final String TO_PARAMETER = "to";
    public static final String TO_TYPE_PARAMETER = "to_type";
    /**
     * TO_TYPE is a required int whose codes are listed only in the description text.
     */
    public static final APIParam TO_TYPE = APIParam.builder()
            .name(TO_TYPE_PARAMETER).type("int").required(true)
            .description("The to type of the relon (TO_TYPE_ANNE=1, TO_TYPE_STRING=7 etc")
            .build();
    
    public static final String TRANSACTION_BYTES_PARAMETER = "transactionBytes";
    public static final String TRANSACTION_JSON_PARAMETER = "transactionJSON";

    public static final String TRANSACTION_PARAMETER = "transaction";
    public static final String TXID_PARAMETER = "txid";
    /**
     * TXID and TXIDS are both typed as strings, the same way NID and NIDS are.
     */
    public static final APIParam TXID = APIParam.builder()
            .name(TXID_PARAMETER).type("string").required(true)
            .description("Transaction ID")
            .build();
    
    public static final String TXIDS_PARAMETER = "txids";
    public static final APIParam TXIDS = APIParam.builder()
            .name(TXIDS_PARAMETER).type("string[]").required(true)
            .description("Array of transaction IDs")
            .build();
    
    public static final String TYPE_PARAMETER = "type";
    public static final APIParam TYPE = APIParam.builder()
            .name(TYPE_PARAMETER).type("string").required(false)
            .description("Relon type filter")
            .build();
    
    public static final String TYPES_PARAMETER = "types";
    public static final APIParam TYPES = APIParam.builder()
            .name(TYPES_PARAMETER).type("string[]").required(false)
            .description("Array of relon types to filter by")
            .build();
    
    public static final String UNSIGNED_TRANSACTION_BYTES_PARAMETER = "unsignedTransactionBytes";
    public static final String UNSIGNED_TRANSACTION_JSON_PARAMETER = "unsignedTransactionJSON";
    public static final String UNSIGNED_LONGSTRING_PARAMETER = "unsigned_longstring";
    /**
     * UNSIGNED_LONGSTRING is the string counterpart of SIGNED_LONG and is also required.
     */
    public static final APIParam UNSIGNED_LONGSTRING = APIParam.builder()
            .name(UNSIGNED_LONGSTRING_PARAMETER).type("string").required(true)
            .description("The unsigned display-friendly longstring version of any nid or txid")
            .build();
    
    public static final String UPGRADE_TO_REAL_PARAMETER = "upgrade_to_real";
    /**
     * UPGRADE_TO_REAL is required, so the caller must choose true or false rather than rely on a
     * default.
     */
    public static final APIParam UPGRADE_TO_REAL = APIParam.builder()
            .name(UPGRADE_TO_REAL_PARAMETER).type("boolean").required(true)
            .description("true if you wish to create a real neuron and broadcast it to ANNE")
            .build();
    
    public static final String URI_PARAMETER = "uri";
    
    public static final String USER_NID_PARAMETER = "user_nid";
    /**
     * One prebuilt error object for an absent "user_nid", shared by every use.
     */
    public static final JsonElement MISSING_USER_NID = Parameters.missing(USER_NID_PARAMETER);        
    public static final APIParam USER_NID = APIParam.builder()
            .name(USER_NID_PARAMETER).type("string").required(true)
            .description("User Neuron ID - unique nid for the user")
            .build();
    
    public static final String USER_PUB_KEY_PARAMETER = "user_pub_key";
    /**
     * One prebuilt error object for an absent "user_pub_key", shared by every use.
     */
    public static final JsonElement MISSING_USER_PUB_KEY = Parameters.missing(USER_PUB_KEY_PARAMETER);        
    public static final APIParam USER_PUB_KEY = APIParam.builder()
            .name(USER_PUB_KEY_PARAMETER).type("string").required(true)
            .description("User public key, hex string")
            .build();

    public static final String VALUE_PARAMETER = "value";
    /**
     * VALUE is a generic optional string with no type beyond "string". Any parsing is left to the
     * code that reads it.
     */
    public static final APIParam VALUE = APIParam.builder()
            .name(VALUE_PARAMETER).type("string").required(false)
            .description("Generic value parameter")
            .build();
    
    public static final String WVS_PARAMETER = "wvs";
    /**
     * WVS is typed "array stringified": the list arrives as one string value rather than a JSON
     * array. Its contents are owner NIDs used as a filter.
     */
    public static final APIParam WVS = APIParam.builder()
            .name(WVS_PARAMETER).type("array stringified").required(false)
            .description("A list of neuron owner NIDs that filter the results.  "
                    + "Typically set to ANNE or the self NID to filter out "
                    + "non-ANNE ownwed and non-self worldviews.")
            .build();
    

    // -------------------------------------------------------------------------
    // Error Responses
    
    public static JsonElement missing(String... paramName) {
        // Builds a new JsonObject on each call. One name gives a quoted message, for example
        // missing("nid") produces "\"nid\" not specified". Several names give a list, for example
        // missing("numBlocks", "height") produces "At least one of [numBlocks, height] must be
        // specified". Calling it with no names takes the else branch and gives "At least one of []
        // must be specified". A null array throws NullPointerException at the length check.
        JsonObject response = new JsonObject();
        // Every error from this method carries the same errorCode of 3, whatever names are given.
        // Only errorDescription tells one case from another.
        response.addProperty("errorCode", 3);
        if (paramName.length == 1) {
            // A null element here is joined as the text "null", giving "\"null\" not specified",
            // not an exception.
            response.addProperty("errorDescription", "\"" + paramName[0] + "\" not specified");
        } else {
            // Arrays.toString writes the names in the order given, inside brackets and separated
            // by ", ".
            response.addProperty("errorDescription", "At least one of " + Arrays.toString(paramName) + " must be specified");
        }
        return response;
    }

    // -------------------------------------------------------------------------
    // Common Scenario Detection

    public static boolean isFalse(final String text) {
        // The literal is the receiver of equalsIgnoreCase, so null returns false instead of
        // throwing. "FALSE" matches, but " false" with a space does not, since nothing is trimmed.
        return "false".equalsIgnoreCase(text);
    }

    public static boolean isTrue(final String text) {
        // Matches "true" in any letter case. Input that is neither "true" nor "false", such as
        // "yes", "1" or null, makes both isTrue and isFalse return false, which leaves a third,
        // unset-or-invalid case for the caller.
        return "true".equalsIgnoreCase(text);
    }

    public static boolean isZero(final String recipientValue) {
        // Only the exact string "0" matches. "00", "-0", " 0" and null all return false, because
        // there is no numeric parsing or trimming.
        return "0".equals(recipientValue);
    }

}
