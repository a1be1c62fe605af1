/*
 * Keeps this node's list of banned nids and checks request senders against it. The constructor
 * stores itself as the static instance, so getInstance returns the most recently built NodeAdmin,
 * or null before any exists. All lookups are linear scans.
 */
package anne.net;

import brs.Account;
import brs.http.ParameterException;
import brs.services.ParameterService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

// THIS CLASS IS USED TO MANAGE
// THE BANNED NIDS OF THIS NODE
public class NodeAdmin {
	public List<Long> bannedNids = new ArrayList<Long>();
	static NodeAdmin instance;

	public NodeAdmin() {
		instance = this;
	}

	public static NodeAdmin getInstance() {
		return instance;
	}

	// REQUESTS FROM BANNED
	// SENDER ACCOUNTS ARE REJECTED
	public Boolean validateRequest(HttpServletRequest request, ParameterService parSrv) throws ParameterException {
		Account account = parSrv.getSenderAccount(request);
		// Compares the sender's account id; a ParameterException from getSenderAccount propagates
		// to the caller.
		if (bannedNids.indexOf(account.id) != -1) {
			return false;
		}
		return true;
	}

	public void addBannedNid(Long nid) {
		if (bannedNids.indexOf(nid) == -1) {
			bannedNids.add(nid);
		}
		return;
	}

	public Boolean checkBanned(Long nid) {
		if (bannedNids.size() == 0) {
			return false;
		}

		if (bannedNids.indexOf(nid) != -1) {
			return true;
		}

		return false;
	}

}
