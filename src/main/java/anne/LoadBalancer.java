/*
 * Holds one URI string set at construction and exposed only through a getter.
 */
package anne;

public class LoadBalancer {
    private String uri = null;

    public LoadBalancer(String in_uri) {
        uri = in_uri;
    }

    public String getURI() {
        return uri;
    }

}
