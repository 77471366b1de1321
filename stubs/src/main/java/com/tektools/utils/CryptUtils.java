// Stand-in for the host's crypto utilities: the MD5 digest of a string.
package com.tektools.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtils {

    /** 32 lower-case hex digits of the MD5 of the UTF-8 bytes. */
    public static String md5Hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuffer hex = new StringBuffer(32);
            for (int i = 0; i < digest.length; i++) {
                hex.append(Character.forDigit((digest[i] >> 4) & 0xF, 16)).append(Character.forDigit(digest[i] & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException("MD5 missing from this JDK", nsae);
        }
    }
}
