/*
 * Holds an ordered list of integer ids without duplicates inside an AtomicReference; add skips ids
 * already present, getFirst gives the oldest id or null when empty, and remove deletes by value.
 */
package anne.peer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ExpectedPTS {
	
	public AtomicReference<ArrayList<Integer>> pts = new AtomicReference<ArrayList<Integer>>();
	
	public ExpectedPTS(){
		this.pts.set(new ArrayList<Integer>());
	}
	
	public int size(){
		return pts.get().size();
	}
	
	/**
	 * The position is looked up first so that remove(i) deletes by index; passing the int id
	 * straight to remove would also be taken as an index.
	 */
	public void remove(int id){
		int i = this.pts.get().indexOf(id);
		if(i>=0){
			this.pts.get().remove(i);
		}
	}
	public void add(int id){
		if(pts.get().contains(id)) {
			return;
		}
		this.pts.get().add(id);
	}
	public Integer getFirst(){
		if(this.pts.get().size() == 0){
			return null;
		}
		return this.pts.get().get(0);
	}
	public Boolean exists(int id){
		if(pts.get().contains(id)) {
			return true;
		}
		return false;
	}
}
