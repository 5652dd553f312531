/*
 * Checks the app's two in-app browser screens under Robolectric. The bridge page is opened by URL
 * and by launch parameters, and each time it must load the address, set the JavaScript bridge
 * object and the user-agent suffix, and pass the given user to the page. A pay call made from page
 * script must then start the pay screen. The plain page must keep http links in its own view and
 * pass any other scheme to the system as a VIEW intent.
 */
package oms.mmc.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.web.MMCJsCallJava;
import oms.mmc.web.WebIntentParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: the JS-bridge page (oms.mmc.app.WebBrowserActivity) and the plain page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The bridge page adds its WebView in code, so the view is fetched as child 0 of web_container
     * rather than by id.
     */
    private static WebView webViewOf(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(oms.mmc.R.id.web_container)).getChildAt(0);
    }

    @Test
    public void bridgePageLoadsTheUrlWithUserAgentAndJsObject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // openUrl is given an Application, not an Activity, so the started intent must carry
        // FLAG_ACTIVITY_NEW_TASK; Android refuses to start an activity from a non-activity context
        // without that flag.
        WebBrowserActivity.openUrl(app, "http://m.fortune.example/Index/answerList");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity page = Robolectric.buildActivity(WebBrowserActivity.class, started).setup().get();
        WebView web = webViewOf(page);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://m.fortune.example/Index/answerList", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The whole user-agent string is the failure message, so a mismatch shows what was
        // actually set; only the suffix with the app name and OS release is fixed.
        assertTrue(web.getSettings().getUserAgentString(),
                web.getSettings().getUserAgentString().endsWith(" MMCWebApp/拜太岁/1.0 (Android " + android.os.Build.VERSION.RELEASE + ")"));
        // The bridge is registered under the script name lingjiWebApp, and its getters return JSON
        // text that the test parses.
        MMCJsCallJava bridge = (MMCJsCallJava) shadow.getJavascriptInterface("lingjiWebApp");
        JSONObject appInfo = new JSONObject(bridge.getAppInfo());
        assertEquals(app.getPackageName(), appInfo.getString("pluginid"));
        assertEquals("拜太岁", appInfo.getString("appname"));
        assertEquals(2, new JSONObject(bridge.getDeviceInfo()).getInt("platform"));
        // When the launch gave no user, getUserInfo returns an empty string, not an empty JSON
        // object.
        assertEquals("", bridge.getUserInfo());

        // a page opened by launch: channel added to the address, the user handed to the page
        WebIntentParams params = new WebIntentParams();
        // Example: this address already has a query, id=7, so the channel must be joined with &
        // and not ?, which gives id=7&channel=baitaisui_android.
        params.setUrl("http://zxcs.fortune.example/Hehun?id=7");
        params.setChannel("baitaisui_android");
        params.setUserName("张三");
        params.setProductId("5002");
        params.setProductName("合婚");
        // Launching from the page records the start on that activity, which is why the next intent
        // is read from page and not from the application.
        WebBrowserActivity.launch(page, params);
        Activity second = Robolectric.buildActivity(WebBrowserActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowWebView secondWeb = shadowOf(webViewOf(second));
        assertEquals("http://zxcs.fortune.example/Hehun?id=7&channel=baitaisui_android", secondWeb.getLastLoadedUrl());
        MMCJsCallJava js = (MMCJsCallJava) secondWeb.getJavascriptInterface("lingjiWebApp");
        assertEquals("张三", new JSONObject(js.getUserInfo()).getString("username"));

        // the page's pay call opens the pay screen with its order
        js.MMCOnlinePay("{\"order_id\":\"W9\",\"pay_point\":\"p1\"}");
        // The pay screen is started for a result, so it is read from the for-result queue.
        Intent pay = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(MMCPayActivity.class.getName(), pay.getComponent().getClassName());
        PayIntentParams order = pay.getParcelableExtra(PayIntentParams.KEY);
        assertEquals("W9", order.orderId);
        assertEquals("合婚", order.productName);
    }

    @Test
    public void plainPageLoadsTheUrlAndHandsOtherLinksToApps() {
        Application app = RuntimeEnvironment.getApplication();
        oms.mmc.fortunetelling.hexagramssign.baitaisui.WebBrowserActivity.openUrl(app, "http://m.fortune.example/");
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(oms.mmc.fortunetelling.hexagramssign.baitaisui.WebBrowserActivity.class, started).setup().get();
        WebView web = (WebView) page.findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.layout_webview);
        assertEquals("http://m.fortune.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The client's override hook is called directly. An http link must load in the same view,
        // so the last loaded address changes to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.fortune.example/next");
        assertEquals("http://m.fortune.example/next", shadowOf(web).getLastLoadedUrl());
        // A link with a non-http scheme must leave the view alone and start an ACTION_VIEW intent
        // carrying the unchanged URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=1");
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse("mqqwpa://im/chat?uin=1"), other.getData());
    }
}
