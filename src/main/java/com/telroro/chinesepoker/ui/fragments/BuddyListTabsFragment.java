/*
 * Hosts the buddy-list screen as two tabs, friends first and users second, on top of TabsFragment.
 * Search text goes only to the tab that is currently shown, while server events are passed to
 * every tab fragment, so each one must implement BuddyListTabsFragmentsInterface. Tab and page
 * changes are reported back: the hosting BuddyListActivity is told of every tab change, and
 * switching to the friends page reloads its list.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.BuddyListActivity;

import java.util.List;
import java.util.Vector;

import sfs2x.client.core.BaseEvent;

public class BuddyListTabsFragment extends TabsFragment implements BuddyListTabsFragmentsInterface {

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(android.R.id.tabs).setBackgroundResource(R.drawable.fake_brick_pattern);
        rootView.findViewById(android.R.id.tabcontent).setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Titles are matched to getFragments by index, so the array order must stay friends first,
     * then users.
     */
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.buddy_list_tabs);
    }

    protected List<Fragment> getFragments() {
        List<Fragment> fList = new Vector<Fragment>();

        fList.add(Fragment.instantiate(getActivity(), FriendsFragment.class.getName()));
        fList.add(Fragment.instantiate(getActivity(), UsersFragment.class.getName()));

        return fList;
    }

    @Override
    public void filterFriends(boolean replaceAdapter) {
    }

    /**
     * Only the visible tab receives the text; the other tab does not get it.
     */
    public void setSearchText(String searchText, boolean submitSearch) {
        ((BuddyListTabsFragmentsInterface) getFragmentAtIndex(getCurrentTab())).setSearchText(searchText, submitSearch);
    }

    @Override
    public void dispatch(BaseEvent evt) {
        // A tab fragment that does not implement the interface would throw ClassCastException in
        // this loop.
        for (int i = 0; i < getFragmentsCount(); i++) {
            Fragment f = getFragmentAtIndex(i);
            ((BuddyListTabsFragmentsInterface) f).dispatch(evt);
        }
    }
    
    @Override
    public void onTabChanged(String tabId) {
        // The host must be a BuddyListActivity, or the cast below fails.
        super.onTabChanged(tabId);
        
        ((BuddyListActivity) getActivity()).onTabChanged();
    }
    
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Selecting the friends page calls refreshAdapter, which reloads the whole buddy list
        // without applying any search text.
        if (getFragmentAtIndex(position) instanceof FriendsFragment) {
            ((FriendsFragment) getFragmentAtIndex(position)).refreshAdapter();
        }
    }
}
