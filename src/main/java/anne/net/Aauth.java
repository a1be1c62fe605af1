/*
 * Builds a JSON answer from the current time in milliseconds and this node's public key, unsigned
 * account id string and relon-offset limit, all read from the NetworkParametersAnneBase singleton.
 */
package anne.net;

import anne.utils.Conversions;
import anne.utils.JsonHelper;

import com.google.gson.JsonElement;

public class Aauth {
    public static JsonElement getNewAauth(){
        Long annode_time=System.currentTimeMillis();
        NetworkParametersAnneBase NAB=NetworkParametersAnneBase.getInstance();
        String pubKey=NAB.getNodePubKey();
        String node_nid=Conversions.getUnsignedString(NAB.getNodeAccountId());
        Integer LimitForRelonOffset=NAB.getLimitForRelonOffset();
        return JsonHelper.aauthResponse(annode_time, pubKey, node_nid, LimitForRelonOffset);
    }

}
