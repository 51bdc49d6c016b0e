/*
 * Extends the SDK WebView with a 6-pixel horizontal progress bar and a full-size loading overlay
 * that stays until the page reports 100 percent, then notifies an optional OnLoadFinishListener. A
 * JavaScript bridge named WebSmall lets page scripts call UpdateApp, which shows a Progress50
 * while a Bmob query fetches a System record and then hands its file URL to UpdateApp for
 * download. Navigation to tel: links is turned into a dialer intent. Progress dialogs and toasts
 * go through the public helper methods, which reuse one Progress50 per view.
 */
package web.com.smallweb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import web.com.smallweb.R;
import web.com.smallweb.javabean.System;
import web.com.smallweb.listener.OnLoadFinishListener;
import web.com.smallweb.server.UpdateApp;

public class ProgressWebView extends WebView{

    ProgressBar progressbar;
    /**
     * Added as a child covering the whole view in the constructor and removed when a progress
     * callback reports 100.
     */
    private View viewSwipe;//滑动刷新控件

    /**
     * Created lazily by showProgress50 and reused for every later call.
     */
    public Progress50 progress50;

    @SuppressLint("JavascriptInterface")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //配置进度条样式
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 6 pixels high.
        progressbar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 6, Gravity.NO_GRAVITY));
        Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.webview_progress);
        progressbar.setProgressDrawable(drawable);
        this.addView(progressbar);

        //设置一加载时webview就开始滑动刷新效果
        viewSwipe = LayoutInflater.from(getContext()).inflate(R.layout.loading_swiprtext, null);//滑动刷新控件
        viewSwipe.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        this.addView(viewSwipe);

        //下面是webview各种配置，基本设置配置，可根据需要修改
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(false);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new MyWebChromeClient());//拦截加载进度
        // Replaces the plain client set above, so only WebClient receives navigation callbacks.
        setWebViewClient(new WebClient());//拦截tel:链接
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        this.addJavascriptInterface(new Object() {//交互对象,名字，自定义

            @JavascriptInterface
            public void UpdateApp() {
                // Bridge methods are called off the UI thread, so the dialog and the query are
                // started on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                        showProgress50(R.string.progress_loading);
                        BmobQuery<System> query = new BmobQuery<System>();
                        // Looks up one System record by a fixed object id; done() receives either
                        // the object or a non-null exception.
                        query.getObject("WBUuKKKQ", new QueryListener<System>() {

                            @Override
                            public void done(System object, BmobException e) {
                                // Hidden before branching so the dialog closes on both success and
                                // failure.
                                hideProgress50();
                                if (e == null) {
                                    showToast(R.string.toast_back_download);
                                    new UpdateApp(getContext()).updateApp(object.getFileUrl());//下载文件
                                } else {
                                    showToast(R.string.msg_down_url_fail);
                                }
                            }
                        });
                    }
                });
            }
            @JavascriptInterface
            public void OpenUrl(final String title, final String url) {//供js调用，传入两参数
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, "WebSmall");//注入Android对象  供js要当成什么调用
    }


    /**
     * Creates the shared Progress50 on first use; later calls rewrite its tip TextView and show
     * the same dialog again.
     */
    public void showProgress50(String msg){
        if (progress50==null){
            progress50 = new Progress50(this.getContext(), msg);
        } else ((TextView) progress50.view.findViewById(R.id.tv_progress_tip)).setText(msg);
        progress50.showProgress();
    }

    public void showProgress50(int msg){
        showProgress50(this.getContext().getString(msg));
    }

    public void hideProgress50(){
        if (progress50!=null){
            progress50.hideProgress();
        }
    }


    public void showToast(String msg){
        StandardToast.showToast(this.getContext(), msg);
    }

    public void showToast(int msg){
        showToast(this.getContext().getString(msg));
    }

    //加载完成监听器
    private OnLoadFinishListener finishListener;
    /**
     * Only one listener is kept; a new call replaces the old one, and null turns notification off.
     */
    public void setOnLoadFinish(OnLoadFinishListener listener){
        finishListener = listener;
    }

    private class MyWebChromeClient extends WebChromeClient {//WebView加载进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden, the overlay removed and the listener called; each later
            // load that reaches 100 calls the listener again.
            if (newProgress == 100) {//加载完成
                progressbar.setVisibility(GONE);
                ProgressWebView.this.removeView(viewSwipe);//去掉滑动刷新效果控件
                if (finishListener != null){
                    finishListener.onFinish();
                }
            } else {
                // Any value below 100, e.g. 40, brings the bar back if an earlier load hid it and
                // sets it to that percentage.
                if (progressbar.getVisibility() == GONE) {
                    progressbar.setVisibility(VISIBLE);
                }
                progressbar.setProgress(newProgress);//加载中
            }
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the tel: URL; ACTION_DIAL opens the
            // dialer with the number filled in but does not place the call.
            if (url.startsWith("tel:")) {//tel:链接就拦截，调用系统拨号
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                // NEW_TASK lets startActivity work when getContext() is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
