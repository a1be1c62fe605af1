/*
 * Reports the EC block that TopBlockAtBroadcast picks for a timestamp, returning its id, its
 * height and the timestamp actually used. A timestamp of 0 is replaced by the node's current
 * seconds since epoch. Timestamps too far behind the last block are refused.
 */
package anne.http.queries;

import anne.Block;
import anne.TopBlockAtBroadcast;
import anne.http.APITag;

import brs.Blockchain;
import brs.LegacyException;
import brs.http.APIServlet;
import brs.http.JSONResponses;
import brs.http.ParameterParser;
import brs.services.TimeService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetTBAB extends APIServlet.JsonRequestHandler {
	private final Blockchain blockchain;
	private final TimeService timeService;
	private final TopBlockAtBroadcast tbab;

	public GetTBAB(Blockchain blockchain, TimeService timeService, TopBlockAtBroadcast tbab) {
		super(new APITag[] { APITag.BLOCKS }, "timestamp");
		this.blockchain = blockchain;
		this.timeService = timeService;
		this.tbab = tbab;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
		int timestamp = ParameterParser.getTimestamp(req);
		if (timestamp == 0) {
			timestamp = timeService.getSecondsElaspsedSinceEpoch();
		}
		// Any timestamp more than 15 below the last block's timestamp is rejected. For example,
		// with a last block at 1000, a timestamp of 985 passes and 984 returns
		// INCORRECT_TIMESTAMP.
		if (timestamp < blockchain.getLastBlock().getTimestamp() - 15) {
			return JSONResponses.INCORRECT_TIMESTAMP;
		}
		Block ecBlock = tbab.getECBlock(timestamp);
		JsonObject response = new JsonObject();

		response.addProperty("ecBlockId", ecBlock.getStringId());
		response.addProperty("ecBlockHeight", ecBlock.getHeight());
		response.addProperty("timestamp", timestamp);
		return response;
	}

}
