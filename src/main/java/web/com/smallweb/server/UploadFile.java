/*
 * Static helpers that upload one or several local files to Bmob storage, or delete stored files by
 * URL, and report through the app's listeners. The single upload returns the file's URL. The two
 * batch uploads differ only in whether the listener receives the URLs or the BmobFile objects.
 */
package web.com.smallweb.server;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteBatchListener;
import cn.bmob.v3.listener.UploadBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.util.List;

import web.com.smallweb.listener.OnFileUploadListener;
import web.com.smallweb.listener.OnMutiFileListener;
import web.com.smallweb.listener.OnMutiSucessListener;
import web.com.smallweb.listener.OnParamListener;

public class UploadFile {

    /**
     * Uploads the file at path and, on success, passes on the URL read back from the same BmobFile
     * object.
     */
    public static void uploadSingleFile(String path, final OnFileUploadListener listener) {
        final BmobFile bmobFile = new BmobFile(new File(path));
        bmobFile.upload(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    listener.onSucess(bmobFile.getFileUrl());
                } else {
                    listener.onFail();
                }
            }
        });
    }


    /**
     * Reports success only when the URL list has one entry per input path. With 3 paths, a
     * callback holding 2 URLs makes no call, while one holding 3 calls onSucess. An error reports
     * onFail.
     */
    public static void uploadMutiFile(final String[] files, final OnMutiSucessListener listener) {
        BmobFile.uploadBatch(files, new UploadBatchListener() {
            @Override
            public void onSuccess(List<BmobFile> bmobFiles, List<String> urls) {
                if (files.length == urls.size()) {
                    listener.onSucess(urls);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                listener.onFail();
            }

            @Override
            public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {

            }
        });
    }

    /**
     * Same count check as the URL variant, but it compares against the returned BmobFile list.
     */
    public static void uploadMutiFile(final String[] files, final OnMutiFileListener listener) {
        BmobFile.uploadBatch(files, new UploadBatchListener() {
            @Override
            public void onSuccess(List<BmobFile> bmobFiles, List<String> urls) {
                if (files.length == bmobFiles.size()) {
                    listener.onSuccess(bmobFiles);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                listener.onFail();
            }

            @Override
            public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {

            }
        });
    }


    /**
     * Deletes files by URL. Success depends only on the exception, and the failUrls array is not
     * passed on to the listener.
     */
    public static void deleteMutiFile(String[] files, final OnParamListener listener) {
        BmobFile.deleteBatch(files, new DeleteBatchListener() {
            @Override
            public void done(String[] failUrls, BmobException e) {
                if (e == null) {
                    listener.onSucess();
                } else {
                    listener.onFail();
                }
            }
        });
    }
}
