/*
 * Shows the player's SmartFox rooms either as a grid of active games or as a list of pending game
 * requests, chosen by the IS_ACTIVE_GAMES argument. Room data arrives through dispatch: a
 * "queryPlayerByState" reply is parsed into mRooms, and createListAdapter then rebuilds the
 * adapter on the UI thread. Clicks on details, decline and accept views go to LoungeRoomActivity,
 * and a tap on an active game sends a join request. deleteRoom reports the player leaving a room,
 * and setWaitScreen swaps the wait view and the main view.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.MyGamesAdapter;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.BaseInternetActivity;
import com.telroro.chinesepoker.ui.LoungeRoomActivity;
import com.telroro.chinesepoker.util.PlayerState;
import com.telroro.chinesepoker.util.Utils;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;

public abstract class MyGamesFragment extends SherlockListFragment implements
		View.OnClickListener, TabsFragmentsInterface, AdapterView.OnItemClickListener {

	protected static final String TAG = MyGamesAdapter.class.getSimpleName();

	public static final String IS_ACTIVE_GAMES = "is_active_games";

	/**
	 * Stays null until the first queryPlayerByState reply arrives; while it is null,
	 * createListAdapter does nothing and getNumberOfActiveRooms returns 0.
	 */
	protected List<Room> mRooms;

	/**
	 * A GridView for active games and a ListView for requests; createListAdapter casts it to the
	 * matching type, so the layout, the id and the mode must stay in step.
	 */
	protected AbsListView mListView;

	protected TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(isShowingActiveGames() ? R.layout.gridview_with_wait_screen
				: R.layout.fragment_list_with_wait_screen, container, false);
		mListView = (AbsListView) root.findViewById(isShowingActiveGames() ? R.id.grid
				: android.R.id.list);
		mListView.setOnItemClickListener(this);
		emptyText = (TextView) root.findViewById(android.R.id.empty);
		emptyText.setText(isShowingActiveGames() ? R.string.list_no_active_games
				: R.string.list_no_game_requests);
		return root;
	}

	/**
	 * Leaves the given room, marking the player as quit if the game has
	 * ended or as having left the table otherwise.
	 * 
	 * @param room
	 */
	protected synchronized void deleteRoom(Room room) {
		String roomName = room.getName();
		// Stays 0 unless the room has a "status" variable whose value passes Utils.isInteger. Only
		// status 2 sends PlayerQuit; any other value, a missing variable included, sends
		// PlayerStateLeftTable.
		int gameEnded = 0;
		if (room.containsVariable("status")) {
			if (Utils.isInteger(room.getVariable("status").getValue())) {
				gameEnded = room.getVariable("status").getIntValue();
			}
		}
		// The hosting activity is cast to IEventListener, so it must implement that interface or a
		// ClassCastException is thrown.
		SFSManager sfsm = SFSManager.getInstance((IEventListener) getActivity());

		sfsm.updatePlayerStateInGame(
				roomName,
				gameEnded == 2 ? PlayerState.PlayerQuit.value
						: PlayerState.PlayerStateLeftTable.value);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Builds the adapter from any rooms already received; before the first reply this does
		// nothing.
		createListAdapter();
		super.onActivityCreated(savedInstanceState);
	}

	protected synchronized void createListAdapter() {
		if (mRooms != null && getActivity() != null) {
			// New room data ends any wait, including the one started by a decline or by a delete.
			setWaitScreen(false);
			if (isShowingActiveGames()) {
				((GridView) mListView).setAdapter(new MyGamesAdapter(
						getActivity(), mRooms, true, this));
				// The empty text is toggled by hand only in grid mode.
				emptyText.setVisibility(mListView.getCount() == 0 ? View.VISIBLE
						: View.INVISIBLE);
			} else {
				((ListView) mListView).setAdapter(new MyGamesAdapter(
						getActivity(), mRooms, false, this));
			}

		}
	}

	/**
	 * For requests, every room counts; for active games, only rooms where
	 * SFSManager.isMyTurnInRoom is true count. For example, 5 active rooms with 2 awaiting this
	 * player give 2.
	 */
	public int getNumberOfActiveRooms() {
		int count = 0;
		if (mRooms == null)
			return count;
		else if (!isShowingActiveGames()) {
			count = mRooms.size();
		} else {
			for (Room room : mRooms) {
				if (SFSManager.isMyTurnInRoom(room)) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public void onClick(View v) {
		// The adapter must tag each button with the room id as a String. Nothing happens unless
		// the host is a LoungeRoomActivity.
		String roomId = (String) v.getTag();
		if (getActivity() instanceof LoungeRoomActivity) {
			LoungeRoomActivity activity = (LoungeRoomActivity) getActivity();
			switch (v.getId()) {
			case R.id.details:
				activity.showDetailsForGameRequest(roomId);
				break;
			case R.id.btn_decline:
				setWaitScreen(true);
				activity.declineGameRequest(roomId);
				break;
			case R.id.btn_accept:
				activity.acceptGameRequest(roomId);
				break;
			}
		}
	}

	@Override
	public void dispatch(BaseEvent event) {
		// Any other command is ignored.
		Object cmd = event.getArguments().get("cmd");
		if ("queryPlayerByState".equals(cmd)) {
			SFSObject response = (SFSObject) event.getArguments()
					.get("params");
			// Each fragment reads the array keyed by its own state string, so both tabs can take
			// their rooms from the same reply.
			ISFSArray foundRooms = response.getSFSArray(getState());
			mRooms = SFSManager.parseSFSRoomsArray(foundRooms);
			// The list is rebuilt on the UI thread. If the fragment is detached, only mRooms is
			// updated, and it is used the next time onActivityCreated runs.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						createListAdapter();
					}
				});
			}
		}
	}

	public String getState() {
		return String
				.valueOf((isShowingActiveGames() ? PlayerState.PlayerStateAccept
						.value : PlayerState.PlayerStatePending.value));
	}

	/**
	 * With no arguments, or without the key, this returns false, which gives the requests mode.
	 */
	public boolean isShowingActiveGames() {
		boolean isActiveGames = false;
		Bundle args = getArguments();
		if (args != null) {
			isActiveGames = args.getBoolean(IS_ACTIVE_GAMES, false);
		}
		return isActiveGames;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Only active games react to a tap; requests are handled by their buttons instead.
		if (isShowingActiveGames()) {
			Room room = mRooms.get(position);
			((BaseInternetActivity) getActivity()).task = "activeGame";
			((BaseInternetActivity) getActivity()).setWaitScreen(true);
			SFSManager.getInstance((IEventListener) getActivity())
					.sendJoinRoomRequest(room.getName());
		}
	}

	/**
	 * Does nothing before the view exists or after it is destroyed.
	 */
	public void setWaitScreen(boolean set) {
		View view = getView();
		if (view != null) {
			view.findViewById(R.id.main_screen).setVisibility(set ? View.GONE
					: View.VISIBLE);
			view.findViewById(R.id.wait_screen).setVisibility(
					set ? View.VISIBLE : View.GONE);
		}
	}

}
