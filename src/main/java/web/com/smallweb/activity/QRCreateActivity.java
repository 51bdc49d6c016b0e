/*
 * Turns the "url" intent extra into a QR code and shows it with a centre logo, which is either the
 * "iconUrl" image or the app logo. A background task encodes the QR code. When it finishes, it
 * enables the title's more button and a long press on the code, and both open a bottom menu. Each
 * menu choice first snapshots the QR container view into one cached bitmap. That bitmap is then
 * shared to WeChat or QQ, or saved as a JPEG and announced to the media scanner.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import web.com.smallweb.R;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.listener.OnPopItemClickListener;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.QRUtils;
import web.com.smallweb.utils.ShareUMUtil;
import web.com.smallweb.view.PopBottomList;
import web.com.smallweb.view.ProgressWheel;

public class QRCreateActivity extends ActivityBase {

    private String qrUrl,iconUrl;
    private ImageView qrcreate_iv_qr,qrcreate_iv_logo;
    private ShareUMUtil shareUMUtil;
    private PopBottomList popBottomList;
    /**
     * onItemClick switches on the index, so the order must stay 0 WeChat, 1 QQ, 2 save, 3 cancel.
     */
    private String[] popStrs={"发送到微信","发送到QQ","保存到手机","取消"};
    private RelativeLayout qrcreate_rl_container,qrcreate_rl_all;
    /**
     * Snapshot of qrcreate_rl_container, taken on first menu use and reused afterwards.
     */
    private Bitmap bitmapSave;
    private ProgressWheel qrcreate_pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        qrUrl = getIntent().getStringExtra("url");
        iconUrl = getIntent().getStringExtra("iconUrl");
        // The more button gets a null listener here. QrTask registers the title again with a real
        // listener once the QR code is drawn.
        initTitleWithRightImg(getString(R.string.title_qr), R.mipmap.title_more, null);
        shareUMUtil = new ShareUMUtil(this);
        popBottomList = new PopBottomList(this, popStrs, new OnPopItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The snapshot is taken before every action, cancel included, so bitmapSave is set
                // before the share and save branches use it.
                createQrImg();
                switch(position){
                    case 0:
                        shareUMUtil.shareImg(bitmapSave, SHARE_MEDIA.WEIXIN);
                        break;
                    case 1:
                        shareUMUtil.shareImg(bitmapSave, SHARE_MEDIA.QQ);
                        break;
                    case 2:
                        // One timestamp names the file, the dialog path and the scan URI, so all
                        // three refer to the same qr<millis>.jpg.
                        long timeStamp = System.currentTimeMillis();
                        ImageUtils.saveImgToDisk(FileConstant.IMAGE_FILE_PATH, "qr" + timeStamp + ".jpg", bitmapSave);
                        showOneBtnDialog(getString(R.string.tip_save_success)
                                + FileConstant.IMAGE_FILE_PATH
                                + "qr" + timeStamp + ".jpg");
                        //通知媒体库扫描新图片
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI asks the
                        // media scanner to index the new image so gallery apps can list it.
                        Uri uri = Uri.fromFile(new File(FileConstant.IMAGE_FILE_PATH
                                + "qr" + timeStamp + ".jpg"));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        break;
                    case 3:
                        popBottomList.dismiss();
                        break;
                }
                }
        });
        showQr();
    }

    private void showQr() {
        qrcreate_iv_qr=(ImageView) findViewById(R.id.qrcreate_iv_qr);
        qrcreate_iv_logo=(ImageView) findViewById(R.id.qrcreate_iv_logo);
        qrcreate_pw=(ProgressWheel) findViewById(R.id.qrcreate_pw);
        qrcreate_rl_container=(RelativeLayout) findViewById(R.id.qrcreate_rl_container);
        qrcreate_rl_all=(RelativeLayout) findViewById(R.id.qrcreate_rl_all);
        new QrTask().execute();
    }

    private void createQrImg(){
        // Only the first call captures the view. Later calls keep the existing bitmap even if the
        // view has changed since.
        if(bitmapSave==null){
            qrcreate_rl_container.setDrawingCacheEnabled(true);
            // createBitmap copies the drawing cache, so the copy survives destroyDrawingCache on
            // the next line.
            bitmapSave = Bitmap.createBitmap(qrcreate_rl_container.getDrawingCache());
            qrcreate_rl_container.destroyDrawingCache();
        }
    }

    /**
     * Encodes qrUrl into a 600x600 bitmap on a background thread. onPostExecute runs on the UI
     * thread and wires up the views.
     */
    class QrTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap=QRUtils.generateBitmap(qrUrl, 600, 600);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            qrcreate_iv_qr.setImageBitmap(bitmap);
            // Without an iconUrl extra, the app's own logo sits over the code. Otherwise the icon
            // is loaded from the network.
            if(TextUtils.isEmpty(iconUrl)){
                qrcreate_iv_logo.setImageResource(R.mipmap.logo);
            }else{
                ImageUtils.loadNetPic(QRCreateActivity.this,qrcreate_iv_logo,iconUrl);
            }
            qrcreate_pw.setVisibility(View.INVISIBLE);
            // Registering the title again here enables the menu only after the QR code exists, so
            // a snapshot is not taken before the code is drawn.
            initTitleWithRightImg(getString(R.string.title_qr), R.mipmap.title_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBottomList.showPop(qrcreate_rl_all);
                }
            });
            qrcreate_rl_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    popBottomList.showPop(qrcreate_rl_all);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }
}
