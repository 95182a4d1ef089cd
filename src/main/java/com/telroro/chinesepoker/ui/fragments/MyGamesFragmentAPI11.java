/*
 * Adds multi-select deletion to the active-games grid. Checking an item starts an action mode with
 * the delete menu, and each change retitles it with the number of checked rooms. Delete asks for
 * confirmation and then calls deleteRoom for each checked room. The action mode is closed on
 * pause, and also through closeActionMode when the tabs change.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.telroro.chinesepoker.free.R;

import java.util.ArrayList;

import sfs2x.client.entities.Room;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyGamesFragmentAPI11 extends MyGamesFragment implements
		AbsListView.MultiChoiceModeListener {

	private ActionMode mActionMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Only the active-games grid gets modal multi-choice; the request list keeps its
		// single-tap behaviour.
		if (isShowingActiveGames()) {
			mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			mListView.setMultiChoiceModeListener(this);
		}
		return root;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// The count is rebuilt from the checked positions on every change, so position and checked
		// are not used.
		ArrayList<Room> roomsToDelete = getRoomsToDelete();
		String title = getResources().getQuantityString(
				R.plurals.title_rooms_to_delete, roomsToDelete.size(),
				roomsToDelete.size());
		mode.setTitle(title);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_delete:
			// The rooms are captured before mode.finish(), because ending the action mode clears
			// the checked positions.
			final ArrayList<Room> roomsToDelete = getRoomsToDelete();
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.game_delete)
							.setMessage(
									getResources().getQuantityString(
											R.plurals.message_are_you_sure_delete_game,
											roomsToDelete.size(),
											roomsToDelete.size()))
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											for (Room room : roomsToDelete) {
												// The wait screen stays up until a fresh room list
												// reaches createListAdapter.
												setWaitScreen(true);
												deleteRoom(room);
											}
										}
									}).setNegativeButton(android.R.string.cancel,
									null).create().show();
				}
			});
			mode.finish();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}
	
	/**
	 * Maps checked positions to mRooms by index, so adapter order must match mRooms order. With 3
	 * rooms and positions 0 and 2 checked, rooms 0 and 2 are returned.
	 */
	public ArrayList<Room> getRoomsToDelete() {
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		ArrayList<Room> roomsToDelete = new ArrayList<Room>();
		for (int i = 0; i < mRooms.size(); i++) {
			if (checked.get(i)) {
				roomsToDelete.add(mRooms.get(i));
			}
		}
		return roomsToDelete;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The mode is kept so that closeActionMode can end it from outside.
		mActionMode = mode;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.delete_menu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
	}

	@Override
	public void onPause() {
		closeActionMode();
		super.onPause();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false leaves the menu unchanged.
		return false;
	}

	public void closeActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

}
