/*
 * Tracks one numbered piece of an Antor's file: its status, its expected fingerprint, its base64
 * data cached in memory and kept on disk, and which peers were asked for it and when. Incoming
 * data goes through addB64data, which checks the hash, writes the piece file, marks the track done
 * and credits the peer. setBadAntTry_andNext marks the track failed, debits the peer and queues
 * another piece with ANTORUS. Each setStatus call is reported to the GUI's AFL object when one
 * exists. Most methods read or write shared fields of the owning Antor, so it must be set.
 */
package anne.ANTOR;

import anne.ALEXANNDRIA.ALEXANNDRIA_OBJ;
import anne.ANNEGUI;
import anne.gui.a2aFileHelper;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AntTrack {
	public int index = -1;
	public Antor antor = null;

	/**
	 * Maps a peer UID to the seconds-since-epoch value of the latest request sent to that peer;
	 * timeoutReset and htmlFormattedPrint read these times.
	 */
	public HashMap<Integer, Integer> tryToGetFromPeer = new HashMap<Integer, Integer>();
	// CANNOT BE FINAL, MUST REFETCH
	private String b64data = null;

	public String antfinger = null;

	public Boolean bLAST = false; // last ant index may be < rest of ants

	/**
	 * UID of the peer currently asked for this piece, or -1 when there is none.
	 */
	public int _tryingUID = -1;

	private String last_error_msg = null;

	/**
	 * Returns an empty string instead of null when there is no error.
	 */
	public String getLastEMsg() {
		if (last_error_msg != null) {
			return last_error_msg;
		}
		return "";
	}

	public enum AntTrackStatus {
		ATS_NOT_STARTED,
		ATS_PENDING,
		ATS_FAILED,
		ATS_DONE,
		ATS_SENT,
		ATS_PRELOADED
	}

	private AntTrackStatus status = AntTrackStatus.ATS_NOT_STARTED;

	/**
	 * Preloaded and done pieces are final; every other status can be retried.
	 */
	public Boolean redoable() {

		if (status.equals(AntTrackStatus.ATS_PRELOADED)) {
			return false; // we never will change this
		}
		if (status.equals(AntTrackStatus.ATS_DONE)) {
			return false; // we done
		}

		return true;

	}

	/**
	 * Any status other than FAILED clears the error message, so callers must set last_error_msg
	 * before switching to FAILED, as setBadAntTry_andNext and addB64data do. Reaching DONE also
	 * tells the AFL object that the whole Antor changed.
	 */
	public void setStatus(AntTrackStatus status) {

		this.status = status;

		if (!status.equals(AntTrackStatus.ATS_FAILED)) {
			last_error_msg = null;
		}

		if (status.equals(AntTrackStatus.ATS_DONE)) {
			if (!bWeAreProvider) {
				// only for the non providing side...
			}
		}

		if (ANNEGUI.getInstance() != null) {
			ALEXANNDRIA_OBJ afl = ANNEGUI.getInstance().getAFL();
			if (afl != null) {
				afl.antStatusChange(antor, this);
				if (status.equals(AntTrackStatus.ATS_DONE)) {
					afl.antorUpdated(antor);
				}
			}
		}

	}

	/**
	 * Changes the status without notifying the GUI and always clears the error message.
	 */
	public void setStatusDefault(AntTrackStatus status) {
		this.status = status;
		last_error_msg = null;
	}

	public AntTrackStatus getStatus() {
		return status;
	}

	public Boolean isDone() {
		if (status.equals(AntTrackStatus.ATS_DONE)) {
			return true;
		}
		return false;
	}

	public Boolean isInProgress() {
		if (status.equals(AntTrackStatus.ATS_PENDING)) {
			return true;
		}
		return false;
	}

	/**
	 * Turns a stuck request back into not started so it can be asked for again. This needs a
	 * retryable status, a trying peer, PENDING status and a recorded request time more than 12
	 * seconds old; e.g. a request at 1000 checked at 1013 resets, but one checked at 1012 does
	 * not. Returns whether it reset.
	 */
	public Boolean timeoutReset() {

		if (!redoable()) {
			return false;
		}

		int uid = getTryingUID();

		if (uid == -1) {
			return false;
		}

		Integer attempted_when = getAttemptedWhen(uid);

		if (isInProgress() && attempted_when != null) {
			if ((Peers.timeService.getSecondsElaspsedSinceEpoch() - attempted_when) > 12) {
				setStatus(AntTrackStatus.ATS_NOT_STARTED);
				return true;
			}
		}

		return false;

	}

	/**
	 * When no peer is set, falls back to the Antor's last good peer, or else to a random provider
	 * UID, and stores that choice. With neither available, it returns last_good_peer, which is -1
	 * in that branch.
	 */
	public Integer getTryingUID() {
		if (_tryingUID == -1) {
			if (antor.last_good_peer != -1) {
				_tryingUID = antor.last_good_peer;
				NetworkParametersAnneBase.getInstance().antorLog("(getTryingUID) why do i have to fix tryingUID here?");
			} else {
				// desperate to fix it on a random, and we'll sort it out
				// after
				if (antor.provider_uids.size() > 0) {
					NetworkParametersAnneBase.getInstance().antorLog("desperate2 tryingUID fix????");
					_tryingUID = antor.provider_uids.get(new Random().nextInt(antor.provider_uids.size()));
					return _tryingUID;
				}
			}
			return antor.last_good_peer;
		}
		return _tryingUID;
	}

	/**
	 * Loads the data from the piece file on first use; it stays null if the file is missing.
	 */
	public String getB64data() {
		if (b64data == null) {
			loadAnt();
		}
		return b64data;
	}

	/**
	 * Caches the data and also writes it to the piece file.
	 */
	public void setB64data(String b64) {
		b64data = b64;
		saveAnt(b64data);
	}

	/**
	 * Drops the cached copy so the next getB64data call reads the file again.
	 */
	public void flushB64AntData() {
		b64data = null;
	}

	public String getFinger() {
		return antfinger;
	}

	public void getOurB64() {

	}

	public AntTrack(int index, String antfinger, Antor antor, Boolean bLAST) {
		this.index = index;
		this.antfinger = antfinger;
		this.antor = antor;
		this.bLAST = bLAST;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Builds HTML lines for index, status, error and fingerprint, plus one line per resolvable
	 * tried peer showing the seconds since the request, all joined by <BR>. An error adds a redo
	 * link carrying this index. It also deletes any -1 key from the map.
	 */
	public String htmlFormattedPrint() {

		ArrayList<String> lines = new ArrayList<String>();

		lines.add("<B>index</b>:" + index);
		lines.add("<B>status</b>:" + status);

		Boolean doRedoLink = false;

		if (last_error_msg != null) {

			lines.add("<B>error</b>:" + last_error_msg);
			doRedoLink = true;
		}

		lines.add("<B>finger</b>:" + this.antfinger);

		if (tryToGetFromPeer.containsKey(-1)) {
			tryToGetFromPeer.remove(-1);
		}

		for (Map.Entry<Integer, Integer> entry : tryToGetFromPeer.entrySet()) {
			Integer key = entry.getKey();

			if (key == -1) {
				continue;
			}
			Integer val = entry.getValue();

			Integer secs = Peers.timeService.getSecondsElaspsedSinceEpoch() - val;
			Peer peer = Peers.getPeerByPeerUID(key);

			if (peer == null) {
				continue;
			}

			lines.add("<B>" + peer.getFrenly() + "</b>:" + secs + "s ago");

		}

		if (doRedoLink) {
			String redo = "<a href=\"javascript:'redoAnt:::ant_id:::" + index + "'\">[x]</a>";
			lines.add(redo);
		}

		String result = String.join("<BR>", lines);
		return result;
	}

	/**
	 * Ignores -1 and finished pieces. Otherwise it records the peer as current with the present
	 * time and pushes this index into the Antor's history of its last three ant indexes.
	 */
	public void setTryingPeer(int uid) {
		// need to make sure trying uid set
		if (uid == -1) {
			System.out.println("what in SAM HILL");
			return;
		}

		if (status.equals(AntTrackStatus.ATS_DONE)) {
			return;
		}

		_tryingUID = uid;

		if (tryToGetFromPeer.get(uid) == null) {
			int whentried = Peers.timeService.getSecondsElaspsedSinceEpoch();

			tryToGetFromPeer.put(uid, whentried);
		} else {
			int whentried = Peers.timeService.getSecondsElaspsedSinceEpoch();
			tryToGetFromPeer.replace(uid, whentried);
		}

		// Older values move back one step; e.g. a history of 5, 4, 3 with index 6 becomes 6, 5, 4.
		antor.last_last_last_ant_index = antor.last_last_ant_index;
		antor.last_last_ant_index = antor.last_ant_index;
		antor.last_ant_index = index;

	}

	public Integer getAntorId() {
		if (antor == null) {
			return null;
		}
		return antor.antor_id;
	}

	public Long getFileNid() {

		if (antor == null) {
			return null;
		}

		return antor.fileNid;
	}

	public String getExt() {

		if (antor == null) {
			return null;
		}

		return antor.ext;
	}

	public Integer getANTSIZE() {
		if (antor == null) {
			return null;
		}

		return antor.ANT_SIZE_b;
	}

	/**
	 * The UID is only logged; it is not stored.
	 */
	public void sent(int uid) {
		NetworkParametersAnneBase.getInstance().antorLog("sent ant " + index + " to uid " + uid);
		setStatus(AntTrackStatus.ATS_SENT);
	}

	/**
	 * True once any request time has been recorded for the peer, however old it is.
	 */
	public Boolean triedPeer(int uid) {
		if (tryToGetFromPeer == null) {
			return false;
		}
		if (tryToGetFromPeer.containsKey(uid) == false) {
			return false;
		}
		return true;
	}

	public void updateTriedWhen(int uid) {
		if (tryToGetFromPeer == null) {
			return;
		}
		int whentried = Peers.timeService.getSecondsElaspsedSinceEpoch();
		if (!tryToGetFromPeer.containsKey(uid)) {
			tryToGetFromPeer.put(uid, whentried);
		} else {
			tryToGetFromPeer.replace(uid, whentried);
		}
	}

	/**
	 * Null when the peer was never asked.
	 */
	public Integer getAttemptedWhen(int uid) {

		if (tryToGetFromPeer == null) {
			return 0;
		}

		return tryToGetFromPeer.get(uid);
	}

	/**
	 * The message is set before setStatus(FAILED) so that it survives the status change, and the
	 * current peer is cleared only if it is the one that failed. Afterwards another piece that
	 * avoids that peer is queued with ANTORUS, and nothing is queued when the Antor returns none.
	 */
	public void setBadAntTry_andNext(int uid, String emsg) {

		NetworkParametersAnneBase.getInstance().antorLog(emsg);

		last_error_msg = emsg;

		if (_tryingUID == uid) {
			_tryingUID = -1; // have them retry another
		}

		setStatus(AntTrackStatus.ATS_FAILED);

		PeerImpl peer = (PeerImpl) Peers.getPeerByPeerUID(uid);

		if (peer != null) {
			peer.antStatsBumpHasAnt(false); // count the bad ant against this peer
		}

		// we failed, report , test for next...
		// since peer made failing ant, skip them and try another provider on
		// your next ant
		AntTrack at = antor.getNextAntFromNot(uid, this);

		if (at != null) {
			ANTORUS antorus = ANTORUS.getInstance();
			antorus.setNextAntRequest(at);
		}

	}

	/**
	 * Set by setWeAreProvider.
	 */
	private Boolean bWeAreProvider = false;

	/**
	 * Result of the latest saveAnt write; addB64data reads it right after saving.
	 */
	private boolean antSaved = false;

	public void setWeAreProvider() {
		bWeAreProvider = true;
	}

	public Long getNid() {
		if (antor == null) {
			return null;
		}

		return antor.getNid();
	}

	public String getNidLongstring() {

		if (antor == null) {
			return null;
		}

		// Unsigned decimal form of the nid, used as the prefix of the piece file name.
		return Conversions.getUnsignedString(antor.getNid());
	}

	/**
	 * Data is accepted only when its hash from MD5_hashString equals the given fingerprint. A
	 * mismatch is logged and leaves the status unchanged.
	 */
	public void addB64data(PeerImpl peer, String b64data, String antFinger) {
		String md5hash = a2aFileHelper.MD5_hashString(b64data);
		if (!md5hash.equals(antFinger)) {
			ANTORUS.logAsRequestor("ant finger mismatch in ant track i=" + index + " for file " + getNidLongstring());
			if (CDEBUG.canAntor()) {
				CDEBUG.print2ColorWithPane(CDEBUG.instance.antorStreamJTP, CDEBUG.BLUE, peer.getFrenlyOr(), CDEBUG.RED, "(AntTrack) mismatching finger for chunk. INVALID");
			}
			return;
		}
		saveAnt(b64data);

		if (!antSaved) {
			last_error_msg = "could not write ant i=" + index + " for file " + getNidLongstring();
			NetworkParametersAnneBase.getInstance().antorLog(last_error_msg);
			setStatus(AntTrackStatus.ATS_FAILED);
			return;
		}

		// On success the status becomes DONE first, then the peer is recorded as good and its
		// stats are credited, and finally antor.testDone is called.
		setStatus(AntTrackStatus.ATS_DONE);

		antor.goodPeer(peer.getUID());

		peer.antStatsBumpHasAnt(true);

		antor.testDone();
	}

	/**
	 * The piece counts as present only when its file exists and is non-empty; an I/O error counts
	 * as absent.
	 */
	public boolean hasAnt() {
		Path antPath = antor.getNeuronsFolder().resolve(getNidLongstring() + "_ant_" + this.index + ".ant");

		try {
			if (!Files.exists(antPath)) {
				return false;
			}

			return Files.size(antPath) > 0;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Piece files sit in the Antor's neurons folder as "<unsigned nid>_ant_<index>.ant". Returns
	 * null when the file is missing, and a read error also leaves null in the cache.
	 */
	public String loadAnt() {

		String data = null;

		Path ant_path = antor.getNeuronsFolder().resolve(getNidLongstring() + "_ant_" + this.index + ".ant");

		if (!Files.exists(ant_path)) {
			return null;
		}

		try {
			data = Files.readString(ant_path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		b64data = data;

		return data;
	}

	/**
	 * Creates the file if it does not exist, then FileWriter overwrites all its content using the
	 * platform default charset. antSaved records whether the write succeeded, and the write is
	 * still tried if creating the file failed.
	 */
	public void saveAnt(String b64data) {
		String name = this.getNidLongstring() + "_ant_" + this.index + ".ant";

		Path ant_path = antor.getNeuronsFolder().resolve(name);

		if (!Files.exists(ant_path)) {
			try {
				NetworkParametersAnneBase.getInstance().antorLog("saveAnt i=" + index + " creating file " + ant_path.toAbsolutePath());
				Files.createFile(ant_path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try (BufferedWriter writer = new BufferedWriter(new FileWriter(ant_path.toFile()))) {
			writer.write(b64data);
			antSaved = true;
		} catch (IOException e) {
			antSaved = false;
			e.printStackTrace();
		}

	}

}
