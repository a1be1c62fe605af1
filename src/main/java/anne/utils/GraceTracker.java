/*
 * Accumulates, for one block height, the collab transaction ids already processed and the
 * Collab3Record rows that reached a final status. publishSocket then pushes each finalized row out
 * as a "collab_final" websocket signal carrying its txid, from_nid and status text. Callers mark
 * and test handled ids while processing and publish once the batch is done.
 */
package anne.utils;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.db.tables.records.Collab3Record;
import anne.net.NetworkParametersAnneBase;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class GraceTracker {
	

	public int height = 0;	
	
	private ArrayList<Long> collabs_handled = new  ArrayList<>();
	private ArrayList<Collab3Record> finalized = new ArrayList<>();		
	
	public GraceTracker(int height) {
		this.height = height;
	}
	
	/*
	 * handling collab 
	 */
	public void setCollabHandled(Long txid_of_collab) {
		// Duplicates are not filtered out; handledCollab needs only one occurrence to report true.
		this.collabs_handled.add(txid_of_collab);
	}
	
	public boolean handledCollab(Long txid_of_collab) {
		if (this.collabs_handled.indexOf(txid_of_collab) != -1) {
			return true;
		}
		return false;			
	}

	
	
	public void setFinalized(Collab3Record c3) {
		this.finalized.add(c3);
	}
	
	public Boolean hasFinalized() {
		if (this.finalized.size() > 0) {
			return true;
		}		
		return false;	
	}
	
	public void publishSocket() {
		
		BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.AL1Log("publishing " + this.finalized.size() + " collab relon statuses");
		
		// One signal goes out per finalized record; with nothing finalized, only a count of 0 is
		// logged.
		for (Collab3Record c3 : this.finalized) {
			JsonObject jo = new JsonObject();			
			jo.addProperty("txid", Conversions.getUnsignedString(c3.getTransactionId().longValue()));
			jo.addProperty("from_nid", Conversions.getUnsignedString(c3.getFromNid().longValue()));
			jo.addProperty("status_text", c3.getStatusText());
			bpi.handle_websocketSignal(jo, "collab_final");
		}		
		
	}
}
