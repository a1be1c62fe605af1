package anne.http.localhost_only;

import javax.servlet.http.HttpServletRequest;

public class LOCALHOSTONLY {

    public static boolean isLocalRequest(HttpServletRequest req) {
        String remoteAddr = req.getRemoteAddr();
        String remoteHost = req.getRemoteHost();
        return "127.0.0.1".equals(remoteAddr) ||
                "localhost".equals(remoteHost) ||
                "[0:0:0:0:0:0:0:1]".equals(remoteAddr) ||
                "::1".equals(remoteAddr);
    }
}
