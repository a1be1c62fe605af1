/*
 * Turns the "recipient" request parameter into an AnneAddress, returning null when that parameter
 * is absent. A public key comes from the separate recipient-public-key parameter or, failing that,
 * from an "id:hexkey" recipient value. A bare id gives an address with no key. Any id or key that
 * cannot be parsed raises ParameterException with INCORRECT_RECIPIENT.
 */
package anne.utils;

import annej.entity.AnneAddress;

import brs.http.JSONResponses;
import brs.http.ParameterException;
import brs.http.ParameterParser;
import brs.util.Convert;

import javax.servlet.http.HttpServletRequest;

public class AddressUtils {

    public static AnneAddress fromRequestParameter(HttpServletRequest req) throws ParameterException {
        String recipientValue = Convert.emptyToNull(req.getParameter("recipient"));
        if( recipientValue == null ) {
            return( null );
        }

        String recipientPublicKeyValue = Convert.emptyToNull(ParameterParser.getRecipientPublicKey(req));

        AnneAddress anneaddress = null;

        // When a separate public key is supplied, the recipient value is parsed whole as an
        // account id and is never split on a colon.
        if( recipientPublicKeyValue != null ) {
            try {
                long recipient = Convert.parseAccountId(recipientValue);
                anneaddress = AnneAddress.fromId(recipient);
                anneaddress.setPublicKey(Convert.parseHexString(recipientPublicKeyValue));
            } catch (RuntimeException e) {
                throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
            }
        }
        else {
            // For example, "123:abcd" splits into an id and a key, while "a:b:c" gives three parts
            // and is rejected below.
            String[] parts = recipientValue.split(":");
            if( parts.length == 1 ) {
                long recipient = 0;
                // A value that Parameters.isZero accepts is reported as a missing recipient rather
                // than an incorrect one.
                if( recipientValue == null || Parameters.isZero(recipientValue) )
                    throw new ParameterException( JSONResponses.MISSING_RECIPIENT );

                try {
                    recipient = Convert.parseAccountId(recipientValue);
                }
                catch (RuntimeException e) {
                    throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
                }

                // An id that parses to 0 is still rejected.
                if( recipient == 0 ) {
                    throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
                }
                anneaddress = AnneAddress.fromId( recipient );
            }
            else if( parts.length == 2 ) {
                String recip = parts[0];
                long recipientAudit = 0;
                try {
                    recipientAudit = Convert.parseAccountId(recip);
                }
                catch (RuntimeException e) {
                    throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
                }
                if( recipientAudit == 0 ) {
                    throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
                }
                // The key comes from the part after the colon and replaces the null key value.
                recipientPublicKeyValue = parts[1];
                try {
                    anneaddress = AnneAddress.fromId(recipientAudit);
                    anneaddress.setPublicKey(Convert.parseHexString(recipientPublicKeyValue));
                } catch (RuntimeException e) {
                    throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
                }
            }
            else {
                throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
            }
        }
        return anneaddress;
    }
}
