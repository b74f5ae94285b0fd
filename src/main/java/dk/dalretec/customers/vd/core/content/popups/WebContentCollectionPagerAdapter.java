package dk.dalretec.customers.vd.core.content.popups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dk.dalretec.customers.vd.core.model.PopupEntity;

import java.util.ArrayList;

/**
 * One WebContentFragment page per item, titled with the item's title strip heading.
 */
public class WebContentCollectionPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<PopupEntity> items;

	public WebContentCollectionPagerAdapter(FragmentManager fm, ArrayList<PopupEntity> items) {
		super(fm);
		this.items = items;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle(1);
		args.putParcelable(WebContentFragment.ARG_ENTITY, items.get(position));

		Fragment fragment = new WebContentFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).getTitleStripHeading();
	}
}
