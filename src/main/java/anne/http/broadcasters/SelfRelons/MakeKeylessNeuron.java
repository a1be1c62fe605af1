/*
 * Handles an HTTP request that broadcasts a transaction creating a keyless neuron as an instance
 * of an existing parent class. processRequest reads the sender and relon fields and checks
 * balance, fee and relon shape. It then requires an identity sender and applies a series of
 * parent-class rules. A fixed charge is split between the node account and the parent class, and
 * the payment list is audited against the amount sent, which may be replaced. A
 * SelfRelonAttachment typed as MakeKeylessNeuronTx is then handed to createTransaction; each
 * failed check returns an error response instead of a transaction.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;
import anne.neurons.NeuronDate;
import anne.neurons.PDN;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.PayDataTools;
import anne.utils.SpecialPropHandler;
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

public final class  MakeKeylessNeuron extends CreateTransaction {
	private final ParameterService parameterService;

	public MakeKeylessNeuron(final ParameterService parameterService, final APITransactionManager apiTransactionManager) {
		// The trailing strings are the request parameter names this endpoint declares to the API
		// layer.
		super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,"amountNQT", "type", "reln", "to_type", "to");
		this.parameterService = parameterService;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
		Account account = parameterService.getSenderAccount(req);
		// A zero from TheMother.getSender ends the request with the redlisted response before any
		// other parameter is parsed.
		long senderNid=TheMother.getSender(account);
		if (senderNid==0L) {
			return AE_HTTP.REDLISTED(senderNid);
		}

		long amountNQT= ParameterParser.getAmountNQT(req);
		byte type =ParameterParser.getByte(req, "type", true);
		long reln=Conversions.getNid(req, "reln",true);
		byte to_type=ParameterParser.getByte(req, "to_type",true);
		String to=ParameterParser.getString(req, "to", true);

		long have_funds = account.getBalanceNQT();
		long mining_fee_paid =     ParameterParser.getLong(req, "feeNQT", true);
		// The keyless-neuron charge is the required payment here, alongside the amount sent and
		// the mining fee from feeNQT; a non-null result is the error to return.
		JsonElement bad_balance_fee = ANNEValidation.feeAndBalanceAE(have_funds,  amountNQT,  mining_fee_paid, Consts.ANNIES_KEYLESS.intValue(),to_type);
		if (bad_balance_fee!=null) { return bad_balance_fee; }

		JsonElement bad_relon_structure = ANNEValidation.validateRelonConformityAE(type,reln,to_type,to);
		if (bad_relon_structure!=null) { return bad_relon_structure; }



		Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();

		// to is read as a signed nid naming the parent class the new neuron will be an instance
		// of.
		Long to_class_nid = Conversions.getSignedLong(to);

		// VERIFICATION TO ENSURE WE CAN GO AHEAD AND BUILD THIS RELON
		// ------------------------------------------------------------
		// only be's can create keyless neurons
		if (!BEMCHASE.isChildOfClass(Long.valueOf(account.id),Consts.NID_IDENTITY)) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("Keyless neurons can only be created by ANNE identity neuron instances.  Any neuron can declare itself as an identity via a TYPE_BE inst/class relon.",AE_HTTP.INCORRECT_PARAMETER);
		}

		// can't create keyless neuron instances as a child of any of the reserved classes
			if (SpecialPropHandler.isReservedClass(to_class_nid)) {
				return AE_HTTP.ERROR_INCORRECT_REQUEST("Can't use MakeKeylessNeuron for this class of neuron "+to_class_nid+".",AE_HTTP.INCORRECT_PARAMETER);
			}
		long node_fee_paid=Consts.ANNIES_KEYLESS_NEURON_NODE.intValue();
		long to_fee_paid=Consts.ANNIES_KEYLESS_NEURON_TO.intValue();
		// Both shares are fixed constants: the node account comes first and the parent class
		// second. The list is built before the parent is known to exist, but every later failure
		// returns before the list is used.
		Collection<Map.Entry<String, Long>> recipients_manual =  PayDataTools.addManualPairChase2nd(node_nid,node_fee_paid,to_class_nid,to_fee_paid);
		// Check the parent exists
		if (!DBHelper.nidExists(to_class_nid)) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("The Parent class must already exist when creating keyless classes. "+to_class_nid+" doesn't exist",AE_HTTP.INCORRECT_PARAMETER);
		}

        // PDN classes have their own transaction
        if (PDN.IsPDN_class(to_class_nid)) {
            return AE_HTTP.ERROR_INCORRECT_REQUEST("PDN classes should use the PDN transaction.",AE_HTTP.INCORRECT_PARAMETER);
        }
        // only ANNE can declare a brick point
        if (to_class_nid.equals(Consts.NID_ANNODE_BRICK_POINT) && (!Consts.isANNE(senderNid))  ) {
            return  AE_HTTP.ERROR_INCORRECT_REQUEST("only ANNE can broadcast a brick point.",AE_HTTP.INCORRECT_PARAMETER);
        }
        // Bounty and ASDF parents get a not-active response while TheMother's matching switch is
        // off.
        if (to_class_nid.equals(Consts.NID_BOUNTY) ){
            if (!NetworkParametersAnneBase.getInstance().getTheMother().isBOUNTYactive()) {
                return  AE_HTTP.TXTYPE_NOT_ACTIVE("BOUNTIES");
            }
        }
        if (to_class_nid.equals(Consts.NID_ASDF) ){
            if (!NetworkParametersAnneBase.getInstance().getTheMother().isASDFactive()) {
                return  AE_HTTP.TXTYPE_NOT_ACTIVE("ASDFs");
            }
        }

		// a date part can only be claimed once
		if (to_class_nid.equals(NeuronDate.monthyear_nid) ) {
			NarrRecord rr = DBHelper.getNarrByTextAndBe(NeuronDate.monthyear_nid,to,Consts.NID_ANNE);
			if (rr != null) {
				if (rr.getTransactionId() != null) {
					return AE_HTTP.EXIT_GOOD_BUT(rr,"This datepart '"+to+"' is already taken.",AE_HTTP.ALREADY_TAKEN);
				}
			}

		}

        // A positive audit result replaces the amount sent, a negative one rejects the request as
        // an incorrect payment, and zero keeps the amount as sent.
        Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,recipients_manual);
        if (adjustedAmountNQT> 0L) {
        	amountNQT=adjustedAmountNQT;
		} else {
            if (adjustedAmountNQT< 0L) {
                return  AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,adjustedAmountNQT);
            }
        }

		// The attachment carries the sender, the relon fields, the payment split and the current
		// chain height, and names MakeKeylessNeuronTx as its transaction type.
		SelfRelonAttachment relon =
                new
                        SelfRelonAttachment(
								account.id,
								type,
								reln,
								to_type,
								to,
								recipients_manual,
								ANNE.getBlockchain().getHeight(),
								MakeKeylessNeuronTx.INSTANCE);

		// No separate recipient is passed; the split travels in the attachment's recipient list.
		JsonElement response =
				createTransaction(
						req,
						account,
						null,
						amountNQT,
						relon);
		return response;
	}
}
