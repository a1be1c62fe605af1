package anne.peer;

import anne.ANNE;
import anne.ANNEGUI;
import anne.AnnePeerStream.REMOTE_ADMINS;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.gui.GUI_PREFS;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;

import brs.Blockchain;
import brs.BlockchainProcessor;
import brs.props.PropertyService;
import brs.services.TimeService;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.jetty.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The peer registry and the node's own identity on the P2P network. Peers come from the settings
 * (P2P.BootstrapPeers, P2P.rebroadcastTo), from the peers window, and from peers that contact us.
 */
public final class Peers {

	private static final Logger logger = LoggerFactory.getLogger(Peers.class);

	public static TimeService timeService;
	public static REMOTE_ADMINS RAHS = new REMOTE_ADMINS(new ArrayList<>());
	public static PeerImpl selfPeer;
	public static JsonElement myPeerInfoResponse = new JsonObject();

	/** a connected peer that has not answered for this long is seen as inactive */
	static final int ACTIVE_SECS = 180;
	/** seconds between two getInfo handshakes with the same peer */
	static final int HANDSHAKE_SECS = 60;
	/** seconds between two tries to reach a peer that does not answer */
	static final int RETRY_SECS = 30;
	/** how many peers a freshly forged block goes to at once */
	private static final int FORGED_BLOCK_FANOUT = 10;

	private static final Map<String, PeerImpl> peers = new ConcurrentHashMap<>();
	private static final Set<String> superBlacklist = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger uids = new AtomicInteger(0);

	private static PropertyService propertyService;
	static Blockchain blockchain;
	static BlockchainProcessor blockchainProcessor;
	private static int myPort = 9115;
	private static String myHost = "127.0.0.1";
	private static Server p2pServer;
	private static ScheduledExecutorService peerLoop;
	private static final ExecutorService sendingService = Executors.newFixedThreadPool(10, r -> {
		Thread t = new Thread(r, "peers-send");
		t.setDaemon(true);
		return t;
	});

	private Peers() {
	}

