/*
 * Provides a web view for a news page template: loadContent pushes an article's text, title, time
 * and author into the page already loaded by calling its JavaScript functions. Link taps never
 * navigate away; when the reload flag is set, they reload the current page instead. A page with an
 * SSL error is not loaded, and each finished page notifies the finish listener.
 */
package web.com.smallweb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import web.com.smallweb.listener.OnLoadFinishListener;

/**
 * 一个载入页面的webview
 *
 */
public class NewsWebView extends WebView {

    private OnLoadFinishListener finishListener;
    private String newsTitle;
    private boolean isReload = false;

    @SuppressLint("JavascriptInterface")
    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setPluginsEnabled(true);
        // 控制点双击时是否应该放大或缩小
        getSettings().setSupportZoom(false);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 不显示放大缩小按钮
        getSettings().setBuiltInZoomControls(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setAppCacheEnabled(true);
        setWebViewClient(new com.tencent.smtt.sdk.WebViewClient());
        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new WebClient());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 不阻止加载网络图片
        getSettings().setBlockNetworkImage(false);
        // VERSION > LOLLIPOP excludes API 21 itself, so the mixed-content setting applies from API
        // 22 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // 1：不允许混合内容
            getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }


    public OnLoadFinishListener getFinishListener() {
        return finishListener;
    }

    public void setFinishListener(OnLoadFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public boolean isReload() {
        return isReload;
    }

    public void setReload(boolean reload) {
        isReload = reload;
    }

    public void loadContent(String content, String classify, String time, String author) {
        // Each call is a javascript: URL run against the current page, so the template defining
        // setContent, setTitle, setTime, setAuthor and loadYouziKu must already be loaded;
        // loadYouziKu is called last.
        loadUrl("javascript:setContent('" + escapeJs(content) + "')");
        loadUrl("javascript:setTitle('" + escapeJs(classify) + "')");
        loadUrl("javascript:setTime('" + escapeJs(time) + "')");
        loadUrl("javascript:setAuthor('" + escapeJs(author) + "')");
        loadUrl("javascript:loadYouziKu()");
    }

    // 转义后放入单引号括起的js字符串中
    private String escapeJs(String s) {
        // A null value comes back as null and is concatenated as the word null, so a null content
        // yields setContent('null').
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s, and a newline becomes \n inside the
        // single-quoted string.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    private class WebClient extends com.tencent.smtt.sdk.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isReload()) {
                reload();
            }
            // Returning true stops the view from loading the tapped URL, so the optional reload is
            // the only effect of a link tap.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any SSL error instead of proceeding.
            handler.cancel();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

}
