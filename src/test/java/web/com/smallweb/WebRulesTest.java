package web.com.smallweb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import web.com.smallweb.shopgo.ShopUtils;
import web.com.smallweb.utils.WebUtils;
import web.com.smallweb.view.NewsWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static web.com.smallweb.TestKit.app;

/** The rules the article, company, share and coupon jobs rest on: WebUtils, the Taobao signature, NewsWebView's escaping. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest extends TestKit {

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02X writes each byte as two zero-padded uppercase hex digits, so 0x0A gives "0A" and -1
        // gives "FF"; the expected signatures are therefore uppercase.
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String joined(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the names in natural String order whatever the insertion
        // order, so here adzone_id, method, page_no, timestamp, v.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // Names with null or empty values are dropped whole, name included, so the empty
            // adzone_id adds nothing.
            if (e.getValue() != null && !e.getValue().isEmpty()) sb.append(e.getKey()).append(e.getValue());
        }
        return sb.toString();
    }

    /** The Taobao open platform's "hmac" signature: HmacMD5 of the sorted names and values, keyed by the secret. */
    static String hmacMd5Sign(Map<String, String> params, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        // The signed text is names and values run together with no separators, e.g.
        // "methodtaobao.tbk.dg.optimus.materialpage_no1…v2.0", as UTF-8.
        return hex(mac.doFinal(joined(params).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aPageAddressGetsItsItemIdAsTheFirstOrANextParameter() {
        assertEquals("http://127.0.0.1/card.html?WhatId=c1", WebUtils.myUrl("http://127.0.0.1/card.html", "c1"));
        // When the address already has a query, the id is expected after & rather than ?.
        assertEquals("http://127.0.0.1/card.html?t=2&WhatId=c1", WebUtils.myUrl("http://127.0.0.1/card.html?t=2", "c1"));
    }

    @Test
    public void anArticlesLocalPicturesAreFoundForUploadAndReplacedByTheirUrls() {
        String html = "<div>正文</div><img src=\"file:///sd/web/a.jpg\"><img src=\"http://127.0.0.1/b.jpg\"><img src=\"file:///sd/web/c.jpg\">";
        assertEquals(Arrays.asList("/sd/web/a.jpg", "/sd/web/c.jpg"), WebUtils.getAllUploadPath(html));
        // No local picture, or empty input, is expected to give null rather than an empty list.
        assertNull(WebUtils.getAllUploadPath("<div>正文</div><img src=\"http://127.0.0.1/b.jpg\">"));
        assertNull(WebUtils.getAllUploadPath(""));
        assertEquals("<div>正文</div><img src=\"http://127.0.0.1/a1.jpg\"><img src=\"http://127.0.0.1/b.jpg\"><img src=\"file:///sd/web/c.jpg\">",
                WebUtils.replaceUrl(html, "/sd/web/a.jpg", "http://127.0.0.1/a1.jpg"));
    }

    @Test
    public void anArticlesShareSummaryIsItsFirstPictureAndItsTexts() {
        String html = "<div>第一段</div><div><img src=\"file:///sd/web/a.jpg\"></div><div>第二段</div><img src=\"http://127.0.0.1/b.jpg\">";
        assertEquals("/sd/web/a.jpg", WebUtils.getFirstImg(html));
        assertNull(WebUtils.getFirstImg("<div>没有图片</div>"));
        assertNull(WebUtils.getFirstImg(null));
        // The texts of all divs are joined; picture tags and empty divs add nothing, text without
        // tags comes back whole and empty input gives null.
        assertEquals("第一段第二段", WebUtils.getAllContent(html));
        assertEquals("第一段", WebUtils.getAllContent("<div>第一段</div><div></div>"));
        assertEquals("只有一行字", WebUtils.getAllContent("只有一行字"));
        assertNull(WebUtils.getAllContent(""));
    }

    @Test
    public void theTaobaoSignatureMatchesTheHmacAndMd5Digests() throws Exception {
        // Inserted unsorted, so a match proves the signer sorts the names itself.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("v", "2.0");
        params.put("method", "taobao.tbk.dg.optimus.material");
        params.put("timestamp", "2024-05-01 12:00:00");
        params.put("adzone_id", "");
        params.put("page_no", "1");
        assertEquals(hmacMd5Sign(params, "s3cret"), ShopUtils.signTopRequest(params, "s3cret", ShopUtils.SIGN_METHOD_HMAC));

        // MD5 mode takes no key: it digests the same sorted text with the secret on both sides.
        String md5 = hex(MessageDigest.getInstance("MD5").digest(("s3cret" + joined(params) + "s3cret").getBytes(StandardCharsets.UTF_8)));
        assertEquals(md5, ShopUtils.signTopRequest(params, "s3cret", ShopUtils.SIGN_METHOD_MD5));
    }

    @Test
    public void theArticlePreviewEscapesQuotesBackslashesAndLineBreaks() {
        final List<String> scripts = new ArrayList<>();
        // Overriding loadUrl keeps each script as a string, so nothing is run.
        NewsWebView web = new NewsWebView(app(), null) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }
        };
        // The inputs hold an apostrophe, a backslash and CR LF, which inside the single-quoted
        // script arguments must become \', \\, \r and \n.
        web.loadContent("it's a\\b\r\nnext", "店长's 话", "2024", "王\\五");
        assertEquals(Arrays.asList("javascript:setContent('it\\'s a\\\\b\\r\\nnext')", "javascript:setTitle('店长\\'s 话')",
                "javascript:setTime('2024')", "javascript:setAuthor('王\\\\五')", "javascript:loadYouziKu()"), scripts);
    }
}
