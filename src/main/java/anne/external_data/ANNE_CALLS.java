package anne.external_data;

import java.util.HashMap;

//phone call managemnt functions
public class ANNE_CALLS {
    

    private static ANNE_CALLS instance = null;
    public static ANNE_CALLS getInstance() {
            return instance;
    }

    //todo: make sure expired calls get killed off... need a max time limit as well as ping counter on annecall object.


    private HashMap<String, annecall> calls = new HashMap<>();

    public ANNE_CALLS() {
        if (instance != null) {
            System.out.println("make this once.");
            return;
        }
        
        instance = this;
    }

    public annecall makeNewCall(String authorNidlongstr, String e2eMediaKey, String e2eChatKey, Boolean bINVITE_ONLY) {

        annecall ac = new annecall(authorNidlongstr, e2eMediaKey, e2eChatKey, bINVITE_ONLY);
        calls.put(ac.getMeetingID(), ac);

        return ac;

    }

    public boolean auditMeetingID(String meetingID) {

        if (calls.get(meetingID) == null) {

            return false;

        } 
        return true;

    }

    public annecall getCallByMeetingId(String meetingID) {
        return calls.get(meetingID);
    }


    public void endMeeting(String meetingID) {

        calls.remove(meetingID);

    }
}
