package anne.peer;

import anne.ANNE;
import anne.ANNEGUI;
import anne.AnnePeerStream.IPAnalysis;
import anne.AnnePeerStream.LastFullNidAudit;
import anne.AnnePeerStream.PeerView;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.external_data.AltDataMaster;
import anne.gui.GUI_PREFS;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.Account;
import brs.Version;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * A remote annode: its address, what its getInfo told us, its view of the chain, its standing
 * (blacklist, cool-off, sleep) and the signals waiting to ride on the next request or response.
 */
public class PeerImpl implements Peer {

	private static final Logger logger = LoggerFactory.getLogger(PeerImpl.class);

	/** deferred per-peer jobs, run by the peer thread */
	public enum TODOS {
		GET_COMMON
	}

	private static final int CONNECT_TIMEOUT_MS = 4000;
	private static final int READ_TIMEOUT_MS = 20000;
	private static final int BLACKLIST_SECS = 600;
	private static final int COOLOFF_SECS = 120;
	/** the version of a peer that has not told us its own */
	private static final Version UNKNOWN_VERSION = Version.parse("0");

	public AltDataMaster ADM = new AltDataMaster();
	public IPAnalysis announcedIPA;
	public IPAnalysis activeIPA;
	public boolean bMEMPOOL_ON = true;
	public boolean bTriedToGetPubKey = false;
	public Collection<Object> clock_audit_results = Collections.synchronizedList(new ArrayList<>());

	private final int uid;
	private final String host;
	private final int port;
	private final PeerEQ eq;

	private volatile String network;
	private volatile String versionString;
	private volatile Version version;
	private volatile String platform;
	private volatile boolean shareAddress;
	private volatile boolean antorProvider;
	private volatile int annodeMode;
	private volatile boolean subSolo;
	private volatile boolean subShare;
	private volatile Long annodeNid;
	private volatile String claimedPubKey;
	private volatile String nick;
	private volatile Long nickLoadedFor;
	private volatile boolean wellKnown;
	private volatile boolean rebroadcastTarget;
	private volatile boolean consoleDebug;

	private volatile State inState = State.NON_CONNECTED;
	private volatile State outState = State.NON_CONNECTED;
	private volatile int lastInUpdated;
	private volatile int lastOutUpdated;
	private volatile int lastHandshake;

	private volatile int lastKnownHeight;
	private volatile Long lastKnownBlockId;
	private volatile int lastBlockTS;
	private volatile Long lastKnownCommonID = 0L;
	private volatile int lastKnownCommonHeight;
	private volatile int ggSince;

	private volatile int blacklistedUntil;
	private volatile String blacklistReason = "";
	private volatile int cools;
	private volatile int cooledUntil;
	private volatile String coolReason = "";
	private volatile boolean sleeping;
	private volatile int networkingErrors;
	private volatile int connectionErrorPauses;
	private volatile long clockDiff;

	private volatile int futureHeight;
	private volatile Long futureTop;
	private volatile int futureTopClaimedSS;
	private volatile Long challengedWith;

	private volatile int lastSS;
	private volatile int ssCnt;
	private volatile int lastAuditId;
	private volatile LastFullNidAudit lastFullNidAudit;
	private volatile boolean fullAuditOpen;

	private final Set<TODOS> todos = Collections.synchronizedSet(EnumSet.noneOf(TODOS.class));
	private JsonObject nextOutSignal;
	private JsonObject nextInRespSignal;
	private String pendingClockAuditId;
	private long pendingClockAuditSentMs;

	private int antsHas;
	private int antsHasNot;
	private int antorsHas;
	private int antorsHasNot;

	PeerImpl(int uid, String host, int port) {
		this.uid = uid;
		this.host = host;
		this.port = port;
		this.eq = new PeerEQ(uid);
		this.ADM.setAltDataHelperOn(true);
		this.announcedIPA = new IPAnalysis(host, getAnnouncedAddress(), false);
		this.activeIPA = announcedIPA;
		this.activeIPA.setActive(true);
	}

	private static int now() {
		return Peers.timeService.getSecondsElaspsedSinceEpoch();
	}

	// ---------------------------------------------------------------- identity

	@Override
	public int getUID() {
		return uid;
	}

	@Override
	public String getAnnouncedAddress() {
		return (host.indexOf(':') >= 0 ? "[" + host + "]" : host) + ":" + port;
	}

	@Override
	public String getPeerAddress() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getActiveIPAndPort() {
		return activeIPA != null && activeIPA.inIP.length() > 0 ? activeIPA.inIP : getAnnouncedAddress();
	}

