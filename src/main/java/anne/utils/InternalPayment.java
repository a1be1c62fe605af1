package anne.utils;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANNE;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.Account;
import brs.services.AccountService;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalPayment {
	
	private static final Logger logger = LoggerFactory.getLogger(InternalPayment.class);

	/**
	 * credits the block reward and fees to the reward account and records
	 * a block-winner relon, using the given DSLContext.
	 * @param ctx
	 * @param height
	 * @param accountService
	 * @param rewardAccount
	 * @param annies
	 */
	public static void doBlockRewardAndFees(DSLContext ctx, Integer height, AccountService accountService, Account rewardAccount, Long annies) {
        accountService.addToBalanceAndUnconfirmedBalanceNQT(rewardAccount, annies);
        accountService.addToForgedBalanceNQT(rewardAccount, annies);

		long receiver_nid = rewardAccount.getId();
        
		Long txid_emulated = Conversions.getSeededLongFromString((height+annies.toString()+receiver_nid));

        DBHelperInternal.insertMININGNodeRelon_withAnnies(ctx, height,null,txid_emulated,  MEMHANDLER.___SELF___,
				(byte) 17,Consts.NID_BLOCK_WINNER, 
				(byte) 1, receiver_nid, "",
				annies
			);

		
	}

	/**
	 * credits the block reward and fees to the reward account and records
	 * a block-winner relon.
	 * @param height
	 * @param accountService
	 * @param rewardAccount
	 * @param annies
	 */
	public static void doBlockRewardAndFees(Integer height, AccountService accountService, Account rewardAccount, Long annies) {
        accountService.addToBalanceAndUnconfirmedBalanceNQT(rewardAccount, annies);
        accountService.addToForgedBalanceNQT(rewardAccount, annies);

		long receiver_nid = rewardAccount.getId();
        
		Long txid_emulated = Conversions.getSeededLongFromString((height+annies.toString()+receiver_nid));

        DBHelperInternal.insertMININGNodeRelon_withAnnies(height,null,txid_emulated,  MEMHANDLER.___SELF___,
				(byte) 17,Consts.NID_BLOCK_WINNER, 
				(byte) 1, receiver_nid, "",
				annies
			);

	}

	/**
	 * credits the block reward and fees to the reward account and returns
	 * the block-winner relon record.
	 * @param height
	 * @param accountService
	 * @param rewardAccount
	 * @param annies
	 * @return 
	 */
	public static RelonsRecord doBlockRewardAndFees2(Integer height, AccountService accountService, Account rewardAccount, Long annies) {
        accountService.addToBalanceAndUnconfirmedBalanceNQT(rewardAccount, annies);
        accountService.addToForgedBalanceNQT(rewardAccount, annies);

		long receiver_nid = rewardAccount.getId();
        
		Long txid_emulated = Conversions.getSeededLongFromString((height+annies.toString()+receiver_nid));

        return DBHelperInternal.insertMININGNodeRelon_withAnnies2(height,null,txid_emulated,  MEMHANDLER.___SELF___,
				(byte) 17,Consts.NID_BLOCK_WINNER, 
				(byte) 1, receiver_nid, "",
				annies
			);

	}

	public static void doBlockShareReward(Integer height, int share_int, AccountService accountService, Account shareAccount, Long submitting_annode, 
			Long annies) {
        accountService.addToBalanceAndUnconfirmedBalanceNQT(shareAccount, annies);
        accountService.addToForgedBalanceNQT(shareAccount, annies);

		long receiver_nid = shareAccount.getId();

		// only log once the blockchain processor is live
        if(ANNE.getBlockchainProcessor().isLive()) {
        	if (NetworkParametersAnneBase.getInstance().showSMPrints()) logger.info("(miningShare) nid "+receiver_nid+" annies "+annies.toString());	
        }
        
        DBHelperInternal.insertShareMiningRelon(height,share_int, receiver_nid, submitting_annode, annies);
		
	}

	/*
	 * same as doBlockShareReward, but returns the record from insertShareMiningRelon2.
	 */
	public static RelonsRecord doBlockShareReward2(Integer height, int share_int, AccountService accountService, Account shareAccount, Long ba_nid, 
			Long annies) {
        accountService.addToBalanceAndUnconfirmedBalanceNQT(shareAccount, annies);
        accountService.addToForgedBalanceNQT(shareAccount, annies);

		long receiver_nid = shareAccount.getId();

		// only log once the blockchain processor is live
        if(ANNE.getBlockchainProcessor().isLive()) {
        	if (NetworkParametersAnneBase.getInstance().showSMPrints()) logger.info("(miningShare) nid "+receiver_nid+" annies "+annies.toString());	
        }
		return DBHelperInternal.insertShareMiningRelon2(height,share_int, receiver_nid, ba_nid, annies);
		
	}

	
	/**
	 * credits annies to the receiver and records the relon; the sender is not debited.
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 */

	public static void doToSide(Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doToSide) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_ANNIES, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

		
	}

	
	
	/**
	 * like doToSide, but records the relon at the given height.
	 * @param height
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 */

	public static void doToSideFinalOnly(int height, Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doToSide) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			height, 
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_ANNIES, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

		
	}

	
	/**
	 * pays a full numine winner. returns null without paying if the
	 * receiver account does not exist, otherwise the emulated txid.
	 * @param height
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @return
	 */

	public static Long doNumineWinner(int height, Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		if (acct==null) {
			return null;
		}
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doNumineWinner) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()+height));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			height, 
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_NUMINER_FULL_WINNER, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

        return txid_emulated;
		
	}

	/**
	 * pays a partial numine winner (big share). returns null without paying
	 * if the receiver account does not exist, otherwise the emulated txid.
	 * @param height
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @return
	 */

	public static Long doNumineWinner_partialBig(int height, Long from_nid, Long receiver_nid, 
			Long annies, String dismabig, Long sys_ref_txid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		if (acct==null) {
			return null;
		}
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doNumineWinner_partialBig) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		Long txid_emulated = Conversions.getSeededLongFromString((dismabig+annies.toString()+receiver_nid.toString()+height));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			height, 
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_NUMINER_PARTIAL_BIG_SHARE, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

        return txid_emulated;
		
	}

	
	
	/**
	 * pays a partial numine winner (mid share). returns null without paying
	 * if the receiver account does not exist, otherwise the emulated txid.
	 * @param height
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @return
	 */

	public static Long doNumineWinner_partialMid(int height, Long from_nid, Long receiver_nid, 
			Long annies, String dismabig, Long sys_ref_txid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		if (acct==null) {
			return null;
		}
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doNumineWinner_partialMid) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		Long txid_emulated = Conversions.getSeededLongFromString((dismabig+annies.toString()+receiver_nid.toString()+height));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			height, 
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_NUMINER_PARTIAL_MID_SHARE, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

        return txid_emulated;
		
	}

	
	
	/**
	 * pays a partial numine winner (mini share). returns null without paying
	 * if the receiver account does not exist, otherwise the emulated txid.
	 * @param height
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @return
	 */

	public static Long doNumineWinner_partialMini(int height, Long from_nid, Long receiver_nid, 
			Long annies, String dismabig, Long sys_ref_txid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		if (acct==null) {
			return null;
		}
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doNumineWinner_partialMini) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		Long txid_emulated = Conversions.getSeededLongFromString((dismabig+annies.toString()+receiver_nid.toString()+height));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			height, 
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_NUMINER_PARTIAL_MINI_SHARE, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

        return txid_emulated;
		
	}
	

	/**
	 * pays a numine consolation amount. returns null without paying
	 * if the receiver account does not exist, otherwise the emulated txid.
	 * @param height
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @return
	 */

	public static Long doNumineWinner_consolation(int height, Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid) {
		
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		if (acct==null) {
			return null;
		}
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()+height));

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doNumineWinner_consolation) "+receiver_nid.toString()+" annies "+annies.toString()+" emu txid:"+txid_emulated);	
        }
        
        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			height, 
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_NUMINER_CONSOLATION, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

		return txid_emulated;
		
	}

	

	
	/**
	 * moves annies from the sender to the receiver and records the relon.
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 */

	public static void doToSideAndFromSide(Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid) {

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doToSideAndFromSide) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);
		AccountService acctSrvc2 = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct2 = Account.getAccount(from_nid);
		acctSrvc2.addToBalanceAndUnconfirmedBalanceNQT(acct2, -annies);

		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
			sys_ref_txid, //reference sys_ref_txid
			txid_emulated, // transaction_id_emulated
			from_nid,
			(byte) 17,
			Consts.NID_ANNIES, // payment_nid_src
			(byte) 1, // charged
			receiver_nid, // receiver
			null,
			sys_ref_txid, // nxt_txid
			annies
		);

		
	}

	/**
	 * moves annies from the sender to the receiver, capped at the sender's
	 * balance, and records the relon with the given payment nid.
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @param payment_reln_nid
	 * @return
	 */

	public static long doToSideAndFromSide(Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid,Long payment_reln_nid) {

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doToSideAndFromSide) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		AccountService acctSrvc2 = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct2 = Account.getAccount(from_nid);
		
		Long balanceNQT = acct2.getBalanceNQT();
		
		if (balanceNQT.compareTo(annies)==-1) {
			// the sender cannot cover the amount, so only pay out what it has.
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("*** EMERGENCY DOWNGRADE OF ANNIES!!! ***");
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("*** acct "+from_nid+" balance "+acct2.getBalanceNQT()+" cannot cover "+annies);
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("*** sysreftxid:"+sys_ref_txid);
			annies = acct2.getBalanceNQT();
		}
		
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);
		acctSrvc2.addToBalanceAndUnconfirmedBalanceNQT(acct2, -annies);

		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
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
	
	/**
	 * like the overload above, but records the relon at height h.
	 * @param h
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @param payment_reln_nid
	 * @return
	 */

	public static long doToSideAndFromSide(int h, Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid,Long payment_reln_nid) {

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doToSideAndFromSide) "+receiver_nid.toString()+" annies "+annies.toString());	
        }
        
		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		AccountService acctSrvc2 = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct2 = Account.getAccount(from_nid);
		
		Long balanceNQT = acct2.getBalanceNQT();
		
		if (balanceNQT.compareTo(annies)==-1) {
			// the sender cannot cover the amount, so only pay out what it has.
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("*** EMERGENCY DOWNGRADE OF ANNIES!!! ***");
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("*** acct "+from_nid+" balance "+acct2.getBalanceNQT()+" cannot cover "+annies);
			NetworkParametersAnneBase.getInstance().AL1LogAndNS("*** sysreftxid:"+sys_ref_txid);
			annies = acct2.getBalanceNQT();
		}
		
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);
		acctSrvc2.addToBalanceAndUnconfirmedBalanceNQT(acct2, -annies);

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
	
	/**
	 * credits annies to the receiver and records the relon with the given
	 * payment nid; the sender is not debited.
	 * @param from_nid
	 * @param receiver_nid
	 * @param annies
	 * @param dismabig
	 * @param sys_ref_txid
	 * @param payment_reln_nid
	 * @return
	 */

	public static long doToSide(Long from_nid, Long receiver_nid, 
			Long annies, Long dismabig, Long sys_ref_txid,Long payment_reln_nid) {
		

		AccountService acctSrvc = NetworkParametersAnneBase.getInstance().getAcccountService();
		Account acct = Account.getAccount(receiver_nid);
		acctSrvc.addToBalanceAndUnconfirmedBalanceNQT(acct, annies);

        if(ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(doToSide) "+receiver_nid.toString()+" annies "+annies.toString());	
        }

		Long txid_emulated = Conversions.getSeededLongFromString((dismabig.toString()+annies.toString()+receiver_nid.toString()));

        DBHelperInternal.insertNodeRelonWithRefAndAnnies(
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
