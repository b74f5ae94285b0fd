/*
 * Pager adapter that makes one WebcamFragment per webcam, passing the webcam as the parcelable
 * argument cam, with each page titled by that webcam's title.
 */
package dk.dalretec.customers.vd.core.content.popups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dk.dalretec.customers.vd.core.model.WebCam;

import java.util.ArrayList;

public class WebcamCollectionPagerAdapter extends FragmentStatePagerAdapter {

	private static final String LOG_TAG = "WebcamCollPagerAdapter";
	
	ArrayList<WebCam> webcams;

	public WebcamCollectionPagerAdapter(FragmentManager fm, ArrayList<WebCam> cams) {
		super(fm);
		webcams = cams;
	}


	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle(1);
		args.putParcelable("cam", webcams.get(position));
				
		Fragment fragment = new WebcamFragment();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero pages, so getItem and getPageTitle are not asked for any
		// position.
		return webcams != null && !webcams.isEmpty()? webcams.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return webcams.get(position).getTitle();
	}
	
}
