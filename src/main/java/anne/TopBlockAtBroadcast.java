/*
 * Checks transactions against the chain heights and blocks they were made at, and picks the block
 * that new transactions should anchor to. Each check reads the Blockchain passed to the
 * constructor. Most checks change when THEFIXER.isFix reports oop_TBAB_MinusOne active at
 * ANNE.getHeight(): the height checks then add one to a transaction's EC block height, and
 * getECBlock anchors one block further back. The mempool checks accept a transaction only inside a
 * small window around our height or a peer's last known height.
 */
package anne;

import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.MakeGlobalLocationTx;
import anne.tx.tx.selfrelons.MakeGlobalTx;
import anne.tx.tx.selfrelons.MakeKeylessNeuronTx;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.Consts2;
import anne.utils.Fromception;
import anne.utils.THEFIXER;

import brs.Appendix;
import brs.Blockchain;
import brs.Transaction;
import brs.TransactionType;
import brs.util.JSON;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TopBlockAtBroadcast {

	private static final Logger logger = LoggerFactory.getLogger(TopBlockAtBroadcast.class);

	/**
	 * Source of the last block, of block lookups by id and of our current height; set once in the
	 * constructor.
	 */
	private final Blockchain blockchain;

	public TopBlockAtBroadcast(Blockchain blockchain) {
		this.blockchain = blockchain;
	}

	/**
	 * Throws if the timestamp is earlier than the last block's timestamp, so a caller must pass a
	 * time at or after the current tip.
	 */
	public Block getECBlock(int timestamp) {
		Block block = this.blockchain.getLastBlock();
		if (timestamp < block.getTimestamp()) {
			throw new IllegalArgumentException(
					"Timestamp cannot be earlier than last block timestamp: " + block.getTimestamp());
		}
		// While the check is on, this returns the parent of the last block. A tip at height 1 or
		// less, or a parent that cannot be found, leaves the last block as the result.
		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.oop_TBAB_MinusOne) ) {
			if (block.getHeight() > 1) {
				Block prev_block = this.blockchain.getBlock(block.getPreviousBlockId());
				if (prev_block != null) {
					block = prev_block;
				}
			}
		}
		return block;
	}

	/**
	 * Passes only when the transaction names a nonzero EC block id and that block is in our chain.
	 * It does not consult THEFIXER.
	 */
	public boolean verifyTXBranchViaTBAP_RUNTIME(Transaction transaction) {
		long ec_block_id = transaction.getECBlockId();
		if (ec_block_id == 0)
			return false;
		try {
			Block txTopBlocKWhenMade = blockchain.getBlock(ec_block_id);
			// An unknown EC block means the transaction was built on a chain we do not hold, so it
			// is reported through scatLog and rejected.
			if (txTopBlocKWhenMade == null) {
				NetworkParametersAnneBase.getInstance().scatLog(
						"this TX " + transaction.getId() + " was made with a top ec block " + ec_block_id + " we do not have");
				return false;
			}
			return true;
		} catch (NullPointerException n_e) {
			if (logger.isDebugEnabled()) {
				logger.debug("caught null pointer exception during verifyTXBranchViaTBAP with transaction: {}",
						JSON.toJsonString(transaction.getJsonObject()));
			}
		}
		return false;
	}

	/**
	 * Same check as verifyTXBranchViaTBAP_RUNTIME, but applied only while the oop_TBAB_MinusOne
	 * check is on.
	 */
	public boolean verifyTXBranchViaTBAP(Transaction transaction) {
		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.oop_TBAB_MinusOne) ) {
			long ec_block_id = transaction.getECBlockId();
			if (ec_block_id == 0)
				return false;
			try {
				Block txTopBlocKWhenMade = blockchain.getBlock(ec_block_id);
				if (txTopBlocKWhenMade == null) {
					NetworkParametersAnneBase.getInstance().scatLog(
							"this TX " + transaction.getId() + " was made with a top ec block " + ec_block_id + " we do not have");
					return false;
				}
				return true;
			} catch (NullPointerException n_e) {
				if (logger.isDebugEnabled()) {
					logger.debug("caught null pointer exception during verifyTXBranchViaTBAP with transaction: {}",
							JSON.toJsonString(transaction.getJsonObject()));
				}
			}
		} else {
			// While the check is off, every transaction passes, including one with EC block id 0.
			return true;
		}

		return false;
	}

	public boolean verifyTXMEMPOOLViaTBAP(Peer peer, Transaction transaction) {
		if (transaction == null)
			return false;

		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.oop_TBAB_MinusOne) ) {
			int our_current_height = blockchain.getHeight();
			// Window: accept when our height is between tx_h - 1 and tx_h + 2. Example: EC height
			// 99 gives tx_h 100. Our heights 99 to 102 pass, 103 is too far back, and 98 is too
			// far ahead.
			int tx_h = transaction.getECBlockHeight()+1;
			if (our_current_height  == tx_h) {
				return true;
			} else if (our_current_height > tx_h) {
				if ((our_current_height - tx_h) >= 3) {
					logger.info("rejecting TX " + transaction.getId() + " from " + peer.getFrenlyOr()
							+ " because its broadcast height:" + tx_h + " is too far back from our h "
							+ our_current_height);
					return false;
				} else {
					return true;
				}
			} else {
				if ((tx_h - our_current_height) >= 2) {
					logger.info("rejecting TX " + transaction.getId() + " from " + peer.getFrenlyOr()
							+ " because its broadcast height:" + tx_h + " is too far ahead of our h " + our_current_height);
					return false;
				} else {
					return true;
				}
			}

		} else {

			// Same window, measured from the raw EC block height: EC height 100 accepts our
			// heights 99 to 102.
			int our_current_height = blockchain.getHeight();
			int tx_h = transaction.getECBlockHeight();
			if (our_current_height == tx_h) {
				return true;
			} else if (our_current_height > tx_h) {
				if ((our_current_height - tx_h) >= 3) {
					logger.info("rejecting TX " + transaction.getId() + " from " + peer.getFrenlyOr()
							+ " because its broadcast height:" + tx_h + " is too far back from our h "
							+ our_current_height);
					return false;
				} else {
					return true;
				}
			} else {
				if ((tx_h - our_current_height) >= 2) {
					logger.info("rejecting TX " + transaction.getId() + " from " + peer.getFrenlyOr()
							+ " because its broadcast height:" + tx_h + " is too far ahead of our h " + our_current_height);
					return false;
				} else {
					return true;
				}
			}

		}
	}



	/**
	 * Compares against the peer's last known height instead of ours, with a tighter window: accept
	 * when last_h is between tx_h - 2 and tx_h + 1. Example: with tx_h 100, peer heights 98 to 101
	 * pass.
	 */
	public boolean verifyTXMEMPOOLViaTBAP_fromUsToThem(Peer peer, Transaction transaction) {
		if (transaction == null)
			return false;

		int last_h = peer.getLastKnownHeight();
		int tx_h = transaction.getECBlockHeight();
		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.oop_TBAB_MinusOne) ) {
			tx_h = tx_h + 1;
		}
		if (last_h == tx_h) {
			return true;
		} else if (last_h > tx_h) {
			if ((last_h - tx_h) >= 2) {// 2 diff for a tighter fit
				return false;
			} else {
				return true;
			}
		} else {
			if ((tx_h - last_h) >= 3) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Narrowest window: accept only when our height equals tx_h or tx_h + 1. Example: with tx_h
	 * 100, heights 100 and 101 pass. Any height below tx_h, or at tx_h + 2 and above, fails.
	 */
	public boolean verifyTXMEMPOOLViaTBAP_JUSTLIVEOVERRIDE(Transaction transaction) {
		if (transaction == null)
			return false;

		int our_current_height = blockchain.getHeight();
		int tx_h = transaction.getECBlockHeight();
		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.oop_TBAB_MinusOne) ) {
			tx_h = tx_h + 1;
		}
		if (our_current_height == tx_h) {
			return true;
		} else if (our_current_height > tx_h) {
			if ((our_current_height - tx_h) >= 2) {// 2 so can not be too far back
				return false;
			} else {
				return true;
			}
		} else {
			if ((tx_h - our_current_height) >= 1) {// 1 so can not be too far
				// ahead
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Branches are tested in order, and the first match wins. Each branch except the first stores
	 * an id derived from the transaction id, and skips storing it when FROMCEPTION is null.
	 */
	public void addInPreNids(Transaction transaction,Fromception FROMCEPTION) {
		TransactionType type = transaction.getType();
		byte _type = type.getType();
		byte _sub_type = type.getSubtype();
		// Type 0 subtype 0 with a public key announcement registers the recipient as a new account
		// with that key.
		if (_type == 0 && _sub_type == 0) {
			Appendix.PublicKeyAnnouncement pka = transaction.getPublicKeyAnnouncement();
			if (pka != null) {
				Long new_user = transaction.getRecipientId();
				ANNE.getBlockchainProcessor().addNewAcct(new_user, pka.getPublicKey());
			}
		}else if (_sub_type == 1 && _type == MakeGlobalTx.ANNE_TYPE.getType()) {
			Long emulated_nid = anne.utils.Conversions.getSeededLongFromAnotherLong(transaction.getId());
			if (FROMCEPTION != null)
				FROMCEPTION.addPreNid(emulated_nid);

		}else if (_sub_type == 3 && _type == MakeKeylessNeuronTx.ANNE_TYPE.getType()) {
			Long emulated_nid = anne.utils.Conversions.getSeededLongFromAnotherLong(transaction.getId());
			if (FROMCEPTION != null)
				FROMCEPTION.addPreNid(emulated_nid);

		}else if (_sub_type == 3 && _type == MakeGlobalLocationTx.ANNE_TYPE.getType()) {
			Long emulated_nid = anne.utils.Conversions.getSeededLongFromAnotherLong(transaction.getId());
			if (FROMCEPTION != null)
				FROMCEPTION.addPreNid(emulated_nid);

		}else if (_sub_type == 0 && _type == SelfRelonTx.ANNE_TYPE.getType()) {
			// Casts the attachment to SelfRelonAttachment and records an id only when its relation
			// passes Consts2.isRace.
			if (Consts2.isRace(((SelfRelonAttachment) (transaction.getAttachment())).getReln())) {
				Long emulated_nid = anne.utils.Conversions.getSeededLongFromAnotherLong(transaction.getId());
				if (FROMCEPTION != null)
					FROMCEPTION.addPreNid(emulated_nid);
			}
		}
	}

}
