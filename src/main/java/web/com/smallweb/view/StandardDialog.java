/*
 * Confirm/cancel AlertDialog built on the dialog_standard layout. The setters only store text and
 * listeners, which onCreate copies into the views on first show, putting default message, confirm
 * and cancel text in place of empty or null values, so configure the dialog before show(). Either
 * button cancels the dialog before calling its listener, and setNotBack blocks the back key and
 * cancellation.
 */
package web.com.smallweb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import web.com.smallweb.R;

/**
 * <pre>
 *     desc   :通用弹窗
 * </pre>
 */

public class StandardDialog extends AlertDialog {

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    /**
     * Read only in initData during onCreate; changing it after the first show does not update the
     * views.
     */
    private String txtMessage;
    private String txtConfirm;
    private String txtCancel;

    /**
     * Null until onCreate runs initView, so anything touching these views must wait for show().
     */
    private TextView tvMessage;
    private TextView tvConfirm;
    private TextView tvCancel;

    private View v_dialog_centerline;

    public StandardDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_standard);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvMessage = (TextView) findViewById(R.id.tv_dialog_msg);
        tvConfirm = (TextView) findViewById(R.id.tv_dialog_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);

        v_dialog_centerline = findViewById(R.id.v_dialog_centerline);
    }

    private void initData() {
        // An empty or null value falls back to built-in default text, e.g. setMessageTxt("") still
        // shows the default prompt.
        txtMessage = TextUtils.isEmpty(txtMessage) ? "信息提示" : txtMessage;
        txtConfirm = TextUtils.isEmpty(txtConfirm) ? "确定" : txtConfirm;
        txtCancel = TextUtils.isEmpty(txtCancel) ? "取消" : txtCancel;

        tvMessage.setText(txtMessage);
        tvConfirm.setText(txtConfirm);
        tvCancel.setText(txtCancel);

    }

    private void initEvent() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first means the dialog is already closing when the listener runs, and
                // any OnCancelListener fires for confirm as well as for cancel.
                cancel();
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirmCLick(view);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancelClickListener(view);
                }
            }
        });
    }

    public interface OnConfirmClickListener {
        public void onConfirmCLick(View v);
    }

    public interface OnCancelClickListener {
        public void onCancelClickListener(View v);
    }

    @Override
    public void cancel() {
        // After the platform cancel, calls itself again while the dialog still reports showing.
        super.cancel(); //由系统控制消失
        if (isShowing()){
            cancel();
        }
    }

    public StandardDialog setMessageTxt(String message) {
        this.txtMessage = message;
        return this;
    }

    /**
     * Sets the button text and listener together; null text falls back to the default in onCreate,
     * and a null listener makes the button only close the dialog.
     */
    public StandardDialog setOnConfirmClickListener(String confirmTxt, StandardDialog.OnConfirmClickListener clickListener) {
        this.txtConfirm = confirmTxt;
        this.onConfirmClickListener = clickListener;
        return this;
    }

    public StandardDialog setOnCancelClickListener(String cancelTxt, StandardDialog.OnCancelClickListener cancelClickListener) {
        this.txtCancel = cancelTxt;
        this.onCancelClickListener = cancelClickListener;
        return this;
    }

    /**
     * Uses tvCancel and the divider, which exist only after onCreate, so call after show(); the
     * confirm button is given a different background drawable once it stands alone.
     */
    public void setHideCancel (){//隐藏取消按钮
        tvCancel.setVisibility(View.GONE);
        tvConfirm.setBackgroundResource(R.drawable.circle_bottomrightleft_selector);
        v_dialog_centerline.setVisibility(View.GONE);
    }

    /**
     * setCancelable(false) stops back and outside-touch cancelling; the key listener additionally
     * consumes the back press itself.
     */
    public StandardDialog setNotBack () {//屏蔽返回键，不可取消
        setOnKeyListener(keylistener);
        setCancelable(false);
        return this;
    }

    OnKeyListener keylistener = new OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
}
