/*
 * Checks the coupon tab against a local HttpServer that answers the goods request with a fixed
 * two-item reply. The tab's request must carry the method, the page number and a signature over
 * the other parameters. Its rows and the detail screen must show prices derived from the reply. A
 * second test points the endpoint where nothing listens and expects the retry tip. A third checks
 * which links the coupon web page keeps inside its WebView.
 */
package web.com.smallweb;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.shopgo.ShopFragment;
import web.com.smallweb.shopgo.ShopInfoActivity;
import web.com.smallweb.shopgo.ShopWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coupon tab lists the goods the Taobao endpoint sends; a tapped one opens with its coupon. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest extends TestKit {

    /**
     * The first item carries every field the detail screen shows. The second has only title,
     * price, coupon and picture, and its list row is the one checked.
     */
    private static final String GOODS = "{\"tbk_dg_optimus_material_response\":{\"result_list\":{\"map_data\":["
            + "{\"title\":\"保温杯\",\"sub_title\":\"大容量\",\"zk_final_price\":\"59.90\",\"coupon_amount\":20,"
            + "\"pict_url\":\"http://127.0.0.1:1/cup.jpg\",\"small_images\":{\"string\":[\"http://127.0.0.1:1/c1.jpg\",\"http://127.0.0.1:1/c2.jpg\"]},"
            + "\"coupon_start_time\":\"2024-05-01\",\"coupon_end_time\":\"2024-05-31\",\"click_url\":\"https://127.0.0.1:1/click\"},"
            + "{\"title\":\"雨伞\",\"zk_final_price\":\"30\",\"coupon_amount\":5,\"pict_url\":\"http://127.0.0.1:1/u.jpg\"}]}}}";

    /**
     * Constants.Taobao_Url is static and the tests overwrite it, so the value read when each test
     * instance is built is put back after the test.
     */
    private final String endpoint = Constants.Taobao_Url;

    @After
    public void tearDown() {
        Constants.Taobao_Url = endpoint;
    }

    /**
     * Returns the root view of the first ShopFragment among the main screen's fragments, and fails
     * the test if there is none.
     */
    private static View shopTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShopFragment) return fragment.getView();
        }
        throw new AssertionError("no coupon tab");
    }

    @Test
    public void theTabListsTheGoodsAndATappedOneShowsItsCoupon() throws Exception {
        HttpServer server = server();
        final Map<String, String> sent = new HashMap<>();
        server.createContext("/router/rest", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Records each query parameter URL-decoded; splitting with limit 2 keeps any '='
                // that is part of a value.
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    sent.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
                byte[] body = GOODS.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        // Only the /router/rest context is served, so the tab's request must reach that path.
        Constants.Taobao_Url = url(server, "/router/rest?sign=");
        try {
            MainActivity main = start(MainActivity.class);
            final ListView list = shopTab(main).findViewById(R.id.shop_lv);
            idleUntil("the goods", new Callable<Boolean>() {
                public Boolean call() {
                    // The wait ends once both goods from the reply are in the adapter.
                    return list.getAdapter().getCount() == 2;
                }
            });
            assertEquals("taobao.tbk.dg.optimus.material", sent.get("method"));
            assertEquals("1", sent.get("page_no"));
            // sign is removed before the signature is recomputed, so HMAC-MD5 is checked over all
            // the other parameters with the app secret.
            String sign = sent.remove("sign");
            assertEquals(WebRulesTest.hmacMd5Sign(sent, "YOUR_APP_SECRET"), sign);

            View item = list.getAdapter().getView(1, null, list);
            assertEquals("雨伞", ((TextView) item.findViewById(R.id.shop_item_tv_title)).getText().toString());
            // The price after coupon is zk_final_price minus coupon_amount as a float: 30 - 5
            // gives "25.0".
            assertEquals("券后¥25.0", ((TextView) item.findViewById(R.id.shop_item_tv_price)).getText().toString());

            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent info = nextStarted();
            assertEquals(ShopInfoActivity.class.getName(), info.getComponent().getClassName());
            ShopInfoActivity shown = start(ShopInfoActivity.class, info);
            assertEquals("保温杯", ((TextView) shown.findViewById(R.id.shop_tv_title)).getText().toString());
            // The detail screen shows 59.90 - 20 = 39.9 as the price, the raw "59.90" as the old
            // price and the coupon amount as sent.
            assertEquals("¥39.9", ((TextView) shown.findViewById(R.id.shop_tv_price)).getText().toString());
            assertEquals("原价¥59.90", ((TextView) shown.findViewById(R.id.shop_tv_oldprice)).getText().toString());
            assertEquals("¥20", ((TextView) shown.findViewById(R.id.shop_tv_cheap)).getText().toString());
            // The usage period joins coupon_start_time and coupon_end_time.
            assertEquals("使用时间：2024-05-01至2024-05-31", ((TextView) shown.findViewById(R.id.shop_tv_timeuser)).getText().toString());
            // One child for each of the two small_images URLs.
            assertEquals(2, ((LinearLayout) shown.findViewById(R.id.shop_ll_images)).getChildCount());
            click(shown, R.id.shop_rl_cheap);
            // Tapping the coupon area starts a market details link for an app package.
            assertEquals("market://details?id=com.taobao.taobao", nextStarted().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutAServerTheTabShowsItsTip() throws Exception {
        // Port 1 has no listener here, so the request fails and the tab must show its retry tip
        // with an empty list.
        Constants.Taobao_Url = "http://127.0.0.1:1/router/rest?sign=";
        final View tab = shopTab(start(MainActivity.class));
        idleUntil("the tip", new Callable<Boolean>() {
            public Boolean call() {
                return tab.findViewById(R.id.tip_rl_tip).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("加载失败了，点击重试", ((TextView) tab.findViewById(R.id.tip_tv_tip)).getText().toString());
        assertEquals(0, ((ListView) tab.findViewById(R.id.shop_lv)).getAdapter().getCount());
    }

    @Test
    public void theCouponPageOpensItsUrlAndKeepsAnAppLinkForTheBuyButton() {
        ShopWebActivity web = start(ShopWebActivity.class, new Intent(app(), ShopWebActivity.class).putExtra("url", "https://127.0.0.1:1/coupon"));
        WebView page = web.findViewById(R.id.web_shop);
        assertEquals("https://127.0.0.1:1/coupon", shadowOf(page).getLastLoadedUrl());
        // An https link returns false, so the WebView loads it itself. A link with an app scheme
        // returns true and is kept out of the WebView.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://127.0.0.1:1/item"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tbopen://m.taobao.com/item?id=1"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_buy_container).getVisibility());
    }
}
