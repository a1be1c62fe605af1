/*
 * Holds the shared vocabulary for API responses. Each String constant is the literal key written
 * into a response. Each APIResponseField pairs such a key with a free-text type label and a
 * human-readable description. Most keys exist only as bare strings; the ones wrapped in an
 * APIResponseField also carry documentation of what the value means. Several fields reuse one key
 * or repeat a literal instead of the matching constant, so renaming a key means changing every
 * place that spells it. The class has no methods; every member is a static field initialized when
 * the class loads.
 */
package anne.http;

/**
 * Every member is static, so callers refer to members as APIRFS.NAME and never need an instance.
 */
public class APIRFS {
    //RFS short for response field strings
    
    public static final String ACCOUNT_RESPONSE = "account";
    public static final String ACCOUNTS_RESPONSE = "accounts";

    public static final String LATEST_VERSION_RESPONSE = "latest_version";
    /**
     * The three constructor arguments are, in order: the key constant declared just above, a type
     * label, and the description. The type labels used in this class are string, long, int, char,
     * boolean, array, object and JsonObject.
     */
    public static APIResponseField LATEST_VERSION =new APIResponseField(LATEST_VERSION_RESPONSE, "string", "The latest version that is available.");
    public static final String NETWORK_RESPONSE = "network";
    /**
     * The compiler folds the two literals joined with + into one string; the two leading spaces of
     * the second piece separate the sentences. The text names ANNE and ANNE-TESTNET as the two
     * possible values.
     */
    public static APIResponseField NETWORK =   new APIResponseField(NETWORK_RESPONSE, "string", "The network this annode is on."
            + "  ANNE (MAINNET) or ANNE-TESTNET");

    public static final String ANNODE_ZIP_NID_RESPONSE = "annode_zip_nid";
    /**
     * The generic archive and the Windows 64-bit archive use separate keys, annode_zip_nid and
     * annode_win_x64_zip_nid, so a client picks one by key.
     */
    public static APIResponseField ANNODE_ZIP_NID =   new APIResponseField(ANNODE_ZIP_NID_RESPONSE, "string", "The NID of the latest anne-node .zip file for this network."); 
    public static final String ANNODE_WIN_ZIP_NID_RESPONSE = "annode_win_x64_zip_nid";
    public static APIResponseField ANNODE_WIN_ZIP_NID =   new APIResponseField(ANNODE_WIN_ZIP_NID_RESPONSE, "string", "The NID of the latest anne-node win 64 .zip file for this network."); 

    
    /**
     * The key text starts with mariah_ while the constant names use MARIA_, so a search for the
     * key in responses must use the string value, not the constant name.
     */
    public static final String MARIA_SNAP_NID_RESPONSE = "mariah_snap_nid";
    public static APIResponseField MARIA_SNAP =   new APIResponseField(MARIA_SNAP_NID_RESPONSE, "string", "The NID of the latest maria snap for easy loading."); 
    public static final String MARIA_SNAP_NAME_RESPONSE = "mariah_snap_name";
    /**
     * Unlike the NID field above, this value is a display name, and per its description it also
     * encodes the height of the snap.
     */
    public static APIResponseField MARIA_SNAP_NAME =   new APIResponseField(MARIA_SNAP_NAME_RESPONSE, "string", "The name (for display, and height of snap)"
            + " of the latest mariah snap for easy loading."); 

    public static final String ACTIVATED_RESPONSE = "activated";
    /**
     * The type is char, not boolean: the value is the letter y or n, so a client tests for 'y'
     * instead of true. KEYLESS below follows the same convention.
     */
    public static APIResponseField ACTIVATED =   new APIResponseField(ACTIVATED_RESPONSE, "char", "y for account is activated, "
            + "n for account is not activated (blockchain-side onboarding)"); 
    public static final String AMOUNT_NQT_RESPONSE = "amountNQT";

