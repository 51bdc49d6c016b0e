/*
 * Lets a user send feedback text: the submit button checks the text is not empty, shows a progress
 * indicator, and saves a Suggest record tagged with the current user's object id and phone number
 * through Bmob, then shows an error dialog or a toast and closes.
 */
package web.com.smallweb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import web.com.smallweb.R;
import web.com.smallweb.javabean.Suggest;

public class SuggestActivity extends ActivityBase {
    private EditText suggest_et;
    private TextView suggest_tv_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        suggest_et=(EditText)findViewById(R.id.suggest_et);
        suggest_tv_submit=(TextView)findViewById(R.id.suggest_tv_submit);
        suggest_tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updaloadSuggest();
            }
        });
        initTitle(R.string.title_suggest);

    }
    //上传意见
    private void updaloadSuggest(){
        String suggest_content=suggest_et.getText().toString();
        // TextUtils.isEmpty only catches null or zero-length text, so text made only of spaces is
        // still uploaded.
        if (TextUtils.isEmpty(suggest_content)){
            showOneBtnDialog(R.string.tip_suggest_content);
            return;
        }
        showProgress50(R.string.progress_uploading);
        Suggest suggest=new Suggest();
        suggest.setUserId(me.getObjectId());
        suggest.setPhone(me.getMobilePhoneNumber());
        suggest.setSuggest(suggest_content);
        suggest.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                // Hidden before branching so that both the failure and the success paths clear the
                // indicator.
                hideProgress50();
                if (e != null) {
                    showOneBtnDialog(R.string.tip_upload_fail);
                    return;
                }
                showToast(R.string.tip_upload_success);
                // Only a successful save closes the screen; a failure keeps the typed text so it
                // can be sent again.
                finish();
            }
        });
    }
}
