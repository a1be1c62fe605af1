/*
 * Writes a child relon from a ChildRelonAttachment and its transaction into the RELONS table
 * during validation. Every variant inserts with HEIGHT -1 and RORIGIN 1 under onConflictDoNothing.
 * When the node is live and streaming is on, it prints to the neuro stream, and it finally records
 * the transaction id with the current height in the mempool height table. forceSys always stores
 * type 0. The others remap NID_WIKIPEDIA, may force type 0 and may replace toA with an amble
 * string id. The two variants without an annies parameter derive SYS_REF_TXID from a type-7
 * reference and cache newly inserted rows in RELONCACHE.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.Relons;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.CDEBUG;
import anne.utils.DBHelper;
import anne.utils.RELONCACHE;
import anne.utils.TheMother;

import brs.Transaction;
import brs.util.Convert;

import org.jooq.DSLContext;

public class Hackyhacky {

	/**
	 * Stores reln, toA and toS exactly as the attachment gives them, with no Wikipedia remap and
	 * no amble id, and with the type forced to 0.
	 */
	public static void insertChildRelonFromValidate_forceSys(
			final DSLContext ctx,
			final ChildRelonAttachment childRelon,
			final Transaction transaction) {
		
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		// Assigned once in this block: the id of the referenced full hash, only for attachment
		// type 7 with a referenced hash present; otherwise null.
		final Long SYS_REF_TXID ; {
			Long temp = null;
			if(childRelon.getType() == 7) {
				String rfh = transaction.getReferencedTransactionFullHash();
				if(rfh != null) {
					temp = Convert.fullHashToId(rfh);
				}
			}
			SYS_REF_TXID = temp;
		}
				
		final Byte type = 0; // always stored as SYS
		

		// With no reference the SYS_REF_TXID column is left out of the insert, so the database
		// default applies; the else branch writes it.
		if(SYS_REF_TXID == null) {
		

		RelonsRecord rr = ctx.insertInto(Relons.RELONS, 
					Relons.RELONS.TRANSACTION_ID,
					Relons.RELONS.FROM_NID,
					Relons.RELONS.TYPE,
					Relons.RELONS.RELN,
					Relons.RELONS.TO_TYPE,
					Relons.RELONS.TO_A,
					Relons.RELONS.TO_S,
					Relons.RELONS.HEIGHT,
					Relons.RELONS.RELON_SPONSOR,
					Relons.RELONS.RORIGIN,
					Relons.RELONS.FLATHEXINT)
				.values(transaction.getId(),
					childRelon.getFrom(),
					type,
					childRelon.getReln(),
					to_type,
					toA,
					toS,
					-1,
					relon_sponsor,
					(byte)(1),
					childRelon.getFlathexint()
				)
				.onConflictDoNothing()
				.returning()
				.fetchAny();
		
		// returning().fetchAny() yields null when the conflict clause skipped the row, so only a
		// newly inserted record is added to RELONCACHE under the transaction's type and subtype.
		if(rr != null) {
			RELONCACHE.addToRELS(transaction.getId(), rr, transaction.getType().getType(), transaction.getType().getSubtype());
		}
		

		
		} else {
			
			RelonsRecord rr = ctx.insertInto(Relons.RELONS, 
					Relons.RELONS.TRANSACTION_ID,
					Relons.RELONS.FROM_NID,
					Relons.RELONS.TYPE,
					Relons.RELONS.RELN,
					Relons.RELONS.TO_TYPE,
					Relons.RELONS.TO_A,
					Relons.RELONS.TO_S,
					Relons.RELONS.HEIGHT,
					Relons.RELONS.RELON_SPONSOR,
					Relons.RELONS.RORIGIN,
					Relons.RELONS.SYS_REF_TXID,
					Relons.RELONS.FLATHEXINT)
				.values(transaction.getId(),
					childRelon.getFrom(),
					type,
					childRelon.getReln(),
					to_type,
					toA,
					toS,
					-1,
					relon_sponsor,
					(byte)(1),
					SYS_REF_TXID,
					childRelon.getFlathexint()
				)
				.onConflictDoNothing()
				.returning()
				.fetchAny();
			
			if(rr != null) {
				RELONCACHE.addToRELS(transaction.getId(), rr, transaction.getType().getType(), transaction.getType().getSubtype());
			}
			
		}
		


		// Console output only, while the processor is live and neuro streaming is allowed; it has
		// no effect on the stored row.
		if(ANNE.getBlockchainProcessor().isLive()) {
			if(ANNE.getBlockchainProcessor().isLive()) {
			if(CDEBUG.canNeuroStream()) {
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, transaction.getId()+"");
			}
			}
		}
		
		// Registered even when a conflict skipped the insert, using the height read at this
		// moment.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(transaction.getId(), ANNE.getHeight());
	}
	
	/**
	 * Takes the reference id from the caller instead of deriving it and also stores annies; it
	 * neither returns the row nor updates RELONCACHE.
	 */
	public static void insertChildRelonFromValidate_withSYSREFTXID(
			final DSLContext ctx,
			final ChildRelonAttachment childRelon,
			final Transaction transaction,
			final Long annies,
			final Long sys_ref_txid) {
		
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		Long reln = childRelon.getReln();
	
		// A Wikipedia reln is stored as NID_WIKIPART, and every later step sees the remapped
		// value.
		if(reln.equals(TheMother.NID_WIKIPEDIA)) {
			reln = TheMother.NID_WIKIPART;
		}
		
		Byte type = childRelon.getType();
		
		
		
		// force_type_sys decides with the remapped reln and the attachment type; when true the row
		// is stored as type 0.
		if(NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(reln, type)) {
			type = 0;
		}
		// Amble eligibility is checked with the attachment's own type, not the possibly forced 0,
		// and makeOrGetUniqueAmblStrID also receives that original type.
		if(DBHelper.anblable(childRelon.getType(), to_type)) {
			// Override, only if the type is AMBLABLE
			if(to_type < 31) {
				
				if(toS != null) {
					if( (toS.length() > 0)
						&&
						(to_type != 8)
						&&
						(toS.length() <= 63
							)
							) {
							toA = DBHelper.makeOrGetUniqueAmblStrID(
								ctx,
								toS,
								childRelon.getFrom(),
								childRelon.getType());
					}
				}
			}
		}
		
		// TO_TYPE comes straight from the attachment; a conflicting row is skipped without error.
		ctx.insertInto(Relons.RELONS, 
				Relons.RELONS.TRANSACTION_ID,
				Relons.RELONS.FROM_NID,
				Relons.RELONS.TYPE,
				Relons.RELONS.RELN,
				Relons.RELONS.TO_TYPE,
				Relons.RELONS.TO_A,
				Relons.RELONS.TO_S,
				Relons.RELONS.HEIGHT,
				Relons.RELONS.RELON_SPONSOR,
				Relons.RELONS.RORIGIN,
				Relons.RELONS.ANNIES,
				Relons.RELONS.SYS_REF_TXID)
			.values(transaction.getId(),
				childRelon.getFrom(),
				type,
				reln,
				childRelon.getToType(),
				toA,
				toS,
				-1,
				relon_sponsor,
				(byte)(1),
				annies,
				sys_ref_txid
			)
			.onConflictDoNothing()
			.execute();
		
		if(ANNE.getBlockchainProcessor().isLive()) {
			if(CDEBUG.canNeuroStream()) {
			CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate_withSYSREFTXID", CDEBUG.YELLOW, transaction.getId()+"");
			}
		}
		
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(transaction.getId(), ANNE.getHeight());
	}
	

	/**
	 * Same shaping as the variant above, but SYS_REF_TXID is left out of the insert, so it takes
	 * its database default.
	 */
	public static void insertChildRelonFromValidate(
		final DSLContext ctx,
		final ChildRelonAttachment childRelon,
		final Transaction transaction,
		final Long annies) {
		
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		Long reln = childRelon.getReln();
	
		if(reln.equals(TheMother.NID_WIKIPEDIA)) {
			reln = TheMother.NID_WIKIPART;
		}
		
		Byte type = childRelon.getType();
		
		
		
		if(NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(reln, type)) {
			type = 0;
		}
		if(DBHelper.anblable(childRelon.getType(), to_type)) {
			// Override, only if the type is AMBLABLE
			if(to_type < 31) {
				
				if(toS != null) {
					if( (toS.length() > 0)
						&&
						(to_type != 8)
						&&
						(toS.length() <= 63
							)
							) {
							toA = DBHelper.makeOrGetUniqueAmblStrID(
								ctx,
								toS,
								childRelon.getFrom(),
								childRelon.getType());
					}
				}
			}
		}
		
		ctx.insertInto(Relons.RELONS, 
				Relons.RELONS.TRANSACTION_ID,
				Relons.RELONS.FROM_NID,
				Relons.RELONS.TYPE,
				Relons.RELONS.RELN,
				Relons.RELONS.TO_TYPE,
				Relons.RELONS.TO_A,
				Relons.RELONS.TO_S,
				Relons.RELONS.HEIGHT,
				Relons.RELONS.RELON_SPONSOR,
				Relons.RELONS.RORIGIN,
				Relons.RELONS.ANNIES)
			.values(transaction.getId(),
				childRelon.getFrom(),
				type,
				reln,
				childRelon.getToType(),
				toA,
				toS,
				-1,
				relon_sponsor,
				(byte)(1),
				annies
			)
			.onConflictDoNothing()
			.execute();
		
		if(ANNE.getBlockchainProcessor().isLive()) {
			if(CDEBUG.canNeuroStream()) {
			CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, transaction.getId()+"");
			}
		}
		
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(transaction.getId(), ANNE.getHeight());
	}
	
	
	/**
	 * Combines both shapings: it derives SYS_REF_TXID from a type-7 reference as forceSys does,
	 * and applies the Wikipedia remap, type forcing and amble id as the annies variants do, but
	 * stores no annies.
	 */
	public static void insertChildRelonFromValidate(
			final DSLContext ctx,
			final ChildRelonAttachment childRelon,
			final Transaction transaction) {
		
		Long relon_sponsor = childRelon.gethttponly_relonSponsor();
		Long toA = childRelon.getToA();
		Byte to_type = childRelon.getToType();
		String toS = childRelon.getToS();
		final Long SYS_REF_TXID ; {
			Long temp = null;
			if(childRelon.getType() == 7) {
				String rfh = transaction.getReferencedTransactionFullHash();
				if(rfh != null) {
					temp = Convert.fullHashToId(rfh);
				}
			}
			SYS_REF_TXID = temp;
		}
		
		Long reln = childRelon.getReln();
				
		if(reln.equals(TheMother.NID_WIKIPEDIA)) {
				reln = TheMother.NID_WIKIPART;
			}
		
		Byte type =childRelon.getType();
			
		if(NetworkParametersAnneBase.getInstance().getTheMother().force_type_sys(reln, type)) {
				type = 0;
			}
		
		if(DBHelper.anblable(childRelon.getType(), to_type)) {
			// Override, only if the type is AMBLABLE
			if(to_type < 31) {
				
				if(toS != null) {
					if( (toS.length() > 0)
						&&
						(to_type != 8)
						&&
						(toS.length() <= 63
							)
								) {						
								toA = DBHelper.makeOrGetUniqueAmblStrID(
									ctx,
									toS,
									childRelon.getFrom(),
									childRelon.getType());
					}
				}
			}
		}
		
		// Two insert forms, as in forceSys, so SYS_REF_TXID is written only when it was derived.
		if(SYS_REF_TXID == null) {
		

		RelonsRecord rr = ctx.insertInto(Relons.RELONS, 
					Relons.RELONS.TRANSACTION_ID,
					Relons.RELONS.FROM_NID,
					Relons.RELONS.TYPE,
					Relons.RELONS.RELN,
					Relons.RELONS.TO_TYPE,
					Relons.RELONS.TO_A,
					Relons.RELONS.TO_S,
					Relons.RELONS.HEIGHT,
					Relons.RELONS.RELON_SPONSOR,
					Relons.RELONS.RORIGIN,
					Relons.RELONS.FLATHEXINT)
				.values(transaction.getId(),
					childRelon.getFrom(),
					type,
					reln,
					childRelon.getToType(),
					toA,
					toS,
					-1,
					relon_sponsor,
					(byte)(1),
					childRelon.getFlathexint()
				)
				.onConflictDoNothing()
				.returning()
				.fetchAny();
		
		// Cached only when returning produced a row, that is, when the insert was not skipped by a
		// conflict.
		if(rr != null) {
			RELONCACHE.addToRELS(transaction.getId(), rr, transaction.getType().getType(), transaction.getType().getSubtype());
		}
		

		
		} else {
			
			RelonsRecord rr = ctx.insertInto(Relons.RELONS, 
					Relons.RELONS.TRANSACTION_ID,
					Relons.RELONS.FROM_NID,
					Relons.RELONS.TYPE,
					Relons.RELONS.RELN,
					Relons.RELONS.TO_TYPE,
					Relons.RELONS.TO_A,
					Relons.RELONS.TO_S,
					Relons.RELONS.HEIGHT,
					Relons.RELONS.RELON_SPONSOR,
					Relons.RELONS.RORIGIN,
					Relons.RELONS.SYS_REF_TXID,
					Relons.RELONS.FLATHEXINT)
				.values(transaction.getId(),
					childRelon.getFrom(),
					type,
					reln,
					childRelon.getToType(),
					toA,
					toS,
					-1,
					relon_sponsor,
					(byte)(1),
					SYS_REF_TXID,
					childRelon.getFlathexint()
				)
				.onConflictDoNothing()
				.returning()
				.fetchAny();
			
			if(rr != null) {
				RELONCACHE.addToRELS(transaction.getId(), rr, transaction.getType().getType(), transaction.getType().getSubtype());
			}
			
		}
		


		if(ANNE.getBlockchainProcessor().isLive()) {
			if(ANNE.getBlockchainProcessor().isLive()) {
			if(CDEBUG.canNeuroStream()) {
				CDEBUG.print2ColorWithPane(CDEBUG.instance.neuroStreamJTP, CDEBUG.WHITE, "insertChildRelonFromValidate", CDEBUG.YELLOW, transaction.getId()+"");
			}
			}
		}
		
		// As in the other variants, the transaction id is registered with the current height
		// regardless of whether a row was inserted.
		NetworkParametersAnneBase.getInstance().mempool_txht.addTxH(transaction.getId(), ANNE.getHeight());
	}

}
