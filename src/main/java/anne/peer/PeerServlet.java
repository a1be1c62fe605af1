package anne.peer;

import anne.ANNE;
import anne.ANTOR.ANTORUS;
import anne.props.Props;

import brs.Blockchain;
import brs.BlockchainProcessor;
import brs.props.PropertyService;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The P2P endpoint: a peer POSTs a JSON request, the handler named by its "requestType" answers
 * with JSON. The caller is found (or added) by its IP and the P2P port it announces.
 */
public final class PeerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(PeerServlet.class);

	public interface PeerRequestHandler {
		JsonElement processRequest(JsonObject request, Peer peer);
	}

	private final Map<String, PeerRequestHandler> peerRequestHandlers;

	public PeerServlet(Blockchain blockchain, BlockchainProcessor blockchainProcessor, PropertyService propertyService) {
		Map<String, PeerRequestHandler> map = new HashMap<>();
		map.put("getInfo", new GetInfo());
		map.put("processBlock", new ProcessBlock(blockchain, blockchainProcessor));
		map.put("getTopLIVE", new GetTopLIVE(blockchain));
		map.put("pushShareMinerSubmission", new PushShareMinerSubmission());
		map.put("getShareMiners", GetShareMiners.instance);
		map.put("getNidAudit", new GetNidAudit(blockchain));
		map.put("getDebugDump", new GetDebugDump(blockchain));
		map.put("getDebugDumpAdmin", new GetDebugDumpAdmin(blockchain));
		map.put("remoteAdminRequest", RemoteAdminRequest.instance);
		map.put("propagateAltData", new PropagateAltData(propertyService));
		map.put("ecoms", new Ecoms());
		map.put("videoCallInvite", new VideoCallInvite());
		map.put("phoneTest", new PhoneTest());
		map.put("anntorService", (request, peer) -> {
			ANTORUS antorus = ANTORUS.getInstance();
			return antorus == null ? JSON.bad("ANTOR is not running on this annode") : antorus.handleAntorAction(peer, request);
		});
		map.put("processTransactions", (request, peer) -> ANNE.getTransactionProcessor().processPeerTransactions(request, peer));
		map.put("getNextBlocks", (request, peer) -> ANNE.getBlockchainProcessor().getNextBlocksResponse(request));
		this.peerRequestHandlers = Collections.unmodifiableMap(map);
	}

	/** starts Jetty with this servlet on the given port (all paths) */
	public static Server startServer(int port, Blockchain blockchain, BlockchainProcessor blockchainProcessor,
			PropertyService propertyService) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setPort(port);
		connector.setIdleTimeout(30000);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(new ServletHolder(new PeerServlet(blockchain, blockchainProcessor, propertyService)), "/*");
		server.setHandler(context);
		server.setStopAtShutdown(true);
		server.start();
		logger.info("P2P server listening on port " + port);
		return server;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		JsonObject request;
		try {
			String body = req.getReader().lines().collect(Collectors.joining("\n"));
			request = JSON.getAsJsonObject(JSON.parse(body));
		} catch (RuntimeException e) {
			request = null;
		}
		JsonElement response = request == null ? error("request is not a JSON object") : process(request, req.getRemoteAddr());
		resp.setContentType("application/json; charset=UTF-8");
		try (Writer out = resp.getWriter()) {
			out.write(response.toString());
		}
	}

	/** answers one peer request coming from the given remote IP */
	JsonElement process(JsonObject request, String remoteAddr) {
		int announcedPort = request.get("announced_port") != null ? JSON.getAsInt(request.get("announced_port"))
				: Peers.getPropertyService().getInt(Props.P2P_PORT);
		PeerImpl peer = Peers.getOrAddInboundPeer(remoteAddr, announcedPort);
		if (peer == null) {
			return error("you are not a peer of this annode");
		}
		JsonElement response;
		if (peer.isBlacklisted()) {
			response = error("your peer is blacklisted");
		} else {
			peer.inboundSeen();
			String requestType = JSON.getAsString(request.get("requestType"));
			PeerRequestHandler handler = requestType == null ? null : peerRequestHandlers.get(requestType);
			if (handler == null) {
				response = error("Unsupported request type!");
			} else {
				try {
					response = handler.processRequest(request, peer);
				} catch (RuntimeException e) {
					logger.debug("peer request " + requestType + " from " + peer.getAnnouncedAddress(), e);
					response = error(e.toString());
				}
				if (request.get("annode_mode") != null && !"getInfo".equals(requestType)) {
					peer.setAnnodeMode(JSON.getAsInt(request.get("annode_mode")), requestType);
				}
				if ("getInfo".equals(requestType)) {
					peer.readInfo(request);
				}
				if (request.get("sleeping") != null) {
					peer.setSleeping(JSON.getAsBoolean(request.get("sleeping")), "peer signal");
				}
				if (JSON.getAsBoolean(request.get("hitmeback"))) {
					new Thread(() -> peer.connectAndExchangeInfo(Peers.timeService.getSecondsElaspsedSinceEpoch(), false, false), "hitmeback").start();
				}
			}
		}
		if (response == null) {
			response = new JsonObject();
		}
		if (response.isJsonObject()) {
			JsonObject jo = response.getAsJsonObject();
			peer.addEQVars(jo);
			JsonObject signal = peer.takeNextInRespSignal();
			if (signal != null) {
				JSON.addAll(jo, signal);
			}
		}
		return response;
	}

	private static JsonObject error(String msg) {
		JsonObject jo = new JsonObject();
		jo.addProperty("error", msg);
		return jo;
	}
}
