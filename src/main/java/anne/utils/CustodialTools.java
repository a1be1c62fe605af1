/*
 * Creates locally held custodial accounts. A random 64-byte seed is hex-encoded and used as a
 * passphrase to derive an address. The address id is checked against chain accounts and then
 * against the local owner lookup. If both checks pass, the id, class, owner, seed and current
 * chain height are written as one row of the custodial table, and the seed text is returned.
 * getCustodial reads that row back by id.
 */
package anne.utils;

import static anne.db.tables.LocalannodeCustodial.LOCALANNODE_CUSTODIAL;
import static anne.utils.Conversions.bytesToHex;
import static anne.utils.Conversions.getSignedLong;

import anne.ANNE;
import anne.db.tables.records.LocalannodeCustodialRecord;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;

import java.security.SecureRandom;

import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustodialTools {

	private static final Logger logger = LoggerFactory.getLogger(CustodialTools.class);  

	public static String makeNewCustodialLOCALNODEONLY(Long class_nid, Long owner_nid, Byte ntype, Long instorclassreln) throws LegacyException.NotCurrentlyValidException {

		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		//  If we're going to store seeds, should we just save them as PRIVKEYS?  I suppose this is better.  Not full instances at any rate which need extra creds.
		// ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^

		// Random seed
		byte[] seedbytes = new SecureRandom().generateSeed(64);
		// The hex string, not the raw bytes, is the passphrase, so the text stored in SEED
		// reproduces the same address.
		String seed = bytesToHex(seedbytes);
		AnneCrypto bc = AnneCrypto.getInstance();
		AnneAddress address = bc.getAddressFromPassphrase(seed);

		// getSignedLong turns the address id into the signed long used both for the Account lookup
		// and as the custodial row key.
		Long new_nid = getSignedLong(address.getID());

		// The new id must not already exist as an account
		Account acct = Account.getAccount(new_nid);
		if (acct != null) {
			String msg = "This accountId is already in use on ANNE CHAIN elsewhere.";
			throw new LegacyException.NotCurrentlyValidException(msg); 
		} 

		// A non-null owner for the derived id means it is already recorded locally. Creation then
		// stops with the same exception type as the chain check rather than inserting a second row
		// for the id.
		if (DBHelper.getOwner(new_nid) != null) {
			logger.warn("big trouble little china! throw error?");
			String msg = "Shennanigans afoot!  PubKey does not match id.";
			throw new LegacyException.NotCurrentlyValidException(msg);

		}  else {
			insertCustodial(new_nid, class_nid, owner_nid, seed);
			return seed;
		}
	}

	/**
	 * Returns the single custodial row for nid, or null when none matches. jOOQ's fetchOne throws
	 * if more than one row matches.
	 */
	public static LocalannodeCustodialRecord getCustodial(Long nid) {

		LocalannodeCustodialRecord record = null; 
		record = Db.useDSLContext(ctx -> {
			SelectConditionStep<LocalannodeCustodialRecord> request = ctx.selectFrom(LOCALANNODE_CUSTODIAL)
					.where(LOCALANNODE_CUSTODIAL.CUSTODIAL_NID.eq(nid));
			return request.fetchOne();
		});

		if (record != null) {
			return record;

		} else {
			return null;

		}
	}

	private static void insertCustodial(Long new_nid, Long class_nid, Long owner_nid, String seed) {

		Db.useDSLContext(ctx -> {	
			// The height is read inside the database callback, so the stored height is the chain
			// height at insert time.
			Integer height = ANNE.getBlockchain().getHeight();

			int result = ctx.insertInto(LOCALANNODE_CUSTODIAL,
					LOCALANNODE_CUSTODIAL.CUSTODIAL_NID,
					LOCALANNODE_CUSTODIAL.CLASS_NID,
					LOCALANNODE_CUSTODIAL.OWNER_NID,
					LOCALANNODE_CUSTODIAL.SEED,
					LOCALANNODE_CUSTODIAL.HEIGHT)
					.values(new_nid,
							class_nid,
							owner_nid,
							seed,
							height
							).execute();
			// result is the affected row count, 1 for a successful insert.
			logger.info("*insertCustodial): " + result);
		});
	}

}
