/*
 * Checks the reminder to consecrate a fu that has been requested but not consecrated, using
 * fixtures from FuTestBase. Starting MainActivity with a default person and such an order must
 * post one notification, whose tap opens the fu's box screen. A second start on the same day must
 * post nothing.
 */
package oms.mmc.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity;
import oms.mmc.fu.core.FuTestBase;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.ui.FyLingFuActivity;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FuNoticeReceiverTest extends FuTestBase {

    @Test
    public void mainActivityWakePostsTheConsecrationReminderOnceADayThatOpensTheFusBox() {
        PersonMap person = PersonMap.newInstance("张三", 1, 631152000000L, 0, "");
        // The person is stored and made the default, which the wake path needs before it can find
        // the person's orders.
        UserDataStore.addPerson(app, person);
        AppPrefs.setDefaultPersonId(app, person.getID());
        // A fu requested three days ago and not consecrated.
        LingFu requested = stage(1, 0, false);
        long threeDaysAgo = Calendar.getInstance().getTimeInMillis() - 3 * DAY;
        // The order is dated three days back, so it is older than the current day.
        storeOrder(requested, "fu-1", "order-1", threeDaysAgo, 0, threeDaysAgo);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work that MainActivity's start posted to the main looper, where the reminder is
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id is the staged fu's flags value, so each fu gets its own
        // notification.
        Notification n = shadowOf(nm).getNotification(requested.getFlags());
        String name = fu(1, 0).fuName;
        // The text is the kaiguang format string with the fu's name inserted.
        assertEquals(app.getString(R.string.fy_push_kaiguang, name), shadowOf(n).getContentText().toString());

        // Its tap opens the fu's box, marked as opened from the consecration reminder.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FyLingFuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("ext_data_6", 0));
        FyLingFuActivity box = Robolectric.buildActivity(FyLingFuActivity.class, open).setup().get();
        // The box opened by the intent must show the same fu, checked here by its name label.
        assertEquals(name, ((TextView) box.findViewById(R.id.fy_fu_operation_item_bottom_name_text)).getText().toString());

        // A second start the same day posts nothing.
        nm.cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
