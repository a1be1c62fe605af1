/*
 * Carries the result of a proof check: sender nid, decrypted message, next proof id and shared
 * secret, with the message pre-split on "|||" into dParts. invalid() builds the failure value,
 * whose next_proof_id of -1 is what callers test.
 */
package anne.http.net;

import java.util.regex.Pattern;

public class ProveItReturn {

    int next_proof_id;
    Long sender_nid; // nid
    String com_msg_decrypted; // description or delete lnot
    String[] dParts; // claim interperatation parts
    String ss; // our shared AES key

    public ProveItReturn(Long sender_nid, String com_msg_decrypted, int next_proof_id, String ss) {
        this.sender_nid = sender_nid;
        this.com_msg_decrypted = com_msg_decrypted;
        this.next_proof_id = next_proof_id;
        this.ss = ss;
        // dParts stays null for an empty message, which includes every invalid result.
        // Pattern.quote is needed because | means alternation in a regex.
        if (this.com_msg_decrypted.length() > 0) {
            dParts = this.com_msg_decrypted.split(Pattern.quote("|||"));
        }
    }

    public static ProveItReturn invalid() {
        return new ProveItReturn(null, "", -1, "");
    }

}
