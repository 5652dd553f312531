/*
 * Base activity that turns a PaymentParams built by a subclass into a payment request and reacts
 * to how it ends. onCreate gets the payment manager from the version manager under "fy_ver_pay"
 * and registers this activity as its PayCallback; activity results and onDestroy are forwarded to
 * that manager. startPay and requestPay fill in pay type, price and id, and store the charm and
 * pay type in fields before calling pay. onPaySuccess later reads those fields to choose which
 * events to log. onPayCancel counts cancellations in shared preferences and shows a cancel-reason
 * dialog on the first and fifth one.
 */
package oms.mmc.fu.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import oms.mmc.file.FileNameUtil;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.order.PaymentParams;
import oms.mmc.fu.core.module.order.PaymentParams.PayType;
import oms.mmc.fu.core.module.order.PayOrderBase;
import oms.mmc.fu.core.module.price.PriceCalculator;
import oms.mmc.fu.core.module.push.LocalPushManager;
import oms.mmc.fu.core.ui.dialog.CancelReasonDialog;
import oms.mmc.fu.core.util.EventLogger;
import oms.mmc.fu.core.util.FuPrefs;
import oms.mmc.pay.PayCallback;
import oms.mmc.util.LogUtil;

/**
 * 支付
 */
public class FyBasePayableActivity extends FyBaseActivity implements PayCallback {
    /**
     * Set in onCreate; startPay, requestPay, onActivityResult and onDestroy all use it, so they
     * assume onCreate has already run.
     */
    private PayOrderBase payManager = null;
    /**
     * Charm and pay type of the latest payment request; onPaySuccess reads both, so it expects
     * startPay or requestPay to have run first.
     */
    private LingFu lingFu = null;
    private PaymentParams.PayType payType = null;

    /**
     * 取消对话框
     */
    private void onItemSelected(int id) {
        // The running cancel count is passed as the dialog id, so onPayCancel only ever passes 1
        // or 5.
        CancelReasonDialog crd = new CancelReasonDialog(this, id);
        crd.show();
    }

    /**
     * Subclass hook: the returned params must have fu set, because startPay and requestPay read
     * params.fu straight away; this default returns the blank object unchanged.
     */
    protected PaymentParams prepareParams(PaymentParams params) {
        return params;
    }

    /**
     * 支付
     * <p/>
     * type　为支付的类型　
     *
     * @param type 支付的类型
     */
    public void startPay(PayType type) {
        // Same steps as requestPay, except that a free charm does not update the local push record
        // here.
        PaymentParams params = prepareParams(new PaymentParams());
        lingFu = params.fu;
        payType = type;
        params.type = type;
        PriceCalculator priceCalculator = (PriceCalculator) getVersionManager().getVersion(this, "fy_ver_price");
        // A QING request for a free charm is priced 0 without asking the calculator; every other
        // case asks the PriceCalculator by charm type, charm id and pay type.
        params.price = (PayType.QING == type && params.fu.isFree()) ? 0 : priceCalculator.getPrice(params.fu.getType(), params.fu.getId(), type);
        if (PayType.QING == type) {
            // QING makes a new order id from the current nanoTime and writes it into the charm's
            // fuId as well; the other types reuse the charm's existing fuId as the order id.
            params.id = params.fu.fuId = FileNameUtil.createName(String.valueOf(System.nanoTime()));
        } else {
            params.id = params.fu.fuId;
        }
        payManager.pay(params);
    }

    protected void requestPay(PayType type) {
        PaymentParams params = prepareParams(new PaymentParams());
        lingFu = params.fu;
        payType = type;
        params.type = type;
        PriceCalculator priceCalculator = (PriceCalculator) getVersionManager().getVersion(this, "fy_ver_price");
        params.price = (PayType.QING == type && params.fu.isFree()) ? 0 : priceCalculator.getPrice(params.fu.getType(), params.fu.getId(), type);
        if (PayType.QING == type) {
            params.id = params.fu.fuId = FileNameUtil.createName(String.valueOf(System.nanoTime()));
        } else {
            params.id = params.fu.fuId;
        }
        //免费符：记录时间并重置推送次数
        if (params.fu.isFree()) {
            // Both calls depend only on the charm being free, whatever the pay type.
            LocalPushManager.getInstance(this).recordMianBqTime();
            LocalPushManager.getInstance(this).setMianPushCount(0);
        }
        payManager.pay(params);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //字体大小锁定为标准
        Configuration config = new Configuration();
        // Runs on every getResources call, so the default configuration is applied to the returned
        // Resources each time and not just once.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onPaySuccess(String orderId) {
        LogUtil.d("[pay] success. action=" + orderId);
        // A free QING charm logs only the limited event; every other success stores the paid flag,
        // logs the pay type, then logs one per-type event, and types other than QING, KAIGUANG and
        // JIACHI add nothing more.
        if (lingFu.isFree() && PayType.QING == payType) {
            EventLogger.logLimitedQingFu(this, lingFu);
        } else {
            FuPrefs.saveGmPaySucc(this, true);
            EventLogger.logPayType(this, lingFu.fuName, payType);
            switch (payType) {
                case QING:
                    EventLogger.logQingFu(this, lingFu.fuName);
                    break;
                case KAIGUANG:
                    EventLogger.logKaiGuang(this, lingFu.fuName);

                    break;
                case JIACHI:
                    EventLogger.logJiaChi(this, lingFu.fuName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPayCancel() {
        SharedPreferences setting = getSharedPreferences("od_setting", Context.MODE_PRIVATE);
        // The count lives under "od_cancel" in "od_setting" and persists between launches; the
        // first cancel reads 0, stores 1 and shows the dialog, the fifth stores 5 and shows it
        // again, and any other count shows nothing.
        int cancelNo = setting.getInt("od_cancel", 0) + 1;
        setting.edit().putInt("od_cancel", cancelNo).commit();
        if (cancelNo == 1 || cancelNo == 5) {
            onItemSelected(cancelNo);
        }
    }

    @Override
    public void onPayFailure() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after super so that the payment manager sees every result this activity
        // receives.
        payManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any payment call; setPayCallback below sends outcomes back to this
        // activity's PayCallback methods.
        payManager = (PayOrderBase) getVersionManager().getVersion(this, "fy_ver_pay");
        if (payManager == null) {
            LogUtil.e("请检查在Application中是否注册了'Version.PAY'对应的版本控制, 否则支付将不可用!!");
        }
        payManager.onCreate(savedInstanceState);
        payManager.setPayCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the payment manager release its state together with the activity.
        payManager.onDestroy();
    }


}
