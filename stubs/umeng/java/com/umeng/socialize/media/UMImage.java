// Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK (not served by any
// registry here): a picture to share. Nothing is sent anywhere here, so the picture is not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
