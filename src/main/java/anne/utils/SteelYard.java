/*
 * Credits the recipients listed on a child or self relon attachment with their amounts, and sends
 * whatever part of amountNQT they did not take to the boosties bucket account. Both methods run
 * the same loop over account id and amount pairs through the account service held by
 * NetworkParametersAnneBase.
 */
package anne.utils;

import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;

import brs.Account;
import brs.services.AccountService;

import java.util.List;

/**
 *
 * this class is a wrapper to use to move money around the system.
 *
 */
public class SteelYard{


	/*
	 * pays each recipient its share and sends any overage to the boosties bucket
	 */
	public static void moveChildRelonFunds(ChildRelonAttachment childRelon, Long amountNQT) {
		
		// tooMuch starts at the full amount and drops by each payout; for example 100 with payouts
		// of 30 and 50 leaves 20 for the bucket.
		Long tooMuch = amountNQT;
		
		AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
		for (List<Long> recipient: childRelon.getRecipients()) {
			// Each recipient list holds the account id at index 0 and the NQT amount at index 1;
			// the account is created if absent.
			Account recipientAccnt = accountService.getOrAddAccount(recipient.get(0));
			
			accountService.addToBalanceAndUnconfirmedBalanceNQT(recipientAccnt, recipient.get(1));
			tooMuch = tooMuch - recipient.get(1);
		}

		
		if (tooMuch>0) {
			Account BoostiesAcct = accountService.getOrAddAccount(Consts.NID_BOOSTIES_BUCKET);
			
			accountService.addToBalanceAndUnconfirmedBalanceNQT(BoostiesAcct, tooMuch);
		} else if (tooMuch < 0){
			// If payouts exceed amountNQT, say 120 against 100, tooMuch is -20 and the shortfall
			// is only printed; no account is debited here.
			System.out.println("we are missing "+ tooMuch +" --- validate set payees different?");
			
		}
	}
	
	//move money for a self relon, overage goes to the boosties bucket
		public static void moveSelfRelonFunds(SelfRelonAttachment selfRelon, Long amountNQT) {

			
			
			Long tooMuch = amountNQT;
			
			AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
			// Same payout loop as moveChildRelonFunds, over the self relon's recipients.
			for (List<Long> recipient: selfRelon.getRecipients()) {
				Account recipientAccnt = accountService.getOrAddAccount(recipient.get(0));
				
				accountService.addToBalanceAndUnconfirmedBalanceNQT(recipientAccnt, recipient.get(1));
				tooMuch = tooMuch - recipient.get(1);
			}
			
			if (tooMuch>0) {
				Account BoostiesAcct = accountService.getOrAddAccount(Consts.NID_BOOSTIES_BUCKET);
				
				accountService.addToBalanceAndUnconfirmedBalanceNQT(BoostiesAcct, tooMuch);
				// Unlike the child version, the overage paid to the bucket is also printed.
				System.out.println("(EMERGENCY ADJUST) pay fund "+BoostiesAcct.id + " annies overage "+tooMuch);
			} else if (tooMuch < 0){
				System.out.println("we are missing "+ tooMuch +" --- validate set payees different?");
				
			}
		}	
	
}
