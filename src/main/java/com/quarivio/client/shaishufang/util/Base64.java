/*
 * Encoding uses the basic encoder. Decoding uses the MIME decoder, which ignores any character
 * outside the Base64 alphabet, not only line breaks. Example: encode("hi") gives "aGk=".
 */
package com.quarivio.client.shaishufang.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of text (UTF-8) without line breaks; decoding skips line breaks, as in the PEM body of
 * AppConstants.encodedKey.
 */
public class Base64 {

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        // Throws IllegalArgumentException on bad padding. Other stray characters are skipped
        // instead of rejected.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
