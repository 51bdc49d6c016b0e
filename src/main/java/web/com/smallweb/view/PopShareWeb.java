/*
 * Shows a full-screen share popup for a plain web page. The payload is built directly from the
 * title and introduce given to showPop instead of from a server query. showPop stores url, shows
 * the window and then calls initWeb, so web is ready before any tap can be handled. Platform rows
 * go through openUM, the last row is relabelled to open the link in a browser, and the QR and copy
 * rows use url alone. setImgUrl must be called before showPop for its image to become the
 * thumbnail.
 */
package web.com.smallweb.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import web.com.smallweb.R;
import web.com.smallweb.activity.QRCreateActivity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 只能分享一个网页，不能做其他业务
 */

public class PopShareWeb {
    private Context context;
    private Animation animation;
    private PopupWindow sharePopWindow;
    LinearLayout share_qq, share_space, share_weibo, share_wechat, share_friend, share_copy, share_qr, share_more;
    /**
     * Built once per showPop by initWeb and passed to ShareAction in openUM.
     */
    private UMWeb web;
    private Progress50 progress50;

    public PopShareWeb(Context context) {
        this.context = context;
    }

    /**
     * initWeb reads imgUrl during showPop, so a value set afterwards only affects the next
     * showPop.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * url is set by showPop. imgUrl changes only through setImgUrl and stays null otherwise.
     */
    private String url,imgUrl;

    /**
     * @param url    分享的链接地址
     * @param view   显示pop的父窗口
     * @param introduce 分享内容的简介
     * @param title  分享内容的标题
     */
    public void showPop(String url, View view, String introduce, String title) {
        // Stored first because initWeb, called at the end of this method, wraps the current url.
        this.url = url;
        animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        share_qq = (LinearLayout) contentView.findViewById(R.id.share_qq);
        share_space = (LinearLayout) contentView.findViewById(R.id.share_space);
        share_weibo = (LinearLayout) contentView.findViewById(R.id.share_weibo);
        share_wechat = (LinearLayout) contentView.findViewById(R.id.share_wechat);
        share_friend = (LinearLayout) contentView.findViewById(R.id.share_friend);
        share_copy = (LinearLayout) contentView.findViewById(R.id.share_copy);
        share_qr = (LinearLayout) contentView.findViewById(R.id.share_qr);
        share_more = (LinearLayout) contentView.findViewById(R.id.share_more);
        // The "more" row is turned into an open-in-browser entry by swapping its icon and label,
        // which matches its click handler.
        ImageView share_iv_more = (ImageView) contentView.findViewById(R.id.share_iv_more);
        share_iv_more.setImageResource(R.mipmap.share_browser);
        TextView share_tv_more = (TextView) contentView.findViewById(R.id.share_tv_more);
        share_tv_more.setText(R.string.browser);
        RelativeLayout share_relativelayout = (RelativeLayout) contentView.findViewById(R.id.pop_share_content);
        TextView share_dismiss = (TextView) contentView.findViewById(R.id.share_dismiss);
        // 设置按钮监听
        contentView.setFocusable(true);
        // Focus in touch mode lets the content view receive the BACK key, which keylistener uses.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(keylistener);
        share_qq.setOnClickListener(listener);
        share_space.setOnClickListener(listener);
        share_weibo.setOnClickListener(listener);
        share_wechat.setOnClickListener(listener);
        share_friend.setOnClickListener(listener);
        share_qr.setOnClickListener(listener);
        share_more.setOnClickListener(listener);
        share_copy.setOnClickListener(listener);
        share_dismiss.setOnClickListener(listener);
        // Tapping the backdrop container closes the popup, just like the cancel text.
        share_relativelayout.setOnClickListener(listener);
        // 显示窗口
        for (int i = 1; i <= 8; i++)
            handler.sendEmptyMessageDelayed(i, 100);
        // The eight reveal messages above share one 100 ms delay, so they run together in order 1
        // to 8 after the popup is shown.
        sharePopWindow = new PopupWindow(contentView, MATCH_PARENT, MATCH_PARENT);
        sharePopWindow.setFocusable(true);
        sharePopWindow.setOutsideTouchable(true);
        sharePopWindow.setWidth(MATCH_PARENT);
        sharePopWindow.setHeight(MATCH_PARENT);
        sharePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Runs after showAtLocation but on the same thread, so web is set before any click can
        // be handled.
        initWeb(title, introduce);
    }


