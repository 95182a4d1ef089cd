/*
 * Players-number picker for the game creator, built on PlayersListBaseFragment, which supplies the
 * values, adapter and listener. A click marks the tapped value as selected in the adapter and
 * reports it to mPlayersListInterface before the base handling runs. Selected rows are marked, and
 * rows use the game-creator selector and paddings.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telroro.chinesepoker.free.R;

public class GameCreatorPlayersListFragment extends PlayersListBaseFragment {

    private int selectedItem;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView, which must have assigned mListView.
        mListView.setSelector(getListSelector());
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        selectedItem = position;
        // The value at the clicked row position is both marked in the adapter and reported to the
        // listener.
        String playersNo = mValues.get(position);
        mPlayersAdapter.setCurrentSelectedPlayer(playersNo);
        mPlayersListInterface.onListItemClick(playersNo);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected boolean shouldMarkSelectedVariation() {
        return true;
    }
    
    @Override
    public int getListSelector(){
    	return R.drawable.row_game_creator_variations_selector;
    }
    
    @Override
    public int[] getRowPaddings() {
    	return new int[] {R.dimen.border_padding_big, R.dimen.border_padding_small,
    			R.dimen.round_dragon_padding_right, R.dimen.border_padding_small};
    }
}
