package oms.mmc.app.listener;

import android.view.KeyEvent;

/**
 * 由宿主 Activity 先把按键交给的 Fragment（BaseFragmentActivity.onKeyDown）。
 */
public interface KeyDownListener {

    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
