/*
 * Builds a full-screen popup, shown at the bottom of the screen, with one text row per title, and
 * reports the tapped row's position to the listener given at construction. The rows and the key
 * listener are set up once in the constructor, while each showPop call wraps the same content view
 * in a new PopupWindow. A row tap, a tap on the outer area or the back key dismisses the popup.
 */
package web.com.smallweb.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.listener.OnPopItemClickListener;

/**
 * 底部从下到上弹出列 窗口
 *
 */

public class PopBottomList {

    private View view;
    private PopupWindow listPopWindow;
    private Context context;
    private LinearLayout pop_list_container;
    private RelativeLayout pop_list_out;
    private int index = 0;

    public PopBottomList(final Context context, String[] titles,final OnPopItemClickListener listener) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.pop_bottomlist, null);
        pop_list_container = (LinearLayout) view.findViewById(R.id.pop_list_container);
        pop_list_out = (RelativeLayout) view.findViewById(R.id.pop_list_out);
        for (index = 0; index < titles.length; index++) {
            final TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_pop_text, null);
            tv.setText(titles[index]);
            // The position is kept as the tag because the index field equals titles.length once
            // the loop ends; tapping the first row reports 0.
            tv.setTag(index);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listPopWindow != null) {
                        listPopWindow.dismiss();
                    }
                    listener.onItemClick((Integer) v.getTag());
                }
            });
            pop_list_container.addView(tv);
        }
        // The content view must be focusable to receive key events, or the back-key listener never
        // fires.
        view.setFocusable(true); // 这个很重要
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(keylistener);
    }


    /** Return键监听 */
    View.OnKeyListener keylistener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // 按下 BACK，让 PopupWindow 消失即可
                if (listPopWindow != null) {
                    listPopWindow.dismiss();
                }
            }
            // Returning false leaves the key event unconsumed, so other handlers still receive it.
            return false;
        }
    };

    public void showPop(View bottomView){
        // Each call creates a fresh window and keeps only the latest one in listPopWindow, which
        // dismiss and the click and key listeners close.
        listPopWindow = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        listPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        listPopWindow.setFocusable(true);
        listPopWindow.setOutsideTouchable(true);
        listPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        listPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        listPopWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
        pop_list_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPopWindow.dismiss();
            }
        });
    }

    public void dismiss(){
        // Does nothing if showPop has never been called.
        if(listPopWindow!=null){
            listPopWindow.dismiss();
        }
    }

}
