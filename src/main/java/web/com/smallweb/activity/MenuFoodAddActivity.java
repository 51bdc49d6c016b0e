/*
 * Collects one dish's name, price and picture and returns it to the caller as a MenuThing under
 * the "menu" extra with RESULT_OK. The picture comes from ImageUtils.chooseOnePic; the picker
 * result arrives with request 8, is compressed by PicCompressUtil.scal, and its path is kept in
 * path. uploadFood validates the fields, uploads the image, fills in the MenuThing with the
 * uploaded URL and the classId extra, and finishes. Nothing is saved to the menu here; the caller
 * appends the item.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhihu.matisse.Matisse;

import web.com.smallweb.R;
import web.com.smallweb.javabean.MenuThing;
import web.com.smallweb.listener.OnFileUploadListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.PicCompressUtil;
import web.com.smallweb.view.StandardDialog;

public class MenuFoodAddActivity extends ActivityBase {
    /**
     * Compressed local image path. It stays null until a picture is picked, and uploadFood refuses
     * to run without it.
     */
    String path;
    private ImageView food_iv_addpic;
    private EditText food_edt_name;
    private EditText food_edt_price;
    private TextView food_tv_add;
    private MenuThing menuThing;

    /**
     * objectId of the Menu the dish belongs to, copied into the returned MenuThing.
     */
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodadd);
        classId = getIntent().getStringExtra("classId");
        initTitleRightWitBack(getString(R.string.title_menufoodadd), "", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        initView();
    }

    private void initView() {
        food_iv_addpic = (ImageView) findViewById(R.id.food_iv_addpic);
        food_edt_name = (EditText) findViewById(R.id.food_edt_name);
        food_edt_price = (EditText) findViewById(R.id.food_edt_price);
        food_tv_add = (TextView) findViewById(R.id.food_tv_add);
        food_iv_addpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.chooseOnePic(MenuFoodAddActivity.this);
            }
        });
        food_tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFood();
            }
        });
        // A single MenuThing is created per screen; picking an image and uploading both fill in
        // this same object.
        menuThing = new MenuThing();
    }

    private void onBackPress(){
        String price=food_edt_price.getText().toString();
        String name=food_edt_name.getText().toString();
        // Leaves without asking only when both fields are empty; a picked picture alone does not
        // trigger the prompt.
        if (TextUtils.isEmpty(price)&&TextUtils.isEmpty(name)){
            finish();
            return;
        }
        showTwoBtnDialog(getString(R.string.exit), getString(R.string.tip_exit), new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {
                MenuFoodAddActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    /**
     * Checks the name, then the price, then the picture, and shows a dialog for the first one
     * missing. The price is sent as the entered text without parsing.
     */
    private void uploadFood() {
        final String name = food_edt_name.getText().toString();
        final String price = food_edt_price.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showOneBtnDialog(R.string.tip_food_name_empty);
            return;
        }
        if (TextUtils.isEmpty(price)) {
            showOneBtnDialog(R.string.tip_food_price_empty);
            return;
        }
        if (path == null) {
            showOneBtnDialog(R.string.tip_img_choose);
            return;
        }
        showProgress50(R.string.progress_uploading);
        UploadFile.uploadSingleFile(path, new OnFileUploadListener() {
            @Override
            public void onSucess(String url) {
                showToast(R.string.tip_uploadfood_success);
                menuThing.setPrice(price);
                menuThing.setClassId(classId);
                // The id is the current time in milliseconds.
                menuThing.setId(System.currentTimeMillis());
                menuThing.setName(name);
                // Replaces the local path set after picking with the uploaded URL, so the returned
                // item points to the remote image.
                menuThing.setImg(url);
                Intent intent=new Intent();
                intent.putExtra("menu",menuThing);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFail() {
                hideProgress50();
                showToast(R.string.tip_upload_fail);
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            if (data == null){
                return;
            }
            if (resultCode == RESULT_OK) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showToast(R.string.sd_null);
                    return;
                }
                // Only the first picked path is used. scal returns the path of the compressed
                // image, which replaces it.
                path = Matisse.obtainPathResult(data).get(0);
                path = PicCompressUtil.scal(path);
                // Holds the local path only until uploadFood overwrites it with the uploaded URL.
                menuThing.setImg(path);
                ImageUtils.loadLocImage(this, food_iv_addpic, path);
            }
        }
    }
}
