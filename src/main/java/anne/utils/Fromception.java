/*
 * The validation context of one block (or one forge run, or one repair). It remembers the neurons
 * made by transactions earlier in the same block (addNewNid), the neurons announced ahead of their
 * maker (addPreNid, from TopBlockAtBroadcast), and the transactions whose from-neuron is not there
 * yet (add), so a relon on a neuron made in the same block is accepted. For a neuron that is
 * missing although its maker transaction is on the chain, it finds that maker (doMakerScan,
 * getMakerForNid) and replays it (revalidateHistoricTX_*): the maker's transaction type then asks
 * isRevalidateHack for what to redo (the neuron, its account, or only the maker relon) and at
 * which height.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Transaction;
import anne.db.tables.records.TransactionRecord;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;

import brs.Account;
import brs.db.sql.Db;
import brs.services.TimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fromception {

	private static final Logger logger = LoggerFactory.getLogger(Fromception.class);

	private final TimeService timeService;

	public int height_of_block = 0;
	public boolean bFORGER_RUN = false;
	public boolean bREVALIDATE_AT_FORGE = false;
	public boolean bMAKER_SCAN_DONE = false;

	private final Set<Long> newNids = new HashSet<Long>();
	private final Set<Long> preNids = new HashSet<Long>();
	/** Transactions waiting for their from-neuron, by that neuron. */
	private final Map<Long, List<brs.Transaction>> waiting = new HashMap<Long, List<brs.Transaction>>();
	/** Maker txid of each neuron made in the scanned range. */
	private final Map<Long, Long> makers = new HashMap<Long, Long>();
	/** The repairs this context is replaying, by txid. */
	private final Map<Long, FC_REVALIDATE> revalidating = new HashMap<Long, FC_REVALIDATE>();

	public Fromception(TimeService timeService) {
		this.timeService = timeService;
	}

	public void add(Long from_nid, brs.Transaction transaction) {
		waiting.computeIfAbsent(from_nid, k -> new ArrayList<brs.Transaction>()).add(transaction);
	}

	/** A neuron made in this block; transactions that waited for it can now pass. */
	public void addNewNid(Long nid) {
		newNids.add(nid);
		List<brs.Transaction> released = waiting.remove(nid);
		if (released != null) {
			logger.debug(released.size() + " waiting tx(s) now have their neuron " + Conversions.getUnsignedString(nid));
		}
	}

	public boolean nidExists(Long nid) {
		return newNids.contains(nid);
	}

	public void removeNidHash(Long nid) {
		newNids.remove(nid);
	}

	public void addPreNid(Long nid) {
		preNids.add(nid);
	}

	public boolean isPreNid(long nid) {
		return preNids.contains(nid);
	}

	public void removePreNid(Long nid) {
		preNids.remove(nid);
	}

	/**
	 * Records the maker transaction of every neuron made from scan_back_to up to the chain head:
	 * the self-relon makers (global, keyless, custodial announce) and the child-relon maker (global
	 * location). A maker's neuron id is seeded from its txid.
	 */
	public void doMakerScan(int scan_back_to) {
		byte self = SelfRelonTx.ANNE_TYPE.getType();
		byte child = ChildRelonTx.ANNE_TYPE.getType();
		List<Long> txids = Db.useDSLContext(ctx -> ctx.select(Transaction.TRANSACTION.ID)
				.from(Transaction.TRANSACTION)
				.where(Transaction.TRANSACTION.HEIGHT.greaterOrEqual(scan_back_to))
				.and(Transaction.TRANSACTION.TYPE.eq(self).and(Transaction.TRANSACTION.SUBTYPE.in((byte) 1, (byte) 3, (byte) 14))
						.or(Transaction.TRANSACTION.TYPE.eq(child).and(Transaction.TRANSACTION.SUBTYPE.eq((byte) 3))))
				.fetch(Transaction.TRANSACTION.ID));
		for (Long txid : txids) {
			makers.put(Conversions.getSeededLongFromAnotherLong(txid), txid);
		}
		bMAKER_SCAN_DONE = true;
	}

	public Long getMakerForNid(Long nid) {
		return makers.get(nid);
	}

	/** The repair being replayed for txid, or null when txid is validated normally. */
	public FC_REVALIDATE isRevalidateHack(long txid) {
		return revalidating.get(txid);
	}

	/** Replays a maker transaction to remake both its neuron and that neuron's account. */
	public String revalidateHistoricTX_accoundAndNeuron(Long txid) {
		return revalidate(txid, true, true);
	}

	/** Replays a maker transaction to remake its neuron; the account exists. */
	public String revalidateHistoricTX_makeNeuronOnly(Long txid) {
		return revalidate(txid, true, false);
	}

	/** Replays a transaction whose neuron exists but whose relon is missing. */
	public String revalidateHistoricTX_only(Long txid) {
		return revalidate(txid, false, false);
	}

	/**
	 * Loads the stored transaction and validates it again through this context, which hands the
	 * transaction type the repair flags and the original height. Returns "" when it went through,
	 * else the reason.
	 */
	private String revalidate(Long txid, boolean redoNeuron, boolean redoAcct) {
		if (txid == null) {
			return "no maker txid";
		}
		TransactionRecord tr = Db.useDSLContext(ctx -> ctx.selectFrom(Transaction.TRANSACTION)
				.where(Transaction.TRANSACTION.ID.eq(txid)).fetchAny());
		if (tr == null) {
			return "transaction " + Conversions.getUnsignedString(txid) + " not found";
		}
		int started = timeService.getSecondsElaspsedSinceEpoch();
		FC_REVALIDATE fcr = new FC_REVALIDATE();
		fcr.setHeight(tr.getHeight());
		fcr.testRelonTxid(txid);
		if (redoNeuron) {
			fcr.setReDoNeuron();
		}
		if (redoAcct) {
			fcr.setReDoAcct();
		}
		revalidating.put(txid, fcr);
		int saved_height = height_of_block;
		height_of_block = tr.getHeight();
		try {
			brs.Transaction tx = Db.getDbsByDatabaseType().getTransactionDb().loadTransaction(tr);
			if (tx == null) {
				return "transaction " + Conversions.getUnsignedString(txid) + " could not be loaded";
			}
			ANNE.getTransactionService().validateWithFromCeption(this, tx, tr.getHeight(), "revalidate", null);
			if (redoAcct) {
				Long nid = Conversions.getSeededLongFromAnotherLong(txid);
				Account account = Account.getOrAddAccount(nid);
				account.apply(new byte[32], tr.getHeight());
			}
		} catch (Exception e) {
			logger.warn("revalidation of " + Conversions.getUnsignedString(txid) + " failed: " + e.getMessage());
			String reason = e.getMessage();
			return (reason == null || reason.isEmpty()) ? e.getClass().getSimpleName() : reason;
		} finally {
			revalidating.remove(txid);
			height_of_block = saved_height;
		}
		logger.info("revalidated " + Conversions.getUnsignedString(txid) + " in " + (timeService.getSecondsElaspsedSinceEpoch() - started) + "s");
		return "";
	}
}
