/*
 * Edits the signed-in user's nickname, motto and avatar and saves them to the server. initView
 * fills the inputs from the user object, then attaches watchers that show the characters left (7
 * for the nickname, 24 for the motto) and set isChanged. The avatar follows pick, crop and upload
 * through onActivityResult and startCrop; the uploaded URL is set on the user right away but is
 * only saved when update runs. onBackPressed reads isChanged to ask before leaving unsaved edits.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;

import web.com.smallweb.R;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.User;
import web.com.smallweb.listener.OnFileUploadListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.view.StandardDialog;

/**
 * function:修改个人信息
 */

public class ChangeMeActivity extends ActivityBase {

    private EditText change_et_text;
    private TextView change_tv_change;
    private TextView change_tv_text;

    private ImageView me_tv_avatar;
    private EditText change_et_tip;
    private TextView change_tv_tipcount;
    /**
     * Set by either watcher or a successful avatar upload; only read by onBackPressed.
     */
    private boolean isChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changetext);
        initView();
        initTitle("修改个人信息");
    }
    /**
     * Fills the avatar, nickname and motto from the user object, using the default avatar image
     * when there is none.
     */
    private void initData() {
        ImageUtils.loadNetPic(this,me_tv_avatar,me.getAvatar(),R.mipmap.default_avatar);
        change_et_text.setText(me.getNick());
        change_et_tip.setText(me.getTip());
    }
    private void initView() {
        change_et_text = (EditText) findViewById(R.id.change_et_text);
        change_tv_change = (TextView) findViewById(R.id.change_tv_change);
        change_tv_text = (TextView) findViewById(R.id.change_tv_text);
        me_tv_avatar = (ImageView) findViewById(R.id.me_tv_avatar);
        change_et_tip = (EditText) findViewById(R.id.change_et_tip);
        change_tv_tipcount = (TextView) findViewById(R.id.change_tv_tipcount);

        change_tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        // Runs before the watchers are attached, so setting the initial text neither sets
        // isChanged nor runs the counter code.
        initData();
        //监听tip变化
        change_et_tip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of the 24 motto characters are left, for example a 10-character
                // motto shows 14; text longer than 24 gives a negative number such as -6 for 30.
                int length = 24 - s.length();
                change_tv_tipcount.setText(length + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text edit counts as a change, even one that restores the original text.
                isChanged = true;
            }
        });
        //监听Nick变化
        change_et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nickname counter from 7, for example 3 characters shows 4.
                int length = 7 - s.length();
                change_tv_text.setText(length + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                isChanged = true;
            }
        });
        me_tv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.chooseOnePic(ChangeMeActivity.this);
            }
        });
    }

    /**
     * Both nickname and motto must be filled in; either one empty shows a dialog and nothing is
     * saved.
     */
    private void update(){
        String nick = change_et_text.getText().toString();
        if(TextUtils.isEmpty(nick)){
            showOneBtnDialog(R.string.nick_null);
            return;
        }
        String tip = change_et_tip.getText().toString();
        if(TextUtils.isEmpty(tip)){
            showOneBtnDialog("座右铭不能为空");
            return;
        }
        showProgress50(R.string.progress_change);
        // The shared user object is changed before the request, so it holds the new values even if
        // the update fails.
        me.setNick(nick);
        me.setTip(tip);
        updateUser(me);
    }


    /**
     * Sends the whole user object, including any avatar URL set by an earlier upload, under its
     * own object id.
     */
    private void updateUser(User user){
        user.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                hideProgress50();
                if(e == null){
                    showToast(R.string.update_success);
                    //返回修改后的值
                    Intent result = new Intent();
                    // The result intent is empty; the caller only learns that a save succeeded.
                    setResult(RESULT_OK,result);
                    finish();
                }else{
                    showToast(R.string.update_fail);
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path;
        switch (requestCode){
            // A cancelled pick returns no data and is ignored; a picked image goes to the crop
            // screen only while external storage is mounted.
            case 8://选择图片
                if(data == null){
                    return;
                }
                switch (resultCode){
                    case RESULT_OK:
                        if(!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)){
                            showToast(R.string.sd_null);
                        }else{
                            //打开系统裁剪框
                            Uri uri = Matisse.obtainResult(data).get(0);
                            startCrop(uri);
                        }
                }
                break;
            case UCrop.REQUEST_CROP://执行裁剪
                // Crop results are ignored unless they succeed and carry data.
                if(data == null || resultCode != RESULT_OK){
                    return;
                }
                showProgress50(R.string.progress_upload);
                // The same file startCrop passes as the crop output, so the cropped image is
                // uploaded from it.
                path = FileConstant.AVATAR_FILE_PATH + "avatar.jpg";
                Bundle extras = data.getExtras();
                // A "data" bitmap, if present, is written to that file first; otherwise the
                // existing file is uploaded.
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if(photo != null){
                        ImageUtils.saveImgToDisk(FileConstant.AVATAR_FILE_PATH,"avatar.jpg",photo);

                    }
                }
                UploadFile.uploadSingleFile(path, new OnFileUploadListener() {
                    @Override
                    public void onSucess(String url) {
                        hideProgress50();
                        // Updates the local user and marks the screen changed; the URL reaches the
                        // server only when update runs.
                        ChangeMeActivity.this.me.setAvatar(url);
                        ChangeMeActivity.this.isChanged = true;
                        ImageUtils.loadNetPic(ChangeMeActivity.this,ChangeMeActivity.this.me_tv_avatar,url);
                    }

                    @Override
                    public void onFail() {
                        hideProgress50();
                        showOneBtnDialog(R.string.upload_fail);

                    }
                });
                break;
        }
    }

    /**
     * Makes sure the avatar directory exists before cropping into avatar.jpg there.
     */
    private void startCrop(Uri uri){
        String path = FileConstant.AVATAR_FILE_PATH + "avatar.jpg";
        File parent = new File(FileConstant.AVATAR_FILE_PATH);
        File file = new File(path);
        if(!parent.exists()){
            parent.mkdirs();
        }
        ImageUtils.startCrop(this,uri,file,2,2);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, a confirm dialog asks before closing; otherwise back behaves
        // normally.
        if(isChanged){
            showTwoBtnDialog("退出", "您修改的信息没有保存，确定退出？", new StandardDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmCLick(View v) {
                    finish();
                }
            });
        }else {
            super.onBackPressed();
        }
    }
}
