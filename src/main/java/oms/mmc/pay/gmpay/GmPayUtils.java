/*
 * Static helpers for a locally generated order id and for the order-content string that
 * OrderManager builds from device, channel and purchase details.
 */
package oms.mmc.pay.gmpay;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.util.AppHelper;

public class GmPayUtils {

    public static final String TAG = GmPayUtils.class.getSimpleName();

    /**
     * 建立一个Google Money订单号
     */
    public static String createOrderId() {
        // The result is "gm", the 14-digit yyyyMMddHHmmss local time, then Random.nextInt(99999),
        // a value from 0 to 99998 appended without padding, so a draw of 42 adds two digits and
        // 12345 adds five.
        String formateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        formateStr += new Random().nextInt(99999);
        return "gm" + formateStr;
    }

    public static String buildPayParams(Activity activity, String uid, String orderSN,
                                        String price, MMCPayController.ServiceContent serviceContent,
                                        String role, String serverName, int level) {
        // 获取设备信息
        String deviceInfo = AppHelper.getDeviceInfo(activity);
        // 获取渠道号
        String sc = AppHelper.getChannel(activity);
        // Device info and channel come from AppHelper, and the service content is passed in
        // encoded string form, so serviceContent must not be null.
        return OrderManager.buildOrderContent("1", orderSN, price,
                serviceContent.toEncodedString(), sc, "5", uid, deviceInfo, "CN", role, serverName, level).toString();
    }


}