    /**
     * These two keys lack the _RESPONSE suffix used elsewhere but are plain key strings like the
     * rest.
     */
    public static final String ANNDLE_NAME = "anndle_name";
    public static final String ANNDLE_NID = "anndle_nid";
    
    /**
     * This field and PAYMENT_RELONS have no String constant; their keys awareness and payments
     * exist only as literals inside the constructor call.
     */
    public static APIResponseField AWARENESS_RELONS =   new APIResponseField("awareness", "array", "An Array of Awareness Relons"); 
    
    /**
     * ANNIES_RESPONSE and BALANCE_NQT_RESPONSE hold the same text, balanceNQT, so ANNIES and
     * BALANCE_NQT describe one response member under two names. Changing either constant alone
     * splits them apart.
     */
    public static final String ANNIES_RESPONSE = "balanceNQT";
    /**
     * With the stated ratio of 100 annies per annoecoin, a value of 250 means 2.5 annoecoin. The
     * long label keeps amounts whole in the lowest unit.
     */
    public static APIResponseField ANNIES =   new APIResponseField(ANNIES_RESPONSE, "long", "balance in annies, the lowest unit of "
            + "measure.  100 annies per annoecoin."); 
    
    
    public static final String ASK_ORDER_IDS_RESPONSE = "askOrderIds";
    public static final String ASK_ORDERS_RESPONSE = "askOrders";
    public static final String ATTACHMENT_BYTES_RESPONSE = "attachmentBytes";
    public static final String ATTACHMENT_RESPONSE = "attachment";
    
    public static final String BALANCE_NQT_RESPONSE = "balanceNQT";
    public static APIResponseField BALANCE_NQT=   new APIResponseField(BALANCE_NQT_RESPONSE, "long", "balance in annies, legacy field, same as annies"); 
    
    public static final String BASE_TARGET_RESPONSE = "baseTarget";
    public static final String BLOCK_IDS_RESPONSE = "blockIds";
    public static final String BLOCK_REWARD_NQT_RESPONSE = "blockRewardNQT";
    public static final String BLOCK_REWARD_RESPONSE = "blockReward";
    public static final String BLOCK_RESPONSE = "block";
    public static final String BLOCK_HEIGHT_RESPONSE = "block_height";
    /**
     * BLOCK_HEIGHT (block_height) and HEIGHT (height) have identical descriptions but are distinct
     * keys. A client reading one will not find a value written under the other.
     */
    public static APIResponseField BLOCK_HEIGHT =   new APIResponseField(BLOCK_HEIGHT_RESPONSE, "int", "Height of the blockchain at the time of the query."); 
 
    public static final String BLOCK_SIGNATURE_RESPONSE = "blockSignature";
    public static final String BLOCK_TIMESTAMP_RESPONSE = "blockTimestamp";
    public static final String BLOCKS_RESPONSE = "blocks";
    public static final String BROADCASTED_RESPONSE = "broadcasted";
    public static APIResponseField BROADCASTED =   new APIResponseField(BROADCASTED_RESPONSE, "boolean", "Whether transaction was broadcast"); 

    public static final String CONFIRMATIONS_RESPONSE = "confirmations";
    public static final String CREATION_BYTES_RESPONSE = "creationBytes";
    public static final String DATA_RESPONSE = "data";
    public static final String DEADLINE_ACTION_RESPONSE = "deadlineAction";
    public static final String DEADLINE_RESPONSE = "deadline";
    public static final String DECISION_RESPONSE = "decision";
    public static final String DECRYPTED_MESSAGE_RESPONSE = "decryptedMessage";
    public static final String DEPRECATION_RESPONSE = "deprecation";
    public static final String DESCRIPTION_RESPONSE = "description";    
    public static final String DONE_RESPONSE = "done";
    public static final String EC_BLOCK_HEIGHT_RESPONSE = "ecBlockHeight";
    public static final String EC_BLOCK_ID_RESPONSE = "ecBlockId";
    public static final String ERROR_CODE_RESPONSE = "errorCode";
    public static final String ERROR_DESCRIPTION_RESPONSE = "errorDescription";
    public static final String ERROR_RECOURSE = "errorRecourse";
    public static final String ERROR_RESPONSE = "error";
    public static final String ESCROWS_RESPONSE = "escrows";
    public static final String FEE_NQT_RESPONSE = "feeNQT";
    public static final String FILEJO_RESPONSE = "filejo";
    /**
     * The JsonObject label marks a nested object rather than a scalar or an array.
     */
    public static APIResponseField FILEJO =   new APIResponseField(FILEJO_RESPONSE, "JsonObject", "The file details."); 

