/*
 * Checks whether a claim may be made against a bounty neuron and, in the second method, opens a
 * chat session for that claim. Both methods load the neuron, reject it if its type is set to
 * something other than the bounty constant, and reject it unless its freeze flag equals 1. The
 * session variant also requires any custom annode uri on the bounty to match this node. It then
 * builds the invitee list from the bounty's governance, anjucator and owner links.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.http.net.ACHATHelper;
import anne.nhg.qNeuron;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BountyHelper {

    /**
     * Returns an empty string when the claim passes and an error message otherwise.
     */
    public static String validateBountyClaim(Long senderId, Long bounty_nid)
    {
        qNeuron neuron = new qNeuron(bounty_nid);
        neuron.getLoadAndPopulate();

        // A null be_nid passes this check; only a set type that differs from the bounty constant
        // is rejected.
        if (neuron.be_nid != null && neuron.be_nid.longValue() != Consts.NID_BOUNTY.longValue())
            return "this is not a known bounty neuron";

        NeuronsRecord nr = DBHelper.getNeuron(bounty_nid);
        // freeze flag 1 means frozen
        if (nr.getFreeze().byteValue() != 1)
            return "Bounty should be frozen before you can make a claim against it.";

        return "";
    }

    /**
     * The result always holds exactly one entry: key 0 with an error message on rejection, or the
     * new session id with an empty string on success.
     */
    public static HashMap<Long, String> validateBountyClaimAndOpenACHAT(
            Long senderId, Long bounty_nid,
            String this_annode_uri, Long txid_ref)
    {
        HashMap<Long, String> ret = new HashMap<>();

        qNeuron neuron = new qNeuron(bounty_nid);
        neuron.getLoadAndPopulate();

        if (neuron.be_nid != null && neuron.be_nid.longValue() != Consts.NID_BOUNTY.longValue()) {
            ret.put(0L, "this is not a known bounty neuron");
            return ret;
        }

        NeuronsRecord nr = DBHelper.getNeuron(bounty_nid);
        // freeze flag 1 means frozen
        if (nr.getFreeze().byteValue() != 1) {
            ret.put(0L, "Bounty should be frozen before you can make a claim against it.");
            return ret;
        }

        // Without an annode uri link the claim may go through any node; with one, its trimmed
        // value must equal this node's uri exactly.
        NarrRecord achatAnnodeUri = neuron.getOutWith(Consts.NID_ACHAT_ANNODE_URI);
        if (achatAnnodeUri != null)
        {
            String annode_uri = achatAnnodeUri.getToS().trim();
            if (!annode_uri.equals(this_annode_uri)) {
                ret.put(0L, "the annode uri in this bounty is custom and this TX must be broadcast via that node");
                return ret;
            }
        }

        List<Long> chat_invitees = new ArrayList<>();

        // goal is open chat session w gov

        NarrRecord gov = neuron.getOutWith(Consts.NID_GOVERNANCE);
        if (gov != null) {
            Long gov_nid = gov.getToA();
            if (gov_nid == null) { // something went amok somewhere
                ret.put(0L, "something went amok w gov of bounty");
                return ret;
            }

            // Read before the branch, but only the dictatorship path uses this single anjucator
            // link.
            NarrRecord anj = neuron.getOutWith(Consts.NID_ANJUCATOR);
            // The sender is only put in the invitee list when governance is set; in the other
            // branch only the owner is invited.
            chat_invitees.add(senderId);

            // Under dictatorship one counterparty is invited: the anjucator if linked, else the
            // owner, else nobody.
            if (gov_nid.longValue() == VoteCall.NID_DICTATORSHIP.longValue()) {
                if (anj != null)
                    chat_invitees.add(anj.getToA());
                else if (neuron.owner_nid != null)
                    chat_invitees.add(neuron.owner_nid);
            } else {
                // Any other governance invites every anjucator link, so a claim reaches each of
                // them.
                List<NarrRecord> anjs = neuron.getOutsWith(Consts.NID_ANJUCATOR);
                if (anjs == null) {// something went amok somewhere
                    ret.put(0L, "problem with anjucators in bounty neuron");
                    return ret;
                }
                for (int i = 0; i < anjs.size(); i++) {
                    chat_invitees.add(anjs.get(i).getToA());
                }
            }

        } else if (neuron.owner_nid != null) {
            chat_invitees.add(neuron.owner_nid);
        }

        // The invitee list can be empty when the bounty has no governance and no owner.
        Long sesh_id = ACHATHelper.newParticipantChatSession(senderId,
                chat_invitees,
                "bounty claim: "+neuron.name,
                bounty_nid,
                txid_ref);

        ret.put(sesh_id,"");
        return ret;
    }

}