	@Override
	public String getNick() {
		Long nid = annodeNid;
		if (nid != null && !nid.equals(nickLoadedFor)) {
			nickLoadedFor = nid; // the prefs file ./conf/peers/peer_<nid>.json is read once per nid
			JsonObject jo = GUI_PREFS.getPeerJO(nid);
			nick = jo != null && jo.get("nick") != null ? JSON.getAsString(jo.get("nick")) : null;
		}
		return nick == null ? "" : nick;
	}

	public void updateNickStorage(String newNick) {
		nick = newNick;
		if (annodeNid != null) {
			JsonObject jo = GUI_PREFS.getPeerJO(annodeNid);
			if (jo == null) {
				jo = new JsonObject();
			}
			jo.addProperty("nick", newNick);
			GUI_PREFS.updatePeerJO(jo, annodeNid);
		}
	}

	public void nukePrefs() {
		nick = null;
		if (annodeNid != null) {
			GUI_PREFS.deletePeerFile(annodeNid);
		}
	}

	public void nukePeerPrefsFromGUI() {
		printStreamSysMsg(CDEBUG.ORANGE, "[SYS MSG]", getFrenlyOr(), "prefs cleared from the GUI");
		nukePrefs();
	}

	public void nukePeerPrefsFromADMIN() {
		printStreamSysMsg(CDEBUG.ORANGE, "[SYS MSG]", getFrenlyOr(), "prefs cleared by admin");
		nukePrefs();
	}

	@Override
	public String getFrenly() {
		String n = getNick();
		if (n != null && n.length() > 0) {
			return n;
		}
		return getAnnouncedAddress();
	}

	@Override
	public String getFrenlyOr() {
		String n = getNick();
		if (n != null && n.length() > 0) {
			return n + " (" + getAnnouncedAddress() + ")";
		}
		return getAnnouncedAddress();
	}

	@Override
	public Long getAnnodeNid() {
		return annodeNid;
	}

	@Override
	public String getAnnodeNidString() {
		return annodeNid == null ? null : Conversions.getUnsignedString(annodeNid);
	}

	@Override
	public void addAnnodeClaimedNid(Long nid) {
		if (nid != null && !nid.equals(annodeNid)) {
			annodeNid = nid;
			toView(pv -> {
				if (getNick().length() > 0) {
					pv.updateNickGUI(getNick());
				}
			});
		}
	}

	public void forceClearAnnodeNid() {
		annodeNid = null;
		claimedPubKey = null;
		nick = null;
		nickLoadedFor = null;
	}

	/** the node key the peer claims in getInfo, as hex */
	public String getClaimedPubKeyInRAM() {
		return claimedPubKey;
	}

	/** the public key our ledger holds for the peer's annode nid, as hex */
	public String getRealPubKeyInRAM() {
		if (annodeNid == null) {
			return null;
		}
		try {
			Account account = Account.getAccount(annodeNid);
			if (account != null && account.getPublicKey() != null) {
				return Convert.toHexString(account.getPublicKey());
			}
		} catch (RuntimeException e) {
			logger.debug("no account for " + getAnnodeNidString());
		}
		return null;
	}

	/** the peer's node key, when it belongs to the annode nid it claims */
	public byte[] getPubKeyBytes() {
		String real = getRealPubKeyInRAM();
		if (real != null) {
			return Convert.parseHexString(real);
		}
		if (claimedPubKey != null && annodeNid != null) {
			bTriedToGetPubKey = true;
			byte[] claimed = Convert.parseHexString(claimedPubKey);
			if (Account.getId(claimed) == annodeNid.longValue()) {
				return claimed;
			}
		}
		return null;
	}

	public void peerNidDisplayGUI(PeerView pv) {
		byte[] pk = getPubKeyBytes();
		pv.refreshPeerNidProven(annodeNid, pk != null && getRealPubKeyInRAM() != null, pk != null && getRealPubKeyInRAM() == null,
				getRealPubKeyInRAM() != null, claimedPubKey != null);
	}

	// ---------------------------------------------------------------- what getInfo told us

	public void setNetwork(String network) {
		this.network = network;
	}

	@Override
	public String getNetwork() {
		return network;
	}

	public void setVersion(String v) {
		this.versionString = v;
		try {
			this.version = Version.parse(v);
		} catch (RuntimeException e) {
			this.version = null;
		}
		toView(pv -> pv.updateVersion(getVersion().toString()));
	}

