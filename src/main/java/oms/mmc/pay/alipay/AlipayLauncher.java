/*
 * Runs an Alipay payment for a ready-made order string and reports the result to a
 * PaymentListener. pay calls onPayStart on the caller's thread, then runs the blocking PayTask
 * call on a new thread. It parses the result status and posts it back through a main-looper
 * Handler, so onSuccess, onCancel or onFailure always run on the main thread. getResultStatus is a
 * static parser that can be used on any Alipay result string.
 */
package oms.mmc.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import oms.mmc.pay.PaymentListener;
import oms.mmc.pay.util.PayLog;

/**
 * 支付宝客户端：在后台线程调起支付宝 SDK，并把结果（9000 成功，6001 取消，其余失败）交给监听
 */
public class AlipayLauncher {
    public static final String TAG = AlipayLauncher.class.getSimpleName();

    private final Activity activity;
    private final PaymentListener listener;
    /**
     * Bound to the main looper so that listener callbacks run on the UI thread, whichever thread
     * calls pay.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AlipayLauncher(Activity activity, PaymentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * @param orderId   订单号
     * @param orderInfo 支付宝订单串
     */
    public void pay(final Activity context, final String orderId, final String orderInfo) {
        listener.onPayStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until Alipay returns, which is why it runs on this worker
                // thread. The context argument wins when it is not null; otherwise the activity
                // from the constructor is used.
                String result = new PayTask(context != null ? context : activity).pay(orderInfo, true);
                final String status = getResultStatus(result);
                PayLog.info(TAG, "[AliPay] orderId=" + orderId + " result=" + result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            listener.onSuccess(orderId);
                        } else if ("6001".equals(status)) {
                            listener.onCancel(orderId);
                        } else {
                            // A null status from an empty or unparseable result also ends up here,
                            // as a failure with a null code.
                            listener.onFailure(orderId, status);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 取出 "resultStatus={9000};memo={...};result={...}" 中的 resultStatus
     */
    public static String getResultStatus(String result) {
        // Returns null for a null or empty result, and the caller treats that as a failure.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus=")) {
                // Example: "resultStatus={9000};memo={};result={x}" splits into
                // "resultStatus={9000}", the prefix is cut to "{9000}", and removing both braces
                // gives "9000".
                return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
            }
        }
        return null;
    }
}
