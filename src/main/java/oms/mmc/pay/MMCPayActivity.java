/*
 * Hosts the payment fragment full-screen and routes system callbacks to it. onCreate adds the
 * fragment, built from the launching intent, under a fixed tag. Every later callback looks it up
 * by that tag instead of keeping a reference, so it still finds the instance the fragment manager
 * restored after recreation. Back presses, activity results and permission results reach the
 * fragment only when it exists; activity results also need its pay controller.
 */
package oms.mmc.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 支付页：承载 MMCPayFragment。结果码 1001 成功、1002 失败、1003 取消，
 * 参数以 "com_velviria_pay_intent_params" 带回。
 */
public class MMCPayActivity extends FragmentActivity {

    private static final String FRAGMENT_TAG = "mmc_pay_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second copy under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MMCPayFragment.newInstance(getIntent()), FRAGMENT_TAG)
                    .commit();
        }
    }

    private MMCPayFragment getPayFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        return fragment instanceof MMCPayFragment ? (MMCPayFragment) fragment : null;
    }

    @Override
    public void onBackPressed() {
        // A missing fragment or missing params falls through to the default back press, which
        // finishes the activity.
        MMCPayFragment fragment = getPayFragment();
        // 支付中不允许返回；否则先把支付状态设为结果再关闭
        if (fragment != null && fragment.intentParams != null && fragment.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first because FragmentActivity itself routes requests that a fragment
        // started, which carry the fragment's index in the upper 16 bits. Only codes with those
        // bits at zero were started by the activity, and only those are passed on below, so no
        // result reaches the fragment twice.
        super.onActivityResult(requestCode, resultCode, data);
        // GM 与银联的支付界面由 activity 打开，结果交给支付页
        if ((requestCode >> 16) == 0) {
            MMCPayFragment fragment = getPayFragment();
            if (fragment != null && fragment.payController != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same split as onActivityResult: super already delivers permission requests that the
        // fragment started.
        if ((requestCode >> 16) == 0) {
            MMCPayFragment fragment = getPayFragment();
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
