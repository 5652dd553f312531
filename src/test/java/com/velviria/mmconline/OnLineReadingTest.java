/*
 * Robolectric tests for paid readings. They cover the single-person detail screen, the couple
 * screen and the mapping from launch type to screen, banner and result page. A fresh reading posts
 * an order to the test server and opens the returned order's result URL in WebBrowserActivity. It
 * also stores the order id on the person or record under a per-product key. A stored id is reused
 * for the same product with no new order. The helpers read the opened URL from the next started
 * activity, and waitFor polls while background work posts back to the main looper.
 */
package com.velviria.mmconline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.model.BannerResources;
import com.velviria.mmconline.data.model.OnLineTransData;
import com.velviria.mmconline.view.NestFullListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.web.WebIntentParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnLineReadingTest extends OnlineTestBase {

    /**
     * Base of every result page URL; the tests append the product path and the query string to it.
     */
    private static final String FORECAST = "https://forecast.example/";

    /** The result page the screen opened, or null. */
    private static String openedUrl(Activity a) {
        // This consumes the next started activity from the shadow's queue. A second call therefore
        // only sees activities started after the first call.
        Intent web = shadowOf(a).getNextStartedActivity();
        if (web == null) {
            return null;
        }
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        return ((WebIntentParams) web.getParcelableExtra("com_velviria_web_intent_params")).getUrl();
    }

    private static <T extends Activity> T open(Class<T> type, Intent in) throws Exception {
        // Checks that the launch intent targets the expected screen before building it, then
        // settles so the saved lists have loaded.
        assertEquals(type.getName(), in.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, in).setup().get();
        settle();
        return a;
    }

    private static String waitForUrl(final Activity a) throws Exception {
        // A one-element array lets the polling lambda store the URL it found, because a lambda can
        // only capture effectively final locals.
        final String[] url = new String[1];
        waitFor(() -> (url[0] = openedUrl(a)) != null);
        return url[0];
    }

    private static void tapFirst(Activity a, int listId) throws Exception {
        NestFullListView list = (NestFullListView) a.findViewById(listId);
        // Exactly one saved row is expected here. With more rows, which row is tapped would depend
        // on the list order.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
    }

    /** Taps the row of the saved list that shows this name. */
    private static void tap(Activity a, int listId, String name) {
        NestFullListView list = (NestFullListView) a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            // findViewsWithText matches any view in the row whose text contains the name, so the
            // name only needs to appear somewhere in the row.
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void singlePersonReadingRegistersAnOrderAndOpensItsResult() throws Exception {
        // Launch type 7 opens the detail screen with reading type 1, as the mapping table below
        // also expects.
        OnLineMeaDetailActivity a = open(OnLineMeaDetailActivity.class, launch(7));
        ((EditText) a.findViewById(R.id.com_velviria_online_user_name_et)).setText("赵六");
        ((RadioButton) a.findViewById(R.id.com_velviria_online_user_gender_female)).setChecked(true);
        a.findViewById(R.id.com_velviria_online_user_look_btn).performClick();
        String url = waitForUrl(a);

        assertEquals(1, server.orders.size());
        Map.Entry<String, Map<String, String>> order = server.orders.entrySet().iterator().next();
        assertEquals("赵六", order.getValue().get("username"));
        // Choosing the female radio button is expected to send gender "0", and the pay point "pp1"
        // comes from params().
        assertEquals("0", order.getValue().get("gender"));
        assertEquals("pp1", order.getValue().get("pay_point"));
        assertEquals(FORECAST + "forecastbazijingpibundle/result.html?order_id=" + order.getKey(), url);
        List<PersonMap> persons = UserData.getPersons(RuntimeEnvironment.getApplication());
        assertEquals(1, persons.size());
        // The new person keeps the order id under the product's key, which is how a later visit
        // reuses it.
        assertEquals(order.getKey(), persons.get(0).getString("ONLINE_BAZI_JINPI ", null));

        a.onBackPressed();
        // Going back returns the id of the person just read in the ext_data extra.
        assertEquals(persons.get(0).getID(), shadowOf(a).getResultIntent().getStringExtra("ext_data"));
    }

    @Test
    public void coupleReadingRegistersAnOrderForBothAndOpensItsResult() throws Exception {
        OnLineMeaHehunActivity a = open(OnLineMeaHehunActivity.class, launch(4));
        ((EditText) a.findViewById(R.id.com_velviria_online_male_name_et)).setText("周七");
        ((EditText) a.findViewById(R.id.com_velviria_online_female_name_et)).setText("吴八");
        a.findViewById(R.id.com_velviria_online_hehun_btn).performClick();
        String url = waitForUrl(a);

        assertEquals(1, server.orders.size());
        Map.Entry<String, Map<String, String>> order = server.orders.entrySet().iterator().next();
        assertEquals("周七", order.getValue().get("man_name"));
        assertEquals("吴八", order.getValue().get("woman_name"));
        // Both names go into a single order, and its id is stored on the couple record rather than
        // on either person.
        assertEquals(FORECAST + "bazihehun/order?order_id=" + order.getKey(), url);
        List<RecordMap> records = UserData.getRecords(RuntimeEnvironment.getApplication());
        assertEquals(1, records.size());
        assertEquals(order.getKey(), records.get(0).getString("ONLINE_BZAI_HEHUN", null));
    }

    @Test
    public void aStoredOrderIdIsReusedForItsProductOnly() throws Exception {
        PersonMap p = person("赵六", 1);
        // A stored order id for this product must open its result page directly, without
        // registering an order.
        p.putString("ONLINE_BAZI_JINPI ", "kept1");
        UserData.savePerson(RuntimeEnvironment.getApplication(), p);
        OnLineMeaDetailActivity jinpi = open(OnLineMeaDetailActivity.class, launch(7));
        tapFirst(jinpi, R.id.com_velviria_online_user_list_cus);
        assertEquals(FORECAST + "forecastbazijingpibundle/result.html?order_id=kept1", openedUrl(jinpi));

        RecordMap r = RecordMap.newInstance(person("周七", 1), person("吴八", 0));
        r.putString("ONLINE_BZAI_HEHUN", "kept2");
        UserData.saveRecord(RuntimeEnvironment.getApplication(), r);
        OnLineMeaHehunActivity hehun = open(OnLineMeaHehunActivity.class, launch(4));
        tapFirst(hehun, R.id.com_velviria_online_record_list_cus);
        assertEquals(FORECAST + "bazihehun/order?order_id=kept2", openedUrl(hehun));
        // No orders were posted for either stored id, which proves that both result pages came
        // from the saved values.
        assertEquals(0, server.orders.size());

        // another product of the same person registers its own order
        OnLineMeaDetailActivity zeye = open(OnLineMeaDetailActivity.class, launch(9));
        tap(zeye, R.id.com_velviria_online_user_list_cus, "赵六");
        String url = waitForUrl(zeye);
        assertEquals(1, server.orders.size());
        assertEquals("赵六", server.orders.values().iterator().next().get("username"));
        // The opened URL must end with the order id the server just issued.
        assertTrue(url, url.endsWith("=" + server.orders.keySet().iterator().next()));
    }

    @Test
    public void eachLaunchTypeOpensItsScreenWithItsMappedType() throws Exception {
        // A single saved person lets each detail screen below be driven by one tap through
        // tapFirst. The store is reset only before each test, so this person stays saved for the
        // whole loop.
        UserData.savePerson(RuntimeEnvironment.getApplication(), person("赵六", 1));
        Intent card = launch(0);
        assertEquals(OnLineMeaActivity.class.getName(), card.getComponent().getClassName());
        // Type 0 goes to the fortune card, and its web params carry the caller's product id.
        assertEquals("online_product", ((WebIntentParams) card.getParcelableExtra("com_velviria_web_intent_params")).getProductId());
        // launch type -> {detail type, result page}
        Object[][] table = {
                {1, 3, "forecastlunhuishubundle/result.html"}, {2, 7, "forecasttoushihunyinbundle/result.html"},
                {3, 5, "forecastganqingyunshibundle/result.html"}, {5, 4, "bazixiangpi/order"},
                {6, 9, "liunian/order"}, {7, 1, "forecastbazijingpibundle/result.html"}, {8, 8, "baziyunshi/order"},
                {9, 2, "forecastzeyebundle/result.html"}, {10, 11, "forecastjiuxingbundle/order.html"},
                {11, 12, "forecastxindongbaobeibundle/order.html"}};
        for (Object[] row : table) {
            Intent in = launch((Integer) row[0]);
            // Each row maps a launch type to a reading type and a result path. For example, launch
            // 9 gives reading type 2, banner bannerResIds[2] and a URL that starts with FORECAST +
            // "forecastzeyebundle/result.html?".
            assertEquals(row[0] + "", row[1], ((OnLineTransData) in.getParcelableExtra("ext_data")).getType());
            assertEquals("online_product", ((WebIntentParams) in.getParcelableExtra("ext_data_2")).getProductId());
            OnLineMeaDetailActivity a = open(OnLineMeaDetailActivity.class, in);
            ImageView banner = (ImageView) a.findViewById(R.id.com_velviria_online_header_banner);
            // The header banner is chosen by reading type, as an index into
            // BannerResources.bannerResIds.
            assertEquals(row[0] + "", BannerResources.bannerResIds[(Integer) row[1]], shadowOf(banner.getDrawable()).getCreatedFromResId());
            tapFirst(a, R.id.com_velviria_online_user_list_cus);
            String url = waitForUrl(a);
            assertTrue(row[0] + " " + url, url.startsWith(FORECAST + row[2] + "?"));
        }
        Intent in = launch(4);
        // Type 4 is the only listed launch type that opens the couple screen, with reading type 6.
        assertEquals(6, ((OnLineTransData) in.getParcelableExtra("ext_data")).getType());
        open(OnLineMeaHehunActivity.class, in);
        // an unlisted type still opens the detail screen, with no product
        in = launch(12);
        assertEquals(0, ((OnLineTransData) in.getParcelableExtra("ext_data")).getType());
        OnLineMeaDetailActivity a = open(OnLineMeaDetailActivity.class, in);
        tapFirst(a, R.id.com_velviria_online_user_list_cus);
        // No URL is expected here, so the test settles for a fixed time instead of polling.
        settle();
        assertNull(openedUrl(a));
    }
}
