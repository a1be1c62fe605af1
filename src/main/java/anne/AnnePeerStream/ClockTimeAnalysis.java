package anne.AnnePeerStream;

import anne.ANNEGUI;
import anne.gui.DataGrouping;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Compares this machine's clock with the active peers' clocks (the clock audit samples of each
 * peer: their ms minus ours). DataGrouping buckets the samples by 500 ms and the most hit bucket,
 * negated, is the ms adjustment the clock needs; it is recommended when it differs from the
 * adjustment in use. The findings are written into the given response.
 */
public class ClockTimeAnalysis {

	public enum CTA_REMEDY { NOT_ENOUGH_DATA, CLOCK_OK, ADJUST_SELF_CLOCK }

	public CTA_REMEDY recommendation = CTA_REMEDY.NOT_ENOUGH_DATA;
	private int recommended_ms_adjust = 0;

	public ClockTimeAnalysis(JsonObject resp) {
		DataGrouping dg = new DataGrouping();
		int samples = 0;
		int peers = 0;
		for (Peer p : Peers.getActivePeers()) {
			if (!(p instanceof PeerImpl)) {
				continue;
			}
			ArrayList<Object> results;
			synchronized (((PeerImpl) p).clock_audit_results) {
				results = new ArrayList<Object>(((PeerImpl) p).clock_audit_results);
			}
			if (!results.isEmpty()) {
				peers++;
			}
			for (Object o : results) {
				if (o instanceof Number) {
					// DataGrouping negates its answer: feed it ours minus theirs
					dg.addDP((int) -((Number) o).longValue());
					samples++;
				}
			}
		}
		int current = Peers.timeService.getMSAdjust();
		if (samples > 0) {
			recommended_ms_adjust = dg.analyze();
			recommendation = (recommended_ms_adjust != current) ? CTA_REMEDY.ADJUST_SELF_CLOCK : CTA_REMEDY.CLOCK_OK;
		}
		resp.addProperty("cta_peers", peers);
		resp.addProperty("cta_samples", samples);
		resp.addProperty("cta_recommended_ms_adjust", recommended_ms_adjust);
		resp.addProperty("cta_recommendation", recommendation.name());
	}

	// sets the recommended adjustment on the clock
	public void takeAction(JsonObject resp) {
		if (recommendation != CTA_REMEDY.ADJUST_SELF_CLOCK) {
			return;
		}
		Peers.timeService.setMSAdjust(recommended_ms_adjust);
		resp.addProperty("clocktime_ms_adjust_new", recommended_ms_adjust);
		if (ANNEGUI.getInstance() != null) {
			ANNEGUI.getInstance().updateCTAdjust(recommended_ms_adjust);
		}
	}
}
