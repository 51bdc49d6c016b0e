/*
 * Maps an item to a display state from its price and the current user's stored bought and viewed
 * id lists.
 */
package web.com.smallweb.utils;

import android.content.Context;

import java.util.List;

public class WebStateUtils {
    /**
     * 0：现在阅读状态
     * 1：已阅读
     * 2：可购亲
     * 3: 可阅读
     *
     * @param context
     * @param itemId
     * @param price
     * @return
     */
    public static int findState(Context context, String itemId, double price) {
        int nowState;
        SharePreUtils util = SharePreUtils.instance(context);
        if (price <= 0) {
            if (util.getWebIds() == null || !ListUtils.isHasStr(util.getWebIds(), itemId)) {
                nowState = 0;
            } else
                nowState = 3;
        } else { //需要购亲的
            List<String> buyIds = util.getBuyIds();
            List<String> webIds = util.getWebIds();
            if (buyIds == null || !ListUtils.isHasStr(buyIds, itemId)) {
                nowState = 2; //未付款
            } else {
                if (webIds != null && ListUtils.isHasStr(webIds, itemId)) {
                    // Each purchase and each view adds one copy of the id, so the item stays
                    // readable while views are fewer than purchases: bought twice and viewed once
                    // gives 1 < 2 and state 0; viewed twice gives state 2.
                    if (ListUtils.countOne(itemId, webIds) < ListUtils.countOne(itemId, buyIds))
                        nowState = 0; //已付款 没有看完
                    else
                        nowState = 2; //已看完，需再次购买
                } else
                    nowState = 0;
            }
        }
        return nowState;
    }
}
