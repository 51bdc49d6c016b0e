/*
 * Callback for single-file upload that gives the stored file's URL or reports failure.
 */
package web.com.smallweb.listener;

public interface OnFileUploadListener {

    void onSucess(String url);

    void onFail();

}
