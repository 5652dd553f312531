/*
 * Robolectric tests for the screen that lists a user's stored lingfu orders. The first test seeds
 * three orders of different ages through FuTestBase helpers and opens the list the way the hall's
 * menu does. It checks each row's name, expiry text and action label, then follows the burn
 * action's started intent and the consecrate action's intent through the box screen to the pay
 * checkout. The second test puts a paid order whose content fails to parse on the in-memory
 * OrderServer and checks that the list still shows the one locally stored order.
 */
package oms.mmc.fu.core.mylingfu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.FuTestBase;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.ui.FyLingFuActivity;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.server.OrderServer;
import oms.mmc.pay.util.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLingFuTest extends FuTestBase {

    /**
     * Reads a row's TextView by id as a String; the cast throws ClassCastException if that id is
     * not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myFusOldestFirstWithStateAndDaysLeftAndUse() throws Exception {
        long now = System.currentTimeMillis();
        // Orders are seeded newest first, but the assertions expect the list oldest first: o3 (400
        // days back) in row 0, o1 (370 days back) in row 1 and o2 (one day back) in row 2.
        storeOrder(stage(2, 0, true), "b", "o2", now - DAY, now, now);              // consecrated
        storeOrder(stage(1, 0, false), "a", "o1", now - 370 * DAY, 0, now - 370 * DAY); // 10 days of grace left
        storeOrder(stage(3, 0, false), "c", "o3", now - 400 * DAY, 0, now - 400 * DAY); // expired

        // as the hall's menu opens it
        Intent intent = new Intent(app, MyLingFuActivity.class).putExtra("isComeFromDaDe", true);
        MyLingFuActivity my = Robolectric.buildActivity(MyLingFuActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) my.findViewById(R.id.fyMyLingFuRecyclerView);
        // A RecyclerView creates no child rows until it is measured and laid out. The fixed 480 by
        // 2000 size leaves room for all three rows, so getChildAt(0..2) are not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(3, list.getAdapter().getItemCount());

        View expired = list.getChildAt(0);
        assertEquals(fu(3, 0).fuName, text(expired, R.id.fy_my_lingfu_name));
        assertEquals(my.getString(R.string.fy_my_lingfu_guoqi_tip), text(expired, R.id.fy_my_lingfu_guoqi));
        assertEquals(my.getString(R.string.fy_my_lingfu_huafu_tip), text(expired, R.id.fy_my_lingfu_status));
        View ending = list.getChildAt(1);
        assertEquals(fu(1, 0).fuName, text(ending, R.id.fy_my_lingfu_name));
        // The grace text is filled from a format string with the day count, here 10 for the order
        // placed 370 days ago.
        assertEquals(String.format(my.getString(R.string.fy_my_lingfu_guoqi_tip1), 10), text(ending, R.id.fy_my_lingfu_guoqi));
        assertEquals(my.getString(R.string.fy_my_lingfu_kai_now), text(ending, R.id.fy_my_lingfu_status));
        View kai = list.getChildAt(2);
        assertEquals(my.getString(R.string.fy_my_lingfu_jia_now), text(kai, R.id.fy_my_lingfu_status));
        // The consecrated row has no expiry line at all; it is hidden as GONE rather than left
        // empty.
        assertEquals(View.GONE, kai.findViewById(R.id.fy_my_lingfu_guoqi).getVisibility());

        // "burn" on the expired fu asks for cmd 0
        expired.findViewById(R.id.fy_my_lingfu_status).performClick();
        assertEquals(0, shadowOf(my).getNextStartedActivityForResult().intent.getIntExtra("myLingFuActionCmd", -1));
        // "consecrate" on the requested fu opens its box with cmd 1, which goes on to the checkout
        ending.findViewById(R.id.fy_my_lingfu_status).performClick();
        ShadowActivity.IntentForResult use = shadowOf(my).getNextStartedActivityForResult();
        // The box is started for result with request code 234, and it carries the id "a" that the
        // order was stored under as myLingFuId.
        assertEquals(234, use.requestCode);
        assertEquals(1, use.intent.getIntExtra("myLingFuActionCmd", -1));
        assertEquals("a", use.intent.getStringExtra("myLingFuId"));
        FyLingFuActivity box = Robolectric.buildActivity(FyLingFuActivity.class, use.intent).setup().get();
        // Lets 6000 ms of scheduled work run so the box can move on to the checkout before its
        // started activity is read.
        idle(6000);
        ShadowActivity.IntentForResult pay = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(MMCPayActivity.class.getName(), pay.intent.getComponent().getClassName());
    }

    @Test
    public void firstVisitWhoseOrderSyncFailsStillShowsTheStoredFus() throws Exception {
        long now = System.currentTimeMillis();
        storeOrder(stage(2, 0, true), "b", "o2", now - DAY, now, now);
        // a paid fu order on the server whose content is not JSON: the sync fails
        String content = new MMCPayController.ServiceContent(1, "fuid=2").toEncodedString();
        OrderServer.Order broken = new OrderServer.Order("o9", new JSONObject().put("productid", ArrayResourceIds.Product.ID)
                .put("deviceid", AppHelper.getDeviceInfo(app)).put("servicecontent", content));
        broken.paid = true;
        OrderServer.orders.put(broken.orderId, broken);

        MyLingFuActivity my = Robolectric.buildActivity(MyLingFuActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) my.findViewById(R.id.fyMyLingFuRecyclerView);
        // The adapter is only set later, so the test polls for it for up to 5000 ms. One row means
        // the failed sync dropped nothing that was stored locally.
        waitFor(() -> list.getAdapter() != null, 5000);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
