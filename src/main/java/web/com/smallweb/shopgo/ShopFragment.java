/*
 * Shows coupon items fetched from the Taobao affiliate material API and opens ShopInfoActivity for
 * a tapped item. onCreateView binds shopBeans to the list through ShopAdapter, then starts a load.
 * A pull-to-refresh or a tap on the failure tip runs the same initData. initData requests the
 * signed URL from getShopUrl, parses the reply with parseShops and swaps the items into shopBeans
 * in place. page_no is never changed here, so every load asks for page 1.
 */
package web.com.smallweb.shopgo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import web.com.smallweb.R;
import web.com.smallweb.adapter.MyBaseAdapter;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.fragment.FragmentBase;
import web.com.smallweb.listener.OnRefreshListener;
import web.com.smallweb.utils.ImageUtils;

/**
 * 物淘：淘宝客物料接口（taobao.tbk.dg.optimus.material）的优惠券商品列表，点开进入ShopInfoActivity
 */
public class ShopFragment extends FragmentBase {

    /**
     * Kept as a field because the retry tip and the loading helpers need the root view after
     * onCreateView has returned.
     */
    private View view;
    private ListView shop_lv;
    /**
     * Filled in place and never reassigned, so the list given to the adapter and the one the click
     * handler indexes stay the same object.
     */
    private List<ShopBean> shopBeans = new ArrayList<>();
    private ShopAdapter adapter;
    private int page_no = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop, null);
        shop_lv = (ListView) view.findViewById(R.id.shop_lv);
        adapter = new ShopAdapter(getContext(), shopBeans);
        shop_lv.setAdapter(adapter);
        shop_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ShopInfoActivity.class);
                // position indexes shopBeans directly, which matches the rows only while the
                // adapter shows that same list. The ShopBean itself goes as a Serializable extra.
                intent.putExtra("info", shopBeans.get(position));
                startActivity(intent);
            }
        });
        // Pull-to-refresh reruns the full load; its indicator is stopped in onFinished.
        initRefresh(view, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        startLoading(view);
        initData();
        return view;
    }

    private void initData() {
        // The URL is rebuilt on each load, so the timestamp and signature are fresh for every
        // request.
        RequestParams params = new RequestParams(getShopUrl());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<ShopBean> beans = parseShops(result);
                    // The old items are cleared only after parsing has succeeded, so a malformed
                    // reply leaves the current list on screen.
                    shopBeans.clear();
                    shopBeans.addAll(beans);
                    adapter.notifyDataSetChanged();
                    hideTip();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply missing any required key ends here and shows the retry tip instead
                    // of new items.
                    showLoadFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showLoadFail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so both the first-load spinner
                // and the refresh indicator stop whatever the outcome.
                stopLoading();
                stopRefresh();
            }
        });
    }

    private void showLoadFail() {
        showTip(view, "加载失败了，点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the tip and shows the spinner before reloading, the same order
                // onCreateView uses for the first load.
                hideTip();
                startLoading(view);
                initData();
            }
        });
    }

    /**
     * tbk_dg_optimus_material_response.result_list.map_data[]，small_images为{"string":[...]}
     */
    private List<ShopBean> parseShops(String result) throws JSONException {
        // getJSONObject and getJSONArray throw JSONException when a key is absent. An API reply
        // without this wrapper therefore fails the whole load.
        JSONObject response = new JSONObject(result).getJSONObject("tbk_dg_optimus_material_response");
        JSONArray map_data = response.getJSONObject("result_list").getJSONArray("map_data");
        List<ShopBean> beans = new ArrayList<>();
        for (int i = 0; i < map_data.length(); i++) {
            JSONObject item = map_data.getJSONObject(i);
            ShopBean bean = new ShopBean();
            // optString and optInt give "" and 0 for absent fields, so one incomplete item does
            // not fail the list.
            bean.setTitle(item.optString("title"));
            bean.setSub_title(item.optString("sub_title"));
            bean.setZk_final_price(item.optString("zk_final_price"));
            bean.setCoupon_amount(item.optInt("coupon_amount"));
            bean.setPict_url(item.optString("pict_url"));
            bean.setCoupon_start_time(item.optString("coupon_start_time"));
            bean.setCoupon_end_time(item.optString("coupon_end_time"));
            bean.setClick_url(item.optString("click_url"));
            ArrayList<String> small_images = new ArrayList<>();
            // The reply nests the pictures, for example {"small_images":{"string":["a","b"]}}
            // becomes ["a","b"]. If small_images is present without "string", getJSONArray throws
            // and the whole load fails.
            JSONObject images = item.optJSONObject("small_images");
            if (images != null) {
                JSONArray strings = images.getJSONArray("string");
                for (int j = 0; j < strings.length(); j++) {
                    small_images.add(strings.getString(j));
                }
            }
            bean.setSmall_images(small_images);
            beans.add(bean);
        }
        return beans;
    }

    /**
     * The map is used twice: once for the signature and once for the query string. Both uses must
     * therefore see the same keys and values.
     */
    private Map<String, String> getAllParams(String page_no) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", ShopUtils.getTimeStamp());
        params.put("v", "2.0");
        params.put("app_key", "YOUR_APP_KEY");
        params.put("method", "taobao.tbk.dg.optimus.material");
        params.put("sign_method", "hmac");
        params.put("partner_id", "top-apitools");
        params.put("format", "json");
        params.put("adzone_id", "YOUR_ADZONE_ID");
        params.put("material_id", "YOUR_MATERIAL_ID");
        // A null page_no leaves the key out of both the signature and the URL. getShopUrl always
        // passes a value.
        if (page_no != null) {
            params.put("page_no", page_no);
        }
        return params;
    }

    /**
     * 地址为接口地址（以sign=结尾）加签名，再拼上各个参数
     */
    private String getShopUrl() {
        // String.valueOf turns page_no 1 into "1".
        Map<String, String> params = getAllParams(String.valueOf(page_no));
        String url = Constants.Taobao_Url;
        try {
            // When signing throws IOException, nothing is appended after the base address and the
            // parameters are still added.
            url += ShopUtils.signTopRequest(params, "YOUR_APP_SECRET", ShopUtils.SIGN_METHOD_HMAC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String key : params.keySet()) {
            String value = params.get(key);
            // Only the timestamp value is URL-encoded. Every other value is appended as it is, so
            // those values must not need escaping.
            if (key.equals("timestamp")) {
                try {
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Pairs follow HashMap iteration order, which is unspecified, so the URL's parameter
            // order can differ between runs.
            url += "&" + key + "=" + value;
        }
        return url;
    }

    /**
     * Price after the coupon is zk_final_price minus coupon_amount, rounded half-up to two places.
     * For example, "19.9" and 5 give 14.899999999999999, which rounds to 14.90 and is shown as
     * "券后¥14.9". An empty or unparseable price throws inside the try, price stays 0, and the row
     * shows 0.0. A coupon larger than the price gives a negative value.
     */
    private static double getQuanPrice(ShopBean shopBean) {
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
     * Static, so it keeps no reference to the fragment. It reaches its data only through the
     * context and list held by MyBaseAdapter.
     */
    private static class ShopAdapter extends MyBaseAdapter {

        public ShopAdapter(Context context, List<ShopBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.shop_item_iv_pic = (ImageView) convertView.findViewById(R.id.shop_item_iv_pic);
                viewHolder.shop_item_tv_title = (TextView) convertView.findViewById(R.id.shop_item_tv_title);
                viewHolder.shop_item_tv_price = (TextView) convertView.findViewById(R.id.shop_item_tv_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The cast assumes every entry is a ShopBean, which holds for the shopBeans list the
            // fragment passes in.
            ShopBean shopBean = (ShopBean) list.get(position);
            // Runs on every bind, recycled rows included, so each row requests its own item's
            // picture.
            ImageUtils.loadNetPic(context, viewHolder.shop_item_iv_pic, shopBean.getPict_url());
            viewHolder.shop_item_tv_title.setText(shopBean.getTitle());
            viewHolder.shop_item_tv_price.setText("券后¥" + getQuanPrice(shopBean));
            return convertView;
        }

        class ViewHolder {
            ImageView shop_item_iv_pic;
            TextView shop_item_tv_title;
            TextView shop_item_tv_price;
        }
    }
}
