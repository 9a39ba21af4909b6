/*
 * Reads the server address and public key from two system properties on every call, so a changed
 * property takes effect at the next request. Each getter takes the value the caller would
 * otherwise use and returns it when the property is unset or empty. url() normalises the address
 * to end in "/", and scheme(), host() and rewrite() all work from that form.
 */
package com.quarivio.client.shaishufang.myhttp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server setting: the base URL of the app's server and the server's RSA public key, read
 * here and nowhere else. It comes from the system properties {@code ssf.server.url} (e.g.
 * {@code http://127.0.0.1:8080/}) and {@code ssf.server.key} (X.509, base64). When they are not
 * set, every layer keeps the host and key that the code gives as its default.
 */
public class ServerSetting {

    private static String url() {
        String url = System.getProperty("ssf.server.url");
        return url == null || url.isEmpty() ? null : url.endsWith("/") ? url : url + "/";
    }

    /** The base URL, ending in "/", or dflt when the setting is not given. */
    public static String baseUrl(String dflt) {
        String url = url();
        return url == null ? dflt : url;
    }

    /** The scheme of the base URL ("http"), or dflt. */
    public static String scheme(String dflt) {
        String url = url();
        return url == null ? dflt : url.substring(0, url.indexOf("://"));
    }

    /** The host of the base URL with its port ("127.0.0.1:8080"), or dflt. */
    public static String host(String dflt) {
        String url = url();
        return url == null ? dflt : url.substring(url.indexOf("://") + 3, url.indexOf('/', url.indexOf("://") + 3));
    }

    /** The server's RSA public key, or dflt. */
    public static String publicKey(String dflt) {
        String key = System.getProperty("ssf.server.key");
        return key == null || key.isEmpty() ? dflt : key;
    }

    private static final Pattern ORIGIN = Pattern.compile("^https?://[^/?#]*/?");

    /** An absolute http(s) URL moved onto the set server (path and query kept); else url. */
    public static String rewrite(String url) {
        String base = url();
        if (base == null || url == null) return url;
        Matcher m = ORIGIN.matcher(url);
        return m.find() ? base + url.substring(m.end()) : url;
    }
}
