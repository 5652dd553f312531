/*
 * Builds the order server's endpoint URLs by appending a fixed path to HOST, with one static
 * getter per operation: product lookup by service id, lookup by web order number, payment status
 * check, order creation, purchase recovery, local order upload, GM purchase submission and the
 * gift list. Each getter concatenates at call time, so changing HOST moves every endpoint at once.
 * The class holds no instance state, and callers use only its static methods.
 */
package oms.mmc.pay;

/**
 * 订单服务器的地址与签名。
 * 原库的密钥与地址是隐藏的字符串，这里不还原：buildKey 不解码，签名校验不通过。
 * 地址的主机经 HttpManager 的主机设置（velviria.http.base / setHostOverride）指向本机的订单服务。
 */
public class PaySigner {

    /** 订单服务器主机 */
    public static final String HOST = "http://pay.fortune.example";

    public static String getAppKey() {
        return "";
    }

    /** 按服务ID获取商品信息 */
    public static String getOrderUrl() {
        return HOST + "/order/product";
    }

    /** 按网页订单号获取商品信息 */
    public static String getOnlineOrderUrl() {
        return HOST + "/order/online";
    }

    /** 查询订单支付状态 */
    public static String getCheckUrl(String payMode) {
        return HOST + "/order/check";
    }

    /** 创建订单 */
    public static String getAddUrl() {
        return HOST + "/order/add";
    }

    /** 恢复已购订单 */
    public static String getRecoverUrl() {
        return HOST + "/order/recover";
    }

    /** 上传本地订单 */
    public static String getValidateUrl() {
        return HOST + "/order/validate";
    }

    /** 提交GM购买数据 */
    public static String getGoogleUrl() {
        return HOST + "/order/google";
    }

    /** 优惠礼包列表 */
    public static String getPrizeUrl() {
        return HOST + "/order/prize";
    }

    /**
     * 签名校验：没有密钥，任何签名都不通过
     */
    public static boolean verify(String content, String sign) {
        return false;
    }

    /**
     * 签名：没有密钥，返回空串
     */
    public static String sign(String content) {
        return "";
    }

    /**
     * 由编码数组生成的隐藏字符串：不解码，返回空串
     */
    public static String buildKey(int[] codes) {
        return "";
    }

    /**
     * 隐藏字符串的解码：不解码，返回空串
     */
    public static String decode(int[] codes) {
        return "";
    }
}
