/*
 * Reads the JVM's proxy properties and returns them as an HttpHost, or null when no proxy host is
 * set.
 */
package com.quarivio.client.shaishufang.http;

import org.apache.http.HttpHost;

/**
 * The HTTP proxy that the system has set, or null for a direct connection.
 */
public class NetStateManager {
    public static HttpHost getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        // The port defaults to 80 when unset. A non-numeric value makes parseInt throw
        // NumberFormatException.
        return new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
    }
}
