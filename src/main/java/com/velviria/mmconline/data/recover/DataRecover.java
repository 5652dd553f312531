/*
 * Restores purchased content for a token on a background AsyncTask. recover starts a RecoverTask,
 * whose doInBackground runs doRecover, and onPostExecute passes the resulting code to the callback
 * on the main thread. doRecover asks OrderManager for recovery data and passes each online order's
 * service content to PayContentJson.handlePayResult, together with the stored persons and records.
 * If no person is selected yet, it selects the id returned by the last such call. The code is 0
 * when the data is missing or has no product id, 2 once any order is online, and 1 otherwise.
 */
package com.velviria.mmconline.data.recover;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.model.PayContentJson;
import com.velviria.mmconline.data.selection.PersonSelection;
import oms.mmc.bazi.UmengConfig;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.util.LogUtil;

public class DataRecover {

    public interface BooleanCallback {
        void onResult(boolean success);
    }

    public interface IntCallback extends BooleanCallback {
        /**
         * @param code 0-失败; 1-查询成功但没有需要恢复的内容; 2-恢复成功
         */
        void onCode(int code);
    }

    /**
     * Returns at once; the outcome reaches the callback later, on the main thread.
     */
    public static void recover(Context context, String token, BooleanCallback callback) {
        new RecoverTask(context, token, callback).execute();
    }

    // /////////////////////////////////////////////////////////////
    //
    // inner
    //
    //

    private static int doRecover(Context context, String token) {
        // Starts at 1, meaning recovery data was found but no order needed restoring.
        int messageWhat = 1;
        String id = null;

        OrderManager.OrderRecoverData orderRecoverData = OrderManager.getInstance(context)
                .recoverOrderData(null, null, AppHelper.getDeviceInfo(context), token, UmengConfig.getUmengChannel(context));

        if (orderRecoverData != null && !TextUtils.isEmpty(orderRecoverData.getProductId())) {
            // 需要更新本地存储
            List<PersonMap> personLists = UserData.getPersons(context);
            // Both lists are loaded once and shared by every handlePayResult call in the loop
            // below.
            List<RecordMap> recordLists = UserData.getRecords(context);
            List<OrderManager.OrderContentData> contentDatas = orderRecoverData.getOrderContentDatas();
            for (OrderManager.OrderContentData data : contentDatas) {
                boolean isOnlinePay = data.getImportType().equals("online");
                if (isOnlinePay) {
                    MMCPayController.ServiceContent sc = data.getServiceContent();
                    // The code becomes 2 for any online order, even one whose service content is
                    // null and so restores nothing.
                    messageWhat = 2;
                    if (sc != null) {
                        if (LogUtil.DEBUG) {
                            LogUtil.log("[online][recover]", "需要恢复的SC内容 : " + sc.getContent());
                        }
                        if (context != null) {
                            // id is overwritten for each online order, so with several orders the
                            // value from the last call decides the selection.
                            id = PayContentJson.handlePayResult(context, sc, personLists, recordLists);
                        }
                    }
                }
            }
            if (context != null) {
                // A person already selected is never replaced; a new one is stored only when none
                // is saved and an id came back.
                if (TextUtils.isEmpty(PersonSelection.getSelectedPersonId(context)) && !TextUtils.isEmpty(id)) {
                    PersonSelection.saveSelectedPersonId(context, id);
                }
            }
        } else {
            messageWhat = 0;
        }
        return messageWhat;
    }

    public static class RecoverTask extends AsyncTask<Void, Void, Integer> {

        public RecoverTask(Context context, String token, BooleanCallback callback) {
            // The weak reference keeps the task from holding the Context alive; if it is gone
            // before work starts, the task yields 0.
            this.contextRef = new WeakReference<>(context);
            this.token = token;
            this.callback = callback;
        }

        private String token;
        private WeakReference<Context> contextRef;
        private BooleanCallback callback;

        @Override
        protected Integer doInBackground(Void... params) {
            if (contextRef.get() == null) {
                return 0;
            }
            return doRecover(contextRef.get(), token);
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Nothing is reported once the context is gone. onResult gets true only for code 2,
            // and an IntCallback also gets the raw code.
            if (callback != null && contextRef.get() != null) {
                callback.onResult(code == 2);
                if (callback instanceof IntCallback) {
                    ((IntCallback) callback).onCode(code);
                }
            }
        }
    }

}
