/*
 * Shows the details of one coupon item passed in through the launching Intent: title, discounted
 * and original prices, coupon amount, validity range, main picture and a row of small images, with
 * images loaded through xUtils. Tapping the coupon area turns the item's click URL into an intent
 * URI and opens an app that handles it, or a market page when none does. A separate path, initKey,
 * builds a signed GET request from the item's fields with ShopUtils, appends it onto the KeyUrl
 * field, and stores the parsed reply in jumpTaoKey. Views must be bound before initData writes
 * into them.
 */
package web.com.smallweb.shopgo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import web.com.smallweb.R;
import web.com.smallweb.activity.ActivityBase;
import web.com.smallweb.constant.Constants;

public class ShopInfoActivity extends ActivityBase {
    private ImageView shop_zb_top;
    private TextView shop_tv_title;
    private TextView shop_tv_price;
    private TextView shop_tv_subtitle;
    private TextView shop_tv_cheap;
    private TextView shop_tv_timeuser;
    private RelativeLayout shop_rl_cheap;
    private LinearLayout shop_ll_images;
    private TextView shop_tv_oldprice;
    private ShopBean shopBean;
    /**
     * Starts as the base request URL; initShop_Url appends the signature and every parameter to
     * this field in place, so each call adds onto whatever earlier calls left there.
     */
    private String KeyUrl = Constants.Taobao_Url;
    /**
     * Written only by the initKey success callback, asynchronously; stays null before the reply
     * arrives or when getTaoKey cannot parse it.
     */
    private String jumpTaoKey = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_shopinfo);
        initTitle("优惠券详情");
        initView();
        initData();
    }

    private void initView() {
        shop_zb_top = (ImageView) findViewById(R.id.shop_zb_top);
        shop_tv_title = (TextView) findViewById(R.id.shop_tv_title);
        shop_tv_price = (TextView) findViewById(R.id.shop_tv_price);
        shop_tv_subtitle = (TextView) findViewById(R.id.shop_tv_subtitle);
        shop_tv_cheap = (TextView) findViewById(R.id.shop_tv_cheap);
        shop_tv_timeuser = (TextView) findViewById(R.id.shop_tv_timeuser);
        shop_rl_cheap = (RelativeLayout) findViewById(R.id.shop_rl_cheap);
        shop_ll_images = (LinearLayout) findViewById(R.id.shop_ll_images);
        shop_tv_oldprice = (TextView) findViewById(R.id.shop_tv_oldprice);

    }

    private void initData() {
        // The caller must put a ShopBean under "info"; without it shopBean is null and the next
        // line throws.
        shopBean = (ShopBean) getIntent().getSerializableExtra("info");
        shop_tv_title.setText(shopBean.getTitle());
        shop_tv_price.setText("¥" + getQuanPrice());
        shop_tv_oldprice.setText("原价¥" + shopBean.getZk_final_price());
        shop_tv_subtitle.setText(shopBean.getSub_title());
        shop_tv_cheap.setText("¥" + shopBean.getCoupon_amount());
        x.image().bind(shop_zb_top, shopBean.getPict_url());
        shop_tv_timeuser.setText("使用时间：" + shopBean.getCoupon_start_time() + "至" + shopBean.getCoupon_end_time());
        List<String> small_images = shopBean.getSmall_images();
        // Adds one inflated image row per small-image URL, in list order; the list must be
        // non-null, and an empty list leaves the strip empty.
        for (int i = 0; i < small_images.size(); i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.shop_imagesmall, null);
            ImageView iv = (ImageView) inflate.findViewById(R.id.shop_iv_images);
            x.image().bind(iv, small_images.get(i));
            shop_ll_images.addView(inflate);
        }
        shop_rl_cheap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click URL gets an app-scheme prefix so startThirdpartyApp can parse it as an
                // intent URI.
                startThirdpartyApp("taobao:" + shopBean.getClick_url());
            }
        });
    }

    /**
     * Subtracts the coupon amount from the parsed final price and rounds half up to two decimals;
     * e.g. "59.9" minus 10 gives a double just under 49.9, which rounds to 49.90 and returns as
     * 49.9, so the label reads ¥49.9. If the price string does not parse, price stays 0 and the
     * label reads ¥0.0.
     */
    private double getQuanPrice() {
        double price = 0;
        try {
            price = Double.parseDouble(shopBean.getZk_final_price()) - shopBean.getCoupon_amount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BigDecimal decimal = new BigDecimal(price);
        return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Reads the string at tbk_tpwd_create_response.data.model; invalid JSON or any missing key is
     * caught and yields null.
     */
    private String getTaoKey(String result) {
        String jumpTaoKey = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonObjec = jsonObject.getJSONObject("tbk_tpwd_create_response");
            JSONObject data = jsonObjec.getJSONObject("data");
            jumpTaoKey = data.getString("model");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jumpTaoKey;
    }

    /**
     * Builds KeyUrl first, then issues an asynchronous GET; only onSuccess stores a result, while
     * errors and cancellation just show a toast.
     */
    private void initKey() {
        initShop_Url();
        RequestParams entity = new RequestParams(KeyUrl);
        x.http().get(entity, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                jumpTaoKey = getTaoKey(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Collects the parameters that get signed and sent; page_no is added only when non-null. The
     * HashMap has no fixed order, which signing tolerates because signTopRequest sorts the keys
     * itself.
     */
    private Map<String, String> getAllParams(String page_no) {
        Map<String, String> params = new HashMap<String, String>();
        String time = ShopUtils.getTimeStamp();
        try {
            params.put("timestamp", new String(time.getBytes("UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("v", "2.0");
        params.put("app_key", "YOUR_APP_KEY");
        params.put("v", "2.0");
        params.put("method", "taobao.tbk.tpwd.create");
        params.put("sign_method", "hmac");
        params.put("partner_id", "top-apitools");
        params.put("format", "json");
        params.put("text", shopBean.getTitle());
        params.put("url", shopBean.getClick_url());
        params.put("force_sensitive_param_fuzzy", "true");

        if (page_no != null) {
            params.put("page_no", page_no);
        }
        return params;
    }

    /**
     * Appends the signature computed over params, then each parameter as &key=value, to KeyUrl.
     * Only timestamp and url are percent-encoded, since the timestamp holds a space and colons and
     * the url holds reserved characters; the rest go in raw. If signing throws, the signature is
     * skipped and the parameters are still appended.
     */
    private void initShop_Url() {
        Map<String, String> params = getAllParams(null);
        try {
            KeyUrl += ShopUtils.signTopRequest(params, "YOUR_APP_SECRET", ShopUtils.SIGN_METHOD_HMAC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Set<String> keySet = params.keySet();
        String[] keys = keySet.toArray(new String[0]);
        for (String key : keys) {
            if (key.equals("timestamp") || key.equals("url")) {
                String value = null;
                try {
                    value = URLEncoder.encode(params.get(key), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                KeyUrl += "&" + key + "=" + value;
            } else {
                String value = params.get(key);
                KeyUrl += "&" + key + "=" + value;
            }
        }

    }

    /**
     * Parses the string as an intent URI, adds the browsable category and clears component and
     * selector so it resolves only through intent filters. If no activity resolves it, a market
     * details page opens for the URI's package, or for the fixed default package when none is
     * named; parse or launch failures are caught and only logged.
     */
    private void startThirdpartyApp(String thirdAppUrl) {
        try {
            Intent intent;
            intent = Intent.parseUri(thirdAppUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            String appPagName = intent.getPackage() != null ? intent.getPackage() : "com.taobao.taobao";
            Intent in = getPackageManager().resolveActivity(intent, 0) != null ?
                    intent : new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPagName));
            startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
