/*
 * Runs a two-page home screen: a ViewPager filled by HomePagerAdapter and two text labels that act
 * as its tab headers. Tapping a label moves the pager to page 0 or 1, and every page selection,
 * whether from a tap or a swipe, goes through resetText to recolor the labels. The views and the
 * activity are captured in onCreateView, so resetText and the click listener only work after that
 * call.
 */
package web.com.smallweb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.adapter.HomePagerAdapter;

public class HomeFrgment extends FragmentBase {

    private Activity activity;
    private ViewPager home_vp;
    private TextView home_tv_shop;
    private TextView home_tv_card;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so resetText can resolve color resources through ContextCompat.
        activity = getActivity();
        View view=inflater.inflate(R.layout.fragment_home,null);

        home_vp= (ViewPager) view.findViewById(R.id.home_vp);
        home_tv_shop= (TextView) view.findViewById(R.id.home_tv_shop);
        home_tv_card= (TextView) view.findViewById(R.id.home_tv_card);
        home_tv_shop.setOnClickListener(listener);
        home_tv_card.setOnClickListener(listener);

        // The child fragment manager is used because the pager's pages are nested inside this
        // fragment.
        HomePagerAdapter adapter=new HomePagerAdapter(getChildFragmentManager());
        home_vp.setAdapter(adapter);
        initViewPager();
        return view;
    }

    private void initViewPager() {
        // The page is set before the listener is added, so this initial selection does not reach
        // resetText; the starting label colors come from the layout.
        home_vp.setCurrentItem(0);
        home_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Only page selection matters here, so taps and swipes both end up recoloring the
                // labels.
                resetText(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Both labels are first reset to main_color, then the selected one is deepened; for example,
     * position 1 leaves shop in main_color and card in deep_main_color, and any other position
     * leaves both plain.
     */
    private void resetText(int position) {
        home_tv_shop.setTextColor(ContextCompat.getColor(activity, R.color.main_color));
        home_tv_card.setTextColor(ContextCompat.getColor(activity, R.color.main_color));
        switch (position) {
            case 0:
                home_tv_shop.setTextColor(ContextCompat.getColor(activity, R.color.deep_main_color));
                break;
            case 1:
                home_tv_card.setTextColor(ContextCompat.getColor(activity, R.color.deep_main_color));
                break;
        }
    }

    /**
     * Each label's view id maps to a fixed page index, and the pager's change listener then
     * updates the colors.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_tv_shop:
                    home_vp.setCurrentItem(0);
                    break;
                case R.id.home_tv_card:
                    home_vp.setCurrentItem(1);
                    break;
            }
        }
    };
}
