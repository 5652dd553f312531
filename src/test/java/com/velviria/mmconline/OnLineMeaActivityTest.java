/*
 * Robolectric tests of the fortune card screen opened by launch type 0. The first test adds a
 * person through the manager screen and hands its result back to the card. It then checks the four
 * score bars, the overall score in the title, the more link and one reading item. The second test
 * taps the top bar's right button against an order server and checks the request it receives and
 * the toast shown.
 */
package com.velviria.mmconline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.mmconline.data.model.OnLineTransData;
import com.velviria.mmconline.view.YunShiProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.pay.server.OrderServer;
import oms.mmc.web.WebIntentParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnLineMeaActivityTest extends OnlineTestBase {

    /**
     * Reads the progress of the score bar with this id; the cast requires the view to be a
     * YunShiProgressBar.
     */
    private static int bar(Activity a, int id) {
        return ((YunShiProgressBar) a.findViewById(id)).getProgress();
    }

    @Test
    public void fortuneCardShowsThePickedPersonsScoresAndLinks() throws Exception {
        Intent in = launch(0);
        assertEquals(OnLineMeaActivity.class.getName(), in.getComponent().getClassName());
        final OnLineMeaActivity card = Robolectric.buildActivity(OnLineMeaActivity.class, in).setup().get();
        final View tip = card.findViewById(R.id.com_velviria_online_no_user_tip_tv);
        // The card loads asynchronously, so the test polls until the no-user tip appears. With no
        // person yet, the work bar is expected to show 100.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(100, bar(card, R.id.com_velviria_online_yunshi_work_pb));

        // add a person through the manager the card opens, and hand its answer back
        card.findViewById(R.id.com_velviria_online_add_user_btn).performClick();
        ShadowActivity.IntentForResult manager = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(OnLineUserManagerActivity.class.getName(), manager.intent.getComponent().getClassName());
        // The manager is started for a result with request code 123, and that result is handed
        // back to the card through receiveResult.
        assertEquals(123, manager.requestCode);
        OnLineUserManagerActivity users = Robolectric.buildActivity(OnLineUserManagerActivity.class, manager.intent).setup().get();
        ((EditText) users.findViewById(R.id.com_velviria_online_user_name_et)).setText("张三");
        users.findViewById(R.id.com_velviria_online_user_look_btn).performClick();
        shadowOf(card).receiveResult(manager.intent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());

        final TextView title = (TextView) card.findViewById(R.id.com_velviria_online_yunshi_user_name_tv);
        // Scores are computed off the main thread, so the test waits until the title ends with the
        // score suffix before reading the bars.
        waitFor(() -> title.getText().toString().endsWith("分"));
        assertEquals("姓名：张三", ((TextView) card.findViewById(R.id.com_velviria_online_user_name)).getText().toString());
        int sum = 0;
        for (int id : new int[]{R.id.com_velviria_online_yunshi_work_pb, R.id.com_velviria_online_yunshi_love_pb,
                R.id.com_velviria_online_yunshi_caiyun_pb, R.id.com_velviria_online_yunshi_health_pb}) {
            int score = bar(card, id);
            assertTrue("score " + score, score > 0 && score < 100);
            sum += score;
        }
        // The overall score is the rounded mean of the four bars. For example, bars of 60, 70, 80
        // and 91 sum to 301, and 301 / 4f = 75.25 rounds to 75.
        assertEquals("张三的今日运势，综合评分：" + Math.round(sum / 4f) + "分", title.getText().toString());
        assertEquals(View.GONE, tip.getVisibility());

        card.findViewById(R.id.com_velviria_online_yunshi_more).performClick();
        Intent web = shadowOf(card).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        String url = ((WebIntentParams) web.getParcelableExtra("com_velviria_web_intent_params")).getUrl();
        // The link must carry the picked name as a complete query parameter, with an ampersand on
        // each side.
        assertTrue(url, url.startsWith("http://almanac.example/wap/personal.html?") && url.contains("&name=张三&"));

        View qiuzhi = card.findViewById(R.id.com_velviria_online_qiuzhi);
        qiuzhi.findViewById(R.id.com_velviria_online_item_three_lay2).performClick();
        Intent detail = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(OnLineMeaDetailActivity.class.getName(), detail.getComponent().getClassName());
        OnLineTransData data = detail.getParcelableExtra("ext_data");
        assertEquals(3, data.getType());
        // The detail screen must receive reading type 3 and the id of the person the manager
        // returned in its ext_data extra.
        assertEquals(shadowOf(users).getResultIntent().getStringExtra("ext_data"), data.getPersonId());
    }

    @Test
    public void restoreAsksTheOrderServerAndReportsItsCode() throws Exception {
        final OnLineMeaActivity card = Robolectric.buildActivity(OnLineMeaActivity.class, launch(0)).setup().get();
        // Lets the card's startup loads finish before the order server starts and the restore tap
        // is made.
        settle();
        OrderServer orders = OrderServer.start();
        try {
            card.getTopBarView().getRightButton().performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(orders.requests.toString(), orders.requests.contains("/order/recover"));
        } finally {
            // The server is stopped in the finally block, so it also goes away when the wait or
            // the assertion fails.
            orders.stop();
        }
        // the server has no paid orders of this user: code 1's text (nothing to restore)
        String[] texts = card.getResources().getStringArray(R.array.com_velviria_online_recover_status_str);
        assertEquals(texts[1], ShadowToast.getTextOfLatestToast());
    }
}
