/*
 * Answers remote admin requests from peers by dispatching on the "subType" field. Rights checks
 * and audits are delegated to Peers.RAHS, and every outcome is returned as a JSON object with
 * "status" and "msg".
 */
package anne.peer;

import anne.net.NetworkParametersAnneBase;

import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RemoteAdminRequest implements PeerServlet.PeerRequestHandler {

    /**
     * Single shared instance; the private constructor prevents others from being created.
     */
    static final RemoteAdminRequest instance = new RemoteAdminRequest();

    private RemoteAdminRequest() {
    }
        
    @Override
    public JsonElement processRequest(JsonObject request, Peer peer) {

        JsonObject response = new JsonObject();

        // Without subType the request fails early, before any delegation.
        if (request.get("subType")==null){
            response.addProperty("status", "fail");
            response.addProperty("msg", "missing subType");
            return response;
        }
        String subType = JSON.getAsString(request.get("subType"));

        // The rights response is built entirely by Peers.RAHS, which may replace the response
        // object passed in.
        if(subType.equals("checkRights")){
            response = Peers.RAHS.setResponseRights(request, response, peer);
            return response;
        }

        if(subType.equals("adminAction")){

            // An empty result string means the audit passed; any non-empty text is the failure
            // reason sent back and logged.
            String result = Peers.RAHS.auditRemoteAdminRequest(peer, request);  
            if(result.length()>0){
                response.addProperty("status", "fail");
                response.addProperty("msg",result);
                NetworkParametersAnneBase.getInstance().scatLog("invalid :( remote admin request from "+peer.getFrenly() + " reason:"+result );
                return response;
            }

            // This method only acknowledges a valid request; no admin command is executed here.
            response.addProperty("status", "good");
            response.addProperty("msg","valid cmd request, will process");
            NetworkParametersAnneBase.getInstance().scatLog("valid! remote admin request from "+peer.getFrenly() + " reason:"+result );

            return response;

        }

        // Any subType other than the two handled above ends here.
        response.addProperty("status", "fail");
        response.addProperty("msg","unhandled subType");
        return response;
    }


}
