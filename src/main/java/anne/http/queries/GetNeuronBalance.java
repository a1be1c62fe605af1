/*
 * The response shape depends on which of the account and the neuron record exist, giving four
 * distinct branches. The nid is echoed back in unsigned form in every case. A nid with neither an
 * account nor a record is checked against the blockchain processor as a pending new account before
 * it is reported as unknown.
 */
package anne.http.queries;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import brs.Account;
import brs.http.APIServlet;
import brs.http.JSONData;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/**
 * getNeuronBalance requestType
 *
 * Reports the balance of a neuron's account, along with whether it is activated,
 * keyless, and has a valid real public key. Neurons without an account get a zero balance.
 */

public final class GetNeuronBalance extends APIServlet.JsonRequestHandler {

  public GetNeuronBalance() {
    super(new APITag[] {APITag.HYPERGRAPH}, "nid");
  }

  
  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    
	  // ParameterException from parsing the nid is not caught here and leaves processRequest.
	  Long nid = Conversions.getNid(req, "nid", true);
	    	    
	  Account acct = Account.getAccount(nid);
	    
	  if (acct != null) {
		  // Starts from the standard account balance JSON, so the balance fields come from
		  // JSONData rather than being built here.
		  JsonObject jo = JSONData.accountBalance(acct);
		  
		  jo.addProperty("activated", "y");
		  jo.addProperty("nid", Conversions.getUnsignedString(nid));

		  NeuronsRecord nr = DBHelper.getNeuron(nid);
		  
		  
		  if (nr != null) {
			  // A keyless neuron reports only "keyless": "y"; the public key flag is set only in
			  // the non-keyless branch.
			  if (Consts.isKeylessOrigin(nr.getOrigin())) {
				  jo.addProperty("keyless", "y");			  	
			  } else {
				  jo.addProperty("keyless", "n");

				  if (acct.hasNonZeroPubKeyBytes()) {
					  jo.addProperty("valid_real_pub_key", Boolean.valueOf(true));
				  } else {
					  jo.addProperty("valid_real_pub_key", Boolean.valueOf(false));
					  // When the public key bytes are all zero, the response carries this warning
					  // alongside valid_real_pub_key false.
					  jo.addProperty("warning", "cannot accept funds");			  					  					  	
				  }
			  }
		  } else { 
			  //account exists but the neuron does not
			  
			  jo.addProperty("valid_real_pub_key", Boolean.valueOf(acct.hasNonZeroPubKeyBytes()));
			  //valid_real_pub_key is true if the account is created AND the pub key is not zeroes
		  }
		  return jo;
	  } else {
		  // No account exists, but a neuron record may, in which case the neuron counts as known
		  // but not yet activated.
		  NeuronsRecord nr = DBHelper.getNeuron(nid);
		  
		  if (nr != null) {
			  JsonObject json = new JsonObject();
			  json.addProperty("nid", Conversions.getUnsignedString(nid));
			  json.addProperty("activated", "n");
			  
			  if (Consts.isKeylessOrigin(nr.getOrigin())) {
			  	  json.addProperty("keyless", "y");			  	
			  } else {
			  	  json.addProperty("keyless", "n");			  	
			  }
			  // Without an account the balances are reported as the string "0", in the same string
			  // form as the balance fields.
			  json.addProperty("balanceNQT", "0");
			  json.addProperty("unconfirmedBalanceNQT", "0");
			  json.addProperty("forgedBalanceNQT", "0");
		      
			  return json;
		  } else {
			  JsonObject json = new JsonObject();

		      json.addProperty("nid", Conversions.getUnsignedString(nid));		      

		      // The check takes the unsigned string form of the nid, matching how it is echoed
		      // back to the caller.
		      if (ANNE.getBlockchainProcessor().isValidNewAcct(Conversions.getUnsignedString(nid)))  {
		    	  json.addProperty("activated_in_mempool", "t");			 	
		    	  json.addProperty("activated", "n");
		    	  
				  json.addProperty("valid_real_pub_key", Boolean.valueOf(false));			  
		      } else {
		    	  // Only this branch sets "status", so a caller can spot an unknown nid by its
		    	  // "bad" status.
		    	  json.addProperty("status", "bad");
		    	  json.addProperty("message", "entirely unknown nid");

				  json.addProperty("valid_real_pub_key", Boolean.valueOf(false));
		      }
		      return json;		      
		  }
	  }
  }
}
