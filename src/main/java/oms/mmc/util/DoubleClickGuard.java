/*
 * Rejects repeated clicks by remembering the time and id of the last accepted click in static
 * fields shared by every caller.
 */
package oms.mmc.util;

import android.util.Log;

public class DoubleClickGuard {
    private static long lastClickTime = 0;      // 上次点击的时间
    
    private static long intervalMillis = 800;    // 时间间隔(毫秒)
    
    private static int lastClickId = -1;
    
    public static boolean isFastDoubleClick(){
        return isFastDoubleClick(-1, intervalMillis);
    }
    
    public static boolean isFastDoubleClick(int clickId, long intervalMillis) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
       // A click is a repeat only if its id matches the last one and it comes within
       // intervalMillis. Repeats do not reset the time, so with 800 ms, clicks at 0, 500 and 900
       // ms are accepted, rejected, accepted.
       if (lastClickId == clickId && lastClickTime > 0 && timeD < intervalMillis) {
            Log.v("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        }else{
            lastClickTime = time;
            lastClickId = clickId;            
        }
        return false;
    }
    
    
}
