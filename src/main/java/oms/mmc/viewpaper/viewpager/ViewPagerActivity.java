/*
 * Shows a swipeable guide with one page per configured image and one indicator dot per page. A go
 * button appears only on the last page and closes the screen. With Wi-Fi available, ads enabled
 * and the date rules in shouldShowGuide passing, the guide JSON becomes a GuideModel. A LogoLoader
 * thread attaches its logo, then the handler inserts an app page just before the final page. On
 * exit from the last page, the app is queued for download if its checkbox stayed ticked.
 */
package oms.mmc.viewpaper.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Calendar;

import oms.mmc.fortunetelling.measuringtools.viewpage.R;
import oms.mmc.push.DownloadManager;
import oms.mmc.util.AppUtil;
import oms.mmc.util.CalendarUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.viewpaper.adapter.GuidePagerAdapter;
import oms.mmc.viewpaper.model.GuideModel;
import oms.mmc.viewpaper.model.GuideSettings;

/**
 * 这个类用于定义引导的Activity
 * 支持自定义点按钮，自定义跳转按钮
 * 支持在添加的时候通知自定义所有view
 */
public class ViewPagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PageAddListener {
    public boolean useBackground = true;
    /**
     * Index 0 is the normal dot and index 1 the selected one. onCreate replaces this static array
     * with the configured pair when one is set.
     */
    private static int[] pointImages = new int[]{R.drawable.guide_point_nor, R.drawable.guide_point_sel};

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private GuideSettings guideConfig;
    private boolean installChecked;
    private LinearLayout pointGroup;
    private GuideModel guideModel;
    private boolean networkAvailable;
    /**
     * 用于更新最后一页的LOGO
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                View ev = inflateCommonView();
                insertAdInfo(ev);
            }
        }
    };

    private View inflateCommonView() {
        return LayoutInflater.from(this).inflate(R.layout.guide_view_common, null);
    }

    private ImageView createPointView() {
        ImageView point = new ImageView(this);
        // Sizes are in pixels: a 12 by 12 dot with 50 pixels of padding on each side.
        point.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
        point.setPadding(50, 0, 50, 0);
        return point;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * With useBackground true the image becomes the background of guide_pageper_bg; otherwise it
     * goes into guide_pageper_img, which is made visible first.
     */
    public void setPageImage(View ev, int resId) {
        if (useBackground)
            ev.findViewById(R.id.guide_pageper_bg).setBackgroundResource(resId);
        else {
            ImageView imageView = (ImageView) ev.findViewById(R.id.guide_pageper_img);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        }
    }

