/*
 * Shows a dialog with a title, a tip text and one action button, plus a close icon that dismisses
 * it. The views are looked up in onCreate, which runs on the first show, so setContent and
 * setBtnClick must be called after show(); before that the view fields are null. The action button
 * has no handler until setBtnClick supplies one, and that handler must dismiss the dialog itself
 * if it should close.
 */
package web.com.smallweb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import web.com.smallweb.R;

/**
 * 带标题，提示，按钮
 */

public class DialogContent extends AlertDialog {

    private Context context;
    private TextView dialog_tv_title;
    private TextView dialog_tv_tips;
    private ImageView dialog_iv_dismiss;
    private TextView dialog_tv_btn;

    public DialogContent(Context context) {
        super(context, R.style.dialog_content);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_content);
        initView();
    }

    private void initView() {
        dialog_tv_title = (TextView) findViewById(R.id.dialog_tv_title);
        dialog_tv_tips = (TextView) findViewById(R.id.dialog_tv_tips);
        dialog_tv_btn = (TextView) findViewById(R.id.dialog_tv_btn);
        dialog_iv_dismiss = (ImageView) findViewById(R.id.dialog_iv_dismiss);
        dialog_iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String title, String tips, String btn) {
        dialog_tv_title.setText(title);
        dialog_tv_tips.setText(tips);
        dialog_tv_btn.setText(btn);
    }

    public void setContent(int title, int tips, int btn) {
        // Resolves the three string resource ids through the stored context and delegates to the
        // String overload.
        setContent(context.getString(title), context.getString(tips), context.getString(btn));
    }

    public void setBtnClick(View.OnClickListener onClickListener) {
        dialog_tv_btn.setOnClickListener(onClickListener);
    }
}
