/*
 * Sets a shop's two "new" pictures. Tapping either image view picks one picture, which is cropped
 * and shown in that view; the upload action sends the chosen files and saves their URLs on the
 * shop. The position field records which slot a pick is for and carries that choice through the
 * picker and crop results in onActivityResult. uploadPic decides which files to send and uploads
 * them through UploadFile, then writes the returned URLs into picUrls by slot. updateShop then
 * saves the shop on Bmob, returns it as the "result" extra and finishes.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.Shop;
import web.com.smallweb.listener.OnMutiSucessListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.ListUtils;

public class ShopTopNewActivity extends ActivityBase {
    private Shop shop;
    /**
     * Local path of the cropped file for slot FIRST; it stays null until a crop for that slot
     * finishes, which is how uploadPic tells which slots changed.
     */
    private String picFirst;
    private String picSecond;
    /**
     * Taken from the shop in onCreate, edited in place on upload, and set back on the shop in
     * updateShop.
     */
    private List<String> picUrls;

    private ImageView new_iv_first;
    private ImageView new_iv_second;

    /**
     * These values also serve as indexes into picUrls.
     */
    private static final int FIRST=0;
    private static final int SECOND=1;
    /**
     * Holds the slot of the image view tapped last; the crop file name and the result handling
     * both read it.
     */
    private int position=FIRST;

    String fileCropPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoptopnew);
        shop=(Shop)getIntent().getSerializableExtra("shop");
        picUrls=shop.getNewPics();
        initTitleWithRight(getString(R.string.title_shoptopnew), getString(R.string.upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPic();
            }
        });

        new_iv_first=(ImageView) findViewById(R.id.new_iv_first);
        new_iv_second=(ImageView) findViewById(R.id.new_iv_second);

        // Existing pictures are read at indexes 0 and 1, so a non-null list is expected to hold
        // two URLs.
        if(picUrls!=null){
            ImageUtils.loadNetPic(this, new_iv_first, picUrls.get(0));
            ImageUtils.loadNetPic(this, new_iv_second, picUrls.get(1));
        }

        new_iv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position=FIRST;
                ImageUtils.chooseOnePic(ShopTopNewActivity.this);
            }
        });

        new_iv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position=SECOND;
                ImageUtils.chooseOnePic(ShopTopNewActivity.this);
            }
        });



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // picture chosen with Matisse
            case 8:
                if(data==null){
                    return;
                }

                if(resultCode == RESULT_OK) {
                    // The pick is dropped with a toast when external storage isn't mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        showToast(R.string.sd_null);
                        return;
                    }
                    // Only the first selected item is used.
                    Uri uri=Matisse.obtainResult(data).get(0);
                    startCrop(uri);
                }
                break;
            case UCrop.REQUEST_CROP:
                if(data==null || resultCode!=RESULT_OK){
                    return;
                }

                // Turns the crop output Uri into a file path; the target slot comes from position,
                // which still holds the tap that started this pick.
                String path=FileUtils.getPath(this,UCrop.getOutput(data));
                if(position==FIRST){
                    picFirst=path;
                    ImageUtils.loadClearCache(this,new_iv_first,picFirst);
                }else{
                    picSecond=path;
                    ImageUtils.loadClearCache(this,new_iv_second,picSecond);
                }
                break;
        }
    }

    private void startCrop(Uri uri) {
        // Each slot crops to its own fixed file name, so a new crop replaces that slot's earlier
        // one.
        if(position==FIRST){
            fileCropPath= FileConstant.AVATAR_FILE_PATH+"newfirst.jpg";
        }else{
            fileCropPath= FileConstant.AVATAR_FILE_PATH+"newsecond.jpg";
        }
        web.com.smallweb.utils.FileUtils.existFile(FileConstant.AVATAR_FILE_PATH);
        File file=new File(fileCropPath);
        // An old crop of the same slot is removed so the new crop starts without a file in place.
        if(file.exists()){
            file.delete();
        }
        ImageUtils.startCrop(this, uri, file, 0, 0);
    }

    private void uploadPic(){
        List<String> list=new ArrayList<>();
        // With no saved pictures both slots must be filled; e.g. with only picFirst set, the
        // two-picture tip shows and nothing uploads.
        if(picUrls==null || picUrls.isEmpty()){
            if(picFirst!=null && picSecond!=null){
                // A fresh empty list, so onSucess takes its addAll branch.
                picUrls=new ArrayList<>();
                list.add(picFirst);
                list.add(picSecond);
            }else{
                showOneBtnDialog(R.string.tip_pic_two);
                return;
            }
        }else{
            // With saved pictures only re-cropped slots are sent, e.g. only picSecond set gives
            // list = [picSecond].
            if(picFirst!=null && picUrls.size()>0){
                list.add(picFirst);
            }

            if(picSecond!=null && picUrls.size()>1){
                list.add(picSecond);
            }
        }

        // Reached with an empty list when no slot was re-picked, so there is nothing to upload.
        if(list.size()<=0){
            showToast(R.string.tip_pic_one);
            return;
        }

        showProgress50(R.string.progress_update);
        UploadFile.uploadMutiFile(ListUtils.listToArray(list), new OnMutiSucessListener() {
            @Override
            public void onFail() {
                showOneBtnDialog(R.string.tip_upload_fail);
                hideProgress50();
            }

            @Override
            public void onSucess(List<String> results) {
                // Empty only on first setup, where results follow list order: first picture, then
                // second.
                if(picUrls.isEmpty()){
                    picUrls.addAll(results);
                }else{
                    // Each new picture takes its own slot: the first stays first, the second second.
                    int next=0;
                    if(picFirst!=null) picUrls.set(FIRST, results.get(next++));
                    // E.g. only picSecond re-picked: next is still 0, so results[0] replaces slot
                    // SECOND and slot FIRST keeps its old URL.
                    if(picSecond!=null) picUrls.set(SECOND, results.get(next));
                }
                updateShop();
            }
        });
    }

    private void updateShop(){
        // On failure the progress is hidden and the screen stays open, so the user can upload
        // again.
        shop.setNewPics(picUrls);
        shop.update(shop.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                hideProgress50();
                if(e==null){
                    showToast(R.string.tip_upload_success);
                    Intent intent = new Intent();
                    intent.putExtra("result",shop);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    showOneBtnDialog(R.string.tip_update_fail);
                }
            }
        });
    }

}