	/**
	 * Sets up the registry and our identity, starts the P2P server on Props.P2P_PORT and the peer
	 * thread (getInfo handshake, then getTopLIVE polling).
	 */
	public static synchronized void init(TimeService timeService, PropertyService propertyService, Blockchain blockchain,
			BlockchainProcessor blockchainProcessor) {
		Peers.timeService = timeService;
		Peers.propertyService = propertyService;
		Peers.blockchain = blockchain;
		Peers.blockchainProcessor = blockchainProcessor;
		myPort = propertyService.getInt(Props.P2P_PORT);
		myHost = hostOfUri(propertyService.getString(Props.NODE_URI));

		String remoteAdmins = propertyService.getPropertyStringRaw("REMOTE_ADMINS");
		List<String> admins = new ArrayList<>();
		if (remoteAdmins != null && remoteAdmins.trim().length() > 0) {
			admins.addAll(Arrays.asList(remoteAdmins.trim().split(",")));
		}
		RAHS = new REMOTE_ADMINS(admins);

		GUI_PREFS.fixPeers(); // ./conf/peers holds the per-peer prefs (nick)

		selfPeer = new PeerImpl(0, myHost, myPort);
		selfPeer.setNetwork(propertyService.getString(Props.NETWORK_NAME));
		selfPeer.setMempoolOn(propertyService.getBoolean(Props.MEMPOOL));
		selfPeer.setAntorProvider(propertyService.getBoolean(Props.A2A_ANTOR_PROVIDER));
		selfPeer.ADM.setAltDataHelperOn(propertyService.getBoolean(Props.AD_HELPER_PARTICIPATE));
		List<String> adProviderOf = new ArrayList<>(); // AD.<type>.<sub> names the script that answers <type>
		for (String name : propertyService.getPropertyNames()) {
			String[] parts = name.split("\\.");
			if (parts.length == 3 && parts[0].equals("AD") && !adProviderOf.contains(parts[1])) {
				adProviderOf.add(parts[1]);
			}
		}
		selfPeer.ADM.setAltDataProvider(adProviderOf);
		selfPeer.setShareAddress(true);
		if (ANNE.VERSION != null) {
			selfPeer.setVersion(ANNE.VERSION.toString());
		}
		buildMyPeerInfo();

		List<PeerImpl> bootstrap = new ArrayList<>();
		for (String addr : propertyService.getStringList(Props.P2P_BOOTSTRAP_PEERS)) {
			PeerImpl p = addPeer(addr);
			if (p != null) {
				p.setWellKnown(true);
				bootstrap.add(p);
			}
		}
		for (String addr : propertyService.getStringList(Props.P2P_REBROADCAST_TO)) {
			PeerImpl p = addPeer(addr);
			if (p != null) {
				p.setRebroadcastTarget(true);
			}
		}

		try {
			p2pServer = PeerServlet.startServer(myPort, blockchain, blockchainProcessor, propertyService);
		} catch (Exception e) {
			logger.error("could not start the P2P server on port " + myPort, e);
		}

		// the first bootstrap peers are contacted at once, the others by the peer thread
		int now = timeService.getSecondsElaspsedSinceEpoch();
		for (int i = 0; i < bootstrap.size() && i < propertyService.getInt(Props.P2P_NUM_BOOTSTRAP_CONNECTIONS); i++) {
			PeerImpl p = bootstrap.get(i);
			sendingService.submit(() -> p.connectAndExchangeInfo(now, false, false));
		}

		peerLoop = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "peers");
			t.setDaemon(true);
			return t;
		});
		peerLoop.scheduleWithFixedDelay(Peers::peerRound, 1, 5, TimeUnit.SECONDS);
	}

	public static synchronized void shutdown() {
		if (peerLoop != null) {
			peerLoop.shutdownNow();
			peerLoop = null;
		}
		if (p2pServer != null) {
			try {
				p2pServer.stop();
			} catch (Exception e) {
				logger.warn("P2P server stop", e);
			}
			p2pServer = null;
		}
	}

	/** one round of the peer thread: handshake with the peers that need it, poll the others */
	static void peerRound() {
		int now = timeService.getSecondsElaspsedSinceEpoch();
		for (PeerImpl peer : new ArrayList<>(peers.values())) {
			try {
				if (peer.isBlacklisted() || peer.isCooledOff() || peer.isSleeping()) {
					continue;
				}
				boolean connected = peer.getOutState() == Peer.State.CONNECTED;
				int since = now - peer.getLastHandshake();
				if (since >= (connected ? HANDSHAKE_SECS : RETRY_SECS)) {
					// a peer that has not contacted us yet is asked to call back at once
					peer.connectAndExchangeInfo(now, false, peer.getInState() != Peer.State.CONNECTED);
				} else if (connected) {
					peer.pollTop();
				}
			} catch (RuntimeException e) {
				logger.debug("peer round " + peer.getAnnouncedAddress(), e);
			}
		}
	}

	static void buildMyPeerInfo() {
		JsonObject info = new JsonObject();
		info.addProperty("application", selfPeer.getNetwork());
		info.addProperty("version", ANNE.VERSION != null ? ANNE.VERSION.toString() : "?");
		info.addProperty("platform", System.getProperty("os.name"));
		info.addProperty("shareAddress", selfPeer.shareAddress());
		info.addProperty("antorProvider", selfPeer.isAntorProvider());
		info.addProperty("mempool", selfPeer.bMEMPOOL_ON);
		info.addProperty("sub_solo", selfPeer.getSubSolo());
		info.addProperty("sub_share", selfPeer.getSubShare());
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (npab != null) {
			String nid = npab.getNodeAccountIdStr();
			if (nid != null && !nid.equals("defaultValue")) {
				info.addProperty("annode_nid", nid);
			}
			if (npab.getNodePubKey() != null) {
				info.addProperty("node_pubkey", npab.getNodePubKey());
			}
		}
		myPeerInfoResponse = info;
	}

	/** runs a peer job on the sending pool */
	static void submit(Runnable job) {
		sendingService.submit(job);
	}

	static PropertyService getPropertyService() {
		return propertyService != null ? propertyService : ANNE.getPropertyService();
	}

	static int getMyPort() {
		return myPort;
	}

	static int getAnnodeModeForRequests() {
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		return BPI != null ? BPI.getANNODEMODE() : 0;
	}

	static String hostOfUri(String uri) {
		try {
			String host = new URI(uri.trim()).getHost();
			if (host != null && host.length() > 0) {
				return host;
			}
		} catch (Exception e) {
			logger.debug("bad node uri " + uri);
		}
		return "127.0.0.1";
	}

	/** "host:port" with the host resolved to its IP, so a peer is found again under the address it connects from */
	static String normalizeAddress(String addr) {
		if (addr == null) {
			return null;
		}
		addr = addr.trim();
		if (addr.startsWith("http://")) {
			addr = addr.substring(7);
		}
		int slash = addr.indexOf('/');
		if (slash >= 0) {
			addr = addr.substring(0, slash);
		}
		if (addr.length() == 0) {
			return null;
		}
		String host = addr;
		int port = myPort;
		int colon = addr.lastIndexOf(':');
		if (addr.startsWith("[")) { // [ipv6]:port
			int close = addr.indexOf(']');
			host = addr.substring(1, close);
			if (close + 1 < addr.length() && addr.charAt(close + 1) == ':') {
				port = Integer.parseInt(addr.substring(close + 2));
			}
		} else if (colon > 0 && addr.indexOf(':') == colon) {
			host = addr.substring(0, colon);
			port = Integer.parseInt(addr.substring(colon + 1));
		}
		try {
			host = InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
		return host.indexOf(':') >= 0 ? "[" + host + "]:" + port : host + ":" + port;
	}

	static PeerImpl addPeer(String addr) {
		String normalized;
		try {
			normalized = normalizeAddress(addr);
		} catch (RuntimeException e) {
			logger.warn("bad peer address " + addr);
			return null;
		}
		if (normalized == null || superBlacklist.contains(normalized)) {
			return null;
		}
		if (normalized.equals(normalizeAddress(getMyAddress()))) {
			return null; // ourselves
		}
		PeerImpl existing = peers.get(normalized);
		if (existing != null) {
			return existing;
		}
		String host = normalized.substring(0, normalized.lastIndexOf(':'));
		if (host.startsWith("[")) {
			host = host.substring(1, host.length() - 1);
		}
		int port = Integer.parseInt(normalized.substring(normalized.lastIndexOf(':') + 1));
		PeerImpl peer = new PeerImpl(uids.incrementAndGet(), host, port);
		PeerImpl raced = peers.putIfAbsent(normalized, peer);
		if (raced != null) {
			return raced;
		}
		if (ANNEGUI.getInstance() != null) {
			ANNEGUI.getInstance().addNewPeer(peer);
		}
		return peer;
	}

	/** the peer behind an inbound request: remote IP plus the P2P port it announces */
	static PeerImpl getOrAddInboundPeer(String remoteHost, int announcedPort) {
		String host = remoteHost.indexOf(':') >= 0 ? "[" + remoteHost + "]" : remoteHost;
		return addPeer(host + ":" + announcedPort);
	}

	static void removePeer(PeerImpl peer) {
		peers.remove(peer.getAnnouncedAddress());
		if (ANNEGUI.getInstance() != null) {
			ANNEGUI.getInstance().removePeer(peer);
		}
	}

	static void superBlacklist(PeerImpl peer) {
		superBlacklist.add(peer.getAnnouncedAddress());
		removePeer(peer);
	}

	public static Peer getPeer(String addr) {
		String normalized;
		try {
			normalized = normalizeAddress(addr);
		} catch (RuntimeException e) {
			return null;
		}
		return normalized == null ? null : peers.get(normalized);
	}

	public static void getOrAddPeerByNormalizedAddr(String addr) {
		PeerImpl peer = addPeer(addr);
		if (peer != null && timeService != null) {
			sendingService.submit(() -> peer.connectAndExchangeInfo(timeService.getSecondsElaspsedSinceEpoch(), true, false));
		}
	}

	public static Peer getPeerByPeerUID(int uid) {
		for (PeerImpl peer : peers.values()) {
			if (peer.getUID() == uid) {
				return peer;
			}
		}
		return null;
	}

	public static String getFrenlyOr(Integer uid) {
		if (uid == null) {
			return "?";
		}
		Peer peer = getPeerByPeerUID(uid);
		return peer == null ? "uid " + uid : peer.getFrenlyOr();
	}

	public static Peer getPeerByNid(Long nid) {
		if (nid == null) {
			return null;
		}
		for (PeerImpl peer : peers.values()) {
			if (nid.equals(peer.getAnnodeNid())) {
				return peer;
			}
		}
		return null;
	}

	public static boolean isPeerNid(Long nid) {
		return getPeerByNid(nid) != null;
	}

	public static Collection<Peer> getAllPeers() {
		return Collections.unmodifiableCollection(new ArrayList<>(peers.values()));
	}

	public static int getTotalPeers() {
		return peers.size();
	}

	static boolean isActive(PeerImpl peer) {
		return peer.getOutState() == Peer.State.CONNECTED && !peer.isBlacklisted() && !peer.isSleeping()
				&& peer.getLastOutUpdated() < ACTIVE_SECS;
	}

	public static List<Peer> getActivePeers() {
		List<Peer> list = new ArrayList<>();
		for (PeerImpl peer : peers.values()) {
			if (isActive(peer)) {
				list.add(peer);
			}
		}
		return list;
	}

	public static Collection<Peer> getAllActivePeers() {
		return getActivePeers();
	}

	/** active peers on our network that are LIVE (annode mode 1) */
	public static List<Peer> getActiveLIVEMODEPeers() {
		List<Peer> list = new ArrayList<>();
		for (Peer peer : getActivePeers()) {
			if (peer.getAnnodeMode() == 1 && sameNetwork(peer)) {
				list.add(peer);
			}
		}
		return list;
	}

	/** peers we trust for sync recovery: active, not blacklisted, on our network */
	public static ArrayList<Peer> getAllTrustedPeers() {
		ArrayList<Peer> list = new ArrayList<>();
		for (Peer peer : getActivePeers()) {
			if (sameNetwork(peer)) {
				list.add(peer);
			}
		}
		return list;
	}

	public static List<Peer> getAltDataPeers() {
		List<Peer> list = new ArrayList<>();
		for (PeerImpl peer : peers.values()) {
			if (isActive(peer) && peer.isAltDataHelper()) {
				list.add(peer);
			}
		}
		return list;
	}

	public static Collection<Object> getSuperBlacklist() {
		return new ArrayList<>(superBlacklist);
	}

	/** provider of this alt data type is this annode itself */
	public static boolean isProviderOf(String adtype) {
		return selfPeer != null && selfPeer.ADM.isProviderOf(adtype);
	}

	static boolean sameNetwork(Peer peer) {
		return peer.getNetwork() == null || selfPeer == null || peer.getNetwork().equals(selfPeer.getNetwork());
	}

	/** same chain = the peer's last known block is in our chain (false while unknown) */
	public static Boolean sameChain(Peer peer) {
		if (peer == null) {
			return false;
		}
		Long common = peer.getLastKnownCommonID();
		if (common == null || common == 0) {
			return false;
		}
		return peer.getLastKnownCommonHeight() == peer.getLastKnownHeight();
	}

	public static boolean peerIsEligibleForSending(Peer peer, boolean allowNonLive) {
		PeerImpl pi = (PeerImpl) peer;
		if (!isActive(pi) || !sameNetwork(peer)) {
			return false;
		}
		return allowNonLive || peer.getAnnodeMode() == 1;
	}

	/**
	 * Peers that sit at the given height without the given block: their last known height is below it, or
	 * they are at it with another block as their future top.
	 */
	public static ArrayList<PeerImpl> getNeedyPeers(int height, long blockId) {
		ArrayList<PeerImpl> list = new ArrayList<>();
		for (PeerImpl peer : peers.values()) {
			if (!peerIsEligibleForSending(peer, false)) {
				continue;
			}
			if (peer.getLastKnownHeight() == height - 1 && !peer.futureTopMatch(blockId)) {
				list.add(peer);
			}
		}
		return list;
	}

	/** marks the peers that report another future top at this height, so their next poll gets our block */
	public static void flagInChallengedNeedyPeers(int height, long blockId) {
		for (PeerImpl peer : peers.values()) {
			if (peer.getFutureHeight() == height && peer.getFutureTop() != null && !peer.futureTopMatch(blockId)) {
				peer.flagChallenged(blockId);
			}
		}
	}

	static JsonObject blockRequest(Block block) {
		JsonObject request = block.getJsonObject().deepCopy();
		request.addProperty("requestType", "processBlock");
		if (request.get("blockId") == null) {
			request.addProperty("blockId", Convert.toUnsignedLong(block.getId()));
		}
		if (request.get("height") == null) {
			request.addProperty("height", block.getHeight());
		}
		if (request.get("previousBlock") == null) {
			request.addProperty("previousBlock", Convert.toUnsignedLong(block.getPreviousBlockId()));
		}
		request.addProperty("claimed_solution_seconds", block.getSolutionSeconds());
		return (JsonObject) JSON.prepareRequest(request, getAnnodeModeForRequests(), myPort);
	}

	public static void sendBlockToSpecificPeer(Block block, Peer peer) {
		JsonObject request = blockRequest(block);
		sendingService.submit(() -> {
			JsonObject response = peer.send(request);
			((PeerImpl) peer).handleProcessBlockResponse(response, block);
		});
	}

	/** sends our forged block to the active LIVE peers, subscribed solo miners first */
	public static void sendForgedBlockToSomePeers(Block block) {
		List<Peer> targets = new ArrayList<>();
		for (Peer peer : getActiveLIVEMODEPeers()) {
			if (peer.getLastKnownHeight() < block.getHeight()) {
				targets.add(peer);
			}
		}
		for (PeerImpl peer : peers.values()) {
			if (peer.isRebroadcastTarget() && !targets.contains(peer) && isActive(peer)) {
				targets.add(peer);
			}
		}
		targets.sort((p1, p2) -> Boolean.compare(p2.getSubSolo(), p1.getSubSolo()));
		int sent = 0;
		for (Peer peer : targets) {
			if (sent++ >= FORGED_BLOCK_FANOUT && !peer.isRebroadcastTarget()) {
				break;
			}
			sendBlockToSpecificPeer(block, peer);
		}
	}

	/** tells every active peer that we are going to sleep */
	public static void sendIamASLEEP_Signal() {
		JsonObject signal = new JsonObject();
		signal.addProperty("sleeping", true);
		for (Peer peer : getActivePeers()) {
			((PeerImpl) peer).setNextOutSignal(signal);
		}
		sendingService.submit(() -> {
			for (Peer peer : getActivePeers()) {
				((PeerImpl) peer).connectAndExchangeInfo(timeService.getSecondsElaspsedSinceEpoch(), false, false);
			}
		});
	}

	/** asks the peer for its debug dump and shows it in the console */
	public static void getDebugDump(Peer peer) {
		JsonObject request = new JsonObject();
		request.addProperty("requestType", "getDebugDump");
		JsonObject response = peer.send(JSON.prepareRequest(request, getAnnodeModeForRequests(), myPort));
		if (ANNEGUI.getInstance() != null) {
			ANNEGUI.getInstance().displayDebugDump(peer.getFrenlyOr(), response);
		}
	}

	/** how many peers agree with our chain ("green-green") and who they are */
	public static void addGGReconToJSON(JsonObject jo) {
		JsonArray gg = new JsonArray();
		int agree = 0;
		for (PeerImpl peer : peers.values()) {
			JsonObject p = new JsonObject();
			p.addProperty("peer", peer.getFrenlyOr());
			p.addProperty("gg", peer.getGG());
			p.addProperty("height", peer.getLastKnownHeight());
			p.addProperty("common_height", peer.getLastKnownCommonHeight());
			gg.add(p);
			if (peer.getGG()) {
				agree++;
			}
		}
		jo.addProperty("gg_agree", agree);
		jo.addProperty("gg_peers", peers.size());
		jo.add("gg_recon", gg);
	}

	public static String getMyAddress() {
		String host = myHost.indexOf(':') >= 0 ? "[" + myHost + "]" : myHost;
		return host + ":" + myPort;
	}

	public static String getMyAddressNoPort() {
		return myHost;
	}

	public static PeerImpl getSelfPeer() {
		return selfPeer;
	}

	public static String getSelfNick() {
		String name = null;
		try {
			name = NetworkParametersAnneBase.getInstance().getAnnodeName();
		} catch (RuntimeException e) {
			logger.debug("no annode name yet");
		}
		return name != null ? name : getMyAddress();
	}

	/** this annode share-mines: peers learn it from our getInfo */
	public static void setSelfShare() {
		if (selfPeer != null && !selfPeer.getSubShare()) {
			selfPeer.setSub(false, true);
			buildMyPeerInfo();
		}
	}

	/** this annode solo-mines: peers learn it from our getInfo */
	public static void setSelfSolo() {
		if (selfPeer != null && !selfPeer.getSubSolo()) {
			selfPeer.setSub(true, false);
			buildMyPeerInfo();
		}
	}

	/** the peers' block heights, for a sync decision by the caller */
	static int ourHeight() {
		return blockchain != null ? blockchain.getHeight() : ANNE.getHeight();
	}
}
