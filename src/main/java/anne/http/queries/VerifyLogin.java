/*
 * Verifies a signed login in two steps. First, the hex public key must derive the given nid; a
 * mismatch returns an error with verified false. Then the hex signature is checked against the
 * message bytes from Convert.toBytes. A missing or empty field returns one of the prepared
 * responses.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.Parameters;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.http.APIServlet;
import brs.http.JSONResponses;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class VerifyLogin extends APIServlet.JsonRequestHandler {

    public VerifyLogin() {
        super(new APITag[] {APITag.MESSAGES}, "user_nid", "user_pub_key", "proof_sig", "msg_that_was_signed");
    }

    @Override
    protected
    JsonElement processRequest(HttpServletRequest req) throws ParameterException {


        Long user_nid = Conversions.getNid(req, "user_nid", true);


        String pubKeyString = Convert.emptyToNull(req.getParameter("user_pub_key"));
        if (pubKeyString == null)
            return Parameters.MISSING_USER_PUB_KEY;


        String proof_sig = Convert.emptyToNull(req.getParameter("proof_sig"));
        if (proof_sig == null)
            return JSONResponses.MISSING_SIGNATURE_HASH;


        String message = Convert.emptyToNull(req.getParameter("msg_that_was_signed"));
        if (message == null)
            return Parameters.MISSING_MSG_THAT_WAS_SIGNED;



        AnneCrypto AC = AnneCrypto.getInstance();

        byte [] pubKeyBytes = Conversions.hexToBytes(pubKeyString);

        AnneAddress ad = AC.getAddressFromPublic(pubKeyBytes);

        Long audit_nid = ad.getSignedLongId();
        // The key-to-nid check runs first, so a valid signature from a key that does not derive
        // user_nid never reaches verification.
        if(!audit_nid.equals(user_nid)){

            JsonObject jo = new JsonObject();
            jo.addProperty("error", "pubkey " + pubKeyString + " does not produce user_nid " + user_nid);
            jo.addProperty("verified", false);

            return jo;

        }


        byte [] proofSigBytes = Conversions.hexToBytes(proof_sig);


        byte[] msgBytes = Convert.toBytes(message);


        // The signature is checked against the key sent in the request; no account record is read,
        // so an unregistered key can still verify.
        Boolean verified = AC.verify(proofSigBytes, msgBytes, pubKeyBytes, false);

        JsonObject jo = new JsonObject();
        jo.addProperty("verified", verified);



        return jo;

    }

}
