/*
 * Binds each list row, a Lamp array of up to three entries, into a three-cell lamp table. For
 * every cell it decides whether the lamp image, name, light, heart and glow views show, and how
 * opaque they are. ListItemAdapter.getView hands each row to bindView, which forwards to
 * bindLampTable, and the branch taken depends on how many array entries are non-null. Each lamp's
 * state comes from the seconds left until its end time, checked against a near-end window and an
 * expired window. The click listener and the hide flag are read on every bind, so they take effect
 * only on rows bound after they are set.
 */
package oms.mmc.fortunetelling.qifu.module.lamp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;

/**
 * A null lampId marks a placeholder entry, which is drawn with the default image and no light,
 * heart, glow or near-end marks.
 */
public class LampItemAdapter extends ListItemAdapter<Lamp[]> {
    /**
     * Built once in the constructor from the application context and reused for every cell image.
     */
    private ImageLoaderHelper imageLoader;
    /**
     * The same listener is attached to all three cells on every bind. It stays null until
     * setClickListener is called.
     */
    private View.OnClickListener clickListener;
    /**
     * Read only in the fall-through branch, which handles counts other than 2 or 3. hideTable sets
     * it to false, and nothing in this class sets it back to true.
     */
    private boolean tableVisible = true;

    public LampItemAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        // Replaces the context the superclass stored with the application context, after super has
        // already built its inflater from the context passed in, so the image loader below is
        // given the application context.
        this.context = context.getApplicationContext();
        imageLoader = ImageLoaderHelper.getInstance(this.context);
    }

    /**
     * Shows the first cell and the table up front, so a recycled row that a hidden-table bind had
     * hidden shows again when it now has 2 or 3 lamps. Entries are then read by index 0 to 2; the
     * non-null count only picks the branch. Any exception thrown while binding is printed, and the
     * remaining view updates for that row are skipped.
     */
    private void bindLampTable(ViewHolder holder, Lamp[] items) {
        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap1, true);
        holder.setVisible(R.id.qifu_mylamp_table, true);
        Lamp lamp0 = null, lamp1 = null, lamp2 = null;

        try {
            final int len = items.length;

            int pos = 0;
            // Counts the non-null entries. For example, {a, null, c} gives 2, so the two-cell
            // branch runs and reads items[0] and items[1].
            for (int i = 0; i < len; ++i) {
                if (items[i] == null) continue;
                ++pos;
            }

            // Listeners are attached before the branch, so a cell keeps its listener even when a
            // branch hides it.
            holder.setOnClickListener(R.id.qifu_qiandeng_table_item_lmap1, clickListener);
            holder.setOnClickListener(R.id.qifu_qiandeng_table_item_lmap2, clickListener);
            holder.setOnClickListener(R.id.qifu_qiandeng_table_item_lmap3, clickListener);

            // Three-cell branch. Every cell view is set explicitly, because a recycled row may
            // still carry the state of a different layout.
            if (pos == 3) {
                lamp0 = items[0];
                lamp1 = items[1];
                lamp2 = items[2];
                // A null lampId on the third entry makes it a placeholder: its light, heart, glow
                // and near-end mark stay hidden, and its cell gets the default image below.
                boolean show3 = null != lamp2.getLampId();
                holder.setText2(R.id.qifu_qiandeng_table_item_lmap_name1, lamp0.getLampName());
                holder.setText2(R.id.qifu_qiandeng_table_item_lmap_name2, lamp1.getLampName());
                holder.setText2(R.id.qifu_qiandeng_table_item_lmap_name3, lamp2.getLampName());

                // Seconds until each lamp's end time, negative once it has passed. Integer
                // division truncates toward zero, so 1500 ms left gives 1.
                long timeDiff1 = (lamp0.getEndLampTime() - System.currentTimeMillis()) / 1000, // 当前灯剩余秒数
                        timeDiff2 = (lamp1.getEndLampTime() - System.currentTimeMillis()) / 1000,
                        timeDiff3 = (lamp2.getEndLampTime() - System.currentTimeMillis()) / 1000;

                // Near-end window: from 12 hours past the end (-43200 s) up to 15 days ahead
                // (1296000 s). A lamp ending in 10 days has 864000 s left and is in the window;
                // one ending in 20 days (1728000 s) is not.
                boolean showGF1 = timeDiff1 >= -12 * 60 * 60 && timeDiff1 <= 15 * 24 * 60 * 60,
                        showGF2 = timeDiff2 >= -12 * 60 * 60 && timeDiff2 <= 15 * 24 * 60 * 60,
                        showGF3 = timeDiff3 >= -12 * 60 * 60 && timeDiff3 <= 15 * 24 * 60 * 60;

                // Expired window: more than 12 hours past the end, but no more than 30 days past
                // it (-2592000 s). This window never overlaps the near-end one. A lamp that ended
                // 2 days ago (-172800 s) is expired. One that ended 40 days ago (-3456000 s) falls
                // in neither window and is drawn like a live lamp.
                boolean showGQ1 = timeDiff1 < -12 * 60 * 60 && timeDiff1 >= -30 * 24 * 60 * 60,
                        showGQ2 = timeDiff2 < -12 * 60 * 60 && timeDiff2 >= -30 * 24 * 60 * 60,
                        showGQ3 = timeDiff3 < -12 * 60 * 60 && timeDiff3 >= -30 * 24 * 60 * 60;

                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap1, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap2, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap3, true);

                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name1, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name2, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name3, true);

                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light1, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light2, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light3, show3);
                // The gf views are hidden in every case here, and the near-end flag drives the gq
                // views instead.
                holder.setVisible(R.id.qifu_qiandeng_table_item_gf1, false);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gf2, false);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gf3, false);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gq1, showGF1);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gq2, showGF2);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gq3, show3 && showGF3);

                // 是否过期
                float alpha1 = showGQ1 ? 0f : .7f,
                        alpha2 = showGQ2 ? 0f : .7f,
                        alpha3 = show3 && !showGQ3 ? .7f : 0f;
                // Expired lights are set to alpha 0 and others to 0.7. A placeholder third cell
                // also gets 0, because alpha3 requires show3.
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_light1, alpha1);
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_light2, alpha2);
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_light3, alpha3);
                // Hearts are drawn at half opacity, and the visibility calls below decide whether
                // they appear at all.
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_xin1, .5f);
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_xin2, .5f);
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_xin3, .5f);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin1, !showGQ1);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin2, !showGQ2);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin3, show3 && !showGQ3);

                // The outer glow follows the same rule as the heart: hidden when the lamp is
                // expired or is a placeholder.
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light1, !showGQ1);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light2, !showGQ2);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light3, show3 && !showGQ3);

                // An expired lamp passes an empty URL and the resource chosen with flags (true,
                // false). Any other lamp passes its own image URL and the resource chosen with
                // flags (false, true).
                imageLoader.displayImage(showGQ1 ? "" : lamp0.getLampImageUrl(),
                        (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap1),
                        showGQ1 ? LampConfig.getLampImageRes(lamp0.getLampName(), true, false) : LampConfig.getLampImageRes(lamp0.getLampName(), false, true));
                imageLoader.displayImage(showGQ2 ? "" : lamp1.getLampImageUrl(),
                        (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap2),
                        showGQ2 ? LampConfig.getLampImageRes(lamp1.getLampName(), true, false) : LampConfig.getLampImageRes(lamp1.getLampName(), false, true));
                if (show3) {
                    imageLoader.displayImage(showGQ3 ? "" : lamp2.getLampImageUrl(),
                            (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap3),
                            showGQ3 ? LampConfig.getLampImageRes(lamp2.getLampName(), true, false) : LampConfig.getLampImageRes(lamp2.getLampName(), false, true));

                } else {
                    // The placeholder third cell gets the default mipmap in place of a lamp image.
                    imageLoader.displayImage("", (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap3), R.mipmap.qifu_lamp_default);
                }

            } else if (pos == 2) {
                // Two-cell branch. It uses the same windows as the three-cell branch, and here a
                // null lampId on the second entry (show2) makes that cell the placeholder.
                lamp0 = items[0];
                lamp1 = items[1];
                boolean show2 = null != lamp1.getLampId();

                holder.setText2(R.id.qifu_qiandeng_table_item_lmap_name1, lamp0.getLampName());
                holder.setText2(R.id.qifu_qiandeng_table_item_lmap_name2, lamp1.getLampName());

                long timeDiff1 = (lamp0.getEndLampTime() - System.currentTimeMillis()) / 1000, // 当前灯剩余秒数
                        timeDiff2 = (lamp1.getEndLampTime() - System.currentTimeMillis()) / 1000;
                boolean showGF1 = timeDiff1 >= -12 * 60 * 60 && timeDiff1 <= 15 * 24 * 60 * 60,
                        showGF2 = timeDiff2 >= -12 * 60 * 60 && timeDiff2 <= 15 * 24 * 60 * 60;

                boolean showGQ1 = timeDiff1 < -12 * 60 * 60 && timeDiff1 >= -30 * 24 * 60 * 60,
                        showGQ2 = timeDiff2 < -12 * 60 * 60 && timeDiff2 >= -30 * 24 * 60 * 60;

                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap1, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap2, true);
                // The third cell, its name, light, marks, heart and glow are all hidden, because
                // this row has only two entries to show.
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap3, false);

                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name1, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name2, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name3, false);

                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light1, true);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light2, show2);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light3, false);

                holder.setVisible(R.id.qifu_qiandeng_table_item_gf1, false);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gf2, false);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gf3, false);

                holder.setVisible(R.id.qifu_qiandeng_table_item_gq1, showGF1);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gq2, show2 && showGF2);
                holder.setVisible(R.id.qifu_qiandeng_table_item_gq3, false);

                // Only the first two lights get an alpha, because the third light is hidden above.
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_light1, showGQ1 ? 0f : .7f);
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_light2, showGQ2 ? 0f : .7f);
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_xin1, .5f);
                holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_xin2, .5f);

                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin1, !showGQ1);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin2, show2 && !showGQ2);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin3, false);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light1, !showGQ1);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light2, show2 && !showGQ2);
                holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light3, false);

                imageLoader.displayImage(showGQ1 ? "" : lamp0.getLampImageUrl(),
                        (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap1),
                        showGQ1 ? LampConfig.getLampImageRes(lamp0.getLampName(), true, false) : LampConfig.getLampImageRes(lamp0.getLampName(), false, true));
                if (show2) {
                    imageLoader.displayImage(showGQ2 ? "" : lamp1.getLampImageUrl(),
                            (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap2),
                            showGQ2 ? LampConfig.getLampImageRes(lamp1.getLampName(), true, false) : LampConfig.getLampImageRes(lamp1.getLampName(), false, true));
                } else {
                    // The placeholder second cell gets the default mipmap.
                    imageLoader.displayImage("", (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap2), R.mipmap.qifu_lamp_default);
                }
            } else {
                // One-cell rows, and any other count, land here. After hideTable every such row
                // hides its first cell and the table. In the one-cell case, a request-entry cell
                // shows the default image and its name, and hides the other cells and marks.
                if (!tableVisible) {
                    holder.setVisible(R.id.qifu_qiandeng_table_item_lmap1, false);
                    holder.setVisible(R.id.qifu_mylamp_table, false);
                } else {
                    // 亮一盏灯
                    lamp0 = items[0];
                    // 设置灯名称
                    holder.setText2(R.id.qifu_qiandeng_table_item_lmap_name1, lamp0.getLampName());
                    // Computed before the placeholder check, but only the live-lamp path below
                    // uses timeDiff, showGF and showGQ.
                    long timeDiff = (lamp0.getEndLampTime() - System.currentTimeMillis()) / 1000; // 当前灯剩余秒数
                    boolean showGF = timeDiff >= -12 * 60 * 60 && timeDiff <= 15 * 24 * 60 * 60;
                    boolean showGQ = timeDiff < -12 * 60 * 60 && timeDiff >= -30 * 24 * 60 * 60;

                    // On the placeholder path, the name set above still shows. Cell 1's visibility
                    // is not touched here, so it relies on the visible call at the top of the
                    // method.
                    if (lamp0.getLampId() == null) { // 添加一盏灯
                        imageLoader.displayImage("", (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap1), R.mipmap.qifu_lamp_default);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap3, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name1, true);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name3, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light1, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light3, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gf1, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gf2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gf3, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gq1, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gq2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gq3, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin1, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin3, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light1, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light3, false);
                    } else {
                        // Live single lamp: the same window rules as the multi-cell branches,
                        // applied to cell 1 only, with cells 2 and 3 and all their marks hidden.
                        imageLoader.displayImage(showGQ ? "" : lamp0.getLampImageUrl(),
                                (ImageView) holder.findView(R.id.qifu_qiandeng_table_item_lmap1),
                                showGQ ? LampConfig.getLampImageRes(lamp0.getLampName(), true, false) : LampConfig.getLampImageRes(lamp0.getLampName(), false, true));

                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap1, true);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap3, false);

                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name1, true);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lmap_name3, false);

                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light1, true);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light3, false);

                        holder.setVisible(R.id.qifu_qiandeng_table_item_gf1, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gf2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gf3, false);

                        holder.setVisible(R.id.qifu_qiandeng_table_item_gq1, showGF);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gq2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_gq3, false);

                        holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_light1, showGQ ? 0f : .7f);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_light3, false);

                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin1, !showGQ);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_xin3, false);
                        holder.setAlpha2(R.id.qifu_qiandeng_table_item_lamp_xin1, .5f);

                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light1, !showGQ);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light2, false);
                        holder.setVisible(R.id.qifu_qiandeng_table_item_lamp_out_light3, false);
                    }
                }
            }
        } catch (Exception e) {
            // The error is printed and swallowed, so getView still returns the row with whatever
            // state was set before the throw.
            e.printStackTrace();
        }
    }

    /**
     * Rows already on screen keep their views until they are rebound. Even then, only rows that
     * reach the fall-through branch are hidden.
     */
    public void hideTable() {
        tableVisible = false;
    }

    /**
     * The listener reaches each row on that row's next bind. It receives the clicked cell view,
     * which is how it can tell the three cells apart.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * All binding happens in bindLampTable, which ListItemAdapter.getView reaches through this
     * call.
     */
    @Override
    public void bindView(ViewHolder holder, Lamp[] item) {
        bindLampTable(holder, item);
    }
}
