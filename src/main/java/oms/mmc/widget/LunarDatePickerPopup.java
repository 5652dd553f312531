package oms.mmc.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import oms.mmc.R;

/**
 * 底部弹出的生辰选择框：公历/农历、年、月、日、时辰，确定后回调监听者。
 */
public class LunarDatePickerPopup extends PopupWindow implements View.OnClickListener {

    private final LunarDateTimeView dateView;
    private LunarDateTimeView.LunarDateListener dateListener;
    private LunarDateTimeView.OnDateSetListener dateSetListener;

    public LunarDatePickerPopup(Activity activity, LunarDateTimeView.LunarDateListener listener) {
        this(activity);
        this.dateListener = listener;
    }

    public LunarDatePickerPopup(Activity activity, LunarDateTimeView.OnDateSetListener listener) {
        this(activity);
        this.dateSetListener = listener;
    }

    private LunarDatePickerPopup(Activity activity) {
        super(activity);
        View content = LayoutInflater.from(activity).inflate(R.layout.oms_mmc_lunar_date_popup, null);
        dateView = (LunarDateTimeView) content.findViewById(R.id.oms_mmc_lunar_popup_picker);
        content.findViewById(R.id.oms_mmc_lunar_popup_ok).setOnClickListener(this);
        content.findViewById(R.id.oms_mmc_lunar_popup_cancel).setOnClickListener(this);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setCancelable(true);
    }

    /** false 时点弹框外面不会关闭，只能用取消或确定关闭 */
    public void setCancelable(boolean cancelable) {
        setFocusable(cancelable);
        setOutsideTouchable(cancelable);
    }

    /** false 时只用公历（隐藏公历/农历切换） */
    public void setShowLunar(boolean showLunar) {
        if (!showLunar) {
            dateView.setDateType(1);
        }
        dateView.getTypeView().setVisibility(showLunar ? View.VISIBLE : View.GONE);
    }

    public void show(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oms_mmc_lunar_popup_ok) {
            dateView.dispatchDate(dateListener, dateSetListener);
        }
        dismiss();
    }
}
