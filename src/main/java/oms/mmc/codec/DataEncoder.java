/*
 * Encodes request parameters as URL-safe Base64 on one line.
 */
package oms.mmc.codec;

import android.util.Base64;

/**
 * 请求参数的编码（URL 安全的 Base64，不换行）
 */
public class DataEncoder {

    public static String encode(String text) {
        // getBytes() uses the platform default charset, not a fixed one.
        return encodeBytes(text.getBytes());
    }

    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
