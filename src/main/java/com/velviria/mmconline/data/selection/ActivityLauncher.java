/*
 * Opens the screen for a numbered menu entry. Entry 0 goes straight to the main online activity;
 * the others are mapped to an internal type stored in an OnLineTransData. That data and the web
 * params are then sent as extras to a detail activity, or to the couple activity when the mapped
 * type is 6.
 */
package com.velviria.mmconline.data.selection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velviria.mmconline.OnLineMeaActivity;
import com.velviria.mmconline.OnLineMeaDetailActivity;
import com.velviria.mmconline.OnLineMeaHehunActivity;
import com.velviria.mmconline.data.model.OnLineTransData;

import oms.mmc.web.WebIntentParams;

public class ActivityLauncher {

    /**
     * 使用intent跳转到对应的页面
     */
    public static void launchByType(Context ctx, WebIntentParams params, int type) {
        // Built before the switch but only used by the non-zero cases.
        OnLineTransData linesData = new OnLineTransData();
        // Converts the caller's index into the internal type; for example, index 4 becomes 6,
        // which selects the couple screen below.
        switch (type) {
            // Returns early, so the intent code below never runs for index 0.
            case 0:
                OnLineMeaActivity.start(ctx, params);
                return;
            case 1:
                linesData.setType(3);
                break;
            case 2:
                linesData.setType(7);
                break;
            case 3:
                linesData.setType(5);
                break;
            case 4:
                linesData.setType(6);
                break;
            case 5:
                linesData.setType(4);
                break;
            case 6:
                linesData.setType(9);
                break;
            case 7:
                linesData.setType(1);
                break;
            case 8:
                linesData.setType(8);
                break;
            case 9:
                linesData.setType(2);
                break;
            case 10:
                linesData.setType(11);
                break;
            case 11:
                linesData.setType(12);
                break;
        }

        // For an index outside 1 to 11, setType is never called, so this is whatever
        // OnLineTransData starts with.
        int mType = linesData.getType();
        try {
            Intent intent = null;
            if (mType == 6) {
                intent = new Intent(ctx, OnLineMeaHehunActivity.class);
            } else {
                intent = new Intent(ctx, OnLineMeaDetailActivity.class);
            }
            intent.putExtra("ext_data", linesData);
            intent.putExtra("ext_data_2", params);
            // Starting an activity from a non-Activity context such as an application context
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Launch failures are swallowed, so the caller gets no sign that nothing opened.
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
