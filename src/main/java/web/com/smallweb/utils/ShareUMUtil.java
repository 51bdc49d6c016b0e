/*
 * Shares content in two ways: shareImg sends a bitmap to one chosen platform through the Umeng
 * ShareAction with a shared callback, and systemShare sends plain text through the Android share
 * chooser. The context given to the constructor is kept for the callback's toast and, in shareImg,
 * cast to Activity.
 */
package web.com.smallweb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import web.com.smallweb.R;
import web.com.smallweb.view.StandardToast;

/**
 * 分享工具类
 */
public class ShareUMUtil {
    private Context context;
    /**
     * Only onError reaches the user, with a toast on the stored context; start, result and cancel
     * are only logged.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.e("share", "开始");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.e("share", "结果");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            throwable.printStackTrace();
            StandardToast.showToast(context, R.string.tip_share_fail);
            Log.e("share", "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.e("share", "取消");
        }
    };

    public ShareUMUtil(Context context) {
        this.context = context;
    }

    /**
     * 分享图片
     *
     * @param bmp
     * @param share_media
     */
    public void shareImg(Bitmap bmp, SHARE_MEDIA share_media) {
        UMImage umImage = new UMImage(context, bmp);
        // The cast throws ClassCastException if the constructor was given a non-Activity context.
        ShareAction shareAction = new ShareAction((Activity) context).setPlatform(share_media)
                .withMedia(umImage)
                .setCallback(umShareListener);
        shareAction.share();
    }

    /**
     * 系统分享
     *
     * @param context
     * @param text
     */
    public static void systemShare(Context context, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The text/plain type lets any app that accepts plain text appear in the chooser.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, "分享"));
    }

}
