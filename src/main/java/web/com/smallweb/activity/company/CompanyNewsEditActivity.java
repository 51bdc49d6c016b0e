/*
 * Edits one news entry, a picture and a text joined by "@sep@", and returns it as the activity
 * result. If the incoming "news" extra contains the separator, the fields are filled from it and
 * the result carries the same position. Otherwise it is a new entry and the position is -1.
 * Tapping the picture area opens the picker. Its result starts a crop, and the crop result sets
 * cropFile, which is joined with the edited text when the title button is pressed.
 */
package web.com.smallweb.activity.company;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.activity.ActivityBase;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.utils.ImageUtils;

public class CompanyNewsEditActivity extends ActivityBase{


    private EditText company_newsedit_et;
    private ImageView company_newsedit_iv;
    private RelativeLayout company_newsedit_rl;

    private String companyNews;
    private int position;
    private String cropFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_company_newsedit);
        company_newsedit_rl = (RelativeLayout) findViewById(R.id.company_newsedit_rl);
        company_newsedit_et = (EditText) findViewById(R.id.company_newsedit_et);
        company_newsedit_iv = (ImageView) findViewById(R.id.company_newsedit_iv);

        companyNews = getIntent().getStringExtra("news");
        // The default of 0 is read only in the edit branch, which is reached only when a "news"
        // extra with a separator was passed.
        position = getIntent().getIntExtra("position",0);

        if (companyNews!=null && companyNews.contains("@sep@")){
            String[] split = companyNews.split("@sep@", -1);

            // In edit mode cropFile keeps the old picture, either an address or a not yet uploaded
            // local path, until a new crop replaces it.
            cropFile = split[0];
            ImageUtils.loadNetPic(this,company_newsedit_iv,split[0]);
            company_newsedit_et.setText(split[1]);
            initTitleWithRight("修改公司动态","修改",new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent intent = new Intent();
                    // Concatenating the Editable adds its text through toString, so the returned
                    // entry is plain text joined by the separator.
                    intent.putExtra("news",cropFile + "@sep@"+company_newsedit_et.getText());
                    intent.putExtra("position",position);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }else {
            initTitleWithRight("新增公司动态","保存",new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("news",cropFile + "@sep@"+company_newsedit_et.getText());
                    intent.putExtra("position",-1);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }


        company_newsedit_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils.chooseOnePic(CompanyNewsEditActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A result for 8 starts cropping. A successful result for 69 stores and shows the cropped
        // file.
        switch (requestCode) {

            case 8:
                if (data == null) {
                    return;
                }

                // The crop starts only with mounted external storage, since startCrop writes its
                // output under FileConstant.IMAGE_FILE_PATH.
                if (resultCode == RESULT_OK){

                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        showToast(R.string.sd_null);
                        return;
                    }

                    List<Uri> uri = Matisse.obtainResult(data);
                    // Only the first selected item is cropped.
                    startCrop(uri.get(0));
                }
                break;
            case UCrop.REQUEST_CROP:
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }

                // The stored value is a local file path, which the parent activity later counts as
                // a picture to upload because it does not start with "http".
                cropFile = UCrop.getOutput(data).getPath();
                ImageUtils.loadNetPic(CompanyNewsEditActivity.this,company_newsedit_iv,cropFile);

                break;
        }
    }
    /**
     * The crop result handler sets cropFile from the crop's output, so a cancelled or failed crop
     * keeps the previous picture. The timestamped name gives each crop its own file, and any
     * existing file with that name is deleted first.
     */
    private void startCrop(Uri source) {
        //创建保存裁剪后的文件
        web.com.smallweb.utils.FileUtils.existFile(FileConstant.IMAGE_FILE_PATH);
        File cropFileName = new File(FileConstant.IMAGE_FILE_PATH + System.currentTimeMillis() + ".jpg");
        if (cropFileName.exists()) {
            cropFileName.delete();
        }
        ImageUtils.startCrop(this, source,cropFileName,0,0);

    }
}
