package oms.mmc.adapter;

import android.content.Context;
import android.widget.ProgressBar;

import java.util.Calendar;

import oms.mmc.app.adapter.CommonAdapter;
import oms.mmc.app.adapter.ViewHolder;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.pay.PersonOrderHolder;
import oms.mmc.user.PersonMap;
import oms.mmc.util.FortuneCalculator;

/**
 * 人档列表：每行显示姓名、出生日期（公历与农历）和运势进度条。
 */
public class LunarCalendar extends CommonAdapter<PersonOrderHolder> {

    public LunarCalendar(Context context) {
        super(context, R.layout.taisui_person_list_item);
    }

    /** 出生日期文字，见 oms.mmc.calendar.LunarCalendar.formatDate */
    public static String formatBirthday(Context context, long millis) {
        return oms.mmc.calendar.LunarCalendar.formatDate(context, millis);
    }

    @Override
    public void convert(ViewHolder helper, PersonOrderHolder item) {
        PersonMap person = item.getPersonMap();
        helper.setText(R.id.taisui_person_item_name, person.getName());
        helper.setText(R.id.taisui_person_item_day, formatBirthday(context, person.getDateTime()));
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(person.getDateTime());
        ((ProgressBar) helper.getView(R.id.taisui_person_item_progress))
                .setProgress(FortuneCalculator.calculateLuckScore(context, CalendarUtil.solarToLunar(birth)));
    }
}
