package anne.AnnePeerStream;

import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.utils.Conversions;

import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
{
    "admin_nid":"<admin_nid>",
    "cmds":[],
    "proof_pk":"61",
    "sig_hex":"32"
}
*/
public class REMOTE_ADMINS{
    ArrayList<remote_admin> RAH_list = new ArrayList<>();
    ArrayList<remote_client> RC_list = new ArrayList<>();
    
    private ArrayList<String> cmdids_used = new ArrayList<>();
    
    public REMOTE_ADMINS(List<String> remotes_str){        
        for(String r_str : remotes_str){
            ArrayList<String> parts = new ArrayList<>(
                Arrays.asList(r_str)
            );
            if(parts.size()==0) return;
            for(String part : parts){
                String[] partsinner = part.split(":");
                remote_admin RAH = new remote_admin(partsinner);
                if(RAH == null || !RAH.bVALID){
                    System.out.println("*** malformed rah entry '"+r_str+"'");
                }
                RAH_list.add(RAH);
                RAH.print();
            }
        }
    }
    
    public remote_client addRemoteClientByReponse(int peerUID, JsonObject response){ 
        remote_client rc = new remote_client(peerUID, response);
        RC_list.add(rc);
        return rc;
    }
    
    /*
    conf format REMOTE_ADMINS = <admin_nid:permissions,admin_nid:permissions>
    permission: 1,2,3: 
        1 & 2 means this remote admin can set permissions, and can bash you
        1: *do what you please
        2: kud reset peers, but not good for yeeting
        3: kud run bcheap but that shit doesnt exist rn
    
    
    cmd of proof_pk means give me my rights and im going to test
    cmd everything else: 
        for 'getinstanceid',... if your sig hex was correct, you wont get in, i'll tell ya why
           fail: I already gave this cmdid a response
           fail: I already responded on this channel
    */
    public JsonObject setResponseRights(JsonObject request, 
                                JsonObject response,
                                Peer peer){
        // VET THE INPUT
        if (peer == null){
            response.addProperty("status", "fail");
            response.addProperty("reason", "must have a peer");
            NetworkParametersAnneBase.getInstance().scatLog("must have a peer");
            return response;
        }
        if (request.get("admin_nid") == null){
            response.addProperty("status", "fail");
            response.addProperty("reason", "no admin_nid in request");
            NetworkParametersAnneBase.getInstance().scatLog("auditRA fail "+peer.getFrenly()+" no admin_nid in request");
            return response;
        }
        Long admin_nid = Conversions.getAsLongFromJSON(request, "admin_nid");
        if (admin_nid == null){
            response.addProperty("status", "fail");
            response.addProperty("reason", "no remote admin was provided");
            return response;
        }
        
        remote_admin ra = getRemoteAdmin(admin_nid);
        if (ra == null){
            response.addProperty("status", "fail");
            response.addProperty("reason", "you are not a remote admin on this machine");
            return response;
        }
        
        //CHECK IF CMDID IS UNIQUE
            if (request.get("sig_hex") == null){
                response.addProperty("status", "fail");
                response.addProperty("reason", "no sig_hex in request");
                NetworkParametersAnneBase.getInstance().scatLog("auditRA fail "+peer.getFrenly()+" no sig_hex in request");
                return response;
            }
            String cmdid = null;
            if (request.get("cmdid") == null){
                response.addProperty("status", "fail");
                response.addProperty("reason", "no cmdid in request");
                NetworkParametersAnneBase.getInstance().scatLog("auditRA fail "+peer.getFrenly()+" no cmdid in request");
                return response;
            } else {
                cmdid = JSON.getAsString(request.get("cmdid"));
                if(cmdids_used.contains(cmdid)){
                    response.addProperty("status", "fail");
                    response.addProperty("reason", "this cmdid has already been used.");
                    NetworkParametersAnneBase.getInstance().scatLog("auditRA fail "+peer.getFrenly()+" this cmdid has already been used");
                    return response;
                }
            }
            String sig_hex = JSON.getAsString(request.get("sig_hex"));
            Boolean validProof = ra.vetProofOfAdmin(sig_hex,cmdid);
            if (!validProof){
                response.addProperty("status", "fail");
                response.addProperty("reason", "sig hex valid proof failed");
                NetworkParametersAnneBase.getInstance().scatLog("fail "+peer.getFrenly()+" invalid proof");
                if (peer.getAnnodeNid() == null){
                    peer.addAnnodeClaimedNid(admin_nid);
                }
                return response;
            }
            
            Boolean validSetPeer = ra.setFirstPeer(peer);
            if (!validSetPeer){
                response.addProperty("status", "fail");
                response.addProperty("reason", "auditRA fail setFirstPeer fail");
                NetworkParametersAnneBase.getInstance().scatLog("fail "+peer.getFrenly()+" setFirstPeer fail");
            }
        ra.setRightsJSON(response);
        return response;
    }
    
    /*
    here we have to:
        check if the cmd is valid.
        check if the user identity is valid
        check if we havent yet said gotem on this cmd/id pair.
        check if the cmd is allowed by rights
    
    if this all checks out, we then go let peer pay with his life in whatever z cmd is
    */    
    public String auditRemoteAdminRequest(Peer peer, JsonObject request){
        // VET THE INPUT
        if (request.get("admin_nid") == null){
            return "no admin_nid in request";
        }
        if (request.get("cmd") == null){
            return "no cmd in request";
        }
        if (request.get("sig_hex") == null){
            return "no sig_hex in request";
        }
        if (request.get("cmdid") == null){
            return "no cmdid in request";
        }
        Long admin_nid = Conversions.getAsLongFromJSON(request, "admin_nid");
        if (admin_nid == null){
            return "no remote admin was provided";
        }
        
        remote_admin ra;
        ra = getRemoteAdmin(admin_nid);
        if (ra == null){
            return "no remote admin of nid "+Convert.toUnsignedLong(admin_nid);
        }
        String cmd = JSON.getAsString(request.get("cmd"));
        String sigHex = JSON.getAsString(request.get("sig_hex"));
        String cmdid = JSON.getAsString(request.get("cmdid"));
        String result = ra.vetCmd(peer, request, cmd, sigHex, cmdid);
        return result;
    }
    
    
    public remote_admin getRemoteAdmin(Long nid){
        for(remote_admin ra : RAH_list){
            if(ra.getRemoteAdmin().equals(nid)){
                return ra;
            }
        }
        return null;
    }
}
