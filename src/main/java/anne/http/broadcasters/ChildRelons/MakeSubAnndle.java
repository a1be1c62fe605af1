/*
 * Builds an HTTP-API transaction that creates a sub-ANNDLE under an existing ANNDLE or sub-ANNDLE
 * neuron, and refuses calls while TheMother reports ANNDLEs inactive. processRequest reads the
 * sender and relon parameters and checks fee and balance against the ANNNIES_KEYLESS node fee. It
 * prepares one payment of that fee to the node account. The parent neuron must exist and have an
 * ANNDLE or sub-ANNDLE be, a keyless origin, ANNE as owner and the sender as sponsor. The relation
 * must be NID_CMD_MAKE_SUBANNDLE and the type 7. A MakeSubAnndleTx ChildRelonAttachment is then
 * passed to createTransaction.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronAnndle;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.MakeSubAnndleTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.PayDataTools;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class MakeSubAnndle extends CreateTransaction {

    private final ParameterService parameterService;

    public MakeSubAnndle(ParameterService parameterService,
                              APITransactionManager apiTransactionManager) {
        super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,
                new String[] {
              "from",
              "type",
			  "reln",
			  "to_type",
			  "to",
			  "amountNQT"
                } );

        this.parameterService = parameterService;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException
    {
  	  // The network parameters singleton supplies the node account that receives the keyless fee.
  	  NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

      //  TODO :: this thing deserves its own dedicated check
  	  if(!NetworkParametersAnneBase.getInstance().getTheMother().isANNDLEactive())
  		  return AE_HTTP.TXTYPE_NOT_ACTIVE("ANNDLEs (and subanndless)");


  	  // Dont thoroughly restrict to these neuron types..  its for every neuron
  	  //////   --------  M E T H O D S  ------- --------
  	  Account account = parameterService.getSenderAccount(req);
  	  // A sender nid of 0 is treated as redlisted and ends the request.
  	  long senderNid = TheMother.getSender(account);
  	  if(senderNid == 0) return AE_HTTP.REDLISTED(senderNid);
  	  // The from parameter names the parent ANNDLE and reln carries the command, checked further
  	  // down.
  	  long anndle_nid = Conversions.getNid(req, "from", true);
  	  byte type = ParameterParser.getByte(req, "type", true);
  	  long make_subanndle_cmd = Conversions.getNid(req, "reln", true);
  	  byte to_type = ParameterParser.getByte(req, "to_type", true);
  	  String to = ParameterParser.getString(req, "to", true);
  	  long amountNQT = ParameterParser.getAmountNQT(req);

      long have_funds = account.getBalanceNQT();
      //   *** crude generic fee & balance audit
	  long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);

	  // The node fee is the ANNNIES_KEYLESS value; it is both checked against the balance and paid
	  // to the node account.
	  Long node_nid = npab.getNodeAccountId();
	  long node_fee = Consts.ANNNIES_KEYLESS.intValue();

	    JsonElement need_fees = ANNEValidation.feeAndBalanceAE(
	    		   have_funds, amountNQT, mining_fee_paid, node_fee, to_type);
	    // Once the fee check passes, the whole node fee becomes the only manual recipient; the
	    // list is built before the parent checks but used only if they all pass.
	    if(need_fees != null) return need_fees;
  	  //  ANNIES KEYLESS
  	  Collection<Map.Entry<String, Long>> recipients_manual = PayDataTools.payAcct(node_nid, node_fee);


      NeuronsRecord nr = DBHelper.getNeuron(anndle_nid);
      if(nr == null)
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("from_nid "+anndle_nid+" must be a known neuron");
      Long be_nid = nr.getBe();
      // equals is called on the constants, so a null be fails both comparisons and is rejected
      // instead of throwing.
      if(!Consts.NID_ANNDLE.equals(be_nid) &&
    	!NeuronAnndle.NID_SUBANNDLE.equals(be_nid))
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("SUBANNDLES must come from their parent ANNDLE/SUBANNDLE lvl be:"+be_nid);

      //  SPECIFIC
      if(!Consts.isKeylessOrigin(nr.getOrigin()))
          return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Parent ANNDLE/SUBANNDLES must be a keyless neuron!");

      //   OWNED BY ANNE
      if(!Consts.NID_ANNE.equals(nr.getOwnedBy()))
          return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Parent ANNDLE/SUBANNDLES must be owned by ANNE");

      ///   MAKE SURE ITS SPONSORED BY THE SENDER!
      Long sponsored_by = nr.getSponsoredBy();

      // A parent without a sponsor, or sponsored by anyone but this sender, cannot get a
      // sub-ANNDLE from this call.
      if(sponsored_by == null ||
    	 sponsored_by .longValue() != senderNid)
        return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Parent ANNDLE/SUBANNDLES must be sponsored by the user creating a subanndle");

      // Only the make-subanndle command is accepted as the relation.
      if(make_subanndle_cmd != NeuronAnndle.NID_CMD_MAKE_SUBANNDLE)
    	  return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Only the reln NID CMD MAKE SUBANNDLE is valid here..");


      //  TYPE_SYS_MSG dimension
      if(type != 7)
    	 return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("Make subanndle must be in the TYPE_SYS_MSG dimension.");


  	  // The attachment carries 0 in the slot MakeHanaiOutReq fills from flathexint, the node fee
  	  // recipient and the current blockchain height.
  	  ChildRelonAttachment childRelon = new ChildRelonAttachment(anndle_nid,
  			  type, make_subanndle_cmd, to_type, to, 0, recipients_manual,
  			  ANNE.getBlockchain().getHeight(),
  			  MakeSubAnndleTx.INSTANCE);

      return createTransaction(req, account, null, amountNQT, childRelon);

    }


}
