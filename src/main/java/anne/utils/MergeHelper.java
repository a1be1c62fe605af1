/*
 * Merges of two neurons that stand for the same thing. An accepted merge request (a collab with
 * reln NID_MERGE_NEURON) sets a merge trigger: a type-120 relon whose SYS_REF_TXID is the block
 * height at which TriggersByHeight fires it, two blocks on. executeTheMerge then reruns the merge
 * reconnaissance of mergeobj at the height the request was decided, moves every relon of the
 * absorbed neuron to the survivor, documents the merge with an absorbed -NID_MERGED_WITH->
 * survivor relon and deactivates the absorbed neuron. The recon routes show the same analysis
 * without doing anything.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.Relons;
import anne.db.tables.records.Collab2Record;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;
import anne.utils.exceptions.AE_HTTP;

import brs.db.sql.Db;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import org.jooq.DSLContext;

public class MergeHelper {

	/** Blocks between the decision of a merge and its execution. */
	private static final int MERGE_TRIGGER_DELAY = 2;

	/**
	 * The checks a merge request must pass before any scoring: both neurons exist, differ, have the
	 * same ntype and neither is frozen. Returns "" when they pass, else the reason.
	 */
	public static String auditMergeRequest_min(mergeobj MO) {
		if (MO.nid1 == null || MO.Neuron_oneNR == null) {
			return "neuron 1 not found";
		}
		if (MO.nid2 == null || MO.Neuron_twoNR == null) {
			return "neuron 2 not found";
		}
		if (MO.nid1.equals(MO.nid2)) {
			return "cannot merge the same neuron into itself.";
		}
		if (MO.Neuron_oneNR.getNtype() == null || !MO.Neuron_oneNR.getNtype().equals(MO.Neuron_twoNR.getNtype())) {
			return "neurons are different ntypes (inst vs class)";
		}
		if (FreezeHelper.isFroze(MO.nid1) || FreezeHelper.isFroze(MO.nid2)) {
			return "a frozen neuron cannot be merged";
		}
		return "";
	}

	/**
	 * Merges the two neurons of the accepted request collab_txid; trigger_txid is the trigger
	 * relon, recon_height the height the request was decided at and h the height now.
	 */
	public static void executeTheMerge(Long trigger_txid, Long collab_txid, int recon_height, Integer h) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		Long[] pair = getMergePair(collab_txid);
		if (pair == null) {
			npab.AL1Log("(executeTheMerge) no merge request " + collab_txid);
			return;
		}
		mergeobj MO = new mergeobj(pair[0], pair[1]);
		if (MO.results != null && MO.results.length() > 0) {
			npab.AL1Log("(executeTheMerge) " + collab_txid + " refused: " + MO.results);
			return;
		}
		String results = MO.genMergeRecon(recon_height, false, AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_MINING);
		if (results != null && results.length() > 0) {
			npab.AL1Log("(executeTheMerge) " + collab_txid + " refused: " + results);
			return;
		}
		Long survivor = MO.survivor_nid;
		Long absorbed = MO.absorbed_nid;
		if (survivor == null || absorbed == null || survivor.longValue() == 0L || absorbed.longValue() == 0L) {
			npab.AL1Log("(executeTheMerge) " + collab_txid + " has no survivor");
			return;
		}
		int height = (h == null) ? ANNE.getHeight() : h.intValue();
		Db.useDSLContext(ctx -> {
			int moved = ctx.update(Relons.RELONS).set(Relons.RELONS.FROM_NID, survivor)
					.where(Relons.RELONS.FROM_NID.eq(absorbed)).execute();
			moved += ctx.update(Relons.RELONS).set(Relons.RELONS.TO_A, survivor)
					.where(Relons.RELONS.TO_A.eq(absorbed).and(Relons.RELONS.TO_TYPE.eq((byte) 1))).execute();
			moved += ctx.update(Relons.RELONS).set(Relons.RELONS.RELN, survivor)
					.where(Relons.RELONS.RELN.eq(absorbed)).execute();
			Long doc_txid = Conversions.getSeededLongFromString(trigger_txid + "merged" + absorbed);
			ctx.insertInto(Relons.RELONS, Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE,
					Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.HEIGHT,
					Relons.RELONS.SYS_REF_TXID)
					.values(doc_txid, absorbed, (byte) 0, Consts.NID_MERGED_WITH, (byte) 1, survivor, height, trigger_txid)
					.onConflictDoNothing()
					.execute();
			NeuronHelper.deactivateNID_GRACEFINAL(ctx, absorbed, trigger_txid, height);
			npab.AL1Log("(executeTheMerge) " + absorbed + " merged into " + survivor + ", relons moved: " + moved);
		});
	}

	/** The documentation relons of every merge the neuron took part in, either side. */
	public static Collection<NarrRecord> getMergedWith(Long nid) {
		return Db.useDSLContext(ctx -> ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.RELN.eq(Consts.NID_MERGED_WITH))
				.and(Narr.NARR.FROM_NID.eq(nid).or(Narr.NARR.TO_A.eq(nid)))
				.fetch());
	}

	/** The merge analysis of two neurons at the current height; nothing is changed. */
	public static JsonElement processMergeReconByNids(long nid1, long nid2) {
		mergeobj MO = new mergeobj(nid1, nid2);
		if (MO.results != null && MO.results.length() > 0) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST(MO.results, AE_HTTP.INCORRECT_PARAMETER);
		}
		String results = MO.genMergeRecon(0, false, AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_API);
		JsonObject jo = new JsonObject();
		jo.addProperty("nid1", Conversions.getUnsignedString(nid1));
		jo.addProperty("nid2", Conversions.getUnsignedString(nid2));
		jo.addProperty("results", results);
		jo.addProperty("recon_height", MO.recon_height);
		jo.addProperty("nid1_score", MO.total_nid1_score);
		jo.addProperty("nid2_score", MO.total_nid2_score);
		jo.addProperty("nid1_relon_cnt", MO.nid1_relon_cnt);
		jo.addProperty("nid2_relon_cnt", MO.nid2_relon_cnt);
		jo.addProperty("nid1_age", MO.nid1_age);
		jo.addProperty("nid2_age", MO.nid2_age);
		jo.addProperty("nid1_pending_collabs", MO.nid1_pending_collabs);
		jo.addProperty("nid2_pending_collabs", MO.nid2_pending_collabs);
		jo.addProperty("would_require_admin_override", MO.bWOULD_REQUIRE_ADMIN_OVERRIDE);
		if (MO.survivor_nid != null && MO.survivor_nid.longValue() != 0L) {
			jo.addProperty("survivor", Conversions.getUnsignedString(MO.survivor_nid));
			jo.addProperty("absorbed", Conversions.getUnsignedString(MO.absorbed_nid));
		}
		return jo;
	}

	/** The merge analysis of the two neurons named by a merge request. */
	public static JsonElement processMergeReconByTXID(long txid) {
		Long[] pair = getMergePair(txid);
		if (pair == null) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("no merge request " + Conversions.getUnsignedString(txid), AE_HTTP.INCORRECT_PARAMETER);
		}
		return processMergeReconByNids(pair[0], pair[1]);
	}

	/**
	 * Sets the trigger that executes an accepted merge request (collab_txid) MERGE_TRIGGER_DELAY
	 * blocks on; decided_by_txid is the deciding transaction.
	 */
	public static void setMergeTrigger(DSLContext ctx, long decided_by_txid, long collab_txid) {
		int height = ANNE.getHeight();
		Long trigger_txid = Conversions.getSeededLongFromString(decided_by_txid + "mergetrigger" + collab_txid);
		ctx.insertInto(Relons.RELONS, Relons.RELONS.TRANSACTION_ID, Relons.RELONS.FROM_NID, Relons.RELONS.TYPE,
				Relons.RELONS.RELN, Relons.RELONS.TO_TYPE, Relons.RELONS.TO_A, Relons.RELONS.HEIGHT,
				Relons.RELONS.SYS_REF_TXID, Relons.RELONS.HG_DEPENDENCY_TXID)
				.values(trigger_txid, Consts.NID_ANNE, (byte) 120, Consts.NID_MERGE_NEURON, (byte) 2, collab_txid, height,
						(long) (height + MERGE_TRIGGER_DELAY), decided_by_txid)
				.onConflictDoNothing()
				.execute();
	}

	// from and to neuron of a merge request, in COLLAB3 or the older COLLAB2
	private static Long[] getMergePair(Long collab_txid) {
		Collab3Record c3 = Collab3Helper.getCollabByTXID(collab_txid);
		if (c3 != null && c3.getFromNid() != null && c3.getToA() != null) {
			return new Long[] { c3.getFromNid(), c3.getToA() };
		}
		Collab2Record c2 = CollabHelper.getCollabByTXID(collab_txid);
		if (c2 != null && c2.getFromNid() != null && c2.getToA() != null) {
			return new Long[] { c2.getFromNid(), c2.getToA() };
		}
		return null;
	}
}
