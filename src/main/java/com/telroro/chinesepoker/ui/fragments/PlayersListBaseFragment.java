/*
 * Base for list screens that show the player-count choices from the player_numbers array and keep
 * one of them highlighted as selected. Subclasses supply the row selector, the row paddings and
 * whether the selection is marked. The host activity must implement PlayersListInterface. The
 * adapter is rebuilt on each resume and on restore, carrying over the previous selection and
 * scrolling it into view.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.PlayersAdapter;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;

import java.util.Arrays;
import java.util.List;

public abstract class PlayersListBaseFragment extends SherlockListFragment {
	protected ListView mListView;
	protected List<String> mValues;
	protected PlayersAdapter mPlayersAdapter;
	protected PlayersListInterface mPlayersListInterface;
	
	public interface PlayersListInterface {
		public void onListItemClick(String currentSelectedPlayer);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		
		mListView = (ListView) view.findViewById(android.R.id.list);
		// Throws ClassCastException if the host activity does not implement PlayersListInterface.
		mPlayersListInterface = (PlayersListInterface) getActivity();
		DatabaseManager.init(getActivity());
		// A retained instance keeps mPlayersAdapter and mValues across configuration changes,
		// which lets onResume read the old selection before rebuilding.
		setRetainInstance(true);
		return view;
	}
	
	protected void createListAdapter() {
		mValues = Arrays.asList(getResources().getStringArray(R.array.player_numbers));

		mPlayersAdapter = new PlayersAdapter(getActivity(), mValues, shouldMarkSelectedVariation(), getListSelector(), getRowPaddings());
		mListView.setAdapter(mPlayersAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Read before createListAdapter replaces the adapter. With no old adapter or an unknown
		// value, the position falls back to 0; for example, on the first resume the selection is
		// null and the list goes to row 0.
		String lastSelectedItem = mPlayersAdapter == null ? null : mPlayersAdapter.getCurrentSelectedPlayer();
		int selectedViewPos = mValues != null && mValues.contains(lastSelectedItem) ? mValues.indexOf(lastSelectedItem) : 0;
		
		createListAdapter();
		
		mPlayersAdapter.setCurrentSelectedPlayer(lastSelectedItem);
		updateSelectedView(selectedViewPos);
	}
	
	/**
	 * Rebuilds the adapter, then selects, scrolls to and returns the given value when it is one of
	 * the choices. A null or unknown value returns null and leaves the new adapter with nothing
	 * restored.
	 */
	public String onRestoreSavedSelectedConfiguration(String lastSelectedItem) {
		createListAdapter();
		if (lastSelectedItem != null && mValues.contains(lastSelectedItem)) {
			int selectedViewPos = mValues.indexOf(lastSelectedItem);
			mPlayersAdapter.setCurrentSelectedPlayer(mValues.get(selectedViewPos));
			updateSelectedView(selectedViewPos);
			return mValues.get(selectedViewPos);
		}
		return null;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);	
		updateSelectedView(position);
	}
	
	/**
	 * Redraws the visible rows so the highlight updates. A target already on screen is scrolled to
	 * smoothly; otherwise the list jumps straight to it.
	 */
	private void updateSelectedView(int position) {
		mListView.invalidateViews();
		if (mListView.getFirstVisiblePosition() <= position && position <= mListView.getLastVisiblePosition()) {
			mListView.smoothScrollToPosition(position);
		} else {
			mListView.setSelection(position);
		}
	}
	
	public abstract int getListSelector();
	protected abstract boolean shouldMarkSelectedVariation();
	public abstract int[] getRowPaddings();
}
