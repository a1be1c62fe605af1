/*
 * Treats a request as local only when its remote address exactly matches one of the IPv4 or IPv6
 * loopback spellings.
 */
package anne.http.localhost_only;

import javax.servlet.http.HttpServletRequest;

public class LOCALHOSTONLY {

    public static boolean isLocalRequest(HttpServletRequest req) {
        String remoteAddr = req.getRemoteAddr();
        return "127.0.0.1".equals(remoteAddr) ||
                "0:0:0:0:0:0:0:1".equals(remoteAddr) ||
                "[0:0:0:0:0:0:0:1]".equals(remoteAddr) ||
                "::1".equals(remoteAddr);
    }
}
