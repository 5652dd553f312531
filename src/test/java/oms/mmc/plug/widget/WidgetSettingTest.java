/*
 * Drives the home-screen widget and its settings screen under Robolectric using the shadow
 * AppWidgetManager. The first test places a widget and opens WidgetSettingActivity to get a
 * SettingDialog. Picking a region in it writes both WidgetConfig and WidgetSettings. Saving closes
 * the dialog and the activity, broadcasts ACTION_UPDATE_SETTING, and the redrawn widget shows its
 * lunar label in traditional characters. The second test starts without a widget, where a
 * ProcessingDialog appears instead. It then places a widget and checks that a save after undoing a
 * change sends no broadcast. Stored settings and AlmanacDataHelper's data are cleared before and
 * after each test so one test's region cannot leak into another.
 */
package oms.mmc.plug.widget;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import oms.mmc.plug.widget.config.WidgetConfig;
import oms.mmc.plug.widget.data.AlmanacDataHelper;
import oms.mmc.plug.widget.modul.R;
import oms.mmc.plug.widget.settings.WidgetSettings;
import oms.mmc.plug.widget.ui.WidgetSettingActivity;
import oms.mmc.plug.widget.ui.dialog.ProcessingDialog;
import oms.mmc.plug.widget.ui.dialog.SettingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clearSettings();
    }

    @After
    public void tearDown() {
        clearSettings();
    }

    /**
     * Clears the widget preferences, resets the region to 0, and then releases AlmanacDataHelper.
     * Later reads therefore do not start from data held under an earlier region.
     */
    private void clearSettings() {
        app.getSharedPreferences("alc_widget_config", Context.MODE_PRIVATE).edit().clear().commit();
        WidgetSettings.setCountry(app, 0);
        AlmanacDataHelper.release(app);
    }

    @Test
    public void savedSettingsAreBroadcastAndRedrawTheWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow manager inflates the layout and lets the provider fill it, so the returned id
        // leads to a view whose text can be read.
        int id = shadowOf(manager).createWidget(AlmanacWidgetProvider.class, R.layout.alc_wdt_widget);
        View widget = shadowOf(manager).getViewFor(id);
        TextView lunar = (TextView) widget.findViewById(R.id.alc_wdt_lunar);
        String solar = ((TextView) widget.findViewById(R.id.alc_wdt_solar)).getText().toString();
        // The solar text must hold today's day of the month followed by 日, for example "5日" on the
        // 5th.
        assertTrue(solar, solar.contains(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日"));
        // Under region 0 the lunar line starts with the simplified-character label.
        assertTrue(lunar.getText().toString(), lunar.getText().toString().startsWith("农历 "));

        // 点小部件打开的设置界面：已放置小部件，显示设置对话框
        WidgetSettingActivity host = Robolectric.buildActivity(WidgetSettingActivity.class,
                new Intent(app, WidgetSettingActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A widget is already placed, so the settings dialog appears rather than the install
        // prompt.
        assertTrue(dialog instanceof SettingDialog);
        assertTrue(dialog.isShowing());

        Spinner region = (Spinner) dialog.findViewById(R.id.alc_dialog_spinner_region);
        region.setSelection(3);
        // Idling lets any work queued by the spinner selection run before the stored region is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The same selection must reach both stores, so each holds index 3.
        assertEquals(3, WidgetConfig.getRegion(app));
        assertEquals(3, WidgetSettings.getCountry(app));

        dialog.findViewById(R.id.alc_dialog_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());
        // Only the most recent broadcast is checked, because earlier ones may already be in the
        // list.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AlmanacWidgetProvider.ACTION_UPDATE_SETTING, sent.getAction());

        // The view is fetched again because the provider redraws after the broadcast, and the old
        // reference shows the earlier text.
        lunar = (TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.alc_wdt_lunar);
        assertTrue(lunar.getText().toString(), lunar.getText().toString().startsWith("農曆 "));
    }

    @Test
    public void withoutWidgetThePromptShowsAndAnUnchangedSaveSendsNothing() {
        // No widget has been placed yet and no intent is passed, so the activity shows the install
        // prompt.
        WidgetSettingActivity host = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProcessingDialog);
        // The prompt's button closes the activity and shows the install tip as a toast.
        dialog.findViewById(R.id.alc_install_shuli_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        assertEquals(app.getString(R.string.alc_install_tip), ShadowToast.getTextOfLatestToast());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).createWidget(AlmanacWidgetProvider.class, R.layout.alc_wdt_widget);
        // A second activity built after a widget exists gets the settings dialog instead.
        host = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingDialog);
        // Counts broadcasts so far, so the final check catches any new one however many came
        // before.
        int before = shadowOf(app).getBroadcastIntents().size();
        CheckBox lunar = (CheckBox) dialog.findViewById(R.id.alc_dialog_show_luar_jieqi_cbx);
        lunar.performClick();
        // The change is stored as soon as the box is clicked, without idling the looper.
        assertFalse(WidgetConfig.isShowLunarJieqi(app));
        // The second click restores the original value, so nothing differs from the saved state
        // when save is pressed.
        lunar.performClick();
        dialog.findViewById(R.id.alc_dialog_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        // Saving with no change still closes the activity but adds no broadcast.
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());
    }
}
