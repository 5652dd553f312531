/*
 * Tests two parts of the shop links. The first is the markup parser that turns each well-formed
 * tagged span into clickable text. The second is the shop-list manager, which downloads its
 * id-to-address list at most once a day. The parser test feeds literal strings and checks the
 * rendered text, where the links fall, and what happens to malformed input. The manager test runs
 * a local HTTP server that the HTTP layer's host override points at, then counts the requests the
 * manager makes. It checks the version request, the list download, the daily limit and the skip
 * when the version has not changed.
 */
package oms.mmc.bazi;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velviria.base.http.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.nextWebUrl;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules under the folk school's 4th dialog: "$T<id>#text#$" markup and the shop list's daily update. */
@RunWith(RobolectricTestRunner.class)
public class MarkupRulesTest {

    @Test
    public void markupBecomesShopLinksAndLeavesTheRestAsWritten() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MarkupSpanParser parser = new MarkupSpanParser(a);
        // Trace: "$5" has no T, so it stays as written. "$T2#吉祥物#$" becomes 吉祥物 at offsets 5 to 8,
        // and "$T1#符#$" becomes 符 at offset 9. The output is 价$5，供吉祥物与符。 with two links.
        SpannableStringBuilder s = parser.renderMarkup("价$5，供$T2#吉祥物#$与$T1#符#$。");
        assertEquals("价$5，供吉祥物与符。", s.toString());
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // getSpans gives no order by position, so the earlier link is picked by comparing start
        // offsets.
        ClickableSpan first = s.getSpanStart(links[0]) < s.getSpanStart(links[1]) ? links[0] : links[1];
        assertEquals(5, s.getSpanStart(first));
        // The span end is exclusive: 5 + three characters = 8.
        assertEquals(8, s.getSpanEnd(first));
        first.onClick(new TextView(a));
        // Id 2 resolves to its shop page, with the app's channel appended.
        assertEquals("http://shop.fortune.example/special/zhuanti/2367?channel=baitaisui_android", nextWebUrl(a));

        // For an id the shop list does not know, the markup is removed and the inner text kept,
        // but no link is added.
        SpannableStringBuilder unknown = parser.renderMarkup("$T9#无此商品#$");
        assertEquals("无此商品", unknown.toString());
        assertEquals(0, unknown.getSpans(0, unknown.length(), ClickableSpan.class).length);
        // A tag missing its closing #$ is left as written, and null input gives an empty result
        // rather than an exception.
        assertEquals("$T1#未完", parser.renderMarkup("$T1#未完").toString());
        assertEquals("", parser.renderMarkup(null).toString());
    }

    @Test
    public void shopListIsAskedForAtMostOnceADay() throws Exception {
        final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the OS choose a free port; the real port is read back when the override is
        // set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                String path = x.getRequestURI().getPath();
                asked.add(path);
                // version.json reports version 5 and points at market5.json. Every other path gets
                // a version 5 list with one entry.
                String body = path.endsWith("version.json")
                        ? "{\"T_version\":5,\"T_url\":\"http://urlsync.example/market5.json\"}"
                        : "{\"version\":5,\"datas\":[{\"url\":\"http://shop.fortune.example/new\",\"market\":\"\"}]}";
                byte[] b = body.getBytes("UTF-8");
                x.sendResponseHeaders(200, b.length);
                OutputStream o = x.getResponseBody();
                o.write(b);
                o.close();
            }
        });
        server.start();
        // Requests for urlsync.example go to the local server, and their paths arrive with the
        // original host as the first segment, as the expected list below shows.
        HttpManager.setHostOverride("urlsync.example", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            File list = new File(app.getDir("datas", Context.MODE_PRIVATE), "market_url.json");
            new MarketUrlManager(app);
            // Polls up to 100 times at 50 ms each, about five seconds, until the stored list holds
            // version 5, because the manager downloads off the main thread.
            for (int i = 0; i < 100 && !new String(Files.readAllBytes(list.toPath()), "UTF-8").contains("\"version\":5"); i++) {
                settle(50);
            }
            // The order matters: the version file is asked for first, and the list is downloaded
            // only after it.
            assertEquals("[/urlsync.example/svn/app/version.json, /urlsync.example/market5.json]", asked.toString());
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            ((ClickableSpan) new MarketUrlManager(a).createSpan("1", "新品")).onClick(new TextView(a));
            assertEquals("http://shop.fortune.example/new?channel=baitaisui_android", nextWebUrl(a));

            settle(300); // within the day: no request
            assertEquals(2, asked.size());

            // Moves last_sync back 25 hours, over one day, so the next manager is allowed to ask
            // again.
            app.getSharedPreferences("url_manager_file", Context.MODE_PRIVATE).edit()
                    .putLong("last_sync", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
            new MarketUrlManager(app);
            for (int i = 0; i < 100 && asked.size() < 3; i++) {
                settle(50);
            }
            // Only the version file is asked for. It still reports 5, the version already held, so
            // the list is not downloaded a second time.
            assertEquals("/urlsync.example/svn/app/version.json", asked.get(2));
            settle(300); // same version as held: no download
            assertEquals(3, asked.size());
        } finally {
            // Runs even when an assert fails, so no later test keeps the override or finds the
            // port still bound.
            HttpManager.setHostOverride("urlsync.example", null);
            server.stop(0);
        }
    }
}
