/*
 * Removes database rows that sit above a given block height, plus rows at height -1, from the
 * relon, awareness, payment, neuron, anneid, collab, lnots, achat and transaction tables, and then
 * re-marks the highest surviving version of each neuron, anneid or collab entry as latest. The
 * rollback* variants clear the in-memory caches (RELONCACHE, NEURONCACHE, ANNEIDCACHE) and most
 * commit through Stores. The boot_* variants are chained by
 * deleteMempoolRelonsAtRestartOrManualPopOff against the current chain height and touch no caches.
 * Where history is kept per id, the affected ids are gathered before the delete, because the
 * deleted rows can no longer be found afterwards. The purge methods drop superseded (latest=false)
 * history below a height, and boot_fix_missings and fixAmblelons rebuild records that went
 * missing.
 */
package anne.utils;

import static anne.db.tables.Lnots.LNOTS;
import static anne.db.tables.Neurons.NEURONS;
import static anne.db.tables.Nihg.NIHG;
import static anne.db.tables.Relons.RELONS;
import static anne.db.tables.RelonsAwareness.RELONS_AWARENESS;
import static anne.db.tables.RelonsPayment.RELONS_PAYMENT;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.db.tables.Anblelons;
import anne.db.tables.Anneid;
import anne.db.tables.Collab3;
import anne.db.tables.Nihg;
import anne.db.tables.Transaction;
import anne.db.tables.records.AnblelonsRecord;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.NihgRecord;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.db.tables.records.RelonsRecord;
import anne.db.tables.records.TransactionRecord;
import anne.http.net.ACHATHelper;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronDate;
import anne.peer.Peers;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.TransactionType;
import brs.db.TransactionDb;
import brs.db.sql.Db;
import brs.db.store.Dbs;
import brs.db.store.Stores;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.SelectConditionStep;
import org.jooq.exception.DataChangedException;
import org.jooq.impl.DSL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods; the logger is its only field.
 */
public class RollbackHelper {
	private static final Logger logger = LoggerFactory.getLogger(RollbackHelper.class);

	/**
	 * Trims neuron history and keeps every row that is latest or at height 0. With height 100, a
	 * latest=false row at 50 is deleted, while a row at 0 and a latest=true row at 50 both
	 * survive.
	 */
	public static void purgeOldNeuronRecs(DSLContext ctx, Integer height) {

		// DELETE FROM neurons WHERE height < $1 AND height != 0 AND latest = false

		ctx.delete(NEURONS)
		   .where(
				   NEURONS.HEIGHT.lessThan(height)	   
				   .and(NEURONS.HEIGHT.notEqual(0))
				   .and(NEURONS.LATEST.eq(false)))
		.execute();
	}
	/**
	 * The first delete trims history as purgeOldNeuronRecs does. The second keeps one latest row
	 * per nid: any latest=true row whose (nid, height) is not that nid's highest latest height is
	 * removed. For example, if nid 7 has latest rows at 40 and 55, the row at 40 goes. Two latest
	 * rows that share the top height both stay.
	 */
	public static void purgeOldANNEIDRecs(DSLContext ctx, Integer height) {
		ctx.delete(Anneid.ANNEID)
		   .where(
				   Anneid.ANNEID.HEIGHT.lessThan(height)	   
				   .and(Anneid.ANNEID.HEIGHT.notEqual(0))
				   .and(Anneid.ANNEID.LATEST.eq(false)))
		.execute();
		
		//DELETE FROM anneid a USING ( SELECT nid , max(height) AS height FROM anneid WHERE latest = true GROUP BY nid) 
		//AS b WHERE a.nid = b.nid AND a.height <> b.height AND a.latest = true ;
		ctx.delete(Anneid.ANNEID)
		   .where(
				   Anneid.ANNEID.LATEST.eq(true)
				   .and(DSL.row(Anneid.ANNEID.NID, Anneid.ANNEID.HEIGHT)
						   .notIn(DSL.select(Anneid.ANNEID.NID, DSL.max(Anneid.ANNEID.HEIGHT)).from(Anneid.ANNEID).where(Anneid.ANNEID.LATEST.eq(true)).groupBy(Anneid.ANNEID.NID))
						   )
		   ).execute();
		
	}
	/**
	 * Unlike the neuron and anneid purges, this has no height-0 exception, so every latest=false
	 * collab row below height is deleted.
	 */
	public static void purgeOldCollabRecs(DSLContext ctx, Integer height) {
		ctx.delete(Collab3.COLLAB3)
		   .where(
				   Collab3.COLLAB3.HEIGHT.lessThan(height)
				   .and(Collab3.COLLAB3.LATEST.eq(false))
		   		)
		.execute();
		
	}
	/**
	 * Runs every boot rollback step inside one DSL context. Only the collab step gets stores, and
	 * it is the only step here that calls commitTransaction.
	 */
	public static void deleteMempoolRelonsAtRestartOrManualPopOff(final Stores stores) {
		//when we stop anne... just get rid of the relons from this database.
		Db.useDSLContext(ctx -> {

			// Taken from the live chain, so rows above the tip, which belong to no block on the
			// chain, are removed along with height -1 rows.
			int h = ANNE.getBlockchain().getHeight();
			boot_rollbackRelons(ctx, h);
			boot_rollbackAwarenessRelons(ctx, h);
			boot_rollbackPaymentRelons(ctx, h);
			boot_rollbackNeurons(ctx, h);
			boot_rollbackANNEID(ctx, h);
			boot_rollbackCollab3(stores,ctx, h);
			boot_rollbackLnots(ctx, h);
			boot_rollbackACHAT(ctx, h);
			boot_rollbackTransactions(ctx, h);
		});

	}



