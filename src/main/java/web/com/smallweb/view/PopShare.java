/*
 * Shows a full-screen share popup for a link and turns each tap into a share through the Umeng
 * social SDK, a QR-code screen, the system share sheet or the clipboard. showPop must run first,
 * because it stores url, whatId and type and creates the popup that every click handler dismisses.
 * For the platform buttons, initData builds the shared UMWeb payload, either from local values or
 * by querying a shop, card or web-person record through NormalModel, and initWeb fills it in. The
 * handler reveals the eight option rows with one shared animation.
 */
package web.com.smallweb.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import web.com.smallweb.javabean.Card;
import web.com.smallweb.javabean.Shop;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnParamListener;
import web.com.smallweb.listener.OnQueryListener;
import web.com.smallweb.server.NormalModel;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.ShareUMUtil;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class PopShare {
    private Context context;
    /**
     * Loaded in showPop; this one Animation object is applied to all eight rows by the handler.
     */
    private Animation animation;
    /**
     * Replaced on each showPop call; the click and key listeners dismiss whichever window was
     * created last.
     */
    private PopupWindow sharePopWindow;
    LinearLayout share_qq, share_space, share_weibo, share_wechat, share_friend, share_copy, share_qr, share_more;
    /**
     * Built by initWeb and handed to ShareAction by the platform buttons; null until the first
     * initWeb.
     */
    private UMWeb web;
    /**
     * Set by showPop. url is used directly by copy, QR and system share; iconUrl is filled only by
     * the shop query and passed to the QR screen.
     */
    private String type, whatId, iconUrl, url;
    /**
     * Created lazily by showProgress50 and then reused.
     */
    private Progress50 progress50;
    /**
     * Description used when whatId is null; it starts as a string resource and can be replaced
     * through setIntroduce.
     */
    private String introduce;

    public PopShare(Context context) {
        this.context = context;
        introduce = context.getString(R.string.tip_share_introduce);
    }

    /**
     * @param url    分享的链接地址
     * @param view   显示pop的父窗口
     * @param whatId 名片、店铺或者自定义链接的   objectId
     * @param type   card shop  rest
     */
    public void showPop(String url, View view, String whatId, String type) {
        // Stored in fields because initData, initWeb and the click handlers read them later, not
        // these arguments.
        this.url = url;
        this.whatId = whatId;
        this.type = type;
        animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
        // Inflated without a parent, so the PopupWindow below supplies the size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        share_qq = (LinearLayout) contentView.findViewById(R.id.share_qq);
        share_space = (LinearLayout) contentView.findViewById(R.id.share_space);
        share_weibo = (LinearLayout) contentView.findViewById(R.id.share_weibo);
        share_wechat = (LinearLayout) contentView.findViewById(R.id.share_wechat);
        share_friend = (LinearLayout) contentView.findViewById(R.id.share_friend);
        share_copy = (LinearLayout) contentView.findViewById(R.id.share_copy);
        share_qr = (LinearLayout) contentView.findViewById(R.id.share_qr);
        share_more = (LinearLayout) contentView.findViewById(R.id.share_more);
        RelativeLayout share_relativelayout = (RelativeLayout) contentView.findViewById(R.id.pop_share_content);
        TextView share_dismiss = (TextView) contentView.findViewById(R.id.share_dismiss);
        // 设置按钮监听
        contentView.setFocusable(true);
        // Focus in touch mode lets the content view receive the BACK key, which keylistener uses
        // to close the popup.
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
        // The eight reveal messages above all use the same 100 ms delay, so they fire back to back
        // in enqueue order 1 to 8 shortly after the popup appears, not at intervals.
        sharePopWindow = new PopupWindow(contentView, MATCH_PARENT, MATCH_PARENT);
        // A focusable popup takes key input, so the BACK key reaches keylistener.
        sharePopWindow.setFocusable(true);
        sharePopWindow.setOutsideTouchable(true);
        sharePopWindow.setWidth(MATCH_PARENT);
        sharePopWindow.setHeight(MATCH_PARENT);
        // Anchored to the window of view with Gravity.BOTTOM; with MATCH_PARENT sizes it covers
        // the screen.
        sharePopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only takes effect if called before the first initData that takes the whatId == null path;
     * once web exists, a new introduce is not used.
     */
    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Builds the share payload, then calls listener.onSucess. Once web exists it is reused for
     * every later share from this instance, even after showPop stores a different url. With no
     * whatId, the app name, a fixed logo and introduce are used. Otherwise type picks which record
     * is queried, so type must be non-null then.
     */
    public void initData(final OnParamListener listener) {
        if (web != null) {
            listener.onSucess();
            return;
        }
        // Example: showPop(link, v, null, "rest") lands here, and web is built from the app name,
        // the fixed logo and introduce without any query.
        if (whatId == null) {
            initWeb(type, context.getString(R.string.app_name), "https://www.bmob.cn/uploads/attached/app/logo/20171103/e5a8886c-e69a-a8c7-8740-35e39fcea639.png", introduce);
            listener.onSucess();
            return;
        }
        // The progress dialog appears only on the query path; each branch below hides it again.
        showProgress50(R.string.progress_loading);
        NormalModel model = NormalModel.getInstance(context);
        // Any type other than shop, card or rest falls through to the web-person query in the
        // final else.
        if (type.equals("shop")) {
            model.queryShop(whatId, new OnQueryListener() {
                @Override
                public void onSucess(Object o) {
                    Shop shop = (Shop) o;
                    // Only this branch sets iconUrl. For other types it stays null unless an
                    // earlier shop query on this instance set it.
                    iconUrl = shop.getLogo();
                    initWeb(type, shop.getName(), shop.getLogo(), shop.getIntroduce());
                    // The caller's callback runs before hideProgress50, so the share begins while
                    // the dialog is still up.
                    if (listener != null)
                        listener.onSucess();
                    hideProgress50();
                }

                @Override
                public void onFail() {
                    hideProgress50();
                    Toast.makeText(context, R.string.tip_load_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (type.equals("card")) {
            model.queryCard(whatId, new OnQueryListener() {
                @Override
                public void onSucess(Object o) {
                    Card card = (Card) o;
                    initWeb(type, card.getName(), card.getHead(), card.getIntroduce());
                    if (listener != null)
                        listener.onSucess();
                    hideProgress50();
                }

                @Override
                public void onFail() {
                    hideProgress50();
                }
            });
        } else if (type.equals("rest")) {
            // For rest nothing is queried and initWeb is not called, so web keeps the value it
            // already had.
            hideProgress50();
            if (listener != null)
                listener.onSucess();
        } else {
            // The record's title, pic and introduce fill the payload.
            model.queryWebPerson(whatId, new OnQueryListener() {
                @Override
                public void onSucess(Object o) {
                    WebPerson person = (WebPerson) o;
                    initWeb(type, person.getTitle(), person.getPic(), person.getIntroduce());
                    if (listener != null)
                        listener.onSucess();
                    hideProgress50();
                }

                @Override
                public void onFail() {
                    hideProgress50();
                }
            });
        }
    }


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object. Values 1 to 8 of msg.what pick a row in layout order; other values do nothing.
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
     * Platform rows call initData first so that web exists. Their popup is dismissed as soon as
     * initData returns, which can be before an asynchronous query completes.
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
                    initData(new OnParamListener() {
                        @Override
                        public void onSucess() {
                            // QQ shares with no result callback, while the other platforms use
                            // umShareListener.
                            new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(null).share();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    sharePopWindow.dismiss();
                    break;
                case R.id.share_space:
                    initData(new OnParamListener() {
                        @Override
                        public void onSucess() {
                            new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(umShareListener).share();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    sharePopWindow.dismiss();
                    break;
                case R.id.share_weibo:
                    initData(new OnParamListener() {
                        @Override
                        public void onSucess() {
                            new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA).withMedia(web).setCallback(umShareListener).share();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    sharePopWindow.dismiss();
                    break;
                case R.id.share_wechat:
                    initData(new OnParamListener() {
                        @Override
                        public void onSucess() {
                            new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(umShareListener).share();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    sharePopWindow.dismiss();
                    break;
                case R.id.share_friend:
                    initData(new OnParamListener() {
                        @Override
                        public void onSucess() {
                            new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(umShareListener).share();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    sharePopWindow.dismiss();
                    break;
                case R.id.share_qr:
                    initData(new OnParamListener() {
                        @Override
                        public void onSucess() {
                            // The QR row dismisses only once the data is ready, so the popup stays
                            // open while a query runs.
                            sharePopWindow.dismiss();
                            Intent intent = new Intent(context, QRCreateActivity.class);
                            // url comes from showPop; iconUrl is null unless a shop query set it.
                            intent.putExtra("url", url);
                            intent.putExtra("iconUrl", iconUrl);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    break;
                case R.id.share_more:
                    sharePopWindow.dismiss();
                    // Needs only url, so no initData call is made first.
                    ShareUMUtil.systemShare(context,url);
                    break;
                case R.id.share_copy:
                    // Copies the trimmed link itself, not the built payload.
                    copy(url);
                    sharePopWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Only errors are acted on, by printing the stack trace; start, result and cancel do nothing.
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
     * Both branches return false, so the event is never consumed: BACK closes the popup and still
     * passes on. getRepeatCount() == 0 limits this to the first press of a held key.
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
     * Replaces any earlier payload with a new UMWeb around the current url field. A null or empty
     * img falls back to the image that ImageUtils.getWhatType returns for type. An empty introduce
     * becomes the no-introduce text.
     */
    public void initWeb(String type, String title, String img, String introduce) {
        UMImage thumb;
        if (TextUtils.isEmpty(img))
            thumb = new UMImage(context, ImageUtils.getWhatType(type));
        else
            thumb = new UMImage(context, img);
        if (TextUtils.isEmpty(introduce))
            introduce = context.getString(R.string.tip_no_introduce);
        web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(introduce);
    }

    /**
     * content must be non-null because it is trimmed before copying; a toast confirms the copy.
     */
    public void copy(String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content.trim());
        Toast.makeText(context, R.string.tip_copy, Toast.LENGTH_SHORT).show();
    }


    /**
     * The first tip fixes the dialog text; later calls reuse that instance and show it again,
     * whatever tip they pass.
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
     * Does nothing if no dialog has been created yet.
     */
    public void hideProgress50() {
        if (progress50 != null)
            progress50.hideProgress();
    }
}
