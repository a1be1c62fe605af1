/*
 * Reads neuron freeze state from the NEURONS table and decides what a freeze does based on the
 * neuron's be id. isFroze checks the highest flagged-latest row. getFreezeHeight scans the whole
 * history for the first frozen height. freeze_validation branches on bounty, ASDF, streampay and
 * any other be id, and some branches delete lnot or collab entries through the passed ctx as a
 * side effect. freezeAtMining acts only on ASDF neurons.
 */
package anne.utils;

import static anne.db.tables.Neurons.NEURONS;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;

import brs.Transaction;
import brs.db.sql.Db;

import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreezeHelper {
	private static final Logger logger = LoggerFactory.getLogger(FreezeHelper.class);
	
	public static Boolean isFroze(Long nid) {

		NeuronsRecord nr = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(NEURONS)
					.where(NEURONS.NID.eq(nid)
					.and(NEURONS.LATEST.eq(true)));
			// Ordering by height descending with fetchAny picks the highest flagged row when
			// several match, instead of throwing as fetchOne would.
			return request.orderBy(NEURONS.HEIGHT.desc()).fetchAny();
		});

		if (nr == null) {
			return false;
		} else {
			// Freeze is compared as a Byte; any value other than 1 counts as not frozen.
			if (nr.getFreeze().equals((byte)1)) { 
				return true;
			} else {
				return false;
			}
		}
	}
	
	public static int getFreezeHeight(Long nid) {

		Collection<NeuronsRecord> nrs = Db.useDSLContext(ctx -> {
			SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(NEURONS)
					.where(NEURONS.NID.eq(nid));
			// Ascending order makes the loop return the earliest frozen height. For example, rows
			// at 100 (0), 150 (1) and 200 (1) give 150. -1 means there are no rows or none are
			// frozen.
			return request.orderBy(NEURONS.HEIGHT.asc()).fetch();
		});

		if (nrs == null || nrs.size() == 0) {
			return -1;
		} else {  //iterate through nrs and return the first height actually frozen.
			for (NeuronsRecord nr: nrs) {
				if (nr.getFreeze().byteValue() == 1) { 
					return nr.getHeight();
				}
			}
			return -1; //didn't find one.

		}
	}
	
	// --------------  validation if annie transaction deploying or freezing.
	public static Boolean freeze_validation(DSLContext ctx, NeuronsRecord neuron,ChildRelonAttachment childRelon, Transaction transaction, Long from_nid, Long to_a, Long txid, Long annies) {
		Long be_nid = neuron.getBe();

		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (Consts.NID_BOUNTY.equals(be_nid)) {
			if (ANNE.getBlockchainProcessor().isLive()) {npab.AL1Log("(FreezeHelper) Bounty freeze cmd");}
			// The bounty branch removes lnots keyed by the sender and collabs for to_a, then falls
			// through to return true.
			LnotHelper.removeLnotsByAsset(ctx, from_nid);
			CollabHelper.removeCollabsFor(ctx, to_a);
		} else if (Consts.NID_ASDF.equals(be_nid)) {
			if (ANNE.getBlockchainProcessor().isLive()) {npab.AL1Log("(FreezeHelper) ASDF freeze cmd");}

			// ASDF freezes need a keyless origin; otherwise validation fails before the ASDF2
			// details are loaded.
			if (!Consts.isKeylessOrigin(neuron.getOrigin())) {
				return false;

			} else {
				ASDF2 asdf = new ASDF2(to_a);
				asdf.loadASDF2Details(ctx);
				if (asdf.bVALID) {
					return true;

				} else {
					// Unlike the other logs here, this one is written even when the processor is
					// not live.
					npab.AL1Log("asdf " + to_a + " is not valid for reason:" + asdf.invalid_reason);
					return false;
				}

			}
			
			// ----------- Streampay freezes
		} else if (Consts.NID_STREAMPAY.equals(be_nid)) {
			if (ANNE.getBlockchainProcessor().isLive()) {logger.info("(FreezeHelper) validate streampay freeze cmd");}
			// For streampay the outcome is decided entirely by StreampayHelper's result.
			Boolean bVALID = StreampayHelper.freezeValidationHandler(ctx, neuron, txid, from_nid, annies);
			
			
			if (!bVALID) {
				return false;

			} else {
				return true;
			}

        
		} else {
			if (ANNE.getBlockchainProcessor().isLive()) {npab.AL1Log("(FreezeHelper) non-special freeze of self-owned neuron");}
			// Any other be id only clears collabs for to_a and is accepted.
			CollabHelper.removeCollabsFor(ctx, to_a); 

		}

		return true;


	}
	// --------------  freeze handling at mining.
	public static void freezeAtMining(DSLContext ctx, NeuronsRecord neuron,ChildRelonAttachment childRelon, Transaction transaction, Long from_nid, Long to_a, Long txid, Long annies) {
		Long be_nid = neuron.getBe();
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

		if (Consts.NID_ASDF.equals(be_nid)) {
			System.out.println(  "freezing ASDF " + from_nid + " at mining.  (funded with " + annies + " annies)");
			// The handler's result affects logging only; an invalid ASDF freeze does not stop
			// mining.
			Boolean bVALID = ASDF2Helper.freezeHandler(ctx, neuron, txid, from_nid, annies);
			if (!bVALID && ANNE.getBlockchainProcessor().isLive()) {
				npab.AL1Log(from_nid + " is not a valid ASDF to freeze");
				//just keep going.
			}
		}
	}
	
}
