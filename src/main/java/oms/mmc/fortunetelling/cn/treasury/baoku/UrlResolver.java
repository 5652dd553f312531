/*
 * Asks a download API for an app's real download URL. The whole response body, read as UTF-8 and
 * trimmed, is the URL, and it is passed through HttpManager.resolveUrl again.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import com.velviria.base.http.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向下载接口请求应用的真实下载地址（回复正文即地址）
 */
public class UrlResolver {

    public static String requestUrl(String apiUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpManager.resolveUrl(apiUrl)).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A status other than 200 gives null rather than an exception, so callers must
                // handle both null and IOException.
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            String body = out.toString("UTF-8").trim();
            // A blank body also gives null.
            return body.length() == 0 ? null : HttpManager.resolveUrl(body);
        } finally {
            conn.disconnect();
        }
    }
}
