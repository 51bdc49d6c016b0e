/*
 * Loads the page URL passed as the "url" extra in a WebView with JavaScript and DOM storage on,
 * hiding the loading view once progress reaches 100. WebClient lets web-scheme navigations load in
 * place, but the first navigation to any other scheme is stored in thirdAppUrl and reveals the buy
 * bar. The buy button, and any later non-web navigation, hand that stored link to
 * startThirdpartyApp, which opens a matching app or its market page.
 */
package web.com.smallweb.shopgo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import web.com.smallweb.R;
import web.com.smallweb.activity.ActivityBase;
import web.com.smallweb.shopgo.view.EclipseLoadingView;

public class ShopWebActivity extends ActivityBase {
    private WebView web_shop;
    private LinearLayout ll_buy_container;
    private TextView tv_buy;
    private EclipseLoadingView progress_loading;
    private String thirdAppUrl;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_shopweb);
        initTitle("好券详情");
        web_shop = (WebView) findViewById(R.id.web_shop);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        ll_buy_container = (LinearLayout) findViewById(R.id.ll_buy_container);
        progress_loading = (EclipseLoadingView) findViewById(R.id.progress_loading);
        web_shop.getSettings().setJavaScriptEnabled(true);
        web_shop.getSettings().setSupportZoom(false);
        web_shop.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_shop.getSettings().setBuiltInZoomControls(false);
        web_shop.getSettings().setDomStorageEnabled(true);
        web_shop.getSettings().setSupportMultipleWindows(true);
        web_shop.setWebViewClient(new WebViewClient());
        web_shop.setWebChromeClient(new MyWebChromeClient());
        // Replaces the client set two lines above; only the last setWebViewClient call takes
        // effect, so WebClient handles navigation.
        web_shop.setWebViewClient(new WebClient());
        web_shop.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        url = getIntent().getStringExtra("url");
        web_shop.loadUrl(url);
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a link is captured thirdAppUrl is null, parseUri fails, and the catch
                // shows the install toast.
                startThirdpartyApp(thirdAppUrl);
            }
        });
    }


    /**
     * Callers pass a lowercased URL, so the prefix checks ignore case.
     */
    private boolean urlCanLoad(String url) {
        return url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("ftp://")
                || url.startsWith("file://");
    }

    private void startThirdpartyApp(String thirdAppUrl) {
        try {
            Intent intent;
            intent = Intent.parseUri(thirdAppUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            String appPagName = intent.getPackage();
            Intent in = getPackageManager().resolveActivity(intent, 0) != null ?
                    intent : new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPagName));
            startActivity(in);
        } catch (Exception e) {
            Toast.makeText(this, "请安装淘宝或天猫", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Four cases: nothing stored and a web URL loads normally; nothing stored and an app
            // URL is stored and the buy bar shown; stored and a web URL loads normally; stored and
            // another app URL launches the stored link, not the new one. Every non-web case
            // returns true so the WebView does not try to load it.
            if (TextUtils.isEmpty(thirdAppUrl) || urlCanLoad(url.toLowerCase())) {
                if (urlCanLoad(url.toLowerCase())) {
                    // The base WebViewClient returns false, letting the WebView load the URL
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // a non-web scheme is kept as the app link behind the buy button
                    ll_buy_container.setVisibility(View.VISIBLE);
                    thirdAppUrl = url;
                }
            } else {
                startThirdpartyApp(thirdAppUrl);
            }
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The loader is hidden only at 100 and never shown again, so later navigations show no
            // progress.
            if (newProgress == 100) {
                progress_loading.setVisibility(View.GONE);
            }
        }
    }
}
