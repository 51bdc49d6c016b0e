/*
 * Shows a news item inside its web template. It downloads the page at the item's webDemoUrl to a
 * local file and loads it, and when the page finishes, it injects the item's HTML, title, time and
 * author through NewsWebView.loadContent. Uploading is a chain. uploadPic uploads the local images
 * found in the HTML, and uploadHtml swaps their paths for the returned urls. uploadMyNews then
 * either saves a new record, building its url from the objectId, or goes straight to updateHtml.
 * updateHtml updates the record, marks it uploaded and stores it locally. The progress dialog is
 * hidden on each failure and at the end of updateHtml.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import web.com.smallweb.R;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.db.DbMyNews;
import web.com.smallweb.javabean.MyNews;
import web.com.smallweb.listener.OnMutiFileListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ListUtils;
import web.com.smallweb.utils.WebUtils;
import web.com.smallweb.view.NewsWebView;
import web.com.smallweb.view.PopShareWeb;
import web.com.smallweb.view.StandardDialog;
import web.com.smallweb.view.swipetext.DotsTextView;

/**
 * Shows one item inside a downloaded page. "from" picks the title button: 0 edit, 1 upload, 2
 * share. A successful upload switches 1 to 2.
 */
public class NewsViewActivity extends ActivityBase {


    private NewsWebView newsview_web;
    private MyNews myNews;
    private String webDemoId;

    private int from;
    /**
     * True while the item has no url, meaning it has not yet been saved to the server; set to
     * false after the first save.
     */
    private boolean isCreate = false;
    private DotsTextView news_dots_view;
    private String downUrl;

