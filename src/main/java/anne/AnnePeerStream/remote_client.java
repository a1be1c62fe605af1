/*
 * Client-side record of the rights a remote admin reported for one peer, read from the keys that
 * setRightsJSON writes. Any key the response lacks keeps its false or zero default.
 */
package anne.AnnePeerStream;

import brs.util.JSON;

import com.google.gson.JsonObject;

public class remote_client {
	public int peerUID= 0;
	public Boolean synctome=false;
	public Boolean popoff=false;
	public int popoff_max=0;
	public Boolean clearBL=false;
	public Boolean bVALID_CONFIG = false;
	/**
	 * Each field is read only when its key is present, so a partial response is accepted.
	 */
	public remote_client(int peerUID, JsonObject response) {
		this.peerUID = peerUID;
		
		if(response.get("popoff_max")!=null)popoff_max=JSON.getAsInt(response.get("popoff_max"));
		if(response.get("popoff")!=null)popoff=JSON.getAsBoolean(response.get("popoff"));
		if(response.get("synctome")!=null) synctome=JSON.getAsBoolean(response.get("synctome"));
		if(response.get("clearBL")!=null) clearBL=JSON.getAsBoolean(response.get("clearBL"));
		if(response.get("valid_config")!=null) bVALID_CONFIG=JSON.getAsBoolean(response.get("valid_config"));
		
	}
	
}