	/**
	 * Finds anblelons rows whose anbl_id is 0 and copies the anbl id from the neuron with the same
	 * nid. The read happens in one DSL context and the updates in a second one.
	 */
	public static void fixAmblelons() {
		Collection<AnblelonsRecord> anblelons = Db.useDSLContext(ctx -> {
			return ctx.selectFrom(Anblelons.ANBLELONS).where(Anblelons.ANBLELONS.ANBL_ID.eq(0L)).fetch();
		});
		// An empty result ends the method before any update context is opened.
		if(anblelons.size()==0){
			System.out.println("no amblelons to fix");
			return;
		}
		System.out.println("fixing " + anblelons.size() + " missing anbl_ids in our anblelons");
		Db.useDSLContext(ctx -> {
			for (AnblelonsRecord anblelon : anblelons) {
				Long nid = anblelon.getNid();
				NeuronsRecord nr = DBHelper.getNeuron(nid);
				// Rows whose neuron is missing or has no anbl id are skipped and keep anbl_id 0.
				Long anbl_id = nr == null ? null : nr.getAnblId();
				if (anbl_id == null) continue;
				ctx.update(Anblelons.ANBLELONS).set(Anblelons.ANBLELONS.ANBL_ID, anbl_id).where(Anblelons.ANBLELONS.ANBLELONS_ID.eq(anblelon.getAnblelonsId())).execute();
			}
		});

	}

