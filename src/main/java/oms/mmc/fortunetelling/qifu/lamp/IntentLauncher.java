/*
 * Starts QiFuMainActivity, QiFuMakeWishActivity and PayPageActivity with explicit intents and
 * fixed extra keys. Every launcher sets FLAG_ACTIVITY_NEW_TASK, replacing any other flags, so it
 * can be called from a non-activity context such as a receiver or the application.
 */
package oms.mmc.fortunetelling.qifu.lamp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;
import oms.mmc.fortunetelling.qifu.module.activity.PayPageActivity;
import oms.mmc.fortunetelling.qifu.module.activity.QiFuMakeWishActivity;

public class IntentLauncher {

    /**
     * Always sends intent_jump_qiandenglou as false and leaves intent_show_gf_button unset.
     */
    public static void launchMainActivity(Context context) {
        Intent intent = new Intent(context, QiFuMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_jump_qiandenglou", false);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchMakeWish(Context context, String id) {
        Intent makeWishIntent = new Intent(context, QiFuMakeWishActivity.class);
        Bundle makeWishBundle = new Bundle();
        // This key carries either an order id or a lamp id, the same key launchPayPage uses.
        makeWishBundle.putString("intent_mingdeng_orderid_or_lamp_id", id);
        makeWishIntent.putExtras(makeWishBundle);
        makeWishIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(makeWishIntent);
    }

    public static void launchPayPage(Context context, String orderId, boolean isGotoWish, boolean isRequestOrder) {
        Intent toPayIntent = new Intent(context, PayPageActivity.class);
        Bundle payBundle = new Bundle();
        payBundle.putString("intent_mingdeng_orderid_or_lamp_id", orderId);
        payBundle.putBoolean("intent_is_goto_wish", isGotoWish);//是否去写愿望
        // isRequestOrder is stored under the intent_pay_is_lamp_id key.
        payBundle.putBoolean("intent_pay_is_lamp_id", isRequestOrder);
        toPayIntent.putExtras(payBundle);
        toPayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(toPayIntent);
    }

    /**
     * Like launchMainActivity, but the caller sets both main-screen flags.
     */
    public static void launchMainActivityWithOptions(Context context, boolean jumpQianDengLou, boolean showGfButton) {
        Intent qidengIntent = new Intent(context, QiFuMainActivity.class);
        Bundle qiBundle = new Bundle();
        qiBundle.putBoolean("intent_jump_qiandenglou", jumpQianDengLou);
        qiBundle.putBoolean("intent_show_gf_button", showGfButton);
        qidengIntent.putExtras(qiBundle);
        qidengIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(qidengIntent);
    }

}
