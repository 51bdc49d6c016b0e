package web.com.smallweb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import web.com.smallweb.constant.FileConstant;

/**
 * Picks a picture for SelectDialog: from the gallery (request code 0) or from the camera into
 * AVATAR_FILE_PATH + fileName (request code 1). MainActivity hands codes 0 to 2 on to the Me tab.
 */
public class SelectPicUtils {

    private static final int REQUEST_LOC = 0;
    private static final int REQUEST_CAMERA = 1;

    private Context context;

    public SelectPicUtils(Context context) {
        this.context = context;
    }

    /**
     * Opens the gallery.
     */
    public void selectLoc(String fileName) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_LOC);
    }

    /**
     * Opens the camera; the photo goes to AVATAR_FILE_PATH + fileName.
     */
    public void selectCamera(String fileName) {
        FileUtils.existFile(FileConstant.AVATAR_FILE_PATH);
        File file = new File(FileConstant.AVATAR_FILE_PATH, fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "web.com.smallweb.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
    }
}
