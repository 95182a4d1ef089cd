/*
 * Hosts two MyGamesFragment tabs: active games at index 0 and game requests at index 1. It uses
 * the API11 subclass on Honeycomb and later, and the API10 one otherwise. Once its view exists, it
 * asks SFSManager to refresh the game requests list. Server events are passed to both children,
 * and each tab title then gets a count suffix taken from getNumberOfActiveRooms.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Extends a Fragment that shows a tab UI, and has display different kinds of
 * rooms ie invitations and active games. The user can navigate among these two
 * tabs, updating the title of the tab headers with the number of notifications
 * received for invitations and active games
 * 
 */
public class MyGamesTabsFragment extends TabsFragment implements
		TabsFragmentsInterface {

	/**
	 * Keeps a tab chosen before the view exists so that onCreateView can apply it.
	 */
	private int defaultTabIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		root.findViewById(android.R.id.tabs)
				.setBackgroundResource(R.drawable.fake_brick_pattern);
		root.findViewById(android.R.id.tabcontent).setVisibility(View.VISIBLE);
		setCurrentTab(defaultTabIndex);

		return root;
	}

	@Override
	protected String[] getTabTitles() {
		String[] titles = getResources()
				.getStringArray(R.array.current_games_tabs);
		return titles;
	}

	@Override
	protected List<Fragment> getFragments() {
		List<Fragment> fs = new ArrayList<Fragment>();
		Class<?> mFragmentClass = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? MyGamesFragmentAPI11.class
				: MyGamesFragmentAPI10.class;
		MyGamesFragment activeGamesFragment = (MyGamesFragment) Fragment
				.instantiate(getActivity(), mFragmentClass.getName());
		MyGamesFragment gameRequestsFragment = (MyGamesFragment) Fragment
				.instantiate(getActivity(), mFragmentClass.getName());
		// Only the first fragment gets arguments; the second has none, so it runs in requests
		// mode. List order sets the tab indexes that setGameRequestAsCurrentTab relies on.
		Bundle args = new Bundle();
		args.putBoolean(MyGamesFragment.IS_ACTIVE_GAMES, true);
		activeGamesFragment.setArguments(args);
		fs.add(activeGamesFragment);
		fs.add(gameRequestsFragment);
		return fs;
	}

	public void setGameRequestAsCurrentTab() {
		setDefaultTabIndex(1);
	}

	public void setActiveGamesAsCurrentTab() {
		setDefaultTabIndex(0);
	}

	private void setDefaultTabIndex(int index) {
		defaultTabIndex = index;
		// Before the view is created the index is only stored.
		if (getView() != null) {
			setCurrentTab(defaultTabIndex);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SFSManager.getInstance((IEventListener) getActivity())
				.updateGameRequestsList();
	}

	@Override
	public void dispatch(BaseEvent event) {
		for (int i = 0; i < getFragmentsCount(); i++) {
			// The index is copied to a final local so the Runnable can use it.
			final int pos = i;
			final Fragment frag = getFragmentAtIndex(i);
			if (frag instanceof MyGamesFragment) {
				((MyGamesFragment) frag).dispatch(event);
				Activity activity = getActivity();
				if (activity != null && isAdded()) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateTabTitleIndicator(pos,
									((MyGamesFragment) frag)
											.getNumberOfActiveRooms());
						}
					});
				}
			}
		}
	}

	public void updateTabTitleIndicator(int tabIndex, int numberOfNotifications) {
		if (isAdded()) {
			View v = getTabHost().getTabWidget().getChildTabViewAt(tabIndex);
			// For a title "Requests" with 3 notifications, the label becomes "Requests (3)"; a
			// count of 0 or less leaves the plain title. Titles are indexed by tab, so the array
			// order must match the fragment order.
			setTabtTitleForTabView(v, getTabTitles()[tabIndex]
					+ (numberOfNotifications <= 0 ? "" : " ("
							+ numberOfNotifications + ")"));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
		// Only the fragment at index 0 is checked, since only the active-games grid uses an action
		// mode.
		Fragment frag = getFragmentAtIndex(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& frag instanceof MyGamesFragmentAPI11) {
			((MyGamesFragmentAPI11) frag).closeActionMode();
		}
	}

}
