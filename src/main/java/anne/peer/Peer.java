package anne.peer;

import brs.Version;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One remote annode as the rest of the code sees it. PeerImpl is the only implementation; requests
 * go to the peer's P2P port as HTTP POST JSON (see {@link #send(JsonElement)}).
 */
public interface Peer {

	enum State {
		NON_CONNECTED, CONNECTED, DISCONNECTED
	}

	/** direction tag of a per-peer console line */
	enum streamdir {
		OUT_RESPONSE_SIGNAL
	}

	int getUID();
	String getFrenly();
	String getFrenlyOr();
	String getNick();
	String getAnnouncedAddress();
	String getPeerAddress();
	Long getAnnodeNid();
	String getAnnodeNidString();
	void addAnnodeClaimedNid(Long nid);
	String getNetwork();
	Version getVersion();
	int getAnnodeMode();
	PeerEQ getEQ();
	State getInState();
	State getOutState();

	int getLastKnownHeight();
	int getLastKnownCommonHeight();
	Long getLastKnownCommonID();
	void setLastKnownHeightAndBlock(int height, Long blockId);
	void setLastKnownCommonIDandHeight(Long commonId, int commonHeight, String fromWhat, boolean force);
	int commonHeightDiff();
	int getSetSecsSinceLastBlock();
	boolean getGG();
	int ggsb();
	Double getAlgoWeight();
	boolean getSubSolo();

	void blacklist(String reason);
	void blacklist(Exception e, String reason);
	void unBlacklist(boolean resetErrors);
	void nukePeerSuperBlacklist(String reason);
	void coolOff(String reason);
	void resetCoolOff(String reason);
	void connectAndExchangeInfo(int now, Boolean unblacklistIfGood, Boolean hitmeback);
	void addToDo(PeerImpl.TODOS todo);

	boolean isWellKnown();
	boolean isRebroadcastTarget();
	boolean isAntorProvider();
	boolean runtimeAltDataAlgo_req(String adtype);
	boolean runtimeAltDataAlgo_resp(String adtype);
	boolean isConsoleDebug();
	Boolean toggleConsoleDebug();
	void printStreamMsg(streamdir dir, String requestType, String msg, long value);
	void printStreamSysMsg(String color, String label, String who, String msg);
	void printStreamSysMsgWARN(String color, String label, String who, String msg);

	/** POSTs the request to the peer's P2P port; the reply, or an object with "error" when the peer could not be reached. */
	JsonObject send(JsonElement request);
}
