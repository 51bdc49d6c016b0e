package web.com.smallweb.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebUtils {

    /**
     * Picks ? or & depending on whether the URL already has a query; the item id is added without
     * URL encoding.
     */
    public static String myUrl(String url, String itemId) {
        String myUrl;
        if (url.indexOf("?") == -1)
            myUrl = url + "?WhatId=" + itemId;
        else
            myUrl = url + "&WhatId=" + itemId;
        return myUrl;
    }

    /**
     * utf8格式的中文数据
     *
     * @param content
     * @return
     */
    public static String toUtf8(String content) {

        String result = null;
        try {
            // Form-encodes the text, so spaces become + and Chinese characters become
            // percent-escaped UTF-8 bytes; on failure null is returned.
            result = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * http url
     *
     * @param url
     * @return
     */
    public static String replaceHttps(String url) {
        return url.replace("https", "http");
    }

    /**
     * 得到第一张图片地址
     *
     * @param data
     * @return
     */
    public static String getFirstImg(String data) {
        if (TextUtils.isEmpty(data))
            return null;

        org.jsoup.nodes.Document doc = Jsoup.parse(data);
        Elements imgs = doc.select("img[src]");
        if (imgs != null && imgs.size() > 0) {
            Element el = imgs.get(0);
            String img = el.attr("src").replace("file://", "");
            return img;
        } else
            return null;
    }

    /**
     * 得到所有需要上传的图片地址
     *
     * @param data
     * @return
     */
    public static List<String> getAllUploadPath(String data) {
        List<String> uploadPath = new ArrayList<String>();
        if (TextUtils.isEmpty(data))
            return null;

        org.jsoup.nodes.Document doc = Jsoup.parse(data);
        Elements imgs = doc.select("img[src]");
        if (imgs != null && imgs.size() > 0) {
            for (Element el : imgs) {
                if (el.attr("src").contains("file://"))
                    uploadPath.add(el.attr("src").replace("file://", ""));
            }
        }
        if (uploadPath.size() == 0)
            return null;
        return uploadPath;
    }

    /**
     * 得到所有图片地址
     *
     * @param data
     * @return
     */
    public static List<String> getAllImgUrl(String data) {
        List<String> uploadPath = new ArrayList<String>();
        if (TextUtils.isEmpty(data))
            return null;

        org.jsoup.nodes.Document doc = Jsoup.parse(data);
        Elements imgs = doc.select("img[src]");
        if (imgs != null && imgs.size() > 0) {
            for (Element el : imgs) {
                uploadPath.add(el.attr("src"));
            }
        }
        if (uploadPath.size() == 0)
            return null;
        return uploadPath;
    }

    /**
     * 得到所有内容
     *
     * @param data
     * @return
     */
    public static String getAllContent(String data) {
        if (TextUtils.isEmpty(data))
            return null;
        String result = "";
        org.jsoup.nodes.Document doc = Jsoup.parse(data);
        Elements divs = doc.getElementsByTag("div");
        if (divs != null && divs.size() > 0) {
            for (Element el : divs) {
                // Takes only the first child node of each div, serialized as text or HTML; nodes
                // containing "img" are skipped and newlines removed, and if nothing is collected
                // the original data is returned.
                String t = el.childNodeSize() > 0 ? el.childNode(0).toString() : "";
                if (!t.contains("img"))
                    result += t.replace("\n", "");
            }
        }
        if (!TextUtils.isEmpty(result))
            return result;
        else
            return data;
    }

    /**
     * 替换Url
     *
     * @param all
     * @param old
     * @param newUrl
     * @return
     */
    public static String replaceUrl(String all, String old, String newUrl) {
        String p = "file://" + old;
        return all.replace(p, newUrl);
    }

    /**
     * 增加新的参数
     *
     * @param url
     * @param key
     * @param value
     * @return
     */
    public static String addParam(String url, String key, String value) {
        String newUrl;
        // Key and value are appended as given, without encoding.
        if (url.contains("?"))
            newUrl = url + "&" + key + "=" + value;
        else
            newUrl = url + "?" + key + "=" + value;
        return newUrl;
    }
}