    // 判断WiFi网络是否可用
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Reads MMC_GUIDE_LIMIT_TIME1 itself. It returns true only when that property exists and does
     * not contain today's date string, so a list of dates that includes today gives false.
     */
    public boolean isNotShownToday(String isOpen1) {
        boolean result = false;
        String currentTime = CalendarUtils.getCurrentDateString();
        String limitTime = AppUtil.readAppProperty(this, "MMC_GUIDE_LIMIT_TIME1");
        if (limitTime != null) {
            LogUtil.log("[guide]isOpen1 limitTime is: " + limitTime);
            if (!limitTime.contains(currentTime)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.log("选中：" + position + "长度：" + pagerAdapter.getCount());
        // Dots are matched to pages by child index: the dot at the selected position gets the
        // selected drawable and every other dot the normal one.
        LinearLayout pointGroup = (LinearLayout) this
                .findViewById(R.id.guide_piont_group);
        for (int i = 0; i < pointGroup.getChildCount(); i++) {
            if (pointGroup.getChildAt(i) instanceof ImageView) {
                ImageView imageview = (ImageView) pointGroup.getChildAt(i);

                if (i == position) {
                    imageview
                            .setBackgroundResource(pointImages[1]);
                } else {
                    imageview
                            .setBackgroundResource(pointImages[0]);
                }
            }
        }
    }

    @Override
    public void onPageAdded(View page, int index) {
        // Skips null pages and out-of-range indices. Otherwise each instantiation refreshes the go
        // button, which matters because inserting the ad page changes which page is last.
        if (page != null && pagerAdapter != null && index >= 0 && index < pagerAdapter.getCount()) {
            setupGoButton(page, index);
        }
    }

    // limitTime格式：年-月-日；解析失败时视为已过期
    public boolean isPastLimit(String isOpen2) {
        // A null value gives false. Both calendars are set to midnight of their day, so only dates
        // are compared. Because the comparison is strict, the result is true only from the day
        // after the limit.
        boolean result = isOpen2 != null;
        if (isOpen2 != null) {
            LogUtil.log("[guide]isOpen2 limitTime:" + isOpen2);
            String[] timeArray = isOpen2.split("-");
            int year;
            int month;
            int day;

            try {
                year = Integer.valueOf(timeArray[0]);
                month = Integer.valueOf(timeArray[1]);
                day = Integer.valueOf(timeArray[2]);
                LogUtil.log("[guide]year:" + year + "month:" + month + "day:" + day);
                Calendar limitCalendar = Calendar.getInstance();
                limitCalendar.clear();
                // Calendar months are zero-based, so the one-based month from the text is reduced
                // by one.
                limitCalendar.set(year, month - 1, day);

                Calendar currentCalendar = Calendar.getInstance();
                int currentYear = currentCalendar.get(Calendar.YEAR);
                int currentMonth = currentCalendar.get(Calendar.MONTH);
                int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

                currentCalendar.clear();
                currentCalendar.set(currentYear, currentMonth, currentDay);
                LogUtil.log("[guide]limitCalendar: "
                        + limitCalendar.getTimeInMillis() + " system time:"
                        + currentCalendar.getTimeInMillis());

                result = currentCalendar.getTimeInMillis() > limitCalendar
                        .getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setupGoButton(View page, int index) {
        View goButton = page.findViewById(R.id.guide_btn_go);
        // The listener is removed on other pages as well, so a page that stops being last no
        // longer closes the activity.
        if (index == pagerAdapter.getCount() - 1) {
            goButton.setVisibility(View.VISIBLE);
            goButton.setOnClickListener(this);
        } else {
            goButton.setVisibility(View.GONE);
            goButton.setOnClickListener(null);
        }
    }

    /**
     * 根据广告的时间配置，判断是否展示广告
     *
     * @return 是否展示广告
     */
    public boolean shouldShowGuide() {

        boolean isOpen1, isOpen2;

        String value1 = AppUtil.readAppProperty(this, "MMC_GUIDE_LIMIT_TIME1");
        String value2 = AppUtil.readAppProperty(this, "MMC_GUIDE_LIMIT_TIME2");

        // With neither property set, the ad page is allowed. Example: only TIME2 is set to a
        // future day. The first clause is false, isNotShownToday is false because TIME1 is null,
        // and isPastLimit is false, so there is no ad page.
        isOpen1 = value1 == null;
        isOpen2 = value2 == null;

        return (isOpen1 && isOpen2) || isNotShownToday(value1) || isPastLimit(value2);
    }

    public void insertAdInfo(View ev) {
        ev.findViewById(R.id.guide_show_ad_logo_view).setVisibility(View.VISIBLE);
        // A zero resource id means no background was configured, so the page keeps its layout
        // background.
        if (guideConfig.getBackgroundRes() != 0) {
            ev.setBackgroundResource(guideConfig.getBackgroundRes());
        }
        ImageView cloulmView = (ImageView) ev.findViewById(R.id.guide_show_ad_logo);
        CheckBox chexbox = (CheckBox) ev.findViewById(R.id.guide_chexbox);

        // Reached only through the handler after LogoLoader has set the logo, so guideModel is
        // non-null here.
        chexbox.setText(getString(oms.mmc.fortunetelling.measuringtools.viewpage.R.string.guide_install_app, guideModel.getAppName()));
        cloulmView.setImageDrawable(guideModel.getDrawableLogo());

        // Starts true and then follows the checkbox, so onClick queues the download unless the
        // user unticks it.
        installChecked = true;
        chexbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                installChecked = isChecked;
            }
        });

        // Inserted before the current last page so the go page stays last; the extra dot keeps the
        // dot count equal to the page count.
        pagerAdapter.addViewAt(ev, pagerAdapter.getCount() - 1);
        pointGroup.addView(createPointView());
        pointGroup.postInvalidate();
    }

    // 只有完全退出
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_btn_go) {
            int position = viewPager.getCurrentItem();
            // Downloads only when Wi-Fi was available at creation, ads are enabled and the press
            // came from the last page; finish runs in every case.
            if (networkAvailable && guideConfig.isAdEnabled() && position == pagerAdapter.getCount() - 1) {
                if (installChecked) {
                    DownloadManager dm = new DownloadManager(this);
                    dm.addDownloadTask(guideModel.getAppurl(),
                            guideModel.getAppName(),
                            guideModel.getAppName(),
                            guideModel.getAppVersion());
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_viewpager_layout);

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        pagerAdapter = new GuidePagerAdapter(this);

        guideConfig = GuideSettings.getInstance();

        int[] imgs = guideConfig.getImages();
        if (guideConfig.getPointDrawables() != null) {
            pointImages = guideConfig.getPointDrawables();
        }

        LogUtil.log("[guide]本地开关：" + shouldShowGuide());
        networkAvailable = isNetworkAvailable(ViewPagerActivity.this);
        if (networkAvailable && guideConfig.isAdEnabled()) {
            if (shouldShowGuide()) {
                if (!TextUtils.isEmpty(guideConfig.getGuideJson())) {
                    guideModel = GuideModel.newIntance(guideConfig.getGuideJson(), 1);
                    LogUtil.logDetail("JsonData:" + guideConfig.getGuideJson());
                    guideConfig.setAdEnabled(true);
                    // JSON that does not parse gives no model; the guide then shows no app page.
                    if (guideModel != null) {
                        new LogoLoader(guideModel.getImgUrl()).start();
                    }
                }
            }
        }

        // Dot 0 starts selected because the pager opens on page 0.
        pointGroup = (LinearLayout) this.findViewById(R.id.guide_piont_group);
        for (int i = 0; i < imgs.length; i++) {
            View ev = inflateCommonView();
            setPageImage(ev, imgs[i]);
            ImageView point = createPointView();
            if (i == 0) {
                point.setBackgroundResource(pointImages[1]);
            } else {
                point.setBackgroundResource(pointImages[0]);
            }
            pointGroup.addView(point);

            pagerAdapter.addView(ev);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(this);
    }

    //处理图片
    class LogoLoader extends Thread {
        String imageUrl;

        public LogoLoader(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            Drawable dImg = getResources().getDrawable(R.drawable.guide_shunli);
            guideModel.setDrawableLogo(dImg);
            handler.sendEmptyMessage(0);
        }
    }
}
