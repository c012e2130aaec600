/*
 * Computes lowercase hexadecimal MD5 digests through a static method; the singleton instance holds
 * no state.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.LoggerFactory;

/**
 * Klasse für md5 Hashs
 * 
 */
public final class Md5Hash {

    private static Md5Hash instance = new Md5Hash();

    public static synchronized Md5Hash getInstance() {
        return instance;
    }

    public static String makeMD5(String text) {
        try {
            // The text is trimmed first, so " a " and "a" give the same hash.
            final byte[] mdbytes = MessageDigest.getInstance("MD5").digest(text.trim().getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                // %02x turns each of the 16 bytes into two hex digits, including negative bytes,
                // so the result is 32 characters long.
                sb.append(String.format("%02x", mdbyte));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LoggerFactory.getLogger("GAMESTATS").error("No Such Algorithm Exception!");
            // If MD5 is unavailable, an empty string is returned instead of a hash.
            return "";
        }
    }

}
