/*
 * Shows a full-screen, non-cancellable detail view for one lamp. The constructor sets up the
 * layout, looks up the views and creates two animators for the top lamp. It then fills in the
 * name, image, dates and any saved wish, and changes the wish area and buttons according to an
 * integer state from 1 to 4. A progress bar shows how much of the lamp's lit period remains. All
 * clicks go to one onClick: the progress bar opens the payment page, the qf button opens the wish
 * page, the gf button stores the lamp id, and the close image dismisses the dialog. The context
 * must be an Activity, because the constructor casts it and two click paths finish it.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.animation.ViewAnimations;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.lamp.DateHelper;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;

/**
 * 灯的详情
 */
public class LampDetailDialog extends FullScreenDialog implements View.OnClickListener {

    private ImageView lampImage;
    private TextView lampBoxText;
    private TextView beginTimeView;
    private TextView endTimeView;
    private ProgressBar progressBar;
    private TextView noWishView;
    private LinearLayout hasWishLayout;
    private EditText qingdengManEdit, wishForEdit, wishEdit;
    private Button qfButton, gfButton;

    private ImageView closeImage;
    private ObjectAnimator outerLampAnimator;
    private ObjectAnimator innerLampAnimator;
    private Context appContext;
    private int state;
    private Lamp lamp;
    private Activity activity;

    /**
     * @param context 应该用activity 中的context
     * @param state 状态
     */
    public LampDetailDialog(Context context, Lamp lamp, int state) {
        super(context);
        this.activity = (Activity) context;
        this.appContext = context.getApplicationContext();
        this.lamp = lamp;
        this.state = state;
        // The order matters: findViewById only works after setContentView, and bindData and
        // updateState use the fields that findViews fills in.
        setContentView(R.layout.layout_qiandeng_lamp_detail);
        matchScreenSize();
        setupDialog();
        findViews();
        bindData();
        updateState(state);
    }

    /**
     * States: 1 is a lit lamp with no wish, 2 has gf done but no wish, 3 is lit with a wish, 4 has
     * gf done and a wish. Any other value leaves the layout's defaults. States 2 and 4 turn the gf
     * button into a flat, disabled label that shows the gf text; states 3 and 4 hide the qf
     * button.
     */
    private void updateState(int state) {
        switch (state) {
        case 1:
            // 灯运行中，没有许愿
            noWishView.setVisibility(View.VISIBLE);
            hasWishLayout.setVisibility(View.GONE);
            break;
        case 2:
            // 灯做过功德，但是没有许愿
            noWishView.setVisibility(View.VISIBLE);
            hasWishLayout.setVisibility(View.GONE);

            gfButton.setBackgroundColor(Color.TRANSPARENT);
            gfButton.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            gfButton.setText(buildGfText());
            gfButton.setEnabled(false);
            break;
        case 3:
            // 点亮的灯有许愿
            noWishView.setVisibility(View.GONE);
            hasWishLayout.setVisibility(View.VISIBLE);
            qfButton.setVisibility(View.GONE);
            break;
        case 4:
            // 做过功德的灯有许愿
            noWishView.setVisibility(View.GONE);
            hasWishLayout.setVisibility(View.VISIBLE);
            qfButton.setVisibility(View.GONE);
            gfButton.setBackgroundColor(Color.TRANSPARENT);
            gfButton.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            gfButton.setText(buildGfText());
            gfButton.setEnabled(false);
            break;
        }
    }

    private void updateProgress(ProgressBar progressBar) {
        progressBar.setIndeterminate(false);
        // Progress is the remaining seconds out of the total lit seconds, so the bar shrinks as
        // time passes; a lamp lit for 10 days with 4 days left gets max 864000 and progress
        // 345600, a 40% bar.
        long totalTime = lamp.getEndLampTime(), currentTime = System.currentTimeMillis();
        long dis = totalTime - currentTime;
        long start = lamp.getEndLampTime() - lamp.getBeginLampTime();
        int progress = (int) (dis / 1000), target = (int) (start / 1000);
        progressBar.setMax(target);
        progressBar.setProgress(progress);
    }