	/**
	 * Clears the cache, collects block-trigger relons and the transaction ids of the relons it
	 * will delete, deletes them and commits. It then detaches surviving relons from those
	 * transactions and re-creates Streampay distribution triggers that the rollback removed.
	 */
	public static void rollbackRelons(Stores stores, DSLContext ctx, Integer height) {
		logger.debug("rollback relons to height " + height);

		// Rolled back before the table so cached relons above height do not outlive their rows.
		RELONCACHE.rollback(height);

		//relons that come from the ANNE Block Trigger system should be inspected and the *timer* needs to restart

		ArrayList<RelonsRecord> trigger_relons = new ArrayList<RelonsRecord>();
		// Filled before the delete, because the follow-up update and delete look up dependents by
		// these ids once the rows themselves are gone.
		ArrayList<Long> deleted_tx_ids = new ArrayList<Long>();
		Collection<RelonsRecord> relons = ctx
				.selectFrom(RELONS)
				.where(
						   RELONS.HEIGHT.greaterThan(height)
					.or(   RELONS.HEIGHT.eq(-1)	)
				)
				.fetch();
		for(RelonsRecord rr : relons) {
			// A trigger relon comes from the block-trigger nid with type 120. These rows are kept
			// in memory so their timers can be restored after the delete.
			if(rr.getFromNid().equals(Consts.NID_ANNE_BLOCK_TRIGGER) && rr.getType().equals((byte)120)) {
				trigger_relons.add(rr);
			}
			deleted_tx_ids.add(rr.getTransactionId());
		}

		// Uses the same predicate as the select above, so deleted_tx_ids lines up with the rows
		// removed here.
		int result = ctx.delete(RELONS)
				.where(RELONS.HEIGHT.greaterThan(height)
				.or(   RELONS.HEIGHT.eq(-1)	)
				)
				.execute();
		// Commits the delete before the dependent-row cleanup that follows.
		stores.commitTransaction();

		// Only when rows were removed: surviving mempool-origin relons (rorigin 0) whose
		// sys_ref_txid names a deleted transaction get it reset to 0.
		if(result>0) {
			logger.debug("rollback " + result + " relons");

			//if we are deleting mempool-tied relons, revert freeze hg
			ctx.update(RELONS)
				.set(RELONS.SYS_REF_TXID, 0L)
				.where(RELONS.SYS_REF_TXID.in(deleted_tx_ids))
				.and(RELONS.RORIGIN.eq((byte)0))//mempool only
				.execute();

			// Relons whose hg_dependency_txid names a deleted transaction are deleted too, and
			// their count is logged.
			int num_deleted  = ctx.delete(RELONS).where(RELONS.HG_DEPENDENCY_TXID.in(deleted_tx_ids)).execute();
			logger.debug("(rollbackRelons) HGDs Removed "+num_deleted);

		}
		//now go through the deleted list of trigger relons and deal with them too, otherwise we will not
		//restart timer for them!

		if(trigger_relons.size()>0) {

			System.out.println("trigger_relons popped:"+trigger_relons.size());
			for(RelonsRecord rr : trigger_relons) {

				if(rr.getReln().longValue()==ASDF2Helper.NID_ASDF_EXPIRE_AT_BLOCK) {

				}
				else {
					// For a Streampay trigger, the Streampay is rebuilt from to_a and validated
					// against the rolled-back state. A trigger is restored only when it is valid
					// and can cover the next payment.
					if(rr.getReln().longValue()==Consts.NID_STREAMPAY) {
						NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
						Streampay SP = new Streampay(rr.getToA());
						SP.validateAndSetDefaultRelons(ctx, rr.getTransactionId());
						if(SP.bVALID && SP.bCANCOVERNEXTNEXT) {

							npab.SPLog("restoring SP trigger:"+Conversions.getUnsignedString(rr.getToA().longValue()));
							//re-create trigger

							if(!TriggersByHeight.exists(ctx, SP.sp_fund_nid, SP.next_payment_height)) {
								// The exists check above stops a second trigger from being added
								// for the same fund nid and payment height; the rollback height is
								// passed as the last argument.
								TriggersByHeight.addStreampayDistroTrigger(ctx,SP.freeze_txid,SP.sp_fund_nid,SP.next_payment_height,height);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Follows the same pattern as rollbackRelons on the payment table, but it matches only rows
	 * above height, not -1 rows, and it restores no triggers. It rolls back the same RELONCACHE.
	 */
	public static void rollbackPaymentRelons(Stores stores, DSLContext ctx, Integer height) {
		logger.debug("rollback payment relons to height " + height);

		RELONCACHE.rollback(height);

		ArrayList<Long> deleted_tx_ids = new ArrayList<Long>();
		Collection<RelonsPaymentRecord> relons = ctx
				.selectFrom(RELONS_PAYMENT)
				.where(RELONS_PAYMENT.HEIGHT.greaterThan(height)
				)
				.fetch();

		for(RelonsPaymentRecord rr : relons) {
			deleted_tx_ids.add(rr.getTransactionId());
		}

		int result = ctx.delete(RELONS_PAYMENT)
				.where(RELONS_PAYMENT.HEIGHT.greaterThan(height))
				.execute();
		stores.commitTransaction();

		// The cleanup mirrors rollbackRelons: reset sys_ref_txid on mempool-origin payment relons,
		// then delete the ones that depended on a deleted transaction.
		if(result>0) {
			//if we are deleting mempool-tied relons, revert freeze hg

			ctx.update(RELONS_PAYMENT)
				.set(RELONS_PAYMENT.SYS_REF_TXID, 0L)
				.where(RELONS_PAYMENT.SYS_REF_TXID.in(deleted_tx_ids))
				.and(RELONS_PAYMENT.RORIGIN.eq((byte)0))//mempool only
				.execute();

			int num_deleted  = ctx.delete(RELONS_PAYMENT).where(RELONS_PAYMENT.HG_DEPENDENCY_TXID.in(deleted_tx_ids)).execute();
			logger.debug("(rollbackPaymentRelons) HGDs Removed "+num_deleted);
		}
	}

	/**
	 * Removes awareness relons above height or at -1 and commits. There is no cache rollback and
	 * no dependent-row cleanup.
	 */
	public static void rollbackAwarenessRelons(Stores stores, DSLContext ctx, Integer height) {
		logger.debug("rollback awareness relons to height " + height);
		ArrayList<Long> deleted_tx_ids = new ArrayList<Long>();
		Collection<RelonsAwarenessRecord> relons = ctx
				.selectFrom(RELONS_AWARENESS)
				.where(RELONS_AWARENESS.HEIGHT.greaterThan(height)
				.or(   RELONS_AWARENESS.HEIGHT.eq(-1)	)
				)
				.fetch();
		for(RelonsAwarenessRecord rr : relons) {
			deleted_tx_ids.add(rr.getTransactionId());
		}

		ctx.delete(RELONS_AWARENESS)
		.where(RELONS_AWARENESS.HEIGHT.greaterThan(height)
		.or(   RELONS_AWARENESS.HEIGHT.eq(-1)	)
		)
		.execute();
		stores.commitTransaction();

	}

	/**
	 * Same as rollbackRelons minus the cache rollback, the commit and the trigger restoration; the
	 * caller's context carries the work.
	 */
	public static void boot_rollbackRelons(DSLContext ctx, Integer height) {
		logger.debug("boot_rollback relons to height " + height);
		ArrayList<Long> deleted_tx_ids = new ArrayList<Long>();
		Collection<RelonsRecord> relons = ctx
				.selectFrom(RELONS)
				.where(RELONS.HEIGHT.greaterThan(height)
				.or(   RELONS.HEIGHT.eq(-1)	)
				)
				.fetch();
		for(RelonsRecord rr : relons) {
			deleted_tx_ids.add(rr.getTransactionId());
		}

		int result = ctx.delete(RELONS)
				.where(RELONS.HEIGHT.greaterThan(height)
				.or(   RELONS.HEIGHT.eq(-1)	)
				)
				.execute();
		logger.debug(" boot delete relons count: "+result);


		// With nothing deleted, deleted_tx_ids is empty and both follow-up statements are skipped.
		if(result>0) {
			//if we are deleting mempool-tied relons, revert freeze hg
			ctx.update(RELONS)
				.set(RELONS.SYS_REF_TXID, 0L)
				.where(RELONS.SYS_REF_TXID.in(deleted_tx_ids))
				.and(RELONS.RORIGIN.eq((byte)0))//mempool only
				.execute();

			int num_deleted  = ctx.delete(RELONS).where(RELONS.HG_DEPENDENCY_TXID.in(deleted_tx_ids)).execute();
			logger.debug("(boot_rollbackRelons) HGDs Removed "+num_deleted);

		}
	}
	/**
	 * Deletes awareness relons above height or at -1, with no cache or dependency handling.
	 */
	public static void boot_rollbackAwarenessRelons(DSLContext ctx, Integer height) {
		logger.debug("boot_rollback awareness relons to height " + height);
		ArrayList<Long> deleted_tx_ids = new ArrayList<Long>();
		Collection<RelonsAwarenessRecord> relons = ctx
				.selectFrom(RELONS_AWARENESS)
				.where(RELONS_AWARENESS.HEIGHT.greaterThan(height)
				.or(   RELONS_AWARENESS.HEIGHT.eq(-1)	)
				)
				.fetch();
		for(RelonsAwarenessRecord rr : relons) {
			deleted_tx_ids.add(rr.getTransactionId());
		}

		ctx.delete(RELONS_AWARENESS)
		.where(RELONS_AWARENESS.HEIGHT.greaterThan(height)
		.or(   RELONS_AWARENESS.HEIGHT.eq(-1)	)
		)
		.execute();

	}
	/**
	 * Unlike rollbackPaymentRelons, this also removes payment relons at height -1.
	 */
	public static void boot_rollbackPaymentRelons(DSLContext ctx, Integer height) {
		logger.debug("boot_rollback payment relons to height " + height);
		ArrayList<Long> deleted_tx_ids = new ArrayList<Long>();
		Collection<RelonsPaymentRecord> relons = ctx
				.selectFrom(RELONS_PAYMENT)
				.where(RELONS_PAYMENT.HEIGHT.greaterThan(height)
				.or(   RELONS_PAYMENT.HEIGHT.eq(-1)	)
				)
				.fetch();
		for(RelonsPaymentRecord rr : relons) {
			deleted_tx_ids.add(rr.getTransactionId());
		}

		ctx.delete(RELONS_PAYMENT)
		.where(RELONS_PAYMENT.HEIGHT.greaterThan(height)
		.or(   RELONS_PAYMENT.HEIGHT.eq(-1)	)
		)
		.execute();

	}

	/**
	 * Matches only rows above height and does not commit. The boot variant below also removes -1
	 * rows.
	 */
	public static void rollbackLnots(DSLContext ctx, Integer height) {
		logger.debug("rollback lnots to height " + height);
		int result = ctx.delete(LNOTS)
		    .where(
		    		LNOTS.HEIGHT.greaterThan(height)
		    )
		    .execute();
			logger.debug(" count:"+result);
	}
	/**
	 * Adds the height -1 rows to what rollbackLnots removes.
	 */
	public static void boot_rollbackLnots(DSLContext ctx, Integer height) {
		logger.debug("boot rollback lnots to height " + height);
		int result = ctx.delete(LNOTS)
		    .where(
		    		LNOTS.HEIGHT.greaterThan(height)
		    		.or(LNOTS.HEIGHT.eq(-1))
		    )
		    .execute();
			logger.debug(" bood delete count:"+result);
	}

	/**
	 * Drops transaction rows above height or at -1, so after a restart the transaction table
	 * matches the cleared relon tables.
	 */
	public static void boot_rollbackTransactions(DSLContext ctx, Integer height) {
		logger.debug("boot rollback transaction to height " + height);
		int result = ctx.delete(Transaction.TRANSACTION)
		    .where(
		    		Transaction.TRANSACTION.HEIGHT.greaterThan(height)
		    		.or(Transaction.TRANSACTION.HEIGHT.eq(-1))
		    )
		    .execute();
			logger.debug(" transaction delete count:"+result);
	}

	/**
	 * Delegates to ACHATHelper with the same height. It behaves the same as rollbackACHAT apart
	 * from the log text.
	 */
	public static void boot_rollbackACHAT(DSLContext ctx, Integer height) {
		logger.debug("boot rollback achat to height " + height);
		ACHATHelper.purgeOldACHATs(ctx,height);
	}
	public static void rollbackACHAT(DSLContext ctx, Integer height) {
		logger.debug("rollback achat to height " + height);
		ACHATHelper.purgeOldACHATs(ctx,height);
	}

	/**
	 * Walks self-relon nihg rows of subtype 1, 3 or 14 and reloads each one's transaction. If the
	 * derived account or neuron no longer exists, it replays the historic transaction to rebuild
	 * it. Successful rebuilds are counted in the processor's OPT_TRACK.
	 */
	public static void boot_fix_missings(DSLContext ctx, Integer height){
		logger.debug("boot boot_fixMissings " + height);
		//right nihg records of makers (and miners).. but we lost our neuron record.. fix them up

		ArrayList<Byte> selfrelon_subtypes = new ArrayList<Byte>(Arrays.asList((byte)3, (byte)1, (byte)14));

		Collection<NihgRecord> nihgs = ctx.selectFrom(Nihg.NIHG)
				.where(
					NIHG.TYPE.eq(SelfRelonTx.ANNE_TYPE.getType())
					.and(NIHG.SUBTYPE.in(selfrelon_subtypes))
				).or(Nihg.NIHG.TYPE.eq(SelfRelonTx.ANNE_TYPE.getType())
					.and(NIHG.SUBTYPE.eq((byte)3))//makers  
				)
				.fetch();//now fetch returns a result

		for(Record nigh : nihgs) {
			// The columns are read by name from the generic Record.
			Long txid = nigh.get("id",Long.class);
			int h = nigh.get("height",Integer.class);
			// Rows at height -1 or 0 have no confirmed block to rebuild from, so they are skipped.
			if(h==-1 || h==0) continue;

			SelectConditionStep<TransactionRecord> request = ctx.selectFrom(Transaction.TRANSACTION)
					.where(Transaction.TRANSACTION.ID.eq(txid));

			// fetchOne yields null when no transaction row has this id; the nihg row is then
			// skipped.
			TransactionRecord TR = request.fetchOne();
			if(TR==null){
				CDEBUG.print2Color(CDEBUG.RED, "skipping fix, not TransactionRecord found"
						, CDEBUG.BLACK, "");
				continue;
			}

			TransactionDb tdb;
			brs.Transaction TX;
			// The transaction store is picked by database type. A ValidationException from loading
			// is caught below, and the row is skipped.
			Dbs dbs = Db.getDbsByDatabaseType();
			try {
				tdb = dbs.getTransactionDb();
				if(tdb==null) {
					CDEBUG.print2Color(CDEBUG.BLACK, ""
						, CDEBUG.RED, "TDB is null");
					continue;
				}
				TX = tdb.loadTransaction(TR);
				if(TX==null) {
					CDEBUG.print2Color(CDEBUG.BLACK, ""
							, CDEBUG.RED, "skipping fix, not transaction found");
					continue;
				}
			}
			catch(LegacyException.ValidationException blah){
				CDEBUG.print2Color(CDEBUG.RED, "skipping fix, problem loading transaction"
						, CDEBUG.BLACK, "");
				continue;
			}

			TransactionType tt = TX.getType();
			
			Attachment attachment = TX.getAttachment();
			NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

			// Self-relon attachments pass for subtypes 1, 3 and 14, child-relon attachments only
			// for subtype 3, and every other type is skipped.
			if(attachment.getTransactionType().getType()==SelfRelonTx.ANNE_TYPE.getType()) {				
				if(tt.getSubtype()!=3 
								&& tt.getSubtype()!=1
								&& tt.getSubtype()!=14
							) {
					CDEBUG.print2Color(CDEBUG.BLACK, ""
							, CDEBUG.RED, "skipping fix, not a maker tx (only fixing makers here)");
					continue;
				}
			} 
			else if(attachment.getTransactionType().getType()==ChildRelonTx.ANNE_TYPE.getType()){
				if(tt.getSubtype()!=3) {
					CDEBUG.print2Color(CDEBUG.BLACK, ""
							, CDEBUG.RED, "skipping fix, not a maker tx (only fixing makers here)");
					continue;
				}
			}else {
				continue;//only mirror actions on anne or child
			}
		
			BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
			Fromception fc = new Fromception(Peers.timeService);
			// The account id is derived from the txid by a seeded conversion, so the same txid
			// always maps to the same nid.
			Long nid_emulated = Conversions.getSeededLongFromAnotherLong(txid);
			Account acct = Account.getAccount(nid_emulated);
			if(acct == null) {
				// An empty returned string means the replay succeeded; any text is a failure
				// message. Both paths continue, so the neuron check below runs only when the
				// account already exists.
				String revalidated = fc.revalidateHistoricTX_accoundAndNeuron(txid);
				if(revalidated.length()>0) {
					CDEBUG.print2Color(CDEBUG.BLACK, ""
							, CDEBUG.RED, "not revalidated:"+revalidated);
					continue;
				}else {
					CDEBUG.print2Color(CDEBUG.BLACK, ""
							, CDEBUG.YELLOW, "revalidated:"+txid.toString());
					BPI.OPT_TRACK.addRecreatedAcctFix();
					BPI.OPT_TRACK.addRecreatedNeuronFix();
					continue;
				}	
			}//end if load acct

			Long reln = null;
			String to_s = null;
			// Only subtype 1 is read as a SelfRelonAttachment here; for the other subtypes reln
			// and to_s stay null.
			if(tt.getSubtype()==1) {
				SelfRelonAttachment relon = (SelfRelonAttachment)attachment;
				reln = relon.getReln();
				to_s = relon.getToS();
			}				

			// For make-date relons the neuron is looked up by its date string instead of the
			// derived nid. equals on the constant also copes with a null reln.
			if(to_s!=null && Consts.NID_MAKE_DATE.equals(reln)) {
				String lookup_to_s = to_s;
				nid_emulated = NeuronDate.getDateByString(ctx, lookup_to_s);
			}
			NeuronsRecord nr = DBHelper.getNeuron(nid_emulated);
				
			// A missing neuron with an existing account is rebuilt by replaying only the neuron
			// part. As above, an empty string means success.
			if(nr==null) {
				String revalidated = fc.revalidateHistoricTX_makeNeuronOnly(txid);
				if(revalidated.length()>0) {
					CDEBUG.print2Color(CDEBUG.BLACK, ""
							, CDEBUG.YELLOW, revalidated);
					continue;
				}else {
					npab.scatLog("recommit historic TXs to rebuild missing neuron.");
					BPI.OPT_TRACK.addRecreatedNeuronFix();
					CDEBUG.print2Color(CDEBUG.BLACK, ""
							, CDEBUG.YELLOW, "re-created neuron record " + nid_emulated.toString() + " from txid "+txid.toString());
					continue;
				}	
			}
		}//next nihg record
	}

	/**
	 * Rolls back the neuron cache and deletes neuron rows above height, then gives each affected
	 * nid a new latest row at its highest remaining height. Nids left with no rows are evicted
	 * from the cache. When save_list is set, the rollback height is stored on mempool_txht.
	 */
	public static void rollbackNeurons(Stores stores, DSLContext ctx, Integer height, Boolean save_list) {
		logger.debug("rollback neurons to height " + height);
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		NEURONCACHE.rollback(height);
		
		if(save_list) {
			npab.mempool_txht.last_rollback_h = height;	
		}

		SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(NEURONS)
			    .where(
			    		NEURONS.HEIGHT.greaterThan(height)
			    );
		Collection<NeuronsRecord> dbNeuronRecords = request.fetch();		
		ArrayList<Long> nids = new ArrayList<Long>();		
		for(NeuronsRecord nr : dbNeuronRecords) {
			// The contains check keeps one entry per nid, so a nid with rows at 101 and 102 is
			// processed once.
			if(!nids.contains(nr.getNid())) nids.add(nr.getNid());
		}
		
		int result = ctx.delete(NEURONS)
			    .where(
			    		NEURONS.HEIGHT.greaterThan(height)
			    )
			    .execute();
    	stores.commitTransaction();


			logger.debug(" count:"+result);
			if(result>0) {logger.info("neurons result:"+result);}

			int removed_cnt = 0;
		
			// When no neuron row was above height, there is no nid to repair.
			if(nids==null || nids.size()==0) return;//nothing to rollback/delete
			for(int n=0;n<nids.size();n++) {
				Long nid = nids.get(n);
				if(nid != null) {
					//use this nid in the existing neuron list to find other records for this nid and get the new latest one
					request = ctx.selectFrom(NEURONS)
						    .where(
						    		NEURONS.NID.eq(nid)
						    );
					Collection<NeuronsRecord> request2 = request.fetch();
					// For example, if a nid keeps rows at 80 and 95, the row at 95 gets
					// latest=true. The latest flag on older rows is left as it is.
					if(request2!=null && request2.size()>0) {//we have aftermath in the db, else no aftermath
						//ok, have records to deal with--lets find the latest one and set it as such.
						int max = -1;
						NeuronsRecord maxNeuron = null;
						for(NeuronsRecord r : request2) {
							if(r.getHeight() > max) {
								maxNeuron = r;
								max=r.getHeight();
							}
						}
						if(maxNeuron!=null) {							
							ctx.update(NEURONS).set(NEURONS.LATEST,true).where(NEURONS.HEIGHT.eq(max)).and(NEURONS.NID.eq(nid)).execute();
						}
						

					}else {
						//then nid was removed entirely back to some commit state!  Delete this dude from the cache too
						//we are already removed.						
						removed_cnt++;
						// If no row remains, the nid is removed from the cache and recorded with
						// the rollback height in mempool_txht's removed list.
						NEURONCACHE.nukeEntry(nid);
						npab.mempool_txht.addRemovedNidToList(nid,height);
					}
				}
			}
			npab.scatLog("** removed nids ** #" + removed_cnt);
	}
	
	/**
	 * Handles the anneid table the same way rollbackNeurons handles neurons, but it has no
	 * save_list step and records no removed nids.
	 */
	public static void rollbackANNEID(Stores stores, DSLContext ctx, Integer height) {
		logger.debug("rollback anneid to height " + height);
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		
		ANNEIDCACHE.rollback(height);
	
		SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
			    .where(
			    		Anneid.ANNEID.HEIGHT.greaterThan(height)
			    );
		Collection<AnneidRecord> dbANNEIDRecords = request.fetch();		
		ArrayList<Long> nids = new ArrayList<Long>();		
		for(AnneidRecord nr : dbANNEIDRecords) {
			if(!nids.contains(nr.getNid())){
				nids.add(nr.getNid());
				npab.AL1Log("will rollback/delete an anneid record "+nr.getNid());
			}
		}
	
		
		  stores.commitTransaction();
    	
    	try {
    	    			
    		// A DataChangedException from this delete is caught and logged, and the method goes on
    		// to the second commit and the latest repair.
    		int result = ctx.delete(Anneid.ANNEID)
			    .where(
			    		Anneid.ANNEID.HEIGHT.greaterThan(height)
			    )
			    .execute();
    		
    		if(result>0) { logger.info("ANNEID rollback result:"+result); }
    	}
    	catch(DataChangedException trouble) {
    		logger.info("trouble!");
    		logger.info(trouble.getMessage());
    		

    	}
    	stores.commitTransaction();
    	
		if(nids==null || nids.size()==0) { return; }

		int removed_cnt = 0;
		int rolledback = 0;
		
		for(int n=0;n<nids.size();n++) {
			Long nid = nids.get(n);
			if(nid != null) {
				
				//use this nid in the existing neuron list to find other records for this nid and get the new latest one
				request = ctx.selectFrom(Anneid.ANNEID).where(Anneid.ANNEID.NID.eq(nid) );
				Collection<AnneidRecord> request2 = request.fetch();
				if(request2!=null && request2.size()>0) {//we have aftermath in the db, else no aftermath
					//ok, have records to deal with--lets find the latest one and set it as such.
					int max = -1;
					AnneidRecord maxNeuron = null;
					for(AnneidRecord r : request2) {
						if(r.getHeight() > max) {
							maxNeuron = r;
							max=r.getHeight();
						}
					}
					if(maxNeuron!=null) {							
						// rolledback counts the nids that received a new latest row.
						rolledback++;
						ctx.update(Anneid.ANNEID).set(Anneid.ANNEID.LATEST,true).where(Anneid.ANNEID.HEIGHT.eq(max)).and(Anneid.ANNEID.NID.eq(nid)).execute();						
					}
					
				}
				else {
					//then nid was removed entirely back to some commit state!  Delete this dude from the cache too
					//we are already removed.						
					removed_cnt++;
					// An anneid nid with no remaining rows is evicted from ANNEIDCACHE only.
					ANNEIDCACHE.nukeEntry(nid);	
				}
			}
		}
		npab.AL1Log("** removed anneid nids ** #" + removed_cnt +" rolled back (not delete) " + rolledback);
	}
	
	/**
	 * Deletes anneid rows above height or at -1, then applies the one-latest-row-per-nid cleanup
	 * from purgeOldANNEIDRecs. Finally it marks each affected nid's highest remaining row as
	 * latest.
	 */
	public static void boot_rollbackANNEID(DSLContext ctx, Integer height) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		logger.debug("boot rollback anneids to height " + height);

		SelectConditionStep<AnneidRecord> request = ctx.selectFrom(Anneid.ANNEID)
			    .where(
			    		Anneid.ANNEID.HEIGHT.greaterThan(height)
			    		.or(Anneid.ANNEID.HEIGHT.eq(-1))
			    );
		Collection<AnneidRecord> dbAnneidRecords = request.fetch();		
		ArrayList<Long> nids = new ArrayList<Long>();		
		for(AnneidRecord nr : dbAnneidRecords) {
			if(!nids.contains(nr.getNid())){
				nids.add(nr.getNid());
			}
		}
		
		int result = ctx.delete(Anneid.ANNEID)
			    .where(
			    		Anneid.ANNEID.HEIGHT.greaterThan(height)
			    		.or(Anneid.ANNEID.HEIGHT.eq(-1))
			    )
			    .execute();
			logger.debug(" boot delete annied count: "+result);		

		//anneids.
		int fix_latest = ctx.delete(Anneid.ANNEID)
		.where(
				Anneid.ANNEID.LATEST.eq(true)
				.and(DSL.row(Anneid.ANNEID.NID, Anneid.ANNEID.HEIGHT)
						.notIn(DSL.select(Anneid.ANNEID.NID, DSL.max(Anneid.ANNEID.HEIGHT)).from(Anneid.ANNEID).where(Anneid.ANNEID.LATEST.eq(true)).groupBy(Anneid.ANNEID.NID))
						)
		   ).execute();
		
		// fix_latest counts latest rows dropped because the same nid had a higher latest row.
		if(fix_latest>0) System.out.println("fixed latest: "+fix_latest );
		

		if(nids==null || nids.size()==0) return; //nothing to rollback/delete
		int rolledback = 0;
		int removed_cnt = 0;
		// This runs after both deletes, so the highest surviving row per nid is marked latest even
		// when the rows that carried the flag were just removed.
		for(int n=0;n<nids.size();n++) {
			Long nid = nids.get(n);
			if(nid != null) {
				
				//use this nid in the existing anneid list to find other records for this nid and get the new latest one
				request = ctx.selectFrom(Anneid.ANNEID).where(Anneid.ANNEID.NID.eq(nid) );
				Collection<AnneidRecord> request2 = request.fetch();
				if(request2!=null) {//we have aftermath in the db, else no aftermath
					//ok, have records to deal with--lets find the latest one and set it as such.
					int max = -1;
					AnneidRecord maxNeuron = null;
					for(AnneidRecord r : request2) {
						if(r.getHeight() > max) {
							maxNeuron = r;
							max=r.getHeight();
						}
					}
					// When a nid has no rows left, maxNeuron stays null and no update runs for it.
					if(maxNeuron!=null) {							
						rolledback++;
						result = ctx.update(Anneid.ANNEID).set(Anneid.ANNEID.LATEST,true).where(Anneid.ANNEID.HEIGHT.eq(max)).and(Anneid.ANNEID.NID.eq(nid)).execute();		
						System.out.print( " *boot update historic anneid nid:"+nid +" to latest:"+ result );		
					}					
				}
				else {
					removed_cnt++;
				}
			}
		}
		npab.AL1Log("** removed anneid nids ** #" + removed_cnt +" rolled back (not delete) " + rolledback);
	}
	
	/**
	 * Unlike rollbackNeurons, this also deletes unconfirmed rows (confirmed 0) at any height and
	 * leaves the cache alone.
	 */
	public static void boot_rollbackNeurons(DSLContext ctx, Integer height) {
		logger.debug("boot rollback neurons to height " + height);
		
		SelectConditionStep<NeuronsRecord> request = ctx.selectFrom(NEURONS)
			    .where(
			    		NEURONS.HEIGHT.greaterThan(height)
			    		.or(NEURONS.HEIGHT.eq(-1))
			    		.or(NEURONS.CONFIRMED.eq((byte)0))
			    );
		Collection<NeuronsRecord> dbNeuronRecords = request.fetch();		
		ArrayList<Long> nids = new ArrayList<Long>();		
		for(NeuronsRecord nr : dbNeuronRecords) {
			if(!nids.contains(nr.getNid())){
				nids.add(nr.getNid());
				// Only the first row seen for each nid is printed, with the checks made in the
				// order -1, above height, unconfirmed.
				if(nr.getHeight()==-1) {
					System.out.println("height was -1");
				}else if(nr.getHeight()>height) {
					System.out.println("height was > 1");
				}else if(nr.getConfirmed()==0) {
					System.out.println("neuron was not confirmed??");
				}				
			}
		}		
		
		int result = ctx.delete(NEURONS)
			    .where(
			    		NEURONS.HEIGHT.greaterThan(height)
			    		.or(NEURONS.HEIGHT.eq(-1))
			    		.or(NEURONS.CONFIRMED.eq((byte)0))
			    )
			    .execute();
		logger.debug(" boot delete neurons count: "+result);
		
		if(nids==null || nids.size()==0) return; //nothing to rollback/delete

    	
		for(int n=0;n<nids.size();n++) {
			Long nid = nids.get(n);
			if(nid != null) {
				
				//use this nid in the existing neuron list to find other records for this nid and get the new latest one
				request = ctx.selectFrom(NEURONS)
					    .where(
					    		NEURONS.NID.eq(nid)
					    );
				Collection<NeuronsRecord> request2 = request.fetch();
				// An empty result leaves maxNeuron null, so nids with no remaining rows are left
				// as they are.
				if(request2!=null) {//we have aftermath in the db, else no aftermath
					//ok, have records to deal with--lets find the latest one and set it as such.
					int max = -1;
					NeuronsRecord maxNeuron = null;
					for(NeuronsRecord r : request2) {
						if(r.getHeight() > max) {
							maxNeuron = r;
							max=r.getHeight();
						}
					}
					if(maxNeuron!=null) {							
						result = ctx.update(NEURONS).set(NEURONS.LATEST,true).where(NEURONS.HEIGHT.eq(max)).and(NEURONS.NID.eq(nid)).execute();
						System.out.print( " *boot update historic nid:"+nid +" to latest:"+ result );
					}					

				}

			}
		}
	}
	/**
	 * Collab rows are grouped by transaction id instead of nid. The highest remaining height comes
	 * from an SQL max rather than from a loop in Java.
	 */
	public static void rollbackCollab3(Stores stores, DSLContext ctx, Integer height) {
		logger.debug("rollback collabls to height " + height);
	
		SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3)
			    .where(Collab3.COLLAB3.HEIGHT.greaterThan(height).or(Collab3.COLLAB3.HEIGHT.eq(-1)));
		Collection<Collab3Record> dbNeuronRecords = request.fetch();		
		ArrayList<Long> txids = new ArrayList<Long>();		
		for(Collab3Record nr : dbNeuronRecords) {
			if(!txids.contains(nr.getTransactionId())) {
				txids.add(nr.getTransactionId());
			}
		}	
		
		int result = ctx.delete(Collab3.COLLAB3)
			    .where(Collab3.COLLAB3.HEIGHT.greaterThan(height).or(Collab3.COLLAB3.HEIGHT.eq(-1)))
			    .execute();
    	logger.debug(" count:"+result);
    	stores.commitTransaction();

		if(txids==null || txids.size()==0) return	;//nothing to rollback/delete

    	
		
		for(int t=0;t<txids.size();t++) {
			Long txid = txids.get(t);
			//use this id in the existing collab list to find other records for this txid and get the new latest one
			Integer maxHeight = ctx.select(DSL.max(Collab3.COLLAB3.HEIGHT)).from(Collab3.COLLAB3).where(Collab3.COLLAB3.TRANSACTION_ID.eq(txid)).fetchOne().value1();
			if(maxHeight != null) {
				result = ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.LATEST,true).where(Collab3.COLLAB3.HEIGHT.eq(maxHeight)).and(Collab3.COLLAB3.TRANSACTION_ID.eq(txid)).execute();
				System.out.print( " *update collab2 result: "+ result);
			}
		}		
	}
	
	/**
	 * Matches rollbackCollab3 but does not log the delete count; it is the step in the boot chain
	 * that commits through stores.
	 */
	public static void boot_rollbackCollab3(Stores stores, DSLContext ctx, Integer height) {
		logger.debug("boot_rollbackCollab3 collabls to height " + height);
	
		SelectConditionStep<Collab3Record> request = ctx.selectFrom(Collab3.COLLAB3)
			    .where(Collab3.COLLAB3.HEIGHT.greaterThan(height)
			    .or(Collab3.COLLAB3.HEIGHT.eq(-1))
			    );
		

		Collection<Collab3Record> dbNeuronRecords = request.fetch();		
		
		// The guard returns early on a null result; an empty result falls through to the delete
		// and returns at the size check.
		if(dbNeuronRecords==null) {
			return;
		}
		
		ArrayList<Long> txids_we_will_delete = new ArrayList<Long>();		
		for(Collab3Record nr : dbNeuronRecords) {
			if(!txids_we_will_delete.contains(nr.getTransactionId())) {
				txids_we_will_delete.add(nr.getTransactionId());
			}
		}	
		
		ctx.delete(Collab3.COLLAB3)
			    .where(Collab3.COLLAB3.HEIGHT.greaterThan(height).or(Collab3.COLLAB3.HEIGHT.eq(-1)))
			    .execute();
    	stores.commitTransaction();

		if(txids_we_will_delete==null || txids_we_will_delete.size()==0) {
			return;
		}
    	
		for(int t=0;t<txids_we_will_delete.size();t++) {
			Long txid = txids_we_will_delete.get(t);
			//use this id in the existing collab list to find other records for this txid and get the new latest one
			Integer maxHeight = ctx.select(DSL.max(Collab3.COLLAB3.HEIGHT)).from(Collab3.COLLAB3).where(Collab3.COLLAB3.TRANSACTION_ID.eq(txid)).fetchOne().value1();
			if(maxHeight != null) {
				// Every row of the txid at maxHeight gets latest=true, and the update count is
				// printed.
				int result = ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.LATEST,true).where(Collab3.COLLAB3.HEIGHT.eq(maxHeight)).and(Collab3.COLLAB3.TRANSACTION_ID.eq(txid)).execute();
				System.out.print( " *update collab2 result: "+ result);
			}
		}		
	}

}