    /**
     * Runs on the looper of the thread that built this object; values 1 to 8 of msg.what reveal
     * the rows in layout order, and other values do nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    share_qq.setAnimation(animation);
                    share_qq.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    share_space.setAnimation(animation);
                    share_space.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    share_weibo.setAnimation(animation);
                    share_weibo.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    share_wechat.setAnimation(animation);
                    share_wechat.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    share_friend.setAnimation(animation);
                    share_friend.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    share_copy.setAnimation(animation);
                    share_copy.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    share_qr.setAnimation(animation);
                    share_qr.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    share_more.setAnimation(animation);
                    share_more.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Platform rows call openUM, which dismisses the popup itself; the other rows dismiss it here.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.share_dismiss:
                case R.id.pop_share_content:
                    sharePopWindow.dismiss();
                    break;
                case R.id.share_qq:
                    openUM(SHARE_MEDIA.QQ);
                    break;
                case R.id.share_space:
                    openUM(SHARE_MEDIA.QZONE);
                    break;
                case R.id.share_weibo:
                    openUM(SHARE_MEDIA.SINA);
                    break;
                case R.id.share_wechat:
                    openUM(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.share_friend:
                    openUM(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.share_qr:
                    sharePopWindow.dismiss();
                    Intent intent = new Intent(context, QRCreateActivity.class);
                    // Only url is passed; no icon extra is sent to the QR screen.
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                    break;
                case R.id.share_more:
                    sharePopWindow.dismiss();
                    // ACTION_VIEW with the parsed link lets the system choose an app to open it.
                    Uri uri = Uri.parse(url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,uri);
                    context.startActivity(browserIntent);
                    break;
                case R.id.share_copy:
                    // Copies the trimmed link, then closes the popup.
                    copy(url);
                    sharePopWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Only errors are acted on, by printing the stack trace.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Returns false in both branches, so BACK closes the popup and still passes on; only the first
     * press of a held key counts.
     */
    View.OnKeyListener keylistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
                if (sharePopWindow != null)
                    sharePopWindow.dismiss();
                return false;
            }
            return false;
        }
    };

    /**
     * Any Throwable raised while building or starting the share is caught, printed and reported
     * with the tip_no_soft toast. The popup is dismissed either way.
     */
    private void openUM(SHARE_MEDIA type) {
        try {
            new ShareAction((Activity) context).setPlatform(type).withMedia(web).setCallback(umShareListener).share();
        } catch (Throwable e) {
            e.printStackTrace();
            StandardToast.showToast(context, R.string.tip_no_soft);
        }
        sharePopWindow.dismiss();
    }


    /**
     * Only a null imgUrl falls back to the launcher icon; an empty string is passed to UMImage as
     * it is. A null or empty introduce becomes the no-introduce text.
     */
    private void initWeb(String title, String introduce) {
        UMImage thumb;
        if (getImgUrl() == null)
            thumb = new UMImage(context, R.mipmap.ic_launcher);
        else
            thumb = new UMImage(context, getImgUrl());
        if (TextUtils.isEmpty(introduce))
            introduce = context.getString(R.string.tip_no_introduce);
        web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(introduce);
    }

    /**
     * content must be non-null because it is trimmed before copying.
     */
    public void copy(String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content.trim());
        Toast.makeText(context, R.string.tip_copy, Toast.LENGTH_SHORT).show();
    }


    /**
     * The first tip fixes the dialog text; later calls reuse that dialog.
     */
    public void showProgress50(String tip) {
        if (progress50 == null)
            progress50 = new Progress50(context, tip);
        progress50.showProgress();
    }

    public void showProgress50(int tipString) {
        showProgress50(context.getString(tipString));
    }

    /**
     * Does nothing until a dialog has been created.
     */
    public void hideProgress50() {
        if (progress50 != null)
            progress50.hideProgress();
    }
}
