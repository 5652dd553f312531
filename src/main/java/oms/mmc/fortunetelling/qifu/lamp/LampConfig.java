/*
 * Lamp configuration in one place: static request parameters in AppSettings, the placeholder image
 * chosen for a lamp, and the lamp catalogue JSON bundled as a raw resource. PAIMA_ID adds no
 * members, so PAIMA_ID.appId and AppSettings.appId name the same static field.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;

/**
 * 祈福明灯的配置: 接口参数、本地灯数据和灯的默认图片
 */
public class LampConfig {

    /**
     * 接口参数, 由 LampSetting 设置
     */
    public static class AppSettings {
        /** 付費點 */
        public static String appId = "";
        /** 用戶ID, 未登錄時為空 */
        public static String userId = "";
        /** 默認選中項目 */
        public static String status = "0";
        /** 類型標記 */
        public static String region = "";
        /** 支付組件在 ComponentRegistry 中的鍵 */
        public static String payVersionKey = "qifu_lamp_pay";
    }

    /**
     * 与 AppSettings 是同一组参数 (旧名称)
     */
    public static class PAIMA_ID extends AppSettings {
    }

    /**
     * 灯的占位图: 过期的灯用灰色图, 列表用小图, 其余用大图; 没有名字的用默认灯
     *
     * @param lampName 灯名
     * @param expired  是否过期
     * @param small    是否小图
     */
    public static int getLampImageRes(String lampName, boolean expired, boolean small) {
        // Checks run in order: a missing name first, then expired, then size. So ("", true, true)
        // gives the default lamp image, and ("x", true, true) gives the expired one.
        if (lampName == null || lampName.length() == 0) {
            return R.mipmap.qifu_lamp_default;
        }
        if (expired) {
            return R.mipmap.qifu_lamp_expired;
        }
        return small ? R.mipmap.qifu_lamp_small : R.mipmap.qifu_lamp_big;
    }

    /**
     * 随应用发布的灯数据 (res/raw/qifu_lamp_catalogue.json), 首次启动时导入数据库
     */
    public static String getLampJson() {
        // Opens the raw resource through the application held by LampSetting.
        InputStream in = LampSetting.getApplication().getResources().openRawResource(R.raw.qifu_lamp_catalogue);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded only after all bytes are collected, so a multibyte character split across
            // two reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure gives "{}", so callers still receive a parseable empty JSON object.
            return "{}";
        } finally {
            try {
                // Close errors are ignored once the content has been read or the fallback chosen.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
