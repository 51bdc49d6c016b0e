/*
 * Runs the sign-in screen. A user signs in either with a typed user name and password, or through
 * QQ, WeChat or Weibo via UMShareAPI, whose authListener passes the platform uid on to a second
 * login call. Both paths go through NormalModel and share the same success steps: finish any
 * MainActivity registered in WebApp, open a fresh MainActivity, store the credentials and the
 * logout and first-run flags in SharePreUtils, and start LoginUpdateService. The static
 * loginActivity field exposes the live instance and is cleared again in onDestroy.
 */
package web.com.smallweb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import web.com.smallweb.R;
import web.com.smallweb.WebApp;
import web.com.smallweb.listener.OnParamListener;
import web.com.smallweb.server.NormalModel;
import web.com.smallweb.service.LoginUpdateService;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.utils.SystemUtils;

/**
 * 登录
 */

public class LoginActivity extends ActivityBase {

    private EditText login_user_edit;
    private EditText login_pwd_edit;
    private Button login_login_btn;
    private TextView login_ll_register;

    /**
     * Preference helper that holds the saved user name, password and the logout and first-run
     * flags; it is read at start-up and written after every successful login.
     */
    private SharePreUtils sharePreUtils;


    /**
     * Static handle to the running screen, set in onCreate and nulled in onDestroy, so other code
     * can reach it while it exists.
     */
    public static Activity loginActivity;
    private WebApp webApp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity = this;
        // The preference helper must be created before initView, because initView reads the saved
        // credentials from it.
        sharePreUtils = SharePreUtils.instance(this);
        initView();

        initOtherLogin();

        webApp = (WebApp) getApplication();
    }

    private void initView() {
        login_user_edit = (EditText) findViewById(R.id.login_user_edit);
        login_pwd_edit = (EditText) findViewById(R.id.login_pwd_edit);
        login_login_btn = (Button) findViewById(R.id.login_login_btn);
        login_ll_register = (TextView) findViewById(R.id.login_ll_register);
        // Saved credentials are filled in only after an explicit logout, and only when both the
        // name and the password are stored; otherwise the fields stay empty.
        if (sharePreUtils.isLogout()) {
            if (sharePreUtils.getUserName() != null && sharePreUtils.getPassWord() != null) {
                login_user_edit.setText(sharePreUtils.getUserName());
                login_pwd_edit.setText(sharePreUtils.getPassWord());
            }
        }
        login_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userStr = login_user_edit.getText().toString();
                final String pwdStr = login_pwd_edit.getText().toString();
                // The user field is checked first, so when both fields are empty only the
                // phone-empty dialog is shown, and no request is sent until both are filled.
                if (TextUtils.isEmpty(userStr)) {
                    showOneBtnDialog(R.string.phone_null);
                    return;
                }
                if (TextUtils.isEmpty(pwdStr)) {
                    showOneBtnDialog(R.string.pwd_null);
                    return;
                }
                showProgress50(R.string.progress_login);
                NormalModel.getInstance(LoginActivity.this).login(login_user_edit.getText().toString(), login_pwd_edit.getText().toString(), new OnParamListener() {
                    @Override
                    public void onSucess() {
                        hideProgress50();
                        // Closes the MainActivity that registered itself with WebApp, so after a
                        // re-login only the newly started one stays in the back stack.
                        if (webApp.getMainActivity() != null) {
                            webApp.getMainActivity().finish();
                        }
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finishAfter();
                        // The credentials stored here come from the values read when the button
                        // was pressed, which are the values prefilled on the next visit after a
                        // logout.
                        sharePreUtils.setLogout(false);
                        sharePreUtils.setAppFirst(false);
                        sharePreUtils.setUserName(userStr);
                        sharePreUtils.setPassWord(pwdStr);
                        Intent updatServer = new Intent(LoginActivity.this, LoginUpdateService.class);
                        startService(updatServer);
                    }

                    @Override
                    public void onFail() {
                        hideProgress50();
                        showToast(R.string.login_wrong);
                    }
                });
            }
        });

        login_ll_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginActivity = null;
    }


    //第三方登陆
    private ImageView login_img_qq;
    private ImageView login_img_wechat;
    private ImageView login_img_weibo;
    private UMShareAPI umShareAPI;

    /**
     * Binds all three platform icons to one shared click listener and fetches the UMShareAPI
     * instance that loginWithOther(SHARE_MEDIA) and onActivityResult rely on, so it must run
     * before any icon can be tapped.
     */
    private void initOtherLogin() {
        login_img_qq = (ImageView) findViewById(R.id.login_img_qq);
        login_img_wechat = (ImageView) findViewById(R.id.login_img_wechat);
        login_img_weibo = (ImageView) findViewById(R.id.login_img_weibo);
        login_img_qq.setOnClickListener(onClickListener);
        login_img_wechat.setOnClickListener(onClickListener);
        login_img_weibo.setOnClickListener(onClickListener);

        umShareAPI = UMShareAPI.get(this);
        UMShareAPI.get(this).fetchAuthResultWithBundle(this, null, authListener);
    }

    /**
     * Receives the third-party result. onComplete turns it into an app login, onError shows the
     * SDK message in a long toast, and onStart and onCancel do nothing; no progress dialog has
     * been shown at that point, so nothing needs hiding.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The platform uid is used as the user name together with a fixed password string; if
            // the returned map has no "uid" entry, null is passed on as the name.
            loginWithOther(data.get("uid"), "OTHER_LOGIN_PASSWORD_PLACEHOLDER");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each icon id to its platform (QQ, WEIXIN, SINA); any other view id does
            // nothing.
            switch (v.getId()) {
                case R.id.login_img_qq:
                    loginWithOther(SHARE_MEDIA.QQ);
                    break;
                case R.id.login_img_wechat:
                    loginWithOther(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.login_img_weibo:
                    loginWithOther(SHARE_MEDIA.SINA);
                    break;
            }
        }
    };

    /**
     * Asks the SDK for the chosen platform's user info, and the result arrives in authListener.
     */
    public void loginWithOther(SHARE_MEDIA media) {
        umShareAPI.getPlatformInfo(this, media, authListener);
    }

    /**
     * Same success and failure handling as the password button, except that it calls
     * NormalModel.loginWithOther and stores the uid and the fixed password as the saved
     * credentials.
     */
    private void loginWithOther(final String userName, final String password) {
        showProgress50(R.string.progress_login);
        NormalModel.getInstance(this).loginWithOther(userName, password, new OnParamListener() {
            @Override
            public void onSucess() {
                hideProgress50();
                if (webApp.getMainActivity() != null) {
                    webApp.getMainActivity().finish();
                }
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                sharePreUtils.setLogout(false);
                sharePreUtils.setAppFirst(false);
                sharePreUtils.setUserName(userName);
                sharePreUtils.setPassWord(password);
                startService(new Intent(LoginActivity.this, LoginUpdateService.class));
            }

            @Override
            public void onFail() {
                hideProgress50();
                showToast(R.string.login_wrong);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI so the SDK can read what the platform app returned
        // and then call authListener.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, SystemUtils decides from the touch and the focused view whether to
        // hide the keyboard; the event is still dispatched as usual afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            SystemUtils.hideKeyboard(ev, getCurrentFocus(), LoginActivity.this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
