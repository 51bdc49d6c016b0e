/*
 * Wraps a ProgressDialog whose content is replaced by an inflated progress_50 layout showing one
 * tip message, given either as text or as a string resource. The constructors only prepare the
 * view and the dialog, so showProgress must be called to display it, and hideProgress and
 * isShowing act on that same dialog. Touching outside does not dismiss it, and the key listener
 * consumes back presses, so hideProgress is how the code closes it.
 */
package web.com.smallweb.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import web.com.smallweb.R;

public class Progress50 {
    /**
     * Inflated once per instance; ProgressWebView reaches into it to change the tip text when it
     * reuses a dialog.
     */
    View view;
    ProgressDialog progress;
    Context context;

    public Progress50 (final Context context, String msg) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.progress_50, null);
        TextView tv = view.findViewById(R.id.tv_progress_tip);
        tv.setText(msg);
        progress = new ProgressDialog(context, R.style.select_dialog);
        progress.setCanceledOnTouchOutside(false);//点外部取消，设置转圈不让取消
        progress.setOnKeyListener(keylistener);//返回事件
    }
    public Progress50 (final Context context, int msg) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.progress_50, null);
        TextView tv = view.findViewById(R.id.tv_progress_tip);
        tv.setText(msg);
        progress = new ProgressDialog(context, R.style.select_dialog);
        progress.setCanceledOnTouchOutside(false);//点外部取消，设置转圈不让取消
        progress.setOnKeyListener(keylistener);//返回事件
    }

    /**
     * 显示
     */
    public void showProgress(){
        // show() comes first because ProgressDialog builds its own layout while showing; setting
        // the content view afterwards replaces that layout, and the window attributes exist by
        // then.
        progress.show();
        progress.setContentView(view);
        Window window = progress.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.9f;
        window.setAttributes(lp);
    }
    /**
     * 隐藏
     */
    public void hideProgress(){
        progress.dismiss();
    }
    /**
     * 是否显示
     */
    public boolean isShowing(){
        return progress.isShowing();
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true for a back event with repeat count 0 consumes it, so back cannot
            // dismiss the dialog; other keys are left to default handling.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;//返回事件
        }
    };

}
