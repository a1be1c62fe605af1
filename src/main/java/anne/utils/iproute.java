package anne.utils;

import java.util.ArrayList;

public class iproute {
    private String destination;
    private String gateway;
    private String genmask;
    private String flags;
    private int mss;
    private int window;
    private int irtt;
    private String iface;

    public static ArrayList<iproute> parseRoutes(String routingTable) {
        // Empty input gives an empty list; null input throws on split.
        ArrayList<iproute> routes = new ArrayList<>();

        // Split the routing table into lines
        String[] lines = routingTable.split("\n");

        // Parse only the lines whose destination is 0.0.0.0
        for (String line : lines) {
        	
        	// Tested on the untrimmed line, so header lines and lines with leading spaces are
        	// skipped; the trim that follows also strips the \r that splitting on \n leaves on
        	// CRLF input.
        	if( !line.startsWith("0.0.0.0")) 
        		continue;
        	
            // Split the line into fields
            String[] parts = line.trim().split("\\s+");

            // Lines with fewer than eight fields are dropped silently, and fields past the eighth
            // are ignored.
            if (parts.length >= 8) {
                String destination = parts[0];
                String gateway = parts[1];
                String genmask = parts[2];
                String flags = parts[3];
                // A non-numeric MSS, window or irtt throws NumberFormatException out of
                // parseRoutes, losing the routes already parsed.
                int mss = Integer.parseInt(parts[4]);
                int window = Integer.parseInt(parts[5]);
                int irtt = Integer.parseInt(parts[6]);
                String iface = parts[7];

                // Create a new Route object and add it to the list of routes
                iproute route = new iproute(destination, gateway, genmask, flags, mss, window, irtt, iface);
                routes.add(route);
            }
        }

        return routes;
    }

    // Constructor
    public iproute(String destination, String gateway, String genmask, String flags, int mss, int window, int irtt, String iface) {
        this.destination = destination;
        this.gateway = gateway;
        this.genmask = genmask;
        this.flags = flags;
        this.mss = mss;
        this.window = window;
        this.irtt = irtt;
        this.iface = iface;
    }

    // Getters
    public String getDestination() {
        return destination;
    }

    public String getGateway() {
        return gateway;
    }

    public String getGenmask() {
        return genmask;
    }

    public String getFlags() {
        return flags;
    }

    public int getMss() {
        return mss;
    }

    public int getWindow() {
        return window;
    }

    public int getIrtt() {
        return irtt;
    }

    public String getIface() {
        return iface;
    }

    @Override
    public String toString() {
        return "Route{" +
                "destination='" + destination + '\'' +
                ", gateway='" + gateway + '\'' +
                ", genmask='" + genmask + '\'' +
                ", flags='" + flags + '\'' +
                ", mss=" + mss +
                ", window=" + window +
                ", irtt=" + irtt +
                ", iface='" + iface + '\'' +
                '}';
    }
}
