/*
 * Reversibly masks byte arrays by XOR with the lowercase hex MD5 of a fixed string, and turns
 * masked bytes back into text.
 */
package org.solvivan.antivirus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptoUtil {
    private static String md5Hex(String data) {
        String hex = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(data.getBytes());
            byte[] digest = m.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0–255, so -1 becomes "ff". A single
                // digit such as "a" for 10 is padded to "0a", which keeps the hex at two
                // characters per byte.
                String h = Integer.toHexString(0xFF & digest[i]);
                if (h.length() == 1) hexString.append("0");
                hexString.append(h);
            }
            hex = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            ErrorLog.debug();
        }
        return hex;
    }

    public static byte[] xorCipher(byte[] text) {
        byte[] md5_key = md5Hex("vendor-site.example").toLowerCase().getBytes();
	byte[] result = new byte[text.length];
        // The key repeats every key length bytes, and XOR with the same key twice restores the
        // input, so the same method both masks and unmasks.
        for (int i=0;i<text.length;i++) result[i] = (byte)(text[i] ^ md5_key[i % md5_key.length]);
        return result;
    }

    public static String decodeToString(byte[] input) {
        return new String(xorCipher(input));
    }
}
