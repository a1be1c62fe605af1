/*
 * Declares the hooks a network configuration supplies: setup with the parameter, account and
 * API-transaction services plus a separate init2 step, property lookup, edits to the
 * transaction-type and API-handler tables, block reward distribution, and callbacks as
 * transactions are added to or removed from the unconfirmed set or are applied.
 */
package anne.net;

import anne.Block;

import brs.Account;
import brs.Generator;
import brs.Transaction;
import brs.TransactionType;
import brs.http.APIServlet;
import brs.http.APITransactionManager;
import brs.services.AccountService;
import brs.services.ParameterService;

import java.util.Map;

public interface NetworkParameters {
	void initialize(ParameterService _parSrv, AccountService _accountService, APITransactionManager _apiTransactionManager);
	void init2();
	public String getProperty(String key);
	void adjustTransactionTypes(Map<TransactionType.Type, Map<Byte, TransactionType>> transactionTypes);
	void adjustAPIs(Map<String, APIServlet.HttpRequestHandler> apiRequestHandlers, Generator generator, APIServlet apiServlet);
	void getBlockRewardDistribution(Account senderAccount, Long senderAccountId, int calculatedTotalAmount, Block block);
	void unconfirmedTransactionAdded(Transaction transaction);
	void unconfirmedTransactionRemoved(Transaction transaction);
	void transactionApplied(Transaction transaction);
}
