package brs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.Block;
import anne.BlockchainImpl;
import anne.TransactionServiceImpl;
import anne.crypto.Crypto;
import anne.TestDb;
import anne.http.localhost_only.GetPrivateFolderAbsolute;
import anne.http.queries.GetAnndlePricing;
import anne.http.queries.GetByAltBeTextAndBe;
import anne.http.queries.GetFileNeurons;
import anne.http.queries.GetRelon;
import anne.http.queries.HypergraphSearchWithRelons;
import anne.http.queries.getAllMyStuff_DL;
import anne.net.NetworkParameters;

import brs.Account;
import brs.Generator;
import brs.Transaction;
import brs.TransactionProcessorImpl;
import brs.TransactionType;
import brs.db.sql.Db;
import brs.services.AccountService;
import brs.services.ParameterService;
import brs.services.TimeService;
import brs.services.TransactionService;
import brs.services.impl.AccountServiceImpl;
import brs.services.impl.TimeServiceImpl;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;
import brs.util.Convert;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Requests through the API servlet running in Jetty, with real handlers registered the way adjustAPIs does. */
class APIServletTest {

    private static Server server;
    private static String base;

    /** Registers handlers as NetworkParametersAnneBase.adjustAPIs does; the other hooks are unused here. */
    static class Routes implements NetworkParameters {
        private final APITransactionManager apiTransactionManager;

        Routes(APITransactionManager apiTransactionManager) {
            this.apiTransactionManager = apiTransactionManager;
        }

        @Override
        public void adjustAPIs(Map<String, APIServlet.HttpRequestHandler> map, Generator generator, APIServlet apiServlet) {
            if (apiServlet.addRoute("sendMessage")) {
                map.put("sendMessage", new SendMessage(new ParameterServiceImpl(), apiTransactionManager));
            }
            if (apiServlet.addRoute("getRelon")) {
                map.put("getRelon", new GetRelon());
            }
            if (apiServlet.addRoute("getPrivateFolderAbsolute")) {
                map.put("getPrivateFolderAbsolute", new GetPrivateFolderAbsolute());
            }
            if (apiServlet.addRoute("getAnndlePricing")) {
                map.put("getAnndlePricing", new GetAnndlePricing());
            }
            if (apiServlet.addRoute("getAllMyStuff_DL")) {
                map.put("getAllMyStuff_DL", new getAllMyStuff_DL());
            }
            if (apiServlet.addRoute("exportStatus")) {
                map.put("exportStatus", new getAllMyStuff_DL.ExportStatus());
            }
            if (apiServlet.addRoute("hypergraphSearchWithRelons")) {
                map.put("hypergraphSearchWithRelons", new HypergraphSearchWithRelons());
            }
            if (apiServlet.addRoute("getFileNeurons")) {
                map.put("getFileNeurons", new GetFileNeurons());
            }
            if (apiServlet.addRoute("getByAltBeTextAndBe")) {
                map.put("getByAltBeTextAndBe", new GetByAltBeTextAndBe());
            }
            // put under a name that was never added as a route
            apiServlet.addRoute("getRelonChecked");
            map.put("getRelonStored", new GetRelon());
        }

        @Override public void initialize(ParameterService p, AccountService a, APITransactionManager m) { }
        @Override public void init2() { }
        @Override public String getProperty(String key) { return null; }
        @Override public void adjustTransactionTypes(Map<TransactionType.Type, Map<Byte, TransactionType>> t) { }
        @Override public void getBlockRewardDistribution(Account a, Long id, int amount, Block block) { }
        @Override public void unconfirmedTransactionAdded(Transaction t) { }
        @Override public void unconfirmedTransactionRemoved(Transaction t) { }
        @Override public void transactionApplied(Transaction t) { }
    }

    /** An empty test database holding one relon, txid 777001 with the text "hello". */
    static void relonInTestDb() {
        TestDb.init();
        Db.useDSLContext(ctx -> {
            ctx.execute("INSERT INTO relons (transaction_id, from_nid, type, reln, to_type, to_s, height) "
                + "VALUES (?, ?, 7, 5, 7, ?, 1)", 777001L, 42L, "hello");
        });
    }

