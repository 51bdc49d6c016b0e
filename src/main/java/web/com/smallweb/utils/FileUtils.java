package web.com.smallweb.utils;

import java.io.File;

public class FileUtils {

    /**
     * Makes the folder (and its parents) when it is missing.
     */
    public static void existFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * @return the extension of the path, e.g. "gif" for a.gif
     */
    public static String fileType(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
