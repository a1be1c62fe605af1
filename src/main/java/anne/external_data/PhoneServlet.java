package anne.external_data;

import anne.utils.Conversions;

import com.google.gson.JsonObject;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Simple test functionality for mobile phone to connect to A0
 */
@SuppressWarnings("serial")
@WebServlet("/phone-ping")
public class PhoneServlet extends HttpServlet {
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
    //get sender's ip address
    String from = req.getRemoteAddr();
    String senderNidLongstr = req.getParameter("sender_nid");
    String targetNidLongstr = req.getParameter("target_nid");
    String msg = req.getParameter("msg");
    System.out.println("PHONE TEST: to " + targetNidLongstr + " from " + senderNidLongstr);
    //Basic JSON object for this ...
    JsonObject jo = new JsonObject();
    jo.addProperty("type", "phoneTest");
    jo.addProperty("senderNid", senderNidLongstr);
    jo.addProperty("targetNid", targetNidLongstr);
    jo.addProperty("remoteAddr", from);
    jo.addProperty("msg", msg);
    Long targetNid = Conversions.getSignedLong(targetNidLongstr);
    //use standard data publication mechanism
    LocalhostOnlyWebsocket.sendVideoSignal(jo, targetNid);
  }
}
