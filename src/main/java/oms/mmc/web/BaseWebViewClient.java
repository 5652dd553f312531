package oms.mmc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oms.mmc.util.LogUtil;

/**
 * 网页在 WebView 里打开 http(s) 链接；其它协议（tel:、weixin:、market: 等）交给能处理的应用。
 */
public class BaseWebViewClient extends WebViewClient {

    protected Context context;

    public BaseWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
        return true;
    }
}
