/*
 * Pairs an integer id with a JSON object for PROXYPTS.
 */
package anne.peer;

import com.google.gson.JsonObject;

public class PROXYPT {
	public Integer id = null;
	public JsonObject jo = null;
	public PROXYPT(Integer id, JsonObject jo){
		this.id = id; 
		this.jo = jo; 
	}
}
