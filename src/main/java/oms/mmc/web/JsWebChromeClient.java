package oms.mmc.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的 ChromeClient：网页选文件时经 ActivityStarter 打开选择页，结果由 onActivityResult 交回网页。
 */
public class JsWebChromeClient extends WebChromeClient {

    public static final int REQUEST_FILE_CHOOSER = 0x1234;

    public interface ActivityStarter {
        void startActivityForResult2(Intent intent, int requestCode);
    }

    protected Activity activity;
    protected ActivityStarter starter;
    private ValueCallback<Uri[]> filePathCallback;

    public JsWebChromeClient(Activity activity, ActivityStarter starter) {
        this.activity = activity;
        this.starter = starter;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            starter.startActivityForResult2(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
        filePathCallback = null;
    }
}
