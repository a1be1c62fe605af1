/*
 * Validates and applies the delegated child-relon transaction kind (type 41, subtype 4), whose
 * attachment is a ChildRelonAttachment parsed from bytes or JSON. validateAttachment first throws
 * on height, sender, fee and balance, and reserved reln checks. Then, for signed transactions
 * whose id is not yet stored, it audits the governor's action and the attachment's recipient list.
 * Any failed audit marks the sender through setNaughty_SOLO and returns without throwing; a full
 * pass hands on to validateStageHandleChildRelon. The chase and Fromception entry points set
 * inherited state before running that same validation, applying moves funds through SteelYard, and
 * gracePeriodFINAL may settle a reroute through ASDF2.
 */
package anne.tx.tx.childrelons;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.ASDF2;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.Fromception;
import anne.utils.PayDataTools;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheGovenor2;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DelegatedTx extends ChildRelonTx {

	/**
	 * Shared instance; both parseAttachment overloads hand it to the attachment they build.
	 */
	public static final DelegatedTx INSTANCE = new DelegatedTx();

	/**
	 * Type byte 41 reported by getType; together with DELEGATED_SUBTYPE it identifies this
	 * transaction kind.
	 */
	public static final TransactionType.Type ANNE_TYPE = new TransactionType.Type((byte) 41, "Anne Delegated TX");

	public static final byte DELEGATED_SUBTYPE = 4;

	/**
	 * Sets the inherited bDOINGCHASE flag before validating, then returns whatever passthruOuts
	 * holds afterwards; the flag is not cleared in this method.
	 */
	@Override
	public Collection<NarrRecord> validateAttachmentChase(final Transaction transaction)
			throws LegacyException.ValidationException {
		this.bDOINGCHASE = true;
		validateAttachment(transaction);
		return passthruOuts;
	}

	/**
	 * Stores fc in the inherited field first so it is already in place while validateAttachment
	 * runs.
	 */
	@Override
	public void validateWithFromception(final Transaction transaction, final Fromception fc)
			throws LegacyException.ValidationException {

		this.fc = fc;

		validateAttachment(transaction);
	}

	/**
	 * Hard failures throw; audit failures on signed transactions instead mark the sender and
	 * return normally, and unsigned transactions stop after the hard checks.
	 */
	@Override
	public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {

		int h = ANNE.getHeight();

		// Once the newcollab fix is active at the current height, this transaction kind is refused
		// outright.
		if(THEFIXER.isFix(h, THEFIXER.newcollab)) {
			throw new AnneException.ILLEGAL_ATTEMPT("DelegatedTx is deprecated");
		}

		final ChildRelonAttachment collab_relon = (ChildRelonAttachment) transaction.getAttachment();

		final long senderNid = TheMother.getSender(transaction);
		// A sender id of 0 from TheMother is treated as redlisted.
		if (senderNid == 0L) {
			throw new AnneException.REDLIST("redisted nid " + Conversions.getUnsignedString(senderNid));
		}

		final Account senderAccount = Account.getAccount(senderNid);
		if (senderAccount == null) {
			throw new AnneException.UnknownNeuron("sender " + senderNid + " is an unknown neuron");
		}

		final long have_funds = senderAccount.getBalanceNQT();
		final long amountNQT = transaction.getAmountNQT();
		final long mining_fee_paid = transaction.getFeeNQT();
		final byte to_type = collab_relon.getToType();

		// feeAndBalance returns null when the balance covers amount and fee for ANNIES_CHILD_RELON
		// with this to_type; any other result is thrown as is.
		AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid,
				Consts.ANNIES_CHILD_RELON, to_type);
		if (invalid != null) {
			throw invalid;
		}

		final long reln = collab_relon.getReln();

		// NID_MERGE_NEURON is a wrong-type error for this kind.
		if (reln == Consts.NID_MERGE_NEURON) {
			throw new AnneException.WrongTXType("Merge neuron requests are not sent as delegatedTXs.");
		}

		final long from_nid = collab_relon.getFrom();

			// Two reserved checks: first the reln alone, then the reln combined with type, to_type
			// and toS.
			if (Consts.badChildTxReln(reln)) {
				throw new AnneException.RESERVED_RELN(
					"This is a reserved relon reln in ANNE and cannot be broadcast in a DelegatedTx.");
			}

			if (Consts.avoidBes(reln, collab_relon.getType(), to_type, collab_relon.getToS())) {
				throw new AnneException.RESERVED_RELN(
					"This is a reserved relon reln + toA combo in ANNE and cannot be broadcast in a ChildRelonTx.");
			}
			

		// A null signature skips the whole audit block below.
		final boolean bNoSig = transaction.getSignature() == null;

		// unsigned transactions are not audited here
		if (!bNoSig) {

			Long txid = transaction.getId();

			// transaction already recorded
			boolean dbtxidexists = DBHelper.txidExists(txid);
			// An already stored txid returns without auditing or handing on again.
			if (dbtxidexists) {
				return;
			}

			Byte action = null;

			String to = collab_relon.getTo();
			// Under the new governor only DELEGATE_SELFOWNED_SILLY goes on; a null action or an
			// auto-reject marks the sender.
			if(THEFIXER.isFix(h, THEFIXER.newcollab)) {
				TheGovenor2 govenor = new TheGovenor2(from_nid, reln, senderNid);
				action = govenor.action;
				if (action == null) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
				}
				
				if(action == TheGovenor2.COLLAB_REQ_AUTOREJECT) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
				}
					
				if(action != TheGovenor2.DELEGATE_SELFOWNED_SILLY) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
				}					
			} else {
				// The older governor judges from_nid, reln and the sender; a bad garden, a null
				// action, an auto-reject or missing collab rights each mark the sender, and only
				// DELEGATE_SELFOWNED_SILLY or DELEGATE_NOW pass.
				TheGovenor govenor = new TheGovenor(from_nid, reln, senderNid);
				if (govenor.bBADGARDEN) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
				}
	
				action = govenor.action;
	
				if (action == null) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
					
				}

				if(action == TheGovenor.COLLAB_REQ_AUTOREJECT) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
				}
				
				
				if (action == TheGovenor.COLLAB_REQ_NO_COLLAB_RIGHTS) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
				}
	
				if (action != TheGovenor.DELEGATE_SELFOWNED_SILLY && action != TheGovenor.DELEGATE_NOW) {
					DBHelperInternal.setNaughty_SOLO(senderNid, txid);
					return;
				}
	
				// With to_type 1 the destination string is converted to a signed id and audited as
				// the target; any other to_type audits with no target. A non-empty audit string
				// means failure.
				if(to_type == 1) {
					Long to_a = Conversions.getSignedLong(to);
					
					String badAudit = CollabHelper.auditANNECollab(from_nid, reln, to_a);
					if (badAudit.length() > 0) {
						DBHelperInternal.setNaughty_SOLO(senderNid, txid);
						return;
					}
				} else {
					
					String badAudit = CollabHelper.auditANNECollab(from_nid, reln, null);
					if (badAudit.length() > 0) {
						DBHelperInternal.setNaughty_SOLO(senderNid, txid);
						return;
					}
				}
			}

			byte type = collab_relon.getType();
			// Rebuilds the expected recipients from sender, type, reln and destination under the
			// child kind, then adds NID_ANNE with the ANNIES_COLLAB_ANDY amount.
			Collection<Map.Entry<String, Long>> recipients_manual_audit = PayDataTools.setRelonRecipients(senderNid,
					type, reln, to_type, to, "child");

			PayDataTools.addRecipient(recipients_manual_audit, Consts.NID_ANNE, Consts.ANNIES_COLLAB_ANDY.intValue());

			// the recipients in the attachment must match the expected ones
			Collection<List<Long>> relon_recipients = collab_relon.getRecipients();

			// A non-null result from auditRecipientsEqual is a mismatch.
			String bad = PayDataTools.auditRecipientsEqual(txid, recipients_manual_audit, relon_recipients);

			if (bad != null) {
				DBHelperInternal.setNaughty_SOLO(senderNid, txid);
				return;
			}

			// All audits passed: passes the sender, the txid and the fixed stage value 6 on to the
			// inherited handler.
			validateStageHandleChildRelon(transaction, senderNid, (byte) 6, null, txid, "DelegatedTx validateStageHandleChildRelon");

			return;
		}

	}

	@Override
	protected void applyAttachment(final Transaction transaction, final Account senderAccount,
			final Account recipientAccount, int height) {
		final ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();

		// Fund movement is driven only by the attachment and the transaction amount; the accounts
		// and height are not used.
		SteelYard.moveChildRelonFunds(attachment, transaction.getAmountNQT());
		
	}

	@Override
	public void gracePeriodFINAL(final Transaction transaction, final int height) {

		final ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();

		// re-route nexted relon
		Db.useDSLContext(ctx -> {
			// Check and settlement run in one DSL context; settlement gets the transaction id, the
			// full destination and the given height.
			Boolean bREROUTE = ASDF2.checkForASDFTriggerReroute(ctx, attachment.getFrom(), attachment.getReln());
			if(bREROUTE) {
				ASDF2.settleASDF_viaTrigger(ctx, transaction.getId(), attachment.getType(), attachment.getFrom(),
					attachment.getReln(), attachment.getToType(), attachment.getToA(), attachment.getToS(), height);
			}
		});

		return;
	}

	@Override
	public Attachment.AbstractAttachment parseAttachment(final ByteBuffer buffer, final byte transactionVersion)
			throws LegacyException.NotValidException {
		return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
	}

	
	@Override
	protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData)
			throws LegacyException.NotValidException {
		return new ChildRelonAttachment(attachmentData, INSTANCE);
	}

	/**
	 * Always false, because hasRecipient is false.
	 */
	@Override
	public boolean mustProvideRecipient() {
		return hasRecipient();
	}

	@Override
	public boolean hasRecipient() {
		return false;
	}

	/**
	 * Reads nothing from the buffer, so this type parses no appendices.
	 */
	@Override
	public void parseAppendices(Transaction.Builder builder, int flags, final byte version, ByteBuffer buffer)
			throws LegacyException.ValidationException {
		return;
	}

	/**
	 * Nothing is reserved while unconfirmed, so this always succeeds and the undo below has
	 * nothing to reverse.
	 */
	@Override
	protected boolean applyAttachmentUnconfirmed(final Transaction transaction, final Account senderAccount) {
		return true;
	}

	@Override
	protected void undoAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
	}

	@Override
	public boolean isIndirect() {
		return true;
	}

	@Override
	public byte getType() {
		return ANNE_TYPE.getType();
	}

	@Override
	public byte getSubtype() {
		return DELEGATED_SUBTYPE;
	}

	@Override
	public String getDescription() {
		return "ANNE ChildRelon TX";
	}

	@Override
	public TransactionType.Fee getBaselineFee(int height) {
		return new TransactionType.Fee(100, 0);
	}

}
