/*
 * Shows choice dialogs on one AlertDialog created in the constructor: an avatar source picker that
 * hands a file name to SelectPicUtils for gallery or camera, and a sex picker that reports the
 * chosen text through OnSelectSexListener. Each show inflates a fresh layout and sets it as
 * content after show(), and every option dismisses the dialog after acting.
 */
package web.com.smallweb.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.utils.SelectPicUtils;

/**
 * <pre>
 *     desc   :选择头像、选择性别的弹窗
 * </pre>
 */

public class SelectDialog {

    private Context context;
    /**
     * Shared by both pickers, so showing one replaces the other's content.
     */
    private Dialog dialog;

    public SelectDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.select_dialog).create();
    }

    /**
     * 选择头像选择框
     * @param fileName 文件名
     */
    public void showWhichDialog(final String fileName) {
        // Inflated anew on each call, so the listeners below are bound to this call's fileName.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selectavatar, null);

        TextView select_tv_loc = (TextView) dialogView.findViewById(R.id.select_tv_loc);//得到布局里面的相册 和 拍照
        TextView select_tv_camera = (TextView) dialogView.findViewById(R.id.select_tv_camera);

        final SelectPicUtils selectPicUtils = new SelectPicUtils(context);

        select_tv_loc.setOnClickListener(new View.OnClickListener() {//给相册添加监听
            @Override
            public void onClick(View view) {
                selectPicUtils.selectLoc(fileName);
                dialog.dismiss();
            }
        });
        select_tv_camera.setOnClickListener(new View.OnClickListener() {//给拍照添加监听方法
            @Override
            public void onClick(View view) {
                selectPicUtils.selectCamera(fileName);
                dialog.dismiss();
            }
        });

        dialog.show();
        // After show() because AlertDialog installs its own layout when first shown; a view set
        // earlier would be overwritten.
        dialog.setContentView(dialogView);
    }

    /**
     * 选择男女
     */
    public void showSexDialog(final OnSelectSexListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selectsex, null);

        TextView select_tv_male = (TextView) dialogView.findViewById(R.id.select_tv_male);
        TextView select_tv_female = (TextView) dialogView.findViewById(R.id.select_tv_female);
        select_tv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the display string from resources, not a code, so its value
                // depends on the device language.
                listener.onSelect(context.getString(R.string.male));
                dialog.dismiss();
            }
        });
        select_tv_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelect(context.getString(R.string.female));
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Receives the localized text of R.string.male or R.string.female.
     */
    public interface OnSelectSexListener {
        public void onSelect(String sex);
    }

}
