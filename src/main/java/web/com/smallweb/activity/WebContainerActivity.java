/*
 * Shows a web page described by a TransWeb extra in a progress-aware web view, with a bottom bar
 * for back, forward, refresh, share and a change button that opens PayActivity. The title's right
 * button starts one of several create screens, chosen by the type string, or first asks for
 * confirmation when the attached template has a positive price. A Handler fades out the change
 * label a few seconds after start, and onDestroy clears its queue. Results from started screens
 * either reload the page or switch it to another template, which also updates the saved buy and
 * web ids and the server-side WebPerson.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.activity.company.WeiCompanyActivity;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.WebDemo;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnLoadFinishListener;
import web.com.smallweb.listener.OnParamListener;
import web.com.smallweb.server.NormalModel;
import web.com.smallweb.utils.BuyUtils;
import web.com.smallweb.utils.ListUtils;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.view.PopShare;
import web.com.smallweb.view.ProgressWebView;
import web.com.smallweb.view.StandardDialog;

public class WebContainerActivity extends ActivityBase implements View.OnClickListener {

    private String title;
    private String url;
    /**
     * Falls back to url in onCreate when the TransWeb carries no share address.
     */
    private String shareUrl;
    private String shareIntro;
    /**
     * When null the title bar is built without a right button, so the create flow in listener
     * cannot be reached.
     */
    private String right;
    private String objectId;
    private String whatId;
    private String type;

    private ProgressWebView webView;
    private RelativeLayout web_rl_back;
    private RelativeLayout web_rl_share;

    private RelativeLayout web_rl_refresh;
    private RelativeLayout web_rl_forward;
    private RelativeLayout web_rl_change;
    private WebDemo webDemo;
    private Animation animation;
    private TransWeb transWeb;
    private TextView web_tv_change;
    /**
     * Id of the template the page used on arrival; updateWebPerson removes it from the stored web
     * ids when another template replaces it.
     */
    private String webDemoId;
    private BuyUtils buyUtils;
    private WebPerson webPerson;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcontainer);
        // The activity needs this extra: every field below is read from it with no null check on
        // transWeb itself.
        transWeb = (TransWeb) getIntent().getSerializableExtra("transWeb");
        title = transWeb.getTitle();
        url = transWeb.getUrl();
        right = transWeb.getRight();
        objectId = transWeb.getObjectId();
        whatId = transWeb.getWhatId();
        type = transWeb.getType();
        webDemo = transWeb.getWebDemo();
        shareUrl = transWeb.getShareUrl();
        shareIntro = transWeb.getShareIntro();
        webDemoId = transWeb.getWebDemoId();
        webPerson = transWeb.getWebPerson();
        if (shareUrl == null) {
            shareUrl = url;
        }
        initView();
        if (right == null) {
            initTitle(title);
        } else {
            initTitleWithRight(title, right, listener);
        }

        // With no WebPerson, or one whose id BuyUtils reports as bought, the change label and
        // button are hidden; otherwise both stay visible and the label alone fades out after the
        // delayed message.
        if (transWeb.getWebPerson() == null) {
            web_tv_change.setVisibility(View.INVISIBLE);
            web_rl_change.setVisibility(View.INVISIBLE);
        } else {
            buyUtils = new BuyUtils(this);
            if (buyUtils.isBuy(transWeb.getWebPerson().getObjectId())) {
                web_tv_change.setVisibility(View.INVISIBLE);
                web_rl_change.setVisibility(View.INVISIBLE);
            } else {
                // The 4000 ms delay leaves the label visible for four seconds; the handler ignores
                // msg.what, so any message would trigger the fade.
                handler.sendEmptyMessageDelayed(1, 4000);
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh animation is loaded here, separate from the rotate animation kept in the
            // animation field for the refresh button.
            Animation animation = AnimationUtils.loadAnimation(WebContainerActivity.this, R.anim.dismiss_alpha);
            web_tv_change.setAnimation(animation);
            web_tv_change.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Click handler for the title's right button; it returns early when isLoginIntent reports no
     * login.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLoginIntent()) {
                return;
            }
            // Templates priced at zero or below, or a missing template, go straight to the create
            // screen; only a positive price shows the confirmation dialog.
            if (webDemo == null || webDemo.getPriceInt() <= 0) {
                Intent intent = resetIntent();
                intent.putExtra("right", getString(R.string.create));
                if (webDemo != null) {
                    // from is 0 when a template is attached and 1 when not, matching the
                    // requestCode choice below.
                    intent.putExtra("from", 0);
                } else {
                    intent.putExtra("from", 1);
                }
                intent.putExtra("webId", objectId);
                intent.putExtra("webUrl", url);
                intent.putExtra("whatId", whatId);
                if (webDemo == null) {
                    // Only the no-template case waits for a result, so request code 10 in
                    // onActivityResult reloads just that page.
                    startActivityForResult(intent, 10);
                } else {
                    startActivity(intent);
                }
            } else {
                // The dialog text states the template's price and that sharing needs payment;
                // confirming starts the create screen and closes this one through finishAfter,
                // unlike the free path which leaves it open.
                showTwoBtnDialog("创建", "您所选的模板为收费模板，您可以创建，但需要缴费" + webDemo.getPrice() + "后才可以分享到微信、QQ等社交平台", new StandardDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmCLick(View dialog) {
                        Intent intent = resetIntent();
                        intent.putExtra("right", getString(R.string.create));
                        intent.putExtra("from", 0);
                        intent.putExtra("webId", objectId);
                        intent.putExtra("webUrl", url);
                        startActivity(intent);
                        finishAfter();
                    }
                });
            }

        }
    };

    private void initView() {
        webView = (ProgressWebView) findViewById(R.id.web_pwv);
        web_rl_share = (RelativeLayout) findViewById(R.id.web_rl_share);
        web_rl_back = (RelativeLayout) findViewById(R.id.web_rl_back);
        web_rl_forward = (RelativeLayout) findViewById(R.id.web_rl_forward);
        web_rl_refresh = (RelativeLayout) findViewById(R.id.web_rl_refresh);
        web_rl_change = (RelativeLayout) findViewById(R.id.web_rl_change);
        web_tv_change = (TextView) findViewById(R.id.web_tv_change);
        // Rotate animation started on the refresh button in onClick and cleared in the load-finish
        // callback below.
        animation = AnimationUtils.loadAnimation(this, R.anim.roate_refresh);
        web_rl_back.setOnClickListener(this);
        web_rl_forward.setOnClickListener(this);
        web_rl_refresh.setOnClickListener(this);
        web_rl_change.setOnClickListener(this);
        web_rl_share.setOnClickListener(this);
        webView.loadUrl(url);
        // Stops the refresh spin whenever the web view reports a finished load, including the
        // first load started just above.
        webView.setOnLoadFinish(new OnLoadFinishListener() {
            @Override
            public void onFinish() {
                web_rl_refresh.clearAnimation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back walks web history first and only closes the activity once no earlier page remains;
        // the bar's back button does the same.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending fade message so it cannot run against views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    /**
     * Picks the create screen from type; the result is used without a null check, so callers
     * depend on type being one of shop, card, news, rest or company.
     */
    private Intent resetIntent() {
        Intent intent = null;
        if (type.equals("shop")) {
            intent = new Intent(this, ShopCreateActivity.class);
        } else if (type.equals("card")) {
            intent = new Intent(this, CardCreateActivity.class);
        } else if (type.equals("news")) {
            intent = new Intent(this, NewsCreateActivity.class);
        } else if (type.equals("rest")) {
            intent = new Intent(this, MenuCreateActivity.class);
            // Only the rest screen receives the page title as an extra.
            intent.putExtra("title", title);
        } else if (type.equals("company")) {
            intent = new Intent(this, WeiCompanyActivity.class);
        }
        if (webPerson != null) {
            intent.putExtra("webPerson", webPerson);
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the create flow started without a template; request 11 delivers a WebDemo
        // to switch to.
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    webView.reload();
                }
                break;
            case 11:
                WebDemo webDemo = null;
                if (data != null) {
                    webDemo = (WebDemo) data.getSerializableExtra("webDemo");
                }

                if (webDemo != null) {
                    // The new address appends the WhatId query, for example a.html with whatId 42
                    // becomes a.html?WhatId=42.
                    webView.loadUrl(webDemo.getUrl() + "?WhatId=" + whatId);
                    updateWebPerson(webDemo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Points webPerson at the new template, records the template as bought and swaps it into the
     * stored web ids, then saves webPerson to the server; it reads webPerson without a null check.
     */
    private void updateWebPerson(WebDemo webDemo) {
        SharePreUtils sp = SharePreUtils.instance(this);
        showProgress50(R.string.progress_update);
        webPerson.setUrl(webDemo.getUrl() + "?WhatId=" + whatId);
        webPerson.setWebDemoName(webDemo.getTitle());
        webPerson.setWebDemoId(webDemo.getObjectId());
        List<String> _Buys = sp.getBuyIds();
        List<String> _Webs = sp.getWebIds();

        // Preferences may return null lists, so empty ones are created before adding.
        if (_Buys == null) {
            _Buys = new ArrayList<>();
        }
        if (_Webs == null) {
            _Webs = new ArrayList<>();
        }
        _Buys.add(webPerson.getWebDemoId());
        // Removing the old id before adding the new one keeps the stored web ids to one entry per
        // page switch, e.g. [old] becomes [new].
        ListUtils.removeStr(_Webs, webDemoId);
        _Webs.add(webPerson.getWebDemoId());
        // Preferences are written before the server call, so they stay changed even when onFail
        // runs.
        sp.setBuyIds(_Buys);
        sp.setWebIds(_Webs);

        NormalModel.getInstance(this).updateWebPerson(webPerson, new OnParamListener() {
            @Override
            public void onSucess() {
                // The update broadcast is sent only on success; the progress dialog is hidden on
                // both outcomes.
                sendNotifyBroadCast("update");
                hideProgress50();
            }

            @Override
            public void onFail() {
                hideProgress50();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_rl_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.web_rl_change:
                // The whole TransWeb is handed to PayActivity as the info extra.
                Intent intent1 = new Intent(this, PayActivity.class);
                intent1.putExtra("info", transWeb);
                startActivityForResult(intent1, 16);
                break;
            case R.id.web_rl_forward:
                webView.goForward();
                break;
            case R.id.web_rl_refresh:
                // The spin stops in the load-finish callback set in initView.
                web_rl_refresh.startAnimation(animation);
                webView.reload();
                break;
            case R.id.web_rl_share:
                PopShare share = new PopShare(this);
                if (shareIntro != null) {
                    share.setIntroduce(shareIntro);
                }
                // Special pages share under the WebPerson's object id, others under whatId.
                if (transWeb.isSpecial()) {
                    share.showPop(shareUrl, webView, webPerson.getObjectId(), type);
                } else {
                    share.showPop(shareUrl, webView, whatId, type);
                }
                // Rest pages get extra share content: the WebPerson's title and picture when
                // present, otherwise the page title with no picture.
                if (type.equals("rest")) {
                    if (webPerson != null) {
                        share.initWeb("rest", webPerson.getTitle(), webPerson.getPic(), getString(R.string.tip_food_share));
                    } else {
                        share.initWeb("rest", transWeb.getTitle(), null, getString(R.string.tip_share_introduce));
                    }
                }

                break;
            default:
                break;
        }
    }
}
