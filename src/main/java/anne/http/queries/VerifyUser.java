/*
 * Audits a claimed public key for a nid and reports whether that nid is onboarded. keyaudit tells
 * whether the hex key derives the nid, and a mismatch ends the check there. After that the account
 * record decides: none gives onboarded false, a nonzero stored key must equal the claimed one, and
 * a null stored key is reported as a keyless neuron with status bad.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.Parameters;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.Account;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class VerifyUser extends APIServlet.JsonRequestHandler {

    public VerifyUser() {
        super(new APITag[] {APITag.MESSAGES}, "user_nid", "user_pub_key");
    }

    @Override
    protected
    JsonElement processRequest(HttpServletRequest req) throws ParameterException {


        Long user_nid = Conversions.getNid(req, "user_nid", true);


        String pubKeyString = Convert.emptyToNull(req.getParameter("user_pub_key"));
        if (pubKeyString == null)
            return Parameters.MISSING_USER_PUB_KEY;





        AnneCrypto AC = AnneCrypto.getInstance();

        byte [] pubKeyBytesClaimed = Conversions.hexToBytes(pubKeyString);

        AnneAddress ad = AC.getAddressFromPublic(pubKeyBytesClaimed);

        Long audit_nid = ad.getSignedLongId();
        if(!audit_nid.equals(user_nid)){

            JsonObject jo = new JsonObject();
            jo.addProperty("status", "bad");
            jo.addProperty("soft_error", "pubkey " + pubKeyString + " does not produce user_nid " + user_nid);
            jo.addProperty("keyaudit", false);

            return jo;

        }

        JsonObject jo = new JsonObject();
        jo.addProperty("keyaudit", true);



        // Looked up by audit_nid, which equals user_nid at this point.
        Account acct = Account.getAccount(audit_nid);

        if(acct == null){
            jo.addProperty("onboarded", false);
            jo.addProperty("status", "good");


        } else if(acct.hasNonZeroPubKeyBytes()){


            // A key that derives the nid but differs from the recorded key fails, and the early
            // return leaves onboarded unset.
            if(!acct.pubKeysMatch(pubKeyBytesClaimed)){
                jo.addProperty("soft_error", "hack attempt.  Pubkey produces nid, but it NOT the pubkey on record.");
                jo.addProperty("status", "bad");
                return jo;

            }

            jo.addProperty("onboarded", true);
            jo.addProperty("status", "good");


        } else if(acct.hasNullPubKey()){
            // This branch sets no onboarded field. If neither key test matches, the reply carries
            // only keyaudit true.
            jo.addProperty("soft_error", "this acct exists with a null pub key.  It is a keyless neuron.");
            jo.addProperty("status", "bad");

        }




        return jo;

    }

}
