package oms.mmc.web;

/**
 * 宿主 Activity 可实现它，给网页支付换成自己的支付页。
 */
public interface ActivityClassProvider {

    Class getPayActivityClass();
}
