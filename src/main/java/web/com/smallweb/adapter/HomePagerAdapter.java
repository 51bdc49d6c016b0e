/*
 * Feeds a two-page pager: page 0 is a FactorylFragment and page 1 is a PersonFragment, both
 * created once together with the adapter.
 */
package web.com.smallweb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import web.com.smallweb.fragment.FactorylFragment;
import web.com.smallweb.fragment.PersonFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
	
	private Fragment specialFragment = new FactorylFragment();
	private Fragment normalFragment = new PersonFragment();
	
	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if(position == 0){
			return specialFragment;
		}else{
			return normalFragment;
		}
	}

	@Override
	public int getCount() {
		// Fixed at two, so positions passed to getItem are 0 or 1.
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// No title is supplied for either page.
		return null;
	}

}
