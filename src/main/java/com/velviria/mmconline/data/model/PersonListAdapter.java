/*
 * A plain BaseAdapter over a list of people that inflates one row layout per recycled view. It
 * caches the row's four child views in a tag holder so that they are looked up only once per view.
 * Binding matches PersonAdapter: name, a birth time cut to the day when isWeiZhi is set, and an
 * icon and label chosen by gender.
 */
package com.velviria.mmconline.data.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.mmconline.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.user.PersonMap;
import oms.mmc.util.CalendarUtils;

public class PersonListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's own list, which is shared rather
     * than copied.
     */
    private List<PersonMap> persons = new ArrayList<PersonMap>();
    private Context context;
    private LayoutInflater inflater;

    public PersonListAdapter(Context context, List<PersonMap> ps) {
        persons = ps;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public PersonMap getPerson(int position) {
        return persons.get(position);
    }

    /**
     * clear and addAll act on the shared list, so the caller's list changes too; passing that same
     * list object empties it before the copy.
     */
    public void setData(List<PersonMap> list) {
        persons.clear();
        persons.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return getPerson(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a new row: it is inflated once and its holder stored in the
        // tag. Recycled rows read the holder back, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_velviria_online_user_item, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.com_velviria_online_user_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.com_velviria_online_user_name);
            holder.genderView = (TextView) convertView.findViewById(R.id.com_velviria_online_user_gender);
            holder.birthdayView = (TextView) convertView.findViewById(R.id.com_velviria_online_user_birthday);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PersonMap data = getPerson(position);

        boolean isWeiZhi = data.getBoolean("isWeiZhi");

        holder.nameView.setText("姓名：" + data.getName());
        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(data.getDateTime());
        int year = cale.get(Calendar.YEAR);
        int month = cale.get(Calendar.MONTH) + 1;
        int day = cale.get(Calendar.DAY_OF_MONTH);
        int hour = cale.get(Calendar.HOUR_OF_DAY);

        String date = CalendarUtils.formatDateWithWeek(context, year, month, day, hour);
        // The date is cut after the first "日" for isWeiZhi people, dropping the weekday and hour;
        // with no "日" the text becomes empty.
        if (isWeiZhi) {
            date = date.substring(0, date.indexOf("日") + 1);
        }
        holder.birthdayView.setText("生辰：" + date);

        if (data.getGender() == 0) {
            holder.avatarView.setImageResource(R.drawable.com_velviria_online_female);
            holder.genderView.setText("性别：女");
        } else {
            holder.avatarView.setImageResource(R.drawable.com_velviria_online_male);
            holder.genderView.setText("性别：男");
        }

        return convertView;
    }

    /**
     * Static so that holders keep no reference to the adapter.
     */
    private static class ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView genderView;
        TextView birthdayView;
    }
}
