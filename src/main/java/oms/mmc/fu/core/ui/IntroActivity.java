/*
 * Full-screen intro pager of five images with a row of dot indicators below. onCreate builds a
 * PagerItemAdapter over IntroItemCreator, then adds one ImageView dot per image in the same order.
 * The page-change listener repaints the dots so that only the current page's dot uses the yellow
 * drawable. The last page shows a button that opens the main activity and finishes this one, and
 * back presses are ignored.
 */
package oms.mmc.fu.core.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.BaseActivity;
import oms.mmc.app.adapter.ItemViewCreator;
import oms.mmc.app.adapter.PagerItemAdapter;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.util.FuNavigator;
import oms.mmc.util.UtilBase;

public class IntroActivity extends BaseActivity {
    private static String TAG = "IntroActivity";

    private ViewPager pager = null;
    private LinearLayout indicatorLayout = null;

    /**
     * Empty override, so the back key does not close the intro.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fy_activity_intro);

        pager = (ViewPager) UtilBase.findView(this, R.id.fy_intro_viewpager);
        indicatorLayout = (LinearLayout) UtilBase.findView(this, R.id.fy_intro_indicator);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                // Relies on dot i matching page i, which holds because one dot is added per image
                // in list order.
                int childCount = indicatorLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView item = (ImageView) indicatorLayout.getChildAt(i);
                    if (i == page) {
                        item.setBackgroundResource(R.drawable.fy_intro_yellow);
                    } else {
                        item.setBackgroundResource(R.drawable.fy_intro_white);
                    }
                }
            }
        });


        PagerItemAdapter<Integer> adapter = new PagerItemAdapter<Integer>(getLayoutInflater(), new IntroItemCreator());
        pager.setAdapter(adapter);

        List<Integer> imgs = new ArrayList<Integer>();
        // List order is page order; bindView shows its button at position 4, the last of these
        // five images.
        imgs.add(R.drawable.fy_intro_1);
        imgs.add(R.drawable.fy_intro_2);
        imgs.add(R.drawable.fy_intro_3);
        imgs.add(R.drawable.fy_intro_4);
        imgs.add(R.drawable.fy_intro_5);
        adapter.setItems(imgs);
        adapter.notifyDataSetChanged();


        for (int i = 0; i < imgs.size(); i++) {
            ImageView imag = new ImageView(this);
            // Each dot is 12 x 12 px with 30 px horizontal padding, and only the first starts
            // yellow to match page 0.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(12, 12);
            imag.setLayoutParams(params);
            imag.setPadding(30, 0, 30, 0);
            if (i == 0) {
                imag.setBackgroundResource(R.drawable.fy_intro_yellow);
            } else {
                imag.setBackgroundResource(R.drawable.fy_intro_white);
            }
            indicatorLayout.addView(imag);
        }

        Log.i(TAG, "on create");
    }

    private class IntroItemCreator extends ItemViewCreator<Integer> {

        @Override
        public View createView(LayoutInflater inflater, int position, Integer data) {
            // Inflated without a parent; bindView then sets the image and the button.
            return inflater.inflate(R.layout.fy_layout_intro_items, null);
        }

        @Override
        public void bindView(View view, int position, Integer data) {
            ImageView image = (ImageView) UtilBase.findChildView(view, R.id.fy_intro_items_image);
            TextView button = (TextView) UtilBase.findChildView(view, R.id.fy_intro_items_btn);
            image.setImageResource(data);
            // The else branch hides the button and clears its listener, so a view bound to any
            // other position neither shows the button nor keeps its listener.
            if (position == 4) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Finishing means the intro is not left behind the main activity.
                        FuNavigator.startMainActivity(IntroActivity.this);
                        finish();
                    }
                });
            } else {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
            }

        }

    }

}
