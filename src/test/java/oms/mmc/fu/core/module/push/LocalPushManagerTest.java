/*
 * Checks which reminders LocalPushManager builds from stored fu orders. A request order three days
 * old yields one consecration reminder dated today, and one thirty days old yields one expiry
 * reminder carrying the order's flags. Orders go straight into OrderDao, with lastTime set back by
 * whole calendar days.
 */
package oms.mmc.fu.core.module.push;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalPushManagerTest {

    private static OrderMap order(Application app, int flags, String fuId, int daysAgo) {
        Calendar c = Calendar.getInstance();
        // The order is moved back by whole calendar days, so 3 gives the same time of day three
        // dates earlier.
        c.add(Calendar.DATE, -daysAgo);
        OrderMap order = OrderMap.newInstance("fp", app.getString(R.string.app_id));
        order.putInt("OrderMap_key_order_flags", flags);
        order.putString("OrderMap_key_order_fuid", fuId);
        order.putLong("lastTime", c.getTimeInMillis());
        return order;
    }

    @Test
    public void consecrationAndExpiryRemindersOfTheDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field dao = OrderDao.class.getDeclaredField("instance");   // keeps an earlier test's context
        dao.setAccessible(true);
        // With the cached instance cleared, OrderDao is built again with this test's application.
        dao.set(null, null);
        LingFu bought = new LingFu();
        bought.setType(1);
        bought.setId(0);
        // Only setQingfu is applied, not consecration, so the flags mark a fu that was requested
        // and not yet consecrated.
        bought.setQingfu();
        OrderDao.saveOrders(app, Arrays.asList(order(app, bought.getFlags(), "fu-3", 3), order(app, bought.getFlags(), "fu-30", 30)));
        LocalPushManager manager = LocalPushManager.getInstance(app);

        // Three days after a fu is bought without consecration: remind to consecrate it.
        List<PushMessage> consecrate = manager.getQingfuTodayMessages(app);
        // Only the three-day order is due; the thirty-day one yields no consecration reminder.
        assertEquals(1, consecrate.size());
        // Type 1 maps to index 0 of the type arrays, so the name is the first entry of the first
        // array.
        String name = app.getResources().getStringArray(ArrayResourceIds.FuStringArrays.TYPE_ARRAYS[0])[0];
        assertEquals(app.getString(R.string.fy_push_kaiguang, name), consecrate.get(0).content);
        assertEquals(Calendar.getInstance().get(Calendar.DATE), consecrate.get(0).day);

        // Thirty days after: it is losing its power.
        List<PushMessage> expiring = manager.getExpiringMessages(app);
        // Only the thirty-day order yields an expiry reminder.
        assertEquals(1, expiring.size());
        assertEquals(bought.getFlags(), expiring.get(0).flags);
    }
}