    /**
     * The scroll bar is shown only while the user is scrolling: a touch down turns it on, a touch
     * up starts the stop check, and the stopped callback turns it off again. Returning false lets
     * the scroll view still handle the touch itself.
     */
    private void setupScrollView(final MyScrollView scrollView) {
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    scrollView.startScrollCheck();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    scrollView.setVerticalScrollBarEnabled(true);

                }
                return false;
            }
        });
        scrollView.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener() {

            @Override
            public void onScrollStopped() {
                scrollView.setVerticalScrollBarEnabled(false);
            }
        });
    }

    @SuppressLint("NewApi")
    private void findViews() {
        lampImage = (ImageView) findViewById(R.id.qifu_qingdeng_lamp);
        lampBoxText = (TextView) findViewById(R.id.qifu_qingdeng_lamp_box);
        beginTimeView = (TextView) findViewById(R.id.qiandeng_detail_beginTime);
        endTimeView = (TextView) findViewById(R.id.qiandeng_detail_endTime);
        ImageView topLampInner = (ImageView) findViewById(R.id.qingdeng_top_lamp_xin);
        // The animators are kept in fields so that dismissAll can cancel them.
        innerLampAnimator = ViewAnimations.rotateView(topLampInner);
        ImageView topLampOuter = (ImageView) findViewById(R.id.qingdeng_top_lamp_wai);
        outerLampAnimator = ViewAnimations.fadeTarget(topLampOuter);
        MyScrollView myScrollView = (MyScrollView) findViewById(R.id.qiandeng_detail_scrollView);
        setupScrollView(myScrollView);
        progressBar = (ProgressBar) findViewById(R.id.qiandeng_detail_progressAdd);
        updateProgress(progressBar);
        noWishView = (TextView) findViewById(R.id.qiandeng_detail_noWish);
        hasWishLayout = (LinearLayout) findViewById(R.id.qiandeng_detail_hasWish);
        qingdengManEdit = (EditText) findViewById(R.id.qiandeng_detail_qingdengMan);
        wishForEdit = (EditText) findViewById(R.id.qiandeng_detail_wishFor);
        wishEdit = (EditText) findViewById(R.id.qiandeng_detail_wish);
        qfButton = (Button) findViewById(R.id.qiandeng_detail_btn_qf);
        gfButton = (Button) findViewById(R.id.qiandeng_detail_btn_gf);
        // The gf button is made visible in every state; updateState only changes how it looks and
        // whether it is enabled.
        gfButton.setVisibility(View.VISIBLE);
        closeImage = (ImageView) findViewById(R.id.qiandeng_detail_close);
        qfButton.setOnClickListener(this);
        gfButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // The progress bar is clickable and goes through onClick to the payment page.
        progressBar.setOnClickListener(this);
    }

    private void bindData() {
        lampBoxText.setText(lamp.getLampName());
        // The third argument is a local drawable resource that LampConfig chooses from the lamp
        // name.
        ImageLoaderHelper.getInstance(appContext).displayImage(lamp.getLampImageUrl(), lampImage, LampConfig.getLampImageRes(lamp.getLampName(), false, false));
        // The begin date shown comes from getCrateLampTime, while updateProgress measures from
        // getBeginLampTime; both dates are formatted as yyyy-MM-dd and placed into format strings.
        String beginTime = DateHelper.formatDateWithPattern(lamp.getCrateLampTime(), "yyyy-MM-dd");
        beginTimeView.setText(String.format(appContext.getString(R.string.qiandeng_detail_begin_time), beginTime));
        String endTime = DateHelper.formatDateWithPattern(lamp.getEndLampTime(), "yyyy-MM-dd");
        endTimeView.setText(String.format(appContext.getString(R.string.qiandeng_detail_end_time), endTime));
        // Only states 3 and 4 read lamp.getWish(), so states 1 and 2 do not need a wish; the
        // fields are filled in and then disabled so they are read-only.
        if (state == 3 || state == 4) {
            qingdengManEdit.setText(lamp.getWish().getWishPersonName());
            qingdengManEdit.setEnabled(false);
            wishForEdit.setText(lamp.getWish().getWishFor());
            wishForEdit.setEnabled(false);
            wishEdit.setText(lamp.getWish().getWish());
            wishEdit.setEnabled(false);
        }
    }

    /**
     * Cancels both animators before dismissing, so they stop once the dialog closes.
     */
    private void dismissAll() {
        outerLampAnimator.cancel();
        innerLampAnimator.cancel();
        dismiss();
    }

    private void setupDialog() {
        // Neither the back key nor an outside tap closes the dialog; only the click handlers
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Splits the formatted text into three colour spans: the first 5 characters and the last 2 use
     * the normal dialog colour, and everything between them is red. A 12-character string, for
     * example, gets 0–5 normal, 5–10 red and 10–12 normal. The text must be at least 7 characters
     * long for the spans to stay in order.
     */
    private SpannableString buildGfText() {
        String gfDes = String.format(getContext().getResources().getString(R.string.qiandeng_detail_dialog_has_gf), lamp.getGfXian());
        SpannableString gfXian = new SpannableString(gfDes);
        gfXian.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dialog_text_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        gfXian.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dialog_text_color)), gfDes.length() - 2, gfDes.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        gfXian.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dialog_text_red_color)), 5, gfDes.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return gfXian;
    }

    @Override
    public void onClick(View v) {
        if (v == progressBar) {
            dismissAll();
            IntentLauncher.launchPayPage(appContext, lamp.getOrderId(), false, false);
        } else if (v == qfButton) {
            // Stops the animators and dismisses before opening the wish page, then finishes the
            // host activity.
            dismissAll();
            IntentLauncher.launchMakeWish(appContext, lamp.getOrderId());
            dismiss();
            activity.finish();
        } else if (v == gfButton) {
            // Records this lamp's id through LampPreferences, then closes both the dialog and the
            // host activity.
            LampPreferences.setGongfengLampId(appContext, lamp.getLampId());
            dismiss();
            activity.finish();
        } else if (v == closeImage) {
            dismissAll();
        }
    }
}
