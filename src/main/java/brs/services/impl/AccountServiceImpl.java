package brs.services.impl;

import brs.Account;
import brs.services.AccountService;

/**
 * Account lookups and balance changes. The rows live in the account and account_balance tables
 * that brs.Account reads and writes (versioned at the current chain height); this service hands
 * its calls on to those persistence helpers.
 */
public class AccountServiceImpl implements AccountService {

    @Override
    public Account getAccount(long id) {
        return Account.getAccount(id);
    }

    @Override
    public Account getOrAddAccount(long id) {
        return Account.getOrAddAccount(id);
    }

    @Override
    public void addToBalanceAndUnconfirmedBalanceNQT(Account account, long amountNQT) {
        account.addToBalanceAndUnconfirmedBalanceNQT(amountNQT);
    }

    @Override
    public void addToForgedBalanceNQT(Account account, long amountNQT) {
        account.addToForgedBalanceNQT(amountNQT);
    }

    /**
     * Only the confirmed balance goes down; the unconfirmed balance is left as it is.
     */
    @Override
    public void deductBalanceNQT_HACK(Account account, long amountNQT) {
        account.addToBalanceNQT(-amountNQT);
    }

    /**
     * brs.Account reads every account from the database on each lookup and keeps no copies, so
     * after a commit or a rollback no account is held in memory that could be out of date: there
     * is nothing to drop.
     */
    @Override
    public void flushAccountTable() {
    }

    @Override
    public long getAllAccountsBalance() {
        return Account.getAllAccountsBalance();
    }
}
