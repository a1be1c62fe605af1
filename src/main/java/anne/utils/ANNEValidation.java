package anne.utils;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.utils.exceptions.AE_HTTP;
import anne.utils.exceptions.AnneException;

import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonElement;

import java.util.Collection;

import org.jooq.SelectConditionStep;

/**
 * This class houses static functions used specifically for validating things in the ANNE world.
 *
 */

public class ANNEValidation {
    /**
      * A general function to confirm that the payment and mining_fee requested
      * are present and the sender's balance is sufficient
      *
      * @param have_funds     The sender's current balance
      * @param amountNQT      The amount being sent (note senders may send more than is required)
      * @param mining_fee_paid The miner's fee
      * @param expected_amt   A constant cost known by the node
      * @param to_type       The relon TO TYPE, used to adjust fees
      *
      * @return               Error if applicable, null if no problem
     */
    public static JsonElement feeAndBalanceAE(long have_funds, long amountNQT, long mining_fee_paid, long expected_amt,byte to_type) {
      if ((mining_fee_paid < 0) || (mining_fee_paid >= 220000000000000L)) { return AE_HTTP.ERROR_UNORDINARY_AMOUNT(); }
      if (amountNQT < expected_amt) { return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,expected_amt); }
      int mining_fee_req = Consts.relonFee(to_type);
      if (mining_fee_paid < mining_fee_req) {
        return AE_HTTP.ERROR_INCORRECT_FEE(mining_fee_paid,mining_fee_req);
      }
      long need_funds = mining_fee_paid+amountNQT;
      if (have_funds < need_funds) {
        return AE_HTTP.ERROR_INSUFFICIENT_FUNDS(have_funds,need_funds);
      }
      return null;
    }
   /**
     * A general function to confirm that the payment and mining_fee requested
     * are present and the sender's balance is sufficient
     *
     * @param have_funds     The sender's current balance
     * @param amountNQT      The amount being sent (note senders may send more than is required)
     * @param mining_fee_paid The miner's fee
     * @param expected_amt   A constant cost known by the node
     *
     * @return               Error if applicable, null if no problem
    */
    public static JsonElement feeAndBalanceOwnProofAE(long have_funds, long amountNQT, long mining_fee_paid, long expected_amt) {
      if ((mining_fee_paid < 0) || (mining_fee_paid >= 220000000000000L)) { return AE_HTTP.ERROR_UNORDINARY_AMOUNT(); }
      if ((amountNQT < 0) || (amountNQT >= 220000000000000L)) { return AE_HTTP.ERROR_UNORDINARY_AMOUNT(); }
      if (amountNQT < expected_amt) { return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,expected_amt); }
      int mining_fee_req = Consts.relonFee((byte)1);
      if (mining_fee_paid < mining_fee_req) {
        return AE_HTTP.ERROR_INCORRECT_FEE(mining_fee_paid,mining_fee_req);
      }
      long need_funds = mining_fee_paid+expected_amt;
      if (have_funds < need_funds) {
        return AE_HTTP.ERROR_INSUFFICIENT_FUNDS(have_funds,need_funds);
      }
      return null;
    }

    /**
     * Specifically, a general function to confirm that all relon parts have acceptable cleanliness, etc.
     *
     * @param type   The "from" NID Type (not checked here)
     * @param reln   The relation
     * @param to_type    TO type, determines length of to parameter and validates cleanliness of formatting
     * @param to     The to value
     *
     * @return               Error if applicable, null if no problem
     */
    public static JsonElement validateRelonConformityAE(byte type, Long reln, byte to_type, String to) {
        int to_bytes = Convert.toBytes(to).length;
        if ((reln == null) || (reln.equals(0L))) return AE_HTTP.MALFORMED_RELON("Reln cannot be empty",AE_HTTP.MALFORMED_RELN);
        if (to.length() == 0) return AE_HTTP.MALFORMED_RELON("TO must be set",AE_HTTP.MALFORMED_TO);
        if (to_bytes == 0) return AE_HTTP.MALFORMED_RELON("To cannot be empty",AE_HTTP.MALFORMED_TO);
        if (to_bytes > 255) return AE_HTTP.MALFORMED_RELON("Maximum to_s length is 255 bytes",AE_HTTP.MALFORMED_TO);
        if (to_type == 1) {
            if (to.length() > 20) return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_ANNE is 20 chars",AE_HTTP.MALFORMED_TO);
            if (!Conversions.isLong(to)) return AE_HTTP.MALFORMED_RELON("TO_S must be numeric long when type is TO_TYPE_ANNE",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 7) {
            if (to_bytes > 128) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_STRING is 128 bytes",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 2) {
            if (to.length() > 20) return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_TXID is 20 chars",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 3) {
            if (to_bytes > 191) return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_URL is 191 bytes",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 10) {
            if (to_bytes > 1) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_BOOLEAN is 1 byte",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 5) {
            if (to_bytes > 13) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_DATE is 4 bytes",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 6) {
            if (to_bytes > 28) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_DATETIME is 8 bytes",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 9) {
            if (to_bytes > 15) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_TIME is 4 bytes",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 11) {
            if (to_bytes > 128) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_FILEHASH is 128 bytes",AE_HTTP.MALFORMED_TO);
        }
        return null;
    }

    public static Boolean childRelonPasses(NeuronsRecord n1,Long senderNid,Long reln) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // only sponsor-made changes to ANNE-owned neurons can pass without ownership
        if (senderNid.equals(n1.getSponsoredBy()) && (Consts.NID_ANNE.equals(n1.getOwnedBy()))) {
            if ((n1.getBe() != null)
                && n1.getBe().equals(Consts.NID_BOUNTY) 
                && (n1.getFreeze().equals((byte) 0))) {
                npab.AL1Log("valid bounty def change (before freeze)");
                return true;
            }
            if ((n1.getBe() != null)
                && (n1.getBe().equals(Consts2.NID_NUME) || n1.getBe().equals(Consts2.NID_NUMESTONE))
                && reln.longValue() == Consts2.NID_SELL_PRICE.longValue()) {
                    npab.AL1Log("valid NUME change by sponsor");
                    return true;
            }
            if ((n1.getBe() != null)
                && (n1.getBe().equals(Consts2.NID_NUMESTONE)) 
                && reln.longValue() == Consts2.NID_LOCK_NUME.longValue()) {
                npab.AL1Log("valid NUMESTONE change by sponsor");
                return true;
            }
        }
        return false;

    }

    /**
     * Specifically, a general function to confirm that
     * the relon doesn't fail general cleanliness checks, or
     * proper ownership of mandatory reference numbers in 
     * FROM fields.
     *
     * @param senderNid The NID that claims to sign this transaction
     * @param from NID being updated by the submitter
     * @param type   The "from" NID Type (not checked here)
     * @param reln   The relation
     * @param to_type    TO type, determines length of to parameter and validates cleanliness of formatting
     * @param to     The to value
     * @param TXTYPE     The transaction type/subtype.  Type 1 requires ownership of the from NID.
     * @param debugFromWhere     Just for improving log traces
     * 
     * @return               Error if applicable, null if no problem
     */
    public static JsonElement validateRelonConformityWFromAE(long senderNid, Long from,
        byte type, Long reln, byte to_type, String to,byte TXTYPE, String debugFromWhere) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        NeuronsRecord n1 = null;
        int to_bytes = Convert.toBytes(to).length;
        if ((reln == null) || (reln.equals(0L))) return AE_HTTP.MALFORMED_RELON("Reln cannot be empty",AE_HTTP.MALFORMED_RELN);
        if ((from == null) || from.equals(0L)) {
            return AE_HTTP.MALFORMED_RELON("From cannot be empty",AE_HTTP.MALFORMED_RELN);
        }
        if (to.length() == 0) return AE_HTTP.MALFORMED_RELON("TO must be set",AE_HTTP.MALFORMED_TO);
        if (!DBHelper.nidExists(from)) 
            return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("FROM_NID on explicit childRelons must be known.");
        if (TXTYPE == 1) {
            if (!DBHelper.auditOwns(from,senderNid, debugFromWhere)) {
                n1 = DBHelper.getNeuron(from);
                Long ownedBy = n1.getOwnedBy();
                String ownedByStr = "";
                if (ownedBy == null) {
                    ownedByStr = "null";
                } else {
                    ownedByStr = ownedBy.toString();
                }
                if (hanaiGracePrevOwnerWindow(n1,from,senderNid)) {
                    npab.AL1Log("hanai owner grace window applied to child relon ");
                } else if (!childRelonPasses(n1,senderNid,reln)) {
                    return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("The signer "+senderNid+" of this TX is not the documented owner ("+ownedByStr+") of the from in the childRelon.");
                }
            }
        }
        if (to_bytes == 0) return AE_HTTP.MALFORMED_RELON("To cannot be empty",AE_HTTP.MALFORMED_TO);
        if (to_bytes > 255) return AE_HTTP.MALFORMED_RELON("Maximum to_s length is 255 bytes",AE_HTTP.MALFORMED_TO);
        if (to_type == 1) {
            if (to.length() > 20) return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_ANNE is 20 chars, you sent "+to.length(),AE_HTTP.MALFORMED_TO);
            if (!Conversions.isLong(to)) return AE_HTTP.MALFORMED_RELON("TO_S must be numeric long when type is TO_TYPE_ANNE",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 7) {
            if (to_bytes > 128) 
                return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_STRING is 128 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 2) {
            if (to.length() > 20) 
                return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_TXID is 20 chars, you sent "+to.length(),AE_HTTP.MALFORMED_TO);
        } else if (to_type == 3) {
            if (to_bytes > 191) 
                return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_URL is 191 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 10) {
            if (to_bytes > 1) 
                return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_BOOLEAN is 1 byte, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 5) {
            if (to_bytes > 13) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_DATE is 4 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 6) {
            if (to_bytes > 28) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_DATETIME is 8 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 9) {
            if (to_bytes > 15) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_TIME is 4 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 11) {
            if (to_bytes > 128) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_FILEHASH is 128 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        }
        return null;
    }
  /**
     * Specifically, a general function to confirm that
     * the relon doesn't fail general cleanliness checks, or
     * proper ownership of mandatory reference numbers in 
     * FROM fields.
     *
     * @param nr  The neuron record of the from NID
     * @param senderNid The NID that claims to sign this transaction
     * @param from NID being updated by the submitter
     * @param type   The "from" NID Type.  Type 7 only requires the from NID to be known.
     * @param reln   The relation
     * @param to_type    TO type, determines length of to parameter and validates cleanliness of formatting
     * @param to     The to value
     * @param TXTYPE     The transaction type/subtype.  Type 1 requires ownership of the from NID.
     * @param debugFromWhere     Just for improving log traces
     * 
     * @return               Error if applicable, null if no problem
     */
    public static JsonElement validateRelonConformityWFromAE(NeuronsRecord nr, long senderNid, Long from,
        byte type, Long reln, byte to_type, String to,byte TXTYPE, String debugFromWhere) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        int to_bytes = Convert.toBytes(to).length;
        if ((reln == null) || (reln.equals(0L))) return AE_HTTP.MALFORMED_RELON("Reln cannot be empty",AE_HTTP.MALFORMED_RELN);
        if ((from == null) || from.equals(0L)) {
            return AE_HTTP.MALFORMED_RELON("From cannot be empty",AE_HTTP.MALFORMED_RELN);
        }
        if (to.length() == 0) return AE_HTTP.MALFORMED_RELON("TO must be set",AE_HTTP.MALFORMED_TO);
        if (to_bytes == 0) return AE_HTTP.MALFORMED_RELON("To cannot be empty",AE_HTTP.MALFORMED_TO);
        if (to_bytes > 255) return AE_HTTP.MALFORMED_RELON("Maximum to_s length is 255 bytes",AE_HTTP.MALFORMED_TO);
        if (to_type == 1) {
            if (to.length() > 20) return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_ANNE is 20 chars, you sent "+to.length(),AE_HTTP.MALFORMED_TO);
            if (!Conversions.isLong(to)) return AE_HTTP.MALFORMED_RELON("TO_S must be numeric long when type is TO_TYPE_ANNE",AE_HTTP.MALFORMED_TO);
        } else if (to_type == 7) {
            if (to_bytes > 128) 
                return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_STRING is 128 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 2) {
            if (to.length() > 20) 
                return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_TXID is 20 chars, you sent "+to.length(),AE_HTTP.MALFORMED_TO);
        } else if (to_type == 3) {
            if (to_bytes > 191) 
                return AE_HTTP.MALFORMED_RELON("Maximum to_s length for TO_TYPE_URL is 191 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 10) {
            if (to_bytes > 1) 
                return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_BOOLEAN is 1 byte, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 5) {
            if (to_bytes > 13) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_DATE is 4 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 6) {
            if (to_bytes > 28) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_DATETIME is 8 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 9) {
            if (to_bytes > 15) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_TIME is 4 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        } else if (to_type == 11) {
            if (to_bytes > 128) return AE_HTTP.MALFORMED_RELON("Maximum bytes for TO_TYPE_FILEHASH is 128 bytes, you sent "+to_bytes,AE_HTTP.MALFORMED_TO);
        }
        if (type == 7) {
            if (!DBHelper.nidExists(from)) 
                return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("FROM_NID on explicit childRelons must be known.");
        } else if (TXTYPE == 1) {
            if (!DBHelper.auditOwns(from,senderNid, debugFromWhere)) {
                if ((nr.getSponsoredBy() != null) && nr.getSponsoredBy().longValue() == senderNid && hanaiGracePrevOwnerWindow(nr,from,senderNid)) {
                    npab.AL1Log("hanai owner grace window applied to child relon");
                } else if (childRelonPasses(nr,senderNid,reln)) {
                    // permitted change by the sponsor, no error
                } else {
                    Long ownedBy = nr.getOwnedBy();
                    String ownedByStr = "";
                    if (ownedBy == null) {
                        ownedByStr = "null";
                    } else {
                        ownedByStr = ownedBy.toString();
                    }
                    return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("The signer "+senderNid+" of this TX is not the documented owner ("+ownedByStr+") of the from in the childRelon.");
                }
            }
        }
        return null;
    }



    // validates the relon and checks that the signer may write to its from nid
    public static AnneException validateRelonConformityWFrom(long txid, long senderNid, long from,
        byte type, long reln, byte to_type, String to,Byte TXTYPE, Boolean GRACEOK, int h, String debugFromWhere) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        NeuronsRecord n1 = null;
        int to_bytes = Convert.toBytes(to).length;
        if (to_bytes > 255) return new AnneException.MalformedRelon("Maximum to_s length is 255 bytes");
        if (reln == 0L) return new AnneException.MalformedRelon("reln cannot be empty");
        if (to.length() == 0) return new AnneException.MalformedRelon("TO cannot be empty");
        if (from == 0L) return new AnneException.MalformedRelon("from cannot be empty");
        if (to_bytes == 0) return new AnneException.MalformedRelon("to cannot be empty");
        if (to_type == 1) {
            if (to.length() > 20) return new AnneException.MalformedRelon("Maximum to_s length for TO_TYPE_ANNE is 20 chars");
            if (!Conversions.isLong(to)) return new AnneException.MalformedRelon("TO_S must be numeric long when type is TO_TYPE_ANNE");
        } else if (to_type == 7) {
            if (to_bytes > 128) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_STRING is 128 bytes");
        } else if (to_type == 2) {
            if (to.length() > 20) return new AnneException.MalformedRelon("Maximum to_s length for TO_TYPE_TXID is 20 chars");
        } else if (to_type == 3) {
            NetworkParametersAnneBase.getInstance().AL1Log("to_type_url with to_bytes:"+to_bytes);
            if (to_bytes > 191) return new AnneException.MalformedRelon("Maximum to_s length for TO_TYPE_URL is 191 bytes");
        } else if (to_type == 10) {
            if (to_bytes > 1) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_BOOLEAN is 1 byte");
        } else if (to_type == 5) {
            if (to_bytes > 13) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_DATE is 4 bytes");
        } else if (to_type == 6) {
            if (to_bytes > 28) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_DATETIME is 8 bytes");
        } else if (to_type == 9) {
            if (to_bytes > 15) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_TIME is 4 bytes");
        } else if (to_type == 11) {
            if (to_bytes > 128) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_FILEHASH is 128 bytes");
        }

        n1 = DBHelper.getNeuron(from);
        if (n1 == null) return new AnneException.UnknownNeuron("From nid "+from+" on explicit childRelons must be known.");
        if (TXTYPE != null) {
            if (TXTYPE == 1) {
                n1 = DBHelper.getNeuron(from);
                if (!DBHelper.auditOwns(from,senderNid, debugFromWhere)) {
                    if (childRelonPasses(n1,senderNid,reln)) {
                        // the amend is allowed, no error
                    } else {
                        if (!GRACEOK) return new AnneException.WrongTXSigner("(graceok=false) The signer of this TX "+senderNid+" is not the documented owner of "+from+" in the from in the childRelon.");
                        Long ownedBy = n1.getOwnedBy();
                        String ownedByStr = "";
                        if (ownedBy == null) {
                            ownedByStr = "null";
                        } else {
                            ownedByStr = ownedBy.toString();
                        }
                        if (hanaiGracePrevOwnerWindow(n1,from,senderNid)) {
                            npab.AL1Log("hanai owner grace window applied to child relon "+txid);
                        } else {
                            return new AnneException.WrongTXSigner("The signer "+senderNid+" of this TX "+txid+" is not the documented owner ("+ownedByStr+") of "+from+" in the from in the childRelon.");
                        }
                    }
                }
            } else if (TXTYPE == 3) {
                // no ownership check for this type
            } else if (TXTYPE == 11) {
                // no ownership check for this type
            } else if (TXTYPE == 10) {
                if (!DBHelper.auditOwns(from,senderNid, debugFromWhere)) {
                    if (!hanaiGracePrevOwnerWindow(n1,from,senderNid)) {
                        Long ownedBy = n1.getOwnedBy();
                        String ownedByStr = "";
                        if (ownedBy == null) {
                            ownedByStr = "null";
                        } else {
                            ownedByStr = ownedBy.toString();
                        }
                        npab.AL1Log("sender "+senderNid+" is not the owner of this nid");
                        return new AnneException.WrongTXSigner("The signer of this TX is not the documented owner ("+ownedByStr+") of the from in the HANAI OUT request.");
                    }
                    npab.AL1Log("hanai owner grace window applied to child relon");
                }
            }
        }
        return null;
    }

    
    public static Boolean hanaiGracePrevOwnerWindow(NeuronsRecord n1, Long from, Long senderNid) {
        Long sponsored_by = n1.getSponsoredBy();
        if ((sponsored_by == null) || !sponsored_by.equals(senderNid)) return false;  // only the sponsor (the former owner) gets this grace
        final int GRACE_BLOCKS = 3;
        int h = ANNE.getHeight();
        Collection<NarrRecord> dbRecords =  Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.eq(from).and(Narr.NARR.TYPE.eq((byte) 7)).and(Narr.NARR.RELN.eq(Consts.NID_HANAI_OUT)) );
            return request.fetch();
        });
        int max_h_of_hanai = 0;
        for(NarrRecord r : dbRecords) {
            if (r.getHeight().intValue() > max_h_of_hanai) max_h_of_hanai = r.getHeight();
        }
        if ((max_h_of_hanai + GRACE_BLOCKS) >= h) { // compared against the current height
            NetworkParametersAnneBase.getInstance().scatLog("valid hanai grace exception sender "+senderNid+" for nid "+from+" at h="+h+" with hanairec at "+max_h_of_hanai);
            return true;
        }
        return false;
    }

    /**
     * Specifically, a general function to confirm that
     * the relon doesn't fail general cleanliness checks.
     *
     * @param type   The "from" NID Type (not checked here)
     * @param reln   The relation
     * @param to_type    TO type, determines length of to parameter and validates cleanliness of formatting
     * @param to     The to value
     *
     * @return               Exception if applicable, null if no problem
     */
    public static AnneException validateRelonConformity(byte type, long reln, byte to_type, String to) {
        int to_bytes = Convert.toBytes(to).length;
        if (to_bytes > 255) return new AnneException.MalformedRelon("Maximum to_s length is 255 bytes");
        if (reln == 0L) return new AnneException.MalformedRelon("reln cannot be empty");
        if (to_bytes == 0) return new AnneException.MalformedRelon("to cannot be empty");
        if (to.length() == 0) return new AnneException.MalformedRelon("TO cannot be empty");
        if (to_type == 1) {
            if (to.length() > 20) return new AnneException.MalformedRelon("Maximum to_s length for TO_TYPE_ANNE is 20 chars");
            if (!Conversions.isLong(to)) return new AnneException.MalformedRelon("TO_S must be numeric long when type is TO_TYPE_ANNE");
        } else if (to_type == 7) {
            if (to_bytes > 128) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_STRING is 128 bytes");
        } else if (to_type == 2) {
            if (to.length() > 20) return new AnneException.MalformedRelon("Maximum to_s length for TO_TYPE_TXID is 20 chars");
        } else if (to_type == 3) {
            if (to_bytes > 191) return new AnneException.MalformedRelon("Maximum to_s length for TO_TYPE_URL is 191 bytes");
        } else if (to_type == 10) {
            if (to_bytes > 1) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_BOOLEAN is 1 byte");
        } else if (to_type == 5) {
            if (to_bytes > 13) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_DATE is 4 bytes");
        } else if (to_type == 6) {
            if (to_bytes > 28) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_DATETIME is 8 bytes");
        } else if (to_type == 9) {
            if (to_bytes > 15) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_TIME is 4 bytes");
        } else if (to_type == 11) {
            if (to_bytes > 128) return new AnneException.MalformedRelon("Maximum bytes for TO_TYPE_FILEHASH is 128 bytes");
        }
        return null;
    }

    /**
         * A general function to confirm that the payment and mining_fee requested
         * are present and the sender's balance is sufficient
         *
         * @param have_funds     The sender's current balance
         * @param amountNQT      The amount being sent (note senders may send more than is required)
         * @param mining_fee_paid The miner's fee
         * @param expected_amt   A constant cost known by the node
         * @param to_type        The relon TO TYPE, used to adjust fees
         */
  public static AnneException feeAndBalance(long have_funds, long amountNQT, long mining_fee_paid, int expected_amt,byte to_type) {
    if ((mining_fee_paid < 0) || (mining_fee_paid >= 220000000000000L)) { return new AnneException.AmountProblem("(feeAndBalance) Inordinary amount"); }
    if (amountNQT < expected_amt) { return new AnneException.AmountProblem("(feeAndBalance) Wrong amount paid.  expected "+expected_amt+" got "+amountNQT); }
    int mining_fee_req = Consts.relonFee(to_type);
    if (mining_fee_paid < mining_fee_req) {
        return new AnneException.AmountProblem("(feeAndBalance) Wrong mining fee paid required:"+mining_fee_req+" paid:"+mining_fee_paid);
    }
    long need_funds = mining_fee_paid+expected_amt;
    if (have_funds < need_funds) {
        return new AnneException.AmountProblem("(feeAndBalance) Insufficient funds.");
    }
    return null;
  }

}
