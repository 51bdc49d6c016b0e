/*
 * Pages a list of tab fragments and lets one be taken out later. Each fragment keeps its index in
 * the first list as its item id, and FragmentPagerAdapter names and finds fragments by that id, so
 * they still match after a removal shifts positions. getItemPosition reports a removed fragment as
 * POSITION_NONE so the pager drops it.
 */
package web.com.smallweb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面各个tab的fragment。每个fragment的id固定为它在最初列表里的下标，
 * 所以removeItem之后后面的fragment前移时仍能找回自己，被移除的那个不会再显示
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<Long> ids = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        for (int i = 0; i < fragments.size(); i++) {
            ids.add((long) i);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    /**
     * With fragments 0, 1 and 2, removing position 1 leaves ids [0, 2], so the last tab keeps id 2
     * and its existing fragment.
     */
    public void removeItem(int position) {
        fragments.remove(position);
        ids.remove(position);
        notifyDataSetChanged();
    }
}
