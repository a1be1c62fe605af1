/*
 * Keeps one shared static map from request-type names to their APIDocumentation, filled by a
 * static initializer when the class loads. Each entry pairs a title and description with tag,
 * parameter and response-field lists; parameters come from Parameters and response fields from
 * APIRFS. Callers fetch one entry by name with getDocumentation, or gather the names that carry a
 * tag with getAPIsByTag. register is public and writes to the same map, so entries can be added or
 * replaced after loading.
 */
package anne.http;

import anne.utils.Parameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class APIDocumentationRegistry {

  /**
   * Must stay above the static block: static initializers run in text order, so register would
   * otherwise put into a null map. A HashMap keeps no insertion order.
   */
  private static final Map<String, APIDocumentation> DOCUMENTATION = new HashMap<>();

  static {

    // Takes the same single account parameter as getBalance, but the response adds activation,
    // NID, keyless and real-public-key fields. It is tagged HYPERGRAPH as well as ACCOUNTS, so a
    // HYPERGRAPH tag search finds it.
    register("getNeuronBalance", new APIDocumentation(
        "Get balance",
        "Get the balance of a known ANNE account/neuron.  More robust than getBalance as this returns key account and neuron information.",
        Arrays.asList(APITag.ACCOUNTS, APITag.HYPERGRAPH),
        Arrays.asList(
            Parameters.ACCOUNT
        ),
        Arrays.asList(
            APIRFS.BALANCE_NQT,
            APIRFS.ANNIES,
            APIRFS.UNCONFIRMED_BALANCE_NQT,
            APIRFS.FORGED_BALANCE_NQT,
            APIRFS.SCATBALANCE,
            APIRFS.PUBLIC_KEY,
            APIRFS.ACTIVATED,
            APIRFS.NID,
            APIRFS.KEYLESS,
            APIRFS.VALID_REAL_PUB_KEY,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // An empty parameter list is passed rather than null, so getParameters returns an empty list
    // for this entry.
    register("debug_ShareMiners", new APIDocumentation(
        "debug Share Miners",
        "Show the Share miners this annode has in RAM for the potential next mined block.",
        Arrays.asList(APITag.DEBUG, APITag.UTILS, APITag.MINING),
        Arrays.asList(
        ),
        Arrays.asList(
            APIRFS.HEIGHT,
            APIRFS.SHARE_MINER_LIST,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));



    // Shares its first six response fields with getNeuronBalance and drops the activation and
    // key-status ones. Its only tag is ACCOUNTS, so getAPIsByTag(APITag.HYPERGRAPH) lists
    // getNeuronBalance but not this entry.
    register("getBalance", new APIDocumentation(
        "Get balance",
        "Get the balance of a known ANNE account/neuron.  Accounts are blockchain-side and account ids are the same as the NID on the hypergraph side.",
        Arrays.asList(APITag.ACCOUNTS),
        Arrays.asList(
            Parameters.ACCOUNT
        ),
        Arrays.asList(
            APIRFS.BALANCE_NQT,
            APIRFS.ANNIES,
            APIRFS.UNCONFIRMED_BALANCE_NQT,
            APIRFS.FORGED_BALANCE_NQT,
            APIRFS.SCATBALANCE,
            APIRFS.PUBLIC_KEY,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // Takes NID, HEIGHT, LIMIT and OFFSET, the same four parameters getAllMyStuff lists, and
    // answers with two relon field groups plus processing time.
    register("getAllNumesForNid", new APIDocumentation(
        "Get all numes for nid",
        "Get all the numes that a NID.",
        Arrays.asList(APITag.HYPERGRAPH),
        Arrays.asList(
            Parameters.NID, Parameters.HEIGHT, Parameters.LIMIT, Parameters.OFFSET
        ),
        Arrays.asList(
            APIRFS.NARR_RELONS,
            APIRFS.NAPLEX_RELONS,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // Takes no parameters and reports only STATUS and processing time; the DEBUG, A2A and FILES
    // tags put it in all three tag searches.
    register("debug_antor", new APIDocumentation(
        "debug antor",
        "Debug antor by viewing the relevant annode config properties",
        Arrays.asList(APITag.DEBUG, APITag.A2A, APITag.FILES),
        Arrays.asList(
        ),
        Arrays.asList(
            APIRFS.STATUS,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));


    // Carries four tags, so it shows up in getAPIsByTag results for LOCALHOST_ONLY, HYPERGRAPH,
    // A2A and FILES alike.
    register("localAnnodeFileUpgradedCleanup", new APIDocumentation(
        "Local Annode File Upgraded Cleanup",
        "A local-only annode file has been converted to a ghost in an ANNE app and then broadcast.  Clean up local-only annode memory and move the file.",
        Arrays.asList(APITag.LOCALHOST_ONLY, APITag.HYPERGRAPH, APITag.A2A, APITag.FILES),
        Arrays.asList(
            Parameters.LOCAL_NID, Parameters.NEW_NID, Parameters.EXT
        ),
        Arrays.asList(
            APIRFS.STATUS,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // Lists five parameters, and its response adds REASON and FILEJO beside STATUS.
    register("uploadNewFileByPath", new APIDocumentation(
        "upload a file by path",
        "Upload a new file on local computer to be a ghost and/or be upgraded to a real ANNE neuron",
        Arrays.asList(APITag.LOCALHOST_ONLY, APITag.HYPERGRAPH, APITag.FILES),
        Arrays.asList(
            Parameters.ABSOLUTE_PATH, Parameters.UPGRADE_TO_REAL, Parameters.OVERRIDE_NAME, Parameters.GHOST_OWNER,
            Parameters.APPROVED_FOR_NID
        ),
        Arrays.asList(
            APIRFS.STATUS,
            APIRFS.REASON,
            APIRFS.FILEJO,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // Takes no parameters and answers with nine response fields, from HEIGHT through
    // REQUESTED_PROCESSING_TIME.
    register("latestReleases", new APIDocumentation(
        "latest releases",
        "Latest release file nids pulled from the hypergraph used to support file downloads and key annode file distribution.",
        Arrays.asList(APITag.HYPERGRAPH, APITag.A2A),
        Arrays.asList(
        ),
        Arrays.asList(
            APIRFS.HEIGHT, APIRFS.THIS_VERSION, APIRFS.LATEST_VERSION, APIRFS.NETWORK, APIRFS.ANNODE_ZIP_NID,
            APIRFS.ANNODE_WIN_ZIP_NID, APIRFS.MARIA_SNAP, APIRFS.MARIA_SNAP_NAME,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // Counterpart of debug_signedToUnsigned: both take one parameter and report STATUS, REASON,
    // RESULT and processing time; here the parameter is UNSIGNED_LONGSTRING.
    register("debug_unsignedToSigned", new APIDocumentation(
        "debug : signed-to-unsigned",
        "Convert a user-friendly display string of account id, nid, or txid into the back-end used signed long found int he DB tables and logs.  To convert from signed long to unsigned user-friendly display, use debug_signedToUnsigned.",
        Arrays.asList(APITag.UTILS),
        Arrays.asList(
            Parameters.UNSIGNED_LONGSTRING
        ),
        Arrays.asList(
            APIRFS.STATUS,
            APIRFS.REASON,
            APIRFS.RESULT,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // Takes SIGNED_LONG. With the UTILS tag, getAPIsByTag(APITag.UTILS) returns both converters
    // along with debug_ShareMiners and popOff.
    register("debug_signedToUnsigned", new APIDocumentation(
        "debug : signed-to-unsigned",
        "All nids are signed longs under the hood.  Convert negative txids or nids from log views or the db into their positive display user-friendly (app-facing) nid long string.  To convert from user-friendly unsigned to get the actual signed long, use debug_unsignedToSigned.",
        Arrays.asList(APITag.UTILS),
        Arrays.asList(
            Parameters.SIGNED_LONG
        ),
        Arrays.asList(
            APIRFS.STATUS,
            APIRFS.REASON,
            APIRFS.RESULT,
            APIRFS.REQUESTED_PROCESSING_TIME
        )

    ));

    // Its response list ends with RESULTS and does not include REQUESTED_PROCESSING_TIME.
    register("getAllMyStuff", new APIDocumentation(
        "Get all my stuff",
        "Get all relons pertaining to a NID for use in apps. This gets stuff from / to the NID.",
        Arrays.asList(APITag.HYPERGRAPH),
        Arrays.asList(
            Parameters.NID,
            Parameters.HEIGHT,
            Parameters.LIMIT,
            Parameters.OFFSET

        ),
        Arrays.asList(
            APIRFS.BLOCK_HEIGHT,
            APIRFS.STATUS,
            APIRFS.RESULT,
            APIRFS.RESULTS
        )

    ));

    // Same tags and response fields as getAllMyStuff, with a SPONSORED parameter added after
    // HEIGHT.
    register("getAllMyStuff_SPandOB", new APIDocumentation(
        "Get all my stuff, sponsored/owned",
        "Get all relons pertaining to a NID for use in apps.  This gets sponsored and owned stuff.",
        Arrays.asList(APITag.HYPERGRAPH),
        Arrays.asList(
            Parameters.NID,
            Parameters.HEIGHT,
            Parameters.SPONSORED,
            Parameters.LIMIT,
            Parameters.OFFSET

        ),
        Arrays.asList(
            APIRFS.BLOCK_HEIGHT,
            APIRFS.STATUS,
            APIRFS.RESULT,
            APIRFS.RESULTS
        )

    ));

    // The response list is empty, so getResponseFields returns an empty list rather than null.
    register("sendAnne", new APIDocumentation(
        "Send Annee",
        "Create a message transaction to a recipient.  Js app will sign and broadcast.  See SendAnneLocalhostAdmin to create, sign and broadcast TX in one go.",
        Arrays.asList(APITag.ACCOUNTS, APITag.CREATE_TRANSACTION, APITag.MESSAGES, APITag.ONBOARDING),
        Arrays.asList(
            Parameters.RECIPIENT, Parameters.MESSAGE, Parameters.ENCRYPT, Parameters.SENDER_PK, Parameters.FEE_ANNIES,
            Parameters.DEADLINE, Parameters.RECIPIENT_PK, Parameters.FULLHASH
        ),
        Arrays.asList(

        )
    ));

    // Differs from sendAnne in taking SENDER_NID where sendAnne takes RECIPIENT, and in its extra
    // LOCALHOST_ONLY tag.
    register("sendAnneLocalhostOnly", new APIDocumentation(
        "Send Annee",
        "Create, sign and broadcast a message transaction to a recipient directly from the Annode.",
        Arrays.asList(APITag.LOCALHOST_ONLY, APITag.ACCOUNTS, APITag.CREATE_TRANSACTION, APITag.MESSAGES, APITag.ONBOARDING),
        Arrays.asList(
            Parameters.SENDER_NID, Parameters.MESSAGE, Parameters.ENCRYPT, Parameters.SENDER_PK, Parameters.FEE_ANNIES,
            Parameters.DEADLINE, Parameters.RECIPIENT_PK, Parameters.FULLHASH
        ),
        Arrays.asList(

        )
    ));

    // Takes four parameters, a subset of sendAnne's, and declares no response fields.
    register("sendMessage", new APIDocumentation(
        "Send Message",
        "Creates and sends a message transaction to a recipient.",
        Arrays.asList(APITag.MESSAGES, APITag.CREATE_TRANSACTION),
        Arrays.asList(
            Parameters.RECIPIENT, Parameters.MESSAGE, Parameters.FEE_ANNIES, Parameters.DEADLINE
        ),
        Arrays.asList(

        )
    ));


    // Lists API_KEY next to NUM_BLOCKS and HEIGHT, and its five tags include ADMIN, so it appears
    // in ADMIN tag searches.
    register("popOff", new APIDocumentation(
        "Pop Off",
        "Pops off blocks in the event of need for manual rollback.",
        Arrays.asList(APITag.ADMIN, APITag.BLOCKS, APITag.UTILS, APITag.TRANSACTIONS, APITag.HYPERGRAPH),
        Arrays.asList(
            Parameters.NUM_BLOCKS, Parameters.HEIGHT, Parameters.API_KEY
        ),
        Arrays.asList(

        )
    ));

    // Parameters are listed as NID, OFFSET, HEIGHT, LIMIT; this order is what getParameters
    // returns.
    register("queryForInstChildren", new APIDocumentation(
        "Query for the child instances of a parent class",
        "Retrieves the direct child neurons of a neuron.",
        Arrays.asList(APITag.HYPERGRAPH),
        Arrays.asList(
            Parameters.NID, Parameters.OFFSET, Parameters.HEIGHT, Parameters.LIMIT
        ),
        Arrays.asList(

        )
    ));


  }

  /**
   * Returns null for a name never registered. The match is exact and case-sensitive String
   * equality, so "getbalance" does not find "getBalance".
   */
  public static APIDocumentation getDocumentation(String requestType) {
    return DOCUMENTATION.get(requestType);
  }

  /**
   * A second call with the same request type replaces the earlier entry, because HashMap.put
   * overwrites the value for an existing key.
   */
  public static void register(String requestType, APIDocumentation documentation) {
    DOCUMENTATION.put(requestType, documentation);
  }

  /**
   * Walks every entry and keeps the keys whose tag list contains the given tag by equals. The
   * result follows HashMap iteration order, not registration order, and is an empty list when no
   * entry has the tag. For example, APITag.FILES yields debug_antor,
   * localAnnodeFileUpgradedCleanup and uploadNewFileByPath in some order.
   */
  public static List<String> getAPIsByTag(APITag tag) {
    return DOCUMENTATION.entrySet().stream()
                        .filter(entry -> entry.getValue().getTags().contains(tag))
                        .map(Map.Entry::getKey)
                        .collect(Collectors.toList());
  }
}
