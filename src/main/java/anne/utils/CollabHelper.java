/*
 * Manages the collaboration, hanai (adoption) and anjucator-invite requests stored in the COLLAB2
 * table; Collab3Helper is its governance-voting twin over COLLAB3. A request is inserted pending
 * ('p') at height -1 from a child-relon attachment, gets its block height when mined, and is then
 * answered: 'a' accepted, 'r' rejected, 'z' taken into an approve/reject run, with the answering
 * transaction kept in STATUS_TXID. Each request has one current row flagged LATEST plus historic
 * copies: a change at a greater block height first copies the current row to a non-latest row,
 * then updates the LATEST row. Reads by txid go through COLLABCACHE, and the cached records are
 * changed together with the database row.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Collab2;
import anne.db.tables.records.Collab2Record;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;

import brs.Transaction;
import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.Condition;
import org.jooq.DSLContext;

public class CollabHelper {

	private static final Collab2 C2 = Collab2.COLLAB2;

	/**
	 * Collab types. They share the code space of COLLAB3.COLLAB_TYPE: TYPE_MERGER_REQUEST is the
	 * same 4 as Collab3Helper's, and 5 is taken there by TYPE_ANNODE_COLLAB.
	 */
	public static byte TYPE_COLLAB_ONLY = 1;
	public static byte TYPE_COLLAB_HANAI = 2;
	public static byte TYPE_HANAI_ONLY = 3;
	public static byte TYPE_MERGER_REQUEST = 4;
	public static byte TYPE_PENDING_ANJ = 6;

	/** A hanai-only request accepted by response_txid: status 'a'. */
	public static void acceptHanaiOnly(DSLContext ctx, Collab2Record col, Long response_txid, int height) {
		updateCollab(ctx, col.getTransactionId(), "a", response_txid, height);
	}

	/*
	 * Must have a valid neuron, relon exists, whatever. Returns "" when the request passes, else
	 * the reason. Only requests on a neuron owned by NID_ANNE are checked: the reln neuron must then
	 * exist and be ANNE owned, and a given to_nid must exist.
	 */
	public static String auditANNECollab(long from_nid, long reln_nid, Long to_nid) {
		NeuronsRecord neuron = DBHelper.getNeuron(from_nid);
		if (neuron == null) {
			return "no from neuron found";
		}
		if (neuron.getOwnedBy() != null && neuron.getOwnedBy().longValue() == Consts.NID_ANNE.longValue()) {
			NeuronsRecord neuronReln = DBHelper.getNeuron(reln_nid);
			if (neuronReln == null) {
				return "no reln neuron found";
			}
			Long relnOwnedByAudit = neuronReln.getOwnedBy();
			if (relnOwnedByAudit == null || relnOwnedByAudit.longValue() != Consts.NID_ANNE.longValue()) {
				return "reln is non-anne owned but collab request is on an ANNE neuron";
			}
			if (to_nid != null) {
				NeuronsRecord neuronToA = DBHelper.getNeuron(to_nid);
				if (neuronToA == null) {
					return "no toA neuron found";
				}
			}
		}
		return "";
	}

	/** True when the collab is unknown or no longer pending. */
	public static boolean collabStatusNotPending(Long txid) {
		Collab2Record col = COLLABCACHE.getCollabRelon(txid);
		return col == null || !"p".equals(col.getStatusText());
	}

	/** True when a current collab links from_nid through reln to to_a, whatever its status. */
	public static boolean collab_fromRelnNidExists(long from_nid, long reln, long to_a) {
		return Db.useDSLContext(ctx -> ctx.fetchExists(ctx.selectFrom(C2)
				.where(C2.FROM_NID.eq(from_nid))
				.and(C2.LATEST.eq(true))
				.and(C2.RELN.eq(reln))
				.and(C2.TO_A.eq(to_a))));
	}

	/** True when a collab-hanai request for the asset (its TO_A) is still pending. */
	public static boolean collab_hanaiAlreadyPending(Long asset_nid) {
		return Db.useDSLContext(ctx -> ctx.fetchExists(ctx.selectFrom(C2)
				.where(C2.TO_A.eq(asset_nid))
				.and(C2.COLLAB_TYPE.eq(TYPE_COLLAB_HANAI))
				.and(C2.STATUS_TEXT.eq("p"))
				.and(C2.LATEST.eq(true))));
	}

	/** True when a current row exists for the txid, of any status. */
	public static boolean collab_txidExists(long txid) {
		return Db.useDSLContext(ctx -> collab_txidExists(ctx, txid));
	}

	public static boolean collab_txidExists(DSLContext ctx, Long txid) {
		return ctx.fetchExists(ctx.selectFrom(C2).where(C2.TRANSACTION_ID.eq(txid)).and(C2.LATEST.eq(true)));
	}

	/**
	 * The pending requests an admin ("andy") identity has to answer from height on: those on
	 * neurons it owns, and with andy_nids also those on the neurons it administers.
	 */
	public static Collection<Collab2Record> getANDYCollabs(Long identity_nid, Integer height) {
		return getANDYCollabs(identity_nid, null, height);
	}

	public static Collection<Collab2Record> getANDYCollabs(Long identity_nid, List<Long> andy_nids, Integer height) {
		Condition whose = C2.NID_OWNER.eq(identity_nid);
		if (andy_nids != null && andy_nids.size() > 0) {
			whose = whose.or(C2.FROM_NID.in(andy_nids));
		}
		Condition cond = whose;
		return Db.useDSLContext(ctx -> ctx.selectFrom(C2)
				.where(cond)
				.and(C2.STATUS_TEXT.eq("p"))
				.and(C2.LATEST.eq(true))
				.and(C2.HEIGHT.greaterOrEqual(height == null ? 0 : height))
				.fetch());
	}

	/** Current collab-hanai requests made by owner_nid with the given status. */
	public static Collection<Collab2Record> getAllCollabHanaiFrom(Long owner_nid, String status) {
		return Db.useDSLContext(ctx -> ctx.selectFrom(C2)
				.where(C2.COLLABORATOR.eq(owner_nid))
				.and(C2.COLLAB_TYPE.eq(TYPE_COLLAB_HANAI))
				.and(C2.STATUS_TEXT.eq(status))
				.and(C2.LATEST.eq(true))
				.fetch());
	}

	/** Current collab-hanai requests made by owner_nid that were answered by backlink_txid. */
	public static Collection<Collab2Record> getAllCollabHanaiFromWithBacklink(Long owner_nid, Long backlink_txid) {
		return Db.useDSLContext(ctx -> ctx.selectFrom(C2)
				.where(C2.COLLABORATOR.eq(owner_nid))
				.and(C2.COLLAB_TYPE.eq(TYPE_COLLAB_HANAI))
				.and(C2.STATUS_TXID.eq(backlink_txid))
				.and(C2.LATEST.eq(true))
				.fetch());
	}

	/** Current hanai-only requests by collaber_nid with the status, mined below height. */
	public static Collection<Collab2Record> getAllCollab_HANAIONLY_BeforeHeight(DSLContext ctx, Long collaber_nid, String status, int height) {
		return ctx.selectFrom(C2)
				.where(C2.COLLABORATOR.eq(collaber_nid))
				.and(C2.COLLAB_TYPE.eq(TYPE_HANAI_ONLY))
				.and(C2.STATUS_TEXT.eq(status))
				.and(C2.HEIGHT.lessThan(height))
				.and(C2.LATEST.eq(true))
				.fetch();
	}

	public static Collab2Record getCollabByTXID(Long txid) {
		return COLLABCACHE.getCollabRelon(txid);
	}

	public static Collab2Record getCollabByTXID(DSLContext ctx, Long txid) {
		return COLLABCACHE.getCollabRelon(ctx, txid);
	}

	/**
	 * Counts current pending requests naming nid as FROM_NID, RELN or TO_A, merger requests left
	 * out.
	 */
	public static int getCollabsInvolvingDataNid(Long nid) {
		return Db.useDSLContext(ctx -> ctx.fetchCount(ctx.selectFrom(C2)
				.where(C2.COLLAB_TYPE.notEqual(TYPE_MERGER_REQUEST))
				.and(C2.FROM_NID.eq(nid).or(C2.RELN.eq(nid)).or(C2.TO_A.eq(nid)))
				.and(C2.STATUS_TEXT.eq("p"))
				.and(C2.LATEST.eq(true))));
	}

	public static void insertCollab(ChildRelonAttachment collabRelon, Transaction transaction, Long owner_nid, Long be, byte collab_type) {
		Db.useDSLContext(ctx -> {
			insertCollab(ctx, collabRelon, transaction, owner_nid, be, collab_type);
		});
	}

	/**
	 * Stores a new pending request from a child-relon attachment, sent by the transaction's sender
	 * (the collaborator) on a neuron of owner_nid. Height -1 until updateCollabBlockHeight. A string
	 * target is stored with its unique anbl id, under the same rule as Collab3Helper.insertCollab3.
	 */
	public static void insertCollab(DSLContext ctx, ChildRelonAttachment collabRelon, Transaction transaction, long owner_nid, Long be, byte collab_type) {
		String to_s = collabRelon.getToS();
		Long to_a = collabRelon.getToA();
		Byte to_type = collabRelon.getToType();
		if (DBHelper.anblable(collabRelon.getType(), to_type)
				&& to_type < 31
				&& to_s != null
				&& to_s.length() > 0
				&& Consts.isAnblIndexable(to_type)
				&& to_s.length() <= 63) {
			to_a = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, collabRelon.getFrom(), collabRelon.getType());
		}
		ctx.insertInto(C2,
				C2.TRANSACTION_ID,
				C2.HEIGHT,
				C2.LATEST,
				C2.FROM_NID,
				C2.TYPE,
				C2.RELN,
				C2.TO_TYPE,
				C2.TO_A,
				C2.TO_S,
				C2.COLLABORATOR,
				C2.STATUS_TEXT,
				C2.BE,
				C2.FLATHEXINT,
				C2.COLLAB_TYPE,
				C2.TIMEINSECS,
				C2.NID_OWNER)
				.values(transaction.getId(),
						-1,
						true,
						collabRelon.getFrom(),
						collabRelon.getType(),
						collabRelon.getReln(),
						to_type,
						to_a,
						to_s,
						transaction.getSenderId(),
						"p",
						be,
						collabRelon.getFlathexint(),
						collab_type,
						transaction.getTimestamp(),
						owner_nid)
				.onConflictDoNothing()
				.execute();
		NetworkParametersAnneBase.getInstance().AL1Log("collab2 record " + Conversions.getUnsignedString(transaction.getId()) + " added for sender " + transaction.getSenderId());
	}

	/**
	 * Pays an admin the fee of an answered request out of the neuron that holds it.
	 */
	public static void payAdmin(Integer annies, Long fund_holder_nid, Long admin_nid) {
		if (annies == null || annies.intValue() <= 0 || fund_holder_nid == null || admin_nid == null) {
			return;
		}
		InternalPayment.doToSideAndFromSide(fund_holder_nid, admin_nid, annies.longValue(),
				Long.valueOf(ANNE.getHeight()) + fund_holder_nid, null);
	}

	/** Removes every request on the neuron (from it or to it), historic rows included. */
	public static void removeCollabsFor(DSLContext ctx, Long nid) {
		Collection<Long> txids = ctx.selectDistinct(C2.TRANSACTION_ID).from(C2)
				.where(C2.FROM_NID.eq(nid).or(C2.TO_A.eq(nid)))
				.fetch(C2.TRANSACTION_ID);
		ctx.deleteFrom(C2).where(C2.FROM_NID.eq(nid).or(C2.TO_A.eq(nid))).execute();
		for (Long txid : txids) {
			COLLABCACHE.nukeEntry(txid);
		}
	}

	/**
	 * Sets the status and answering txid of a request. At a height above the row's stored one the
	 * previous state is kept as a historic row first. An unknown txid changes nothing.
	 */
	public static void updateCollab(DSLContext ctx, Long txid, String status_text, Long status_txid, int height) {
		Collab2Record col = COLLABCACHE.getCollabRelon(ctx, txid);
		if (col == null) {
			return;
		}
		if (col.getHeight() != null && height > col.getHeight()) {
			insertHistoricFromExisting(ctx, col);
		}
		col.setStatusText(status_text);
		col.setStatusTxid(status_txid);
		ctx.update(C2)
				.set(C2.STATUS_TEXT, status_text)
				.set(C2.STATUS_TXID, status_txid)
				.where(C2.TRANSACTION_ID.eq(txid).and(C2.LATEST.eq(true)))
				.execute();
	}

	/** Moves a request's height forward only, keeping the previous state as a historic row. */
	public static void updateCollabBlockHeight(long txid, int height) {
		Db.useDSLContext(ctx -> {
			Collab2Record col = COLLABCACHE.getCollabRelon(ctx, txid);
			if (col == null) {
				return;
			}
			if (height > col.getHeight()) {
				insertHistoricFromExisting(ctx, col);
				col.setHeight(height);
				ctx.update(C2).set(C2.HEIGHT, height)
						.where(C2.TRANSACTION_ID.eq(txid).and(C2.LATEST.eq(true)))
						.execute();
			}
		});
	}

	/** updateCollab for each txid. */
	public static void updateCollabsStatus(DSLContext ctx, ArrayList<Long> txids, String status_text, Object status_txid, int height) {
		for (Long txid : txids) {
			updateCollab(ctx, txid, status_text, (Long) status_txid, height);
		}
	}

	/* Copies the record into a non-latest historic row. */
	private static void insertHistoricFromExisting(DSLContext ctx, Collab2Record col) {
		Collab2Record copy = col.copy();
		copy.setTransactionId(col.getTransactionId());
		copy.setHeight(col.getHeight());
		copy.setLatest(false);
		ctx.insertInto(C2).set(copy).onConflictDoNothing().execute();
	}
}
