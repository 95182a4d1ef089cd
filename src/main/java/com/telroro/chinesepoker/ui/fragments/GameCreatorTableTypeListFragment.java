/*
 * Table-type picker for the game creator, built on PlayersListBaseFragment but filled from the
 * table_type string array. A click marks the chosen label in the adapter and reports it through
 * mPlayersListInterface, so the players adapter and listener carry table types.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telroro.chinesepoker.adapters.PlayersAdapter;
import com.telroro.chinesepoker.free.R;

import java.util.Arrays;

public class GameCreatorTableTypeListFragment extends PlayersListBaseFragment {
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
        // Row positions map directly onto table_type: row 0 gives the array's first label.
        String tableType = mValues.get(position);
        mPlayersAdapter.setCurrentSelectedPlayer(tableType);
        mPlayersListInterface.onListItemClick(tableType);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void createListAdapter() {
        // Re-read from resources each time the adapter is built; Arrays.asList returns a
        // fixed-size list backed by the array.
        mValues = Arrays.asList(getResources().getStringArray(R.array.table_type));
        // shouldMarkSelectedVariation returns true here, so the selected row is marked.
        mPlayersAdapter = new PlayersAdapter(getActivity(), mValues, shouldMarkSelectedVariation(), 
                getListSelector(), getRowPaddings());
        mListView.setAdapter(mPlayersAdapter);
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
