/*
 * Builds one balance and status object for each requested neuron id, merging the on-chain account,
 * the stored neuron record and a mempool check for new accounts. The "nids" parameter is parsed
 * into a list of longs, and each id is sorted into one of four cases. The cases are: account plus
 * neuron record, account alone, neuron record alone, or neither. The objects are added to a single
 * "nids" array in request order. Ids with an account get the account balance JSON plus key flags;
 * the other ids get zeroed balances or a good/bad status.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class GetNeuronBalances extends APIServlet.JsonRequestHandler {

    /**
     * Registers under the HYPERGRAPH tag with "nids" as the accepted parameter.
     */
    public GetNeuronBalances() {
        super(new APITag[]{APITag.HYPERGRAPH}, "nids");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
         // Ids are held as signed longs, and every id written back goes through getUnsignedString
         // rather than as the raw long.
         List<Long> nids = Conversions.getUnsignedLongListFromArrayString(req.getParameter("nids"));
         JsonArray ja = new JsonArray();
         for(Long nid : nids){
             Account acct = Account.getAccount(nid);
             if(acct != null){
                   // The account's balance JSON is the base object, so its balance fields come
                   // first and the status and key fields are added onto it.
                   JsonObject jo =JSONData.accountBalance(acct);
                   jo.addProperty("status", "good");
                   jo.addProperty("activated", "y");
                   jo.addProperty("nid", Conversions.getUnsignedString(nid));
                   // With an account, the neuron record decides key reporting. A keyless origin
                   // gets keyless=y and no key check at all. Any other origin gets keyless=n, then
                   // valid_real_pub_key only when the public key bytes are non-zero, otherwise
                   // invalid_key plus a warning.
                   NeuronsRecord nr = DBHelper.getNeuron(nid);
                   if(nr != null){
                       if(Consts.isKeylessOrigin(nr.getOrigin())){
                           jo.addProperty("keyless","y");
                       }
                       else{
                           jo.addProperty("keyless","n");
                           if(acct.hasNonZeroPubKeyBytes()){
                               jo.addProperty("valid_real_pub_key", true);
                           }
                           else{
                               jo.addProperty("invalid_key", true);
                               jo.addProperty("warning", "cannot accept funds");
                           }
                       }
                   }
                   else{
                       // Without a neuron record there is no keyless field; the key flag is
                       // written as a plain true or false.
                       jo.addProperty("valid_real_pub_key", acct.hasNonZeroPubKeyBytes());               
                   }
                   ja.add(jo);
             }
             else{ 
                 // check if it is a non-existent neuron //
                 
                 NeuronsRecord nr = DBHelper.getNeuron(nid);
                 // An id with no account but a stored neuron record is still "good" but
                 // activated=n. Its three balance fields are written as the string "0", so the
                 // client sees the same balance keys as for an activated account.
                 if(nr != null){
                     JsonObject json = new JsonObject();
                     json.addProperty("nid", Conversions.getUnsignedString(nid));
                     json.addProperty("status", "good");
                     json.addProperty("activated", "n");
                     if(Consts.isKeylessOrigin(nr.getOrigin())){
                         json.addProperty("keyless","y");
                     }
                     else{
                         json.addProperty("keyless","n");
                     }    
                     json.addProperty("balanceNQT", "0");
                     json.addProperty("unconfirmedBalanceNQT", "0");
                     json.addProperty("forgedBalanceNQT", "0");
                    
                     ja.add(json);
                 }
                 else{
                     JsonObject json = new JsonObject();
                     json.addProperty("nid", Conversions.getUnsignedString(nid));
                     
                     // An id with neither an account nor a neuron record is "good" only when the
                     // mempool check accepts it as a valid new account. Otherwise it is "bad" with
                     // a message. valid_real_pub_key is false in both cases.
                     if(ANNE.getBlockchainProcessor().isValidNewAcct(Conversions.getUnsignedString(nid))){
                         json.addProperty("activated_in_mempool", "t");
                         json.addProperty("status", "good");
                         json.addProperty("activated", "n");
                         json.addProperty("valid_real_pub_key", false);
                     }
                     else{
                         json.addProperty("status", "bad");
                         json.addProperty("message", "entirely unknown nid");
                         json.addProperty("valid_real_pub_key", false);
                     }
                     ja.add(json);
                 }
             }
         }
         
         // The per-id array is wrapped under "nids" so the response is an object, not a bare
         // array.
         JsonObject returnObj = new JsonObject();
         returnObj.add("nids", ja);
         
        return  returnObj;
    }
}
