/*
 * Shows a dialog with one tappable row per string given to the constructor and reports the tapped
 * row's position to the listener set by setListener. The rows are built in onCreate, so the array
 * is read at the first show. Tapping a row dismisses the dialog before the listener is notified.
 */
package web.com.smallweb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.listener.OnPopItemClickListener;

/**
 * 一般会有几个按钮的dialog
 *
 */

public class DialogList extends AlertDialog {

    private Context context;
    private String[] strings;
    int index;
    private OnPopItemClickListener listener;
    private LinearLayout dialog_ll_list;

    public DialogList(Context context, String[] strings) {
        super(context, R.style.dialog_content);
        this.context = context;
        this.strings = strings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        dialog_ll_list = (LinearLayout) findViewById(R.id.dialog_ll_list);
        initView();
        resetSize();
    }

    private void initView() {
        for (index = 0; index < strings.length; index++) {
            final TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_dialog_list, null);
            view.setText(strings[index]);
            // The position is kept as the tag because the shared index field already equals
            // strings.length by the time any row is tapped; with three strings, the second row
            // reports 1.
            view.setTag(index);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener is called without a null check, so setListener must be called
                    // before any row can be tapped.
                    listener.onItemClick((Integer) v.getTag());
                }
            });
            dialog_ll_list.addView(view);
        }
    }

    private void resetSize() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed width of 500 pixels, applied after the content is set.
        params.width = 500;
        getWindow().setAttributes(params);
    }

    public void setListener(OnPopItemClickListener listener) {
        this.listener = listener;
    }
}
