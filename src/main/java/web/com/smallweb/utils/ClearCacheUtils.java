/*
 * Deletes everything inside the app's internal cache folder, and inside the external cache folder
 * when external storage is mounted. The folders themselves are kept.
 */
package web.com.smallweb.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ClearCacheUtils {

    /**
     * Empties the app's cache folders (internal, and external when mounted).
     */
    public static void clearAllCache(Context context) {
        deleteContent(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContent(context.getExternalCacheDir());
        }
    }

    /**
     * Works depth-first: a child folder is emptied before it is deleted, because File.delete does
     * not remove a non-empty folder. Failed deletes are ignored.
     */
    private static void deleteContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles returns null when the folder cannot be read; that case is skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContent(child);
            child.delete();
        }
    }
}
