/*
 * Admin HTTP handler that makes the node find a common block with one chosen peer again and then
 * sync from it. A request must carry an admin API key from the configured list, come from the
 * local host, name a known peer by nid, and repeat that peer's announced ip:port. Only then is the
 * peer un-blacklisted and a background thread started on the blockchain processor. The JSON reply
 * only reports that the thread was started, not how the sync ends.
 */
package anne.http.localhost_only;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.http.APITag;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.JSONResponses;
import brs.http.ParameterException;
import brs.http.ParameterParser;
import brs.props.PropertyService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class SyncRecoverToPeerChain_admin extends APIServlet.JsonRequestHandler {
    
    /**
     * Request parameter names; the constructor passes them, plus apikey, to the base handler as
     * the accepted parameters.
     */
    private static final String PEER_NID = "peer_nid";
    private static final String IP_AND_PORT = "ip_and_port";
    /**
     * Read once in the constructor; processRequest only tests whether the given key is in it.
     */
    private final List<String> apiAdminKeyList;

    public SyncRecoverToPeerChain_admin(PropertyService propertyService) {
        super(new APITag[] {
                APITag.PEER_INFO,
                APITag.LOCALHOST_ONLY
        }, PEER_NID, IP_AND_PORT, "apikey");
        apiAdminKeyList = propertyService.getStringList(Props.API_ADMIN_KEY_LIST);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        // All three parameters are required, so a missing one ends the request with a
        // ParameterException before the key or the origin is checked.
        Long peer_nid = Conversions.getNid(req,PEER_NID,true);
        String ipandport = ParameterParser.getString(req, IP_AND_PORT, true);
        String apikey = ParameterParser.getString(req, "apikey",true);        
        // Exact, case-sensitive membership test against the configured keys.
        if (!apiAdminKeyList.contains(apikey)) {
            return JSONResponses.ERROR_NOT_ALLOWED;
        }

        if (LOCALHOSTONLY.isLocalRequest(req)){
            CDEBUG.printf(CDEBUG.GREEN, "(SyncRecoverToPeerChain_admin) called locally");
            Peer peer = Peers.getPeerByNid(peer_nid);
            if (peer==null) {
                JsonObject jo = new JsonObject();
                jo.addProperty("status", "bad");
                jo.addProperty("reason","peer doesn't exist with that nid");
                return jo;
            }
            // Plain string equality, so the value must be written exactly as the peer announced
            // it; a mismatch gets status bad with a message field rather than a reason field.
            if (!peer.getAnnouncedAddress().equals(ipandport)){
                JsonObject jo = new JsonObject();
                jo.addProperty("status", "bad");
                jo.addProperty("message","that ip:port doesn't match that nid.");
                return jo;
            }

            int lastCommonBlockHeight = peer.getLastKnownCommonHeight();		
            // A height of 0 and any other height lead to the same steps below; the height only
            // picks the branch.
            if (lastCommonBlockHeight == 0){
                peer.unBlacklist(false);
                if (peer.isConsoleDebug()){
                    CDEBUG.print3Color(CDEBUG.BLUE,peer.getFrenlyOr(),CDEBUG.YELLOW,"[FORCE GET COMMON]",CDEBUG.GREEN,"acquiring common block with "+peer.getFrenlyOr());
                }

                BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
                // getCommonBlockThenSync runs on a new thread, so the reply returns at once and a
                // failed sync never reaches the caller.
                new Thread(() -> BPI.getCommonBlockThenSync(peer, 100)).start();
                JsonObject jo = new JsonObject();
                jo.addProperty("status", "good");
                jo.addProperty("message","request activated");
                return jo;
            }
            else{
                peer.unBlacklist(false);
                if (peer.isConsoleDebug()){
                    CDEBUG.print3Color(CDEBUG.BLUE,peer.getFrenlyOr(),CDEBUG.YELLOW,"[FORCE GET COMMON]",CDEBUG.GREEN,"acquiring common block with "+peer.getFrenlyOr());
                }
                BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
                new Thread(() -> BPI.getCommonBlockThenSync(peer, 100)).start();
                JsonObject jo = new JsonObject();
                jo.addProperty("status", "good");
                jo.addProperty("message","request activated");
                return jo;
            }
        }
        else{
            JsonObject jo = new JsonObject();
            jo.addProperty("error","illegal attempt from non-localhost source");
            return jo;
        }
    }
}
