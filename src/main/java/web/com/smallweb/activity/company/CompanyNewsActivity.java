/*
 * Edits the company's news list, in which each entry is a picture path or address and a text
 * joined by "@sep@", and returns the whole list as this activity's result. The grid shows
 * companyNews, and the add button and item taps open CompanyNewsEditActivity, whose answer comes
 * back through onActivityResult. A long press deletes an entry after a confirm dialog. Saving runs
 * uploadPhoto: entries with local pictures are moved into images, uploaded one at a time through
 * callbacks that share uploadIndex, and given their returned strings. Then they are put back at
 * the front of the list before the result is set.
 */
package web.com.smallweb.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.activity.ActivityBase;
import web.com.smallweb.adapter.CompanyNewsAdapter;
import web.com.smallweb.listener.OnFileUploadListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.view.StandardDialog;

public class CompanyNewsActivity extends ActivityBase{


    private GridView company_news_gv;
    private RelativeLayout company_rl_add;

    private CompanyNewsAdapter adapter;
    private List<String> companyNews;
    /**
     * One request code serves both adding and editing; onActivityResult tells them apart by the
     * returned position, which is -1 for a new entry.
     */
    private static  final  int NewsEdit_Return = 0x00014;
    /**
     * Index into images of the next file to upload. A failed upload puts the entries back and
     * starts again at 0; those already uploaded hold their URLs by then and are not sent again.
     */
    private int uploadIndex = 0;
    /**
     * Stays null until a save starts, and goes back to null after a failed upload, so the next
     * save collects the local entries again.
     */
    List<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companynews);
        initTitleWithRight("发展动态","保存",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadPhoto();
            }
        });

        company_news_gv = findViewById(R.id.company_news_gv);
        company_rl_add = findViewById(R.id.company_rl_add);


        companyNews = getIntent().getStringArrayListExtra("news");
        if (companyNews==null){
            companyNews = new ArrayList<>();
        }

        company_rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CompanyNewsActivity.this, CompanyNewsEditActivity.class);
                startActivityForResult(intent,NewsEdit_Return);
            }
        });

        company_news_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(CompanyNewsActivity.this, CompanyNewsEditActivity.class);
                intent.putExtra("news",companyNews.get(i));
                intent.putExtra("position",i);
                startActivityForResult(intent,NewsEdit_Return);
            }
        });

        company_news_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                showDeleteDialog(i);
                return true;
            }
        });


        initData();

    }


    /**
     * Uploads images[uploadIndex] and calls itself from the success callback for the next one, so
     * the uploads run strictly one after another. The result is set only after the last success.
     * With no local entries it returns the list at once.
     */
    private void uploadPhoto() {
        // Collected once per save, because getUploadImages also removes these entries from
        // companyNews.
        if (images ==null){
            images = getUploadImages();
        }


        if (images.size()>0){

            // The recursive calls come in with uploadIndex above 0, so the progress dialog opens
            // once per save and not once per file.
            if (uploadIndex ==0)
                showProgress50("上传中...");



            // The -1 limit keeps an empty text as a second element: "/p.jpg@sep@" splits into
            // "/p.jpg" and "", so split[1] exists in the callbacks.
            final String [] split = images.get(uploadIndex).split("@sep@", -1);

            UploadFile.uploadSingleFile(split[0], new OnFileUploadListener() {
                @Override
                public void onSucess(String result) {

                    // The index moves before the picture is swapped, so the entry just sent is at
                    // uploadIndex-1.
                    uploadIndex ++;

                    if (uploadIndex>=images.size()){
                        hideProgress50();
                        String replace = result+"@sep@"+split[1];
                        images.set(uploadIndex-1,replace);
                        companyNews.addAll(0,images);

                        Intent intent = new Intent();
                        // The cast holds because companyNews is either the ArrayList from
                        // getStringArrayListExtra or a new ArrayList.
                        intent.putStringArrayListExtra("news", (ArrayList<String>) companyNews);
                        setResult(RESULT_OK, intent);

                        finish();
                    }else {
                        String replace = result+"@sep@"+split[1];
                        images.set(uploadIndex-1,replace);
                        uploadPhoto();
                    }
                }

                @Override
                public void onFail() {
                    showToast("上传图片失败");
                    hideProgress50();
                    // The entries go back into the list, so the next save collects them again.
                    companyNews.addAll(0,images);
                    images = null;
                    uploadIndex = 0;
                }
            });

        }else{
            Intent intent = new Intent();
            intent.putStringArrayListExtra("news", (ArrayList<String>) companyNews);
            setResult(RESULT_OK, intent);

            finish();
        }


    }

    /**
     * 获取上传的图片
     */
    private List<String> getUploadImages() {


        // An entry whose picture does not start with "http" and that is not empty counts as local.
        // It is moved out of companyNews into the returned list.
        List<String> result = new ArrayList<>();

        // Matching entries are only collected here; removing them while the for-each loop runs
        // over companyNews would throw ConcurrentModificationException.
        for (String news:companyNews){

            if (!news.startsWith("http") && !news.equals("")){
                result.add(news);
            }
        }


        for (String news2:result){
            // Removal is by value, so it drops the first equal entry. Duplicates appear in result
            // once each, so each copy is removed.
            companyNews.remove(news2);
        }

        return result;


    }

    private void showDeleteDialog(final int position) {

        showTwoBtnDialog("删除", "确定删除该动态?", new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View v) {

                // The position is the one captured at the long press; the list must not change
                // between the press and the confirm.
                companyNews.remove(position);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            if (requestCode == NewsEdit_Return){

                String news = data.getStringExtra("news");
                // -1 also stands in when the extra is missing, so such a result is treated as a
                // new entry.
                int position = data.getIntExtra("position",-1);
                if (position == -1){
                    // New entries go to the front, in line with where uploaded entries are placed
                    // on save.
                    companyNews.add(0,news);
                }else {
                    companyNews.set(position,news);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initData() {
        // The notifyDataSetChanged calls after changes to companyNews rely on the adapter built
        // here over that list.
        adapter = new CompanyNewsAdapter(this,companyNews);
        company_news_gv.setAdapter(adapter);

    }
}
