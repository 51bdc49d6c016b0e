/*
 * Base fragment supplying shared UI helpers: title bar, dialogs, toasts, a progress overlay,
 * swipe-to-refresh, a loading indicator, a tip banner, a broadcast receiver hook, tab spacing and
 * the current Bmob user. Several helpers find their view on first use and cache it in a field, so
 * later calls reuse that view even when a different root is passed in. Paired helpers depend on
 * order: startRefresh and stopRefresh do nothing until initRefresh has stored the layout, and
 * stopReceiver only acts after startReceiver has registered a receiver.
 */
package web.com.smallweb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import web.com.smallweb.R;
import web.com.smallweb.javabean.User;
import web.com.smallweb.listener.OnReceiverListener;
import web.com.smallweb.listener.OnRefreshListener;
import web.com.smallweb.utils.DensityUtil;
import web.com.smallweb.view.Progress50;
import web.com.smallweb.view.StandardDialog;
import web.com.smallweb.view.StandardToast;
import web.com.smallweb.view.SwingIndicator;

public class FragmentBase extends Fragment{

    private Progress50 progress50;
    SwingIndicator include_loading;
    private User me;
    SwipeRefreshLayout srl;
    private TextView title_tv_title;
    private LinearLayout title_back;
    private OnReceiverListener receiverListener;
    private UpdateReceiver receiver;
    private RelativeLayout tip_rl_tip;
    private TextView tip_tv_tip;