    public static final String FORGED_BALANCE_NQT_RESPONSE = "forgedBalanceNQT";
    public static APIResponseField FORGED_BALANCE_NQT=   new APIResponseField(FORGED_BALANCE_NQT_RESPONSE, "long", "annies this NID has forged via Solo or Share mining."
            + "  Unclear if this is a legit metric.  Need to audit."); 
    
    public static final String FREQUENCY_RESPONSE = "frequency";
    public static final String FULL_HASH_RESPONSE = "fullHash";
    public static final String GENERATION_SIGNATURE_RESPONSE = "generationSignature";
    public static final String GENERATOR_PUBLIC_KEY_RESPONSE = "generatorPublicKey";
    public static final String GENERATOR_RESPONSE = "generator";
    
    public static final String HEIGHT_RESPONSE = "height";
    public static APIResponseField HEIGHT =   new APIResponseField(HEIGHT_RESPONSE, "int", "Height of the blockchain at the "
            + "time of the query."); 
    public static final String ID_RS_RESPONSE = "idRS";
    public static final String ID_RESPONSE = "id";
    public static final String KEYLESS_RESPONSE = "keyless";
    public static APIResponseField KEYLESS =   new APIResponseField(KEYLESS_RESPONSE, "char", "y for account is keyless, "
            + "n for account is not keyless"); 
    public static final String KEY_VALUES_RESPONSE = "keyValues";
    public static final String LAST_BLOCK_REWARD_NQT_RESPONSE = "lastBlockRewardNQT";
    public static final String LAST_BLOCK_REWARD_RESPONSE = "lastBlockReward";
    public static final String LAST_UNCONFIRMED_TRANSACTION_TIMESTAMP_RESPONSE = "lastUnconfirmedTransactionTimestamp";
    public static final String MESSAGE_RESPONSE = "message";
    public static APIResponseField MESSAGE =   new APIResponseField(MESSAGE_RESPONSE, "string", "An informational message to help "
            + "contextualize the return data"); 
    
    public static final String NAME_RESPONSE = "name";
    public static final String NAPLEX_RESPONSE = "naplex";
    /**
     * This reuses the literal naplex instead of NAPLEX_RESPONSE, so the two must be kept equal by
     * hand. NARR_RELONS below does the same with narrs.
     */
    public static APIResponseField NAPLEX_RELONS =   new APIResponseField("naplex", "object", "An object with results Array of naplex records."); 
    public static final String NARRS_RESPONSE = "narrs";
    public static APIResponseField NARR_RELONS =   new APIResponseField("narrs", "object", "An object with results Array of narr relons."); 
       
    public static final String NEURON_NAME = "neuron_name";
  
    public static final String NEXT_BLOCK_RESPONSE = "nextBlock";
    public static final String NEXT_INDEX_RESPONSE = "nextIndex";
    public static final String NID_RESPONSE = "nid";
    public static APIResponseField NID =   new APIResponseField(NID_RESPONSE, "string", "The NID of the account this balance "
            + "applies to"); 
    public static final String NONCE_RESPONSE = "nonce";
    public static final String NUMBER_PEERS_SENT_TO_RESPONSE = "numberPeersSentTo";
    public static final String NUMBER_OF_TRANSACTIONS_RESPONSE = "numberOfTransactions";
    public static final String PAYLOAD_HASH_RESPONSE = "payloadHash";
    public static final String PAYLOAD_LENGTH_RESPONSE = "payloadLength";
    public static APIResponseField PAYMENT_RELONS =   new APIResponseField("payments", "array", "An Array of Payment Relons"); 

