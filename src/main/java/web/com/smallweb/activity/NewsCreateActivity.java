package web.com.smallweb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import web.com.smallweb.R;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.db.DbMyNews;
import web.com.smallweb.javabean.MyNews;
import web.com.smallweb.utils.FileUtils;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.PicCompressUtil;
import web.com.smallweb.view.StandardDialog;

public class NewsCreateActivity extends ActivityBase {

    private RichEditor mEditor;
    private EditText newscreate_et_title;
    private MyNews myNews;
    /**
     * Read from the "webId" extra; initNews copies it onto the news, and startView passes it on
     * under the different key "webdemoId".
     */
    private String webDemoId;
    /**
     * File name for the cropped picture, set when the crop button is pressed. startCrop writes to
     * WEB_FILE_PATH + cropImg and the crop result reads the same path, so it must not change
     * between the two.
     */
    private String cropImg = "";
    private String webUrl;
    /**
     * NewsViewActivity resets this to false in uploadMyNews, and each new editor starts with it
     * false. It decides in onBackPressed whether to save, and in initNews whether an uploaded item
     * turns "editing".
     */
    public static boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newscreate);
        isEdit = false;


        // Null when a new item is being written; initNews then creates one at the first preview or
        // save.
        myNews = (MyNews) getIntent().getSerializableExtra("news");
        webUrl = getIntent().getStringExtra("webUrl");

        // The right title button opens the preview.
        initTitleWithRight(getString(R.string.title_newscreate), getString(R.string.view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startView();
            }
        });
        mEditor = (RichEditor) findViewById(R.id.editor);
        mEditor.setEditorFontSize(18);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder(getString(R.string.tip_news_create));
        webDemoId = getIntent().getStringExtra("webId");

        newscreate_et_title = (EditText) findViewById(R.id.newscreate_et_title);

        // Restores title and editable HTML, so onBackPressed's comparison starts out equal for an
        // unchanged item.
        if (myNews != null) {
            newscreate_et_title.setText(myNews.getTitle());
            mEditor.setHtml(myNews.getEditHtml());
        }

        initBottomBar();
    }


    private void initBottomBar() {


        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
            }
        });

        findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
            }
        });


        findViewById(R.id.action_subscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSubscript();
            }
        });

        findViewById(R.id.action_superscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSuperscript();
            }
        });

        findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
            }
        });

        findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text colour and background colour buttons both always apply red; no colour
                // is chosen.
                mEditor.setTextColor(Color.RED);
            }
        });

        findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setTextBackgroundColor(Color.RED);
            }
        });


        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });


        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });


        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        findViewById(R.id.action_insert_crop_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is "web" plus the current time in milliseconds plus ".jpg", so each
                // crop gets a new file.
                cropImg = "web" + System.currentTimeMillis() + ".jpg";
                ImageUtils.chooseOnePic(NewsCreateActivity.this);
            }
        });


        findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes 5 to the multi-picture chooser; the picked pictures come back through
                // onActivityResult.
                ImageUtils.chooseMutiPic(NewsCreateActivity.this, 5);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // several pictures chosen
            case 7:
                // Pictures are inserted in the order picked. GIFs are inserted from their own
                // path, and other files from the path PicCompressUtil.scal returns. imgReset runs
                // after each insert to cap the width of every image.
                if (resultCode == RESULT_OK) {
                    List<Uri> result = Matisse.obtainResult(data);

                    for (Uri uri : result) {
                        String path = ImageUtils.getRealFilePath(this, uri);
                        if (FileUtils.fileType(path).equals("gif"))
                            mEditor.insertImage("file://" + path, "");
                        else
                            mEditor.insertImage("file://" + PicCompressUtil.scal(path), "");
                        imgReset();
                        mEditor.setAlignCenter();
                    }
                }
                break;
            // one picture chosen for cropping
            case 8:
                // Returns before checking resultCode, so a pick that comes back without data does
                // nothing.
                if (data == null)
                    return;
                if (resultCode == RESULT_OK) {
                    // The crop output goes to external storage, so the crop is abandoned with a
                    // toast when storage is not mounted.
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        showToast(R.string.sd_null);
                        return;
                    }
                    List<Uri> result = Matisse.obtainResult(data);

                    // Only the first picked picture is cropped.
                    startCrop(result.get(0));
                }
                break;
            // crop finished
            case UCrop.REQUEST_CROP:
                if (data == null || resultCode != RESULT_OK)
                    return;
                // Rebuilds the same output path that startCrop gave to the cropper.
                String cropImgUrl = FileConstant.WEB_FILE_PATH + cropImg;
                mEditor.insertImage("file://" + cropImgUrl, "");
                mEditor.setAlignCenter();
                imgReset();
                break;
        }
    }


    private void startCrop(Uri uri) {
        String cropImgUrl = FileConstant.WEB_FILE_PATH + cropImg;


        // The directory is created first so the cropper can write its output file there.
        File dirs = new File(FileConstant.WEB_FILE_PATH);
        File crop = new File(cropImgUrl);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        int mAspectRatioX = 0;
        int mAspectRatioY = 0;


        ImageUtils.startCrop(this, uri, crop, mAspectRatioX, mAspectRatioY);


    }


    private void startView() {

        String newsTitle = newscreate_et_title.getText().toString();

        // An empty title stops the preview with a dialog, and myNews is not built.
        if (TextUtils.isEmpty(newsTitle)) {
            showOneBtnDialog(R.string.tip_no_title);
            return;
        }
        // myNews must be filled before it is put into the intent, so the preview shows the current
        // editor content. "from" 1 makes the viewer offer upload.
        initNews(newsTitle);
        Intent intent = new Intent(NewsCreateActivity.this, NewsViewActivity.class);
        intent.putExtra("news", myNews);
        intent.putExtra("from", 1);
        intent.putExtra("webdemoId", webDemoId);
        if (webUrl != null)
            intent.putExtra("webUrl", webUrl);
        startActivity(intent);
    }


    private void imgReset() {

        // Runs JavaScript in the editor page that sets max-width 80% on every img, including
        // images inserted earlier.
        mEditor.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i]; " +
                "   img.style.maxWidth = '80%';" +
                "}" +
                "})()");
    }

    /**
     * A new item gets its id and its time from the same millisecond value and the type "creating".
     * An uploaded item becomes "editing" only if isEdit is already true. Time, title, HTML and
     * author are overwritten on every call.
     */
    private void initNews(String title) {
        long time = System.currentTimeMillis();


        if (myNews == null) {
            myNews = new MyNews();
            myNews.setnId(time + "");
            myNews.setType(getString(R.string.creating));
        } else {
            if (myNews.getType().equals(getString(R.string.uploaded)))
            {
                if (isEdit)
                    myNews.setType(getString(R.string.editing));//上传后编辑了
            }

        }
        // webDemoId and webUrl are copied only when present, so an item opened without these
        // extras keeps its stored values.
        if (webDemoId != null)
            myNews.setWebDemoId(webDemoId);
        myNews.setTitle(title);
        myNews.setEditHtml(mEditor.getHtml());
        if (webUrl != null)
            myNews.setWebDemoUrl(webUrl);
        myNews.setAuthor(me.getNick());
        myNews.setTime(time + "");

    }

    @Override
    public void onBackPressed() {


        // An empty title asks whether to give up: confirming finishes without saving. Otherwise a
        // new item always counts as edited, and an existing one counts when its title or HTML
        // differs from myNews. Example: opening an item and changing only the title makes the
        // titles differ, so isEdit becomes true and the item is saved. After a preview, myNews
        // already holds the previewed text, so only later changes are detected.
        String newsTitle = newscreate_et_title.getText().toString();

        if (TextUtils.isEmpty(newsTitle)) {

            showTwoBtnDialog(getString(R.string.give_up), getString(R.string.tip_give_up), new StandardDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmCLick(View view) {

                    finish();
                }
            });
        } else {
            if (myNews == null) {
                isEdit = true;
            }

            if (!isEdit) {

                if (myNews != null && !TextUtils.isEmpty(newsTitle)) {

                    if (!(newsTitle.equals(myNews.getTitle()) && mEditor.getHtml().equals(myNews.getEditHtml()))) {

                        isEdit = true;

                    }
                }
            }

            if (isEdit) {

                // initNews runs before saveNews so the stored record holds the current title and
                // HTML.
                initNews(newsTitle);
                DbMyNews.getInstance(NewsCreateActivity.this).saveNews(myNews);
                updateMyWeiWeb();
                showToast(R.string.tip_news_create_success);
            }
            finish();

        }
    }


}
