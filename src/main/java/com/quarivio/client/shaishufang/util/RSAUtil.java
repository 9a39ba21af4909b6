/*
 * Encrypts bytes with an RSA public key rebuilt from its X.509 encoding, returning Base64 text, or
 * null on any failure.
 */
package com.quarivio.client.shaishufang.util;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding. Text longer than one block (key bytes - 11) is encrypted block by
 * block; the cipher blocks are joined and the whole is given as Base64.
 */
public class RSAUtil {

    /** The public key from its X.509 encoding, or null when the bytes hold none. */
    public static PublicKey restorePublicKey(byte[] encoded) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static String RSAEncode(RSAPublicKey key, byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The block size is the modulus length in bytes minus the 11 bytes that PKCS#1 padding
            // needs. A 1024-bit key gives 128 - 11 = 117, so 300 plain bytes go as 117, 117 and 66
            // and come out as three 128-byte blocks.
            int block = (key.getModulus().bitLength() + 7) / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += block) {
                out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
            }
            return Base64.encode(out.toByteArray());
        } catch (GeneralSecurityException | java.io.IOException e) {
            return null;
        }
    }
}
