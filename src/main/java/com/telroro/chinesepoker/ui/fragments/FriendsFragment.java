/*
 * Shows the user's friends from SFSManager's buddy list, filtered by a search text and sorted. On
 * resume the list is read at once if SFSManager already holds it; otherwise initBuddyList is
 * requested and the list is read when a "buddyListInit" event is dispatched. Each read feeds
 * filterFriends, which builds filteredFriends from allFriends and rebuilds the adapter while
 * keeping the selected buddy. The host activity must implement IEventListener, since it is cast
 * for every SFSManager call.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.FriendsAdapter;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.comparators.BuddyComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;

public class FriendsFragment extends SherlockListFragment implements View.OnClickListener, BuddyListTabsFragmentsInterface {

    protected ListView mListView;

    protected FriendsAdapter friendsAdapter;

    /**
     * Full buddy list, null until first loaded; filterFriends iterates it, so it must be loaded
     * first.
     */
    private List<Buddy> allFriends;

    protected List<Buddy> filteredFriends;

    /**
     * Empty by default, and "".contains is true for every string, so an empty search keeps all
     * friends.
     */
    private String searchText = "";

    /**
     * Passed straight to FriendsAdapter each time the adapter is built.
     */
    protected boolean isCheckable;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_with_wait_screen, container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);

        TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        emptyText.setText(R.string.list_no_friends);

        mListView.setSelector(getListSelector());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!SFSManager.hasBuddyList()) {
        	SFSManager.getInstance((IEventListener) getActivity()).initBuddyList();
        } else {
            getBuddyList();
        }
    }

    private void getBuddyList() {
        allFriends = SFSManager.getInstance((IEventListener) getActivity()).getBuddyList();
        // Filtering with the current searchText applies any search typed before the list arrived.
        filterFriends(false);

        Log.d("", "Friends found: " + allFriends);

        setWaitScreen(false);
    }

    protected void createListAdapter() {
        // The selection is read from the old adapter and copied into the new one, so rebuilding
        // after a filter or reload keeps it; it stays null when no adapter exists yet.
        Buddy selectedBuddy = null;
        if (friendsAdapter != null) {
            selectedBuddy = friendsAdapter.getCurrentSelectedBuddy();
        }

        // Sorts filteredFriends in place with BuddyComparator before the adapter receives it.
        Collections.sort(filteredFriends, new BuddyComparator());
        friendsAdapter = new FriendsAdapter(getActivity(), filteredFriends, this, isCheckable, 
                getListSelector(), getRowPaddings());
        friendsAdapter.setCurrentSelectedBuddy(selectedBuddy);
        mListView.setAdapter(friendsAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        
    }

    @Override
    public void onClick(View v) {

    }

    public void filterFriends(boolean replaceAdapter) {

        filteredFriends = new ArrayList<Buddy>();

        // Matching is a case-sensitive substring test: with searchText "an", a buddy named "Dana"
        // matches, but one named "Anna" matches only if its $email contains "an".
        for (Buddy buddy : allFriends) {
            boolean appliesFilter = false;
            // Check for empty $email value
            try {
                appliesFilter = buddy.getName().contains(searchText)
                        | buddy.getVariable("$email").getStringValue().contains(searchText);
            } catch (Exception e) {
                // When reading $email throws, for example because the variable is absent, the
                // buddy is matched on its name alone.
                appliesFilter = buddy.getName().contains(searchText);
            }
            if (appliesFilter) {
                filteredFriends.add(buddy);
            }
        }

        createListAdapter();
    }

    public void setSearchText(String searchText, boolean submitSearch) {
        this.searchText = searchText;
        // Before the buddy list has loaded, getBuddyList applies the text once it arrives.
        if (allFriends != null) filterFriends(false);
    }

    void setWaitScreen(boolean set) {
        View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.main_screen).setVisibility(set ? View.GONE : View.VISIBLE);
            rootView.findViewById(R.id.wait_screen).setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void dispatch(BaseEvent evt) {
        // Only the buddyListInit event reloads the list.
        if (evt.getType().equals("buddyListInit")) {
            getBuddyList();
        }

        // Any dispatched event hides the wait screen.
        setWaitScreen(false);
    }
    
    /**
     * Used both as the ListView selector and as the selector passed to FriendsAdapter.
     */
    public int getListSelector(){
    	return android.R.color.transparent;
    }
    
    /**
     * Four dimension resource IDs handed to FriendsAdapter together with the selector.
     */
    public int[] getRowPaddings() {
    	return new int[] {R.dimen.border_padding_big, R.dimen.border_padding_small,
            R.dimen.border_padding_big, R.dimen.border_padding_small};
    }


    /**
     * Reloads the buddy list and rebuilds the adapter with the whole list.
     */
    public void refreshAdapter() {
        allFriends = SFSManager.getInstance((IEventListener) getActivity()).getBuddyList();
        // filteredFriends now refers to the same list object as allFriends, so the sort in
        // createListAdapter reorders allFriends too.
        filteredFriends = allFriends;
        createListAdapter();
        setWaitScreen(false);
    }
}
