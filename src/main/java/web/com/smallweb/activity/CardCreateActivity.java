/*
 * Lets the user create a new business card or edit an existing one, chosen by the "from" intent
 * extra (0 create, 1 edit). In edit mode initData fetches the card by "whatId" and fills the form;
 * in both modes the title's right button calls createCard, which validates the fields and then
 * either updates that card or saves a new one. A new card is followed by createWeb, which saves a
 * WebPerson pointing at the card, and createSucess, which opens WebContainerActivity and closes
 * this screen. Tapping the head image runs pick, crop and upload through onActivityResult and
 * startCrop, leaving the uploaded URL in headUrl for the next save.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;

import web.com.smallweb.R;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.Card;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnFileUploadListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.FormatUtils;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.SelectPicUtils;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.utils.WebUtils;
import web.com.smallweb.view.RoundImageView;

/**
 * function:名片创建与编辑
 */

public class CardCreateActivity extends ActivityBase {

    /**
     * Form inputs read by createCard and filled by initDataView in edit mode.
     */
    private EditText card_create_et_intro,card_create_et_name,card_create_et_company,card_create_et_work,card_create_et_phone
            ,card_create_et_wechat,card_create_et_qq,card_create_et_address;
    private RoundImageView card_create_iv_head;
    /**
     * Null in create mode until createCard builds one; in edit mode it holds the fetched card, so
     * update sends that same object.
     */
    private Card card;
    /**
     * Comes from the "whatId" extra in edit mode; in create mode it is replaced by the new card's
     * object id before createWeb uses it.
     */
    private String cardId;
    private WebPerson webPerson;
    /**
     * 0 means create and 1 means edit; createCard branches on it again to choose save or update.
     */
    private int from;
    String introduce,name,company,work,phone,wechat,qq,address;
    /**
     * Starts empty, so a new card saved without picking an image stores an empty head; edit mode
     * overwrites it with the stored head, and each upload replaces it.
     */
    private String headUrl = "";
    /**
     * urlMain is the base for the share URL built in createWeb; webId is stored on the WebPerson
     * and added to the saved web ids.
     */
    private String urlMain,webId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardcreate);
        // A missing extra defaults to 0, which opens the screen in create mode.
        from = getIntent().getIntExtra("from",0);
        cardId = getIntent().getStringExtra("whatId");
        urlMain = getIntent().getStringExtra("webUrl");
        webId = getIntent().getStringExtra("webId");

        initView();

        if(from == 0){//创建
            initTitleWithRight(getString(R.string.title_card_create), getString(R.string.create), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createCard();
                }
            });

        }else if(from == 1){//编辑
            initTitleWithRight(getString(R.string.title_card_edit), getString(R.string.commit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createCard();
                }
            });
            // In edit mode the name cannot be focused, so its value stays what initDataView
            // loaded.
            card_create_et_name.setFocusable(false);
            card_create_et_name.setFocusableInTouchMode(false);
            // Loads the card asynchronously; the form stays empty until the query returns.
            initData();
        }
    }

    /**
     * 创建
     */
    private void createCard() {
        introduce  = card_create_et_intro.getText().toString();
        name = card_create_et_name.getText().toString();
        company = card_create_et_company.getText().toString();
        work = card_create_et_work.getText().toString();
        phone = card_create_et_phone.getText().toString();
        wechat = card_create_et_wechat.getText().toString();
        qq = card_create_et_qq.getText().toString();
        address = card_create_et_address.getText().toString();
        // Name is the only required field; an empty name shows a dialog and nothing is sent.
        if(TextUtils.isEmpty(name)){
            showOneBtnDialog(R.string.tip_card_name);
            return;
        }
        // Phone is optional and is only checked when filled in, so an empty phone passes.
        if(!TextUtils.isEmpty(phone)){
            if(!FormatUtils.isMobileNum(phone)){
                showOneBtnDialog(R.string.phone_wrong);
                return;
            }
        }
        // Reusing the fetched card in edit mode keeps its object data; a new Card is made only in
        // create mode.
        if(card == null){
            card = new Card();
        }
        card.setIntroduce(introduce);
        card.setName(name);
        card.setCompany(company);
        card.setWork(work);
        card.setPhone(phone);
        card.setWeChat(wechat);
        card.setQQ(qq);
        card.setAddress(address);
        // Whatever headUrl holds now is saved, either the latest upload or the previously stored
        // head.
        card.setHead(headUrl);
        // Creating takes two saves: the card first, then in createWeb a WebPerson that needs the
        // new card id.
        if(from == 0){
            card.setUserId(me.getObjectId());
            showProgress50(R.string.progress_create);
            card.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if(e == null){
                       // The save callback's string is the new card's object id, which becomes the
                       // whatId and part of the share URL.
                       cardId = s;
                        createWeb();
                    }else{
                        hideProgress50();
                        showOneBtnDialog(R.string.tip_create_fail);
                    }
                }
            });

        }else if(from == 1){
            showProgress50(R.string.progress_update);
            // Updates the card in place by the id passed in, with no WebPerson step.
            card.update(cardId, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    hideProgress50();
                    if(e==null){
                        showToast(R.string.tip_update_success);
                        // RESULT_OK with no data lets the caller know the card changed before this
                        // screen closes.
                        setResult(RESULT_OK,null);
                        CardCreateActivity.this.finish();
                    }else{
                        showOneBtnDialog(R.string.tip_update_fail);
                    }
                }
            });
        }
    }

    /**
     * 创建webPerson:资源
     */
    private void createWeb() {
        // Records the new card as a resource owned by the current user, typed "card" and linked
        // back to it through whatId.
        webPerson = new WebPerson();
        webPerson.setUserId(me.getObjectId());
        webPerson.setWhatId(cardId);
        webPerson.setTitle(name);
        webPerson.setType("card");
        webPerson.setWebDemoId(webId);
        //分享地址
        String url = WebUtils.myUrl(urlMain,cardId);
        webPerson.setUrl(url);
        webPerson.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if(e == null){
                    createSucess();
                    showToast(R.string.tip_created);
                    // Sent only once both the card and its WebPerson have been saved.
                    sendNotifyBroadCast("update");
                    //更新我创建的微维词
                    SharePreUtils.instance(CardCreateActivity.this).addWebIds(webId);

                }else{
                    hideProgress50();
                    showOneBtnDialog(R.string.tip_create_fail);
                }
            }
        });
    }
    /**
     * 创建微维词成功
     */
    private void createSucess(){
        // Passes the saved WebPerson's id, url, title, whatId and type to the container screen in
        // a TransWeb with from set to 1.
        Intent intent = new Intent(this,WebContainerActivity.class);
        TransWeb transWeb = new TransWeb();
        transWeb.setFrom(1);
        transWeb.setRight(getString(R.string.edit));
        transWeb.setObjectId(webPerson.getObjectId());
        transWeb.setUrl(webPerson.getUrl());
        transWeb.setTitle(webPerson.getTitle());
        transWeb.setWhatId(webPerson.getWhatId());
        transWeb.setType(webPerson.getType());
        transWeb.setWebPerson(webPerson);
        intent.putExtra("transWeb",transWeb);
        updateMyWeiWeb();
        startActivity(intent);
        // Closing here means back from the container screen does not return to this form.
        this.finish();
    }

    //初始化view
    private void initView() {
        card_create_et_intro = (EditText) findViewById(R.id.card_create_et_intro);
        card_create_et_name = (EditText) findViewById(R.id.card_create_et_name);
        card_create_et_company = (EditText) findViewById(R.id.card_create_et_company);
        card_create_et_work = (EditText) findViewById(R.id.card_create_et_work);
        card_create_et_phone = (EditText) findViewById(R.id.card_create_et_phone);
        card_create_et_wechat = (EditText) findViewById(R.id.card_create_et_wechat);
        card_create_et_qq = (EditText) findViewById(R.id.card_create_et_qq);
        card_create_et_address = (EditText) findViewById(R.id.card_create_et_address);
        card_create_iv_head = (RoundImageView) findViewById(R.id.card_create_iv_head);
        // Starts image picking; the result returns through onActivityResult.
        card_create_iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.chooseOnePic(CardCreateActivity.this);
            }
        });
    }

    /**
     * Edit mode only: fetches the card by cardId and, on success, keeps it in the field and fills
     * the form.
     */
    private void initData() {
        showProgress50(R.string.progress_loading);
        BmobQuery<Card> query = new BmobQuery<>();
        query.getObject(cardId, new QueryListener<Card>() {
            @Override
            public void done(Card card, BmobException e) {
                hideProgress50();
                if(e == null){
                    CardCreateActivity.this.card = card;
                    // Keeps the stored head so saving without picking a new image leaves the
                    // avatar as it was.
                    CardCreateActivity.this.headUrl = CardCreateActivity.this.card.getHead();
                    initDataView();

                }else{
                    showOneBtnDialog(R.string.tip_load_fail);
                }
            }
        });
    }

    /**
     * Null text from the server becomes an empty string before filling each input.
     */
    private void initDataView() {
        introduce = card.getIntroduce()==null?"":card.getIntroduce();
        name = card.getName()==null?"":card.getName();
        company = card.getCompany()==null?"":card.getCompany();
        work = card.getWork()==null?"":card.getWork();
        phone = card.getPhone()==null?"":card.getPhone();
        wechat = card.getWeChat()==null?"":card.getWeChat();
        qq = card.getQQ()==null?"":card.getQQ();
        address = card.getAddress()==null?"":card.getAddress();
        card_create_et_intro.setText(introduce);
        card_create_et_name.setText(name);
        card_create_et_company.setText(company);
        card_create_et_work.setText(work);
        card_create_et_phone.setText(phone);
        card_create_et_wechat.setText(wechat);
        card_create_et_qq.setText(qq);
        card_create_et_address.setText(address);
        ImageUtils.loadNetPic(this,card_create_iv_head,card.getHead());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SelectPicUtils selectPicUtils = new SelectPicUtils(this);
        String path;
        switch (requestCode){
            case 8://选择图片
                // A cancelled pick returns no data; nothing else happens.
                if(data == null){
                    return;
                }
                switch (resultCode){
                    case RESULT_OK:
                        // Only opens the crop screen when external storage is mounted, since the
                        // crop output is written under the avatar directory.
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
                // The same path startCrop gave as the crop output file, so the upload reads the
                // cropped image from there.
                path = FileConstant.AVATAR_FILE_PATH + "avatarcard.jpg";
                Bundle extras = data.getExtras();
                // If the result also has a "data" bitmap it is written to that path first;
                // otherwise the file already at the path is uploaded.
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if(photo != null){
                        ImageUtils.saveImgToDisk(FileConstant.AVATAR_FILE_PATH,"avatarcard.jpg",photo);
                    }
                }
                UploadFile.uploadSingleFile(path, new OnFileUploadListener() {
                    @Override
                    public void onSucess(String url) {
                        ImageUtils.loadNetPic(CardCreateActivity.this,card_create_iv_head , url);
                        // The URL is only kept in memory; it reaches the server when createCard
                        // saves or updates the card.
                        CardCreateActivity.this.headUrl = url;
                        hideProgress50();
                        showToast(R.string.tip_upload_success);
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
     * Creates the avatar directory if needed so the crop has somewhere to write avatarcard.jpg,
     * then starts cropping into that file.
     */
    private void startCrop(Uri uri){
        String path = FileConstant.AVATAR_FILE_PATH + "avatarcard.jpg";
        File parent = new File(FileConstant.AVATAR_FILE_PATH);
        File file = new File(path);
        if(!parent.exists()){
            parent.mkdirs();
        }
        ImageUtils.startCrop(this,uri,file,2,2);
    }
}
