/*
 * Handles an admin's response to a pending collab request as a self-relon transaction, in three
 * stages. validateAttachment checks the sender, fee, balance and relon shape. For signed
 * transactions it then loads the targeted collab record, checks the admin's rights and the
 * response reln, and writes the outcome to the database in one Db.useDSLContext callback, setting
 * the record's status to "a" or "r". applyAttachment picks its branch from the same reln: it
 * charges admin fees through CollabHelper.payAdmin, bumps admin counters and, for accepted merges,
 * moves funds and sets a merge trigger. gracePeriodFINAL runs the last hanai accept steps and any
 * ASDF settlement once the response is past grace.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.db.tables.records.Collab2Record;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEIDHelper;
import anne.utils.ANNEValidation;
import anne.utils.ASDF2;
import anne.utils.AnnexHelper;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.HanaiHelper;
import anne.utils.HanaiHelper2;
import anne.utils.LnotHelper;
import anne.utils.MergeHelper;
import anne.utils.NeuronHelper;
import anne.utils.SpecialPropHandler;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;
import anne.utils.mergeobj;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Subtype 2 of the self-relon family. The attachment's reln selects which response branch runs in
 * each of the three stages, so all three must agree on the set of relns.
 */
public class CollabReqRespTx extends SelfRelonTx {

	/**
	 * Shared singleton, also passed into both SelfRelonAttachment constructors below so parsed
	 * attachments are tied to this type.
	 */
	public static final TransactionType INSTANCE = new CollabReqRespTx();
	public static final byte COLLAB_RESP_SUBTYPE = 2;

	@Override
	public byte getSubtype() {
		return COLLAB_RESP_SUBTYPE;
	}

	@Override
	public String getDescription() {
		return "Anne Collaboration Response";
	}

	@Override
	public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
		// Once THEFIXER reports the newcollab fix at the current height, every response is refused
		// here, so all later checks only ever run below that height.
		int h = ANNE.getHeight();
		if (THEFIXER.isFix(h, THEFIXER.newcollab))
			throw new AnneException.ILLEGAL_ATTEMPT("Collab Req Resp is deprecated");

		if (!(transaction.getAttachment() instanceof SelfRelonAttachment))
			throw new LegacyException.NotCurrentlyValidException("Invalid Relon attachment");

		SelfRelonAttachment collabReqRespRelon = (SelfRelonAttachment) transaction.getAttachment();

		// BEGIN now ANY func of anne must ensure:
		// sender is not redlist
		// sender is known
		// sender has sufficent funds

