package oms.mmc.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.widget.MMCTopBarView;

/**
 * 带顶栏和底栏（广告位）的 Activity 基类。顶栏的钩子有几个名字，按链依次调用，
 * 子类覆写任一个并调 super 即可：
 * 标题 setupTopTitle → setupTitle → setTitleText；左按钮 setupTopLeftButton（默认返回）；
 * 右按钮 setupTopRightButton → configureButton；整个顶栏 configureTopBar。
 */
public class BaseMMCActivity extends BaseMMCFragmentActivity {

    /** 须在 super.onCreate 之前调用 */
    public void requestTopBar(boolean show) {
        setTopBarVisible(show);
    }

    public void setRotationEnabled(boolean enabled) {
        setRequestedOrientation(enabled ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setShowAd(boolean show) {
        setBottomBarVisible(show);
    }

    public Context getContext() {
        return this;
    }

    public MMCTopBarView getTopBar() {
        return getTopBarView();
    }

    public MMCTopBarView getDefaultTitleView() {
        return getTopBarView();
    }

    public MMCTopBarView getHeaderView() {
        return getTopBarView();
    }

    @Override
    protected void onTopBarReady(MMCTopBarView topBarView) {
        super.onTopBarReady(topBarView);
        configureTopBar(topBarView);
    }

    protected void configureTopBar(MMCTopBarView topBarView) {
    }

    @Override
    protected void onTitleReady(TextView topTextView) {
        super.onTitleReady(topTextView);
        setupTopTitle(topTextView);
    }

    protected void setupTopTitle(TextView titleView) {
        setupTitle(titleView);
    }

    protected void setupTitle(TextView titleView) {
        setTitleText(titleView);
    }

    protected void setTitleText(TextView titleView) {
    }

    @Override
    protected void bindBackButton(Button leftButton) {
        super.bindBackButton(leftButton);
        setupTopLeftButton(leftButton);
    }

    protected void setupTopLeftButton(Button leftButton) {
    }

    @Override
    protected void onRightButtonReady(Button rightButton) {
        super.onRightButtonReady(rightButton);
        setupTopRightButton(rightButton);
    }

    protected void setupTopRightButton(Button rightButton) {
        configureButton(rightButton);
    }

    protected void configureButton(Button rightButton) {
    }
}
