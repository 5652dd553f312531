package oms.mmc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.pay.PersonOrderHolder;
import oms.mmc.user.PersonMap;
import oms.mmc.util.FortuneCalculator;

/**
 * 人档列表：每行显示姓名、出生日期（公历与农历）和运势进度条。
 */
public class LunarCalendar extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<PersonOrderHolder> data = new ArrayList<PersonOrderHolder>();

    public LunarCalendar(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** 出生日期文字，见 oms.mmc.calendar.LunarCalendar.formatDate */
    public static String formatBirthday(Context context, long millis) {
        return oms.mmc.calendar.LunarCalendar.formatDate(context, millis);
    }

    public void setData(List<PersonOrderHolder> data) {
        this.data = data == null ? new ArrayList<PersonOrderHolder>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PersonOrderHolder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.taisui_person_list_item, parent, false);
        }
        PersonMap person = getItem(position).getPersonMap();
        ((TextView) view.findViewById(R.id.taisui_person_item_name)).setText(person.getName());
        ((TextView) view.findViewById(R.id.taisui_person_item_day)).setText(formatBirthday(context, person.getDateTime()));
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(person.getDateTime());
        ((ProgressBar) view.findViewById(R.id.taisui_person_item_progress))
                .setProgress(FortuneCalculator.calculateLuckScore(context, CalendarUtil.solarToLunar(birth)));
        return view;
    }
}
