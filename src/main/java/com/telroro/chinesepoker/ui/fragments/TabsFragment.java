/*
 * Abstract screen that pairs a TabHost strip with a ViewPager of child fragments and keeps the two
 * in step: picking a tab moves the pager to the same index, and swiping the pager selects the
 * matching tab. Subclasses supply the tab titles and the fragments. Since the two sides are
 * matched only by index, both lists must have the same order and count. The current tab's tag is
 * saved with the instance state and restored by tag when the view is recreated.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telroro.chinesepoker.adapters.PagerAdapter;
import com.telroro.chinesepoker.free.R;

import java.util.List;

/**
 * Fragment that uses Tabs synced with a slide View incorporating Fragments
 */
public abstract class TabsFragment extends SherlockFragment implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {
	private TabHost mTabHost;
	protected ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		createView(view);

		if (savedInstanceState != null) {
			// Tab tags are the titles, so the saved value is the title of the tab that was
			// showing.
			getTabHost().setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		return view;
	}

	private void createView(View view) {
		// Tabs are added before the tab-change listener is set, and the pager exists before
		// onCreateView restores a tab, so onTabChanged never runs with mViewPager unset.
		initialiseTabHost(view);
		intializeViewPager(view);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("tab", getTabHost().getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	private void intializeViewPager(View view) {
		List<Fragment> fragments = getFragments();
		// The child fragment manager makes the pages owned by this fragment rather than by the
		// activity.
		PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	private void initialiseTabHost(View view) {
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		getTabHost().setup();
		String[] tabsTitles = getTabTitles();
		for (int i = 0; i < tabsTitles.length; i++) {
			String title = tabsTitles[i];
			// Each tab's tag is its title, and its indicator is a tab_layout view showing that
			// title.
			addTab(getActivity(), getTabHost(), getTabHost().newTabSpec(title).setIndicator(createTabView(getActivity(), title)));
		}
		getTabHost().setOnTabChangedListener(this);
	}

	/**
	 * Looks the pager up in the current view instead of using the field, and returns null when
	 * there is no view or the adapter is not a PagerAdapter.
	 */
	public Fragment getFragmentAtIndex(int index) {
		android.support.v4.view.PagerAdapter adapter = getView() == null ? null : ((ViewPager) getView().findViewById(R.id.viewpager))
				.getAdapter();
		return adapter instanceof PagerAdapter ? ((PagerAdapter) adapter).getItem(index) : null;
	}

	public int getFragmentsCount() {
		// Returns 0 in the same cases in which getFragmentAtIndex returns null.
		android.support.v4.view.PagerAdapter adapter = getView() == null ? null : ((ViewPager) getView().findViewById(R.id.viewpager))
				.getAdapter();
		return adapter instanceof PagerAdapter ? ((PagerAdapter) adapter).getCount() : 0;
	}

	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null, false);
		setTabtTitleForTabView(view, text);
		return view;
	}

	protected static void setTabtTitleForTabView(View view, final String tabText) {
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(tabText);
	}

	private static void addTab(Activity activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
		// Tab content comes from TabFactory, while the pages the user sees come from the pager.
		tabSpec.setContent(new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/** Tab listener of the TabHost **/
	@Override
	public void onTabChanged(String tag) {
		// Each listener sets the other side to the same index. TabHost and ViewPager take no
		// action when asked for the index they already show, which ends the back-and-forth.
		int pos = getTabHost().getCurrentTab();
		mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pageNo) {
		getTabHost().setCurrentTab(pageNo);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Moving the tab also moves the pager, through onTabChanged.
	 */
	public void setCurrentTab(int index) {
		getTabHost().setCurrentTab(index);
	}

	public int getCurrentTab() {
		return getTabHost().getCurrentTab();
	}

	/**
	 * @return the tabhost
	 */
	public TabHost getTabHost() {
		return mTabHost;
	}

	/**
	 * @return the list of fragments that will be used inside the viewpager
	 */
	protected abstract List<Fragment> getFragments();

	/**
	 * @return array of strings that will be used as the title for each tab
	 */
	protected abstract String[] getTabTitles();
}
