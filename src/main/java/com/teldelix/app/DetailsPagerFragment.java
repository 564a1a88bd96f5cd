package com.teldelix.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the details of the current list's items in a ViewPager.
 */
public class DetailsPagerFragment extends Fragment {
	/**
	 * Static, so all instances share the page count captured in the last onCreateView.
	 */
	private static int instanceListSize = 0;
	private TulnHelpers mTulnHelpers = null;
	private int currentPos = 0;

	/**
	 * Creates the fragment with the index of the item to show first.
	 */
	public static DetailsPagerFragment newInstance(int index) {
		DetailsPagerFragment f = new DetailsPagerFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mTulnHelpers = new TulnHelpers(this.getActivity(),
					(ControlerActivity) this.getActivity());
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = null;

		try {
			// The instance survives configuration changes, which keeps currentPos across rotation.
			setRetainInstance(true);

			// List 3 draws its count from trackerList; every other list uses the adapter's count.
			if (ControlerActivity.currentList == 3)
				instanceListSize = ControlerActivity.trackerList.size();
			else
				instanceListSize = ControlerActivity.mAdapterView.getCount();

			rootView = inflater.inflate(R.layout.details_pager, container,
					false);

		} // END try
		catch (Exception e) {
		} // END catch

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			Bundle args = getArguments();

			// init the vars
			ControlerActivity.mPager = (ViewPager) getActivity().findViewById(R.id.pager);					
			// A fresh adapter is built on each resume and published through static fields on
			// ControlerActivity.
			ControlerActivity.mPagerAdapter = new ScreenSlidePagerAdapter(this.getChildFragmentManager());			 
						
			ControlerActivity.mPager.setAdapter(ControlerActivity.mPagerAdapter);
			ControlerActivity.mPagerAdapter.notifyDataSetChanged();

			ControlerActivity.mPager
					.setOnPageChangeListener(mOnPageChangeListener);

			if (args != null && args.containsKey("index")) {
				int pos = args.getInt("index");

				ControlerActivity.mPager.setCurrentItem(pos);
				// Clearing the args makes the start index apply once; later resumes fall back to
				// currentPos.
				args.clear();
			} else {
				ControlerActivity.mPager.setCurrentItem(currentPos);
				// As on swipe, only list 1 writes the shared result position.
				if (ControlerActivity.currentList == 1)
					ResultatListFragment.resultatItemPosition = currentPos;
			}
			// ViewPager does not call onPageSelected for page 0, where it already is: select it here
			if (ControlerActivity.mPager.getCurrentItem() == 0)
				mOnPageChangeListener.onPageSelected(0);

		} // END try
		catch (Exception e) {
		} // END catch
	}

	/**
	 * A simple pager adapter that represents instances of
	 * DetailsFragment, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			try {
				// A failed creation returns null to the pager.
				fragment = DetailsFragment.newInstance(position,
						ControlerActivity.currentList);
			} catch (Exception e) {
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return instanceListSize;
		}

	}

	/** Getters **/
	public final int getCurrentPage() {
		return currentPos;
	}

	/** Listeners **/
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {

			try {
				// Kept so resume, and getCurrentPage, can restore the last page shown.
				currentPos = pos;

				// Only list 1 writes the shared result position on swipe.
				if (ControlerActivity.currentList == 1)
					ResultatListFragment.resultatItemPosition = pos;

				// get banner for this item and apply it
				mTulnHelpers.checkAndLoadBanner(mTulnHelpers.banner_footer_md5_tag);
			} // END try
			catch (Exception e) {
			} // END catch
		}
	};

}
