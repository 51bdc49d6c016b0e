/*
 * Callback for batch upload that returns the uploaded BmobFile objects or reports failure.
 */
package web.com.smallweb.listener;

import cn.bmob.v3.datatype.BmobFile;

import java.util.List;

public interface OnMutiFileListener {

    void onSuccess(List<BmobFile> str);

    void onFail();
}
