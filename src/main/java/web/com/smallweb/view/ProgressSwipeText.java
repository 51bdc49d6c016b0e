/*
 * Shows the loading_swiprtext layout in a ProgressDialog at 0.9 window alpha. Unlike Progress50 it
 * takes no message, installs no key listener and can be dismissed by touching outside;
 * showProgress displays it and hideProgress closes it.
 */
package web.com.smallweb.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import web.com.smallweb.R;

public class ProgressSwipeText {
    View view;
    ProgressDialog progress;
    Context context;

    public ProgressSwipeText (final Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.loading_swiprtext, null);
        progress = new ProgressDialog(context, R.style.swipetext_dialog);
        progress.setCanceledOnTouchOutside(true);//点外部是否能取消
    }


    /**
     * 显示
     */
    public void showProgress(){
        progress.show();
        // Set after show() so it replaces the layout ProgressDialog creates when shown.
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

}
