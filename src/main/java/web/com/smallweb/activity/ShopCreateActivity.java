/*
 * Creates a new shop or edits an existing one, chosen by the "from" extra: 0 creates, 1 edits. In
 * create mode, saving the `Shop` record is followed by saving a `WebPerson` page. That page's URL
 * is built from the template URL and the new shop id. Afterwards the screen either opens the
 * add-item screen or the page container. In edit mode the shop is first loaded by id; committing
 * updates it, then renames the `WebPerson` to match. Logo changes go through a pick, crop and
 * upload sequence, whose result is kept in `logoUrl`. The add-item, top-new and item-list screens
 * return an updated `Shop` that replaces `shopEdit`.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import web.com.smallweb.javabean.Shop;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnFileUploadListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.FileUtils;
import web.com.smallweb.utils.FormatUtils;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.SelectPicUtils;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.utils.WebUtils;
import web.com.smallweb.view.StandardDialog;

/**
 * 新建商店
 */
public class ShopCreateActivity extends ActivityBase implements View.OnClickListener {

    private EditText shop_create_et_intro, shop_create_et_name, shop_create_et_phone, shop_create_et_address;
    private ImageView shop_create_iv_logo;
    /**
     * `shopId` starts as the "whatId" extra in edit mode and is overwritten with the id returned
     * by the save in create mode. `logoUrl` keeps its initial value until a logo upload succeeds.
     */
    private String webUrl, right, shopId, webId, logoUrl = "", name;
    private RelativeLayout shop_create_rl_add, shop_create_rl_new, shop_create_rl_show;
    private Shop shopEdit;
    private WebPerson webPerson;
    private TextView shop_create_tv_count;
    /**
     * 0 for create, 1 for edit. Defaults to 0 when the extra is missing, and no other value sets
     * up a title.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcreate);
        right = getIntent().getStringExtra("right");
        shopId = getIntent().getStringExtra("whatId");
        webId = getIntent().getStringExtra("webId");
        from = getIntent().getIntExtra("from", 0);
        webUrl = getIntent().getStringExtra("webUrl");
        webPerson = (WebPerson) getIntent().getSerializableExtra("webPerson");
        initView();
        // In create mode the add-item and top-new rows stay invisible until the shop has been
        // saved, because both need a saved shop.
        if (from == 0) {
            hideNull();
            initTitleWithRight(getString(R.string.title_create_shop), getString(R.string.create), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createShop(false);
                }
            });
        } else if (from == 1) {
            initEditData();
            initTitleWithRight(getString(R.string.title_edit_shop), getString(R.string.commit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createShop(false);
                }
            });
        }
    }

    private void hideNull() {
        shop_create_rl_add.setVisibility(View.INVISIBLE);
        shop_create_rl_new.setVisibility(View.INVISIBLE);
    }

    private void showNull() {
        shop_create_rl_add.setVisibility(View.VISIBLE);
        shop_create_rl_new.setVisibility(View.VISIBLE);
    }

    private void initView() {
        shop_create_et_intro = (EditText) findViewById(R.id.shop_create_et_intro);
        shop_create_et_phone = (EditText) findViewById(R.id.shop_create_et_phone);
        shop_create_et_name = (EditText) findViewById(R.id.shop_create_et_name);
        shop_create_rl_add = (RelativeLayout) findViewById(R.id.shop_create_rl_add);
        shop_create_rl_new = (RelativeLayout) findViewById(R.id.shop_create_rl_new);
        shop_create_rl_show = (RelativeLayout) findViewById(R.id.shop_create_rl_show);
        shop_create_et_address = (EditText) findViewById(R.id.shop_create_et_address);
        shop_create_iv_logo = (ImageView) findViewById(R.id.shop_create_iv_logo);
        shop_create_tv_count = (TextView) findViewById(R.id.shop_create_tv_count);
        shop_create_iv_logo.setOnClickListener(this);
        shop_create_rl_add.setOnClickListener(this);
        shop_create_rl_show.setOnClickListener(this);
        shop_create_rl_new.setOnClickListener(this);
    }

    /**
     * 填写编辑数据
     */
    private void initEditData() {
        // Edit mode only. `shopEdit` stays null until this query returns, and `createShop` refuses
        // to commit while it is null.
        showProgress50(R.string.progress_loading);
        BmobQuery<Shop> query = new BmobQuery<Shop>();
        query.getObject(shopId, new QueryListener<Shop>() {
            @Override
            public void done(Shop shop, BmobException e) {
                hideProgress50();
                if (e == null && shop != null) {
                    shopEdit = shop;
                    logoUrl = shop.getLogo();
                    // Null fields become empty strings before being shown, so the edit fields
                    // never display null.
                    String intro = shop.getIntroduce() == null ? "" : shop.getIntroduce();
                    String phone = shop.getPhone() == null ? "" : shop.getPhone();
                    String name = shop.getName() == null ? "" : shop.getName();
                    String address = shop.getAddress() == null ? "" : shop.getAddress();
                    shop_create_et_intro.setText(intro);
                    shop_create_et_phone.setText(phone);
                    shop_create_et_name.setText(name);
                    shop_create_et_address.setText(address);
                    ImageUtils.loadNetPic(ShopCreateActivity.this, shop_create_iv_logo, shop.getLogo());
                    initShowData(shop.getThings());
                } else {
                    showToast(R.string.tip_load_fail);
                }
            }
        });
    }

