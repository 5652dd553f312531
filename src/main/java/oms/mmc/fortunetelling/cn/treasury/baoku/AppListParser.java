/*
 * Downloads the app list XML from a URL and turns it into AppInfo objects. The URL goes through
 * HttpManager.resolveUrl, any status other than 200 becomes an IOException, and the stream and
 * connection are closed on success and failure. Parsing walks the pull events once: an apps tag
 * starts the list, each app tag starts an entry, child tags fill the entry through setField, and
 * the app end tag adds it to the list.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.util.Xml;

import com.velviria.base.http.HttpManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求并解析应用列表：
 * &lt;apps&gt;&lt;app&gt;&lt;pluginId/&gt;&lt;pluginName/&gt;&lt;packageName/&gt;&lt;versionCode/&gt;&lt;versionName/&gt;
 * &lt;iconUrl/&gt;&lt;introduceLink/&gt;&lt;packageUrl/&gt;&lt;introduction/&gt;&lt;/app&gt;...&lt;/apps&gt;
 * 没有 apps 根元素（如最后一页之后的空回复）时抛出 XmlPullParserException。
 */
public class AppListParser {

    public static List<AppInfo> parse(String url) throws IOException, XmlPullParserException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpManager.resolveUrl(url)).openConnection();
        // Ten-second connect and read timeouts; a slow server surfaces as a
        // SocketTimeoutException, which is an IOException.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A 404, for example, becomes the IOException "HTTP 404".
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return parse(in);
            } finally {
                // The inner finally closes the stream before the outer one disconnects.
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    static List<AppInfo> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // Stays null until an apps tag appears, so a missing root can be detected after the loop.
        List<AppInfo> list = null;
        AppInfo info = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("apps".equals(tag)) {
                    // A second apps tag starts a new list and discards the entries collected so
                    // far.
                    list = new ArrayList<AppInfo>();
                } else if ("app".equals(tag)) {
                    info = new AppInfo();
                } else if (info != null) {
                    // Child tags outside any app are ignored. nextText reads the element's text
                    // and moves to its end tag; an element with nested child elements makes it
                    // throw, which fails the whole parse.
                    setField(info, tag, parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && "app".equals(parser.getName()) && info != null) {
                // An app that appears before any apps tag is parsed but not kept.
                if (list != null) {
                    list.add(info);
                }
                // Cleared so that later stray tags are not written into a finished entry.
                info = null;
            }
            event = parser.next();
        }
        if (list == null) {
            // This separates a missing root from an apps element with no app children, which
            // returns an empty list.
            throw new XmlPullParserException("no app list");
        }
        return list;
    }

    /**
     * Unknown tags are ignored, so extra server fields do no harm.
     */
    private static void setField(AppInfo info, String tag, String value) {
        if ("pluginId".equals(tag)) {
            info.setPluginId(value);
        } else if ("pluginName".equals(tag)) {
            info.setPluginName(value);
        } else if ("packageName".equals(tag)) {
            info.setPackageName(value);
        } else if ("versionCode".equals(tag)) {
            try {
                info.setVersionCode(Long.valueOf(value));
            } catch (NumberFormatException e) {
                // An unparseable version code, such as "1.2" or an empty string, becomes 0.
                info.setVersionCode(0L);
            }
        } else if ("versionName".equals(tag)) {
            info.setVersionName(value);
        } else if ("iconUrl".equals(tag)) {
            info.setIconUrl(value);
        } else if ("introduceLink".equals(tag)) {
            info.setIntroduceLink(value);
        } else if ("packageUrl".equals(tag)) {
            info.setPackageUrl(value);
        } else if ("introduction".equals(tag)) {
            info.setIntroduction(value);
        }
    }
}
