/*
 * Binds one stored person into a list row through a shared holder, writing name, gender icon and
 * label, and a formatted birth time. When the person's isWeiZhi flag is set, the birth text is cut
 * after the day so that no hour is shown.
 */
package com.velviria.mmconline.data.model;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.mmconline.R;
import com.velviria.mmconline.view.BaseListAdapter;
import com.velviria.mmconline.view.ListItemHolder;

import java.util.Calendar;

import oms.mmc.user.PersonMap;
import oms.mmc.util.CalendarUtils;

public class PersonAdapter extends BaseListAdapter<PersonMap> {
    private Context context;

    public PersonAdapter(Context context, int layout) {
        // Starts with null data, so the rows come from whatever list is given to the base adapter
        // later.
        super(layout, null);
        this.context = context;
    }

    @Override
    public void bindView(int position, PersonMap data, ListItemHolder holder) {

        ImageView imageIV = (ImageView) holder.getView(R.id.com_velviria_online_user_iv);
        TextView userName = (TextView) holder.getView(R.id.com_velviria_online_user_name);
        TextView userGender = (TextView) holder.getView(R.id.com_velviria_online_user_gender);
        TextView userBirthday = (TextView) holder.getView(R.id.com_velviria_online_user_birthday);

        boolean isWeiZhi = data.getBoolean("isWeiZhi");

        userName.setText("姓名：" + data.getName());
        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(data.getDateTime());
        int year = cale.get(Calendar.YEAR);
        // Calendar months are zero-based, so January (0) is passed as 1.
        int month = cale.get(Calendar.MONTH) + 1;
        int day = cale.get(Calendar.DAY_OF_MONTH);
        int hour = cale.get(Calendar.HOUR_OF_DAY);

        String date = CalendarUtils.formatDateWithWeek(context, year, month, day, hour);
        if (isWeiZhi) {
            // Keeps text up to and including the first "日", so "1990年5月3日 星期四 辰时" becomes
            // "1990年5月3日". If "日" is absent, indexOf gives -1 and the result is empty.
            date = date.substring(0, date.indexOf("日") + 1);
        }
        userBirthday.setText("生辰：" + date);

        // Gender 0 is shown as female; every other value falls through to male.
        if (data.getGender() == 0) {
            imageIV.setImageResource(R.drawable.com_velviria_online_female);
            userGender.setText("性别：女");
        } else {
            imageIV.setImageResource(R.drawable.com_velviria_online_male);
            userGender.setText("性别：男");
        }
    }

}