    private void initShowData(int things) {
        // The item-list row is hidden when the shop has no items, e.g. a count of 0, and otherwise
        // shows the count as text.
        if (things <= 0) {
            shop_create_rl_show.setVisibility(View.GONE);
        } else {
            shop_create_rl_show.setVisibility(View.VISIBLE);
            shop_create_tv_count.setText(things + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_create_rl_add:
                // In create mode the shop must exist before items can be added. Confirming saves
                // it with `isStartAdd` set, so the add screen opens after the page is created.
                if (from == 0) {
                    showTwoBtnDialog(getString(R.string.create), getString(R.string.tip_create_first), new StandardDialog.OnConfirmClickListener() {
                        @Override
                        public void onConfirmCLick(View view) {
                            createShop(true);
                        }
                    });
                } else if (from == 1) {
                    startAddActivity();
                }
                break;
            case R.id.shop_create_iv_logo:
                ImageUtils.chooseOnePic(this);
                break;
            case R.id.shop_create_rl_new:
                Intent intent = new Intent(this, ShopTopNewActivity.class);
                // Passes the current `shopEdit`, which is replaced by whatever the opened screen
                // returns under request code 9.
                intent.putExtra("shop", shopEdit);
                startActivityForResult(intent, 9);
                break;
            case R.id.shop_create_rl_show:
                Intent intent2 = new Intent(this, ShopThingsShowActivity.class);
                intent2.putExtra("shop", shopEdit);
                startActivityForResult(intent2, 16);
                break;
        }
    }

    /**
     * Shared by create and edit. Validation runs first. An empty phone is allowed, but a non-empty
     * phone must pass `isMobileNum`, and the name is required.
     */
    private void createShop(final boolean isStartAdd) {
        name = shop_create_et_name.getText().toString();
        String intro = shop_create_et_intro.getText().toString();
        String phone = shop_create_et_phone.getText().toString();
        String address = shop_create_et_address.getText().toString();
        if (!TextUtils.isEmpty(phone) && !FormatUtils.isMobileNum(phone)) {
            showOneBtnDialog(R.string.phone_wrong);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showOneBtnDialog(R.string.tip_shop_name);
            return;
        }
        if (from == 0) {
            showProgress50(R.string.progress_create);
            // A fresh `Shop` is owned by the current user and tied to the template id from the
            // "webId" extra.
            shopEdit = new Shop();
            shopEdit.setName(name);
            shopEdit.setIntroduce(intro);
            shopEdit.setPhone(phone);
            shopEdit.setLogo(logoUrl);
            shopEdit.setWebId(webId);
            shopEdit.setAddress(address);
            shopEdit.setUserId(me.getObjectId());
            shopEdit.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    // The returned id is stored before the error check, then used by `createWeb`
                    // for the page URL and by `startAddActivity`.
                    shopId = s;
                    if (e == null) {
                        createWeb(isStartAdd);
                        showNull();
                    } else {
                        hideProgress50();
                        showOneBtnDialog(R.string.tip_create_fail);
                    }
                }
            });
        } else if (from == 1) {
            if (shopEdit == null) {
                showToast(R.string.tip_load_fail);
                return;
            }
            showProgress50(R.string.progress_update);
            shopEdit.setName(name);
            shopEdit.setIntroduce(intro);
            shopEdit.setPhone(phone);
            shopEdit.setLogo(logoUrl);
            shopEdit.setAddress(address);
            // Updates by the id from the intent. On success the result is set and
            // `updateWebPerson` is called before `finish`, so the rename finishes in the
            // background.
            shopEdit.update(shopId, new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        showToast(R.string.tip_update_success);
                        setResult(RESULT_OK, null);
                        updateWebPerson();
                        finish();
                    } else {
                        hideProgress50();
                        showOneBtnDialog(R.string.tip_update_fail);
                    }
                }
            });
        }
    }

    /**
     * Keeps the page title in step with the shop name. It relies on the `WebPerson` passed in the
     * "webPerson" extra; a failure is only logged.
     */
    private void updateWebPerson() {
        webPerson.setTitle(name);
        webPerson.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e != null) {
                    Log.e("update", e.toString());
                }
            }
        });
    }

    /**
     * Copies the new page's fields into a `TransWeb` in edit mode (from = 1) and opens it in
     * `WebContainerActivity`, replacing this screen.
     */
    private void createSucess() {
        Intent intent = new Intent(this, WebContainerActivity.class);
        TransWeb transWeb = new TransWeb();
        transWeb.setFrom(1);
        transWeb.setRight(getString(R.string.edit));
        transWeb.setObjectId(webPerson.getObjectId());
        transWeb.setUrl(webPerson.getUrl());
        transWeb.setTitle(webPerson.getTitle());
        transWeb.setWhatId(webPerson.getWhatId());
        transWeb.setType(webPerson.getType());
        transWeb.setWebPerson(webPerson);
        intent.putExtra("transWeb", transWeb);
        updateMyWeiWeb();
        startActivity(intent);
        finish();
    }

    /**
     * Second step of creation: the shop record already exists, and this saves the page that points
     * to it by `shopId` with type "shop".
     */
    private void createWeb(final boolean isStartAdd) {
        webPerson = new WebPerson();
        webPerson.setUserId(me.getObjectId());
        webPerson.setWhatId(shopId);
        webPerson.setTitle(name);
        webPerson.setType("shop");
        webPerson.setWebDemoId(webId);
        webPerson.setUrl(WebUtils.myUrl(webUrl, shopId));
        webPerson.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    initTitleWithRight(getString(R.string.title_create_shop), getString(R.string.created), null);
                    showToast("创建成功，请到APP微页菜单中添加商品");
                    // Records the template id in shared preferences once the page exists.
                    SharePreUtils.instance(ShopCreateActivity.this).addWebIds(webId);
                    // Either continues straight to adding items or opens the created page. Both
                    // paths run only after the page save succeeds.
                    if (isStartAdd) {
                        startAddActivity();
                    } else {
                        createSucess();
                    }
                    sendNotifyBroadCast("update");
                    hideProgress50();
                } else {
                    hideProgress50();
                    showOneBtnDialog(R.string.tip_create_fail);
                }
            }
        });
    }

    /**
     * The add-item screen reads the "shop" extra. Its result comes back under request code 6.
     */
    private void startAddActivity() {
        Intent intent = new Intent(this, ShopAddThingActivity.class);
        intent.putExtra("objectId", shopId);
        intent.putExtra("shop", shopEdit);
        startActivityForResult(intent, 6);
    }

    /**
     * Ensures the target directory exists, then crops the picked image into the fixed file
     * avatarshop.jpg there, overwriting any earlier crop.
     */
    private void startCrop(Uri uri) {
        String path = FileConstant.AVATAR_FILE_PATH;
        FileUtils.existFile(path);
        ImageUtils.startCrop(this, uri, new File(path, "avatarshop.jpg"), 2, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new SelectPicUtils(this);
        switch (requestCode) {
            // Codes 6 and 16 return a `Shop` with a possibly changed item count, so the count row
            // is refreshed. Code 9 only replaces `shopEdit`.
            case 6:
                if (resultCode == RESULT_OK) {
                    shopEdit = (Shop) data.getSerializableExtra("result");
                    initShowData(shopEdit.getThings());
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    shopEdit = (Shop) data.getSerializableExtra("result");
                }
                break;
            case 16:
                if (resultCode == RESULT_OK) {
                    shopEdit = (Shop) data.getSerializableExtra("result");
                    initShowData(shopEdit.getThings());
                }
                break;
            case 8:
                // Code 8 is a single Matisse pick. Cropping needs mounted external storage, and
                // only the first selected image is used.
                if (data == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Uri uri = Matisse.obtainResult(data).get(0);
                        startCrop(uri);
                    } else {
                        showToast(R.string.sd_null);
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
                if (data == null) {
                    return;
                }
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The cropped file is uploaded. The returned URL becomes the logo shown here and
                // is saved by the next `createShop`.
                final String path = com.yalantis.ucrop.util.FileUtils.getPath(this, UCrop.getOutput(data));
                showProgress50(R.string.progress_upload);
                UploadFile.uploadSingleFile(path, new OnFileUploadListener() {
                    @Override
                    public void onSucess(String fileName) {
                        ImageUtils.loadNetPic(ShopCreateActivity.this, shop_create_iv_logo, fileName);
                        logoUrl = fileName;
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

}
