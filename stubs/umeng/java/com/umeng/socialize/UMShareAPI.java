// Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK (not served by any registry
// here). QQ, WeChat and Weibo are outside sign-in services, so getPlatformInfo answers with the
// one account each platform has here, on the main thread, as the SDK does.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    // The action number the SDK reports for reading a user's profile.
    private static final int ACTION_GET_PROFILE = 2;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /**
     * Reports onStart, then onComplete with "uid" set to the platform's account: Qzone signs in
     * with the QQ account and Moments with the WeChat one.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        switch (platform) {
            case QQ:
            case QZONE:
                data.put("uid", "qq_uid");
                break;
            case WEIXIN:
            case WEIXIN_CIRCLE:
                data.put("uid", "wechat_uid");
                break;
            case SINA:
                data.put("uid", "sina_uid");
                break;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** No log-in is left unfinished here, so there is nothing to restore. */
    public void fetchAuthResultWithBundle(Activity activity, Bundle bundle, UMAuthListener listener) {
    }

    /** No platform's app is opened here, so no answer comes back to pass on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