    @BeforeAll
    static void start() throws Exception {
        relonInTestDb();
        TransactionType.init(types -> { });
        TimeService timeService = new TimeServiceImpl();
        BlockchainImpl blockchain = new BlockchainImpl();
        Block genesis = new Block(1, 0, 0L, 0L, 0L, 0, Crypto.sha256().digest(), new byte[32], new byte[32],
            new byte[64], new byte[32], new ArrayList<>(), 0L);
        genesis.setHeight(0);
        blockchain.setLastBlock(genesis);
        TransactionService transactionService = new TransactionServiceImpl(new AccountServiceImpl(), blockchain);
        TransactionProcessorImpl transactionProcessor = new TransactionProcessorImpl(transactionService, blockchain,
            timeService, new UnconfirmedTransactionStoreImpl(timeService));
        Routes routes = new Routes(new APITransactionManagerImpl(transactionProcessor, blockchain, transactionService));

        server = new Server();
        HttpConfiguration config = new HttpConfiguration();
        config.addCustomizer(new ForwardedRequestCustomizer());
        ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new APIServlet(routes, null)), "/anne");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/anne?requestType=";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static JsonObject post(String requestType, String form) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create(base + requestType))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        HttpResponse<String> resp = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(resp.body()).getAsJsonObject();
    }

    private static JsonObject get(String query, String forwardedFor) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(base + query));
        if (forwardedFor != null) {
            req.header("X-Forwarded-For", forwardedFor);
        }
        HttpResponse<String> resp = HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(resp.body()).getAsJsonObject();
    }

    @Test
    void queryHandlerAnswersFromTheDatabase() throws Exception {
        JsonObject reply = get("getRelon&txid=777001", null);
        assertEquals("good", reply.get("status").getAsString());
        assertEquals("hello", reply.getAsJsonObject("result").get("to_s").getAsString());
        assertEquals("777001", reply.getAsJsonObject("result").get("txid").getAsString());
    }

    @Test
    void missingRequiredParameterAnswersTheParameterError() throws Exception {
        JsonObject reply = get("getRelon", null);
        assertEquals(3, reply.get("errorCode").getAsInt());
        assertEquals("\"txid\" not specified", reply.get("errorDescription").getAsString());
    }

    @Test
    void unregisteredRoutesAreRefused() throws Exception {
        assertEquals(1, get("noSuchRoute", null).get("errorCode").getAsInt());
        assertEquals(1, get("getRelonChecked&txid=777001", null).get("errorCode").getAsInt());
        assertEquals(1, get("getRelonStored&txid=777001", null).get("errorCode").getAsInt());
    }

    @Test
    void localhostOnlyRouteIsRefusedToAnotherAddress() throws Exception {
        JsonObject reply = get("getPrivateFolderAbsolute", "192.0.2.1");
        assertEquals(7, reply.get("errorCode").getAsInt());
    }

    @Test
    void createTransactionWithSecretPhraseAnswersASignedTransaction() throws Exception {
        String secretPhrase = "api servlet test secret";
        byte[] publicKey = Crypto.getPublicKey(secretPhrase);
        Account sender = Account.getOrAddAccount(Account.getId(publicKey));
        sender.apply(publicKey, 0);
        sender.addToBalanceAndUnconfirmedBalanceNQT(10_000_000_000L);

        JsonObject reply = post("sendMessage", "recipient=4242&feeNQT=100000000&message=hi&broadcast=false&secretPhrase="
            + URLEncoder.encode(secretPhrase, StandardCharsets.UTF_8));

        assertTrue(reply.has("transactionBytes"), reply.toString());
        Transaction transaction = Transaction.parseTransaction(Convert.parseHexString(reply.get("transactionBytes").getAsString()));
        assertTrue(transaction.verifySignature());
        assertEquals(sender.getId(), transaction.getSenderId());
        assertEquals(reply.get("transaction").getAsString(), transaction.getStringId());
        assertEquals(false, reply.get("broadcasted").getAsBoolean());
    }
}
