/*
 * Handles an HTTP request that broadcasts the creation of a PDN, a keyless neuron whose parent is
 * a PDN class. Before anything is built it requires PDNs to be activated, a sender that is not
 * redlisted, INST as the reln and a shared-secret record for the sender. It also requires an
 * existing PDN parent class and an identity sender. The amount must equal the PDN charge exactly,
 * split between the node account and the parent. After the balance audit, the same
 * SelfRelonAttachment and MakeKeylessNeuronTx type used for ordinary keyless neurons go to
 * createTransaction.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.AnneAuthRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;
import anne.neurons.PDN;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class  MakePDN extends CreateTransaction {
	private static final Logger logger = LoggerFactory.getLogger(MakePDN.class);
	private final ParameterService parameterService;

	public MakePDN(final ParameterService parameterService, final APITransactionManager apiTransactionManager) {
		super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,"amountNQT", "type", "reln", "to_type", "to");
		this.parameterService = parameterService;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
        // PDNs must be activated
        if (!NetworkParametersAnneBase.getInstance().getTheMother().isPDNSactive()) {
            return AE_HTTP.GENERAL_ERROR("PDNS are not currently activated in ANNE.");
        }

		Account account = parameterService.getSenderAccount(req);
		long senderNid=TheMother.getSender(account);
		if (senderNid==0L) {
			return AE_HTTP.REDLISTED(senderNid);
		}

		long amountNQT= ParameterParser.getAmountNQT(req);
		System.out.println("amountNQT "+amountNQT);

		byte type =ParameterParser.getByte(req, "type", true);
		long reln=Conversions.getNid(req, "reln",true);
        // regardless of what you sent, it's got to be INST
        if (reln!=Consts.NID_INST) {
            return  AE_HTTP.ERROR_INCORRECT_REQUEST("PDN must use INST for the reln.",AE_HTTP.INCORRECT_PARAMETER);
        }

        // must have a shared secret from the AAUTH handshake
        AnneAuthRecord aarec=DBHelper.getAAuthUser(account.id);
        // The handshake record is only tested for presence; none of its contents are used here.
        if (aarec==null) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("You must have a shared secret established through the AAUTHHANDSHAKE to make a PDN.",AE_HTTP.INCORRECT_REQUEST);
		}



		byte to_type=ParameterParser.getByte(req, "to_type",true);
		String to=ParameterParser.getString(req, "to", true);

        // Parsed as in MakeKeylessNeuron, but here the parent must be a PDN class, which
        // MakeKeylessNeuron refuses.
        Long to_class_nid = Conversions.getSignedLong(to);

        if (!DBHelper.nidExists(to_class_nid)) {
            return  AE_HTTP.ERROR_INCORRECT_REQUEST("The Parent class must already exist when creating keyless classes. "+to_class_nid+" doesn't exist",AE_HTTP.INCORRECT_PARAMETER);
        }

        // parent must be a PDN class
        if ( (!PDN.IsPDN_class(to_class_nid)) ) {
            return AE_HTTP.ERROR_INCORRECT_REQUEST("PDN TX must specify a valie PDN parent class of public access, VIP or bearer-token.",AE_HTTP.INCORRECT_PARAMETER);
        }

        // only be's can create PDNS
        if (!BEMCHASE.isChildOfClass(Long.valueOf(account.id),Consts.NID_IDENTITY)) {
            return AE_HTTP.ERROR_INCORRECT_REQUEST("PDNs can only be created by ANNE identity neuron instances.  Any neuron can declare itself as an identity via a TYPE_BE inst/class relon.",AE_HTTP.INCORRECT_PARAMETER);
        }


        long have_funds = account.getBalanceNQT();
        long mining_fee_paid =     ParameterParser.getLong(req, "feeNQT", true);
        // The full PDN node charge is the required payment for the balance and fee check.
        JsonElement bad_balance_fee = ANNEValidation.feeAndBalanceAE(have_funds, amountNQT, mining_fee_paid,Consts.ANNIES_PDN_NODE.intValue(),to_type);
        if (bad_balance_fee!=null) { return bad_balance_fee; }

		JsonElement bad_relon_structure = ANNEValidation.validateRelonConformityAE(type,reln,to_type,to);
		if (bad_relon_structure!=null) { return bad_relon_structure; }

        Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();

        // The parent gets the same share as for keyless neurons and the node gets the remainder,
        // so node_fee plus to_fee equals ANNIES_PDN_NODE. With a PDN charge of 500 and a parent
        // share of 100, the node gets 400 and only an amount of exactly 500 passes.
        long node_fee=Consts.ANNIES_PDN_NODE.intValue()-Consts.ANNIES_KEYLESS_NEURON_TO.intValue();
        long to_fee=Consts.ANNIES_KEYLESS_NEURON_TO.intValue();

        logger.debug("pdn amount "+amountNQT);
        if (amountNQT!= node_fee+to_fee) {
            return  AE_HTTP.ERROR_ILLEGAL_ATTEMPT("wrong amount.");
        }

        Collection<Map.Entry<String, Long>> recipients_manual =  PayDataTools.addManualPairChase2nd(node_nid,node_fee,to_class_nid,to_fee);

        // Same audit rule as for keyless neurons: a positive result replaces the amount, a
        // negative one rejects it, and zero keeps it.
        Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(amountNQT,recipients_manual);
        if (adjustedAmountNQT>0L) {
            amountNQT=adjustedAmountNQT;
        } else {
            if (adjustedAmountNQT<0L) {
                return AE_HTTP.ERROR_INCORRECT_PAYMENT(amountNQT,adjustedAmountNQT);
            }
        }


		// MakeKeylessNeuronTx is the transaction type here too; the PDN-specific rules are the
		// checks above.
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

		return
		createTransaction(
				req,
				account,
				null,
				amountNQT,
				relon);
	}
}