    /**
     * Forwards every matching broadcast to the listener saved by startReceiver; with no listener
     * the broadcast is dropped.
     */
    private class UpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(receiverListener!=null) receiverListener.onReceive(intent);
        }
    }



    public void initTitleNoBack(View view, int title_txt){
        // initTitle runs first because it is what looks up title_back, which is then hidden.
        initTitle(view,getString(title_txt));
        if(title_back!=null)  title_back.setVisibility(View.INVISIBLE);
    }

    public void initTitle(View view, String title_txt){
        if(title_tv_title==null) title_tv_title =( TextView) view.findViewById(R.id.title_tv_title);
        title_tv_title.setText(title_txt);
        if(title_back==null) title_back=(LinearLayout) view.findViewById(R.id.title_back);
        // The back control finishes the host activity rather than popping this fragment.
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }


    public User getMe() {
        // Re-read from Bmob on every call, so it reflects a login or logout that happened since
        // the last call.
        me = BmobUser.getCurrentUser(User.class);
        return me;
    }
    public boolean isLogin(){
        return getMe()!=null;
    }
    public void showTwoBtnDialog(String message, StandardDialog.OnConfirmClickListener onConfirmClickListener){
        StandardDialog standardDialog=new StandardDialog(getActivity());
        standardDialog.setMessageTxt(message);
        standardDialog.setOnConfirmClickListener(getString(R.string.confirm), onConfirmClickListener);
        standardDialog.setOnCancelClickListener(getString(R.string.cancel), new StandardDialog.OnCancelClickListener() {
            @Override
            public void onCancelClickListener(View view) {

            }
        });
        standardDialog.show();
    }
    public void showTwoBtnDialog(int message, StandardDialog.OnConfirmClickListener onConfirmClickListener){
        showTwoBtnDialog(getString(message),onConfirmClickListener);
    }
    /**
     * Same as the two-argument form but with a caller-chosen confirm label instead of the standard
     * confirm string.
     */
    public void showTwoBtnDialog(String cofirm, String message, StandardDialog.OnConfirmClickListener onConfirmClickListener){
        StandardDialog standardDialog=new StandardDialog(getActivity());
        standardDialog.setMessageTxt(message);
        standardDialog.setOnConfirmClickListener(cofirm, onConfirmClickListener);
        standardDialog.setOnCancelClickListener(getString(R.string.cancel), new StandardDialog.OnCancelClickListener() {
            @Override
            public void onCancelClickListener(View view) {

            }
        });
        standardDialog.show();
    }




    public void showProgress50(String text){
        if (progress50==null){
            // Built only once with the first text; later calls show the same overlay and do not
            // apply their text here.
            progress50=new Progress50(getActivity(),text);
        }
        progress50.showProgress();
    }
    public void showProgress50(int text){
        showProgress50(getString(text));
    }
    public void hideProgress50(){
        if (progress50!=null) progress50.hideProgress();
    }
    public void showToast(String message){
        StandardToast.showToast(getActivity(),message);
    }
    public void showToast(int message){
        showToast(getString(message));
    }
    public void showOneBtnDialog(String message){
        StandardDialog standardDialog=new StandardDialog(getActivity());
        standardDialog.setMessageTxt(message);
        standardDialog.setOnConfirmClickListener(getString(R.string.confirm), new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {

            }
        });
        standardDialog.show();
        // The cancel button is hidden after show is called, leaving only the confirm button.
        standardDialog.setHideCancel();
    }
    public void showOneBtnDialog(int message){
        showOneBtnDialog(getString(message));
    }
    public void initRefresh(View view, final OnRefreshListener onRefreshListener){
        // The view must contain a SwipeRefreshLayout with id srl_refresh; otherwise srl is null
        // and the next line throws.
        srl= (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        srl.setColorSchemeResources(R.color.main_color);
        srl.setEnabled(true);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshListener.onRefresh();
            }
        });
    }
    public void startRefresh(){
        if (srl!=null) srl.setRefreshing(true);
    }
    public void stopRefresh(){
        if (srl!=null) srl.setRefreshing(false);
    }
    public void startLoading(View view){
        if (include_loading==null){
            include_loading= (SwingIndicator) view.findViewById(R.id.include_loading);
        }
        include_loading.setVisibility(View.VISIBLE);
        //把当前view传进来
    }

    public void stopLoading(){
        // Hides rather than removes, so the indicator keeps its space in the layout.
        if (include_loading!=null) include_loading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startActivity(Intent intent) {
        // Launches through the host context instead of Fragment's own startActivity.
        getContext().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public int getmColor(int colorId){
        return ContextCompat.getColor(getActivity(),colorId);
    }


    public void reflex(final TabLayout tabLayout, final int margin){
        // Posted so it runs after the TabLayout has been laid out and its tab views exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // the first child of the TabLayout holds the tab views
                LinearLayout ll_tab = (LinearLayout) tabLayout.getChildAt(0);
                for (int i = 0; i < ll_tab.getChildCount(); i++) {
                    View child = ll_tab.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);

                    int smargin=DensityUtil.dip2px(getActivity(),15.0F);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    // Each tab gets a fixed width of 15 dp in pixels and side margins of 1.5 times
                    // margin, truncated; margin 10 gives 15 px per side, margin 5 gives 7.
                    params.width = smargin;
                    params.leftMargin = (int) (margin*1.5);
                    params.rightMargin = (int) (margin*1.5);

                    child.setLayoutParams(params);

                    child.invalidate();
                }
            }
        });
    }


    public void startReceiver(String action, OnReceiverListener receiverListener){
        this.receiverListener=receiverListener;
        // A new receiver is created on each call and only the newest is kept, so stopReceiver
        // unregisters just that one.
        receiver=new UpdateReceiver();
        IntentFilter intentFilter=new IntentFilter(action);
        getActivity().registerReceiver(receiver,intentFilter);
    }

    public void stopReceiver(){
        // The field is not cleared, so each stopReceiver call should match one startReceiver;
        // unregistering the same receiver twice makes Android throw IllegalArgumentException.
        if(receiver!=null) getActivity().unregisterReceiver(receiver);
    }

    public void showTip(View view, String tip, View.OnClickListener onClickListener){
        // Views are looked up only on the first call, from the view passed then.
        if(tip_rl_tip==null) {tip_rl_tip= (RelativeLayout) view.findViewById(R.id.tip_rl_tip);
        tip_tv_tip= (TextView) view.findViewById(R.id.tip_tv_tip);}
        tip_rl_tip.setVisibility(View.VISIBLE);
        tip_tv_tip.setText(tip);
        tip_rl_tip.setOnClickListener(onClickListener);
    }

    public void hideTip(){
        if(tip_rl_tip!=null) tip_rl_tip.setVisibility(View.INVISIBLE);
    }
}
