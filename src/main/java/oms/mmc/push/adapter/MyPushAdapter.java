/*
 * Default adapter used when no other class is named: it registers only PublicPushAction with
 * PushController.
 */
package oms.mmc.push.adapter;

import oms.mmc.push.PublicPushAction;
import oms.mmc.push.PushController;

/**
 * 默认适配器：只登记公共协议
 */
public class MyPushAdapter extends RemindAdapter {

    @Override
    public void onRegisterActions() {
        PushController.putPushAction(PublicPushAction.class);
    }
}
