/*
 * Shows a web page in a WebView and installs APKs that the page offers for download. onCreate
 * configures the WebView, takes the URL from the MJDetail extra, and registers a download listener
 * that reveals the download panel and hands the URL to downStart. downStart saves the file with
 * xUtils, drives the download progress bar, then opens the package installer on the result.
 * WebClient keeps http(s) navigation inside the WebView and hides the page progress bar once a
 * page finishes.
 */
package web.com.smallweb.formj;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import web.com.smallweb.R;

public class WebViewActivity extends BaseActivity{

    private WebView web_view;
    private ProgressBar web_progress;
    private ProgressBar web_progress_down;
    private LinearLayout web_ll_down;
    private TextView web_tv_down;
    private MJDetail mjDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        web_view= (WebView) findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setSupportZoom(false);
        web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_view.getSettings().setBuiltInZoomControls(false);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setSupportMultipleWindows(true);
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new MyWebChromeClient());

        // Installed after the plain WebViewClient, so this WebClient is the one in effect.
        web_view.setWebViewClient(new WebClient());
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The starting Intent must carry an MJDetail under "mj"; without it mjDetail is null and
        // the next line throws.
        mjDetail= (MJDetail) getIntent().getSerializableExtra("mj");
        web_view.loadUrl(mjDetail.getWeb_url());

        // The listener uses web_ll_down, which is only looked up a few lines below; that works
        // because downloads start from page events after onCreate has returned.
        web_view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                web_ll_down.setVisibility(View.VISIBLE);

                downStart(url);

            }
        });

        web_progress_down= (ProgressBar) findViewById(R.id.web_progress_down);
        web_progress= (ProgressBar) findViewById(R.id.web_progress);
        web_tv_down= (TextView) findViewById(R.id.web_tv_down);
        web_ll_down= (LinearLayout) findViewById(R.id.web_ll_down);
        // Both outcomes are ignored, so the page and any download proceed whether or not storage
        // and install permissions are granted.
        requestPermission(new OnPermissionResponseListener() {
            @Override
            public void onSuccess(String[] permissions) {

            }

            @Override
            public void onFail() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    private void downStart(String downUrl){
        // The target folder is the external storage root itself, and the APK is written there as
        // mjweb.apk.
        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        final File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "mjweb.apk");
        RequestParams httpRequest= new RequestParams(downUrl);
        httpRequest.setSaveFilePath(saveFile.getAbsolutePath());
        httpRequest.setAutoRename(true);
        x.http().get(httpRequest, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent of bytes received, truncated; 300 of 1200 bytes sets the bar to 25.
                web_progress_down.setProgress((int) ((double)current/(double)total*100));
                web_tv_down.setText("下载中...");
            }

            @Override
            public void onSuccess(File result) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(WebViewActivity.this, "web.com.smallweb.fileprovider", result) : Uri.parse("file://"+result.toString()),
                            "application/vnd.android.package-archive");
                    // setFlags overwrites any existing flags, which is why the read and write
                    // grants are added after it rather than before.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private class WebClient extends WebViewClient {
        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Any URL containing "http" anywhere, which includes https, goes to the default
            // handling and loads in this WebView; everything else is consumed by returning true,
            // so for example a tel: or mailto: link does nothing.
            if (url.contains("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The shown code never makes this bar visible again, so it stays hidden for later
            // pages in this activity.
            web_progress.setVisibility(View.INVISIBLE);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

}
