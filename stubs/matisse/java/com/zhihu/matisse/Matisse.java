// Stand-in for com.zhihu.matisse.Matisse, the entry point of the Matisse picture picker (not
// served by any registry here). The system's picker does the choosing; this class starts the
// chain and reads the pictures the system picker returned.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    // The Activity of the last from(), whose ContentResolver turns content Uris into paths.
    // Held weakly, as the real picker holds it.
    private static WeakReference<Activity> activity_ref;
    // How many pictures the last maxSelectable allowed (the real picker's default is one).
    static int max_selectable = 1;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        activity_ref = new WeakReference<Activity>(activity);
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /**
     * The Uris the system picker returned (its clip data, else its data), no more than the last
     * maxSelectable allowed.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.size() > max_selectable) {
            uris = new ArrayList<Uri>(uris.subList(0, max_selectable));
        }
        return uris;
    }

    /**
     * The file paths of obtainResult's Uris: a content Uri's MediaStore DATA column (null when
     * the resolver has no row for it), otherwise the Uri's path.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<String>();
        for (Uri uri : obtainResult(data)) {
            String path = null;
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor cursor = activity_ref.get().getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                }
            } else {
                path = uri.getPath();
            }
            paths.add(path);
        }
        return paths;
    }
}
