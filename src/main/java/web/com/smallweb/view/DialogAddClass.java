/*
 * Shows a dialog with a text field whose add button hands the entered name to the listener set
 * through setAddClick, plus a close icon that dismisses it. onCreate inflates the layout and wires
 * both buttons, and show is overridden so the soft keyboard opens with the dialog. An empty name
 * only shows a toast and leaves the dialog open; a non-empty name is delivered and the dialog
 * closes.
 */
package web.com.smallweb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.listener.OnAddListener;

/**
 * 输入名称并添加的对话框
 *
 */

public class DialogAddClass extends AlertDialog {

    private Context context;
    private EditText class_edt_name;
    private TextView dialog_tv_btn;
    private ImageView dialog_iv_dismiss;
    /**
     * Receives the name on a successful add; it is called without a null check, so setAddClick
     * must come before the add button can be tapped.
     */
    private OnAddListener onAddListener;

    public DialogAddClass(Context context) {
        super(context, R.style.dialog_content);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_addclass);
        initView();
    }

    private void initView() {
        class_edt_name = (EditText) findViewById(R.id.class_edt_name);
        dialog_tv_btn = (TextView) findViewById(R.id.class_tv_add);
        dialog_iv_dismiss = (ImageView) findViewById(R.id.class_iv_dismiss);
        dialog_iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog_tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = class_edt_name.getText().toString();
                // isEmpty is true only for a zero-length string here, so a name made of spaces
                // passes and is delivered unchanged.
                if(TextUtils.isEmpty(name)){
                    StandardToast.showToast(context,R.string.tip_add_empty);
                }else {
                    onAddListener.onAdd(name);
                    dismiss();
                }

            }
        });
    }

    @Override
    public void show() {
        super.show();
        // 允许弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // STATE_ALWAYS_VISIBLE asks for the keyboard whenever this window gains focus, so the user
        // need not tap the field first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setAddClick(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }
}
