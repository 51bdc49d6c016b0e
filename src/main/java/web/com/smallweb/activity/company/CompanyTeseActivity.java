/*
 * Edits a title and content pair and returns it as "title@sep@content" under "data". A non-empty
 * incoming "data" extra fills both fields and marks an edit, and only then is "position" put into
 * the result.
 */
package web.com.smallweb.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.activity.ActivityBase;

public class CompanyTeseActivity extends ActivityBase{

    private EditText company_tese_et_title;
    private EditText company_tese_et_content;
    private TextView company_tese_tv_commit;
    private boolean isCreate =false;
    private String data;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companytese);
        initTitle("公司特色");

        data = getIntent().getStringExtra("data");
        // The default of 0 matters only in edit mode, because the result carries no position for a
        // new entry.
        position = getIntent().getIntExtra("position",0);

        initView();
        initData();
    }

    private void initView() {
        company_tese_et_title = (EditText) findViewById(R.id.company_tese_et_title);
        company_tese_et_content = (EditText) findViewById(R.id.company_tese_et_content);
        company_tese_tv_commit = (TextView) findViewById(R.id.company_tese_tv_commit);
        company_tese_tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("data",company_tese_et_title.getText() + "@sep@"+company_tese_et_content.getText());

                // A caller can treat a missing "position" extra as a new entry.
                if (!isCreate){
                    intent.putExtra("position",position);

                }
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void initData() {
        if (!TextUtils.isEmpty(data)){
            // The -1 limit keeps an empty content as split[1]; data without the separator would
            // have no split[1] and would throw.
            String[] split = data.split("@sep@", -1);
            company_tese_et_title.setText(split[0]);
            company_tese_et_content.setText(split[1]);

            company_tese_tv_commit.setText("修改");
            isCreate = false;
        }else {
            company_tese_tv_commit.setText("新增");
            isCreate = true;
        }

    }
}