    public static final String PERIOD_RESPONSE = "period";
    public static final String PREVIOUS_BLOCK_HASH_RESPONSE = "previousBlockHash";
    public static final String PREVIOUS_BLOCK_RESPONSE = "previousBlock";
        
    public static final String PUBLIC_KEY_RESPONSE = "publicKey";
    public static APIResponseField PUBLIC_KEY =   new APIResponseField(PUBLIC_KEY_RESPONSE, "string", "The hexstring public key "
            + "of the NID/account"); 
    
    /**
     * The constant name is singular, but the key is reasons with an s; the string value is what
     * appears in a response.
     */
    public static final String REASON_RESPONSE = "reasons";
    public static APIResponseField REASON =   new APIResponseField(REASON_RESPONSE, "string", "The reason the status is not good"); 

    public static final String RECIPIENT_RS_RESPONSE = "recipientRS";
    public static final String RECIPIENT_RESPONSE = "recipient";
    public static final String RECIPIENTS_RESPONSE = "recipients";
    public static final String REFERENCED_TRANSACTION_FULL_HASH_RESPONSE = "referencedTransactionFullHash";    //reveal link to parent tx hash
    /**
     * RELONS and RESULT both use the literal result, the same text as RESULT_RESPONSE. One is
     * described as Narr Relons and the other as generic objects, yet both document the same
     * response member.
     */
    public static APIResponseField RELONS =   new APIResponseField("result", "array", "An Array of Narr Relons"); 
    public static final String REQUESTED_PROCESSING_TIME_RESPONSE = "requestProcessingTime";
    /**
     * Per the description the value is in milliseconds, and it is labelled int.
     */
    public static APIResponseField REQUESTED_PROCESSING_TIME =   new APIResponseField(REQUESTED_PROCESSING_TIME_RESPONSE, "int", "The ms the annode took to "
            + "fulfill the request"); 
    
    
    public static final String RESULT_RESPONSE = "result";
    public static APIResponseField RESULT =   new APIResponseField("result", "array", "An array of objects"); 

    public static final String RESULTS_RESPONSE = "results";
    /**
     * This key differs from result by one letter and is an int count rather than an array. For
     * example, a result array holding three objects pairs with results set to 3.
     */
    public static APIResponseField RESULTS =   new APIResponseField(RESULTS_RESPONSE, "int", "The count of objects in the results return array"); 
    public static final String REQUIRED_SIGNERS_RESPONSE = "requiredSigners";
    public static final String REWARD_RECIPIENT_RESPONSE = "rewardRecipient";
    
    public static final String SCATBALANCE_RESPONSE = "scatbalance";
    /**
     * Per its description, this is an estimate that folds pending mempool transfers and fees into
     * the balance. It can therefore differ from balanceNQT while transactions remain unconfirmed.
     */
    public static APIResponseField SCATBALANCE =   new APIResponseField(SCATBALANCE_RESPONSE, "long", "The best estimate of present balance considering mempool transactions in/out and fire fees"); 

    public static final String SCOOP_NUM_RESPONSE = "scoopNum";
    public static final String SENDER_PUBLIC_KEY_RESPONSE = "senderPublicKey";
    public static final String SENDER_RS_RESPONSE = "senderRS";
    public static final String SENDER_RESPONSE = "sender";
    /**
     * Despite the _PARAMETER suffix, it is used here as a response key, the same way as the
     * _RESPONSE constants.
     */
    public static final String SHARE_MINER_LIST_PARAMETER = "share_miner_list";
    public static APIResponseField SHARE_MINER_LIST =   new APIResponseField(SHARE_MINER_LIST_PARAMETER, "array", "Array of share miner objects documenting the list of known SMs for this block round"); 

