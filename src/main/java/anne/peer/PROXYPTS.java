/*
 * Keeps id/JSON pairs in insertion order with unique ids, found by linear scans. The constructor
 * installs an empty list in the AtomicReference, and every method reads that list again on each
 * step.
 */
package anne.peer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class PROXYPTS{

	public AtomicReference<ArrayList<PROXYPT>> pts = new AtomicReference<ArrayList<PROXYPT>>();
	
	public PROXYPTS(){
		this.pts.set(new ArrayList<PROXYPT>() );
	}
	
	public int size(){
		return this.pts.get().size();
	}
	
	/**
	 * Removes only the first match; an unknown id does nothing.
	 */
	public void remove(int id){
		for( int i = 0; i < this.pts.get().size(); i++ ){
			if( this.pts.get().get(i).id.equals(id) ){
				this.pts.get().remove(i);
				break; 
			}
		}
	}
	
	public void add(Integer id, JsonObject jo){
		// A repeated id is ignored and the first JSON object is kept.
		if(exists(id)){return;}
		this.pts.get().add( new PROXYPT(id, jo) ); 
	}
	
	/**
	 * Returns the oldest id, or null when empty.
	 */
	public Integer getFirst(){
		if(this.pts.get().size() ==0){return null;}
		return this.pts.get().get(0).id;
	}
	
	public PROXYPT getFirsProxyPT(){
		if( this.pts.get().size() == 0) return null;
		return this.pts.get().get(0);
	}
	
	/**
	 * Returns null when no entry has the id.
	 */
	public JsonObject getProxyPT(int id){
		for( int i = 0; i < this.pts.get().size(); i++ ){
			if( this.pts.get().get(i).id.equals(id) ){
				return this.pts.get().get(i).jo;
			}
		}
		return null; 
	}
	
	public Boolean exists(int id){
		for( int i = 0; i < this.pts.get().size(); i++ ){
			if( this.pts.get().get(i).id.equals(id) ){
				return true; 
			}
		}
		return false; 
	}
	
}
