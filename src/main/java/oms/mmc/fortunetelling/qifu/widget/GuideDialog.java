/*
 * Shows a four-page swipeable introduction dialog. Each page is inflated once, up front, from
 * parallel arrays of image, title and text resources. The inner adapter hands the pager those
 * prebuilt views, attaching and detaching them as needed. A page-change listener keeps the done
 * button and the row of indicator dots in step with the selected page. Both the close view and the
 * done button dismiss the dialog. The constructor does all the setup and, after setting the
 * content view, may jump to a start page.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.widget.BaseDialog;

/**
 * 命灯详情的介绍Dialog
 */
public class GuideDialog extends BaseDialog {

    ViewPager viewPager;
    LinearLayout dotsLayout;
    Button doneButton;

    int startPage = 0;
    boolean smoothScroll = true;

    List<View> pageViews;
    Context context;
    LayoutInflater inflater;

    /**
     * The three resource arrays are read by the same index, so they must hold the same number of
     * entries; the page-building loop counts titleResIds while the adapter counts imageResIds.
     */
    int[] imageResIds = { R.mipmap.qifu_guide_1, R.mipmap.qifu_guide_2, R.mipmap.qifu_guide_3, R.mipmap.qifu_guide_4 };

    int[] titleResIds = { R.string.introdiction_dialog_title1, R.string.introdiction_dialog_title2, R.string.introdiction_dialog_title3, R.string.introdiction_dialog_title4 };
    int[] contentResIds = { R.string.introdiction_dialog_content1, R.string.introdiction_dialog_content2, R.string.introdiction_dialog_content3, R.string.introdiction_dialog_content4 };

    /**
     * @param startPage 从startPage开始
     */
    public GuideDialog(Context context, int startPage, boolean smoothScroll) {
        super(context);
        this.context = context;
        this.startPage = startPage;
        this.smoothScroll = smoothScroll;
        initViews();
    }

    private void initViews() {
        pageViews = new ArrayList<View>();
        inflater = LayoutInflater.from(context);
        // The outer layout is inflated without a parent because setContentView installs it at the
        // end of this method.
        View content = inflater.inflate(R.layout.qifumingdeng_layout_dialog_guide, null, false);
        // Pages are built once and reused; for example, position 2 gets the third image, title and
        // content string.
        for (int position = 0; position < titleResIds.length; position++) {
            View view = inflater.inflate(R.layout.qifumingdeng_layout_item_guide, null, false);
            TextView titleTv = (TextView) view.findViewById(R.id.mingdeng_intro_title);
            TextView contentTv = (TextView) view.findViewById(R.id.mingdeng_intro_content);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_1);
            titleTv.setText(titleResIds[position]);
            contentTv.setText(contentResIds[position]);
            imageView.setImageResource(imageResIds[position]);
            pageViews.add(view);
        }
        View closeView = content.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dotsLayout = (LinearLayout) content.findViewById(R.id.daohang);
        viewPager = (ViewPager) content.findViewById(R.id.content);
        viewPager.setPageTransformer(false, new ScaleTransformer(context));

        doneButton = (Button) content.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The done button starts unclickable and only becomes clickable when the listener reports
        // that index 3 is selected.
        doneButton.setClickable(false);
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the fourth and last page with the current arrays; moving back to any
                // other page disables the button again and restores the first text.
                if (position == 3) {
                    doneButton.setClickable(true);
                    doneButton.setText(R.string.done2);
                } else {
                    doneButton.setClickable(false);
                    doneButton.setText(R.string.done1);
                }
                // Requires dotsLayout to have at least as many ImageView children as there are
                // titles; selecting page 1, for example, gives dot 1 the first image and dots 0, 2
                // and 3 the second.
                for (int i = 0; i < titleResIds.length; i++) {
                    if (i == position) {
                        ((ImageView) dotsLayout.getChildAt(i)).setImageResource(R.mipmap.fy_introductions_putong);
                    } else {
                        ((ImageView) dotsLayout.getChildAt(i)).setImageResource(R.mipmap.fy_introductions_mei);
                    }
                }
            }
        });
        setContentView(content);
        // Page 0 is already the pager's default, so only another start page needs setCurrentItem;
        // that switch reports the selection to the listener added above, which then updates the
        // dots and the button.
        if (startPage != 0) {
            viewPager.setCurrentItem(startPage, smoothScroll);
        }
    }

    /**
     * Adapter over the prebuilt pageViews list: the same View object is added to the container and
     * returned as the page key, which is why isViewFromObject can compare by identity.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view only detaches it; it stays in pageViews and is added again when
            // the pager returns to that position.
            container.removeView(pageViews.get(position));
        }
    }
}
