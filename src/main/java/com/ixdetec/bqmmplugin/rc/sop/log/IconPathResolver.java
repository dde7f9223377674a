package com.ixdetec.bqmmplugin.rc.sop.log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests: the request signature hash and the cache key of an icon URL.
 */
public class IconPathResolver {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of the string.
     */
    public static String hash(String value) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(digest.length << 1);
        for (byte b : digest) {
            hex.append(Character.forDigit((b & 0xF0) >> 4, 16));
            hex.append(Character.forDigit(b & 0x0F, 16));
        }
        return hex.toString();
    }

    /**
     * A stable key for an icon URL, used as the guid of the icon.
     */
    public static String resolvePath(String url) {
        return hash(url);
    }
}
