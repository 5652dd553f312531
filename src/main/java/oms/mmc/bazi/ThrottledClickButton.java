/*
 * Lets a view's click go through at most once per six-hour cooldown. The last successful time is
 * kept in the default SharedPreferences under a key. The constructor decides once whether the view
 * gets a listener at all. A click forwards to the caller's listener and disables the view, and the
 * caller then reports the outcome through onChanged: success saves the time, failure re-enables
 * the view.
 */
package oms.mmc.bazi;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;

import oms.mmc.util.LogUtil;

/**
 * 对一个view进行控制点击次数
 *
 * 缺陷：依赖SharePreference
 */
public class ThrottledClickButton implements ChangeListener {
	/**
	 * 6 h × 3,600,000 ms = 21,600,000 ms.
	 */
	private static final long COLD_DOWN = 21600000L; //冷却时间6小时
	private Context context;
	private String prefKey = "";
	private OnClickListener clickListener;
	private View view;

	private ThrottledClickButton(View button, String preferenceKey) {
		this.view = button;
		this.context = button.getContext();
		this.prefKey = preferenceKey;
		bindClick();
	}

	public static ThrottledClickButton create(View view) {
		// Every view made this way shares one stored time, because the key is fixed.
		return createWithKey(view, "");
	}

	public static ThrottledClickButton createWithKey(View view, String preferenceKey) {
		return new ThrottledClickButton(view, preferenceKey);
	}

	private void bindClick() {

        // This is the only place a listener is attached, so a view whose cooldown is running at
        // construction never gets one.
        if (!isCooldownOver(System.currentTimeMillis())) { //如果冷却未结束
            view.setClickable(false);
        } else {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("[paybutton] onclicked");
					if (isCooldownOver(System.currentTimeMillis())) {
						if (clickListener != null) {
							clickListener.onClick(v);
						}
						view.setClickable(false);
					}
				}

			});
		}
	}

	private boolean isCooldownOver(long curTime) {
		long lastClickTime = readLastClickTime();
		// A stored 0 means no time was ever saved. Example: saved at T and clicked at T + 5 h
		// gives 18,000,000 ms, which is under the cooldown, so the result is false.
		return 0L == lastClickTime || curTime - lastClickTime >= COLD_DOWN;
	}

	private long readLastClickTime() {
		return PreferenceManager.getDefaultSharedPreferences(context).
				getLong(prefKey, 0L);
	}

	private void saveClickTime(long curTime) {
		PreferenceManager.getDefaultSharedPreferences(context).
		edit().putLong(prefKey, curTime).commit();
	}

	public void setClickListener(OnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

    //根据操作结果更新按钮状态
    @Override
	public void onChanged(boolean successOperation) {
        if (successOperation) {
            saveClickTime(System.currentTimeMillis()); //保存当前时间
            view.setClickable(false);
        } else {
            view.setClickable(true);
        }
	}
}
