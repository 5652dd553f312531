/*
 * Shows LingFu records in a RecyclerView, one row per record inflated from fy_my_lingfu_item.
 * setData sorts the given list and keeps it; getItemCount and onBindViewHolder both read that same
 * list, so setData has to run before the adapter is attached. Each bind fills the name, label, box
 * image, status text, date and an expiry notice, then wires two clicks to a LingFuClickListener:
 * the status text calls onUseLingFu and the whole row calls onViewLingFu. The listener field is
 * read at click time, so a listener set after binding still receives clicks.
 */
package oms.mmc.fu.core.mylingfu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;

public class LingFuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<LingFu> lingFus;

    private LingFuClickListener listener;

    public void setData(List<LingFu> data) {
        // Sorts the caller's list in place, ascending by firstBuyTime; a null on either side
        // compares as equal. For example, times 200, 100, 300 become 100, 200, 300, so the oldest
        // purchase is shown first.
        Collections.sort(data, new Comparator<LingFu>() {
            @Override
            public int compare(LingFu o1, LingFu o2) {
                return (o1 == null || o2 == null) ? 0 : (o1.firstBuyTime > o2.firstBuyTime ? 1 : (o1.firstBuyTime < o2.firstBuyTime ? -1 : 0));
            }
        });
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // on the next bind.
        this.lingFus = data;
    }


    @Override
    public int getItemCount() {
        return lingFus.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createLingFuViewHolder(viewGroup, i);
    }


    /**
     * There is only one row layout, so viewType is not used.
     */
    public LingFuViewHolder createLingFuViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fy_my_lingfu_item, parent, false);
        return new LingFuViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        LingFuViewHolder lingFuHolder = (LingFuViewHolder) holder;

        final LingFu fu = lingFus.get(position);
        lingFuHolder.itemView.setTag(fu);
        // Reuses the row's existing layout params when present and otherwise creates wrap-content
        // ones, so the margins below can also be set on a freshly inflated view.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) lingFuHolder.itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        // Margins are in pixels. With three rows the top margins are 75, 30, 30 and the bottom
        // margins are 0, 0, 30, which gives the first and last rows extra space.
        if (position == 0 && lingFuHolder.itemView.getTag() == fu) {
            layoutParams.topMargin = 75;
        } else {
            layoutParams.topMargin = 30;
        }

        if (position == lingFus.size() - 1 && lingFuHolder.itemView.getTag() == fu) {
            layoutParams.bottomMargin = 30;
        } else {
            layoutParams.bottomMargin = 0;
        }
        lingFuHolder.itemView.setLayoutParams(layoutParams);


        Context context = holder.itemView.getContext();

        lingFuHolder.nameText.setText(fu.fuName);


        // Without a userLabel the label view is GONE, so it takes no space in the row.
        if (fu.userLabel != null) {
            lingFuHolder.labelText.setVisibility(View.VISIBLE);
            lingFuHolder.labelText.setText(context.getString(R.string.fy_my_lingfu_gengming).concat(fu.userLabel.name));
        } else {
            lingFuHolder.labelText.setVisibility(View.GONE);
        }


        bindBoxStatus(lingFuHolder, fu);


        // The first matching branch wins: kaiguang without jiachi, then qingfu without kaiguang,
        // then any jiachi.
        if (fu.isKaiguang() && !fu.isJiachi()) {
            lingFuHolder.statusText.setText(context.getString(R.string.fy_my_lingfu_jia_now));
        } else if (fu.isQingfu() && !fu.isKaiguang()) {
            lingFuHolder.statusText.setText(context.getString(R.string.fy_my_lingfu_kai_now));
        } else if (fu.isJiachi()) {
            lingFuHolder.statusText.setText(context.getString(R.string.fy_my_lingfu_jia_more));
        }


        // Both times are treated as epoch milliseconds and shown as yyyy-MM-dd in the device
        // locale; a firstBuyTime of 0 falls back to lastTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(fu.firstBuyTime == 0 ? fu.lastTime : fu.firstBuyTime);
        lingFuHolder.dateText.setText(sdf.format(date));


        // This block has to run after the status selection above, because an expired record
        // replaces that status text.
        if (LingFu.isExpired(fu)) {
            lingFuHolder.expiredText.setVisibility(View.VISIBLE);
            lingFuHolder.expiredText.setText(context.getString(R.string.fy_my_lingfu_guoqi_tip));
            lingFuHolder.statusText.setText(context.getString(R.string.fy_my_lingfu_huafu_tip));
        } else {
            // Works from the fractional days left. For 0.4 days the floor is 0, so it shows
            // ceil(0.4 × 24) = 10 hours. For 12.6 days the floor is 12, which is in range, and
            // rint gives 13 days. For 30.7 days the floor is 30, still shown, as 31. At 31.2 days,
            // or below 0, the notice is hidden.
            float invalidDays = LingFu.getInvalidDayFromToday(fu);
            int invalidDayFloor = (int) Math.floor(invalidDays);
            if (invalidDayFloor <= 30 && invalidDayFloor >= 0) {
                if (invalidDayFloor == 0) {
                    int hours = (int) Math.ceil(invalidDays * 24);

                    lingFuHolder.expiredText.setVisibility(View.VISIBLE);
                    lingFuHolder.expiredText.setText(String.format(context.getString(R.string.fy_my_lingfu_guoqi_tip2), hours));

                } else {
                    lingFuHolder.expiredText.setVisibility(View.VISIBLE);
                    int intRound = (int) Math.rint(invalidDays);
                    lingFuHolder.expiredText.setText(String.format(context.getString(R.string.fy_my_lingfu_guoqi_tip1), intRound));
                }
            } else {
                lingFuHolder.expiredText.setVisibility(View.GONE);
            }
        }


        // The listeners are set again on every bind and capture this position's record, so a
        // recycled row reports the record it currently shows.
        lingFuHolder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUseLingFu(fu);
                }

            }
        });

        lingFuHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewLingFu(fu);
                }
            }
        });
    }


    /**
     * The init drawable remains only when fu is null. Type 7 with id 3, 4, 6 or 7 gets its own
     * drawable set, and every other record uses the general jia, kai and qing images. For ids 3, 6
     * and 7, jiachi and kaiguang map to the same image.
     */
    private void bindBoxStatus(LingFuViewHolder holder, LingFu fu) {

        int imageRes = R.drawable.fy_dade_box_status_init;

        if (fu != null && fu.getType() == 7) {
            if (fu.getId() == 3) {
                if (fu.isJiachi()) {
                    imageRes = R.drawable.fy_dade_box_status_kai_geren;
                } else if (fu.isKaiguang()) {
                    imageRes = R.drawable.fy_dade_box_status_kai_geren;
                } else {
                    imageRes = R.drawable.fy_dade_box_status_qing_geren;
                }
            } else if (fu.getId() == 4) {
                if (fu.isJiachi()) {
                    imageRes = R.drawable.fy_dade_box_status_jia_hejia;
                } else if (fu.isKaiguang()) {
                    imageRes = R.drawable.fy_dade_box_status_kai_hejia;
                } else {
                    imageRes = R.drawable.fy_dade_box_status_qing_hejia;
                }
            } else if (fu.getId() == 6) {
                if (fu.isJiachi()) {
                    imageRes = R.drawable.fy_dade_box_status_kai_cy;
                } else if (fu.isKaiguang()) {
                    imageRes = R.drawable.fy_dade_box_status_kai_cy;
                } else {
                    imageRes = R.drawable.fy_dade_box_status_qing_cy;
                }
            } else if (fu.getId() == 7) {
                if (fu.isJiachi()) {
                    imageRes = R.drawable.fy_dade_box_status_kai_ll;
                } else if (fu.isKaiguang()) {
                    imageRes = R.drawable.fy_dade_box_status_kai_ll;
                } else {
                    imageRes = R.drawable.fy_dade_box_status_qing_ll;
                }
            } else {
                if (fu.isJiachi()) {
                    imageRes = R.drawable.fy_dade_box_status_jia;
                } else if (fu.isKaiguang()) {
                    imageRes = R.drawable.fy_dade_box_status_kai;
                } else {
                    imageRes = R.drawable.fy_dade_box_status_qing;
                }
            }

        } else if (fu != null) {
            if (fu.isJiachi()) {
                imageRes = R.drawable.fy_dade_box_status_jia;
            } else if (fu.isKaiguang()) {
                imageRes = R.drawable.fy_dade_box_status_kai;
            } else {
                imageRes = R.drawable.fy_dade_box_status_qing;
            }
        }
        holder.boxImage.setImageResource(imageRes);
    }


    /**
     * Receives row clicks: onUseLingFu comes from the status text and onViewLingFu from the whole
     * row.
     */
    public interface LingFuClickListener {
        void onUseLingFu(LingFu fu);

        void onViewLingFu(LingFu fu);
    }

    /**
     * 设置点击事件
     *
     * @param listener listener
     */
    public void setOnItemClickListener(LingFuClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the child views once per row, so binding avoids repeated findViewById calls.
     */
    private static class LingFuViewHolder extends RecyclerView.ViewHolder {

        private ImageView boxImage;
        private TextView nameText;
        private TextView statusText;
        private TextView labelText;
        private TextView dateText;
        private TextView expiredText;

        public LingFuViewHolder(View itemView) {
            super(itemView);
            boxImage = itemView.findViewById(R.id.fy_my_lingfu_box);
            nameText = itemView.findViewById(R.id.fy_my_lingfu_name);
            labelText = itemView.findViewById(R.id.fy_my_lingfu_labelName);
            dateText = itemView.findViewById(R.id.fy_my_lingfu_date);
            statusText = itemView.findViewById(R.id.fy_my_lingfu_status);
            expiredText = itemView.findViewById(R.id.fy_my_lingfu_guoqi);
        }
    }

}
