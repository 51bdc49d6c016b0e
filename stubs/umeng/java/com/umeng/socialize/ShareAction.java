// Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK (not served by any registry
// here). QQ, Qzone, Weibo and WeChat are outside services, so share() logs what it would send
// (tag "ShareAction") and reports success to the callback on the main thread, as the SDK does.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (web != null) {
            Log.i("ShareAction", "platform=" + platform + " web title=" + web.getTitle()
                    + " description=" + web.getDescription() + " link=" + web.toUrl());
        } else if (image != null) {
            Log.i("ShareAction", "platform=" + platform + " image");
        }
        final UMShareListener callback = listener;
        final SHARE_MEDIA media = platform;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(media);
                    callback.onResult(media);
                }
            });
        }
    }
}
