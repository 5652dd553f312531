package oms.mmc.pay;

/**
 * 支付组件通知页面的结果回调：BaseOrderModule 用 onPaySuccess/onPayFailure/onPayCancel，
 * qifu 的 PayPageActivity 实现 onPayBegin/onPayResult/onPayCancelled；页面只实现它用到的。
 */
public interface PayCallback {

    /** 没有另写时交给 onPayResult（qifu 页面用这个名字） */
    default void onPaySuccess(String orderId) {
        // If neither onPaySuccess nor onPayResult is overridden, success is silently ignored. The
        // same applies to onPayCancel and onPayCancelled.
        onPayResult(orderId);
    }

    default void onPayFailure() {
    }

    /** 没有另写时交给 onPayCancelled（qifu 页面用这个名字） */
    default void onPayCancel() {
        onPayCancelled();
    }

    default void onPayBegin() {
    }

    /** 支付后服务器返回的结果（JSON） */
    default void onPayResult(String data) {
    }

    default void onPayCancelled() {
    }
}
