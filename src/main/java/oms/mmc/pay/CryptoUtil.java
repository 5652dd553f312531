/*
 * Converts between text and Base64 with NO_WRAP, so the output has no line breaks; encrypt and
 * decrypt simply call encode and decode. Example: "ab" encodes to "YWI=".
 */
package oms.mmc.pay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 订单内容的可逆编码（本地缓存与上传服务器的 ServiceContent）。
 * encrypt/decrypt 与 encode/decode 是同一编码，两边写入的缓存可以互读。
 */
public class CryptoUtil {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return encode(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encrypt(String text) {
        return encode(text);
    }

    public static byte[] decrypt(String text) {
        return decode(text);
    }
}
