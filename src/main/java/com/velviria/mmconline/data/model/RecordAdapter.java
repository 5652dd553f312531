/*
 * Binds a couple record into a row, finding the man and the woman among its persons and writing
 * each name and formatted birth time. A birth time is cut after the day when that person's
 * isWeiZhi flag is set.
 */
package com.velviria.mmconline.data.model;

import android.content.Context;
import android.widget.TextView;

import com.velviria.mmconline.R;
import com.velviria.mmconline.view.BaseListAdapter;
import com.velviria.mmconline.view.ListItemHolder;

import java.util.Calendar;

import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.util.CalendarUtils;

public class RecordAdapter extends BaseListAdapter<RecordMap> {
    private Context context;

    public RecordAdapter(Context context, int layout) {
        super(layout, null);
        this.context = context;
    }

    @Override
    public void bindView(int position, RecordMap data, ListItemHolder holder) {
        TextView maleName = (TextView) holder.getView(R.id.com_velviria_online_male_name);
        TextView maleBirthday = (TextView) holder.getView(R.id.com_velviria_online_male_birthday);
        TextView femaleName = (TextView) holder.getView(R.id.com_velviria_online_female_name);
        TextView femaleBirthday = (TextView) holder.getView(R.id.com_velviria_online_female_birthday);
        PersonMap male = null;
        PersonMap female = null;
        // A nonzero gender counts as male and 0 as female; the last person of each gender wins.
        for (PersonMap p : data.getPersons()) {
            if (p.getGender() != 0) {
                male = p;
            } else {
                female = p;
            }
        }

        // If either partner is missing nothing is written, so the four text views keep whatever
        // they held before.
        if (male != null && female != null) {
            maleName.setText("姓名：" + male.getName());
            femaleName.setText("姓名：" + female.getName());

            // A single Calendar is reused, first for the man and then reset to the woman's time.
            Calendar cale = Calendar.getInstance();
            cale.setTimeInMillis(male.getDateTime());
            int year = cale.get(Calendar.YEAR);
            int month = cale.get(Calendar.MONTH) + 1;
            int day = cale.get(Calendar.DAY_OF_MONTH);
            int hour = cale.get(Calendar.HOUR_OF_DAY);

            String date = CalendarUtils.formatDateWithWeek(context, year, month, day, hour);
            if (male.getBoolean("isWeiZhi")) {
                date = date.substring(0, date.indexOf("日") + 1);
            }
            maleBirthday.setText("生辰：" + date);
            cale.setTimeInMillis(female.getDateTime());
            year = cale.get(Calendar.YEAR);
            month = cale.get(Calendar.MONTH) + 1;
            day = cale.get(Calendar.DAY_OF_MONTH);
            hour = cale.get(Calendar.HOUR_OF_DAY);

            date = CalendarUtils.formatDateWithWeek(context, year, month, day, hour);
            if (female.getBoolean("isWeiZhi")) {
                date = date.substring(0, date.indexOf("日") + 1);
            }
            femaleBirthday.setText("生辰：" + date);
        }
    }
}
