package oms.mmc.app.helper;

/**
 * 由宿主 Activity 先把按键交给的 Fragment。
 */
public interface KeyDownListener extends oms.mmc.app.listener.KeyDownListener {
}
