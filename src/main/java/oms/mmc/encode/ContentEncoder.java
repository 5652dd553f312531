/*
 * Encodes order server request content by passing it to CryptoUtil.encode unchanged.
 */
package oms.mmc.encode;

import oms.mmc.pay.CryptoUtil;

/**
 * 提交给订单服务器的请求内容编码（与订单内容同一编码）
 */
public class ContentEncoder {

    public static String encode(String content) {
        return CryptoUtil.encode(content);
    }
}
