package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import web.com.smallweb.R;
import web.com.smallweb.javabean.User;
import web.com.smallweb.view.Progress50;
import web.com.smallweb.view.StandardDialog;
import web.com.smallweb.view.StandardToast;

/**
 * The base of the screens: the signed-in user, the title bar of include_title, dialogs, progress,
 * toasts and the "mynews" broadcast that reloads My pages.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * The signed-in user when the screen was created, or null.
     */
    protected User me;
    /**
     * The back button of the title bar; it closes the screen unless a caller sets its own listener.
     */
    protected LinearLayout title_back;
    private TextView title_tv_title;
    private TextView title_tv_right;
    private ImageView title_iv_right;
    private Progress50 progress50;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = BmobUser.getCurrentUser(User.class);
    }

    public boolean isLogin() {
        return me != null;
    }

    /**
     * @return true when a user is signed in; otherwise opens LoginActivity and returns false
     */
    public boolean isLoginIntent() {
        if (isLogin()) {
            return true;
        }
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    public void initTitle(String title_txt) {
        if (title_tv_title == null) title_tv_title = (TextView) findViewById(R.id.title_tv_title);
        title_tv_title.setText(title_txt);
        if (title_back == null) title_back = (LinearLayout) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initTitle(int title_txt) {
        initTitle(getString(title_txt));
    }

    public void initTitleWithRight(String title_txt, String right_txt, View.OnClickListener onClickListener) {
        initTitle(title_txt);
        if (title_tv_right == null) title_tv_right = (TextView) findViewById(R.id.title_tv_right);
        title_tv_right.setVisibility(View.VISIBLE);
        title_tv_right.setText(right_txt);
        title_tv_right.setOnClickListener(onClickListener);
    }

    public void initTitleRightWitBack(String title_txt, String right_txt, View.OnClickListener onClickListener, View.OnClickListener onBackListener) {
        initTitleWithRight(title_txt, right_txt, onClickListener);
        title_back.setOnClickListener(onBackListener);
    }

    public void initTitleWithRightImg(String title_txt, int imgRes, View.OnClickListener onClickListener) {
        initTitle(title_txt);
        if (title_iv_right == null) title_iv_right = (ImageView) findViewById(R.id.title_iv_right);
        title_iv_right.setVisibility(View.VISIBLE);
        title_iv_right.setImageResource(imgRes);
        title_iv_right.setOnClickListener(onClickListener);
    }

    public void showOneBtnDialog(String message) {
        StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setMessageTxt(message);
        standardDialog.setOnConfirmClickListener(getString(R.string.confirm), new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {

            }
        });
        standardDialog.show();
        standardDialog.setHideCancel();
    }

    public void showOneBtnDialog(int message) {
        showOneBtnDialog(getString(message));
    }

    public void showTwoBtnDialog(String message, StandardDialog.OnConfirmClickListener onConfirmClickListener) {
        showTwoBtnDialog(getString(R.string.confirm), message, onConfirmClickListener);
    }

    public void showTwoBtnDialog(int message, StandardDialog.OnConfirmClickListener onConfirmClickListener) {
        showTwoBtnDialog(getString(message), onConfirmClickListener);
    }

    public void showTwoBtnDialog(String cofirm, String message, StandardDialog.OnConfirmClickListener onConfirmClickListener) {
        StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setMessageTxt(message);
        standardDialog.setOnConfirmClickListener(cofirm, onConfirmClickListener);
        standardDialog.setOnCancelClickListener(getString(R.string.cancel), new StandardDialog.OnCancelClickListener() {
            @Override
            public void onCancelClickListener(View view) {

            }
        });
        standardDialog.show();
    }

    /**
     * Shows the progress with this text; while one is showing, that one stays (a single hide
     * closes it).
     */
    public void showProgress50(String text) {
        if (progress50 == null || !progress50.isShowing()) {
            progress50 = new Progress50(this, text);
        }
        progress50.showProgress();
    }

    public void showProgress50(int text) {
        showProgress50(getString(text));
    }

    public void hideProgress50() {
        if (progress50 != null) progress50.hideProgress();
    }

    public void showToast(String message) {
        StandardToast.showToast(this, message);
    }

    public void showToast(int message) {
        showToast(getString(message));
    }

    public int getmColor(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    /**
     * Closes this screen once the one it has just started is on its way (the finish is posted, so
     * it runs after the start).
     */
    public void finishAfter() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Tells My pages (WeiWebFragment, action "mynews") to reload; from says why.
     */
    public void sendNotifyBroadCast(String from) {
        Intent intent = new Intent("mynews");
        intent.putExtra("from", from);
        sendBroadcast(intent);
    }

    /**
     * A page or article was created, changed or saved: My pages reloads.
     */
    public void updateMyWeiWeb() {
        sendNotifyBroadCast("update");
    }
}
