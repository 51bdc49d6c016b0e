/*
 * Shows a dialog with a tip text, a confirm button, a second text button and a close icon. Only
 * the close icon dismisses the dialog by itself; setConfirmClick and setDismissClick give each
 * text button its label and handler, and those handlers must dismiss the dialog if it should
 * close. The views are found in onCreate, so every setter must be called after show().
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
 * 一般会有几个按钮的dialog
 *
 */

public class DialogThree extends AlertDialog {

    private Context context;
    private TextView dialog_tv_tips;
    private TextView dialog_tv_confirm;
    private ImageView dialog_iv_dismiss;
    private TextView dialog_tv_dismiss;

    public DialogThree(Context context) {
        super(context, R.style.dialog_content);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_three);
        initView();
    }

    private void initView() {
        dialog_tv_tips = (TextView) findViewById(R.id.dialog_tv_threetips);
        dialog_tv_confirm = (TextView) findViewById(R.id.dialog_tv_confirm);
        dialog_iv_dismiss = (ImageView) findViewById(R.id.dialog_iv_threedismiss);
        dialog_tv_dismiss = (TextView) findViewById(R.id.dialog_tv_dismiss);
        dialog_iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTip(String tip) {
        dialog_tv_tips.setText(tip);
    }

    public void setConfirmClick(String txt, View.OnClickListener onClickListener) {
        dialog_tv_confirm.setText(txt);
        dialog_tv_confirm.setOnClickListener(onClickListener);
    }

    public void setDismissClick(String txt, View.OnClickListener onClickListener) {
        dialog_tv_dismiss.setText(txt);
        // Without this call the second text button has no click handler, so tapping it does
        // nothing.
        dialog_tv_dismiss.setOnClickListener(onClickListener);
    }

}
