/*
 * Builds the MD5 digest of a string's UTF-8 bytes and writes each of the 16 digest bytes as two
 * hex digits, high half first.
 */
package com.tellefen.xu.jumai.tools;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest.
 */
public class MD5 {

    /**
     * MD5 of the UTF-8 bytes of input, as 32 lower-case hex characters. null gives "".
     */
    public static String md5(String input) {
        if (input == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(input.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xF
                // is 10, written as 'a'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this exception is not expected in
            // practice.
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
