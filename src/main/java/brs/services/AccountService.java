package brs.services;

import brs.Account;

public interface AccountService {

    Account getAccount(long id);

    Account getOrAddAccount(long id);

    void addToBalanceAndUnconfirmedBalanceNQT(Account account, long amountNQT);

    void addToForgedBalanceNQT(Account account, long amountNQT);

    /**
     * Takes the amount from the confirmed balance only.
     */
    void deductBalanceNQT_HACK(Account account, long amountNQT);

    void flushAccountTable();

    long getAllAccountsBalance();
}
