/*
 * Static image helpers that load pictures into ImageViews with Glide or xUtils, save bitmaps to
 * disk, and resolve Uris to file paths. They also launch the Matisse picker and the UCrop cropper
 * for a result. The picker results come back to the calling Activity's onActivityResult under
 * request codes 7 (multiple images) and 8 (single image). A picked Uri can be passed to
 * getRealFilePath or startCrop.
 */
package web.com.smallweb.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.x;

import web.com.smallweb.R;

public class ImageUtils {

    /**
     * 加载网络图片
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void loadNetPic(Context context, ImageView imageView, String url) {
        // An empty or null url returns without touching the view, so it keeps whatever image it
        // already shows.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static void loadNetPic(Context context, ImageView imageView, String url, int defaultM) {
        if (!TextUtils.isEmpty(url)) {
            // defaultM is the drawable Glide shows if the load fails.
            Glide.with(context).load(url).error(defaultM).into(imageView);
        }
    }

    /**
     * 使用xUtils加载图片，并渐显
     * @param mContext
     * @param imageView
     * @param url
     */
    public static void loadClearCache(Context mContext, ImageView imageView, String url){
        if (!TextUtils.isEmpty(url)){
            // The image is bound first and then faded in, from 20% to full alpha over 1000 ms.
            x.image().bind(imageView,url);
            Animation anim=new AlphaAnimation(0.2f,1.0f);
            anim.setDuration(1000);
            imageView.setAnimation(anim);
        }
    }

    /**
     * 将一个bitmap图片保存到磁盘
     *
     * @param path     磁盘的路径
     * @param fileName 图片的名称
     * @param bitmap
     */
    public static void saveImgToDisk(String path, String fileName, Bitmap bitmap) {
        File folder = new File(path);
        if (!folder.exists()) {
            // Missing parent folders are created before the output stream is opened.
            folder.mkdirs();
        }

        File file = new File(path, fileName);
        if (file.exists()) {
            file.mkdirs();
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);

            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载本地图片
     * @param context
     * @param img
     * @param path
     */
    public static void loadLocImage(Context context, ImageView img, String path) {
        if (!TextUtils.isEmpty(path)) {
            Glide.with(context).load(path).into(img);
        }
    }

    /**
     * 选择多张照片
     * @param mainActivity
     * @param choiceNum
     */
    public static void chooseMutiPic(Activity mainActivity, int choiceNum) {
        // The result returns under request code 7, and at most choiceNum images can be picked.
        Matisse.from(mainActivity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(choiceNum)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "web.com.smallweb.fileprovider"))
                .imageEngine(new GlideEngine())
                .forResult(7);
    }

    public static void chooseOnePic(Activity mainActivity) {
        // Same picker setup, capped at one image, with results under request code 8.
        Matisse.from(mainActivity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "web.com.smallweb.fileprovider"))
                .imageEngine(new GlideEngine())
                .forResult(8);
    }

    /**
     * 获取本地图片的路径
     * @param context
     * @param contentUri
     * @return
     */
    public static String getRealFilePath(final Context context, final Uri contentUri) {
        // A null Uri gives null; a Uri with no scheme or the file scheme gives its path directly.
        if ( null == contentUri ) return null ;
        final String scheme = contentUri.getScheme();
        String path = null ;
        if ( scheme == null )
            path = contentUri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            path = contentUri.getPath();
        }
        else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            // Content Uris are resolved through MediaStore's DATA column. The result stays null
            // when the cursor is null, empty, or lacks that column.
            Cursor cursor = context.getContentResolver().query( contentUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        path = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return path;
    }


    /**
     * 开始裁剪图片
     * @param mainActivity
     * @param data 原始图片路径
     * @param outDir 裁剪好的图片的存储路径
     * @param xRatio x轴的比例
     * @param yRatio y轴的比例
     */
    public static void startCrop(Activity mainActivity, Uri data, File outDir, int xRatio, int yRatio) {
        UCrop uCrop = UCrop.of(data, Uri.fromFile(outDir));
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(mainActivity, R.color.main_color));
        options.setStatusBarColor(ContextCompat.getColor(mainActivity, R.color.main_color));
        //xRatio!=0时按比例裁剪并限制输出大小
        if (xRatio != 0) {
            uCrop.withAspectRatio(xRatio, yRatio)
                    .withMaxResultSize(yRatio * 100, yRatio * 100);
        }
        // UCrop delivers the cropped file at outDir to the Activity's onActivityResult under its
        // own request code.
        uCrop.withOptions(options).start(mainActivity);
    }

    public static int getWhatType(String type){
        // The type argument is ignored, so every call returns the launcher icon.
        return R.mipmap.ic_launcher;
    }
}
