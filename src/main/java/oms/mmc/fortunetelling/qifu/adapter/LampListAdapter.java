/*
 * Shows a list of lamps in a RecyclerView, each item a quarter of the screen wide with a name,
 * thumbnail and optional HOT tag. It keeps one selected index: binding re-marks that lamp as
 * clicked, and selectItem moves the mark and refreshes the old and new rows. A thumbnail tap only
 * reports the position and lamp to the listener; the selection moves only when selectItem is
 * called.
 */
package oms.mmc.fortunetelling.qifu.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.lamp.BuildFlags;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;

/**
 * Bottom lamp list adapter
 *
 */

public class LampListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the caller's list itself, so later changes to it affect getItemCount and binding.
     */
    private List<Lamp> lamps = null;
    /**
     * selectItem reads this index from lamps, so it needs at least one lamp.
     */
    private int clickedIndex = 0;//The default single-selection is the first one
    private LampSelectListener listener;

    public interface LampSelectListener {
        void onLampSelected(int pos, Lamp lamp);
    }

    public LampListAdapter(Context context, List<Lamp> lamps) {
        this.context = context;
        this.lamps = lamps;
    }

    /**
     * Width is screen width divided by 4; for a 1080-pixel screen each item is 270 pixels, so four
     * fit across. The cast requires the parent's context to be an Activity.
     */
    public LampViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_qingdeng_recycler_item, parent, false);
        int width = BuildFlags.getScreenWidth((Activity)parent.getContext()) / 4;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        LampViewHolder holder = new LampViewHolder(view);
        return holder;
    }

    public static class LampViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;        // lamp`s name
        public ImageView thumbView;      // lamp`s small icon
        public ImageView hotView;        // HOT tag

        public LampViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.qingdeng_item_name);
            thumbView = (ImageView) view.findViewById(R.id.qingdeng_item_small_image);
            hotView = (ImageView) view.findViewById(R.id.qingdeng_item_hot);
        }
    }


    @Override
    public int getItemCount() {
        return lamps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates LampViewHolder.
        bindHolder((LampViewHolder) viewHolder,i);
    }

    public void setListener(LampSelectListener listener) {
        this.listener = listener;
    }

    public void bindHolder(LampViewHolder holder, final int position) {
        // With an empty list nothing is bound, which also keeps the lamps.get(clickedIndex) below
        // from throwing.
        if(lamps.size() > 0) {
            // Re-marks the selected lamp on every bind, so the first lamp counts as selected even
            // before selectItem is ever called.
            lamps.get(clickedIndex).setIsClick(true);
            final Lamp lamp = lamps.get(position);
            holder.nameView.setText(lamp.getLampName());
            ImageLoaderHelper.getInstance(context).displayImage (
                lamp.getLampThumbUrl(),
                holder.thumbView,
                LampConfig.getLampImageRes(lamp.getLampName(), false, true)
            );
            // Only a flag of exactly 1 shows the HOT tag; any other value hides it and frees its
            // space.
            holder.hotView.setVisibility(lamp.getFlag() == 1 ? View.VISIBLE : View.GONE);

            holder.thumbView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        // position is captured when the row is bound; the listener gets that index
                        // and the lamp currently stored there.
                        listener.onLampSelected(position, lamps.get(position));
                    }
                };
            });
        }
    }


    /**
     * Moves the selection to the given index and refreshes the old and new items.
     */
    public void selectItem(final int index) {
        // The old row is cleared and refreshed before the new one is marked. If index equals
        // clickedIndex, the flag ends true and that row is simply notified twice.
        lamps.get(clickedIndex).setIsClick(false);//reset the state to normal
        notifyItemChanged(clickedIndex);
        lamps.get(index).setIsClick(true);//click the state of the set
        clickedIndex = index;
        notifyItemChanged(index);
    }
}
