package oms.mmc.util;

import android.icu.text.Transliterator;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 请求数据与在线参数的编码（UTF-8 + Base64），以及简繁转换。
 */
public class StringCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** encode 的逆运算；不是编码过的文本时原样返回 */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** 简体转繁体（系统 ICU，Android 10 起）；更早的系统原样返回 */
    public static String convert(String text) {
        if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        return Transliterator.getInstance("Hans-Hant").transliterate(text);
    }
}
