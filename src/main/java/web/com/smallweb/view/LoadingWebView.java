/*
 * Provides a web view that covers itself with a loading overlay until the page's script calls
 * back, and exposes a JavaScript bridge named WebSmall through which the page controls the
 * overlay, picks photos, opens a full-size photo or goes back and reloads. Each bridge method
 * posts its work to the main looper so views and activities are touched on the UI thread. When the
 * page dismisses the overlay, the finish listener is notified and a message to handlerUI stops the
 * SwipeRefreshLayout spinner. Received page titles are forwarded to the title listener.
 */
package web.com.smallweb.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

import web.com.smallweb.R;
import web.com.smallweb.activity.BigPhotoMutiActivity;
import web.com.smallweb.listener.OnLoadFinishListener;
import web.com.smallweb.listener.OnTitleListener;
import web.com.smallweb.utils.ImageUtils;

/**
 * 一个载入页面的webview
 *
 */
public class LoadingWebView extends WebView {

    /**
     * Loading overlay inflated in the constructor; DismissLoading removes it and ShowLoading adds
     * it back.
     */
    private View view;
    public Progress50 progress50;
    private OnTitleListener titleListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnLoadFinishListener finishListener;

    @SuppressLint("JavascriptInterface")
    public LoadingWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with a null parent, so layout params are set by hand before the overlay is
        // added as a child filling the web view.
        view = LayoutInflater.from(getContext()).inflate(R.layout.loading_web, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        addView(view);
        // 屏蔽长按
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view's default long-press
                // handling never runs.
                return true;
            }
        });
        getSettings().setJavaScriptEnabled(true);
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
        // 优先使用缓存
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void OpenUrl(final String url, final String title) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @JavascriptInterface
            public void DismissLoading() {
                // Bridge methods are invoked off the UI thread, so the work is posted to the main
                // looper where views may be changed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                        // Message 1 is the only code handlerUI acts on; it ends the refresh
                        // spinner when a SwipeRefreshLayout has been set.
                        handlerUI.sendEmptyMessage(1);
                    }
                });
            }

            @JavascriptInterface
            public void ShowLoading() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is added only when it is not shown already.
                        if (view.getParent() == null) addView(view);
                    }
                });
            }

            @JavascriptInterface
            public void SelectPhoto(final String count) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer.valueOf throws NumberFormatException for a non-numeric count,
                        // and the cast below requires the view's context to be an Activity.
                        int selectCount = Integer.valueOf(count);
                        ImageUtils.chooseMutiPic((Activity) context, selectCount);
                    }
                });
            }

            @JavascriptInterface
            public void openSinglePhoto(final String url) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A one-element list lets the single URL travel through the list-valued
                        // "photos" extra.
                        ArrayList<String> photos = new ArrayList<String>();
                        photos.add(url);
                        Intent intent = new Intent(getContext(), BigPhotoMutiActivity.class);
                        intent.putStringArrayListExtra("photos", photos);
                        context.startActivity(intent);
                    }
                });
            }

            @JavascriptInterface
            public void goBackRefresh() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // goBack runs first, so reload applies to the page one step back in
                        // history.
                        LoadingWebView.this.goBack();
                        LoadingWebView.this.reload();
                    }
                });
            }
        }, "WebSmall");
    }


    public void showProgress50(String title) {
        if (progress50 == null) {
            // Created once on first use with that title; later calls reuse the same instance and
            // ignore any new title.
            progress50 = new Progress50(getContext(), title);
        }
        progress50.showProgress();
    }

    public void showProgress50(int text) {
        // Resolves the string resource and delegates to the String overload.
        showProgress50(getContext().getString(text));
    }

    public void hideProgress50() {
        if (progress50 != null) {
            progress50.hideProgress();
        }
    }

    public void showToast(String tip) {
        StandardToast.showToast(getContext(), tip);
    }

    public void setRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void showToast(int tip) {
        showToast(getContext().getString(tip));
    }

    public void setOnTitleListener(OnTitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setOnFinishListener(OnLoadFinishListener listener) {
        finishListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 只有滚动到顶部时才允许下拉刷新
        if (swipeRefreshLayout != null) {
            if (t == 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Adds nothing to the library's default URL handling.
     */
    private class WebClient extends com.tencent.smtt.sdk.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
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
            // Forwards each page title to the registered listener, if any.
            if (titleListener != null) {
                titleListener.onTitle(title);
            }
        }
    }

    /**
     * Created while the view is constructed, so it binds to the constructing thread's looper and
     * handles messages there.
     */
    Handler handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

}