		// 1. valid neuron sends the relon (can then trust for rest of calls in
		// validate):
		long andyAdminNid = TheMother.getSender(transaction);
		// A zero from getSender counts as a redlisted sender and stops validation before any
		// account lookup.
		if (andyAdminNid == 0)
			throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(andyAdminNid) + "");

		Account AndyAcct = Account.getAccount(andyAdminNid);
		if (AndyAcct == null)
			throw new AnneException.UnknownNeuron("sender " + andyAdminNid + " is an unknown neuron");

		// 2. sender has sufficent funds: for responses this just a min bal
		long have_funds = AndyAcct.getBalanceNQT();
		long mining_fee_paid = transaction.getFeeNQT();

		byte to_type = collabReqRespRelon.getToType();
		// The helper returns an exception to throw rather than throwing itself; null means fee and
		// balance pass for the ANNIES_COLLAB_RESP charge.
		AnneException invalid = ANNEValidation.feeAndBalance(have_funds, 0L, mining_fee_paid, Consts.ANNIES_COLLAB_RESP,
				to_type);
		if (invalid != null)
			throw invalid;

		// 3. relon is a conmsistent with itself
		byte type = collabReqRespRelon.getType();
		long admin_action_reln = collabReqRespRelon.getReln();
		String to = collabReqRespRelon.getTo();
		// Same convention as the fee check: a non-null result describes the first inconsistency
		// between type, reln and target.
		AnneException malformed = ANNEValidation.validateRelonConformity(type, admin_action_reln, to_type, to);
		if (malformed != null)
			throw malformed;

		// the collab checks and db writes only happen for signed transactions
		if (transaction.getSignature() != null) {
			Long thistxid = transaction.getId();
			// Returning when this transaction id is already stored keeps re-validation from
			// repeating the writes below. Without it, a second run would also fail at the pending
			// check, because the first run already moved the collab off status "p".
			if (DBHelper.txidExists(thistxid))
				return; // already recorded

			// the response must point at a tx (2) in the SYS_MSG dimension (7)
			if (to_type != 2)
				throw new AnneException.MalformedRelon("invalid to to type");
			if (type != 7)
				throw new AnneException.WrongRelonDimension("must bee in the SYS_MSG dimension");

			// we check 1. we have the collab record 2. it is pending and not
			// already handled
			Long txid = Conversions.getSignedLong(to);
			Collab2Record collabRec = CollabHelper.getCollabByTXID(txid);
			if (collabRec == null)
				throw new AnneException.CollabError("no such txid exists)");
			// Only status "p" can be answered. Every successful branch below sets "a" or "r", so
			// the first recorded response wins and later ones fail here.
			if (!collabRec.getStatusText().equals("p"))
				throw new AnneException.CollabError("This collab has already been handled by another admin/tx.");

			Long collab_relon_txid = collabRec.getTransactionId();
			Long collab_relon_from_nid = collabRec.getFromNid();
			Long collab_relon_reln_nid = collabRec.getReln();
			Byte collab_relon_type = collabRec.getType();
			Byte collab_relon_to_type = collabRec.getToType();
			Long collab_relon_to_a = collabRec.getToA();
			String collab_relon_to_s = collabRec.getToS();
			Long collab_relon_sponsor = collabRec.getCollaborator();
			// The current chain height, used as the height of the approved relon in the single
			// accept branches.
			Integer relon_height = ANNE.getBlockchain().getHeight();

			// Collabs that asked for arbor prune, inhibit or necrosis cannot be answered by any
			// response.
			if (collab_relon_reln_nid.longValue() == Consts.NID_ARBOR_PRUNE.longValue()
					|| collab_relon_reln_nid.longValue() == Consts.NID_INHIBIT.longValue()
					|| collab_relon_reln_nid.longValue() == Consts.NID_NECROSIS.longValue())
				throw new AnneException.CollabError("no collab to arbor prune/inihibt or necrosis.");
			if (!TheGovenor.validCollabResponseReln(admin_action_reln)) {
				throw new AnneException.CollabError(
						Conversions.getUnsignedString(admin_action_reln) + " is not a valid collab response reln.");
			}

			// Merge requests, recognised either by their reln or by their collab type, need a
			// merger admin for the requesting neuron. All other collabs are checked against the
			// admin, the response reln, the requester and the requested reln.
			if (collab_relon_reln_nid.equals(Consts.NID_MERGE_NEURON)
					|| collabRec.getCollabType() == CollabHelper.TYPE_MERGER_REQUEST) {
				if (!TheGovenor.isMergerAdmin(andyAdminNid, collab_relon_from_nid))
					throw new AnneException.ILLEGAL_ATTEMPT("not a valid admin");
			} else {
				if (!TheGovenor.validCollabRespAction(andyAdminNid, admin_action_reln, collab_relon_from_nid,
						collab_relon_reln_nid))
					throw new AnneException.ILLEGAL_ATTEMPT("no access for such collab response");
			}

			// Set only when the admin lacks hanai rights but is rejecting a collab the helper
			// reports as good but not frozen. It is passed to the reject helper so that reject can
			// still go through.
			Boolean bDECLINE_BIPASS = false;
			if (collabRec.getCollabType() == CollabHelper.TYPE_COLLAB_HANAI) {
				// Per the error text, to type 1 is TO_TYPE_ANNE, and collab_relon_to_a is then the
				// neuron the hanai is into.
				if (collab_relon_to_type != 1)
					throw new AnneException.MalformedRelon("Collab hanais can only be on TO_TYPE_ANNE relons");

				if (!HanaiHelper.hasHanaiRights(andyAdminNid, collab_relon_to_a)) {
					// allowing rejects for any bad collab
					if (admin_action_reln == Consts.NID_REJECT_COLLAB_HANAI
							&& HanaiHelper.goodCollabHanaiButNotFroze(andyAdminNid, collab_relon_to_a)) {
						bDECLINE_BIPASS = true;
					} else {
						throw new AnneException.ILLEGAL_ATTEMPT("no hanai rights to collab to this to neuron");
					}
				}

				// Hanai collabs may only be answered with the three hanai relns, so relon-only
				// accept or reject can never reach a hanai collab.
				if (admin_action_reln != Consts.NID_ACCEPT_COLLAB_HANAI
						&& admin_action_reln != Consts.NID_REJECT_COLLAB_HANAI
						&& admin_action_reln != Consts.NID_ACCEPT_COLLAB_HANAI_ALL)
					throw new AnneException.RESERVED_RELN("hanai collab responses should use hanai collab reject/accept");
			}

			// now that we have all the stuff, lets do the self relon
			String refhash = transaction.getReferencedTransactionFullHash();
			// A response must name the full hash of a referenced transaction; a null or empty hash
			// is rejected.
			if (refhash == null || refhash.isEmpty())
				throw new AnneException.MalformedSpecial("must reference the tx hash this is dependent upon");

			// HEIGHT
			// the current height, recorded on the collab update
			Integer heightnow = ANNE.getBlockchain().getHeight();

			// Five relns are handled in this chain; any other reln falls through to the final else
			// and throws.
			if (admin_action_reln == Consts.NID_ACCEPT_COLLAB_HANAI_ALL) {
				// The helper returns every collab record to accept in one go; an empty list means
				// the primary collab named in TO did not qualify.
				ArrayList<Collab2Record> all_from_this_user = HanaiHelper2.hanaiInAll_fromHanaiCollab_at_VALIDATE_accept(collabRec, andyAdminNid);
				if (all_from_this_user.size() == 0)
					throw new AnneException.CollabError(
							"accept collab hanai all MUST have a valid primary collab (the one pointed to in the TO of the transaction)");
				
				// All writes for a branch run inside one DSL context callback, so each branch's
				// inserts, updates and notes share a context.
				Db.useDSLContext(ctx -> {
					LnotHelper.addNote(ctx, thistxid, collab_relon_to_a, Consts.NID_HANAI_AND_COLLAB, collab_relon_sponsor, andyAdminNid, "**ALL** "+all_from_this_user.size()+" hanai & collabs accepted");

					System.out.println("we should be doing " + all_from_this_user.size() + " relons");
					// Each record gets its approved relon, a hanai-out node relon, status "a" and
					// its notifications cleared. The handler choice follows the primary record's
					// type.
					for (Collab2Record col : all_from_this_user) {
						// relon on asdf handler
						if (collab_relon_type == 1) {
							SpecialPropHandler.handleChildBECollabRelon(ctx, col.getTransactionId(),col.getType(),col.getFromNid(),col.getReln(),col.getToType(),col.getToA(),col.getToS(),col.getHeight(),col.getCollaborator(),thistxid);
						} else {
							DBHelper.insertManualCollabApproveRelon_at_VALIDATE(ctx, col.getTransactionId(),col.getFromNid(),col.getType(),col.getReln(),col.getToType(),col.getToA(), col.getToS(), col.getHeight(),col.getCollaborator(), thistxid,collabRec.getFlathexint());
						}
						
						// relon cacheit
						DBHelper.insertRelon_at_VALIDATE_cacheit(ctx, collabReqRespRelon, transaction);

						// record the hanai out node relon
						Long emutxid3 = Conversions.getSeededLongFromString(col.getTransactionId()+"ref");
						// The node relon sits on the target neuron in dimension 7 with reln
						// NID_HANAI_OUT and points, as to type 1, at NID_ANNE. It records this
						// response's id and the primary collab's sponsor.
						DBHelperInternal.insertNodeRelonWithRelonSponsor(ctx, col.getTransactionId(), emutxid3, collab_relon_to_a,
								(byte) 7, Consts.NID_HANAI_OUT, (byte) 1, Consts.NID_ANNE,
								transaction.getId(), collab_relon_sponsor);
						
						// udpate the collab record
						CollabHelper.updateCollab(ctx, col.getTransactionId(),"a",transaction.getId(),heightnow);
						LnotHelper.removeLnotsByTxidAndArea(ctx, col.getTransactionId(), Consts.NID_HANAI_AND_COLLAB);
					}
				});
				
				// we done
				return;
			} else if (admin_action_reln == Consts.NID_ACCEPT_COLLAB_HANAI) {
				// An empty string means the accept may proceed; any text is the error reported to
				// the sender.
				String err_msg = HanaiHelper2.hanaiIn_fromHanaiCollab_at_VALIDATE_accept(collabRec, andyAdminNid);
				if(err_msg.length()>0)
					throw new AnneException.CollabError(err_msg);
				
				Db.useDSLContext(ctx -> {
					// relon on asdf handler
					if (collab_relon_type == 1){
						SpecialPropHandler.handleChildBECollabRelon(ctx, collab_relon_txid,collab_relon_type,collab_relon_from_nid,collab_relon_reln_nid,collab_relon_to_type,collab_relon_to_a,collab_relon_to_s,relon_height,collab_relon_sponsor,thistxid);
					}else{
						DBHelper.insertManualCollabApproveRelon_at_VALIDATE(ctx, collab_relon_txid, collab_relon_from_nid, collab_relon_type, collab_relon_reln_nid, collab_relon_to_type, collab_relon_to_a, collab_relon_to_s, relon_height, collab_relon_sponsor, transaction.getId(),collabRec.getFlathexint());
					}

					// relon cacheit
					DBHelper.insertRelon_at_VALIDATE_cacheit(ctx, collabReqRespRelon, transaction);

					// record the hanai out node relon
					Long emutxid3 = Conversions.getSeededLongFromString(collab_relon_txid+"ref");
					DBHelperInternal.insertNodeRelonWithRelonSponsor(ctx, collab_relon_txid, emutxid3, collab_relon_to_a,
							(byte) 7, Consts.NID_HANAI_OUT, (byte) 1, Consts.NID_ANNE,
							transaction.getId(), collab_relon_sponsor);

					// Marking the collab "a" before adding the new note lets the note of this
					// response stand while the old notifications for the collab are removed.
					CollabHelper.updateCollab(ctx, collab_relon_txid,"a",transaction.getId(),heightnow);
					LnotHelper.removeLnotsByTxidAndArea(ctx, collab_relon_txid, Consts.NID_HANAI_AND_COLLAB);
					LnotHelper.addNote(ctx, thistxid, collab_relon_to_a, Consts.NID_HANAI_AND_COLLAB, collab_relon_sponsor, andyAdminNid, "hanai & collab accepted");
				});
				
				return;
			} else if (admin_action_reln == Consts.NID_REJECT_COLLAB_HANAI) {
				// The bypass flag from the rights check lets a reject pass even when the admin
				// holds no hanai rights to the target neuron.
				String err_msg = HanaiHelper2.hanaiInReject_fromHanaiCollab_at_VALIDATE_decline(collabRec, andyAdminNid, bDECLINE_BIPASS);
				if(err_msg.length()>0)
					throw new AnneException.CollabError(err_msg);
				
				Db.useDSLContext(ctx -> {
					// relon cacheit
					DBHelper.insertRelon_at_VALIDATE_cacheit(ctx, collabReqRespRelon, transaction);

					// NO node relons if reject.
					// udpate the collab record
					CollabHelper.updateCollab(ctx, collab_relon_txid,"r",transaction.getId(),heightnow);
					LnotHelper.removeLnotsByTxidAndArea(ctx, collab_relon_txid, Consts.NID_HANAI_AND_COLLAB);
					// The reject note is filed under the collab's id for the requesting neuron,
					// whereas the accept note goes under this response's id for the target neuron.
					LnotHelper.addNote(ctx, collab_relon_txid, collab_relon_from_nid, Consts.NID_HANAI_AND_COLLAB, collab_relon_sponsor, andyAdminNid, "collab rejected");
				});
				
				// we done
				return;
			} else if (admin_action_reln == Consts.NID_ACCEPT_RELON_ONLY) {
				// Accepting a merge writes no approved relon here; it only checks the merge,
				// freezes both neurons and records the response.
				if(collab_relon_reln_nid.equals(Consts.NID_MERGE_NEURON)
						|| collabRec.getCollabType()  == CollabHelper.TYPE_MERGER_REQUEST) {
					// regen the annex chk logic
					mergeobj MO = new mergeobj(collab_relon_from_nid,collab_relon_to_a);
					// The merge reconciliation is rebuilt at the collab record's height; any text
					// left in results is an error.
					MO.genMergeRecon(collabRec.getHeight(),false,AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_VALIDATE);
					if(MO.results.length()>0)
						throw new AnneException.CollabError(MO.results);
					
					Long annies_needed = MO.annex_bump;
					long amountNQT = transaction.getAmountNQT();
					// annex_bump is what annexing a neuron costs. For example, a bump of 500 with
					// an amount of 300 throws, while a bump of 0 accepts any amount.
					if(annies_needed > 0 && amountNQT<annies_needed) {
						throw new AnneException.CollabError(
								"this merge requires annexing a neuron for "+annies_needed+" but this TX only has "+amountNQT);
					}
					
					Db.useDSLContext(ctx -> {
						// udpate the collab record
						CollabHelper.updateCollab(ctx, collab_relon_txid,"a",transaction.getId(),heightnow);
						
						// freez
						NeuronHelper.freezeNid(ctx,collab_relon_from_nid,(byte) 1);
						NeuronHelper.freezeNid(ctx,collab_relon_to_a,(byte) 1);
	
						// relon cacheit
						DBHelper.insertRelon_at_VALIDATE_cacheit(ctx, collabReqRespRelon, transaction);
					});
					
					// Returns so that the generic relon-only accept block below never runs for
					// merges.
					return;
				}
				
				
				// merges are finished at mining; all other accepted
				// responses are handled here.

				Db.useDSLContext(ctx -> {
					String msgx = "collab accepted";
					// relon cacheit
					DBHelper.insertRelon_at_VALIDATE_cacheit(ctx, collabReqRespRelon, transaction);

					// relon on asdf handler
					if (collab_relon_type == 1){
						SpecialPropHandler.handleChildBECollabRelon(ctx, collab_relon_txid,collab_relon_type,collab_relon_from_nid,collab_relon_reln_nid,collab_relon_to_type,collab_relon_to_a,collab_relon_to_s,relon_height,collab_relon_sponsor,thistxid);
					}else{
						DBHelper.insertManualCollabApproveRelon_at_VALIDATE(ctx, collab_relon_txid, collab_relon_from_nid, collab_relon_type, collab_relon_reln_nid, collab_relon_to_type, collab_relon_to_a, collab_relon_to_s, relon_height, collab_relon_sponsor, transaction.getId(),collabRec.getFlathexint());
					}

					// udpate the collab record
					CollabHelper.updateCollab(ctx, collab_relon_txid,"a",transaction.getId(),heightnow);
					// get rid of the GUI noticiations
					LnotHelper.removeLnotsByTxidAndArea(ctx, collab_relon_txid, TheGovenor.NID_DR);
					LnotHelper.addNote(ctx, collab_relon_txid, collab_relon_from_nid, TheGovenor.NID_DR, collab_relon_sponsor, andyAdminNid, msgx);
				});
			} else if (admin_action_reln == Consts.NID_REJECT_RELON_ONLY) {
				Db.useDSLContext(ctx -> {
					// relon cacheit
					DBHelper.insertRelon_at_VALIDATE_cacheit(ctx, collabReqRespRelon, transaction);

					// NO node relons if reject.

					// udpate the collab record
					CollabHelper.updateCollab(ctx, collab_relon_txid,"r",transaction.getId(),heightnow);
					// get rid of the GUI noticiations
					LnotHelper.removeLnotsByTxidAndArea(ctx, collab_relon_txid, TheGovenor.NID_DR);
					LnotHelper.addNote(ctx, collab_relon_txid, collab_relon_from_nid, TheGovenor.NID_DR, collab_relon_sponsor, andyAdminNid, "collab rejected");
				});
			} else {
				// Reached when a reln passed validCollabResponseReln but matches none of the five
				// branches above.
				throw new AnneException.CollabError("unhandled collab response.");
			}
		}
	}
	
	@Override
	protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount,
			final int height) {
			// The branch is chosen from the reln again, so this method must stay in step with
			// validateAttachment's branches.
			SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
			Long reln = attachment.getReln();
			Long admin_nid = transaction.getSenderId();
			if(reln.longValue() == Consts.NID_ACCEPT_COLLAB_HANAI_ALL.longValue()) {
				// admin accepts all hanai collabs of this user (ANNIES_COLLAB_HANAI paid per collab)
				Long txidOfCollab = attachment.getToA();
				Collab2Record collabRec = CollabHelper.getCollabByTXID(txidOfCollab);
	
				// ANNIES_COLLAB_HANAI is charged once per returned record, each time from that
				// record's requesting neuron; three records mean three payments to the same admin.
				ArrayList<Collab2Record> all_from_this_user = HanaiHelper2.hanaiInAll_fromHanaiCollab_at_MINING_accept(collabRec,admin_nid,transaction.getId());
				System.out.println("we should be doing "+all_from_this_user.size()+" relons");
				if(all_from_this_user.size()>=0) {
					for(Collab2Record col : all_from_this_user) {
						Long fund_holder_asset = col.getFromNid();
						CollabHelper.payAdmin(Consts.ANNIES_COLLAB_HANAI, fund_holder_asset, admin_nid);
					}
				}
			} else if(reln.longValue() == Consts.NID_ACCEPT_COLLAB_HANAI.longValue()) {
				// admin accepts hanai collab (ANNIES_COLLAB_HANAI paid)
				Long txidOfCollab = attachment.getToA();
				Collab2Record collabRec = CollabHelper.getCollabByTXID(txidOfCollab);
	
				Long fund_holder_asset=collabRec.getFromNid();
				CollabHelper.payAdmin(Consts.ANNIES_COLLAB_HANAI,fund_holder_asset,admin_nid);
			} else if(reln.longValue() == Consts.NID_REJECT_COLLAB_HANAI.longValue()) {
				Long from_nid = attachment.getFrom();
				// A hanai reject makes no payAdmin call here; the helper gets only the admin and
				// the attachment's from nid.
				HanaiHelper2.hanaiIn_fromHanaiCollab_at_MINING_reject(admin_nid,from_nid);
			} else if(reln.longValue() == Consts.NID_ACCEPT_RELON_ONLY.longValue() || reln.longValue() == Consts.NID_REJECT_RELON_ONLY.longValue()) {
				Long from_nid = attachment.getFrom();
				// Relon-only accepts and rejects both charge ANNIES_COLLAB_ANDY from the
				// attachment's from nid, before any database work.
				CollabHelper.payAdmin(Consts.ANNIES_COLLAB_ANDY,from_nid,admin_nid);
				String to= attachment.getTo();
				Db.useDSLContext(ctx -> {
					Long collab_relon_txid = Conversions.getSignedLong(to);
					Collab2Record collabRec1 = CollabHelper.getCollabByTXID(ctx, collab_relon_txid);
					Long collab_relon_reln_nid = collabRec1.getReln();
	
					// increment the adminactions (res ponses)
					ANNEIDHelper.incrimentAndyActions(ctx, admin_nid,height);
	
					if(reln.longValue() == Consts.NID_ACCEPT_RELON_ONLY.longValue()) {
						Long collab_relon_sponsor = collabRec1.getCollaborator();
						// increment the relon sponsorship count
						ANNEIDHelper.incrimentRelonsSponsored(ctx, collab_relon_sponsor);
	
						if(collab_relon_reln_nid.equals(Consts.NID_MERGE_NEURON) || collabRec1.getCollabType()  == CollabHelper.TYPE_MERGER_REQUEST) {
							Long amt = transaction.getAmountNQT();
							// The amount may be null or zero on a merge accept; funds move only
							// when it is positive.
							if(amt != null && amt>0) {
								SteelYard.moveSelfRelonFunds(attachment, transaction.getAmountNQT());
							}
	
							// set trigger
							MergeHelper.setMergeTrigger(ctx, transaction.getId(), collab_relon_txid);
	
							// increment the admin actions
							ANNEIDHelper.incrimentAndyActions(ctx, admin_nid,height);
	
							// get rid of the GUI noticiations
							LnotHelper.removeLnotsByTxidAndArea(ctx, collab_relon_txid, TheGovenor.NID_DR);
							// Returns from the lambda only, skipping nothing else since no steps
							// follow inside it.
							return; // all done
						}
					}
				});
			}
	}
	
	/**
	 * Runs once the response is past grace. Hanai accepts finish through their grace helpers, a
	 * relon-only accept may settle ASDF assets, and rejects have no step here.
	 */
	@Override
	public void gracePeriodFINAL(Transaction transaction, int height) {
		// note at this point we are PAST grace, so the response is final.

		SelfRelonAttachment attachment = (SelfRelonAttachment) transaction.getAttachment();
		Long reln = attachment.getReln();
		Long admin_nid = transaction.getSenderId();
		
		if(reln.longValue() == Consts.NID_ACCEPT_COLLAB_HANAI_ALL.longValue()) {
			// admin accepts all hanai collabs of this user
			Long txidOfCollab = attachment.getToA();
			Collab2Record collabRec = CollabHelper.getCollabByTXID(txidOfCollab);
	
			HanaiHelper2.hanaiInAll_fromHanaiCollab_at_GRACE_accept(collabRec,admin_nid,transaction.getId());
		} else if(reln.longValue() == Consts.NID_ACCEPT_COLLAB_HANAI.longValue()) {
			// admin accepts hanai collab
			Long txidOfCollab = attachment.getToA();
			Collab2Record collabRec = CollabHelper.getCollabByTXID(txidOfCollab);
	
			HanaiHelper2.hanaiIn_fromHanaiCollab_at_GRACE_accept(collabRec,admin_nid);
		} else if(reln.longValue() == Consts.NID_ACCEPT_RELON_ONLY.longValue()) {
			Db.useDSLContext(ctx -> {
				String to= attachment.getTo();
				Long collab_relon_txid = Conversions.getSignedLong(to);
				Collab2Record collabRec1 = CollabHelper.getCollabByTXID(collab_relon_txid);
				Long collab_relon_from_nid = collabRec1.getFromNid();
				Long collab_relon_reln_nid = collabRec1.getReln();
	
				if(reln.longValue() == Consts.NID_ACCEPT_RELON_ONLY.longValue()) {
					// ASDF asset updating (AFTER we know for sure the response is rock solid)
					Boolean bREROUTE = ASDF2.checkForASDFTriggerReroute(ctx, collab_relon_from_nid, collab_relon_reln_nid);
					if(bREROUTE) {
						Byte collab_relon_type=collabRec1.getType();
						Byte collab_relon_to_type=collabRec1.getToType();
						Long collab_relon_to_a = collabRec1.getToA(); 
						String collab_relon_to_s = collabRec1.getToS();
						// Settles with the collab record's relon fields at the grace height passed
						// in, not at the collab's own height.
						ASDF2.settleASDF_viaTrigger(ctx, collab_relon_txid, collab_relon_type, collab_relon_from_nid, collab_relon_reln_nid, collab_relon_to_type, collab_relon_to_a, collab_relon_to_s, height);
					}
				}
			});
		}
	}

	@Override
	public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
		// Builds the attachment from transaction bytes, in the layout of the given transaction
		// version.
		return new SelfRelonAttachment(buffer, transactionVersion, CollabReqRespTx.INSTANCE);
	}

	@Override
	protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
		// Builds the same attachment from its JSON form.
		return new SelfRelonAttachment(attachmentData, CollabReqRespTx.INSTANCE);
	}
}
