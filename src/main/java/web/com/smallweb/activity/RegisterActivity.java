/*
 * Signs up a user with a phone number, an SMS code and a password entered twice. Registering first
 * validates the form, then asks NormalModel to verify the code, then register, then log in, with
 * each step started from the previous step's success callback. A successful login opens
 * MainActivity, finishes a tracked LoginActivity and the current main activity, and stores the
 * credentials. A failed login sends the user to LoginActivity. Requesting a code starts a 3-minute
 * countdown on the button, which any failure resets early. Every touch-down also hides the soft
 * keyboard.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.WebApp;
import web.com.smallweb.listener.OnParamListener;
import web.com.smallweb.listener.OnThreeParamsListener;
import web.com.smallweb.server.NormalModel;
import web.com.smallweb.utils.FormatUtils;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.utils.SystemUtils;

public class RegisterActivity extends ActivityBase {

    private SharePreUtils sharePreUtils;
    private EditText register_et_phone, register_et_code, register_et_pwd, register_et_pwd2;
    private Button register_btn_register;
    private TextView register_tv_code;
    /**
     * Copied from the inputs in startRegister, then read by register() and its callbacks after the
     * asynchronous code check.
     */
    String strPhone, strCode, strPwd, strPwd2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        sharePreUtils = SharePreUtils.instance(this);
        initTitle(R.string.title_register);
        initView();
    }

    private void initView() {
        register_et_phone = (EditText) findViewById(R.id.register_et_phone);
        register_et_code = (EditText) findViewById(R.id.register_et_code);
        register_et_pwd = (EditText) findViewById(R.id.register_et_pwd);
        register_et_pwd2 = (EditText) findViewById(R.id.register_et_pwd2);
        register_tv_code = (TextView) findViewById(R.id.register_tv_code);
        register_btn_register = (Button) findViewById(R.id.register_btn_register);

        register_tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetCode();
            }
        });

        register_btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegister();
            }
        });
    }

    /**
     * 开始注册
     */
    private void startRegister() {
        strCode = register_et_code.getText().toString();
        strPhone = register_et_phone.getText().toString();
        strPwd = register_et_pwd.getText().toString();
        strPwd2 = register_et_pwd2.getText().toString();

        // Checks run in this order and stop at the first failure: empty phone, empty password,
        // empty code, passwords that differ, invalid mobile number.
        if (TextUtils.isEmpty(strPhone)) {
            showOneBtnDialog(R.string.phone_null);
            return;
        }

        if (TextUtils.isEmpty(strPwd) || TextUtils.isEmpty(strPwd2)) {
            showOneBtnDialog(R.string.pwd_null);
            return;
        }

        if (TextUtils.isEmpty(strCode)) {
            showOneBtnDialog(R.string.code_null);
            return;
        }

        if (!strPwd.equals(strPwd2)) {
            showOneBtnDialog(R.string.pwd_not_same);
            return;
        }

        if (!FormatUtils.isMobileNum(strPhone)) {
            showOneBtnDialog(R.string.phone_wrong);
            return;
        }

        // The progress dialog stays up through verification, registration and login. Only the
        // failure branches of verification and registration hide it here.
        showProgress50(R.string.progress_register);
        //验证验证码
        NormalModel.getInstance(this).verifySmsCode(strPhone, strCode, new OnParamListener() {
            @Override
            public void onSucess() {
                register();
            }

            @Override
            public void onFail() {
                hideProgress50();
                showOneBtnDialog(R.string.code_wrong);
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // Login with the same phone and password is attempted only after registration succeeds.
        NormalModel.getInstance(this).register(strPhone, strPwd, new OnParamListener() {
            @Override
            public void onSucess() {
                NormalModel.getInstance(RegisterActivity.this).login(strPhone, strPwd, new OnParamListener() {
                    @Override
                    public void onSucess() {
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        // When a LoginActivity instance is still tracked, it and the app's current
                        // main activity are both finished, so the earlier screens do not stay
                        // under the new MainActivity.
                        if (LoginActivity.loginActivity != null) {
                            LoginActivity.loginActivity.finish();
                            ((WebApp) getApplication()).getMainActivity().finish();
                        }
                        // Credentials are saved only after a successful login, as the phone number
                        // and the password as typed.
                        sharePreUtils.setUserName(strPhone);
                        sharePreUtils.setPassWord(strPwd);
                        finish();
                    }

                    @Override
                    public void onFail() {
                        // Registration succeeded but login did not, so the user is sent to the
                        // login screen with a hint to log in again.
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(intent);
                        showToast(R.string.tip_login_again);
                        finish();
                    }
                });
            }

            @Override
            public void onFail() {
                hideProgress50();
                showToast(R.string.register_wrong);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void startGetCode() {
        String phone = register_et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showOneBtnDialog(R.string.phone_null);
            return;
        }

        // 3 * 60 * 1000 = 180000 ms with a 1000 ms tick, so the button counts down from about 180
        // seconds. The timer starts before the SMS request answers.
        final TimeCountUtils timeCountUtils = new TimeCountUtils(3 * 60 * 1000, 1000);//3min
        timeCountUtils.start();

        NormalModel.getInstance(this).getSmsCode(phone, new OnThreeParamsListener() {
            @Override
            public void onSucess() {
                hideProgress50();
                register_tv_code.setClickable(false);
            }

            @Override
            public void onFail() {
                // On failure the countdown is cancelled and the button is reset at once, instead
                // of after 3 minutes.
                showToast(R.string.code_fail);
                timeCountUtils.cancel();
                register_tv_code.setText(getString(R.string.get));
                register_tv_code.setClickable(true);
            }

            @Override
            public void onOther() {
                // Shows the msg_registered dialog and resets the button the same way as onFail.
                showOneBtnDialog(R.string.msg_registered);
                timeCountUtils.cancel();
                register_tv_code.setText(getString(R.string.get));
                register_tv_code.setClickable(true);
            }
        });
    }

    /**
     * An inner class so it can update register_tv_code. Each tick shows the whole seconds left, so
     * 179999 ms displays "179". onFinish restores the get label and makes the button clickable
     * again.
     */
    class TimeCountUtils extends CountDownTimer {
        public TimeCountUtils(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            register_tv_code.setText(getString(R.string.get));
            register_tv_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is kept unclickable on every tick, so a tap cannot start a second timer
            // while the countdown runs.
            register_tv_code.setClickable(false);
            register_tv_code.setText("" + millisUntilFinished / 1000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch-down anywhere on the screen, asks SystemUtils to hide the keyboard for
        // the focused view. The event is then passed on unchanged, so normal clicks still work.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            SystemUtils.hideKeyboard(ev, getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
