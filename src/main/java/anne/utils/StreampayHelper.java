/*
 * Runs a streampay from start to finish. A freeze sent to a streampay neuron is checked at
 * validation. At mining it freezes the sender and schedules a first payment trigger by height.
 * Each trigger that fires runs executeTheStreampay, which takes one payment plus one fee per
 * benefactor from the fund or its owner, credits the benefactors and the annode bucket, and then
 * either reschedules or refunds the remainder. The owner's sign of life recomputes the first
 * payment and moves the existing trigger. Amounts, heights and flags live on a Streampay object
 * and are valid only after the validate and calculate calls that set them.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.Account;
import brs.db.sql.Db;
import brs.services.AccountService;

import org.jooq.DSLContext;

public class StreampayHelper {
	
	/**
	 * These are bounds on a streampay's percent, specific amount and frequency. They are public
	 * statics, so a change here affects every reader.
	 */
	public static float min_percent = 0.0001f;
	public static float max_percent = 1.0f;
	public static long max_specific = 2_200_000_000L;
	public static int max_frequency = 10_368_000;
	
	/**
	 * The minimum frequency depends on the current chain height. From sp_min_increases (height
	 * 43000) on it is 60*24*7 = 10080; before that it is 1.
	 */
	public static int getMinFrequency() {
		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.sp_min_increases)) {
			return (60*24*7);
		}		
		return 1;
	}
	/**
	 * The minimum payment is 1_000_000 from height 43000 on, and 10_000 before.
	 */
	public static int getMinPayment() {
		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.sp_min_increases)) {
			return 1_000_000;
		}
		return 10_000;
	}
	
	/**
	 * Fixed node ids are parsed once from decimal strings into the signed long form that the
	 * comparisons below use.
	 */
	public static Long NID_STREAMPAY = Conversions.getSignedLong("7779403914189757295");
	
	/**
	 * This is the fee charged per benefactor per payment at the current chain height: 10_000 from
	 * height 43000 on, 700 before.
	 */
	public static int getPaymentFee() {
		if (THEFIXER.isFix(ANNE.getHeight(), THEFIXER.sp_min_increases)) {
			return 10_000;
		}
		return 700;
	}
	
	/**
	 * Same fee, but for a given height. executeTheStreampay passes the height it is processing, so
	 * the expected total and the fees paid out both use that block's rate.
	 */
	public static int getPaymentFee(int h) {
		if (THEFIXER.isFix(h, THEFIXER.sp_min_increases)) {
			return 10_000;
		}
		return 700;
	}	
	
	public static Long NID_QUANTITY_TYPE = Conversions.getSignedLong("77719030987172936");
	public static Long NID_QUANTITY_VAL = Conversions.getSignedLong("7773018074680059484");

	public static Long NID_CYCLE_FREQUENCY = Conversions.getSignedLong("7772686674875797392"); //AND SP FREQUENCY
	public static Long NID_BENEFACTOR = Conversions.getSignedLong("7776415552030872607");
	
	public static Long NID_QT_PERCENT = Conversions.getSignedLong("7774613566577121605");
	public static Long NID_QT_SPECIFIC = Conversions.getSignedLong("7772653274078556397");
	
	/**
	 * Sets where payments come from. THEFUND pays from the streampay's fund account and OWNER pays
	 * from the owner's account.
	 */
	public static Long NID_STREAMPAY_SRC = Conversions.getSignedLong("77738031779292675");
	public static Long NID_STREAMPAY_SRC_THEFUND = Conversions.getSignedLong("7773274639808292524");
	public static Long NID_STREAMPAY_SRC_OWNER = Conversions.getSignedLong("7774646684344886968");
	
	public static Long NID_STREAMPAY_KEEPMIN_BALANCE = Conversions.getSignedLong("777687915780771745");
	public static Long NID_STREAMPAY_MAX_TOTAL_PAYMENTS = Conversions.getSignedLong("7778146027628050531");
	public static Long NID_STREAMPAY_MIN_PAYMENT = Conversions.getSignedLong("7777690415839350242");
	
	public static Long NID_SIGN_OF_LIFE = Conversions.getSignedLong("7774427272008083052");
	
	public static Long NID_MIN_START_BLOCK = Conversions.getSignedLong("7776489666160494893");
	
	
	/**
	 * Handles the owner's sign of life at mining. It reloads the streampay and checks, in order,
	 * that an owner is set, that senderNid is that owner, and that sign of life was enabled at
	 * creation. It then recomputes the first payment from height and moves the existing trigger to
	 * the new first height. Any failed check only logs and returns, so the trigger stays where it
	 * was.
	 */
	public static void signOfLifeAtMining(Long streampay_nid, Long senderNid, int height) {

		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

		npab.SPLog("sign of life sent for " + Conversions.getUnsignedString(senderNid));
		//do the math, that's all that needs to happen.

		Streampay SP = new Streampay(streampay_nid);
		// The early returns below leave only this lambda, and through it the method, since nothing
		// follows it.
		Db.useDSLContext((DSLContext ctx) -> {
			SP.loadStreampayDetails(ctx, false);

			if(SP.sp_owner_nid==null) {
				npab.SPLog("<<<< no owner set on SP.  Cannot continue");
				return;
			}
			
			if(!SP.sp_owner_nid.equals(senderNid)) {
				npab.SPLog("<<<< " + "sender " + senderNid + " does not own this sp.  ILLEGAL access attempt.");
				return;
			}
				
			if(!SP.sp_sign_of_life_active) {
				npab.SPLog("<<<< " + "no sign of life in SP creation");
				return;
			}
			
			// Zero extra annies are passed here, unlike the freeze paths, which pass the frozen
			// amount. The call sets bVALID, the amounts, the heights and bCANCOVERNEXT that are
			// read next.
			SP.calculateFirstPayment(ctx, height, 0L);
			if(!SP.bVALID) {
				return;
			}
			// The trigger moves only when the next payment is positive, has a positive height and
			// can be covered; otherwise it is left unchanged.
			if(SP.next_payment_annies_SANSFEE>0 && SP.next_payment_height > 0 && SP.bCANCOVERNEXT) {

				npab.SPLog("<<<< " + "(new) First payment height set to:" + SP.first_height);
				TriggersByHeight.updateStreampayDistroTriggerByNid(ctx, streampay_nid, SP.first_height, height);
				
			} else {
				npab.SPLog("<<<< NO SP PAYMENT SCHEDULED.");
			}
			npab.SPLog("________________________________________________________________________________");
		});
		
	}
	
	/**
	 * Validation-time check of a freeze. It returns false, meaning not handled here, unless the
	 * neuron's be value is the streampay id and its origin passes the check for the height: a
	 * keyless self worldview from newcollab (326330) on, a keyless origin before. The streampay
	 * for from_nid must then validate against txid, and its first payment, with annies counted,
	 * must be coverable. Unlike streampayFreeze_MINING, it neither freezes nor schedules.
	 */
	public static Boolean freezeValidationHandler(DSLContext ctx, NeuronsRecord neuron, Long txid, Long from_nid, Long annies) {		
		
		// longValue compares the ids by value rather than by Long object identity.
		if(neuron.getBe().longValue() != Consts.NID_STREAMPAY.longValue()) {
			return false; //someone else will handle the freeze
		}
		
		int h = ANNE.getHeight();
		if(THEFIXER.isFix(h, THEFIXER.newcollab)) {
			if(!Consts.isKeylessSelfWorldview(neuron.getOrigin())) {
				return false;
			}			
		} else if(!Consts.isKeylessOrigin(neuron.getOrigin())){
			return false;
		}

		Streampay SP = new Streampay(from_nid);

		SP.validateAndSetDefaultRelons(ctx, txid);
		if(!SP.bVALID) {
			return false;
		}		
		
		SP.calculateFirstPayment(ctx, h, annies);
		if(!SP.bCANCOVERNEXT) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Mining-time counterpart of freezeValidationHandler, with the same neuron and origin checks.
	 * The freeze of from_nid happens before validation, so it stays in place when validation then
	 * returns false. A valid streampay returns true even when no payment is scheduled. The first
	 * trigger, stored under txid, is added only when the first payment is positive, has a height
	 * and can be covered.
	 */
	public static Boolean streampayFreeze_MINING(DSLContext ctx, NeuronsRecord neuron, Long txid, Long from_nid, Long annies) {
		
		if(neuron.getBe().longValue() != Consts.NID_STREAMPAY.longValue()) {
			return false; //someone else will handle the freeze
		}
		
		int h = ANNE.getHeight();
		if(THEFIXER.isFix(h, THEFIXER.newcollab)) {
			if(!Consts.isKeylessSelfWorldview(neuron.getOrigin())) {
				return false;
			}			
		} else if(!Consts.isKeylessOrigin(neuron.getOrigin())){
			return false;
		}
		
		
		//FREEZE PLZ
		NeuronHelper.freezeNid(ctx, from_nid, (byte)1);
				
		Streampay SP = new Streampay(from_nid);

		SP.validateAndSetDefaultRelons(ctx, txid);
		if(!SP.bVALID) {
			return false;
		}
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.SPLog("________________________________________________________________________________");
		npab.SPLog("<<<< freezeHandlerAtMINING h=" + ANNE.getHeight() + ">>>> " + "trigger_txid: " + txid.toString());
		SP.calculateFirstPayment(ctx, h, annies);
		if(SP.next_payment_annies_SANSFEE>0 && SP.next_payment_height > 0 && SP.bCANCOVERNEXT) {
			npab.SPLog("<<<< " + "First payment height set to:" + SP.first_height);
			TriggersByHeight.addStreampayDistroTrigger(ctx, txid, from_nid, SP.first_height, h);			
		} else {
			npab.SPLog("<<<< NO SP PAYMENT SCHEDULED.");
		}
		npab.SPLog("________________________________________________________________________________");		
				
		return true;
	}
	
	//does this payment too
	public static void executeTheStreampay(DSLContext ctx, Long trigger_txid, Long streampay_nid, int h) {
		
		// Runs one scheduled payment at height h. If the streampay no longer validates, or
		// calculateThisPayment clears bVALID, a fund-sourced streampay refunds the fund's whole
		// positive balance to the fund's owner and stops. Otherwise it picks the payer, checks the
		// total three ways, debits the payer once, credits each benefactor, sends the fees to the
		// annode bucket, and then reschedules or refunds.
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		// Start time for the millisecond durations logged at each exit.
		long sptime1 = System.nanoTime();
		npab.SPLog("\n________________________________________________________________________________");
		npab.SPLog("<<<< executeTheStreampay h=" + ANNE.getHeight() + ">>>> " + "trigger_txid: " + trigger_txid.toString());
		
		Streampay SP = new Streampay(streampay_nid);
		SP.validateAndSetDefaultRelons(ctx, trigger_txid);
		if(!SP.bVALID) {
			
			//no longer valid: refund whatever is left in the fund to its owner
			
			Long acct_that_pays = null;
			// Only a fund-sourced streampay gets this refund; an owner-sourced one just stops
			// here.
			if(SP.sp_src.equals(NID_STREAMPAY_SRC_THEFUND)) {
				acct_that_pays = SP.sp_fund_nid;
				Account fundAcct = Account.getAccount(acct_that_pays);
				long fund_balance = fundAcct.getBalanceNQT();
				
				//OK, lets give them a graceful exit
				if(fund_balance > 0) {
					
					Long owner_nid = DBHelper.getOwner(SP.sp_fund_nid);
					// The disambiguator comes from the owner id and the text "final" alone, not
					// from the height or the amount.
					Long disambig = Conversions.getSeededLongFromString(owner_nid.toString() + "final");
					npab.SPLog("<<<< " + "do refund of final balance for streampay fund (self) src " + fund_balance);
					InternalPayment.doToSideAndFromSide(h, SP.sp_fund_nid, owner_nid, fund_balance, disambig, trigger_txid, Consts.NID_ANNIES);

				}
			}
			
			return;
		}
		
		// Sets the per-benefactor amount, the total with fees, the next height and the cover flags
		// read below. If it clears bVALID, the same refund exit is taken.
		SP.calculateThisPayment(ctx, h);
		if(!SP.bVALID) {
			Long acct_that_pays = null;
			if(SP.sp_src.equals(NID_STREAMPAY_SRC_THEFUND)) {
				acct_that_pays = SP.sp_fund_nid;
				Account fundAcct = Account.getAccount(acct_that_pays);
				long fund_balance = fundAcct.getBalanceNQT();
				
				//OK, lets give them a graceful exit
				if(fund_balance > 0) {
					
					Long owner_nid = DBHelper.getOwner(SP.sp_fund_nid);
					Long disambig = Conversions.getSeededLongFromString(owner_nid.toString() + "final");
					npab.SPLog("<<<< " + "do refund of final balance for streampay fund (self) src " + fund_balance);
					InternalPayment.doToSideAndFromSide(h, SP.sp_fund_nid, owner_nid, fund_balance, disambig, trigger_txid, Consts.NID_ANNIES);

				}
			}			
			
			return;
		}
		
		AccountService ASVC = NetworkParametersAnneBase.getInstance().getAcccountService();		
		
		// Only the THEFUND and OWNER sources select a payer. Any other value leaves it null, and
		// the trigger is removed.
		Long acct_that_pays = null;
		if(SP.sp_src.equals(NID_STREAMPAY_SRC_THEFUND)) {
			acct_that_pays = SP.sp_fund_nid;
			npab.SPLog("<<<< " + "payment by the fund " + SP.sp_fund_nid.toString() + " (" + Conversions.getUnsignedString(SP.sp_fund_nid) + ")");
		} else if(SP.sp_src.equals(NID_STREAMPAY_SRC_OWNER)){
			acct_that_pays = SP.sp_owner_nid;
			npab.SPLog("<<<< " + "payment by the OWNER " + SP.sp_owner_nid + "(" + Conversions.getUnsignedString(SP.sp_owner_nid) + ") of the fund " + SP.sp_fund_nid.toString() + " (" + Conversions.getUnsignedString(SP.sp_fund_nid) + ")");
		}
		
		if(acct_that_pays==null) {
			TriggersByHeight.removeTriggerByTXID(ctx, trigger_txid);
			long sptime2 = System.nanoTime();
			long duration2 = (sptime2-sptime1)/1000000;
			npab.SPLog("<<<< " + "ERROR: no acct that pays on record, EXIT processing time: " + duration2 + "ms");
			return;
		}
		
		Account fundAcct = Account.getAccount(acct_that_pays);
		
		// The expected total is one payment plus one fee per benefactor. For example, 3
		// benefactors with a payment of 50_000 and a fee of 10_000 give 3 × 60_000 = 180_000.
		long annies_required = 0L;
		for(int b=0;b<SP.sp_benefactors.size(); b++) {
			annies_required += SP.next_payment_annies_SANSFEE + getPaymentFee(h);
		}
		
		// On a mismatch the method returns without moving funds and without removing the trigger.
		if(SP.annies_needed_INCLUDINGFEES != annies_required) {
			//quietly exit, this is not an early removal, 
			long sptime2 = System.nanoTime();
			long duration2 = (sptime2-sptime1)/1000000;
			npab.SPLog("(executeTheStreampay) EXIT --> annies_needed:" + SP.annies_needed_INCLUDINGFEES + " !=" + annies_required + " processing time " + duration2 + "ms");
			return;
		}
		
		long fund_balance = fundAcct.getBalanceNQT();
		npab.SPLog("<<<< " + "fund has " + fund_balance + " and needs " + SP.annies_needed_INCLUDINGFEES);				
		// An underfunded payer removes this trigger and returns; nothing is debited or refunded.
		if(fund_balance < SP.annies_needed_INCLUDINGFEES) {
			long sptime2 = System.nanoTime();
			long duration2 = (sptime2-sptime1)/1000000;
			npab.SPLog("<<<< " + "ERROR: catastrophic fail annies needed " + SP.annies_needed_INCLUDINGFEES + " not met in acct " + acct_that_pays + ", EXIT processing time " + duration2 + "ms");
			TriggersByHeight.removeTriggerByTXID(ctx, trigger_txid);
			return;
		}
		
		//cross-check the total against fees plus payouts
		long feesTest = SP.sp_benefactors.size() * getPaymentFee(h);
		// feesTest is reused below as the bucket credit. In the example, fees of 30_000 plus
		// payouts of 150_000 must equal 180_000.
		long payoutsTest = SP.sp_benefactors.size() * SP.next_payment_annies_SANSFEE;
		
		long testTotalPayout = feesTest+payoutsTest;
		if(testTotalPayout != SP.annies_needed_INCLUDINGFEES) {
			long sptime2 = System.nanoTime();
			long duration2 = (sptime2-sptime1)/1000000;
			npab.SPLog("<<<< " + "ERROR: payouts test will total " + testTotalPayout + " which is NOT equal to annies needed " + SP.annies_needed_INCLUDINGFEES + ", EXIT processing time " + duration2 + "ms");
			return;
		}
				
		//deduct the full amount, fees included, from the paying account
		ASVC.addToBalanceAndUnconfirmedBalanceNQT(fundAcct, -SP.annies_needed_INCLUDINGFEES);
		npab.SPLog("<<<< " + "deducted " + SP.annies_needed_INCLUDINGFEES + " annies (" + (SP.annies_needed_INCLUDINGFEES/100) + " annecoin) from acct " + acct_that_pays);
		
		// audit starts at the debited total and has each payout and then the fees subtracted. It
		// is only logged, so a nonzero result does not undo anything.
		Long audit = SP.annies_needed_INCLUDINGFEES;
		
		for(int b=0;b<SP.sp_benefactors.size(); b++) {
			long benefactor_nid = SP.sp_benefactors.get(b);
			Account acct = Account.getAccount(benefactor_nid);
			ASVC.addToBalanceAndUnconfirmedBalanceNQT(acct, SP.next_payment_annies_SANSFEE);
			
			audit = audit-SP.next_payment_annies_SANSFEE;
			//log payout as a relon
			Long txid_emulated = Conversions.getSeededLongFromString(b + trigger_txid.toString() + h + SP.next_payment_annies_SANSFEE + benefactor_nid);
						
			npab.SPLog("<<<< " + "payout " + SP.next_payment_annies_SANSFEE + " annies (" + (SP.next_payment_annies_SANSFEE/100) + " annecoin) to benfactor: " + benefactor_nid + " (" + Conversions.getUnsignedString(benefactor_nid) + ") txid: "  + Conversions.getUnsignedString(txid_emulated));
			// The relon refers to the freeze txid when there is one, otherwise to its own emulated
			// txid. That id is seeded from index b, the trigger txid, the height, the amount and
			// the benefactor, so repeated benefactors in one run still get different ids.
			Long txid_ref = SP.freeze_txid;
			if(txid_ref == null) {
				txid_ref = txid_emulated;
			}
			DBHelperInternal.insertGRACENodeRelon_withSysRef(ctx, h, txid_emulated, acct_that_pays, (byte)17, Consts.NID_ANNIES, (byte)1, benefactor_nid, null, txid_ref, SP.next_payment_annies_SANSFEE);

		}
		
		npab.SPLog("<<<< " + "total paid out (BEFORE FEES TO ANNODE BUCKET) " + audit + " annies (" + (audit/100) + " annecoin)");
		
		Account adfAnnodeAcct = Account.getAccount(Consts.NID_ANNODE_BUCKET);
		
		// In the example, 180_000 − 150_000 − 30_000 = 0.
		audit = audit-feesTest;
		npab.SPLog("<<<< " + "payout of " + feesTest + " (" + (feesTest/100) + " annecoin) fees to ADF BUCKET FUND acct" );		
		npab.SPLog("<<<< " + "audit should be zero: " + audit );
		
		ASVC.addToBalanceAndUnconfirmedBalanceNQT(adfAnnodeAcct, feesTest);
		
		//Reschedule the next payment
		if(SP.bCANCOVERNEXTNEXT) {
			// The next trigger reuses trigger_txid at next_payment_height. If the payment after
			// next cannot be covered, a fund-sourced streampay refunds new_balance_after_next to
			// the owner now; an owner-sourced one simply gets no new trigger.
			TriggersByHeight.addStreampayDistroTrigger(ctx, trigger_txid, SP.sp_fund_nid, SP.next_payment_height, h);
		} else if(SP.new_balance_after_next>0 && SP.sp_src.equals(NID_STREAMPAY_SRC_THEFUND)) {
			Long owner_nid = DBHelper.getOwner(SP.sp_fund_nid);
			Long disambig = Conversions.getSeededLongFromString(owner_nid.toString() + "final");
			npab.SPLog("<<<< " + "do refund of final balance for streampay fund (self) src " + SP.new_balance_after_next);
			InternalPayment.doToSideAndFromSide(h, SP.sp_fund_nid, owner_nid, SP.new_balance_after_next, disambig, trigger_txid, Consts.NID_ANNIES);
		}
		
		long sptime2 = System.nanoTime();
		long duration2 = (sptime2-sptime1)/1000000;
		npab.SPLog("<<<< " + "early commit success processing time " + duration2 + " ms");

	}
}