	@Override
	public Version getVersion() {
		return version != null ? version : UNKNOWN_VERSION;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareAddress(boolean shareAddress) {
		this.shareAddress = shareAddress;
	}

	public boolean shareAddress() {
		return shareAddress;
	}

	public void setAntorProvider(Boolean antorProvider) {
		this.antorProvider = antorProvider != null && antorProvider;
		if (this.antorProvider) {
			toView(PeerView::addAntorTag);
		}
	}

	@Override
	public boolean isAntorProvider() {
		return antorProvider;
	}

	public void setMempoolOn(boolean on) {
		this.bMEMPOOL_ON = on;
	}

	public void setAnnodeMode(int mode, String fromWhat) {
		if (mode != annodeMode && consoleDebug) {
			printStreamSysMsg(CDEBUG.CYAN, "[annode mode]", getFrenlyOr(), annodeMode + " -> " + mode + " " + fromWhat);
		}
		this.annodeMode = mode;
		statesToView(fromWhat);
	}

	@Override
	public int getAnnodeMode() {
		return annodeMode;
	}

	void setSub(boolean solo, boolean share) {
		this.subSolo = this.subSolo || solo;
		this.subShare = this.subShare || share;
	}

	@Override
	public boolean getSubSolo() {
		return subSolo;
	}

	public boolean getSubShare() {
		return subShare;
	}

	void setWellKnown(boolean wellKnown) {
		this.wellKnown = wellKnown;
	}

	@Override
	public boolean isWellKnown() {
		return wellKnown;
	}

	void setRebroadcastTarget(boolean on) {
		this.rebroadcastTarget = on;
	}

	@Override
	public boolean isRebroadcastTarget() {
		return rebroadcastTarget;
	}

	private volatile Double algoWeight = null; // set by the user ("SET TRUST WEIGHTS")

	public void setAlgoWeight(Double weight) {
		this.algoWeight = weight;
	}

	@Override
	public Double getAlgoWeight() {
		return algoWeight != null ? algoWeight : (wellKnown ? 1.0 : 0.5);
	}

	@Override
	public PeerEQ getEQ() {
		return eq;
	}

	// ---------------------------------------------------------------- states

	@Override
	public State getInState() {
		return inState;
	}

	@Override
	public State getOutState() {
		return outState;
	}

	/** seconds since the peer last asked us something */
	public int getLastInUpdated() {
		return lastInUpdated == 0 ? 0 : now() - lastInUpdated;
	}

	/** seconds since the peer last answered us */
	public int getLastOutUpdated() {
		return lastOutUpdated == 0 ? Integer.MAX_VALUE : now() - lastOutUpdated;
	}

	int getLastHandshake() {
		return lastHandshake;
	}

	/** an inbound request from this peer arrived */
	void inboundSeen() {
		inState = State.CONNECTED;
		lastInUpdated = now();
		if (activeIPA != null) {
			activeIPA.goodIn();
		}
		statesToView("inbound request");
	}

	public int getNetworkingErrors() {
		return networkingErrors;
	}

	public int getConnectionErrorPauses() {
		return connectionErrorPauses;
	}

	// ---------------------------------------------------------------- blacklist, cool-off, sleep

	@Override
	public void blacklist(String reason) {
		blacklistedUntil = now() + BLACKLIST_SECS;
		blacklistReason = reason;
		logger.info("blacklisting " + getAnnouncedAddress() + ": " + reason);
		printStreamSysMsgWARN(CDEBUG.RED, "[BLACKLIST]", getFrenlyOr(), reason);
		blacklistToView();
	}

	@Override
	public void blacklist(Exception e, String reason) {
		blacklist(reason + (e != null && e.getMessage() != null ? " (" + e.getMessage() + ")" : ""));
	}

	@Override
	public void unBlacklist(boolean resetErrors) {
		blacklistedUntil = 0;
		blacklistReason = "";
		if (resetErrors) {
			networkingErrors = 0;
			connectionErrorPauses = 0;
		}
		blacklistToView();
	}

	public boolean isBlacklisted() {
		return blacklistedUntil > 0 && now() < blacklistedUntil;
	}

	String getBlacklistReason() {
		return isBlacklisted() ? blacklistReason : "";
	}

	int getBlacklistSecsLeft() {
		return isBlacklisted() ? blacklistedUntil - now() : 0;
	}

	/** drops the peer and never takes its address again this session */
	@Override
	public void nukePeerSuperBlacklist(String reason) {
		logger.info("super-blacklisting " + getAnnouncedAddress() + ": " + reason);
		blacklist(reason);
		Peers.superBlacklist(this);
	}

	@Override
	public void coolOff(String reason) {
		cools++;
		cooledUntil = now() + COOLOFF_SECS;
		coolReason = reason;
		printStreamSysMsgWARN(CDEBUG.ORANGE, "[COOL OFF]", getFrenlyOr(), reason);
		blacklistToView();
	}

	@Override
	public void resetCoolOff(String reason) {
		cooledUntil = 0;
		coolReason = "";
		printStreamSysMsg(CDEBUG.GREEN, "[COOL OFF reset]", getFrenlyOr(), reason);
		blacklistToView();
	}

	boolean isCooledOff() {
		return cooledUntil > 0 && now() < cooledUntil;
	}

	public int getCools() {
		return cools;
	}

	String getCoolReason() {
		return isCooledOff() ? coolReason : "";
	}

	public boolean isSleeping() {
		return sleeping;
	}

	public void setSleeping(Boolean sleeping, String reason) {
		this.sleeping = sleeping != null && sleeping;
		printStreamSysMsg(CDEBUG.CYAN, "[sleep]", getFrenlyOr(), this.sleeping + " " + reason);
		boolean asleep = this.sleeping;
		toView(pv -> pv.updateSleeping(asleep));
		statesToView(reason);
	}

	/** hands a value the peer's view shows to that view, when the peers window shows this peer */
	private void toView(Consumer<PeerView> update) {
		ANNEGUI gui = ANNEGUI.getInstance();
		if (gui != null) {
			SwingUtilities.invokeLater(() -> {
				PeerView pv = gui.peersFrame == null ? null : gui.peersFrame.getPeerViewByUID(getUID());
				if (pv != null) {
					update.accept(pv);
				}
			});
		}
	}

	/** mode, inbound and outbound state to the view; while the peer sleeps the view shows SLEEPING there */
	private void statesToView(String fromWhat) {
		toView(pv -> {
			if (!pv.SLEEPING) {
				pv.refreshAnnodeMode(annodeMode);
				pv.refreshIn(inState, fromWhat);
				pv.refreshOut(outState, fromWhat);
				pv.updateQuality(activeIPA);
			}
		});
	}

	private void blacklistToView() {
		toView(pv -> pv.udpateBlacklistedCool(isBlacklisted(), getBlacklistReason(), isCooledOff(), cools, getCoolReason()));
	}

	private void chainToView() {
		toView(pv -> pv.updateLastKnownCommons(ANNE.getHeight(), lastKnownCommonID, lastKnownCommonHeight, lastKnownHeight));
	}

	// ---------------------------------------------------------------- chain view

	@Override
	public int getLastKnownHeight() {
		return lastKnownHeight;
	}

	@Override
	public void setLastKnownHeightAndBlock(int height, Long blockId) {
		this.lastKnownHeight = height;
		this.lastKnownBlockId = blockId;
		if (blockId != null && Peers.blockchain != null) {
			Block ours = Peers.blockchain.getBlock(blockId);
			if (ours != null && ours.getHeight() == height && !blockId.equals(lastKnownCommonID)) {
				setLastKnownCommonIDandHeight(blockId, height, "their top is in our chain", false);
			}
		}
		updateGG();
		chainToView();
	}

	@Override
	public int getLastKnownCommonHeight() {
		return lastKnownCommonHeight;
	}

	@Override
	public Long getLastKnownCommonID() {
		return lastKnownCommonID;
	}

	@Override
	public void setLastKnownCommonIDandHeight(Long commonId, int commonHeight, String fromWhat, boolean force) {
		if (!force && commonId != null && commonHeight < lastKnownCommonHeight && lastKnownCommonID != 0) {
			return; // keep the higher common block we already know
		}
		this.lastKnownCommonID = commonId == null ? 0L : commonId;
		this.lastKnownCommonHeight = commonHeight;
		if (consoleDebug) {
			printStreamSysMsg(CDEBUG.BLUE, "[common]", getFrenlyOr(), "h=" + commonHeight + " " + fromWhat);
		}
		updateGG();
		chainToView();
	}

	@Override
	public int commonHeightDiff() {
		return lastKnownHeight - lastKnownCommonHeight;
	}

	public int getLastBlockTS() {
		return lastBlockTS;
	}

	@Override
	public int getSetSecsSinceLastBlock() {
		return lastBlockTS == 0 ? 0 : now() - lastBlockTS;
	}

	private void updateGG() {
		boolean gg = isOnOurTop();
		if (gg && ggSince == 0) {
			ggSince = now();
		} else if (!gg) {
			ggSince = 0;
		}
	}

	private boolean isOnOurTop() {
		if (lastKnownBlockId == null || Peers.blockchain == null) {
			return false;
		}
		Block top = Peers.blockchain.getLastBlock();
		return top != null && top.getId() == lastKnownBlockId.longValue();
	}

	/** "green-green": the peer answers and sits on our top block */
	@Override
	public boolean getGG() {
		return outState == State.CONNECTED && isOnOurTop();
	}

	public boolean isGreenGreen() {
		return getGG() && inState == State.CONNECTED;
	}

	/** seconds the peer has been green-green */
	@Override
	public int ggsb() {
		return getGG() && ggSince > 0 ? now() - ggSince : 0;
	}

	// ---------------------------------------------------------------- live-mode future block

	public void setFuture(int height, long blockId) {
		this.futureHeight = height;
		this.futureTop = blockId;
	}

	public void resetFuture() {
		futureHeight = 0;
		futureTop = null;
		futureTopClaimedSS = 0;
		challengedWith = null;
	}

	public Long getFutureTop() {
		return futureTop;
	}

	public int getFutureHeight() {
		return futureHeight;
	}

	public int getFutureTopClaimedSS() {
		return futureTopClaimedSS;
	}

	public boolean futureTopMatch(long blockId) {
		return futureTop != null && futureTop.longValue() == blockId;
	}

	void flagChallenged(long blockId) {
		challengedWith = blockId;
	}

	// ---------------------------------------------------------------- share mining, audits

	public void setLastSS(int lastSS) {
		this.lastSS = lastSS;
	}

	public void setCnt(int cnt) {
		this.ssCnt = cnt;
	}

	public void setLastAuditId(int id) {
		this.lastAuditId = id;
	}

	public boolean hasAuditApproval(Integer auditId) {
		return auditId != null && lastAuditId != 0 && auditId == lastAuditId;
	}

	public void resetNeuronAuditId(Integer auditId) {
		if (hasAuditApproval(auditId)) {
			lastAuditId = 0;
		}
	}

	public LastFullNidAudit getLastFullNidAudit() {
		return lastFullNidAudit;
	}

	public void fullAuditGUIWindowClosed() {
		fullAuditOpen = false;
	}

	/** the peer's answer about our own nid (PeerEQ): a peer that does not see our nid has it wrong */
	public void setPeersViewOfMyNid(PeerEQ peerEQ, Long theirViewOfOurNid) {
		peerEQ.bNIDDIFFERENCE = theirViewOfOurNid == null || theirViewOfOurNid == 0L;
		if (peerEQ.bNIDDIFFERENCE) {
			printStreamSysMsgWARN(CDEBUG.ORANGE, "[nid]", getFrenlyOr(), "peer does not know our annode nid");
		}
	}

	// ---------------------------------------------------------------- alt data (AltDataMaster)

	public boolean hasAltData_requestADID(String adid) {
		return ADM.hasAltData_requestADID(adid);
	}

	public boolean hasAltData_responseADID(String adid) {
		return ADM.hasAltData_responseADID(adid);
	}

	public boolean isWhitelistAltDataType(String adtype) {
		return ADM.isWhitelistAltDataType(adtype);
	}

	public String getAltDataWL() {
		return ADM.ad_types_wl == null ? "" : ADM.getAltDataWL();
	}

	public void altDataTooSlow(String typedirection) {
		ADM.altDataTooSlow(typedirection);
	}

	public void altDataOk(String typedirection) {
		ADM.atlDataOk(typedirection);
	}

	public boolean isAltDataHelper() {
		return ADM.isAltDataHelper();
	}

	public void setAltDataHelper(boolean on, boolean fromPeer) {
		ADM.setAltDataHelperOn(on);
	}

	/** the ';' list of alt data types the peer takes */
	public void setAltDataWhitelisted(String list, boolean fromPeer) {
		ArrayList<String> types = new ArrayList<>();
		if (list != null) {
			for (String t : list.split(";")) {
				if (t.trim().length() > 0) {
					types.add(t.trim());
				}
			}
		}
		ADM.setWhitelist(types);
		types.forEach(t -> toView(pv -> pv.addAltDataTag(t)));
	}

	@Override
	public boolean runtimeAltDataAlgo_req(String adtype) {
		return ADM.testAlgoSend(adtype + "::req", 10);
	}

	@Override
	public boolean runtimeAltDataAlgo_resp(String adtype) {
		return ADM.testAlgoSend(adtype + "::resp", 10);
	}

	// ---------------------------------------------------------------- ANTOR stats

	public void antStatsBumpHasAnt(boolean has) {
		if (has) {
			antsHas++;
		} else {
			antsHasNot++;
		}
	}

	public void antStatsBumpHasAntor(boolean has) {
		if (has) {
			antorsHas++;
		} else {
			antorsHasNot++;
		}
	}

	// ---------------------------------------------------------------- signals

	public synchronized void setNextOutSignal(JsonObject signal) {
		if (nextOutSignal == null) {
			nextOutSignal = new JsonObject();
		}
		JSON.addAll(nextOutSignal, signal);
	}

	public synchronized void setNextInRespSignal(JsonObject signal) {
		if (nextInRespSignal == null) {
			nextInRespSignal = new JsonObject();
		}
		JSON.addAll(nextInRespSignal, signal);
	}

	private synchronized JsonObject takeNextOutSignal() {
		JsonObject s = nextOutSignal;
		nextOutSignal = null;
		return s;
	}

	synchronized JsonObject takeNextInRespSignal() {
		JsonObject s = nextInRespSignal;
		nextInRespSignal = null;
		return s;
	}

	/** what we think of the peer, added to our answers so its PeerEQ can show it */
	void addEQVars(JsonObject response) {
		response.addProperty("peer_blacklist_timeleft", getBlacklistSecsLeft());
		response.addProperty("peer_blacklist_reason", getBlacklistReason());
		response.addProperty("peer_cools", cools);
		response.addProperty("peer_cool_reason", getCoolReason());
		response.addProperty("peer_networking_errors", networkingErrors);
		response.addProperty("peer_out_state", outState.ordinal());
		response.addProperty("peer_in_state", inState.ordinal());
		response.addProperty("peer_annode_mode", annodeMode);
		response.addProperty("peer_blockheight", lastKnownHeight);
		response.addProperty("peer_lastCommonBlockId", Convert.toUnsignedLong(lastKnownCommonID == null ? 0 : lastKnownCommonID));
		response.addProperty("peer_lastCommonBlockHeight", lastKnownCommonHeight);
		response.addProperty("peer_penalies", connectionErrorPauses);
		response.addProperty("peer_has_annode_nid", annodeNid == null ? "0" : Conversions.getUnsignedString(annodeNid));
	}

	/** sends an "ecoms" request with an encrypted payload to the peer, in the background */
	public void sendEcoms(JsonObject payload) {
		JsonObject request = new JsonObject();
		request.addProperty("requestType", "ecoms");
		request.add("payload_jo", payload);
		if (payload.get("encrypted_by_nid") != null) {
			request.add("encrypted_by_nid", payload.get("encrypted_by_nid"));
		}
		JsonElement prepared = JSON.prepareRequest(request, Peers.getAnnodeModeForRequests(), Peers.getMyPort());
		Peers.submit(() -> send(prepared));
	}

	// ---------------------------------------------------------------- clock audit

	public void provideAnswerForClockTimeAuditFromOther(JsonObject response, String auditRequestId) {
		response.addProperty("clocktime_audit_answer_id", auditRequestId);
		response.addProperty("clocktime_ms", System.currentTimeMillis());
	}

	private void readClockAuditAnswer(JsonObject response, long receivedMs) {
		if (pendingClockAuditId == null || response.get("clocktime_audit_answer_id") == null) {
			return;
		}
		if (!pendingClockAuditId.equals(JSON.getAsString(response.get("clocktime_audit_answer_id")))) {
			return;
		}
		long theirMs = JSON.getAsLong(response.get("clocktime_ms"));
		clockDiff = theirMs - (pendingClockAuditSentMs + receivedMs) / 2;
		clock_audit_results.add(clockDiff);
		pendingClockAuditId = null;
		toView(pv -> pv.updateClockDiff((int) clockDiff));
	}

	/** milliseconds the peer's clock is ahead of ours (last clock audit) */
	public long getClockDiff() {
		return clockDiff;
	}

	public void getAltIpsDumpForDebugRequest(JsonObject jo) {
		JsonArray ipas = new JsonArray();
		if (announcedIPA != null) {
			ipas.add(announcedIPA.getDebugJO());
		}
		if (activeIPA != null && activeIPA != announcedIPA) {
			ipas.add(activeIPA.getDebugJO());
		}
		jo.add("ipas", ipas);
	}

	// ---------------------------------------------------------------- console

	@Override
	public boolean isConsoleDebug() {
		return consoleDebug;
	}

	@Override
	public Boolean toggleConsoleDebug() {
		consoleDebug = !consoleDebug;
		return consoleDebug;
	}

	@Override
	public void printStreamMsg(streamdir dir, String requestType, String msg, long value) {
		if (consoleDebug) {
			CDEBUG.printf3(CDEBUG.BLUE, "[" + getFrenlyOr() + "] " + dir, CDEBUG.YELLOW, requestType, CDEBUG.WHITE, msg + (value != 0 ? " " + value : ""));
		}
	}

	@Override
	public void printStreamSysMsg(String color, String label, String who, String msg) {
		if (consoleDebug) {
			CDEBUG.printf3(color, label, CDEBUG.BLUE, who, CDEBUG.WHITE, msg);
		}
	}

	@Override
	public void printStreamSysMsgWARN(String color, String label, String who, String msg) {
		CDEBUG.printf3(color, label, CDEBUG.BLUE, who, CDEBUG.WHITE, msg);
	}

	// ---------------------------------------------------------------- todo

	@Override
	public void addToDo(TODOS todo) {
		todos.add(todo);
	}

	private void runTodos() {
		if (todos.remove(TODOS.GET_COMMON)) {
			BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
			if (BPI != null) {
				Peers.submit(() -> BPI.forceGetCommonBlock(this));
			}
		}
	}

	// ---------------------------------------------------------------- talking to the peer

	@Override
	public JsonObject send(JsonElement request) {
		if (isBlacklisted()) {
			return errorJSON("peer is blacklisted");
		}
		return doSend(request);
	}

	private JsonObject doSend(JsonElement request) {
		JsonObject req = request.getAsJsonObject().deepCopy();
		if (req.get("announced_port") == null) {
			req.addProperty("announced_port", Peers.getMyPort());
		}
		JsonObject signal = takeNextOutSignal();
		if (signal != null) {
			JSON.addAll(req, signal);
		}
		String requestType = JSON.getAsString(req.get("requestType"));
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + getAnnouncedAddress() + "/");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] body = req.toString().getBytes(StandardCharsets.UTF_8);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			String text;
			try (InputStream in = conn.getInputStream()) {
				text = readAll(in);
			}
			long receivedMs = System.currentTimeMillis();
			JsonElement parsed = text.trim().length() == 0 ? new JsonObject() : JSON.parse(text);
			JsonObject response = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
			outState = State.CONNECTED;
			lastOutUpdated = now();
			if (activeIPA != null) {
				activeIPA.goodOut();
			}
			statesToView(requestType);
			try {
				eq.handleEQVars(response, requestType);
			} catch (RuntimeException e) {
				logger.debug("peer view of us from " + getAnnouncedAddress() + ": " + e);
			}
			readClockAuditAnswer(response, receivedMs);
			if (response.get("remote_sync_complete") != null) {
				printStreamSysMsg(CDEBUG.GREEN, "[remote admin]", getFrenlyOr(), JSON.getAsString(response.get("remote_sync_complete")));
			}
			return response;
		} catch (IOException | RuntimeException e) {
			networkingErrors++;
			outState = outState == State.CONNECTED ? State.DISCONNECTED : outState;
			if (activeIPA != null) {
				activeIPA.badOut();
			}
			statesToView(requestType);
			logger.debug("send " + requestType + " to " + getAnnouncedAddress() + " failed: " + e);
			return errorJSON(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static JsonObject errorJSON(String msg) {
		JsonObject jo = new JsonObject();
		jo.addProperty("error", msg);
		return jo;
	}

	/** the getInfo handshake: tell the peer who we are, learn who it is and where its chain stands */
	@Override
	public void connectAndExchangeInfo(int now, Boolean unblacklistIfGood, Boolean hitmeback) {
		if (isBlacklisted() && !Boolean.TRUE.equals(unblacklistIfGood)) {
			return;
		}
		JsonObject request = ((JsonObject) JSON.cloneJson(Peers.myPeerInfoResponse));
		request.addProperty("requestType", "getInfo");
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		if (BPI != null) {
			request.addProperty("blockchainHeight", BPI.getLastHeight());
			request.addProperty("last_block_id", BPI.getLastBlockIdUnsignedString());
			request.addProperty("sleeping", BPI.isSleep());
		}
		if (Boolean.TRUE.equals(hitmeback)) {
			request.addProperty("hitmeback", true);
		}
		pendingClockAuditId = Integer.toString(new Random().nextInt(Integer.MAX_VALUE));
		pendingClockAuditSentMs = System.currentTimeMillis();
		request.addProperty("clocktime_audit_request_id", pendingClockAuditId);
		JsonObject response = doSend(JSON.prepareRequest(request, Peers.getAnnodeModeForRequests(), Peers.getMyPort()));
		lastHandshake = now;
		if (response.get("application") == null) {
			if (response.get("error") != null) {
				connectionErrorPauses++;
			}
			return;
		}
		String application = JSON.getAsString(response.get("application"));
		setNetwork(application);
		if (response.get("error") != null || (Peers.selfPeer != null && !application.equals(Peers.selfPeer.getNetwork()))) {
			nukePeerSuperBlacklist("wrong network: " + application);
			return;
		}
		readInfo(response);
		if (Boolean.TRUE.equals(unblacklistIfGood) && isBlacklisted()) {
			unBlacklist(false);
		}
		runTodos();
	}

	/** the fields of a getInfo answer (the same as a getInfo request) */
	void readInfo(JsonObject info) {
		if (info.get("version") != null) {
			setVersion(JSON.getAsString(info.get("version")));
		}
		if (info.get("platform") != null) {
			setPlatform(JSON.getAsString(info.get("platform")));
		}
		if (info.get("shareAddress") != null) {
			setShareAddress(JSON.getAsBoolean(info.get("shareAddress")));
		}
		if (info.get("antorProvider") != null) {
			setAntorProvider(JSON.getAsBoolean(info.get("antorProvider")));
		}
		if (info.get("mempool") != null) {
			setMempoolOn(JSON.getAsBoolean(info.get("mempool")));
		}
		if (info.get("annode_mode") != null) {
			setAnnodeMode(JSON.getAsInt(info.get("annode_mode")), "getInfo");
		}
		subSolo = JSON.getAsBoolean(info.get("sub_solo"));
		subShare = JSON.getAsBoolean(info.get("sub_share"));
		if (info.get("annode_nid") != null) {
			addAnnodeClaimedNid(Conversions.getAsLongFromJSON(info, "annode_nid"));
		}
		if (info.get("node_pubkey") != null) {
			claimedPubKey = JSON.getAsString(info.get("node_pubkey"));
		}
		toView(pv -> {
			peerNidDisplayGUI(pv);
			if (subSolo) {
				pv.updateTags("SOLO", ANNEColors.COLOR_BLUE, ANNEColors.COLOR_BLACK);
			}
			if (subShare) {
				pv.updateTags("SM", ANNEColors.COLOR_BLUE, ANNEColors.COLOR_BLACK);
			}
		});
		readTop(info);
	}

	/** "blockchainHeight" + "last_block_id" (+ "last_block_timestamp") of a request or answer */
	void readTop(JsonObject jo) {
		if (jo.get("last_block_timestamp") != null) {
			lastBlockTS = JSON.getAsInt(jo.get("last_block_timestamp"));
			toView(pv -> pv.updateSecsSinceLastBlock(getSetSecsSinceLastBlock()));
		}
		if (jo.get("blockchainHeight") != null && jo.get("last_block_id") != null) {
			setLastKnownHeightAndBlock(JSON.getAsInt(jo.get("blockchainHeight")), Conversions.getAsLongFromJSON(jo, "last_block_id"));
		}
	}

	/** the periodic getTopLIVE poll: our top and live candidates out, the peer's top and candidates back */
	void pollTop() {
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		if (BPI == null) {
			return;
		}
		JsonObject request = new JsonObject();
		request.addProperty("requestType", "getTopLIVE");
		request.addProperty("blockchainHeight", BPI.getLastHeight());
		request.addProperty("last_block_id", BPI.getLastBlockIdUnsignedString());
		if (BPI.getLBC() != null) {
			BPI.getLBC().addAllCandidatesJA(request);
		} else {
			request.add("candidates", new JsonArray());
		}
		JsonObject response = send(JSON.prepareRequest(request, BPI.getANNODEMODE(), Peers.getMyPort()));
		if (response.get("error") != null) {
			return;
		}
		if (response.get("annode_mode") != null) {
			setAnnodeMode(JSON.getAsInt(response.get("annode_mode")), "getTopLIVE");
		}
		readTop(response);
		if (response.get("future_top") != null) {
			setFuture(JSON.getAsInt(response.get("future_height")), Conversions.getAsLongFromJSON(response, "future_top"));
		}
		for (String key : new String[] {"block", "missed_block"}) {
			JsonObject block = JSON.getAsJsonObject(response.get(key));
			if (block != null) {
				offerBlock(block);
			}
		}
		runTodos();
	}

	/** hands a block the peer sent us to the chain, as if it had come in a processBlock request */
	void offerBlock(JsonObject blockJO) {
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		if (BPI == null || !BPI.canAcceptNewBlocks()) {
			return;
		}
		try {
			BPI.processPeerBlock(blockJO, this, false);
		} catch (Exception e) {
			logger.debug("block from " + getAnnouncedAddress() + " not taken: " + e.getMessage());
		}
	}

	/** the answer to our processBlock: the peer took it, or sends back its better block */
	void handleProcessBlockResponse(JsonObject response, Block block) {
		if (response == null || response.get("error") != null) {
			return;
		}
		if (JSON.getAsBoolean(response.get("accepted"))) {
			setLastKnownHeightAndBlock(block.getHeight(), block.getId());
		}
		JsonObject alt = JSON.getAsJsonObject(response.get("alt_block"));
		if (alt != null) {
			offerBlock(alt);
		}
	}
}
