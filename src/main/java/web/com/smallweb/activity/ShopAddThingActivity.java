/*
 * Lets a user add one item to an existing shop: a name, an introduction, a price and up to three
 * pictures. Pictures picked in the grid go into the shared `pics` list. The add button starts a
 * chain of asynchronous steps, `uploadPic` → `addThing` → `updateShop`. Each step runs only when
 * the previous one succeeds. The last step bumps the shop's item count and returns the updated
 * `Shop` to the caller as the "result" extra.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.adapter.PicGridAdapter;
import web.com.smallweb.javabean.Shop;
import web.com.smallweb.javabean.ShopThing;
import web.com.smallweb.listener.OnMutiSucessListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.ListUtils;
import web.com.smallweb.view.StandardDialog;

/**
 * 添加商品
 */
public class ShopAddThingActivity extends ActivityBase implements AdapterView.OnItemClickListener {

    /**
     * Local paths of the chosen, compressed pictures. This is the same list the grid adapter draws
     * from, so every add or remove here is followed by `notifyDataSetChanged`.
     */
    private List<String> pics;
    private PicGridAdapter adapter;
    private RelativeLayout shopthing_add_rl_pic;
    private GridView shopthing_add_gv;
    private EditText shopthing_add_et_intro, shopthing_add_et_price, shopthing_add_et_name;
    /**
     * Read from the three fields when upload starts and read again by `addThing` after the
     * asynchronous upload, so the saved item uses the text as it was when the button was tapped.
     */
    private String introduce, price, name;
    private ShopThing shopThing;
    /**
     * Comes from the "shop" extra. Its item count gates adding and is incremented in `updateShop`.
     */
    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopthingadd);
        shop = (Shop) getIntent().getSerializableExtra("shop");
        pics = new ArrayList<>();
        // The right title button starts the upload chain. The title back arrow goes through the
        // same exit check as the hardware back key.
        initTitleRightWitBack(getString(R.string.title_thing_add), getString(R.string.add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPic();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        initView();
    }

    private void initView() {
        shopthing_add_et_intro = (EditText) findViewById(R.id.shopthing_add_et_intro);
        shopthing_add_et_price = (EditText) findViewById(R.id.shopthing_add_et_price);
        shopthing_add_et_name = (EditText) findViewById(R.id.shopthing_add_et_name);
        shopthing_add_rl_pic = (RelativeLayout) findViewById(R.id.shopthing_add_rl_pic);
        shopthing_add_gv = (GridView) findViewById(R.id.shopthing_add_gv);
        adapter = new PicGridAdapter(this, pics);
        shopthing_add_gv.setAdapter(adapter);
        shopthing_add_gv.setOnItemClickListener(this);
        shopthing_add_rl_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the selection at three pictures in total: with one already chosen, the
                // picker is asked for at most 3 - 1 = 2 more.
                ImageUtils.chooseMutiPic(ShopAddThingActivity.this, 3 - pics.size());
            }
        });
    }

    /**
     * 当头部返回键或者手机返回键点击时触发
     */
    private void onBackPress() {
        introduce = shopthing_add_et_intro.getText().toString();
        price = shopthing_add_et_price.getText().toString();
        name = shopthing_add_et_name.getText().toString();
        // Leaves at once only when all three text fields are empty; chosen pictures alone do not
        // trigger the confirmation dialog.
        if (TextUtils.isEmpty(introduce) && TextUtils.isEmpty(price) && TextUtils.isEmpty(name)) {
            finish();
        } else {
            showTwoBtnDialog(getString(R.string.exit), getString(R.string.tip_exit), new StandardDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmCLick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    /**
     * 上传图片,图片路径list
     */
    private void uploadPic() {
        // A shop holds at most 20 items: a shop whose count is already 20 gets the limit dialog
        // and nothing is uploaded.
        if (shop.getThings() >= 20) {
            showOneBtnDialog(R.string.tip_max_addthing);
            return;
        }
        introduce = shopthing_add_et_intro.getText().toString();
        price = shopthing_add_et_price.getText().toString();
        name = shopthing_add_et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showOneBtnDialog(R.string.tip_thing_name);
            return;
        }
        final String[] picStrs = ListUtils.listToArray(pics);
        // A null array from `listToArray` is treated as "no picture chosen", because at least one
        // picture is required.
        if (null == picStrs) {
            showOneBtnDialog(R.string.tip_pic_one);
            return;
        }
        showProgress50(R.string.progress_thing_upload);
        UploadFile.uploadMutiFile(picStrs, new OnMutiSucessListener() {
            @Override
            public void onFail() {
                hideProgress50();
                showOneBtnDialog(R.string.tip_upload_fail);
            }

            @Override
            public void onSucess(List<String> urls) {
                // The item is saved only when the number of returned URLs equals the number of
                // local files, e.g. 3 files → 3 URLs.
                if (urls.size() == picStrs.length) {
                    addThing(urls);
                }
            }
        });
    }

    /**
     * Builds the item from the fields captured in `uploadPic` and links it to the shop through the
     * shop's object id. The shop count is updated only after this save succeeds.
     */
    private void addThing(List<String> files) {
        shopThing = new ShopThing();
        shopThing.setName(name);
        shopThing.setIntroduce(introduce);
        shopThing.setPrice(price);
        if (null != files) {
            shopThing.setPics(files);
        }
        shopThing.setShopId(shop.getObjectId());
        shopThing.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    updateShop();
                } else {
                    hideProgress50();
                    showOneBtnDialog(R.string.tip_upload_fail);
                }
            }
        });
    }

    private void updateShop() {
        // The count is raised on the local object before the server update, so the `Shop` passed
        // back in the result already carries the new total.
        shop.setThings(shop.getThings() + 1);
        shop.update(shop.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                hideProgress50();
                if (e == null) {
                    showToast(R.string.tip_upload_success);
                    Intent mIntent = new Intent();
                    // The creating screen reads this "result" extra to refresh its item count.
                    mIntent.putExtra("result", shop);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    showOneBtnDialog(R.string.tip_upload_fail);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Handles a Matisse selection. A cancelled pick arrives with null data and leaves the
            // list unchanged.
            case 7:
                if (data == null) {
                    return;
                }
                List<String> paths = Matisse.obtainPathResult(data);
                // Compressed copies are stored, not the original paths, so later uploads send the
                // compressed files.
                pics.addAll(ListUtils.loadAllCompressFile(paths));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(position);
    }

    /**
     * The tapped grid position is captured and removed by index once the user confirms.
     */
    private void showDeleteDialog(final int position) {
        showTwoBtnDialog(R.string.tip_delete_pic, new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {
                pics.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

}
