/*
 * Tracks, by block height, transaction ids and neuron ids seen around rollbacks, and reports where
 * a neuron id was spawned. txH keeps the first height recorded for each txid, and cleanMap trims
 * it to a short window of recent heights. nids records the rollback height at which a nid was
 * removed, and a later removal overwrites an earlier one. lookBack searches confirmed transactions
 * in the database and the unconfirmed store for a transaction whose seeded id equals a given nid,
 * and appends readable lines to the caller's list.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Transaction;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.TransactionRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.tx.childrelons.MakeGlobalLocationTx;
import anne.tx.tx.selfrelons.MakeGlobalTx;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jooq.SelectConditionStep;

public class MempoolTxHTracker {

	/**
	 * Maps each txid to the first height it was added at; addTxH never overwrites, so a later
	 * sighting keeps the original height.
	 */
	public HashMap<Long, Integer> txH; /* <txid, height> */
	/**
	 * Maps a removed nid to the most recent rollback height passed to addRemovedNidToList.
	 */
	public HashMap<Long, Integer> nids; /* <nid, height> */

	public int last_rollback_h;


	public MempoolTxHTracker() {
		txH = new HashMap<>();
		this.nids = new HashMap<>();
		this.last_rollback_h = 0;
		CDEBUG.printRed("TxHTracker init","");


	}

	/* don't re-add existing keys- we only need the ORIGINAL tx
		for TBAB, we only want the original TX, and that's what
		this is
	 */
	public Boolean txidExists(Long txid) {
		if (txH.containsKey(txid))
		{
			return true;
		}
		return false;
	}
	public void addTxH(Long txid, int h) {
		if (!txH.containsKey(txid))
		{
			txH.put(txid, h);
		}
	}

	public void removeTxH(Long txid, int h) {
		// The two-argument remove only drops the entry when its stored height equals h, so a txid
		// recorded at another height stays.
		if (txH.containsKey(txid))
			txH.remove(txid, h);
	}


	public Boolean nidExists(Long nid) {
		if (nids.containsKey(nid))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the nid is unknown; otherwise it logs and returns a message that names the
	 * height the nid was removed at.
	 */
	public String printNidExists(Long nid) {
		if (nids.containsKey(nid))
		{
			String msg = "nid:*" + nid + "* exists in txhtrack from popped off block at h=" + nids.get(nid);
			NetworkParametersAnneBase.getInstance().scatLog(msg);
			return msg;
		}
		return null;
	}

	/**
	 * Appends to the msgs list passed in and returns that same list; with a null nid_to_find
	 * nothing matches and no lines are added.
	 */
	public ArrayList<String> lookBack(Long nid_to_find, int height, ArrayList<String> msgs) {

		Collection<TransactionRecord> txs = Db.useDSLContext(ctx -> {
			// The three type/subtype pairs are OR-ed inside the where before the height AND, so
			// the height bound applies to all three.
			SelectConditionStep<TransactionRecord> request =
						ctx.selectFrom(Transaction.TRANSACTION)
							.where
				(
					Transaction.TRANSACTION.SUBTYPE.eq((byte) 1).and(Transaction.TRANSACTION.TYPE.eq(MakeGlobalTx.ANNE_TYPE.getType()))
					.or(
					Transaction.TRANSACTION.SUBTYPE.eq((byte) 3).and(Transaction.TRANSACTION.TYPE.eq(MakeKeylessNeuronTx.ANNE_TYPE.getType()))
					)
					.or(
					Transaction.TRANSACTION.SUBTYPE.eq((byte) 3).and(Transaction.TRANSACTION.TYPE.eq(MakeGlobalLocationTx.ANNE_TYPE.getType()))
					)
				)
				.and( Transaction.TRANSACTION.HEIGHT.greaterOrEqual(height) );

			return request.fetch();
		});

		ArrayList<Long> creating_txids = new ArrayList<>();

		for (TransactionRecord tx : txs)
		{
			// A transaction matches when the long seeded from its id equals the nid being sought.
			Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());

			if (nid_to_find != null)
				if (emulated_nid.equals(nid_to_find)) {

					int h_created = tx.getHeight();
					int h_broadcast = tx.getEcBlockHeight();

					long txid = tx.getId();

					String msg = "create h=" + h_created + " broadcasts h=" + h_broadcast + " spawning txid=" + txid;
					msgs.add(msg);
					NetworkParametersAnneBase.getInstance().scatLog(msg);
					creating_txids.add(txid);
				}
		}

		if (creating_txids.size()>0)
		{
			// The relon rows for the matching txids add a second set of lines, each with that
			// row's own height.
			Collection<NarrRecord> relons = DBHelper.getRelonsByTxids(creating_txids);
			for (NarrRecord rel : relons)
			{
				String msg = " spawning txid=" + rel.getTransactionId() + " h=" + rel.getHeight();
				NetworkParametersAnneBase.getInstance().scatLog(msg);
				msgs.add(msg);
			}
		}


		List<brs.Transaction> Unconfirmed_txids = ANNE.getStores().getUnconfirmedTransactionStore().getAll();

		ArrayList<Long> creating_txids_unconf = new ArrayList<>();

		for (brs.Transaction tx : Unconfirmed_txids)
		{
			Long emulated_nid = Conversions.getSeededLongFromAnotherLong(tx.getId());

			if (nid_to_find != null)
				if (emulated_nid.equals(nid_to_find)) {

					int h_created = tx.getHeight();

					/* unconf sets it to max */
					if (h_created == Integer.MAX_VALUE)h_created = -1;

					long h_broadcast = tx.getECBlockHeight();

					// When THEFIXER reports oop_TBAB_MinusOne active at the current height, the
					// reported broadcast height is raised by one.
					if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.oop_TBAB_MinusOne))
						h_broadcast+=1;


					long txid = tx.getId();

					String msg = "unconf create h=" + h_created + " broadcasts h=" + h_broadcast + " spawning txid=" + txid;
					NetworkParametersAnneBase.getInstance().scatLog(msg);
					msgs.add(msg);
					creating_txids_unconf.add(txid);
				}
		}

		if (creating_txids_unconf.size()>0)
		{
			Collection<NarrRecord> relons = DBHelper.getRelonsByTxids(creating_txids_unconf);
			for (NarrRecord rel : relons)
			{
				String msg = "unconf spawning txid=" + rel.getTransactionId() + " h=" + rel.getHeight();
				NetworkParametersAnneBase.getInstance().scatLog(msg);
				msgs.add(msg);
			}
		}

		return msgs;
		

	}

	/**
	 * Both branches leave nid mapped to h; the log line is written only once the processor is
	 * live.
	 */
	public void addRemovedNidToList(Long nid, int h) {
		if (!nids.containsKey(nid))
			nids.put(nid, h);
		else
			nids.replace(nid, h);

		if (ANNE.getBlockchainProcessor().isLive()) {
			NetworkParametersAnneBase.getInstance()
				.scatLog("removed nid " + nid + " (" + Conversions.getUnsignedString(nid) + ") at rollback h=" + h);
		}
	}
	/**
	 * Width of the window that cleanMap keeps, in blocks.
	 */
	public int CACHE_FOR_X_BLOCKS = 5;
	public void cleanMap(int h)
		{
			// Entries below h - CACHE_FOR_X_BLOCKS are dropped, with the floor clamped at 1. For
			// example, h=12 keeps heights 7 and up, while h=3 gives low=1 and drops only entries
			// at height 0 or below.
			int low = Math.max(1, h - CACHE_FOR_X_BLOCKS);

			// Removing through the iterator lets entries be deleted during the loop without a
			// ConcurrentModificationException.
			Iterator<Map.Entry<Long, Integer>> iterator = txH.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, Integer> entry = iterator.next();
				if (entry.getValue() < low) {
					iterator.remove();
				}
			}
		}

	public int getCount() {
		return this.txH.size();
	}

	public int getNidCount() {
		return this.nids.size();
	}

}
