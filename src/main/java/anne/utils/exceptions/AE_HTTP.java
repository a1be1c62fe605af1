/*
 * Builds Gson JSON bodies that describe failed or partly successful requests. Each error builder
 * makes an object with an errorCode taken from one of the code strings declared here, status "bad"
 * and a message, and some also copy the message into an "error" property. The EXIT_GOOD_BUT
 * overloads instead set friendlyCode and status "good-but", and attach record details under both
 * "result" and "results". No builder keeps state between calls; each one reads the current value
 * of the shared static code fields when it runs.
 */
package anne.utils.exceptions;

import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsRecord;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class AE_HTTP {

  // Broad Error Paradigms
  public static String INCORRECT_REQUEST = "777.1.0"; // general incorrect request error
  /**
   * Codes follow the 777.group.detail pattern, where the middle part picks the broad group, for
   * example 4 for malformed input and 7 for invalid input.
   */
  public static String INCORRECT_PAYMENT = "777.1.2"; // sent wrong amount of annies
  public static String INCORRECT_PARAMETER = "777.1.3"; // generic for a wrong parameter
  public static String INCORRECT_FEE = "777.1.4"; // sent wrong fee
  public static String INCORRECT_RECIPIENT = "777.1.5"; // sent annies to wrong acct.
  public static String ALREADY_TAKEN = "777.2.0";
  public static String ILLEGAL_ATTEMPT = "777.3.0";
  public static String WRONG_DIMENSION = "777.3.1";
  public static String MALFORMED = "777.4.0"; // generic
  public static String MALFORMED_FROM = "777.4.1";
  public static String MALFORMED_RELN = "777.4.2";
  public static String MALFORMED_TO = "777.4.3";
  public static String MALFORMED_DATE =    "777.4.4";
  public static String MALFORMED_YEAR =    "777.4.5";
  public static String MALFORMED_MONTH =   "777.4.6";
  public static String MALFORMED_DAY =     "777.4.7";
  public static String MALFORMED_ERA =     "777.4.8";
  public static String MALFORMED_CALENDAR =     "777.4.9";
  public static String MALFORMED_NEURON =  "777.4.10";
  /**
   * INVALID and GENERAL_ERROR below hold the same string 777.7.0, so a client reading errorCode
   * cannot tell the two apart.
   */
  public static String INVALID = "777.7.0"; // generic
  public static String INVALID_RELN = "777.7.1";
  public static String INVALID_DIMENSION = "777.7.2";
  public static String INVALID_TO_TYPE = "777.7.3";
  public static String INVALID_TO =    "777.7.4";
  public static String INVALID_FROM =    "777.7.5";
  public static String INVALID_PRUNEARBOR =    "777.7.6";
  public static String INVALID_Q_TYPE =    "777.7.7";
  public static String INVALID_AOE_TYPE =    "777.7.8";
  public static String INVALID_DISTRO_TO_TYPE =    "777.7.9";
  public static String INSUFFICIENT_FUNDS = "777.5.0";
  public static String UNORDINARY_AMOUNT = "777.6.0";
  public static String GENERAL_ERROR = "777.7.0"; // generic invalid error
  public static String SKIP_ERROR = "777.777.777";
  public static String MISSING_RELON_ERROR = "777.8.0";
  public static String ACCT_ERRORS = "777.9.0";
  public static String TXTYPE_NOT_ACTIVE = "777.A.0";
  public static String DUPE_RELON_ERROR = "777.A.1";
  public static String REROUTE_TO_COLLAB = "777.A.2";

  // txtype of the relon being validated (validateRelonConformityWFromAE), as Consts.TXTYPE_*
  public static final byte RELON_IS_3_COLLAB = 3;
  public static final byte RELON_IS_4_MANGOPARTY_CHILD = 4;
  public static final byte RELON_IS_9_ADMIN_RIGHTS = 9;
  
  
  // Specific Errors
  
  public static final JsonElement TXTYPE_NOT_ACTIVE(String pluralLbl) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", TXTYPE_NOT_ACTIVE);
    response.addProperty("status", "bad");
    // pluralLbl is joined with no space, so callers pass a trailing space: "Collabs " gives
    // "Collabs not active right now in ANNE."
    response.addProperty("message", pluralLbl+"not active right now in ANNE.");
    response.addProperty("error", pluralLbl+"not active right now in ANNE.");
    return response;    
  }

  public static final JsonElement SKIP_ERROR(String Msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", SKIP_ERROR);
    response.addProperty("status", "bad");
    response.addProperty("message", Msg);
    response.addProperty("error", Msg);
    return response;    
  }
  
  public static final JsonElement GENERAL_ERROR(String Msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", GENERAL_ERROR);
    response.addProperty("status", "bad");
    response.addProperty("message", Msg);
    response.addProperty("error", Msg);
    return response;    
  }
  
  public static final JsonElement DUPE_RELON_ERROR(String Msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", DUPE_RELON_ERROR);
    response.addProperty("status", "bad");
    response.addProperty("message", Msg);
    response.addProperty("error", Msg);
    return response;        
  }

  public static final JsonElement REROUTE_TO_COLLAB(String Msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", REROUTE_TO_COLLAB);
    response.addProperty("status", "bad");
    response.addProperty("message", Msg);
    // Only this builder adds an errorRecourse property, with the value "retry".
    response.addProperty("errorRecourse", "retry");
    response.addProperty("error", Msg);
    return response;        
  }

  public static final JsonElement UNKNOWN_ACCT(String Msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", ACCT_ERRORS);
    response.addProperty("status", "bad");
    response.addProperty("message", Msg);
    response.addProperty("error", Msg);
    return response;        
  }
  
  /**
   * Unlike the builders above, this one sets message but no error property.
   */
  public static final JsonElement MISSING_RELON(String Msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", MISSING_RELON_ERROR);
    response.addProperty("status", "bad");
    response.addProperty("message", Msg);
    return response;    
  }
  

  public static final JsonElement MALFORMED_RELON(String Msg, String MALFORMED_CODE) {
    // The caller's text follows a fixed prefix and two spaces: Msg "reln missing" with
    // MALFORMED_RELN gives the message "Your relon is malformed.  reln missing" and errorCode
    // 777.4.2.
    String msg = "Your relon is malformed.  "+Msg;
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", MALFORMED_CODE);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  

  /**
   * Same shape as MALFORMED_RELON; the caller picks the code, such as MALFORMED_YEAR or
   * MALFORMED_ERA, to say which part of the date failed.
   */
  public static final JsonElement MALFORMED_DATE(String Msg, String MALFORMED_CODE) {
    String msg = "Your date is malformed.  "+Msg;
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", MALFORMED_CODE);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }  

  public static final JsonElement ERROR_INVALID(String code, String propvalue, String propName, String area) {
    // ERROR_INVALID(INVALID_TO_TYPE, "9", "to_type", "relons") gives "9 is not a valid to_type in
    // relons" with errorCode 777.7.3.
    String msg = propvalue+" is not a valid "+propName+" in "+area;
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", code);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  



  
    // incorrect payment - sent the wrong amount of annies
  public static final JsonElement ERROR_INCORRECT_PAYMENT(Long paid, Long required) {
    // String concatenation turns a null paid or required into the text "null" rather than failing.
    String msg = "Underpayment. You paid "+paid+" annies but "+required+" were required.";
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", INCORRECT_PAYMENT);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }

  
  // invalid to payee - sent annies to the wrong account 
  public static final JsonElement ERROR_INCORRECT_RECIPIENT(Long expected, Long observed) {
    String msg = "Expected payment to "+expected+" but payment was sent to "+observed;
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", INCORRECT_RECIPIENT);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }


  
  // Insufficient Funds - acct doesn't have enough annies
  public static final JsonElement ERROR_INSUFFICIENT_FUNDS(Long have, Long required) {
    // This message shares the "Underpayment." wording with ERROR_INCORRECT_PAYMENT but carries
    // INSUFFICIENT_FUNDS, so the two cases differ only by errorCode.
    String msg = "Underpayment. You have "+have+" annies but need "+required+" annies for this transaction.";
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", INSUFFICIENT_FUNDS);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  
  
  // Unordinary Amount - amount is a larger amount than normally used on most accts.
  public static final JsonElement ERROR_UNORDINARY_AMOUNT() {
    String msg = "You have paid an inordiant amount";
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", UNORDINARY_AMOUNT);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  
 
  
  
  
  
  // Incorrect Fee - sent the wrong amount of annies for fee
  public static final JsonElement ERROR_INCORRECT_FEE(Long paid, Integer required) {
    // required is an Integer while paid is a Long; both are only concatenated, so the difference
    // in width has no effect here.
    String msg = "Underpayment. You paid a fee of "+paid+" annies but "+required+" annies were due for this type of TX.";
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", INCORRECT_FEE);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  
  
  
  /**
   * Arguments come as message then code, the reverse of the two-argument ERROR_ILLEGAL_ATTEMPT
   * below. Swapping them still compiles, because both are Strings, but it puts the code into
   * message.
   */
  public static final JsonElement ERROR_INCORRECT_REQUEST(String msg, String code) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", code);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  
  
  // Illegal Attempt - Trying to do something illegal
  public static final JsonElement ERROR_ILLEGAL_ATTEMPT(String msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", ILLEGAL_ATTEMPT);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  
  
  
  // Illegal Attempt - Trying to do something illegal
  public static final JsonElement ERROR_ILLEGAL_ATTEMPT(String CODE, String msg) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", CODE);
    response.addProperty("status", "bad");
    response.addProperty("message", msg);
    return response;
  }
  
  
  public static final JsonElement REDLISTED(Long nid) {
    JsonObject response = new JsonObject();
    response.addProperty("errorCode", ILLEGAL_ATTEMPT);
    response.addProperty("status", "bad");
    // REDLISTED reuses the ILLEGAL_ATTEMPT code; the nid goes through
    // Conversions.getUnsignedString before it is placed in the message.
    response.addProperty("message", Conversions.getUnsignedString(nid)+" is REDLISTED");
    return response;
  }
  
  
  /**
   * Returns a good-but body for one Narr record. Transaction fields are written only when the
   * record has a transaction id, while parent, owned_by, sponsored_by and origin are written for
   * any non-null record. A null record yields an empty result object.
   */
  public static final JsonElement EXIT_GOOD_BUT(NarrRecord r, String msg, String code) {
    JsonObject jsonResp = new JsonObject();
    jsonResp.addProperty("friendlyCode", code);
    jsonResp.addProperty("status", "good-but");
    jsonResp.addProperty("message", msg);
    
    JsonObject jObj = new JsonObject();
    if (r != null) {
      Long test = r.getTransactionId();
      if (test != null) {
        jObj.addProperty("txid", Convert.toUnsignedLong(test));
        jObj.addProperty("type", r.getType());
        jObj.addProperty("from_nid", Convert.toUnsignedLong(r.getFromNid()));
        jObj.addProperty("reln", Convert.toUnsignedLong(r.getReln()));
        byte to_type = r.getToType();
        // The cast boxes the byte so that Gson stores to_type as a number.
        jObj.addProperty("to_type", (Byte) to_type);
        
        // to_s holds either the numeric to_a target, when Consts.isToA__Type accepts to_type, or
        // the string target from getToS, so clients see one key whichever kind the record points
        // to.
        if ( Consts.isToA__Type(to_type) )
          jObj.addProperty("to_s", Convert.toUnsignedLong(r.getToA()) );
        else {
          String to_s = r.getToS();
          jObj.addProperty("to_s", to_s );
        }
        
        jObj.addProperty("time", r.getHeight());
      }
      
      Long parent = r.getBe();
      // Zero and null both count as absent, so the key is left out rather than sent as 0; the same
      // rule covers owned_by and sponsored_by.
      if (parent != null && parent != 0) 
        jObj.addProperty("parent", Convert.toUnsignedLong(parent));
        
      Long owned_by = r.getOwnedBy();
      if (owned_by != null && owned_by != 0) 
        jObj.addProperty("owned_by", Convert.toUnsignedLong(owned_by));
      
      Long sponsored_by = r.getSponsoredBy();
      if (sponsored_by != null && sponsored_by != 0) 
        jObj.addProperty("sponsored_by", Convert.toUnsignedLong(sponsored_by));
        
      jObj.addProperty("origin", r.getOrigin());
    }
    JsonArray jsonArr = new JsonArray();
    jsonArr.add(jObj);
    // The same object goes under result and in the one-element results array, so a later change to
    // jObj would show in both.
    jsonResp.add("result", jObj);
    jsonResp.add("results", jsonArr);
    
    return jsonResp;
  }
  
  
  
  /**
   * In this Relons variant, parent and owned_by come from the caller instead of the record. Unlike
   * the Narr variant, every field, these two included, is written only when the record has a
   * transaction id, and no sponsored_by or origin is sent.
   */
  public static final JsonElement EXIT_GOOD_BUT(RelonsRecord r, String msg, String code, Long parent, Long owned_by) {
    JsonObject jsonResp = new JsonObject();
    jsonResp.addProperty("friendlyCode", code);
    jsonResp.addProperty("status", "good-but");
    jsonResp.addProperty("message", msg);
    
    JsonObject jObj = new JsonObject();
    if (r != null && r.getTransactionId() != null) {
      jObj.addProperty("txid", Convert.toUnsignedLong(r.getTransactionId()));
      jObj.addProperty("type", r.getType());
      jObj.addProperty("from_nid", Convert.toUnsignedLong(r.getFromNid()));
      jObj.addProperty("reln", Convert.toUnsignedLong(r.getReln()));
      byte to_type = r.getToType();
      jObj.addProperty("to_type", (Byte) to_type);
      
      if ( Consts.isToA__Type(to_type) )
        jObj.addProperty("to_s", Convert.toUnsignedLong(r.getToA()) );
      else {
        String to_s = r.getToS();
        jObj.addProperty("to_s", to_s );
      }
      
      jObj.addProperty("time", r.getHeight());
    
      if (parent != null && parent != 0) 
        jObj.addProperty("parent", Convert.toUnsignedLong(parent));
        
      
      if (owned_by != null && owned_by != 0) 
        jObj.addProperty("owned_by", Convert.toUnsignedLong(owned_by));
      
    }
    JsonArray jsonArr = new JsonArray();
    jsonArr.add(jObj);
    jsonResp.add("result", jObj);
    jsonResp.add("results", jsonArr);
    
    return jsonResp;
  }
  
  
  /**
   * In this batch variant, each record becomes its own object in one array, and a null collection
   * yields an empty array. Here result is that array, not a single object as in the other
   * overloads, so clients must handle both shapes. Every element must be non-null, since each one
   * is dereferenced.
   */
  public static final JsonElement EXIT_GOOD_BUT(Collection<NarrRecord> dbRecords, String msg, String code) {
    JsonObject response = new JsonObject();
    response.addProperty("friendlyCode", code);
    response.addProperty("status", "good-but");
    response.addProperty("message", msg);
    JsonArray jsonArr = new JsonArray();
    if (dbRecords != null) {
      for (NarrRecord r : dbRecords) {
        JsonObject jObj = new JsonObject();
        // These columns are read through getValue with Narr.NARR fields, while to_s, time and the
        // optional links use the record's own getters.
        jObj.addProperty("txid", Convert.toUnsignedLong(r.getValue(Narr.NARR.TRANSACTION_ID)));
        jObj.addProperty("type", r.getValue(Narr.NARR.TYPE));
        jObj.addProperty("from_nid", Convert.toUnsignedLong(r.getValue(Narr.NARR.FROM_NID)));
        jObj.addProperty("reln", Convert.toUnsignedLong(r.getValue(Narr.NARR.RELN)));

        byte to_type = r.getToType();
        jObj.addProperty("to_type", (Byte) to_type);
        if ( Consts.isToA__Type(to_type) )
          jObj.addProperty("to_s", Convert.toUnsignedLong(r.getValue(Narr.NARR.TO_A)) );
        else {
          String to_s = r.getToS();
          jObj.addProperty("to_s", to_s );
        }
        
        jObj.addProperty("time", r.getHeight());

        Long parent = r.getBe();
        if (parent != null && parent != 0)
          jObj.addProperty("parent", Convert.toUnsignedLong(parent));
        
        Long owned_by = r.getOwnedBy();
        if (owned_by != null && owned_by != 0)
          jObj.addProperty("owned_by", Convert.toUnsignedLong(owned_by));

        Long sponsored_by = r.getSponsoredBy();
        if (sponsored_by != null && sponsored_by != 0)
          jObj.addProperty("sponsored_by", Convert.toUnsignedLong(sponsored_by));
        
        jObj.addProperty("origin", r.getOrigin());
        jsonArr.add(jObj);
      }
    }
    // result and results share the same array instance.
    response.add("result", jsonArr);
    response.add("results", jsonArr);
    return response;
  }
}
