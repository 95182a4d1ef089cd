package com.telroro.chinesepoker.ui.fragments;

import android.view.View;
import android.widget.ListView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.GameCreatorPlayersListActivity;

import sfs2x.client.entities.Buddy;

/**
 * Friend picker of the online game creator (GameCreatorPlayersListActivity). The rows are
 * checkable; a click marks the friend and hands it to the activity.
 */
public class GameCreatorFriendsListFragment extends FriendsFragment {

    public GameCreatorFriendsListFragment() {
        isCheckable = true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Buddy buddy = friendsAdapter.getItem(position);
        friendsAdapter.setCurrentSelectedBuddy(buddy);
        // Redraws the rows so that the check follows the new selection.
        mListView.invalidateViews();
        ((GameCreatorPlayersListActivity) getActivity()).onListItemClick(buddy);
    }

    @Override
    public int getListSelector() {
        return R.drawable.row_game_creator_variations_selector;
    }

    @Override
    public int[] getRowPaddings() {
        return new int[] {R.dimen.border_padding_big, R.dimen.border_padding_small,
                R.dimen.round_dragon_padding_right, R.dimen.border_padding_small};
    }
}
