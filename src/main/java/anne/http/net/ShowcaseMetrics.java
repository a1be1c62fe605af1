/*
 * Builds a dashboard snapshot for the node: height, mode, version, network, neuron and relon
 * counts, which TheMother features are active, the moonth, the block reward and total mined. It
 * also holds the totals that ANNEIDHelper.getShowcaseTotals writes into the same object.
 * Separately, it loads every neuron whose BE is one of ten identity-type nids and counts them per
 * type. The response holds "status", "result" with the snapshot, "results" and "ids" with the
 * per-type counts.
 */
package anne.http.net;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.db.tables.Neurons;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;
import anne.utils.ANNEIDHelper;
import anne.utils.Consts;
import anne.utils.DBHelper;
import anne.utils.TheMother;

import brs.LegacyException;
import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class ShowcaseMetrics extends APIServlet.JsonRequestHandler {


    public ShowcaseMetrics() {
        super(new APITag[]{APITag.MESSAGES});
    }

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException, LegacyException.NotCurrentlyValidException {

        Integer height = ANNE.getBlockchain().getHeight();

        int countRelons = DBHelper.countRelons();

        int countNeurons = DBHelper.countNeurons();

        int countAwarenessRelons = DBHelper.countAwarenessRelons();

        int countPaymentRelons = DBHelper.countPaymentRelons();

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();

        JsonObject jsonResp = new JsonObject();

        JsonObject jObj = new JsonObject();

        jObj.addProperty("height", height);
        jObj.addProperty("annode_mode", bpi.getANNODEMODEName());
        jObj.addProperty("version", ANNE.VERSION.toString());

        jObj.addProperty("network", ANNE.getPropertyService().getString(Props.NETWORK_NAME));

        jObj.addProperty("cnt_neurons", countNeurons);
        jObj.addProperty("cnt_relons", countRelons);

        jObj.addProperty("cnt_awareness_relons", countAwarenessRelons);
        jObj.addProperty("cnt_payment_relons", countPaymentRelons);

        // TheMother is reached through the same network parameter singleton as npab; the four
        // flags are reported as that instance returns them.
        TheMother mother = NetworkParametersAnneBase.getInstance().getTheMother();

        jObj.addProperty("bounty_active", mother.isBOUNTYactive());
        jObj.addProperty("asdf_active", mother.isASDFactive());
        jObj.addProperty("pdn_active", mother.isPDNSactive());
        jObj.addProperty("anndle_active", mother.isANNDLEactive());

        // The moonth is computed by the network parameters from the current height.
        int lunarcycle_ish = npab.getMoonth(height);
        jObj.addProperty("moonth", lunarcycle_ish);

        // The reward reported is the one for the current height, not for the next block.
        Long reward = ANNE.getBlockchain().getBlockReward(height);
        jObj.addProperty("block_reward", reward);
        jObj.addProperty("total_mined", ANNE.getBlockchainProcessor().getTotalMined());

        // getShowcaseTotals writes its fields directly into jObj, so its keys sit beside the ones
        // above inside "result".
        ANNEIDHelper.getShowcaseTotals(jObj);


        ArrayList<Long> ids = new ArrayList<Long>();

        ids.add(Consts.NID_IDENTITY);
        ids.add(Consts.NID_ID_MINER);
        ids.add(Consts.NID_ID_ANNODE);
        ids.add(Consts.NID_ID_APP);
        ids.add(Consts.NID_ID_CORP);
        ids.add(Consts.NID_ID_GOV_BODY);
        ids.add(Consts.NID_ID_INDIV);
        ids.add(Consts.NID_ID_ORACLE);
        ids.add(Consts.NID_ID_PGP);
        ids.add(Consts.NID_ID_EI);

        // Every matching neuron row is fetched and counted in Java; nothing else from the rows is
        // used.
        Collection<NeuronsRecord> records = Db.useDSLContext(ctx -> {
            return ctx.selectFrom(Neurons.NEURONS).where(Neurons.NEURONS.BE.in(ids)).fetch();
        });

        // count neurons per identity type
        HashMap<Long, Integer> countsByIdType = new HashMap<Long, Integer>();

        // For example, rows with BE values A, A and B give A mapped to 2 and B to 1. Identity
        // types with no neurons get no entry, so they are absent from "ids" rather than listed
        // with 0.
        for (NeuronsRecord nr : records) {
            if (countsByIdType.containsKey(nr.getBe())) {
                int count = countsByIdType.get(nr.getBe());
                count++;
                countsByIdType.replace(nr.getBe(), count);
            } else {
                countsByIdType.put(nr.getBe(), 1);
            }
        }

        JsonArray ja = new JsonArray();
        // HashMap iteration order is unspecified, so entries in "ids" come in no fixed order and
        // must be matched by nid.
        for (Map.Entry<Long, Integer> entry : countsByIdType.entrySet()) {
            Long key = entry.getKey();
            Integer value = entry.getValue();
            JsonObject jo = new JsonObject();
            // The key is sent in unsigned form, matching how nids appear in the other responses.
            jo.addProperty("nid", Convert.toUnsignedLong(key));
            jo.addProperty("count", value);
            ja.add(jo);
        }

        jsonResp.add("ids", ja);

        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jObj);
        // "results" is the string "1", not a number.
        jsonResp.addProperty("results", "1");
        return jsonResp;

    }

}
