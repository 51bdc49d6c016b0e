// Stand-in for Bmob's Android SDK (cn.bmob.v3): the listener of BmobFile.uploadBatch.
// The real SDK is only a client of Bmob's cloud, which can't be reached from here and whose
// protocol is not public, so this stand-in replaces SDK and cloud together (see Bmob.java).
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadBatchListener {

    void onSuccess(List<BmobFile> files, List<String> urls);

    /** curIndex counts from 1; the percents are 0..100. */
    void onProgress(int curIndex, int curPercent, int total, int totalPercent);

    void onError(int statusCode, String errorMsg);
}
