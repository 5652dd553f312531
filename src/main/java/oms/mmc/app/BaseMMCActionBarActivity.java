package oms.mmc.app;

import android.widget.Button;
import android.widget.TextView;

/**
 * 带顶栏的 Activity 基类（供灯模块）：顶栏钩子 setTitleStyle / hideBackButton / hideRightButton，
 * getComponentFactory() 按 key 创建登记的组件。
 */
public class BaseMMCActionBarActivity extends BaseMMCActivity {

    public MMCApplication getComponentFactory() {
        return MMCApplication.from(this);
    }

    @Override
    protected void setTitleText(TextView titleView) {
        super.setTitleText(titleView);
        setTitleStyle(titleView);
    }

    protected void setTitleStyle(TextView titleView) {
    }

    @Override
    protected void setupTopLeftButton(Button leftButton) {
        super.setupTopLeftButton(leftButton);
        hideBackButton(leftButton);
    }

    protected void hideBackButton(Button leftButton) {
    }

    @Override
    protected void configureButton(Button rightButton) {
        super.configureButton(rightButton);
        hideRightButton(rightButton);
    }

    protected void hideRightButton(Button rightButton) {
    }
}
