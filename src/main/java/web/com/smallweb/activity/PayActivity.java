/*
 * Shows an order screen for removing ads from one web page and passes payment to the Alipay app
 * through a QR-code deep link. The pay button and the retry-after-failure button both check that
 * Alipay is installed, build an alipayqr URI and start it with request code 12. When a result for
 * that code comes back, the pay_rl_bg overlay is shown. The success button marks the page's
 * WebPerson as paid on Bmob and records its object id in WebApp.buyIds. The QQ button opens a chat
 * through the mqqwpa scheme.
 */
package web.com.smallweb.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import java.net.URLEncoder;

import web.com.smallweb.R;
import web.com.smallweb.WebApp;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.utils.BuyUtils;

public class PayActivity extends ActivityBase implements View.OnClickListener {

    private RelativeLayout pay_rl_bg, pay_rl_alipay;
    private TextView pay_tv_pay, buy_tv_price, buy_tv_title, pay_tv_nobuy, pay_tv_successpay, pay_tv_failpay, pay_tv_qq;
    private ImageView pay_iv_dismiss;
    /**
     * Read from the "info" intent extra in onCreate and dereferenced by paySuccess, so the
     * starting intent must carry a TransWeb.
     */
    private TransWeb transWeb;
    private BuyUtils buyUtils;
    private double price;
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
    private static final String PAYEE = "https://qr.alipay.com/examplepayee";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initTitle("支付订单");

        pay_rl_bg = (RelativeLayout) findViewById(R.id.pay_rl_bg);
        pay_rl_alipay = (RelativeLayout) findViewById(R.id.pay_rl_alipay);
        pay_tv_pay = (TextView) findViewById(R.id.pay_tv_pay);
        buy_tv_price = (TextView) findViewById(R.id.buy_tv_price);
        buy_tv_title = (TextView) findViewById(R.id.buy_tv_title);
        pay_tv_nobuy = (TextView) findViewById(R.id.pay_tv_nobuy);
        pay_tv_successpay = (TextView) findViewById(R.id.pay_tv_successpay);
        pay_tv_failpay = (TextView) findViewById(R.id.pay_tv_failpay);
        pay_iv_dismiss = (ImageView) findViewById(R.id.pay_iv_dismiss);
        pay_tv_qq = (TextView) findViewById(R.id.pay_tv_qq);

        pay_tv_qq.setOnClickListener(this);
        pay_rl_alipay.setOnClickListener(this);
        pay_tv_pay.setOnClickListener(this);
        pay_tv_nobuy.setOnClickListener(this);
        pay_tv_successpay.setOnClickListener(this);
        pay_tv_failpay.setOnClickListener(this);
        pay_iv_dismiss.setOnClickListener(this);

        transWeb = (TransWeb) getIntent().getSerializableExtra("info");
        buyUtils = new BuyUtils(this);
        // The price label and hint are fixed strings and do not depend on transWeb.
        buy_tv_price.setText("￥3");
        buy_tv_title.setText("购买后可去除此网页内的广告，请在支付时填入正确金额，以免支付失败");
    }

    @Override
    public void onClick(View v) {
        // Retry after failure reuses the same Alipay launch as the pay button. Dismiss only hides
        // the overlay, and onActivityResult shows it again after the next launch.
        switch (v.getId()) {
            case R.id.pay_tv_pay:
                payAliPay();
                break;
            case R.id.pay_tv_nobuy:
                finish();
                break;
            case R.id.pay_tv_successpay:
                paySuccess();
                break;
            case R.id.pay_tv_failpay:
                payAliPay();
                break;
            case R.id.pay_iv_dismiss:
                pay_rl_bg.setVisibility(View.INVISIBLE);
                break;
            case R.id.pay_tv_qq:
                //跳转QQ聊天界面
                try {
                    // Any exception while starting is caught, including the case where nothing
                    // handles the mqqwpa scheme, and the user gets a toast asking them to install
                    // QQ.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请安装QQ");
                }
                break;
        }
    }

    /**
     * Sets the pay flag on the page owner's WebPerson and pushes it with a Bmob update. The
     * progress dialog stays up until the update callback runs.
     */
    private void paySuccess() {
        showProgress50("添加中...");
        WebPerson webPerson = transWeb.getWebPerson();
        webPerson.setPay(true);
        webPerson.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                // Runs when the Bmob update finishes. The object id is then added to buyIds on the
                // WebApp application object, which every activity in the process shares.
                hideProgress50();
                ((WebApp) getApplication()).buyIds.add(webPerson.getObjectId());
            }
        });
    }

    /**
     * 调起支付宝
     */
    private void payAliPay() {
        // Launches only when the Alipay package is found. Otherwise a short toast asks the user to
        // install it.
        if (hasInstalledAlipayClient(PayActivity.this)) {
            startAlipayClient(PayActivity.this, PAYEE);
        } else {
            Toast.makeText(PayActivity.this, "未检测到支付宝！请安装支付宝app再进行尝试~！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
     * path ends at return false. Flags 0 requests no extra package details.
     */
    public static boolean hasInstalledAlipayClient(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean startAlipayClient(Activity ctx, String extStr) {
        // Wraps the payee QR link in the alipayqr scheme and starts it. payAliPay ignores the
        // boolean result.
        return startIntentUrl(ctx, doFormUri(extStr));
    }

    /**
     * The payee link is URL-encoded, so ':' becomes %3A and '/' becomes %2F, and the result
     * becomes the qrcode parameter value. If encoding throws, the unencoded link is used.
     */
    private String doFormUri(String url) {
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
        }
        String str = "alipayqr://platformapi/startapp?saId=10000007&" +
                "clientVersion=3.7.0.0718&qrcode=" + url;
        // The suffix is already percent-encoded (%3F is '?', %3D is '='), so it extends the qrcode
        // value to <payee>?_s=web-other once decoded. _t adds the current time in milliseconds as
        // a separate parameter.
        return str + "%3F_s%3Dweb-other&_t=" + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code used by startIntentUrl. The result code is not checked, so coming
        // back from Alipay in any way shows the overlay.
        if (requestCode == 12) {
            pay_rl_bg.setVisibility(View.VISIBLE);
        }
    }

    private boolean startIntentUrl(Activity ctx, String intentFullUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentFullUrl));
            // Starting for result with code 12 is what lets onActivityResult react when the user
            // returns. If no activity handles the URI, ActivityNotFoundException makes this return
            // false.
            ctx.startActivityForResult(intent, 12);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
