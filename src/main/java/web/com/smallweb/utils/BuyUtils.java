/*
 * Records template purchases in the Bmob backend and answers purchase and price questions from
 * lists cached on the WebApp application object. insertOrUpdateBuy looks up a Buy row by webId,
 * then either updates the first match or inserts a new row, and reports the outcome through
 * OnBuyListener. getAllBuys refills webApp.buyIds, which isBuy then scans. getDemoPrice and
 * getWebDemo only read webApp.webDemos, so that list must already be loaded. The Bmob calls return
 * at once and their callbacks run later, so callers should act only in the listener.
 */
package web.com.smallweb.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.List;

import web.com.smallweb.WebApp;
import web.com.smallweb.javabean.Buy;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WebDemo;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnBuyListener;

public class BuyUtils {

    Activity activity;
    WebApp webApp;

    public BuyUtils(Activity activity) {
        this.activity = activity;
        // The cast assumes the manifest declares WebApp as the application class; any other
        // Application type throws ClassCastException here.
        webApp = (WebApp) activity.getApplication();
    }

    //获取手机的id
    private String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method returns the four-letter text "null", not a null
        // reference, so that text is what gets stored in the Buy row.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "null";

        }
        return tm.getDeviceId();
    }

    /**
     * 购买模版或者捐赠模版
     * @param webId
     * @param webDemoId
     * @param price
     * @param onBuyListener
     */
    public void insertOrUpdateBuy(final String webId, final String webDemoId, final double price, final OnBuyListener onBuyListener) {
        BmobQuery<Buy> buyBmobQuery = new BmobQuery<>();
        // The lookup filters on webId alone, so whichever user bought first owns the row that
        // later purchases of the same webId update.
        buyBmobQuery.addWhereEqualTo("webId", webId);
        buyBmobQuery.findObjects(new FindListener<Buy>() {
            @Override
            public void done(List<Buy> buys, BmobException e) {
                if (e == null) {
                    if (buys != null && buys.size() > 0) {
                        // Only the first match is used when several rows share the webId.
                        Buy buy = buys.get(0);
                        //已经购买过了
                        update(buy, price, webDemoId,onBuyListener);
                    } else {
                        //还没有购买
                        insert(price, webDemoId, webId, onBuyListener);
                    }
                } else {
                    // A query error means neither update nor insert runs; the listener gets only
                    // onFail.
                    onBuyListener.onFail();
                }
            }
        });
    }

    //添加购买记录
    private void insert(double price, String webDemoId, String webId, final OnBuyListener onBuyListener) {
        // A logged-in user is required, because user fields are read below without a null check.
        User user = BmobUser.getCurrentUser(User.class);

        final Buy buy = new Buy();
        buy.setDeviceId(getDeviceId());
        buy.setDevice(Build.BRAND);
        buy.setPayPrice(price);
        // The price comes from the cached template list and is 0 when webDemoId is not in that
        // list.
        buy.setDemoPrice(getDemoPrice(webDemoId));
        buy.setWebDemoId(webDemoId);
        buy.setUserId(user.getObjectId());
        buy.setUserName(user.getUsername());
        buy.setWebId(webId);
        buy.setPay(true);

        buy.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    onBuyListener.onSuccess(buy);
                }else {
                    onBuyListener.onFail();
                }
            }
        });
    }

    //重新购买
    private void update(final Buy buy, double price,String webDemoId,final OnBuyListener onBuyListener){
        // A repeat purchase changes only the pay flag and the demo price; payPrice, userId and the
        // device fields keep their stored values.
        buy.setPay(true);
        buy.setDemoPrice(getDemoPrice(webDemoId));
        buy.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e==null){
                    onBuyListener.onSuccess(buy);
                }else {
                    onBuyListener.onFail();
                }
            }
        });
    }

    /**
     * 获取所有的购买记录
     */
    public void getAllBuys(){
        User user = BmobUser.getCurrentUser(User.class);
        BmobQuery<WebPerson> buyBmobQuery = new BmobQuery<>();
        buyBmobQuery.addWhereEqualTo("userId", user.getObjectId());
        // Rows are read as WebPerson, and only their object ids are kept.
        buyBmobQuery.addWhereEqualTo("isPay", true);
        buyBmobQuery.findObjects(new FindListener<WebPerson>() {

            @Override
            public void done(List<WebPerson> list, BmobException e) {
                if (e == null && list!=null) {
                    // The cache is cleared only on success, so a failed query leaves the previous
                    // ids in place.
                    webApp.buyIds.clear();
                    for (WebPerson webPerson : list) {
                        webApp.buyIds.add(webPerson.getObjectId());
                    }
                }
            }
        });
    }

    /**
     * 根据模版id获取模版的价格
     * @param webId
     * @return
     */
    public double getDemoPrice(String webId) {
        for (WebDemo webDemo : webApp.webDemos) {
            if (webDemo.getObjectId().equals(webId)) {
                // The int price is widened to double, so a stored 30 comes back as 30.0.
                return webDemo.getPriceInt();
            }
        }
        return 0;
    }

    /**
     * 根据id 获取模版
     * @param webDemoId
     * @return
     */
    public WebDemo getWebDemo(String webDemoId) {
        for (WebDemo webDemo : webApp.webDemos) {
            if (webDemo.getObjectId().equals(webDemoId)) {
                return webDemo;
            }
        }
        return null;
    }

    /**
     * 判断当前去的模版是不是已经购买
     */
    public boolean isBuy(String webDemoId){
        // This is a linear scan of the ids cached by getAllBuys; it returns false until that query
        // has finished, and webDemoId must not be null.
        for (String buyId : webApp.buyIds) {
            if (webDemoId.equals(buyId)){
                return true;
            }
        }
        return false;
    }
}
