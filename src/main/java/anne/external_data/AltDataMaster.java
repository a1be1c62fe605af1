package anne.external_data;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AltDataMaster {
    
    
    
    public List<String> ad_provider_of = null;                //what ad types does this node provide? 
    public Boolean bALTDATA_HELPER_ON = false;   //on/off switch.
    public ArrayList<String> ad_types_wl = null;      //whitelist of AD ids to accept or forward.  Empty whitelist allows any. 


    public ArrayList<String> aldata_request_map = new ArrayList<>(); //tracks AD request ids already seen
    public ArrayList<String> aldata_response_map = new ArrayList<>();   //tracks AD response ids already seen

    public HashMap<String, ArrayList<String>> peerMirrors = new HashMap<>();


    public JsonObject getDebugJO() {
        JsonObject jo = new JsonObject();
        jo.addProperty("bALTDATA_HELPER_ON", bALTDATA_HELPER_ON);
        if (ad_provider_of != null) {
            jo.addProperty("ad_provider_of", String.join(", ", ad_provider_of));
        } else {
            jo.addProperty("ad_provider_of", "");
        }
        
        if (ad_types_wl != null) {
            jo.addProperty("ad_types_wl", String.join(", ", ad_types_wl));
        } else {
            jo.addProperty("ad_types_wl", "");
        }
        if (aldata_request_map != null) {
            jo.addProperty("ad_req_handled", aldata_request_map.size());
        } else {
            jo.addProperty("ad_req_handled", 0);
        }

        if (aldata_response_map != null) {
            jo.addProperty("ad_resp_handled", aldata_response_map.size());
        } else {
            jo.addProperty("ad_resp_handled", 0);
        }

        return jo;
    }
    

    public Boolean isProviderOf(String adtype) {
        if (ad_provider_of == null || ad_provider_of.indexOf(adtype) == -1) {
            return false;
        }
        return true;
    }

    public void setAltDataProvider(List<String> ad_provider_of) {
        this.ad_provider_of = ad_provider_of;
    }

    public void setAltDataHelperOn(boolean b) {
        bALTDATA_HELPER_ON = b;
    }

    /**
     * is node enabled as an alt data helper? 
     * @return boolean
     */
    public Boolean isAltDataHelper() {
        return bALTDATA_HELPER_ON;
    }

    public void setWhitelist(List<String> adtypes) {
        ad_types_wl = new ArrayList<>(adtypes);
    }

    public int addToWL(String adtype) {

        if (ad_types_wl == null) {
            ad_types_wl = new ArrayList<>();
        }

        if (ad_types_wl.indexOf(adtype) != -1) {
            return 0; //already on!
        }

        ad_types_wl.add(adtype);

        return 1; //added!

    }

    //returns true if anne already has this ad request 
    public Boolean hasAltData_requestADID(String adid) {

        if (aldata_request_map.indexOf(adid) == -1) {
            aldata_request_map.add(adid);
            return false;
        }
        return true;
    }

    //returns true if anne already has this ad response 
    public Boolean hasAltData_responseADID(String adid) {

        if (aldata_response_map.indexOf(adid) == -1) {
            aldata_response_map.add(adid);
            return false;
        }
        return true;
    }

    public void setPeerMirrors(String adtype, List<String> peermirrors) {

        ArrayList<String> pmlist = new ArrayList<>(peermirrors);
        
        peerMirrors.put(adtype, pmlist);

    }


    public Boolean isWhitelistAltDataType(String adtype) {
        if (ad_types_wl == null) {
            return true;
        }
        if (ad_types_wl.size() == 0) {
            return true;
        } 
        if (ad_types_wl.contains(adtype)) {
            return true;
        }
        return false;

    }

    public String getAltDataWL() {
        if (ad_types_wl == null) {
            return "";
        }
        return String.join(";", ad_types_wl); //semi colon just because usually the colons and commas are user json data
    }





 //TESTING CRO ALGOITHM OPTIMIZATION
    public HashMap<String, Integer> optim_good = new HashMap<>();
    public HashMap<String, Integer> optim_bad = new HashMap<>();
    public int total_adcoms = 0;

    public Boolean testAlgoSend(String typedirection, int minSamples) {

        //if no data in, yes write
        if (total_adcoms == 0) {
            return true;
        }

        
        if (total_adcoms < minSamples) {
            return true;
        }

        //find what we want...

        int goods = 0;
        if (optim_good.containsKey(typedirection)) {
            goods = optim_good.get(typedirection);
        }

        //exactly equals
        if (goods == minSamples) {
            return true;
        }

        int bads = 0;
        if (optim_bad.containsKey(typedirection)) {
            bads = optim_bad.get(typedirection);
        }

        if (bads == 0) {
            return true; //no bads for this type
        }

        
        if (bads == minSamples) {
            return false; //100% bad for this type
        }

        //just random so how many goods?
        double per = 1;
        if (goods == 0) {
            //set to how much of a %bad we need best case
            per = (1.0 / total_adcoms);
        } else {
            per = goods / ((double) (total_adcoms));
        }

        //RANDOM TIME
        Random random = new Random();
        double randomNumber = random.nextDouble();

        if (randomNumber < per) {
            return true;
        } 
        return false;
        

    }

    public void altDataTooSlow(String typedirection) {

        if (optim_good.containsKey(typedirection)) {
            int val =  optim_good.get(typedirection);
            optim_good.put(typedirection, (val+1));
        } else {
            optim_good.put(typedirection, 1);
        }

        total_adcoms++;

    }
    public void atlDataOk(String typedirection) {
    
        if (optim_bad.containsKey(typedirection)) {
            int val =  optim_bad.get(typedirection);
            optim_bad.put(typedirection, (val+1));
        } else {
            optim_bad.put(typedirection, 1);
        }

        total_adcoms++;

    }

}
