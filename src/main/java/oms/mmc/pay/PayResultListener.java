package oms.mmc.pay;

/**
 * 支付结果回调
 *
 */
public interface PayResultListener  {


    void onFinish();

    /**
     * 支付失败调用
     * @param serviceId
     * @param msg
     */
    void onFailure(String serviceId, String msg);

    /**
     * 取消支付调用
     * @param serviceId
     */
   void onCancel(String serviceId);

    /**
     * 支付成功调用
     * @param serviceId
     */
    void onSuccess(String serviceId);
}
