/*
 * Shrinks a picture file when it is at least 204800 bytes (5*5*8*1024) and returns the path to
 * use. scal decodes the image with downsampling, re-encodes it as JPEG into a new timestamped file
 * under FileConstant.WEB_FILE_PATH, and falls back to the original path on any failure.
 * createImageFile supplies the output files and copyFileUsingFileChannels copies between them.
 */
package web.com.smallweb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import web.com.smallweb.constant.FileConstant;

public class PicCompressUtil {

    public static String scal(String path) {
        File originFile =new File(path);
        File newFile = originFile;
        { // 判断大小，如果小于200kb，不压缩；如果大于等于200kb，压缩
            long size = originFile.length();
            // 以200kb为基准计算压缩比例
            if (size >= 5 * 5 * 8 * 1024) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This first decode reads only the dimensions and allocates no pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                int height = opts.outHeight;
                int width = opts.outWidth;
                //原图和压缩图片宽度的比例
                double ratio = 1.0;
                // The ratio is the square root of the size factor, because pixel count scales with
                // both sides. For example, 819200 bytes gives sqrt(4) = 2.
                ratio = Math.sqrt(size / (float) (5 * 5 * 8 * 1024));
                opts.outHeight = (int) ((double) height / ratio);
                opts.outWidth = (int) ((double) width / ratio);
                // 采样率
                opts.inSampleSize = (int) (ratio + 0.5);
                opts.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                if (bitmap == null) {
                    // If decoding fails, the original file is returned unchanged.
                    return originFile.getAbsolutePath();
                }

                // 新的压缩图片文件路径
                newFile = new File(createImageFile().getPath());
                try (FileOutputStream os = new FileOutputStream(newFile)) {
                    //第二个参数是压缩比率（除了png），第三个参数是存入os中
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 25, os)) {
                        newFile = originFile;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    newFile = originFile;
                }
                if (!bitmap.isRecycled()){
                    // Recycling frees the bitmap's pixel memory now that it has been written out.
                    bitmap.recycle();
                }else {
                    File copyFile =new File(createImageFile().getPath());
                    copyFileUsingFileChannels(newFile,copyFile);
                    newFile = copyFile;
                }
            }

        }
        return newFile.getAbsolutePath();
    }

    /**
     * 创建用来存储照片的文件
     */
    private static Uri createImageFile() {
        // The millisecond timestamp forms the name prefix, and createTempFile adds its own unique
        // suffix, so calls in the same millisecond still get distinct files.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "photo" + timestamp;
        File storageDir = new File(FileConstant.WEB_FILE_PATH);
        if (!storageDir.exists()) {
            // The storage directory is created on first use.
            storageDir.mkdirs();
        }
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(image);
    }

    private static void copyFileUsingFileChannels(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // The whole source is transferred from position 0 in a single call.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputChannel.close();
                outputChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
