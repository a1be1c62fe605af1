/*
 * Common part of every network configuration. It keeps the values a network sets with setProperty
 * (PropertyServiceImpl asks getProperty for them: they replace the Props defaults, the settings file
 * still overrides them), the three services handed over by initialize, and registers the API routes
 * every network offers (balance, message sending, pop-off). The subclasses add their
 * transaction types and routes on top of these.
 */
package anne.net;

import brs.Generator;
import brs.Transaction;
import brs.TransactionType;
import brs.http.APIServlet;
import brs.http.APITransactionManager;
import brs.props.Prop;
import brs.services.AccountService;
import brs.services.ParameterService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class NetworkParametersBase implements NetworkParameters {

    protected ParameterService parameterService;
    protected APITransactionManager apiTransactionManager;
    protected AccountService accountService;

    private final Map<String, String> properties = new ConcurrentHashMap<>();

    /** Sets this network's value of a setting (the text form, as in the settings file). */
    public void setProperty(Prop<?> prop, String value) {
        if (value == null) {
            properties.remove(prop.name);
        } else {
            properties.put(prop.name, value);
        }
    }

    /** This network's value of a setting, or null when the network leaves it to the defaults. */
    @Override
    public String getProperty(String key) {
        return key == null ? null : properties.get(key);
    }

    @Override
    public void initialize(ParameterService parameterService, AccountService accountService, APITransactionManager apiTransactionManager) {
        this.parameterService = parameterService;
        this.accountService = accountService;
        this.apiTransactionManager = apiTransactionManager;
    }

    /**
     * The base transaction types (ordinary payment, arbitrary message) are already in the map that
     * brs.TransactionType hands over; a network adds or replaces its own subtypes.
     */
    @Override
    public void adjustTransactionTypes(Map<TransactionType.Type, Map<Byte, TransactionType>> transactionTypes) {
    }

    /** Registers the routes every network offers. */
    @Override
    public void adjustAPIs(Map<String, APIServlet.HttpRequestHandler> apiRequestHandlers, Generator generator, APIServlet apiServlet) {
        if (apiServlet.addRoute("getBalance")) {
            apiRequestHandlers.put("getBalance", new brs.http.GetBalance());
        }
        if (apiServlet.addRoute("sendMessage")) {
            apiRequestHandlers.put("sendMessage", new brs.http.SendMessage(parameterService, apiTransactionManager));
        }
        if (apiServlet.addRoute("popOff")) {
            apiRequestHandlers.put("popOff", new brs.http.PopOff());
        }
    }

    /** Hook for networks that track what enters the mempool; the base network keeps nothing. */
    @Override
    public void unconfirmedTransactionAdded(Transaction transaction) {
    }
}
