/*
 * Drives the full-screen launch screen. On creation it wires the agreement panel, silently logs in
 * again any cached Bmob user, and starts two independent network calls. The xUtils GET to
 * Constants.Config_Url is parsed by getMJ: status "0", an unknown status or any failure leads to
 * the guide pager on first launch or to a 2-second delayed start of MainActivity; "1" hands the
 * parsed MJDetail to WebViewActivity; "2" downloads a forced update once permissions are granted.
 * The Bmob query in updateAPP stores the share URL and offers a download when the remote version
 * is newer. Permission requests park their listener in a field that onRequestPermissionsResult
 * later reads.
 */
package web.com.smallweb.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import web.com.smallweb.R;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.formj.MJDetail;
import web.com.smallweb.formj.UpdateApp;
import web.com.smallweb.formj.WebViewActivity;
import web.com.smallweb.javabean.User;
import web.com.smallweb.utils.SharePreAllUtils;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.utils.SystemUtils;
import web.com.smallweb.view.StandardDialog;

public class SplashActivity extends ActivityBase {
    TextView splash_tip;
    /**
     * Becomes true once the ad area is tapped; it is read only when the delayed start message
     * fires, so taps during the 2-second wait are still forwarded to MainActivity as the
     * "isclickad" extra.
     */
    private boolean isClickAd = false;
    private RelativeLayout splash_rl_ad;
    /**
     * Preferences wrapper whose first-launch flag chooses between the guide pager and the direct
     * delayed start.
     */
    private SharePreAllUtils allUtils;
    private RelativeLayout splash_private;
    private TextView splash_tv_custom,splash_tv_private,splash_tv_true,splash_tv_false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        splash_rl_ad = (RelativeLayout) findViewById(R.id.splash_rl_ad);
        allUtils = new SharePreAllUtils(this);
        // Must come after setContentView, because showPrivate looks up its views in the inflated
        // layout.
        showPrivate();
        relogin();
        splash_rl_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickAd = true;
            }
        });
        // initMJ and updateAPP each start an asynchronous request, so their callbacks may arrive
        // in either order and may both show UI.
        initMJ();
        updateAPP();

    }
    /**
     * Message 0 is the only case handled; it opens MainActivity with the click flag as it stands
     * at that moment and then ends this screen through finishAfter.
     */
    private Handler startHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("isclickad", isClickAd);
                    startActivity(intent);
                   finishAfter();
                    break;
            }
        }
    };

    private void initAppStart() {
        // The 2000 ms delay is the window in which a tap on the ad area can still set isClickAd
        // before MainActivity starts.
        startHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * 引导页
     */
    private void initAppFirst() {
        // Builds a two-page guide; only the button on the second page leaves it, by hiding the
        // pager, clearing the first-launch flag so later launches skip the guide, and starting the
        // delayed launch.
        final ViewPager splash_vp_first = (ViewPager) findViewById(R.id.splash_vp_first);
        final View view1 = LayoutInflater.from(this).inflate(R.layout.appfirst_1, null);
        View view2 = LayoutInflater.from(this).inflate(R.layout.app_first_2, null);
        Button appfirst_btn_start = (Button) view2.findViewById(R.id.appfirst_btn_start);
        appfirst_btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splash_vp_first.setVisibility(View.INVISIBLE);
                allUtils.setIsAPPFirst(false);
                initAppStart();
            }
        });
        // The adapter always serves these same two view instances, and instantiateItem returns the
        // view itself as the page key, so isViewFromObject can compare by identity.
        final List<View> list = new ArrayList<>();
        list.add(view1);
        list.add(view2);
        splash_vp_first.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View bview, Object object) {
                return bview == object;
            }
        });
    }
    /**
     * Both links open PrivateActivity with a title string and a content string resource; both
     * answer buttons hide the panel and write the show-private flag, each with its own value.
     */
    private void showPrivate(){
        final SharePreAllUtils sharePreAllUtils=new SharePreAllUtils(this);
         splash_tv_custom=(TextView)findViewById(R.id.splash_tv_custom);
        splash_tv_private=(TextView)findViewById(R.id.splash_tv_private);
        splash_tv_true=(TextView)findViewById(R.id.splash_tv_true);
        splash_tv_false=(TextView)findViewById(R.id.splash_tv_false);
        splash_private=(RelativeLayout) findViewById(R.id.splash_private);
        splash_tv_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(SplashActivity.this,PrivateActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("content",getString(R.string.show_private));
                startActivity(intent);
            }
        });
        splash_tv_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(SplashActivity.this,PrivateActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("content",getString(R.string.show_private_yinsi));
                startActivity(intent);
            }
        });
        splash_tv_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splash_private.setVisibility(View.INVISIBLE);
                sharePreAllUtils.setIsShowPrivate(false);
            }
        });
        splash_tv_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splash_private.setVisibility(View.INVISIBLE);
                sharePreAllUtils.setIsShowPrivate(true);
            }
        });

        // When the stored flag says not to show it, the panel is hidden at once; otherwise it
        // keeps its layout visibility until one of the buttons is pressed.
        if (!sharePreAllUtils.IsShowPrivate()) {
            splash_private.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 重新登录
     */
    private void relogin() {
        // Only runs when a cached user exists; the password comes from SharePreUtils, and a failed
        // login is only printed, so startup never waits on it.
        User user = BmobUser.getCurrentUser(User.class);
        if (user != null) {
            user.setPassword(SharePreUtils.instance(this).getPassWord());
            user.login(new SaveListener<User>() {
                @Override
                public void done(User user, BmobException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取马甲参数
     */
    private void initMJ() {
        splash_tip = (TextView) findViewById(R.id.splash_tip);
        String url = Constants.Config_Url;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final MJDetail dt = getMJ(result);
                if (dt != null) {
                    // getMJ returns either null or an object whose three fields all came from
                    // getString, so getStatus is never null here.
                    if (dt.getStatus().equals("0")) {//打开naive版
                        if (allUtils.IsAPPFirst()) {
                            initAppFirst();
                        } else {
                            initAppStart();
                        }
                    } else if (dt.getStatus().equals("1")) {
                        //打开h5
                        Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                        intent.putExtra("mj", dt);
                        startActivity(intent);
                        finish();
                    } else if (dt.getStatus().equals("2")) {//强制更新
                       final UpdateApp updateApp = new UpdateApp(SplashActivity.this);
                        splash_tip.setVisibility(View.VISIBLE);
                        // Checked together: if any one of them is missing, the whole set is
                        // requested.
                        String[] permissionList = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                        };
                        // When everything is already granted the download starts at once, and the
                        // tip text shows progress, for example "更新中" followed by 40 and "%".
                        if (checkPermissions(permissionList)) {//有权限
                            updateApp.updateApp(dt.getForce_update_url(), new UpdateApp.OnUpdateProgressListener() {
                                @Override
                                public void onProgress(int progress) {
                                    splash_tip.setText("更新中" + progress + "%");
                                }
                            });
                        } else {//没有权限
                            requestPermission(new OnPermissionResponseListener() {
                                @Override
                                public void onSuccess(String[] permissions) {
                                    updateApp.updateApp(dt.getForce_update_url(), new UpdateApp.OnUpdateProgressListener() {
                                        @Override
                                        public void onProgress(int progress) {
                                            splash_tip.setText("更新中" + progress + "%");
                                        }
                                    });
                                }

                                @Override
                                public void onFail() {
                                }
                            }, permissionList);
                        }
                    } else {
                        // Any other status, for example "3", takes the same path as a failed
                        // request: guide pager or delayed start.
                        onError(null, false);
                    }
                } else {
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (allUtils.IsAPPFirst()) {
                    initAppFirst();
                } else {
                    initAppStart();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request falls back exactly like an error.
                if (allUtils.IsAPPFirst()) {
                    initAppFirst();
                } else {
                    initAppStart();
                }
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 解析马甲数据
     */
    private MJDetail getMJ(String result) {
        // Expects an object with a "result" member holding force_update_url, status and web_url;
        // malformed JSON or any missing key throws, and the catch turns that into null.
        MJDetail dt = null;
        try {
            dt = new MJDetail();
            JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
            dt.setForce_update_url(jsonObject.getString("force_update_url"));
            dt.setStatus(jsonObject.getString("status"));
            dt.setWeb_url(jsonObject.getString("web_url"));
        } catch (Exception e) {
            e.printStackTrace();
            dt = null;
        }
        return dt;
    }

    //权限申请结果回调
    public interface OnPermissionResponseListener {
        void onSuccess(@NonNull String[] permissions);

        void onFail();
    }

    /**
     * Holds only the most recent listener; each requestPermission call replaces it, so only the
     * latest caller hears the system's answer.
     */
    private OnPermissionResponseListener onPermissionResponseListener;

    /**
     * Already granted: the listener is called synchronously; otherwise the system dialog opens and
     * the answer arrives later in onRequestPermissionsResult.
     */
    public void requestPermission(OnPermissionResponseListener listener, @NonNull String... permissions) {
        onPermissionResponseListener = listener;
        if (checkPermissions(permissions)) {
            if (listener != null) {
                listener.onSuccess(permissions);
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        }
    }

    public boolean checkPermissions(@NonNull String... permissions) {
        // Below API 23 permissions are granted at install time, so this returns true; an empty
        // argument list also returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * A permission is listed if it is not granted or if the system would show a rationale for it.
     */
    private List<String> getDeniedPermissions(@NonNull String... permissions) {
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat
                    .checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with any other request code are ignored, leaving the stored listener untouched.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                if (onPermissionResponseListener != null) {
                    onPermissionResponseListener.onSuccess(permissions);
                }
            } else {
                if (onPermissionResponseListener != null) {
                    onPermissionResponseListener.onFail();
                }
                // Shown after onFail, so the listener runs first and the user is then pointed to
                // the settings screen.
                showTipsDialog();
            }
        }
    }

    /**
     * Only used to match the result callback to the request sent from requestPermission.
     */
    private int REQUEST_CODE_PERMISSION = 0x00099;
    /**
     * True only if every entry is PERMISSION_GRANTED; an empty array returns true.
     */
    private boolean verifyPermissions(@NonNull int[] grantResult) {
        for (int result : grantResult) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * The negative button only dismisses; the positive one opens this app's settings page.
     */
    private void showTipsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_waring))
                .setMessage(getString(R.string.string_request_permission_tips))
                .setNegativeButton(getString(R.string.string_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.string_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                })
                .show();
    }

    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI chooses this app's details page instead of the general settings list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Reads one fixed Bmob object by id; on success Share_Url is set for the whole app before the
     * version check runs.
     */
    private void updateAPP() {
        BmobQuery<web.com.smallweb.javabean.System> bmobQuery = new BmobQuery<>();
        bmobQuery.getObject("WBUuKKKQ", new QueryListener<web.com.smallweb.javabean.System>() {
            @Override
            public void done(final web.com.smallweb.javabean.System system, BmobException e) {
                if (e == null) {
                    Constants.Share_Url = system.getShare_url();
                    // The remote version text must parse as a decimal integer; for example remote
                    // "12" against installed 11 shows the dialog, while 11 against 11 shows
                    // nothing.
                    if (Integer.valueOf(system.getVersion()) > SystemUtils.getVersionNum(
                            SplashActivity.this)) {
                        showTwoBtnDialog("下载", system.getExplain(), new StandardDialog.OnConfirmClickListener() {
                            @Override
                            public void onConfirmCLick(View v) {
                                showToast("后台下载中");
                                // Uses the server package's UpdateApp, not the formj one used for
                                // the forced update, and reports no progress here.
                                new web.com.smallweb.server.UpdateApp(SplashActivity.this).updateApp(system.getFileUrl());
                            }
                        });
                    }
                } else {
                    showToast(R.string.msg_down_url_fail);
                }
            }
        });
    }
}
