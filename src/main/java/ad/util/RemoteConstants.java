/*
 * Static values shared by the SDK's ad formats, plus url, which moves a server address onto
 * serverBase when that is set.
 */
package ad.util;

import java.net.URL;

/**
 * Values the SDK's formats share, and the setting that points the SDK's server addresses at
 * another server.
 */
public class RemoteConstants {
    /** Size of the queues that hold fetched ads. */
    public static int limit = 10;
    /** Delay in ms before an empty banner retries; grows by 1000 on each miss. */
    public static int retryDelay = 1000;
    /**
     * Base URL (such as "http://127.0.0.1:8080") that replaces the scheme and host of every server
     * address of the SDK. Null keeps the addresses as the code names them.
     */
    public static String serverBase = null;

    /**
     * The address itself, or its path and query on serverBase when that is set.
     */
    public static String url(String address) {
        // With serverBase null every address goes out exactly as the code names it.
        if (serverBase == null) {
            return address;
        }
        try {
            // getFile keeps the path and query and drops the fragment. An address with path /x/y
            // and query z=1 becomes serverBase + "/x/y?z=1".
            return serverBase + new URL(address).getFile();
        } catch (Exception e) {
            // A malformed address is logged and returned unchanged.
            AdLogger.error(e);
            return address;
        }
    }
}