    private ImageView newsview_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newsview);

        // Defaults to 0 when the extra is absent.
        from = getIntent().getIntExtra("from", 0);

        myNews = (MyNews) getIntent().getSerializableExtra("news");


        // Any "from" other than 0 or 1 leaves the button label empty, though a click still follows
        // onClickListener.
        String upload = "";
        if (from == 0) {
            upload = getString(R.string.edit);
        } else if (from == 1) {
            upload = getString(R.string.upload);
        }
        // myNews is dereferenced here, so the "news" extra must be present.
        isCreate = myNews.getUrl() == null;
        downUrl = myNews.getWebDemoUrl();
        initTitleWithRight(getString(R.string.title_newsview), upload, onClickListener);
        newsview_web = (NewsWebView) findViewById(R.id.newsview_web);
        newsview_share = (ImageView) findViewById(R.id.newsview_share);
        news_dots_view = (DotsTextView) findViewById(R.id.news_dots_view);
        webDemoId = getIntent().getStringExtra("webdemoId");

        WebSettings settings = newsview_web.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);

        downHtml();
        initSahre();
    }

    private void initSahre() {
        // Only in edit mode (from 0) does the share button animate in; otherwise it is invisible
        // but keeps its listener.
        if (from == 0) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_in_bottom);
            newsview_share.startAnimation(animation);
        } else
            newsview_share.setVisibility(View.INVISIBLE);

        newsview_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare();
            }
        });
    }

    private void startShare() {
        // An item not yet uploaded has no share url, so the user is offered an upload first.
        if (myNews.getType().equals(getString(R.string.uploaded)))
            share();
        else {
            showTwoBtnDialog(getString(R.string.upload), getString(R.string.tip_no_upload), new StandardDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmCLick(View view) {
                    uploadPic();
                }
            });
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (from) {
                case 0:
                    // Hands the item to the editor and then calls finishAfter.
                    Intent intent = new Intent(NewsViewActivity.this, NewsCreateActivity.class);
                    intent.putExtra("news", myNews);
                    startActivity(intent);
                    finishAfter();
                    break;
                case 1:
                    uploadPic();
                    break;
                case 2:
                    share();
                    break;
            }
        }
    };




    private void share() {
        PopShareWeb popShareWeb = new PopShareWeb(this);
        // The share uses the first image and the text content of the HTML, and the url set by
        // uploadMyNews after the first save.
        popShareWeb.setImgUrl(WebUtils.getFirstImg(myNews.getEditHtml()));
        popShareWeb.showPop(myNews.getUrl(), newsview_web, WebUtils.getAllContent(myNews.getEditHtml()), myNews.getTitle() + "  " + me.getNick());
    }

    private void uploadPic() {
        showProgress50(R.string.progress_uploading);
        // When no upload paths are found, the image step is skipped and uploadHtml gets null.
        List<String> list = WebUtils.getAllUploadPath(myNews.getEditHtml());
        String[] filePaths = ListUtils.listToArray(list);
        if (filePaths != null && filePaths.length > 0) {
            UploadFile.uploadMutiFile(filePaths, new OnMutiFileListener() {
                @Override
                public void onFail() {
                    hideProgress50();
                    showOneBtnDialog(R.string.tip_pic_upload_fail);
                }

                @Override
                public void onSuccess(List<BmobFile> list) {
                    uploadHtml(list);
                }
            });
        } else {
            showProgress50(R.string.progress_uploading);
            uploadHtml(null);
        }

    }


    private void uploadHtml(List<BmobFile> list) {

        // With a null or empty list the HTML is left as is; updateHtml still marks the item
        // uploaded on success.
        if (list != null && list.size() > 0) {

            myNews.setType(getString(R.string.uploaded));
            String editHtml = myNews.getEditHtml();
            // swap local image paths for the uploaded urls
            for (int i = 0; i < list.size(); i++) {
                String localFile = list.get(i).getLocalFile().getAbsolutePath();
                String url = list.get(i).getUrl();

                editHtml = WebUtils.replaceUrl(editHtml, localFile, url);
            }
            myNews.setEditHtml(editHtml);
        }

        uploadMyNews();
    }

    private void uploadMyNews() {

        // Cleared before the network calls, so it stays false even if they fail.
        NewsCreateActivity.isEdit = false;
        myNews.setUserId(me.getObjectId());


        // A new item is saved first to obtain its objectId. Its url becomes webDemoUrl +
        // "?newsId=" + objectId, for example "...?newsId=abc" for objectId "abc". updateHtml then
        // writes the record again with that url.
        if (isCreate) {
            myNews.setWebDemoId(webDemoId);
            myNews.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    if (e == null) {
                        myNews.setObjectId(objectId);
                        isCreate = false;
                        myNews.setUrl(myNews.getWebDemoUrl() + "?newsId=" + objectId);
                        updateHtml();

                    } else {
                        hideProgress50();
                        showOneBtnDialog(R.string.upload_fail);
                    }

                }
            });

        } else {
            updateHtml();
        }
    }


    private void updateHtml() {

        if (webDemoId != null)
            myNews.setWebDemoId(webDemoId);


        // On success the label changes from upload to share (from 1 becomes 2), and the item is
        // marked uploaded, saved locally and followed by updateMyWeiWeb.
        myNews.update(myNews.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                hideProgress50();

                if (e == null) {
                    showToast(R.string.tip_upload_success);
                    if (from == 1) {
                        from = 2;
                        initTitleWithRight(getString(R.string.title_newsview), getString(R.string.share), onClickListener);
                    }
                    myNews.setType(getString(R.string.uploaded));
                    DbMyNews.getInstance(NewsViewActivity.this).saveNews(myNews);
                    updateMyWeiWeb();
                } else {
                    showOneBtnDialog(R.string.upload_fail);
                }
            }
        });
    }


    private void downHtml() {

        // The dots are hidden again in onSuccess and onError.
        news_dots_view.setVisibility(View.VISIBLE);


        // The template is downloaded to WEB_HTML_PATH/news.html; success and error both hide the
        // dots again.
        RequestParams params = new RequestParams(downUrl);
        params.setSaveFilePath(FileConstant.WEB_HTML_PATH + "news.html");
        params.setAutoRename(true);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                String url = "file://" + new File(FileConstant.WEB_HTML_PATH + "news.html").getPath();
                newsview_web.loadUrl(url);
                // The client fills the template with the item once the page has loaded.
                newsview_web.setWebViewClient(new MyWebClient());
                news_dots_view.setVisibility(View.INVISIBLE);


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                news_dots_view.setVisibility(View.INVISIBLE);
                showToast(R.string.tip_load_fail);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
    }


    /**
     * Each time a page finishes loading, the item's HTML, title, time and author are loaded into
     * the template.
     */
    private class MyWebClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            newsview_web.loadContent(myNews.getEditHtml(), myNews.getTitle(), myNews.getTime(), myNews.getAuthor());
        }


    }
}
