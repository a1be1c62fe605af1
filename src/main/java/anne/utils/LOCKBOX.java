/*
 * Refunds a lockbox account. processLockbox gathers the lockbox's incoming narrs and paged payment
 * records, credits each sender its amount through doToSide, then debits the lockbox once by the
 * total paid. doToSide only credits the receiver and writes a relon at height h, so that single
 * final debit is what balances the books.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.net.NetworkParametersAnneBase;

import brs.Account;
import brs.services.AccountService;

import java.util.ArrayList;
import java.util.Collection;

import org.jooq.DSLContext;

public class LOCKBOX {
	
	public static void processLockbox(int h, DSLContext ctx, Long lockboxnid) {
		
		AccountService ASVC = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account lockbox_acct = Account.getAccount(lockboxnid);
		if (lockbox_acct==null) {
			return;
		}

		// Payment records are read in pages of this size, and the offset step below is also 1000,
		// so changing one without the other skips or repeats rows.
		int _LIMIT_ = 1000;
		int _OFFSET_ = 0;
		boolean more = true;
		long audit_annies = 0L;
		ArrayList<Long> handled_txid = new ArrayList<Long>();
		
		// collect all incoming narrs plus all payment ins (paged) into one collection
		Collection<NarrRecord> rel2s = DBHelper.getAllIns(lockboxnid);
		while(more) {
			Collection<RelonsPaymentRecord> rels = DBHelper.getAllPaymentIns(lockboxnid, 0, _LIMIT_,
					_OFFSET_);
			for (RelonsPaymentRecord rel : rels) {
				NarrRecord narr = PaymentRelons.narrRecordFromPaymentRecord(rel);
				rel2s.add(narr);
			}
			// A short page is taken as the last one; a full final page costs one extra empty
			// query.
			if (rels.size() < _LIMIT_) {
				more = false;
				break;
			}
			_OFFSET_ += 1000;
		}

		// Snapshot of the lockbox balance; refunds stop counting once the running total would pass
		// it.
		Long annies_to_payout = lockbox_acct.getBalanceNQT();

		Long disambig = 1L;
		// pay each sender back what they put in
		for (NarrRecord narr : rel2s) {
			// Incremented before use, so the first seed uses 2; it keeps seeded txids apart when a
			// sender gets the same amount twice.
			disambig = disambig + 1L;
			
			Long pay_back_nid = narr.getFromNid();
			if (pay_back_nid==null) {
				continue;
			}
			Long payment_annies = narr.getAnnies();
			if (payment_annies==null || payment_annies == 0L) {
				continue;
			}
			// pay each transaction back only once
			if (handled_txid.indexOf(narr.getTransactionId())!=-1) {
				continue;
			}
			handled_txid.add(narr.getTransactionId());
			System.out.println("paying lockbox "+lockboxnid+" to nid "+pay_back_nid);
			System.out.println("paying annies:"+payment_annies);
			// Example: balance 100 and refunds 60, 30, 30 pay the first two and skip the third
			// (120 > 100), leaving a gap of 10 and a debit of 90.
			if ((audit_annies + payment_annies) > annies_to_payout) {
				System.out.println("big trouble, we're out of lockbox annies.  How?");
				continue;
			}
			doToSide(h, lockboxnid, pay_back_nid, payment_annies, disambig, narr.getTransactionId(), Consts.NID_ANNIES);

			audit_annies+=payment_annies;
			System.out.println("total annies paid out: "+audit_annies);
		}
		if (audit_annies != annies_to_payout) {
			System.out.println("something went wrong! audit_annies:"+audit_annies+" vs "+annies_to_payout);
		}
		
		long gap = annies_to_payout - audit_annies;
		System.out.println("annies left over:"+gap);
		// remove the annies that were paid out from the lockbox
		ASVC.addToBalanceAndUnconfirmedBalanceNQT(lockbox_acct, -audit_annies);
		
	}
	
	public static long doToSide(int h, Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid,Long payment_reln_nid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);
		// Seeded from the concatenated strings of dismabig, annies and receiver, so equal triples
		// give equal emulated txids.
		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			h,
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
        	(byte) 17,
			payment_reln_nid, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

		return txid_emulated;
		
	}
	
}