    public static final String SIGNATURE_HASH_RESPONSE = "signatureHash";
    public static final String SIGNATURE_RESPONSE = "signature";
    public static final String SIGNERS_RESPONSE = "signers";
    public static final String STATUS_RESPONSE = "status";
    /**
     * Only the value good is defined by this description; REASON carries the explanation for any
     * other status.
     */
    public static APIResponseField STATUS =   new APIResponseField(STATUS_RESPONSE, "string", "Status 'good' for no errors."); 
    public static final String SUBSCRIPTIONS_RESPONSE = "subscriptions";
    public static final String SUBTYPE_RESPONSE = "subtype";  
    public static final String THIS_VERSION_RESPONSE = "this_version";
    public static APIResponseField THIS_VERSION =   new APIResponseField(THIS_VERSION_RESPONSE, "string",  "The version this annode is on."); 
  
    public static final String TIME_NEXT_RESPONSE = "timeNext";    
    public static final String TIME_RESPONSE = "time";    
    public static final String TIMESTAMP_RESPONSE = "timestamp";    
    public static final String TOTAL_AMOUNT_NQT_RESPONSE = "totalAmountNQT";
    public static final String TOTAL_FEE_NQT_RESPONSE = "totalFeeNQT";
    public static final String TRANSACTION_BYTES_RESPONSE = "transactionBytes";
    public static final String TRANSACTION_JSON_RESPONSE = "transactionJSON";
    public static final String TRANSACTION_RESPONSE = "transaction";
    /**
     * TXID is documented under the key transaction, the same text as TRANSACTION_RESPONSE, rather
     * than under a separate txid key.
     */
    public static APIResponseField TXID =   new APIResponseField(TRANSACTION_RESPONSE, "string", "Transaction ID"); 
    public static final String TRANSACTIONS_RESPONSE = "transactions";

    public static final String TYPE_RESPONSE = "type";
      
    public static final String VALID_REAL_PUB_KEY_RESPONSE = "valid_real_pub_key";
    /**
     * Per the description, keyless neurons receive an empty public key from the protocol, so
     * PUBLIC_KEY can be present while this flag is false.
     */
    public static APIResponseField VALID_REAL_PUB_KEY =   new APIResponseField(VALID_REAL_PUB_KEY_RESPONSE, "boolean", "Is the pubkey valid and real?  "
            + "(protocol creates empty pubkeys for keyless neurons, those are NOT real)"); 

    public static final String UNCONFIRMED_BALANCE_NQT_RESPONSE = "unconfirmedBalanceNQT";
    /**
     * Its type label is string, whereas the other NQT balance fields in this class are labelled
     * long.
     */
    public static APIResponseField UNCONFIRMED_BALANCE_NQT=   new APIResponseField(UNCONFIRMED_BALANCE_NQT_RESPONSE, "string", "Legacy field.  Unreliable and confusing."); 
    public static final String UNCONFIRMED_TRANSACTIONS_IDS_RESPONSE = "unconfirmedTransactionIds";
    public static final String UNCONFIRMED_TRANSACTIONS_RESPONSE = "unconfirmedTransactions";
    
    
    
    public static final String UNSIGNED_TRANSACTION_BYTES_RESPONSE = "unsignedTransactionBytes";
    public static final String URI_RESPONSE = "uri";
    public static final String VALIDATE_RESPONSE = "validate";
    public static final String VALUE_RESPONSE = "value";
    public static final String VERIFY_RESPONSE = "verify";  

    /**
     * version is a separate key from this_version and latest_version above, so the three are not
     * interchangeable.
     */
    public static final String VERSION_RESPONSE = "version";

}
