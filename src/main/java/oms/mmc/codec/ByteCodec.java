/*
 * Computes an MD5 fingerprint as 32 lowercase hex characters, either from bytes or from the UTF-8
 * bytes of a string.
 */
package oms.mmc.codec;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数据指纹：字节的 MD5（小写十六进制）。
 */
public class ByteCodec {

    public static String toFingerprint(byte[] data) throws IOException {
        // Null bytes are reported as an IOException rather than a NullPointerException.
        if (data == null) {
            throw new IOException("no data");
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; the & 0xf drops sign
                // extension, so the byte -93 (0xA3) gives "a3".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** 文本的指纹（UTF-8 字节） */
    public static String toFingerprint(String text) {
        try {
            return toFingerprint(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // Any failure comes back as null, so callers must check the result.
            return null;
        }
    }
}
